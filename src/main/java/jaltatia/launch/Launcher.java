/*
 * Loads an app class through its own LauncherClassLoader, wraps it as an LApplet, and drives it
 * through init, an optional splash and frame, and teardown. A launcher moves from
 * STATUS_UNINITIALIZED to STATUS_ACTIVE on a successful launch, and to STATUS_DESTROYED on
 * destroy. All state checks hold a lock shared by the launcher's whole Group. A static weak map
 * finds the launcher for an app object; destroy removes those entries and notifies the static
 * Observer. Destroying a Group tears down all its members.
 */
package jaltatia.launch;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * <p>Title: Launcher</p>
 * <p>Description: Launches applications based on application classes and class paths</p>
 */
public class Launcher
{
	/**
	 * A group can gather several Launchers to a single unit.
	 * When the group is destroyed, all sub-launchers are destroyed as well.
	 */
	public static class Group
	{
		/**
		 * Also serves as the monitor for the group and every launcher in it. New members go in at
		 * index 0, so snapshots list the newest launcher first.
		 */
		protected Vector m_members = new Vector();
		/**
		 * Once set, add refuses new members and destroy returns true at once.
		 */
		protected boolean m_destroyed = false;

		protected Object getLock()
		{
			return m_members;
		}

		/**
		 * Returns an array with the launchers in this group.
		 * This method returns a copy of the original member list.
		 *
		 */
		public Launcher[] getMembers()
		{
			synchronized(getLock())
			{
				// Copies into a fresh array, so callers can iterate while members are added on
				// other threads.
				return (Launcher[])m_members.toArray(new Launcher[0]);
			}
		}

		public void add(Launcher cl) throws Exception
		{
			synchronized(getLock())
			{
				if (m_destroyed) throw new Exception("Group is destroyed, cannot be used");
				m_members.insertElementAt(cl,0);
			}
		}

		/**
		 * Destroys the group.
		 * Destructive operation - once group is destreyed it cannot be used.
		 * If confirm is true, the confirmDestroy() of each member in the group is invoked
		 * first. If any one of the members returns false it halts the destruction process.
		 *
		 * @return true on success (destoyed), false on fail (not destoyed).
		 */
		boolean destroy(boolean confirm)
		{
			synchronized(getLock())
			{
				System.out.println("destroying group with "+m_members.size()+" members");
				if (m_destroyed) return true;

				//In order to avoid synchronization issues, get a snapshoot of the member list...
				Launcher[] members = getMembers();


				// Only ACTIVE members are asked, and a single refusal returns false before
				// anything is marked or destroyed.
				if (confirm)
					for (int i=0; i<members.length; i++)
						if (members[i].m_status == STATUS_ACTIVE)
							if (!members[i].m_app.confirmDestroy()) return false;

				// Set before members are torn down, so add fails from now on. Each member's
				// destroy re-enters this same lock, and its failures are ignored.
				m_destroyed = true;
				for (int i=0; i<members.length; i++)
					try {members[i].destroy(false);}catch(Exception e){};

				return true;
			}
		}

		public boolean isDestroyed()
		{
			return m_destroyed;
		}


	}
	/**
	 * The app as Launcher drives it; for apps created by load, this is adapter.getLApplet applied
	 * to m_loadedApp.
	 */
	protected LApplet    m_app;
        /**
         * Instance created from the loaded class; null for launchers built around an existing
         * LApplet.
         */
        protected Object     m_loadedApp;
	protected JFrame     m_frame;
    protected JApplet    m_webJApplet = null;
	protected Splash     m_splash;
	protected ClassLoader m_classLoader = null;
	protected Group      m_group = null;
	protected String     m_title = null;
	/**
	 * Maps both m_app and m_loadedApp to their launcher; destroy removes both entries.
	 */
	protected static WeakHashMap m_launchersByApp = new WeakHashMap();
	/**
	 * Goes from 1 to 2 on a successful launch and to 3 on destroy; launch and launchInFrame accept
	 * only 1.
	 */
	protected int m_status = STATUS_UNINITIALIZED;

	public static int STATUS_UNINITIALIZED = 1;
	public static int STATUS_ACTIVE        = 2;
	public static int STATUS_DESTROYED     = 3;

	/**
	 * Called once per launcher, from destroy, while the group lock is held.
	 */
	public static Observer s_observer = null;

	public static void setObserver(Observer obs)
	{
		s_observer = obs;
	}

	public static interface Observer
	{
		public void appDestroyed(Launcher launcher);
	}

	/**
	 * Used when launch is given no listener, so init always receives one.
	 */
	public static ProgressListener nullProgressListener = new ProgressListener()
	{
		public void progressMade(String message, int curProgress)
		{
		}
	};


	/**
	 * Parent of every class loader built by load; replacing it affects only later loads.
	 */
	protected static LauncherClassLoader s_rootClassLoader =
		new lucent.launch.LauncherClassLoader(new URL[0],LauncherClassLoader.class.getClassLoader());
	
	public static LauncherClassLoader getRootClassLoader()
	{
		return s_rootClassLoader;
	}

	protected static void setRootClassLoader(LauncherClassLoader rootClassLoader)
	{
		s_rootClassLoader = rootClassLoader;
	}

	/**
	 * Builds the class and resource paths from parameters, placing the app's own entries ahead of
	 * the common ones. With BaseURL base/, CP a.jar and <appClassName>.CP b.jar, the class path
	 * becomes [base/b.jar, base/a.jar].
	 */
	public static Launcher load(String appClassName, Map parameters, Group group) throws Exception
	{
		URL[] commonClassPath = LParameters.getClassPath(parameters);
		URL[] appClassPath = LParameters.getExtraClassPath(parameters, appClassName);
		URL[] classPath = joinURLs(appClassPath, commonClassPath);
		URL[] commonResourcePath = LParameters.getResourcePath(parameters);
		URL[] appResourcePath = LParameters.getExtraResourcePath(parameters, appClassName);
		URL[] resourcePath = joinURLs(appResourcePath, commonResourcePath);
		return load(appClassName, classPath, resourcePath, group);
	}

	public static Launcher load(String appClassName, URL[] classPath, Group group) throws Exception
	{
		return load(appClassName,classPath,null,group);
	}
	/**
		loads an app from the specified classpath
		creates and returns the new Lanucher
	*/
	public static Launcher load(String appClassName, URL[] classPath, URL[] resourcePath, Group group) throws Exception
	{
		//Replace cacheable jars with their locally cached copies.
		Cacher.cacheAndReplace(classPath);
	
		// cacheAndReplace has rewritten classPath in place, so the caller's array and this log
		// show cached file URLs for entries ending in [name].
		System.out.println("\nLauncher.load: class "+appClassName+": URLSs: ");
		for (int i=0; i<classPath.length; i++) System.out.println(classPath[i]);
		System.out.println("Will search for resources in:");
		if (resourcePath!=null)
			for (int i=0; i<resourcePath.length; i++) System.out.println(resourcePath[i]);
		
		// Each loaded app gets its own loader over the rewritten paths, with the root loader as
		// parent.
		ClassLoader cl = new LauncherClassLoader(classPath,resourcePath,getRootClassLoader());

		Class appClass = cl.loadClass(appClassName);
		Launcher l = new Launcher();
		// Needs a public no-argument constructor; the instance is created here but not initialised
		// until launch.
		l.m_loadedApp = appClass.newInstance();
		l.m_app = adapter.getLApplet(l.m_loadedApp);
        
		// Joins the given group, replacing the private one the constructor created; throws if that
		// group is already destroyed.
		l.setGroup(group);
		// Both objects are registered, so getLauncher finds the launcher from either the LApplet
		// or the original instance.
		m_launchersByApp.put(l.m_app, l);
        m_launchersByApp.put(l.m_loadedApp, l);
		l.m_classLoader = cl;

		return l;
	}

	/**
		Associates an already id'd app with the launcher
	*/
	public Launcher(LApplet app, Group group) throws Exception
	{
		m_app = app;
		m_launchersByApp.put(m_app, this);
		setGroup(group);
	}

	public Launcher(LApplet app)
	{
		m_app = app;
		m_launchersByApp.put(m_app, this);
		try{setGroup(null);}catch(Exception e){};
	}

	protected Launcher()
	{
		try{setGroup(null);}catch(Exception e){};
	}

	public static JApplet getJApplet(LApplet app)
	{
        // A stored web JApplet is returned first. Otherwise the component tree is walked upward to
        // the first JApplet ancestor, giving null if there is none.
        JApplet webJApplet = getLauncher(app).m_webJApplet;
        if(webJApplet!=null){
                return webJApplet;
        }
		Component comp = app;
		JApplet japp  = null;
		while (comp!=null)
		{
			if (comp instanceof JApplet)
			{
				japp = (JApplet)comp;
				break;
			}
			comp = comp.getParent();
		}
		return japp;
	}

	/*
		Joins two arrays of URLs
	*/
	public static URL[] joinURLs(URL[] x, URL[] y)
	{
		// Null arrays count as empty, and x's entries come first: [a] and [b, c] give [a, b, c].
		if (x==null) x = new URL[0];
		if (y==null) y = new URL[0];
		URL[] cp = new URL[x.length+y.length];
		int i=0;
		for (int j=0;j<x.length;j++) cp[i++] = x[j];
		for (int j=0;j<y.length;j++) cp[i++] = y[j];
		return cp;
	}

	protected void setGroup(Group group) throws Exception
	{
		// A null group means a fresh group holding only this launcher; m_group is assigned only
		// after add succeeds.
		if (group==null) group = new Group();
		group.add(this);
		m_group = group;
	}

	public LApplet getApp()
	{
		return m_app;
	}

	/**
		returns the applicaiton's group.
	*/
	public Group getGroup()
	{
		return m_group;
	}

	/**
		Intiailize (launch) the application.
	*/
	public LApplet launch(Map parameters, Component parent, ProgressListener progressListener, boolean showErrorDialog)
		throws Exception
	{

                Object launchedApp = (m_loadedApp!=null)?m_loadedApp:m_app;
		System.out.println("Launching App "+launchedApp+"\nParameters are:\n"+
			LParameters.lineFormat(parameters));

		if (progressListener==null) progressListener = nullProgressListener;
		Exception initException = null;

		synchronized(getLock())
		{
			// Launching happens once: any state other than UNINITIALIZED fails here.
			if (m_status != STATUS_UNINITIALIZED) throw new Exception("Launcher Is In Inappropriate State");
		}
		try
		{
			// Runs outside the lock, so a destroy from the group or the frame can finish while
			// init is still running.
			m_app.init(parameters, parent, progressListener);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			// Errors and other non-Exception throwables are rethrown as a plain Exception carrying
			// only their message.
			if (t instanceof Exception)
				initException = (Exception)t;
			else
				initException = new Exception(t.getMessage());
		}

		synchronized(getLock())
		{
			// No dialog is shown for a cancellation, or when the launcher was destroyed during
			// init.
			if (showErrorDialog)
                        	if (initException != null && !(initException instanceof CancelException) &&
					m_status != STATUS_DESTROYED)
			{
                        	showErrorDialog(parent, initException, "Initialization Failed", getTitle());
			}

			// A destroy during init makes the launch fail even if init itself succeeded.
			if (m_status==STATUS_DESTROYED) initException = new Exception("App destroyed");
			if (initException != null){
                        	// destroy(boolean) calls the app's destroy only for ACTIVE launchers,
                        	// so a failed or interrupted init is cleaned up here. The status is
                        	// left as it was.
                        	try{m_app.destroy();}catch(Exception e){};
				throw initException;
			}


			m_status = STATUS_ACTIVE;
		}
		return m_app;
	}

	/**
	 * Opens a splash if asked and the app has a splash image. It then launches with the splash as
	 * parent and progress listener, and finally builds and shows the frame.
	 */
	public JFrame launchInFrame(Map parameters, Component parent, boolean bSplash, boolean showErrorDialog)
	throws Exception
	{
		synchronized(getLock())
		{
			if (m_status != STATUS_UNINITIALIZED) throw new Exception("Launcher Is In Inappropriate State");
			if (bSplash)
			{
				String splashCaption = LParameters.getParameter(parameters,LParameters.SPLASH_CAPTION);
				m_splash = openSplash(m_app, parent, splashCaption);
			}
		}

		// Without a splash image m_splash is null, so the given parent is kept and launch receives
		// no listener.
		if (m_splash!=null) parent = m_splash;

		try
		{
			launch(parameters, parent, m_splash, showErrorDialog);
		}
		catch (Exception e)
		{
			// m_splash may be null here; the resulting exception is ignored before the launch
			// failure is rethrown.
			try{m_splash.dispose();} catch (Exception e2){}
			throw e;
		}

		m_frame = new JFrame(getTitle());
		initFrame(m_frame, m_app, parameters);
		m_frame.getContentPane().add(m_app);
		// Closing goes through destroy(true), so a refused confirmDestroy keeps the window open.
		// Iconify and restore map to stop and start.
		m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		m_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				destroy(true);
			}
			public void windowIconified(WindowEvent e) {
				m_app.stop();
			}
			public void windowDeiconified(WindowEvent e) {
				m_app.start();
			}
		});

		synchronized(getLock())
		{
			// A group destroy during launch leaves the frame unshown and fails the call.
			if (m_status==STATUS_DESTROYED) throw new Exception("App destroyed");
			m_frame.show();
			m_frame.toFront();
			try{m_splash.dispose();} catch (Exception e){}
		}
		return m_frame;

	}

	public JFrame launchInFrame(Map parameters, boolean bSplash, boolean showErrorDialog)
	throws Exception
	{
		return launchInFrame(parameters,null, bSplash, showErrorDialog);
	}

	protected static Splash openSplash(LApplet app, Component parent, String msg)
	{
		// Without a caption, the current time in milliseconds modulo 1000000 is used: a clock
		// value ending in ...123456 gives "123456".
		if (msg==null) msg = new Long(System.currentTimeMillis()%1000000).toString();
		Image splash = app.getSplashImage();
		// No splash image means no splash, and the caller receives null.
		if (splash==null) return null;
		Splash s = new Splash(splash, msg);
		s.setVisible(true);
		s.toFront();

		return s;
	}

	public static void showErrorDialog(Component parent, String errorMessage, String title)
	{
		JOptionPane.showMessageDialog(parent, errorMessage, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorDialog(Component parent, Exception e, String errorMessage, String title)
	{
		// A non-empty exception message replaces the supplied text.
		if (e.getMessage()!=null && !"".equals(e.getMessage())) errorMessage = e.getMessage();
		showErrorDialog(parent, errorMessage, title);
	}

	protected void initFrame(JFrame frame, LApplet app, Map parameters)
	{
		// -1 marks a missing or unparseable width, which becomes the full screen width; height
		// falls back to 720.
		int frameW = -1;
		int frameH = 720;
		try
		{
			frameW = new Integer(LParameters.getParameter(parameters, LParameters.WIDTH)).intValue();
		}
		catch (Throwable t){}

		try
		{
			frameH = new Integer(LParameters.getParameter(parameters, LParameters.HEIGHT)).intValue();
		}
		catch (Throwable t){}

		// The icon named by Icon, or icon.gif by default, is looked up as a resource of the app's
		// class loader.
		String iconName = LParameters.getParameter(parameters,LParameters.ICON);
		if (iconName==null) iconName = "icon.gif";

		// Both sizes are capped to the screen and the frame is centred. On 1920x1080 with W=800
		// and no H, the frame is 800x720 at (560, 180).
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
		if ((frameW==-1) || (frameW>scr.width)) frameW = scr.width;
		if (frameH>scr.height) frameH = scr.height;


		frame.setLocation((scr.width-frameW)/2, (scr.height-frameH)/2);
		frame.setSize(frameW, frameH);
		frame.setIconImage(getImage(app,iconName));

	}

	protected Image getImage(LApplet app, String name)
	{
		Image img = null;
		// A missing resource yields a null image, so the frame keeps no icon.
		URL url = app.getClass().getClassLoader().getResource(name);
		if (url!=null)
		{
			img = app.getToolkit().getImage(url);
		}

		return img;
	}

	public static Launcher getLauncher(LApplet lapp)
	{
		// Returns null for apps never registered or whose launcher was destroyed.
		return (Launcher)m_launchersByApp.get(lapp);
	}

	public static Launcher getLauncher(LApp lapp)
	{
		return (Launcher)m_launchersByApp.get(lapp);
	}


	/**
	 * Destroys the application - calls the app's destroy()
	 * method, closes the associated frame and so forth.
	 *
	 * @param verify - if true, asks the user for approval
	 * before termination. If false, destroys the app regardless of user's choice.
	 * 
	 * @return true if the app was actually destroyed, false otherwise (if
	 * user refused to destroy the app).
	 */
	public boolean destroy(boolean verify)
	{
		synchronized(getLock())
		{
			// Repeated calls do nothing and report success.
			if (m_status == STATUS_DESTROYED) return true;
			if (m_status == STATUS_ACTIVE)
			{
				// Only an ACTIVE app is asked to confirm and then destroyed; an UNINITIALIZED one
				// is just marked destroyed.
				if (verify && !m_app.confirmDestroy()) return false;
				try{m_app.destroy();}catch(Exception e){};
			}
			// Frame and splash may be null; the resulting exceptions are ignored.
			try{m_frame.dispose();}catch(Exception e){};
			try{m_splash.dispose();}catch(Exception e){};

			if ((m_status!=STATUS_DESTROYED) && (s_observer!=null)) s_observer.appDestroyed(this);
			m_status = STATUS_DESTROYED;
			//the launcher holds its app, so the weak map frees neither until they are removed
			m_launchersByApp.remove(m_app);
			m_launchersByApp.remove(m_loadedApp);
			
			return true;
		}
	}

	/**
	 * Looks up the app's launcher and destroys its whole group. With confirm, any ACTIVE member
	 * can veto.
	 */
	public final static boolean destrotyGroup(LApplet lapp, boolean confirm)
	{
		Launcher l = Launcher.getLauncher(lapp);
		return l.destroyGroup(confirm);
	}

	public final boolean destroyGroup(boolean verify)
	{
		return m_group.destroy(verify);
	}

	public static boolean destroy(LApplet lapp, boolean verify)
	{
		Launcher l = Launcher.getLauncher(lapp);
		return l.destroy(verify);
	}

	protected Object getLock()
	{
		// All launchers of one group share the member list as their monitor, so group destroy and
		// each launcher's state checks exclude each other.
		return m_group.getLock();
	}

	public void setTitle(String title)
	{
		m_title = title;
		// Before launchInFrame, m_frame is null and this call fails quietly; the stored title is
		// used when the frame is made.
		try {m_frame.setTitle(getTitle());}catch (Exception e){}
	}

	public String getTitle()
	{
		// An explicit title wins; otherwise the app's title is used, with "" only if getTitle
		// throws.
		if (m_title!=null) return m_title;
		String title = "";
		try {title = m_app.getTitle();} catch (Exception e){}
		return title;
	}

	/**
		Brings the app frame to front
		Should be system independent
	*/
	public void popUp()
	{
		synchronized (getLock())
		{
			if (m_frame==null) return;
			// Iconifying and then restoring, queued in that order on the event thread, brings the
			// frame to the front. A launcher without a frame does nothing.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {m_frame.setState(JFrame.ICONIFIED);}
			});
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {m_frame.setState(JFrame.NORMAL);}
			});
		}
	}

	/**
	 * Works like launch, but is accepted in any state except DESTROYED, so an ACTIVE app can be
	 * initialised again. It never calls the app's destroy on failure, and raises "App destroyed"
	 * only when init itself succeeded.
	 */
	public LApplet launch__(Map parameters, Component parent, ProgressListener progressListener, boolean showErrorDialog)
		throws Exception
	{

                Object launchedApp = (m_loadedApp!=null)?m_loadedApp:m_app;
System.out.println("\n\n\n launch__() called \n\n\n\n");
		System.out.println("Launching App "+launchedApp+"\nParameters are:\n"+
			LParameters.lineFormat(parameters));

		if (progressListener==null) progressListener = nullProgressListener;
		Exception initException = null;

		synchronized(getLock())
		{
			if (m_status == STATUS_DESTROYED) throw new Exception("Launcher Is In Inappropriate State");
		}
		try
		{
			m_app.init(parameters, parent, progressListener);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			if (t instanceof Exception)
				initException = (Exception)t;
			else
				initException = new Exception(t.getMessage());
		}

		synchronized(getLock())
		{
			if (showErrorDialog)
                        	if (initException != null && !(initException instanceof CancelException) &&
					m_status != STATUS_DESTROYED)
			{
                        	showErrorDialog(parent, initException, "Initialization Failed", getTitle());
			}

			if ((initException==null) && (m_status==STATUS_DESTROYED)) initException = new Exception("App destroyed");
			if (initException != null) throw initException;

			m_status = STATUS_ACTIVE;
		}
                return m_app;
	}

    
}
