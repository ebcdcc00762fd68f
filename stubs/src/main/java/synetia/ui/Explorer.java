package synetia.ui;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Stand-in for the host IDE's explorer part: tells that it has loaded.
 */
public class Explorer {

	@PostConstruct
	public void postConstruct(Composite parent, MPart part, IEventBroker broker) {
		new Label(parent, SWT.NONE).setText("Connections");
		broker.post("synetia/ui/explorer/loaded", part);
	}
}
