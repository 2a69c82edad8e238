/*
 * Loads classes child-first: its own URLs are searched before the parent, except for classes in
 * the launch packages, which keep parent-first delegation. Resources are looked up in its own
 * URLs, then in the parent, then in an optional separate resource-only loader. URLs can be added
 * later, but only after a test connection to them succeeds.
 */
package jaltatia.launch;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;

public class LauncherClassLoader extends URLClassLoader {


   /**
    * Optional resource-only loader with no parent, consulted last by getResource; null when no
    * resource URLs were given.
    */
   protected URLClassLoader    m_resourceLoader = null;


   public LauncherClassLoader(URL[] urls) {
      super(urls);
   }


   public LauncherClassLoader(URL[]       classUrls,
                              URL[]       resourceUrls,
                              ClassLoader parent) {
      super(classUrls, parent);

      // A null or empty resource list leaves the resource loader unset, so getResource stops after
      // the parent.
      if (resourceUrls != null && resourceUrls.length > 0) {
         m_resourceLoader =
            new URLClassLoader(resourceUrls, (ClassLoader) null);
      }
   }


   public LauncherClassLoader(URL[] urls, ClassLoader parent) {
      super(urls, parent);

   }


   public LauncherClassLoader(URL[]                 urls,
                              ClassLoader           parent,
                              URLStreamHandlerFactory factory) {
      super(urls, parent, factory);
   }


   public URL getResource(String name) {
      URL url  = findResource(name);

      // Names under images/ are never delegated to the parent, so they resolve only from this
      // loader's URLs or from the resource loader.
      if ((url == null) && (getParent() != null) && !name.startsWith("images/")) {
         url = getParent().getResource(name);
      }

      if ((url == null) && (m_resourceLoader != null)) {
         url = m_resourceLoader.findResource(name);
      }

      return url;
   }


   // unlike URLClassLoader (or any other ClassLoader),
   // we give priority to this classLoader before the parent.
   public Class loadClass(String name, boolean resolve)
           throws ClassNotFoundException {

      // Launch-package classes go through the inherited parent-first lookup instead of the
      // child-first search below.
      if (name.startsWith("jaltatia.launch.") || name.startsWith("lucent.launch")) {
         return super.loadClass(name,resolve);
      }

      Class  clazz = findLoadedClass(name);

      if (clazz == null) {
         try {
            clazz = findClass(name);
         }
        catch (ClassNotFoundException e) {}
      }

      if (clazz == null) {
         clazz = getParent().loadClass(name);
      }

      if (clazz == null) {
         throw new ClassNotFoundException(name);
      }

      if (resolve) {
         resolveClass(clazz);
      }

      return clazz;
   }


   /** add a URL, only if the URL points to existing resource
   */
   public void addURLsIfAccessible(URL[] urls) {

      for (int i = 0; i < urls.length; i++)
         addURLIfAccessible(urls[i]);
   }


   public void addURLIfAccessible(URL url) {
      // Any failure to open or connect, such as a missing file or an unreachable host, makes the
      // URL be skipped without notice.
      try {
         URLConnection conn = url.openConnection();
         conn.connect();
      }
      catch (Exception e) {
         return;
      }

      System.out.println("adding URL " + url);
      addURL(url);
   }


}
