package synetia.pub400.debug;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Debug options of this bundle.
 */
public enum Option implements synetia.common.debug.Option {
    /**
     * Master switch for all debug options of this bundle.
     */
    debug("/debug"),
    general("/debug/general");

    /**
     * Option path relative to the bundle's symbolic name.
     */
    private String fOption;
    
    private Bundle fBundle;
    
    private Option(String pOption) {
        // All constants share this class, so each resolves the same bundle.
        fBundle = FrameworkUtil.getBundle(getClass());
        fOption = pOption;
    }

    public String option() {
        return fOption;
    }
    
    /**
     * @return the option path prefixed with the bundle's symbolic name
     */
    public String fullOption() {
        // Option paths start with a slash, so a bundle named a.b yields a.b/debug/general.
        return getBundle().getSymbolicName() + option();
    }

    public Bundle getBundle() {
        return fBundle;
    }
    
    /**
     * Every constant, including debug itself, reports debug as its master switch.
     */
    @Override
    public Option getMasterSwitch() {
        return debug;
    }

}
