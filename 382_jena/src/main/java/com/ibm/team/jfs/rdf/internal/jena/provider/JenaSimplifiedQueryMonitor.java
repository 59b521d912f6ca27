/*
 * Watches running Jena queries from a polling loop and flags each one that passes a per-query user
 * timeout, a configured hard abort timeout or a warning threshold. Indexes call registerIndex to
 * get a JenaSimplifiedIndexQueryMonitor, kept in a map keyed by index number. run() scans that map
 * every HEART_BEAT milliseconds while holding its lock, and checks each index's query map while
 * holding that map's lock. The two timeouts are read in the constructor and re-read whenever the
 * configuration service reports a change; finish() removes that listener and ends the loop.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

import com.ibm.team.jfs.app.config.AbstractConfigurationPropertyChangeListener;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChange;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChangeListener;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.rdf.internal.jena.provider.JenaSimplifiedIndexQueryMonitor.DynamicLevel;
import com.ibm.team.jfs.rdf.internal.jena.provider.JenaSimplifiedIndexQueryMonitor.QueryOperation;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;

public class JenaSimplifiedQueryMonitor implements IJenaQueryMonitor {

    /**
     * Pause between scans, in milliseconds as Thread.sleep takes it, so queries are checked about
     * twice a second and an overrun can be noticed up to roughly this much late.
     */
    public static final int HEART_BEAT = 500;
    /**
     * Checked only at the top of each loop pass, so after finish() the loop can still complete one
     * scan and one sleep before it exits.
     */
    private boolean finish = false;
    /**
     * Guarded by synchronizing on the map itself in registerIndex, deRegisterIndex and run(), so
     * registration waits while a scan is in progress.
     */
    private final Map<Integer, JenaSimplifiedIndexQueryMonitor> queriesForIndex;
    protected final Log log;
    protected final JenaRdfService.ConfigurationPropertyReader configurationPropertyReader;
    /**
     * Both timeouts are in milliseconds; any negative value turns that check off, because every
     * comparison in checkForLongRunningQueries first requires the value to be >= 0.
     */
    protected long warningTimeout = -1;
    protected long abortTimeout = -1;
    protected final ICounterService counterService;
    protected final IConfigurationPropertiesService configurationPropertiesService;
    protected final IConfigurationPropertyChangeListener propertyChangeListener;

    public JenaSimplifiedQueryMonitor(Log log, JenaRdfService.ConfigurationPropertyReader configurationPropertyReader, ICounterService counterService,
            IConfigurationPropertiesService configurationPropertiesService) {
        this.queriesForIndex = new HashMap<Integer, JenaSimplifiedIndexQueryMonitor>();

        this.log = log;
        this.configurationPropertyReader = configurationPropertyReader;
        this.counterService = counterService;
        this.configurationPropertiesService = configurationPropertiesService;

        // Re-reads both timeouts with change logging on whenever any configuration property change
        // is reported; the change collection itself is ignored.
        propertyChangeListener = new AbstractConfigurationPropertyChangeListener() {

            public void configurationChanged(Collection<IConfigurationPropertyChange> propertyChanges) throws ConfigurationPropertyException {
                readProperties(true);
            }
        };
        configurationPropertiesService.addPropertyChangeListener(propertyChangeListener);

        // The first read passes false, so the startup values are not logged as changes from the
        // initial -1.
        readProperties(false);

    }

    /**
     * Each property is read in its own try block, so a failure on one is logged and leaves that
     * field at its previous value while the other is still updated.
     */
    void readProperties(boolean logChanges) {

        // reads the warning threshold and the hard abort timeout, optionally logging any change
        try {
            // The old value is kept to choose the log message: 1000 to 2000 logs both numbers,
            // 1000 to -1 logs it as deactivated with the old value, and -1 to 500 logs it as
            // activated with the new value.
            long tmp = this.warningTimeout;
            warningTimeout = configurationPropertyReader.getLongConfigProperty("jena.query.log.time.threshold"); //$NON-NLS-1$
            if (this.warningTimeout != tmp && logChanges) {
                if (this.warningTimeout >= 0 && tmp >= 0) {
                    String message = NLS.bind(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChanged"), tmp, //$NON-NLS-1$
                            warningTimeout);
                    log.info(message);
                } else if (this.warningTimeout < 0) {
                    String message = NLS.bind(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChangedToDeactivated"), //$NON-NLS-1$
                            tmp);
                    log.info(message);
                } else if (tmp < 0) {
                    String message = NLS.bind(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChangedFromDeactivated"), //$NON-NLS-1$
                            warningTimeout);
                    log.info(message);
                }
            }
        } catch (Exception e) {
            log.error(Messages.getServerString("JenaQueryMonitor.WarningTimeoutThresholdChangeError"), e); //$NON-NLS-1$
        }

        try {
            // Same old-versus-new comparison as for the warning threshold, applied to the hard
            // abort timeout.
            long tmp = this.abortTimeout;
            abortTimeout = configurationPropertyReader.getLongConfigProperty("jena.query.abort.timeout"); //$NON-NLS-1$
            if (this.abortTimeout != tmp && logChanges) {
                if (this.abortTimeout >= 0 && tmp >= 0) {
                    String message = NLS.bind(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChanged"), tmp, abortTimeout); //$NON-NLS-1$
                    log.info(message);
                } else if (this.abortTimeout < 0) {
                    String message = NLS.bind(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChangedToDeactivated"), tmp); //$NON-NLS-1$
                    log.info(message);
                } else if (tmp < 0) {
                    String message = NLS.bind(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChangedFromDeactivated"), //$NON-NLS-1$
                            abortTimeout);
                    log.info(message);
                }
            }
        } catch (Exception e) {
            log.error(Messages.getServerString("JenaQueryMonitor.HardTimeoutThresholdChangeError"), e); //$NON-NLS-1$
        }

    }

    /**
     * De-registers the specified index from this monitor
     */
    @Override
    public void deRegisterIndex(int indexNumber) {
        synchronized (queriesForIndex) {
            // Removing an index that was never registered leaves the map unchanged.
            queriesForIndex.remove(Integer.valueOf(indexNumber));
        }
    }

    /**
     * Finishes this monitoring loop and close this instance of {@link JenaSimplifiedQueryMonitor}
     */
    @Override
    public void finish() {
        configurationPropertiesService.removePropertyChangeListener(propertyChangeListener);
        finish = true;
    }

    /**
     * Registers the specified index for query monitoring
     * 
     * @param indexNumber
     * @param name
     * @return a jena query monitor for the index
     */
    @Override
    public JenaSimplifiedIndexQueryMonitor registerIndex(int indexNumber, String name) {
        synchronized (queriesForIndex) {
            // A second registration of the same index number returns the existing monitor and logs
            // a warning; the name passed in that second call is not used.
            JenaSimplifiedIndexQueryMonitor indexQueryMonitor = queriesForIndex.get(indexNumber);
            if (indexQueryMonitor != null) {
                log.warn(Messages.getServerString("JenaQueryMonitor.IndexRegistersMoreThanOnce")); //$NON-NLS-1$
            } else {
                indexQueryMonitor = new JenaSimplifiedIndexQueryMonitor(indexNumber, name, this);
                queriesForIndex.put(indexNumber, indexQueryMonitor);
            }
            return indexQueryMonitor;
        }
    }

    /**
     * This runs the monitor loop infinitely until the monitor is {@link #finish()}ed. It is a loop to check for query timeouts.
     */
    @Override
    public void run() {
        // Any exception other than an interrupt is logged and the loop keeps going; an interrupt
        // only cuts the sleep short, so the next scan starts at once unless finish() was called.
        while (!finish) {
            try {
                synchronized (queriesForIndex) {
                    for (Entry<Integer, JenaSimplifiedIndexQueryMonitor> queriesForIndexEntry : queriesForIndex.entrySet()) {
                        checkForLongRunningQueries(queriesForIndexEntry.getValue());
                    }
                }
                Thread.sleep(HEART_BEAT);
            } catch (InterruptedException e) {
                // continue
            } catch (Exception e) {
                log.error(Messages.getServerString("JenaQueryMonitor.QueryMonitorLoopError"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Checks the queries of an index for timeouts.
     * <p>
     * We check user timeouts, warning timeouts and hard timeouts, all of which can produce log entries and set outcomes
     * so that the query threads take note and exit (eventually).
     * 
     * @param indexQueryMonitor the index being checked
     */
    private void checkForLongRunningQueries(JenaSimplifiedIndexQueryMonitor indexQueryMonitor) {
        // The returned map is locked for the whole scan so that its entries are read as one
        // consistent set while the query states are updated.
        Map<UUID, QueryOperation> queries = indexQueryMonitor.getQueries();
        /*
         * Produce message and set flag, if query has reached specified maximum execution time being logged.
         * The message for each level is produced only once per query.
         */
        synchronized (queries) {
            for (Entry<UUID, QueryOperation> query : queries.entrySet()) {
                QueryOperation queryOperation = query.getValue();

                // When abort is enabled for the index, every query in it gets activeAbort and none
                // of the timeout checks below run for that scan.
                if (indexQueryMonitor.isAbortEnabled()) {
                    queryOperation.activeAbort();
                } else {
                    UUID queryId = query.getKey();
                    // Elapsed wall-clock time since the query started, in milliseconds; for
                    // example, a start 4000 ms ago gives 4000.
                    long executionTime = System.currentTimeMillis() - queryOperation.getStartTime();

                    // first up is user time out
                    Long timeOut = queryOperation.getQueryContext().getTimeOut();
                    // The three checks are exclusive and the first one that matches wins: user
                    // timeout, then hard timeout, then warning. A null timeout means the user set
                    // none, and a negative one skips only this branch.
                    boolean userTimeOut = timeOut != null;
                    long userTimeOutValue = userTimeOut ? timeOut.longValue() : 0;
                    if (userTimeOut && userTimeOutValue>= 0 && executionTime >= userTimeOutValue) {
                        try {
                            // The message is produced only the first time, but userTimeout() runs
                            // on every pass, in finally, so the state is set even if producing the
                            // message throws.
                            if (!queryOperation.isUserTimedOut()) {
                                indexQueryMonitor.produceDynamicMessage(DynamicLevel.USER_TIME_OUT, queryId, queryOperation, userTimeOutValue);
                            }
                        } finally {
                            queryOperation.userTimeout();
                        }
                    } else if (abortTimeout >= 0 && executionTime >= abortTimeout) {
                        try {
                            if (!queryOperation.isHardTimedOut()) {
                                if (!userTimeOut) {
                                    indexQueryMonitor.produceDynamicMessage(DynamicLevel.HARD_TIME_OUT, queryId, queryOperation, abortTimeout);
                                } else {
                                    // we are warning but not aborting as user set timeout trumps the hard coded one
                                    indexQueryMonitor.produceDynamicMessage(DynamicLevel.HARD_TIME_OUT_WARNING, queryId, queryOperation, abortTimeout);
                                }
                            }
                        } finally {
                            // A query that carries its own timeout is never hard-aborted here; it
                            // keeps running until its user timeout expires.
                            if (!userTimeOut) {
                                // only abort when user has not requested something
                                queryOperation.hardTimeout();
                            }

                        }
                    } else if (warningTimeout >= 0 && executionTime >= warningTimeout) {
                        try {
                            if (!queryOperation.hasBeenWarned()) {
                                indexQueryMonitor.produceDynamicMessage(DynamicLevel.THRESHOLD_WARNING, queryId, queryOperation, warningTimeout);
                                // Recorded only together with the first warning, so each query is
                                // added to the long-running set at most once.
                                indexQueryMonitor.addLongRunningQuery(queryId);
                            }
                        } finally {
                            queryOperation.longExecutionWarn();
                        }

                    }
                }
            }
        }
    }
}
