/*
 * Runs one text command inside the running program and returns any text it collects.
 * ProgramTest.drive loads this class through the test bundle and calls apply. apply finds the
 * workbench through OSGi and runs the command on the UI thread through UISynchronize.syncExec, so
 * the result builder is complete when apply returns. The helpers widgets and add walk every shell
 * depth-first. text gives each widget a comparable string, and find takes the first widget whose
 * string starts with a given prefix.
 */
package synetia.pub400;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import synetia.connection.api.IConnectionManager;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Works the program from inside, for the tests: "model" lists the explorer's toolbar and popup menu items,
 * "create SYSTEM" creates a connection, "widgets" lists the widgets' texts, "press TOOLTIP" presses a tool
 * item later, "link TEXT" presses enter on a link, "dialog TEXT" fills in the open dialog and confirms it.
 */
public class Driver implements Function<String, String> {

	public String apply(String command) {
		BundleContext context = FrameworkUtil.getBundle(Driver.class).getBundleContext();
		ServiceReference<IWorkbench> workbench = context.getServiceReference(IWorkbench.class);
		// Returns an empty string until the workbench service is registered; ProgramTest.start
		// keeps polling through that.
		if (workbench == null) {
			return "";
		}
		MApplication application = context.getService(workbench).getApplication();
		// The limit of 2 keeps spaces inside the argument, so "press E-mail the helpdesk" gives
		// "press" and "E-mail the helpdesk". A command with no space has only words[0], which is
		// enough for "model" and "widgets" only.
		String[] words = command.split(" ", 2);
		StringBuilder result = new StringBuilder();
		application.getContext().get(UISynchronize.class).syncExec(() -> {
			switch (words[0]) {
			case "model" -> {
				MPart explorer = (MPart) application.getContext().get(EModelService.class).find("synetia.ui.explorer", application);
				// The toolbar items are copied into a new list so that appending the menu items
				// leaves the toolbar's own child list unchanged. Each output line is "id visible
				// toBeRendered", and Pub400Test counts the lines that end in " false false".
				List<MUIElement> items = new ArrayList<>(explorer.getToolbar().getChildren());
				explorer.getMenus().forEach(menu -> items.addAll(menu.getChildren()));
				items.forEach(item -> result.append(item.getElementId() + " " + item.isVisible() + " " + item.isToBeRendered() + "\n"));
			}
			case "create" -> context.getService(context.getServiceReference(IConnectionManager.class)).create(words[1], words[1], false);
			case "widgets" -> widgets().forEach(widget -> result.append(text(widget)).append('\n'));
			// The press is queued with asyncExec so that a listener which opens a blocking dialog
			// does not hold up this syncExec. That runnable is queued before the next drive call's
			// syncExec, so a following "dialog" command runs inside the dialog's event loop and
			// finds the dialog open.
			case "press" -> Display.getCurrent().asyncExec(() -> find("tool " + words[1]).notifyListeners(SWT.Selection, null));
			case "link" -> {
				Event enter = new Event();
				// Simulates pressing Enter: a key-down event with a carriage return, sent to the
				// first widget whose text starts with the argument.
				enter.character = '\r';
				find(words[1]).notifyListeners(SWT.KeyDown, enter);
			}
			case "dialog" -> {
				// Every Text widget in every shell gets the argument. Then every shell that has a
				// default button gets it pressed, which is meant for the single dialog open at
				// that moment.
				widgets().stream().filter(Text.class::isInstance).forEach(text -> ((Text) text).setText(words[1]));
				for (Shell shell : Display.getCurrent().getShells()) {
					if (shell.getDefaultButton() != null) {
						shell.getDefaultButton().notifyListeners(SWT.Selection, null);
					}
				}
			}
			default -> throw new IllegalArgumentException(command);
			}
		});
		return result.toString();
	}

	private static List<Widget> widgets() {
		List<Widget> widgets = new ArrayList<>();
		for (Shell shell : Display.getCurrent().getShells()) {
			add(shell, widgets);
		}
		return widgets;
	}

	private static void add(Widget widget, List<Widget> widgets) {
		widgets.add(widget);
		// Tool items are not controls, so getChildren does not return them and they are added
		// here. The toolbar's child controls are still visited below, because a ToolBar is a
		// Composite.
		if (widget instanceof ToolBar toolBar) {
			widgets.addAll(List.of(toolBar.getItems()));
		}
		if (widget instanceof Composite composite) {
			for (Widget child : composite.getChildren()) {
				add(child, widgets);
			}
		}
	}

	/**
	 * Examples: a label or hyperlink gives its text; a tool item with tooltip Videos and an image
	 * gives "tool Videos true"; any other widget gives an empty string.
	 */
	private static String text(Widget widget) {
		return widget instanceof Label label ? label.getText()
				: widget instanceof Hyperlink link ? link.getText()
				: widget instanceof ToolItem item ? "tool " + item.getToolTipText() + " " + (item.getImage() != null)
				: "";
	}

	/**
	 * The prefix match means "tool New" finds the New connection item. The first widget in
	 * traversal order wins, and no match throws NoSuchElementException.
	 */
	private static Widget find(String text) {
		return widgets().stream().filter(widget -> text(widget).startsWith(text)).findFirst().orElseThrow();
	}
}
