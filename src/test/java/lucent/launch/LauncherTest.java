/*
 * Tests the lucent Launcher. load creates an app by class name. launch calls the app's init with
 * the parameters and a message buffer and returns init's answer. The static kill destroys the app.
 */
package lucent.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;

import org.junit.Test;

public class LauncherTest
{
	public static class Plain implements LApp
	{
		LParameters inited;
		boolean destroyed;
		public boolean init(Launcher l, LParameters p, ProgressListener pl, StringBuffer messageBuffer) { inited = p; return true; }
		public void start() {}
		public void stop() {}
		public void destroy() { destroyed = true; }
		public void messageReceived(Object from, Object message) {}
	}

	public static class Refusing extends LApplet
	{
		/**
		 * Refuses to start and leaves a message that names the Who parameter.
		 */
		public boolean init(Launcher l, LParameters p, ProgressListener pl, StringBuffer messageBuffer)
		{
			messageBuffer.append("no " + p.getParameter("Who"));
			return false;
		}
		public Image getSplashImage() { return null; }
		public String getTitle() { return "Refusing"; }
	}

	static LParameters params(String line)
	{
		// The lucent LParameters wraps the map parsed by the jaltatia LParameters.
		return new LParameters(jaltatia.launch.LParameters.parseParameters(line));
	}

	@Test
	public void plainLAppIsLoadedLaunchedAndKilled() throws Exception
	{
		Launcher launcher = new Launcher();
		Plain app = (Plain)launcher.load(Plain.class.getName(), params(""));
		StringBuffer messages = new StringBuffer();
		assertTrue(launcher.launch(app, params("Who=x"), null, messages));
		assertEquals("x", app.inited.getParameter("Who"));
		// kill takes only the app, so it needs no launcher instance.
		Launcher.kill(app);
		assertTrue(app.destroyed);
	}

	@Test
	public void initReturningFalseReportsItsMessage() throws Exception
	{
		Launcher launcher = new Launcher();
		LApp app = launcher.load(Refusing.class.getName(), params(""));
		StringBuffer messages = new StringBuffer();
		// launch passes on init's false, and the app's message reaches the caller's buffer.
		assertFalse(launcher.launch(app, params("Who=x"), null, messages));
		assertEquals("no x", messages.toString());
	}
}
