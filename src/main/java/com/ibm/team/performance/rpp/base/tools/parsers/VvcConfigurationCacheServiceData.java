/*
 * Sets up a counter-metric parser for configuration cache service timing data, and gives a
 * command-line entry point that parses one file.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

/*
 * Parse VVC Configuration Cache APIs data
 */

public class VvcConfigurationCacheServiceData extends CounterMetricData {
	public VvcConfigurationCacheServiceData() {
		super();
		htmlTag = "VVC Configuration Cache Service";
		// The regex accepts any heading that starts with "VVC " and ends with " Service".
		htmlPatternTag = "VVC .* Service";
		filePrefix = "vvcService";
		hasComponents = false;
		groups = new GroupDescriptor[]
				{ new GroupDescriptor("et", "Elapsed time (in ms)", countAvgMinMaxDevTot)};
		readUntaggedTextFile = true;
		comCounters = true;
	}
	
	public static void main(String[] args) {
		VvcConfigurationCacheServiceData parser = new VvcConfigurationCacheServiceData();
		// With no arguments, this line throws outside the try block.
		String file = args[0];
		
		try {
			parser.ParseFile(file);
		} catch (Exception e) {
			// Parse failures print only the message, and main then returns normally.
			System.out.println(e.getMessage());
		}
	}

}
