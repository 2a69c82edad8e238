package lucent.launch;

import jaltatia.launch.CancelException;

import java.awt.Component;
import java.awt.Image;
import java.util.Map;

/**
 * Adapts the jaltatia.launch applet base to the LApp contract, with no-op defaults for lifecycle
 * hooks.
 */
public abstract class LApplet extends jaltatia.launch.LApplet implements LApp {
	/**
	 * Shared listener that discards all progress, so the passed jaltatia listener is never forwarded
	 * to subclasses.
	 */
	static ProgressListener m_listener = new ProgressListener(){
		public void progressMade( String description, int percentComplete ){
		}
	};

	public final void init( 	java.util.Map parameterMap,
								Component parent,
								jaltatia.launch.ProgressListener listener ) throws CancelException, Exception {

		StringBuffer err = new StringBuffer();
		// Reuses the map when it is already LParameters, otherwise copies its entries into a new
		// one.
		LParameters p = parameterMap instanceof LParameters ? (LParameters)parameterMap : new LParameters( parameterMap );
		
		// A false return becomes an Exception whose message is whatever the subclass appended to
		// err.
		if( !init( new Launcher(), p, m_listener, err ) ){
			throw new Exception( err.toString() );
		}
	}

	public abstract boolean init( Launcher l, LParameters p, ProgressListener pl, StringBuffer messageBuffer );
	public abstract Image getSplashImage();
	public abstract String getTitle();
	public String getDescription( ){
		return getTitle();
	}

	public void start(){ }
	public void stop(){ }
	public void destroy(){ }
	public boolean confirmClose(){ return true; }
	/**
	 * Defaults to the close decision, so overriding confirmClose also governs destroy.
	 */
	public boolean confirmDestroy(){ return confirmClose(); }
	public void messageReceived( Object from, Object message ){ }

	public void launchStandAlone( String[] args ){
		super.launchStandAlone( args );
	}
}
