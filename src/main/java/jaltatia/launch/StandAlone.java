/*
 * Command-line entry point that loads an application class with parsed parameters, then shows and
 * starts it. It exits the JVM when that application is destroyed or cannot be loaded or launched.
 * launchInFrame does the same for an LApplet that is already built, wrapping it in a new Launcher.
 */
package jaltatia.launch;

import java.util.Map;

import javax.swing.JFrame;

public class StandAlone {

   /**
   Loads the application, launches it and starts it.
   */

   public static void main(String[] args) {
       launchStandAlone(args);
   }

   public static Launcher launchStandAlone(String[] args) {

      // Exactly two arguments are required: the class name and a single parameter string.
      if (args.length != 2) {
         System.out.println("Usage: StandAlone <class-name> <parameters>");
         System.exit(0);
      }

      // create the launcher
      String mainClass = args[0];
      Map    params  = LParameters.parseParameters(args[1]);
      // load the application in our main thread
      Launcher mainLauncher = null;
      try {
         mainLauncher = Launcher.load(mainClass, params, null);
      }
      catch (Throwable e) {
         e.printStackTrace();

      }
      if (mainLauncher==null)
          System.exit(0);
      final Launcher loadedLauncher = mainLauncher;
      // The observer ignores other launchers and exits only when this loaded application is
      // destroyed.
      Launcher.setObserver(new Launcher.Observer() {
         public void appDestroyed(Launcher observedLauncher) {
            if (loadedLauncher == observedLauncher) {
               System.exit(0);
            }
         }
      });
      LApplet app = mainLauncher.getApp();
      System.out.println("LApp is " + app);
      try{
         // When the app object is the loaded object itself, it is shown in a frame with a splash;
         // otherwise launch is called with no parent and no progress listener.
         if (mainLauncher.getApp()==mainLauncher.m_loadedApp)
           mainLauncher.launchInFrame(params,true,true);
         else
           mainLauncher.launch(params,null,null,false);
      }
      catch(Exception e){
        // cannot launch. must exit!
        loadedLauncher.destroy(false);
        System.exit(0);
      }
      app.start();
      // Returns the Launcher recorded for the started app.
      return Launcher.getLauncher(app);
   }


   public static JFrame launchInFrame(LApplet       app,
                                      Map           parameters,
                                      boolean       bSplash) {
      JFrame frame=null;
      try {
         final Launcher appLauncher=new Launcher(app,null);
         Launcher.setObserver(new Launcher.Observer() {
         public void appDestroyed(Launcher observedLauncher) {
            if (appLauncher == observedLauncher) {
               System.exit(0);
            }
         }
      });
        frame = appLauncher.launchInFrame(parameters,bSplash,true);
        app.start();
      } catch (Exception e) {
         e.printStackTrace();
         System.exit(0);
      }
      return frame;
   }



}
