package synetia.common.model;

/**
 * Stand-in for the host IDE: a connection to an IBM i system.
 */
public interface IConnection {

	String getName();

	String getSystemName();

	void setSystemName(String systemName);

	void setUsername(String username);

	void setShowLibraryList(boolean showLibraryList);
}
