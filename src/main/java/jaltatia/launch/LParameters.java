/*
 * Holds launch parameters in a string-keyed Hashtable and parses them from '#'-separated key=value
 * text. Class path and resource path strings are split on ';' or ',' and resolved against the
 * BaseURL parameter. Per-app entries use the app class name plus '.CP' or '.RP' as their key.
 * lineFormat renders the table for logging, masking password and session values.
 */
package jaltatia.launch;

import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Title: LParameters</p>
 * <p>Description: Launching parameters to the LApplet</p>
 */
public class LParameters extends Hashtable
{
   /**
    * Keys read by Launcher; the class and resource path keys also appear with an app class name
    * prefix, as in <appClass>.CP.
    */
   public static String BASE_URL        = "BaseURL";
    public static String CLASS_PATH      = "CP";
    public static String RESOURCE_PATH      = "RP";
    public static String WIDTH           = "W";
    public static String HEIGHT          = "H";
    public static String ICON            = "Icon";
    public static String SPLASH_CAPTION  = "SplashCaption";

	public LParameters()
	{
	}

	public LParameters(Map params)
	{
		super(params);
	}

	/**
	 * The stored value is cast, so a non-String value under name throws ClassCastException.
	 */
	public String getParameter(String name)
	{
		return (String)get(name);
	}

	public static String getParameter(Map params, String name)
	{
		return (String)params.get(name);
	}

	/**
	 * Keeps only entries with '=' after at least one character, and later duplicate keys overwrite
	 * earlier ones. For [W=800, =x, H], only W is stored, mapped to "800".
	 */
	public static LParameters parseParameters(String[] paramArray)
	{
            LParameters params = new LParameters();
            for(int i=0; i<paramArray.length;i++)
            {
                if (paramArray[i].indexOf('=')>0)
                {
                    StringTokenizer st = new StringTokenizer(paramArray[i],"=");
                    if (st.hasMoreElements())
                    {
                            // the value is all that follows the first '=', even if it holds another '='
                            params.put(st.nextToken(),paramArray[i].substring(paramArray[i].indexOf('=')+1));
                    }
                }
            }
            return params;
	}

	/**
	 * Splits on '#' and skips empty pieces, so "W=800##H=600" yields the two keys W and H.
	 */
	public static Map parseParameters(String param)
	{
		String[] sParams;
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(param,"#");
		while (st.hasMoreTokens())
			v.addElement(st.nextToken());
		sParams = (String[])v.toArray(new String[0]);

		return parseParameters(sParams);
	}

	/**
	 * Splits on ';' or ',' and resolves each piece against base, silently dropping pieces that do
	 * not form a URL. With a base ending in lib/, "a.jar;b/c.jar" gives lib/a.jar and lib/b/c.jar.
	 * A null path gives an empty array.
	 */
	public static URL[] parseClassPathString(URL base, String pathString)
	{
		if (pathString==null) return new URL[0];
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(pathString,";,");
		while (st.hasMoreTokens())
                {
			try
			{
				URL u = new URL(base,st.nextToken());
				v.addElement(u);
			}
			catch(Exception e){};
		}
		return (URL[])v.toArray(new URL[0]);
	}

	/**
	 * A null or unparseable baseUrl leaves base null, so only absolute entries survive.
	 */
	public static URL[] parseClassPathString(String baseUrl, String pathString)
	{
		URL base = null;
		try
		{
			base = new URL(baseUrl);
		}
		catch (Exception e){};

		return parseClassPathString(base, pathString);
	}

	public static URL[] parseClassPathString(String pathString)
	{
		return parseClassPathString((String)null, pathString);
	}
	/**
	 * Reads the app-specific key: for appName com.x.App it reads com.x.App.RP, and a missing key
	 * gives an empty array.
	 */
	public static URL[] getExtraResourcePath(Map parameters, String appName)
	{
            String urlString = getParameter(parameters,BASE_URL);
            String crs = getParameter(parameters,appName+"."+RESOURCE_PATH);

            if (crs==null) crs = "";


            return parseClassPathString(urlString, crs);
	}

	public static URL[] getExtraClassPath(Map parameters, String appName)
	{
            String urlString = getParameter(parameters,BASE_URL);
            String cps = getParameter(parameters,appName+"."+CLASS_PATH);

            if (cps==null) cps = "";

            return parseClassPathString(urlString, cps);
	}

	/**
	 * A missing CP gives an empty array; a missing BaseURL keeps only absolute entries.
	 */
	public static URL[] getClassPath(Map parameters)
	{
            return parseClassPathString(getParameter(parameters,BASE_URL),
							getParameter(parameters,CLASS_PATH));
	}

	public static URL[] getResourcePath(Map parameters)
	{
            return parseClassPathString(getParameter(parameters,BASE_URL),
							getParameter(parameters,RESOURCE_PATH));
	}

	public String lineFormat()
	{
		return lineFormat(this);
	}

	/**
	 * Writes one line per entry as key <-----> value, in the Hashtable's own iteration order.
	 * Values under AuthPass, PrivPass and LoginSessionKey are masked.
	 */
	public static String lineFormat(Map parameters)
	{
		StringBuffer sb = new StringBuffer();
		Object key;
		Object val;
		Iterator it = parameters.keySet().iterator();
		while(it.hasNext())
		{
			key = it.next();
			val = parameters.get(key);
			if ("AuthPass".equals(key) || "PrivPass".equals(key) || "LoginSessionKey".equals(key)){
				val = formatSecrectText(val);
			}
			sb.append(key+" <-----> "+val+"\n");
		}
		return sb.toString();
	}

	public void printLineFormat()
	{
		System.out.println(lineFormat());
	}
    
    /**
     * Replaces every character of obj's string form with '*', keeping only the length: "abc"
     * becomes "***", and null stays null.
     */
    protected static String formatSecrectText(Object obj){
        if (obj==null) return null;
        byte[] b = new byte[obj.toString().length()];
        for(int i=0; i<b.length; i++){
            b[i] = '*';
        }
        return new String(b);
    }
    
}
