/*
 * Runs configuration updaters on a fixed pool of ten named threads and keeps a shared queue of
 * those that are queued or running. Each updater gets a snapshot of the updaters queued before it,
 * and waitForUpdates drains that snapshot by calling wait on each one, so later work can block on
 * earlier work for the same configuration. When a ConfigurationUpdater finishes, its timestamp
 * goes to the nearest earlier ConfigurationUpdater still queued, or is saved if none is left. An
 * exception from any updater marks the manager failed, which stops timestamp handling and makes
 * later calls log an error.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ibm.team.vvc.server.common.metrics.SessionMetrics;
import com.ibm.team.vvc.server.core.metadata.Conf;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public final class ConfigurationManager {

    /**
     * When non-null, all update requests are ignored and this value is logged as the reason
     */
    public static String ignoreUpdateRequests;

    private static final int NUMBER_OF_UPDATER_THREADS = 10;
    private static final ExecutorService executorService =
            Executors.newFixedThreadPool(NUMBER_OF_UPDATER_THREADS,
                    new ThreadFactoryBuilder().setNameFormat("ConfigurationManager-%d").build());
    private static final Queue<IUpdater> updaterQueue = new ConcurrentLinkedQueue<IUpdater>();
    /**
     * Set once an updater throws and never cleared here; reportState logs it on each run and
     * waitForUpdates call.
     */
    private static boolean failed = false;

    private ConfigurationManager() {
    }

    /**
     * Queues a configuration update and runs it on the updater thread pool.
     * The updater receives a snapshot of the updaters queued before it.
     * @param updater
     */
    public static synchronized void run(final IUpdater updater) {
        if (ignoreUpdateRequests != null) {
            Logger.getLogger(ConfigurationManager.class).info(new StringBuilder().append("Ignoring update request: ").append(ignoreUpdateRequests).toString());
            return;
        }

        reportState();
        final Queue<IUpdater> updaters = updaterQueue;
        // The snapshot is a copy, so draining it in waitForUpdates leaves the shared queue intact.
        updater.setPreviousUpdaters(new ConcurrentLinkedQueue<IUpdater>(updaters));
        updaters.add(updater);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    updater.run();
                    /* update timestamp if needed */
                    synchronized (updaters) {
                        if (!failed && updater instanceof ConfigurationUpdater) {
                            final ConfigurationUpdater cu = (ConfigurationUpdater) updater;
                            ConfigurationUpdater delegate = null;

                            /* hand the timestamp to the closest preceding ConfigurationUpdater, or save it if there is none */
                            for (IUpdater item : updaters) {
                                if (item == cu) {
                                    if (delegate != null)
                                        delegate.setTimestamp(cu.getTimestamp());
                                    else
                                        cu.saveTimestamp();
                                    break;
                                }
                                if (item instanceof ConfigurationUpdater)
                                    delegate = (ConfigurationUpdater) item;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.getLogger(ConfigurationManager.class).error(e.getLocalizedMessage(), e);
                    setFailedState();
                } finally {
                    // Removed whether it succeeded or failed, so later snapshots never include it.
                    updaters.remove(updater);
                }
            }
        });
    }

    public static void waitForUpdates(String configuration) {
        reportState();
        // Snapshot of everything queued right now, including updaters that are still running.
        final Queue<IUpdater> previousUpdaters = new ConcurrentLinkedQueue<IUpdater>(updaterQueue);
        waitForUpdates(previousUpdaters, configuration);
    }

    public static void waitForUpdates(Queue<IUpdater> previousUpdaters, String... configurations) {
        final long timestamp = System.currentTimeMillis();
        try {
            while (!previousUpdaters.isEmpty()) {
                // poll empties the given queue as it goes; for the initializers here, wait returns
                // at once unless the updater matches one of the configurations and is still
                // unfinished.
                previousUpdaters.poll().wait(configurations);
            }
        } finally {
            SessionMetrics.instance.increase("configurationManager_waitForUpdates", System.currentTimeMillis() - timestamp);
        }
    }

    private static void reportState() {
        if (failed)
            Logger.getLogger(ConfigurationManager.class).error("VVC server is in invalid state and must be re-started.");
    }

    public static void setFailedState() {
        failed = true;
    }

    public static void stop() {
        // Lets submitted updaters finish, but any later submission from run is rejected by the
        // executor.
        executorService.shutdown();
    }

    /**
     * Updates for configurations whose Conf refers to the same space object exclude each other,
     * while those on different space objects can run in parallel.
     */
    static void doSynchronizedMappingUpdate(final Conf conf, final Runnable runnable) {
        /* lock the configuration space so that updates on it run one at a time */
        synchronized (conf.space) {
            runnable.run();
        }
    }
}
