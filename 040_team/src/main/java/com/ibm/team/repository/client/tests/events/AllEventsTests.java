/*
 * Groups the seven event test classes into one JUnit 3 suite; a runner calls the static suite()
 * method, which returns a fresh instance whose constructor registers each class.
 */
package com.ibm.team.repository.client.tests.events;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllEventsTests extends TestSuite {

    public AllEventsTests() {
        super();

        addTestSuite(BasicEventsTest.class);
        addTestSuite(RepositoryServiceEventsTest.class);
        addTestSuite(ItemManagerEventsTest.class);
        addTestSuite(ProgrammingModelEventsTest.class);
        addTestSuite(StatisticsEventsTest.class);
        addTestSuite(ChangeEventsTest.class);
        addTestSuite(DeclarativeListenerTest.class);
    }

    public static Test suite() {
        return new AllEventsTests();
    }

}
