package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.login.AbstractLoginInfo;
import com.ibm.team.repository.client.login.KerberosLoginInfo;
import com.ibm.team.repository.client.login.SSLCertificateLoginInfo;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.UserRegistryAccess;
import com.ibm.team.repository.common.tests.utils.CompatibilityHelper;
import com.ibm.team.repository.common.tests.utils.JSONRestServiceClient;
import com.ibm.team.repository.common.tests.utils.TestConfiguration;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.InsecureProtocolException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;

/**
 * Base test class for the JUnit client tests.
 */
public class AbstractClientTest extends TestCase {

    /**
     * Base path of the server configuration service. getProperty reads from it and setProperties
     * writes to it.
     */
    private static final String CONFIG_SVC_URL = "/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService"; //$NON-NLS-1$

    /**
     * Test-only configuration service path. It is used only by setRepositoryServiceProperty.
     */
    private static final String CONFIG_TEST_SVC_URL = "/service/com.ibm.team.repository.service.tests.IServerConfigurationTestRestService"; //$NON-NLS-1$

    /**
     * This system property is read only by oidcEnabled(). The skip decision for UserRegistryAccess
     * tests uses TestConfiguration.isOidcEnabled() instead.
     */
    private static final String PROP_OIDC_ENABLED = "com.ibm.team.repository.oidc.enabled"; //$NON-NLS-1$

    /**
     * A configuration property of a server service implementation.
     */
    protected static class ConfigPropertyStruct {
        private String serviceImplementationName = null;
        private String propertyName = null;
        private String propertyValue = null;

        public ConfigPropertyStruct(String serviceImplementationNameParm, String propertyNameParm, String propertyValueParm) {
            serviceImplementationName = serviceImplementationNameParm;
            propertyName = propertyNameParm;
            propertyValue = propertyValueParm;
        }

        /**
         * Each struct becomes one entry of the updates array that setProperties posts, keyed by
         * serviceImplementationName, name and value.
         */
        public JSONObject toJSONObject() {
            JSONObject ob = new JSONObject();
            ob.put("serviceImplementationName", serviceImplementationName); //$NON-NLS-1$
            ob.put("name", propertyName); //$NON-NLS-1$
            ob.put("value", propertyValue); //$NON-NLS-1$
            return ob;
        }
    }

    /**
     * One repository service property change. run() uses the same shape twice: as the update sent
     * before the test, and, holding the returned old value, as the reset sent after it.
     * postSetRunnableName is carried over unchanged into the reset.
     */
    protected static class RepositoryServicePropertyStruct {
        public String propertyName;
        public String propertyValue;
        public String postSetRunnableName;
    }

    public AbstractClientTest(String name) {
        super(name);
    }

    protected String getRepositoryURI() {
        return Helper.getServerUri();
    }

    protected String getUsername() {
        return Helper.getUserId();
    }

    protected String getPassword() {
        return Helper.getPassword();
    }

    /**
     * Prints a three-line banner. The star rows are six characters longer than the label, matching
     * the three spaces added on each side. For example, "Setup" (5 characters) gets rows of 11
     * stars, and headingRow adds 35 more on each side.
     */
    protected void section(String section) {
        char[] blanks = new char[section.length() + 6];
        for (int i = 0; i < blanks.length; ++i) {
            blanks[i] = '*';
        }
        String blankString = new String(blanks);
        headingRow(blankString);
        headingRow("   " + section + "   "); //$NON-NLS-1$ //$NON-NLS-2$
        headingRow(blankString);

    }

    /**
     * Wraps every row in 35 stars on each side, so rows with labels of equal length line up.
     */
    protected void headingRow(String label) {
        System.out.println("***********************************" + label + "***********************************"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Tries Kerberos first, then a certificate file if one is configured, then user name and
     * password. A Secure annotation sets shouldSecure for all three paths, but its userid is used
     * only on the last one.
     */
    protected ITeamRepository login() throws TeamRepositoryException {
        boolean shouldSecure = false;
        String userId = null;
        String testName = getName();
        try {
            // getMethod finds only a public no-argument method with the test's name. If there is
            // none, the exception is swallowed and login continues unsecured.
            Method method = getClass().getMethod(testName);
            Secure secureAnnotation = findAnnotation(method);
            if (secureAnnotation != null) {
                userId = secureAnnotation.userid();
                shouldSecure = true;
            }
        } catch (Exception e) {
            // ignore
            shouldSecure = false;
        }

        // start with Kerberos, but only if the configuration allows it
        if (Helper.KERBEROS_ENABLED && AbstractLoginInfo.isKerberosPossible()) {
            return Helper.login(shouldSecure, false, new KerberosLoginInfo());
        }

        String credsFilePath = Helper.getCredsFilePath();
        if (credsFilePath != null) {
            File credsFile = new File(credsFilePath);
            if (!credsFile.canRead()) {
                // A creds file that is configured but unreadable is an error. It never falls back
                // to password login.
                throw new IllegalArgumentException(String.format("\"%s\" does not exist, or it cannot be read", credsFilePath)); //$NON-NLS-1$
            }

            String credsFilePassword = Helper.getCredsFilePassword();
            return Helper.login(shouldSecure, false, new SSLCertificateLoginInfo(credsFile.getAbsolutePath(), credsFilePassword));
        }

        // fall back to user name/password, using the secure one if necessary
        if (userId == null) {
            // With no Secure userid, a server that rejects the insecure protocol gets one more
            // attempt over the secure one.
            try {
                return Helper.login(shouldSecure);
            } catch (InsecureProtocolException e) {
                return Helper.login(true);
            }
        }
        // Reached only when a Secure annotation supplied a non-null userid, so shouldSecure is
        // always true here.
        return Helper.login(shouldSecure, userId, userId);
    }

    /**
     * Checks the method, then its declaring class and each superclass in turn. The first Secure
     * found wins. The generic findAnnotation looks no further than the declaring class.
     */
    Secure findAnnotation(Method method) {
        Secure annotation = method.getAnnotation(Secure.class);
        Class clazz = method.getDeclaringClass();
        while (annotation == null && clazz != null) {
            annotation = (Secure) clazz.getAnnotation(Secure.class);
            clazz = clazz.getSuperclass();
        }

        return annotation;
    }

    /**
     * Order: the run-mode and user-registry checks may skip the test, then server properties are
     * changed, then the test runs, and finally only the properties that were changed get restored.
     * Any exception during preparation is printed and the test still runs. A property whose change
     * failed gets no reset.
     */
    public void run(TestResult result) {
        ConfigPropertyStruct resetProperty = null;
        RepositoryServicePropertyStruct repoResetProperty = null;

        try {
            String testName = getName();
            Method method = getClass().getMethod(testName);

            // The skip paths return before super.run, so nothing has been changed and nothing
            // needs restoring.
            if (!processRunModeAnnotation(method, result)) { // only run the test if it is a compatibiltiy test or in JTS mode
                return;
            }

            if (handleUserRegistryAnnotation(method, result)) { // only run the test if OIDC is not enabled
                return;
            }

            // record the setting of the property and update it to the new value
            resetProperty = processClientModifiedPropertyAnnotation(method);
            repoResetProperty = processClientModifiedRepositoryServicePropertyAnnotation(method);
        } catch (Exception e) {
            e.printStackTrace();
            // ignore
        }

        try {
            // run the test
            super.run(result);
        } finally {
            // if necessary, restore the previous property value
            if (resetProperty != null) {
                // A failed restore is rethrown as a RuntimeException. If the config reset throws,
                // the repository service reset is never attempted.
                try {
                    JSONRestServiceClient client = getJSONRestServiceClient();
                    setProperties(client, new ConfigPropertyStruct[] {
                        resetProperty
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            if (repoResetProperty != null) {
                try {
                    JSONRestServiceClient client = getJSONRestServiceClient();
                    setRepositoryServiceProperty(client, repoResetProperty);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Process any TestRunMode annotations.
     *
     * @param method The method being run.
     * @param result The test result.
     * @return True if the test can be run.
     */
    private boolean processRunModeAnnotation(Method method, TestResult result) {
        // Looks only at the method and its declaring class, so a TestRunMode on a superclass is
        // not seen.
        TestRunMode runModeAnnotation = findAnnotation(method, TestRunMode.class); // find a TestRunMode annotation for this test
        // if the Compatibility annotation runs in compatibility mode we need to only run it if in compatibility mode
        if (!canRunTest(runModeAnnotation)) {
            // A placeholder with zero test cases is reported instead of the real test. setUp, the
            // test body and tearDown never run.
            Test test = new Test() { // create a new test class
                @Override
                public int countTestCases() {
                    return 0;
                }

                @Override
                public void run(TestResult r) { // nothing for the run to do
                }
            };
            result.startTest(test); // skip running the actual test
            return false;
        }
        return true;
    }

    /**
     * Same lookup order as findAnnotation(Method): the method, then the declaring class and each
     * superclass.
     */
    boolean referencesUserRegistry(Method method) {
        UserRegistryAccess annotation = (UserRegistryAccess) method.getAnnotation(UserRegistryAccess.class);
        Class clazz = method.getDeclaringClass();
        while (annotation == null && clazz != null) {
            annotation = (UserRegistryAccess) clazz.getAnnotation(UserRegistryAccess.class);
            clazz = clazz.getSuperclass();
        }

        if (annotation != null) {
            return true;
        }
        return false;
    }

    /**
     * Process any UserRegistryAccess annotations.
     *
     * @param method The method being run.
     * @param result The test result.
     * @return True if the test was handled.
     */
    private boolean handleUserRegistryAnnotation(Method method, TestResult result) {
        // True, meaning skipped, only when the test uses the user registry and TestConfiguration
        // reports OIDC enabled.
        if (referencesUserRegistry(method)) {
            if (TestConfiguration.isOidcEnabled()) {
                Test test = new Test() { // create a new test class
                    @Override
                    public int countTestCases() {
                        return 0;
                    }

                    @Override
                    public void run(TestResult r) { // nothing for the run to do
                    }
                };
                result.startTest(test); // skip running the actual test
                return true;
            }
        }
        return false;
    }

    /**
     * Find an annotation for a test method. The method is searched for the annotation. If it is not found, then an attempt
     * is to find it on the class.
     *
     * @param method The method to be executed.
     * @param annotationClass The class type to find on the method.
     * @return The annotation or null of none was found.
     */
    protected <T extends Annotation> T findAnnotation(Method method, Class<T> annotationClass) {
        // first see if there is such an annotation on this method
        T annotation = method.getAnnotation(annotationClass);
        // if not on the method see if there is one on the class.
        if (annotation == null) {
            annotation = method.getDeclaringClass().getAnnotation(annotationClass);
        }
        return annotation;
    }

    /**
     * Determine whether the test method can be run.
     *
     * @param runModeAnnotation The TestRunMode annotation for the test.
     * @return True if the test can be run.
     */
    private boolean canRunTest(TestRunMode runModeAnnotation) {
        // With no annotation, the test runs in every mode. JTS tests run only outside
        // compatibility mode and COMPATIBILITY tests only inside it. Any other TestMode value
        // never runs.
        boolean canRun = true;
        if (runModeAnnotation != null) { // if there is an annotation
            boolean inCompatibiltyMode = CompatibilityHelper.isCompatibilityMode(); // we are running in compatibility mode or not
            TestMode mode = runModeAnnotation.mode();
            // if the Compatibility annotation has the JTS mode on it and we are not runnign in Compatibility mode then run the test
            // if the Compatibility annotation has the COMPATIBILITY mode on it and we are running in Compatibility mode then run the test
            canRun = (mode == TestMode.JTS && !inCompatibiltyMode) || (mode == TestMode.COMPATIBILITY && inCompatibiltyMode);
        }
        return canRun;
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Certificate acceptance is a static switch. It is on from setUp until tearDown turns it
        // off after super.tearDown.
        TeamRepository.setAcceptAllCertificates(true); // Turn on accept all certs so that self signed certs will be valid
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        TeamRepository.setAcceptAllCertificates(false); // turn off the accept all certs
    }

    /**
     * Reads the current effective value first, then applies the annotation's value. Returns a
     * struct with the old value for run() to restore afterwards, or null when there is no
     * annotation.
     */
    private ConfigPropertyStruct processClientModifiedPropertyAnnotation(Method method) throws URISyntaxException, IOException, TeamRepositoryException {
        ClientModifiedProperty modifiedPropertyAnnotation = findAnnotation(method, ClientModifiedProperty.class);
        if (modifiedPropertyAnnotation != null) {

            JSONRestServiceClient client = getJSONRestServiceClient();
            // The remembered value is the override if set, otherwise the default. It is null if
            // the property is not listed, and that null is what gets restored.
            String rememberedPropertyValue = getProperty(client, modifiedPropertyAnnotation.serviceImplementationName(),
                modifiedPropertyAnnotation.propertyName());

            ConfigPropertyStruct resetProperty = new ConfigPropertyStruct(modifiedPropertyAnnotation.serviceImplementationName(),
                modifiedPropertyAnnotation.propertyName(),
                rememberedPropertyValue);

            ConfigPropertyStruct newProperty = new ConfigPropertyStruct(modifiedPropertyAnnotation.serviceImplementationName(),
                modifiedPropertyAnnotation.propertyName(),
                modifiedPropertyAnnotation.propertyValue());

            setProperties(client, new ConfigPropertyStruct[] {
                newProperty
            });

            return resetProperty;
        }
        return null;
    }

    private RepositoryServicePropertyStruct processClientModifiedRepositoryServicePropertyAnnotation(Method method)
        throws URISyntaxException, IOException, TeamRepositoryException {
        ClientModifiedRepositoryServiceProperty modifiedPropertyAnnotation = findAnnotation(method, ClientModifiedRepositoryServiceProperty.class);
        RepositoryServicePropertyStruct resetProperty = null;
        if (modifiedPropertyAnnotation != null) {

            RepositoryServicePropertyStruct update = new RepositoryServicePropertyStruct();
            update.propertyName = modifiedPropertyAnnotation.propertyName();
            update.propertyValue = modifiedPropertyAnnotation.propertyValue();
            update.postSetRunnableName = modifiedPropertyAnnotation.postSetRunnableName();

            JSONRestServiceClient client = getJSONRestServiceClient();
            // Here the old value comes back in the response to the update itself. No separate read
            // is made first.
            String oldValue = setRepositoryServiceProperty(client, update);

            resetProperty = new RepositoryServicePropertyStruct();
            resetProperty.propertyName = update.propertyName;
            resetProperty.propertyValue = oldValue;
            resetProperty.postSetRunnableName = update.postSetRunnableName;
        }

        return resetProperty;
    }

    protected String setRepositoryServiceProperty(JSONRestServiceClient client, RepositoryServicePropertyStruct property) throws URISyntaxException,
        IOException, TeamRepositoryException {

        JSONObject propertyJSON = new JSONObject();
        propertyJSON.put("name", property.propertyName); //$NON-NLS-1$
        propertyJSON.put("value", property.propertyValue); //$NON-NLS-1$
        propertyJSON.put("postSetRunnableName", property.postSetRunnableName); //$NON-NLS-1$

        // The response is read as an envelope: soapenv:Body, then response, then returnValue, then
        // value. A missing level throws NullPointerException, and a level of the wrong type throws
        // ClassCastException.
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = client.post(CONFIG_TEST_SVC_URL + "/repositoryServiceProperty", "update=%s", //$NON-NLS-1$ //$NON-NLS-2$
            new String[] {
                propertyJSON.toString()
            });

        InputStream responseStream = response.getResponseStream();

        String oldValue = null;

        try {
            JSONObject jsonObject = JSONObject.parse(new InputStreamReader(responseStream, "UTF-8")); //$NON-NLS-1$
            JSONObject body = (JSONObject) jsonObject.get("soapenv:Body"); //$NON-NLS-1$
            JSONObject jsonResponse = (JSONObject) body.get("response"); //$NON-NLS-1$
            JSONObject returnValue = (JSONObject) jsonResponse.get("returnValue"); //$NON-NLS-1$
            oldValue = (String) returnValue.get("value"); //$NON-NLS-1$
        } finally {
            // The stream is closed even when parsing throws.
            responseStream.close();
        }

        return oldValue;
    }

    /**
     * For the first entry whose name equals propertyName, returns overrideValue if it is non-null,
     * otherwise defaultValue. Returns null when no entry matches.
     */
    protected String getProperty(JSONRestServiceClient client, String serviceImplementationName, String propertyName) throws URISyntaxException,
        TeamRepositoryException, IOException {

        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = client.get(CONFIG_SVC_URL + "/serviceConfiguration?implementationClassName=%s", //$NON-NLS-1$
            new String[] {
                serviceImplementationName
            });

        InputStream responseStream = response.getResponseStream();

        try {
            JSONObject jsonObject = JSONObject.parse(new InputStreamReader(responseStream, "UTF-8")); //$NON-NLS-1$
            JSONObject body = (JSONObject) jsonObject.get("soapenv:Body"); //$NON-NLS-1$
            JSONObject jsonResponse = (JSONObject) body.get("response"); //$NON-NLS-1$
            JSONObject returnValue = (JSONObject) jsonResponse.get("returnValue"); //$NON-NLS-1$
            JSONObject innerValue = (JSONObject) returnValue.get("value"); //$NON-NLS-1$
            JSONArray properties = (JSONArray) innerValue.get("properties"); //$NON-NLS-1$

            // Names are compared exactly and case-sensitively. propertyName must not be null.
            for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
                Object uncastProperty = iterator.next();
                JSONObject property = (JSONObject) uncastProperty;
                String name = (String) property.get("name"); //$NON-NLS-1$
                if (propertyName.equals(name)) {
                    String overrideValue = (String) property.get("overrideValue"); //$NON-NLS-1$
                    if (overrideValue != null) {
                        return overrideValue;
                    }
                    return (String) property.get("defaultValue"); //$NON-NLS-1$
                }
            }
        } finally {
            responseStream.close();
        }

        return null;
    }

    /**
     * All given properties go in a single request, and the response is not read. An empty array
     * still sends a request.
     */
    protected void setProperties(JSONRestServiceClient client, ConfigPropertyStruct[] properties) throws URISyntaxException, IOException, TeamRepositoryException {
        JSONArray propertiesJSON = new JSONArray();
        for (ConfigPropertyStruct property : properties) {
            propertiesJSON.add(property.toJSONObject());
        }

        client.post(CONFIG_SVC_URL + "/configurationUpdates", "updates=%s", new String[] { //$NON-NLS-1$ //$NON-NLS-2$
            propertiesJSON.toString()
        });
    }

    /**
     * Builds a new connection on every call against Helper.getServerUri(true). It uses fixed
     * administrator credentials, independent of the test user.
     */
    private JSONRestServiceClient getJSONRestServiceClient() {
        String repositoryUri = Helper.getServerUri(true);
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(repositoryUri);
        teamServer.setCredentials("ADMIN", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);

        return new JSONRestServiceClient(restClient, repositoryUri);
    }

    /**
     * Whether OIDC is enabled, as given by the system property.
     */
    protected static boolean oidcEnabled() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // An unset property gives false.
        return Boolean.getBoolean(PROP_OIDC_ENABLED);
    }

}
