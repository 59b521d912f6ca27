/*
 * Gives RTC performance tasks their per-user state, their error handling and their repository
 * logins. On a user's first task, setUserState builds an RTCUserState, stores it in the base user
 * state's objectMap, and registers one exception handler and two stats handlers. Every later task
 * for that user reuses the stored state. Around each task, taskPreCallback and taskPostCallback
 * notify the SCM daemon, check the file area root and collect service stats. The exception handler
 * sorts failures by type and message: some are rethrown, some are marked fatal, and others are
 * retried after a sleep, a re-login or a workspace reload. setUserState must run before the
 * callbacks or any login, since they all dereference userState.
 */
package com.ibm.team.performance.rtc.tasks.base;

import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestTransportException;
import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.base.IBaseCallbackHandler;
import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.feeds.RefreshFeeds;
import com.ibm.team.performance.rtc.tasks.scm.Load;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileAreaPlainChangeGenerator;
import com.ibm.team.performance.rtc.tasks.scm.utils.ScmDaemonManager;
import com.ibm.team.performance.rtc.tasks.utils.ClientServiceStatsUtil;
import com.ibm.team.performance.rtc.tasks.utils.ServiceStatsUtil;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HostUnknownException;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;

import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;

public class RTCBaseTask extends BaseTask {
	protected static ScmDaemonManager daemonManager = ScmDaemonManager.Instance();  //One instance shared by RTC classes
	protected Semaphore daemonSemaphore = null;
	
	protected RTCUserState userState;  // direct pointer to userstate.  Will contain baseUserState as well.	

	//optional fields
	protected static Boolean limitLoginAttempts = false;  //Stops supplying credentials to the repository after a login failure.
	// RTCUserState will be saved in the objectMap of baseUserState
	public static final String STATE_NAME = "RtcBaseTask.state";

	// Whether the file area root is checked around each task
	private static Boolean checkRootFile = true;

	final String HTMLUNITPAGE = "HTMLUNITPAGE";
	
	static {
		// Runs once, when the class loads, so RTCLocalConfiguration is handed to
		// BaseConfiguration.initialize before any task instance exists.
		BaseConfiguration.initialize(RTCLocalConfiguration.class, true);	
	}
	
	// Invoked when a new task is about to be run
	@Override
	public void setUserState(BaseUserState baseUserState) throws Exception {
		// Must come first: getRTCUserState reads baseUserState, which the superclass sets here.
		super.setUserState(baseUserState);
		// Try to load a UserState from right place
		RTCUserState testState = getRTCUserState();
		
		// A null result means this user has no stored state yet, so the handlers are registered
		// only once per user rather than once per task.
		if(testState == null) {
			// First task for this user - create the state and register the handlers
			testState = new RTCUserState(baseUserState);
			// Storing the state under STATE_NAME is what lets later tasks and the static
			// getRTCUserState(BaseUserState) find this same instance.
			baseUserState.objectMap.put(STATE_NAME, testState);
			baseUserState.registerExceptionHandler(new RtcBaseExceptionCallbackHandler());
			baseUserState.registerCallbackHandler("STATS_INIT_HANDLERS", new InitStatsHandler());
			baseUserState.registerCallbackHandler("STATS_PRINT_HANDLERS", new PrintStatsHandler());
		}

		userState = testState;
	}

	/**
	 * Fills the cached field from objectMap only while it is null. It returns null if no state was
	 * ever stored for this user.
	 */
	public RTCUserState getRTCUserState() {
		if(userState == null) {
			userState = (RTCUserState)baseUserState.objectMap.get(STATE_NAME);	
		}
		return userState;
	}

	/**
	 * For callers that hold only a BaseUserState. It returns null until setUserState has run for
	 * that user.
	 */
	public static RTCUserState getRTCUserState(BaseUserState baseState) {
		return (RTCUserState)baseState.objectMap.get(STATE_NAME);
	}
	
	@Override
	protected void taskPreCallback() throws Exception {
		// Only tasks that implement SCMInterface report to the daemon, and only when the
		// repository details carry one.
		if ((this instanceof SCMInterface) && (userState.details.daemon!= null)) {
				userState.details.daemon.startTask(this);
		}

		// The root check is skipped for any task whose simple class name contains "Load". A change
		// generator is only checked if one already exists, since false is passed.
		if(checkRootFile) {
			FileAreaPlainChangeGenerator gen = userState.getChangeGenerator(false);
			String taskName = this.getClass().getSimpleName();
			if(gen != null && ! taskName.contains("Load")) gen.checkFileRoot();
		}
	}

	@Override
	protected void taskPostCallback() throws Exception {
		if ((this instanceof SCMInterface) && (userState.details.daemon!= null)) {
				// reportingException is passed so the daemon sees whether the task failed.
				userState.details.daemon.completeTask(this, reportingException);
		}
		// getting stats and reporting them from the client service, and online service if enabled
		if (keepStats) {
			// Stats are collected only when keepStats is set and the name is not exactly
			// "Shutdown" and does not contain "Setup". For example, "FeedsSetup" is skipped.
			if(ServiceStatsUtil.clientInitialized() && !this.taskName.equals("Shutdown") && ServiceStatsUtil.isEnabled() && !this.taskName.contains("Setup"))
				ServiceStatsUtil.collectClientStats(this.taskName);
			
			if(ServiceStatsUtil.servInitialized() && !this.taskName.equals("Shutdown") && ServiceStatsUtil.isEnabled() && !this.taskName.contains("Setup"))
				ServiceStatsUtil.collectServStats(this.taskName);
		}
		if(checkRootFile) {
			FileAreaPlainChangeGenerator gen = userState.getChangeGenerator(false);
			String taskName = this.getClass().getSimpleName();

			// Here the filter is the substring "oad", which matches more class names than the
			// "Load" test used before the task.
			if(gen != null && ! taskName.contains("oad")) {
				try {
					gen.checkFileRoot();
				} catch (Exception e) {
					// A root check that fails after a task makes the whole user fatal, not just
					// this task.
					baseUserState.fatalError = true;
					throw e;
				}
			}
		}
	}
	
	/**
	 * Reads the exception from args[0]. Each branch either rethrows, sometimes setting fatalError
	 * first, or returns normally after sleeping, re-logging in or reloading and incrementing
	 * tries. Fields such as tries, taskName and userState resolve to the enclosing instance that
	 * registered the handler, which is the first task run for the user, not the task argument.
	 */
	private class RtcBaseExceptionCallbackHandler implements IBaseCallbackHandler {
		public void callback(BaseTask task, Object[] args) throws Exception {
			Exception e = (Exception)args[0];
			
			String msg = e.getMessage();
			// A null message becomes "" so the contains checks below cannot throw.
			if(msg == null) msg = "";
			
			if(msg.contains("version mismatch")) {
				infoLog(LogLevel.ALWAYS, "VersionMismatch may indicate that the value\n"+
				                         "    of Configuration parameter ROOT_BUNDLE_DIR ("+RTCConfiguration.getString("ROOT_BUNDLE_DIR")+")\n"+
				                         "    doesn't match version running on server "+baseUserState.repoUrl); 
				//No retries will help
				throw e;
			}
			if(msg.contains("Unknown parameter")) {
				infoLog(LogLevel.ALWAYS, "Unknown parameter exception "); 
				//No retries will help
				throw e;
			}
			// Unlike the two checks above, a connection failure also marks the user fatal.
			if(msg.contains("ConnectionException")) {
				infoLog(LogLevel.ALWAYS, "Server unavailable"); 
				//No retries will help
				baseUserState.fatalError = true;
				throw e;
			}

			// Check for LoginException
			if (msg.contains("NotLoggedInException") || msg.contains("Not logged in")) {
				String eName = e.getClass().getName();
				infoLog(LogLevel.ALWAYS, "Login lost"); 
				// The handler gives up once tries exceeds 2, or at once when SCM_UNSHARED_REPOS is
				// false. For example, tries of 3 sets fatalError and rethrows.
				if((tries > 2) || (! Configuration.getBoolean("SCM_UNSHARED_REPOS"))) {
					// Only re-login if access using separate repository is permitted
					infoLog(LogLevel.ALWAYS, eName+"- failed after "+tries+" attempts");
					baseUserState.fatalError = true;
					throw e;
				}

				sleepSeconds(60);
				infoLog(LogLevel.ALWAYS, "Task: "+taskName+" "+eName+" - retry "+tries+" after 60 seconds");
				tries++;
                // try relogin once - if fails must be fatal
				RTCBaseTask rtcTask = (RTCBaseTask)task;
				
		        // Logs out the current repository and then logs in again with the stored details.
		        // Because login(details) passes userState.teamRepository, the same repository
		        // object is reused and a fresh login handler is registered.
		        try {
		            // Dump error repo
		            userState.teamRepository.logout();
			
		            rtcTask.login(rtcTask.getRepositoryDetails());
		        } catch(Exception loginException) {
		            // If the re-login fails, there is no further attempt.
		            infoLog(LogLevel.ALWAYS, "Failed to relogin after lost login,giving up");
		            baseUserState.fatalError=true;
		            throw loginException;
		        }
			}  
			
			// Check for demotion or pause exception
			else if (e instanceof RetryableDatabaseException || e instanceof LicenseNotGrantedException || e instanceof UnknownHostException 
					|| e instanceof HostUnknownException || msg.contains("UnresolvedAddressException") ||  e instanceof ServiceNotAvailableException 
					|| msg.contains("retry again") || (e instanceof Exception && msg.contains("TeamServiceException") && 
					(task instanceof RefreshFeeds))) {
				
				String eName = e.getClass().getName();
				
				// For RefreshFeeds, clearing userState.feeds forces a new feeds setup before the
				// next attempt.
				if( (task instanceof RefreshFeeds) ) {
					if (RTCBaseTask.this.taskName.contains("Setup")){
						infoLog(LogLevel.ALWAYS, "Task instance of RefreshFeeds but taskName is "+RTCBaseTask.this.taskName);
					}
					infoLog(LogLevel.ALWAYS, "ExceptionHandler: RefreshFeeds is forcing new FeedsSetup");
				    RTCBaseTask.this.userState.feeds = null; //Force a new FeedsSetup
				}
				
				// The same limit as for a lost login: more than 2 tries is fatal. Otherwise the
				// handler sleeps 60 seconds and increments tries.
				if(tries > 2) {
					infoLog(LogLevel.ALWAYS, eName+"- failed after "+tries+" attempts");
					baseUserState.fatalError = true;
					throw e;
				}
				int sleepSeconds = 60;
				sleepSeconds(sleepSeconds);
				infoLog(LogLevel.ALWAYS, "Task: "+taskName+" "+eName+" - retry "+tries+" after "+sleepSeconds+" seconds");
				tries++;
			} else if (e instanceof TeamRepositoryException) {

				// The reload path needs a known workspaceId. It is taken when the message asks for
				// a reload or reports out-of-sync contents, or when the task name contains "Load".
				if ((msg.contains("recommended that components be reloaded") || task.taskName.contains("Load") || msg.contains("Contents are out of sync")) &&
						userState.details != null && userState.details.workspaceId != null) {
					if ( msg.contains("version mismatch") || tries > 2) {
						infoLog(LogLevel.ALWAYS, "Workspace reload recommended - failed after "+tries+" attempts");
						task.getUserState().fatalError = true;
						throw e;
					}
					
					// Builds a Load task that shares this user's RTC and base state, then runs it
					// inline before the retry.
					Load loader = new Load();
					loader.userState = userState;
					loader.baseUserState = task.getUserState();
					loader.getUserState().username = task.getUserState().username;
					infoLog(LogLevel.ALWAYS, "Task: "+taskName+"Workspace reload recommended - retry "+tries);
					loader.run(null);
					tries++;
				} else {
					// Other TeamRepositoryExceptions that don't qualify for a reload are rethrown
					// unchanged.
					throw e;
				}
			} else {
				// Anything not matched above is rethrown unchanged.
				throw e;
			}
		}
	}

	@Override
	public boolean fatalErrorClass(Exception e) {
		
		// RestTransportException is classed as fatal. Every other exception returns false here.
		if( e instanceof RestTransportException) {
    		//logout will not help
    		return true;
        }
		
		return false;
	}
	
	private class InitStatsHandler implements IBaseCallbackHandler {
		public void callback(BaseTask task, Object[] args) throws Exception {
			// Only when STATS_SERVICE is true. Enabling stats and taking a "Stats Baseline" server
			// sample is what lets taskPostCallback's isEnabled checks pass later.
			if(Configuration.getBoolean("STATS_SERVICE")) {
				ServiceStatsUtil.initialize(userState.details);
				ServiceStatsUtil.setEnabled(true);
				ServiceStatsUtil.collectServStats("Stats Baseline");
			}
		}
	}
	
	private class PrintStatsHandler implements IBaseCallbackHandler {
		public void callback(BaseTask task, Object[] args) throws Exception {
			// Client service counters.
			
			// Using stats module
			if (ServiceStatsUtil.clientInitialized() && ServiceStatsUtil.isEnabled()) { 
				// Print into client logs
				String clientOutput = ServiceStatsUtil.printClientStats();
				// Client counters are printed only when the client side is initialized and stats
				// are enabled.
				infoLog (LogLevel.ALWAYS, "Printing Client Service Counters:\n" + clientOutput);
			}
	
			// Using stats module
			if(ServiceStatsUtil.servInitialized() && ServiceStatsUtil.isEnabled()) {
				// Server counters need their own initialization, independent of the client side.
				String serverOutput = ServiceStatsUtil.printServStats();
				infoLog (LogLevel.ALWAYS, "Printing Server Service Counters:\n" + serverOutput);
			}
			
			try {
				if(Configuration.getBoolean("STATS_CLIENT"))
					infoLog(LogLevel.ALWAYS, "Printing Client Service Stats:\n"+ClientServiceStatsUtil.printStats());
			} catch (Exception e) {
				// A failure while printing client stats is rethrown wrapped in an unchecked
				// RuntimeException.
				throw new RuntimeException(e);
			}
		}
	}	

    protected ITeamRepository login(RTCUserState.RepositoryDetails details) throws TeamRepositoryException {
        // Writes the result back into userState.teamRepository. The first call creates the
        // repository, and later calls reuse it.
        userState.teamRepository = login(userState.teamRepository, details.repoUrl, details.username, details.password);
        return userState.teamRepository;
    }
    
    private ITeamRepository login(ITeamRepository repo, String repourl, final String username, final String password) throws TeamRepositoryException {
    	// A new repository is obtained only when none is passed in. An existing one is reused even
    	// when it is logged out.
    	if (repo == null) {
			// If not set - assume not using Shared repository
	    	Boolean unSharedRepo = true;
	    	try {
	        	unSharedRepo = Configuration.getBoolean("SCM_UNSHARED_REPOS");
			} catch (Exception e) {
			    throw new RuntimeException(e);
			}
			// Unshared repositories, or token-license testing, use the two-argument
			// getTeamRepository form. Otherwise the shared instance for the URL is used.
			if(unSharedRepo || userState.tokenLicenseTesting) {
	            // private repositories
	            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repourl, 1);  
	        } else {	            // shared repositories
	            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repourl);
	        }
    	}
		
		// Login runs only when the repository is not already logged in. The handler captures this
		// call's username and password.
		if(!repo.loggedIn()) {
			repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
                public ILoginInfo challenge(ITeamRepository repo) {
                	// When limitLoginAttempts is set and the repository reports an error state
                	// above 0, returning null supplies no credentials.
                	if(limitLoginAttempts && repo.getErrorState() > 0) 
                		return null;
                	else
                		return new ITeamRepository.ILoginHandler.ILoginInfo() {
                			public String getPassword() {	return password;	}
                			public String getUserId() {	return username;	}
                		};
                }
            });
			repo.login(m_monitor);
			
			// In token-license testing, a license assertion is timed right after login and its
			// duration is logged in milliseconds.
			if(userState.tokenLicenseTesting){
				ILicenseClient lc = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
				infoLog(LogLevel.ALWAYS, "TOKEN_ASSERT starting" );
				Long start = System.currentTimeMillis();
				lc.assertLicense( "com.ibm.team.workitem.operation.workItemSave", null);
				Long end = System.currentTimeMillis();
				infoLog(LogLevel.ALWAYS, "TOKEN_LICENSE time(ms): " + ((end-start)));
			}
		}
		
		return repo;
	}
    
    protected ITeamRepository getAdminRepo() throws Exception {
    	Boolean unSharedRepo = Configuration.getBoolean("SCM_UNSHARED_REPOS"); 
    	// With unshared repositories, a separate admin login is cached in adminTeamRepository and
    	// reused on later calls.
    	if (unSharedRepo == true) { //setting the repo timeout and doing an admin login.
    		if (userState.adminTeamRepository == null) { 
	    		String adminUser = Configuration.getString("USER_ADMIN_NAME"); 
	    		String adminPassword = Configuration.decodePassword(Configuration.getString("USER_ADMIN_PASSWORD"));
	    		// An empty admin name falls back to "ADMIN". If the password is also empty, it
	    		// becomes "ADMIN" too.
	    		if(adminUser.equals("")) {
	    			// Assume properties not set.
	    			adminUser="ADMIN";
	    			if(adminPassword.equals("")) adminPassword=adminUser;
	    		}
	    		infoLog(LogLevel.FINE, "Logging in as admin user "+adminUser);
	    		userState.adminTeamRepository = login(userState.adminTeamRepository, userState.details.repoUrl, adminUser, adminPassword);  
	    		
	    		// The timeout is one minute less than the report window, converted to seconds. For
	    		// example, a PARM_REPOREPORT_RATE_MINS of 10 gives 9 minutes, and 9 * 60 = 540.
	    		Integer maxTimeMins = Configuration.getInteger("PARM_REPOREPORT_RATE_MINS") - 1;
	    		infoLog(LogLevel.FINE, "Setting Admin Repo timeout to "+maxTimeMins+" minutes to stay within PARM_REPOREPORT_RATE_MINS window");
	    		userState.adminTeamRepository.setConnectionTimeout((maxTimeMins*60)); // need to set the timeout to be outside of the window
	    	}
			return userState.adminTeamRepository;
		} else { //shared repository, so we just need to return the main teamRepository which must be logged in as ADMIN.
			// With shared access, the main repository is returned as is, so admin work runs under
			// whatever user it is logged in as.
			infoLog(LogLevel.FINE, "Unable to login separately as admin because repository access is SHARED");
			return userState.teamRepository;
		}
    }

    /**
     * Throws IllegalStateException when no repository details are set. Login and the reload
     * handler depend on these details.
     */
    protected RTCUserState.RepositoryDetails getRepositoryDetails() {
        RTCUserState.RepositoryDetails details = userState.details;
        if(details == null) {
            throw new IllegalStateException("Repository details have to be set before running the tests!");
        }
        return details;
    }
    
    /**
     * Reads deliver parameters kept on the shared repository details, so userState.details must
     * already be set.
     */
    public ParmsDeliver getDeliver(){
    	return userState.details.deliver;
    }
    
    public void setDeliver(ParmsDeliver deliver){
    	// Replaces the deliver parameters for every later task of this user, since the details are
    	// shared through the user state.
    	userState.details.deliver = deliver;
    }
    
    public String getHtmlUnitPage(String url) throws Exception{
    	//not yet implemented
    	return null;
    }
    
	public void shutdownHtmlUnitPage() throws Exception{
		//not yet implemented
	}
}
