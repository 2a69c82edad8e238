/*
 * Base panel for launchable apps: Launcher calls init with parameters, a parent and a progress
 * listener. Its frame and group later call start, stop, confirmDestroy and destroy. Every method
 * except init, getSplashImage and getTitle has a default.
 */
package jaltatia.launch;

import java.awt.Component;
import java.awt.Image;
import java.util.Map;

import javax.swing.JPanel;

public abstract class LApplet extends JPanel
{

	abstract public void init(Map parameters, Component parent, ProgressListener progressListener)
		   throws CancelException, Exception;
	abstract public Image  getSplashImage();
	abstract public String getTitle();

	public String getDescription() {return getTitle();};

	public void start() {};
	public void stop() {};
	public void destroy(){};
	public boolean confirmDestroy(){return true;};

	public void launchStandAlone(String[] args, boolean exitOnClose)
	{
		String arg = "";
		// args[0] carries the whole '#'-separated parameter string; any further arguments are
		// ignored.
		if (args.length > 0) arg = args[0];
		StandAlone.launchInFrame(this,LParameters.parseParameters(arg), exitOnClose);
	}

	public void launchStandAlone(String[] args)
	{
		launchStandAlone(args, true);
	}

	public void exit()
	{
		// Destroys every launcher in this app's group without asking any member to confirm.
		Launcher.destrotyGroup(this, false);
	}

}
