/*
 * Moves approval data stored on work items, which are reached through auditable links of the
 * approval link types, into standalone quality approval items. migrate first counts the links
 * across all streams. It then handles each stream under that stream's active configuration: it
 * loads every matching link row and processes the rows in transaction batches, creating a quality
 * approval for each work item in the stream's project area and repointing that item's archived
 * approval groups and approval comment links to it. Last, cleanup deletes the collected links. The
 * counters and the linksNotDeleted set are instance state shared across all streams, and
 * printSummary reports the totals once at the end.
 */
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

public class WorkItemToQualityApprovalMigrationHandler
{
    /**
     * Queries built once and reused for every migrated work item; each is keyed by the work item
     * and takes its value as the single bound argument at execution time.
     */
    private static IItemQuery APPROVAL_COMMENT_LINKS_FOR_WI = createApprovalCommentLinksQuery();
    private static IItemQuery ARCHIVED_APPROVAL_GROUPS_FOR_WI = createArchivedApprovalGroupsQuery();
    
    
    private static final Logger LOG = Logger.getLogger(WorkItemToQualityApprovalMigrationHandler.class);
    
    private final IServiceHelper helper;
    
    /**
     * lastProgress is the last rounded percentage that was logged. completed counts processed rows
     * across all streams and is compared against the all-stream total from
     * getNumberOfApprovalLinks.
     */
    private int lastProgress = 0;
    private int completed = 0;
    
    /**
     * Running totals across every stream, logged only by printSummary.
     */
    private int totalApprovalsMigrated = 0;
    private int totalLinksDeleted = 0;
    private int totalSnapshotLinksPreserved = 0;
    private int totalArchivedApprovalGroupsUpdated = 0;
    private int totalApprovalCommentLinksUpdated = 0;
    
    /**
     * Holds the UUIDs of links whose work item could not be fetched; cleanup uses it only to log
     * when such a link is later deleted.
     */
    private Set<UUID> linksNotDeleted = new HashSet<UUID>();
    
    /**
     * Fixed at construction from system properties. The first is the number of link rows handled
     * per transaction; the second only groups successful deletions when adding them to
     * totalLinksDeleted.
     */
    private final int QA_CREATE_BATCH_SIZE;
    private final int LINK_DELETE_BATCH_SIE;
    
    /**
     * Each property must parse as an int, otherwise the default from getPropertySafely is used.
     */
    private static final String SYSTEM_PROPERTY_LINK_DELETE_BATCH_SIZE = "com.ibm.rqm.process.service.batchsize.qalinksdelete";
    private static final String SYSTEM_PROPERTY_QA_BATCH_SIZE = "com.ibm.rqm.process.service.batchsize.qacreate";
    
    public WorkItemToQualityApprovalMigrationHandler(IServiceHelper helper)
    {
        this.QA_CREATE_BATCH_SIZE = getQualityApprovalCreationBatchSize();
        this.LINK_DELETE_BATCH_SIE = getAuditableLinksDeletionBatchSize();
        this.helper = helper;
    }
    
    
    /**
     * Selects link name, link item id, source item id and target item id, in that column order,
     * which createLinkInfo reads back by index 0 to 3. Building the name predicate binds each
     * approval link type id into args, so the caller must pass that same filled list to queryData.
     */
    private static IDataQuery createAllAuditableLinksQuery(List<Object> args)
    {
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel queryModel = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(queryModel);
        IPredicate predicate = CommonUtils.getBoundInListStringPredicate(queryModel.name(), ApprovalMigrationLinkInfo.APPROVAL_LINK_TYPE_IDS, args, query);
        query.filter(predicate);
        query.select(queryModel.name());
        query.select(queryModel.itemId());
        query.select(queryModel.sourceRef().referencedItem().itemId());
        query.select(queryModel.targetRef().referencedItem().itemId());
        return query;
    }
    
    /**
     * Uses the same name filter but selects only a count, and runs against all streams so the
     * total covers every stream iterated later. It serves as the denominator for progress.
     */
    private static IDataQuery createAllAuditableLinksSizeQuery(List<Object> args)
    {
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel queryModel = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(queryModel);
        IPredicate predicate = CommonUtils.getBoundInListStringPredicate(queryModel.name(), ApprovalMigrationLinkInfo.APPROVAL_LINK_TYPE_IDS, args, query);
        query.filter(predicate);
        query.select(query.count());
        query.setQueryAgainstAllStreams(true);
        return query;
    }

    /**
     * Matches archived approval groups whose workItem equals the single item-handle argument.
     */
    private static IItemQuery createArchivedApprovalGroupsQuery()
    {
        BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel queryModel = BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel.ROOT;
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
        query.filter(queryModel.workItem()._eq(query.newItemHandleArg()));
        return query;
    }
    
    /**
     * Matches approval comment links whose WorkItemId equals the single UUID argument.
     */
    private static IItemQuery createApprovalCommentLinksQuery()
    {
        BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel queryModel = BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel.ROOT;
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
        query.filter(queryModel.WorkItemId()._eq(query.newUUIDArg()));
        return query;
    }
    
    public void migrate() throws TeamRepositoryException
    {
        // The total is taken once, before any stream is processed.
        int resultSize = getNumberOfApprovalLinks();
        LOG.setLevel(Level.ALL);
        LOG.info(new StringBuilder("Migrating ").append(resultSize).append(" Work Item Approvals to Quality Approvals.").toString());
        
        final IQualityManagerConfigurationService qmSvc = getService(IQualityManagerConfigurationService.class);
        
        // Each stream's work runs inside executeWithActiveConfiguration, so the queries and
        // fetches in call() operate against that stream.
        IConfiguration[] streams = qmSvc.getStreams();
        for(final IConfiguration stream : streams) {
            qmSvc.executeWithActiveConfiguration(new Callable<Void>() {
                @Override
                public Void call() throws Exception
                {
                    // Rows are migrated in this pass only if their work item belongs to this
                    // project area.
                    final IProjectAreaHandle paForStream = qmSvc.getProjectAreaHandle(stream);
                    
                    // Java evaluates arguments left to right, so createAllAuditableLinksQuery
                    // fills args before args.toArray() is taken.
                    List<Object> args = new ArrayList<Object>();
                    
                    IDataQueryResult result = getQueryService().queryData(createAllAuditableLinksQuery(args), args.toArray());
                    List<IDataRow> rows;
                    try {
                        // Load all link data results into memory
                        rows = result.toList();
                    } finally {
                        // The result is closed in finally even if toList fails; once copied, the
                        // rows no longer depend on it.
                        result.close();
                    }
                    
                    // Collects links from every batch of this stream; they are deleted only after
                    // all the batch transactions, in cleanup.
                    final List<ILinkHandle> linksToDelete = new ArrayList<ILinkHandle>(rows.size());
                    
                    // Reused buffer, cleared after each transaction completes.
                    List<IDataRow> batch = new ArrayList<IDataRow>(QA_CREATE_BATCH_SIZE);
                    for(Iterator<IDataRow> iterator = rows.iterator(); iterator.hasNext();) {
                        batch.add(iterator.next());
                        // Flushes when the buffer is full or the last row was added. For example,
                        // 120 rows with a batch size of 50 give transactions of 50, 50 and 20
                        // rows.
                        if (!iterator.hasNext() || batch.size() == QA_CREATE_BATCH_SIZE) {
                            getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Object>()
                            {
                                public Object run() throws TeamRepositoryException
                                {
                                    for(IDataRow row : batch) {
                                        ApprovalMigrationLinkInfo linkInfo = createLinkInfo(row);
                                        WorkItem workItem;
                                        try {
                                            workItem = getWorkItem(linkInfo);
                                        } catch (Throwable e) {
                                            ILinkHandle link = linkInfo.getLink();
                                            UUID linkUUID = link.getItemId();
                                            LOG.debug(new StringBuilder("Approval Work Item could not be loaded on project area with UUID ")
                                                    .append(paForStream.getItemId().getUuidValue())
                                                    .append(". The item will be skipped and the Auditable Link with UUID = ")
                                                    .append(linkUUID.getUuidValue())
                                                    .append(" will be marked for deletion: ")
                                                    .append(e.getMessage()).toString() );
                                            linksNotDeleted.add(linkUUID);
                                            linksToDelete.add(link);
                                            continue;
                                        }
                                        
                                        IProjectAreaHandle pah = workItem.getProjectArea();
                                        // If the pah is not in the stream we are currently iterating, skip this item.
                                        // It will be modified on a future iteration.
                                        if (!paForStream.sameItemId(pah)) {
                                            continue;
                                        }
                                        // The result is true only when a quality approval was
                                        // created; snapshot links return false and their link is
                                        // kept.
                                        boolean deleteLink = migrateWorkItemToQualityApproval(workItem, linkInfo);
                                        if (deleteLink) {
                                            linksToDelete.add(linkInfo.getLink());
                                        }
                                        updateAndReportProgress(resultSize);
                                    } // for (row)
                                    return null;
                                } // run
                            }); // transaction
                            // Runs after runInTransaction returns, so the runnable has already
                            // consumed this batch's rows.
                            batch.clear();
                        } // if (!iterator.hasNext() || batch.size() == QA_CREATE_BATCH_SIZE)
                    } // for(rows)
                    
                    // Deletion happens once per stream, after all of its batches.
                    cleanup(linksToDelete);
                    return null;
                }
            }, stream);
        }
        // Printed once, after every stream has been processed.
        printSummary();
    }
    
    private void printSummary()
    {
        LOG.info(new StringBuilder("\t(").append(totalApprovalsMigrated).append(") QualityApprovals created.").toString());
        LOG.info(new StringBuilder("\t(").append(totalLinksDeleted).append(") ApprovalLinks removed.").toString());
        LOG.info(new StringBuilder("\t(").append(totalSnapshotLinksPreserved).append(") Snapshot Links discovered and preserved.").toString());
        LOG.info(new StringBuilder("\t(").append(totalArchivedApprovalGroupsUpdated).append(") ArchivedApprovalGroups updated.").toString());
        LOG.info(new StringBuilder("\t(").append(totalApprovalCommentLinksUpdated).append(") ApprovalCommentLinks updated.").toString());
        
    }


    /**
     * The work item is fetched complete and cast to the internal WorkItem type so that its
     * internal approval, descriptor and comment lists can be read.
     */
    private WorkItem getWorkItem(ApprovalMigrationLinkInfo linkInfo)
            throws TeamRepositoryException
    {
        return (WorkItem)getService(IRepositoryItemService.class).fetchItem(linkInfo.getWorkItem(), IRepositoryItemService.COMPLETE);
    }


    /**
     * The indexes follow the select order of createAllAuditableLinksQuery: name, link id, source
     * id, target id.
     */
    private ApprovalMigrationLinkInfo createLinkInfo(IDataRow row)
    {
        return ApprovalMigrationLinkInfo.create(row.getString(0), row.getUUID(1), row.getUUID(2), row.getUUID(3));
    }


    /**
     * The count query returns a single row whose first column is the number of approval links.
     */
    private int getNumberOfApprovalLinks() throws TeamRepositoryException
    {
        List<Object> args = new ArrayList<Object>();
        IDataQueryResult result = getQueryService().queryData(createAllAuditableLinksSizeQuery(args), args.toArray());
        try {
            return result.nextDataRow().getInt(0);
        } finally {
            result.close();
        }
    }
    
    /**
     * Returns false without writing anything when the link is a snapshot. Otherwise it builds and
     * saves a new QualityApproval sourced from the work item, with its artifact, project area and
     * public context, and copies over the work item's approval descriptors, approvals and
     * comments. It then points every archived approval group and approval comment link of the work
     * item at the new approval and returns true so the caller queues the link for deletion.
     */
    private boolean migrateWorkItemToQualityApproval(WorkItem workItem, ApprovalMigrationLinkInfo info) throws TeamRepositoryException
    {
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        
        if (info.isSnapshot(itemService)) {
            totalSnapshotLinksPreserved++;
            return false;
        }
        
        IQualityApprovalService qualityApprovalService = getService(IQualityApprovalService.class);
        
        QualityApproval approval = (QualityApproval)IQualityApproval.ITEM_TYPE.createItem();
        approval.setSource(info.getWorkItem());
        approval.setArtifact(info.getArtifact());
        approval.setProjectArea(workItem.getProjectArea());
        approval.setContextId(IContext.PUBLIC);
        
        // Both items are unprotected before their internal lists are touched below.
        ItemUtil.unprotect(approval);
        ItemUtil.unprotect(workItem);
        
        // addAll places the work item's list elements into the new approval's lists; the work item
        // itself is not saved by this method.
        approval.getInternalApprovalDescriptors().addAll(workItem.getInternalApprovalDescriptors());
        approval.getInternalApprovals().addAll(workItem.getInternalApprovals());
        approval.getInternalComments().addAll(workItem.getInternalComments());
        
        qualityApprovalService.saveQualityApproval(approval);
        
        List<IArchivedApprovalGroupHandle> archivedGroups = getArchivedApprovalGroups(workItem);
        // Each group is fetched complete and a working copy is taken so that setApproval can be
        // saved through saveItem.
        for(IArchivedApprovalGroupHandle handle : archivedGroups) {
            IArchivedApprovalGroup group = (IArchivedApprovalGroup)itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
            group = (IArchivedApprovalGroup)group.getWorkingCopy();
            group.setApproval(approval);
            itemService.saveItem(group);
            totalArchivedApprovalGroupsUpdated++;
        }
        
        List<IApprovalCommentLinkHandle> commentLinks = getApprovalCommentLinks(workItem);
        // The same fetch, working copy and save steps are applied to each approval comment link of
        // the work item.
        for(IApprovalCommentLinkHandle handle : commentLinks) {
            IApprovalCommentLink link = (IApprovalCommentLink) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
            link = (IApprovalCommentLink)link.getWorkingCopy();
            link.setApproval(approval);
            itemService.saveItem(link);
            totalApprovalCommentLinksUpdated++;
        }
        totalApprovalsMigrated++;
        return true;
    }

    /**
     * Deletes each link on its own. A link whose fetch or deletion throws TeamRepositoryException
     * is logged, skipped and left out of the count. The batch only accumulates counts:
     * totalLinksDeleted grows when the batch fills or the last element is reached, so 450
     * deletions with a size of 200 add 200, 200 and then 50.
     */
    private void cleanup(List<ILinkHandle> linksToDelete) throws TeamRepositoryException
    {
        if(linksToDelete.isEmpty()) {
            return;
        }
        List<ILinkHandle> batch = new ArrayList<ILinkHandle>(LINK_DELETE_BATCH_SIE);
        for(Iterator<ILinkHandle> iterator = linksToDelete.iterator(); iterator.hasNext();) {
            ILinkHandle linkHandle = iterator.next();
            try{
                // Load the auditable link from the repository
                ILink link = (ILink)getService(IRepositoryItemService.class).fetchItem(linkHandle, null);
                getService(ILinkService.class).deleteAuditableLink(link);
             // Check if the auditable link was previously marked for deletion and notify it was deleted accordingly
                UUID linkUUID = link.getItemId();
                // This link's work item had failed to load earlier; this log line confirms that
                // its link was still removed.
                if ( linksNotDeleted.contains(linkUUID)) {
                    LOG.debug(new StringBuilder("The Auditable Link with UUID = ")
                            .append(linkUUID.getUuidValue())
                            .append(" was finally deleted.").toString());
                }
            } catch (TeamRepositoryException e){
                // The auditable link could not be deleted, so skip this item
                LOG.debug(new StringBuilder("The Auditable Link with UUID = ")
                        .append(linkHandle.getItemId().getUuidValue())
                        .append(" could not be deleted. It will be skipped and deleted on the proper stream iteration: ")
                        .append(e.getMessage()).toString() );
                // Skip this iteration since the link was not deleted
                continue;
            }
            // If we reached this point, then the auditable link was successfully deleted.
            // If the item wasn't deleted, we would had to "continue" the loop bypassing this code 
            batch.add(linkHandle);
            // Counting is deferred unless the batch is full or this was the last link.
            if(iterator.hasNext() && batch.size() != LINK_DELETE_BATCH_SIE) {
                continue;
            }
            totalLinksDeleted += batch.size();
            batch.clear();
        }
    }


    /**
     * Computes the integer percentage, then rounds it to the nearest ten. For example, 37 of 100
     * gives 37, then (37+5)/10*10 = 40. A line is logged only when that value exceeds
     * lastProgress, so at most one line is written per ten-point step.
     */
    private void updateAndReportProgress(int resultSize)
    {
        completed++;
        int progress = 100 * completed / resultSize;
        progress = ((progress + 5) / 10) * 10;
        if (progress > lastProgress)
        {
            LOG.info(new StringBuilder("\t").append(progress).append("%")
                            .append(" (").append(completed).append("/")
                            .append(resultSize).append(") completed.").toString());
            lastProgress = progress;
        }
    }

    /**
     * Runs the static archived-group query with the work item as its argument and returns all
     * matching handles as a list.
     */
    private List<IArchivedApprovalGroupHandle> getArchivedApprovalGroups(IWorkItemHandle workItem) throws TeamRepositoryException
    {
        IItemQueryResult result = getQueryService().queryItems(ARCHIVED_APPROVAL_GROUPS_FOR_WI, new Object[] { workItem});
        return result.toList();
    }
    
    /**
     * Runs the static comment-link query with the work item as its argument and returns all
     * matching handles as a list.
     */
    private List<IApprovalCommentLinkHandle> getApprovalCommentLinks(IWorkItemHandle workItem) throws TeamRepositoryException
    {
        IItemQueryResult result = getQueryService().queryItems(APPROVAL_COMMENT_LINKS_FOR_WI, new Object[] {workItem});
        return result.toList();
    }

    /**
     * The helper's result is cast unchecked to the requested service type.
     */
    private <T> T getService(Class<T> clazz)
    {
        return (T) helper.getService(clazz);
    }
    private IServerQueryService getQueryService()
    {
        return getService(IServerQueryService.class);
    }
    
    /**
     * Defaults to 50 rows per transaction.
     */
    private static int getQualityApprovalCreationBatchSize()
    {
        return getPropertySafely(SYSTEM_PROPERTY_QA_BATCH_SIZE, 50);
    }
    
    /**
     * Defaults to 200 links per counting batch.
     */
    private static int getAuditableLinksDeletionBatchSize()
    {
        return getPropertySafely(SYSTEM_PROPERTY_LINK_DELETE_BATCH_SIZE, 200);
    }


    /**
     * Returns the property parsed as an int, or the default when the property is absent or
     * unparseable; an unparseable value also logs an error. Any parseable value, including zero or
     * a negative number, is returned unchanged.
     */
    private static int getPropertySafely(String propertyName, int defaultValue)
    {
        String customProperty = System.getProperty(propertyName);
        if (customProperty != null)
        {
            try
            {
                return Integer.valueOf(customProperty);
            }
            catch (NumberFormatException e)
            {
                LOG.error(new StringBuilder("Illegal value for ").append(propertyName).append(": ")
                                .append(customProperty).toString(), e);
            }
        }
        return defaultValue;
    }
}
