package com.ibm.team.build.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Query model of build results.
 */
public interface IBaseBuildResultQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the build definition the result was built from
     */
    public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinition();

    /**
     * Root query model builder.
     */
    public interface IBuildResultQueryModel extends IBaseBuildResultQueryModel, ISingleItemQueryModel {

        public static final IBuildResultQueryModel ROOT = new BuildResultQueryModelImpl(null, null);

    }
}
