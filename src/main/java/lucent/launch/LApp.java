/*
 * Lifecycle contract for launched apps; a false init result carries its reason in messageBuffer.
 */
package lucent.launch;

public interface LApp {
	public boolean init( Launcher l, LParameters p, ProgressListener pl, StringBuffer messageBuffer );
	public void start();
	public void stop();
	public void destroy();
	public void messageReceived( Object from, Object message );
}
