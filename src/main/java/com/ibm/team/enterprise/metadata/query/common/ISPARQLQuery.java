/*
 * Contract for objects that render themselves as SPARQL text; SPACING is the four-space separator
 * used in generated fragments.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.dependency.util.Constants;

public interface ISPARQLQuery extends Constants {

	public static final String SPACING = "    ";
	
    public String getSPARQLString();

}
