package com.ibm.team.git.common;

/**
 * Mutable result for one commit. The default constructor leaves the strings and arrays null, the
 * date zero and the flags false, so callers must check before use.
 */
public class CommitSummary {

	private String commitMessage;
	private long commitDateTime;
	private String committerEmail;
	private String committerName;
	private String commitSha1;
	private CommitDelta[] commitDeltas;
	/**
	 * The raw references and the resolved work items are stored separately; nothing keeps the two
	 * arrays the same length or order.
	 */
	private String[] workItemReferences;
	private WorkItemInfo[] workItems;
	private String repoName;
	/**
	 * Each parse-failure flag pairs with the field of the same name. They are set independently,
	 * so a field whose flag is true may still hold a value.
	 */
	private boolean commitMessageParseFailure;
	private boolean committerNameParseFailure;
	private boolean committerEmailParseFailure;
	public CommitSummary() {
	}
	/**
	 * @return the commitMessage
	 */
	public String getCommitMessage() {
		return commitMessage;
	}
	/**
	 * @param commitMessage the commitMessage to set
	 */
	public void setCommitMessage(String commitMessage) {
		this.commitMessage = commitMessage;
	}
	/**
	 * @return the commitDateTime
	 */
	public long getCommitDateTime() {
		return commitDateTime;
	}
	/**
	 * @param commitDateTime the commitDateTime to set
	 */
	public void setCommitDateTime(long commitDateTime) {
		this.commitDateTime = commitDateTime;
	}
	/**
	 * @return the committerEmail
	 */
	public String getCommitterEmail() {
		return committerEmail;
	}
	/**
	 * @param committerEmail the committerEmail to set
	 */
	public void setCommitterEmail(String committerEmail) {
		this.committerEmail = committerEmail;
	}
	/**
	 * @return the committerName
	 */
	public String getCommitterName() {
		return committerName;
	}
	/**
	 * @param committerName the committerName to set
	 */
	public void setCommitterName(String committerName) {
		this.committerName = committerName;
	}
	/**
	 * @return the commitSha1
	 */
	public String getCommitSha1() {
		return commitSha1;
	}
	/**
	 * @param commitSha1 the commitSha1 to set
	 */
	public void setCommitSha1(String commitSha1) {
		this.commitSha1 = commitSha1;
	}
	/**
	 * @return the commitDeltas
	 */
	public CommitDelta[] getCommitDeltas() {
		// Returns the stored array itself, not a copy, so changes made by the caller show through
		// here.
		return commitDeltas;
	}
	/**
	 * @param commitDeltas the commitDeltas to set
	 */
	public void setCommitDeltas(CommitDelta[] commitDeltas) {
		// Stores the caller's array reference as given, including null.
		this.commitDeltas = commitDeltas;
	}
    /**
     * @return the workItemReferences
     */
    public String[] getWorkItemReferences() {
        return workItemReferences;
    }
    /** 
     * @param wiRefs the work item references to set
     */
    public void setWorkItemReferences(String[] wiRefs) {
        this.workItemReferences = wiRefs;
    }
    /**
     * @param workItems the workItems to set
     */
    public void setWorkItems(WorkItemInfo[] workItems) {
        this.workItems = workItems;
    }
    /**
     * @return workItems the linked work items
     */
    public WorkItemInfo[] getWorkItems() {
        return workItems;
    }
    public String getRepoName() {
  		return repoName;
  	}
  	public void setRepoName(String repoName) {
  		this.repoName = repoName;
  	}
	public boolean isCommitMessageParseFailure() {
		return commitMessageParseFailure;
	}
	public void setCommitMessageParseFailure(boolean commitMessageParseFailure) {
		this.commitMessageParseFailure = commitMessageParseFailure;
	}
	public boolean isCommitterNameParseFailure() {
		return committerNameParseFailure;
	}
	public void setCommitterNameParseFailure(boolean committerNameParseFailure) {
		this.committerNameParseFailure = committerNameParseFailure;
	}
	public boolean isCommitterEmailParseFailure() {
		return committerEmailParseFailure;
	}
	public void setCommitterEmailParseFailure(boolean committerEmailParseFailure) {
		this.committerEmailParseFailure = committerEmailParseFailure;
	}
}
