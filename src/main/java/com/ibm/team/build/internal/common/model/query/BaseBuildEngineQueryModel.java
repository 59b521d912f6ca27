package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildEngineQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseBuildEngineQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the process area the build engine belongs to
     */
    public BaseProcessAreaQueryModel.ProcessAreaQueryModel processArea();

    public interface BuildEngineQueryModel extends BaseBuildEngineQueryModel, ISingleItemQueryModel {

        public static final BuildEngineQueryModel ROOT = new BuildEngineQueryModelImpl(null, null);

    }
}
