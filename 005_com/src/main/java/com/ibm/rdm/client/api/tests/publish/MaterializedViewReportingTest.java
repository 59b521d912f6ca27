/*
 * Checks the publish reporting REST service against a running repository. Each test builds a
 * module in the first test project, creates one or more views over it, and requests publish URLs.
 * It then parses the returned dataSource XML into ReportResource objects and asserts their titles,
 * formats, object types, project URLs and module bindings. doGet sends a request and checks its
 * status, getReportResources turns each artifact element into an object, and the four verify
 * helpers assert counts and URL suffixes. Those helpers repeat every query once per
 * RequestHeaderFlag value, each time removing a different set of configuration headers. Tests that
 * rely on background indexing sleep after their writes and before they query.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.IRequirementsRepository;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.TestProperties;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.modules.ModuleServiceTestCase;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.core.URIUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test case built on ModuleServiceTestCase; the modules and viewPersist fixtures and helpers such
 * as getDefaultConfiguration and getProject come from that hierarchy and are used by every test
 * here.
 */
public class MaterializedViewReportingTest extends ModuleServiceTestCase {
    /**
     * Chooses which configuration headers doGet strips before a request. doGet has no branch for
     * CONFIGURATION_HEADERS_ALL_ENABLED, so that value sends the default headers unchanged.
     * Looping over values() therefore issues each query four times: with all headers, with neither
     * header, with only the owning-context header removed, and with only vvc.configuration
     * removed.
     */
    private enum RequestHeaderFlag {
        CONFIGURATION_HEADERS_ALL_ENABLED,
        CONFIGURATION_HEADERS_ALL_DISABLED,
        RESOURCE_CONTEXT_HEADER_DISABLED,
        VVC_CONFIGURATION_DISABLED
    }

    /**
     * Template for a view query with a %ROW_IDENTIFIER% placeholder that callers replace with a
     * row title. It selects each row with its module, dc title and bookOrder, keeps only rows
     * whose dc title equals the quoted value, and orders them by bookOrder ascending. For example,
     * replacing the placeholder with "<moduleId>_r1" gives a view matching a single row, which is
     * why the version tests expect exactly one resource. Each clause ends with a newline, and the
     * field is rebuilt per test instance because it is not static.
     */
    private final String STANDARD_ROW_QUERY_WITH_TITLE_EQUALS = new StringBuilder()
            .append("select R1,").append('\n')
            .append("R1.<").append(RRS30.getURI()).append("module>,").append('\n')
            .append("R1.<").append("http://purl.org/dc/terms/").append("title>,").append('\n')
            .append("R1.<").append(RRS30.getURI()).append("bookOrder>").append('\n')
            .append("where R1.<").append("http://purl.org/dc/terms/").append("title> = \"").append("%ROW_IDENTIFIER%").append("\"").append('\n')
            .append("order by R1.<").append("http://purl.org/dc/terms/").append("bookOrder> asc").append('\n')
            .toString();

    /**
     * Passes the JUnit test name straight to the base class.
     */
    public MaterializedViewReportingTest(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        // The base setUp runs first so its fixture exists before the server property is changed.
        // RDMRecentArtifactsUpdate.interval is then set to the string "1000" before every test
        // method.
        super.setUp();
        setServerProp("RDMRecentArtifactsUpdate.interval", Integer.toString(1000));
    }

    /**
     * create the view and get the last modified time of the view
     * then query report service for materialized views modified since
     * the last modified time of the view, we expect to see the materialized view
     * then delete the view and query report service again
     * and we expect to see the delete link.
     */
    public void testMaterializedViewReporting() throws Exception {

        // Creates a layout-1 module in the first project and reads it back. The later assertions
        // rely on this layout producing five rows titled "<moduleId>_r1" through "<moduleId>_r5".
        Module module = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module.getUrl(), module.getId());

        //create public view
        String  viewTitle = "Module 1 Public View";
        // The where clause is empty, so the view covers every row of the module, ordered by
        // bookOrder. The returned view URL is kept both for deletion later and to derive the
        // materialized-view id expected in the delete report.
        String viewURLStr = viewPersist.createView(m.getProject(1),
                "select R1\nwhere\norder by R1.<" + RRMModules.bookOrder + "> asc",
                viewTitle, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);
        //get the last modified time of the view
        String lastModified = (String) viewPersist.getRmo().getResponseHeaderAttributes().get("X-Last-Modified-XSD");

        //wait for the background indexing of the change
        think();
        // The assertions below require the new view to appear in the report. Shortening this
        // 50-second delay, or the think() call before it, can make the count check fail
        // intermittently on a slow index.
        Thread.sleep(50000);

        //use reporting service api to get materialized views modified since lastModified
        RestMethodObject restMethodObject = new RestMethodObject(getDefaultConfiguration(repository, m.getProject(1)));
        // The default configuration headers for the first project are copied into a separate map,
        // which both report requests in this test reuse unchanged.
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        if (restMethodObject != null && restMethodObject.getRequestHeaderAttributes() != null){
            requestHeaderAttributes.putAll(restMethodObject.getRequestHeaderAttributes());
        }
        // size=100 sets the page size and ownLinks=true is sent with the request. modifiedsince
        // takes the view's X-Last-Modified-XSD value, so only changes from the view's creation
        // onward fall in the window. pagePrj carries the last path segment of the project URL; for
        // example, ".../ABC" yields "ABC".
        String url = TestProperties.getInstance().getRepository().getUrlString() + "publish" + "/resources/*?size=100&ownLinks=true&modifiedsince=" +lastModified+"&pagePrj="+ URIUtil.parse(m.getProject(1)).toLastSegment();
        RestResponse response = RRCRestClient.INSTANCE.performGet(TestProperties.getInstance().getRepository(), url, requestHeaderAttributes);
        // fail throws, so a non-200 status stops the test with the server's status text before the
        // body is read.
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        InputStream sourceStream = response.getStream();
        assertNotNull("Null contents returned", sourceStream);
        // The body is read once into bytes. It is decoded as UTF-8 for printing and parsed
        // separately from a fresh ByteArrayInputStream.
        byte[] bytes = StreamUtil.toBytes(response.getStream());
        String str = new String(bytes, "UTF8");
        System.out.println(str);
        Document xmlDoc = XMLUtil.parse(new ByteArrayInputStream(bytes), false);
        // Each /dataSource/artifact element is one reported resource. Only the materialized view
        // was created after lastModified, so it is the single expected entry.
        NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc);
        //we expect to see 1 view materialized view
        Assert.assertEquals(1, nodes.getLength());

        Node node = nodes.item(0);
        ReportResource resource = new ReportResource(node);
        // A materialized view is titled "<moduleId> (View: <viewTitle>)". For a module id "M7",
        // the expected title would be "M7 (View: Module 1 Public View)".
        Assert.assertEquals(module.getId()+" (View: "+viewTitle+")", resource.getTitle());

        String format = resource.getFormat();
        Assert.assertEquals("Collection", format);

        ObjectType objectType = resource.getObjectType();
        // The type URL is rebuilt from the server base plus "types/" plus the item id. It must
        // equal the module's first type URL with "View" appended, so the view type is derived from
        // the module type.
        String objectTypeUrl = TestProperties.getInstance().getServer() + "types/" + objectType.getItemId();
        Assert.assertEquals(module.getOfTypeList().get(0)+"View", objectTypeUrl);
        Assert.assertEquals("View", objectType.getName());

        List<Link> links = resource.getLinks();
        // The five link titles are joined into one string so the contains checks below pass
        // whatever order the service returns the links in.
        String allTitles = new String("List Links title order:  "+links.get(0).getTitle()+" | "+links.get(1).getTitle()+" | "+links.get(2).getTitle()+ " | "+links.get(3).getTitle()+" | "+links.get(4).getTitle());
        assertEquals(5, links.size()); //artifacts count 5

        Assert.assertTrue(allTitles.contains(module.getId() + "_r1"));
        Assert.assertTrue(allTitles.contains(module.getId() + "_r2"));
        Assert.assertTrue(allTitles.contains(module.getId() + "_r3"));
        Assert.assertTrue(allTitles.contains(module.getId() + "_r4"));
        Assert.assertTrue(allTitles.contains(module.getId() + "_r5"));
        //Check link identifiers
        String allIdentifiers = new String("List Links identifiers order:  "+ links.get(0).getIdentifier()+" | "+links.get(1).getIdentifier()+" | "+links.get(2).getIdentifier()+ " | "+links.get(3).getIdentifier()+" | "+links.get(4).getIdentifier());
        // Each expected identifier comes from getIdentifier applied to the location of a row id.
        // Because the check runs against the joined string, the order of the five links does not
        // matter.
        Assert.assertTrue(allIdentifiers.contains(getIdentifier(m.getLocationFromId(module.getId() + "_r1"))));
        Assert.assertTrue(allIdentifiers.contains(getIdentifier(m.getLocationFromId(module.getId() + "_r2"))));
        Assert.assertTrue(allIdentifiers.contains(getIdentifier(m.getLocationFromId(module.getId() + "_r3"))));
        Assert.assertTrue(allIdentifiers.contains(getIdentifier(m.getLocationFromId(module.getId() + "_r4"))));
        Assert.assertTrue(allIdentifiers.contains(getIdentifier(m.getLocationFromId(module.getId() + "_r5"))));

        //delete the view  so we can verify delete link for materialized view.
        viewPersist.deleteView(viewURLStr);

        think();
        Thread.sleep(50000);

        // The project URL is reduced to its last path segment to form the delPrjCtxID query value.
        String delPrjCtxId = m.getProject(1);
        delPrjCtxId = delPrjCtxId.substring(delPrjCtxId.lastIndexOf("/")+1);
        //use reporting to verify the delete link
        url = TestProperties.getInstance().getRepository().getUrlString() + "publish" + "/resources/*?size=1000000&modifiedsince="+ "2000-09-23T13:26:48.567Z&delPrjCtxID=" + delPrjCtxId;
        response = RRCRestClient.INSTANCE.performGet(TestProperties.getInstance().getRepository(), url, requestHeaderAttributes);
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        sourceStream = response.getStream();
        assertNotNull("Null contents returned", sourceStream);
        bytes = StreamUtil.toBytes(response.getStream());
        str = new String(bytes, "UTF8");
        System.out.println(str);
        // since it has been deleted, we verify the materialized view is in current list of delete links.
        String viewId2delete = viewURLStr.replace("view", "materializedview");
        Assert.assertTrue(str.contains(viewId2delete));
    }

    /**
     * we create three views then use paging to verify we get all the materialized views
     */
    public void testMaterializedViewReportingWithPaging() throws Exception {
        //set resource context
        setCurrentConfiguration(m.getRootConfigurationForProject(m.getProject(1)));

        // Creates a fresh module for this test, using the same layout as the first test.
        Module module = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module.getUrl(), module.getId());

        //create public view1
        String  viewTitle1 = "View 1 for paging";
        // View 1 is created first, and lastModified is captured from its response. That places all
        // three views inside the modifiedsince window used below.
        viewPersist.createView(m.getProject(1),
                "select R1\nwhere\norder by R1.<" + RRMModules.bookOrder + "> asc",
                viewTitle1, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);
        //get the last modified time of the view
        String lastModified = (String) viewPersist.getRmo().getResponseHeaderAttributes().get("X-Last-Modified-XSD");

        //create public view2
        String  viewTitle2 = "View 2 for paging";
        // Views 2 and 3 are created after lastModified. Their creation order matters because the
        // assertions expect the report to list the newest view first.
        viewPersist.createView(m.getProject(1),
                "select R1\nwhere\norder by R1.<" + RRMModules.bookOrder + "> asc",
                viewTitle2, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);

        //create public view3
        String  viewTitle3 = "View 3 for paging";
        viewPersist.createView(m.getProject(1),
                "select R1\nwhere\norder by R1.<" + RRMModules.bookOrder + "> asc",
                viewTitle3, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);

        //wait for the background indexing of the change
        think();
        // The report query below depends on all three views being visible. This delay comes before
        // the first page is requested.
        Thread.sleep(50000);

        //use reporting service to to get materialized views modified since lastModified
        RestMethodObject restMethodObject = new RestMethodObject(getDefaultConfiguration(repository, m.getProject(1)));
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        if (restMethodObject != null && restMethodObject.getRequestHeaderAttributes() != null){
            requestHeaderAttributes.putAll(restMethodObject.getRequestHeaderAttributes());
        }
        String prjId = m.getProject(1).replaceAll(".*/", "");
        // size=2 splits the three views into pages of two and one; the later assertions depend on
        // that split.
        String url = TestProperties.getInstance().getRepository().getUrlString() + "publish" + "/resources/*?size=2&modifiedsince=" +lastModified+"&pagePrj="+prjId;
        RestResponse response = RRCRestClient.INSTANCE.performGet(TestProperties.getInstance().getRepository(), url, requestHeaderAttributes);
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        InputStream sourceStream = response.getStream();
        assertNotNull("Null contents returned", sourceStream);
        byte[] bytes = StreamUtil.toBytes(response.getStream());
        String str = new String(bytes, "UTF8");
        System.out.println(str);
        Document xmlDoc = XMLUtil.parse(new ByteArrayInputStream(bytes), false);
        // The first page should hold exactly the two newest views.
        NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc);
        //we expect the first page has only two view because size=2
        Assert.assertEquals(2, nodes.getLength());

        Node node = nodes.item(0);
        ReportResource resource = new ReportResource(node);
        // The first artifact must be view 3 and the second view 2 (checked below), so the report
        // lists the most recently created views first.
        Assert.assertEquals(module.getId()+" (View: "+viewTitle3+")", resource.getTitle());

        String format = resource.getFormat();
        Assert.assertEquals("Collection", format);

        ObjectType objectType = resource.getObjectType();
        String objectTypeUrl = TestProperties.getInstance().getServer() + "types/" + objectType.getItemId();
        // Each view on the page, like the one in the first test, must carry the module type with
        // "View" appended.
        Assert.assertEquals(module.getOfTypeList().get(0)+"View", objectTypeUrl);

        node = nodes.item(1);
        resource = new ReportResource(node);
        Assert.assertEquals(module.getId()+" (View: "+viewTitle2+")", resource.getTitle());

        format = resource.getFormat();
        Assert.assertEquals("Collection", format);

        objectType = resource.getObjectType();
        objectTypeUrl = TestProperties.getInstance().getServer() + "types/" + objectType.getItemId();
        Assert.assertEquals(module.getOfTypeList().get(0)+"View", objectTypeUrl);

        // use the nextPage url to get the second page
        Node dataSource = XPathParser.findNode("/dataSource", xmlDoc);
        // The dataSource element's href attribute is used verbatim as the URL of the next page and
        // is requested with the same headers as the first page.
        url = dataSource.getAttributes().getNamedItem("href").getNodeValue();
        Assert.assertNotNull(url);
        response = RRCRestClient.INSTANCE.performGet(TestProperties.getInstance().getRepository(), url, requestHeaderAttributes);
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        sourceStream = response.getStream();
        assertNotNull("Null contents returned", sourceStream);
        bytes = StreamUtil.toBytes(response.getStream());
        str = new String(bytes, "UTF8");
        System.out.println(str);
        xmlDoc = XMLUtil.parse(new ByteArrayInputStream(bytes), false);
        // The second page is parsed the same way as the first.
        nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc);

        //we expect the next page has only 1 view
        Assert.assertEquals(1, nodes.getLength());
        node = nodes.item(0);
        resource = new ReportResource(node);
        // The only remaining entry is view 1, the oldest, which confirms that paging neither
        // skipped nor repeated a view.
        Assert.assertEquals(module.getId()+" (View: "+viewTitle1+")", resource.getTitle());

        format = resource.getFormat();
        Assert.assertEquals("Collection", format);

        objectType = resource.getObjectType();
        objectTypeUrl = TestProperties.getInstance().getServer() + "types/" + objectType.getItemId();
        Assert.assertEquals(module.getOfTypeList().get(0)+"View", objectTypeUrl);
    }

    /**
     * verify fails when executing a module report query for a view with an invalid project
     */
    public void testReportingForViewWithInvalidProjectFails() throws Exception {
        // Sets up a module and a real view so that only the project part of each URL is wrong.
        Module module = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module.getUrl(), module.getId());

        //create public view
        String VERSION_1_VIEW_QUERY = STANDARD_ROW_QUERY_WITH_TITLE_EQUALS.replace("%ROW_IDENTIFIER%",
                module.getId() + "_r1");
        // The millisecond timestamp makes the title unique per run, so a lookup by viewName can
        // only match this view.
        String VIEW_TITLE = "Module 1 Public View_" + System.currentTimeMillis();
        // The title is URL-encoded with the UTF-8 charset name, so spaces become "+", before it is
        // placed in a query string.
        String VIEW_TITLE_ENCODED = URLEncoder.encode(VIEW_TITLE, CharSet.Utf8.getJavaNioCanonicalForm());
        String viewURLStr = viewPersist.createView(m.getProject(1), VERSION_1_VIEW_QUERY,
                VIEW_TITLE, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);
        // The view and module ids are the last path segments of their URLs.
        String viewId = viewURLStr.substring(viewURLStr.lastIndexOf("/")+1);
        String moduleUrl = module.getUrl();
        String moduleId = moduleUrl.substring(moduleUrl.lastIndexOf("/")+1);

        //use a project id that does not exist
        String projectId = getProject().substring(getProject().lastIndexOf("/")+1) + "INVALID";
        // The project id gets an "INVALID" suffix so that it names no existing project, while the
        // view and module ids stay valid.
        String PROJECT_ID_AND_VIEW_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId;
        String PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId + "&moduleURI=" + moduleId;

        // This URL carries no projectURI at all. It is still expected to return 400 like the other
        // four.
        String VIEW_NAME_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?viewName=" + VIEW_TITLE_ENCODED;
        String PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED;
        String PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED + "&moduleURI=" + moduleId;

        // Every URL shape is tried under all four header variants. doGet fails the test on any
        // status other than 400.
        for (RequestHeaderFlag requestHeaderFlag : RequestHeaderFlag.values()) {
            doGet(PROJECT_ID_AND_VIEW_ID_PUBLISH_URL, 400, requestHeaderFlag);
            doGet(PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL, 400, requestHeaderFlag);

            doGet(VIEW_NAME_PUBLISH_URL, 400, requestHeaderFlag);
            doGet(PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL, 400, requestHeaderFlag);
            doGet(PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL, 400, requestHeaderFlag);
        }
    }

    /**
     * verifies that a module report query with an invalid view returns no resources.
     */
    public void testReportingForViewWithInvalidViewAndInvalidModuleFails() throws Exception {
        // Here the project is valid, while the view id, view name and module id are each made
        // invalid.
        Module module = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module.getUrl(), module.getId());

        //create public view
        String VERSION_1_VIEW_QUERY = STANDARD_ROW_QUERY_WITH_TITLE_EQUALS.replace("%ROW_IDENTIFIER%",
                module.getId() + "_r1");
        String VIEW_TITLE = "Module 1 Public View_" + System.currentTimeMillis();
        String VIEW_TITLE_ENCODED = URLEncoder.encode(VIEW_TITLE, CharSet.Utf8.getJavaNioCanonicalForm());
        // The suffix is added after encoding, so it is appended to the encoded title as-is and is
        // not itself encoded.
        VIEW_TITLE_ENCODED = VIEW_TITLE_ENCODED + "INVALID";
        String viewURLStr = viewPersist.createView(m.getProject(1), VERSION_1_VIEW_QUERY,
                VIEW_TITLE, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);
        // "INVALID" is appended to both ids, so neither matches the created view or module.
        String viewId = viewURLStr.substring(viewURLStr.lastIndexOf("/")+1) + "INVALID";
        String moduleUrl = module.getUrl();
        String moduleId = moduleUrl.substring(moduleUrl.lastIndexOf("/")+1) + "INVALID";

        String projectId = getProject().substring(getProject().lastIndexOf("/")+1);
        String PROJECT_ID_AND_VIEW_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId;
        String PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId + "&moduleURI=" + moduleId;

        String PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED;
        String PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED + "&moduleURI=" + moduleId;

        // With a total of 0, the project-scope checks (minimum count) pass on any size and only
        // verify the project URL of whatever comes back. The module-scope checks require exactly
        // zero resources.
        int expectedTotal = 0;
        verifyModuleResourcesInProjectScope(PROJECT_ID_AND_VIEW_ID_PUBLISH_URL, expectedTotal, projectId);
        verifyModuleResourcesInModuleScope(PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL, expectedTotal, projectId, moduleId);

        //Expect to return 0 module resources because the view name provided does not match the view.
        verifyModuleResourcesInProjectScope(PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL, expectedTotal, projectId);
        verifyModuleResourcesInModuleScope(PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL, expectedTotal, projectId, moduleId);
    }

    /**
     * verifies that a Module report query with an invalid view returns the module resources
     */
    public void testReportingForViewWithInvalidViewDefaultsToModule() throws Exception {
        // The view is made invalid but the module id stays real, so the module-scoped queries can
        // still resolve the module.
        Module module = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module.getUrl(), module.getId());

        //create public view
        String VERSION_1_VIEW_QUERY = STANDARD_ROW_QUERY_WITH_TITLE_EQUALS.replace("%ROW_IDENTIFIER%",
                module.getId() + "_r1");
        String VIEW_TITLE = "Module 1 Public View_" + System.currentTimeMillis();
        String VIEW_TITLE_ENCODED = URLEncoder.encode(VIEW_TITLE, CharSet.Utf8.getJavaNioCanonicalForm());
        VIEW_TITLE_ENCODED = VIEW_TITLE_ENCODED + "INVALID";
        String viewURLStr = viewPersist.createView(m.getProject(1), VERSION_1_VIEW_QUERY,
                VIEW_TITLE, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);
        String viewId = viewURLStr.substring(viewURLStr.lastIndexOf("/")+1) + "INVALID";
        String moduleUrl = module.getUrl();
        String moduleId = moduleUrl.substring(moduleUrl.lastIndexOf("/")+1);

        String projectId = getProject().substring(getProject().lastIndexOf("/")+1);
        String PROJECT_ID_AND_VIEW_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId;
        String PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId + "&moduleURI=" + moduleId;

        String PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED;
        String PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED + "&moduleURI=" + moduleId;

        // Five matches the rows of the layout-1 module. Module-scope queries must return exactly
        // five, and project-scope queries at least five.
        int expectedTotal = 5;
        verifyModuleResourcesInProjectScope(PROJECT_ID_AND_VIEW_ID_PUBLISH_URL, expectedTotal, projectId);
        verifyModuleResourcesInModuleScope(PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL, expectedTotal, projectId, moduleId);

        verifyModuleResourcesInProjectScope(PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL, expectedTotal, projectId);
        verifyModuleResourcesInModuleScope(PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL, expectedTotal, projectId, moduleId);
    }

    /**
     * Verifies scenario where the view is associated to an initial version of an artifact.  In the subsequent call, view has a new query
     * associated to a different version in the artifact.  This is performed by updating the view with a different view version.
     *
     * For instance, the view is first associated to P, M, R1:version1.  In the second call, the view
     * is associated to P, M, R2:version2.
     */
    public void testReportingForViewWithViewVersions() throws Exception {
        // The same scenario runs once with a PUBLIC view and once with a MODULES_PUBLIC view. Each
        // run creates its own module and timestamped view, so the two runs do not share data.
        doTestReportingForViewWithViewVersions(Scope.PUBLIC.value());
        doTestReportingForViewWithViewVersions(Scope.MODULES_PUBLIC.value());
    }

    /**
     * Creates a view whose query matches row _r1, checks all six URL shapes, then updates the view
     * to match row _r2 and checks them again. In module scope, the expected title changes from _r1
     * to _r2.
     */
    private void doTestReportingForViewWithViewVersions(String viewScope) throws Exception {
        // A fresh module id is taken on each call, so the second run works on a different module
        // from the first.
        Module module = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module.getUrl(), module.getId());

        //create view
        String VERSION_1_ROW_IDENTIFIER = module.getId() + "_r1";
        // The two row titles differ only in suffix, which lets the same template produce the
        // version-1 and version-2 queries.
        String VERSION_2_ROW_IDENTIFIER = module.getId() + "_r2";
        String VERSION_1_VIEW_QUERY = STANDARD_ROW_QUERY_WITH_TITLE_EQUALS.replace("%ROW_IDENTIFIER%",
                VERSION_1_ROW_IDENTIFIER);
        String VERSION_2_VIEW_QUERY = STANDARD_ROW_QUERY_WITH_TITLE_EQUALS.replace("%ROW_IDENTIFIER%",
                VERSION_2_ROW_IDENTIFIER);
        // The millisecond timestamp keeps the view name unique, so the viewName URLs resolve only
        // to this view.
        String VIEW_TITLE = "Module 1 Public View_" + System.currentTimeMillis();
        String VIEW_TITLE_ENCODED = URLEncoder.encode(VIEW_TITLE, CharSet.Utf8.getJavaNioCanonicalForm());
        String viewURLStr = viewPersist.createView(m.getProject(1), VERSION_1_VIEW_QUERY,
                VIEW_TITLE, viewScope, new StatusCodeExpectation(201), null, module);
        // The view and module ids are the last path segments of their URLs.
        String viewId = viewURLStr.substring(viewURLStr.lastIndexOf("/")+1);
        String moduleUrl = module.getUrl();
        String moduleId = moduleUrl.substring(moduleUrl.lastIndexOf("/")+1);

        String projectId = getProject().substring(getProject().lastIndexOf("/")+1);
        // These first two URL shapes identify the view without any projectURI, unlike the other
        // four.
        String VIEW_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?viewURI=" + viewId;
        String VIEW_ID_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?viewURI=" + viewId + "&moduleURI=" + moduleId;

        String PROJECT_ID_AND_VIEW_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId;
        String PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewURI=" + viewId + "&moduleURI=" + moduleId;

        String PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED;
        String PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/resources?projectURI=" + projectId + "&viewName=" + VIEW_TITLE_ENCODED + "&moduleURI=" + moduleId;

        //First verify that view resource has been associated to version 1 links
        int expectedTotal = 1;
        // Each query matches one row title, so module scope must return exactly one resource and
        // project scope at least one.
        verifyViewResourcesInProjectScope(VIEW_ID_PUBLISH_URL, expectedTotal, projectId);
        verifyViewResourcesInModuleScope(VIEW_ID_AND_MODULE_ID_PUBLISH_URL, VERSION_1_ROW_IDENTIFIER, expectedTotal, projectId, moduleId);
        verifyViewResourcesInProjectScope(PROJECT_ID_AND_VIEW_ID_PUBLISH_URL, expectedTotal, projectId);
        verifyViewResourcesInModuleScope(PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL, VERSION_1_ROW_IDENTIFIER, expectedTotal, projectId, moduleId);
        verifyViewResourcesInProjectScope(PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL, expectedTotal, projectId);
        verifyViewResourcesInModuleScope(PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL, VERSION_1_ROW_IDENTIFIER, expectedTotal, projectId, moduleId);

        //Now update the view to be associated to version 2
        viewPersist.updateView(viewURLStr, VERSION_2_VIEW_QUERY, VIEW_TITLE, viewScope,
                new StatusCodeExpectation(200), module);

        //Now verify that view resource has been associated to version 2 links

        verifyViewResourcesInProjectScope(VIEW_ID_PUBLISH_URL, expectedTotal, projectId);
        // After the update, the same URLs must return the _r2 row, which shows that the view's new
        // query replaced the old one.
        verifyViewResourcesInModuleScope(VIEW_ID_AND_MODULE_ID_PUBLISH_URL, VERSION_2_ROW_IDENTIFIER, expectedTotal, projectId, moduleId);
        verifyViewResourcesInProjectScope(PROJECT_ID_AND_VIEW_ID_PUBLISH_URL, expectedTotal, projectId);
        verifyViewResourcesInModuleScope(PROJECT_ID_AND_VIEW_ID_AND_MODULE_ID_PUBLISH_URL, VERSION_2_ROW_IDENTIFIER, expectedTotal, projectId, moduleId);
        verifyViewResourcesInProjectScope(PROJECT_ID_AND_VIEW_NAME_PUBLISH_URL, expectedTotal, projectId);
        verifyViewResourcesInModuleScope(PROJECT_ID_AND_VIEW_NAME_AND_MODULE_ID_PUBLISH_URL, VERSION_2_ROW_IDENTIFIER, expectedTotal, projectId, moduleId);
    }

    /**
     * Builds a new header map from the first project's default configuration on each call, so
     * header removals never carry over between requests. It then removes headers according to the
     * flag, sends the GET to the repository, and fails unless the status matches the expected one.
     * The response is returned only when the status matches, and the caller reads its body.
     */
    private RestResponse doGet(String publishUrl, int expectedHttpStatuscode, RequestHeaderFlag requestHeaderFlag) throws IOException {
        RestMethodObject restMethodObject = new RestMethodObject(getDefaultConfiguration(repository, m.getProject(1)));
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        if (restMethodObject != null && restMethodObject.getRequestHeaderAttributes() != null){
            requestHeaderAttributes.putAll(restMethodObject.getRequestHeaderAttributes());
        }
        // Removes both the owning-context and vvc.configuration headers. Removing a key that is
        // absent leaves the map unchanged.
        if (RequestHeaderFlag.CONFIGURATION_HEADERS_ALL_DISABLED == requestHeaderFlag) {
            requestHeaderAttributes.remove("net.galbenia.jfs.owning-context");
            requestHeaderAttributes.remove("vvc.configuration");
        }
        else if (RequestHeaderFlag.RESOURCE_CONTEXT_HEADER_DISABLED == requestHeaderFlag) {
            requestHeaderAttributes.remove("net.galbenia.jfs.owning-context");
        }
        else if (RequestHeaderFlag.VVC_CONFIGURATION_DISABLED == requestHeaderFlag) {
            requestHeaderAttributes.remove("vvc.configuration");
        }
        RestResponse response = RRCRestClient.INSTANCE.performGet(TestProperties.getInstance().getRepository(), publishUrl, requestHeaderAttributes);
        // fail throws, so the return below is reached only when the status matched.
        if (response.getResponseCode() != expectedHttpStatuscode) {
            fail(response.getStatusText());
        }
        return response;
    }

    /**
     * Reads the body into bytes, prints it as UTF-8, and turns each /dataSource/artifact element
     * into a ReportResource in document order. If there are no artifact elements, it returns an
     * empty list.
     */
    private List<ReportResource> getReportResources(RestResponse response) throws IOException {
        InputStream sourceStream = response.getStream();
        assertNotNull("Null contents returned", sourceStream);
        byte[] bytes = StreamUtil.toBytes(response.getStream());
        Document xmlDoc = XMLUtil.parse(new ByteArrayInputStream(bytes), false);
        System.out.println(new String(bytes, "UTF8"));
        NodeList artifacts = XPathParser.findNodes("/dataSource/artifact", xmlDoc);
        List<ReportResource> reportResources = new ArrayList<ReportResource>();
        for (int i = 0; i < artifacts.getLength(); i++) {
            Node node = artifacts.item(i);
            reportResources.add(new ReportResource(node));
        }
        return reportResources;
    }

    /**
     * For each header variant, requires 200 and at least expectedMinimumTotal resources. It also
     * requires every resource's project URL to end with projectId. This is a suffix match, so it
     * checks only the trailing id.
     */
    private void verifyViewResourcesInProjectScope(String publishUrl, int expectedMinimumTotal, String projectId) throws Exception {
        for (RequestHeaderFlag requestHeaderFlag : RequestHeaderFlag.values()) {
            RestResponse response = doGet(publishUrl, 200, requestHeaderFlag);
            List<ReportResource> reportResources = getReportResources(response);
            Assert.assertTrue("Header flag [" + requestHeaderFlag.name() + "], Unexpected Size" ,reportResources.size() >= expectedMinimumTotal);
            for (ReportResource reportResource : reportResources) {
                String actualProjectUrl = reportResource.getProjectUrl();
                assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing project url", actualProjectUrl);
                Assert.assertTrue("Header flag [" + requestHeaderFlag.name() + "], Expected project url to end with project id [" + projectId + "]",
                         actualProjectUrl.endsWith(projectId));
            }
        }
    }

    /**
     * For each header variant, requires 200 and exactly expectedTotal resources. Each resource
     * must carry the expected title and a project URL ending in projectId. Every context binding's
     * module URL must end in moduleId. The binding list is iterated directly, so an empty list
     * asserts nothing about modules.
     */
    private void verifyViewResourcesInModuleScope(String publishUrl, String expectedTitle, int expectedTotal, String projectId, String moduleId) throws Exception {
        for (RequestHeaderFlag requestHeaderFlag : RequestHeaderFlag.values()) {
            RestResponse response = doGet(publishUrl, 200, requestHeaderFlag);
            List<ReportResource> reportResources = getReportResources(response);
            Assert.assertEquals("Header flag [" + requestHeaderFlag.name() + "], Unexpected Size" ,expectedTotal, reportResources.size());
            for (ReportResource reportResource : reportResources) {
                String actualTitle = reportResource.getTitle();
                assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing title", actualTitle);
                Assert.assertEquals("Header flag [" + requestHeaderFlag.name() + "], Unexpected title", expectedTitle, actualTitle);
                String actualProjectUrl = reportResource.getProjectUrl();
                assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing project url", actualProjectUrl);
                Assert.assertTrue("Header flag [" + requestHeaderFlag.name() + "], Expected project url to end with project id [" + projectId + "]",
                        actualProjectUrl.endsWith(projectId));
                // Module checks run only over the bindings that are present.
                List<ContextBinding> bindings = reportResource.getBindings();
                for (ContextBinding contextBinding : bindings) {
                    String actualModuleUrl = contextBinding.getModuleUrl();
                    assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing module url", actualModuleUrl);
                    Assert.assertTrue("Header flag [" + requestHeaderFlag.name() + "], Expected module url to end with module id [" + moduleId + "]",
                            actualModuleUrl.endsWith(moduleId));
                }

            }
        }
    }

    /**
     * Same as the view module-scope check but without a title comparison. It does add an explicit
     * non-null check on the binding list before iterating over it.
     */
    private void verifyModuleResourcesInModuleScope(String publishUrl, int expectedTotal, String projectId, String moduleId) throws Exception {
        for (RequestHeaderFlag requestHeaderFlag : RequestHeaderFlag.values()) {
            RestResponse response = doGet(publishUrl, 200, requestHeaderFlag);
            List<ReportResource> reportResources = getReportResources(response);
            Assert.assertEquals("Header flag [" + requestHeaderFlag.name() + "], Unexpected Size", expectedTotal, reportResources.size());
            for (ReportResource reportResource : reportResources) {
                String actualProjectUrl = reportResource.getProjectUrl();
                assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing project url", actualProjectUrl);
                assertTrue("Header flag [" + requestHeaderFlag.name() + "], Expected project url to end with project id [" + projectId + "]",
                        actualProjectUrl.endsWith(projectId));
                List<ContextBinding> contextBindings = reportResource.getBindings();
                assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing context bindings", contextBindings);
                for (ContextBinding contextBinding : contextBindings) {
                    String actualModuleUrl = contextBinding.getModuleUrl();
                    assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing module url", actualModuleUrl);
                    Assert.assertTrue("Header flag [" + requestHeaderFlag.name() + "], Module binding should be in module id [" + moduleId + "]",
                            actualModuleUrl.endsWith(moduleId));
                }

            }
        }
    }

    /**
     * For each header variant, requires 200, a count of at least expectedMinimumTotal, and a
     * project URL ending in projectId for every resource. A minimum of zero therefore constrains
     * only the URLs.
     */
    private void verifyModuleResourcesInProjectScope(String publishUrl, int expectedMinimumTotal, String projectId) throws Exception {
        for (RequestHeaderFlag requestHeaderFlag : RequestHeaderFlag.values()) {
            RestResponse response = doGet(publishUrl, 200, requestHeaderFlag);
            List<ReportResource> reportResources = getReportResources(response);
            Assert.assertTrue("Header flag [" + requestHeaderFlag.name() + "], Unexpected Size", reportResources.size() >= expectedMinimumTotal);
            for (ReportResource reportResource : reportResources) {
                String actualProjectUrl = reportResource.getProjectUrl();
                assertNotNull("Header flag [" + requestHeaderFlag.name() + "], Missing project url", actualProjectUrl);
                Assert.assertTrue("Header flag [" + requestHeaderFlag.name() + "], Expected project url to end with project id [" + projectId + "]",
                        actualProjectUrl.endsWith(projectId));
            }
        }
    }

    /**
     * Verify that a module resource from the reporting can be printed for the jazz user role having a publish
     * reporting permission and module reader artifact permissions.
     */
    public void testReportingForViewWithModuleAndJazzUser() throws Exception {
        // create the test module
        Module module = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        // Creates the module that the publish/modules request below will report on.
        modules.getModule(module.getUrl(), module.getId());

        // create the view for this module
        String VERSION_1_ROW_IDENTIFIER = module.getId() + "_r1";
        // The view matches only row _r1; the module report is requested together with this view.
        String VERSION_1_VIEW_QUERY = STANDARD_ROW_QUERY_WITH_TITLE_EQUALS.replace("%ROW_IDENTIFIER%",
                VERSION_1_ROW_IDENTIFIER);

        String VIEW_TITLE = "Module 1 Public View_" + System.currentTimeMillis();
        String viewURLStr = viewPersist.createView(m.getProject(1), VERSION_1_VIEW_QUERY,
                VIEW_TITLE, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, module);
        // The view and module ids are the last path segments of their URLs.
        String viewId = viewURLStr.substring(viewURLStr.lastIndexOf("/")+1);
        String moduleUrl = module.getUrl();
        String moduleId = moduleUrl.substring(moduleUrl.lastIndexOf("/")+1);

        // This test uses the publish/modules endpoint, not publish/resources, so the result is the
        // module itself and not its rows.
        String url = TestProperties.getInstance().getRepository().getUrlString()
                + "publish/modules?viewURI=" + viewId + "&moduleURI=" + moduleId;

        // add user1 to the member list of the project
        Project project = getProjectByUrl(m.getProject(1));
        // Falls back to getProjectPojo when looking the project up by its URL returns null.
        if (project == null) {
            project = getProjectPojo();
        }
        String membersUrl = project.getMembersUrl();
        // Ensures user1 exists before it is given a role in the project.
        verifyUsersExist(ServerSetupTestCase.User.USER1);
        String roleUrl = project.getRoles()[1].getUrl();  // index 1 should be the reader role
        // Builds the XML membership body that assigns user1 to the role selected above.
        String content = getMembersContent(repository, roleUrl, "user1");
        RRCRestClient client = new RRCRestClient();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
        // The membership POST goes to the members URL of the JFS repository as application/xml,
        // with no extra headers.
        RestResponse restResponse = client.performPost(repository.getJfsRepository(), membersUrl, inputStream, "application/xml", null);
        assertEquals(201, restResponse.getResponseCode());  // make sure we added the user to the project.
        // This repository authenticates as user1, so the report requests below run with that
        // user's permissions and not the default test user's.
        IRequirementsRepository repo = ClientFactory.INSTANCE.createRepository("repo name",
                TestProperties.getInstance().getServer(), "user1", "user1");

        // The map starts empty, so the first pass sends no configuration headers. After that pass
        // the default configuration headers are added, so the second pass sends them. The loop
        // runs exactly twice to cover both cases.
        Map<String, String> requestHeaderAttributes = new HashMap<String, String>();
        for (int i=0; i < 2; i++) {
            RestResponse response = RRCRestClient.INSTANCE.performGet(repo, url, requestHeaderAttributes);
            if (response.getResponseCode() != 200) {
                fail(response.getStatusText());
            }
            InputStream sourceStream = response.getStream();
            assertNotNull("Null contents returned", sourceStream);
            byte[] bytes = StreamUtil.toBytes(response.getStream());
            String str = new String(bytes, "UTF8");
            System.out.println(str);
            Document xmlDoc = XMLUtil.parse(new ByteArrayInputStream(bytes), false);
            NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc);
            // Exactly one artifact is expected: the module itself.
            Assert.assertEquals(1, nodes.getLength());

            Node node = nodes.item(0);
            ReportResource resource = new ReportResource(node);
            // The id is reused as the title.
            Assert.assertEquals(module.getId(), resource.getTitle());

            // Format of the module is "Module"
            String format = resource.getFormat();
            Assert.assertEquals("Module", format);

            // Get the object type of the module.  It should be "module"
            ObjectType objectType = resource.getObjectType();
            String objectTypeUrl = TestProperties.getInstance().getServer() + "types/" + objectType.getItemId();
            // Unlike a view resource, the module's type URL is its first type with no "View"
            // suffix.
            Assert.assertEquals(module.getOfTypeList().get(0), objectTypeUrl);
            Assert.assertEquals("module", objectType.getName());
            // Copies the default configuration headers into the shared map at the end of each
            // pass. Only the second pass sees them, because the first request has already been
            // sent.
            RestMethodObject restMethodObject = new RestMethodObject(getDefaultConfiguration(repository, m.getProject(1)));
            if (restMethodObject != null && restMethodObject.getRequestHeaderAttributes() != null){
                requestHeaderAttributes.putAll(restMethodObject.getRequestHeaderAttributes());
            }
        }
    }
}
