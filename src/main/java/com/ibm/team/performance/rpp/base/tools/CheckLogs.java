package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Processes a results directory and collects Exceptions, Task Metrics and Schedule usage.
 */

public class CheckLogs
{
	private TreeMap<String, Integer> overallExceptionsByTaskMap;
	private int overallExceptionsByTask;
	private TreeMap<String, Integer> overallExceptionsByTypeMap;
	private int overallEmbeddedExceptions;
	private String headers1;
	private String headers2;
	private TreeMap<String, TaskRecord> overallTaskData;	// overall task data
	private ArrayList<String> userTotals;
	private StringBuffer fileBuffer;		// common buffer for console output
	private StringBuffer exceptionBuffer;
	private StringBuffer metricsBuffer;
	private StringBuffer scheduleBuffer;
	private TreeMap<String, Integer> scheduleMap;
	private boolean xmlFormat = false;
	private Integer feedsChannelsCount = 1;

	// State specific to processing a single file
	private TreeMap<String, Integer> exceptionMap;	// exceptions by task_exception
	private int exceptions = 0;
	private int embeddedExceptions = 0;
	private TreeMap<String, TaskRecord> taskData;	// task data for each file
	private TreeMap<String, Integer> scheduleCountMap;
	private TreeMap<String, Integer> scheduleMaxMap;

	public static Boolean useOTL = true;
	private static StringUtils su = StringUtils.factory();
	public static Boolean normalizeRates = true;
	/**
	 * Marks a standard deviation that is absent or cannot be aggregated. It is formatted like any
	 * other value.
	 */
	public static final double STDDEV_NULL = (-1.0);

	// TaskRecord information
	private class TaskRecord
	{
		public String task; public Double count, avg, stddev, min, max, tot, elapsed;
		
		public static final String FIELD_HEADERS 
								= "Task\tCount\tAvg_Time(s)\tStd_Dev(s)\tMin_Time(s)\tMax_Time(s)\tTotal_Time(s)\tElapsed_Time(hr)";
		
		public TaskRecord(String task, Double count, Double avg, Double stddev, Double min, Double max, Double tot, Double elapsed)
		{
			this.task = task; this.count = count; this.avg = avg; this.stddev = stddev; 
			this.min = min; this.max = max; this.tot = tot; this.elapsed = elapsed;
		}
		
		public TaskRecord(String[] strings)
		{
			// Seven tokens mean the log had no Std_Dev column. STDDEV_NULL fills its place so both
			// layouts produce the same record.
			if (strings.length == 7)
			{
				// case without stddev value
				//                 Task    Count    Avg_Time Min_Time Max_Time Total_Time Elapsed_Time
				this.task    = strings[0];
				this.count   = new Double(strings[1]);
				this.avg     = new Double(strings[2]);
				this.stddev  = CheckLogs.STDDEV_NULL;	// n/a
				this.min     = new Double(strings[3]);
				this.max     = new Double(strings[4]);
				this.tot     = new Double(strings[5]);
				this.elapsed = new Double(strings[6]);
			}
			else if (strings.length == 8)
			{
				// case with stddev value
				//	  Task 	  Count 	 Avg_Time Std_Dev  Min_Time Max_Time Total_Time Elapsed_Time
				this.task    = strings[0];
				this.count   = new Double(strings[1]);
				this.avg     = new Double(strings[2]);
				this.stddev  = new Double(strings[3]);
				this.min     = new Double(strings[4]);
				this.max     = new Double(strings[5]);
				this.tot     = new Double(strings[6]);
				this.elapsed = new Double(strings[7]);
			}
			else
			{
				new Exception("TaskRecord Exception: Invalid number of tokens submitted to constructor");
			}
		}
		
		// normal (tab delimited) object toString()
		@Override
		public String toString()
		{
			return su.join("\t", 
					new String[] 
					{ task, sFmt(count), sFmt(avg), sFmt(stddev), sFmt(min), sFmt(max), sFmt(tot), sFmt(elapsed) });
		}

		// XML form of the record
		public String toXML()
		{
			return su.tagifyNoNL("task", 
					su.nv("name", task) + su.nv("count", sFmt(count)) + su.nv("stddev",sFmt(stddev)) + 
					su.nv("avg", sFmt(avg)) + su.nv("min", sFmt(min)) + su.nv("max", sFmt(max)) +
					su.nv("tot", sFmt(tot)) + su.nv("elapsed", sFmt(elapsed)));
		}
		
		// utility method for transforming a double to string (saves space)
		private String sFmt(Double dval)
		{
			return su.smallFmt.format(dval);
		}
	}

///////////////////////////////////////////////////////////////////////////////
// Exposed methods
///////////////////////////////////////////////////////////////////////////////	

	public void doOperation(String resultsDirName, String topLevelFileName, String reportFileSuffix) throws Exception
	{
		// Overall state is rebuilt for each run. feedsChannelsCount and the static flags are left
		// as they are.
		overallExceptionsByTaskMap = new TreeMap<String, Integer>();
		overallExceptionsByTask = 0;
				
		overallExceptionsByTypeMap = new TreeMap<String, Integer>();
		overallEmbeddedExceptions = 0;
		headers1 = "";
		headers2 = "";
		
		overallTaskData = new TreeMap<String, TaskRecord>();
		
		userTotals = new ArrayList<String>();
		
		fileBuffer = new StringBuffer();	// common buffer for console output
		exceptionBuffer = new StringBuffer();
		metricsBuffer = new StringBuffer();
		scheduleBuffer = new StringBuffer();
		
		scheduleMap = new TreeMap<String, Integer>();
		
		if (useOTL)
			print(fileBuffer, otl(1)+"CheckLogs analysis\n");
		
		// Process the top level result directory
		checkFileWrapper(resultsDirName, topLevelFileName);
		
		// Now process every subdirectory, in sorted order
		File directory = new File(resultsDirName);		// sub-directories of the top level result directory
		String[] children = directory.list();
		TreeMap<String, String> sortList = new TreeMap<String, String>();
		for (int i = 0; i < children.length; i++)
		{
			String filename = su.fn(resultsDirName,children[i]);
			File file = new File(filename);
			if (file.isDirectory())
			{
				// A TreeMap keyed by full path makes subdirectories run in lexical order, after
				// the top-level directory.
				sortList.put(filename, "1");
			}
		}
		
		Iterator<String> sortIter = sortList.keySet().iterator();
		while (sortIter.hasNext())
		{
			String dirName = (String)sortIter.next();
			checkFileWrapper(dirName, topLevelFileName);
		}
		
		print(fileBuffer, "\n" + otl(2) + "Overall Schedule usage:\n" + getScheduleBuffer());
		print(fileBuffer, "\n" + otl(2) + "Overall Exceptions:\n" + getExceptionReport(true,true));
		print(fileBuffer, "\n" + otl(2) + "Overall Metrics:\n" + getTaskMetricsReport(true, true, true, false));

		// Optionally write out the whole report into a file
		if (reportFileSuffix != null)
		{
			// construct report file name
			String reportFile = reportFileSuffix.contains(File.separator)? reportFileSuffix : resultsDirName + File.separator + reportFileSuffix;
			FileSystemUtils.writeFile(reportFile, getFileBuffer()); 
		}
	}
	
	// check a filename and also a "TestHarnessConsole" alternate in case not correct
	private void checkFileWrapper(String dirName, String topLevelFileName) throws Exception
	{
		String filename = su.fn(dirName,topLevelFileName);
		File file = new File(filename);
		if (file.exists())
			ProcessFile(filename);
		else
		{
			// If neither the given name nor TestHarnessConsole.log exists, the directory is
			// skipped silently.
			filename = su.join(File.separator, new String[] { dirName, "TestHarnessConsole.log" });
			file = new File(filename);
			if (file.exists())
				ProcessFile(filename);
		}
	}

	// write out everything
	public String getFileBuffer()
	{
		return (fileBuffer.toString());
	}
	
	// write out the schedule buffer
	public String getScheduleBuffer()
	{
		// Rebuilt from scheduleMap on each call, so it reflects all files processed so far.
		scheduleBuffer = new StringBuffer();
		Iterator<String> mapIter = scheduleMap.keySet().iterator();
		while (mapIter.hasNext())
		{
			String userType = (String)mapIter.next();
			Integer userCount = (Integer)scheduleMap.get(userType);
			scheduleBuffer.append(su.tagify("user", su.nv("type", userType) + su.nv("users", userCount)));
		}
		return (scheduleBuffer.toString());
	}

	// write out just the exception report
	public String getExceptionReport(boolean byType, boolean byTask)
	{
		StringBuffer attribs = new StringBuffer();
		// The buffer is reset on each call, so repeated reports do not accumulate.
		exceptionBuffer = new StringBuffer();
		
		attribs.append(su.nv("TotalExceptions",overallExceptionsByTask));

		if (byType)
		{
			StringBuffer sb = new StringBuffer();
			Iterator<String> iter = overallExceptionsByTypeMap.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				String[] arr = key.split(":",2);
				String exceptionType = arr[0]; 
				String exceptionReason = arr[1]; 
				int count = overallExceptionsByTypeMap.get(key).intValue();
				sb.append(su.tagify("e", su.nv("type",exceptionType) + su.nv("count",count) + su.nv("msg",exceptionReason)));
			}
			print(exceptionBuffer, otl(3) + su.tagify("ExceptionsByType", "", sb.toString(), "  "));
		}
	
		if (byTask)
		{
			StringBuffer sb = new StringBuffer();
			Iterator<String> iter = overallExceptionsByTaskMap.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				String[] arr = key.split("_",2);
				String task = arr[0]; 
				String err = arr[1]; 
				String[] arr2 = err.split(":");
				String exceptionType = arr2[0]; 
				String exceptionReason = arr2[1]; 
				int count = overallExceptionsByTaskMap.get(key).intValue();

				sb.append(su.tagify("t", su.nv("task",task.replace("Task: ","")) + su.nv("count",count) + 
							su.nv("type",exceptionType) + su.nv("msg",exceptionReason)));
			}
			print(exceptionBuffer, otl(3) + su.tagify("ExceptionsByTask", "", sb.toString(), "  "));
		}

		return (otl(2) + su.tagify("Exceptions", attribs.toString(), exceptionBuffer.toString(), "  "));
	}

	// write out just the metrics report
	// printTotals boolean switches on printing of aggregate metric data for all tasks
	// printUserType boolean switches on printing of metric data for userType tasks
	// doEstimate boolean switches on printing of user estimates by different task groupings
	// asXML boolean switches on XML vs. cooked text format.
	public String getTaskMetricsReport(boolean printTotals, boolean printUserType, boolean doEstimate, boolean asXML) throws Exception
	{
		// The format flag is kept in a field because printTaskData reads it.
		xmlFormat = asXML;
		metricsBuffer = new StringBuffer();
		// userTotals is rebuilt on each call, so repeated calls do not duplicate estimate lines.
		userTotals = new ArrayList<String>();
		printTaskData("ALL", 1.0, printTotals);
		printTaskData("Developer", 25.00, printUserType);
		printTaskData("Build", 1.0, printUserType);
		printTaskData("Feeds", 40.0, printUserType);
		printTaskData("WorkItem", 20.0, printUserType);
		printTaskData("Counter", 1.0, printUserType);
		
		if (doEstimate)
			print(metricsBuffer, su.join("", userTotals));
		
		return (metricsBuffer.toString());
	}
	
///////////////////////////////////////////////////////////////////////////////
// Helper methods
///////////////////////////////////////////////////////////////////////////////	

	// Wrapper for printing the task data.
	private void printTaskData(String filter, double filterValue, boolean printTotals) throws Exception
	{
		int allCountTotal = 0;
		ArrayList<String> metricAL = new ArrayList<String>();
		
		// Special case multiplier for Feeds tasks
		int filterMultiplier = 1;
		// feedsChannelsCount starts at 1 and is not reset in doOperation, so a value found in an
		// earlier run or file carries over.
		if (filter.contains("Feeds"))
			filterMultiplier = feedsChannelsCount;
		
		if (!xmlFormat)
		{
			metricAL.add(otl(3) + "Task Counts:  " + filter + " (Factor: " + filterValue + ")");
			metricAL.add(headers1); metricAL.add(headers2);
		}
			
		Iterator<String> mapIter = overallTaskData.keySet().iterator();
		while (mapIter.hasNext())
		{
			String task = (String)mapIter.next();
			TaskRecord tr = (TaskRecord)overallTaskData.get(task);

			// compute task type and user total for the filter (if not ALL)
			if (!filter.equals("ALL"))
			{
				String userType = "";
				// Setup, Shutdown and Log are tested first, so a name containing both Build and
				// Log is ignored. "ignore" never equals a filter, so such tasks are skipped.
				if (task.contains("Setup") || task.contains("Shutdown") || task.contains("Log"))
					userType = "ignore";
				else if (task.contains("Build"))
				{
					userType = "Build";
					// Of the Build tasks, only these two count toward Build users.
					if (!task.equals("BuildAntScm") && !task.equals("BuildCompleteTeamBuild"))
						continue;
				}
				else if (task.contains("WorkItem"))
					userType = "WorkItem";
				else if (task.contains("Feeds"))
					userType = "Feeds";
				else if (task.contains("CounterService"))
					userType = "Counter";
					
				// assume we are a Developer if we are not these other types
				if (userType.equals("") && !task.contains("Random") && !task.equals("CreateWorkspaceFromStream"))
					userType = "Developer";
				
				// skip this record if not of the filter type
				if (!filter.equals(userType))
					continue;
			}
			// Feeds counts are multiplied by the last FEEDS_CHANNELS_COUNT seen. The running total
			// is truncated to int at each step, e.g. 3.5 × 20 adds 70.
			allCountTotal = (int)(allCountTotal + tr.count.doubleValue() * filterMultiplier);
			
			// print the TaskRecord full data if wanted (text or XML formatting)
			if (printTotals)
				metricAL.add((xmlFormat)? tr.toXML() : tr.toString());
		}
		
		if (filter.equals("ALL"))
		{
			// print the whole data only; skip user type aggregated data
			if (printTotals)
				print(metricsBuffer, "\n" + su.join("\n", metricAL));
		}
		else
		{
			// Print userType subtotal only
			if (allCountTotal > 0)
			{
				// floating point division
				String countStr = String.format("%.1f", (allCountTotal / (filterValue)));
				String line = su.join("\t", new String[] { filter + "Users (@" + filterValue + ")", countStr });
				metricAL.add("\n" + line + "\n");
				userTotals.add(su.tagify("user", su.nv("type", filter) + su.nv("count",countStr) + su.nv("factor",filterValue)));
				
				// print aggregated userType data
				if (printTotals)
					print(metricsBuffer, "\n" + su.join("\n", metricAL));
			}
			
		}
	}
	
	// high level processing of a log file
	// use loops to process file name subparts
	private void ProcessFile(String filename) throws Exception
	{
		exceptionMap = new TreeMap<String, Integer>();	// key = task_exception
		exceptions = 0;
		embeddedExceptions = 0;
		taskData = new TreeMap<String, TaskRecord>();
		scheduleCountMap = new TreeMap<String, Integer>();
		scheduleMaxMap = new TreeMap<String, Integer>();
		
		// remove first and trailing quotes from file name
		if (filename.substring(0,1).equals("\""))
			filename=filename.substring(1,filename.length()-2);

		boolean done = false;
		int i = 0;
		// Numbered segments name.0, name.1, … are read in order until the first missing number,
		// and the base file is read last. Counts and schedule levels carry across segments because
		// the maps are reset only once per file.
		while (!done)
		{
			String tmpFilename = filename + "." +(i++);
			File file = new File(tmpFilename);
			if (file.exists())
			{
				// This file is large so we need to process it in pieces.
				processFileSegment(tmpFilename);
			}
			else
				done = true;
		}
		
		// Process the last piece of the log file
		processFileSegment(filename);
		
		File file = new File(filename);
		File parent = new File(file.getParent());
		String printFilename = parent.getName() + "/" + file.getName();

		print(fileBuffer, "#################################################\n" + otl(2) + printFilename + "\n" + 
								"#################################################\n" +
							otl(3) + "Exceptions\n" + 
							"#################################################\n");

		// print the exceptions for this file; fold into overall data collecting also into overall data
		Iterator<String> mapIter = exceptionMap.keySet().iterator();
		while (mapIter.hasNext())
		{
			String key = (String)mapIter.next();
			String[] arr = key.split("_", 2);
			String task = arr[0];
			String exceptionText = arr[1];
			
			Integer count = (Integer)exceptionMap.get(key);
			print(fileBuffer, task + "(" + count + ") " + exceptionText);

			// add counts to overall aggregated data structure
			// track counts by task/exception description
			Integer overallCount = overallExceptionsByTaskMap.get(key);
			overallExceptionsByTaskMap.put(key, new Integer( count.intValue() + (overallCount==null?0:overallCount.intValue()) ));
			// track counts by exception type
			overallCount = overallExceptionsByTypeMap.get(exceptionText);
			overallExceptionsByTypeMap.put(exceptionText, new Integer( count.intValue() + (overallCount==null?0:overallCount.intValue()) ));
		}
		print(fileBuffer, otl(3) + "TOTAL EXCEPTIONS: " + exceptions);
		overallEmbeddedExceptions += embeddedExceptions;
		overallExceptionsByTask += exceptions;
		
		
		print(fileBuffer, "#################################################\n" + otl(3) + "Task Counts\n" + 
							"#################################################\n");

		print(fileBuffer, su.join("\n", new String[] { headers1, headers2 }));

		mapIter = taskData.keySet().iterator();
		while (mapIter.hasNext())
		{
			String key = (String)mapIter.next();
			TaskRecord tr = taskData.get(key);
			String task = tr.task;
			
			// print the TaskRecord
			print(fileBuffer, tr.toString());

			// add the TaskRecord to the overall aggregated data structure
			TaskRecord otr = overallTaskData.get(task);
			// With normalizeRates on, count and total time are divided by the file's elapsed hours
			// and the overall elapsed becomes 1.0, so files of different length add up as per-hour
			// rates. E.g. 360 runs over 2.0 hr add 180. With it off, raw counts add and elapsed
			// keeps the latest file's value.
			Double secondForRate = ((normalizeRates)?tr.elapsed:1.0);
			Double otrSecondForRate = ((normalizeRates)?1.0:tr.elapsed);
			
			if (otr != null)
			{
				double ntrc = ((tr.count.doubleValue()/secondForRate));
				// Weighted mean of the two averages by their counts; it must run before count is
				// updated on the next line. E.g. overall count 100 at avg 2.0 merged with 50 at
				// avg 5.0 gives (200 + 250) / 150 = 3.0.
				otr.avg = ((otr.count * otr.avg + ntrc * tr.avg) / (otr.count + ntrc));
				otr.count += ntrc;
				// A standard deviation cannot be merged from per-file summaries, so any merged
				// record is marked with STDDEV_NULL.
				otr.stddev = STDDEV_NULL;				// can't aggregate this
				if (tr.min < otr.min) otr.min = tr.min;
				if (tr.max > otr.max) otr.max = tr.max;
				otr.tot += (tr.tot / secondForRate);
				// Elapsed is overwritten, not summed, so it stays 1.0 under normalizeRates or
				// holds the last file's hours otherwise.
				otr.elapsed = (otrSecondForRate);		// count
			}
			else
			{
				// add new TaskRecord to overall TR map
				TaskRecord ntr = new TaskRecord(
						task,
						new Double(tr.count/secondForRate), tr.avg, tr.stddev, 
						tr.min, tr.max, new Double(tr.tot/secondForRate), otrSecondForRate);
				overallTaskData.put(tr.task, ntr);
			}
		}
		
		// add the maximum concurrent count of the schedules to the overall, accumulated count
		mapIter = scheduleMaxMap.keySet().iterator();
		while (mapIter.hasNext())
		{
			String key = (String)mapIter.next();
			Integer max = (Integer)scheduleMaxMap.get(key);
			Integer cnt2 = (Integer)scheduleMap.get(key);
			// Overall schedule usage is the sum of each file's peak, not a concurrent peak across
			// files. E.g. peaks of 3 and 5 in two directories report 8.
			scheduleMap.put(key, (cnt2==null?0 : cnt2.intValue()) + max.intValue());
			
		}
	}
	
	// process a portion of the log file given by a contiguous segment filename
	// depending on the generator, there will be a mix of exceptions, task count data and schedule analysis data
	private void processFileSegment(String filename) throws Exception
	{
		System.out.println("Checklogs: processing " + filename);
		FileInputStream fis = new FileInputStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		int lineNum = 0;
		
		String inline;
		while ((inline = in.readLine()) != null)
		{
			ArrayList<String> searchResults = null;

			lineNum++;

			// Process exceptions.
			if (inline.contains("Exception"))
			{
				String task = null;
				String exceptionName = null;
				String exceptionText = null;
				
				if ((searchResults = su.match(inline, "Exception during Task\\((\\S*)\\): (\\S*), Message: (.*)", "Exception during Task")) != null)
				{
					task = "Task: " + searchResults.get(1);
					exceptionName = (String)searchResults.get(2);
					exceptionText = (String)searchResults.get(3);
					exceptions++;
						
					exceptionText.contains("DTO2");

					// mask the id number
					if ((searchResults = su.match(exceptionText, "(.*&id=)(\\d+)", "id=")) != null)
						exceptionText = (String)searchResults.get(1) + "NNNN";
					
					// mask the variable parts of known error messages
					if ((searchResults = su.match(exceptionText, "(C\\S* HTTP error .* accessing URL)", "HTTP error")) != null)
						exceptionText = (String)searchResults.get(1) + "(xxx)";
					else if ((searchResults = su.match(exceptionText, "(.*)\\\".*\\\"(.*)$", "\"")) != null)
						exceptionText = (String)searchResults.get(1) + "(xxx)" + searchResults.get(2);
					else if ((searchResults = su.match(exceptionText, "(The FileItem )(.*)( state .* change set )(.*)( is not .* history )(.*$)", "The FileItem")) != null)	// eg. The FileItem <name> state <id> change set <id> is not in history <id>
						exceptionText = (String)searchResults.get(1) + "(xxx)" + searchResults.get(3) + "(xxx)" + searchResults.get(5) + "(xxx)";
					else if ((searchResults = su.match(exceptionText, "(Failure when connecting to: http://.*:)", "Failure when connecting")) != null)		// e.g. Failure when connecting to: http://<host>:<port>
						exceptionText = (String)searchResults.get(1) + "xxxx/service/...";
					else if ((searchResults = su.match(exceptionText, "(does not exist and can not be checked in.)", "does not exist and can not be checked in")) != null)		// e.g. java.nio.file.NoSuchFileException: <folder> does not exist and can not be checked in.
						exceptionText = "(xxx) " + searchResults.get(1);
					else if ((searchResults = su.match(exceptionText, "(The conflict on F\\S* ).*( in change history ).*( is .*)$", "The conflict")) != null)			// e.g. The conflict on F19 <id> on <id> in change history <id> is MOD_MOD
						exceptionText = (String)searchResults.get(1) + "(xxx)" + searchResults.get(2) + "(xxx)" + searchResults.get(3);
					else if ((searchResults = su.match(exceptionText, "(Did not load ).*( because it collided with existing content)", "because it collided with existing content")) != null)	// e.g. Did not load [js].worklistGadget.js because it collided with existing content.
						exceptionText = (String)searchResults.get(1) + "(xxx)" + searchResults.get(2);
					else if ((searchResults = su.match(exceptionText, "(would have too many conflicts. .*$)", "would have too many conflicts")) != null)		// e.g. the load would have too many conflicts...
						exceptionText = "(xxx)" + searchResults.get(1);
					else if ((searchResults = su.match(exceptionText, "(^.* TaskRate falling behind target)( .*$)", "TaskRate falling behind target")) != null)
						exceptionText = searchResults.get(1);

					// replace characters that CheckLogs does not handle properly
					exceptionText = exceptionText.replaceAll("<", "[");
					exceptionText = exceptionText.replaceAll(">", "]");
					
					// remove quotes from exceptiontext
					exceptionText = exceptionName + ":" + exceptionText.replaceAll("\"", "'");
				}
				
				// collect data
				if (task != null)
				{
					// Exceptions are keyed task_type:text. Later code splits on the first
					// underscore and on the colon, so both separators matter.
					String key = task + "_" + exceptionText;
					// truncate the key to 256 chars max
					key = (key.length()> 256) ? key.substring(0,256): key;
					if (exceptionMap.get(key) != null)
						exceptionMap.put(key, new Integer(((Integer)exceptionMap.get(key)).intValue() + 1));
					else
						exceptionMap.put(key, new Integer(1));
				}
			}
			// Process the Task metrics data. 
			// Look for the beginning of the data
			else if (inline.contains("Printing Task Timing Metrics") || inline.contains("Avg_Time(s)"))
			{
				if (inline.contains("Printing Task Timing Metrics"))
				{
					headers1 = in.readLine();		// actual headers if we have entered on the leader line
					lineNum++;
				}
				else
				{
					headers1 = inline;
				}
				// Whatever header line was read, the report always uses the fixed header so
				// columns line up across files.
				headers1 = TaskRecord.FIELD_HEADERS;		// replaces non-standard header lines
				
				// read in the task data until a line without tabs
				boolean moreTasks = false;
				// Each metrics block replaces the previous one, and taskData persists across
				// segments, so only the last block of the whole log is kept.
				taskData.clear();
				while (!moreTasks)
				{
					String rec = in.readLine();
					if (rec == null)
					{
						moreTasks = true;
						continue;
					}
					String[] tokens = rec.split("\t");
					lineNum++;
					// The block ends at the first line with no tab, or at end of file. That line
					// is consumed here and never checked for exceptions or schedules.
					if (!rec.contains("\t"))
					{
						moreTasks = true;
						continue;
					}
					// Random tasks are dropped before parsing, so they never reach the per-file or
					// overall data.
					if (!tokens[0].contains("Random")) // skip Random tasks
					{
						TaskRecord tr = new TaskRecord(tokens);
						taskData.put(tr.task, tr);
					}
				}
			}
			// Process schedules started
			else if (inline.contains("exec ScheduleWrapper") || (inline.contains("Daemon") && inline.contains("logging")))	// eg. SCM daemon
			{
				Integer value = 0;
				String type = "unknown";
				if ((searchResults = su.match(inline, "(\\S*) schedule-class exec ScheduleWrapper (\\S*Schedule)", "schedule-class exec ScheduleWrapper")) != null)
				{
					// Only "Starting" counts up; any other verb in this position counts down.
					value = (searchResults.get(1).equals("Starting"))?1:-1;		// increment or decrement
					type = searchResults.get(2);
				}
				else if (inline.contains("Daemon"))		// e.g. SCM Daemon
				{
					type = "ScmDaemon";
					// A Daemon line with neither "logging in" nor "logging out" adds 0 but still
					// creates the ScmDaemon entry.
					if (inline.contains("logging in"))
						value = 1;
					else if (inline.contains("logging out"))
						value = -1;
				}
					
				// apply the increment to the current schedule count
				Integer currentCount = (Integer)scheduleCountMap.get(type);
				if (currentCount == null)
					currentCount = 0;
				int total = currentCount.intValue() + value.intValue();
				scheduleCountMap.put(type, new Integer(total));
				
				// record the maximum concurrent total for this schedule type
				Integer maxTotal = (Integer)scheduleMaxMap.get(type);
				// The first event for a type always sets the max, even when it is a stop, so a
				// file that opens with a stop records -1.
				if (maxTotal == null || total > maxTotal.intValue())
				{
					scheduleMaxMap.put(type, new Integer(total));
				}
				
			}
			
			// Look for the number of Feeds Channels from the Feeds Scenario startup messages 
			// If we find a change, use it for subsequent calculations (always last value wins)
			// eg java.util.prefs.Preferences[] FEEDS_CHANNELS_COUNT=20
			else if (inline.contains("FEEDS_CHANNELS_COUNT="))
			{
				if ((searchResults = su.match(inline,"FEEDS_CHANNELS_COUNT=(\\d*)")) != null)
				{
					// The last matching line wins and applies to every later calculation,
					// including files processed afterwards.
					feedsChannelsCount = new Integer((String)searchResults.get(1));
				}
			}
		}
		in.close();
	}
	
	// print a line and collect in a buffer
	private void print(StringBuffer buffer, String s)
	{
		buffer.append(s + "\n");
	}
	
	// additional useful formatting conditional on global static variable useOTL
	private static String otl(int level)
	{
		String LEADERS = ":::::::::::::::::::::::::::::::::::";
		
		// Prefixes level colons and a space, e.g. otl(2) gives ":: ", or nothing when useOTL is
		// off.
		return ((useOTL)?(LEADERS.substring(0,level)+" "):"");
	}
	
///////////////////////////////////////////////////////////////////////////////
// Harness accessor methods
///////////////////////////////////////////////////////////////////////////////	
	
	public static void main(String[] args)
	{
		CheckLogs checker;
		try {
			checker = new CheckLogs();
			checker.doOperation(
					args[0], "TestHarnessConsole.log", "checkLogs.txt");
			// Both reports are rebuilt from the overall data, so they match what was already
			// written to the report file.
			System.out.println(otl(2) + "Exceptions:\n" + checker.getExceptionReport(true, true));
			System.out.println(otl(2) + "Metrics:\n" + checker.getTaskMetricsReport(true, true, true, false));
		}
		catch(Exception e) { System.out.println("Error: " + e.getMessage()); e.printStackTrace(); }
	}
}
