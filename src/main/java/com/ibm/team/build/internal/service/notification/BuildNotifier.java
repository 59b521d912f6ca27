package com.ibm.team.build.internal.service.notification;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildAction;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.notification.NotificationCriteria;
import com.ibm.team.build.common.notification.NotificationCriteriaFromBuildDefinition;
import com.ibm.team.build.common.notification.NotificationCriteriaFromBuildDefinitionHelper;
import com.ibm.team.build.common.notification.NotificationCriteriaFromProjectConfigHelper;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.build.internal.service.iterator.ItemQueryIterator;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * A utility class that collects mail recipients and writes and sends email.
 */
@SuppressWarnings("restriction")
public class BuildNotifier {

    /**
     * The maximum number of times an email can be retried before it is abandoned.
     */
    private static final int MAX_SEND_RETRIES = 100;
    /**
     * The category and namespace identify sentinel events. If they change, sentinels saved by
     * earlier runs are no longer found.
     */
    private static final String SENTINEL_CATEGORY = "buildsentinel";
    private static final String SENTINEL_NS = "http://buildsentinel.changeevent";
    /**
     * Marker in the message indicating the receiver might be notified because the receiver's changesets were included in
     * the build.
     */
    private static final String TAG_CHANGES_DELIVERER = "[c]";
    /**
     * Marker in the message indicating the receiver might be notified because the receiver requested the build.
     */
    private static final String TAG_REQUESTER = "[r]";
    /**
     * Marker in the message indicating the receiver might be notified because the receiver is subscribed to the build.
     */
    private static final String TAG_SUBSCRIBER = "[s]";
    private IRepositoryItemService fItemService;
    /**
     * The change event service used to post sentinel events.
     */
    private IChangeEventService fChangeService;
    private IProcessServerService fProcessServerService;
    private IContributorService fContributorService;
    private IProcessArea fProcessArea;

    private IServerProcess fServerProcess;

    private Map<UUID, IProcessConfigurationData> fProcessData = new HashMap<UUID, IProcessConfigurationData>();
    /**
     * The set of users who might receive the email.
     */
    private Set<String> fTargets;
    /**
     * The set of emails to which the message is sent.
     */
    private Set<String> fEmails;
    /**
     * The set of roles a user needs to have to get the email.
     */
    private Collection<String> fRoles;
    /**
     * The set of users who get the email.
     */
    private Collection<String> fUsers;
    /**
     * <code>true</code> if this build result should be send to all users who deliverd changesets.
     */
    private boolean fNotifySCM = false;
    /**
     * <code>true</code> if the requester of the build should be notified if the build should be sent to others.
     */
    private boolean fNotifyRequestor = false;
    private Collection<IContributor> fRelevantContributors;
    private IContributor fRequestor;
    private IBuildResult fBuildResult;
    private List<IChangeSetHandle> fChangeSetHandles;
    private List<IChangeSet> fChangeSets;
    private BuildNotificationTask fService;

    private Map<String, String> fNotificationReason;
    /**
     * Lines in the mail body end with CRLF.
     */
    private static final String DELIMITER = "\r\n"; //$NON-NLS-1$
    private IBuildDefinitionInstance fBuildDefinitionInstance;
    private DateFormat fDateFormat;
    /**
     * <code>true</code> if the repository is not running an email service and we've warned about that.
     */
    private boolean fWarned;
    /**
     * Project area for which notifications are being sent
     */
    private IProjectArea fProjectArea;

    /**
     * Keeps track of the project area's locale based on its process area id.
     * 
     */
    private Map<UUID, Locale> fLocales = new HashMap<UUID, Locale>();

    /**
     * warned carries the mail-disabled warning state from an earlier notifier, so the warning is
     * logged once rather than on every run. run returns the updated value.
     */
    public BuildNotifier(BuildNotificationTask service, boolean warned) {
        fService = service;
        fWarned = warned;
    }

    protected Log getLog() {
        return fService.getLog();
    }

    /**
     * Unchecked cast, so the requested class decides the returned type.
     */
    private <T> T getService(Class<T> clazz) {
        return (T) fService.getService(clazz);
    }

    /**
     * @param emails the emails to set
     */
    protected void setEmails(Set<String> emails) {
        this.fEmails = emails;
    }

    protected void setBuildDefinitionInstance(IBuildDefinitionInstance buildDefinitionInstance) {
        fBuildDefinitionInstance = buildDefinitionInstance;
    }

    protected void setBuildResult(IBuildResult buildResult) {
        fBuildResult = buildResult;
    }

    protected void setChangeSetHandles(List<IChangeSetHandle> changeSetHandles) {
        this.fChangeSetHandles = changeSetHandles;
    }

    protected void setChangeSets(List<IChangeSet> changeSets) {
        this.fChangeSets = changeSets;
    }

    /**
     * @param notifyRequestor the notifyRequestor to set
     */
    protected void setNotifyRequestor(boolean notifyRequestor) {
        this.fNotifyRequestor = notifyRequestor;
    }

    protected void setRelevantContributors(Collection<IContributor> relevantContributors) {
        this.fRelevantContributors = relevantContributors;
    }

    protected void setProcessArea(IProcessArea processArea) {
        this.fProcessArea = processArea;
    }

    protected void setProjectArea(IProjectArea projectArea) {
        this.fProjectArea = projectArea;
    }

    protected void setDateFormat(DateFormat dateFormat) {
        this.fDateFormat = dateFormat;
    }

    protected void initializeServices() {
        fItemService = getService(IRepositoryItemService.class);
        fChangeService = getService(IChangeEventService.class);
        fProcessServerService = getService(IProcessServerService.class);
        fContributorService = getService(IContributorService.class);
    }

    /**
     * Runs the alorithm:
     * <ol>
     * <li>Create a new sentinel event
     * <li>Retrieeve all sentinel events that are in the repository.
     * <li>Iterate over all build result change events that happened between the oldest and the latest sentinel event
     * <li>For each of those events, determine the receivers of an email (if any). At least one receiver means that an
     * email is sent to all these receivers.
     * <li>Devete all sentinel events except the latest one
     * </ol>
     * 
     * @return <code>true</code> if the disabled mail service has been warned about
     */
    public boolean run() {
        initializeServices();

        IChangeEvent[] sentinels = null;
        try {
            // STEP 1
            storeNewSentinel();
            // STEP 2
            sentinels = retrieveSentinels();
            // STEP 3
            IMailerService mailer = getMailerService();
            // When mail is disabled the window is still acknowledged by step 5. Builds that
            // finished in it are never mailed later, even after mail is enabled.
            if (mailer.isMailEnabled()) {
                // Sentinels are ordered latest first, so start is the oldest surviving sentinel
                // and end is the latest one. With a single sentinel both dates are equal, and the
                // half-open range in datedIterator selects no events.
                Date start = sentinels[sentinels.length - 1].modified();
                Date end = sentinels[0].modified();
                // STEP 4
                ItemQueryIterator<IChangeEventHandle> changesIter = datedIterator(start, end);
                List<IChangeEvent> resolvedChangeEvents = resolveChangeEventHandles(changesIter);
                for (Iterator<IChangeEvent> iterator = resolvedChangeEvents.iterator(); iterator.hasNext();) {
                    if (fService.isBuildNotificationTaskCancelled()) {
                        throw new OperationCanceledException();
                    }
                    IChangeEvent event = iterator.next();
                    // Only events with a title are processed
                    String title = event.getTitle();
                    // Events without a title are skipped.
                    if (title != null && title.length() > 0) {
                        IItemHandle item = event.getItem();
                        if (item instanceof IBuildResultHandle) {
                            try {
                                IBuildResult buildResult = (IBuildResult) fItemService.fetchState(
                                        (IBuildResultHandle) item, IRepositoryItemService.COMPLETE);
                                enclosedCheckBuildResult(event, buildResult);
                            } catch (ItemNotFoundException e) {
                                // Stale event - ignore it
                            }
                        }
                    }
                }
            } else {
                if (!fWarned) {
                    fWarned = true;
                    getLog().warn(Messages.getServerString("BuildNotifier_MailServiceDisabled")); //$NON-NLS-1$
                }
            }
            // STEP 5
            deleteOldSentinels(sentinels);
        } catch (Exception e) {
            // Cancellation is rethrown instead of logged, and no sentinel is deleted, so the next
            // run processes the whole window again.
            if (e instanceof OperationCanceledException) {
                throw (OperationCanceledException) e;
            }
            getLog().error(Messages.getServerString("BuildNotifier_MailingEventProcessingError"), e); //$NON-NLS-1$
            // When processing fails the sentinels stay in place, so the next run covers the same
            // window again. Only the MAX_SEND_RETRIES latest sentinels are kept. With 105
            // sentinels, the array below holds indices 100 to 104. Since deleteOldSentinels skips
            // its first element, indices 101 to 104 are deleted and index 100 becomes the oldest
            // remaining sentinel.
            if (sentinels != null && sentinels.length > MAX_SEND_RETRIES) {
                IChangeEvent[] oldSentinels = new IChangeEvent[sentinels.length - MAX_SEND_RETRIES];
                for (int i = 0; i < oldSentinels.length; i++) {
                    oldSentinels[i] = sentinels[MAX_SEND_RETRIES + i];
                }
                if (oldSentinels.length > 0) {
                    try {
                        deleteOldSentinels(oldSentinels);
                    } catch (TeamRepositoryException e1) {
                        // Ignore - next iteration should acknowledge them
                    }
                }
            }
        }
        return fWarned;
    }

    /**
     * Iterates over the build result change events that left the in-progress state between the given dates.
     * 
     * @param start
     * @param end
     * @return
     */
    private ItemQueryIterator<IChangeEventHandle> datedIterator(Object start, Object end) {
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        // The range is half-open. Events modified at exactly the end date are not selected now.
        // The latest sentinel becomes the start of the next run, where the greater-or-equal bound
        // includes that date. Only events whose previous state was IN_PROGRESS are selected, so
        // each one records a build leaving the in-progress state.
        query.filter(model
                .modified()
                ._gtOrEq(query.newDateTimeArg())
                ._and(model.modified()._lt(query.newDateTimeArg()))
                ._and(model.eventCategory()._eq("com.ibm.team.build.category.BuildResultChanged")) //$NON-NLS-1$
                ._and(model.stringExtensions()._eqKeyValue("build.IBuildResult.state.old", BuildState.IN_PROGRESS.name()))); //$NON-NLS-1$

        // Events are processed in event-time order.
        query.orderByAsc(model.eventTime());

        return new ItemQueryIterator<IChangeEventHandle>(getService(IServerQueryService.class), query,
                new Object[] { start, end });
    }

    /**
     * Iterates over the change events of the given category, latest first.
     * 
     * @param category
     * @return
     */
    private ItemQueryIterator<IChangeEventHandle> sentinelIterator(String category) {
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        query.filter(model.eventCategory()._eq(query.newStringArg()));

        // Latest sentinel first. run and deleteOldSentinels both depend on this order.
        query.orderByDsc(model.modified());

        return new ItemQueryIterator<IChangeEventHandle>(getService(IServerQueryService.class), query,
                new Object[] { category });
    }

    /**
     * @throws TeamRepositoryException
     */
    private void storeNewSentinel() throws TeamRepositoryException {
        // Each run saves one sentinel. Its modified date ends this run's window and starts the
        // next one.
        IChangeEvent newsentinel = IChangeEvent.FACTORY.newInstance(null);
        newsentinel.setContextId(IContext.PUBLIC);
        newsentinel.setOwnerNamespace(SENTINEL_NS);
        newsentinel.setCategory(SENTINEL_CATEGORY);
        fChangeService.save(newsentinel);
    }

    /**
     * @return The current sentinel events, ordered by modified date descending (latest sentinel first)
     * @throws TeamRepositoryException
     */
    private IChangeEvent[] retrieveSentinels() throws TeamRepositoryException {
        ItemQueryIterator<IChangeEventHandle> changesIter = sentinelIterator(SENTINEL_CATEGORY);
        List<IChangeEvent> resolved = resolveChangeEventHandles(changesIter);
        return resolved.toArray(new IChangeEvent[resolved.size()]);
    }

    /**
     * Deletes old sentinels, keeping only the latest one.
     * 
     * @param sentinels
     * @throws TeamRepositoryException
     */
    private void deleteOldSentinels(IChangeEvent[] sentinels) throws TeamRepositoryException {
        // Starts at 1, so the first element, the latest sentinel, is kept and becomes the start of
        // the next window.
        for (int i = 1; i < sentinels.length; i++) {
            fChangeService.delete(sentinels[i]);
        }
    }

    /**
     * Resolves current change event handles returned by an iterator
     * 
     * @param changesIter
     * @return
     * @throws TeamRepositoryException
     * @throws ItemNotFoundException
     * @throws AccessDeniedException
     */
    private List<IChangeEvent> resolveChangeEventHandles(ItemQueryIterator<IChangeEventHandle> changesIter)
            throws TeamRepositoryException {
        List<IChangeEventHandle> itemHandles = new ArrayList<IChangeEventHandle>();
        // All handles are collected before any fetch, and fetching then goes in chunks of 2048
        // while keeping query order. For example, 5000 handles are fetched as 2048, 2048 and 904.
        while (changesIter.hasNext(null)) {
            itemHandles.add(changesIter.next(null));
            if (fService.isBuildNotificationTaskCancelled()) {
                throw new OperationCanceledException();
            }
        }
        int itemHandleCount = itemHandles.size();
        List<IChangeEvent> resolvedChangeEvents = new ArrayList<IChangeEvent>(itemHandleCount);
        /*
         * Retrieve the change events in chunks of 2048.
         */
        for (int i = 0; i < itemHandleCount;) {
            if (fService.isBuildNotificationTaskCancelled()) {
                throw new OperationCanceledException();
            }
            List<IChangeEventHandle> itemHandlesChunk = itemHandles.subList(i,
                    Math.min(i + 2048, itemHandleCount));
            IItem[] resolveditems = fItemService.fetchItems(
                    itemHandlesChunk.toArray(new IChangeEventHandle[itemHandlesChunk.size()]),
                    IRepositoryItemService.COMPLETE);
            for (int j = 0; j < resolveditems.length; j++) {
                if (resolveditems[j] != null) { // Just in case changeEvents contain, against normal behaviour,
                                                // handles
                                                // to nonexistent items
                    resolvedChangeEvents.add((IChangeEvent) resolveditems[j]);
                }
            }
            i += itemHandlesChunk.size();
        }
        return resolvedChangeEvents;
    }

    /**
     * @return The mailer service to use.
     */
    protected IMailerService getMailerService() {
        return getService(IMailerService.class);
    }

    /**
     * Determine whether a notification criterion must be applied given the current change event and the current build
     * result state.
     * 
     * @param criteria The notification criterion to evaluate
     * @param changeEvent The change event that recorded a state change in a build result
     * @param buildResult The current build result
     * @return <code>true</code> if the notification must be sent, <code>false</code> otherwise
     */
    protected boolean evaluateNotificationCriteria(NotificationCriteria criteria, IChangeEvent changeEvent,
            IBuildResult buildResult) {
        if (!criteria.isEnabled()) { // Criterion must not be evaluated
            return false;
        }
        // Personal criteria apply only to personal builds, and the other criteria only to
        // non-personal builds.
        if (criteria.isPersonalCriteria() != buildResult.isPersonalBuild()) {
            return false;
        }
        // valueOf throws for a missing or unknown value. Events from datedIterator always carry
        // IN_PROGRESS under this key.
        BuildState oldBuildState = BuildState.valueOf(changeEvent.getStringExtension("build.IBuildResult.state.old")); //$NON-NLS-1$
        // Check for target state ABANDONED
        switch (criteria.getNotifyAbandonedCondition()) {
        case ON_ERROR:
            if (evaluateBuildStates(oldBuildState, buildResult, BuildState.INCOMPLETE, false)) {
                return true;
            }
            break;
        case ALWAYS:
            if (evaluateBuildStates(oldBuildState, buildResult, BuildState.INCOMPLETE, true)) {
                return true;
            }
            break;
        default:
            // Do nothing
        }
        // Check for target state COMPLETED
        switch (criteria.getNotifyCompletedCondition()) {
        case ON_ERROR:
            if (evaluateBuildStates(oldBuildState, buildResult, BuildState.COMPLETED, false)) {
                return true;
            }
            break;
        case ALWAYS:
            if (evaluateBuildStates(oldBuildState, buildResult, BuildState.COMPLETED, true)) {
                return true;
            }
            break;
        default:
            // Do nothing
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the criterion evaluates to true.
     * 
     * @param oldState The old state before the current change event
     * @param buildResult The changed build result
     * @param expectedState The target state for which we should check
     * @param always <code>true</code> if we should return <code>true</code> even if the status is not <tt>ERROR</tt>
     * @return <code>true</code> if the criterion evaluates to true.
     */
    private boolean evaluateBuildStates(BuildState oldState, IBuildResult buildResult, BuildState expectedState,
            boolean always) {
        BuildState newState = buildResult.getState();
        if (always) {
            // Only a transition into the expected state counts. An event where the build was
            // already in that state returns false, so it produces no second mail.
            if (oldState != expectedState && newState == expectedState) {
                return true;
            }
            return false;
        }
        if (oldState != expectedState && newState == expectedState) {
            if (buildResult.getStatus() == BuildStatus.ERROR) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Finds the process area in which to resolve users and roles
     * 
     * @param buildResult
     * @return
     * @throws TeamRepositoryException
     */
    protected IProcessArea retrieveProcessArea(IBuildResult buildResult) throws TeamRepositoryException {
        IBuildDefinition buildDefinition = (IBuildDefinition) fItemService.fetchItem(buildResult.getBuildDefinition(),
                new String[] { IBuildDefinition.PROPERTY_PROCESS_AREA, IBuildDefinition.PROPERTY_ID });
        return (IProcessArea) fItemService.fetchItem(buildDefinition.getProcessArea(),
                IRepositoryItemService.COMPLETE);
    }

    /**
     * This method is used to get/set the configuration data for the project.
     * 
     * @return the configuration data associated with the build definition
     * @throws TeamRepositoryException
     */
    protected IProcessConfigurationData getProcessConfigurationData() throws TeamRepositoryException {

        // Cached per process area id for the life of this notifier. fServerProcess must belong to
        // fProcessArea when this is called, and checkBuildResult sets both first.
        if (fProcessData.containsKey(fProcessArea.getItemId())) {
            return fProcessData.get(fProcessArea.getItemId());
        } else {
            IProcessConfigurationData configurationData = fServerProcess
                    .getProjectConfigurationData("com.ibm.team.build.configuration.notification"); //$NON-NLS-1$
            // Cache it so that we don't need to get it again for this run
            fProcessData.put(fProcessArea.getItemId(), configurationData);
            return configurationData;
        }
    }

    /**
     * Initialize belongings that might change per build result.
     */
    protected void initializeUsersAndRoles() {
        fTargets = new HashSet<String>();
        fRoles = new HashSet<String>();
        fEmails = new HashSet<String>();
        fUsers = new HashSet<String>();
        fNotifySCM = false;
        fNotifyRequestor = false;
    }

    /**
     * Analyzes the build result corresponding to the given change event.
     * 
     * @param event The change event in question
     * @throws MessagingException
     * @throws TeamRepositoryException
     * @throws ItemNotFoundException
     * @throws AccessDeniedException
     */
    protected void checkBuildResult(IChangeEvent event, IBuildResult newState) throws MessagingException,
            TeamRepositoryException {
        setBuildResult(newState);

        List<NotificationCriteria> projectConfigurationCriteria = new ArrayList<NotificationCriteria>();
        List<NotificationCriteriaFromBuildDefinition> buildDefinitionCriteria = new ArrayList<NotificationCriteriaFromBuildDefinition>();

        // Fetch the process area
        setProcessArea(retrieveProcessArea(fBuildResult));
        // Fetch the server process
        fServerProcess = fProcessServerService.getServerProcess(fProcessArea);

        /**
         * Retrieve the user notification data.
         */
        IProcessConfigurationData notificationConfigurationData = getProcessConfigurationData();
        if (notificationConfigurationData != null) {
            projectConfigurationCriteria = NotificationCriteriaFromProjectConfigHelper
                    .getAllCriterias((ModelElement) notificationConfigurationData);
        }

        /**
         * Retrieve the notification criteria from the build definition (if any)
         */
        IBuildConfigurationElement buildConfigurationElement = null;
        IItem buildDefinition = fItemService.fetchItem(fBuildResult.getBuildDefinition(),
                IRepositoryItemService.COMPLETE);
        if (buildDefinition instanceof IBuildDefinition) {
            buildConfigurationElement = ((IBuildDefinition) buildDefinition)
                    .getConfigurationElement("com.ibm.team.build.email"); //$NON-NLS-1$
            // Build definition criteria are read only when the definition has the email
            // configuration element.
            if (buildConfigurationElement != null) {
                buildDefinitionCriteria = NotificationCriteriaFromBuildDefinitionHelper
                        .getAllCriteriasFromBuildDefinition((IBuildDefinition) buildDefinition);
            }
        }

        // Merge the two criteria sets
        List<NotificationCriteria> allCriteria = new ArrayList<NotificationCriteria>();
        allCriteria.addAll(projectConfigurationCriteria);
        allCriteria.addAll(buildDefinitionCriteria);

        if (!allCriteria.isEmpty()) {
            // Reset for each build result, because this notifier handles every event in the
            // window. Without the reset, recipients and flags of one build would carry over to the
            // next.
            initializeUsersAndRoles();

            // Check notification criteria
            boolean notify = false;
            // Every matching criterion is processed, not just the first. Recipients, roles and
            // flags are the union over all matching criteria.
            for (Iterator<NotificationCriteria> iterator = allCriteria.iterator(); iterator.hasNext();) {
                NotificationCriteria criteria = iterator.next();
                if (fService.isBuildNotificationTaskCancelled()) {
                    throw new OperationCanceledException();
                }
                if (evaluateNotificationCriteria(criteria, event, newState)) {
                    notify = true;
                    processNotificationCriteria(criteria);
                }
            }
            if (notify) {
                // These steps run in this order because later ones read earlier results. The date
                // format needs the project area's locale. findRequester adds to
                // fRelevantContributors and sets fBuildDefinitionInstance. processBuildResult and
                // the mail text read all of these.
                setProjectArea(getProjectArea());
                setDateFormat(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM,
                        getLocale(fProjectArea)));
                fRelevantContributors = retrieveSpecifiedContributors(fProcessArea, fServerProcess,
                        fRoles.toArray(new String[fRoles.size()]), fUsers.toArray(new String[fUsers.size()]));
                fRequestor = findRequester();
                processBuildResult(fNotifySCM);
            }
        }
    }

    /**
     * Calls {@link #checkBuildResult(IChangeEvent, IBuildResult)} and catches all exceptions.
     * 
     * @param event The change event in question
     * @param newState
     */
    protected void enclosedCheckBuildResult(IChangeEvent event, IBuildResult newState) {
        try {
            checkBuildResult(event, newState);
        } catch (Exception e) {
            // fDateFormat stays null until some build reaches setDateFormat, and until then the
            // raw date is logged. Afterwards it holds the format of the latest notified build.
            getLog().error(
                    NLS.bind(Messages.getServerString("BuildNotifier_MailingFailedError"), event, //$NON-NLS-1$
                            fDateFormat != null ? fDateFormat.format(event.modified()) : event.modified()), e);
        }
    }

    /**
     * Finds the contributor who requested the build.
     * 
     * @throws ItemNotFoundException
     * @throws TeamRepositoryException
     * @throws AccessDeniedException
     */
    protected IContributor findRequester() throws TeamRepositoryException {
        IContributor requester = null;
        // loop through buildRequests and ascertain the requestor
        List<?> buildRequestHandles = fBuildResult.getBuildRequests();
        IItem[] buildRequests = fItemService.fetchItems(buildRequestHandles.toArray(new IItemHandle[buildRequestHandles
                .size()]), IRepositoryItemService.COMPLETE);
        for (IItem item : buildRequests) {
            IBuildRequest buildRequest = (IBuildRequest) item;
            if (buildRequest != null) {
                IBuildAction action = buildRequest.getBuildAction();
                // is this is a build request?
                if (action.getAction().equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
                    setBuildDefinitionInstance(buildRequest.getBuildDefinitionInstance());
                    // is scheduled request or an actual requestor
                    IBuildProperty property = buildRequest.getBuildDefinitionInstance().getProperty("scheduledBuild"); //$NON-NLS-1$
                    boolean isScheduledBuild = (property != null) && Boolean.parseBoolean(property.getValue());
                    if (!isScheduledBuild && buildRequest.getInitiatingContributor() != null) {
                        try {
                            requester = (IContributor) fItemService.fetchItem(buildRequest.getInitiatingContributor(),
                                    IRepositoryItemService.COMPLETE);
                        } catch (ItemNotFoundException e) {
                            // The requester no longer exists; treat the build as having no requester.
                        }
                    }
                    // Only the first requestBuild action is considered. Later requests on the same
                    // result are ignored.
                    break;
                }
            }
        }
        // fRelevantContributors must already be set, as checkBuildResult does before this call.
        // The requester becomes a recipient only if a matching criterion asked for it. It is
        // returned either way so the mail body can name it.
        if (fNotifyRequestor && requester != null) {
            fRelevantContributors.add(requester);
        }
        return requester;
    }

    private void processNotificationCriteria(NotificationCriteria criteria) {
        fEmails.addAll(Arrays.asList(criteria.getEmails()));
        fUsers.addAll(Arrays.asList(criteria.getUsers()));
        // Flags are OR-ed, so a single criterion asking for SCM or requester notification enables
        // it for this build.
        fNotifySCM |= criteria.isNotifySCM();
        fNotifyRequestor |= criteria.isNotifyRequestor();
        fRoles.addAll(Arrays.asList(criteria.getRoles()));
    }

    /**
     * Identifies contributors whose userid or role are specified.
     * 
     * @param roles An array of roles that might receive emails.
     * @param userIds An array of userids that might receive emails.
     * @return
     * @throws TeamRepositoryException
     * @throws ItemNotFoundException
     * @throws AccessDeniedException
     */
    protected Collection<IContributor> retrieveSpecifiedContributors(IProcessArea processArea,
            IServerProcess serverProcess, String[] roles, String[] userIds) throws TeamRepositoryException {
        List<String> filteredUserIds = new ArrayList<String>(Arrays.asList(userIds));
        Collection<IContributor> relevantContributors = new HashSet<IContributor>();
        // Check roles...
        IItem[] items = fItemService.fetchItems(processArea.getMembers(), IRepositoryItemService.COMPLETE);
        for (IItem item : items) {
            if (fService.isBuildNotificationTaskCancelled()) {
                throw new OperationCanceledException();
            }
            IContributor contributor = (IContributor) item;
            if (contributor != null) {
                IRole[] contributorRoles = serverProcess.getContributorRoles(contributor, processArea);
                if (checkRoles(roles, contributorRoles)) {
                    relevantContributors.add(contributor);
                    // A user already picked up by role is dropped from the explicit list, so the
                    // same contributor is not fetched again below.
                    filteredUserIds.remove(contributor.getUserId());
                }
            }
        }
        // Check userIds
        List<IContributorHandle> contributorHandles = new ArrayList<IContributorHandle>();
        for (String userId : filteredUserIds) {
            IContributorHandle contributorHandle = fContributorService.fetchContributorByUserId(userId);
            // User ids that match no contributor are skipped.
            if (contributorHandle != null) {
                contributorHandles.add(contributorHandle);
            }
        }
        items = fItemService.fetchItems(contributorHandles.toArray(new IItemHandle[contributorHandles.size()]),
                IRepositoryItemService.COMPLETE);
        for (IItem item : items) {
            if (item != null) {
                relevantContributors.add((IContributor) item);
            }
        }
        return relevantContributors;
    }

    /**
     * 
     * @param roles
     * @param contributorRoles
     * @return <code>true</code> if a role was found for which a notification must be send.
     */
    protected boolean checkRoles(String[] roles, IRole[] contributorRoles) {
        for (IRole contributorRole : contributorRoles) {
            String roleId = contributorRole.getId();
            for (String role : roles) {
                // Roles are matched by id. An empty roles array never matches.
                if (role.equals(roleId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Identifies the contributors whose changesets were included in the buildResult
     * 
     * @return
     * @throws TeamRepositoryException
     * @throws AccessDeniedException
     */
    protected Collection<IContributor> identifyContributorsToSCM() throws TeamRepositoryException {
        Map<UUID, IContributorHandle> contributors = new HashMap<UUID, IContributorHandle>();
        // Change sets are fetched in chunks of 2048, and their authors are collected by item id,
        // so an author of many change sets is fetched once. fChangeSets is replaced by the change
        // sets that still exist.
        int changeSetHandleCount = fChangeSetHandles.size();
        fChangeSets = new ArrayList<IChangeSet>(changeSetHandleCount);
        /*
         * Retrieve the change sets in chunks of 2048.
         */
        for (int i = 0; i < changeSetHandleCount;) {
            if (fService.isBuildNotificationTaskCancelled()) {
                throw new OperationCanceledException();
            }
            List<IChangeSetHandle> changeSetItemHandlesChunk = fChangeSetHandles.subList(i,
                    Math.min(i + 2048, changeSetHandleCount));
            IItem[] changeSetItems = fItemService.fetchItems(
                    changeSetItemHandlesChunk.toArray(new IItemHandle[changeSetItemHandlesChunk.size()]),
                    IRepositoryItemService.COMPLETE);
            for (IItem changeSetItem : changeSetItems) {
                IChangeSet changeSet = (IChangeSet) changeSetItem;
                if (changeSet != null) {
                    fChangeSets.add(changeSet);
                    IContributorHandle contributorHandle = changeSet.getAuthor();
                    contributors.put(contributorHandle.getItemId(), contributorHandle);
                }
            }
            i += changeSetItemHandlesChunk.size();
        }

        int contributorsCount = contributors.size();
        Collection<IContributor> collection = new ArrayList<IContributor>(contributorsCount);
        List<IContributorHandle> contributorHandleList = new ArrayList<IContributorHandle>(contributors.values());
        /*
         * Retrieve the contributors in chunks of 2048.
         */
        for (int i = 0; i < contributorsCount;) {
            if (fService.isBuildNotificationTaskCancelled()) {
                throw new OperationCanceledException();
            }
            List<IContributorHandle> contributorsHandlesChunk = contributorHandleList.subList(i,
                    Math.min(i + 2048, contributorsCount));
            IItem[] items = fItemService.fetchItems(
                    contributorsHandlesChunk.toArray(new IItemHandle[contributorsHandlesChunk.size()]),
                    IRepositoryItemService.COMPLETE);
            for (IItem item : items) {
                if (item != null) { // just in case contributorHandles contain handles to nonexistent contributors
                    collection.add((IContributor) item);
                }
            }
            i += contributorsHandlesChunk.size();
        }
        return collection;
    }

    /**
     * Determines the receivers of an email about the new build result state and sends it to them.
     * 
     * @throws TeamRepositoryException
     * @throws MessagingException
     * @throws AccessDeniedException
     */
    protected void processBuildResult(boolean scm) throws MessagingException, TeamRepositoryException {
        // Cleared before processSnapshots, so a build without two usable snapshots has no change
        // sets rather than those of the previously processed build.
        fChangeSetHandles = Collections.emptyList();
        fChangeSets = Collections.emptyList();
        processSnapshots();

        // Now fill fContributors with those contributors that delivered changes to SCM
        Collection<IContributor> scmContributors = identifyContributorsToSCM();
        Set<IContributor> contributors = new HashSet<IContributor>();
        // Deliverers become recipients only when a criterion asked for SCM notification.
        // sendEmails still lists them in the body either way.
        if (scm) {
            contributors.addAll(scmContributors);
        }
        // Add relevant contributors found so far if they don't exist in contributors
        for (IContributor relevantContributor : fRelevantContributors) {
            boolean found = false;
            for (IContributor contributor : contributors) {
                // Matching by item id keeps a contributor already added through SCM from being
                // added again as a separate object.
                if (contributor.sameItemId(relevantContributor)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                contributors.add(relevantContributor);
            }
        }

        // Fill fTargets with email addresses of valid contributors
        for (IContributor contributor : contributors) {
            String email = contributor.getEmailAddress();
            fTargets.add(email);
        }

        fTargets.addAll(fEmails);
        // Nothing is sent when neither a contributor nor an explicit address was collected.
        if (!fTargets.isEmpty()) {
            sendEmails(contributors, scmContributors);
        }
    }

    /**
     * @param contributors
     * @throws MessagingException
     */
    protected void sendEmails(Collection<IContributor> contributors, Collection<IContributor> scmContributors)
            throws MessagingException {
        StringBuilder builder = new StringBuilder();
        appendWebUI(builder, DELIMITER);
        builder.append(DELIMITER);
        appendBuildResult(builder, DELIMITER);
        builder.append(DELIMITER);
        appendNotified(contributors, builder, DELIMITER);
        builder.append(DELIMITER);
        if (!scmContributors.isEmpty()) {
            appendChangeSetContributors(scmContributors, builder, DELIMITER);
            builder.append(DELIMITER);
        }

        // fill fNotificationReason with the reasons why a user is notified
        fNotificationReason = new HashMap<String, String>();
        // if the requestor and supplier is the same, then that's the reason for the notification
        // otherwise its "is subscribed"
        for (String email : fTargets) {
            // is requestor?
            if (fNotifyRequestor && fRequestor != null && fRequestor.getEmailAddress().equals(email)) {
                // The requester tag wins over the deliverer tag, and the deliverer tag wins over
                // the subscriber tag. Every address in fTargets gets exactly one tag, and
                // sendEmails and send look it up by address.
                fNotificationReason.put(email, TAG_REQUESTER);
                continue; // next email
            }
            // is changes-deliverer?
            boolean isScm = false;
            // An address counts as a deliverer when it equals any SCM contributor's address, even
            // if it was collected for another reason.
            for (IContributor contributor : scmContributors) {
                if (email.equals(contributor.getEmailAddress())) {
                    isScm = true;
                    break;
                }
            }
            if (isScm) {
                fNotificationReason.put(email, TAG_CHANGES_DELIVERER);
                continue; // next email
            }
            // must be subscriber
            fNotificationReason.put(email, TAG_SUBSCRIBER);
        }

        // The body is built once. Each address gets a copy with its reason sentence appended, and
        // exactly one mail, since fTargets is a set.
        String content = builder.toString();
        for (String email : fTargets) {
            builder = new StringBuilder(content);
            String reason = fNotificationReason.get(email);
            if (reason.equals(TAG_CHANGES_DELIVERER)) {
                builder.append(messages().getProcessAreaString("BuildNotifier_EmailReasonChangesDeliverer")); //$NON-NLS-1$
            } else if (reason.equals(TAG_REQUESTER)) {
                builder.append(messages().getProcessAreaString("BuildNotifier_EmailReasonRequester")); //$NON-NLS-1$
            } else {
                builder.append(messages().getProcessAreaString("BuildNotifier_EmailReasonSubscriber")); //$NON-NLS-1$
            }
            send(email, builder.toString());
        }
    }

    /**
     * Send email to the specified recipient with the given content.
     * 
     * @param email The address of the recipient.
     * @param content The content of the email.
     */
    protected void send(String email, String content) throws MessagingException {
        MailSender sender = getMailerService().getDefaultSender();
        // The reason tag is also passed into the subject.
        String subject = createSubject(fNotificationReason.get(email));
        getMailerService().sendMail(sender, email, subject, content, null);
    }

    /**
     * Create the text for the subject containing build result identifier and status. If the supplied identifier is not
     * <code>null</code> or empty, it is prepended to the subject. This identifier is used to distinguish between types
     * of users who receive this email.
     * 
     * @param identifier The identifier to use or <code>null</code> if none should be added.
     * @return The subject for the email.
     */
    protected String createSubject(String identifier) {
        String subject;
        String label = fBuildResult.getLabel();
        // Only INCOMPLETE gets the abandoned wording, and every other state uses the completed
        // wording. A label that is blank after trimming selects the subject without a label.
        if (fBuildResult.getState().equals(BuildState.INCOMPLETE)) {
            if (label.trim().length() > 0) {
                subject = NLS.bind(
                        messages().getProcessAreaString("BuildNotifier_AbandonedEmailSubjectWithLabel"), new Object[] { //$NON-NLS-1$
                                fBuildDefinitionInstance.getBuildDefinitionId(), label, fBuildResult.getStatus(),
                                identifier });
            } else {
                subject = NLS.bind(messages().getProcessAreaString("BuildNotifier_AbandonedEmailSubject"), new Object[] { //$NON-NLS-1$
                        fBuildDefinitionInstance.getBuildDefinitionId(), fBuildResult.getStatus(), identifier });
            }
        } else {
            if (label.trim().length() > 0) {
                subject = NLS.bind(
                        messages().getProcessAreaString("BuildNotifier_CompletedEmailSubjectWithLabel"), new Object[] { //$NON-NLS-1$
                                fBuildDefinitionInstance.getBuildDefinitionId(), label, fBuildResult.getStatus(),
                                identifier });
            } else {
                subject = NLS.bind(messages().getProcessAreaString("BuildNotifier_CompletedEmailSubject"), new Object[] { //$NON-NLS-1$
                        fBuildDefinitionInstance.getBuildDefinitionId(), fBuildResult.getStatus(), identifier });
            }
        }
        return subject;
    }

    /**
     * Appends the location of the build result in the Web UI, together with the given delimiter.
     * 
     * @param builder
     * @param delimiter
     */
    protected void appendWebUI(StringBuilder builder, String delimiter) {
        builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_WebUILocation"), Location //$NON-NLS-1$
                .itemLocation(fBuildResult, fService.getPublicRepositoryURL())));
        builder.append(delimiter);
    }

    /**
     * Appends some data about the given contributor, together with the given delimiter. You may override this method to
     * append user data that is useful in your environment. A good example is appending contact data in other databases
     * such as (employee) phone numbers.
     * 
     * @param contributor The contributor to append
     * @param builder
     * @param delimiter
     */
    protected void appendContributor(IContributor contributor, StringBuilder builder, String delimiter) {
        builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_ContributorDetails"), contributor //$NON-NLS-1$
                .getName()));
        builder.append(delimiter);
    }

    /**
     * Appends some data about the users and email addresses who will receive a mail message.
     * 
     * @param contributors The Contributors who will receive a mail message.
     * @param builder
     * @param delimiter
     */
    protected void appendNotified(Collection<IContributor> contributors, StringBuilder builder, String delimiter) {
        builder.append(messages().getProcessAreaString("BuildNotifier_UserNotificationLabel")).append(delimiter); //$NON-NLS-1$ 

        // Sort and append the list of contributors
        List<IContributor> sortedContributors = sortContributors(contributors, getLocale(fProjectArea));
        for (Iterator<IContributor> iterator = sortedContributors.iterator(); iterator.hasNext();) {
            IContributor contributor = iterator.next();
            appendContributor(contributor, builder, delimiter);
        }

        // Sort and append the list of addresses (maybe this list should not be included in the email content)
        List<String> sortedEMails = new ArrayList<String>(fEmails);
        // Explicit addresses are listed after the contributors and sorted with the project area's
        // collation.
        Collections.sort(sortedEMails, Collator.getInstance(getLocale(fProjectArea)));
        for (Iterator<String> iterator = sortedEMails.iterator(); iterator.hasNext();) {
            String email = iterator.next();
            builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_EmailDetails"), email)) //$NON-NLS-1$
                    .append(delimiter);
        }
    }

    /**
     * Appends some basic data about the build result, together with the given delimiter. You may override or extend
     * this method to add data to the mail message.
     * 
     * @param builder
     * @param delimiter
     */
    protected void appendBuildResult(StringBuilder builder, String delimiter) {
        String label = fBuildResult.getLabel();
        // A null or blank label gives the identifier with the definition id only.
        if (label == null || label.trim().length() <= 0) {
            builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildIdentifier"), //$NON-NLS-1$
                    fBuildDefinitionInstance.getBuildDefinitionId()));
        } else {
            builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildIdentifier"), //$NON-NLS-1$
                    fBuildDefinitionInstance.getBuildDefinitionId(), label));
        }
        builder.append(delimiter);
        builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildDurationLabel"), //$NON-NLS-1$
                formatTime(fBuildResult.getBuildTimeTaken(), messages())));
        builder.append(delimiter);
        builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildStartTimeLabel"), //$NON-NLS-1$
                fDateFormat.format(new Date(fBuildResult.getBuildStartTime()))));
        builder.append(delimiter);
        builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildCompletedLabel"), //$NON-NLS-1$
                fDateFormat.format(new Date(fBuildResult.getBuildStartTime() + fBuildResult.getBuildTimeTaken()))));
        builder.append(delimiter);
        // A null requester, which also covers scheduled builds and deleted requesters, is reported
        // as a scheduler request.
        if (fRequestor == null) {
            builder.append(messages().getProcessAreaString("BuildNotifier_BuildRequestedByScheduler")); //$NON-NLS-1$
        } else if (fBuildResult.isPersonalBuild()) {
            builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildRequestedByPersonPersonal"), //$NON-NLS-1$
                    fRequestor.getName()));
        } else {
            builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildRequestedByPerson"), //$NON-NLS-1$
                    fRequestor.getName()));
        }
        builder.append(delimiter);
        builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildStateLabel"), //$NON-NLS-1$
                getBuildStateLabel(fBuildResult.getState())));
        builder.append(delimiter);
        builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildStatusLabel"), //$NON-NLS-1$
                getBuildStatusLabel(fBuildResult.getStatus())));
        builder.append(delimiter);
        appendTags(fBuildResult.getTags(), builder, delimiter);
    }

    // to display our build state into the language of the user
    private String getBuildStateLabel(BuildState state) {
        switch (state) {
        case NOT_STARTED:
            return messages().getProcessAreaString("BuildNotifier_BuildStateNotStartedLabel"); //$NON-NLS-1$
        case CANCELED:
            return messages().getProcessAreaString("BuildNotifier_BuildStateCanceledLabel"); //$NON-NLS-1$
        case IN_PROGRESS:
            return messages().getProcessAreaString("BuildNotifier_BuildStateInProgressLabel"); //$NON-NLS-1$
        case INCOMPLETE:
            return messages().getProcessAreaString("BuildNotifier_BuildStateIncompleteLabel"); //$NON-NLS-1$
        case COMPLETED:
            return messages().getProcessAreaString("BuildNotifier_BuildStateCompletedLabel"); //$NON-NLS-1$
        }
        // States not listed above yield an empty label.
        return ""; //$NON-NLS-1$
    }

    // to display our build status into the language of the user
    private String getBuildStatusLabel(BuildStatus status) {
        switch (status) {
        case OK:
            return messages().getProcessAreaString("BuildNotifier_BuildStatusOKLabel"); //$NON-NLS-1$
        case INFO:
            return messages().getProcessAreaString("BuildNotifier_BuildStatusInfoLabel"); //$NON-NLS-1$
        case WARNING:
            return messages().getProcessAreaString("BuildNotifier_BuildStatusWarningLabel"); //$NON-NLS-1$
        case ERROR:
            return messages().getProcessAreaString("BuildNotifier_BuildStatusErrorLabel"); //$NON-NLS-1$
        }
        // Statuses not listed above yield an empty label.
        return ""; //$NON-NLS-1$
    }

    /**
     * Appends the tags for this build result to this build.
     * 
     * @param tags
     * @param builder
     * @param delimiter
     */
    protected void appendTags(String tags, StringBuilder builder, String delimiter) {
        // A blank tag string adds no line.
        if (tags.trim().length() > 0) {
            builder.append(NLS.bind(messages().getProcessAreaString("BuildNotifier_BuildTagsLabel"), tags)); //$NON-NLS-1$ 
            builder.append(delimiter);
        }
    }

    /**
     * Appends some data about the users who are contributors to the change sets in this build result.
     * 
     * @param contributors The Contributors who delivered the change sets.
     * @param builder
     * @param delimiter
     */
    private void appendChangeSetContributors(Collection<IContributor> contributors, StringBuilder builder,
            String delimiter) {
        builder.append(messages().getProcessAreaString("BuildNotifier_ChangeSetContributors")).append(delimiter); //$NON-NLS-1$ 

        // Sort and append the list of contributors
        List<IContributor> sortedContributors = sortContributors(contributors, getLocale(fProjectArea));
        for (Iterator<IContributor> iterator = sortedContributors.iterator(); iterator.hasNext();) {
            IContributor contributor = iterator.next();
            appendContributor(contributor, builder, delimiter);
        }
    }

    /**
     * Update the change sets and contributors based on a comparison of the "previous" build snapshot and current build
     * snapshot. If there isn't a build snapshot then leave the change sets and contributors alone.
     * 
     * @throws TeamRepositoryException
     * @throws AccessDeniedException
     */
    protected void processSnapshots() throws TeamRepositoryException {
        ITeamBuildService teamBuildService = getService(ITeamBuildService.class);
        IBuildResultContribution[] contributions =
                teamBuildService.getBuildResultContributions(fBuildResult,
                        new String[] { "buildSnapshot" }); //$NON-NLS-1$
        // Without a snapshot contribution, the change set handles keep the empty list set by
        // processBuildResult.
        if (contributions.length == 0) {
            return;
        }
        // only the first build snapshot contribution is used
        IBaselineSetHandle currentBuildSnapshotHandle = (IBaselineSetHandle) contributions[0]
                .getExtendedContribution();
        if (currentBuildSnapshotHandle != null) {
            IBaselineSetHandle previousBuildSnapshotHandle = getPreviousSnapshot(fBuildResult);
            if (previousBuildSnapshotHandle != null) {
                // we have our two snapshots
                IBaselineSetHandle[] snapshotHandles = new IBaselineSetHandle[] { currentBuildSnapshotHandle,
                        previousBuildSnapshotHandle };
                IItem[] items = fItemService.fetchItems(snapshotHandles, IRepositoryItemService.COMPLETE);
                IBaselineSet currentBuildSnapshot = (IBaselineSet) items[0];
                IBaselineSet previousBuildSnapshot = (IBaselineSet) items[1];

                // Either snapshot may no longer exist, and then no change sets are computed.
                if (currentBuildSnapshot != null && previousBuildSnapshot != null) {
                    List<?> currentBaselineHandles = currentBuildSnapshot.getBaselines();
                    List<?> previousBaselineHandles = previousBuildSnapshot.getBaselines();

                    fChangeSetHandles = compareBaselines(currentBaselineHandles, previousBaselineHandles);
                }
            }
        }
    }

    /**
     * Compute the set of change sets between two build snapshots (baseline sets). We will only compare baselines for
     * the same component in each baseline set. For each of these pairs, we will compute the set of "outgoing"
     * change sets for the current baseline over the previous baseline. The union of this set
     * will be the set of change sets computed between the two snapshots.
     * 
     * @param currentBaselineHandles the set of baselines for the current build snapshot
     * @param previousBaselineHandles the set of baselines for the previous build snapshot
     * @throws TeamRepositoryException
     * @throws AccessDeniedException
     * @throws ItemNotFoundException
     */
    protected List<IChangeSetHandle> compareBaselines(List<?> currentBaselineHandles,
            List<?> previousBaselineHandles) throws TeamRepositoryException {
        IScmService scmService = getService(IScmService.class);
        IItem[] currentBaselines = fItemService.fetchItems(currentBaselineHandles.toArray(
                new IItemHandle[currentBaselineHandles.size()]), IRepositoryItemService.COMPLETE);
        IItem[] previousBaselines = fItemService.fetchItems(previousBaselineHandles
                .toArray(new IItemHandle[previousBaselineHandles.size()]), IRepositoryItemService.COMPLETE);
        List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
        for (Object current : currentBaselines) {
            IBaseline currentBaseline = (IBaseline) current;
            if (currentBaseline != null) {
                IComponentHandle componentHandle = currentBaseline.getComponent();
                for (Object previous : previousBaselines) {
                    IBaseline previousBaseline = (IBaseline) previous;
                    // Baselines are paired only by component, so a component present only in the
                    // current snapshot contributes no change sets. Outgoing change sets are those
                    // in the current baseline that are not in the previous one.
                    if (previousBaseline != null && previousBaseline.getComponent().sameItemId(componentHandle)) {
                        IChangeHistorySyncReport report = scmService.compareBaselines(currentBaseline,
                                previousBaseline, null, null);
                        changeSetHandles.addAll(report.outgoingChangeSets());
                    }
                }
            }
        }
        return changeSetHandles;
    }

    /**
     * Get the previous snapshot or <code>null</code> if one cannot be found.
     * 
     * @return
     * @throws TeamRepositoryException
     * @throws AccessDeniedException
     */
    protected IBaselineSetHandle getPreviousSnapshot(IBuildResult buildResult) throws TeamRepositoryException {
        BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel model =
                BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(model);
        query.select(model.contributions().extendedContribution().itemId());

        IPredicate isSameDefinition = model.buildResult().buildDefinition()._eq(query.newItemHandleArg());
        IPredicate isNotMe = model.buildResult()._eq(query.newItemHandleArg())._not();
        // Candidates are other results of the same definition that started no later than this one
        // and have a snapshot, and the latest of them is taken. The less-or-equal bound admits a
        // build that started in the same millisecond. isNotMe keeps this result itself out.
        IPredicate startTimeLessEqual = model.buildResult().buildStartTime()._ltOrEq(query.newLongArg());
        IPredicate hasSnapshot = model.contributions().extendedContributionTypeId()
                ._eq("buildSnapshot"); //$NON-NLS-1$
        query.orderByDsc(model.buildResult().buildStartTime());
        IPredicate filter = isSameDefinition._and(startTimeLessEqual)._and(hasSnapshot)._and(isNotMe);
        query.filter(filter);
        query.setResultLimit(1);
        IDataQueryResult queryResult = getService(IServerQueryService.class).uncommittedQueryData(query,
                new Object[] { buildResult.getBuildDefinition(), buildResult, buildResult.getBuildStartTime() });

        try {
            if (!queryResult.hasNext())
                return null;
            IDataRow row = queryResult.nextDataRow();
            UUID snapshotUUID = row.getUUID(0);
            return (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(snapshotUUID, null);
        } finally {
            // The result is closed on every path, including the early null return.
            queryResult.close();
        }
    }

    /**
     * A new Messages is built on every call, bound to the current fProcessArea, so strings follow
     * the process area of the build being processed.
     */
    private Messages messages() {
        return new Messages(fProcessArea, fItemService);
    }

    /**
     * Formats the given build time in milliseconds as a human-readable string. The string will contain the hours,
     * minutes and seconds (if not 0) into which the given milliseconds divide.
     * 
     * @param timeInMilliseconds time in milliseconds
     * @param messages
     * @return human-readable string of task length
     */
    public static String formatTime(long timeInMilliseconds, Messages messages) {
        // A negative duration is reported as unknown.
        if (timeInMilliseconds < 0) {
            return messages.getProcessAreaString("BuildNotifier_UnknownTime"); //$NON-NLS-1$
        }
        if (timeInMilliseconds == 0) {
            return messages.getProcessAreaString("BuildNotifier_ZeroSeconds"); //$NON-NLS-1$
        }
        // Durations under one second are shown in milliseconds, with a singular message for
        // exactly 1 ms.
        if (timeInMilliseconds < 1000) {
            return timeInMilliseconds == 1 ? messages.getProcessAreaString("BuildNotifier_OneMillisecond") : //$NON-NLS-1$
                    NLS.bind(messages.getProcessAreaString("BuildNotifier_VariableMilliseconds"), //$NON-NLS-1$
                            new Long(timeInMilliseconds));
        }

        // Worked example: 3,725,000 ms gives 5 seconds (3725 % 60), 2 minutes (62 % 60) and 1
        // hour, so the hours-minutes-seconds pattern is used. 65,000 ms gives 1 minute and 5
        // seconds. 60,000 ms gives 1 minute and 0 seconds, and the seconds string is still
        // included.
        long seconds = (timeInMilliseconds / 1000) % 60;
        String secondsString =
                seconds == 1 ? messages.getProcessAreaString("BuildNotifier_OneSecond") : //$NON-NLS-1$
                        NLS.bind(messages.getProcessAreaString("BuildNotifier_VariableSeconds"), //$NON-NLS-1$
                                new Long(seconds));

        long minutes = (timeInMilliseconds / (1000 * 60)) % 60;
        String minutesString =
                minutes == 1 ? messages.getProcessAreaString("BuildNotifier_OneMinute") : //$NON-NLS-1$
                        NLS.bind(messages.getProcessAreaString("BuildNotifier_VariableMinutes"), //$NON-NLS-1$
                                new Long(minutes));

        long hours = (timeInMilliseconds / (1000 * 60 * 60));
        String hoursString =
                hours == 1 ? messages.getProcessAreaString("BuildNotifier_OneHour") : //$NON-NLS-1$
                        NLS.bind(messages.getProcessAreaString("BuildNotifier_VariableHours"), //$NON-NLS-1$
                                new Long(hours));

        if (hours > 0) {
            return NLS.bind(messages.getProcessAreaString("BuildNotifier_HoursMinutesSeconds"), new Object[] { hoursString, minutesString, secondsString }); //$NON-NLS-1$
        } else if (minutes > 0) {
            return NLS.bind(messages.getProcessAreaString("BuildNotifier_MinutesSeconds"), minutesString, //$NON-NLS-1$
                    secondsString);
        } else {
            return secondsString;
        }
    }

    protected IProjectArea getProjectArea() throws TeamRepositoryException {
        IProjectAreaHandle projectAreaHandle;
        if (fProcessArea instanceof IProjectArea) {
            return (IProjectArea) fProcessArea;
        } else if (fProcessArea instanceof IProjectAreaHandle) {
            projectAreaHandle = (IProjectAreaHandle) fProcessArea;
        } else {
            ITeamArea teamArea;
            if (fProcessArea instanceof ITeamArea) {
                teamArea = (ITeamArea) fProcessArea;
            } else {
                // A team area that is only a handle is fetched with just its projectArea property,
                // the only one read from it.
                teamArea =
                        (ITeamArea) fItemService.fetchItem(fProcessArea, new String[] { ProcessCommon
                                .getPropertyName(ITeamArea.class, "projectArea") }); //$NON-NLS-1$
            }
            projectAreaHandle = (IProjectAreaHandle) teamArea.getProjectArea();
        }
        // Returns null when no project area handle was found.
        if (projectAreaHandle != null) {
            return (IProjectArea) fItemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
        }
        return null;
    }

    /**
     * Returns the project area's locale. If a project area is not given (e.g., null is passed in), then the system
     * wide, default locale is returned.
     * 
     * @param projectArea The project area for which the locale should be determined.
     * @return The locale is determined based on a project area's process area id as a way to cache requests. If one
     *         doesn't previously exist, or the old cache expired and the one requested in this run of the notifier is
     *         new, then an entry is made. The locale itself is determined by using the ProjectArea object. If the
     *         locale isn't set, that is either it isn't obtainable or what is obtained is a null, then the default
     *         locale is used.
     */
    protected Locale getLocale(IProjectArea projectArea) {
        Locale locale;
        // The cache is keyed by the current process area id, not by the given project area. The
        // first call for a process area fixes its locale for the rest of this notifier's life. A
        // null project area or a null locale string gives the default locale, and that is cached
        // too.
        if (fLocales.containsKey(fProcessArea.getItemId())) {
            locale = fLocales.get(fProcessArea.getItemId());
        } else {
            locale = Locale.getDefault();
            if (projectArea != null) {
                String localeString = ((ProjectArea) projectArea).getLocale();
                if (localeString != null) {
                    locale = getLocaleFromString(localeString);
                }
            }
            fLocales.put(fProcessArea.getItemId(), locale);
        }

        return locale;
    }

    protected Locale getLocaleFromString(String localeString) {
        String language = null;
        String country = null;
        String variant = null;
        // Splits into at most three parts, so later underscores stay in the variant. "en_US" gives
        // language en, country US and an empty variant, and "a_b_c_d" gives variant "c_d".
        String[] splits = localeString.split("_", 3); //$NON-NLS-1$

        if (splits.length < 3) {
            variant = ""; //$NON-NLS-1$
        } else {
            variant = splits[2];
        }
        if (splits.length < 2) {
            country = ""; //$NON-NLS-1$
        } else {
            country = splits[1];
        }

        language = splits[0];

        Locale locale = new Locale(language, country, variant);
        return locale;
    }

    /**
     * Sort contributors by name taking into account the given locale.
     * 
     * @param contributors A collection of <code>IContributor</code> items.
     * @param locale The <code>Locale</code> that should be used when sorting.
     * @return A sorted list of <code>IContributor</code> items.
     */
    private List<IContributor> sortContributors(Collection<IContributor> contributors, Locale locale) {
        // Sorts a copy, so the given collection is not changed.
        List<IContributor> sortedList = new ArrayList<IContributor>(contributors);
        final Collator collator = Collator.getInstance(locale);
        Collections.sort(sortedList, new Comparator<IContributor>() {
            public int compare(IContributor contributor1, IContributor contributor2) {
                return collator.compare(contributor1.getName(), contributor2.getName());
            }
        });
        return sortedList;
    }
}
