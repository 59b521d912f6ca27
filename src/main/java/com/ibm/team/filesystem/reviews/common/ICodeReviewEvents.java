package com.ibm.team.filesystem.reviews.common;

/**
 * An interface that defines the constants used for code review events.
 * 
 *
 */
public interface ICodeReviewEvents {
	
	/** Expiration time for save events */
	public final static long EXPIRATION_SAVE_EVENTS = 1000L * 60L * 60L * 24L * 7L;
	
	/** Category for feeds */
	public final static String CATEGORY_REVIEW_UPDATED = "com.ibm.team.filesystem.eventCategory.codeReviewUpdated"; //$NON-NLS-1$
	
	/** Category for mentions */
	public final static String CATEGORY_REVIEW_MENTION = "com.ibm.team.feeds.messagesAtMe"; //$NON-NLS-1$
	
	/**
	 * Feed extension key for the issue ID of a mention.
	 */
	public final static String FEED_EXTENSION_MENTION_ISSUE_ID = "com.ibm.team.filesystem.feedextension.codeReview.issueId"; //$NON-NLS-1$
	    
    /**
     * Extension attribute. Stores the saved code review state ID.
     */
    final static String CHANGE_EVENT_SAVED_CODE_REVIEW_STATE_KEY = "saved_code_review_state_id";
    
    /**
     * Extension attribute key. Can contain one of the values CHANGE_EVENT_TYPE_... constants.  
     */
	final static String CHANGE_EVENT_TYPE_STRING_EXTENSION_KEY = "change_event_type";
	
	/**
     * Extension attribute key for the modified objects.  
     */
	final static String CHANGE_EVENT_MODIFIED_OBJECTS_KEY = "modified_objects";

     /**
     * Extension attribute key for the submit-for-review iteration.  
     */
	final static String CHANGE_EVENT_SUBMIT_FOR_REVIEW_ITERATION_KEY = "submit_for_review_iteration";

    /**
     * Values stored under CHANGE_EVENT_TYPE_STRING_EXTENSION_KEY. An event's type is recognized by
     * string equality, so each value must stay distinct and unchanged.
     */
    public final static String CHANGE_EVENT_TYPE_TARGET_STREAM_UPDATED= "target_stream_updated";
	public final static String CHANGE_EVENT_TYPE_REVIEWERS_ADDED = "reviewers_added";
	public final static String CHANGE_EVENT_TYPE_REVIEWERS_REMOVED = "reviewers_removed";
	/**
	 * Events of this type go with CHANGE_EVENT_SUBMIT_FOR_REVIEW_ITERATION_KEY, which holds the
	 * submit-for-review iteration.
	 */
	public final static String CHANGE_EVENT_TYPE_SUBMIT_FOR_REVIEW = "submit_for_review";
	public final static String CHANGE_EVENT_TYPE_REVIEWER_START = "reviewer_start";
	public final static String CHANGE_EVENT_TYPE_REVIEWER_RETURN = "reviewer_return";
	public final static String CHANGE_EVENT_TYPE_REVIEWER_APPROVE = "reviewer_approve";
	public final static String CHANGE_EVENT_TYPE_CLOSE_CODE_REVIEW = "close_code_review";
	public final static String CHANGE_EVENT_TYPE_CHANGE_SET_ADDED = "change_set_added";
	public final static String CHANGE_EVENT_TYPE_CHANGE_SET_REMOVED = "change_set_removed";
}
