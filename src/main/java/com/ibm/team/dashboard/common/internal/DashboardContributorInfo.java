/*
 * A model item that links one contributor to one dashboard and holds a list of viewlet
 * information. Each of the three features has get, unset and isSet methods; only the two
 * references have setters.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface DashboardContributorInfo extends SimpleItem, DashboardContributorInfoHandle {

    DashboardHandle getDashboard();

    void setDashboard(DashboardHandle dashboard);

    void unsetDashboard();

    boolean isSetDashboard();

    IContributorHandle getContributor();

    void setContributor(IContributorHandle contributor);

    void unsetContributor();

    boolean isSetContributor();

    List getViewletInfo();

    void unsetViewletInfo();

    boolean isSetViewletInfo();

}
