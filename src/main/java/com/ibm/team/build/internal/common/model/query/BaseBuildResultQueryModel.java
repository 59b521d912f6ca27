package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseBuildResultQueryModel extends BaseAuditableQueryModel {

    public BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel buildDefinition();

    /**
     * @return the time the build started (milliseconds since 1970)
     */
    public INumericField buildStartTime();

    public interface BuildResultQueryModel extends BaseBuildResultQueryModel, ISingleItemQueryModel {

    }
}
