package com.ibm.team.performance.rtc.tasks.base;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.base.IBaseCallbackHandler;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.utils.ClientServiceStatsUtil;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All RTC tasks that require a login to the repository MUST be derived from this class.
 * This class will login for you and such and provide a
 * few pieces of state.  Writing your own RTCBaseTask, we do expect 
 * you to account for teamRepository==null
 */
public class RTCBaseSetupTask extends RTCBaseTask implements BaseTask.RunTimeStatisticsSuppress {
    private static Integer dirLock = 0;		// lock for creating multi-host directories
    private static Integer loginLock = 0;   // make sure only one instance can be in the login routine at a time
    private static Integer loginFailures = 0;  // Since we are in the login routine, only one thread will be here at a time
    protected Boolean suppressProjectSetup = false; // Suppress project/stream setup
    protected Boolean serverMonSetup = false; // Add the host to the counter output path. Used by monitor tasks that need to run against a remote url

    @Override
    protected String run(String[] args) throws Exception {
    	return commonSetup(args);
    }
    
    protected String commonSetup(String[] args) throws Exception {
        RTCUserState.RepositoryDetails details = userState.details;

        String streamNameTemp = null;
        
        String serverMonFlag = Configuration.getString("SERVER_MONITOR_FLAG");
        
        // Once setup has succeeded for this user state, later runs skip login and go straight to
        // customSetup, which itself runs only once per task class.
        if (baseUserState.setup) {
            infoLog(LogLevel.FINE, "Setup already performed, only calling customSetup");
            try {
            	callCustomSetup();
                return null;
            } catch (Exception e) {
                // Any failure here marks the user state as fatal before it is rethrown.
                baseUserState.fatalError=true;
                throw e;
            }
        }

        userState.tokenLicenseTesting = Configuration.getBoolean("TEST_TOKEN_LICENSING");
        baseUserState.startTime = System.currentTimeMillis();
        
        String url = su.formatHost(args[0]);

        // With up to four args the layout is url, username, password and an optional stream. With
        // five or more, index 1 holds the file area, so username, password and stream move to 2, 3
        // and 4. At least three args are required.
        if (args.length <= 4) {
            details.repoUrl = url;
            details.username = args[1];
            details.password = args[2];
            if (args.length > 3)
                streamNameTemp = args[3];
        } else if (args.length >= 5) {
            // we have the filearea arg
            details.repoUrl = url;
            details.username = args[2];
            details.password = args[3];
            if (args.length > 4) {
                streamNameTemp = args[4];
            }
        }

        // Decode the password in case it was given encoded
        details.password = Configuration.decodePassword(details.password);

        baseUserState.repoUrl = details.repoUrl;
        baseUserState.username = details.username;
        baseUserState.password = details.password;
        
        // Names starting with "_" are stream UUIDs and are left alone. Other names get the project
        // prefix once: with SEQ_PROJECT_NAME "P", "Main" becomes "P_Main" and "P_Main" stays as it
        // is.
        if (Configuration.getBoolean("STREAM_PREFIX_PROJECT")) {
            if (streamNameTemp!=null && !streamNameTemp.isEmpty() && !streamNameTemp.startsWith("_")) {
                String projectPrefix = Configuration.getString("SEQ_PROJECT_NAME")+"_";
                if (!streamNameTemp.startsWith(projectPrefix)) {
                    streamNameTemp = projectPrefix + streamNameTemp;
                }
            }
        }
        
        // Add host to the path
        String counterDir = baseUserState.getString("PATH_OUTPUT_DIR");
        if (serverMonSetup) {
        	ArrayList<String> tokens;
        	// Tries the host followed by a port colon first, then the host followed by a path
        	// slash; if neither matches, setup fails.
        	if ((tokens = su.match(details.repoUrl, "https://(.*):", "https:")) == null 
        		&& (tokens = su.match(details.repoUrl, "https://(.*)/", "https:")) == null)
        		throw new Exception("Unable to determine host name for multi-hosts");
        	// Don't have file conflicts
        	synchronized(dirLock) {
        		String tempToks[] = details.repoUrl.split("/");
        		// Include the context
        		if (tempToks.length > 3)
        			counterDir = su.fn(counterDir, tokens.get(1) + '.' + tempToks[3]);
        		else
        			counterDir = su.fn(counterDir, tokens.get(1));
                File counterDirFile = new File(counterDir);
                counterDirFile.mkdirs();
        	}
        }
        
        // Without serverMonSetup this is the plain PATH_OUTPUT_DIR.
        baseUserState.objectMap.put("Configuration.CounterOutputDirectory", counterDir);

        infoLog(LogLevel.FINE, "Setting up User ("+details.username+") password("+"***"+") for stream ("+su.sN(streamNameTemp)+")");

        try {
            userState.setupTeamPlatform();
            infoLog(LogLevel.FINE, "After startup, platform users running: "+BaseUserState.getPlatformUsers());

            // When enabled, logins are serialized across all instances, and after the first
            // failure every later login fails without contacting the server. loginFailures is
            // static and nothing here resets it.
            if (Configuration.getBoolean("SEQ_AVOID_PASSWORD_LOCKOUT")) {
                // Don't let multiple threads attempt a login that caused a failure
                synchronized (loginLock) {
                    try {
                        if (loginFailures > 0) {
                            throw new Exception("SEQ_AVOID_PASSWORD_LOCKOUT is enabled to prevent repeat login failures to avoid password lockout. Please check your password and try again");
                        } else {
                            super.limitLoginAttempts = true;
                            userState.teamRepository = login(details);
                        }
                    } catch (Exception e) {
                        // Any exception from login counts, not only a rejected password.
                        loginFailures++;
                        throw e;
                    }
                }
            } else {
                userState.teamRepository = login(details);
            }

            baseUserState.registerHttpClientHandler(new RTCHttpClientHandler(baseUserState));

            ClientServiceStatsUtil.addRepo(userState.teamRepository, baseUserState.userID);

            // Initialise the statistics for this user
            this.initStats();

            // When suppressed, the project area and stream details are not resolved here.
            if (!suppressProjectSetup)
            {
	            // we now can resolve the project
	            resolveProject(Configuration.getString("SEQ_PROJECT_NAME"));
	
	            // now we can resolve the stream and put it in details
	            resolveStreamName(streamNameTemp);
            }
            
            // Runs after login and project/stream resolution, so custom setup can use the
            // repository, project area and stream.
            callCustomSetup();

            infoLog(LogLevel.FINE,
                    taskName+": repo = "+details.repoUrl+" username = "+details.username+
                            (details.fileArea!=null ? "\n   filearea = "+details.fileArea : ""));

            String userParms=baseUserState.printParameters();
            if (userParms!=null && userParms.length()>0) {
                infoLog(LogLevel.FINE,"User Configuration:\n"+userParms);
            }


            
            // We just logged in...cool place to set  the shutdown handler as well
            baseUserState.registerShutdownHandler(new RtcBaseShutdownCallbackHandler());
            
            // Set only after every step above succeeded, so a failed setup leaves it false and the
            // next run repeats the full setup.
            baseUserState.setup=true;

        } catch (Exception e) {
            baseUserState.fatalError=true;
            throw e;
        }
        
        // If we are running server mon, create the appropriate marker file in the output folder
        if (Configuration.getBoolean("SERVER_MONITOR_RUN")) {
            // The marker goes under the plain PATH_OUTPUT_DIR, not the per-host counter directory.
            String ServerMonMarkerLoc = su.fn(baseUserState.getString("PATH_OUTPUT_DIR"), serverMonFlag);
            FileSystemUtils.initializeFile(ServerMonMarkerLoc);
        }

        return null;
    }
    
    /**
     * Execute the customSetup() method, but only if it hasn't been executed yet.  Ensures that
     * super.run() or commonSetup() can be called more than once, but the customSetup()
     * code is only run once per task class for the user.
     * @throws Exception
     */
    private void callCustomSetup() throws Exception {
    	
    	// Keyed by simple class name, so classes with the same simple name in different packages
    	// share one flag.
    	String calledFlag = "RTCBaseSetupTask.CustomSetup."+this.getClass().getSimpleName();
    	String cacheValue = (String) baseUserState.objectMap.get(calledFlag);
        if (cacheValue == null) {
        	customSetup();
            baseUserState.objectMap.put(calledFlag, "called");
        }
    }
    
    /**
     * Allow this cache value to be removed so that a new instance can run the customSetup()
     * by repeatedly called super.run() or commonSetup()
     */
    public void clearCustomSetupCache() {
    	String calledFlag = "RTCBaseSetupTask.CustomSetup."+this.getClass().getSimpleName();
        baseUserState.objectMap.remove(calledFlag);
    }
    
    /**
     * Provide an override point to allow custom tasks to do some additional setup, which does not
     * create calls cause repository changes.  Normally, the stuff you might put into the constructor
     * really belongs here in order to insure that the current thread is registered with the
     * BaseTask and to provide access to other services.
     */
    protected void customSetup() throws Exception {}

    protected void resolveStreamName(String streamNameTemp ) throws Exception {

        RTCUserState.RepositoryDetails details = userState.details;

        details.streamName = streamNameTemp;

        // A null or empty name is stored as is and leaves streamdId unchanged.
        if (streamNameTemp==null || streamNameTemp.length()==0)
            return;

        // A leading underscore means the value is already a stream UUID, so no lookup is made.
        if (streamNameTemp.charAt(0)=='_') {
            // already have UUID
            details.streamdId = streamNameTemp;
        }
        else {
            // need to check if we have our list already;
        	if (!RTCUserState.streamIDMap.contains(streamNameTemp))
        	{
	            // find the workspace 
	            IWorkspaceSearchCriteria criteria =IWorkspaceSearchCriteria.FACTORY.newInstance().setExactName(streamNameTemp);
	            criteria.setKind(1); // streams
	            IWorkspaceManager wsManage = SCMPlatform.getWorkspaceManager(userState.teamRepository);
	            List foundWorkspaceHandles = wsManage.findWorkspaces(criteria, Integer.MAX_VALUE, m_monitor);
	            // Exactly one stream must match the name; zero or several matches are both errors.
	            if (foundWorkspaceHandles.size() != 1) {
	                // then there were an ambiguous # found
	                if (foundWorkspaceHandles.size() == 0)
	                    throw new TeamRepositoryException("No results found for stream with name: "+streamNameTemp);
	                else
	                    throw new TeamRepositoryException("Ambiguous stream name given, too many results found\n   Current name: "+streamNameTemp);
	            }
	            IWorkspaceHandle current = (IWorkspaceHandle) foundWorkspaceHandles.get(0);
	            details.streamdId= current.getItemId().getUuidValue();
	            // add this 'found' stream to cache
	            RTCUserState.streamIDMap.put(streamNameTemp, details.streamdId);
        	}
        	else
        		details.streamdId = (String) RTCUserState.streamIDMap.get(streamNameTemp);

        }
    }

    /**
     * Locate the target project area using the provided project name
     * @param projectName
     * @throws TeamRepositoryException
     */
    protected void resolveProject(String projectName) throws TeamRepositoryException {

        IProcessItemService service = (IProcessItemService)userState.teamRepository.getClientLibrary(IProcessItemService.class);
        List projectList = service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
        Iterator iterator = projectList.iterator();
        // Any name containing "unset" clears the filter, so the first project area returned is
        // chosen.
        if (projectName.contains("unset")) {
            projectName = null;
        }
        while (iterator.hasNext()) {
            IProjectArea area = (IProjectArea)iterator.next();
            // Project names are compared case-insensitively.
            if (projectName == null || area.getName().toUpperCase().equals(projectName.toUpperCase())) {
                userState.projectArea = area;
                userState.projectName = area.getName();
                break;
            }
        }
        if (userState.projectArea == null) {
            throw new TeamRepositoryException("Unable to find project area "+ projectName);
        }
    }
    
    /**
     * Releases the daemon and, if required, logs out of the repository on shutdown
     */
    private class RtcBaseShutdownCallbackHandler implements IBaseCallbackHandler {
		
    	public void callback(BaseTask task, Object args[]) throws Exception {
    		
    		// Release the daemon held for these repository details
    		BaseUserState baseUserState = task.getUserState();
    		// If no RTC state was stored for this user, there is nothing to release.
    		RTCUserState rtcState = (RTCUserState)baseUserState.objectMap.get("RtcBaseTask.state");
    		if (rtcState != null) {
    			RTCUserState.RepositoryDetails details = rtcState.details;
	    		if (details.daemon != null) {
	    			daemonManager.releaseDaemon(details);
	    			details.daemon = null;
	    		}
	    		// Logs out only for unshared repositories or token licensing tests; otherwise the
	    		// session is left open.
	    		if  (Configuration.getBoolean("SCM_UNSHARED_REPOS")||rtcState.tokenLicenseTesting) {
	    			infoLog(LogLevel.ALWAYS, "LOGGING OUT OF REPO: " + userState.details.username);
	    			// the admin repository is cleared so it is only logged out once
	    			if (rtcState.adminTeamRepository != null){
	    				rtcState.adminTeamRepository.logout();
	    				// Cleared so that a later callback doesn't log the admin repository out
	    				// again.
	    				rtcState.adminTeamRepository = null;
	    			}
	    			rtcState.teamRepository.logout();
	    		}
	            rtcState.shutdownTeamPlatform();
	        }
    		
		}	
    }
}
