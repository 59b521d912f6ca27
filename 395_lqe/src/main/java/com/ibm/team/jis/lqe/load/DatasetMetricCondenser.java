/*
 * Supplies the fixed list of dataset metric names that the StatsCondenser parent averages when it
 * condenses samples.
 */
package com.ibm.team.jis.lqe.load;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DatasetMetricCondenser extends StatsCondenser {
	
	/**
	 * One list shared by every instance; getKeysToAverage returns this same list object.
	 */
	private static List<String> keys = new ArrayList<String>(Arrays.asList(new String[] {
			"abortedWriters", "committedWriters", "finishedReaders", "activeReaders", "activeWriters",
			"fsSize", "graphCount", "graphProcessingTimeAvg", "luceneWriteTimeAvg", "maxConcurrentQueries",
			"queryTimeAvg", "queryWaitTimeAvg", "queuedCommits", "readTimeAvg", "readWaitTimeAvg",
			"tdbSyncTimeAvg", "writeTimeAvg", "writeWaitTimeAvg"
	}));
	
	@Override
	protected Collection<String> getKeysToAverage() {
		return keys ;
	}
}
