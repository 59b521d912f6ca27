package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * BuildSubsetRuleParserFactory returns the first registered parser whose canParseRule accepts the
 * rule object or its raw content.
 */
public interface IBuildSubsetRuleParser {
	
	/**
	 * Output rule as JSON representation for JSP
	 * @param rule
	 */
	String toJSON(IBuildSubsetRule rule);
	
	/**
	 * Parse the JSON representation of a rule and return the proper rule object for this specific content.
	 *
	 * @param ruleContent
	 */
	IBuildSubsetRule parseRule(String ruleContent) throws TeamRepositoryException;	
	
	/**
	 * True if the parser can parse this rule object
	 * @param rule
	 */
	boolean canParseRule(IBuildSubsetRule rule);
	
	/**
	 * 
	 * True if the parser can parse a rule content
	 * @param rule
	 */
	boolean canParseRule(String rule);
	
}
