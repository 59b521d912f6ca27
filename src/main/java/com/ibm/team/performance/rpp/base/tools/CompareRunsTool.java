package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tools.parsers.AsyncTaskMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.ClientMetricData;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies snapshot data from different runs to a common location and builds comparison reports.  
 */
public class CompareRunsTool extends BasicTool
{
    /**
     *  Subdirectory name within the destination directory for the RunReport snapshot files.
     */
    public static final String RUN_REPORTS_SUBDIR = "RunReports";

    /**
     * Subdirectory name within the destination directory for the service counter data files.
     */
    public static final String COUNTER_SUBDIR = "Counters";


	/**
     * Subdirectory name within the destination directory for the task metrics snapshot files.
     */
    public static final String TASK_SUBDIR = "Tasks";
    
    /**
     * File name prefix for the snapshot data files copied to the destination location. 
     */
    public static final String DATA_SNAPSHOT = "snap_";

    /**
     * Source directory name for the snapshot data.
     */
    private String sourceDirName;

    /**
     * Source directory object for the snapshot data.
     */
    private File sourceDir;

    /**
     * An ordered list of run datasets to process. Can contain wildcards.
     */
    private String runList;

    /**
     * An ordered list of run labels to analyze.
     */
    private String runLabels;

    /**
     * Destination directory name for the compare utility processed output.
     */
    private String destDirName;

    /**
     * Destination directory object for the compare utility processed output.
     */
    private File destDir;

    /**
     * Destination directory object for the RunReport utility snapshot data.
     */
    private File reportsSubDir;

    /**
     * Destination directory for the service counter snapshot files.
     */
    private File counterSubDir;

	/**
     * Destination directory object for the task metrics snapshot files.
     */
    private File taskSubDir;
    
    /**
     * RELATIVE entries contain a path separator and are resolved against the source directory.
     * PLAIN entries are looked up directly in it.
     */
    private enum pathType
    {
    	ABSOLUTE,
    	RELATIVE,
    	PLAIN;
    }
    
    /*
     * Controls whether multidimensional data reports are created or not. 
     */
    
    private Boolean extendedOutput = false;

    /**
     * initialize must run first because it sets runList, sourceDir and the destination
     * subdirectories. gatherData then rewrites runList into concrete run names or labels, and all
     * three comparisons read that rewritten value.
     */
    @Override
    protected void doOperation(String[] args) throws Exception
    {
        // With no arguments, or a first argument containing "-help", only the help text is printed
        // and nothing is created or deleted.
        if (args.length < 1)
        {
            printHelp();
            return;
        }
        else if (args[0].contains("-help"))
        {
            printHelp();
            return;
        }
            
        initialize(args);

        gatherData();
        
        log("");
        compareCounterData();

        compareAsyncData();

        compareTaskData();
        
        log("Finished");
    }

    protected void printHelp()
    {
        log("CompareRunsTool.java\n\nargs[0] Destination directory name of the comparison\n"
        	+ "        results directory to use\n\nargs[1] RunList This provides an ordered list of data runs\n" +
        	"        you want to select data from. The format is a single\n" +
        	"        string value with multiple values separated by commas. \n" +
        	"        Wildcards are supported. The order specified by the run list\n" +
        	"        is used as the order of the columns in the comparison.\n\n" +
        	"args[2] (optional) Source Directory where to look for run data.\n" +
        	"        By default looks in the network directory described by\n" +
        	"        LocalConfiguration.\n\n" +
        	"Ex:     C:\\temp\\MetricsData '2002GA*,WI1*' c:\\temp\\TestData\n" +
        	"        Destination writes data to C:\\temp\\MetricsData.\n" +
        	"        RunList finds any runs matching 2002GA<any> then any runs\n" + 
        	"          matching WI1<any>. Within the wildcards, runs are automatically\n" +
        	"          sorted into alphabetic order\n" +
        	"        Source Looks for runs in c:\\temp\\TestData instead of the usual\n" +
        	"          network location\n\t\t Absolute and relative paths can be given for both args[0] and args[1]");
    }
    
    /*
     * Determine whether a path specification is absolute, relative or a plain name. Note that relative paths are 
     * assumed to be relative to the source directory.
     */
    private pathType getPathType(String path) {
    	// The path must be non-empty, and on non-Linux systems at least three characters long,
    	// otherwise substring throws. For example "C:\runs" and "\\host\share" are ABSOLUTE on
    	// Windows.
    	if (Configuration.IsLinux() && path.substring(0, 1).equals("/"))
    		return pathType.ABSOLUTE;
    	else if (!Configuration.IsLinux() && (path.substring(1,3).equals(":\\") || path.substring(0,2).equals("\\\\")))
    		return pathType.ABSOLUTE;
    	else if (path.contains(File.separator))
    		return pathType.RELATIVE;
    	
    	return pathType.PLAIN;
    }

    private void gatherData() throws Exception
    {
        // Gather a list of the snapshots to process
        //
        List<String> processedRuns = new ArrayList<String> ();
        // Entries are separated by commas. Each entry may carry an embedded label, as in
        // "run1(Base)".
        String runListNames[] = runList.split(",");
        
        String srcDirPath = sourceDir.getAbsolutePath();
        ArrayList<String> labels = new ArrayList<String>();
        Boolean anyWildcards = false;
        int expectedRunListSize = runListNames.length;
        for (int i = 0; i < runListNames.length; i++)
        {
        	String label = null;
            log(LogLevel.ALWAYS, "\nGatherData for " + runListNames[i] + "\n");
            // "run1(Base)" becomes name "run1" with label "Base", and any text after ")" is
            // dropped. A missing ")" gives close = -1, which fails the check below.
            if (runListNames[i].contains("(")) {
            	String item = runListNames[i];
            	int open = item.indexOf("(");
            	int close = item.indexOf(")");
            	if (close <= open)
            		throw new Exception("ERROR: Embedded label mistake in " + item);
            	runListNames[i] = item.substring(0, open);
            	label = item.substring(open+1,close);
            	labels.add(label);
            }

        	pathType type = getPathType(runListNames[i]);
           	
        	if (type != pathType.ABSOLUTE) {
        		if (type == pathType.RELATIVE) {
        			// "sub\run7" under source dir S gives srcDirPath "S\sub" and looks for the
        			// entry "run7".
        			srcDirPath = sourceDir.getAbsolutePath() + File.separator + runListNames[i].substring(0, runListNames[i].lastIndexOf(File.separator));
            		runListNames[i] = runListNames[i].substring(runListNames[i].lastIndexOf(File.separator)+1);
        		}
        		
                File tempSrcDir = new File(srcDirPath);
                String srcDirs[] = tempSrcDir.list();
        		for (int j = 0; j < srcDirs.length; j++)
        			// if runListNames[i] is a plain reference to an entry of the source directory
        			if (runListNames[i].equals(srcDirs[j])) { // Plain name given
        				// A plain match is copied under its label when one was given, so the
        				// snapshot file names match the labels that later replace runList.
        				doFileMove(srcDirPath + File.separator +srcDirs[j], label != null ? label : runListNames[i]);
	        			processedRuns.add(runListNames[i]);
        			}
        			// else if runListNames[i] contains a wildcard and matches an entry to process
        			else if (runListNames[i].contains("*")) { // pattern given
	        			anyWildcards = true;
        				String pattern = runListNames[i].replace("*", "\\.*");
	    				if (su.match(srcDirs[j], pattern) != null) { 
	        				// Wildcard matches are always copied under their own directory name,
	        				// never under a label.
	        				doFileMove(srcDirPath + File.separator + srcDirs[j], srcDirs[j]);
	        				processedRuns.add(srcDirs[j]);
	        				log("Matching pattern(" + pattern + ") vs file(" + srcDirs[j] +")");
	    				}
                	}
            }
            else {
            	// if abs path given with wildcards
        		if (runListNames[i].contains("*")) { // pattern given
	        		anyWildcards = true;
        			// For an absolute wildcard entry, the part before the last separator is the
        			// directory to list, and the last segment is the pattern.
        			String wildcardBaseDir = runListNames[i].substring(0, runListNames[i].lastIndexOf(File.separator));
	        		String pattern = runListNames[i].substring(runListNames[i].lastIndexOf(File.separator)+1).replace("*", "\\.*");
	                File tempSrcDir = new File(wildcardBaseDir);
	                String srcDirs[] = tempSrcDir.list();

	        		for (int j = 0; j < srcDirs.length; j++)
	    				if (su.match(srcDirs[j], pattern) != null) { 
	        				doFileMove(wildcardBaseDir + File.separator + srcDirs[j], srcDirs[j]);
	        				processedRuns.add(srcDirs[j]);
	        				log("Matching pattern(" + pattern + ") vs file(" + srcDirs[j] +")");
	    				}
            	} 
        		else { // else absolute path with no wildcards
	                File sourceDir = new File(runListNames[i]);
	                String destDirName = runListNames[i].substring(runListNames[i].lastIndexOf(File.separator) + 1);
	
	                // An absolute entry without a wildcard must name an existing directory.
	                if (!sourceDir.exists() || !sourceDir.isDirectory())
	                    throw new Exception("Unable to find or read folder: " + runListNames[i]);
	
	                doFileMove(runListNames[i], label != null ? label : destDirName);
	
	                processedRuns.add(destDirName);
        		}
            }
        }
        
        // At least two runs must be gathered, because a comparison of one run is rejected.
        if (processedRuns.size() > 1) {
        	runLabels = "";
	    	// Labels are all-or-nothing. They are refused with wildcards, every listed entry must
	    	// have produced a run, and the label count must equal the run count.
	    	if (labels.size() > 0) { 
	    		if (anyWildcards) {
	    			throw new Exception("ERROR: Embedded labels not supported with wildcards");
	        	} else if (expectedRunListSize > processedRuns.size()) 
	        		throw new Exception("ERROR: Problem with processing one of the runs");
	    		else if (labels.size() != processedRuns.size())
	    			throw new Exception("ERROR: Embedded labels not used for all runs consistently");
	    		
	    		runLabels = labels.get(0).toString();
	    		for (int j=1; j < labels.size(); j++)
	    			runLabels = runLabels + "," + labels.get(j).toString();
	    		// runList becomes the labels in the order given. These equal the copied file
	    		// names, because plain and absolute entries were copied under their labels.
	    		runList = runLabels;
            	return;
	        }
        	
        	// runList becomes the concrete matched names, in match order, so the trend comparison
        	// never sees wildcards. runLabels stays "" in this case.
        	runList = processedRuns.get(0).toString();
        	for (int j=1; j < processedRuns.size(); j++)
        		runList = runList + "," + processedRuns.get(j).toString();
        }
        else {
            throw new Exception("Could only match 1 or less runs from the specified parameters: " + runList);
        }
    }
    
    /**
     * RunReport.xml is required; without it the run is rejected. Service counters and
     * TaskMetrics.xml are optional and only produce a log message when missing.
     */
    private void doFileMove(String runDirPath, String runDirName) throws Exception {
    	String runReportFileName = su.fn(runDirPath, "RunReport.xml");
        File runReportFile = new File(runReportFileName);
        
        if (runReportFile.exists())
        {
        	// Optional step of looking for the service counters
        	//
        	if (!findServiceCounters(runDirPath))  
        		log(LogLevel.ALWAYS, "Unable to find service counters for " + runDirName);
            
            // All three copies are named from runDirName. TrendFiles finds them through the
            // "snap_" prefix plus the names in runList, so both must agree.
            String destName = su.fn(reportsSubDir.getAbsolutePath(), runDirName + ".xml");
            log("Copying " + runReportFile + " to " + destName);
            FileSystemUtils.copyFile(runReportFile, new File(destName));

            // Write the delta counter data for the given duration to a new file
            //
            destName = su.fn(counterSubDir.getAbsolutePath(), DATA_SNAPSHOT + runDirName + "__" + su.hoursFmt.format(counterDurationHrs) + "hrs.html");
            // This is called only after findServiceCounters has been tried for this run directory.
            String deltaCounterFile = createDeltaCounterFile();
            
            log("Copying " + deltaCounterFile + " to " + destName);
            FileSystemUtils.copyFile(new File(deltaCounterFile), new File(destName));
            
            // Copy the task metrics data to the destination
            //
            destName = su.fn(taskSubDir.getAbsolutePath(), DATA_SNAPSHOT + runDirName + ".xml");
            File sourceFile = new File(su.fn(runDirPath, "TaskMetrics.xml"));
            log("Copying task metrics from " + sourceFile);
            if (sourceFile.exists())
            	FileSystemUtils.copyFile(sourceFile, new File(destName));
            else
            	log(LogLevel.ALWAYS, "WARNING: Unable to find file " + sourceFile.getAbsolutePath() + "\n" +
            						 "   Rerun AnalyzeData on this source directory " +
            						 " if needed for the comparison results you need");
        }
        else {
            throw new Exception("Unable to copy " + runDirName + " because no " + runReportFileName +
            		"; please analyze the data run first");
        }

	}
    
    /**
     * Given the snapshot data files copied to a common location, run the trend data analyzer on them.
     * @return always null.
     * @throws Exception
     */
    private String compareCounterData() throws Exception {
        log("Comparing webservice counter data");

        CompareServiceCounters compareUtil = new CompareServiceCounters();
        compareUtil.addFormulasEnabled = false;
		String prefix = "service";
        String[] fields = {"etAvg", "etTot", "etCnt", "etDev", "bsTot", "brTot"}; 
        
        for (int i = 0; i < fields.length; i++ ) {
        	String field = fields[i];
        	String outfile = su.fn(destDirName, prefix + "_" + field + ".txt");
            // The TrendFiles arguments are: field, snapshot file prefix, output file, then
            // key=value options. One output file is written per field, for example
            // service_etAvg.txt.
            compareUtil.TrendFiles(new String[] {field, su.fn(counterSubDir.getAbsolutePath(), DATA_SNAPSHOT), outfile, "crossRun=true", "columnRatios=true", "runList="+runList, "runLabels="+runLabels});
        }
        compareUtil.writeCounterFiles(true, destDirName);

        if (extendedOutput) {
	        // Now build multi-dimensional files: a general one, one of etAvg data and one of etCnt data
	        compareUtil.buildMultidimFileVertical(prefix, destDirName, null);
	        compareUtil.buildMultidimFileVertical(prefix, destDirName, "etAvg");
			compareUtil.buildMultidimFileVertical(prefix, destDirName, "etCnt");
        }
        return null;
    }
	
     /**
     * Given the snapshot data files copied to a common location, run the trend data analyzer on them.
     * @return always null.
     * @throws Exception
     */
    private String compareAsyncData() throws Exception {
        log("Comparing async task data");

        CompareServiceCounters compareUtil = new CompareServiceCounters(new AsyncTaskMetricData());
        compareUtil.addFormulasEnabled = false;
		String[] fields = {"etAvg", "etTot", "etCnt", "etDev"}; 
        
        for (int i = 0; i < fields.length; i++ ) {
        	String field = fields[i];
        	String outfile = su.fn(destDirName, "async_" + field + ".txt");
            // Async task data is read from the same Counters snapshots as the service data, but
            // parsed with AsyncTaskMetricData.
            compareUtil.TrendFiles(new String[] {field, su.fn(counterSubDir.getAbsolutePath(), DATA_SNAPSHOT), outfile, "crossRun=true", "columnRatios=true", "runList="+runList, "runLabels="+runLabels});
        }
        compareUtil.writeCounterFiles(true, destDirName);

        if (extendedOutput) {
	        // Now build multi-dimensional files: a general one, one of etAvg data and one of etCnt data
	        compareUtil.buildMultidimFileVertical("async", destDirName, null);
	        compareUtil.buildMultidimFileVertical("async", destDirName, "etAvg");
			compareUtil.buildMultidimFileVertical("async", destDirName, "etCnt");
        }
       return null;
    }
    

    /**
     * Given the snapshot data files copied to a common location, run the trend data analyzer on them.
     * @return always null.
     * @throws Exception
     */
    private String compareTaskData() throws Exception {
        log("Comparing client side task data");

        CompareServiceCounters compareUtil = new CompareServiceCounters(new ClientMetricData());
        compareUtil.addFormulasEnabled = false;
		String[] fields = {"avg", "count", "stddev", "tot"}; 
        
        for (int i = 0; i < fields.length; i++ ) {
        	String field = fields[i];
        	String outfile = su.fn(destDirName, "task_" + field + ".txt");
            // Client task data comes from the Tasks snapshots, so a run whose TaskMetrics.xml was
            // missing has no column here.
            compareUtil.TrendFiles(new String[] {field, su.fn(taskSubDir.getAbsolutePath(), DATA_SNAPSHOT), outfile, "crossRun=true", "columnRatios=true", "runList="+runList, "runLabels="+runLabels});
        }
        compareUtil.writeCounterFiles(true, destDirName);

        if (extendedOutput) {
	        // Now build one more multi-dimensional file 
	        compareUtil.buildMultidimFileVertical("task", destDirName, null);
        }
        return null;
    }
    /**
     * Set up the destination and source directories and get a list of the data runs 
     * to use.
     * @param args destDirName, runList, sourceDirName
     * @throws Exception
     */
    private void initialize(String[] args) throws Exception
    {
    	// Format: destDirName, runList, sourceDirName
        // Define a destination directory relative to the source directory
        //
        destDirName = args.length>0 ? args[0] : "SampleRuns";
        // Quotes are stripped so that a run list quoted on the command line, such as
        // '2002GA*,WI1*', is split on its commas and not on the quote characters.
        runList = args.length>1 ? args[1] : "";
        runList = runList.replaceAll("\"", "");
        runList = runList.replaceAll("'", "");

        // Without a third argument, data is read from the shared network directory for this
        // platform.
        sourceDirName = args.length>2 ? args[2] : BaseConfiguration.getNetworkSharedDir(Configuration.IsLinux());
        sourceDir = new File(sourceDirName);
        
        if (!sourceDir.exists())
            throw new Exception("Can't read data from " + sourceDir);
        
		{
			// A destination that is not absolute is placed under the source directory. The same
			// length rules as getPathType apply to destDirName.
			if (Configuration.IsLinux())
				destDirName = destDirName.substring(0,1).equals("/") ? destDirName : su.fn(sourceDirName, destDirName);
			else
				destDirName = (destDirName.substring(1,3).equals(":\\") || destDirName.substring(0,2).equals("\\\\")) ? destDirName : su.fn(sourceDirName, destDirName);
		}

        destDir = new File(destDirName);

        if (destDir.exists())
        {
            // An existing destination is deleted entirely, but only after the user agrees.
            // Declining, or a failed delete, stops the tool before anything is copied.
            if (!su.askYesNoQuestion("Output directory exists already (" + destDirName + ")\n" +
                "Do you want to overwrite this directory ?"))
                throw new Exception("Since you choose not to overwrite the output directory, I will now exit.  \n");
        
            FileSystemUtils.deleteDir(destDir);
            if (destDir.exists())
                throw new Exception("Unable to delete " + destDirName);
        }

        reportsSubDir = new File(su.fn(destDirName, RUN_REPORTS_SUBDIR));
        counterSubDir = new File(su.fn(destDirName, COUNTER_SUBDIR));
        taskSubDir = new File(su.fn(destDirName, TASK_SUBDIR));
		
        
        // This is always true here, because the directory either did not exist or was just
        // deleted.
        if (!destDir.exists())
        {
            destDir.mkdirs();
            if (!destDir.exists())
                throw new Exception("Can't create " + destDir);
            // This records the run list as entered, before gatherData rewrites it. Each comma is
            // followed by a backslash, a newline and a tab, so "a,b" is written as "a,\" then a
            // line "\tb".
            FileSystemUtils.writeFile(su.fn(destDirName, "runArguments.txt"), "runList=" + runList.replace(",", ",\\\n\t") + "\n" + 
            		"sourceDir=" + sourceDirName + "\n");
            reportsSubDir.mkdirs();
            counterSubDir.mkdirs();
            taskSubDir.mkdirs();
        }
    }

    public static void main(String[] args)
    {
        BasicTool.runTool(CompareRunsTool.class, args);
    }

}
