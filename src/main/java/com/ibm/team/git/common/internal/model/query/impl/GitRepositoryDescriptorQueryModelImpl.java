/*
 * Implements the Git repository descriptor query model as a simple item model for both the single
 * and many interfaces. initProperties builds the name, url and key string fields and the
 * ownerPresent flag, and lists owner, refDescriptors and configurationData as references. Those
 * three child models are created lazily by their accessors, each under the instance lock, and
 * getReference routes each name to its accessor.
 */
package com.ibm.team.git.common.internal.model.query.impl;

import com.ibm.team.git.common.internal.model.query.BaseGitRepositoryDescriptorQueryModel;
import com.ibm.team.process.internal.common.query.impl.ProcessAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContentQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class GitRepositoryDescriptorQueryModelImpl extends SimpleItemQueryModelImpl 
	implements BaseGitRepositoryDescriptorQueryModel.ManyGitRepositoryDescriptorQueryModel, BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel {

	public  GitRepositoryDescriptorQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent,aField);

        // Tags the path with item type GitRepositoryDescriptor in the com.ibm.team.git namespace.
        _implementation.setItemType("GitRepositoryDescriptor", "com.ibm.team.git");
	}

	private StringField name;
	public StringField name() { return name; }
	private StringField url;
	public StringField url() { return url; }
	private StringField key;
	public StringField key() { return key; }
	private ProcessAreaQueryModelImpl owner;
	public ProcessAreaQueryModelImpl owner() {
		synchronized(this) {
			if (owner == null) {
				owner = new ProcessAreaQueryModelImpl(_implementation,"owner");
			}
		
			return owner;
		}
	    
	}
	private GitRefDescriptorQueryModelImpl refDescriptors;
	/**
	 * The ref descriptor model built here takes this path with field refDescriptors.
	 * GitRefDescriptorQueryModelImpl in turn builds a repository model of this class, but each
	 * does so only on demand, so constructing one never recurses into the other.
	 */
	public GitRefDescriptorQueryModelImpl refDescriptors() {
		synchronized(this) {
			if (refDescriptors == null) {
				refDescriptors = new GitRefDescriptorQueryModelImpl(_implementation,"refDescriptors");
		    	// Marks the reference as not single-valued, matching the many ref descriptor type
		    	// the interface returns. This runs once, only when the model is first created.
		    	getImplementation(refDescriptors).setSingleValueRef(false);
			}
		
			return refDescriptors;
		}
	    
	}
	private ContentQueryModelImpl configurationData;
	public ContentQueryModelImpl configurationData() {
		synchronized(this) {
			if (configurationData == null) {
				configurationData = new ContentQueryModelImpl(_implementation,"configurationData");
			}
		
			return configurationData;
		}
	    
	}
	private BooleanField ownerPresent;
	public BooleanField ownerPresent() { return ownerPresent; }
	/**
	   Overrides the parent method to do basic initialization 

	   */
	protected void initProperties(List allFieldNames,List allReferenceNames,Map allFields) {

		super.initProperties(allFieldNames,allReferenceNames,allFields);

		name = new StringField(_implementation,"name");
		allFieldNames.add("name");
		allFields.put("name",name);
		url = new StringField(_implementation,"url");
		allFieldNames.add("url");
		allFields.put("url",url);
		key = new StringField(_implementation,"key");
		allFieldNames.add("key");
		allFields.put("key",key);
        allReferenceNames.add("owner");
        allReferenceNames.add("refDescriptors");
        allReferenceNames.add("configurationData");
		// ownerPresent is registered as a field rather than a reference, so it goes into
		// allFields, while owner does not.
		ownerPresent = new BooleanField(_implementation,"ownerPresent");
		allFieldNames.add("ownerPresent");
		allFields.put("ownerPresent",ownerPresent);

	}

	/**
	   Overrides the parent method to get the reference
	 */

	 protected AbstractQueryPathModel getReference(String name) {
		 if ("owner".equals(name)) return owner();
		 if ("refDescriptors".equals(name)) return refDescriptors();
		 if ("configurationData".equals(name)) return configurationData();
	 	return super.getReference(name);
	 }

}
