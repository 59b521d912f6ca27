package com.ibm.team.integration.lqe.lib.health;

/**
 * The kinds of health metric. A singleton kind keeps one current value; the others keep a value
 * per time stamp. Metrics are stored under their kind's name.
 */
public enum HealthMetricType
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
    sysinfo(true),
    memusage(true),
    datasetstats(false),
    aclFetcherStatus(true),
    ldapGroupSynch(true),
    loadEvt(false), // ioutil event
    diskEvt(false), // ioutil event
    rogueEvt(false), // thread monitor or connection leak detector event
    load(false),
    indexer(false),
    history(false);

    private final boolean singleton;

    HealthMetricType(boolean singleton)
    {
        this.singleton = singleton;
    }

    public boolean isSingleton()
    {
        return singleton;
    }
}
