/*
 * Commit summary that buildSummaryFrom parses from JSON: sha, committer, message, time as a long,
 * changed files, linked work items, and a parse-failure flag per text field.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;

public class GitCommitSummaryDTO extends DojoObject {

	public String commitSha1;
	public String committerName;
	public String committerEmail;
	public String commitMessage;
	public long commitDateTime;
	public CommitDeltaDTO[] commitDeltas;
	public WorkItemInfoDTO[] workItems;
	public String repoName;
	public boolean committerNameParseFailure;
	public boolean committerEmailParseFailure;
	public boolean commitMessageParseFailure;
	
}
