package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ComponentQueryModelImpl;

/**
 *  <p>
 * Base Query Model for Component.
 *  </p>
 * 
 */
public interface BaseComponentQueryModel extends BaseAuditableQueryModel
{
    public IStringField id();
    
    public IStringField name();
    
    /**
     * The project area is a raw UUID field rather than a join, so queries can match it only by
     * identifier.
     */
    public IUUIDField projectAreaId();
    
    /**
     * This is a self-join: parent leads to one other component and exposes the same fields as this
     * model.
     */
    public ComponentQueryModel parent();
    
    public IBooleanField archived();
    
    /**
     * Joins to a single configuration, so predicates on this stream are written with configuration
     * fields.
     */
    public BaseConfigurationQueryModel.ConfigurationQueryModel firstRootStream();
    
    
    /**
     * A single-item query model for Component.
     */
    public static interface ComponentQueryModel extends BaseComponentQueryModel, ISingleItemQueryModel
    {
        /**
         * A singleton instance of this query model that contains no specific
         * joins or paging and contains the superset of all properties available
         * for this type.
         */
        public static final BaseComponentQueryModel.ComponentQueryModel ROOT = new ComponentQueryModelImpl(null, null);
    }
    
    /**
     * A multiple-item query model for Component.
     */
    public static interface ManyComponentQueryModel extends BaseComponentQueryModel, IManyItemQueryModel
    {
    }
}
