package com.ibm.team.build.sample.money.internal.parser.data;

/**
 * This class describes an error that happened in a testcase.
 *
 */
public class JUnitParserErrorData extends AbstractJUnitParserProblemData {
	/**
	 * Same data as a failure; the separate type lets callers tell errors from failures.
	 */
	public JUnitParserErrorData(String type, String message) {
		super(type, message);
	}
}
