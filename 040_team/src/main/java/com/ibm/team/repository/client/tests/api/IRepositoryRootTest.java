/*
 * Tests name handling on a repository root. Its suite runs these tests together with the
 * auditable, item-handle and item tests, all fed from one Source whose createSource returns a
 * working copy of the current repository's root. Each test casts getSource() to IRepositoryRoot
 * and skips every check when that is null.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.client.tests.tools.Source;
import com.ibm.team.repository.common.IRepositoryRoot;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IRepositoryRootTest extends ApiTestCase
{


/**
**  test getName
**  @throws Exception
**/
public void test_getName () throws Exception {

        IRepositoryRoot subject = (IRepositoryRoot)getSource();
        if (subject == null)
            return;

        String newName = "new name";

        // A known value is written first so the value read back can be compared with it; equals is
        // called on newName, so a null name fails the assertion instead of throwing
        // NullPointerException.
        subject.setName( newName );
        String name = subject.getName();
        assertTrue( newName.equals( name ));
}

/**
**  test setName
**  @throws Exception
**/
public void test_setNameLjava_lang_String () throws Exception {

        IRepositoryRoot subject = (IRepositoryRoot)getSource();
        if (subject == null)
            return;

        // This test writes nothing and only checks that some name is present.
        String name = subject.getName();
        assertTrue( name != null );
}

public static Test suite() {
    final TestSuite suite = new TestSuite("IRepositoryRootTest");
    suite.addTestSuite(IAuditableTest.class);
    suite.addTestSuite(IItemHandleTest.class);
    suite.addTestSuite(IItemTest.class);
    suite.addTestSuite(IRepositoryRootTest.class);

    // supplies a working copy of the current repository root to the tests in the suite
    new Source(suite) {
        // Declared to throw Exception, so an error while fetching the root or its working copy
        // leaves createSource as an exception.
        @Override
        public Object createSource() throws Exception {
            return getCurrentRepository().root().getWorkingCopy();
        }
    };
    return suite;
}


}
