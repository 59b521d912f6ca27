package com.ibm.team.workitem.common.internal.model.query;

import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

public interface BaseWorkItemQueryModel extends BaseAuditableQueryModel {

    public IBooleanField archived();

    public INumericField id();

    public BaseCategoryQueryModel.CategoryQueryModel category();

    public BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();

    public interface ManyWorkItemQueryModel extends BaseWorkItemQueryModel, IManyItemQueryModel {

    }

    public interface WorkItemQueryModel extends BaseWorkItemQueryModel, ISingleItemQueryModel {

        public static final WorkItemQueryModel ROOT = new WorkItemQueryModelImpl(null, null);

    }
}
