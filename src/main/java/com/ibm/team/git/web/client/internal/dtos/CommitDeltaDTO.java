/*
 * One changed file in a commit: old and new file data, a status string, and a flag for a failed
 * file-name parse.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;

public class CommitDeltaDTO extends DojoObject {
	public CommitFileDTO oldFile;
	public CommitFileDTO newFile;
	public String /*enum*/ status;
	public boolean fileNameParseFailure;
}
