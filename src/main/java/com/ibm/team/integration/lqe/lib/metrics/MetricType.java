package com.ibm.team.integration.lqe.lib.metrics;

/**
 * Each constant's name is the metric type string. The flag marks types where at most one instance
 * is kept in the event history.
 */
public enum MetricType
{
    backup(false),
    compaction(false),
    restore(false),
    changelog(false),
    remove(false),
    initialindex(false),
    reindex(false),
    retrytask(false),
    query(false),
    querytotal(false),
    runningquery(false),
    graphupdates(false),
    diagnostic(false),
    suspension(false),
    /**
     * The singleton types are sysinfo, memusage, aclFetcherStatus and ldapGroupSynch; all others
     * may repeat.
     */
    sysinfo(true),
    memusage(true),
    datasetstats(false),
    aclFetcherStatus(true),
    ldapGroupSynch(true),
    loadEvt(false), // ioutil event
    diskEvt(false), // ioutil event
    rogueEvt(false), // thread monitor or connection leak detector event
    load(false),
    indexer(false);

    private final boolean singleton;

    /**
     * @param singleton 
     *         - if true maximum one instance of the metrics can exist in metrics event history 
     */
    MetricType(boolean singleton)
    {
        this.singleton = singleton;
    }

    /**
     * @return If true maximum one instance of the metrics can exist in metrics event history.
     */
    public boolean isSingleton()
    {
        return singleton;
    }
}
