/*
 * Describes the queryable shape of an index entry that pairs a string key with an integer value.
 * The constructor passes the extent and field name to the helper base, and initProperties builds
 * the key and value fields on the shared _implementation and registers each one by name. The two
 * accessors return those same field objects and hold null until initProperties has run.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseIntegerIndexValueQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class IntegerIndexValueQueryModelImpl extends HelperQueryModelImpl implements BaseIntegerIndexValueQueryModel.ManyIntegerIndexValueQueryModel,
                                                                                 BaseIntegerIndexValueQueryModel.IntegerIndexValueQueryModel {
	private StringField key;
	
	private NumericField value;
	
    public IntegerIndexValueQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    
    public StringField key() 
    {
        return this.key;
    }
    
    public NumericField value() 
    {
        return this.value;
    }
    
    /**
     * Calls super first so that inherited properties are registered ahead of key and value. Each
     * new field is appended to allFieldNames and put into allFields under the same string it was
     * constructed with, so all three spellings of a name must be changed together.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.key = new StringField(_implementation, "key");
        allFieldNames.add("key");
        allFields.put("key", key);
        
        // Passing Integer's class name as the type tells the numeric field that value holds
        // integers.
        this.value = new NumericField(_implementation, "value", Integer.class.getName());
        allFieldNames.add("value");
        allFields.put("value", value);
        
    }
}
