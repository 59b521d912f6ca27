/*
 * One side of a file change: its name, a binary flag and a mode string.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;

public class CommitFileDTO extends DojoObject {
	public String fileName;
	public boolean isBinary;
	public String mode;
}
