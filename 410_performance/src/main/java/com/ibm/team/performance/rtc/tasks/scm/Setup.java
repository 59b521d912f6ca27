package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;

import java.io.File;

import org.eclipse.core.runtime.Path;

/**
 * Populates the SCM details of the user state from the acquired daemon.
 *
 */
public class Setup extends RTCBaseSetupTask {	
	/**
	 * Static, so one lock is shared by all Setup instances.
	 */
	private static Integer randomLock = 0;
	@Override
	protected void customSetup() throws Exception {
		
		RTCUserState.RepositoryDetails details = userState.details;
		
		// A non-null daemon marks an earlier setup; repeat calls change nothing.
		if (details.daemon != null) {
			infoLog(LogLevel.FINE, "Setup already called, ignoring extra calls");
			// This is a repeat call, the daemon should already have been configured.
			return;
		}
	
		details.daemon = daemonManager.acquireDaemon(this, details, m_monitor);
		// The daemon may have not logged in with the username we requested. Replace with the daemon's username
		if (!details.username.equals(details.daemon.getUserName())) {
			infoLog(LogLevel.ALWAYS, taskName + ": Username " + details.username + " reassigned to logged in user "
					+ details.daemon.getUserName() + " used by daemon " + details.daemon.getDaemonName());
			details.username = details.daemon.getUserName();
			details.password = details.daemon.getUserPassword();
			// Relogin using new credentials
			userState.teamRepository.logout();
			// The re-login happens before the file area is named, so the name uses the daemon's
			// username.
			userState.teamRepository = login(details);
		}
		
		details.rootFileArea = details.daemon.getManagedFileArea();
		// File area name must be unique
		int uniqueSuffix;
				
		// Keeps each draw next to its log entry across concurrent setups.
		synchronized (randomLock) { // Keep together
			uniqueSuffix = userState.randomNums.nextInt(1000);
			infoLog(LogLevel.FINEST, getClass().getSimpleName() + " RANDOM_NUMS " + uniqueSuffix);
		}
		// e.g. <rootFileArea>/user1_<dateStamp>_42; the suffix ranges from 0 to 999.
		details.fileArea = details.rootFileArea + File.separator + details.username + "_" + su.dateStamp() + "_" + uniqueSuffix;
		details.fileAreaPath = new Path(details.fileArea);
		// Record the filearea (that this user will be working on
		// so that it can be cleaned up later
		userState.details.daemon.addFileArea(details.fileArea);
		
		// The context name for the folder which will be created in the checkin task but is specified here
		details.contextFolderName = baseUserState.getString("PARM_FILE_SHARED_LOCATION") + "_" + details.username;
	}
}
