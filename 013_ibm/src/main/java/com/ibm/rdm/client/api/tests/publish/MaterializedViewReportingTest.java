package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.TestProperties;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.modules.ModuleServiceTestCase;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MaterializedViewReportingTest extends ModuleServiceTestCase {

    public MaterializedViewReportingTest(String name) {
        super(name);
    }


    /**
     * Test that the /publish/ services can generate and return a materialized view as a module
     */
    public void testMaterializedViewReporting() throws Exception {

        // Create a module with the following layout:
        //
        // Module 1
        //  (r1)
        //    (r2)
        //      (r3)
        //    (r4)
        //  (r5)
        Module module1 = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module1.getUrl(), module1.getId());

        // Create a public view of the module.
        // The contents of these tables are ordered by their location in the module, top-down and left-right (which is r1, r2, r3, r4, r5)
        String projectArea = m.getProject(1);
        // Ordering by bookOrder ascending lists the rows top-down as r1, r2, r3, r4, r5. The link
        // order asserted further down depends on this.
        String viewOQL = "select R1\nwhere\norder by R1.<" + RRMModules.bookOrder + "> asc";
        String viewName1 = "Module 1 Public View";

        // Create a public view: this will be viewed through the /publish/ interface
        // When this view is created, a materialized view will be created at the same time.
        String viewName1Url = viewPersist.createView(projectArea, viewOQL, viewName1, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, new Module[]{module1});

        // (save the last modified XSD time (of when the last artifact/resource was met in a modified timeframe))
        String module1LastModified = (String)viewPersist.getRmo().getResponseHeaderAttributes().get("X-Last-Modified-XSD");

        // The new view needs some time before it is available
        think(5000); // in ms

        // The newly created artifact(s) are expected to appear in /publish/ soon, but it normally takes a while.
        Thread.sleep(50000); // in ms

        // Now query /publish/ with a modifiedsince greater than the last time (so it will return resources that were last modified on the previous/other end)
        // And do it with a non-default page size of 100 and return 'own' links.
        RestMethodObject rmo = new RestMethodObject();
        Map<String, String> headers = new HashMap<String, String>();
        if (rmo != null && rmo.getRequestHeaderAttributes() != null) {
            headers.putAll(rmo.getRequestHeaderAttributes());
        }
        String prjCtxId = m.getProject(1).replaceAll(".*/", ""); // get just the project id
        // The modifiedsince cut-off comes from the X-Last-Modified-XSD header of the createView
        // response. Page size 100 keeps the result on one page, and ownLinks=true makes each
        // artifact carry links to the view's members.
        String publishDataUrl = TestProperties.getInstance().getRepository().getUrlString() + "publish" + "/resources/" + "*" + "?size=100&ownLinks=true&modifiedsince=" + module1LastModified + "&pagePrj=" + prjCtxId;

        RRCRestClient client = RRCRestClient.INSTANCE;
        // This sets the flag on the shared INSTANCE singleton, so it stays set for every later
        // caller of the client.
        client.useRedirect = true;
        RestResponse response = client.performGet(TestProperties.getInstance().getRepository(), publishDataUrl, headers);
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        InputStream result = response.getStream();
        Assert.assertNotNull("Null contents returned", result);
        byte[] contents = StreamUtil.toBytes(response.getStream());
        String content = new String(contents, "UTF8");
        System.out.println(content);

        // Parse it and check it
        Document doc = XMLUtil.parse(new ByteArrayInputStream(contents), false);
        NodeList resources = XPathParser.findNodes("/dataSource/artifact", doc);
        // Only the one view was created after the cut-off, so exactly one artifact is expected.
        Assert.assertEquals(1, resources.getLength()); // there should exist a single resource (with view)

        Node resourceNode = resources.item(0);
        ReportResource report = new ReportResource(resourceNode);

        // Check it
        Assert.assertEquals(module1.getId() + " (View: " + viewName1 + ")", report.getTitle());
        String format = report.getFormat();
        Assert.assertEquals("Collection", format);
        ObjectType serverType = report.getObjectType();
        String typeUrl = TestProperties.getInstance().getServer() + "types/" + serverType.getItemId();
        // The type URL is rebuilt from the server base, "types/" and the reported item id. It must
        // equal the module's first declared type.
        Assert.assertEquals(module1.getOfTypeList().get(0), typeUrl); // we are not assuming server generated item id's for types, so check for the overridden url instead
        Assert.assertEquals("View", serverType.getName());

        // Its using ownLinks and it should contain the view module artifacts
        List<Link> links = report.getLinks();
        // There are five links, one per artifact. Positions 0 to 4 must match r1 to r5 by both
        // title and identifier, which checks order as well as membership.
        assertEquals(5, links.size());
        Assert.assertEquals(module1.getId() + "_r1", links.get(0).getTitle()); //<id>_r<artifactSeqNo>
        Assert.assertEquals(module1.getId() + "_r2", links.get(1).getTitle()); //<id>_r<artifactSeqNo>
        Assert.assertEquals(module1.getId() + "_r3", links.get(2).getTitle()); //<id>_r<artifactSeqNo>
        Assert.assertEquals(module1.getId() + "_r4", links.get(3).getTitle()); //<id>_r<artifactSeqNo>
        Assert.assertEquals(module1.getId() + "_r5", links.get(4).getTitle()); //<id>_r<artifactSeqNo>

        Assert.assertEquals(links.get(0).getIdentifier(), getIdentifier(m.getLocationFromId(module1.getId() + "_r1")));
        Assert.assertEquals(links.get(1).getIdentifier(), getIdentifier(m.getLocationFromId(module1.getId() + "_r2")));
        Assert.assertEquals(links.get(2).getIdentifier(), getIdentifier(m.getLocationFromId(module1.getId() + "_r3")));
        Assert.assertEquals(links.get(3).getIdentifier(), getIdentifier(m.getLocationFromId(module1.getId() + "_r4")));
        Assert.assertEquals(links.get(4).getIdentifier(), getIdentifier(m.getLocationFromId(module1.getId() + "_r5")));


        // Delete the view
        viewPersist.deleteView(viewName1Url);

        // New views/artifacts may need some time to become available
        think(5000); // in ms

        // The newly created artifact(s) are expected to appear in /publish/ soon, but it normally takes a while.
        Thread.sleep(50000); // in ms

        // If there is no '/', lastIndexOf returns -1 and the whole string is kept. Otherwise this
        // gives the same id as the replaceAll form used earlier.
        prjCtxId = m.getProject(1);
        prjCtxId = prjCtxId.substring(prjCtxId.lastIndexOf("/") + 1);
        // when testing 'delPrjCtxId', we need to explicitly set modifiedsince=2000-09-23T13:26:48.567Z
        publishDataUrl = TestProperties.getInstance().getRepository().getUrlString() + "publish" + "/resources/" + "*" + "?size=1000000&modifiedsince=2000-09-23T13:26:48.567Z"
                + "&delPrjCtxID=" + prjCtxId;

        client = RRCRestClient.INSTANCE;
        client.useRedirect = true;
        // The headers from the first request are reused. The size of 1000000 keeps every entry
        // since the fixed old date on a single page, so the deleted view's entry is found without
        // paging.
        response = client.performGet(TestProperties.getInstance().getRepository(), publishDataUrl, headers);
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        result = response.getStream();
        Assert.assertNotNull("Null contents returned", result);
        contents = StreamUtil.toBytes(response.getStream());
        content = new String(contents, "UTF8");
        System.out.println(content);

        // String.replace changes every "view" substring, so ".../view/1" becomes
        // ".../materializedview/1". The deleted view must show up under this derived URL.
        String dirtyMaterializedViewUrl = viewName1Url.replace("view", "materializedview");
        Assert.assertTrue(content.contains(dirtyMaterializedViewUrl));
    }

    /**
     * Test that the /publish/ paging fetches views; diffing on 'modifiedSince'
     */
    public void testMaterializedViewReportingWithPaging() throws Exception {

        // Create a module with the following layout:
        //
        // Module 1
        //  (r1)
        //    (r2)
        //      (r3)
        //    (r4)
        //  (r5)
        Module module1 = modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        modules.getModule(module1.getUrl(), module1.getId());

        // Create a public view of the module.
        // The contents of these tables are ordered by their location in the module, top-down and left-right (which is r1, r2, r3, r4, r5)
        String projectArea = m.getProject(1);
        String viewOQL = "select R1\nwhere\norder by R1.<" + RRMModules.bookOrder + "> asc";
        String viewName1 = "View 1 for paging";

        // Create a public view: this will be viewed through the /publish/ interface
        // When this view is created, a materialized view will be created at the same time.
        viewPersist.createView(projectArea, viewOQL, viewName1, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, new Module[]{module1});

        // (save the last modified XSD time (of when the last artifact/resource was met in a modified timeframe))
        String module1LastModified = (String)viewPersist.getRmo().getResponseHeaderAttributes().get("X-Last-Modified-XSD");

        // Create more views (since the materialized views which are created via views will have updated 'created' timestamps
        String viewName2 = "View 2 for paging";
        String viewName3 = "View 3 for paging";
        // Views 2 and 3 are created after view 1's timestamp was read, so all three views fall at
        // or after the cut-off.
        viewPersist.createView(projectArea, viewOQL, viewName2, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, new Module[]{module1});
        viewPersist.createView(projectArea, viewOQL, viewName3, Scope.MODULES_PUBLIC.value(), new StatusCodeExpectation(201), null, new Module[]{module1});

        // New views/artifacts may need some time to become available
        think(5000); // in ms

        // The newly created artifact(s) are expected to appear in /publish/ soon, but it normally takes a while.
        Thread.sleep(50000); // in ms

        // Now query /publish/ with a modifiedsince greater than (so it will return resources that were last modified on the previous/other end)
        RestMethodObject rmo = new RestMethodObject();
        Map<String, String> headers = new HashMap<String, String>();
        if (rmo != null && rmo.getRequestHeaderAttributes() != null) {
            headers.putAll(rmo.getRequestHeaderAttributes());
        }
        String prjCtxId = m.getProject(1).replaceAll(".*/", ""); // get just the project id
        // With size=2, the three views split into two pages: two on the first page and one on the
        // second.
        String publishDataUrl = TestProperties.getInstance().getRepository().getUrlString() + "publish" + "/resources/" + "*" + "?size=2" + "&modifiedsince=" + module1LastModified + "&pagePrj=" + prjCtxId;

        RRCRestClient client = RRCRestClient.INSTANCE;
        client.useRedirect = true;
        RestResponse response = client.performGet(TestProperties.getInstance().getRepository(), publishDataUrl, headers);
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        InputStream result = response.getStream();
        Assert.assertNotNull("Null contents returned", result);
        byte[] contents = StreamUtil.toBytes(response.getStream());
        String content = new String(contents, "UTF8");
        System.out.println(content);

        // Parse it and check it
        Document doc = XMLUtil.parse(new ByteArrayInputStream(contents), false);
        NodeList resources = XPathParser.findNodes("/dataSource/artifact", doc);
        // The first page holds two of the three views. The titles below expect the newest first:
        // view 3, then view 2.
        Assert.assertEquals(2, resources.getLength()); // there should exist a 2 resources (with views)

        Node resourceNode1 = resources.item(0);
        ReportResource report1 = new ReportResource(resourceNode1);

        // Check it
        Assert.assertEquals(module1.getId() + " (View: " + viewName3 + ")", report1.getTitle());
        String format = report1.getFormat();
        Assert.assertEquals("Collection", format);
        ObjectType serverType = report1.getObjectType();
        String typeUrl = TestProperties.getInstance().getServer() + "types/" + serverType.getItemId();
        Assert.assertEquals(module1.getOfTypeList().get(0), typeUrl); // we are not assuming server generated item id's for types, so check for the overridden url instead

        Node resourceNode2 = resources.item(1);
        ReportResource report2 = new ReportResource(resourceNode2);

        // Check it
        Assert.assertEquals(module1.getId() + " (View: " + viewName2 + ")", report2.getTitle());
        Assert.assertEquals("Collection", report2.getFormat());
        Assert.assertEquals(module1.getOfTypeList().get(0), TestProperties.getInstance().getServer() + "types/" + report2.getObjectType().getItemId());

        // Get the next page
        Node dataSourceNode = XPathParser.findNode("/dataSource", doc);
        // The dataSource href attribute holds the URL of the next page. It is requested as given,
        // with the same headers.
        publishDataUrl = dataSourceNode.getAttributes().getNamedItem("href").getNodeValue();
        Assert.assertNotNull(publishDataUrl);
        response = client.performGet(TestProperties.getInstance().getRepository(), publishDataUrl, headers);
        if (response.getResponseCode() != 200) {
            fail(response.getStatusText());
        }
        result = response.getStream();
        Assert.assertNotNull("Null contents returned", result);
        contents = StreamUtil.toBytes(response.getStream());
        content = new String(contents, "UTF8");
        System.out.println(content);

        // Parse it and check it
        doc = XMLUtil.parse(new ByteArrayInputStream(contents), false);
        resources = XPathParser.findNodes("/dataSource/artifact", doc);
        // The second page holds only the remaining view, the oldest one, view 1.
        Assert.assertEquals(1, resources.getLength()); // there should exist a single resource (with view)

        resourceNode1 = resources.item(0);
        report1 = new ReportResource(resourceNode1);

        // Check it
        Assert.assertEquals(module1.getId() + " (View: " + viewName1 + ")", report1.getTitle());
        format = report1.getFormat();
        Assert.assertEquals("Collection", format);
        serverType = report1.getObjectType();
        typeUrl = TestProperties.getInstance().getServer() + "types/" + serverType.getItemId();
        Assert.assertEquals(module1.getOfTypeList().get(0), typeUrl); // we are not assuming server generated item id's for types, so check for the overridden url instead
    }
}
