package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.filesystem.client.rest.IDebugRestClient;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMLoadInterface;
import com.ibm.team.performance.rtc.tasks.utils.ClientServiceStatsUtil;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Class that handles all requests between a user and an SCM Daemon.
 * Implementation of {@link IScmDaemon}
 * Handles starting, stopping and provide connection points to the daemon.
 */
public class ScmDaemon implements IScmDaemon {

	/*
	 * STATIC VARIABLES
	 */
	private static String scmCliPath = null;
	
	/*
	 * MEMBER VARIABLES
	 */
	private ArrayList<String> fileAreas = new ArrayList<String>();
	
	// Handle interactions with the client.
	protected IFilesystemRestClient client;
	/**
	 * The lifecycle and debug clients are resolved on the same port as client, so all three talk
	 * to one daemon process.
	 */
	protected ILifecycleRestClient lcClient;
	protected IDebugRestClient debugClient;
	
	// client info
	private String repoUrl;
	private String username;
	private String password;
	private String managedFileArea;
	private String daemonName;
	private String daemonPrivateArea;
	private int userCount;
	
	/*
	 * DAEMON TASK MANAGEMENT VARIABLES
	 */
	// Limits the number of concurrent SCM load requests
	private Semaphore requestSemaphore;
	// Holds the # permits that the semaphore is instantiated with.
	private static Integer permits;
	// Holds the max # exceptions the daemon is allowed to record before restart
	private static int MAX_EXCEPTIONS;
	// Used to synchronized operations on a daemon.
	private static final Integer restartLock = 0; 
	
	/**
	 * These counters are updated without locking by the threads that call completeTask.
	 */
	private Integer taskCount = 0;
	private Integer exceptionCount = 0;
	
	// Used to track the performance of a deamon over many restarts.
	private int cumulativeExceptions = 0;
	private int restartCount = 0;
	
	/**
	 * When set, this holds "-vmargs" first, then the optional log argument, then the configured
	 * debug options.
	 */
	String [] debugArgs = null;
	private Boolean saveStatistics = false;
	
	// Lock guarding updates of debugPort
	private static Integer varLock = 0;
	// Default starting port for debugging (used as a counter)
	private static Integer debugPort = 9000;
	
	/*
	 * CONSTRUCTOR
	 */
	/**
	 * Constructor
	 * @param name - unique daemon name
	 * @param details - repository details from RTCUserState
	 * @param rootFileArea - file system location to run the daemon
	 * @throws Exception - catch failures to initialize daemons and throw.
	 */
	public ScmDaemon(String name, RTCUserState.RepositoryDetails details, String rootFileArea) throws Exception{

		// initialize daemon, only done if not already initialized.
		initialize();
		
		this.daemonName = name;
		this.repoUrl = details.repoUrl;
		this.username = details.username;
		this.password = details.password;
		this.managedFileArea = rootFileArea + File.separator + name;
		this.daemonPrivateArea = this.managedFileArea + File.separator + "daemonArea";
		// The semaphore is fair, so permits are handed out in request order. This lets
		// restartDaemon's queued acquisitions get through instead of being overtaken by new load
		// tasks.
		this.requestSemaphore = new Semaphore(permits, true);
		
		// not yet any users
		this.userCount = 0;
		
		// Set the max # exceptions based on value in master config file.
		MAX_EXCEPTIONS = RTCConfiguration.getInteger("SCM_DAEMON_MAX_EXCEPTIONS");
		
		// MAX_EXCEPTIONS is static, so each constructor overwrites it for every daemon, and the
		// last one read wins.
		saveStatistics = Configuration.getBoolean("STATS_CLIENT");
	}
	
	/**
	 * Static initializer.
	 * Initializes the max permits
	 * @throws Exception 
	 */
	private static void initialize() throws Exception {
		// Runs only while scmCliPath is still null, so the path and permit count are read once and
		// shared by all daemons.
		if (scmCliPath == null) {
			
			// Extract the executable that can run the daemon from the configuration file.
			scmCliPath = RTCConfiguration.getString("PATH_SCM");
			if (scmCliPath == null)
				throw new IllegalStateException("The full path to the command line is required");
			File scmCliFile = new File(scmCliPath);
			if (!(scmCliFile.exists()))
				throw new Exception("SCM Daemon executable not found at "+scmCliPath);
			
			// Read back the max number of permits.
			permits = RTCConfiguration.getInteger("SCM_DAEMON_MAX_PERMITS");
		}
	}
	
	/*
	 * External facing API
	 */
	/**
	 * Start the daemon.
	 * Set the user.
	 * Set the timeout.
	 * Login and verify login was successful
	 * Get the client handles to the session. 
	 * @throws Exception 
	 */
	@Override
	public void start() throws Exception {
		
		initDebugArgs();
		
		Discovery2.DiscoveryParams parms=new Discovery2.DiscoveryParams();
		parms.setInterface(IFilesystemRestClient.class);
		parms.setPathToRoot(new File(this.daemonPrivateArea));
		parms.setRunInProcess(false);
	
		parms.setAllowStart(true);
		parms.setAcceptAny(false);
			
		parms.setDaemonExecutable(scmCliPath);
		
		if (debugArgs != null) {
			parms.setExtraArguments(debugArgs);
		}
		parms.setEnableStats(this.saveStatistics);
		
		// keep track of running daemons
		File file = new File(this.daemonPrivateArea + File.separator + "daemonRegistry");
		if(!file.exists())
			file.mkdir();
		// extract the registry and keep reference to it
		DaemonRegistry reg = new DaemonRegistry(file);
		parms.setDaemonRegistry(reg);
		// Client resolve allows all work to be done with REST API.
		
		boolean done = false;
		int waitCount = 0;
		
		while (!done)
			try{
				// A resolve that throws IllegalStateException is retried. The fourth failure is
				// rethrown, so there are at most four attempts with 10 seconds between them.
				client = (IFilesystemRestClient) Discovery2.RESOLVER.resolve(parms, null);
				done = true;
			}
			catch(IllegalStateException e)
			{
				++waitCount;
				
				BaseTask.taskInfoLog(LogLevel.ALWAYS, "IllegalStateException: " + e.getMessage() + "\n\tRetrying up to 3 times before giving up");
				
				if(waitCount > 3)
					throw e;
				
				BaseTask.sleepSeconds(10);
			}
		
		if (client == null)
			fail("Cannot start daemon at '" + scmCliPath + "' ." +
					" Ensure that the daemon isn't already running.");
		
		
		// From here on, resolve must attach to the daemon just started rather than start another.
		parms.setAllowStart(false);
		// The lifecycle client is used mainly to issue shutdown request
		// The client is used for further access to the repository
		
		done = false;
		waitCount = 0;
		
		// try to start 30 times waiting for 1 second between
		parms.setPort(Discovery2.RESOLVER.find(client).getPort());
		while (!done)
		{
			try
			{
				parms.setInterface(ILifecycleRestClient.class);
				lcClient = (ILifecycleRestClient) Discovery2.RESOLVER.resolve(parms, null);
				done = true;
			}
			catch(NumberFormatException e)
			{
				// The lifecycle resolve is tried up to 30 times, one second apart, and the 30th
				// NumberFormatException is rethrown.
				++waitCount;
				if (waitCount < 30)
				{
					RTCBaseTask.sleepSeconds(1);
				}
				else
				{
					BaseTask.taskInfoLog(LogLevel.ALWAYS,"Gave up waiting for daemon to start up");
					throw e;
				}
			}
		}
		if (waitCount > 0)
		{
			BaseTask.taskInfoLog(LogLevel.ALWAYS,"Waited "+waitCount+" seconds longer for daemon to start");
		}
		
		// the debug client is used for service in-process counters/stats
		parms.setInterface(IDebugRestClient.class);
		debugClient = (IDebugRestClient) Discovery2.RESOLVER.resolve(parms, null);

		// Set the Idle timeout for the daemon to 1 minute (60000)
		ILifecycleRestClient.TimeoutParam timeout = new ILifecycleRestClient.TimeoutParam();
		// After one minute with no requests the daemon shuts itself down.
		timeout.millisOfInactivityBeforeShutdown = 60000;
		
		lcClient.postTimeout(timeout);		
		
		BaseTask.taskInfoLog(LogLevel.FINER,"Daemon ("+daemonName+") logging in as user "+username);
		
		ParmsLogin loginParms = new ParmsLogin();
		loginParms.repositoryUrl = repoUrl;
		loginParms.userId = username;
		loginParms.password = password;

		// set the login timeout from the config file
		Integer timeOutSecs = Configuration.getInteger("SERVER_CONNECTION_TIMEOUT_SECS");
		loginParms.connectionTimeoutInSeconds = timeOutSecs;
		
		// do the actual login request
		client.postLogin(loginParms, null);
				
		BaseTask.taskInfoLog(LogLevel.ALWAYS,"Daemon ("+daemonName+") completed logging in as user "+username+" (timeout: "+timeOutSecs+")");
	
	}
	
	/**
	 * Increments the number of available users to be used.
	 */
	@Override
	public void addUser() {
		userCount ++;
	}
	
	/**
	 * Decrements the number of available users to be used.
	 */
	@Override
	public void deleteUser() {
		userCount --;
	}
	
	private void initDebugArgs() throws Exception {
		int count = RTCConfiguration.ScmDaemonDebugOptions.length;
		String logArg = null;
		if (RTCConfiguration.getBoolean("DEBUG_SCM_DAEMON_LOGGING"))
		{
			String scmDaemonLogPath = Configuration.getString("PATH_OUTPUT_DIR") + File.separator + this.daemonName + ".log";
			FileSystemUtils.initializeFile(scmDaemonLogPath);
			logArg = "-Ddaemon.log.file="+scmDaemonLogPath;
			++count;
		}
		
		if (count >0)
		{

			int c = 0;
			// The extra slot is for "-vmargs". For example, two options plus logging give count 3
			// and four entries.
			debugArgs = new String[count + 1];
			debugArgs[c++] = "-vmargs";
			if (logArg != null)
				debugArgs[c++] = logArg;
			
			for (int i=0;i<RTCConfiguration.ScmDaemonDebugOptions.length;++i)
			{
				String arg = RTCConfiguration.ScmDaemonDebugOptions[i];
				if (arg.contains("<DEBUGPORT>")) {
					// debugPort is static and shared, so each placeholder gets the next port
					// (9000, 9001, ...) and no two daemons get the same debug port.
					synchronized (varLock) {
						arg = arg.replace("<DEBUGPORT>", debugPort.toString());
						debugPort = debugPort + 1;
					}
				}
				debugArgs[c++]=arg;
			}
		}
	}

	
	
	
	/**
	 * Stops the SCM Daemon.
	 * Retrieves SCM Daemon statistics.
	 * Ensures the SCM Daemon is running.
	 * Issue a shutdown request for the client.
	 * Delete if requested
	 * @param delete to delete or not
	 * @throws Exception 
	 */
	@Override
	public void stop(Boolean delete) throws Exception {
		// lcClient is null when start never resolved the lifecycle client, so there is no daemon
		// to shut down.
		if (lcClient == null)
			fail("Cannot stop daemon at '" + scmCliPath + "' ." +
					" Ensure that the daemon isn't already running.");
		
		try {
			if (this.saveStatistics)
			{
				IStatistics istats = Discovery2.RESOLVER.findStatistics(this.getClient());
				BaseTask.taskInfoLog(LogLevel.FINE, ClientServiceStatsUtil.printStats(istats));
			}
			
			// do the actual logout request from the daemon
			BaseTask.taskInfoLog(LogLevel.FINE,"Daemon ("+this.daemonPrivateArea+") logging out as user "+username);
			ParmsLogout parmslogout= new ParmsLogout();
			parmslogout.repositoryUrl = repoUrl;
			client.postLogout(parmslogout, null);

			BaseTask.taskInfoLog(LogLevel.FINE,"Shutting down daemon "+daemonName);
			lcClient.postShutdown();
			
			// The delete loop sleeps 10 seconds before each attempt and stops once the area is
			// gone or after 13 attempts. Deletion errors are ignored because the exists check
			// drives the loop.
			if (delete)
			{
				File fileArea = new File(managedFileArea);
				int count = 0;
				while(fileArea.exists())
				{	
					BaseTask.taskInfoLog(LogLevel.ALWAYS,"Trying to delete "+managedFileArea);
					RTCBaseTask.sleepSeconds(10);
					try {
						FileSystemUtils.deleteDir(fileArea);
					} catch (Exception e){
						// ignore error as this section is for forced file deletion.							
					}
					 
					++count;
					
					if (count > 12) // if after 2 minutes it's not deleted, just bail
					{
						BaseTask.taskInfoLog(LogLevel.ALWAYS,"Gave up deleting "+managedFileArea);
						break;
					}
				}				
			}
			
			BaseTask.taskInfoLog(LogLevel.FINE, "Shut down completed successfully"); 
		} catch (TeamRepositoryException e) {
			// The TeamRepositoryException is logged and then rethrown unchanged.
			fail("Cannot shutdown the daemon for " + this.daemonPrivateArea, e);

		}
	}
	
	/**
	 * Currently the SCM Daemon uses the synchronized keyword to 
	 * blindly restart the daemon if a certain number of tasks
	 * with an exception have occurred.
	 * 
	 * This method must acquire a permit from the semaphore.
	 * Releases upon completion of task.
	 * @throws Exception 
	 */
	@Override
	public void startTask(RTCBaseTask task) throws Exception{
		
		// Check to restart first.
		if (exceptionCount > MAX_EXCEPTIONS)
		{
			// restartLock is static, so restarts of all daemons run one at a time.
			synchronized (restartLock) {
				restartDaemon();
			}
		}
		
		// This method might throw an InterruptedException. Therefore the throw must be included in all methods up the chain.
		if (task instanceof SCMLoadInterface) {
											
			long time = System.currentTimeMillis();
			// Only SCMLoadInterface tasks take a permit. The matching completeTask call returns
			// it.
			requestSemaphore.acquire();
			BaseTask.taskInfoLog(LogLevel.FINE, "Semaphore acquisition time (ms): " + (System.currentTimeMillis() - time));
		}
	}
	
	/**
	 * Restart the daemon only by forcing and waiting for all current threads to clear.
	 * This method must acquire all permits before restarting the daemon.
	 * @throws Exception 
	 */
	@Override
	public void restartDaemon() throws Exception {
		// Acquire all permits to ensure all requests are cleared
				
		int count = 0;
		// Taking every permit waits for all in-flight load tasks to finish and blocks new ones
		// until the restart is done.
		while(count < permits) {	
			requestSemaphore.acquire();
			count++;								
		}
		
		// The daemon is stopped with false so the managed file area, and the sandboxes in it, stay
		// on disk.
		stop(false);
		cumulativeExceptions+=exceptionCount;
		exceptionCount = 0;
		restartCount++;
		start();
		BaseTask.taskInfoLog(LogLevel.FINE,"Started again");
		
		/* If we're restarting the deamon, it has to have previously been running.
		 * This means that the locations of the sandbox have already be used.
		 * We save this when we create a sandbox so we can re-register it when 
		 * we're restarting here.
		 */
		for (int x =0; x < fileAreas.size(); x++) {
			// The restarted daemon process does not know the earlier sandboxes, so every recorded
			// file area is registered again.
			String fileArea = fileAreas.get(x);
			BaseTask.taskInfoLog(LogLevel.FINER,"Registering file area - "+fileArea);
			ParmsSandboxes sandbox = new ParmsSandboxes(new String[]{fileArea});
			client.postRegisterSandboxes(sandbox, null);
		}
		
		// If done restarting then release all instances
		while (count > 0) {
			// The same number of permits taken above is returned, restoring the configured limit.
			requestSemaphore.release();
			count--;
		}
	}

	/**
	 * Releases the semaphore if the task was a SCM Load task.
	 * Increments internal counters for tracking number
	 * of tasks and exceptions if applicable. 
	 */
	@Override
	public void completeTask(RTCBaseTask task, Boolean exception) {
		
		// increment the task count
		taskCount++;
		// exception must not be null, because unboxing null throws NullPointerException.
		if (exception)
			exceptionCount++;
		
		if (task instanceof SCMLoadInterface) {
			
			// Non-load tasks never took a permit, so releasing here only for SCMLoadInterface
			// keeps the count balanced.
			requestSemaphore.release();
		}
	}
	
	/**
	 * Getter
	 * @return userCount
	 */
	@Override
	public int getUserCount() {
		return userCount;
	}
	
	/**
	 * Getter
	 * @return managedFileArea
	 */
	@Override
	public String getManagedFileArea() {
		return this.managedFileArea;
	}
	
	/**
	 * Getter
	 * @return username
	 */
	@Override
	public String getUserName() {
		return this.username;
	}

	/**
	 * Getter
	 * @return password
	 */
	@Override
	public String getUserPassword() {
		return this.password;
	}

	/**
	 * Getter
	 * @return daemon name
	 */
	@Override
	public String getDaemonName() {
		return daemonName;
	}

	/**
	 * Getter
	 * @return Daemon client handle
	 */
	public IFilesystemRestClient getClient()
	{
		return client;
	}
	
	/*
	 * UTILITY FUNCTIONS
	 */
	
	/**
	 * Log error and fail 
	 * @param message
	 * @param e
	 * @throws Exception 
	 */
	protected static void fail(String message, Exception e) throws Exception {
		BaseTask.taskInfoLog(LogLevel.ALWAYS, message);
		// The caller receives the same exception instance after the message is logged.
		throw e;
	}
	
	
	/**
	 * Fail with a new exception containing the message
	 * @param message
	 * @throws Exception 
	 */
	protected static void fail(String message) throws Exception {
		throw new Exception("SCM Daemon manager: " + message);
	}
	
	
	/**
	 * Return a stringified version of the daemon statistics.
	 */
	@Override
	public String daemonReport(){
		String report = "";
		
		report = "PRINTING DAEMON REPORT: \n"
				+ "Daemon name: " + this.daemonName + "\n"
				+ "Daemon tasks completed: " + taskCount + "\n"
				+ "Daemon current exceptions: " + exceptionCount + "\n"
				+ "Daemon cumulative exceptions: " + (this.cumulativeExceptions+exceptionCount) + "\n"
				+ "Daemon restarts: " + restartCount;
		
		return report;
	}
	
	public void addFileArea(String fileArea){
		// Areas kept here are re-registered by restartDaemon. Adding one twice registers it twice.
		fileAreas.add(fileArea);
	}
}
