package com.ibm.team.performance.rtc.tasks.tests;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rpp.base.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;

/**
 * The TestAnalyzeData class tests the JTSMon Analyze database and data file management functionality.  
 * Successful execution of this test requires there are two parallel releases of RPP-JTSMon installed in 
 * different directories, one of which contains the older reference release and the other contains the 
 * new release under test.
 * 
 * Each test runs the same option (baseline, gather, monitor, analyze, zip/unzip) of the JTSMon jar 
 * interface with both releases on the same data set and returns the recursive diff of the two output 
 * directories.
**/
public class TestAnalyzeData {

	/**
	 * The expected diff lengths below are chosen by these paths and jar names. A path containing
	 * "JTSMon_5.0.0" or "JTSMon_5.0.2", or differing jar names, switches which assertion applies.
	 */
	protected static String OldReleasePath = "C:\\JTSMon_5.0.0_RTC4.0.2GA";
	protected static String OldReleaseJar = "JTSMon";
	protected static String NewReleasePath = "C:\\JTSMon_5.0.2_RTC4.0.2GA";
	protected static String NewReleaseJar = "JTSMon";
	protected static String tempDirName = "c:\\temp\\TestAnalyzeData";
	
	protected static String commonBaseline = "JazzDev_3.0.1_111107__200users_8hrs";  
	
	// For real tests
	protected static String TargetServerURLlist = "jazz-server.example:9443/jazz,jazz-server.example:9443/jts," +
                                                  "jazz-server.example:9443/qm";
    protected static String TargetServerUser  = "testuser";
    protected static String TargetServerPassword  = "(PROVIDE)";
    protected static String TargetRepoReportServer = "report-server.example:9443/ccm";
    protected static String TargetRepoReportUser = "testadmin";
    protected static String TargetRepoReportPassword = "(PROVIDE)";
	
	protected static String diffCommand = "diff";
	
	protected static String javaPath =  "C:\\RTC_Client_4.0.2GA\\jazz\\client\\eclipse\\jdk\\jre\\bin\\java.exe";
	protected static String zipPath = "C:\\Program Files (x86)\\7-Zip\\7z";
	                           
	protected static String dataDirName = "TestData";
	
	protected static String dataSet1 = "testRun.jazzNet_24hours.zip";
	
	protected static String dataSet2 = "testRun.bluesCluster_3hours_sample10mins.zip";

	protected String testPathRoot = null;
	protected static String workingDirName = null;
	
    protected static StringUtils su = StringUtils.factory();
    
	protected static final String ANALYZE ="analyze";  
	protected static final String BASELINE ="baseline";  
	protected static final String GATHER ="gather";
	protected static final String GATHER_ANALYZE ="gather_analyze";
	protected static final String MONITOR = "monitor";
	protected static final String ZIP_UNZIP = "zip_unzip";
	protected static final String ZIP = "zip";
	protected static final String UNZIP = "unzip";

    /**
     * Tokens in test property text that runAnalyze replaces with this test's run and alternate
     * directory paths.
     */
    protected static final String RUN_DIR_NAME = "[runDirName]";
    protected static final String ALT_DIR_NAME = "[altDirName]";
   
	/**
	 * Static, so the temp directory is purged only once per JVM. Later tests keep earlier output,
	 * and each test writes under its own subdirectory named after its method.
	 */
	private static Boolean initialized = false;   // initialised once for all tests        

    /**
     * Runs a simple analyze test.
     * @throws Exception
     */
    @Test
    public void testBasic() throws Exception
    {
        // Assertions compare against the exact length of the recursive diff text, so any change to
        // the data sets or to the diff tool's output shifts these numbers.
        String diffs = doTest(ANALYZE,dataSet1, "ANALYSIS_BASELINE="+commonBaseline);
        
        // Differences in the ClientBundle csv give a known diff length
        if (diffs.contains("ClientBundle"))       // Is it reporting differences with ClientBundle?
        	Assert.assertEquals(181, diffs.length());
        else
        	Assert.assertEquals("", diffs);
    }
    
    /**
     * Runs a test of the gather feature.
     *       
     * @throws Exception
     */
    @Test
    public void testGather() throws Exception
    {
        String diffs = doTest(GATHER_ANALYZE, dataSet1, 
                              "ANALYSIS_BASELINE="+commonBaseline+"\n"+
                              "ANALYSIS_IN_PLACE=FALSE\n"+
                              "RUN_ID=Test1\n"+
        		              "ROOT_NETWORK_SHARED_DIR_WINDOWS="+ALT_DIR_NAME+"\n");
        
        // Different jars give a known diff length
        if (!OldReleaseJar.equals(NewReleaseJar))
        	Assert.assertEquals(281, diffs.length());
        else
        // Differences in the ClientBundle csv give a known diff length
        if (diffs.contains("ClientBundle") &&   // Is it reporting differences with ClientBundle? 
            diffs.contains("COMPRESS_DATA"))      // Difference is in data collection?
        	Assert.assertEquals(472, diffs.length());
        else
        if (OldReleasePath.contains("JTSMon_5.0.0"))
        	Assert.assertEquals(536622, diffs.length());
        else
            Assert.assertEquals("", diffs);
    }
    
    /**
     * Runs a test of cluster aggregations, excluding sample time.
     * @throws Exception
     */
    
    @Test
    public void testCluster() throws Exception
    {
        String diffs = doTest(ANALYZE, dataSet2, 
                              "ANALYSIS_BASELINE="+commonBaseline+"\n"+
                              "ANALYSIS_AGGREGATE_LIST=jazz,jts,qm\n");
        
        if (OldReleasePath.contains("JTSMon_5.0.0"))
        	Assert.assertEquals(1221884, diffs.length()); 
        else
            Assert.assertEquals("", diffs);
    }
    
    /**
     * Runs a test of cluster aggregations including sample time
     * @throws Exception
     */
    @Test
    public void testClusterSampleTime() throws Exception
    {
        String diffs = doTest(ANALYZE, dataSet2, 
                              "ANALYSIS_BASELINE="+commonBaseline+"\n"+
                              "ANALYSIS_AGGREGATE_LIST=jazz,jts,qm\n"+
                              "ANALYSIS_SAMPLE_TIME=60\n"+
        		              "ANALYSIS_EXTENDED_OUTPUT=true\n");
        
        
        if (OldReleasePath.contains("JTSMon_5.0.0"))
        	Assert.assertEquals(3990641, diffs.length());
        else
            Assert.assertEquals("", diffs);
    }
    
    /**
     * Runs a test of baseline file modification.
     * @throws Exception
     */
    
    @Test
    public void testBaseline() throws Exception
    {
    	String baselineDir = su.fn(RUN_DIR_NAME,"Baseline");
    	// Doubles the separator su.fn added, because runAnalyze doubles only the substituted run
    	// directory path and not the rest of the value.
    	baselineDir = baselineDir.replace("\\","\\\\");
    	
        String diffs = doTest(BASELINE, dataSet1, 
                              "ANALYSIS_DATA_RANGE=8,16\n"+
                              "ANALYSIS_OUTPUT_DIR="+baselineDir+"\n");
        
        if (!OldReleaseJar.equals(NewReleaseJar)) {
        	// The temp path is masked before measuring, so the expected length does not depend on
        	// where tempDirName points.
        	diffs = diffs.replace(tempDirName,"[TEMP_DIR_PATH]"); 
        	Assert.assertEquals(126713, diffs.length());
        }
        else
        if (NewReleasePath.contains("JTSMon_5.0.2"))
           Assert.assertEquals(2079,diffs.length());
        else
            Assert.assertEquals("", diffs);
    }
    
    // Monitors a live running server for three loops.
    
    @Test
    public void testMonitor() throws Exception
    {
        // No data set is given because monitor collects from a live server. Nothing is extracted,
        // and the result depends on that server being reachable with these credentials.
        String diffs = doTest(MONITOR, null, 
                              "ANALYSIS_BASELINE="+commonBaseline+"\n"+
                              "SERVER_URL_LIST="+TargetServerURLlist+"\n"+
                              "SEQ_USERNAME="+TargetServerUser+"\n"+
                              "SEQ_PASSWORD="+TargetServerPassword+"\n"+
                              "SEQ_RUN_LENGTH_ARG=3\n"+
                              "PARM_COUNTER_RATE_MINS=1\n");
             
        Assert.assertEquals("", diffs);
    }
    
    @Test
    public void testRepoReport() throws Exception
    {
        String diffs = doTest(MONITOR, null, 
                              "SERVER_URL_LIST="+TargetRepoReportServer+"\n"+
                              "SEQ_USERNAME="+TargetRepoReportUser+"\n"+
                              "SEQ_PASSWORD="+TargetRepoReportPassword+"\n"+
                              "SEQ_RUN_LENGTH_ARG=3\n"+
                              "PARM_COUNTER_RATE_MINS=1\n"+
                              "RUN_REPO_REPORTS=true\n"+
                              "PARM_REPOREPORT_RATE_MINS=1\n");
             
        Assert.assertEquals("", diffs);
    }

    
    // Tests data file zipping and unzipping on platform
    
    @Test
    public void testZipUnzip() throws Exception
    {
        String diffs = doTest(ZIP_UNZIP, dataSet1,  "");
        
        Assert.assertEquals("", diffs);
    }
    
    
	// Run an option of the jar file and return the diffs of the run to
	// the matching run from the old release.
    
    protected String doTest(String command, String dataSetName, String jmProperties)  {

    	// Taken first, while the test method is still at the fixed stack depth callerName expects.
    	String junitName = callerName();
    	 
		try {
            if (!initialized) {

            	// Get working directory for retrieval of test data
            	workingDirName = System.getProperty("user.dir");
            	
            	// Purge any existing temp files from a previous test run
            	File tempDirectory = new File(tempDirName);
            	FileSystemUtils.deleteDir(tempDirectory);
            	// Stops here rather than mixing stale output from an earlier run into the diffs.
            	if (tempDirectory.exists())
            		throw new Exception("FATAL: Unable to delete old test temp directory: "+tempDirName);
            	tempDirectory.mkdirs();

            	initialized = true;
            }
            // create a test directory
    		testPathRoot = su.fn(tempDirName,junitName);  
    		File testPathRootFile = new File(testPathRoot);
    		testPathRootFile.mkdirs(); 
			
    		String dataPath = dataSetName == null ? null : 
    			              su.fn( su.fn(workingDirName, dataDirName), dataSetName);
    		// Each release runs even if the other fails, so a diff is still produced and written
    		// to diffs.txt before any exception is rethrown. If both fail, the old release's
    		// exception is the one thrown.
    		Exception oldE = null;
    		Exception newE = null;
    		
			try {
				runAnalyze(junitName, command, true, dataPath,  jmProperties);         // Runs old reference client
			} catch (Exception e) {
				oldE = e;
			}
			try {
				runAnalyze(junitName, command, false, dataPath, jmProperties);          // Runs new client
			} catch (Exception e) {
				newE = e;
			}
			
			// Diff result directories
			String oldRunPath = su.fn(testPathRoot, "run.old");
			String newRunPath = su.fn(testPathRoot, "run.new");
			
			// Change differences in Excel formulas that actually yield the same result using different formulas
			generalizeExcelFormulas(oldRunPath);
			generalizeExcelFormulas(newRunPath);
			
			// Applying post-fix fixes to output from 5.0.0 to match 5.0.2 outputs
			if (NewReleasePath.contains("JTSMon_5.0.2")) {
				// Applied only to the old release's output, so its package names match what the
				// new release writes.
				backPatchOutput502(oldRunPath);
			}
			
			// Empty output means the two trees match, which is what every assertEquals("", diffs)
			// relies on.
			String results = SystemUtils.systemCommand(testPathRoot, diffCommand, new String[]{"-r",oldRunPath,newRunPath});
			
			FileSystemUtils.writeFile(su.fn(testPathRoot,"diffs.txt"), results);
			
			// Throw any exceptions running the command tool
			if (oldE != null) throw oldE;
			if (newE != null) throw newE;
			
			// Return the differences for structural unit test result analysis
			return results;
            
		} catch (Exception e) {
			// Failures come back as text rather than being thrown, so an assertEquals against ""
			// reports the message as the mismatch.
			return "Exception: " + e.getMessage();
		}
	}
            
	// Run JTSMon tool from either the old or new release
	
	protected void runAnalyze(String junitName, String command, Boolean old, String dataPath, String jmProperties) throws Exception
	{   
		String altDirTag = "altDir";
		String altDirName = su.fn(testPathRoot,altDirTag);
		File altDirectory = new File(altDirName);
		altDirectory.mkdirs();
    
		// Both releases use the same "run" directory. The rename at the end frees it, so the old
		// release must run and be renamed before the new one starts.
		String runDirName = su.fn(testPathRoot,"run");
		File runDirectory = new File(runDirName);
		runDirectory.mkdirs();
        
		if (dataPath != null)             
			SystemUtils.systemCommand(runDirName, zipPath, new String[]{ "x", dataPath, "-o"+runDirName });
		
		String propertyFileName=su.fn(runDirName,"jm.properties");
		
		// Monitor output goes to its own subdirectory of the run directory.
		String outputDirName = command.equals(MONITOR)? su.fn(runDirName,"monitor") : runDirName;
		
		jmProperties += "PATH_OUTPUT_DIR=" + outputDirName.replace("\\","\\\\") + "\n";
		jmProperties += "ANALYSIS_DATADIR=Data\n";
        
		// Tokens are filled after PATH_OUTPUT_DIR is appended, with backslashes doubled like the
		// other paths written into the properties file.
		jmProperties = jmProperties.replace(RUN_DIR_NAME, runDirName.replace("\\","\\\\"));
		jmProperties = jmProperties.replace(ALT_DIR_NAME, altDirName.replace("\\","\\\\"));
        	        	
		FileSystemUtils.writeFile(propertyFileName,jmProperties);
        	                	
		String jarPath = old? su.fn(OldReleasePath,OldReleaseJar) : su.fn(NewReleasePath,NewReleaseJar);
		String runtimeDir = old? OldReleasePath : NewReleasePath;
		String runOutput = "";
        
		// Gather and analyze run as two invocations against one properties file, and their output
		// is concatenated into one log.
		if (command.equals(GATHER_ANALYZE)) {
		   runOutput  = SystemUtils.systemCommand(runtimeDir, javaPath, new String[]{"-jar",jarPath+".jar",GATHER,"file="+propertyFileName}); 
		   runOutput += SystemUtils.systemCommand(runtimeDir, javaPath, new String[]{"-jar",jarPath+".jar",ANALYZE,"file="+propertyFileName});
		} else
		if (command.equals(ZIP_UNZIP)) {
			// Only the new release runs for zip/unzip. run.old therefore holds just the extracted
			// data set, and the diff compares it with the new release's zipped-then-unzipped copy.
			if (!old) {   // Only have a "zip" and "unzip" option in test client
			   runOutput  = SystemUtils.systemCommand(runtimeDir, javaPath, new String[]{"-jar",jarPath+".jar",ZIP, outputDirName, "file="+propertyFileName}); 
			   runOutput += SystemUtils.systemCommand(runtimeDir, javaPath, new String[]{"-jar",jarPath+".jar",UNZIP, outputDirName, "file="+propertyFileName});
			}
		} else
		   runOutput  = SystemUtils.systemCommand(runtimeDir, javaPath, new String[]{"-jar",jarPath+".jar",command,"file="+propertyFileName});
       
		// Must happen before the rename, while the run directory still has its plain name.
		FileSystemUtils.moveFile(altDirectory, runDirectory);
			
		String logName = su.fn(testPathRoot, junitName + (old? ".OLD" : ".NEW") + ".log");
		FileSystemUtils.writeFile(logName,runOutput);
		
		String newName = runDirName + (old? ".old" : ".new");
		// The log is written and the directory renamed before the WARNING check, so a failing run
		// still leaves its output for the diff and for inspection.
		runDirectory.renameTo(new File(newName));
        		    
		// Fail if there are warnings in the log (about missing directories, etc.)
		if (runOutput.contains("WARNING")) {
			throw new Exception(command + " output contains WARNINGS: " + logName);
		}
	}
    
    	 
    // Name of the test method that called doTest
    protected String callerName()   {
        StackTraceElement stack[] = Thread.currentThread().getStackTrace();
        // Depends on a fixed call depth from the test method through doTest; adding another helper
        // between them changes which frame is picked.
        StackTraceElement caller = stack[4];
        return caller.getMethodName();
    }
    
    // Traverse the entire directory tree rooted at path and back patch output files that had the
    //  "com.ibm.team.com.ibm" change in it for 5.0.2.
    private void backPatchOutput502(String path) throws Exception 	{

		File file = new File(path);

		if (file.isDirectory()) {
			String[] children = file.list();
			// A null from list() and an empty directory are both skipped.
			if ((children != null) && (children.length > 0)) {
				for (int i=0; i<children.length; i++) 	{
					String childName = su.fn(path,children[i]);
					File child = new File(childName);
					if (child.isDirectory())
						backPatchOutput502(childName);
					else
						// Back patch CSV, TXT or aggregated HTML files containing replacements
						if ((childName.contains("aggregated")   && childName.endsWith(".html")) ||
							childName.endsWith(".csv") || childName.endsWith(".txt"))  	{
							ArrayList<String> lines = FileSystemUtils.readFile(childName);
							if (lines != null) {
								Boolean changed = false;
								for (int j=0; j < lines.size(); j++) {
									String line = lines.get(j);
									 // Lines without the doubled prefix are left alone, so running
									 // this on output already in the newer form changes nothing.
									 line = line.replace("com.ibm.team.com.ibm", "com.ibm");  // "com.ibm.team.com.ibm" -> "com.ibm"
								     if (!line.equals(lines.get(j))) {
								    	 lines.set(j, line);
								    	 changed = true;
								     }
								}
								if (changed) {
									FileSystemUtils.writeFile(childName, lines);
									System.out.println("backPatchOutput502: " + childName);
								}
							}
						}
				}
			}
		}
    }
    

    // Traverse the entire directory tree rooted at path and generalize the Excel formula cell references
    // so that equivalent formulas compare equal.
    private void generalizeExcelFormulas(String path) throws Exception 	{

		File file = new File(path);

		if (file.isDirectory()) {
			String[] children = file.list();
			if ((children != null) && (children.length > 0)) {
				for (int i=0; i<children.length; i++) 	{
					String childName = su.fn(path,children[i]);
					File child = new File(childName);
					if (child.isDirectory())
						generalizeExcelFormulas(childName);
					else
						// Patch CSV files containing formulas
						if (childName.endsWith(".csv"))  	{
							ArrayList<String> lines = FileSystemUtils.readFile(childName);
							if (lines != null) {
								Boolean changed = false;
								for (int j=0; j < lines.size(); j++) {
									// Only lines containing SUM are rewritten. Both trees get the
									// same rewrite, so formulas that differ only in cell
									// references compare equal.
									String line = lines.get(j);

									// (U128:U131) --> (CELL1:CELL2)
									if (line.contains("SUM"))
									    line = line.replaceAll("\\([A-Z0-9]*?[:,][A-Z0-9]*?\\)", "(CELL1:CELL2)");

									// U1281/C128) --> CELL1/CELL2)
									if (line.contains("SUM")) {
									    // For example, "U128/C128)" becomes "CELL1/CELL2)". The
									    // next line handles a ratio that ends in a quote and keeps
									    // the quote.
									    line = line.replaceAll("[A-Z0-9]*?/[A-Z0-9]*[)]", "CELL1/CELL2)");
									    line = line.replaceAll("[A-Z0-9]*?/[A-Z0-9]*[\"]", "CELL1/CELL2\"");
									}
									
									
								     // A file is rewritten only when at least one of its lines
								     // changed.
								     if (!line.equals(lines.get(j))) {
								    	 lines.set(j, line);
								    	 changed = true;
								     }
								}
								if (changed) {
									FileSystemUtils.writeFile(childName, lines);
									System.out.println("backPatchOutput502: " + childName);
								}
							}
						}
				}
			}
		}
    }
}
