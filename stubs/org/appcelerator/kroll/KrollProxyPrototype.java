// Stand-in for the Titanium (Appcelerator) Kroll runtime: the generic proxy prototype, and the class of the JS
// object of a native proxy whose class has no prototype of its own.
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class KrollProxyPrototype extends Proxy {

	private static KrollProxyPrototype	proxyPrototype;

	public static KrollProxyPrototype getProxyPrototype()
	{
		return proxyPrototype;
	}

	/**
	 * Makes the generic prototype of the given scope, which chains to the scope's Object.prototype.
	 */
	public static void initProxyPrototype(Scriptable scope)
	{
		proxyPrototype = new KrollProxyPrototype();
		proxyPrototype.setParentScope(scope);
		proxyPrototype.setPrototype(ScriptableObject.getObjectPrototype(scope));
	}

	public String getClassName()
	{
		return "KrollProxy";
	}

}
