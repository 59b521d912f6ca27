package com.ibm.team.workitem.common.internal.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

public class WorkItemQueryModelImpl extends AuditableQueryModelImpl implements BaseWorkItemQueryModel.ManyWorkItemQueryModel, BaseWorkItemQueryModel.WorkItemQueryModel {

    public WorkItemQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("WorkItem", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
