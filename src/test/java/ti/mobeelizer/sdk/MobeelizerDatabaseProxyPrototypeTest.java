/*
 * Exercises the database through JavaScript run in a Rhino scope from KrollRuntime.initScope,
 * checking what scripts see from each method and from the database prototype. Each test enters a
 * Context, clears the static Person and Car stores and binds db and an unsaved Person e named Ann.
 * It then disposes the recorded prototype classes and exits the Context. run returns a script's
 * last value as a JS string, and js reads a top-level variable as a Proxy.
 */
package ti.mobeelizer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.KrollRuntime;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class MobeelizerDatabaseProxyPrototypeTest {

	private Context		context;
	private Scriptable	scope;

	@Before
	public void setUp()
	{
		context = Context.enter();
		scope = KrollRuntime.initScope(context);
		// Saved entities live in a static map shared by every database object, so clearing both
		// models here keeps earlier tests from changing counts.
		run("var db = new MobeelizerDatabaseProxy(); db.removeAll('Person'); db.removeAll('Car');"
				+ "var e = db.entity('Person'); e.name = 'Ann';");
	}

	@After
	public void tearDown()
	{
		// Disposing resets the shared prototype to null, as a later test checks, so the next
		// initScope starts fresh.
		KrollGeneratedBindings.dispose();
		Context.exit();
	}

	private String run(String script)
	{
		// Context.toString turns JS null into "null" and booleans into "true" or "false", which
		// the expected strings rely on.
		return Context.toString(context.evaluateString(scope, script, "test", 1, null));
	}

	private Proxy js(String name)
	{
		// The cast throws ClassCastException if the variable holds anything other than a
		// proxy-bound JS object.
		return (Proxy) scope.get(name, scope);
	}

	@Test
	public void newMakesDatabaseOnSharedPrototype()
	{
		assertTrue(js("db").getProxy() instanceof MobeelizerDatabaseProxy);
		assertSame(MobeelizerDatabaseProxyPrototype.getProxyPrototype(), js("db").getPrototype());
		assertEquals("[object MobeelizerDatabaseProxy]", run("'' + db"));
	}

	@Test
	public void entityHasModelAndFields()
	{
		assertEquals("Person Ann", run("e.model + ' ' + e.name"));
	}

	@Test
	public void saveSetsGuidAndSaveNullSavesNothing()
	{
		assertEquals("null string", run("db.save(e) + ' ' + typeof e.guid"));
		// The count is 1 because e was saved by the previous script in the same scope, and
		// save(null) adds nothing.
		assertEquals("No entity to save 1", run("db.save(null).message + ' ' + db.count('Person')"));
	}

	@Test
	public void findOneGivesSavedFields()
	{
		assertEquals("Ann Person true", run("db.save(e); var f = db.findOne('Person', e.guid); f.name + ' ' + f.model + ' ' + (f.guid == e.guid)"));
	}

	@Test
	public void existsTellsSavedFromUnknown()
	{
		assertEquals("true false", run("db.save(e); db.exists('Person', e.guid) + ' ' + db.exists('Person', 'none')"));
	}

	@Test
	public void countIsNumberOfSaved()
	{
		assertEquals("true", run("db.save(e); db.save(db.entity('Person')); db.count('Person') === 2"));
	}

	@Test
	public void listGivesArrayInOrderFirstSaved()
	{
		// Saving e a third time replaces its entry in the LinkedHashMap without moving it, so the
		// order stays Ann, then Bob.
		assertEquals("true Ann,Bob", run("var b = db.entity('Person'); b.name = 'Bob'; db.save(e); db.save(b); db.save(e);"
				+ "var l = db.list('Person'); Array.isArray(l) + ' ' + l.map(function (p) { return p.name; })"));
	}

	@Test
	public void removeDeletesByGuid()
	{
		assertEquals("false", run("db.save(e); db.remove('Person', e.guid); db.exists('Person', e.guid)"));
	}

	@Test
	public void removeObjectDeletesEntityAndNullNothing()
	{
		// n is read after removeObject(null) and before removeObject(e), giving 1 then 0.
		assertEquals("1 0", run("db.save(e); db.removeObject(null); var n = db.count('Person'); db.removeObject(e); n + ' ' + db.count('Person')"));
	}

	@Test
	public void removeAllKeepsOtherModels()
	{
		assertEquals("0 1", run("db.save(e); db.save(db.entity('Car')); db.removeAll('Person'); db.count('Person') + ' ' + db.count('Car')"));
	}

	@Test
	public void findGivesCriteriaBuilderForDatabaseAndModel()
	{
		assertEquals("Person true", run("var c = db.find('Person'); c.model + ' ' + (c.database === db)"));
		assertTrue(((Proxy) context.evaluateString(scope, "c", "test", 1, null)).getProxy() instanceof MobeelizerCriteriaBuilderProxy);
	}

	@Test
	public void orderAndRestrictionComeFromNativeProxy()
	{
		MobeelizerDatabaseProxy database = (MobeelizerDatabaseProxy) js("db").getProxy();
		// After the script assigns Order, reading it still gives the object from getOrder, while
		// the assigned value lands only in the native proxy's properties.
		assertEquals("true true", run("var o = db.Order; db.Order = 'x'; (db.Order === o) + ' ' + (db.Restriction === db.Restriction)"));
		assertSame(database.getOrder(), js("o").getProxy());
		assertEquals("x", database.getProperty("Order"));
	}

	@Test
	public void onlyFirstInstanceOfExactClassIsSharedUntilDisposed()
	{
		MobeelizerDatabaseProxyPrototype shared = MobeelizerDatabaseProxyPrototype.getProxyPrototype();
		assertNotNull(shared);
		// A second instance of the exact class leaves the first one shared.
		new MobeelizerDatabaseProxyPrototype();
		assertSame(shared, MobeelizerDatabaseProxyPrototype.getProxyPrototype());
		KrollGeneratedBindings.dispose();
		assertNull(MobeelizerDatabaseProxyPrototype.getProxyPrototype());
		// An anonymous subclass does not become the shared prototype, but the next instance of the
		// exact class does.
		new MobeelizerDatabaseProxyPrototype()
		{
		};
		assertNull(MobeelizerDatabaseProxyPrototype.getProxyPrototype());
		assertSame(new MobeelizerDatabaseProxyPrototype(), MobeelizerDatabaseProxyPrototype.getProxyPrototype());
	}

	@Test
	public void errorsReachScript()
	{
		assertEquals("java.lang.IllegalArgumentException: count: Invalid number of arguments. Expected 1 but got 0", run("try { db.count(); } catch (x) { x.message; }"));
		assertEquals("java.lang.IllegalArgumentException: Invalid value, expected type Proxy, got: x", run("try { db.save('x'); } catch (x) { x.message; }"));
		// A name the prototype does not define, such as store, reads as undefined rather than
		// throwing.
		assertEquals("undefined", run("typeof db.store"));
	}

	@Test
	public void neverSavedModelIsEmpty()
	{
		// entities(model) makes an empty map on first use, so an unsaved model gives 0, an empty
		// array and null.
		assertEquals("0 0 null", run("db.count('Car') + ' ' + db.list('Car').length + ' ' + db.findOne('Car', 'none')"));
	}

	@Test
	public void savingAgainReplacesCopy()
	{
		// save keeps a copy under the same guid, so the count stays 1 and setting Cy afterward
		// leaves the stored Bea.
		assertEquals("1 Bea", run("db.save(e); e.name = 'Bea'; db.save(e); e.name = 'Cy'; db.count('Person') + ' ' + db.findOne('Person', e.guid).name"));
	}

}
