/*
 * Helper query model for a key/value pair in which both sides are strings, so a condition can test
 * a key and its value together. The single and many nested interfaces carry the same two fields.
 */
package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * String key = string value
 */
@SuppressWarnings( "all" )
public interface BaseStringIndexValueQueryModel extends BaseHelperQueryModel {
    
    public IStringField key();
    
    public IStringField value();
    
    public interface StringIndexValueQueryModel extends BaseStringIndexValueQueryModel, ISingleQueryModel {
        
    }
    
    /**
     * Differs from StringIndexValueQueryModel only in extending IManyQueryModel.
     */
    public interface ManyStringIndexValueQueryModel extends BaseStringIndexValueQueryModel, IManyQueryModel {
        
    }
    
}
