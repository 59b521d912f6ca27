/*
 * Loads the texts of the XML template handlers from the coreMessages bundle into its static String
 * fields when the class is first loaded. Each field is filled from the bundle key of the same
 * name.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import org.eclipse.osgi.util.NLS;

public class CoreMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.lpa.templates.internal.xml.handler.coreMessages"; //$NON-NLS-1$

    public static String AbstractTemplateHandler_MalformedTemplateAttribute;

    public static String AbstractTemplateHandler_MalformedTemplateInvalidAttribute;

    public static String AbstractTemplateHandler_MalformedTemplateNilValue;

    public static String AbstractTemplateHandler_MalformedTemplateURI;

    public static String AbstractTemplateHandler_MissingParentID;

    public static String AbstractTemplateHandler_UnresolvableResource;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
    }

    /**
     * The constructor is private because only the static fields are used.
     */
    private CoreMessages() {
    }
}
