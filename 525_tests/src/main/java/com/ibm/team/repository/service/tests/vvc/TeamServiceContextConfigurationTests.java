/*
 * Checks how a test service reports an OSLC configuration context sent as a query parameter or a
 * Configuration-Context header, and how ConfigurationContext stores and reads that context on
 * client-side requests. The REST tests send an admin GET through createRestGet and assert status
 * 200. They also check two response headers: testRequestedConfigResult echoes the requested
 * context, and testConfigResult gives the resolved configuration's name or the string "null".
 * Tests that need a configuration-aware server return early, and so pass, when the server
 * description says it is not aware.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.juno.client.RestCall;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.ObjectMap;
import com.ibm.team.gc.sdk.common.ConfigurationContext;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.SimpleServerDescription;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicHeader;
import org.junit.Test;

/**
 * Unit tests for the OSLC configuration context spec support in Service.
 * 
 */
@Secure
public class TeamServiceContextConfigurationTests extends AbstractVVCServiceTest  {

    /**
     * Constructor
     * @param name test method name
     */
    public TeamServiceContextConfigurationTests(String name) {
        super(name);
    }
    
    /**
     * A null or empty appendix leaves the URI without a query string, so null and "" give the same
     * request. A value such as "oslc_config.context=x" becomes "?oslc_config.context=x". The
     * RestCall is returned so callers can add headers before reading the response.
     */
    private RestCall createRestGet(String queryAppendix) throws Exception {
        String uri = getJazzServerUrl() + "service" + "/" + "com.ibm.team.repository.service.tests.ITestConfigurationAwareService";
        if (queryAppendix != null && queryAppendix.length() > 0) {
           uri += "?" + queryAppendix; 
        }
        RestClient client = null;
        client = createRestClient("ADMIN");
        return client.doGet(uri);
    }
    
    @Test
    public void testNoParameter() throws Exception {
        RestCall call = createRestGet(null);
        ObjectMap responseNode = call.getResponse(ObjectMap.class);
        HttpResponse response = call.getResponse();
        assertTrue("OK response even with configuration context missing.", response.getStatusLine().getStatusCode() == 200);
        // With no context sent, both headers carry the literal text "null" rather than being
        // absent.
        assertTrue("No configuration was set and found.", response.getFirstHeader("testRequestedConfigResult").getValue().equals("null"));
        assertTrue("No configuration was set and found.", response.getFirstHeader("testConfigResult").getValue().equals("null"));
    }

    @Test
    public void testLocalConfigNotFound() throws Exception {
        
        // Without configuration awareness the context would not be resolved, so the test ends here
        // without asserting anything.
        if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            // test not applicable for non configuration aware servers
            return;
        }
        String localConfiguration = "I_do_not_exist";

        // An unknown context id passed as a query parameter is echoed back but resolves to
        // nothing, and the server still answers 200.
        RestCall call = createRestGet("oslc_config.context=" + localConfiguration);
        ObjectMap responseNode = call.getResponse(ObjectMap.class);
        HttpResponse response = call.getResponse();
        assertTrue("OK response even with incorrect context.", response.getStatusLine().getStatusCode() == 200);
        assertTrue("Requested configuration was set and returned.", response.getFirstHeader("testRequestedConfigResult").getValue().equals("I_do_not_exist"));
        assertTrue("No configuration was set and found.", response.getFirstHeader("testConfigResult").getValue().equals("null"));
    }

    @Test
    public void testLocalConfigViaHeaderNotFound() throws Exception {
        if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            // test not applicable for non configuration aware servers
            return;
        }
        String localConfiguration = "I_do_not_exist";

        // This is the same unknown-id case as the query-parameter test, but carried in the header
        // with an empty query string.
        RestCall call = createRestGet("").setHeader(new BasicHeader("Configuration-Context", localConfiguration) );
        ObjectMap responseNode = call.getResponse(ObjectMap.class);
        HttpResponse response = call.getResponse();
        assertTrue("OK response even with incorrect context.", response.getStatusLine().getStatusCode() == 200);
        assertTrue("Requested configuration was set and returned.", response.getFirstHeader("testRequestedConfigResult").getValue().equals("I_do_not_exist"));
        assertTrue("No configuration was set and found.", response.getFirstHeader("testConfigResult").getValue().equals("null"));
    }

    @Test
    public void testLocalConfigViaHeaderFound() throws Exception {
        
        if(!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            // test not applicable for non configuration aware servers
            return;
        }

        String componentName = getUniqueName(this.getName() + "_component");
        // A real component and root stream make the context id resolvable, and the unique names
        // keep repeated runs from colliding.
        String component = configService.createComponent(componentName, componentName, null);
        String rootStreamName = getUniqueName(this.getName() + "_rootStream");
        String localConfiguration = configService.createRootStream(component, rootStreamName, "");
        
        RestCall call = createRestGet("").setHeader(new BasicHeader("Configuration-Context", localConfiguration) );
        ObjectMap responseNode = call.getResponse(ObjectMap.class);
        HttpResponse response = call.getResponse();
        assertTrue("OK response even with incorrect context.", response.getStatusLine().getStatusCode() == 200);
        assertTrue("Requested configuration was set and returned.", response.getFirstHeader("testRequestedConfigResult").getValue().equals(localConfiguration));
        // The resolved configuration is reported by name, which must equal the root stream name
        // chosen above.
        assertTrue("Local configuration was found.", response.getFirstHeader("testConfigResult").getValue().equals(rootStreamName));
    }

    @Test
    public void testConfigurationContextRequestSetGet() throws Exception {

        // This test needs no server. It checks three ways of attaching the context to a local
        // request: as a query parameter, through setUri, and as a raw header. Each must read back
        // unchanged through getUri, and the casts select the getUri overload taking HttpRequest.
        HttpRequestBase request1 = new HttpGet("https://localhost:9443/test?parameter=one");
        ConfigurationContext.setUriAsQueryParameter(request1, "https://localhost:9443/gc/configuration/123");
        String gcUriGet1 = ConfigurationContext.getUri((HttpRequest) request1);
        assertTrue("Set GC as URI is returned via Get.", gcUriGet1.equals("https://localhost:9443/gc/configuration/123"));

        HttpRequest request2 = new HttpGet("https://localhost:9443/test?parameter=one");
        ConfigurationContext.setUri(request2, "https://localhost:9443/gc/configuration/123");
        String gcUriGet2 = ConfigurationContext.getUri(request2);
        assertTrue("Set GC as URI is returned via Get.", gcUriGet2.equals("https://localhost:9443/gc/configuration/123"));

        HttpRequestBase request4 = new HttpGet("https://localhost:9443/test?parameter=one");
        request4.setHeader("Configuration-Context", "https://localhost:9443/gc/configuration/123");
        String gcUriGet4 = ConfigurationContext.getUri((HttpRequest) request4);
        assertTrue("Set GC header is returned via Get.", gcUriGet4.equals("https://localhost:9443/gc/configuration/123"));
    }
}
