package synetia.ui;

import org.eclipse.swt.program.Program;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import synetia.common.IProductRegistry;
import synetia.connection.api.IConnectionManager;
import synetia.services.api.IUrlService;

/**
 * Stand-in for the host IDE: registers its product registry, connection manager and URL service.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		context.registerService(IProductRegistry.class, name -> System.out.println("Product registered: " + name), null);
		context.registerService(IConnectionManager.class, new ConnectionManager(context), null);
		context.registerService(IUrlService.class, url -> {
			System.out.println("URL opened: " + url);
			Program.launch(url);
		}, null);
	}

	public void stop(BundleContext context) throws Exception {
	}
}
