/*
 * Query model for code review items, exposing their attributes and references as query paths that
 * queries can filter on or navigate through. Plain fields (creation and close times, status id)
 * are built eagerly in initProperties and returned by simple getters. Reference models (change
 * sets, workspace, issues, work item, author, iterations, events) are built lazily under the
 * instance lock on first access. initProperties registers each field and reference name, and
 * getReference maps each registered reference name back to its lazy accessor, handing other names
 * to the superclass.
 */
package com.ibm.team.filesystem.reviews.common.internal.query.impl;

import com.ibm.team.filesystem.reviews.common.internal.query.BaseCodeReviewQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.scm.common.internal.query.impl.ChangeSetQueryModelImpl;
import com.ibm.team.scm.common.internal.query.impl.WorkspaceQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Base Implementation of the CodeReview
 */

public class CodeReviewQueryModelImpl extends AuditableQueryModelImpl implements
		BaseCodeReviewQueryModel.ManyCodeReviewQueryModel,
		BaseCodeReviewQueryModel.CodeReviewQueryModel {

	/**
	 * Each reference model stays null until its accessor first runs; all reads and writes happen
	 * inside synchronized(this), so the lock is what keeps one instance per reference.
	 */
	private ChangeSetQueryModelImpl changeSets;
	private WorkspaceQueryModelImpl targetWorkspace;
	private VersionableIssueGroupQueryModelImpl versionableIssues;
	private IssueQueryModelImpl generalIssues;
	private ItemHandleQueryModelImpl workItem;
	/**
	 * Unlike the reference models, these field objects are assigned only in initProperties; their
	 * getters do no lazy creation and return whatever that method stored.
	 */
	private DateTimeField creationDate;
	private DateTimeField creationTimestamp;
	private ContributorQueryModelImpl author;
	private StringField reviewStatusId;
	private ReviewIterationQueryModelImpl reviewIterations;
	private CodeReviewEventQueryModelImpl codeReviewEvents;
	private DateTimeField closeTimestamp;
	

	public CodeReviewQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		// Tags the shared implementation with the item type and its namespace after the superclass
		// has set up the extent and field.
		_implementation.setItemType("CodeReview", "com.ibm.team.filesystem.reviews"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ChangeSetQueryModelImpl changeSets() {
		// Without the lock, two threads could each see null and create separate models for the
		// same reference, leaving callers holding different path objects.
		synchronized(this) {
			// setSingleValueRef(false) marks a to-many reference; targetWorkspace, workItem and
			// author skip this call and keep the implementation's default.
			if (changeSets == null) { changeSets= new ChangeSetQueryModelImpl(_implementation, "changeSets"); getImplementation(changeSets).setSingleValueRef(false); } //$NON-NLS-1$
			return changeSets;
		}
	}
	public WorkspaceQueryModelImpl targetWorkspace() {
		synchronized(this) {
			if (targetWorkspace == null) targetWorkspace= new WorkspaceQueryModelImpl(_implementation, "targetWorkspace"); //$NON-NLS-1$
			return targetWorkspace;
		}
	}
	public VersionableIssueGroupQueryModelImpl versionableIssues() {
		synchronized(this) {
			if (versionableIssues == null) { versionableIssues= new VersionableIssueGroupQueryModelImpl(_implementation, "versionableIssues"); getImplementation(versionableIssues).setSingleValueRef(false); } //$NON-NLS-1$
			return versionableIssues;
		}
	}
	public IssueQueryModelImpl generalIssues() {
		synchronized(this) {
			if (generalIssues == null) { generalIssues= new IssueQueryModelImpl(_implementation, "generalIssues"); getImplementation(generalIssues).setSingleValueRef(false); } //$NON-NLS-1$
			return generalIssues;
		}
	}
	public ItemHandleQueryModelImpl workItem() {
		synchronized(this) {
			if (workItem == null) workItem= new ItemHandleQueryModelImpl(_implementation, "workItem"); //$NON-NLS-1$
			return workItem;
		}
	}
	/**
	 * Plain getter with no lock, because the field is written once in initProperties rather than
	 * on demand.
	 */
	public DateTimeField creationDate() { return creationDate; }
	public DateTimeField creationTimestamp() { return creationTimestamp; }
	public ContributorQueryModelImpl author() {
		synchronized(this) {
			if (author == null) author= new ContributorQueryModelImpl(_implementation, "author"); //$NON-NLS-1$
			return author;
		}
	}
	public StringField reviewStatusId() { return reviewStatusId; }
	public ReviewIterationQueryModelImpl reviewIterations() {
		synchronized(this) {
			if (reviewIterations == null) { reviewIterations= new ReviewIterationQueryModelImpl(_implementation, "reviewIterations"); getImplementation(reviewIterations).setSingleValueRef(false); } //$NON-NLS-1$
			return reviewIterations;
		}
	}
	public CodeReviewEventQueryModelImpl codeReviewEvents() {
		synchronized(this) {
			if (codeReviewEvents == null) { codeReviewEvents= new CodeReviewEventQueryModelImpl(_implementation, "codeReviewEvents"); getImplementation(codeReviewEvents).setSingleValueRef(false); } //$NON-NLS-1$
			return codeReviewEvents;
		}
	}
	public DateTimeField closeTimestamp() { return closeTimestamp; }
	/**
	 * Calls super first so inherited names and fields are registered before this type's.
	 * References are added only by name here; their models are built later by the accessors.
	 * Fields are both named in allFieldNames and mapped to their object in allFields.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("changeSets"); //$NON-NLS-1$
		allReferenceNames.add("targetWorkspace"); //$NON-NLS-1$
		allReferenceNames.add("versionableIssues"); //$NON-NLS-1$
		allReferenceNames.add("generalIssues"); //$NON-NLS-1$
		allReferenceNames.add("workItem"); //$NON-NLS-1$
		
		creationDate = new DateTimeField(_implementation, "creationDate"); //$NON-NLS-1$
		allFieldNames.add("creationDate"); //$NON-NLS-1$
		allFields.put("creationDate", creationDate); //$NON-NLS-1$
		creationTimestamp = new DateTimeField(_implementation, "creationTimestamp"); //$NON-NLS-1$
		allFieldNames.add("creationTimestamp"); //$NON-NLS-1$
		allFields.put("creationTimestamp", creationTimestamp); //$NON-NLS-1$
		allReferenceNames.add("author"); //$NON-NLS-1$
		
		reviewStatusId = new StringField(_implementation, "reviewStatusId"); //$NON-NLS-1$
		allFieldNames.add("reviewStatusId"); //$NON-NLS-1$
		allFields.put("reviewStatusId", reviewStatusId); //$NON-NLS-1$
		allReferenceNames.add("reviewIterations"); //$NON-NLS-1$
		allReferenceNames.add("codeReviewEvents"); //$NON-NLS-1$
		
		closeTimestamp = new DateTimeField(_implementation, "closeTimestamp"); //$NON-NLS-1$
		allFieldNames.add("closeTimestamp"); //$NON-NLS-1$
		allFields.put("closeTimestamp", closeTimestamp); //$NON-NLS-1$
	}
	
	/**
	 * Resolves a reference by exact, case-sensitive name, e.g. "author" returns author(), creating
	 * it on first use. Since each check calls equals on the literal, a null name raises no
	 * exception and reaches the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("changeSets".equals(name)) { //$NON-NLS-1$
			return changeSets(); 
		}
		if ("targetWorkspace".equals(name)) { //$NON-NLS-1$
			return targetWorkspace(); 
		}
		if ("versionableIssues".equals(name)) { //$NON-NLS-1$
			return versionableIssues(); 
		}
		if ("generalIssues".equals(name)) { //$NON-NLS-1$
			return generalIssues(); 
		}
		if ("workItem".equals(name)) { //$NON-NLS-1$
			return workItem(); 
		}
		if ("author".equals(name)) { //$NON-NLS-1$
			return author(); 
		}
		if ("reviewIterations".equals(name)) { //$NON-NLS-1$
			return reviewIterations(); 
		}
		// The else binds only to this last test, but each earlier branch returns, so any unmatched
		// name still reaches super.getReference.
		if ("codeReviewEvents".equals(name)) { //$NON-NLS-1$
			return codeReviewEvents(); 
		} else {
			return super.getReference(name); 
		}
	}
	
}
