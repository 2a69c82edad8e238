package jaltatia.launch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Replaces jar URLs with copies kept under the Java home directory, and downloads a jar only when
 * no copy with that cache name exists yet.
 */
class Cacher
{
    /**
     * Cache some jars from URL array and replace them with jars in the cache.
     *
     * @param URLs - array of URLs that may be replaced.
     *
     * Jars that must be cached must have URLs like:
     *
     *    <file>[CACHE_NAME]
     */
    protected static void cacheAndReplace(URL[] URLs)
    {
        // The array is rewritten in place, so the caller's array holds the cached URLs afterwards.
        // An entry that fails keeps its original URL.
        for (int i=0; i < URLs.length; i++) {
            String url_string = URLs[i].toString();
            if (url_string.charAt(url_string.length()-1) == ']') {
                try {
                    String cache_name =
                           url_string.substring(url_string.indexOf('[')+1, url_string.indexOf(']'));

                    URLs[i] = toCacheURL(new URL(url_string.substring(0, url_string.indexOf('['))), cache_name);
                } catch (Exception e) {
                    // A failure leaves this entry unchanged, and the loop goes on to the next one.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Transfer the given URL to the application cache if it's not there already.
     *
     * @param url - the URL to cache
     * @param cache_name - the cache name
     */
    protected static URL toCacheURL(URL url, String cache_name)
    {
        // Starts as the source URL so that any failure below returns it unchanged.
        URL cache_url = url;
        try {
            String java_home = System.getProperty("java.home");
            String cache_dir_path = java_home + "/jaltatia_cache/";

            File cache_dir = new File(cache_dir_path);
            if ( ! cache_dir.exists()) {
                if ( ! cache_dir.mkdirs()) {
                    throw new Exception("Cannot create cache directory");
                }
            }

            String file = url.getFile();
            file.replace('\\', '/');
            // Keeps only the last path segment, e.g. "/lib/a.jar" gives "a.jar".
            file = file.substring(file.lastIndexOf('/')+1, file.length());

            // Split at the last dot so jar names containing additional dots keep their full base name
  		  	String file_name = file.substring(0, file.lastIndexOf("."));
		  	String extension = file.substring(file.lastIndexOf(".")+1, file.length());
            // For example, "a.jar" with cache name "v2" becomes
            // "<java.home>/jaltatia_cache/a-v2.jar". A name without a dot throws above, and the
            // source URL is kept.
            String cached_jar_path = cache_dir_path + file_name + "-" + cache_name + "." + extension;

            //Now loading the jar to the cache, if needed
            File cached_jar = new File(cached_jar_path);
            // An existing file is reused as is, so only a new cache name causes a fresh download.
            if ( ! cached_jar.exists()) {
                transferJar(url, cached_jar_path);
            }
            cache_url = new URL("file:" + cached_jar_path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cache_url;
    }

    /**
     * Performs the actual time-consuming transfer.
     * Will only be called if jar is not cached.
     *
     * @param url - URL to transfer
     * @param cached_jar_path - the local file path to cache the jar into
     *
     * @throws Exception on failure.
     */
    protected static void transferJar(URL url, String cached_jar_path) throws Exception
    {
        //We're loading it into a temp file, and then renaming it atomatically
        //to avoid cases where several processes are trying to access the cached
        //jar.
        String temp_cached_jar_path = cached_jar_path + System.currentTimeMillis();
        // The millisecond suffix keeps temp names apart. createNewFile fails rather than reuse a
        // name that is already taken.
        File temp_cached_jar = new File(temp_cached_jar_path);
        if ( ! temp_cached_jar.createNewFile()) {
            throw new Exception("Cannot create temp file in cache");
        }

        final InputStream is = url.openConnection().getInputStream();
        final Thread transferThread = Thread.currentThread();
        // terminate() stops this downloading thread and closes the stream, which ends a blocked
        // read. Failures there are ignored.
        new Terminator("jaltatia.launch terminator thread") {
            public void terminate() {
                try {
                    transferThread.stop();
                } catch (Throwable t) {
                }
                try {
                    is.close();
                } catch (Throwable t) {
                }
            }
        }.start();

        // load the stream to a byte array stream
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        // The whole jar is buffered in memory before the temp file is written.
        byte[] buffer = new byte[100000]; //load 100 KB at a time...
        int red = 0;
        while ((red=is.read(buffer)) != -1) {
            dest.write(buffer, 0, red);
        }

        //Open the temp file, then write out the byte array
        FileOutputStream fos = new FileOutputStream(temp_cached_jar_path, false);
        //Writing it all at once
        fos.write(dest.toByteArray()); 
        fos.close();

        //rename temp file...
        if ( ! temp_cached_jar.renameTo(new File(cached_jar_path))) {
            // The rename publishes the jar under its final name. When it throws, toCacheURL keeps
            // the source URL.
            throw new Exception("Cannot rename jar in cache");
        }
    }
}
