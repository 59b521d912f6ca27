/*
 * Initializes one configuration by linking a list of mapping URIs to its stored configuration
 * resource and then announcing the result as a configuration event. Subclasses decide what to wait
 * for, where the mappings come from and how the checksum is found, and run calls these three hooks
 * in that order. After the mappings are linked, run clears the configuration from a persisted list
 * of unfinished initializations. That list is written when the initializer is built (if asked) and
 * is cleared only after a successful run, so a configuration whose run throws stays listed. Other
 * updaters block in wait on the completion semaphore until run has finished, whether it succeeded
 * or failed.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import com.ibm.team.vvc.server.common.metrics.SessionMetrics;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.SessionMetricsInfo;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.events.EventLogService;
import com.ibm.team.vvc.server.core.services.internal.BinaryResourceService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.util.LifetimeMetrics;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;

import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

public abstract class AbstractConfigurationInitializer implements IUpdater {

    /**
     * INIT and UNARCHIVE differ here only in the event type sent at the end of linking: UNARCHIVED
     * for UNARCHIVE, COMPLETED otherwise.
     */
    public static enum Mode { INIT, UNARCHIVE }

    private static final Logger logger = Logger.getLogger(AbstractConfigurationInitializer.class);
    private static final ConfigurationResourceService confService = RequestContext.SYSTEM_CONTEXT.getService(ConfigurationResourceService.class);
    /**
     * Key of the persisted list of configurations whose initialization has not completed; the same
     * string literal is also the lock held around every read-modify-write of that list.
     */
    private static final String UNINITIALIZED_CONFIGURATIONS = "ConfigurationIntializerList";
    protected final Conf conf;
    /**
     * Starts at -1 permits so no tryAcquire can succeed before run ends; run then releases
     * Integer.MAX_VALUE, leaving MAX_VALUE - 1 permits, and each later wait call takes one permit
     * without giving it back.
     */
    protected Semaphore completionSemaphore = new Semaphore(-1);
    protected final boolean mutableConfiguration;
    protected final Mode mode;

    /**
     * @param rememberConfigurations true to update the list of uninitialized configurations saved on disk
     */
    public AbstractConfigurationInitializer(String configuration, boolean mutableConfiguration, boolean rememberConfigurations, Mode mode) {
        this.conf = MetadataModelManager.getConf(configuration);
        this.mutableConfiguration = mutableConfiguration;
        this.mode = mode;

        // Recorded at construction, before run starts, so if run never completes the entry remains
        // for ConfigurationInitializer.init to pick up.
        if (rememberConfigurations)
            rememberUninitializedConfiguration(configuration);
    }

    protected abstract void waitForDependenciesUpdates();
    protected abstract List<String> findMappings();
    protected abstract BigInteger getChecksum(List<String> mappings);

    /**
     * A failure in any step skips forgetUninitializedConfiguration, so the entry stays persisted;
     * the finally block still frees waiters and records the time elapsed since info.timestamp.
     */
    @Override
    public void run() {
        SessionMetricsInfo info = new SessionMetricsInfo();
        info.description = new StringBuilder().append("Initializing ").append(conf.getUri()).toString();

        try {
            waitForDependenciesUpdates();
            List<String> mappings = findMappings();
            linkMappingsToConfiguration(mappings);
            forgetUninitializedConfiguration(conf.getUri());
        } finally {
            // Releasing a very large count opens the semaphore for every current and later waiter;
            // without it, callers blocked in wait would never return.
            completionSemaphore.release(Integer.MAX_VALUE);
            SessionMetrics.instance.increase("configurationManager_initTime", System.currentTimeMillis() - info.timestamp);
            SessionMetrics.instance.addInfo(info);
        }
    }

    private void linkMappingsToConfiguration(List<String> mappings) {
        logger.info(String.format("Adding %d mappings to configuration %s", mappings.size(), Util.id(conf.getUri())));

        LifetimeMetrics.getInstance().updateLinkedMappings(conf.getUri(), mappings.size());

        // With no mappings the stored resource is left untouched, but the metrics and the
        // completion event are still produced.
        if (!mappings.isEmpty()) {
            ConfigurationResource cr = confService.load(conf.getUri());
            // The resource is expected to have no selects yet; with assertions disabled, the
            // mappings are appended to whatever is already there.
            assert cr.getSelects().isEmpty();
            cr.getSelects().addAll(mappings);
            cr.setChecksum(getChecksum(mappings));
            cr.setChecksumModified(new Date());

            confService.update(cr.getSecurityContext(), cr);
        }

        ConfigurationEvent configEvent = new ConfigurationEvent();
        configEvent.setConfiguration(conf.getUri());
        configEvent.setEventType(mode == Mode.UNARCHIVE
                ? ConfigurationEvent.ConfigurationEventType.UNARCHIVED
                : ConfigurationEvent.ConfigurationEventType.COMPLETED);
        configEvent.setPoint(conf.point.getUri());
        configEvent.setConfigurationSpace(conf.space.getUri());
        RequestContext.SYSTEM_CONTEXT.getService(EventLogService.class).notifyEventReceivers(configEvent);

        logger.info(String.format("Configuration initialization completed: %s", Util.id(conf.getUri())));
    }

    @SuppressWarnings("unchecked")
    private void rememberUninitializedConfiguration(String configuration) {
        // Serializes the load, add and save so that two constructors running at once cannot
        // overwrite each other's additions.
        synchronized (UNINITIALIZED_CONFIGURATIONS) {
            configuration = Util.urlToJpi(configuration);
            final BinaryResourceService brs = RequestContext.SYSTEM_CONTEXT.getService(BinaryResourceService.class);
            List<String> list = brs.loadBinaryResource(UNINITIALIZED_CONFIGURATIONS, new LinkedList());

            // Adding only when absent keeps one entry per configuration and skips the save when
            // nothing changed.
            if (!list.contains(configuration)) {
                list.add(configuration);
                brs.saveBinaryResource(UNINITIALIZED_CONFIGURATIONS, list);
                logger.debug(String.format("Saved list of uninitialized configurations: %s", Util.ids(list).toString()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void forgetUninitializedConfiguration(String configuration) {
        synchronized (UNINITIALIZED_CONFIGURATIONS) {
            configuration = Util.urlToJpi(configuration);
            final BinaryResourceService brs = RequestContext.SYSTEM_CONTEXT.getService(BinaryResourceService.class);
            List<String> list = brs.loadBinaryResource(UNINITIALIZED_CONFIGURATIONS, new LinkedList());

            // List.remove(Object) drops only the first match, so the loop clears any duplicates;
            // the list is saved even if nothing was removed.
            while (list.contains(configuration))
                list.remove(configuration);
            brs.saveBinaryResource(UNINITIALIZED_CONFIGURATIONS, list);
            logger.debug(String.format("Saved list of uninitialized configurations: %s", Util.ids(list).toString()));
        }
    }

    /**
     * Once run has finished, tryAcquire succeeds and the call returns at once. Before that,
     * callers whose configurations do not include this one return without waiting, so unrelated
     * updates do not block each other.
     */
    @Override
    public void wait(String... waiterConfigurations) {
        // not yet completed: block only if one of the waiters is this configuration
        if (!completionSemaphore.tryAcquire()) {
            for (String waiter : waiterConfigurations) {
                if (waiter.equals(conf.getUri())) {
                    completionSemaphore.acquireUninterruptibly();
                    return;
                }
            }
        }
    }

}
