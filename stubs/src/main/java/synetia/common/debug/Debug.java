package synetia.common.debug;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in for the host IDE: debug tracing driven by the platform's debug options.
 */
public class Debug {

	private static final Debug INSTANCE = new Debug();

	public static Debug getInstance() {
		return INSTANCE;
	}

	/**
	 * Prints the message when the option and its master switch are both on.
	 */
	public void debug(Option pOption, String pMessage) {
		BundleContext context = FrameworkUtil.getBundle(Debug.class).getBundleContext();
		DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
		if (options.getBooleanOption(pOption.getMasterSwitch().fullOption(), false)
				&& options.getBooleanOption(pOption.fullOption(), false)) {
			System.out.println(pOption.fullOption() + ": " + pMessage);
		}
	}

	public void error(String pMessage, Throwable pThrowable) {
		System.err.println(pMessage);
		pThrowable.printStackTrace();
	}
}
