/*
 * Describes the query model for DashboardContributorInfo items. The shared interface declares
 * three navigable references: to a dashboard, to a contributor, and to a many-valued set of
 * viewlet info entries. The nested single and many variants combine it with the item query roles,
 * and DashboardContributorInfoQueryModelImpl implements both, so ROOT and every reference step are
 * backed by the same class.
 */
package com.ibm.team.dashboard.common.internal.query;

import com.ibm.team.dashboard.common.internal.query.impl.DashboardContributorInfoQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseDashboardContributorInfoQueryModel extends BaseSimpleItemQueryModel   {
    
    public BaseDashboardQueryModel.DashboardQueryModel dashboard();    
    public BaseContributorQueryModel.ContributorQueryModel contributor();    
    /**
     * Returns the many-valued variant, so a query path through this reference spans a collection
     * of entries rather than one.
     */
    public BaseViewletContributorInfoQueryModel.ManyViewletContributorInfoQueryModel viewletInfo();  
        
    
    public static interface DashboardContributorInfoQueryModel extends BaseDashboardContributorInfoQueryModel, ISingleItemQueryModel {
    
        /** {@link_element DashboardContributorInfo} model for the root of the query path (extent). */
        public static final DashboardContributorInfoQueryModel ROOT = new DashboardContributorInfoQueryModelImpl(null, null);
    }
    
    public static interface ManyDashboardContributorInfoQueryModel extends BaseDashboardContributorInfoQueryModel, IManyItemQueryModel {
    //    extension point for traversing the full set (the extent) of {@link_element DashboardContributorInfo} objects.
    }
}
