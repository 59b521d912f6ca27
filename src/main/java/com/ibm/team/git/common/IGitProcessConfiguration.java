package com.ibm.team.git.common;

/**
 * The Git Repository process operation and action IDs
 * 
 *
 */
public interface IGitProcessConfiguration {

	/**
	 * Operation for registering a Git repository from the
	 * web UI
	 */
	public String REGISTER_OPERATION_ID = "com.ibm.team.scm.git.operation.registering_git_repository";

	/**
	 * Action for registering a Git repository from the
	 * web UI
	 */
	public String REGISTER_SAVE_ACTION_ID = "registering.git.repository.save";

	/**
	 * Action for unregistering a Git repository from the
	 * web UI
	 */
	public String UNREGISTER_ACTION_ID = "registering.git.repository.delete";

    /**
     * Operation for accessing a Git repository from the
     * web UI
     */
    public String ACCESS_OPERATION_ID = "com.ibm.team.process.git.operation.git_repository_access";
    
    /**
     * Action for accessing a Git repository to read its
     * contents
     */
    public String ACCESS_READ_ACTION_ID = "git.repository.access.read";

	/**
	 * Operation for pushing commits to a Git repository
	 */
	public String PUSH_COMMITS_OPERATION_ID = "com.ibm.team.process.git.operation.push";

	/**
	 * Action for pushing new commits to a Git repository
	 */
	public String PUSH_NEW_COMMITS_ACTION = "push.new.commits";

	/**
	 * Action for deleting commits from a Git repository
	 */
	public String PUSH_DELETE_COMMITS_ACTION = "push.delete.commits";

	/**
	 * Action for creating a branch in a Git repository
	 */
	public String PUSH_NEW_BRANCH_ACTION = "push.new.branch";

	/**
	 * Action for deleting a branch in a Git repository
	 */
	public String PUSH_DELETE_BRANCH_ACTION = "push.delete.branch";

	/**
	 * Action for creating a tag in a Git repository
	 */
	public String PUSH_NEW_TAG_ACTION = "push.new.tag";

	/**
	 * Action for deleting a tag in a Git repository 
	 */
	public String PUSH_DELETE_TAG_ACTION = "push.delete.tag";

	/**
	 * Key for the GitRepositoryHandle key in an IProcessContext
	 */
	public String REPO_KEY = "$repo";

	/**
	 * Key for the SHA1 of a commit in an IProcessContext
	 */
	public String COMMIT_SHA1_KEY = "$sha1";
}
