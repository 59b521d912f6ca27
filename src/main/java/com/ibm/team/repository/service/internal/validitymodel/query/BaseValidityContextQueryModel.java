/*
 * Declares the query surface for validity context items, which expose only a string name field, in
 * many-valued and single-valued flavours plus a root instance.
 */
package com.ibm.team.repository.service.internal.validitymodel.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.validitymodel.query.impl.ValidityContextQueryModelImpl;

public interface BaseValidityContextQueryModel extends BaseSimpleItemQueryModel {
    public IStringField name();
    public interface ManyValidityContextQueryModel extends BaseValidityContextQueryModel, IManyItemQueryModel {}
    public interface ValidityContextQueryModel extends BaseValidityContextQueryModel, ISingleItemQueryModel {
        /**
         * Built with a null extent and field, unlike the instance ValidityInfoQueryModelImpl makes
         * for its validityContext reference from its own path and a field name.
         */
        public static final ValidityContextQueryModel ROOT = new ValidityContextQueryModelImpl(null, null);
    }
}
