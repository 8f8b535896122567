package ti.mobeelizer.sdk;

import org.appcelerator.kroll.KrollProxy;

/**
 * The orders that a database's queries are sorted by.
 */
public class MobeelizerOrderProxy extends KrollProxy {
}
