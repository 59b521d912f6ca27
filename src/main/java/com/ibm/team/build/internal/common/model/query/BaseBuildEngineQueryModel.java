package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildEngineQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseBuildEngineQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the id of the build engine
     */
    public IStringField id();

    /**
     * @return whether the build engine is active
     */
    public IBooleanField active();

    /**
     * @return the process area the build engine belongs to
     */
    public BaseProcessAreaQueryModel.ProcessAreaQueryModel processArea();

    /**
     * @return the build definitions the build engine supports
     */
    public BaseBuildDefinitionQueryModel.ManyBuildDefinitionQueryModel supportedBuildDefinitions();

    public interface BuildEngineQueryModel extends BaseBuildEngineQueryModel, ISingleItemQueryModel {

        public static final BuildEngineQueryModel ROOT = new BuildEngineQueryModelImpl(null, null);

    }
}
