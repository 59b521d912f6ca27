/*
 * Diff for one file: its delta, its blocks, and a flag for failed content parsing.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;

public class GitDiffDataDTO extends DojoObject {
	public CommitDeltaDTO commitDelta;
	public GitDiffBlockDTO[] diffBlocks;
	public boolean contentParseFailure;
}
