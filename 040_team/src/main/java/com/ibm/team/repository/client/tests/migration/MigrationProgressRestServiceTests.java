/*
 * Exercises the migration progress REST services end to end over HTTP requests signed with OAuth
 * 1.0, running each scenario once against the full service descriptor path and once against its
 * short alias. Before every test, setUp registers a fresh OAuth consumer with the repository and
 * walks the request-token, authorize and access-token exchange, so the shared accessor holds an
 * access token that signs every later request. Each scenario builds a request through
 * createHTTPMethod, which resolves the service name and path against the repository URI, signs the
 * message and turns it into an HttpClient method; getJSONValue then unwraps the response body.
 * Migration state is seeded, read back and cleaned up through a separate test service keyed by
 * application id, and most tests complete the applications they started in finally blocks. The
 * assertions expect calls that carry no applicationId to act on the signing consumer's key, which
 * serves as the calling application's id.
 */
package com.ibm.team.repository.client.tests.migration;

import com.ibm.team.repository.client.IOAuthClientLibrary;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.transport.auth.TransportAuthException;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthServiceProvider;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * Client-side test case that logs in through AbstractAutoLoginClientTest, then talks to the
 * migration services directly with HttpClient instead of the repository's own transport. The OAuth
 * objects and the HTTP client are rebuilt in each setUp, so no token or consumer carries over from
 * one test to the next. The public test methods only choose a service name; the doTest methods
 * hold the scenarios, and the private assert helpers do the request, status check and state check
 * in one call.
 */
@Secure
public class MigrationProgressRestServiceTests extends AbstractAutoLoginClientTest {
     
      /**
       * Compared in getMethod against OAuthMessage.GET, whose value is also "GET"; any method
       * string other than that one becomes a PostMethod, so POST_HTTP_METHOD is simply the non-GET
       * case.
       */
      private static final String GET_HTTP_METHOD = "GET";
      private static final String POST_HTTP_METHOD = "POST";
      
      // descriptor path to the Migration Progress REST service
      private static final String MIGRATION_PROGRESS_REST_SERVICE_NAME = "service/com.ibm.team.repository.migration.IMigrationProgressRestService";
      // descriptor path to the Migration Progress Internal REST service
      private static final String INTERNAL_MIGRATION_PROGRESS_REST_SERVICE_NAME = "service/com.ibm.team.repository.migration.IInternalMigrationProgressRestService";
      /**
       * The two alias constants name the same services as the descriptor paths above;
       * createOAuthMessage resolves both forms against the repository URI the same way, so each
       * pair of tests checks that both routes reach the service.
       */
      private static final String MIGRATION_PROGRESS_REST_SERVICE_ALIAS = "migrationStatus";
      private static final String INTERNAL_MIGRATION_PROGRESS_REST_SERVICE_ALIAS = "internalMigrationStatus";
      // Test REST services for examining underlying migartion state
      private static final String MIGRATION_TEST_REST_SERVICE_ALIAS = "migrationTestRestService";
      
      /**
       * Set up once per test by createOAuthConsumerAndAccessor; its host configuration lets
       * requests carry only a host-relative path, which is why getMethod strips the scheme and
       * host from the signed URL.
       */
      protected HttpClient client;
      protected OAuthConsumer consumer;
      /**
       * Holds the consumer plus the current token and token secret; the token fields move from
       * empty to request token to access token during initializeOAuth, and every request message
       * is signed from whatever this object holds at that moment.
       */
      protected OAuthAccessor accessor;
      protected OAuthServiceProvider provider;
      
      /**
       * Selects where getMethod places the OAuth parameters: HEADER sends an Authorization header,
       * PARAMS appends the oauth_ parameters to the request query string.
       */
      public enum OAuthAuthorizationLocation {HEADER, PARAMS}; 
      /**
       * Selects how createConsumer registers the consumer: RSA registers a generated public key,
       * while SHARED_SECRET and PLAINTEXT both register a random shared secret, PLAINTEXT also
       * forcing that signature method.
       */
      public enum SigningMethod {RSA, SHARED_SECRET, PLAINTEXT};
      
      /**
       * Private and set here to HEADER, so within this class getMethod builds an Authorization
       * header for each request.
       */
      private OAuthAuthorizationLocation authLocation = OAuthAuthorizationLocation.HEADER;
      /**
       * Private and set here to RSA, so within this class createConsumer takes the key-pair
       * branch.
       */
      private SigningMethod signingMethod = SigningMethod.RSA;
      
      public MigrationProgressRestServiceTests(String name) {
              super(name);
      }
      
      /**
       * The order matters: super.setUp must log in first because both OAuth steps use repo, and
       * createOAuthConsumerAndAccessor must build provider, consumer and client before
       * initializeOAuth sends any token request through them.
       */
      protected void setUp() throws Exception {
              super.setUp();
              createOAuthConsumerAndAccessor();
              initializeOAuth();
      }
      
      /**
       * Asks the repository's OAuth client library for the provider endpoints, registers a
       * consumer, and prepares the HttpClient to target the repository host. The provider is
       * assigned before createConsumer runs because the consumer is constructed with a reference
       * to it.
       */
      private void createOAuthConsumerAndAccessor() throws Exception {
              IOAuthClientLibrary library = (IOAuthClientLibrary) repo.getClientLibrary(IOAuthClientLibrary.class);
              
              // get the service provider info
              OAuthServiceProviderInfo info = library.getServiceProviderInfo();
              // The three endpoint URLs come from the server, so the token requests in
              // initializeOAuth go to whatever request-token and access-token URLs the repository
              // reports.
              provider = new OAuthServiceProvider(info.getRequestTokenURL(), info.getAuthorizeUserURL(), info.getAccessTokenURL());
              
              // create the consumer
              consumer = createConsumer();
              
              // create HTTP client
              URI uri = new URI(repo.getRepositoryURI(), true);
              // The client is created empty and pointed at the repository host below; methods
              // later built from host-relative paths depend on this configuration to reach the
              // right server.
              client = new HttpClient();
              HostConfiguration config = new HostConfiguration();
              // For an https repository URI the protocol registered under that scheme is passed
              // explicitly; any other scheme falls to the two-argument setHost, which takes the
              // client's default protocol.
              if ("https".equals(uri.getScheme())) {
                      Protocol proto = Protocol.getProtocol(uri.getScheme());
                      config.setHost(uri.getHost(), uri.getPort(), proto);
              } else {
                      config.setHost(uri.getHost(), uri.getPort());
              }
              // Installed on the client itself, so every executeMethod call in the class goes to
              // this host and port.
              client.setHostConfiguration(config);
              
              // create the accessor
              accessor = new OAuthAccessor(consumer);
      }
      
      /**
       * Builds and registers a consumer whose signing material depends on signingMethod, and
       * returns it unassigned; the caller stores it in the consumer field.
       */
      private OAuthConsumer createConsumer() throws NoSuchAlgorithmException, TeamRepositoryException {
              OAuthConsumer oauthConsumer;
              IOAuthClientLibrary library = (IOAuthClientLibrary) repo.getClientLibrary(IOAuthClientLibrary.class);
              
              // RSA branch: a new key pair is generated for every test run, only the public key is
              // sent to the repository, and the private key stays local for signing.
              if (SigningMethod.RSA.equals(signingMethod)) {
                      KeyPairGenerator pairGenerator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
                      KeyPair pair = pairGenerator.generateKeyPair();
                      // The repository returns the consumer key it assigned; this key later
                      // identifies the calling application in the migration tests.
                      String consumerKey = library.registerConsumer(pair.getPublic(), (String) null);
                      // No shared secret is given because the consumer signs with the private key
                      // set below instead.
                      oauthConsumer = new OAuthConsumer(null, consumerKey, null, provider);
                      // Stores the private key under the property name the net.oauth RSA-SHA1
                      // signer reads.
                      oauthConsumer.setProperty("RSA-SHA1.PrivateKey", pair.getPrivate()); //$NON-NLS-1$
              } else {
                      // Shared-secret branch: a freshly generated UUID value is used as the secret
                      // and registered with the repository, then held by the consumer for signing.
                      String consumerSecret = UUID.generate().getUuidValue();
                      String consumerKey = library.registerConsumer(consumerSecret, (String) null);
                      oauthConsumer = new OAuthConsumer(null, consumerKey, consumerSecret, provider);
                      // Only PLAINTEXT sets the signature method property; SHARED_SECRET leaves it
                      // unset so the library's default method applies.
                      if (SigningMethod.PLAINTEXT.equals(signingMethod)) {
                              oauthConsumer.setProperty("oauth_signature_method", "PLAINTEXT"); //$NON-NLS-1$ //$NON-NLS-2$
                      }
              }
              return oauthConsumer;
      }
      
      /**
       * The three steps must run in this order: the request token obtained first is what the
       * repository authorizes, and only an authorized request token can be exchanged for the
       * access token that signs the tests' requests.
       */
      private void initializeOAuth() throws Exception {
              setupAccessorWithRequestToken();
              authorizeAccessorsRequestToken();
              setupAccessorWithAccessToken();
      }
      
      /**
       * Create an OAuth message
       * @param httpMethod
       * @param serviceName
       * @param path
       * @param parameters
       * @return the signed request message
       * @throws Exception
       */
      private OAuthMessage createOAuthMessage(String httpMethod,
                      String serviceName,
                      String path, 
                      Collection<? extends Map.Entry> parameters) throws Exception {
              // Builds the absolute service URL from the repository URI; resolve follows standard
              // URI rules, so the repository URI must end with a slash for the service to land
              // beneath its last path segment rather than replace it.
              java.net.URI uri = new java.net.URI(repo.getRepositoryURI());
              // For example, serviceName "migrationStatus" and path "isMigrationInProgress" give
              // "migrationStatus/isMigrationInProgress", which a base ending in "/ccm/" resolves
              // to ".../ccm/migrationStatus/isMigrationInProgress". A path carrying a query such
              // as "updateMigrationStatus?migrationState=FAILED" keeps that query in the result.
              String servicePath = String.format("%s/%s", serviceName, path);
              uri = uri.resolve(servicePath);
              // Signs with the accessor's current token and secret, so calling this before
              // initializeOAuth has finished would sign with a request token or no token at all.
              return accessor.newRequestMessage(httpMethod, uri.toString(), parameters);
      }
      
      /**
       * Joins the query argument onto the path with a single "?", so queryArg must already be in
       * "name=value" form and hold any further pairs joined by "&"; values are not encoded here.
       */
      private HttpMethod createHTTPMethodWithQueryArg(String httpMethod, String serviceName, String path, String queryArg, Collection<? extends Map.Entry> parameters) throws Exception {
          // For example, path "updateMigrationStatus" and queryArg "migrationState=FAILED" become
          // "updateMigrationStatus?migrationState=FAILED" before signing.
          path = new StringBuilder(path).append("?").append(queryArg).toString();
          return createHTTPMethod(httpMethod, serviceName, path, parameters);
      }
      
      /**
       * Central request builder for the tests: resolves, signs and wraps one service call; the
       * returned method has not been executed yet and is run by the caller through
       * client.executeMethod.
       */
      private HttpMethod createHTTPMethod(String httpMethod,
                      String serviceName,
                      String path, 
              Collection<? extends Map.Entry> parameters) throws Exception {
              // The message is signed before getMethod converts it, so the path and query given
              // here are the ones covered by the OAuth signature.
              OAuthMessage message = createOAuthMessage(httpMethod, serviceName, path, parameters);
              // getMethod already attaches the authorization, so only the Accept header is added
              // afterwards.
              HttpMethod method = getMethod(message);

              // request the JSON representation of the response
              method.addRequestHeader("Accept", "text/json");
              // The JSON helpers below parse the response body, so any test reading a value relies
              // on the Accept header set here.
              return method;
      }
      
      public void testStartTrackingMigrationStatus() throws Exception {
          doTestStartTrackingMigrationStatus(MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testStartTrackingMigrationStatusUsingAlias() throws Exception {
          doTestStartTrackingMigrationStatus(MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Drives one application through the public service: starting tracking with an application
       * name, confirming it reads as in progress, then moving it to FINALIZATION_IN_PROGRESS. No
       * applicationId is sent, so each state check is made against the consumer key.
       */
      public void doTestStartTrackingMigrationStatus(String serviceName) throws Exception {
          // Test POST Start Tracking Migration Status
          String startTrackingMigrationStatusPath = "startTrackingOnlineMigrationStatus"; //$NON-NLS-1$
          // Captured before the try so the finally block can complete this application even when
          // an assertion inside fails.
          String consumerKey = accessor.consumer.consumerKey;
          try {
              String applicationName = uniqueName("testStartTrackingMigrationStatus"); //$NON-NLS-1$
              String applicationNameArg = new StringBuilder("applicationName=").append(applicationName).toString(); //$NON-NLS-1$;
              // The application name is made unique with a UUID suffix, so repeated runs never
              // reuse a name.
              HttpMethod method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, startTrackingMigrationStatusPath, applicationNameArg, null);
              int result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
        
              // Starting tracking is expected to leave the caller in ONLINE_MIGRATION_PENDING, as
              // read back through the test service rather than the service under test.
              assertMigrationStatusFromDB(consumerKey, "ONLINE_MIGRATION_PENDING"); //$NON-NLS-1$
              
              // Test GET Is Application Migration in progress == true
              String isApplicationMigrationInProgressPath = "isApplicationMigrationInProgress"; //$NON-NLS-1$
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, isApplicationMigrationInProgressPath, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
        
              // Pending counts as in progress for the caller's own application, so the service is
              // expected to report "true" here.
              assertBooleanResponse(method, Boolean.TRUE);
        
              // Test POST Update Migration Status to FINALIZATION_IN_PROGRESS
              String updateMigrationStatusPath = "updateMigrationStatus"; //$NON-NLS-1$
              String migrationState = "FINALIZATION_IN_PROGRESS"; //$NON-NLS-1$
              String migrationStateQueryArg = new StringBuilder("migrationState=").append(migrationState).toString(); //$NON-NLS-1$;
              method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, updateMigrationStatusPath, migrationStateQueryArg, null);       
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
        
              // The state set by the POST is read back through the test service to confirm it was
              // stored, not just accepted.
              assertMigrationStatusFromDB(consumerKey, migrationState);
          } finally {
              // Leaves the caller's application completed so later tests, which first expect no
              // migration in progress, start clean.
              completeApplicationMigration(consumerKey);
          }
      }
      
      /*
       * Test GET Restart Migration Progress Report
       */
      public void testRestartMigration() throws Exception {
          // Restart uses the internal service, so both internal descriptor path and internal alias
          // are exercised.
          doTestRestartMigration(INTERNAL_MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testRestartMigrationUsingAlias() throws Exception {
          doTestRestartMigration(INTERNAL_MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Prepares the repository to migrate a different application, named by a fresh UUID, and
       * checks that only that application becomes pending while the calling consumer gets no state
       * at all.
       */
      public void doTestRestartMigration(String serviceName) throws Exception {
          // Test GET Prepare Repository for Online Migration of another application
          String startTrackingMigrationStatusPath = "prepareRepoForOnlineMigration"; //$NON-NLS-1$
          String consumerKey = accessor.consumer.consumerKey;
          // A generated id keeps this application apart from the consumer key, which is what lets
          // the test show that the call acts on the given id and not on the caller.
          String applicationIdToMigrate = UUID.generate().getUuidValue();
          try {
              String applicationName = uniqueName("testPostRestartMigration"); //$NON-NLS-1$
              String applicationNameArg = new StringBuilder("applicationName=").append(applicationName).toString(); //$NON-NLS-1$;
              String applicationIdArg = new StringBuilder("applicationId=").append(applicationIdToMigrate).toString();
              // Produces "applicationId=<uuid>&applicationName=<name>", two parameters in one
              // query argument.
              String queryArg = new StringBuilder(applicationIdArg).append("&").append(applicationNameArg).toString(); //$NON-NLS-1$;
              HttpMethod method = createHTTPMethodWithQueryArg(GET_HTTP_METHOD, serviceName, startTrackingMigrationStatusPath, queryArg, null);
              int result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
        
              // The named application, not the caller, is expected in ONLINE_MIGRATION_PENDING.
              assertMigrationStatusFromDB(applicationIdToMigrate, "ONLINE_MIGRATION_PENDING"); //$NON-NLS-1$
              // No state is expected for the caller at all; the test service must return a null
              // value for an untracked application for this to pass.
              assertMigrationNotStartedFromDB(consumerKey);
                        
              // Test GET Is Application Migration in progress == false
              String isApplicationMigrationInProgressPath = "isApplicationMigrationInProgress"; //$NON-NLS-1$
              // Deliberately uses the public alias regardless of serviceName, because
              // isApplicationMigrationInProgress belongs to the public service even when the
              // internal one is under test.
              method = createHTTPMethod(GET_HTTP_METHOD, MIGRATION_PROGRESS_REST_SERVICE_ALIAS, isApplicationMigrationInProgressPath, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
        
              // The caller's own application is not tracked, so the check reports "false" even
              // though another application is pending.
              assertBooleanResponse(method, Boolean.FALSE);
              
          } finally {
              // Only the generated application was started here, so only it needs completing.
              completeApplicationMigration(applicationIdToMigrate);
          }
      }
      
      // Test GET isMigrationInProgress
      public void testisMigrationInProgress() throws Exception {
          doTestisMigrationInProgress(MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testisMigrationInProgressUsingAlias() throws Exception {
          doTestisMigrationInProgress(MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Checks the repository-wide flag: it must be false with nothing pending, true while any
       * application (another one or the caller's) is pending, and false again once that
       * application is completed. The first assertion needs every earlier test to have completed
       * what it started.
       */
      public void doTestisMigrationInProgress(String serviceName) throws Exception {
          // Test no app migration is in progress
          String path = "isMigrationInProgress"; //$NON-NLS-1$
          HttpMethod method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
          int result = client.executeMethod(method);
          assertEquals("HTTP status", 200, result); //$NON-NLS-1$
        
          assertBooleanResponse(method, Boolean.FALSE);
          
          // This id is made by uniqueName, so it is a prefix followed by a UUID value and cannot
          // collide with the consumer key.
          String newApplicationId = uniqueName("testIsMigrationInProgress");
          // Started before the try, so a failure here leaves nothing to clean up; once it
          // succeeds, the finally block completes it.
          startApplicationMigration(newApplicationId);
          
          try {
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertBooleanResponse(method, Boolean.TRUE);
              
              // Completing inside the try lets the test observe the flag returning to false; the
              // finally block completes it again.
              completeApplicationMigration(newApplicationId);
            
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertBooleanResponse(method, Boolean.FALSE);
            
              // Repeats the same cycle for the caller's own application, showing the flag covers
              // the caller as well as other applications.
              startApplicationMigration(accessor.consumer.consumerKey);
            
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertBooleanResponse(method, Boolean.TRUE);
        
              completeApplicationMigration(accessor.consumer.consumerKey);
              
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
               
              assertBooleanResponse(method, Boolean.FALSE);
          } finally {
              // Both ids are completed again even if the try already did so, so the test service
              // must answer 200 for an application that is already completed or cleanup itself
              // fails.
              completeApplicationMigration(newApplicationId);
              completeApplicationMigration(accessor.consumer.consumerKey);
          }   
      }
      
      // Test GET isApplicationMigrationInProgress
      public void testisApplicationMigrationInProgress() throws Exception {
          doTestisApplicationMigrationInProgress(MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testisApplicationMigrationInProgressUsingAlias() throws Exception {
          doTestisApplicationMigrationInProgress(MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Checks the caller-specific flag: it follows only the application keyed by the consumer
       * key, stays true while another application comes and goes, and stays false while an
       * unrelated application is pending.
       */
      public void doTestisApplicationMigrationInProgress(String serviceName) throws Exception {
          // Test no app migration is in progress
          String path = "isApplicationMigrationInProgress"; //$NON-NLS-1$
          HttpMethod method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
          int result = client.executeMethod(method);
          assertEquals("HTTP status", 200, result); //$NON-NLS-1$
        
          assertBooleanResponse(method, Boolean.FALSE);
          String consumerKey = accessor.consumer.consumerKey;
          String newApplicationId = uniqueName("testIsAppMigrationInProgress");
          
          // The caller's application is started first so the following checks can show that other
          // applications do not change the answer.
          startApplicationMigration(consumerKey);
          try {
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertBooleanResponse(method, Boolean.TRUE);
            
              // Adding a second pending application must leave the caller's answer at "true".
              startApplicationMigration(newApplicationId);
            
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              // Still "true": only the caller's own state decides this flag.
              assertBooleanResponse(method, Boolean.TRUE);
        
              completeApplicationMigration(newApplicationId);
              
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
               
              assertBooleanResponse(method, Boolean.TRUE);
              
              // Completing the caller's application is what turns the flag off, as the next check
              // shows.
              completeApplicationMigration(consumerKey);
              
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
               
              assertBooleanResponse(method, Boolean.FALSE);
              
              // A plain UUID value with no prefix, started while the caller has nothing pending.
              String newApplicationId2 = UUID.generate().getUuidValue();
              startApplicationMigration(newApplicationId2);
             
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
               
              // Another application being pending must not make the caller's flag true.
              assertBooleanResponse(method, Boolean.FALSE);
               
              completeApplicationMigration(newApplicationId2);
              
              method = createHTTPMethod(GET_HTTP_METHOD, serviceName, path, null);
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertBooleanResponse(method, Boolean.FALSE);
          } finally {
              // The second UUID id is completed inside the try, so only the other two ids are
              // repeated here.
              completeApplicationMigration(newApplicationId);
              completeApplicationMigration(consumerKey);
          }   
      }
      
      // Test POST Update Migration Status
      public void testUpdateMigrationStatus() throws Exception {
          doTestUpdateMigrationStatus(MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testUpdateMigrationStatusUsingAlias() throws Exception {
          doTestUpdateMigrationStatus(MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Moves the caller's application through ONLINE_MIGRATION_IN_PROGRESS,
       * FINALIZATION_IN_PROGRESS, VERIFICATION_IN_PROGRESS and COMPLETED_SUCCESSFULLY with one
       * POST each, checking after every step that a second pending application keeps its state.
       */
      public void doTestUpdateMigrationStatus(String serviceName) throws Exception {
          // Test POST Update Migration Status to ONLINE_MIGRATION_IN_PROGRESS
          String path = "updateMigrationStatus"; //$NON-NLS-1$
          String consumerKey = accessor.consumer.consumerKey;
          String applicationId2 = uniqueName("testUpdateMigrationStatus");
          String onlineMigrationPendingState = "ONLINE_MIGRATION_PENDING"; //$NON-NLS-1$
              
          // Both applications are seeded through the test service, not through the service under
          // test, so the starting state does not depend on the code being tested.
          startApplicationMigration(consumerKey);
          startApplicationMigration(applicationId2);
              
          // Confirms the seeded starting state before the updates, so a later mismatch points at
          // the update call.
          assertMigrationStatusFromDB(consumerKey, onlineMigrationPendingState);
          
          try {
              String migrationState = "ONLINE_MIGRATION_IN_PROGRESS"; //$NON-NLS-1$
              String migrationStateQueryArg = new StringBuilder("migrationState=").append(migrationState).toString(); //$NON-NLS-1$;
              HttpMethod method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, path, migrationStateQueryArg, null);
              
              int result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              // The update carries no applicationId, so the service is expected to apply it to the
              // caller identified by the consumer key.
              assertMigrationStatusFromDB(consumerKey, migrationState);
              // Checked after each update to show the update touched only the caller's row.
              assertMigrationStatusFromDB(applicationId2, onlineMigrationPendingState);
           
              migrationState = "FINALIZATION_IN_PROGRESS"; //$NON-NLS-1$
              migrationStateQueryArg = new StringBuilder("migrationState=").append(migrationState).toString(); //$NON-NLS-1$;
              method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, path, migrationStateQueryArg, null);
              
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertMigrationStatusFromDB(consumerKey, migrationState);
              assertMigrationStatusFromDB(applicationId2, onlineMigrationPendingState);
              
              // Test POST Update Migration Status to VERIFICATION_IN_PROGRESS
              migrationState = "VERIFICATION_IN_PROGRESS"; //$NON-NLS-1$
              migrationStateQueryArg = new StringBuilder("migrationState=").append(migrationState).toString(); //$NON-NLS-1$;
              method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, path, migrationStateQueryArg, null);
              
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertMigrationStatusFromDB(consumerKey, migrationState);
              assertMigrationStatusFromDB(applicationId2, onlineMigrationPendingState);
              
              // Test POST Update Migration Status to COMPLETED_SUCCESSFULLY
              migrationState = "COMPLETED_SUCCESSFULLY"; //$NON-NLS-1$
              migrationStateQueryArg = new StringBuilder("migrationState=").append(migrationState).toString(); //$NON-NLS-1$;
              method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, path, migrationStateQueryArg, null);
              
              result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              assertMigrationStatusFromDB(consumerKey, migrationState);
              assertMigrationStatusFromDB(applicationId2, onlineMigrationPendingState);
              
          } finally {
              // Both applications are completed even though the last update already set
              // COMPLETED_SUCCESSFULLY for the caller.
              completeApplicationMigration(consumerKey);
              completeApplicationMigration(applicationId2);
          }
      }
      
      // Test POST Migration Completed Successfully
      public void testMigrationCompletedSuccessfully() throws Exception {
          doTestMigrationCompletedSuccessfully(MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testMigrationCompletedSuccessfullyUsingAlias() throws Exception {
          doTestMigrationCompletedSuccessfully(MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Calls migrationCompletedSuccessfully with no arguments and expects only the caller's
       * application to switch to COMPLETED_SUCCESSFULLY while a second pending application is left
       * alone.
       */
      public void doTestMigrationCompletedSuccessfully(String serviceName) throws Exception {
          String path = "migrationCompletedSuccessfully"; //$NON-NLS-1$
          String consumerKey = accessor.consumer.consumerKey;
          String applicationId2 = uniqueName("testMigrationCompletdSuccessfully");
          String onlineMigrationPendingState = "ONLINE_MIGRATION_PENDING"; //$NON-NLS-1$
              
          startApplicationMigration(consumerKey);
          startApplicationMigration(applicationId2);
              
          assertMigrationStatusFromDB(consumerKey, onlineMigrationPendingState);
          
          try {
              // No query argument is sent; the service is expected to find the application from
              // the signing consumer.
              HttpMethod method = createHTTPMethod(POST_HTTP_METHOD, serviceName, path, null);
              
              int result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
              
              // The same path on the test service is what completeApplicationMigration uses for
              // cleanup, but here it is the public service, keyed by the caller, that is under
              // test.
              assertMigrationStatusFromDB(consumerKey, "COMPLETED_SUCCESSFULLY"); //$NON-NLS-1$
              assertMigrationStatusFromDB(applicationId2, onlineMigrationPendingState);
          } finally {
              completeApplicationMigration(consumerKey);
              completeApplicationMigration(applicationId2);
          }
      }
      
      // Test GET Reset Migration State
      public void testResetMigrationState() throws Exception {
          doTestResetMigrationState(INTERNAL_MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testResetMigrationStateUsingAlias() throws Exception {
          doTestResetMigrationState(INTERNAL_MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Resets one named application through the internal service and expects it to read
       * COMPLETED_SUCCESSFULLY afterwards, while a second pending application is untouched.
       * Neither id is the consumer key, so the call acts on the applicationId given.
       */
      public void doTestResetMigrationState(String serviceName) throws Exception {
          String path = "resetMigrationState"; //$NON-NLS-1$
          String applicationId1 = uniqueName("testResetMigrationState");
          String applicationId2 = uniqueName("testResetMigrationState2");
          String onlineMigrationPendingState = "ONLINE_MIGRATION_PENDING"; //$NON-NLS-1$
          
          // Two applications are seeded so the check after the reset can prove it targeted only
          // the first.
          startApplicationMigration(applicationId1);
          startApplicationMigration(applicationId2);
            
          assertMigrationStatusFromDB(applicationId1, onlineMigrationPendingState);
          String queryArg = new StringBuilder("applicationId=").append(applicationId1).toString(); //$NON-NLS-1$;
        
          try {
              // Reset is sent as a GET, unlike the POST updates on the public service.
              HttpMethod method = createHTTPMethodWithQueryArg(GET_HTTP_METHOD, serviceName, path, queryArg, null);        
              int result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
            
              // After a reset the application reads COMPLETED_SUCCESSFULLY, the same state a
              // successful completion leaves.
              assertMigrationStatusFromDB(applicationId1, "COMPLETED_SUCCESSFULLY"); //$NON-NLS-1$
              assertMigrationStatusFromDB(applicationId2, onlineMigrationPendingState);
          } finally {
              completeApplicationMigration(applicationId1);
              completeApplicationMigration(applicationId2);
          }
      }
      
      // Test POST Migration Failed
      public void testMigrationFailed() throws Exception {
          doTestMigrationFailed(MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testMigrationFailedUsingAlias() throws Exception {
          doTestMigrationFailed(MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Reports a failure for the caller with an error text and expects the caller to read FAILED
       * with that text stored, while a second pending application stays pending.
       */
      public void doTestMigrationFailed(String serviceName) throws Exception {
          String path = "migrationFailed"; //$NON-NLS-1$
          String consumerKey = accessor.consumer.consumerKey;
          String applicationId2 = uniqueName("testMigrationFailed");
          String onlineMigrationPendingState = "ONLINE_MIGRATION_PENDING"; //$NON-NLS-1$
              
          startApplicationMigration(consumerKey);
          startApplicationMigration(applicationId2);
              
          assertMigrationStatusFromDB(consumerKey, onlineMigrationPendingState);
        
          try {
              // A plain word with no characters that would need URL encoding, since the query
              // argument is built without encoding.
              String error = "TestError";
              String errorQueryArg = new StringBuilder("error=").append(error).toString(); //$NON-NLS-1$;
            
              // Sent as "migrationFailed?error=TestError" on the chosen service.
              HttpMethod method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, path, errorQueryArg, null);
              
              int result = client.executeMethod(method);
              assertEquals("HTTP status", 200, result); //$NON-NLS-1$
              
              assertMigrationStatusFromDB(consumerKey, "FAILED"); //$NON-NLS-1$
              assertMigrationStatusFromDB(applicationId2, onlineMigrationPendingState);

              // Reads the stored error through the test service's migrationErrorFromDB path and
              // expects the exact text sent.
              assertMigrationError(consumerKey, error);
          } finally {
              completeApplicationMigration(consumerKey);
              completeApplicationMigration(applicationId2);
          }
      }
      
      // Test GET
      public void testGetApplicationMigrationStatus() throws Exception {
          doTestGetApplicationMigrationStatus(MIGRATION_PROGRESS_REST_SERVICE_NAME);
      }
      
      public void testGetApplicationMigrationStatusUsingAlias() throws Exception {
          doTestGetApplicationMigrationStatus(MIGRATION_PROGRESS_REST_SERVICE_ALIAS);
      }
      
      /**
       * Alternates updates with reads of applicationMigrationStatus, checking that the public read
       * returns the caller's name, the current state and a start time after each step: pending,
       * online in progress, finalization, then completed.
       */
      public void doTestGetApplicationMigrationStatus(String serviceName) throws Exception {
          String consumerKey = accessor.consumer.consumerKey;
          String applicationId2 = uniqueName("testGetMigrationStatus");
          String onlineMigrationPendingState = "ONLINE_MIGRATION_PENDING"; //$NON-NLS-1$
              
          startApplicationMigration(consumerKey);
          startApplicationMigration(applicationId2);
          
          try {
              // The caller's consumer key is expected back as the applicationName field, as
              // assertMigrationStatus compares the two.
              assertGetMigrationStatus(serviceName, consumerKey, onlineMigrationPendingState);
              
              String migrationState = "ONLINE_MIGRATION_IN_PROGRESS"; //$NON-NLS-1$
              // Each helper call does one update POST, checks both stored states, then reads the
              // status back through the service under test.
              assertUpdateAndGetMigrationStatus(serviceName, consumerKey, applicationId2, migrationState);
              
              
              migrationState = "FINALIZATION_IN_PROGRESS"; //$NON-NLS-1$
              assertUpdateAndGetMigrationStatus(serviceName, consumerKey, applicationId2, migrationState);
              
              // Completion goes through the service under test here, not the test service, so the
              // final read checks a state the service itself set.
              assertMigrationCompletedSuccessfully(serviceName, consumerKey, applicationId2);
              
              assertGetMigrationStatus(serviceName, consumerKey, "COMPLETED_SUCCESSFULLY"); //$NON-NLS-1$
                
                
          } finally {
              completeApplicationMigration(consumerKey);
              completeApplicationMigration(applicationId2);
          }
      }

	/**
	 * Posts migrationCompletedSuccessfully on the given service as the signing consumer, then
	 * expects applicationId completed and anotherAppId still pending. applicationId must therefore
	 * be the caller's consumer key, since no id is sent in the request.
	 */
	private void assertMigrationCompletedSuccessfully(String serviceName,
			String applicationId, String anotherAppId) throws Exception {
		String migrationCompletedSuccessfullyPath = "migrationCompletedSuccessfully"; //$NON-NLS-1$
    	HttpMethod method = createHTTPMethod(POST_HTTP_METHOD, serviceName, migrationCompletedSuccessfullyPath, null);
    	
    	int result = client.executeMethod(method);
    	assertEquals("HTTP status", 200, result); //$NON-NLS-1$
    	
    	assertMigrationStatusFromDB(applicationId, "COMPLETED_SUCCESSFULLY"); //$NON-NLS-1$
    	assertMigrationStatusFromDB(anotherAppId, "ONLINE_MIGRATION_PENDING"); //$NON-NLS-1$
	}
	
	/**
	 * Update then read, so the read confirms the state set by the same helper call.
	 */
	private void assertUpdateAndGetMigrationStatus(String serviceName,
			String applicationId, String anotherAppId, String migrationState) throws Exception {
		assertUpdateMigrationStatus(serviceName, applicationId, anotherAppId, migrationState);
		assertGetMigrationStatus(serviceName, applicationId, migrationState);
	}

	/**
	 * Posts updateMigrationStatus with the given state and checks both applications through the
	 * test service. As with the other helpers, applicationId must be the caller's key, and
	 * anotherAppId must be in ONLINE_MIGRATION_PENDING or the second check fails.
	 */
	private void assertUpdateMigrationStatus(String serviceName,
			String applicationId, String anotherAppId, String migrationState)
			throws Exception {
		// Update Migration status
		String updateMigrationStatusPath = "updateMigrationStatus"; //$NON-NLS-1$
		String migrationStateQueryArg = new StringBuilder("migrationState=").append(migrationState).toString(); //$NON-NLS-1$;
		HttpMethod method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, updateMigrationStatusPath, migrationStateQueryArg, null);       
		int result = client.executeMethod(method);
		assertEquals("HTTP status", 200, result); //$NON-NLS-1$
  
		assertMigrationStatusFromDB(applicationId, migrationState);
		assertMigrationStatusFromDB(anotherAppId, "ONLINE_MIGRATION_PENDING"); //$NON-NLS-1$
	}

	/**
	 * Reads the caller's status from applicationMigrationStatus and compares it with applicationId
	 * and migrationState; the request carries no id, so applicationId is expected to be the
	 * signing consumer's key.
	 */
	private void assertGetMigrationStatus(String serviceName,
			String applicationId, String migrationState) throws Exception {
		// Get Migration Status
		String getMigrationStatusPath = "applicationMigrationStatus"; //$NON-NLS-1$
        HttpMethod method = createHTTPMethod(GET_HTTP_METHOD, serviceName, getMigrationStatusPath, null);
        int result = client.executeMethod(method);
        assertEquals("HTTP status", 200, result); //$NON-NLS-1$
      
        // Unlike the boolean and test-service reads, the "value" here is cast to a JSONObject
        // holding the status fields, so a plain string value would raise a ClassCastException.
        JSONObject jsonObject = (JSONObject)getJSONValue(method.getResponseBodyAsString(), "value");
        
        assertMigrationStatus(jsonObject, applicationId, migrationState);
	}
      
      /**
       * Seeds tracking for any id through the test service, so tests can start applications other
       * than the caller's.
       */
      private void startApplicationMigration(String applicationId) throws Exception {
    	  String startApplicationMigrationPath = "startTrackingOnlineMigrationStatus"; //$NON-NLS-1$
    	  doRunPostMigrationTestRestServiceMethod(startApplicationMigrationPath, applicationId);
      }
      
      /**
       * Used both to end migrations inside tests and for cleanup in finally blocks, often on ids
       * already completed.
       */
      private void completeApplicationMigration(String applicationId) throws Exception {
    	  String migrationCompletedSuccessfullyPath = "migrationCompletedSuccessfully"; //$NON-NLS-1$
    	  doRunPostMigrationTestRestServiceMethod(migrationCompletedSuccessfullyPath, applicationId);
      }
      
      /**
       * Returns the prefix followed directly by a UUID value, with no separator; a null prefix is
       * treated as empty, so the result is then just the UUID value.
       */
      private String uniqueName(String prefix) {
          if (prefix == null) {
              prefix = ""; //$NON-NLS-1$
          }
          // For example, prefix "testMigrationFailed" yields "testMigrationFailed" immediately
          // followed by the generated UUID text.
          return new StringBuilder(prefix).append(UUID.generate().getUuidValue()).toString();
      }
      
      /**
       * Compares against Boolean.toString, so the service must return the text "true" or "false"
       * as the value; a JSON boolean would fail the String cast.
       */
      private void assertBooleanResponse(HttpMethod method, Boolean result) throws Exception {
          String response = method.getResponseBodyAsString();
          // The response is read from the already executed method, so this must be called after
          // client.executeMethod.
          String returnedValue = (String)getJSONValue(response, "value");
          assertEquals(result.toString(), returnedValue);
      }
            
      // JSON utility methods
      public Object getJSONValue(String responseBody, String ... path) throws UnsupportedEncodingException, IOException {
              // Parses the whole body before descending; a body that is not JSON makes the parse
              // throw rather than return null.
              JSONObject jsonObject = JSONObject.parse(new StringReader(responseBody));
              // Every response is expected wrapped as soapenv:Body, then response, then
              // returnValue; for example
              // {"soapenv:Body":{"response":{"returnValue":{"value":"true"}}}} with path "value"
              // yields "true".
              JSONObject payload = (JSONObject)getJSONValue(jsonObject, "soapenv:Body", "response", "returnValue");
              // The caller's path is applied from the returnValue object, not from the top of the
              // document.
              return getJSONValue(payload, path);
      }
      
      /**
       * Walks the path one key at a time from the given object; an empty path returns the object
       * itself.
       */
      protected Object getJSONValue(JSONObject object, String ... path) {
          Object child = object;
          // Each step needs a JSONObject to look into; once a step lands on anything else,
          // including null from a missing key, the next step cannot continue.
          for (String segment : path) {
              if (child instanceof JSONObject) {
                  child = ((JSONObject)child).get(segment);
              } else {
                  // Reached when a non-final segment held a plain value or was missing, so a bad
                  // intermediate key surfaces as IllegalArgumentException rather than a
                  // NullPointerException.
                  throw new IllegalArgumentException("Invalid path"); //$NON-NLS-1$
              }
          }
          // The last segment's value is returned uncast, so callers choose the cast (String or
          // JSONObject) that matches what the service sends.
          return child;
      }
      
      //Test REST Service 
      private void assertMigrationNotStartedFromDB(String applicationId) throws Exception {
          String migrationStateFromDBPath = "migrationStateFromDB"; //$NON-NLS-1$
          // Reads the stored state through the test service; no state for the id is expected to
          // come back as a null value.
          String migrationStateFromDB = doRunGetMigrationTestRestServiceMethod(migrationStateFromDBPath, applicationId);
          
          // Fails if any state, including a completed one, is recorded for the id.
          assertNull(migrationStateFromDB);
      }
      
      /**
       * Reads the stored state for any id through the test service and compares it with the
       * expected state text.
       */
      private void assertMigrationStatusFromDB(String applicationId, String migrationState) throws Exception {
          String migrationStateFromDBPath = "migrationStateFromDB"; //$NON-NLS-1$
          String migrationStateFromDB = doRunGetMigrationTestRestServiceMethod(migrationStateFromDBPath, applicationId);

          // Checked separately so an untracked id fails with a clear null message before the
          // equality check.
          assertNotNull(migrationStateFromDB);
          assertEquals("Test Migration State", migrationState, migrationStateFromDB); //$NON-NLS-1$
      }
      
      /**
       * Checks the three fields a status read must carry: applicationName equal to the id, state
       * equal to the expected state, and some startTime value.
       */
      private void assertMigrationStatus(JSONObject jsonObject, String applicationId, String migrationState) throws Exception {
          assertNotNull(jsonObject);
          
          // Both fields are cast to String, so the service must send them as JSON strings.
          String applicationNameReturned = (String)jsonObject.get("applicationName");
          assertNotNull(applicationNameReturned);
          assertEquals("App Name test", applicationId, applicationNameReturned);
          
          String migrationStateReturned = (String)jsonObject.get("state");
          assertNotNull(migrationStateReturned);
          assertEquals("Migration state test", migrationState, migrationStateReturned);
          
          // Only presence is checked; the time's value and type are left unchecked.
          Object startTime = jsonObject.get("startTime");
          assertNotNull(startTime);
      }
      
      /**
       * Same read pattern as assertMigrationStatusFromDB but on the migrationErrorFromDB path,
       * comparing the stored error text.
       */
      private void assertMigrationError(String applicationId, String error) throws Exception {
          String migrationErrorFromDBPath = "migrationErrorFromDB"; //$NON-NLS-1$
          String errorInfoFromDB = doRunGetMigrationTestRestServiceMethod(migrationErrorFromDBPath, applicationId);
          
          assertNotNull(errorInfoFromDB);
          assertEquals("Test Migration Error", error, errorInfoFromDB); //$NON-NLS-1$
      }
      
      /**
       * Sends a POST to the test service with the id as applicationId and requires HTTP 200; the
       * response body is ignored.
       */
      private void doRunPostMigrationTestRestServiceMethod(String methodPath, String applicationId) throws Exception {

          String serviceName = MIGRATION_TEST_REST_SERVICE_ALIAS;
          String applicationIdArg = new StringBuilder("applicationId=").append(applicationId).toString(); //$NON-NLS-1$;
          
          // Signed with the same accessor as the service calls, so the test service is reached
          // with the same OAuth credentials.
          HttpMethod method = createHTTPMethodWithQueryArg(POST_HTTP_METHOD, serviceName, methodPath, applicationIdArg, null);
          int result = client.executeMethod(method);
          assertEquals("HTTP status", 200, result); //$NON-NLS-1$
      }

      /**
       * Sends a GET to the test service for the id and returns the response's "value" as text,
       * which may be null when nothing is stored.
       */
      private String doRunGetMigrationTestRestServiceMethod(String methodPath, String applicationId) throws Exception {
          String serviceName = MIGRATION_TEST_REST_SERVICE_ALIAS;
          String applicationIdArg = new StringBuilder("applicationId=").append(applicationId).toString(); //$NON-NLS-1$;
          HttpMethod method = createHTTPMethodWithQueryArg(GET_HTTP_METHOD, serviceName, methodPath, applicationIdArg, null);
          int result = client.executeMethod(method);
          assertEquals("HTTP status", 200, result); //$NON-NLS-1$
          
          String response = method.getResponseBodyAsString();
          // Uses the same soapenv:Body/response/returnValue unwrapping as every other read.
          String returnedValue = (String)getJSONValue(response, "value");
          
          return returnedValue;
      }

      
      /**
       * Convenience overload that runs the request-token step on the shared accessor.
       */
      protected void setupAccessorWithRequestToken()
              throws OAuthException, IOException, URISyntaxException, Exception,
              HttpException {
              setupAccessorWithRequestToken(accessor);
      }
      
      /**
       * First leg of the token exchange: clears any earlier tokens, asks the provider for a
       * request token, and stores the token and secret on the accessor.
       */
      protected void setupAccessorWithRequestToken(OAuthAccessor accessor)
              throws OAuthException, IOException, URISyntaxException, Exception,
              HttpException {
              // All three fields are cleared first so the request is signed with the consumer
              // credentials alone and not with a token left from an earlier exchange.
              accessor.requestToken = null;
              accessor.accessToken = null;
              accessor.tokenSecret = null;
              // No extra parameters: newRequestMessage adds the OAuth ones while signing.
              OAuthMessage message = accessor.newRequestMessage(OAuthMessage.POST, provider.requestTokenURL, null);
              HttpMethod method = getMethod(message);
                      // Assigned only inside the try; if the request or parsing throws, the
                      // exception propagates after the finally, so the assignments below run only
                      // with a filled holder.
                      TokenAndSecret tAndS;
              try {
                      int result = client.executeMethod(method);
                      assertEquals("GetRequestToken result", 200, result); //$NON-NLS-1$
        
                      // Parsing asserts that both token and secret are present, so a body missing
                      // either fails the test here.
                      tAndS = getTokenAndSecretFromReponse(method);
              } finally {
                      method.releaseConnection();
              }
              // The token secret from this step stays on the accessor and signs the access-token
              // request in the third step.
              accessor.requestToken = tAndS.token;
              accessor.tokenSecret = tAndS.secret;
      }
      
      /**
       * Mutable holder for the two values read from a token response; either field stays null
       * until the matching parameter is found.
       */
      static class TokenAndSecret {
              public String token;
              public String secret;
      }
      
      /**
       * Overload that authorizes the shared accessor's request token through the logged-in
       * repository.
       */
      protected void authorizeAccessorsRequestToken() throws TeamRepositoryException {
              authorizeAccessorsRequestToken(repo);
      }
      
      protected void authorizeAccessorsRequestToken(ITeamRepository repository) throws TeamRepositoryException {
              authorizeAccessorsRequestToken(repository, accessor);
      }
      
      /**
       * Second leg: the repository client library authorizes the request token directly, standing
       * in for a user approving it, so the request token must already be set.
       */
      protected void authorizeAccessorsRequestToken(ITeamRepository repository, OAuthAccessor oauthAccessor) throws TeamRepositoryException {
              IOAuthClientLibrary library = (IOAuthClientLibrary) repository.getClientLibrary(IOAuthClientLibrary.class);
              // Passes true and null as the library's remaining arguments, the same values for
              // every test.
              library.authorizeRequestToken(oauthAccessor.requestToken, true, null);
      }
      
      /**
       * Convenience overload that runs the access-token step on the shared accessor.
       */
      protected void setupAccessorWithAccessToken()
              throws Exception, URISyntaxException, IOException, HttpException, TransportAuthException {
              setupAccessorWithAccessToken(accessor);
      }
      
      /**
       * Third leg: exchanges the authorized request token for an access token and secret, then
       * leaves the accessor holding only the access token so later messages are signed with it.
       */
      protected void setupAccessorWithAccessToken(OAuthAccessor accessor)
              throws Exception, URISyntaxException, IOException, HttpException, TransportAuthException {
              // The request token is sent explicitly as oauth_token, and the message is signed
              // with the request token secret stored in the first leg.
              OAuthMessage getAccessTokenMessage = accessor.newRequestMessage(OAuthMessage.POST, provider.accessTokenURL, OAuth.newList(new String[] {
                          OAuth.OAUTH_TOKEN, accessor.requestToken }));
              HttpMethod method = getMethod(getAccessTokenMessage);
              try {
                      int result = client.executeMethod(method);
        assertEquals("HTTP status", 200, result); //$NON-NLS-1$
                      // A response missing either value fails the assertions inside the parser
                      // before any field is overwritten.
                      TokenAndSecret tokenAndSecret = getTokenAndSecretFromReponse(method);
                      accessor.accessToken = tokenAndSecret.token;
                      accessor.tokenSecret = tokenAndSecret.secret;
                      // Cleared so the accessor no longer carries the request token once the
                      // access token is in place.
                      accessor.requestToken = null;
              } finally {
                      // Released in finally so the connection is returned to the client whether
                      // the exchange succeeds or fails.
                      method.releaseConnection();
              }
      }
      
      /**
       * Turns a signed OAuthMessage into an unexecuted HttpClient method on the host-relative URL,
       * putting the OAuth parameters either in the Authorization header or in the query string
       * according to authLocation.
       */
      protected HttpMethod getMethod(OAuthMessage message) throws Exception {
              String hostRelativeURL = getHostRelativeURI(message.URL);
              HttpMethod method;
              // Only an exact "GET" gives a GetMethod; every other method string gives a
              // PostMethod.
              if (OAuthMessage.GET.equals(message.method))
                      method = new GetMethod(hostRelativeURL);
              else
                      method = new PostMethod(hostRelativeURL);
              
              // Query-parameter mode: only parameters whose names start with "oauth_" are added,
              // because ordinary parameters already sit in the URL's query or were never part of
              // it.
              if (authLocation != OAuthAuthorizationLocation.HEADER) {
                      List<Map.Entry<String, String>> oauthParameters = message.getParameters();
                      
                      StringBuffer escapedQueryString = new StringBuffer();
                      for (Map.Entry<String, String> param : oauthParameters) {
                              // Each selected pair is encoded for a query with URIUtil and joined
                              // by "&"; for example oauth_consumer_key and oauth_nonce become
                              // "oauth_consumer_key=...&oauth_nonce=...".
                              if (param.getKey().startsWith("oauth_")) {
                                      if (escapedQueryString.length() > 0) {
                                              escapedQueryString.append("&");
                                      }
                                      escapedQueryString.append(URIUtil.encodeWithinQuery(param.getKey()));
                                      escapedQueryString.append("=");
                                      escapedQueryString.append(URIUtil.encodeWithinQuery(param.getValue()));
                              }
                      }
                      
                      URI uri = method.getURI();
                      // The method's existing query, taken from the host-relative URL, is kept and
                      // the OAuth pairs are appended; an existing "migrationState=FAILED" becomes
                      // "migrationState=FAILED&oauth_...".
                      String oldQueryString = uri.getEscapedQuery();
                      if (oldQueryString == null)
                              oldQueryString = "";
                      if (oldQueryString.length() > 0)
                              oldQueryString += "&";
                      oldQueryString += escapedQueryString.toString();
                      // Set in escaped form because the pairs were encoded above; setting
                      // unescaped text would encode them again.
                      uri.setEscapedQuery(oldQueryString);
                      method.setURI(uri);
                      
                      // Returns early so no Authorization header is added when the parameters
                      // already travel in the query.
                      return method;
              }
              
      // Header mode: the library builds the Authorization header from the signed message's OAuth
      // parameters; the null argument passes no realm.
      method.addRequestHeader("Authorization",
                                      message.getAuthorizationHeader(null));
              return method;
      }
      
      /**
       * Reduces an absolute URL to its escaped path, query and fragment, dropping scheme, host and
       * port, which the client's host configuration supplies instead.
       */
      protected String getHostRelativeURI(String uriString) throws URIException {
              // The true flag marks the text as already escaped, so percent-encoded characters are
              // kept rather than encoded again.
              URI uri = new URI(uriString, true);
              StringBuilder builder = new StringBuilder();
              // For example ".../ccm/service/x?a=1#f" becomes "/ccm/service/x?a=1#f"; with no
              // query or fragment only the path is returned.
              builder.append(uri.getRawPath());
        String query = uri.getEscapedQuery();
              if (query != null) {
                      builder.append('?');
                      builder.append(query);
              }
              String fragment = uri.getEscapedFragment();
              if (fragment != null) {
                      builder.append('#');
                      builder.append(fragment);
              }
              // The "?" and "#" are written only when the matching part exists, so no empty
              // separators appear.
              return builder.toString();
      }
      
      /**
       * Decodes the response body as form data and picks out oauth_token and oauth_token_secret;
       * for example "oauth_token=abc&oauth_token_secret=xyz" gives token "abc" and secret "xyz".
       */
      protected TokenAndSecret getTokenAndSecretFromReponse(HttpMethod method)
              throws IOException {
              // The body is read from an executed method, so this must run before the caller
              // releases the connection, as both token steps do inside their try blocks.
              List<OAuth.Parameter> form = OAuth.decodeForm(method.getResponseBodyAsString());
              TokenAndSecret tAndS = new TokenAndSecret();
              for (OAuth.Parameter param : form) {
                      // Other parameters are ignored, and if a key repeats, the later value
                      // replaces the earlier one.
                      if (param.getKey().equals(OAuth.OAUTH_TOKEN)) {
                              tAndS.token = param.getValue();
                      } else if (param.getKey().equals(OAuth.OAUTH_TOKEN_SECRET)) {
                              tAndS.secret = param.getValue();
                      }
              }
              // Both values are required; a response missing either fails here instead of leaving
              // a null token on the accessor.
              assertNotNull("token", tAndS.token);
              assertNotNull("token secret", tAndS.secret);
              return tAndS;
      }
      
      
}
