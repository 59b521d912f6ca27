/*
 * Defines the query model for Dashboard items: scope is an enum field, scopeItem is a reference to
 * an item handle, and role and title are string fields. The single and many variants mix these
 * with the item query roles, and DashboardQueryModelImpl implements both.
 */
package com.ibm.team.dashboard.common.internal.query;

import com.ibm.team.dashboard.common.internal.query.impl.DashboardQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseDashboardQueryModel extends BaseSimpleItemQueryModel   {
    
    public IEnumField scope();     
    /**
     * scopeItem is a reference rather than a field, so it yields a nested model that a query can
     * navigate further.
     */
    public BaseItemHandleQueryModel.ItemHandleQueryModel scopeItem();   
    public IStringField role();         
    public IStringField title();         
        
    
    public static interface DashboardQueryModel extends BaseDashboardQueryModel, ISingleItemQueryModel {
    
        /** {@link_element Dashboard} model for the root of the query path (extent). */
        public static final DashboardQueryModel ROOT = new DashboardQueryModelImpl(null, null);
    }
    
    public static interface ManyDashboardQueryModel extends BaseDashboardQueryModel, IManyItemQueryModel {
    //    extension point for traversing the full set (the extent) of {@link_element Dashboard} objects.
    }
}
