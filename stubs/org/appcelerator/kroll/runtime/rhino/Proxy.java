// Stand-in for the Titanium (Appcelerator) Kroll runtime: a JS object bound to one native proxy. Properties
// that are neither instance ids nor set on the object itself are read from and written to the native proxy.
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class Proxy extends IdScriptableObject {

	protected KrollProxy	proxy;

	public KrollProxy getProxy()
	{
		return proxy;
	}

	public void setProxy(KrollProxy proxy)
	{
		this.proxy = proxy;
		proxy.setRhinoObject(this);
	}

	public Scriptable getRhinoObject()
	{
		return this;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs)
	{
		return KrollProxy.createProxy(KrollProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}

	/**
	 * new in JS: a new object of this class, bound to the native proxy that its createProxy makes.
	 */
	protected Scriptable jsConstructor(Scriptable scope, Object[] args)
	{
		try
		{
			Proxy object = getClass().getDeclaredConstructor().newInstance();
			object.setParentScope(ScriptableObject.getTopLevelScope(scope));
			object.createProxy(null, args);
			return object;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void setProperty(String name, Object value)
	{
		proxy.setProperty(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	public void onPropertyChanged(String name, Object value)
	{
		proxy.onPropertyChanged(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	protected Object getInstanceIdValue(int id)
	{
		return getInstanceIdValue(id, this);
	}

	protected void setInstanceIdValue(int id, Object value)
	{
		setInstanceIdValue(id, this, value);
	}

	protected Object getInstanceIdValue(int id, Scriptable scope)
	{
		return super.getInstanceIdValue(id);
	}

	protected void setInstanceIdValue(int id, Scriptable scope, Object value)
	{
		super.setInstanceIdValue(id, value);
	}

	public boolean has(String name, Scriptable start)
	{
		return super.has(name, start) || (proxy != null && proxy.getProperties().containsKey(name));
	}

	public Object get(String name, Scriptable start)
	{
		Object value = super.get(name, start);
		if (value == NOT_FOUND && proxy != null && proxy.getProperties().containsKey(name))
		{
			value = TypeConverter.javaObjectToJsObject(proxy.getProperty(name), this);
		}
		return value;
	}

	public void put(String name, Scriptable start, Object value)
	{
		if (proxy != null && !super.has(name, this))
		{
			setProperty(name, value);
			return;
		}
		super.put(name, start, value);
	}

}
