/*
 * Implements the DashboardContributorInfo query model: the constructor tags its path node with
 * that item type and namespace, and the child models for its three references are built on demand.
 * initProperties lists the reference names, and getReference maps each name back to the accessor
 * that creates its model, so both must use the same strings. Each child is built on this object's
 * own path node, which links it as a step beneath this one.
 */
package com.ibm.team.dashboard.common.internal.query.impl;

import com.ibm.team.dashboard.common.internal.query.BaseDashboardContributorInfoQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class DashboardContributorInfoQueryModelImpl extends SimpleItemQueryModelImpl implements BaseDashboardContributorInfoQueryModel.ManyDashboardContributorInfoQueryModel, BaseDashboardContributorInfoQueryModel.DashboardContributorInfoQueryModel
{
    /**
     * Child models stay null until their accessor is first called; after that, each is kept and
     * reused.
     */
    private DashboardQueryModelImpl dashboard;
    private ContributorQueryModelImpl contributor;
    private ViewletContributorInfoQueryModelImpl viewletInfo;

    public DashboardContributorInfoQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("DashboardContributorInfo", "com.ibm.team.dashboard");

    }
    

    /**
     * Builds the dashboard model lazily under this node; the lock makes concurrent first calls
     * share one instance instead of each creating its own.
     */
    public DashboardQueryModelImpl dashboard() {
        synchronized (this) {
            if (this.dashboard == null) {
                this.dashboard = new DashboardQueryModelImpl(_implementation, "dashboard");
            }
            return this.dashboard;
        }
    }
    
    public ContributorQueryModelImpl contributor() {
        synchronized (this) {
            if (this.contributor == null) {
                this.contributor = new ContributorQueryModelImpl(_implementation, "contributor");
            }
            return this.contributor;
        }
    }
    
    public ViewletContributorInfoQueryModelImpl viewletInfo() {
        synchronized (this) {
            if (this.viewletInfo == null) {
                this.viewletInfo = new ViewletContributorInfoQueryModelImpl(_implementation, "viewletInfo");
                // Marks the reference as many-valued, matching the Many interface type the
                // accessor returns; this is set once, at creation, inside the lock.
                getImplementation(this.viewletInfo).setSingleValueRef(false);
            }
            return this.viewletInfo;
        }
    }
    
    

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        allReferenceNames.add("dashboard");
        allReferenceNames.add("contributor");
        allReferenceNames.add("viewletInfo");
       
    }

    /**
     * Resolves a reference by name, for example "viewletInfo" returns viewletInfo(); any other
     * name is handed to the superclass.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("dashboard".equals(name)) {
            return dashboard();
        }
        if ("contributor".equals(name)) {
            return contributor();
        }
        if ("viewletInfo".equals(name)) {
            return viewletInfo();
        }
        else {
            return super.getReference(name);
        }
    }

}
