/*
 * Lets launcher code work with applications of different types. It reads a Launcher's records, and
 * it presents an LApp or a lucent.launch.LApp as an LApplet by forwarding its lifecycle calls.
 */
package jaltatia.launch;

import java.awt.Component;
import java.awt.Image;
import java.util.Map;

public class adapter {

    public static Launcher getLauncher(lucent.launch.LApp app) {
        return (Launcher) Launcher.m_launchersByApp.get(app);
    }

    public static Object  getLoadedObject(Launcher launcher) {
        return launcher.m_loadedApp;
    }

    /**
     * An LApplet is returned unchanged; any other object gets a wrapper with no splash image and
     * an empty title. Its init and destroy reach either kind of LApp, but start and stop reach
     * only a lucent.launch.LApp.
     */
    protected static LApplet getLApplet(final Object app)  throws Exception {
        if (app instanceof LApplet)
          return (LApplet)app;
        else
          return new LApplet(){
              public void init(Map map,Component parent,ProgressListener l)  throws Exception{
                // A lucent.launch.LApp is initialised with a new lucent Launcher, the map wrapped
                // in lucent LParameters, a null third argument and a fresh StringBuffer; objects
                // of any other type are left uninitialised.
                if ( app instanceof LApp) 
                   ( (LApp)app).init(map);
                 else
                  if ( app instanceof lucent.launch.LApp)                   
                     ( (lucent.launch.LApp)app).init(new lucent.launch.Launcher(),new lucent.launch.LParameters(map),null,new StringBuffer());
                   }

              public Image getSplashImage(){return null;};
               public String getTitle(){ return "";};

               public void start(){ if ( app instanceof lucent.launch.LApp)  ( (lucent.launch.LApp)app).start();}
               public void stop( ){ if ( app instanceof lucent.launch.LApp)  ( (lucent.launch.LApp)app).stop();}
               public void destroy(){
                if(  app instanceof lucent.launch.LApp)  ( (lucent.launch.LApp)app).destroy();
                if(  app instanceof LApp) ( (LApp)app).destroy();
               }
          };
        
    }
}
