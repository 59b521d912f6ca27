/*
 * Describes the queryable shape of one review iteration: submit and done timestamps, an
 * Integer-typed iterationNumber and an active flag as value fields, plus a reviewerRecords
 * reference flagged as not single-valued. initProperties builds the value fields and names the
 * reference. reviewerRecords() builds its model on first use under a lock, and getReference maps
 * "reviewerRecords" to it. A path such as reviewIterations().reviewerRecords().reviewer() chains
 * from CodeReviewQueryModelImpl through this class to ReviewerRecordQueryModelImpl.
 */
package com.ibm.team.filesystem.reviews.common.internal.query.impl;

import com.ibm.team.filesystem.reviews.common.internal.query.BaseReviewIterationQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Base Implementation of ReviewIteration
 */

public class ReviewIterationQueryModelImpl extends HelperQueryModelImpl implements
		BaseReviewIterationQueryModel.ManyReviewIterationQueryModel,
		BaseReviewIterationQueryModel.ReviewIterationQueryModel {

	private DateTimeField submitTimestamp;
	private DateTimeField doneTimestamp;
	private NumericField iterationNumber;
	private BooleanField active;
	private ReviewerRecordQueryModelImpl reviewerRecords;

	public ReviewIterationQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	/**
	 * These four getters return null before initProperties has assigned the fields.
	 */
	public DateTimeField submitTimestamp() { return submitTimestamp; }
	public DateTimeField doneTimestamp() { return doneTimestamp; }
	public NumericField iterationNumber() { return iterationNumber; }
	public BooleanField active() { return active; }
	public ReviewerRecordQueryModelImpl reviewerRecords() {
		synchronized(this) {
			// Built once under synchronized(this) and reused. setSingleValueRef(false) flags it
			// like the collection references in CodeReviewQueryModelImpl.
			if (reviewerRecords == null) { reviewerRecords= new ReviewerRecordQueryModelImpl(_implementation, "reviewerRecords"); getImplementation(reviewerRecords).setSingleValueRef(false); } //$NON-NLS-1$
			return reviewerRecords;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		submitTimestamp = new DateTimeField(_implementation, "submitTimestamp"); //$NON-NLS-1$
		allFieldNames.add("submitTimestamp"); //$NON-NLS-1$
		allFields.put("submitTimestamp", submitTimestamp); //$NON-NLS-1$
		doneTimestamp = new DateTimeField(_implementation, "doneTimestamp"); //$NON-NLS-1$
		allFieldNames.add("doneTimestamp"); //$NON-NLS-1$
		allFields.put("doneTimestamp", doneTimestamp); //$NON-NLS-1$
		// Passes the class name of Integer as the value type, matching iterationNumber on code
		// review events.
		iterationNumber = new NumericField(_implementation, "iterationNumber", Integer.class.getName()); //$NON-NLS-1$
		allFieldNames.add("iterationNumber"); //$NON-NLS-1$
		allFields.put("iterationNumber", iterationNumber); //$NON-NLS-1$
		active = new BooleanField(_implementation, "active"); //$NON-NLS-1$
		allFieldNames.add("active"); //$NON-NLS-1$
		allFields.put("active", active); //$NON-NLS-1$
		// Only the name is registered; the model is built by reviewerRecords() on first use.
		allReferenceNames.add("reviewerRecords"); //$NON-NLS-1$
	}
	
	/**
	 * Only "reviewerRecords" is handled here; value-field names such as "active" pass to the
	 * superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("reviewerRecords".equals(name)) { //$NON-NLS-1$
			return reviewerRecords(); 
		} else {
			return super.getReference(name); 
		}
	}
	
}
