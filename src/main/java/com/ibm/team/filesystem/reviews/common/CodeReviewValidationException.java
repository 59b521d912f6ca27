/*
 * Signals a failed sanity check on a code review and carries an integer reason code beside the
 * message. The constructor stores the reason in the inherited extra-data map under a fixed key,
 * and getValidationFailureReason reads that entry back, so callers can branch on the code.
 */
package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The exception which is thrown while checking sanity of the code review.
 * 
 *
 */
public class CodeReviewValidationException extends TeamRepositoryException {

	/**
	 * Key under which the reason code is kept in the exception's extra data.
	 */
	private static final String FAILURE_REASON = "com.ibm.team.filesystem.reviews.validationFailure";
	private static final long serialVersionUID = 3750394353811355352L;

	/**
	 * Reason codes run from 1 to 24, one per kind of check. The constructor accepts any int and
	 * does not check it against this set.
	 */
	public final static int REASON_MISSING_VERSIONABLE_RECORD = 1;
	public final static int REASON_REPEATED_VERSIONABLE_RECORD = 2;
	public final static int REASON_MISSING_ISSUE = 3;
	public final static int REASON_MISSING_LINE_NUMBER = 4;
	public final static int REASON_MISSING_VERSIONABLE_ISSUE = 5;
	public final static int REASON_BAD_AUTHOR = 6;
	public final static int REASON_OVERWRITE = 7;
	public final static int REASON_LINE_NUMBER = 8;
	public final static int REASON_MISSING_COMMENT = 9;
	public final static int REASON_BAD_COMMENT_TYPE = 10;
	public final static int REASON_BAD_TYPE = 11;
	public final static int REASON_MISSING_DATE = 12;
	public final static int REASON_MISSING_AUTHOR = 13;
	public final static int REASON_MISSING_ISSUE_ID = 14;
	public final static int REASON_BAD_NUMBER = 15;
	public final static int REASON_BAD_VERSIONABLE = 16;
	public final static int REASON_MISSING_OWNER_ITEM = 17;
	public final static int REASON_BAD_VIEW_LOG = 18;
	public final static int REASON_MISSING_CREATION_DATE = 19;
	public final static int REASON_MISSING_CHANGE_SET_ID = 20;
	public final static int REASON_CHANGE_SET_ID = 21;
	public final static int REASON_BAD_CLOSED_STATE = 22;
	public final static int REASON_BAD_CODE_REVIEW_STATE = 23;
	public final static int REASON_MISSING_REVIEW_ITERATIONS = 24;
	
	/**
	 * The review and message go to the superclass. The reason is stored only after that call
	 * returns.
	 */
	public CodeReviewValidationException(ICodeReview origin, int reason, String message) {
	    super(origin, message);
		setValidationFailure(reason);
    }

	private void setValidationFailure(int reason) {
		// The int is autoboxed to an Integer before it is stored.
		setExtraData(FAILURE_REASON, reason);
	}
	
	public int getValidationFailureReason() {
		// Casts the stored value back to Integer and unboxes it to int.
		return (Integer) getExtraData(FAILURE_REASON);
	}
}
