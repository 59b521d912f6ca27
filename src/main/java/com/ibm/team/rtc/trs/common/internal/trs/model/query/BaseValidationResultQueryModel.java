/*
 * Declares the query shape of a validation result: feed id, event time, a numeric status, a type
 * string, a handle reference to the item, and the many-valued collection of its validation
 * entries. Queries descend from a result into its entries through entries(). ROOT is a
 * ValidationResultQueryModelImpl with no parent path and starts top-level queries.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query;

import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.impl.ValidationResultQueryModelImpl;

@SuppressWarnings("deprecation")
public interface BaseValidationResultQueryModel extends BaseSimpleItemQueryModel {
    public IStringField feedId();
    public IDateTimeField eventTime();
    public BaseValidationEntryQueryModel.ManyValidationEntryQueryModel entries();
    public INumericField status();
    public BaseItemHandleQueryModel.ItemHandleQueryModel item();
    public IStringField type();

public static interface ManyValidationResultQueryModel extends BaseValidationResultQueryModel, IManyItemQueryModel {}

public static interface ValidationResultQueryModel extends BaseValidationResultQueryModel, ISingleItemQueryModel {
    public final static ValidationResultQueryModel ROOT = new ValidationResultQueryModelImpl(null, null);
}
}
