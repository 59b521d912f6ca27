/*
 * Implements both the single and many item container query models on top of the simple item model,
 * tagging its query path with the item container type and namespace. The name field is built in
 * initProperties, while the owner model is built on first request.
 */
package com.ibm.team.containers.common.internal.query.impl;

import com.ibm.team.containers.common.internal.query.BaseItemContainerQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;

import java.util.List;
import java.util.Map;

public class ItemContainerQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl
    implements BaseItemContainerQueryModel.ManyItemContainerQueryModel, BaseItemContainerQueryModel.ItemContainerQueryModel {

    private com.ibm.team.repository.common.internal.querypath.StringField name;

    private com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl owner;


    public ItemContainerQueryModelImpl(final IQueryPath anExtent, final String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ItemContainer", "com.ibm.team.containers");
    }

    /**
     * Returns null until initProperties has run.
     */
    public com.ibm.team.repository.common.internal.querypath.StringField name() {
        return name;
    }

    public com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl owner() {
        // Locking on this makes concurrent first calls share one owner model instead of each
        // building its own.
        synchronized (this) {
            if (owner == null) {
                owner = new com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl(_implementation, "owner");
            }
            return owner;
        }
    }

    /**
     * Owner is listed only as a reference name, not as a field, and is resolved by name through
     * getReference.
     */
    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        name = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);
        allReferenceNames.add("owner");
    }

    protected AbstractQueryPathModel getReference(final String name) {
        if ("owner".equals(name)) {
            return owner();
        }

        return super.getReference(name);
    }
}
