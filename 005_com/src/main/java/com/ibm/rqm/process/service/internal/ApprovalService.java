/*
 * Reads and edits the approval and review groups stored on a quality approval, which is the item
 * that carries approvals for an artifact. It also manages comment links, which tie work item
 * comments to one approval group, and archive records, which mark a group as archived. The queries
 * are built once as static parameterised item or data queries and run through the query service,
 * and the items they find are then fetched in full. An approval group is identified by the
 * internal id of its descriptor helper, and that id is the key for both comment links and archive
 * records. Archiving and unarchiving run as transactions under a bucket lock, and each archive
 * record points to a placeholder work item that is created on demand for each project area.
 */
package com.ibm.rqm.process.service.internal;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.IQualityApproval;
import com.ibm.rqm.common.IQualityApprovalHandle;
import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.IProcessAreaItem;
import com.ibm.rqm.common.service.IQualityApprovalService;
import com.ibm.rqm.deployment.model.query.BaseQualityApprovalQueryModel;
import com.ibm.rqm.planning.service.internal.TestArtifactCommon;
import com.ibm.rqm.process.common.IApprovalCommentLink;
import com.ibm.rqm.process.common.IApprovalCommentLinkHandle;
import com.ibm.rqm.process.common.IArchivedApprovalGroup;
import com.ibm.rqm.process.common.ICommentInternalId;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.rqmprocess.common.model.ArchivedApprovalGroup;
import com.ibm.rqm.rqmprocess.common.model.ArchivedApprovalGroupHandle;
import com.ibm.rqm.rqmprocess.common.model.query.BaseApprovalCommentLinkQueryModel;
import com.ibm.rqm.rqmprocess.common.model.query.BaseArchivedApprovalGroupQueryModel;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper methods for querying review related items.
 */
@SuppressWarnings ("restriction")
public class ApprovalService extends TestArtifactCommon implements
		IApprovalService {

	// Tracer shared by all instances; only the archive transaction writes to it here.
	private static final ITracer logger = RlmTracer
			.getTracer("com.ibm.rqm.process.service"); //$NON-NLS-1$
	private static final Class<ApprovalService> CLAZZ = ApprovalService.class;

	// Finds every comment link of one quality approval; its single parameter is the quality
	// approval handle.
	private final static IItemQuery ALL_APPROVAL_COMMENT_LINK_BY_WI_QUERY = createApprovalCommentLinkByWiQuery();
	// Finds the comment link of one approval group; the values must be passed in the order the
	// arguments were created, handle first and then the descriptor's internal UUID.
	private final static IItemQuery ALL_APPROVAL_COMMENT_LINK_BY_WI_BY_APPROVAL_QUERY = createApprovalCommentLinkByWiByApprovalQuery();
	// Finds the archive record for one group of one quality approval; the parameters are the
	// quality approval handle, then the group's internal UUID.
	private final static IItemQuery ARCHIVED_APPROVAL_GROUP_QUERY = createArchivedApprovalGroupQuery();
	// Data query that returns only the group id column, so callers get archived group ids without
	// fetching whole items.
	private final static IDataQuery ALL_ARCHIVED_APPROVAL_GROUP_QUERY = createAllArchivedApprovalGroupsQuery();
	// Has no filter, so it matches archive records across every quality approval and takes no
	// parameters.
	private final static IItemQuery ALL_ARCHIVED_APPROVAL_GROUP_ALL_WORKITEMS_QUERY = createAllArchivedApprovalGroupsAllWorkitemsQuery();
	private final static IItemQuery QUALITY_APPROVAL_FOR_ITEM = createQualityApprovalForItemQuery();	


	// The service is looked up on each call rather than cached in a field.
	public IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	public IQueryService getQueryService() {
		return (IQueryService) getService(IQueryService.class);
	}
	

	private static IItemQuery createApprovalCommentLinkByWiQuery() {
		BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel queryModel = BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// The filter takes one item handle argument, so the values array passed to queryItems must
		// hold exactly one element.
		query.filter(queryModel.approval()._eq(query.newItemHandleArg()));
		return query;
	}

	private static IItemQuery createApprovalCommentLinkByWiByApprovalQuery() {
		BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel queryModel = BaseApprovalCommentLinkQueryModel.ApprovalCommentLinkQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.approval()._eq(
				             query.newItemHandleArg());
		predicate = predicate._and(queryModel.
				ApprovalInternalId()._eq(query.newUUIDArg()));
		query.filter(predicate);
		return query;
	}

	private static IItemQuery createArchivedApprovalGroupQuery() {
		BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel queryModel = BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.approval()._eq(query.newItemHandleArg())
				._and(queryModel.approvalGroupId()._eq(query.newUUIDArg())));
		return query;
	}
	
	private static IDataQuery createAllArchivedApprovalGroupsQuery() {
		BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel queryModel = BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel.ROOT;

		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		query.select(queryModel.approvalGroupId());
		query.filter(queryModel.approval()._eq(query.newItemHandleArg()));
		return query;
	}
	
	private static IItemQuery createAllArchivedApprovalGroupsAllWorkitemsQuery() {
		BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel queryModel = BaseArchivedApprovalGroupQueryModel.ArchivedApprovalGroupQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

		return query;
	}
	
	private static IItemQuery createQualityApprovalForItemQuery() {
		BaseQualityApprovalQueryModel.QualityApprovalQueryModel queryModel = BaseQualityApprovalQueryModel.QualityApprovalQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.artifact()._eq(query.newItemHandleArg()));
		return query;
	}	

	/**
	 * Get list of pending reviews
	 * 
	 * @param handle
	 * @return
	 */
	public List<String> getPendingReviewsNameList(IItemHandle handle)
			throws TeamRepositoryException {

		// Review groups and approval groups share one code path and differ only in the type
		// identifier passed down.
		return getPendingApprovalsNameList(handle,
				WorkItemApprovals.REVIEW_TYPE.getIdentifier());
	}
	
	public List<String> getPendingApprovalsNameList(IItemHandle handle) 
		throws TeamRepositoryException {

		return getPendingApprovalsNameList(handle,
				WorkItemApprovals.APPROVAL_TYPE.getIdentifier());
	}

	// Loads the quality approval of the artifact and collects the names of descriptors of the
	// requested type that are not yet approved; if the artifact has no quality approval, an empty
	// list is returned instead of null.
	private List<String> getPendingApprovalsNameList(IItemHandle handle, String approvalType) 
		throws TeamRepositoryException {

		List<String> approvalsPending = new ArrayList<String>();

		IQualityApproval workItem = findQualityApproval(handle);
		if (workItem == null) {
			return approvalsPending;
		}

		IApprovals approvals = workItem.getApprovals();
		for (IApprovalDescriptor desc : approvals.getDescriptors()) {
			// Any cumulative state other than the approved state counts as pending here, so the
			// list is not limited to groups still waiting for a vote.
			if (desc.getTypeIdentifier().equals(approvalType)) {
				// Found a group of the requested type. Now see whether it isn't
				// approved.
				if (!desc
						.getCumulativeStateIdentifier()
						.equals(
								WorkItemApprovals.APPROVED_STATE
										.getIdentifier())) {
					approvalsPending.add(desc.getName());
				}
			}
		}
		return approvalsPending;
	}
	
	// Applies the same filter as the name list above but returns the descriptors themselves, so
	// callers can reach their internal ids and approvals.
	private List<IApprovalDescriptor> getPendingApprovalRecords(IItemHandle handle, String approvalType) 
		throws TeamRepositoryException {

		List<IApprovalDescriptor> approvalsPending = new ArrayList<IApprovalDescriptor>();

		IQualityApproval workItem = findQualityApproval(handle);
		if (workItem == null) {
			return approvalsPending;
		}

		IApprovals approvals = workItem.getApprovals();
		for (IApprovalDescriptor desc : approvals.getDescriptors()) {
			if (desc.getTypeIdentifier().equals(approvalType)) {
				// Found a group of the requested type. Now see whether it isn't
				// approved.
				if (!desc
						.getCumulativeStateIdentifier()
						.equals(
								WorkItemApprovals.APPROVED_STATE
										.getIdentifier())) {
					approvalsPending.add(desc);
				}
			}
		}
		return approvalsPending;
	}
	
	public List<IApprovalDescriptor> getPendingApprovals(IItemHandle handle) throws TeamRepositoryException {
		return getPendingApprovalRecords(handle,
				WorkItemApprovals.APPROVAL_TYPE.getIdentifier());
	}
	
	public List<IApprovalDescriptor> getPendingReviews(IItemHandle handle) throws TeamRepositoryException {
		
		return getPendingApprovalRecords(handle,WorkItemApprovals.REVIEW_TYPE.getIdentifier());
	}

	public IApprovalDescriptor getLatestReviewGroup(IItemHandle handle)
			throws TeamRepositoryException {
		return getLatestApprovalGroup(handle,
				WorkItemApprovals.REVIEW_TYPE.getIdentifier());
	}

	public IApprovalDescriptor getLatestApprovalGroup(IItemHandle handle) 
		throws TeamRepositoryException {
		return getLatestApprovalGroup(handle,
				WorkItemApprovals.APPROVAL_TYPE.getIdentifier());
	}

	// Returns the last descriptor of the requested type in list order, or null when none exists or
	// the artifact has no quality approval; for example, descriptors [review R1, approval A1,
	// review R2] with the review type give R2.
	private IApprovalDescriptor getLatestApprovalGroup(IItemHandle handle,
			String approvalType) throws TeamRepositoryException {
		IQualityApproval workItem = findQualityApproval(handle);
		if (workItem == null) {
			return null;
		}

		IApprovals approvals = workItem.getApprovals();
		IApprovalDescriptor latestApproval = null;
		List<IApprovalDescriptor> approvalDescriptors = approvals
				.getDescriptors();
		// Starting the iterator at size() places the cursor after the last element, so the first
		// previous() call returns the final descriptor.
		ListIterator<IApprovalDescriptor> iterator = approvalDescriptors
				.listIterator(approvalDescriptors.size());
		// The loop breaks on the first match while walking backwards, so earlier groups of the
		// same type are never examined.
		while (iterator.hasPrevious()) {
			IApprovalDescriptor desc = iterator.previous();
			if (desc.getTypeIdentifier().equals(approvalType)) {
				latestApproval = desc;
				break;
			}
		}
		return latestApproval;
	}
	
    // Returns null rather than an empty array when the quality approval has no comment links, so
    // every caller must check for null, as getGeneralComments does.
    public IItem[] findApprovalCommentLinksByWi(IQualityApprovalHandle qualityApproval) 
    		throws TeamRepositoryException {

    		Object[] parmValues = new Object[] { qualityApproval };
    		// A page size of Integer.MAX_VALUE asks for all matches in a single page, so no paging
    		// loop is needed.
    		IItemQueryPage page = getQueryService().queryItems(
    		ALL_APPROVAL_COMMENT_LINK_BY_WI_QUERY, parmValues, Integer.MAX_VALUE);
    		if (page.getItemHandles().size() > 0){
    			return getRepositoryItemService().fetchItems(page.handlesAsArray(),
    					IRepositoryItemService.COMPLETE);
    		}
    		return null;
    }

	// Only the first matching handle is fetched; if more than one link carries the same descriptor
	// id, the others are ignored. Returns null when there is no match.
	public IApprovalCommentLink findApprovalCommentLinkByDescriptorInternalId(
			IQualityApprovalHandle qualityApproval,
			UUID DescriptorInternalId) throws TeamRepositoryException {

		Object[] parmValues = new Object[] { qualityApproval, DescriptorInternalId };
		IItemQueryPage page = getQueryService().queryItems(
				ALL_APPROVAL_COMMENT_LINK_BY_WI_BY_APPROVAL_QUERY, parmValues,
				Integer.MAX_VALUE);
		IApprovalCommentLinkHandle found = null;
		if (page.getItemHandles().size() > 0) {
			found = (IApprovalCommentLinkHandle) page.getItemHandles().get(0);
			return  (IApprovalCommentLink) getRepositoryItemService()
					.fetchItem(found, IRepositoryItemService.COMPLETE);
		}
		return null;	
	}

	
	/** Get general comments not associated with any approval **/

	public List<IComment> getGeneralComments(IQualityApproval workItem)
	throws TeamRepositoryException {
	
		// Starts with every comment on the work item and then removes those whose internal id
		// appears in any of its comment links, so the result is the comments that belong to no
		// approval group.
		List<IComment> generalComments = new ArrayList<IComment>();
		//adding all comments to list
		generalComments.addAll(Arrays.asList(workItem.getComments().getContents()));
		
		//retrieving approval comment links
		IItem[] links = findApprovalCommentLinksByWi(workItem);
		
		// Collects the comment ids from all links into one flat list; the same id can appear more
		// than once without changing the result.
		List<ICommentInternalId> commentIds = new ArrayList<ICommentInternalId>();
		if (links != null) {
			for (IItem link :links){
				commentIds.addAll(((IApprovalCommentLink)link).getComments());
		}
	}
	
	List<IComment> approvalComments = new ArrayList<IComment>();
	for (IComment comment : generalComments) {
		for (ICommentInternalId commentInternalId : commentIds) {
			// The comment's helper internal id is compared with the UUID stored in each link
			// entry; the break stops the inner loop after the first hit, so each comment is added
			// at most once.
			if (((Helper) comment).getInternalId().equals(commentInternalId.getInternalIds())) {
				approvalComments.add(comment);
				break;
			}
		}
	}
	
	// removeAll matches entries with equals, and the removed entries are the same objects that
	// came from generalComments.
	generalComments.removeAll(approvalComments);
	return generalComments;
}
	
	/** Get Comments for an approval**/
	
	public List<IComment> getCommentsOnApproval(IQualityApproval workitem, IApprovalDescriptor descriptor) 
	   throws TeamRepositoryException {
		{
			// Returns the work item's comments whose internal ids appear in the comment link of
			// this descriptor, in the work item's own comment order.
			List<IComment> commentsOnApproval = new ArrayList<IComment>();
			// fetching comment records corresponding to workitem
			List<IComment> WorkItemComments = Arrays.asList(workitem.getComments().getContents());

			//fetch Approval Comment Link record for descriptor
			IApprovalCommentLink approvalCommentLink = findApprovalCommentLinkByDescriptorInternalId(
					workitem, ((Helper) descriptor).getInternalId());
			
			// When there is no link for the descriptor or the work item has no comments, an empty
			// list is returned rather than null.
			if (approvalCommentLink != null && WorkItemComments.size() >0) {
				// checking if approvalCommentLink's  contains workitemcomments
				List<ICommentInternalId> commentInternalIds = approvalCommentLink.getComments();
				for (IComment comment : WorkItemComments) {
					for (ICommentInternalId commentInternalId : commentInternalIds) {
						if (((Helper) comment).getInternalId().equals(
								commentInternalId.getInternalIds())) {
							// comment belongs to this approval
							commentsOnApproval.add(comment);
							break;
						}
					}
				}
				return commentsOnApproval;
			}
			
			return commentsOnApproval;
			}
	}
	
	// Adds the internal id of one new comment to the comment link of a descriptor and saves the
	// link in a transaction. It returns the saved handle, or null when the comment or descriptor
	// is null.
	public IItemHandle createApprovalCommentLink(
			IQualityApproval workItem,IComment newComment, IApprovalDescriptor approvalDescriptor ,
			IItemHandle approvalCommentLinkHandle) 
		throws TeamRepositoryException {
		
		if (newComment == null || approvalDescriptor == null) {
			return null;
		}
		UUID approvalDescriptorId = ((Helper) approvalDescriptor).getInternalId();
		IApprovalCommentLink approvalCommentLink = null;
		
		// A caller that already holds the link handle skips the query; otherwise the link is
		// looked up by the descriptor's internal id.
		if (approvalCommentLinkHandle == null) {
			approvalCommentLink =  findApprovalCommentLinkByDescriptorInternalId(
				workItem, approvalDescriptorId);
		}
		else {
			approvalCommentLink = (IApprovalCommentLink) getRepositoryItemService().
													fetchItem(approvalCommentLinkHandle, 
															IRepositoryItemService.COMPLETE);
		}
		
		// When no link exists yet, a new one is created and bound to the quality approval and the
		// descriptor id, which are the two values the lookup queries filter on.
		if (approvalCommentLink == null) {
			// Don't have an existing approvalCommentLink. Create one.
			approvalCommentLink = 
				(IApprovalCommentLink) IApprovalCommentLink.ITEM_TYPE.createItem();
			approvalCommentLink.setApproval(workItem);
			approvalCommentLink.setApprovalInternalId(approvalDescriptorId);
		}
		else {
			// A fetched link must be turned into a working copy before its comment list can be
			// changed and saved.
			approvalCommentLink = (IApprovalCommentLink) approvalCommentLink.getWorkingCopy();
		}
		
		// Each comment is recorded as a helper that wraps the comment's internal UUID, which is
		// the value the comment-matching loops compare against.
		ICommentInternalId commentInternalID = (ICommentInternalId) 
		                      ICommentInternalId.HELPER_TYPE.createHelper();
		commentInternalID.setInternalIds(((Helper) newComment).getInternalId());
		
		approvalCommentLink.getComments().add(commentInternalID);
		
	// Saves only when the link carries both keys and at least one comment id; otherwise nothing is
	// saved and null is returned.
	if (approvalCommentLink.getApproval() != null 
		&&approvalCommentLink.getApprovalInternalId() != null 
		&&approvalCommentLink.getComments().size()>0) {
		return getRepositoryItemService().saveItemInTxn(approvalCommentLink);
		}
		return null;
	}
	
	
	/**
	 * Removes the ApprovalCommentLink of an ApprovalDescriptor, if one exists.
	 * 
	 * @param workItem
	 * @param approvalDescriptor
	 */
	public void deleteApprovalCommentLinkOfApprovalDescriptor(IQualityApproval workItem, 
			IApprovalDescriptor approvalDescriptor) throws TeamRepositoryException {
		// Deletes the link found through the descriptor's internal id in a transaction; when no
		// link exists, the call does nothing.
		final UUID approvalDescriptorId = ((Helper) approvalDescriptor).getInternalId();
		IItem found = findApprovalCommentLinkByDescriptorInternalId(workItem, approvalDescriptorId);
		if (found != null) {
			((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItemInTxn(found);
		}	 
}

	
	@Override
	protected IDataQuery getMaxIdQuery() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rqm.process.common.service.IApprovalService#myPendingApprovalLinkedItems(com.ibm.team.repository.common.IItemType, com.ibm.team.process.common.IProjectAreaHandle)
	 */
	public String[] myPendingApprovalLinkedItems(final IItemType itemType, 
			final IProjectAreaHandle projectArea) throws TeamRepositoryException {
		
		// Turns each linked item handle into the string form of its item UUID, keeping the list
		// order; a null list is passed back as null.
		List<IItemHandle> ids = getMyPendingApprovalLinkedItems(itemType, projectArea);
		if (ids == null) {
			return null;
		}
		String[] uuidValueIds = new String[ids.size()];
		int x = 0;
		for (IItemHandle artifact : ids) {
			uuidValueIds[x++] = artifact.getItemId().getUuidValue();
		}
		
		return uuidValueIds;
	}
	
	// Returns the handle of the first archive record that matches the quality approval and group
	// id, or null; only the handle is returned and the item is not fetched.
	private ArchivedApprovalGroupHandle findArchivedApprovalGroupHandle(IQualityApproval workitem, UUID approvalGroupId) 
		throws TeamRepositoryException {
		Object[] parmValues = new Object[] { workitem, approvalGroupId };
		IItemQueryPage page = getQueryService().queryItems(
				ARCHIVED_APPROVAL_GROUP_QUERY, parmValues, Integer.MAX_VALUE);
		if (page.getItemHandles().size() > 0) {
			return  (ArchivedApprovalGroupHandle) page.getItemHandles().get(0);
		}
		return null;	
	}
	
	// Reads the group id from column 0 of every row; the TreeSet drops duplicate ids and gives
	// fast contains checks for the caller.
	private Set<UUID> findAllArchivedApprovalGroupsIds(IQualityApprovalHandle workitem) 
		throws TeamRepositoryException {
		Object[] parmValues = new Object[] { workitem };
		IDataQueryPage page = getQueryService().queryData(ALL_ARCHIVED_APPROVAL_GROUP_QUERY, parmValues,
				Integer.MAX_VALUE);
		
		Set<UUID> archivedDescriptors = new TreeSet<UUID>();
		for (int rowPosition = 0; rowPosition < page.getSize(); rowPosition++) {
			IDataRow dataRow = page.getRow(rowPosition);
			Object descriptorId = dataRow.getObject(0);
			archivedDescriptors.add((UUID) descriptorId);
		}
		
		return archivedDescriptors;
	}
	
	// Fetches the complete archive record that matches the handle lookup, or returns null when the
	// group is not archived.
	private IArchivedApprovalGroup getArchivedApprovalGroup(IQualityApproval workitem, UUID approvalGroupId) 
		throws TeamRepositoryException {
		ArchivedApprovalGroupHandle archivedApprovalGroupHandle = 
			findArchivedApprovalGroupHandle(workitem, approvalGroupId);
		if (archivedApprovalGroupHandle != null) {
			return (ArchivedApprovalGroup) getRepositoryItemService().fetchItem(
					archivedApprovalGroupHandle, IRepositoryItemService.COMPLETE);
		}
		return null;
	}
	
	// Returns handles for every archive record in the repository, sizing the array from the page
	// size.
	public ArchivedApprovalGroupHandle []getAllArchivedApprovalGroups() throws TeamRepositoryException {
		IItemQueryPage page = getQueryService().queryItems(
				ALL_ARCHIVED_APPROVAL_GROUP_ALL_WORKITEMS_QUERY, IQueryService.EMPTY_PARAMETERS, Integer.MAX_VALUE);
		return (ArchivedApprovalGroupHandle[]) page.getItemHandles().toArray(new ArchivedApprovalGroupHandle[page.getSize()]);

	}
	
	// A group counts as archived only when an archive record exists for the pair of quality
	// approval and descriptor internal id.
	public boolean isArchivedApprovalGroup(IQualityApproval workitem,
			IApprovalDescriptor approvalDescriptor) throws TeamRepositoryException {
		UUID approvalGroupId = ((Helper) approvalDescriptor).getInternalId();
		if (findArchivedApprovalGroupHandle(workitem, approvalGroupId) != null) {
			return true;
		}
		return false;
	}
	
	// Returns the quality approval's descriptors whose internal id has no archive record; for
	// example, ids a, b and c with only b archived give [a, c]. A null handle gives null.
	public IApprovalDescriptor[] getUnarchivedApprovalGroupsByWorkitem(IQualityApprovalHandle workitemHandle) 
		throws TeamRepositoryException {
		if (workitemHandle == null) {
			return null;
		}
		Set<UUID> archivedGroups = findAllArchivedApprovalGroupsIds(workitemHandle);
		
		List<IApprovalDescriptor> unarchivedApprovalGroups = new ArrayList<IApprovalDescriptor>();
		// Uses the state already attached to the handle when present; otherwise it fetches the
		// complete state, so the call works with plain handles too.
		IQualityApproval workItem = (IQualityApproval) (workitemHandle.hasFullState() ? workitemHandle
				.getFullState() : getRepositoryItemService().fetchState(workitemHandle,
				IRepositoryItemService.COMPLETE));
		
		for (IApprovalDescriptor descriptor : workItem.getApprovals().getDescriptors()) {
			if (!archivedGroups.contains(((Helper) descriptor).getInternalId())) {
				unarchivedApprovalGroups.add(descriptor);
			}
		}
		return unarchivedApprovalGroups.toArray(new IApprovalDescriptor[unarchivedApprovalGroups.size()]);
	}
	
	// Resolves the artifact's quality approval first; when the artifact has none, null is passed
	// on and the result is null.
	public IApprovalDescriptor[] getUnarchivedApprovalGroups(IItemHandle artifactHandle) 
		throws TeamRepositoryException {
		if (artifactHandle == null) {
			return null;
		}
		IQualityApproval workitemHandle = findQualityApproval(artifactHandle);
		return getUnarchivedApprovalGroupsByWorkitem(workitemHandle);
	}	
	
	
	// Creates an archive record for the descriptor's group inside a bucket-locked transaction. It
	// returns false if a record already exists, and true after saving a new one.
	public boolean archiveApprovalGroup(final IQualityApproval workitem,
			final IApprovalDescriptor approvalDescriptor) throws TeamRepositoryException {
		
		final UUID approvalGroupId = ((Helper) approvalDescriptor).getInternalId();
		
		ITransactionRunnable<Boolean> transaction = new ITransactionRunnable<Boolean>() {

			public Boolean run() throws TeamRepositoryException {
				
				// Double check that we don't have an archived approval group before trying to create a new one
				if (isArchivedApprovalGroup(workitem, approvalDescriptor)) {
					return false;
				}

				IArchivedApprovalGroup archived = (IArchivedApprovalGroup) 
				IArchivedApprovalGroup.ITEM_TYPE.createItem();
				archived.setApproval(workitem);
				archived.setApprovalGroupId(approvalGroupId);

                // creating a dummy workitem 
                try {
                	// Failures while finding or creating the placeholder work item are only
                	// traced, and the record is then saved without a work item set.
                	IWorkItemHandle dummyWorkItem = getDummyWorkitem(workitem.getProjectArea());
					archived.setWorkItem(dummyWorkItem);
				} catch (Exception e) {
					logger.trace(this.getClass(), "archiveApprovalGroup",  //$NON-NLS-1$
							"There was an error creating the dummy workitem.\n" + e.getMessage());  //$NON-NLS-1$
				}
				
				((IRepositoryItemService) getService(IRepositoryItemService.class)).saveItemInTxn(archived);
				return true;	
			}
			
		};

		// The group id goes into the first parameter of runInBucketLockService and the quality
		// approval's item id into the second, and that second value becomes the lock key.
		return runInBucketLockService(approvalGroupId, workitem.getItemId(), transaction);
	}

	/*
	 * Finds the placeholder "review" workitem of the project area, creating it if it
	 * doesn't exist yet.
	 */
	private IWorkItemHandle getDummyWorkitem(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException{
		IWorkItemHandle workitem = null;
		
		IWorkItemServer workItemSvc = (IWorkItemServer) getService(IWorkItemServer.class);
		IWorkItemType workItemType = workItemSvc.findWorkItemType(projectAreaHandle, "review", null);

		// Create a query to get the workitem in this project
		BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
		IItemQuery query = ( IItemQuery ) IItemQuery.FACTORY.newInstance( model );
		
		IPredicate workitemPredicate = model.projectArea()._eq(query.newItemHandleArg()).
									_and(model.workItemType()._eq(query.newStringArg())).
									_and(model.summary()._ignoreCaseLike(query.newStringArg()));
		
		query.filter(workitemPredicate);
		// The argument values follow the predicate order: project area, work item type identifier,
		// then the summary pattern. The result limit of 1 asks for at most one handle.
		IItemQueryPage queryPage = getQueryService().queryItems(query, 
				new Object[]{workItemType.getProjectArea(),
						workItemType.getIdentifier(), "__NULL workitem for archived approval groups"}, 1);
		// Only a page with exactly one result reuses an existing work item; any other size leads
		// to creating a new one.
		if(queryPage.getSize() == 1) {
			IItemHandle[] handles = queryPage.handlesAsArray();
			workitem = (IWorkItemHandle)handles[0];
		}
		// Create the dummy workitem if necessary
		else {
			IWorkItem workItem = workItemSvc.createWorkItem2(workItemType);
			// The summary must match the text the query searches for, or later calls would not
			// find this work item and would create another.
			workItem.setHTMLSummary(XMLString.createFromPlainText("__NULL workitem for archived approval groups"));
			workItemSvc.saveWorkItem2(workItem, null, null);
			workitem = (IWorkItemHandle) workItem.getItemHandle();
		}
		
		return workitem;
	}
	
	// Deletes the archive record of the descriptor's group inside a bucket-locked transaction. It
	// returns false when the group was not archived and true after the delete.
	public boolean unarchiveApprovalGroup(final IQualityApproval workitem,
			final IApprovalDescriptor approvalDescriptor) 
			throws TeamRepositoryException {
		final UUID approvalGroupId = ((Helper) approvalDescriptor).getInternalId();

		ITransactionRunnable<Boolean> transaction = new ITransactionRunnable<Boolean>() {
			public Boolean run() throws TeamRepositoryException {
				IArchivedApprovalGroup archived = getArchivedApprovalGroup(
					workitem, approvalGroupId);
				// nothing to unarchive
				if (archived == null) {
					return false;
				}
				 archived.getWorkingCopy();

				 ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItemInTxn(archived);
			 return true;
			}
		};

	return runInBucketLockService(approvalGroupId, workitem.getItemId(), transaction);

	}
	
	// Runs the transaction through the bucket lock service, scoped by the archive record item type
	// name and keyed by the string form of the second UUID parameter. The Boolean returned by the
	// transaction becomes the method result.
	private boolean runInBucketLockService(UUID workitemId, UUID
			approvalGroupId, ITransactionRunnable<Boolean> transaction)
				throws TeamRepositoryException {
		// used for locking the key to support concurrent-based archive/unarchive
			String bucketKey = approvalGroupId.getUuidValue();
				
			// Holding the same type name and key keeps concurrent archive and unarchive calls for
			// one key from running their transactions at the same time.
			IBucketLockService bucketLockService = (IBucketLockService) getService(IBucketLockService.class);
			return (Boolean) bucketLockService.runInTransactionS(transaction, null,
					IArchivedApprovalGroup.ITEM_TYPE.getName(), bucketKey);			
	}

	
	/**
	 * @param handle
	 * @return QualityApproval for an item
	 */
	public IQualityApproval findQualityApproval(IItemHandle handle) throws TeamRepositoryException {
		// Delegates the lookup to the quality approval service.
		return ((IQualityApprovalService) getService(IQualityApprovalService.class)).findQualityApproval(handle);
	}
	
	
	/**
	 * Get (and if missing, create) the quality approval for an item.
	 * 
	 * @param artifactHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IQualityApproval getOrCreateQualityApproval(IItemHandle artifactHandle) throws TeamRepositoryException {
		// Uses the state attached to the handle when present; the check that the item is a process
		// area item runs only when the item had to be fetched.
		IItem artifact = artifactHandle.getFullState();
		if (artifact == null) {
			artifact = getRepositoryItemService().fetchItem(artifactHandle, IRepositoryItemService.COMPLETE);
			if (!(artifact instanceof IProcessAreaItem)) {
				throw new TeamRepositoryException("Approvals are not suppported for item type"  //$NON-NLS-1$
						+ artifactHandle.getItemType().getName());
			}
		}
		IQualityApproval qualityApprovalWc = null;
		// Locking on this instance makes the find-then-create sequence atomic for threads that
		// share this service object, so they cannot both create a quality approval for one
		// artifact.
		synchronized (this) {
			IQualityApproval approval = findQualityApproval(artifactHandle);
			if (approval == null) {
				approval = (IQualityApproval) IQualityApproval.ITEM_TYPE.createItem();
				// The new quality approval takes the project area of the process area that owns
				// the artifact.
				IProjectAreaHandle projectArea = getApprovalItemProcessArea(
										(IProcessAreaItem) artifact).getProjectArea();
				
				approval.setArtifact(artifactHandle);
				approval.setProjectArea(projectArea);
				approval = saveQualityApproval(approval);
			}
	     // Both the newly saved approval and an existing one are returned as working copies, so
	     // callers can modify the result directly.
	     qualityApprovalWc = (IQualityApproval) approval.getWorkingCopy();
		}
		return qualityApprovalWc;
	}

	public IProcessArea getProcessArea(IQualityApproval qualityApproval)
			throws TeamRepositoryException {
		
		// Fetches the full artifact referenced by the quality approval, then fetches the process
		// area that owns it.
		Item artifact = (Item) getRepositoryItemService().fetchItem(
				((IQualityApproval) qualityApproval).getArtifact(), IRepositoryItemService.COMPLETE);
  	    return getApprovalItemProcessArea((IProcessAreaItem) artifact);
    }
	
	public IQualityApproval saveQualityApproval(IQualityApproval wc) throws TeamRepositoryException {
		return ((IQualityApprovalService) getService(IQualityApprovalService.class)).saveQualityApproval(wc);
	}
	
	// Fetches the complete process area item named by the artifact's process area handle.
	private IProcessArea getApprovalItemProcessArea(IProcessAreaItem approvalItem)
			throws TeamRepositoryException {
		return  (IProcessArea) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
				approvalItem.getProcessArea(), IRepositoryItemService.COMPLETE);
    }

}
