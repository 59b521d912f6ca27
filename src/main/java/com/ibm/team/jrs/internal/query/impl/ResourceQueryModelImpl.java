/*
 * Describes a queryable Resource item, extending the auditable model with string, boolean and date
 * fields plus two references, creator and ancestors. Plain fields are created eagerly in
 * initProperties and registered by name. The two references are only named there; their models are
 * built lazily under the instance lock by their accessors. getReference maps those names back to
 * the same lazy accessors, so navigating by name and navigating by method yield one shared
 * instance per reference.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseResourceQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;

import java.util.List;
import java.util.Map;

public class ResourceQueryModelImpl extends AuditableQueryModelImpl implements BaseResourceQueryModel.ManyResourceQueryModel,
                                                                                 BaseResourceQueryModel.ResourceQueryModel {
	private StringField uri;
	
	private StringField contentType;
	
	private StringField parent;
	
	private BooleanField archived;
	
	private StringField contextUri;

	/**
	 * Stays null until creator() is first called; initProperties never assigns it.
	 */
	private ContributorQueryModelImpl creator;
	
	private DateTimeField created;
	
	/**
	 * Built lazily by ancestors(), which also marks it as a multi-valued reference.
	 */
	private AncestorQueryModelImpl ancestors;
	
	private StringField mergePredecessorUri;
	
	private StringField copiedFromUri;
	
    public ResourceQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // The item type is set after super returns, so the path identifies items of type Resource
        // in the com.ibm.team.jrs namespace.
        _implementation.setItemType("Resource", "com.ibm.team.jrs"); 
    }
    
    public StringField uri() 
    {
        return this.uri;
    }
    
    public StringField contentType() 
    {
        return this.contentType;
    }
    
    public StringField parent() 
    {
        return this.parent;
    }
    
    public BooleanField archived() 
    {
        return this.archived;
    }
    
    public StringField contextUri() 
    {
        return this.contextUri;
    }

    /**
     * Locks on this so that concurrent first calls build only one ContributorQueryModelImpl, and
     * every caller receives that same instance.
     */
    public ContributorQueryModelImpl creator() {
    	synchronized (this) {
        	if (creator == null) {this.creator = new ContributorQueryModelImpl(_implementation, "creator");}
        	return creator;
    	}
    }
    
    public DateTimeField created() 
    {
        return this.created;
    }
    
    public AncestorQueryModelImpl ancestors() 
    {
    	synchronized (this) {
        	if (ancestors == null) {this.ancestors = new AncestorQueryModelImpl(_implementation, "ancestors");
        	    // The reference is made multi-valued before the lock is released, so no caller can
        	    // get ancestors while it is still single-valued.
        	    getImplementation(ancestors).setSingleValueRef(false);
        	}
        	return ancestors;
    	}
    }
    
    public StringField mergePredecessorUri() 
    {
        return this.mergePredecessorUri;
    }
    
    public StringField copiedFromUri() 
    {
        return this.copiedFromUri;
    }
    
    /**
     * creator and ancestors go only into allReferenceNames and never into allFields, because their
     * models are resolved through getReference rather than created here. Eager fields are
     * registered in both the list and the map under their constructor names.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        // These fields have no declared initializers, so values assigned here are kept even if
        // this method runs while the superclass constructor is still executing.
        this.uri = new StringField(_implementation, "uri");
        allFieldNames.add("uri");
        allFields.put("uri", uri);
        
        this.contentType = new StringField(_implementation, "contentType");
        allFieldNames.add("contentType");
        allFields.put("contentType", contentType);
        
        this.parent = new StringField(_implementation, "parent");
        allFieldNames.add("parent");
        allFields.put("parent", parent);
        
        this.archived = new BooleanField(_implementation, "archived");
        allFieldNames.add("archived");
        allFields.put("archived", archived);
        
        this.contextUri = new StringField(_implementation, "contextUri");
        allFieldNames.add("contextUri");
        allFields.put("contextUri", contextUri);
        
        allReferenceNames.add("creator");
        
        this.created = new DateTimeField(_implementation, "created");
        allFieldNames.add("created");
        allFields.put("created", created);
        
        allReferenceNames.add("ancestors");
        
        this.mergePredecessorUri = new StringField(_implementation, "mergePredecessorUri");
        allFieldNames.add("mergePredecessorUri");
        allFields.put("mergePredecessorUri", mergePredecessorUri);
        
        this.copiedFromUri = new StringField(_implementation, "copiedFromUri");
        allFieldNames.add("copiedFromUri");
        allFields.put("copiedFromUri", copiedFromUri);
        
    }
    
    /**
     * Matches the two reference names registered in initProperties and delegates to their lazy
     * accessors. Any other name, including null, falls through to the superclass lookup.
     */
    protected AbstractQueryPathModel getReference(String ref) {
        if ("creator".equals(ref)) {
        	return creator();
        }
        if ("ancestors".equals(ref)) {
        	return ancestors();
        }
        
        return super.getReference(ref);
    }
}
