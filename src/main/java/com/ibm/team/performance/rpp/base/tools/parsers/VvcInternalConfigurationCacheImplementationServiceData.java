/*
 * Sets the inherited CounterMetricData fields for VVC Internal Configuration Cache Implementaton
 * Service counters, with a single "et" elapsed-time group using countAvgMinMaxDevTot. A main
 * method parses one file with these settings.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

public class VvcInternalConfigurationCacheImplementationServiceData extends CounterMetricData {
	public VvcInternalConfigurationCacheImplementationServiceData() {
		super();
		htmlTag = "VVC Internal Configuration Cache Implementaton Service";
		filePrefix = "vvcIntImplService";
		hasComponents = false;
		groups = new GroupDescriptor[]
				{ new GroupDescriptor("et", "Elapsed time (in ms)", countAvgMinMaxDevTot)};
		readUntaggedTextFile = true;
		comCounters = true;
	}
	
	/**
	 * Reads the path from args[0], which throws outside the try when no argument is given. Parse
	 * failures print only their message.
	 */
	public static void main(String[] args) {
		VvcInternalConfigurationCacheImplementationServiceData parser = new VvcInternalConfigurationCacheImplementationServiceData();
		String file = args[0];
		
		try {
			parser.ParseFile(file);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
