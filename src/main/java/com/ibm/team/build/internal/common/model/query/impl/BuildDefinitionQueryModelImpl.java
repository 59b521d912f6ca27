package com.ibm.team.build.internal.common.model.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.impl.ProcessAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

public class BuildDefinitionQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel, IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel {

    public BuildDefinitionQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildDefinition", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private ProcessAreaQueryModelImpl processArea;

    public ProcessAreaQueryModelImpl processArea() {
        synchronized (this) {
            if (processArea == null) {
                processArea = new ProcessAreaQueryModelImpl(_implementation, "processArea"); //$NON-NLS-1$
            }
            return processArea;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("processArea"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("processArea".equals(name)) { //$NON-NLS-1$
            return processArea();
        }
        return super.getReference(name);
    }
}
