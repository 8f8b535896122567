// Stand-in for the Titanium (Appcelerator) Kroll runtime: records the prototype classes in use and disposes
// of them when the runtime shuts down.
package org.appcelerator.kroll.runtime.rhino;

import java.util.LinkedHashSet;
import java.util.Set;

public class KrollGeneratedBindings {

	private static final Set<Class<?>>	usedPrototypeClasses	= new LinkedHashSet<Class<?>>();

	public static void registerUsedPrototypeClass(Class<?> prototypeClass)
	{
		usedPrototypeClasses.add(prototypeClass);
	}

	/**
	 * Calls the static dispose() of every recorded class, then forgets them.
	 */
	public static void dispose()
	{
		try
		{
			for (Class<?> prototypeClass : usedPrototypeClasses)
			{
				prototypeClass.getMethod("dispose").invoke(null);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			usedPrototypeClasses.clear();
		}
	}

}
