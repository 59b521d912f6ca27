/*
 * Query model for ReportQueryDescriptor items, extending the core descriptor model with two
 * references: report, to a report descriptor model, and folder, to a folder descriptor model. Both
 * are built lazily by their accessors under a lock on this, listed by name in initProperties and
 * resolved by the same names in getReference. This lets callers chain into the referenced models,
 * for example report().id() or folder().parent().
 */
package com.ibm.team.reports.common.internal.query.impl;

public class ReportQueryDescriptorQueryModelImpl extends com.ibm.team.reports.common.internal.query.impl.CoreDescriptorQueryModelImpl implements com.ibm.team.reports.common.internal.query.BaseReportQueryDescriptorQueryModel.ManyReportQueryDescriptorQueryModel, com.ibm.team.reports.common.internal.query.BaseReportQueryDescriptorQueryModel.ReportQueryDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseReportQueryDescriptorQueryModel.IManyReportQueryDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseReportQueryDescriptorQueryModel.IReportQueryDescriptorQueryModel {

    public ReportQueryDescriptorQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
        // Runs after the CoreDescriptor constructor has set its item type, and sets this class's
        // own type on the same _implementation.
        super(anExtent, aField);
        _implementation.setItemType("ReportQueryDescriptor", "com.ibm.team.reports");
    }

    private com.ibm.team.reports.common.internal.query.impl.ReportDescriptorQueryModelImpl report;

    public com.ibm.team.reports.common.internal.query.impl.ReportDescriptorQueryModelImpl report() {
        synchronized (this) {
            if (report == null) {
                report = new com.ibm.team.reports.common.internal.query.impl.ReportDescriptorQueryModelImpl(_implementation, "report");
            }
            return report;
        }
    }

    private com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl folder;

    public com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl folder() {
        synchronized (this) {
            if (folder == null) {
                folder = new com.ibm.team.reports.common.internal.query.impl.FolderDescriptorQueryModelImpl(_implementation, "folder");
            }
            return folder;
        }
    }

    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("report");
        allReferenceNames.add("folder");
    }

    /**
     * Tests report, then folder; any other name, null included, passes to the superclass, and
     * since CoreDescriptorQueryModelImpl does not override getReference, lookup continues further
     * up.
     */
    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(java.lang.String name) {
        if ("report".equals(name)) {
            return report();
        }
        if ("folder".equals(name)) {
            return folder();
        }
        return super.getReference(name);
    }
}
