/*
 * Tests the lookup order of LauncherClassLoader. Classes from its own URLs win over the parent,
 * except the launcher's LApp types. Resources are sought in its own URLs first, then the parent,
 * then a separate resource path. Only URLs that can be reached are added.
 */
package jaltatia.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherClassLoaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Makes a temporary folder whose files each hold the folder's name, then returns the folder
	 * URL for use as a path entry.
	 */
	URL folder(String name, String... files) throws Exception
	{
		File dir = tmp.newFolder(name);
		for (String f : files)
		{
			File file = new File(dir, f);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), name.getBytes());
		}
		return dir.toURI().toURL();
	}

	@Test
	public void ownUrlsComeBeforeTheParentButNotForLauncherClasses() throws Exception
	{
		URL junitJar = Test.class.getProtectionDomain().getCodeSource().getLocation();
		// The JUnit jar is both in this loader's URLs and on the parent's path, so getting the
		// loader itself back shows child-first order.
		LauncherClassLoader cl = new LauncherClassLoader(new URL[]{junitJar}, null, getClass().getClassLoader());
		assertSame(cl, cl.loadClass("org.junit.Assert").getClassLoader());
		// Both LApp types must resolve to the parent's Class objects, so that the launcher and a
		// loaded app share one type.
		assertSame(LApp.class, cl.loadClass("jaltatia.launch.LApp"));
		assertSame(lucent.launch.LApp.class, cl.loadClass("lucent.launch.LApp"));
	}

	@Test
	public void resourcesComeFromOwnUrlsThenParentThenResourcePath() throws Exception
	{
		URL own = folder("own", "a.txt");
		URL parent = folder("parent", "a.txt", "b.txt", "c.txt", "images/i.gif");
		URL res = folder("res", "c.txt", "images/i.gif");
		LauncherClassLoader cl = new LauncherClassLoader(new URL[]{own}, new URL[]{res},
			new URLClassLoader(new URL[]{parent}, null));
		assertEquals(new URL(own, "a.txt"), cl.getResource("a.txt"));
		assertEquals(new URL(parent, "b.txt"), cl.getResource("b.txt"));
		// c.txt exists in both the parent and res, and the parent wins.
		assertEquals(new URL(parent, "c.txt"), cl.getResource("c.txt"));
		// Unlike c.txt, images/i.gif comes from res even though the parent holds it too.
		assertEquals(new URL(res, "images/i.gif"), cl.getResource("images/i.gif"));
	}

	@Test
	public void addsOnlyAccessibleUrls() throws Exception
	{
		URL there = folder("there", "x.txt");
		URL missing = new File(tmp.getRoot(), "missing.jar").toURI().toURL();
		LauncherClassLoader cl = new LauncherClassLoader(new URL[0]);
		// The missing jar is skipped and only the existing file is added.
		cl.addURLsIfAccessible(new URL[]{missing, new URL(there, "x.txt")});
		assertArrayEquals(new URL[]{new URL(there, "x.txt")}, cl.getURLs());
	}
}
