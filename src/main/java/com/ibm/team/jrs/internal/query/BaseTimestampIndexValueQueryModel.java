/*
 * Helper query model pairing a string key with a date-time value, so a condition can match a key
 * and test its timestamp. The single and many nested interfaces share both fields.
 */
package com.ibm.team.jrs.internal.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * String key -> timestamp value
 */
@SuppressWarnings( "all" )
public interface BaseTimestampIndexValueQueryModel extends BaseHelperQueryModel {
    
    public IStringField key();
    
    /**
     * Typed as IDateTimeField, whereas BaseStringIndexValueQueryModel types its value as a string
     * field.
     */
    public IDateTimeField value();
    
    public interface TimestampIndexValueQueryModel extends BaseTimestampIndexValueQueryModel, ISingleQueryModel {
        
    }
    
    public interface ManyTimestampIndexValueQueryModel extends BaseTimestampIndexValueQueryModel, IManyQueryModel {
        
    }
    
}
