/*
 * Declares the fields a query can test on stored resources, on top of the inherited auditable
 * fields: string URIs and content type, an archived flag, a creator and creation time, and the
 * ancestor entries. The nested single and many interfaces share these fields and add only a
 * cardinality type, and the single one supplies the shared starting point for queries.
 */
package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.ResourceQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The extent common to all resources.
 */
public interface BaseResourceQueryModel extends BaseAuditableQueryModel {
    
    public IStringField uri();

    public IStringField contentType();

    public IStringField parent();

    public IBooleanField archived();

    public IStringField contextUri();

    public BaseContributorQueryModel.ContributorQueryModel creator();

    public IDateTimeField created();

    /**
     * Typed as a many-valued ancestor model, unlike creator(), which is a single contributor
     * model.
     */
    public BaseAncestorQueryModel.ManyAncestorQueryModel ancestors();

    public IStringField mergePredecessorUri();

    public IStringField copiedFromUri();

    /**
     * ROOT is built once, when this interface is initialised, with a null extent and a null field
     * name. Every caller that reads the constant shares that one instance.
     */
    public interface ResourceQueryModel extends BaseResourceQueryModel, ISingleItemQueryModel {
        
        // the single root of the resource extent
        public static final BaseResourceQueryModel.ResourceQueryModel ROOT = new ResourceQueryModelImpl(null, null);

    }
    
    public interface ManyResourceQueryModel extends BaseResourceQueryModel, IManyItemQueryModel {
        
    }
    
}
