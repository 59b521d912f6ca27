package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for ExtensionReader, one method per member. Each method is named after its member, with
 * the parameter types appended in the same encoded form as the other test classes.
 */
public class ExtensionReaderTest extends ApiTestCase {

    /**
     * Test method for
     * {@link ExtensionReader#ExtensionReader(java.lang.String, java.lang.String)}
     *
     * @throws Exception
     */
    public void test_ConstructorLjava_lang_StringLjava_lang_String() throws Exception {
        warnUnimpl("Test test_ConstructorLjava_lang_StringLjava_lang_String not written");
    }

    /**
     * Test method for
     * {@link ExtensionReader#getPluginId(org.eclipse.core.runtime.IConfigurationElement)}
     *
     * @throws Exception
     */
    public void test_getPluginIdLorg_eclipse_core_runtime_IConfigurationElement() throws Exception {
        // The Eclipse IConfigurationElement parameter shows in the name as
        // org_eclipse_core_runtime_IConfigurationElement.
        warnUnimpl("Test test_getPluginIdLorg_eclipse_core_runtime_IConfigurationElement not written");
    }

    /**
     * Test method for
     * {@link ExtensionReader#readElement(org.eclipse.core.runtime.IConfigurationElement)}
     *
     * @throws Exception
     */
    public void test_readElementLorg_eclipse_core_runtime_IConfigurationElement() throws Exception {
        warnUnimpl("Test test_readElementLorg_eclipse_core_runtime_IConfigurationElement not written");
    }

    /**
     * Test method for
     * {@link ExtensionReader#readRegistry()}
     *
     * @throws Exception
     */
    public void test_readRegistry() throws Exception {
        warnUnimpl("Test test_readRegistry not written");
    }

    /**
     * Create a suite of tests
     *
     * @return a test suite
     */
    public static Test suite() {
        // The string is the suite's display name. The //$NON-NLS-1$ marker tells the Eclipse
        // string externalization check to skip this literal.
        TestSuite suite = new TestSuite("ExtensionReaderTest"); //$NON-NLS-1$
        suite.addTestSuite(ExtensionReaderTest.class);
        return suite;
    }
}
