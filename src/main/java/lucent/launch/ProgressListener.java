package lucent.launch;

/**
 * Redeclares the jaltatia listener method so lucent code can implement this type.
 */
public interface ProgressListener extends jaltatia.launch.ProgressListener {
	public void progressMade( String description, int percentComplete );
}
