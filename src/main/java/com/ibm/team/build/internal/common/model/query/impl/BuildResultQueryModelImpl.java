package com.ibm.team.build.internal.common.model.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

public class BuildResultQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildResultQueryModel.BuildResultQueryModel, IBaseBuildResultQueryModel.IBuildResultQueryModel {

    private NumericField buildStartTime;

    private StringField buildState;

    private BooleanField personalBuild;

    private StringField label;

    private BooleanField deleteAllowed;

    private BuildDefinitionQueryModelImpl buildDefinition;

    public BuildResultQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildResult", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public NumericField buildStartTime() {
        return buildStartTime;
    }

    public StringField buildState() {
        return buildState;
    }

    public BooleanField personalBuild() {
        return personalBuild;
    }

    public StringField label() {
        return label;
    }

    public BooleanField deleteAllowed() {
        return deleteAllowed;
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
        buildState = new StringField(_implementation, "buildState"); //$NON-NLS-1$
        allFieldNames.add("buildState"); //$NON-NLS-1$
        allFields.put("buildState", buildState); //$NON-NLS-1$
        personalBuild = new BooleanField(_implementation, "personalBuild"); //$NON-NLS-1$
        allFieldNames.add("personalBuild"); //$NON-NLS-1$
        allFields.put("personalBuild", personalBuild); //$NON-NLS-1$
        label = new StringField(_implementation, "label"); //$NON-NLS-1$
        allFieldNames.add("label"); //$NON-NLS-1$
        allFields.put("label", label); //$NON-NLS-1$
        deleteAllowed = new BooleanField(_implementation, "deleteAllowed"); //$NON-NLS-1$
        allFieldNames.add("deleteAllowed"); //$NON-NLS-1$
        allFields.put("deleteAllowed", deleteAllowed); //$NON-NLS-1$
        allReferenceNames.add("buildDefinition"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("buildDefinition".equals(name)) { //$NON-NLS-1$
            return buildDefinition();
        }
        return super.getReference(name);
    }
}
