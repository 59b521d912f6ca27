/*
 * Holds a list of JclStatement objects that starts empty, and getStatements returns that same
 * list, so callers add to it directly.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.List;

public class JclPreParsed {

	List<JclStatement> statements;
	
	public JclPreParsed() {
		statements = new ArrayList<JclStatement>();
	}
	
	/**
	 * @return the statements
	 */
	public final List<JclStatement> getStatements() {
		return statements;
	}
	
}
