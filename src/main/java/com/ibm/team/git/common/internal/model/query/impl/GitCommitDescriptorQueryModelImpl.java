/*
 * Implements the Git commit descriptor query model as a simple item model that serves both the
 * single and many interfaces. The constructor tags the item type. initProperties builds six string
 * fields and registers each under the same name in the field list and the field map, but only
 * names the repository reference there. Its child model is created lazily by repository() and is
 * resolved by name through getReference.
 */
package com.ibm.team.git.common.internal.model.query.impl;

import com.ibm.team.git.common.internal.model.query.BaseGitCommitDescriptorQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class GitCommitDescriptorQueryModelImpl extends SimpleItemQueryModelImpl 
	implements BaseGitCommitDescriptorQueryModel.ManyGitCommitDescriptorQueryModel, BaseGitCommitDescriptorQueryModel.GitCommitDescriptorQueryModel {

	public  GitCommitDescriptorQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent,aField);

        // Tags the path with item type GitCommitDescriptor in the com.ibm.team.git namespace.
        _implementation.setItemType("GitCommitDescriptor", "com.ibm.team.git");
	}

	private GitRepositoryDescriptorQueryModelImpl repository;
	/**
	 * The first time it is called, builds a GitRepositoryDescriptorQueryModelImpl over this path
	 * under field repository, inside the instance lock so only one is ever created; later calls
	 * return that same instance.
	 */
	public GitRepositoryDescriptorQueryModelImpl repository() {
		synchronized(this) {
			if (repository == null) {
				repository = new GitRepositoryDescriptorQueryModelImpl(_implementation,"repository");
			}
		
			return repository;
		}
	    
	}
	private StringField sha1Id;
	/**
	 * Each of these field accessors returns null until initProperties has assigned its field.
	 */
	public StringField sha1Id() { return sha1Id; }
	private StringField comment;
	public StringField comment() { return comment; }
	private StringField committerName;
	public StringField committerName() { return committerName; }
	private StringField committerEmail;
	public StringField committerEmail() { return committerEmail; }
	private StringField authorName;
	public StringField authorName() { return authorName; }
	private StringField authorEmail;
	public StringField authorEmail() { return authorEmail; }
	/**
	   Overrides the parent method to do basic initialization 

	   */
	protected void initProperties(List allFieldNames,List allReferenceNames,Map allFields) {

		super.initProperties(allFieldNames,allReferenceNames,allFields);

        // Only the reference name is recorded here; the model object itself is not built until
        // repository() or getReference asks for it.
        allReferenceNames.add("repository");
		sha1Id = new StringField(_implementation,"sha1Id");
		allFieldNames.add("sha1Id");
		allFields.put("sha1Id",sha1Id);
		comment = new StringField(_implementation,"comment");
		allFieldNames.add("comment");
		allFields.put("comment",comment);
		committerName = new StringField(_implementation,"committerName");
		allFieldNames.add("committerName");
		allFields.put("committerName",committerName);
		committerEmail = new StringField(_implementation,"committerEmail");
		allFieldNames.add("committerEmail");
		allFields.put("committerEmail",committerEmail);
		authorName = new StringField(_implementation,"authorName");
		allFieldNames.add("authorName");
		allFields.put("authorName",authorName);
		authorEmail = new StringField(_implementation,"authorEmail");
		allFieldNames.add("authorEmail");
		allFields.put("authorEmail",authorEmail);

	}

	/**
	   Overrides the parent method to get the reference
	 */

	 protected AbstractQueryPathModel getReference(String name) {
		 if ("repository".equals(name)) return repository();
	 	return super.getReference(name);
	 }

}
