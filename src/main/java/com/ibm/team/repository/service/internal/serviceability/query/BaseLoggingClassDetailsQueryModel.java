/*
 * Declares the query model for logging class details, with a single queryable string field,
 * className. It also declares single-item and many-item variants that add the matching query
 * interfaces. Queries start from ROOT, a LoggingClassDetailsQueryModelImpl built with both
 * constructor arguments null.
 */
package com.ibm.team.repository.service.internal.serviceability.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.serviceability.query.impl.LoggingClassDetailsQueryModelImpl;

public interface BaseLoggingClassDetailsQueryModel extends BaseSimpleItemQueryModel {
    
    IStringField              className();
    
    public interface LoggingClassDetailsQueryModel extends BaseLoggingClassDetailsQueryModel, ISingleItemQueryModel {
        /**
         * As an interface field, this is implicitly public static final, so one shared instance
         * serves every query.
         */
        LoggingClassDetailsQueryModel ROOT = new LoggingClassDetailsQueryModelImpl(null, null);
    }
    
    public interface ManyLoggingClassDetailsQueryModel extends BaseLoggingClassDetailsQueryModel, IManyItemQueryModel {}
}
