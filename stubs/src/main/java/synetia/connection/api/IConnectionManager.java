package synetia.connection.api;

import java.util.List;

import synetia.common.model.IConnection;

/**
 * Stand-in for the host IDE: the service that holds the connections.
 */
public interface IConnectionManager {

	List<IConnection> list();

	/**
	 * Creates a connection and posts the event synetia/connection/created with it.
	 */
	IConnection create(String name, String systemName, boolean connect);

	void update(IConnection connection);

	void delete(String name);
}
