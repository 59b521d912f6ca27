package com.ibm.team.performance.rpp.base.tools.parsers;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Base for collections of counters like Timed Semaphores and Info counters
 * 
 */
public class CounterMetricData implements IMetricData {
	public static LogLevel debugLevel = LogLevel.ALWAYS;

	public static final String DATA_TABLE = "DATA_TABLE";
	public static Boolean mergeCounterVersions = null;

	private static TreeMap<String, TreeMap<String, Double>> inputHash;

	private static StringUtils su = StringUtils.factory();

	protected String htmlTag;
	protected String htmlPatternTag = null;  // When set, tables whose name matches it are read as well
	protected String filePrefix = "";
	protected String fileExtension = "html";
	protected Boolean hasComponents = false;
	protected Boolean euroLocale = null;        // initialized by first call to parseDouble
	protected Boolean readUntaggedTextFile = false; // Use tagged files as default
	private HashMap<String,String> reportedExceptions = new HashMap<String,String>();
	private HashMap<String,Double> weightedAverages = new HashMap<String,Double>();  // Support across more than two runs
	private HashMap<String,Double> zeroBasis = new HashMap<String,Double>();         // For zero-based reports

	protected GroupDescriptor[] groups;

	protected Boolean comCounters = true;

	public class ItemField {
		public String name;
		public String cellName;
		public ItemFieldType fieldType;
		public String tag;
		public String dividend;
		public String divisor;
		
		public ItemField(String nameV, String cellNameV, ItemFieldType fieldTypeV) {
			name = nameV;
			cellName = cellNameV;
			fieldType = fieldTypeV;
			tag = "";
		}

		public ItemField (String nameV, String cellNameV, ItemFieldType fieldTypeV, String tagV) {
			name = nameV;
			cellName = cellNameV;
			fieldType = fieldTypeV;
			tag = tagV;
		}
		
		public ItemField (String nameV, String cellNameV, ItemFieldType fieldTypeV, String dividendV, String divisorV) {
			name = nameV;
			cellName = cellNameV;
			fieldType = fieldTypeV;
			tag = "";
			dividend = dividendV;
			divisor = divisorV;
		}
	}
	
	public class GroupDescriptor {
		public String name;
		public String title;
		public ItemField[] items;

		public GroupDescriptor (String nameV, String titleV, ItemField[] itemsV) {
			name = nameV;
			title = titleV;
			items = itemsV;
		}
		
		public String getTitle() {
			// Falls back to the group name when no title is set.
			return (title != null)? title : name;
		}
	}
	
	/**
	 * "Avg" is derived per group from "Tot" / "Cnt". The "count" and "total" tags mark the items
	 * used for weighted averages.
	 */
	public ItemField[] countAvgMinMaxDevTot = {
		new ItemField("Cnt", "cell-count", ItemFieldType.ADDITIVE, "count"),  // For OH reports, count is a counter count
		new ItemField("Avg", "cell-average", ItemFieldType.DIVIDED, "Tot", "Cnt"),
		new ItemField("Max", "cell-max", ItemFieldType.MAX),
		new ItemField("Min", "cell-min", ItemFieldType.MIN),
		new ItemField("Dev", "cell-stddev", ItemFieldType.MAX),
		new ItemField("Tot", "cell-total", ItemFieldType.ADDITIVE, "total")
	};
	public ItemField[] valMinMax = {
		new ItemField("Val", "cell-value", ItemFieldType.OTHER),
		new ItemField("Max", "cell-max", ItemFieldType.MAX),
		new ItemField("Min", "cell-min", ItemFieldType.MIN)
	};

	public String [] fieldGroups() {
		String[] groupNames = new String[groups.length];
		for (int i=0; i < groups.length; i++) {
			GroupDescriptor groupD = groups[i];
			groupNames[i] = groupD.name;
		}
		return groupNames;
	}

	public String[] fieldItems() {
		return null;
	}
	/**
	 * Extension for output file type
	 */
	public String fileExtension() {
		return fileExtension;
	}

	/**
	 * Optional file prefix used in some reports to select a 
	 * subset of report directories in the scan
	 */
	public String getFilePrefix() {
		return filePrefix;
	}

	/**
	 * True if the report may contain counters from multiple components
	 */
	public Boolean hasComponents() {
		return hasComponents;
	}
	
	/**
	 * Returns names for columns in InfoCounter table entries
	 */
	public String[] fieldNames()  {
		// Names are group name plus item name, for example group "Read" gives "ReadCnt".
		ArrayList<String> names = new ArrayList<String>();

		for (int i=0; i < groups.length; i++) {
			GroupDescriptor groupD = groups[i];
			ItemField[] items = groupD.items;
			for (int j=0; j < items.length; j++) {
				names.add(groupD.name + items[j].name);
			}
		}
		return names.toArray(new String[0]);
	}

	/** 
	 * @param fieldName column name to test
	 * @return Type of the column, telling how rows are combined
	 */
	public ItemFieldType fieldType(String fieldName) throws Exception {
		ItemField field = lookupField(fieldName);
		if (field == null) {
    		throw new Exception("Unknown field: " + fieldName);
		}
		return field.fieldType;
	}

	public String fieldDividend (String fieldName) throws Exception {
		ItemField field = lookupField(fieldName);
		if (field == null) {
    		throw new Exception("Unknown field: " + fieldName);
		}
		// The group name is the field name with the item name removed. Example: "ReadAvg" with
		// item "Avg" gives "Read", so the dividend is "ReadTot".
		String groupName = fieldName.replace(field.name, "");
		return groupName + field.dividend;
	}
	
	public String fieldDivisor (String fieldName) throws Exception {
		ItemField field = lookupField(fieldName);
		if (field == null) {
    		throw new Exception("Unknown field: " + fieldName);
		}

		String groupName = fieldName.replace(field.name, "");
		return groupName + field.divisor;
	}
	
	/**
	 * Returns the item of the first group whose name prefixes the field and whose remainder equals
	 * an item name. It returns null if none matches.
	 */
	private ItemField lookupField(String fieldName) {
		for (int i=0; i < groups.length; i++) {
			GroupDescriptor groupD = groups[i];
			if (fieldName.startsWith(groupD.name)) {
				String itemName = fieldName.substring(groupD.name.length());
				ItemField[] items = groupD.items;
				for (int j=0; j < items.length; j++) {
					ItemField item = items[j];
					if (itemName.equals(item.name)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/** 
	 * @returns Column headers for the counter report table
	 */
	public String columnHeaders() {
		StringBuffer buffer = new StringBuffer();
		// Two header rows. Each group spans one separator column plus its item columns, matching
		// the data rows written by deltaFiles.
		buffer.append("counter" + su.TAB + su.TAB);
		for (int i=0; i < groups.length; i++) {
			GroupDescriptor groupD = groups[i];
			String groupName = groupD.getTitle();
			buffer.append(groupName+ su.TAB);
			ItemField[] items = groupD.items;
			for (int j=0; j < items.length; j++) {
				buffer.append(su.TAB);
			}
			buffer.append(su.TAB);
		}
		buffer.append("\n");

		buffer.append(su.TAB + su.TAB);
		for (int i=0; i < groups.length; i++) {
			GroupDescriptor groupD = groups[i];
			ItemField[] items = groupD.items;
			for (int j=0; j < items.length; j++) {
				buffer.append(items[j].name + su.TAB);
			}
			buffer.append(su.TAB);
		}
		buffer.append("\n");
		return buffer.toString();

	}
	/**
	 * Init for computing diff reports in parts: table includes diffs for multiple archive pairs
	 *  
	 * @param firstReport True if this is the first in a sequence of diff reports
	 */
	public void deltaFilesInit(Boolean firstReport) {
		// Running weighted averages restart on every call. Zero-based baselines are kept across a
		// sequence and cleared only for the first report.
		weightedAverages = new HashMap<String, Double>();
		if (firstReport) {
			zeroBasis = new HashMap<String, Double>();   // IFF we are doing a zero-based report
		}
	}
	
	/**
	 * Report change between two files. 
	 * 
	 * @param args [0] old report [1] new report [2] optional output file
	 * @param operation DIFF, or other functions
	 * @param divideAverages 1 to divide summed averages in weighted averages, 0 if the 
	 *        summary is used to create a single report
	 * @param firstReport True if this is the first in a sequence of reports
	 * @return Delta reports as a string
	 * 
	 * NB: If the "element counters" where deleted in one of the archive for a pair
	 * but not the other, then the measured values are 0.
	 */
	public String deltaFiles(String [] args, DeltaOperation operation, Integer divideAverages, Boolean firstReport) throws Exception {
		String before = args[0];
		String after = args[1];
		String result = null;
		if (args.length > 2) {
			result = args[2];
		}
		// The output file's parent directory is created before writing.
		if (result != null) {
			String parentPath = (new File(result)).getParent();
			if (parentPath != null) {
				File parentDir = new File(parentPath);
				if (! parentDir.isDirectory()) {
					parentDir.mkdirs();
				}
			}
		}
		Boolean zeroBased = Configuration.getBoolean("ANALYSIS_AGGREGATE_ZERO_BASIS");

		StringBuffer fileBuffer = new StringBuffer();
		TreeMap<String, TreeMap<String, Double>> beforeLines = this.ParseFile(before);
		TreeMap<String, TreeMap<String, Double>> afterLines = this.ParseFile(after);

		// The tag line has the form ParseFileTxt looks for, so a written delta report can be
		// parsed again as a text file.
		fileBuffer.append("<" + this.DATA_TABLE + " name=\"" + this.htmlTag + "\"/>\n");
		fileBuffer.append(columnHeaders() + "\n");	
		//  Collect the counters found in either file
		TreeMap<String,Integer> combinedKeys = new TreeMap<String, Integer>();
		Iterator<String> keys = beforeLines.keySet().iterator();
		while(keys.hasNext()) {
			String counter = keys.next();

			combinedKeys.put(counter, 1);
		}
		keys = afterLines.keySet().iterator();
		while (keys.hasNext()) {
			String counter = keys.next();

			combinedKeys.put(counter, 1);
		}
		keys = combinedKeys.keySet().iterator();
		while(keys.hasNext()) {
			String counter = keys.next();
			TreeMap<String, Double> afterLine = afterLines.get(counter);
			TreeMap<String, Double> beforeLine = beforeLines.get(counter);
			StringBuffer buffer = new StringBuffer();
			buffer.append(counter);
			for (int i=0; i < groups.length; i++) {
				GroupDescriptor groupD = groups[i];
				String group = groupD.name;
				ItemField[] items = groupD.items;

				buffer.append(su.TAB);
				
				// The count and total items are found by tag. Only AVERAGED fields need them.
				String countItem = "";
				String totalItem = "";
				for (int j = 0; j < items.length; j++) {
					ItemField itemF = items[j];
					if (itemF.tag.equals("count")) {
						countItem = itemF.name;
					}
					if (itemF.tag.equals("total")) {
						totalItem = itemF.name;
					}
				}
				
				for (int j = 0; j < items.length; j++) {
					ItemField itemF = items[j];
					String item = itemF.name;
					ItemFieldType fieldType = this.fieldType(group + item);

					Double delta = 0.0;
					if (operation.equals(DeltaOperation.DIFF)) {
						if (fieldType.equals(ItemFieldType.ADDITIVE) || fieldType.equals(ItemFieldType.OTHER)) {
							delta = getLineField(afterLine, group + item) - 
									getLineField(beforeLine, group + item);
						} else if (fieldType.equals(ItemFieldType.DIVIDED)) {
							String field = group + item;
							String fieldDividend = this.fieldDividend(field);
							String fieldDivisor = this.fieldDivisor(field);
							Double totalValue = deltaValue(fieldDividend, beforeLine, afterLine);
							Double countValue = deltaValue(fieldDivisor, beforeLine, afterLine);
							delta = zdivide(totalValue, countValue);					
						} else {
							delta = getLineField(afterLine, group + item);
						} 
						// A negative delta is logged but still written to the report.
						if (delta < 0) {
							this.log(LogLevel.ALWAYS, "ERROR: Negative delta value for " + counter);
						}
					} else {
						// Do special processing for finding weighted average
						if (fieldType.equals(ItemFieldType.ADDITIVE) || fieldType.equals(ItemFieldType.OTHER)) {
							delta = getLineField(afterLine, group + item) + 
							getLineField(beforeLine, group + item);
							// In a zero-based sequence, the first report stores each summed value
							// as the baseline and later reports subtract it. The first report
							// itself therefore prints 0, for example 50 - 50. A later sum of 80
							// prints 30.
							if (zeroBased && (divideAverages != 0)) {
								String key = counter + ":" + group + item + ":zeroBase";
								if (firstReport) {
									zeroBasis.put(key, delta);    // Save the first number we find
								}
								Double zeroBase = zeroBasis.get(key);
								if (zeroBase != null) {
									delta = delta - zeroBase;
								}
							}
						} else if (fieldType.equals(ItemFieldType.AVERAGED)) {
							// Compute the weighted average for read-only report table
							if (countItem.equals("")) {
								throw new Exception ("Field group for " + group + item + " has not tagged count or totals fields\n"
										+ "Unable to reliably compute weighted average");
							}
							
							// AVERAGED fields keep a running count and total per counter in
							// weightedAverages, so the average covers every archive pair since the
							// last deltaFilesInit. The first call seeds them from the before line,
							// and later calls add only the after line. Example: before Cnt 4 and
							// Tot 40, after Cnt 6 and Tot 90, gives 130 / 10 = 13.
							String keyCount = counter + ":" + group + item  + ":counts";
							String keyTotals = counter + ":" + group + item + ":totals";
							Double count = weightedAverages.get(keyCount);
							Double totals = weightedAverages.get(keyTotals);
							if (count == null) {
								count = getLineField(beforeLine, group + countItem);
								if (count == null) {
									count = 0.0;
								}
								Double total = getLineField(beforeLine, group + totalItem);
								if (total == null) {
									total = 0.0;
								}
								totals = total;
							}
							Double count2 = getLineField(afterLine, group + countItem);
							Double total2 = getLineField(afterLine, group + totalItem);
							// The after values are added only when both count and total exist, so
							// a half-present pair cannot skew the running average.
							if (count2 != null && total2 != null) {
								count += count2;
								totals += total2;
							}
							weightedAverages.put(keyCount, count);
							weightedAverages.put(keyTotals, totals);
							
							// With divideAverages 0, AVERAGED cells stay 0.0 and only the running
							// sums are updated.
							if (divideAverages != 0) {     // Average is needed in the report
								if (zeroBased) {
									// We have to fish the baselines out of the map
									if (firstReport) { 
									    // First time we save, so nothing to subtract
										count = 0.0;
										totals = 0.0;
									} else {   // Subsequent report - back out the baselines
										// These keys match the ones the ADDITIVE branch writes for
										// the count and total items. The adjusted sums are written
										// back so the next call in the sequence starts from them.
										String keyZeroCount =  counter + ":" + group + countItem  + ":zeroBase";
										String keyZeroTotal =  counter + ":" + group + totalItem + ":zeroBase";
										Double zeroCount = zeroBasis.get(keyZeroCount);
										Double zeroTotal = zeroBasis.get(keyZeroTotal);
										if (zeroCount != null && zeroTotal != null) {
											count -= zeroCount;
											totals -= zeroTotal;
											// Put back for the case where there are more files
											weightedAverages.put(keyCount, count);
											weightedAverages.put(keyTotals, totals);
										}
									}
									
								}
								delta =  count != 0.0 ? totals / count : 0.0;
							}
						} else if (fieldType.equals(ItemFieldType.DIVIDED)) {
							String field = group + item;
							String fieldDividend = this.fieldDividend(field);
							String fieldDivisor = this.fieldDivisor(field);
							Double totalValue = combinedValue(fieldDividend, beforeLine, afterLine);
							Double countValue = combinedValue(fieldDivisor, beforeLine, afterLine);
							delta = zdivide(totalValue, countValue);					
						} else if (fieldType.equals(ItemFieldType.MAX)) {
							// If only one line exists, its value is used; otherwise the larger one
							// is kept. "Dev" is typed MAX, so deviations are combined this way.
							if (beforeLine == null) {
								delta = getLineField(afterLine, group + item);
							} else if (afterLine == null) {
								delta = getLineField(beforeLine, group + item);
							} else {
								delta = getLineField(beforeLine, group + item );
								Double afterDelta = getLineField(afterLine, group + item);
								if (delta < afterDelta) {
									delta = afterDelta;
								}
							}
						} else if (fieldType.equals(ItemFieldType.MIN)) {
							if (beforeLine == null) {
								delta = getLineField(afterLine, group + item);
							} else if (afterLine == null) {
								delta = getLineField(beforeLine, group + item);
							} else {
								delta = getLineField(beforeLine, group + item );
								Double afterDelta = getLineField(afterLine, group + item);
								if (delta > afterDelta) {
									delta = afterDelta;
								}
							}
						} else if (fieldType.equals(ItemFieldType.STDDEV)) {
							// Standard deviations are not combined
							delta = -1.0;
						}
					}
					buffer.append(su.TAB + delta.toString());
				}
			}
			fileBuffer.append(buffer.toString() + "\n");
		}
		fileBuffer.append("</" + this.DATA_TABLE +">\n");

		String bufferContent = fileBuffer.toString();
		if (result != null) {
			FileSystemUtils.writeFile(result, bufferContent);
		}

		return bufferContent;
	}

	/**
	 * Returned cached line value
	 */
	private Double getLineField(TreeMap<String,Double> line, String key) {
		// Treat a missing line as zero. This allows for counters
		// that start in the midst of a run
		if (line != null) {
			// A missing line reads as 0.0, but a present line without the key returns null. This
			// is why the AVERAGED branch checks for null.
			return line.get(key);
		} else {
			return new Double(0.0);
		}
	}
	/**
	 * @param filename  Counter file, either text (.log) or HTML (.html)
	 * @return True if this expected counter type is found in an existing file
	 */
	public Boolean fileContainsTable(String filename) throws Exception {
		// The table counts as present if any line contains htmlTag, or a match of htmlPatternTag,
		// anywhere.
		if ((filename != null) && (filename.length() > 0)) {

			File inputStats = new File(filename);
			if (! inputStats.exists()) {
				return false;
			}
			// Read counter file
			ArrayList<String> input = FileSystemUtils.readFile(filename);
			for (int i=0; i < input.size(); i++) {
				String line = (String) input.get(i);
				if (line.contains(htmlTag)
						|| ((htmlPatternTag != null) && Pattern.compile(htmlPatternTag).matcher(line).find())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param filename File name to parse
	 * @return Table of counters and values for the file
	 * @throws Exception  Illegal file name or file not found
	 */
	public TreeMap<String, TreeMap<String, Double>> ParseFile(String filename) throws Exception {
		this.log(LogLevel.FINER, "ParseFile: " + filename);

		// Any name containing ".htm" goes to the HTML parser.
		if (filename.contains(".htm")) {
			return this.ParseHtmlFile(filename);
		} else {
			return this.ParseFileTxt(filename);
		}
	}

	/**
	 * @param filename  Counter file, either text (.log) or HTML (.html)
	 * @return Table of counters and values for the file
	 */
	private TreeMap<String, TreeMap<String, Double>> ParseHtmlFile(String filename) throws Exception {

		// Builds its own map; the static inputHash is filled only by the text parser.
		TreeMap<String, TreeMap<String, Double>> inputHash = new TreeMap<String, TreeMap<String, Double>>();
		// Read counter file
		ArrayList<String> input = FileSystemUtils.readFile(filename);
		// state coding:
		//    0 - before table
		//    1 - inside table, before header
		//    2 - parsing values
		int started = 0;  
		TreeMap<String, Double> inputLine = new TreeMap<String, Double>();
		String counter = null;
		int inputSet = 0;

		for (int i=0; i < input.size(); i++) {
			String line = (String) input.get(i);

			// If the first line is not <html>, this is not an HTML file
			if ((i == 0) && (! line.startsWith("<html>"))) {
				return this.ParseFileTxt(filename);
			}
			ArrayList<String> tokens = null;
			/* 
			 * Start with <H1>COUNTERS or <h1>COUNTERS to catch case of no
			 * start-up counters
			 */
			if ((line.contains("<H1>"+htmlTag)) || (line.contains("<h1>"+htmlTag))
					|| ((htmlPatternTag != null) && Pattern.compile("<[Hh]1>" + htmlPatternTag).matcher(line).find())) {
				started = 1;
			} else if (line.contains("</table>")) {
				started = 0;  // Forget it, we are at end of table
			} else if ((started > 0) && line.contains("header'") && line.contains("<td")) {
				// Process counter header and construct new maps
				// 	  <td class='header' colspan="6" >com.ibm.team.repository.service.internal.indexing.IndexService.getIndexHintsPerTypeAndVersion</td>
				// or
				//    <td class='header' >Total</td>

				int start = line.indexOf("header'");
				start = line.indexOf(">", start);
				int end = line.indexOf("</td", start);
				counter = line.substring(start+1, end);
				inputLine = new TreeMap<String, Double>();
				
				/*  Skip column and colspan headers; totals end the table
				 */
				if (!(counter.equals("counter")) && !(line.contains("colspan="))) {
					if (counter.equals("totals")) {
						started = 0;
					} else {
						if (this.comCounters) {
							counter = adjustCounterName(counter);
						}
						inputSet = 0;
						// Parsing values
						started = 2;
						// Skips value matching on the header line itself.
						continue;
					}
				}
			}
			// In state 2 each line is tried against the cell names of the current group only. The
			// group index advances after that group's last item is matched, and the row is stored
			// once every group is filled. Lines matching no cell are skipped.
			if (started > 1) { 

				// Captures the non-space text after the '>' that follows the cell name, up to the
				// next '<'.
				String pat = "\\S*\\s*>\\s*([\\S]*)<";
				GroupDescriptor groupD = groups[inputSet];
				String groupName = groupD.name;
				ItemField[] items = groupD.items;

				for (int j = 0; j < items.length; j++) {
					ItemField item = items[j];

					if ((tokens = su.match(line, "\\s"+item.cellName+pat, item.cellName)) != null) { 
						inputLine.put(groupName+item.name, parseDouble(tokens.get(1), counter, filename, i + 1));
						if (j == items.length - 1) {   // On last field for group set
							inputSet++;
							if (inputSet >= groups.length) {
								inputHash.put(counter, inputLine); 
								started = 1;
							}
						}
						break;
					}
				}			
				// An "<h1>" line inside the values ends this section.
				if (line.contains("<h1>" )) {	    	// End of counters for this section
					started = 0;	
				} 
			}
		}
		return inputHash;
	}

	/**
	 * @param s  A possible string containing commas or periods as separators
	 * @return Number value for string, or zero
	 *         Conditioned because counters may have unuseful, random, infinite,
	 *         and ?? as values
	 */
	private Double parseDouble(String s, String counter, String file, Integer lineNum) {
		Double value = null;
		try {
			// Read once per instance. If the setting cannot be read, US style is used.
			if (euroLocale == null) {
				try {
					euroLocale = Configuration.getBoolean("ANALYSIS_EURO_LOCALE");
				} catch (Exception e) {
					euroLocale = false;
				}
			}
			StringBuffer t = new StringBuffer();
			int len = s.length();
			for (int i=0; i<len; i++) {
				char c = s.charAt(i);
				// Euro style drops '.' and turns ',' into '.'; US style drops ','. Examples:
				// "1.234,5" and "1,234.5" both become 1234.5.
				if (euroLocale) {
					if (c == '.') {
						continue;
					}
					else if (c == ',') {
						c = '.';  // Convert to USA style
					}
				} else if (c == ','){     // Assume USA style
					continue;
				}
				t.append(c);
			}

			s = t.toString();
			value = new Double(s);

		} catch(NumberFormatException e) {
			// Warnings are deduplicated by the full message, which includes the line number, so
			// the same counter on another line logs again.
			String msg = "Warning: NumberFormatException for counter " + counter + " substituting 0.0\n"
			+"\ton line "+ lineNum + " in file " + file;
			if (this.reportedExceptions.get(msg) == null) {
				this.log(LogLevel.ALWAYS, msg);	
				this.reportedExceptions.put(msg, "used");
			}
			// Continue with zero replacement
			value = 0.0;
		}
		return value; 
	}
	/**
	 * @param filename Performance counter file for lombardi
	 * @return a map of counters for each counter, with a TreeMap
	 *         containing the measured counter values
	 */

	private TreeMap<String, TreeMap<String, Double>> ParseFileTxt(String filename) throws Exception {
		String header1 = null;
		String header2 = null;
		// Resets the shared static map that ParseLine fills. Each call returns a fresh map.
		this.inputHash = new TreeMap<String, TreeMap<String, Double>>();
		ArrayList<String> input = FileSystemUtils.readFile(filename);

		// When readUntaggedTextFile is true, lines before any tag are read. A tag with another
		// name stops reading until a matching tag appears.
		boolean reading = readUntaggedTextFile;
		boolean headerRead = false;
		for (int i=0; i < input.size(); i++) {
			String line = (String) input.get(i);
			if (line.startsWith("<DATA_TABLE")) {
				reading = false;
				TreeMap<String,String> map = su.parseSimpleXMLstring(line, new String[] {"name"});
				String name = map.get("name");
				if (name != null && (name.equals(htmlTag) || ((htmlPatternTag != null) && name.matches(htmlPatternTag)))) {
					reading = true;   // Reading a data table with the expected name
					headerRead = false;
				}
			} else if (line.startsWith("</DATA_TABLE")) {
				reading = false;
			} else if (reading) {
				// The two lines after the table tag are taken as headers, matching the two rows
				// columnHeaders writes. The blank line that follows in deltaFiles output is
				// skipped below.
				if (! headerRead) {
					header1 = line;
					i++;
					line = (String) input.get(i);
					header2 = line;
					headerRead = true;
				} else if (! line.equals("")) {
					try {
						this.ParseLine(line);
					} catch (Exception e) {
						this.log(LogLevel.ALWAYS, "ParsingError: File " + filename + "\n" +
								"Unexpected line: " + line + "\n" + line + "\n");
						throw e;
					}
				}
			}
		}
		return this.inputHash;
	}

	/**
	 *  This method parses one line of .txt file format
	 *  
	 */
	private void ParseLine(String line) throws Exception {
		String[] data;
		TreeMap<String, Double> dataHash = new TreeMap<String, Double>();
		String counter = null;
		// Tab rows have spaces and thousands commas removed, so "1,234" becomes 1234. Space rows
		// get two halving passes over double spaces. Empty tokens left by either split are skipped
		// below, so separator columns do not shift values.
		if (line.contains(su.TAB)) {
			// lombardiCounter format
			// counter		numRead		numWrite		numErrors	elapsedTime
			//com.ibm.lombardi.call.serviceimpl.BusinessObjectCaseMgmtService.retrieve		1	0	0	14
			line = line.replace(" ", "");   // Counters typically without spaces
			line = line.replace(",", "");	// Remove thousands operators
			data = line.split(su.TAB);                       // Split at tabs
		} else {							// Assume that at least two spaces are between the columns
			line = line.replace("  ", " ");    // collapse adjacent spaces
			line = line.replace("  ", " ");
			data = line.split(" ");                       // Split at [space]
		}
		counter = data[0];
		if (this.comCounters) {
			counter = this.adjustCounterName(counter);
		}

		// Values fill fields in group order, moving to the next group after its last item. A row
		// must not hold more values than there are fields in all groups.
		int group = 0;
		int item = 0;
		for (int i=1; i < data.length; i++) {       // Skip counter name
			GroupDescriptor groupD = groups[group];
			ItemField[] items = groupD.items;
			String value = data[i];
			if ((!value.equals(""))) {
				String name = (groupD.name) + items[item].name;
				// Unlike parseDouble, this ignores the euro setting and throws on bad numbers.
				// ParseFileTxt logs the line and rethrows.
				Double d = new Double(value);
				dataHash.put(name, d);
				// cycle through groups, rolling back to start
				item++;
				if (item >= items.length) {
					group++;
					item = 0;
				}
			}
		}
		this.inputHash.put(counter, dataHash);
	}

	/**
	 * @param  args  [0] counter file to print
	 */
	public void printData(String [] args) throws Exception {
		StringBuffer outputBuffer = new StringBuffer();

		String filename = args[0];

		TreeMap<String, TreeMap<String, Double>> map = this.ParseFile(filename);

		Iterator<String> keys = map.keySet().iterator();

		String[] names = this.fieldNames();
		outputBuffer.append("Counter" + su.TAB + su.join(su.TAB, names) + '\n');

		while (keys.hasNext()) {
			String counter = keys.next();
			TreeMap<String, Double> entry = map.get(counter);
			Double[] values = new Double[names.length];
			for (int i=0; i < names.length; i++) {
				String name = names[i];
				values[i] = entry.get(name);
			}
			outputBuffer.append(this.printCompareLine(counter, values) + '\n');
		}
		this.log(LogLevel.ALWAYS, outputBuffer.toString());
	}


	/**
	 * This method formats one row in a comparison table. It creates a tab-delimited 
	 * string.
	 * @param title  Counter Name
	 * @param values  Values for columns
	 */
	public String printCompareLine(String title, Double[] values) {
		StringBuffer result = new StringBuffer();

		// Positions count across all groups' flattened columns, not within one group.
		final int smallStart = 5;   // First field to print in small format - Avged
		final int smallEnd = 10;      // Last field +1

		result.append(title);
		for (int i=0; i < values.length; i++) {
			String str;
			Double d = values[i];
			// NaN prints as "Div0".
			if (d.isNaN()) {
				str = "Div0";
			} else if (i >= smallStart && i < smallEnd) {
				str = su.smallFmt.format((values[i]));
			} else {
				str = su.bigFmt.format((values[i]));
			}
			result.append(su.TAB + str);
		}
		return result.toString();
	}

	/**
	 * This method makes a similar counter name for use when the diff report
	 * is run. It is more complicated, since we may want to avoid combining
	 * two different counters together. 
	 * 
	 * The updated logger does this for us:
	 * com.ibm.team.enterprise.systemtest.service.internal.TestApiService.getLabels 		11 	41 	22
	 * com.ibm.team.enterprise.systemtest.service.internal.TestApiService.getLabels(int, IItemHandle2[]) 	17 	15 	59
	 * com.ibm.team.enterprise.systemtest.service.internal.TestApiService.getLabels-v3[XRefVersioned] 	2 	1 	8		
	 * 
	 * Note: Do merging in a clear method, since it may not be appropriate
	 * for some file comparison reports.
	 * 
	 * @param original - counter name, may be well formed (a.b.c.X.method()) or not
	 * @return adjusted counter name using "_N" for version suffixes 
	 *          identified earlier in code
	 */
	private String adjustCounterName(String original) {
		// Examples: "com.ibm.team.x.Svc.get-v3_abc" becomes "team.x.Svc.get", and
		// "lombardi.Svc.call" becomes "com.ibm.team.lombardi.Svc.call".
		String counter = original;

		if (counter.contains("-v3_")) {
			counter = counter.replace("com.ibm.", "");
			int cut = counter.indexOf("-v3_");
			counter = counter.substring(0, cut);
		} else  if (counter.contains("-v4_")) {
			counter = counter.replace("com.ibm.", "");
			int cut = counter.indexOf("-v4_");
			counter = counter.substring(0, cut);
		} else if (! counter.startsWith("com.ibm.team")) {
			// Probably a lombardi name
			counter = "com.ibm.team." + counter;
		}

		//
		// Clean out any method name from partially well-formed entries
		// that may be outside com.ibm.team  like com.ibm.lombardi.call.serviceimpl.BusinessObjectCaseMgmtService.retrieve
		//
		counter = counter.replace("()", "");

		//
		// Canonicalize next one, since it is part of a JSP
		// com.ibm.team.vp.internal.interaction.applications.viewOrgDétailedDesign_jsp._jspService, 8, 263, 160, 20167, 40908
		counter = counter.replace(",", ";");
		// IF requested
		//    <td class='data'>com.ibm.team.filesystem.service.internal.FileSystemRpcService.getFileTreeByVersionable1</td>
		//<td class='data'>com.ibm.team.filesystem.service.internal.FileSystemRpcService.getFileTreeByVersionable3</td>

		String [] patterns = {
			"getFileTreeByVersionable",           // <td class='data'>com.ibm.team.filesystem.service.internal.p2p.rpc.FileSystemRpcService.getFileTreeByVersionable4</td>",
			"incrementalFileLoadStream",       // <td class='data'>com.ibm.team.filesystem.service.internal.packed.PackedService.incrementalFileLoadStream4</td>","","",
			"interpretChanges",
			"markAsMerged"
		};

		// This is static, so it is read once for all instances. If the setting cannot be read,
		// counters are merged.
		if (mergeCounterVersions == null) {
			// Read the setting only once
			try {
				mergeCounterVersions = Configuration.getBoolean("ANALYSIS_MERGE_COUNTERS");
			} catch (Exception e) {
				mergeCounterVersions = true;
			}
		}

		if (mergeCounterVersions) {
			// Jazz has several numbered versions of some services;
			// they are merged into one counter named with "_N"
			for (int p = 0; p < patterns.length; p++) {
				String base = patterns[p];
				// Example: "...getFileTreeByVersionable4" matches "4", which replaceAll turns into
				// "_N" wherever it occurs. A name ending in the bare base also gets "_N", so
				// numbered and unnumbered versions merge. Only the first matching pattern is
				// applied.
				String pattern = base + "(\\d+)";
				ArrayList<String> tokens = null;
				if ((tokens = su.match(counter, pattern, base)) != null) {
					counter = counter.replaceAll(tokens.get(1), "_N");
					return counter;
				} else if (counter.endsWith(base)) {
					counter = counter.replaceAll(base, base + "_N");
					this.log(LogLevel.FINEST, "Changing " + original + " to " + counter);
					return counter;
				}
			}
		}
		return counter;
	}
	private Double zdivide(Double dividend, Double divisor) {
		// A zero divisor gives 0.0 rather than Infinity or NaN.
		if (divisor == 0.0) {    // Beautify things by first checking identity
			return 0.0;
		} else {
			return (dividend)/(divisor);
		}
	}

	/**
	 * Computes value for a field in two maps of counter information 
	 * by deltas.
	 * 
	 * Note that missing after field defaults to value "after"
	 */
	private double deltaValue(String field, TreeMap<String, Double> beforeLine, TreeMap<String, Double> afterLine) {

		// A missing line counts as zero. When the after value is not larger, for instance after a
		// counter reset, the after value is returned as is. Example: before 50, after 20 gives 20,
		// and 50 and 50 gives 50.
		Double beforeValue =  beforeLine != null ? beforeLine.get(field) : 0.0;
		Double afterValue =  afterLine != null ? afterLine.get(field) : 0.0;
		if (afterValue > beforeValue) {
			return afterValue - beforeValue;
		} else {
			return afterValue;        // After is a timing error
		}
	}

	/**
	 * Computes value for a field in two maps of counter information 
	 * by summing.  Need to be able to handle diffs for long-running counters
	 * that have been missed somewhere along the way
	 */
	private double combinedValue(String field, TreeMap<String, Double> beforeLine, TreeMap<String, Double> afterLine) {

		// A missing line counts as zero, so counters missing from one archive still add up.
		Double beforeValue =  beforeLine != null ? beforeLine.get(field) : 0.0;
		Double afterValue =  afterLine != null ? afterLine.get(field) : 0.0;
		return  beforeValue + afterValue;
	}

	protected static void log(LogLevel level, String msg) {
		// A message prints only when its level's ordinal is not below debugLevel's.
		if (level.ordinal() >= debugLevel.ordinal() ) {
			System.out.println(msg);
		}
	}
}
