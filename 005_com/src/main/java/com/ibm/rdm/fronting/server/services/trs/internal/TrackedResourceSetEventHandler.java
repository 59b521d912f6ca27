/*
 * Turns batches of repository change events into TRS 1.0 and TRS 2.0 change log entries. Each
 * batch given to handleEvents is queued on a one-thread executor, where a fresh Processor walks
 * the events in turn and dispatches on event type to handlers. The handlers append ChangeLogEvents
 * to per-batch lists and record per-configuration selection changes in a ConfigurationChanges map.
 * TRS 1.0 entries are made only for events in a project's default configuration. TRS 2.0 entries
 * need TRS 2.0 to be enabled and, except for configuration creation, an exposed configuration.
 * After the last event, postProcess publishes the TRS 1.0 list, turns the selection changes into
 * further TRS 2.0 entries and then publishes the TRS 2.0 list, while an atomic counter tracks
 * events not yet finished.
 */
package com.ibm.rdm.fronting.server.services.trs.internal;

import com.google.common.collect.Multimap;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.diff.IRDFPropertyValueChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffService;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEvent;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEventListener;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEventType;
import com.ibm.rdm.fronting.server.core.changeevents.RRSResourceEvent;
import com.ibm.rdm.fronting.server.core.changeevents.links.LinkEvent;
import com.ibm.rdm.fronting.server.core.changeevents.links.LinkUpdated;
import com.ibm.rdm.fronting.server.core.changeevents.links.LinksFromDeletedReqDeleted;
import com.ibm.rdm.fronting.server.core.changeevents.requirement.DependentUpdated;
import com.ibm.rdm.fronting.server.core.changeevents.requirement.ReqCreated;
import com.ibm.rdm.fronting.server.core.changeevents.requirement.ReqDeleted;
import com.ibm.rdm.fronting.server.core.changeevents.requirement.ReqUpdated;
import com.ibm.rdm.fronting.server.core.changeevents.types.TypeCreated;
import com.ibm.rdm.fronting.server.core.changeevents.types.TypeDeleted;
import com.ibm.rdm.fronting.server.core.changeevents.types.TypeEvent;
import com.ibm.rdm.fronting.server.core.changeevents.types.TypeUpdated;
import com.ibm.rdm.fronting.server.core.changeevents.views.ViewCreatedEvent;
import com.ibm.rdm.fronting.server.core.changeevents.views.ViewDeletedEvent;
import com.ibm.rdm.fronting.server.core.changeevents.views.ViewEvent;
import com.ibm.rdm.fronting.server.core.changeevents.views.ViewUpdatedEvent;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.tasks.internal.INameable;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingCreatedEvent;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingDeletedEvent;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingUpdatedEvent;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.rrs.modules.structure.internal.StructureCreatedEvent;
import com.ibm.rdm.fronting.server.rrs.modules.structure.internal.StructureDeletedEvent;
import com.ibm.rdm.fronting.server.rrs.modules.structure.internal.StructureEvent;
import com.ibm.rdm.fronting.server.rrs.modules.structure.internal.StructureUpdatedEvent;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.services.derivedlinks.internal.DerivedLinksRestService;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.IRequirementAttributePropertyChange;
import com.ibm.rdm.fronting.server.services.requirements.internal.validation.RequirementDiffService;
import com.ibm.rdm.fronting.server.services.trs.ChangeLogEvent;
import com.ibm.rdm.fronting.server.services.trs.IConfigSelectionsService;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.internal.ShapeHelper;
import com.ibm.rdm.fronting.server.services.vvc.ConfigurationCreated;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives batches of change events keyed by event type and hands each batch to serialExecutor.
 * handleEvents therefore returns before any TRS entry is written, and batches are handled one
 * after another in submission order.
 */
class TrackedResourceSetEventHandler extends RRSEventListener {

    /**
     * Chooses which SPARQL query generateChangeLogEventsForTypeUsage builds and which debug
     * message it writes. The two choices are artifacts that carry values of an updated attribute
     * definition, or artifacts that are subjects of links of an updated link type.
     */
    private static enum TypeUsage {
        Attribute, Link
    }

    /**
     * Static so that the static nested Processor and the executor task log through the same
     * logger.
     */
    protected final static PerfLog.Logger logger = PerfLog.getLogger(TrackedResourceSetEventHandler.class);
    /**
     * Count of events from submitted batches that have not finished processing. It is raised by
     * the batch size before submission and lowered by the same amount when the batch's task ends,
     * so it covers both queued and running batches.
     */
    final AtomicInteger unprocessedEvents = new AtomicInteger();

    public TrackedResourceSetEventHandler() {
    }

    /* (non-Javadoc)
     * @see com.ibm.rdm.fronting.server.core.changeevents.RRSEventListener#handleEvents(com.google.common.collect.Multimap)
     */
    @Override
    public void handleEvents(Multimap<RRSEventType, RRSEvent> changeEvents) {
        // The batch is only queued here; processing and publishing happen later on the executor
        // thread.
        try {
            processSerial(changeEvents);
        } catch (RejectedExecutionException e) {
            // Thrown by execute when the executor will not accept the task; the batch is then
            // dropped, so its events reach neither change log.
            logger.error("Unable to process TRS event.  TRS will be inconsistent with state of database.", e);
        }

    }

    /**
     * Submit the changes for processing.
     * <p>
     * Changes are submitted to a single threaded executor, so that all events are processed serially.
     *
     * @param changeEvents
     */
    private void processSerial(final Multimap<RRSEventType, RRSEvent> changeEvents) {
        // Added before execute so that a caller polling getNumberOfUnprocessedEvents already sees
        // a batch still waiting in the queue. Example: a batch holding three UpdateReqEvent values
        // and one CreateLinkEvent value adds 4, since size counts every key-value pair.
        unprocessedEvents.getAndAdd(changeEvents.size());

        // The task is named; getName returns the same label that the thread factory uses for the
        // executor's thread.
        serialExecutor.execute(new NamedRunnable() {
            @Override
            public String getName() {
                return "Tracked Resource Set Event Processing (serial)";
            }

            @Override
            public void run() {
                try {
                    logger.debug("running event processor on TRS event (serial)");
                    // A new Processor per batch, so its TRS lists and configuration changes hold
                    // only this batch's results and are published together by postProcess.
                    Processor processor = new Processor();
                    // values() yields every event of every type in the multimap's own iteration
                    // order, and that is the order in which entries are appended to the change
                    // logs.
                    for (RRSEvent rrsEvent : changeEvents.values()) {
                        // Each event is guarded on its own. A failure, including a
                        // ClassCastException from the type dispatch, is logged and the loop goes
                        // on, and whatever the earlier events produced is still published.
                        try {
                            processor.processEvent(rrsEvent);
                        } catch (Exception e) {
                            logger.error(new StringBuilder("Failed to process an event, ").append(rrsEvent.toString()).toString(), e);
                        }
                    }
                    // Runs once after the loop, so all entries of the batch go out in one call per
                    // change log.
                    processor.postProcess();
                } finally {
                    // In finally so the counter is lowered even when the loop or postProcess
                    // throws; it subtracts the same size that processSerial added.
                    unprocessedEvents.addAndGet(-1 * changeEvents.size());
                }
            }
        });
    }

    /**
     * Per-batch accumulator. processEvent appends TRS 1.0 and TRS 2.0 entries to lazily created
     * lists and records selection changes per configuration, and postProcess publishes them. Each
     * instance is created and used inside one executor task.
     */
    private final static class Processor {
        /**
         * Namespace prefixes for which getURLForProperty reports a well-known attribute's own
         * definition URI; attributes in other namespaces keep the URI they came with.
         */
        private final static String[] GENERIC_TYPES = {
                XmlNamespaces.OSLC_Core.getURL(), DCTerms.getURI()};
        /**
         * Both lists stay null until their first entry is added, and postProcess reads null as
         * nothing to publish for that log.
         */
        private List<ChangeLogEvent> listTrs10Events = null;
        private List<ChangeLogEvent> listTrs20Events = null;
        /**
         * Collects, per configuration URI, the versioned URIs that were unselected, newly selected
         * or newly created. It is filled by generateTrs20EventsForVersionedResource and by
         * ShapeHelper, and read in postProcess.
         */
        ConfigurationChanges configChanges = new ConfigurationChanges();

        /**
         * Environment read once in the constructor and then used by every handler for the whole
         * batch.
         */
        private final TrsHelper.Environment trsEnv;

        protected Processor() {
            this.trsEnv = TrsHelper.env();
        }

        /**
         * Actions to perform after all events of a batch have been processed:
         * publishes the collected TRS 1.0 events, the configuration selection changes and the TRS 2.0 events.
         */
        protected void postProcess() {
            // TRS 1.0 entries go out first; a failure here is logged and does not stop the TRS 2.0
            // steps that follow.
            if (listTrs10Events != null) {
                try {
                    trsEnv.TRSSERVICE_10ChangeLog.addChangeLogEvents(listTrs10Events);
                } catch (Exception e) {
                    logger.error("Unable to add change log entries to TRS 1.0", e);
                }
            }

            // Selection changes must become entries before the TRS 2.0 list is published below,
            // because addTrs20Event only fills the list and nothing publishes it after this
            // method.
            if (trsEnv.PROP_TRS20Enabled && !configChanges.isEmpty()) {
                for (Map.Entry<String, SelectionsModification> configModification : configChanges.entrySet()) {
                    String sConfigurationUri = configModification.getKey();
                    SelectionsModification selectionsModification = configModification.getValue();
                    // Only logged; the selection change is still passed to modifySelections for
                    // this configuration.
                    if (!trsEnv.isRmStreamOrBaseline(sConfigurationUri)) {
                        logger.errorf("Adding TRS event to process with non-selectable configuration %s", sConfigurationUri);
                    }
                    try {
                        // The service applies the unselected, selected and new URIs to the
                        // configuration's selections and may return one change log entry for that;
                        // a null result adds nothing.
                        ChangeLogEvent trsEvent = trsEnv.SERVICE_ConfigSelections.modifySelections(sConfigurationUri, selectionsModification);
                        if (trsEvent != null) {
                            addTrs20Event(trsEvent);
                        }
                    } catch (Exception e) {
                        // A failure for one configuration is logged and the loop moves on to the
                        // next configuration.
                        logger.error(new StringBuilder(
                                "Unable to process CM Selections events in TRS 2.0 for <").append(sConfigurationUri).append(">").toString(), e);
                    }
                }
            }

            // Last step, so the list holds the per-event entries followed by the selection entries
            // added just above.
            if (trsEnv.PROP_TRS20Enabled && listTrs20Events != null) {
                try {
                    trsEnv.TRSSERVICE_20ChangeLog.addChangeLogEvents(listTrs20Events);
                } catch (Exception e) {
                    logger.error("Unable to add change log entries to TRS 2.0", e);
                }
            }
        }

        protected void processEvent(RRSEvent rrsEvent) {
            RRSEventType rrsEventType = rrsEvent.getEventType();

            // early out for events that we should not track
            switch (rrsEventType) {
            // Comment events and DeleteArtifactEvent produce no entries and return before perf
            // timing starts.
            case CreateCommentEvent:
            case UpdateCommentEvent:
            case DeleteCommentEvent:
            case DeleteArtifactEvent:
                return;
            }

            String projectUrl = rrsEvent.getProjectURL();
            // A view event without a project could never match the default configuration; leaving
            // here also skips the warning that isDefaultConfiguration would log for a null
            // project.
            if (projectUrl==null && (rrsEvent instanceof ViewEvent)) {
                if (logger.isDebugEnabled()) {
                    logger.debugf("processEvent %s(config=%s, project=%s) - early abandon for null-project on ViewEvents",
                                  rrsEventType.getEventTypeName(), rrsEvent.getConfiguration(), projectUrl);
                }
                return;
            }

            // Timing covers one event; endTiming below is reached only when the handler returns
            // normally.
            PerfLog perf = PerfLog.getInstanceForLogger(logger, "processEvent");
            if (perf.isEnabled()) {
                perf.log("%s(config=%s, project=%s, class=%s)",
                         rrsEventType.getEventTypeName(), rrsEvent.getConfiguration(), projectUrl, rrsEvent.getClass().getSimpleName());
            }
            switch (rrsEventType) {
            // Each case casts to its handler's event class, so an event type must always arrive as
            // an instance of the class it is routed to.
            case CreateReqEvent:
                processEvent_ReqCreated((ReqCreated) rrsEvent);
                break;

            case UpdateReqEvent:
            // DependentUpdateEvent shares this handler: the cast requires such events to be
            // ReqUpdated instances, and processEvent_ReqUpdated tells them apart with instanceof
            // DependentUpdated.
            case DependentUpdateEvent:
                processEvent_ReqUpdated((ReqUpdated) rrsEvent, perf);
                break;

            case DeleteReqEvent:
                processEvent_ReqDeleted((ReqDeleted) rrsEvent);
                break;

            // Views yield TRS 1.0 entries only; the handler picks the entry kind from the event's
            // subclass.
            case CreateViewEvent:
            case UpdateViewEvent:
            case DeleteViewEvent:
                processEvent_View((ViewEvent) rrsEvent);
                break;

            // All three link event kinds go to one handler, which uses isDeletion and
            // isTrs20ExposedLinkEvent to decide what TRS 2.0 gets.
            case CreateLinkEvent:
            case UpdateLinkEvent:
            case DeleteLinkEvent:
                processEvent_Link((LinkEvent) rrsEvent);
                break;

            // Links removed together with a deleted requirement arrive as one event listing their
            // URIs.
            case DeleteLinksFromDeletedReqEvent:
                processEvent_SubDeletedLink((LinksFromDeletedReqDeleted) rrsEvent);
                break;

            case CreateTypeEvent:
            case UpdateTypeEvent:
            case DeleteTypeEvent:
                processEvent_Type((TypeEvent) rrsEvent);
                break;

            // Configuration creation is TRS 2.0 only and does not go through the
            // exposed-configuration check that the other handlers use.
            case CreateConfigurationEvent:
                processEvent_ConfigurationCreated((ConfigurationCreated) rrsEvent);
                break;

            case CreateStructureEvent:
            case UpdateStructureEvent:
            case DeleteStructureEvent:
                processEvent_Structure((StructureEvent) rrsEvent);
                break;

            // Any other event type is timed but produces no entries.
            default:
                // ignore unhandled events
                break;
            }
            perf.endTiming();
        }

        /**
         * Creation: TRS 1.0 gets a CREATION entry for the resolved URL when the event is in the
         * default configuration, and TRS 2.0 gets a CREATION entry for the new versioned URI when
         * the configuration is exposed.
         */
        private void processEvent_ReqCreated(ReqCreated event) {
            // A null resolution means the URL is not tracked, and then neither change log gets an
            // entry.
            String url = trsEnv.uriResolver_4Resources.resolveUri(event.getCurrentURL());
            if (url != null) {
                if (isDefaultConfiguration(event)) {
                    ChangeLogEvent changeLogEvent =
                        new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, url);
                    addTrs10Event(changeLogEvent);
                }
                // TRS 2.0 is checked on its own, so one event can yield entries in both logs.
                if (trsEnv.PROP_TRS20Enabled && trsEnv.isTrs20ExposedConfiguration(event.getConfiguration(), event.getProjectURL())) {
                    String sNewVersionUri = event.getNewVersionURL();
                    // Without a new version no versioned URI can be built, so TRS 2.0 gets nothing
                    // for this event.
                    if (TrsHelper.isBlank(sNewVersionUri)) {
                        logger.error(new StringBuilder(
                            "Event without new version, ").append(event.toString()).toString());
                    } else {
                        // The raw version URI is converted to its versioned form before any
                        // binding extension is applied.
                        sNewVersionUri = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sNewVersionUri);
                        // If this is a binding event, construct the extended versioned URI for the binding.
                        if (event instanceof BindingCreatedEvent) {
                            // A binding's versioned URI is extended with the version of the
                            // artifact it binds; if that version is missing, the plain versioned
                            // URI is used and a warning is logged.
                            String sBoundArtifactVersionUri = ((BindingCreatedEvent)event).getBoundVersion();
                            if (TrsHelper.isBlank(sBoundArtifactVersionUri)) {
                                logger.warn(new StringBuilder(
                                    "Binding event without core version, ").append(event.toString()).toString());
                            } else {
                                sNewVersionUri =
                                    trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sNewVersionUri, sBoundArtifactVersionUri);
                            }
                        }
                        // Null previous and removed URIs make this a pure addition: a CREATION
                        // entry and a new-resource entry in configChanges, with no DELETION check.
                        generateTrs20EventsForVersionedResource(event, null, null, sNewVersionUri);
                    }
                }
            }
        }

        /**
         * Update: TRS 1.0 gets a MODIFICATION entry listing changed property URIs. TRS 2.0 gets a
         * CREATION for the new versioned URI and, when removal of unused versions is on and
         * nothing else selects it, a DELETION for the previous one; if both versioned URIs are
         * equal it gets a single MODIFICATION instead.
         */
        private void processEvent_ReqUpdated(ReqUpdated event, PerfLog perf) {
            String url = trsEnv.uriResolver_4Resources.resolveUri(event.getCurrentURL());
            if (url != null) {
                if (isDefaultConfiguration(event)) {
                    // Null when either model is missing from the event.
                    List<String>listPropertyChanges = calculateEventProperties(event);
                    perf.log("Adding TRS1.0 modification event for default configuratuion");
                    ChangeLogEvent changeLogEvent =
                        new ChangeLogEvent(ChangeLogEvent.EventType.MODIFICATION, url);
                    changeLogEvent.addPropertyChanges(listPropertyChanges);
                    addTrs10Event(changeLogEvent);
                }
                if (trsEnv.PROP_TRS20Enabled && trsEnv.isTrs20ExposedConfiguration(event.getConfiguration(), event.getProjectURL())) {
                    String sNewVersionUri = event.getNewVersionURL();
                    String sPreviousVersionUri = event.getPreviousURL();
                    // TRS 2.0 needs both versions; either one missing is logged and no TRS 2.0
                    // entry is made.
                    if (TrsHelper.isBlank(sPreviousVersionUri)) {
                        logger.error(new StringBuilder(
                            "Updated event without previous version, ").append(event.toString()).toString());
                    } else if (TrsHelper.isBlank(sNewVersionUri)) {
                        logger.error(new StringBuilder(
                            "Updated event without new version, ").append(event.toString()).toString());
                    } else {
                        // Both versioned URIs are computed first; binding and dependent events
                        // then extend them with the bound or core artifact versions.
                        String sVersionedUri_Rmvd = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sPreviousVersionUri);
                        String sVersionedUri_Added = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sNewVersionUri);
                        // If this is a binding event, construct the extended versioned URI for the binding.
                        if (event instanceof BindingUpdatedEvent) {
                            String sBoundArtifactNewVersionUri = ((BindingUpdatedEvent)event).getBoundVersion();
                            String sBoundArtifactPreviousVersionUri = ((BindingUpdatedEvent)event).getPreviousBoundVersion();

                            if (TrsHelper.isBlank(sBoundArtifactNewVersionUri)) {
                                // A missing new bound version falls back to the previous one.
                                // Example: a binding moves from version v1 to v2 while the bound
                                // artifact stays at c1 and the event carries no new bound version;
                                // removed becomes v1 extended with c1 and added becomes v2
                                // extended with c1.
                                sBoundArtifactNewVersionUri = sBoundArtifactPreviousVersionUri;
                            }

                            // Without a previous bound version the removed URI stays unextended;
                            // if the new one was blank too, the fallback above leaves the added
                            // URI unextended as well.
                            if (TrsHelper.isBlank(sBoundArtifactPreviousVersionUri)) {
                                logger.warn(new StringBuilder(
                                    "Binding event without previous core version, ").append(event.toString()).toString());
                            } else {
                                sVersionedUri_Rmvd =
                                    trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sVersionedUri_Rmvd, sBoundArtifactPreviousVersionUri);
                            }

                            if (TrsHelper.isBlank(sBoundArtifactNewVersionUri)) {
                                logger.warn(new StringBuilder(
                                    "Binding event without new core version, ").append(event.toString()).toString());
                            } else {
                                sVersionedUri_Added = trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sVersionedUri_Added, sBoundArtifactNewVersionUri);
                            }
                        } else if (event instanceof DependentUpdated) {
                            // Dependent updates use the same extension scheme as bindings, with
                            // the dependency's versions in place of the bound artifact's.
                            String sNewCoreVersionUri = ((DependentUpdated)event).getNewDependencyVersion();
                            String sPreviousCoreVersionUri = ((DependentUpdated)event).getPreviousDependencyVersion();

                            if (TrsHelper.isBlank(sNewCoreVersionUri)) {
                                // Same fallback as for bindings: an unchanged dependency keeps its
                                // previous version in the added URI.
                                sNewCoreVersionUri = sPreviousCoreVersionUri;
                            }

                            if (TrsHelper.isBlank(sPreviousCoreVersionUri)) {
                                logger.warn(new StringBuilder(
                                    "DependentUpdated event without previous core version, ").append(event.toString()).toString());
                            } else {
                                sVersionedUri_Rmvd =
                                    trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sVersionedUri_Rmvd, sPreviousCoreVersionUri);
                            }

                            if (TrsHelper.isBlank(sNewCoreVersionUri)) {
                                logger.warn(new StringBuilder(
                                    "DependentUpdated event without new core version, ").append(event.toString()).toString());
                            } else {
                                sVersionedUri_Added = trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sVersionedUri_Added, sNewCoreVersionUri);
                            }
                        }
                        // The raw previous version URI, not its versioned form, is what
                        // isVersionNotInUse compares with other configurations' selected versions.
                        boolean added = generateTrs20EventsForVersionedResource(event, sPreviousVersionUri, sVersionedUri_Rmvd, sVersionedUri_Added);
                        // added is false when the two versioned URIs are equal, in which case a
                        // MODIFICATION entry was still written.
                        perf.log("TRS2.0 modification event for non-blank previous uri %s",
                                 added?"added":"WARNING - NOT ADDED");
                    }
                }
            }
        }

        /**
         * Deletion: TRS 1.0 gets a DELETION entry. TRS 2.0 removes the concept's last versioned
         * URI, looked up by the concept URL in the configuration's version history.
         */
        private void processEvent_ReqDeleted(ReqDeleted event) {
            String url = trsEnv.uriResolver_4Resources.resolveUri(event.getCurrentURL());
            if (url != null) {
                if (isDefaultConfiguration(event)) {
                    ChangeLogEvent changeLogEvent = new ChangeLogEvent(
                            ChangeLogEvent.EventType.DELETION, url);
                    addTrs10Event(changeLogEvent);
                }
                if (trsEnv.PROP_TRS20Enabled && trsEnv.isTrs20ExposedConfiguration(event.getConfiguration(), event.getProjectURL())) {
                    String sPreviousUri = getVersionBeforeDeleted(event.getConfiguration(), event.getCurrentURL());
                    // A blank result means no usable version history exists, and TRS 2.0 gets
                    // nothing for this deletion.
                    if (TrsHelper.isBlank(sPreviousUri)) {
                        logger.warn(new StringBuilder(
                            "Artifact delete event with blank 'previous version' skipped: ").append(event.toString()).toString());
                    } else {
                        String sVersionedUri_Rmvd = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sPreviousUri);
                        String sBoundArtifactVersionUri = null;
                        // For a binding, the bound artifact's own last version before deletion
                        // supplies the extension; a blank bound artifact or version leaves the
                        // removed URI unextended.
                        if (event instanceof BindingDeletedEvent) {
                            String sBoundArtifactUri = ((BindingDeletedEvent)event).getBoundArtifact();
                            if (!TrsHelper.isBlank(sBoundArtifactUri)) {
                                sBoundArtifactVersionUri = getVersionBeforeDeleted(event.getConfiguration(), sBoundArtifactUri);
                            }
                            if (TrsHelper.isBlank(sBoundArtifactVersionUri)) {
                                logger.warn(new StringBuilder(
                                    "Binding event without core version, ").append(event.toString()).toString());
                            }

                        } else if (event.isConfigurationEvent()) {
                            // Other configuration-managed deletions read the stored model of the
                            // last version to find the bound version; this branch runs only for
                            // events that are not BindingDeletedEvent.
                            Model modelDeleted = null;
                            try {
                                StorageParams params = new StorageParams();
                                params.setPreauthorizedUser();
                                params.setURI(sPreviousUri);
                                IServiceResponse response = IStorageService.RETRIEVE.execute(params);
                                modelDeleted = (Model) response.getAdapter(Model.class);
                            }
                            catch (Exception e) {
                                // NOTE: without the last model no bound version can be determined
                                logger.error(new StringBuilder(
                                    "Cannot retrieve the last model of a deleted resource at <").append(sPreviousUri).append(">").toString(), e);
                            }
                            // If retrieval failed, no bound version is found and the removed URI
                            // stays unextended.
                            if (modelDeleted != null) {
                                try{
                                    // An explicit bound version in the model is preferred; only
                                    // when there is none is the bound artifact's last version
                                    // before deletion looked up.
                                    NodeIterator iterator = modelDeleted.listObjectsOfProperty(RRMModules.boundVersion);
                                    if (iterator.hasNext()) {
                                        sBoundArtifactVersionUri = iterator.next().asResource().getURI();
                                    } else {
                                        iterator = modelDeleted.listObjectsOfProperty(RRMModules.boundArtifact);
                                        if (iterator.hasNext()) {
                                            String sBoundArtifactUri = iterator.next().asResource().getURI();
                                            sBoundArtifactVersionUri = getVersionBeforeDeleted(event.getConfiguration(), sBoundArtifactUri);
                                        }
                                    }
                                } catch (Exception e) {
                                    logger.error(new StringBuilder(
                                        "Cannot process a deleted resource model to generate a corresponding TRS event, ").append(event.toString()).toString(), e);
                                }
                            }
                        }
                        // Whichever branch found a bound version, the extension is applied in one
                        // place.
                        if (!TrsHelper.isBlank(sBoundArtifactVersionUri)) {
                            sVersionedUri_Rmvd =
                                trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sVersionedUri_Rmvd, sBoundArtifactVersionUri);
                        }

                        // With no added URI the only possible entries are a DELETION, subject to
                        // the in-use check, and an unselected entry in configChanges.
                        generateTrs20EventsForVersionedResource(event, sPreviousUri, sVersionedUri_Rmvd, null);
                    }
                }
            }
        }

        /**
         * Views produce TRS 1.0 entries only, and only for public module-specific views in the
         * project's default configuration.
         */
        private void processEvent_View(ViewEvent event) {
            View view = event.getView();
            if (view.isPublicModuleSpecific() && isDefaultConfiguration(event)) {
                // The entry refers to the materialized view URI derived from the view URL, not to
                // the view URL itself.
                String url = OSLC20ContentHandler.convertViewURIToMaterializedViewURI(event.getCurrentURL()).toString();
                ChangeLogEvent changeLogEvent = null;
                if (event instanceof ViewCreatedEvent) {
                    changeLogEvent = new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, url);
                } else if (event instanceof ViewUpdatedEvent) {
                    changeLogEvent = new ChangeLogEvent(ChangeLogEvent.EventType.MODIFICATION, url);
                } else if (event instanceof ViewDeletedEvent) {
                    changeLogEvent = new ChangeLogEvent(ChangeLogEvent.EventType.DELETION, url);
                }
                // Still null means a ViewEvent subclass other than the three handled ones.
                if (changeLogEvent == null) {
                    logger.error(new StringBuilder("Unknown View event: ").append(event.toString()).toString());
                } else {
                    addTrs10Event(changeLogEvent);
                }
            }
        }
 // processEvent_View

        private void processEvent_Structure(StructureEvent event) {

            // Structures produce TRS 2.0 entries only. Their URIs are built from the module URL
            // plus a structure version URL, and the concept is the structure concept derived from
            // the module URL.
            if (trsEnv.PROP_TRS20Enabled && trsEnv.isTrs20ExposedConfiguration(event.getConfiguration(), event.getProjectURL())) {
                String sPrevStructureVersionUri = null;
                String sStructureVersionUri_Rmved = null;
                String sStructureVersionUri_Added = null;

                if (event instanceof StructureCreatedEvent) {
                    // Creation: only an added URI, built from the current URL.
                    sStructureVersionUri_Added = trsEnv.TRSSERVICE_20VersionedResources.constructStructureUri(event.getModuleUrl(), event.getCurrentURL());
                } else if (event instanceof StructureUpdatedEvent) {
                    // Update: the previous version from the event gives the removed URI and the
                    // current URL the added URI.
                    sPrevStructureVersionUri = ((StructureUpdatedEvent)event).getPreviousVersionURL();
                    sStructureVersionUri_Rmved = trsEnv.TRSSERVICE_20VersionedResources.constructStructureUri(event.getModuleUrl(), sPrevStructureVersionUri);
                    sStructureVersionUri_Added = trsEnv.TRSSERVICE_20VersionedResources.constructStructureUri(event.getModuleUrl(), event.getCurrentURL());
                } else if (event instanceof StructureDeletedEvent) {
                    // Deletion: the current URL itself is taken as the previous version, giving
                    // only a removed URI.
                    sPrevStructureVersionUri = event.getCurrentURL();
                    sStructureVersionUri_Rmved = trsEnv.TRSSERVICE_20VersionedResources.constructStructureUri(event.getModuleUrl(), sPrevStructureVersionUri);
                }

                // Both still null means an unrecognised StructureEvent subclass.
                if (sStructureVersionUri_Rmved == null && sStructureVersionUri_Added == null) {
                    logger.error(new StringBuilder("Unknown Structure event: ").append(event.toString()).toString());
                } else {
                    // Converted here because the six-argument overload below does no conversion of
                    // its own; the raw previous version goes along for the in-use check.
                    if (!TrsHelper.isBlank(sStructureVersionUri_Rmved)) {
                        sStructureVersionUri_Rmved = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sStructureVersionUri_Rmved);
                    }
                    if (!TrsHelper.isBlank(sStructureVersionUri_Added)) {
                        sStructureVersionUri_Added = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sStructureVersionUri_Added);
                    }

                    generateTrs20EventsForVersionedResource(
                        event.getProjectURL(),
                        event.getConfiguration(),
                        ModuleResourceUris.getStructureConceptFromModuleUrl(event.getModuleUrl()),
                        sPrevStructureVersionUri,
                        sStructureVersionUri_Rmved,
                        sStructureVersionUri_Added);
                }
            }
        }


        /**
         * Type definitions: TRS 1.0 entries for the type itself plus modification entries for
         * artifacts that use an updated attribute or link type; TRS 2.0 entries come from
         * ShapeHelper.
         */
        private void processEvent_Type(TypeEvent event) {
            // Types resolve through their own resolver, and a URL it does not know yields no
            // entries in either log.
            String url = trsEnv.uriResolver_4Types.resolveUri(event.getCurrentURL());
            if (url != null) {
                if (isDefaultConfiguration(event)) {
                    ChangeLogEvent changeLogEvent = null;

                    if (event instanceof TypeCreated) {
                        changeLogEvent = new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, url);
                    } else if (event instanceof TypeUpdated) {
                        changeLogEvent = new ChangeLogEvent(ChangeLogEvent.EventType.MODIFICATION, url);
                    } else if (event instanceof TypeDeleted) {
                        changeLogEvent = new ChangeLogEvent(ChangeLogEvent.EventType.DELETION, url);
                    }

                    // Null here means a TypeEvent subclass other than the three handled ones.
                    if (changeLogEvent == null) {
                        logger.error(new StringBuilder("Unknown Type event: ").append(event.toString()).toString());
                    } else {
                        addTrs10Event(changeLogEvent);
                    }

                    // Updating an attribute definition or link type also reports each artifact
                    // found by the usage query as modified in TRS 1.0; other updated types get no
                    // follow-up entries.
                    if (event instanceof TypeUpdated) {
                        TypeUpdated typeUpdated = (TypeUpdated) event;

                        // The updated resource's RDF type chooses the query; any other type URI is
                        // ignored.
                        if (RRMType.AttributeDefinition.getURI().equals(typeUpdated.getRDFType())) {
                            generateChangeLogEventsForTypeUsage(TypeUsage.Attribute, typeUpdated);
                        } else if (RRMType.LinkType.getURI().equals(typeUpdated.getRDFType())) {
                            generateChangeLogEventsForTypeUsage(TypeUsage.Link, typeUpdated);
                        }
                    }
                }

                if (trsEnv.PROP_TRS20Enabled && trsEnv.isTrs20ExposedConfiguration(event.getConfiguration(), event.getProjectURL())) {
                    // ShapeHelper turns the event into TRS 2.0 entries and may record selection
                    // changes in configChanges, which postProcess then publishes.
                    addTrs20Events(new ShapeHelper().translateEvent(event, configChanges));
                }
            }
        }

        /**
         * Links: TRS 2.0 tracks the link resource itself, while TRS 1.0 reports a modification of
         * the link's subject.
         */
        private void processEvent_Link(LinkEvent event) {

            // All three checks must pass; isTrs20ExposedLinkEvent rejects updates and link types
            // that are unknown or restricted.
            if (trsEnv.PROP_TRS20Enabled &&
                trsEnv.isTrs20ExposedConfiguration(event.getConfiguration(), event.getProjectURL()) &&
                isTrs20ExposedLinkEvent(event)) {
                String sLinkUrl = trsEnv.uriResolver_4Links.resolveUri(event.getCurrentURL());
                if (sLinkUrl != null) {
                    // A deleted link yields a removal of its URL and any other event an addition;
                    // the five-argument overload converts the URL to its versioned form and uses
                    // the event's current URL as the concept.
                    if (event.isDeletion()) {
                        generateTrs20EventsForVersionedResource(event, sLinkUrl, null);
                    } else {
                        String sRemovedVersionUrl = null;
                        generateTrs20EventsForVersionedResource(event, sRemovedVersionUrl, sLinkUrl);
                    }
                }
            }

            // TRS 1.0 treats every link change, including an update, as a MODIFICATION of the
            // subject resource in the default configuration.
            if (isDefaultConfiguration(event)) {
                String url = trsEnv.uriResolver_4Resources.resolveUri(event.getLinkSubject());
                if (url != null) {
                    ChangeLogEvent changeLogEvent =
                        new ChangeLogEvent(ChangeLogEvent.EventType.MODIFICATION, url);
                    // The property change names the link type's well-known or sameAs URI, as
                    // computed by getURLForLinkType.
                    changeLogEvent.addPropertyChange(getURLForLinkType(event));
                    addTrs10Event(changeLogEvent);
                }
            }

        }

        /**
         * Links deleted along with a requirement are reported to TRS 2.0 only, one removal per
         * link URI.
         */
        private void processEvent_SubDeletedLink(LinksFromDeletedReqDeleted event) {

            if (trsEnv.PROP_TRS20Enabled && trsEnv.isTrs20ExposedConfiguration(event.getConfiguration(), event.getProjectURL())) {
                List<String> listDeletedLinks = event.getDeletedLinks();

                if (listDeletedLinks != null) {
                    // The list is iterated as given and a null list is skipped; each raw link URI
                    // is converted to its versioned form by the five-argument overload.
                    for (String sLinkUri : listDeletedLinks) {
                        // the link URI serves as both the concept and the removed version
                        generateTrs20EventsForVersionedResource(event.getProjectURL(), event.getConfiguration(), sLinkUri, sLinkUri, null);
                    }
                }
            }
        }

        /**
         * A new stream or baseline gets TRS 2.0 CREATION entries for itself, its new selections
         * resource and any extra resources the selections service created, plus one for its
         * component when it has no parent.
         */
        private void processEvent_ConfigurationCreated(ConfigurationCreated event) {
            if (trsEnv.PROP_TRS20Enabled) {
                String sConfigurationUri = event.getConfiguration();
                // Configurations that are neither streams nor baselines, or that have no URI, are
                // ignored.
                if ((sConfigurationUri != null) && (event.isStream() || event.isBaseline())) {
                    String sParentConfigurationUri = trsEnv.SERVICE_ConfigurationCache.getParentConfiguration(sConfigurationUri);
                    // A root RM stream or baseline qualifies even when not yet exposed; a
                    // configuration already exposed qualifies whatever its parent.
                    if ((sParentConfigurationUri == null && trsEnv.isRmStreamOrBaseline(sConfigurationUri)) ||
                        (trsEnv.isTrs20ExposedConfiguration(sConfigurationUri))) {
                        ArrayList<String> listExtraCreations = new ArrayList<String>();
                        // createSelections fills listExtraCreations with further URIs to announce;
                        // a null result means nothing was created and no entry is written.
                        String sConfigSelectionsUri = trsEnv.SERVICE_ConfigSelections.createSelections(sConfigurationUri, sParentConfigurationUri, listExtraCreations);
                        if (sConfigSelectionsUri != null) {
                            // Without a parent the configuration is a root, so its component is
                            // announced before the configuration.
                            if (sParentConfigurationUri == null) {
                                // Root configuration.  Issue a creation event for the component.
                                String sComponentUri = trsEnv.SERVICE_ConfigurationCache.getComponent(sConfigurationUri);
                                if (sComponentUri != null) {
                                    addTrs20Event(new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, sComponentUri));
                                }
                            }
                            // Issue creation events for the configuration, and any new selections
                            addTrs20Event(new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, sConfigurationUri));
                            // Entries are appended in the order component, configuration,
                            // selections resource, extras.
                            addTrs20Event(new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, sConfigSelectionsUri));
                            for (String sExtraUri : listExtraCreations) {
                                addTrs20Event(new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, sExtraUri));
                            }
                        }
                    }
                }
            }
        }

        /**
         * True only when the event's project has a known default configuration equal to the
         * event's configuration; an event with a null configuration never matches, and an unknown
         * project or default is logged as a warning.
         */
        private boolean isDefaultConfiguration(RRSEvent rrsEvent) {
            String projectUrl = rrsEvent.getProjectURL();
            if (projectUrl != null) {
                String defaultConfiguration = trsEnv.getDefaultProjectConfiguration(projectUrl);
                if (defaultConfiguration != null) {
                    return defaultConfiguration.equals(rrsEvent.getConfiguration());
                } else {
                    logger.warnf("Tracking resource event: %s for project %s - defaultProjectConfiguration unknown", rrsEvent.getEventType().getEventTypeName(), projectUrl);
                }
            } else {
                logger.warnf("Tracking resource event: %s with no project context - defaultProjectConfiguration unknown", rrsEvent.getEventType().getEventTypeName());
            }
            // The default configuration cannot be determined, so the event is treated as not being in it
            return false;
        }

        /**
         * Computes the URIs of the properties changed by a requirement update, by diffing the previous and current models.
         *
         * @return the changed property URIs, or null if either model is missing.
         */
        private List<String> calculateEventProperties(ReqUpdated event) {
            // Stays null when either model is missing, so the caller gets null rather than an
            // empty list.
            List<String> listPropertyChanges = null;

            if (event.getPreviousModel() != null && event.getCurrentModel() != null) {
                // The type system lets getURLForProperty map attribute property URIs to well-known
                // or sameAs URIs.
                IProjectTypeSystem typeSystem = trsEnv.getProjectTypeSystem(event.getProjectURL(), event.getConfiguration());

                IResourceDiffService diffService = new RequirementDiffService();
                // The diff gives two kinds of changes: attribute changes, mapped one by one, and
                // plain RDF property changes, of which only type and process area changes are
                // reported.
                IResourceDiffDescriptor diffDescriptor = diffService.getDiffDescriptor(event.getPreviousModel(), event.getCurrentModel());
                List<IRequirementAttributePropertyChange> listReqAttrPropChange = diffDescriptor.getChanges(IRequirementAttributePropertyChange.class);
                List<IRDFPropertyValueChange> listRDFPropertyValueChange = diffDescriptor.getChanges(IRDFPropertyValueChange.class);
                listPropertyChanges = new ArrayList<String>();

                if (listReqAttrPropChange != null) {
                    for (IRequirementAttributePropertyChange change : listReqAttrPropChange) {
                        try{
                            // A property that cannot be mapped is logged and left out without
                            // stopping the remaining changes.
                            listPropertyChanges.add(getURLForProperty(change.getPropertyUri(), typeSystem));
                        }
                        catch(Exception e) {
                            if (logger.isWarnEnabled()) {
                                logger.warn(new StringBuilder(
                                    "Tracking resource update, unknown type: ").append(change.getPropertyUri()).toString(), e);
                            }
                        }
                    }
                }
                if (listRDFPropertyValueChange != null) {
                    for (IRDFPropertyValueChange change : listRDFPropertyValueChange) {
                        // A change of rm:ofType is reported as a change of the OSLC instance shape
                        // and a change of the process area as a change of the service provider;
                        // any other RDF property change is dropped.
                        if (change.getPropertyUri().equals(RRMRequirements.ofType.getURI())) {
                            listPropertyChanges.add(OSLCModel.instanceShape.getURI());
                        } else if (change.getPropertyUri().equals(RRMOperation.processArea.getURI())) {
                            listPropertyChanges.add(OSLCModel.serviceProvider.getURI());
                        }
                    }
                }
            }
            return listPropertyChanges;
        }

        /**
         * Maps an attribute's property URI to the URI published in TRS 1.0. Example: a well-known
         * attribute whose definition URI starts with the DC terms namespace is reported by that
         * definition URI, primary text by the jazz_rmPrimarytext URI, and an attribute definition
         * with an owl:sameAs value by that value; anything else keeps the input URI.
         */
        private static String getURLForProperty(String propertyUrl, IProjectTypeSystem typeSystem) {
            String url = propertyUrl;
            RRMType.WellKnownAttributeDefinition attrDefinition = typeSystem.getWellKnownAttributeDefinition(url);

            if (attrDefinition != null) {
                // For well-known attributes outside both GENERIC_TYPES namespaces the input URI is
                // kept.
                if (attrDefinition != RRMType.WellKnownAttributeDefinition.PrimaryText) {
                    String attrUrl = attrDefinition.getResource().getURI();

                    // The first matching namespace wins; the URI is the same whichever prefix
                    // matched.
                    for (String genericType : GENERIC_TYPES) {
                        if (attrUrl.startsWith(genericType)) {
                            url = attrUrl;
                            break;
                        }
                    }
                }
                else {
                    url = OSLCModel.jazz_rmPrimarytext.getURI();	// Manual remapping
                }
            }
            else {
                // extra stuff to get the property from type system: mapping with factory built-in types
                Resource ad = typeSystem.getAttributeDefinition(url);
                // Attribute definitions unknown to the type system, or without owl:sameAs, keep
                // the input URI.
                if (ad!=null) {
                    String sameAs = RDFUtil.getValue(ad, OWL.sameAs);
                    if (sameAs!=null) {
                        url = sameAs;
                    }
                }
            }
            return url;
        }

        /**
         * Gives the URI that names a link type in TRS 1.0 property changes: the OSLC link type's
         * well-known URI, else the type's owl:sameAs value, else the raw link type. A lookup
         * failure is logged and the raw link type is returned.
         */
        private String getURLForLinkType(LinkEvent event) {
            IProjectTypeSystem typeSystem = trsEnv.getProjectTypeSystem(event.getProjectURL(), event.getConfiguration());
            String propertyUrl = event.getLinkType();
            try {
                OSLCLinkType oslcLinkType = typeSystem.getOSLCLinkType(event.getLinkType());
                if (oslcLinkType != null) {
                    propertyUrl = oslcLinkType.getWellKnownURI();
                }
                else {
                    Resource ad = typeSystem.getAttributeDefinition(event.getLinkType());
                    if (ad!=null) {
                        String sameAs = RDFUtil.getValue(ad, OWL.sameAs);
                        if (sameAs!=null) {
                            propertyUrl = sameAs;
                        }
                    }
                }
            }
            catch(Exception e) {
                if (logger.isWarnEnabled()) {
                    logger.warn(new StringBuilder(
                        "Tracking resource update, unknown link type: ").append(event.getLinkType()).toString(), e);
                }
            }
            // Still the raw link type when neither mapping applied or a lookup failed.
            return propertyUrl;
        }

        /**
         * Get previous version of deleted artifact before it was deleted.
         *
         * @param sConfigurationUri  URI of configuration where deletion occured.
         * @param sConceptUri        URI of deleted concept.
         *
         * @return URI of the version of the concept before it was deleted.
         */
        private String getVersionBeforeDeleted(String sConfigurationUri, String sConceptUri) {
            // The history is read with entry 0 as the latest version.
            List<IVersionHistoryEntry> listVersionHistory = trsEnv.SERVICE_ConfigurationCache.getVersionHistoryInConfiguration(sConfigurationUri, sConceptUri);
            if (listVersionHistory.size() > 0) {
                IVersionHistoryEntry entryVersionHistory = listVersionHistory.get(0);
                String sLastVersionUri = entryVersionHistory.getVersion();
                // When the latest entry is the deletion marker, the entry after it is the version
                // that existed before the deletion.
                if (!LocalConfigMgmtCacheManager.DELETED_MARKER.getVersion().equals(sLastVersionUri)) {
                    return sLastVersionUri;
                } else {
                    if (listVersionHistory.size() > 1) {
                        entryVersionHistory = listVersionHistory.get(1);
                        return entryVersionHistory.getVersion();
                    }
                }
            }

            // An empty history, or one holding only the deletion marker, gives null.
            return null;
        }

        /**
         * Convenience overload that takes project, configuration and concept from the event and
         * raw version URIs, which the five-argument overload converts.
         */
        private boolean generateTrs20EventsForVersionedResource(RRSResourceEvent event, String sRemovedVersionUrl, String sAddedVersionUrl) {
            return generateTrs20EventsForVersionedResource(event.getProjectURL(), event.getConfiguration(), event.getCurrentURL(), sRemovedVersionUrl, sAddedVersionUrl);
        }
        /**
         * Convenience overload for callers that already hold versioned URIs; it also passes the
         * raw previous version for the in-use check.
         */
        private boolean generateTrs20EventsForVersionedResource(RRSResourceEvent event, String sPreviousVersionUrl, String sVersionedUrl_Removed, String sVersionedUrl_Added) {
            return generateTrs20EventsForVersionedResource(event.getProjectURL(), event.getConfiguration(), event.getCurrentURL(), sPreviousVersionUrl, sVersionedUrl_Removed, sVersionedUrl_Added);
        }

        /**
         * Converts non-blank raw version URIs to versioned form, leaving blank ones null, and
         * forwards the raw removed URI as the previous version for the in-use check.
         */
        private boolean generateTrs20EventsForVersionedResource(
                String sProjectUri,
                String sConfigurationUri,
                String sConceptUri,
                String sRemovedVersionUrl,
                String sAddedVersionUrl) {
            String sVersionedUrl_Removed = null;
            String sVersionedUrl_Added = null;
            if (!TrsHelper.isBlank(sRemovedVersionUrl)) {
                sVersionedUrl_Removed = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sRemovedVersionUrl);
            }
            if (!TrsHelper.isBlank(sAddedVersionUrl)) {
                sVersionedUrl_Added = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned(sAddedVersionUrl);
            }

            return generateTrs20EventsForVersionedResource(sProjectUri, sConfigurationUri, sConceptUri, sRemovedVersionUrl, sVersionedUrl_Removed, sVersionedUrl_Added);
        }

        private boolean generateTrs20EventsForVersionedResource(
                        String sProjectUri, String sConfigurationUri, String sConceptUri, String sPreviousVersionUrl, String sVersionedUrl_Removed, String sVersionedUrl_Added) {
            // Core step shared by all overloads. Nothing happens and false is returned when both
            // versioned URIs are null.
            if (sVersionedUrl_Removed != null || sVersionedUrl_Added != null) {
                // Different URIs, or only an added one, mean a real version change. Example:
                // removed R1 and added R2 emit CREATION R2, possibly DELETION R1, and record R1 as
                // unselected and R2 as selected for the configuration.
                if (sVersionedUrl_Removed == null || !sVersionedUrl_Removed.equals(sVersionedUrl_Added)) {
                    if (sVersionedUrl_Added != null) {
                        addTrs20Event(new ChangeLogEvent(ChangeLogEvent.EventType.CREATION, sVersionedUrl_Added));
                    }
                    // A removed versioned resource is deleted from TRS 2.0 only when that option
                    // is on and no other configuration of the project still selects the previous
                    // version.
                    if (trsEnv.PROP_RemoveUnusedVersionedResources && sVersionedUrl_Removed != null) {
                        if (isVersionNotInUse(sProjectUri, sConceptUri, sConfigurationUri, sPreviousVersionUrl)) {
                            addTrs20Event(new ChangeLogEvent(ChangeLogEvent.EventType.DELETION, sVersionedUrl_Removed));
                        }
                        else {
                            logger.trace(new StringBuilder()
                                            .append("Not DELETING ")
                                            .append(sVersionedUrl_Removed)
                                            .append(" because it is still in use")
                                            .toString());
                        }
                    }
                    // The selection change is recorded whether or not a DELETION was emitted.
                    configChanges.add(sConfigurationUri, sVersionedUrl_Removed, sVersionedUrl_Added);
                    return true;
                } else {
                    // Old Version URI == New Version URI => only emit MODIFIED instead of CREATION+DELETION
                    ChangeLogEvent changeLogEvent = new ChangeLogEvent(ChangeLogEvent.EventType.MODIFICATION, sVersionedUrl_Removed);
                    // Equal URIs: a single MODIFICATION, no selection change recorded, and false
                    // returned.
                    addTrs20Event(changeLogEvent);
                    logger.tracef("Creating a TRS MODIFICATION event because the Old Version = New Version for resource <%s>", sVersionedUrl_Removed);
                }
            }

           return false;
        }

        /**
         * Decides whether a version may be deleted from TRS 2.0. A project that is not opted in
         * counts as not in use, and a project with no known configurations counts as in use, so
         * nothing is deleted for it.
         */
        private boolean isVersionNotInUse(
                String sProjectUri,
                String sConceptUri,
                String sConfigurationUri_Processed,
                String sVersionUri) {

            if(!trsEnv.isProjectOptedIn(sProjectUri)) {
                return true;
            }

            // Find list of other configurations being tracked (selected) in same project
            Collection<String> listConfigurations = trsEnv.findConfigurationsForProject(sProjectUri);

            if (listConfigurations == null) {
                // no configurations known for the project
                return false;
            }

            // One CoreParams object is reused; both of its fields are overwritten on each pass, so
            // nothing carries over from one configuration to the next.
            CoreParams coreParams = new CoreParams();

            // The configuration being processed is skipped, since the change being processed moves
            // it away from this version.
            for (String sConfigurationUri : listConfigurations) {
                // See if another config is already using this version
                if (!sConfigurationUri.equals(sConfigurationUri_Processed)) {
                    coreParams.setConceptUri(sConceptUri);
                    coreParams.setConfigurationUri(sConfigurationUri);
                    // The first other configuration whose current version of the concept equals
                    // this version keeps it in use.
                    if (sVersionUri.equals(trsEnv.SERVICE_ConfigurationCache.getVersion(coreParams))) {
                        logger.trace(new StringBuilder("isVersionNotInUse: version ").append(sVersionUri).append(" is in config ").append(sConfigurationUri).toString());
                        return false;
                    }
                }
            }

            logger.trace(new StringBuilder("isVersionNotInUse: version ").append(sVersionUri).append(" is not selected by any config").toString());
            // Reached only when no other configuration of the project selects the version.
            return true;
        }

        /**
         * Runs a usage query in the event's project and configuration and writes a TRS 1.0
         * MODIFICATION entry for each result row.
         */
        private void generateChangeLogEventsForTypeUsage(TypeUsage typeUsage, TypeUpdated eventTypeUpdated) {
            String sQuery = null;

            // The query variable is named resource, which must match the binding name read from
            // each result below.
            switch (typeUsage) {
            case Attribute:
                sQuery = queryForAttributeUsage("resource", eventTypeUpdated.getCurrentURL());
                break;

            case Link:
                sQuery = queryForLinkUsage("resource", eventTypeUpdated.getCurrentURL());
                break;

            default:
                // Reached only for a TypeUsage value without a query case; no query is run then.
                logger.error("Missing a switch case in processing of a type event.");
                return;
            }

            QueryParams params = new QueryParams();
            params.setPreauthorizedUser();
            params.setProjectContext(eventTypeUpdated.getProjectURL());
            params.setConfigurationUri(eventTypeUpdated.getConfiguration());
            params.setQuery(sQuery);
            // The query runs with preauthorized user parameters and the updated type's own project
            // and configuration.
            IServiceResponse response = IQueryService.QUERY.execute(params);
            QueryResults results = (QueryResults) response.getAdapter(QueryResults.class);
            // A null result list adds nothing.
            List<Result> liQueryResults = results.getResults();
            if (liQueryResults != null) {
                for (Result result : liQueryResults) {
                    String sResourceUri = result.getBindingByName("resource").getUri();
                    ChangeLogEvent changeLogEvent =
                                    new ChangeLogEvent(ChangeLogEvent.EventType.MODIFICATION, sResourceUri);
                    addTrs10Event(changeLogEvent);

                    if (logger.isDebugEnabled()) {
                        switch (typeUsage) {
                        case Attribute:
                            logger.debug(new StringBuilder(
                                "Subsequent modification event for artifact <").append(sResourceUri).append("> containing attribute <").append(eventTypeUpdated.getCurrentURL()).append(">").toString());
                            break;

                        case Link:
                            logger.debug(new StringBuilder(
                                "Subsequent modification event for artifact <").append(sResourceUri).append("> containing link <").append(eventTypeUpdated.getCurrentURL()).append(">").toString());
                            break;

                        }
                    }
                }
            }
        }

        /**
         * Builds SPARQL selecting resources whose artifact type lists the given attribute, which
         * hold at least one value of that attribute's matching property, and which are part of the
         * resources storage area.
         */
        private String queryForAttributeUsage(String sQueryField, String sAttributeTypeUri) {
            StringBuilder sparqlQuery = new StringBuilder();
            sparqlQuery.append("PREFIX rdf: <").append(XmlNamespaces.Rdf.getURL()).append("> \n");
            sparqlQuery.append("PREFIX dcterms: <").append(XmlNamespaces.DcTerms.getURL()).append("> \n");
            sparqlQuery.append("PREFIX rm: <").append(XmlNamespaces.RRS30.getURL()).append("> \n");
            sparqlQuery.append("SELECT ?").append(sQueryField).append("\n");
            sparqlQuery.append("WHERE { \n");
            sparqlQuery.append("?rmType rm:hasAttribute ?attribute .\n");
            // VALUES pins ?attribute to the single updated attribute URI.
            sparqlQuery.append("VALUES ?attribute { <");
            sparqlQuery.append(sAttributeTypeUri).append("> }\n");
            sparqlQuery.append("?attribute rm:matchingProperty ?attributeMatchingProperty .\n");
            sparqlQuery.append("?").append(sQueryField).append(" rm:ofType ?rmType .\n");
            // This pattern keeps only resources that actually carry a value for the attribute's
            // matching property.
            sparqlQuery.append("?").append(sQueryField).append(" ?attributeMatchingProperty ?any_attributeMatchingProperty .\n");
            sparqlQuery.append("?").append(sQueryField);
            sparqlQuery.append(" dcterms:isPartOf <");
            // The resources storage URL limits results to stored artifacts.
            sparqlQuery.append(trsEnv.STORAGEURL_Resources);
            sparqlQuery.append("> .\n");
            sparqlQuery.append("}\n");
            return sparqlQuery.toString();
        }

        /**
         * Builds SPARQL selecting the subjects of rm:Link statements whose predicate is the given
         * link type, where the link lies in the links storage and the subject in the resources
         * storage.
         */
        private String queryForLinkUsage(String sQueryField, String sLinkTypeUri) {
            StringBuilder sparqlQuery = new StringBuilder();

            sparqlQuery.append("PREFIX rdf: <").append(XmlNamespaces.Rdf.getURL()).append("> \n");
            sparqlQuery.append("PREFIX dcterms: <").append(XmlNamespaces.DcTerms.getURL()).append("> \n");
            sparqlQuery.append("PREFIX rm: <").append(XmlNamespaces.RRS30.getURL()).append("> \n");
            sparqlQuery.append("SELECT ?").append(sQueryField).append("\n");
            sparqlQuery.append("WHERE { \n");
            sparqlQuery.append("?linkUrl rdf:predicate ?linkType .\n");
            // VALUES pins ?linkType to the single updated link type URI.
            sparqlQuery.append("VALUES ?linkType { <");
            sparqlQuery.append(sLinkTypeUri).append("> }\n");
            sparqlQuery.append("?linkUrl rdf:type rm:Link .\n");
            // The subject, bound to the requested variable name, is what the caller reports as
            // modified.
            sparqlQuery.append("?linkUrl rdf:subject ?").append(sQueryField).append(" .\n");
            sparqlQuery.append("?linkUrl dcterms:isPartOf <");
            sparqlQuery.append(trsEnv.STORAGEURL_Links);
            sparqlQuery.append("> .\n");
            sparqlQuery.append("?").append(sQueryField);
            sparqlQuery.append(" dcterms:isPartOf <");
            sparqlQuery.append(trsEnv.STORAGEURL_Resources);
            sparqlQuery.append("> .\n");
            sparqlQuery.append("}\n");
            return sparqlQuery.toString();
        }

        /**
         * TRS 2.0 exposes a link event only when it is not an update and its link type is a type
         * resource in the project's type system whose owl:sameAs, if any, is not among the
         * restricted OSLC link types. Example: a created link whose type has no sameAs is exposed;
         * one whose type is unknown to the type system is not.
         */
        private boolean isTrs20ExposedLinkEvent(LinkEvent linkEvent) {
            if (linkEvent instanceof LinkUpdated) {
                // Updated link events are not exposed
                return false;
            }
            // Only link types known to the type system whose sameAs is not a restricted OSLC link type are exposed.
            IProjectTypeSystem typeSystem = trsEnv.getProjectTypeSystem(linkEvent.getProjectURL(), linkEvent.getConfiguration());
            String sLinkType = linkEvent.getLinkType();
            if (typeSystem != null && !TrsHelper.isBlank(sLinkType)) {
                Resource resourceLinkType = typeSystem.getTypeResource(linkEvent.getLinkType());
                if (resourceLinkType != null) {
                    Statement statementSameAs = resourceLinkType.getProperty(OWL.sameAs);
                    if (statementSameAs != null) {
                        // A sameAs pointing at a restricted OSLC link type hides the event from
                        // TRS 2.0.
                        if (DerivedLinksRestService.restrictedOSLCLinkTypes.contains(statementSameAs.getResource().getURI())) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            // A missing type system, blank link type or unknown type resource all mean the event
            // is not exposed.
            return false;
        }
        /**
         * Creates the list on the first entry; postProcess relies on null meaning no entries.
         */
        private void addTrs10Event(ChangeLogEvent event) {
            if (listTrs10Events == null) {
                listTrs10Events = new ArrayList<ChangeLogEvent>();
            }
            listTrs10Events.add(event);
        }

        /**
         * Same lazy creation for TRS 2.0 entries.
         */
        private void addTrs20Event(ChangeLogEvent event) {
            if (listTrs20Events == null) {
                listTrs20Events = new ArrayList<ChangeLogEvent>();
            }
            listTrs20Events.add(event);
        }

        /**
         * Null or empty lists are skipped so the TRS 2.0 list stays null when nothing was added.
         */
        private void addTrs20Events(List<ChangeLogEvent> listTrs20ChangeLogEvents) {
            if ((listTrs20ChangeLogEvents != null) && (!listTrs20ChangeLogEvents.isEmpty())) {
                if (listTrs20Events == null) {
                    listTrs20Events = new ArrayList<ChangeLogEvent>();
                }
                listTrs20Events.addAll(listTrs20ChangeLogEvents);
            }
        }
    }

    /**
     * Selection changes for one configuration, grouped by kind and handed to the selections
     * service as an ISelectionChange.
     */
    private static final class SelectionsModification implements IConfigSelectionsService.ISelectionChange {
        private List<String> listUnselectedResources = null; // versioned URIs that are no longer selected (previous versions)
        // listSelectedResources holds the newly selected versioned URIs of resources that had a previous version
        private List<String> listSelectedResources = null;
        private List<String> listNewResources = null; // versioned URIs of new resources which have no previous version

        protected SelectionsModification() {
        }

        /**
         * Sorts one change into the lists. Example: (null, V2) adds V2 to the new list; (V1, V2)
         * adds V1 to unselected and V2 to selected; (V1, null) adds V1 to unselected only; (null,
         * null) adds nothing.
         */
        protected void add(String sVersionedUrl_Removed, String sVersionedUrl_Added) {
            if (sVersionedUrl_Removed == null && sVersionedUrl_Added != null) {
                if (listNewResources == null) {
                    listNewResources = new ArrayList<String>();
                }
                listNewResources.add(sVersionedUrl_Added);
            } else {
                if (sVersionedUrl_Removed != null) {
                    if (listUnselectedResources == null) {
                        listUnselectedResources = new ArrayList<String>();
                    }
                    listUnselectedResources.add(sVersionedUrl_Removed);
                }
                if (sVersionedUrl_Added != null) {
                    if (listSelectedResources == null) {
                        listSelectedResources = new ArrayList<String>();
                    }
                    listSelectedResources.add(sVersionedUrl_Added);
                }
            }
        }

        /* (non-Javadoc)
         * @see com.ibm.rdm.fronting.server.services.trs.IConfigSelectionsService.ISelectionChange#getUnselected()
         */
        @Override
        public List<String> getUnselected() {
            // These getters return null, not an empty list, when no change of that kind was added.
            return listUnselectedResources;
        }

        /* (non-Javadoc)
         * @see com.ibm.rdm.fronting.server.services.trs.IConfigSelectionsService.ISelectionChange#getSelected()
         */
        @Override
        public List<String> getSelected() {
            return listSelectedResources;
        }

        /* (non-Javadoc)
         * @see com.ibm.rdm.fronting.server.services.trs.IConfigSelectionsService.ISelectionChange#getNew()
         */
        @Override
        public List<String> getNew() {
            return listNewResources;
        }
    }

    /**
     * Map from configuration URI to its SelectionsModification, created on the first add; add is
     * public through the interface so ShapeHelper can record changes too.
     */
    private static final class ConfigurationChanges implements IConfigSelectionsService.IConfigChanges {
        private Map<String, SelectionsModification> mapConfigModifications = null;

        protected ConfigurationChanges() {
        }

        /* (non-Javadoc)
         * @see com.ibm.rdm.fronting.server.services.trs.IConfigSelectionsService.IConfigChanges#add(java.lang.String, java.lang.String, java.lang.String)
         */
        @Override
        public void add(String sConfigurationUri, String sUnselectedUri, String sSelectedUri) {
            SelectionsModification configurationModification = null;

            if (mapConfigModifications == null) {
                mapConfigModifications = new HashMap<String, SelectionsModification>();
            }
            else {
                // Before the first add the map does not exist, so the lookup happens only once it
                // does.
                configurationModification = mapConfigModifications.get(sConfigurationUri);
            }
            // A configuration seen for the first time gets a new entry; later adds for the same
            // URI accumulate into it.
            if (configurationModification == null) {
                configurationModification = new SelectionsModification();
                mapConfigModifications.put(sConfigurationUri, configurationModification);
            }

            configurationModification.add(sUnselectedUri, sSelectedUri);
        }

        /**
         * True until the first add; add never leaves the map empty afterwards.
         */
        protected boolean isEmpty() {
            if (mapConfigModifications == null) {
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Requires at least one earlier add, as the map is null before that; postProcess checks
         * isEmpty first.
         */
        protected Set<Map.Entry<String, SelectionsModification>> entrySet() {
            return mapConfigModifications.entrySet();
        }
    }

    /**
     * Lets one submitted task be both run and asked for its name.
     */
    static interface NamedRunnable extends Runnable, INameable {}
    // A single-threaded executor used for serial execution of processing of TRS events.
    private final ListeningExecutorService serialExecutor = RRSConcurrency.registerExecutor(
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), RRSConcurrency.makeThreadFactory("Tracked Resource Set Event Processing (serial)")));
    /**
     * Get the number of events which have not yet been processed.
     *
     * @return the number of submitted events still waiting to be processed
     */

    public int getNumberOfUnprocessedEvents() {
        // Reads the counter without waiting for the executor; the value includes the batch
        // currently running.
        return unprocessedEvents.get();
    }
}
