/*
 * Measures how much data a team repository holds and reports it per namespace and per item type.
 * main starts the team platform, logs in through login and fetches one footprint report with
 * getReport. Depending on start, it either writes a starting snapshot, or writes an end snapshot
 * and compares it with the earlier one. printStats and Stats2Dim sum the per-item-type reports
 * into totals and per-namespace maps, build a long text report and write the six totals to an XML
 * file; Stats2Dim also fills two caller-supplied tables. parse2, delta2, calculateDifference and
 * removeLetters read two such files back and subtract their values, print2 writes the result, and
 * sizes pass between these steps as strings made by bytesAsHumanReadable.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;
import com.ibm.team.scm.admin.common.ISCMAdminService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class RepositorySizingUtil {
	/**
	 * When true, main writes the starting snapshot; when false, it writes the end snapshot and
	 * compares it with the starting file, which an earlier run must already have left in
	 * outputDir.
	 */
	static Boolean start = true;
	int test=70;
	//set the variable for the name of the user for whom login happens
	static String userName="RPPUSR1";
	static final String REPOSITORY_ADDRESS ="https://localhost/jazz";	
	/**
	 * File names are built by plain string concatenation, so this directory must keep its trailing
	 * separator; main and print2 both build paths from it.
	 */
	static String outputDir="C:\\temp\\";
	static StringUtils su = StringUtils.factory();
	 
	/**
	 * TeamPlatform.startup must run before login and any repository call. The shutdown at the end
	 * still runs after a caught exception, because both catch blocks only print the stack trace
	 * and fall through.
	 */
	public static void main(String[] args) {
		TeamPlatform.startup();
		ITeamRepository repo = null;
		IRepoFootprintReport report1 = null;
		try {
		
			repo = login(null);
			report1 = getReport(repo, null);
			
			// Build two output filenames
			String file1 = outputDir + "stats_start.xml";
			// file2 is only written on the end branch, and that branch also reads file1, so the
			// starting run has to have written it first.
			String file2 = outputDir + "stats_end.xml";
			// If 'true' use file1 as the starting state stats
			if(start)
			{
					// Produce an XML file of the basic data         
		    		System.out.println(printStats(report1, file1));
											
			}
			else
			{
				// Write the end state file
				//   Then subtract file1 from file2
				System.out.println(printStats(report1, file2));// ...print the final state
				
				System.out.println("\n\nPRINTING DELTA REPORT\n");		
				// parse2 reads each file into a name-to-value map, delta2 subtracts the start
				// value from the end value for each name, and print2 writes stats_delta.xml and
				// returns the text printed here.
				System.out.println(print2(delta2(parse2(file1), parse2(file2))));// ...print the delta of the statistics
			}
						
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		} 
		catch (Exception e1) {		
			e1.printStackTrace();
		}
		
		TeamPlatform.shutdown();
	
	}
	/**
	 * Holds the six totals and their per-namespace sums for one report; calculateReportSummary
	 * fills it and compareReports reads only the totals.
	 */
	public static class ReportSummary
	{
		long totalStates = 0;
		long totalSize = 0;
		long totalORMSize = 0;
		long totalContent = 0;
		long totalStoredContent = 0;
		long totalItems = 0;
		
		/**
		 * Each map holds, for every namespace, the sum over its item types of the matching total,
		 * so the values of one map add up to that total.
		 */
		Map<String, Long> namespaceStates = new HashMap<String, Long>();
		Map<String, Long> namespaceSize = new HashMap<String, Long>();
		Map<String, Long> namespaceORMSize = new HashMap<String, Long>();
		Map<String, Long> namespaceContent = new HashMap<String, Long>();
		Map<String, Long> namespaceStoredContent = new HashMap<String, Long>();
		Map<String, Long> namespaceItems = new HashMap<String, Long>();
	}
	
	/**
	 * The cast requires the repository object to also implement IClientLibraryContext, or a
	 * ClassCastException is thrown; a single service call returns the footprint for all item
	 * types.
	 */
	public static IRepoFootprintReport getReport(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		ISCMAdminService service =
			(ISCMAdminService)((IClientLibraryContext)repo).getServiceInterface(ISCMAdminService.class);
		IRepoFootprintReport report = service.getRepoFootprintReport();
		return report;
	}
	
	/**
	 * Sums each report through calculateReportSummary and subtracts report1 from report2.
	 * Shrinking sizes come out negative, and bytesAsHumanReadable only picks a unit for amounts
	 * above 1024, so a drop of 2048 bytes prints as "-2048B".
	 */
	public static String compareReports(IRepoFootprintReport report1, IRepoFootprintReport report2) {

		ReportSummary result1 = calculateReportSummary(report1);
		ReportSummary result2 = calculateReportSummary(report2);
		
		StringBuilder b = new StringBuilder();
		// The Formatter writes into b, so text from f.format and from b.append land in the same
		// buffer in call order.
		Formatter f = new Formatter(b);
		
		b.append("Added states: ");
		b.append(Long.toString(result2.totalStates - result1.totalStates));
	
		b.append("\nAdded items: ");
		b.append(Long.toString(result2.totalItems - result1.totalItems));
		f.flush();
	
		b.append("\nAdded size: ");
		bytesAsHumanReadable(result2.totalSize - result1.totalSize, b, f);
		b.append("\nAdded ORM size: ");
		bytesAsHumanReadable(result2.totalORMSize - result1.totalORMSize, b, f);
		b.append("\nAdded content size: ");
		bytesAsHumanReadable(result2.totalContent - result1.totalContent, b, f);
		b.append("\nAdded stored (compressed) content size: ");
		bytesAsHumanReadable(result2.totalStoredContent - result1.totalStoredContent, b, f);
		f.flush();
		
		b.append("\n");
		
		return b.toString();
	}
	
	/**
	 * Prints a text report and writes an XML snapshot for one footprint report. A first pass over
	 * the item-type reports fills the totals and six per-namespace maps. The text then gives
	 * totals and averages, one block per namespace, and one block per item type with its share of
	 * the total and of its namespace. Only the six totals go into the XML file, and the text is
	 * returned even if the file write fails.
	 */
	@Deprecated
	public static String printStats(IRepoFootprintReport report, String fileName) throws TeamRepositoryException {

		long totalStates = 0;
		long totalSize = 0;
		long totalORMSize = 0;
		long totalContent = 0;
		long totalStoredContent = 0;
		long totalItems = 0;
		
		Map<String, Long> namespaceStates = new HashMap<String, Long>();
		Map<String, Long> namespaceSize = new HashMap<String, Long>();
		Map<String, Long> namespaceORMSize = new HashMap<String, Long>();
		Map<String, Long> namespaceContent = new HashMap<String, Long>();
		Map<String, Long> namespaceStoredContent = new HashMap<String, Long>();
		Map<String, Long> namespaceItems = new HashMap<String, Long>();
		
		// This pass has to finish before any output, because every percentage divides by the
		// totals and the namespace sums it builds.
		for (IItemTypeFootprintReport itemReport : (List<IItemTypeFootprintReport>) report.getItemTypeFootprintReports()) {
			
			long states = itemReport.getNumStates();
			long items = itemReport.getNumItems();
			long size = itemReport.getSize();
			long ormSize = itemReport.getOrmSize();
			long content = itemReport.getContentSize();
			long storedContent = itemReport.getPersistedContentSize();
			
			totalStates += states;
			totalItems += items;
			totalSize += size;
			totalORMSize += ormSize;
			totalContent += content;
			totalStoredContent += storedContent;
			
			String namespace = itemReport.getNamespace();
			
			updateNamespaceStat(namespaceStates, namespace, states);
			updateNamespaceStat(namespaceItems, namespace, items);
			updateNamespaceStat(namespaceSize, namespace, size);
			updateNamespaceStat(namespaceORMSize, namespace, ormSize);
			updateNamespaceStat(namespaceContent, namespace, content);
			updateNamespaceStat(namespaceStoredContent, namespace, storedContent);
		}
		
		StringBuilder b = new StringBuilder();
		Formatter f = new Formatter(b);
		// One Total element per line, each with name before value, is the layout parse2 splits on
		// quote characters; the opening and closing tags contain "repository", which parse2 skips.
		String output = "<repository_metrics>\n";
		// value is also used as temp. xml attribute declaration for values
		String value="";
			
		b.append("Total number of states: ");
		value=Long.toString(totalStates);
		b.append(value);
		output += "<Total name=\"states\" value=\""+value+"\" />\n";
		
		b.append("\nTotal number of items: ");
		value=Long.toString(totalItems);
		b.append(value);
		output += "<Total name=\"items\" value=\""+value+"\" />\n";
		
		b.append("\nAverage number of states per item: ");
		// average returns 0 when the divisor is 0, so a report with no items prints 0.00 rather
		// than NaN or Infinity.
		f.format("%.2f", average(totalStates, totalItems));
		f.flush();
		
		b.append("\nTotal size: ");
		// The XML gets the same human-readable string that is appended to b, such as "1.43MB"
		// rather than a byte count, so calculateDifference has to turn units back into bytes.
		value=bytesAsHumanReadable(totalSize, b, f);
		output += "<Total name=\"size\" value=\""+value+"\" />\n";
		
		b.append("\nAverage size per state: ");
		bytesAsHumanReadable((long)average(totalSize, totalStates), b, f);
		b.append("\nAverage size per item: ");
		bytesAsHumanReadable((long)average(totalSize, totalItems), b, f);
		
		b.append("\nTotal ORM size: ");
		value=bytesAsHumanReadable(totalORMSize, b, f);
		output += "<Total name=\"ORM size\" value=\""+value+"\" />\n";
		b.append("\nAverage ORM size per item: ");
		bytesAsHumanReadable((long)average(totalORMSize, totalItems), b, f);
		
		b.append("\nTotal content size: ");
		value=bytesAsHumanReadable(totalContent, b, f);
		output += "<Total name=\"content size\" value=\""+value+"\" />\n";
		b.append("\nAverage content size per state: ");
		bytesAsHumanReadable((long)average(totalContent, totalStates), b, f);
		b.append("\nAverage content size per item: ");
		bytesAsHumanReadable((long)average(totalContent, totalItems), b, f);
		
		b.append("\nTotal stored (compressed) content size: ");
		value = bytesAsHumanReadable(totalStoredContent, b, f);
		output += "<Total name=\"compressed content size\" value=\""+value+"\" />\n";
		b.append("\nAverage stored (compressed) content size per state: ");
		bytesAsHumanReadable((long)average(totalStoredContent, totalStates), b, f);
		b.append("\nAverage stored (compressed) content size per item: ");
		bytesAsHumanReadable((long)average(totalStoredContent, totalItems), b, f);
		
		b.append("\nAverage compression ratio: ");
		// Compression ratio is stored over original content size; 300 stored bytes of 1200 content
		// bytes gives 0.25, and with no content the fallback of 1 prints 1.00.
		f.format("%.2f", average(totalStoredContent, totalContent, 1));
		f.flush();
		
		b.append("\n");
		
		// Namespaces come out in HashMap iteration order, which is not sorted and can differ
		// between runs.
		for (Map.Entry<String, Long> e : namespaceStates.entrySet()) {
			String namespace = e.getKey();
			long states = e.getValue();
			// Every key of namespaceStates was put into all six maps by the same loop, so these
			// lookups find a value and unboxing succeeds.
			long items = namespaceItems.get(namespace);
			long size = namespaceSize.get(namespace);
			long ormSize = namespaceORMSize.get(namespace);
			long content = namespaceContent.get(namespace);
			long storedContent = namespaceStoredContent.get(namespace);
			
			b.append("Stats for namespace ");
			b.append(namespace);
			
			b.append("\n  Number of states: ");
			b.append(Long.toString(states));
			b.append("\n    Percentage of total: ");
			// Multiplying by 100.0 turns the count into a double before the division; 250 states
			// out of 1000 prints 25.00.
			f.format("%.2f", average(states*100.0, totalStates));
			f.flush();
			
			b.append("%\n  Number of items: ");
			b.append(Long.toString(items));
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(items*100.0, totalItems));
			f.flush();
			
			b.append("%\n  Average number of states per item: ");
			f.format("%.2f", average(states, items));
			f.flush();
			
			b.append("\n  Size: ");
			bytesAsHumanReadable(size, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(size*100.0, totalSize));
			f.flush();
			
			b.append("%\n  Average size per state: ");
			bytesAsHumanReadable((long)average(size, states), b, f);
			b.append("\n  Average size per item: ");
			bytesAsHumanReadable((long)average(size, items), b, f);
			
			b.append("\n  ORM Size: ");
			bytesAsHumanReadable(ormSize, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(ormSize*100.0, totalORMSize));
			f.flush();
			
			b.append("%\n  Average ORM size per item: ");
			bytesAsHumanReadable((long)average(ormSize, items), b, f);
			
			b.append("\n  Content size: ");
			bytesAsHumanReadable(content, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(content*100.0, totalContent));
			f.flush();
			
			b.append("%\n  Average content size per state: ");
			bytesAsHumanReadable((long)average(content, states), b, f);
			b.append("\n  Average content size per item: ");
			bytesAsHumanReadable((long)average(content, items), b, f);
			
			b.append("\n  Stored (compressed) content size: ");
			bytesAsHumanReadable(storedContent, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(storedContent*100.0, totalStoredContent));
			f.flush();
			
			b.append("%\n  Average stored (compressed) content size per state: ");
			bytesAsHumanReadable((long)average(storedContent, states), b, f);
			b.append("\n  Average stored (compressed) content size per item: ");
			bytesAsHumanReadable((long)average(storedContent, items), b, f);
			
			b.append("\n  Average compression ratio: ");
			f.format("%.2f", average(storedContent, content, 1));
			f.flush();
			
			b.append("\n");
		}
		
		// Walks the item-type list a second time, so the list must still hold the same entries as
		// in the first pass, or the namespace lookups below may not match.
		for (IItemTypeFootprintReport itemReport : (List<IItemTypeFootprintReport>) report.getItemTypeFootprintReports()) {
			String namespace = itemReport.getNamespace();
			
			long states = itemReport.getNumStates();
			long items = itemReport.getNumItems();
			long size = itemReport.getSize();
			long ormSize = itemReport.getOrmSize();
			long content = itemReport.getContentSize();
			long storedContent = itemReport.getPersistedContentSize();
			
			// These are the sums for this item's own namespace, used as divisors for each
			// "Percentage of namespace" line.
			double nStates = namespaceStates.get(namespace);
			double nItems = namespaceItems.get(namespace);
			double nSize  = namespaceSize.get(namespace);
			double nORMSize = namespaceORMSize.get(namespace);
			double nContent = namespaceContent.get(namespace);
			double nStoredContent = namespaceStoredContent.get(namespace);
			
			b.append("Stats for item type ");
			b.append(namespace);
			b.append("#");
			b.append(itemReport.getName());
			
			b.append("\n  Number of states: ");
			b.append(Long.toString(states));
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(states*100.0, totalStates));
			f.flush();
			
			b.append("%\n    Percentage of namespace: ");
			f.format("%.2f", average(states*100.0, nStates));
			f.flush();
			
			b.append("%\n  Number of items: ");
			b.append(Long.toString(items));
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(items*100.0, totalItems));
			f.flush();
			
			b.append("%\n    Percentage of namespace: ");
			f.format("%.2f", average(items*100.0, nItems));
			f.flush();
			
			b.append("%\n  Average number of states per item: ");
			f.format("%.2f", average(states, items));
			f.flush();
			
			b.append("\n  Size: ");
			bytesAsHumanReadable(size, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(size*100.0, totalSize));
			f.flush();
			
			b.append("%\n    Percentage of namespace: ");
			f.format("%.2f", average(size*100.0, nSize));
			f.flush();
			
			b.append("%\n  Average size per state: ");
			bytesAsHumanReadable((long)average(size, states), b, f);
			b.append("\n  Average size per item: ");
			bytesAsHumanReadable((long)average(size, items), b, f);
			
			b.append("\n  ORM Size: ");
			bytesAsHumanReadable(ormSize, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(ormSize*100.0, totalORMSize));
			f.flush();
			
			b.append("%\n    Percentage of namespace: ");
			f.format("%.2f", average(ormSize*100.0, nORMSize));
			f.flush();
			
			b.append("%\n  Average ORM size per item: ");
			bytesAsHumanReadable((long)average(ormSize, items), b, f);
			
			b.append("\n  Content size: ");
			bytesAsHumanReadable(content, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(content*100.0, totalContent));
			f.flush();
			
			b.append("%\n    Percentage of namespace: ");
			f.format("%.2f", average(content*100.0, nContent));
			f.flush();
			
			b.append("%\n  Average content size per state: ");
			bytesAsHumanReadable((long)average(content, states), b, f);
			b.append("\n  Average content size per item: ");
			bytesAsHumanReadable((long)average(content, items), b, f);
			
			b.append("\n  Stored (compressed) content size: ");
			bytesAsHumanReadable(storedContent, b, f);
			b.append("\n    Percentage of total: ");
			f.format("%.2f", average(storedContent*100.0, totalStoredContent));
			f.flush();
			
			b.append("%\n    Percentage of namespace: ");
			f.format("%.2f", average(storedContent*100.0, nStoredContent));
			f.flush();
			
			b.append("%\n  Average stored (compressed) content size per state: ");
			bytesAsHumanReadable((long)average(storedContent, states), b, f);
			b.append("\n  Average stored (compressed) content size per item: ");
			bytesAsHumanReadable((long)average(storedContent, items), b, f);
			
			b.append("\n  Average compression ratio: ");
			f.format("%.2f", average(storedContent, content, 1));
			f.flush();
			
			b.append("\n");
		}
		output += "</repository_metrics>";
		if(output!=null)
		{
			try
			{
				// A failed write is only printed, so the caller still gets the text report without
				// any sign that the file is missing.
				FileSystemUtils.writeFile(fileName, output);
			}
			catch (IOException e1)
			
			{
				e1.printStackTrace();
			}
		}
		return b.toString();
	}
	// This is the 2dim arraylist version
		public static String Stats2Dim(IRepoFootprintReport report, String fileName, ArrayList<ArrayList<String>> StatsList, ArrayList<ArrayList<String>> itemStatsList) throws TeamRepositoryException {

			// Produces the same text report and XML file as printStats and also appends rows to
			// the two lists: one row per namespace to StatsList and one row per item type to
			// itemStatsList. A header row of column names goes first, but only when a list arrives
			// empty.
			long totalStates = 0;
			long totalSize = 0;
			long totalORMSize = 0;
			long totalContent = 0;
			long totalStoredContent = 0;
			long totalItems = 0;
			
			Map<String, Long> namespaceStates = new HashMap<String, Long>();
			Map<String, Long> namespaceSize = new HashMap<String, Long>();
			Map<String, Long> namespaceORMSize = new HashMap<String, Long>();
			Map<String, Long> namespaceContent = new HashMap<String, Long>();
			Map<String, Long> namespaceStoredContent = new HashMap<String, Long>();
			Map<String, Long> namespaceItems = new HashMap<String, Long>();
			
			for (IItemTypeFootprintReport itemReport : (List<IItemTypeFootprintReport>) report.getItemTypeFootprintReports()) {
				
				long states = itemReport.getNumStates();
				long items = itemReport.getNumItems();
				long size = itemReport.getSize();
				long ormSize = itemReport.getOrmSize();
				long content = itemReport.getContentSize();
				long storedContent = itemReport.getPersistedContentSize();
				
				totalStates += states;
				totalItems += items;
				totalSize += size;
				totalORMSize += ormSize;
				totalContent += content;
				totalStoredContent += storedContent;
				
				String namespace = itemReport.getNamespace();
				
				updateNamespaceStat(namespaceStates, namespace, states);
				updateNamespaceStat(namespaceItems, namespace, items);
				updateNamespaceStat(namespaceSize, namespace, size);
				updateNamespaceStat(namespaceORMSize, namespace, ormSize);
				updateNamespaceStat(namespaceContent, namespace, content);
				updateNamespaceStat(namespaceStoredContent, namespace, storedContent);
			}
			
			StringBuilder b = new StringBuilder();
			Formatter f = new Formatter(b);
			String output = "<repository_metrics>\n";
			// value is also used as temp. xml attribute declaration for values
			String value="";
				
			b.append("Total number of states: ");
			value=Long.toString(totalStates);
			b.append(value);
			output += "<Total name=\"states\" value=\""+value+"\" />\n";
			
			b.append("\nTotal number of items: ");
			value=Long.toString(totalItems);
			b.append(value);
			output += "<Total name=\"items\" value=\""+value+"\" />\n";
			
			b.append("\nAverage number of states per item: ");
			f.format("%.2f", average(totalStates, totalItems));
			f.flush();
			
			b.append("\nTotal size: ");
			value=bytesAsHumanReadable(totalSize, b, f);
			output += "<Total name=\"size\" value=\""+value+"\" />\n";
			
			b.append("\nAverage size per state: ");
			bytesAsHumanReadable((long)average(totalSize, totalStates), b, f);
			b.append("\nAverage size per item: ");
			bytesAsHumanReadable((long)average(totalSize, totalItems), b, f);
			
			b.append("\nTotal ORM size: ");
			value=bytesAsHumanReadable(totalORMSize, b, f);
			output += "<Total name=\"ORM size\" value=\""+value+"\" />\n";
			b.append("\nAverage ORM size per item: ");
			bytesAsHumanReadable((long)average(totalORMSize, totalItems), b, f);
			
			b.append("\nTotal content size: ");
			value=bytesAsHumanReadable(totalContent, b, f);
			output += "<Total name=\"content size\" value=\""+value+"\" />\n";
			b.append("\nAverage content size per state: ");
			bytesAsHumanReadable((long)average(totalContent, totalStates), b, f);
			b.append("\nAverage content size per item: ");
			bytesAsHumanReadable((long)average(totalContent, totalItems), b, f);
			
			b.append("\nTotal stored (compressed) content size: ");
			value = bytesAsHumanReadable(totalStoredContent, b, f);
			output += "<Total name=\"compressed content size\" value=\""+value+"\" />\n";
			b.append("\nAverage stored (compressed) content size per state: ");
			bytesAsHumanReadable((long)average(totalStoredContent, totalStates), b, f);
			b.append("\nAverage stored (compressed) content size per item: ");
			bytesAsHumanReadable((long)average(totalStoredContent, totalItems), b, f);
			
			b.append("\nAverage compression ratio: ");
			f.format("%.2f", average(totalStoredContent, totalContent, 1));
			f.flush();
			
			b.append("\n");
			
			// "#.###" prints at most three decimals and drops trailing zeros, so 33.33333 becomes
			// "33.333" and 12.5 stays "12.5".
			DecimalFormat fmatDec = new DecimalFormat("#.###");
			// Namespace stats
			for (Map.Entry<String, Long> e : namespaceStates.entrySet()) {
				// The header and the data row are filled in the same order, so the i-th header
				// names the i-th cell; a new column has to be added to both at the same point.
				ArrayList<String> curArrayList = new ArrayList<String>();
				ArrayList<String> headerLine = new ArrayList<String>();
				
				String namespace = e.getKey();
				long states = e.getValue();
				long items = namespaceItems.get(namespace);
				long size = namespaceSize.get(namespace);
				long ormSize = namespaceORMSize.get(namespace);
				long content = namespaceContent.get(namespace);
				long storedContent = namespaceStoredContent.get(namespace);
				
				b.append("Stats for namespace ");
				b.append(namespace);
				headerLine.add("namespace");
				curArrayList.add(namespace);
				
				b.append("\n  Number of states: ");
				b.append(Long.toString(states));
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(states*100.0, totalStates));
				f.flush();
				headerLine.add("states");
				curArrayList.add(Long.toString(states));
				headerLine.add("states_prct_total");
				// Table cells use fmatDec while the text uses "%.2f", so one value can read 33.333
				// in the table and 33.33 in the text.
				curArrayList.add(fmatDec.format(average(states*100.0, totalStates)));
				
				
				b.append("%\n  Number of items: ");
				b.append(Long.toString(items));
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(items*100.0, totalItems));
				f.flush();
				
				b.append("%\n  Average number of states per item: ");
				f.format("%.2f", average(states, items));
				f.flush();
				headerLine.add("items");
				curArrayList.add(Long.toString(items));
				headerLine.add("items_prct_total");
				curArrayList.add(fmatDec.format(average(items*100.0, totalItems)));
				headerLine.add("ave_states_per_items");
				curArrayList.add(fmatDec.format(average(states, items)));
				
				b.append("\n  Size: ");
				bytesAsHumanReadable(size, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(size*100.0, totalSize));
				f.flush();
				
				b.append("%\n  Average size per state: ");
				bytesAsHumanReadable((long)average(size, states), b, f);
				b.append("\n  Average size per item: ");
				bytesAsHumanReadable((long)average(size, items), b, f);
				
				headerLine.add("size");
				curArrayList.add(Long.toString(size));
				headerLine.add("size_prct_total");
				curArrayList.add(fmatDec.format(average(size*100.0, totalSize)));
				headerLine.add("size_ave_per_state");
				// Namespace rows keep per-state and per-item size averages as decimals in bytes,
				// while item-type rows truncate the same kind of average to whole bytes with
				// Long.toString.
				curArrayList.add(fmatDec.format(average(size, states)));
				headerLine.add("size_ave_per_item");
				curArrayList.add(fmatDec.format(average(size, items)));
				
				
				b.append("\n  ORM Size: ");
				bytesAsHumanReadable(ormSize, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(ormSize*100.0, totalORMSize));
				f.flush();
				
				b.append("%\n  Average ORM size per item: ");
				bytesAsHumanReadable((long)average(ormSize, items), b, f);
				
				headerLine.add("orm_size");
				curArrayList.add(Long.toString(ormSize));
				headerLine.add("orm_size_prct_total");
				curArrayList.add(fmatDec.format(average(ormSize*100.0, totalORMSize)));
				headerLine.add("orm_size_ave_per_item");
				curArrayList.add(fmatDec.format(average(ormSize, items)));
				
				b.append("\n  Content size: ");
				bytesAsHumanReadable(content, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(content*100.0, totalContent));
				f.flush();
				
				b.append("%\n  Average content size per state: ");
				bytesAsHumanReadable((long)average(content, states), b, f);
				b.append("\n  Average content size per item: ");
				bytesAsHumanReadable((long)average(content, items), b, f);
				
				headerLine.add("content_size");
				curArrayList.add(Long.toString(content));
				headerLine.add("content_size_prct_total");
				curArrayList.add(fmatDec.format(average(content*100.0, totalContent)));
				headerLine.add("content_size_ave_per_state");
				curArrayList.add(fmatDec.format(average(content, states)));
				headerLine.add("content_size_ave_per_item");
				curArrayList.add(fmatDec.format(average(content, items)));
				
				b.append("\n  Stored (compressed) content size: ");
				bytesAsHumanReadable(storedContent, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(storedContent*100.0, totalStoredContent));
				f.flush();
				
				b.append("%\n  Average stored (compressed) content size per state: ");
				bytesAsHumanReadable((long)average(storedContent, states), b, f);
				b.append("\n  Average stored (compressed) content size per item: ");
				bytesAsHumanReadable((long)average(storedContent, items), b, f);
				
				b.append("\n  Average compression ratio: ");
				f.format("%.2f", average(storedContent, content, 1));
				f.flush();
				
				b.append("\n");
				headerLine.add("stored_content_size");
				curArrayList.add(Long.toString(storedContent));
				headerLine.add("stored_content_size_prct_total");
				curArrayList.add(fmatDec.format(average(storedContent*100.0, totalStoredContent)));
				headerLine.add("stored_content_size_ave_per_state");
				curArrayList.add(fmatDec.format(average(storedContent, states)));
				headerLine.add("stored_content_size_ave_per_item");
				curArrayList.add(fmatDec.format(average(storedContent, items)));
				headerLine.add("stored_content_size_ave_compression");
				curArrayList.add(fmatDec.format(average(storedContent, content, 1)));
				// The header is added only while the list is empty, so a caller reusing the list
				// over several reports gets one header at the top; in every other pass the header
				// built here is discarded.
				if(StatsList.size()==0)
				{
					StatsList.add(headerLine);
				}
				StatsList.add(curArrayList);
			}
			
			// Item stats start
			for (IItemTypeFootprintReport itemReport : (List<IItemTypeFootprintReport>) report.getItemTypeFootprintReports()) {
				ArrayList<String> curArrayList = new ArrayList<String>();
				ArrayList<String> headerLine = new ArrayList<String>();
				
				String namespace = itemReport.getNamespace();
				
				long states = itemReport.getNumStates();
				long items = itemReport.getNumItems();
				long size = itemReport.getSize();
				long ormSize = itemReport.getOrmSize();
				long content = itemReport.getContentSize();
				long storedContent = itemReport.getPersistedContentSize();
				
				double nStates = namespaceStates.get(namespace);
				double nItems = namespaceItems.get(namespace);
				double nSize  = namespaceSize.get(namespace);
				double nORMSize = namespaceORMSize.get(namespace);
				double nContent = namespaceContent.get(namespace);
				double nStoredContent = namespaceStoredContent.get(namespace);
				
				b.append("Stats for item type ");
				b.append(namespace);
				b.append("#");
				b.append(itemReport.getName());
				// The first column joins namespace and item-type name with '#', matching the label
				// in the text report.
				headerLine.add("namespace#item");
				curArrayList.add(namespace+"#"+itemReport.getName());
				
				b.append("\n  Number of states: ");
				b.append(Long.toString(states));
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(states*100.0, totalStates));
				f.flush();
				
				b.append("%\n    Percentage of namespace: ");
				f.format("%.2f", average(states*100.0, nStates));
				f.flush();
				headerLine.add("states");
				curArrayList.add(Long.toString(states));
				headerLine.add("states_prct_total");
				curArrayList.add(fmatDec.format(average(states*100.0, totalStates)));
				headerLine.add("states_prct_namespace");
				curArrayList.add(fmatDec.format(average(states*100.0, nStates)));
				
				b.append("%\n  Number of items: ");
				b.append(Long.toString(items));
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(items*100.0, totalItems));
				f.flush();
				
				b.append("%\n    Percentage of namespace: ");
				f.format("%.2f", average(items*100.0, nItems));
				f.flush();
				
				b.append("%\n  Average number of states per item: ");
				f.format("%.2f", average(states, items));
				f.flush();
				headerLine.add("items");
				curArrayList.add(Long.toString(items));
				headerLine.add("items_prct_total");
				curArrayList.add(fmatDec.format(average(items*100.0, totalItems)));
				headerLine.add("items_prct_namespace");
				curArrayList.add(fmatDec.format(average(items*100.0, nItems)));
				headerLine.add("ave_states_per_item");
				curArrayList.add(fmatDec.format(average(states, items)));
				
				b.append("\n  Size: ");
				bytesAsHumanReadable(size, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(size*100.0, totalSize));
				f.flush();
				
				b.append("%\n    Percentage of namespace: ");
				f.format("%.2f", average(size*100.0, nSize));
				f.flush();
				
				b.append("%\n  Average size per state: ");
				bytesAsHumanReadable((long)average(size, states), b, f);
				b.append("\n  Average size per item: ");
				bytesAsHumanReadable((long)average(size, items), b, f);
				
				headerLine.add("size");
				curArrayList.add(Long.toString(size));
				headerLine.add("size_prct_total");
				curArrayList.add(fmatDec.format(average(size*100.0, totalSize)));
				headerLine.add("size_prct_namespace");
				curArrayList.add(fmatDec.format(average(size*100.0, nSize)));
				headerLine.add("size_ave_per_state");
				// The cast truncates toward zero, so an average of 1536.75 bytes is stored as
				// "1536".
				curArrayList.add(Long.toString((long)average(size, states)));
				headerLine.add("size_ave_per_item");
				curArrayList.add(Long.toString((long)average(size, items)));
							
				b.append("\n  ORM Size: ");
				bytesAsHumanReadable(ormSize, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(ormSize*100.0, totalORMSize));
				f.flush();
				
				b.append("%\n    Percentage of namespace: ");
				f.format("%.2f", average(ormSize*100.0, nORMSize));
				f.flush();
				
				b.append("%\n  Average ORM size per item: ");
				bytesAsHumanReadable((long)average(ormSize, items), b, f);
				
				headerLine.add("orm_size");
				curArrayList.add(Long.toString(ormSize));
				headerLine.add("orm_size_prct_total");
				curArrayList.add(fmatDec.format(average(ormSize*100.0, totalORMSize)));
				headerLine.add("orm_size_prct_namespace");
				curArrayList.add(fmatDec.format(average(ormSize*100.0, nORMSize)));
				headerLine.add("orm_size_ave_per_item");
				curArrayList.add(Long.toString((long)average(ormSize, items)));
				
				b.append("\n  Content size: ");
				bytesAsHumanReadable(content, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(content*100.0, totalContent));
				f.flush();
				
				b.append("%\n    Percentage of namespace: ");
				f.format("%.2f", average(content*100.0, nContent));
				f.flush();
				
				b.append("%\n  Average content size per state: ");
				bytesAsHumanReadable((long)average(content, states), b, f);
				b.append("\n  Average content size per item: ");
				bytesAsHumanReadable((long)average(content, items), b, f);
				
				headerLine.add("content_size");
				curArrayList.add(Long.toString(content));
				headerLine.add("content_size_prct_total");
				curArrayList.add(fmatDec.format(average(content*100.0, totalContent)));
				headerLine.add("content_size_prct_namespace");
				curArrayList.add(fmatDec.format(average(content*100.0, nContent)));
				headerLine.add("content_size_ave_per_state");
				curArrayList.add(Long.toString((long)average(content, states)));
				headerLine.add("content_size_ave_per_item");
				curArrayList.add(Long.toString((long)average(content, items)));
				
				b.append("\n  Stored (compressed) content size: ");
				bytesAsHumanReadable(storedContent, b, f);
				b.append("\n    Percentage of total: ");
				f.format("%.2f", average(storedContent*100.0, totalStoredContent));
				f.flush();
				
				b.append("%\n    Percentage of namespace: ");
				f.format("%.2f", average(storedContent*100.0, nStoredContent));
				f.flush();
				
				b.append("%\n  Average stored (compressed) content size per state: ");
				bytesAsHumanReadable((long)average(storedContent, states), b, f);
				b.append("\n  Average stored (compressed) content size per item: ");
				bytesAsHumanReadable((long)average(storedContent, items), b, f);
				
				b.append("\n  Average compression ratio: ");
				f.format("%.2f", average(storedContent, content, 1));
				f.flush();
				
				b.append("\n");
				
				headerLine.add("stored_content");
				curArrayList.add(Long.toString(storedContent));
				headerLine.add("stored_content_prct_total");
				curArrayList.add(fmatDec.format(average(storedContent*100.0, totalStoredContent)));
				headerLine.add("stored_content_prct_namespace");
				curArrayList.add(fmatDec.format(average(storedContent*100.0, nStoredContent)));
				headerLine.add("stored_content_ave_per_state");
				curArrayList.add(Long.toString((long)average(storedContent, states)));
				headerLine.add("stored_content_ave_per_item");
				curArrayList.add(Long.toString((long)average(storedContent, items)));
				headerLine.add("stored_content_ave_compression");
				curArrayList.add(fmatDec.format(average(storedContent, content, 1)));
				if(itemStatsList.size()==0)
				{
					// Add the list of headers line in the first element only
					itemStatsList.add(headerLine);
				}
				// Always add the current item list of data elements
				itemStatsList.add(curArrayList);
			}// Item stat end
			output += "</repository_metrics>";
			if(output!=null)
			{
				try
				{
					// As in printStats, a write failure is only printed and the text report is
					// still returned.
					FileSystemUtils.writeFile(fileName, output);
				}
				catch (IOException e1)
				
				{
					e1.printStackTrace();
				}
			}
			return b.toString();
		}
	/**
	 * Runs the same summing pass as printStats, but stores the results in a ReportSummary so two
	 * reports can be compared.
	 */
	private static ReportSummary calculateReportSummary(IRepoFootprintReport report) {
		
		ReportSummary summary = new ReportSummary();
		
		for (IItemTypeFootprintReport itemReport : (List<IItemTypeFootprintReport>) report.getItemTypeFootprintReports()) {
			
			long states = itemReport.getNumStates();
			long items = itemReport.getNumItems();
			long size = itemReport.getSize();
			long ormSize = itemReport.getOrmSize();
			long content = itemReport.getContentSize();
			long storedContent = itemReport.getPersistedContentSize();
			
			summary.totalStates += states;
			summary.totalItems += items;
			summary.totalSize += size;
			summary.totalORMSize += ormSize;
			summary.totalContent += content;
			summary.totalStoredContent += storedContent;
			
			String namespace = itemReport.getNamespace();
			
			updateNamespaceStat(summary.namespaceStates, namespace, states);
			updateNamespaceStat(summary.namespaceItems, namespace, items);
			updateNamespaceStat(summary.namespaceSize, namespace, size);
			updateNamespaceStat(summary.namespaceORMSize, namespace, ormSize);
			updateNamespaceStat(summary.namespaceContent, namespace, content);
			updateNamespaceStat(summary.namespaceStoredContent, namespace, storedContent);
		}
		
		return summary;
	}
	
	// Handle a 0 parameter
	private static double average(double d, double q) {
		// The zero check replaces a division that would otherwise give NaN or Infinity with 0.
		if (q == 0) return 0;
		return d / q;
	}
	
	private static double average(double d, double q, double n) {
		// n is returned when the divisor is zero; callers pass 1, so an empty compression ratio
		// reads as 1.
		if (q == 0) return n;
		return d / q;
	}
	
	/**
	 * The first value for a namespace is stored as is and later ones are added; item types with 3
	 * and then 5 states in one namespace leave 8.
	 */
	private static void updateNamespaceStat(Map<String, Long> namespaceStat, String namespace, long nextSize) {
		Long size = namespaceStat.get(namespace);
		if (size == null) size = nextSize;
		else size += nextSize;
		namespaceStat.put(namespace, size);
	}
	
	// HumanReadableSizeHelper {
	final static double statisticalDivisors[] = { 1024, 1048576, 1073741824, 1099511627776D, 1125899906842624D };
	/**
	 * Parallel to statisticalDivisors: the suffix at index i goes with divisor i, powers of 1024
	 * from KB to PB, and removeLetters encodes that index as i + 1.
	 */
	final static String   statisticalSuffixes[] = { "KB", "MB", "GB", "TB", "PB" };
	
	/**
	 * Tries divisors from PB down and uses the first one the amount strictly exceeds, so 1,500,000
	 * becomes "1.43MB" while exactly 1024 stays "1024B". The formatted text goes into b through f
	 * and is also returned, so callers both extend the report and get the value for the XML. "%,"
	 * adds locale grouping separators at 1,000 units and up.
	 */
	private static String bytesAsHumanReadable(long amt, StringBuilder b, Formatter f) {
		String data;
		for (int i = statisticalDivisors.length - 1; i >= 0; i--) 
		{ 
			if (amt > statisticalDivisors[i]) { 
				f.format("%,.2f%s",amt / statisticalDivisors[i], statisticalSuffixes[i]);
				f.flush();
				return String.format("%,.2f%s",amt / statisticalDivisors[i], statisticalSuffixes[i]);
			} 
		}
		
		// Reached for amounts up to 1024 and for every negative amount, which are written as plain
		// bytes with a "B" suffix.
		data = Long.toString(amt) + "B";
		b.append(data);
		return data;
	}
	// } HumanReadableSizeHelper

	private static ITeamRepository login(IProgressMonitor monitor)
	throws TeamRepositoryException {
		// Looks up the repository handle for the fixed address; no connection is made until login
		// is called.
		ITeamRepository repository = TeamPlatform
		.getTeamRepositoryService().getTeamRepository(REPOSITORY_ADDRESS);
		
		// login asks the registered handler for credentials, so the handler is registered first.
		repository
		.registerLoginHandler(new ITeamRepository.ILoginHandler() {
			public ILoginInfo challenge(
					ITeamRepository repository) {
				return new ILoginInfo() {
					// The user id is read from the static userName field when the challenge
					// happens, so a value set before login is the one sent.
					public String getUserId() {
						return userName;
					}
					public String getPassword() {
						return userName;
					}
				};
			}
		});
		System.out.println("Contacting " + repository.getRepositoryURI()
		+ "...");
		repository.login(monitor);
		System.out.println("Connected");
		
		return repository;
	}
	/**
	 * Returns two minus one as a string. Plain counts are subtracted as ints, and sized values are
	 * converted to bytes, subtracted, and formatted again with a unit.
	 */
	private static String calculateDifference(String two, String one) throws Exception
	{
		ArrayList<String> second = removeLetters(two);
		ArrayList<String> first = removeLetters(one);
		long dif1;
		long dif2;
		
		// A list of one element means removeLetters found no "B", which is the case for the state
		// and item counts, and these are parsed as ints.
		if(first.size()==1 && second.size()==1)
		{
			return Integer.parseInt(second.get(0)) - Integer.parseInt(first.get(0)) + "";
		}
		else if(first.size()>1 && second.size()>1)
		{
			// The third entry holds the unit level, 0 for bytes and 1 to 5 for KB to PB;
			// subtracting one gives the index into statisticalDivisors, and -1 means the number is
			// used without scaling. For example, level 2 gives index 1, and the number is
			// multiplied by 1048576.
			int d1 = Integer.parseInt(first.get(2))-1;
			int d2 = Integer.parseInt(second.get(2))-1;
			if(d1>=0)
			{
				dif1 = (long)(Double.parseDouble(first.get(0)) * statisticalDivisors[d1]);
			}
			else
			{
				dif1 = (long)Double.parseDouble(first.get(0));
			}
			if(d2>=0)
			{
				dif2 = (long)(Double.parseDouble(second.get(0)) * statisticalDivisors[d2]);
			}
			else
			{
				dif2 = (long)Double.parseDouble(second.get(0));
			}
			// A fresh builder and formatter keep the formatted difference out of any report text;
			// it only comes back as the return value.
			return bytesAsHumanReadable(dif2 - dif1, new StringBuilder(), new Formatter(new StringBuilder()));
		}
		else
		{
			// Reached when one value has a unit and the other does not, so the two cannot be
			// subtracted.
			throw new Exception("data presented in wrong format");
		}
	}
	// this will return an array of strings. The first will contain size the second the type size the third array # if applicable.
	private static ArrayList<String> removeLetters(String data)
	{
		// Splits a value written by bytesAsHumanReadable into a number part, a unit part and a
		// unit level, or returns the input alone when it has no unit.
		ArrayList<String> split = new ArrayList<String>();
		int x;
		int index;
		// Each suffix found adds three entries: the text before index, the text after index, and
		// the level as a string.
		for(x=0;x<statisticalSuffixes.length;x++)
		{
			if(data.contains(statisticalSuffixes[x]))
			{
				index = data.indexOf(statisticalSuffixes[x]) -1;
				split.add(data.substring(0,index));
				split.add(data.substring(index+1,data.length()));
				split.add((x+1)+"");//this is to denote the size needed i.e. 1=KB, 2=MB, 3=GB, 4=TB, 5=PB
				
			}	
		}
		// Every suffix ends in "B", so this check also matches values that already matched a
		// suffix and adds three more entries. A value with a unit therefore ends with six entries,
		// and calculateDifference reads only the first three.
		if(data.contains("B"))
		{
			index = data.indexOf("B")-1;
			split.add(data.substring(0,index));
			split.add("B");
			split.add("0");
		}
		// With no "B" at all, the list holds only the input, and calculateDifference treats it as
		// a plain count.
		if(split.size()<2)
		{
			// add the data since it did not need to be converted
			split.add(data);
		}
		return split;
	}
	
	/**
	 * Reads a snapshot file written by printStats or Stats2Dim into a map from the name attribute
	 * to the value attribute.
	 */
	private static HashMap<String, String> parse2(String fileName)
	{
		HashMap<String, String> parsedData = new HashMap<String, String>();
		try {
		
			ArrayList<String> data = FileSystemUtils.readFile(fileName);
			String name;
			String value;
			String [] split;
			for(int x=0;x<data.size();x++)
			{
				// The opening and closing tags both contain "repository" and are skipped; every
				// other line is expected to hold at least two quoted attributes.
				if(!data.get(x).contains("repository"))
				{
					// Splitting on quote characters puts the attribute values at odd indexes; a
					// line with name "states" and value "42" splits into five parts, with "states"
					// at 1 and "42" at 3.
					split = data.get(x).split("\"");
					name = split[1];
					value = split[3];
					
					// A repeated name overwrites the earlier value, so the last line with that
					// name wins.
					parsedData.put(name, value);
				}
			 
			}
		} catch (IOException e) {
			
			// On a read error the trace is printed and an empty map is returned, so the comparison
			// then has no names to subtract.
			e.printStackTrace();
		}
		return parsedData;
	}	
	
	/**
	 * Builds a map of end minus start for every name in the starting map; each name in one is
	 * expected to be present in two as well.
	 */
	private static HashMap<String, String> delta2(HashMap<String, String> one, HashMap<String, String> two) throws Exception 
	{
		HashMap<String, String> delta = new HashMap<String, String>();
		Iterator <String> keys = one.keySet().iterator();
		String key = null;
		
		try
		{
			while(keys.hasNext())
			{
				key = keys.next();
				// Keys or values containing "repository" are left out of the delta.
				if(!key.contains("repository")&& !two.get(key).contains("repository")&&!one.get(key).contains("repository"))
				{
					delta.put(key, calculateDifference(two.get(key), one.get(key)));
				}
			}
		}
		catch(Exception e)
		{
			// The exception is rethrown unchanged, so a value calculateDifference cannot handle
			// aborts the whole delta and reaches main's catch.
			throw e;
		}
		return delta;
	}

	private static String print2(HashMap<String, String> delta) throws IOException
	{
		// Entries come out in HashMap order, so the text and XML lines are not sorted.
		Iterator keys = delta.keySet().iterator();
		String buffer = "";
		String key;
		String xmlB = "<repository delta>\n";
		
		while(keys.hasNext())
		{
			key = keys.next()+"";
			buffer += key + " = " + delta.get(key) + "\n";
			// Each delta becomes one element with the same name-then-value layout as the snapshot
			// files.
			xmlB += "<total name=\"" + key + "\" value=\"" + delta.get(key) + "\"/>\n";
		}
		xmlB += "<repository delta/>";
		// Written to a fixed file name in outputDir, so each run replaces the previous delta file;
		// an IOException is passed to the caller.
		FileSystemUtils.writeFile(outputDir + "stats_delta.xml",xmlB);
		return buffer;
	}
	
		
	
}
