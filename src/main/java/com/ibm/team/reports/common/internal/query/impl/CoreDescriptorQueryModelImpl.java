/*
 * Query model for CoreDescriptor items in the com.ibm.team.reports namespace; it adds no fields or
 * references of its own and only sets that item type on the inherited _implementation, which the
 * report query descriptor model then builds on as its superclass.
 */
package com.ibm.team.reports.common.internal.query.impl;

public class CoreDescriptorQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements com.ibm.team.reports.common.internal.query.BaseCoreDescriptorQueryModel.ManyCoreDescriptorQueryModel, com.ibm.team.reports.common.internal.query.BaseCoreDescriptorQueryModel.CoreDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseCoreDescriptorQueryModel.IManyCoreDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseCoreDescriptorQueryModel.ICoreDescriptorQueryModel {

    public CoreDescriptorQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
        super(anExtent, aField);
        _implementation.setItemType("CoreDescriptor", "com.ibm.team.reports");
    }
}
