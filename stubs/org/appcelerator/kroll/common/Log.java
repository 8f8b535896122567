// Stand-in for the Titanium (Appcelerator) Kroll runtime's logger: writes to standard error.
package org.appcelerator.kroll.common;

public class Log {

	public static void d(String tag, String msg)
	{
		System.err.println("D/" + tag + ": " + msg);
	}

	public static void e(String tag, String msg)
	{
		System.err.println("E/" + tag + ": " + msg);
	}

}
