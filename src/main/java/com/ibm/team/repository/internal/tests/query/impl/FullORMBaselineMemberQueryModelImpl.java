/*
 * Implements a helper query model with two fields, description and stateId, and one reference,
 * item. initProperties builds the fields right away but only names the item reference; item()
 * builds it on first request. getReference routes the name item to that accessor, so lookups by
 * name and direct calls share one instance.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseFullORMBaselineMemberQueryModel;

import java.util.List;
import java.util.Map;

public class FullORMBaselineMemberQueryModelImpl extends HelperQueryModelImpl implements BaseFullORMBaselineMemberQueryModel.ManyFullORMBaselineMemberQueryModel, BaseFullORMBaselineMemberQueryModel.FullORMBaselineMemberQueryModel {
    private StringField description;
    
    private ItemHandleQueryModelImpl item;
    
    private UUIDField stateId;
    
    public FullORMBaselineMemberQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    
    public StringField description() {
        return description;
    }
    
    public ItemHandleQueryModelImpl item() {
        // Locking on this makes the null check and the assignment atomic, so concurrent first
        // calls still create a single ItemHandleQueryModelImpl.
        synchronized (this) {
            if (item == null) {
                this.item = new ItemHandleQueryModelImpl(_implementation, "item");
            }
            return item;
        }
    }
    
    public UUIDField stateId() {
        return stateId;
    }
    
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        description = new StringField(_implementation, "description");
        allFieldNames.add("description");
        allFields.put("description", description);
        // Only the name is recorded; no object exists until item() or getReference("item") is
        // called.
        allReferenceNames.add("item");
        stateId = new UUIDField(_implementation, "stateId");
        allFieldNames.add("stateId");
        allFields.put("stateId", stateId);
    }
    
    protected AbstractQueryPathModel getReference(String name) {
        if ("item".equals(name)) {
            return item();
        }
        // Any other name goes to the superclass lookup.
        return super.getReference(name);
    }
}
