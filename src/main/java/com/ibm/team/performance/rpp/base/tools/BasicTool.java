/*
 * Base for the command-line analysis tools: runTool builds a subclass by reflection, initializes
 * the configuration and passes the arguments to doOperation. Subclasses call
 * determineSharedDirectories to resolve the share, run and output directories, then
 * findServiceCounters or checkCounterDir to find the CounterContentServer*.html files. That search
 * fills the counter fields that createDeltaCounterFile reads later. Those fields are per-instance
 * state that every checkCounterDir call overwrites, so the directory checked last is the one later
 * calls see. Helpers run external commands and capture their output, and the static log methods
 * filter by debugLevel.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tools.parsers.AsyncTaskMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.IMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.WebServiceMetricData;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BasicTool
{

  // Shared directories used by the tools
  protected String   networkDirWindows;
  protected String   networkDirLinux;
  /**
   * Run parent directory for this OS: the Linux or Windows share plus runDir, or PATH_OUTPUT_DIR
   * when ANALYSIS_IN_PLACE is set.
   */
  protected String   networkDirLocal;
  protected String   outputSubDir; // output directory relative to the temp directory
  protected String   outputDir;    // output directory when it is not under the temp directory
  protected String   runDir;

  // Service counter files found by checkCounterDir
  protected String   counterDir          = null;
  /**
   * Hours covered by the counters: duration.txt if readable, else RUN_DURATION if non-empty, else
   * the span of the counter files' modification times.
   */
  protected Double   counterDurationHrs  = new Double(0);
  /**
   * Oldest and newest counter files by modification time; createDeltaCounterFile diffs these two.
   */
  protected String   firstCounterFile    = null;
  protected String   lastCounterFile     = null;
  /**
   * Set whenever a ServerInfo.xml is seen, but not cleared by checkCounterDir, so it can hold a
   * file from an earlier directory.
   */
  protected String   serverInfoFile      = null;

  /**
   * Subclasses set this to silence the multiple-candidates warning in findServiceCounters.
   */
  protected Boolean  suppressMultiMatchWarning = false;
  
  /**
   * Static, so the directory summary is printed once per JVM across all tool instances.
   */
  private static Boolean  printedMsg = false;
  
  // Names of files used by the tools
  public static final String SERVER_INFO_FILE    = "ServerInfo.xml";
  public static final String REPORT_FILE       = "RunReport.xml";  
  public static final String TASK_METRICS_FILE   = "TaskMetrics.xml";
  public static final String CONFIG_FILE       = "configuration.xml";
  public static final String MACHINE_FILE       = "machineLab.xml";
  

  // /////////////////////////////////////////////////////////////////////////////////////
  // Handy other things
  // /////////////////////////////////////////////////////////////////////////////////////
  
  protected static StringUtils su = StringUtils.factory();
  /**
   * A message prints only when its LogLevel ordinal is at least this one; a level ordered before
   * ALWAYS also makes debugging() true.
   */
  protected static LogLevel debugLevel = LogLevel.ALWAYS;

  
  // /////////////////////////////////////////////////////////////////////////////////////
  // Subclass support
  // /////////////////////////////////////////////////////////////////////////////////////
  
  // Main method passes execution into the subclass
  abstract void doOperation(String[] args) throws Exception;
  
  /**
   * newInstance needs a public no-argument constructor. Configuration must be initialized before
   * doOperation because the tools read it.
   */
  public static void runTool(Class<? extends BasicTool> toolClass, String[] args) {
    try { 
      // Create an instance of the tool class and initialize our variables
      Object obj = toolClass.newInstance();
      if (obj instanceof BasicTool == false) {
        throw new Exception("Class provided ("+toolClass.getName()+" is not instance of BasicTool");
      }
      BasicTool tool = (BasicTool)obj;
      
      BaseConfiguration.initialize( null, false );
      
      if (debugging()) {
        log(Configuration.printParameters());
      }  
      
      // Let the tool do the work...
      tool.doOperation(args);

    } catch (Exception e) {
      // Any failure, including reflection errors, ends the JVM with status 1 after printing the
      // stack trace.
      System.err.println("Exception: " + e.getMessage());
      e.printStackTrace();
      System.exit(1);
    }
  }

  
  // /////////////////////////////////////////////////////////////////////////////////////
  // File utilities
  // /////////////////////////////////////////////////////////////////////////////////////

  protected void determineSharedDirectories() throws Exception {
    Boolean analyzeInPlace    = Configuration.getBoolean("ANALYSIS_IN_PLACE");
    // Get the value from the configuration file and if it's blank use a default
    this.networkDirWindows = BaseConfiguration.getNetworkSharedDir(false); 
    // A blank configuration value falls back to a fixed default share on each OS.
    if ("".equals(this.networkDirWindows)) this.networkDirWindows = "c:\\temp\\RPP_GatherData";   

    this.networkDirLinux = BaseConfiguration.getNetworkSharedDir(true);
    if ("".equals(this.networkDirLinux)) this.networkDirLinux = "/var/tmp/RPP_GatherData";
    
    // RUN_ID names the run subdirectory under the share; blank becomes "run".
    this.runDir = Configuration.getString("RUN_ID");
    if ("".equals(this.runDir)) this.runDir = "run";
    else this.runDir = FileSystemUtils.fileSeps(this.runDir);
    
    // Based on our OS, decide what the parent directory for the run is.
    this.networkDirLocal =  (Configuration.IsLinux() ? networkDirLinux : networkDirWindows) + File.separator + runDir;
    
    // If we are doing analysis in place, use the outputdir
    if (analyzeInPlace) {
      String outputDir = Configuration.getPath("PATH_OUTPUT_DIR");
      networkDirLocal = outputDir;
    }
    
    // Only reachable through ANALYSIS_IN_PLACE with an empty PATH_OUTPUT_DIR, since the share path
    // otherwise is never empty.
    if (networkDirLocal == null || networkDirLocal.length()==0 ) {
      throw new Exception("ERROR: NetworkSharedDir is not set, unable to gather data");
    }

    String tempDir = FileSystemUtils.fileSeps(BaseConfiguration.TempDirectory(null));
    String outDir = FileSystemUtils.fileSeps(Configuration.getPath("PATH_OUTPUT_DIR"));
    // Prefix test of output dir against temp dir. Example: temp "/tmp" and output "/tmp/rpp/out"
    // give outputSubDir "rpp/out"; the +1 skips the separator. Otherwise the full path goes to
    // outputDir.
    if (outDir.regionMatches(0, tempDir, 0, tempDir.length())) {
      this.outputSubDir = outDir.substring(tempDir.length() + 1);
    }
    else {
      this.outputSubDir = null;
      this.outputDir = outDir;
    }
    
    if (printedMsg == false) {
      log(
          "SharedNetworkDirectoryWindows: " + this.networkDirWindows  + "\n" +
          "SharedNetworkDirectoryLinux: "   + this.networkDirLinux    + "\n" +
          "SharedNetworkDirectory(local): " + this.networkDirLocal    + "\n" +
          "Output Subdirectory: "           + (outputSubDir==null ? this.outputDir : outputSubDir ) + "\n" );
      printedMsg = true;
    }
  }
    
  // Given a data directory, find the right service counters to use.
  protected boolean findServiceCounters(String dataDirName) throws Exception {
    // Depth-first search. A child directory holding counter files is a candidate if its path
    // contains ".<PATH_ENDING>", ".ccm" or ".jazz". The first candidate wins unless a later one
    // contains "aggregated". Children without counter files are searched recursively.
    String bestChoice = null;
    File dataDir = new File(dataDirName);
    String dirs[] = dataDir.list();
    // Example: PATH_ENDING "ccm" makes this ".ccm".
    String preferredApp = "."+Configuration.getString("PATH_ENDING");
    int matches = 0;
    for (int i = 0; i < dirs.length; i++ ){
      String child = su.fn(dataDirName, dirs[i]);
      File childDir = new File(child);
      if (childDir.isDirectory()) {
        // This is a candidate, check it out...
        if (checkCounterDir(childDir)) {
          log("Found counter directory " + childDir);

          // counterDir is set by checkCounterDir
          if (child.contains(preferredApp) || child.contains(".ccm") || child.contains(".jazz")) {
            matches++;
            if (bestChoice == null) {
              bestChoice = child;
            } else if (child.contains("aggregated") ) {
              bestChoice = child;
            }
          }
        } else {
          // A hit deeper down returns at once, ahead of any candidate already found at this level
          // and of the remaining siblings.
          if (findServiceCounters(child)) return true;
        }
      }
    }
    if (bestChoice != null) {
      File childDir = new File(bestChoice);
      // Rerun on the chosen directory because each earlier checkCounterDir call left the fields
      // set from the last directory it examined.
      checkCounterDir(childDir);
      log("Picked counter directory " + childDir);
      if (suppressMultiMatchWarning == false && matches > 1 && bestChoice.contains("aggregated") == false) log("WARNING: Multiple counter directories to choose from, results suspect");
      return true;
    }
    return false;
  }

  // Check to see if the specified directory contains service counter files.
  // Records the first and last counter files and the run duration; returns
  // true if counter files were found.
  public Boolean checkCounterDir(File childDir) {
    // Reset first so a directory without counter files leaves no stale values (serverInfoFile
    // excepted).
    counterDir = null;
    counterDurationHrs  = new Double(0);
    firstCounterFile    = null;
    lastCounterFile     = null;
    String child = childDir.getAbsolutePath();
  
    // Zero marks "no counter file seen yet".
    long dataFirst = 0;
    long dataLast = 0;
    Double fileDuration = null;
  
    String files[] = childDir.list();
    for (int j = 0; j < files.length; j++) {
        
        if (files[j].contains("CounterContentServer") && files[j].endsWith(".html")) {
            // Counter file
            String fileName = su.fn(child, files[j]);
            File file = new File(fileName);
            long modTime = file.lastModified();
            if (counterDir == null) counterDir = child;
            
            // The first file sets both ends; later files push the oldest or newest bound. Example:
            // mod times 200, 100, 300 end with first=100, last=300.
            if (dataFirst == 0) { dataFirst = modTime; dataLast = modTime; firstCounterFile = fileName; lastCounterFile=fileName; }
            else if (modTime < dataFirst) { dataFirst = modTime; firstCounterFile = fileName; }
            else if (modTime > dataLast) { dataLast = modTime; lastCounterFile = fileName; }
            
            // duration.txt is looked for once per directory, and only after a counter file
            // appears.
            if (fileDuration == null) {
                File durationFile = new File(su.fn(childDir.getAbsolutePath(), "duration.txt"));
                if (durationFile.exists()) {
                // got a duration 
                String contents;
                try {
                    contents = FileSystemUtils.readFileString(durationFile.getAbsolutePath());
                    // Only IOException is caught here; the Double constructor's
                    // NumberFormatException on bad contents propagates.
                    fileDuration =  new Double(contents);
                } catch (IOException e) {
                  // Not worried if we have an issue reading it ...
                  // TODO: check if the exception was file.notfound because otherwise the remaining 
                  //       code will think it has a duration of zero.
                }
            }
          }
        } else if (files[j].contains("ServerInfo.xml")) {
          serverInfoFile = su.fn(child, files[j]);
        }
    }
    // No CounterContentServer*.html file was found, so the caller treats this directory as empty
    // of counters.
    if (counterDir == null || lastCounterFile == null) return false;
  
    // if no runtime specified, use the file times
    counterDurationHrs = new Double((dataLast - dataFirst)/1000.0/3600.0);
    
    try {
        String duration = Configuration.getString("RUN_DURATION");
        if (!duration.equals(""))
            counterDurationHrs = new Double(duration);
    } catch (Exception e) {
        // Wraps the checked exception, because this method declares none.
        throw new RuntimeException(e);
    }
    // ...unless a duration.txt file was found
    if (fileDuration != null)
      counterDurationHrs = fileDuration;
  
    return true;

  }
  
  /**
   * One diff per metric type; array order sets the section order in the delta file.
   */
  protected static IMetricData[] deltaMetrics = {
          new AsyncTaskMetricData(),
          new WebServiceMetricData(),
  };
  
  // Create a comparison file of the first and last counter files.  Throws if it couldn't be done
  public String createDeltaCounterFile() throws Exception {
    
      if (lastCounterFile == null) {
          throw new  Exception("DeltaCounterFile not created, first/last files not set");
      }
      
      File parent = new File(lastCounterFile).getParentFile();
      String parentDir = parent.getAbsolutePath();
      String deltaCounter = su.fn(parentDir, "deltaServiceCounter.txt");
      File deltaCounterFile = new File(deltaCounter);
      // Removed first because appendFile below adds to whatever is already there.
      if (deltaCounterFile.exists()) deltaCounterFile.delete();
      
      // One scratch file reused for each metric's diff output, then appended and deleted.
      String tempFileName = su.fn(parentDir, "temp.txt");
      File tempFile = new File(tempFileName);
      
      for (int i = 0; i < deltaMetrics.length; i++) {
          IMetricData metric = deltaMetrics[i];
          CompareServiceCounters compareUtil = new CompareServiceCounters(metric);
          compareUtil.doOperation(new String[] { "diff", firstCounterFile, lastCounterFile, tempFileName });
          FileSystemUtils.appendFile(deltaCounter,FileSystemUtils.readFileString(tempFileName));
      }
      tempFile.delete();
      
      if (deltaCounterFile.exists()) {
          return deltaCounter;
      } else {
          throw new  Exception("DeltaCounterFile not created: "+deltaCounter);
      }
  }

  // /////////////////////////////////////////////////////////////////////////////////////
  // Common environment and execution
  // /////////////////////////////////////////////////////////////////////////////////////
  public String currentDir() throws Exception {
    // The JVM's working directory; getDataDir resolves ANALYSIS_DATADIR against it.
    String strCurrentDir = null;
    strCurrentDir = System.getProperty("user.dir");
    return strCurrentDir;
  }
  
  /*
   * Find the data directory under the current directory and point to it.
   */
  public File getDataDir() throws Exception {
    String localDirName = this.currentDir();
    String dataDirBaseName = FileSystemUtils.fileSeps(Configuration.getString("ANALYSIS_DATADIR"));
    String dataDirName = su.fn(localDirName, dataDirBaseName);
    File dataDir = new File(dataDirName);
    if (!dataDir.exists()) {
      throw new Exception("Can't access baseline data directory: " + dataDirName);
    }
    return dataDir;
  }

  /**
   * Waits for the command to exit before reading. Exit 0 returns stdout, one "\n" per line; any
   * other code throws with the stderr text.
   */
  public String run(String cmd) throws Exception {

    String line = null;
    StringBuffer output = new StringBuffer();

    // execute the command
    Process process = Runtime.getRuntime().exec(cmd);
    int exitCode = process.waitFor();
    if (exitCode == 0) {
      // append command output to message passed in
      BufferedReader stdInput = new BufferedReader(new InputStreamReader(
          process.getInputStream()));
      while ((line = stdInput.readLine()) != null) {
        output.append(line + "\n");
      }
      return output.toString();
    } else {
      BufferedReader stdErr = new BufferedReader(new InputStreamReader(
          process.getErrorStream()));
      while ((line = stdErr.readLine()) != null) {
        output.append(line + "\n");
      }
      throw new Exception("Error during command execution: " + output);
    }
  }

  public StringBuffer execCommand(File workingDir, String[] args ) throws Exception {
    StringBuffer outBuffer = new StringBuffer();
    
    // Collect the command
    List<String> argsToRun = new ArrayList<String>(args.length);
    for (int i = 0; i < args.length; i++) {
      argsToRun.add(args[i]);
    }

    try {
      // Strips the commas from the List's toString. Example: "[ls, -l]" becomes "[ls -l]".
      outBuffer.append("ExecCommand: \n" + argsToRun.toString().replaceAll(",", "")+"\n"
          + "\nWorking directory: " + (workingDir != null ? workingDir : "(unset)") + "\n" );

      // Create the process
      ProcessBuilder pb = new ProcessBuilder(argsToRun);
      Map<String,String> env = pb.environment();
      
      if (debugging()) {
        outBuffer.append("Original ProcessBuilder Environment:\n");
        for (Iterator<String> it = env.keySet().iterator(); it.hasNext();  ) {
          String name = it.next(); String value = env.get(name);
          outBuffer.append("\t" + name + '=' + value + "\n");
        }
      }

      // A null working directory makes the child use this process's current directory.
      pb.directory(workingDir);
      // Merging stderr into stdout lets one reader drain everything, so the buffer holds both in
      // arrival order.
      pb.redirectErrorStream(true); // Combine stderr and stdout into just stdout

      Process process = pb.start();
      BufferedReader reader = new BufferedReader(new InputStreamReader(process
          .getInputStream()));

      // Output stuff from runtime
      outBuffer.append("\nRuntime Output:\n");
      String inputLine;
      // Reads until the process closes its output; the exit code is not checked.
      while ((inputLine = reader.readLine()) != null)
        outBuffer.append(inputLine + "\n");
     
    } catch (Exception e){
      // Logs whatever was collected before the failure so partial output is not lost.
      log(outBuffer.toString());
      throw e;
    }

    return outBuffer;
  }

  // /////////////////////////////////////////////////////////////////////////////////////
  // Miscellaneous tools 
  // /////////////////////////////////////////////////////////////////////////////////////
  protected static void log(LogLevel level, String msg) {
      if (level.ordinal() >= debugLevel.ordinal()) {
          System.out.println(msg);
      }
  }  
  protected static void log(String msg) {
      log(LogLevel.ALWAYS, msg);
  }  
  
  protected static boolean debugging() {
      // True only when debugLevel is ordered before ALWAYS, which also lets lower-level messages
      // through log().
      if (debugLevel.ordinal() < LogLevel.ALWAYS.ordinal()) return true;
      return false;
  }
    
  // Adds a line to the buffer
  public void print(StringBuffer buffer, String msg) {
    // Appends the message plus a newline to the caller's buffer.
    buffer.append(msg+"\n");
  }  
}
