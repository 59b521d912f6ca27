/*
 * Server monitoring settings that can be changed at runtime, mostly as getter and setter pairs.
 * They cover the local-heap entry limits of the main and problem caches, their disk byte limits
 * given as strings, and the cache disk-store directory. Further flags switch diagnostics and all
 * monitors on or off, and other settings hold the number of problems to keep, the problem
 * scrubber's strategy and interval, and the interval for checking active resources for problems.
 * The prototype flag can only be read.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface SmarterServerConfigurationMBean
{
    // Cache configuration options
    long getCacheMaxEntriesLocalHeap();

    void setCacheMaxEntriesLocalHeap(long max);

    String getCacheMaxBytesLocalDisk();

    void setCacheMaxBytesLocalDisk(String max);

    long getProblemCacheMaxEntriesLocalHeap();

    void setProblemCacheMaxEntriesLocalHeap(long max);

    String getProblemCacheMaxBytesLocalDisk();

    void setProblemCacheMaxBytesLocalDisk(String max);

    String getCacheDiskStoreDirectory();

    void setCacheDiskStoreDirectory(String path);

    // Monitoring enable options
    boolean isDiagnosticsEnabled();

    void setDiagnosticsEnabled(boolean enable);

    boolean isAllMonitorsEnabled();

    void setAllMonitorsEnabled(boolean enable);

    // Problem scrubber related options
    int getMaxProblemsToKeep();

    void setMaxProblemsToKeep(int max);

    String getProblemScrubberStrategy();

    void setProblemScrubberStrategy(String strategy);

    long getProblemScrubberInterval();

    void setProblemScrubberInterval(long milliseconds);

    long getActiveResourceProblemCheckInterval();

    void setActiveResourceProblemCheckInterval(long milliseconds);

    // Prototype options
    boolean isPrototypeEnabled();
}
