/*
 * Exposes a native database proxy to Rhino JavaScript as eleven prototype methods and two instance
 * properties, Order and Restriction. The inherited id lookup turns a property name into a numeric
 * id through findPrototypeId or findInstanceIdInfo. initPrototypeId registers each method under
 * CLASS_TAG with its name and arity. execIdCall later sends a call with that id to a wrapper,
 * which converts the JavaScript arguments with TypeConverter, calls the matching
 * MobeelizerDatabaseProxy method and converts the result back. One shared prototype instance lives
 * in a static field that the constructor sets and dispose clears, and every other instance chains
 * to it.
 */
package ti.mobeelizer.sdk;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class MobeelizerDatabaseProxyPrototype extends KrollProxyPrototype {

	/**
	 * Debug logging in the wrappers and getters is gated on the runtime debug flag, which is read
	 * once when the class loads.
	 */
	private static final boolean	DBG			= TiConfig.LOGD;
	private static final String		TAG			= "MobeelizerDatabaseProxyPrototype";
	/**
	 * Tags every function that initPrototypeMethod creates here. execIdCall uses the tag to tell
	 * these functions from inherited ones, and getClassName reports it.
	 */
	private static final String		CLASS_TAG	= "MobeelizerDatabaseProxy";

	/**
	 * The shared prototype instance. It is set by the first construction of exactly this class and
	 * cleared by dispose, after which the next construction takes its place.
	 */
	private static MobeelizerDatabaseProxyPrototype	mobeelizerDatabaseProxyPrototype;

	public static MobeelizerDatabaseProxyPrototype getProxyPrototype()
	{
		return mobeelizerDatabaseProxyPrototype;
	}

	/**
	 * Only drops the static reference. Instances already chained to the old shared prototype keep
	 * their own links.
	 */
	public static void dispose()
	{
		if (DBG) Log.d(TAG, "dispose()");
		mobeelizerDatabaseProxyPrototype = null;
	}

	public MobeelizerDatabaseProxyPrototype()
	{
		super();
		// The class equality test keeps subclass instances from becoming the shared prototype.
		// Registration with KrollGeneratedBindings happens only when an instance is stored.
		if (mobeelizerDatabaseProxyPrototype == null && this.getClass().equals(MobeelizerDatabaseProxyPrototype.class))
		{
			mobeelizerDatabaseProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}
	}

	/**
	 * The shared instance chains to the base Kroll prototype, and any other instance chains to the
	 * shared one. A lookup on an ordinary instance therefore reaches these methods first and the
	 * base methods after them. After dispose, non-shared instances get null here.
	 */
	public Scriptable getPrototype()
	{
		if (this == mobeelizerDatabaseProxyPrototype)
		{
			return KrollProxyPrototype.getProxyPrototype();
		}
		else
		{
			return MobeelizerDatabaseProxyPrototype.mobeelizerDatabaseProxyPrototype;
		}		
	}

	protected Class<? extends Proxy> getParent()
	{
		return KrollProxyPrototype.class;
	}

	/**
	 * Builds the native MobeelizerDatabaseProxy that is paired with this object's Rhino side,
	 * passing along the creation arguments and URL.
	 */
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs)
	{
		return KrollProxy.createProxy(MobeelizerDatabaseProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}

	/**
	 * Ids run from 1 through 11, and MAX_PROTOTYPE_ID is the last one, as getMaxPrototypeId
	 * reports. A new method needs an id here plus matching cases in findPrototypeId,
	 * initPrototypeId and execIdCall.
	 */
	private static final int	ID_CONSTRUCTOR				= 1;
	private static final int	ID_SAVE						= 2;
	private static final int	ID_FIND_ONE					= 3;
	private static final int	ID_REMOVE					= 4;
	private static final int	ID_COUNT					= 5;
	private static final int	ID_ENTITY					= 6;
	private static final int	ID_EXISTS					= 7;
	private static final int	ID_REMOVE_OBJECT			= 8;
	private static final int	ID_LIST						= 9;
	private static final int	ID_FIND						= 10;
	private static final int	ID_REMOVE_ALL				= 11;

	public static final int		MAX_PROTOTYPE_ID			= ID_REMOVE_ALL;

	/**
	 * The scope parameter is the thisObj that execIdCall resolved. It is cast to Proxy to reach
	 * the native object. Every Throwable, including the argument errors thrown below, is rethrown
	 * as a script runtime exception, so the trailing Undefined return is reached only if that
	 * rethrow returns.
	 */
	public Object save(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "save()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 1)
			{
				throw new IllegalArgumentException("save: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			// A null argument passes this check and is converted and handed to the native save.
			// Any other non-Proxy value, such as a string or a number, is logged and rejected.
			if (!(args[0] instanceof Proxy) && args[0] != null)
			{
				String errorString = "Invalid value, expected type Proxy, got: " + args[0];
				Log.e(TAG, errorString);
				throw new IllegalArgumentException(errorString);
			}

			MobeelizerEntityProxy arg1 = (MobeelizerEntityProxy) TypeConverter.jsObjectToJavaObject(args[0], scope);

			MobeelizerErrorsProxy jResult = dproxy.save(arg1);
			Proxy jsResult = (Proxy) TypeConverter.javaObjectToJsObject(jResult, this);

			return jsResult;
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public Object findOne(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "findOne()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			// Both arguments are converted to Java strings, and any arguments past the second are
			// ignored.
			if (args.length < 2)
			{
				throw new IllegalArgumentException("findOne: Invalid number of arguments. Expected 2 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);
			String arg2 = TypeConverter.jsObjectToJavaString(args[1], scope);

			MobeelizerEntityProxy jResult = dproxy.findOne(arg1, arg2);
			Proxy jsResult = (Proxy) TypeConverter.javaObjectToJsObject(jResult, this);

			return jsResult;
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	/**
	 * Returns nothing itself, so execIdCall supplies Undefined to the script.
	 */
	public void remove(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "remove()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 2)
			{
				throw new IllegalArgumentException("remove: Invalid number of arguments. Expected 2 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);
			String arg2 = TypeConverter.jsObjectToJavaString(args[1], scope);

			dproxy.remove(arg1, arg2);
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object count(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "count()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 1)
			{
				throw new IllegalArgumentException("count: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);

			long jResult = dproxy.count(arg1);
			// The native long is boxed as a Long so the converter-free return still gives
			// JavaScript a number.
			Number jsResult = Long.valueOf(jResult);

			return jsResult;
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public Object entity(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "entity()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 1)
			{
				throw new IllegalArgumentException("entity: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);

			MobeelizerEntityProxy jResult = dproxy.entity(arg1);
			Proxy jsResult = (Proxy) TypeConverter.javaObjectToJsObject(jResult, this);

			return jsResult;
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public Object exists(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "exists()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 2)
			{
				throw new IllegalArgumentException("exists: Invalid number of arguments. Expected 2 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);
			String arg2 = TypeConverter.jsObjectToJavaString(args[1], scope);

			boolean jResult = dproxy.exists(arg1, arg2);

			// Returned boxed, without going through TypeConverter, unlike the proxy-valued
			// results.
			return Boolean.valueOf(jResult);
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public void removeObject(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "removeObject()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 1)
			{
				throw new IllegalArgumentException("removeObject: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			if (!(args[0] instanceof Proxy) && args[0] != null)
			{
				String errorString = "Invalid value, expected type Proxy, got: " + args[0];
				Log.e(TAG, errorString);
				throw new IllegalArgumentException(errorString);
			}

			MobeelizerEntityProxy arg1 = (MobeelizerEntityProxy) TypeConverter.jsObjectToJavaObject(args[0], scope);

			dproxy.removeObject(arg1);
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object list(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "list()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 1)
			{
				throw new IllegalArgumentException("list: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);

			MobeelizerEntityProxy[] jResult = dproxy.list(arg1);
			// Kept as a plain Object with no Proxy cast, unlike the single-entity wrappers,
			// because the converted value comes from an array.
			Object jsResult = TypeConverter.javaObjectToJsObject(jResult, this);

			return jsResult;
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public Object find(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "find()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 1)
			{
				throw new IllegalArgumentException("find: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);

			// Returns a criteria builder proxy rather than results, so the query is built further
			// on the JavaScript side.
			MobeelizerCriteriaBuilderProxy jResult = dproxy.find(arg1);
			Proxy jsResult = (Proxy) TypeConverter.javaObjectToJsObject(jResult, this);

			return jsResult;
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public void removeAll(Context context, Scriptable scope, Object[] args)
	{
		if (DBG) Log.d(TAG, "removeAll()");

		try
		{
			MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) ((Proxy) scope).getProxy();

			if (args.length < 1)
			{
				throw new IllegalArgumentException("removeAll: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String arg1 = TypeConverter.jsObjectToJavaString(args[0], scope);

			dproxy.removeAll(arg1);
		}
		catch (Throwable t)
		{
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * Called by getInstanceIdValue on the resolved prototype. It reads its native object from
	 * getProxy() rather than from a scope argument. There is no try/catch, so failures propagate
	 * unchanged.
	 */
	public Proxy getter_Order()
	{
		if (DBG) Log.d(TAG, "get Order");
		MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) getProxy();

		MobeelizerOrderProxy jResult = dproxy.getOrder();
		Proxy jsResult = (Proxy) TypeConverter.javaObjectToJsObject(jResult, this);

		return jsResult;
	}

	public Proxy getter_Restriction()
	{
		if (DBG) Log.d(TAG, "get Restriction");
		MobeelizerDatabaseProxy dproxy = (MobeelizerDatabaseProxy) getProxy();

		MobeelizerRestrictionProxy jResult = dproxy.getRestriction();
		Proxy jsResult = (Proxy) TypeConverter.javaObjectToJsObject(jResult, this);

		return jsResult;
	}

	protected int getMaxPrototypeId()
	{
		return MobeelizerDatabaseProxyPrototype.MAX_PROTOTYPE_ID;
	}

	/**
	 * Narrows the name by length and, where lengths collide, by one character, then confirms with
	 * a full comparison. For example, "find" has length 4 and starts with 'f', which gives
	 * ID_FIND, while "fork" lands in the same branch but fails equals and yields 0, meaning not
	 * found. Length-6 names differ at index 1 (eNtity, eXists, rEmove). An unmatched first or
	 * second character leaves x null and returns 0 without any comparison. The identity test x !=
	 * s skips equals when the same string object is passed.
	 */
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String x = null;
		switch (s.length())
		{
		case 4:
			switch (s.charAt(0))
			{
			case 's':
				x = "save";
				id = ID_SAVE;
				break;
			case 'l':
				x = "list";
				id = ID_LIST;
				break;
			case 'f':
				x = "find";
				id = ID_FIND;
				break;
			}
			break;
		case 5:
			x = "count";
			id = ID_COUNT;
			break;
		case 6:
			switch (s.charAt(1))
			{
			case 'n':
				x = "entity";
				id = ID_ENTITY;
				break;
			case 'x':
				x = "exists";
				id = ID_EXISTS;
				break;
			case 'e':
				x = "remove";
				id = ID_REMOVE;
				break;
			}
			break;
		case 7:
			x = "findOne";
			id = ID_FIND_ONE;
			break;
		case 9:
			x = "removeAll";
			id = ID_REMOVE_ALL;
			break;
		case 11:
			x = "constructor";
			id = ID_CONSTRUCTOR;
			break;
		case 12:
			x = "removeObject";
			id = ID_REMOVE_OBJECT;
			break;
		}
		if (x != null && x != s && !x.equals(s))
		{
			id = 0;
		}
		return id;
	}

	/**
	 * These arities match the minimum argument counts the wrappers enforce: 1 for save, 2 for
	 * findOne, remove and exists. Unknown ids go to the superclass so inherited members still get
	 * initialized.
	 */
	protected void initPrototypeId(int id)
	{
		String name;
		int arity;
		switch (id)
		{
		case ID_CONSTRUCTOR:
			arity = 0;
			name = "constructor";
			break;
		case ID_SAVE:
			arity = 1;
			name = "save";
			break;
		case ID_FIND_ONE:
			arity = 2;
			name = "findOne";
			break;
		case ID_REMOVE:
			arity = 2;
			name = "remove";
			break;
		case ID_COUNT:
			arity = 1;
			name = "count";
			break;
		case ID_ENTITY:
			arity = 1;
			name = "entity";
			break;
		case ID_EXISTS:
			arity = 2;
			name = "exists";
			break;
		case ID_REMOVE_OBJECT:
			arity = 1;
			name = "removeObject";
			break;
		case ID_LIST:
			arity = 1;
			name = "list";
			break;
		case ID_FIND:
			arity = 1;
			name = "find";
			break;
		case ID_REMOVE_ALL:
			arity = 1;
			name = "removeAll";
			break;
		default:
			super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	/**
	 * Functions without CLASS_TAG belong to the parent prototype and are handed back to it.
	 * Otherwise the prototype chain of thisObj is walked to the nearest
	 * MobeelizerDatabaseProxyPrototype. If none is found, thisObj becomes null, and the wrapper's
	 * cast fails inside its try, which surfaces as a script error. The constructor case uses the
	 * original scope, not the walked object.
	 */
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		if (!f.hasTag(CLASS_TAG))
		{
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		while ((thisObj != null) && !(thisObj instanceof MobeelizerDatabaseProxyPrototype))
		{
			thisObj = thisObj.getPrototype();
		}

		int id = f.methodId();
		switch (id)
		{
		case ID_CONSTRUCTOR:
			return jsConstructor(scope, args);
		case ID_SAVE:
			return save(cx, thisObj, args);
		case ID_FIND_ONE:
			return findOne(cx, thisObj, args);
		case ID_REMOVE:
			// Void wrappers give the script Undefined explicitly.
			remove(cx, thisObj, args);
			return Undefined.instance;
		case ID_COUNT:
			return count(cx, thisObj, args);
		case ID_ENTITY:
			return entity(cx, thisObj, args);
		case ID_EXISTS:
			return exists(cx, thisObj, args);
		case ID_REMOVE_OBJECT:
			removeObject(cx, thisObj, args);
			return Undefined.instance;
		case ID_LIST:
			return list(cx, thisObj, args);
		case ID_FIND:
			return find(cx, thisObj, args);
		case ID_REMOVE_ALL:
			removeAll(cx, thisObj, args);
			return Undefined.instance;
		}
		// Reached only by an id that carries CLASS_TAG but has no case above.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Instance property ids are Order = 1 and Restriction = 2, so MAX_INSTANCE_ID works out to 2 -
	 * 0 = 2.
	 */
	private static final int	START_INSTANCE_ID	= 0;
	private static final int	ID_ORDER			= START_INSTANCE_ID + 1;
	private static final int	ID_RESTRICTION		= START_INSTANCE_ID + 2;

	public static final int		MAX_INSTANCE_ID		= ID_RESTRICTION - START_INSTANCE_ID;

	protected int getMaxInstanceId()
	{
		return MobeelizerDatabaseProxyPrototype.MAX_INSTANCE_ID;
	}

	/**
	 * Uses the same length-then-equals match as findPrototypeId, with only lengths 5 and 11
	 * possible. A match is packed together with the PERMANENT attribute by instanceIdInfo, and 0
	 * means the name is not an instance property here.
	 */
	protected int findInstanceIdInfo(String s)
	{
		int id = 0;
		String x = null;
		switch (s.length())
		{
		case 5:
			x = "Order";
			id = ID_ORDER;
			break;
		case 11:
			x = "Restriction";
			id = ID_RESTRICTION;
			break;
		}
		if (x != null && x != s && !x.equals(s))
		{
			id = 0;
		}
		if (id == 0)
		{
			return id;
		}
		return instanceIdInfo(PERMANENT, id);
	}

	/**
	 * These names must stay identical to the strings matched in findInstanceIdInfo, since the two
	 * are used as a pair.
	 */
	protected String getInstanceIdName(int id)
	{
		switch (id)
		{
		case ID_ORDER:
			return "Order";
		case ID_RESTRICTION:
			return "Restriction";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Finds the nearest MobeelizerDatabaseProxyPrototype on the scope's prototype chain and falls
	 * back to this object when the walk ends at null. The read then goes through that object's
	 * getter.
	 */
	protected Object getInstanceIdValue(int id, Scriptable scope)
	{
		Scriptable s = scope;
		MobeelizerDatabaseProxyPrototype dproxy = this;
		while (s != null && !(s instanceof MobeelizerDatabaseProxyPrototype))
		{
			s = s.getPrototype();
		}
		dproxy = (s instanceof MobeelizerDatabaseProxyPrototype) ? (MobeelizerDatabaseProxyPrototype) s : dproxy;

		switch (id)
		{
			case ID_ORDER: return dproxy.getter_Order();
			case ID_RESTRICTION: return dproxy.getter_Restriction();
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Resolves the target object the same way as getInstanceIdValue. It stores the value as a
	 * Kroll property and only then fires the change notification, so listeners see the new value
	 * already in place.
	 */
	protected void setInstanceIdValue(int id, Scriptable scope, Object value)
	{
		Scriptable s = scope;
		MobeelizerDatabaseProxyPrototype dproxy = this;
		while (s != null && !(s instanceof MobeelizerDatabaseProxyPrototype))
		{
			s = s.getPrototype();
		}
		dproxy = (s instanceof MobeelizerDatabaseProxyPrototype) ? (MobeelizerDatabaseProxyPrototype) s : dproxy;

		switch (id)
		{
			case ID_ORDER: {
				dproxy.setProperty("Order", value);
				dproxy.onPropertyChanged("Order", value);
				return;
			}
			case ID_RESTRICTION: {
				dproxy.setProperty("Restriction", value);
				dproxy.onPropertyChanged("Restriction", value);
				return;
			}
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public String getClassName()
	{
		return CLASS_TAG;
	}

}
