package com.ibm.team.build.internal.parser.data;

/**
 * An error (an unexpected exception) that a parsed JUnit test case or test suite raised.
 */
public class JUnitParserErrorData extends AbstractJUnitParserProblemData {

    /**
     * @param type the type of the error, such as the exception class; must not be empty
     * @param message the error message, or null
     */
    public JUnitParserErrorData(String type, String message) {
        super(type, message);
    }
}
