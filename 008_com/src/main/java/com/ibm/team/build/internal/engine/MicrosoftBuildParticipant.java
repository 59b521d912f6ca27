/*
 * Runs one or more Microsoft builds (devenv or msbuild) as external processes, driven by
 * properties of the build definition's msbuild configuration element. build() first resolves the
 * executable and turns either the single solution-file property or the parsed build-item list into
 * BuildInfo entries, each holding a full command line and, usually, its own logger directory under
 * the system temp folder. It then starts one process per entry. Each process's output is copied
 * into the build log on a separate thread, and the exit code decides that entry's status, after
 * which its output log and compile logs are published. getCommandLine returns the command line of
 * whichever entry currentBuildItem points at, so build() sets that field before each execute call.
 * The loop stops at the first failure unless the continueBuild property is true.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.MicrosoftBuildItem;
import com.ibm.team.build.internal.publishing.LogPublisher;
import com.ibm.team.build.internal.publishing.MSBuildCompileLogPublisher;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class MicrosoftBuildParticipant extends CommandLineBuildParticipant {

	/**
	 * Accepted values of the buildCmd property, always compared ignoring case; DEVENV_BUILD is
	 * also the token getBuildTypeCmd returns and getBuildList compares against.
	 */
	protected static String DEVENV_BUILD = "devenv"; //$NON-NLS-1$
	protected static String MSBUILD_BUILD = "msbuild"; //$NON-NLS-1$
	
	/**
	 * Executable names that getBuildCommand appends to the optional buildCmdPath directory.
	 */
	protected static String DEVENV_BUILD_CMD = "devenv.exe"; //$NON-NLS-1$
	protected static String MSBUILD_BUILD_CMD = "msbuild.exe"; //$NON-NLS-1$

	/**
	 * Logger DLL file name, looked up by getLoggerDllPath in the bundle's $os$ folder and passed
	 * to msbuild through a /logger switch.
	 */
	private static String msBuildLoggerDLL = "JbeMsBuildLogger.dll"; //$NON-NLS-1$
	/**
	 * Prefix of the per-entry logger directories created under java.io.tmpdir, completed with a
	 * timestamp and loggerCounter.
	 */
	private static String LOG_DIRECTORY_PREFIX = "JbeMSBuildLogs_"; //$NON-NLS-1$
	/**
	 * Resolved by build() before getBuildList runs, because every command line in buildList starts
	 * with it.
	 */
	private String buildCommandPath;
	/**
	 * Built once per build() call; validateProperties rejects it when it is null or empty.
	 */
	private List<BuildInfo> buildList;
	/**
	 * Entry being executed; getCommandLine reads it, so it must be set before execute is called.
	 */
	private BuildInfo currentBuildItem;
	/**
	 * Reset to 1 at the start of build() and incremented by getLoggerUniqueName, keeping directory
	 * names distinct even within the same millisecond.
	 */
	private int loggerCounter;
	/**
	 * Set by logProcessOutputAsync and joined by build() after the process exits.
	 */
	private Thread fProcessOutputThread; 
	/**
	 * fPropertiesFile is the file written by createPropertiesFile; fTempPropertiesFile is set only
	 * when that file was created as a temp file, so only a temp file gets deleted in build()'s
	 * finally block.
	 */
	private String fPropertiesFile;
	private String fTempPropertiesFile;    
	/**
	 * Exit code of the most recently finished process, read by build() through
	 * getProcessExitValue.
	 */
	protected int processExitValue;
	
	/**
	 * This class holds the build command line, the build item and the logger directory
	 */
	private class BuildInfo {
		private List<String> buildCommandLine;
		private MicrosoftBuildItem buildItem;
		/**
		 * May be null when the temp directory path could not be resolved; publishCompileLogs then
		 * skips compile-log publishing for this entry.
		 */
		private String loggerDirectory;
		
		/**
 		 * Constructor which accepts build command line, build item & logger directory
		 * @param buildCmdLine
		 * @param bldItem
		 * @param loggerDir
		 */
		public BuildInfo(List<String> buildCmdLine,MicrosoftBuildItem bldItem, String loggerDir) {
			buildCommandLine = buildCmdLine;
			buildItem = bldItem;			
			loggerDirectory = loggerDir;
		}

		/**
		 * @return buildCommandLine
		 */
		public List<String> getBuildCommandLine() {
			return buildCommandLine;
		}
		
		/**
		 * @return buildItem
		 */
		public MicrosoftBuildItem getBuildItem(){
			return buildItem;
		}
		
		/**
		 * @return msbuild loggerDirectory
		 */
		public String getLoggerDirectory(){
			return loggerDirectory;
		}		
	}
	/**
	 * Only ever switched on, by setDebug; nothing in this class sets it back to false.
	 */
	private boolean fDebugEnabled = false;

	/**
	 * Hands the superclass the prepared command line of the current entry instead of building one
	 * from the request, so each loop pass in build() runs a different command.
	 */
	@Override
    protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
		List<String> bldItem = currentBuildItem.getBuildCommandLine(); 
		// With debug on, the full argument list is echoed to the build log before the process
		// runs.
		if (bldItem != null && fDebugEnabled) {
    		getBuildLog().println("DEBUG: Process command line :\t" + bldItem); //$NON-NLS-1$
    	}
		return bldItem;
	}
	
	/**
	 * Get the build command from the request
	 * @param buildRequest build request
	 * @return build command
	 * @throws InvalidPropertyValueException an invalid value is given
	 * @throws MissingPropertyException a mandatory property is missing
	 */
	protected String getBuildCommand(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException {		
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		// The optional directory is trimmed; when empty or absent, the bare executable name is
		// returned.
		String bldCmdStr = null;
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildCmdPath"); //$NON-NLS-1$
		if (property != null && property.getValue() != null) {
			bldCmdStr = property.getValue().trim();
		}
		property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildCmd"); //$NON-NLS-1$
		if (property != null && property.getValue() != null) {
			String bldCmd;
			// Example: buildCmd "MSBuild" with buildCmdPath "C:\Tools" gives the absolute path
			// C:\Tools\msbuild.exe; without a path it gives plain "msbuild.exe".
			if (DEVENV_BUILD.equalsIgnoreCase(property.getValue())) {
				bldCmd = DEVENV_BUILD_CMD;
			} else if (MSBUILD_BUILD.equalsIgnoreCase(property.getValue())) {
				bldCmd = MSBUILD_BUILD_CMD;
			} else {
				// Any other buildCmd value is rejected here, before any command line is assembled.
				throw new InvalidPropertyValueException(NLS.bind("com.ibm.team.build.msbuild.buildCmd", property.getValue(), "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (bldCmdStr != null && bldCmdStr.length()>0) {
				return new File(bldCmdStr,bldCmd).getAbsolutePath();				
			}
			return bldCmd;
		} else {
			throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
					   "com.ibm.team.build.msbuild.buildCmd", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Returns the solution-file value; an absent property gives MissingPropertyException and an
	 * empty value gives InvalidPropertyValueException.
	 */
	private String getSolutionFile(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException {
		
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.solutionFile"); //$NON-NLS-1$
        if (property == null) {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                     "com.ibm.team.build.msbuild.solutionFile", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String commandLine = property.getValue();
        if (commandLine.length() < 1) {
        	throw new InvalidPropertyValueException( "com.ibm.team.build.msbuild.solutionFile",  //$NON-NLS-1$
                    commandLine, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()); 
        }
        return commandLine;
    }

	/**
	 * Raw build-item string that MicrosoftBuildItem.getItems turns into the per-item list; absence
	 * and emptiness are rejected the same way as the solution file.
	 */
	private String getBuildItemString(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException {
		
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
        
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildItem"); //$NON-NLS-1$
        if (property == null) {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                     "com.ibm.team.build.msbuild.buildItem", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String buildItemStr = property.getValue();
        if (buildItemStr.length() < 1) {
        	throw new InvalidPropertyValueException( "com.ibm.team.build.msbuild.buildItem",  //$NON-NLS-1$
        			buildItemStr, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId()); 
        }
        return buildItemStr;
    }
	
	/**
	 * Picks the argument builder from the buildCmd property; the devenv path ignores
	 * loggerDirectory because only msbuild gets the logger switch.
	 */
	private List<String> getBuildArgs(IBuildRequest buildRequest, String loggerDirectory)
			throws InvalidPropertyValueException, MissingPropertyException {
		IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
        IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildCmd"); //$NON-NLS-1$
        if (property != null && property.getValue() != null) {
        	if (DEVENV_BUILD.equalsIgnoreCase(property.getValue())) {
        		return getDevEnvBuildArgs(buildRequest);
        	} else if (MSBUILD_BUILD.equalsIgnoreCase(property.getValue())) {
        		return getMSBuildArgs(buildRequest, loggerDirectory);
        	} else {
        		   throw new InvalidPropertyValueException(NLS.bind("com.ibm.team.build.msbuild.buildCmd", property.getValue(),"com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        } else {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                   "com.ibm.team.build.msbuild.buildCmd", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
        }
	}	

	/**
	 * Returns the normalised constant rather than the executable name, so getBuildList can compare
	 * with equals whatever case the user typed.
	 */
	private String getBuildTypeCmd(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException {
		IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
        IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildCmd"); //$NON-NLS-1$
        if (property != null && property.getValue() != null) {
        	if (DEVENV_BUILD.equalsIgnoreCase(property.getValue())) {
        		return DEVENV_BUILD;
        	} else if (MSBUILD_BUILD.equalsIgnoreCase(property.getValue())) {
        		return MSBUILD_BUILD;
        	} else {
        		   throw new InvalidPropertyValueException(NLS.bind("com.ibm.team.build.msbuild.buildCmd", property.getValue(),"com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        } else {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                   "com.ibm.team.build.msbuild.buildCmd", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
        }
	}	

	/**
	 * Argument order for the solution-file case: /type, configuration, optional /out log file,
	 * then the additional tokens. Example: type "Rebuild", configuration "Debug", output "out.log"
	 * gives [/Rebuild, Debug, /out, out.log].
	 */
	private List<String> getDevEnvBuildArgs(IBuildRequest buildRequest)	throws InvalidPropertyValueException, MissingPropertyException {
        List<String> commands = new ArrayList<String>();
        commands.add("/" + getBuildType(buildRequest)); //$NON-NLS-1$
        commands.add(getBuildConfiguration(buildRequest));
        String logFile = getBuildOutputLogPropertyValue(buildRequest);
        if (logFile != null && logFile.length() > 0) {
        	commands.add("/out"); //$NON-NLS-1$
        	commands.add(logFile);
        }
        String [] tokens = getAdditionalArguments(buildRequest);
        // tokens is null when additionalArg is absent or empty, and the list is returned without
        // extras.
        if (tokens != null) {
            for (int i = 0; i < tokens.length; i++) {
            	commands.add(tokens[i]);
            }  
            return commands;
        } else {
            return commands;
        }
	}

	/**
	 * Per-item devenv arguments; unlike the request-based overload, nothing here throws, and
	 * missing values fall back to defaults.
	 */
	private List<String> getDevEnvBuildArgs(MicrosoftBuildItem buildItem) {
        List<String> commands = new ArrayList<String>();
        
        String bldType = buildItem.getBuildType();
        // Only Build and ReBuild are kept, ignoring case; null or anything else, such as "Clean",
        // becomes "/Build".
        if (bldType == null || 
        		!(bldType.equalsIgnoreCase("Build") ||bldType.equalsIgnoreCase("ReBuild"))) { //$NON-NLS-1$ //$NON-NLS-2$
        	bldType = "Build"; //$NON-NLS-1$
        }
        commands.add("/" + bldType); //$NON-NLS-1$
        commands.add(buildItem.getBuildConfig());
        String logFile = buildItem.getBuildLogFile();
        if (logFile != null && logFile.length() > 0) {
        	commands.add("/out"); //$NON-NLS-1$
        	commands.add(logFile);
        }
        String additionalArgs = buildItem.getAdditionalArguments();
        if (additionalArgs != null && additionalArgs.length() >= 1) {
           // The additional-argument string is split by QuotedStringTokenizer and each token is
           // appended in order after the fixed switches.
           String [] tokens = QuotedStringTokenizer.getTokens(additionalArgs);
           if (tokens != null) {
              for (int i = 0; i < tokens.length; i++) {
            	 commands.add(tokens[i]);
              }  
              return commands;
           }
        }
        return commands;
	}

	private List<String> getMSBuildArgs(IBuildRequest buildRequest, String loggerDirectory) 
			throws InvalidPropertyValueException, MissingPropertyException {
		
        List<String> commands = new ArrayList<String>();
        
        commands.add("/t:"+getBuildType(buildRequest)); //$NON-NLS-1$
        commands.add("/p:Configuration="+getBuildConfiguration(buildRequest)); //$NON-NLS-1$
        String logFile = getBuildOutputLogPropertyValue(buildRequest);
        if (logFile != null && logFile.length() > 0) {
           commands.add("/flp:LogFile="+logFile); //$NON-NLS-1$
        }
        String buildLoggerDll = getLoggerDllPath();
        // The logger switch is added only when both the DLL and the directory are known; otherwise
        // the directory stays empty and publishCompileLogs skips it.
        if( buildLoggerDll != null && loggerDirectory != null ){
        	// Format is /logger:<dll path>;<directory>, so the logger receives the directory as
        	// its parameter after the semicolon.
        	commands.add("/logger:"+buildLoggerDll+";"+loggerDirectory); //$NON-NLS-1$ //$NON-NLS-2$
        }        
        
        String [] tokens = getAdditionalArguments(buildRequest);
        if (tokens != null) {
            for (int i = 0; i < tokens.length; i++) {
               commands.add(tokens[i]);
            }  
            return commands;
        } else {
            return commands;
        }
	}
	
	/**
	 * Per-item msbuild arguments; type and configuration are optional here and are left out when
	 * empty, whereas the request-based overload throws.
	 */
	private List<String> getMSBuildArgs(MicrosoftBuildItem buildItem, String loggerDirectory) {
		List<String> commands = new ArrayList<String>();

        String bldType = buildItem.getBuildType();
        if( bldType != null && bldType.length() >= 1 ){
        	commands.add("/t:"+bldType); //$NON-NLS-1$
        }
        
        String bldConfig = buildItem.getBuildConfig();
        if( bldConfig != null && bldConfig.length() >= 1 ){
            commands.add("/p:Configuration="+bldConfig); //$NON-NLS-1$
        }
        
       String logFile = buildItem.getBuildLogFile();
        if (logFile != null && logFile.length() > 0) {
           commands.add("/flp:LogFile="+logFile); //$NON-NLS-1$
        }
        String buildLoggerDll = getLoggerDllPath();
        if( buildLoggerDll != null && loggerDirectory != null ){
        	commands.add("/logger:"+buildLoggerDll+";"+loggerDirectory); //$NON-NLS-1$ //$NON-NLS-2$
        }        
        
        String additionalArgs = buildItem.getAdditionalArguments();
        if (additionalArgs != null && additionalArgs.length() >= 1) {
           String [] tokens = QuotedStringTokenizer.getTokens(additionalArgs);
           if (tokens != null) {
              for (int i = 0; i < tokens.length; i++) {
            	 commands.add(tokens[i]);
              }  
              return commands;
           }
        } 
        return commands;
	}

	/**
	 * Return the working dir property from the request
	 * @param request build request
	 * @return working dir property
	 */
	@Override
    protected IConfigurationProperty getWorkingDirProperty(IBuildRequest request) {
        IBuildConfigurationElement buildConfiguration =
            request.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.workingDir"); //$NON-NLS-1$
        return property;
	}

	@Override
	public BuildStatus build(IProgressMonitor monitor) throws Exception {
		// Debug must be known before getBuildList and getCommandLine run, since both paths may
		// log.
		setDebug(getBuildRequest());		
		BuildStatus cumulativeStatus = BuildStatus.OK;	
		// Reset before getBuildList, which creates one logger directory per entry using this
		// counter.
		loggerCounter = 1;
		boolean continueBuild = shouldContinueBuild(getBuildRequest());
		// Must precede getBuildList, which copies buildCommandPath into each command line; it also
		// fails early on a bad buildCmd.
		buildCommandPath = getBuildCommand(getBuildRequest());
		buildList = getBuildList(getBuildRequest());
		// Runs after getBuildList because it only checks buildList; an empty list aborts before
		// anything is executed.
		validateProperties(getBuildRequest());		
		currentBuildItem = null;
		try {
			// Full build result, needed for starting activities and for attaching compile logs.
			IBuildResult result = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(
					getBuildRequest().getBuildResult(),
					1, monitor);
			
			ITeamBuildClient buildClient = (ITeamBuildClient)getTeamRepository().getClientLibrary(ITeamBuildClient.class);
			// Written once for all entries; a temp file created here is removed in the finally
			// block.
			createPropertiesFile(getBuildRequest());
		    Iterator<BuildInfo> iterator = buildList.iterator();
		    BuildStatus status;
			while ( iterator.hasNext() ){ 
			   BuildInfo buildItem=(BuildInfo)iterator.next();		
			   status = BuildStatus.OK;
			   currentBuildItem = buildItem;
			   // Each entry gets its own activity, labelled with its build file name.
			   setBuildActivity(buildClient, result, buildItem.getBuildItem().getBuildFileName(), monitor); 
			   // The working directory comes from the entry, not the request, so build items can
			   // run in different folders.
			   Process process = execute(getBuildRequest(), getWorkingDirectory(buildItem));
			   // Remembered so the finally block can destroy it if the loop is left by an
			   // exception.
			   setBuildProcess(process);
			   // Close the process input stream.
		       closeNoException(process.getOutputStream()); 
			   // The reader thread starts before waitFor so the child's output pipe is drained; a
			   // full pipe buffer could otherwise stall the child.
			   logProcessOutputAsync(process, getBuildLog());
			   saveProcessExitValue(process.waitFor());
			   // Waits at most 10 seconds for the remaining output to reach the build log; after
			   // that the loop goes on even if the thread is still copying.
			   fProcessOutputThread.join(10000);

				// A non-zero exit marks this entry as ERROR; cumulativeStatus is never set back to
				// OK, so one failure makes the whole build fail.
				if (getProcessExitValue() != 0) {
					getBuildLog().println(NLS.bind(Messages.MSBuildParticipant_COMPILATION_FAILED, new Object[]{buildItem.getBuildItem().getBuildFileName(),getProcessExitValue()}));
					cumulativeStatus = BuildStatus.ERROR;
					status = BuildStatus.ERROR;
				} else {
					getBuildLog().println(NLS.bind(Messages.MSBuildParticipant_COMPILATION_SUCCESS,  buildItem.getBuildItem().getBuildFileName()));
				}
				// Logs are published for failed entries too, each with its own status.
				publishBuildLog(getBuildRequest(), buildItem, status, getTeamRepository());
				publishCompileLogs(result, buildItem, status, getTeamRepository(), monitor);
				// Example: three entries, the second fails and continueBuild is false, so the
				// third never runs and ERROR is returned.
				if(status == BuildStatus.ERROR && !continueBuild){
					break;
				}
			}
		} finally {
			// On normal completion the last process has already exited; destroying it here covers
			// exceptions and interruptions inside the loop.
			Process process = getBuildProcess();
			if (process != null) {
				process.destroy();
				setBuildProcess(null);
			}
			// Only the temp properties file is deleted; a user-specified properties file is left
			// in place.
			if (fTempPropertiesFile != null) {
				new File(fTempPropertiesFile).delete();
			}
		}
		return cumulativeStatus;	
		
	}
	
    protected void setBuildActivity(ITeamBuildClient buildClient, IBuildResult result, String message, IProgressMonitor monitor) throws Exception {
        buildClient.startBuildActivity(result, Messages.bind(Messages.MsBuild_Compilation_Activity_Message, message), null, true, monitor);
    }
	
    /**
     * Turns debug on only when the definition property parses as true, ignoring case; absent or
     * other values leave the flag unchanged.
     */
    private void setDebug(IBuildRequest buildRequest) {
		IBuildProperty element = buildRequest.getBuildDefinitionInstance().getProperty("com.ibm.team.build.msbuild.debug"); //$NON-NLS-1$
		if (element != null) {
			if (Boolean.parseBoolean(element.getValue())) {
				fDebugEnabled = true;
			}
		}
    }

	/** 
	 * Gets the list of Microsoft build commands that are to be used for building.
	 * It has a single build command when the solution file property is set,
	 * otherwise one build command for each configured build item.
	 */
	private List<BuildInfo> getBuildList(IBuildRequest buildRequest) throws Exception { 
		List<BuildInfo> bldList = new ArrayList<BuildInfo>();
		// A non-empty solution-file property takes precedence, and the build-item property is then
		// not read at all.
		if ( hasOldBuildProperties(buildRequest) ) {
			List<String> commandLine = new ArrayList<String>(1);
			// The single solution-file entry gets one logger directory, passed to both the command
			// line and the BuildInfo.
			String loggerDirectory = getAndCreateLoggerDirectory();
			commandLine.add(buildCommandPath);
			commandLine.add(getSolutionFile(buildRequest));
			commandLine.addAll(getBuildArgs(buildRequest, loggerDirectory));
			// The item is filled from request-level properties so that logging, working directory
			// and log publishing use the same code as the build-item path; the working directory
			// is null if it cannot be resolved.
			MicrosoftBuildItem buildItem = new MicrosoftBuildItem(getSolutionFile(buildRequest),
				getBuildConfiguration(buildRequest),
				getBuildType(buildRequest),
				getAdditionalArgumentsStr(buildRequest),
				getBuildOutputLogPropertyValue(buildRequest),
				getWorkingDirectoryPath(buildRequest));
			bldList.add(new BuildInfo(commandLine,buildItem,loggerDirectory));
			return bldList;
		} else {
			List<MicrosoftBuildItem> buildItems = getBuildItems(buildRequest);
			// An empty list is returned as is; validateProperties then turns it into an error.
			if ( buildItems == null || buildItems.size() < 1 ) {
				return bldList;
			}
			for (MicrosoftBuildItem buildItem : buildItems) {
				// A fresh logger directory per item keeps each item's compile logs apart for
				// publishing.
				String loggerDirectory = getAndCreateLoggerDirectory();
				List<String> commandLine = new ArrayList<String>(1);
				commandLine.add(buildCommandPath);
				commandLine.add(buildItem.getBuildFileName());
                // getBuildTypeCmd throws for unknown values, so the else branch is reached only
                // for msbuild.
                String buildTypeCmd = getBuildTypeCmd(buildRequest);
                if (buildTypeCmd.equals(DEVENV_BUILD)) {
                	commandLine.addAll(getDevEnvBuildArgs(buildItem));
                } else {
                	commandLine.addAll(getMSBuildArgs(buildItem, loggerDirectory));
                }
				bldList.add(new BuildInfo(commandLine, buildItem, loggerDirectory));	
			}
			return bldList;
		}
	}
		
	private List<MicrosoftBuildItem> getBuildItems(IBuildRequest buildRequest) throws Exception {
		List<MicrosoftBuildItem> items;
	    String buildItemString = getBuildItemString(buildRequest);
		items = MicrosoftBuildItem.getItems(buildItemString);
		return items;
	}
	
	/**
	 * True only when the solution-file property exists with a non-empty value; otherwise the
	 * build-item form is used.
	 */
	private boolean hasOldBuildProperties(IBuildRequest buildRequest) {
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.solutionFile"); //$NON-NLS-1$
		if (property == null) {
            return false;
        }
		String buildFile = property.getValue();
		 if (buildFile == null || buildFile.length() < 1) {  
			return false; 
		 } 
        return true;		
	}
	
	/**
	 * Absent property or any value other than "true" (ignoring case) means stop after the first
	 * failing entry.
	 */
	private boolean shouldContinueBuild(IBuildRequest buildRequest) {
		IBuildConfigurationElement buildConfiguration = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.continueBuild"); //$NON-NLS-1$
		if (property == null) {
			return false;
		}
		return Boolean.valueOf(property.getValue());
	}	
	
	private void saveProcessExitValue(int exitValue) {
		processExitValue = exitValue;
	}
	
	protected int getProcessExitValue() {
		return processExitValue;
	}
	
	/**
	 * Publishes the entry's output log if it can be located; repository errors are printed to
	 * standard error and not rethrown, so later entries still run.
	 */
	private void publishBuildLog(IBuildRequest buildRequest, BuildInfo buildItem, BuildStatus status, ITeamRepository teamRepository) {
		
	  String logFilePath= getBuildOutputLogFilePath(buildItem);
	  File logFile = null;
	  if (logFilePath != null) {
		  logFile = new File(logFilePath);		  
	  }
      
      if (logFile != null && logFile.exists() && logFile.isFile()) {
          LogPublisher publisher = new LogPublisher(logFile.getAbsolutePath(),Messages.MSBuild_Compilation_Log_Message);
          try {
              publisher.publish(buildRequest.getBuildResult(), status, teamRepository);
          } catch (TeamRepositoryException exception) {
             // print the exception to standard error
              exception.printStackTrace();
          }
      }
      
  }

	/**
	 * Publishes only when the logger directory exists and contains files; a
	 * TeamRepositoryException propagates out of build() and ends the loop.
	 */
	private void publishCompileLogs(IBuildResult result, BuildInfo buildItem, BuildStatus status, ITeamRepository teamRepository, IProgressMonitor monitor)
	 throws TeamRepositoryException {
		
		String msbLoggerDirectory = buildItem.getLoggerDirectory();	
		if (isValidLoggerDirectory(msbLoggerDirectory)) {
			MSBuildCompileLogPublisher publisher = new MSBuildCompileLogPublisher();
			Collection contributions = publisher.publish(result, msbLoggerDirectory, getTeamRepository(),monitor);
			// Reports how many contributions the publisher returned for this entry.
			getBuildLog().println(NLS.bind(Messages.MSBuildParticipant_PUBLISHED_FILE, Integer.valueOf(contributions.size())));			
		}		
	}
  
	/**
	 * Resolution order: the value as given, relative to the JVM's current directory, then relative
	 * to the item's working directory. Example: "out\build.log" with working dir C:\ws tries
	 * out\build.log first, then C:\ws\out\build.log; null if neither is a file.
	 */
	private String getBuildOutputLogFilePath(BuildInfo buildItem) {
		String logFilePropValue = buildItem.getBuildItem().getBuildLogFile();
		String filePath = null;	
		if ( logFilePropValue != null ) {
			File logFile = new File(logFilePropValue);
			if ( logFile.exists() && logFile.isFile() ) {
				filePath = logFile.getAbsolutePath();		
			} else {
			  logFile = new File(buildItem.getBuildItem().getWorkingDir(),logFilePropValue);
			  if ( logFile.exists() && logFile.isFile() ) {
			     filePath = logFile.getAbsolutePath();
			  }
			}
		}
		return filePath;
	}
	
	/**
	 * Any failure while resolving the request's working directory yields null instead of an
	 * exception.
	 */
	private String getWorkingDirectoryPath(IBuildRequest buildRequest ) {
		try {
			return getWorkingDirectory(buildRequest).getAbsolutePath();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * The type is trimmed, so a whitespace-only value counts as empty and is rejected.
	 */
	private String getBuildType(IBuildRequest buildRequest ) throws MissingPropertyException, InvalidPropertyValueException {
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
        IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildType"); //$NON-NLS-1$
        if (property != null && property.getValue() != null) {
	        String buildType = property.getValue().trim();
	        if (buildType.length() < 1) {
	        	throw new InvalidPropertyValueException("com.ibm.team.build.msbuild.buildType", //$NON-NLS-1$
		                   buildType, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
	        } else {
	        	return buildType;
	        }
        }
        throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                "com.ibm.team.build.msbuild.buildType", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Unlike the build type, the configuration is not trimmed; only the empty string is rejected.
	 */
	private String getBuildConfiguration(IBuildRequest buildRequest ) throws MissingPropertyException, InvalidPropertyValueException {
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
        IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildConfiguration"); //$NON-NLS-1$
        if (property != null && property.getValue() != null) {
	        String configType = property.getValue(); 
	        if (configType.length() < 1) {
	        	throw new InvalidPropertyValueException("com.ibm.team.build.msbuild.buildConfiguration", //$NON-NLS-1$
		                   configType, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
	        } else {
	        	return configType;
	        }	        
        }
        throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
        		"com.ibm.team.build.msbuild.buildConfiguration", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the tokenised additionalArg value, or null when the property is absent or empty.
	 */
	private String [] getAdditionalArguments(IBuildRequest buildRequest) {
		
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.additionalArg"); //$NON-NLS-1$
        if (property != null) {
        	String additionalArgs = property.getValue();
        	if (additionalArgs.length() > 0) {
                return QuotedStringTokenizer.getTokens(additionalArgs);
        	}
        } 
        return null;
	}
	
	/**
	 * Returns the untokenised value for MicrosoftBuildItem, which may be null or empty.
	 */
	private String getAdditionalArgumentsStr(IBuildRequest buildRequest) {
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.additionalArg"); //$NON-NLS-1$
        if (property != null) {
        	String additionalArgs = property.getValue();
        	return additionalArgs;
        } 
        return null;
	}

	/**
	 * Raw buildOutput value; callers treat null and empty as no output log.
	 */
	private String getBuildOutputLogPropertyValue(IBuildRequest buildRequest) {
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
		IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.buildOutput"); //$NON-NLS-1$
        if (property != null) {
        	return property.getValue();
        } 
        return null;
	}
	
	/**
	 * Checks only the list built by getBuildList, so it must be called after it; the request is
	 * not consulted.
	 */
	@Override
	protected void validateProperties(IBuildRequest buildRequest) throws Exception {		
		if (buildList == null || buildList.size() < 1) {
	    	throw new InvalidPropertyValueException(Messages.MSBuildParticipant_ERROR_BUILD_ITEMS); 
		}
		return;
	}
	
    private void createPropertiesFile(IBuildRequest buildRequest)
			throws IOException {
		fPropertiesFile = getPropertiesFileFromProperty(buildRequest);
        if (fPropertiesFile == null) {
            // No configured path means a new temp file, remembered in fTempPropertiesFile for
            // deletion after the build.
            File temp = File.createTempFile("jbe-properties", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            fPropertiesFile = temp.getAbsolutePath();
            fTempPropertiesFile = fPropertiesFile;
        }
        // Ensure the properties file path exists
        File file = new File(fPropertiesFile);
        File parent = file.getParentFile();
        if (parent != null) {
            // If the file exists, mkdirs() returns false
            parent.mkdirs();
        }
		// Every build property is copied into a Properties object and stored without a header
		// comment; errors from close are ignored, but errors from writing propagate.
		Properties properties = new Properties();
		Map<String,String> buildProperties = getBuildProperties();
        for (String key : buildProperties.keySet()) {
            properties.put(key, buildProperties.get(key));    
        }
        // Write the build properties to the properties file
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            properties.store(outputStream, null);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

 @Override
 protected String getPropertiesFileFromProperty(IBuildRequest buildRequest) {
        String propertiesFile = null;
        IBuildConfigurationElement buildConfiguration =
            buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$
        IConfigurationProperty property = buildConfiguration.getConfigurationProperty("com.ibm.team.build.msbuild.propertiesFile"); //$NON-NLS-1$
        // A whitespace-only value counts as unset; otherwise the trimmed path gets platform
        // separators.
        if (property != null && property.getValue().trim().length() > 0) {
            propertiesFile = convertToPlatformSeparator(property.getValue().trim());
        }        
        return propertiesFile;
    }
    
	/**
	 * Defaults to the JVM's user.dir; a configured directory that does not exist raises the
	 * exception built by getMissingWorkingDirException.
	 */
	protected File getWorkingDirectory(BuildInfo buildItem) throws Exception {
		File workingDirectory = new File(System.getProperty("user.dir")); //$NON-NLS-1$
		String workingDir = buildItem.getBuildItem().getWorkingDir();
	  if ( workingDir != null && workingDir.length() > 0) {
		  File file = new File(convertToPlatformSeparator(workingDir));
		  if (!file.exists()) {
			   throw getMissingWorkingDirException(file);
		  }
		  workingDirectory = file;
	  }	  
		return workingDirectory;
	}

	@Override
	protected Exception getMissingWorkingDirException(File file) {
    	String filePath = file.getPath();
    	try {
    		filePath = file.getCanonicalPath();
    	} catch (IOException e) {
    		// there's not much we can do
    	}
        return new InvalidPropertyValueException(NLS.bind(Messages.CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST,
        		filePath, "com.ibm.team.build.msbuild.buildItem")); //$NON-NLS-1$
	}

	@Override
	protected void logProcessOutputAsync(Process process, PrintWriter writer) {
	 	 // Kept in a field so build() can join it after the process exits.
	 	 fProcessOutputThread = new Thread(new StreamRedirector(process.getInputStream(),writer));
	 	 fProcessOutputThread.start();
	 	}

	/**
	 * Copies the child's output line by line into the build log; an IOException is rethrown
	 * unchecked and ends only this thread.
	 */
	private class StreamRedirector implements Runnable {
	 	private final BufferedReader fInputStreamReader;
	    private final PrintWriter fOutputStreamWriter;

	    public StreamRedirector(InputStream inputStream, PrintWriter writer) {
	        fInputStreamReader = new BufferedReader(new InputStreamReader(
	                inputStream));
	        fOutputStreamWriter = writer;
	    }

	    @Override
	    public void run() {
	        try {
	            String line = null;
	            // readLine returns null once the process closes its output, which ends the copy.
	            while ((line = fInputStreamReader.readLine()) != null) {
	                fOutputStreamWriter.println(line);
	            }
	        } catch (IOException exception) {
	            throw new RuntimeException(exception);
	        }
	 	   }
	 	  }
	 
	/**
	 * Convert the given string to use the platform's path separator, any occurrences of
	 * '/' or '\' are changed to File.separator.  A null string is unchanged.
	 * @param input input string, or null
	 * @return input string converted to local platform separator, or null
	 */
	private String convertToPlatformSeparator(String input) {
		String converted = null;
		if (input != null) {
			// Example on Windows: "a/b\c" becomes "a\b\c"; both separator kinds are mapped, so
			// mixed input is handled.
			converted = input.replace("/", File.separator); //$NON-NLS-1$
			converted = converted.replace("\\", File.separator); //$NON-NLS-1$
		}
		return converted;
	}
	
	/**
	 * Only computes the path; a SecurityException while reading java.io.tmpdir yields null, and
	 * callers then skip the logger.
	 */
	protected String getLoggerDirectory() {
		String path;
		try {
			File sysTempDir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		    File logDir  = new File (sysTempDir,getLoggerUniqueName());		    
		    path = logDir.getAbsolutePath();
	    } catch (SecurityException e) {
	    	path = null;
		}
		return path;
	}
	
	/**
	 * Example: the first call after the reset gives JbeMSBuildLogs_<current millis>_1; each call
	 * advances loggerCounter as a side effect.
	 */
	private String getLoggerUniqueName() {
		StringBuilder sb = new StringBuilder();
		sb.append(LOG_DIRECTORY_PREFIX);
		sb.append(System.currentTimeMillis());
		sb.append('_');
		sb.append(loggerCounter++);
		return sb.toString();
	}
	
	/**
	 * Creates only the last path segment; the path is returned even if mkdir fails, and
	 * isValidLoggerDirectory later checks that it exists.
	 */
	private String getAndCreateLoggerDirectory(){
		String path = getLoggerDirectory();
		if( path != null ){
			File lDir = new File(path);
			if( !lDir.exists() ){
				lDir.mkdir();
			}
		}else{
			path = null;
		}
		return path;
	}
	
	private boolean isValidLoggerDirectory(String path) {
	  boolean valid;
	  if ( path != null ) {
		File lDir = new File(path);
		// An empty directory means the logger wrote nothing, so there is nothing to publish.
		if ( !lDir.exists() || !lDir.isDirectory() || lDir.list().length < 1  ) {
		   valid = false;
		} else {
		   valid = true;
		}
	  } else {
		 valid = false;
	  }
	  return valid;
	}
	
	/**
	 * Locates the $os$ folder in this plugin's bundle, converts it to a file URL and returns the
	 * canonical DLL path; it returns null when the plugin is not active, the folder is missing,
	 * the URL is not a file URL or an IOException occurs.
	 */
	private static String getLoggerDllPath() {
		String dllPath;
		try {
			BuildEnginePlugin plugin = BuildEnginePlugin.getDefault();
			if (plugin != null) {
				// Get the logger dll.
				URL url = FileLocator.find(plugin.getBundle(), new Path("$os$"), null); //$NON-NLS-1$
				if (url != null) {
					url = FileLocator.toFileURL(url);
					if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
						dllPath = new File(url.getPath(), msBuildLoggerDLL).getCanonicalPath(); 
					} else {
						dllPath = null;
					}
				} else {
					dllPath = null;
				}
			} else {
				dllPath = null;
			}
		} catch (IOException e) {
			dllPath = null;
		}

		return dllPath;
	}
}
