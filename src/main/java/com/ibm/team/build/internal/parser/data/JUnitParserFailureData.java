package com.ibm.team.build.internal.parser.data;

/**
 * A failure (an assertion that did not hold) of a parsed JUnit test case.
 */
public class JUnitParserFailureData extends AbstractJUnitParserProblemData {

    /**
     * @param type the type of the failure, such as the assertion error class; must not be empty
     * @param message the failure message, or null
     */
    public JUnitParserFailureData(String type, String message) {
        super(type, message);
    }
}
