/*
 * Exposes localized UI strings as public static fields. When the class loads, Eclipse NLS fills
 * each field from the properties bundle named by BUNDLE_NAME, matching field names to property
 * keys. Callers read the fields directly, for example Messages.SectionPart_MENU, and never create
 * an instance.
 */
package com.ibm.team.jface.internal.dashboard.views;

import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * provides nl support
 * </p>
 * 
 */
public class Messages extends NLS {

    /**
     * Base name of the properties bundle that NLS resolves, with locale-specific variants of the
     * same name taking precedence for the current locale.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.jface.internal.dashboard.views.messages"; //$NON-NLS-1$
    
    /**
     * Each field name must match a key in the bundle exactly; renaming a field without renaming
     * its key leaves the field without its translated text.
     */
    public static String SectionPart_CREATING_CONTENT;
    public static String SectionPart_CREATING_TEASER;
    public static String SectionPart_DISPOSING_SECTION;
    public static String SectionPart_INIT_SECTION;
    public static String SectionPart_MENU;
    public static String SectionPart_OPEN_SECTION;
    public static String SectionPart_SHOW_LESS;
    public static String SectionPart_SHOW_MORE;
    
    /**
     * Messages that NLS.bind-style formatting would use can contain argument placeholders in the
     * properties file; the field only holds the raw pattern.
     */
    public static String SectionsManager_CONFIRM_DELETE_SECTION;
    public static String SectionsManager_COPY_OF_SECTION;
    public static String SectionsManager_DELETE_SECTION;
    public static String SectionsManager_DUPLICATE_SECTION;
    public static String SectionsManager_ENTER_NAME_NEW_SECTION;
    public static String SectionsManager_ENTER_NAME_SECTION;
    public static String SectionsManager_ERROR_DUPLICATE_SECTION;
    public static String SectionsManager_ERROR_LOADING_SECTION;
    public static String SectionsManager_HIDE_SECTION;
    public static String SectionsManager_INVALID_NAME;
    public static String SectionsManager_OPEN_SECTION;
    public static String SectionsManager_RENAME_SECTION;
    public static String SectionsManager_UNABLE_DELETE_LAST_SECTION;
    public static String SectionsManager_UNABLE_DUPLICATE_SECTION;
    public static String SectionsManager_UNABLE_HIDE_LAST_SECTION;
    
    public static String TeamCentralLayout_TC_ANIMATION;

    public static String TeamCentralView_COPY_OF_SECTION;
    public static String TeamCentralView_DUPLICATE_LAYOUT;
    public static String TeamCentralView_DUPLICATE_LAYOUT2;
    public static String TeamCentralView_ENTER_NAME_NEW_LAYOUT;
    public static String TeamCentralView_EXPAND_ALL;
    public static String TeamCentralView_EXPAND_COLLAPSE_SINGLE_CLICK;
    public static String TeamCentralView_INVALID_NAME;
    public static String TeamCentralView_LOG_INTO_REPOSITORIES;
    public static String TeamCentralView_MAX_RESTORE_DOUBLECLICK;
    public static String TeamCentralView_NEW_SECTION;
    public static String TeamCentralView_OPEN_SECTION_DOUBLECLICK;
    public static String TeamCentralView_REFRESH_ALL;
    public static String TeamCentralView_SETTINGS;
    public static String TeamCentralView_TEAM_CENTRAL_ALERT;
    public static String TeamCentralView_VISIBLE_SECTIONS;
    
    public static String TeamCentralUtils_AUTH_ERROR;
    public static String TeamCentralUtils_CON_ERROR;
    public static String TeamCentralUtils_COULD_NOT_LOGIN;
    public static String TeamCentralUtils_VALIDATION_ERROR;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * All values live in static fields filled by the static initializer, so an instance would
     * carry nothing.
     */
    private Messages(){
        // prevent instantiation of class
    }

}
