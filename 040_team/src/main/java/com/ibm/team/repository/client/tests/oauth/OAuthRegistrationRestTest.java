/*
 * Exercises the server's OAuth consumer registration endpoints over HTTP, as an ordinary test user
 * and as an admin test user. Consumer requests are posted as JSON to oauth-request-consumer;
 * provisional registrations are then listed, fetched, accepted or denied, and consumers are
 * registered, deleted or changed through IOAuthRestService. Every request goes through
 * makeRestCall, and the caller releases the returned HttpMethod's connection in a finally block.
 * Service replies come back as SOAP-shaped JSON and are unwrapped by findNestedJSONObject, while
 * the oauth-request-consumer reply carries its key at the top level. Most tests create their own
 * registration first and then check the pending and consumer lists after the change.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.common.RestTestHelper;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpMethod;

public class OAuthRegistrationRestTest extends AbstractAutoLoginClientTest {

    public OAuthRegistrationRestTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * A consumer registration request is passed in as JSON; malformed or
     * incomplete requests are rejected with a bad request status.
     */
    
    public void testNonJsonRequest() throws Exception {
        // The body is XML rather than JSON, so the server must reject it before looking at any
        // field.
        String request = "<random></random>"; 
        assertBadRequest(request);
    }
    
    /**
     * A body with a secret but no secretType has to be refused, as do the next two variants with a
     * missing secret or an unknown type.
     */
    public void testMissingSecretType() throws Exception {
        JSONObject request = new JSONObject();
        request.put("secret","randomSecret");
        assertBadRequest(request.toString());
    }
    
    public void testMissingSecret() throws Exception {
        JSONObject request = new JSONObject();
        request.put("secretType","string");
        assertBadRequest(request.toString());
    }
    
    public void testInvalidSecretType() throws Exception {
        JSONObject request = new JSONObject();
        request.put("secretType","bogusSecretType");
        request.put("secret","random");
        assertBadRequest(request.toString());
    }

    /**
     * Posts the raw body as TestJazzUser1 and requires HTTP 400; the finally block releases the
     * connection even when the status assertion throws.
     */
    private void assertBadRequest(String request) throws Exception {
        HttpMethod registerMethod = attemptRegistration(request);
        try {
            assertEquals("response status", 400, registerMethod.getStatusCode());
        } finally {
            registerMethod.releaseConnection();
        }
    }
    
    /**
     * Sends the body exactly as given, unlike the boolean overloads below, which build a
     * well-formed JSON request and expect success.
     */
    private HttpMethod attemptRegistration(String request) throws Exception {
        return makeRestCall(request , "post", "oauth-request-consumer", "TestJazzUser1");
    }
    
    /**
     * A non-null user selects the secure server URI from Helper. A slash is appended when missing,
     * so a root ending in "/jazz" plus "oauth-request-consumer" becomes
     * ".../jazz/oauth-request-consumer" rather than ".../jazzoauth-request-consumer". The caller
     * owns the returned method and must release its connection.
     */
    private HttpMethod makeRestCall(String request, String method, String path, String asUser) throws Exception {
        boolean needsSecure = asUser != null;
        String uri = Helper.getServerUri(needsSecure);
        if(!uri.endsWith("/"))
            uri += "/";
        return RestTestHelper.makeRestCall(request, method, uri + path, asUser);
    }
    
    
    /**
     * Registers an untrusted consumer with a generated name; attemptRegistration already asserts
     * the 200 status and a non-null key.
     */
    public void testValidRegistration() throws Exception {
        attemptRegistration(false);
    }
    
    public void testValidRegistrationWithUserId() throws Exception {
        attemptRegistrationWithUserId(false, generateUserId());
    }

    /**
     * Asks the server, through the admin service, for a provisional key at the server's own
     * oauth-request-consumer URL.
     */
    public void testRemoteProvisionKeyRegistration() throws Exception {
        assertCanRequestRemoteProvisionalKey(Helper.getServerUri(true));
    }
    
    private void assertCanRequestRemoteProvisionalKey(String urlURL) throws Exception {
        // The target URL is URL-encoded so that its ':' and '/' characters stay inside the url
        // query parameter instead of splitting the query string.
        String encodedHost = URLEncoder.encode(urlURL + "oauth-request-consumer", "UTF-8");
        String queryArgs = "?trusted=false&consumerSecret=random&url=" + encodedHost;
        HttpMethod call = makeRestCall(
                "", 
                "post", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/requestRemoteProvisionalKey" + queryArgs, 
                "TestJazzAdmin1");
        try {
            assertEquals("response status", 200, call.getStatusCode());
            String responseString = call.getResponseBodyAsString();
            JSONObject responseObject = (JSONObject) JSONObject.parse(new StringReader(responseString));
            // The key sits four levels down in the SOAP-style reply, under soapenv:Body, response,
            // returnValue and value.
            responseObject = (JSONObject) findNestedJSONObject(responseObject,"soapenv:Body","response", "returnValue","value");
            String consumerKey = (String) responseObject.get("key");
            assertNotNull(consumerKey);
        } finally {
            call.releaseConnection();
        }
    }
    
    /**
     * Appending a generated UUID keeps consumer names from colliding across tests and repeated
     * runs.
     */
    private String generateConsumerName() {
        return "consumer " + UUID.generate();
    }
    
    /**
     * Uses the raw UUID value instead of the object's string form, so the user id is the fixed
     * prefix followed directly by that value.
     */
    private String generateUserId() {
        return "oauthRegistrationTestUser" + UUID.generate().getUuidValue();
    }
    
    private String attemptRegistration(boolean trusted) throws Exception {
        return attemptRegistration(trusted, generateConsumerName(), null);
    }
    
    private String attemptRegistrationWithUserId(boolean trusted, String userId) throws Exception {
        return attemptRegistration(trusted, generateConsumerName(), userId);
    }
    
    /**
     * Builds a valid registration body with a string secret, the trusted flag and the name. userId
     * is added only when non-null, so it is left out of the JSON rather than sent as null. The
     * call requires HTTP 200 and returns the consumer key read from the top level of the reply,
     * which is not SOAP-wrapped.
     */
    private String attemptRegistration(boolean trusted, String name, String userId) throws Exception {
        JSONObject request = new JSONObject();
        request.put("secretType","string");
        request.put("secret","random");
        request.put("trusted", trusted);
        request.put("name", name);
        if (userId != null) {
            request.put("userId", userId);
        }
        
        HttpMethod registerMethod = attemptRegistration(request.toString());
        try {
            assertEquals("response status", 200, registerMethod.getStatusCode());
            String responseString = registerMethod.getResponseBodyAsString();
            JSONObject responseObject = (JSONObject) JSONObject.parse(new StringReader(responseString));
            String consumerKey = (String) responseObject.get("key");
            assertNotNull(consumerKey);
            return consumerKey;
        } finally {
            registerMethod.releaseConnection();
        }
    }
    
    /**
     * A trusted consumer request has to appear in the admin's list of provisional registrations
     * until it is accepted or denied.
     */
    public void testGetPendingRegistrations() throws Exception {
        String consumerKey = attemptRegistration(true);
        JSONArray array = getPendingRegistrations();
        assertRegistrationListed(consumerKey, array, true);
    }

    /**
     * Looks up one provisional registration by key as the non-admin user. The registration is kept
     * in a local variable so that its fields can be checked after the connection has been
     * released.
     */
    public void testGetPendingRegistrationByKey() throws Exception {
        String name = "name " + UUID.generate();
        String consumerKey = attemptRegistration(true, name, null);
        HttpMethod registrations = makeRestCall(
                "", 
                "GET", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/provisionalRegistration?consumerKey=" + consumerKey, 
                "TestJazzUser1");
        JSONObject registration;
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
            JSONObject object = (JSONObject) JSONObject.parse(new StringReader(registrations.getResponseBodyAsString()));
            // The single registration is under value, whereas the list calls read values.
            registration = (JSONObject) findNestedJSONObject(object, "soapenv:Body", "response","returnValue","value");
        } finally {
            registrations.releaseConnection();
        }
        assertEquals("trusted", Boolean.TRUE, registration.get("trusted"));
        assertEquals("key", consumerKey, registration.get("key"));
        assertEquals("name", name, registration.get("name"));
    }
    
    /**
     * Scans the array for an entry whose key equals consumerKey and returns it. When nothing
     * matches, it asserts that isListed is false and returns null, so callers that expect a
     * listing can dereference the result.
     */
    @SuppressWarnings("unchecked")
    private JSONObject assertRegistrationListed(String consumerKey, JSONArray array, boolean isListed) {
        boolean foundRegistration = false;
        // JSONArray is iterated as a raw java.util.List; the unchecked annotation covers this raw
        // cast and iterator.
        for (Iterator iter = ((List) array).iterator(); iter.hasNext();) {
            JSONObject object = (JSONObject) iter.next();
            if (consumerKey.equals(object.get("key"))) {
                foundRegistration = true;
                return object;
            }
        }
        assertEquals("Found registration", isListed, foundRegistration);
        return null;
    }

    /**
     * Accepted consumers; the pending list below is read from provisionalRegistrations by the same
     * route.
     */
    private JSONArray getConsumerRegistrations() throws Exception {
        return getRegistrations("consumers");
    }
    
    private JSONArray getPendingRegistrations() throws Exception {
        return getRegistrations("provisionalRegistrations");
    }

    /**
     * Calls the named IOAuthRestService method with GET as TestJazzAdmin1, requires HTTP 200, and
     * unwraps the array stored under values. A reply without that path fails with a
     * NullPointerException in findNestedJSONObject.
     */
    private JSONArray getRegistrations(String method) throws Exception {
        HttpMethod registrations = makeRestCall(
                "", 
                "GET", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/" + method, 
                "TestJazzAdmin1");
        JSONArray array;
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
            JSONObject object = (JSONObject) JSONObject.parse(new StringReader(registrations.getResponseBodyAsString()));
            array = (JSONArray) findNestedJSONObject(object,"soapenv:Body", "response","returnValue","values");
        } finally {
            registrations.releaseConnection();
        }
        return array;
    }
    
    /**
     * The non-admin user must get 403 when accepting, and the registration must still be pending
     * afterwards.
     */
    public void testAcceptRegistrationsAsNonAdmin() throws Exception {
        String consumerKey = attemptRegistration(true);
        String queryArgs = String.format("?consumerKey=%s&trusted=%s", consumerKey, "true");
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration" + queryArgs, 
                "TestJazzUser1");
        try {
            assertEquals("HTTP status", 403, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        JSONArray array = getPendingRegistrations();
        assertRegistrationListed(consumerKey, array, true);
    }
    
    public void testAcceptRegistrations() throws Exception {
        String consumerKey = attemptRegistration(true);
        // accept=true with trusted=true promotes the request, so it has to leave the pending list
        // and appear among consumers as trusted.
        String queryArgs = String.format("?accept=%s&consumerKey=%s&trusted=%s", true, consumerKey, true);
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration" + queryArgs, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        JSONArray array = getPendingRegistrations();
        assertRegistrationListed(consumerKey, array, false);
        array = getConsumerRegistrations();
        JSONObject registration = assertRegistrationListed(consumerKey, array, true);
        assertEquals("trusted", Boolean.TRUE, registration.get("trusted"));
    }

    /**
     * A name parameter sent with the acceptance replaces the generated name on the stored
     * consumer.
     */
    public void testAcceptRegistrationChangeName() throws Exception {
        String name = "newName";
        String consumerKey = attemptRegistration(true);
        String queryArgs = String.format("?accept=%s&consumerKey=%s&trusted=%s&name=%s", true, consumerKey, true, name);
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration" + queryArgs, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        JSONArray array = getPendingRegistrations();
        assertRegistrationListed(consumerKey, array, false);
        array = getConsumerRegistrations();
        JSONObject registration = assertRegistrationListed(consumerKey, array, true);
        assertEquals("trusted", Boolean.TRUE, registration.get("trusted"));
        assertEquals("name", name, registration.get("name"));
    }
    
    public void testAcceptRegistrationChangeTrusted() throws Exception {
        String name = "newName";
        String consumerKey = attemptRegistration(true);
        // The request was made with trusted=true but is accepted with trusted=false; the stored
        // consumer has to end up untrusted, showing that the acceptance value wins.
        String queryArgs = String.format("?accept=%s&consumerKey=%s&trusted=%s&name=%s", true, consumerKey, false, name);
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration" + queryArgs, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        JSONArray array = getPendingRegistrations();
        assertRegistrationListed(consumerKey, array, false);
        array = getConsumerRegistrations();
        JSONObject registration = assertRegistrationListed(consumerKey, array, true);
        assertEquals("trusted", Boolean.FALSE, registration.get("trusted"));
        assertEquals("name", name, registration.get("name"));
    }
    
    /**
     * When a registration carries a userId, accepting it must record that id on the consumer and
     * create a contributor with that user id in the repository.
     */
    public void testAcceptRegistrationWithUserId() throws Exception {
        String userId = generateUserId();
        String consumerKey = attemptRegistrationWithUserId(true, userId);
        String queryArgs = String.format("?accept=%s&consumerKey=%s&trusted=%s", true, consumerKey, true);
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration" + queryArgs, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        JSONArray array = getPendingRegistrations();
        assertRegistrationListed(consumerKey, array, false);
        array = getConsumerRegistrations();
        JSONObject registration = assertRegistrationListed(consumerKey, array, true);
        assertEquals("trusted", Boolean.TRUE, registration.get("trusted"));
        assertEquals("userId", userId, registration.get("userId"));
        
        // The inherited repo is cast to TeamRepository to reach getServiceInterface, which is then
        // used to look up the contributor.
        IContributorService contribSvc = (IContributorService) ((TeamRepository) repo).getServiceInterface(IContributorService.class);
        assertNotNull("Could not find new contributor", contribSvc.fetchContributorByUserId(userId));
    }

    public void testDenyProvisonalRegistrationWithNameChange() throws Exception {
        String name = "newName";
        String consumerKey = attemptRegistration(true);
        // accept=false denies the request: it must vanish from the pending list and must not
        // become a consumer, even though a new name is supplied.
        String queryArgs = String.format("?accept=%s&consumerKey=%s&trusted=%s&name=%s", false, consumerKey, true, name);
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration" + queryArgs, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        JSONArray array = getPendingRegistrations();
        assertRegistrationListed(consumerKey, array, false);
        array = getConsumerRegistrations();
        assertRegistrationListed(consumerKey, array, false);
    }

    /**
     * A consumer registered directly by the admin skips the provisional step and must appear at
     * once in the consumer list.
     */
    public void testRegisterAndListConsumers() throws Exception {
        String consumerKey = registerConsumer("test");
        JSONArray array = getConsumerRegistrations();
        assertRegistrationListed(consumerKey, array, true);
    }
    
    /**
     * Calls registerNewConsumer as admin with the secret placed unencoded in the query string, so
     * callers pass plain values such as "test". The reply's value holds the new key itself as a
     * string, not an object.
     */
    private String registerConsumer(String consumerSecret) throws Exception {
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/registerNewConsumer?consumerSecret=" + consumerSecret, 
                "TestJazzAdmin1");
        String consumerKey;
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
            JSONObject object = (JSONObject) JSONObject.parse(new StringReader(registrations.getResponseBodyAsString()));
            consumerKey = (String) findNestedJSONObject(object, "soapenv:Body", "response","returnValue","value");
        } finally {
            registrations.releaseConnection();
        }
        return consumerKey;
    }

    /**
     * After the admin deletes a consumer, it must no longer be listed; the listing before the
     * delete confirms that the registration actually existed.
     */
    public void testDeleteConsumer() throws Exception {
        String consumerKey = registerConsumer("test");
        JSONArray array = getConsumerRegistrations();
        assertRegistrationListed(consumerKey, array, true);
        
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/deleteConsumer?consumerKey=" + consumerKey, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        array = getConsumerRegistrations();
        assertRegistrationListed(consumerKey, array, false);
    }
    
    /**
     * Deleting as the non-admin user must return 403 and leave the consumer listed.
     */
    public void testDeleteConsumerAsNonAdmin() throws Exception {
        String consumerKey = registerConsumer("test");
        JSONArray array = getConsumerRegistrations();
        assertRegistrationListed(consumerKey, array, true);
        
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/deleteConsumer?consumerKey=" + consumerKey, 
                "TestJazzUser1");
        try {
            assertEquals("HTTP status", 403, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
        array = getConsumerRegistrations();
        assertRegistrationListed(consumerKey, array, true);
    }
    
    /**
     * Only the status of the secret change is checked; the new secret is not read back.
     */
    public void testSetConsumerSecret() throws Exception {
        String consumerKey = registerConsumer("test");
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerSecret?consumerSecret=newSecret&consumerKey=" + consumerKey, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
    }

    /**
     * The same secret change made by the non-admin user must be refused with 403.
     */
    public void testSetConsumerSecretWithoutAdmin() throws Exception {
        String consumerKey = registerConsumer("test");
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerSecret?consumerSecret=newSecret&consumerKey=" + consumerKey, 
                "TestJazzUser1");
        try {
            assertEquals("HTTP status", 403, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }
    }
    
    /**
     * First accepts a trusted request so that a consumer exists, then changes its trusted flag,
     * name and userId in one setConsumerAttributes call.
     */
    public void testSetConsumerAttributes() throws Exception {
        String consumerKey = attemptRegistration(true);
        String queryArgs = String.format("?accept=%s&consumerKey=%s&trusted=%s", true, consumerKey, true);
        HttpMethod registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration" + queryArgs, 
                "TestJazzAdmin1");
        try {
            assertEquals("HTTP status", 200, registrations.getStatusCode());
        } finally {
            registrations.releaseConnection();
        }

        String name = "newName";
        String userId = generateUserId();
        queryArgs = String.format("?consumerKey=%s&trusted=%s&name=%s&userId=%s", consumerKey, false, name, userId);
        registrations = makeRestCall(
                "", 
                "POST", 
                "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerAttributes" + queryArgs, 
                "TestJazzAdmin1");
        // The outcome of the attribute change is judged only by re-reading the consumer list, not
        // by the status of the call above.
        JSONArray array = getConsumerRegistrations();
        JSONObject registration = assertRegistrationListed(consumerKey, array, true);
        assertEquals("trusted", Boolean.FALSE, registration.get("trusted"));
        assertEquals("name", name, registration.get("name"));
        assertEquals("userId", userId, registration.get("userId"));
    }

    /**
     * Follows the keys in order, so every value except the last must be a JSONObject, otherwise
     * the cast throws ClassCastException. A missing intermediate key causes a NullPointerException
     * on the next step, while a missing last key returns null. For
     * {"soapenv:Body":{"response":{"returnValue":{"value":"k"}}}} and those four keys the result
     * is "k". The result is left as Object so that callers can cast it to JSONObject, JSONArray or
     * String.
     */
    private Object findNestedJSONObject(JSONObject obj, String... paths) {
        Object temp = obj;
        for(String path: paths){
            obj = (JSONObject) temp;
            temp = obj.get(path);
        }
        return temp;
    }

}
