/*
 * Checks Cacher.cacheAndReplace. A jar URL with a bracketed suffix is copied into jaltatia_cache
 * under java.home, and its array slot is rewritten to point at the copy. Unmarked URLs are left in
 * place. A second call keeps the existing copy even though the source jar has changed.
 */
package jaltatia.launch;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacherTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void markedJarIsCopiedOnceAndReplaced() throws Exception
	{
		String javaHome = System.getProperty("java.home");
		// java.home is pointed at the temporary folder so the cache lands there, and the finally
		// block restores it for the tests that follow.
		System.setProperty("java.home", tmp.getRoot().getPath());
		try
		{
			File jar = tmp.newFile("lib.v2.jar");
			Files.write(jar.toPath(), "one".getBytes());
			URL plain = tmp.newFile("plain.jar").toURI().toURL();
			URL[] urls = {new URL(jar.toURI().toURL() + "[abc]"), plain};
			Cacher.cacheAndReplace(urls);
			// lib.v2.jar with the suffix [abc] is expected to become lib.v2-abc.jar, with the
			// suffix text joined by a dash before .jar.
			File cached = new File(tmp.getRoot(), "jaltatia_cache/lib.v2-abc.jar");
			assertEquals(cached.getPath(), urls[0].getPath());
			assertEquals(plain, urls[1]);
			assertEquals("one", new String(Files.readAllBytes(cached.toPath())));

			Files.write(jar.toPath(), "two".getBytes());
			urls = new URL[]{new URL(jar.toURI().toURL() + "[abc]")};
			Cacher.cacheAndReplace(urls);
			assertEquals(cached.getPath(), urls[0].getPath());
			// The content is still "one", so the copy from the first call was kept rather than
			// refreshed from the changed jar.
			assertEquals("one", new String(Files.readAllBytes(cached.toPath())));
		}
		finally
		{
			System.setProperty("java.home", javaHome);
		}
	}
}
