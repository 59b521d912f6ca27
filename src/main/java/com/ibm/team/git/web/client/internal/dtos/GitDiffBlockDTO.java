/*
 * One diff block: a hunk string and the diff lines under it.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;

public class GitDiffBlockDTO extends DojoObject {
	public String hunk;
	public GitDiffLineDTO[] diffLines;
}
