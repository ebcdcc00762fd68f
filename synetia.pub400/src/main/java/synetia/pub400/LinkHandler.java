/*
 * Reads the URL from the command parameter synetia.pub400.parameter.url and the URL service, both
 * injected when the command executes, and passes the URL on unchanged.
 */
package synetia.pub400;

import jakarta.inject.Named;

import synetia.services.api.IUrlService;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Handler of the welcome part's link commands: opens the URL that the command carries as its parameter.
 */
public class LinkHandler {

	@Execute
	public void execute(@Named("synetia.pub400.parameter.url") String url, IUrlService urlService) {
		urlService.open(url);
	}
}
