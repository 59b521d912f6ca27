package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.VersionQueryModelImpl;

/**
 * <p>
 * Base Query Model for Version.
 * </p>
 * 
 */
public interface BaseVersionQueryModel extends BaseSimpleItemQueryModel
{
    /**
     * Joins to a single configuration, so predicates on it use configuration fields.
     */
    public BaseConfigurationQueryModel.ConfigurationQueryModel configuration();
    
    /**
     * concept, version and storage are plain string fields and are matched as text.
     */
    public IStringField concept();
    
    public IStringField version();
    
    public IStringField storage();
    
    /**
     * current and currentUuid are separate fields. A condition on one does not constrain the
     * other.
     */
    public IBooleanField current();
    
    public IUUIDField currentUuid();
    
    /**
     * deleted, unreferenced, ignored and internal are independent boolean flags, and each needs
     * its own condition.
     */
    public IBooleanField deleted();
    
    public IBooleanField unreferenced();
    
    public IDateTimeField creationTime();
    
    public IBooleanField internal();
    
    /**
     * changeSet joins to one change set and creator to one contributor, both through single-item
     * models.
     */
    public BaseChangeSetQueryModel.ChangeSetQueryModel changeSet();
    
    public BaseContributorQueryModel.ContributorQueryModel creator();
    
    /**
     * This is the version that this version
     * is based on.  This will not navigate to
     * the version after a merge, use previousMergeVersion
     * to get the full merged version.  Navigating to this
     * version will yield a version that is not in the result
     * of the methods returning versions, unless the query explicitly 
     * asked for versions that were not current.
     */
    public VersionQueryModel previousVersion();
    
    /**
     * ignored is a flag separate from current. As the previousVersion comment notes, non-current
     * versions appear only when the query asks for them explicitly.
     */
    public IBooleanField ignored();
    
    /**
     * This is the last version merged into this version.
     */
    public VersionQueryModel previousMergeVersion();
    
    
    /**
     * A single-item query model for Version.
     */
    public static interface VersionQueryModel extends BaseVersionQueryModel, ISingleItemQueryModel
    {
        /**
         * A singleton instance of this query model that contains no specific
         * joins or paging and contains the superset of all properties available
         * for this type.
         */
        public static final BaseVersionQueryModel.VersionQueryModel ROOT = new VersionQueryModelImpl(null, null);
    }
    
    /**
     * A multiple-item query model for Version.
     */
    public static interface ManyVersionQueryModel extends BaseVersionQueryModel, IManyItemQueryModel
    {
    }
}
