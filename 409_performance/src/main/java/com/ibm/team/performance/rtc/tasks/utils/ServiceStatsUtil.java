/*
 * Records counter snapshots around tasks and reports how much each counter grew per task. Server
 * snapshots come from an HTTP GET of a counters page, which is read to text and parsed into
 * ServiceStats. Client snapshots come from IDebugRestClient.getStatistics(). Each collect call
 * appends one snapshot to a static list, so calls must come in task order. Printing compares each
 * snapshot with the one before it, so the first snapshot only serves as a baseline. initialize
 * must run before collectServStats, because it creates the HTTP client that the request uses.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.filesystem.client.rest.IDebugRestClient;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceStatsUtil {
	/**
	 * Set only by initialize, where it guards against building a second instance; the collected
	 * state itself lives in the other static fields.
	 */
	private static ServiceStatsUtil statsUtil = null;
	private static HttpClient servStatsClient;
	private static IDebugRestClient clientStatsClient;
	/**
	 * Snapshots in the order they were collected; the diff methods rely on this order. Nothing in
	 * this class clears either list, so they keep growing for the life of the class.
	 */
	private static ArrayList<ServiceStats> clientStatsList = new ArrayList<ServiceStats>();
	private static ArrayList<ServiceStats> servStatsList = new ArrayList<ServiceStats>();
	private static boolean enabled = false;
	
	/**
	 * Constructor for ServiceStatsUtil class
	 */
	private ServiceStatsUtil(RTCUserState.RepositoryDetails details) {
		//Setup SSL so that certificates aren't needed
		HttpClient.setupLenientSSL();
		// The static client is replaced here, but initialize only reaches this constructor once,
		// so later details are ignored.
		servStatsClient = new HttpClient(details.repoUrl, "", details.username, details.password);
	}
	
	/**
	 * Singleton.  Initializes the single instance of ServiceStatsUtil if it hasn't
	 * already been initialized
	 * 
	 * @param details The repository details.
	 */
	public static void initialize(RTCUserState.RepositoryDetails details){
		// Any call after the first does nothing, even if it passes different repository details.
		if (statsUtil == null){
			statsUtil = new ServiceStatsUtil(details);
		}
	}
	
	/**
	 * Reports true once initialize has built the HTTP client.
	 */
	public static boolean servInitialized(){
		if (servStatsClient == null)
			return false;
		return true;
	}
	
	public static boolean clientInitialized(){
		if (clientStatsClient == null)
			return false;
		return true;
	}
	
	/** 
	 * To be called when you want the tasks to automatically collect stats
	 * 
	 * @param flag On or off
	 */
	public static void setEnabled(boolean flag){
		enabled = flag;
	}
	
	/**
	 * Used to check if the ServiceStatsUtil is enabled
	 * 
	 * @return Returns whether or not stats collection has been turned on
	 */
	public static boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Collects statistics from the service that represent the action performed by the task.
	 * All statistics should be collected through this call because it formats the data nicely.
	 * @param taskName The name of the task we are collecting statistics on
	 */
	public static void collectServStats(String taskName){
		try{
			// If initialize was never called, the null client fails inside requestStats; the catch
			// below prints the message and no snapshot is added.
			String output = requestStats(servStatsClient);
			// Only the section of the page from the first occurrence of "web service" onward is
			// parsed.
			ServiceStats parsedStats = parse(output, "web service", taskName);
			servStatsList.add(parsedStats);
		}
		catch (Exception e){
			System.out.println("Exception in collectServStats: " + e.getMessage());
		}
	}
	
	/**
	 * Collects statistics from the rest api on the client that represent the action
	 * performed by the task.  All statistics should be collected through this call
	 * because it formats the data nicely
	 */
	public static void collectClientStats(String taskName){
		// One snapshot per call, labelled with the task that just ran.
		StatisticsDTO stats = clientStatsClient.getStatistics();
		ServiceStats serviceStats = new ServiceStats(taskName, stats);
		clientStatsList.add(serviceStats);
	}
	
	public static String printServStats(){
		// With n snapshots this prints n-1 groups, each labelled with the later snapshot's task.
		// With zero or one snapshot it returns an empty string.
		return printServStatsSet(calculateServDiffSet(servStatsList));
	}
	
	public static String printClientStats(){
		return printClientStatsSet(calculateClientDiffSet(clientStatsList));
	}
	
	/**
	 * Requests the stats from the service
	 */
	private static String requestStats(HttpClient client) throws IOException{
		final String path = "/service/com.ibm.team.repository.service.internal.counters.ICounterContentService";
		final String queryParams = String.format("");

		// The body is returned as text, ready for parse to scan for the table markup.
		return callHttp(client, HttpClient.Methods.GET, path, queryParams);
	}
	
	private static String callHttp(HttpClient client, HttpClient.Methods actionType, String path, String queryParams) throws IOException{
		final HttpURLConnection urlConnection = client.connect(actionType, path, queryParams, null);
		final InputStream in = urlConnection.getInputStream();
		final String serviceResponse;
		try {
			serviceResponse = readStream(in);
		} finally {
			// The stream is closed in finally, so it is released even when reading fails partway.
			in.close();
		}
		return serviceResponse;
	}
	
	/**
	 * Read the contents of the input stream
	 */
	private static String readStream(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			// Each byte becomes one char, so the page text is taken byte by byte.
			sb.append((char) c);
		}
		return sb.toString();
	}
	
	/**
	 * Parse through the HTML table to get the counters we care about
	 */
	private static ServiceStats parse(String servstats, String tableName, String taskName){
		try{
			boolean done = false;
			String output = "";
			ServiceStats stats = new ServiceStats();
			stats.setTaskName(taskName);
			String dataRow = "";
			String tempData = "";
			int counter = 0;
			int startTable = 0;
			int endTable = 0;
			int nextRow = 0;
			int endRow = 0;
			int nextData = 0;
			int dataEnd = 0;
			int currentPos = 0;
			// If the table name is absent, the returned stats have an empty stat list and empty
			// raw data.
			if (servstats.contains(tableName)){
				startTable = servstats.indexOf(tableName, 0);
				currentPos = startTable;
				endTable = servstats.length();
				nextRow = startTable;
				boolean header = false;
				boolean subheader = false;
				// Each pass handles one table row, from its start up to the next "</tr>".
				while(nextRow < endTable){
					counter = 0;
					ServiceStat tempStats = new ServiceStat(taskName);
					currentPos = nextRow;
					endRow = servstats.indexOf("</tr>", nextRow);
					nextData = servstats.indexOf("<td", currentPos);
					// The check against endRow stops cell scanning at the end of the current row,
					// so cells of the next row are not mixed in.
					while(nextData > -1 && nextData < endRow){
						// Skips past the end of the opening td tag, including any attributes, to
						// the cell text.
						currentPos = servstats.indexOf(">", nextData) + 1;
						dataEnd = servstats.indexOf("</td>", currentPos);
						tempData = servstats.substring(currentPos, dataEnd);
						// Once a row has shown a "counter" cell, the rest of that row is header
						// text and sets neither name nor count.
						if (header){
							if (tempData.compareTo("&nbsp;") == 0){
								dataRow += ",";
								tempData = "";
							}
							else{
								dataRow += tempData;
								dataRow += ",,,,,,";
								tempData = "";
							}
						}
						else if (tempData.compareTo("counter") == 0){
							header = true;
							dataRow += tempData;
							dataRow += ",";
							tempData = "";
						}
						else if (tempData.compareTo("&nbsp;") == 0){
							if (counter == 0)
								subheader = true;
							dataRow += ",";
							counter++;
						}
						else if (counter == 0 && !subheader){
							counter++;
							//Regexp to ensure there's no white space around the string
							tempData = tempData.replaceAll("^\\s+", "");
							tempData = tempData.replaceAll("\\s+$", "");
							tempStats.setName(tempData);
							dataRow += tempData;
							dataRow += ",";
							// The "totals" row is the last row read; later rows of the page are
							// ignored.
							if (tempData.compareTo("totals") == 0){
								done = true;
							}
							tempData = "";
						}
						else if (counter == 2 && !subheader){
							counter++;
							//Regexp to ensure there's no white space around the string
							tempData = tempData.replaceAll("^\\s+", "");
							tempData = tempData.replaceAll("\\s+$", "");
							//Remove commas for parsing
							tempData = tempData.replaceAll(",", "");
							// Thousands separators were stripped above, so "1,234" parses. Any
							// other non-numeric text throws NumberFormatException, which is caught
							// below.
							tempStats.setCount(Integer.parseInt(tempData));
							dataRow += tempData;
							dataRow += ",";
							tempData = "";
						}
						else{
							counter++;
							//Regexp to ensure there's no white space around the string
							tempData = tempData.replaceAll("^\\s+", "");
							tempData = tempData.replaceAll("\\s+$", "");
							dataRow += tempData;
							dataRow += ",";
							tempData = "";
						}
							
						nextData = servstats.indexOf("<td", currentPos);
					}
					header = false;
					subheader = false;
					// An empty dataRow means the row had no td cells, so it adds nothing.
					if (dataRow.compareTo("") != 0){
						if (tempStats.getName() != null)
							stats.addStatsList(tempStats);
						output += dataRow;
						output += "\n";
					}
					dataRow = "";
		
					if (done){
						// Jumps past the end of the text so the row loop exits.
						nextRow = endTable + 1;
					}
					else{
						nextRow = servstats.indexOf("<tr>", currentPos);
					}
				}
			}
			else
				System.out.println(tableName + " not found....");
			stats.setRawData(output);
			return stats;
		}
		
		catch (NumberFormatException e){
			System.out.println("In Parse function, NumberFormatException: " + e.getMessage() + "\nStack Trace: " + Arrays.toString(e.getStackTrace()));
			// The whole snapshot is discarded, and collectServStats then adds this null to its
			// list.
			return null;
		}
	}
	
	private static String printServStatsSet(ArrayList<ArrayList<ServiceStat>> statList){
		ServiceStat currentStat = null;
		String output = "";
		for (int x = 0; x < statList.size(); x++){
			for (int y = 0; y < statList.get(x).size(); y++){
				currentStat = statList.get(x).get(y);
				String currentName = currentStat.getName();
				/*Ignore these counters as they are always present*/
				if (!currentName.contains("ICounterContentService.GET()") && !currentName.contains("totals"))
					output += currentStat.getTaskName() + "\t" + currentName + "\t" + currentStat.getCount() + "\n";
			}
		}
		return output;
	}
	
	/**
	 * Finds the difference between the sets of stats.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<ArrayList<ServiceStat>> calculateServDiffSet(ArrayList<ServiceStats> statsList){
		ArrayList<ArrayList<ServiceStat>> diffSet = new ArrayList<ArrayList<ServiceStat>>();
		// Starts at 1 because each entry is compared with the one before it; diffSet index x-1
		// holds the change into snapshot x.
		for (int x = 1; x < statsList.size(); x++){
			diffSet.add(new ArrayList<ServiceStat>());
			ArrayList<ServiceStat> statListNext = (ArrayList<ServiceStat>)statsList.get(x).getStats();
			String taskName = statsList.get(x).getTaskName();
			ArrayList<ServiceStat> statListPrevious = (ArrayList<ServiceStat>)statsList.get(x - 1).getStats();
			ServiceStat currentStat, previousStat, newStat;
			String currentName, previousName;
			int newVal;
			int length = statListNext.size();
			previousStat = null;
			for (int y = 0; y < length; y++){
				currentStat = (ServiceStat)statListNext.get(y);
				currentName = currentStat.getName();
				// Linear search for the counter with the same name in the previous snapshot.
				for (int z = 0; z < statListPrevious.size(); z++){
					previousStat = (ServiceStat)statListPrevious.get(z);
					previousName = previousStat.getName();
					if (currentName.compareTo(previousName) == 0){
						// Pushing z past the end leaves the loop with previousStat still holding
						// the match. A mismatch on the last element resets it to null.
						z = statListPrevious.size() + 1;
					}
					else{
						previousStat = null;
					}
				}
				if (previousStat != null){
					newVal = currentStat.getCount() - previousStat.getCount();
					newStat = new ServiceStat(taskName);
					newStat.setName(currentStat.getName());
					// Only counters that grew are reported. For example, 10 then 15 gives 5, while
					// 15 then 15 gives 0 and is dropped.
					if (newVal > 0){
						newStat.setCount(newVal);
						diffSet.get(x - 1).add(newStat);
					}
				}
				else{
					// A counter new in this snapshot is reported with its full count, reusing the
					// parsed object itself.
					diffSet.get(x - 1).add(currentStat);
				}
			}
		}
		return diffSet;
	}
	
	private static String printClientStatsSet(ArrayList<ArrayList<ServiceStat>> statList){
		ServiceStat currentStat = null;
		String output = "";
		for (int x = 0; x < statList.size(); x++){
			for (int y = 0; y < statList.get(x).size(); y++){
				currentStat = statList.get(x).get(y);
				String currentName = currentStat.getName();
				/*Ignore these counters as they are always present*/
				if (!currentName.contains("Statistics"))
					output += currentStat.getTaskName() + "\t" + currentName + "\t" + currentStat.getCount() + "\n";
			}
		}
		return output;
	}
	
	/**
	 * Finds the difference between the sets of stats.
	 */
	private static ArrayList<ArrayList<ServiceStat>> calculateClientDiffSet(ArrayList<ServiceStats> statsList){
		ArrayList<ArrayList<ServiceStat>> diffSet = new ArrayList<ArrayList<ServiceStat>>();
		// Same pairing of consecutive snapshots as calculateServDiffSet, but it reads StatisticDTO
		// entries matched by statistic name.
		for (int x = 1; x < statsList.size(); x++){
			diffSet.add(new ArrayList<ServiceStat>());
			@SuppressWarnings("unchecked")
			List<StatisticDTO> statListNext = (List<StatisticDTO>)statsList.get(x).getStatisticsDTO().getStatistics();
			String taskName = statsList.get(x).getTaskName();
			@SuppressWarnings("unchecked")
			List<StatisticDTO> statListPrevious = (List<StatisticDTO>)statsList.get(x - 1).getStatisticsDTO().getStatistics();
			StatisticDTO currentStat, previousStat;
			String currentName, previousName;
			int newVal;
			int length = statListNext.size();
			previousStat = null;
			for (int y = 0; y < length; y++){
				currentStat = (StatisticDTO)statListNext.get(y);
				currentName = currentStat.getStatisticName();
				for (int z = 0; z < statListPrevious.size(); z++){
					previousStat = (StatisticDTO)statListPrevious.get(z);
					previousName = previousStat.getStatisticName();
					if (currentName.compareTo(previousName) == 0){
						break;
					}
					else{
						previousStat = null;
					}
				}
				ServiceStat newStat = new ServiceStat(taskName);
				if (previousStat != null){
					// The value difference is cast to int before the same positive-only filter is
					// applied.
					newVal = (int) (currentStat.getValue() - previousStat.getValue());
					newStat.setName(currentStat.getStatisticName());
					if (newVal > 0){
						newStat.setCount(newVal);
						diffSet.get(x - 1).add(newStat);
					}
				}
				else{
					// A statistic that has no earlier entry is reported with its whole value cast
					// to int.
					newStat.setName(currentStat.getStatisticName());
					newStat.setCount((int) currentStat.getValue());
					diffSet.get(x - 1).add(newStat);
				}
				
			}
		}
		return diffSet;
	}
}
