/*
 * Deletes scan data through the scan client as a team task. doProcess fetches the repository and
 * the client, then works in one of two modes. By default it deletes the scan requests and then the
 * scan results of every scan configuration; when orphans is set, it deletes only the orphaned scan
 * requests. Each list is cut into sublists of at most limit handles, with one delete call and one
 * log line per sublist and a total at the end. Preview mode fetches, splits and logs the same
 * lists but makes no delete call. Log labels for configurations are cached by UUID.
 */
package team.ant.task;

import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.enterprise.build.extensions.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* EXPLANATION OF USAGE:
 * Extends AbstractExtensionsTeamTask
 * Deletes scan requests and scan results of all scan configurations,
 * or only the scan request orphans, in chunks of at most limit items.
 */
public class DeleteScansTask extends AbstractExtensionsTeamTask {

	/**
	 * repository, scdClient and previewStr are set at the start of doProcess and read by every
	 * delete method, so those methods must not run before it.
	 */
	private ITeamRepository repository;

	private IScdClient scdClient;
	private String previewStr;

	// Parameters
	private boolean preview = false;
	private boolean orphans = false;
	/**
	 * Caps the number of handles per delete call; the default deletes each list in a single call.
	 */
	private int limit = Integer.MAX_VALUE;

	/**
	 * Maps a configuration UUID to its log label; it is filled lazily by getScanConfigLabel and
	 * kept for the life of the task.
	 */
	private final Map<String,String> scanConfigLabels = new HashMap<String,String>();

	@Override
	public void doProcess() throws TeamRepositoryException {
		Mnm mnm = dbgOn ? new Mnm() {}.enter(dbg, cls) : null;
		if (tmrOn) Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);
		repository = getTeamRepository();
		scdClient = (IScdClient) repository.getClientLibrary(IScdClient.class);
		// Passed as the first bind argument of each message, so preview output is marked while a
		// real run adds an empty prefix.
		previewStr = isPreview() ? "(preview)  " : ""; //$NON-NLS-1$ //$NON-NLS-2$

		if (!orphans) {
			if (tmrOn) Statistics.logTiming(Statistics.getStep("Scan configurations"), dbg);
			// Fetched once and shared by both passes, so requests and results are deleted for the
			// same set of configurations, with all requests handled before any results.
			IScanConfiguration[] scanConfigurations = scdClient.getAllScanConfigurations();
			
			if (tmrOn) Statistics.logTiming(Statistics.getStep("Delete scan requests"), dbg);
			deleteScanRequests(scanConfigurations);
			
			if (tmrOn) Statistics.logTiming(Statistics.getStep("Delete scan results"), dbg);
			deleteScanResults(scanConfigurations);
		} else {
			if (tmrOn) Statistics.logTiming(Statistics.getStep("Delete scan orphans"), dbg);
			deleteOrphans();
		}

		if (tmrOn) Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_TERM, dbg);
		if (dbgOn) mnm.leave(dbg);
	}

	/*------------------------------------------------------------------------------
	 *  Delete the scan request orphans, at most limit per call.
	 *----------------------------------------------------------------------------*/	
	private void deleteOrphans() {
		log(NLS.bind(Messages.DBS_DELETING_SCAN_ORPHANS, previewStr));
		int next = 0;
		int step = 0;
		int count = 0;
		try {
			List<IScanRequestHandle> orphans = scdClient.getScanRequestOrphans();
			// Without this check the do-while would run once on an empty list and make a delete
			// call with an empty sublist.
			if (orphans.size() > 0) {
				do {
					// For example, 250 orphans with limit 100 give steps of 100, 100 and 50, while
					// next goes 0, 100, 200, 250, and the loop ends when next reaches the size.
					step = Math.min(limit, orphans.size()-next);
					List<IScanRequestHandle> limited = orphans.subList(next, next+step);
					if (!isPreview()) {
						// In preview the delete is skipped, but the sublist is still logged and
						// counted, so the totals show what would be deleted.
						scdClient.deleteScanRequests(limited, monitor);
					}
					log(NLS.bind(Messages.DBS_SCAN_ORPHANS_DELETED, previewStr, limited.size()));
					next += step;
					count += limited.size();
				} while (next < orphans.size());
			}

		} catch (TeamRepositoryException e) {
			// A failure in the fetch or in any chunk stops the remaining chunks; count keeps only
			// the chunks finished before the error, and the total is still logged.
			log(e, 1);
		}
		log(NLS.bind(Messages.DBS_DELETED_SCAN_ORPHANS, previewStr, count));
	}

	/*------------------------------------------------------------------------------
	 *  Delete the scan requests of each scan configuration, at most limit per call.
	 *----------------------------------------------------------------------------*/	
	private void deleteScanRequests(IScanConfiguration[] scanConfigurations) {
		log(NLS.bind(Messages.DBS_DELETING_SCAN_REQUESTS, previewStr, scanConfigurations.length));
		int next = 0;
		int step = 0;
		int count = 0;
		for (IScanConfiguration scanConfig : scanConfigurations) {
			// next and step restart for each configuration because each has its own list; count is
			// not reset, so the final message totals all configurations.
			next = 0;
			step = 0;
			try {
				List<IScanRequestHandle> requests = scdClient.getScanRequests(scanConfig);
				if (requests.size() > 0) {
					do {
						step = Math.min(limit, requests.size()-next);
						List<IScanRequestHandle> limited = requests.subList(next, next+step);
						if (!isPreview()) {
							scdClient.deleteScanRequests(limited, monitor);
						}
						// getScanConfigLabel can throw, so a failed label fetch lands in the same
						// catch as a failed delete and skips that configuration's remaining
						// chunks.
						log(NLS.bind(Messages.DBS_SCAN_REQUESTS_DELETED, previewStr, limited.size(), getScanConfigLabel(scanConfig)));
						next += step;
						count += limited.size();
					} while (next < requests.size());
				}

			} catch (TeamRepositoryException e) {
				// The error is logged and the loop goes on with the next configuration.
				log(e, 1);
			}
		}
		log(NLS.bind(Messages.DBS_DELETED_SCAN_REQUESTS, previewStr, count, scanConfigurations.length));
	}

	/*------------------------------------------------------------------------------
	 *  Delete the scan results of each scan configuration, at most limit per call.
	 *----------------------------------------------------------------------------*/	
	private void deleteScanResults(IScanConfiguration[] scanConfigurations) {
		log(NLS.bind(Messages.DBS_DELETING_SCAN_RESULTS, previewStr, scanConfigurations.length));
		int next = 0;
		int step = 0;
		int count = 0;
		for (IScanConfiguration scanConfig : scanConfigurations) {
			next = 0;
			step = 0;
			try {
				// The configuration is cast to its handle type and wrapped in a one-element list,
				// so the query returns results for this configuration only.
				IScanConfigurationHandle iScanConfigurationHandle = (IScanConfigurationHandle) scanConfig;
				List<IScanConfigurationHandle> query = Arrays.asList(iScanConfigurationHandle);
				List<IScanResultHandle> results = Arrays.asList(scdClient.queryScanResults(query));
				if (results.size() > 0) {
					do {
						step = Math.min(limit, results.size()-next);
						List<IScanResultHandle> limited = results.subList(next, next+step);
						if (!isPreview()) {
							scdClient.deleteScanResults(limited, monitor);
						}
						log(NLS.bind(Messages.DBS_SCAN_RESULTS_DELETED, previewStr, limited.size(), getScanConfigLabel(scanConfig)));
						next += step;
						count += limited.size();
					} while (next < results.size());
				}

			} catch (TeamRepositoryException e) {
				log(e, 1);
			}
		}
		log(NLS.bind(Messages.DBS_DELETED_SCAN_RESULTS, previewStr, count, scanConfigurations.length));
	}

	/*------------------------------------------------------------------------------
	 *  Return the scan configuration label for trace.
	 *----------------------------------------------------------------------------*/	
	private String getScanConfigLabel(IScanConfiguration scanConfig) throws TeamRepositoryException {
		// The first call for a UUID fetches the stream's workspace with only the owner property
		// and builds a label such as name(uuid); later calls return the cached string.
		String uuid = scanConfig.getItemId().getUuidValue();
		String label = scanConfigLabels.get(uuid);
		if (label == null) {
			// The repository comes from the stream handle's origin, not from the task's repository
			// field.
			ITeamRepository repo = (ITeamRepository) scanConfig.getStream().getOrigin();
			IWorkspace workspace = (IWorkspace) repo.itemManager().fetchPartialItem(scanConfig.getStream(), 0, Collections.singletonList(IWorkspace.OWNER_PROPERTY), monitor);
			label = workspace.getName()+"("+uuid+")";
			scanConfigLabels.put(uuid, label);
		}
		return label;
	}

	/*-------------------------------------------------------------------------------
	 * SETTERS/GETTERS
	 *-------------------------------------------------------------------------------*/	
	public final int limit() {
		return limit;
	}
	
	public final void setLimit(int v) {
		limit = v;
		// When debugging is on, each setter traces the new value through an Mnm entry.
		if (dbgOn) new Mnm(){}.inout(dbg, cls, LogString.valueOf(v));
	}

	public final boolean isPreview() {
		return preview;
	}
	
	public final void setPreview(boolean v) {
		preview = v;
		if (dbgOn) new Mnm(){}.inout(dbg, cls, LogString.valueOf(v));
	}

	public final boolean isOrphans() {
		return orphans;
	}

	public final void setOrphans(boolean v) {
		orphans = v;
		if (dbgOn) new Mnm(){}.inout(dbg, cls, LogString.valueOf(v));
	}

}
