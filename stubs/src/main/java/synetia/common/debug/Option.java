package synetia.common.debug;

/**
 * Stand-in for the host IDE: a debug option of a bundle.
 */
public interface Option {

	/**
	 * @return the key of the option in the platform's debug options
	 */
	String fullOption();

	/**
	 * @return the option that must be on too for this one to count
	 */
	Option getMasterSwitch();
}
