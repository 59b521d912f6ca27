package com.ibm.team.workitem.common.internal.model.query.impl;

import com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl;
import com.ibm.team.process.internal.common.query.impl.TeamAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.BaseCategoryQueryModel;

import java.util.List;
import java.util.Map;

/**
 * The query model of work item categories.
 */
public class CategoryQueryModelImpl extends AuditableQueryModelImpl implements BaseCategoryQueryModel.ManyCategoryQueryModel, BaseCategoryQueryModel.CategoryQueryModel {

    private TeamAreaQueryModelImpl defaultTeamArea;
    private ProjectAreaQueryModelImpl projectArea;
    private StringField internalCategoryId;

    public CategoryQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("Category", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public TeamAreaQueryModelImpl defaultTeamArea() {
        synchronized (this) {
            if (defaultTeamArea == null) {
                defaultTeamArea = new TeamAreaQueryModelImpl(_implementation, "defaultTeamArea"); //$NON-NLS-1$
            }
            return defaultTeamArea;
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

    public StringField internalCategoryId() {
        return internalCategoryId;
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        internalCategoryId = new StringField(_implementation, "internalCategoryId"); //$NON-NLS-1$
        allFieldNames.add("internalCategoryId"); //$NON-NLS-1$
        allFields.put("internalCategoryId", internalCategoryId); //$NON-NLS-1$
        allReferenceNames.add("defaultTeamArea"); //$NON-NLS-1$
        allReferenceNames.add("projectArea"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(String name) {
        if ("defaultTeamArea".equals(name)) { //$NON-NLS-1$
            return defaultTeamArea();
        }
        if ("projectArea".equals(name)) { //$NON-NLS-1$
            return projectArea();
        }
        return super.getReference(name);
    }
}
