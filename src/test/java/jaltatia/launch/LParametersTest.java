/*
 * Tests LParameters in three areas: parsing a #-separated line of name=value pairs, resolving the
 * class and resource path parameters against BaseURL, and masking secret values in the printable
 * listing.
 */
package jaltatia.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Map;

import org.junit.Test;

public class LParametersTest
{
	@Test
	public void parsesHashSeparatedPairs()
	{
		// The line has six pieces and four are kept. "noValue" has no = and "=x" has an empty
		// name, so both are dropped. "b=" keeps an empty value, and the URL keeps its own =.
		Map p = LParameters.parseParameters("a=1#b=#noValue#=x#c=y#u=http://h/?q=1");
		assertEquals("1", p.get("a"));
		assertEquals("", p.get("b"));
		assertEquals("y", p.get("c"));
		assertEquals("http://h/?q=1", p.get("u"));
		assertEquals(4, p.size());
	}

	@Test
	public void classPathsResolveAgainstTheBase() throws Exception
	{
		// CP entries are split on ; and , and each one resolves against BaseURL, so /abs.jar keeps
		// its own root. App.CP and App.RP are the extra paths for the name App.
		Map p = LParameters.parseParameters("BaseURL=file:/base/dir/#CP=x.jar;lib/,/abs.jar#App.CP=z.jar#RP=res/#App.RP=more/");
		assertArrayEquals(new URL[]{new URL("file:/base/dir/x.jar"), new URL("file:/base/dir/lib/"), new URL("file:/abs.jar")},
			LParameters.getClassPath(p));
		assertArrayEquals(new URL[]{new URL("file:/base/dir/z.jar")}, LParameters.getExtraClassPath(p, "App"));
		assertArrayEquals(new URL[]{new URL("file:/base/dir/res/")}, LParameters.getResourcePath(p));
		assertArrayEquals(new URL[]{new URL("file:/base/dir/more/")}, LParameters.getExtraResourcePath(p, "App"));
		assertEquals(0, LParameters.getExtraClassPath(p, "Other").length);
		// Without a BaseURL a relative entry cannot resolve, and the call returns an empty array
		// without throwing.
		assertEquals(0, LParameters.parseClassPathString("relative.jar").length);
	}

	@Test
	public void lineFormatMasksTheSecrets()
	{
		String line = LParameters.lineFormat(LParameters.parseParameters("AuthPass=abc#PrivPass=de#LoginSessionKey=f#Who=x"));
		// Each secret value is replaced by one asterisk per character: abc gives three and f gives
		// one. Other values print as they are.
		assertTrue(line.contains("AuthPass <-----> ***\n"));
		assertTrue(line.contains("PrivPass <-----> **\n"));
		assertTrue(line.contains("LoginSessionKey <-----> *\n"));
		assertTrue(line.contains("Who <-----> x\n"));
		assertFalse(line.contains("abc"));
	}
}
