package synetia.common;

/**
 * Stand-in for the host IDE: the service that products register their name with.
 */
public interface IProductRegistry {

	void register(String productName);
}
