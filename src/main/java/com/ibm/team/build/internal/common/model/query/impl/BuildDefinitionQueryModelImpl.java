package com.ibm.team.build.internal.common.model.query.impl;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

public class BuildDefinitionQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel, IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel {

    public BuildDefinitionQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("BuildDefinition", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
