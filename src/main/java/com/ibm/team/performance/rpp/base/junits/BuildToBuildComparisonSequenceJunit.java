/*
 * Runs an external Python analysis script that compares baseline results against benchmark results
 * under a temp directory and logs the script's output. It then reads the generated regressions.csv
 * and fails the test when enough median comparisons degraded. The tempDir, regressionParams and
 * reportRegression system properties drive the run, and stderr content, the report rows and
 * reportRegression decide the result.
 */
package com.ibm.team.performance.rpp.base.junits;

import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.TestCase;

import org.junit.Assert;
import org.junit.Test;

/**
 * This install will take the benchmark data and
 * generate an analysis report.
 */
public class BuildToBuildComparisonSequenceJunit extends TestCase {
	 
	@Test
	public void testGenerateBasicReport() {
		// Falls back to /var/tmp when tempDir is unset; the added trailing slash lets later paths
		// be built by plain concatenation, e.g. "/data" becomes "/data/analysis".
		String baseTempDir = System.getProperty("tempDir");
		if (baseTempDir == null) baseTempDir = "/var/tmp";
		if (!baseTempDir.endsWith("/")) baseTempDir = baseTempDir + "/";

		String tempDir = baseTempDir + "analysis";
		SharedLogWriter.init(0, tempDir+ "/analysis.log");
		SharedLogWriter.output("generating Basic report..");
		String analyze_script = tempDir + File.separator + "analyze.py";
		String benchmarkDir = baseTempDir + "Benchmark";
		String baselineDir = tempDir + File.separator + "baseline";
		String limitSettings = System.getProperty("regressionParams");
		Boolean reportRegression = System.getProperty("reportRegression").toLowerCase().contains("true");
		SharedLogWriter.output("limitSettings: " + limitSettings);
		SharedLogWriter.output("reportRegression: " + reportRegression);
		
		// Uses the first subdirectory of Benchmark that holds a TaskData.csv file; if none
		// matches, the Benchmark directory itself is passed to the script.
		File folder = new File(benchmarkDir);
	    for(String file : folder.list())
	    {
	    	File tempFile = new File(benchmarkDir, file);
	    	if( tempFile.isDirectory() && (new File(tempFile.getAbsolutePath(), "TaskData.csv")).isFile() ) {
	    		benchmarkDir = tempFile.getAbsolutePath();
	    		break;
	    	}
	    }
	    
		try {
	    	// Runs through bash -c so the cd applies to the script, which writes its report to
	    	// analysis/report, the place read further down.
	    	String cmd = "cd " + tempDir + "; pwd; `which python` " + analyze_script + " -b" + baselineDir + "," + benchmarkDir + " -l" + limitSettings + " -o./report -g;";
	        SharedLogWriter.output("CMD: " + cmd);
	    	Process p = Runtime.getRuntime().exec(new String[] {"/bin/bash", "-c", cmd});
	    	BufferedReader resReader = new BufferedReader( new InputStreamReader(p.getInputStream()));
	    	BufferedReader errReader = new BufferedReader( new InputStreamReader(p.getErrorStream()));
	    	String tmp = "";
	    	// Stdout is drained completely before stderr is read.
	    	while ((tmp = resReader.readLine())!=null ) {SharedLogWriter.output("STDout: " + tmp); }
	    	resReader.close();
	    	Boolean stdErrOutput = false;
	    	String[] errorStrings = {"error", "exception"};
	    	// Every stderr line is logged, and any line containing "error" or "exception" in any
	    	// letter case marks the run as failed.
	    	while ((tmp  = errReader.readLine())!=null ) {
	    		SharedLogWriter.output("STDerr: " + tmp);
	    		for( String errString : errorStrings ) {
	    			if(tmp.toLowerCase().indexOf( errString.toLowerCase() ) >= 0 ) stdErrOutput = true;
	    		}
	    	}
	    	errReader.close();
	    	// Fail if the error output mentions an error or exception
	    	if( stdErrOutput ) assertTrue(false);

	    	p.waitFor();
	    	SharedLogWriter.output("finished report generation..");
		} catch (Exception e) {
			String msg = "Error: failed to run testGenerateBasicReport\n " + e.getMessage();
			SharedLogWriter.output(msg);
			SharedLogWriter.outputStackTrace(e);

			Assert.fail(msg);
		}
		
		SharedLogWriter.output("analyzing report output for regressions..");
		ArrayList<String> failures = new ArrayList<String>();
		try {
			// A benchmark counts as regressed when its median row reports at least half of 70 runs
			// degraded: for "Login,median,40", 40 >= 35.0, so "Login" is recorded.
			int totalRuns = 70;
			File f = new File(tempDir + File.separator + "report" ,"regressions.csv" );	
			FileReader inFile  = new FileReader(f.getAbsoluteFile());
			BufferedReader buffReader = new BufferedReader(inFile);
			String line = "";
			// line starts empty, so the first pass matches nothing and only triggers the first
			// readLine.
			while( line != null ) {
				String[] bits = line.split(",");
				// only the median results are counted
				if (bits.length > 2 && bits[1].contains("median"))
					if(Integer.parseInt(bits[2].trim()) >= totalRuns/2.0) {
						SharedLogWriter.output(line);
						failures.add(bits[0]);
					}
				line = buffReader.readLine();
			}
			inFile.close();
		} catch (Exception e) {
			String msg = "Error: failed to run testRegressionAnalysis\n " + e.getMessage();
			SharedLogWriter.output(msg);
			SharedLogWriter.outputStackTrace(e);

			Assert.fail(msg);
		}
		
		if (failures.size() > 0) {
			String tmp = "";
			Iterator itr = failures.iterator();
	        while(itr.hasNext()){
	        	// Joins the failing names with commas, e.g. "A, B".
	        	if( tmp == "") tmp += itr.next(); 
	        	else tmp += ", " + itr.next();
	        }
	        // Unless reportRegression contains "true", found regressions only go into the message
	        // of an assertion that passes.
	        if (reportRegression)
				Assert.fail("Found Regressions, degraded in more than 50% of the comparisons\n> " + tmp );
	        else
				Assert.assertTrue("[reportRegression==False] Found Regressions, degraded in more than 50% of the comparisons\n> " + tmp, true );
		}
		Assert.assertTrue("No Regression found", true);
	}
}
