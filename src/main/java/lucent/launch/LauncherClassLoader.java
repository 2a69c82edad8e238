/*
 * Mirrors the jaltatia loader's three constructors, forwarding URLs, parent and stream handler
 * factory unchanged.
 */
package lucent.launch;

import java.net.URL;
import java.net.URLStreamHandlerFactory;

public class LauncherClassLoader extends jaltatia.launch.LauncherClassLoader {
	public LauncherClassLoader( URL[] us ) {
		super( us );
	}
	public LauncherClassLoader( URL[] us, ClassLoader parent ){
		super( us, parent );
	}
	public LauncherClassLoader( URL[] us, ClassLoader parent, URLStreamHandlerFactory factory ){
		super( us, parent, factory );
	}
}
