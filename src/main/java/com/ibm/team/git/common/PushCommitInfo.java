/*
 * Describes one push to a Git repository: the base and end revision SHA-1s, the pushing user, the
 * remote ref, an operation hint, the pushed commits and a work item service. getActionFromHint
 * turns a hint string into the matching push action ID from IGitProcessConfiguration, or into
 * null.
 */
package com.ibm.team.git.common;

import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Arrays;
import java.util.List;

public class PushCommitInfo {
	
	/**
	 * Nested commit record with public fields and no constructor, separate from the top-level
	 * CommitInfo class of the same name in this package.
	 */
	public  static  class CommitInfo {
		public String commitSha1;
		public String commitComment;
		public String committerName;
		public String committerEmail;
		
	}
	
	public static String BRANCH_CREATE = "branch_create";
	public static String BRANCH_DELETE = "branch_delete";
	public static String TAG_CREATE   =  "tag_create";
	public static String TAG_DELETE   =  "tag_delete";
	public static String COMMIT_DELETE = "commit_delete";
	public static String COMMIT_ADD = "commit_add";
	
	
	/**
	 * Copies the hint values when the class loads, so getActionFromHint checks membership against
	 * these captured strings.
	 */
	private static List<String> OPERATION_HINTS = Arrays.asList(BRANCH_CREATE, BRANCH_DELETE, TAG_CREATE, TAG_DELETE, COMMIT_ADD, COMMIT_DELETE);
	
	public String gitUser = null;
	public String remoteRef = null;
	public CommitInfo [] commitInfo = null;
	public String baseRevSha1 = null;
	public String endRevSha1 = null;
	public String opHint = null;
	public IWorkItemServer wiService; // work item service
	
	public PushCommitInfo(String baseRevSha1, String endRevSha1, String gitUser, String remoteRef, String opHint, CommitInfo [] commitInfo, IWorkItemServer wiService) {
		this.baseRevSha1 = baseRevSha1;
		this.endRevSha1 = endRevSha1;
		this.gitUser = gitUser; 
		this.remoteRef = remoteRef;
		this.opHint = opHint;
		this.commitInfo = commitInfo;
		this.wiService = wiService;
	}
	
	/**
	 * Null, empty or unlisted hints return null before any mapping; otherwise each listed hint
	 * maps to one action, e.g. "tag_delete" gives "push.delete.tag". Matching uses exact,
	 * case-sensitive string equality.
	 */
	public static String getActionFromHint(String opHint) {
		if (StringUtils.IsNullOrEmpty(opHint) || !OPERATION_HINTS.contains(opHint)) {
			return null;
		}
		if (StringUtils.areEqual(BRANCH_CREATE, opHint))
			return IGitProcessConfiguration.PUSH_NEW_BRANCH_ACTION;
		if (StringUtils.areEqual(BRANCH_DELETE, opHint))
			return IGitProcessConfiguration.PUSH_DELETE_BRANCH_ACTION;
        if (StringUtils.areEqual(TAG_CREATE, opHint))
        	return IGitProcessConfiguration.PUSH_NEW_TAG_ACTION;
       if (StringUtils.areEqual(TAG_DELETE, opHint))
    	   return IGitProcessConfiguration.PUSH_DELETE_TAG_ACTION;
       if (StringUtils.areEqual(COMMIT_DELETE, opHint))
    	   return IGitProcessConfiguration.PUSH_DELETE_COMMITS_ACTION;
       if (StringUtils.areEqual(COMMIT_ADD, opHint))
    	   return IGitProcessConfiguration.PUSH_NEW_COMMITS_ACTION;
       return null; // should never happen
	}
}
