/*
 * Declares the read-access-list query model, whose only addition to the auditable model is a
 * reference to contributors, in single-item and many-item variants.
 */
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.internal.common.query.impl.ReadAccessListQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseReadAccessListQueryModel extends BaseAuditableQueryModel {

    /**
     * The reference is typed as the many-item contributor model, so it addresses a set of
     * contributors.
     */
    public com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ManyContributorQueryModel internalContributors();

    public interface ReadAccessListQueryModel extends BaseReadAccessListQueryModel, ISingleItemQueryModel {

        public static final ReadAccessListQueryModel ROOT = new ReadAccessListQueryModelImpl(null, null);

    }

    public interface ManyReadAccessListQueryModel extends BaseReadAccessListQueryModel, IManyItemQueryModel {

    }
}
