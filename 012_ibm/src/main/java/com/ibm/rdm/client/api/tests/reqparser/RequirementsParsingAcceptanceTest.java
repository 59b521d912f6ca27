package com.ibm.rdm.client.api.tests.reqparser;

import com.google.common.base.Throwables;
import com.google.common.math.DoubleMath;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.comments.ClientComments;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCase;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.fixture.IOperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.OperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.TaskTrackerResultExpectation;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.ConvertVisitor;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.team.jfs.app.http.util.UriUtil;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Acceptance tests that import documents or requirements through the requirements parser and check
 * the artifacts and preview results it produces.
 */
public class RequirementsParsingAcceptanceTest extends AcceptanceTestCase
	{
		
		/**
		 * Prefix joined directly to file names, so the trailing slash is required. For example,
		 * "simple.rtf" becomes "data/reqParsing/simple.rtf".
		 */
		public static String REQ_PARSER_TEST_DATA_DIR = "data/reqParsing/";

		// operations fixture
		IOperationsFixture ops = new OperationsFixture(this);

		// The parsing fixture.
		private static RequirementsParsingFixture parsingFixture = null;

		// The maximum amount of time (in minutes) that we'll let the
		// TaskTracker Service get the status of an operation.
		private final static int TASK_TRACKER_TIMEOUT_MINUTES = 10;

		/**
		 * Static, so the one-time fixture setup is shared by every test instance in the class.
		 */
		private static boolean isStaticDataSet = false;

		/**
		 * Builds the shared parsing fixture once, with a 10-minute limit on task-tracker polling.
		 */
		public void setupStaticData() 
		{
			// The flag is set in the finally block, so construction is tried at most once per
			// class load, even when it throws. Every later setUp then reuses whatever
			// parsingFixture holds.
			if (!isStaticDataSet)
			try 
			{
				parsingFixture = new RequirementsParsingFixture(this, null,	TASK_TRACKER_TIMEOUT_MINUTES);				
			}
			catch (Exception e) {
				// Throwables.propagate rethrows an unchecked exception as is and wraps a checked
				// one in a RuntimeException, so setUp fails instead of continuing without a
				// fixture.
				Throwables.propagate(e);
			}
			finally
			{				
				isStaticDataSet = true;
			}
		}

		public RequirementsParsingAcceptanceTest() {
			super();
		}

		public RequirementsParsingAcceptanceTest(String name) {
			super(name);
		}

		/**
		 * Limits traced headers to the owning context, content negotiation, Location and ETag.
		 */
		private void setInterestingTraceHeaders() {
			tracer.setInterestingRequestHeaders(new String[] { "net.galbenia.jfs.owning-context",
					"Content-Type", "Accept" });
			tracer.setInterestingResponseHeaders(new String[] { "net.galbenia.jfs.owning-context",
					"Location", "ETag" });
		}	

		@Override
		protected void setUp() throws Exception {
			// Don't need this super's implementation of setUp(...) to create a project area.
			shouldCreateProjectArea = false;
			
			// shouldCreateProjectArea is assigned before this call so the superclass setUp sees
			// the new value.
			super.setUp();
		    setupStaticData();
			// The fixture is static and shared, but JUnit builds a new test-case instance for each
			// test, so the fixture must be re-pointed at the current instance on every setUp.
			parsingFixture.setTestCase(this);

			if (isAcceptanceTest) {
				setInterestingTraceHeaders();
				// Trace filtering applies only to acceptance runs, and only to the two service
				// paths listed.
				tracer.setQueryPathFilterIn(getContextRoot(), new String[] { "requirementsParsingOperation",
						                                                     "taskTracker" });
			}
		}



		@AcceptanceTest
		
		public void testLineBreaks()  throws Exception
		{
			// Parse the supplied file.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "lineBreakTest.docx"});
			
			// Get the parsed requirements.
			Collection<Artifact> requirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
			// Checking the size first guarantees the next() call below does not throw
			// NoSuchElementException.
			assertEquals("There should be one requirement", 1, requirements.size());					
			
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());
			
			// There should be one element in the requirements collection. (asserted above)
			Iterator<Artifact> artifactIterator = requirements.iterator();
			Artifact theArtifact = artifactIterator. next();
			// Get the PrimaryText of the artifact.
			Attribute primaryTextAttr = theArtifact.getAttributeIfExists(primaryTextAttributeURI);
			String text = primaryTextAttr.getAttrValue();
			Document artifactDOM = XMLUtil.parse(text, true);			
			List<Node> findNodesAsList = XPathParser.findNodesAsList("//:br", artifactDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			// Any <br> in the parsed primary text is enough. The count is not fixed.
			assertTrue("There should be a <br />  or <br/> in the requirement's text.", findNodesAsList.size() > 0);					
		}
		
		@AcceptanceTest
		public void testSpaceSeparatedSentencesWithKeywordShould() throws Exception
		{
			// Parse the supplied file.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "keyword_sentence_detection_test_no_break_tags.docx"});
			
			int keywordArtifactsDetectedCount = parserResults.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);
			
			assertTrue("There should be 5 Artifacts detected.", keywordArtifactsDetectedCount == 5);					
		}
		
		@AcceptanceTest
		public void testBreakSeparatedSentencesWithKeywordShould() throws Exception
		{
			// Parse the supplied file.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "keyword_sentence_detection_test_break_tags_only.docx"});
			
			int keywordArtifactsDetectedCount = parserResults.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);
			
			assertTrue("There should be 5 Artifacts detected.", keywordArtifactsDetectedCount == 5);					
		}
		
		@AcceptanceTest
		public void testBreakSeparatedSentencesWithinDoubleQuotes() throws Exception
		{
			// Parse the supplied file.
			// This document should contain 5 requirements.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "keyword_sentence_detection_test_doublequotes_break_tags_only.docx"});
			int keywordArtifactsDetectedCount = parserResults.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);			
			assertTrue("There should be 5 Artifacts detected.", keywordArtifactsDetectedCount == 5);					
		}
		
		@AcceptanceTest
		/**
		 * Ensures that a document containing a shape with a zero width or height
		 * can be parsed without exceptions.
		 * @throws Exception
		 */
		public void testImportDocumentWithHorizontalShape() throws Exception
		{
			// Parse the supplied file.
			RequirementsParserResults parserResults = parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "lineShapeDimensionZeroTest.docx"});
			
			// If we made it here, then at least there were no exceptions.
			List<Node> severityNodes = XPathParser.findNodesAsList("//rm:exception", parserResults.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			
			// The test passes only when the preview DOM contains no rm:exception element.
			assertTrue("Test is successful if there are no exceptions.", severityNodes.size() == 0);
			
		}
		
		@AcceptanceTest
		public void testHyperlinkWithMultipleRuns() throws Exception
		{
			// Parse the supplied file.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "anchorMultipleRunsTest.docx"});
			
			// Get the parsed requirements.
			Collection<Artifact> requirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
			assertEquals("There should be one requirement", 1, requirements.size());					
			
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());
			
			// There should be one element in the requirements collection. (asserted above)
			Iterator<Artifact> artifactIterator = requirements.iterator();
			Artifact theArtifact = artifactIterator. next();
			// Get the PrimaryText of the artifact.
			Attribute primaryTextAttr = theArtifact.getAttributeIfExists(primaryTextAttributeURI);
			String text = primaryTextAttr.getAttrValue();
			Document artifactDOM = XMLUtil.parse(text, true);			
			List<Node> findNodesAsList = XPathParser.findNodesAsList("//:a", artifactDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			
			// Several runs inside one hyperlink must produce exactly one <a>, not one per run.
			assertTrue("There should be only one anchor tag in the primary text's DOM", findNodesAsList.size() == 1);		
		}
		
		
		/**
		 * <p>Whenever we're attempting to upload new artifacts, we've got to ensure
		 * we are checking for create permission on that folder.</p>
		 * 
		 * @throws Exception
		 */
		@AcceptanceTest
		public void testUploadBehaviourWhenMissingFolderCreatePermission() throws Exception
		{
			// Create a team area.
			// Only users that belong to this team should be allowed to create folders
			// in this team area.
			String restrictedTeamArea = ops.createTeamArea(parsingFixture.getDefaultReqParsingProjectCreateIfNotExist(), "RESTRICTED_TEAM_AREA_" + System.currentTimeMillis());
			
			// Create a folder, and update it such that it belongs to the team area we just created.
			String restrictedFolder = createFolder(null, "Restricted Folder", parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());		
			// Taken out of trackAndDelete, so this folder is not among the resources that list
			// holds for cleanup.
			trackAndDelete.remove(restrictedFolder);
			// Saved before the configuration is changed, so both finally blocks can restore it.
			String originalOutputFolder = parsingFixture.defaultParserConfiguration.getOutputFolderURI();
			ops.updateFolderProcessArea(restrictedFolder, repository, parsingFixture.getDefaultReqParsingProjectCreateIfNotExist(), restrictedTeamArea, 200);
			
			// Now add the Author1 user to the team area such that this user is now allowed to create resources in a folder belonging to that
			// team area.
			String author1 = ServerSetupTestCase.User.AUTHOR1.getUserId();
			ops.addUserToProject(parsingFixture.getDefaultReqParsingProjectCreateIfNotExist(), author1, "Author");
			ops.addUserToTeamArea(restrictedTeamArea, author1, "Author");			
			// Kept so requirementsRepository can be restored after each import runs as Author1.
			Repository origRepo = repository;												
			Repository repoTestUser1 = ClientFactory.INSTANCE.createRepository(author1, testProperties.getServer(), author1, author1);
			
			// Now have the Author1 user parse and persist a file that will be imported into the folder that 
			// we just updated (the folder that should belong to the restricted team area).
			try 
			{
				// Use Author to import files into this folder.
				requirementsRepository = repoTestUser1;
				// Change the output folder to the new, restricted folder we just created.
				parsingFixture.defaultParserConfiguration.setOutputFolder(restrictedFolder);
				
				// Import and expect success.
				parsingFixture.parseAndPersistFiles(
																				parsingFixture.defaultParserConfiguration, 
																				new String[] { REQ_PARSER_TEST_DATA_DIR + "simple.rtf"},																			
																				new TaskTrackerResultExpectation("OK", "#OK"),
																				new TaskTrackerResultExpectation("OK", "#OK")																				
																				);		
			}
			finally 
			{
				// Reset the output folder and the requirements repository.
				requirementsRepository = origRepo;
				parsingFixture.defaultParserConfiguration.setOutputFolder(originalOutputFolder);				
			}

			// Now, revoke the Author's privilege to create this resource type for the 
			// team area the restricted folder belongs to.
			ops.revokeTeamPrivileges(restrictedTeamArea, "Author", IOperationsFixture.OperationIds.SaveFolder.getId(), new String[] { "create" });
			
			// This repeats the first import, but the team privileges are now reduced.
			try 
			{
				// Now, import files again as the Author user.
				requirementsRepository = repoTestUser1;
				parsingFixture.defaultParserConfiguration.setOutputFolder(restrictedFolder);
				
				// The import task is still expected to complete with an OK result.
				parsingFixture.parseAndPersistFiles(
																				parsingFixture.defaultParserConfiguration, 
																				new String[] { REQ_PARSER_TEST_DATA_DIR + "simple.rtf"},																			
																				new TaskTrackerResultExpectation("OK", "#OK"),
																				new TaskTrackerResultExpectation("OK", "#OK")																				
																				);
			}
			finally 
			{
				// Reset the output folder and the requirements repository.
				requirementsRepository = origRepo;
				parsingFixture.defaultParserConfiguration.setOutputFolder(originalOutputFolder);
			}
		}

		@AcceptanceTest
		public void testImportFileWithImageInHeading() throws Exception
		{
			// Parse and persist the supplied file, using the 'simple' configuration.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, new String[] { REQ_PARSER_TEST_DATA_DIR + "imageInHeadingTest.docx"});
			
			// Get the parsed requirements.
			Collection<Artifact> requirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.defaultParserConfiguration_simple.getHeadingRequirementTypeURI() );
			assertEquals("There should be one requirement", 1, requirements.size());					
			
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());
			
			// There should be one element in the requirements collection. (asserted above)
			Iterator<Artifact> artifactIterator = requirements.iterator();
			Artifact theArtifact = artifactIterator. next();
			// Get the PrimaryText of the artifact.
			Attribute primaryTextAttr = theArtifact.getAttributeIfExists(primaryTextAttributeURI);
			String text = primaryTextAttr.getAttrValue();
			Document artifactDOM = XMLUtil.parse(text, true);			
			List<Node> findNodesAsList = XPathParser.findNodesAsList("//:img", artifactDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			// The image must stay inside the single heading artifact.
			assertEquals("There should be an image in the heading.", 1, findNodesAsList.size());					
		}

		
		public void testLineBreakBRRegression() throws Exception
		{
			// Parse the supplied file, using the default configuration.
			RequirementsParserResults parserResults = parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "brRegressionTest.docx"});
			
			// If we made it here, then at least there were no exceptions.
			List<Node> severityNodes = XPathParser.findNodesAsList("//rm:exception", parserResults.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			
			assertTrue("Test is successful if there are no exceptions.", severityNodes.size() == 0);
		}
		
		/**
		 * Ensures that a document with a missing start delimiter will 
		 * still allow import.
		 * @throws Exception
		 */
		public void testParseDocumentWithMissingStartDelimiter() throws Exception
		{
			// Parse the supplied file, using the default configuration.
			RequirementsParserResults parserResults = parsingFixture.parseFiles(parsingFixture.defaultParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "missingStartDelimiter71623.odt"});
			
			// If we made it here, then at least there were no exceptions.
			List<Node> severityNodes = XPathParser.findNodesAsList("//rm:exception", parserResults.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			
			assertTrue("Test is successful if there are no exceptions.", severityNodes.size() == 0);
		}
		
		/**
		 * Ensures that a single DIV node is created for simple documents.
		 * @throws Exception
		 */
		public void testDIVHandling() throws Exception
		{
			// Import the file.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(
																						parsingFixture.defaultParserConfiguration, 
																						new String[] { REQ_PARSER_TEST_DATA_DIR + "simple.rtf"},																			
																						new TaskTrackerResultExpectation("OK", "#OK"),
																						new TaskTrackerResultExpectation("OK", "#OK")																				
																						);
			
			// Throws NoSuchElementException if no artifact of this type was persisted.
			Collection<Artifact> artifactsCollection = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
			Artifact artifact = artifactsCollection.iterator().next();
			
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());
			
			Attribute primaryTextAttr = artifact.getAttributeIfExists(primaryTextAttributeURI);

			String primaryTextValue = primaryTextAttr.getAttrValue();
			
			Document primaryTextDOM =  XMLUtil.parse(primaryTextValue, true);
			
			NodeList divNodes =	XPathParser.findNodes("//:div", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			int divNodeCount = divNodes.getLength();
			// More than one <div> in a simple document fails the test.
			assertEquals("There should be exactly one DIV node in the simple artifact.  If not, this implies that DIV handling is messed up.", 1, divNodeCount);
		}
		
		public void testRTLSupportForTables() throws Exception
		{
			// Import a document with a table.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
																						   new String[] { REQ_PARSER_TEST_DATA_DIR + "rtlTableTest.docx"},
																						   new TaskTrackerResultExpectation("OK", "#OK"),
																						   new TaskTrackerResultExpectation("OK", "#OK")
					                                                                );

			// Get the artifact for "rtlTableTest.docx"
			Collection<Artifact> collection = parserResults.artifactTypeURIToArtifactsMultimap.get( parsingFixture.myAllOtherTextType1URL);
			Iterator<Artifact> artifactIt = collection.iterator();
			Artifact artifact = artifactIt.next();
			// Get the PrimaryText for the artifact.
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());
			Attribute primaryTextAttr = artifact.getAttributeIfExists(primaryTextAttributeURI);
			String primaryTextValue = primaryTextAttr.getAttrValue();
			Document primaryTextDOM =  XMLUtil.parse(primaryTextValue, true);
			// The first child of the document element should be the table's DIV.
			Element tableDIVElement = (Element) primaryTextDOM.getDocumentElement().getFirstChild();		
			String dirAttribute = tableDIVElement.getAttribute("dir");
			
			// The table's <div> must carry dir="rtl". getAttribute returns an empty string when
			// the attribute is missing.
			assertEquals("There must be a DIV node and it must include dir=\"rtl\" attribute-value pair.", "rtl", dirAttribute);
			
		}
		
		public void testThatHeadingStripperIsNotTooGenerous() throws Exception
		{
			// Import the file.
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(
					parsingFixture.defaultParserConfiguration, 
					new String[] { REQ_PARSER_TEST_DATA_DIR + "delimiterFormattingTestFor72620.docx"},																			
					new TaskTrackerResultExpectation("OK", "#OK"),
					new TaskTrackerResultExpectation("OK", "#OK")																				
					);		
			
			
			Collection<Artifact> collection = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myDelimiterType2URL);
			Iterator<Artifact> artifactIt = collection.iterator();
			Artifact artifact = artifactIt.next();
			// Get the PrimaryText for the artifact.
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), parsingFixture.getDefaultReqParsingProjectCreateIfNotExist());
			Attribute primaryTextAttr = artifact.getAttributeIfExists(primaryTextAttributeURI);
			String primaryTextValue = primaryTextAttr.getAttrValue();
			Document primaryTextDOM =  XMLUtil.parse(primaryTextValue, true);
			
			List<Node> textNodes = XPathParser.nodeListToList(
	                XPathParser.findNodes("//*[contains(text(),\"I am a hyperlink\")]",
	                		primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT));
	        // XPath 1.0 contains(text(), ...) looks only at an element's first text child, so the
	        // match is the innermost element whose first text holds the phrase. get(0) throws if
	        // the phrase is absent.
	        Node currentTextAncestor = textNodes.get(0);
	        // The text is expected to be wrapped in <u>, <span>, <a>, <p> and <div>, in that order.
	        assertTrue("The first ancestor of the text node should be <u>", currentTextAncestor.getNodeName().equals("u"));
	        // Each step moves one level up. The required chain is u, span, a, p, div.
	        currentTextAncestor = currentTextAncestor.getParentNode();
	        assertTrue("The second ancestor of the text node should be a <span>", currentTextAncestor.getNodeName().equals("span"));
	        currentTextAncestor = currentTextAncestor.getParentNode();
	        assertTrue("The second ancestor of the text node should be a <a>", currentTextAncestor.getNodeName().equals("a"));	        
	        currentTextAncestor = currentTextAncestor.getParentNode();
	        assertTrue("The second ancestor of the text node should be a <p>", currentTextAncestor.getNodeName().equals("p"));	        
	        currentTextAncestor = currentTextAncestor.getParentNode();
	        assertTrue("The second ancestor of the text node should be a <div>", currentTextAncestor.getNodeName().equals("div"));	        
	        // Compared by identity, so the <div> must be the document element itself, not merely a
	        // <div> at some other depth.
	        assertTrue("The first <div> ancestor should be the document element", currentTextAncestor.getOwnerDocument().getDocumentElement() == currentTextAncestor);	        
		}
		
		public void testListDisqualification() throws Exception
		{
			// Import the file.  The list should be disqualified, and we should simply get all
			// of its items as separate requirements of type All Other Text.
			parsingFixture.parseFiles(
					parsingFixture.defaultParserConfiguration, 
					new String[] { REQ_PARSER_TEST_DATA_DIR + "tableWithComplexList.docx"},																			
					new TaskTrackerResultExpectation("OK", "#OK")																			
					);		
		}
		
		public void testDelimiterExtractionDoesntOvergraciouslyRemoveChildren() throws Exception
		{
			// Import the file.
			RequirementsParserResults parseResult = parsingFixture.parseAndPersistFiles(
																						parsingFixture.defaultParserConfiguration, 
																						new String[] { REQ_PARSER_TEST_DATA_DIR + "extractionTestFor67904.docx"},																			
																						new TaskTrackerResultExpectation("OK", "#OK"),
																						new TaskTrackerResultExpectation("OK", "#OK")
																						);		

			//  ensure that the file contains Delimited artifact
			Collection<Artifact> delimitedArtifactsCreated = parseResult.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myDelimiterType1URL);
			Collection<Artifact> headingArtifactsCreated = parseResult.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
			
			Collection<Artifact> allOtherTextArtifactsCreated = parseResult.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
			
			assertTrue("There should be one delimited artifact created of type: " + parsingFixture.myDelimiterType1URL, delimitedArtifactsCreated.size() == 1);			
			// Exactly one heading artifact is required.
			assertTrue("There should be 2 heading artifacts created of type: " + parsingFixture.myHeadingTypeURL, headingArtifactsCreated.size() == 1);
			assertTrue( "There should be 1 all other text artifacts created of type: " + parsingFixture.myAllOtherTextType1URL, allOtherTextArtifactsCreated.size() == 1);
		}
		
		public void testDelimiterExtractionAcrossListItem() throws Exception
		{
			parsingFixture.parseAndPersistFiles(
					parsingFixture.defaultParserConfiguration, 
					new String[] { REQ_PARSER_TEST_DATA_DIR + "nestedListExtractionTest.docx"},																			
					new TaskTrackerResultExpectation("OK", "#OK"),
					new TaskTrackerResultExpectation("OK", "#OK")
					);		
		}
		
		public void testKeywordExtractionNotTooGenerous() throws Exception
		{
			// get(0) requires this configuration to hold at least one keyword.
			ParserConfiguration parserConfiguration = parsingFixture.parserConfiguration_Only_Keyword; 
			
			// Get the keyword config:
			ParserConfiguration.KeywordConfig keywordConfig = parserConfiguration.getKeywords().get(0);
						
			// Temporarily change the keyword
			String originalKeyword = keywordConfig.keyword;
			// The shared keyword config is changed in place. The finally block restores the
			// original text, so later tests using this configuration see it unchanged.
			keywordConfig.keyword = "span";
			
			try
			{
				
				// Now, parse the test file.
				parsingFixture.defaultParserConfiguration.addKeyword(keywordConfig);
				RequirementsParserResults parseResult = parsingFixture.parseFiles(
																							parserConfiguration, 
																							new String[] { REQ_PARSER_TEST_DATA_DIR + "overGenerousKeywordExtractionTestForDefect74211.docx"},																			
																							new TaskTrackerResultExpectation("OK", "#OK")																						
																							);											
				int keywordArtifactsDetectedCount = parseResult.getDetectedArtifactsOfType(keywordConfig.requirementURI);
				
				assertTrue("There should not be any keywords detected.", keywordArtifactsDetectedCount == 0);
		
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Change back before we leave.
				keywordConfig.keyword = originalKeyword;
			}			
		}
		
		/**
		 * Regression test for keyword extraction issue 75492: exactly one keyword
		 * requirement should be detected in the test document.
		 */
		public void testKeywordExtractionIssueAt75492() throws Exception
		{
			// Parse the test file.
			RequirementsParserResults parseResult = parsingFixture.parseFiles(
																						parsingFixture.parserConfiguration_Only_Keyword, 
																						new String[] { REQ_PARSER_TEST_DATA_DIR + "keywordExtractionTestFor75492.docx"},																			
																						new TaskTrackerResultExpectation("OK", "#OK")																						
																						);			
			int keywordArtifactsDetectedCount = parseResult.getDetectedArtifactsOfType(parsingFixture.myKeyword1TypeURL);			
			assertTrue("There should be exactly one keyword detected", keywordArtifactsDetectedCount == 1);			
		}
		
		/*
		 * Makes sure that the GIF image in the DOCX document is detected on the
		 * single detected artifact.
		 */
		public void testGIFImagesInDOCXFilesImported() throws Exception
		{
			// Parse the test file.
			RequirementsParserResults parseResult = parsingFixture.parseFiles(
																						parsingFixture.defaultParserConfiguration, 
																						new String[] { REQ_PARSER_TEST_DATA_DIR + "gifTestDocumentNotWorkingTestFor74374.docx"},																			
																						new TaskTrackerResultExpectation("OK", "#OK")																						
																						);		
			
			// Counts are read from the preview DOM, since parseFiles persists nothing.
			List<Element> detectedArtifacts = XPathParser.findNodesAsList("//rm:detectedArtifact", parseResult.previewResultDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
			
			assertTrue("There should be exactly one artifact detected!", detectedArtifacts.size() == 1);
			Element theDetectedArtifact = detectedArtifacts.get(0);
			
			List<Element> imagesOnArtifact = XPathParser.findNodesAsList(".//rm:images", theDetectedArtifact, XPathParser.RRCXMLNamespace.DOCUMENT);
			// get(0) throws if the detected artifact has no rm:images element.
			String textContentOfImageElement = imagesOnArtifact.get(0).getTextContent();
			// The rm:images element holds a count as text. A non-numeric value throws
			// NumberFormatException.
			int imageCountOnDetectedArtifact = Integer.parseInt(textContentOfImageElement);
			assertTrue("There should be exactly one image detected on the artifact!", imageCountOnDetectedArtifact == 1);								
		}
		
		/*
		 * This test confirms that the changes made for defect 67788 work as expected.
		 * 
		 */
		public void testBackToBackDelimitersExtractedSuccessfully() throws Exception
		{
            // Parse the test file.
            RequirementsParserResults results = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                                                                                          new String[] { REQ_PARSER_TEST_DATA_DIR + "backToBackDelimitersFor67788Test.docx"},                               
                                                                                          new TaskTrackerResultExpectation("OK", "#OK"),
                                                                                          new TaskTrackerResultExpectation("OK", "#OK")
                                                                                          );
            
            // Back-to-back delimiters must yield two separate delimited artifacts plus one image
            // artifact.
            Collection<Artifact> myImageArtifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myImageType1URL);
            Collection<Artifact> myDelimiterType2Requirements = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myDelimiterType2URL);
                      
            assertTrue("There should be one requirement of type (myImageType1URL):" + parsingFixture.myImageType1URL, myImageArtifacts.size() == 1);
            assertTrue("There should be two requirement of type (MyDelimiterType2):" + parsingFixture.myDelimiterType2URL, myDelimiterType2Requirements.size() == 2);
         
            // Ensure that the text analysis works as expected.
                        
            Iterator<Artifact> myDelimiterType2RequirementsIterator = myDelimiterType2Requirements.iterator();
            Artifact currentArtifact = myDelimiterType2RequirementsIterator.next();
            // Get the list of text nodes that match that long string, just to ensure the right stuff was matched.
            List<Text> textNodes = parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(currentArtifact, "Delimited text 1. \u00a0This test confirms that defect 67788 has been resolved.");
            assertTrue(textNodes.size() == 1);
            
            currentArtifact = myDelimiterType2RequirementsIterator.next();
            // Get the list of text nodes that match that string, just to ensure the right stuff was matched.
            textNodes = parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(currentArtifact, "Delimited text 2.");
            assertTrue(textNodes.size() == 1);
            
		}
		
		/*
		 * This test confirms that the counts detected by the preview stage match
		 * the counts of persisted artifacts.
		 * 
		 */
		public void testPreviewCountsMatchesPersistedCounts() throws Exception
		{
            // Parse the test file.
            // Since, we parse and persist, it will really be parsed twice.  One for preview and one for
            // persistence.
            RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
                                                                                            new String[] { REQ_PARSER_TEST_DATA_DIR + "previewCountsTestFor53550.docx"});
                        
            // Detection counts come from the preview stage. The collections below hold the
            // artifacts persisted by the second parse.
            int detectedHeadingTypeCount = parserResults.getDetectedArtifactsOfType(parsingFixture.defaultParserConfiguration.getHeadingRequirementTypeURI());
            int detectedAllOtherTextTypeCount = parserResults.getDetectedArtifactsOfType(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
            int detectedImageTypeCount = parserResults.getDetectedArtifactsOfType(parsingFixture.defaultParserConfiguration.getImageURI());
            
            
            Collection<Artifact> persistedHeadingsRequirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.defaultParserConfiguration.getHeadingRequirementTypeURI());
            Collection<Artifact> persistedAllOtherTextRequirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.defaultParserConfiguration.getRequirementTypeURI());
            
            assertTrue("The number of headings detected by the preview stage should equal the number of headings persisted on the server.", detectedHeadingTypeCount == persistedHeadingsRequirements.size());
            assertTrue("No images should have been detected in the given document.", detectedImageTypeCount == 0);
            assertTrue("The number of 'All Other Text' requirements detected by the preview stage should equal the number of them persisted on the server.", detectedAllOtherTextTypeCount == persistedAllOtherTextRequirements.size());
            
            // As for keywords:
            List<ParserConfiguration.KeywordConfig> keywords = parsingFixture.defaultParserConfiguration.getKeywords();
            // For each keyword type, the preview count must equal the number of artifacts
            // persisted.
            for (ParserConfiguration.KeywordConfig currentKeywordConfig : keywords)
            {
            	int detectedKeywordTypeCount = parserResults.getDetectedArtifactsOfType(currentKeywordConfig.requirementURI);
            	Collection<Artifact> persistedKeywordTypeCount = parserResults.artifactTypeURIToArtifactsMultimap.get(currentKeywordConfig.requirementURI);
                // Now compare counts
                assertTrue("The number of keywords detected and persisted should be equal.", detectedKeywordTypeCount == persistedKeywordTypeCount.size());                            	
            }
            
            // As for delimiters:
            List<ParserConfiguration.DelimiterConfig> delimiters = parsingFixture.defaultParserConfiguration.getDelimeters();
            // For each delimiter type, the preview count must equal the number of artifacts
            // persisted.
            for (ParserConfiguration.DelimiterConfig currentDelimiter : delimiters)
            {
            	int detectedDelimiterTypeCount = parserResults.getDetectedArtifactsOfType(currentDelimiter.requirementURI);
            	Collection<Artifact> persistedDelimiterTypeCount = parserResults.artifactTypeURIToArtifactsMultimap.get(currentDelimiter.requirementURI);
                // Now compare counts
                assertTrue("The number of delimiters detected and persisted should be equal.", detectedDelimiterTypeCount == persistedDelimiterTypeCount.size());                            	
            }
            
            
          
		}
		
		
		/**
		 * Checks the width of the third table cell to make sure the table layout
		 * function is not applied during import.
		 * 
		 * @throws Exception
		 */
		public void testEnsureThatUpdateTableLayoutNotCalled() throws Exception				
		{
			
            RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
            		new String[] { REQ_PARSER_TEST_DATA_DIR + "tableTestFor77542.docx"},                               
                    new TaskTrackerResultExpectation("OK", "#OK"),
                    new TaskTrackerResultExpectation("OK", "#OK")
                    );
			
            Collection<Artifact> allOtherTextArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
            
            assertTrue(allOtherTextArtifacts.size() == 1);
            
            Artifact importedArtifact = allOtherTextArtifacts.iterator().next();
            
            String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), parsingFixture.getFixtureProjectURL());
           
            Attribute primaryText = importedArtifact.getAttribute(primaryTextAttributeURI);
			Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);
			
			List<Element> findNodesAsList = XPathParser.findNodesAsList("//:td", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
                        
            // Get the 3rd cell.
            Element thirdCell = findNodesAsList.get(2); 
            
            String cellStyleAttrVal = thirdCell.getAttribute("style");
            
            ConvertVisitor.CssHelper cssHelper = new ConvertVisitor.CssHelper(cellStyleAttrVal);
           
            String widthStr = cssHelper.getStyle("width");
            // Strip the unit suffix (e.g. "px").
            widthStr = widthStr.substring(0, widthStr.length() - 2);            
            double thirdCellWidth = Double.parseDouble(widthStr);
            
            // The tolerance of 1 accepts widths from 638 to 640 inclusive. A width near 407 fails.
            assertTrue("If the value is around 407px, then the table layout function is probably being called.",  DoubleMath.fuzzyEquals(thirdCellWidth, 639, 1));

            
		}
		
		/**
		 * Consecutive regular spaces should be replaced so that regular spaces and
		 * non-breaking spaces alternate.
		 * @throws Exception
		 */
		public void testConsecutiveSpacesReplacedWithAlternatingNBSP() throws Exception 
		{			
			
            RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
            		new String[] { REQ_PARSER_TEST_DATA_DIR + "whiteSpacePreservationTestFor78624.docx"},                               
                    new TaskTrackerResultExpectation("OK", "#OK"),
                    new TaskTrackerResultExpectation("OK", "#OK")
                    );
            
            Collection<Artifact> parsedOtherTextArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);

            
            Text textNodeWithConsecutiveSpaces = (Text) (parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(parsedOtherTextArtifacts.iterator().next(), "The text contains five normal spaces between the pipes").get(0));
            String textContent = textNodeWithConsecutiveSpaces.getTextContent();
            
            // If no pipe is present, indexOf returns -1 and the charAt calls below throw
            // StringIndexOutOfBoundsException rather than failing an assertion.
            int indexOfFirstPipe = textContent.indexOf("|");
                                    
            // Regular Space, NBSP, Regular Space, NBSP, Regular Space
            assertTrue(textContent.charAt(indexOfFirstPipe) == '|');
            assertTrue(textContent.charAt(indexOfFirstPipe+1) == ' ');            
            // (char)160 is the non-breaking space. The five characters between the pipes must
            // alternate, starting and ending with a regular space.
            assertTrue(textContent.charAt(indexOfFirstPipe+2) == (char)160);
            assertTrue(textContent.charAt(indexOfFirstPipe+3) == ' ');            
            assertTrue(textContent.charAt(indexOfFirstPipe+4) == (char)160);            
            assertTrue(textContent.charAt(indexOfFirstPipe+5) == ' ');            
            assertTrue(textContent.charAt(indexOfFirstPipe+6) == '|');
		}
		
		/**
		 * Keywords found in list items should be detected as keyword requirements.
		 * @throws Exception
		 */
		public void testThatKeywordsAreDetectedFromLists() throws Exception
		{

            RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
            		new String[] { REQ_PARSER_TEST_DATA_DIR + "listKeywordExtractionTestFor79196.docx"},                               
                    new TaskTrackerResultExpectation("OK", "#OK"),
                    new TaskTrackerResultExpectation("OK", "#OK")
                    );
            
            Collection<Artifact> artifactsWithSHOULDKeyword = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myKeyword1TypeURL);
                    
            // Two list items containing the keyword must each become a keyword artifact.
            assertTrue(artifactsWithSHOULDKeyword.size() == 2);
		}
		
		public void testThatCommentsAttachedToImportedArtifacts() throws Exception
		{
            RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
            		new String[] { REQ_PARSER_TEST_DATA_DIR + "commentParsingTestFor79411.docx"},                               
                    new TaskTrackerResultExpectation("OK", "#OK"),
                    new TaskTrackerResultExpectation("OK", "#OK")
                    );
            
            Collection<Artifact> allOtherTextArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
            // Two artifacts are required, each checked for its own comment text.
            assertTrue(allOtherTextArtifacts.size() == 2);
            
            Iterator<Artifact> iterator = allOtherTextArtifacts.iterator();
            // Initialise the comments client for the project.
            ClientComments.init(repository, this.getProjectPojo());
            
            // First Artifact:
            // ================
            Artifact currentArtifact = iterator.next();
            
            // The artifact URL is encoded so its own reserved characters don't break the query
            // string.
            String commentsUrl = repository.getCommentsUrl() + "?" + "resourceURI="
            + UriUtil.encode(currentArtifact.getUrl());
                                  		                
			assertTrue("This comment does not contain the correct text.", ClientComments.getComment(commentsUrl).getContent().getComment().getText().contains("The first comment."));
			
            // Second Artifact:
            // ================
            currentArtifact = iterator.next();
            
            commentsUrl = repository.getCommentsUrl() + "?" + "resourceURI="
            + UriUtil.encode(currentArtifact.getUrl());					
		                
			assertTrue("This comment does not contain the correct text.", ClientComments.getComment(commentsUrl).getContent().getComment().getText().contains("The second comment."));
		}
		
		public void testThatDelimitersAreTrimmed() throws Exception 
		{
			// Both delimiters are padded with tabs, newlines and spaces. One delimited artifact is
			// required, so the padding must not stop detection.
			ParserConfiguration.DelimiterConfig delimiterConfig = new ParserConfiguration.DelimiterConfig("\t\n   [  ", "   ]   \t\t", parsingFixture.myDelimiterType1URL);
			try 
			{
				parsingFixture.defaultParserConfiguration_simple.addDelimeter(delimiterConfig);
				RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, 
	            		new String[] { REQ_PARSER_TEST_DATA_DIR + "delimiter_trimming_test_for_83852.docx"},                               
	                    new TaskTrackerResultExpectation("OK", "#OK"),
	                    new TaskTrackerResultExpectation("OK", "#OK")						                    
	                    );
								
				// Now, there should be one delimited element
				Collection<Artifact> delimitedRequirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myDelimiterType1URL);					
				assertTrue(delimitedRequirements.size() == 1);
	        }
			finally 
			{
				// Remove this delimiter from the configuration so as to ensure subsequent tests will run unimpeded.
				parsingFixture.defaultParserConfiguration_simple.removeDelimiter(delimiterConfig);				
			}			
		}
		
		public void testThatKeywordsAreTrimmed() throws Exception
		{
			// Padded with whitespace on both sides. Exactly one keyword artifact is required for
			// the test document.
			ParserConfiguration.KeywordConfig keywordConfig = new ParserConfiguration.KeywordConfig(" \t\n keyword   \t\n\n", parsingFixture.myKeyword1TypeURL, ParserConfiguration.KeywordMatch.SENTENCE);
			try	
			{
				parsingFixture.defaultParserConfiguration_simple.addKeyword(keywordConfig);				
				RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, 
	            		new String[] { REQ_PARSER_TEST_DATA_DIR + "keyword_trimming_test_for_83852.docx"},                               
	                    new TaskTrackerResultExpectation("OK", "#OK"),
	                    new TaskTrackerResultExpectation("OK", "#OK")						                    
	                    );
									
				Collection<Artifact> delimitedRequirements = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myKeyword1TypeURL);					
				assertTrue(delimitedRequirements.size() == 1);
			}
			finally
			{
				// Removed in finally so the keyword does not stay on the shared configuration
				// after this test.
				parsingFixture.defaultParserConfiguration_simple.removeKeyword(keywordConfig);
			}
		}
		
		public void testThatInvalidKeywordsAreRejected() throws Exception
		{			
			// A keyword made only of a space. The first task is expected to end in #ERROR with
			// code CRRRS0327E, and the second with OK.
			ParserConfiguration.KeywordConfig keywordConfig = new ParserConfiguration.KeywordConfig(" ", parsingFixture.myKeyword1TypeURL, ParserConfiguration.KeywordMatch.SENTENCE);
			try
			{
				// This time, we expect an error result.
				parsingFixture.defaultParserConfiguration_simple.addKeyword(keywordConfig);
				                       
				parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, 
			      		new String[] { REQ_PARSER_TEST_DATA_DIR + "keyword_trimming_test_for_83852.docx"},                               
			            new TaskTrackerResultExpectation("CRRRS0327E", "#ERROR"),
			            new TaskTrackerResultExpectation("OK", "#OK")						                    
			            );
			}
			finally
			{
				parsingFixture.defaultParserConfiguration_simple.removeKeyword(keywordConfig);
			}
		}
		
		public void testThatInvalidDelimitersAreRejected() throws Exception
		{						
			// The end delimiter is only tabs. The first task is expected to end in #ERROR with
			// code CRRRS0327E.
			ParserConfiguration.DelimiterConfig delimiterConfig = new ParserConfiguration.DelimiterConfig("[", "\t\t", parsingFixture.myDelimiterType1URL);
			try	
			{															
				parsingFixture.defaultParserConfiguration_simple.addDelimeter(delimiterConfig);
				parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration_simple, 
                                                             new String[] { REQ_PARSER_TEST_DATA_DIR + "delimiter_trimming_test_for_83852.docx"},                               
                                                             new TaskTrackerResultExpectation("CRRRS0327E", "#ERROR"),
                                                             new TaskTrackerResultExpectation("OK", "#OK")						                    
                                                             );
			}
			finally
			{
				parsingFixture.defaultParserConfiguration_simple.removeDelimiter(delimiterConfig);
			}		
		}
		
		
		
		public void testThatCommentsOnEmptyParagraphsAreImported() throws Exception
		{
			
	        RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(
	                					parsingFixture.defaultParserConfiguration, 
	                					new String[] { REQ_PARSER_TEST_DATA_DIR + "CommentTestFor84429.docx"},																			
	                					new TaskTrackerResultExpectation("OK", "#OK"),
	                					new TaskTrackerResultExpectation("OK", "#OK")																				
	                					);
	        
	        Collection<Artifact> allOtherTextArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
	        // Let's get the second one.  We're interested in the second artifact, which should have the comment
	        // attached to it.
	        Iterator<Artifact> otherTextArtifactsIterator = allOtherTextArtifacts.iterator();
	        // Skips the first artifact. This assumes the collection's iteration order puts the
	        // commented paragraph second.
	        otherTextArtifactsIterator.next();
	        Artifact secondArtifact = otherTextArtifactsIterator.next();
	        
	        ClientComments.init(repository, this.getProjectPojo());
	        // Let's get the comment:
	        List<CommentEntry> comments = ClientComments.getComments(secondArtifact.getUrl());
	        // Let's get the 0th one and ensure it is what we think.
	        CommentEntry commentEntry = comments.get(0);
	        // get(0) throws if no comment was imported onto the artifact.
	        assertTrue(commentEntry.getContent().getComment().getText().contains("I am a comment."));
			
			
		}
		
		/**
		 * The comment text should not contain an 'id' attribute.  
		 * @throws Exception
		 */
		public void testThatCommentContentDoestNotContainIDAttribute() throws Exception
		{
	        RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(
	                					parsingFixture.defaultParserConfiguration, 
	                					new String[] { REQ_PARSER_TEST_DATA_DIR + "CommentTestFor84429.docx"},																			
	                					new TaskTrackerResultExpectation("OK", "#OK"),
	                					new TaskTrackerResultExpectation("OK", "#OK")																				
	                					);
	        
	        Collection<Artifact> allOtherTextArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
	        // Let's get the second one.  We're interested in the second artifact, which should have the comment
	        // attached to it.
	        Iterator<Artifact> otherTextArtifactsIterator = allOtherTextArtifacts.iterator();
	        otherTextArtifactsIterator.next();
	        Artifact secondArtifact = otherTextArtifactsIterator.next();
	        
	        ClientComments.init(repository, this.getProjectPojo());
	        // Let's get the comment:
	        List<CommentEntry> comments = ClientComments.getComments(secondArtifact.getUrl());
	        // Let's get the 0th one.
	        CommentEntry commentEntry = comments.get(0);	        
	        
	        String commentTextContent = commentEntry.getContent().getComment().getText();          
	        Document commentTextDOM =  XMLUtil.parse(commentTextContent, true);
	        
	        // Get all elements having an 'id' attribute.
	        List<Element> commentElementsWithIDAttribute = XPathParser.findNodesAsList("//*[@id]", commentTextDOM);
	        assertTrue(commentElementsWithIDAttribute.size() == 0);  
	        
		}
		
		public void testThatHeadingListsAreImportedCorrectly() throws Exception
		{
            RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(
					parsingFixture.defaultParserConfiguration, 
					new String[] { REQ_PARSER_TEST_DATA_DIR + "headingListTestFor64651.docx"},																			
					new TaskTrackerResultExpectation("OK", "#OK"),
					new TaskTrackerResultExpectation("OK", "#OK")																				
					);
            // There should be one requirement of type: myAllOtherTextType1URL
            // There should be two heading requirements.  Of course, the second is one level-2
            // list item.
            Collection<Artifact> allOtherTextArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
            assertTrue(allOtherTextArtifacts.size() == 1);
            Collection<Artifact> headingArtifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
            assertTrue(headingArtifacts.size() == 2);
            
            Iterator<Artifact> headingIterator = headingArtifacts.iterator();
            // The first heading should be a simple heading.
            Artifact currentHeading = headingIterator.next();            
            assertTrue(parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(currentHeading, "Heading").size() == 1);
            
            // The second heading should be the list item.
            currentHeading = headingIterator.next();          
            assertTrue(parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(currentHeading, "Heading, level 2").size() == 1);
			
		}
		
		/**
		 * This is a test for defect 84126.
		 * @throws Exception
		 */
		public void testThatEmptyHeadingNodesDoNotGetCreated() throws Exception
		{
            RequirementsParserResults parseAndPersistFiles = parsingFixture.parseAndPersistFiles(
					parsingFixture.defaultParserConfiguration, 
					new String[] { REQ_PARSER_TEST_DATA_DIR + "headingTestFor84126.docx"},																			
					new TaskTrackerResultExpectation("OK", "#OK"),
					new TaskTrackerResultExpectation("OK", "#OK")																				
					);
            
            // There should be *NO* 'All Other Text' requirements imported.
            
            Collection<Artifact> artifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
            
            // An empty heading must not leave behind an All Other Text artifact.
            assertTrue(artifacts.size() == 0);
            
            // There should be exactly one heading.
            artifacts = parseAndPersistFiles.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
            
            assertTrue(artifacts.size() == 1);            
		}
		
		/**
		 * 
		 * This is a test for defect 85959.  Right-to-left directionality should be
		 * preserved on imported headings.
		 * 
		 * @throws Exception
		 */
		public void testThatRTLDirectionalityIsPreservedInHeadings() throws Exception
		{
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(
					parsingFixture.defaultParserConfiguration, 
					new String[] { REQ_PARSER_TEST_DATA_DIR + "rightToLeftHeadingTestFor85959.docx"},																			
					new TaskTrackerResultExpectation("OK", "#OK"),
					new TaskTrackerResultExpectation("OK", "#OK")																				
					);
			// Get the heading artifact; the dir attribute should be found on the heading text.
            Collection<Artifact> headingArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
            Artifact headingArtifact = headingArtifacts.iterator().next();
            // Find the text node on the artifact primary text containing "Right to left text."
            Text textNode = (Text) parsingFixture.findTextNodesOnArtifactPrimaryTextContainingString(headingArtifact, "Right to left text.").iterator().next();
            String directionAttribute = null;
            // Walk up the hierarchy and stop when the direction attribute is found.
            for (Node currentNode = textNode; currentNode != null && directionAttribute == null; currentNode = currentNode.getParentNode())
            	if (currentNode.getNodeType() == Node.ELEMENT_NODE && ((Element)currentNode).hasAttribute("dir"))
            	{
            		directionAttribute = ((Element)currentNode).getAttribute("dir");            		
            	}
            
            assertTrue("The 'dir' attribute should be specified on the containing paragraph element.", directionAttribute != null);
            // Only reached when the previous assertion passed, so directionAttribute is non-null
            // here.
            assertTrue("The directionality on the paragraph was not correctly detected.", directionAttribute.equals("rtl"));
		}
		
		/**
		 * Extracts artifacts from an existing requirement and checks the text of
		 * the resulting heading artifact.
		 * @throws Exception
		 */
		public void testExtractRequirement() throws Exception
		{
			String projectUrl = this.parsingFixture.getFixtureProjectURL();
			
			RequirementServiceTest reqTest = new RequirementServiceTest();

			
			String typeLocation = reqTest.createExampleRequirementType(projectUrl);
			// Resources created by the helper test are handed to this test's cleanup list.
			trackAndDelete.addAll(reqTest.trackAndDelete);

			Model reqModel = reqTest.createExampleRequirementModel(typeLocation, "someTitle", "someDescription", TestDataHelper.exampleShortPrimaryText, projectUrl);
			
			String req = reqTest.postRequirement(reqModel, projectUrl, 201);					
			
			// Parses existing requirements by URL instead of uploaded files.
			RequirementsParserResults results = parsingFixture.parseAndPersistRequirements(parsingFixture.defaultParserConfiguration, new String[] {req},
			new TaskTrackerResultExpectation("OK", "#OK"),
	        new TaskTrackerResultExpectation("OK", "#OK"));
						
			Collection<Artifact> artifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
			assertEquals(artifacts.size(), 1);
			
			Artifact artifact = artifacts.iterator().next();
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), projectUrl);							
	            
    		Attribute primaryText = artifact.getAttribute(primaryTextAttributeURI);
			
			Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);						
			
            List<Element> nodes =                
                XPathParser.findNodesAsList("//:p", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);                
                    
            Element cell = nodes.get(0); 
            
            // Trimmed because the paragraph may carry surrounding whitespace.
            String text = cell.getTextContent().trim();							
			assertEquals(text, "Actor: Donor");
		}
		
		/**
		 * Extracts artifacts from a requirement whose rich text contains an image,
		 * and checks that an image artifact is created.
		 * @throws Exception
		 */
		public void testExtractRequirementWithImage() throws Exception 
		{
			String projectUrl = this.parsingFixture.getFixtureProjectURL();
			RequirementServiceTest reqTest = new RequirementServiceTest();
			String typeLocation = reqTest.createExampleRequirementType(projectUrl);
			
			byte[] byteArray = this.getByteArrayFromFile("data/image1.jpg");
			RestMethodObject restMethodObject = createProjectContextRMO();
			String typeUrl = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectUrl);
			// The RestMethodObject captures the response headers, which are read below.
			InputStream response = WrappedResourceServiceClient.createWrappedResourceInFolder(byteArray, HttpContentTypes.JPEG.getMimeType(), repository, this.getRootFolder(repository, projectUrl), projectUrl, typeUrl, restMethodObject);
			
			// The Location header gives the wrapper's URL. The wrapped image URI is read from the
			// wrapper response.
			String wrapperLocation = (String) restMethodObject.getResponseHeaderAttributes().get("Location");
			String imageLocation = WrappedResourceServiceClient.getWrappedResourceURIFromResponse(wrapperLocation, response);

			this.trackAndDelete.addAll(reqTest.trackAndDelete);
			
			// Substitute the image location into the rich text template.
			String richText = String.format(this.getXML("data/richTextXhtmlWithImage.xml"), imageLocation);
			
			Model reqModel = reqTest.createExampleRequirementModel(typeLocation, "someTitle", "someDescription", richText, projectUrl);
			
			String req = reqTest.postRequirement(reqModel, projectUrl, 201);					
			
			RequirementsParserResults results = parsingFixture.parseAndPersistRequirements(parsingFixture.defaultParserConfiguration, new String[] {req},
			new TaskTrackerResultExpectation("OK", "#OK"),
	        new TaskTrackerResultExpectation("OK", "#OK"));
						
			Collection<Artifact> artifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
			Collection<Artifact> imageArtifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myImageType1URL);
			
			assertEquals(artifacts.size(), 1);
			assertEquals(imageArtifacts.size(), 1);
			
			Artifact artifact = artifacts.iterator().next();
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), projectUrl);							
	            
    		Attribute primaryText = artifact.getAttribute(primaryTextAttributeURI);
			
			Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);						
			
            List<Element> nodes =                
                XPathParser.findNodesAsList("//:p", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);                
                    
            Element cell = nodes.get(0); 
            
            String text = cell.getTextContent().trim();
            
            // Assert that the text is "Image artifact"
							
			assertEquals(text, "Image artifact");
			
			Artifact image = imageArtifacts.iterator().next();
			// The image artifact must point at a wrapped resource.
			assertNotNull(image.getWrappedResourceUrl());
		}
		
		/**
		 * Extracts artifacts from a requirement whose rich text links to another requirement.
		 */
		public void testExtractRequirementWithEmbeddedRequirement() throws Exception 
		{
			String projectUrl = this.parsingFixture.getFixtureProjectURL();
			RequirementServiceTest reqTest = new RequirementServiceTest();
			String typeLocation = reqTest.createExampleRequirementType(projectUrl);
			
			trackAndDelete.addAll(reqTest.trackAndDelete);

			Model reqModel = reqTest.createExampleRequirementModel(typeLocation, "someTitle", "someDescription", TestDataHelper.exampleShortPrimaryText, projectUrl);
			
			String req1 = reqTest.postRequirement(reqModel, projectUrl, 201);		
			
			// Substitute the first requirement's URL into the rich text template.
			String richText = String.format(this.getXML("data/richTextXhtmlWithRealLinks.xml"), req1);
			
			reqModel = reqTest.createExampleRequirementModel(typeLocation, "someTitle", "someDescription", richText, projectUrl);
			
			String req2 = reqTest.postRequirement(reqModel, projectUrl, 201);		

			
			RequirementsParserResults results = parsingFixture.parseAndPersistRequirements(parsingFixture.defaultParserConfiguration, new String[] {req2},
			new TaskTrackerResultExpectation("OK", "#OK"),
	        new TaskTrackerResultExpectation("OK", "#OK"));
						
			Collection<Artifact> headingArtifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myHeadingTypeURL);
			Collection<Artifact> otherArtifacts = results.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
			
			assertEquals(otherArtifacts.size(), 1);
			assertEquals(headingArtifacts.size(), 1);
			
			// Ensure they both have their text.
			String primaryTextAttributeURI = this.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), projectUrl);
			// Get the artifact from the heading artifacts collection.
			Artifact artifact = headingArtifacts.iterator().next();			
    		Attribute primaryText = artifact.getAttribute(primaryTextAttributeURI);
			Document primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);
			// In the heading artifact, the text is read from <h1>. In the other artifact, it is
			// read from <p>.
			List<Element> nodes = XPathParser.findNodesAsList("//:h1", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);                
            Element cell = nodes.get(0); 
            String text = cell.getTextContent().trim();							
			assertEquals(text, "Actor: Donor");
			
			// Get the artifact from the other artifacts collection.
			artifact = otherArtifacts.iterator().next();			
    		primaryText = artifact.getAttribute(primaryTextAttributeURI);
			primaryTextDOM = XMLUtil.parse(primaryText.getAttrValue(), true);
			nodes = XPathParser.findNodesAsList("//:p", primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);                
            cell = nodes.get(0); 
            text = cell.getTextContent().trim();							
			assertEquals(text, "Embedded artifact");
		}
		
        /**
         * This test tests that a flat-RDF document persistence works
         * as expected.
         */
        public void testFlatRequirementPersistence() throws Exception
        {
            // Import the supplied file.
            RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.flatParserConfiguration, new String[] { REQ_PARSER_TEST_DATA_DIR + "OfflineDoc.doc"});

            int count = parserResults.artifacts.size();
            // Flat persistence of this document must produce exactly 37 artifacts.
            assertEquals(count, 37);
        }
        
        /**
         * The test imports two documents in batch mode using the original names.
         * 
         * The test then confirms if the imported modules have the same name as the docs imported
         * @throws Exception
         */
        public void testImportMultipleDocumentsUsingSourceName() throws Exception
        {
            String projectUrl = this.parsingFixture.getFixtureProjectURL();
            
            // First let's set the batch mode naming policy to use the source name.
            // We will use ORIGINAL_NAME for this test.
            ParserConfiguration.BatchModeNamingPolicy originalBatchmodeNamingPolicy = this.parsingFixture.defaultParserConfiguration.getBatchmodeNamingPolicy();
            // We also need to ensure the batch mode is set to multiple
            ParserConfiguration.BatchMode originalBatchMode = this.parsingFixture.defaultParserConfiguration.getBatchmode();
            try
            {
                // Batch mode and naming policy are changed on the shared default configuration.
                // Both are restored in finally, even if the import or an assertion fails.
                this.parsingFixture.defaultParserConfiguration.setBatchMode(ParserConfiguration.BatchMode.MULTIPLE);
                this.parsingFixture.defaultParserConfiguration.setBatchmodeNamingPolicy(ParserConfiguration.BatchModeNamingPolicy.ORIGINAL_NAME);
                
                RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(
                                                                                              parsingFixture.defaultParserConfiguration, 
                                                                                              new String[] { REQ_PARSER_TEST_DATA_DIR + "lineBreakTest.docx", REQ_PARSER_TEST_DATA_DIR + "keywordExtractionTestFor75492.docx"},                               
                                                                                              new TaskTrackerResultExpectation("OK", "#OK"),
                                                                                              new TaskTrackerResultExpectation("OK", "#OK"));
                
                // Let's get the parsed module requirements and confirm that they have
                // the same names as the files.
                Collection<Artifact> parsedArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myModuleTypeURL1);
            
                // One module per input file, named after its source file under ORIGINAL_NAME.
                assertEquals(parsedArtifacts.size(), 2);
                
                // The Title attribute URL is resolved per project, so it must use the same project
                // as the import.
                String titleUrl = getSameAsTypeUrl(RRMType.WellKnownAttributeDefinition.Title
                        .getResource().getURI(), projectUrl);
                // We're going to remove from this string the title of each parsed artifact.
                String values = "lineBreakTest.docx, keywordExtractionTestFor75492.docx";
                
                // Iterate through the parsed artifacts.
                for (Artifact generatedModule : parsedArtifacts)
                {
                    // Get the title.
                    Attribute attribute = generatedModule.getAttribute(titleUrl);
                    String title = attribute.getAttrValue();
                    // Assert that the list of values has the title.
                    assertTrue(title + " not found in list of titles", values.contains(title));
                    // Each matched title is cut out of the list, so a second module with the same
                    // title fails the contains check. For example, after "lineBreakTest.docx" is
                    // removed, the list is ", keywordExtractionTestFor75492.docx".
                    values = values.replace(title, "");
                }
            }
            // Clean up
            finally
            {
                // Let's ensure this gets back set.
                this.parsingFixture.defaultParserConfiguration.setBatchMode(originalBatchMode);
                this.parsingFixture.defaultParserConfiguration.setBatchmodeNamingPolicy(originalBatchmodeNamingPolicy);
            }
        }
        
        /**
         * The defect number is 98456.  All requirements in the document should be detected.
         * @throws Exception
         */
		public void testMissingRequirementsFor98456() throws Exception
		{
			
            RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
            		new String[] { REQ_PARSER_TEST_DATA_DIR + "98456_test_missing_reqs.docx"},                               
                    new TaskTrackerResultExpectation("OK", "#OK"),
                    new TaskTrackerResultExpectation("OK", "#OK")
                    );
            
            // There should be 3 requirements detected.
            Collection<Artifact> otherArtifacts = parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
            // All three paragraphs must come through as All Other Text artifacts.
            assertTrue("There should be 3 requirements detected", otherArtifacts.size() == 3);
		}
		
		/**
		 * This is for defect 94914.  Link queries must not be double-encoded.
		 * @throws Exception
		 *
		 */
		public void testThatLinkQueriesAreNotDoubleEncoded() throws Exception 
		{
			RequirementsParserResults parserResults = parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, 
		            		new String[] { REQ_PARSER_TEST_DATA_DIR + "testCaseFor94914.docx"},                               
		                    new TaskTrackerResultExpectation("OK", "#OK"),
		                    new TaskTrackerResultExpectation("OK", "#OK")
		                    );
		    Collection<Artifact> otherArtifacts =  parserResults.artifactTypeURIToArtifactsMultimap.get(parsingFixture.myAllOtherTextType1URL);
		    
		    // Checked for null as well, so an absent type fails the assertion rather than throwing
		    // NullPointerException.
		    assertTrue("Number of artifacts of the \"All other text\" is incorrect", otherArtifacts != null && otherArtifacts.size() == 1);
		    
		    // The list of all <a> ELEMENT nodes, just one in this case.
		    List<Element> linkNodes = parsingFixture.findNodesAsListOnEachArtifactPrimaryTextIn(otherArtifacts, "//:a");
		    assertTrue("There should only be a single link in this document.", linkNodes.size() == 1);
		    
		    // Extract the 'href' attribute.
		    String linkHrefAttribute = linkNodes.get(0).getAttribute("href");
		    // Ensure that it is what it should be.
		    assertTrue("The link 'src' attribute is not correct", linkHrefAttribute.equals("http://example.com/query?q=random%20word%20%A3500%20bank%20%24"));
		}
}
