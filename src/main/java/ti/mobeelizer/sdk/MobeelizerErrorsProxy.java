package ti.mobeelizer.sdk;

import org.appcelerator.kroll.KrollProxy;

/**
 * Why a save failed, readable from the script as its "message".
 */
public class MobeelizerErrorsProxy extends KrollProxy {

	/**
	 * The script reads this as db.save(null).message.
	 */
	public MobeelizerErrorsProxy(String message)
	{
		setProperty("message", message);
	}

}
