/*
 * Builds the query path model for Version items. It has scalar properties that queries can
 * compare: strings, booleans and a creation time. It also has references to Configuration,
 * ChangeSet, Contributor and earlier Version models, which extend a path into related items.
 * Scalar fields are created and registered eagerly in initProperties, while reference models are
 * created on first access under the instance lock and then cached. getReference resolves a name to
 * those same cached models, so a lookup by name and a direct accessor call return one object.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

public class VersionQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements
            BaseVersionQueryModel.ManyVersionQueryModel, 
            BaseVersionQueryModel.VersionQueryModel {
    
    /** Constructs a new <code>VersionQueryModelImpl</code> with the given IQueryPath as the root and the specified field name */
    public VersionQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent,
                String aField) {
        super(anExtent, aField);
        // Tags this path with the item type "Version" in the "com.ibm.team.vvc" namespace; every
        // nested reference model below is built with _implementation as its extent.
        _implementation.setItemType("Version", "com.ibm.team.vvc" );
    }
    
    /**
     * Stays null until configuration() or getReference("configuration") is first called; after
     * that, the same instance is returned on every call.
     */
    private ConfigurationQueryModelImpl configuration;
    public ConfigurationQueryModelImpl configuration() {
        // Locking on this makes the null check and the creation one step, so two threads calling
        // at once cannot each build a separate model.
        synchronized (this)	{
            if(configuration == null){
                configuration = new ConfigurationQueryModelImpl(_implementation, "configuration");
            }
            return configuration;
        }
    }
    
    /**
     * Like every scalar field here, assigned only in initProperties, so its getter returns null
     * until that method has run.
     */
    private com.ibm.team.repository.common.internal.querypath.StringField concept;
    public com.ibm.team.repository.common.internal.querypath.StringField concept() {
        return concept;
    }
    
    private com.ibm.team.repository.common.internal.querypath.StringField version;
    public com.ibm.team.repository.common.internal.querypath.StringField version() {
        return version;
    }
    
    private com.ibm.team.repository.common.internal.querypath.StringField storage;
    public com.ibm.team.repository.common.internal.querypath.StringField storage() {
        return storage;
    }
    
    private com.ibm.team.repository.common.internal.querypath.BooleanField current;
    public com.ibm.team.repository.common.internal.querypath.BooleanField current() {
        return current;
    }
    
    private com.ibm.team.repository.common.internal.querypath.BooleanField deleted;
    public com.ibm.team.repository.common.internal.querypath.BooleanField deleted() {
        return deleted;
    }
    
    private com.ibm.team.repository.common.internal.querypath.BooleanField unreferenced;
    public com.ibm.team.repository.common.internal.querypath.BooleanField unreferenced() {
        return unreferenced;
    }
    
    private com.ibm.team.repository.common.internal.querypath.DateTimeField creationTime;
    public com.ibm.team.repository.common.internal.querypath.DateTimeField creationTime() {
        return creationTime;
    }
    
    private com.ibm.team.repository.common.internal.querypath.BooleanField internal;
    public com.ibm.team.repository.common.internal.querypath.BooleanField internal() {
        return internal;
    }
    
    private ChangeSetQueryModelImpl changeSet;
    public ChangeSetQueryModelImpl changeSet() {
        synchronized (this)	{
            if(changeSet == null){
                changeSet = new ChangeSetQueryModelImpl(_implementation, "changeSet");
            }
            return changeSet;
        }
    }
    
    private com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl creator;
    public com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl creator() {
        synchronized (this)	{
            if(creator == null){
                creator = new com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl(_implementation, "creator");
            }
            return creator;
        }
    }
    
    /**
     * This reference has the same type as this class, so building it in the constructor would make
     * each Version model build another one without end. Created on demand,
     * v.previousVersion().previousVersion() builds exactly two nested models, each under the field
     * name "previousVersion".
     */
    private VersionQueryModelImpl previousVersion;
    public VersionQueryModelImpl previousVersion() {
        synchronized (this)	{
            if(previousVersion == null){
                previousVersion = new VersionQueryModelImpl(_implementation, "previousVersion");
            }
            return previousVersion;
        }
    }
    
    private com.ibm.team.repository.common.internal.querypath.BooleanField ignored;
    public com.ibm.team.repository.common.internal.querypath.BooleanField ignored() {
        return ignored;
    }
    
    /** Registers the fields and references of this query. */
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        // Inherited properties are registered first, so their names come before this class's names
        // in both lists.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        // References go only into allReferenceNames, never into allFields; they are resolved by
        // name through getReference rather than being held as field objects.
        allReferenceNames.add("configuration"); //$NON-NLS-N$
        
        // Each scalar property takes the same three steps: create the field bound to
        // _implementation, add its name to allFieldNames, and put it into allFields under that
        // name. The list entry and the map key must be the same string so that a name taken from
        // the list finds its field in the map.
        concept = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "concept"); //$NON-NLS-N$
        allFieldNames.add("concept"); //$NON-NLS-N$
        allFields.put("concept", concept); //$NON-NLS-N$
        
        version = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "version"); //$NON-NLS-N$
        allFieldNames.add("version"); //$NON-NLS-N$
        allFields.put("version", version); //$NON-NLS-N$
        
        storage = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "storage"); //$NON-NLS-N$
        allFieldNames.add("storage"); //$NON-NLS-N$
        allFields.put("storage", storage); //$NON-NLS-N$
        
        current = new com.ibm.team.repository.common.internal.querypath.BooleanField(_implementation, "current"); //$NON-NLS-N$
        allFieldNames.add("current"); //$NON-NLS-N$
        allFields.put("current", current); //$NON-NLS-N$
        
        deleted = new com.ibm.team.repository.common.internal.querypath.BooleanField(_implementation, "deleted"); //$NON-NLS-N$
        allFieldNames.add("deleted"); //$NON-NLS-N$
        allFields.put("deleted", deleted); //$NON-NLS-N$
        
        unreferenced = new com.ibm.team.repository.common.internal.querypath.BooleanField(_implementation, "unreferenced"); //$NON-NLS-N$
        allFieldNames.add("unreferenced"); //$NON-NLS-N$
        allFields.put("unreferenced", unreferenced); //$NON-NLS-N$
        
        creationTime = new com.ibm.team.repository.common.internal.querypath.DateTimeField(_implementation, "creationTime"); //$NON-NLS-N$
        allFieldNames.add("creationTime"); //$NON-NLS-N$
        allFields.put("creationTime", creationTime); //$NON-NLS-N$
        
        internal = new com.ibm.team.repository.common.internal.querypath.BooleanField(_implementation, "internal"); //$NON-NLS-N$
        allFieldNames.add("internal"); //$NON-NLS-N$
        allFields.put("internal", internal); //$NON-NLS-N$
        // These three names are added between internal and ignored, so allReferenceNames ends up
        // as configuration, changeSet, creator, previousVersion after the inherited ones.
        allReferenceNames.add("changeSet"); //$NON-NLS-N$
        allReferenceNames.add("creator"); //$NON-NLS-N$
        allReferenceNames.add("previousVersion"); //$NON-NLS-N$
        
        ignored = new com.ibm.team.repository.common.internal.querypath.BooleanField(_implementation, "ignored"); //$NON-NLS-N$
        allFieldNames.add("ignored"); //$NON-NLS-N$
        allFields.put("ignored", ignored); //$NON-NLS-N$
    }
    
    /**
     * Maps each name registered in allReferenceNames to its lazy accessor, so resolving by name
     * also creates the model on first use. Any other key, including null, falls through to the
     * superclass. A new reference needs its name added in both places.
     */
    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String refKey) {
        if("configuration".equals(refKey)) return configuration();
        if("changeSet".equals(refKey)) return changeSet();
        if("creator".equals(refKey)) return creator();
        if("previousVersion".equals(refKey)) return previousVersion();
        return super.getReference(refKey);
    }

}
