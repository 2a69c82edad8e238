/*
 * Tests the Launcher life cycle. load builds the app's class loader from the parameters, and
 * launch inits the app once. A failed init destroys the app. destroy may ask the app to confirm
 * and then tells a static observer. A group is destroyed whole or not at all. A given app is freed
 * after destroy, and a plain LApp runs inside a wrapper.
 */
package jaltatia.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Image;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LauncherTest
{
	/**
	 * Records its init parameters and counts destroy calls. Who=fail and Who=cancel make init
	 * throw, and refuse makes confirmDestroy answer no.
	 */
	public static class App extends LApplet
	{
		Map inited;
		int destroyed;
		boolean refuse;

		public void init(Map parameters, Component parent, ProgressListener l) throws Exception
		{
			inited = parameters;
			if ("fail".equals(parameters.get("Who"))) throw new Exception("init failed");
			if ("cancel".equals(parameters.get("Who"))) throw new CancelException();
		}
		public Image getSplashImage() { return null; }
		public String getTitle() { return "App"; }
		public void destroy() { destroyed++; }
		public boolean confirmDestroy() { return !refuse; }
	}

	/**
	 * Implements only init and destroy, so the launcher has to wrap it.
	 */
	public static class Plain implements LApp
	{
		Map inited;
		boolean destroyed;
		public void init(Map parameters) { inited = parameters; }
		public void destroy() { destroyed = true; }
	}

	static Map params(String line)
	{
		return LParameters.parseParameters(line);
	}

	static App launched(Launcher l, String line) throws Exception
	{
		return (App)l.launch(params(line), null, null, false);
	}

	@Test
	public void loadPutsThePerAppPathsBeforeTheCommonOnes() throws Exception
	{
		String app = App.class.getName();
		// Both the common CP and RP and the ones prefixed with the app's class name are given, to
		// check their order.
		Launcher l = Launcher.load(app, params("BaseURL=file:/base/#CP=a.jar#" + app + ".CP=b.jar#RP=r/#" + app + ".RP=s/"), null);
		LauncherClassLoader cl = (LauncherClassLoader)l.m_classLoader;
		// The per-app b.jar comes before the common a.jar, and the resource loader below shows the
		// same order.
		assertArrayEquals(new URL[]{new URL("file:/base/b.jar"), new URL("file:/base/a.jar")}, cl.getURLs());
		assertArrayEquals(new URL[]{new URL("file:/base/s/"), new URL("file:/base/r/")}, cl.m_resourceLoader.getURLs());
		// getLauncher maps the loaded app back to the launcher that holds it.
		assertSame(l, Launcher.getLauncher(l.getApp()));
	}

	@Test
	public void launchInitsOnceOnly() throws Exception
	{
		Launcher l = Launcher.load(App.class.getName(), params(""), null);
		App app = launched(l, "Who=x");
		assertEquals("x", app.inited.get("Who"));
		try
		{
			// A second launch on the same launcher is refused, and the first parameters stay in
			// place.
			launched(l, "Who=y");
			fail("second launch accepted");
		}
		catch (Exception e)
		{
			assertEquals("Launcher Is In Inappropriate State", e.getMessage());
		}
		assertEquals("x", app.inited.get("Who"));
	}

	@Test
	public void initFailureDestroysTheAppAndIsThrown() throws Exception
	{
		Launcher l = Launcher.load(App.class.getName(), params(""), null);
		try
		{
			launched(l, "Who=fail");
			fail("failure not thrown");
		}
		catch (Exception e)
		{
			assertEquals("init failed", e.getMessage());
		}
		// The app whose init threw has been destroyed exactly once.
		assertEquals(1, ((App)l.getApp()).destroyed);
	}

	@Test(timeout = 20000)
	public void cancelShowsNoDialog() throws Exception
	{
		Launcher l = Launcher.load(App.class.getName(), params(""), null);
		try
		{
			// The test timeout fails the run if a modal dialog blocks here instead of
			// CancelException reaching the caller.
			l.launch(params("Who=cancel"), null, null, true);
			fail("cancel not thrown");
		}
		catch (CancelException e) {}
	}

	@Test
	public void destroyAsksConfirmDestroyAndTellsTheObserver() throws Exception
	{
		final List<Launcher> destroyed = new ArrayList<Launcher>();
		Launcher.setObserver(new Launcher.Observer() { public void appDestroyed(Launcher l) { destroyed.add(l); } });
		Launcher l = Launcher.load(App.class.getName(), params(""), null);
		App app = launched(l, "");
		app.refuse = true;
		// destroy(true) consults confirmDestroy. The refusal makes it return false and leaves the
		// app alive.
		assertFalse(l.destroy(true));
		assertEquals(0, app.destroyed);
		// destroy(false) goes ahead despite the refusal. The repeat call also returns true, but it
		// neither destroys again nor tells the observer a second time.
		assertTrue(l.destroy(false));
		assertTrue(l.destroy(false));
		assertEquals(1, app.destroyed);
		assertEquals(1, destroyed.size());
		assertSame(l, destroyed.get(0));
		// The observer is set through a static method, so it is cleared here for the other tests.
		Launcher.setObserver(null);
	}

	@Test
	public void givenAppRunsAndIsFreedOnceDestroyed() throws Exception
	{
		App app = new App();
		Launcher l = new Launcher(app);
		assertSame(app, launched(l, ""));
		assertTrue(l.destroy(false));
		assertEquals(1, app.destroyed);
		// With both local references dropped, repeated gc calls should clear the weak reference
		// only if the launcher no longer holds the app.
		WeakReference<App> freed = new WeakReference<App>(app);
		app = null;
		l = null;
		for (int i = 0; i < 100 && freed.get() != null; i++)
		{
			System.gc();
			Thread.sleep(10);
		}
		assertNull(freed.get());
	}

	@Test
	public void groupIsDestroyedWhole() throws Exception
	{
		Launcher.Group group = new Launcher.Group();
		Launcher l1 = Launcher.load(App.class.getName(), params(""), group);
		Launcher l2 = Launcher.load(App.class.getName(), params(""), group);
		App a1 = launched(l1, ""), a2 = launched(l2, "");
		a2.refuse = true;
		// One member refusing blocks the whole group, and neither app is destroyed.
		assertFalse(l1.destroyGroup(true));
		assertEquals(0, a1.destroyed + a2.destroyed);
		a2.refuse = false;
		assertTrue(l1.destroyGroup(true));
		assertEquals(1, a1.destroyed);
		assertEquals(1, a2.destroyed);
		assertTrue(group.isDestroyed());
		try
		{
			// A destroyed group must not accept another load.
			Launcher.load(App.class.getName(), params(""), group);
			fail("destroyed group reused");
		}
		catch (Exception e) {}
	}

	@Test
	public void plainLAppIsWrappedAsAnLApplet() throws Exception
	{
		Launcher l = Launcher.load(Plain.class.getName(), params(""), null);
		// getLoadedObject gives the Plain instance itself, while getApp returns the wrapper around
		// it.
		Plain plain = (Plain)adapter.getLoadedObject(l);
		assertNotSame(plain, l.getApp());
		l.launch(params("Who=p"), null, null, false);
		assertEquals("p", plain.inited.get("Who"));
		assertTrue(l.destroy(true));
		assertTrue(plain.destroyed);
	}
}
