/*
 * Parameter set over the jaltatia type; the map constructor copies entries with putAll.
 */
package lucent.launch;

import java.util.Map;

public class LParameters extends jaltatia.launch.LParameters {

	public LParameters(java.util.Map m ){
		putAll( m );
	}

	public LParameters() {
	}
}
