package ti.mobeelizer.sdk;

import org.appcelerator.kroll.KrollProxy;

/**
 * A query on one model of one database, which the script reads as its "database" and "model".
 */
public class MobeelizerCriteriaBuilderProxy extends KrollProxy {

	/**
	 * Keeps the database proxy itself, so the script's c.database === db holds.
	 */
	public MobeelizerCriteriaBuilderProxy(MobeelizerDatabaseProxy database, String model)
	{
		setProperty("database", database);
		setProperty("model", model);
	}

}
