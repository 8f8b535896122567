// Stand-in for the Titanium (Appcelerator) Kroll runtime: converts values between JS and Java.
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class TypeConverter {

	/**
	 * A proxy object gives its native proxy, undefined gives null, a JS string a Java string, and any
	 * other value stays as it is.
	 */
	public static Object jsObjectToJavaObject(Object value, Scriptable scope)
	{
		if (value instanceof Proxy)
		{
			return ((Proxy) value).getProxy();
		}
		if (value instanceof CharSequence)
		{
			return value.toString();
		}
		return Undefined.isUndefined(value) ? null : value;
	}

	public static String jsObjectToJavaString(Object value, Scriptable scope)
	{
		return value == null || Undefined.isUndefined(value) ? null : Context.toString(value);
	}

	/**
	 * A native proxy gives its JS object, made on the generic prototype the first time, and a Java
	 * array a JS array of converted items. Any other value stays as it is.
	 */
	public static Object javaObjectToJsObject(Object value, Scriptable scope)
	{
		if (value instanceof KrollProxy)
		{
			KrollProxy proxy = (KrollProxy) value;
			if (proxy.getRhinoObject() == null)
			{
				KrollProxyPrototype object = new KrollProxyPrototype();
				object.setPrototype(KrollProxyPrototype.getProxyPrototype());
				object.setParentScope(ScriptableObject.getTopLevelScope(scope));
				object.setProxy(proxy);
			}
			return proxy.getRhinoObject();
		}
		if (value instanceof Object[])
		{
			Object[] items = new Object[((Object[]) value).length];
			for (int i = 0; i < items.length; i++)
			{
				items[i] = javaObjectToJsObject(((Object[]) value)[i], scope);
			}
			return Context.getCurrentContext().newArray(ScriptableObject.getTopLevelScope(scope), items);
		}
		return value;
	}

}
