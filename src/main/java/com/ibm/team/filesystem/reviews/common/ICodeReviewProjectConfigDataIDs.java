package com.ibm.team.filesystem.reviews.common;

/**
 * This class contains the configuration ids of all configurations related to code review
 * 
 *
 */
public interface ICodeReviewProjectConfigDataIDs {

	/**
	 * The id for the process configuration which defines the code review preferences
	 */
	public final static String CODE_REVIEW_PREFERENCE_DEFINITION_ID = "com.ibm.team.filesystem.reviews.service.codeReviewPreferences";
	
	/* Who can raise issues option ids */
	public final static String CRP_WHO_CAN_RAISE_ISSUES = "whoCanRaiseIssues";
	
	/**
	 * Allowed values of the CRP_WHO_CAN_RAISE_ISSUES option.
	 */
	public final static String CRP_WHO_CAN_RAISE_ISSUES_ANYONE = "anyone";
	
	public final static String CRP_WHO_CAN_RAISE_ISSUES_ONLY_REVIEWERS = "onlyReviewers";
	
	/* Add as reviewer flag option ids */
    public final static String CRP_ADD_AS_REVIEWER_FLAG = "addAsReviewersFlag";
    
    /**
     * Values of CRP_ADD_AS_REVIEWER_FLAG, kept as the strings "true" and "false" rather than
     * booleans.
     */
    public final static String CRP_ADD_AS_REVIEWER_FLAG_TRUE = "true";
    
    public final static String CRP_ADD_AS_REVIEWER_FLAG_FALSE = "false";
	
	/* When can reviewers approve option ids */
	public final static String CRP_WHEN_CAN_REVIEWERS_APPROVE = "whenCanReviewersApprove";
	
	/**
	 * Values of CRP_WHEN_CAN_REVIEWERS_APPROVE: all issues resolved, only issues raised by
	 * reviewers resolved, or anytime.
	 */
	public final static String CRP_ALL_ISSUES_RESOLVED = "allIssuesResolved";
	
	public final static String CRP_ALL_ISSUES_RAISEDBY_REVIEWERS_RESOLVED = "allIssuesRaisedByReviewersResolved";
	
	public final static String CRP_WHEN_CAN_REVIEWERS_APPROVE_PREFERENCE_OPTION_ANYTIME = "anytime";
	

	
	/* When can issues be raised option ids */
	public final static String CRP_WHEN_CAN_ISSUES_BE_RAISED = "whenCanIssuesBeRaised";
	
    /** Flag to indicate that Review Issues can be created at anytime */
	public static final String CRP_ALLOW_ISSUES_CREATION_ANYTIME = "allowIssuesCreationAnytimeFlag";
	
	/**
	 * Values of CRP_ALLOW_ISSUES_CREATION_ANYTIME, as strings.
	 */
	public static final String CRP_ALLOW_ISSUES_CREATION_ANYTIME_TRUE = "true";

	public static final String CRP_ALLOW_ISSUES_CREATION_ANYTIME_FALSE = "false";
	
	/** Preference option property key */
	public static final String CRP_PREFERENCE_OPTION = "preferenceOption";
	
	   /** Flag to indicate that Review Issues can be changed at Closed Review */
    public static final String CRP_ALLOW_ISSUE_CHANGES_ON_CLOSED_REVIEWS = "allowIssueChangesOnClosedReviews";
    
    /** Flag to indicate that Review Issues can be changed at Closed Review */
    public static final String CRP_CAN_CHANGE_ISSUES = "canChangeIssuesFlag";
    
    /**
     * Values of CRP_CAN_CHANGE_ISSUES, as strings.
     */
    public static final String CRP_CAN_CHANGE_ISSUES_TRUE = "true";

    public static final String CRP_CAN_CHANGE_ISSUES_FALSE = "false";
	
	

}
