/*
 * Fills the SCM tables of the data warehouse: streams, components, daily change facts per stream
 * and component, and content totals per stream and component. updateSnapshot drives the four
 * populate steps in a fixed order. For change facts, each stream that has data collection switched
 * on gets a hidden sync workspace that is brought level with the stream and baselined. The newest
 * baseline set is then compared with the previous settled one, component by component, to count
 * change sets, files, folders and size deltas. Totals come from one batched SCM footprint report
 * per run. fetchData separately serves on-demand CHANGE_SET rows, with resolved paths of the
 * changed items.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.ITransactionRunner;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.scm.IScmSnapshotService;
import com.ibm.team.datawarehouse.service.scm.internal.nls.Messages;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.scm.admin.common.IComponentEntryFootprintReport;
import com.ibm.team.scm.admin.common.ISCMAdminService;
import com.ibm.team.scm.admin.common.IStreamFootprintParameter;
import com.ibm.team.scm.admin.common.IStreamFootprintReport;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.query.BaseComponentQueryModel;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts both as the snapshot updater and as the row provider for CHANGE_SET queries; every table
 * write goes through the local transaction runner.
 */
public class ScmSnapshotService extends AbstractSnapshotService implements IScmSnapshotService {
	
	/**
	 * Accumulates the counters for one stream and component over one day; populateChangeTable
	 * fills it and insertChangeFact copies each field into a CHANGE row.
	 */
	private static class ChangeData {
		/**
		 * Day-truncated milliseconds from getDay, stored as TIME_ID.
		 */
		public final long time;
		
		/**
		 * Incremented by the number of incoming change sets between the old and new baseline, so a
		 * component with 3 incoming change sets gets 3 here.
		 */
		public long changeSetAdditionCount = 0;
		public long changeSetDeletionCount = 0;
		public long fileAdditionCount = 0;
		public long fileDeletionCount = 0;
		public long fileModificationCount = 0;
		public long folderAdditionCount = 0;
		public long folderDeletionCount = 0;
		public long folderModificationCount = 0;
		/**
		 * Growth and shrinkage are summed separately, never netted: one file going from 100 to 150
		 * and another from 80 to 30 gives sizeIncrease 50 and sizeDecrease 50.
		 */
		public long sizeIncrease = 0;
		public long sizeDecrease = 0;
	
		public ChangeData(long time) {
			this.time = time;
		}
	}
	
	/**
	 * Owner passed when the sync workspace is created or looked up; it is built once from the
	 * admin contributor's UUID with no state ID.
	 */
	private static final IContributorHandle CONTRIBUTOR_HANDLE;
	
	static {
		CONTRIBUTOR_HANDLE = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(Contributor.ADMIN_UUID, null);
	}
	
	/**
	 * Used both to create the sync workspace and to find it again on later runs, so changing the
	 * value would make existing sync workspaces invisible and new ones would be created.
	 */
	private static final String DATA_WAREHOUSE_SYNC_WORKSPACE_NAME = "DataWarehouseSyncWorkspace";
	/**
	 * Name given to every baseline set the sync workspace creates; it carries the PENDING prefix
	 * until its change facts have been written.
	 */
	private static final String DATA_WAREHOUSE_SYNC_BASELINE_NAME = "DataWarehouseSyncBaseline";
	/**
	 * Marks a baseline set whose changes are not yet in the CHANGE table; fillInBaselines never
	 * picks a pending set as the old side, and populateChangeTable strips the prefix once the
	 * facts are written.
	 */
	private static final String PENDING = "PENDING-";
	/**
	 * Shared by every syncComponents call that has nothing to update, so adding to it would leak
	 * entries into later calls; syncChangeSets only reads it.
	 */
	private static final List<IComponentHandle> EMPTY_COMPONENT_HANDLE_LIST = new ArrayList<IComponentHandle>();
	/**
	 * 86,400,000 milliseconds, which still fits in an int.
	 */
	private final static int MILLIS_IN_ONE_DAY = 24 * 60 * 60 * 1000;

	private static final String UNKNOWN_NAME = "???";

	/**
	 * The nested finally blocks make the change and totals steps run even if the stream or
	 * component step throws, and make totals run even if changes fail; an exception thrown in a
	 * finally step replaces any earlier one.
	 */
	protected void updateSnapshot() throws TeamRepositoryException {
		try {
			populateStreamTable();
			populateComponentTable();
		} finally {
			try {
				populateChangeTable();
			} finally {
				populateTotalsTable();
			}
		}
	}

	/**
	 * Every SCM table is reported as moving with its project.
	 */
	protected boolean moveWithProject(String tableName) {
		return true;
	}

	/**
	 * Answers only CHANGE_SET requests and returns null for any other table; the time window and
	 * result size arguments are not used here.
	 */
	protected Object[][] fetchData(IDataDescriptor table, IFieldDescriptor[] selectedFields, IFieldDescriptor[] parameterFields, Object[][] parameterValues, int resultSetSize,
			IFieldDescriptor timeField, Timestamp fromTime, Timestamp toTime) throws TeamRepositoryException {
		if (table.getName().equals("CHANGE_SET")) { //$NON-NLS-1$
			IChangeSetHandle[] changeSets = null;
			IWorkspaceHandle stream = null;
			// Default cap on how many changed items CS_ITEMS_CHANGED lists per change set when no
			// CS_CHANGE_COUNT parameter is given.
			long changeCount = 100;
			for (int i = 0; i < parameterFields.length; i++) {
				IFieldDescriptor parameter = parameterFields[i];
				Object[] values = parameterValues[i];
				// Each value is taken as a change set UUID string and turned into a handle with no
				// state ID.
				if (parameter.getName().equals("CS_ITEM_ID")) { //$NON-NLS-1$
					changeSets = new IChangeSetHandle[values.length];
					for (int j = 0; j < values.length; j++) {
						changeSets[j] = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf((String) values[j]), null);
					}
				} else if (parameter.getName().equals("CS_CHANGE_COUNT")) { //$NON-NLS-1$
					// Only the first value is read. If it is neither Integer nor Long, the loop
					// still breaks and the default of 100 stays.
					for (int j = 0; j < values.length; j++) {
						Object value = values[j];
						if (value instanceof Integer) {
							changeCount = ((Integer)values[j]).intValue();
						} else if (value instanceof Long) {
							changeCount = ((Long)values[j]).longValue();
						}
						break;
					}
				} else if (parameter.getName().equals("CS_STREAM_ITEM_ID")) { //$NON-NLS-1$
					// Only the first stream ID is used; with no value, stream stays null and paths
					// fall back to plain item names.
					for (int j = 0; j < values.length; j++) {
						stream = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf((String) values[j]), null);
						break;
					}
					
				}
			}
			// Without change set IDs there is nothing to look up, so no rows are returned.
			if (changeSets == null || changeSets.length == 0) {
				return null;
			}
			// Maps each selected column to the item property it needs, so fetchItems loads only
			// those properties. CS_STREAM_ITEM_ID needs none because its value comes from the
			// parameter.
			List<String> properties = new ArrayList<String>(selectedFields.length);
			for (IFieldDescriptor field : selectedFields) {
				if (field.getName().equals("CS_ITEM_ID")) { //$NON-NLS-1$
					properties.add(IItem.ITEM_ID_PROPERTY);
				} else if (field.getName().equals("CS_COMMENT")) { //$NON-NLS-1$
					properties.add(IChangeSet.COMMENT_PROPERTY);
				} else if (field.getName().equals("CS_OWNER")) { //$NON-NLS-1$
					properties.add(IChangeSet.AUTHOR_PROPERTY);
				} else if (field.getName().equals("CS_CHANGE_COUNT")) { //$NON-NLS-1$
					properties.add(IChangeSet.CHANGES_PROPERTY);
				} else if (field.getName().equals("CS_ITEMS_CHANGED")) { //$NON-NLS-1$
					// The component is needed to build the configuration provider that
					// getItemsChanged uses to resolve paths inside the stream.
					properties.add(IChangeSet.COMPONENT_PROPERTY);
					if (stream != null) {
						properties.add(IChangeSet.CHANGES_PROPERTY);
					}
				}
			}
			// None of the selected columns maps to a change set property, so no fetch is made and
			// no rows are returned.
			if (properties.isEmpty()) {
				return null;
			}
			// Items come back in the order of changeSets; null entries are skipped below, so the
			// result can hold fewer rows than IDs were requested.
			IItem[] items = fetchItems(changeSets, properties.toArray(new String[properties.size()]));
			List<Object[]> result = new LinkedList<Object[]>();
			for (IItem item : items) {
				IChangeSet changeSet = (IChangeSet)item;
				if (changeSet != null) {
					List<Object> row = new ArrayList<Object>(3);
					// Columns are written in the order of selectedFields; a selected name not
					// handled here adds no cell, which shortens that row.
					for (IFieldDescriptor field : selectedFields) {
						if (field.getName().equals("CS_ITEM_ID")) { //$NON-NLS-1$
							row.add(changeSet.getItemId().getUuidValue());
						} else if (field.getName().equals("CS_STREAM_ITEM_ID")) { //$NON-NLS-1$
							// NULL_ID stands in for the stream when the caller gave no stream
							// parameter.
							row.add( (stream == null) ? NULL_ID : stream.getItemId());
						} else if (field.getName().equals("CS_COMMENT")) { //$NON-NLS-1$
							row.add(changeSet.getComment());
						} else if (field.getName().equals("CS_OWNER")) { //$NON-NLS-1$
							// The owner column holds the author's UUID string.
							row.add(changeSet.getAuthor().getItemId().getUuidValue());
						} else if (field.getName().equals("CS_CHANGE_COUNT")) { //$NON-NLS-1$
							row.add(new Long(changeSet.changes().size()));
						} else if (field.getName().equals("CS_ITEMS_CHANGED")) { //$NON-NLS-1$
							// Yields a newline-separated, sorted list of changed item names or
							// paths, capped by changeCount.
							row.add(getItemsChanged(stream, changeSet, changeCount));
						}
					}
					result.add(row.toArray(new Object[row.size()]));
				}
			}
			return result.toArray(new Object[result.size()][]);
		}
		return null;
	}
	
	/**
	 * Lists every stream, then handles each stream that collects data and is owned by a process
	 * area in three separate write transactions: sync the workspace and baseline it, write the
	 * change facts and settle the newest set's name, then delete the older baseline sets. A
	 * failure on one stream is logged and the loop moves on.
	 */
	public void populateChangeTable() throws TeamRepositoryException {
		// One-element array so the anonymous runnables and helpers can all advance the same fact
		// ID counter.
		final long[] nextFactId = { getNextFactId(getTableDescriptor("CHANGE")) };  //$NON-NLS-1$

		List streamHandles = new LinkedList();
		IServerQueryService queryService = getQueryService();	
		// Passing SINCE_FOREVER as the modified-after argument makes the query return every
		// stream.
		ResultIterator iter = new ResultIterator(queryService, getStreamItemQuery(), new Object[] { SINCE_FOREVER });
		try {
			while (iter.hasNext()) {
				streamHandles.add(iter.next());
			}
		} finally {
			iter.close();
		}
		
		TeamRepositoryException re = null;
		// Cache of content size by state ID, shared across all streams in this run so each file
		// state is fetched only once.
		final Map<UUID, Long> fileSizes = new HashMap<UUID, Long>();
		for (Object s : streamHandles) {
			try {
				// Fetched in full because collectData reads the stream's properties and the owner
				// is needed next.
				final Workspace stream = (Workspace) fetchItem((IWorkspaceHandle)s, IRepositoryItemService.COMPLETE);
				
				if (stream == null || !(collectData(stream))) {
					continue;
				}
				
				IAuditableHandle owner = stream.getOwner();
				// Streams whose owner is not a process area produce no change facts.
				if (!(owner instanceof IProcessAreaHandle)) {
					continue;
				}
				
				final IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) owner;
				// Only the project area property is fetched, which is all that is needed to build
				// the IDs for the fact rows.
				IProcessArea processArea = (IProcessArea) fetchItem(processAreaHandle, new String[] { ProcessPackage.eINSTANCE.getProcessArea_ProjectArea().getName() });
				IProjectAreaHandle project = null;
				if (processArea != null) {
					project = processArea.getProjectArea();
				}
	
				if (project != null) {
					final IProjectAreaHandle projectAreaHandle = project;
					// First transaction: brings the sync workspace level with the stream and
					// creates a pending baseline set. A null result means there was nothing new,
					// so the stream is skipped this run.
					final IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) write(new ITransactionRunner.IRunnable() { public Object run(Connection connection) throws TeamRepositoryException {
						return updateWorkspace(stream, CONTRIBUTOR_HANDLE);
					} }, false);
					
					if (workspaceHandle != null) {
						// Second transaction: compares the old and new baseline sets, then renames
						// the newest set to drop the PENDING prefix so the next run treats it as
						// the old side.
						final List<IBaselineSet> sortedBaselineSets = (List<IBaselineSet>) write(new ITransactionRunner.IRunnable() { public Object run(Connection connection) throws TeamRepositoryException {
							List<IBaselineSet> sortedBaselineSets = populateChangeTable(projectAreaHandle, processAreaHandle, stream, workspaceHandle, fileSizes, nextFactId);
							if (sortedBaselineSets.size() > 0) {
								IBaselineSet baselineSet = sortedBaselineSets.get(sortedBaselineSets.size() - 1);
								String name = baselineSet.getName();
								// String.replace removes every occurrence, giving
								// "DataWarehouseSyncBaseline" back from
								// "PENDING-DataWarehouseSyncBaseline".
								name = name.replace(PENDING, ""); //$NON-NLS-1$
								renameBaselineSet(baselineSet, name);
							}
							return sortedBaselineSets;
						} }, false);
						
						// Third transaction: keeps only the newest baseline set in the sync
						// workspace, so the next run compares against it.
						write(new ITransactionRunner.IRunnable() { public Object run(Connection connection) throws TeamRepositoryException {
							cleanupBaselineSets(workspaceHandle, sortedBaselineSets);
							return null;
						} }, false);
					}
				}
			} catch (TeamRepositoryException e) {
				getLog().error(e.getMessage(), e);
				re = e;
			}
		}
		if (re != null) {
			throw re;
		}
	}

	/**
	 * Builds one footprint request per collecting stream with components, fetches all reports in
	 * one call, resolves owning process and project areas with two batched fetches, and writes
	 * every TOTALS row in a single transaction under one timestamp.
	 */
	public void populateTotalsTable() throws TeamRepositoryException {
		List streamHandles = new LinkedList();
		IServerQueryService queryService = getQueryService();	
		ResultIterator iter = new ResultIterator(queryService, getStreamItemQuery(), new Object[] { SINCE_FOREVER });
		try {
			while (iter.hasNext()) {
				streamHandles.add(iter.next());
			}
		} finally {
			iter.close();
		}

		IScmService scmService = getScmService();
		ISCMAdminService adminService = getAdminService();
		List<IStreamFootprintParameter> parameters = new LinkedList<IStreamFootprintParameter>();
		for (Object s : streamHandles) {
			final Workspace stream = (Workspace) fetchItem((IWorkspaceHandle) s, IRepositoryItemService.COMPLETE);
			if (stream == null || !(collectData(stream)))  {
				continue;
			}
			
			IStreamFootprintParameter param = IStreamFootprintParameter.FACTORY.create();
			param.setStreamId(stream.getItemId());
			
			// Streams with no components are skipped and therefore get no totals rows.
			IComponentHandle[] components = scmService.getComponentsForWorkspace(stream, null);
			if (components.length == 0) {
				continue;
			}
			for (IComponentHandle component : components) {
				param.addComponentId(component.getItemId());
			}
			
			parameters.add(param);
		}

		// With no qualifying streams, no report is requested and no time record is created.
		if (parameters.isEmpty()) {
			return;
		}

		IStreamFootprintReport[] reports = adminService.getSpecifiedStreamFootprintReports(parameters.toArray(new IStreamFootprintParameter[parameters.size()]));
		final long[] nextFactId = { getNextFactId(getTableDescriptor("TOTALS")) }; //$NON-NLS-1$
		// Unlike change facts, this time is not truncated to the day, so every run gets its own
		// TIME_ID.
		final long time = System.currentTimeMillis();
		getCommonSnapshotService().createOneTimeRecord(time);
		
		//we must fetch all of the items first before we can do the write transaction
		//we need to get the process area for each stream, so we gather all of the process areas to fetch
		int length = reports.length;
		// One slot per report; the streams are fetched again because a report carries only the
		// stream ID.
		IItemHandle[] toFetch = new IItemHandle[length];
		int i = 0;
		for (IStreamFootprintReport streamReport : reports) {
			UUID streamId = streamReport.getStreamId();
			IWorkspaceHandle ws = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(streamId, null);
			toFetch[i++] = ws;
		}
		IItem[] fetched = fetchItems(toFetch, IRepositoryItemService.COMPLETE);
		
		final Map<UUID, UUID> streamToProcessArea = new HashMap<UUID, UUID>();
		final Map<UUID, Set<UUID>> processAreaToStreams = new HashMap<UUID, Set<UUID>>();
		
		Map<UUID, IProcessAreaHandle> areasToFetch = new HashMap<UUID, IProcessAreaHandle>();
		for (IItem item : fetched) {
			IWorkspace stream = (IWorkspace) item;
			// The cast assumes each reported stream is owned by a process area; ownership is not
			// filtered here as it is in populateChangeTable.
			IProcessAreaHandle processArea = (IProcessAreaHandle) stream.getOwner();
			streamToProcessArea.put(stream.getItemId(), processArea.getItemId());
			
			// Keyed by ID, so a process area that owns several streams is fetched only once.
			areasToFetch.put(processArea.getItemId(), processArea);
			
			Set<UUID> mapping = processAreaToStreams.get(processArea.getItemId());
			if (mapping == null) {
				mapping = new HashSet<UUID>();
				processAreaToStreams.put(processArea.getItemId(), mapping);
			}
			mapping.add(stream.getItemId());
		}
		//fetch the process Areas next
		toFetch = new IItemHandle[areasToFetch.size()];
		i = 0;
		for (IProcessAreaHandle pa : areasToFetch.values()) {
			toFetch[i++] = pa;
		}
		fetched = fetchItems(toFetch, IRepositoryItemService.COMPLETE);
		
		final Map<UUID, UUID> streamToProjectArea = new HashMap<UUID, UUID>();
		
		for (IItem item : fetched) {
			IProcessArea tArea = (IProcessArea) item;
			// Despite its name, processAreaId here holds the project area's ID, and it is copied
			// to every stream of that process area.
			UUID processAreaId = tArea.getProjectArea().getItemId();
			Set<UUID> streams = processAreaToStreams.get(tArea.getItemId());
			if (streams == null) {
				continue;
			}
			for(UUID streamId : streams) {
				streamToProjectArea.put(streamId, processAreaId);
			}
		}
		
		//now do our writes in one transaction
		write(new ITransactionRunner.IRunnable() { public Object run(Connection connection) throws TeamRepositoryException {
			//done with fetching so pull in in_memory info into the db
			for (IStreamFootprintReport streamReport : reports) {
				UUID streamId = streamReport.getStreamId();
				UUID projectAreaId = streamToProjectArea.get(streamId);
				UUID processAreaId = streamToProcessArea.get(streamId);
				// Example: a stream owned by team area T in project P gets TEAM_AREA_ID T. A
				// stream owned directly by P has matching IDs and gets NULL_ID.
				UUID teamAreaId = processAreaId;
				if (processAreaId.equals(projectAreaId)) {
					teamAreaId = NULL_ID;
				}
				
				Collection<IComponentEntryFootprintReport> componentReports = streamReport.getComponentReports();
				for (IComponentEntryFootprintReport compReport : componentReports) {
					UUID componentId = compReport.getComponentId();
					long totalVersionableCount = compReport.getNumberOfVersionables();
					// Integer division turns the size into whole kilobytes, rounded down: 3000
					// becomes 2, and anything under 1024 becomes 0.
					long totalContentUncompressedFootprint = (compReport.getUncompressedContentSize() / 1024);
					long totalContentCompressedFootprint = (compReport.getCompressedContentSize() / 1024);
					// Components with no versionables get no row.
					if (totalVersionableCount != 0) {
						insertEntryIntoTotalFact(nextFactId, time, projectAreaId, teamAreaId, streamId, componentId, totalVersionableCount, totalContentUncompressedFootprint, totalContentCompressedFootprint);
					}
				}
			}
			return null;
		} }, false);
	}
	
	/**
	 * Reads go through the local provider's transaction runner.
	 */
	public Object read(ITransactionRunner.IRunnable runnable) throws TeamRepositoryException {
		return getDataWarehouseService().getTransactionRunner(IInternalDataWarehouseService.ProviderType.local).read(runnable);
	}

	/**
	 * Writes go through the local provider's runner; every caller here passes autoCommit false.
	 */
	public Object write(ITransactionRunner.IRunnable runnable, boolean autoCommit) throws TeamRepositoryException {
		return getDataWarehouseService().getTransactionRunner(IInternalDataWarehouseService.ProviderType.local).write(runnable, autoCommit);
	}
	
	/**
	 * Rounds down to the start of the UTC day: 90,000,000 ms becomes 86,400,000, so every run on
	 * the same day shares one TIME_ID.
	 */
	private static long getDay(long time) {
		return time / MILLIS_IN_ONE_DAY * MILLIS_IN_ONE_DAY;
	}

	/**
	 * Expects the list sorted oldest first and removes every set except the last, compared by
	 * identity.
	 */
	private void cleanupBaselineSets(IWorkspaceHandle workspaceHandle, List<IBaselineSet> sortedBaselineSets) throws TeamRepositoryException {
		IScmService scmService = getScmService();
		IBaselineSet newBaselineSet = sortedBaselineSets.get(sortedBaselineSets.size() - 1);
		for (IBaselineSet s : sortedBaselineSets) {
			if (s != newBaselineSet) {
				scmService.removeBaselineSet(workspaceHandle, s, null, null);
			}
		}
	}

	/**
	 * Fills the three out-lists. sortedBaselineSets gets all sets of the workspace, oldest first.
	 * The new handles come from the newest set, and the old handles from the latest non-pending
	 * set before it, or stay empty if there is none.
	 */
	private void fillInBaselines(IWorkspaceHandle workspaceHandle, List<IBaselineHandle> oldBaselineHandles, List<IBaselineHandle> newBaselineHandles, List<IBaselineSet> sortedBaselineSets) throws TeamRepositoryException {
		IScmService scmService = getScmService();
		IBaselineSetHandle[] baselineSetHandles = scmService.getBaselineSets(workspaceHandle, null, null);
		IItem[] baselineSets = fetchItems(baselineSetHandles, new String[] { IBaselineSet.NAME_PROPERTY, IItem.MODIFIED_PROPERTY, IBaselineSet.BASELINES_PROPERTY });
		IBaselineSet oldBaselineSet = null;
		IBaselineSet newBaselineSet = null;
		
		// No baseline sets leaves all three lists empty.
		if (baselineSets.length == 0) {
			return;
		}

		sortedBaselineSets.addAll((List) Arrays.asList(baselineSets));
		// Sorted ascending by modification time; Collections.sort is stable, so sets with equal
		// times keep their fetched order.
		Collections.sort(sortedBaselineSets, new Comparator<IBaselineSet>() {
			public int compare(IBaselineSet o1, IBaselineSet o2) {
				long t1 = o1.modified().getTime();
				long t2 = o2.modified().getTime();
				if (t1 == t2) {
					return 0;
				} else if (t1 < t2) {
					return -1;
				}
				return 1;
			}
		});
		
		newBaselineSet = sortedBaselineSets.get(sortedBaselineSets.size() - 1);
		// Each match overwrites the last, so the most recent non-pending set wins. Example: sets
		// A, PENDING-B and C give new C and old A.
		for (IBaselineSet s : sortedBaselineSets) {
			if (s != newBaselineSet) {
				String name = s.getName();
				if (!name.startsWith(PENDING)) {
					oldBaselineSet = s;
				}
			}
		}

		if (oldBaselineSet != null) {
			// Without an old set, the old list stays empty, and every component of the new set is
			// later compared against its initial baseline.
			oldBaselineHandles.addAll(oldBaselineSet.getBaselines());
		}
		
		if (newBaselineSet != null) {
			newBaselineHandles.addAll(newBaselineSet.getBaselines());
		}
	}

	/**
	 * Selects the ID and name of components modified after the single date argument.
	 */
	private IDataQuery getComponentTableQuery() {
		BaseComponentQueryModel.ComponentQueryModel c = BaseComponentQueryModel.ComponentQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(c);
		query.select(c.itemId());
		query.select(c.name());
		query.filter(c.modified()._gt(query.newDateTimeArg()));
		return query;
	}
	
	/**
	 * Looks the size up by state ID and, on a miss, fetches the state and caches its raw content
	 * length. The cast assumes the handle refers to a file.
	 */
	private long getFileSize(IVersionableHandle handle, Map<UUID, Long> fileSizes) throws TeamRepositoryException {
		Long size = fileSizes.get(handle.getStateId());
		if (size == null) {
			IScmService scmService = getScmService();
			IFileItem item = (IFileItem) scmService.fetchState(handle, null, null);
			size = item.getContent().getRawLength();
			fileSizes.put(handle.getStateId(), size);
		}
		return size;
	}

	/**
	 * Matches only streams, not workspaces, modified after the single date argument.
	 */
	private IItemQuery getStreamItemQuery() {
		BaseWorkspaceQueryModel.WorkspaceQueryModel w = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(w);
		query.filter(w.stream()._isTrue()._and(w.modified()._gt(query.newDateTimeArg())));
		return query;
	}
	
	/**
	 * Finds the sync workspace through its flow to the stream and its fixed name. If exactly one
	 * matches, it is returned; none gives null; more than one is logged and also gives null, and
	 * the caller then creates a new workspace.
	 */
	private IWorkspaceHandle getWorkspace(IWorkspace stream, IContributorHandle contributorHandle) throws TeamRepositoryException {
		IServerQueryService queryService = getQueryService();	
		LinkedList workspaceHandles = new LinkedList();
		ResultIterator i = new ResultIterator(queryService, getWorkspaceByStreamItemQuery(), new Object[] { stream.getItemId(), DATA_WAREHOUSE_SYNC_WORKSPACE_NAME });
		try {
			while (i.hasNext()) {
				workspaceHandles.add(i.next());
			}
		} finally {
			i.close();
		}
		
		IWorkspaceHandle workspaceHandle = null;
		if (workspaceHandles.size() == 1) {
			workspaceHandle = (IWorkspaceHandle) workspaceHandles.getFirst();
		} else if (workspaceHandles.size() > 1) {
			getLog().error(Messages.getString("ScmSnapshotService.7") + stream.getName()); //$NON-NLS-1$
		}
		return workspaceHandle;
	}
	
	private IItemQuery getWorkspaceByStreamItemQuery() {
		BaseWorkspaceQueryModel.WorkspaceQueryModel w = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(w);
		// Arguments in order: the stream's item ID, then the workspace name; the flow flags must
		// also equal 1.
		query.filter(w.flows().targetWorkspace().itemId()._eq(query.newUUIDArg())._and(w.name()._eq(query.newStringArg()))._and(w.flows().flags()._eq(1)));
		return query;
	}
	
	/**
	 * Writes one CHANGE row from the accumulated data, then advances the shared counter. If the
	 * store throws, the ID is not consumed.
	 */
	private void insertChangeFact(long[] nextFactId, UUID projectAreaId, UUID teamAreaId, UUID streamId, UUID componentId, ChangeData data) throws TeamRepositoryException {
		ITableDescriptor table = getTableDescriptor("CHANGE");  //$NON-NLS-1$
		IWritableDataRow record = createTableRecord(table);
		record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
		record.setLong("TIME_ID", data.time); //$NON-NLS-1$
		record.setUUID("PROJECT_AREA_ID", projectAreaId); //$NON-NLS-1$
		record.setUUID("TEAM_AREA_ID", teamAreaId); //$NON-NLS-1$
		record.setUUID("STREAM_ID", streamId); //$NON-NLS-1$
		record.setUUID("COMPONENT_ID", componentId); //$NON-NLS-1$
		
		record.setLong("CHANGE_SET_ADDITION_COUNT", data.changeSetAdditionCount); //$NON-NLS-1$
		record.setLong("CHANGE_SET_DELETION_COUNT", data.changeSetDeletionCount); //$NON-NLS-1$
		record.setLong("FILE_ADDITION_COUNT", data.fileAdditionCount); //$NON-NLS-1$
		record.setLong("FILE_DELETION_COUNT", data.fileDeletionCount); //$NON-NLS-1$
		record.setLong("FILE_MODIFICATION_COUNT", data.fileModificationCount); //$NON-NLS-1$
		record.setLong("FOLDER_ADDITION_COUNT", data.folderAdditionCount); //$NON-NLS-1$
		record.setLong("FOLDER_DELETION_COUNT", data.folderDeletionCount); //$NON-NLS-1$
		record.setLong("FOLDER_MODIFICATION_COUNT", data.folderModificationCount); //$NON-NLS-1$
		record.setLong("SIZE_INCREASE", data.sizeIncrease); //$NON-NLS-1$
		record.setLong("SIZE_DECREASE", data.sizeDecrease); //$NON-NLS-1$
		
		storeTableRecord(table, record);
		
		nextFactId[0] += 1;
	}
	
	/**
	 * Writes one TOTALS row and advances the shared counter the same way as insertChangeFact.
	 */
	private void insertEntryIntoTotalFact(long[] nextFactId, long time, UUID projectAreaId, UUID teamAreaId, UUID streamId,
			UUID componentId, long numberVersionables, long totalContentUncompressedFootprint, long totalContentCompressedFootprint) throws TeamRepositoryException {
		ITableDescriptor table = getTableDescriptor("TOTALS");  //$NON-NLS-1$
		IWritableDataRow record = createTableRecord(table);
		record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
		record.setLong("TIME_ID", time); //$NON-NLS-1$
		record.setUUID("PROJECT_AREA_ID", projectAreaId); //$NON-NLS-1$
		record.setUUID("TEAM_AREA_ID", teamAreaId); //$NON-NLS-1$
		record.setUUID("STREAM_ID", streamId); //$NON-NLS-1$
		record.setUUID("COMPONENT_ID", componentId); //$NON-NLS-1$
		record.setLong("ITEM_COUNT", numberVersionables); //$NON-NLS-1$
		record.setLong("CONTENT_SIZE_COMPRESSED", totalContentCompressedFootprint); //$NON-NLS-1$
		record.setLong("CONTENT_SIZE_UNCOMPRESSED", totalContentUncompressedFootprint); //$NON-NLS-1$
		
		storeTableRecord(table, record);
		
		nextFactId[0]+=1;
	}
	
	/**
	 * Writes one STREAM row; every stream found is stored, with COLLECT_DATA recording whether
	 * facts are gathered for it.
	 */
	private void insertStreamRecord(UUID itemId, String name, boolean collectData) throws TeamRepositoryException {
		ITableDescriptor table = getTableDescriptor("STREAM");  //$NON-NLS-1$
		IWritableDataRow record = createTableRecord(table);
		record.setUUID("STREAM_ITEMID", itemId); //$NON-NLS-1$
		record.setString("STREAM_NAME", name); //$NON-NLS-1$
		record.setBoolean("COLLECT_DATA", collectData); //$NON-NLS-1$
		storeTableRecord(table, record);
	}
	
	/**
	 * Classifies one item update and adds it to the counters. No before state counts as an
	 * addition, no after state as a deletion, and both as a modification. Items that are neither
	 * files nor folders affect no count.
	 */
	private void populateChangeTable(IItemUpdateReport updateReport, ChangeData data, Map<UUID, Long> fileSizes) throws TeamRepositoryException {
		IVersionableHandle beforeState = updateReport.getPreviousState();
		IVersionableHandle afterState = updateReport.getNewCurrentState();
		// Skips updates where both sides are the same handle (including both null) or share a
		// state ID, since nothing changed.
		if (beforeState != afterState && (beforeState == null || afterState == null || !beforeState.sameStateId(afterState))) {
			boolean file = (beforeState instanceof IFileItemHandle) || (afterState instanceof IFileItemHandle);
			boolean folder = (beforeState instanceof IFolderHandle) || (afterState instanceof IFolderHandle);
			if (beforeState == null) {
				// addition
				if (file) {
					data.fileAdditionCount += 1;
				} else if (folder) {
					data.folderAdditionCount += 1;
				}
			} else if (afterState == null) {
				// deletion
				if (file) {
					data.fileDeletionCount += 1;
				} else if (folder) {
					data.folderDeletionCount += 1;
				}
			} else {
				// modification
				if (file) {
					data.fileModificationCount += 1;
				} else if (folder) {
					data.folderModificationCount += 1;
				}
			}
			
			// Size deltas are tracked for files only; a missing side counts as 0, so adding a
			// 500-unit file raises sizeIncrease by 500.
			if (file) {
				long beforeSize = 0;
				if (beforeState != null) {
					beforeSize = getFileSize(beforeState, fileSizes);
				}
	
				long afterSize = 0;
				if (afterState != null) {
					afterSize = getFileSize(afterState, fileSizes);
				}
				
				if (beforeSize < afterSize) {
					data.sizeIncrease += (afterSize - beforeSize);
				} else if (beforeSize > afterSize) {
					data.sizeDecrease += (beforeSize - afterSize);
				}
			}
		}
	}
	
	/**
	 * Builds one ChangeData for a component: incoming change sets count as additions and outgoing
	 * ones as deletions, and every item update is added on top. Then one row is stored.
	 */
	private void populateChangeTable(IProjectAreaHandle projectAreaHandle, IProcessAreaHandle processAreaHandle, IWorkspaceHandle streamHandle, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, IChangeHistorySyncReport syncReport, IUpdateReport updateReport, long time, Map<UUID, Long> fileSizes, long[] nextFactId) throws TeamRepositoryException {
		ChangeData data = new ChangeData(time);
		data.changeSetAdditionCount += syncReport.incomingChangeSets().size();
		data.changeSetDeletionCount += syncReport.outgoingChangeSets().size();
		for (Object r : updateReport.updates()) {
			populateChangeTable((IItemUpdateReport) r, data, fileSizes);
		}

		UUID projectAreaId = projectAreaHandle.getItemId();
		UUID processAreaId = processAreaHandle.getItemId();
		UUID teamAreaId = processAreaId;
		// A stream owned directly by its project area has no team area, so NULL_ID is stored
		// instead.
		if (processAreaId.equals(projectAreaId)) {
			teamAreaId = NULL_ID;
		}
		
		insertChangeFact(nextFactId, projectAreaId, teamAreaId, streamHandle.getItemId(), componentHandle.getItemId(), data);
	}
	
	/**
	 * Maps each component to its old and new baseline, fills a missing side with the component's
	 * initial baseline, then compares each pair and writes one CHANGE row per component. Every row
	 * uses the same day value.
	 */
	private void populateChangeTable(IProjectAreaHandle projectAreaHandle, IProcessAreaHandle processAreaHandle, IWorkspaceHandle streamHandle, IWorkspaceHandle workspaceHandle, List<IBaselineHandle> oldBaselineHandles, List<IBaselineHandle> newBaselineHandles, long time, Map<UUID, Long> fileSizes, long[] nextFactId) throws TeamRepositoryException {
		// Registers the day value with the common snapshot service before the rows that use it as
		// TIME_ID are stored.
		getCommonSnapshotService().createOneTimeRecord(time);
		IItem[] oldBaselines = fetchItems(oldBaselineHandles.toArray(new IItemHandle[oldBaselineHandles.size()]), new String[] { IBaseline.COMPONENT_PROPERTY });
		IScmService scmService = getScmService();

		Map<UUID,IBaseline> oldBaselineMap = new HashMap<UUID, IBaseline>();
		for (IItem b : oldBaselines) {
			IBaseline baseline = (IBaseline)b;
			// If two baselines name the same component, the later one in the fetched order
			// replaces the earlier.
			oldBaselineMap.put(baseline.getComponent().getItemId(), (IBaseline)b);
		}
		
		IItem[] newBaselines = fetchItems(newBaselineHandles.toArray(new IItemHandle[newBaselineHandles.size()]), new String[] { IBaseline.COMPONENT_PROPERTY });
		Map<UUID,IBaseline> newBaselineMap = new HashMap<UUID, IBaseline>();
		for (IItem b : newBaselines) {
			IBaseline baseline = (IBaseline)b;
			newBaselineMap.put(baseline.getComponent().getItemId(), (IBaseline)b);
		}
		
		for (Map.Entry<UUID, IBaseline> e : oldBaselineMap.entrySet()) {
			UUID componentId = e.getKey();
			IBaseline newBaseline = newBaselineMap.get(componentId);
			// Component removed from the stream: comparing the old baseline with the initial one
			// counts its contents as deletions. Components that cannot be fetched are skipped and
			// get no row.
			if (newBaseline == null) {
				// Component was removed, lookup its initial baselines and treat that as the newBaseline
				IComponent component = (IComponent) fetchItem(IComponent.ITEM_TYPE.createItemHandle(componentId, null), new String[] { IComponent.INITIAL_BASELINE_PROPERTY });
				if (component == null) {
					continue;
				}
				newBaseline = (IBaseline) fetchItem(component.getInitialBaseline(), new String[] { IBaseline.COMPONENT_PROPERTY });
				if (newBaseline == null) {
					continue;
				}
				newBaselineMap.put(componentId, newBaseline);
			}
		}
		
		for (Map.Entry<UUID, IBaseline> e : newBaselineMap.entrySet()) {
			UUID componentId = e.getKey();
			IBaseline oldBaseline = oldBaselineMap.get(componentId);
			// Component newly added: comparing from its initial baseline counts its current
			// contents as additions.
			if (oldBaseline == null) {
				// New component was added, treat its initial baseline as the oldBaseline
				IComponent component = (IComponent) fetchItem(IComponent.ITEM_TYPE.createItemHandle(componentId, null), new String[] { IComponent.INITIAL_BASELINE_PROPERTY });
				if (component == null) {
					continue;
				}
				oldBaseline = (IBaseline) fetchItem(component.getInitialBaseline(), new String[] { IBaseline.COMPONENT_PROPERTY });
				if (oldBaseline == null) {
					continue;
				}
				oldBaselineMap.put(componentId, oldBaseline);
			}
		}
		
		// After both passes, only components whose initial baseline could not be found lack a
		// partner, and they are skipped.
		for (Map.Entry<UUID, IBaseline> e : oldBaselineMap.entrySet()) {
			UUID componentId = e.getKey();
			IBaseline oldBaseline = e.getValue();
			IBaseline newBaseline = newBaselineMap.get(componentId);
			if (newBaseline == null) {
				continue;
			}
			// Change set counts come from compareBaselines, and file and folder counts from
			// compareBaselineConfigurations on the same pair.
			IChangeHistorySyncReport syncReport = scmService.compareBaselines((IBaselineHandle) oldBaseline.getItemHandle(), (IBaselineHandle) newBaseline.getItemHandle(), null, null);
			IUpdateReport updateReport = scmService.compareBaselineConfigurations(new IBaselineHandle[] { (IBaselineHandle) oldBaseline.getItemHandle() }, new IBaselineHandle[] { (IBaselineHandle) newBaseline.getItemHandle() }, null, null);
			populateChangeTable(projectAreaHandle, processAreaHandle, streamHandle, workspaceHandle, oldBaseline.getComponent(), syncReport, updateReport, time, fileSizes, nextFactId);
		}
	}
	
	/**
	 * Gathers the old and new baselines, writes the day's change facts, and returns every baseline
	 * set sorted oldest first so the caller can rename the newest one and delete the others.
	 */
	private List<IBaselineSet> populateChangeTable(IProjectAreaHandle projectAreaHandle, IProcessAreaHandle processAreaHandle, IWorkspaceHandle streamHandle, IWorkspaceHandle workspaceHandle, Map<UUID, Long> fileSizes, long[] nextFactId) throws TeamRepositoryException {
		List<IBaselineHandle> oldBaselineHandles = new ArrayList<IBaselineHandle>();
		List<IBaselineHandle> newBaselineHandles = new ArrayList<IBaselineHandle>();
		List<IBaselineSet> sortedBaselineSets = new ArrayList<IBaselineSet>();
		fillInBaselines(workspaceHandle, oldBaselineHandles, newBaselineHandles, sortedBaselineSets);
		// Truncating to the day gives every stream processed in this run the same TIME_ID.
		populateChangeTable(projectAreaHandle, processAreaHandle, streamHandle, workspaceHandle, oldBaselineHandles, newBaselineHandles, getDay(System.currentTimeMillis()), fileSizes, nextFactId);
		return sortedBaselineSets;
	}
	
	private void populateComponentTable() throws TeamRepositoryException {
		ITableDescriptor table = getTableDescriptor("COMPONENT");  //$NON-NLS-1$
		// Copies the ID and name of every component into the COMPONENT table, since SINCE_FOREVER
		// matches all modification times.
		createTableRecordsFromQuery(table, getComponentTableQuery(), SINCE_FOREVER);
	}

	/**
	 * Pages through all streams, writing one STREAM row for each. After every page, the page's
	 * last timestamp becomes the modified-before bound for the next request.
	 */
	private void populateStreamTable() throws TeamRepositoryException {
		IScmQueryService scmService = getScmQueryService();
		IRepositoryItemService itemService = getItemService();
		IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
		// search for streams only
		criteria.setKind(1);
		ItemQueryResult r = scmService.findWorkspaces(criteria, Integer.MAX_VALUE, null);
		// Stops on an empty page or when the result gives no last timestamp; a null first result
		// writes nothing.
		while (r != null) {
			List handles = r.getItemHandles();
			if (handles.isEmpty()) {
				break;
			}
			for (Object handle : handles) {
				Workspace stream = (Workspace) itemService.fetchItem((IItemHandle)handle, IRepositoryItemService.COMPLETE);
				UUID itemId = stream.getItemId();
				String name = stream.getName();
				boolean collectData = collectData(stream);
				insertStreamRecord(itemId, name, collectData);
			}
			Timestamp lastTimestamp = r.getLastTimestamp();
			if (lastTimestamp == null)
				break;
			criteria.setModifiedBeforeOptional(lastTimestamp);
			r = scmService.findWorkspaces(criteria, Integer.MAX_VALUE, null);
		}
	}
	
	/**
	 * Only the exact string "true" switches collection on; a missing property, "TRUE" or "yes" all
	 * give false.
	 */
	private boolean collectData(Workspace stream) {
		String prop = (String)stream.getProperties().get("com.ibm.team.reports.collect.data");
		return Boolean.TRUE.toString().equals(prop);
	}
	
	/**
	 * Renames through the SCM service, so the change is made on the repository's baseline set.
	 */
	private void renameBaselineSet(IBaselineSet baselineSet, String name) throws TeamRepositoryException {
		IScmService scmService = getScmService();
		scmService.setBaselineSetName((IBaselineSetHandle) baselineSet.getItemHandle(), name, null, null);
	}

	/**
	 * Among the components present on both sides, replaces from the stream only those with
	 * incoming or outgoing change sets, all in one updateComponents call, and sets changed[0] when
	 * that call is made.
	 */
	private void syncChangeSets(IWorkspaceHandle workspaceHandle, IWorkspaceHandle streamHandle, List<IComponentHandle> componentsToUpdate, IChangeHistorySyncReport report, boolean[] changed) throws TeamRepositoryException {
		if (componentsToUpdate.isEmpty()) {
			return;
		}
		IScmService scmService = getScmService();
		List<IComponentHandle> componentsToReplace = new ArrayList<IComponentHandle>(componentsToUpdate.size());
		for (IComponentHandle component : componentsToUpdate) {
			// Components with no pending change sets in either direction need no replace, which
			// avoids needless work.
			if (report.outgoingChangeSets(component).isEmpty() && report.incomingChangeSets(component).isEmpty()) {
				continue;
			}
			componentsToReplace.add(component);
		}
		if (componentsToReplace.isEmpty()) {
			return;
		}
		
		IComponentOpDescriptor[] operations = new IComponentOpDescriptor[componentsToReplace.size()]; 
		for (int i = 0; i < componentsToReplace.size(); i++) {
			operations[i] = IComponentOpDescriptor.FACTORY.replaceComponent(componentsToReplace.get(i), streamHandle, false);
		}
		
		scmService.updateComponents(workspaceHandle, null, operations, true, IScmService.DELTA_PER_INVOCATION, null, null);
		changed[0] = true;
	}

	/**
	 * Drops components found only in the sync workspace, adds those found only in the stream, and
	 * returns the workspace's handles for components found on both sides. changed[0] is set if
	 * anything was dropped or added.
	 */
	private List<IComponentHandle> syncComponents(IWorkspaceHandle workspaceHandle, IWorkspaceHandle streamHandle, IChangeHistorySyncReport report, boolean[] changed) throws TeamRepositoryException {
		IScmService scmService = getScmService();
		Map<UUID,IComponentHandle> localComponents = new HashMap<UUID, IComponentHandle>();
		for (Iterator iterator = report.localComponents().iterator(); iterator.hasNext();) {
			IComponentHandle c = (IComponentHandle) iterator.next();
			localComponents.put(c.getItemId(), c);
		}
		Map<UUID,IComponentHandle> remoteComponents = new HashMap<UUID, IComponentHandle>();
		for (Iterator iterator = report.remoteComponents().iterator(); iterator.hasNext();) {
			IComponentHandle c = (IComponentHandle) iterator.next();
			remoteComponents.put(c.getItemId(), c);
		}
		
		Set<UUID> localIds = localComponents.keySet();
		Set<UUID> remoteIds = remoteComponents.keySet();
		Set<UUID> idsToRemove = new HashSet<UUID>(localIds);
		idsToRemove.removeAll(remoteIds);
		for (UUID id : idsToRemove) {
			scmService.dropComponent(workspaceHandle, localComponents.get(id), false, IScmService.DELTA_PER_INVOCATION, null, null);
			changed[0] = true;
		}
		
		Set<UUID> idsToAdd = new HashSet<UUID>(remoteIds);
		idsToAdd.removeAll(localIds);
		for (UUID id : idsToAdd) {
			scmService.addComponentFromWorkspace(workspaceHandle, remoteComponents.get(id), streamHandle, false, IScmService.DELTA_PER_INVOCATION, null, null);
			changed[0] = true;
		}
		
		// Stream IDs minus the newly added ones equals the IDs present on both sides, so every
		// lookup in localComponents below finds a handle.
		Set<UUID> idsToUpdate = new HashSet<UUID>(remoteIds);
		idsToUpdate.removeAll(idsToAdd);
		if (idsToUpdate.isEmpty()) {
			return EMPTY_COMPONENT_HANDLE_LIST;
		}
		
		List<IComponentHandle> componentsToUpdate = new ArrayList<IComponentHandle>(idsToUpdate.size());
		for (UUID id : idsToUpdate) {
			componentsToUpdate.add(localComponents.get(id));
		}
		return componentsToUpdate;
	}

	/**
	 * Finds or creates the stream's sync workspace and brings it level with the stream. When the
	 * workspace is new or something changed, it creates a baseline set marked PENDING and returns
	 * the workspace; otherwise it returns null, which makes the caller skip the stream.
	 */
	private IWorkspaceHandle updateWorkspace(IWorkspace stream, IContributorHandle contributorHandle) throws TeamRepositoryException {
		IScmService scmService = getScmService();

		IWorkspaceHandle workspaceHandle = null;
		boolean newWorkspace = false;
		boolean[] changed = new boolean[1];
		// A stream with no components has nothing to baseline, so no sync workspace is created for
		// it.
		if (scmService.getComponentsForWorkspace(stream, null).length == 0) {
			return null;
		}
		workspaceHandle = getWorkspace(stream, contributorHandle);
		if (workspaceHandle == null) {
			// A new workspace is created from the stream with the stream as its flow target, which
			// is what getWorkspaceByStreamItemQuery later matches.
			workspaceHandle = getScmService().createWorkspace(contributorHandle, DATA_WAREHOUSE_SYNC_WORKSPACE_NAME, DATA_WAREHOUSE_SYNC_WORKSPACE_NAME, stream, null, stream, null, null, null).getWorkspace();
			newWorkspace = true;
		}
		if (!newWorkspace) {
			// Only an existing workspace needs comparing; a new one already holds the stream's
			// configuration.
			IChangeHistorySyncReport report = scmService.compareWorkspaces(workspaceHandle, stream, null, 0, new IComponentHandle[0], null, null);
			List<IComponentHandle> componentsToUpdate = syncComponents(workspaceHandle, stream, report, changed);
			syncChangeSets(workspaceHandle, stream, componentsToUpdate, report, changed);
		}
		// The components are checked again because syncing may have dropped them all.
		if ((newWorkspace || changed[0]) && scmService.getComponentsForWorkspace(workspaceHandle, null).length > 0) {
			WorkspaceItemListResult result = scmService.createBaselineSet(workspaceHandle, new IComponentHandle[0], DATA_WAREHOUSE_SYNC_BASELINE_NAME, DATA_WAREHOUSE_SYNC_BASELINE_NAME, true, IScmService.DELTA_PER_INVOCATION, null, null);
			// Takes the first returned item as the new baseline set.
			IBaselineSet baselineSet = (IBaselineSet) result.getItems().get(0);
			if (baselineSet != null) {
				renameBaselineSet(baselineSet, PENDING + DATA_WAREHOUSE_SYNC_BASELINE_NAME);
				return workspaceHandle;
			}
		}
		return null;
	}
	
	/**
	 * Collects up to changeCount changed items, preferring each change's after state, and resolves
	 * each one to a slash-joined path within the stream, or to its plain name. Names are
	 * de-duplicated and sorted, with "..." appended when the cap cut the list short. Example: with
	 * a cap of 2 and three changes, two names and then "..." are returned.
	 */
	private String getItemsChanged(IWorkspaceHandle stream, IChangeSet changeSet, long changeCount) throws TeamRepositoryException {
		boolean isPartial = false;
		List<IVersionableHandle> itemList = new LinkedList<IVersionableHandle>();
		for (Object c : changeSet.changes()) {
			// The cap is checked before each change, so a cap of exactly the number of changes
			// does not mark the list partial, while a cap of 0 with any change yields just "...".
			if (changeCount == 0) {
				isPartial = true;
				break;
			}
			IChange change = (IChange)c;
			IVersionableHandle beforeState = change.beforeState();
			IVersionableHandle afterState = change.afterState();
			IVersionableHandle item = null;
			if (afterState != null) {
				item = afterState;
			} else if (beforeState != null) {
				item = beforeState;
			}
			// Changes with neither state are skipped and do not use up the cap.
			if (item != null) {
				itemList.add(item);
				changeCount -= 1;
			}
		}

		Set<String> names = new HashSet<String>();
		IScmService scmService = getScmService();
		// Without a stream there is no configuration to resolve paths against, so plain names are
		// used.
		if (stream == null) {
			addSimpleNames(scmService, itemList, names);
		} else {
			IComponentHandle component = changeSet.getComponent();
			ServiceConfigurationProvider provider = ServiceConfigurationProvider.FACTORY.create(stream, component);
			try {
				IVersionableHandle[] itemArray = itemList.toArray(new IVersionableHandle[itemList.size()]);
				IAncestorReport[] reports = scmService.configurationLocateAncestors(provider, itemArray, null, null);
				// Assumes one ancestor report per requested item, in the same order, so index
				// lines up with itemArray.
				int index = -1;
				for (IAncestorReport report : reports) {
					index += 1;
					StringBuffer path = null;
					for (Object p : report.getNameItemPairs()) {
						INameItemPair pair = (INameItemPair) p;
						String name = pair.getName();
						// Segments with no name are left out of the path.
						if (name == null) {
							continue;
						}
						if (path == null) {
							path = new StringBuffer(name);
						} else {
							path.append('/');
							path.append(name);
						}
					}
					// An item with no named ancestors falls back to its own plain name.
					if (path == null) {
						names.add(getSimpleName(scmService, itemArray[index]));
					} else {
						names.add(path.toString());
					}
				}
			} catch (TeamRepositoryException e) {
				// Any failure during path lookup discards the partial results and falls back to
				// plain names for every item.
				names.clear();
				addSimpleNames(scmService, itemList, names);
			}
		}
		
		// The set removes duplicate names, and "..." is appended after sorting so it always comes
		// last.
		List<String> sortedNames = new ArrayList<String>(names);
		Collections.sort(sortedNames);
		if (isPartial) {
			sortedNames.add("...");  //$NON-NLS-1$
		}
		
		StringBuffer itemsChanged = null;
		for (String name : sortedNames) {
			if (itemsChanged == null) {
				itemsChanged = new StringBuffer(name);
			} else {
				itemsChanged.append('\n');
				itemsChanged.append(name);
			}
		}
		// An empty string is returned when there are no names and the list is not partial.
		return (itemsChanged == null) ? "" : itemsChanged.toString(); //$NON-NLS-1$
	}

	/**
	 * Adds each item's plain name to the set, so duplicates collapse.
	 */
	private void addSimpleNames(IScmService scmService, List<IVersionableHandle> items, Set<String> itemsSet) throws TeamRepositoryException {
		for (IVersionableHandle item : items) {
			itemsSet.add(getSimpleName(scmService, item));
		}
	}
	
	/**
	 * Returns UNKNOWN_NAME when the state cannot be fetched or has no name.
	 */
	private String getSimpleName(IScmService scmService, IVersionableHandle state) throws TeamRepositoryException {
		IVersionable item = scmService.fetchState(state, null, null);
		if (item == null) {
			return UNKNOWN_NAME;
		}
		String name = item.getName();
		if (name == null) {
			name = UNKNOWN_NAME;
		}
		return name;
	}

	/**
	 * Looks the SCM service up through the inherited service lookup.
	 */
	private IScmService getScmService() {
		return (IScmService) getService(IScmService.class);
	}

	/**
	 * Looks the SCM query service up the same way; only populateStreamTable uses it.
	 */
	private IScmQueryService getScmQueryService() {
		return (IScmQueryService) getService(IScmQueryService.class);
	}
	
	/**
	 * Looks the SCM admin service up the same way; only populateTotalsTable uses it.
	 */
	private ISCMAdminService getAdminService() {
		return (ISCMAdminService) getService(ISCMAdminService.class);
	}
}
