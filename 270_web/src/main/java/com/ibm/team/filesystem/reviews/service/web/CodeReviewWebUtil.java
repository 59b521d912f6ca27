/*
 * Static helpers for the code review web service. They build timestamped issue events, collect
 * changed file IDs from change sets and read reviewers from a work item's review-type approvals.
 * They also regroup per-reviewer view records into a per-file, per-state JSON listing, check a
 * work item's change sets before a review is opened, and write a JSON error body. isReviewer
 * builds on getReviewersFromWorkItem, and no state is kept between calls.
 */
package com.ibm.team.filesystem.reviews.service.web;

import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsFactory;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public class CodeReviewWebUtil
{
	
	/**
	 * The event is stamped with the current time when it is created here; the returned event is
	 * not attached to any review by this method.
	 */
	public static IssueEvent makeComment(IContributorHandle author, int eventType, String commentString)
	{
		IssueEvent comment = ReviewsFactory.eINSTANCE.createIssueEvent();
		comment.setAuthor(author);
		comment.setDateModified(Calendar.getInstance().getTime());
		comment.setEventType(eventType);
		comment.setComment(commentString);
		return comment;
	}

	/**
	 * A file changed in several change sets appears once because results collect in a HashSet, so
	 * order is unspecified; an empty list gives an empty collection.
	 */
	public static Collection<UUID> getChangeSetChangedFiles(List<IChangeSet> changeSets)
	{
		Set<UUID> files = new HashSet<UUID>();
		for (IChangeSet changeSet : changeSets)
		{
			List<IChange> changes = changeSet.changes();
			for (IChange change : changes)
			{
				IVersionableHandle file = change.item();
				files.add(file.getItemId());
			}
		}

		return files;
	}

	/**
	 * Matches by item ID rather than object identity, and the reviewer list is rebuilt from the
	 * work item's approvals on every call.
	 */
	public static boolean isReviewer(IWorkItem wi, IContributorHandle user)
	{
		List<IContributorHandle> reviewers = getReviewersFromWorkItem(wi);
		for (IContributorHandle c : reviewers)
		{
			if (c.sameItemId(user))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Inverts per-reviewer records into fileId to stateId to reviewer JSON list. Example: R viewed
	 * file F in states S1 and S2, Q viewed F in S1, giving {F: {S1: [R, Q] in map iteration order,
	 * S2: [R]}}.
	 */
	public static Map<UUID, Map<UUID, List<JSONObject>>> convertReviewerViewedMap(IRepositoryItemService itemService, Map<UUID, MapOfFileIdToStateList> reviewerFileViews)
			throws TeamRepositoryException
	{

		Map<UUID, IContributor> reviewerMap = new HashMap<UUID, IContributor>();
		List<IItemHandle> reviewerHandles = new ArrayList<IItemHandle>();

		for (UUID reviewerId : reviewerFileViews.keySet())
		{
			reviewerHandles.add(IContributor.ITEM_TYPE.createItemHandle(reviewerId, null));
		}

		// Reviewers are fetched in one batch before the loops, so each file state looks its
		// reviewer up in reviewerMap instead of the repository.
		IFetchResult result = itemService.fetchItemsPermissionAware(reviewerHandles.toArray(new IItemHandle[reviewerHandles.size()]), IRepositoryItemService.COMPLETE);

		for (IContributor reviewer : (List<IContributor>) result.getRetrievedItems())
		{
			reviewerMap.put(reviewer.getItemId(), reviewer);
		}

		Map<UUID, Map<UUID, List<JSONObject>>> fileToStateToReviewersMap = new HashMap<UUID, Map<UUID, List<JSONObject>>>();
		for (Map.Entry<UUID, MapOfFileIdToStateList> entry : reviewerFileViews.entrySet())
		{
			UUID reviewerId = entry.getKey();
			for (Map.Entry<UUID, StateList> fileEntry : entry.getValue().getFileIdToStateList().entrySet())
			{
				UUID fileId = fileEntry.getKey();
				for (UUID stateId : fileEntry.getValue().getStates())
				{
					// Inner maps and lists are created on first use, so a file or state appears
					// only if some reviewer viewed it.
					Map<UUID, List<JSONObject>> stateToReviewersMap = fileToStateToReviewersMap.get(fileId);
					if (stateToReviewersMap != null)
					{
						List<JSONObject> reviewersList = stateToReviewersMap.get(stateId);
						if (reviewersList != null)
						{
							reviewersList.add(toJSON(reviewerMap.get(reviewerId)));
						}
						else
						{
							reviewersList = new ArrayList<JSONObject>();
							reviewersList.add(toJSON(reviewerMap.get(reviewerId)));
							stateToReviewersMap.put(stateId, reviewersList);
						}
					}
					else
					{
						stateToReviewersMap = new HashMap<UUID, List<JSONObject>>();
						List<JSONObject> reviewersList = new ArrayList<JSONObject>();
						reviewersList.add(toJSON(reviewerMap.get(reviewerId)));
						stateToReviewersMap.put(stateId, reviewersList);
						fileToStateToReviewersMap.put(fileId, stateToReviewersMap);
					}
				}
			}
		}
		return fileToStateToReviewersMap;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject toJSON(IContributor iContributor)
	{
		JSONObject toReturn = new JSONObject();
		toReturn.put("name", iContributor.getName());
		toReturn.put("userId", iContributor.getUserId());
		toReturn.put("uuid", iContributor.getItemId().getUuidValue());
		return toReturn;
	}

	/**
	 * Returns a user-facing error message, or null when the change sets pass; two empty lists give
	 * the missing-change-set message before any service call.
	 */
	public static String validateWorkItemChangeSets(ICodeReviewService codeReviewService, List<IChangeSet> closedChangeSets, List<IChangeSet> openChangeSets, IConsolidatedChangesReport optionalReport)
			throws TeamRepositoryException
	{

		if (closedChangeSets.isEmpty() && openChangeSets.isEmpty())
		{
			return "Work Item must have associated change set(s) in order to create a code review";
		}

		// Closed and open sets are merged so the gap check treats them as one group.
		List<IChangeSet> allChangeSets = new ArrayList<IChangeSet>(closedChangeSets.size() + openChangeSets.size());
		allChangeSets.addAll(closedChangeSets);
		allChangeSets.addAll(openChangeSets);

		List<String> filesWithGaps = codeReviewService.checkChangeSetsForGaps(allChangeSets.toArray(new IChangeSetHandle[allChangeSets.size()]), optionalReport);

		if (!filesWithGaps.isEmpty())
		{
			return "Files with gaps exist among Work Item change sets";
		}
		return null;
	}

	/**
	 * Only descriptors of the review approval type count; an approver listed under several of them
	 * is returned once, in the order first seen.
	 */
	public static List<IContributorHandle> getReviewersFromWorkItem(IWorkItem workItem)
	{
		List<IContributorHandle> reviewers = new ArrayList<IContributorHandle>();
		Set<UUID> reviewerIds = new HashSet<UUID>();

		List<IApprovalDescriptor> reviewDescriptors = new ArrayList<IApprovalDescriptor>();
		List<IApprovalDescriptor> descriptors = workItem.getApprovals().getDescriptors();
		for (IApprovalDescriptor descriptor : descriptors)
		{
			if (descriptor.getTypeIdentifier().equals(WorkItemApprovals.REVIEW_TYPE.getIdentifier()))
			{
				reviewDescriptors.add(descriptor);
			}
		}

		for (IApprovalDescriptor reviewDescriptor : reviewDescriptors)
		{
			List<IApproval> approvals = workItem.getApprovals().getContents(reviewDescriptor);
			for (IApproval approval : approvals)
			{
				boolean added = reviewerIds.add(approval.getApprover().getItemId());
				if (added)
					reviewers.add(approval.getApprover());
			}
		}

		return reviewers;
	}
	
	/**
	 * Writes an object whose single error key holds the message; this method leaves the HTTP
	 * status unchanged.
	 */
	public static void sendJsonErrorResponse(HttpServletResponse response, String message)throws IOException
	{
		JSONObject responseJson = new JSONObject();
		responseJson.put("error", message);
		responseJson.serialize(response.getWriter());
	}
}
