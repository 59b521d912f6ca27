/*
 * Holds a single JUnit 3 test for the item type registry lookup, which only calls warnUnimpl with
 * its own name and asserts nothing; suite() runs this class alone.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IItemType_IRegistryTest extends ApiTestCase
{


/**
**  test getItemType
**  @throws Exception
**/
public void test_getItemTypeLjava_lang_StringLjava_lang_String () throws Exception {

        // Passes unless warnUnimpl throws.
        warnUnimpl("Test test_getItemTypeLjava_lang_StringLjava_lang_String not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IItemType_IRegistryTest");
    suite.addTestSuite(IItemType_IRegistryTest.class);
    return suite;
}


}
