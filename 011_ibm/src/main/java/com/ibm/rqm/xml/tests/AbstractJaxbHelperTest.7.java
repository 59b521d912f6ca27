/*
 * Runs feed tests against a server over HTTPS. Each test creates resources with PUT, reads the
 * Atom feed, and checks the entries against the stored resources. The static client, unmarshaller,
 * base URLs and configuration map are shared by all tests and must be set before any test runs.
 * testGetResourceFeed checks one entry in three places: the default feed, the ETL-mode feed by
 * OSLC identifier, and the archived view after a soft delete. testGetResourceFeedPaged lowers the
 * server's feed entry limit through the server configuration REST service and sets it to 50
 * afterwards. testCrossProjectGetResourceFeed checks that resources from two project areas both
 * appear in one cross-project feed.
 */
package com.ibm.rqm.xml.tests;
import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertNull;
import static junit.framework.Assert.assertTrue;

import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import com.ibm.rqm.xml.tests.client.IConfigAwareConstants;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import junit.framework.Assert;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Link;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.junit.Test;

/**
 * T is the type the resource GET response is unmarshalled into. It supplies the expected title,
 * description and updated values that the feed entries are compared with.
 */
public abstract class AbstractJaxbHelperTest<T> {

    /**
     * For test development only. If set to true, tests also run for features
     * that are not reported as supported.
     */
    protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;


    /**
     * The JAXB unmarshaller.
     */
    protected static Unmarshaller unmarshaller;
    

    /**
     * The HTTPS client used to execute the requests.
     */
    protected static ConfigAwareJRSHttpsClient httpclient;
    

    /**
     * Base URL to the first project area.
     */
    protected static String baseUrlProj1;


    /**
     * Base URL to the second project area.
     */
    protected static String baseUrlProj2;
    
    /**
     * Base URL to a cross project.
     */
    protected static String baseUrlCrossProj;
    
    /**
     * Project-1 name
     */
    protected static String PROJECT1 = "pa1+%28Quality+Management%29";


    /**
     * MessageFormat fills {0} with the tag name, so this pattern becomes
     * <properties>([\s\S]*?)</properties>. The lazy group stops at the first closing tag, so
     * repeated find() calls step through each properties block in turn.
     */
    protected final static Pattern SERVER_CONFIGURATION_REST_SERVICE_PROPERTIES_PATTERN = Pattern.compile(MessageFormat.format("<{0}>([\\s\\S]*?)</{0}>", "properties"), Pattern.DOTALL);
    /**
     * Applied only inside one captured properties block, and only the first name element found
     * there is compared.
     */
    protected final static Pattern SERVER_CONFIGURATION_REST_SERVICE_NAME_PATTERN = Pattern.compile(MessageFormat.format("<{0}>([\\s\\S]*?)</{0}>", "name"), Pattern.DOTALL);
    /**
     * Also applied inside a single properties block; its captured text is returned trimmed when
     * the name matches.
     */
    protected final static Pattern SERVER_CONFIGURATION_REST_SERVICE_OVERRIDE_VALUE_PATTERN = Pattern.compile(MessageFormat.format("<{0}>([\\s\\S]*?)</{0}>", "overrideValue"), Pattern.DOTALL);

    /**
     * Root workspace configurations, keyed by project area name
     */
    protected static Map<String, IConfigAwareConstants.Configuration> projectAreasRootWSConfigurationMap = null;


    ///////////////////////////////////////////////////
    //
    // Main tests
    //
    //////////////////////////////////////////////////

    
    @Test
    public void testGetResourceFeed()
        throws Exception
    {
        // Skips the whole test when PUT is not supported, unless FAIL_IF_NOT_IMPLEMENTED forces it
        // to run.
        if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
            //PUT not supported, nothing to test
            return;
        }
        
        // These locals are reused across the create, feed lookup, read-back, ETL lookup and delete
        // steps below.
        PutMethod put;
        int responseCode;
        Header contentLocationHeader;
        GetMethod get;
        Entry entry;
        String feedID;

        //pick a unique ID to avoid collisions
        String id = new StringBuilder("foo").append(getUniqueString())
            .toString();
        
        // create first resource

        put = getPutMethod(getResourceUrl(baseUrlProj1), id);
        // The body comes from getFirstJaxbResource, and the PUT targets the foo-prefixed id built
        // above.
        RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
        put.setRequestEntity(reqEntity);
        // The response code is kept because the meaning of Content-Location depends on it below.
        responseCode = httpclient.executeMethod(put);
        checkStatusCode(put, new int[] { 201, 303 });
        contentLocationHeader = put.getResponseHeader("Content-Location");

        // get id from content location header
        if (contentLocationHeader != null) {
            // On 303 the header holds a resource URL, so the id is extracted from it. On 201 the
            // header value is used as the id as it is. With no header, the generated foo-prefixed
            // id stays.
            if (responseCode == 303) {
                id = resolveResourceIdFromResourceUrl(contentLocationHeader.getValue());
            } else {
                id = contentLocationHeader.getValue();
            }
        }
        // get external id
        feedID = resolveResourceId(baseUrlProj1, id);

        // find created entry with external id
        get = getGetMethod(getFeedUrl(baseUrlProj1));
        // The created entry must appear in the project feed under its external id, so a null
        // result fails the next assertion.
        entry = findEntry(feedID, get);
        assertNotNull(entry);

        // Retrieve the resource
        get = getGetMethod(getResourceUrl(baseUrlProj1), id);
        // The resource is read back by the id from the PUT step, not by the external feed id. It
        // is unmarshalled into T so its fields can serve as the expected entry values.
        get.addRequestHeader("Content-Type", "application/xml");
        httpclient.executeMethod(get);
        checkStatusCode(get, 200);
        @SuppressWarnings("unchecked")
        T getResource = (T) unmarshaller.unmarshal(get.getResponseBodyAsStream());

        // resolve identifier
        String identifierProperty = resolveResourceStringProperty(baseUrlProj1, id, "identifier", false);

        // check alternative link
        Link alternativeLink = entry.getAlternateLink();
        // In the default feed, the alternate link href and the entry id must both equal the
        // identifier property resolved with the false flag.
        assertNotNull(alternativeLink);
        assertEquals(identifierProperty, alternativeLink.getHref().toString());

        // The link title must exist but be blank. Because of trim, a whitespace-only title also
        // passes.
        assertNotNull(alternativeLink.getTitle());
        assertTrue(alternativeLink.getTitle().trim().isEmpty());

        // check enclosure link
        Link enclosureLink = entry.getEnclosureLink();
        // An enclosure link is required only when the UI editor is supported; otherwise the entry
        // must have none.
        if (supportsUiEditor())
        {
            assertNotNull(enclosureLink);
            assertNotNull(enclosureLink.getHref());
            // Spaces must be encoded as %20, never as '+'. Turning %20 into '+' then lets the href
            // be compared with PROJECT1, which uses '+' for spaces.
            assertFalse(enclosureLink.getHref().toString().contains("+"));
            String enclosureLinkHref = enclosureLink.getHref().toString().replaceAll("%20", "+");
            // The expected prefix is CONTEXTROOT_URL + web/console/ + PROJECT1, then /configItemId
            // if known, then the action fragment. For example, configItemId _x1 gives
            // ...web/console/<PROJECT1>/_x1#action=com.ibm.rqm.planning.home.actionDispatcher.
            StringBuilder expectedBuf = new StringBuilder(CONTEXTROOT_URL);
            expectedBuf.append("web/console/");
            expectedBuf.append(PROJECT1);
            // projectAreasRootWSConfigurationMap starts as null, so it must be filled before this
            // branch runs. A missing project entry or a null configItemId leaves the path segment
            // out.
            IConfigAwareConstants.Configuration configuration = projectAreasRootWSConfigurationMap.get(PROJECT1);
            if (configuration != null)
            {
                String configItemId = configuration.configItemId;
                if (configItemId != null)
                {
                    expectedBuf.append("/");
                    expectedBuf.append(configItemId);
                }
            }
            expectedBuf.append("#action=com.ibm.rqm.planning.home.actionDispatcher");
            // Only the text before the last &subAction= is compared, so anything after it is
            // ignored. An href without &subAction= makes lastIndexOf return -1, and substring then
            // throws.
            assertEquals(expectedBuf.toString(), enclosureLinkHref.substring(0,enclosureLinkHref.lastIndexOf("&subAction=")));
            assertEquals("Web Console", enclosureLink.getTitle());
        } else {
            assertNull(enclosureLink);
        }

        // The entry id must match the same identifier property as the alternate link.
        assertEquals(identifierProperty, entry.getId().toString());

        // If the resource has no title, the entry title must be present but blank. The same rule
        // applies below to the description against the entry summary.
        String entryTitle = getEntryTitle(getResource);
        if (entryTitle != null)
        {
            assertEquals(entryTitle, entry.getTitle());
        } else
        {
            assertNotNull(entry.getTitle());
            assertTrue(entry.getTitle().trim().isEmpty());
        }

        String entryDescription = getEntryDescription(getResource);
        if (entryDescription != null)
        {
            assertEquals(entryDescription, entry.getSummary());
        } else
        {
            assertNotNull(entry.getSummary());
            assertTrue(entry.getSummary().trim().isEmpty());
        }

        // Updated is compared only when the resource has a value; no blank check applies when it
        // is null.
        String entryUpdated = getEntryUpdated(getResource);
        if (entryUpdated != null)
        {
            assertEquals(entryUpdated, entry.getUpdated());
        }

        /*
         *  Resolve OSLC identifier
         */
        get = getGetMethod(getFeedUrl(baseUrlProj1));
        // In ETL mode the feed is searched by the OSLC-style identifier, resolved with the true
        // flag, and findEntry is passed false, unlike the external-id lookup above.
        appendQueryString(get, "etlmode=true");
        String oslcIdentifier = resolveResourceStringProperty(baseUrlProj1, id, "identifier", true);
        entry = findEntry(oslcIdentifier, get, false);
        // The failure message names both identifiers and the feed URI, so a failed lookup shows
        // what was searched for and where.
        assertNotNull(new StringBuilder("Cannot find resource with OSLC-style identifier ")
                .append(oslcIdentifier)
                .append(" and external ID ")
                .append(feedID)
                .append(" in feed ")
                .append(get.getURI().toString()).append(".").toString(), entry);
        
        alternativeLink = entry.getAlternateLink();
        assertNotNull(alternativeLink);
        // Here the alternate link must equal the OSLC identifier rather than the identifier
        // property used in the default feed.
        assertEquals(oslcIdentifier, alternativeLink.getHref().toString());        
        assertNotNull(alternativeLink.getTitle());
        assertTrue(alternativeLink.getTitle().trim().isEmpty());
        
        enclosureLink = entry.getEnclosureLink();
        if (supportsUiEditor())
        {
            assertNotNull(enclosureLink);
            assertNotNull(enclosureLink.getHref());
            assertFalse(enclosureLink.getHref().toString().contains("+"));
            String enclosureLinkHref = enclosureLink.getHref().toString().replaceAll("%20", "+");
            StringBuilder expectedBuf = new StringBuilder(CONTEXTROOT_URL);
            expectedBuf.append("web/console/");
            expectedBuf.append(PROJECT1);
            IConfigAwareConstants.Configuration configuration = projectAreasRootWSConfigurationMap.get(PROJECT1);
            if (configuration != null)
            {
                String configItemId = configuration.configItemId;
                if (configItemId != null)
                {
                    expectedBuf.append("/");
                    expectedBuf.append(configItemId);
                }
            }
            expectedBuf.append("#action=com.ibm.rqm.planning.home.actionDispatcher");
            assertEquals(expectedBuf.toString(), enclosureLinkHref.substring(0,enclosureLinkHref.lastIndexOf("&subAction=")));
            assertEquals("Web Console", enclosureLink.getTitle());       
        } else {
            assertNull(enclosureLink);
        }
        // In ETL mode the entry id must be a valid UUID, instead of matching the identifier
        // property as in the default feed.
        assertTrue(isValidUUID(entry.getId().toString()));
        
        // Title, description and updated are checked against the same unmarshalled resource as
        // before, with the same blank rules.
        entryTitle = getEntryTitle(getResource);
        
        if (entryTitle != null)
        {
            assertEquals(entryTitle, entry.getTitle());
        } else
        {
            assertNotNull(entry.getTitle());
            assertTrue(entry.getTitle().trim().isEmpty());
        }

        entryDescription = getEntryDescription(getResource);
        if (entryDescription != null)
        {
            assertEquals(entryDescription, entry.getSummary());
        } else
        {
            assertNotNull(entry.getSummary());
            assertTrue(entry.getSummary().trim().isEmpty());
        }
        
        entryUpdated = getEntryUpdated(getResource);
        if (entryUpdated != null)
        {
            assertEquals(entryUpdated, entry.getUpdated());
        }

        //////////////////////////////////////////////////
        //
        // Final clean up
        //
        //////////////////////////////////////////////////
        
        if (supportsDelete() || FAIL_IF_NOT_IMPLEMENTED)
        {

            // Deletion uses the id from the PUT step and expects 200. After that, the default feed
            // must no longer list the external id.
            DeleteMethod delete = getDeleteMethod(getResourceUrl(baseUrlProj1), id);
            httpclient.executeMethod(delete);
            checkStatusCode(delete, 200);
            
            get = getGetMethod(getFeedUrl(baseUrlProj1));
            entry = findEntry(feedID, get);
            assertNull(entry);
            
            // check soft delete if supported
            if (supportsSoftDelete())
            {
                // A soft-deleted resource is still found when includeArchived=true is added. Its
                // entry must carry the same links, id and fields as before deletion.
                get = getGetMethod(getFeedUrl(baseUrlProj1));
                appendQueryString(get, "includeArchived=true");
                entry = findEntry(feedID, get);
                assertNotNull(entry);
                
                
                alternativeLink = entry.getAlternateLink();
                assertNotNull(alternativeLink);
                assertEquals(identifierProperty, alternativeLink.getHref().toString());
                
                assertNotNull(alternativeLink.getTitle());
                assertTrue(alternativeLink.getTitle().trim().isEmpty());
                
                enclosureLink = entry.getEnclosureLink();
                if (supportsUiEditor())
                {
                    assertNotNull(enclosureLink);
                    assertNotNull(enclosureLink.getHref());
                    assertFalse(enclosureLink.getHref().toString().contains("+"));
                    String enclosureLinkHref = enclosureLink.getHref().toString().replaceAll("%20", "+");
                    StringBuilder expectedBuf = new StringBuilder(CONTEXTROOT_URL);
                    expectedBuf.append("web/console/");
                    expectedBuf.append(PROJECT1);
                    IConfigAwareConstants.Configuration configuration = projectAreasRootWSConfigurationMap.get(PROJECT1);
                    if (configuration != null)
                    {
                        String configItemId = configuration.configItemId;
                        if (configItemId != null)
                        {
                            expectedBuf.append("/");
                            expectedBuf.append(configItemId);
                        }
                    }
                    expectedBuf.append("#action=com.ibm.rqm.planning.home.actionDispatcher");
                    assertEquals(expectedBuf.toString(), enclosureLinkHref.substring(0,enclosureLinkHref.lastIndexOf("&subAction=")));
                    assertEquals("Web Console", enclosureLink.getTitle());
                } else {
                    assertNull(enclosureLink);
                }
                
                assertEquals(identifierProperty, entry.getId().toString());
                
                entryTitle = getEntryTitle(getResource);
                if (entryTitle != null)
                {
                    assertEquals(entryTitle, entry.getTitle());
                } else
                {
                    assertNotNull(entry.getTitle());
                    assertTrue(entry.getTitle().trim().isEmpty());
                }
                
                entryDescription = getEntryDescription(getResource);
                if (entryDescription != null)
                {
                    assertEquals(entryDescription, entry.getSummary());
                } else
                {
                    assertNotNull(entry.getSummary());
                    assertTrue(entry.getSummary().trim().isEmpty());
                }
                
                entryUpdated = getEntryUpdated(getResource);
                if (entryUpdated != null)
                {
                    assertEquals(entryUpdated, entry.getUpdated());
                }
                // The entry must carry an archived extension element. Boolean.valueOf gives true
                // only for the text "true" in any letter case, so any other text, including empty,
                // fails.
                QName qname = new QName("http://galbenia.net/xmlns/alm/qm/v0.1/", "archived");
                org.apache.abdera.model.Element element = entry.getExtension(qname);
                assertNotNull(element);
                assertTrue(Boolean.valueOf(element.getText()));
            }
        }
    }
    
    /**
     * Reads the resource's title through getStringProperty. A null result means the entry title is
     * expected to be blank.
     */
    protected String getEntryTitle(T resource)
        throws Exception
    {
        return getStringProperty(resource, "title");
    }

    /**
     * Provides the expected entry summary. A null result means the summary must be blank.
     */
    protected String getEntryDescription(T resource)
        throws Exception
    {
        return getStringProperty(resource, "description");
    }

    /**
     * Provides the expected entry updated value. A null result skips that comparison.
     */
    protected String getEntryUpdated(T resource)
        throws Exception
    {
        return getStringProperty(resource, "updated");
    }

    /**
     * Sets the feed.maxentries property of the integration service implementation, passing the
     * number as text; for example, 3 is sent as "3".
     */
    private void setMaxFeedEntriesAdvancedProperty(int value) throws Exception {
        final String IINTEGRATION_SERVICE_IMPL_NAME = "com.ibm.rqm.integration.service.internal.IntegrationService";
        updatedServerConfigurationProperty("feed.maxentries", IINTEGRATION_SERVICE_IMPL_NAME, String.valueOf(value));
    }

    /**
     * Posts a single update to the configurationUpdates endpoint of the server configuration REST
     * service. The request carries fast=true and the update as a URL-encoded JSON array in the
     * updates query parameter.
     */
    private void updatedServerConfigurationProperty(String name, String serviceImplementationName, String value)
            throws Exception {
        PostMethod postMethod = new PostMethod(
                new StringBuilder(String.valueOf(CONTEXTROOT_URL))
                        .append("service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates")
                        .toString());
        appendQueryString(postMethod, "fast=true");
        // For name feed.maxentries and value 3, the text before encoding is
        // [{"name":"feed.maxentries","serviceImplementationName":"...","value":"3"}]. The inputs
        // are inserted as they are and then encoded as UTF-8.
        appendQueryString(postMethod, new StringBuilder("updates=")
                .append(URLEncoder.encode(
                        new StringBuilder("[{\"name\":\"").append(name)
                                .append("\",\"serviceImplementationName\":\"")
                                .append(serviceImplementationName).append("\",\"value\":\"").append(value).append("\"}]")
                                .toString(), "UTF-8"))
                .toString());
        httpclient.executeMethod(postMethod);
        // Only the response status is checked; the response body is not read.
        checkStatusCode(postMethod);
    }

    /**
     * Reads the db.vendor property of the connection pool service implementation through the
     * generic lookup below.
     */
    private static String getDatabaseVendorServerConfigurationProperty() throws Exception {
        return getServerConfigurationProperty("db.vendor",
                "com.ibm.team.repository.service.internal.rdb.ConnectionPoolService");
    }

    /**
     * Fetches the serviceConfiguration XML for one implementation class and scans it with the
     * regex patterns instead of an XML parser.
     */
    private static String getServerConfigurationProperty(String name, String implementationClassName) throws Exception {
        GetMethod getMethod = new GetMethod(
                new StringBuilder(String.valueOf(CONTEXTROOT_URL))
                        .append("service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/serviceConfiguration")
                        .toString());
        appendQueryString(getMethod,
                new StringBuilder("implementationClassName=").append(implementationClassName).toString());
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod);
        Matcher propertiesMatcher = SERVER_CONFIGURATION_REST_SERVICE_PROPERTIES_PATTERN
                .matcher(getMethod.getResponseBodyAsString());
        // Blocks are checked in document order. The first block whose first name matches, ignoring
        // case and surrounding whitespace, and that has an overrideValue returns that value
        // trimmed. A matching block without overrideValue is skipped and the search goes on.
        while (propertiesMatcher.find()) {
            String properties = propertiesMatcher.group(1);
            Matcher nameMatcher = SERVER_CONFIGURATION_REST_SERVICE_NAME_PATTERN.matcher(properties);
            if (nameMatcher.find() && name.trim().equalsIgnoreCase(nameMatcher.group(1).trim())) {
                Matcher overrideValueMatcher = SERVER_CONFIGURATION_REST_SERVICE_OVERRIDE_VALUE_PATTERN
                        .matcher(properties);
                if (overrideValueMatcher.find()) {
                    return overrideValueMatcher.group(1).trim();
                }
            }
        }
        // Reaching this point means nothing matched. Assert.fail throws, so the return after it is
        // never reached.
        Assert.fail(new StringBuilder("Could not find server configuration property '").append(name)
                .append("' from implementation class '").append(implementationClassName).append("'.").toString());
        return null;
    }

    @Test
    public void testGetResourceFeedPaged()
        throws Exception
    {
        // Needs both PUT and DELETE, because every created resource is deleted and the empty
        // result is then checked.
        if (!(supportsPut() && supportsDelete()) && !FAIL_IF_NOT_IMPLEMENTED)
        {
            //PUT or DELETE not supported, nothing to test
            return;
        }

        // Sets the feed limit to three before any resource is created. The finally block sets it
        // to 50 whether or not the test passes, not to the value it held before.
        setMaxFeedEntriesAdvancedProperty(3);
        try{
            
            //////////////////////////////////////////////////
            //
            // Create resources
            //
            //////////////////////////////////////////////////
            
            int maxHitCount = 5;
            // maxHitCount of 5 is above the limit of 3 set earlier, yet findEntries must still
            // return all five entries.
            List<String> ids = new ArrayList<String>(maxHitCount);

            for (int counter = 0; counter < maxHitCount; counter++)
            {

                //pick a random ID 
                String id = generateId();
                // Each PUT uses a new id from generateId and a unique body from
                // getUniqueFirstJaxbResource, so the five entries are distinct.
                PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id);
                 
                // Get the to be executed resource
                putMethod.setRequestEntity(createRequestEntity(getUniqueFirstJaxbResource()));
                
                httpclient.executeMethod(putMethod);
                // Only 201 is accepted here, unlike the 201 or 303 allowed in the other tests. Any
                // Content-Location value is taken as the id as it is.
                checkStatusCode(putMethod, 201);
                Header contentLocationHeader = putMethod.getResponseHeader("Content-Location");
                if (contentLocationHeader != null)
                {
                    id = contentLocationHeader.getValue();
                }
                // get external id
                id = resolveResourceId(baseUrlProj1, id);
                // The resolved external id must be present and not blank before it is collected
                // for the feed lookup.
                assertNotNull(id);
                assertFalse(id.trim().isEmpty());
                ids.add(id);
            }

            assertEquals(maxHitCount, ids.size());
            
            GetMethod getMethod = getGetMethod(getFeedUrl(baseUrlProj1));
            List<Entry> entries = new ArrayList<Entry>(maxHitCount);
            // findEntries fills entries with the feed entries whose ids are in the array; all five
            // must be found.
            findEntries(entries, ids.toArray(new String[maxHitCount]), getMethod, true);
            assertEquals(maxHitCount, entries.size());

            //////////////////////////////////////////////////
            //
            // Final clean up
            //
            //////////////////////////////////////////////////

            for (String id : ids) {
                // The delete URL is the resource URL plus '/' plus the external id. For example, a
                // base ending in /resources with id 42 gives /resources/42.
                DeleteMethod deleteMethod = new DeleteMethod(new StringBuilder(String.valueOf(getResourceUrl(baseUrlProj1))).append("/")
                        .append(id).toString());
                httpclient.executeMethod(deleteMethod);
                checkStatusCode(deleteMethod);
            }
            getMethod = getGetMethod(getFeedUrl(baseUrlProj1));
            entries = new ArrayList<Entry>(maxHitCount);
            // The feed is searched again with a fresh list. Zero matches confirms that every
            // deletion removed its entry.
            findEntries(entries, ids.toArray(new String[maxHitCount]), getMethod, true);
            assertEquals(0, entries.size());
        } finally {
            // Runs even when an assertion above fails, so the server limit does not stay at three.
            setMaxFeedEntriesAdvancedProperty(50);
        }
    }
    
    @Test
    public void testCrossProjectGetResourceFeed()
        throws Exception
    {
        if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
            //PUT not supported, nothing to test
            return;
        }
        
        //put two artifacts on two different project areas
        String firstResourceId = generateId();
        // One generated id for each project area, so the two resources do not collide.
        String secondResourceId = generateId();
        PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), firstResourceId);
        putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
        int responseCode = httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, new int[] { 201, 303 });
        
        Header contentLocationHeader = putMethod.getResponseHeader("Content-Location");
        
        //get id from content location header
        if (contentLocationHeader != null) {
            // Same id rule as testGetResourceFeed: a 303 response has its id extracted from the
            // URL, and a 201 response uses the header value.
            if (responseCode == 303) {
                firstResourceId = resolveResourceIdFromResourceUrl(contentLocationHeader.getValue());
            } else {
                firstResourceId = contentLocationHeader.getValue();
            }
        }
        
        // The second resource goes to the second project area, with the body from
        // getSecondJaxbResource.
        putMethod = getPutMethod(getResourceUrl(baseUrlProj2), secondResourceId);
         
        putMethod.setRequestEntity(createRequestEntity(getSecondJaxbResource()));
        responseCode = httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, new int[] { 201, 303 });
        contentLocationHeader = putMethod.getResponseHeader("Content-Location");
        
        //get id from content location header
        if (contentLocationHeader != null) {
            if (responseCode == 303) {
                secondResourceId = resolveResourceIdFromResourceUrl(contentLocationHeader.getValue());
            } else {
                secondResourceId = contentLocationHeader.getValue();
            }
        }
        //verify that both artifacts are returned by the feed
        GetMethod get = getGetMethod(getFeedUrl(baseUrlCrossProj));
        List<Entry> entries = new ArrayList<Entry>();
        // The cross-project feed must hold both entries, found by external ids resolved against
        // each resource's own project base URL. Exactly two matches are expected.
        findEntries(entries, 
                new String[] {resolveResourceId(baseUrlProj1, firstResourceId), resolveResourceId(baseUrlProj2, secondResourceId)}
                ,get, true);
        assertEquals(2, entries.size());
        
        /*
         *  Resolve OSLC identifier
         */
        get = getGetMethod(getFeedUrl(baseUrlCrossProj));
        // ETL mode switches the lookup to OSLC identifiers, each resolved against the project that
        // holds it, with false passed to findEntries.
        appendQueryString(get, "etlmode=true");
        // A fresh list keeps the earlier matches out of the count checked for this lookup.
        entries = new ArrayList<Entry>();
        //resolve OSLC identifiers
        String oslcIdentifier1 = resolveResourceStringProperty(baseUrlProj1, firstResourceId, "identifier", true);
        String oslcIdentifier2 = resolveResourceStringProperty(baseUrlProj2, secondResourceId, "identifier", true);
        findEntries(entries, 
                new String[] {oslcIdentifier1, oslcIdentifier2}
                ,get, false);
        assertEquals(2, entries.size());
    }
}
