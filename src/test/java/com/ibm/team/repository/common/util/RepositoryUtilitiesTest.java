package com.ibm.team.repository.common.util;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

import com.ibm.team.repository.client.tests.HashComputingInputStreamTest;
import com.ibm.team.repository.client.tests.HashComputingOutputStreamTest;
import com.ibm.team.repository.client.tests.UriUtilTests;
import com.ibm.team.repository.common.util.tests.DateUtilsTests;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The rules the client and the services rest on (dates on the wire, URI comparison, content hashes; message
 * binding is NLSTest's), checked by the program's own tests.
 */
@RunWith(AllTests.class)
public class RepositoryUtilitiesTest {

	public static Test suite() {
		TestSuite suite = new TestSuite(RepositoryUtilitiesTest.class.getName());
		suite.addTestSuite(DateUtilsTests.class);
		suite.addTestSuite(UriUtilTests.class);
		suite.addTestSuite(HashComputingInputStreamTest.class);
		suite.addTestSuite(HashComputingOutputStreamTest.class);
		return suite;
	}
}
