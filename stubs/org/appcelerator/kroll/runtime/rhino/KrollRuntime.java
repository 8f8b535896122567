// Stand-in for the Titanium (Appcelerator) app that hosts the module: sets up a Rhino scope with the
// database prototype, runs the JS file named on the command line, then disposes the prototypes in use.
package org.appcelerator.kroll.runtime.rhino;

import java.io.FileReader;
import java.io.Reader;

import org.appcelerator.kroll.KrollProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.tools.shell.Global;

import ti.mobeelizer.sdk.MobeelizerDatabaseProxyPrototype;

public class KrollRuntime {

	public static Scriptable initScope(Context context)
	{
		Global scope = new Global(context);
		KrollProxyPrototype.initProxyPrototype(scope);
		new MobeelizerDatabaseProxyPrototype().exportAsJSClass(MobeelizerDatabaseProxyPrototype.MAX_PROTOTYPE_ID, scope, false);
		return scope;
	}

	public static void main(String[] args) throws Exception
	{
		Context context = Context.enter();
		int status = 0;
		try (Reader reader = new FileReader(args[0]))
		{
			context.evaluateReader(initScope(context), reader, args[0], 1, null);
		}
		catch (RhinoException e)
		{
			System.err.println(e.getMessage() + "\n" + e.getScriptStackTrace());
			status = 1;
		}
		finally
		{
			KrollGeneratedBindings.dispose();
			Context.exit();
		}
		System.exit(status);
	}

}
