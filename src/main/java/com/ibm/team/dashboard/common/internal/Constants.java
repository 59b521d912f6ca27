/*
 * Shared dashboard constants. The two item types are resolved once, when the interface is first
 * initialized, by looking up the generated model class names in the repository item type registry
 * under the dashboard namespace. The remaining fields are string keys for change events, URL
 * parameters and operation ids. As interface fields, all of them are implicitly public, static and
 * final.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.IItemType;

/**
 * Various dashboard constants.
 */
@SuppressWarnings("nls")
public interface Constants {

    /**
     * The dashboard item type.
     */
    public IItemType ITEM_TYPE_DASHBOARD = IItemType.IRegistry.INSTANCE.getItemType(
            DashboardPackage.eINSTANCE.getDashboard().getName(),
            "com.ibm.team.dashboard");

    /**
     * The item type of a user's dashboard contributor info.
     */
    public IItemType ITEM_TYPE_DASHBOARD_CONTRIBUTOR_INFO = IItemType.IRegistry.INSTANCE.getItemType(
            DashboardPackage.eINSTANCE.getDashboardContributorInfo().getName(),
            "com.ibm.team.dashboard");

    /**
     * Category id for dashboard change events. Unlike the other ids, the two extension keys that
     * follow are short names without a namespace prefix.
     */
    public String CHANGE_EVENT_CATEGORY = "com.ibm.team.dashboard.eventCategory";
    public String CHANGE_EVENT_EXTENSION_SCOPE = "scope";
    public String CHANGE_EVENT_EXTENSION_SCOPE_ITEM_ID = "scopeItemId";

    /**
     * The view dashboard action.
     */
    public String ACTION_VIEW_DASHBOARD = "com.ibm.team.dashboard.viewDashboard";

    /**
     * The "id" URL parameter.
     */
    public String URL_PARAM_ID = "id";

    /**
     * The "team" URL parameter.
     */
    public String URL_PARAM_TEAM = "team";

    /**
     * Operation ids, each prefixed with the dashboard namespace.
     */
    public String OPERATION_ID_ADD_TAB = "com.ibm.team.dashboard.addTab";

    public String OPERATION_ID_VIEW_PERSONAL_DASHBOARD = "com.ibm.team.dashboard.viewPersonalDashboard";

    public String OPERATION_ID_VIEW_TEAM_DASHBOARD = "com.ibm.team.dashboard.viewTeamDashboard";

    public String OPERATION_ID_VIEW_PROJECT_DASHBOARD = "com.ibm.team.dashboard.viewProjectDashboard";

    /**
     * Holds the same string as ACTION_VIEW_DASHBOARD, so the two constants are equal by value.
     */
    public String OPERATION_ID_VIEW_DASHBOARD = "com.ibm.team.dashboard.viewDashboard";

}
