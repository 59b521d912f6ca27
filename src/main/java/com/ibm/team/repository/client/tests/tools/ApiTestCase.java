package com.ibm.team.repository.client.tests.tools;

import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Server-Client Interface test cases.
 */
public class ApiTestCase extends TestCase {

    /**
     * Holds the toString names of tests that excludeAlwaysBrokenTests drops. Null or empty means
     * nothing is removed.
     */
    static List excludedTests = null;
        /** Source shared by the tests of a suite */
        Source source;
        /** If true warning for each not implemented method is printed */
        public static boolean verbose = false;
        /** Methods that are not tested at all since not implemented by tested class */
        public static int unimplementedMethods;
        
        /**
         * Static, so one login is shared by every test case in the JVM until it is cleared.
         */
        private static ITeamRepository currentRepository;
        
	/**
	 * Returns valid source
	 */
	public Object getSource() throws Exception{
		// With no Source, the call counts as unimplemented and returns null rather than failing.
		if (source == null) {
			warnUnimpl("source not set - abstract test not implemented");
			return null;
		}
		return source.getSource();
	}
	
	/**
	 * Returns the source meta object, initialising its source if needed
	 */
	public Source getSourceMeta() throws Exception {
		if (source == null) {
			warnUnimpl("source not set - abstract test not implemented");
			return null;
		}
		// Forces lazy creation, so the returned meta object already holds its source.
		source.getSource();  // init if not yet done
		return source;
	}

	/** Sets the source */
	public void setSource(Source source) {
		this.source = source;
	}
	
	/**
	 * Counts every call even when verbose is off. The count is static across all instances and
	 * never reset.
	 */
	public void warnUnimpl(String text) {
		if (verbose)
			System.out.println(this.getClass()+": "+text);
                unimplementedMethods++;
	}

    public static ITeamRepository getCurrentRepository() {
        return currentRepository;
    }

    protected static void setCurrentRepository(ITeamRepository repository) {
        ApiTestCase.currentRepository = repository;
    }


    /**
     * Flattens nested suites depth-first, keeping enumeration order. Only ApiTestCase leaves are
     * kept.
     */
    public static ApiTestCase[] getTests(TestSuite ts) {
		List l = new ArrayList();
		
		Enumeration e = ts.tests();
		while (e.hasMoreElements()) {
			Test t = (Test) e.nextElement();
			if (t instanceof ApiTestCase)
				l.add(t);
			if (t instanceof TestSuite) {
				ApiTestCase[] inner = getTests( (TestSuite) t);
				for (int i=0; i<inner.length; i++)
					l.add(inner[i]);
			}
		}
		
		ApiTestCase[] ret = new ApiTestCase[l.size()];
		l.toArray(ret);
		return ret;
	}

    /**
     * Rebuilds the suite tree, leaving out leaf tests whose toString is listed. A non-suite is
     * returned unchanged, and so is the original suite when the list is empty.
     */
    public static Test excludeAlwaysBrokenTests(Test test) {
        if (!(test instanceof TestSuite))
            return test;
        if (excludedTests == null)
            excludedTests = new ArrayList();
        if (excludedTests.size() == 0)
            return test; // be fast
        
        TestSuite ts = (TestSuite) test;
        TestSuite ret = new TestSuite();
        ret.setName(ts.getName());
        
        Enumeration e = ts.tests();
        while (e.hasMoreElements()) {
            Test tt = (Test) e.nextElement();
            if (tt instanceof TestSuite)
                ret.addTest(excludeAlwaysBrokenTests(tt));
            else if (!excludedTests.contains(tt.toString()))
                ret.addTest(tt);
        }            
        
        return ret;
    }

}
