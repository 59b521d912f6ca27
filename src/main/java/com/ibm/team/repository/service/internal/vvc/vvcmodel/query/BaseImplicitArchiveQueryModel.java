package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ImplicitArchiveQueryModelImpl;

/**
 * <p>
 * Base Query Model for ImplicitArchive
 * This should not be seen externally and will
 * only be consumed internally by Rational Source Control.
 * </p>
 * 
 */
public interface BaseImplicitArchiveQueryModel extends BaseSimpleItemQueryModel
{
    /**
     * Joins to exactly one item handle of any item type, not to a model tied to one kind of item.
     */
    public BaseItemHandleQueryModel.ItemHandleQueryModel archivedItem();
    
    /**
     * Returns the many-item handle model because this property holds several handles.
     */
    public BaseItemHandleQueryModel.ManyItemHandleQueryModel implicitlyArchivedItems();
    
    
    /**
     * A single-item query model for ImplicitArchive.
     */
    public static interface ImplicitArchiveQueryModel extends BaseImplicitArchiveQueryModel, ISingleItemQueryModel
    {
        /**
         * A singleton instance of this query model that contains no specific
         * joins or paging and contains the superset of all properties available
         * for this type.
         */
        public static final BaseImplicitArchiveQueryModel.ImplicitArchiveQueryModel ROOT = new ImplicitArchiveQueryModelImpl(null, null);
    }
    
    /**
     * A multiple-item query model for ImplicitArchive.
     */
    public static interface ManyImplicitArchiveQueryModel extends BaseImplicitArchiveQueryModel, IManyItemQueryModel
    {
    }
}
