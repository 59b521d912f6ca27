package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ConfigurationQueryModelImpl;

/**
 *  <p>
 * Base Query Model for Configuration.
 *  </p>
 * 
 */
public interface BaseConfigurationQueryModel extends BaseSimpleItemQueryModel
{
    public IStringField id();
    
    public IStringField name();
    
    /**
     * Self-join to one parent configuration. The dependents and subconfigurations accessors below
     * return the many-item model instead.
     */
    public ConfigurationQueryModel parent();
    
    /**
     * Joins to exactly one change set through the single-item change set model.
     */
    public BaseChangeSetQueryModel.ChangeSetQueryModel changeSet();
    
    public IDateTimeField creationTime();
    
    public IEnumField type();
    
    public IBooleanField archived();
    
    public ManyConfigurationQueryModel dependents();
    
    /**
     * Context will be the component if this
     * configuration is a stream, otherwise it
     * will be the owning stream.
     */
    public IUUIDField context();
    
    /**
     * component joins to the component item itself. context above is only a UUID that may name
     * either a component or a stream, so a condition on context cannot assume which.
     */
    public BaseComponentQueryModel.ComponentQueryModel component();
    
    public BaseContributorQueryModel.ContributorQueryModel creator();
    
    /**
     * Like dependents, this returns the many-item model because several configurations can match.
     */
    public ManyConfigurationQueryModel subconfigurations();
    
    
    /**
     * A single-item query model for Configuration.
     */
    public static interface ConfigurationQueryModel extends BaseConfigurationQueryModel, ISingleItemQueryModel
    {
        /**
         * A singleton instance of this query model that contains no specific
         * joins or paging and contains the superset of all properties available
         * for this type.
         */
        public static final BaseConfigurationQueryModel.ConfigurationQueryModel ROOT = new ConfigurationQueryModelImpl(null, null);
    }
    
    /**
     * A multiple-item query model for Configuration.
     */
    public static interface ManyConfigurationQueryModel extends BaseConfigurationQueryModel, IManyItemQueryModel
    {
    }
}
