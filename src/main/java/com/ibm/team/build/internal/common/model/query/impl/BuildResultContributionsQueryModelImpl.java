package com.ibm.team.build.internal.common.model.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

public class BuildResultContributionsQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel {

    private BuildResultQueryModelImpl buildResult;

    private BuildResultContributionQueryModelImpl contributions;

    private BooleanField deleted;

    public BuildResultContributionsQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildResultContributions", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public BuildResultQueryModelImpl buildResult() {
        synchronized (this) {
            if (buildResult == null) {
                buildResult = new BuildResultQueryModelImpl(_implementation, "buildResult"); //$NON-NLS-1$
            }
            return buildResult;
        }
    }

    /**
     * A result has many contributions, so this reference is many-valued.
     */
    public BuildResultContributionQueryModelImpl contributions() {
        synchronized (this) {
            if (contributions == null) {
                contributions = new BuildResultContributionQueryModelImpl(_implementation, "contributions"); //$NON-NLS-1$
                getImplementation(contributions).setSingleValueRef(false);
            }
            return contributions;
        }
    }

    public BooleanField deleted() {
        return deleted;
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        deleted = new BooleanField(_implementation, "deleted"); //$NON-NLS-1$
        allFieldNames.add("deleted"); //$NON-NLS-1$
        allFields.put("deleted", deleted); //$NON-NLS-1$
        allReferenceNames.add("buildResult"); //$NON-NLS-1$
        allReferenceNames.add("contributions"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("buildResult".equals(name)) { //$NON-NLS-1$
            return buildResult();
        }
        if ("contributions".equals(name)) { //$NON-NLS-1$
            return contributions();
        }
        return super.getReference(name);
    }
}
