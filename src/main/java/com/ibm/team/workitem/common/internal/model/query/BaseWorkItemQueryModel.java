package com.ibm.team.workitem.common.internal.model.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

public interface BaseWorkItemQueryModel extends BaseAuditableQueryModel {

    public interface ManyWorkItemQueryModel extends BaseWorkItemQueryModel, IManyItemQueryModel {

    }

    public interface WorkItemQueryModel extends BaseWorkItemQueryModel, ISingleItemQueryModel {

    }
}
