/*
 * Contract for an operator that renders an attribute expression as SPARQL, lists the prefixes it
 * needs and says whether a filter is required.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.util.List;

public interface IFilterRestriction{

	public String generateSPARQL(AttributeExpression expr);
	
	public List<String> getPrefixes();
	
	public boolean isFilterRequired();
}
