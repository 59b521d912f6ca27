package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildRequestQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseBuildRequestQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the build result of the request; missing once the result is deleted
     */
    public BaseBuildResultQueryModel.BuildResultQueryModel buildResult();

    public interface BuildRequestQueryModel extends BaseBuildRequestQueryModel, ISingleItemQueryModel {

        public static final BuildRequestQueryModel ROOT = new BuildRequestQueryModelImpl(null, null);

    }
}
