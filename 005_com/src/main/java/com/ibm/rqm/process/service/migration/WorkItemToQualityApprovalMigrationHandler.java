package com.ibm.rqm.process.service.migration;

import com.ibm.rqm.common.IQualityApproval;
import com.ibm.rqm.common.service.IQualityApprovalService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.configmanagement.service.IQualityManagerConfigurationService;
import com.ibm.rqm.deployment.model.QualityApproval;
import com.ibm.rqm.process.common.IApprovalCommentLink;
import com.ibm.rqm.process.common.IApprovalCommentLinkHandle;
import com.ibm.rqm.process.common.IArchivedApprovalGroup;
import com.ibm.rqm.process.common.IArchivedApprovalGroupHandle;
import com.ibm.rqm.rqmprocess.common.model.query.BaseApprovalCommentLinkQueryModel;
import com.ibm.rqm.rqmprocess.common.model.query.BaseArchivedApprovalGroupQueryModel;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Migration Handler to migrate data from the Work Item era to the Quality Approval era.
 */
public class WorkItemToQualityApprovalMigrationHandler
{
	/**
	 * Built once and reused; each call supplies its own argument.
	 */
	private static IItemQuery APPROVAL_COMMENT_LINKS_FOR_WI = createApprovalCommentLinksQuery();
	private static IItemQuery ARCHIVED_APPROVAL_GROUPS_FOR_WI = createArchivedApprovalGroupsQuery();

	private static final Logger LOG = Logger.getLogger(WorkItemToQualityApprovalMigrationHandler.class);

	private final IServiceHelper helper;
	private int lastProgress = 0;
	private int completed = 0;

	// statistical data
	private int totalApprovalsMigrated = 0;
	private int totalLinksDeleted = 0;
	private int totalSnapshotLinksPreserved = 0;
	private int totalArchivedApprovalGroupsUpdated = 0;
	private int totalApprovalCommentLinksUpdated = 0;

	// customizable properties
	private final int QA_CREATE_BATCH_SIZE = getQualityApprovalCreationBatchSize();
	/**
	 * Both batch sizes are read once per handler, when it is constructed. Changing the system
	 * properties later does not affect a running handler.
	 */
	private final int LINK_DELETE_BATCH_SIE = getAuditableLinksDeletionBatchSize();
	private static final String SYSTEM_PROPERTY_LINK_DELETE_BATCH_SIZE = "com.ibm.rqm.process.service.batchsize.qalinksdelete";
	private static final String SYSTEM_PROPERTY_QA_BATCH_SIZE = "com.ibm.rqm.process.service.batchsize.qacreate";

	/**
	 * UUIDs of the links whose work item could not be loaded. They are marked
	 * for deletion anyway; this set is used to report when such a link is
	 * finally deleted.
	 */
	private Set<UUID> linksNotDeleted = new HashSet<>();

	public WorkItemToQualityApprovalMigrationHandler(IServiceHelper helper)
	{
		this.helper = helper;
	}

	/**
	 * Start the migration
	 * 
	 * @throws TeamRepositoryException Something unexpected happened.
	 */
	public void migrate() throws TeamRepositoryException
	{
		// Counted across all streams, while the loop below handles one stream at a time. Progress
		// percentages are therefore relative to the total over all streams.
		int resultSize = getNumberOfApprovalLinks();
		// Forces this logger to log everything, so progress and summary lines appear whatever the
		// configured level is.
		LOG.setLevel(Level.ALL);
		LOG.info("Migrating " + resultSize + " Work Item Approvals to Quality Approvals.");

		final IQualityManagerConfigurationService qmSvc = getService(IQualityManagerConfigurationService.class);
		final IConfiguration[] streams = qmSvc.getStreams();

		for (final IConfiguration stream : streams)
		{
			// Each stream is processed under its own active configuration, so the link query and
			// item fetches resolve in that stream.
			qmSvc.executeWithActiveConfiguration(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					final IProjectAreaHandle paForStream = qmSvc.getProjectAreaHandle(stream);

					// read all links
					List<Object> args = new ArrayList<Object>();
					IDataQueryResult result = getQueryService().queryData(createAllAuditableLinksQuery(args), args.toArray());
					List<IDataRow> rows;
					try
					{
						// All rows are read into memory before the result is closed. The finally
						// block closes it even if reading fails.
						rows = result.toList();
					}
					finally
					{
						result.close();
					}

					// Collects deletable links from every batch of this stream. They are deleted
					// only after the whole stream is done; see cleanup.
					final List<ILinkHandle> linksToDelete = new ArrayList<ILinkHandle>(rows.size());
					List<IDataRow> batch = new ArrayList<IDataRow>(QA_CREATE_BATCH_SIZE);

					for (Iterator<IDataRow> iterator = rows.iterator(); iterator.hasNext();)
					{
						IDataRow row = iterator.next();
						batch.add(row);

						// Runs a transaction when the batch is full or at the last row. Example:
						// 120 rows with batch size 50 give transactions of 50, 50 and 20 rows. A
						// batch size of 0 never matches, so all rows go into one transaction.
						if (iterator.hasNext() && batch.size() != QA_CREATE_BATCH_SIZE)
							continue;

						// Each batch gets its own transaction. The batch list is captured by the
						// runnable, so it is cleared after use rather than reassigned.
						getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Object>()
						{
							@Override
							public Object run() throws TeamRepositoryException
							{
								for (IDataRow row : batch)
								{
									// create working data
									ApprovalMigrationLinkInfo linkInfo = createLinkInfo(row);
									WorkItem workItem;

									// this simply is to prevent the entire
									// migration to crash when a link links to
									// an non-existent work item
									try
									{
										// Any failure here, not only TeamRepositoryException,
										// skips the row. The link is still queued for deletion and
										// recorded in linksNotDeleted so cleanup can report it.
										workItem = getWorkItem(linkInfo);
									}
									catch (Throwable e)
									{
										ILinkHandle link = linkInfo.getLink();
										UUID linkUUID = link.getItemId();
										if (LOG.isDebugEnabled())
											LOG.debug("Approval Work Item could not be loaded on project area with UUID "
													+ paForStream.getItemId().getUuidValue()
													+ ". The item will be skipped and the Auditable Link with UUID = "
													+ linkUUID.getUuidValue()
													+ " will be marked for deletion: " + e.getMessage());
										linksNotDeleted.add(linkUUID);
										linksToDelete.add(link);
										continue; // next link
									}

									// don't migrate if this work item does not
									// belong to the current stream
									IProjectAreaHandle pah = workItem.getProjectArea();
									// Links to work items of another project area are skipped
									// without deletion. They are neither counted for progress nor
									// deleted here, and they are processed again in the iteration
									// of their own stream.
									if (!paForStream.sameItemId(pah))
										continue; // next link

									// do the actual migration
									boolean deleteLink = migrateWorkItemToQualityApproval(workItem, linkInfo);
									// False means a snapshot link, which is kept.
									if (deleteLink)
										linksToDelete.add(linkInfo.getLink());

									updateAndReportProgress(resultSize);
								}
								return null;
							}
						});

						// clear and continue
						batch.clear();
					}

					// Runs outside the batch transactions, once per stream.
					cleanup(linksToDelete);

					return null; // next stream
				}
			}, stream);
		}

		printSummary();
	}

	private void printSummary()
	{
		LOG.info("\t(" + totalApprovalsMigrated + ") QualityApprovals created.");
		LOG.info("\t(" + totalLinksDeleted + ") ApprovalLinks removed.");
		LOG.info("\t(" + totalSnapshotLinksPreserved + ") Snapshot Links discovered and preserved.");
		LOG.info("\t(" + totalArchivedApprovalGroupsUpdated + ") ArchivedApprovalGroups updated.");
		LOG.info("\t(" + totalApprovalCommentLinksUpdated + ") ApprovalCommentLinks updated.");
	}

	private WorkItem getWorkItem(ApprovalMigrationLinkInfo linkInfo) throws TeamRepositoryException
	{
		return (WorkItem) getService(IRepositoryItemService.class).fetchItem(linkInfo.getWorkItem(), IRepositoryItemService.COMPLETE);
	}

	private ApprovalMigrationLinkInfo createLinkInfo(IDataRow row)
	{
		// Column order must match the selects in createAllAuditableLinksQuery: name, link id,
		// source id, target id.
		return ApprovalMigrationLinkInfo.create(row.getString(0), row.getUUID(1), row.getUUID(2), row.getUUID(3));
	}

	private int getNumberOfApprovalLinks() throws TeamRepositoryException
	{
		List<Object> args = new ArrayList<Object>();
		IDataQueryResult result = getQueryService().queryData(createAllAuditableLinksSizeQuery(args), args.toArray());
		try
		{
			// A count query yields exactly one row.
			return result.nextDataRow().getInt(0);
		}
		finally
		{
			result.close();
		}
	}

	/**
	 * Migrate approval-related data from the provided {@link WorkItem} to a new
	 * {@link QualityApproval} object. All relevant properties will assigned to
	 * the created {@link QualityApproval} and then saved. Then the archived
	 * approval groups and approval comment links referencing the work item
	 * will be updated to reference the newly created {@link QualityApproval}.
	 * 
	 * @param workItem
	 * @param info
	 * @return Whether the link may be deleted or not. We do a snapshot check
	 *         here and prohibit deletion snapshot links.
	 * @throws TeamRepositoryException if any of these extracting and updating
	 *             steps failed.
	 */
	private boolean migrateWorkItemToQualityApproval(WorkItem workItem, ApprovalMigrationLinkInfo info) throws TeamRepositoryException
	{
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// Snapshot links are checked first, so nothing is created for them.
		if (info.isSnapshot(itemService))
		{
			totalSnapshotLinksPreserved++;
			return false;
		}

		final IQualityApprovalService qualityApprovalService = getService(IQualityApprovalService.class);

		QualityApproval approval = (QualityApproval) IQualityApproval.ITEM_TYPE.createItem();
		approval.setSource(info.getWorkItem());
		approval.setArtifact(info.getArtifact());
		approval.setProjectArea(workItem.getProjectArea());
		approval.setContextId(IContext.PUBLIC);
		ItemUtil.unprotect(approval);
		ItemUtil.unprotect(workItem);

		// copy descriptors, approvals, comments
		approval.getInternalApprovalDescriptors().addAll(workItem.getInternalApprovalDescriptors());
		approval.getInternalApprovals().addAll(workItem.getInternalApprovals());
		approval.getInternalComments().addAll(workItem.getInternalComments());
		// Saved before the archived groups and comment links below are pointed at it, so they
		// reference a stored approval.
		qualityApprovalService.saveQualityApproval(approval);

		// ============================================================================
		// PATCH archived approval groups, the archived approval group references
		// some other dummy work item (that existed for only this purpose) but
		// must point to a QualityApproval now.
		// ============================================================================

		List<IArchivedApprovalGroupHandle> archivedGroups = getArchivedApprovalGroups(workItem);
		for (IArchivedApprovalGroupHandle handle : archivedGroups)
		{
			IArchivedApprovalGroup group = (IArchivedApprovalGroup) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			// Edits go on the working copy, and the working copy is what gets saved.
			group = (IArchivedApprovalGroup) group.getWorkingCopy();
			group.setApproval(approval);
			itemService.saveItem(group);
			totalArchivedApprovalGroupsUpdated++;
		}

		// ============================================================================
		// PATCH approval comment links
		// Same patch as on Archived Approval Group
		// ============================================================================

		List<IApprovalCommentLinkHandle> commentLinks = getApprovalCommentLinks(workItem);
		for (IApprovalCommentLinkHandle handle : commentLinks)
		{
			IApprovalCommentLink link = (IApprovalCommentLink) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			link = (IApprovalCommentLink) link.getWorkingCopy();
			link.setApproval(approval);
			itemService.saveItem(link);
			totalApprovalCommentLinksUpdated++;
		}

		// ============================================================================
		// don't delete here, will be deleted in batches after the entire
		// transaction has been completed
		// ============================================================================

		totalApprovalsMigrated++;
		// True lets the caller queue the link for deletion.
		return true;
	}

	/**
	 * Delete the given links.<br>
	 * <br>
	 * <b>ATTENTION:</b> It is crucial to note that this method will be called
	 * <b>after</b> all links of the current stream have been processed. The
	 * reason is that ApprovalLinks can link to work items of different project
	 * areas. If they are all deleted one by one then no one will be able to find
	 * their proper project area for its approval.
	 * 
	 * @param linksToDelete the links to delete
	 * @throws TeamRepositoryException
	 */
	private void cleanup(List<ILinkHandle> linksToDelete)
			throws TeamRepositoryException
	{
		// Returning early also skips fetching the services.
		if (linksToDelete.isEmpty())
			return;

		IRepositoryItemService rsvc = getService(IRepositoryItemService.class);
		ILinkService lsvc = getService(ILinkService.class);
		
		List<ILinkHandle> batch = new ArrayList<ILinkHandle>(LINK_DELETE_BATCH_SIE);
		for (Iterator<ILinkHandle> iterator = linksToDelete.iterator(); iterator.hasNext();)
		{
			ILinkHandle linkHandle = iterator.next();

			try
			{
				// Deletion happens link by link. The batch below only groups the counting.
				ILink link = (ILink) rsvc.fetchItem(linkHandle, null);
				lsvc.deleteAuditableLink(link);
				UUID linkUUID = link.getItemId();
				// Reports links whose work item could not be loaded earlier.
				if (linksNotDeleted.contains(linkUUID) && LOG.isDebugEnabled())
					LOG.debug("The Auditable Link with UUID = " + linkUUID.getUuidValue() + " was finally deleted.");
			}
			catch (TeamRepositoryException e)
			{
				if (LOG.isDebugEnabled())
					LOG.debug("The Auditable Link with UUID = " + linkHandle.getItemId().getUuidValue() + " could not be deleted. It will be skipped and deleted on the proper stream iteration: " + e.getMessage());
				// A failed link is neither counted nor added to the batch.
				continue;
			}

			batch.add(linkHandle);
			// Example: 450 deleted links with batch size 200 are counted as 200, 200 and 50.
			if (!iterator.hasNext() || batch.size() == LINK_DELETE_BATCH_SIE)
			{	
				// clear the last batch and continue
				totalLinksDeleted += batch.size();
				batch.clear();
			}
		}
		// count a batch left over when the last link could not be deleted
		totalLinksDeleted += batch.size();
	}

	private void updateAndReportProgress(int resultSize)
	{
		completed++;
		// Integer percentage, then rounded to the nearest 10. Example: 37 of 100 gives 37, then
		// (42/10)*10 = 40; 34 gives 30.
		int progress = (100 * completed) / resultSize;
		progress = (((progress + 5) / 10) * 10); // nearest 10 %
		// Logs only when the rounded value rises. 0 % is never logged, so there are at most ten
		// progress lines at 10 % steps.
		if (progress > lastProgress)
		{
			LOG.info("\t" + progress + "% (" + completed + "/" + resultSize + ") completed.");
			lastProgress = progress;
		}
	}
	
	private List<IArchivedApprovalGroupHandle> getArchivedApprovalGroups(IWorkItemHandle workItem) throws TeamRepositoryException
	{
		IItemQueryResult result = getQueryService().queryItems(ARCHIVED_APPROVAL_GROUPS_FOR_WI, new Object[] { workItem });
		return result.toList();
	}

	private List<IApprovalCommentLinkHandle> getApprovalCommentLinks(IWorkItemHandle workItem) throws TeamRepositoryException
	{
		IItemQueryResult result = getQueryService().queryItems(APPROVAL_COMMENT_LINKS_FOR_WI, new Object[] { workItem });
		return result.toList();
	}

	@SuppressWarnings("unchecked")
	private <T> T getService(final Class<T> clazz)
	{
		return (T) helper.getService(clazz);
	}

	private IServerQueryService getQueryService()
	{
		return getService(IServerQueryService.class);
	}

	private static int getQualityApprovalCreationBatchSize()
	{
		// Defaults to 50 rows per transaction.
		return getPropertySafely(SYSTEM_PROPERTY_QA_BATCH_SIZE, 50);
	}

	private static int getAuditableLinksDeletionBatchSize()
	{
		// Defaults to 200 links per counted batch.
		return getPropertySafely(SYSTEM_PROPERTY_LINK_DELETE_BATCH_SIZE, 200);
	}

	private static int getPropertySafely(String propertyName, int defaultValue)
	{
		String customProperty = System.getProperty(propertyName);
		if (customProperty != null)
		{
			try
			{
				// No range check: zero or negative values are returned as given. Text that does
				// not parse, including surrounding spaces, falls back to the default.
				return Integer.valueOf(customProperty);
			}
			catch (NumberFormatException e)
			{
				LOG.error("Illegal value for " + propertyName + ": " + customProperty, e);
				return defaultValue;
			}
		}
		return defaultValue;
	}
	
	// ================================================================================================
	// QUERY MANAGEMENT
	// ================================================================================================

	/**
	 * Selects name, item id, source item id and target item id of all
	 * auditable links whose name is one of the approval link types.
	 */
	private static IDataQuery createAllAuditableLinksQuery(List<Object> args)
	{
		BaseAuditableLinkQueryModel.AuditableLinkQueryModel queryModel = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		// Adds the bound values to args. The caller must pass args to queryData in the order
		// filled here.
		IPredicate predicate = CommonUtils.getBoundInListStringPredicate(queryModel.name(), ApprovalMigrationLinkInfo.APPROVAL_LINK_TYPE_IDS, args, query);
		query.filter(predicate);
		query.select(queryModel.name());
		query.select(queryModel.itemId());
		query.select(queryModel.sourceRef().referencedItem().itemId());
		query.select(queryModel.targetRef().referencedItem().itemId());
		return query;
	}

	/**
	 * Counts the auditable links of all streams whose name is one of the
	 * approval link types.
	 */
	private static IDataQuery createAllAuditableLinksSizeQuery(List<Object> args)
	{
		BaseAuditableLinkQueryModel.AuditableLinkQueryModel queryModel = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = CommonUtils.getBoundInListStringPredicate(queryModel.name(), ApprovalMigrationLinkInfo.APPROVAL_LINK_TYPE_IDS, args, query);
		query.filter(predicate);
		query.select(query.count());
		// Counts across all streams, unlike the row query, which runs under the active stream
		// only.
		query.setQueryAgainstAllStreams(true);
		return query;
	}

	/**
	 * Returns this query:<br>
	 * <b><code>root.ALL where ( root.workItem = ?0ItemHandle )</code></b>
	 */
	private static IItemQuery createArchivedApprovalGroupsQuery()
	{
		BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel queryModel = BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.workItem()._eq(query.newItemHandleArg()));
		return query;
	}

	/**
	 * Returns this query:<br>
	 * <b><code>root.ALL where ( root.WorkItemId = ?0UUID )</code></b>
	 */
	private static IItemQuery createApprovalCommentLinksQuery()
	{
		BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel queryModel = BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.WorkItemId()._eq(query.newUUIDArg()));
		return query;
	}

}
