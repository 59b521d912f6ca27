/*
 * Acquires a daemon for the user and, if the daemon is logged in as a different user, switches the
 * credentials and session to that user. It then creates a file area under the daemon's managed
 * root, named from the username, a date stamp and a random suffix, and registers it with the
 * daemon.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseSetupTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;

import java.io.File;
import java.util.Random;

import org.eclipse.core.runtime.Path;

/**
 * Acquires a daemon for the user and sets up a uniquely named managed file area
 *
 */
public class Setup extends RTCBaseSetupTask {

	private static Integer randomLock = 0;
	private static Random random = new Random(System.nanoTime());

	protected void customSetup() throws Exception {
		RTCUserState.RepositoryDetails details = userState.details;

		// A daemon already present means setup ran before. Returning here makes repeated calls
		// no-ops.
		if (details.daemon != null) {
			infoLog(LogLevel.FINE,"Setup already called, ignoring extra calls");
			return;
		}
		details.daemon = daemonManager.acquireDaemon(this, details,m_monitor);
		if (!details.username.equals(details.daemon.getUserName())) {
			infoLog(LogLevel.ALWAYS,taskName + ": Username " + details.username + " reassigned to logged in user " + details.daemon.getUserName()+ " used by daemon " + details.daemon.getDaemonName());
			details.username = details.daemon.getUserName();
			details.password = details.daemon.getUserPassword();
			// The old session is closed and a new one opened with the daemon's credentials, so
			// repository calls run as the same user as the daemon.
			userState.teamRepository.logout();
			userState.teamRepository = login(details);
		}

		details.rootFileArea = details.daemon.getManagedFileArea();
		// add the suffix to the end of the ManagedFileArea that is generated during setup task
		// lock necessary for parallel operation
		int uniqueSuffix;
		synchronized (Setup.randomLock) {
			// The suffix is in the range 0 to 999. It separates users set up with the same date
			// stamp.
			uniqueSuffix = Setup.random.nextInt(1000);
		}
		details.fileArea = details.rootFileArea + File.separator + details.username + "_" + su.dateStamp() + "_" + uniqueSuffix;
		details.fileAreaPath = new Path(details.fileArea);

		userState.details.daemon.addFileArea(details.fileArea);

		// The shared folder name follows the pattern PARM_FILE_SHARED_LOCATION_username.
		details.contextFolderName = baseUserState.getString("PARM_FILE_SHARED_LOCATION") + "_" + details.username;

	}

}
