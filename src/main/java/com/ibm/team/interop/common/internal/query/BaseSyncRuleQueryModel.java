/*
 * Declares a typed query model for sync rules, extending the auditable query model with six string
 * fields and two single-item links, one to an external repository connection and one to a project
 * area. Unlike the other models in this package, it has no extension entry collections. The proxy
 * model's syncRule accessor returns the single-item form, which lets a query walk from a proxy
 * through its rule to the connection's fields.
 */
package com.ibm.team.interop.common.internal.query;

import com.ibm.team.interop.common.internal.query.impl.SyncRuleQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Strongly-typed Base ItemQueryModel.
 * Use subinterfaces instead.
 */
public interface BaseSyncRuleQueryModel extends BaseAuditableQueryModel {
    /**
     * Single-item form, which the proxy model's syncRule accessor returns.
     */
    public static interface SyncRuleQueryModel extends BaseSyncRuleQueryModel, ISingleItemQueryModel {
        /**
         * Shared interface constant, built once with null for both constructor arguments.
         */
        public static final BaseSyncRuleQueryModel.SyncRuleQueryModel ROOT = new SyncRuleQueryModelImpl(null, null);
    }
    
    public static interface ManySyncRuleQueryModel extends BaseSyncRuleQueryModel, IManyItemQueryModel {
    }
    
    public IStringField name();
    public IStringField externalTypeName();
    public IStringField syncItemTypeName();
    public IStringField syncItemTypeNsURI();
    public IStringField externalManager();
    /**
     * Returns the single-item connection model, so its name and projectArea fields can be queried
     * after this step.
     */
    public BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel externalRepository();
    public IStringField itemManager();
    /**
     * Same project area model type as on the connection model, but reached from the rule, so the
     * two paths are separate.
     */
    public BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();
}
