package lucent.launch;

public class StandAlone {
	/**
	 * Entry point that hands all arguments to jaltatia.launch.StandAlone unchanged.
	 */
	public static void main(String args[]) {
		jaltatia.launch.StandAlone.main( args );
   }
}
