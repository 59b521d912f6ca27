package com.ibm.team.build.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * Query model of build definitions.
 */
public interface IBaseBuildDefinitionQueryModel extends BaseAuditableQueryModel {

    /**
     * Root query model builder.
     */
    public interface IBuildDefinitionQueryModel extends IBaseBuildDefinitionQueryModel, ISingleItemQueryModel {

        public static final IBuildDefinitionQueryModel ROOT = new BuildDefinitionQueryModelImpl(null, null);

    }
}
