package synetia.services.api;

/**
 * Stand-in for the host IDE: the service that opens a URL.
 */
public interface IUrlService {

	void open(String url);
}
