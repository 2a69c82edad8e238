package lucent.launch;

import java.awt.Component;

public interface ParameterAbsorber {
	// Some objects can absorb parameters from the user
	public boolean inputRequieredMissingParams( LParameters p, Component parentComp );
}
