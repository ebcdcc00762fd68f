/*
 * Restricts the explorer's connection handling to the pub400.com system once the explorer part
 * reports that it has loaded. After construction it subscribes to the explorer-loaded topic, keeps
 * the event's data as the explorer part, then hides the new- and delete-connection entries,
 * deletes connections to other systems and makes sure a pub400 connection exists. Each later
 * connection-created event runs the non-pub400 cleanup again. Every step has its own try block, so
 * a failure is logged and the remaining steps still run.
 */
package synetia.pub400;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import synetia.common.debug.Debug;
import synetia.common.model.IConnection;
import synetia.connection.api.IConnectionManager;
import synetia.pub400.debug.Option;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.osgi.service.event.Event;

public class ConnectionManagementModifier {

	@Inject
	private IConnectionManager connectionManager;
	@Inject
	private EPartService partService;
	@Inject
	private EModelService modelService;
	@Inject
	private IEventBroker fEventBroker;
	
	/**
	 * Shared by both disable methods; it comes from the loaded event, or from a lookup by part id
	 * when it is still null.
	 */
	MPart fExplorer;
	
	private static final Debug logger = Debug.getInstance();
	
	/**
	 * Subscribing runs after injection because fEventBroker is still null while the constructor
	 * runs.
	 */
	@PostConstruct
	public void postConstruct(){
		// listen for the explorer being loaded
		fEventBroker.subscribe("synetia/ui/explorer/loaded", (Event e) -> {
			// The publisher must send the explorer MPart as the event data; caching it first lets
			// the disable methods skip the part lookup.
			fExplorer=(MPart)e.getProperty(IEventBroker.DATA);
			notifiedExplorerLoaded();
		});
	}
	
	public void notifiedExplorerLoaded() { 
		makeModifications();
	}

	@Inject
	@Optional
	public void notifiedConnectionCreated(@UIEventTopic("synetia/connection/created") Event event) {
		try {
			removeNonPub400Connections();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Order matters: cleanup runs before addConnection, so with [a on another host, b on
	 * pub400.com] a is deleted and addConnection finds b already matching and changes nothing.
	 */
	public void makeModifications() {
		logger.debug(Option.general, "Making pub400 modifications");
		try {
			disableNewConnection();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		try {
			disableDeleteConnection();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		try {
			removeNonPub400Connections();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		try {
			addConnection();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Hides by element id the toolbar item and the new-connection entries of both explorer popup
	 * menus. Setting toBeRendered to false means the renderer does not create them at all.
	 */
	private void disableNewConnection() {
		if (fExplorer == null) {
			fExplorer = partService.findPart("synetia.ui.explorer");
		}
		List<MToolBarElement> toolbarElements = fExplorer.getToolbar().getChildren();
		for (MToolBarElement toolbarElement : toolbarElements) {
			if (toolbarElement.getElementId().equals("synetia.ui.explorer.toolbar.newConnection")) {
				toolbarElement.setToBeRendered(false);
				toolbarElement.setVisible(false);
			}
		}
		
		List<MMenu> menus = fExplorer.getMenus();
		for (MMenu menu : menus) {
			if (menu.getElementId().equals("synetia.ui.menu.popup.explorer")) {
				// If find returns null the next call throws, which ends this method;
				// makeModifications logs the exception and moves to its next step.
				MUIElement menuItem = modelService.find("synetia.ui.menu.popup.explorer.new.connection", menu);
				menuItem.setVisible(false);
				menuItem.setToBeRendered(false);
				menuItem = modelService.find("synetia.ui.menu.popup.explorer.newConnection", menu);
				menuItem.setVisible(false);
				menuItem.setToBeRendered(false);
			}
			else if (menu.getElementId().equals("synetia.ui.menu.popup.explorer.ifs")) {
				MUIElement menuItem = modelService.find("synetia.ui.menu.popup.explorer.ifs.new.connection", menu);
				menuItem.setVisible(false);
				menuItem.setToBeRendered(false);
				menuItem = modelService.find("synetia.ui.menu.popup.explorer.ifs.connection.new", menu);
				menuItem.setVisible(false);
				menuItem.setToBeRendered(false);
			}
		}
	}
	
	/**
	 * Same lookup and hiding as disableNewConnection, but only for the delete entry of each popup
	 * menu; the toolbar is left as it is.
	 */
	private void disableDeleteConnection() {
		if (fExplorer == null) {
			fExplorer = partService.findPart("synetia.ui.explorer");
		}			
		List<MMenu> menus = fExplorer.getMenus();
		for (MMenu menu : menus) {
			if (menu.getElementId().equals("synetia.ui.menu.popup.explorer")) {
				MUIElement menuItem = modelService.find("synetia.ui.menu.popup.explorer.deleteConnection", menu);
				menuItem.setVisible(false);
				menuItem.setToBeRendered(false);
			}
			else if (menu.getElementId().equals("synetia.ui.menu.popup.explorer.ifs")) {
				MUIElement menuItem = modelService.find("synetia.ui.menu.popup.explorer.ifs.connection.delete", menu);
				menuItem.setVisible(false);
				menuItem.setToBeRendered(false);
			}
		}
	}
	
	
	private void removeNonPub400Connections() {
		List<IConnection> connections = connectionManager.list();
		for (IConnection conn : connections) {
			// The comparison ignores case, so a system name of PUB400.COM is kept.
			if (!conn.getSystemName().equalsIgnoreCase("pub400.com")) {
				connectionManager.delete(conn.getName());
			}
		}
	}
	
	/**
	 * With no connections, creates one named pub400 with the library list shown and a blank user
	 * name. Otherwise only the first entry is checked and, if it targets another system, it is
	 * retargeted to pub400.com.
	 */
	private void addConnection() {
		List<IConnection> connections = connectionManager.list();
		if (connections.isEmpty()) {
			IConnection connection = connectionManager.create("pub400","pub400.com",false);
			connection.setShowLibraryList(true);
			connection.setUsername("");
			connectionManager.update(connection);
		}
		else {
			IConnection connection =connections.get(0);
			if (!connection.getSystemName().equalsIgnoreCase("pub400.com")) {
				connection.setSystemName("pub400.com");
				connection.setShowLibraryList(true);
				connectionManager.update(connection);
			}
		}
		
	}
	
}
