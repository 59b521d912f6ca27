/*
 * Test fixture that prepares a project for requirements parsing on a server and drives the parser
 * operation over REST. The constructor finds or creates the project, an import folder, nine
 * artifact types and a link type, then builds four ParserConfiguration presets from their URLs.
 * parseFiles and parseAndPersist share one call sequence: create an operation, PUT the serialized
 * configuration, upload sources, then POST the preview action and poll its task tracker.
 * parseAndPersist also POSTs the save action, loads the report and fetches each created artifact.
 * The remaining helpers run XPath queries over the artifacts' parsed primary text.
 */
package com.ibm.rdm.client.api.tests.reqparser;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.LinkTypeServiceClientTest;
import com.ibm.rdm.client.api.tests.ProjectTemplateServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.RRMFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.TaskTrackerResultExpectation;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.link.ClientLinkType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration.BatchMode;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration.DelimiterConfig;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration.KeywordConfig;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration.KeywordMatch;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration.OutputMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Every REST call goes through the inherited test field, so that field must be set before any
 * helper runs; setTestCase replaces it.
 */
public class RequirementsParsingFixture extends RRMFixture {
	
	/**
	 * Base project name; when a project with this name cannot be created, a random UUID is
	 * appended and the pairing is kept in requestedProjectNameToActualProjectNameMapping.
	 */
	public static final String PROJECT_NAME = "RequirementsParsingTestProject_"; 
	
	public static final int DEFAULT_TRACKER_TIMEOUT_MINUTES = 5;
	
	/**
	 * Maps a requested project name to the UUID-suffixed name created instead, so later lookups in
	 * this fixture instance find the same project.
	 */
	private HashMap<String, String> requestedProjectNameToActualProjectNameMapping = new HashMap<String, String>();
	
	/**
	 * Collects each parseAndPersist result whose report link was non-empty.
	 */
	public RequirementsParsingFixtureData fixtureData; 
	
	/**
	 * Set once in the constructor and returned by getFixtureProjectURL; every request sends it as
	 * its project context.
	 */
	private String projectURL; 
	
	private int taskTimeoutMinutes;
	
	/**
	 * Delay between task tracker polls; together with taskTrackerMaxIterations it bounds how long
	 * a preview or save may run.
	 */
	private static final int taskTrackerSleepBetweenCallsMS = 250;
	
	/**
	 * Poll cap used when no timeout is passed: 100000 polls of 250 ms is 25,000,000 ms, about 417
	 * minutes.
	 */
	private int taskTrackerMaxIterations = 100000;
	
	/**
	 * Module output with SHOULD and MUST keyword rules and three delimiter pairs, each mapped to
	 * its own type.
	 */
	public ParserConfiguration defaultParserConfiguration; 
	/**
	 * Folder output: saved requirements become top-level artifacts in the import folder, with no
	 * module.
	 */
	public ParserConfiguration flatParserConfiguration;
	
	/**
	 * These type URLs are resolved or created by title in the constructor and plugged into the
	 * configurations below.
	 */
	public String myAllOtherTextType1URL;
	public String myHeadingTypeURL;
	
	public String myKeyword1TypeURL;
	public String myKeyword2TypeURL;
	
	public String myDelimiterType1URL;
	public String myDelimiterType2URL;
	public String myDelimiterType3URL;
	
	public String myImageType1URL;
	public String myModuleTypeURL1;
	
	public String mySrceAssocationType1URL;
	
	/**
	 * Same module, folder and type settings as defaultParserConfiguration, but with no keyword or
	 * delimiter rules.
	 */
	public ParserConfiguration defaultParserConfiguration_simple;
	/**
	 * Module that keeps only text matching the SHOULD keyword; every other category is mapped to
	 * the EXCLUDE type.
	 */
	public ParserConfiguration parserConfiguration_Only_Keyword;
	
	
		
	
	/**
	 * Each type, folder and link lookup costs a query round trip and creates the resource on a
	 * miss, so the first run against a fresh project is slower than later ones. A null or empty
	 * projectURI selects the shared default project.
	 */
	public RequirementsParsingFixture(ServerTestCase testCase, String projectURI, Integer _taskTimeoutMinutes) throws Exception{
		super(testCase);
		this.fixtureData = new RequirementsParsingFixtureData(); 

		// Both null and a zero-length string fall back to the default project.
		this.projectURL = 
			(projectURI == null || projectURI.length() <= 0? 
					this.getDefaultReqParsingProjectCreateIfNotExist() : 
						projectURI);
		
		// All configurations write into this folder, so it must exist before they are built.
		String importFolderURI = getImportFolderCreateIfNotExistant(this.projectURL, "Import Folder");
		
		// Each lookup matches on title and project only, so any resource in the project with the
		// same title is returned in place of a new type.
		this.myAllOtherTextType1URL = this.getTypeCreateIfNotExistant(this.projectURL, "MyAllOtherTextType1"); 
		this.myHeadingTypeURL = this.getTypeCreateIfNotExistant(this.projectURL, "MyHeadingType1");
		this.myKeyword1TypeURL = this.getTypeCreateIfNotExistant(this.projectURL, "MyKeywordType1"); 
		this.myKeyword2TypeURL = this.getTypeCreateIfNotExistant(this.projectURL, "MyKeywordType2"); 
		this.myDelimiterType1URL = this.getTypeCreateIfNotExistant(this.projectURL, "MyDelimiterType1");
		this.myDelimiterType2URL = this.getTypeCreateIfNotExistant(this.projectURL, "MyDelimiterType2"); 
		this.myDelimiterType3URL = this.getTypeCreateIfNotExistant(this.projectURL, "MyDelimiterType3"); 
		myImageType1URL = getTypeCreateIfNotExistant(this.projectURL, "MyImageType1");
		myModuleTypeURL1 = getTypeCreateIfNotExistant(this.projectURL, "MyModuleType1");
		
		// The link type lookup ignores the project, so one link type is shared across projects.
		this.mySrceAssocationType1URL = getLinkTypeCreateIfNotExistant(this.projectURL, "MySourceAssociationType1");
		
		/*
		 * Create a default parser configuration to be used 
		 */
		this.defaultParserConfiguration = new ParserConfiguration(null);
		this.defaultParserConfiguration.setOutputMode(OutputMode.MODULE); 
		this.defaultParserConfiguration.setBatchMode(BatchMode.SINGLE); 
		// The millisecond timestamp keeps module names distinct between runs of the fixture.
		this.defaultParserConfiguration.setModuleName("New Module ("+System.currentTimeMillis()+")"); 
		this.defaultParserConfiguration.setOutputFolder(importFolderURI); 
		this.defaultParserConfiguration.setNonRequirementType(this.myHeadingTypeURL);
		this.defaultParserConfiguration.setRequirementType(this.myAllOtherTextType1URL); 
		this.defaultParserConfiguration.setModuleTypeURI(this.myModuleTypeURL1);
		this.defaultParserConfiguration.setSourceAssociationLinkTypeURI(mySrceAssocationType1URL);
		// Each keyword maps to its own type URL with SENTENCE matching.
		this.defaultParserConfiguration.addKeyword(new KeywordConfig("SHOULD", myKeyword1TypeURL, KeywordMatch.SENTENCE));
		this.defaultParserConfiguration.addKeyword(new KeywordConfig("MUST", myKeyword2TypeURL, KeywordMatch.SENTENCE));
		
		// Each delimiter pair, given as open and close strings, maps to its own type URL.
		this.defaultParserConfiguration.addDelimeter(new DelimiterConfig( "[", "]", this.myDelimiterType1URL)); 
		this.defaultParserConfiguration.addDelimeter(new DelimiterConfig( "{", "}", this.myDelimiterType2URL)); 
		this.defaultParserConfiguration.addDelimeter(new DelimiterConfig( "<", ">", this.myDelimiterType3URL));
		this.defaultParserConfiguration.setImageURI(myImageType1URL);
				
		this.defaultParserConfiguration_simple = new ParserConfiguration(null);
		this.defaultParserConfiguration_simple.setOutputMode(OutputMode.MODULE); 
		this.defaultParserConfiguration_simple.setBatchMode(BatchMode.SINGLE); 
		this.defaultParserConfiguration_simple.setModuleName("New Module ("+System.currentTimeMillis()+")"); 
		this.defaultParserConfiguration_simple.setOutputFolder(importFolderURI); 
		this.defaultParserConfiguration_simple.setNonRequirementType(this.myHeadingTypeURL);
		this.defaultParserConfiguration_simple.setRequirementType(this.myAllOtherTextType1URL); 
		this.defaultParserConfiguration_simple.setModuleTypeURI(this.myModuleTypeURL1);
		this.defaultParserConfiguration_simple.setSourceAssociationLinkTypeURI(mySrceAssocationType1URL);
		
		this.defaultParserConfiguration_simple.setImageURI(myImageType1URL);

		/*
		 * Create a flat parser configuration that generates saved requirements as top-level artifacts within a folder. 		  
		 */
		this.flatParserConfiguration = new ParserConfiguration(null);
		// FOLDER output needs no module name or module type, so neither is set here.
		this.flatParserConfiguration.setOutputMode(OutputMode.FOLDER); 
		this.flatParserConfiguration.setBatchMode(BatchMode.SINGLE); 
		this.flatParserConfiguration.setOutputFolder(importFolderURI);
		this.flatParserConfiguration.setNonRequirementType(this.myHeadingTypeURL);
		this.flatParserConfiguration.setRequirementType(this.myAllOtherTextType1URL);
		this.flatParserConfiguration.setSourceAssociationLinkTypeURI(mySrceAssocationType1URL);
		
		this.flatParserConfiguration.setImageURI(myImageType1URL);
		
		
		/*
		 * Create a module to only put requirements having at least one the keyword. 
		 * The type of requirement and non-requirement is set with "EXCLUDE" so heading text 
		 * is EXCLUDED from being added to the module. 
		 */
		this.parserConfiguration_Only_Keyword = new ParserConfiguration(null);
		this.parserConfiguration_Only_Keyword.setOutputMode(OutputMode.MODULE); 
		this.parserConfiguration_Only_Keyword.setBatchMode(BatchMode.SINGLE); 
		this.parserConfiguration_Only_Keyword.setModuleName("New Module ("+System.currentTimeMillis()+")"); 
		this.parserConfiguration_Only_Keyword.setOutputFolder(importFolderURI); 
		this.parserConfiguration_Only_Keyword.setNonRequirementType("http://www.ibm.com/xmlns/rdm/types#EXCLUDE");
		this.parserConfiguration_Only_Keyword.setRequirementType("http://www.ibm.com/xmlns/rdm/types#EXCLUDE"); 
		this.parserConfiguration_Only_Keyword.setModuleTypeURI(this.myModuleTypeURL1);
		// The source association link and the image type are also set to EXCLUDE, so neither a
		// link nor an image type is assigned for this preset.
		this.parserConfiguration_Only_Keyword.setSourceAssociationLinkTypeURI("http://www.ibm.com/xmlns/rdm/types#EXCLUDE");
		
		this.parserConfiguration_Only_Keyword.setImageURI("http://www.ibm.com/xmlns/rdm/types#EXCLUDE");
		
		
		// SHOULD is the only rule here, so text with MUST alone matches no keyword rule.
		this.parserConfiguration_Only_Keyword.addKeyword(new KeywordConfig("SHOULD", myKeyword1TypeURL, KeywordMatch.SENTENCE));
		
		
		// With a non-null timeout, the poll cap becomes minutes*60000/250 using
		// DEFAULT_TRACKER_TIMEOUT_MINUTES: 5*60*1000/250 = 1200 polls. With null, the cap keeps
		// its initial 100000.
		if(_taskTimeoutMinutes != null){
			if(_taskTimeoutMinutes.intValue() <= 0) _taskTimeoutMinutes = DEFAULT_TRACKER_TIMEOUT_MINUTES; 
			
			_taskTimeoutMinutes = DEFAULT_TRACKER_TIMEOUT_MINUTES; 
			this.taskTrackerMaxIterations = (_taskTimeoutMinutes*60*1000)/taskTrackerSleepBetweenCallsMS;
			this.taskTrackerMaxIterations = (_taskTimeoutMinutes*60*1000)/taskTrackerSleepBetweenCallsMS;
		}else{
			_taskTimeoutMinutes = DEFAULT_TRACKER_TIMEOUT_MINUTES; 
		}
		
	}
	
	
	/**
	 * Runs only the preview half of the operation and returns the preview document. When
	 * previewExpects is given and it expects an error, the operation is deleted and an empty
	 * result is returned.
	 */
	public RequirementsParserResults parseFiles(ParserConfiguration config, String[] files, TaskTrackerResultExpectation previewExpects) throws Exception{
		RequirementsParserResults parseResult = new RequirementsParserResults(); 
		// The POST creates a parser operation; its Location is the operation resource that is
		// re-read after each step to find the next link.
		RestResponse response = this.test.postResourceWithProjectContextReturnResponse(ServerTestCase.repository.getRequirementParserUrl(), "", HttpContentTypes.TextPlain.getMimeType(), null, this.getFixtureProjectURL(), -1);
		URL opLocation = response.getLocation();
		Document doc = XMLUtil.parse(response.getStream());
		// The creation response names the configuration resource that must receive the settings
		// before any source is uploaded.
		String configUrl =  XPathParser.findNodesValue("//rm:config/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		
		// The configuration's RDF model is serialized and PUT with the owning-context header set
		// to the fixture project.
		String settingsString = RDFWriterUtil.serializeModelToString(RDFWriterUtil.createCommonWriter(), config.toModel(), "");
		HashMap<String, String> requestHeaderAttributes = new HashMap<String, String>(); 
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", this.getFixtureProjectURL());		
		response = this.test.updateResourceInternal(configUrl, settingsString, HttpContentTypes.RdfXml.getMimeType(), null, requestHeaderAttributes); 
				
		// The operation is fetched again because the source link is read from the operation
		// resource, not from the creation response.
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
		String sourceUrl = XPathParser.findNodesValue("//rm:source/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		// Each path is read from disk and posted as an MS Word upload; only the last response is
		// kept.
		for(String currentString : files) {
				byte[] content = this.test.getByteArrayFromFile(currentString);
				response = this.test.postDojoStyle(sourceUrl, currentString, content, HttpContentTypes.MSWord.getMimeType(), Collections.<String, String>emptyMap());	
		}
		
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
		String previewAction = XPathParser.findNodesValue("//rm:previewAction/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		// The preview action must answer 202, and the task tracker URL comes from that response's
		// Location header.
		response = this.test.postResourceWithProjectContextReturnResponse(previewAction, "", "", null, this.getFixtureProjectURL(), 202);
		
		String tracker = response.getResponseHeaders().get("Location");
		
		Model previewTrackerModel = this.test.waitForTaskTracker(tracker, taskTrackerSleepBetweenCallsMS, taskTrackerMaxIterations);
		
		if(previewExpects != null){
			
			// A failed expectation fails the test at once; when the expectation passes and
			// includes an error, there is no preview to read, so the operation is removed and the
			// empty result returned.
			if(!previewExpects.evaluateTrackerModel(previewTrackerModel, tracker)){
				Assert.fail(previewExpects.getMessage());
			}
					
			if(previewExpects.containsExpectedError()){
				this.test.deleteResource(opLocation.toString(), this.getFixtureProjectURL());
				return parseResult;
			}
					
		}
			
		// The preview link appears on the operation only after the tracker completes, so it is
		// read after the wait.
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
		String preview = XPathParser.findNodesValue("//rm:preview/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		
		doc = XMLUtil.parse(ServerTestCase.getResource(preview));
		parseResult.previewResultDOM = doc; 
		
		// Only used for the count printed below; the result holds just the preview DOM.
		List<Node> detectedArtifacts = XPathParser.findNodesAsList("//rm:detectedArtifact", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		System.out.println("Total Requirements Parsed: "+ detectedArtifacts.size());
		
		return parseResult;
	}
	
	/**
	 * Same as the three-argument form with no preview expectation, so tracker results are not
	 * checked.
	 */
	public RequirementsParserResults parseFiles(ParserConfiguration config, String[] files) throws Exception{
		return parseFiles(config, files, null); 
	}
	
	/*
	 * Convenience for calling parseAndPersistFiles(ParserConfiguration, String[], TaskTrackerResultExpectation for preview, TaskTrackerResultExpectation for persist)
	 * with both TaskTrackerResultExpectation set to null. 
	 */
	public RequirementsParserResults parseAndPersistFiles(ParserConfiguration config, String[] files) throws Exception{
		return this.parseAndPersistFiles(config, files, null, null);
	}
	
	/**
	 * Uploads each path in files as a Word document.
	 */
	public RequirementsParserResults parseAndPersistFiles(ParserConfiguration config, String[] files, TaskTrackerResultExpectation previewExpects, TaskTrackerResultExpectation persistExpects) throws Exception{
		return this.parseAndPersist(config, files, previewExpects, persistExpects, Type.FILE); 
	}
	
	/**
	 * Passes the URI in requirements[0] to the operation as its source instead of uploading files.
	 */
	public RequirementsParserResults parseAndPersistRequirements(ParserConfiguration config, String[] requirements, TaskTrackerResultExpectation previewExpects, TaskTrackerResultExpectation persistExpects) throws Exception{
		return parseAndPersist(config, requirements, previewExpects, persistExpects, Type.REQUIREMENT); 
	}
	
	/**
	 * Runs the full preview-then-save flow and returns the preview DOM, the persist tracker DOM,
	 * the report DOM, the fetched artifacts and a type index of them. For REQUIREMENT, arguments
	 * must hold at least one entry, and only the first is used. On the normal path the operation
	 * resource is deleted at the end; on an expected error it is deleted before returning.
	 */
	public RequirementsParserResults parseAndPersist(ParserConfiguration config, String[] arguments, TaskTrackerResultExpectation previewExpects, TaskTrackerResultExpectation persistExpects, Type type) throws Exception {
		RequirementsParserResults parseResult = new RequirementsParserResults(); 
		RestResponse response = this.test.postResourceWithProjectContextReturnResponse(ServerTestCase.repository.getRequirementParserUrl(), "", HttpContentTypes.TextPlain.getMimeType(), null, this.getFixtureProjectURL(), -1);
		URL opLocation = response.getLocation();
		Document doc = XMLUtil.parse(response.getStream());
		String configUrl =  XPathParser.findNodesValue("//rm:config/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		String settingsString = RDFWriterUtil.serializeModelToString(RDFWriterUtil.createCommonWriter(), config.toModel(), "");
		HashMap<String, String> requestHeaderAttributes = new HashMap<String, String>(); 
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", this.getFixtureProjectURL());		
		response = this.test.updateResourceInternal(configUrl, settingsString, HttpContentTypes.RdfXml.getMimeType(), null, requestHeaderAttributes); 
				
		
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
		String sourceUrl = XPathParser.findNodesValue("//rm:source/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		
		switch (type) {
		case REQUIREMENT:
			Map<String, String> headers = new HashMap<String, String>();
			// The requirement URI travels in a Location request header with an empty RDF/XML body;
			// the owning-context header binds the source to the fixture project.
			headers.put("Location", arguments[0]);
			headers.put("net.galbenia.jfs.owning-context", this.getFixtureProjectURL());
			response = RRCRestClient.INSTANCE.performPost(ServerSetupTestCase.repository, sourceUrl, new ByteArrayInputStream("".getBytes()), HttpContentTypes.RdfXml.getMimeType(), headers);
			break;
		case FILE:
			// Each path is posted in turn as an MS Word upload to the same source URL.
			for(String currentString : arguments) {
				byte[] content = this.test.getByteArrayFromFile(currentString);
				response = this.test.postDojoStyle(sourceUrl, currentString, content, HttpContentTypes.MSWord.getMimeType(), Collections.<String, String>emptyMap());	
			}
			break;
		default:
			break;
		}
		
		
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
				
		String previewAction = XPathParser.findNodesValue("//rm:previewAction/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		response = this.test.postResourceWithProjectContextReturnResponse(previewAction, "", "", null, this.getFixtureProjectURL(), 202);
		
		String tracker = response.getResponseHeaders().get("Location");
		
		Model previewTrackerModel = this.test.waitForTaskTracker(tracker, taskTrackerSleepBetweenCallsMS, taskTrackerMaxIterations);
		
		if(previewExpects != null){
			
			if(!previewExpects.evaluateTrackerModel(previewTrackerModel, tracker)){
				Assert.fail(previewExpects.getMessage());
			}
					
			if(previewExpects.containsExpectedError()){
				this.test.deleteResource(opLocation.toString(), this.getFixtureProjectURL());
				return parseResult;
			}
					
		}
			
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
		String preview = XPathParser.findNodesValue("//rm:preview/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		
		doc = XMLUtil.parse(ServerTestCase.getResource(preview));
		parseResult.previewResultDOM = doc; 
		
		List<Node> detectedArtifacts = XPathParser.findNodesAsList("//rm:detectedArtifact", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		System.out.println("Total Requirements Parsed: "+ detectedArtifacts.size());
		
		
		/*
		 * Continue with the saving processing. 
		 */ 
		
		response = ServerTestCase.getResourceResponse(preview);	
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
		
		// The save action is read from a fresh copy of the operation, after the preview has
		// finished.
		String saveAction = XPathParser.findNodesValue("//rm:saveAction/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
		// Like the preview action, the save action must answer 202 and hand back a task tracker in
		// its Location header.
		response = this.test.postResourceWithProjectContextReturnResponse(saveAction, "", "", null, this.getFixtureProjectURL(), 202);
		
		tracker = response.getResponseHeaders().get("Location");
		
		Model persistTrackerModel = this.test.waitForTaskTracker(tracker, taskTrackerSleepBetweenCallsMS, taskTrackerMaxIterations);

		if(persistExpects != null){
			
			if(!persistExpects.evaluateTrackerModel(persistTrackerModel, tracker)){
				Assert.fail(persistExpects.getMessage());
			}
			
			// When an expected error is reported, the operation is deleted and the result is
			// returned with only previewResultDOM set.
			if(persistExpects.containsExpectedError()){
				this.test.deleteResource(opLocation.toString(), this.getFixtureProjectURL());
				return parseResult;
			}		
			
			
		}
		
		// The tracker's Jena model is written as abbreviated RDF/XML and re-parsed as a DOM so
		// tests can query it with XPath.
		ByteArrayOutputStream modelStringBytesOut = new ByteArrayOutputStream();
		persistTrackerModel.write(modelStringBytesOut, "", "RDF/XML-ABBREV");
		InputStream modelInputStream = StreamUtil.toStream(modelStringBytesOut.toByteArray());
		parseResult.persistResultFromTaskTrackerDOM = XMLUtil.parse(modelInputStream, "UTF-8", true);
		
		doc = XMLUtil.parse(ServerTestCase.getResource(opLocation.toString()));
		String report = XPathParser.findNodesValue("//rm:report/@rdf:resource", doc, XPathParser.RRCXMLNamespace.DOCUMENT);
				
		// Artifacts are fetched, indexed and recorded in fixtureData only when the operation
		// exposes a non-blank report link; otherwise those result fields stay unset.
		if(report != null && report.trim().length() > 0){
			doc = XMLUtil.parse(ServerTestCase.getResource(report));
			parseResult.persistResultReportDOM = doc; 
		
			/*
			 * Get all the artifact URIs from the report and then fetch each artifact. 
			 */
			List<Node> artifactURINodes = XPathParser.findNodesAsList("//rdf:Description/@rdf:about", doc, XPathParser.RRCXMLNamespace.DOCUMENT);       
			// Artifacts are kept in the order their rdf:about attributes appear in the report.
			List<Artifact> artifacts = new LinkedList<Artifact>(); 
			for(Node currentArtifactURINode : artifactURINodes){
	
				String artifactURI = currentArtifactURINode.getNodeValue();
				
				// Each rdf:Description subject in the report is fetched as a separate GET and
				// parsed as an artifact.
				Artifact currentArtifact = Artifact.fromStream(ServerTestCase.getResource(artifactURI));
				artifacts.add(currentArtifact);
	
			}
			
			Multimap<String, Artifact> artifactTypeURIToArtifactsMapping = createArtifactTypeURIToArtifactsMapping(artifacts);
			parseResult.artifactTypeURIToArtifactsMultimap = artifactTypeURIToArtifactsMapping; 
			parseResult.artifacts = artifacts; 
			this.fixtureData.addParseResult(parseResult);
		}
		
		//delete the result of parsing to cleanup. 
		this.test.deleteResource(opLocation.toString(), ServerTestCase.repository, this.getFixtureProjectURL());
		
		// The result is returned after the operation resource has been deleted; every DOM and
		// artifact it holds was loaded earlier.
		return parseResult;
	}
	
		
	/**
	 * Multimaps.index keeps the list order within each key: artifacts a1 and a2 of type A and b1
	 * of type B give A to [a1, a2] and B to [b1]. Every artifact needs at least one type, because
	 * only the first entry of its type list is used as the key.
	 */
	public Multimap<String, Artifact> createArtifactTypeURIToArtifactsMapping(List<Artifact> artifacts){
		
		Multimap<String, Artifact> artifactTypeURIToArtifactsMultimap = Multimaps.index(artifacts, new Function<Artifact, String>() {
			@Override
			public String apply(Artifact anArtifact) {
				return anArtifact.getOfTypeList().get(0);
			}
		});
		
		return artifactTypeURIToArtifactsMultimap; 
	}

	
	/**
	 * Returns null when no test case is set. Otherwise it creates a string primitive type and an
	 * enumeration type with a string base, makes an attribute definition for each, and returns the
	 * location of a new object type that uses those two definitions plus the predefined artifact
	 * format definition.
	 */
	public String createArtifactType(String name, String projectUrl) throws Exception {
		String location = null;
		if (test != null){
			TypeServiceTest typeService = new TypeServiceTest();
			String type1 = typeService.createPrimitiveType(XSD.xstring, test.createProjectContextRMO(projectUrl));
			// A new method object is made for each call, so per-call settings such as the resource
			// context set on the next line do not carry into later requests.
			RestMethodObject rmo = test.createProjectContextRMO(projectUrl);
			rmo.setResourceContext(projectUrl);
			String definition1 = typeService.createAttributeDefinition(type1, rmo);
			String type2 = typeService.createEnumType(XSD.xstring, test.createProjectContextRMO(projectUrl));
			rmo = test.createProjectContextRMO(projectUrl);
			String definition2 = typeService.createAttributeDefinition(type2, rmo);
			String artifactFormatURL = getPredefinedArtifactFormatDefinitionUrl(projectUrl);
			rmo = test.createProjectContextRMO(projectUrl);
			location = typeService.createObjectType(name, rmo,  new String[] {definition1, definition2, artifactFormatURL } );
		}
		return location;
	}
	
	
	public String getPredefinedArtifactFormatDefinitionUrl(String projectUri) {
		return getPredefinedArtifactFormatDefinitionUrl(ServerSetupTestCase.repository, projectUri);
	}
	
	/**
	 * Resolves the artifact format type of the project through its well-known namespace and
	 * asserts that a URL was found.
	 */
	public static String getPredefinedArtifactFormatDefinitionUrl(Repository repository, String projectUri) {
		String artifactFormatURL = ServerTestCase.getSameAsTypeUrl(RRMType.WellKnownTypes.ArtifactFormat.getNamespace(), repository, projectUri); 
		RequirementsParsingAcceptanceTest.assertNotNull(artifactFormatURL); 
		
		return artifactFormatURL; 
	}
	
	public String getDefaultReqParsingProjectCreateIfNotExist() throws Exception{ 
		return this.getProjectCreateIfNotExist(
				PROJECT_NAME); 
	}
	
	
	/**
	 * Reuses a name created by an earlier fallback, then looks the project up by name. On a miss,
	 * creation is tried once with the plain name; any Throwable is printed and swallowed, and a
	 * second attempt uses the name plus a random UUID, for example RequirementsParsingTestProject_
	 * followed by the UUID.
	 */
	private String getProjectCreateIfNotExist(String projectAreaName) throws Exception{
		String projectUrl = null; 
		String serverGeneratedProjectAreaName = this.requestedProjectNameToActualProjectNameMapping.get(projectAreaName); 
		projectAreaName = (serverGeneratedProjectAreaName == null ? projectAreaName : serverGeneratedProjectAreaName); 
		//look to see if the project area exists yet or not
		Project project = ServerTestCase.repository.getProject(projectAreaName);
		
		if(project != null){
			projectUrl = project.getUrl(); 
		}else{
			try{
				projectUrl = this.test.createProjectArea(projectAreaName); 
			}catch (Throwable e) {
				e.printStackTrace();
			}
			//if couldnt create the preferred name then try again with a unique name
			if(projectUrl == null){
				serverGeneratedProjectAreaName = projectAreaName+UUID.randomUUID(); 
				projectUrl = this.test.createProjectArea(serverGeneratedProjectAreaName);
				// Recording the pairing lets later calls in this fixture find the UUID-suffixed
				// project instead of creating yet another one.
				this.requestedProjectNameToActualProjectNameMapping.put(projectAreaName, serverGeneratedProjectAreaName);
			}
		}		 
		return projectUrl; 
	}
	
	
	/**
	 * Posts the project as an applicant, encoded as UTF-8 RDF/XML, to the template found by name,
	 * then blocks until the returned status tracker completes.
	 */
	public void applyTemplateToProject(String projectUrl, String templateName) throws Exception{
		ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectUrl);
		
		String projectStarterTemplate = ProjectTemplateServiceTest.queryForProjectTemplate(templateName);
		
		RestMethodObject restMethodObject = new RestMethodObject(); 
		restMethodObject.setResourceContext(projectUrl); 
		byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
		String statusLocation = ResourceServiceClient.createResource(projectStarterTemplate, 
				new ByteArrayInputStream(bytes), bytes.length, HttpContentTypes.RdfXml.getMimeType(),
				null, ServerTestCase.repository, restMethodObject);		

		
		IProjectTemplateFixture projectTemplateFixture =  new ProjectTemplateFixture(null, new ProjectTemplateServiceTest());
		
		projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
	}
	
	
	/**
	 * The query text is built from the title and project, for example dc:title="MyHeadingType1"
	 * and jazz:resourceContext=<projectURL> /limit=1. On a hit it returns the resource binding of
	 * the first result; on a miss it creates a new type.
	 */
	public String getTypeCreateIfNotExistant(String projectURL, String typeTitle) throws Exception{
		QueryResults queryResults = 
			QueryServiceClient.query(null, "dc:title=\""+typeTitle+"\" and jazz:resourceContext=<"+projectURL+"> /limit=1", 
					null, null, 1, ServerTestCase.repository, new RestMethodObject()); 
		if(queryResults.getResults().size() <= 0){
			return this.createArtifactType(typeTitle, projectURL); 
		}else{
			return queryResults.getResults().get(0).getBindingByName("resource").getUri(); 
		}
	}

	/**
	 * Looks the folder up by title in the project; on a miss it creates it under the project's
	 * root folder.
	 */
	public String getImportFolderCreateIfNotExistant(String projectURL, String folderTitle) throws Exception{
		QueryResults queryResults = 
			QueryServiceClient.query(null, "dc:title=\""+folderTitle+"\" and jazz:resourceContext=<"+projectURL+"> /limit=1", 
					null, null, 1, ServerTestCase.repository, new RestMethodObject()); 
		
		if(queryResults.getResults().size() <= 0){
			String rootFolder = this.test.getRootFolder(ServerSetupTestCase.repository, projectURL); 
			
			Parent p = new Parent(); 
			p.setResource(rootFolder); 
			
			Folder folder = new Folder(); 
			folder.setParent(p);
			folder.setTitle(folderTitle); 
			
			RestMethodObject rmo = this.test.createProjectContextRMO(projectURL);
			
			
			FolderServiceClient.createFolder(folder, ServerSetupTestCase.repository, rmo); 
			
			//return the location that the folder was stored at shown as the location in the headers of the response. 
			return rmo.getResponseHeaderAttributes().get("Location"); 
		}else{
			return queryResults.getResults().get(0).getBindingByName("resource").getUri(); 
		}
	}
	
	//link types are looked up independent of the project, so the projectURL is ignored. 
	public String getLinkTypeCreateIfNotExistant(String projectURL, String linkTitle) throws Exception{
		QueryResults queryResults = 
			QueryServiceClient.query(null, "dc:title=\""+linkTitle+"\" /limit=1", 
					null, null, 1, ServerTestCase.repository, new RestMethodObject()); 
		if(queryResults.getResults().size() <= 0){
			String linkURL = null; 
			if(this.test != null){
				// This local variable shadows the inherited test field and serves only to create
				// the link type.
				LinkTypeServiceClientTest test = new LinkTypeServiceClientTest();
				ClientLinkType createStandardLinkType = test.createStandardLinkType(linkTitle);
				linkURL = createStandardLinkType.getAbout();
			}
			
			return linkURL;
		}else{
			return queryResults.getResults().get(0).getBindingByName("resource").getUri(); 
		}
	}
	
	
	
	/**
	 * Resolves the primary text attribute definition for the fixture project, parses the
	 * artifact's value of that attribute as XML, and evaluates the XPath against it. The element
	 * type T is chosen by the caller and is not checked against the nodes the expression returns.
	 */
	private <T> List<T> findNodesAsListOnArtifactPrimaryText(Artifact artifact, String xPathExpression){
		
		String primaryTextAttributeDefURI = this.test.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), this.getFixtureProjectURL());
		Attribute currentPrimaryTextAttribute = artifact.getAttribute(primaryTextAttributeDefURI); 
		Document primaryTextDOM = XMLUtil.parse(currentPrimaryTextAttribute.getAttrValue(), true);
		
		List<T> findNodesAsList = XPathParser.findNodesAsList(xPathExpression, primaryTextDOM, XPathParser.RRCXMLNamespace.DOCUMENT);
		
		return findNodesAsList; 
	}
	
	/*
	 * Returns the document element of the artifact's parsed primary text. 
	 */
	public Node getPrimaryTextDocumentElementFromArtifact(Artifact artifact){
		// Uses the same primary text lookup and parse as findNodesAsListOnArtifactPrimaryText,
		// with no XPath step.
		String primaryTextAttributeDefURI = this.test.getSameAsTypeUrl(RRMType.WellKnownTypes.PrimaryText.getNamespace(), this.getFixtureProjectURL());
		Attribute currentPrimaryTextAttribute = artifact.getAttribute(primaryTextAttributeDefURI); 
		Document primaryTextDOM = XMLUtil.parse(currentPrimaryTextAttribute.getAttrValue(), true);
		return primaryTextDOM.getDocumentElement();
	}
	
	/**
	 * Matches are concatenated in the collection's iteration order, so an empty collection or no
	 * match at all gives an empty list, never null.
	 */
	public <T> List<T> findNodesAsListOnEachArtifactPrimaryTextIn(Collection<Artifact> artifactCollection, String xPathExpression){
	
		List<T> matchedNodes = Lists.<T>newArrayList(); 
		for(Artifact currentArtifact :  artifactCollection){
			List<T> matchedNodesOnCurrentArtifact = this.<T>findNodesAsListOnArtifactPrimaryText(currentArtifact, xPathExpression);
			if(matchedNodesOnCurrentArtifact != null && matchedNodesOnCurrentArtifact.size() > 0){
				matchedNodes.addAll(matchedNodesOnCurrentArtifact); 
			}
		}
		return matchedNodes; 
	}
	
	public List<Text> findTextNodesOnArtifactPrimaryTextContainingString(Artifact artifact, String searchFor){
		// searchFor SHOULD gives the expression //text()[contains(., 'SHOULD')], which returns
		// every text node whose value contains that string.
		return this.<Text>findNodesAsListOnArtifactPrimaryText(artifact, 
				"//text()[contains(., "+toXPathStringLiteral(searchFor)+")]"); 			
	}
	
	//quotes a value as an XPath string literal, using concat() when it contains both quote kinds
	private static String toXPathStringLiteral(String value){
		// String.valueOf turns a null value into the text null. For it's the result is "it's" in
		// double quotes. For a'b"c, each apostrophe is replaced by ',"'",' so the result is
		// concat('a',"'",'b"c').
		String text = String.valueOf(value);
		if(text.indexOf('\'') < 0) return "'"+text+"'";
		if(text.indexOf('"') < 0) return "\""+text+"\"";
		return "concat('"+text.replace("'", "',\"'\",'")+"')";
	}
	
	//sets the test case used by this fixture 
	public void setTestCase(ServerTestCase test) {
		this.test = test;
	}
	
	/**
	 * Returns the URL fixed in the constructor; it is either the URI passed in or the default
	 * project's URL.
	 */
	public String getFixtureProjectURL(){
		return this.projectURL; 	
	}
	
	
	/**
	 * An inner class, so each instance belongs to one fixture. Results are added only by
	 * parseAndPersist, and only when a report link was present.
	 */
	public class RequirementsParsingFixtureData{
		
		public List<RequirementsParserResults> executionResults = new LinkedList<RequirementsParserResults>(); 
		
		public void addParseResult(RequirementsParserResults result){
			this.executionResults.add(result); 
		}
		
	}
	
	/**
	 * Chooses how parseAndPersist supplies sources: REQUIREMENT sends one URI in a header, FILE
	 * uploads every given path.
	 */
	private enum Type {
		REQUIREMENT,
		FILE;
	}
}
