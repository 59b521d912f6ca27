/*
 * Supplies the localized strings used by the code review service. The static initializer calls
 * NLS.initializeMessages, which loads the properties bundle named by BUNDLE_NAME. It assigns to
 * each public static String field the value whose key equals that field's name, so callers read
 * the fields directly once the class is loaded.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Resolved as a properties bundle in this package, with locale variants chosen by NLS.
     * Renaming it, or renaming a field without renaming its key, breaks the match.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.reviews.service.internal.messages"; //$NON-NLS-1$

    /**
     * Field names are the property keys. Each field must stay public, static and non-final so NLS
     * can assign it reflectively.
     */
    public static String NoMustFixOnApprovalAdvisor_ALLOW_ISSUE;
    public static String NoMustFixOnApprovalAdvisor_DESCRIPTION_DENY_SAVE;
    public static String NoMustFixOnApprovalAdvisor_ISSUE_DESCRIPTION_DENY_SAVE;
    public static String NoMustFixOnApprovalAdvisor_TITLE_DENY_SAVE;
    
    public static String AllFilesViewedOnApprovalAdvisor_ACTIVE_CHANGE_SET_ERROR_MESSAGE;
    public static String AllFilesViewedOnApprovalAdvisor_AllFilesViewedOnApprovalAdvisor_USER_HASNT_SEEN;
    public static String AllFilesViewedOnApprovalAdvisor_CHANGE_SETS_MUST_BE_CLOSED_TO_BE_REVIEWED;
    public static String AllFilesViewedOnApprovalAdvisor_HASNT_SEEN_LATEST_ERROR_MESSAGE;
    public static String AllFilesViewedOnApprovalAdvisor_MISSING_END_STATE;
    public static String AllFilesViewedOnApprovalAdvisor_UNKNOWN_FILENAME;
    public static String AllFilesViewedOnApprovalAdvisor_UNRESOLVED_CONFLICTS_MESSAGE;
    
    public static String CodeReviewNotificationService_41;
    public static String CodeReviewNotificationService_42;
    public static String CodeReviewNotificationService_43;
    public static String CodeReviewNotificationService_44;
    public static String CodeReviewNotificationService_45;
    public static String CodeReviewNotificationService_46;
    public static String CodeReviewNotificationService_47;
    public static String CodeReviewNotificationService_48;
    public static String CodeReviewNotificationService_CREATED;
    public static String CodeReviewNotificationService_CREATED_ISSUE;
    public static String CodeReviewNotificationService_DROPPED_EMAIL_NOTIFICATION;
    public static String CodeReviewNotificationService_ERROR_SEND_EMAIL;
    public static String CodeReviewNotificationService_EVENT_TITLE;
    public static String CodeReviewNotificationService_FAILED_TO_SEND_CODE_REVIEW_NOTIFICATION_EMAIL;
    public static String CodeReviewNotificationService_FAILED_TO_SEND_MENTION_EMAIL;
    public static String CodeReviewNotificationService_ISSUE_LINK_TEXT;
    public static String CodeReviewNotificationService_ISSUE_NUMBER_AND_SUMMARY;
    public static String CodeReviewNotificationService_MENTION_EMAIL_SUBJECT;
    public static String CodeReviewNotificationService_MENTION_EVENT_SUMMARY;
    public static String CodeReviewNotificationService_MENTION_EVENT_TEXT;
    public static String CodeReviewNotificationService_MENTION_HTML;
    public static String CodeReviewNotificationService_MENTION_PLAIN;
    public static String CodeReviewNotificationService_REFERENCE;
    public static String CodeReviewNotificationService_SUBJECT_UPDATED;
    public static String CodeReviewNotificationService_SUMMARY_SET;
    public static String CodeReviewNotificationService_UPDATED;
    public static String CodeReviewNotificationService_UPDATED_2;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * All access is through static fields, so instances are never needed.
     */
    private Messages() {}
}
