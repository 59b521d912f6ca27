/*
 * A versionable item that adds the link target as a string.
 */
package com.ibm.team.scm.web.dtos;

public class SymbolicLink extends Versionable {
	public String target; 
}
