package com.ibm.team.foundation.service;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Hint giver for the server label provider
 * 
 * If additional attributes need to be added to this class, example if path
 * length need to be known, it can extend {@link PlatformObject}, so that
 * dynamically added elements can be added transparently
 */
public class ServerLabelProviderContext extends PlatformObject {

    /** Short text */
    public static final int TEXT_HINT_SHORT = 0;

    /** Normal text - this is the default value */
    public static final int TEXT_HINT_NORMAL = 1;

    /** Long text - will take the space it need */
    public static final int TEXT_HINT_LONG = 2;
    
    /** Here is where the user can define his or her own textual hint */
    public static final int TEXT_HINT_USER_DEFINED = 256;
    
    /** Text hint */
    private int fTextHint;

    /**
     * Constructor
     * 
     * @param textHint
     *            preferred text hint
     */
    public ServerLabelProviderContext(int textHint) {
        // The hint is stored unchecked, so any int may arrive, including values from
        // TEXT_HINT_USER_DEFINED upward; providers must cope with hints they do not know.
        fTextHint = textHint;
    }
    
    /** 
     * @return the preferred text hint for the label provider
     */
    public int getTextHint() {
        return fTextHint;
    }

}
