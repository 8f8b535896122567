package ti.mobeelizer.sdk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;

/**
 * The app's local database, kept in memory while it runs and shared by every database object. The
 * fields of each saved entity are kept by model and guid, in the order first saved.
 */
public class MobeelizerDatabaseProxy extends KrollProxy {

	private static final boolean	DBG			= TiConfig.LOGD;
	private static final String		TAG			= "MobeelizerDatabaseProxy";

	/**
	 * Static, so every database object shares one store: model to guid to a copy of the fields.
	 */
	private static final Map<String, Map<String, Map<String, Object>>>	entities	= new HashMap<String, Map<String, Map<String, Object>>>();

	private final MobeelizerOrderProxy			order		= new MobeelizerOrderProxy();
	private final MobeelizerRestrictionProxy	restriction	= new MobeelizerRestrictionProxy();

	/**
	 * Makes an empty map for a model on first use, so count, list or exists on an unknown model
	 * gives empty results instead of failing.
	 */
	private static Map<String, Map<String, Object>> entities(String model)
	{
		// LinkedHashMap keeps guids in the order first saved; saving a known guid again replaces
		// its fields but keeps its place.
		return entities.computeIfAbsent(model, m -> new LinkedHashMap<String, Map<String, Object>>());
	}

	public MobeelizerEntityProxy entity(String model)
	{
		return new MobeelizerEntityProxy(Map.<String, Object> of("model", model));
	}

	/**
	 * Keeps a copy of the entity's fields, giving it a new guid if it has none. Returns null when
	 * saved, or the errors when there is nothing to save.
	 */
	public MobeelizerErrorsProxy save(MobeelizerEntityProxy entity)
	{
		// Gives an errors object instead of throwing.
		if (entity == null)
		{
			return new MobeelizerErrorsProxy("No entity to save");
		}
		// The guid goes on the script's entity itself, so saving it again replaces the same entry
		// instead of adding one.
		if (entity.getGuid() == null)
		{
			entity.setProperty("guid", UUID.randomUUID().toString());
		}
		if (DBG) Log.d(TAG, "save " + entity.getModel() + " " + entity.getGuid());
		// A copy, so changes made after saving are stored only by the next save.
		entities(entity.getModel()).put(entity.getGuid(), new HashMap<String, Object>(entity.getProperties()));
		return null;
	}

	public MobeelizerEntityProxy findOne(String model, String guid)
	{
		Map<String, Object> fields = entities(model).get(guid);
		// Null for an unknown guid; otherwise each call gives a new entity object.
		return fields == null ? null : new MobeelizerEntityProxy(fields);
	}

	public boolean exists(String model, String guid)
	{
		return entities(model).containsKey(guid);
	}

	public long count(String model)
	{
		return entities(model).size();
	}

	public MobeelizerEntityProxy[] list(String model)
	{
		MobeelizerEntityProxy[] list = new MobeelizerEntityProxy[entities(model).size()];
		int i = 0;
		for (Map<String, Object> fields : entities(model).values())
		{
			list[i++] = new MobeelizerEntityProxy(fields);
		}
		return list;
	}

	public void remove(String model, String guid)
	{
		entities(model).remove(guid);
	}

	public void removeObject(MobeelizerEntityProxy entity)
	{
		if (entity != null)
		{
			remove(entity.getModel(), entity.getGuid());
		}
	}

	public void removeAll(String model)
	{
		// Drops only this model's map; other models keep their entities.
		entities.remove(model);
	}

	public MobeelizerCriteriaBuilderProxy find(String model)
	{
		return new MobeelizerCriteriaBuilderProxy(this, model);
	}

	public MobeelizerOrderProxy getOrder()
	{
		return order;
	}

	public MobeelizerRestrictionProxy getRestriction()
	{
		return restriction;
	}

}
