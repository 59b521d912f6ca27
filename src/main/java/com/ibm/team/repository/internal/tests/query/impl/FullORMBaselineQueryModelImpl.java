/*
 * Implements the baseline query model as a simple item with one string field, name, and two
 * many-valued references, members and subscribers. initProperties builds the field but only names
 * the references. Their accessors create them lazily and mark them as not single-valued.
 * getReference maps each reference name to its accessor, so lookups by name reuse the same
 * instances.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseFullORMBaselineQueryModel;

import java.util.List;
import java.util.Map;

public class FullORMBaselineQueryModelImpl extends SimpleItemQueryModelImpl implements BaseFullORMBaselineQueryModel.ManyFullORMBaselineQueryModel, BaseFullORMBaselineQueryModel.FullORMBaselineQueryModel {
    private StringField name;
    
    private FullORMBaselineMemberQueryModelImpl members;
    
    private ContributorQueryModelImpl subscribers;
    
    public FullORMBaselineQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("FullORMBaseline", "com.ibm.team.repository.tests");
    }
    
    public StringField name() {
        return name;
    }
    
    public FullORMBaselineMemberQueryModelImpl members() {
        // The lock covers both construction and setSingleValueRef(false), so no caller gets a
        // members instance before it is marked many-valued.
        synchronized (this) {
            if (members == null) {
                this.members = new FullORMBaselineMemberQueryModelImpl(_implementation, "members");
                getImplementation(members).setSingleValueRef(false);
            }
            return members;
        }
    }
    
    public ContributorQueryModelImpl subscribers() {
        synchronized (this) {
            if (subscribers == null) {
                // Subscribers reuse the contributor query model, built against this model's
                // implementation under the name subscribers.
                this.subscribers = new ContributorQueryModelImpl(_implementation, "subscribers");
                getImplementation(subscribers).setSingleValueRef(false);
            }
            return subscribers;
        }
    }
    
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        name = new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);
        allReferenceNames.add("members");
        allReferenceNames.add("subscribers");
    }
    
    /**
     * Here name is the parameter, not the name field; a match on members or subscribers returns
     * the lazily built instance, and anything else goes to the superclass.
     */
    protected AbstractQueryPathModel getReference(String name) {
        if ("members".equals(name)) {
            return members();
        }
        if ("subscribers".equals(name)) {
            return subscribers();
        }
        return super.getReference(name);
    }
}
