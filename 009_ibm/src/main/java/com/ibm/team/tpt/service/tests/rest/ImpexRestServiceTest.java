/*
 * Integration tests for a REST import service that take XML project files from the test bundle's
 * resources and post them to the service endpoint. Each file is first posted with VALIDATE=TRUE to
 * learn its work item types, then imported for real, and the project is then fetched with a GET on
 * the returned Location and compared against values read from the source file. Static maps keyed
 * by resource file name carry state between tests: project area name, plan id, and the type
 * strings stored by validation. An import reads the types stored by an earlier validation of the
 * same file, so that validation must already have run in the suite.
 */
package com.ibm.team.tpt.service.tests.rest;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.rcp.dto.impl.DTO_ResolvedWorkItem2Impl;
import com.ibm.team.apt.internal.service.rest.ISnapshotRestService;
import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.rtc.common.service.tests.TeamServerDatabaseCreator;
import com.ibm.team.tpt.internal.service.impex.IImpexProxyService;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;
import com.ibm.team.tpt.service.tests.PlanningIntegrationTestCase;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.tests.TestUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ImpexRestServiceTest extends PlanningIntegrationTestCase {

	/**
	 * Wraps the suite so the wrapper's tearDown runs once, after every test has finished, rather
	 * than after each test.
	 */
	public static Test suite() {
		return new ImpexRestServiceTestSetup(new TestSuite(ImpexRestServiceTest.class));

	}

	private static class ImpexRestServiceTestSetup extends TestSetup {

		public ImpexRestServiceTestSetup(Test test) {
			super(test);
		}
		/**
		 * Nulls the static maps after the whole suite, so the next suite run rebuilds its fixture
		 * in setUp.
		 */
		@Override
		protected void tearDown() throws Exception {
			super.tearDown();
			tempPlanId = null;
			tempProjectAreaName = null;
			tempWorkItemTypes = null;
			tempTopLevelWorkItemTypes = null;
		}
	}



	/**
	 * Maps a resource file name to a plan item UUID string. It is seeded in setUp and, for "msp"
	 * imports, overwritten from the Location returned by the service.
	 */
	private static Map<String, String> tempPlanId = null;
	/**
	 * Maps a resource file name to the project area name used in query strings and permission
	 * grants.
	 */
	private static Map<String, String> tempProjectAreaName = null;
	/**
	 * Holds the Types text from a non-"msp" validation response. performPOST splits it on ";" and
	 * then ":", so it needs at least three ";" segments.
	 */
	private static Map<String, String> tempWorkItemTypes = null;
	/**
	 * Holds the topLevelWorkItems attribute from an "msp" validation response. It is kept
	 * URL-encoded and decoded in performPOST.
	 */
	private static Map<String, String> tempTopLevelWorkItemTypes = null;
	/**
	 * The lowercase path is read from validation responses; the capitalized path below is read
	 * from import responses.
	 */
	private static String projectPathSmall="/ProjectReport/project";
	private static String projectPathCaps="/ProjectReport/Project";

	private static final String PROCESS_DEFINITION_ID = "formalpm.process.ibm.com"; 

	public ImpexRestServiceTest() {
		this("Impex Rest Service Tests");
	}
	
	public ImpexRestServiceTest(String name) {
		super(name);
	}
	/**
	 * Points the server.uri system property at the test server and makes sure the test database
	 * exists before any test runs. The earlier value is restored afterwards, when there was one.
	 */
	@Override
	public void run(final TestResult result) {
		final String oldServerURI = System.setProperty("server.uri", TestUtils.getServerUri(false)); //$NON-NLS-1$
		try {
			TeamServerDatabaseCreator dbCreation = new TeamServerDatabaseCreator();
			dbCreation.checkDatabase(false, null);
			super.run(result);
		} finally {
			if (oldServerURI != null)
				System.setProperty("server.uri", oldServerURI);
		}
	}

	/**
	 * Builds the fixture only once per suite, because tempProjectAreaName stays non-null until the
	 * suite wrapper clears it.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();

		if (tempProjectAreaName == null) {

			// Creates a project area with a development line holding an iteration named
			// "iteration" and a team area named "teamArea". $.get later looks up those registered
			// names.
			IProjectArea projectArea = $.projectArea()
					.developmentLine($.developmentLine().iteration($.iteration("iteration")))
					.teamArea($.teamArea("teamArea"))
					.save();
			$.category().projectArea(projectArea).defaultTeamArea(
					(ITeamAreaHandle)$.get("teamArea")).save();

			// The plan is owned by the team area and scheduled in the iteration. Its UUID becomes
			// the Plan_ID for non-"msp" posts.
			IIterationPlanRecord planAPTTwoOh = $.plan().name(
					"TPT dev Overall").owner(
							(IProcessAreaHandle)$.get("teamArea")).iteration(
									(IIterationHandle)$.get("iteration")).save();
			tempProjectAreaName = new HashMap<String, String>();
			tempPlanId = new HashMap<String, String>();

			// Keys come from the "msp" file list, which also contains testImport01.xml, so the
			// multipart tests find a plan and project area under that name too.
			for (String fileName: filesToPost("msp")) {
				tempProjectAreaName.put(fileName, projectArea.getName());
				tempPlanId.put(fileName, planAPTTwoOh.getItemId().getUuidValue());
			}

		}
	}


	/**
	 * Runs a validation post for every multipart file. Each call asserts on the parsed response.
	 */
	public void testImpexValidateXML() throws Exception
	{
		String[] fileNames = filesToPost("multipart/form-data");

		if (fileNames.length > 0)
		{
			for(int counter=0; counter< fileNames.length; counter++)
			{
				performProjectPOSTValidate(fileNames[counter], "multipart/form-data");
			}
		}
		else
		{
			// Fails outright when no file is configured.
			assertTrue(false);
		}

	}

	/**
	 * Passes only when a SAXParseException escapes the validation path, whether from parsing the
	 * resource or the service's reply. Any other exception fails the test, and a normal return
	 * reaches the failing assert.
	 */
	public void testInvalidXMLCapture() throws Exception
	{
		try
		{
			performProjectPOSTValidate("DocumentBuilderFactoryTest.xml", "multipart/form-data");
		}
		catch(SAXParseException xe)
		{
			return;
		}
		assertTrue("Invalid XML was not captured.", false);
	}

	/**
	 * Performs a full import, snapshot-free GET check for each multipart file. It depends on types
	 * stored by validating the same file, which happens in testImpexValidateXML.
	 */
	public void testImpexRestPostForXML() throws Exception
	{
		String[] fileNames = filesToPost("multipart/form-data");

		if (fileNames.length > 0)
		{
			for(int counter=0; counter< fileNames.length; counter++)
			{
				performProjectPOST(fileNames[counter], "multipart/form-data");
			}
		}
		else
		{
			assertTrue(false);
		}
	}

	/**
	 * Validates and imports FP.xml, then retrieves the imported document again.
	 *  @throws Exception any unexpected exception
	 */
	public void _testFPImport() throws Exception {
		performProjectPOSTValidate("FP.xml", "msp");
		performProjectPOST("FP.xml", "msp");
	}




	/**
	 * "msp" yields two files; any other content type yields only testImport01.xml.
	 */
	private String[] filesToPost(String contentType) throws Exception
	{
		if (contentType.equals("msp"))
		{
			return new String[] {"testImport01.xml", "FP.xml"};
		}
		else
		{
			return new String[] {"testImport01.xml"};
		}
	}


	/**
	 * Posts the file and then takes the Location query string, which must come with status 201. It
	 * reads expected values from the unmodified resource, then GETs the service at "?"+Location
	 * and checks the reply. Returns the Location string.
	 */
	private String performProjectPOST(String fileName, String contentType) throws Exception
	{
		String loc = "";
		HttpResponse response;
		if (contentType.equals("msp"))
		{
			response = (HttpResponse) performPOST(getRestServiceUri(), fileName, contentType);
			// The "msp" Location is used as returned; the other branch URL-decodes it as UTF-8.
			loc = getLocForImpexURI(response, true);
		}
		else
		{
			response = (HttpResponse) performPOST(getRestServiceUri(), fileName, contentType);
			loc = URLDecoder.decode(getLocForImpexURI(response, false), "UTF-8");
		}
		
		Map<String, String[]> verifyParams = null;
		// Opens the resource afresh, because performPOST consumed its own stream. Expected values
		// therefore come from the original file, not the copy with the randomized name.
		InputStream body = FileLocator.openStream(Platform.getBundle("com.ibm.team.tpt.service.tests"),
		    	new Path("resources/" + fileName), false);
		Document doc = buildDocument(body, true);
		// Expected values are collected in "msp" mode whatever the content type.
		verifyParams = storeProjectParameters(doc, true);
		verifyParams.put("Location", new String[] {loc});
		
		String getUri =getRestServiceUri() + "?" +loc;
		
		// Recreates the maps if they are null, so the puts below cannot fail on a cleared map.
		if (tempProjectAreaName == null)
		{
			tempProjectAreaName = new HashMap<String, String>();
			tempPlanId = new HashMap<String, String>();
		}
		if (contentType.equals("msp"))
		{
			// Reads the Location as "key=value&key=value...". For example, "a=P1&b=123" stores P1
			// as the project area name and 123 as the plan id.
			tempProjectAreaName.put(fileName, loc.split("&")[0].split("=")[1]);
			tempPlanId.put(fileName, loc.split("&")[1].split("=")[1]);
		}
		
		if (contentType.equals("msp"))
		{ 
			try
			{
				// A failed permission grant is swallowed so that the snapshot and GET still run.
				addRoleAndAssignToCurrentUser(tempProjectAreaName.get(fileName));
			}
			catch(Exception e)
			{
				// ignored
			}
			
			// Creates a plan snapshot for the imported plan before the GET, which also carries
			// CLIENT=FP.
			createSnapshot(loc.split("&")[0].split("=")[1],loc.split("&")[1].split("=")[1]);
			getUri+="&CLIENT=FP";
		}
		performGET(getUri, verifyParams, true);
		
		return loc;
	}

	/**
	 * Reads the resource and gives its Name element a random suffix so each post creates a
	 * distinct project. It then chooses the query parameters and request style by content type.
	 */
	private Object performPOST(String serviceUrl, String fileName, String contentType) throws IOException, ParserConfigurationException, SAXException, TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException, TeamRepositoryException, URISyntaxException {
		InputStream body = FileLocator.openStream(Platform.getBundle("com.ibm.team.tpt.service.tests"),
		    	new Path("resources/" + fileName), false);
		Document doc = buildDocument(body, true);
		Object[] projectData = randomizeProjectName(doc);
		body = (InputStream) projectData[0];
		String projectName = (String) projectData[1];
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		// Drops everything from the first ".". For example, "Sample-42.xml" becomes "Sample-42".
		if (projectName.indexOf(".") != -1) 
		{
			projectName = projectName.substring(0, projectName.indexOf("."));
		}
		requestHeaders.put("Content-Type", contentType);
		if (contentType.equals("msp"))
		{
			// Takes the second ";" segment of the decoded top-level types, up to its ":". For
			// example, "a:x;b:y" gives "b", which is used for both the summary task and the task
			// mapping.
			String toplevelItems = URLDecoder.decode(tempTopLevelWorkItemTypes.get(fileName), "UTF-8");
			String mappedWorkItemType = toplevelItems.split(";")[1].split(":")[0];
			
			String parametersForMSPContent = "?ProcessDefinition=formalpm.process.ibm.com&MappedMSPSummaryTask="+ mappedWorkItemType + "&MappedMSPTask="+ mappedWorkItemType + "&Name="+projectName ;
			serviceUrl +=parametersForMSPContent;
			// "msp" content goes as a raw body with the Content-Type header rather than as
			// multipart.
			return doExecutePostAsNormal(serviceUrl, requestHeaders, body);
		}
		else
		{
			// Uses the second and third ";" segments. For example, "a:1;b:2;c:3" maps summary
			// tasks to "b" and tasks to "c".
			String workItemTypes = tempWorkItemTypes.get(fileName);
			String mappedSummaryTaskWorkItemType = workItemTypes.split(";")[1].split(":")[0];
			String mappedTaskWorkItemType = workItemTypes.split(";")[2].split(":")[0];
			// Name here is the fixture's project area name, not the randomized project name.
			String parametersForOtherContent = "?Plan_ID="+tempPlanId.get(fileName)+"&DateRangeOption=Import_dates&MappedMSPSummaryTask="+mappedSummaryTaskWorkItemType+"&MappedMSPTask="+mappedTaskWorkItemType+ "&Name="+tempProjectAreaName.get(fileName);
			serviceUrl +=parametersForOtherContent;
			
			//give permission
			try
			{
				addRoleAndAssignToCurrentUser(tempProjectAreaName.get(fileName));
			}
			catch(Exception e)
			{
				// ignored
			}
			
			
		}
		
		// Non-"msp" content is sent as a multipart upload.
		return doExecutePost(serviceUrl, body);
	}

	/**
	 * Posts with VALIDATE=TRUE, checks the shape of the reply and stores the type strings that the
	 * real import later needs.
	 */
	private void performProjectPOSTValidate(String fileName, String contentType) throws Exception
	{
		Document doc = null;
		// The type maps are created lazily on the first validation, since setUp does not create
		// them.
		if (tempWorkItemTypes == null)
		{
			tempWorkItemTypes = new HashMap<String, String>();
			tempTopLevelWorkItemTypes = new HashMap<String, String>();
		}

		if (contentType.equals("msp"))
		{
			HttpResponse response = (HttpResponse) performPOSTValidate(getRestServiceUri(), fileName, contentType);
			//Create a Document from the XML POST message.
			doc = buildDocument(response.getEntity().getContent(), true);

			//Get topLevel Workitems types and validate them.
			String topLevelWorkitems = ImpexUtil.retrieveDataList(doc, projectPathSmall).item(0).getAttributes().getNamedItem("topLevelWorkItems").getNodeValue();
			// A value of five characters or fewer counts as a failed validation.
			assertTrue(topLevelWorkitems.length() > 5);
			tempTopLevelWorkItemTypes.put(fileName, topLevelWorkitems);

			//Get all work item types.
			String allWorkitems = ImpexUtil.retrieveDataList(doc, projectPathSmall).item(0).getAttributes().getNamedItem("allWorkItems").getNodeValue();
			assertTrue(allWorkitems.length() > 5);
		}
		else
		{
			HttpResponse response = (HttpResponse) performPOSTValidate(getRestServiceUri(), fileName, contentType);
			//Create a Document from the XML POST message.
			doc = buildDocument(response.getEntity().getContent(), true);

			//Get Work Items types and validate them.
			String wiTypes = ImpexUtil.retrieveDataList(doc, "/Project/Types").item(0).getTextContent();
			assertTrue(wiTypes.length() > 5);
			tempWorkItemTypes.put(fileName, wiTypes);

			//Get file name
			ImpexUtil.retrieveDataList(doc, "/Project/FileName").item(0).getTextContent();

			//Get resources
			NodeList resources = ImpexUtil.retrieveDataList(doc, "/Project/Resources/Resource");
			int resourceCount = resources.getLength();
			// The reply must list at least one Resource.
			assertTrue(resourceCount>0);
		}
	}


	/**
	 * Shares performPOST's randomizing steps but adds VALIDATE=TRUE. Both branches post as
	 * multipart.
	 */
	private Object performPOSTValidate(String serviceUrl, String fileName, String contentType) throws IOException, ParserConfigurationException, SAXException, TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException, TeamRepositoryException, URISyntaxException {

		InputStream body = FileLocator.openStream(Platform.getBundle("com.ibm.team.tpt.service.tests"),
		    	new Path("resources/" + fileName), false);
		Document doc = buildDocument(body, true);
		Object[] projectData = randomizeProjectName(doc);
		body = (InputStream) projectData[0];
		String projectName = (String) projectData[1];

		HashMap<String, String> requestHeaders = new HashMap<String, String>();

		if (projectName.indexOf(".") != -1) 
		{
			projectName = projectName.substring(0, projectName.indexOf("."));
		}
		requestHeaders.put("Content-Type", contentType);

		if (contentType.equals("msp"))
		{
			// Validation uses fixed "task" mappings, because the real types are what this call is
			// meant to discover.
			String parametersForMSPContent = "?ProcessDefinition=formalpm.process.ibm.com&VALIDATE=TRUE&MappedMSPSummaryTask=task&MappedMSPTask=task&Name="+projectName;
			serviceUrl +=parametersForMSPContent;
			return doExecutePost(serviceUrl, body);
		}
		else
		{
			// Plan_ID and Name come from the maps seeded in setUp. For a file not seeded there,
			// both render as "null".
			String parametersForOtherContent = "?Plan_ID="+tempPlanId.get(fileName)+ "&VALIDATE=TRUE&Name="+tempProjectAreaName.get(fileName);
			serviceUrl +=parametersForOtherContent;
		}

		return doExecutePost(serviceUrl, body);
	}

	/**
	 * Sends the body as a single multipart part named FileContent, typed text/xml. The entity
	 * supplies the multipart Content-Type with its boundary.
	 */
	private HttpResponse doExecutePost(String serviceUrl, InputStream body) throws TeamRepositoryException, URISyntaxException, IOException, ClientProtocolException {
		MultipartEntity entity = new MultipartEntity();
		InputStreamBody bodyPart = new InputStreamBody(body, "text/xml", "MSPSampleFIle");
		entity.addPart("FileContent", bodyPart);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serviceUrl);
		// Every request identifies itself with the same user id header.
		httppost.addHeader("X-com-ibm-team-userid", "ADMIN");
		httppost.setEntity(entity);
		return httpClient.execute(httppost);
	}
	
	/**
	 * Adds the caller's headers, including Content-Type, after the user id header.
	 */
	private HttpResponse doExecutePostAsNormal(String serviceUrl, Map<String, String> requestHeaders, InputStream body) throws TeamRepositoryException, URISyntaxException, IOException, ClientProtocolException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serviceUrl);
		httppost.addHeader("X-com-ibm-team-userid", "ADMIN");
		for (Map.Entry<String, String> entry : requestHeaders.entrySet())
			httppost.addHeader(entry.getKey(), entry.getValue());
		
		// The body is the ByteArrayInputStream from randomizeProjectName, whose available() equals
		// its full length, so the declared length covers the whole document.
		httppost.setEntity(new InputStreamEntity(body, body.available()));
		return httpClient.execute(httppost);
	}

	/**
	 * Checks the links in an "msp" import reply: the plan link, the export link and, when tasks
	 * exist, the links on the first Task.
	 */
	private void validateFPPostOutput(Document doc)
	{
		//Get Plan Uri.
		String planUri = ImpexUtil.retrieveDataList(doc, projectPathCaps).item(0).getAttributes().getNamedItem("planHref").getNodeValue();
		assertTrue(planUri.contains("resource/itemOid/com.ibm.team.apt.IterationPlanRecord/"));

		String exportUri = ImpexUtil.retrieveDataList(doc, projectPathCaps).item(0).getAttributes().getNamedItem("exportPlanHref").getNodeValue();
		assertTrue(exportUri.contains("PROJECT_ID="));

		//Check workItemHref
		NodeList tasks = ImpexUtil.retrieveDataList(doc, projectPathCaps+"/"+"Tasks"+"/"+"Task");
		// A reply with no Task elements skips the per-task checks.
		if (tasks!= null && tasks.getLength()>0)
		{
			String wiHRef = ImpexUtil.retrieveDataList(doc, projectPathCaps+"/"+"Tasks"+"/"+"Task").item(0).getAttributes().getNamedItem("workItemHref").getNodeValue();
			assertTrue(wiHRef.contains("resource/itemName/com.ibm.team.workitem.WorkItem/"));

			//Check for backlinkhref
			String bnHRef = ImpexUtil.retrieveDataList(doc, projectPathCaps+"/"+"Tasks"+"/"+"Task").item(0).getAttributes().getNamedItem("fpHref").getNodeValue();
			assertTrue(bnHRef != null);	
		}
	}
	
	/**
	 * Requires status 201 and a non-empty Location header, then parses the reply body and checks
	 * it according to isFP.
	 */
	private String getLocForImpexURI(HttpResponse response, boolean isFP) throws Exception
	{
		String loc = "";

		assertTrue(response.getStatusLine().getStatusCode() == 201);

		Header[] headers = response.getAllHeaders();

		// If several Location headers arrive, the loop keeps the last one.
		for (Header header : headers)
		{
			if (header.getName().equals("Location"))
			{
				loc = header.getValue();
			}
		}
		assertFalse(loc.equals(""));

		Document doc = getDocumentFromString(getStringFromInputStream(response.getEntity().getContent()));
		if (isFP)
		{
			validateFPPostOutput(doc);
		}
		else
		{
			validateXMLPost(doc);
		}
		return loc;
	}

	/**
	 * Only checks that both links are longer than three characters, not their form.
	 */
	private void validateXMLPost(Document doc)
	{
		//Get plan href
		String planUri = ImpexUtil.retrieveDataList(doc, projectPathCaps).item(0).getAttributes().getNamedItem("planHref").getNodeValue();
		assertTrue(planUri.length() > 3);

		String exportUri = ImpexUtil.retrieveDataList(doc, projectPathCaps).item(0).getAttributes().getNamedItem("exportPlanHref").getNodeValue();
	    assertTrue(exportUri.length() > 3);
	}

	/**
	 * Fetches the URI, which must answer with status 200, and checks the body against the expected
	 * values.
	 */
	private void performGET(String myURI, Map<String, String[]> verifyParams, boolean mspResponse) throws Exception
	{
		String response =performGET(myURI);
		validateResponse(response, verifyParams, mspResponse, myURI);
	}

	/**
	 * Collects values from the source file to look for in the GET reply. In "msp" mode this is
	 * HyperlinkAddress and Manager text plus the State extended attribute of the first Task;
	 * otherwise it adds Notes.
	 */
	private Map<String, String[]> storeProjectParameters(Document doc, boolean mspResponse) {
		Map<String, String[]> params = new HashMap<String, String[]>();
		
		int i =0;
		if (mspResponse)
		{
			storeTag(doc, "HyperlinkAddress", params);
			storeTag(doc, "Manager", params);
			// Requires at least one Task element, because item(0) is used directly.
			NodeList nodes = doc.getElementsByTagName("Task").item(0).getChildNodes();
			
			for (i = 0; i< nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				if (node.getNodeName().equals("ExtendedAttribute"))
				{
					NodeList attributes = node.getChildNodes();
					for (int j=0; j < attributes.getLength(); j++)
					{
						Node attribute = attributes.item(j);
						// For example, children Alias "state" followed later by Value "Open" store
						// Alias=["state"] and Value=["Open"]. Only the first Value after the alias
						// is taken.
						if (attribute.getNodeName().equals("Alias") && attribute.getTextContent().equalsIgnoreCase("State")) //case insensitive check
						{
							params.put("Alias", new String[]{attribute.getTextContent()});
							
							//get the value in next attribute
							for  (int k=j+1; k < attributes.getLength(); k++)
							{
								Node valAttribute = attributes.item(k);
								if (valAttribute.getNodeName().equals("Value"))
								{
									params.put("Value", new String[]{valAttribute.getTextContent()});
									break;
								}
							}
						}
					}
					
					//we are done for msp, return
					return params;
				}
			}
			
		}
		else
		{
			storeTag(doc, "HyperlinkAddress", params);
			storeTag(doc, "Manager", params);
			storeTag(doc, "Notes", params);
		}
		return params;
		
	}

	/**
	 * Stores the first child's text of each element with this tag, in document order. Each such
	 * element must have a child node. A tag that does not occur adds no key at all, rather than an
	 * empty array.
	 */
	private void storeTag(Document doc, String nodeName, Map<String, String[]> params) {
		String[] nodes = null;
		NodeList noteNodes  = doc.getElementsByTagName(nodeName);
		if (noteNodes.getLength() > 0)
		{
			nodes = new String[noteNodes.getLength()];
			for (int i=0; i < noteNodes.getLength(); i++)
			{
				nodes[i] =	noteNodes.item(i).getFirstChild().getNodeValue();
			}
		}
		if (nodes != null)
			params.put(nodeName, nodes);
	}

	/**
	 * Both response kinds are checked by validateMSPResponse.
	 */
	private void validateResponse(String response,
			Map<String, String[]> verifyParams, boolean mspResponse, String myURI) throws Exception {
			validateMSPResponse(response, verifyParams, myURI);

	}

	
	/**
	 * Uses plain substring checks on the reply text rather than parsing it.
	 */
	private void validateMSPResponse(String response, Map<String, String[]> verifyParams, String myURI) throws IOException {
		assertTrue(response.contains("<Project xmlns:msp"));
		if (verifyParams.containsKey("HyperlinkAddress"))
		{
			String[] links = verifyParams.get("HyperlinkAddress");
			// Starts at index 1, so links[0] is not looked for. With three links, only links[1]
			// and links[2] must appear as "<Value>…</Value>".
			for (int i=1; i < links.length; i++)
			{
				assertTrue(response.contains("<Value>"+links[i]+"</Value>"));
			}
		}
		return;
	}
	
	/**
	 * Builds a JSON snapshot request for the imported plan and posts it through the snapshot
	 * service directly, not over HTTP. The request carries the plan's and iteration's item and
	 * state ids, fixed capacity and rollup figures, and one entry per planned work item.
	 */
	private void createSnapshot(String projectAreaName, String planId) throws Exception 
	{
		IIterationPlanRecord fPlan = getImpexProxyService().getIterationPlan(planId);
		
		String planItemId = fPlan.getItemId().getUuidValue();
		String planStateId = fPlan.getStateId().getUuidValue();
		
		IIteration iteration = getImpexProxyService().getIteration(fPlan.getIteration().getItemId().getUuidValue());
		String processItemItemId = iteration.getItemId().getUuidValue();
		String processItemStateId= iteration.getStateId().getUuidValue();		
		
		
        // Fixed figures: capacity 20, work 24, all counts zero.
        int teamCapacity = 20;
        int work = 24;
        int workCompleted = 0;
        int estimatedCount = 0;
        int openCount = 0;
        int inProgressCount = 0;
        int resolvedCount = 0;
        
        JSONObject param = new JSONObject();
        param.put("name", "SnapshotOne");
        
        JSONObject rollUp = new JSONObject();
        rollUp.put("work", work);
        rollUp.put("workCompleted", workCompleted);
        rollUp.put("estimatedCount", estimatedCount);
        // openCount is sent under the "newCount" key.
        rollUp.put("newCount", openCount);
        rollUp.put("inProgressCount", inProgressCount);
        rollUp.put("resolvedCount", resolvedCount);
        
        JSONObject planJson = new JSONObject();
        planJson.put("itemId", planItemId);
        planJson.put("stateId", planStateId);
        param.put("planItem", planJson);
        
        JSONObject piJson = new JSONObject();
        piJson.put("itemId", processItemItemId);
        piJson.put("stateId", processItemStateId);
        piJson.put("teamCapacity", teamCapacity);
        piJson.put("estimateRollUp", rollUp);
        param.put("processItem", piJson);
        
        JSONArray workItems = new JSONArray();
        IProjectAreaHandle projectArea = getImpexProxyService().getProjectArea(projectAreaName);
        // Each returned object is cast to DTO_ResolvedWorkItem2Impl to reach its work item.
        Object[] objs = getImpexProxyService().getPlannedWorkItems(projectArea.getItemId().getUuidValue(), fPlan);
        for (Object wiDTO : objs) {
            IWorkItem wi = ((DTO_ResolvedWorkItem2Impl)wiDTO).getWorkItem();
            JSONObject workItemJson = new JSONObject();
            workItemJson.put("itemId", wi.getItemId().getUuidValue());
            workItemJson.put("stateId", wi.getStateId().getUuidValue());
            // All four schedule dates use the work item's creation time in milliseconds.
            workItemJson.put("scheduledStart", wi.getCreationDate().getTime());
            workItemJson.put("scheduledEnd", wi.getCreationDate().getTime());
            workItemJson.put("actualStart", wi.getCreationDate().getTime());
            workItemJson.put("actualEnd", wi.getCreationDate().getTime());
            workItemJson.put("duration", wi.getDuration());
            // The same rollup object is attached to the process item and to every work item.
            workItemJson.put("estimateRollUp", rollUp);
            workItems.add(workItemJson);
        }
        param.put("workItems", workItems);
        
        param.put("type", "com.ibm.team.apt.plansnapshot.planned");
        
        ISnapshotRestService.SnapshotCreateParams params = new ISnapshotRestService.SnapshotCreateParams();
        params.jsonValue = param.toString();
        getSnapshotRestService().postCreateSnapshot(params);		
	}

	/**
	 * Callers append a "?" query string to this base.
	 */
	private String getRestServiceUri() {
		return TestUtils.getServerUri(false) + "service/com.ibm.team.tpt.common.internal.IImpexService";
	}
	
	private String getRepositoryURI() {
		return getRepositoryURL();
	}
	

	/**
	 * Rewrites the first Name element in place, then serializes the modified document. Returns the
	 * new XML as a stream together with the new name. The name must contain a ".", or substring
	 * throws.
	 */
	private Object[] randomizeProjectName(Document doc) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException {
		
		    Node node = doc.getElementsByTagName("Name").item(0);
		 	String name = node.getTextContent();
		 	name = name.substring(0,name.indexOf("."));
		 	Random rand = new Random();
			// nextInt may be negative. For example, "Sample.xml" can become "Sample-42.xml".
			name = name.concat(String.valueOf(rand.nextInt()));
			name = name+".xml";
			node.setTextContent(name);
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			StreamResult streamResult = new StreamResult(outputStream);
			transformer.transform(source, streamResult);
			InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

			Object[] projectData = {inputStream, name};
			return projectData;
	}

	/**
	 * Uses a parser from SecureDocumentBuilderFactory instead of the default factory. nsAware
	 * controls namespace handling.
	 */
	private Document buildDocument(InputStream is, boolean nsAware) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(nsAware);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    Document doc = db.parse(is);
	    return doc;
	}
    
    private void addRoleAndAssignToCurrentUser(String projectAreaName) throws Exception{
    	getImpexProxyService().modifyPermissionforProjectArea(projectAreaName);
    }
	private  IImpexProxyService  getImpexProxyService()
	{
		return (IImpexProxyService) getService(IImpexProxyService.class);
	}
	
    private ISnapshotRestService getSnapshotRestService() {
        return (ISnapshotRestService) getService(ISnapshotRestService.class);
    }
    
    /**
     * Parses a string by encoding it as UTF-8, always namespace-aware.
     */
    private Document getDocumentFromString(String inputString) throws Exception {
    	
        DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        
        Document document = db.parse(new ByteArrayInputStream(inputString.getBytes("UTF-8")));
        
        return document;
    }
  
    /**
     * Reads the stream to its end and decodes the bytes as UTF-8. An empty stream gives "".
     */
    private String getStringFromInputStream(InputStream in) throws IOException {
        
    	//Use buffered stream for large files
        byte[] buffer     =   null;
        int bufferLengthOfBytesRead     =   0;
        byte[] totalBytesRead            =   {};
        int totalLengthOfBytesRead       =   0;
        
        BufferedInputStream iStream = new BufferedInputStream(in); 
        
        //buffer of at least 8K, or a third of the available bytes if that is larger
        final int theBufferSize     = 8192 > iStream.available()/3 ? 8192 : iStream.available()/3;       
        
        buffer = new byte[theBufferSize];      
        while ((bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
            totalLengthOfBytesRead   += bufferLengthOfBytesRead;
            final byte[] totalBytesReadPrev = totalBytesRead;
            // Each chunk reallocates the total array to the new length and copies the old bytes
            // and then the chunk, so the bytes stay in read order.
            totalBytesRead  = new byte[totalLengthOfBytesRead];
            System.arraycopy(totalBytesReadPrev, 0, totalBytesRead, 0, totalBytesReadPrev.length);
            System.arraycopy(buffer, 0, totalBytesRead, totalBytesReadPrev.length, bufferLengthOfBytesRead);
        }
        return new String(totalBytesRead, "UTF-8");
    }

	/**
	 * Sends a GET with the user id header and reads the body before asserting a 200 status.
	 */
	private String performGET(String myURI) throws Exception {
		Location loc = Location.location(new URI(myURI));
		loc = Location.location(loc, getRepositoryURI(), null);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(myURI);
		httpget.addHeader("X-com-ibm-team-userid","ADMIN");
		HttpResponse response = httpClient.execute(httpget);

		String responseString = getStringFromInputStream(response.getEntity().getContent());
		assertTrue(response.getStatusLine().getStatusCode() == 200);
		return responseString;
	}


}
