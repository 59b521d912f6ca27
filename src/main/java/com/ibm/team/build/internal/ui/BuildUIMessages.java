/*
 * Supplies the build UI's translated text. Each public static String field is a message key, and
 * Eclipse NLS assigns it a value from a properties bundle when the class is first loaded. Reading
 * any field first runs the static initializer, so every field is filled before any caller sees it.
 * NLS matches each field to the bundle entry whose key equals the field name exactly. A field with
 * no entry gets a placeholder saying the message is missing, not null, so a typo shows up as odd
 * text on screen rather than as an exception.
 */
package com.ibm.team.build.internal.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Holds only static state; it is never used as an object. Extending NLS follows the usual Eclipse
 * pattern for message classes and puts NLS's static helpers within reach.
 */
public class BuildUIMessages extends NLS {
    /**
     * Base name that NLS turns into a path on the class path, here
     * com/ibm/team/build/internal/ui/BuildUIMessages.properties, plus locale variants such as
     * BuildUIMessages_de.properties, picked by the current locale. The $NON-NLS-1$ marker tells
     * Eclipse's string externalization check not to report this literal as text needing
     * translation.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.BuildUIMessages"; //$NON-NLS-1$

    /**
     * Every field must stay public, static and non-final, because NLS sets the fields by
     * reflection. Renaming a field means renaming its key in the base properties file and in each
     * translated one, or the field falls back to the missing-message placeholder.
     */
    public static String BuildPreferencePage_NotificationDialogGroupName;
    public static String BuildPreferencePage_RESULT_LIMIT_TITLE;
    public static String BuildPreferencePage_RESULT_LIMIT_ALL;
    public static String BuildPreferencePage_RESULT_LIMIT_INVALID_MESSAGE;
    public static String BuildPropertyControl_READ_ONLY_MESSAGE;
    public static String BuildPropertyControl_READ_ONLY_TITLE;
    public static String BuildPropertyControl_REQUIRED_PROPERTIES_MESSAGE;
    public static String BuildPropertyControl_REQUIRED_PROPERTIES_TITLE;
    public static String BuildPropertyControl_STRING_PROPERTY_KIND_LABEL;
    public static String BuildPropertyControl_IGNORED_PASTED_PROPERTY_TITLE;
    public static String BuildPropertyControl_IGNORED_PASTED_PROPERTY_MESSAGE;
    public static String BuildPropertyControl_OVERWRITTEN_PROPERTY_TITLE;
    public static String BuildPropertyControl_OVERWRITTEN_PROPERTY_MESSAGE;
    public static String BuildPropertyControl_TOGGLE_IGNORE_DIALOG_MESSAGE;
    public static String BuildItemHyperlinkHandler_ERROR_RESOLVING_REPOSITORY;
    public static String BuildResultHyperlinkHandler_BAD_URI_BAD_REPOSITORY;
    public static String BuildResultHyperlinkHandler_BAD_URI_NO_BUILD_RESULT;
    public static String BuildResultHyperlinkHandler_BAD_URI_NO_LOCATION;
    public static String BuildPropertyControl_NAME;
    public static String BuildPropertyControl_VALUE;
    public static String BuildPropertyControl_ADD_TITLE;
    public static String BuildPropertyControl_COPY_ACTION_TEXT;
    public static String BuildPropertyControl_EDIT_TITLE;
    public static String BuildPropertyControl_DESCRIPTION;
    public static String BuildPropertyControl_DESCRIPTION_LABEL;
    public static String BuildPropertyControl_MULTIPLE_PROPERTIES_SELECTED_DESCRIPTION;
    public static String BuildPropertyControl_DESCRIPTION_LABEL_NO_DESCRIPTION;
    public static String BuildPropertyControl_NO_PROPERTY_SELECTED_DESCRIPTION;
    public static String BuildPropertyControl_PASTE_ACTION_TEXT;
    public static String PendingUpdateAdapter_PENDING;
    public static String BuildUISupport_OPEN_BUILD_RESULT_EDITOR_JOB_TITLE;
    public static String BuildUISupport_OPEN_BUILD_RESULT_EDITOR_JOB_TITLE_ON_ERROR;
    public static String BuildUISupport_OPEN_BUILD_RESULT_EDITOR_EXCEPTION_MESSAGE;
    public static String BuildUISupport_OPEN_BUILD_RESULT_JOB_TITLE;
    public static String BuildResultLabelProvider_FETCH_BUILD_RESULT_JOB_TITLE;
    public static String BuildResultLabelProvider_FETCH_ERROR;
    public static String BuildDefinitionLabelProvider_FETCH_BUILD_DEFINITION_JOB_TITLE;
    /**
     * Keys without a class-name prefix are matched in the same way; the prefix is only a naming
     * habit, not something NLS reads.
     */
    public static String BUILD_DEFINITION_LABEL_WITH_REPOSITORY;
    public static String BUILD_RESULT_LABEL;
    public static String BUILD_RESULT_HTML_LABEL;
    public static String BUILD_RESULT_HTML_LABEL_SEPARATOR;
    public static String BUILD_RESULT_HYPERLINK_ERROR;
    public static String BUILD_RESULT_LABEL_DELETED;
    public static String BUILD_RESULT_LABEL_UNLABELED;
    public static String BUILD_RESULT_ERROR_HYPERLINK_DETAIL;
    public static String BUILD_RESULT_DELETED_HYPERLINK_DETAIL;
    public static String BUILD_DEFINITION_LABEL_DELETED;
    /**
     * Button labels shared by several screens; changing one of these values changes the button
     * text everywhere it is read.
     */
    public static String ADD_BUTTON_LABEL_WITH_ELLIPSIS;
    public static String BROWSE_BUTTON_LABEL;
    public static String REMOVE_BUTTON_LABEL;
    public static String EDIT_BUTTON_LABEL_WITH_ELLIPSIS;
    public static String BuildResultHyperlinkHandler_URIReferenceDetails;
    public static String BuildCompositeImageRegistry_INVALID_STATE_FOR_BUILD_ACTIVITY;
    public static String UNKNOWN_PROJECT_AREA;
    public static String EXTENDED_LABEL;
    
    // build configuration editor stuff
    public static String MicrosoftBuildConfigurationEditor_WORKING_DIR_LABEL;
    public static String MicrosoftBuildConfigurationEditor_WORKING_DIR_DESC;
    public static String MicrosoftBuildConfigurationEditor_SOLUTION_LABEL;
    public static String MicrosoftBuildConfigurationEditor_SOLUTION_DESC;
    public static String MicrosoftBuildConfigurationEditor_CONFIG_LABEL;
    public static String MicrosoftBuildConfigurationEditor_CONFIG_DESC;
    public static String MicrosoftBuildConfigurationEditor_BUILD_TYPE_LABEL;
    public static String MicrosoftBuildConfigurationEditor_BUILD_TYPE_DESC;
    public static String MicrosoftBuildConfigurationEditor_BUILD_OUTPUT_LABEL;
    public static String MicrosoftBuildConfigurationEditor_BUILD_OUTPUT_DESC;
    public static String MicrosoftBuildConfigurationEditor_BUILD_ADDITIONAL_ARG_LABEL;
    public static String MicrosoftBuildConfigurationEditor_BUILD_ADDITIONAL_ARG_DESC;
    public static String MicrosoftBuildConfigurationEditor_ADD_BUILD_ITEM_DESC;
    public static String MicrosoftBuildConfigurationEditor_EDIT_BUILD_ITEM_DESC;
    /**
     * Separate keys from the shared button labels above, so the build configuration editor can be
     * worded or translated on its own without touching other screens.
     */
    public static String MicrosoftBuildConfigurationEditor_ADD_BUTTON_LABEL_WITH_ELLIPSIS;
    public static String MicrosoftBuildConfigurationEditor_REMOVE_BUTTON_LABEL;
    public static String MicrosoftBuildConfigurationEditor_EDIT_BUTTON_LABEL_WITH_ELLIPSIS;
    public static String MicrosoftBuildConfigurationEditor_MOVEUP_BUTTON_LABEL;
    public static String MicrosoftBuildConfigurationEditor_MOVEDOWN_BUTTON_LABEL;
    public static String MicrosoftBuildConfigurationEditor_CONTINUE_BUILD_LABEL;
    
    // notification preference stuff
    public static String NotificationDialogPreferencePage_IGNORED_PASTED_BUILD_PROPERTY_PREFERENCE_MESSAGE;
    /**
     * Preference page texts are separate keys from the property control dialog texts above, though
     * both cover the same ignored-paste and overwrite cases.
     */
    public static String NotificationDialogPreferencePage_OVERWRITTEN_BUILD_PROPERTY_PREFERENCE_MESSAGE;
    public static String NotificationDialogPreferencePage_SHOW_BUILD_FOLDERS_PROPERTY_PREFERENCE_MESSAGE;

    /**
     * Time texts come as separate ONE_ and X_ keys, so singular and plural wording can be
     * translated apart. Which key fits a given count is decided by whoever reads these fields, not
     * by this class.
     */
    public static String TimeFormatUtil_ZERO_SECONDS;
    public static String TimeFormatUtil_ONE_MILLISECOND;
    public static String TimeFormatUtil_X_MILLISECONDS;
    public static String TimeFormatUtil_ONE_SECOND;
    public static String TimeFormatUtil_X_SECONDS;
    public static String TimeFormatUtil_ONE_MINUTE;
    public static String TimeFormatUtil_X_MINUTES;
    public static String TimeFormatUtil_ONE_HOUR;
    public static String TimeFormatUtil_X_HOURS;
    public static String TimeFormatUtil_ONE_DAY;
    public static String TimeFormatUtil_X_DAYS;
    public static String TimeFormatUtil_HOURS_MINUTES_SECONDS;
    public static String TimeFormatUtil_MINUTES_SECONDS;
    /**
     * Short unit forms (ms, s, m, h) kept as separate keys from the full words above, so each set
     * can be translated apart.
     */
    public static String TimeFormatUtil_X_MS;
    public static String TimeFormatUtil_X_S;
    public static String TimeFormatUtil_X_M_X_S;
    public static String TimeFormatUtil_X_H_X_M_X_S;
    /**
     * Stopwatch style layouts, one with a day part and one without, are kept as two keys so each
     * layout can be localized independently.
     */
    public static String TimeFormatUtil_STOPWATCH_TIME_XX_XX_XX;
    public static String TimeFormatUtil_STOPWATCH_TIME_XX_DAYS_XX_XX_XX;
    /**
     * Relative-time texts for the past (AGO) and the future (IN_) mirror each other key by key. A
     * new wording added on one side usually needs its counterpart on the other.
     */
    public static String TimeFormatUtil_NOW;
    public static String TimeFormatUtil_MORE_THAN_X_DAYS_AGO;
    public static String TimeFormatUtil_24_HOURS_AGO;
    public static String TimeFormatUtil_X_HOURS_X_MINUTES_AGO;
    public static String TimeFormatUtil_X_HOURS_ONE_MINUTE_AGO;
    public static String TimeFormatUtil_X_HOURS_AGO;
    public static String TimeFormatUtil_ONE_HOUR_X_MINUTES_AGO;
    public static String TimeFormatUtil_ONE_HOUR_ONE_MINUTE_AGO;
    public static String TimeFormatUtil_ONE_HOUR_AGO;
    public static String TimeFormatUtil_X_MINUTES_AGO;
    public static String TimeFormatUtil_ONE_MINUTE_AGO;
    public static String TimeFormatUtil_LESS_THAN_ONE_MINUTE_AGO;
    public static String TimeFormatUtil_MORE_THAN_X_DAYS;
    public static String TimeFormatUtil_IN_24_HOURS;
    public static String TimeFormatUtil_IN_X_HOURS_X_MINUTES;
    public static String TimeFormatUtil_IN_X_HOURS_ONE_MINUTE;
    public static String TimeFormatUtil_IN_X_HOURS;
    public static String TimeFormatUtil_IN_ONE_HOUR_X_MINUTES;
    public static String TimeFormatUtil_IN_ONE_HOUR_ONE_MINUTE;
    public static String TimeFormatUtil_IN_ONE_HOUR;
    public static String TimeFormatUtil_IN_X_MINUTES;
    public static String TimeFormatUtil_IN_ONE_MINUTE;
    public static String TimeFormatUtil_IN_LESS_THAN_ONE_MINUTE;
    /**
     * Suffixes for a 12-hour schedule display, kept as keys so locales can supply their own
     * markers.
     */
    public static String BuildScheduleControl_BUILD_TIME_AM;
    public static String BuildScheduleControl_BUILD_TIME_PM;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, BuildUIMessages.class);
        new BuildUIMessages();
    }

    /**
     * Private, so code elsewhere cannot create instances; callers only read the static fields.
     */
    private BuildUIMessages() {
    }
}
