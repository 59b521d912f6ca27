/*
 * Builds the query path model for Configuration items. It exposes scalar fields for id, name,
 * creationTime, type, archived and context, plus references to parent and sub-configurations, a
 * change set, a component, a creator and dependents. initProperties creates the scalar fields and
 * registers all names. Each reference model is created on first use by its getter, and
 * getReference dispatches names to those getters. Configuration and ChangeSet models point at each
 * other, so lazy creation is what lets either one be constructed at all.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the query model for Configuration
 */
public class ConfigurationQueryModelImpl  extends


        SimpleItemQueryModelImpl

        implements BaseConfigurationQueryModel.ManyConfigurationQueryModel, BaseConfigurationQueryModel.ConfigurationQueryModel, IBaseConfigurationQueryModel.IManyConfigurationQueryModel, IBaseConfigurationQueryModel.IConfigurationQueryModel {

    /**
     * Scalar members are filled by initProperties. Reference members are filled by their getters
     * and stay null until first requested.
     */
    private StringField id;
    private StringField name;
    private ConfigurationQueryModelImpl parent;
    private ChangeSetQueryModelImpl changeSet;
    private DateTimeField creationTime;
    private EnumField type;
    private BooleanField archived;
    private ConfigurationQueryModelImpl dependents;
    private UUIDField context;
    private ComponentQueryModelImpl component;
    private ContributorQueryModelImpl creator;
    private ConfigurationQueryModelImpl subconfigurations;


    /*
     * Constructors
     */


    public ConfigurationQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the model with the Configuration item type under com.ibm.team.vvc after the
        // superclass has stored the extent and field.
        _implementation.setItemType("Configuration", "com.ibm.team.vvc");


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
    public ConfigurationQueryModelImpl parent() {
        // The first call builds the child under this object's lock; every later call returns it.
        // Building a ConfigurationQueryModelImpl eagerly here would recurse without end.
        synchronized(this) {
            if (this.parent == null) {
                this.parent = new ConfigurationQueryModelImpl(_implementation, "parent");
            }
        }
        return this.parent;
    }
    /**
     * Change set implicated by this configuration
     */
    public ChangeSetQueryModelImpl changeSet() {
        synchronized(this) {
            // The child ChangeSet model has its own configuration() back to this type, so a path
            // can alternate between the two for as long as the caller keeps calling getters.
            if (this.changeSet == null) {
                this.changeSet = new ChangeSetQueryModelImpl(_implementation, "changeSet");
            }
        }
        return this.changeSet;
    }
    public DateTimeField creationTime() {
        return this.creationTime;
    }
    /**
     * Type of this configuration
     */
    public EnumField type() {
        return this.type;
    }
    public BooleanField archived() {
        return this.archived;
    }
    public ConfigurationQueryModelImpl dependents() {
        synchronized(this) {
            if (this.dependents == null) {
                this.dependents = new ConfigurationQueryModelImpl(_implementation, "dependents");
                // dependents is marked not single-valued; parent, changeSet, component and creator
                // make no such call.
                getImplementation(this.dependents).setSingleValueRef(false);
            }
        }
        return this.dependents;
    }
    /**
     * Id of the current context of this configuration
     */
    public UUIDField context() {
        return this.context;
    }
    /**
     * Component containing configuration
     */
    public ComponentQueryModelImpl component() {
        // Built lazily like the other references, with _implementation as the extent so the
        // component path hangs off this configuration.
        synchronized(this) {
            if (this.component == null) {
                this.component = new ComponentQueryModelImpl(_implementation, "component");
            }
        }
        return this.component;
    }
    /**
     * The contributor who created this configuration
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
     * Sub-configurations making up this configuration
     */
    public ConfigurationQueryModelImpl subconfigurations() {
        synchronized(this) {
            if (this.subconfigurations == null) {
                this.subconfigurations = new ConfigurationQueryModelImpl(_implementation, "subconfigurations");
                // Like dependents, sub-configurations are flagged as not single-valued.
                getImplementation(this.subconfigurations).setSingleValueRef(false);
            }
        }
        return this.subconfigurations;
    }

    /*
     * Initialization
     */


    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Super runs first so inherited entries precede this model's in allFieldNames and
        // allReferenceNames.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // Each scalar field is created against _implementation and recorded under the same string
        // in allFieldNames and as its allFields key.
        this.id = new StringField(_implementation, "id");
        allFieldNames.add("id");
        allFields.put("id", id);

        this.name = new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);

        // References are listed by name only; no model is built for them here.
        allReferenceNames.add("parent");
        allReferenceNames.add("changeSet");

        this.creationTime = new DateTimeField(_implementation, "creationTime");
        allFieldNames.add("creationTime");
        allFields.put("creationTime", creationTime);

        this.type = new EnumField(_implementation, "type");
        allFieldNames.add("type");
        allFields.put("type", type);

        this.archived = new BooleanField(_implementation, "archived");
        allFieldNames.add("archived");
        allFields.put("archived", archived);

        allReferenceNames.add("dependents");

        this.context = new UUIDField(_implementation, "context");
        allFieldNames.add("context");
        allFields.put("context", context);

        // After these additions, all six reference names listed in this method have a branch in
        // getReference.
        allReferenceNames.add("component");
        allReferenceNames.add("creator");
        allReferenceNames.add("subconfigurations");

    }


    /**
     * Example: "subconfigurations" returns the lazily built many-valued child, and repeated calls
     * return the same instance. Matching is case-sensitive. Null or unknown names are passed to
     * the superclass.
     */
    protected AbstractQueryPathModel getReference(String referenceName) {
        
        if ("parent".equals(referenceName)) {
            return parent();
        }
        
        if ("changeSet".equals(referenceName)) {
            return changeSet();
        }
        
        if ("dependents".equals(referenceName)) {
            return dependents();
        }
        
        if ("component".equals(referenceName)) {
            return component();
        }
        
        
        if ("creator".equals(referenceName)) {
            return creator();
        }
        
        
        if ("subconfigurations".equals(referenceName)) {
            return subconfigurations();
        }
        return super.getReference(referenceName);
    }
}
