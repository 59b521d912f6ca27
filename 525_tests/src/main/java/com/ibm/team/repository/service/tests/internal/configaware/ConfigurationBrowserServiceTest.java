/*
 * Exercises the server's configBrowser REST endpoint as TestJazzAdmin1. A GET on the bare URL
 * should list a new root stream, and a GET on a configuration id should show its name, a related
 * configuration's id and its kind. A PUT creates a configuration, whose existence a server query
 * then confirms. Each test turns on the remote debug property, plus the create property for PUT,
 * closes the REST client first and restores the old values in finally blocks in reverse order.
 */
package com.ibm.team.repository.service.tests.internal.configaware;

import com.ibm.juno.client.RestCall;
import com.ibm.juno.client.RestClient;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.query.IBaseConfigurationQueryModel.IConfigurationQueryModel;

public class ConfigurationBrowserServiceTest extends AbstractConfigurationAwareTest {
	
	/**
	 * Enables debug service behaviour.
	 */
	private static final String DEBUG_MODE = "com.ibm.team.repository.debug.enabled"; //$NON-NLS-1$
	/**
	 * Enables configuration creation via the debug service.
	 */
	private static final String CREATE_CONFIG_MODE = "com.ibm.team.repository.debug.createConfigurationsEnabled"; //$NON-NLS-1$
	
	public ConfigurationBrowserServiceTest(String name) {
		super(name);
	}

	public void testGetRootOptIn() throws Exception {
		// The opt-in flag only changes how the root stream is created; the listing is expected to
		// contain it either way.
		doTestGetRoot(true);
	}
	
	public void testGetRootOptOut() throws Exception {
		doTestGetRoot(false);
	}

	private void doTestGetRoot(boolean optIn) throws Exception {
		IConfiguration rootStream = getRootTestStream(optIn);
		// The previous remote value is kept so finally can put it back even when the request or
		// assertion fails.
		String origSetting = setRemoteSystemProperty(DEBUG_MODE, "true"); //$NON-NLS-1$
		try {
			RestClient c = createRestClient("TestJazzAdmin1");
			try {
				String url = getJazzServerUrl() + "configBrowser";
				String response = c.doGet(url).getResponseAsString();
				assertContains(response, rootStream.getItemId().getUuidValue());
			} finally {
				c.close();
			}
		} finally {
			setRemoteSystemProperty(DEBUG_MODE, origSetting);
		}		
	}

	public void testGetConfig() throws Exception {
		IConfiguration rootStream = getRootTestStream(true);
		IConfiguration baseline = getTestBaseline(rootStream);
		String origSetting = setRemoteSystemProperty(DEBUG_MODE, "true"); //$NON-NLS-1$
		try {
			RestClient c = createRestClient("TestJazzAdmin1");
			try {
				String url = getJazzServerUrl() + "configBrowser/" + rootStream.getItemId().getUuidValue();
				String response = c.doGet(url).getResponseAsString();
				// The stream's page should name the stream, give the id of its baseline and say
				// STREAM; the baseline's page mirrors this with the stream's id and BASELINE.
				assertContains(response, rootStream.getName(), baseline.getItemId().getUuidValue(), "STREAM");
				
				url = getJazzServerUrl() + "configBrowser/" + baseline.getItemId().getUuidValue();
				response = c.doGet(url).getResponseAsString();
				assertContains(response, baseline.getName(), rootStream.getItemId().getUuidValue(), "BASELINE");
			} finally {
				c.close();
			}
		} finally {
			setRemoteSystemProperty(DEBUG_MODE, origSetting);
		}		
	}
	
	public void testPutRootConfig() throws Exception {
		String origSetting = setRemoteSystemProperty(DEBUG_MODE, "true"); //$NON-NLS-1$
		try {
			String origCreateConfigSetting = setRemoteSystemProperty(CREATE_CONFIG_MODE, "true"); //$NON-NLS-1$
			try {
				RestClient c = createRestClient("TestJazzAdmin1");
				try {
					String url = getJazzServerUrl() + "configBrowser";
					String streamName = "testPutRootConfig" + UUID.generate().getUuidValue(); //$NON-NLS-1$
					// The PUT body is the new configuration's name; the response is read in full
					// before its status code is checked.
					RestCall response = c.doPut(url, streamName);
					response.getResponseAsString();
					assertEquals(200, response.getResponse().getStatusLine().getStatusCode());
					// A PUT to the bare configBrowser URL is expected to create a stream, checked
					// with isStream true.
					assertConfigurationExists(streamName, true);
				} finally {
					c.close();
				}
			} finally {
				setRemoteSystemProperty(CREATE_CONFIG_MODE, origCreateConfigSetting);
			}
		} finally {
			setRemoteSystemProperty(DEBUG_MODE, origSetting);
		}		
	}
	
	public void testPutChildConfig() throws Exception {
		IConfiguration rootStream = getRootTestStream(true);
		String origSetting = setRemoteSystemProperty(DEBUG_MODE, "true"); //$NON-NLS-1$
		try {
			String origCreateConfigSetting = setRemoteSystemProperty(CREATE_CONFIG_MODE, "true"); //$NON-NLS-1$
			try {
				RestClient c = createRestClient("TestJazzAdmin1");
				try {
					String url = getJazzServerUrl() + "configBrowser/" + rootStream.getItemId().getUuidValue();
					String streamName = "testPutChildConfig" + UUID.generate().getUuidValue(); //$NON-NLS-1$
					RestCall response = c.doPut(url, streamName);
					response.getResponseAsString();
					assertEquals(200, response.getResponse().getStatusLine().getStatusCode());
					// A PUT under an existing stream's id is checked with isStream false, which
					// queries for type 1 instead of 0.
					assertConfigurationExists(streamName, false);
				} finally {
					c.close();
				}
			} finally {
				setRemoteSystemProperty(CREATE_CONFIG_MODE, origCreateConfigSetting);
			}
		} finally {
			setRemoteSystemProperty(DEBUG_MODE, origSetting);
		}		
	}

	/**
	 * Queries configurations whose name equals streamName and whose type is 0 when isStream is
	 * true, else 1; at least one result passes, and the result is closed in finally.
	 */
	private void assertConfigurationExists(String streamName, boolean isStream) throws TeamRepositoryException {
		int expectedType = isStream ? 0 : 1;
		IConfigurationQueryModel m = IConfigurationQueryModel.ROOT;
		IItemQuery q = IItemQuery.FACTORY.newInstance(m);
		q.filter(m.name()._eq(q.newStringArg())._and(m.type()._eq(expectedType)));
		IItemQueryResult result = getServerQueryService().queryItems(q, new Object[]{streamName});
		try {
			assertTrue(result.hasNext());
		} finally {
			result.close();
		}
	}
}
