/*
 * Models a subject–predicate–object triple whose object is a timestamp, as fields a query can
 * filter on. The extent and field name go to the helper base. initProperties creates subjectId and
 * predicate as string fields and object as a DateTimeField, and registers each one in the caller's
 * list and map. The accessors return these instances and stay null until initProperties is
 * invoked.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseTimestampTripleQueryModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class TimestampTripleQueryModelImpl extends HelperQueryModelImpl implements BaseTimestampTripleQueryModel.ManyTimestampTripleQueryModel,
                                                                                 BaseTimestampTripleQueryModel.TimestampTripleQueryModel {
	private StringField subjectId;
	
	private StringField predicate;
	
	private DateTimeField object;
	
    public TimestampTripleQueryModelImpl(IQueryPath anExtent, String aField) {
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
    
    public DateTimeField object() 
    {
        return this.object;
    }
    
    /**
     * Calls super first, then adds subjectId, predicate and object in that order. Each field is
     * registered in allFieldNames and allFields under the same name that was passed to its
     * constructor.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        this.subjectId = new StringField(_implementation, "subjectId");
        allFieldNames.add("subjectId");
        allFields.put("subjectId", subjectId);
        
        this.predicate = new StringField(_implementation, "predicate");
        allFieldNames.add("predicate");
        allFields.put("predicate", predicate);
        
        // Using a DateTimeField here is the only structural difference from the string and integer
        // triple models.
        this.object = new DateTimeField(_implementation, "object");
        allFieldNames.add("object");
        allFields.put("object", object);
        
    }
}
