/*
 * Loads per-counter metric tables through an IMetricData parser and turns them into comparison,
 * trend and aggregate reports. doOperation reads a command word and hands the remaining arguments
 * to CompareFiles, DiffFiles, TrendFiles, aggregateServerMonitor or the parser's own print
 * routine, and each of these first calls initialize to reset the output buffers and read analysis
 * settings from Configuration. TrendFiles builds one CSV row per counter in trendRows, adding one
 * column per snapshot file, then stores the finished table in counterCatalog and leaves
 * runningTotals and componentTotals filled for prepareTotalsAndComponents. writeCounterFiles later
 * writes each catalogued table as a CSV file, optionally followed by spreadsheet SUM, MAX and
 * AVERAGE formulas. Results are read back through getOutput, getTotals, getAlerts and the totals
 * getters.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tools.parsers.IMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.WebServiceMetricData;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Holds per-run report state in instance fields, so one instance runs one operation at a time and
 * later operations overwrite the buffers and trend tables of earlier ones.
 */
public class CompareServiceCounters {
	/**
	 * Column index read by the comparator in writeSortedCounterFile; it is assigned just before
	 * each sort so compareLines can see which column to compare.
	 */
	public int compareCol=0;

	/**
	 * Labels for the summary columns added after the snapshot columns; columnRange searches
	 * tableHeader for these labels to keep the summary cells out of formula ranges.
	 */
	public static final String LAST_TO_BASE = "LastToBase";
	public static final String LAST_TO_FIRST = "LastToFirst";
	/**
	 * Rows whose first cell starts with this marker carry extra data rather than counters;
	 * TIMECOUNTS rows hold a counter's total time and total count for a divided field, and
	 * writeCounterFile uses them only to build average formulas.
	 */
	public static final String EXTRADATA = "__";
	public static final String TIMECOUNTS = EXTRADATA+"TimeCounts.";

	
    /**
     * Works with the check argument of initialize so a run started by doOperation keeps one set of
     * buffers, while a direct call to an operation gets fresh ones.
     */
    private Boolean initialized = false;
    /**
     * Filled with the usage text for unknown commands and returned by getOutput and main.
     */
    private StringBuffer outputBuffer;
    /**
     * Collects alert tags from TrendFiles; getAlerts returns null while it is empty.
     */
    private StringBuffer alertBuffer;
    /**
     * Receives the HourlyRates, TotalRun and UserCalibration tags from CompareFiles; returned by
     * getTotals.
     */
    private StringBuffer totalBuffer;
    /**
     * Receives the table rows from CompareFiles and TrendFiles; written to the result file or
     * parsed into counterCatalog.
     */
    private StringBuffer fileBuffer;
    /**
     * Counter name to the CSV row being built; each column adds one cell, and trendRowsGet pads
     * rows that skipped a column.
     */
    private TreeMap<String, String> trendRows;
    private TreeMap<String, Double> trendCounts; // for automatic removal of unchanged counts
    /**
     * Comma separated header row built one column at a time in TrendFiles; columnRange and the
     * totals getters read it as well.
     */
    public String tableHeader = "";
    /**
     * Column sums over every emitted trend row, created in trendRowFinal with the width of the
     * first row it sees.
     */
    private Double[] runningTotals;
    /**
     * Per-component column sums keyed by the first dot-separated part of a counter name, plus
     * TIMECOUNTS entries holding two values, total time then total count.
     */
    private TreeMap<String, Double[]> componentTotals;
    /**
     * Selects comma or semicolon as the argument separator inside the generated spreadsheet
     * formulas.
     */
    private Boolean targetExcel = true;
    /**
     * When false, writeCounterFile skips tables whose names contain allfields or sorted.
     */
    private Boolean extendedOutput = false;
    /**
     * True only when TrendFiles received an explicit baseline option; it moves the first compared
     * column and adds the LastToBase column and formula.
     */
    private boolean hasBaseline = true;
    /**
     * Public switch read by writeCounterFile; formulas are added only when this is true and the
     * table is not an allfields table.
     */
    public  Boolean addFormulasEnabled = true;
    /**
     * log prints a message only when its level's ordinal is at least this level's ordinal.
     */
    protected static LogLevel debugLevel = LogLevel.ALWAYS; 

    // HOLDS DATA TABLES
    TreeMap<String, ArrayList<ArrayList<String>>> counterCatalog = new TreeMap<String, ArrayList<ArrayList<String>>>();
    
    /**
     * One flag per column index telling trendRowsGet whether a padding cell should be a zero
     * percentage or a plain "0"; sized in TrendFiles.
     */
    private Boolean trendPercentColumns[];
    /**
     * Number of cells, counting the name cell, that every row must have before the next append;
     * trendRowsGet pads shorter rows to this width.
     */
    private int trendCurrentColumn = 0;
    /**
     * Parser that reads snapshot files into counter-to-field maps and formats compare lines and
     * deltas.
     */
    private IMetricData metrics;
    /**
     * File extension reported by the parser, used to build the file name patterns in
     * runListOrderedFileNames.
     */
    private String extension;

    /**
     * Shared helper for regex matching, joining, tagging and number formats; CSV_SEP from it
     * separates every cell written here.
     */
    private static StringUtils su = StringUtils.factory();
    
    /**
     * Defaults to the web service metric parser.
     */
    public CompareServiceCounters() {
    	this(new WebServiceMetricData());
    }
    /**
     * The extension is read once here, so the parser must already report it at construction.
     */
    public CompareServiceCounters(IMetricData metrics) {
    	this.metrics = metrics;
    	this.extension = metrics.fileExtension();
    }

	/**
	 * Delegates the check entirely to the parser.
	 */
	public Boolean fileContainsTable(String filename) throws Exception {
		return metrics.fileContainsTable(filename);
	}
    /**
     * With check false the buffers and settings are always rebuilt and the flag set; with check
     * true they are rebuilt only when the flag is false, and the flag is then cleared. For
     * example, doOperation calls initialize(false), then the chosen operation calls
     * initialize(true), which keeps the same buffers and resets the flag, so a later direct call
     * starts fresh.
     */
    private void initialize(Boolean check) throws Exception {
    	if (!check || ! this.initialized) {
        	outputBuffer  = new StringBuffer();
        	alertBuffer  = new StringBuffer();
        	totalBuffer  = new StringBuffer();
        	fileBuffer = new StringBuffer();
	        // Any configured target whose lowercase form contains "excel" switches formulas to
	        // comma-separated arguments.
	        targetExcel = Configuration.getString("ANALYSIS_TARGET").toLowerCase().contains("excel");
	        extendedOutput = Configuration.getBoolean("ANALYSIS_EXTENDED_OUTPUT");
	        initialized = true;
    	}
    	if (check) {
    		initialized = false;
    	}
    }
    
   
    /**
     * args[0] is the command word and the rest are copied, in order, into args2 for the chosen
     * operation; an empty array fails with ArrayIndexOutOfBoundsException on args[0].
     */
    public void doOperation(String[] args) throws Exception {
    	initialize(false);
    	String op = args[0];
    	String[] args2 = new String[args.length-1];
    	for (int i=1; i< args.length; ++i) {
    		args2[i-1] = args[i];
    	}
    	if (op.equals("compare")) {
    		CompareFiles(args2);
    	} else if (op.equals("diff")) {
    		DiffFiles(args2);
    	} else if (op.equals("trend")) {
    		TrendFiles(args2);
    	} else if (op.equals("aggregate")) {
    		aggregateServerMonitor(args2);
    	} else if (op.equals("print")) {
    		metrics.printData(args2);
    	} else {
    		// Unrecognised commands put usage text into outputBuffer instead of throwing, listing
    		// the field names the parser reports.
    		String[] names = metrics.fieldNames();
    		print(outputBuffer,"Available operations (can use txt or html input):\n"+
    				"diff file1.txt file2.txt\n"+
    				"   OR\n"+
    				"compare base.txt users hours test.txt hours\n"+
    				"   OR\n"+
    				"trend field testRunsPattern {base.txt options}\n"+
    				"   where field is one of ("+su.join(", ",names)+")\n"+
    				"   and testRunsPattern is file basic path i.e. " +
    				"c:\\temp\\Sample for Sample1.html\n" +
    				"   and base.txt is optional baseline file " +
    				"(else first test file pathname is used\n" +
    				"   Options: hours=baselineHours sample=hours\n" +
    				"\n");
    	}   	
    }
    
    /**
     * Compare file differences values
     */
   
    public void DiffFiles(String args[]) throws Exception {
    	// Hands the arguments straight to the parser as a DIFF delta with no average division and
    	// firstReport false; nothing is added to this class's buffers.
    	initialize(true);
    	metrics.deltaFiles(args, IMetricData.DeltaOperation.DIFF, 0, false);
    }
  
    /**
     * Compare usage parsed based on per use values
     */
    
    public void CompareFiles(String args[]) throws Exception   {
    	// Expects args[0] baseline file, args[1] test file, args[2] test hours and an optional
    	// args[3] result file; it converts baseline totals to per-user-per-hour values and reports
    	// how many baseline users the test load equals.
    	initialize(true);
        String baselineFile = args[0];
        String baselineName = (new File(baselineFile)).getName();
        Integer baselineUsers = 0;
        Integer baselineHours = 0;

        String testFile = args[1];
        // A non-numeric hours argument throws NumberFormatException before any file is parsed.
        Double testHours = new Double(args[2]);
        String resultFile = null;
        if (args.length > 3) {
        	resultFile = args[3];
        }
        
        TreeMap<String, TreeMap<String, Double>> baselineLines = metrics.ParseFile(baselineFile);
        TreeMap<String, TreeMap<String, Double>> testLines = metrics.ParseFile(testFile);
        
        // Baseline names must carry the user count and run hours, for example
        // run__50users_2hrs.txt, which yields name run, 50 users and 2 hours.
        String filePattern2 = "(.*)__([\\d]*)users_([\\d\\.]*)hrs\\.";
        ArrayList<String> tokens = null;
        if ((tokens = su.match(baselineName, filePattern2,"users_"))!=null) {
        	baselineName = tokens.get(1);
        	// Both users and hours are parsed as Integer, so a decimal hours value such as 1.5
        	// accepted by the pattern throws NumberFormatException here.
        	baselineUsers = new Integer(tokens.get(2)); 
            baselineHours = new Integer(tokens.get(3)); 
            // Dividing baseline totals by users times hours gives per-user-per-hour values; for
            // example 5000 calls with 50 users over 2 hours gives factor 100 and 50 calls per
            // user-hour.
            Integer factor = baselineUsers * baselineHours;
            // The hours check runs only after the baseline name has matched.
            if (testHours<=0) {
            	throw new Exception("Must provide number of hours for test data run");
            }
            // Header of 21 columns: the counter, then five groups of count, time, sent, received
            // and average for user ratios, per-user values, raw baseline and test per hour.
            print(fileBuffer,su.join("\t",new String[]{
              "counter ("+testFile+" vs "+baselineName+")",
                    "UsersCount", "UsersTime", "UsersSent", "UsersRecd", "UsersAvgPct",
                    "PerUserCount", "PerUserTime", "PerUserSent", "PerUserRecd", "PerUserAvg",
                    "JazzCount", "JazzTime", "JazzSent", "JazzRecd", "JazzAvg",
                    "TestCount", "TestTime", "TestSent", "TestRecd", "TestAvg"
            }));

            // Running sums for the TOTALS row and the summary tags; each group is filled in its
            // own branch below.
            Double PerUserCountTotal = new Double(0.0);
            Double PerUserTimeTotal = new Double(0.0);
            Double PerUserSentTotal = new Double(0.0);
            Double PerUserRecdTotal = new Double(0.0);
            Double JazzCountTotal = new Double(0.0);
            Double JazzTimeTotal = new Double(0.0);
            Double JazzSentTotal = new Double(0.0);
            Double JazzRecdTotal = new Double(0.0);
            Double TestCountTotal = new Double(0.0);
            Double TestTimeTotal = new Double(0.0);
            Double TestSentTotal = new Double(0.0);
            Double TestRecdTotal = new Double(0.0);
            Double Zero = new Double(0.0);

            // A TreeMap of every counter in either file, so rows come out sorted by name and
            // counters present in only one file still get a row.
            TreeMap<String,String> superSetKeys = new TreeMap<String, String>();
            Iterator<String> keys = baselineLines.keySet().iterator();
            while (keys.hasNext()) {
            	superSetKeys.put(keys.next(), "baseline");
            }
            keys = testLines.keySet().iterator();
            while (keys.hasNext()) {
            	String key = keys.next();
            	superSetKeys.put(key, (superSetKeys.get(key)!=null) ? "baseline+test" : "test");
            }
            
            keys = superSetKeys.keySet().iterator();
           while (keys.hasNext()) {
                String counter = keys.next();
                // A counter found only in the test file has no baseline row, so its original
                // values stay 0.0 and its per-user values become 0.
                TreeMap<String, Double> baseline = (TreeMap<String, Double>) baselineLines.get(counter);
                Double baselineEtCntOrig = 0.0;
                Double baselineEtTotOrig = 0.0;
                Double baselineBsTotOrig = 0.0;
                Double baselineBrTotOrig = 0.0;
                Double jazzAvgTime = 0.0;
                 if (baseline != null) {
                    // Each of these keys must be present; a missing one returns null and the
                    // addition below throws NullPointerException when unboxing.
                    baselineEtCntOrig =  baseline.get("etCnt");
                    baselineEtTotOrig = baseline.get("etTot");
                    baselineBsTotOrig = baseline.get("bsTot");
                    baselineBrTotOrig = baseline.get("brTot");
                    jazzAvgTime  = baseline.get("etAvg");

                    JazzCountTotal += baselineEtCntOrig;
                    JazzTimeTotal  += baselineEtTotOrig;
                    JazzSentTotal  += baselineBsTotOrig;
                    JazzRecdTotal  += baselineBrTotOrig;
                }
                // Division is in double arithmetic, so a zero users or hours factor gives NaN or
                // Infinity instead of an exception.
                Double baselineEtCnt = baselineEtCntOrig / factor;
                Double baselineEtTot = baselineEtTotOrig / factor;
                Double baselineBsTot = baselineBsTotOrig / factor;
                Double baselineBrTot = baselineBrTotOrig / factor;

                PerUserCountTotal += baselineEtCnt;
                PerUserTimeTotal += baselineEtTot;
                PerUserSentTotal += baselineBsTot;
                PerUserRecdTotal += baselineBrTot;

                // Test totals become per-hour values, and each ratio to the per-user baseline
                // estimates an equivalent user count; for example 60000 calls in 2 hours is 30000
                // per hour, which against 50 per user-hour gives 600 users.
                if (testLines.get(counter) != null) {
                    TreeMap<String, Double> test = (TreeMap<String, Double>) testLines.get(counter);
                    Double testEtCnt = test.get("etCnt")/testHours;
                    // A zero baseline rate yields NaN instead of a division by zero.
                    Double testEtCntUsers = (baselineEtCnt == 0) ? Double.NaN : testEtCnt/baselineEtCnt;
                    Double testEtTot = test.get("etTot")/testHours;
                    Double testEtTotUsers = (baselineEtTot == 0) ? Double.NaN : testEtTot/baselineEtTot;
                    Double testBsTot = test.get("bsTot")/testHours;
                    Double testBsTotUsers = (baselineBsTot == 0) ? Double.NaN : testBsTot/baselineBsTot;
                    Double testBrTot = test.get("brTot")/testHours;
                    Double testBrTotUsers = (baselineBrTot == 0) ? Double.NaN : testBrTot/baselineBrTot;
                    // Ratio of the test average time to the baseline average, NaN when the
                    // baseline average is not positive.
                    Double avgTimePct = (jazzAvgTime>0.0) ? test.get("etAvg")/jazzAvgTime : Double.NaN;

                    // Strips the fixed package prefix only from the name printed in the row; map
                    // lookups above have already used the full name.
                    counter = counter.replace("com.ibm.team.", "");
                    print(fileBuffer,metrics.printCompareLine(
                    		counter,
                    		new Double[] {
                        testEtCntUsers,testEtTotUsers,testBsTotUsers,testBrTotUsers,avgTimePct,
                        baselineEtCnt,baselineEtTot,baselineBsTot,baselineBrTot,jazzAvgTime,
                        baselineEtCntOrig,baselineEtTotOrig,baselineBsTotOrig,baselineBrTotOrig,jazzAvgTime,
                        testEtCnt,testEtTot,testBsTot,testBrTot,test.get("etAvg")}));                    

                    TestCountTotal += testEtCnt;
                    TestTimeTotal  += testEtTot;
                    TestSentTotal  += testBsTot;
                    TestRecdTotal  += testBrTot;
                } else {
                    counter = counter.replace("com.ibm.team.", "");
                    print(fileBuffer,metrics.printCompareLine(
                    		counter,
                    		new Double[] {
                        Zero, Zero, Zero, Zero, Zero,
                        baselineEtCnt,baselineEtTot,baselineBsTot,baselineBrTot,jazzAvgTime,
                        baselineEtCntOrig,baselineEtTotOrig,baselineBsTotOrig,baselineBrTotOrig,jazzAvgTime,
                        Zero,Zero,Zero,Zero,Zero}));
                }
            }
            // The TOTALS row divides test totals by per-user totals; a zero per-user total gives
            // NaN or Infinity in that cell.
            print(fileBuffer,metrics.printCompareLine(
            		"TOTALS",new Double[]{
            	TestCountTotal/PerUserCountTotal,
            	TestTimeTotal/PerUserTimeTotal,
            	TestSentTotal/PerUserSentTotal,
            	TestRecdTotal/PerUserRecdTotal,
            	Zero,
            	PerUserCountTotal,
            	PerUserTimeTotal,
            	PerUserSentTotal,
            	PerUserRecdTotal,
            	Zero,
            	JazzCountTotal,
            	JazzTimeTotal,
            	JazzSentTotal,
            	JazzRecdTotal,
            	Zero,
            	TestCountTotal,
            	TestTimeTotal,
            	TestSentTotal,
            	TestRecdTotal,
            	Zero }));

            // Hourly test totals scaled for display: counts in millions, time divided by 60 and
            // labelled minutes, bytes in GBytes.
            totalBuffer.append(su.tagify("HourlyRates",
                            su.nv("counts",su.smallFmt.format(TestCountTotal/su.Million)+ "M")+
                            su.nv("time",su.smallFmt.format((TestTimeTotal/60)) + "mins")+
                            su.nv("download",su.smallFmt.format(TestSentTotal/su.GByteMem) + "GByte")+
                            su.nv("upload",su.smallFmt.format(TestRecdTotal/su.GByteMem) + "GByte")));

            // Multiplies the hourly totals back by the test hours to report the whole run.
            totalBuffer.append(su.tagify("TotalRun",
                su.nv("counts",su.smallFmt.format((TestCountTotal*testHours)/su.Million) + "M")+
                su.nv("time",su.smallFmt.format((TestTimeTotal*testHours)/60) + "mins")+
                su.nv("download",su.smallFmt.format((TestSentTotal*testHours)/su.GByteMem) + "Gbyte")+
                su.nv("upload",su.smallFmt.format((TestRecdTotal*testHours)/su.GByteMem) + "Gbyte")
             ));
            // Repeats the four user estimates of the TOTALS row as a tag, together with the parsed
            // baseline name.
            totalBuffer.append(su.tagify("UserCalibration",
                    su.nv("fileName",baselineName) +
                    su.nv("countBased",su.bigFmt.format((TestCountTotal/PerUserCountTotal))) +
                    su.nv("timeBased",su.bigFmt.format((TestTimeTotal/PerUserTimeTotal))) +
                    su.nv("downloadBased",su.bigFmt.format((TestSentTotal/PerUserSentTotal))) +
                    su.nv("uploadBased",su.bigFmt.format((TestRecdTotal/PerUserRecdTotal)))
                    ));
        } else {
            // Reached whenever the baseline name lacks the users and hours suffix; no output is
            // produced.
            throw new Exception("Baseline filename doesn't include __users_hrs");
        }
        // Without a result path the table stays only in fileBuffer.
        if (resultFile!=null) {
            FileSystemUtils.writeFile(resultFile, fileBuffer.toString());
        }
    }


    /**
     * args[0] names the field, args[1] is a directory plus file name prefix, args[2] the result
     * file name and any further args are key=value options; one column is built per matching
     * snapshot file and the table is stored in counterCatalog.
     */
    public void TrendFiles(String args[]) throws Exception  {
    	initialize(true);

        String field = args[0];
        String testFilePattern = args[1];
        String resultFile = args[2];
        
       TreeMap<String, Double> dividedFieldTotalTime = new TreeMap<String, Double>();
       TreeMap<String, Double> dividedFieldTotalCounts = new TreeMap<String, Double>();

       String baselineFile = null;
        // ADDITIVE fields are running totals that are differenced between snapshots; DIVIDED
        // fields are the ratio of two additive fields, and each of the two fields is rated
        // separately before dividing.
        boolean intervalField = ( metrics.fieldType(field) == IMetricData.ItemFieldType.ADDITIVE );
        boolean dividedField = false;
        String fieldDividend = null;
        String fieldDivisor = null;
        if ( metrics.fieldType(field) == IMetricData.ItemFieldType.DIVIDED ) {
        	fieldDividend = metrics.fieldDividend(field);
        	fieldDivisor = metrics.fieldDivisor(field);
        	intervalField = true;
        	dividedField = true;
        }
        
        // The number of decimals is fixed later once the options are known.
        DecimalFormat fieldFormat = new DecimalFormat("######.###");
        trendRows = new TreeMap<String, String>();
        trendCounts = new TreeMap<String, Double>();
        Double baselineHours = 1.0;
        Long sample = 0L; // skip this many minutes between samples
        Double alertLastToFirst = 0.0;
        Double alertLastToBase = 0.0;
        Boolean crossRun = false;
        Boolean serverMonitor = false; // if true, the columns show actual time stamps (from the last modified of the file), instead of hour offsets  
        Boolean columnRatios = false;
        String countField = null;
        Double fileHours = 1.0; // default to 1
        String[] runList = null;
        String[] runLabels = null;
        String columnLabel=null;
        int columnLabelPtr=0;
        Boolean showIntervalRates = true;
        componentTotals = new TreeMap<String, Double[]>();
        runningTotals = null;
        // Option keys are lowercased, so matching ignores case; only the text between the first
        // and second "=" becomes the value, and a key without "=" gets an empty value.
        for (int i=3; i<args.length; ++i) {
        	String[] fields = args[i].split("=");
        	String key = fields[0].toLowerCase();
        	String value = (fields.length>1) ? fields[1] : "";
        	if (key.equals("baseline")) {
        		// An empty baseline value resets to null, so the first test file is used as
        		// baseline.
        		baselineFile = value;
        		if (value != null && value.length()==0) baselineFile = null;
        	} else if (key.equals("hours")) {
        		baselineHours = new Double(value);
        	} else if (key.equals("alertlasttofirst")) {
        		alertLastToFirst = new Double(value);
        	} else if (key.equals("alertlasttobase")) {
        		alertLastToBase = new Double(value);
        	} else if (key.equals("sample")) {
        		sample = new Long(value);
        	} else if (key.equals("crossrun")) {
        		crossRun = value.equals("true");
        	} else if (key.equals("servermonitor")) {
        		serverMonitor = value.equals("true");
        	} else if (key.equals("countfield")) {
        		countField = (value.length()>0) ? value : null;
        	} else if (key.equals("columnratios")) {
        		columnRatios = value.equals("true");
        	} else if (key.equals("showintervalrates")) {
        		showIntervalRates = value.equals("true");
        	} else if (key.equals("runlist")) {
        		// CVS list of files or file patterns, running operation in the listed order
        		runList = value.split(",");
        	} else if (key.equals("runlabels")) {
        		// CVS list of labels for each column
        		runLabels = value.isEmpty() ? new String[0] : value.split(",");
        	} else {
        		// Any unrecognised key stops the whole trend run before files are read.
        		throw new Exception(" Unknown option "+key+"\n" +
        				"Must be one of baseline, hours, alertLastToFirst, " +
        				"alertLastToBase, sample, crossRun, columnRatios, " +
        				"servermonitor, countfield, showIntervalRates, runlist");
        	}
        }
        // Raw per-interval counts of additive fields get no decimals; rates, divided fields and
        // etTot fields always get three.
        int decimals = (intervalField && ! dividedField && !showIntervalRates) ? 0 : 3;
        if (field.contains("etTot")) {
        	decimals = 3;
        }
        fieldFormat.setMaximumFractionDigits(decimals);
        fieldFormat.setMinimumFractionDigits(decimals);
        
        // A pattern with no directory part gives a null parent, and both listing helpers then fail
        // when building a File from it.
        File testFilePatternFile = new File(testFilePattern);
        String testFilename = testFilePatternFile.getName();
        String dir = testFilePatternFile.getParent();
        
        ArrayList<String> testFiles;
        // A non-empty runList fixes the file order; otherwise files are ordered by modification
        // time and thinned by the sample option.
        if (runList != null && runList.length != 0) {
        	testFiles = runListOrderedFileNames(dir, testFilename, runList);
        } else {
        	testFiles = TimeOrderedFileNames(dir, testFilename, sample);
        }

        if (testFiles.size()<=0) throw new Exception("Didn't find any files matching runList");
        
        // Additive and divided fields are differenced between consecutive files unless crossRun
        // treats each file as a separate run.
        final boolean useInterval = ( intervalField && !crossRun );
        hasBaseline = true;
        TreeMap<String, TreeMap<String, Double>> lastTestLines = new TreeMap<String, TreeMap<String, Double>>();
        String lastName = "";
        long lastTime = 0;
        // Without an explicit baseline the earliest or first listed test file serves as baseline,
        // and hasBaseline being false changes the later column positions.
        if (baselineFile==null) {
        	baselineFile = (String) testFiles.get(0);
        	hasBaseline = false;
        } 
        
        // Five spare columns plus one or two per file, depending on ratio columns; for example 4
        // files with ratios gives 13 flags.
        trendPercentColumns = new Boolean[5+(columnRatios?2:1)*testFiles.size()];
        for (int i=0; i<trendPercentColumns.length; ++i) {
        	trendPercentColumns[i] = false;
        }
        // Column 0 holds the counter name, so the first value cell is column 1.
        trendCurrentColumn = 1;
        tableHeader = "Counter (" + field+")";

        TreeMap<String, TreeMap<String,Double>> baselineLines;
        baselineLines = metrics.ParseFile(baselineFile);

        File baselineFileFile = new File(baselineFile);
        String filename = baselineFileFile.getName();
        String testFileFileName = testFilePatternFile.getName();
        Long fileTime = baselineFileFile.lastModified();
        int firstInterval = 0;

        // Minutes of uptime before the first snapshot; when positive, the first file is rated
        // against a zero starting point that many minutes earlier.
        firstInterval = Configuration.getInteger("ANALYSIS_SNAPSHOT_UPTIME");
        
        // The hours suffix in a baseline name overrides the hours option, for example
        // base__50users_4hrs.txt gives name base and 4.0 hours.
        String filePattern = "^(.*)__([\\d\\.]*)hrs\\.";
        String filePattern2 = "^(.*)__([\\d\\.]*)users_([\\d\\.]*)hrs\\.";

        Integer firstFile = 0;
        ArrayList<String>tokens;
        
        if ((tokens = su.match(filename,filePattern2,"users_"))!=null) {
        	filename = tokens.get(1);	    
            baselineHours = Double.valueOf(tokens.get(3));	
        } else if ((tokens = su.match(filename,filePattern,"hrs"))!=null) {
            filename = tokens.get(1);	    
            baselineHours = new Double(tokens.get(2));
        } else if ((tokens = su.match(filename,"(.*)\\."))!=null) {
            filename = tokens.get(1);
        }

        // A baseline column is written when values are used as they are or an explicit baseline
        // exists; otherwise the baseline only seeds the previous snapshot for differencing.
        if (!useInterval || hasBaseline) {
            /*
             * If parsed rate data from baseline, put it directly into trend file
             */
            
            double scaleFactor = 1.0;
        	fileHours = baselineHours;
            // With rates turned off and sampling on, hourly rates are scaled to the sample length,
            // for example a 30 minute sample gives a factor of 0.5.
            if (useInterval && !showIntervalRates && sample != 0L) {
            	scaleFactor = ( sample / 60.0 );
            }
            
            // The first test file is itself the baseline, so it is shown as column 1 and the loop
            // starts at the second file.
            if (!hasBaseline) {
            	firstFile = 1;
            	if (!crossRun) {
            		if (serverMonitor) {
            			filename = su.timestamp(fileTime);
            		} else {
            			filename = su.hoursFmt.format(0.0)+" hrs";
            		}
            	}
            }
            
            // Each column takes the next run label when labels are given, so fewer labels than
            // columns throws ArrayIndexOutOfBoundsException.
            columnLabel = (runLabels != null && runLabels.length != 0) ? runLabels[columnLabelPtr++] : filename;    
            tableHeader = su.join(",", new String[]{tableHeader, columnLabel});
            
            Iterator<String>keys = baselineLines.keySet().iterator();
            while (keys.hasNext()) {
                String counter = keys.next();
                Double fieldValue = new Double(0.0);
                
                TreeMap<String, Double> baselineLine  = (TreeMap<String, Double>) baselineLines.get(counter);
                if (baselineLine != null) {
                	
                  fieldValue = baselineLine.get(field);
                  // A missing field is logged and shown as 0 instead of failing the run.
                  if (fieldValue == null) {
                	  fieldValue = 0.0;
                	  System.out.println("fieldValue is null because "+field+baselineLine.get(field));
                  }
                  // Baseline totals become hourly rates, for example 8000 over 4 hours gives 2000,
                  // times the sample scale factor.
                  if ((baselineHours != null) && intervalField && !dividedField) {
                      /*
                       * convert totals to hourly rates
                       */
                      fieldValue = ( scaleFactor * ( fieldValue / fileHours ));
                  }
                  if (firstFile==1 && countField!=null) {
                	  // for server monitor historical counter
                	  trendCounts.put(counter, baselineLine.get(countField));
                  }
                }
                trendRowAppend(counter, fieldFormat.format(fieldValue), null);
            }
            trendCurrentColumn++;
            
            // With an explicit baseline the first test file has no previous snapshot and writes no
            // values, so only its header label is added here and trendRowsGet pads that column
            // with zeros.
            if (useInterval && hasBaseline && firstInterval==0) {
            	if (!crossRun) {
            		if (serverMonitor) {
            			File firstTimeFile = new File((String)testFiles.get(0));
                        fileTime = firstTimeFile.lastModified();
        				filename = su.timestamp(fileTime);
        			} else {
        				filename = su.hoursFmt.format(0.0)+" hrs";
        			}
            	}
            	columnLabel = (runLabels != null && runLabels.length != 0) ? runLabels[columnLabelPtr++] : filename;
                tableHeader = su.join(",",new String[]{tableHeader,columnLabel});
                trendCurrentColumn++;
            }
        } else {
            // The first test file becomes the previous snapshot and the loop starts at that same
            // file, so it is differenced against itself and its column is 0 for every counter
            // present in both.
            lastName = filename;
        	lastTestLines = baselineLines;
            lastTime = baselineFileFile.lastModified();
            if (countField != null) {
            	// for interval counters, need to store counts to remove non-changing counters
            	Iterator<String> keys = lastTestLines.keySet().iterator();
            	while (keys.hasNext()) {
                    String counter = keys.next();
            		TreeMap<String, Double> testLine  = (TreeMap<String, Double>) lastTestLines.get(counter);
            		trendCounts.put(counter, testLine.get(countField));
            	}
            }
        }
        

        // Set from the first processed file and used as the zero point of the hour offsets in the
        // column labels.
        long time0 = -1; // time snapshot first file for cross run averages
        
        for (int i = firstFile; i < testFiles.size() ;  ++i) {
        	boolean isLastFile = (i==testFiles.size()-1);
        	
        	String testFile = (String) testFiles.get(i);

        	TreeMap<String, TreeMap<String, Double>> testLines = metrics.ParseFile(testFile);
        	
            File testFileFile = new File(testFile);
            fileTime = testFileFile.lastModified();
        	// Reset for each file and replaced when its name carries an hours suffix.
        	fileHours = 1.0; // default to 1
        	
        	// With uptime set, time0 is moved back by that many minutes and the previous-name
        	// marker is set, so the first file produces a column rated from zero; for example 60
        	// minutes moves time0 back one hour.
        	if (time0 == -1) {
        		if (firstInterval > 0) {
        			time0 = fileTime.longValue() - (firstInterval*60*1000);
        			lastTime = time0;
        			lastName = "FAKE_IT";
        		} else {
        			time0 = fileTime;	
        		}
        	}
        	
        	// did any errors get found creating the snapshot file
        	String testFileErrorName = testFile;
        	// The pattern is a regular expression, so its dot matches any character, not only a
        	// literal dot.
        	testFileErrorName = testFileErrorName.replaceAll(".html", ".ERROR.txt");
        	File testFileErrorFile = new File(testFileErrorName);
        	// a snapshot whose name has no ".html" names no error file of its own
        	String testFileErrorTag = (!testFileErrorName.equals(testFile) && testFileErrorFile.exists()) ? "(?)" : "";
        	
        	// Only when uptime is set and exactly one file is processed does the rate divide by
        	// the uptime delta instead of the interval.
        	boolean divideDelta = false;
            if (firstInterval > 0 && i==firstFile && isLastFile) {
            	divideDelta = true;
            }
        	
        	
        	// A name such as run__2hrs.html sets fileHours to 2; other names keep 1.0.
        	if ((tokens = su.match(testFile, filePattern))!=null) {
        		filename = (String) tokens.get(1);
        		fileHours = new Double(tokens.get(2)); 
        	} else {
        		filename = su.fileNameOnly(testFile);
        	}
            
        	// In interval mode no column is written until a previous snapshot exists.
        	if (!useInterval || !lastName.equals("")) {
        		// Zero for direct values; otherwise the elapsed milliseconds since the previous
        		// file divided by 3600 in long division, replaced by 1.0 when rates are off so the
        		// raw difference is shown.
        		Double interval = new Double(!useInterval ? 0L : ((fileTime.longValue()-lastTime)/3600L));
        		Double delta = 0.0;
        		if (!showIntervalRates) interval = 1.0;
        		String headerFileName;
        		if (crossRun) {
        			// filename taken from filename pattern is ok
        			headerFileName = filename;
        		} else if (serverMonitor) {
        			headerFileName = su.timestamp(fileTime);
        			// With a single file after uptime the delta is the uptime in hours, for
        			// example 90 minutes gives 1.5.
        			if (divideDelta) delta = new Double(firstInterval/60.0);
        		} else {
                    // Offset of this file from time0 in hours, for example 5,400,000 ms gives 1.5
                    // and a label of 1.5 hrs.
                    double deltaH = (fileTime.longValue() - time0) / (3600 * 1000.0);
                    delta = new Double(deltaH);
                    headerFileName = su.hoursFmt.format(delta)+" hrs";
                    if (divideDelta) headerFileName="Hourly";
        		}
                columnLabel = (runLabels != null && runLabels.length != 0) ? runLabels[columnLabelPtr++] : headerFileName;
                // A "(?)" tag in front of the label marks a file with an error marker, and ratio
                // mode adds a "% label" column after each value column.
                tableHeader = tableHeader 
                             + su.CSV_SEP + testFileErrorTag + columnLabel
                			 + ((columnRatios)? su.CSV_SEP + "% "+columnLabel : "");
                
                // Only counters present in this file are visited; counters missing from it get
                // zero cells from trendRowsGet padding on their next access.
                Iterator<String> keys = testLines.keySet().iterator();
                while (keys.hasNext()) {
                    String fmtField = null;
                    String ratioField = null;
                    String counter = (String) keys.next();
                 	TreeMap<String, Double> testLine  = (TreeMap<String, Double>) testLines.get(counter);
                 	if (testLine != null) {
                         Double fieldValue = testLine.get(field);
                         if (useInterval) {
                             // Null when the counter first appears in this file, which makes
                             // intervalValue divide the raw value instead of a difference.
                             TreeMap<String, Double> lastLine = (TreeMap<String, Double>) lastTestLines.get(counter);

                             if (dividedField) {
                            	 // must calc divided directly to avoid double rating div by interval
                            	 Double totalValue =  intervalValue(fieldDividend, lastLine, testLine, divideDelta, interval, delta);
                            	 Double countValue =  intervalValue(fieldDivisor, lastLine, testLine, divideDelta, interval, delta);
                            	 
                            	 // Average per interval from the two rates, 0 when no counts
                            	 // arrived; the raw totals are also summed over all intervals for
                            	 // the TIMECOUNTS rows.
                            	 fieldValue = (countValue > 0.0) ? totalValue / countValue: 0;
                            	 
                            	 Double oldTotals = dividedFieldTotalTime.get(counter);
                            	 Double oldCounts = dividedFieldTotalCounts.get(counter);
                            	 dividedFieldTotalTime.put( counter, totalValue + ((oldTotals == null) ? 0.0 : oldTotals));
                            	 dividedFieldTotalCounts.put(counter, countValue + ((oldCounts == null) ? 0.0 : oldCounts));
                             } else {
                            	 fieldValue = intervalValue(field, lastLine, testLine, divideDelta, interval, delta);
                             }
                         } else if (intervalField && !dividedField) {
                             // summation fields are divided by the file's hours; averages are not
                             fieldValue = ( fieldValue / fileHours );
                         }

                       // A missing value skips the append, leaving the gap to be padded with zero
                       // later.
                       if (fieldValue == null) {
                         System.out.println("WARNING: Failed to parse field " + testFile +
                               " in file: " + counter + ".\n please examine the source file.");
                         fmtField = "0"; 
                         continue;
                       } else {
                    	   // important: blank cell interpreted as zero in excel, wiping out 
                    	   // use excel compare value on baseline column as test for zero.
                    	   fmtField = (fieldValue == 0.0) ? "0" : fieldFormat.format(fieldValue);
                    	   if (columnRatios) {
                    		   String existingLine = trendRowsGet(counter);
                    		   String[] fields = existingLine.split(su.CSV_SEP);
                                // Cell 1 of the row is the baseline value, and a zero baseline
                                // gives a 0 ratio through zdivide.
                                Double baselineValue = new Double(removeThousands(fields[1]));
                                if (fieldValue == null) {
                                	System.out.println("fieldValue is null because "+field+testLine.get(field));
                                }
                                Double ratio = zdivide(fieldValue,baselineValue);
                    		   ratioField = su.percentage(ratio);
                    	   }
                    	   if (columnRatios) {
                    		   String existingLine = trendRowsGet(counter);
                    		   String[] fields = existingLine.split(su.CSV_SEP);
                                Double baselineValue = new Double(removeThousands(fields[1]));
                                if (fieldValue == null) {
                                	System.out.println("fieldValue is null because "+field+testLine.get(field));
                                }
                                Double ratio = zdivide(fieldValue,baselineValue);
                    		   ratioField = su.percentage(ratio);
                    	   }
                            
                        
                       }
                    } else {
                        // A null row still gets a zero cell and a zero percentage so the columns
                        // stay aligned.
                        fmtField = "0";
                        if (columnRatios) {
                        	ratioField = su.percentage(0.0);
                        }
                    }

                    trendRowAppend(counter, fmtField,ratioField);
                    if (serverMonitor && countField != null && isLastFile) {
                    	// for server monitor historical counter, remove counters that didn't change
                    	Double lastCount = (Double) testLine.get(countField);
                    	Double firstCount = (Double) trendCounts.get(counter);
                    	if (firstCount != null) {
                    		if (lastCount.equals(firstCount)) {
                    			trendCounts.put(counter, -1.0);	// mark for deletion
                    		}
                    	}
                    }
                }
        		// Advances by the number of cells this file added to each row.
        		trendCurrentColumn += (columnRatios)?2:1;
        		if (columnRatios) {
        			trendPercentColumns[trendCurrentColumn] = true;
        			// kludge, if 4th column is first percent column, 
        			// there is only one percent column
        			if (trendCurrentColumn != 5) {
        				trendPercentColumns[trendCurrentColumn] = false;
        			}
        		} 
        	}
            // The current file becomes the previous snapshot even when no column was written for
            // it.
            lastName = filename;
            lastTestLines = testLines;
            lastTime = fileTime;
        }
        // Summary ratios are added only for ordinary time runs with at least two value cells.
        if (!crossRun && !serverMonitor && trendCurrentColumn > 2 ) {
            // must pad columns upto trendCurrentColumn.
            tableHeader = tableHeader + 
        	su.CSV_SEP+LAST_TO_FIRST + ((hasBaseline)? su.CSV_SEP+LAST_TO_BASE : "");
        	
        	Iterator<String> col = trendRows.keySet().iterator();
            while (col.hasNext()) {
                String counter = (String) col.next();
                String existingLine = trendRowsGet(counter);
                existingLine = removeThousands(existingLine);
                Double lastToFirst = null;
                Double lastToBase = null;
                if (hasBaseline) {
                	// With a baseline, cell 1 is the baseline and cell 3 the first compared value,
                	// for example "svc,100,0,50,75" gives LastToFirst 1.5 and LastToBase 0.75.
                	String[] data = existingLine.split(su.CSV_SEP); // lastTime-lastBaseline
                    Double baseline = doubleValue(data[1]);
                    Double lastData = doubleValue(data[data.length-1]);
                    Double firstData = doubleValue(data[3]);
            		lastToFirst = zdivide(lastData,firstData);
            		lastToBase = zdivide(lastData,baseline);
                    trendRowAppend(counter, su.percentage(lastToFirst),su.percentage(lastToBase));
                } else {
                	String[] data = existingLine.split(su.CSV_SEP); // lastTime-lastBaseline
                    // Without a baseline, cell 2 is the first compared value, for example
                    // "svc,0,40,60" gives 1.5.
                    Double firstData = doubleValue(data[2]);
                    Double lastData = doubleValue(data[data.length-1]);
            		lastToFirst = zdivide(lastData,firstData);
                    trendRowAppend(counter, su.percentage(lastToFirst), null);
                }
                
                // alerts
                StringBuffer alerted = new StringBuffer();
                
                // A threshold of 0 disables the alert; for example a threshold of 1.2 with a ratio
                // of 1.5 produces an alert tag.
                if (alertLastToFirst > 0.0 && lastToFirst != null && 
                		lastToFirst > alertLastToFirst) {
                	alerted.append(
                			su.nv("counter",counter) +
                			su.nv(LAST_TO_FIRST,su.percentage(lastToFirst)));
                }
                if (alertLastToBase > 0.0 && lastToBase != null && 
                		lastToBase > alertLastToBase) {
                	if (alerted.length() == 0) {
                		alerted.append(su.nv("counter",counter));
                	}
                	alerted.append(su.nv(LAST_TO_BASE,su.percentage(lastToBase)));                	
                }
                
                if (alerted.length() >0) {
                	alertBuffer.append(su.tagify("alert", alerted.toString()));
                }
            }
            // Counts the one or two summary cells just appended.
            trendCurrentColumn += (hasBaseline)?2:1;
        }
        print(fileBuffer,tableHeader); // table header
        
        
        // Rows marked -1 are skipped before trendRowFinal, so they are also left out of the
        // running and component totals.
        next2:
        for (Iterator<String> iterator = trendRows.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				// removing server monitor historical output that didn't change
				if (countField != null && serverMonitor) {
					Double count = trendCounts.get(key);
					if (count != null && count < 0) continue next2;
				}
				Double totalTime = dividedFieldTotalTime.get(key);
				Double totalCount = dividedFieldTotalCounts.get(key);
	        	// trendRowFinal both returns the row and adds its values to runningTotals and
	        	// componentTotals.
	        	print(fileBuffer, trendRowFinal(key, totalTime, totalCount));
        } 
        if (resultFile!=null) {
        	String curCounter = new File(resultFile).getName();
        	// The catalogue key is the result file name without its extension; a name with no dot
        	// makes substring throw.
        	curCounter = curCounter.substring(0,curCounter.lastIndexOf("."));

        	// to aggregate common csv analysis files
        	if (dividedFieldTotalTime.size() > 0) {
        		Iterator<String> intervalKeys = dividedFieldTotalTime.keySet().iterator(); 
        		while (intervalKeys.hasNext()) {
        			String key = intervalKeys.next();
        			Double totalTime = dividedFieldTotalTime.get(key);
        			Double totalCount = dividedFieldTotalCounts.get(key);
        			key = key.replace("com.ibm.team.", "");
            		fileBuffer.append(TIMECOUNTS+key+","+totalTime+","+totalCount+"\n");
            	} 
        	}
        	
        	// The table is catalogued under the key rather than written to the result path here.
        	counterCatalog.put(curCounter, build2dArrayFromString(fileBuffer.toString()));
        }
    }
    
    /**
     * args[0] is the input directory, args[1] the output base path and args[2] a comma list of app
     * names; for each app, reports with the same number in every matching subdirectory are merged
     * in order into one output file per report number.
     */
    public void aggregateServerMonitor(String[] args) throws Exception {
    	initialize(true); 

    	log(LogLevel.ALWAYS,"Files to aggregate: "+args[0]+" for "+metrics.getClass().getSimpleName());
    	log(LogLevel.ALWAYS,"Output path: "+args[1]);
    	
    	String inputDir = args[0];
    	String outputDir = args[1];
    	String[] apps = args[2].split(",");
    	
    	File outDir = new File(outputDir);
    	
    	File f= new File(inputDir);
    	// Returns null when the input path is not a directory, which makes the loop below throw
    	// NullPointerException.
    	String ls[] = f.list();
    	ArrayList<String> monFiles = new ArrayList<String>();
    	for (int i=0; i<ls.length;i++) {
    		// Directories whose names start with aggregated are left out of the scan.
    		if (!ls[i].startsWith("aggregated")) {
    			String child = su.fn(inputDir,ls[i]);
    			File fTmp = new File(child);
    			if (fTmp.isDirectory()) {
    				
    				String ls2[] = fTmp.list();
    				for (int j=0; j<ls2.length; j++) {
    					if (ls2[j].contains("CounterContentServer")) {
    						monFiles.add(su.fn(fTmp.getPath(),ls2[j]));
    					}
    				}
    			}
    		}
    	}

        for (int h = 0; h < apps.length; h++) {    // Loop for App Dir
        	
        	// An app's files are those whose parent directory name contains "." followed by the
        	// app name, and its output goes to the output base plus "." plus the app name.
        	String app = apps[h];
        	Integer filesOutput = 0;
        	int j;

        	ArrayList<String> fileQueue = new ArrayList<String>();
        	for (j=0;j<monFiles.size();j++) {
        		File ccs = new File(monFiles.get(j));	        		
        		String parentDir = (new File(ccs.getParent())).getName(); // app name is in parent dir
        		if (parentDir.contains("."+app)) {
        			fileQueue.add(monFiles.get(j));
        		}
        	}
        	log(LogLevel.ALWAYS,"Processing "+app);
        	outDir = new File(outputDir+"."+app);
        	if (!outDir.exists()) {
        		outDir.mkdirs();
        	}

        	int curCCS = 1;
        	// Parser delta state is initialised once per app and reset again for each report
        	// number.
        	metrics.deltaFilesInit(true);
        	String buffer = "";
        	Boolean firstReport = true;
        	// Report numbers run 1, 2, 3 and so on, stopping at the first number with no file for
        	// this app.
        	while (true) { 	// Loop for one CCS report

        		boolean ccsExists = false;
        		ArrayList<String> localQueue = new ArrayList<String>();
        		j = 0;
        		while (j < fileQueue.size()) {
        			if (fileQueue.get(j).contains("CounterContentServer"+curCCS+".html")) {
        				localQueue.add(fileQueue.get(j));
        				ccsExists = true;
        			}
        			j++;
        		}
        		metrics.deltaFilesInit(false);// reset deltaFiles state

        		if (ccsExists) {	// exists
        			buffer = "";

        			String tempFileName = su.fn(outDir.getPath(),"temp.txt");
        			File tempFile = new File(tempFileName);
        			Integer queueSize = localQueue.size();

        			// The first step merges files 0 and 1 into temp.txt, and each later step
        			// merges temp.txt with file j back into temp.txt; only the last step passes
        			// the file count, for example 4 when there are four files, so averages are
        			// divided once.
        			for (j = 1; j < queueSize; j++) {

        				Integer divideAverages = (j==queueSize - 1) ? j+1 : 0; 
        				if (j==1) {
        					buffer = metrics.deltaFiles(new String[] {
        							localQueue.get(0),localQueue.get(1),tempFileName},
        							IMetricData.DeltaOperation.AGGREGATE,divideAverages,firstReport);	
        					// The first file's error marker is copied only here, since the loop
        					// below copies markers from index 1 onward.
        					copyErrorMarker(localQueue.get(0),outDir.getPath());

        				} else {	
        					buffer = metrics.deltaFiles(new String[] {
        							tempFileName,localQueue.get(j),tempFileName},
        							IMetricData.DeltaOperation.AGGREGATE,divideAverages,firstReport);
        				}
        				copyErrorMarker(localQueue.get(j),outDir.getPath());
        				log(LogLevel.FINEST,"processing "+su.fn(outDir.getPath(),new File(localQueue.get(0)).getName()));

        			}
        			// The merged result is appended to a file named after the first input and
        			// given that input's modification time before the temp file is removed.
        			if (queueSize > 1) {	// only write output if processed at least two files, i.e. two deltas

        				// write output
        				File localQueue0 = new File(localQueue.get(0));
        				String outFileName = su.fn(outDir.getPath(),localQueue0.getName());
        				File outFile = new File(outFileName);
        				FileSystemUtils.appendFile(outFileName,buffer);
        				
        				Long timeStamp = localQueue0.lastModified();
        				outFile.setLastModified(timeStamp);
        				filesOutput++;
        				tempFile.delete();
        			}
        		}
        		curCCS++;
        		// Only the first report number of each app is merged with firstReport true.
        		firstReport = false;
        		// An app with no output files has its output directory deleted.
        		if (!ccsExists) {
        			if (filesOutput==0) {
        				log(LogLevel.ALWAYS,"Insufficient data to aggregate output for "+app);
        				FileSystemUtils.deleteDir(outDir);
        			}
        			break;
        		}
        	} 
        }
        log(LogLevel.ALWAYS,"Processing done.");
    }
    
    /**
     * Check if errors marker file exists, if it does, 
     * copy the error marker file to output directory
     */
    private void copyErrorMarker(String counterFile, String outputDir) throws Exception {
		// The plain string replace matches ".html" literally, and a marker is copied only when the
		// derived file exists.
		String errorFileName = counterFile.replace(".html", ".ERROR.txt");
		File errorFile = new File(errorFileName);
		if (errorFile.exists()) {
			File newFile = new File(su.fn(outputDir,errorFile.getName()));
			FileSystemUtils.copyFile(errorFile, newFile);
			// The copy keeps the marker's modification time.
			Long timeStamp = errorFile.lastModified();
			newFile.setLastModified(timeStamp);
		}
    	
    }

    /**
     * return trend row and perform component aggregation totals (as side-effect)
     * @param key
     * @return
     */
	private String trendRowFinal(String key, Double totalTime, Double totalCount) {
		// Splits the row into cells, treats percentage cells as 0 and adds every value to
		// runningTotals and, when the name contains a dot, to the totals of its first name part;
		// for example "scm.get,10,20" adds 10 and 20 to component scm.
		String row = trendRowsGet(key);
			
		// side-effect: update componentTotals
        String[] tokens = row.split(su.CSV_SEP);
        String name = tokens[0];  // name
        String[] nameParts = name.split("\\.");  // name
        String component = (nameParts.length > 1) ? nameParts[0] : null;
        Double[] values = new Double[tokens.length-1];
        for (int i=1; i<tokens.length; ++i) {
        	String value = removeThousands(tokens[i]);
        	values[i-1] = (value.contains("%")) ? 0 : new Double(value);
        }

        // The running totals take their width from the first row seen.
        if (runningTotals==null) {
        	runningTotals = new Double[values.length];
        	for (int i=0; i<values.length; ++i) {
        		runningTotals[i] = 0.0;
        	}
        }
        Double[] componentTotalsEntry = null;
        if (component != null) {
        	    componentTotalsEntry = componentTotals.get(component);
        	    if (componentTotalsEntry==null) {
        	    	componentTotalsEntry = new Double[tokens.length-1];
    				for (int i=0; i<values.length; ++i) {
                		componentTotalsEntry[i] = 0.0;
    				}
    				componentTotals.put(component, componentTotalsEntry);     	    		
        	    }
        }
        for (int i=0; i<values.length; ++i) {
    		if (component != null) {
            	componentTotalsEntry[i] += values[i];
    		}
    		runningTotals[i] += values[i];
    	}
        
        if (component != null) {
        	componentTotals.put(component, componentTotalsEntry);
        } 
        // Divided-field time and count totals are summed per component under a TIMECOUNTS key; a
        // name with no dot gives the key "__TimeCounts.null".
        if ( totalTime != null ) {
        	String extraDataKey = TIMECOUNTS + component;
			Double[] extraData = componentTotals.get(extraDataKey);
        	    if ( extraData == null ) {
        	    	extraData = new Double[2];
        	    	extraData[0] = 0.0;
        	    	extraData[1] = 0.0;
        	    }
        	    extraData[0] += totalTime;
        		extraData[1] += totalCount;
        		componentTotals.put(extraDataKey, extraData);
        }
		return row;
	}


	/**
	 * With a previous row the result is the increase divided by interval, for example 1500 now and
	 * 900 before with interval 2 gives 300, while a fall or no change gives 0; without a previous
	 * row the raw value is divided by delta or by interval.
	 */
	private double intervalValue(String field, TreeMap<String, Double> lastLine,	TreeMap<String, Double> testLine, Boolean divideDelta, Double interval, Double delta) {
		Double fieldValue = testLine.get(field);
		if (lastLine != null) {
			Double lastValue = lastLine.get(field);
			// baseline rates
			if (fieldValue > lastValue) {
				fieldValue = (( fieldValue - lastValue) / interval);
			} else {
				fieldValue = new Double(0.0);
			}
		} else if ( divideDelta) { // interval rate
			fieldValue = fieldValue / delta;
		} else { // interval rate
			fieldValue = fieldValue / interval;
		}
		return fieldValue;
	}

	/**
	 * Null cells are skipped, so passing only field1 adds a single cell.
	 */
	private String trendRowAppend(String counter, String field1, String field2) throws Exception {
        String row = trendRowsGet(counter);
        if (field1 != null) {
            row += su.CSV_SEP + field1;
        }
        
        if (field2 != null) {
            row += su.CSV_SEP + field2;
        }
        trendRows.put(counter, row);
        return row;
	}
	
	/**
	 * Missing rows start from the counter name with the fixed prefix removed, and a row shorter
	 * than trendCurrentColumn is padded; for example a width of 4 and row "svc,5" adds two zero
	 * cells, as percentages where those columns are flagged.
	 */
	private String trendRowsGet(String counter) {
        String row = (String) trendRows.get(counter);
    	boolean rowChanged = false;
        if (row == null) {
            row = counter.replace("com.ibm.team.","");
        	rowChanged = true;
        }
        String[] tokens = row.split(su.CSV_SEP); //comma
        int missingColumns = trendCurrentColumn - tokens.length;
        
        if (missingColumns > 0) {
            for (int i=0; i<missingColumns; ++i) {
            	int workingColumn = tokens.length+i;
            	boolean usesPercent = trendPercentColumns[workingColumn];
            	row += su.CSV_SEP + ((usesPercent) ?  su.percentage(0.0) : ("0"));
            }
        	rowChanged = true;
        }
        if (rowChanged) {
        	trendRows.put(counter,row);
        }
        return row;
	}

	
	
	// match runList against file prefixes list
	private ArrayList<String> runListOrderedFileNames(String dir, String testFilename,
			String[] runList) throws Exception {

		// Keys are the part of each file name between the prefix and either "__Nhrs.ext" or
		// ".ext"; a key shared by two files keeps the one listed later.
		TreeMap<String,String> alphaChildren = new TreeMap<String,String>();
		File directory = new File(dir);
		String[] children = directory.list();
		ArrayList<String> results = new ArrayList<String>();
        ArrayList<String>tokens;
		String pattern = testFilename+"(.*)__([\\d\\.]*)hrs."+extension;
		String pattern2 = testFilename+"(.*)."+extension;
		for (int i=0; i<children.length; ++i) {
			String child = children[i];
			// Error marker files are left out.
			if (child.startsWith(testFilename) && !child.contains(".ERROR.txt")) {
				String key = null;
				if ((tokens = su.match(child, pattern))!=null) {
					key = tokens.get(1);
				} else if ((tokens = su.match(child, pattern2))!=null) {
					key = tokens.get(1);
				}
				if (key != null) {
					alphaChildren.put(key,su.fn(dir, child));
				}
			}
		}
		// now match with the runFile list, in order
		for (int r=0; r<runList.length; ++r) {
			String runItem = runList[r]; // 6.0.4, 6.0.*, REG.*, 100S*, etc.
			// Each "*" becomes the regular expression \.* before the key is matched with su.match.
			String runPattern = (runItem.contains("*")) ? runItem.replace("*","\\.*") : null; 
			ArrayList<String> removeList = new ArrayList<String>(); 
			for (Iterator<String> iterator = alphaChildren.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				// Matched keys are removed after each item, so a file appears once, placed by the
				// first run item it matches and, within one item, in key order.
				if (runItem.equals(key) || (runPattern != null && su.match(key, runPattern) != null)) {
					results.add(alphaChildren.get(key));
					removeList.add(key);
				}
			}
			for (int j=0; j<removeList.size(); ++j) {
				alphaChildren.remove(removeList.get(j));
			}
		}

		return results;
	}

	// build time list unless skipping samples option
	private ArrayList<String> TimeOrderedFileNames(String dir, String filename,
			Long sample) {
		// building file lists
		TreeMap<Long,String> timeFiles = new TreeMap<Long,String>();
		// Files are keyed by modification time, so two files with the same time keep only the one
		// listed later.
		ArrayList<String> testFiles = new ArrayList<String>();
		File directory = new File(dir);
        String[] children = directory.list();
        for (int i=0; i<children.length; ++i) {
        	String testFile = dir + File.separator+children[i];
        	// Matches on any path containing the name, skipping error marker files.
        	if (testFile.contains(filename) && !testFile.contains(".ERROR.txt")) {
        		Long time = (new File(testFile)).lastModified();
        		timeFiles.put(time,testFile);
        	}
        }
        Long lastTime = 0L;
        // The sample gap is converted to milliseconds less 8 minutes, for example 60 minutes gives
        // 3,120,000 ms; a sample below 8 minutes becomes negative and keeps every file.
        if (sample!=0) sample = (sample-8)*60*1000L; // minutes to milliseconds, less 8 minutes of slack
        for (Iterator<Long> iterator = timeFiles.keySet().iterator(); iterator
				.hasNext();) {
			Long time = iterator.next();
			String testFile = timeFiles.get(time); 
			// The first file is always kept, and later files are dropped until one is at least the
			// gap after the last kept file.
			if (sample > 0 && ((time-lastTime) < sample)) continue;
			lastTime = time;
        	testFiles.add(testFile);
		}
		return testFiles;
	}
	
    public String getOutput() {
    	// Holds only usage text; the report operations write to the other buffers.
    	return outputBuffer.toString();
    }

    public String getTotals() {
    	return totalBuffer.toString();
    }

    public String getRunningTotals() {
    	return getRunningTotals(null);
    }

    /**
     * With a run name the result is the header line plus one row starting with that name; without
     * it, the cells alone, each led by the separator, and an empty string before any trend run.
     */
    public String getRunningTotals(String runName) {
    	StringBuffer totals = new StringBuffer();
    	if (runName != null) {
    		totals.append(tableHeader+"\n");
    		totals.append(runName);
    	}
    	if (runningTotals!=null) {
        	for (int i=0; i<runningTotals.length; ++i) {
        		totals.append(su.CSV_SEP+su.bigFmtCSV.format(runningTotals[i]));
        	}
    	}
    	return totals.toString();
    }

    /**
     * Needs a prior trend run, since componentTotals is created there; time and average fields use
     * the small number format and TIMECOUNTS rows print their two raw values.
     */
    public String getComponentTotals(String field) {
    	StringBuffer buffer = new StringBuffer(tableHeader+"\n");
    	Iterator<String> iterator = componentTotals.keySet().iterator();
    	while (iterator.hasNext()) {
    		String key = iterator.next();
    		StringBuffer line = new StringBuffer(key);
    		Double[] values = componentTotals.get(key);
    		DecimalFormat fmt = ((field.contains("etTot") || field.contains("etAvg"))) ? 
    				su.smallFmtCSV:su.bigFmtCSV;
    		if (!key.startsWith(EXTRADATA)) {
    			for (int i=0; i<values.length; ++i) {
    				line.append(su.CSV_SEP+fmt.format(values[i]));
    			}    		
    			buffer.append(line.toString()+"\n");
    		} else {
    			buffer.append(key+su.CSV_SEP+values[0].toString()+su.CSV_SEP+values[1].toString()+"\n");
    		}
    	}
    	return buffer.toString();
    }
    
    public String getAlerts() {
    	// Null rather than an empty string signals that no alert fired.
    	return (alertBuffer.length() > 0) ? alertBuffer.toString() : null;
    }

    public Double doubleValue(String s) {
        // Commas are removed before parsing, so "1,234.5" parses as 1234.5.
        return new Double(s.replace(",","")); // ignore comma thousands separator
    }
    
    /**
     * Prints only the usage buffer; report results stay in the other buffers or the written files,
     * and errors go to standard error.
     */
    public static void main(String args[]) {
    	CompareServiceCounters c = new CompareServiceCounters();
        try {
            c.doOperation(args);
            System.out.println(c.getOutput());
        } catch (Exception e) {
            System.err.print("Error: "+e.getMessage());
            e.printStackTrace();
        } 
    }

    /**
     * Catalogue keys sort by name, so keys sharing the part before the first "_" are adjacent;
     * with multifield, the first key of each group also triggers the combined allfields table.
     */
    public void writeCounterFiles(Boolean multifield, String baseDir) {
    	String lastCounter = "";
		Iterator<String> keys = counterCatalog.keySet().iterator();
		while (keys.hasNext()) {
			String curField = keys.next();
			if (!curField.split("_")[0].equals(lastCounter) && multifield) {
				buildMultidimFile(curField.split("_")[0],baseDir);
				writeCounterFile(baseDir,curField,counterCatalog.get(curField));
				lastCounter = curField.split("_")[0];
			} else {
				writeCounterFile(baseDir,curField,counterCatalog.get(curField));
			}
			// The service_etAvg table also gets a copy sorted in descending order on column 2.
			if (curField.equals("service_etAvg")) {
				//TODO: make this a config param
				writeSortedCounterFile(baseDir,curField,counterCatalog.get(curField),2);
			}
		}    	
    }
    
    /**
     * Local method to build a block output of all fields.
     * 
     * Not robust at all.  Expects all logrecords data fields to be the same
     * for each field in counter
     * 
     * @param counter counter prefix to work on
     */
    private void buildMultidimFile(String counter, String baseDir) {
    	// Each output line gathers column i from every row of every table in the group, so rows
    	// become columns; cells missing from a shorter table are written as "0".
    	log(LogLevel.FINER,"Multifield: "+counter);
		ArrayList<ArrayList<String>> outputArray = new ArrayList<ArrayList<String>>();
		ArrayList<String> curFields = new ArrayList<String>(); 

		Iterator<String> fields = counterCatalog.keySet().iterator();
		while (fields.hasNext()) {
			String temp = fields.next();
			if (temp.startsWith(counter+"_")) {
				curFields.add(temp);
			}
		}	
		
		// Column and row counts come from the first table of the group and apply to all of them.
		int colCount = counterCatalog.get(curFields.get(0)).get(0).size(); // field headers

		for (int i=0; i<colCount; i++) { // Loop for each field
			int rowCount = counterCatalog.get(curFields.get(0)).size(); //get row count for first field record
			ArrayList<String> curLine = new ArrayList<String>();

			for (int j=0; j<rowCount; j++) {
				if (j!=0) {
					for(int z=0; z<curFields.size(); z++) {
						String counter_type = "";
						try {
							if (i != 0) {
								curLine.add((String) counterCatalog.get(curFields.get(z)).get(j).get(i));
							} else {
								counter_type = curFields.get(z).substring(curFields.get(z).lastIndexOf("_")+1);
								// Column 0 holds counter names, each tagged with the field suffix
								// after the last "_" to keep them apart.
								curLine.add((String) counterCatalog.get(curFields.get(z)).get(j).get(i) + ":" + counter_type);
							}
						} catch (Exception e) {
							curLine.add("0"); 		// if none exists for row, add 0
						}
					}
					
				} else {
					// Add field name as first line in row if first row (except row 0,0)
					curLine.add((String) counterCatalog.get(curFields.get(0)).get(j).get(0));
				}
				
			}
			outputArray.add(curLine);
		}
		writeCounterFile(baseDir,counter+"_allfields",outputArray);
	}

    /**
	 * Local method to build a vertical block output of all fields.
	 * 
	 * Not robust at all.  Expects all logrecords data fields to be the same
	 * for each field in counter
	 * 
	 * @param counter counter prefix to work on
	 */
	public void buildMultidimFileVertical(String counter, String baseDir, String fieldSortedOn) {
		// Keeps the original rows and places, for each column, one cell per table side by side;
		// tables are chosen by any key containing the counter text, not only a prefix match.
		ArrayList<ArrayList<String>> outputArray = new ArrayList<ArrayList<String>>();
		ArrayList<String> curFields = new ArrayList<String>(); 

		Iterator<String> fields = counterCatalog.keySet().iterator();
		while (fields.hasNext()) {
			String temp = fields.next();
			if (temp.contains(counter)) {
				curFields.add(temp);
			}
		}		
		
		boolean skip = false;
		// j is row
		for (int j=0; j<counterCatalog.get(curFields.get(0)).size(); j++) { 
			ArrayList<String> curLine = new ArrayList<String>();
			int col= counterCatalog.get(curFields.get(0)).get(0).size(); // field headers
			// z is column
			for(int z=0; z<col; z++) { // Loop for each field in line

				if (z!=0) { // allows counter name to be in col 0
					// percentage columns are skipped
					if (counterCatalog.get(curFields.get(0)).get(0).get(z).contains("%")) {
						skip = true;
					} else {
						skip = false;
					}
					for (int i=0; i<curFields.size(); i++) { // add data for each file
						if (!skip) {
							// Add counter name to metric name in first row
							if (j ==0) {
								curLine.add((String) counterCatalog.get(curFields.get(i)).get(j).get(z)+
										":"+curFields.get(i));
							} else {
								// Percentage cells become "0" and commas are removed so each cell
								// parses as a number.
								String tmp = (counterCatalog.get(curFields.get(i)).get(j).get(z).contains("%")) ? "0" : counterCatalog.get(curFields.get(i)).get(j).get(z).replace(",", "");
								curLine.add(tmp);
								if (counterCatalog.get(curFields.get(i)).get(j).get(z).contains("%")) {
									System.out.println("WARNING: found garbage!! "+counterCatalog.get(curFields.get(i)).get(j)+" "+z);
								}
							}
						}
						
					}
				} else { // counter name in first column
					curLine.add((String) counterCatalog.get(curFields.get(0)).get(j).get(0));
				}
				
			}
			outputArray.add(curLine);
		}
		// The sort column is this field's cell in the last column group; for example 10 cells per
		// row, 3 tables and the field at index 1 gives column 10 - 2 = 8.
		if (fieldSortedOn != null) {
			int fIdx = curFields.indexOf(counter+"_"+fieldSortedOn);
			int totFieldCnt = outputArray.get(0).size();
			int columnToSortOn = totFieldCnt-(curFields.size() - fIdx);
			System.out.println("Sorting on column: " + (columnToSortOn+1));
			writeSortedCounterFile(baseDir,counter+"_allfields_"+fieldSortedOn,outputArray, columnToSortOn);
		} else {
	     writeCounterFile(baseDir,counter+"_allfields_vert",outputArray);
		}
	}


	/**
	 * Helper method to write out an ArrayList to a file
	 * 
	 * @param path Directory to write file out.  
	 * @param counterArray
	 */
	private void writeCounterFile(String path, String counter, ArrayList<ArrayList<String>> counterArray) {
		// Names containing totals_ in any case are never written, and combined or sorted tables
		// are written only with extended output.
		if (counter.toLowerCase().contains("totals_")) return;
		if (!extendedOutput && ( (counter.contains("allfields") || counter.contains("sorted")) )) {
			return;
		}
		try {
			StringBuffer buffer = new StringBuffer();
			// Combined tables never get formulas.
			Boolean addFormulas = addFormulasEnabled && (!counter.contains("allfields")); 
			
			// pull out instrumented extra data rows and mark for insertion
			@SuppressWarnings("rawtypes")
			TreeMap<String, ArrayList> extraData = new
					TreeMap<String, ArrayList>();
			for (int i=0; i<counterArray.size(); ++i) {
				ArrayList<String> curCounter = (ArrayList<String>) counterArray.get(i);
				// Extra data rows are indexed by their first cell and never written as rows
				// themselves.
				if (curCounter.get(0).startsWith(EXTRADATA)) {
					extraData.put(curCounter.get(0), curCounter);
				}
			}
			
			Boolean hasExtraData = extraData.size() > 0;
			
			//added line number to output to facilaite calcs
			int lineNum = 0;
			for (int i=0; i<counterArray.size(); ++i) {
				ArrayList<String> curCounter = (ArrayList<String>) counterArray.get(i);
				StringBuffer line = new StringBuffer();
				
				String counterKey = curCounter.get(0);
				// removing extradata for aggregation
				if (counterKey.startsWith(EXTRADATA)) {
					// extra data rows are only used for the formulas
				} else {
					lineNum++;
					for (int j=0; j<curCounter.size(); ++j) {
						if (j==0) {
							line.append(curCounter.get(j));
						} else {
							line.append(su.CSV_SEP+curCounter.get(j));
						}
					}
					
					if (addFormulas) {
						// The key matches TIMECOUNTS rows because both use the counter name
						// without the fixed prefix.
						String extraDataKey = TIMECOUNTS + counterKey;
						ArrayList<String> extraDataLine = (ArrayList<String>) extraData.get(extraDataKey);
						line.append(finalFormulas(counter, lineNum, line.toString(), hasBaseline,
								hasExtraData, extraDataLine));
					}
					buffer.append(line.toString()+"\n");
				}
				
			}
			
			// Write failures are reported on standard error instead of being thrown.
			FileSystemUtils.writeFile(su.fn(path,counter+".csv"), buffer.toString());
		} catch (Exception e) {
			System.err.print("Error writing file: "+su.fn(path,counter+".csv")+" "+
			e.getMessage());
		}

	}
	
	/**
	 * Helper method to write out a sorted version of an ArrayList to a file
	 * 
	 * @param path Directory to write file out.  
	 * @param counter is name of file to value
	 * @param counterArray ArrayList to output
	 * @param col Column to sort on
	 */
	@SuppressWarnings("rawtypes")
	public void writeSortedCounterFile(String path, String counter, ArrayList<ArrayList<String>> counterArray, int col) {
		// Only the outer list is copied, so sorting leaves the catalogued table's order unchanged;
		// the header row is held aside during the sort and put back on top.
		ArrayList<ArrayList<String>> localArrayList = (ArrayList<ArrayList<String>>) counterArray.clone();
        ArrayList tmp=localArrayList.get(0);
        localArrayList.remove(0);
        compareCol=col;
        Collections.sort(localArrayList,new Comparator<ArrayList<String>>(){
                  public int compare(ArrayList<String> o1,ArrayList<String> o2){
                                int res = compareLines(o1, o2, compareCol);
                                return res;
                  }
                  
        });
        localArrayList.add(0,tmp);
        writeCounterFile(path,counter+"_sorted",localArrayList);	
	}

	/**
	 * Orders rows by the numeric value of one column, largest first, ignoring commas; an
	 * unparsable cell reports an error and returns 1.
	 */
	private int compareLines(ArrayList<String> l1, ArrayList<String> l2, int col) {
		try {
			double a = Double.valueOf(l1.get(col).replace(",", ""));	
			double b = Double.valueOf(l2.get(col).replace(",",""));
			if (a < b) {
				return 1;
			} else if (a != b) {
				return -1;
			} else return 0;
		} catch (Exception e) {
			 System.out.println("Error parsing double: "+l1.get(col)+" "+l2.get(col));
			return 1;
		}
	}
	
	/**
	 * String.split drops trailing empty strings, so a line ending in empty cells yields a shorter
	 * row.
	 */
	private ArrayList<ArrayList<String>> build2dArrayFromString(String inputString) {
		ArrayList<ArrayList<String>> outputArray = new ArrayList<ArrayList<String>>();
		String[] strLines = inputString.split("\n");
		for (int i=0; i<strLines.length; i++) {
			String[] curStrLine = strLines[i].split(su.CSV_SEP);
			ArrayList<String> curArrayList = new ArrayList<String>();
			for (int j=0; j<curStrLine.length; j++) {
				curArrayList.add(curStrLine[j]);	
			}
			outputArray.add(curArrayList);
		}
		return outputArray;
	}
	
	public void print(StringBuffer buffer,String msg){
		buffer.append(msg+"\n");
	}
	
	protected static void log(LogLevel level, String msg) {
		// Levels are compared by declaration order in LogLevel.
		if (level.ordinal() >= debugLevel.ordinal()) {
			System.out.println(msg);
		}
	}

	protected static void log(String msg) {
		log(LogLevel.ALWAYS, msg);
	}
	
	/*
	 * totals and components are populated as a side effect of running the trend files operation
	 * must call trend first. 
	 * Totals and components are added to the counter catalog to aggregate
	 */
	public void prepareTotalsAndComponents(String field, String runName) {
		// The totals key contains Totals_, so writeCounterFile, which skips names containing
		// totals_ in any case, does not write it as a file; the components table is added only
		// when the parser reports components.
		String prefix = metrics.getFilePrefix();
		ArrayList<ArrayList<String>> totals = build2dArrayFromString(getRunningTotals(runName));
		counterCatalog.put(prefix+"Totals_"+field, totals);

		if (metrics.hasComponents()) {
			ArrayList<ArrayList<String>> components = build2dArrayFromString(getComponentTotals(field));
			counterCatalog.put(prefix+"components_"+field, components);
		}
	}
	
	
	/**
	 * add Sum and max formulas to first or second column
	 * timeCount and valueCount summary extradata to other columns
	 * 
	 * @param counter
	 * @param lineNum
	 * @param line
	 * @param hasBaseline
	 * @param extraDataAverages
	 * @param extraDataLine
	 * @return
	 */
	private String finalFormulas(String counter, int lineNum, String line,
								 Boolean hasBaseline, Boolean extraDataAverages,  ArrayList<String> extraDataLine) {
		StringBuffer formulas = new StringBuffer();
		if (lineNum == 1) {
			formulas.append(su.CSV_SEP+"Totals" +
		                    su.CSV_SEP+"Max"+
			                su.CSV_SEP+"Avg"+
			                ((hasBaseline) ? su.CSV_SEP+"Avg/Baseline" :""));
		    if (extraDataAverages) {
		    	// extra data for time and count
		    	formulas.append(su.CSV_SEP+"TotalTime" +
				                su.CSV_SEP+"TotalCounts");
		    }
		} else {
			int nextColumnPtr = lineColumns(line);
			String range = columnRange(counter, lineNum, line, hasBaseline); 
			String parmSep = (targetExcel) ? "," : ";";
			formulas.append(su.CSV_SEP+"\"=SUM("+range+")\"" +
			                su.CSV_SEP+"\"=MAX("+range+")\"");
			// next is second cell after next column
			nextColumnPtr += 2;
			int averagesCol = nextColumnPtr + 1;
			if (! extraDataAverages) {
				// The ratio divides the average cell by column B, giving -1 when B is exactly 0.
				String baselineField = (hasBaseline) ? su.CSV_SEP+"\"=IF(EXACT(B"+lineNum+parmSep+"0)"+parmSep+"-1"+parmSep+cellName(averagesCol,lineNum) +"/B"+lineNum+")\"" :"";
				formulas.append(su.CSV_SEP+"\"=AVERAGE("+range+")\"" +
				                baselineField);
				
			} else {
				// total time and total counts push us out one and two columns from nextColumnPtr
				Double totalTime = 0.0;
				Double totalCounts = 0.0;
				if (extraDataLine != null) {
					// The extra data row holds its name, total time and total counts in cells 0, 1
					// and 2.
					totalTime = new Double(extraDataLine.get(1));
					totalCounts = new Double(extraDataLine.get(2));
				}
				int totalTimeCol = nextColumnPtr + 3;
				int totalCountsCol = totalTimeCol + 1;
				// With a baseline, the average cell divides the total time cell two columns to its
				// right by the counts cell beside it; with no counts the literal 0.0 is written.
				String averagesField = (totalCounts>0.0) ? "\"="+cellName(totalTimeCol, lineNum)+"/"+cellName(totalCountsCol, lineNum)+"\"" : "0.0"; 
				// should be the underlying total time divided by total counts
				String baselineField = (hasBaseline) ? su.CSV_SEP+"\"=IF(EXACT(B"+lineNum+parmSep+"0)"+parmSep+"-1"+parmSep+cellName(averagesCol,lineNum) +"/B"+lineNum+")\"" :"";
				formulas.append(su.CSV_SEP+averagesField+baselineField + su.CSV_SEP+totalTime+su.CSV_SEP+totalCounts);
			}
		}
		return formulas.toString(); 
	}
	
	/**
	 * generate a column range from second column to last column
	 * 
	 * must know that last to base and or last to first columns have 
	 * already been tacked on
	 *  
	 * @param counter
	 * @param lineNum
	 * @param line
	 * @param hasBaseline
	 * @return
	 */
	private String columnRange(String counter, int lineNum, String line, Boolean hasBaseline) {
		int seps = lineColumns(line);
		if (tableHeader.contains(LAST_TO_BASE)) {
			seps--;
		}
		if (tableHeader.contains(LAST_TO_FIRST)) {
			seps--;
		}
		
		String lastCell = cellName(seps, lineNum);
        // Data starts in D with a baseline and in C without one.
        String firstLetter = (hasBaseline) ? "D" : "C";
		String result = firstLetter+lineNum+":"+lastCell;
		return result;
	}

	private int lineColumns(String line) {
		// Counts only the first character of the separator.
		int seps = 0;
		for (int i=0; i<line.length(); ++i) {
			char ch = line.charAt(i);
			if (ch == su.CSV_SEP.charAt(0)) {
				seps++;
			}
		}
		return seps;
	}

	/**
	 * translate from zero-based to Excel spreadsheet column letters
	 * 
	 * @param column
	 * @param lineNum
	 * @return
	 */
	private String cellName(int column, int lineNum) {
		final String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String firstChar = "";
		// Zero-based columns map 0 to A, 25 to Z, 26 to AA and 52 to BA; columns past 701 (ZZ)
		// throw because the first letter runs off the alphabet.
		int firstDigit = column/26-1;
		if (firstDigit>=0) {
			firstChar = alpha.substring(firstDigit, firstDigit+1);
		}
		int secondDigit = column%26;
		final String lastColumn = firstChar+alpha.substring(secondDigit,secondDigit+1);
		return lastColumn+lineNum;
	}

	/**
	 * avoid divide-by-zero
	 * @param dividend
	 * @param divisor
	 * @return
	 */
	private Double zdivide(Double dividend,Double divisor) {
		// A zero divisor yields 0 rather than Infinity or NaN.
		return (divisor == 0) ? 0 : dividend/divisor;
	}

	/**
	 * removes commas, thousand separators, 
	 * only if one has been set
	 * 
	 * @param line
	 * @return
	 */
	private String removeThousands(String line) {
		// Commas are stripped only when the separator contains no comma, since otherwise cells
		// would merge.
		return (! su.CSV_SEP.contains(",")) ? 
				line.replaceAll(",","") :
					// can't pull values out if comma code is a separator as well
					line;
	}


}
