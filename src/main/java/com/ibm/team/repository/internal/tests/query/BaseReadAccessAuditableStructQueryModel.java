/*
 * Declares the query model for an auditable structure with one string field, text; the many and
 * single variants add only their marker interfaces, and the single variant carries a ROOT
 * instance.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.query.impl.ReadAccessAuditableStructQueryModelImpl;

public interface BaseReadAccessAuditableStructQueryModel extends BaseAuditableQueryModel {
    public IStringField text();
    
    public interface ManyReadAccessAuditableStructQueryModel extends BaseReadAccessAuditableStructQueryModel, IManyItemQueryModel {
    }
    
    public interface ReadAccessAuditableStructQueryModel extends BaseReadAccessAuditableStructQueryModel, ISingleItemQueryModel {
        /**
         * ROOT is built once with a null extent and a null field name, and every caller shares
         * that one instance.
         */
        public static final ReadAccessAuditableStructQueryModel ROOT = new ReadAccessAuditableStructQueryModelImpl(null, null);
    }
}
