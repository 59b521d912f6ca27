package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The test case for com.ibm.team.repository.common.UUID.
 */
public class UUIDTest extends ApiTestCase {

	/**
	 * Tests UUID.compareTo(Object).
	 */
	public void test_compareToLjava_lang_Object() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_compareToLjava_lang_Object not written"); //$NON-NLS-1$
	}

	/**
	 * Tests UUID.equals(Object).
	 */
	public void test_equalsLjava_lang_Object() throws Exception {
		String validUUID1 = "_GmoIkCPPEdqoDNfUJMkY2g";
		String validUUID2 = "_S8i8YCPPEdqdztMi89Mi5Q";
		
		// The service call count is read before and after. Parsing and comparing UUIDs must happen
		// locally, with no calls to the server.
		long count =getCurrentRepository().statistics().getTotalServiceCallCount();
		
		assertTrue(UUID.valueOf(validUUID1).equals(UUID.valueOf(validUUID1)));
		assertFalse(UUID.valueOf(validUUID1).equals(UUID.valueOf(validUUID2)));
		
		assertEquals(getCurrentRepository().statistics().getTotalServiceCallCount(), count);
	}

	/**
	 * Tests UUID.generate().
	 */
	public void test_generate() throws Exception {
		// Generating a UUID must not call the server either.
		long count =getCurrentRepository().statistics().getTotalServiceCallCount();
	
		UUID generated = UUID.generate();
		assertNotNull(generated);
		
		assertEquals(getCurrentRepository().statistics().getTotalServiceCallCount(), count);
	}
		
	/**
	 * Tests UUID.getUuidValue().
	 */
	public void test_getUuidValue() throws Exception {
		String validUUID1 = "_GmoIkCPPEdqoDNfUJMkY2g";
		
		long count = getCurrentRepository().statistics().getTotalServiceCallCount();
		
		assertTrue(UUID.valueOf(validUUID1).getUuidValue().equals(validUUID1));
		
		assertEquals(getCurrentRepository().statistics().getTotalServiceCallCount(), count);
	}

	/**
	 * Tests UUID.hashCode().
	 */
	public void test_hashCode() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_hashCode not written"); //$NON-NLS-1$
	}

	/**
	 * Tests UUID.toString().
	 */
	public void test_toString() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_toString not written"); //$NON-NLS-1$
	}

	/**
	 * Tests UUID.valueOf(String).
	 */
	public void test_valueOfLjava_lang_String() throws Exception {
		long count = getCurrentRepository().statistics().getTotalServiceCallCount();
		
		UUID generated = UUID.generate();
		// Generating a UUID, converting it to a string and parsing it back must give an equal
		// UUID.
		UUID valueOf = UUID.valueOf(generated.getUuidValue());
		assertEquals(generated, valueOf);
			
		assertEquals(getCurrentRepository().statistics().getTotalServiceCallCount(), count);
	}
		
public void testConvertToString() {
		
		String stringValue = "_IxCr0ISKEdubTOb61gISMg";
		
		UUID uuid = UUID.valueOf(stringValue);
	
		String convertBack = uuid.getUuidValue();
		
		assertEquals(stringValue, convertBack);
	}

	public void testGenerate() {
		
		Collection<UUID> testUUIDs = generateInterestingUUIDValues();
		
		// Create a UUID from a string value, then convert back to a string again
		// The values should be unchanged by the round trip
		for (UUID next : testUUIDs) {
			String stringValue = next.getUuidValue();
			UUID uuid = UUID.valueOf(stringValue);
			String convertBack = uuid.getUuidValue();
			
			// The round trip must keep both the UUID value and its exact string form.
			assertEquals(next, uuid);
			assertEquals(stringValue, convertBack);
		}
	}
	
	public void testSortOrder() {
		
		Collection<UUID> testUUIDs = generateInterestingUUIDValues();
		
		List <UUID> uuidValues = new ArrayList<UUID>();
		List <String> stringValues = new ArrayList<String>();
		for (UUID next : testUUIDs) {
			uuidValues.add(next);
			stringValues.add(next.getUuidValue());
		}
		
		// Sorting the UUIDs with their own ordering must give the same sequence as sorting their
		// strings as text. In other words, compareTo must agree with string order of
		// getUuidValue().
		Collections.sort(uuidValues);
		Collections.sort(stringValues);
		
		
		for (int idx = 0; idx < uuidValues.size(); idx++) {
			UUID uuid = uuidValues.get(idx);
			String string = stringValues.get(idx);
		
			assertEquals(string, uuid.getUuidValue());
		}
	}
	
	
	/**
	 * The fixed values share one base and differ in a single character at the start, the middle or
	 * the end. The middle set runs one position through many characters, including '-' and '_', so
	 * ordering and parsing are tested at each of these positions.
	 */
	private Collection<UUID> generateInterestingUUIDValues() {
		
		// The strings will be converted to UUID objects using the client code
		// and then back to strings again using the client code.
		//
		// The returned collection contains UUID objects, so if the tests needs the
		// string values as well, they can be accessed using the UUID.getUuidValue()
		// method.
		
		List<UUID> result = new ArrayList<UUID>();
		
		result.add(UUID.valueOf("_IxCr0ISKEdubTOb61gISMg"));
		
		// Flip a few bits on the end of the string
		result.add(UUID.valueOf("_IxCr0ISKEdubTOb61gISMA"));
		result.add(UUID.valueOf("_IxCr0ISKEdubTOb61gISMQ"));
		result.add(UUID.valueOf("_IxCr0ISKEdubTOb61gISMw"));
		
		// Flip a few bits in the middle of the string
		
		result.add(UUID.valueOf("_IxCr0ISKEdAbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdDbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdGbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdJbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdMbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdPbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdSbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdVbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdYbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdcbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdhbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdmbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdrbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdwbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEdzbTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEd1bTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEd6bTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEd-bTOb61gISMw"));
		result.add(UUID.valueOf("_IxCr0ISKEd_bTOb61gISMw"));
		
		
		// Flip a few bits near the start of the string
		
		result.add(UUID.valueOf("_AxCr0ISKEdubTOb61gISMg"));
		result.add(UUID.valueOf("_IxCrAISKEdubTOb61gISMg"));
		result.add(UUID.valueOf("_IxCr0ISKAdubTOb61gISMg"));
		
		// Flip a few bits near the end of the string
		
		result.add(UUID.valueOf("_IxCr0ISKEdubTOb61AISMg"));
		
		
		// Add in a few randomly generated UUIDs
		
		for (int i = 0 ; i < 10 ; i++) {
			// Random values vary from run to run, so a failure that involves them may not repeat.
			result.add(UUID.generate());
		}
		
		return result;
	}
	
	/**
	 * Returns a test suite containing the suite of tests for
	 * com.ibm.team.repository.common.UUID.
	 * @return the test suite
	 */
	public static Test suite() {
		// addTestSuite picks up every public method whose name starts with "test", including the
		// placeholders.
		TestSuite suite = new TestSuite("UUIDTest"); //$NON-NLS-1$
		suite.addTestSuite(UUIDTest.class);
		return suite;
	}

}
