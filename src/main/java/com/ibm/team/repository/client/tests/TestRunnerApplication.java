/*
 * An Eclipse application that runs a JUnit 3 suite found in a named bundle. It reads the bundle
 * id, the suite class and the quiet flag from system properties. It registers itself as the result
 * listener and prints progress, errors and failures to standard output.
 */
package com.ibm.team.repository.client.tests;

import java.lang.reflect.Method;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestListener;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Simple application that allows running tests in an OSGi environment.
 * Usage:
 *     -Dtest.bundle=<test_bundle_id> -Dtest.suite=<test_suite_class_name>
 * You want to add -Dtest.quiet=true when collecting results from a nightly test run.
 */
public class TestRunnerApplication implements IPlatformRunnable, TestListener {
    /**
     * Set at the start of run; it hides the per-test start and finish lines but never the error
     * and failure output.
     */
    private boolean quiet;

    public void addError(Test test, Throwable t) {
        System.out.println("ERROR - " + test);
        t.printStackTrace(System.out);
    }

    public void addFailure(Test test, AssertionFailedError t) {
        // Failures are printed with the same "ERROR - " prefix as errors.
        System.out.println("ERROR - " + test);
        t.printStackTrace(System.out);
    }

    public void endTest(Test test) {
        if (!quiet) {
            System.out.println("Finished running " + test);
        }
    }

    public Object run(Object args) throws Exception {
        TestResult result = new TestResult();
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        quiet = Boolean.getBoolean("test.quiet");
        String bundleName =  System.getProperty("test.bundle");
        if (bundleName == null) {
            throw new IllegalArgumentException("Missing bundle symbolic name (use -Dtest.bundle=<test_plugin_id>)");
        }
        Bundle bundle = Platform.getBundle(bundleName);
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle <" + bundleName + "> not found");
        }
        String suiteClassName = System.getProperty("test.suite");
        if (suiteClassName == null) {
            throw new IllegalArgumentException("Missing Suite class (use -Dtest.suite=<test_suite_class_name>)");
        }
        Class suiteClass = null;
        // Loading through the bundle resolves classes that only the test bundle can see.
        suiteClass = bundle.loadClass(suiteClassName);
        TestSuite suite;
        try {
            // A static suite() method is called with a null receiver; if there is none, the class
            // itself becomes a suite of its test methods.
            Method suiteMethod = suiteClass.getMethod("suite");
            suite = (TestSuite) suiteMethod.invoke(null);
        }
        catch(NoSuchMethodException e) {
            suite = new TestSuite(suiteClass);
        }
        result.addListener(this);
        suite.run(result);
        // Results are reported only through the listener output; the application itself returns
        // null.
        return null;
    }

    public void startTest(Test test) {
        if (!quiet) {
            System.out.println("Running " + test);
        }
    }
}
