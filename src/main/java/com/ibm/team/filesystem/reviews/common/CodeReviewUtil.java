/*
 * Static helpers for code reviews. They order issues by number while tolerating nulls, and compare
 * category, issue type and resolution strings with null-safe equality. They also build an absolute
 * link to a review, optionally pointing at one issue, and pick the last merge state of a change.
 * The nested cache lazily records, per project area and work item type, whether the code review
 * presentation is present. Apart from the logger, the helpers share no state; each cache instance
 * keeps its own map.
 */
package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.dto.IConsolidatedChangeInfo;
import com.ibm.team.scm.common.dto.IConsolidatedStateInfo;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

public class CodeReviewUtil {
	/**
	 * The presentation ID of the codereview service. 
	 */
	private final static String CODE_REVIEW_PRESENTATION_ID="com.ibm.team.filesystem.kind.codeReview"; //$NON-NLS-1$
	
	private final static Log logger = LogFactory.getLog(CodeReviewUtil.class);
	

	public static Comparator<IIssue> getIssueNumberComparator(){
		return new Comparator<IIssue>() {
			public int compare(IIssue object1, IIssue object2) {
				if(object1==null && object2==null)
					return 0;
				else if(object1==null)
					return -1;
				else if(object2==null)
					return 1;
				// Orders by subtraction: issue 3 against issue 7 yields -4, so lower numbers sort
				// first, and the checks above place a null before any non-null issue.
				return object1.getIssueNumber() - object2.getIssueNumber(); 
			}
		};
	}
	 
	/**
	 * Returns true when both values are null and false when only one is; otherwise String.equals
	 * decides, so "a" matches "a" but not "A".
	 */
	public static boolean categoryEqual(String category, String otherCategory) {		
		if (category == null) {
			if (otherCategory == null) {
				return true;
			}
			return false;
		}

		return category.equals(otherCategory);
	}

	/**
	 * Uses the same null handling as categoryEqual, applied to issue types.
	 */
	public static boolean issueTypeEqual(String issueType, String otherIssueType) {		
		if (issueType == null) {
			if (otherIssueType == null) {
				return true;
			}
			return false;
		}

		return issueType.equals(otherIssueType);
	}

	public static boolean resolutionEqual(String resolution, String otherResolution) {		
		if (resolution == null) {
			if (otherResolution == null) {
				return true;
			}
			return false;
		}

		return resolution.equals(otherResolution);
	}
	
	/**
	 * Builds the query text "fileId=<versionable uuid>&issueId=<issue uuid>" and drops the fileId
	 * pair when the issue has no versionable; a null issue gives no query text at all.
	 */
	public static String makeCodeReviewUri(String requestUri, ICodeReview codeReview, IIssue issue) {

		String issueInfo;

		if (issue == null) {
			issueInfo = null;
		} else {
			StringBuilder buf = new StringBuilder();
			if (issue.getVersionable() != null) {
				buf.append("fileId="); //$NON-NLS-1$
				buf.append(issue.getVersionable().getItemId().getUuidValue());
				buf.append("&");		 //$NON-NLS-1$
			}
			buf.append("issueId="); //$NON-NLS-1$
			buf.append(issue.getIssueId().getUuidValue());
			issueInfo = buf.toString(); 
		}

		// Combines the review item, the request URI and the optional query text into a location,
		// which is then made absolute and rendered as an ASCII string.
		Location reviewLocation = Location.itemLocation(codeReview, requestUri, issueInfo, null);

		return reviewLocation.toAbsoluteUri().toASCIIString();
	}
	
	public static class CodeReviewPresentationCache {
		/**
		 * The outer key is the project area, the inner key is the work item type, and the value
		 * records whether that type carries the code review presentation.
		 */
		private Map<IProjectAreaHandle, Map<String, Boolean>> codeReviewPresentationCache = new HashMap<IProjectAreaHandle, Map<String,Boolean>>();

		public boolean hasCodeReviewPresentation(IWorkItem workItem, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException { 
			IProjectAreaHandle pa = workItem.getProjectArea();
			// The inner map is created on the first lookup for a project area and reused by later
			// lookups.
			Map<String, Boolean> workItemTypeMap = codeReviewPresentationCache.get(pa);
			if (workItemTypeMap == null) {
				workItemTypeMap = new HashMap<String, Boolean>();
				codeReviewPresentationCache.put(pa, workItemTypeMap);
			}
			
			String workItemType = workItem.getWorkItemType();
			Boolean isCodeReviewEnabled = workItemTypeMap.get(workItemType);
			// Only a cache miss calls isPresentationInWorkItemType. A failure is logged and cached
			// as false, so this cache instance never retries that type.
			if (isCodeReviewEnabled == null) {
				try {
					isCodeReviewEnabled = workItemCommon.isPresentationInWorkItemType(CODE_REVIEW_PRESENTATION_ID, pa, workItemType, monitor);
				} catch(TeamRepositoryException ex) {
					logger.error("Error in checking whether code review is enabled or not for the workitem type '" + workItemType + "' in the project area '" + pa.getItemId().getUuidValue() + "'" , ex); 
					isCodeReviewEnabled = false;
				}
				workItemTypeMap.put(workItemType, isCodeReviewEnabled);
			}
			return isCodeReviewEnabled.booleanValue();	
		}
	}

	/**
	 * Returns null when the list is missing, empty or ends in a null entry; otherwise returns the
	 * final element, for example index 2 of three merge states.
	 */
	public static IConsolidatedStateInfo findLastMergeState(IConsolidatedChangeInfo changeInfo) {
		List<IConsolidatedStateInfo> mergeStates = changeInfo.getMergeStates();
		if (mergeStates == null || mergeStates.isEmpty()) return null;
		if (mergeStates.get(mergeStates.size()-1) == null) return null;
		return mergeStates.get(mergeStates.size()-1);
	}


}
