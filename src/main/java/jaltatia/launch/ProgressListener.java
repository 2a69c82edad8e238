package jaltatia.launch;

/**
 * Splash passes progressPct unscaled into a progress bar whose range is 0 to 100.
 */
public interface ProgressListener   {
	/** Called during loading of application ,
	 *  in order to update the progress indicator
	 */
	
	/**
	 * 
	 * @param name name of class being loaded 
	 * @param progressPct percent completed
	 */
	public void progressMade(String name,int progressPct);

}
