/*
 * Abstracts storage of issue rule sets: save and read persist a set, while serialize renders one
 * as text for listing.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import java.io.FileNotFoundException;

import javax.xml.bind.JAXBException;

/**
 * Interface for persisting issue rules
 *
 */
public interface IIssueRulePersistenceProvider {

	void save(IssueRuleSet ruleSet) throws JAXBException, FileNotFoundException;

	IssueRuleSet read() throws JAXBException;

	String serialize(IssueRuleSet ruleSet) throws JAXBException;

}
