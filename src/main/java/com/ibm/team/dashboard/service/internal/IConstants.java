/*
 * Holds shared string constants for the dashboard service, covering component and plug-in ids,
 * layout ids, feed parameters and action ids, preference keys, process configuration ids, storage
 * area names and labels, type ids and URL parameter names. Several values are built from
 * COMPONENT_ID or STORAGE_AREA_MAIN_NAME, so changing either one also changes every id derived
 * from it.
 */
package com.ibm.team.dashboard.service.internal;

/**
 * Constants
 */
public interface IConstants {

    /**
     * Serves as the base of EXTENSION_DEFAULT_DASHBOARD ("com.ibm.team.dashboard.default"),
     * DASHBOARD_TYPE_MINI and TYPE_VIEWLET, and is itself the normal dashboard type.
     */
    String COMPONENT_ID = "com.ibm.team.dashboard";             //$NON-NLS-1$

    String PLUGIN_ID = "com.ibm.team.dashboard.service";        //$NON-NLS-1$

    /* ===============================================================================
     * Layout definitions.
     * =============================================================================== */

    String LAYOUT_1COLUMN = "jazz.ensemble.layout.1column";     //$NON-NLS-1$
    /**
     * The layout ids share the jazz.ensemble.layout prefix and differ only in column count.
     */
    String LAYOUT_2COLUMN = "jazz.ensemble.layout.2column";     //$NON-NLS-1$
    String LAYOUT_3COLUMN = "jazz.ensemble.layout.3column";     //$NON-NLS-1$

    /* ===============================================================================
     * Parameters and action definitions of the dashboard status feeds.
     * =============================================================================== */

    String PARAM_TYPE = "type";                                 //$NON-NLS-1$
    String PARAM_RELATION = "relation";                         //$NON-NLS-1$
    /**
     * Action ids for created, deleted and modified items, used alongside the type and relation
     * parameters above.
     */
    String ACTION_ID_CREATE = "create";                         //$NON-NLS-1$
    String ACTION_ID_DELETE = "delete";                         //$NON-NLS-1$
    String ACTION_ID_MODIFY = "modify";                         //$NON-NLS-1$

    /* ===============================================================================
     * Other definitions.
     * =============================================================================== */

    String EXTENSION_DEFAULT_DASHBOARD = COMPONENT_ID + ".default"; //$NON-NLS-1$

    String OPERATION_ID_SAVE_PERSONAL_DASHBOARD = "com.ibm.team.dashboard.server.savePersonalDashboard"; //$NON-NLS-1$

    /**
     * Every preference key here starts with an underscore.
     */
    String PREFERENCE_SCOPE = "_scope"; //$NON-NLS-1$
    String PREFERENCE_SCOPE_ITEM = "_scopeItem"; //$NON-NLS-1$
    String PREFERENCE_SCOPE_SUBTEAMS = "_scopeSubteams"; //$NON-NLS-1$
    String PREFERENCE_USER_TITLE = "_userTitle"; //$NON-NLS-1$

    String PROCESS_CONFIG_DATA_ENTRIES = "com.ibm.team.dashboard.configuration.entries"; //$NON-NLS-1$
    String PROCESS_CONFIG_DATA_TEMPLATES = "com.ibm.team.dashboard.configuration.templates"; //$NON-NLS-1$

    String STORAGE_AREA_MAIN_NAME = "com.ibm.team.dashboard"; //$NON-NLS-1$
    String STORAGE_AREA_MAIN_LABEL = "Dashboard Storage Area"; //TODO:externalize //$NON-NLS-1$
    /**
     * Resolves to "com.ibm.team.dashboard.nohistory", and its label below becomes "Dashboard
     * Storage Area (No History)".
     */
    String STORAGE_AREA_NOHISTORY_NAME = STORAGE_AREA_MAIN_NAME + ".nohistory"; //$NON-NLS-1$
    String STORAGE_AREA_NOHISTORY_LABEL = STORAGE_AREA_MAIN_LABEL + " (No History)"; //TODO:externalize //$NON-NLS-1$

    String DASHBOARD_TYPE_MINI = COMPONENT_ID + ".mini";       //$NON-NLS-1$
    /**
     * A normal dashboard's type is the bare component id, while the mini type adds ".mini" and the
     * viewlet type adds ".viewlet".
     */
    String DASHBOARD_TYPE_NORMAL = COMPONENT_ID;
    String TYPE_VIEWLET = COMPONENT_ID + ".viewlet";            //$NON-NLS-1$

    String URL_PARAM_ID = "id";                                 //$NON-NLS-1$
    /**
     * FeedRenderer writes its "&team=" parameter as its own literal, not through this constant.
     */
    String URL_PARAM_TEAM = "team";                             //$NON-NLS-1$
    String URL_PARAM_PROJECT = "project";                       //$NON-NLS-1$

}
