package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ChangeSetQueryModelImpl;

/**
 *  <p>
 * Base Query Model for ChangeSet.
 *  </p>
 * 
 */
public interface BaseChangeSetQueryModel extends BaseSimpleItemQueryModel
{
    /**
     * Each accessor returns a query field or join node for building predicates on change sets, not
     * a stored value.
     */
    public IStringField id();
    
    public IEnumField state();
    
    public IStringField name();
    
    /**
     * parentStream and configuration both join to a single configuration, so conditions on them
     * use configuration fields.
     */
    public BaseConfigurationQueryModel.ConfigurationQueryModel parentStream();
    
    public BaseConfigurationQueryModel.ConfigurationQueryModel configuration();
    
    /**
     * dependents and mergedFrom can hold several change sets, so they return the many-item model,
     * not the single-item one.
     */
    public ManyChangeSetQueryModel dependents();
    
    public ManyChangeSetQueryModel mergedFrom();
    
    public IBooleanField userCreated();
    
    public IDateTimeField creationTime();
    
    public BaseContributorQueryModel.ContributorQueryModel creator();
    
    public IBooleanField dependenciesComputed();
    
    
    /**
     * A single-item query model for ChangeSet.
     */
    public static interface ChangeSetQueryModel extends BaseChangeSetQueryModel, ISingleItemQueryModel
    {
        /**
         * A singleton instance of this query model that contains no specific
         * joins or paging and contains the superset of all properties available
         * for this type.
         */
        public static final BaseChangeSetQueryModel.ChangeSetQueryModel ROOT = new ChangeSetQueryModelImpl(null, null);
    }
    
    /**
     * A multiple-item query model for ChangeSet.
     */
    public static interface ManyChangeSetQueryModel extends BaseChangeSetQueryModel, IManyItemQueryModel
    {
    }
}
