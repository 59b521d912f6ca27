/*
 * Checks IItem behaviour against whatever object getSource() supplies, so any suite that adds this
 * class runs these methods against its own items. Tests that use the subject cast it to IItem and
 * return early, passing, when it is null. The remaining tests only call warnUnimpl. suite() runs
 * IItemHandleTest first and then these methods.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.common.IItem;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IItemTest extends ApiTestCase
{


/**
**  test accessProfile
**  @throws Exception
**/
public void test_accessProfile () throws Exception {

        // No assertion is made, so JUnit records a pass unless warnUnimpl throws.
        warnUnimpl("Test test_accessProfile not written");
}

/**
**  test getModifiedBy
**  @throws Exception
**/
public void test_getModifiedBy () throws Exception {

        // A non-null source that is not an IItem makes this cast throw ClassCastException, which
        // JUnit reports as an error rather than a failure.
        IItem subject = (IItem)getSource();
        if (subject == null)
            return;

        // The result is discarded, so this test fails only if the call throws.
        subject.getModifiedBy();
}

/**
**  test getOrigin
**  @throws Exception
**/
public void test_getOrigin () throws Exception {

        warnUnimpl("Test test_getOrigin not written");
}

/**
**  test hasHistory
**  @throws Exception
**/
public void test_hasHistory () throws Exception {

        IItem subject = (IItem)getSource();
        if (subject == null)
            return;

	// Both checks run only for items that report history; for any other item nothing is asserted.
	if (subject.hasHistory()) {
            assertTrue("modified", subject.modified() != null);
            assertTrue("modifiedBy", subject.getModifiedBy() != null);
  	}
}

/**
**  test isComplete
**  @throws Exception
**/
public void test_isComplete () throws Exception {

        warnUnimpl("Test test_isComplete not written");
}

/**
**  test isPropertySet
**  @throws Exception
**/
public void test_isPropertySetLjava_lang_String () throws Exception {

        warnUnimpl("Test test_isPropertySetLjava_lang_String not written");
}

/**
**  test modified
**  @throws Exception
**/
public void test_modified () throws Exception {

        // Only the cast is exercised here, so the test fails only when the source is of the wrong
        // type.
        IItem subject = (IItem)getSource();
        if (subject == null)
            return;
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IItemTest");
    suite.addTestSuite(IItemHandleTest.class);
    // addTestSuite collects a class's test methods by reflection and does not call that class's
    // suite() method.
    suite.addTestSuite(IItemTest.class);
    return suite;
}


}
