package com.ibm.team.filesystem.reviews.common;

/**
 * Holds only constants: link type identifiers between reviews and work items, in both directions.
 */
public class ICodeReviewLinkTypes {
	
	/** The work item to CodeReview link type identifier */
	public static final String CODE_REVIEW_LINK_TYPE = "com.ibm.team.filesystem.reviews.linktype.codereview";
	/** The CodeReview to work item link type identifier */
	public static final String CODE_REVIEW_EXTRACTED_WORKITEM_LINK_TYPE = "com.ibm.team.filesystem.reviews.linktype.codereview.extractedWorkItem";
	/** The work item to work item link type identifier */
	public static final String CODE_REVIEW_EXTRACTED_FROM_WORKITEM_LINK_TYPE  = "com.ibm.team.filesystem.reviews.linktype.codereview.extractedFromWorkItem";

}
