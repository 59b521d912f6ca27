package com.ibm.team.vvc.server.core.migration;

/**
 * Instantiated reflectively, so implementations need a public no-argument constructor.
 */
public interface IMigrationScenario {

	/**
	 * 
	 * @param string
	 *            the logger to use for this extension
	 */
	boolean executeScenario(String string);

}
