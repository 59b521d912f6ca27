/*
 * Runs the chosen upgrade handlers in list order as a Runnable, then stamps the data version with
 * the target release, milestone and build id. The constructor builds the handler list and a
 * monitor sized to their combined work units. run shares that monitor with every handler, and the
 * version is stamped only after every handler has returned.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.IVersion;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class UpgradeTask implements Runnable {

	private static final Log logger = LogFactory.getLog(UpgradeTask.class);

	private final List<IUpgradeHandler> handlers;
	private final IUpgradeMonitor monitor;
	private final IUpgradeAccessor provider;
	private final Properties props;
	private final IVersion to;
	
	UpgradeTask(final IVersion from, final IVersion to, final Properties props, final IUpgradeAccessor provider) {
		// verify parameters
		if (provider == null) {
			throw new IllegalArgumentException("sc can not be null");
		}
		if (props == null) {
			throw new IllegalArgumentException("props can not be null");
		}
		if (from == null) {
			throw new IllegalArgumentException("from can not be null");
		}
		if (to == null) {
			throw new IllegalArgumentException("to can not be null");
		}
		
		// create upgrades
		this.handlers = UpgradeHandlerFactory.createHandlers(from);
		// An empty list, as for data already at S11 or later, is rejected here instead of being
		// run as a no-op.
		if (this.handlers.size() <= 0) {
			throw new IllegalArgumentException("can not run upgrade without handlers ");
		}

		// calculate total task workload
		int count = 0;
		// For example, LuceneReindexHandler and AuthConfig2001Handler each give 1, so those two
		// alone make a total of 2.
		for (IUpgradeHandler handler : this.handlers) {
			count += handler.getTotalWorkUnits();
		}
		this.monitor = new UpgradeMonitor(count);		
		this.provider = provider;
		this.props = props;
		this.to = to;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			for (IUpgradeHandler handler : this.handlers) {
				handler.doUpgrade(this.props, this.provider, this.monitor);
			}
			IVersion db = this.provider.getDataVersion();
			db.setRelease(this.to.getRelease());
			db.setMilestone(this.to.getMilestone());
			db.setBuildId(this.to.getBuildId());
		} catch (Exception e) {
			// A failing handler stops the remaining ones and leaves the version unchanged; the
			// exception is recorded on the monitor, which makes isDone true.
			logger.error(e);
			this.monitor.error(e);
		}
	}
	
	/**
	 * @return monitor for upgrade task
	 */
	public final IUpgradeMonitor getMonitor() {
		return this.monitor;
	}
}
