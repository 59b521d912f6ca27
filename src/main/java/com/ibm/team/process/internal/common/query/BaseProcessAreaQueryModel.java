/*
 * Describes the query fields of a process area: its name and archived flag, single-valued
 * navigation to its project area, and many-valued navigation to its contributors. ROOT in the
 * single-item interface begins a query path, while the many-item interface marks a
 * collection-valued reference.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.ProcessAreaQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseProcessAreaQueryModel extends BaseAuditableQueryModel {

    public IStringField name();

    public IBooleanField archived();

    public com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();

    /**
     * Many-valued, unlike projectArea, so conditions on it range over a set of contributors.
     */
    public com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ManyContributorQueryModel contributors();

    public interface ProcessAreaQueryModel extends BaseProcessAreaQueryModel, ISingleItemQueryModel {

        public static final ProcessAreaQueryModel ROOT = new ProcessAreaQueryModelImpl(null, null);

    }

    public interface ManyProcessAreaQueryModel extends BaseProcessAreaQueryModel, IManyItemQueryModel {

    }
}
