/*
 * Command-line entry point for a server monitoring tool. main reads a command word from the first
 * argument, and processProperties loads a properties file and name=value overrides into the shared
 * static configuration. main then hands control to a task sequence or to one of several data
 * tools, which read their settings from that configuration. The static flags isSequence,
 * isPassword and analyzeInPlace are set before or during property processing and steer both steps,
 * so processProperties must run before any tool is launched.
 */
package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rpp.base.tools.AnalyzeDataTool;
import com.ibm.team.performance.rpp.base.tools.BasicTool;
import com.ibm.team.performance.rpp.base.tools.DiffServiceCountsTool;
import com.ibm.team.performance.rpp.base.tools.GatherDataTool;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCLocalConfiguration;
import com.ibm.team.performance.rtc.tasks.sequences.CounterServiceSequence;

import java.io.File;

/**
 * Implements command line interface for Jazz Server Monitor
 */
public class JazzMon {

	private static final String DEFAULT_PROP_FILE = "jm.properties";
	private static final String TEMPLATE_PROP_FILE = "jmTemplate.properties";
	private static final String DEFAULT_RUNTIME_DIR = "JazzMonRuntime";
	/**
	 * Folder name appended to ROOT_TEMP_DIR when no shared network directory is configured for the
	 * current operating system.
	 */
	private static final String DEFAULT_GATHER_DIR = "JazzMonData";
	public static final String JAZZMON_VERSION = "1.4.0";
	public static final String JAZZMON_COMPAT = "3.0";

	/**
	 * Set from the command word in main before processProperties runs, because property processing
	 * checks them: isSequence enables monitor-only validation and isPassword skips the property
	 * file existence check.
	 */
	private static Boolean isSequence = false;
	private static Boolean isPassword = false;
	/**
	 * Taken from ANALYSIS_IN_PLACE after the command-line overrides are applied. When true,
	 * monitor runs analysis right after the sequence and gather is refused.
	 */
	private static Boolean analyzeInPlace = false;
	
	/**
	 * Driver class for command line launching of Jazz Server Monitor
	 * 
	 * @param args
	 *            command name followed by optional file=<x> argument and then one or more property=value
	 *            arguments
	 */
	public static void main(String[] args) {
		try {
			// Commands are matched case-insensitively by their first three letters, so 'monitor',
			// 'Mon' and 'MONTHLY' all select monitoring.
			String command = (args == null || args.length == 0) ? null
					: args[0].toUpperCase();
			if (command == null || command.equals("HELP")) {
				printHelp();
				// Both an explicit help request and a missing command exit with status 1.
				System.exit(1);
			}
			isSequence = command.startsWith("MON");
			isPassword = command.startsWith("PAS");

			// Ask before deleting an existing output folder
			BaseConfiguration.AskBeforeDeletingOutputDir = true;
			Configuration.ApplicationName = "APPLICATION_JAZZMON";
			// Both flags above must already be set, because property processing reads them.
			processProperties(args);
			if (isPassword) {
				encodePassword("<prompt>");
				System.exit(0);
			}
			// The tools and the sequence get no arguments; every setting reaches them through the
			// static configuration filled in by processProperties.
			String[] dummyArgs = new String[0];
			if (command.startsWith("MON")) {
				String runLength = Configuration.getString("SEQ_RUN_LENGTH_ARG");
				// processProperties defaults this to '7d' unless the user set it, so only an
				// explicit value of '1' reaches this exception.
				if (runLength.equals("1")) {
					throw new Exception("SEQ_RUN_LENGTH_ARG is '1' - single snapshot mode not yet supported");
				} 
				
				TaskSequence.driver(CounterServiceSequence.class, dummyArgs);
				if (analyzeInPlace){
        			BasicTool.runTool(AnalyzeDataTool.class, dummyArgs);
				}
			} else if (command.startsWith("GAT")) {
				if (analyzeInPlace) {
					// With in-place analysis the monitor command analyzes the data itself, so a
					// separate gather step is rejected.
					throw new Exception(
							"Gather is not needed when ANALYSIS_IN_PLACE is true");
				}
				BasicTool.runTool(GatherDataTool.class, dummyArgs);
			} else if (command.startsWith("ANA")) {
				BasicTool.runTool(AnalyzeDataTool.class, dummyArgs);
			} else if (command.startsWith("BAS")) {
				BasicTool.runTool(DiffServiceCountsTool.class, dummyArgs);
			} else if (command.startsWith("VER")) {
				System.out.println("JazzMon Version " + JAZZMON_VERSION + " for Jazz " + JAZZMON_COMPAT);
			} else {
				printHelp();
				System.exit(1);
			}
		} catch (Exception e) {
			// Every failure, including configuration errors thrown by processProperties, ends with
			// only the message printed and exit status 1.
			System.out.println("EXCEPTION: " + e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Processes all the provided properties and ensures required files are ready for use
	 * 
	 * @param args
	 *            command line parameters including any needed property overrides
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private static void processProperties(String[] args) throws Exception {
		// Used unless a file= or properties= argument names another file.
		String propertyFileName = DEFAULT_PROP_FILE;

		// Look for properties file on command line as it must be processed specially
		if (args.length > 1) {

			// This first pass only looks for the property file name, because
			// BaseConfiguration.initialize below reads propertiesFile. It stops at the first file=
			// or properties= argument, so arguments after it are not checked here.
			for (int i = 1; i < args.length; ++i) {
				// Splitting on every '=' means an argument such as a=b=c fails this check if it
				// comes before the file argument, while the second pass would accept it.
				String[] parts = args[i].split("=");
				if (parts == null || parts.length != 2) {
					throw new Exception("Argument not in name=value format: " + args[i]);
				}
				String name = parts[0].toUpperCase();
				String value = parts[1];
				if (name.equals("FILE") || name.equals("PROPERTIES")) {
					propertyFileName = value;
					break;
				}

			}
		}
		File propertyFile = new File(propertyFileName);
		if (!isPassword) {
			// In password mode the file may be absent, since only an encoding is printed.
			if (!propertyFile.exists() || !propertyFile.canRead()) {
				throw new Exception("Unable to find property file: " + propertyFileName
						+ "\nMake a copy of " + TEMPLATE_PROP_FILE + ", rename it as " + DEFAULT_PROP_FILE + "\n" +
						"and edit the required properties at the top of the file then try again\n" 
						+ "OR provide the name of another file using file=path on the command line\n" );
			}
		}

		// Set properties that are fixed for Jazz Server Monitor
		RTCLocalConfiguration.propertiesFile = propertyFileName;
		RTCLocalConfiguration.enableRPElab = false;
		RTCLocalConfiguration.project = "unset";
		RTCLocalConfiguration.version = "3.0_GA";
		RTCLocalConfiguration.labFile =null;

		BaseConfiguration.setParameterKeywordFilter("APPLICATION:Server Monitor");
		
		BaseConfiguration.RUNTIME_OUT_DIR = DEFAULT_RUNTIME_DIR;
		BaseConfiguration.RUNTIME_OUT_FILE = "Runtime.log";
		// Loads the chosen property file. Anything set afterwards, including the command-line
		// overrides below, replaces values from the file.
		BaseConfiguration.initialize(RTCLocalConfiguration.class, isSequence);

		// Now update any properties passed in as name=value arguments
		if (args.length > 1) {

			for (int i = 1; i < args.length; ++i) {
				// Limit 2 keeps any further '=' inside the value, so x=a=b sets x to 'a=b'.
				String[] parts = args[i].split("=", 2);
				String name = parts[0].toUpperCase();
				String value = parts[1];
				if (name.equals("FILE") || name.equals("PROPERTIES")) {
					// Already handled
				} else {
					BaseConfiguration.processParameter(name, value, "command line");
				}
			}
		}

		// Conditionally set default values for some properties if nothing was provided yet
        if (!RTCConfiguration.parameterChanged("ANALYSIS_BASELINE")) {
        	// Each default in this group is applied only when neither the property file nor the
        	// command line changed that parameter.
        	RTCConfiguration.setString("ANALYSIS_BASELINE", "JazzDev_3.0.1_111107__200users_8hrs");
        }
        if (!RTCConfiguration.parameterChanged("SEQ_RUN_LENGTH_ARG")) {
        	RTCConfiguration.setString("SEQ_RUN_LENGTH_ARG", "7d");
        }
        if (!RTCConfiguration.parameterChanged("PARM_COUNTER_RATE_MINS")) {
        	RTCConfiguration.setInteger("PARM_COUNTER_RATE_MINS", 60);
        }
        if (!RTCConfiguration.parameterChanged("PARM_REPOREPORT_RATE_MINS")) {
        	RTCConfiguration.setInteger("PARM_REPOREPORT_RATE_MINS", 480);
        }
        if (!RTCConfiguration.parameterChanged("ANALYSIS_DATADIR")) {
        	RTCConfiguration.setString("ANALYSIS_DATADIR", "Data");
        }
        // Forced off regardless of any user setting.
        Configuration.setBoolean("ANALYSIS_MERGE_COUNTERS", false);
		// Read only now so that a command-line override of ANALYSIS_IN_PLACE is seen.
		analyzeInPlace = Configuration.getBoolean("ANALYSIS_IN_PLACE");
        
        // Make sure certain properties have viable values
		String dataDirVar = RTCConfiguration.IsLinux() ?
				"ROOT_NETWORK_SHARED_DIR_LINUX" : 
				"ROOT_NETWORK_SHARED_DIR_WINDOWS";
				String tempPath = RTCConfiguration.getPath("ROOT_TEMP_DIR");
		String gatherPath = RTCConfiguration.getString(dataDirVar);
		// An empty shared-directory property falls back to JazzMonData under ROOT_TEMP_DIR; for
		// example, a temp path of /tmp gives /tmp/JazzMonData before fileSeps is applied.
		if (gatherPath == null || gatherPath.length() == 0){
			gatherPath = FileSystemUtils.fileSeps(tempPath + "/" + DEFAULT_GATHER_DIR);
			RTCConfiguration.setString(dataDirVar, gatherPath);
		}
			
		String outputDir = Configuration.getString("ANALYSIS_OUTPUT_DIR");
		if (outputDir == null || outputDir.length() == 0){
			// With ANALYSIS_DATADIR left at its default, this yields Data/NewBaseline before
			// fileSeps is applied.
			String defaultDir = FileSystemUtils.fileSeps(RTCConfiguration.getString("ANALYSIS_DATADIR") +
					"/NewBaseline");
			RTCConfiguration.setString("ANALYSIS_OUTPUT_DIR", defaultDir);
		}
		
		String runID = RTCConfiguration.getString("RUN_ID");
		if (runID == null || runID.length() == 0){
			RTCConfiguration.setString("RUN_ID", "run0");
		}
		
		// Only the monitor command needs server credentials. SEQ_PASSWORD is decoded in place
		// before it is copied or checked below.
		if (isSequence) {
			// Special handling for a few sequence properties
			decodePassword("SEQ_PASSWORD");
			if (RTCConfiguration.getBoolean("RUN_REPO_REPORTS")) {
				RTCConfiguration.setString("USER_ADMIN_NAME", RTCConfiguration.getString("SEQ_USERNAME"));
				RTCConfiguration.setString("USER_ADMIN_PASSWORD", RTCConfiguration.getString("SEQ_PASSWORD"));
				// Repository reports then run at the counter rate, replacing the 480-minute
				// default or any explicit report rate.
				RTCConfiguration.setInteger("PARM_REPOREPORT_RATE_MINS", RTCConfiguration.getInteger("PARM_COUNTER_RATE_MINS"));
			}
			Configuration.setString("SEQ_STREAMID", "Stream");
			Configuration.setBoolean("STREAM_PREFIX_PROJECT", false);
			String[] checkProps = new String[] { "SERVER_URL_LIST", "SEQ_USERNAME", "SEQ_PASSWORD" };
			for (int i = 0; i < checkProps.length; ++i) {
				String prop = checkProps[i];
				// The literal 'unset' counts as missing. Any of the three properties left unset
				// raises an exception, which main prints before exiting.
				if (Configuration.getString(prop).equals("unset")) {
					throw new Exception("Property " + prop + " not set, unable to proceed");
				}
			}
			// Runs after every sequence property above has its final value.
			BaseConfiguration.updateRunProperties();
		}
	}
	
	/**
	 * Decodes value of password for the given property
	 * @param property
	 * @throws Exception
	 */
	private static void decodePassword(String property) throws Exception{
		// Overwrites the property with its decoded form, so later reads of SEQ_PASSWORD get the
		// decoded value.
		String password = Configuration.getString(property);
		password = RTCConfiguration.decodePassword(password);
		Configuration.setString(property, password);
	}
	
	/**
	 * Returns encoded version of provided password
	 * 
	 * @param password
	 *            password to encode, or "<prompt>" to ask for it and print the result
	 * @return encoded password
	 * @throws Exception
	 */
	private static String encodePassword(String password) throws Exception {
		// '<prompt>' is a sentinel passed unchanged to RTCConfiguration.encodePassword. Only in
		// that case is the result printed, and only when it is non-empty.
		boolean prompt = password.equals("<prompt>");
		// Encode the password
		password = RTCConfiguration.encodePassword((password));
		if (password != null && password.length() > 0 && prompt) {
			System.out.println("Use the following property to specify your encoded password:\nSEQ_PASSWORD="
					+ password + "\n");
		}
		return password;
	}
	

	private static void printHelp() {
		System.out.println("Help for Jazz Server Monitor\n\n"
				+"java -jar JazzMon.jar <command> [file=propertyFile] [<property>=<value> ...]\n"
				+"\nwhere command is one of the following:\n\n" 
				+ "monitor   # Start monitoring one or more servers\n"
				+ "gather    # Collect copy of data into permanent location\n"
				+ "analyze   # Analyze data to produce time-trend tables for visualization\n"
				+ "baseline  # Create new baseline from a pair of monitor snapshots\n"
				+ "password  # Prompt for password and show obfuscated equivalent\n"
				+ "version   # Display JazzMon version");
	}
}
