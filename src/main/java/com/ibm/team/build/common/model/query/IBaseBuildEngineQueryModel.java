package com.ibm.team.build.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildEngineQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Query model of build engines.
 */
public interface IBaseBuildEngineQueryModel extends BaseAuditableQueryModel {

    /**
     * Root query model builder.
     */
    public interface IBuildEngineQueryModel extends IBaseBuildEngineQueryModel, ISingleItemQueryModel {

        public static final IBuildEngineQueryModel ROOT = new BuildEngineQueryModelImpl(null, null);

    }
}
