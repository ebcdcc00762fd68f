/*
 * Builds a welcome view inside the injected parent composite: a styled title, a subtitle row, a
 * toolbar of icon buttons and a form of text with hyperlinks. Buttons hand their target to
 * IUrlService, except the one whose text is the new-connection message, which runs the
 * new-connection command instead. Hyperlinks do not open their URL themselves; they run a command
 * with the URL as a parameter. Icons are read from the bundle once per target and cached in
 * fImages, and a dispose listener on the parent releases them together with the forms toolkit.
 */
package synetia.pub400;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import synetia.common.debug.Debug;
import synetia.i18n.Messages;
import synetia.services.api.IUrlService;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.services.translation.TranslationService;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class WelcomeScreen {

	/**
	 * Passed to TranslationService.translate as the contribution URI, so each "%key" text is
	 * resolved against this bundle's translations.
	 */
	private final String PLUGIN_URI="platform:/plugin/synetia.pub400";
	
	private static final String LOCATION_WWW = "https://product-site.example";
	private static final String LOCATION_MAIL = "mailto:helpdesk@software-vendor.example";
	private static final String LOCATION_USER_GUIDE = "https://software-vendor.example/docs/synetia/help/index.jsp";
	private static final String LOCATION_VIDEOS = "https://product-site.example/index.php?content=videos";
	private static final String LOCATION_PUB400 = "http://pub400.com";
	private static final String LOCATION_RZKH = "http://rzkh.de";
	private static final String LOCATION_OSSILE = "https://github.com/OSSILE/OSSILE";
	
	
	/**
	 * Not a URL. It is the new-connection button's target, used only to choose its icon; the click
	 * itself is routed by the button's text.
	 */
	private static final String START_ANCHOR = "#start";
	
	private Debug			logger=Debug.getInstance();
	@Inject private IStylingEngine engine;
	@Inject private ECommandService commandService;
	@Inject private EHandlerService handlerService;
	@Inject private Display display;
	@Inject private TranslationService translations;	
	
	/**
	 * Set in postConstruct from its argument and read later by the button listeners.
	 */
	private   IUrlService	urlService;
	/**
	 * Maps each button target to its icon; createImage fills it and the dispose listener empties
	 * it.
	 */
	private Map<String,Image> fImages=new HashMap<>();
	
	/**
	 * Does nothing; all building waits for postConstruct, after the fields have been injected.
	 */
	@Inject
	public WelcomeScreen() {
	}
	

	/**
	 * At this point engine, translations and the command services are already injected; parent and
	 * urlService come from the context as arguments.
	 */
	@PostConstruct
	public void postConstruct(Composite parent, IUrlService urlService) {
		
		this.urlService=urlService;
		GridLayout layout=new GridLayout(1,false);
		layout.marginHeight=15;
		layout.marginWidth=15;
		layout.verticalSpacing=20;
		
		Composite mainComponent=new Composite(parent,SWT.NONE);
		mainComponent.setLayout(layout);
		mainComponent.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,true));
		
		// These ids let the theme's CSS style the panel and, further down, each label separately.
		engine.setId(mainComponent,"synetia-welcome");

		Label l=new Label(mainComponent, SWT.NONE);
		l.setText(translations.translate("%welcome.title",PLUGIN_URI));
		engine.setId(l,"synetia-welcome-title");
		
		// subtitle and quote - a horizontal panel
		Composite subTitlePanel=new Composite(mainComponent, SWT.NONE);
		subTitlePanel.setLayout(new RowLayout());
		GridData layoutData=new GridData();
		layoutData.grabExcessHorizontalSpace=true;
		layoutData.horizontalAlignment=GridData.BEGINNING;
		subTitlePanel.setLayoutData(layoutData);
		
		
			
		l=new Label(subTitlePanel, SWT.NONE);
		l.setText("tl;dr");
		engine.setId(l,"synetia-welcome-subtitle");
		
		l=new Label(subTitlePanel, SWT.NONE);
		l.setText("  -  Too long; didn't read");
		engine.setId(l,"synetia-welcome-quote");

		// button panel with icons
		try {
			// If an icon cannot be read, the buttons after it are not added and the panel gets no
			// layout data; the error is logged and the link form is still built.
			Composite panel=buildButtonPanel(mainComponent);	
			layoutData=new GridData();
			layoutData.grabExcessHorizontalSpace=true;
			layoutData.horizontalAlignment=GridData.CENTER;
			panel.setLayoutData(layoutData);
		} catch (IOException ioe) {
			logger.error("Could not read image from bundle.", ioe);
		}
		
		// a form panel with links
		Composite contentPanel=buildContentPanel(mainComponent);
		
		contentPanel.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,true));

	}
	

	/**
	 * Creates rows in order under a vertical RowLayout: two rows of text plus a link, a blank
	 * spacer label, then a row with two links. Returns the form's body rather than the form.
	 */
	private Composite buildContentPanel(Composite parent) {
		FormToolkit toolkit=new FormToolkit(parent.getDisplay());
		Form form=toolkit.createForm(parent);
		
		form.getBody().setLayout(new RowLayout(SWT.VERTICAL));
		
		// row 1
		Composite subsection=toolkit.createComposite(form.getBody());
		subsection.setLayout(new RowLayout());
		toolkit.createLabel(subsection, translations.translate("%welcome.text",PLUGIN_URI) + " ", SWT.WRAP);
		// The link text is the URL itself.
		Hyperlink l=toolkit.createHyperlink(subsection, LOCATION_PUB400, SWT.WRAP);
		l.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// A new parameter map is built on each click. The command id and parameter key
				// must match a defined command, so that the handler bound to it receives the URL.
				Map<String, Object> parameters=new HashMap<>();
				parameters.put("synetia.pub400.parameter.url",LOCATION_PUB400);
				ParameterizedCommand command=commandService.createCommand("synetia.pub400.command.link.pub400",parameters);
				handlerService.executeHandler(command);
			}
		});
		toolkit.createLabel(subsection, "." , SWT.WRAP);
		
		// row 2
		subsection=toolkit.createComposite(form.getBody());
		subsection.setLayout(new RowLayout());
		toolkit.createLabel(subsection, translations.translate("%welcome.text2", PLUGIN_URI) + " ", SWT.WRAP);
		l=toolkit.createHyperlink(subsection, "RZKH", SWT.WRAP);
		l.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Map<String, Object> parameters=new HashMap<>();
				parameters.put("synetia.pub400.parameter.url",LOCATION_RZKH);
				ParameterizedCommand command=commandService.createCommand("synetia.pub400.command.link.rzkh",parameters);
				handlerService.executeHandler(command);
			}
		});
		toolkit.createLabel(subsection, ".", SWT.WRAP);	
		
		
		// EMPTY LABEL (ROW)
		toolkit.createLabel(form.getBody(), " ");
		
		
		// row 3
		subsection=toolkit.createComposite(form.getBody());
		subsection.setLayout(new RowLayout());
		toolkit.createLabel(subsection, translations.translate("%welcome.text3",PLUGIN_URI), SWT.WRAP);
		l=toolkit.createHyperlink(subsection,translations.translate("%welcome.text4",PLUGIN_URI), SWT.WRAP);
		l.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Map<String, Object> parameters=new HashMap<>();
				// This link points to one example source file in the repository, and the next link
				// in the row points to the repository root; both use the same command id.
				parameters.put("synetia.pub400.parameter.url",LOCATION_OSSILE+"/blob/master/code_examples/rpg/hello.rpgle");
				ParameterizedCommand command=commandService.createCommand("synetia.pub400.command.link.ossile",parameters);
				handlerService.executeHandler(command);
			}
		});
		toolkit.createLabel(subsection,translations.translate("%welcome.text5",PLUGIN_URI), SWT.WRAP);
		l=toolkit.createHyperlink(subsection, translations.translate("%welcome.text6",PLUGIN_URI), SWT.WRAP);
		l.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Map<String, Object> parameters=new HashMap<>();
				parameters.put("synetia.pub400.parameter.url",LOCATION_OSSILE);
				ParameterizedCommand command=commandService.createCommand("synetia.pub400.command.link.ossile",parameters);
				handlerService.executeHandler(command);
			}
		});
		toolkit.createLabel(subsection,".", SWT.WRAP);
		
		// Registered on the shared parent so that images created for the button panel and the
		// toolkit's resources are also released, once, when the welcome composite goes.
		parent.addDisposeListener(e->{
			fImages.forEach((s,img)->{
				if(img!=null && !img.isDisposed()) {
					img.dispose();
				}
			});
			fImages.clear();
			toolkit.dispose();
		});

		
		return form.getBody();
	}


	/**
	 * Adds five flat buttons in a fixed order, each with its message as tooltip and an icon chosen
	 * by its target. An IOException from any icon stops the buttons that follow.
	 */
	private Composite buildButtonPanel(Composite parent) throws IOException {
		// container
		ToolBar panel=new ToolBar(parent, SWT.NONE);		
		panel.setLayout(new RowLayout());
        
		// videos
		createButton(panel, Messages.welcome_videos, LOCATION_VIDEOS);
		
        
        // new connection
		createButton(panel, Messages.welcome_newconn, START_ANCHOR);
        
		
		// website
		createButton(panel, Messages.welcome_website, LOCATION_WWW);
		
        // user guide
		createButton(panel, Messages.welcome_userguide,LOCATION_USER_GUIDE);
        
        // e-mail to the helpdesk
		createButton(panel, Messages.welcome_email, LOCATION_MAIL);

		return panel;
	}

	
	/**
	 * Returns an InputStream for a type of target
	 */
	private InputStream getImageInputStream(String type) throws IOException {
		
		// Maps each button target to an icon path in the bundle; any other target gets null and
		// nothing is opened.
		String iconPath=null;
		if (type.equals(LOCATION_MAIL)) {
			iconPath="icons/mail.png";
			
		} else if (type.equals(LOCATION_VIDEOS)) {
			iconPath="icons/video.png";
			
		} else if (type.equals(LOCATION_USER_GUIDE)) {
			iconPath="icons/information.png";
			
		} else if (type.equals(LOCATION_WWW)) {
			iconPath="icons/web.png";
			
		} else if (type.equals(START_ANCHOR)) {
			iconPath="icons/add.png";
			
		}
		
		if (iconPath==null) {
			return null; // no icon
		}
		
	    // The icon is resolved in the bundle that loaded this class; createImage's
	    // try-with-resources closes the stream.
	    Bundle bundle = FrameworkUtil.getBundle(getClass());
	    URL resource = bundle.getResource(iconPath);
	    return  resource.openStream();
	}
	

	/**
	 * Runs the new-connection command with no parameters, through whichever handler is active in
	 * the current context.
	 */
	private void openConnectionWizard() {
		ParameterizedCommand command=commandService.createCommand("synetia.ui.command.newConnection", null);
        handlerService.executeHandler(command);
	}
	
	
	/**
	 * Adds a tool item button
	 */
	private void createButton(ToolBar panel, String pText, String pTarget) throws IOException {
		// Only the tooltip carries the text; no label is set, so the toolbar shows just the icon.
		ToolItem button=new ToolItem(panel, SWT.FLAT);	
        button.setToolTipText(pText); // the text
        button.setImage(createImage(pTarget));  
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e->{
        	// Routing uses the button text, so a button whose tooltip equals the new-connection
        	// message opens the wizard, while every other button, for example the one for
        	// LOCATION_MAIL, passes its target to urlService.open.
        	if (pText.equals(Messages.welcome_newconn)) {
        		openConnectionWizard();
        	} else {
        		urlService.open(pTarget);
        	}
        		
        }));	
	}
	
	
	/**
	 * Constructs an icon for a target
	 */
	private Image createImage(String pTarget) throws IOException {

		// Each icon is decoded once per target, and the stream is closed as soon as the Image is
		// built. Buttons with the same target share one cached Image, which the dispose listener
		// frees once.
		if(!fImages.containsKey(pTarget)) {	
			try (InputStream in = getImageInputStream(pTarget)) {
				fImages.put(pTarget,new Image(display, in));
			}
		}
        
        return fImages.get(pTarget);
	}
	
}
