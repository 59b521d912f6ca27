/*
 * Takes a repository footprint report for each counter interval and turns it into two
 * tab-separated tables, a summary and an itemized one, through RepositorySizingUtil. Each table is
 * written in sorted order as repoReport.N.txt and repoReport.N.itemized.txt. The first report that
 * succeeds is kept in the user state as the baseline, and later runs log their delta against it.
 * reportCount numbers the files and links an interval to the one before it, which a failed
 * conversion falls back on. A reason for unavailability is cached in baseUserState.objectMap so
 * that later runs only log it and skip the fetch.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.utils.RepositorySizingUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Counter to report on current repository size and include in report, current values
 * as well as the difference from the start of the performance test.
 * 
 *
 */
public class RepositoryReport extends RTCBaseTask implements SCMInterface, BaseTask.RunTimeStatisticsSuppress {

	protected String run(String[] args) throws Exception {

		ArrayList<ArrayList<String>> StatsList = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> ItemStatsList = new ArrayList<ArrayList<String>>();
		final String unavailableName = "RepositoryReport.unavailable";
		final String REPORT_BASENAME = "repoReport.";
		// This is a cached reason from an earlier failed run. When it is non-null, this run only
		// logs it.
		String unavailable = (String) baseUserState.objectMap.get(unavailableName);
		RTCUserState.RepositoryDetails repoDetails = userState.details;
		IRepoFootprintReport report = null;

		// A JTS URL blocks the fetch for this run only. The message is stored in objectMap only if
		// the outer catch is reached.
		if (repoDetails.repoUrl.toLowerCase().contains("/jts")) {
			unavailable = "Repository Reports not currently available on JTS servers: " + repoDetails.repoUrl;
		}

		try {
			if (unavailable != null) {
				infoLog(LogLevel.FINE,unavailable);
			} else if (Configuration.getBoolean("STATS_FOOTPRINT")) {
				infoLog(LogLevel.FINE,"Fetching Repository Sizing Report. This may take a while...");
				infoLog(LogLevel.FINE,"Getting reports:....");
				report = RepositorySizingUtil.getReport(getAdminRepo(),null); 

				// A counter output directory saved in objectMap overrides the configured
				// PATH_OUTPUT_DIR.
				String path = Configuration.getPath("PATH_OUTPUT_DIR");
				String savedOutputDir = "Configuration.CounterOutputDirectory";
				String outputDir = (String) baseUserState.objectMap.get(savedOutputDir);
				if (outputDir != null) {
					path = outputDir;
				}

				// With reportCount 3, this gives stats_interval.3.xml and the base name
				// repoReport.3 under path.
				String filename = su.fn(path,"stats_interval." + repoDetails.reportCount + ".xml");
				String newReportFile = REPORT_BASENAME + repoDetails.reportCount;
				Exception savedException = null;
				try {
					final boolean fake_exception = false;
					if(fake_exception){
						throw new TeamRepositoryException("faking an exception");
					}
					RepositorySizingUtil.Stats2Dim(report,filename, StatsList, ItemStatsList);

				} catch (TeamRepositoryException e) {
					// With no baseline yet there is no earlier interval to fall back on, so the
					// error goes straight to the outer catch.
					if (repoDetails.reportStart == null) {
						throw e;
					}
					savedException = e;
					FileSystemUtils.writeFile(su.fn(path,newReportFile + ".ERROR.txt"), e.getMessage());
					// Fallback for reportCount 3: copy stats_interval.2.xml to
					// stats_interval.3.xml, write stats_interval.2.ERROR.txt, then reload
					// repoReport.2 text files into the lists so they are written again as
					// repoReport.3.
					String lastBasename = su.fn(path,"stats_interval."  + (repoDetails.reportCount - 1));
					FileSystemUtils.copyFile(new File(lastBasename + ".xml"), new File(filename));					
					FileSystemUtils.writeFile(lastBasename + ".ERROR.txt", e.getMessage());
					String lastReportFile = REPORT_BASENAME + (repoDetails.reportCount - 1);
					readReport(path, lastReportFile, StatsList, ItemStatsList);
					infoLog(LogLevel.ALWAYS,"EXCEPTION REPORTED: " + e.getMessage() + "\n" + "\tUsing previous report as placeholder: " + lastReportFile);			
				}

				// Runs on the fallback path as well, so the numbered report files have no gap.
				writeReport(path, newReportFile , StatsList, ItemStatsList);
				repoDetails.reportCount ++;

				// On the fallback path the baseline is already set, because otherwise the error
				// was rethrown. The compare then uses the report just fetched.
				if (repoDetails.reportStart == null) {
					repoDetails.reportStart = report;
					infoLog(LogLevel.ALWAYS,"Saving Repository report baseline");
				} else {
					String summary;
					summary = RepositorySizingUtil.compareReports(repoDetails.reportStart, report);
					infoLog(LogLevel.ALWAYS,"Repository delta since baseline\n" + summary);
				}
				// Rethrows only after the files are written and the delta is logged, so the caller
				// still sees the failure.
				if (savedException != null) {
					throw savedException;
				}
			}
		} catch (TeamRepositoryException e) {
			// Without a baseline, the first failure is put down to missing admin privilege. A
			// socket timeout message below replaces that reason.
			if (repoDetails.reportStart == null) {
				String adminUser = Configuration.getString("USER_ADMIN_NAME");
				unavailable = "ERROR: Repository sizing report not available logging in with USER_ADMIN_NAME of [" + adminUser + "] because that user may not have JazzAdmin privilege";
			}
			String msg = e.getMessage();
			if (msg != null 
				&& msg.contains("SocketTimeoutException")) {
				unavailable = "ERROR: Repository report is taking longer than the time window allowed by PARM_COUNTER_RATE_MINS property for time between reports";
			}
			// Caching the reason makes later runs skip the fetch. A failure after the baseline
			// that is not a timeout leaves this null, unless the URL was JTS, so later runs retry.
			if (unavailable != null) {
				baseUserState.objectMap.put(unavailableName,unavailable);
				infoLog(LogLevel.FINE,unavailable);
			}
			throw e;
		}
		return null;
	}
	
	/**
	 * Appends rows without clearing the lists, first from base.txt, then from base.itemized.txt.
	 * These are the names writeReport produces. Each row is split on tabs. A read failure is
	 * logged and rethrown.
	 */
	public void readReport(String inputPath, String reportBasename , ArrayList<ArrayList<String>> statsList, ArrayList<ArrayList<String>> itemStatsList)throws Exception{
		String[] line;
		ArrayList<String> lines = new ArrayList<String>();
		
		try {
			lines = FileSystemUtils.readFile(su.fn(inputPath,reportBasename + ".txt") );
		} catch (Exception e) {
			infoLog(LogLevel.ALWAYS,"ERROR: reading in 2dim repo report file failed. " + su.fn(inputPath,reportBasename + ".txt"));

			throw e;
		}
		for (int i = 0; i < lines.size(); i++){
			line =  (lines.get(i)).split(su.TAB);
			ArrayList<String> curLine = new ArrayList<String>();
			for (int j = 0; j < line.length; j++){
				curLine.add(line[j]);
			}
			statsList.add(curLine);
		}		

		try {
			lines = FileSystemUtils.readFile(su.fn(inputPath,reportBasename + ".itemized" + ".txt") );
		} catch (Exception e) {
			infoLog(LogLevel.ALWAYS,"ERROR: reading in 2dim repo report file failed. " + su.fn(inputPath,reportBasename + ".txt"));
			throw e;
		}
		for (int i = 0; i < lines.size(); i++){
			line =  (lines.get(i)).split(su.TAB);
			ArrayList<String> curLine = new ArrayList<String>();
			for (int j = 0; j < line.length; j++){
				curLine.add(line[j]);
			}
			itemStatsList.add(curLine);
		}			
	}

	/**
	 * Subtracts each cell of the second pair of tables from the matching cell of the first, and
	 * keeps row 0 and column 0 as labels. It assumes both pairs have the same shape and integer
	 * cells.
	 */
	public void compReport(ArrayList<ArrayList<String>> statsList,
			ArrayList<ArrayList<String>> itemStatsList,
			ArrayList<ArrayList<String>> statsList2,
			ArrayList<ArrayList<String>> itemStatsList2) throws Exception{
		ArrayList<ArrayList<String>> delta = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> deltaItemized = new ArrayList<ArrayList<String>>();

		for(int i = 0; i<statsList.size(); i++){
			ArrayList<String> tmp = new ArrayList<String>();
			for(int j = 0; j<statsList.get(i).size();j++){
				// The header row decides the columns: any column whose header contains "prct" or
				// "ave" is left out of the delta entirely.
				if (statsList.get(0).get(j).contains("prct") || statsList.get(0).get(j).contains("ave") ){
					continue;
				} else if (i==0 || j==0) {
					tmp.add(statsList.get(i).get(j));
				} else{
					// For example, "120" against "100" gives "20". A cell that is not an integer
					// throws NumberFormatException.
					int del = Integer.parseInt(statsList.get(i).get(j)) - Integer.parseInt(statsList2.get(i).get(j));
					tmp.add(Integer.toString(del));
				}
			}
			delta.add(tmp);
		}

		for(int i = 0; i<itemStatsList.size(); i++){
			ArrayList<String> tmp = new ArrayList<String>();
			for(int j = 0; j<itemStatsList.get(i).size();j++){
				if (itemStatsList.get(0).get(j).contains("prct") || itemStatsList.get(0).get(j).contains("ave") ){
					continue;
				} else if (i==0 || j==0) {
					tmp.add(itemStatsList.get(i).get(j));
				} else{
					int del = Integer.parseInt(itemStatsList.get(i).get(j)) - Integer.parseInt(itemStatsList2.get(i).get(j));
					tmp.add(Integer.toString(del));
				}
			}
			deltaItemized.add(tmp);
		}
	}
	// Header line first, remaining lines in sorted order
	public StringBuffer alphaSortReport(ArrayList<ArrayList<String>> report){
		StringBuffer outBuf = new StringBuffer();
		TreeMap<String,String> orderedTree = new TreeMap<String,String>();

		// Each row is joined with tabs. Row 0 goes to the buffer at once, and the rest are keyed
		// into the TreeMap.
		for (int i = 0; i < report.size(); i++){
			ArrayList<String> curLine = report.get(i);
			String line = "";
			for (int j = 0; j < curLine.size(); j++){
				if(j==0){
					line = line + curLine.get(j);
				} else {
					line = line + su.TAB + curLine.get(j);
				}
			}		
			//rather than writing out as we go, will order things first and write out at end
			if (i == 0) {
				// this is a header so put this out first
				outBuf.append(line.toString() + "\n");
			} else {
				// Sorting is lexicographic on the whole joined line. Identical data rows collapse
				// into one because they become the same map key. An empty report gives an empty
				// buffer.
				orderedTree.put(line.toString() + "\n", "");
			}
		}

		Iterator <String> keys = orderedTree.keySet().iterator() ;
		while (keys.hasNext()) {
			String key = keys.next();
			if ((key != "") && (key != null)) {
				outBuf.append(key);
			} else {
				infoLog(LogLevel.FINE,"skipped empty line when writing sorted list");
			}
		}
		return outBuf;
	}
	/**
	 * write the sorted contents of the supplied reports out to text files
	 * @param outputPath
	 * @param reportName
	 * @param report
	 * @param itemizedReport 
	 * @throws Exception
	 */
	public void writeReport(String outputPath, String reportName, ArrayList<ArrayList<String>> report, ArrayList<ArrayList<String>> itemizedReport)throws Exception{

		// Writes the summary table to name.txt and the itemized table to name.itemized.txt.
		// readReport depends on these exact names to reload an interval.
		infoLog(LogLevel.FINE,"Report length: " + report.size());

		try {
			FileSystemUtils.writeFile(su.fn(outputPath,reportName + ".txt"), alphaSortReport(report).toString());
		} catch (Exception e) {
			infoLog(LogLevel.ALWAYS,"ERROR: writing out 2dim repo report file failed. " + su.fn(outputPath,reportName + ".txt"));
			throw e;
		}
		try {
			FileSystemUtils.writeFile(su.fn(outputPath,reportName + ".itemized" + ".txt"), alphaSortReport(itemizedReport).toString());
		} catch (Exception e) {
			infoLog(LogLevel.ALWAYS,"ERROR: writing out 2dim repo report file failed. " + su.fn(outputPath,reportName + ".txt"));
			throw e;
		}
	}
}
