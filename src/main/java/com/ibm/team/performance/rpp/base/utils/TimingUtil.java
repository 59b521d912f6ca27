/*
 * Keeps a process-wide static registry of TimingStat objects keyed by task name, together with the
 * schedule start time, the report file and a reporting interval read from configuration.
 * initialize must run before updateStat or any printing, because the constructor is what creates
 * the map and the file; resetTimingUtil repeats that setup to begin a fresh period. Callers feed
 * durations through updateStat, while checkStatsOutput, when enabled, compares the time since the
 * placeholder with the interval to decide when a report is due. printStats builds the table as a
 * string and printStatsToFile appends it to the file.
 */
package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.config.Configuration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TimingUtil {
  
  private static TimingUtil  timingUtil = null;

  private static ConcurrentMap<String, TimingStat> statMap;
  private static long scheduleStartTime;
  private static boolean enabled = false;
  private static boolean outFile = false;
  private static long  interval;
  private static long placeholder; 
  private static String outfilePath; 
  private static File file;
  private final static String COLUMN_HEADERS = "Task\tCount\tAvg_Time(s)\tStd_Dev(s)\tMin_Time(s)\tMax_Time(s)\tTotal_Time(s)\tElapsed_Time(hr)";
  
  private TimingUtil() throws Exception{
    
    scheduleStartTime = System.currentTimeMillis();
    outfilePath = Configuration.getString("PATH_OUTPUT_DIR")+File.separator+"currentTransactionStats.txt";
    createOutfile();
    
    statMap = new ConcurrentHashMap<String, TimingStat>();
    placeholder = scheduleStartTime;
    interval = Configuration.getInteger("STATS_INTERVAL");
    // STATS_INTERVAL is in minutes, so 5 becomes 300,000 ms.
    interval = interval*60*1000;
  }
  
  public static void checkStatsOutput(){
    if(initialized()&&isEnabled()){
      long currentTime = System.currentTimeMillis();
      // Strictly greater, so a report is due only once more than the interval has passed since the
      // placeholder.
      if(currentTime-getPlaceholder()>getInterval()){
        printStats();
        updatePlaceholder();
      }
    }
  }
  
  /**
   * Synchronized so concurrent first calls build only one instance; later calls just return the
   * same report path message.
   */
  public synchronized static String initialize() throws Exception{
    if(timingUtil == null){
      timingUtil = new TimingUtil();
      return "Transaction Report located at: " + outfilePath;
    }
    return "Transaction Report located at: " + outfilePath;
  }
  
  public static boolean initialized(){
    if(timingUtil == null)
      return false;
    return true;
  }
  
  public static void setEnabled(boolean flag){
    enabled = flag;
  }
  
  public static boolean isEnabled(){
    return enabled;
  }

  public static void createOutfile() throws Exception {
    file = FileSystemUtils.initializeFile(outfilePath);
    outFile = true;
  }
  
  public static boolean outFileExists(){
    return outFile;
  }
  
  public static long getPlaceholder(){
    return placeholder;
  }
  
  public static long getInterval(){
    return interval;
  }
  
  public static long getStartTime(){
    return scheduleStartTime; 
  }
  
  public static void updatePlaceholder(){
    placeholder = System.currentTimeMillis();
  }
  

  
  /**
   * A name seen for the first time gets a new TimingStat before its first sample is added;
   * synchronized so two threads cannot both create one for the same name.
   */
  public synchronized static  void updateStat(String sName,long time){
    
    
    if(statMap.containsKey(sName)){
      statMap.get(sName).submitSample(time);
    }else{
      statMap.put(sName, new TimingStat(sName));
      statMap.get(sName).submitSample(time);
    }
  }
  
  public synchronized static String printStats(){
    Object[] values = statMap.values().toArray();
    String output = "";
    output += COLUMN_HEADERS + "\n";
    for(int x = 0;x < values.length;x++){
      output += values[x].toString() + "\n";
    }
    output += "\n";
    return output;
  }
  
  public synchronized static void printStatsToFile() throws Exception{
    Object[] values = statMap.values().toArray();
    // Opened in append mode, so each call adds a blank line, a header row and one row per task
    // after earlier reports.
    BufferedWriter writer  = new BufferedWriter(new FileWriter(file, true));
    writer.newLine();
    writer.append(COLUMN_HEADERS);
    writer.newLine();
    for(int x = 0;x < values.length;x++){
      writer.append(values[x].toString());
      writer.newLine();
    }
    writer.close();
  }
  
  public synchronized static void resetTimingUtil() throws Exception{

    scheduleStartTime = System.currentTimeMillis();
    outfilePath = Configuration.getString("PATH_OUTPUT_DIR")+File.separator+"currentTransactionStats.txt";
    createOutfile();
    
    statMap = new ConcurrentHashMap<String, TimingStat>();
    placeholder = scheduleStartTime;
    interval = Configuration.getInteger("STATS_INTERVAL");
    interval = interval*60*1000;
    
  }
  
}
