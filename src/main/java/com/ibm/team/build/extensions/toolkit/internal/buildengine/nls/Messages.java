/*
 * Uses the same pattern for the build engine tasks: public static String fields filled by
 * NLS.initializeMessages when the class is loaded. The values come from the bundle named in
 * BUNDLE_NAME, and each field matches the bundle key of the same name.
 */
package com.ibm.team.build.extensions.toolkit.internal.buildengine.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Points at this package's own messages bundle. A key with the same name in the build
     * definition bundle is unrelated, since each class loads only its own bundle.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.messages"; //$NON-NLS-1$

    /**
     * Renaming a field here needs the same rename of its key in the bundle.
     */
    public static String CBE_INVALID_ATTRIBUTE_COPY_NONBLANK;

    public static String CBE_INVALID_ATTRIBUTE_COPY_PROPERTY;

    public static String CBE_INVALID_ATTRIBUTE_COPY_WHITESPC;

    public static String CBE_INVALID_ATTRIBUTE_DESC_NONNULL;

    public static String CBE_INVALID_ATTRIBUTE_KIND_NONBLANK;

    public static String CBE_INVALID_ATTRIBUTE_KIND_NOTFOUND;

    public static String CBE_INVALID_ATTRIBUTE_NAME_NONBLANK;

    public static String CBE_INVALID_ATTRIBUTE_NAME_NOTFOUND;

    public static String CBE_INVALID_ATTRIBUTE_NAME_NOTRSRVD;

    public static String CBE_INVALID_ATTRIBUTE_NAME_NOTVALID;

    public static String CBE_INVALID_ATTRIBUTE_NAME_PROPERTY;

    public static String CBE_INVALID_ATTRIBUTE_NAME_WHITESPC;

    public static String CBE_INVALID_ATTRIBUTE_VALUE_NONNULL;

    public static String CBE_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN;

    public static String CBE_INVALID_ATTRIBUTE_VALUE_NOTINTEGER;

    public static String CBE_NOTFOUND_BUILDENGINE;

    public static String CBE_REQUIRED_ATTRIBUTE;

    public static String CBE_REQUIRED_ATTRIBUTE_ENGDESC;

    public static String CBE_REQUIRED_ATTRIBUTE_ENGINEID;

    public static String CBE_REQUIRED_ATTRIBUTE_TEMPLATE;

    public static String CBE_TYPE_ENGINEPROPERTY;

    public static String CBE_TYPE_ENGINEPROPERTYCOPY;

    public static String CBE_TYPE_ENGINEPROPERTYTEAM;

    public static String CBE_TYPE_HDSNENGINEPROPERTY;

    public static String CBE_TYPE_RBAENGINEPROPERTY;

    public static String CBE_TYPE_RBFENGINEPROPERTY;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * No instances are made; only the static fields are used.
     */
    private Messages() {
    }
}
