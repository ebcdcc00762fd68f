/*
 * Registers the product name with the registry, and once the workbench is bound it builds a
 * ConnectionManagementModifier that is injected from the application's context.
 */
package synetia.pub400;

import synetia.common.IProductRegistry;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.ui.workbench.IWorkbench;

public class ProductApplicant{
	 
	public void bindProductRegistry(IProductRegistry registry) {
		registry.register("SyneTia for pub400.com");
	}

	public void bindWorkbench(IWorkbench pWorkbench) {
		// creates the connection management modifier in the application context
		ContextInjectionFactory.make(ConnectionManagementModifier.class, pWorkbench.getApplication().getContext());
	}

}
