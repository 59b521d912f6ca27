/*
 * Describes the queryable shape of an index entry with a string key and a date-time value. The
 * helper base receives the extent and field name. initProperties builds key as a string field and
 * value as a DateTimeField, and registers both by name in the supplied list and map. The accessors
 * return these objects, which are null before initProperties runs.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseTimestampIndexValueQueryModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class TimestampIndexValueQueryModelImpl extends HelperQueryModelImpl implements BaseTimestampIndexValueQueryModel.ManyTimestampIndexValueQueryModel,
                                                                                 BaseTimestampIndexValueQueryModel.TimestampIndexValueQueryModel {
	private StringField key;
	
	private DateTimeField value;
	
    public TimestampIndexValueQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    
    public StringField key() 
    {
        return this.key;
    }
    
    public DateTimeField value() 
    {
        return this.value;
    }
    
    /**
     * Super registers its properties first. key and value are then appended under the names they
     * were constructed with.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.key = new StringField(_implementation, "key");
        allFieldNames.add("key");
        allFields.put("key", key);
        
        // DateTimeField is what gives this index its timestamp-typed value, where the other index
        // models use string or numeric fields.
        this.value = new DateTimeField(_implementation, "value");
        allFieldNames.add("value");
        allFields.put("value", value);
        
    }
}
