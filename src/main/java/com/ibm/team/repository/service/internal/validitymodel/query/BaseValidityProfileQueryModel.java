/*
 * Declares the query surface for auditable validity profile items with string name and description
 * fields. It comes in many-valued and single-valued flavours, with a root instance on the
 * single-valued one.
 */
package com.ibm.team.repository.service.internal.validitymodel.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.validitymodel.query.impl.ValidityProfileQueryModelImpl;

public interface BaseValidityProfileQueryModel extends BaseAuditableQueryModel {
    public IStringField name();
    public IStringField description();
    public interface ManyValidityProfileQueryModel extends BaseValidityProfileQueryModel, IManyItemQueryModel {}
    public interface ValidityProfileQueryModel extends BaseValidityProfileQueryModel, ISingleItemQueryModel {
        /**
         * Like the other roots here, it starts a path with no parent extent or field.
         */
        public static final ValidityProfileQueryModel ROOT = new ValidityProfileQueryModelImpl(null, null);
    }
}
