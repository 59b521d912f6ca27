package com.ibm.team.build.internal.common.model.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;

public class BuildResultContributionQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildResultContributionQueryModel.ManyBuildResultContributionQueryModel {

    private StringField extendedContributionTypeId;

    private ItemHandleQueryModelImpl extendedContribution;

    public BuildResultContributionQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildResultContribution", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField extendedContributionTypeId() {
        return extendedContributionTypeId;
    }

    public ItemHandleQueryModelImpl extendedContribution() {
        synchronized (this) {
            if (extendedContribution == null) {
                extendedContribution = new ItemHandleQueryModelImpl(_implementation, "extendedContribution"); //$NON-NLS-1$
            }
            return extendedContribution;
        }
    }

    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        extendedContributionTypeId = new StringField(_implementation, "extendedContributionTypeId"); //$NON-NLS-1$
        allFieldNames.add("extendedContributionTypeId"); //$NON-NLS-1$
        allFields.put("extendedContributionTypeId", extendedContributionTypeId); //$NON-NLS-1$
        allReferenceNames.add("extendedContribution"); //$NON-NLS-1$
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("extendedContribution".equals(name)) { //$NON-NLS-1$
            return extendedContribution();
        }
        return super.getReference(name);
    }
}
