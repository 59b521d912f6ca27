/*
 * Groups the publish API test classes into a single JUnit 3 suite that runs in the order they are
 * added, from resources through the ETL tests.
 */
package com.ibm.rdm.client.api.tests.publish;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PublishTestSuite extends TestSuite {

	public PublishTestSuite() {
        addTestSuite(ResourcesTest.class); 
        addTestSuite(TextTest.class);
        addTestSuite(TermsTest.class);
        addTestSuite(CollectionsTest.class);
        addTestSuite(CommentsTest.class);
        addTestSuite(ReviewsTest.class);
        addTestSuite(RevisionsTest.class);
        addTestSuite(PrintModulesTest.class);
        addTestSuite(PublishPrintViewsTest.class);
        addTestSuite(PublishCustomProjectTests.class);
        addTestSuite(PublishETLTests.class);
	}


    /**
     * Entry point that JUnit 3 runners look up to build this suite.
     */
    public static Test suite()
    {
        return new PublishTestSuite();
    }
}
