package com.ibm.team.build.sample.money.internal.parser.data;

/**
 * This class describe a failure that happened in a testcase.
 *
 */
public class JUnitParserFailureData extends AbstractJUnitParserProblemData {
	/**
	 * Separate type so that setFailureData accepts failures only, never errors.
	 */
	public JUnitParserFailureData(String type, String message) {
		super(type, message);
	}
}
