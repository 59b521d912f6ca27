/*
 * Builds a JUnit suite holding only ProgressTest, available both as a subclass instance and
 * through suite().
 */
package com.ibm.team.repository.client.tests.progress;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllProgressTests extends TestSuite {

    public AllProgressTests() {
        super();
        addTestSuite(ProgressTest.class);
    }

    public static Test suite() {
        return new AllProgressTests();
    }

}
