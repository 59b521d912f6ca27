/*
 * Declares the query shape of a base entry: the fields and references a query over these items can
 * filter or select on, each returned as a typed query-path node. The shared accessors sit on the
 * outer interface. The two nested interfaces pair them with the many-valued or the single-valued
 * query role. BaseEntryQueryModelImpl implements both, and ROOT is where paths for a top-level
 * query begin.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query;

import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.impl.BaseEntryQueryModelImpl;

@SuppressWarnings("deprecation")
public interface BaseBaseEntryQueryModel extends BaseSimpleItemQueryModel {
    public IStringField feedId();
    public IStringField resourceUri();
    /**
     * A handle reference to another item rather than a plain value; navigating it yields a nested
     * handle model.
     */
    public BaseItemHandleQueryModel.ItemHandleQueryModel item();
    public IBooleanField deleted();
    public IDateTimeField timeAdded();
    public IDateTimeField timeDeleted();
    /**
     * The implementation creates this node with Integer as its value type.
     */
    public INumericField pageOffset();
    
    /**
     * Every extension accessor returns the Many form of its model, so a query sees a collection of
     * extension entries of that value type rather than a single entry.
     */
    public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
    public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
    public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
    public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
    public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
    public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
    public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
    public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
    
/**
 * Many-valued variant; it adds no members of its own and only combines the accessors with
 * IManyItemQueryModel.
 */
public static interface ManyBaseEntryQueryModel extends BaseBaseEntryQueryModel, IManyItemQueryModel {}

public static interface BaseEntryQueryModel extends BaseBaseEntryQueryModel, ISingleItemQueryModel {
    /**
     * Shared root model, built with no parent path and no field name. As a static constant it is
     * created once, when the interface is initialized.
     */
    public final static BaseEntryQueryModel ROOT = new BaseEntryQueryModelImpl(null, null);
}
}
