/*
 * Command-line entry point for a server monitor. It picks a command from the first argument, loads
 * a properties file plus name=value overrides into the shared static configuration, fills in
 * defaults, and then runs the counter sequence or one of the data tools. The static flags
 * isSequence, isPassword and analyzeInPlace are set by driver and processProperties and read later
 * in the same call, so processProperties must finish before any tool runs. SystemExit ends the JVM
 * only when standalone is true; otherwise it hands the exit code back to the caller.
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

public class JTSMon {

	private static final String DEFAULT_PROP_FILE = "jm.properties";
	private static final String TEMPLATE_PROP_FILE = "jmTemplate.properties";

	private static final String DEFAULT_RUNTIME_DIR = "JTSMonRuntime";
	private static final String DEFAULT_GATHER_DIR = "JTSMonData";
	public static final String JTSMON_VERSION = "4.0";
	public static final String JTSMON_COMPAT = "3.0_GA"; // version compatibility level of this version of JTSMon

	public static Boolean standalone = true;
	
	private static Boolean isSequence = false;
	private static Boolean isPassword = false;
	private static Boolean analyzeInPlace = false;	

	public static void main(String[] args){
		driver(args);
	}
	
	public static int driver(String args[]){
		try {
			// The command is uppercased, and the checks below compare only its first three letters
			// through startsWith, so "monitor", "Mon" and "monitoring" all select the same branch.
			String command = (args == null || args.length == 0) ? null : args[0].toUpperCase();
					
			if((command == null) || command.equals("HELP"))
				{
				System.out.println(printHelp());
				return SystemExit(1);
				}
			
			// Both flags are set before processProperties because it skips the file check for the
			// password command and runs the monitor-only setup when isSequence is true.
			isSequence = command.startsWith("MON");
			isPassword = command.startsWith("PAS");
			
			BaseConfiguration.AskBeforeDeletingOutputDir = true;
			Configuration.ApplicationName = "APPLICATION_JTSMON";

			processProperties(args);
			
			if(isPassword)
				{
				// The "<prompt>" marker makes encodePassword print the SEQ_PASSWORD line for the
				// user to copy.
				encodePassword("<prompt>");
				return SystemExit(0);
				}
			
			String[] dummyArgs = new String[0];

			if(command.startsWith("MON"))
				{
					String runLength = Configuration.getString("SEQ_RUN_LENGTH_ARG");
					// A run length of exactly "1" is rejected. When the property has not been
					// changed, processProperties sets "7d".
					if(runLength.equals("1"))
						{
						throw new Exception("SEQ_RUN_LENGTH_ARG is '1' - single snapshot mode not yet supported");
						}
					
					TaskSequence.driver(CounterServiceSequence.class, dummyArgs);
					
					// With ANALYSIS_IN_PLACE, analysis follows monitoring directly, which is why
					// the gather branch refuses to run in that mode.
					if(analyzeInPlace)
						BasicTool.runTool(AnalyzeDataTool.class, dummyArgs);
				}
			else if(command.startsWith("GAT"))
				{
					if(analyzeInPlace)
						throw new Exception ("Gather is not needed when ANALYSIS_IN_PLACE is true");
					
					BasicTool.runTool(GatherDataTool.class, dummyArgs);
				}
			else if(command.startsWith("ANA"))
				{
					BasicTool.runTool(AnalyzeDataTool.class, dummyArgs);
				}
			else if(command.startsWith("BAS"))
				{
					BasicTool.runTool(DiffServiceCountsTool.class, dummyArgs);
				}
			else if(command.startsWith("VER"))
				{
					System.out.println("JTSMon Version "+JTSMON_VERSION+" for Jazz "+JTSMON_COMPAT);
				}
			else
				{
				System.out.println(printHelp());
				return SystemExit(1);
				}
		} 
		catch (Exception e) {
			// Every failure, including a bad argument or a missing property from
			// processProperties, ends up here. Only the message is printed, and the exit code is
			// 1.
			System.out.println("EXCEPTION: "+e.getMessage());
			return SystemExit(1);
		}
		return SystemExit(0);
	}

	private static int SystemExit(int code){
		// Because standalone defaults to true, main terminates the JVM. A caller that sets it to
		// false gets the code back instead.
		if(standalone) System.exit(code);
		return code;
	}
	
	/**
	 * Arguments are read in two passes. The first pass finds file= or properties=, because the
	 * file must be known before initialize. The second pass applies the other name=value pairs
	 * after initialize, so they override the file. For example, "monitor file=a.properties
	 * RUN_ID=r5" loads a.properties and then sets RUN_ID to r5.
	 */
	private static void processProperties(String[] args) throws Exception{
		String props_file = "jm.properties";
		
		// check if new property file
		if(args.length > 1)
			for(int i=1; i<args.length; i++)
				{
				// Without a limit, "a=b=c" splits into three parts, so this pass rejects it.
				String[] splitarg = args[i].split("=");
				if((splitarg != null) && (splitarg.length == 2))
					{
					String argKey = splitarg[0].toUpperCase();
					String argValue = splitarg[1];
						
					if(argKey.equals("FILE") || argKey.equals("PROPERTIES"))
						{
						props_file = argValue;
						// The first FILE or PROPERTIES key wins, and later arguments are not
						// checked in this pass.
						break;
						}
					}
				else
					throw new Exception("Argument not in name=value format: "+args[i]);
				}

		// verify property file is ready
		File pf = new File(props_file);
		// The password command can run without any properties file.
		if( !isPassword && ( !pf.exists() || !pf.canRead()))
			{
				String msg = ("Unable to find property file: " + props_file + "\n"
						+"Make a copy of "+TEMPLATE_PROP_FILE+", rename it as " +DEFAULT_PROP_FILE+"\n"
						+"and edit the required properties at the top of the file then try again\n"+
						"OR provide the name of another file using file=path on the command line\n");
				throw new Exception(msg);
			}
		
		RTCLocalConfiguration.propertiesFile = props_file;
		RTCLocalConfiguration.enableRPElab = false;
		RTCLocalConfiguration.project = "unset";
		RTCLocalConfiguration.version = JTSMON_COMPAT;
		RTCLocalConfiguration.labFile = null;
		BaseConfiguration.setParameterKeywordFilter("APPLICATION:Server Monitor");
		
		BaseConfiguration.RUNTIME_OUT_DIR = DEFAULT_RUNTIME_DIR;
		BaseConfiguration.RUNTIME_OUT_FILE = "Runtime.log";
		
		BaseConfiguration.initialize(RTCLocalConfiguration.class, isSequence);		

		// process other command line arguments as property values
		if(args.length > 1)
			for(int i=1; i<args.length; i++){
				// The limit of 2 keeps any further '=' characters inside the value.
				String[] splitarg = args[i].split("=", 2);
				String argKey = splitarg[0].toUpperCase();
				String argValue = splitarg[1];
				
				if(!argKey.equals("FILE") && !argKey.equals("PROPERTIES"))
					BaseConfiguration.processParameter(argKey, argValue, "command line");
			}

		// Each default below is applied only when the parameter has not been changed from its
		// initial value.
		if(!RTCConfiguration.parameterChanged("ANALYSIS_BASELINE"))
			RTCConfiguration.setString("ANALYSIS_BASELINE", "JazzDev_3.0.1_111107__200users_8hrs");
		
		if(!RTCConfiguration.parameterChanged("SEQ_RUN_LENGTH_ARG"))
			RTCConfiguration.setString("SEQ_RUN_LENGTH_ARG", "7d");

		if(!RTCConfiguration.parameterChanged("PARM_COUNTER_RATE_MINS"))
			RTCConfiguration.setInteger("PARM_COUNTER_RATE_MINS", 60);

		if(!RTCConfiguration.parameterChanged("PARM_REPOREPORT_RATE_MINS"))
			RTCConfiguration.setInteger("PARM_REPOREPORT_RATE_MINS", 480);

		if(!RTCConfiguration.parameterChanged("ANALYSIS_DATADIR"))
			RTCConfiguration.setString("ANALYSIS_DATADIR", "Data");
		
		// This is forced to false whatever the file or the command line says.
		Configuration.setBoolean("ANALYSIS_MERGE_COUNTERS", false);	// use single sequence for counters
		analyzeInPlace = Configuration.getBoolean("ANALYSIS_IN_PLACE");
		
		{
		// The gather directory key depends on the OS. If that key is empty, it becomes
		// ROOT_TEMP_DIR followed by /JTSMonData, with separators normalized by fileSeps.
		String target_prop = RTCConfiguration.IsLinux() ? "ROOT_NETWORK_SHARED_DIR_LINUX" : "ROOT_NETWORK_SHARED_DIR_WINDOWS";

		String tempdir = RTCConfiguration.getPath("ROOT_TEMP_DIR");

		String gatherDir = RTCConfiguration.getString(target_prop);
		if((gatherDir == null ) || (gatherDir.length() == 0))
			{
			gatherDir = FileSystemUtils.fileSeps(tempdir+"/"+DEFAULT_GATHER_DIR);
			RTCConfiguration.setString(target_prop, gatherDir);
			}
		}

		String outputDir = Configuration.getString("ANALYSIS_OUTPUT_DIR");
		if((outputDir == null) || (outputDir.length() == 0)){
			// With the default ANALYSIS_DATADIR of "Data", the output directory becomes
			// Data/NewBaseline, with local separators.
			String defaultDirName = RTCConfiguration.getString("ANALYSIS_DATADIR") + "/NewBaseline";
			defaultDirName = FileSystemUtils.fileSeps(defaultDirName);
			RTCConfiguration.setString("ANALYSIS_OUTPUT_DIR", defaultDirName);
		}

		String runID = RTCConfiguration.getString("RUN_ID");
		if(runID == null || (runID.length() == 0))
			RTCConfiguration.setString("RUN_ID", "run0");
		
		// The setup below runs only for the monitor command.
		if(isSequence)
			{
				decodePassword("SEQ_PASSWORD");
				if(RTCConfiguration.getBoolean("RUN_REPO_REPORTS"))
					{
					// When repository reports are enabled, the admin credentials reuse the
					// sequence credentials, and the report rate is set to the counter rate (60
					// minutes by default).
					RTCConfiguration.setString("USER_ADMIN_NAME", RTCConfiguration.getString("SEQ_USERNAME"));
					RTCConfiguration.setString("USER_ADMIN_PASSWORD", RTCConfiguration.getString("SEQ_PASSWORD"));
					RTCConfiguration.setInteger("PARM_REPOREPORT_RATE_MINS", RTCConfiguration.getInteger("PARM_COUNTER_RATE_MINS"));
					}
				Configuration.setString("SEQ_STREAMID", "Stream");
				Configuration.setBoolean("STREAM_PREFIX_PROJECT", false);
				
				// check if required properties set
				String[] checkProps ={
						"SERVER_URL_LIST",
						"SEQ_USERNAME",
						"SEQ_PASSWORD"
						};
				
				for(int i=0; i < checkProps.length; i++)
					{
					String prop = checkProps[i];
					// "unset" is the value that marks a required property as still unfilled.
					if(Configuration.getString(prop).equals("unset"))
						throw new Exception("Property "+prop+" not set, unable to proceed");						
					}
				
				// This is called only after all run values above have been settled.
				BaseConfiguration.updateRunProperties();
			}
		
	}

	private static void decodePassword(String property) throws Exception {
		// The property is decoded in place: read, decoded, then written back under the same name.
		String password = Configuration.getString(property);
		password = RTCConfiguration.decodePassword(password);
		Configuration.setString(property, password);		
	}

	
	private static String encodePassword(String password) throws Exception {
		boolean prompt = password.equals("<prompt>");
		password = RTCConfiguration.encodePassword(password);
		// The hint is printed only for the interactive prompt case, and only when encoding gave a
		// non-empty result.
		if((password != null) && (password.length() > 0) && prompt)
			System.out.println("Use the following property to specify your encoded password:\n" +"SEQ_PASSWORD=" + password + "\n");
		return password;	
	}
	
	public static String printHelp()
	{
			String help= "Help for Jazz Server Monitor\n\n"+
			"java -jar JTSMon.jar <command> [file=propertyFile] [<property>=<value> ...]\n\n"+
			"where command is one of the following:\n\n"+
			"monitor   # Start monitoring one or more servers\n"+
			"gather    # Collect copy of data into permanent location\n"+
			"analyze   # Analyze data to produce time-trend tables for visualization\n"+
			"baseline  # Create new baseline from a pair of monitor snapshots\n"+
			"password  # Prompt for password and show obfuscated equivalent\n"+
			"version   # Display JTSMon version";
			
		    
		return help;
	}	
}
