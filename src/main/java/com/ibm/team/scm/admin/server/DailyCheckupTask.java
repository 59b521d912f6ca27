package com.ibm.team.scm.admin.server;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.scm.admin.common.ISCMAdminService;
import com.ibm.team.scm.admin.common.IScmSanityReport;

import java.util.Calendar;

/**
 * A task scheduled to run at midnight. Or reset it for midnight every time it runs. Iterate over the sanity tests.
 * 
 *
 */
public class DailyCheckupTask extends AbstractAutoScheduledTask {

	public static final String TASK_ID = "admin.server.DailyCheckupTask";
	
	/**
	 * Sentinels for fixedDelay, which otherwise holds a delay in seconds.
	 */
	private static final long RUN_RECHECK = -1, STARTUP = -2;
	
	protected long fixedDelay = STARTUP;
	
	protected static final Object lock = new Object();

	@Override
	protected void deactivate() {
		super.deactivate();
		fixedDelay = STARTUP;
	}

	@Override
	public long getFixedDelay() {
		synchronized (lock) {
			// The first call after start or deactivate uses the configured default. After each
			// run, the delay to 23:59:59.999 today is computed once and cached.
			if (fixedDelay == STARTUP) {
				// on startup, run the default delay.
				fixedDelay = super.getFixedDelay();
				return fixedDelay;
			} else if (fixedDelay != RUN_RECHECK) {
				return fixedDelay;
			} else {
				long now = System.currentTimeMillis();
				// For example, a run at 23:00:00.000 gives 3599 seconds, while one at 23:59:55
				// gives 4, raised to 10.
				long delay = (getNextTime(now) - now) / 1000;
				// must run in at least 10 second
				if (delay < 10)
					delay = 10;
				fixedDelay = delay;
				return delay;
			}
		}
	}

	/**
	 * 
	 * @param now current time in milliseconds
	 * @return the last millisecond of the current day.
	 */
	protected long getNextTime(long now) {
		// round time up to the last millisecond before midnight that day
		Calendar midnight = Calendar.getInstance();
		// Uses the default time zone.
		midnight.setTimeInMillis(now);
		midnight.set(Calendar.HOUR_OF_DAY, 23);
		midnight.set(Calendar.MINUTE, 59);
		midnight.set(Calendar.SECOND, 59);
		midnight.set(Calendar.MILLISECOND, 999);
		return midnight.getTimeInMillis();
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		synchronized (lock) {
			fixedDelay = RUN_RECHECK;
		}
		try {
			ISCMAdminService adminService = getService(ISCMAdminService.class);
			IScmSanityReport sanity = adminService.getScmSanityReport();
			SanityUtil.report(sanity, getLog());
		} catch (Exception e) {
			this.getLog().error(Messages.getString("DailyCheckupTask.1"), e); //$NON-NLS-1$
		}
	}

	@Override
	public String getTaskId() {
		return TASK_ID;
	}
}
