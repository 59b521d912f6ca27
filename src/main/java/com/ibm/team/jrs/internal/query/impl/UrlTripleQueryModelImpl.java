/*
 * Models a subject–predicate–object triple whose parts are all string fields, with the same layout
 * as the string triple model. The helper base receives the extent and field name. initProperties
 * creates and registers the three fields by name, and the accessors return them, which are null
 * until that method runs.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseUrlTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class UrlTripleQueryModelImpl extends HelperQueryModelImpl implements BaseUrlTripleQueryModel.ManyUrlTripleQueryModel,
                                                                                 BaseUrlTripleQueryModel.UrlTripleQueryModel {
	private StringField subjectId;
	
	private StringField predicate;
	
	private StringField object;
	
    public UrlTripleQueryModelImpl(IQueryPath anExtent, String aField) {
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
     * Super first, then subjectId, predicate and object are each registered under their
     * constructor name in both allFieldNames and allFields.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.subjectId = new StringField(_implementation, "subjectId");
        allFieldNames.add("subjectId");
        allFields.put("subjectId", subjectId);
        
        this.predicate = new StringField(_implementation, "predicate");
        allFieldNames.add("predicate");
        allFields.put("predicate", predicate);
        
        // object is an ordinary StringField. Nothing in this class restricts its contents to URL
        // form.
        this.object = new StringField(_implementation, "object");
        allFieldNames.add("object");
        allFields.put("object", object);
        
    }
}
