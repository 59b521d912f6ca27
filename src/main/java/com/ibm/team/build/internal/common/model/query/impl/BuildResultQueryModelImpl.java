package com.ibm.team.build.internal.common.model.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

public class BuildResultQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildResultQueryModel.BuildResultQueryModel, IBaseBuildResultQueryModel.IBuildResultQueryModel {

    private NumericField buildStartTime;

    private BuildDefinitionQueryModelImpl buildDefinition;

    public BuildResultQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildResult", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public NumericField buildStartTime() {
        return buildStartTime;
    }

    public BuildDefinitionQueryModelImpl buildDefinition() {
        synchronized (this) {
            if (buildDefinition == null) {
                buildDefinition = new BuildDefinitionQueryModelImpl(_implementation, "buildDefinition"); //$NON-NLS-1$
            }
            return buildDefinition;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        buildStartTime = new NumericField(_implementation, "buildStartTime", Long.class.getName()); //$NON-NLS-1$
        allFieldNames.add("buildStartTime"); //$NON-NLS-1$
        allFields.put("buildStartTime", buildStartTime); //$NON-NLS-1$
        allReferenceNames.add("buildDefinition"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("buildDefinition".equals(name)) { //$NON-NLS-1$
            return buildDefinition();
        }
        return super.getReference(name);
    }
}
