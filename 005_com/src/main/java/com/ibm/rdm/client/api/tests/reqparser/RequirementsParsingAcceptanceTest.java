/*
 * Acceptance tests for the requirements-parsing operation: each test feeds documents from the test
 * data directory, or the URLs of existing requirements, through one shared
 * RequirementsParsingFixture and checks what comes back. Tests that call parseFiles inspect the
 * preview result DOM or the detection counts, while those that call parseAndPersistFiles or
 * parseAndPersistRequirements read the persisted artifacts, grouped by artifact type URI. The
 * fixture and its parser configurations live in static state built once per class load, and setUp
 * rebinds the fixture to the running test instance before any test method uses it. Most checks
 * parse an artifact's primary-text XHTML into a DOM and query it with XPath. Several tests change
 * the shared configurations, the output folder or the client repository inside a try block and put
 * the previous values back in finally, so later tests see the defaults.
 */
package com.ibm.rdm.client.api.tests.reqparser;

import com.google.common.base.Throwables;
import com.google.common.math.DoubleMath;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.comments.ClientComments;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCase;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.common.ConfigurationContext;
import com.ibm.rdm.client.api.tests.fixture.ILinkFixture;
import com.ibm.rdm.client.api.tests.fixture.IOperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.LinkFixture;
import com.ibm.rdm.client.api.tests.fixture.OperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.TaskTrackerResultExpectation;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkConstraints;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.linkConstraints.LinkConstraints;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.ConvertVisitor;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.team.jfs.app.http.util.UriUtil;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Relies on the inherited repository, requirementsRepository, trackAndDelete, testProperties and
 * isAcceptanceTest members of AcceptanceTestCase, along with its helpers for configurations,
 * folders and REST calls.
 */
public class RequirementsParsingAcceptanceTest extends AcceptanceTestCase
{
	/**
	 * Relative prefix joined to every input file name below, for example "data/reqParsing/" +
	 * "simple.rtf".
	 */
	public static String REQ_PARSER_TEST_DATA_DIR = "data/reqParsing/";
    
    /**
     * Created per test instance and bound to this instance, unlike the static parsing fixture, so
     * it always acts through the current test's repository.
     */
    IOperationsFixture ops = new OperationsFixture(this);

    /**
     * Static because JUnit 3 builds a new instance for every test method; holding the fixture here
     * lets all tests share one fixture and its configurations instead of building a new one per
     * method.
     */
    private static RequirementsParsingFixture parsingFixture;
    /**
     * Passed to the fixture constructor as the time limit, in minutes, for waiting on task-tracker
     * results.
     */
    private static final int TASK_TRACKER_TIMEOUT_MINUTES = 10;
    /**
     * Guards setupStaticData so that the fixture constructor runs only once for the whole class.
     */
    private static boolean isStaticDataSet = false;
    
    /**
     * Builds the shared fixture on the first call only. Because the flag is set in finally,
     * construction is tried at most once, whether or not it succeeds.
     */
    public void setupStaticData()
    {
    	if (!isStaticDataSet)
    	{
    		try 
    		{
    			// Constructed with the instance that happens to run first; later instances reach
    			// the same fixture through setTestCase in setUp.
    			parsingFixture = new RequirementsParsingFixture(this, null, TASK_TRACKER_TIMEOUT_MINUTES);
    		} catch (Exception e) {
    			// Throwables.propagate rethrows unchecked exceptions and errors as they are and
    			// wraps checked ones in a RuntimeException, so a construction failure fails the
    			// current setUp.
    			Throwables.propagate(e);
    		} finally {
    			isStaticDataSet = true;
    		}
    	}
    }

    public RequirementsParsingAcceptanceTest()
    {
    }

    /**
     * JUnit 3 constructor; the name selects which test method this instance runs.
     */
    public RequirementsParsingAcceptanceTest(String name)
    {
        super(name);
    }
    
    /**
     * Order matters: the project-area flag is assigned before the inherited setup runs, the static
     * fixture is built after it, and only then is the fixture pointed at this instance.
     */
    @Override
    protected void setUp() throws Exception
    {
        // Assigned before super.setUp(), so any read of it during the inherited setup sees false;
        // tests get their project through the fixture instead.
        shouldCreateProjectArea = false;

        super.setUp();
        
    	setupStaticData();
    	
        // Rebinds the shared fixture to this instance; without it, fixture calls would go through
        // the test instance that first built it rather than the one now running.
        parsingFixture.setTestCase(this);
        
        // Header tracing and the path filter are turned on only in acceptance-test mode.
        if (isAcceptanceTest)
        {
        	setTraceInterestingHeaders();
            // Restricts traced requests to those whose path contains one of these two segments.
            setTraceQueryPathFilter(new String[]{"requirementsParsingOperation", "taskTracker"});
        }
    }
    
    /**
     * Persists a document and expects exactly one artifact of the default requirement type, whose
     * primary text must still contain at least one br element after conversion.
     */
    @AcceptanceTest
    public void testLineBreaks() throws Exception 
    {
    	RequirementsParserResults req_parser_results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "lineBreakTest.docx"});
        
        // The multimap value for one type URI is cast to a collection of Artifact; a type with no
        // persisted artifacts yields a collection whose size the assertion checks.
        Collection<Artifact> requirements = (Collection<Artifact>)req_parser_results.artifactTypeURIToArtifactsMultimap
			.get(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
	
        assertEquals("There should be one requirement", 1, requirements.size());
    
        String project = parsingFixture.getDefaultReqParsingProjectCreateIfNotExist();
		// Artifact attributes are keyed by project-specific URIs, so the primary-text attribute
		// URI is resolved from the well-known namespace, the project and that project's default
		// configuration.
		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				project, getDefaultConfiguration(repository, project));
        
        for (Iterator<Artifact> itr = requirements.iterator(); itr.hasNext();)
        {
        	Artifact theArtifact = itr.next();
        	Attribute primaryTextAttr = theArtifact.getAttributeIfExists(primaryTextAttributeURI);
        	String text = primaryTextAttr.getAttrValue();
        	
        	// The primary text is stored as an XHTML string and must be parsed into a DOM before
        	// XPath can search it.
        	Document artifactDOM = XMLUtil.parse(text, true);
        	
        	// The empty prefix in "//:br" is resolved against the namespace passed as the third
        	// argument, so it finds br elements in the XHTML document namespace.
        	List<Node> findNodesAsList = (List) XPathParser.findNodesAsList("//:br",
        			artifactDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
        	
        	assertTrue("There should be a <br />  or <br/> in the requirement's text.", findNodesAsList.size() > 0);
        	
        }
    }
    
    /**
     * Parses a document whose sentences are separated only by spaces and expects five detections
     * of the first keyword type; the count comes from the preview results, not from the persisted
     * map.
     */
    @AcceptanceTest
    public void testSpaceSeparatedSentencesWithKeywordShould() throws Exception
    {        
        RequirementsParserResults req_parser_results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                new String[]{REQ_PARSER_TEST_DATA_DIR + "keyword_sentence_detection_test_no_break_tags.docx"});
        
        int keywordArtifactsDetectedCount = req_parser_results.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);
        
        assertTrue("There should be 5 Artifacts detected.", keywordArtifactsDetectedCount == 5);
    }
    
    /**
     * Same check as the space-separated case, but the sentences in this input are separated only
     * by break tags.
     */
    @AcceptanceTest
    public void testBreakSeparatedSentencesWithKeywordShould() throws Exception
    {      
        RequirementsParserResults req_parser_results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                new String[]{REQ_PARSER_TEST_DATA_DIR + "keyword_sentence_detection_test_break_tags_only.docx"});
        
        int keywordArtifactsDetectedCount = req_parser_results.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);
        
        assertTrue("There should be 5 Artifacts detected.", keywordArtifactsDetectedCount == 5);
    }
    
    /**
     * Same five-detection check on input where the break-separated sentences sit inside double
     * quotes.
     */
    @AcceptanceTest
    public void testBreakSeparatedSentencesWithinDoubleQuotes() throws Exception
    {    
        RequirementsParserResults req_parser_results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                new String[]{REQ_PARSER_TEST_DATA_DIR + "keyword_sentence_detection_test_doublequotes_break_tags_only.docx"});
        
        int keywordArtifactsDetectedCount = req_parser_results.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);
        
        assertTrue("There should be 5 Artifacts detected.", keywordArtifactsDetectedCount == 5);
    }
 
    /**
     * Uses parseFiles, so only the preview DOM is examined: the test passes when the preview
     * contains no rm:exception element, i.e. the zero-dimension line shape does not make
     * conversion report an error.
     */
    @AcceptanceTest
    public void testImportDocumentWithHorizontalShape() throws Exception
    {    
        RequirementsParserResults req_parser_results = parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration, 
                new String[]{REQ_PARSER_TEST_DATA_DIR + "lineShapeDimensionZeroTest.docx"});
        
        List<Node> severityNodes = XPathParser.findNodesAsList("//rm:exception", req_parser_results.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
        
        assertTrue("Test is successful if there are no exceptions.", severityNodes.size() == 0);
    }
     
    /**
     * A hyperlink whose text is split over several runs must come out as one anchor, so the
     * primary text of the single requirement must contain exactly one a element.
     */
    @AcceptanceTest
    public void testHyperlinkWithMultipleRuns() throws Exception 
    {
        RequirementsParserResults req_parser_results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                new String[]{REQ_PARSER_TEST_DATA_DIR + "anchorMultipleRunsTest.docx"});
        
        Collection<Artifact> requirements = (Collection<Artifact>)req_parser_results.artifactTypeURIToArtifactsMultimap
            .get(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
    
        assertEquals("There should be one requirement", 1, requirements.size());
    
        String project = parsingFixture.getDefaultReqParsingProjectCreateIfNotExist();
        String primaryTextAttributeURI = getSameAsTypeUrl(
                RRMType.WellKnownTypes.PrimaryText.getNamespace(),
                project, getDefaultConfiguration(repository, project));
        
        for (Iterator<Artifact> itr = requirements.iterator(); itr.hasNext();)
        {
            Artifact theArtifact = itr.next();
            Attribute primaryTextAttr = theArtifact.getAttributeIfExists(primaryTextAttributeURI);
            String text = primaryTextAttr.getAttrValue();
            
            Document artifactDOM = XMLUtil.parse(text, true);
            
            List<Node> findNodesAsList = (List) XPathParser.findNodesAsList("//:a",
                    artifactDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
            
            assertTrue("There should be only one anchor tag in the primary text's DOM", findNodesAsList.size() == 1);
            
        }
    }
 
    /**
     * Runs the same import twice as a non-admin author into a folder owned by a restricted team
     * area, first with folder-create permission and then without it; both runs must end OK.
     */
    @AcceptanceTest
    public void testUploadBehaviourWhenMissingFolderCreatePermission() throws Exception
    {
        // The current time in the name keeps the team area name unique across runs.
        String restrictedTeamArea = ops.createTeamArea(
                parsingFixture.getDefaultReqParsingProjectCreateIfNotExist(), "RESTRICTED_TEAM_AREA_" + System.currentTimeMillis());
        // Removing the folder from trackAndDelete means the inherited cleanup does not delete it.
        String restrictedFolder = createFolder(null, "Restricted Folder",
                parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());
        // The output folder is saved so it can be put back after each import that redirects into
        // the restricted folder.
        trackAndDelete.remove(restrictedFolder);
        String originalOutputFolder = parsingFixture.defaultParserConfiguration.getOutputFolderURI();
        
        // Moves the folder under the restricted team area; the last argument is the expected HTTP
        // status of that update.
        ops.updateFolderProcessArea(restrictedFolder, repository, parsingFixture.getDefaultReqParsingProjectCreateIfNotExist(),
                restrictedTeamArea, 200);
        // AUTHOR1 needs the Author role both in the project and in the team area for the first
        // import to succeed with create permission.
        String author1 = ServerSetupTestCase.User.AUTHOR1.getUserId();
        ops.addUserToProject(repository, parsingFixture.getDefaultReqParsingProjectCreateIfNotExist(), author1, "Author");
        ops.addUserToTeamArea(restrictedTeamArea, author1, "Author");
        
        // ===========================================================
        // Parse files via client.
        // ===========================================================
        Repository origClientRepo = repository;
        // A separate client repository for author1; the admin repository is kept in origClientRepo
        // so it can be restored.
        Repository authorRepo = ClientFactory.INSTANCE.createRepository(author1, testProperties.getServer(), author1, author1);
        
        try
        {
            // The fixture issues its requests through requirementsRepository, so swapping it makes
            // this import run as author1.
            requirementsRepository = authorRepo;
            parsingFixture.defaultParserConfiguration.setOutputFolder(restrictedFolder);
            
            // parseAndPersistFiles takes two task-tracker expectations where parseFiles takes one;
            // here both must report OK.
            parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                    new String[]{REQ_PARSER_TEST_DATA_DIR + "simple.rtf"}, new TaskTrackerResultExpectation("OK", "#OK"), new TaskTrackerResultExpectation("OK", "#OK"));
        }
        finally
        {
            // Restoring both the repository and the output folder in finally keeps later tests on
            // the admin client and the default folder even if the import fails.
            requirementsRepository = origClientRepo;
            parsingFixture.defaultParserConfiguration.setOutputFolder(originalOutputFolder);
        }
        // Revoke the folder create permission and parse again.
        ops.revokeTeamPrivileges(restrictedTeamArea, "Author", IOperationsFixture.OperationIds.SaveFolder.getId(), "create");
        // After the SaveFolder create privilege is revoked for the Author role, the identical
        // import must still end OK for both expectations.
        try
        {
            requirementsRepository = authorRepo;
            parsingFixture.defaultParserConfiguration.setOutputFolder(restrictedFolder);
            
            parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                    new String[]{REQ_PARSER_TEST_DATA_DIR + "simple.rtf"}, new TaskTrackerResultExpectation("OK", "#OK"), new TaskTrackerResultExpectation("OK", "#OK"));
        }
        finally
        {
            requirementsRepository = origClientRepo;
            parsingFixture.defaultParserConfiguration.setOutputFolder(originalOutputFolder);
        }
    }
    
    // =============================================
    // Test if embedded images in heading text are imported correctly.
    // =============================================
    @AcceptanceTest
    public void testImportFileWithImageInHeading() throws Exception 
    {
    	// Uses the simple configuration and reads artifacts of its heading type, expecting one
    	// heading whose primary text contains exactly one img element.
    	RequirementsParserResults req_parser_results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "imageInHeadingTest.docx"});
        
        Collection<Artifact> requirements = (Collection<Artifact>)req_parser_results.artifactTypeURIToArtifactsMultimap
            .get(parsingFixture.defaultParserConfiguration_simple.getHeadingRequirementTypeURI());
    
        assertEquals("There should be one requirement", 1, requirements.size());
    
        String project = parsingFixture.getDefaultReqParsingProjectCreateIfNotExist();
        String primaryTextAttributeURI = getSameAsTypeUrl(
                RRMType.WellKnownTypes.PrimaryText.getNamespace(),
                project, getDefaultConfiguration(repository, project));
        
        for (Iterator<Artifact> itr = requirements.iterator(); itr.hasNext();)
        {
            Artifact theArtifact = itr.next();
            Attribute primaryTextAttr = theArtifact.getAttributeIfExists(primaryTextAttributeURI);
            String text = primaryTextAttr.getAttrValue();
            
            Document artifactDOM = XMLUtil.parse(text, true);
            
            List<Node> findNodesAsList = (List) XPathParser.findNodesAsList("//:img",
                    artifactDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
            
            assertEquals("There should be an image in the heading.", 1, findNodesAsList.size());
                        
        }
    }
    
    /**
     * Preview-only check that this document converts without any rm:exception element in the
     * preview DOM.
     */
    public void testLineBreakBRRegression() throws Exception
    {    
        RequirementsParserResults req_parser_results = parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration, 
                new String[]{REQ_PARSER_TEST_DATA_DIR + "brRegressionTest.docx"});
        
        List<Node> severityNodes = XPathParser.findNodesAsList("//rm:exception",
        		req_parser_results.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
        assertTrue("Test is successful if there are no exceptions.", severityNodes.size() == 0);
    }
    
    /**
     * Same preview-only no-exception check, applied to an OpenDocument text input.
     */
    public void testParseDocumentWithMissingStartDelimiter() throws Exception
    {
        RequirementsParserResults req_parser_results = parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration, 
                new String[]{REQ_PARSER_TEST_DATA_DIR + "missingStartDelimiter71623.odt"});
        
        List<Node> severityNodes = XPathParser.findNodesAsList("//rm:exception",
                req_parser_results.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
        assertTrue("Test is successful if there are no exceptions.", severityNodes.size() == 0);
    }

    
    // Verifies that DIV nodes in the XHTML primary text are not removed.
    public void testDIVHandling() throws Exception
    {
    	// Persists simple.rtf and checks the first artifact of the all-other-text type: its
    	// primary text must hold exactly one div.
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "simple.rtf"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK"));
    	Collection<Artifact> artifactsCollection 
			= parserResults.artifactTypeURIToArtifactsMultimap
					.get(parsingFixture.myAllOtherTextType1URL);

    	// iterator().next() throws NoSuchElementException when no artifact of that type was
    	// persisted, which ends the test in an error rather than an assertion failure.
    	Artifact artifact = artifactsCollection.iterator().next();
		String project = parsingFixture.getDefaultReqParsingProjectCreateIfNotExist();
		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				project, getDefaultConfiguration(repository, project));
    	Attribute primaryTextAttr = artifact.getAttributeIfExists(primaryTextAttributeURI);
    	String primaryTextValue = primaryTextAttr.getAttrValue();
  	   	Document primaryTextDOM = XMLUtil.parse(primaryTextValue, true);
  
  	   	// findNodes returns a raw result that is cast to NodeList; getLength then gives the div
  	   	// count, expected to be 1.
  	   	NodeList divNodes = (NodeList)XPathParser.findNodes("//:div", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
		int divNodeCount =divNodes.getLength();
    	 
    	assertEquals("There should be exactly one DIV node in the simple artifact.  If not, this implies that DIV handling is messed up.", 1, divNodeCount);
     }
    

    // Verifies that the right-to-left direction of a table is kept on its DIV.
    public void testRTLSupportForTables() throws Exception
    {
    	// Persists a right-to-left table document and inspects the first all-other-text artifact's
    	// primary text.
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "rtlTableTest.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK"));

    	Collection<Artifact> col = parserResults.artifactTypeURIToArtifactsMultimap
				.get(parsingFixture.myAllOtherTextType1URL);
    	
    	Artifact artifact = col.iterator().next();
    	
		String project = parsingFixture.getDefaultReqParsingProjectCreateIfNotExist();
		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				project, getDefaultConfiguration(repository, project));
		Attribute primaryTextAttr = artifact.getAttributeIfExists(primaryTextAttributeURI);
		String primaryTextValue = primaryTextAttr.getAttrValue();
		Document primaryTextDOM = XMLUtil.parse(primaryTextValue, true);

  	   	// the first child of the document element is the DIV wrapping the table
  	   	Element tableDIVElement = (Element)primaryTextDOM.getDocumentElement().getFirstChild();
  	   	// DOM getAttribute returns an empty string, not null, when the attribute is absent, so a
  	   	// missing dir compares "" with "rtl" and fails the assertEquals.
  	   	String dirAttribute = tableDIVElement.getAttribute("dir");
  	   	assertEquals("There must be a DIV node and it must include dir=\"rtl\" attribute-value pair.", "rtl", dirAttribute);
     }

    /**
     * Checks that stripping delimiter formatting keeps the inline markup around hyperlink text,
     * reading the first artifact of the second delimiter type.
     */
    public void testThatHeadingStripperIsNotTooGenerous() throws Exception
    {
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "delimiterFormattingTestFor72620.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK"));

    	Collection<Artifact> col = parserResults.artifactTypeURIToArtifactsMultimap
				.get(parsingFixture.myDelimiterType2URL);
    	
    	Artifact artifact = col.iterator().next();
    	
		String project = parsingFixture.getDefaultReqParsingProjectCreateIfNotExist();
		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				project, getDefaultConfiguration(repository, project));
		Attribute primaryTextAttr = artifact.getAttributeIfExists(primaryTextAttributeURI);
		String primaryTextValue = primaryTextAttr.getAttrValue();
		Document primaryTextDOM = XMLUtil.parse(primaryTextValue, true);

  	   	/**
  	   	 * We are searching from the document root like this: //*[contains(text(),\"I am a hyperlink\")];
  	   	 * the first ancestor of the found text node should be a <u>
  	   	 * the second ancestor should be a <span>
  	   	 * the third ancestor should be an <a>
  	   	 */
  	   	List<Node> textNodes = XPathParser.nodeListToList(
  	   			XPathParser.findNodes("//*[contains(text(),\"I am a hyperlink\")]", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT));
  	   	// The XPath selects elements whose own text contains the phrase, so the first result is
  	   	// the element directly holding the text, expected to be u; each following step moves one
  	   	// parent up the chain u, span, a, p, div.
  	   	Node currentTextAncestor = textNodes.get(0);
  	   	assertTrue("The first ancestor of the text node should be <u>", currentTextAncestor.getNodeName().equals("u"));
  	   	currentTextAncestor = currentTextAncestor.getParentNode();
  	   	assertTrue("The second ancestor of the text node should be a <span>", currentTextAncestor.getNodeName().equals("span"));
  	   	currentTextAncestor = currentTextAncestor.getParentNode();
  	   	assertTrue("The second ancestor of the text node should be a <a>", currentTextAncestor.getNodeName().equals("a"));
  	   	currentTextAncestor = currentTextAncestor.getParentNode();
  	   	assertTrue("The second ancestor of the text node should be a <p>", currentTextAncestor.getNodeName().equals("p"));
  	   	currentTextAncestor = currentTextAncestor.getParentNode();
  	   	assertTrue("The second ancestor of the text node should be a <div>", currentTextAncestor.getNodeName().equals("div"));
  	   	// Identity comparison with the owner document's root proves the div reached after walking
  	   	// up is the document element itself, not a nested div.
  	   	assertTrue("The first <div> ancestor should be the document element", currentTextAncestor.getOwnerDocument().getDocumentElement() == currentTextAncestor);
     }
    
    
    /**
     * Passes when the preview task for a table containing a complex list ends OK; nothing else is
     * asserted.
     */
    public void testListDisqualification() throws Exception
    {
    	parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration, new String[]{REQ_PARSER_TEST_DATA_DIR + "tableWithComplexList.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"));
    }
    
    public void testDelimiterExtractionDoesntOvergraciouslyRemoveChildren() throws Exception
    {
    	// Persists a document mixing delimited text, headings and other text, then checks one
    	// persisted artifact of each of the three types.
    	RequirementsParserResults parseResult = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[]{
    			REQ_PARSER_TEST_DATA_DIR + "extractionTestFor67904.docx"
    	}, new TaskTrackerResultExpectation("OK", "#OK"),
    	new TaskTrackerResultExpectation("OK", "#OK"));
    	
    	Collection<Artifact> delimitedArtifactsCreated = parseResult.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myDelimiterType1URL);
    	Collection<Artifact> headingArtifactsCreated = parseResult.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
    	Collection<Artifact> allOtherTextArtifactsCreated = parseResult.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);

    	assertTrue("There should be one delimited artifact created of type: " + parsingFixture.myDelimiterType1URL, delimitedArtifactsCreated.size() == 1);
    	assertTrue("There should be 2 heading artifacts created of type: " + parsingFixture.myHeadingTypeURL, headingArtifactsCreated.size() == 1);
    	assertTrue("There should be 1 all other text artifacts created of type: " + parsingFixture.myAllOtherTextType1URL, allOtherTextArtifactsCreated.size() == 1);
    }
    
    /**
     * Passes only if both the parse and the persist tasks end OK.
     */
    public void testDelimiterExtractionAcrossListItem() throws Exception
    {
    	// parses a document whose delimiters start and end in different items of a nested list
    	parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[]{
       			REQ_PARSER_TEST_DATA_DIR + "nestedListExtractionTest.docx"
       	}, new TaskTrackerResultExpectation("OK", "#OK"),
       	new TaskTrackerResultExpectation("OK", "#OK"));
    }
    
	/**
	 * Temporarily turns the first keyword of the keyword-only configuration into "span" and
	 * expects the preview to detect no artifacts of that keyword's type.
	 */
	public void testKeywordExtractionNotTooGenerous() throws Exception
	{
		// the keyword 'span' must not match any element of the document

		final ParserConfiguration parserConfiguration = parsingFixture.parserConfiguration_Only_Keyword;
		// keywordConfig is the live object from the configuration's keyword list, so changing its
		// keyword field changes parserConfiguration directly.
		final ParserConfiguration.KeywordConfig keywordConfig = parserConfiguration
				.getKeywords().get(0);
		final String originalKeyword = keywordConfig.keyword;
	
		// "span" is also an XHTML element name; the zero-count assertion fails if the keyword is
		// matched against markup rather than document text.
		keywordConfig.keyword = "span";
		
		try {
			parsingFixture.defaultParserConfiguration.addKeyword(keywordConfig);
			
			final RequirementsParserResults parseResult = parsingFixture
					.parseFiles(
							parserConfiguration,
							new String[] { REQ_PARSER_TEST_DATA_DIR
									+ "overGenerousKeywordExtractionTestForDefect74211.docx" },
							new TaskTrackerResultExpectation("OK", "#OK"));
			// The count is looked up by the keyword's own requirement URI, the type that any match
			// would be created as.
			final int keywordArtifactsDetectedCount = parseResult.getDetectedArtifactsOfType(keywordConfig.requirementURI);
			assertTrue("There should not be any keywords detected.", keywordArtifactsDetectedCount == 0);
		} catch (Exception e) {
			// Only Exception subclasses are caught and printed here; a JUnit assertion failure is
			// an Error, so it still propagates past this handler.
			e.printStackTrace();
		}finally {
			// Puts the original keyword back on the shared object so later tests using this
			// configuration are not affected.
			keywordConfig.keyword = originalKeyword;
		}
	}
	
	/**
	 * Preview-only: with only the keyword rule configured, this document must yield exactly one
	 * detection of the first keyword type.
	 */
	public void testKeywordExtractionIssueAt75492() throws Exception {
		RequirementsParserResults parseResult = parsingFixture.parseFiles(
				parsingFixture.parserConfiguration_Only_Keyword,
				new String[] { REQ_PARSER_TEST_DATA_DIR
						+ "keywordExtractionTestFor75492.docx" },
				new TaskTrackerResultExpectation("OK", "#OK"));
		
		int keywordArtifactsDetectedCount = parseResult.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);
		assertTrue("There should be exactly one keyword detected", keywordArtifactsDetectedCount == 1);
	}
    
    /**
     * Preview-only: expects one detected artifact, and its rm:images element must report an image
     * count of 1 for the GIF embedded in the document.
     */
    public void testGIFImagesInDOCXFilesImported() throws Exception 
    {
    	RequirementsParserResults parseResult = parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration,
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "gifTestDocumentNotWorkingTestFor74374.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"));

    	final List<Element> detectedArtifacts = XPathParser.findNodesAsList("//rm:detectedArtifact", parseResult.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
    	assertTrue("There should be exactly one artifact detected!", detectedArtifacts.size() == 1);

    	Element theDetectedArtifact = detectedArtifacts.get(0);
    	// The leading dot limits the search to descendants of this detected artifact rather than
    	// the whole preview DOM.
    	List<Element> imagesOnArtifact = XPathParser.findNodesAsList(".//rm:images", theDetectedArtifact, XPathParser.RRCXMLNamespace.DOCUMENT);
    	String textContentOfImageElement = imagesOnArtifact.get(0).getTextContent();
    	// The element's text is an image count; Integer.parseInt throws NumberFormatException if
    	// it is not a plain integer.
    	int imageCountOnDetectedArtifact = Integer.parseInt(textContentOfImageElement);
    	
    	assertTrue("There should be exactly one image detected on the artifact!", imageCountOnDetectedArtifact == 1);
    }
    
    
    
    /**
     * Verifies that back to back delimited requirements are extracted.
     */
    public void testBackToBackDelimitersExtractedSuccessfully() throws Exception {
    	// import the document.
    	RequirementsParserResults results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "backToBackDelimitersFor67788Test.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK"));
    	
    	// should be 1 image requirement.
    	Collection<Artifact> myImageArtifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myImageType1URL);
    	// should be 2 delimiters.
    	Collection<Artifact> myDelimiterType2Requirements = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myDelimiterType2URL);
    	
    	// Two delimited requirements placed back to back plus one image requirement; if the second
    	// delimiter pair were swallowed, the count here would be 1.
    	assertTrue("There should be one requirement of type (myImageType1URL):" + parsingFixture.myImageType1URL, myImageArtifacts.size() == 1);
    	assertTrue("There should be two requirement of type (MyDelimiterType2):" + parsingFixture.myDelimiterType2URL, myDelimiterType2Requirements.size() == 2);
    	
    	// The checks that follow depend on the collection yielding the two delimited artifacts in
    	// document order, the first pair before the second.
    	Iterator<Artifact> myDelimiterType2RequirementsIterator = myDelimiterType2Requirements.iterator();
    	String project = parsingFixture.getDefaultReqParsingProjectCreateIfNotExist();
    	String primaryTextAttributeURI = getSameAsTypeUrl(
    			RRMType.WellKnownTypes.PrimaryText.getNamespace(),
    			project, getDefaultConfiguration(repository, project));
    	
    	// verify the first (start) artifact in this group.
    	Artifact currentArtifact = myDelimiterType2RequirementsIterator.next();
    	Attribute primaryTextAttribute = currentArtifact.getAttribute(primaryTextAttributeURI);
    	String primaryText = primaryTextAttribute.getAttrValue();
    	// The expected text has a no-break space after "1.", which the persisted primary text must
    	// contain.
    	assertTrue("The primary text of the second delimited artifact should contain the string in quotes: \"Delimited text 1. This test confirms that defect 67788 has been resolved.\"", primaryText.contains("Delimited text 1. \u00a0This test confirms that defect 67788 has been resolved."));
    	
    	// verify the second (end) artifact in this group.
    	currentArtifact = myDelimiterType2RequirementsIterator.next();
    	primaryTextAttribute = currentArtifact.getAttribute(primaryTextAttributeURI);
    	primaryText = primaryTextAttribute.getAttrValue();
    	assertTrue("The primary text of the second delimited artifact should contain the string in quotes: \"Delimited text 2.\"", primaryText.contains("Delimited text 2."));
    }
    
    /**
     * Verifies that the numbers reported on the preview match the numbers of persisted requirements.
     */
    public void testPreviewCountsMatchesPersistedCounts() throws Exception 
    {
    	// Compares the counts the preview reports for each type with the number of artifacts
    	// actually persisted for that type.
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "previewCountsTestFor53550.docx"});
    	
    	// get detected counts from preview.
    	int detectedHeadingTypeCount = parserResults.getDetectedArtifactsOfType(parsingFixture.defaultParserConfiguration.getHeadingRequirementTypeURI());
    	int detectedAllOtherTextTypeCount = parserResults.getDetectedArtifactsOfType(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
    	int detectedImageTypeCount = parserResults.getDetectedArtifactsOfType(parsingFixture.defaultParserConfiguration.getImageURI());
    	
    	// get the persisted counts.
    	Collection<Artifact> persistedHeadingsRequirements = (Collection<Artifact>)parserResults.artifactTypeURIToArtifactsMultimap
        .get(parsingFixture.defaultParserConfiguration.getHeadingRequirementTypeURI());
    	Collection<Artifact> persistedAllOtherTextRequirements = (Collection<Artifact>)parserResults.artifactTypeURIToArtifactsMultimap
        .get(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
    	
    	// compare.
    	assertTrue("The number of headings detected by the preview stage should equal the number of headings persisted on the server.", detectedHeadingTypeCount == persistedHeadingsRequirements.size());
    	// Only the preview image count is checked, and it must be zero; persisted image artifacts
    	// are not compared.
    	assertTrue("No images should have been detected in the given document.", detectedImageTypeCount == 0);
    	assertTrue("The number of 'All Other Text' requirements detected by the preview stage should equal the number of them persisted on the server.", detectedAllOtherTextTypeCount == persistedAllOtherTextRequirements.size());
    	
    	// verify that each keyword that was detected has its counterpart persisted.
    	List<ParserConfiguration.KeywordConfig> keywords = parsingFixture.defaultParserConfiguration.getKeywords();
    	// Repeats the detected-versus-persisted comparison for every keyword type in the default
    	// configuration.
    	for (ParserConfiguration.KeywordConfig currentKeywordConfig : keywords) {
    		int detectedKeywordTypeCount = parserResults.getDetectedArtifactsOfType(currentKeywordConfig.requirementURI);
    		Collection<Artifact> persistedKeywordTypeCount = parserResults.artifactTypeURIToArtifactsMultimap.get(currentKeywordConfig.requirementURI);
    		assertTrue("The number of keywords detected and persisted should be equal.", detectedKeywordTypeCount == persistedKeywordTypeCount.size());
    	}
    	
    	// verify that each delimiter that was detected has its counterpart persisted.
    	List<ParserConfiguration.DelimiterConfig> delimiters = parsingFixture.defaultParserConfiguration.getDelimeters();
    	// Same comparison for every delimiter type in the default configuration.
    	for (ParserConfiguration.DelimiterConfig currentDelimiter : delimiters) {
    		int detectedDelimiterTypeCount = parserResults.getDetectedArtifactsOfType(currentDelimiter.requirementURI);
    		Collection<Artifact> persistedDelimiterTypeCount = parserResults.artifactTypeURIToArtifactsMultimap.get(currentDelimiter.requirementURI);
    		assertTrue("The number of delimiters detected and persisted should be equal.", detectedDelimiterTypeCount == persistedDelimiterTypeCount.size());
    	}
    }
    
    /**
     * Verifies that the table columns are not forced to the middle of the page.
     */
    public void testEnsureThatUpdateTableLayoutNotCalled () throws Exception 
    {
    	// Checks that the third table cell keeps its width of about 639px instead of being
    	// recalculated by a table layout step.
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "tableTestFor77542.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK")
    			);
    	final Collection<Artifact> allOtherTextArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
    	assertTrue(allOtherTextArtifacts.size() == 1);
    	
    	final Artifact importedArtifact = allOtherTextArtifacts.iterator().next();
    	final String project = parsingFixture.getFixtureProjectURL();
		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				 project, getDefaultConfiguration(repository, project));
    	final Attribute primaryText = importedArtifact.getAttribute(primaryTextAttributeURI);
    	
    	Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);
    	
    	// fetch all the cells.
    	List<Element> findNodesAsList = (List) XPathParser.findNodesAsList("//:td", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
    	
    	// get the third cell.
    	Element thirdCell = findNodesAsList.get(2);
    	String cellStyleAttrVal = thirdCell.getAttribute("style");
    	// CssHelper parses the inline style string so the width declaration can be read by name.
    	ConvertVisitor.CssHelper cssHelper = new ConvertVisitor.CssHelper(cellStyleAttrVal);
    	String widthStr = cssHelper.getStyle("width");
    	// Drops the last two characters, so "639px" becomes "639", which parses to 639.0.
    	widthStr = widthStr.substring(0, widthStr.length()-2); // strip the "px"
    	double thirdCellWidth = Double.parseDouble(widthStr);
    	
    	double expectedCellWidth = 639;
    	// fuzzyEquals passes when the two values differ by at most the tolerance, so widths from
    	// 638 to 640 pass.
    	assertTrue("If the value is around 407px, then the table layout function is probably being called.", 
    			DoubleMath.fuzzyEquals(thirdCellWidth, expectedCellWidth, 1)
        );
    }
    
    /**
     * Verifies white space preservation on paragraph lines.
     * @throws Exception
     */
    public void testConsecutiveSpacesReplacedWithAlternatingNBSP() throws Exception
    {
    	// Consecutive spaces must be stored as alternating plain and no-break spaces so the run is
    	// not collapsed.
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "whiteSpacePreservationTestFor78624.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK")
    			);
    	final Collection<Artifact> parsedOtherTextArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
    	// The helper returns the text nodes in the first other-text artifact whose content
    	// contains the marker sentence; the first one is taken.
    	final Text textNodeWithConsecutiveSpaces = (Text)parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(parsedOtherTextArtifacts.iterator().next(), "The text contains five normal spaces between the pipes").get(0);
    	
    	final String textContent = textNodeWithConsecutiveSpaces.getTextContent();
    	// indexOf returns -1 when no pipe is present, and charAt(-1) then throws
    	// StringIndexOutOfBoundsException.
    	final int indexOfFirstPipe = textContent.indexOf("|");
    	// ensure 5 spaces between the pipes : | SPACE NBSP SPACE NBSP SPACE |
    	assertTrue(textContent.charAt(indexOfFirstPipe) == '|');
    	// With the first pipe at index p, the expected run is space at p+1, no-break space at p+2,
    	// space at p+3, no-break space at p+4, space at p+5 and the closing pipe at p+6.
    	assertTrue(textContent.charAt(indexOfFirstPipe+1) == ' ');
    	assertTrue(textContent.charAt(indexOfFirstPipe+2) == '\u00a0');
    	assertTrue(textContent.charAt(indexOfFirstPipe+3) == ' ');
    	assertTrue(textContent.charAt(indexOfFirstPipe+4) == '\u00a0');
    	assertTrue(textContent.charAt(indexOfFirstPipe+5) == ' ');
    	assertTrue(textContent.charAt(indexOfFirstPipe+6) == '|');
    }
    
    /**
     * Verifies that keywords that occur in list items are detected.
     * @throws Exception
     */
    public void testThatKeywordsAreDetectedFromLists() throws Exception
    {
		// Keywords inside list items must be detected, giving two persisted artifacts of the first
		// keyword type.
		RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "listKeywordExtractionTestFor79196.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK")
    			);
		final Collection<Artifact> artifactsWithSHOULDKeyword = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myKeyword1TypeURL);
		assertTrue(artifactsWithSHOULDKeyword.size() == 2);
    }

    
    /**
     * Verifies that comments on import are associated with the imported artifact.
     */
    public void testThatCommentsAttachedToImportedArtifacts() throws Exception
    {       
    	// Each of the two other-text artifacts must have the matching document comment attached,
    	// in document order.
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "commentParsingTestFor79411.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK")
    			);
		final Collection<Artifact> allOtherTextArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
		assertTrue(allOtherTextArtifacts.size() == 2);
		
		final Iterator<Artifact> iterator = allOtherTextArtifacts.iterator();
				
		// ClientComments must be initialised with the repository and project before comment
		// lookups.
		ClientComments.init(repository, this.getProject());
		Artifact currentArtifact = iterator.next();
		// The artifact URL is passed as a query parameter, so it is encoded before being appended
		// to the comments URL.
		String commentsUrl = repository.getCommentsUrl() + "?" + "resourceURI=" + UriUtil.encode(currentArtifact.getUrl());
		assertTrue("This comment does not contain the correct text.", ClientComments.getComment(commentsUrl).getContent().getComment().getText().contains("The first comment."));
		
		currentArtifact = iterator.next();
		commentsUrl = repository.getCommentsUrl() + "?" + "resourceURI=" + UriUtil.encode(currentArtifact.getUrl());
		assertTrue("This comment does not contain the correct text.", ClientComments.getComment(commentsUrl).getContent().getComment().getText().contains("The second comment."));
    }
    
    /**
     * Verifies that import delimiters are trimmed.
     */
    public void testThatDelimitersAreTrimmed() throws Exception
    {
    	// Both delimiter ends are padded with tabs, newlines and spaces; with trimming, only "["
    	// and "]" are matched, giving one delimited requirement.
    	ParserConfiguration.DelimiterConfig delimiterConfig = new ParserConfiguration.DelimiterConfig("\t\n   [  ", "   ]   \t\t", parsingFixture.myDelimiterType1URL);
		try {
    		// Added to the shared simple configuration and removed in finally so later tests never
    		// see this delimiter.
    		parsingFixture.defaultParserConfiguration_simple.addDelimeter(delimiterConfig);
    		
	    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, 
	    			new String[]{REQ_PARSER_TEST_DATA_DIR + "delimiter_trimming_test_for_83852.docx"},
	    			new TaskTrackerResultExpectation("OK", "#OK"),
	    			new TaskTrackerResultExpectation("OK", "#OK")
	    	);
	    	
	    	final Collection<Artifact> delimitedRequirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myDelimiterType1URL);
	    	assertTrue(delimitedRequirements.size() == 1);
    	} finally {
    		parsingFixture.defaultParserConfiguration_simple.removeDelimiter(delimiterConfig);
    	}
    }
    
    /**
     * Verifies that import keywords are trimmed.
     */
    public void testThatKeywordsAreTrimmed() throws Exception
    {
    	// The keyword is padded with whitespace on both sides and uses sentence matching; once
    	// trimmed it must produce one artifact of the first keyword type.
    	ParserConfiguration.KeywordConfig keywordConfig = new ParserConfiguration.KeywordConfig(" \t\n keyword   \t\n\n", parsingFixture.myKeyword1TypeURL, ParserConfiguration.KeywordMatch.SENTENCE);
    	try {
    		parsingFixture.defaultParserConfiguration_simple.addKeyword(keywordConfig);    		
    		
    		RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, 
    				new String[] {REQ_PARSER_TEST_DATA_DIR + "keyword_trimming_test_for_83852.docx"}, 
    				new TaskTrackerResultExpectation("OK", "#OK"),
    				new TaskTrackerResultExpectation("OK", "#OK")
    		);
	    	
	    	final Collection<Artifact> delimitedRequirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myKeyword1TypeURL);
	    	assertTrue(delimitedRequirements.size() == 1);
    	} finally {
    		parsingFixture.defaultParserConfiguration_simple.removeKeyword(keywordConfig);
    	}
    }
    
    /**
     * Verifies that a keyword consisting only of white space is rejected.
     */
    public void testThatInvalidKeywordsAreRejected() throws Exception
    {
    	// A keyword of a single space is invalid once trimmed, so the parse must end with this
    	// error expectation instead of OK.
    	ParserConfiguration.KeywordConfig keywordConfig = new ParserConfiguration.KeywordConfig(" ", parsingFixture.myKeyword1TypeURL, ParserConfiguration.KeywordMatch.SENTENCE);
    	try {
    		parsingFixture.defaultParserConfiguration_simple.addKeyword(keywordConfig);
    		parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration_simple, 
        			new String[]{REQ_PARSER_TEST_DATA_DIR + "keyword_trimming_test_for_83852.docx"},
        			new TaskTrackerResultExpectation("CRRRS0327E", "#ERROR")
        			);
    	} finally {
    		parsingFixture.defaultParserConfiguration_simple.removeKeyword(keywordConfig);
    	}
    }
    
    /**
     * Verifies that a delimiter whose end consists only of white space is rejected.
     */
    public void testThatInvalidDelimitersAreRejected() throws Exception
    {
    	// The end delimiter consists only of tabs; the parse must end with the same error
    	// expectation as an all-whitespace keyword.
    	ParserConfiguration.DelimiterConfig delimiterConfig = new ParserConfiguration.DelimiterConfig("[", "\t\t", parsingFixture.myDelimiterType1URL);
    	try {
    		parsingFixture.defaultParserConfiguration_simple.addDelimeter(delimiterConfig);
    		parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration_simple, 
        			new String[]{REQ_PARSER_TEST_DATA_DIR + "delimiter_trimming_test_for_83852.docx"},
        			new TaskTrackerResultExpectation("CRRRS0327E", "#ERROR")
        			);
    	} finally {
    		parsingFixture.defaultParserConfiguration_simple.removeDelimiter(delimiterConfig);
    	}
    }
    
    /**
     * Verifies that comments on empty paragraphs are imported.
     */
    public void testThatCommentsOnEmptyParagraphsAreImported() throws Exception
    {
    	// A comment anchored on an empty paragraph must still be imported onto the second
    	// other-text artifact.
    	RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
      			new String[]{REQ_PARSER_TEST_DATA_DIR + "CommentTestFor84429.docx"}, 
      			new TaskTrackerResultExpectation("OK", "#OK"),
      			new TaskTrackerResultExpectation("OK", "#OK"));
 
    	Collection<Artifact> allOtherTextArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
    	Iterator<Artifact> otherTextArtifactsIterator = allOtherTextArtifacts.iterator();
    	// skip the first artifact.
    	otherTextArtifactsIterator.next();
    	// verify the second artifact.
    	Artifact secondArtifact = otherTextArtifactsIterator.next();
    	ClientComments.init(repository, this.getProject());
    	// getComments takes the artifact URL directly and returns its comments; the first entry
    	// must contain the expected text.
    	List<CommentEntry> comments = ClientComments.getComments(secondArtifact.getUrl());
   		CommentEntry commentEntry = comments.get(0);
   		assertTrue(commentEntry.getContent().getComment().getText().contains("I am a comment."));
    }
    
    /**
     * Verifies that imported comment content does not contain Xhtml id attributes.
     */
    public void testThatCommentContentDoestNotContainIDAttribute() throws Exception
    {
    	// Uses the same document and second artifact as the previous test, but checks the comment
    	// content's markup instead of its text.
    	RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
      			new String[]{REQ_PARSER_TEST_DATA_DIR + "CommentTestFor84429.docx"}, 
      			new TaskTrackerResultExpectation("OK", "#OK"),
      			new TaskTrackerResultExpectation("OK", "#OK"));
 
    	Collection<Artifact> allOtherTextArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
    	Iterator<Artifact> otherTextArtifactsIterator = allOtherTextArtifacts.iterator();
    	// skip the first artifact.
    	otherTextArtifactsIterator.next();
    	
    	// verify the second artifact.
    	Artifact secondArtifact = otherTextArtifactsIterator.next();
    	ClientComments.init(repository, this.getProject());
    	List<CommentEntry> comments = ClientComments.getComments(secondArtifact.getUrl());
   		CommentEntry commentEntry = comments.get(0);
   		String commentTextContent = commentEntry.getContent().getComment().getText();
   		
   		Document commentTextDOM = XMLUtil.parse(commentTextContent, true);
   		// No namespace argument is needed because "*" matches elements in any namespace; any
   		// element with an id attribute counts.
   		List<Element> commentElementsWithIDAttribute = XPathParser.findNodesAsList("//*[@id]", commentTextDOM);
   		
   		assertTrue(commentElementsWithIDAttribute.size() == 0);
    }

    /**
     * Verifies that heading list item numbers are kept in the primary text of the headings.
     */
    public void testThatHeadingListsAreImportedCorrectly() throws Exception
    {
    	// Heading list numbering must be kept in each heading's primary text: one other-text
    	// artifact and two headings are expected.
    	RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
      			new String[]{REQ_PARSER_TEST_DATA_DIR + "headingListTestFor64651.docx"}, 
      			new TaskTrackerResultExpectation("OK", "#OK"),
      			new TaskTrackerResultExpectation("OK", "#OK"));
    	
    	Collection<Artifact> allOtherTextArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
    	assertTrue(allOtherTextArtifacts.size() == 1);

    	Collection<Artifact> headingArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
    	assertTrue(headingArtifacts.size() == 2);
    	
    	
    	Iterator<Artifact> headingIterator = headingArtifacts.iterator();
    	Artifact currentHeading = headingIterator.next();
    	// Each heading must contain exactly one text node matching its expected string; the order
    	// relies on the headings coming back in document order.
    	assertTrue(parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(currentHeading, "Heading").size() == 1);
    	 
    	currentHeading = headingIterator.next();
    	assertTrue(parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(currentHeading, "Heading, level 2").size() == 1);
    }
    
    /**
     * Verifies that no empty heading nodes are created on import.
     */
    public void testThatEmptyHeadingNodesDoNotGetCreated() throws Exception
    {
    	// Empty heading paragraphs must not produce artifacts, so there are no other-text
    	// artifacts and only one heading.
    	RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
      			new String[]{REQ_PARSER_TEST_DATA_DIR + "headingTestFor84126.docx"}, 
      			new TaskTrackerResultExpectation("OK", "#OK"),
      			new TaskTrackerResultExpectation("OK", "#OK"));

    	// ensure that no other text requirements have been persisted.
    	Collection<Artifact> artifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
    	assertTrue(artifacts.size() == 0);
    	// ensure that exactly one heading artifact has been persisted.
    	artifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
    	assertTrue(artifacts.size() == 1);
    }
    
    /**
     * Verifies that right-to-left directionality is preserved in headings.
     */
    public void testThatRTLDirectionalityIsPreservedInHeadings() throws Exception
    {
    	// The heading's right-to-left paragraph direction must survive import as dir="rtl" on an
    	// element enclosing the text.
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[] {REQ_PARSER_TEST_DATA_DIR + "rightToLeftHeadingTestFor85959.docx"},    			
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK"));	

    	Collection<Artifact> headingArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
    	Artifact headingArtifact = headingArtifacts.iterator().next();

    	// The first text node containing the phrase is the starting point for the walk up the
    	// tree.
    	Text textNode = (Text)parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(headingArtifact, "Right to left text.").iterator().next();
    	
    	String directionAttribute = null;
    	Node currentNode = textNode;
    	while (currentNode != null && directionAttribute == null)
    	{
    		if (currentNode.getNodeType() == Node.ELEMENT_NODE)
    			directionAttribute = ((Element)currentNode).getAttribute("dir");
    		
    		currentNode = currentNode.getParentNode();
    	}
    	
		assertTrue("The 'dir' attribute should be specified on the containing paragraph element.", directionAttribute != null);
		assertTrue("The directionality on the paragraph was not correctly detected.", directionAttribute.equals("rtl"));
		
    }

	/**
	 * Runs the parser on an existing requirement instead of a file; the resulting heading's first
	 * paragraph must hold the text from the example primary text.
	 */
	public void testExtractRequirement() throws Exception
	{
		String projectUrl = parsingFixture.getFixtureProjectURL();
		String configuration =  getDefaultConfiguration(repository, projectUrl);
		// The current configuration is set first, since the later lookups and posts run against
		// it.
		setCurrentConfiguration(configuration);
		
		RequirementServiceTest reqTest = new RequirementServiceTest();
		String typeLocation = reqTest.createExampleRequirementType(projectUrl, configuration);
		// Registers the helper's tracked resources with this test's cleanup list.
		trackAndDelete.addAll(reqTest.trackAndDelete);

		Model reqModel = reqTest.createExampleRequirementModel(
				typeLocation, 
				"someTitle", "someDescription", TestDataHelper.exampleShortPrimaryText, projectUrl, configuration);
		// The last argument is the HTTP status the post must return, 201 for a created resource.
		String reqUrl = reqTest.postRequirement(reqModel, projectUrl, configuration, 201);


		RequirementsParserResults results = parsingFixture.parseAndPersistRequirements(
				parsingFixture.defaultParserConfiguration, 
				new String [] {reqUrl},
				new TaskTrackerResultExpectation("OK", "#OK"), // this should succeed.
				new TaskTrackerResultExpectation("OK", "#OK"));

		Collection<Artifact> artifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
		assertEquals(artifacts.size(), 1);

		Artifact artifact = artifacts.iterator().next();

		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				projectUrl, getDefaultConfiguration(repository, projectUrl));
		Attribute primaryText = artifact.getAttribute(primaryTextAttributeURI);

		Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);

		List<Element> nodes = (List) XPathParser.findNodesAsList("//:p", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
		Element cell = nodes.get(0);
		String text = cell.getTextContent().trim();
		// The text is trimmed before comparison, so whitespace around the paragraph content does
		// not matter.
		assertEquals(text, "Actor: Donor");
	}

	
	/**
	 * Test that checks that requirements we want to be ignored because of link
	 * constraints are in fact ignored.
	 */
	public void testExtractRequirementWithLinkConstraints() throws Exception {
		String projectUrl = parsingFixture.getFixtureProjectURL();
		String configuration =  getDefaultConfiguration(repository, projectUrl);
		setCurrentConfiguration(configuration);
		
		RequirementServiceTest reqTest = new RequirementServiceTest();
		String typeLocation = reqTest.createExampleRequirementType(projectUrl, configuration);
		trackAndDelete.addAll(reqTest.trackAndDelete);

		Model reqModel = reqTest.createExampleRequirementModel(
				typeLocation, 
				"someTitle", "someDescription", TestDataHelper.exampleShortPrimaryText, projectUrl, configuration);
		String reqUrl = reqTest.postRequirement(reqModel, projectUrl, configuration, 201);

		// A second type is created only to act as the object of the allowed link pattern.
		String typeLocation1 = reqTest.createExampleRequirementType(projectUrl, configuration);
		
		// create a link constraint
		String constraintsUrl = repository.getLinkConstraintsUrl();
		// The resourceContext query parameter scopes the link constraints to this project.
		constraintsUrl = constraintsUrl + "?" + "resourceContext" + "=" + projectUrl;
		
		LinkConstraints newLinkConstraints = new LinkConstraints();
		newLinkConstraints.addSubjectPredicateObjectTriple(typeLocation, parsingFixture.mySrceAssocationType1URL, typeLocation1);
		String xml = RDFWriterUtil.serializeModelToString(newLinkConstraints.getModel());
		
		// if the link constraints cannot be created, update the existing ones instead
		RestResponse response = postResourceWithProjectContextReturnResponse(constraintsUrl, xml, HttpContentTypes.RdfXml.getMimeType(), null, projectUrl, -1);
		String constraintsLocation = null;
		// A 201 means a new constraints resource was created, and its Location is kept for the
		// reset at the end.
		if (response.getResponseCode() == 201) {
			constraintsLocation = (String)response.getResponseHeaders().get("Location");
		}
		else {
			response = getResourceResponse(constraintsUrl, getCurrentConfiguration());
			assertEquals(200, response.getResponseCode());
	        InputStream linkConstraintsStream = response.getStream();
	        Model model = RDFWriterUtil.deserializeModelFromUTF8Stream(linkConstraintsStream);
	        // Finds the resource typed as LinkConstraints in the fetched model; nextResource
	        // throws NoSuchElementException if there is none.
	        ResIterator listResourcesWithProperty = model.listResourcesWithProperty(RDF.type, RRMLinkConstraints.LinkConstraints);
	        String linkconstraintsLocation = listResourcesWithProperty.nextResource().getURI();
	        newLinkConstraints = LinkConstraints.fromModel(model, linkconstraintsLocation);
	        
	        // Clearing first means the update replaces every existing allowed pattern with just
	        // the new triple.
	        newLinkConstraints.clearAllowedPatterns();
	        
	        newLinkConstraints.addSubjectPredicateObjectTriple(typeLocation, parsingFixture.mySrceAssocationType1URL, typeLocation1);
	        
	        model = newLinkConstraints.getModel();
	        xml = RDFWriterUtil.serializeModelToString(model);
	        response = updateResourceWithResponse(constraintsUrl, xml, HttpContentTypes.RdfXml.getMimeType(), "*");
		}
		
		think();

		parsingFixture.parseAndPersistRequirements(
				parsingFixture.defaultParserConfiguration, 
				new String [] {reqUrl},
				new TaskTrackerResultExpectation("OK", "#OK"), // this should succeed.
				new TaskTrackerResultExpectation("OK", "#OK"));

		// make sure the link was not created
		ILinkFixture links = new LinkFixture(this);
		// Queries links where the requirement is source or target; any link created during import
		// would appear here.
		Map<String, Resource> linksFound = links.linkQuerySourceOrTarget(reqUrl, null, new ConfigurationContext(configuration, null, null));
		assertEquals("Unexpected number of links returned", 0, linksFound.size());
		
		think();
		
		response = getResourceResponse(constraintsUrl, getCurrentConfiguration());
		assertEquals(200, response.getResponseCode());
        // Resets the constraints by writing an empty LinkConstraints carrying the saved location.
        newLinkConstraints = new LinkConstraints();
        newLinkConstraints.setUrl(constraintsLocation);
        xml = RDFWriterUtil.serializeModelToString(newLinkConstraints.getModel());
        response = updateResourceWithResponse(constraintsUrl, xml, HttpContentTypes.RdfXml.getMimeType(), "*");
	}
	
	/**
	 * Imports a requirement whose rich text embeds an image; one heading and one image artifact
	 * must result, and the image artifact must wrap a resource.
	 */
	public void testExtractRequirementWithImage() throws Exception
	{
		String projectUrl = parsingFixture.getFixtureProjectURL();
		String configuration =  getDefaultConfiguration(repository, projectUrl);
		setCurrentConfiguration(configuration);
		
		RequirementServiceTest reqTest = new RequirementServiceTest();
		String typeLocation = reqTest.createExampleRequirementType(projectUrl, configuration);
		
		byte[] byteArray = getByteArrayFromFile("data/image1.jpg");

		RestMethodObject restMethodObject = createProjectContextRMO();

		// create image in default requirements folder first.
		String typeUrl = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectUrl, getCurrentConfiguration());
		// The image bytes are first stored as a wrapped resource in the project's root folder,
		// typed with the predefined requirement type.
		InputStream response = WrappedResourceServiceClient.createWrappedResourceInFolder(byteArray, 
				HttpContentTypes.JPEG.getMimeType(),
				repository, getRootFolder(repository, projectUrl), projectUrl, 
				typeUrl, restMethodObject);
		// The wrapper's Location comes from the response headers captured by restMethodObject; the
		// image's own URI is then read from the response body.
		final String wrapperLocation = (String)restMethodObject.getResponseHeaderAttributes().get("Location");
		String imageLocation = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(
				wrapperLocation, response);
		
		trackAndDelete.addAll(reqTest.trackAndDelete);

		// The image URI is inserted into the XHTML template with String.format, so the
		// requirement's rich text references the stored image.
		String richText = String.format(getXML("data/richTextXhtmlWithImage.xml"), imageLocation);
		Model reqModel = reqTest.createExampleRequirementModel(
				typeLocation, 
				"someTitle", "someDescription", richText, projectUrl, configuration);
		String reqUrl = reqTest.postRequirement(reqModel, projectUrl, configuration, 201);

		RequirementsParserResults results = parsingFixture.parseAndPersistRequirements(
				parsingFixture.defaultParserConfiguration, 
				new String [] {reqUrl},
				new TaskTrackerResultExpectation("OK", "#OK"), // this should succeed.
				new TaskTrackerResultExpectation("OK", "#OK"));

		Collection<Artifact> artifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
		Collection<Artifact> imageArtifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myImageType1URL);
		assertEquals(artifacts.size(), 1);
		assertEquals(imageArtifacts.size(), 1);

		Artifact artifact = artifacts.iterator().next();

		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				projectUrl, getDefaultConfiguration(repository, projectUrl));
		Attribute primaryText = artifact.getAttribute(primaryTextAttributeURI);

		Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);

		List<Element> nodes = (List) XPathParser.findNodesAsList("//:p", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
		Element cell = nodes.get(0);
		String text = cell.getTextContent().trim();
		assertEquals(text, "Image artifact");
		
		// ensure also that the image artifact has a wrapped resource URL
		Artifact image = imageArtifacts.iterator().next();		
		// The image artifact must point to a wrapped resource URL.
		assertNotNull(image.getWrappedResourceUrl());
	}

	/**
	 * Imports a requirement whose rich text links to another requirement; the linked one must come
	 * out as an artifact of its own type and the linking text as one other-text artifact.
	 */
	public void testExtractRequirementWithEmbeddedRequirement() throws Exception
	{
		String projectUrl = parsingFixture.getFixtureProjectURL();
		String configuration =  getDefaultConfiguration(repository, projectUrl);
		setCurrentConfiguration(configuration);
		
		RequirementServiceTest reqTest = new RequirementServiceTest();
		String typeLocation = reqTest.createExampleRequirementType(projectUrl, configuration);
		trackAndDelete.addAll(reqTest.trackAndDelete);

		Model reqModel = reqTest.createExampleRequirementModel(
				typeLocation, 
				"someTitle", "someDescription", TestDataHelper.exampleShortPrimaryText, projectUrl, configuration);
		String req1 = reqTest.postRequirement(reqModel, projectUrl, configuration, 201);
		

		// The first requirement's URL is formatted into the template's link, making it embedded in
		// the second requirement.
		String richText = String.format(getXML("data/richTextXhtmlWithRealLinks.xml"), req1);
		reqModel = reqTest.createExampleRequirementModel(
				typeLocation, 
				"someTitle", "someDescription", richText, projectUrl, configuration);
		String req2 = reqTest.postRequirement(reqModel, projectUrl, configuration, 201);

		RequirementsParserResults results = parsingFixture.parseAndPersistRequirements(
				parsingFixture.defaultParserConfiguration, 
				new String [] {req2},
				new TaskTrackerResultExpectation("OK", "#OK"), // this should succeed.
				new TaskTrackerResultExpectation("OK", "#OK"));

		// Embedded artifacts keep the example requirement type, so they are looked up by
		// typeLocation rather than a fixture type.
		Collection<Artifact> embeddedArtifacts = results.artifactTypeURIToArtifactsMultimap.get(typeLocation);
		Collection<Artifact> otherArtifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
		assertEquals(embeddedArtifacts.size(), 1);
		assertEquals(otherArtifacts.size(), 1);

		String primaryTextAttributeURI = getSameAsTypeUrl(
				RRMType.WellKnownTypes.PrimaryText.getNamespace(),
				projectUrl, getDefaultConfiguration(repository, projectUrl));

        Artifact artifact = embeddedArtifacts.iterator().next();
        Attribute primaryText = artifact.getAttribute(primaryTextAttributeURI);
        Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);
        List<Element> nodes = (List) XPathParser.findNodesAsList("//:h1", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
        Element cell = nodes.get(0);
        String text = cell.getTextContent().trim();
        assertEquals(text, "Actor: Donor");

		artifact = otherArtifacts.iterator().next();
        primaryText = artifact.getAttribute(primaryTextAttributeURI);
        primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);
        nodes = (List) XPathParser.findNodesAsList("//:p", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
        cell = nodes.get(0);
        text = cell.getTextContent().trim();
        assertEquals(text, "Embedded artifact");
	}
	
	/**
	 * Parses a legacy Word document with the flat configuration and expects 37 artifacts in total,
	 * counted over all types.
	 */
	public void testFlatRequirementPersistence() throws Exception
	{
		// this tests that the following document is parsed correctly
		RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.flatParserConfiguration, 
				new String [] {REQ_PARSER_TEST_DATA_DIR + "OfflineDoc.doc"});

		int count = parserResults.artifacts.size();
		assertEquals(count, 37);
	}

	// Imports two documents in batch mode and expects one module per document, titled with the source name.
	public void testImportMultipleDocumentsUsingSourceName() throws Exception
	{
		String projectUrl = parsingFixture.getFixtureProjectURL();
		// Both batch settings are saved so finally can restore them on the shared default
		// configuration.
		ParserConfiguration.BatchModeNamingPolicy originalBatchmodeNamingPolicy = parsingFixture.defaultParserConfiguration.getBatchmodeNamingPolicy();
		ParserConfiguration.BatchMode originalBatchMode = parsingFixture.defaultParserConfiguration.getBatchmode();	
		try {
			parsingFixture.defaultParserConfiguration.setBatchMode(ParserConfiguration.BatchMode.MULTIPLE);
			parsingFixture.defaultParserConfiguration.setBatchmodeNamingPolicy(ParserConfiguration.BatchModeNamingPolicy.ORIGINAL_NAME);
			
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
				new String [] {
					REQ_PARSER_TEST_DATA_DIR + "lineBreakTest.docx",
					REQ_PARSER_TEST_DATA_DIR + "keywordExtractionTestFor75492.docx",}, 
					new TaskTrackerResultExpectation("OK", "#OK"),
					new TaskTrackerResultExpectation("OK", "#OK")
			);
			
			Collection<Artifact> parsedArtifacts = parserResults.artifactTypeURIToArtifactsMultimap
				.get(parsingFixture.myModuleTypeURL1);

			assertEquals(parsedArtifacts.size(), 2);

	        // The Title attribute URI is resolved per project, like the primary-text URI
	        // elsewhere.
	        String titleUrl = getSameAsTypeUrl(
					RRMType.WellKnownAttributeDefinition.Title.getResource().getURI(),
					projectUrl, getDefaultConfiguration(repository, projectUrl));
	        
	        String values = "lineBreakTest.docx, keywordExtractionTestFor75492.docx";
	        
	        // Each title found is removed from the list string, so duplicate titles fail: after
	        // "lineBreakTest.docx" is removed, values is ", keywordExtractionTestFor75492.docx",
	        // and a second module with the first title no longer matches.
	        for (Artifact generatedModule : parsedArtifacts) {
	        	Attribute attribute = generatedModule.getAttribute(titleUrl);
	        	String title = attribute.getAttrValue();
	        	
	        	assertTrue(title + " not found in list of titles", values.contains(title));
	        	values = values.replace(title, "");
	        }

		} finally		{
			parsingFixture.defaultParserConfiguration.setBatchMode(originalBatchMode);
			parsingFixture.defaultParserConfiguration.setBatchmodeNamingPolicy(originalBatchmodeNamingPolicy);
		}
	}
	
	/**
	 * Verifies that requirements are created with the correct page numbers from header and footer.
	 * @throws Exception
	 */
	public void testThatHeaderFooterNumbersAreCorrect() throws Exception
	{
		// Header, footer and body markers carry their page numbers; each marker with the right
		// number must appear exactly once across all other-text artifacts.
		final RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
				new String[]{REQ_PARSER_TEST_DATA_DIR + "headerFooterPageNumberTestFor94460.docx"},
				new TaskTrackerResultExpectation("OK", "#OK"),
				new TaskTrackerResultExpectation("OK", "#OK")
				);
		
		Collection<Artifact> otherArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
		// get a list of all the matches (text should be found only once in each artifact).
		List<Text> headerMatches = parsingFixture.findTextNodesAsListOnEachArtifactPrimaryTextIn(otherArtifacts, "SECTION_ONE_HEADER:1");
		assertEquals("The page number in the header is not correct.", 1, headerMatches.size());
		
		List<Text> footerMatches = parsingFixture.findTextNodesAsListOnEachArtifactPrimaryTextIn(otherArtifacts, "SECTION_ONE_FOOTER:1");
		assertEquals("The page number in the footer is not correct", 1, footerMatches.size());
		
		// Section two markers are expected to carry page 6, the same page as the last body marker.
		headerMatches = parsingFixture.findTextNodesAsListOnEachArtifactPrimaryTextIn(otherArtifacts, "SECTION_TWO_HEADER:6");
		assertEquals("The page number in the header is not correct. ", 1, headerMatches.size());
		
		footerMatches = parsingFixture.findTextNodesAsListOnEachArtifactPrimaryTextIn(otherArtifacts, "SECTION_TWO_FOOTER:6");
		assertEquals("The page number in the footer is not correct", 1, footerMatches.size());
		
		final List<Text> bodyPageMatches = parsingFixture.findTextNodesAsListOnEachArtifactPrimaryTextIn(otherArtifacts, "BODY_CONTENT_PAGE:6");
		assertEquals("The page number in the body (last page) is not correct", 1, bodyPageMatches.size());
	}
	
	/**
	 * Test to prevent double encoding of URL query parameters.
	 * @throws Exception
	 */
	public void testThatLinkQueriesAreNotDoubleEncoded() throws Exception
	{
		// The single link's href must equal the expected string exactly; a second encoding pass
		// would turn each "%" into "%25", for example "%20" into "%2520".
		final RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration,
				new String[] {REQ_PARSER_TEST_DATA_DIR + "testCaseFor94914.docx"},
				new TaskTrackerResultExpectation("OK", "#OK"),
				new TaskTrackerResultExpectation("OK", "#OK")
				);
		
		Collection<Artifact> otherArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
		assertTrue("Number of artifacts of the \"All other text\" is incorrect", otherArtifacts != null && otherArtifacts.size() == 1);
		final List<Element> linkNodes = parsingFixture.findNodesAsListOnEachArtifactPrimaryTextIn(otherArtifacts, "//:a");
		assertTrue("There should only be a single link in this document.", linkNodes.size() == 1);
		final String linkHrefAttribute = linkNodes.get(0).getAttribute("href");
		assertTrue("The link 'src' attribute is not correct", linkHrefAttribute.equals("http://example.com/query?q=random%20word%20%A3500%20bank%20%24"));
	}
	
	/**
	 * Test that requirements are not lost if they appear immediately after a delimited requirement.
	 * @throws Exception
	 */
	public void testMissingRequirementsFor98456() throws Exception
	{
		// Other-text requirements that follow a delimited requirement must not be dropped, so
		// three must be persisted.
		final RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration,
				new String[] {REQ_PARSER_TEST_DATA_DIR + "98456_test_missing_reqs.docx"},
				new TaskTrackerResultExpectation("OK", "#OK"),
				new TaskTrackerResultExpectation("OK", "#OK")
		);
		
		Collection<Artifact> otherArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);		
		assertTrue("There should be 3 requirements detected", otherArtifacts.size() == 3);		
	}

	/**
	 * The purpose of this test is to verify that parsing modules to a depth > 6 works fine.
	 * @throws Exception
	 */
    public void testThatGreaterThan6DepthForModulesWorks() throws Throwable
    {
    	RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
    			new String[]{REQ_PARSER_TEST_DATA_DIR + "headingImportFor102678.docx"},
    			new TaskTrackerResultExpectation("OK", "#OK"),
    			new TaskTrackerResultExpectation("OK", "#OK")
    			);
		
		// verify that 9 headings were detected.
		final Collection<Artifact> headings = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.defaultParserConfiguration.getHeadingRequirementTypeURI());
		assertTrue("", headings.size() == 9);
    	
		// refetch the module and verify the depth of each nested binding.
		OperationsFixture opFixture = new OperationsFixture(this);
		// The module is read from the first artifact of the module type, then fetched with the
		// configuration of its own process area.
		final Collection<Artifact> moduleArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myModuleTypeURL1);
		final Artifact moduleArtifact = moduleArtifacts.iterator().next();
		
		final Module module = opFixture.getModule(moduleArtifact.getUrl(), repository, getCurrentConfiguration(moduleArtifact.getProcessArea()));
		
		// The root binding of the module structure is the starting point of the descent.
		final Binding moduleBinding = opFixture.getBinding(module.getStructure().getUrl(), getCurrentConfiguration(parsingFixture.getFixtureProjectURL()));
		Binding currentBinding = moduleBinding;
		// The loop runs i from 1 to the heading count, here 1 to 9, and the i-th binding reached
		// must report depth i.
		for (int i = 1; headings.size() >= i; i++) {
			// Only the first child is followed, so each heading must be the first child of the one
			// above it.
			Binding currentChild = opFixture.getBinding((String) currentBinding.getChildUrlList().get(0), getCurrentConfiguration(parsingFixture.getFixtureProjectURL()));
			
			// Rewrites the binding URL to its publish form, for example ".../resources/X" becomes
			// ".../publish/resources?resourceURI=X", which returns XML containing the depth.
			InputStream doGetResource = doGetResource(currentChild.getUrl().replace("/resources/", "/publish/resources?resourceURI="), getCurrentConfiguration(parsingFixture.getFixtureProjectURL()));

			Document xmlDoc = XMLUtil.parse(doGetResource, false);
			
			// Absolute path with no namespace argument; the first depth node under the artifact's
			// module context is used.
			NodeList nodes = XPathParser.findNodes("/dataSource/artifact/moduleContext/contextBinding/depth", xmlDoc);
			assertNotNull(nodes);
			assertTrue(nodes.getLength() > 0);
			Node node = nodes.item(0);
			int depth = Integer.parseInt(node.getTextContent());
			
			assertTrue(depth == i);

			// Descends one level, so the next iteration reads the child of this binding.
			currentBinding = currentChild;
		}		
    }
}
