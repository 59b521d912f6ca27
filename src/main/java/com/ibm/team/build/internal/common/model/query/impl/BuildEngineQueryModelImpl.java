package com.ibm.team.build.internal.common.model.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.process.internal.common.query.impl.ProcessAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

public class BuildEngineQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildEngineQueryModel.BuildEngineQueryModel, IBaseBuildEngineQueryModel.IBuildEngineQueryModel {

    private StringField id;

    private BooleanField active;

    private ProcessAreaQueryModelImpl processArea;

    private BuildDefinitionQueryModelImpl supportedBuildDefinitions;

    public BuildEngineQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildEngine", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField id() {
        return id;
    }

    public BooleanField active() {
        return active;
    }

    public ProcessAreaQueryModelImpl processArea() {
        synchronized (this) {
            if (processArea == null) {
                processArea = new ProcessAreaQueryModelImpl(_implementation, "processArea"); //$NON-NLS-1$
            }
            return processArea;
        }
    }

    public BuildDefinitionQueryModelImpl supportedBuildDefinitions() {
        synchronized (this) {
            if (supportedBuildDefinitions == null) {
                supportedBuildDefinitions = new BuildDefinitionQueryModelImpl(_implementation, "supportedBuildDefinitions"); //$NON-NLS-1$
                // an engine supports many build definitions
                getImplementation(supportedBuildDefinitions).setSingleValueRef(false);
            }
            return supportedBuildDefinitions;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        id = new StringField(_implementation, "id"); //$NON-NLS-1$
        allFieldNames.add("id"); //$NON-NLS-1$
        allFields.put("id", id); //$NON-NLS-1$
        active = new BooleanField(_implementation, "active"); //$NON-NLS-1$
        allFieldNames.add("active"); //$NON-NLS-1$
        allFields.put("active", active); //$NON-NLS-1$
        allReferenceNames.add("processArea"); //$NON-NLS-1$
        allReferenceNames.add("supportedBuildDefinitions"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("processArea".equals(name)) { //$NON-NLS-1$
            return processArea();
        }
        if ("supportedBuildDefinitions".equals(name)) { //$NON-NLS-1$
            return supportedBuildDefinitions();
        }
        return super.getReference(name);
    }
}
