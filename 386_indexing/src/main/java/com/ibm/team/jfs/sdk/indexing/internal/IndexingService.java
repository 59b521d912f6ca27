/*
 * Reports indexer status and indexing progress, and starts reindex runs, by handing work to the
 * HTTP indexing service and its live index agents. Each status query first initializes that
 * service. It then gets the live agent for the RDF index (scope 2) or the text index (scope 1)
 * under the consumer "internal_consumer", starts indexing if needed, and has the agent, and
 * sometimes its history agent, push progress into one of the collector callbacks. The collector
 * turns those callbacks into IIndexerStatus or IProgressInfo objects. Reindex checks the public
 * URL and admin rights, converts the SDK request into the internal request, and runs it with item
 * write access allowed on the current thread. The status and reindex methods record elapsed time
 * in range counters that are created in activate, so activate must run before any of them.
 */
package com.ibm.team.jfs.sdk.indexing.internal;

import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.internal.ReindexRequest;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.LiveIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.RestoredConfigurations;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.resource.service.internal.util.ResourceUtil;
import com.ibm.team.jfs.sdk.common.ForbiddenException;
import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.indexing.IIndexerStatus;
import com.ibm.team.jfs.sdk.indexing.IIndexingService;
import com.ibm.team.jfs.sdk.indexing.IProgressInfo;
import com.ibm.team.jfs.sdk.indexing.IndexerAvailability;
import com.ibm.team.jfs.sdk.indexing.IndexerType;
import com.ibm.team.jfs.sdk.indexing.internal.nls.Messages;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.migration.ItemWriteAccessController;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;

public class IndexingService extends AbstractService implements IIndexingService {

	/**
	 * Adds up backlog and remaining time for each requested configuration over every accept call
	 * it receives. One instance is passed to both the RDF and the text agents, so each total
	 * covers both indexes.
	 */
	class ConfigurationsProgressInfosCollector implements AbstractIndexAgent.IProgressCollector {
		String[] configurationIds;
		private HashMap<String, ProgressInfo> progressInfos;

		ConfigurationsProgressInfosCollector(String[] configurationIds) {
			this.configurationIds = configurationIds;
			this.progressInfos = new HashMap<String, ProgressInfo>();
			// A duplicated id keeps only one map entry, so both of its positions in
			// getProgressInfos return the same ProgressInfo object.
			for (String confiigurarionId : configurationIds) {
				this.progressInfos.put(confiigurarionId, new ProgressInfo());
			}
		}

		public void accept(String name, boolean isHistory, String indexerKind, String indexType, int backlogCount,
			long remainingTime, Date lastProcessedTimestamp, Date lastReceivedTimestamp, long indexSize,
			String availibility, RestoredConfigurations[] restoredConfigurationsRequests) {

			if (isHistory) {
				return; // we ignore history
			}

			// Each restored request adds its numbers to the matching configurations. Example: a
			// request with null configIds, backlog 5 and remaining time 100 adds 5 and 100 to
			// every tracked configuration. A request listing "a" and "x", where only "a" is
			// tracked, adds only to "a".
			for (RestoredConfigurations restoredConfigurations : restoredConfigurationsRequests) {
				if (restoredConfigurations.configIds == null) { // reindex ALL
					for (ProgressInfo progressInfo : this.progressInfos.values()) {
						progressInfo.backlog += restoredConfigurations.getBacklog();
						progressInfo.remainingTime += restoredConfigurations.getRemainingTime();
					}
				} else {
					for (String configurationId : restoredConfigurations.configIds) {
						ProgressInfo progressInfo = this.progressInfos.get(configurationId);
						if (progressInfo == null) {
							continue; // not one of the requested configurations
						}
						progressInfo.backlog += restoredConfigurations.getBacklog();
						progressInfo.remainingTime += restoredConfigurations.getRemainingTime();
					}
				}
			}
		}

		/**
		 * Results follow the order of the constructor's array. Every id was put into the map
		 * there, so no slot is left null.
		 */
		IProgressInfo[] getProgressInfos() {
			int length = this.configurationIds.length;
			IProgressInfo[] result = new IProgressInfo[length];
			for (int i = 0; i < length; i++) {
				String configurationId = this.configurationIds[i];
				result[i] = this.progressInfos.get(configurationId);
			}
			return result;
		}

	}

	/**
	 * The fields are package-visible so the collector can add to them directly. Both start at
	 * zero, so a configuration named by no restored request reports a backlog of 0 and a remaining
	 * time of 0.
	 */
	class ProgressInfo implements IProgressInfo {
		int backlog = 0;
		long remainingTime = 0L;

		public int getBacklog() {
			return this.backlog;
		}

		public long getRemainingTime() {
			return this.remainingTime;
		}
	}

	/**
	 * Keeps only the last accept call, because each call replaces status. status stays null until
	 * the first call. The indexer type is not set here; getIndexerStatus sets it afterwards.
	 */
	class SimpleStatusCollector implements AbstractIndexAgent.IProgressCollector {
		IndexerStatus status;

		public void accept(String name, boolean isHistory, String indexerKind, String indexType, int backlogCount,
			long remainingTime, Date lastProcessedTimestamp, Date lastReceivedTimestamp, long indexSize,
			String availibility, RestoredConfigurations[] restoredConfigurations) {
			this.status = new IndexerStatus();
			this.status.setIndexName(name);
			this.status.setHistoryIndex(isHistory);
			this.status.setBacklog(backlogCount);
			this.status.setRemainingTime(remainingTime);
			this.status.setLastProcessed(lastProcessedTimestamp);
			this.status.setLastReceived(lastReceivedTimestamp);
			this.status.setIndexSize(indexSize);
			setAvailibity(availibility, this.status);
		}
	}

	/**
	 * Builds one status entry for each accepted index that passes the optional type filter and
	 * history-mode filter. Entries appear in the order the agents report them.
	 */
	class StatusCollector implements AbstractIndexAgent.IProgressCollector {

		private IndexerType inderTypeFilter;
		private int historyModeFilter;

		List<IIndexerStatus> statusList = new ArrayList<IIndexerStatus>();

		public StatusCollector(IndexerType indexerType, int historyModeFilter) {
			this.inderTypeFilter = indexerType;
			this.historyModeFilter = historyModeFilter;
		}

		public void accept(String name, boolean isHistory, String indexerKind, String indexType, int backlogCount,
			long remainingTime, Date lastProcessedTimestamp, Date lastReceivedTimestamp, long indexSize,
			String availibility, RestoredConfigurations[] restoredConfigurations) {
			IndexerType indexerType;
			// Any kind other than "triple", including unknown kinds, is reported as TEXT.
			if (indexerKind.equals("triple")) //$NON-NLS-1$
				indexerType = IndexerType.RDF;
			else
				indexerType = IndexerType.TEXT;

			// A null type filter keeps both RDF and text indexes.
			if (this.inderTypeFilter != null) {
				if (!this.inderTypeFilter.equals(indexerType))
					return;
			}

			// bit 1 selects live indexes, bit 2 history indexes; 0 means no filtering
			if (this.historyModeFilter != 0) {
				// Example: a filter of 3 keeps both kinds, 1 drops history indexes, and 2 drops
				// live indexes.
				if ((this.historyModeFilter & 1) == 0 && !isHistory)
					return;
				if ((this.historyModeFilter & 2) == 0 && isHistory)
					return;
			}
			IndexerStatus indexerStatus = new IndexerStatus();
			indexerStatus.setIndexName(name);
			indexerStatus.setIndexerType(indexerType);
			indexerStatus.setHistoryIndex(isHistory);
			indexerStatus.setBacklog(backlogCount);
			indexerStatus.setRemainingTime(remainingTime);
			indexerStatus.setLastProcessed(lastProcessedTimestamp);
			indexerStatus.setLastReceived(lastReceivedTimestamp);
			indexerStatus.setIndexSize(indexSize);
			setAvailibity(availibility, indexerStatus);
			this.statusList.add(indexerStatus);
		}

		public List<IIndexerStatus> getStatus() {
			return this.statusList;
		}

	}

	/**
	 * These stay null until activate runs. Each range counter collects the elapsed milliseconds of
	 * one public operation.
	 */
	private ICounterService counterService;
	private IRangeCounter allIndexerStatusCounter;
	private IRangeCounter indexerStatusCounter;
	private IRangeCounter configurationStatusCounter;
	private IRangeCounter reindexCounter;

	/**
	 * All four counters share the "JFS Java APIs" category and differ only in the operation name
	 * they record.
	 */
	@Override
	protected void activate() {
		super.activate();

		this.counterService = (ICounterService) getService(ICounterService.class);
		this.allIndexerStatusCounter = this.counterService.createRangeCounter("JFS Java APIs",
			"IIndexingService.getAllIndexerStatus()", "Elapsed time (in ms)");
		this.indexerStatusCounter = this.counterService.createRangeCounter("JFS Java APIs",
			"IIndexingService.getIndexerStatus()", "Elapsed time (in ms)");
		this.configurationStatusCounter = this.counterService.createRangeCounter("JFS Java APIs",
			"IIndexingService.getConfigurationStatus()", "Elapsed time (in ms)");
		this.reindexCounter = this.counterService.createRangeCounter("JFS Java APIs", "IIndexingService.reindex()",
			"Elapsed time (in ms)");

	}

	/**
	 * Builds the internal request from the SDK request, field by field. ALL and NONE are
	 * recognised by reference identity, so only those exact constants select all or none. A list
	 * with the same contents counts as an explicit list.
	 */
	private ReindexRequest convert(com.ibm.team.jfs.sdk.indexing.ReindexRequest reindexRequest,
		IHttpIndexingService httpIndexingService) {

		ReindexRequest request = new ReindexRequest(httpIndexingService.getIndexingContext());

		// map the SDK scope bits onto the internal index type flags (2 = triple, 1 = text)
		int indexScope = reindexRequest.getIndexScope();
		// Example: SDK scope 1 becomes internal 2, SDK scope 2 becomes internal 1, and 3 stays 3
		// because both bits swap.
		int scope = 0;
		if ((indexScope & 1) != 0)
			scope |= 2;
		if ((indexScope & 2) != 0)
			scope |= 1;
		request.setIndexScope(scope);

		List<String> restoredConfigurations = reindexRequest.getRestoredConfigurations();
		if (restoredConfigurations != null) {
			// The ALL constant becomes null, meaning every configuration. An empty list becomes an
			// empty array. Any other list is copied into an array along with the restore start
			// time.
			request.setRestoredConfigs(reindexRequest.getRestoreStartTime(),
				restoredConfigurations == com.ibm.team.jfs.sdk.indexing.ReindexRequest.ALL ? null
					: restoredConfigurations.isEmpty() ? JFSConstants.EMPTY_STRING_ARRAY : restoredConfigurations
						.toArray(new String[restoredConfigurations.size()]));
		} else {
			// With no restored configurations, the start time is -1 and the configuration array is
			// empty.
			request.setRestoredConfigs(-1, JFSConstants.EMPTY_STRING_ARRAY);
		}

		List<String> storageAreaScope = reindexRequest.getStorageAreas();
		if (storageAreaScope == com.ibm.team.jfs.sdk.indexing.ReindexRequest.ALL) {
			request.setStorageAreaScope(null);
		} else if (storageAreaScope == com.ibm.team.jfs.sdk.indexing.ReindexRequest.NONE) {
			request.setStorageAreaScope(JFSConstants.EMPTY_STRING_ARRAY);
		} else {
			int length = storageAreaScope.size();
			String[] storageAreas = new String[length];
			for (int i = 0; i < length; i++) {
				// Each storage area name gets the "storage/" prefix. For example, "sa1" becomes
				// "storage/sa1".
				storageAreas[i] = new StringBuilder("storage/").append(storageAreaScope.get(i)).toString(); //$NON-NLS-1$
			}
			request.setStorageAreaScope(storageAreas);
		}

		List<String> baselineScope = reindexRequest.getBaselines();
		if (baselineScope == com.ibm.team.jfs.sdk.indexing.ReindexRequest.ALL) {
			request.setBaselineScope(null);
		} else if (baselineScope == com.ibm.team.jfs.sdk.indexing.ReindexRequest.NONE) {
			request.setBaselineScope(JFSConstants.EMPTY_STRING_ARRAY);
		} else {
			int length = baselineScope.size();
			String[] baselines = new String[length];
			for (int i = 0; i < length; i++) {
				// Each baseline name gets the "baselines/" prefix, in the same way as the storage
				// areas above.
				baselines[i] = new StringBuilder("baselines/").append(baselineScope.get(i)).toString(); //$NON-NLS-1$
			}
			request.setBaselineScope(baselines);
		}

		return request;
	}

	public List<IIndexerStatus> getAllIndexerStatus() {
		long start = System.currentTimeMillis();
		try {
			// A null type filter with a history filter of 3 returns live and history entries for
			// both RDF and text.
			return getStatus(null, 3);
		} finally {
			this.counterService.updateCounter(this.allIndexerStatusCounter, System.currentTimeMillis() - start);
		}
	}

	/**
	 * Rejects a null array before timing starts. The counter is updated only when collection
	 * finishes without an exception.
	 */
	public IProgressInfo[] getConfigurationsIndexingInformation(String[] configurationIds) {
		if (configurationIds == null) {
			throw new IllegalArgumentException("The configurarionIds parameter cannot be null"); //$NON-NLS-1$
		}

		long start = System.currentTimeMillis();
		getHttpIndexingService().initialize();
		ConfigurationsProgressInfosCollector collector = new ConfigurationsProgressInfosCollector(configurationIds);

		// Progress is collected from the RDF agent first and then from the text agent. Both write
		// into the same collector, so the per-configuration sums cover both indexes.
		LiveIndexAgent liveAgent = getHttpIndexingService().getLiveIndexAgent(2,
			"internal_consumer"); //$NON-NLS-1$
		liveAgent.startIndexingIfNeeded();
		liveAgent.collectProgress(collector);

		liveAgent = getHttpIndexingService().getLiveIndexAgent(1, "internal_consumer"); //$NON-NLS-1$
		liveAgent.startIndexingIfNeeded();
		liveAgent.collectProgress(collector);

		IProgressInfo[] infos = collector.getProgressInfos();

		this.counterService.updateCounter(this.configurationStatusCounter, System.currentTimeMillis() - start);

		return infos;
	}

	private IHttpIndexingService getHttpIndexingService() {
		return (IHttpIndexingService) getService(IHttpIndexingService.class);
	}

	/**
	 * Returns the status of one index chosen by type and history mode. Every valid combination
	 * returns inside the switch. An unknown historyMode throws only after startIndexingIfNeeded
	 * has already run for that agent.
	 */
	public IIndexerStatus getIndexerStatus(IndexerType type, int historyMode) {

		if (type == null) {
			throw new IllegalArgumentException("type must be either IndexerType.RDF or IndexerType.TEXT"); //$NON-NLS-1$
		}

		long start = System.currentTimeMillis();
		getHttpIndexingService().initialize();

		SimpleStatusCollector collector = new SimpleStatusCollector();
		// historyMode: 1 = live index, 2 = history index
		switch (type) {
			case RDF:
				LiveIndexAgent liveAgent = getHttpIndexingService().getLiveIndexAgent(
					2, "internal_consumer"); //$NON-NLS-1$
				liveAgent.startIndexingIfNeeded();
				switch (historyMode) {
					case 1:
						liveAgent.collectProgress(collector);
						IndexerStatus status = collector.status;
						status.setIndexerType(type);
						this.counterService.updateCounter(this.indexerStatusCounter, System.currentTimeMillis()
							- start);
						return status;
					case 2:
						// The history index is reached through the same live agent, so starting
						// the live agent above also covers this path.
						liveAgent.getHistoryAgent().collectProgress(collector);
						status = collector.status;
						status.setIndexerType(type);
						this.counterService.updateCounter(this.indexerStatusCounter, System.currentTimeMillis()
							- start);
						return status;
					default:
						throw new IllegalArgumentException(
							"historyMode must be either IIndexingService.LIVE or IIndexingService.HISTORY"); //$NON-NLS-1$
				}
			case TEXT:
				liveAgent = getHttpIndexingService().getLiveIndexAgent(1,
					"internal_consumer"); //$NON-NLS-1$
				liveAgent.startIndexingIfNeeded();
				switch (historyMode) {
					case 1:
						liveAgent.collectProgress(collector);
						IndexerStatus status = collector.status;
						status.setIndexerType(type);
						this.counterService.updateCounter(this.indexerStatusCounter, System.currentTimeMillis()
							- start);
						return status;
					case 2:
						liveAgent.getHistoryAgent().collectProgress(collector);
						status = collector.status;
						status.setIndexerType(type);
						this.counterService.updateCounter(this.indexerStatusCounter, System.currentTimeMillis()
							- start);
						return status;
					default:
						throw new IllegalArgumentException(
							"historyMode must be either IIndexingService.LIVE or IIndexingService.HISTORY"); //$NON-NLS-1$
				}
		}
		// Reached only when type matches neither RDF nor TEXT.
		IndexerStatus status = collector.status;
		status.setIndexerType(type);
		this.counterService.updateCounter(this.indexerStatusCounter, System.currentTimeMillis() - start);
		return status;
	}

	public Log getIndexingServiceLog() {
		// The log name is the component id followed by ".indexing".
		return LogFactory.getLog(new StringBuilder(String.valueOf(getComponentId())).append(".indexing").toString()); //$NON-NLS-1$
	}

	/**
	 * Maps RDF to scope 2 and TEXT to scope 1. Any other type returns null without asking the HTTP
	 * service.
	 */
	private LiveIndexAgent getLiveIndexAgent(IndexerType type, String consumer) {
		int indexScope;
		switch (type) {
			case RDF:
				indexScope = 2;
				break;
			case TEXT:
				indexScope = 1;
				break;
			default:
				return null;
		}
		return getHttpIndexingService().getLiveIndexAgent(indexScope, consumer);
	}

	/**
	 * Collects RDF live, RDF history, text live and then text history progress into one collector.
	 * Entries that pass the filters keep that order in the returned list.
	 */
	private List<IIndexerStatus> getStatus(IndexerType inderTypeFilter, int historyModeFilter) {
		getHttpIndexingService().initialize();

		StatusCollector collector = new StatusCollector(inderTypeFilter, historyModeFilter);

		LiveIndexAgent liveAgent = getLiveIndexAgent(IndexerType.RDF, "internal_consumer"); //$NON-NLS-1$
		liveAgent.startIndexingIfNeeded();
		liveAgent.collectProgress(collector);
		liveAgent.getHistoryAgent().collectProgress(collector);

		liveAgent = getLiveIndexAgent(IndexerType.TEXT, "internal_consumer"); //$NON-NLS-1$
		liveAgent.startIndexingIfNeeded();
		liveAgent.collectProgress(collector);
		liveAgent.getHistoryAgent().collectProgress(collector);

		return collector.getStatus();
	}

	/**
	 * The steps run in this order: public URL check, admin audit, null check, conversion, then the
	 * internal reindex. A null request therefore reaches the audit first. Its
	 * IllegalArgumentException is caught below and rethrown as InternalServerErrorException.
	 */
	public Date reindex(com.ibm.team.jfs.sdk.indexing.ReindexRequest reindexRequest) throws JfsException {
		long start = System.currentTimeMillis();
		try {
			ResourceUtil.assertPublicUrlIsSet((IServerDescriptionService) getService(IServerDescriptionService.class));

			IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
			try {
				permissionService.auditJazzAdmins(getClass().getSimpleName(), reindexRequest);
			} catch (PermissionDeniedException pde) {
				// A permission denial becomes a ForbiddenException carrying a localized message.
				throw new ForbiddenException(
					Messages.getClientString("IndexingService.LoggedUserIsNotAdmin")); //$NON-NLS-1$
			}

			if (reindexRequest == null) {
				throw (new IllegalArgumentException("Reindex request must not be null")); //$NON-NLS-1$
			}
			IHttpIndexingService httpIndexingService = getHttpIndexingService();
			httpIndexingService.initialize();
			ReindexRequest interalReindexRequest = convert(reindexRequest, httpIndexingService);

			{
				// The request is turned into a string only when debug logging is enabled.
				Log indexingLog = getIndexingServiceLog();
				if (indexingLog.isDebugEnabled()) {
					indexingLog.debug(new StringBuilder("Invoking the reindex operation: ") //$NON-NLS-1$
						.append(interalReindexRequest).toString());
				}
			}

			// The thread's previous access setting is saved and restored in finally. This keeps
			// the granted write access from carrying over to later work on the same thread, even
			// when the reindex throws.
			Boolean oldValue = ItemWriteAccessController
				.setCurrentThreadAllowedAccess();
			long timestamp;
			try {
				timestamp = httpIndexingService.internalReindex(interalReindexRequest, false);
			} finally {
				ItemWriteAccessController.resetCurrentThreadAllowedAccess(oldValue);
			}
			// The internal reindex's timestamp is read as milliseconds since the epoch.
			return new Date(timestamp);

		} catch (LicenseNotGrantedException e) {
			throw (new ForbiddenException(e.getMessage(), e));
		} catch (TeamRepositoryException e) {
			getLog().error(e.getMessage(), e);
			throw (new InternalServerErrorException(e.getMessage(), e));
		} catch (JfsException e) {
			throw (e);
		} catch (Exception e) {
			throw (new InternalServerErrorException(e.getMessage(), e));
		} finally {
			// The counter is updated in finally, so failed and rejected calls are timed as well.
			this.counterService.updateCounter(this.reindexCounter, System.currentTimeMillis() - start);
		}

	}

	/**
	 * Maps the agent's availability string to the enum value. A string that matches none of these
	 * leaves the status's availability unchanged.
	 */
	void setAvailibity(String availibility, IndexerStatus indexerStatus) {
		if (availibility.equals("availability/available")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.AVAILABLE);
		} else if (availibility.equals("availability/suspended")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.SUSPENDED);
		} else if (availibility.equals("availability/suspending")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.SUSPENDING);
		} else if (availibility.equals("availability/resuming")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.RESUMING);
		} else if (availibility.equals("availability/aborted")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.ABORTED);
		} else if (availibility.equals("availability/unconnectable")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.UNCONNECTABLE);
		} else if (availibility.equals("availability/recovering")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.RECOVERING);
		} else if (availibility.equals("availability/migration_in_progress")) { //$NON-NLS-1$
			indexerStatus.setAvailability(IndexerAvailability.MIGRATION_IN_PROGRESS);
		}
	}
}
