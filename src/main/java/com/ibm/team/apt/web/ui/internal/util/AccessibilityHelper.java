package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;

/**
 * Util class for accessibility features.
 */
public class AccessibilityHelper extends DojoObject {
    
    /**
     * CSS class marking high contrast mode.
     */
    private static final String HIGH_CONTRAST_CLASS = "dijit_a11y"; //$NON-NLS-1$
    
    /**
     * Name of the aria-label attribute.
     */
    private static final String ARIA_LABEL_ATTRIBUTE = "aria-label"; //$NON-NLS-1$
    
    /**
     * Cache of the flag that is set the first time high-contrast mode
     * is detected.
     * 
     */
    private Boolean _fIsHighContrastMode;
    
    /**
     * Detects whether the page is being viewed in a high-contrast emulation browser.
     * The first time this method is called, detection results are cached.
     * 
     */    
    public boolean isHighContrastMode() {
        // The body class is read only on the first call; if the class is later added or removed,
        // this keeps returning the first answer.
        if (_fIsHighContrastMode == null) {
            _fIsHighContrastMode = dojo.hasClass(dojo.body(),HIGH_CONTRAST_CLASS);
        }
        return _fIsHighContrastMode.booleanValue();
    }
    
    /**
     * Sets the value of aria-label attribute for the given html element
     * 
     */
    public void setAriaLabel(HTMLElement element, String label) {
        // The label is passed through as given and becomes the element's accessible name.
        dojo.attr(element, ARIA_LABEL_ATTRIBUTE, label);
    }
}
