package com.ibm.team.build.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed JUnit test cases of one test class within a test suite, with their totals.
 */
public class JUnitParserTestClassData {
    private final String fTestClassName;
    private final int fOrdinal;
    private final List<JUnitParserTestCaseData> fTestCases = new ArrayList<JUnitParserTestCaseData>();

    /**
     * @param testClassName Name of the test class; must not be empty.
     * @param ordinal Position of the class in its test suite, from 1.
     */
    public JUnitParserTestClassData(String testClassName, int ordinal) {
        ValidationHelper.validateNotEmpty("testClassName", testClassName); //$NON-NLS-1$
        fTestClassName = testClassName;
        fOrdinal = ordinal;
    }

    /**
     * Adds a test case to the class; it takes the next position (the first case added is 1).
     */
    public void addTestCase(JUnitParserTestCaseData testCase) {
        ValidationHelper.validateNotNull("testCase", testCase); //$NON-NLS-1$
        fTestCases.add(testCase);
        testCase.setOrdinal(fTestCases.size());
    }

    public String getTestClassName() {
        return fTestClassName;
    }

    public int getOrdinal() {
        return fOrdinal;
    }

    /**
     * @return The test cases, in the order they were added.
     */
    public JUnitParserTestCaseData[] getTestCases() {
        return fTestCases.toArray(new JUnitParserTestCaseData[fTestCases.size()]);
    }

    public int getTestCount() {
        return fTestCases.size();
    }

    public int getFailureCount() {
        int count = 0;
        for (JUnitParserTestCaseData testCase : fTestCases) {
            if (testCase.isFailure()) {
                count++;
            }
        }
        return count;
    }

    public int getErrorCount() {
        int count = 0;
        for (JUnitParserTestCaseData testCase : fTestCases) {
            if (testCase.isError()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return The time its test cases took together, in milliseconds.
     */
    public long getTimeTaken() {
        long total = 0;
        for (JUnitParserTestCaseData testCase : fTestCases) {
            total += testCase.getTimeTaken();
        }
        return total;
    }
}
