package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.tools.CompareServiceCounters;

/**
 *  Task that creates trend reports of the service counters written to the
 *   counter output directory.
 */
public class CounterTrends extends BaseTask
{
	@Override
	protected String run(String[] args) throws Exception {
		// Get the output directory where the counters are written
		String storageName = "Configuration.CounterOutputDirectory";
		String outputDir = (String) baseUserState.objectMap.get(storageName);
		if (outputDir == null) {
			throw new Exception("Can't find " + storageName);
		}

		// Get the compare util from userState. Create it if this is the first time through
		String compareUtilName = "CounterTrends.compareUtil";
		// The compare utility is kept in the object map, so later runs of this task for the same
		// user reuse one instance.
		CompareServiceCounters compareUtil = (CompareServiceCounters)baseUserState.objectMap.get(compareUtilName);
		if (compareUtil == null) {
			compareUtil = new CompareServiceCounters();
			baseUserState.objectMap.put(compareUtilName, compareUtil);
		}

		// Create a trend report for each counter field
		String[] fields = { "etAvg", "etCnt", "bsTot", "brTot" };
		// This writes one trend file per field, e.g. trend_etAvg.txt. Each one reads the
		// CounterContentServer files written by CounterServiceRestCall.
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];

			String outfile = su.fn(outputDir, "trend_"+ field + ".txt");
			
			// Format the call to do the comparison
			compareUtil.doOperation(new String[] { "trend",
					field,
					su.fn(outputDir, "CounterContentServer"), 
					outfile,
					"serverMonitor=true",
					"countField=etCnt",
					"showIntervalRates=false"  });
		}

		return null;
	}
}
