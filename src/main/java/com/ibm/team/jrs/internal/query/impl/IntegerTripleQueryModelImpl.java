/*
 * Models a subject–predicate–object triple whose object is an integer, as paths that a query can
 * filter on. The helper base receives the extent and field name. initProperties then creates
 * subjectId and predicate as string fields and object as a numeric field, and registers each one
 * in the caller's name list and name-to-field map. The accessors return these instances and stay
 * null until initProperties has been invoked.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseIntegerTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class IntegerTripleQueryModelImpl extends HelperQueryModelImpl implements BaseIntegerTripleQueryModel.ManyIntegerTripleQueryModel,
                                                                                 BaseIntegerTripleQueryModel.IntegerTripleQueryModel {
	private StringField subjectId;
	
	private StringField predicate;
	
	private NumericField object;
	
    public IntegerTripleQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    
    public StringField subjectId() 
    {
        return this.subjectId;
    }
    
    public StringField predicate() 
    {
        return this.predicate;
    }
    
    public NumericField object() 
    {
        return this.object;
    }
    
    /**
     * Super runs first, then the three fields are added in subject, predicate, object order. The
     * name given to each constructor is also the key used in allFieldNames and allFields.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.subjectId = new StringField(_implementation, "subjectId");
        allFieldNames.add("subjectId");
        allFields.put("subjectId", subjectId);
        
        this.predicate = new StringField(_implementation, "predicate");
        allFieldNames.add("predicate");
        allFields.put("predicate", predicate);
        
        // Integer's class name is the declared type here, which is the only difference from the
        // string and timestamp triple models.
        this.object = new NumericField(_implementation, "object", Integer.class.getName());
        allFieldNames.add("object");
        allFields.put("object", object);
        
    }
}
