// Stand-in for the Titanium (Appcelerator) Kroll runtime: a native proxy, its properties and its JS object.
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Scriptable;

public class KrollProxy implements KrollProxySupport {

	private static final boolean	DBG	= TiConfig.LOGD;
	private static final String		TAG	= "KrollProxy";

	private final Map<String, Object>	properties	= new HashMap<String, Object>();
	private Scriptable					rhinoObject;

	/**
	 * Makes a native proxy of the given class and binds it to the JS object that stands for it.
	 */
	public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable rhinoObject, Object[] creationArgs, String creationUrl)
	{
		try
		{
			KrollProxy proxy = proxyClass.getDeclaredConstructor().newInstance();
			((Proxy) rhinoObject).setProxy(proxy);
			return proxy;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	public void onPropertyChanged(String name, Object value)
	{
		if (DBG) Log.d(TAG, "onPropertyChanged(" + name + ")");
	}

	public Scriptable getRhinoObject()
	{
		return rhinoObject;
	}

	public void setRhinoObject(Scriptable rhinoObject)
	{
		this.rhinoObject = rhinoObject;
	}

}
