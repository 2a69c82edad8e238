/*
 * Tests WebLaunchManager as an applet. The stub's WebClassName and WebParameters name the app and
 * its parameters. After init, the content pane is polled until a loading panel gives way either to
 * the app or to a label holding the error. The applet's start, stop and destroy calls are then
 * followed by the app.
 */
package jaltatia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Image;
import java.net.URL;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.Test;

public class WebLaunchManagerTest
{
	public static class App extends LApplet
	{
		Map inited;
		String events = "";

		public void init(Map parameters, Component parent, ProgressListener l) { inited = parameters; }
		public Image getSplashImage() { return null; }
		public String getTitle() { return "Web"; }
		public void start() { events += "start "; }
		public void stop() { events += "stop "; }
		public void destroy() { events += "destroy "; }
	}

	static WebLaunchManager init(final String className) throws Exception
	{
		// The code base and document base are both the test classes folder, which the app then
		// sees as BaseURL.
		final URL codeBase = Child.testClasses();
		WebLaunchManager web = new WebLaunchManager();
		web.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name)
			{
				if ("WebClassName".equals(name)) return className;
				if ("WebParameters".equals(name)) return "Who=web";
				return null;
			}
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		// init is called directly after setStub, as a host would do.
		web.init();
		return web;
	}

	/** Waits for the loading panel to be replaced, and returns what took its place. */
	static Component shown(WebLaunchManager web) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			Component[] shown = web.getContentPane().getComponents();
			// Only a single LApplet or JLabel ends the wait, and after 200 tries of 50 ms (about
			// ten seconds) the wait gives up.
			if (shown.length == 1 && (shown[0] instanceof LApplet || shown[0] instanceof JLabel)) return shown[0];
			Thread.sleep(50);
		}
		throw new AssertionError("nothing shown");
	}

	@Test
	public void appRunsInsideTheAppletAndFollowsIt() throws Exception
	{
		WebLaunchManager web = init(App.class.getName());
		App app = (App)shown(web);
		assertEquals("web", app.inited.get("Who"));
		// BaseURL comes from the code base, since WebParameters holds only Who.
		assertEquals(Child.testClasses().toString(), app.inited.get("BaseURL"));
		assertSame(web, Launcher.getJApplet(app));
		assertNull("the host's security manager is kept", System.getSecurityManager());
		// Waits for the first start to reach the app before driving stop and start by hand.
		for (int i = 0; i < 100 && app.events.isEmpty(); i++) Thread.sleep(50);
		web.stop();
		web.start();
		web.destroy();
		// The first start is the one that followed loading, and after it each applet call reached
		// the app once, in order.
		assertEquals("start stop start destroy ", app.events);
	}

	@Test
	public void badClassShowsTheError() throws Exception
	{
		WebLaunchManager web = init("NoSuchApp");
		// The label shows the class name that could not be loaded, and it is the only component
		// left.
		assertEquals("NoSuchApp", ((JLabel)shown(web)).getText());
		assertEquals(1, web.getContentPane().getComponentCount());
	}
}
