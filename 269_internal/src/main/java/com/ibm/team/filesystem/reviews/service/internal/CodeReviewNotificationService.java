/*
 * Turns the activity from one code-review save into notifications: per-issue descriptions, a
 * change event, HTML and plain-text emails, and separate emails for users named with '@' in
 * comment text. emitNotifications drives the flow. It fills maps of affected issues and their
 * event strings, which the helper methods share, and scans comments for mentions. It then gathers
 * recipients from work item approvers, issue and event authors, and change-set authors, renders
 * the description and emits it. Emails are not sent inline: queueEmails puts them on a
 * synchronized in-memory queue and schedules an asynchronous task, and sendQueuedMessages drains
 * that queue one recipient at a time.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.filesystem.reviews.common.CodeReviewUtil;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.Issue;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.eclipse.osgi.util.NLS;

/**
 * Each method looks up the mailer, item, work item, contributor, change-event and scheduler
 * services through getService when it needs them, so the service holds no references to them; its
 * only mutable state is the pending email queue.
 */
public class CodeReviewNotificationService extends AbstractService implements ICodeReviewNotificationService {

	/**
	 * Non-ASCII characters that may not occur anywhere in a mentioned userid; the set is appended
	 * to every exclusion class below, so any of these characters ends a mention.
	 */
	public static final String DBCS_NOT_ALLOWED_IN_USERID = "\u3002\u3001\uFF1C\uFF1E\uFF08\uFF09\uFF1A\uFF1B\uFF5B\uFF5D\uFF3C\uFF3B\uFF3D\u2019\u2018\uFF0A\uFF0C\uFF0D\uFF0E"; //$NON-NLS-1$
    /**
     * Written as the inside of a character class, not a class itself: the escaped whitespace class
     * and brackets only work once spliced into [...] or [^...].
     */
    private static final String NOT_ALLOWED_IN_USERID = "\\s,<>():;{}\\[\\]'`*\u00C2\u00A0"; //$NON-NLS-1$
    /**
     * Stoppers are the characters a userid may not start or end with; they add . ! & % @ and the
     * double quote to the characters that are never allowed.
     */
    private static final String STOPPERS = ".!&%@\"" + NOT_ALLOWED_IN_USERID + DBCS_NOT_ALLOWED_IN_USERID; //$NON-NLS-1$
    /**
     * A mention's '@' must follow one of these characters or '-', or sit at the start of the text,
     * so in "bob@example" the preceding letter means no mention is found.
     */
    private static final String BEFOREAT = "[" + STOPPERS + "\\-]"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Matches any single character that is not a stopper, so a run of these stops at the first
	 * '.', '@' or whitespace.
	 */
	private static final String NONSTOPPERS = "[^" + STOPPERS + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String USERID_START_OR_END = "[^.!&%@\"" + NOT_ALLOWED_IN_USERID + DBCS_NOT_ALLOWED_IN_USERID + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The middle of a userid excludes only the never-allowed characters, so . ! & % @ and the
	 * double quote may appear inside it.
	 */
	private static final String USERID_MIDDLE = "[^" + NOT_ALLOWED_IN_USERID + DBCS_NOT_ALLOWED_IN_USERID + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String SIMPLE_USERID = NONSTOPPERS + "+"; //$NON-NLS-1$
    private static final String COMPLEX_USERID = "(" + USERID_START_OR_END + USERID_MIDDLE + "+" + USERID_START_OR_END + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String USERID = "((" + USERID_START_OR_END + USERID_MIDDLE + "+" + USERID_START_OR_END + ")|" + SIMPLE_USERID + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * This regex matches the @ character followed by a userid and captures the '@' character and the userid in
     * distinct groups. The '@' must be at the start of the text or be preceded by one of the stoppers or '-'.
     * 
     * A userid is either a run of characters that are not stoppers, or it starts and ends with a character that
     * is not a stopper and may contain ".", "!", "&amp;", "%", "@" and '"' in between.
     * 
     * The group numbers are:
     * <ol>
     * <li>the start of the text or the character preceding the '@'</li>
     * <li>the '@' character itself</li>
     * <li>the userid following the '@'</li>
     * </ol>
     * 
     */
    public static final Pattern PATTERN = Pattern.compile("(^|" + BEFOREAT + ")" + "(@)" + USERID, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * The userid following the '@' character.
     */
    private static final int USERNAME_GROUP = 3;

    /**
     * Charset used both for the text of each MIME part and in the HTML Content-type header.
     */
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /**
     * queueEmails drops an email only once the size is strictly greater than this. With 100
     * queued, the check 100 > 100 fails and a 101st is added; the next call sees 101 > 100 and
     * drops.
     */
    private static final int MAX_QUEUE_SIZE = 100;

    /**
     * One prepared multipart message with its recipient list; sendQueuedMessages sends the same
     * message object to each address separately.
     */
    private static class QueuedEmail {

        final List<String> toAddresses;
        final String subj;
        final MimeMultipart message;

        public QueuedEmail(List<String> toAddress, String subj, MimeMultipart message) {
            toAddresses = toAddress;
            this.subj = subj;
            this.message = message;
        }
    }

    /**
     * Shared between threads that call queueEmails and the thread draining it; LinkedList is not
     * thread-safe, so every access synchronizes on the queue itself.
     */
    private final Queue<QueuedEmail> pendingEmails = new LinkedList<QueuedEmail>();

    /**
     * Returns false without queuing when the queue is over its limit or mail is disabled.
     * Otherwise it builds a multipart/alternative with the plain part first and the HTML part
     * second, enqueues it and schedules the batch task. A MessagingException is rethrown wrapped
     * in TeamRepositoryException.
     */
    public boolean queueEmails(List<String> toAddresses, String subj, String plainBody, String htmlBody) throws TeamRepositoryException {
        boolean tooBig = false;
        synchronized (pendingEmails) {
            // The lock is released before the MIME parts are built, so the slower message
            // construction does not block senders or other queuers.
            tooBig = pendingEmails.size() > MAX_QUEUE_SIZE;
        }
        if (tooBig) {
            getLog().info(Messages.CodeReviewNotificationService_DROPPED_EMAIL_NOTIFICATION);
            return false;
        }

        // Checked after the size check; disabled mail returns false without logging.
        IMailerService mailSvc = (IMailerService)getService(IMailerService.class);
        if (!mailSvc.isMailEnabled()) {
            return false;
        }

        MimeMultipart message;
        try {
            MimeBodyPart plainPart = new MimeBodyPart();
            plainPart.setText(plainBody, UTF_8);
            MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setText(htmlBody, UTF_8);
            // setText alone leaves the part typed as plain text; this header retypes the second
            // part as UTF-8 HTML so mail clients render the markup.
            htmlPart.setHeader("Content-type", "text/html; charset=" + UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
            // With the "alternative" subtype a client shows one of the parts, and the richer one
            // goes last, so HTML follows the plain text.
            message = new MimeMultipart("alternative");  //$NON-NLS-1$
            message.addBodyPart(plainPart);
            message.addBodyPart(htmlPart);
        } catch (MessagingException e) {
            throw new TeamRepositoryException(e);
        }

        QueuedEmail enqueued = new QueuedEmail(toAddresses, subj, message);
        synchronized (pendingEmails) {
            pendingEmails.add(enqueued);
        }
        IAsynchronousTaskSchedulerService taskSvc = (IAsynchronousTaskSchedulerService)getService(IAsynchronousTaskSchedulerService.class);
        // The email is not passed to the task; it waits in pendingEmails until sendQueuedMessages
        // drains the queue, so one drain can deliver several queued emails.
        taskSvc.schedule(getComponentId(), "codeReviewBatchEmailTask"); //$NON-NLS-1$
        return true;
    }

    /**
     * Keeps polling until the queue is empty, which includes emails added while it runs. A
     * MessagingException for one recipient is logged at info level and the remaining recipients
     * still get the message. The email is already dequeued, so failed recipients are not retried.
     */
    @Override
    public void sendQueuedMessages() {
        IMailerService mailSvc = (IMailerService)getService(IMailerService.class);
        MailSender defaultSender = mailSvc.getDefaultSender();
        QueuedEmail toSend;
        // A null from nextEmailToSend means the queue is empty and ends the loop.
        while ((toSend = nextEmailToSend()) != null) {
            for (String recipient : toSend.toAddresses) {
                try {
                    mailSvc.sendMultipartMail(defaultSender, recipient, toSend.subj, toSend.message, null);
                } catch (MessagingException e) {
                    getLog().info(Messages.CodeReviewNotificationService_FAILED_TO_SEND_CODE_REVIEW_NOTIFICATION_EMAIL, e);
                }
            }
        }
    }

    /**
     * Holds the lock only for the poll, so the slow network sends in sendQueuedMessages never
     * block queueEmails.
     */
    private QueuedEmail nextEmailToSend() {
        QueuedEmail email;
        synchronized (pendingEmails) {
            email = pendingEmails.poll();
        }
        return email;
    }

    /**
     * The result is a snapshot taken under the lock; another thread may add or poll right after it
     * returns.
     */
    @Override
    public boolean hasQueuedMessages() {
        synchronized (pendingEmails) {
            return pendingEmails.size() > 0;
        }
    }

    /**
     * Renders one block per affected issue in issue-number order. Each block has a bold header
     * that says created or updated, depending on newlyAddedIssues, then a list of that issue's
     * event strings; the plain-text block also ends with a direct URI to the issue. An empty
     * issues map yields empty text, which emitNotifications uses to skip the change event and the
     * update email.
     */
    private PlainTextAndHtmlPair buildUpdateDescription(IContributor user, 
                                                        ICodeReview cr, 
                                                        IWorkItem wi, 
                                                        HashMap<UUID, IIssue> issues, 
                                                        Map<UUID, List<String>> issueSpecificEvents, 
                                                        HashSet<UUID> newlyAddedIssues) {
        // sort the issues we will be reporting by issue number
        SortedSet<IIssue> sorted = new TreeSet<IIssue>(CodeReviewUtil.ISSUE_NUMBER_COMPARATOR);
        // Sorting gives a stable issue-number order instead of HashMap iteration order.
        sorted.addAll(issues.values());

        // Build up the descriptions for each issue
        StringBuilder htmlBuf = new StringBuilder(issues.size() * 250);
        // Capacity guesses of about 250 HTML and 200 plain characters per issue only reduce buffer
        // regrowth.
        StringBuilder plainBuf = new StringBuilder(issues.size() * 200);
        for (IIssue issue : sorted) {
            htmlBuf.append("<b>"); //$NON-NLS-1$
            // Issues from either added-issue list read as created; issues reached only through
            // comments or summary changes read as updated.
            if (newlyAddedIssues.contains(issue.getIssueId())) {
                htmlBuf.append(NLS.bind(Messages.CodeReviewNotificationService_CREATED, 
                            new Object[] { sanitize(user.getName()), makeIssueLink(cr, issue), makeWorkItemLink(wi) }));
                plainBuf.append(NLS.bind(Messages.CodeReviewNotificationService_CREATED_ISSUE, 
                            new Object[] { user.getName(), 
                               issue.getIssueNumber(), 
                               sanitize(issue.getSummary()),
                               wi.getId(), 
                               wi.getHTMLSummary().getPlainText()})); 
            } else {
                htmlBuf.append(NLS.bind(Messages.CodeReviewNotificationService_UPDATED, 
                            new Object[] { sanitize(user.getName()), makeIssueLink(cr, issue), makeWorkItemLink(wi) })); 

                plainBuf.append(NLS.bind(Messages.CodeReviewNotificationService_UPDATED_2, 
                            new Object[] { user.getName(), 
                                           issue.getIssueNumber(), 
                                           sanitize(issue.getSummary()), 
                                           wi.getId(), 
                                           wi.getHTMLSummary().getPlainText()})); 
            }
            htmlBuf.append("</b><br/><ul style=\"margin-top: 0px; padding-top: 0px;\">"); //$NON-NLS-1$

            plainBuf.append("\n"); //$NON-NLS-1$
            // Event strings were already built and escaped by updateIssueSpecificEventsForEvent,
            // so they are appended unchanged to both bodies.
            List<String> events = issueSpecificEvents.get(issue.getIssueId());
            // The list is null when no described event was recorded for the issue, for example an
            // added issue whose changes all had unlisted event types; the list and its trailing
            // blank line are then left out.
            if (events != null) {
                for (String event : events) {
                    htmlBuf.append("<li>"); //$NON-NLS-1$
                    htmlBuf.append(event);
                    htmlBuf.append("</li>"); //$NON-NLS-1$
                    plainBuf.append("  - "); //$NON-NLS-1$
                    plainBuf.append(event);
                    plainBuf.append("\n"); //$NON-NLS-1$
                }
                htmlBuf.append("</ul>"); //$NON-NLS-1$
                plainBuf.append("\n"); //$NON-NLS-1$
            }
            // The plain body has no links, so each issue gets a reference line holding the issue
            // URI built from the request's repository URL.
            plainBuf.append(NLS.bind(Messages.CodeReviewNotificationService_REFERENCE, 
                         CodeReviewUtil.makeCodeReviewUri(getRequestRepositoryURL(), cr, issue))); 
            plainBuf.append("\n\n"); //$NON-NLS-1$
        }

        // The finished markup is wrapped in an XMLString; the change event and email code read it
        // back with getPlainText.
        return new PlainTextAndHtmlPair(XMLString.createFromPlainText(htmlBuf.toString()), plainBuf.toString());
    }

    /**
     * Mentions found in a single comment, with the issue it belongs to; the usernames come from a
     * HashSet, so a name repeated in one comment appears once.
     */
    private static class CodeReviewMention {
        final Collection<String> usernames;
        final IIssue issue;
        final IssueEvent event;
        public CodeReviewMention(HashSet<String> mentioned, IIssue issue, IssueEvent event) {
            this.usernames = mentioned;
            this.issue = issue;
            this.event = event;
        }
    }

    /**
     * The two renderings of the same notification body, kept together so every email carries both.
     */
    private static class PlainTextAndHtmlPair {
        final XMLString html;
        final String plain;
        public PlainTextAndHtmlPair(XMLString html, String plain) {
            this.html = html;
            this.plain = plain;
        }
    }

    /**
     * Order matters. Added issues are recorded first and scanned for mentions. Then added comments
     * and summary changes are recorded, which pulls more issues into the maps. Recipients are
     * gathered only after that, so they cover every issue touched, and the description is rendered
     * from the completed maps. Mention emails are emitted last and separately.
     */
    @Override
    public void emitNotifications(ICodeReviewSaveResult update) throws TeamRepositoryException {
        ICodeReview newState = update.getNewState();
        IRepositoryItemService iris = (IRepositoryItemService)getService(IRepositoryItemService.class);
        // The work item is fetched completely because its id, summary, approvals and context id
        // are all read later.
        IWorkItem wi = (IWorkItem)iris.fetchItem(newState.getWorkItem(), IRepositoryItemService.COMPLETE);
        IWorkItemServer workItemServer = (IWorkItemServer)getService(IWorkItemServer.class);
        IProcessAreaHandle pa = workItemServer.findProcessArea(wi, null);

        // A list of users mentioned in this code-review
        ArrayList<CodeReviewMention> mentions = new ArrayList<CodeReviewMention>();

        // Any and all specific issue activity will be tracked in this map.
        HashMap<UUID, List<String>> issueSpecificEvents = new HashMap<UUID, List<String>>();
        // Any and all issues which are affected will be tracked in this map.
        HashMap<UUID, IIssue> issues = new HashMap<UUID, IIssue>();

        // tracking which issues were new
        HashSet<UUID> newlyAddedIssues = new HashSet<UUID>();

        // Every change already on a newly added general issue is described, and the issue is
        // marked as new.
        for (Issue addedIssue : update.getAddedGeneralIssuesNew()) {
            issues.put(addedIssue.getIssueId(), addedIssue);
            newlyAddedIssues.add(addedIssue.getIssueId());
            for (IssueEvent event : addedIssue.getIssueChanges()) {
                // add this new change
                updateIssueSpecificEventsForEvent(issueSpecificEvents, issues, addedIssue, event);
            }
        }


        for (ICodeReviewService.IAddedIssue added : update.getAddedIssuesNew()) {
            IIssue issue = added.getIssue();
            issues.put(issue.getIssueId(), issue);
            newlyAddedIssues.add(issue.getIssueId());
            for (IssueEvent event : issue.getIssueChanges()) {
                // add this new change
                updateIssueSpecificEventsForEvent(issueSpecificEvents, issues, issue, event);
            }
        }

        // At this point the map holds only the added issues, so their full change history is
        // scanned. Issues pulled in later through comments get only their new comment scanned
        // below.
        sniffEventsForUserMentions(mentions, issues.values());

        // Each added comment is resolved to its issue through the file index into the new state's
        // versionable issue groups, then the issue index within that group.
        for (ICodeReviewService.IAddedComment added : update.getAddedCommentsNew()) {
            if (added.getFileIndex() == -1) {
                // log an error
                getLog().error("Added comments must have a file index. See code review "  //$NON-NLS-1$
                    + newState.getItemId().getUuidValue() + " comment update date " + added.getComment().getDateModified()); //$NON-NLS-1$
            }
            // Looking the issue up in the new state means the description uses the summary as
            // saved.
            IIssue issue = (IIssue)((IVersionableIssueGroup)newState.getVersionableIssues().get(added.getFileIndex())).getIssues().get(added.getIssueIndex()); 
            updateIssueSpecificEventsForEvent(issueSpecificEvents, issues, issue, added.getComment());

            // event type 0 is a plain comment
            if (added.getComment().getEventType() == 0) {
                // sniff the text for mentions
                sniffTextForUserMentions(mentions, issue, added.getComment());
            }
        }

        // Comments on general issues use the same file-index and issue-index lookup, description
        // and mention scan as the comments above.
        for (ICodeReviewService.IAddedComment added : update.getAddedGeneralIssueCommentsNew()) {
            if (added.getFileIndex() == -1) {
                // log an error
                getLog().error("Added comments must have a file index. See code review "  //$NON-NLS-1$
                    + newState.getItemId().getUuidValue() + " comment update date " + added.getComment().getDateModified()); //$NON-NLS-1$
            }
            IIssue issue = (IIssue)((IVersionableIssueGroup)newState.getVersionableIssues().get(added.getFileIndex())).getIssues().get(added.getIssueIndex()); 
            updateIssueSpecificEventsForEvent(issueSpecificEvents, issues, issue, added.getComment());

            if (added.getComment().getEventType() == 0) {
                // sniff the text for mentions
                sniffTextForUserMentions(mentions, issue, added.getComment());
            }
        }

        // Only a non-null summary-after produces a line here; other parts of a changed issue are
        // not described.
        for (ICodeReviewService.IUpdatedIssueChange update2 : update.getChangedIssuesNew()) {
            if (update2.getSummaryAfter() != null) {
                IIssue issue = (IIssue)((IVersionableIssueGroup)newState.getVersionableIssues().get(update2.getFileIndex())).getIssues().get(update2.getIssueIndex()); 
                updateIssueSpecificEvents(issueSpecificEvents, 
                                          issues, 
                                          issue,
                                          NLS.bind(Messages.CodeReviewNotificationService_SUMMARY_SET, sanitize(update2.getSummaryAfter())));
            }
        }

        //
        // All of the "reportable" activity should now be collected
        //

        Map<UUID, IContributorHandle> recipients = new HashMap<UUID, IContributorHandle>();
        // get all the approvers from the work item approvals
        gatherApprovers(recipients, wi);

        // Each affected issue's author and every author of any of its changes are added, not only
        // the authors of this save. Keys are contributor UUIDs, so someone who is an approver, an
        // issue author and an event author still receives one email.
        for (IIssue issue : issues.values()) {
            // add the issue author
            recipients.put(issue.getAuthor().getItemId(), issue.getAuthor());
            
            // add all of the event authors
            for (IssueEvent event : issue.getIssueChanges()) {
                recipients.put(event.getAuthor().getItemId(), event.getAuthor());
            }
        }

        // now collect all of the change sets to report on.
        List<IChangeSetHandle> csHandles = newState.getChangeSets();

        // Fetch those change sets.
        IFetchResult fetchResult = iris.fetchItemsPermissionAware(csHandles.toArray(new IChangeSetHandle[csHandles.size()]), IRepositoryItemService.COMPLETE);

        // add all of the change set authors to our list of recipients
        for (Object listItem: fetchResult.getRetrievedItems()) {
            // Only IChangeSet entries among the retrieved items contribute authors; anything else
            // returned by the permission-aware fetch is skipped.
            if (listItem instanceof IChangeSet) {
                IChangeSet cs = (IChangeSet)listItem;
                IContributorHandle csAuth = cs.getAuthor();
                recipients.put(csAuth.getItemId(), csAuth);
            }
        }

        // The current user is fetched completely because the name is used in the headers; the same
        // contributor becomes the change event's author.
        IContributor loggedInUser = (IContributor)iris.fetchItem(getAuthenticatedContributor(), IRepositoryItemService.COMPLETE);
        PlainTextAndHtmlPair updateDescription = buildUpdateDescription(loggedInUser, 
                                     newState, 
                                     wi,
                                     issues,
                                     issueSpecificEvents,
                                     newlyAddedIssues);

        // The text is empty only when no issue was described, as in a save that touched no issues.
        if (!updateDescription.html.getPlainText().isEmpty()) {
            // Only add change event entries and send emails if we have actual updates (comments mentioned both per issue comments and "general comments")
            // if this fails the email notification will not be sent.
            emitChangeEvent(newState, wi, pa, loggedInUser, updateDescription);

            try {
                String subj = NLS.bind(Messages.CodeReviewNotificationService_SUBJECT_UPDATED, wi.getId());
                // A MessagingException is logged rather than thrown, so the mention emails after
                // it are still attempted.
                emitEmail(newState, subj, updateDescription, recipients.values());
            } catch (MessagingException e) {
                getLog().error(Messages.CodeReviewNotificationService_ERROR_SEND_EMAIL, e);
            }
        }

        // Mention emails are separate from the update email, so a mentioned user who is also a
        // recipient above receives both.
        emitMentions(loggedInUser, newState, wi, pa, mentions);
    }

    /**
     * For each mention, every username is looked up as a contributor. Names with no contributor,
     * or whose lookup throws, are skipped silently. One email is sent per mention, to the
     * contributors that resolved.
     */
    private void emitMentions(final IContributor contrib, 
                              final ICodeReview newState, 
                              final IWorkItem wi,
                              final IProcessAreaHandle pa, 
                              final ArrayList<CodeReviewMention> mentions) throws TeamRepositoryException {
        IContributorService conSvc = (IContributorService)getService(IContributorService.class);

        for (CodeReviewMention mention : mentions) {
            // Keyed by contributor UUID, so two user ids that resolve to the same contributor
            // produce one recipient.
            HashMap<UUID, IContributorHandle> contribs = new HashMap<UUID, IContributorHandle>();
            // look up the contributors for the mentioned user ids
            for (String userId : mention.usernames) {
                IContributorHandle user; 
                try {
                    user = conSvc.fetchContributorByUserId(userId);
                    if (user == null) {
                        continue;
                    }
                } catch (TeamRepositoryException e) {
                    // ignore the exception.
                    continue;
                }

                contribs.put(user.getItemId(), user);
            }

            StringBuilder htmlBuf = new StringBuilder();
            StringBuilder plainBuf = new StringBuilder();
            htmlBuf.append(NLS.bind(Messages.CodeReviewNotificationService_MENTION_HTML, 
                                 new Object[] {
                                               sanitize(contrib.getName()), 
                                               makeIssueLink(newState, mention.issue), 
                                               makeWorkItemLink(wi)}));
            // The plain variant includes the review URI directly, since it cannot carry the HTML
            // links.
            plainBuf.append(NLS.bind(Messages.CodeReviewNotificationService_MENTION_PLAIN, 
                                 new Object[] {
                                               contrib.getName(), 
                                               mention.issue.getIssueNumber(),
                                               mention.issue.getSummary(),
                                               wi.getId(),
                                               wi.getHTMLSummary().getPlainText(),
                                               CodeReviewUtil.makeCodeReviewUri(getRequestRepositoryURL(), newState, mention.issue) }));

            PlainTextAndHtmlPair desc = new PlainTextAndHtmlPair(XMLString.createFromPlainText(htmlBuf.toString()), plainBuf.toString());
            String subj = NLS.bind(Messages.CodeReviewNotificationService_MENTION_EMAIL_SUBJECT, wi.getId());
            try {
                // A failure for one mention is logged so the remaining mentions are still
                // processed.
                emitEmail(newState, subj, desc, contribs.values());
            } catch (MessagingException e) {
                getLog().error(Messages.CodeReviewNotificationService_FAILED_TO_SEND_MENTION_EMAIL, e);
            }
        }
    }

    /**
     * Fetches the recipient contributors completely to read their email addresses and hands the
     * text to queueEmails. When mail is disabled it returns before fetching, so no repository work
     * is done.
     */
    private void emitEmail(ICodeReview newState, String subj, PlainTextAndHtmlPair desc, Collection<IContributorHandle> recipients) throws TeamRepositoryException, MessagingException {
        IMailerService mailSvc = (IMailerService)getService(IMailerService.class);
        if (!mailSvc.isMailEnabled()) {
            // skip out early - no point in doing the work
            return;
        }

        IRepositoryItemService iris = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IItem[] contribs = iris.fetchItems(recipients.toArray(new IItemHandle[recipients.size()]), IRepositoryItemService.COMPLETE);
        
        ArrayList<String> toAddresses = new ArrayList<String>(contribs.length);
        
        for (IItem contrib : contribs) {
            // Entries in the fetched array can be null; those contributors contribute no address.
            if (contrib != null) {
                toAddresses.add(((IContributor)contrib).getEmailAddress());
            }
        }
        MimeBodyPart plainBody = new MimeBodyPart();
        plainBody.setText(desc.plain, UTF_8);
        MimeBodyPart htmlBody = new MimeBodyPart();
        htmlBody.setText(desc.html.getPlainText(), UTF_8);
        htmlBody.setHeader("Content-type","text/html; charset=" + UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
        MimeMultipart multipart = new MimeMultipart("alternative");  //$NON-NLS-1$
        multipart.addBodyPart(plainBody);
        multipart.addBodyPart(htmlBody);
        
        // queueEmails builds its own MIME parts from these strings, and its boolean result is not
        // checked here; a dropped email is only logged inside queueEmails.
        queueEmails(toAddresses, subj, desc.plain, desc.html.getPlainText());
    }



    /**
     * Builds an anchor to the issue's URI within the review. The link text combines the issue
     * number with the escaped summary, and the anchor name is the review's item id.
     */
    private String makeIssueLink(ICodeReview cr, IIssue issue) {
        StringBuilder buf = new StringBuilder();
        buf.append("<a href=\"" + CodeReviewUtil.makeCodeReviewUri(getRequestRepositoryURL(), cr, issue) + "\" name=\"" + cr.getItemId() + "\"\">");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buf.append(NLS.bind(Messages.CodeReviewNotificationService_ISSUE_LINK_TEXT, issue.getIssueNumber(), sanitize(issue.getSummary())));
        buf.append("</a>"); //$NON-NLS-1$
        return buf.toString();
    }

    private String makeWorkItemLink(IWorkItem wi) {
        // The location is resolved against the request's repository URL, and the ASCII form
        // percent-encodes any non-ASCII characters so the href is plain ASCII.
        Location loc = Location.itemLocation(wi, getRequestRepositoryURL());
        StringBuilder buf = new StringBuilder();
        buf.append("<a href=\"" + loc.toAbsoluteUri().toASCIIString() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
        buf.append(NLS.bind(Messages.CodeReviewNotificationService_ISSUE_NUMBER_AND_SUMMARY, wi.getId(), sanitize(wi.getHTMLSummary().getPlainText())));
        buf.append("</a>"); //$NON-NLS-1$
        return buf.toString();
    }

    private void sniffEventsForUserMentions(ArrayList<CodeReviewMention> mentions,
                                            Collection<IIssue> newIssues) {
        for (IIssue newIssue : newIssues) {
            for (IssueEvent event : newIssue.getIssueChanges()) {
                // Only type 0 events, which are plain comments, carry text worth scanning.
                if (event.getEventType() == 0) {
                    sniffTextForUserMentions(mentions, newIssue, event);
                }
            }
        }
    }

    /**
     * Collects every distinct userid mentioned in one event's comment and records a mention only
     * when at least one was found.
     */
    private void sniffTextForUserMentions(ArrayList<CodeReviewMention> mentions,
                                          IIssue newIssue, 
                                          IssueEvent event) {
        
        Matcher matcher = PATTERN.matcher(event.getComment());
        HashSet<String> mentioned = new HashSet<String>();
        // Each search restarts one character past the start of the last userid, so mentions inside
        // a captured userid are still found. For "@alice-@bob", the first match captures
        // "alice-@bob"; the search from index 2 then finds "-@bob", which captures "bob".
        for (int start = 0; matcher.find(start); start = matcher.start(USERNAME_GROUP) + 1) {
            String name = matcher.group(USERNAME_GROUP);
            mentioned.add(name);
        }
        if (mentioned.size() > 0) {
            mentions.add(new CodeReviewMention(mentioned, newIssue, event));
        }
    }

    /**
     * Every approver is added regardless of the approval's state; the deprecation warning is
     * suppressed only on the local variable.
     */
    private void gatherApprovers(Map<UUID, IContributorHandle> recipients, IWorkItem wi) {
        @SuppressWarnings("deprecation")
        IApprovals approvals = wi.getApprovals();
        for (IApproval approval : approvals.getContents()) {
            IContributorHandle approver = approval.getApprover();
            recipients.put(approver.getItemId(), approver);
        }
    }

    /**
     * Maps an event type to a message. Type 0 embeds the escaped comment text, and types 1 to 6
     * use fixed messages.
     */
    private void updateIssueSpecificEventsForEvent(HashMap<UUID, List<String>> issueSpecificEvents, HashMap<UUID, IIssue> issues, IIssue issue, IssueEvent toDescribe) {
        String desc;
        switch(toDescribe.getEventType()) {
        case 0:
            // a comment; its text is included in the description
            desc = NLS.bind(Messages.CodeReviewNotificationService_41, sanitize(toDescribe.getComment()));
            break;

        case 1:
            desc = Messages.CodeReviewNotificationService_42;
            break;

        case 2:
            desc = Messages.CodeReviewNotificationService_43;
            break;

        case 3:
            desc = Messages.CodeReviewNotificationService_44;
            break;

        case 4:
            desc = Messages.CodeReviewNotificationService_45;
            break;

        case 5:
            desc = Messages.CodeReviewNotificationService_46;
            break;

        case 6:
            desc = Messages.CodeReviewNotificationService_47;
            break;

        // Any other event type returns without recording anything, so this call neither describes
        // the event nor adds the issue to the issues map.
        default:
            return;
        }
        updateIssueSpecificEvents(issueSpecificEvents, issues, issue, desc);
    }

    /**
     * Also puts the issue into the issues map, so any issue described here appears in the rendered
     * description and its authors become recipients even if it was not newly added. The per-issue
     * list is created on first use, and strings keep their call order: added-issue changes, then
     * comments, general comments and summary changes.
     */
    private void updateIssueSpecificEvents(HashMap<UUID, List<String>> issueSpecificEvents, 
                                           Map<UUID, IIssue> issues, 
                                           IIssue issue, 
                                           String desc) {
        issues.put(issue.getIssueId(), issue);
        List<String> events = issueSpecificEvents.get(issue.getIssueId());
        if (events == null) {
            events = new ArrayList<String>();
            issueSpecificEvents.put(issue.getIssueId(), events);
        }
        events.add(desc);
    }

    /**
     * Escapes plain text for use in XML/HTML.
     */
    private static String sanitize(String s) {
        // Names, summaries and comment text go through this before reaching HTML or the
        // change-event text, so any markup in them shows as text.
        return XMLString.createFromPlainText(s).getXMLText();
    }

    /*
     * make a change event for this code review
     */
    private void emitChangeEvent(ICodeReview review, 
                                 IWorkItem wi, 
                                 IProcessAreaHandle pa, 
                                 IContributorHandle currentUser, 
                                 PlainTextAndHtmlPair desc) throws TeamRepositoryException {
        // The change event is created for the review item itself, with the work item's context and
        // process area copied onto it below.
        ChangeEvent event = (ChangeEvent)IChangeEvent.FACTORY.newInstance(review);
        event.setCategory("com.ibm.team.filesystem.eventCategory.codeReviewUpdated"); //$NON-NLS-1$
        event.setOwnerNamespace("com.ibm.team.filesystem"); //$NON-NLS-1$
        event.setAuthor(currentUser);
        event.setContextId(wi.getContextId());
        event.setProcessArea(pa);
        // The plain summary is shortened to 100 characters before escaping, so the cut cannot land
        // inside an escape sequence.
        String summary = Utils.shorten(wi.getHTMLSummary().getPlainText(), 100);
        summary = NLS.bind(Messages.CodeReviewNotificationService_48, summary, wi.getId());
        // The combined summary and id text is escaped once before being bound into the title
        // message.
        summary = XMLString.createFromPlainText(summary).getXMLText();
        event.setTitle(NLS.bind(Messages.CodeReviewNotificationService_EVENT_TITLE, summary));
        event.setDescription(desc.html.getPlainText());
        // expires after one week
        event.setExpiration(new Timestamp(System.currentTimeMillis() + 604800000L));
        IChangeEventService svc = (IChangeEventService)getService(IChangeEventService.class);
        svc.save(event);
    }
}
