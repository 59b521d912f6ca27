package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.PLEEnabledProjectAreaIdQueryModelImpl;

/**
 *  <p>
 * Base Query Model for PLEEnabledProjectAreaId.
 *  </p>
 * <p>
 * This should not be seen externally and will
 * only be consumed internally by Rational Source Control.
 * </p>
 */
public interface BasePLEEnabledProjectAreaIdQueryModel extends BaseSimpleItemQueryModel
{
    /**
     * The project area is held as a UUID field rather than a join, so queries compare it by
     * identifier only.
     */
    public IUUIDField projectAreaId();
    
    /**
     * An enum field: predicates compare it against enumerator values, not against free text.
     */
    public IEnumField enablementState();
    

    
    /**
     * A single-item query model for PLEEnabledProjectAreaId.
     */
    public static interface PLEEnabledProjectAreaIdQueryModel extends BasePLEEnabledProjectAreaIdQueryModel, ISingleItemQueryModel
    {
        /**
         * A singleton instance of this query model that contains no specific
         * joins or paging and contains the superset of all properties available
         * for this type.
         */
        public static final BasePLEEnabledProjectAreaIdQueryModel.PLEEnabledProjectAreaIdQueryModel ROOT = new PLEEnabledProjectAreaIdQueryModelImpl(null, null);
    }
    
    /**
     * A multiple-item query model for PLEEnabledProjectAreaId.
     */
    public static interface ManyPLEEnabledProjectAreaIdQueryModel extends BasePLEEnabledProjectAreaIdQueryModel, IManyItemQueryModel
    {
    }
}
