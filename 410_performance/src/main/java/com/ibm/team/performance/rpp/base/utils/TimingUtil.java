package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.config.Configuration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Static transaction timing store. statMap is null until initialize runs, so updateStat and the
 * print methods need it first.
 */
public class TimingUtil {
	private static TimingUtil timingUtil = null;
	private static ConcurrentMap<String, TimingStat> statMap;
	private static long scheduleStartTime;
	private static boolean enabled = false;
	private static boolean outFile = false;
	private static long interval;
	private static long placeholder;
	private static String outfilePath;
	private static File file;
	private static final String COLUMN_HEADERS = "Task\tCount\tAvg_Time(s)\tStd_Dev(s)\tMin_Time(s)\tMax_Time(s)\tTotal_Time(s)\tElapsed_Time(hr)";
	
	// Private constructor prevents instantiation
	private TimingUtil() throws Exception {
		scheduleStartTime = System.currentTimeMillis();
		outfilePath = Configuration.getString("PATH_OUTPUT_DIR") + File.separator + "currentTransactionStats.txt";
		createOutfile();
		statMap = new ConcurrentHashMap<String, TimingStat>();
		placeholder = scheduleStartTime;
		
		//get stats interval and convert from minutes to miliseconds
		interval = Configuration.getInteger("STATS_INTERVAL");
		interval = interval*60*1000;
	}
	
	/**
	 * Prints only once more than one interval has passed since the last placeholder. It then moves
	 * the placeholder to now, so the next print waits a full interval.
	 */
	public static void checkStatsOutput(){
		
		if (initialized() && isEnabled()) {
			long currentTime = System.currentTimeMillis();
			
			if (currentTime - getPlaceholder() > getInterval()) {
				printStats();
				updatePlaceholder();
			}
		}
	}

	// initialize must be called prior to using any timing util
	public static synchronized String initialize() throws Exception {
		// Only the first call builds the instance. Later calls leave the start time, map and file
		// as they are and just report the path.
		if(timingUtil == null){
			timingUtil = new TimingUtil();
			return "Transaction Report located at: " + outfilePath;
		}else{
			return "Transaction Report located at: " + outfilePath;
		}
	}

	// return boolean for whether or not the timing util is initialized
	public static boolean initialized() {
		if (timingUtil == null) {
			return false;
		} else {
			return true;
		}
	}

	// use to enable or disable timing util
	public static void setEnabled(boolean flag) {
		enabled = flag;
	}
	
	// return boolean for whether or not the timing util is enabled
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void createOutfile() throws Exception{	
		file = FileSystemUtils.initializeFile(outfilePath);
		outFile = true;
	}
	
	public static boolean outFileExists() {
		return outFile;
	}

	public static long getPlaceholder() {
		return placeholder;
	}
	
	public static long getInterval() {
		return interval;
	}

	public static long getStartTime() {
		return scheduleStartTime;
	}
	
	public static void updatePlaceholder(){
		placeholder = System.currentTimeMillis();
	}

	//Update specific transaction stat in map using taskName and timing as parameters
	public static synchronized void updateStat(String sName, long time) {
		if (statMap.containsKey(sName)){
			statMap.get(sName).submitSample(time);			
		}else{
			statMap.put(sName, new TimingStat(sName));
			statMap.get(sName).submitSample(time);
		}
	}
	
	public static synchronized void updateStat(String sName, double time) {
		if (statMap.containsKey(sName)){
			statMap.get(sName).submitSample(time);			
		}else{
			statMap.put(sName, new TimingStat(sName));
			statMap.get(sName).submitSample(time);
		}
	}

	//print out current stats at given time interval
	public synchronized static String printStats(){

		// Rows are ordered by each stat's text. Stats whose text is identical collapse into one
		// row.
		Object[] values = statMap.values().toArray();
		String output = "";
		
		//print column names
		output += COLUMN_HEADERS + "\n";
		
		//use tree map to sort string values
		TreeMap<String, String> sortedValues = new TreeMap<String, String>();
		for(int x = 0; x < values.length; x++){
			String v = values[x].toString();
			sortedValues.put(v, v);
		}

		//print stats for each task name
		Iterator<String> keys = sortedValues.keySet().iterator();
		while(keys.hasNext()){
			String v = keys.next();
			output += v + "\n";
		}
		output += "\n";

		return output;
	}
	
	public synchronized static void printStatsToFile() throws Exception {

		Object[] values = statMap.values().toArray();
		// Opens in append mode, so each call adds a blank line, the headers and a new block to the
		// file.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));

		//print column names
		writer.newLine();
		writer.append(COLUMN_HEADERS);
		writer.newLine();
		
		//use tree map to sort string values
		TreeMap<String, String> sortedValues = new TreeMap<String, String>();
		for(int x = 0; x < values.length; x++){
			String v = values[x].toString();
			sortedValues.put(v, v);
		}

		//print stats for each task name
		Iterator<String> keys = sortedValues.keySet().iterator();
		while(keys.hasNext()){
			String v = keys.next();
			writer.append(v);
			writer.newLine();
		}
		writer.close();
	}
	
	/**
	 * Starts a fresh map and start time and reinitializes the output file. The interval is
	 * re-read, so configuration changes take effect here.
	 */
	public synchronized static void resetTimingUtil() throws Exception {

		//clear stat map and reset all information
		scheduleStartTime = System.currentTimeMillis();
		outfilePath = Configuration.getString("PATH_OUTPUT_DIR") + File.separator + "currentTransactionStats.txt";
		createOutfile();
		statMap = new ConcurrentHashMap<String, TimingStat>();
		placeholder = scheduleStartTime;
		
		//get stats interval and convert from minutes to miliseconds
		interval = Configuration.getInteger("STATS_INTERVAL");
		interval = interval*60*1000;
	}
}
