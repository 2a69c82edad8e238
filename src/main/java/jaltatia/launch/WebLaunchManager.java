/*
 * Applet that hosts a launched application inside a web page. init installs a class loader over
 * the WebRootCP URLs, resolved against the code base. It then loads the WebClassName class with
 * WebParameters on a background thread while a splash panel is shown. When loading ends, the
 * splash is replaced by the application or by a one-line error label, and a successful load marks
 * the applet loaded and starts the application. start, stop and destroy then forward the applet
 * lifecycle to the application, and flags stop a start before loading and any repeated start or
 * stop.
 */
package jaltatia.launch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WebLaunchManager
   extends JApplet {

   private LApplet       m_mainLApplet = null;
   private Component     m_parent      = this;


   /**
    * True between a successful start of the app and the next stop; guards against starting or
    * stopping twice.
    */
   protected boolean     m_started     = false;

   /**
    * Set once the background load succeeds; start does nothing until then.
    */
   protected boolean     m_loaded      = false;


   /** A list of prefixes that represent the java run-time system.
    */
   protected static String[] m_jrePrefixes = {
      "java.",
         "javax.",
         "com.sun.",
         "org.omg.",
         "sun.",
         "sunw."
   };


   /**
    * Child-first loader for web-root classes whose parent is the loader of WebLaunchManager
    * itself. Names the parent fails to find are remembered, so later requests for them fail
    * without asking the parent again.
    */
   static class WebRootClassLoader
      extends lucent.launch.LauncherClassLoader {

      private final WebLaunchManager owner;

      protected HashSet       m_classesUnfoundBySystemClassLoader;


      public WebRootClassLoader(WebLaunchManager owner, URL[] urls) {
         super(urls, WebLaunchManager.class.getClassLoader());
         this.owner = owner;
         m_classesUnfoundBySystemClassLoader = new HashSet();
      }


      protected Class loadClassBySystemClassLoader(String name, boolean resolve)
              throws ClassNotFoundException {
         Class clazz = null;

         // A remembered miss skips the parent; any exception from the parent counts as not found
         // and is remembered.
         if (!m_classesUnfoundBySystemClassLoader.contains(name)) {
            try {
               clazz = getParent().loadClass(name);
            }
            catch (Exception e) {
            }
         }

         if (clazz == null) {
            m_classesUnfoundBySystemClassLoader.add(name);
            throw new ClassNotFoundException(name);
         }

         return clazz;
      }


      public Class loadClass(String name, boolean resolve)
              throws ClassNotFoundException {
         // Launch-package classes use the inherited lookup; every other class is searched here
         // first and only then through the parent.
         if (name.startsWith("jaltatia.launch.") || name.startsWith("lucent.launch")) {
            return super.loadClass(name,resolve);
         }

         Class clazz = findLoadedClass(name);

         if (clazz == null) {
            try {
               clazz = findClass(name);
            }
            catch (ClassNotFoundException e) {
            }
         }

         if (clazz == null) {
            clazz = loadClassBySystemClassLoader(name, resolve);
         }

         if (resolve) {
            resolveClass(clazz);
         }

         return clazz;
      }
   }


   public void init() {

      URL[] webrootURLs =
         LParameters.parseClassPathString(getCodeBase().toString(), getParameter("WebRootCP"));

      System.out.println(
         "WebRootCP is relative to the applet's CodeBase. URLs:");

      for (int i = 0; i < webrootURLs.length; i++) {
         System.out.println(webrootURLs[i]);
      }

      // An existing WebRootClassLoader, for example one from an earlier init, is kept; otherwise a
      // new one becomes the launcher's root loader.
      if (!(Launcher.getRootClassLoader()
                          instanceof WebRootClassLoader)) {
                
         Launcher.setRootClassLoader(new WebRootClassLoader(this,
                  webrootURLs
                  ));
      }

      final String className =
         getParameter("WebClassName");
      final String parameters =
         getParameter("WebParameters");
      final JComponent splash = getAppletSplash(getParameter("WebSplash"));

         if (splash!=null){
            getContentPane().add(splash,BorderLayout.CENTER);

         }

         new Thread(new Runnable()      {
             public void run(){


         final Map parametersMap = LParameters.parseParameters(parameters);
         LApplet app             = null;

         // Without an explicit base URL parameter, the applet's code base is used.
         if (LParameters.getParameter(parametersMap,LParameters.BASE_URL) == null) {
            parametersMap.put(LParameters.BASE_URL,
                              getCodeBase().toString());
         }

         boolean success         = false;
         String  message = null;

         try {
            Launcher launcher = Launcher.load(className,
                                               parametersMap,null);
            launcher.m_webJApplet = WebLaunchManager.this;

            m_mainLApplet = launcher.getApp(); 
             
              launcher.launch(parametersMap,WebLaunchManager.this,Launcher.nullProgressListener,false);
            success = true;
         }
         catch (Throwable t) {
            t.printStackTrace();
            message = t.getMessage();
            // Only the first line of the error is shown, and a null message becomes Failed.
            // Example: "Boom\nat X" shows Boom.
            if (message==null) message="Failed";
            int i=message.indexOf("\n");
            if (i>=0) message=message.substring(0,i);
         }
           if(splash!=null)
            getContentPane().remove(splash);

         if (success)
            getContentPane().add(m_mainLApplet,BorderLayout.CENTER);
         else
            getContentPane().add(new JLabel(message,JLabel.CENTER));
            validate();
            repaint();

            if (!success) return;


            // Runs under the applet's lock, as start does, so a start the browser made before
            // loading finished, which was a no-op then, is made up for here.
            synchronized(WebLaunchManager.this) {
               m_loaded=true;
               start();
            }
      }
      }).
      start();
   }

   JComponent getAppletSplash(String image){
       System.out.println("splash image = "+image);
       final JPanel panel=new JPanel(new BorderLayout());
       panel.setBackground(Color.white);
       panel.setOpaque(true);
       final JLabel loadingLabel=new JLabel("Loading. Please Wait...",JLabel.CENTER);
       loadingLabel.setFont(loadingLabel.getFont().deriveFont(java.awt.Font.BOLD));
       panel.add(loadingLabel,BorderLayout.CENTER);

       // Without an image name, or when the resource is not found, only the centred Loading label
       // is shown.
       if (image==null) return panel;
      final URL url=getClass().getClassLoader().getResource(image);
      if (url==null) return panel;
       final URL loadingImageURL=getClass().getClassLoader().getResource("loading.gif");
       panel.remove(loadingLabel);
       panel.add(loadingLabel,BorderLayout.SOUTH);

       final Image splashImage=getImage(url);
       final Image loadingImage=loadingImageURL==null?null:getImage(loadingImageURL);
       final MediaTracker tracker=new MediaTracker(this);
       tracker.addImage(splashImage,1);
       if (loadingImage!=null)
          tracker.addImage(loadingImage,2);
       // run is called directly rather than on a new thread, so the waits on the MediaTracker
       // block the caller until both images have loaded or failed.
       new Runnable(){
        public void run(){
        final JPanel p=new JPanel(new BorderLayout());
          try
           {
             tracker.waitForID(1);
           } catch (Exception e)
           {
             e.printStackTrace();
           }
           p.add(new JLabel(new ImageIcon(splashImage)),BorderLayout.CENTER);

        if (loadingImage!=null) {
        try
           {
             tracker.waitForID(2);
           } catch (Exception e)
           {
             e.printStackTrace();
           }
           // The loading image is stretched to the splash image's width and 10 pixels of height,
           // forming a strip under it.
           Image img=loadingImage.getScaledInstance(splashImage.getWidth(null),10,0);
           p.add(new JLabel(new ImageIcon(img)),BorderLayout.SOUTH);
        }
          // Capping p at its preferred size lets the glue above and below centre it vertically in
          // the box.
          p.setMaximumSize(p.getPreferredSize());
          JPanel pp=new JPanel();
          pp.setLayout(new BoxLayout(pp,BoxLayout.Y_AXIS));
          pp.setOpaque(false);
          
          pp.add( Box.createGlue());
          pp.add(p);
          pp.add( Box.createGlue());
          panel.add(pp,BorderLayout.CENTER);

        }
      }.
      run();

       return panel;
   }


   public synchronized void start() {
       if (!m_loaded) return;

           System.out.println("WebLaunchManager: START CALLED");

      if (m_started) {

         return;
      }

      try {
         m_mainLApplet.
            start();
      }                                                 
      catch (Exception e) {
         e.printStackTrace();
         return;
      }

      m_started = true;
   }


   public synchronized void stop() {
      System.out.println("WebLaunchManager: STOP CALLED");

      if (!m_started) {

         return;
      }

      if (m_mainLApplet != null) {
         m_mainLApplet.stop();
      }

      m_started = false;

   }


   public void destroy() {
      System.out.println("WebLaunchManager: DESTROY CALLED");

      // Destroy is forwarded whenever an application object was obtained, even if its launch
      // failed or it was never started.
      if (m_mainLApplet != null) {
         Launcher.destroy(m_mainLApplet,false);
      }
   }


   /** Returns true if the class, with the specified name, belongs to
   the Java Run-time System / Environment.
    */
   protected static boolean isJRE_Class(String className) {
      // Example: javax.swing.JPanel matches the javax. prefix and yields true; a name matching no
      // prefix yields false.
      for (int i = 0; i < m_jrePrefixes.length; i++) {
         if (className.startsWith(m_jrePrefixes[i])) {
            return true;
         }
      }

      return false;
   }  
}
