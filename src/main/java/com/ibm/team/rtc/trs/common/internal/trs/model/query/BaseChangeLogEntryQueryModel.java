/*
 * Declares the query shape of a change log entry: feed and resource strings, a handle reference to
 * the item, an event UUID, a sequence number, an event time and a numeric kind. The nested Many
 * and single interfaces add the collection or the single-item role. ROOT is a
 * ChangeLogEntryQueryModelImpl with no parent path, from which top-level queries start.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.query;

import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.rtc.trs.common.internal.trs.model.query.impl.ChangeLogEntryQueryModelImpl;

@SuppressWarnings("deprecation")
public interface BaseChangeLogEntryQueryModel extends BaseSimpleItemQueryModel {
    public IStringField feedId();
    public IStringField resourceUri();
    public BaseItemHandleQueryModel.ItemHandleQueryModel item();
    public IUUIDField changeEventId();
    /**
     * The implementation types sequence as Long, while kind is typed as Integer.
     */
    public INumericField sequence();
    public IDateTimeField eventTime();
    public INumericField kind();
    
public static interface ManyChangeLogEntryQueryModel extends BaseChangeLogEntryQueryModel, IManyItemQueryModel {}

public static interface ChangeLogEntryQueryModel extends BaseChangeLogEntryQueryModel, ISingleItemQueryModel {
    public final static ChangeLogEntryQueryModel ROOT = new ChangeLogEntryQueryModelImpl(null, null);
}
}
