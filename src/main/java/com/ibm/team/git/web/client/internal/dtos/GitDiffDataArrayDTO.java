package com.ibm.team.git.web.client.internal.dtos;

/**
 * Class which stores the diff data for an array of resources as an array of GitDiffDataDTO classes
 */
public class GitDiffDataArrayDTO {
	/**
	 * buildDetailsFrom tolerates null contents and then maps no files.
	 */
	public GitDiffDataDTO[] contents;
}
