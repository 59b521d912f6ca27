/*
 * Query model for SharableDescriptor items and the superclass of the folder and report descriptor
 * models, adding a boolean shared field and three references: owner to a contributor model,
 * projectArea to a project area model and processArea to a process area model. The shared field is
 * created in initProperties, while the reference models are created on first use by their
 * accessors under a lock on this. Subclasses call super.initProperties and fall back to
 * super.getReference, so what is registered here is also reachable from folder and report models.
 */
package com.ibm.team.reports.common.internal.query.impl;

public class SharableDescriptorQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements com.ibm.team.reports.common.internal.query.BaseSharableDescriptorQueryModel.ManySharableDescriptorQueryModel, com.ibm.team.reports.common.internal.query.BaseSharableDescriptorQueryModel.SharableDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseSharableDescriptorQueryModel.IManySharableDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseSharableDescriptorQueryModel.ISharableDescriptorQueryModel {

    public SharableDescriptorQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
        super(anExtent, aField);
        // Subclass constructors run after this one and call setItemType again on the same
        // _implementation with their own type name.
        _implementation.setItemType("SharableDescriptor", "com.ibm.team.reports");
    }

    private com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl owner;

    /**
     * Lazily built and guarded by the lock on this, like projectArea() and processArea(), so every
     * call on one instance returns the same contributor model.
     */
    public com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl owner() {
        synchronized (this) {
            if (owner == null) {
                owner = new com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl(_implementation, "owner");
            }
            return owner;
        }
    }

    private com.ibm.team.process.internal.common.query.impl.ProcessAreaQueryModelImpl processArea;

    public com.ibm.team.process.internal.common.query.impl.ProcessAreaQueryModelImpl processArea() {
        synchronized (this) {
            if (processArea == null) {
                processArea = new com.ibm.team.process.internal.common.query.impl.ProcessAreaQueryModelImpl(_implementation, "processArea");
            }
            return processArea;
        }
    }

    private com.ibm.team.repository.common.internal.querypath.BooleanField shared;

    /**
     * Null until initProperties has run, since the field is assigned only there.
     */
    public com.ibm.team.repository.common.internal.querypath.BooleanField shared() {
        return shared;
    }

    private com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl projectArea;

    public com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl projectArea() {
        synchronized (this) {
            if (projectArea == null) {
                projectArea = new com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl(_implementation, "projectArea");
            }
            return projectArea;
        }
    }

    /**
     * References are only named here; their models are created later by owner(), projectArea() and
     * processArea(), or through getReference, while shared is built at once and stored in both
     * allFieldNames and allFields.
     */
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("owner");
        allReferenceNames.add("projectArea");
        allReferenceNames.add("processArea");
        shared = new com.ibm.team.repository.common.internal.querypath.BooleanField(_implementation, "shared");
        allFieldNames.add("shared");
        allFields.put("shared", shared);
    }

    /**
     * Unknown names, including null, reach super.getReference, because each equals test is made on
     * the string literal and returns false for null.
     */
    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(java.lang.String name) {
        if ("owner".equals(name)) {
            return owner();
        }
        if ("projectArea".equals(name)) {
            return projectArea();
        }
        if ("processArea".equals(name)) {
            return processArea();
        }
        return super.getReference(name);
    }
}
