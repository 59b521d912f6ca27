/*
 * Defines the query model for ViewletContributorInfo helper entries, whose one property is the
 * viewletId string field; the single and many variants add the non-item query roles, and
 * ViewletContributorInfoQueryModelImpl implements both.
 */
package com.ibm.team.dashboard.common.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseViewletContributorInfoQueryModel extends BaseHelperQueryModel   {
    
    public IStringField viewletId();         
        
    
    public static interface ViewletContributorInfoQueryModel extends BaseViewletContributorInfoQueryModel, ISingleQueryModel {

    }
    
    public static interface ManyViewletContributorInfoQueryModel extends BaseViewletContributorInfoQueryModel, IManyQueryModel {
    //    extension point for traversing the full set (the extent) of {@link_element ViewletContributorInfo} objects.
    }
}
