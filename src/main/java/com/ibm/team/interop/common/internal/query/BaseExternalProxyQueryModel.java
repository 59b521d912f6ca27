/*
 * Declares a typed query model for external proxy items, extending the auditable query model with
 * a link to one sync rule, a link to one external state, an enumeration field for the last sync
 * status, and eight collections of extension entries, one per value type. The two nested
 * interfaces combine these accessors with the single-item or many-item marker from the query AST
 * package. Only the single-item form has a ROOT constant. Queries reach related data by chaining
 * accessors, each of which returns either a field or another typed query model.
 */
package com.ibm.team.interop.common.internal.query;

import com.ibm.team.interop.common.internal.query.impl.ExternalProxyQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Strongly-typed Base ItemQueryModel.
 * Use subinterfaces instead.
 */
public interface BaseExternalProxyQueryModel extends BaseAuditableQueryModel {
    /**
     * Single-item form, joining the accessors below with ISingleItemQueryModel; syncRule and
     * externalState return types of this same shape from their own models.
     */
    public static interface ExternalProxyQueryModel extends BaseExternalProxyQueryModel, ISingleItemQueryModel {
        /**
         * Built once when the interface is initialized, with null for both constructor arguments.
         * As an interface field it is implicitly public, static and final, so every caller gets
         * this one shared instance.
         */
        public static final BaseExternalProxyQueryModel.ExternalProxyQueryModel ROOT = new ExternalProxyQueryModelImpl(null, null);
    }
    
    /**
     * Many-item form, joining the same accessors with IManyItemQueryModel. It adds no members and,
     * unlike the single form, has no ROOT constant.
     */
    public static interface ManyExternalProxyQueryModel extends BaseExternalProxyQueryModel, IManyItemQueryModel {
    }
    
    /**
     * Returns the single-item sync rule model, so a query can continue into that rule's own
     * fields, such as name or projectArea.
     */
    public BaseSyncRuleQueryModel.SyncRuleQueryModel syncRule();
    /**
     * An enumeration field, unlike the plain string fields used on the sync rule model.
     */
    public IEnumField lastSyncStatus();
    public BaseExternalStateQueryModel.ExternalStateQueryModel externalState();
    /**
     * Each extension accessor returns a many-item model over the entries of one value type. The
     * eight cover big decimal, medium string, boolean, long, timestamp, int, large string and
     * string values.
     */
    public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
    public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
    public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
    public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
    public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
    public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
    public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
    public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
}
