/*
 * Integration tests for a server's publish interface, run against a project that setUp creates
 * through the fixture if it is missing. The tests check that the publish URL answers 200 and that
 * the version document has the expected dataSource attributes. They download each context's
 * schema, page through each context's data by saving every page to disk and reading the next-page
 * link back from it, and validate the saved pages against the downloaded schemas. They also
 * compare version labels of artifacts, collection members and module bindings with the first entry
 * of the matching revisions feed. Four checks come in pairs: a default-config test, and one that
 * first calls enableConfigurationUseForTests on the fixture.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.publish.PublishFixture.APIContexts;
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
	 * Apache Xerces feature name: when set, the schema loader follows every schemaLocation given
	 * for a namespace, not just the first one it meets for that namespace.
	 */
	private static final String FEAT_ALL_SCHEMAS = "http://apache.org/xml/features/honour-all-schemaLocations";
	
	/**
	 * Built in the field initializer, so JUnit 3, which creates a new test instance per test
	 * method, gives each test method its own fixture.
	 */
	private PublishFixture __publish = new PublishFixture( this );

	/**
	 * Runs before each test, so every request below can assume the test project is present on the
	 * server.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		__publish.getJKEProjectCreateIfNotPresent();
	}
	
	public void testAuthentication() throws Exception {
		final String url = __publish.getPublishUrl();
		assertNotNull( url );
		assertFalse( url.isEmpty() );
		
		System.out.println( "Checking authentication by getting " + url );
		// The test configuration is passed along; any status other than 200 fails the test.
		RestResponse response = getResourceResponse( url, __publish.getTestConfiguration() );
		assertEquals( 200, response.getResponseCode() );
	}

	public void testPublishVersion() throws Exception {
		final String url = __publish.getPublishVersionUrl();
		assertNotNull( url );
		assertFalse( url.isEmpty() );
		
		System.out.println( "Getting publish version" );
		RestResponse response = getResourceResponse( url, __publish.getTestConfiguration() );
		assertEquals( 200, response.getResponseCode() );
		
		InputStream stream = response.getStream();
		assertNotNull( stream );
		Document xml = XMLUtil.parse( stream, false );
		assertNotNull( xml );
		
		// The version document must have a dataSource root with appId, vMajor and vMinor
		// attributes; for example appId " RRC ", vMajor "1", vMinor "0" passes, while a
		// non-numeric version makes parseInt throw and the test errors.
		Node root = XPathParser.findNode("/dataSource", xml );
		assertNotNull( root );
		assertTrue( root.hasAttributes() );
		NamedNodeMap attributes = root.getAttributes();
		assertTrue( attributes.getLength() > 0 );
		
		Node appId = attributes.getNamedItem("appId");
		assertNotNull( appId );
		String id = appId.getTextContent();
		assertNotNull( id );
		// trim lets whitespace around the attribute value still match.
		assertTrue( "RRC".equals( id.trim() ) );
		System.out.println( "App: " + id );
		
		Node major = attributes.getNamedItem("vMajor");
		assertNotNull( major );
		String majorVer = major.getTextContent();
		assertNotNull( majorVer );
		int majorN = Integer.parseInt( majorVer );
		assertTrue( majorN > 0 );
		System.out.println( "vMajor: " + majorN );
		
		Node minor = attributes.getNamedItem("vMinor");
		assertNotNull( minor );
		String minorVer = minor.getTextContent();
		assertNotNull( minorVer );
		int minorN = Integer.parseInt( minorVer );
		assertTrue( minorN >= 0 );
		System.out.println( "vMinor: " + minorN );
		
	}
	
	public void testGetPublishSchemas() throws Exception {
		// Covers every context, including the ones the other tests skip.
		for ( APIContexts context: APIContexts.values() ) {
			final String schemaUrl = __publish.getMetadataUrl( context );
			assertNotNull( schemaUrl );
			System.out.println( "Requesting " + schemaUrl );
			System.out.println( "no configuration");
			// The response to this request without a configuration is overwritten on the next line
			// and never checked; only the response fetched with the test configuration is saved.
			RestResponse restResponse = getResourceResponse( schemaUrl, null );
			System.out.println( "with configuration");
			restResponse = getResourceResponse( schemaUrl, __publish.getTestConfiguration() );
			
			InputStream schemaResponse = restResponse.getStream();
			assertNotNull( schemaResponse );
			
			// Saved as the context name plus ".xsd", so each run overwrites the previous file for
			// that context.
			File schema = __publish.dumpStreamAsFile( schemaResponse, context.name()+".xsd");			
			assertNotNull( schema );
			assertTrue( schema.exists() );
			assertTrue( schema.length() > 0 );
			System.out.println( "Schema saved to " + schema.getAbsolutePath() );			
		}		
	}
	
	public void testGetPublishResponsesDefaultConfig() throws Exception {
		// Same checks as testGetPublishResponses, run with the default configuration
		doTestGetPublishResponses();
	}
	
	public void testGetPublishResponses() throws Exception {
		// We enable use of configurations
		__publish.enableConfigurationUseForTests();
		doTestGetPublishResponses();
	}
	
	private void doTestGetPublishResponses() throws Exception {
		for ( APIContexts context: APIContexts.values() ) {
			// These three contexts are never paged here.
			if ( APIContexts.comments == context
					|| APIContexts.revisions == context
					|| APIContexts.reviews == context ) {
				System.out.println( "Skipping " + context );
				continue;
			}
			final String contextUrl = __publish.getContextSimpleUrl( context );
			assertNotNull( contextUrl );
			// The counter is pre-incremented when the file is named, so the first page of
			// "resources" is saved as "resources1.xml", the next as "resources2.xml".
			int dataPageNo = 0;
			String nextPageUrl = contextUrl; 
			while ( ! CharUtil.isNullOrBlank( nextPageUrl ) ) {
				System.out.println( "Requesting " + nextPageUrl );
				RestResponse restResponse = getResourceResponse( nextPageUrl, __publish.getTestConfiguration() );				
				InputStream responseStream = restResponse.getStream();
				assertNotNull( responseStream );
				File contextResponse = __publish.dumpStreamAsFile( responseStream, context.name()+(++dataPageNo)+".xml" );
				assertNotNull( contextResponse );
				assertTrue( contextResponse.exists() );
				assertTrue( contextResponse.length() > 0 );
				System.out.println( "Contents saved to " + contextResponse.getAbsolutePath() );
				// The next-page link is read from the saved file; a null or blank result ends the
				// loop, and a single-page context makes one pass.
				nextPageUrl = PublishFixture.getNextPageUrl( contextResponse );	
			}			
		}
	}

	public void testValidateResponsesAgainstSchemasDefaultConfig() throws Exception {
		doTestValidateResponsesAgainstSchemas();
	}

	public void testValidateResponsesAgainstSchemas() throws Exception {
		// Turns on configuration use, then runs the same pass as the default-config variant.
		__publish.enableConfigurationUseForTests();
		doTestValidateResponsesAgainstSchemas();
	}

	private void doTestValidateResponsesAgainstSchemas() throws Exception {		
		System.out.println( "Retrieving and saving static schemas..." );
		// Save static schemas
		__publish.dumpStaticSchemas();
		for ( APIContexts context: APIContexts.values() ) {
			
			if ( APIContexts.comments == context
					|| APIContexts.revisions == context
					|| APIContexts.reviews == context ) {
				System.out.println( "Skipping " + context );
				continue;				
			}
			
			// Besides the three skipped contexts, these four are left out of validation only; the
			// paging test above still fetches them.
			if ( APIContexts.text == context
					|| APIContexts.terms == context
					|| APIContexts.usecasediagrams == context
					|| APIContexts.processes == context
					 ) {
				System.out.println( "Ignoring " + context + " because of known problems" );
				continue;
			}

			final String schemaUrl = __publish.getMetadataUrl( context );
			assertNotNull( schemaUrl );
			
			System.out.println( "Requesting " + schemaUrl );
			RestResponse restResponse = getResourceResponse( schemaUrl, __publish.getTestConfiguration() );
			
			InputStream schemaResponse = restResponse.getStream();
			assertNotNull( schemaResponse );

			File schema = __publish.dumpStreamAsFile( schemaResponse, context.name()+".xsd");			
			assertNotNull( schema );
			assertTrue( schema.exists() );
			assertTrue( schema.length() > 0 );
			System.out.println( "Schema saved to " + schema.getAbsolutePath() );
			
			System.out.println( "Updating importing schemas to use local paths..." );
			// The false flag is passed through to the fixture; after this call the schema file on
			// disk is the one validation loads.
			__publish.fixImportedSchemas( schema, false );
			
			final String contextUrl = __publish.getContextSimpleUrl( context );			
			assertNotNull( contextUrl );
			
			int dataPageNo = 0;
			String nextPageUrl = contextUrl; 
			while ( ! CharUtil.isNullOrBlank( nextPageUrl ) ) {
				System.out.println( "Requesting " + nextPageUrl );
				restResponse = getResourceResponse( nextPageUrl, __publish.getTestConfiguration() );
			
				InputStream responseStream = restResponse.getStream();
				assertNotNull( responseStream );

				File contextResponse = __publish.dumpStreamAsFile( responseStream, context.name()+(++dataPageNo)+".xml" );			
				assertNotNull( contextResponse );
				assertTrue( contextResponse.exists() );
				assertTrue( contextResponse.length() > 0 );			
				System.out.println( "Contents saved to " + contextResponse );

				System.out.println( "Validating " + context );
				// A new factory and schema are built for every page from the rewritten file; the
				// feature must be set before newSchema so that it applies while imports are being
				// resolved.
				SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				sf.setFeature(FEAT_ALL_SCHEMAS, true);
				Schema s = sf.newSchema( new File( schema.getAbsolutePath()) );
				Validator v = s.newValidator();
			
				// A fresh handler per page, so errors recorded for one page never carry over to
				// the next.
				PrintErrorHandler errorHandler = new PrintErrorHandler();
				v.setErrorHandler( errorHandler );
				Source s2 = new StreamSource( contextResponse.getAbsolutePath() );
				// The handler never rethrows, but validate can still throw, for example on
				// malformed XML or an I/O problem; any such exception fails the test with its
				// message.
				try {
					v.validate( s2 );
				} catch ( Exception vex ) {
					System.err.println( vex.getMessage() );
					fail( vex.getMessage() );
				}
			
				// Errors the handler only recorded surface here, once the whole page has been
				// validated, so every problem is printed before the test stops.
				if ( errorHandler.hasErrors() ) {
					throw new Exception("Validation had errors. Check output.");
				}
			
				nextPageUrl = PublishFixture.getNextPageUrl( contextResponse );	
			}
			
		}
		
	}

	public void testVersionLabelDefaultConfig() throws Exception {
		doTestVersionLabel();
	}

	
	
	public void testVersionLabel() throws Exception {
		__publish.enableConfigurationUseForTests();
		doTestVersionLabel();
	}

	/**
	 * Walks every page of the resources context; for each artifact with a non-empty version label,
	 * it asserts that the first revisions feed entry for that artifact carries the same label.
	 */
	public void doTestVersionLabel() throws Exception {
		// Get all artifacts
		final APIContexts context = APIContexts.resources;
		final String contextUrl = __publish.getContextSimpleUrl( context );
		assertNotNull( contextUrl );
		int dataPageNo = 0;
		String nextPageUrl = contextUrl; 
		while ( ! CharUtil.isNullOrBlank( nextPageUrl ) ) {
			System.out.println( "Requesting " + nextPageUrl );
			RestResponse restResponse = getResourceResponse( nextPageUrl, __publish.getTestConfiguration() );				
			InputStream responseStream = restResponse.getStream();
			assertNotNull( responseStream );
			File contextResponse = __publish.dumpStreamAsFile( responseStream, context.name()+(++dataPageNo)+".xml" );
			assertNotNull( contextResponse );
			assertTrue( contextResponse.exists() );
			assertTrue( contextResponse.length() > 0 );
			System.out.println( "Contents saved to " + contextResponse.getAbsolutePath() );
			
			// For every artifact:
			// Get version label of the artifact
			// Get corresponding URL to check versions for		
			FileInputStream sourceStream = new FileInputStream( contextResponse );
			Document xmlDoc = XMLUtil.parse( sourceStream, false );
			sourceStream.close();
			// Only artifact elements directly under the dataSource root are checked; a page with
			// none passes without any assertion.
			NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc );
			for ( int i = 0; i < nodes.getLength(); i++ ) {
				Node node = nodes.item( i );
				ReportResource resource = new ReportResource( node );
				
				String versionLabel = resource.getVersionLabel();
				if ( null != versionLabel && ! versionLabel.isEmpty() ) {
					
					String urlToCheckRevisionsFor = resource.getUrl();
					// A binding's own URL is replaced by its core resource's URL, fetched with the
					// test configuration, so the check runs against the core's revisions.
					if ( resource.isBinding() ) {
						// For bindings, check the revisions of the core resource
						urlToCheckRevisionsFor = __publish.getCore( resource.getUrl(), __publish.getTestConfiguration() );						
					}					
					
					// The first revisions feed entry must carry the same version label
					assertTrue( __publish.versionLabelMatchesFirstRevisionsFeedEntry( urlToCheckRevisionsFor, versionLabel ) );						
				}
			}
			
			nextPageUrl = PublishFixture.getNextPageUrl( contextResponse );	
		}
			
	}
	
	public void testVersionLabelForCollectionsDefaultConfig() throws Exception {
		doTestVersionLabelForCollections();
	}
	
	public void testVersionLabelForCollections() throws Exception {
		__publish.enableConfigurationUseForTests();
		doTestVersionLabelForCollections();
	}

	/**
	 * Same paging as doTestVersionLabel, but it checks the labels of a collection's members or a
	 * module's bindings rather than the container's own label, and only when the container itself
	 * has a non-empty version label.
	 */
	public void doTestVersionLabelForCollections() throws Exception {
		// Get all artifacts
		final APIContexts context = APIContexts.resources;
		final String contextUrl = __publish.getContextSimpleUrl( context );
		assertNotNull( contextUrl );
		int dataPageNo = 0;
		String nextPageUrl = contextUrl; 
		while ( ! CharUtil.isNullOrBlank( nextPageUrl ) ) {
			System.out.println( "Requesting " + nextPageUrl );
			RestResponse restResponse = getResourceResponse( nextPageUrl, __publish.getTestConfiguration() );				
			InputStream responseStream = restResponse.getStream();
			assertNotNull( responseStream );
			File contextResponse = __publish.dumpStreamAsFile( responseStream, context.name()+(++dataPageNo)+".xml" );
			assertNotNull( contextResponse );
			assertTrue( contextResponse.exists() );
			assertTrue( contextResponse.length() > 0 );
			System.out.println( "Contents saved to " + contextResponse.getAbsolutePath() );
			
			// For every artifact:
			// Get version label of the artifact
			// Get corresponding URL to check versions for		
			FileInputStream sourceStream = new FileInputStream( contextResponse );
			Document xmlDoc = XMLUtil.parse( sourceStream, false );
			sourceStream.close();
			NodeList nodes = XPathParser.findNodes("/dataSource/artifact", xmlDoc );
			for ( int i = 0; i < nodes.getLength(); i++ ) {
				Node node = nodes.item( i );
				ReportResource resource = new ReportResource( node );
				
				if ( resource.isCollection() || resource.isModule() ) {
					
					String versionLabel = resource.getVersionLabel();
					if ( null != versionLabel && ! versionLabel.isEmpty() ) {
						
						if ( resource.isCollection() ) {
						
							// The server's member list must match the report's member links in
							// count, and each server URI must be a key in the link map; if one is
							// missing, get returns null and the test errors with a
							// NullPointerException instead of failing an assertion.
							List<String> memberUris = __publish.getCollectionMembers( resource.getUrl(), __publish.getTestConfiguration() );
							Map<String, Link> memberLinks = resource.getCollectionMembersAsLinks();
							
							assertEquals( memberUris.size(), memberLinks.size() );
							
							for ( String member: memberUris ) {
								
								String memberVersionLabel = memberLinks.get( member ).getVersionLabel();
								
								// The label checked is the one recorded on the link inside the
								// report, not the collection's own label.
								assertTrue( __publish.versionLabelMatchesFirstRevisionsFeedEntry( member, memberVersionLabel ) );
									
							}
						} else if ( resource.isModule() ) {

						
							List<String> moduleArtifacts = __publish.getAllModuleArtifacts( resource.getUrl(), __publish.getTestConfiguration() );
							
							List<ContextBinding> bindings = resource.getBindings();
							
							assertEquals( moduleArtifacts.size(), bindings.size() );
							
							// Keyed by binding URL; if two bindings share a URL the later one
							// wins, so the equal sizes asserted above do not by themselves prove a
							// one-to-one match.
							Map<String, ContextBinding> bindingsMap = new HashMap<String, ContextBinding>( bindings.size() );
							for( ContextBinding cb : bindings ) {
								bindingsMap.put( cb.getUrl(), cb );
							}
							
							for ( String ma : moduleArtifacts ) {
								ContextBinding b = bindingsMap.get( ma );
								String bindingVersionLabel = b.getVersionLabel();
								
								String coreId = b.getCoreId();
								
								// Nothing is inserted between the repository URL and "resources/",
								// so this URL is only well formed if the repository URL string
								// already ends with a separator.
								String coreUrl = ServerTestCase.repository.getUrlString() + "resources/" + coreId;
								
								assertTrue( __publish.versionLabelMatchesFirstRevisionsFeedEntry( coreUrl, bindingVersionLabel ) );
								
							}

						} else {

							fail( "Unknown type of report resource detected" );

						}				
											
					}
				}
			}
			
			nextPageUrl = PublishFixture.getNextPageUrl( contextResponse );	
		}
			
	}

	// utility classes

	private class PrintErrorHandler implements ErrorHandler {
		
		/**
		 * Set by error, except for the downgraded message, and by fatalError; warnings never set
		 * it, and it is never reset, which is why a new handler is made per page.
		 */
		private boolean errors;
		
		/**
		 * Matched as a substring of the parser's message text, so a change in how the parser words
		 * the message would stop the downgrade.
		 */
		private static final String WRAPPED_RESOURCE_IMAGE_URI_ERROR = "element 'rrm:wrappedResourceImageURI'";
		
		public PrintErrorHandler() {
			this.errors = false;
		}
		
		public boolean hasErrors() {
			return errors;
		}		
		
		@Override
		public void error(SAXParseException exception) throws SAXException {
			// For example, a message naming the wrappedResourceImageURI element is only printed
			// through warning and leaves errors false, so it does not fail validation.
			if ( exception.getMessage().contains(WRAPPED_RESOURCE_IMAGE_URI_ERROR) ) {
				// Reported as a warning only
				warning( exception );
			} else {
				System.err.println( exception.getMessage() );
				errors = true;				
			}
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			// Prints and records the error but does not rethrow; the validator may still stop and
			// throw, and that is caught around validate.
			System.err.println( exception.getMessage() );
			errors = true;
		}

		@Override
		public void warning(SAXParseException exception) throws SAXException {
			// Only prints; warnings never affect the test result.
			System.err.println( exception.getMessage() );						
		}
		
	}
	
}
