/*
 * Helper query model for a subject/predicate/object triple in which all three parts are string
 * fields. The single and many nested interfaces expose the same three fields.
 */
package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * subjectId predicate object.
 * <br>
 * All of these values are strings.
 */
public interface BaseStringTripleQueryModel extends BaseHelperQueryModel {
    
    public IStringField subjectId();
    
    public IStringField predicate();
    
    /**
     * The object is a string field here, while the timestamp triple model uses a date-time field
     * in this position.
     */
    public IStringField object();
    
    public interface StringTripleQueryModel extends BaseStringTripleQueryModel, ISingleQueryModel {
        
    }
    
    public interface ManyStringTripleQueryModel extends BaseStringTripleQueryModel, IManyQueryModel {
        
    }
    
}
