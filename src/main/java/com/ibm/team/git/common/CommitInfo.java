/*
 * Holds the identifying and descriptive strings of one commit: the repository key, SHA-1, optional
 * commit URL, message, committer name and e-mail, and creation date. Each field starts as null and
 * is set by one of the two constructors. After that, any field can be read or replaced through
 * plain getters and setters that do no checking or conversion.
 */
package com.ibm.team.git.common;

public class CommitInfo {
	
	private String repositoryKey = null; 
	private String commitSha1 = null;
	private String commitComment = null;
	private String committerName = null;
	private String committerEmail = null;
	private String creationDate = null;
	private String commitUrl = null;
	
	/**
	 * Delegates to the seven-argument constructor with a null commit URL, so getCommitUrl returns
	 * null until setCommitUrl is called.
	 */
	public CommitInfo(String repoKey, String commitSha1, String commitComment, String committerName, String committerEmail, String creationDate) {
		this(repoKey, commitSha1, null, commitComment, committerName, committerEmail, creationDate);
	}
	
	/**
	 * The URL sits third, between the SHA-1 and the message, so callers must not shift their
	 * arguments when switching constructors; every value is stored as given, null included.
	 */
	public CommitInfo(String repoKey, String commitSha1, String commitUrl, String commitComment, String committerName, String committerEmail, String creationDate) {
		this.repositoryKey = repoKey;
		this.commitSha1 = commitSha1; 
		this.commitUrl = commitUrl;
		this.commitComment = commitComment;
		this.committerName = committerName;
		this.committerEmail = committerEmail;
		this.creationDate = creationDate;
	}
	
	public String getRepositoryKey() {
		return repositoryKey;
	}
	public void setRepositoryKey(String repositoryKey) {
		this.repositoryKey = repositoryKey;
	}
	public String getCommitSha1() {
		return commitSha1;
	}
	public void setCommitSha1(String commitSha1) {
		this.commitSha1 = commitSha1;
	}
	
	public String getCommitUrl() {
		return this.commitUrl;
	}
	
	public void setCommitUrl(String commitUrl) {
		this.commitUrl = commitUrl;
	}
	
	public String getCommitComment() {
		return commitComment;
	}
	public void setCommitComment(String commitComment) {
		this.commitComment = commitComment;
	}
	public String getCommitterName() {
		return committerName;
	}
	public void setCommitterName(String committerName) {
		this.committerName = committerName;
	}
	public String getCommitterEmail() {
		return committerEmail;
	}
	public void setCommitterEmail(String committerEmail) {
		this.committerEmail = committerEmail;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
}
