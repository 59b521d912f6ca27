/*
 * Integration tests that export grid views as CSV through the repository's "export" service and
 * check the linked titles in the result. Each link test creates object types and requirements over
 * REST and posts links to the links service. It then composes a grid view from an RQL query, a
 * link clause and a column list, and posts it as a multipart form. The CSV reply is parsed with
 * the same delimiters, the header row is mapped from name to index, and each data row is read by
 * column name. The date-format tests each hand a locale and a matching time zone to doDateFormats.
 */
package com.ibm.rdm.client.api.tests.importer;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.icu.util.TimeZone;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.LinkService20Test;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.GlobalizationUtils;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.rrs.importer.IField;
import com.ibm.rdm.fronting.server.rrs.importer.IRecord;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser;
import com.ibm.rdm.rql.expr.Params;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on the repository, client, getProject and helper methods such as buildGridView,
 * createSecondaryProject and newRequestHeaderAttributes, which it inherits.
 */
public class ExportServiceTest extends ImporterTestBase
{
  /**
   * Export of links (link columns) across two projects.
   * 
   * This test creates two artifacts. One artifact in each project.
   * 
   * Artifact "A" lives in the main project
   * Artifact "B" lives in a secondary project
   * 
   * Two invocations of the export take place. one per project
   * 
   * per invocation:
   * Create and export a grid where A is linked to B.
   * And where B is linked to A.
   * 
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public void testBasicCrossProjectLink() throws Exception {
    // i, length and projectUrls are shared by both for loops below, and each loop reassigns them.
    // In each loop the secondary project is visited first.
    String[] projectUrls;
    int i, length;
    TestProjectTypeSystem typeSystem;
    // The secondary project holds artifact "B". getProject() is the main project and holds
    // artifact "A".
    String importedFormatProjectUrl00 = createSecondaryProject().getUrl();
    Model model00, model01;
    String requirementLocation00, requirementLocation01;

    // Used only as a helper for locating predefined types and for building and posting requirement
    // models.
    RequirementServiceTest reqTest = new RequirementServiceTest();

    String linkServiceUrl = repository.getLinks20Url();

    // Per-project cache keyed by project URL, filled by the first loop and read by every later
    // step. Each inner map holds "linkTypeResource" (Resource), "objectTypeUrl" (String) and
    // "restMethodObject" (RestMethodObject), so each read must cast to the matching type.
    Map<String, Map<String, Object>> destinationProjectToTypeMapMap = new HashMap<String, Map<String, Object>>();


    String projectUrl;

    // iterate over both projects
    for (i = 0, projectUrls =
      new String[] {importedFormatProjectUrl00, getProject()}, length =
      projectUrls.length; i < length; i++) {
      projectUrl = projectUrls[i];

      Map<String, Object> properties = new HashMap<String, Object>();
      // The inner map is registered before it is filled, so the puts below land in the cached map.
      destinationProjectToTypeMapMap.put(projectUrl, properties);

      // Appending the current time in milliseconds gives each run a new type name.
      String objectTypeName =
        "ObjectType " + String.valueOf(System.currentTimeMillis());

      // builds the type system of the project
      typeSystem =
        ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);

      TypeServiceTest typeService = new TypeServiceTest();
      think();

      // use the predefined primary text format
      String primaryTextType =
        reqTest.getPredefinedPrimaryTextUrl(getProject());
      // Stops the test here if the predefined primary text type cannot be found.
      assertNotNull(primaryTextType);

      String artifactFormatDefinitionURL =
        reqTest.getPredefinedArtifactFormatDefinitionUrl(getProject());

      RestMethodObject restMethodObject_thisProject =
        createProjectContextRMO();

      // find the predefined link type in this project
      properties.put("linkTypeResource",
        typeSystem.getWellKnownType(RRMType.WellKnownLinkType.Link));

      restMethodObject_thisProject = new RestMethodObject();
      restMethodObject_thisProject.setResourceContext(getProject());

      // The new object type is built from the primary text type and the artifact format
      // definition. Its URL is cached for the requirement models and for the "R1 is" clause of the
      // export query.
      properties
        .put(
          "objectTypeUrl",
          typeService.createObjectType(objectTypeName,
            restMethodObject_thisProject, new String[] {primaryTextType,
              artifactFormatDefinitionURL}));

      think();

      //
      // create rest method Objects and cache
      //
      
      RestMethodObject restMethodObject = new RestMethodObject();
      // One RestMethodObject per project, scoped to that project. It is used later to post that
      // project's link, and it then carries the Location header of that response.
      restMethodObject.setResourceContext(projectUrl);
      properties.put("restMethodObject", restMethodObject);
    }

    // create a requirement using the new format in the original project
    model00 =
      reqTest.createExampleArtifactTypeModel(
        (String) destinationProjectToTypeMapMap.get(getProject()).get(
          "objectTypeUrl"),
        reqTest.getPredefinedFormatRequirementTypeUrl(getProject()),
        getProject(), "this - artifact one");
    // Posted to the main project; the returned string serves below as the URI of artifact A in
    // both links.
    requirementLocation00 = reqTest.postRequirement(model00, getProject(), 201);

    think();

    // create a requirement using the new format in the secondary project
    model01 =
      reqTest.createExampleArtifactTypeModel(
        (String) destinationProjectToTypeMapMap.get(importedFormatProjectUrl00).get(
          "objectTypeUrl"),
        reqTest.getPredefinedFormatRequirementTypeUrl(importedFormatProjectUrl00),
        importedFormatProjectUrl00, "that - artifact one");
    requirementLocation01 =
      reqTest.postRequirement(model01, importedFormatProjectUrl00, 201);

    // create one new link in project 00, from 00 to 01
    Resource linkResource =
      LinkService20Test.makeSimpleLink(model00.createResource(
        requirementLocation00),
        (Resource) destinationProjectToTypeMapMap.get(getProject()).get(
          "linkTypeResource"), model00.createResource(
          requirementLocation01), "");
    // Posts the A-to-B link as RDF/XML under the main project's RestMethodObject.
    BaseJenaServiceClient.createModel(repository,
      (RestMethodObject) destinationProjectToTypeMapMap.get(getProject()).get(
        "restMethodObject"), linkServiceUrl, linkResource.getModel(),
      HttpContentTypes.RdfXml.getMimeType());

    // Read straight after createModel from the same RestMethodObject, so it is the Location of the
    // link just created.
    String linkUrl00 =
      (String) ((RestMethodObject) destinationProjectToTypeMapMap.get(
        getProject()).get("restMethodObject")).getResponseHeaderAttributes().get(
        "Location");
    assertNotNull(linkUrl00);

    // now do the opposite, in the other project
    linkResource =
      LinkService20Test.makeSimpleLink(model00.createResource(
        requirementLocation01),
        (Resource) destinationProjectToTypeMapMap.get(
          importedFormatProjectUrl00).get("linkTypeResource"),
        model00.createResource(requirementLocation00), "");
    // The B-to-A link goes through the secondary project's RestMethodObject. model00 only supplies
    // resources for the two URIs.
    BaseJenaServiceClient.createModel(repository,
      (RestMethodObject) destinationProjectToTypeMapMap.get(
        importedFormatProjectUrl00).get("restMethodObject"), linkServiceUrl,
      linkResource.getModel(), HttpContentTypes.RdfXml.getMimeType());

    String linkUrl01 =
      (String) ((RestMethodObject) destinationProjectToTypeMapMap.get(
        importedFormatProjectUrl00).get("restMethodObject"))
        .getResponseHeaderAttributes().get(
          "Location");
    assertNotNull(linkUrl01);

    think();

    // per project, the title of its own artifact and the title of the linked artifact
    Map<String, String[]> expectedThisThatMap = new HashMap<String, String[]>();
    // Each value is {own artifact title, title of the artifact it links with}. The export of each
    // project is checked against its own pair.
    expectedThisThatMap.put(getProject(), new String[] {
      "this - artifact one", "that - artifact one"});
    expectedThisThatMap.put(importedFormatProjectUrl00, new String[] {
      "that - artifact one", "this - artifact one"});

    // Compose a query
    for (i = 0, projectUrls =
      new String[] {importedFormatProjectUrl00, getProject()}, length =
      projectUrls.length; i < length; i++) {
      projectUrl = projectUrls[i];

      // A fresh view state per project, so parameters from the first export do not carry into the
      // second.
      GridViewState state = new GridViewState();
      Params params = state.getParams();

      // Selects every artifact of this project's new object type, ascending by identifier. Only
      // the artifact posted to that project has this type, hence one data row.
      String rql =
        "select R1\n" + "where\n" + "R1 is <"
          + ((Map<String, Object>) destinationProjectToTypeMapMap.get(projectUrl)).get("objectTypeUrl")
          + ">\n" + "order by R1.<"
          + RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI() + "> asc\n";

      // Link clause for buildGridView; it relates each selected R1 to the artifacts R2 it is
      // linked with.
      String linkRql = "where\nR1 links R2\n";

      GridView view = buildGridView(state, rql, linkRql);

      view.addParams(params);

      // Three parallel lists: the entry at each index gives one column's id, width and data type
      // ("l" for link columns, "s" for a string column).
      List<String> expectedColumns = new ArrayList<String>();
      List<String> expectedColumnWidths = new ArrayList<String>();
      List<String> expectedDataTypes = new ArrayList<String>();
      // The _SUB column uses the main project's link type on every pass. Only the _OBJ column
      // below uses the current project's type.
      expectedColumns.add(((Resource) destinationProjectToTypeMapMap.get(getProject()).get(
        "linkTypeResource")).getURI() + "_SUB");
      expectedColumnWidths.add("50");
      expectedDataTypes.add("l");

      // Column order differs from testBasicLinkColumn, but rows are read by header name, so the
      // order does not affect the checks.
      expectedColumns.add(((Resource) destinationProjectToTypeMapMap.get(projectUrl).get(
        "linkTypeResource")).getURI() + "_OBJ");
      expectedColumnWidths.add("50");
      expectedDataTypes.add("l");

      expectedColumns.add(DCTerms.title.getURI());
      expectedColumnWidths.add("50");
      expectedDataTypes.add("s");

      // Attaches the column ids, types and widths to the view before it is serialized, so the
      // export sees them.
      view.setClientData(expectedColumns.toArray(new String[0]),
        expectedDataTypes.toArray(new String[0]),
        expectedColumnWidths.toArray(new String[0]));

      // The serialized view is sent below as the "viewDefinition" form field.
      byte[] contents = view.toRdfXml().getBytes();

      // performing export operation

      String exportServiceUrl = repository.getUrlString() + "export";

      Map<String, String> headerAttributes =
        newRequestHeaderAttributes();

      // Terminology -- delimiter, used as csv field delimiter -- textDelimiter used by csv to enclose fields
      Map<String, String> formParameters = new HashMap<String, String>();
      // "@" separates fields and "'" encloses them. The CsvStreamParser below must use the same
      // two characters, so change both together.
      formParameters.put("delimiter", "@");
      formParameters.put("textDelimiter", "'");
      formParameters.put("exportFormat", "text/csv");
      formParameters.put("viewDefinition", new String(contents));
      // Sets which project the export runs in; here it is the project of this pass.
      formParameters.put("resourceContext", projectUrl);

      RestResponse rrs = null;
      rrs =
        client.performMultipartFormPost(repository, exportServiceUrl,
          formParameters, headerAttributes);

      String contentType =
        (String) rrs.getResponseHeaders().get(
          "Content-Type");
      
      // Exact string match, so the header must read ";charset=UTF-8" with no space.
      assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", contentType);

      // The whole body is buffered once; it is printed for the test log and then parsed from
      // memory.
      byte[] receivedBytes = StreamUtil.toBytes(rrs.getStream());
      System.out.println("-->" + new String(receivedBytes) + "<--");

      CsvStreamParser csvParser =
        new CsvStreamParser(new ByteArrayInputStream(receivedBytes),
          CharSet.Utf8, '@', '\'');

      // The first record is the header row.
      IRecord record = csvParser.nextRecord();
      //

      // header record
      //
      int count = 0;
      Iterator<IField> fieldIterator = record.iterator();
      IField field;

      // keep key (header name), value (index) pairs
      Map<String, Integer> headerMap = new HashMap<String, Integer>();
      // Maps each header text to its zero-based position. For example, the fields "Name", "Link
      // To", "Link From" give 0, 1, 2, and a repeated header keeps only its last index.
      while (fieldIterator.hasNext()) {
        field = fieldIterator.next();
        headerMap.put(field.getValue(CharSet.Utf8), Integer.valueOf(count));
        count++;
      }

      //
      // Records
      //

      List<String> expectedTitles = new ArrayList<String>();
      // Reset so count now holds the number of data rows; the for-update increments it once per
      // record read.
      count = 0;
      CsvStreamParser.Record artifactRecord;
      // {own title, linked title} for the project being exported.
      String[] expectedValues = expectedThisThatMap.get(projectUrl);
      for (artifactRecord = csvParser.nextRecord(); artifactRecord != null; artifactRecord =
        csvParser.nextRecord(), count++) {

        // obtain field data, per record
        IField titleField =
          artifactRecord.getField(headerMap.get("Name").intValue());
        // headerMap.get returns null for a header the export did not write, and intValue() then
        // throws NullPointerException. So the row reads require "Name", "Link To" and "Link From"
        // headers.
        IField linkToField =
          artifactRecord.getField(headerMap.get("Link To").intValue());
        IField linkFromField =
          artifactRecord.getField(headerMap.get("Link From").intValue());

        String nameString = titleField.getValue(CharSet.Utf8);
        String linkFromString = linkFromField.getValue(CharSet.Utf8);
        String linkToString = linkToField.getValue(CharSet.Utf8);

        // Only the row of this project's own artifact is checked; the count assertion below
        // requires it to be the sole row.
        if (expectedValues[0].equals(nameString)) {
          System.out.println(linkToString + " >> " + linkFromString);

          assertTrue("linkTo does not contain colon: "
            + "linkFrom=" + linkFromString + ", " + "linkTo="
            + linkToString, linkToString.contains(":"));

          // The title is taken from after the first colon. For example, "abc: that - artifact one"
          // splits to {"abc", " that - artifact one"}, and trimming gives "that - artifact one". A
          // title that itself contains a colon would be cut short.
          String[] pair = linkToString.split(":");
          assertEquals(expectedValues[1], pair[1].trim());

          assertTrue("linkFrom does not contain colon: "
            + "linkFrom=" + linkFromString + ", " + "linkTo="
            + linkToString, linkFromString.contains(":"));

          // The Link From cell must name the same artifact, since A and B link to each other in
          // both directions.
          pair = linkFromString.split(":");
          assertEquals(expectedValues[1], pair[1].trim());

          expectedTitles.add(expectedValues[0]);
        }
      }

      // header record - column count
      assertEquals(3 + 1 + 1, record.size());

      // one record produced for the artifact of this project
      assertEquals(1, count);

      // Fails if no row carried the project's own title, even when the count matched.
      assertTrue(expectedTitles.contains(expectedValues[0]));
    }

  }

  
  /**
   * Export of links (link columns) within one project.
   * 
   * This test creates four artifacts in the project.
   * 
   * Artifact "artifact one" links to "artifact two" and "artifact three".
   * Artifact "artifact four" links to "artifact one".
   * 
   * Create and export a grid with "Link To" and "Link From" columns
   * and check the linked titles of each artifact.
   * 
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public void testBasicLinkColumn() throws Exception {

    // The timestamp gives each run a newly named object type.
    String objectTypeName = "ObjectType " + String.valueOf(System.currentTimeMillis());

    // builds the type system of the project
    TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
    String linkServiceUrl = repository.getLinks20Url();
    
    // create the object type
    TypeServiceTest typeService = new TypeServiceTest();
    RequirementServiceTest reqTest = new RequirementServiceTest();
    think();

    // use the predefined primary text format
    String primaryTextType =
      reqTest.getPredefinedPrimaryTextUrl(getProject());
    assertNotNull(primaryTextType);

    String artifactFormatDefinitionURL =
      reqTest.getPredefinedArtifactFormatDefinitionUrl(getProject());
    
    RestMethodObject restMethodObject = createProjectContextRMO();

    Resource linkTypeResource =
      typeSystem.getWellKnownType(RRMType.WellKnownLinkType.Link);

    // This project-scoped object is used for type creation, for re-reading both requirement models
    // and for all three link posts.
    restMethodObject = new RestMethodObject();
    restMethodObject.setResourceContext(getProject());

    String objectTypeUrl =
      typeService.createObjectType(objectTypeName, restMethodObject,
        new String[] {primaryTextType, artifactFormatDefinitionURL});

    think();

    // create a requirement using the new format
    Model model00 =
      reqTest.createExampleArtifactTypeModel(objectTypeUrl,
        reqTest.getPredefinedFormatRequirementTypeUrl(getProject()),
        getProject(), "artifact one");
    // The returned string serves as the requirement's URI for the links and for re-reading the
    // model.
    String requirementLocation00 =
      reqTest.postRequirement(model00, getProject(), 201);

    think();

    // re-read the first requirement from the server
    model00 =
      BaseJenaServiceClient.getModel(requirementLocation00, repository,
        restMethodObject);

    // create a second requirement using the new format
    Model model01 =
      reqTest.createExampleArtifactTypeModel(objectTypeUrl,
        reqTest.getPredefinedFormatRequirementTypeUrl(getProject()),
        getProject(), "artifact two");
    // Artifact two is the target of the first link.
    String requirementLocation01 =
      reqTest.postRequirement(model01, getProject(), 201);

    think();
    //
    // add a few more  artifacts for good measure
    // 
    
    // create a third requirement using the new format
    Model model02 =
      reqTest.createExampleArtifactTypeModel(objectTypeUrl,
        reqTest.getPredefinedFormatRequirementTypeUrl(getProject()),
        getProject(), "artifact three");
    // Artifact three is the target of the second link.
    String requirementLocation02 =
      reqTest.postRequirement(model02, getProject(), 201);

    think();
    
    // create a fourth requirement using the new format
    Model model03 =
      reqTest.createExampleArtifactTypeModel(objectTypeUrl,
        reqTest.getPredefinedFormatRequirementTypeUrl(getProject()),
        getProject(), "artifact four");
    // Artifact four is the source of the third link.
    String requirementLocation03 =
      reqTest.postRequirement(model03, getProject(), 201);

    think();
    //
    // done creating more artifacts
    // 
    
    // re-read the second requirement from the server
    model01 =
      BaseJenaServiceClient.getModel(requirementLocation01, repository,
        restMethodObject);

    // First link: artifact one to artifact two.
    Resource linkResource =
      LinkService20Test.makeSimpleLink(model00.createResource(
        requirementLocation00), linkTypeResource, model00
        .createResource(requirementLocation01), "");

    BaseJenaServiceClient.createModel(repository, restMethodObject,
      linkServiceUrl, linkResource.getModel(),
      HttpContentTypes.RdfXml.getMimeType());

    // The RestMethodObject is reused for all three posts, so each Location is read right after its
    // own createModel, before the next request.
    String linkUrl00 =
      (String) restMethodObject.getResponseHeaderAttributes().get(
        "Location");
    assertNotNull(linkUrl00);

    // second link from requirement 00 to requirement 02
    linkResource =
      LinkService20Test.makeSimpleLink(model00.createResource(
        requirementLocation00), linkTypeResource, model00
        .createResource(requirementLocation02), "");

    // Second link, artifact one to artifact three, gives artifact one two entries in its Link To
    // cell.
    BaseJenaServiceClient.createModel(repository, restMethodObject,
      linkServiceUrl, linkResource.getModel(),
      HttpContentTypes.RdfXml.getMimeType());

    String linkUrl01 =
      (String) restMethodObject.getResponseHeaderAttributes().get(
        "Location");
    assertNotNull(linkUrl01);

    // third link from  03 to 00
    linkResource =
      LinkService20Test.makeSimpleLink(model00.createResource(
        requirementLocation03), linkTypeResource, model00
        .createResource(requirementLocation00), "");

    // Third link: artifact four to artifact one, so artifact one also has a Link From entry.
    BaseJenaServiceClient.createModel(repository, restMethodObject,
      linkServiceUrl, linkResource.getModel(),
      HttpContentTypes.RdfXml.getMimeType());

    String linkUrl02 =
      (String) restMethodObject.getResponseHeaderAttributes().get(
        "Location");
    assertNotNull(linkUrl02);
    
    think();
    
    GridViewState state = new GridViewState();
    Params params = state.getParams();

    // Selects all four artifacts of the new type, ordered by identifier.
    String rql =
      "select R1\n" + "where\n" + "R1 is <"
        + objectTypeUrl
        + ">\n" + "order by R1.<"
        + RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI() + "> asc\n";

    String linkRql = "where\nR1 links R2\n";

    GridView view = buildGridView(state, rql, linkRql);

    view.addParams(params);

    // Parallel lists as in the cross-project test; entry i of each describes column i.
    List<String> expectedColumns = new ArrayList<String>();
    List<String> expectedColumnWidths = new ArrayList<String>();
    List<String> expectedDataTypes = new ArrayList<String>();

    // added in order of "link to", then "Link from"
    expectedColumns.add(linkTypeResource.getURI() + "_OBJ");
    expectedColumnWidths.add("50");
    expectedDataTypes.add("l");
    
    expectedColumns.add(linkTypeResource.getURI() + "_SUB");
    expectedColumnWidths.add("50");
    expectedDataTypes.add("l");
    
    expectedColumns.add(DCTerms.title.getURI());
    expectedColumnWidths.add("50");
    expectedDataTypes.add("s");


    // Column metadata must be set before toRdfXml, or it will not be in the exported view
    // definition.
    view.setClientData(expectedColumns.toArray(new String[0]),
      expectedDataTypes.toArray(new String[0]), expectedColumnWidths
        .toArray(new String[0]));

    byte[] contents = view.toRdfXml().getBytes();

    // performing export operation
    String exportServiceUrl = repository.getUrlString() + "export";

    Map<String, String> headerAttributes = newRequestHeaderAttributes();

    Map<String, String> formParameters = new HashMap<String, String>();

    // Terminology -- delimiter, used as csv field delimiter -- textDelimiter used by csv to enclose fields
    formParameters.put("delimiter", "@");
    formParameters.put("textDelimiter", "'");
    formParameters.put("exportFormat", "text/csv");
    formParameters.put("viewDefinition", new String(contents));
    // All artifacts and links are in getProject(), so only this one export is made.
    formParameters.put("resourceContext", getProject());

    RestResponse rrs = null;
    rrs =
      client.performMultipartFormPost(repository, exportServiceUrl,
        formParameters, headerAttributes);

    String contentType =
      (String) rrs.getResponseHeaders().get(
        "Content-Type");
    // Exact string match on the whole header, including ";charset=UTF-8".
    assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", contentType);

    byte[] receivedBytes = StreamUtil.toBytes(rrs.getStream());
    System.out.println("-->" + new String(receivedBytes) + "<--");

    // Delimiter characters match the "delimiter" and "textDelimiter" form parameters above.
    CsvStreamParser csvParser =
      new CsvStreamParser(new ByteArrayInputStream(receivedBytes),
        CharSet.Utf8, '@', '\'');

    // The first record is the header row, whose field texts give column positions.
    IRecord record = csvParser.nextRecord();
    //

    // header record
    //
    int count = 0;
    Iterator<IField> fieldIterator = record.iterator();
    IField field;

    // keep key (header name), value (index) pairs
    Map<String, Integer> headerMap = new HashMap<String, Integer>();
    while (fieldIterator.hasNext()) {
      field = fieldIterator.next();
      headerMap.put(field.getValue(CharSet.Utf8), Integer.valueOf(count));
      count++;
    }

    //
    // Records
    //

    List<String> expectedTitles = new ArrayList<String>();
    count = 0;
    CsvStreamParser.Record artifactRecord;
    // Reads data rows until nextRecord returns null; count ends as the number of rows.
    for (artifactRecord = csvParser.nextRecord(); artifactRecord != null; artifactRecord =
      csvParser.nextRecord(), count++) {

      // obtain field data, per record
      IField titleField =
        artifactRecord.getField(headerMap.get("Name").intValue());
      IField linkToField =
        artifactRecord.getField(headerMap.get("Link To").intValue());
      IField linkFromField =
        artifactRecord.getField(headerMap.get("Link From").intValue());

      String nameString = titleField.getValue(CharSet.Utf8);
      String linkFromString = linkFromField.getValue(CharSet.Utf8);
      String linkToString = linkToField.getValue(CharSet.Utf8);

      // Rows are matched by title, so the identifier order of rows does not matter.
      if ("artifact one".equals(nameString)) {
                
        // check that the link to string contains artifact two and three
        String[] tosList = linkToString.split("\n");
        // Artifact one has two outgoing links, so its Link To cell holds one line per link.
        String[] pair;
        List<String> linkTos = new ArrayList<String>();
        // For example, "a: artifact two\nb: artifact three" yields {"artifact two", "artifact
        // three"}. Each line needs a colon, or pair[1] throws ArrayIndexOutOfBoundsException.
        for (String to : tosList) {
          pair = to.split(":");
          linkTos.add(pair[1].trim());
        }
        assertTrue(linkTos.contains("artifact two"));
        assertTrue(linkTos.contains("artifact three"));
        
        // One incoming link, from artifact four, so the cell holds a single entry.
        pair = linkFromString.split(":");
        assertEquals("artifact four", pair[1].trim());
        
        expectedTitles.add("artifact one");
      }
      else if ("artifact two".equals(nameString)) {
        // Artifacts two and three have no outgoing links, so their Link To cell is the empty
        // string.
        assertEquals("", linkToString);
        // link from holds artifact one
        String[] pair = linkFromString.split(":");
        assertEquals("artifact one", pair[1].trim());
        
        expectedTitles.add("artifact two");
      }
      else if ("artifact three".equals(nameString)) {
        assertEquals("", linkToString);
        // link from holds artifact one
        String[] pair = linkFromString.split(":");
        assertEquals("artifact one", pair[1].trim());
        
        expectedTitles.add("artifact three");
      }      
      else if ("artifact four".equals(nameString)) {
        // check that the link to string contains artifact one
        String[] pair = linkToString.split(":");
        // Artifact four has one outgoing link, to artifact one.
        assertEquals("artifact one", pair[1].trim());
                
        // Nothing links to artifact four.
        assertEquals("", linkFromString);

        expectedTitles.add("artifact four");
      }
    }

    // header record - column count
    assertEquals(3 + 1 + 1, record.size()); // expected column count

    // one record per artifact
    assertEquals(4, count);

    // Together with the count of four, this proves each title appeared once and passed its checks.
    assertTrue(expectedTitles.contains("artifact one"));
    assertTrue(expectedTitles.contains("artifact two"));
    assertTrue(expectedTitles.contains("artifact three"));
    assertTrue(expectedTitles.contains("artifact four"));

  }
  
  /**
   * Each date test pairs a locale with an ICU time zone from the same region and delegates to
   * doDateFormats.
   */
  public void testDateFormats_UK()
    throws Exception
  {
    doDateFormats(Locale.UK, TimeZone.getTimeZone("Europe/London"));
  }
  
  public void testDateFormats_US()
    throws Exception
  {
    doDateFormats(Locale.US, TimeZone.getTimeZone("America/Chicago"));
  }
  
  public void testDateFormats_DE()
    throws Exception
  {
    doDateFormats(Locale.GERMANY, TimeZone.getTimeZone("Europe/Berlin"));
  }  
  
  /**
   * java.util.Locale has no constant for pt_BR or Russian, so those locales come from
   * GlobalizationUtils.getLocaleForIsoCode.
   */
  public void testDateFormats_pt_BR() throws Exception {
    doDateFormats(GlobalizationUtils.getLocaleForIsoCode("pt_BR"), TimeZone.getTimeZone("America/Sao_Paulo"));
  }

  public void testDateFormats_JP()
    throws Exception
  {
    doDateFormats(Locale.JAPAN, TimeZone.getTimeZone("Asia/Tokyo"));
  }

  public void testDateFormats_CN()
    throws Exception
  {
    doDateFormats(Locale.CHINA, TimeZone.getTimeZone("Asia/Shanghai"));
  }

  public void testDateFormats_RU()
    throws Exception
  {
    doDateFormats(GlobalizationUtils.getLocaleForIsoCode("ru"), TimeZone.getTimeZone("Europe/Moscow"));
  }

}
