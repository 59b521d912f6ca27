/*
 * Stores, looks up and repairs quality approval items, which hold approval descriptors, approvals
 * and comments for an artifact. Saving first stamps comment and approval dates by comparing the
 * incoming state with the stored one, then saves, and queues a change event for after the
 * outermost transaction unless a database migration is running. Lookup has two paths: a snapshot
 * handle resolves through the snapshot map service, falling back to a read-only copy built from a
 * linked work item's recorded state; any other handle is found by a query on the artifact field.
 * The repair method pages through a project area's approvals and overwrites state dates that fall
 * in a time window with replacement dates keyed by internal id.
 */
package com.ibm.rqm.common.service.internal;

import com.ibm.rqm.common.EMFHelper;
import com.ibm.rqm.common.IApprovalParticipant;
import com.ibm.rqm.common.IQualityApproval;
import com.ibm.rqm.common.ISnapshotMap;
import com.ibm.rqm.common.service.IQualityApprovalService;
import com.ibm.rqm.common.service.ISnapshotMapService;
import com.ibm.rqm.common.service.approval.ApprovalUtil;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.deployment.model.QualityApproval;
import com.ibm.rqm.deployment.model.query.BaseQualityApprovalQueryModel;
import com.ibm.team.foundation.common.internal.model.AsyncParam;
import com.ibm.team.foundation.common.internal.model.InternalFactory;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

public class QualityApprovalService extends AbstractService implements IQualityApprovalService
{

	/**
	 * Built once when the class loads and shared by every call; getQualityApproval passes the
	 * artifact handle as its single argument.
	 */
	private final static IItemQuery	QUALITY_APPROVAL_FOR_ITEM	= createQualityApprovalForItemQuery();

	public IQualityApproval saveQualityApproval( IQualityApproval qualityApproval) throws TeamRepositoryException {
	
		// Must run before saveItem, because it sets creation dates and state dates on the very
		// object that gets persisted.
		handleNotifySave(qualityApproval);

		IQualityApproval newQualityApproval = (IQualityApproval) getRepositoryItemService().saveItem(qualityApproval);

		// maintain the working copy baseline, do so that the client gets the
		// indirect citizens resolved...
		((Auditable) qualityApproval).setWorkingCopyPredecessor(newQualityApproval.getStateId());

		// switch out the deeply filled contents that came from the client as
		// now we have a mutable proxy version that stands for the same state...
		((ItemHandle) newQualityApproval).setImmutable(false);

		EMFHelper.merge((EObject) qualityApproval, (EObject) newQualityApproval);

		IDatabaseStateService databaseStateService = (IDatabaseStateService) getService(IDatabaseStateService.class);
		// During migration no change event is queued, but the saved item is still returned to the
		// caller.
		if (!databaseStateService.isMigrationInProgress()) {
			fireChangeEvent(newQualityApproval);
		}
		return newQualityApproval;
	}

	public IQualityApproval findQualityApproval(IItemHandle handle) throws TeamRepositoryException
	{

		if (ApprovalUtil.isSnapshot(handle, getRepositoryItemService()))
		{

			QualityApproval qualityApprovalState = null;
			ISnapshotMapService mapService = (ISnapshotMapService) getService(ISnapshotMapService.class);
			// When several states are mapped, only the first one is fetched.
			IAuditableHandle[] mappedStates = mapService.findMappedStates(handle, IQualityApproval.ITEM_TYPE);
			if (mappedStates.length > 0)
			{

				qualityApprovalState = (QualityApproval) getRepositoryItemService().fetchState(mappedStates[0], IRepositoryItemService.COMPLETE);

			} else
			{

				// if no approval yet exists for the recorded state create a
				// transient one from the legacy work item's approval data...
				WorkItem workItem = (WorkItem) findLegacyFormalApprovalWorkItemState(handle);
				if (workItem != null)
				{

					// This item is built in memory and never saved here; it only copies the
					// descriptors, approvals and comments of the recorded work item state so
					// callers can read legacy approval data through the same type.
					qualityApprovalState = (QualityApproval) IQualityApproval.ITEM_TYPE.createItem();
					ItemUtil.unprotect(qualityApprovalState);
					ItemUtil.unprotect(workItem);
					qualityApprovalState.getInternalApprovalDescriptors().addAll(workItem.getInternalApprovalDescriptors());
					qualityApprovalState.getInternalApprovals().addAll(workItem.getInternalApprovals());
					qualityApprovalState.getInternalComments().addAll(workItem.getInternalComments());

				}

			}

			// makeImmutable ignores null, so when no mapped state and no legacy work item exist
			// this path returns null.
			makeImmutable(qualityApprovalState);
			return qualityApprovalState;

		} else
		{

			return getQualityApproval(handle);

		}
	}

	private static void makeImmutable(IItem item)
	{

		if (item != null)
		{
			item.makeImmutable();
			item.protect();
		}
	}

	private IStatus handleNotifySave(IQualityApproval newState) throws TeamRepositoryException {

		// Only comments lacking a creation date get the current time; existing dates are kept.
		for (IComment comment : newState.getComments().getContents())
		{
			if (comment.getCreationDate() == null)
			{
				((Comment) comment).setCreationDate(new Timestamp(System.currentTimeMillis()));
			}
		}

		// An ItemNotFoundException means this is the first save, so oldApprovals stays null and
		// every non-pending approval without a state date is stamped with the current time.
		IQualityApproval oldState = null;
		try {
			oldState = (IQualityApproval)getRepositoryItemService().fetchItem(
					newState.getItemHandle(), IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException e) {
			// no previous state saved yet
		}

		IApprovals newApprovals = newState.getApprovals();
		IApprovals oldApprovals = (oldState != null) ? oldState.getApprovals() : null;

		List<IApprovalDescriptor> newApprDescs = newApprovals.getDescriptors();
		for (IApprovalDescriptor newApprDesc : newApprDescs) {

			List<IApproval> newApprs = newApprovals.getContents(newApprDesc);
			// Latest state date among the non-pending approvals of this descriptor; it becomes the
			// descriptor's cumulative state date below.
			Timestamp lastStateChanged = null;
			for (IApproval newAppr : newApprs) {
				Approval newApprImpl = (Approval)newAppr;
				String state2Compare = newApprImpl.getStateIdentifier();
				// Pending approvals carry no state date, so theirs is cleared in the else branch.
				if (!WorkItemApprovals.PENDING_STATE.getIdentifier().equals(state2Compare)) {
					boolean fndApprInOld = false;
					if (oldApprovals != null) {
						for (IApproval oldAppr : oldApprovals.getContents()) {
							// Approvals are matched with the stored state by internal id, not by
							// position. A match whose state identifier changed gets the current
							// time; a match with the same state keeps its date.
							if (isMatch(newApprImpl, (Helper)oldAppr)) {
								fndApprInOld = true;
								if (!state2Compare.equals(oldAppr.getStateIdentifier())) {
									newApprImpl.setStateDate(new Timestamp(System.currentTimeMillis()));
								}
								break;
							}
						}
					}
					// A new approval keeps a date already set on it and is stamped only when none
					// is set.
					if (!fndApprInOld && !newApprImpl.isSetStateDate()) {
						newApprImpl.setStateDate(new Timestamp(System.currentTimeMillis()));
					}
					Timestamp approvalTS = newApprImpl.getStateDate();
					if (approvalTS != null) {
						if (lastStateChanged == null) {
							lastStateChanged = approvalTS;
						}
						// The first date found is both the start value and the compared value, so
						// it stays; later dates replace it only when strictly later. For example,
						// dates 10:05, 10:02 and 10:09 leave 10:09.
						lastStateChanged = (approvalTS.compareTo(lastStateChanged) > 0) ? approvalTS : lastStateChanged;
					}
				} else {
					newApprImpl.unsetStateDate();
				}
			}

			ApprovalDescriptor newApprDescImpl = (ApprovalDescriptor)newApprDesc;
			// A non-pending descriptor gets the latest approval date, or the current time when
			// none of its approvals had a date (for instance when all are pending); a pending
			// descriptor has its date cleared.
			if (!WorkItemApprovals.PENDING_STATE.getIdentifier().equals(newApprDescImpl.getCumulativeStateIdentifier())) {
				newApprDescImpl.setCumulativeStateDate((lastStateChanged != null) ? lastStateChanged : new Timestamp(System.currentTimeMillis()));
			} else {
				newApprDescImpl.unsetCumulativeStateDate();
			}
		}
		// Always returns OK_STATUS; failures surface only as thrown exceptions.
		return Status.OK_STATUS;
	}

	private IQualityApproval getQualityApproval(IItemHandle handle) throws TeamRepositoryException
	{
		// Results are fetched 512 at a time, and CommonUtils collects every page before the first
		// item is taken; an empty result yields null.
		IItemQueryPage page = getQueryService().queryItems(QUALITY_APPROVAL_FOR_ITEM, new Object[] { handle }, 512);

		List<IItem> results = CommonUtils.getAllItemsForPages(page, getRepositoryItemService(), getQueryService());
		return results.isEmpty() ? null : (IQualityApproval) results.get(0);

	}

	private IWorkItem findLegacyFormalApprovalWorkItemState(IItemHandle handle) throws TeamRepositoryException
	{
		// Every missing step below ends in null: no provider for the item type, no links targeting
		// the handle, no link of the provider's type, a work item that no longer exists, or no
		// snapshot map.
		IApprovalParticipant provider = ApprovalUtil.getApprovalProvider(handle.getItemType());
		if (provider == null)
			return null;

		ILinkServiceLibrary linkSvcLibrary = (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
		IReference reference = linkSvcLibrary.referenceFactory().createReferenceToItem(handle);

		ILinkCollection allLinks = linkSvcLibrary.findLinksByTarget(reference).getAllLinksFromHereOn();
		if ((allLinks == null) || (allLinks.size() <= 0))
			return null;
		else
		{
			ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(provider.getLinkTypeId());
			Collection<ILink> links = allLinks.getLinksById(linkType.getLinkTypeId());
			// Only the first link of the provider's link type is followed, even if several exist.
			ILink link = links.size() > 0 ? links.iterator().next() : null;
			if (link == null)
				return null;

			IReference sourceRef = link.getSourceRef();
			// The link's source is cast to an item reference and taken as the work item holding
			// the legacy approvals.
			IItemHandle workitemHandle = ((IItemReference) sourceRef).getReferencedItem();

			if (!getRepositoryItemService().itemExists(workitemHandle))
				return null;

			ISnapshotMapService mapService = (ISnapshotMapService) getService(ISnapshotMapService.class);
			ISnapshotMap map = mapService.findSnapshotMap(handle, workitemHandle);
			if (map == null)
				return null;

			// The snapshot map's target state id picks the work item state recorded with the
			// snapshot rather than the current state.
			IWorkItemHandle stateHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(workitemHandle.getItemId(), map.getTargetStateId());
			return (IWorkItem) getRepositoryItemService().fetchState(stateHandle, IRepositoryItemService.COMPLETE);

		}
	}

	private IRepositoryItemService getRepositoryItemService()
	{

		return (IRepositoryItemService) getService(IRepositoryItemService.class);

	}

	private IQueryService getQueryService()
	{

		return (IQueryService) getService(IQueryService.class);

	}

	private ITransactionService getTransactionService()
	{
		return (ITransactionService) getService(ITransactionService.class);
	}

	private static IItemQuery createQualityApprovalForItemQuery()
	{

		BaseQualityApprovalQueryModel.QualityApprovalQueryModel queryModel = BaseQualityApprovalQueryModel.QualityApprovalQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.artifact()._eq(query.newItemHandleArg()));

		return query;
	}

	private void fireChangeEvent(IQualityApproval newQualityApproval)
	{

		// The change event is created only after the current outermost
		// transaction has completed.
		ITransactionService transactionService = getTransactionService();
		// Client locales are wrapped in an AsyncParam so they can be passed as an EObject to the
		// deferred task.
		AsyncParam preferredLocales = InternalFactory.eINSTANCE.createAsyncParam();
		preferredLocales.setParameter(Collections.list(getClientLocales()));

		transactionService.checkValidTransaction(4);
		// The task receives four objects in this order: the saved approval, the current
		// configuration, the authenticated contributor and the locales.
		transactionService.executeTaskAfterCurrentOutermostTransaction("com.ibm.rqm.process.deployment", "QualityApprovalChangeEventCreationTask",
				new EObject[] { (EObject) newQualityApproval, (EObject) getTeamServiceContext().getConfiguration(), (EObject) getAuthenticatedContributor(), (EObject) preferredLocales });

	}

	/**
	 * Returns false whenever the old item has no internal id; otherwise it is true only when both
	 * internal ids are equal.
	 */
	private static boolean isMatch(Helper newState, Helper oldState) {
		boolean match = false;
		if (oldState.getInternalId() != null) {
			match = oldState.getInternalId().equals(newState.getInternalId());
		}
		return match;
	}
	
	/**
	 * Both ends of the window are inclusive: with startTime 10:00 and endTime 11:00, a date of
	 * exactly 10:00 or 11:00 is repaired, while 11:00:01 is not. Items whose internal id is absent
	 * from the map are left unchanged.
	 */
	@Override
	public void repairQualityApprovals(IProjectAreaHandle projectArea, Map<UUID, Timestamp> mapInternalIdToStateDate, 
			Timestamp startTime, Timestamp endTime, Logger logger) throws TeamRepositoryException {
		
		IQueryService qSvc = (IQueryService)getService(IQueryService.class);
		IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
		
		IConfiguration configuration = getTeamServiceContext().getConfiguration();
		
		BaseQualityApprovalQueryModel.QualityApprovalQueryModel queryModel = BaseQualityApprovalQueryModel.QualityApprovalQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
        IPredicate predicate = queryModel.projectArea()._eq(query.newItemHandleArg());
		query.filter(predicate);
		
		// Selects every quality approval of the project area, 512 per page; the total result size
		// is logged with the configuration name.
		IItemQueryPage iqPage = qSvc.queryItems(query, new Object[] {projectArea}, 512);
		logger.info(configuration.getName() + " Approval count = " + iqPage.getResultSize());
		
		// The loop ends on an empty page or when hasNext reports no further page; otherwise the
		// next page is requested with the token and next start position.
		while (iqPage.getSize() > 0) {
			
			int pageRepairCount = 0;
			IItemHandle[] qaHandles = iqPage.handlesAsArray();
			Object[] qaObjs = rSvc.fetchItems(qaHandles, IRepositoryItemService.COMPLETE);
			
			// Null entries returned by fetchItems are skipped.
			for (Object qaObj : qaObjs) {
				QualityApproval qa = null;
				boolean qaModified = false;
				try {
					if (qaObj != null) {
						// Changes go to a working copy of the fetched item, and that copy is what
						// gets saved.
						qa = (QualityApproval)((IItem)qaObj).getWorkingCopy();
						IApprovals approvals = qa.getApprovals();
						for (IApproval subObj : approvals.getContents()) {
							Approval approval = (Approval)subObj;
							if (approval.getStateDate() != null && 
									(approval.getStateDate().after(startTime) || approval.getStateDate().equals(startTime)) && 
									(approval.getStateDate().before(endTime) || approval.getStateDate().equals(endTime))) {
								Timestamp fixTime = mapInternalIdToStateDate.get(approval.getInternalId());
								if (fixTime != null) {
									if (logger.isTraceEnabled()) {
										logger.trace("found approval to repair: " + qa.getItemId().getUuidValue() + 
												" from " + approval.getStateDate() + " to " + fixTime);
									}
									approval.setStateDate(fixTime);
									qaModified = true;
								}
							}
						}
						// Descriptors are checked against the same window and map as approvals,
						// but on their cumulative state date.
						List descriptorList = qa.getInternalApprovalDescriptors();
						for (Object subObj : descriptorList) {
							ApprovalDescriptor descriptor = (ApprovalDescriptor)subObj;
							if (descriptor.getCumulativeStateDate() != null && 
									(descriptor.getCumulativeStateDate().after(startTime) || descriptor.getCumulativeStateDate().equals(startTime)) && 
									(descriptor.getCumulativeStateDate().before(endTime) || descriptor.getCumulativeStateDate().equals(endTime))) {
								Timestamp fixTime = mapInternalIdToStateDate.get(descriptor.getInternalId());
								if (fixTime != null) {
									if (logger.isTraceEnabled()) {
										logger.trace("found approvalDescriptor to repair: " + qa.getItemId().getUuidValue() + 
												" from " + descriptor.getCumulativeStateDate() + " to " + fixTime);
									}
									descriptor.setCumulativeStateDate(fixTime);
									qaModified = true;
								}
							}
						}
						// Only items with at least one changed date are saved, each in its own
						// saveItemInTxn call, and only these count toward the page total.
						if (qaModified) {
							rSvc.saveItemInTxn(qa);
							pageRepairCount++;
						}
					}
				} catch (Exception e) {
					// A failure on one item is logged with its id and its artifact's type and id,
					// and the loop continues with the next item.
					IItemHandle artifact = qa.getArtifact();
					String typeName = artifact.getItemType().getName();
					logger.warn("cannot fix quality approval " + qa.getItemId().getUuidValue() + " of " + typeName + " " +
							artifact.getItemId().getUuidValue() + " - " + e);
				}
			}

			// The count covers only the current page, not the whole run.
			logger.info("  Repaired " + pageRepairCount + " out of " + iqPage.getSize());

			if (!iqPage.hasNext())
				break;

			// query the next page of results
			iqPage = (IItemQueryPage) qSvc.fetchPage(iqPage.getToken(), iqPage.getNextStartPosition(), 512);
		}
	}

}
