/*
 * Declares a typed query model for external state items. It extends the auditable query model and
 * adds only eight collections of extension entries, one per value type, with no other fields. The
 * proxy model's externalState accessor returns the single-item form declared here, so a query can
 * step from a proxy into its state's extensions. As in the sibling models, a ROOT constant exists
 * on the single-item form only.
 */
package com.ibm.team.interop.common.internal.query;

import com.ibm.team.interop.common.internal.query.impl.ExternalStateQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Strongly-typed Base ItemQueryModel.
 * Use subinterfaces instead.
 */
public interface BaseExternalStateQueryModel extends BaseAuditableQueryModel {
    /**
     * Single-item form, joining the extension accessors with ISingleItemQueryModel; this is the
     * type behind the proxy model's externalState link.
     */
    public static interface ExternalStateQueryModel extends BaseExternalStateQueryModel, ISingleItemQueryModel {
        /**
         * A shared interface constant, built once at interface initialization with null for both
         * constructor arguments.
         */
        public static final BaseExternalStateQueryModel.ExternalStateQueryModel ROOT = new ExternalStateQueryModelImpl(null, null);
    }
    
    /**
     * Many-item form, with no added members and no ROOT constant.
     */
    public static interface ManyExternalStateQueryModel extends BaseExternalStateQueryModel, IManyItemQueryModel {
    }
    
    /**
     * Every accessor here returns a many-item model, because each one reaches a set of extension
     * entries of one value type rather than a single item.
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
