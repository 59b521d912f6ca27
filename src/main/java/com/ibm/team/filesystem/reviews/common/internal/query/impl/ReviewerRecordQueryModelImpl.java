/*
 * Describes the queryable shape of a reviewer record: start and done timestamps and a
 * reviewerStatusId string as value fields, and a reviewer reference to a contributor model. The
 * value fields exist only after initProperties has run, so their getters return null before that.
 * The reviewer model is created on the first call to reviewer() or getReference("reviewer") and is
 * then reused.
 */
package com.ibm.team.filesystem.reviews.common.internal.query.impl;

import com.ibm.team.filesystem.reviews.common.internal.query.BaseReviewerRecordQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Base Implementation of ReviewerRecoord
 */
public class ReviewerRecordQueryModelImpl extends HelperQueryModelImpl implements
		BaseReviewerRecordQueryModel.ManyReviewerRecordQueryModel,
		BaseReviewerRecordQueryModel.ReviewerRecordQueryModel {

	private DateTimeField startTimestamp;
	private DateTimeField doneTimestamp;
	private StringField reviewerStatusId;
	private ContributorQueryModelImpl reviewer;

	public ReviewerRecordQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public DateTimeField startTimestamp() { return startTimestamp; }
	public DateTimeField doneTimestamp() { return doneTimestamp; }
	public StringField reviewerStatusId() { return reviewerStatusId; }
	public ContributorQueryModelImpl reviewer() {
		synchronized(this) {
			// Lazy creation is guarded by synchronized(this), so concurrent first calls share one
			// model. No setSingleValueRef(false) call follows, unlike reviewerRecords on
			// iterations.
			if (reviewer == null) reviewer= new ContributorQueryModelImpl(_implementation, "reviewer"); //$NON-NLS-1$
			return reviewer;
		}
	}
	/**
	 * Calls super first, then adds the value fields. The reviewer name comes last and is only
	 * registered, not created.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		
		startTimestamp = new DateTimeField(_implementation, "startTimestamp"); //$NON-NLS-1$
		allFieldNames.add("startTimestamp"); //$NON-NLS-1$
		allFields.put("startTimestamp", startTimestamp); //$NON-NLS-1$
		doneTimestamp = new DateTimeField(_implementation, "doneTimestamp"); //$NON-NLS-1$
		allFieldNames.add("doneTimestamp"); //$NON-NLS-1$
		allFields.put("doneTimestamp", doneTimestamp); //$NON-NLS-1$
		reviewerStatusId = new StringField(_implementation, "reviewerStatusId"); //$NON-NLS-1$
		allFieldNames.add("reviewerStatusId"); //$NON-NLS-1$
		allFields.put("reviewerStatusId", reviewerStatusId); //$NON-NLS-1$
		allReferenceNames.add("reviewer"); //$NON-NLS-1$
	}
	
	/**
	 * Only "reviewer" is resolved here. Names such as "startTimestamp" match nothing and go to
	 * super.getReference.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("reviewer".equals(name)) { //$NON-NLS-1$
			return reviewer(); 
		} else {
			return super.getReference(name); 
		}
	}
	
}
