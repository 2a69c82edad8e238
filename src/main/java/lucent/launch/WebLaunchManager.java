package lucent.launch;

/**
 * Empty subclass that exposes the jaltatia web launch manager under this package.
 */
public class WebLaunchManager extends jaltatia.launch.WebLaunchManager {
}
