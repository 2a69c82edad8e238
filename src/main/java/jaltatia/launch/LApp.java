/*
 * Minimal app contract: initialise from a parameter map, then destroy.
 */
package jaltatia.launch;

import java.util.Map;

public interface LApp
{
	public void init(Map parameters) throws Exception;
	public void destroy();
}
