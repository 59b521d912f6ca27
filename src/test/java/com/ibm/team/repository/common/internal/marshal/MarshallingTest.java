package com.ibm.team.repository.common.internal.marshal;

import org.junit.runner.RunWith;
import org.junit.runners.AllTests;

import com.ibm.team.repository.client.tests.transport.AllMarshallerTests;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The message encoding of service calls (the SOAP envelope, the marshallers of values and of faults), checked by
 * the program's own marshaller tests.
 */
@RunWith(AllTests.class)
public class MarshallingTest {

	public static Test suite() {
		TestSuite suite = new TestSuite(MarshallingTest.class.getName());
		// AllMarshallerTests holds the fault marshaller's tests too.
		suite.addTest(AllMarshallerTests.suite());
		return suite;
	}
}
