/*
 * Builds RunReport.xml for a performance run directory from a run overview, server counter tables,
 * a baseline calibration and, for non-JazzMon runs, a client report drawn from debug logs.
 * doOperation drives the work: initialize turns arguments and configuration into networkDirLocal,
 * the sample time and the baseline location. processServerDir then finds a server-monitor or
 * counter directory, and serverReportTables runs CompareServiceCounters trend operations per
 * server folder to fill serverTablesBuffer and alertsBuffer. serverReport and clientReport read
 * those buffers afterwards, so the tables must be built first. State is shared through instance
 * buffers, static flags such as serverMonRun and enableObjectGrid, and ANALYSIS_SNAPSHOT_UPTIME,
 * which is overridden per folder.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tools.parsers.AsyncTaskMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.DistributedObjectGridMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.FloatingLicenseMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.IMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.QueryProcessingMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.ResourceUsageMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.WebServiceMetricData;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.Machine;
import com.ibm.team.performance.rpp.base.utils.MachineGroup;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Fields such as networkDirLocal, counterDir, counterDurationHrs, serverInfoFile and su are used
 * here without being declared in this class, so they come from BasicTool.
 */
public class AnalyzeDataTool extends BasicTool {

  // used in RunReport
  protected StringBuffer overviewBuffer = new StringBuffer();
  /**
   * Replaced, not appended to, at the end of each serverReportTables call, so only the last call's
   * tables reach serverReport.
   */
  protected StringBuffer serverTablesBuffer = new StringBuffer();
  /**
   * Receives the ServerReport and, unless isJazzMon, the ClientReport; it follows overviewBuffer
   * inside the RunReport element.
   */
  protected StringBuffer reportBuffer = new StringBuffer();

  /**
   * Collects one Alerts element per field and folder across every computeTrends call; it is copied
   * into the server tables only when isJazzMon is false.
   */
  protected StringBuffer alertsBuffer = new StringBuffer();

  // RPP Run output information
  protected Boolean isJazzMon = false;
  protected Boolean serverMonitor = false;
  /**
   * Sent to each trend operation as crossrun=, or as an empty value when isJazzMon is true.
   */
  protected Boolean crossRun = false;

  /**
   * Comes from a sampletime argument or ANALYSIS_SAMPLE_TIME, else PARM_COUNTER_RATE_MINS, and is
   * sent as sample= to every trend operation.
   */
  protected Integer serverSampleTime ;
  /**
   * Must exist or initialize throws; whether it is writable decides if RunReport.xml is written or
   * only logged.
   */
  protected File networkDir;

  /**
   * baselineDirName is the absolute path of getDataDir(); baselineFile is a file or directory name
   * that determineBaseline resolves under it.
   */
  protected String baselineDirName , baselineFile ;

  /**
   * Alert thresholds that reach the trend operation only for etAvg on non-JazzMon runs; every
   * other case sends -1.
   */
  public Float alertLastToFirst , alertLastToBase ;

  /**
   * These flags are static, so they hold across instances in one JVM; enableObjectGrid and
   * enableExtendedResourceUsage are recomputed from the sample report on each serverReportTables
   * call.
   */
  protected static Boolean enableNewTables = false ; // enable query processing and resource usage tables
  protected static Boolean enableSingleSnapshot = true ; // enable single snapshot uptime detection
  protected static Boolean enableObjectGrid = false ;  // enable ObjectGrid counters if present
  protected static Boolean enableExtendedResourceUsage = false ; // enable extended resource usage fields
  
  /**
   * Nothing in this class resets it, so once a marker is seen, every later processServerDir call
   * processes its folder and returns true.
   */
  protected static Boolean serverMonRun = false ; // true when serverMon takes full content of dir being examined

  /**
   * A file with this name, or one named false, inside a folder marks that folder as a
   * server-monitor directory.
   */
  protected String serverMonFlag = ""; // directory marker used to identify JazzMons to watch
  /**
   * Set by findServiceCounters in initialize; it gates the counter-directory fallback in
   * doOperation and the calibration step in compareBaseline.
   */
  protected Boolean counterServiceCountersAvailable = false ; // true when counter service data was found

  /**
   * serverReportTables sets it to the first jazz or ccm folder, and an aggregated one replaces
   * that; compareBaseline hands it to checkCounterDir.
   */
  protected String calibrationDir = null ; // directory selected as source of calibration data
  
  protected Boolean directHtmlDir = false ; // true when user points a counter-service html directory name as data
  /**
   * Once non-empty, it labels every later totals row in computeTrends in place of the folder name.
   */
  protected String directHtmlServerName = "" ;  // server name taken from SEQ_REPO_URL while processing the counter directory
  
  /**
   * Runs in doOperation before the reports are built; clientReport reads its schedule, task metric
   * and exception data, so the order must hold.
   */
  protected CheckLogs checkLogsUtil = new CheckLogs();
  
  /**
   * The order is fixed: initialize sets paths and flags, processServerDir builds the server
   * tables, CheckLogs parses the logs, and only then are serverReport and clientReport assembled
   * from the filled buffers.
   */
  public void doOperation(String[] args) throws Exception {
    initialize(args);
    
    File mainDir = new File(networkDirLocal) ;

    isJazzMon = true ;
    // From here on, isJazzMon holds whether processServerDir recognised the top directory,
    // replacing the value initialize took from the application name; the later report branches
    // follow this value.
    isJazzMon = processServerDir( mainDir );
    Boolean serverProcessed = isJazzMon ;
    // When the top directory isn't recognised, each immediate subdirectory is tried in listing
    // order, stopping at the first one that is; plain files are skipped.
    if (!serverProcessed) {
      File[] children = mainDir.listFiles();
      for (int i = 0; i < children.length; i++) {          
        File child = children[i] ;
 
        if (child.isDirectory()) {
          serverProcessed  = processServerDir(child) ;  
          if (serverProcessed) { break ; }
        }
      }
    } 
    
    // after checking whether current directory is server-directory or standard nested directories, fall back to the counter directory
    if (serverProcessed==false && counterServiceCountersAvailable==true) {
       // Counter data found during initialize is used only when neither the top directory nor any
       // subdirectory carried a marker.
       serverProcessed = processServerDir( new File(counterDir) );
    }
    
    // The RUN element lists goal, run ID, duration from counterDurationHrs, bundle, tester and
    // data directory; workbench, clients and server are added only for non-JazzMon runs.
    String runBody = su.nvn("Goal",Configuration.getString("RUN_DESCRIPTION")) 
               + su.nvn("RunID",Configuration.getString("RUN_ID"))
               + su.nvn("RunDurationHrs",su.hoursFmt.format(counterDurationHrs)) 
               + su.nvn("ClientBundle",Configuration.getString("BUNDLE_VERSION"))                            
               + su.nvn("Tester",Configuration.getString("RUN_OWNER")) 
               + su.nvn("DataDir",networkDirLocal ) ;
    if (!isJazzMon) {
      runBody += su.nvn("WorkBench",Configuration.getString("RUN_WORKBENCH")) 
              +  su.nvn("Clients",Configuration.getString("RUN_AGENT_GROUP"))
              +  su.nvn("Server",Configuration.getString("RUN_SERVER"));
    }
    print(overviewBuffer,su.tagify("RUN", "\n"+su.reindent(runBody, "  "))) ;
      
    // run CheckLogs to include debug.log information within RunReport.xml
    checkLogsUtil.doOperation(networkDirLocal,Configuration.getString("DEBUG_SHARED_LOG_FILE_BASENAME"),"checkLogs.txt");

    // serverReport compares counter service data to the selected baseline
    // results put into compareBaseline.txt

    print(reportBuffer,serverReport()) ;
    
    if (!isJazzMon) {
      print(reportBuffer,clientReport()) ;
    }
 
    String report = su.tagify( "RunReport" ,"",overviewBuffer.toString() + reportBuffer.toString(),"" );
    // When the data directory can't be written, the whole report goes to the log instead of a
    // file.
    if (networkDir.canWrite()) {
      String outName = su.fn(networkDirLocal, "RunReport.xml") ;
      FileSystemUtils.writeFile(outName, report);
    } else {
      log(LogLevel.ALWAYS, report );
    }
    log(LogLevel.ALWAYS, "Finished");
  }

  /**
   * Throws if the resolved data directory doesn't exist; a failing configuration file read is only
   * logged.
   */
  protected void initialize(String args[]) throws Exception {
    determineSharedDirectories(); 

    isJazzMon = Configuration.ApplicationName.equals( "APPLICATION_JAZZMON" ) ;
    
    // muffle the multi-match warning during a JazzMon run
    if (isJazzMon) { suppressMultiMatchWarning = true ; } 
        
    // allow parse of parm value, default null follows
    Integer sampleOverride = Configuration.getInteger("ANALYSIS_SAMPLE_TIME") ;

    String baselineFileOverride = null ;
    // Arguments are either a positional runID and netDir followed by name=value pairs, or all
    // name=value pairs when the first contains '='. For example, {"run7", "/data", "sampletime=5"}
    // gives runID run7 and netDir /data and starts the pair loop at index 2, while {"runid=run7"}
    // starts at 0 and takes netDir from the Linux or Windows default.
    boolean allNamedPairs = (args.length > 0 && args[0].contains("=")) ;
    int firstNamedPairs = allNamedPairs ? 0 : 2 ;
    String runID = (allNamedPairs==false && args.length > 0) ? args[0] :  Configuration.getString("RUN_ID"); 
    String netDir = (allNamedPairs==false && args.length > 1) ? args[1] : ( Configuration.IsLinux() ? networkDirLinux : networkDirWindows ); 

    // These are read before the pair loop, so a -P override of these parameters doesn't reach
    // these fields.
    alertLastToFirst = Configuration.getFloat("ANALYSIS_ALERT_LAST_TO_FIRST");  
    alertLastToBase = Configuration.getFloat("ANALYSIS_ALERT_LAST_TO_BASE");
    serverMonFlag = Configuration.getString("SERVER_MONITOR_FLAG"); 
    
    for (int i=firstNamedPairs;i<args.length;i++) {
      // The split limit of 2 keeps any '=' inside the value; an argument without '=' has no
      // tokens[1] and fails with an ArrayIndexOutOfBoundsException.
      String[] tokens = args[i].split( "=", 2 ) ;
      // Only the name is lowercased; the true tests on values are case-sensitive, while
      // normalizerates ignores case.
      String name = tokens[0].toLowerCase() ;
      String value = tokens[1];
      
      if (name.equals("runid")) {
        runID = value ;
      } else if (name.equals("netdir")) {
          netDir = value ;
      } else if (name.equals("sampletime")) {
        sampleOverride = new Integer(value); 
      } else if (name.equals("baseline")) {
        baselineFileOverride = value ; 
      } else if (name.equals("servermonitor")) {
        serverMonitor = value.equals("true") ;
      } else if (name.equals("crossrun")) {
        crossRun = value.equals("true") ;
      } else if (name.equals("normalizerates")) {
        if (value.equalsIgnoreCase("false")) {
          CheckLogs.normalizeRates = false ;
      }
      } else if (name.toUpperCase().startsWith("-P")) {   
        String parmName = name.substring(2).toUpperCase();               
        BaseConfiguration.processParameter(parmName, value, "command line");
      } else {               
        throw new Exception("FATAL ERROR: Unknown argument name " + name +
            " must be one of the following: " + 
            "runid, netdir, sampletime, normalizerates, baseline");  
      }
    }
    runID = FileSystemUtils.fileSeps(runID);
    networkDirLocal = su.fn(netDir,runID);       
    
    Boolean analyzeInPlace = Configuration.getBoolean("ANALYSIS_IN_PLACE") ;
    // With ANALYSIS_IN_PLACE, the monitor output directory replaces netDir/runID entirely, and
    // run.properties is read instead of configuration.xml.
    if (analyzeInPlace) {
      String outputDir = Configuration.getPath("PATH_OUTPUT_DIR") ;  
      networkDirLocal = outputDir ;   
      log(LogLevel.ALWAYS,"Will analyze monitor output directly because ANALYSIS_IN_PLACE is true\n\tusing " + outputDir); 
    }
    
    networkDir = new File(networkDirLocal) ;
    if (!networkDir.exists()) { 
      throw new Exception("Can't access " + networkDir) ;    
    }
    String configFileName = su.fn(networkDirLocal, (analyzeInPlace ? "run.properties" : "configuration.xml")) ;
    File configFile = new File(configFileName) ;
    if (configFile.exists()) {
      try {
        BaseConfiguration.readConfiguration(configFile.getPath(),"APPLICATION:Analyzer"); 
      } catch (Exception e) {
        log(LogLevel.ALWAYS,  e.getMessage());             
      }
    } 
    // sampleOverride was read from Configuration before the run's configuration file was loaded,
    // so only PARM_COUNTER_RATE_MINS can take a value from that file.
    serverSampleTime = (sampleOverride != null ) ? sampleOverride : Configuration.getInteger("PARM_COUNTER_RATE_MINS") ;

    File machineFile = new File(su.fn(networkDirLocal, "machineLab.xml")) ;
    // When present, machineLab.xml fills MachineGroup so that serverInfo can resolve server
    // descriptions.
    if (machineFile.exists()) {
      MachineGroup.readMachineFile((machineFile).getPath());
    }
 
    // directory holding the baselines used for Jazz server data calibration
    File baselineDir = getDataDir() ;

    baselineDirName = baselineDir.getAbsolutePath() ;
 
    counterServiceCountersAvailable = findServiceCounters( networkDirLocal ); 
    
    // A baseline argument takes precedence over ANALYSIS_BASELINE; either may be empty, which
    // determineBaseline treats as no baseline.
    if (baselineFileOverride != null) {
      baselineFile = baselineFileOverride ;
    } else {
      baselineFile = Configuration.getString("ANALYSIS_BASELINE") ;   
    }
  }

  /**
   * Wraps the server tables, plus the baseline calibration on non-JazzMon runs, in a ServerReport
   * element; serverTablesBuffer must already be filled.
   */
  private String serverReport() throws Exception {
    StringBuffer results = new StringBuffer() ;

    log(LogLevel.ALWAYS, "Running server report");

    results.append(serverTablesBuffer);
    
    if (!isJazzMon) {
      results.append(compareBaseline());
    }

    return su.tagify("ServerReport", "",results.toString(), "  ");  
  }

  /**
   * Runs a CompareServiceCounters compare of the run's delta counters against the baseline into
   * compareBaseline.txt and returns a ServerCalibration element with its totals, or an empty
   * string when counters are missing or cover too short a span.
   */
  private String compareBaseline() throws Exception {
    StringBuffer results = new StringBuffer() ;
    String targetDir = Configuration.getString("SEQ_REPO_URL") ;
    // Slashes become periods so determineBaseline can take the last segment as the server
    // extension: host:9443/ccm becomes host:9443.ccm, giving ccm.
    targetDir = targetDir.replace("/", ".") ;
     
    if (calibrationDir != null) {
      checkCounterDir( new File(calibrationDir) ) ;
    }
    
    // The baseline is resolved before the availability checks, so a missing baseline file throws
    // even when the comparison is then skipped.
    String baselinePath = determineBaseline(targetDir, baselineDirName,  baselineFile) ;
    if (counterServiceCountersAvailable==false) {
       log(LogLevel.ALWAYS,"WARNING: Unable to find counter service data,  no server report will be included in RunReport.xml"  ); 
    } else if (counterDurationHrs < 0.01) {
      log(LogLevel.ALWAYS,"WARNING: Duration too short for baseline comparison: " + counterDurationHrs ); 
    } else {
  
      String deltaCounterFile = createDeltaCounterFile() ;  
       
      log(LogLevel.ALWAYS,"Baseline file: " + baselinePath + "\n   used to calibrate " + deltaCounterFile );          
   
      String compareBaselineFile = "compareBaseline.txt"  ;
      CompareServiceCounters compareUtil = new CompareServiceCounters() ;
      compareUtil.doOperation( new String[] { "compare", baselinePath, deltaCounterFile, su.hoursFmt.format(counterDurationHrs), 
                               su.fn(networkDirLocal, compareBaselineFile)} ) ;
       
      // Both separators are regular expressions: a path with any forward slash is split on
      // slashes, otherwise on backslashes.
      String sep = deltaCounterFile.contains( "/") ? "\\/" : "\\\\" ;
      String[] deltaFileParts = deltaCounterFile.split(sep) ;
      String deltaFileName = deltaCounterFile ;
      int len = deltaFileParts.length ;
      // Only the last three parts are reported: /data/run7/srv.ccm/delta.txt splits into five
      // parts, the first one empty, and becomes run7/srv.ccm/delta.txt.
      if (len > 3) {
        deltaFileName = deltaFileParts[len-3] + "/" + deltaFileParts[len-2] + "/" + deltaFileParts[len-1] ;
      }
      String s = su.nv("File", compareBaselineFile ) + " " + su.nv("SourceData", deltaFileName);
      String totals = compareUtil.getTotals() ;
      print(results, su.tagify("ServerCalibration", s, totals, "  "));
    }
    return results.toString() ;
  }
  
  /**
   * Returns serverMonRun, not whether tables were built: a folder that matches counterDir is
   * processed but still returns false unless a marker was seen earlier.
   */
  private boolean processServerDir( File folder ) throws Exception {
    File subDirMarker = new File(su.fn(folder.getAbsolutePath(), serverMonFlag));
    File oldMarker = new File(su.fn(folder.getAbsolutePath(), "false"));
    if (subDirMarker.exists() || oldMarker.exists()) {
      serverMonRun = true ;
    }
    if (serverMonRun) {
      log(LogLevel.ALWAYS, "Detected ServerMonDir in "+folder.getName());
      serverReportTables(folder);
    } else if (counterDir != null && counterDir.equals(folder.getAbsolutePath())) {
      log(LogLevel.ALWAYS, "Processing CounterDirectory " + folder.getName() + " " + su.dateStamp());
      serverReportTables(folder);
    }
    return serverMonRun ;
  }
  
  /**
   * Builds per-server trend CSVs and totals tables for each server folder under dataDir, or for
   * dataDir itself when it is the counter directory, then stores ServerInfo elements and any
   * alerts in serverTablesBuffer.
   */
  protected void serverReportTables( File dataDir ) throws Exception {
    StringBuffer results = new StringBuffer();
    
    log(LogLevel.ALWAYS, "Processing Server Tables: "+dataDir);
  
    TreeMap<String,String>  serverInfoMap = new TreeMap<String, String>() ; 
     
    String dataDirName = dataDir.getAbsolutePath() ;   
    
    // The sample report is searched under networkDirLocal, not dataDir, and a null result is
    // passed on to both table-version checks.
    String sampleFile = findSampleReport() ;
    enableObjectGrid = DistributedObjectGridMetricData.checkForDistributedObjectTable(sampleFile) ;
    
    // Aggregation runs before the directory listing, so aggregated folders it creates are included
    // in the scan; it reads enableObjectGrid, so that check must come first.
    aggregateData(dataDirName) ;

    TreeMap<String,StringBuffer> totalsBuffersServices = new TreeMap<String, StringBuffer>() ;
    // Field codes are passed to the trend operation unchanged; outputTotalsTables later writes
    // totals only for codes without Avg or Dev.
    String fieldsService[] = { "etAvg", "etTot", "etCnt", "etDev", "bsTot", "brTot" } ; // Services table
    
    TreeMap<String,StringBuffer> totalsBuffersAsync = new TreeMap<String, StringBuffer>() ;
    String fieldsAsync[] = { "etAvg", "etCnt", "etTot", "etDev" } ; // asynchronous activity table

    String fieldsLicense[] = {"flVal"} ; // floating license table

    String fieldsQuery[] = {"duCnt", "duAvg" } ; // query processing table

    // extended fields exist only in the newer resource usage table version
    enableExtendedResourceUsage = ResourceUsageMetricData.checkResourceTableVersion( sampleFile  ) ;   
    String[] fieldsResources ;
    if ( enableExtendedResourceUsage ) {
      fieldsResources = new String[] { "qlVal", "usAvg", "usMax" , "wtAvg" } ; // resource usage table extended
    } else {
      fieldsResources = new String[] {"usAvg", "usMax" } ; // resource usage table
    }

    TreeMap<String,StringBuffer> totalsBuffersObjectGrid = new TreeMap<String, StringBuffer>() ;
    String fieldsObjectGrid[] = { "atCnt", "etCnt", "etAvg", "etTot" } ; // ObjectGrid table

    ArrayList<File> subDirList = new ArrayList<File>() ;
    // When dataDir is the counter directory, its own files are processed as a single child;
    // otherwise every immediate subdirectory is a candidate.
    directHtmlDir = counterDir!=null && counterDir.equals(dataDir.getAbsolutePath()) ;
    if (directHtmlDir==false) {
      String[] children = dataDir.list();
      for (int i = 0; i < children.length; i++) {          
        String child = su.fn(dataDirName, children[i]) ;
         
        File childDir = new File(child) ;
      
        if (childDir.isDirectory()) {  
          subDirList.add(childDir);
        }
      } 
    } else {
      subDirList.add( dataDir ) ;
    }

    // scan thru row of directories
    for (int i=0;i<subDirList.size();i++) {
      File childFolder = subDirList.get(i);  
      String childPath = childFolder.getAbsolutePath() ;
      String childName = childFolder.getName() ;
      
      String childServer = null ;
      String childApp = null ;
      // Server and application come from SEQ_REPO_URL split at its last slash: host:9443/ccm gives
      // server host:9443 and app ccm.
      if (directHtmlDir) {
        String url = Configuration.getString("SEQ_REPO_URL") ;
        int lastSlash = url.lastIndexOf("/") ;
        childServer = url.substring(0,lastSlash);
        childApp = url.substring(lastSlash + 1);
        directHtmlServerName = childServer ;
      } else {
        // Folder names must have the form server.app: host.example.com:9443.ccm splits at the last
        // period into host.example.com:9443 and ccm.
        int lastPeriod = childName.lastIndexOf(".") ;
        File serverInfoFile = new File(su.fn(childPath,"ServerInfo.xml") );
        // A folder is kept only if its name has a period and it is either an aggregated path or
        // holds ServerInfo.xml.
        Boolean hasContent = childPath.contains("aggregated") || serverInfoFile.exists() ;
        if (lastPeriod < 0 || ! hasContent ) {
          log(LogLevel.ALWAYS,"Skipping folder that doesn't match expected name or contents pattern: " + childName);   
          continue ;
        }
        childServer = childName.substring(0,lastPeriod) ;
        childApp = childName.substring(lastPeriod+1) ;
      }
      // The part after the last colon is dropped, so host:9443 becomes host.
      if (childServer.contains(":") ) {
        int colon = childServer.lastIndexOf(":");
        childServer = childServer.substring(0, colon);
      }
      // Keying the TreeMap by server folds several applications on one server into a single
      // ServerInfo entry, sorted by name.
      if (!childServer.contains("aggregated")) {
        serverInfoMap.put(childServer, serverInfo(childServer)) ;
      }

      // Always 1 in this loop and passed as hours= to each trend.
      Integer baselineHours = 1 ;
      String baselinePath = determineBaseline(childName, baselineDirName, baselineFile) ;

      log(LogLevel.ALWAYS,"Directory: " + childName + "\n\t using baseline file: " + baselinePath) ;  

      // The first jazz or ccm folder becomes the calibration source, and any aggregated jazz or
      // ccm folder replaces it.
      if ((childApp.equals("jazz") || childApp.equals("ccm")) && (calibrationDir==null || childServer.contains("aggregated"))) {
        calibrationDir = childPath ;
      }

      // The saved value is restored after this folder's trends, so each folder runs with its own
      // single-snapshot uptime; skipped folders never reach this point.
      Integer pushSnapshotUptime = Configuration.getInteger("ANALYSIS_SNAPSHOT_UPTIME") ;
      Integer uptimeValue = singleSnapshotUptime( childPath, "CounterContentServer" ) ;
      Configuration.setInteger("ANALYSIS_SNAPSHOT_UPTIME",uptimeValue) ;
      
      computeTrends(new WebServiceMetricData(), "service", childPath, childName, baselineHours, baselinePath, fieldsService, totalsBuffersServices) ;      
      computeTrends(new AsyncTaskMetricData(), "async", childPath, childName, baselineHours, baselinePath, fieldsAsync, totalsBuffersAsync) ;      
      
      // Floating license trends run only for folders whose name contains .jts, and they keep no
      // totals.
      if (childName.contains(".jts")) {   
       computeTrends(new FloatingLicenseMetricData(), "license", childPath, childName, baselineHours, baselinePath, fieldsLicense, null) ;      

      }

      // Query and resource tables run only when the static enableNewTables is set, and neither
      // keeps totals.
      if (enableNewTables) {
        computeTrends(new QueryProcessingMetricData(), "query", childPath, childName, baselineHours, baselinePath, fieldsQuery, null) ; 
        computeTrends(new ResourceUsageMetricData(), "resource", childPath, childName, baselineHours, baselinePath, fieldsResources, null) ;      
      }

      if (enableObjectGrid) {
        computeTrends(new DistributedObjectGridMetricData(), "objectgrid", childPath, childName, baselineHours, baselinePath, fieldsObjectGrid, totalsBuffersObjectGrid) ;      
      }
      Configuration.setInteger("ANALYSIS_SNAPSHOT_UPTIME",pushSnapshotUptime) ;
    } // end-for over data dirs

    Iterator<String> keySet = serverInfoMap.keySet().iterator() ;
    while (keySet.hasNext()) {
      String key = keySet.next() ;
      String info = serverInfoMap.get(key);
      if (info != null) {
        results.append( info );
      }
    }
 
    // Totals files go into dataDir once every folder has added its rows.
    outputTotalsTables( dataDirName, "service", fieldsService, totalsBuffersServices) ;
    outputTotalsTables( dataDirName, "async", fieldsAsync, totalsBuffersAsync) ;
    if (enableObjectGrid) {
      outputTotalsTables( dataDirName, "objectGrid", fieldsObjectGrid, totalsBuffersObjectGrid) ;
    } 

    if (!isJazzMon)  {
      results.append(  alertsBuffer ) ;    
    }

    // Overwrites tables from any earlier call.
    serverTablesBuffer = results ;
  }
  
  /**
   * Runs one trend per field over the folder's CounterContentServer data, collects alerts, and
   * appends a totals row per field when totals is given; counter files are written once after all
   * fields.
   */
  private void computeTrends(IMetricData metrics, String filePrefix, String childFullPath, String childName, Integer baselineHours, String baselinePath, String[] fields, TreeMap<String, StringBuffer> totals) throws Exception {
    CompareServiceCounters compareCounters = new CompareServiceCounters(metrics); 
    // A baseline that lacks this metric's table is replaced by an empty path, so this metric's
    // trends run without a baseline.
    if (! compareCounters.fileContainsTable(baselinePath)) {
      baselinePath = "" ;
    }
    for (int j = 0; j < fields.length; j++) {
      String field = fields[j] ;
      // The name has no folder part, for example service_etAvg.csv, so every folder targets the
      // same file for a given field.
      String outfile = su.fn(networkDirLocal, filePrefix +"_" +field +".csv"  ) ;

      log(LogLevel.ALWAYS,"Processing " + filePrefix + " " + childName + " "+ field +" " + su.dateStamp()) ; 
      compareCounters.doOperation(
          new String[] { "trend",
                         field, 
                         su.fn(childFullPath,"CounterContentServer"),
                         outfile,
                         "serverMonitor=" + (isJazzMon ? "true" : "false"),
                         "baseline=" + baselinePath, 
                         "hours=" + baselineHours, 
                         "alertLastToFirst=" + 
                             (isJazzMon || ! field.equals("etAvg") ? "-1" : alertLastToFirst.toString()),
                         "alertLastToBase=" + 
                             (isJazzMon || ! field.equals("etAvg") ? "-1" : alertLastToBase.toString()),             
                          "crossrun=" + (isJazzMon ? "" : crossRun), 
                          "countField=", "showIntervalRates=false", "sample=" + serverSampleTime}) ;
      String alerts = compareCounters.getAlerts() ;
      // Alerts are tagged with the folder, the file name and both thresholds.
      if (!isJazzMon && alerts != null) { 
        String fileName = new File(outfile).getName() ;
        String s = su.nv( "File", childName + "/" + fileName) + su.nv("LastToFirst",alertLastToFirst.toString()) + su.nv("LastToBase", alertLastToBase.toString());
        print( alertsBuffer, su.tagify("Alerts", s, alerts, "  ")) ;       
      }  
      if (totals != null) {
        String runName = Configuration.getString("RUN_ID") + "_" + childName + "_"+ field +" Totals" ;
        compareCounters.prepareTotalsAndComponents(field, runName);
        StringBuffer totalsBuffer = totals.get(field) ;
        // The first row for a field starts with this instance's table header; later folders only
        // append rows.
        if (totalsBuffer == null) {
          totalsBuffer = new StringBuffer();
          totalsBuffer.append(compareCounters.tableHeader + "\n");
        }
        String displayName = (directHtmlServerName != null && directHtmlServerName.length() > 0) ? directHtmlServerName : childName ;
        totalsBuffer.append( displayName  + compareCounters.getRunningTotals() + "\n");
        totals.put(field,totalsBuffer);
      }
    }
    compareCounters.writeCounterFiles(true, childFullPath);
  }
 
  /**
   * Writes prefixTotals_field.csv into dataDirName for count and total fields, for example
   * serviceTotals_etTot.csv, and skips averages and deviations; each written field needs a buffer
   * filled by computeTrends, or toString is called on null.
   */
  private void outputTotalsTables( String dataDirName, String prefix, String[] fields, TreeMap<String,StringBuffer> totals ) throws IOException {
    for (int j=0;j<fields.length;j++) {
      String field = fields[j];
      StringBuffer totalsBuffer = totals.get(field);
      if (!field.contains("Avg") &&  !field.contains("Dev")) {
        String name = su.fn(dataDirName,prefix + "Totals_"+field+".csv") ;
        FileSystemUtils.writeFile(name, totalsBuffer.toString());
      }
    }
  }
  
  /**
   * Runs aggregate operations for async, web service and, when enabled, ObjectGrid metrics over
   * the applications in ANALYSIS_AGGREGATE_LIST; an empty or unset list does nothing.
   */
  private void aggregateData(String inputDirName) throws  Exception {
    String appList = Configuration.getString("ANALYSIS_AGGREGATE_LIST"); 
    if (appList==null || appList.equals("")) { return ; }
    String outputDirRoot = su.fn(inputDirName,"aggregated");  
    File inputDir = new File(inputDirName) ;
  
    // confirm aggregration directory doesn't exist, ask if  ok to delete and redo
    String[] children = inputDir.list();      
    // The user is asked once: no keeps the existing aggregated entries and skips aggregation, and
    // yes deletes every entry whose name starts with aggregated.
    Boolean asked = false ;
    for (int i = 0; i < children.length; i++) {    
      if (children[i].startsWith("aggregated")) {
        if (!asked) {
          if (!su.askYesNoQuestion("Aggregation directories already exist\nDo you want to delete them and recreate them ?")) {
            log(LogLevel.ALWAYS,"Using existing aggregated directories\n") ;
            return ;
          } else {
            log(LogLevel.ALWAYS,"Regnerating existing aggregated directories\n") ;
          }
          asked = true ;
        }
        File childDir = new File(su.fn(inputDirName,children[i])) ;
        FileSystemUtils.deleteDir(childDir);
        // A directory that survives deletion stops the run, so old and new aggregates are never
        // mixed.
        if (childDir.exists()) {
          throw new Exception("Unable to delete directory: " + childDir.getAbsolutePath());
        }
      }
    }

    String[] args = {"aggregate",inputDirName, outputDirRoot, appList };

    CompareServiceCounters compareUtil;

    compareUtil = new CompareServiceCounters(new AsyncTaskMetricData());   
    compareUtil.doOperation(args);

    compareUtil = new CompareServiceCounters(new WebServiceMetricData());   
    compareUtil.doOperation(args);
    
    // Relies on enableObjectGrid having been set from the sample report just before this call.
    if (enableObjectGrid) {
      compareUtil = new CompareServiceCounters(new DistributedObjectGridMetricData());   
      compareUtil.doOperation(args);   
    }
 
    // On Linux, the whole input tree is made readable and writable by all; a failure is only
    // logged.
    if (Configuration.IsLinux()) {
      try {
        execCommand( inputDir, new String[]{"chmod", "-R",  "a+rw", inputDirName} ) ;
      } catch (Exception e) {
        log(LogLevel.ALWAYS, "Problem making " + inputDirName +" writeable"  + " may cause problems later writing other files to same folder");
      }
    }
  }

  /**
   * Returns the uptime in minutes from ServerInfo.xml when exactly one entry matches
   * counterPattern; returns 0 when enableSingleSnapshot is false, the count differs, or no
   * positive uptime is found.
   */
  private Integer singleSnapshotUptime(String directory, String counterPattern) throws Exception {
    if (enableSingleSnapshot == false) { return 0 ; }  
      
    File dir = new File(directory) ;
    String[] children = dir.list() ;
    int count = 0;
    for (int i = 0; i < children.length; i++) {             
      String testFile = su.fn(directory, children[i]); 
      // The match runs on the joined path, so the directory part of the path counts too.
      if (testFile.contains(counterPattern)) {
        count++ ;
      }
    }
    
    if (count==1) {
      String serverInfo = FileSystemUtils.fileSeps(directory + "/ServerInfo.xml") ;
      ArrayList<String> serverInfoContent = FileSystemUtils.readFile(serverInfo) ;
      long uptime = 0 ;
      ArrayList<String> tokens = null ;
      for (int i=0; i<serverInfoContent.size(); i++) {
        String line = serverInfoContent.get(i) ;
        // The first line with an uptime element wins, and its digits are read as milliseconds.
        if ((tokens=su.match(line, "uptime\\>(\\d*)\\<")) != null) {          
          uptime = new Long(tokens.get(1)) ; break ;
        }
      }
      if (uptime > 0) {
        // Integer division gives whole minutes: 7,260,000 ms gives 121.
        Long mins = uptime / 60000 ;
        Integer minutes = mins.intValue() ;        
        return minutes ;
      }
    } 
    return 0 ; 
  }
 
  /**
   * Searches each non-aggregated subdirectory of networkDirLocal, and one level below it, for a
   * CounterContentServer file; returns the first path in listing order, or null.
   */
  private String findSampleReport() throws Exception {
    String dataDirName = networkDirLocal ;   
   
    File dataDir = new File(dataDirName) ; 
    String[] children = dataDir.list();
     
    String pattern = "CounterContentServer" ;
    for (int i = 0; i < children.length; i++) {   
      String child = su.fn(dataDirName, children[i]) ;
      
      File childDir = new File(child) ;
      if (childDir.isDirectory()) {
        if (child.contains("aggregated")) {  continue; }
               
        String[] candidates = childDir.list() ;  
        for (int j=0; j< candidates.length; j++) {
          String testFileName = su.fn(child, candidates[j]);
          File testFile = new File(testFileName);
          // A direct hit is checked before descending, and nested folders with aggregated in the
          // path are skipped.
          if (testFileName.contains(pattern) && testFileName.contains("aggregated") == false) {
            return testFileName ;
          } else if (testFile.isDirectory() && testFileName.contains("aggregated") == false) { 
            String[] nestedCandidates = testFile.list() ;
            for (int k=0; k<nestedCandidates.length; k++) {
              String nestedFileName = su.fn(testFileName, nestedCandidates[k]);
              if (nestedFileName.contains(pattern)) {
                return nestedFileName;
              }
            }
          }
        }
      }
    }
    return null ;
  }
 
  /**
   * Builds a ClientReport element from the CheckLogs data gathered in doOperation, and also saves
   * the TaskMetrics element as TaskMetrics.xml.
   */
  private String clientReport() throws Exception { 
    StringBuffer clientReport = new StringBuffer() ;

    log(LogLevel.ALWAYS, "Running client report");
  
    String s = checkLogsUtil.getScheduleBuffer() ;
    print(clientReport, su.tagify("Schedules", "", s, "  "));
    
    String taskMetricsReport = checkLogsUtil.getTaskMetricsReport( false, false, true, false ) ;
    print(clientReport, su.tagify("UserEstimates", "", taskMetricsReport, "  "));
       
    print(clientReport, checkLogsUtil.getExceptionReport( true, false ) );
    
    String metricsReport = su.tagify("TaskMetrics", "", checkLogsUtil.getTaskMetricsReport( true, false, false, true ), "  ")  ;
    print(clientReport, metricsReport );
    
    FileSystemUtils.writeFile( su.fn(networkDirLocal,"TaskMetrics.xml"), metricsReport);
        
    return su.tagify("ClientReport", "", clientReport.toString(), "  ");  
  }
  
  // serverName must match a key used in MachineGroup
  public String serverInfo( String serverNameKey ) throws Exception {
    // Returns an empty string when serverInfoFile is null; otherwise the tags come from that same
    // file whatever the key, which only picks the machine name. Uptime is divided by 60000 and
    // memory by su.GByteMem.
    if (serverInfoFile != null) {
      TreeMap<String,String> tagMap = FileSystemUtils.quickParseXML(serverInfoFile) ; 
      String version = tagMap.get("version");
      String uptimeStr = tagMap.get("uptime");
      Long uptime = new Long(uptimeStr != null ? uptimeStr : "0") ; uptime = uptime / 60000 ; // mins
      String str = tagMap.get("maxMemory");
      Double maxMemory = new Double(str) / su.GByteMem.intValue() ; // GByte
      str = tagMap.get("totalMemory");
      Double totalMemory = new Double(str) / su.GByteMem.intValue() ;
      str = tagMap.get("freeMemory");
      Double freeMemory = new Double(str) / su.GByteMem.intValue() ;
      String vmInfo = tagMap.get("vmInfo");
      // vmInfo is cut at its first ampersand unless the ampersand is at the very start.
      int c = vmInfo.indexOf("&");
      if (c > 0) {
        vmInfo = vmInfo.substring(0, c);
      }
      String buildId = tagMap.get("buildId"); 
      String serverName = Configuration.getString("RUN_SERVER");
      if (serverNameKey != null) { // allow override to match content of sequence configuration server name
        serverName = serverNameKey ;
      }
      String[] machines = MachineGroup.getMachines(serverName);
      // If the full name has no machine entry, the part before the first period is tried
      // (build1.example.com becomes build1) and kept only if found.
      if (machines == null && serverName.contains(".")) {
        int firstPeriod = serverName.indexOf(".");
        String shortName = serverName.substring(0,firstPeriod) ;
        machines = MachineGroup.getMachines(shortName);
        if (machines != null) {
          serverName = shortName ;          
        }
      }
      // Only the group's first machine supplies the description; an empty or unknown group gives
      // (unknown).
      Machine server = machines != null && machines.length > 0 ? Machine.lookupMachine(machines[0]) :  null ;
      String s = su.nvn("Server",serverName) 
                 + su.nvn("Description",  server == null ? "(unknown)" : server.getDescription() )
                 + su.nvn("RTCBuild",su.sN(buildId)) 
                 + su.nvn("JazzFoundation", su.sN(version)) + 
                 su.nvn("JavaJRE", su.sN(vmInfo)) + 
                 su.nvn("Uptime", uptime+"mins" ) + 
                 su.nvn("MaxMemoryGByte", maxMemory) + 
                 su.nvn("TotalMemoryGByte", totalMemory) + 
                 su.nvn("FreeMemoryGByte", freeMemory) ;
      return su.tagify("ServerInfo", "", s, "  ");    
    } else {
      return "";
    }
  }
   
  /**
   * Returns empty when no name is given, the path itself for a plain file, or a matching child for
   * a directory. The path is built from the baselineDirName and baselineFile fields; the dataDir
   * argument is not read, and baselineFilename only decides the empty case.
   */
  protected String determineBaseline(String targetDir, String dataDir, String baselineFilename) throws Exception {
    if (baselineFilename == null || baselineFilename.length() == 0) {
      return "";
    }
    String baselineName = su.fn(baselineDirName, baselineFile)  ;
    File baselineFile = new File(baselineName) ;
    if (!baselineFile.exists()) {   
      throw new Exception( "Baseline file doesn't exist: " + baselineName );
    } else if (baselineFile.isDirectory()) {     
      // The last period-separated part of targetDir is the server extension (srv.ccm gives ccm); a
      // name without a period uses PATH_ENDING.
      String[] targetNameParts = targetDir.split("\\.");
      String customBaseline = null ;

      String serverExt =  Configuration.getString("PATH_ENDING") ;
      if (targetNameParts != null && targetNameParts.length > 1) {
        serverExt = targetNameParts[targetNameParts.length - 1];
      }
      ArrayList<String> tokens = new ArrayList<String>() ;
      String[] children = baselineFile.list() ;
      for (int i=0; i<children.length;i++) {        
        String baselineChild = children[i] ;
        int period = baselineChild.indexOf(".") ;
        int bars = baselineChild.indexOf("__") ;
        // candidateExt is the text between the child's first period and its first double
        // underscore, for example ccm in base.ccm__100users_2hrs.csv.
        String candidateExt = period > 0 && bars > 0 ?  baselineChild.substring(period+1, bars)  : null ;
  
	      // A .ext__ match is taken first; otherwise a child whose candidateExt is contained in
	      // the extension matches, so ccm also matches ccm2. The first hit in listing order ends
	      // the search.
	      if ((tokens = su.match(baselineChild, "\\." +serverExt+"__")) != null) {
	        customBaseline = FileSystemUtils.fileSeps(su.fn(baselineName, baselineChild)) ;
	        break ; 
	      } else  if ( candidateExt != null && serverExt.contains(candidateExt) ) {
	        customBaseline = FileSystemUtils.fileSeps(su.fn(baselineName, baselineChild)) ;
	        break ;
	      }
      }
      if (customBaseline != null) {
        log(LogLevel.ALWAYS,"Custom baseline selected for "  + targetDir + "\n" + "\tis " + customBaseline);   
        return customBaseline ;
      } else {
        // With no match, an empty string is returned, which computeTrends passes on as no
        // baseline.
        return "" ;
      }
    } else {
      return  baselineName ;
    } 
  }
  
  /**
   * Reads the hours from a name of the form __Nusers_Mhrs (base__100users_2hrs.csv gives 2); an
   * empty path gives 0, and a name without the pattern throws.
   */
  public Integer baselineHours(String baselinePath) throws Exception {
    if (baselinePath== null || baselinePath.length() == 0) {
      return 0;
    }
    File baselineFile = new File(baselinePath) ;
    String baselineName = baselineFile.getName(); 
    String filePattern = "__([\\d]*)users_([\\d]*)hrs" ;
    ArrayList<String> tokens = null ;
    Integer baselineHours = null ;
  
    if ((tokens = su.match(baselineName, filePattern,"users_")) != null) {
      baselineHours  = new Integer(tokens.get(2))  ;
    } else {
      throw new Exception("Baseline filename doesn't include __users_hrs") ;
    }
    return  baselineHours ;   
   }
} // end of class
