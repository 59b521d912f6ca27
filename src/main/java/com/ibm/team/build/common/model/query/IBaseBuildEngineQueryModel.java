package com.ibm.team.build.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildEngineQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Query model of build engines.
 */
public interface IBaseBuildEngineQueryModel extends BaseAuditableQueryModel {

    /**
     * @return whether the build engine is active
     */
    public IBooleanField active();

    /**
     * @return the build definitions the build engine supports
     */
    public IBaseBuildDefinitionQueryModel.IManyBuildDefinitionQueryModel supportedBuildDefinitions();

    /**
     * Root query model builder.
     */
    public interface IBuildEngineQueryModel extends IBaseBuildEngineQueryModel, ISingleItemQueryModel {

        public static final IBuildEngineQueryModel ROOT = new BuildEngineQueryModelImpl(null, null);

    }
}
