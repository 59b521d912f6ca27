/*
 * Checks, with JUnit 4, how NotLoggedInException keeps an optional repository URL and exposes it
 * through getRepositoryUrl and getSerializableData. Before each test a fresh pair is built: one
 * with a URL and one from the no-argument constructor, while the null-URL cases build their own.
 * The tests require that an explicit null still gives a one-entry serializable map, while the
 * no-argument form gives an empty map.
 */
package com.ibm.team.repository.common.tests;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.model.StringDTO;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class NotLoggedInExceptionTest {

	private static final String TEST_REPO_URL = "https://localhost:9443/jts"; //$NON-NLS-1$
	private NotLoggedInException exceptionWithUrl;
	private NotLoggedInException exceptionWithoutUrl;
	
	@Before
	public void setUp() {
		exceptionWithUrl = new NotLoggedInException(TEST_REPO_URL);
		exceptionWithoutUrl = new NotLoggedInException();
	}
	
	@Test
	public void testGetRepositoryUrl_withRepoURL() {
		Assert.assertEquals(TEST_REPO_URL, exceptionWithUrl.getRepositoryUrl());
	}
	
	@Test
	public void testGetRepositoryUrl_withNullRepoURL() {
		// The single-argument constructor gets null here, which differs from the no-argument
		// constructor.
		Assert.assertEquals(null, new NotLoggedInException(null).getRepositoryUrl());
	}

	@Test
	public void testGetRepositoryUrl_withoutRepoURL() {
		Assert.assertEquals(null, exceptionWithoutUrl.getRepositoryUrl());
	}

	@Test
	public void testGetSerializableData_withRepoURL() {
		Map<String, EObject> serializableDataMap = exceptionWithUrl.getSerializableData();
		Assert.assertEquals(1, serializableDataMap.size());
		EObject serializableData = serializableDataMap.get(NotLoggedInException.REPOSITORY_URL_KEY);
		// The message shows the actual value when it is not a StringDTO, so a failure reports what
		// was found.
		Assert.assertTrue("" + serializableData, serializableData instanceof StringDTO); //$NON-NLS-1$
		StringDTO stringDTO = (StringDTO) serializableData;
		Assert.assertEquals(TEST_REPO_URL, stringDTO.getString());
	}

	@Test
	public void testGetSerializableData_withNullRepoURL() {
		Map<String, EObject> serializableDataMap = new NotLoggedInException(null).getSerializableData();
		Assert.assertEquals(1, serializableDataMap.size());
		EObject serializableData = serializableDataMap.get(NotLoggedInException.REPOSITORY_URL_KEY);
		Assert.assertTrue("" + serializableData, serializableData instanceof StringDTO); //$NON-NLS-1$
		StringDTO stringDTO = (StringDTO) serializableData;
		Assert.assertEquals(null, stringDTO.getString());
	}
	
	@Test
	public void testGetSerializableData_withoutRepoURL() {
		Map<String, EObject> serializableDataMap = exceptionWithoutUrl.getSerializableData();
		Assert.assertTrue(serializableDataMap.isEmpty());
	}

}
