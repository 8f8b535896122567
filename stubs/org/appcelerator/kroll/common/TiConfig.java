// Stand-in for the Titanium (Appcelerator) Kroll runtime's settings: debug logging is off unless -Dti.logd=true.
package org.appcelerator.kroll.common;

public class TiConfig {

	public static final boolean	LOGD	= Boolean.getBoolean("ti.logd");

}
