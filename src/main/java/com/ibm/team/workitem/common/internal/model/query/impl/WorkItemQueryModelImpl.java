package com.ibm.team.workitem.common.internal.model.query.impl;

import com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

import java.util.List;
import java.util.Map;

public class WorkItemQueryModelImpl extends AuditableQueryModelImpl implements BaseWorkItemQueryModel.ManyWorkItemQueryModel, BaseWorkItemQueryModel.WorkItemQueryModel {

    private BooleanField archived;
    private NumericField id;
    private CategoryQueryModelImpl category;
    private ProjectAreaQueryModelImpl projectArea;

    public WorkItemQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("WorkItem", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public BooleanField archived() {
        return archived;
    }

    public NumericField id() {
        return id;
    }

    public CategoryQueryModelImpl category() {
        synchronized (this) {
            if (category == null) {
                category = new CategoryQueryModelImpl(_implementation, "category"); //$NON-NLS-1$
            }
            return category;
        }
    }

    public ProjectAreaQueryModelImpl projectArea() {
        synchronized (this) {
            if (projectArea == null) {
                projectArea = new ProjectAreaQueryModelImpl(_implementation, "projectArea"); //$NON-NLS-1$
            }
            return projectArea;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
        allFieldNames.add("archived"); //$NON-NLS-1$
        allFields.put("archived", archived); //$NON-NLS-1$
        id = new NumericField(_implementation, "id", Integer.class.getName()); //$NON-NLS-1$
        allFieldNames.add("id"); //$NON-NLS-1$
        allFields.put("id", id); //$NON-NLS-1$
        allReferenceNames.add("category"); //$NON-NLS-1$
        allReferenceNames.add("projectArea"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(String name) {
        if ("category".equals(name)) { //$NON-NLS-1$
            return category();
        }
        if ("projectArea".equals(name)) { //$NON-NLS-1$
            return projectArea();
        }
        return super.getReference(name);
    }
}
