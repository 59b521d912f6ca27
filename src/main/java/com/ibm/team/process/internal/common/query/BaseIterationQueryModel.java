/*
 * Describes the fields a query over iterations can test, and how a query reaches related items.
 * internalDevelopmentLine, internalParent and iterationType each return a single-item model of the
 * related type, so a path can go from an iteration to its development line, its parent iteration
 * or its type. The nested interfaces add single-item and many-item behavior.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.IterationQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseIterationQueryModel extends BaseAuditableQueryModel {

    public IStringField name();

    public IStringField id();

    public IBooleanField archived();

    public IBooleanField internalHasDeliverable();

    public com.ibm.team.process.internal.common.query.BaseDevelopmentLineQueryModel.DevelopmentLineQueryModel internalDevelopmentLine();

    /**
     * Points back at IterationQueryModel itself, so parent links can be chained through nested
     * iterations.
     */
    public com.ibm.team.process.internal.common.query.BaseIterationQueryModel.IterationQueryModel internalParent();

    public com.ibm.team.process.internal.common.query.BaseIterationTypeQueryModel.IterationTypeQueryModel iterationType();

    public interface IterationQueryModel extends BaseIterationQueryModel, ISingleItemQueryModel {

        public static final IterationQueryModel ROOT = new IterationQueryModelImpl(null, null);

    }

    public interface ManyIterationQueryModel extends BaseIterationQueryModel, IManyItemQueryModel {

    }
}
