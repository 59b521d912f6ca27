/*
 * Builds a two-run comparison report. It checks that the working folder exists and creates the
 * report folder, then drives one GnuplotTool through a fixed series of dual-axis charts, each
 * drawn as a PNG in the report folder from a text data file in the working folder. While it runs,
 * two StringBuffers collect output: an HTML page, and, while createWIKI is set, a wiki page whose
 * intro text and tables come from the run fields. Chart images go into both buffers through
 * addGraph, and wiki-only text goes in through addToWiki. The buffers are closed and written to
 * disk only after the last chart, HTML first, so an exception thrown earlier leaves neither report
 * file written.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;

import java.io.File;

/**
 * All report state lives in instance fields, and buildReport only appends to the buffers, so a
 * second call on the same instance would add a second copy of every section.
 */
public class GnuplotReportCreator {
	
	/**
	 * HTML page under construction: openHTMLfile opens it, addGraph extends it, endHTMLfile closes
	 * it, and it is written once at the end of buildReport.
	 */
	StringBuffer HTMLreport = new StringBuffer();
	/**
	 * Wiki markup page; it is appended to only while createWIKI is true and is written to
	 * reportwiki.txt under the same condition.
	 */
	StringBuffer WIKIreport = new StringBuffer();

	/**
	 * Every wiki append and the wiki file write check this flag; nothing shown here changes it, so
	 * the wiki page is produced.
	 */
	boolean	createWIKI = true;
	
	// baseline run
	String run1 = "3.0.1GA";

	/**
	 * Baseline run figures are inserted verbatim into the wiki tables by addHeaderToWiki; they are
	 * display strings and never parsed, so separators and units pass through unchanged.
	 */
	String r1_cpu = "39.7% 2.2%";
	String r1_mem = "37.77% 17.22%";
	String r1_disk = "36 2656";
	String r1_userEst = "1,066";
	String r1_taskComp = "185,031";
	String r1_download = "20.7GB";
	String r1_upload = "0.7GB";
	
	// compared run
	String run2 = "4.0M8";

	/**
	 * Counterparts of the r1_ fields that fill the second column of each wiki table; run2 is also
	 * appended to the wiki link targets.
	 */
	String r2_cpu = "40.4% 2.2%";
	String r2_mem = "32.78% 46.67%";
	String r2_disk = "19 2412";
	String r2_userEst ="1,242";
	String r2_taskComp = "164,870";
	String r2_download = "20.2GB";
	String r2_upload = "0.65GB";
	
	//main entry point

	public static void main(String[] args) {

		// The constructor is protected, but main is in the same class, so it can still create the
		// instance.
		GnuplotReportCreator test = new GnuplotReportCreator();
		
		String workingDir = "Z:\\RTC_TestRuns\\RtcGatherData\\Baselines2012\\Compare_3.0.1_4.0M8_LATEST";
		String reportDir = "Z:\\RTC_TestRuns\\RtcGatherData\\Baselines2012\\Report_LATEST";
		
		// execute
		try {
			// Any exception from validation, plotting or writing ends up here and is only printed,
			// so main returns normally even when no report was written.
			test.buildReport(workingDir, reportDir);
	
		} catch (Exception e) {
			System.out.println("Failed to create report: " + e);
		}
	}

	
	protected GnuplotReportCreator() {
	}

	/**
	 * Charts appear in both reports in the order of the steps below, because addGraph and
	 * addToWiki append to the buffers as each step runs.
	 */
	private void buildReport(String workingDir_arg, String reportDir_arg) throws Exception {

		String workingDir = workingDir_arg;
		String reportDir = reportDir_arg;
		
		// check workingDir
		if (!new File(workingDir).exists()) {
			throw new Exception("workingDir doesnt exsit: " + workingDir);
		}

		String graphfileName;
		String dataFile;
		String pArgs;
		// Passed to addGraph as the HTML img width attribute; gnuplot never sees it, and the PNG's
		// own size comes from the terminal option.
		String resolution = "1000";

		// check/create reportDir
		try {
			// mkdirs also creates any missing parent folders of reportDir.
			if (!new File(reportDir).exists()){
				new File(reportDir).mkdirs();
			}
		} catch (Exception e) {
			throw new Exception("Cannot create reportDir: " + reportDir);
		}

		// create the HTML report file now
		openHTMLfile();
		// add the WIKI report header now
		addHeaderToWiki();
		
		// run through the graphs one-by-one
		
		graphfileName = reportDir + File.separator + "trend_etAvg_top25_avg.png";
		dataFile = workingDir + File.separator + "trend_allfields_etAvg_sorted.txt";
		
		// With histograms, the x range [0:24] keeps slots 0 to 24, which are the file's first 25
		// rows. Columns 4 and 10 become bars on the left axis, and 5 and 11 become lines on the
		// right axis (axes x1y2). Column 1 supplies the tick labels, ti col takes each title from
		// the column header, and '' reuses the same file.
		pArgs = "plot [0:24]'"+ dataFile +"' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		// Each chart follows the same call order: editOption overrides keyed by the option's
		// leading words, then plotFile with the command, then reset, and then
		// loadOptions("dualAxis") before the next chart.
		GnuplotTool plotter = new GnuplotTool("dualAxis");
		// The second argument is the complete replacement gnuplot line, so the key and the line's
		// opening words are kept the same.
		plotter.editOption("set title","set title \"Server web services  filtered by top 25 elapsed average times | general focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.plotFile(pArgs);
		plotter.reset();
		// Only the bare file name enters the reports, so the img src is relative and resolves
		// because testReport.html is written into the same reportDir. For example, reportDir plus
		// separator plus trend_etAvg_top25_avg.png becomes trend_etAvg_top25_avg.png.
		addGraph(new File(graphfileName).getName(), resolution);
		
		//--- now for the y1 low level
		
		plotter.loadOptions("dualAxis");
		// This zoomed chart uses the same data file and plot command as the chart before it; only
		// the title, the output and the narrower axis ranges below differ.
		graphfileName = reportDir + File.separator + "trend_etAvg_top25_avg_zoom.png";
		dataFile = workingDir + File.separator + "trend_allfields_etAvg_sorted.txt";
		
		pArgs = "plot [0:24]'"+ dataFile +"' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Server web services  filtered by top 25 elapsed average times | low-end focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		// With yrange [0:1] and y2range [0:20000], bars above 1 and line points above 20000 run
		// past the top of the frame, which spreads out the small values.
		plotter.editOption("set y2range","set y2range [0:20000]");
		plotter.editOption("set yrange","set yrange [0:1]");
		plotter.plotFile(pArgs);
		plotter.reset();
		addGraph(new File(graphfileName).getName(), resolution);
		
		// This heading goes to the wiki only; the HTML page gets no section titles, just the
		// images.
		addToWiki("\n\n*Server web services filtered by top 25 number of counts/hr*\n\n");
		
		plotter.loadOptions("dualAxis");
		graphfileName = reportDir + File.separator + "trend_etAvg_top25_cnt.png";
		// The plot layout matches the average charts, but this reads
		// trend_allfields_etCnt_sorted.txt, so [0:24] picks that file's first 25 rows instead.
		dataFile = workingDir + File.separator + "trend_allfields_etCnt_sorted.txt";
		
		pArgs = "plot [0:24] '" + dataFile + "' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Server web services filtered by top 25 number of counts/hr | general focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		// The right axis is fixed at 0 to 1500000 here; the first chart left y2range at the
		// dualAxis setting.
		plotter.editOption("set y2range","set y2range [0:1500000]");
		plotter.plotFile(pArgs);
		plotter.reset();
		addGraph(new File(graphfileName).getName(), resolution);
		
		
		//--- now the y1 low level
		
		plotter.loadOptions("dualAxis");
		// This zoomed count chart repeats the low-end ranges used for the zoomed average chart: 0
		// to 1 on the left and 0 to 20000 on the right.
		graphfileName = reportDir + File.separator + "trend_etAvg_top25_cnt_zoom.png";
		dataFile = workingDir + File.separator + "trend_allfields_etCnt_sorted.txt";
		
		pArgs = "plot [0:24] '" + dataFile + "' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Server web services filtered by top 25 number of counts/hr | low-end focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set y2range","set y2range [0:20000]");
		plotter.editOption("set yrange","set yrange [0:1]");
		plotter.plotFile(pArgs);
		plotter.reset();
		addGraph(new File(graphfileName).getName(), resolution);
		
		// add RPT link to page
		addToWiki("[[WorkloadRPT12Tasks"+ run2 +"][Workload analysis for 4 hour run duration: 12 key performance indicator tasks]]");
		// These wiki lines fall between the server charts and the client section; the
		// [[target][label]] links point to pages whose names end with the run2 value.
		addToWiki("Click on the title _Server web service trend of elapsed average times and counts for 4 hour run duration_ below to see different YRanges.");	
		// add trend link to page
		addToWiki("[[ServerWebServiceTrendAll"+ run2	 +"][Server web service trend of elapsed average times and counts for 4 hour run duration]]");
				

		// --- NOW THE TASK GRAPHS ---------------------------------------------------------
		
		addToWiki("*Client tasks*\n");
		addToWiki("Tasks represents use-cases based on frequently done standard user operations and are implemented using RTC client API. The task average response time measures client-server round trip interval.\n");
		addToWiki("A dual-axis chart to represent the client side task average response time (bar graph) and the counts (line graph). " +
				"The combination of task counts and average response time highlights the proportions of the client workload.\n"); 

		
		// Client task charts switch to task_allfields_vert.txt, so the section text above is
		// followed directly by these images in the wiki.
		plotter.loadOptions("dualAxis");
		graphfileName = reportDir + File.separator + "task_avg.png";
		dataFile = workingDir + File.separator + "task_allfields_vert.txt";
		
		// Columns 2 and 6 are bars and 3 and 7 are right-axis lines; with no x range given, every
		// row of the file is plotted.
		pArgs = "plot '"+ dataFile +"' using 2:xtic(1) ti col " +
				"lt rgb 'skyblue' with histogram," + 
				"'' u 6 ti col lt rgb 'light-green' with histogram, " +
				"'' u 3 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 7 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Client RTC API tasks - average response times and counts | general focus\"");
		// Task charts use a fixed 1322 by 835 PNG; terminal, ylabel and key are set again for each
		// zoom level after loadOptions rather than carried over.
		plotter.editOption("set terminal","set terminal png size 1322,835");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set y2range","set y2range [0:25000]");
		plotter.editOption("set ylabel","set ylabel \"Use Case Task Response Time (sec)\"");
		plotter.editOption("set key","set key top right");
		plotter.plotFile(pArgs);
		plotter.reset();
		addGraph(new File(graphfileName).getName(), resolution);
		
		plotter.loadOptions("dualAxis");
		graphfileName = reportDir + File.separator + "task_avg_zoom1.png";
		dataFile = workingDir + File.separator + "task_allfields_vert.txt";
		
		pArgs = "plot '"+ dataFile +"' using 2:xtic(1) ti col " +
				"lt rgb 'skyblue' with histogram," + 
				"'' u 6 ti col lt rgb 'light-green' with histogram, " +
				"'' u 3 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 7 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Client RTC API tasks - average response times and counts | medium focus\"");
		plotter.editOption("set terminal","set terminal png size 1322,835");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set y2range","set y2range [0:10000]");
		// Medium zoom caps the left axis at 15 and the right axis at 10000.
		plotter.editOption("set yrange","set yrange [0:15]");
		plotter.editOption("set ylabel","set ylabel \"Use Case Task Response Time (sec)\"");
		plotter.editOption("set key","set key top right");
		plotter.plotFile(pArgs);
		plotter.reset();
		addGraph(new File(graphfileName).getName(), resolution);
		
		
		//-------------------
		
		plotter.loadOptions("dualAxis");
		graphfileName = reportDir + File.separator + "task_avg_zoom2.png";
		dataFile = workingDir + File.separator + "task_allfields_vert.txt";
		
		pArgs = "plot '"+ dataFile +"' using 2:xtic(1) ti col " +
				"lt rgb 'skyblue' with histogram," + 
				"'' u 6 ti col lt rgb 'light-green' with histogram, " +
				"'' u 3 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 7 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Client RTC API tasks - average response times and counts | low level focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set terminal","set terminal png size 1322,835");
		// Lowest zoom caps the right axis at 1000 and the left at 1, so only the smallest task
		// times stay inside the frame.
		plotter.editOption("set y2range","set y2range [0:1000]");
		plotter.editOption("set yrange","set yrange [0:1]");
		plotter.editOption("set ylabel","set ylabel \"Use Case Task Response Time (sec)\"");
		plotter.editOption("set key","set key top right");
		plotter.plotFile(pArgs);
		plotter.reset();
		addGraph(new File(graphfileName).getName(), resolution);
		


	
	// ----- NOW FOR THE WEBSERVICE toplevel LEVEL GRAPHS 	-------------------------------------
		
		plotter.loadOptions("dualAxis");
		// Web service charts read trend_allfields_vert.txt with the top-25 column layout but no x
		// range, on a 1700 by 1050 canvas.
		graphfileName = reportDir + File.separator + "webservices_toplevel.png";
		dataFile = workingDir + File.separator + "trend_allfields_vert.txt";
		
		pArgs = "plot '"+ dataFile +"' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Webservice Response Times | general focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set terminal","set terminal png size 1700,1050");
		plotter.editOption("set y2range","set y2range [0:1500000]");
		plotter.editOption("set ylabel","set ylabel \"Response Time (sec)\"");
		// Only these charts set y2label, which names the right axis as counts.
		plotter.editOption("set y2label","set y2label \"Counts\"");
		plotter.editOption("set key","set key top right");
		plotter.plotFile(pArgs);
		plotter.reset();

		
		// The four web service charts step down together: yrange at the dualAxis setting, then 2,
		// 1 and 0.3, with y2range at 1500000, 100000, 20000 and 5000.
		plotter.loadOptions("dualAxis");
		graphfileName = reportDir + File.separator + "webservices_mediumlevel.png";
		dataFile = workingDir + File.separator + "trend_allfields_vert.txt";
		
		pArgs = "plot '"+ dataFile +"' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Webservice Response Times | medium level focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set terminal","set terminal png size 1700,1050");
		plotter.editOption("set y2range","set y2range [0:100000]");
		plotter.editOption("set yrange","set yrange [0:2]");
		plotter.editOption("set ylabel","set ylabel \"Response Time (sec)\"");
		plotter.editOption("set y2label","set y2label \"Counts\"");
		plotter.editOption("set key","set key top right");
		plotter.plotFile(pArgs);
		plotter.reset();

		
		plotter.loadOptions("dualAxis");
		graphfileName = reportDir + File.separator + "webservices_lowlevel.png";
		dataFile = workingDir + File.separator + "trend_allfields_vert.txt";
		
		pArgs = "plot '"+ dataFile +"' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Webservice Response Times | low level focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set terminal","set terminal png size 1700,1050");
		plotter.editOption("set y2range","set y2range [0:20000]");
		plotter.editOption("set yrange","set yrange [0:1]");
		plotter.editOption("set ylabel","set ylabel \"Response Time (sec)\"");
		plotter.editOption("set y2label","set y2label \"Counts\"");
		plotter.editOption("set key","set key top right");
		plotter.plotFile(pArgs);
		plotter.reset();
		
		
		plotter.loadOptions("dualAxis");
		graphfileName = reportDir + File.separator + "webservices_verylowlevel.png";
		dataFile = workingDir + File.separator + "trend_allfields_vert.txt";
		
		pArgs = "plot '"+ dataFile +"' using 4:xtic(1) ti col " +
				"lt rgb 'dark-blue' with histogram," + 
				"'' u 10 ti col lt rgb 'skyblue' with histogram, " +
				"'' u 5 ti col lt rgb 'brown' lw 2 axes x1y2 with linespoints, " 
				+ "'' u 11 ti col lt rgb 'orange' lw 2 axes x1y2 with linespoints" + "\n";
		plotter.editOption("set title","set title \"Webservice Response Times | very low level focus\"");
		plotter.editOption("set output","set output '" + graphfileName + "'");
		plotter.editOption("set terminal","set terminal png size 1700,1050");
		plotter.editOption("set y2range","set y2range [0:5000]");
		plotter.editOption("set yrange","set yrange [0:0.3]");
		plotter.editOption("set ylabel","set ylabel \"Response Time (sec)\"");
		plotter.editOption("set y2label","set y2label \"Counts\"");
		plotter.editOption("set key","set key top right");
		plotter.plotFile(pArgs);
		plotter.reset();
		


		// --- create the final HTML report -----------------------------------------------
		endHTMLfile();

		// write the HTML report
		graphfileName = reportDir + File.separator + "testReport.html";
		
		try { 
			// The HTML file is written before the wiki file, so if this write fails the exception
			// also skips the wiki file; writeFile receives the whole buffer as one string.
			FileSystemUtils.writeFile(graphfileName , HTMLreport.toString()); 
		}
		catch (Exception e) { 
			throw new Exception("Error writing HTML report: " + e); }

		// write the WIKI report
		if (createWIKI){
			// graphfileName is reused here as the wiki file path.
			graphfileName = reportDir + File.separator + "reportwiki.txt";
			try { 
				FileSystemUtils.writeFile(graphfileName , WIKIreport.toString()); 
			}
			catch (Exception e) { 
				throw new Exception("Error writing WIKI report: " + e); 
			}
		}
		
}

	// --------------------------------------------- utils ---------------------------------------------
	
	private void addGraph(String graphFile, String imgWidth) {
		// Appends one image paragraph to the HTML and, when enabled, one image line to the wiki;
		// for example, a.png with width 1000 gives <img src="a.png" width=1000/>.
		HTMLreport.append("\t<p>" + "\n" + "<img src=\"" + graphFile + "\" width=" + imgWidth + "/>" +"\n"
				+ "\t\t</p>" + "\n");
		if (createWIKI){
			// The %ATTACHURLPATH% prefix makes the wiki look the image up among the page's
			// attachments, not in reportDir.
			WIKIreport.append("<img src=\"%ATTACHURLPATH%/" + graphFile + "\"/>\n");
		}
		
	}

	/**
	 * Writes the doctype, head and h1, and leaves BODY open; endHTMLfile supplies the closing
	 * tags, so it runs once, after the last addGraph.
	 */
	private void openHTMLfile() {

		String pageTitle = "Run Comparison";
		String pageHeading = "Run Comparison";

		HTMLreport.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"" + "\n"
						+ "\"http://www.w3.org/TR/html4/strict.dtd\">" + "\n"
						+ "<HTML>" + "\n"
						+ "\t<HEAD>" + "\n" 
						+ "\t\t<TITLE>" + pageTitle + "</TITLE>" + "\n"
						+ "\t</HEAD>" + "\n" 
						+ "<BODY>" + "\n" 
						+ "\t<h1>" + pageHeading + "</h1><br />");

		if (createWIKI){
			WIKIreport.append("");
		}
	}

	/**
	 * Wiki lines written through here get a trailing newline and the createWIKI check;
	 * addToWiki("") therefore emits a blank line.
	 */
	private void addToWiki(String text){
		if (createWIKI){
			WIKIreport.append(text+"\n");
		}
	}
	
	
	/**
	 * Emits the intro, fixed configuration text and result tables; buildReport calls it before any
	 * chart, so these sections sit above the images.
	 */
	private void addHeaderToWiki(){
		if (createWIKI){
			
			// INTRO 
			addToWiki("");
	        // Lines starting with ---+ are wiki headings, and each extra plus makes the heading
	        // one level deeper.
	        addToWiki("---++ "+ this.run2 +" performance analysis");
	        addToWiki("");
	        addToWiki("");
	        addToWiki("---+++Test goal");
	        addToWiki("");
			addToWiki("   * Run " + this.run1 + " Baseline with standard 4-hour test. ");
			addToWiki("");
	        addToWiki("   * Run " + this.run2 + " with standard 4-hour test.");
	        addToWiki("");
	        addToWiki("   * Compare the results and file any defects observed.");
	        addToWiki("");
	        addToWiki("_This is preliminary performance data only for internal use within Rational Performance Engineering team. If you have any questions edit work item [[https://galbenia.net/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/158680]] or contact this team at public mail list at RATL-PERF-ENG-ALL. " +
					"Any performance data contained herein was determined in a controlled environment. Therefore, " +
					"the results obtained in other operating environments may vary significantly._" );
	        addToWiki("");
	        addToWiki("---+++Test configuration: Topology");
	        addToWiki("");
			addToWiki("     <img src=\"%ATTACHURLPATH%/Topology.png\"/>");
			addToWiki("");
	        addToWiki("");
	        addToWiki("");
	        addToWiki("---++++Server Configuration");
	        addToWiki("Intel Tylersburg 64-bit 2 CPU 4 Cores 2.4GHz Hyper-Threading enabled (16 virtual CPU) MEM=18Gb CPU=2.4Ghz(x8)");
	        addToWiki("");
	        addToWiki("---++++Database Configuration");
	        addToWiki("64 bits DB2 code release \"SQL09072\" with level identifier \"08030107\".");
	        addToWiki("\"DB2 v9.7.0.2\", \"s100514\", \"IP23089\", and Fix Pack \"2\".");
	        addToWiki("");
	        
	        
	        addToWiki("---+++ Test Synopsis");
	        addToWiki("");
	        addToWiki("");
	        addToWiki("");
		
	        
	        // RESULTS
	        addToWiki("---+++ Results");
	        addToWiki("");
	        addToWiki("Summary:");
	        addToWiki("");
	        addToWiki("   * << OBSERVATION HERE >>");
	        addToWiki("");
	        addToWiki("*User Estimation.*");
	        addToWiki("");

	        // Table rows are pipe-delimited; the leading || leaves an empty header cell above the
	        // row labels, and the two run names head the value columns.
	        addToWiki("|| *"+this.run1+" * | *"+this.run2+" * |");
	        addToWiki("| # of users | "+ this.r1_userEst +" | " + this.r2_userEst + " |");
	        addToWiki("|download/hr | "+ this.r1_download +" | " + this.r2_download + " |");
	        addToWiki("|upload/hr | "+ this.r1_upload +" | " + this.r2_upload + " |");
	        addToWiki("");
	        addToWiki("*Task throughput.*");
	        addToWiki("");
	        addToWiki("|| *"+this.run1+" * | *"+this.run2+" * |");
	        addToWiki("| # of completed tasks | "+ this.r1_taskComp +" | " + this.r2_taskComp + " |");
	        addToWiki("");
	        addToWiki("Tasks represents use-cases based on frequently done standard user operations. Task throughput is the number of completed tasks throughout the run duration.");
	        addToWiki("");
	        addToWiki("");
	        addToWiki("*System comparison.* [[SystemCharts"+ run2 +"][Detailed system comparison charts.]]");
	        addToWiki("");
	        addToWiki("");
	       
	        // Each CPU, memory and disk string holds two space-separated values and is placed into
	        // a single cell as it is.
	        addToWiki("|| *Avg* |  *"+this.run1+" * | *"+this.run2+" * ||");
	        addToWiki("||*CPU%*|  "+ this.r1_cpu +" | " + this.r2_cpu + " ||");
	        addToWiki("||*Mem%*| "+ this.r1_mem +" | " + this.r2_mem + " ||");
	        addToWiki("||*DISKBUSY%*| "+ this.r1_disk +" | " + this.r2_disk + " ||");
	        addToWiki("");
	        addToWiki("");
			addToWiki("*RTC Server web services*");
	        addToWiki("");
	        
			// This paragraph is the last header text, so it sits directly above the first chart
			// image that buildReport adds.
			addToWiki("A dual-axis chart to represent the server side web services elapsed averages times (bar graph) and the counts (line graph). " +
					"The combination of counts and elapsed averages highlights the proportions of the web services utilization. " +
					"E.g. a web service with elapsed time as 0.001 ms and10,000 counts will only spend 10 secs total on the server " +
					"but a web service with elapsed time 2 s and 1000 count has spent 33 mins total on the server. ");
			addToWiki("");
        }
	}

	/**
	 * Closes BODY and HTML and appends the wiki's closing notices section; buildReport calls it
	 * after the last chart and before writing either file.
	 */
	private void endHTMLfile() {
		HTMLreport.append("</BODY>\n</HTML>");
		
		if (createWIKI){
			addToWiki("");	        
			WIKIreport.append("---++++Legal Notices\n" +
			"   * Copyright IBM Corporation 2011 All Rights Reserved.\n" +
			"   * IBM, DB2, and Rational are trademarks of International Business Machines Corporation in the United States, other countries or both.\n" +
			"   * Intel and Xeon are trademarks of Intel Corporation or its subsidiaries in the United States, other countries or both.\n" +
			"   * <noautolink>NetApp</noautolink> is a trademark of <noautolink>NetApp</noautolink> Corportation in the United States, other countries or both.\n");
		}
	}

	
	
	
	
}
