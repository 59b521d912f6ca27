/*
 * Holds the translatable texts of the build definition tasks as public static String fields.
 * NLS.initializeMessages fills them once, when the class is loaded, from the bundle named in
 * BUNDLE_NAME. Each field takes the value of the bundle key with exactly its name. Callers read
 * the fields directly and insert arguments with NLS.bind.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * This string resolves to messages.properties, and its locale variants, in this package.
     * Moving or renaming that file without changing this string leaves every field holding a
     * missing-message text.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls.messages"; //$NON-NLS-1$

    /**
     * The fields must stay public, static and non-final so that NLS can assign them reflectively.
     * Renaming one needs the same rename of its key in the bundle.
     */
    public static String CBD_INVALID_ATTRIBUTE_DAYS_NONEMPTY;

    public static String CBD_INVALID_ATTRIBUTE_ID_NONBLANK;

    public static String CBD_INVALID_ATTRIBUTE_ID_PROPERTY;

    public static String CBD_INVALID_ATTRIBUTE_NAME_INTERNAL;

    public static String CBD_INVALID_ATTRIBUTE_NAME_NONBLANK;

    public static String CBD_INVALID_ATTRIBUTE_NAME_NOTFOUND;

    public static String CBD_INVALID_ATTRIBUTE_NAME_NOTRSRVD;

    public static String CBD_INVALID_ATTRIBUTE_NAME_NOTVALID;

    public static String CBD_INVALID_ATTRIBUTE_NAME_PROPERTY;

    public static String CBD_INVALID_ATTRIBUTE_NAME_WHITESPC;

    public static String CBD_INVALID_ATTRIBUTE_SCHD_CONFLICT;

    public static String CBD_INVALID_ATTRIBUTE_SCHD_CONFLICT_BOTH;

    public static String CBD_INVALID_ATTRIBUTE_VALUE_NONNULL;

    public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN;

    public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTINTEGER;

    public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTPWTYPE;

    public static String CBD_INVALID_ATTRIBUTE_VALUE_NOTTRIGGER;

    public static String CBD_INVALID_BUILDELEMENT;

    public static String CBD_INVALID_CONFIG_NUT_NAME;

    public static String CBD_INVALID_CONFIG_NUT_VALUE;

    public static String CBD_INVALID_CONFIG_UCDP_NAME;

    public static String CBD_INVALID_CONFIG_UCDP_VALUE;

    public static String CBD_INVALID_CONFIG_VST_NAME;

    public static String CBD_INVALID_CONFIG_VST_VALUE;

    public static String CBD_NAME_SCHEDULE_DAY_FRI;

    public static String CBD_NAME_SCHEDULE_DAY_MON;

    public static String CBD_NAME_SCHEDULE_DAY_SAT;

    public static String CBD_NAME_SCHEDULE_DAY_SUN;

    public static String CBD_NAME_SCHEDULE_DAY_THU;

    public static String CBD_NAME_SCHEDULE_DAY_TUE;

    public static String CBD_NAME_SCHEDULE_DAY_WED;

    public static String CBD_NAME_SCHEDULE_IS_INTERVAL;

    public static String CBD_NAME_SCHEDULE_IS_TIME;

    public static String CBD_NAME_SCHEDULE_OCCURS_BYDAY;

    public static String CBD_NAME_SCHEDULE_OCCURS_DAILY;

    /**
     * The CBD_TYPE_ texts are looked up the same way. The field name ties each one to its bundle
     * key; the order of the fields here does not matter.
     */
    public static String CBD_TYPE_ANTBUILDPROPERTY;

    public static String CBD_TYPE_BUILDENGINEDEFINE;

    public static String CBD_TYPE_BUILDENGINEDELETE;

    public static String CBD_TYPE_BUILDSCHEDULE;

    public static String CBD_TYPE_CMDBUILDPROPERTY;

    public static String CBD_TYPE_HDSNBUILDPROPERTY;

    public static String CBD_TYPE_UCDPBUILDPROPERTY;

    public static String CBD_TYPE_VSTBUILDPROPERTY;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The only constructor is private, so the class is used through its static fields alone.
     */
    private Messages() {
    }
}
