/*
 * Configures the StatsCondenser base for dataset health metrics by supplying the fixed list of
 * dataset statistic keys to average.
 */
package com.ibm.team.jis.lqe.health.load;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DatasetHealthMetricCondenser extends StatsCondenser
{
	// only the following keys are averaged
	private static List<String> keys = new ArrayList<String>(Arrays.asList("abortedWriters", "committedWriters", "finishedReaders", "activeReaders",
			"activeWriters", "fsSize", "graphCount", "graphProcessingTimeAvg", "luceneWriteTimeAvg", "maxConcurrentQueries", "queryTimeAvg",
			"queryWaitTimeAvg", "queuedCommits", "readTimeAvg", "readWaitTimeAvg", "tdbSyncTimeAvg", "writeTimeAvg", "writeWaitTimeAvg"));

	@Override
	protected Collection<String> getKeysToAverage()
	{
		// Returns the shared static list itself, so a change made through this reference affects
		// every instance.
		return keys;
	}
}
