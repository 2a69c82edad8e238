package jaltatia.launch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A child JVM running a class of the launch jar, for the paths that call System.exit or open
 * modal dialogs. Its class path holds the launcher's classes only: apps come from the test
 * classes through the CP parameter.
 */
class Child
{
	final Process process;
	/**
	 * The reader thread appends while the test thread reads, so a synchronized StringBuffer is
	 * used.
	 */
	final StringBuffer output = new StringBuffer();
	private final Thread reader;

	Child(String... args) throws Exception
	{
		// The child runs the same Java as the test, with only the launcher's code location on its
		// class path.
		List<String> command = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one thread drain both. An undrained pipe could block the
		// child.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		reader = new Thread()
		{
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
					for (String line; (line = in.readLine()) != null;) output.append(line).append('\n');
				}
				catch (Exception e) {}
			}
		};
		reader.start();
	}

	/** The folder of the test classes, as a BaseURL for the child. */
	static URL testClasses()
	{
		return Child.class.getProtectionDomain().getCodeSource().getLocation();
	}

	/** Returns the exit code, or -1 after killing the child when it has not ended in time. */
	int waitFor(int seconds) throws Exception
	{
		boolean ended = process.waitFor(seconds, TimeUnit.SECONDS);
		// The killed child is waited for so its stream closes and the reader can finish.
		if (!ended) process.destroyForcibly().waitFor();
		reader.join(5000);
		return ended ? process.exitValue() : -1;
	}

	/** Waits until the output holds text, at most the given seconds. */
	boolean await(String text, int seconds) throws Exception
	{
		// Multiplying by a long avoids int overflow for large second counts.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (output.indexOf(text) < 0 && System.currentTimeMillis() < end) Thread.sleep(100);
		return output.indexOf(text) >= 0;
	}
}
