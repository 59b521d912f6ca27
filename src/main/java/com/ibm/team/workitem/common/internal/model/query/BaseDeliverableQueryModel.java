package com.ibm.team.workitem.common.internal.model.query;

import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.workitem.common.internal.model.query.impl.DeliverableQueryModelImpl;

public interface BaseDeliverableQueryModel extends BaseAuditableQueryModel {

    public BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();

    public IStringField name();

    public interface ManyDeliverableQueryModel extends BaseDeliverableQueryModel, IManyItemQueryModel {

    }

    public interface DeliverableQueryModel extends BaseDeliverableQueryModel, ISingleItemQueryModel {

        public static final DeliverableQueryModel ROOT = new DeliverableQueryModelImpl(null, null);

    }
}
