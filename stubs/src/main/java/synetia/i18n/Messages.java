package synetia.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Stand-in for the host IDE: its translated texts.
 */
public class Messages extends NLS {

	public static String welcome_videos;
	public static String welcome_newconn;
	public static String welcome_website;
	public static String welcome_userguide;
	public static String welcome_email;

	static {
		NLS.initializeMessages("synetia.i18n.messages", Messages.class);
	}
}
