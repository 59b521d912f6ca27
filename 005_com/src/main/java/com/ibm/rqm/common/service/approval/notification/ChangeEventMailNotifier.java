/*
 * Runs as a scheduled repository task that e-mails users about changes to quality approvals, which
 * are recorded as change events. Each run builds a ChangeEventMailNotifierCommand holding the
 * services and mail settings it needs. The command reads a stored latch change event that marks
 * how far earlier runs got. It then retries events whose mail failed before, which are kept as
 * sentinel change events pointing at them, and queries approval change events modified between the
 * latch and now. Each event is handled inside its recorded configuration by a Callable that
 * chooses comment or approval mail by category, and afterwards the latch moves to the last handled
 * event's modification time.
 */
package com.ibm.rqm.common.service.approval.notification;

import com.ibm.icu.text.DateFormat;
import com.ibm.rqm.common.IQualityApproval;
import com.ibm.rqm.common.IQualityApprovalHandle;
import com.ibm.rqm.common.exception.RqmRuntimeException;
import com.ibm.rqm.common.service.IApprovalItem;
import com.ibm.rqm.common.service.ISettingsService;
import com.ibm.rqm.common.service.approval.notification.diff.ApprovalDifferencer;
import com.ibm.rqm.common.service.approval.notification.event.ApprovalChangeEvent;
import com.ibm.rqm.common.service.approval.notification.event.ApprovalCommentEvent;
import com.ibm.rqm.common.service.approval.notification.event.EventBuildManager;
import com.ibm.rqm.common.service.approval.notification.mail.ApprovalChangesFilter;
import com.ibm.rqm.common.service.approval.notification.mail.EmailClient;
import com.ibm.rqm.common.service.approval.notification.mail.EmailUser;
import com.ibm.rqm.common.service.approval.notification.mail.ItemReadPermissionChecker;
import com.ibm.rqm.common.service.approval.notification.mail.MailerServiceEmailClient;
import com.ibm.rqm.common.service.approval.notification.mail.MessagesAtMeFilter;
import com.ibm.rqm.common.service.approval.notification.mail.RecipientFilter;
import com.ibm.rqm.common.service.approval.notification.mail.text.TextGenerator;
import com.ibm.rqm.common.service.approval.notification.mail.text.TextGeneratorFactory;
import com.ibm.rqm.configuration.IQualityManagerConfigurationExecutionService;
import com.ibm.rqm.string.ClientMessagesAdapter;
import com.ibm.rqm.string.ExternalizedStrings;
import com.ibm.rqm.string.StringUtils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.save.notify.ChangeEventResolver;
import com.ibm.team.workitem.service.internal.save.notify.Messages;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;

import javax.mail.internet.InternetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Scheduled task that sends e-mail notifications for quality approval change events.
 * <p>
 * For each ChangeEvent it processes:
 * <li>notifies users mentioned in an added comment
 * <li>notifies owner and originator about an added comment
 * <li>notifies about approval changes
 * <p>
 * Failed notifications are kept as sentinels and retried on later runs.
 */

public class ChangeEventMailNotifier extends AbstractAutoScheduledTask {

    /**
     * Set the first time a run finds mail disabled. It lives on the task object, not on the
     * per-run command, so it is not rebuilt by each run.
     */
    private boolean alreadyWarned;

    /**
     * Each service getter looks the service up through the task on every call;
     * newChangeEventMailNotifierCommand calls them once per run and hands the results to the
     * command.
     */
    private IAuditableServer getIAuditableServer() {
        return (IAuditableServer)this.getService(IAuditableServer.class);
    }

    private IRepositoryItemService getIRepositoryItemService() {
        return (IRepositoryItemService)this.getService(IRepositoryItemService.class);
    }

    private IChangeEventService getIChangeEventService() {
        return (IChangeEventService)this.getService(IChangeEventService.class);
    }

    private IContextManagerService getIContextManagerService() {
        return (IContextManagerService)this.getService(IContextManagerService.class);
    }

    private IMailerService getIMailerService() {
        return (IMailerService)this.getService(IMailerService.class);
    }

    private IQualityManagerConfigurationExecutionService getIQualityManagerConfigurationExecutionService() {
        return (IQualityManagerConfigurationExecutionService)this.getService(IQualityManagerConfigurationExecutionService.class);
    }

    /**
     * The resolver turns change event handles returned by queries into full change events, using
     * the repository item service.
     */
    private ChangeEventResolver newChangeEventResolver() {
        return new ChangeEventResolver(this.getIRepositoryItemService());
    }

    private EmailClient newEmailClient() {
        return new MailerServiceEmailClient(this.getIMailerService());
    }

    /**
     * Copies the display name and address of a mail address into an EmailUser; it is used here
     * only for the mailer's default sender.
     */
    private EmailUser newEmailUser(InternetAddress address) {
        return new EmailUser(
                        address.getPersonal(),
                        address.getAddress(),
                        false
                        );
    }

    @Override
    public String getTaskId() {
        // Identifier under which the scheduler knows this task.
        return "qm.notification.mail"; //$NON-NLS-1$
    }

    @Override
    protected boolean shouldRescheduleOnThrowable(Throwable t) {
        // Returning true keeps the task scheduled even if runTask lets a throwable escape. The
        // command's run method already catches throwables itself.
        return true;
    }

    /**
     * Collects everything one run needs up front, so a whole run works with one set of services
     * and mail settings. defaultFrom stays null when mail is off or the mailer has no default
     * sender; with mail off, run never reaches the sending code.
     */
    private ChangeEventMailNotifierCommand newChangeEventMailNotifierCommand() {

        final IMailerService mailerService = this.getIMailerService();
        final boolean mailEnabled = mailerService.isMailEnabled();
        final EmailClient mailClient = this.newEmailClient();
        final EmailUser defaultFrom = mailEnabled && mailerService.getDefaultSender() != null ?
                        this.newEmailUser(mailerService.getDefaultSender().getFrom()) :
                        null;
        final IAuditableServer auditableServer = this.getIAuditableServer();
        final IRepositoryItemService repoService = this.getIRepositoryItemService();
        final IQualityManagerConfigurationExecutionService configurationService = this.getIQualityManagerConfigurationExecutionService();
        final IChangeEventService changeEventService = this.getIChangeEventService();
        final ItemReadPermissionChecker permissionChecker = this.newItemReadPermissionChecker();
        final ChangeEventResolver changeEventResolver = this.newChangeEventResolver();

        return this.new ChangeEventMailNotifierCommand(
                        mailEnabled,
                        mailClient,
                        defaultFrom,
                        permissionChecker,
                        auditableServer,
                        repoService,
                        configurationService,
                        changeEventService,
                        changeEventResolver);
    }

    @Override
    protected void runTask() {
        // A fresh command is built for every run, so a change to mail settings takes effect on the
        // next run.
        this.newChangeEventMailNotifierCommand().run();
    }

    /**
     * The checker is shared by both recipient filters, which use it to decide whether a user may
     * read the item a mail is about.
     */
    private ItemReadPermissionChecker newItemReadPermissionChecker() {
        return new ItemReadPermissionChecker(this.getIContextManagerService());
    }

    /**
     * Performs one notification run. All fields are fixed at construction and run is its only
     * entry point; the private methods below are steps of that run.
     */
    public class ChangeEventMailNotifierCommand implements Runnable {

        private final boolean mailEnabled;
        private final EmailClient mailClient;
        private final EmailUser defaultFrom;
        private final IAuditableServer auditableServer;
        private final IRepositoryItemService repoService;
        private final IQualityManagerConfigurationExecutionService configurationService;
        private final IChangeEventService changeEventService;
        private final ItemReadPermissionChecker itemReadPermissionChecker;
        private final ChangeEventResolver changeEventResolver;
        private final Log log;

        /**
         * Defaults the logger to one for this command's class. The second constructor lets a
         * caller supply its own Log.
         */
        public ChangeEventMailNotifierCommand(
                        boolean mailEnabled,
                        EmailClient mailClient,
                        EmailUser defaultFrom,
                        ItemReadPermissionChecker itemReadPermissionChecker,
                        IAuditableServer auditableServer,
                        IRepositoryItemService repoService,
                        IQualityManagerConfigurationExecutionService configurationService,
                        IChangeEventService changeEventService,
                        ChangeEventResolver changeEventResolver) {
            this(
                  mailEnabled,
                  mailClient,
                  defaultFrom,
                  itemReadPermissionChecker,
                  auditableServer,
                  repoService,
                  configurationService,
                  changeEventService,
                  changeEventResolver,
                  LogFactory.getLog(ChangeEventMailNotifierCommand.class));
        }

        public ChangeEventMailNotifierCommand(
                        boolean mailEnabled,
                        EmailClient mailClient,
                        EmailUser defaultFrom,
                        ItemReadPermissionChecker itemReadPermissionChecker,
                        IAuditableServer auditableServer,
                        IRepositoryItemService repoService,
                        IQualityManagerConfigurationExecutionService configurationService,
                        IChangeEventService changeEventService,
                        ChangeEventResolver changeEventResolver,
                        Log log) {
            super();
            this.mailEnabled = mailEnabled;
            this.mailClient = mailClient;
            this.defaultFrom = defaultFrom;
            this.itemReadPermissionChecker = itemReadPermissionChecker;
            this.auditableServer = auditableServer;
            this.repoService = repoService;
            this.configurationService = configurationService;
            this.changeEventService = changeEventService;
            this.changeEventResolver = changeEventResolver;
            this.log = log;
        }

        /**
         * Looks the pattern up in the server message bundle by key, then fills its {0}, {1}
         * placeholders from params.
         */
        private String newMessageFromKey(String key, Object... params) {
            return NLS.bind(this.readServerPattern(key), params, new Object[0]);
        }

        /**
         * Same placeholder binding as newMessageFromKey, but for a pattern given inline.
         */
        private String newMessageFromPattern(String pattern, Object... params) {
            return NLS.bind(pattern, params, new Object[0]);
        }

        private String readServerPattern(String key) {
            return Messages.getServerString(key);
        }

        /**
         * The query takes three positional arguments: a lower and an upper bound on modified time,
         * both strict, and an item type. With a latch of 10:00:00.000 and an upper bound of
         * 10:05:00.000, an event modified exactly at 10:00:00.000 is excluded. Because the latch
         * is later set to the last handled event's modified time, that event is not read again on
         * the next run. Results come in ascending event time.
         */
        private IItemQuery newQueryForChangeEventsByTimeRangeExclusiveAndType() {
            final BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
            IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
            query.filter(model.modified()._gt(query.newDateTimeArg()) //
                    ._and(model.modified()._lt(query.newDateTimeArg())) //
                    ._and(model.item()._isTypeOf(query.newItemTypeArg())));
            query.orderByAsc(model.eventTime());
            return query;
        }

        @Override
        public void run() {
            // The latch is the time up to which change events have been handled. When none is
            // stored, this is a first run: nothing is sent and the current time becomes the latch,
            // so events older than that are never mailed.
            Timestamp lastSentinelLatch = null;
            Timestamp newSentinelLatch = null;
            try {
                lastSentinelLatch = this.retrieveLastSentinelLatch();
                if (lastSentinelLatch != null) {
                    if (this.mailEnabled) {
                        // Earlier failures are retried before new events are read.
                        this.processSentinels();
                        // The upper bound is fixed before querying, so events modified while this
                        // run works fall into the next run's window.
                        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
                        List<IChangeEvent> resolvedChangeEvents = this.retrieveChangeEvents(lastSentinelLatch, currentTime);
                        // The result is null when the window holds no events, which leaves the
                        // stored latch unchanged.
                        newSentinelLatch = this.processChangeEvents(resolvedChangeEvents);
                    } else {
                        // With mail disabled the latch is not moved, so events stay inside the
                        // window and are read once mail is enabled again.
                        if (!alreadyWarned) {
                            alreadyWarned = true;
                        }
                    }
                } else {
                    // No sentinel latch exists yet, so start from now.
                    newSentinelLatch = new Timestamp(System.currentTimeMillis());
                }
            } catch (Throwable e) {
                // If the failure happened before processChangeEvents returned, newSentinelLatch is
                // still null. The latch then stays where it was and the next run queries the same
                // window again.
                this.log.error(this.newMessageFromKey("ChangeEventMailNotifier.ERROR_ON_SENDING_EMAIL"), e); //$NON-NLS-1$
            } finally {
                // Writes the latch only when there is a new value that differs from the stored
                // one, so a run that advanced nothing makes no repository write.
                if (newSentinelLatch != null && !newSentinelLatch.equals(lastSentinelLatch)) {
                    try {
                        this.updateSentinelLatch(newSentinelLatch);
                    } catch (TeamRepositoryException e) {
                        this.log.error(e.getMessage(), e);
                    }
                }
            }
        }

        /**
         * Every stored latch is deleted before the new one is saved, so normally only one exists
         * and retrieveLastSentinelLatch's pick of the first element is unambiguous. A failed
         * delete is only logged and can leave an extra latch behind.
         */
        private void updateSentinelLatch(Timestamp dateSent) throws TeamRepositoryException {
            this.deleteAllSentinelLatches();
            this.changeEventService.save(this.createSentinelLatch(dateSent));
        }

        /**
         * A failure on one latch is logged as a warning and the loop goes on with the rest.
         */
        private void deleteAllSentinelLatches() {
            List<IChangeEvent> latches = this.retrieveSentinelLatches();
            for (IChangeEvent latch : latches) {
                try {
                    this.changeEventService.delete(latch);
                } catch (ItemNotFoundException e) {
                    this.log.warn(e.getMessage(), e);
                } catch (TeamRepositoryException e) {
                    this.log.warn(e.getMessage(), e);
                }
            }
        }

        /**
         * Latches and sentinels share the owner namespace and are told apart by category,
         * "sentinel.latch" versus "sentinel". A latch keeps its time in the event time field and
         * has no item.
         */
        private IChangeEvent createSentinelLatch(Timestamp dateSent) {
            IChangeEvent newlatch = IChangeEvent.FACTORY.newInstance(null);
            newlatch.setContextId(IContext.PUBLIC);
            newlatch.setOwnerNamespace("http://sentinel.changeevent");//$NON-NLS-1$
            newlatch.setCategory("sentinel.latch"); //$NON-NLS-1$
            newlatch.setTime(dateSent);
            return newlatch;
        }

        /**
         * Returns an empty list if resolving fails. retrieveLastSentinelLatch, and so run, treat
         * that the same as having no latch at all.
         */
        private List<IChangeEvent> retrieveSentinelLatches() {
            // Retrieve change events for latches
            QueryIterator<IChangeEventHandle> changesIter = WorkItemQueries.allChangeEventsByCategoryName(
                            this.auditableServer,
                            "sentinel.latch", //$NON-NLS-1$
                            "http://sentinel.changeevent"); //$NON-NLS-1$

            List<IChangeEvent> resolved = new ArrayList<IChangeEvent>();
            try {
                resolved.addAll(this.changeEventResolver.resolveHandles(changesIter));
            } catch (TeamRepositoryException e) {
                this.log.warn(e.getMessage(), e);
            }
            return resolved;
        }

        private Timestamp retrieveLastSentinelLatch() {
            List<IChangeEvent> latches = this.retrieveSentinelLatches();
            // Uses the time of whichever latch the query returns first.
            return latches.isEmpty() ? null : latches.get(0).getTime();
        }

        private void deleteExcessSentinels(List<IChangeEvent> sentinels, int excessSentinelNr) {
            // Walks from the end of the list, deleting and dropping up to excessSentinelNr
            // entries. The post-decrement makes a count of 3 delete exactly 3 entries, and a count
            // of zero or less delete none. Each entry leaves the list whether or not
            // deleteSentinel reports success.
            ListIterator<IChangeEvent> iterator = sentinels.listIterator(sentinels.size());
            while (iterator.hasPrevious() && excessSentinelNr-- > 0) {
                IChangeEvent sentinel = iterator.previous();
                this.deleteSentinel(sentinel);
                iterator.remove();
            }
        }

        /**
         * Returns whether the sentinel can be treated as gone. A missing item counts as deleted
         * and returns true; any other repository error returns false, so callers keep the sentinel
         * in their list.
         */
        private boolean deleteSentinel(IChangeEvent sentinel) {
            try {
                this.changeEventService.delete(sentinel);
            } catch (ItemNotFoundException e) {
                this.log.warn(
                        newMessageFromPattern(
                                "CRRTC0261W: ItemNotFoundException deleting change event mail sentinel (stateId: {0}, itemId: {1})",
                                sentinel.getStateId().getUuidValue(),
                                sentinel.getItemId().getUuidValue()), e);
            } catch (TeamRepositoryException e) {
                this.log.warn(
                        newMessageFromPattern(
                                "Deletion of change event mail sentinel failed (stateId: {0}, itemId: {1})",
                                sentinel.getStateId().getUuidValue(),
                                sentinel.getItemId().getUuidValue()), e);
                return false;
            }
            return true;
        }

        private List<IChangeEvent> retrieveChangeEvents(Timestamp lastSentinelLatch, Timestamp currentTime)
                        throws TeamRepositoryException {
            // Fills the query's arguments in order: lower bound, upper bound, and the quality
            // approval item type, so only change events on quality approvals come back.
            IItemQuery query = ChangeEventMailNotifierCommand.this.newQueryForChangeEventsByTimeRangeExclusiveAndType();
            QueryIterator<IChangeEventHandle> changesIter = this.auditableServer.getItemQueryIterator(
                            query,
                            new Object[] { lastSentinelLatch, currentTime, IQualityApproval.ITEM_TYPE },
                            null,
                            null);
            return this.changeEventResolver.resolveHandles(changesIter);
        }

        /**
         * Retries each stored sentinel, walking the list from its end. A sentinel is dropped when
         * its retry succeeds, when its event no longer exists, or when it still fails after more
         * than ten hours; otherwise it stays for the next run.
         */
        private void processSentinels() {
            List<IChangeEvent> sentinels = this.retrieveSentinels();
            // Null means the sentinels could not be read; retrieveSentinels has already logged the
            // error.
            if (sentinels == null || sentinels.isEmpty())
                return;

            int sentinelNr = sentinels.size();

            // Keep at most 100 sentinels; the overflow is deleted after processing
            int excessSentinels = sentinelNr - 100;

            int remainingFailedAttempts = 30;

            // Holds the most recently fetched change event, so a failure can be reported with its
            // details.
            IChangeEvent event = null;
            // Starting the iterator at the list size walks from the last element backwards. This
            // lets removeUnneededSentinel remove the current element without disturbing the rest
            // of the walk.
            ListIterator<IChangeEvent> sentinelIterator = sentinels.listIterator(sentinelNr);
            while (sentinelIterator.hasPrevious() && remainingFailedAttempts > 0) {
                IChangeEvent sentinel = sentinelIterator.previous();
                // The sentinel's own modified time gives its age, which decides below whether a
                // still-failing retry is given up.
                Timestamp sentinelDate = new Timestamp(sentinel.modified().getTime());

                try {
                    IItemHandle item = sentinel.getItem();
                    // A sentinel whose item is not a change event is not retried, but it is still
                    // deleted after this block.
                    if (item instanceof IChangeEventHandle) {
                        event = (IChangeEvent)this.repoService.fetchItem(item, IRepositoryItemService.COMPLETE);
                        // Retried exactly like a new event: the Callable from process runs within
                        // the configuration recorded on the event.
                        this.configurationService.executeWithActiveConfiguration(this.process(event), this.fetchConfiguration(event));
                    }
                    excessSentinels = this.removeUnneededSentinel(sentinelIterator, sentinel, excessSentinels);
                } catch (ItemNotFoundException infe) {
                    // The referenced event no longer exists, so retrying cannot succeed and the
                    // sentinel is removed.
                    this.log.error(this.newMessageFromKey("ChangeEventMailNotifier.NO_WORKITEM_STATE_FOR_CHANGE_EVENT"), infe);
                    excessSentinels = this.removeUnneededSentinel(sentinelIterator, sentinel, excessSentinels);
                } catch (Throwable e) {
                    this.reportFailedReportNotification(event, e);
                    // 3600000L * 10 is ten hours in milliseconds, 36,000,000. If the run happens
                    // at 18:30, a sentinel saved at 08:00 that still fails is deleted, while one
                    // saved at 09:00 is kept for another try.
                    if (sentinelDate.before(new Timestamp(System.currentTimeMillis() - 3600000L * 10))) {
                        // Sentinels older than 10 hours are given up and deleted
                        excessSentinels = this.removeUnneededSentinel(sentinelIterator, sentinel, excessSentinels);
                    }
                }
            }

            // Only sentinels still in the list after the loop are cut here.
            if (excessSentinels > 0) {
                this.deleteExcessSentinels(sentinels, excessSentinels);
            }
        }

        /**
         * The excess count drops and the list entry is removed only when the delete succeeds. A
         * sentinel that could not be deleted stays in the list and still counts toward the excess.
         */
        private int removeUnneededSentinel(ListIterator<IChangeEvent> listIterator, IChangeEvent sentinel, int excessSentinels) {
            if (this.deleteSentinel(sentinel)) {
                excessSentinels--;
                listIterator.remove();
            }
            return excessSentinels;
        }

        private IChangeEvent createSentinel(IChangeEvent event) throws TeamRepositoryException {
            // The sentinel's item is the failed change event, which processSentinels fetches again
            // to retry it.
            IChangeEvent newsentinel = IChangeEvent.FACTORY.newInstance(null);
            newsentinel.setContextId(IContext.PUBLIC);
            newsentinel.setOwnerNamespace("http://sentinel.changeevent");//$NON-NLS-1$
            newsentinel.setCategory("sentinel"); //$NON-NLS-1$
            newsentinel.setItem(event);
            return newsentinel;
        }

        private IChangeEvent addSentinel(IChangeEvent event) throws TeamRepositoryException {
            // Saved right away. processChangeEvents does not use the returned copy.
            return this.changeEventService.save(this.createSentinel(event));
        }

        /**
         * Unlike retrieveSentinelLatches, this returns null rather than an empty list when
         * resolving fails.
         */
        private List<IChangeEvent> retrieveSentinels() {
            List<IChangeEvent> resolvedSentinels = null;
            QueryIterator<IChangeEventHandle> changesIter = WorkItemQueries.allChangeEventsByCategoryName(
                            this.auditableServer,
                            "sentinel", //$NON-NLS-1$
                            "http://sentinel.changeevent"); //$NON-NLS-1$
            try {
                resolvedSentinels = this.changeEventResolver.resolveHandles(changesIter);
            } catch (TeamRepositoryException e) {
                this.log.error("Sentinels cannot be retrieved from the repository. Exception was thrown.", e); //$NON-NLS-1$
            }
            return resolvedSentinels;
        }

        /**
         * Handles events in list order, which retrieveChangeEvents sorts by event time. It returns
         * the modified time of the last event attempted. That time is set before the event is
         * handled, so failed or missing events still advance the latch; failed ones are covered by
         * sentinels instead.
         */
        private Timestamp processChangeEvents(List<IChangeEvent> resolvedChangeEvents) throws TeamRepositoryException {

            // can be null
            Timestamp latestProcessedDate = null;

            // Stop processing after 30 failed notifications
            int remainingFailedAttempts = 30;

            for (IChangeEvent event : resolvedChangeEvents) {
                try {
                    latestProcessedDate = new Timestamp(event.modified().getTime());
                    this.configurationService.executeWithActiveConfiguration(this.process(event), this.fetchConfiguration(event));
                } catch (ItemNotFoundException infe) {
                    // A missing event is only logged. It gets no sentinel and does not count
                    // against the failure limit.
                    this.log.error(this.newMessageFromKey("ChangeEventMailNotifier.NO_WORKITEM_STATE_FOR_CHANGE_EVENT"), infe);
                } catch (Throwable e) {
                    this.reportFailedReportNotification(event, e);
                    // If saving the sentinel throws, the exception leaves this method. Then no
                    // latch is saved, and the whole window is read again on the next run.
                    this.addSentinel(event);
                    remainingFailedAttempts--;
                    // On the 30th failure the loop stops. The returned time is then that event's,
                    // so events after it stay inside the next run's window.
                    if (remainingFailedAttempts == 0) {
                        this.log.error("The MAX of 30 failed email attemptes was reached. Cancleing the task execution.");
                        break;
                    }
                }
            }
            return latestProcessedDate;
        }

        private IConfiguration fetchConfiguration(IChangeEvent event) throws TeamRepositoryException {
            // The configuration's UUID is stored on the event as a string extension. A missing or
            // unset value throws, which callers treat as a failed notification.
            String serializedUUID = event.getStringExtension("com.ibm.rqm.active_configuration"); //$NON-NLS-1$
            if (StringUtils.isNotSet(serializedUUID)) {
                throw new RqmRuntimeException("no configuration UUID was specified");
            }
            UUID uuid = UUID.valueOf(serializedUUID);
            // Builds a handle from the UUID alone, with a null state id, and then fetches the
            // complete configuration item.
            final IConfigurationHandle configurationHandle = (IConfigurationHandle)IConfiguration.ITEM_TYPE.createItemHandle(uuid, null);
            return (IConfiguration)this.repoService.fetchItem(configurationHandle, IRepositoryItemService.COMPLETE);
        }

        private TextGeneratorFactory newTextGeneratorFactory(
                        ExternalizedStrings xStrings,
                        LocalizationContext localizationContext,
                        DateFormat dateFormat) {
            // "F-" is Joda's full date style with no time part. The time pattern gives a 12-hour
            // clock counting from 0, an AM/PM marker and the full zone name, so 15:05:09 prints as
            // 3:05:09 PM followed by the zone name.
            DateTimeFormatter modifiedDateFormatter = DateTimeFormat.forStyle("F-");
            DateTimeFormatter modifiedTimeFormatter = DateTimeFormat.forPattern("K:mm:ss a zzzz");
            final TextGeneratorFactory textGeneratorFactory =
                            new TextGeneratorFactory(
                                            xStrings,
                                            dateFormat,
                                            localizationContext,
                                            ChangeEventMailNotifier.this.getPublicRepositoryURL(),
                                            modifiedDateFormatter,
                                            modifiedTimeFormatter);
            return textGeneratorFactory;
        }

        /**
         * Return <code>true</code> iff PLE is enabled in this project area
         */
        private boolean isProjectAreaPleEnabled(IChangeEvent event) throws TeamRepositoryException {
            // An event with no process area is treated as PLE disabled.
            if (event.getProcessArea() == null)
                return false;
            IProjectAreaHandle projectAreaHandle = ((IProcessArea)this.repoService.fetchItem(
                        event.getProcessArea(), IRepositoryItemService.COMPLETE)).getProjectArea();
            // The settings service is looked up on the outer task on every call.
            return ((ISettingsService)ChangeEventMailNotifier.this.getService(ISettingsService.class))
                    .isPLEEnabledInProject(projectAreaHandle);
        }

        /**
         * Returns null for events whose item is not a quality approval, so no notification
         * Callable is built for them. Otherwise the returned Callable chooses what to send from
         * the event's category when it is called.
         */
        private Callable<Object> process(final IChangeEvent event) {
            if(!(event.getItem() instanceof IQualityApprovalHandle)) {
                return null;
            }
            return new Callable<Object>() {

                @Override
                @SuppressWarnings({ "synthetic-access", "rawtypes", "unchecked" })
                public Object call() throws Exception {
                    final String category = event.getCategory();
                    // Dates use the default localization context, with a medium date and a short
                    // time. Message texts, by contrast, follow the preferred locales of the built
                    // event.
                    final LocalizationContext localizationContext = LocalizationContext.getDefault();
                    final DateFormat dateFormat = LocalizationContext.createDateTimeFormat(localizationContext,
                                    DateFormat.MEDIUM, DateFormat.SHORT);

                    // The build manager turns the raw change event into a comment or approval
                    // event, with the test asset, modifier, context and locales that the code
                    // below reads.
                    final EventBuildManager buildManager = new EventBuildManager(ChangeEventMailNotifierCommand.this.repoService);

                    // A comment event can lead to two mails: one to the users mentioned in it, and
                    // one to the test asset's owner and originator.
                    if (category.equals("com.ibm.team.event.messageAtMe")) { //$NON-NLS-1$

                        final ApprovalCommentEvent commentEvent = buildManager.buildCommentEvent(
                                        event, ChangeEventMailNotifierCommand.this.isProjectAreaPleEnabled(event));
                        final ExternalizedStrings xStrings =
                                        new ClientMessagesAdapter(
                                                        this.getClass().getClassLoader(),
                                                        "com.ibm.rqm.common.service.approval.notification.mail.text.messages",//$NON-NLS-1$
                                                        commentEvent.getPreferredLocales());

                        final TextGeneratorFactory textGeneratorFactory =
                                        ChangeEventMailNotifierCommand.this.newTextGeneratorFactory(
                                                        xStrings, localizationContext, dateFormat);
                        // Notify the users mentioned in the comment
                        if (!commentEvent.getInterestedUsers().isEmpty()) {
                            final TextGenerator textGenerator =
                                            textGeneratorFactory.newMessageAtMeTextGenerator(commentEvent);
                            // Only mentioned users who pass this filter receive the mail. The
                            // filter uses the read permission checker for the event's context.
                            final RecipientFilter messagesAtMeFilter =
                                            new MessagesAtMeFilter(
                                                            commentEvent.getContextId(),
                                                            ChangeEventMailNotifierCommand.this.repoService,
                                                            ChangeEventMailNotifierCommand.this.itemReadPermissionChecker,
                                                            LogFactory.getLog(this.getClass()));
                            final String subject = textGenerator.generateSubject();
                            final String body = textGenerator.generateBody();
                            final String htmlBody = textGenerator.generateHtmlBody();
                            // fetch the mentioned users and add to the list to send notification (if permission for test result is
                            // available)
                            final Collection<EmailUser> recipients = messagesAtMeFilter.filter(commentEvent.getInterestedUsers());

                            ChangeEventMailNotifierCommand.this.mailClient.send(
                                            subject,
                                            body,
                                            htmlBody,
                                            ChangeEventMailNotifierCommand.this.defaultFrom,
                                            recipients);

                        }

                        // This second mail is built and sent whether or not the mentions mail went
                        // out.
                        final TextGenerator textGenerator =
                                        textGeneratorFactory.newCommentAddedTextGenerator(commentEvent);
                        final ApprovalChangesFilter filter =
                                        ChangeEventMailNotifierCommand.this.newApprovalChangesFilter(
                                                        commentEvent.getContextId(), commentEvent.getModifier());
                        final String subject = textGenerator.generateSubject();
                        final String body = textGenerator.generateBody();
                        final String htmlBody = textGenerator.generateHtmlBody();
                        // if test result owner or originator are not modifier, and have approval permissions
                        // let's send them email
                        final IContributorHandle ownerHandle = commentEvent.getTestAsset().getOwner();
                        // Owner and originator are fetched only when their handles are set;
                        // otherwise null goes into the list handed to the filter.
                        final IContributor owner = ownerHandle != null ? (IContributor)ChangeEventMailNotifierCommand.this.repoService.fetchItem(ownerHandle, IRepositoryItemService.COMPLETE)
                                        : null;
                        final IContributorHandle originatorHandle = commentEvent.getTestAsset().getOriginator();
                        final IContributor originator = originatorHandle != null ? (IContributor)ChangeEventMailNotifierCommand.this.repoService.fetchItem(originatorHandle, IRepositoryItemService.COMPLETE)
                                        : null;
                        // The filter was built with the comment's modifier as well as its context,
                        // so it decides recipients knowing who made the change.
                        final Collection<EmailUser> recipients = filter.filter(Arrays.asList(owner, originator));
                        ChangeEventMailNotifierCommand.this.mailClient.send(
                                        subject,
                                        body,
                                        htmlBody,
                                        ChangeEventMailNotifierCommand.this.defaultFrom,
                                        recipients);

                        return null;
                    }

                    // For an approval event, the mails are produced by ApprovalDifferencer from
                    // the built event rather than directly here.
                    if (category.equals("com.ibm.rqm.event.approvalEvent")) { //$NON-NLS-1$
                        final ApprovalChangeEvent approvalEvent = buildManager.buildApprovalEvent(
                                        event, ChangeEventMailNotifierCommand.this.isProjectAreaPleEnabled(event));
                        final ExternalizedStrings xStrings =
                                        new ClientMessagesAdapter(
                                                        this.getClass().getClassLoader(),
                                                        "com.ibm.rqm.common.service.approval.notification.mail.text.messages",//$NON-NLS-1$
                                                        approvalEvent.getPreferredLocales());
                        final TextGeneratorFactory textGeneratorFactory =
                                        ChangeEventMailNotifierCommand.this.newTextGeneratorFactory(
                                                        xStrings, localizationContext, dateFormat);
                        final ApprovalChangesFilter filter =
                                        ChangeEventMailNotifierCommand.this.newApprovalChangesFilter(
                                                        approvalEvent.getContextId(),
                                                        approvalEvent.getModifier());
                        final IContributorHandle ownerHandle = approvalEvent.getTestAsset().getOwner();
                        final IContributor owner = ownerHandle != null ?
                                        (IContributor)ChangeEventMailNotifierCommand.this.repoService.fetchItem(ownerHandle,
                                                        IRepositoryItemService.COMPLETE)
                                        : null;
                        final IContributorHandle originatorHandle = approvalEvent.getTestAsset().getOriginator();
                        final IContributor originator = originatorHandle != null ?
                                        (IContributor)ChangeEventMailNotifierCommand.this.repoService.fetchItem(originatorHandle,
                                                        IRepositoryItemService.COMPLETE)
                                        : null;

                        // The differencer receives the sender, the owner and originator, the mail
                        // client, the recipient filter and the text factory, which are all the
                        // parts the comment path uses to send mail.
                        final ApprovalDifferencer differencer =
                                        new ApprovalDifferencer(
                                                        ChangeEventMailNotifierCommand.this.defaultFrom,
                                                        owner,
                                                        originator,
                                                        ChangeEventMailNotifierCommand.this.mailClient,
                                                        ChangeEventMailNotifierCommand.this.repoService,
                                                        filter,
                                                        textGeneratorFactory);
                        differencer.diff(approvalEvent);
                        return null;
                    }
                    // Any other category is rejected with an exception that names it.
                    throw new RqmRuntimeException(new StringBuilder("don't know how to handle category: ")
                            .append(event.getCategory())
                            .toString());
                }
            };
        }

        /**
         * A new filter is built for each event from that event's context and modifier.
         */
        private ApprovalChangesFilter newApprovalChangesFilter(UUID contextId, IContributor modifier) {
            return new ApprovalChangesFilter(
                            contextId,
                            this.repoService,
                            this.itemReadPermissionChecker,
                            modifier,
                            LogFactory.getLog(ApprovalChangesFilter.class));
        }

        /**
         * Logs which event failed, by its title and by the id of the approval's artifact. Each
         * part that is unknown is shown as "-", for example when event is null or its item is not
         * a quality approval.
         */
        private void reportFailedReportNotification(IChangeEvent event, Throwable e) {
            try {
                IQualityApproval qualityApproval = null;
                if (event != null) {
                    IItemHandle item = event.getItem();
                    if (item instanceof IQualityApprovalHandle) {
                        // Fetches the state of the approval and then its artifact, read as an
                        // IApprovalItem, to get an id for the message.
                        qualityApproval = (IQualityApproval)this.repoService.fetchState(
                                        (IQualityApprovalHandle)item, IRepositoryItemService.COMPLETE);
                    }
                }
                String title = event != null ? event.getTitle() : "-"; //$NON-NLS-1$
                Object id;
                if (qualityApproval != null) {
                    final IApprovalItem approvalItem = (IApprovalItem)this.repoService.fetchItem(qualityApproval.getArtifact() ,IRepositoryItemService.COMPLETE);
                    id = approvalItem.getId();
                } else {
                    id = "-"; //$NON-NLS-1$
                }
                this.log.error(
                                this.newMessageFromKey("ChangeEventMailNotifier.ERROR_DURING_NOTIFICATION_PROCESSING", title, id),
                                e); //$NON-NLS-1$
            } catch (TeamRepositoryException e1) {
                // If looking up these details fails, only that lookup error is logged, with an
                // empty message, and the original failure passed in as e is not logged.
                this.log.error("", e1);
            }
        }
    }
}
