/*
 * Runs OSLC GET queries against the collections for categories, deliverables, iterations, work
 * item attributes and team areas under the server's "oslc/" path. Each test creates a fresh item
 * in the shared project area and builds a relative collection URL, in some cases with a project
 * area condition. It then passes the URL to doGetAndValidate, which appends a paging parameter,
 * escapes the URL, prefixes the server URL, performs the GET and asserts that the body is not
 * null. validateOutput is abstract: the suite runs three concrete variants (1.0 XML, 2.0 XML and
 * 2.0 RDF). Of these, only the RDF variant checks that the created item appears among the
 * collection members, and it follows next-page links until it finds the item.
 */
package com.ibm.team.workitem.service.tests.internal.oslc.query;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.OSLCIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.tests.TestUtils;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.tests.internal.oslc.OslcTestBase;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.TestBase;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.CollectionResourceMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.util.OslcTestClient;

import java.net.URI;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the query capability for other resource types (Category, Deliverable, Iteration, WorkItemAttribute and TeamArea).<br>
 * The collection URIs use the /oslc alias.<br>
 */
public abstract class OtherItemTypeQueryTests extends OslcTestBase {
    /**
     * The 1.0 variant is wrapped in OslcTestSetup and each 2.0 variant in its own
     * TestBase.TwoDotOTestSetup. Each wrapper's tear-down therefore runs after the tests of its
     * own variant.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();

        suite.addTest(new OslcTestSetup(new TestSuite(Test217129_1DotO_xml.class)));
        suite.addTest(new TestBase.TwoDotOTestSetup(new TestSuite(Test217129_2DotO_xml.class)));
        suite.addTest(new TestBase.TwoDotOTestSetup(new TestSuite(Test217129_2DotO_rdf.class)));

        return suite;
    }

    /**
     * Test class for 1.0 version of the tests.
     */
    public static class Test217129_1DotO_xml extends OtherItemTypeQueryTests {

        public Test217129_1DotO_xml() {
            super(ContentType.XML, OSLCCoreIdentifiers.VERSION_DEFAULT);
        }

        public Test217129_1DotO_xml(String name) {
            super(name, ContentType.XML, OSLCCoreIdentifiers.VERSION_DEFAULT);
        }

        /**
         * For this variant a test passes as long as the GET returns a non-null body.
         */
        @Override
        protected void validateOutput(String collectionUrl, String content, IItemHandle expectedItem)
                throws Exception {
            // the output is not validated for this format
        }
    }

    /**
     * Test class for 2.0 version of the tests.
     */
    public static class Test217129_2DotO_xml extends OtherItemTypeQueryTests {

        public Test217129_2DotO_xml() {
            super(ContentType.XML, OSLCCoreIdentifiers.VERSION_OSLC_CORE_20);
        }

        public Test217129_2DotO_xml(String name) {
            super(name, ContentType.XML, OSLCCoreIdentifiers.VERSION_OSLC_CORE_20);
        }

        /**
         * Like the 1.0 XML variant, this only relies on the non-null body check in
         * doGetAndValidate.
         */
        @Override
        protected void validateOutput(String collectionUrl, String content, IItemHandle expectedItem)
                throws Exception {
            // the output is not validated for this format
        }
    }

    /**
     * Test class for 2.0 version of the tests.
     */
    public static class Test217129_2DotO_rdf extends OtherItemTypeQueryTests {

        public Test217129_2DotO_rdf() {
            super(ContentType.RDF, OSLCCoreIdentifiers.VERSION_OSLC_CORE_20);
        }

        public Test217129_2DotO_rdf(String name) {
            super(name, ContentType.RDF, OSLCCoreIdentifiers.VERSION_OSLC_CORE_20);
        }

        @Override
        protected void validateOutput(String collectionUrl, String content, IItemHandle expectedItem)
                throws Exception {
            // Parses the first response page so that its member references and paging links can be
            // read.
            CollectionResourceMock collectionResource =
                    new CollectionResourceMock(fClient, collectionUrl, content, fContentType.getValue(),
                            getJazzServerUrl());

            // The query must report at least one result and supply a member list before the search
            // for the expected item starts.
            assertTrue(collectionResource.getTotalResultCount() > 0);
            assertNotNull(collectionResource.getMemebersReferences());

            Iterator<String> iterator = collectionResource.getMemebersReferences().iterator();
            // The first page must contain at least one member, because the do-while loop below
            // calls next() before it checks again.
            assertTrue(iterator.hasNext());
            String memberReferece;
            IItemHandle actual;
            UUID actualItemId;
            boolean found = false;
            // Each member reference is parsed into a Location. If that gives an item handle, the
            // item type and item id must both match. Otherwise the UUID is taken from the URL's
            // last path segment and only the ids are compared.
            do {
                memberReferece = iterator.next();
                Location location = Location.location(new URI(memberReferece));
                actual = location.getItemHandle();
                if (actual != null) {
                    found =
                            expectedItem.getItemType().equals(actual.getItemType()) &&
                                    expectedItem.sameItemId(actual);
                } else {
                    // not an item location, so take the item id from the last segment of the URL
                    actualItemId = getUUIDFromUrl(memberReferece);
                    // A reference with no slash gives a null id, which fails the test at this
                    // point instead of failing later in the comparison.
                    assertNotNull(actualItemId);
                    found = expectedItem.getItemId().equals(actualItemId);
                }

                if (found) {
                    break;
                }

                // When the current page runs out but a next page exists, that page is fetched and
                // the iterator is reset. The while condition then carries the search onto the new
                // page. An empty next page ends the loop.
                if (!iterator.hasNext() && collectionResource.hasNextPage()) {
                    IHttpClient.IResponse response =
                            fClient.get(collectionResource.getNextPageUrl(), fContentType.getValue());
                    // collectionResource is reassigned so that later hasNextPage and
                    // getNextPageUrl calls refer to the page that has just been fetched, not the
                    // first page.
                    collectionResource =
                            new CollectionResourceMock(fClient, collectionResource.getNextPageUrl(),
                                    response.getContent(), fContentType.getValue(), getJazzServerUrl());

                    assertNotNull(response.getContent());
                    iterator = collectionResource.getMemebersReferences().iterator();
                }
            } while (iterator.hasNext());

            // Fails when every member on every page has been checked without a match.
            assertTrue("Expected item - " + expectedItem.getItemId() + "is not found", found);
        }

        /**
         * Takes the text after the last slash as the item id. For example,
         * ".../oslc/iterations/<id>/" has its trailing slash removed and then gives "<id>". If the
         * URL contains no slash, it returns null.
         */
        private UUID getUUIDFromUrl(String url) {
            if (url.endsWith("/")) {
                // just a precaution if the item reference ends with slash
                url = url.substring(0, url.length() - 1);
            }
            int lastIndex = url.lastIndexOf("/");
            if (lastIndex == -1) {
                return null;
            }
            String itemId = url.substring(lastIndex + 1, url.length());
            return UUID.valueOf(itemId);
        }
    }

    public OtherItemTypeQueryTests(ContentType contentType, Version oslcVersion) {
        super(contentType, oslcVersion);
    }

    public OtherItemTypeQueryTests(String name, ContentType contentType, Version oslcVersion) {
        super(name, contentType, oslcVersion);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // A trailing slash is ensured so that the relative "oslc/..." paths join correctly. For
        // example, ".../jazz" becomes ".../jazz/".
        fServerUrl = getJazzServerUrl();

        if (!fServerUrl.endsWith("/")) {
            fServerUrl += "/";
        }
    }

    public void testFetchAllCategories() throws Exception {
        // Each category test creates its own category first, so the collection is known to contain
        // an expected member.
        ICategoryHandle expectedCategory = createCategory();
        String url = getCategoriesCollectionUrl();
        doGetAndValidate(url, expectedCategory);
    }

    public void testFetchCategoriesWithProjectAreaCondition() throws Exception {
        ICategoryHandle expectedCategory = createCategory();
        String url =
                getCategoriesCollectionUrl() + "?" +
                        getQueryParameterWithProjectAreaCondition(fgProjectArea.getItemId().getUuidValue());
        doGetAndValidate(url, expectedCategory);
    }

    public void testFetchAllDeliverables() throws Exception {
        IDeliverableHandle expectedDeliverable = createDeliverable();
        String url = getDeliverablesCollectionUrl();
        doGetAndValidate(url, expectedDeliverable);
    }

    public void testFetchDeliverablesWithProjectAreaCondition() throws Exception {
        IDeliverableHandle expectedDeliverable = createDeliverable();
        String url =
                getDeliverablesCollectionUrl() + "?" +
                        getQueryParameterWithProjectAreaCondition(fgProjectArea.getItemId().getUuidValue());
        doGetAndValidate(url, expectedDeliverable);
    }

    /**
     * No iteration is created and null is passed, so validateOutput is skipped and only the
     * non-null response body is checked.
     */
    public void testFetchAllIterations() throws Exception {
        String url = getIterationsCollectionUrl();
        doGetAndValidate(url, null);
    }

    public void testFetchAllWorkItemAttributes() throws Exception {
        IAttributeHandle expectedAttribute = createAttribute();
        String url = getWorkItemAttributesCollectionUrl();
        doGetAndValidate(url, expectedAttribute);
    }

    public void testFetchWorkItemAttributesWithProjectAreaCondition() throws Exception {
        IAttributeHandle expectedAttribute = createAttribute();
        String url =
                getWorkItemAttributesCollectionUrl() + "?" +
                        getQueryParameterWithProjectAreaCondition(fgProjectArea.getItemId().getUuidValue());
        doGetAndValidate(url, expectedAttribute);
    }

    public void testFetchAllTeamAreas() throws Exception {
        // The team area gets a random UUID as its name under the shared project area, so repeated
        // runs do not clash over names.
        ITeamArea area =
                TestUtils.createRootTeamArea(getAuditableServer(), fgProjectArea, UUID.generate().getUuidValue(),
                        "development", null);
        String url = getTeamAreasCollectionUrl();
        doGetAndValidate(url, area);
    }

    public void testFetchTeamAreasWithProjectAreaCondition() throws Exception {
        ITeamArea area =
                TestUtils.createRootTeamArea(getAuditableServer(), fgProjectArea, UUID.generate().getUuidValue(),
                        "development", null);
        String url =
                getTeamAreasCollectionUrl() + "?" +
                        getQueryParameterWithProjectAreaCondition(fgProjectArea.getItemId().getUuidValue());
        doGetAndValidate(url, area);
    }

    private ICategoryHandle createCategory() throws Exception {
        // A random UUID name keeps each category distinct from those that earlier tests created in
        // the same shared project area.
        ICategory category = getWorkItemServer().createCategory(fgProjectArea, UUID.generate().getUuidValue(), null);
        return getWorkItemServer().saveCategory(category, null);
    }

    private IDeliverableHandle createDeliverable() throws Exception {
        IDeliverable deliverable =
                getWorkItemServer().createDeliverable(fgProjectArea, UUID.generate().getUuidValue(), null);
        return getWorkItemServer().saveDeliverable(deliverable, null);
    }

    private IAttributeHandle createAttribute() throws Exception {
        // The attribute is created with type "smallString" and random values for the two string
        // arguments that follow it.
        return getWorkItemServer()
                .createAttribute(fgProjectArea, UUID.generate().getUuidValue(), "smallString",
                        UUID.generate().getUuidValue(), null);

    }

    /**
     * The order matters. The paging parameter is appended first, so it is escaped together with
     * the query, and the server URL is prefixed only afterwards, so it is left unescaped. For
     * example, "oslc/categories" becomes the server URL followed by the escaped
     * "oslc/categories?<paging>=true" under 2.0.
     */
    private void doGetAndValidate(String url, IItemHandle expectedItem) throws Exception {
        url = addPagingParam(url);
        url = OslcTestClient.escape(url);
        url = fServerUrl + url;

        IHttpClient.IResponse response = fClient.get(url, fContentType.getValue());

        assertNotNull(response.getContent());
        // A null expected item, as used by the iterations test, skips member validation.
        if (expectedItem != null) {
            validateOutput(url, response.getContent(), expectedItem);
        }
    }

    /* Collection URLs */

    private final static String OSLC_SERVICE_ALIAS = "oslc";

    private final static String CATEGORIES_COLLECTION_ALIAS = "categories";

    private final static String DELIVERABLES_COLLECTION_ALIAS = "deliverables";

    private final static String ITERATIONS_COLLECTION_ALIAS = "iterations";

    /**
     * This alias has two path segments, so the URL becomes "oslc/attributes/workitem".
     */
    private final static String WORKITEM_ATTRIBUTES_COLLECTION_ALIAS = "attributes/workitem";

    private final static String TEAMAREAS_COLLECTION_ALIAS = "teamareas";

    /**
     * Server base URL, always ending in "/" once setUp has run.
     */
    private String fServerUrl;

    private String getCategoriesCollectionUrl() {
        return OSLC_SERVICE_ALIAS + "/" + CATEGORIES_COLLECTION_ALIAS;
    }

    private String getDeliverablesCollectionUrl() {
        return OSLC_SERVICE_ALIAS + "/" + DELIVERABLES_COLLECTION_ALIAS;
    }

    private String getIterationsCollectionUrl() {
        return OSLC_SERVICE_ALIAS + "/" + ITERATIONS_COLLECTION_ALIAS;
    }

    private String getWorkItemAttributesCollectionUrl() {
        return OSLC_SERVICE_ALIAS + "/" + WORKITEM_ATTRIBUTES_COLLECTION_ALIAS;
    }

    private String getTeamAreasCollectionUrl() {
        return OSLC_SERVICE_ALIAS + "/" + TEAMAREAS_COLLECTION_ALIAS;

    }

    /**
     * Adds "?" to a URL with no query yet and "&" to one that already has a query, so the
     * condition added by the tests is kept. Under 2.0 it appends the paging flag set to true;
     * otherwise it appends a page size of 50.
     */
    private String addPagingParam(String url) {
        if (!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }

        if (OSLCCoreIdentifiers.VERSION_OSLC_CORE_20.equals(fOslcVersion)) {
            url += OSLCCoreIdentifiers.PARAM_PAGING.toString() + "=true";
        } else {
            url += OSLCIdentifiers.PARAM_PAGE_SIZE.toString() + "=50";
        }

        return url;
    }

    /**
     * Under 2.0 the condition is an oslc.where clause; any other version uses oslc_cm.query. For
     * example, it returns oslc.where=rtc_cm:projectArea="<uuid>". The quotes are added here and
     * escaped later in doGetAndValidate.
     */
    protected String getQueryParameterWithProjectAreaCondition(String projectAreaUUID) {
        if (OSLCCoreIdentifiers.VERSION_OSLC_CORE_20.equals(fOslcVersion)) {
            return String.format("oslc.where=rtc_cm:projectArea=\"%s\"", projectAreaUUID);
        }

        return String.format("oslc_cm.query=rtc_cm:projectArea=\"%s\"", projectAreaUUID);
    }

    private IAuditableServer getAuditableServer() {
        return getService(IAuditableServer.class);
    }

    /**
     * Called only when an expected item is given, with the full escaped URL and the raw response
     * body.
     */
    protected abstract void validateOutput(String collectionUrl, String content, IItemHandle expectedItem)
            throws Exception;
}
