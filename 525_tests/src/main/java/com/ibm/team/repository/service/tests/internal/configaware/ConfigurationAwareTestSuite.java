/*
 * Gathers the configuration-aware test classes into one JUnit suite and wraps it with the
 * top-level server decorator in suite(). Around each test it sets a system property so multiple
 * configurations are allowed, then restores it.
 */
package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.tests.internal.TopLevelServerTestSuiteDecorator;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

public class ConfigurationAwareTestSuite extends TestSuite {
    
    private static final String SINGLE_CONFIGURATION_ONLY = "com.ibm.team.repository.service.internal.singleConfigurationOnly"; //$NON-NLS-1$
    
    public ConfigurationAwareTestSuite() {
        addTestSuite(ConfigurationAwareCrudTests.class);
        addTestSuite(ConfigurationAwareBasicQueryTests.class);
        addTestSuite(ConfigurationAwareLibraryQueryTests.class);
        addTestSuite(CollectionUpdateTests.class);
        addTestSuite(ConfigurationManagementServiceTest.class);
        addTestSuite(DefaultConfigurationProviderTest.class);
        addTestSuite(MiscellaneousConfigurationAwareTests.class);
        addTestSuite(ConfigurationBrowserServiceTest.class);
        addTestSuite(CleanupTaskTests.class);
    }

    public static Test suite() {
        Test test = new ConfigurationAwareTestSuite();
        test = TopLevelServerTestSuiteDecorator.decorateTest(test);
        return test;
    }
    
    protected boolean isTestMethod(Method m) {
        // A method counts as a test when it takes no parameters, its name starts with "test" and
        // it returns void.
        if (m.getParameterTypes().length == 0 && m.getName().startsWith("test") 
                && m.getReturnType().equals(void.class)) {
            return true;
        }
        return false;
    }

    /**
     * Enables multiple configurations on the client side for the duration of each test, and restores the
     * previous setting afterwards.
     */
    @Override
    public void runTest(Test test, TestResult result) {
        // System.setProperty returns the previous value, or null when it was unset; finally uses
        // that to clear or restore the property.
        String originalValue = System.setProperty(SINGLE_CONFIGURATION_ONLY, "false"); //$NON-NLS-1$
        // Called after the property is changed and again after it is restored, so both the test
        // and what runs after see the current setting.
        SimpleServerDescription.INSTANCE.resetMutlipleConfigurationsEnabled();
        try {
            super.runTest(test, result);
        } finally {
            if (originalValue == null) {
                System.clearProperty(SINGLE_CONFIGURATION_ONLY);
            } else {
                System.setProperty(SINGLE_CONFIGURATION_ONLY, originalValue);
            }
            SimpleServerDescription.INSTANCE.resetMutlipleConfigurationsEnabled();
        }
    }

}
