package synetia.ui;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

import synetia.connection.api.IConnectionManager;

/**
 * Stand-in for the host IDE's new-connection wizard: asks for the system name and creates a connection to it.
 */
public class NewConnectionHandler {

	@Execute
	public void execute(IConnectionManager connectionManager) {
		InputDialog dialog = new InputDialog(null, "New connection", "System name:", "", null);
		if (dialog.open() == Window.OK) {
			connectionManager.create(dialog.getValue(), dialog.getValue(), false);
		}
	}
}
