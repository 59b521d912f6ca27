/*
 * Provides a base test case that prepares a remote requirements server before each test and cleans
 * up after it. setUp resolves the static Repository, makes sure the fixed User accounts exist
 * (once per JVM, through UserStore), counts the class's test methods to spot the first test of a
 * class, and creates or reuses a project area. tearDown resets server properties changed through
 * setServerProp, deletes URLs collected in trackAndDelete, deletes secondary projects, and on the
 * last test of a class deletes the fixture project. Most bookkeeping is static and shared by every
 * subclass (repository, lastClass, testMethodsLeft, currentProjectName), so it assumes test
 * classes run one after another. Many helpers poll the server, through think, baselineThink and
 * waitForTaskTracker, until indexing or background tasks report completion.
 */
package com.ibm.rdm.client.api.tests;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.BaselineServiceClient;
import com.ibm.rdm.client.api.IRequirementsRepository;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMTrackerStatus;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.tasks.TaskModel;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.http.util.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import junit.framework.Assert;

import org.apache.log4j.NDC;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class contains helper functionality for working with the server.
 */
@SuppressWarnings("unused")
public class ServerSetupTestCase extends ReportingTestCase {

    /**
     * Add a resource to this set to add it to the tracking set
     */
    static class TrackSet extends LinkedHashSet<String> {

        private static final long serialVersionUID = 134534535L;

        /**
         * Delegates unchanged; LinkedHashSet keeps insertion order and ignores a URL that is
         * already present, so a resource tracked twice is deleted only once per pass.
         */
        @Override
        public boolean add(String object) {
            return super.add(object);
        }
    }
    
    /**
     * Path relative to the configured JFS server URL; doAssignLicense appends the itemId, stateId
     * and jsonLicenses query parameters to it.
     */
    private final static String JFS_CONTRIBUTOR_URL = "service/com.ibm.team.repository.service.internal.IAdminRestService/contributor"; //$NON-NLS-1$
    
    /**
     * The encoded user id is appended straight after searchTerm=, and the XML reply supplies the
     * itemId and stateId elements that doAssignLicense needs for its update.
     */
    private final static String JFS_CONTRIBUTORS_URL = "service/com.ibm.team.repository.service.internal.IAdminRestService/contributors?pageSize=50&searchTerm="; //$NON-NLS-1$
    
    /**
     * Represents a user we use in unit tests.
     */
    public enum User {
        /**
         * The id and display name of this entry come from the test properties rather than
         * literals, so it follows whichever user the run is configured with; UserStore.tearDown
         * skips this user when removing licenses.
         */
        JAZZADMIN(TestProperties.getInstance().getUser(), TestProperties.getInstance().getUserDisplayName(), "author"),
        ADMIN1("admin1", "admin1", "author"),
        AUTHOR1("author1", "author1", "author"),
        BRMAUTHOR1("brmauthor1", "brmauthor1", "author"),
        COMMENTER1("commenter1", "commenter1", "author"),
        TestUser1("TestUser1", "TestUser1", "author"),
        TestUser2("TestUser2", "TestUser2", "author"),
        TestUser3("TestUser3", "TestUser3", "author"),
        USER1("user1", "user1", "author"),
        USER2("user2", "user2", "author");

        private final String userId;
        private final String userDisplayName;
        private final String licenseName;

        private User(final String userId, final String userDisplayName, final String licenseName) {
            this.userId = userId;
            this.userDisplayName = userDisplayName;
            this.licenseName = licenseName;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserDisplayName() {
            return userDisplayName;
        }

        public String getLicenseName() {
            return licenseName;
        }
        
        /**
         * Linear scan comparing the stored id with equals, so matching is case-sensitive; returns
         * null when no constant has the given id.
         */
        public static User findUserById(final String userId) {
            for (User u : values()) {
            	if (u.userId.equals(userId)) {
            		return u;
            	}
            }
        	return null;
        }
    }

    /**
     * Helper class to create the user store.
     */
    protected static final class UserStore {
        
        /**
         * Checks only against the User constants; no server call is made, and an unknown id raises
         * IllegalStateException.
         */
        public static void verifyUserExists(String userId) {
        	User u = User.findUserById(userId);
        	if (u==null) {
        		throw new IllegalStateException("User with id" + userId +" does not exist");
        	}
        }

        /**
         * Queries every user whose name matches the wildcard, then for each User constant either
         * queues it for creation, when its id does not occur in the response text, or reassigns
         * its required license. If nothing needs creating it returns right away; otherwise it
         * creates the missing users and queries again to assert that every id is now present.
         * Presence is a plain substring test on the raw response, not a parsed lookup.
         */
        public static void initialise() {
            // The %s placeholder receives the URL-encoded query, so the quotes and asterisk in it
            // are escaped before they reach the server.
            String urlTemplate = repository.getServiceFor("jfs:users") + "?query=%s";
            String query = "foaf:name=\"*\"";
            List<User> usersToCreate = new ArrayList<User>();
            try {
                String usersResponse = queryUsers(repository,
                        String.format(urlTemplate, URLEncoder.encode(query, "UTF-8")));
                for (User u : User.values()) {
                    if (!usersResponse.contains(u.getUserId())) {
                        usersToCreate.add(u);
                    }else{
                        ensureUserHasRequiredLicenseUser(repository,u.getUserId(),u.getLicenseName());
                    }
                }
                // Early exit skips both the creation loop and the verification query when all
                // users already exist.
                if (usersToCreate.size() == 0) {
                	return;
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            for (User u : usersToCreate) {
                createUser(repository, u.getUserId(), u.getUserDisplayName(), u.getLicenseName());
            }

            // verify the users were created
            try {
                // Second query after creation; every User id, including ones that existed before,
                // must now appear in the response.
                String usersResponse = queryUsers(repository,
                        String.format(urlTemplate, URLEncoder.encode(query, "UTF-8")));
                for (User u : User.values()) {
                    assertTrue(usersResponse.contains(u.getUserId()));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        
        /**
         * Removes the analyst license from each User found on the server, except the configured
         * test user and any whose license name contains reviewer. It is called from the outer
         * tearDown only when teardownUserStore has been set.
         */
        public static void tearDown() {
            String urlTemplate = repository.getServiceFor("jfs:users") + "?query=%s";
            String query = "foaf:name=\"*\"";
            try {
                String usersResponse = queryUsers(repository,
                        String.format(urlTemplate, URLEncoder.encode(query, "UTF-8")));
                for (User u : User.values()) {
                    if (usersResponse.contains(u.getUserId())&&!testProperties.getUser().equals(u.getUserId())&&!u.getLicenseName().contains("reviewer")) {
                        // Add list is null, so doAssignLicense sends an empty add array and only
                        // the removal happens.
                        doAssignLicense(repository,u.getUserId(),null,getAnalystLicenseId());
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A license name containing reviewer adds the contributor license and removes analyst; any
         * other name, null included, adds analyst and removes contributor. The resulting absolute
         * URL becomes the form-post target in createUserWithLicense.
         */
        private static void createUser(Repository repository, String userid, String userDisplayName, String license) {
            if(license!=null && license.contains("reviewer"))
                createUserWithLicense(repository, userid, userDisplayName, TestLicense.buildLicenseRequestString(
                        TestLicense.RRC_CONTRIBUTOR.calId, TestLicense.RRC_ANALYST.calId));
            else
                createUserWithLicense(repository, userid, userDisplayName, TestLicense.buildLicenseRequestString(
                        TestLicense.RRC_ANALYST.calId, TestLicense.RRC_CONTRIBUTOR.calId));
        }

        private static String getAnalystLicenseId(){
            return TestLicense.RRC_ANALYST.calId;
        }

        /**
         * Only adds the license that matches the user's license name; the remove side is null,
         * which doAssignLicense turns into an empty JSON array.
         */
        private static void ensureUserHasRequiredLicenseUser(Repository repository, String userid,String license){
            if(license!=null && license.contains("reviewer")){
                doAssignLicense(repository,userid,TestLicense.RRC_CONTRIBUTOR.calId,null);
            }else{
                doAssignLicense(repository,userid, TestLicense.RRC_ANALYST.calId,null);
            }
        }
        
        /**
         * Issues a GET against getJfsRepository(), asserts HTTP 200 and returns the whole body as
         * one string, which the callers search with contains.
         */
        public static String queryUsers(Repository repository, String url) throws IOException {
            RRCRestClient client = new RRCRestClient();
            RestResponse response = client.performGet(repository.getJfsRepository(), url, null);
            ServerSetupTestCase.assertEquals(200, response.getResponseCode());
            String content = StreamUtil.inputStreamToString(response.getStream());
            return content;
        }

        /**
         * Posts a form describing the new user: the password equals the user id, the email is
         * derived from the id, and itemId is the literal new. The CSRF header carries the session
         * id of getJfsRepository() and Referer points at its admin page. On a non-200 reply the
         * body is printed to stderr before the assertion reports the status.
         */
        private static void createUserWithLicense(Repository repository, String userid, String userDisplayName,
                String urlContributorRTCRoleAdminRRCRoleAuthor) {
            final Map<String, String[]> params = new HashMap<String, String[]>();
            params.put("userId", new String[] { userid });
            params.put("name", new String[] { userDisplayName });
            params.put("password", new String[] { userid });
            params.put("emailAddress", new String[] { userid + "@mail.example" });
            params.put("itemId", new String[] { "new" });

            final Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
            requestHeaderAttributes.put("Accept", "text/json");
            requestHeaderAttributes.put("X-Jazz-CSRF-Prevent", repository.getJfsRepository().getJsessionId());
            requestHeaderAttributes.put("Referer", repository.getJfsRepository().getUrlString() + "/admin");

            RRCRestClient client = new RRCRestClient();
            try {
                RestResponse response = client.performFormPostMultiParams(repository.getJfsRepository(),
                        urlContributorRTCRoleAdminRRCRoleAuthor, params, requestHeaderAttributes);
                if (response.getResponseCode() != 200) {
                    System.err.println("Error when creating user " + userid + ": "
                            + StreamUtil.readStream(response.getStream()));
                }
    
                ServerSetupTestCase.assertEquals("Error when creating user " + userid
                        + "; make sure enough licenses are available", 200, response.getResponseCode());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * @param repository
         * @param licenseToAdd valid license id or null
         * @param licenseToRemove valid license id or null
         */
        private static void doAssignLicense(
                Repository repository, 
                String userId, 
                String licenseToAdd, 
                String licenseToRemove) {
            // Each license id is trimmed and, if non-empty, wrapped in double quotes so it can be
            // dropped into a JSON array; a null or blank id leaves that array empty. For example
            // add X and remove null give {"add":["X"],"remove":[]}. The method first fetches the
            // user's contributor record to learn its item and state ids, then posts the license
            // change that carries them.
            try {
            	String userUrl = null;
                licenseToAdd = Strings.nullToEmpty(licenseToAdd).trim();
                if(!licenseToAdd.isEmpty()) 
                    licenseToAdd = "\""+licenseToAdd+"\"";
                licenseToRemove = Strings.nullToEmpty(licenseToRemove).trim();
                if(!licenseToRemove.isEmpty()) 
                    licenseToRemove = "\""+licenseToRemove+"\"";
                // userUrl is built only so its last path segment, the URL-encoded user id, can be
                // cut out for the contributor search below.
                userUrl = testProperties.getJfsServer() + "users" + "/" + 
                		URLEncoder.encode(userId, CharSet.Utf8.getJavaNioCanonicalForm());
	
	            String contributorStateUrl = testProperties.getJfsServer()+ JFS_CONTRIBUTORS_URL + userUrl.substring(userUrl.lastIndexOf("/")+1);
	            // Both server calls go through the main server's proxy endpoint, with the full
	            // target URL encoded as the uri parameter.
	            String contributorStateJtsUrl = testProperties.getServer() + "proxy?uri="
	                    + URLEncoder.encode(contributorStateUrl, CharSet.Utf8.getJavaCanonicalForm());
	
	            RRCRestClient rrcRestClient = new RRCRestClient();
	            RestResponse licenseResponse = rrcRestClient
	                    .performGet(repository, contributorStateJtsUrl, new HashMap<String, String>());
	
	            SAXParser saxParser = null;
	            try {
	                saxParser = SAXParserUtil.getSAXParser(false, false);
	                final Map<String, String> itemState = new HashMap<String, String>();
	                // The handler restarts its text buffer at every start tag and stores the
	                // buffered text when an itemId or stateId element ends; if several such
	                // elements appear, the last one wins.
	                saxParser.parse(licenseResponse.getStream(), new DefaultHandler() {
	                    StringBuilder stringBuilder = new StringBuilder();
	
	                    @Override
	                    public void characters(char[] ch, int start, int length) throws SAXException {
	                        stringBuilder.append(ch, start, length);
	                    }
	
	                    @Override
	                    public void endElement(String uri, String localName, String qName) throws SAXException {
	                        if ("itemId".equals(qName) || "stateId".equals(qName)) {
	                            itemState.put(qName, stringBuilder.toString());
	                        }
	                    }
	
	                    @Override
	                    public void startElement(String uri, String localName, String qName, Attributes attributes)
	                            throws SAXException {
	                        stringBuilder = new StringBuilder();
	                    }
	                });
	
	                // The assign URL carries the item and state ids read above plus the
	                // URL-encoded add/remove JSON; if either element was absent, get returns null
	                // and the text null is appended.
	                String licenseAssignUrl = testProperties.getJfsServer() + JFS_CONTRIBUTOR_URL + "?itemId="
	                        + itemState.get("itemId") + "&stateId=" + itemState.get("stateId") + "&jsonLicenses="
	                        + URLEncoder.encode("{\"add\":[" + licenseToAdd + "],\"remove\":[" + licenseToRemove + "]}",
	                                CharSet.Utf8.getJavaNioCanonicalForm());
	
	                String licenseAssignJtsUrl = testProperties.getServer() + "proxy?uri="
	                        + URLEncoder.encode(licenseAssignUrl, CharSet.Utf8.getJavaCanonicalForm());
                
	                Map<String, String> headers = new HashMap<String, String>();
	                headers.put("Accept", "text/json");
	                licenseResponse = rrcRestClient.performFormPost(repository, licenseAssignJtsUrl,
	                        new HashMap<String, String>(), headers);
	                // A non-200 status and the reply body are printed before the assertion below
	                // fails, so the server's reason is visible in the log.
	                if (200 != licenseResponse.getResponseCode()) {
	                    System.out.println(licenseResponse.getResponseCode());
	                    System.out.println(StreamUtil.inputStreamToString(licenseResponse.getStream()));
	                }
	                assertEquals(200, licenseResponse.getResponseCode());
	            }finally {
	                // The parser is handed back in finally, so it is returned even when the post
	                // or the assertion throws.
	                SAXParserUtil.returnSAXParser(saxParser);
	            }
            } catch (Exception e) {
                throw new RuntimeException();
            }
        }
    }
    
    /**
     * License ids used by the user helpers; calId is the value placed into the license add and
     * remove lists sent to the server.
     */
    public static enum TestLicense {

        RRC_ANALYST("com.ibm.team.rrc.author"), RRC_CONTRIBUTOR("com.ibm.team.rrc.reviewer");

        public final String calId;

        private TestLicense(String calId) {
            this.calId = calId;
        }

        /**
         * Builds an absolute contributor-service URL on getJfsRepository() with a fixed
         * percent-encoded roles parameter and a license add/remove pair. The two ids are appended
         * without encoding, so they must hold only URL-safe characters. It reads the static
         * repository, so createRepository must have run before any user is created.
         */
        protected static String buildLicenseRequestString(String addLicenseID, String removeLicenseID) {
            StringBuilder licenseRequestString = new StringBuilder(300);
            licenseRequestString.append(ServerSetupTestCase.repository.getJfsRepository().getUrlString());
            licenseRequestString
                    .append("/service/com.ibm.team.repository.service.internal.IAdminRestService/contributor?jsonRoles=%5B%22JazzUsers%22%5D&jsonLicenses=%7B%22add%22%3A%5B%22");
            licenseRequestString.append(addLicenseID);
            licenseRequestString.append("%22%5D%2C%22remove%22%3A%5B%22");
            licenseRequestString.append(removeLicenseID);
            licenseRequestString.append("%22%5D%7D");
            
            return licenseRequestString.toString();
        }
    }

    /**
     * Static, so the user check in setUp runs once per JVM and is shared by all subclasses until a
     * teardown of the user store clears it.
     */
    public static boolean userStoreCreated = false;
    /**
     * When a test sets this, the tearDown that ends the class removes licenses through
     * UserStore.tearDown and clears both flags, so the next setUp checks the users again.
     */
    public static boolean teardownUserStore = false;
    /**
     * Shared by every test instance; createRepository fills it from the test properties on first
     * use and nothing here clears it.
     */
    public static Repository repository = null;
    /**
     * After createRepository this always refers to the same object as repository, seen through the
     * requirements interface.
     */
    public static IRequirementsRepository requirementsRepository = null;
    /**
     * These sample URLs are recomputed in every setUp from the repository's collection URLs; no
     * resource is created for them here.
     */
    public static String SAMPLE_FOLDER_URL;
    public static String SAMPLE_TAG_URL;
    public static String SAMPLE_RESOURCE_URL;
    public static String COMMENT_URL;
    /**
     * Names of server properties changed through setServerProp; tearDown resets each one and setUp
     * clears the list for the next test.
     */
    private final List<String> propertyValuesToReset = new ArrayList<String>();
    
    private boolean doLog = true;

    /**
     * Tests add URLs of resources they create; tearDown deletes them. The set is synchronized, and
     * deleteTrackedMultiAttempt also locks it while it copies and removes entries.
     */
    public Set<String> trackAndDelete = 
            Collections.synchronizedSet(new TrackSet());
    
    /**
     * Resource count taken at the start of a test when track-and-delete verification is enabled,
     * compared again at the end.
     */
    int startingResourceCount;

    /**
     * Subclasses can set this false to keep setUp from creating or looking up a project area.
     */
    protected boolean shouldCreateProjectArea = true;
    
    /**
     * Counts down the test methods still to run in the current class; zero means the next setUp
     * starts a class and the current tearDown ends one. For a class with 3 test methods it goes 3,
     * 2, 1, 0, and the third tearDown runs afterClass.
     */
    public static int testMethodsLeft = 0;

    protected static ITestProperties testProperties = TestProperties.getInstance();
    protected static final boolean USE_ONE_PROJECT_PER_TEST_FIXTURE = true;
    protected static final boolean USE_ONE_PROECT_PER_TEST_CASE = false;
    
    /**
     * Overridable hook; with the default true, getProjectPojo and getProjectName work from names
     * built from the test class.
     */
    protected boolean isUseOneProjectPerTestFixture() {
    	return USE_ONE_PROJECT_PER_TEST_FIXTURE;
    }
    
    /**
     * Overridable hook; with the default false, setUp calls createProjectAreas before every test,
     * not only the first of a class.
     */
    protected boolean isUseOneProjectPerTestCase() {
    	return USE_ONE_PROECT_PER_TEST_CASE;
    }

    /**
     * Canonical name of the class whose setUp ran last; a different class resets testMethodsLeft
     * so a new count starts.
     */
    protected static String lastClass = "";

    /**
     * Set by waitForTaskTracker from the X-Last-Modified-XSD header of the last tracker reply, for
     * a later call to think with that timestamp.
     */
    protected String xLastModifiedXsd;
    
    /**
     * Name of the project returned by createProjectAreas; being static, later tests of the class
     * look up and reuse the project with this name while it exists.
     */
    private static String currentProjectName;

	/**
	 * Prefixes let getProject(Class) and getSecondaryProjects find projects by name prefix alone,
	 * whatever timestamp follows.
	 */
	private static final String JUNIT_PROJECTNAME_PREFIX = "junit_";
	private static final String SECONDARY_PROJECTNAME_PREFIX = 	"junitSecondary_";
    
    public ServerSetupTestCase(String name) {
        super(name);
    }
    
    public ServerSetupTestCase() {
        super();
    }

    /**
     * Order matters: the repository must exist before the user store and project lookups use it,
     * and first must be read before calculateNumberOfTests refills the counter and calls
     * beforeClass, which can delete a leftover project before a new one is made.
     */
    @Override
    protected void setUp() throws Exception {
    	log("TEST-START");
        super.setUp();
        propertyValuesToReset.clear();
        // Pops the previous test's diagnostic context before pushing class.test-, so contexts do
        // not pile up across tests.
        NDC.pop();
        NDC.push(this.getClass()
                .getSimpleName() + "." + getName() + "-");
        
        this.createRepository();

        if (!userStoreCreated) {
            UserStore.initialise();
            userStoreCreated = true;
        }
        // A class change always starts a fresh count, even when the previous class's counter did
        // not reach zero.
        if (!lastClass.equals(this.getClass()
                .getCanonicalName())) {
            testMethodsLeft = 0;
        }
        boolean first = testMethodsLeft == 0;
        calculateNumberOfTests();
        // createProjectAreas reuses the project named currentProjectName while it still exists and
        // creates a new timestamped one only when none is found. With the default flags both
        // branches call it, so every test gets a project; with per-case true only the first test
        // of a class does.
        if (shouldCreateProjectArea) {
        	if (first) {
        		currentProjectName = createProjectAreas();
        	} else if (!isUseOneProjectPerTestCase()) {
        		currentProjectName = createProjectAreas();
        	}
        }

        // Records the starting resource count only when verification is enabled in the test
        // properties.
        startVerifyTrackAndDelete();

        lastClass = this.getClass()
                .getCanonicalName();
    }


    /**
     * Resets changed server properties first, then deletes tracked resources, then decrements the
     * counter; at zero, afterClass deletes the fixture project and, if requested, the user store
     * is torn down. Secondary projects of this class are deleted after every test, and the
     * resource-count check runs last, after every deletion has happened.
     */
    @Override
    public void tearDown() throws Exception {
        for (String key : propertyValuesToReset) {
            resetPropertyToDefault(key);
        }
        deleteTrackedMultiAttempt();
        super.tearDown();
        testMethodsLeft--;
        if (testMethodsLeft == 0) {
            afterClass();
            
            if (teardownUserStore) {
                userStoreCreated = false;
                teardownUserStore = false;
                UserStore.tearDown();
            }
        }
        final List<Project> secondaryProjects = getSecondaryProjects();
		for (final Project p : secondaryProjects) {
			deleteProject(p);
		}
        endVerifyTrackAndDelete();
        log("TEST-STOP");
    }
    
    /**
     * Writes the same line to stdout and stderr, prefixed with an ISO-8601 timestamp and the
     * class.test name, so the start and stop markers show in either stream.
     */
    private void log(String msg) {
    	if (doLog) {
    		String dateStr = DateUtil.formatTimeISO8601(new Date());
    		String fullTestName = this.getClass().getCanonicalName()+"."+getName();
    		System.out.println(dateStr + " [" + fullTestName + "] "+msg);
    		System.err.println(dateStr + " [" + fullTestName + "] "+msg);
    	}
    }
    
    /**
     * Only switches the TEST-START and TEST-STOP lines written by log.
     */
    public void setLog(boolean doLog) {
    	if (doLog) {
    		this.doLog = true;
    	} else {
    		this.doLog = false;
    	}
    }

    /**
     * Makes two passes over a snapshot copy of the set, so entries can be removed while iterating.
     * The first pass deletes without asserting and drops a URL from the set on a 200 reply, so
     * anything that failed is tried again; the second pass deletes the rest through
     * deleteResource, which asserts an accepted status.
     */
    private void deleteTrackedMultiAttempt() throws Exception {
        synchronized (trackAndDelete) {
            int maxAttempts = 2;
            for (int i = 1; i <= maxAttempts; i++) {
                for (String resUrl : new ArrayList<String>(trackAndDelete)) {
                    if (resUrl != null) {
                        if (i == maxAttempts) {
                            this.deleteResource(resUrl);
                        } else {
                            RestResponse deleteResourceAndReturnResponse = this.deleteResourceAndReturnResponse(resUrl);
                            if (deleteResourceAndReturnResponse.getResponseCode() == 200)
                                trackAndDelete.remove(resUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counting calls think first, so the number reflects what the query index holds once indexing
     * is idle.
     */
    private void startVerifyTrackAndDelete() {
        if (testProperties.getVerifyTrackAndDelete()) {
            startingResourceCount = queryForCount("resources");
        }

    }

    /**
     * Fails the test when the resource count after cleanup differs from the count taken in setUp.
     */
    private void endVerifyTrackAndDelete() {
        if (testProperties.getVerifyTrackAndDelete()) {
            int endCount = queryForCount("resources");
            assertEquals("Resources were not deleted:", startingResourceCount, endCount);
        }
    }

    /**
     * Builds a query for everything that is part of any of five repository namespaces, runs it,
     * and follows next-page links, adding the size of each page to the total.
     */
    private int queryForCount(String resourceName) {
        think();
        String[] namespaces = new String[] { repository.getResourcesUrl(), repository.getBinaryResourceUrl(),
                repository.getWrapperResourceUrl(), repository.getLinksUrl(), repository.getTypesUrl() };
        StringBuffer buf = new StringBuffer();
        // For two namespaces A and B the text becomes dc:isPartOf in [<A>,<B>], after the trailing
        // comma is removed below.
        buf.append("dc:isPartOf in [");
        for (String namespace : namespaces) {
            buf.append("<");
            buf.append(namespace);
            buf.append(">");
            buf.append(",");
        }
        buf.deleteCharAt(buf.lastIndexOf(","));
        buf.append("]");
        QueryResults queryResults = QueryServiceClient.query(buf.toString(), null, null,
                512, repository, new RestMethodObject());
        int size = queryResults.getResults().size();
        while (queryResults.getNextPageUrl() != null) {
            // The next-page link may be relative, so it is resolved against the repository's
            // rmQuery URL before it is fetched.
            String resolvedNextUri = RelativeUriUtil.resolveRelativeUri(repository.getUrlString() + "rmQuery",
                    queryResults.getNextPageUrl());
            queryResults = QueryServiceClient.getQueryPage(resolvedNextUri, repository, new RestMethodObject());
            size += queryResults.getResults().size();
        }
        return size;
    }

    /**
     * Runs only when the counter is zero: counts the public methods, inherited ones included,
     * whose name starts with test, then calls beforeClass once for the new class. Non-public
     * methods are not counted, since getMethods returns public ones only.
     */
    private void calculateNumberOfTests() {
        if (testMethodsLeft == 0) {
            Method[] methods = this.getClass()
                    .getMethods();
            for (Method m : methods) {
                if (m.getName()
                        .startsWith("test")) {
                    testMethodsLeft++;
                }
            }
            beforeClass();
        }
    }

    /**
     * Only the first call reads the repository from the test properties; later calls keep it but
     * still recompute the derived static fields.
     */
    public void createRepository() {
        if (repository == null) {
            repository = testProperties.getRepository();
        }
        requirementsRepository = repository;
        SAMPLE_FOLDER_URL = repository.getFoldersUrl() + "/SAMPLEFOLDER";
        SAMPLE_TAG_URL = repository.getTagsUrl() + "/SAMPLETAG";
        SAMPLE_RESOURCE_URL = repository.getResourcesUrl() + "/SAMPLERESOURCE";
        COMMENT_URL = repository.getUrlString() + "comments" + "/" + "SAMPLE_COMMENT";
    }

    public static Repository getRepository() {
        return repository;
    }

    public static IRequirementsRepository getRequirementsRepository() {
        return requirementsRepository;
    }

    /**
     * Reuses the project that getProject finds by name prefix and returns its name; otherwise
     * creates one with a new timestamped name and returns that name.
     */
    protected String createProjectAreas() throws Exception {
        String project = getProject();
        if (project == null) {
            String pName = getProjectName();
            createProjectArea(pName);
            return pName;
        }
        return getProjectPojo().getName();
    }

    /**
     * Creates the project from a fixed template and locale, asserting a 201 status with the
     * response text in the message and a non-null location. It then waits for indexing through
     * think before calling repository.reset(), and returns the new project's location URL.
     */
    public String createProjectArea(String name) {
        RestMethodObject restMethodObject = new RestMethodObject();
        String location = ProjectServiceClient.createProject(repository, name, name + " summary", name + " description",
                "RRSTemplateID", "en_US", restMethodObject);
        assertEquals(String.format("Failed to create project: responsePayload=<%s>", restMethodObject.getResponseText()),
                201, restMethodObject.getResponseCode());
        assertNotNull(location);

        think();
        repository.reset();

        return location;
    }
    
    /**
     * Creates a team area under the given project area, or returns the existing one with that name.
     * 
     * @param name name of the team area
     * @param parent project area owning the team area
     * @return url of the team area
     * @throws Exception
     */
    public String createTeamArea(String name, Project parent) throws Exception {
        String description = "description";
        String summary = "summary";

        String parentName = parent.getName();
        // The parent's item id is the last path segment of its URL.
        String parentId = parent.getUrl().substring(parent.getUrl().lastIndexOf("/")+1);
        
        RestResponse response;
        RRCRestClient client = new RRCRestClient();
        
        // Looks for an existing team area with this name first; the name is placed inside the
        // XPath unescaped, so it must not contain a single quote.
        response = client.performGet(getRepository(), parent.getUrl()+"/team-areas", null);
        Document doc = XMLUtil.parse(response.getStream(), false);
        NodeList nodes = XPathParser.findNodes("//team-areas/team-area[@name='"+name+"']/url", doc);
        if (nodes.getLength()>0) {
        	return nodes.item(0).getTextContent();
        }

        String jsonParentProcessArea = "{\"name\":\"" + parentName + "\",\"itemId\":\"" + parentId + "\",\"type\":\"projectArea\"}";

        // name, description and summary are appended without URL encoding and must be URL-safe;
        // only the three JSON parameters are encoded.
        String url = repository.getRmUrl()
                + "/service/com.ibm.team.process.internal.service.web.IProcessWebUIService/teamArea"
                + "?description=" + description + "&itemId=new"
                + "&jsonAdmins=" + URLEncoder.encode("{}", CharSet.Utf8.getJavaNioCanonicalForm())
                + "&jsonMembers=" + URLEncoder.encode("{}", CharSet.Utf8.getJavaNioCanonicalForm())
                + "&jsonParentProcessArea=" + URLEncoder.encode(jsonParentProcessArea, CharSet.Utf8.getJavaNioCanonicalForm())
                + "&name=" + name + "&summary=" + summary;
        
        // The request carries all its data in the query string and posts an empty body.
        response = client.performPost(getRepository(), url, new ByteArrayInputStream("".getBytes("UTF-8")), null, null);
        
        assertEquals(200, response.getResponseCode());
        String responseBody = new String(StreamUtil.toBytes(response.getStream()), CharSet.Utf8.getJavaNioCanonicalForm());
        // Takes the text between the first <value> and </value> tags as the new id; for example a
        // reply holding <value>abc</value> yields parentUrl/team-areas/abc.
        int start = responseBody.indexOf("<value>")+"<value>".length();
        int end = responseBody.indexOf("</value>", start);
        String id = responseBody.substring(start, end);
        return parent.getUrl()+"/team-areas/" + id;
    }

    /**
     * Returns the URL of the project from getProjectPojo, or null when none is found.
     */
    public String getProject() {
        Project project = getProjectPojo();
        if (project != null) {
            return project.getUrl();
        }
        return null;
    }

    /**
     * With the fixture flag set (the default) it looks up currentProjectName, or a freshly
     * generated name when none is set yet, by name prefix. The fallback to the repository's first
     * project applies only when a subclass turns the flag off.
     */
    public Project getProjectPojo() {
    	
    	if (isUseOneProjectPerTestFixture()) {
    		if (currentProjectName == null)
    			return getProjectByName(getProjectName());
    		else
    			return getProjectByName(currentProjectName);
    	}

    	if (repository.getProjects().length>0)
    		return repository.getProjects()[0];
    	return null;

    }

    /**
     * For class FooTest and test testBar this gives junit_FooTest_testBar followed by an XSD
     * timestamp in parentheses; per-case mode drops the test name. With the fixture flag off it
     * throws UnsupportedOperationException.
     */
    protected String getProjectName() {
        if (isUseOneProjectPerTestFixture()) {
        	if (isUseOneProjectPerTestCase()) {
    			return JUNIT_PROJECTNAME_PREFIX + getClassNameForProjectLookup() + " ("
    					+ DateFormatterUtil.formatTimeXSD(new Date()) + ")";
    		} else {
    			return JUNIT_PROJECTNAME_PREFIX + getClassNameForProjectLookup() + "_" + this.getName() + " ("
    					+ DateFormatterUtil.formatTimeXSD(new Date()) + ")";
    		}
        } else {
            throw new UnsupportedOperationException();
        }
    }	
    
    /**
     * Create a secondary project for test purposes
     * @return the newly created Project Area
     */
    public Project createSecondaryProject() throws Exception {
		// Name is the prefix, the fully qualified class name and the current millis, so
		// getSecondaryProjects, which matches the same prefix and class name, finds it and
		// tearDown deletes it.
		final String name = SECONDARY_PROJECTNAME_PREFIX + this.getClass().getName() + String.valueOf(System.currentTimeMillis());
		final String projectUrl = createProjectArea(name);
		final Project p = getProjectByUrl(projectUrl);
		return p;
	}
    
    /**
     * Find secondary project(s)
     * @return the secondary projects created by this test class
     */
    private List<Project> getSecondaryProjects() {
    	// Collects every repository project whose name starts with the secondary prefix plus this
    	// class's fully qualified name.
    	final List<Project> secondaryProjects = new ArrayList<Project>();
        final String projectName = SECONDARY_PROJECTNAME_PREFIX + this.getClass().getName();
        for (final Project proj : repository.getProjects()) {
            if (proj.getName().startsWith(projectName)) {
            	secondaryProjects.add(proj);
            }
        }
        return secondaryProjects;
    }

    protected String getClassNameForProjectLookup() {
        return this.getClass().getSimpleName();
    }
    
    /**
     * Prefix match on junit_ plus the simple class name, so it finds a project made for any test
     * of that class, whatever suffix follows.
     */
    protected static String getProject(Class junitClass) {
        Project project = null;
        String projectName = JUNIT_PROJECTNAME_PREFIX + junitClass.getSimpleName();
        
        project = getProjectByName(projectName);
        if (project != null) {
            return project.getUrl();
        }

        return null;
    }

	/**
	 * Returns the first project, in the order of repository.getProjects(), whose name starts with
	 * the given text, or null when none does.
	 */
	public static Project getProjectByName(String projectName) {
		Project project = null;
        for (final Project proj : repository.getProjects()) {
            if (proj.getName().startsWith(projectName)) {
                project = proj;
                break;
            }
        }
		return project;
	}
	
	/**
	 * Same prefix search on project URLs; returns null when no project URL starts with the given
	 * one.
	 */
	public static Project getProjectByUrl(String projectUrl) {
		Project project = null;
        for (final Project proj : repository.getProjects()) {
            if (proj.getUrl().startsWith(projectUrl)) {
                project = proj;
                break;
            }
        }
		return project;
	}

    public RestMethodObject createProjectContextRMO() {
           return createProjectContextRMO(this.getProject());
    }
           

    /**
     * The returned RestMethodObject only has its resource context set to the given project URL.
     */
    public RestMethodObject createProjectContextRMO(String projectUrl) {
        RestMethodObject rmo = new RestMethodObject();
        rmo.setResourceContext(projectUrl);

        return rmo;

    }

    /**
     * Deletes the fixture project found through getProjectPojo; deleteProject returns at once when
     * none is found.
     */
    protected void afterClass() {
    	if (this.isUseOneProjectPerTestFixture()) {
    		deleteProject(getProjectPojo());
    	}
    }

	/**
	 * Repeats the delete until the project URL is no longer found among the repository's projects,
	 * at most 15 times; each try asserts a 200 status, so a refused delete fails the test. A null
	 * project skips the loop entirely.
	 */
	protected void deleteProject(Project project) {
    	int maxCount = 15;
    	int count = 0;
    	// retry until the project no longer exists
    	while (project != null && count < maxCount) {
    		RestMethodObject restMethodObject = new RestMethodObject();
    		try {
				ProjectServiceClient.deleteProject(project.getUrl(), repository, restMethodObject);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		assertEquals(200, restMethodObject.getResponseCode());
    		
    		project = getProjectByUrl(project.getUrl());
    		count++;
    	}
    	// Reaching the try limit is only printed to stderr; the test is not failed here.
    	if (count==maxCount) {
    		System.err.println("Maximum retry to delete project "+project+" reached...");
    	}
	}

    /**
     * Runs for the first test of a class; a project already found under this class's lookup name
     * is deleted before setUp creates a new one.
     */
    protected void beforeClass() {
        if (isUseOneProjectPerTestFixture()) {
        	String project = this.getProject();
            if (project != null) {
            	System.err.println("Found existing project for this test class: "+this.getClass().getSimpleName());
                afterClass();
            }
        }
    }

    public RestResponse deleteResource(String url) throws Exception {
        return deleteResource(url, requirementsRepository, null);
    }

    public RestResponse deleteResource(String url, String projectContext) throws Exception {
        return deleteResource(url, requirementsRepository, projectContext);
    }

    /**
     * Treats 200, 202, 410 and 501 as success; any other status fails with the code and URL in the
     * message.
     */
    public RestResponse deleteResource(String url, IRequirementsRepository repository, String projectContextUrl)
            throws Exception {
        RestResponse response = deleteResourceAndReturnResponse(url, repository, projectContextUrl);
        assertTrue("Response: " + response.getResponseCode() + ".  Could not delete resource: " + url, 
                response.getResponseCode() == 200 || response.getResponseCode() == 410 || response.getResponseCode() == 501 ||
                response.getResponseCode() == 202);

        return response;
    }

    public RestResponse deleteResourceAndReturnResponse(String url) throws Exception {
        return deleteResourceAndReturnResponse(url, requirementsRepository, null);
    }

    public RestResponse deleteResourceAndReturnResponse(String url, String projectContext, boolean think)
            throws Exception {
        return deleteResourceAndReturnResponse(url, requirementsRepository, projectContext, think);
    }

    public RestResponse deleteResourceAndReturnResponse(String url, IRequirementsRepository repository,
            String projectContextUrl) throws Exception {
        return deleteResourceAndReturnResponse(url,repository,projectContextUrl,true);
    }

    /**
     * Sends If-Match * and the owning-context header, using the project from getProject when no
     * context is given. URLs under process/project-areas/ go to the project service and are
     * wrapped in a RestResponse carrying only its status. A 202 reply has its Location polled with
     * waitForTaskTracker, 1000 ms apart, up to 60 times unless the test properties override the
     * count.
     */
    public RestResponse deleteResourceAndReturnResponse(String url, IRequirementsRepository repository,
            String projectContextUrl,boolean think) throws Exception {
        RRCRestClient client = new RRCRestClient();
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        requestHeaderAttributes.put("X-com-ibm-team-userid", testProperties.getUser());
        requestHeaderAttributes.put("If-Match", "*");
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
                projectContextUrl != null ? projectContextUrl : getProject());

        if(think)
          think();

        RestResponse response = null;
        if (url.contains("process/project-areas/")) {
        	RestMethodObject rmo = new RestMethodObject();
            ProjectServiceClient.deleteProject(url, (Repository)repository, rmo);
            response = new RestResponse(null);
            response.setResponseCode(rmo.getResponseCode());
        } else {
            response = client.performDelete(repository, url, requestHeaderAttributes);
            if (response.getResponseCode() == 202) {
                String taskTrackerLocation = response.getLocation().toExternalForm();
                waitForTaskTracker(taskTrackerLocation, 1000, 60);
            }
        }
        return response;
    }

    /**
     * Same as the overload above, except the If-Match header carries the given value instead of *.
     */
    public RestResponse deleteResourceAndReturnResponse(String url, IRequirementsRepository repository,
            String projectContextUrl, boolean think, String ifMatch) throws Exception {
        RRCRestClient client = new RRCRestClient();
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        requestHeaderAttributes.put("X-com-ibm-team-userid", testProperties.getUser());
        requestHeaderAttributes.put("If-Match", ifMatch);
        requestHeaderAttributes.put("net.galbenia.jfs.owning-context",
                projectContextUrl != null ? projectContextUrl : getProject());

        if(think)
          think();

        RestResponse response = null;
        if (url.contains("process/project-areas/")) {
        	RestMethodObject rmo = new RestMethodObject();
            ProjectServiceClient.deleteProject(url, (Repository)repository, rmo);
            response = new RestResponse(null);
            response.setResponseCode(rmo.getResponseCode());
        } else {
            response = client.performDelete(repository, url, requestHeaderAttributes);
            if (response.getResponseCode() == 202) {
                String taskTrackerLocation = response.getLocation().toExternalForm();
                waitForTaskTracker(taskTrackerLocation, 1000, 60);
            }
        }
        return response;
    }

    /**
     * Each poll GETs the tracker as RDF/XML, asserts 200, parses it into a Jena model and inspects
     * the resource at the tracker URL. A resource typed TaskModel.task is done when its state URI
     * fragment is NONE. Any other tracker is done when its progress message is Success or ends in
     * 100, or when workDone reaches totalWorkRequired, and fails if the message contains error.
     * Unfinished polls sleep sleep ms; after maxIterations polls the test fails. Returns the last
     * model read.
     */
    public Model waitForTaskTracker(final String taskTrackerLocation, int sleep, int maxIterations) throws Exception {
        boolean trackerFinished = false;

        RRCRestClient getTrackerClient = new RRCRestClient();
        Map<String, String> getTrackerHeaders = new Hashtable<String, String>();
        getTrackerHeaders.put("Accept", HttpContentTypes.RdfXml.getMimeType());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Accept", HttpContentTypes.RdfXml.getMimeType());

        Model trackerModel = null;
        // A configured value of 0 or more replaces the caller's maxIterations; a negative one
        // keeps it.
        if (testProperties.getTestTaskTrackerMaxIterations() > -1) {
        	maxIterations = testProperties.getTestTaskTrackerMaxIterations();
        }
        
        int itPrvProgress = 0;
        String percent = "";
        int itWaiting = 0;
        while (itWaiting < maxIterations && !trackerFinished) {
            RestResponse getTrackerResponse = getTrackerClient.performGet(repository, taskTrackerLocation, headers);
            assertEquals("GET on task tracker returns 200 OK.", 200,
                    getTrackerResponse.getResponseCode());
            byte[] trackerBytes = StreamUtil.toBytes(getTrackerResponse.getStream());
            ByteArrayInputStream trackerBis = new ByteArrayInputStream(trackerBytes);

            // Keeps the header from the latest reply so a test can later wait for the index to
            // reach it.
            xLastModifiedXsd = (String) getTrackerResponse.getResponseHeaders().get("X-Last-Modified-XSD");
            
            trackerModel = RRMModel.initialiseRRMModel().read(trackerBis, taskTrackerLocation);
            Resource tracker = trackerModel.getResource(taskTrackerLocation);
            Statement stmt = tracker.hasProperty(RDF.type) ? tracker.getProperty(RDF.type) : null;
            if (stmt != null && TaskModel.task.equals(stmt.getResource())) {
                if ("NONE".equals(URIUtil.parse(tracker.getProperty(TaskModel.state).getResource().getURI()).fragment)) {
                    trackerFinished = true;
                } else if (((itWaiting - itPrvProgress) * sleep >= 5000) 
                		&& (stmt = tracker.getProperty(TaskModel.progress)) != null
                		&& (stmt = stmt.getProperty(TaskModel.percentage)) != null
                		&& !percent.equals(stmt.getString())) {
                	System.out.println(String.format("%2s%% after %3.1fs", stmt.getString(), itWaiting*sleep/1000.0));
                	itPrvProgress = itWaiting;
                }
            } else {
                String progressMessage = tracker.getRequiredProperty(RRMType.taskProgress).getString();
                if (progressMessage.toLowerCase().contains("error")) {
                    Assert.fail("Error reported in task tracker resource: " + progressMessage);
                }

                // For example a message such as Processing 100 ends with 100 and counts as
                // finished.
                if ("Success".equals(progressMessage) || progressMessage.endsWith("100")) {
                    trackerFinished = true;
                }

                Statement workDoneStmt = tracker.getProperty(RRMTrackerStatus.workDone);
                Statement totalWorkRequiredStmt = tracker.getProperty(RRMTrackerStatus.totalWorkRequired);
                if (workDoneStmt != null && totalWorkRequiredStmt != null) {
                    int workDone = workDoneStmt.getInt();
                    int totalWorkRequired = totalWorkRequiredStmt.getInt();
                    if (workDone >= totalWorkRequired) {
                        trackerFinished = true;
                    }
                }
            }

            // No sleep after the poll that finished, so completion returns without extra delay.
            if (!trackerFinished) {
                Thread.sleep(sleep);
            }
            itWaiting++;
        }

        if (!trackerFinished) {
            Assert.fail("Failed waiting for task tracker to complete");

        } else if (itPrvProgress > 0) {
       	   System.out.println(String.format("100%% after %3.1fs", itWaiting*sleep/1000.0));
        }
        return trackerModel;
    }

    /**
     * Reads the tracker once and takes the first unboundArtifacts node, which must exist. Each
     * unboundArtifact child must carry an artifact property and is counted; those that also have a
     * wrappedResourceURI are counted as wrapped. Both counts must equal the expected values.
     */
    public void assertUnboundArtifactsInTaskTracker(String taskTrackerLocation, int expectedCount,
            int expectedWrappedCount) throws Exception {
        RRCRestClient getTrackerClient = new RRCRestClient();
        Map<String, String> getTrackerHeaders = new Hashtable<String, String>();
        getTrackerHeaders.put("Accept", HttpContentTypes.RdfXml.getMimeType());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Accept", HttpContentTypes.RdfXml.getMimeType());
        RestResponse getTrackerResponse = getTrackerClient.performGet(repository, taskTrackerLocation, headers);
        assertEquals("GET on task tracker returns 200 OK.", 200,
                getTrackerResponse.getResponseCode());
        byte[] trackerBytes = StreamUtil.toBytes(getTrackerResponse.getStream());
        ByteArrayInputStream trackerBis = new ByteArrayInputStream(trackerBytes);

        Model trackerModel = RRMModel.initialiseRRMModel().read(trackerBis, taskTrackerLocation);
        Resource resource = trackerModel.getResource(taskTrackerLocation);

        StmtIterator unboundArtifactsIter = resource.listProperties(RRMModules.unboundArtifacts);
        assertTrue(unboundArtifactsIter.hasNext());
        Statement unboundArtifactsStatement = unboundArtifactsIter.next();

        Resource unboundArtifactsResource = unboundArtifactsStatement.getResource();
        int count = 0;
        int wrappedCount = 0;
        StmtIterator unboundArtifactIter = unboundArtifactsResource.listProperties(RRMModules.unboundArtifact);
        while (unboundArtifactIter.hasNext()) {
            Statement unboundArtifactStatement = unboundArtifactIter.next();
            Resource unboundArtifactResource = unboundArtifactStatement.getResource();
            StmtIterator artifactIter = unboundArtifactResource.listProperties(RRMModules.artifactProperty);
            assertTrue(artifactIter.hasNext());
            count++;

            StmtIterator wrappedIter = unboundArtifactResource.listProperties(RRMWrapperResource.wrappedResourceURI);
            if (wrappedIter.hasNext()) {
                wrappedCount++;
            }
        }
        assertEquals("Wrong number of unbound artifacts reported", expectedCount, count);
        assertEquals("Wrong number of unbound wrapped artifacts reported", expectedWrappedCount, wrappedCount);

    }

    public final void think() {
        think(false);
    }

    public final void think(String lastModifiedXSD) {
        think(lastModifiedXSD, false, repository);
    }

    public final void think(boolean checkText) {
        think(null, checkText, repository);
    }    

    /**
     * Sleep some extra period of time, and then do a regular <code>think</code>
     * 
     * @param baseTime time to sleep in milliseconds
     * @see #think()
     */
    public final void thinkPlus(final long baseTime) {  
        // An interrupt is printed and the normal think still runs afterwards.
        try {
            Thread.sleep(baseTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        think();
    }
    
    /**
     * 
     * @param lastModifiedXSD  keep sleeping while this modified data is newer than indexer progress
     */
    public static void think(String lastModifiedXSD, boolean checkText, Repository repository) {
        // Polls every 25 ms. When a timestamp is given it first waits until the query endpoint
        // stops replying 412 for it, then returns unless checkText is set. Without a timestamp, or
        // with checkText, it waits until the indexing page shows a zero backlog, for the query
        // indexer and also the search indexer when checkText is set. Any exception, an interrupt
        // included, is printed and ends the wait.
        try {
            int sleepTime = 0;
            while (true) {
                if (lastModifiedXSD != null) {
                    boolean indexUpToDate = isQueryIndexUpToTimestamp(lastModifiedXSD, repository);
                    if ( indexUpToDate ) {
                        lastModifiedXSD = null;
                        if(!checkText){
                            return ;
                        }
                    }
                }
                if (lastModifiedXSD == null && !isIndexingInProgress(checkText)) {
                    return;
                }
                Thread.sleep(25);
                sleepTime = sleepTime + 25;
                // The elapsed time is printed on every loop once it passes 200 ms, first after 9
                // sleeps at 225 ms.
                if ((sleepTime > 200)) {
                    System.out.println("Slept for " + sleepTime);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the indexing page of the static repository as text and adds the largest query-indexer
     * backlog to, when checkText is set, the largest search-indexer backlog; any nonzero total
     * means indexing is still in progress.
     */
    protected static boolean isIndexingInProgress(boolean checkText) throws Exception {
        final String indexingUrl = repository.getUrlString() + "indexing";
        final RestResponse restResponse = new RRCRestClient().performGet(repository, indexingUrl, null);
        final String indexContext = StreamUtil.readStream(restResponse.getStream());
        int count = getIndexBacklogCount(indexContext, queryIndexerStart);
        if (checkText) {
            count += getIndexBacklogCount(indexContext, searchIndexerStart);
        }
        if (count != 0) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty timestamp counts as up to date. Otherwise a DESCRIBE <> query is sent with
     * the timestamp in both conditional headers; a 412 Precondition Failed reply is taken as the
     * index lagging behind, and any other status as up to date.
     */
    private static boolean isQueryIndexUpToTimestamp(String lastModifiedXSD, Repository repository) throws Exception {

        if (lastModifiedXSD == null || lastModifiedXSD.isEmpty()) {
            return true;
        }
        
        final RRCRestClient client = new RRCRestClient();
        Map<String, String> requestHeaders = new HashMap<String, String>(1);
        requestHeaders.put("X-If-Modified-Since-XSD", lastModifiedXSD);
        requestHeaders.put("If-Modified-Since", lastModifiedXSD);
        final String indexingUrl = repository.getRmUrl() + "/query?query="+URLEncoder.encode("DESCRIBE <>", Charsets.UTF_8.name());
        final RestResponse restResponse = client.performGet(repository, indexingUrl, requestHeaders);
        if (restResponse.getResponseCode() == 412) {
            return false;
        }

        return true;
    }

    /**
     * Count if there are any entries in the index backlog
     * 
     * @param indexContext entire text of index service page
     * @param queryIndexerStart query or search indexer
     * @return the largest backlog found for the indexer
     */
    private static int getIndexBacklogCount(String indexContext, String queryIndexerStart) {
        // Scans the page as text, not XML: from each indexer start tag it finds the next backlog
        // start tag, parses the integer up to the end tag, keeps the maximum, and then searches
        // for the next indexer start tag after that. Two query indexers with backlogs 3 and 0 give
        // 3.
        int startIndex = indexContext.indexOf(queryIndexerStart);
        int count = 0;
        while (startIndex != -1) {
            startIndex = indexContext.indexOf(startBacklog, startIndex);
            if (startIndex == -1) {
                // startIndex is -1 here, so continue leaves the loop at the next condition check.
                continue;
            }
            startIndex = startIndex + startBacklog.length();
            int endIndex = indexContext.indexOf(endBacklog, startIndex + 1);
            // An empty value or a missing end tag stops the scan and keeps the maximum found so
            // far.
            if (startIndex == endIndex || endIndex <= -1) {
                break;
            }
            String substring = indexContext.substring(startIndex, endIndex);
            // Non-numeric text throws NumberFormatException, which reaches the caller of this
            // method.
            int nextCount = Integer.valueOf(substring);
            count = Math.max(count, nextCount);
            startIndex = indexContext.indexOf(queryIndexerStart, endIndex + 1);
        }
        return count;
    }

    /**
     * Polls the baseline status every 500 ms while its text still contains the baseline URL. Once
     * it no longer does, the X-Last-Modified-XSD header of that reply is passed to think, so the
     * method also waits for the query index to reach the baseline. wait counts only the time slept
     * and is printed at the end.
     */
    protected final void baselineThink(final String baselineUrl) throws Exception {
        boolean inProcess = true;
        long wait = 0;
        long interval = 500;
        String xLastModifiedXsd = null;

        while (inProcess) {
            final RestMethodObject restMethodObject = new RestMethodObject();
            final InputStream inputStream = BaselineServiceClient.retrieveBaselineStatus(repository, restMethodObject);
            final String response = StreamUtil.readStream(inputStream);
            if (response.indexOf(baselineUrl) < 0) {
                inProcess = false;
                xLastModifiedXsd = (String) restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD");
            } else {
                Thread.sleep(interval);
                wait += interval;
            }
        }
        think(xLastModifiedXsd, false, repository);
        System.out.println("Baseline indexing for " + baselineUrl + "took " + wait + " ms): \n");
    }

    
	/**
	 * Literal substrings matched in the indexing page text; attribute order and quoting must match
	 * the server output exactly for the backlog scan to find them.
	 */
	private final static String queryIndexerStart = "<jazz:queryIndexer>";
	private final static String searchIndexerStart ="<jazz:searchIndexer>";
	private final static String startBacklog = "<jazz:backlog rdf:datatype=\"http://www.w3.org/2001/XMLSchema#int\">";
    private final static String endBacklog = "</jazz:backlog>";

    /**
     * Parses the query indexers' latest processed time with a fixed millisecond UTC-style pattern
     * in the baseline time zone.
     */
    public Date getLastProcessedIndexingDate() {
    	String lastProcessedIndexingTime = getLastProcessedIndexingTime( false );
    	Date dateTime = DateFormatUtil.parse( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", lastProcessedIndexingTime, BaselineServiceClient.BASELINE_TIME_ZONE );
    	return dateTime;
    }
    
    /**
     * Uses the same text scan as getIndexBacklogCount, but over lastProcessedXSD values, keeping
     * the greatest by string comparison; that equals the latest time only while all values share
     * one format and time zone. With checkText the search indexers are scanned too. Exceptions are
     * printed, and null or the value found so far is returned.
     */
    protected String getLastProcessedIndexingTime(boolean checkText) {
		String lastProcessedDate = null;
		try {
			String queryIndexerStart = "<jazz:queryIndexer>";
			String searchIndexerStart = "<jazz:searchIndexer>";
			String startLastProcessed = "<jazz:lastProcessedXSD rdf:datatype=\"http://www.w3.org/2001/XMLSchema#dateTime\">";
			String endLastProcessed = "</jazz:lastProcessedXSD>";
			String indexingUrl = repository.getRmUrl() + "/indexing";
			RRCRestClient client = new RRCRestClient();
			RestResponse restResponse = client.performGet(repository, indexingUrl, null);

			String indexContext = StreamUtil.readStream(restResponse.getStream());

			int startIndex = indexContext.indexOf(queryIndexerStart);
			while (startIndex != -1) {
				startIndex = indexContext.indexOf(startLastProcessed, startIndex);
				if (startIndex == -1) {
					continue;
				}
				startIndex = startIndex + startLastProcessed.length();
				int endIndex = indexContext.indexOf(endLastProcessed, startIndex + 1);
				if (startIndex == endIndex || endIndex <= -1) {
					break;
				}
				String nextDate = indexContext.substring(startIndex, endIndex);
				if (lastProcessedDate == null) {
					lastProcessedDate = nextDate;
				} else {
					int compareTo = lastProcessedDate.compareTo(nextDate);

					if (compareTo < 0) {
						lastProcessedDate = nextDate;
					}
				}
				startIndex = indexContext.indexOf(queryIndexerStart, endIndex + 1);
			}

			if (checkText) {
				startIndex = indexContext.indexOf(searchIndexerStart);
				while (startIndex != -1) {
					startIndex = indexContext.indexOf(startLastProcessed, startIndex);
					if (startIndex == -1) {
						continue;
					}
					startIndex = startIndex + startLastProcessed.length();
					int endIndex = indexContext.indexOf(endLastProcessed, startIndex + 1);
					if (startIndex == endIndex || endIndex <= -1) {
						break;
					}
					String nextDate = indexContext.substring(startIndex, endIndex);
					if (lastProcessedDate == null) {
						lastProcessedDate = nextDate;
					} else {
						int compareTo = lastProcessedDate.compareTo(nextDate);

						if (compareTo < 0) {
							lastProcessedDate = nextDate;
						}
					}
					startIndex = indexContext.indexOf(searchIndexerStart, endIndex + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastProcessedDate;
	}
    
	/**
	 * Posts a configuration update that names the property and its service without a value; a
	 * non-200 status or an IOException becomes a RuntimeException.
	 */
	private void resetPropertyToDefault(String propertyName) {
		RRCRestClient client = new RRCRestClient();
		Map<String, String> requestHeaders = Maps.newHashMap();
		requestHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		requestHeaders.put("Accept", "text/json");
		requestHeaders.put("X-com-ibm-team-donothing", "avoidCRSF");
		Map<String, String> formParams = new HashMap<String, String>();
		String serviceName = "com.ibm.rdm.fronting.server.util.ConfigImpl";
		String jsonToSubmit = "[{\"name\":\"" + propertyName + "\",\"serviceImplementationName\":\"" + serviceName
				+ "\"}]";
		formParams.put("updates", jsonToSubmit);
		try {
			RestResponse performFormPost = client.performFormPost(requirementsRepository, repository.getRmUrl()
					+ "/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates", formParams, requestHeaders);
			if (performFormPost.getResponseCode() != 200) {
				throw new RuntimeException("Failed to reset value for property -> " + propertyName + " Response: "
						+ performFormPost.toString());
			}
		} catch (IOException e) {
			throw new RuntimeException("Failed to reset value for property -> " + propertyName, e);
		}
	}
	
	/**
	 * The name is recorded only after a 200 reply, so tearDown resets only properties that were
	 * actually changed. Name and value are placed in the JSON unescaped, so they must not contain
	 * quotes or backslashes.
	 */
	protected void setServerProp(String propertyName, String propertyValue) {
		RRCRestClient client = new RRCRestClient(false);
		Map<String, String> requestHeaders = Maps.newHashMap();
		requestHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		requestHeaders.put("Accept", "text/json");
		requestHeaders.put("X-com-ibm-team-donothing", "avoidCRSF");
		Map<String, String> formParams = new HashMap<String, String>();
		String serviceName = "com.ibm.rdm.fronting.server.util.ConfigImpl";
		String jsonToSubmit = "[{\"name\":\"" + propertyName + "\",\"value\":\"" + propertyValue
				+ "\",\"serviceImplementationName\":\"" + serviceName + "\"}]";
		formParams.put("updates", jsonToSubmit);
		try {
			RestResponse performFormPost = client.performFormPost(requirementsRepository, repository.getRmUrl()
					+ "/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates", formParams, requestHeaders);
			if (performFormPost.getResponseCode() != 200) {
				throw new RuntimeException("Failed to set property value for property -> " + propertyName + " Response: "
						+ performFormPost.toString());
			}
			propertyValuesToReset.add(propertyName);
		} catch (IOException e) {
			throw new RuntimeException("Failed to set property value for property -> " + propertyName, e);
		}
	}

}
