/*
 * Two integration tests for CSV export with link columns. Each creates a uniquely named object
 * type and artifacts of that type in the test project, and links an artifact either to an external
 * URL or to another artifact. Each then describes a grid view as RDF/XML and posts it to the
 * server's export endpoint. Finally it parses the returned CSV and checks the "Link To" and "Link
 * From" cells row by row. Both tests share the same order of steps and use the repository, client
 * and project supplied by ImporterTestBase.
 */
package com.ibm.rdm.client.api.tests.importer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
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
import java.util.Map;

public class ExportServiceTest extends ImporterTestBase {
	
	/**
	 * <p>
	 * Link artifact one to external url and export to CSV and verify
	 * </p>
	 * 
	 * @throws Exception
	 */
	public void testExternalLinkColumn() throws Exception {
		// External URL that becomes the object of the link; the export must later show this exact
		// string in the "Link To" cell of artifact one.
		String link = "http://www.sample-vendor.example";
		// The millisecond suffix makes the type name unique per run, so the row query on this type
		// sees only the artifacts made here; the row count asserted at the end depends on that.
		String tenseName = "ObjectType " + String.valueOf(System.currentTimeMillis());
		
		// The project's type system is built only to look up the well-known Link type used as the
		// link predicate and as the base of the column URIs.
		TestProjectTypeSystem _rrm = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		String linksUrl = repository.getLinks20Url();
		
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqService = new RequirementServiceTest();
		
		/* Get the builtin TextArtifact attribute def URI */
		think();
		String TextArtifact = reqService.getPredefinedPrimaryTextUrl(getProject());
		assertNotNull(TextArtifact);
		
		/* Get the builtin ArtifactFormatDefinition URI */
		String ArtifactFormatDefinition = reqService.getPredefinedArtifactFormatDefinitionUrl(getProject());
		
		/* Prepare a RestMethodObject for use with post. */
		RestMethodObject rmo = createProjectContextRMO();
		
		/* get the <Link> URI */
		Resource Link = _rrm.getWellKnownType(RRMType.WellKnownLinkType.Link);
		
		// A new project-scoped RestMethodObject is used for type creation and for the link post
		// below, whose response headers are then read back from this same object.
		rmo = new RestMethodObject();
		rmo.setResourceContext(getProject());
		
		// The new type carries the predefined primary text and format attribute definitions
		// fetched above.
		String tenseUrl = typeService.createObjectType(tenseName, rmo, 
				new String[] {TextArtifact, ArtifactFormatDefinition});
		
		/* create 1 requirement */

		/* Requirement 00 */
		think();
		Model model00 = reqService.createExampleArtifactTypeModel(tenseUrl,
				 reqService.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact one");
		// postRequirement is given 201 as the expected status of the create.
		String reqUrl00 = reqService.postRequirement(model00, getProject(), 201);

		/* link the requirement to the external url */

		think();
		Resource obj2 = model00.createResource(link);
		// Builds a link whose subject is the new requirement and whose object is the external URL,
		// with an empty string as the last argument, inside model00's graph.
		Resource link2 = LinkService20Test.makeSimpleLink(model00.createResource(reqUrl00), Link, obj2, "");
		BaseJenaServiceClient.createModel(repository, rmo, linksUrl,
				link2.getModel(), HttpContentTypes.RdfXml.getMimeType());
		// The link's URL comes from the Location header of the POST, which createModel leaves in
		// rmo's response headers.
		String linkUrl02 = (String) rmo.getResponseHeaderAttributes().get("Location");
		assertNotNull(linkUrl02);
		
		// Fixed three-second pause before the export query runs; the second test uses think() at
		// this point instead.
		Thread.sleep(3000);

		/* create the view that is used in the export tests */
		GridViewState state = new GridViewState();
		Params rqlParams = state.getParams();
		// RQL row query: selects every artifact of the new type, ordered ascending by the
		// well-known Identifier attribute.
		String rowQuery = "select R1\n" 
				+ "where\n" 
				+ "R1 is <" + tenseUrl + ">\n"
				+ "order by R1.<" + RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI() + "> asc\n";

		// Link query pairs each row artifact R1 with any R2 it links to.
		String linkQuery = 
				"where\n" +
				"R1 links R2\n";
		GridView view = buildGridView(state, rowQuery, linkQuery);

		view.addParams(rqlParams);
		List<String> uris = new ArrayList<String>();
		List<String> widths = new ArrayList<String>();
		List<String> types = new ArrayList<String>();

		// uris, widths and types are parallel lists: index i of each describes the same column, so
		// they must stay equal in length and order. Here that gives two link columns of type "l"
		// and one title column of type "s".
		uris.add(Link.getURI() + "_OBJ");
		widths.add("50");
		types.add("l");
		
		uris.add(Link.getURI() + "_SUB");
		widths.add("50");
		types.add("l");
		
		uris.add(DCTerms.title.getURI());
		widths.add("50");
		types.add("s");

		view.setClientData(uris.toArray(new String[] {}), types.toArray(new String[] {}), widths.toArray(new String[] {}));
		// The view's RDF/XML is turned into bytes and back to a String below, both times with the
		// platform default charset, to fill the viewDefinition form field.
		byte[] content = view.toRdfXml().getBytes();

		String url = repository.getUrlString() + "export";
		Map<String, String> requestHeaderAttributes = newRequestHeaderAttributes();
		Map<String,String> formParameters = new HashMap<String,String>();
		// The field delimiter '@' and text delimiter '\'' sent to the server must match the ones
		// passed to CsvStreamParser below, or fields would split wrongly.
		formParameters.put("delimiter", String.valueOf('@'));
		formParameters.put("textDelimiter", String.valueOf('\''));
		formParameters.put("exportFormat", "text/csv");
		formParameters.put("viewDefinition", new String(content));
		formParameters.put("resourceContext", getProject());
		
		RestResponse rrs = client.performMultipartFormPost(repository, url, formParameters, requestHeaderAttributes);
		String contentTypeHeader = (String) rrs.getResponseHeaders().get("Content-Type");
		// Exact string match, so the header must carry the charset parameter written exactly as
		// ";charset=UTF-8".
		assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", contentTypeHeader);
		
		byte[] bytes = StreamUtil.toBytes(rrs.getStream());
		String asString = new String(bytes);
		// Prints the raw CSV between markers to help diagnose a failed assertion.
		System.out.println("-->" + asString + "<--");
		CsvStreamParser parser = new CsvStreamParser(new ByteArrayInputStream(bytes), CharSet.Utf8, '@', '\'');
		
		CsvStreamParser.Record headerRecord = parser.nextRecord();

		Iterator<IField> iter;
		int count;
		// Maps each header text to its column position; if two headers had the same text, the
		// later position would win.
		Map<String, Integer> headers = new HashMap<String, Integer>();
		iter = headerRecord.iterator();
		count = 0;
		while (iter.hasNext()) {
			IField field = iter.next();
			headers.put(field.getValue(CharSet.Utf8), count);
			count++;
		}
		List<String> objects = new ArrayList<String>();
		CsvStreamParser.Record nextRecord = parser.nextRecord();
		count = 0;
		while (nextRecord != null) {
			// headers.get returns an Integer that is unboxed here, so a missing "Name", "Link To"
			// or "Link From" header throws NullPointerException and fails the test.
			int idx = headers.get("Name");
			int linkToIdx = headers.get("Link To");
			int linkFromIdx = headers.get("Link From");
			String name = nextRecord.getField(idx).getValue(CharSet.Utf8);
			String linkFrom = nextRecord.getField(linkFromIdx).getValue(CharSet.Utf8);
			String linkTo = nextRecord.getField(linkToIdx).getValue(CharSet.Utf8);
			
			// Only the "artifact one" row is checked; it has an outgoing link, so "Link From" must
			// be empty and "Link To" must hold the raw URL.
			if ("artifact one".equals(name)) {
				objects.add("artifact one");
				assertEquals("", linkFrom);
				assertEquals(link, linkTo);
			}

			nextRecord = parser.nextRecord();
			// count counts every data row, whatever its name, for the row-count check.
			count++;
		}
		
		// Five header fields are required, although only three client columns were configured
		// above.
		assertEquals(5, headerRecord.size());
		// Exactly one data row, because only one artifact has the fresh type.
		assertEquals(1, count);
		assertTrue(objects.contains("artifact one"));
	}

	/**
	 * <p>
	 * Link two artifacts, export to CSV and verify
	 * </p>
	 * 
	 * @throws Exception
	 */
	public void testArtifactExportWithLinkColumn() throws Exception {
		// Same unique-type setup as the first test; here two artifacts of the type are created and
		// linked to each other.
		String tenseName = "ObjectType " + String.valueOf(System.currentTimeMillis());
		
		TestProjectTypeSystem _rrm = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, getProject());
		String linksUrl = repository.getLinks20Url();
		
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqService = new RequirementServiceTest();
		
		/* Get the builtin TextArtifact attribute def URI */
		think();
		String TextArtifact = reqService.getPredefinedPrimaryTextUrl(getProject());
		assertNotNull(TextArtifact);
		
		/* Get the builtin ArtifactFormatDefinition URI */
		String ArtifactFormatDefinition = reqService.getPredefinedArtifactFormatDefinitionUrl(getProject());
		
		/* Prepare a RestMethodObject for use with post. */
		RestMethodObject rmo = createProjectContextRMO();
		
		/* get the <Link> URI */
		Resource Link = _rrm.getWellKnownType(RRMType.WellKnownLinkType.Link);
		
		rmo = new RestMethodObject();
		rmo.setResourceContext(getProject());
		
		String tenseUrl = typeService.createObjectType(tenseName, rmo, 
				new String[] {TextArtifact, ArtifactFormatDefinition});
		
		/* create 2 requirements */

		/* Requirement 00 */
		think();
		List<String> artifacts = new ArrayList<String>();
		Model model00 = reqService.createExampleArtifactTypeModel(tenseUrl,
				 reqService.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact one");
		String reqUrl00 = reqService.postRequirement(model00, getProject(), 201);

		think();
		// Re-reads artifact one from the server into model00, and the link resources below are
		// built in that model.
		model00 = BaseJenaServiceClient.getModel(reqUrl00, repository, rmo);
		
		/* Requirement 01 */
		Model model01 = reqService.createExampleArtifactTypeModel(tenseUrl,
				 reqService.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact two");
		String reqUrl01 = reqService.postRequirement(model01, getProject(), 201);
		think();
		artifacts.add(reqUrl00);
		artifacts.add(reqUrl01);
		
		/* link the requirements */

		Resource obj2 = model00.createResource(reqUrl00);
		// The subject is artifact two (reqUrl01) and the object is artifact one (reqUrl00). So
		// artifact two should show a "Link To" artifact one, and artifact one a "Link From"
		// artifact two.
		Resource link2 = LinkService20Test.makeSimpleLink(model00.createResource(reqUrl01), Link, obj2, "");
		BaseJenaServiceClient.createModel(repository, rmo, linksUrl,
				link2.getModel(), HttpContentTypes.RdfXml.getMimeType());
		String linkUrl02 = (String) rmo.getResponseHeaderAttributes().get("Location");
		assertNotNull(linkUrl02);
		
		think();

		/* create the view that is used in the export tests */
		GridViewState state = new GridViewState();
		Params rqlParams = state.getParams();
		String rowQuery = "select R1\n" 
				+ "where\n" 
				+ "R1 is <" + tenseUrl + ">\n"
				+ "order by R1.<" + RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI() + "> asc\n";

		String linkQuery = 
				"where\n" +
				"R1 links R2\n";
		GridView view = buildGridView(state, rowQuery, linkQuery);

		view.addParams(rqlParams);
		List<String> uris = new ArrayList<String>();
		List<String> widths = new ArrayList<String>();
		List<String> types = new ArrayList<String>();

		uris.add(Link.getURI() + "_OBJ");
		widths.add("50");
		types.add("l");
		
		uris.add(Link.getURI() + "_SUB");
		widths.add("50");
		types.add("l");
		
		uris.add(DCTerms.title.getURI());
		widths.add("50");
		types.add("s");

		view.setClientData(uris.toArray(new String[] {}), types.toArray(new String[] {}), widths.toArray(new String[] {}));
		// Passes an empty first array and both artifact URLs as the second argument of the view's
		// export options.
		view.setExportOptions(new String[] {}, artifacts.toArray(new String[]{}));
		byte[] content = view.toRdfXml().getBytes();

		String url = repository.getUrlString() + "export";
		Map<String, String> requestHeaderAttributes = newRequestHeaderAttributes();
		Map<String,String> formParameters = new HashMap<String,String>();
		formParameters.put("delimiter", String.valueOf('@'));
		formParameters.put("textDelimiter", String.valueOf('\''));
		formParameters.put("exportFormat", "text/csv");
		formParameters.put("viewDefinition", new String(content));
		formParameters.put("resourceContext", getProject());
		
		RestResponse rrs = client.performMultipartFormPost(repository, url, formParameters, requestHeaderAttributes);
		String contentTypeHeader = (String) rrs.getResponseHeaders().get("Content-Type");
		assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", contentTypeHeader);
		
		byte[] bytes = StreamUtil.toBytes(rrs.getStream());
		String asString = new String(bytes);
		System.out.println("-->" + asString + "<--");
		CsvStreamParser parser = new CsvStreamParser(new ByteArrayInputStream(bytes), CharSet.Utf8, '@', '\'');
		
		// The record is read through the IRecord interface here, whereas the first test uses the
		// concrete CsvStreamParser.Record type.
		IRecord headerRecord = parser.nextRecord();

		Iterator<IField> iter;
		int count;
		Map<String, Integer> headers = new HashMap<String, Integer>();
		iter = headerRecord.iterator();
		count = 0;
		while (iter.hasNext()) {
			IField field = iter.next();
			headers.put(field.getValue(CharSet.Utf8), count);
			count++;
		}
		List<String> objects = new ArrayList<String>();
		IRecord nextRecord = parser.nextRecord();
		count = 0;
		while (nextRecord != null) {
			int idx = headers.get("Name");
			int linkToIdx = headers.get("Link To");
			int linkFromIdx = headers.get("Link From");
			String name = nextRecord.getField(idx).getValue(CharSet.Utf8);
			String linkFrom = nextRecord.getField(linkFromIdx).getValue(CharSet.Utf8);
			String linkTo = nextRecord.getField(linkToIdx).getValue(CharSet.Utf8);
			
			if ("artifact one".equals(name)) {
				// split(":")[1] takes the text between the first and second colon, so a cell like
				// "12: artifact two" yields "artifact two" after trim(). A non-empty cell with no
				// colon would throw ArrayIndexOutOfBoundsException.
				assertEquals("artifact two", linkFrom.split(":")[1].trim());
				assertEquals("", linkTo);
				objects.add("artifact one");
			} else if ("artifact two".equals(name)) {
				assertEquals("", linkFrom);
				assertEquals("artifact one", linkTo.split(":")[1].trim());
				objects.add("artifact two");
			}
			
			nextRecord = parser.nextRecord();
			count++;
		}
		
		assertEquals(5, headerRecord.size());
		// Two data rows are expected, one per artifact of the fresh type; the contains checks then
		// confirm that both names were seen and checked.
		assertEquals(2, count);
		assertTrue(objects.contains("artifact one"));
		assertTrue(objects.contains("artifact two"));
		
	}

}
