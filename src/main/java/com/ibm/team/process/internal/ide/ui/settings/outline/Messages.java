/*
 * Holds the localized strings for this package. NLS fills the strings from the named properties
 * bundle when the class first loads.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
    private static final String BUNDLE_NAME= "com.ibm.team.process.internal.ide.ui.settings.outline.messages"; //$NON-NLS-1$

    /**
     * Each field receives the bundle value whose key equals the field name; if a key is missing,
     * NLS substitutes its missing-message text.
     */
    public static String AbstractProcessModelLabelProvider_0, AbstractProcessModelLabelProvider_1, AbstractProcessModelLabelProvider_2, AbstractProcessSpecificationOutlinePage_0, MultiPageContentOutlinePage_0,
            ProcessCustomizationContentOutlinePage_0, ProcessDefinitionOutlinePageDelegate_0, ProcessDefinitionOutlinePageDelegate_1, ProcessSpecificationContentOutlinePage_0, ProcessStateContentOutlinePage_1,
            ProcessStateModelLabelProvider_0;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
        // prevent instantiation
    }
}
