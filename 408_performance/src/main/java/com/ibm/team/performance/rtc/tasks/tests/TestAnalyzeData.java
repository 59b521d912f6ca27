/*
 * Regression tests that run an old and a new release jar of the same tool against identical inputs
 * and compare their output trees. Each test calls doTest with a command, an optional zipped data
 * set and extra property lines. doTest prepares a directory named after the calling test method,
 * calls runAnalyze for the old release and then the new one, and runs a recursive diff of run.old
 * against run.new. runAnalyze writes a jm.properties for the run, launches the jar with the
 * configured Java executable, and leaves the output under run.old or run.new. The temp root is
 * wiped only on the first doTest call in the JVM, as tracked by the static initialized flag.
 */
package com.ibm.team.performance.rtc.tasks.tests;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rpp.base.utils.SystemUtils;

import java.io.File;

import junit.framework.Assert;

import org.junit.Test;

public class TestAnalyzeData 
{
	protected static StringUtils su = StringUtils.factory();
	
	protected static final String ANALYZE = "analyze";
	protected static final String BASELINE = "baseline";
	protected static final String GATHER = "gather";
	protected static final String GATHER_ANALYZE = "gather_analyze";
	protected static final String MONITOR = "monitor";
	/**
	 * Placeholders in property text that runAnalyze replaces with the escaped run directory and
	 * alternate directory paths of the current test.
	 */
	protected static final String RUN_DIR_NAME = "[runDirName]";
	protected static final String ALT_DIR_NAME = "[altDirName]";
	
	protected static String TargetServerURLlist = "clm-server1.example:9443/jazz,clm-server1.example:9443/jts,clm-server1.example:9443/qm,clm-server2.example:9443/jazz,clm-server2.example:9443/jts,clm-server2.example:9443/qm,clm-server3.example:9443/jazz,clm-server3.example:9443/jts,clm-server3.example:9443/qm";
	protected static String TargetServerUser = "testuser";
	protected static String TargetServerPassword = "<password>";
	protected static String TargetRepoReportServer = "report-server.example:9443/ccm";
	protected static String TargetRepoReportUser = "reportuser";
	protected static String TargetRepoReportPassword = "<password>";
	protected static String OldReleasePath = "C:\\JazzMon_1.4.0_RTC30GA";
	protected static String OldReleaseJar = "JazzMon";
	protected static String NewReleasePath = "C:\\JTSMon_4.0_RTC3.0GA";
	protected static String NewReleaseJar = "JTSMon";
	protected static String tempDirName = "c:\\temp\\TestAnalyzeData";
	protected static String javaPath = "C:\\RTC_Development_Win_4.0.4_GA\\RTC-Client-Win\\jazz\\client\\eclipse\\jdk\\jre\\bin\\java.exe";
	protected static String zipPath = "C:\\Program Files (x86)\\7-Zip\\7z";
	protected static String dataDirName = "TestData";
	protected static String dataSet1 = "testRun.jazzNet_24hours.zip";
	protected static String dataSet2 = "testRun.bluesCluster_3hours_sample10mins.zip";
	
	protected String testPathRoot = null;
	protected static String workingDirName = null;

	/**
	 * Static, so the temp root is deleted and recreated once per JVM rather than once per test;
	 * later tests add sibling directories under it.
	 */
	private static Boolean initialized = false;
	
	@Test
	public void testBasic() throws Exception
	{
		String diffs = doTest(ANALYZE,dataSet1,"");
		Assert.assertEquals("",diffs);
	}
	
	@Test
	public void testGather() throws Exception
	{
		// Results go to the directory substituted for ALT_DIR_NAME, which runAnalyze then moves
		// back into the run directory.
		String diffs = doTest(GATHER_ANALYZE,dataSet1,"ANALYSIS_IN_PLACE=FALSE\nRUN_ID=Test1\nROOT_NETWORK_SHARED_DIR_WINDOWS="+ALT_DIR_NAME+"\n");
		// When the two jar names differ, a diff exactly 281 characters long is expected; with
		// equal names no difference is allowed.
		if ( ! OldReleaseJar.equals(NewReleaseJar)) Assert.assertEquals(281,diffs.length());
		else Assert.assertEquals("",diffs);
	}
	
	@Test
	public void testCluster() throws Exception
	{
		String diffs = doTest(ANALYZE,dataSet2,"ANALYSIS_AGGREGATE_LIST=jazz,jts,qm\n");
		Assert.assertEquals("",diffs);
	}
	
	@Test
	public void testClusterSampleTime() throws Exception
	{
		String diffs = doTest(ANALYZE,dataSet2,"ANALYSIS_AGGREGATE_LIST=jazz,jts,qm\nANALYSIS_SAMPLE_TIME=60\nANALYSIS_EXTENDED_OUTPUT=true\n");
		Assert.assertEquals("",diffs);
	}
	
	@Test
	public void testBaseline() throws Exception
	{
		String baselineDir = su.fn(RUN_DIR_NAME,"Baseline");
		// Backslashes are doubled, matching the escaping runAnalyze applies to every path it
		// writes into jm.properties.
		baselineDir = baselineDir.replace("\\", "\\\\");
		String diffs = doTest(BASELINE,dataSet1,"ANALYSIS_DATA_RANGE=8,16\nANALYSIS_OUTPUT_DIR="+baselineDir+"\n");
		if ( ! OldReleaseJar.equals(NewReleaseJar))
		{
			// The temp path appears inside the diff text, so it is masked before the length is
			// measured; otherwise changing tempDirName would change the expected 126713.
			diffs = diffs.replace(tempDirName, "[TEMP_DIR_PATH]");  // Remove directory path noise
			Assert.assertEquals(126713,diffs.length());
		}
		else Assert.assertEquals("",diffs);
	}
	
	@Test
	public void testMonitor() throws Exception
	{
		// No data set is extracted for this test, and MONITOR makes runAnalyze send output to a
		// monitor subdirectory of the run directory.
		String diffs = doTest(MONITOR,null,"SERVER_URL_LIST="+TargetServerURLlist+"\n"+
										"SEQ_USERNAME="+TargetServerUser+"\n"+
										"SEQ_PASSWORD="+TargetServerPassword+"\n"+
										"SEQ_RUN_LENGTH_ARG=3\n"+
										"PARM_COUNTER_RATE_MINS=1\n"
										);
		
		Assert.assertEquals("",diffs);
	}
	
	@Test
	public void testRepoReport() throws Exception
	{
		String diffs = doTest(MONITOR,null,"SERVER_URL_LIST="+TargetRepoReportServer+"\n"+
										"SEQ_USERNAME="+TargetRepoReportUser+"\n"+
										"SEQ_PASSWORD="+TargetRepoReportPassword+"\n"+
										"SEQ_RUN_LENGTH_ARG=3\n"+
										"PARM_COUNTER_RATE_MINS=1\n"+
										"RUN_REPO_REPORTS=true\n"+
										"PARM_REPOREPORT_RATE_MINS=1\n"
										);
		
		Assert.assertEquals("",diffs);
	}

	protected String doTest(String command,String dataSetName,String jmProperties)
	{
		// doTest must be called directly from the test method, because callerName reads a fixed
		// stack depth; the name keys the test directory and the log files.
		String junitName = callerName();
		
		try
		{
			if ( ! initialized)
			{
				workingDirName = System.getProperty("user.dir");
				File tempDirectory = new File(tempDirName);
				FileSystemUtils.deleteDir(tempDirectory);
				if (tempDirectory.exists()) throw new Exception("FATAL: Unable to delete old test temp directory: "+tempDirName);
				tempDirectory.mkdirs();
				initialized = true;
			}
			testPathRoot = su.fn(tempDirName, junitName);
			File testPathRootFile = new File(testPathRoot);
			testPathRootFile.mkdirs();
			// Data sets are looked up under TestData in the directory the JVM started in, e.g.
			// user.dir\TestData\testRun.jazzNet_24hours.zip.
			String dataPath = (dataSetName == null? null : su.fn(su.fn(workingDirName,dataDirName),dataSetName));

			// Run the old release, then the new release
			runAnalyze(junitName,command,true,dataPath,jmProperties);
			// Order matters: each call renames the shared run directory to run.old or run.new, so
			// the second call starts from a freshly created run directory.
			runAnalyze(junitName,command,false,dataPath,jmProperties);

			// diff -r prints nothing when both trees match, which is what most tests assert; the
			// text is also saved to diffs.txt for inspection.
			String results = SystemUtils.systemCommand(testPathRoot, "diff",new String[]{"-r",su.fn(testPathRoot,"run.old"),su.fn(testPathRoot,"run.new")});
			FileSystemUtils.writeFile(su.fn(testPathRoot, "diffs.txt"), results);
			return results;
		}
		catch (Exception e)
		{
			// Any failure is returned as text rather than thrown, so the caller's equality
			// assertion fails and shows the message.
			return "Exception: "+e.getMessage();
		}
		
	}
	
	
	/*
	 *  Requires real test data set on local disk.
	 *  This is not meant to test the quality of the output, just that the old and new releases
	 *  handle the input data and produce the same output.
	 */
	protected void runAnalyze(String junitName, String command, Boolean old, String dataPath, String jmProperties) throws Exception
	{
		Boolean movedJmProperties = false;
		
		String altDirTag = "altDir";  // Alternate directory to test handling of shared directories
		String altDirName = su.fn(testPathRoot, altDirTag);
		File altDirectory = new File(altDirName);
		altDirectory.mkdirs();
		
		String runDirName = su.fn(testPathRoot, "run");
		File runDirectory = new File(runDirName);
		runDirectory.mkdirs();
		
		if (dataPath != null)
		{
			// The archive is extracted into the run directory with the external tool at zipPath.
			SystemUtils.systemCommand(runDirName, zipPath, new String[] { "x",dataPath,"-o"+runDirName});
		}

		// Create property file for tested version
		String propertyFileName = su.fn(runDirName, "jm.properties");

		String outputDirName = (command.equals(MONITOR) ? su.fn(runDirName, "monitor") : runDirName);
		// These lines are appended after the caller's properties, and the placeholders are
		// replaced next; e.g. [runDirName] becomes this test's run directory with each backslash
		// doubled.
		jmProperties += "PATH_OUTPUT_DIR="+outputDirName.replace("\\", "\\\\")+"\n";
		jmProperties += "ANALYSIS_DATADIR=Data\n";
		jmProperties = jmProperties.replace(RUN_DIR_NAME, runDirName.replace("\\", "\\\\"));
		jmProperties = jmProperties.replace(ALT_DIR_NAME, altDirName.replace("\\", "\\\\"));
		FileSystemUtils.writeFile(propertyFileName, jmProperties);

		String jarPath = (old ? su.fn(OldReleasePath,OldReleaseJar) : su.fn(NewReleasePath, NewReleaseJar));
	
		// Get jm.properties file out of the way
		String runtimeDir = (old ? OldReleasePath : NewReleasePath);
		File defaultJmPropsFile = new File(su.fn(runtimeDir, "jm.properties"));
		File movedJmPropsFile = new File(su.fn(runtimeDir, "jm.properties.HIDE"));
		// A jm.properties in the release's own directory is renamed aside for the run and put back
		// after the output is saved.
		if (defaultJmPropsFile.exists())
		{
			movedJmProperties = true;
			defaultJmPropsFile.renameTo(movedJmPropsFile);
		}

		String runOutput = "";
		// GATHER_ANALYZE runs gather and then analyze as two processes that share the same
		// property file, and their console output is concatenated.
		if (command.equals(GATHER_ANALYZE)) 
		{
			runOutput = SystemUtils.systemCommand(runtimeDir,javaPath, new String[] {"-jar",jarPath+".jar",GATHER,"file="+propertyFileName});
			runOutput += SystemUtils.systemCommand(runtimeDir,javaPath, new String[] {"-jar",jarPath+".jar",ANALYZE,"file="+propertyFileName});
		}
		else 
		{
			runOutput = SystemUtils.systemCommand(runtimeDir,javaPath, new String[] {"-jar",jarPath+".jar",command,"file="+propertyFileName});
		}

		// Restore actual output to base directory as if gathering in place
		FileSystemUtils.moveFile(altDirectory, runDirectory);
		String logName = su.fn(testPathRoot, junitName+(old ? ".OLD" : ".NEW")+".log");
		FileSystemUtils.writeFile(logName, runOutput);
		String newName = runDirName+(old ? ".old" : ".new");
		// Renaming frees the name run, so the next release's call recreates it; diff later
		// compares the two renamed trees.
		runDirectory.renameTo(new File(newName));
		
		// Restore jm.properties file
		if (movedJmProperties)
		{
			movedJmPropsFile.renameTo(defaultJmPropsFile);
		}
		
		// The WARNING check runs after jm.properties is restored, so throwing here still leaves
		// the release directory as it was.
		if (runOutput.contains("WARNING")) throw new Exception(command+" output contains WARNINGS: "+logName);

	}

	/**
	 * Returns the method name a fixed number of frames down the current thread's stack, so the
	 * result depends on the exact call depth from the test method through doTest to here.
	 */
	protected String callerName() 
	{
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StackTraceElement caller = stack[4];
		return caller.getMethodName();
	}
	
	
}
