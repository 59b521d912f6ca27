/*
 * Builds the query path model for Component items on top of the auditable item model.
 * initProperties registers the id, name, projectAreaId and archived fields and the names of the
 * parent and firstRootStream references. The two reference models are created lazily by their
 * getters and are reachable by name through getReference.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseComponentQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the query model for Component
 */
public class ComponentQueryModelImpl  extends


        AuditableQueryModelImpl 

        implements BaseComponentQueryModel.ManyComponentQueryModel, BaseComponentQueryModel.ComponentQueryModel, IBaseComponentQueryModel.IManyComponentQueryModel, IBaseComponentQueryModel.IComponentQueryModel {

    /**
     * The scalar fields stay null until initProperties assigns them; parent and firstRootStream
     * stay null until their getters are first called.
     */
    private StringField id;
    private StringField name;
    private UUIDField projectAreaId;
    private ComponentQueryModelImpl parent;
    private BooleanField archived;
    private ConfigurationQueryModelImpl firstRootStream;


    /*
     * Constructors
     */


    public ComponentQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the model with the Component item type under com.ibm.team.vvc once the superclass
        // has set the extent and field.
        _implementation.setItemType("Component", "com.ibm.team.vvc");


    }


    /*
     * Properties
     */


    public StringField id() {
        return this.id;
    }
    public StringField name() {
        return this.name;
    }
    public UUIDField projectAreaId() {
        return this.projectAreaId;
    }
    public ComponentQueryModelImpl parent() {
        // parent is itself a ComponentQueryModelImpl, so building it lazily under the lock keeps
        // construction from recursing. Calls after the first return the same instance.
        synchronized(this) {
            if (this.parent == null) {
                this.parent = new ComponentQueryModelImpl(_implementation, "parent");
            }
        }
        return this.parent;
    }
    public BooleanField archived() {
        return this.archived;
    }
    public ConfigurationQueryModelImpl firstRootStream() {
        synchronized(this) {
            if (this.firstRootStream == null) {
                // A single-valued reference into the configuration model; no setSingleValueRef
                // call is made for it.
                this.firstRootStream = new ConfigurationQueryModelImpl(_implementation, "firstRootStream");
            }
        }
        return this.firstRootStream;
    }

    /*
     * Initialization
     */


    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Inherited names are registered first, then this model's fields and references in
        // declaration order.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        this.id = new StringField(_implementation, "id");
        allFieldNames.add("id");
        allFields.put("id", id);

        this.name = new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);

        this.projectAreaId = new UUIDField(_implementation, "projectAreaId");
        allFieldNames.add("projectAreaId");
        allFields.put("projectAreaId", projectAreaId);

        // Only the name is recorded; parent() builds the model when it is asked for.
        allReferenceNames.add("parent");

        this.archived = new BooleanField(_implementation, "archived");
        allFieldNames.add("archived");
        allFields.put("archived", archived);

        allReferenceNames.add("firstRootStream");

    }


    /**
     * Inside this method, name is the parameter, not the name field. A null or unmatched name
     * falls through to the superclass.
     */
    protected AbstractQueryPathModel getReference(String name) {
        
        if ("parent".equals(name)) {
            return parent();
        }
        
        if ("firstRootStream".equals(name)) {
            return firstRootStream();
        }
        return super.getReference(name);
    }
}
