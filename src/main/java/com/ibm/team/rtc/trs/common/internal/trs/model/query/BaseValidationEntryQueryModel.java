/*
 * Declares the query shape of a validation entry: a numeric severity, the resource URI, a resolved
 * flag, and nine many-valued collections of typed extension entries. Unlike the base entry model,
 * it has no feed id, item reference or timestamps, and it adds floatExtensions to the extension
 * set. The Many form is what a validation result's entries() returns, so a result's entries are
 * queried through it. ValidationEntryQueryModel.ROOT, a ValidationEntryQueryModelImpl with no
 * parent path, starts a top-level query.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query;

import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseFloatExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.impl.ValidationEntryQueryModelImpl;

@SuppressWarnings("deprecation")
public interface BaseValidationEntryQueryModel extends BaseSimpleItemQueryModel {
    public INumericField severity();
    public IStringField resourceUri();
    public IBooleanField resolved();
    
    public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
    public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
    /**
     * This is the one extension kind here that the base entry model does not declare.
     */
    public BaseFloatExtensionEntryQueryModel.ManyFloatExtensionEntryQueryModel floatExtensions();
    public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
    public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
    public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
    public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
    public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
    public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

/**
 * Collection form; BaseValidationResultQueryModel.entries() returns this type, so queries reach a
 * result's entries through it.
 */
public static interface ManyValidationEntryQueryModel extends BaseValidationEntryQueryModel, IManyItemQueryModel {}

public static interface ValidationEntryQueryModel extends BaseValidationEntryQueryModel, ISingleItemQueryModel {
    /**
     * Shared root with no parent path and no field name, created once when the interface is
     * initialized.
     */
    public final static ValidationEntryQueryModel ROOT = new ValidationEntryQueryModelImpl(null, null);
}
}
