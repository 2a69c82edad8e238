package lucent.launch;

/**
 * Static pass-through so callers can keep the lucent.launch entry point.
 */
public class LocalLaunchManager {

	public static void main( String[] args ) {
		jaltatia.launch.LocalLaunchManager.main( args );
	}
	/**
	 * Runs the jaltatia loop on the given port; exceptions propagate to the caller.
	 */
	public static void mainLoop( int portNumber ) throws Exception {
		jaltatia.launch.LocalLaunchManager.mainLoop( portNumber );
	}
	public static void killAll(){
		jaltatia.launch.LocalLaunchManager.killAll();
	}
	public static void closePort() throws Exception {
		jaltatia.launch.LocalLaunchManager.closePort();
	}
}
