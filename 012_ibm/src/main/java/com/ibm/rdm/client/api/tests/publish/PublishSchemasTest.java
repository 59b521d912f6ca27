/*
 * Tests the publish REST interface of a repository server. Before each test, setUp creates a
 * repository and then fetches or creates the fixture's project. Each test asks PublishFixture for
 * a URL, fetches it with getResourceResponse and asserts on the result. Paged feeds are walked the
 * same way in several tests: each page is saved to a numbered file, and the next page URL is read
 * back from that saved file until a null or blank URL ends the loop. Validation compiles each
 * context's saved schema and checks every saved page against it, while the version-label tests
 * wrap the artifacts on saved pages in ReportResource and compare their labels with revisions
 * feeds.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.util.CharUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PublishSchemasTest extends ReportTestCase {
	/**
	 * Xerces feature URI. When it is set, the schema factory loads every schemaLocation given for
	 * a namespace instead of only the first one, so types spread over several imported files of
	 * one namespace all resolve.
	 */
	private static final String FEAT_ALL_SCHEMAS = "http://apache.org/xml/features/honour-all-schemaLocations"; //$NON-NLS-1$

	/**
	 * One fixture per test instance, built with this test as owner; every test gets its URLs, file
	 * dumps and server-side lookups through it.
	 */
	private PublishFixture publish = new PublishFixture(this);

	@Override
	protected void setUp() throws Exception {
		// Runs before every test, and the order matters: a repository is created first, and only
		// then is the fixture's project fetched, or created when it is not present.
		createRepository();
		publish.getJKEProjectCreateIfNotPresent();
	}

	/**
	 * Just to verify that publish URL works
	 * 
	 * @throws Exception
	 */
	public void testAuthentication() throws Exception {
		String url = publish.getPublishUrl();
		assertNotNull(url);
		assertFalse(url.isEmpty());
		System.out.println("Checking authentication by getting " + url); //$NON-NLS-1$
		// Only the status code is checked, so any readable body passes as long as the server
		// answers 200 for the publish URL.
		RestResponse response = getResourceResponse(url);
		assertEquals(200, response.getResponseCode());
	}

	public void testPublishVersion() throws Exception {
		String url = publish.getPublishVersionUrl();
		assertNotNull(url);
		assertFalse(url.isEmpty());
		System.out.println("Getting publish version");
		RestResponse response = getResourceResponse(url);
		assertEquals(200, response.getResponseCode());
		InputStream stream = response.getStream();
		assertNotNull(stream);
		Document xml = XMLUtil.parse(stream, false);
		assertNotNull(xml);

		// The version document is expected to have a dataSource root element whose attributes
		// carry appId, vMajor and vMinor; a missing attribute fails at the matching assertNotNull.
		Node root = XPathParser.findNode("/dataSource", xml);
		assertNotNull(root);
		assertTrue(root.hasAttributes());
		NamedNodeMap attributes = root.getAttributes();
		assertTrue(attributes.getLength() > 0);
		
		Node appId = attributes.getNamedItem("appId");
		assertNotNull(appId);
		String id = appId.getTextContent();
		assertNotNull(id);
		// The value is trimmed first, so whitespace around the attribute value does not break the
		// comparison.
		assertTrue("RRC".equals(id.trim()));
		System.out.println("App: " + id);
		

		Node major = attributes.getNamedItem("vMajor");
		assertNotNull(major);
		String majorVer = major.getTextContent();
		assertNotNull(majorVer);
		// parseInt throws NumberFormatException on non-numeric text, which ends the test with an
		// error rather than an assertion failure. The major version must be at least 1, while the
		// minor version may be 0, so "1" and "0" pass but "0" and "5" fail.
		int majorN = Integer.parseInt(majorVer);
		assertTrue(majorN > 0);
		System.out.println("vMajor: "+majorN);
		
		Node minor = attributes.getNamedItem("vMinor");
		assertNotNull(minor);
		String minorVer = minor.getTextContent();
		assertNotNull(minorVer);
		int minorN = Integer.parseInt(minorVer);
		assertTrue(minorN>=0);
		System.out.println("vMinor: "+minorN);
	}

	public void testGetPublishSchemas() throws Exception {

		// Unlike the tests below, no context is skipped here: every APIContexts value gets its
		// schema fetched and saved as the context name plus ".xsd", such as resources.xsd.
		for (PublishFixture.APIContexts context : PublishFixture.APIContexts.values()) {
			String schemaUrl = publish.getMetadataUrl(context);
			assertNotNull(schemaUrl);
			System.out.println("Requesting " + schemaUrl); //$NON-NLS-1$
			// The status code is not asserted. The test only requires a stream and a non-empty
			// saved file.
			RestResponse restResponse = getResourceResponse(schemaUrl);
			InputStream schemaResponse = restResponse.getStream();
			assertNotNull(schemaResponse);

			File schema = publish.dumpStreamAsFile(schemaResponse, context.name() + ".xsd"); //$NON-NLS-1$
			assertNotNull(schema);
			assertTrue(schema.exists());
			assertTrue(schema.length() > 0);
			System.out.println("Schema saved to " + schema.getAbsolutePath()); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the response pages of each context to files
	 * @throws Exception
	 */
	public void testGetPublishResponses() throws Exception {
		for (PublishFixture.APIContexts context : PublishFixture.APIContexts.values()) {
			// The comments, revisions and reviews contexts are skipped, so their feeds are never
			// fetched by this test.
			if ((PublishFixture.APIContexts.comments.equals(context))
					|| (PublishFixture.APIContexts.revisions.equals(context))
					|| (PublishFixture.APIContexts.reviews.equals(context))) {
				System.out.println("Skipping " + context);
				continue;
			}
			// Page counter, incremented before use in the file name, so the pages of a context are
			// saved as resources1.xml, resources2.xml and so on.
			int dataPageNo = 0;
			String contextUrl = publish.getContextSimpleUrl(context);
			assertNotNull(contextUrl);
			// Feeds could have multiple pages
			while (!CharUtil.isNullOrBlank(contextUrl)) {
				System.out.println("Requesting " + contextUrl); //$NON-NLS-1$
				RestResponse restResponse = getResourceResponse(contextUrl);
				InputStream responseStream = restResponse.getStream();
				assertNotNull(responseStream);

				File contextResponse = publish.dumpStreamAsFile(responseStream, context.name() + ++dataPageNo + ".xml"); //$NON-NLS-1$
				assertNotNull(contextResponse);
				assertTrue(contextResponse.exists());
				assertTrue(contextResponse.length() > 0);
				System.out.println("Contents saved to " + contextResponse.getAbsolutePath()); //$NON-NLS-1$
				// The next page URL is read from the saved page. A null or blank result ends the
				// loop for this context, and a single-page feed runs the body once.
				contextUrl = PublishFixture.getNextPageUrl(contextResponse);
			}
		}
	}

	/** 
	 * This test gets each context schema, retrieves the content and validates it against the schema
	 * @throws Exception
	 */
	public void testValidateResponsesAgainstSchemas() throws Exception {
		System.out.println("Retrieving and saving static schemas...");
		// The static schemas are saved once, before any context schema, so that the imports
		// rewritten to local paths further down have local copies to point at.
		publish.dumpStaticSchemas();
		for (PublishFixture.APIContexts context : PublishFixture.APIContexts.values()) {
			if ((PublishFixture.APIContexts.comments.equals(context))
					|| (PublishFixture.APIContexts.revisions.equals(context))
					|| (PublishFixture.APIContexts.reviews.equals(context))) {
				System.out.println("Skipping " + context);
				continue;
			}
			// Excluding some contexts that aren't working yet
			if ((PublishFixture.APIContexts.text.equals(context)) ||
					(PublishFixture.APIContexts.terms.equals(context)) || 
					(PublishFixture.APIContexts.usecasediagrams.equals(context)) ||
					(PublishFixture.APIContexts.processes.equals(context))) {
				System.out.println("Ignoring " + context + " because of known problems");
				continue;
			}
			// First get the context schema and save to disk
			String schemaUrl = publish.getMetadataUrl(context);
			assertNotNull(schemaUrl);
			System.out.println("Requesting " + schemaUrl); //$NON-NLS-1$
			RestResponse restResponse = getResourceResponse(schemaUrl);
			InputStream schemaResponse = restResponse.getStream();
			assertNotNull(schemaResponse);

			// Same file name as in testGetPublishSchemas, so both tests write a given context's
			// schema to the same name.
			File schema = publish.dumpStreamAsFile(schemaResponse, context.name() + ".xsd"); //$NON-NLS-1$
			assertNotNull(schema);
			assertTrue(schema.exists());
			assertTrue(schema.length() > 0);
			System.out.println("Schema saved to " + schema.getAbsolutePath()); //$NON-NLS-1$

			System.out.println("Updating importing schemas to use local paths...");
			// Rewrites the imports of the saved schema to local paths, as the message above says.
			// It has to run before the factory below compiles the schema file.
			publish.fixImportedSchemas(schema, false); 
			int dataPageNo = 0;
			String contextUrl = publish.getContextSimpleUrl(context);
			assertNotNull(contextUrl);
			// Feeds could have multiple pages
			while (!CharUtil.isNullOrBlank(contextUrl)) {
				System.out.println("Requesting " + contextUrl); //$NON-NLS-1$
				restResponse = getResourceResponse(contextUrl);
				InputStream responseStream = restResponse.getStream();
				assertNotNull(responseStream);

				File contextResponse = publish.dumpStreamAsFile(responseStream, context.name() + ++dataPageNo + ".xml"); //$NON-NLS-1$
				assertNotNull(contextResponse);
				assertTrue(contextResponse.exists());
				assertTrue(contextResponse.length() > 0);
				System.out.println("Contents saved to " + contextResponse); //$NON-NLS-1$

				System.out.println("Validating " + context);

				// A new factory and schema are built for every page, even though the schema file
				// stays the same for all pages of a context.
				SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				// making sure references are resolved
				factory.setFeature(FEAT_ALL_SCHEMAS, true);
				Schema xsd = factory.newSchema(new File(schema.getAbsolutePath()));
				Validator validator = xsd.newValidator();
				PrintErrorHandler perr = new PrintErrorHandler();
				validator.setErrorHandler(perr);
				// Validation reads the saved page file by path, not the network stream.
				Source source = new StreamSource(contextResponse.getAbsolutePath());
				// Any exception thrown by validate is printed and fails the test. Recoverable
				// errors that only reach the handler throw nothing, so they are checked separately
				// right after.
				try {
					validator.validate(source);
				} catch (Exception vex) {
					System.err.println(vex.getMessage());
					fail(vex.getMessage());
				}
				// error and fatalError set the flag, but warning does not, so a page that produces
				// only warnings passes.
				if (perr.hasErrors()) {
					throw new Exception("Validation had errors. Check output.");
				}

				contextUrl = PublishFixture.getNextPageUrl(contextResponse);
			}

		}
	}

	/**
	 * Compares the version label of the resource to the first entry in the revisions feed
	 * @throws Exception
	 */
	public void testVersionLabel() throws Exception{
		// Only the resources feed is scanned, page by page, for artifacts that carry a version
		// label.
		PublishFixture.APIContexts context = PublishFixture.APIContexts.resources;
		int dataPageNo = 0;
		String contextUrl = publish.getContextSimpleUrl(context);
		assertNotNull(contextUrl);
		// Feeds could have multiple pages
		while (!CharUtil.isNullOrBlank(contextUrl)) {
			System.out.println("Requesting " + contextUrl); //$NON-NLS-1$
			RestResponse restResponse = getResourceResponse(contextUrl);
			InputStream responseStream = restResponse.getStream();
			assertNotNull(responseStream);

			File contextResponse = publish.dumpStreamAsFile(responseStream, context.name() + ++dataPageNo + ".xml"); //$NON-NLS-1$
			assertNotNull(contextResponse);
			assertTrue(contextResponse.exists());
			assertTrue(contextResponse.length() > 0);
			System.out.println("Contents saved to " + contextResponse.getAbsolutePath()); //$NON-NLS-1$

			// Each saved page is parsed again from disk, and every /dataSource/artifact element is
			// wrapped in a ReportResource.
			FileInputStream sourceStream = new FileInputStream(contextResponse);
			Document xmlDoc = XMLUtil.parse(sourceStream, false);
			sourceStream.close();
			NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc); //$NON-NLS-1$
			for(int i = 0; i < nodes.getLength(); i++){
				Node node = nodes.item(i);
				ReportResource resource = new ReportResource(node);
				String versionLabel = resource.getVersionLabel();
				// Artifacts whose versionLabel is missing or empty are not checked.
				if(versionLabel!=null && !versionLabel.isEmpty()){
					String urlToCheckRevisionsFor = resource.getUrl();
					//Label in binding is in core
					if(resource.isBinding()){//1 single binding
						// For an artifact with exactly one module binding, the revisions check
						// uses the core URL from getCore instead of the artifact's own URL,
						// because the label lives on the core.
						urlToCheckRevisionsFor = publish.getCore(resource.getUrl());
					}
					assertTrue(publish.versionLabelMatchesFirstRevisionsFeedEntry(urlToCheckRevisionsFor, versionLabel));
				}
				
			}
			contextUrl = PublishFixture.getNextPageUrl(contextResponse);
		}
		

		
		
	}
	public void testVersionLabelForCollections() throws Exception{
		PublishFixture.APIContexts context = PublishFixture.APIContexts.resources;
		int dataPageNo = 0;
		String contextUrl = publish.getContextSimpleUrl(context);
		assertNotNull(contextUrl);
		// Feeds could have multiple pages
		while (!CharUtil.isNullOrBlank(contextUrl)) {
			System.out.println("Requesting " + contextUrl); //$NON-NLS-1$
			RestResponse restResponse = getResourceResponse(contextUrl);
			InputStream responseStream = restResponse.getStream();
			assertNotNull(responseStream);

			File contextResponse = publish.dumpStreamAsFile(responseStream, context.name() + ++dataPageNo + ".xml"); //$NON-NLS-1$
			assertNotNull(contextResponse);
			assertTrue(contextResponse.exists());
			assertTrue(contextResponse.length() > 0);
			System.out.println("Contents saved to " + contextResponse.getAbsolutePath()); //$NON-NLS-1$

			FileInputStream sourceStream = new FileInputStream(contextResponse);
			Document xmlDoc = XMLUtil.parse(sourceStream, false);
			sourceStream.close();
			NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc); //$NON-NLS-1$
			for(int i = 0; i < nodes.getLength(); i++){
				Node node = nodes.item(i);
				ReportResource resource = new ReportResource(node);

				// Only collections and modules with a non-empty version label are examined; other
				// artifacts on the page are passed over.
				if(resource.isCollection() || resource.isModule()){
					String versionLabel = resource.getVersionLabel();
					if(versionLabel!=null && !versionLabel.isEmpty()){
						// test each collection member
						if (resource.isCollection()) {
							// The members the server reports must match the published member links
							// in count. Each member URI is then looked up in the link map, which
							// is keyed by relation. If a URI has no link, get returns null and the
							// next call throws NullPointerException, failing the test with an
							// error.
							List<String> memberUris = publish.getCollectionMembers(resource.getUrl());
							Map<String, Link> memberLinks = resource.getCollectionMembersAsLinks();
							assertEquals(memberUris.size(), memberLinks.size());
							for (String member : memberUris) {
								String memberVersionLabel = memberLinks.get(member).getVersionLabel();
								assertTrue(publish.versionLabelMatchesFirstRevisionsFeedEntry(member, memberVersionLabel));
							}
						} else if (resource.isModule()) {
							// test each binding next
							List<String> moduleArtifacts = publish.getAllModuleArtifacts(resource.getUrl());
							List<ContextBinding> bindings = resource.getBindings();
							assertEquals(moduleArtifacts.size(), bindings.size());
							// Bindings are indexed by URL so that each module artifact reported by
							// the server can be matched to its published binding. If two bindings
							// share a URL, the later one wins, and an artifact with no binding
							// gives null.
							Map<String, ContextBinding> bindingsMap = new HashMap<String, ContextBinding>(
									bindings.size());
							for (ContextBinding contextBinding : bindings) {
								bindingsMap.put(contextBinding.getUrl(), contextBinding);
							}
							for (String moduleArtifact : moduleArtifacts) {
								ContextBinding binding = bindingsMap.get(moduleArtifact);
								String bindingVersionLabel = binding.getVersionLabel();
								String coreId = binding.getCoreId();
								// The version label is on the core
								String coreUrl = ServerTestCase.repository.getUrlString() + "resources/"
										+ coreId; //$NON-NLS-1$
								assertTrue(publish.versionLabelMatchesFirstRevisionsFeedEntry(coreUrl,
										bindingVersionLabel));
							}
						} else {
							fail("Unknown type of report resource detected");
						}
					}
				}
			}
			contextUrl = PublishFixture.getNextPageUrl(contextResponse);
		}
	}


	/**
	 * Collects validation problems instead of throwing. error and fatalError print the message and
	 * set the flag, while warning only prints. Because error returns normally, validation goes on
	 * after recoverable errors, so one run reports all of them.
	 */
	private class PrintErrorHandler implements ErrorHandler {
		private boolean errors = false;

		public boolean hasErrors() {
			return errors;
		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			System.err.println(exception.getMessage());
			errors = true;
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			System.err.println(exception.getMessage());
			errors = true;
		}

		@Override
		public void warning(SAXParseException exception) throws SAXException {
			System.err.println(exception.getMessage());
		}
	}
}
