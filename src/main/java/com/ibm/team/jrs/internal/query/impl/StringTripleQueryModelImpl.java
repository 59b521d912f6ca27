/*
 * Models a subject–predicate–object triple in which all three parts are strings, so each part can
 * be used in a query. The constructor passes the extent and field name to the helper base.
 * initProperties creates the three string fields and registers them in the caller's name list and
 * name-to-field map. The accessors return those instances and hold null until initProperties has
 * run.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseStringTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class StringTripleQueryModelImpl extends HelperQueryModelImpl implements BaseStringTripleQueryModel.ManyStringTripleQueryModel,
                                                                                 BaseStringTripleQueryModel.StringTripleQueryModel {
	private StringField subjectId;
	
	private StringField predicate;
	
	private StringField object;
	
    public StringTripleQueryModelImpl(IQueryPath anExtent, String aField) {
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
    
    public StringField object() 
    {
        return this.object;
    }
    
    /**
     * Calls super before adding subjectId, predicate and object in that order. Each name string
     * appears three times, in the constructor, the list and the map key, and all three must match.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.subjectId = new StringField(_implementation, "subjectId");
        allFieldNames.add("subjectId");
        allFields.put("subjectId", subjectId);
        
        this.predicate = new StringField(_implementation, "predicate");
        allFieldNames.add("predicate");
        allFields.put("predicate", predicate);
        
        // object is a plain StringField, unlike the NumericField and DateTimeField used for object
        // in the integer and timestamp triple models.
        this.object = new StringField(_implementation, "object");
        allFieldNames.add("object");
        allFields.put("object", object);
        
    }
}
