/*
 * Implements the date holder query model: a simple item with one date-time field, date, registered
 * in initProperties under the same string used for the field name, and tagged with its item type
 * in the constructor.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseDateHolderQueryModel;

import java.util.List;
import java.util.Map;

public class DateHolderQueryModelImpl extends SimpleItemQueryModelImpl implements BaseDateHolderQueryModel.ManyDateHolderQueryModel, BaseDateHolderQueryModel.DateHolderQueryModel {
    private DateTimeField date;
    
    public DateHolderQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("DateHolder", "com.ibm.team.repository.tests");
    }
    
    /**
     * Holds null before initProperties runs, since only that method assigns it.
     */
    public DateTimeField date() {
        return date;
    }
    
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        date = new DateTimeField(_implementation, "date");
        allFieldNames.add("date");
        allFields.put("date", date);
    }
}
