package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests all the methods in the interface class
 * {@link IAccessProfile}.
 */
public class IAccessProfileTest extends ApiTestCase {

    /**
     * Test method for
     * {@link IAccessProfile#addAttribute(com.ibm.team.core.IItemType, java.lang.String)}
     *
     * @throws Exception
     */
    public void test_addAttributeLcom_ibm_team_core_IItemTypeLjava_lang_String() throws Exception {
        // Parameter types follow the method name as "L" plus the qualified class name with dots
        // turned into underscores, so this covers addAttribute(IItemType, String).
        warnUnimpl("Test test_addAttributeLcom_ibm_team_core_IItemTypeLjava_lang_String not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#basicProfile()}
     *
     * @throws Exception
     */
    public void test_basicProfile() throws Exception {
        // Methods with no parameters carry no suffix.
        warnUnimpl("Test test_basicProfile not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#containsAttribute(com.ibm.team.core.IItemType, java.lang.String)}
     *
     * @throws Exception
     */
    public void test_containsAttributeLcom_ibm_team_core_IItemTypeLjava_lang_String() throws Exception {
        warnUnimpl("Test test_containsAttributeLcom_ibm_team_core_IItemTypeLjava_lang_String not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#containsAttributes(com.ibm.team.core.IItemType[$], java.lang.String)}
     *
     * @throws Exception
     */
    public void test_containsAttributesLcom_ibm_team_core_IItemType$Ljava_lang_String() throws Exception {
        // "$" after a type marks an array, so this covers containsAttributes(IItemType[], String).
        warnUnimpl("Test test_containsAttributesLcom_ibm_team_core_IItemType$Ljava_lang_String not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#extensionProfile()}
     *
     * @throws Exception
     */
    public void test_extensionProfile() throws Exception {
        warnUnimpl("Test test_extensionProfile not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#freezeProfile()}
     *
     * @throws Exception
     */
    public void test_freezeProfile() throws Exception {
        warnUnimpl("Test test_freezeProfile not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#getAttributes(com.ibm.team.core.IItemType)}
     *
     * @throws Exception
     */
    public void test_getAttributesLcom_ibm_team_core_IItemType() throws Exception {
        warnUnimpl("Test test_getAttributesLcom_ibm_team_core_IItemType not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#getUpdateableCopy()}
     *
     * @throws Exception
     */
    public void test_getUpdateableCopy() throws Exception {
        warnUnimpl("Test test_getUpdateableCopy not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#isLocalRepositoryOnly()}
     *
     * @throws Exception
     */
    public void test_isLocalRepositoryOnly() throws Exception {
        warnUnimpl("Test test_isLocalRepositoryOnly not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#makeLocalRepositoryOnly()}
     *
     * @throws Exception
     */
    public void test_makeLocalRepositoryOnly() throws Exception {
        warnUnimpl("Test test_makeLocalRepositoryOnly not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#removeAttribute(com.ibm.team.core.IItemType, java.lang.String)}
     *
     * @throws Exception
     */
    public void test_removeAttributeLcom_ibm_team_core_IItemTypeLjava_lang_String() throws Exception {
        warnUnimpl("Test test_removeAttributeLcom_ibm_team_core_IItemTypeLjava_lang_String not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#retrievalDepth()}
     *
     * @throws Exception
     */
    public void test_retrievalDepth() throws Exception {
        warnUnimpl("Test test_retrievalDepth not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#setLocalRepositoryOnly(boolean)}
     *
     * @throws Exception
     */
    public void test_setLocalRepositoryOnlyZ() throws Exception {
        // A trailing "Z" stands for a boolean parameter.
        warnUnimpl("Test test_setLocalRepositoryOnlyZ not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#updateBasicProfile(int)}
     *
     * @throws Exception
     */
    public void test_updateBasicProfileI() throws Exception {
        // A trailing "I" stands for an int parameter; updateExtensionProfile and
        // updateRetrievalDepth below follow the same form.
        warnUnimpl("Test test_updateBasicProfileI not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#updateExtensionProfile(int)}
     *
     * @throws Exception
     */
    public void test_updateExtensionProfileI() throws Exception {
        warnUnimpl("Test test_updateExtensionProfileI not written");
    }

    /**
     * Test method for
     * {@link IAccessProfile#updateRetrievalDepth(int)}
     *
     * @throws Exception
     */
    public void test_updateRetrievalDepthI() throws Exception {
        warnUnimpl("Test test_updateRetrievalDepthI not written");
    }

    /**
     * Create a suite of tests
     *
     * @return a test suite
     */
    public static Test suite() {
        // addTestSuite collects only this class's public methods starting with "test"; a method
        // added with another prefix is not run.
        TestSuite suite = new TestSuite("IAccessProfileTest"); //$NON-NLS-1$
        suite.addTestSuite(IAccessProfileTest.class);
        return suite;
    }
}
