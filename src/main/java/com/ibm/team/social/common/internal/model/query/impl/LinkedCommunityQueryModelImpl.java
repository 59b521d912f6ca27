/*
 * Implements the linked community query model on top of SimpleItemQueryModelImpl. The constructor
 * tags the model with its item type. initProperties registers entryUri as a field and owner as a
 * reference. getReference resolves the name owner to a lazily built handle model. One class serves
 * both the single-item and many-item interfaces.
 */
package com.ibm.team.social.common.internal.model.query.impl;

import java.util.List;
import java.util.Map;

/**
 * Social Query Model
 * 
 * 
 */
public class LinkedCommunityQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements com.ibm.team.social.common.internal.model.query.BaseLinkedCommunityQueryModel.ManyLinkedCommunityQueryModel,com.ibm.team.social.common.internal.model.query.BaseLinkedCommunityQueryModel.LinkedCommunityQueryModel {
    private com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl owner;

    private com.ibm.team.repository.common.internal.querypath.StringField entryUri;

    public LinkedCommunityQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Item type name and namespace that the query paths built from this model refer to.
        _implementation.setItemType("LinkedCommunity","com.ibm.team.social");
    }

    public com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl owner() {
        // Locking on this stops concurrent first calls from creating two owner models; later calls
        // return the same instance.
        synchronized (this) {
            if (this.owner == null) {
                this.owner = new com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl(_implementation, "owner");
            }
            return this.owner;
        }
    }

    public com.ibm.team.repository.common.internal.querypath.StringField entryUri() {
        return entryUri;
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Owner is listed only by name; its model is built on demand through getReference rather
        // than placed in allFields.
        allReferenceNames.add("owner");
        entryUri = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "entryUri");
        allFieldNames.add("entryUri");
        allFields.put("entryUri", entryUri);
    }

    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name) {
        if ("owner".equals(name)) {
            return owner();
        }
        return super.getReference(name);
    }
}
