package ti.mobeelizer.sdk;

import java.util.Map;

import org.appcelerator.kroll.KrollProxy;

/**
 * An entity of a model. Its fields, "model" and "guid" among them, are its properties, which a script
 * sets and reads as the JS object's own.
 */
public class MobeelizerEntityProxy extends KrollProxy {

	public MobeelizerEntityProxy(Map<String, Object> fields)
	{
		getProperties().putAll(fields);
	}

	/**
	 * A "model" property that is not a String makes this throw ClassCastException.
	 */
	public String getModel()
	{
		return (String) getProperty("model");
	}

	public String getGuid()
	{
		return (String) getProperty("guid");
	}

}
