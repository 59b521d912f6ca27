/*
 * When a project opts in, this code queues TRS change log events and rebuilds the CM selections
 * resources for the project's baselines. publishProjectBaselines is the entry point. It checks the
 * default configuration and the component list, then calls updateObjectTypesInTrs once for the
 * default configuration. After that it runs publishComponentBaselines for each component, which
 * calls publishExistingConfiguration for each non-default configuration that has a selections URI.
 * Every event goes into the EventProcessResults given to the constructor, and one
 * InterimProjectDataWrapper is shared by all components so prepared project data can be reused.
 */
package com.ibm.rdm.fronting.server.services.trs.internal.eventProc;

import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.services.trs.internal.ChangeLogEvent;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsEnvironment;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsLogger;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsService;
import com.ibm.rdm.fronting.server.services.trs.internal.VersionedResourceCollector;
import com.ibm.rdm.fronting.server.services.trs.internal.VersionedShapeHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// This class is responsible for handling the event that a project has opted in
// and setting up the Change Log storage and Selections for all baselines.

public class OnProjectOptInTask {
    private static final PerfLog.Logger logger = PerfLog
            .getLogger(OnProjectOptInTask.class);

    /**
     * Sink shared by every method here: object types go in as TRS 1.0 events, while shapes,
     * configurations, selections and extra resources go in as TRS 2.0 events.
     */
    private final EventProcessResults results;
    private final TrsEnvironment trsEnv;
    private final String sProjectUri;

    public OnProjectOptInTask(final EventProcessResults results,
            final String sProjectUri) {
        this.results = results;
        this.trsEnv = TrsEnvironment.instance();
        this.sProjectUri = sProjectUri;
    }

    /**
     * Returns without queuing anything when the default configuration is blank or the project has
     * no components; both cases are only logged.
     */
    public void publishProjectBaselines() {
        final String sDefaultConfigurationUri = trsEnv
                .getProjectDefaultConfiguration(sProjectUri);
        final Collection<String> listComponents = trsEnv
                .getAllComponentsForProject(sProjectUri);

        if (CharUtil.isNullOrBlank(sDefaultConfigurationUri)) {
            OnProjectOptInTask.logger
                    .errorf("Cannot detect the default configuration in project <%s>",
                            sProjectUri);
            // cannot recover from this
            return;
        }
        if (listComponents == null || listComponents.isEmpty()) {
            OnProjectOptInTask.logger.errorf("No components in project <%s>",
                    sProjectUri);
            // cannot recover from this
            return;
        }
        // add the default configuration's object types and shapes to the TRS changelog
        // create the CM selections resources for other configurations
        updateObjectTypesInTrs(sDefaultConfigurationUri);
        // Created once per project, not per component, so data prepared lazily by get() is reused
        // for every component's configurations.
        final InterimProjectDataWrapper interimProjectDataWrapper = new InterimProjectDataWrapper(
                sProjectUri);
        for (final String sComponentUri : listComponents) {
            publishComponentBaselines(sComponentUri,
                    sDefaultConfigurationUri, interimProjectDataWrapper);
        }
    }

    /**
     * Publishes every configuration of one component except the default, whose content already
     * went into the change log through updateObjectTypesInTrs.
     */
    private void publishComponentBaselines(final String sComponentUri,
            final String sDefaultConfigurationUri,
            final InterimProjectDataWrapper interimProjectDataWrapper) {
        final Collection<String> listConfigurations = trsEnv
                .getAllConfigurationsForComponent(sComponentUri);

        if (listConfigurations == null || listConfigurations.isEmpty()) {
            OnProjectOptInTask.logger.errorf(
                    "Cannot retrieve configurations from <%s>, project <%s>",
                    sComponentUri, sProjectUri);
            // abandoning this component at this point
            return;
        }
        // For example, a component whose only configuration is the default ends here, while one
        // with {default, X} goes on and publishes X.
        if (listConfigurations.size() == 1
                && listConfigurations.contains(sDefaultConfigurationUri)) {
            OnProjectOptInTask.logger
                    .debugf("Component <%s> in project <%s> does not have any configurations other than the default one",
                            sComponentUri, sProjectUri);
            // not a problem
            return;
        }
        // Seeded with the default and grown in iteration order, then handed to the collector, so
        // what is collected for a configuration can depend on which configurations came before it.
        final ArrayList<String> listConfigurationsProcessed = new ArrayList<String>();
        listConfigurationsProcessed.add(sDefaultConfigurationUri);
        for (final String sConfigurationUri : listConfigurations) {
            if (sDefaultConfigurationUri.equals(sConfigurationUri)) {
                // default already in changelog
                continue;
            }
            final String sSelectionsUri = trsEnv
                    .configurationToSelectionsUri(sConfigurationUri);
            // A configuration skipped here is also left out of the processed list, so later
            // configurations are collected without it.
            if (sSelectionsUri == null) {
                // we expect all configurations to have a
                // CM-provided matching selections resource;
                // skip any that don't and carry on.
                continue;
            }
            publishExistingConfiguration(sConfigurationUri, sSelectionsUri,
                    listConfigurationsProcessed, interimProjectDataWrapper);
            // Added only after publishing, so a configuration's own URI is never in the list
            // passed while it is collected.
            listConfigurationsProcessed.add(sConfigurationUri);
        }
    }

    /**
     * Queues a TRS 1.0 MODIFICATION event for each object type in the configuration's type system,
     * and a TRS 2.0 MODIFICATION event for each non-blank versioned shape URI.
     */
    private void updateObjectTypesInTrs(final String sConfigurationUri) {
        List<String> listObjectTypes = null;
        // retrieve the default configuration's type system
        // and modify all items in it
        final IProjectTypeSystem typeSystem = trsEnv.getProjectTypeSystem(
                sProjectUri, sConfigurationUri);
        // A missing type system only skips the object type events, and the shape events below are
        // still queued.
        if (typeSystem == null) {
            OnProjectOptInTask.logger
                    .errorf("[updateObjectTypesInTrs] Cannot retrieve the type system for configuration <%s> in project <%s>",
                            sConfigurationUri, sProjectUri);
            // continue anyway
        } else {
            listObjectTypes = typeSystem.findAllObjectTypeUris();
        }
        if (listObjectTypes != null && !listObjectTypes.isEmpty()) {
            for (final String sObjectTypeUri : listObjectTypes) {
                results.addTrs10Event(
                        ChangeLogEvent.EventType.MODIFICATION, sObjectTypeUri);
            }
        }
        // Shapes are looked up by configuration URI alone, separately from the type system fetched
        // above.
        final List<String> listVersionedShapes = VersionedShapeHelper
                .getShapeUrisForObjectTypes(sConfigurationUri);
        if (listVersionedShapes == null || listVersionedShapes.isEmpty()) {
            return;
        }
        for (final String sVersionedShapeUri : listVersionedShapes) {
            if (CharUtil.isNullOrBlank(sVersionedShapeUri)) {
                // non fatal
                continue;
            }
            results.addTrs20Event(
                    ChangeLogEvent.EventType.MODIFICATION,
                    sVersionedShapeUri);
        }
    }

    /**
     * Collects the configuration's members, replaces the selections resource content with them,
     * and then queues CREATION events for the configuration, its selections and each extra
     * resource the collector reported.
     */
    private void publishExistingConfiguration(
            final String sConfigurationUri, final String sSelectionsUri,
            final ArrayList<String> listConfigurationsProcessed,
            final InterimProjectDataWrapper interimProjectDataWrapper) {
        // write out the selections resource and several change log events

        final ArrayList<String> listConfigMembers = new ArrayList<String>();
        // Filled by the collector with URIs that need their own CREATION events, apart from the
        // selections members.
        final ArrayList<String> listExtraCreations = new ArrayList<String>();
        // go through the members for this configuration and add those that
        // are not in the list of processed configurations to the extra and
        // selections triples
        VersionedResourceCollector
                .collectVersionedResourcesInConfiguration(OnProjectOptInTask.logger,
                        listConfigMembers, listExtraCreations,
                        listConfigurationsProcessed, sProjectUri,
                        interimProjectDataWrapper.get(), sConfigurationUri);
        // Timing output goes to the TRS 2.0 query log, and each timing call is made only when that
        // logger is enabled.
        final PerfLog perfQueryLogger = PerfLog.getInstanceForLogger(
                TrsLogger.logTrs20Query, this,
                "publishExistingConfiguration", false);

        perfQueryLogger.setShowMemoryUsage(true);
        perfQueryLogger.setMsNonCommsThreshold(-1L);

        if (perfQueryLogger.isEnabled()) {
            perfQueryLogger
                    .startTimingf(
                            "finished resetting CM Selections for configuration <%s>",
                            sConfigurationUri);
        }
        // The selections content is replaced with exactly the members collected above, so an empty
        // member list still resets the resource.
        TrsService
                .instance()
                .cmSelectionsService()
                .resetSelectionsContent(sProjectUri, sSelectionsUri,
                        listConfigMembers);

        if (perfQueryLogger.isEnabled()) {
            // Starting a second labelled timing here splits the selections reset from the event
            // queuing that follows.
            perfQueryLogger
                    .startTimingf(
                            "finished adding change log events for configuration <%s>",
                            sConfigurationUri);
        }
        // Events are queued in this order: configuration, selections, then extras, and blank URIs
        // are skipped at each step.
        if (!CharUtil.isNullOrBlank(sConfigurationUri)) {
            results.addTrs20Event(
                    ChangeLogEvent.EventType.CREATION,
                    sConfigurationUri);
        }
        if (!CharUtil.isNullOrBlank(sSelectionsUri)) {
            results.addTrs20Event(
                    ChangeLogEvent.EventType.CREATION,
                    sSelectionsUri);
        }
        for (final String sUri : listExtraCreations) {
            if (CharUtil.isNullOrBlank(sUri)) {
                // non fatal
                continue;
            }
            results.addTrs20Event(
                    ChangeLogEvent.EventType.CREATION, sUri);
        }
        if (perfQueryLogger.isEnabled()) {
            perfQueryLogger.endTiming();
        }
    }

    /**
     * Lazily holds the project data that the collector uses, for a single project URI.
     */
    private static class InterimProjectDataWrapper {
        private final String sProjectUri;
        private VersionedResourceCollector.InterimProjectData interimProjectData = null;

        protected InterimProjectDataWrapper(final String sProjectUri) {
            this.sProjectUri = sProjectUri;
        }

        /**
         * When the configuration flag is off, this returns null on every call and nothing is
         * prepared. When the flag is on, the first call prepares the data inside the synchronized
         * block, and the second null check stops a racing thread from preparing it again. Later
         * calls return the cached object.
         */
        protected VersionedResourceCollector.InterimProjectData get() {
            // if caching is enabled
            if (interimProjectData == null
                    && Config.getInstance()
                            .getRDMTRS20RebasePreserveInterimProjectData()) {
                synchronized (this) {
                    if (interimProjectData == null) {
                        interimProjectData = VersionedResourceCollector
                                .prepareInterimProjectData(sProjectUri);
                    }
                }
            }
            return interimProjectData;
        }
    }
}
