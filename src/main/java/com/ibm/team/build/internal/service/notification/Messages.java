/*
 * Looks up localized text for build notification messages in two ways: a static lookup in a
 * server-wide resource bundle, and an instance lookup that hands the same bundle name, a process
 * area handle and an item service to ProcessAreaMessages. The public string constants are the keys
 * given to either lookup. The bundle is loaded once when the class is initialized, so every static
 * call shares it. An instance only stores the two references given to its constructor and reads
 * them on each process area lookup.
 */
package com.ibm.team.build.internal.service.notification;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.ProcessAreaMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    /**
     * Base name used both for the static bundle and as the bundle name given to
     * ProcessAreaMessages, so both lookups read the same key set. If no bundle with this name can
     * be found, ResourceBundle.getBundle fails during class initialization and the class cannot be
     * used at all.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.service.notification.messages"; //$NON-NLS-1$

    /** Resource bundle lookup. */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Keys passed to getServerString or getProcessAreaString; each constant is a lookup key, not
     * the displayed text, which comes from the bundle.
     */
    public static final String BuildNotificationTask_TaskCancelled = "BuildNotificationTask_TaskCancelled";
    public static final String BuildNotifier_CompletedEmailSubject = "BuildNotifier_CompletedEmailSubject";
    public static final String BuildNotifier_CompletedEmailSubjectWithLabel = "BuildNotifier_CompletedEmailSubjectWithLabel";
    public static final String BuildNotifier_AbandonedEmailSubject = "BuildNotifier_AbandonedEmailSubject";
    public static final String BuildNotifier_AbandonedEmailSubjectWithLabel = "BuildNotifier_AbandonedEmailSubjectWithLabel";
    public static final String BuildNotifier_WebUILocation = "BuildNotifier_WebUILocation";
    public static final String BuildNotifier_ContributorDetails = "BuildNotifier_ContributorDetails";
    public static final String BuildNotifier_EmailDetails = "BuildNotifier_EmailDetails";
    public static final String BuildNotifier_UserNotificationLabel = "BuildNotifier_UserNotificationLabel";
    public static final String BuildNotifier_BuildIdentifier = "BuildNotifier_BuildIdentifier";
    public static final String BuildNotifier_BuildIdentifierWithLabel = "BuildNotifier_BuildIdentifier";
    public static final String BuildNotifier_BuildRequestedByPerson = "BuildNotifier_BuildRequestedByPerson";
    public static final String BuildNotifier_BuildRequestedByPersonPersonal = "BuildNotifier_BuildRequestedByPersonPersonal";
    public static final String BuildNotifier_BuildRequestedByScheduler = "BuildNotifier_BuildRequestedByScheduler";
    public static final String BuildNotifier_BuildStartTimeLabel = "BuildNotifier_BuildStartTimeLabel";
    public static final String BuildNotifier_BuildCompletedLabel = "BuildNotifier_BuildCompletedLabel";
    public static final String BuildNotifier_BuildDurationLabel = "BuildNotifier_BuildDurationLabel";
    public static final String BuildNotifier_BuildStateLabel = "BuildNotifier_BuildStateLabel";
    public static final String BuildNotifier_BuildStateCanceledLabel = "BuildNotifier_BuildStateCanceledLabel";
    public static final String BuildNotifier_BuildStateCompletedLabel = "BuildNotifier_BuildStateCompletedLabel";
    public static final String BuildNotifier_BuildStateInProgressLabel = "BuildNotifier_BuildStateInProgressLabel";
    public static final String BuildNotifier_BuildStateNotStartedLabel = "BuildNotifier_BuildStateNotStartedLabel";
    public static final String BuildNotifier_BuildStateIncompleteLabel = "BuildNotifier_BuildStateIncompleteLabel";
    public static final String BuildNotifier_BuildStatusLabel = "BuildNotifier_BuildStatusLabel";
    public static final String BuildNotifier_BuildStatusErrorLabel = "BuildNotifier_BuildStatusErrorLabel";
    public static final String BuildNotifier_BuildStatusInfoLabel = "BuildNotifier_BuildStatusInfoLabel";
    public static final String BuildNotifier_BuildStatusOKLabel = "BuildNotifier_BuildStatusOKLabel";
    public static final String BuildNotifier_BuildStatusWarningLabel = "BuildNotifier_BuildStatusWarningLabel";
    public static final String BuildNotifier_BuildTagsLabel = "BuildNotifier_BuildTagsLabel";
    public static final String BuildNotifier_ChangeSetContributors = "BuildNotifier_ChangeSetContributors";
    public static final String BuildNotifier_UnknownTime = "BuildNotifier_UnknownTime";
    public static final String BuildNotifier_ZeroSeconds = "BuildNotifier_ZeroSeconds";
    public static final String BuildNotifier_OneMillisecond = "BuildNotifier_OneMillisecond";
    public static final String BuildNotifier_VariableMilliseconds = "BuildNotifier_VariableMilliseconds";
    public static final String BuildNotifier_OneSecond = "BuildNotifier_OneSecond";
    public static final String BuildNotifier_VariableSeconds = "BuildNotifier_VariableSeconds";
    public static final String BuildNotifier_OneMinute = "BuildNotifier_OneMinute";
    public static final String BuildNotifier_VariableMinutes = "BuildNotifier_VariableMinutes";
    public static final String BuildNotifier_OneHour = "BuildNotifier_OneHour";
    public static final String BuildNotifier_VariableHours = "BuildNotifier_VariableHours";
    public static final String BuildNotifier_HoursMinutesSeconds = "BuildNotifier_HoursMinutesSeconds";
    public static final String BuildNotifier_MinutesSeconds = "BuildNotifier_MinutesSeconds";
    public static final String BuildNotifier_EmailReasonChangesDeliverer = "BuildNotifier_EmailReasonChangesDeliverer";
    public static final String BuildNotifier_EmailReasonRequester = "BuildNotifier_EmailReasonRequester";
    public static final String BuildNotifier_EmailReasonSubscriber = "BuildNotifier_EmailReasonSubscriber";
    public static final String BuildNotifier_MailServiceDisabled = "BuildNotifier_MailServiceDisabled";
    public static final String BuildNotifier_MailingFailedError = "BuildNotifier_MailingFailedError";
    public static final String BuildNotifier_MailingEventProcessingError = "BuildNotifier_MailingEventProcessingError";

    /**
     * Set only in the constructor and passed unchanged to ProcessAreaMessages on every
     * getProcessAreaString call; neither is checked for null here.
     */
    private IProcessAreaHandle fProcessAreaHandle;
    private IRepositoryItemService fItemService;
    
    /**
     * Only instances can use getProcessAreaString; getServerString needs no instance.
     */
    public Messages(IProcessAreaHandle processAreaHandle, IRepositoryItemService itemService) {
        this.fProcessAreaHandle = processAreaHandle;
        this.fItemService = itemService;
    }

    /**
     * Returns the value for the given key in server level resource bundle
     * 
     * @param key
     * @return value
     */
    public static String getServerString(String key) {
        try {
            // ResourceBundle.getString throws MissingResourceException when the key is absent from
            // the bundle and its parents, which the catch below turns into a marker string instead
            // of an error.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Adding a char to a String operand gives string concatenation, so a missing key such
            // as BuildNotifier_OneHour comes back as !BuildNotifier_OneHour!, which makes the gap
            // visible in the output text instead of failing the caller.
            return '!' + key + '!';
        }
    }

    /**
     * Gets a process area specific string.
     * 
     * @param key
     * @return value
     */
    public String getProcessAreaString(String key) {
        // Passes this class and the same bundle name as the static lookup, along with the stored
        // handle and item service, and returns whatever ProcessAreaMessages.getString yields;
        // unlike getServerString, this method has no local fallback for a missing key.
        return ProcessAreaMessages.getString(
                Messages.class, BUNDLE_NAME, key, fProcessAreaHandle, fItemService);
    }
}
