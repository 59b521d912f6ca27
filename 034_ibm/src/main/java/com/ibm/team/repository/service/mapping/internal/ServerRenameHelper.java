package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.urlmapping.ConfigPropertyUtil;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingService;
import com.ibm.team.jfs.app.util.urlmapping.ServerRenameApplicationStatus;
import com.ibm.team.jfs.app.util.urlmapping.ServerRenameStatusUtil;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingException;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingServiceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.internal.BaseServerDescriptionService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.IURLMappingMediator;
import com.ibm.team.repository.service.internal.ServerDescriptionService;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;
import com.ibm.team.repository.service.mapping.IServerRenameEventHandler;
import com.ibm.team.repository.service.mapping.QueryDuringServerRenameAccessController;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.osgi.util.NLS;

/**
 * Helper class to perform Server Rename. This class encapsulates
 * going over the mapping events and processing them. It provides
 * methods for all the major stages in the task.
 */
public class ServerRenameHelper {

    private IInternalPrimitiveTransactionService transactionService;
    private IInternalJPIMappingService jpiMappingService;
    private IComponentService componentService;
    private IComponentMetadataProviderManagerService cmpmService;
    private IInternalPrefixUrlLockService urlLockService;
    private IInternalServerRenameProgressService renameProgressService;
    private IMappingService mappingService;
    private IInternalMappingEventService mappingEventService;
    private IServerModeService serverModeService;
    private String serverModeForTests;
    private Collection<IServerRenameCallbackHandler> serverRenameStatusChangeCallbackHandlers;

    private static final Logger LOGGER = Logger.getLogger(ServerRenameHelper.class);
    static {
        // A level set by logging configuration is kept; INFO is set only when none is configured.
        if (LOGGER.getLevel() == null) {
            LOGGER.setLevel(Level.INFO);
        }
    }

    private static final String PROPERTY_IS_THROW_EXCEPTION = "com.ibm.team.serverrename.throwException"; //$NON-NLS-1$
    /**
     * The property is read once at class load, so changing it later has no effect.
     */
    private static final boolean isThrowExceptionForTesting = Boolean.parseBoolean(System.getProperty(PROPERTY_IS_THROW_EXCEPTION, Boolean.FALSE.toString()));

    private static final String DEBUG_THREAD_PROCESSING_EVENT = "Thread {0} is processing mapping event {1}"; //$NON-NLS-1$
    private static final String DEBUG_THREAD_NOT_PROCESSING_EVENT = "Thread {0} is not processing mapping event {1}"; //$NON-NLS-1$

    private final static String NLS_WARNING_IDEMPOTENT_MAPPINGS = "The mappings do not introduce any new mappings or alter any existing mappings."; //$NON-NLS-1$

    /**
     * Constructor for ServerRenameHelper
     *
     * @param transactionService
     * @param jpiMappingService
     * @param componentService
     * @param cmpmService
     * @param urlLockService
     * @param renameProgressService
     * @param mappingService
     * @param mappingEventService
     * @param serverModeService
     * @param serverModeForTests
     * @param serverRenameCallbackHandlers the callback handlers which are registered for events related to server rename status
     */
    public ServerRenameHelper(IInternalPrimitiveTransactionService transactionService, IInternalJPIMappingService jpiMappingService, IComponentService componentService, IComponentMetadataProviderManagerService cmpmService, IInternalPrefixUrlLockService urlLockService, IInternalServerRenameProgressService renameProgressService, IMappingService mappingService, IInternalMappingEventService mappingEventService, IServerModeService serverModeService, String serverModeForTests, Collection<IServerRenameCallbackHandler> serverRenameCallbackHandlers) {

        this.transactionService = transactionService;
        this.jpiMappingService = jpiMappingService;
        this.componentService = componentService;
        this.cmpmService = cmpmService;
        this.urlLockService = urlLockService;
        this.renameProgressService = renameProgressService;
        this.mappingService = mappingService;
        this.mappingEventService = mappingEventService;
        this.serverModeService = serverModeService;
        this.serverModeForTests = serverModeForTests;
        this.serverRenameStatusChangeCallbackHandlers = serverRenameCallbackHandlers;
    }

    private void logInfo(String message) {
        LOGGER.info(message);
    }

    private void logDebug(String message) {
        LOGGER.debug(message);
    }

    /**
     * Initiates the process of renaming the server based on the mapping events
     * from the server identified by serverURL.
     *
     * @param mappingEventServiceURL
     */
    public void renameServer(String mappingEventServiceURL) {
        try {

            // Note the start time of the whole process.
            long serverRenameStarttTime = System.currentTimeMillis();

            // With the test property unset this does nothing. The same delay also runs once per
            // event inside the transaction.
            optionalSleepDelay();

            // Allow this thread to query during the server rename.
            Boolean previousState = QueryDuringServerRenameAccessController.setCurrentThreadAllowedAccess();
            try {

                List<IURLMappingEvent> mappingEvents = getServerRenameEventsToProcess(mappingEventServiceURL);

                // A null or empty list still completes the rename. The progress flag is cleared,
                // 100% is reported under a freshly generated id because there is no event id, and
                // handlers are told the rename finished.
                if (mappingEvents == null || mappingEvents.size() == 0) {
                    String message = Messages.getServerString("ServerRenameHelper.NoMappingEventsToProcess"); //$NON-NLS-1$
                    logInfo(message);
                    finishServerRename(serverRenameStarttTime);
                    notifyUpdateRenameStatus(UUID.generate().toString(), ServerRenameStatusUtil.createStatus(IStatus.OK, ""), 100); //$NON-NLS-1$
                    notifyRenameFinished();

                    return;
                }

                String message = Messages.getServerString("ServerRenameHelper.ProcessingServerRenameMappingEvents"); //$NON-NLS-1$
                logInfo(message);

                // processMappingEvents notifies renameFinished itself, so this path does not call
                // notifyRenameFinished again.
                processMappingEvents(mappingEvents);

                finishServerRename(serverRenameStarttTime);

            } finally {
                QueryDuringServerRenameAccessController.resetCurrentThreadAllowedAccess(previousState);
            }
        } catch (Exception e) {
            // Any failure ends here and is only logged. finishServerRename is not reached on this
            // path.
            String message = Messages.getServerString("ServerRenameHelper.ErrorProcessingServerRenameEvents"); //$NON-NLS-1$
            LOGGER.error(message, e);
        }
    }

    private void finishServerRename(long now) throws TeamRepositoryException {
        // The duration is measured from the start time taken in renameServer, so it includes the
        // optional sleep and the event fetch.
        renameProgressService.setServerRenameInProgress(false);

        // Log the fact that we are done
        long duration = System.currentTimeMillis() - now;
        String pattern = Messages.getServerString("ServerRenameHelper.ServerRenameCompletedSuccessfully"); //$NON-NLS-1$
        String message = NLS.bind(pattern, duration);
        logInfo(message);
    }

    /**
     * Query JTS to get any pending mapping events which need to be processed.
     *
     * @param mappingEventServiceURL
     * @return pending mapping events
     * @throws TeamRepositoryException
     */
    private List<IURLMappingEvent> getServerRenameEventsToProcess(String mappingEventServiceURL) throws TeamRepositoryException {

        // Get the id of the last processed mapping event
        UUID lastMappingEventProcessed = jpiMappingService.getLastProcessedMappingEventId();
        // This is null when no event has been processed yet.
        String lastMappingEventString = lastMappingEventProcessed == null ? null : lastMappingEventProcessed.getUuidValue();

        // Get all the URL Mapping events from the MAPPING SERVICE
        String message = "Obtaining mapping events from feed ''{0}''"; //$NON-NLS-1$
        logDebug(NLS.bind(message, mappingEventServiceURL));
        try {
            // This local variable shadows the mappingService field. A URLMappingException is
            // rewrapped, so callers deal only with TeamRepositoryException.
            IURLMappingService mappingService = URLMappingServiceFactory.getURLMappingService(mappingEventServiceURL, lastMappingEventString);
            return mappingService.getAllUrlMappingEvents();
        } catch (URLMappingException e) {
            message = Messages.getServerString("ServerRenameHelper.ErrorRetrievingMappingEventsFromJTS"); //$NON-NLS-1$
            throw new TeamRepositoryException(message, e);
        }

    }

    /**
     * Processes the supplied mapping events.
     *
     * @param mappingEvents
     * @throws TeamRepositoryException
     */
    public void processMappingEvents(List<IURLMappingEvent> mappingEvents) throws TeamRepositoryException {

        // renameServer also sets this flag. Each call restores the state it saw on entry, so
        // nested calls unwind in order.
        Boolean previousState = QueryDuringServerRenameAccessController.setCurrentThreadAllowedAccess();

        // Track whether we actually did anything or not.
        boolean isAtLeastOneMappingEventProcessed = false;
        try {

            //notify the rename callback of the start of the rename
            List<String> mappingEventIds = new ArrayList<String>(mappingEvents.size());
            for (IURLMappingEvent mappingEvent : mappingEvents) {
                mappingEventIds.add(mappingEvent.getMappingEventId());
            }
            // Handlers receive every event id before any event is processed, including events a
            // later failure leaves unprocessed.
            notifyRenameStarted(mappingEventIds);

            // Go through all the server rename events and process them
            for (IURLMappingEvent mappingEvent : mappingEvents) {
                // Processing stops at the first event that throws, and later events in the list
                // are not processed. The flag is set only after an event returns, so if the first
                // event fails the cache is not invalidated.
                processMappingEvent(mappingEvent);
                isAtLeastOneMappingEventProcessed = true;
            }

        } finally {

            // If we actually did anything then see if we need to clear the cache.
            try {
                // The nested finally blocks make notifyRenameFinished and the access reset run
                // even if invalidation throws something other than TeamRepositoryException. The
                // reset also runs if a handler throws in notifyRenameFinished.
                try {
                    if (isAtLeastOneMappingEventProcessed) {
                        invalidateCache();
                    }
                } catch (TeamRepositoryException e) {
                    LOGGER.error(Messages.getServerString("ServerRenameHelper.ErrorInvalidatingItemCache"), e); //$NON-NLS-1$
                }
            } finally {
                try {
                    // Notify the rename finished method.
                    notifyRenameFinished();
                } finally {
                    QueryDuringServerRenameAccessController.resetCurrentThreadAllowedAccess(previousState);
                }
            }
        }
    }

    /**
     *
     * Processes the specified mapping event.
     *
     * @param mappingEvent
     * @throws TeamRepositoryException
     */
    private void processMappingEvent(IURLMappingEvent mappingEvent) throws TeamRepositoryException {

        final String mappingEventIdString = mappingEvent.getMappingEventId();

        // The id is parsed once as a UUID for the event record and the JPI mappings. The string
        // form labels logs and status updates.
        final UUID mappingEventId = UUID.valueOf(mappingEvent.getMappingEventId());

        String pattern = Messages.getServerString("ServerRenameHelper.ProcessingMappingEvent"); //$NON-NLS-1$
        String message = NLS.bind(pattern, mappingEventIdString);
        logInfo(message);

        // LinkedHashMap keeps the event's mapping order for the reversal and for the component
        // handlers. The capacity is size*2+1, so 3 mappings give 7, which stays above the default
        // 0.75 resize threshold.
        final Map<String, String> urlChangesMap = new LinkedHashMap<String, String>(mappingEvent.getUrlMappings().size() * 2 + 1);

        try {
            transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
                public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {

                    // In application mode, record the mapping event first; if another
                    // thread already recorded it, leave the processing to that thread.
                    if (serverModeService.isThisApplication() || "APPLICATION".equals(serverModeForTests)) { //$NON-NLS-1$
                        long threadId = Thread.currentThread().getId();
                        try {
                            // In application mode, creating the mapping event record acts as a
                            // claim on the event. Only the thread whose create succeeds goes on to
                            // change mappings, so in that mode two threads never both process one
                            // event.
                            mappingEventService.createMappingEvent(mappingEvent.getUrlMappings(), mappingEventId);
                        } catch (TeamRepositoryException e) {

                            // look for the mapping event, something else might have created it, so there is nothing else to do
                            if (doesMappingEventExist(mappingEventId)) {
                                // Returning null ends the runnable normally. This thread then
                                // makes no mapping changes and reports no progress for the event.
                                logDebug(NLS.bind(DEBUG_THREAD_NOT_PROCESSING_EVENT, threadId, mappingEventIdString));

                                // simply return, not wrong to have another process create the mapping event
                                return null;
                            }

                            throw new TeamRepositoryException(e);
                        }
                        logDebug(NLS.bind(DEBUG_THREAD_PROCESSING_EVENT, threadId, mappingEventIdString));
                    }

                    // Optionally sleep before processing the rename.
                    optionalSleepDelay();

                    // Queryable mappings are dropped before the new JPI mappings are added, then
                    // rebuilt by loadQueryableProperties. The rebuilt set therefore includes this
                    // event's mappings.
                    removeAllQueryableMapping(txMediator);

                    // Progress steps are 10 after clearing queryable mappings, 20 after the JPI
                    // mappings, 50 after the reload, 60 after the URL files, 90 after the
                    // component handlers and 100 at the end.
                    notifyUpdateRenameStatus(mappingEventIdString, ServerRenameStatusUtil.createStatus(IStatus.OK, ""), 10); //$NON-NLS-1$

                    // Now add all the mappings
                    List<URIPair> urlChanges = mappingEvent.getUrlMappings();

                    boolean jpiMappingsChanged = addJPIMappings(urlChanges, mappingEventId, jpiMappingService);

                    // When addMappings reports no change, the event is rejected with
                    // IdempotentMappingsException. That exception is rethrown as is below, so no
                    // URL reversal and no error status are reported for it, and
                    // processMappingEvents stops at this event.
                    if (!jpiMappingsChanged) {
                        // The mappings do not introduce any new mappings or alter any existing mappings.
                        throw new IdempotentMappingsException(
                            Messages.getServerString(ServerRenameHelper.NLS_WARNING_IDEMPOTENT_MAPPINGS)
                        );
                    }

                    notifyUpdateRenameStatus(mappingEventIdString, ServerRenameStatusUtil.createStatus(IStatus.OK, ""), 20); //$NON-NLS-1$

                    loadQueryableProperties(txMediator);
                    notifyUpdateRenameStatus(mappingEventIdString, ServerRenameStatusUtil.createStatus(IStatus.OK, ""), 50); //$NON-NLS-1$

                    // urlChangesMap is filled only here, after the JPI and queryable mappings are
                    // in place. A failure before this point leaves it empty, and
                    // handleMappingEventError then has nothing to reverse. A source URI listed
                    // twice keeps only its last target.
                    for (URIPair uriPair : urlChanges) {
                        urlChangesMap.put(uriPair.sourceUri, uriPair.targetUri);
                    }

                    // Now make all the relevant alterations to file.
                    fixPublicAndJTSURL(urlChanges);
                    notifyUpdateRenameStatus(mappingEventIdString, ServerRenameStatusUtil.createStatus(IStatus.OK, ""), 60); //$NON-NLS-1$

                    // When the test property is true, every event fails at 60% after the URL files
                    // were already changed. This exercises the reversal path in
                    // handleMappingEventError.
                    if (isThrowExceptionForTesting) {
                        throw new TeamRepositoryException("Test Exception"); //$NON-NLS-1$
                    }

                    // With extensions disabled, progress jumps from 60 straight to 100. The server
                    // description service is switched on only for the component handlers and the
                    // configuration file step.
                    if (shouldCallExtensionToHandleServerRenameEvent()) {
                        activateServerDescriptionServiceForReports();
                        processServerRenameEventInComponents(urlChangesMap);
                        notifyUpdateRenameStatus(mappingEventIdString, ServerRenameStatusUtil.createStatus(IStatus.OK, ""), 90); //$NON-NLS-1$
                        processConfigurationFileChangesInComponents(urlChangesMap);
                        deactivateServerDescriptionService();
                    }

                    notifyUpdateRenameStatus(mappingEventIdString, ServerRenameStatusUtil.createStatus(IStatus.OK, ""), 100); //$NON-NLS-1$
                    return null;
                }
            });

        } catch (IdempotentMappingsException e) {
            // This catch comes before the general handlers, so idempotent events skip
            // handleMappingEventError entirely.
            throw e;
        } catch (TeamRepositoryException e) {
            // Errors raised while reporting the failure are dropped, so the original exception is
            // the one rethrown.
            try {
                handleMappingEventError(mappingEventIdString, e, urlChangesMap);
            } catch (Exception e1) {
                // ignore - as double trouble happened (exception could not be reported)
            }
            throw e;
        } catch (Exception e) {
            // Other failures get the same reversal and report, then are wrapped so callers only
            // see TeamRepositoryException.
            try {
                handleMappingEventError(mappingEventIdString, e, urlChangesMap);
            } catch (Exception e1) {
                // ignore - as double trouble happened (exception could not be reported)
            }
            throw new TeamRepositoryException(e);
        }
    }

    private boolean doesMappingEventExist(final UUID mappingEventId) throws TeamRepositoryException {
        MappingEvent mappingEvent;

        boolean isFound = false;
        mappingEvent = mappingEventService.getMappingEvent(mappingEventId);
        // The result is true exactly when a record with this id exists.
        if (null != mappingEvent) {
            return true;
        }

        return isFound;
    }

    private void handleMappingEventError(String mappingEventIdString, Throwable throwable, Map<String, String> urlChangesMap) {

        // Report the error into the log
        String pattern = Messages.getServerString("ServerRenameHelper.ErrorProcessingServerRenameMappingEvent"); //$NON-NLS-1$
        String serverMessage = NLS.bind(pattern, mappingEventIdString);
        LOGGER.error(serverMessage, throwable);

        // Reverse the teamserver.properties and JTS URL mappings
        List<URIPair> reverseList = new ArrayList<URIPair>(urlChangesMap.size());
        String sourceUrl;
        String targetUrl;
        // Each pair is swapped, so {old -> new} becomes the pair (new, old). fixPublicAndJTSURL
        // then rewrites the public and JTS URLs back to their old values.
        for (Iterator<String> it = urlChangesMap.keySet().iterator(); it.hasNext();) {
            sourceUrl = it.next();
            targetUrl = urlChangesMap.get(sourceUrl);
            reverseList.add(new URIPair(targetUrl, sourceUrl));
        }

        try {
            fixPublicAndJTSURL(reverseList);
        } catch (TeamRepositoryException e1) {
            serverMessage = Messages.getServerString("ServerRenameHelper.ErrorUpdatingTeamserverPropertiesAfterFailure"); //$NON-NLS-1$
            LOGGER.error(serverMessage, e1);
        }

        //Use a generic error message; the details of the error are in the server log.
        String clientMessage = Messages.getClientString("ServerRenameHelper.ErrorProcessingServerRenameEvents"); //$NON-NLS-1$

        //report the error status to the rename callback handlers
        try {
            // This overload reports the error without a percentage and marks the event
            // IN_PROGRESS, like every other update here.
            notifyUpdateRenameStatus(mappingEventIdString, ServerRenameStatusUtil.createErrorStatus(clientMessage, throwable));
        } catch (TeamRepositoryException e1) {
            serverMessage = Messages.getServerString("ServerRenameHelper.ErrorUpdatingRenameStatus"); //$NON-NLS-1$
            LOGGER.error(serverMessage, e1);
        }
    }

    private void activateServerDescriptionServiceForReports() {

        renameProgressService.setServerDescriptionServiceActivationState(true);

    }

    private void deactivateServerDescriptionService() {

        renameProgressService.setServerDescriptionServiceActivationState(false);

    }

    /**
     * Calls the extensions of IServerRenameEventHandler and saves the updates
     * to the configurations files of the components.
     *
     * @param urlChanges
     * @throws TeamRepositoryException
     */
    private void processConfigurationFileChangesInComponents(Map<String, String> urlChanges) throws TeamRepositoryException {

        List<IServerRenameEventHandler> serverRenameHandlers = ServerRenameHandlerRegistry.INSTANCE.getServerRenameEventHandlers();

        logInfo(Messages.getServerString("ServerRenameHelper.UpdatingConfigurationProperties")); //$NON-NLS-1$

        // One update collects the changes from every handler and is applied once at the end. It is
        // applied only if at least one non-null value was queued.
        ServiceConfigurationUpdate update = OsgiServicesManager.INSTANCE.createConfigurationUpdate(true);
        boolean updateRequired = false;

        for (Iterator<IServerRenameEventHandler> i = serverRenameHandlers.iterator(); i.hasNext();) {
            IServerRenameEventHandler serverRenameEventHandler = i.next();
            Map<Class, Map<String, String>> configurationChanges = serverRenameEventHandler.getTeamServerPropertiesConfigurationFileChanges(urlChanges);
            //check if anything was returned from the extension
            if (configurationChanges != null && configurationChanges.size() != 0) {

                for (Class clazz : configurationChanges.keySet()) {
                    Map<String, String> propertyValueChanged = configurationChanges.get(clazz);
                    if (updateConfigurationFiles(clazz, propertyValueChanged, update)) {
                        updateRequired = true;
                    }

                }

            }

        }

        if (updateRequired) {
            // Apply the updated files
            update.apply();
        }
    }

    /**
     * Changes the JTS URL and the public URL.
     *
     * @param uriPairs
     * @throws TeamRepositoryException
     */
    private void fixPublicAndJTSURL(List<URIPair> uriPairs) throws TeamRepositoryException {

        String message = Messages.getServerString("ServerRenameHelper.UpdatingPublicAndJTSURLS"); //$NON-NLS-1$
        logInfo(message);

        try {
            boolean publicURLUpdate = false;
            boolean JTSURLUpdate = false;

            // Public and JTS URL changes share this update, so a single apply writes both.
            ServiceConfigurationUpdate update = OsgiServicesManager.INSTANCE.createConfigurationUpdate(true);
            // get current public URL
            String currentPublicURL = getPublicURL();
            // if for whatever reason there is no public URL, just keep going
            if (currentPublicURL != null) {

                // calculate the new value
                String newPublicURL = ConfigPropertyUtil.getNewConfigPropertyValue(uriPairs, currentPublicURL);
                // check if we have changed anything
                if (ConfigPropertyUtil.hasConfigPropertyChanged(currentPublicURL, newPublicURL)) {
                    // Update the public URL
                    urlLockService.setPublicUrl(newPublicURL);

                    Map<String, String> propertyValueUpdates = new HashMap<String, String>(3);
                    propertyValueUpdates.put("server.webapp.url", newPublicURL); //$NON-NLS-1$
                    publicURLUpdate = updateConfigurationFiles(BaseServerDescriptionService.class, propertyValueUpdates, update);
                }

            }

            // get current JTS URL; if there is none, just keep going
            String currentJTSURL = getJTSURL();
            // A missing JTS URL is skipped the same way as a missing public URL.
            if (currentJTSURL != null) {

                String newJTSURL = ConfigPropertyUtil.getNewConfigPropertyValue(uriPairs, currentJTSURL);
                // check if we have changed anything
                if (ConfigPropertyUtil.hasConfigPropertyChanged(currentJTSURL, newJTSURL)) {
                    // Update the JTS URL

                    Map<String, String> propertyValueUpdates = new HashMap<String, String>(3);
                    propertyValueUpdates.put("server.jts.url", newJTSURL); //$NON-NLS-1$
                    JTSURLUpdate = updateConfigurationFiles(ServerDescriptionService.class, propertyValueUpdates, update);
                }

            }

            if (publicURLUpdate || JTSURLUpdate) {
                update.apply();
            }
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Get JTS URL.
     *
     * @return JTS URL
     * @throws TeamServiceRegistryException
     */
    private String getJTSURL() throws TeamServiceRegistryException {
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfiguration(IServerDescriptionService.class);
        @SuppressWarnings("unchecked")
        Map<String, Object> propertyValues = config.getPropertiesMap();
        // The value is cast to String and is null when the key is absent, which callers treat as
        // "leave unchanged".
        Object value = propertyValues.get("server.jts.url"); //$NON-NLS-1$
        return (String) value;
    }

    /**
     * Get public URL.
     *
     * @return public URL
     * @throws TeamServiceRegistryException
     */
    private String getPublicURL() throws TeamServiceRegistryException {
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfiguration(IBaseServerDescriptionService.class);
        @SuppressWarnings("unchecked")
        Map<String, Object> propertyValues = config.getPropertiesMap();
        // This is null when the key is absent, and fixPublicAndJTSURL then leaves the public URL
        // alone.
        Object value = propertyValues.get("server.webapp.url"); //$NON-NLS-1$
        return (String) value;
    }

    /**
     * This allows a system property named
     * com.ibm.team.serverrename.callExtensions to be set to false so that
     * extensions related to the server rename are not invoked.
     *
     * @return whether the server rename extensions are to be called
     */
    private boolean shouldCallExtensionToHandleServerRenameEvent() {
        // Only the exact string "true" enables extensions; "TRUE" or any other value disables
        // them.
        String value = System.getProperty("com.ibm.team.serverrename.callExtensions", Boolean.TRUE.toString()); //$NON-NLS-1$

        return value.equals(Boolean.TRUE.toString());
    }

    /**
     * Handles the processing of the server rename events by all the Server
     * Rename handlers.
     *
     * @param urlChanges
     * @throws TeamRepositoryException
     */
    private void processServerRenameEventInComponents(Map<String, String> urlChanges) throws TeamRepositoryException {

        logInfo(Messages.getServerString("ServerRenameHelper.ProcessingServerRenameExtensions")); //$NON-NLS-1$

        UUID repositoryRoot = getRepoRootId();
        List<IServerRenameEventHandler> serverRenameHandlers = ServerRenameHandlerRegistry.INSTANCE.getServerRenameEventHandlers();

        for (Iterator<IServerRenameEventHandler> i = serverRenameHandlers.iterator(); i.hasNext();) {

            IServerRenameEventHandler serverRenameEventHandler = i.next();
            // Every handler is given the repository root id before its handleRenameEvent call. The
            // id is read once for all handlers.
            serverRenameEventHandler.setRootRootId(repositoryRoot);

            serverRenameEventHandler.handleRenameEvent(urlChanges);
        }

    }

    /**
     * Updates the configuration properties in the teamserver.properties file(s)
     * which correspond to clazz with new values.
     *
     * @param clazz
     * @param propertyValueUpdates
     * @param update
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    private boolean updateConfigurationFiles(Class clazz, Map<String, String> propertyValueUpdates, ServiceConfigurationUpdate update) throws TeamRepositoryException {
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(clazz.getName());
        boolean configurationChanged = false;
        String propertyKey;
        String value;
        for (Iterator<String> i = propertyValueUpdates.keySet().iterator(); i.hasNext();) {
            propertyKey = i.next();
            value = propertyValueUpdates.get(propertyKey);

            // Null values are skipped. The method returns true only if at least one value was
            // queued, so an empty map gives false and triggers no apply.
            if (value != null) {
                config.addUpdate(update, propertyKey, value);
                configurationChanged = true;
            }
        }

        return configurationChanged;
    }

    private boolean addJPIMappings(List<URIPair> mappings, UUID mappingEventId, IInternalJPIMappingService jpiMappingService) throws TeamRepositoryException {

        // Log the mappings that we're adding
        for (URIPair mapping : mappings) {
            String pattern = "Adding URL Mapping with source ''{0}'' and target ''{1}''"; //$NON-NLS-1$
            String message = NLS.bind(pattern, mapping.sourceUri, mapping.targetUri);
            logDebug(message);
        }

        // This returns whether addMappings changed anything; false leads to
        // IdempotentMappingsException in processMappingEvent.
        return jpiMappingService.addMappings(mappings, mappingEventId);
    }

    /**
     * Load queryable url mapping
     *
     * @param txMediator
     * @throws TeamRepositoryException
     */
    private void loadQueryableProperties(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        String message = "Adding queryable url mappings..."; //$NON-NLS-1$
        logDebug(message);

        List<String> allComponents = getAllComponents();
        ((IURLMappingMediator) txMediator).loadInitialQueryableURLMappingsForComponents(allComponents);

    }

    /**
     * Removes all queryable mappings.
     *
     * @param txMediator
     * @throws TeamRepositoryException
     */
    private void removeAllQueryableMapping(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        String message = "Removing all queryable url mappings ..."; //$NON-NLS-1$
        logDebug(message);

        ((IURLMappingMediator) txMediator).removeAllQueryableMappings();
    }

    /**
     * Get the namespace URIs of all the EPackages registered with the server,
     * sorted by dependency.
     *
     * @return the namespace URIs of the sorted packages
     */
    private List<String> getAllComponents() {

        Collection<EPackage> ePackages = componentService.getComponentPackages();
        // Namespace URIs are returned in the order given by asDependencySortedArray, and
        // loadInitialQueryableURLMappingsForComponents receives them in that order.
        EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(ePackages.toArray(new EPackage[ePackages.size()]), true);

        List<String> packageStrings = new ArrayList<String>(sorted.length);
        EPackage[] eps = sorted;
        for (int i = 0, length = sorted.length; i < length; i++) {

            EPackage ePackage = eps[i];
            packageStrings.add(ePackage.getNsURI());

        }

        return packageStrings;
    }

    /**
     * Get Repo root Id
     *
     * @return Repo root Id as a {@link UUID}
     * @throws TeamRepositoryException
     */
    private UUID getRepoRootId() throws TeamRepositoryException {

        return transactionService.runInTransaction(true, new IRepositoryRunnable<UUID>() {
            public UUID run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {

                RepositoryRoot repoRoot = txMediator.getRepositoryRoot(cmpmService, mappingService);

                // A missing repository root is an error rather than a null result.
                if (repoRoot == null) {
                    throw new TeamRepositoryException("Repo root id must not be null"); //$NON-NLS-1$
                }

                return repoRoot.getItemId();
            }
        });
    }

    /**
     * Invalidate the state and (if supported) item cache.
     *
     * @throws TeamRepositoryException
     */
    private void invalidateCache() throws TeamRepositoryException {
        String message;
        message = "Invalidating item and state cache"; //$NON-NLS-1$
        logDebug(message);

        transactionService.runExclusive(new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                ((IURLMappingMediator) txMediator).invalidateCache();
                return null;
            }
        });
    }

    private void notifyRenameStarted(List<String> mappingEventIds) throws TeamRepositoryException {
        if (serverRenameStatusChangeCallbackHandlers == null || serverRenameStatusChangeCallbackHandlers.size() == 0) {
            return;
        }

        // gather all the handlers (both test and regular) and notify the non-test ones first
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (!handler.isTestHandler()) {
                handler.renameStarted(mappingEventIds);
            }
        }
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (handler.isTestHandler()) {
                handler.renameStarted(mappingEventIds);
            }
        }
    }

    /**
     * Notifies the rename callback that the rename has finished.
     *
     * @throws TeamRepositoryException
     */
    private void notifyRenameFinished() throws TeamRepositoryException {
        if (serverRenameStatusChangeCallbackHandlers == null || serverRenameStatusChangeCallbackHandlers.size() == 0) {
            return;
        }
        // gather all the handlers (both test and regular) and notify the non-test ones first
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (!handler.isTestHandler()) {
                handler.renameFinished();
            }
        }
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (handler.isTestHandler()) {
                handler.renameFinished();
            }
        }
    }

    /**
     * Notifies the rename callback of the progress of the specified mapping event in the rename process.
     *
     * @param mappingEventId the id of the mapping event for which the status if being set
     * @param status the status of the mapping event
     * @throws TeamRepositoryException
     */
    private void notifyUpdateRenameStatus(String mappingEventId, IStatus status) throws TeamRepositoryException {

        if (serverRenameStatusChangeCallbackHandlers == null || serverRenameStatusChangeCallbackHandlers.size() == 0) {
            return;
        }

        // gather all the handlers (both test and regular) and notify the non-test ones first
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (!handler.isTestHandler()) {
                handler.updateRenameStatusWithoutPercentComplete(mappingEventId, status, ServerRenameApplicationStatus.MappingEventStatus.STATE.IN_PROGRESS);
            }
        }
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (handler.isTestHandler()) {
                handler.updateRenameStatusWithoutPercentComplete(mappingEventId, status, ServerRenameApplicationStatus.MappingEventStatus.STATE.IN_PROGRESS);
            }
        }
    }

    /**
     * Notifies the rename callback of the progress of the current specified event in the rename process.
     *
     * @param mappingEventId the id of the mapping event for which the status if being set
     * @param status the status of the mapping event
     * @param percentDone the percentage done of this mapping event
     * @throws TeamRepositoryException
     */
    private void notifyUpdateRenameStatus(String mappingEventId, IStatus status, int percentDone) throws TeamRepositoryException {

        if (serverRenameStatusChangeCallbackHandlers == null || serverRenameStatusChangeCallbackHandlers.size() == 0) {
            return;
        }

        // gather all the handlers (both test and regular) and notify the non-test ones first
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (!handler.isTestHandler()) {
                handler.updateRenameStatus(mappingEventId, status, percentDone, ServerRenameApplicationStatus.MappingEventStatus.STATE.IN_PROGRESS);
            }
        }
        for (IServerRenameCallbackHandler handler : serverRenameStatusChangeCallbackHandlers) {
            if (handler.isTestHandler()) {
                handler.updateRenameStatus(mappingEventId, status, percentDone, ServerRenameApplicationStatus.MappingEventStatus.STATE.IN_PROGRESS);
            }
        }
    }

    /**
     * Optionally sleep for a short period. This is done to allow time for other portions of a test to fully exercise some logic.
     */
    private void optionalSleepDelay() {
        final String MILLIS_TO_SLEEP_PROPERTY = "com.ibm.team.test.serverrename.timeout"; //$NON-NLS-1$

        final String value = System.getProperty(MILLIS_TO_SLEEP_PROPERTY, "0"); //$NON-NLS-1$

        // Integer.valueOf throws NumberFormatException for a non-numeric value. Zero or a negative
        // number means no sleep; "500" sleeps half a second.
        final int sleepTime = Integer.valueOf(value);
        try {
            if (sleepTime > 0) {
                logDebug(new StringBuilder("Waiting for ").append(value).append("ms to test the usage of servlet filter").toString()); //$NON-NLS-1$ //$NON-NLS-2$
                // An interrupt ends the sleep early and is swallowed. Thread.sleep clears the
                // interrupt flag when it throws.
                Thread.sleep(sleepTime);
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

}
