package com.ibm.team.build.internal.common.model.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.internal.common.model.query.BaseBuildRequestQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

public class BuildRequestQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildRequestQueryModel.BuildRequestQueryModel {

    private BuildResultQueryModelImpl buildResult;

    public BuildRequestQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildRequest", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public BuildResultQueryModelImpl buildResult() {
        synchronized (this) {
            if (buildResult == null) {
                buildResult = new BuildResultQueryModelImpl(_implementation, "buildResult"); //$NON-NLS-1$
            }
            return buildResult;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("buildResult"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("buildResult".equals(name)) { //$NON-NLS-1$
            return buildResult();
        }
        return super.getReference(name);
    }
}
