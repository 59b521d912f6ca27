package com.ibm.team.build.internal.common.model.query;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseBuildDefinitionQueryModel extends BaseAuditableQueryModel {

    /**
     * @return the process area the build definition belongs to
     */
    public BaseProcessAreaQueryModel.ProcessAreaQueryModel processArea();

    public interface BuildDefinitionQueryModel extends BaseBuildDefinitionQueryModel, ISingleItemQueryModel {

        public static final BuildDefinitionQueryModel ROOT = new BuildDefinitionQueryModelImpl(null, null);

    }
}
