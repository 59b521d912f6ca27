/*
 * Describes the fields a query over development lines can test: the base interface lists name, id,
 * the archived flag and the owning project area. Its two nested interfaces add single-item or
 * many-item behavior, and ROOT is the starting point for building a query path.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.DevelopmentLineQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseDevelopmentLineQueryModel extends BaseAuditableQueryModel {

    public IStringField name();

    public IStringField id();

    public IBooleanField archived();

    /**
     * Returns the single-valued project area model, so a condition can continue into the fields of
     * that area.
     */
    public com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel.ProjectAreaQueryModel internalProjectArea();

    public interface DevelopmentLineQueryModel extends BaseDevelopmentLineQueryModel, ISingleItemQueryModel {

        public static final DevelopmentLineQueryModel ROOT = new DevelopmentLineQueryModelImpl(null, null);

    }

    public interface ManyDevelopmentLineQueryModel extends BaseDevelopmentLineQueryModel, IManyItemQueryModel {

    }
}
