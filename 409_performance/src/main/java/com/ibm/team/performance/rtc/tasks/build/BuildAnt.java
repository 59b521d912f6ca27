package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs an Ant build as a child process and gathers the echoed command, the environment and the
 * merged output into one buffer for logging. The build counts as passed only when that output
 * contains "BUILD SUCCESSFUL".
 */
public class BuildAnt extends RTCBaseTask{
	
	/**
	 * Set by doRun and read by execCommand, so doRun must run before execCommand for ANT_HOME and
	 * the path to be filled in.
	 */
	private String antHomePath;
	
	/**
	 * Chosen again on every execCommand call; the field holds the most recent choice.
	 */
	private String javaHomePath=null;
	
	/**
	 * This method is used to obtain the JAVA_HOME from commandline.
	 * @param cmdLine
	 * The value of the system environment IBM_JAVA_COMMAND_LINE
	 * For example:
	 * 	/usr/share/Java/jre170_64_sles10_opt/jre/bin/java
	 * 	C:\Java\jdk1.6.0_21\jre\bin\java
	 * @return
	 * The value of JAVA_HOME, or null if it can't be determined
	 */
	private String extractJavaHome(String cmdLine){
		if(cmdLine == null){
			return null;
		}
		
		int javaHomeIdx = 0;
		
		// The first separator+"java" is taken as the launcher, so everything before it must be the
		// bin directory.
		int javaIdx = cmdLine.indexOf(File.separator+"java");
		if(javaIdx < 0){
			return null;
		}
		String javaHome = cmdLine.substring(0, javaIdx);
		// javaHome = /usr/share/Java/jre170_64_sles10_opt/jre/bin
		// OR C:\Java\jdk1.6.0_21\jre\bin
		if(javaHome.contains("jre"+File.separator+"bin")){
			// Cuts at the first separator+"bin", so "/opt/jdk/jre/bin/java" gives "/opt/jdk/jre".
			javaHomeIdx = javaHome.indexOf(File.separator+"bin");
			return javaHome.substring(0, javaHomeIdx);	// /usr/share/Java/jre170_64_sles10_opt/jre
			//							OR C:\Java\jdk1.6.0_21\jre
		}else if(javaHome.contains("jdk"+File.separator+"bin")){
			javaHomeIdx = javaHome.indexOf(File.separator+"bin");
			return javaHome.substring(0, javaHomeIdx);
		}else{
			// A launcher outside a jre/bin or jdk/bin directory gives null, and the caller falls
			// back to JAVA_HOME.
			return null;
		}
		
	}
	
	/**
	 * This method is used to run ant task. 
	 * @param String[] args, typically from the workload properties file.
	 * <ul>
	 * 	<li> args[0] --REPOSITORY_URL. The url of the jazz server</li>
	 * 	<li> args[1] --USER_NAME. The user name in jazz server</li>
	 * 	<li> args[2] --PASSWORD. The password for the user in jazz server</li>
	 * 	<li> args[3] --ANT_HOME. The system environment "ANT_HOME"</li>
	 *	<li> args[4] --PATH_BUILD_TOOLKIT_PKG. The path of build tool kit</li>
	 * 	<li> args[5] --PATH_BUILD_ANT_DATA. The path of standalone-build.xml</li>
	 * 	<li> args[6] --BUILD_DEFINITION_ID. The id of build definition, which was created in jazz server</li>
	 * 	<li> args[7] --BUILD_ENGINE_ID. The id of build engine, which was created in jazz server</li>
	 * 	<li> args[8] --BUILD_WORKSPACE_UUID. The ID of the workspace defined at RTC to be used for the build. 
	 * 	<li> args[9] --The compile time passed to the ant script</li>
	 * 	<li> args[10] --The test time passed to the ant script</li>
	 * </ul>
	 * @return
	 * The value of the result of running ant task.
	 * @throws Exception
	 */
	@Override
	public String run(String[] args) throws Exception {
		
		// args must hold at least 11 entries, in the order listed above.
		String repoUrl = args[0];
		String userName = args[1];
		String password = args[2];
		String antHome = args[3];
		String buildToolKit = args[4];
		String buildAntScriptPath = args[5];
		String buildDefinitionId = args[6];
		String buildEngine = args[7];
		String workspace = args[8];
		String compileTime = args[9];
		String testTime = args[10];
		
		// The millisecond suffix gives each run its own directory, e.g. "u1_1234".
		String workspaceDir = userState.details.username + "_" + System.currentTimeMillis();
		
		return doRun(repoUrl, userName, password, antHome, buildToolKit, buildAntScriptPath, "standalone-build.xml",
				buildDefinitionId,buildEngine,workspace,workspaceDir, compileTime, testTime);
	}

	protected String doRun(String repoUrl, 
						   String userName,	
						   String password,
						   String antHome,
						   String buildToolKit,
						   String buildAntScriptPath,
						   String buildAntFile,
						   String buildDefinitionId, 
						   String buildEngine,
						   String workspace,
						   String workspaceDir,
						   String compileTime,
						   String testTime) throws Exception {
		

		antHomePath = antHome;

		baseUserState.setup = true;

		List<String> cmdArgs = new ArrayList<String>(18);

		// On Windows the ant launcher is a batch script, so it has to go through cmd /c.
		if(System.getProperty("os.name").contains("Windows")) {
			cmdArgs.add("cmd");
			cmdArgs.add("/c");
		}
		cmdArgs.add(antHome + File.separator+"bin"+File.separator+"ant");
		cmdArgs.add("-f");
		cmdArgs.add(buildAntFile);
		cmdArgs.add("-lib");
		cmdArgs.add(buildToolKit);
		// The secure path is always appended, so a repository URL ending in "/ccm" becomes
		// ".../ccm/secure".
		cmdArgs.add("-DrepositoryAddress="+repoUrl+"/secure");
		cmdArgs.add("-DbuildDefinitionId="+buildDefinitionId);
		cmdArgs.add("-DbuildEngineId="+buildEngine);
		cmdArgs.add("-DuserId="+userName);
		cmdArgs.add("-Dpassword="+password);
		cmdArgs.add("-Dworkspace="+workspace);
		cmdArgs.add("-Dworkspacedir="+workspaceDir);
		cmdArgs.add("-DcompileTime="+compileTime);
		cmdArgs.add("-DtestTime="+testTime);

		// The Ant file is passed by bare name, so it is found relative to this working directory.
		File workingDir = new File(buildAntScriptPath);
		StringBuffer results = execCommand(workingDir, cmdArgs);

		// if BUILD SUCCESSFUL is in result, build is good!
		if(results != null){
			// Searches from the end so the final Ant summary line is the one matched.
			int index = results.lastIndexOf("BUILD SUCCESSFUL");
			if(index > 0) {
				infoLog(LogLevel.FINER, results.toString());
				return "SUCCEEDED";
			}
		}
		// Output is logged at ALWAYS so it is kept at any log level, and then the task fails.
		infoLog(LogLevel.ALWAYS, results.toString());
		throw new Exception("Build failed");
	}

	/**
	 * @param workingDir - If this is null, the current directory is used.
	 */
	public StringBuffer execCommand(File workingDir, List<String> argsToRun) throws Exception {
		// Created before the try so the catch can log whatever was gathered before the failure.
		StringBuffer outBuffer = new StringBuffer();

		try{
			// hide the password in the echoed command line, since the output is logged
			List<String> displayArgs = new ArrayList<String>(argsToRun.size());
			for (String arg : argsToRun) {
				// Only the echoed copy is masked; the process still receives the real password.
				displayArgs.add(arg != null && arg.startsWith("-Dpassword=") ? "-Dpassword=****" : arg);
			}
			// Dropping the commas turns the list text into a space-separated command line, e.g.
			// "[cmd /c ant -f standalone-build.xml ...]".
			outBuffer.append("ExecCommand: \n" + displayArgs.toString().replaceAll(",", "") + "\n"
					+ "\nWorking directory: " + (workingDir != null ? workingDir : "(unset)") + "\n");

			ProcessBuilder pb=new ProcessBuilder(argsToRun);

			// make sure that ANT_HOME and JAVA_HOME are in the environment, along with the path.
			Map<String, String> env = pb.environment();

			String antHome = antHomePath;

			/*
			 * Java home is taken, in this order of priority:
			 *    	a. From the PARM_JAVA_HOME parameter.
			 *    	b. From IBM_JAVA_COMMAND_LINE (if it can be extracted).
			 *    	c. From the JAVA_HOME environment variable.
			 */
			String extractedJavaHome = extractJavaHome(env.get("IBM_JAVA_COMMAND_LINE"));

			String javaHomeParm = Configuration.getString("PARM_JAVA_HOME");
			// An empty PARM_JAVA_HOME counts as unset.
			if(!javaHomeParm.equals(""))
				javaHomePath = javaHomeParm;
			else if(extractedJavaHome != null)
				javaHomePath = extractedJavaHome;
			else
				javaHomePath = env.get("JAVA_HOME");
			String javaHome = javaHomePath;

			/* The case of the path variable differs between platforms,
			 * so search for it ignoring case.
			 */
			String pathKey = null;
			// pathKey is left null when no variable matches.
			Iterator iter = env.keySet().iterator( );
			while(iter.hasNext( )) { 
				pathKey = (String)iter.next( );
				if(pathKey.equalsIgnoreCase("path")) {
					break;
				} else {
					pathKey = null;
				}
			} 
			if(pathKey == null) {
				outBuffer.append("### Couldn't find a valid path variable! ###\n");
			}

			// The Java and Ant bin directories go first, so their launchers win over any others on
			// the inherited path.
			String path = javaHome + File.separator+"bin"+File.pathSeparator +
					antHome + File.separator+"bin"+File.pathSeparator +
					env.get(pathKey);

			env.put("JAVA_HOME", javaHome);
			env.put("ANT_HOME", antHome);
			env.put(pathKey, path);
			outBuffer.append("\nRuntime Environment:\n" +
					"ANT_HOME=" + env.get("ANT_HOME") + "\n" + 
					"JAVA_HOME=" +  env.get("JAVA_HOME") + "\n" +
					pathKey + "=" + env.get(pathKey) + "\n");

			pb.directory(workingDir);
			// Merging stderr into stdout lets one reader drain both, so the child cannot stall on
			// a full error pipe, and errors appear in order with the output.
			pb.redirectErrorStream(true);

			Process process = pb.start();

			// read output for the process
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String inputLine;
			outBuffer.append("\nRuntime Output:\n");

			// Reads until the child closes its output. Only the text decides success; the exit
			// code is not checked.
			while ((inputLine = reader.readLine()) != null) {
				outBuffer.append(inputLine + "\n");
			}
			return outBuffer;
		}catch(Exception e){
			infoLog(LogLevel.ALWAYS, outBuffer.toString());
			// The partial buffer is logged before the original exception is rethrown.
			throw e;
		}
	}
}
