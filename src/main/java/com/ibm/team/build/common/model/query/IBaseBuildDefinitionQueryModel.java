package com.ibm.team.build.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Query model of build definitions.
 */
public interface IBaseBuildDefinitionQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the id of the build definition
     */
    public IStringField id();

    /**
     * Root query model builder.
     */
    public interface IBuildDefinitionQueryModel extends IBaseBuildDefinitionQueryModel, ISingleItemQueryModel {

        public static final IBuildDefinitionQueryModel ROOT = new BuildDefinitionQueryModelImpl(null, null);

    }

    /**
     * Many-valued form, as a build engine's supported build definitions.
     */
    public interface IManyBuildDefinitionQueryModel extends IBaseBuildDefinitionQueryModel, IManyItemQueryModel {
    }
}
