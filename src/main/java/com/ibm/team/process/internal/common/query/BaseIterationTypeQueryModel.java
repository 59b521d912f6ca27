/*
 * Describes the query fields of an iteration type; id is the only field listed beyond those
 * inherited from BaseAuditableQueryModel. BaseIterationQueryModel.iterationType returns the
 * single-item model declared here.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.IterationTypeQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseIterationTypeQueryModel extends BaseAuditableQueryModel {

    public IStringField id();

    public interface IterationTypeQueryModel extends BaseIterationTypeQueryModel, ISingleItemQueryModel {

        /**
         * Starting point for a query path over iteration types.
         */
        public static final IterationTypeQueryModel ROOT = new IterationTypeQueryModelImpl(null, null);

    }

    public interface ManyIterationTypeQueryModel extends BaseIterationTypeQueryModel, IManyItemQueryModel {

    }
}
