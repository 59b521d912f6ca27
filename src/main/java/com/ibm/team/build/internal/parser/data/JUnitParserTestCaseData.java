package com.ibm.team.build.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

/**
 * The data of one parsed JUnit test case: its name, its class, the time it took and the failure or
 * error it ended with, if any.
 */
public class JUnitParserTestCaseData {
    private final String fName;
    private final String fTestClassName;
    private final long fTimeTaken;
    private int fOrdinal;
    private JUnitParserFailureData fFailureData;
    private JUnitParserErrorData fErrorData;

    /**
     * @param name Name of the test case (its method); must not be empty.
     * @param testClassName Name of the class of the test case; must not be empty.
     * @param timeTaken Time the test case took, in milliseconds.
     * @throws IllegalArgumentException Thrown if a name is empty.
     */
    public JUnitParserTestCaseData(String name, String testClassName, long timeTaken) throws IllegalArgumentException {
        ValidationHelper.validateNotEmpty("name", name); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("testClassName", testClassName); //$NON-NLS-1$
        fName = name;
        fTestClassName = testClassName;
        fTimeTaken = timeTaken;
    }

    public String getName() {
        return fName;
    }

    public String getTestClassName() {
        return fTestClassName;
    }

    /**
     * @return Time taken in milliseconds.
     */
    public long getTimeTaken() {
        return fTimeTaken;
    }

    /**
     * @return The position of the test case in its test class, from 1; 0 until it is added to one.
     */
    public int getOrdinal() {
        return fOrdinal;
    }

    public void setOrdinal(int ordinal) {
        fOrdinal = ordinal;
    }

    /**
     * @return The failure of the test case, or null if it did not fail.
     */
    public JUnitParserFailureData getFailureData() {
        return fFailureData;
    }

    public void setFailureData(JUnitParserFailureData failureData) {
        fFailureData = failureData;
    }

    /**
     * @return True if the test case failed.
     */
    public boolean isFailure() {
        return fFailureData != null;
    }

    /**
     * @return The error of the test case, or null if it raised none.
     */
    public JUnitParserErrorData getErrorData() {
        return fErrorData;
    }

    public void setErrorData(JUnitParserErrorData errorData) {
        fErrorData = errorData;
    }

    /**
     * @return True if the test case raised an error.
     */
    public boolean isError() {
        return fErrorData != null;
    }
}
