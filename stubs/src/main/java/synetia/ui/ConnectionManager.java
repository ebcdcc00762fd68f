package synetia.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import synetia.common.model.IConnection;
import synetia.connection.api.IConnectionManager;

/**
 * Stand-in for the host IDE: keeps the connections in memory. The first ones are read from the file that
 * the system property synetia.connections names, one line name=system each.
 */
public class ConnectionManager implements IConnectionManager {

	private final List<IConnection> fConnections = new ArrayList<>();
	private final BundleContext fContext;

	ConnectionManager(BundleContext context) throws IOException {
		fContext = context;
		String file = context.getProperty("synetia.connections");
		if (file != null) {
			for (String line : Files.readAllLines(Path.of(file))) {
				String[] parts = line.split("=", 2);
				if (parts.length == 2) {
					fConnections.add(new Connection(parts[0].trim(), parts[1].trim()));
				}
			}
		}
	}

	public synchronized List<IConnection> list() {
		return new ArrayList<>(fConnections);
	}

	public synchronized IConnection create(String name, String systemName, boolean connect) {
		Connection connection = new Connection(name, systemName);
		fConnections.add(connection);
		log("created", connection);
		EventAdmin events = fContext.getService(fContext.getServiceReference(EventAdmin.class));
		events.postEvent(new Event("synetia/connection/created", Map.of(IEventBroker.DATA, connection)));
		return connection;
	}

	public synchronized void update(IConnection connection) {
		log("updated", connection);
	}

	public synchronized void delete(String name) {
		for (IConnection connection : list()) {
			if (connection.getName().equals(name)) {
				fConnections.remove(connection);
				log("deleted", connection);
			}
		}
	}

	private void log(String what, IConnection connection) {
		System.out.println("Connection " + what + ": " + connection);
	}

	private static class Connection implements IConnection {

		private final String fName;
		private String fSystemName;
		private String fUsername;
		private boolean fShowLibraryList;

		Connection(String name, String systemName) {
			fName = name;
			fSystemName = systemName;
		}

		public String getName() {
			return fName;
		}

		public String getSystemName() {
			return fSystemName;
		}

		public void setSystemName(String systemName) {
			fSystemName = systemName;
		}

		public void setUsername(String username) {
			fUsername = username;
		}

		public void setShowLibraryList(boolean showLibraryList) {
			fShowLibraryList = showLibraryList;
		}

		public String toString() {
			return fName + " " + fSystemName + " user=" + fUsername + " libraryList=" + fShowLibraryList;
		}
	}
}
