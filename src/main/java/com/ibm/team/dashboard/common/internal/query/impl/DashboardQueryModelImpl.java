/*
 * Implements the Dashboard query model. The constructor tags its path node with the Dashboard item
 * type, and initProperties creates and registers the scope, role and title fields. The scopeItem
 * reference is built lazily by its accessor and resolved by name in getReference.
 */
package com.ibm.team.dashboard.common.internal.query.impl;

import com.ibm.team.dashboard.common.internal.query.BaseDashboardQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class DashboardQueryModelImpl extends SimpleItemQueryModelImpl implements BaseDashboardQueryModel.ManyDashboardQueryModel, BaseDashboardQueryModel.DashboardQueryModel
{
    private EnumField scope;
    private ItemHandleQueryModelImpl scopeItem;
    private StringField role;
    private StringField title;

    public DashboardQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("Dashboard", "com.ibm.team.dashboard");

    }


    /**
     * Returns the field built in initProperties, so it is null until that method has run; role()
     * and title() behave the same way.
     */
    public EnumField scope() {      
        return scope;
    }

    public ItemHandleQueryModelImpl scopeItem() {
        synchronized (this) {
            if (this.scopeItem == null) {
                this.scopeItem = new ItemHandleQueryModelImpl(_implementation, "scopeItem");
            }
            return this.scopeItem;
        }
    }


    public StringField role() {      
        return role;
    }


    public StringField title() {      
        return title;
    }


    

    /**
     * Each field is stored on this object and also added to allFieldNames and allFields under one
     * name, while scopeItem goes only into allReferenceNames because its model is created on
     * demand.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        this.scope = new EnumField(_implementation, "scope");
        allFieldNames.add("scope");
        allFields.put("scope", this.scope);
        allReferenceNames.add("scopeItem");

        this.role = new StringField(_implementation, "role");
        allFieldNames.add("role");
        allFields.put("role", this.role);
        this.title = new StringField(_implementation, "title");
        allFieldNames.add("title");
        allFields.put("title", this.title);

    }

    /**
     * Only scopeItem is handled here; every other name, including the plain fields, falls through
     * to the superclass.
     */
    protected AbstractQueryPathModel getReference(final String name) {
        if ("scopeItem".equals(name)) {
            return scopeItem();
        }
        else {
            return super.getReference(name);
        }
    }

}
