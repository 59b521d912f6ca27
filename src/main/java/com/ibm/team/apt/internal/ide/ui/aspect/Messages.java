/*
 * Holds the localized user-interface strings for the plan type, plan mode and plan configuration
 * element editors. The static initializer has NLS load the message bundle and assign each public
 * static String field from the bundle key with the same name. The fields are therefore filled
 * once, when the class is first loaded, and are read directly afterwards.
 */
package com.ibm.team.apt.internal.ide.ui.aspect;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, which NLS looks up with its locale variants on the class
     * path. Renaming this value or moving the properties file breaks every lookup below.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.aspect.messages";//$NON-NLS-1$

    /**
     * Field names are the bundle keys and must match them exactly. A field with no key is left
     * holding a missing-message placeholder rather than null, and a renamed field loses its text.
     */
    public static String PlanConfigurationElementAspectEditor_ADD_LABEL;

    public static String PlanConfigurationElementAspectEditor_ADD_GROUPING;

    public static String PlanConfigurationElementAspectEditor_ADD_SORTING_CRITERION;

    public static String PlanConfigurationElementAspectEditor_DEL_CONFIRMATION;

    public static String PlanConfigurationElementAspectEditor_DEL_FAIL_MSG;

    public static String PlanConfigurationElementAspectEditor_DEL_FAIL_MSG_DETAIL;

    public static String PlanConfigurationElementAspectEditor_DEL_FAIL_SHORT;

    public static String PlanConfigurationElementAspectEditor_DEL_LABEL;

    public static String PlanConfigurationElementAspectEditor_DEL_MONITOR_DEP_CHECK;

    public static String PlanConfigurationElementAspectEditor_EDIT_LABEL;

    public static String PlanConfigurationElementAspectEditor_LBL_ATTR;

    public static String PlanConfigurationElementAspectEditor_LBL_IMPLEMENTATION;

    public static String PlanConfigurationElementAspectEditor_LBL_NAME;

    public static String PlanConfigurationElementAspectEditor_MONITOR_CHECKING_ATTR;

    public static String PlanConfigurationElementAspectEditor_MONITOR_LOAD_ELEMENTS;

    public static String PlanConfigurationElementAspectEditor_MONITOR_RESOLVE_ATTR;

    public static String PlanConfigurationElementAspectEditor_MSG_ATTRIBUTE_MUST_BE;

    public static String PlanConfigurationElementAspectEditor_MSG_NAME_MUST_BE;

    public static String PlanConfigurationElementAspectEditor_TITLE_FILTERS;

    public static String PlanConfigurationElementAspectEditor_TITLE_GROUPINGS;

    public static String PlanConfigurationElementAspectEditor_TITLE_SORTINGS;

    /**
     * Plan mode editor strings, grouped by the same ClassName_KEY naming used above.
     */
    public static String PlanModesAspectEditor_ADD_LABEL;

    public static String PlanModesAspectEditor_DEL_CONFIRM;
    public static String PlanModesAspectEditor_LBL_BROKEN_PLAN_MODE;

    public static String PlanModesAspectEditor_LBL_DESC;

    public static String PlanModesAspectEditor_LBL_IDENTIFIER;

    public static String PlanModesAspectEditor_LBL_NAME;

    public static String PlanModesAspectEditor_MONITOR_DELETE_SHARED;

    public static String PlanModesAspectEditor_MONITOR_PENDING;

    public static String PlanModesAspectEditor_MSG_OK_TO_USE;

    /**
     * Title and message are separate keys, so a dialog's heading and body are translated
     * independently.
     */
    public static String PlanModesAspectEditor_TITLE_SELECT_PLAN;
    
    public static String PlanModesAspectEditor_MSG_SELECT_PLAN;

    public static String PlanModesAspectEditor_REMOVE_FAIL_DEP;

    public static String PlanModesAspectEditor_REMOVE_FAIL_DEP_DETAIL;

    public static String PlanModesAspectEditor_REMOVE_LABEL;

    public static String PlanModesAspectEditor_REMOVE_MONITOR_DEP;

    public static String PlanModesAspectEditor_PENDING;

    public static String PlanModesAspectEditor_PROMOTE_LABEL;

    public static String PlanModesAspectEditor_PROMOTE_MSG;

    public static String PlanModesAspectEditor_PROMOTE_MSG_NA;

    public static String PlanModesAspectEditor_SECTION_TITLE_DETAILS;

    public static String PlanModesAspectEditor_SECTION_TITLE_PLAN_MODES;

    /**
     * Plan type editor strings follow. NLS matches keys by name, so the order of the fields here
     * has no effect.
     */
    public static String PlanTypeAspectEditor_ADD_LABEL;

    public static String PlanTypeAspectEditor_LBL_DESC;

    public static String PlanTypeAspectEditor_LBL_IDENTIFIER;

    public static String PlanTypeAspectEditor_LBL_NAME;
    
    public static String PlanTypeAspectEditor_LBL_PLAN_MODES;

    public static String PlanTypeAspectEditor_PATTERN_CUSTOM;

    public static String PlanTypeAspectEditor_PATTERN_PLAN_TYPE;

    public static String PlanTypeAspectEditor_PATTERN_PREDEFINED;

    public static String PlanTypeAspectEditor_PLAN_MODE_LABEL_PROVIDER_PATTERN;

    public static String PlanTypeAspectEditor_REMOVE_LABEL;

    public static String PlanTypeAspectEditor_REMOVE_PLAN_TYPE_DETAIL;

    public static String PlanTypeAspectEditor_REMOVE_PLAN_TYPE_FAILURE;

    public static String PlanTypeAspectEditor_REMOVE_PLAN_TYPE_LABEL;

    public static String PlanTypeAspectEditor_REMOVE_PLAN_TYPE_MONITOR;

    public static String PlanTypeAspectEditor_REMOVE_PLAN_TYPE_MSG;

    public static String PlanTypeAspectEditor_REMOVE_PLAN_TYPE_MSG_HIDES;

    public static String PlanTypeAspectEditor_REMOVE_PLAN_TYPE_TITLE;

    public static String PlanTypeAspectEditor_TITLE_DETAILS;

    public static String PlanTypeAspectEditor_TITLE_PLAN_TYPES;

	/**
	 * These fields are indented differently but are loaded like the rest; only the name and the
	 * public static modifiers matter to NLS.
	 */
	public static String PlanTypeAspectEditor_EMPTY_PLAN_VIEW_WARNING;
	
	public static String PlanTypeAspectEditor_REMOVE_PLAN_VIEW_WARNING_TITLE;
	
	public static String PlanTypeAspectEditor_REMOVE_PLAN_VIEW_WARNING_MESSAGE;
	
	public static String PlanTypeAspectEditor_PLAN_TYPES_ERROR;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private so the class is used only through its static fields and is never
     * instantiated.
     */
    private Messages() {
    }
}
