/*
 * Holds the text lines of one comment block in a list that callers fill through its getter.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.List;

public class JclResultComment implements IJclResultComment {
	private final List<String> comments = new ArrayList<String>();

	public final List<String> getComments() {
		return comments;
	}
	
}
