package com.ibm.team.performance.rpp.base.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 *=============================================================================
 * 
 * Description: Scrape the server url logs from a JTS log for service calls.
 * 
 * Class Scope Overview Layout
 *=============================================================================
 * 
 * Class ServiceScraper (Utility for scraping a JTS log for service calls and
 * generating a list of unique ones with call details.
 * 
 */
public class ServiceScraper {

	// ==========================================================================
	// *** Static variables ***
	// ==========================================================================
	// Map of services
	private static TreeMap<String, ServiceDescription> services = new TreeMap<String, ServiceDescription>();
	// Map of other URLs
	private static TreeMap<String, TreeMap<String, Integer>> otherMaps = new TreeMap<String, TreeMap<String, Integer>>();
	private static StringUtils su = StringUtils.factory();
	private static Boolean debug = false;
	/**
	 * Key parts are joined with this character, so the sorted map orders entries by application,
	 * then type, class, method and argument names. printServices depends on that order to group
	 * its output.
	 */
	private static final String separator = "|";
	private static String targetFile = null;

	// ==========================================================================
	// *** Inner classes ***
	// ==========================================================================
	protected class ServiceDescription {
		// Instance variables
		protected String application = "";
		protected Boolean enabled;
		protected String serviceType = "";
		protected String serviceClass = "";
		protected String serviceMethod = "";
		protected String serviceProps = ""; // List of arguments
		protected int count; // Total times called

		// Build a signature string
		protected String signature() {
			StringBuffer buf = new StringBuffer();
			buf.append(classMethod());
			buf.append(methodArgs());
			buf.append(called());
			return buf.toString();
		}

		// Build a classMethod string
		protected String classMethod() {
			return new StringBuilder(String.valueOf(serviceClass)).append(".").append(
					serviceMethod).toString();
		}

		// Build a methodArgs string
		protected String methodArgs() {
			return new StringBuilder("(").append(serviceProps).append(")")
					.toString();
		}

		// Build a called string
		protected String called() {
			return new StringBuilder("    [").append(count).append(" calls]")
					.toString();
		}

		// Constructor
		protected ServiceDescription(String application, String serviceType,
				String serviceClass, String serviceMethod, String serviceProps,
				Boolean enabled) {
			this.application = application;
			this.serviceType = serviceType;
			this.serviceClass = serviceClass;
			this.serviceMethod = serviceMethod;
			this.serviceProps = serviceProps;
			this.count = 0;
		}

	} // End of ServiceDescriptions

	// ==========================================================================
	// *** Methods ****
	// ==========================================================================
	protected void registerService(String application, String serviceType,
			String serviceClass, String serviceMethod, String serviceProps,
			Boolean enabled) {

		// Create our hash key
		String key = new StringBuilder(String.valueOf(application)).append(separator).append(
				serviceType).append(separator).append(serviceClass).append(
				separator).append(serviceMethod).append(separator).append(
				serviceProps).toString();

		// Retrieve the ServiceDescription
		ServiceDescription descriptor = services.get(key);
		// The first occurrence creates the entry with count 0, and the increment below brings it
		// to 1. Later calls with the same key keep the first call's enabled value.
		if (descriptor == null) {
			// Add the descriptor
			descriptor = new ServiceDescription(application, serviceType,
					serviceClass, serviceMethod, serviceProps, enabled);

			services.put(key, descriptor);
		}
		descriptor.count++;
	}

	// Load the file and process it
	public void processFile(String filename) throws Exception {
		// Open the file
		targetFile = filename;
		BufferedReader inReader = new BufferedReader(new FileReader(filename));

		String line;
		// Each line is parsed on its own. The maps are static, so results from every processFile
		// call and every instance add up together.
		while ((line = inReader.readLine()) != null) {
			parseLine(line);
		}
	}

	// Method to print out the accumulated results
	public void printResults() throws Exception {
		printServices();
		printOtherMaps();
	}

	// Print the TreeMap results
	public void printServices() throws Exception {
		Iterator<String> iterator = services.keySet().iterator();

		String key;
		ServiceDescription d;
		String lastApplication = "";
		String application;
		String lastClassMethod = "";
		String classMethod;
		int c;
		StringBuffer outBuf = new StringBuffer();

		System.out
				.println(new StringBuilder(":Analysis of ").append(targetFile)
						.toString());

		while (iterator.hasNext()) {
			key = iterator.next();
			d = services.get(key);
			application = d.application;
			// The application header is printed only when it changes. This works only because the
			// keys sort by application first.
			if (!application.equals(lastApplication)) {
				System.out.println(new StringBuilder("::")
						.append(application).toString());
				lastApplication = application;
			}
			classMethod = d.classMethod();
			// Consecutive entries with the same class.method but different argument sets are
			// printed as "**" lines under the first entry.
			if (lastClassMethod.equals(classMethod)) {
				System.out.println(new StringBuilder("** ").append(
						d.methodArgs()).append(d.called()).toString());
			} else {
				System.out.println(new StringBuilder("* ").append(d.signature())
						.toString());
				lastClassMethod = classMethod;
			}
			
			// Output the record
			if (application.equals("ccm") || application.equals("jts")
					|| application.equals("qm")) {
				// classMethod() always inserts a dot, so c is never negative. For example,
				// "IFooService.getBar" splits into "IFooService" and "getBar".
				c = classMethod.lastIndexOf(".");
				// The row columns follow the header written below: RPTnew, class, an empty
				// PostGet, method, args, "?" for Returns, and the count.
				outBuf.append(new StringBuilder("RPTnew").append("\t").append(
						classMethod.substring(0, c)).append("\t").append("\t")
						.append(classMethod.substring(c + 1)).append("\t")
						.append(d.methodArgs()).append("\t").append("?").append(
								"\t").append(d.count).append("\n").toString());
			}
		}

		// Written to the input name plus ".txt", so "server.log" becomes "server.log.txt". The
		// header is written even when no rows match.
		FileSystemUtils.writeFile(
				new StringBuilder(String.valueOf(targetFile)).append(".txt").toString(),
				new StringBuilder(
						"Source\tClassName\tPostGet\tMethod\tArgs\tReturns\tCount\n")
						.append(outBuf.toString()).toString());
	}

	// Print the other maps
	public void printOtherMaps() {
		// Now return the set of maps
		String mapKey;
		Iterator<String> mapIterator = otherMaps.keySet().iterator();
		TreeMap<String, Integer> map;
		Iterator<String> iterator;
		Integer count;
		String key;

		System.out.println("::Non-Service calls");

		while (mapIterator.hasNext()) {
			mapKey = mapIterator.next();
			map = otherMaps.get(mapKey);

			iterator = map.keySet().iterator();
			System.out.println(new StringBuilder(":::").append(mapKey)
					.toString());
			while (iterator.hasNext()) {
				key = iterator.next();
				count = map.get(key);
				System.out.println(new StringBuilder("* ").append(key).append(
						" [").append(count).append(" times]").toString());
			}
		}
	}

	// Parse a line from the JTS log for the service elements
	public void parseLine(String target) {
		String line = target;

		// Line parsing variables
		Boolean enabled = true;
		String host = "";
		String proxySearch = "proxy?uri=";
		String proxy = "";
		String application = "";
		String serviceType = "";
		String serviceClass = "";
		String serviceMethod = "";
		String serviceArgs = "";
		String serviceProps = "";
		Boolean secure = false;
		Boolean authenticated = false;

		ArrayList<String> tokens;
		int c;

		// Lines that start with ":" and empty lines are skipped.
		if (line.startsWith(":") || line.length() <= 0) {
			return;
		}

		// Any number of leading slashes marks the call disabled. This runs before "https:" is
		// removed, so the "//" left by that removal does not disable the call.
		while (line.startsWith("/")) {
			// JUST MAKE IT DISABLED
			line = line.substring(1);
			enabled = false;
		}

		// Don't process https:
		line = line.replace("https:", "");

		// Set authenticated if present
		if (line.contains("authenticated/identity?redirectPath=/qm/")) {
			// Only the matched prefix is removed, so the text that followed "/qm/" carries on into
			// the parse.
			line = line.replace("authenticated/identity?redirectPath=/qm/", "");
			authenticated = true;
		}
		// Set secure if present
		if (line.contains("secure/service")) {
			// Secure calls are rewritten to plain "service" so they count under the same key as
			// unsecured ones.
			line = line.replace("secure/service", "service");
			secure = true;
		}

		// First check to see if we can parse off the proxy
		c = line.indexOf(proxySearch);
		// Everything up to and including "proxy?uri=" is dropped, and the proxied URL is parsed in
		// its place.
		if (c >= 0) {
			// Parse the proxy address from the front of the string
			int after = c + proxySearch.length();
			proxy = line.substring(0, after);
			line = line.substring(after);
			debugPrint(new StringBuilder("PROXY: ").append(proxy).append("\n\t")
					.append(line).toString());
		}
		// Detect a proxy we might have missed
		if (line.contains("proxy")) {
			// This only reports the line. It is parsed unchanged.
			debugPrint(new StringBuilder("Proxy missed: ").append(line).append(
					"\n").toString());
		}

		// Parse off the host name or IP address
		if ((tokens = su.match(line, "^([^:]*:+?\\d*)/")) != null) {
			// For example, "//host:9443/ccm/service/X/m" captures "//host:9443", which leaves
			// "ccm/service/X/m". Without a colon before the first slash nothing matches, and the
			// first segment becomes the application.
			host = tokens.get(1);
			// Remove the host leaving the remainder
			line = line.substring(host.length() + 1);
		}

		// Now parse off the initial application name
		if ((c = line.indexOf("/")) >= 0) {
			// The first path segment, such as "ccm".
			application = line.substring(0, c);
			line = line.substring(c + 1);
		}

		// Now parse off the servicetype
		if ((c = line.indexOf("/")) >= 0) {
			// Without another slash the type stays empty, and the line is counted under the ""
			// bucket in otherMaps.
			serviceType = line.substring(0, c);
			line = line.substring(c + 1);
		}

		// check for the service type
		if (serviceType != null && serviceType.equals("service")) {

			// Now parse off the service class
			if ((c = line.indexOf("/")) >= 0) {
				serviceClass = line.substring(0, c);
				line = line.substring(c + 1);
			} else {
				// With no slash left, the whole remainder is the class and the method is empty.
				serviceClass = line;
				line = "";
			}

			// The remainder should be the service method and the parms
			if ((c = line.indexOf("?")) >= 0) {
				// Argument names are de-duplicated and sorted. For example, "b=2&a=1&a=3" gives
				// "a,b", so calls with the same names share one key whatever their order or
				// values.
				TreeMap<String, String> props = new TreeMap<String, String>();

				serviceMethod = line.substring(0, c);
				line = line.substring(c + 1);
				serviceArgs = line;
				String nameValue;
				String[] propValue;
				String name;

				// Parse the remaining arguments
				while (line.length() > 0) {
					if ((c = line.indexOf("&")) >= 0) {
						nameValue = line.substring(0, c);
						line = line.substring(c + 1);
					} else {
						nameValue = line;
						line = "";
					}
					// Split the nameValue around the equal sign
					propValue = nameValue.split("\\=", 2);

					// Only the name is kept and values are dropped. "=x" yields an empty name.
					name = propValue[0];
					props.put(name, name);
					if (serviceProps.equals("")) {
						serviceProps = name;
					} else {
						serviceProps = new StringBuilder(String.valueOf(serviceProps)).append(
								",").append(name).toString();
					}
				}
				// Now get the final set of args
				Iterator<String> iterator = props.keySet().iterator();
				String key;
				// The list built in query order above is replaced by the sorted, de-duplicated
				// one.
				serviceProps = "";
				while (iterator.hasNext()) {
					key = iterator.next();
					if (serviceProps.length() == 0) {
						serviceProps = key;
					} else {
						serviceProps = new StringBuilder(String.valueOf(serviceProps)).append(
								",").append(key).toString();
					}
				}
			} else {
				// Without a query the remainder is the method and the argument list stays empty.
				serviceMethod = line;
			}

			// Output our parse results
			debugPrint(new StringBuilder("\n").append(target).toString());
			debugPrint(new StringBuilder("App: ").append(application).append(
					" ServiceType: ").append(serviceType).append(
					" ServiceClass: ").append(serviceClass).append(
					" ServiceMethod: ").append(serviceMethod).toString());
			// Did we get args at all?
			if (serviceArgs.length() > 0) {
				debugPrint(new StringBuilder("\n\t ServiceArgs: ").append(
						serviceArgs).append("\n\t").append(
						" ServiceProps: ").append(serviceProps).toString());
			}

			// Register the service
			registerService(application, serviceType, serviceClass,
					serviceMethod, serviceProps, enabled);
		} else { // End of service registration

			// This is some other servicetype, put it in the bucket
			TreeMap<String, Integer> map;
			Integer count;

			// Non-service lines are grouped by their type segment and counted by the rest of the
			// path, including any query.
			map = otherMaps.get(serviceType);
			if (map == null) {
				map = new TreeMap<String, Integer>();
				otherMaps.put(serviceType, map);
			}
			count = map.get(line);
			if (count == null) {
				map.put(line, 1);
			} else {
				map.put(line, count + 1);
			}
		}
	}

	private static void debugPrint(String msg) {
		if (debug) {
			System.out.println(msg);
		}
	}

	// ==========================================================================
	// *** Main entry point ***
	// ==========================================================================
	public static void main(String[] args) {
		// Scrape the server url from the log files
		ServiceScraper scraper = new ServiceScraper();
		try {
			// Read the file scraping out the services
			scraper.processFile(args[0]);
			scraper.printResults();
		} catch (Exception e) {
			System.out.println(new StringBuilder("Exception: ").append(
					e.getMessage()).toString());
			e.printStackTrace();
		}
	}

}
