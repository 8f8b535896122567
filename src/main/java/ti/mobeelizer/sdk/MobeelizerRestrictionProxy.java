package ti.mobeelizer.sdk;

import org.appcelerator.kroll.KrollProxy;

/**
 * The restrictions that a database's queries are filtered by.
 */
public class MobeelizerRestrictionProxy extends KrollProxy {
}
