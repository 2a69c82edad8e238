/*
 * Wraps jaltatia's launcher for lucent types: load yields an LApp, then launch or launchLApplet
 * runs it and kill destroys it. Launch failures return false instead of throwing.
 */
package lucent.launch;

import jaltatia.launch.adapter;

import java.awt.Component;

/**
 * Facade delegating to jaltatia.launch.Launcher, exposing lucent types.
 */
public class Launcher {
	public static ProgressListener nullListener = new ProgressListener(){
		public void progressMade( String description, int percentComplete ){
		}
	};

	public Launcher(){
	}

	public static LauncherClassLoader getRootClassLoader(){
		// Throws ClassCastException unless the root loader is this package's LauncherClassLoader.
		return ( LauncherClassLoader )jaltatia.launch.Launcher.getRootClassLoader();
	}
	public static void kill( LApp p ){
		// Ends the app through its jaltatia launcher, passing false to destroy.
		adapter.getLauncher(p).destroy(false);
	}
	
	public LApp load( String classFileName, LParameters p )throws Exception {
		return ( LApp )adapter.getLoadedObject( jaltatia.launch.Launcher.load( classFileName, p, null ) );
	}

	public boolean launch( LApp app, LParameters p, ProgressListener pl, StringBuffer messageBuffer ){
		jaltatia.launch.Launcher l = adapter.getLauncher( app );

		try {
			// The caller's pl is ignored: progress goes to nullListener, and false is passed where
			// launchLApplet passes true.
			l.launch__( p, null, nullListener, false );
			return true;
		} catch( Exception ex ){
			ex.printStackTrace();
			// The failure reason goes to the caller; a null message appends the text null.
			messageBuffer.append( ex.getMessage() );
			return false;
		}
		
	}

	public boolean launchLApplet( LApplet app, LParameters p, Component frame, ProgressListener pl, boolean serviceWhileLoading ){
		jaltatia.launch.Launcher l = jaltatia.launch.Launcher.getLauncher( app );

		try {
			l.launch__( p, frame, jaltatia.launch.Launcher.nullProgressListener, true );
			return true;
		} catch( Exception ex ){
			ex.printStackTrace();
			return false;
		}
	}
}
