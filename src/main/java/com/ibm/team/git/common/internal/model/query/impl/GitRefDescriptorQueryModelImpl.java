/*
 * Implements the Git ref descriptor query model on the helper base class, with one object serving
 * the single and many forms. initProperties creates the refName, refId and description string
 * fields and records owner and repository only as reference names. getReference maps those two
 * names to lazily built child models: a team area model and a repository descriptor model.
 */
package com.ibm.team.git.common.internal.model.query.impl;

import com.ibm.team.git.common.internal.model.query.BaseGitRefDescriptorQueryModel;
import com.ibm.team.process.internal.common.query.impl.TeamAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class GitRefDescriptorQueryModelImpl extends HelperQueryModelImpl 
	implements BaseGitRefDescriptorQueryModel.ManyGitRefDescriptorQueryModel, BaseGitRefDescriptorQueryModel.GitRefDescriptorQueryModel {

	public  GitRefDescriptorQueryModelImpl(IQueryPath anExtent, String aField) {
		// Sets no item type, the same as the other helper-based model, committer info.
		super(anExtent,aField);

	}

	private StringField refName;
	public StringField refName() { return refName; }
	private StringField refId;
	public StringField refId() { return refId; }
	private StringField description;
	public StringField description() { return description; }
	private TeamAreaQueryModelImpl owner;
	/**
	 * owner() and repository() follow the same pattern: each creates its child once under this
	 * object's lock and returns the cached instance afterwards.
	 */
	public TeamAreaQueryModelImpl owner() {
		synchronized(this) {
			if (owner == null) {
				owner = new TeamAreaQueryModelImpl(_implementation,"owner");
			}
		
			return owner;
		}
	    
	}
	private GitRepositoryDescriptorQueryModelImpl repository;
	public GitRepositoryDescriptorQueryModelImpl repository() {
		synchronized(this) {
			if (repository == null) {
				repository = new GitRepositoryDescriptorQueryModelImpl(_implementation,"repository");
			}
		
			return repository;
		}
	    
	}
	/**
	   Overrides the parent method to do basic initialization 

	   */
	protected void initProperties(List allFieldNames,List allReferenceNames,Map allFields) {

		super.initProperties(allFieldNames,allReferenceNames,allFields);

		refName = new StringField(_implementation,"refName");
		allFieldNames.add("refName");
		allFields.put("refName",refName);
		refId = new StringField(_implementation,"refId");
		allFieldNames.add("refId");
		allFields.put("refId",refId);
		description = new StringField(_implementation,"description");
		allFieldNames.add("description");
		allFields.put("description",description);
        // These names must stay in step with the string checks in getReference, which is how a
        // reference named here is resolved to its model.
        allReferenceNames.add("owner");
        allReferenceNames.add("repository");

	}

	/**
	   Overrides the parent method to get the reference
	 */

	 protected AbstractQueryPathModel getReference(String name) {
		 if ("owner".equals(name)) return owner();
		 if ("repository".equals(name)) return repository();
	 	return super.getReference(name);
	 }

}
