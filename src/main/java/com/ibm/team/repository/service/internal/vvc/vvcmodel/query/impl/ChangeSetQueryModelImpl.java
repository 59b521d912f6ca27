/*
 * Builds the query path model for ChangeSet items, exposing scalar attributes as typed fields and
 * links to other items as nested query models. initProperties creates the scalar fields and
 * registers every field and reference name in the collections it is handed. Reference models are
 * only built on first access through their getters. getReference routes a reference name to the
 * matching getter, so lookup by name and a direct call return the same instance.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseChangeSetQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the query model for ChangeSet
 */
public class ChangeSetQueryModelImpl  extends


        SimpleItemQueryModelImpl

        implements BaseChangeSetQueryModel.ManyChangeSetQueryModel, BaseChangeSetQueryModel.ChangeSetQueryModel, IBaseChangeSetQueryModel.IManyChangeSetQueryModel, IBaseChangeSetQueryModel.IChangeSetQueryModel {

    /**
     * The scalar fields are assigned in initProperties and stay null until it runs. The query
     * model members are assigned lazily by their getters.
     */
    private StringField id;
    private EnumField state;
    private StringField name;
    private ConfigurationQueryModelImpl parentStream;
    private ConfigurationQueryModelImpl configuration;
    private ChangeSetQueryModelImpl dependents;
    private ChangeSetQueryModelImpl mergedFrom;
    private BooleanField userCreated;
    private DateTimeField creationTime;
    private ContributorQueryModelImpl creator;
    private BooleanField dependenciesComputed;


    /*
     * Constructors
     */


    public ChangeSetQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Runs after the superclass has stored the given extent and field name, and tags this
        // model with the ChangeSet item type under com.ibm.team.vvc.
        _implementation.setItemType("ChangeSet", "com.ibm.team.vvc");


    }


    /*
     * Properties
     */


    public StringField id() {
        // Returns the field as initProperties left it, with no lock or null check.
        return this.id;
    }
    public EnumField state() {
        return this.state;
    }
    public StringField name() {
        return this.name;
    }
    public ConfigurationQueryModelImpl parentStream() {
        // The check and the creation share this object's lock, so concurrent first calls build one
        // child and every later call returns it. The child gets _implementation as its extent and
        // the reference name as its field, which nests its path under this model.
        synchronized(this) {
            if (this.parentStream == null) {
                this.parentStream = new ConfigurationQueryModelImpl(_implementation, "parentStream");
            }
        }
        return this.parentStream;
    }
    public ConfigurationQueryModelImpl configuration() {
        synchronized(this) {
            if (this.configuration == null) {
                this.configuration = new ConfigurationQueryModelImpl(_implementation, "configuration");
            }
        }
        return this.configuration;
    }
    public ChangeSetQueryModelImpl dependents() {
        synchronized(this) {
            // Creation has to be lazy because a ChangeSet model that built its ChangeSet children
            // up front would recurse without end.
            if (this.dependents == null) {
                this.dependents = new ChangeSetQueryModelImpl(_implementation, "dependents");
                // Marks this child as not single-valued; parentStream, configuration and creator
                // make no such call.
                getImplementation(this.dependents).setSingleValueRef(false);
            }
        }
        return this.dependents;
    }
    public ChangeSetQueryModelImpl mergedFrom() {
        synchronized(this) {
            if (this.mergedFrom == null) {
                this.mergedFrom = new ChangeSetQueryModelImpl(_implementation, "mergedFrom");
                // Same lazy, many-valued pattern as dependents, again with a ChangeSet child.
                getImplementation(this.mergedFrom).setSingleValueRef(false);
            }
        }
        return this.mergedFrom;
    }
    public BooleanField userCreated() {
        return this.userCreated;
    }
    public DateTimeField creationTime() {
        return this.creationTime;
    }
    /**
     * The contributor who created this change set
     */
    public ContributorQueryModelImpl creator() {
        synchronized(this) {
            if (this.creator == null) {
                this.creator = new ContributorQueryModelImpl(_implementation, "creator");
            }
        }
        return this.creator;
    }
    /**
     * True if this change set has had its dependencies/dependents computed
     */
    public BooleanField dependenciesComputed() {
        return this.dependenciesComputed;
    }

    /*
     * Initialization
     */


    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Calls super first, so inherited names land in the collections before the ChangeSet ones.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // Each field is built against _implementation and recorded under one string: appended to
        // allFieldNames and put into allFields with that string as its key.
        this.id = new StringField(_implementation, "id");
        allFieldNames.add("id");
        allFields.put("id", id);

        this.state = new EnumField(_implementation, "state");
        allFieldNames.add("state");
        allFields.put("state", state);

        this.name = new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);

        // References are only named here; their models come from the getters on demand.
        allReferenceNames.add("parentStream");
        allReferenceNames.add("configuration");
        allReferenceNames.add("dependents");
        allReferenceNames.add("mergedFrom");

        this.userCreated = new BooleanField(_implementation, "userCreated");
        allFieldNames.add("userCreated");
        allFields.put("userCreated", userCreated);

        this.creationTime = new DateTimeField(_implementation, "creationTime");
        allFieldNames.add("creationTime");
        allFields.put("creationTime", creationTime);

        // Each name added to allReferenceNames in this method has a matching branch in
        // getReference.
        allReferenceNames.add("creator");

        this.dependenciesComputed = new BooleanField(_implementation, "dependenciesComputed");
        allFieldNames.add("dependenciesComputed");
        allFields.put("dependenciesComputed", dependenciesComputed);

    }


    /**
     * For example, the first call with "dependents" builds the many-valued child, and a second
     * call returns that same object. Matching is exact and case-sensitive. A null or unknown name
     * matches no branch and goes to the superclass.
     */
    protected AbstractQueryPathModel getReference(String referenceName) {
        
        if ("parentStream".equals(referenceName)) {
            return parentStream();
        }
        
        if ("configuration".equals(referenceName)) {
            return configuration();
        }
        
        if ("dependents".equals(referenceName)) {
            return dependents();
        }
        
        if ("mergedFrom".equals(referenceName)) {
            return mergedFrom();
        }
        
        
        if ("creator".equals(referenceName)) {
            return creator();
        }
        return super.getReference(referenceName);
    }
}
