package com.ibm.team.interop.service.internal;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.util.NLS;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Collection and reporting of sync statistics.
 */
public class SyncStatistics {

    /**
     * Date format used for logging.
     */
    public static final DateFormat DATE_LOG_FORMAT = new SimpleDateFormat("HH:mm:ss.S");
    
    /**
     * Number of milliseconds between reports.
     */
    public static final long REPORT_PERIOD = 300000;
    
    /**
     * Map from work item type to count of incoming synchronizations.
     */
    private Map<IItemType, BigInteger> fIncomingSyncCounts = new HashMap<IItemType, BigInteger>();

    /**
     * Map from work item type to count of outgoing synchronizations.
     */
    private Map<IItemType, BigInteger> fOutgoingSyncCounts = new HashMap<IItemType, BigInteger>();
    
    /*
     * Start time of current reporting period.
     */
    private long fPeriodStart;
    
    /*
     * Number of milliseconds so far in period.
     */
    private long fElapsedTime;
    
    /**
     * Construct an instance for logging and statistics collection.
     */
    public SyncStatistics() {
        resetCurrentStats();
    }

    /**
     * Count an incoming synchronization and trigger reporting when appropriate.
     * 
     * @param log Log to which to report sync statistics.
     * @param itemType Item type of synchronized item.
     */
    public void incomingSync(Log log, IItemType itemType) {
        countSync(log, fIncomingSyncCounts, itemType);
    }
    
    /**
     * Count an outgoing synchronization and trigger reporting when appropriate.
     * 
     * @param log Log to which to report sync statistics.
     * @param itemType Item type of synchronized item.
     */
    public void outGoingSync(Log log, IItemType itemType) {
        countSync(log, fOutgoingSyncCounts, itemType);
    }

    /**
     * Force logging of current statistics.
     * 
     * @param log Log to which to report sync statistics.
     */
    public synchronized void logCurrentStats(Log log) {
        // Nothing is logged unless trace is enabled. This lock is the same one countSync holds,
        // and Java monitors are re-entrant, so the nested call does not block.
        if (log.isTraceEnabled()) {
            logSyncStats(log, fIncomingSyncCounts, "Incoming");
            logSyncStats(log, fOutgoingSyncCounts, "Outgoing");
        }
    }
    
    /**
     * Cause the current statistics to be cleared.
     */
    public synchronized void resetCurrentStats() {
        // Counts are set to null, but the item types stay as keys, so the maps never shrink.
        resetSyncStats(fIncomingSyncCounts);
        resetSyncStats(fOutgoingSyncCounts);
        // 0 marks "no period started". The next counted sync starts a new period.
        fPeriodStart = 0;
        fElapsedTime = 0;
    }
    
    /**
     * Count an incoming or outgoing synchronization and trigger reporting when appropriate.
     * 
     * @param log Log to which to report sync statistics.
     * @param countMap Map in which to count.
     * @param itemType Item type being counted.
     */
    private synchronized void countSync(Log log, Map<IItemType, BigInteger> countMap, IItemType itemType) {
        // The period starts at the first sync after a reset, not at reset time.
        if (fPeriodStart == 0) {
            fPeriodStart = System.currentTimeMillis();
        }
        BigInteger count = countMap.get(itemType);
        // A null count covers both a type never seen and one cleared by reset.
        if (count == null) {
            count = BigInteger.ONE;
        } else {
            count = count.add(BigInteger.ONE);
        }
        countMap.put(itemType, count);
        // Elapsed time is checked only when a sync is counted, so a quiet period is reported late,
        // at the next sync, and that sync is included. For example, with the period starting at t,
        // a sync at t+300001 ms logs and resets. REPORT_PERIOD 300000 ms is five minutes.
        fElapsedTime = System.currentTimeMillis() - fPeriodStart;
        if (fElapsedTime > REPORT_PERIOD) {
            logCurrentStats(log);
            resetCurrentStats();
        }
    }
    
    /**
     * Log the current statistics for one direction (incoming or outgoing).
     * 
     * @param log Log to which to report sync statistics.
     * @param countMap Map containing statistics to report.
     * @param direction Synchronization direction (Incoming or Outgoing).
     */
    private void logSyncStats(Log log, Map<IItemType, BigInteger> countMap, String direction) {
        for (Map.Entry<IItemType, BigInteger> entry : countMap.entrySet()) {
            BigInteger count = entry.getValue();
            // Types cleared by reset and not counted since are skipped.
            if (count == null) {
                continue;
            }
            IItemType itemType = entry.getKey();
            log.trace(NLS.bind("{0} synchronization statistics: itemType={1}, count={2}, start={3}", direction,
                               new Object[]{(itemType == null ? "<none>" : itemType.getName()),
                                            count.toString(), DATE_LOG_FORMAT.format(new Date(fPeriodStart))}));
        }
    }

    /**
     * Clear the statistics for one direction (incoming or outgoing).
     * 
     * @param countMap Map containing statistics to reset.
     */
    private void resetSyncStats(Map<IItemType, BigInteger> countMap) {
        for (Map.Entry<IItemType, BigInteger> entry : countMap.entrySet()) {
            // Setting the value in place keeps the key and avoids changing the map while iterating
            // it.
            entry.setValue(null);
        }
    }
}
