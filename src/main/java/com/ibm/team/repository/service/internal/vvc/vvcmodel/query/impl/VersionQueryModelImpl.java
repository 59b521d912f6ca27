/*
 * Query-path model for items of type Version, through which typed field and reference paths are
 * handed out. The constructor tags the shared inherited _implementation with the item type, and
 * initProperties builds every scalar field object and registers field and reference names with the
 * caller's lists and map. Reference models such as configuration or previousVersion are built
 * lazily, under a lock on this instance, the first time their accessor or getReference asks for
 * them. Every child model is created with this._implementation as its extent, so nested paths hang
 * off this one.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;

import java.util.List;
import java.util.Map;

/** Query model element corresponding to the Team Repository item type 'Version' (com.ibm.team.vvc). */
public class VersionQueryModelImpl extends com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl implements BaseVersionQueryModel.ManyVersionQueryModel, BaseVersionQueryModel.VersionQueryModel {
		
	/**
	 * Super construction runs first, so _implementation exists before setItemType tags it with the
	 * "Version" name and "com.ibm.team.vvc" namespace; nested Version models built by
	 * previousVersion and previousMergeVersion tag themselves the same way.
	 */
	public VersionQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
		super(anExtent, aField);
		this._implementation.setItemType("Version", "com.ibm.team.vvc");
	}
	/**
	 * Reference-model fields stay null until their accessor first runs; the scalar field objects
	 * below are assigned only in initProperties.
	 */
	private ConfigurationQueryModelImpl configuration;
	private com.ibm.team.repository.common.internal.querypath.StringField concept;
	private com.ibm.team.repository.common.internal.querypath.StringField version;
	private com.ibm.team.repository.common.internal.querypath.StringField storage;
	private com.ibm.team.repository.common.internal.querypath.BooleanField current;
	private com.ibm.team.repository.common.internal.querypath.UUIDField currentUuid;
	private com.ibm.team.repository.common.internal.querypath.BooleanField deleted;
	private com.ibm.team.repository.common.internal.querypath.BooleanField unreferenced;
	private com.ibm.team.repository.common.internal.querypath.DateTimeField creationTime;
	private com.ibm.team.repository.common.internal.querypath.BooleanField internal;
	private ChangeSetQueryModelImpl changeSet;
	private com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl creator;
	private VersionQueryModelImpl previousVersion;
	private com.ibm.team.repository.common.internal.querypath.BooleanField ignored;
	private VersionQueryModelImpl previousMergeVersion;
		

    /**
     * The check and the creation sit inside synchronized (this), so two threads asking at once get
     * one shared instance rather than two; later calls return that cached model.
     */
    public ConfigurationQueryModelImpl configuration() {
    		synchronized (this) {
    			if (this.configuration == null) {
    				this.configuration = new ConfigurationQueryModelImpl(this._implementation, "configuration"); //$NON-NLS-1$
        	}
    			return this.configuration;
    		}
    }	
	/**
	 * Scalar accessors do no lazy creation and return null if initProperties has not yet assigned
	 * the field.
	 */
	public com.ibm.team.repository.common.internal.querypath.StringField concept() {
		return this.concept;
	}	
	public com.ibm.team.repository.common.internal.querypath.StringField version() {
		return this.version;
	}	
	public com.ibm.team.repository.common.internal.querypath.StringField storage() {
		return this.storage;
	}	
	public com.ibm.team.repository.common.internal.querypath.BooleanField current() {
		return this.current;
	}	
	public com.ibm.team.repository.common.internal.querypath.UUIDField currentUuid() {
		return this.currentUuid;
	}	
	public com.ibm.team.repository.common.internal.querypath.BooleanField deleted() {
		return this.deleted;
	}	
	public com.ibm.team.repository.common.internal.querypath.BooleanField unreferenced() {
		return this.unreferenced;
	}	
	public com.ibm.team.repository.common.internal.querypath.DateTimeField creationTime() {
		return this.creationTime;
	}	
	public com.ibm.team.repository.common.internal.querypath.BooleanField internal() {
		return this.internal;
	}	
    public ChangeSetQueryModelImpl changeSet() {
    		synchronized (this) {
    			if (this.changeSet == null) {
    				this.changeSet = new ChangeSetQueryModelImpl(this._implementation, "changeSet"); //$NON-NLS-1$
        	}
    			return this.changeSet;
    		}
    }	
    public com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl creator() {
    		synchronized (this) {
    			if (this.creator == null) {
    				this.creator = new com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl(this._implementation, "creator"); //$NON-NLS-1$
        	}
    			return this.creator;
    		}
    }	
    /**
     * The model refers to its own type, so it must stay lazy: building previousVersion in the
     * constructor would make each new instance build another, recursing without end. Here each
     * level appears only when asked for, e.g. previousVersion().previousVersion() makes exactly
     * two new models.
     */
    public VersionQueryModelImpl previousVersion() {
    		synchronized (this) {
    			if (this.previousVersion == null) {
    				this.previousVersion = new VersionQueryModelImpl(this._implementation, "previousVersion"); //$NON-NLS-1$
        	}
    			return this.previousVersion;
    		}
    }	
	public com.ibm.team.repository.common.internal.querypath.BooleanField ignored() {
		return this.ignored;
	}	
    public VersionQueryModelImpl previousMergeVersion() {
    		synchronized (this) {
    			if (this.previousMergeVersion == null) {
    				this.previousMergeVersion = new VersionQueryModelImpl(this._implementation, "previousMergeVersion"); //$NON-NLS-1$
        	}
    			return this.previousMergeVersion;
    		}
    }	
	/**
	 * Calls super first, so inherited names come before this type's names in the lists. Each
	 * scalar field is created bound to _implementation, and its name goes both into allFieldNames
	 * and into allFields as the map key. References add only their name to allReferenceNames;
	 * their models come later from getReference.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Only the name is recorded here; the configuration model itself is not created until
		// configuration() or getReference("configuration") runs.
		allReferenceNames.add("configuration"); //$NON-NLS-1$
		this.concept = new com.ibm.team.repository.common.internal.querypath.StringField(this._implementation, "concept");
		allFieldNames.add("concept");
		allFields.put("concept", this.concept);
		this.version = new com.ibm.team.repository.common.internal.querypath.StringField(this._implementation, "version");
		allFieldNames.add("version");
		allFields.put("version", this.version);
		this.storage = new com.ibm.team.repository.common.internal.querypath.StringField(this._implementation, "storage");
		allFieldNames.add("storage");
		allFields.put("storage", this.storage);
		this.current = new com.ibm.team.repository.common.internal.querypath.BooleanField(this._implementation, "current");
		allFieldNames.add("current");
		allFields.put("current", this.current);
		this.currentUuid = new com.ibm.team.repository.common.internal.querypath.UUIDField(this._implementation, "currentUuid");
		allFieldNames.add("currentUuid");
		allFields.put("currentUuid", this.currentUuid);
		this.deleted = new com.ibm.team.repository.common.internal.querypath.BooleanField(this._implementation, "deleted");
		allFieldNames.add("deleted");
		allFields.put("deleted", this.deleted);
		this.unreferenced = new com.ibm.team.repository.common.internal.querypath.BooleanField(this._implementation, "unreferenced");
		allFieldNames.add("unreferenced");
		allFields.put("unreferenced", this.unreferenced);
		this.creationTime = new com.ibm.team.repository.common.internal.querypath.DateTimeField(this._implementation, "creationTime");
		allFieldNames.add("creationTime");
		allFields.put("creationTime", this.creationTime);
		this.internal = new com.ibm.team.repository.common.internal.querypath.BooleanField(this._implementation, "internal");
		allFieldNames.add("internal");
		allFields.put("internal", this.internal);
		allReferenceNames.add("changeSet"); //$NON-NLS-1$
		allReferenceNames.add("creator"); //$NON-NLS-1$
		allReferenceNames.add("previousVersion"); //$NON-NLS-1$
		this.ignored = new com.ibm.team.repository.common.internal.querypath.BooleanField(this._implementation, "ignored");
		allFieldNames.add("ignored");
		allFields.put("ignored", this.ignored);
		// Each name added to allReferenceNames here has a matching branch in getReference below,
		// so adding a reference means updating both places.
		allReferenceNames.add("previousMergeVersion"); //$NON-NLS-1$
	}
	
	/**
	 * Resolves a reference name to its model through the lazy accessors, so the first lookup
	 * builds the model and every later one returns the same instance. For example,
	 * getReference("changeSet") twice yields one ChangeSetQueryModelImpl. Any name not matched
	 * here, including names registered by the superclass, falls through to super.getReference.
	 */
	protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(String name) {
		if ("configuration".equals(name)) { //$NON-NLS-1$
			return configuration();
		}
		else if ("changeSet".equals(name)) { //$NON-NLS-1$
			return changeSet();
		}
		else if ("creator".equals(name)) { //$NON-NLS-1$
			return creator();
		}
		else if ("previousVersion".equals(name)) { //$NON-NLS-1$
			return previousVersion();
		}
		else if ("previousMergeVersion".equals(name)) { //$NON-NLS-1$
			return previousMergeVersion();
		}
		return super.getReference(name);
	}
	
}
