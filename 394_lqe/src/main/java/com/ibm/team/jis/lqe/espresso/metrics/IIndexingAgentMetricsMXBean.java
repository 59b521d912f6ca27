package com.ibm.team.jis.lqe.espresso.metrics;

/**
 *
 *set the various metrics that we watch. Jconsole uses this to determine
 * which things to show.
 */
public interface IIndexingAgentMetricsMXBean { 
	/**
	 * Return the initial index task metrics
	 */
	public InitialIndexMetrics getInitialIndexMetrics();

	/**
	 * Returns the currently running or the last removal task metrics.
	 */
	public DeletionTaskMetrics getRemoveMetrics();

	/**
	 * Returns the last changelog task metrics
	 */
	public ChangeLogTaskMetrics getChangeLogMetrics();
	
	/**
	 * Returns the currently running or the last changeLog metrics.
	 */
	public ChangeLogTaskMetrics getLastChangeLogMetrics();

	/**
	 * Returns the replay-skipped task metrics
	 */
	public RetryTaskMetrics getReplaySkippedTaskMetrics();
	
    /**
     * Gets the current status
     * @param verbose Verbose status information requested?
     * @param dataSource Filter the replys to a specific data source
     * @return The status 
     */
    public IDataSourceStatus getStatus(boolean verbose, String dataSource, String rootUrl, Integer timezoneOffset);
}
