package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.enterprise.buildablesubset.common.impl.DefaultBuildSubsetRuleParser;
import com.ibm.team.enterprise.buildablesubset.common.impl.SubsetBuildSubsetRuleParser;
import com.ibm.team.enterprise.buildablesubset.common.impl.SubsetBuildSubsetRuleParser2;
import com.ibm.team.enterprise.buildablesubset.common.impl.WorkItemBuildSubsetRuleParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared, ordered list of rule parsers. Callers reach it only through getInstance(), so
 * every lookup sees the same parsers in the same order.
 */
public class BuildSubsetRuleParserFactory {
	
	private static BuildSubsetRuleParserFactory instance = null;
	/**
	 * List order sets precedence. Both getParser overloads return the first parser that accepts
	 * the input, so a parser later in the list is used only when none before it accepts.
	 */
	private List<IBuildSubsetRuleParser> parsers = new ArrayList<IBuildSubsetRuleParser>();

	private BuildSubsetRuleParserFactory() {
		// The order of these matters: the first parser that accepts a rule is used
		parsers.add(new DefaultBuildSubsetRuleParser());
		parsers.add(new WorkItemBuildSubsetRuleParser());
		parsers.add(new SubsetBuildSubsetRuleParser());
		parsers.add(new SubsetBuildSubsetRuleParser2());
	}
	
	/**
	 * Builds the factory on the first call and returns that same instance on every later call.
	 */
	public static BuildSubsetRuleParserFactory getInstance() {
		if (instance == null) {
			instance = new BuildSubsetRuleParserFactory();
		}
		return instance;
	}

	/**
	 * This method will select and return the IBuildSubsetRuleParser that will be able
	 * to parse the specified IBuildSubsetRule.
	 * 
	 * @param rule - instance of IBuildSubsetRule
	 * @return IBuildSubsetRuleParser that can parser the specified IBuildSubsetRule
	 */
	public IBuildSubsetRuleParser getParser(IBuildSubsetRule rule) {
		for (IBuildSubsetRuleParser parser : parsers) {
			if (parser.canParseRule(rule)) {
				return parser;
			}
		}
		// Null means no registered parser accepts the rule, so callers must check before use.
		return null;
	}

	/**
	 * This method will select and return the IBuildSubsetRuleParser that will be able
	 * to parse the specified build subset rule content.
	 * 
	 * @param ruleContent - Content of a build subset rule
	 * @return IBuildSubsetRuleParser that can parser the specified rule content.
	 */
	public IBuildSubsetRuleParser getParser(String ruleContent) {
		// Same first-match search as getParser(IBuildSubsetRule), applied to raw rule content.
		// Null is returned when nothing accepts it.
		for (IBuildSubsetRuleParser parser : parsers) {
			if (parser.canParseRule(ruleContent)) {
				return parser;
			}
		}
		return null;
	}
}
