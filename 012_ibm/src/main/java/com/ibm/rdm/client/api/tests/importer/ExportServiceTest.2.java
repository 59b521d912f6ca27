package com.ibm.rdm.client.api.tests.importer;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.LinkService20Test;
import com.ibm.rdm.client.api.tests.LinkTypeServiceClientTest;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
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

/**
 * Tests of the CSV export service. Each test creates a uniquely named artifact type with two
 * artifacts, links them, builds a grid view with link columns, posts it to the export endpoint and
 * parses the CSV it returns.
 */
public class ExportServiceTest extends ImporterTestBase {
		
	/**
	 * Links two artifacts with every well-known link type and exports them as link columns.
	 * 
	 * @throws Exception
	 */
	public void testWellKnownLinkColumn() throws Exception {
		// create a Object 
		String objectTypeName = "ObjectType " + System.currentTimeMillis();
		TestProjectTypeSystem tstProject = ProjectTypeSystemBuilder.buildProjectTypeSystem( repository,getProject());
		String requirements20Url = repository.getLinks20Url();
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqTest = new RequirementServiceTest();
		
		think();
		String xhtmlPrimaryText = reqTest.getPredefinedPrimaryTextUrl(getProject());
		assertNotNull(xhtmlPrimaryText);
		String formatArtifactType = reqTest.getPredefinedArtifactFormatDefinitionUrl(getProject());
		//create a new requirement type
		RestMethodObject rmo = createProjectContextRMO();
		rmo = new RestMethodObject();
		rmo.setResourceContext(getProject());
		String requirementTypeUrl = typeService.createObjectType(objectTypeName, rmo, new String[] {xhtmlPrimaryText,formatArtifactType});
		think();
		
		// create some sample artifacts
		Model model00 = reqTest.createExampleArtifactTypeModel(requirementTypeUrl,
				reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact one");
		
		String requirementLocation00 = reqTest.postRequirement(model00, getProject(), 201);
		think();
		model00 = BaseJenaServiceClient.getModel(requirementLocation00, repository, rmo);

		Model model01 = reqTest.createExampleArtifactTypeModel(requirementTypeUrl,
				reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact two");
		
		String requirementLocation01 = reqTest.postRequirement(model01, getProject(), 201);
		think();
		// link the two artifacts with each well-known link type (except External)
		
		for (RRMType.WellKnownLinkType wklt : RRMType.WellKnownLinkType.values()) {
			// This filter must stay identical to the one in the column loop below. Otherwise
			// columns would be requested for link types that were never linked, or links would
			// have no column, and the header count check would no longer hold.
			if (wklt.getResource() == null || wklt == RRMType.WellKnownLinkType.External)
				continue;
			
			Resource linkType = tstProject.getWellKnownType(wklt);
			// model00
			model01 = BaseJenaServiceClient.getModel(requirementLocation01, repository, rmo); // refresh to get the inverse link
			Resource link00 = LinkService20Test.makeSimpleLink((model00.createResource(requirementLocation00)),
					linkType, (model00.createResource(requirementLocation01)), "");
			BaseJenaServiceClient.createModel(repository, rmo, requirements20Url, link00.getModel(), HttpContentTypes.RdfXml.getMimeType());

			// rmo is reused for every request, so this Location is the one from the link just
			// created. A non-null value shows the link was accepted.
			String linkUrl00 = (String) rmo.getResponseHeaderAttributes().get("Location");
			assertNotNull(linkUrl00);
		}
		
		think();

		// get details for view definition
		GridViewState state = new GridViewState();
		Params params = state.getParams(); // get the params
		// Selects every artifact of the new type, sorted by Identifier ascending. For example:
		// "select R1 where R1 is <typeUrl> order by R1.<identifierUri> asc".
		String rql = new StringBuilder().append("select ").
				append("R1\n").
				append("where\n").
				append("R1 is <").
				append(requirementTypeUrl).
				append(">\n").
				append("order by R1.<").
				append(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI()).
				append("> asc\n").
				toString();

		// now build up the view definition based on the state and rql
		GridView vd = ImporterTestBase.buildGridView(state, rql, null);
		// make sure that we copy the values over - otherwise we lose them
		vd.addParams(params); // make sure we carry over any params

		// add the link columns under test
		List<String> ids = new ArrayList<String>();
		List<String> widths = new ArrayList<String>();
		List<String> columnTypes = new ArrayList<String>();
		
		for (RRMType.WellKnownLinkType wklt : RRMType.WellKnownLinkType.values()) {
			if (wklt.getResource() == null || RRMType.WellKnownLinkType.External == wklt )
				continue;
			
			Resource linkType = tstProject.getWellKnownType(wklt);

			// Each column id is the link type URI with "_BI" appended, so there is one link column
			// per linked type.
			ids.add(new StringBuilder().append(linkType.getURI()).append("_BI").toString());
			widths.add("50");
			columnTypes.add("l");
		}
		// The three arrays are parallel. Index i in each describes the same column, so they must
		// keep the same length and order.
		vd.setClientData(ids.toArray(new String[] {}), columnTypes.toArray(new String[] {}),
				widths.toArray(new String[] {}));

		// getBytes and new String below both use the platform default charset, so the view
		// definition round-trips unchanged into the form parameter.
		byte[] bytes2 = vd.toRdfXml().getBytes();

		// OK, now we have a view definition - let's export
		// ok, now build up the post
		String exportURL = new StringBuilder().append(repository.getUrlString()).append("export").toString();

		Map<String, String> responseHeaders = newRequestHeaderAttributes();
		Map<String, String> parameters = new HashMap<String, String>();
		// These delimiters must match the ones given to CsvStreamParser, or the response will not
		// split into the expected fields.
		parameters.put("delimiter", "@");
		parameters.put("textDelimiter", "'");
		parameters.put("exportFormat", "text/csv");
		parameters.put("viewDefinition", new String(bytes2));
		parameters.put("resourceContext", getProject());

		RestResponse rrs = client.performMultipartFormPost(repository, exportURL,
				parameters, responseHeaders);

		// now let's parse the results and see if they come back ok
		String responseType = (String) rrs.getResponseHeaders().get("Content-Type");
		// This is an exact string match, so the charset suffix must appear with no space before
		// it.
		assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", responseType);
		byte[] resultBodyBytes = StreamUtil.toBytes(rrs.getStream());
		System.out.println("-->" + new String(resultBodyBytes) + "<--");

		CsvStreamParser cp = new CsvStreamParser(new ByteArrayInputStream(resultBodyBytes), CharSet.Utf8, '@', '\'');
		// The first record is the header row. Every later record is one artifact.
		IRecord ir = cp.nextRecord();
		// Assert the records
		Iterator<IField> itr = ir.iterator();
		int cIndex = 0;
		Map<String, Integer> csvHeadersToIndex = new HashMap<String, Integer>();
		while (itr.hasNext()) {
			IField f = itr.next();
			String key = f.getValue(CharSet.Utf8);
	
			// Maps header text to column position. If two headers are the same, the later position
			// wins.
			csvHeadersToIndex.put(key, cIndex++);
		}

		List<IRecord> assertRecs = new ArrayList<IRecord>();
		CsvStreamParser.Record rd = cp.nextRecord();
		// nextRecord returns null once the body is exhausted.
		while (rd != null) {
			assertRecs.add(rd);

			rd = cp.nextRecord();
		}

		// One column per well-known link type with the one skipped type removed, plus two further
		// columns. For example, 10 types give 10 - 1 + 2 = 11 header fields.
		assertEquals(RRMType.WellKnownLinkType.values().length -1  + 2, ir.size());
		assertEquals(2, assertRecs.size()); //2 requirements
		
	}
	
	/**
	 * Exports link columns of a custom link type that has an RDF URI rather than a well known URI.
	 * 
	 * @throws Exception
	 */
	public void testLinkColumnWithRDFURI() throws Exception {
		// create an artifact type
		String objectTypeName = "ArtifactType " + System.currentTimeMillis();
		ProjectTypeSystemBuilder.buildProjectTypeSystem( repository,getProject());
		String requirements20Url = repository.getLinks20Url();
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqTest = new RequirementServiceTest();		
		think();
		String xhtmlPrimaryText = reqTest.getPredefinedPrimaryTextUrl(getProject());
		assertNotNull(xhtmlPrimaryText);
		String formatArtifactType = reqTest.getPredefinedArtifactFormatDefinitionUrl(getProject());
		//create a new requirement type
		RestMethodObject rmo = createProjectContextRMO();
		rmo = new RestMethodObject();
		rmo.setResourceContext(getProject());
		String requirementTypeUrl = typeService.createObjectType(objectTypeName, rmo, new String[] {xhtmlPrimaryText,formatArtifactType});
		think();
		//create sample artifacts
		Model model00 = reqTest.createExampleArtifactTypeModel(requirementTypeUrl,
				reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact one");
		
		String requirementLocation00 = reqTest.postRequirement(model00, getProject(), 201);
		assertNotNull(requirementLocation00);
		think();
		model00 = BaseJenaServiceClient.getModel(requirementLocation00, repository, rmo);

		Model model01 = reqTest.createExampleArtifactTypeModel(requirementTypeUrl,
				reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact two");
		
		String requirementLocation01 = reqTest.postRequirement(model01, getProject(), 201);
		assertNotNull(requirementLocation01);
		think();
		model01 = BaseJenaServiceClient.getModel(requirementLocation01, repository, rmo);
		String linkTypeName = String.valueOf("CustomLinkType_" + System.currentTimeMillis());
		String linkTypeInverseName = "ToLabel";
		String linkTypeDirectName = "FromLabel";
		String colUri = "http://myorg.com/xlmns/Link";
		rmo = new RestMethodObject();
		rmo.setResourceContext(getProject());
		LinkTypeServiceClientTest linkTypeService = new LinkTypeServiceClientTest();
		// The custom type is created with colUri and the two labels. The export is expected to use
		// those labels as the headers of its columns.
		String createdLinkTypeUri = linkTypeService.createCustomLinkType(linkTypeName, null, colUri,linkTypeInverseName, linkTypeDirectName, rmo);
		Resource createdLinkType = model00.createResource(createdLinkTypeUri);
		
		// One link from artifact one to artifact two. Both of its ends are exported, as the "_OBJ"
		// and "_SUB" columns.
		Resource link00 = LinkService20Test.makeSimpleLink((model00.createResource(requirementLocation00)),
				createdLinkType, (model01.createResource(requirementLocation01)), "");
		BaseJenaServiceClient.createModel(repository, rmo, requirements20Url, link00.getModel(), HttpContentTypes.RdfXml.getMimeType());
		String linkUrl00 = (String) rmo.getResponseHeaderAttributes().get("Location");
		assertNotNull(linkUrl00);
		
		think();

		// get details for view definition
		GridViewState state = new GridViewState();
		Params params = state.getParams(); // get the params
		String rql = new StringBuilder().append("select ").
				append("R1\n").
				append("where\n").
				append("R1 is <").
				append(requirementTypeUrl).
				append(">\n").
				append("order by R1.<").
				append(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI()).
				append("> asc\n").
				toString();
		
		// now build up the view definition based on the state and rql
		GridView vd = ImporterTestBase.buildGridView(state, rql, null);
			// make sure that we copy the values over - otherwise we lose them
		vd.addParams(params); // make sure we carry over any params	
		// add the object and subject link columns under test
		List<String> ids = new ArrayList<String>();
		List<String> widths = new ArrayList<String>();
		List<String> columnTypes = new ArrayList<String>();
		
		// The "_OBJ" column is expected back with the header linkTypeDirectName ("FromLabel"), in
		// the first position.
		ids.add(new StringBuilder().append( createdLinkType.getURI()).append("_OBJ").toString());
		widths.add("50");
		columnTypes.add("l");
		// The "_SUB" column is expected back with the header linkTypeInverseName ("ToLabel"), in
		// the second position.
		ids.add(new StringBuilder().append( createdLinkType.getURI()).append("_SUB").toString());
		widths.add("50");
		columnTypes.add("l");
	
		vd.setClientData(ids.toArray(new String[] {}), columnTypes.toArray(new String[] {}),
				widths.toArray(new String[] {}));

		byte[] bytes2 = vd.toRdfXml().getBytes();

		// OK, now we have a view definition - let's export
		// ok, now build up the post
		String exportURL = new StringBuilder().append(repository.getUrlString()).append("export").toString();

		Map<String, String> responseHeaders = newRequestHeaderAttributes();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("delimiter", "@");
		parameters.put("textDelimiter", "'");
		parameters.put("exportFormat", "text/csv");
		parameters.put("viewDefinition", new String(bytes2));
		parameters.put("resourceContext", getProject());

		RestResponse rrs = client.performMultipartFormPost(repository, exportURL,
				parameters, responseHeaders);

		// now let's parse the results and see if they come back ok
		String responseType = (String) rrs.getResponseHeaders().get("Content-Type");
		assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", responseType);
		byte[] resultBodyBytes = StreamUtil.toBytes(rrs.getStream());
		System.out.println("-->" + new String(resultBodyBytes) + "<--");

		CsvStreamParser cp = new CsvStreamParser(new ByteArrayInputStream(resultBodyBytes), CharSet.Utf8, '@', '\'');
		CsvStreamParser.Record r = cp.nextRecord();

		// Assert the records
		assertEquals(4, r.size());
		Iterator<IField> itr = r.iterator();
		int cIndex = 0;
		Map<String, Integer> csvHeadersToIndex = new HashMap<String, Integer>();
		
		while (itr.hasNext()) {
			IField f = itr.next();
			String v = f.getValue(CharSet.Utf8);		
			csvHeadersToIndex.put(v, cIndex++);
		
			// cIndex has already been incremented, so cIndex - 1 is the position of the current
			// field.
			switch (cIndex -1) {
				case 0: assertEquals(linkTypeDirectName,v);
					break;
				case 1:assertEquals(linkTypeInverseName,v);
					break;
				case 2: assertEquals("Artifact Type",v);
					break;
				case 3: assertEquals("id",v);
					break;
			}
		}
		
		List<IRecord> assertRecs = new ArrayList<IRecord>();
		CsvStreamParser.Record rd = cp.nextRecord();
		while (rd != null) {
			assertRecs.add(rd);

			rd = cp.nextRecord();
		}
	
		assertEquals(2, assertRecs.size()); //2 requirements
	}
	
	/**
	 * Making sure that OSLC types are exported properly.
	 * @throws Exception
	 */
	public void testBasicOslcLinkColumn() throws Exception {
		// Test objective: use export to verify that the OslcType is working
	
		// create a 'Object Type' 
		String objectTypeName = "ObjectType " + System.currentTimeMillis();
		ProjectTypeSystemBuilder.buildProjectTypeSystem( repository,getProject());
		String requirements20Url = repository.getLinks20Url();
		TypeServiceTest typeService = new TypeServiceTest();
		RequirementServiceTest reqTest = new RequirementServiceTest();
		
		think();
		String xhtmlPrimaryText = reqTest.getPredefinedPrimaryTextUrl(getProject());
		assertNotNull(xhtmlPrimaryText);
		String formatArtifactType = reqTest.getPredefinedArtifactFormatDefinitionUrl(getProject());
		//create a new requirement type
		RestMethodObject rmo = createProjectContextRMO();
		rmo = new RestMethodObject();
		rmo.setResourceContext(getProject());
		String objectTypeUrl = typeService.createObjectType(objectTypeName, rmo, new String[] {xhtmlPrimaryText,formatArtifactType});
		think();
		
		// create some sample artifacts
		Model model00 = reqTest.createExampleArtifactTypeModel(objectTypeUrl,
				reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact one");
		
		String requirementLocation00 = reqTest.postRequirement(model00, getProject(), 201);
		think();
		model00 = BaseJenaServiceClient.getModel(requirementLocation00, repository, rmo);

		Model model01 = reqTest.createExampleArtifactTypeModel(objectTypeUrl,
				reqTest.getPredefinedFormatRequirementTypeUrl(getProject()), getProject(), "artifact two");
		
		String requirementLocation01 = reqTest.postRequirement(model01, getProject(), 201);
		think();
	
		for(OSLCLinkType oslcLinkType : OSLCLinkType.values()){
			// The link is created with the project's type resolved from the OSLC URI. The column
			// below asks for the well-known OSLC URI itself, so the export has to map that URI
			// back to the project's type.
			String oslcLinkTypeInstanceUri = getSameAsTypeUrl(oslcLinkType.getWellKnownURI(),getProject());
			Resource oslcLinkTypesameAsAssociation = model00.createResource(oslcLinkTypeInstanceUri);
			// create Association using the sameAs type
			
			model01 = BaseJenaServiceClient.getModel(requirementLocation01, repository, rmo); // refresh to get the inverse link
			Resource link00 = LinkService20Test.makeSimpleLink((model00.createResource(requirementLocation00)),
					oslcLinkTypesameAsAssociation, (model00.createResource(requirementLocation01)), "");
	
			BaseJenaServiceClient.createModel(repository, rmo, requirements20Url, link00.getModel(), HttpContentTypes.RdfXml.getMimeType());
			String linkUrl00 = (String) rmo.getResponseHeaderAttributes().get("Location");
			assertNotNull(linkUrl00);

		}

		think();

		// get details for view definition
		GridViewState state = new GridViewState();
		Params params = state.getParams(); // get the params
		String rql = new StringBuilder().append("select ").
				append("R1\n").
				append("where\n").
				append("R1 is <").
				append(objectTypeUrl).
				append(">\n").
				append("order by R1.<").
				append(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI()).
				append("> asc\n").
				toString();

		// now build up the view definition based on the state and rql
		GridView vd = ImporterTestBase.buildGridView(state, rql, null);
		// make sure that we copy the values over - otherwise we lose them
		vd.addParams(params); // make sure we carry over any params

		// add some extra columns to test
		List<String> ids = new ArrayList<String>();
		List<String> widths = new ArrayList<String>();
		List<String> columnTypes = new ArrayList<String>();
		
		for (OSLCLinkType oslcLinkType : OSLCLinkType.values()) {
			// Unlike the other tests, the column id here is the bare well-known URI with no
			// suffix, and its column type is "s" rather than "l".
			ids.add(oslcLinkType.getWellKnownURI());
			widths.add("50");
			columnTypes.add("s");
		}
		vd.setClientData(ids.toArray(new String[] {}), columnTypes.toArray(new String[] {}),widths.toArray(new String[] {}));

		byte[] bytes2 = vd.toRdfXml().getBytes();

		// OK, now we have a view definition - let's export
		// ok, now build up the post
		String exportURL = new StringBuilder().append(repository.getUrlString()).append("export").toString();

		Map<String, String> responseHeaders = newRequestHeaderAttributes();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("delimiter", "@");
		parameters.put("textDelimiter", "'");
		parameters.put("exportFormat", "text/csv");
		parameters.put("viewDefinition", new String(bytes2));
		parameters.put("resourceContext", getProject());

		RestResponse rrs = client.performMultipartFormPost(repository, exportURL,
				parameters, responseHeaders);

		// now let's parse the results and see if they come back ok
		String responseType = (String) rrs.getResponseHeaders().get("Content-Type");
		assertEquals(HttpContentTypes.TextCsv.getMimeType() + ";charset=UTF-8", responseType);
		byte[] resultBodyBytes = StreamUtil.toBytes(rrs.getStream());
		System.out.println("-->" + new String(resultBodyBytes) + "<--");

		CsvStreamParser cp = new CsvStreamParser(new ByteArrayInputStream(resultBodyBytes), CharSet.Utf8, '@', '\'');


		IRecord ir = cp.nextRecord();
		// Assert the records
		Iterator<IField> itr = ir.iterator();
		int cIndex = 0;
		Map<String, Integer> csvHeadersToIndex = new HashMap<String, Integer>();
		while (itr.hasNext()) {
			IField f = itr.next();
			String key = f.getValue(CharSet.Utf8);
			
			csvHeadersToIndex.put(key, cIndex++);
		}

		List<IRecord> assertRecs = new ArrayList<IRecord>();
		CsvStreamParser.Record rd = cp.nextRecord();
		while (rd != null) {
			assertRecs.add(rd);
			rd = cp.nextRecord();
		}

		// This is a fixed count, not derived from OSLCLinkType.values().length. Adding or removing
		// an OSLCLinkType constant changes the header width and needs this value updated.
		assertEquals(15, ir.size());
		assertEquals(2, assertRecs.size()); //2 requirements were created
		
	}
}
