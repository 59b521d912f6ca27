package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;

public class GitUtils {
	
    private static final Log _trace = GitCommonPlugin.getComponentLogger();

	public static String Z40 = "0000000000000000000000000000000000000000";
	public static String TAG_PREFIX = "refs/tags/";
	
	private static String BUG_KEY = "bug";
	private static String TASK_KEY = "task";
	private static String DEFECT_KEY = "defect";
	private static String WORKITEM_KEY = "workitem";

	/**
	 * Entries are lowercase because tokens are lower-cased before lookup.
	 */
	private static List<String> KEYS = Arrays.asList(BUG_KEY, TASK_KEY, DEFECT_KEY, WORKITEM_KEY);
	private static List<Character> PCHARS = Arrays.asList(',', ':', ';');

	private static String ADD_BUILD_LINK = "L";
	private static String ADD_BUILD_COMMENT = "C";
	private static String ADD_BUILD_LINK_COMMENT = "CL";

	//
	// Check PushCommitInfo to see if the branch is new (i.e. Z40 as basRevSha1)
	// 
	public static boolean isCommitOnNewBranch(PushCommitInfo pci) {

		if (pci != null
				&& pci.baseRevSha1 != null
				&& pci.baseRevSha1.equals(Z40)) {
			return true;
		}

		return false;
	}

	//
	// Check PushCommitInfo to see if a existing branch is being deleted (i.e. Z40 as endRevSha1)
	//
	public static boolean isPushDeleteBranch(PushCommitInfo pci) {

		if (pci != null
				&& pci.endRevSha1 != null
				&& pci.endRevSha1.equals(Z40)) {
			return true;
		}

		return false;
	}

	//
	// Check PushCommitInfo to see if a tag is being created i.e. refs/tags
	//
	public static boolean isRefaTag(PushCommitInfo pci) {
		if (pci != null 
				&& pci.remoteRef != null
				&& pci.remoteRef.startsWith(TAG_PREFIX)) {
			return true;
		}

		return false;
	}

	//
	// Check PushCommitInfo to determine if the commit array is missing or empty.
	//
	public static boolean isPushDeleteCommit(PushCommitInfo pci) {
		// A null pci gives false, even though it carries no commits.
		if (pci != null
				&& (pci.commitInfo == null || pci.commitInfo.length == 0)) {
			return true;
		}

		return false;
	}

	public static String[] getWorkItemsFromCommitComment(String commitComment) {
		return getWorkItemsFromCommitComment(commitComment, " ");
	}
	
	
	/**
	 * Look for workItems given in a commit comment. Syntax is:<br/>
	 * bug wi # <br/>
	 * defect wi # <br/>
	 * task wi # <br/>
	 * workItem wi # <br/>
	 * <br/>
	 * workitem must be proceeded by white space, be either comma or colon separated, or all on individual lines. Ex.<br/>
	 * git commit -m "stuff bug: 54 "<br/>
	 * <br/>
	 * @param commitComment
	 * @param regex separator used to split the comment into tokens
	 * @return String[] list of workitem ids or null
	 */
	public static String[] getWorkItemsFromCommitComment(String commitComment, String regex) {
		List<String> wiList = getWorkItemList(commitComment, regex);

		if (wiList != null) {
			List<String> tList = new ArrayList<String>(wiList.size());
			for(String wi: wiList) {
				try {
					// The parse only validates the id; the original string is kept. Tokens that
					// are not numbers, or that exceed the int range, are logged and dropped.
					Integer.parseInt(wi);
					tList.add(wi);
				} catch (NumberFormatException e) {
		            _trace.error("GitUtils.getWorkItemsFromCommitComment(): invalid number", e); //$NON-NLS-1$
				}
			}
			
			// Gives null, never an empty array, when no id survives.
			if (tList.size() > 0)
			{	
				String[] wiIds = new String[tList.size()];
				tList.toArray(wiIds);

				if (_trace.isDebugEnabled()) {
		            _trace.debug(String.format("GitUtils.getWorkItemsFromCommitComment(): workitems = %s", Arrays.toString(wiIds)));
				}

				return wiIds;
			}
		}

		_trace.debug("GitUtils.getWorkItemsFromCommitComment(): returning null");
		return null;
	}
	
	/**
	 * Search the given comment for evidence that a work item or a list of work items is 
	 * being hinted at. This is not a guarantee that these work items exist or are assocaited to the branch,
	 * this is the first pass on filtering work item hints.
	 *
	 * @see {@link GitUtils#getWorkItemsFromCommitComment(String)} for details of comment syntax. 
	 * 
	 * @param comment
	 * @param wiService - need a valid IWorkItemServer or null
	 * @return true if work item or work items are found in commit comment.
	 */
	public static boolean isWorkitemHintGiven(String comment, IWorkItemServer wiService) {
		if (comment != null) {
			List<String> wiList = getWorkItemList(comment);

			// No keyword found means no hint.
			if (wiList.size() <= 0)
				return false;

			int vCount = 0;      // number of valid workitems (work item id is really a integer)

			for(String wi: wiList) {
				
				try {
					int wId = Integer.parseInt(wi);
					// With a null service, ids are only parsed and vCount stays 0, so the method
					// returns false.
					if (wiService != null) {

						IWorkItem workItem = wiService.findWorkItemById(wId, IWorkItem.DEFAULT_PROFILE, new NullProgressMonitor());
						// The first id that resolves ends the search with true. A non-numeric
						// token is skipped, but a numeric id that does not resolve makes the whole
						// result false, even if a later id is valid.
						if (workItem != null && workItem.getId() == wId) {
							// at least one valid work item id means we hint got give work item reference.
							vCount++;
							break;
						} else {
							// at least one work item id is not valid treat it as if everyone is invalid
							return false;
						}
					}

				} catch (TeamRepositoryException e) {
					//
					// Treat a failed lookup as no work item found
					//
					return false;
				} catch (NumberFormatException e) {
					// work item given isn't number so ignore the potential keyword and continue looking for keywords in the comment i.e. patterns  "keyword: WI #"
				} 
			}

			if (vCount > 0) {
				return true;
			}
		}
		return false;
	}
	
	private static List<String> getWorkItemList(String comment) {
		return getWorkItemList(comment, " ");
	}
	private static List<String> getWorkItemList(String comment, String regex) {
		List<String> wiList = new ArrayList<String>();

		if ( comment != null) {
			// Removes one double quote at each end. Tabs and line breaks become spaces so that the
			// default " " separator also splits keywords written on separate lines.
			comment = comment.replaceAll("^\"|\"$", "");
			comment = comment.replaceAll("[\t\n\r]", " ");

			String[] tokens = comment.split(regex);

			int len = tokens.length;

			for (int i=0; i < len; i++) {
				// Keyword matching ignores case, and the next token is taken as the id. A keyword
				// in the last position is skipped. Example: "fix bug 54, task 7" split on " "
				// yields "54" and "7".
				if (KEYS.contains(tokens[i].toLowerCase()) && i+1 < len) {
					String token = tokens[i+1].trim();

					// Determine if last character has one of the allowable separation characters. 
					if (!token.isEmpty() && PCHARS.contains(token.charAt(token.length()-1))){
						token = token.substring(0,token.length()-1);
					}

					wiList.add(token);
				}
			}

			return wiList;
		}

		return wiList;
	}
	
    public static boolean shouldAddBuildLink(String option) {
        // "CL" turns on both the link and the comment. The option must match exactly, including
        // case.
        if (option != null && (ADD_BUILD_LINK.equals(option) || ADD_BUILD_LINK_COMMENT.equals(option))) {
            return true;
        }
        return false;
    }

    public static boolean shouldAddBuildLinkComment(String option) {
        if (option != null && (ADD_BUILD_COMMENT.equals(option) || ADD_BUILD_LINK_COMMENT.equals(option))) {
        	return true;
        }
        return false;
    }

}
