/*
 * Declares an I-prefixed query model for logging class details, with the same single className
 * string field plus single-item and many-item variants. ROOT is built from
 * LoggingClassDetailsQueryModelImpl, so that class must implement ILoggingClassDetailsQueryModel
 * for this assignment to compile.
 */
package com.ibm.team.repository.service.internal.serviceability.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.serviceability.query.impl.LoggingClassDetailsQueryModelImpl;

public interface IBaseLoggingClassDetailsQueryModel extends BaseSimpleItemQueryModel {
    
    IStringField              className();
    
    public interface ILoggingClassDetailsQueryModel extends IBaseLoggingClassDetailsQueryModel, ISingleItemQueryModel {
        ILoggingClassDetailsQueryModel ROOT = new LoggingClassDetailsQueryModelImpl(null, null);
    }
    
    public interface IManyLoggingClassDetailsQueryModel extends IBaseLoggingClassDetailsQueryModel, IManyItemQueryModel {}
}
