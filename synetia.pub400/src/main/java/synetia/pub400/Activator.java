/*
 * Sets the system property "synetia.pub400" to "true" when the bundle starts, so any code in the
 * JVM can read it; stop leaves it set.
 */
package synetia.pub400;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		
		// enables application features specific to pub400.com
		System.getProperties().put("synetia.pub400", Boolean.TRUE.toString());
	}

	public void stop(BundleContext context) throws Exception {		
	}

}
