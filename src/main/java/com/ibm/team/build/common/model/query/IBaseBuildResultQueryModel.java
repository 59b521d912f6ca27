package com.ibm.team.build.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Query model of build results.
 */
public interface IBaseBuildResultQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the build definition the result was built from
     */
    public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinition();

    /**
     * @return the time the build started (milliseconds since 1970)
     */
    public INumericField buildStartTime();

    /**
     * @return the state of the build (a BuildState name)
     */
    public IStringField buildState();


    /**
     * @return whether the build is a personal build
     */
    public IBooleanField personalBuild();



    /**
     * Root query model builder.
     */
    public interface IBuildResultQueryModel extends IBaseBuildResultQueryModel, ISingleItemQueryModel {

        public static final IBuildResultQueryModel ROOT = new BuildResultQueryModelImpl(null, null);

    }
}
