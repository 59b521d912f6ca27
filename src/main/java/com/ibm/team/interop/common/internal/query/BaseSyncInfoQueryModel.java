/*
 * Declares a typed query model for sync info items, extending the simple-item query model as the
 * repository connection model does, rather than the auditable model. Its only accessors are eight
 * collections of extension entries, one per value type. Nested interfaces pair them with the
 * single-item or many-item marker, and the single-item form carries a ROOT constant built from the
 * implementation class. No other model in this package returns this type, so queries over it begin
 * from ROOT.
 */
package com.ibm.team.interop.common.internal.query;

import com.ibm.team.interop.common.internal.query.impl.SyncInfoQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Strongly-typed Base ItemQueryModel.
 * Use subinterfaces instead.
 */
public interface BaseSyncInfoQueryModel extends BaseSimpleItemQueryModel {
    /**
     * Single-item form, combining the extension accessors with ISingleItemQueryModel.
     */
    public static interface SyncInfoQueryModel extends BaseSyncInfoQueryModel, ISingleItemQueryModel {
        /**
         * Created once when the interface is initialized, with null passed for both constructor
         * arguments. As an interface field it is implicitly public, static and final and shared by
         * every caller.
         */
        public static final BaseSyncInfoQueryModel.SyncInfoQueryModel ROOT = new SyncInfoQueryModelImpl(null, null);
    }
    
    /**
     * Many-item form; it declares nothing further and has no ROOT.
     */
    public static interface ManySyncInfoQueryModel extends BaseSyncInfoQueryModel, IManyItemQueryModel {
    }
    
    /**
     * Each accessor yields a many-item model over one extension value type, listed here in
     * alphabetical order of type.
     */
    public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
    public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
    public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
    public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
    public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
    public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
    public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
    public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
