/*
 * Tests StandAlone with lucent apps. An LApplet can run itself through launchStandAlone or through
 * launchInFrame, which returns the showing frame. Run as a main class in a child JVM, StandAlone
 * loads a plain LApp from the CP parameter, inits it and starts it. A wrong argument count prints
 * the usage.
 */
package jaltatia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Image;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StandAloneTest
{
	/** A plain lucent LApp, loaded by the child from the CP parameter. */
	public static class PlainApp implements lucent.launch.LApp
	{
		public boolean init(lucent.launch.Launcher l, lucent.launch.LParameters p,
			lucent.launch.ProgressListener pl, StringBuffer messageBuffer)
		{
			// Printing the loader's class lets the test see that the app came from a
			// LauncherClassLoader and not from the child's own class path.
			System.out.println("init " + p.getParameter("Who") + " from " + getClass().getClassLoader().getClass().getName());
			return true;
		}
		public void start() { System.out.println("started"); }
		public void stop() {}
		public void destroy() {}
		public void messageReceived(Object from, Object message) {}
	}

	/** A lucent LApplet that runs itself stand-alone. */
	public static class OwnMain extends lucent.launch.LApplet
	{
		String events = "";
		public boolean init(lucent.launch.Launcher l, lucent.launch.LParameters p,
			lucent.launch.ProgressListener pl, StringBuffer messageBuffer)
		{
			// Events are appended in call order, so the expected string also proves that init ran
			// before start.
			events += "init " + p.getParameter("Who") + " ";
			return true;
		}
		public Image getSplashImage() { return null; }
		public String getTitle() { return "Own"; }
		public void start() { events += "start"; }
	}

	@Test
	public void appRunsItselfInAFrameThatIsReturned()
	{
		OwnMain app = new OwnMain();
		app.launchStandAlone(new String[]{"Who=x"});
		// The events are read right after the call, so init and start have both run by the time it
		// returns.
		assertEquals("init x start", app.events);

		OwnMain other = new OwnMain();
		JFrame frame = StandAlone.launchInFrame(other, LParameters.parseParameters("Who=y"), false);
		assertTrue(frame.isShowing());
		assertEquals("Own", frame.getTitle());
		// The returned frame is titled from getTitle and is the window that holds the app.
		assertSame(frame, SwingUtilities.getWindowAncestor(other));
	}

	@Test
	public void plainAppIsInitedAndStartedFromTheClassPathParameter() throws Exception
	{
		// The child's class path holds only the launcher's classes, so PlainApp can be found only
		// through CP=. against the test classes.
		Child child = new Child("jaltatia.launch.StandAlone", PlainApp.class.getName(),
			"BaseURL=" + Child.testClasses() + "#CP=.#Who=x");
		assertTrue(child.output.toString(), child.await("started", 20));
		// The child keeps running after start, and waitFor kills it once the second is up.
		child.waitFor(1);
		String out = child.output.toString();
		// The init line, naming the loader, must come directly before "started".
		assertTrue(out, out.contains("init x from jaltatia.launch.LauncherClassLoader\nstarted"));
	}

	@Test
	public void wrongArgumentCountPrintsTheUsage() throws Exception
	{
		Child child = new Child("jaltatia.launch.StandAlone", "OnlyAClass");
		assertEquals(0, child.waitFor(20));
		assertTrue(child.output.toString(), child.output.toString().startsWith("Usage: StandAlone <class-name> <parameters>"));
	}
}
