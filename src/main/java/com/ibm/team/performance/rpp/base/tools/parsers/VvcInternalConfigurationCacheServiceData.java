/*
 * Sets the inherited CounterMetricData fields for VVC Internal Configuration Cache Service
 * counters, with one "et" elapsed-time group using countAvgMinMaxDevTot. A main method applies
 * these settings to a single file.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

/*
 * Parse VVC Internal Configuration Cache APIs data
 */
public class VvcInternalConfigurationCacheServiceData extends CounterMetricData {
	
	public VvcInternalConfigurationCacheServiceData() {
		super();
		htmlTag = "VVC Internal Configuration Cache Service";
		filePrefix = "vvcIntService";
		hasComponents = false;
		groups = new GroupDescriptor[]
				{ new GroupDescriptor("et", "Elapsed time (in ms)", countAvgMinMaxDevTot)};
		readUntaggedTextFile = true;
		comCounters = true;
	}
	
	/**
	 * Takes the file from args[0], so a missing argument throws before the try. Exceptions from
	 * parsing are reduced to their printed message.
	 */
	public static void main(String[] args) {
		VvcInternalConfigurationCacheServiceData parser = new VvcInternalConfigurationCacheServiceData();
		String file = args[0];
		
		try {
			parser.ParseFile(file);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
