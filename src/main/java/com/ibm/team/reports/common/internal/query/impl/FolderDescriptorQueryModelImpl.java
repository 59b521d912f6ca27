/*
 * Query model for FolderDescriptor items, extending the sharable descriptor model with one
 * reference, parent, that points to another folder model. The name "parent" is listed in
 * initProperties and resolved in getReference, which returns the same lazily built model that
 * parent() returns; any other name goes on to the superclass.
 */
package com.ibm.team.reports.common.internal.query.impl;

public class FolderDescriptorQueryModelImpl extends com.ibm.team.reports.common.internal.query.impl.SharableDescriptorQueryModelImpl implements com.ibm.team.reports.common.internal.query.BaseFolderDescriptorQueryModel.ManyFolderDescriptorQueryModel, com.ibm.team.reports.common.internal.query.BaseFolderDescriptorQueryModel.FolderDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseFolderDescriptorQueryModel.IManyFolderDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseFolderDescriptorQueryModel.IFolderDescriptorQueryModel {

    public FolderDescriptorQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
        super(anExtent, aField);
        _implementation.setItemType("FolderDescriptor", "com.ibm.team.reports");
    }

    private com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl parent;

    /**
     * Built on first call rather than in the constructor, since each folder model would otherwise
     * build its own parent folder model without end; the lock on this keeps concurrent first calls
     * from creating two instances.
     */
    public com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl parent() {
        synchronized (this) {
            if (parent == null) {
                parent = new com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl(_implementation, "parent");
            }
            return parent;
        }
    }

    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("parent");
    }

    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(java.lang.String name) {
        if ("parent".equals(name)) {
            return parent();
        }
        return super.getReference(name);
    }
}
