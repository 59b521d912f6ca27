package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseBuildDefinitionQueryModel extends BaseAuditableQueryModel {

    public interface BuildDefinitionQueryModel extends BaseBuildDefinitionQueryModel, ISingleItemQueryModel {

    }
}
