/*
 * Describes the queryable shape of an issue event: a modifiedTimestamp value field and a lazily
 * built author reference. initProperties creates the field and registers both names. getReference
 * hands "author" to the cached model and passes other names to the superclass.
 */
package com.ibm.team.filesystem.reviews.common.internal.query.impl;

import com.ibm.team.filesystem.reviews.common.internal.query.BaseIssueEventQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Base Implementation of the IssueEvent
 */

public class IssueEventQueryModelImpl extends HelperQueryModelImpl implements
		BaseIssueEventQueryModel.ManyIssueEventQueryModel,
		BaseIssueEventQueryModel.IssueEventQueryModel {

	private DateTimeField modifiedTimestamp;
	private ContributorQueryModelImpl author;

	public IssueEventQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	/**
	 * Returns null until initProperties has run.
	 */
	public DateTimeField modifiedTimestamp() { return modifiedTimestamp; }
	public ContributorQueryModelImpl author() {
		synchronized(this) {
			// Lazy creation under synchronized(this) gives each instance one shared author model,
			// which getReference("author") also returns.
			if (author == null) author= new ContributorQueryModelImpl(_implementation, "author"); //$NON-NLS-1$
			return author;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		modifiedTimestamp = new DateTimeField(_implementation, "modifiedTimestamp"); //$NON-NLS-1$
		allFieldNames.add("modifiedTimestamp"); //$NON-NLS-1$
		allFields.put("modifiedTimestamp", modifiedTimestamp); //$NON-NLS-1$
		// Only the name is registered here; the author model is built by author() on first use.
		allReferenceNames.add("author"); //$NON-NLS-1$
	}
	
	protected AbstractQueryPathModel getReference(String name) {
		if ("author".equals(name)) { //$NON-NLS-1$
			return author(); 
		} else {
			return super.getReference(name); 
		}
	}
	
}
