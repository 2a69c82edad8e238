package jaltatia.launch;

/**
A thread that waits forever and calls terminate() when it is stopped.
 */

abstract class Terminator
   extends Thread {


   public Terminator(String name) {
      super(name);
   }


   /**
    *   just wait for ever, in case ThreadDeath obtained -
    *   terminate you.
    */
   public synchronized void run() {
      try {
         System.out.println("terminatro thread running...");

         while (true) {
            try {
               wait();
            }
            catch (InterruptedException e) {
               System.out.println("Terminator thread interrupted...");
            }
         }
      }
      catch (ThreadDeath t) {
         System.out.println("Terminator thread terminating...");
         terminate();
         // ThreadDeath is rethrown so the thread actually dies after cleanup.
         throw t;
      }
   }


   public abstract void terminate();


} // Class Terminator
