/*
 * Runs LocalLaunchManager in a child JVM and drives it over a socket, one command per line. A
 * command is either an id with a class name and parameters to launch, "kill" with an id, or
 * "killAll", which ends the child. The test app prints its init, start and destroy, so the child's
 * output shows what happened.
 */
package jaltatia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Image;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;

public class LocalLaunchManagerTest
{
	/** Loaded by the child server from the CP parameter. */
	public static class App extends LApplet
	{
		String who;
		public void init(Map parameters, Component parent, ProgressListener l)
		{
			// SplashCaption is expected to carry the launch id, which gives output such as "start
			// one as a1".
			who = parameters.get("Who") + " as " + parameters.get("SplashCaption");
			System.out.println("init " + who);
		}
		public Image getSplashImage() { return null; }
		public String getTitle() { return who; }
		public void start() { System.out.println("start " + who); }
		public void destroy() { System.out.println("destroy " + who); }
	}

	@Test
	public void launchesPopsUpKillsAndExitsAfterKillAll() throws Exception
	{
		// Binding port 0 and closing it frees a port number for the child to listen on.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		Child server = new Child("jaltatia.launch.LocalLaunchManager", String.valueOf(port));
		Socket socket = null;
		// Retries every 100 ms while the child starts listening, and rethrows after about a
		// hundred failures.
		for (int i = 0; socket == null; i++)
		{
			try { socket = new Socket("127.0.0.1", port); }
			catch (Exception e) { if (i > 100) throw e; Thread.sleep(100); }
		}
		PrintStream out = new PrintStream(socket.getOutputStream(), true);
		// CP=. resolves to the test classes folder itself, which is where App is found.
		String launch = " " + App.class.getName() + " BaseURL=" + Child.testClasses() + "#CP=.#Who=";
		out.println("a1" + launch + "one");
		out.println("a2" + launch + "two");
		assertTrue(server.output.toString(), server.await("start one as a1", 30) && server.await("start two as a2", 30));
		// A launch that reuses the live id a1 must not init a new app, as shown later by the
		// absence of "init again".
		out.println("a1" + launch + "again");
		out.println("kill a1");
		assertTrue(server.output.toString(), server.await("destroy one as a1", 30));
		out.println("killAll");
		// killAll destroys the remaining app, and the child exits with code 0.
		assertEquals(server.output.toString(), 0, server.waitFor(30));
		assertTrue(server.output.toString().contains("destroy two as a2"));
		assertFalse(server.output.toString().contains("init again"));
		socket.close();
	}

	@Test
	public void badPortPrintsTheUsage() throws Exception
	{
		// A port that is not a number prints the usage text and exits with 0.
		Child server = new Child("jaltatia.launch.LocalLaunchManager", "notaport");
		assertEquals(0, server.waitFor(20));
		assertTrue(server.output.toString(), server.output.toString().contains("Usage: "));
	}
}
