/*
 * Describes the queryable shape of an index entry with a string key and a string value. The helper
 * base receives the extent and field name. initProperties creates both fields on the shared
 * _implementation and registers each one by name, and the two accessors return those instances,
 * which are null before that call.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseStringIndexValueQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class StringIndexValueQueryModelImpl extends HelperQueryModelImpl implements BaseStringIndexValueQueryModel.ManyStringIndexValueQueryModel,
                                                                                 BaseStringIndexValueQueryModel.StringIndexValueQueryModel {
	private StringField key;
	
	private StringField value;
	
    public StringIndexValueQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    
    public StringField key() 
    {
        return this.key;
    }
    
    public StringField value() 
    {
        return this.value;
    }
    
    /**
     * Inherited properties are registered first by super. key and value are then added to both
     * allFieldNames and allFields under the same string each field was built with.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.key = new StringField(_implementation, "key");
        allFieldNames.add("key");
        allFields.put("key", key);
        
        this.value = new StringField(_implementation, "value");
        allFieldNames.add("value");
        allFields.put("value", value);
        
    }
}
