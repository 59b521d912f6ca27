package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * {@link Dashboard} interface.
 */
public interface Dashboard extends SimpleItem, DashboardHandle {

    /**
     * @return the process area associated with this dashboard.
     */
    IItemHandle getProcessArea();

    /**
     * The process area and scope item are separate references, each set or unset on its own.
     */
    void setProcessArea(IItemHandle processArea);

    void unsetProcessArea();

    boolean isSetProcessArea();

    /**
     * @return the scope in which the viewlets on this dashboard should operate.
     */
    Scope getScope();

    /**
     * The scope says which kind of item getScopeItem refers to: contributor, team area or project
     * area.
     */
    void setScope(Scope scope);

    void unsetScope();

    boolean isSetScope();

    /**
     * @return the scope item (i.e. the contributor, team area or project area).
     */
    IItemHandle getScopeItem();

    void setScopeItem(IItemHandle item);

    void unsetScopeItem();

    boolean isSetScopeItem();

    /**
     * Returns the role of the dashboard.
     * @return the role of the dashboard
     */
    String getRole();

    /**
     * Optional string; isSetRole tells unset apart from set, even when the value is null.
     */
    void setRole(String role);

    void unsetRole();

    boolean isSetRole();

    /**
     * @return the title of the dashboard.
     */
    String getTitle();

    void setTitle(String title);

    void unsetTitle();

    boolean isSetTitle();

    /**
     * @return all pages configured on this dashboard.
     */
    List getViewletPages();

    /**
     * There is no setter, so pages are edited in place through the list from getViewletPages.
     */
    void unsetViewletPages();

    boolean isSetViewletPages();

}
