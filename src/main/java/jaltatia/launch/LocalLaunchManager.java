/*
 * Runs a socket server, bound to the loopback address, that launches, pops up and kills
 * applications by id on request, with one thread per client connection. Each launched Launcher is
 * recorded in two tables, id to Launcher and Launcher to id, which launch fills and the destroy
 * observer empties. mainLoop must run first: it installs that observer and creates the server
 * socket that closePort later closes. When the last recorded app is destroyed, the observer closes
 * the port and exits the JVM.
 */
package jaltatia.launch;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
This class is a small socket server used for launching applications on request.
Each line received names an application id, a main class and its parameters,
or asks to kill one ("kill") or all ("killAll") of the launched applications.
 */

public class LocalLaunchManager {

   /**
    * Maps id to Launcher; kept in step with m_IDbyApps, its reverse.
    */
   static Hashtable          m_appsByID = new Hashtable();
   static Hashtable          m_IDbyApps = new Hashtable();
   static ServerSocket ssocket=null;




   /**
   Launches the application.
    */

   public static synchronized void launch(String    mainClass,
                                          URL[]     classPath,
                                          Map       parameters,
                                          boolean   watchParent,
                                          String    appId) {
      // An id whose Launcher is still active is only brought to the front; an inactive one is
      // replaced by a fresh load below.
      Launcher launcher = (Launcher) m_appsByID.get(appId);

      if (launcher != null) {
         synchronized (launcher.getLock()) {
            if (launcher.m_status == Launcher.STATUS_ACTIVE)
               launcher.popUp();
            else
               launcher = null;
         }
         if (launcher!=null)
            return;
      }

      // create the launcher
      // load the application in our main thread
      final Launcher loaded;
      final  LApplet app;
      try {
         // Loading happens on the calling thread under the class lock, so a failed load returns
         // before any table entry is made.
         loaded = Launcher.load(mainClass, parameters, null);
         app = loaded.getApp();
      }
      catch (Throwable e) {
         e.printStackTrace();
         return;
      }
      m_appsByID.put(appId,loaded);
      m_IDbyApps.put(loaded,appId);


      // Showing the frame and starting the app run on a separate thread; if the frame cannot be
      // shown, the whole launcher group is destroyed and start is never called.
      new Thread() {
               public void run() {
                   try {
                      loaded.launchInFrame(parameters, true, true);
                   }
                   catch (Exception e) {
                      loaded.destroyGroup(false);
                      return;
                   }
                   app.start();
                 }
      }.start();
   }

   public static synchronized void kill(String appId){
      Launcher launcher = (Launcher) m_appsByID.get(appId);
      if (launcher!=null)
         launcher.destroyGroup(false);
   }

   public static synchronized void killAll(){
      System.out.println("LocalLaunchManager - killing all apps");
      // Iterates over a copy so that the enumeration is not disturbed if the tables change while
      // apps are being killed.
      Hashtable clone = (Hashtable)m_appsByID.clone();
      for (Enumeration e=clone.keys();e.hasMoreElements();) {
          kill((String)e.nextElement());
      }
   }



   public static void closePort() throws Exception{
      if (ssocket==null)
         throw new Exception("Port not defined yet");
      System.err.println("closing port "+ssocket.getLocalPort());
      ssocket.close();
   }

   public static void mainLoop(int port) throws Exception {

      Launcher.setObserver(m_observer);
      // Allows a backlog of 50 pending connections and binds to the loopback address, so only
      // local clients can connect.
      ssocket=new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      while (true) {
         final Socket socket=ssocket.accept();
         new Thread() {
            public void run() {
               handleClient(socket);
            }
         }.
            start();
      }
   }

   public static void handleClient(Socket socket){
      try {
         LineNumberReader b=new LineNumberReader(new InputStreamReader(socket.getInputStream()));
         while (true) {
            // Reading goes on line by line until reading or parsing throws, for example when
            // readLine returns null at end of stream and the tokenizer rejects it; the catch then
            // ends the loop and the socket is closed.
            String toParse= b.readLine();
            System.out.println(toParse);
            StringTokenizer parser=new StringTokenizer(toParse," \t");

            // Lines with fewer than two tokens are ignored, except a bare killAll; a lone kill
            // with no id is therefore skipped.
            if (parser.countTokens()<2 && !toParse.trim().equals("killAll")) // should have at least an id and class name
               continue;

            String id=null;
            String className;
            String param;
            String token=parser.nextToken();
            if (token.equals("kill")) {
               kill(parser.nextToken());
               continue;
            }
            else
               if (token.equals("killAll")) {
                  killAll();
                  continue;
               }
               else {
                  id=token;
                  className=parser.nextToken();

                  param="";
                  // Calling nextToken with an empty delimiter set returns everything left,
                  // including the separator, which the regex strips. Example: for "app1 com.x.Main
                  // a=1 b=2" the id is app1, the class is com.x.Main and param is "a=1 b=2"; with
                  // nothing after the class name, nextToken throws and param stays empty.
                  try {
                     // the parameters are the rest of the line after the class name, without the blanks before them
                     param=parser.nextToken("").replaceFirst("^[ \t]+","");
                  }
                  catch (Exception e) {}

                  Map parameters=LParameters.parseParameters(param);
                  // The app id doubles as the splash caption.
                  parameters.put(LParameters.SPLASH_CAPTION,id);

                  System.out.println("parameters are : "+parameters);
                  launch(className,
                         LParameters.getClassPath(parameters),
                         parameters, false,id);
               }
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      try {
         socket.close();
      }
      catch (Exception e) {
      }
   }


   // when all of the open apps quit, this observer closes the port and exits.

   static Launcher.Observer m_observer = new Launcher.Observer() {
      public void appDestroyed(Launcher observedLauncher) {
         System.out.println("app destroyed!!!!");
         // Entries are removed before the lock is taken; the emptiness check then runs under the
         // same class lock that launch and kill hold.
         String appid=(String)m_IDbyApps.get(observedLauncher);
         m_IDbyApps.remove(observedLauncher);
         m_appsByID.remove(appid);
         synchronized(LocalLaunchManager.class){
            if (m_IDbyApps.isEmpty()) {
               System.out.println("LAST APP KILLED");
               try {
                closePort();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
               System.exit(0);
            }
         }
      }
   };

    public static void main(String[] args){

    try {
    	// Any exception, whether from a missing or non-numeric port argument or from the server
    	// loop itself, prints the usage line.
    	mainLoop(new Integer(args[0]).intValue());
    } catch (Exception e) {
    	System.out.println("Usage: lucent.launch.LocalLaunchManager <portnum>");
    }
    }

}
