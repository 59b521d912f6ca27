/*
 * Checks the setup configuration REST service's report of whether server setup has been completed.
 * It requests JSON and reads the nested SOAP-style reply down to its return value, which must not
 * be true.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

import org.junit.Assert;

/**
 * Tests to validate the SetupConfigurationRestService
 *
 */
public class SetupConfigurationRestServiceTest extends RestTest {

    public SetupConfigurationRestServiceTest(String name) throws URISyntaxException{
        super(name, "com.ibm.team.repository.service.setup.ISetupConfigurationRestService");
    }

    public void testGetHasSetupBeenCompleted() throws IOException {
        // The reply is read as a string first so that the whole body can be shown in the failure
        // message.
        HttpURLConnection conn = openConnection(HttpMethod.GET, "hasSetupBeenCompleted");
        conn.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString());
        conn.connect();
        // disconnect sits in finally so the connection is released even when parsing, a cast or
        // the assertion throws.
        try {
            String responseContent = getResponseContentAsString(conn);
            JSONObject responseContentJSON = JSONObject.parse(new StringReader(responseContent));
            JSONObject soapBody = (JSONObject)responseContentJSON.get("soapenv:Body");
            JSONObject soapResponse = (JSONObject)soapBody.get("response");
            JSONObject soapReturnValue = (JSONObject)soapResponse.get("returnValue");
            String hasSetupBeenCompleted = (String)soapReturnValue.get("value");
            // Boolean.parseBoolean gives true only for a case-insensitive "true", so "false", any
            // other text or null all pass.
            Assert.assertFalse(String.format("hasSetupBeenCompleted: %s%nresponseContent: %s", hasSetupBeenCompleted, responseContent), Boolean.parseBoolean(hasSetupBeenCompleted));
        } finally {
            conn.disconnect();
        }
    }
}
