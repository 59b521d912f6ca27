/*
 * Checks how the publish service renders embedded resources inside a requirement's rich text. It
 * requests each resource in a fixture folder with and without the showEmbedTitles or
 * maximiseEmbeds query flags, then inspects the returned DOM with the XPath constants declared at
 * the end. setUp imports the template once per run and resolves the project URL, both kept in
 * static fields. Each test then walks from the project root into the "Embeds" folder and one named
 * subfolder using the three folder helpers. Two tests also build several configurations through
 * ProjectConfigurationsHelper, change titles in one of them and repeat the flagged request against
 * each.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.folders.FoldersFixture;
import com.ibm.rdm.fronting.server.common.folder.ContainedFolder;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Tests how embedded resources are rendered in published rich text content.
 */ 
public class EmbedsTest extends ReportTestCase {

	private final PublishFixture publishFixture = new PublishFixture(this);
	private final ProjectTemplateFixture ptFixture = new ProjectTemplateFixture(null, this);	
	/**
	 * Static so that the URL resolved by the first setUp of a run carries over to the test
	 * instances created for later test methods; null means not yet resolved.
	 */
	private static String projectUrl = null;
	/**
	 * Static flag limiting the template import in setUp to the first test of a run; the shown code
	 * only ever sets it to true.
	 */
	private static boolean templateUpdated = false;
	FoldersFixture foldersFixture = new FoldersFixture(this);
	
	/**
	 * Runs before every test: after the inherited setup and think(), it imports the template only
	 * while templateUpdated is false, then looks the embeds project up by name on every call and
	 * creates it when absent.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		think();		
		
		if (templateUpdated) {
			System.out.println("Template already updated for the current run");
		} else {
			// The flag is set only after updateTemplate returns, so an import that throws leaves
			// it false and the next test's setUp tries the import again.
			ptFixture.updateTemplate("Embeds Testing Template","EmbedsTestingTemplate.archive",null);
			templateUpdated = true;				
		}
		
		Project project = repository.getProject(publishFixture.getEmbedsProjectName());
		if (project == null) {
			System.out.println(String.format("Project %s needs to be created",publishFixture.getEmbedsProjectName()));
			// On the creation path projectUrl is always replaced by the returned URL, even if an
			// earlier test had stored one.
			projectUrl =publishFixture.getEmbedsProjectCreateIfNotPresent();
		} else {
			// When the project already exists, an earlier non-null projectUrl is kept rather than
			// refreshed from the looked-up project.
			if (projectUrl == null) {
				projectUrl = project.getUrl();
			}
			System.out.println(String.format("Project %s exists",publishFixture.getEmbedsProjectName()));
		}
	}

	/**
	 * Expects two resources in Embeds/Normal. For each, the plain request must render the embed
	 * paragraph with a childless, non-element first child. With showEmbedTitles=true, the
	 * decorator span must start with a span whose first child is an a element.
	 */
	public void testEmbeddedReqTitle( ) throws Exception {
		String rootFolder = getRootFolder(repository,projectUrl);
		
		List<ContainedFolder> containedFolders = getFolderChildren(rootFolder,getDefaultConfiguration(projectUrl));		
		// getFolder returns null when no child folder carries the title, and that null is passed
		// on to the next lookup, so the project must contain these exact folder titles.
		String folderURI = getFolder(containedFolders,"Embeds",getDefaultConfiguration(projectUrl));
		
		
		containedFolders = getFolderChildren(folderURI,getDefaultConfiguration(projectUrl));
		folderURI = getFolder(containedFolders,"Normal",getDefaultConfiguration(projectUrl));
		
		List<ContainedResource> containedResources = getResourcesInsideAFolder(folderURI,getDefaultConfiguration(projectUrl));
		// Fails unless the folder lists exactly two contained resources; the loop below then runs
		// once per resource.
		assertEquals(2, containedResources.size());
		
		for (ContainedResource requirement : containedResources) {			
			// Built by plain concatenation: publish URL P, context C and resource R give
			// P/C?resourceURI=R, and later steps append further parameters with &.
			String getResourcesURL = publishFixture.getPublishUrl() + "/" + PublishFixture.APIContexts.text + "?resourceURI=" + requirement.getResource();

			System.out.println("Request " + getResourcesURL);
			// get(0) needs at least one ReportResource; an empty list throws
			// IndexOutOfBoundsException before assertNotNull is reached.
			ReportResource req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			// RICH_TEXT_CONTENT starts with "./", so it is resolved relative to the returned
			// artifact node.
			Node richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			Node EmbedNode = XPathParser.findNode(EMBED_NORMAL,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			// Under DOM rules an Element's node value is null, so a non-null value means the
			// paragraph's first child is text or similar, and the next check confirms it has no
			// children.
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNull(EmbedNode.getFirstChild().getFirstChild());
			
			//Execute same request now with showEmbedTitles enable
			getResourcesURL = getResourcesURL + "&" + "showEmbedTitles" + "=true";
			System.out.println("Show title Request " + getResourcesURL);
			// Same resource and the same default configuration, now with showEmbedTitles=true
			// appended.
			req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			EmbedNode = XPathParser.findNode(SHOW_EMBED_TITLE,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			// With titles shown, the decorator span's first child must be a span element, and that
			// span's first child an a element; a text node in either place fails the name check.
			assertEquals("span", EmbedNode.getFirstChild().getNodeName());
			assertNotNull(EmbedNode.getFirstChild().getFirstChild());
			// check that the a tag is there, which has the title
			assertEquals("a",EmbedNode.getFirstChild().getFirstChild().getNodeName());
			}
			
	}
	
	/**
	 * Runs the title check across configurations. It enables configuration management for the
	 * embeds project and creates a "Stream" configuration as the base, then appends "_updated" to
	 * the titles of the two Normal resources there. Finally it checks the plain render in the base
	 * and the titled render in five configurations.
	 */
	public void testEmbeddedReqTitleConfigurations( ) throws Exception {
		
		ProjectConfigurationsHelper projConfHelper = new ProjectConfigurationsHelper();
		projConfHelper.initializeCMForProject(projectUrl,publishFixture.getEmbedsProjectName());		
		
		// This base configuration string is passed to every folder and resource lookup below, so
		// the whole folder walk happens inside the new stream.
		String baseConfiguration = projConfHelper.createConfiguration("Stream");
		
		String rootFolder = getRootFolder(repository,projectUrl,baseConfiguration);
		
		List<ContainedFolder> containedFolders = getFolderChildren(rootFolder,baseConfiguration);		
		String folderURI = getFolder(containedFolders,"Embeds",baseConfiguration);
		
		containedFolders = getFolderChildren(folderURI,baseConfiguration);
		folderURI = getFolder(containedFolders,"Normal",baseConfiguration);
		
		List<ContainedResource> containedResources = getResourcesInsideAFolder(folderURI,baseConfiguration);
		assertEquals(2, containedResources.size());
		
		for (ContainedResource updateReq : containedResources) {			
			// Each resource's title is changed only in the base configuration, through the
			// helper's opt-in update with the suffix "_updated".
			projConfHelper.updateResourceTitleOptIn(updateReq.getResource(),"_updated", baseConfiguration); 
		}
		
		// Inherited pause between the title updates and creating the configurations derived from
		// the updated base.
		think();
		
		// Five configurations are checked: the helper's initial one, the updated base, and a
		// baseline, a stream and a change set, each created here from the base with argument 0
		// after the title updates.
		String[] configs = { projConfHelper.getInitialConfiguration(), baseConfiguration,
				projConfHelper.createConfiguration("BaseLine", 0, baseConfiguration), 
				projConfHelper.createConfiguration("Stream", 0, baseConfiguration),
				projConfHelper.createChangeSet(0, baseConfiguration)};
		
		for (ContainedResource requirement : containedResources) {			
			String getResourcesURL = publishFixture.getPublishUrl() + "/" + PublishFixture.APIContexts.text + "?resourceURI=" + requirement.getResource();

			System.out.println("Request " + getResourcesURL);
			ReportResource req = getReportResources(getResourcesURL,baseConfiguration).get(0);
			assertNotNull(req);		

			Node richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			Node EmbedNode = XPathParser.findNode(EMBED_NORMAL,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNull(EmbedNode.getFirstChild().getFirstChild());
			
			// The assertions inside check only structure (a span holding an a element), not title
			// text, so original and updated titles pass alike in every configuration.
			for (String config : configs) {
				//Execute same request now with showEmbedTitles enable
				getResourcesURL = getResourcesURL + "&" + "showEmbedTitles" + "=true";
				System.out.println("Show title Request " + getResourcesURL + " on configuration " + config);
				req = getReportResources(getResourcesURL,config).get(0);
				assertNotNull(req);		

				richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
				assertNotNull("Unable to get content from response",richTextNode);	
				EmbedNode = XPathParser.findNode(SHOW_EMBED_TITLE,richTextNode);
				assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
				assertEquals("span", EmbedNode.getFirstChild().getNodeName());
				assertNotNull(EmbedNode.getFirstChild().getFirstChild());
				// check that the a tag is there, which has the title
				assertEquals("a",EmbedNode.getFirstChild().getFirstChild().getNodeName()); }
		}
		// Static cleanup is reached only when every assertion above has passed, since a failed
		// assertion throws first.
		ProjectConfigurationsHelper.clean();
	}	
	
	/**
	 * Checks that maximiseEmbeds=true leaves a showContent embed unchanged. In Embeds/Normal,
	 * EMBED_NORMAL must resolve both before and after the flag, each time to a paragraph whose
	 * first child has a node value and no children.
	 */
	public void testMaximiseEmbedded_NormalReq( ) throws Exception {
		String rootFolder = getRootFolder(repository,projectUrl);
		
		List<ContainedFolder> containedFolders = getFolderChildren(rootFolder,getDefaultConfiguration(projectUrl));		
		String folderURI = getFolder(containedFolders,"Embeds",getDefaultConfiguration(projectUrl));		
		
		containedFolders = getFolderChildren(folderURI,getDefaultConfiguration(projectUrl));
		folderURI = getFolder(containedFolders,"Normal",getDefaultConfiguration(projectUrl));
		
		List<ContainedResource> containedResources = getResourcesInsideAFolder(folderURI,getDefaultConfiguration(projectUrl));
		assertEquals(2, containedResources.size());
		
		for (ContainedResource requirement : containedResources) {			
			String getResourcesURL = publishFixture.getPublishUrl() + "/" + PublishFixture.APIContexts.text + "?resourceURI=" + requirement.getResource();

			System.out.println("Request " + getResourcesURL);
			ReportResource req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			Node richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			Node EmbedNode = XPathParser.findNode(EMBED_NORMAL,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNull(EmbedNode.getFirstChild().getFirstChild());
			
			//Execute same request now with maximiseEmbeds enabled
			getResourcesURL = getResourcesURL + "&" + "maximiseEmbeds" + "=true";
			System.out.println("Show title Request " + getResourcesURL);
			req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			EmbedNode = XPathParser.findNode(EMBED_NORMAL,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNull(EmbedNode.getFirstChild().getFirstChild());
		}	
	}	
	
	/**
	 * Same before-and-after comparison for the Maximize folder using EMBED_MAXIMISED; an embed
	 * already marked maximised must render the same shape with and without maximiseEmbeds.
	 */
	public void testMaximiseEmbedded_MaximizedReq( ) throws Exception {
		String rootFolder = getRootFolder(repository,projectUrl);
		
		List<ContainedFolder> containedFolders = getFolderChildren(rootFolder,getDefaultConfiguration(projectUrl));		
		String folderURI = getFolder(containedFolders,"Embeds",getDefaultConfiguration(projectUrl));		
		
		containedFolders = getFolderChildren(folderURI,getDefaultConfiguration(projectUrl));
		folderURI = getFolder(containedFolders,"Maximize",getDefaultConfiguration(projectUrl));
		
		List<ContainedResource> containedResources = getResourcesInsideAFolder(folderURI,getDefaultConfiguration(projectUrl));
		assertEquals(2, containedResources.size());
		
		for (ContainedResource requirement : containedResources) {			
			String getResourcesURL = publishFixture.getPublishUrl() + "/" + PublishFixture.APIContexts.text + "?resourceURI=" + requirement.getResource();

			System.out.println("Request " + getResourcesURL);
			ReportResource req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			Node richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			Node EmbedNode = XPathParser.findNode(EMBED_MAXIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNull(EmbedNode.getFirstChild().getFirstChild());
			
			//Execute same request now with maximiseEmbeds enabled
			getResourcesURL = getResourcesURL + "&" + "maximiseEmbeds" + "=true";
			System.out.println("Show title Request " + getResourcesURL);
			req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			EmbedNode = XPathParser.findNode(EMBED_MAXIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNull(EmbedNode.getFirstChild().getFirstChild());
		}	
	}
	
	/**
	 * For the Minimize folder, the minimised embed's a element must have no following sibling
	 * without the flag, and must be followed by a div sibling once maximiseEmbeds=true.
	 */
	public void testMaximiseEmbedded_MinimizedReq( ) throws Exception {
		String rootFolder = getRootFolder(repository,projectUrl);
		
		List<ContainedFolder> containedFolders = getFolderChildren(rootFolder,getDefaultConfiguration(projectUrl));		
		String folderURI = getFolder(containedFolders,"Embeds",getDefaultConfiguration(projectUrl));
		
		containedFolders = getFolderChildren(folderURI,getDefaultConfiguration(projectUrl));
		folderURI = getFolder(containedFolders,"Minimize",getDefaultConfiguration(projectUrl));
		
		List<ContainedResource> containedResources = getResourcesInsideAFolder(folderURI,getDefaultConfiguration(projectUrl));
		assertEquals(2, containedResources.size());
		
		for (ContainedResource requirement : containedResources) {			
			String getResourcesURL = publishFixture.getPublishUrl() + "/" + PublishFixture.APIContexts.text + "?resourceURI=" + requirement.getResource();

			System.out.println("Request " + getResourcesURL);
			ReportResource req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			Node richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			Node EmbedNode = XPathParser.findNode(EMBED_MINIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNull(EmbedNode.getFirstChild().getFirstChild());
			// The null sibling shows that nothing is rendered after the link while maximiseEmbeds
			// is absent.
			assertNull(EmbedNode.getNextSibling());
			
			//Execute same request now with maximiseEmbeds enabled
			getResourcesURL = getResourcesURL + "&" + "maximiseEmbeds" + "=true";
			System.out.println("Show title Request " + getResourcesURL);
			req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			EmbedNode = XPathParser.findNode(EMBED_MINIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNode);	
			assertNotNull(EmbedNode.getFirstChild().getNodeValue());
			assertNotNull(EmbedNode.getNextSibling());
			// The div directly after the a element is where the flag's expanded content is
			// expected.
			assertEquals("div",EmbedNode.getNextSibling().getNodeName());
		}	
	}
	
	/**
	 * Embeds/Mixed must hold exactly one resource whose rich text contains both a minimised and a
	 * maximised embed. The flag must add a div after the minimised one only, while the maximised
	 * one keeps its childless first child.
	 */
	public void testMaximiseEmbedded_MixedReq( ) throws Exception {
		String rootFolder = getRootFolder(repository,projectUrl);
		
		List<ContainedFolder> containedFolders = getFolderChildren(rootFolder,getDefaultConfiguration(projectUrl));		
		String folderURI = getFolder(containedFolders,"Embeds",getDefaultConfiguration(projectUrl));
		
		containedFolders = getFolderChildren(folderURI,getDefaultConfiguration(projectUrl));
		folderURI = getFolder(containedFolders,"Mixed",getDefaultConfiguration(projectUrl));
		
		List<ContainedResource> containedResources = getResourcesInsideAFolder(folderURI,getDefaultConfiguration(projectUrl));
		assertEquals(1, containedResources.size());
		
		for (ContainedResource requirement : containedResources) {			
			String getResourcesURL = publishFixture.getPublishUrl() + "/" + PublishFixture.APIContexts.text + "?resourceURI=" + requirement.getResource();

			System.out.println("Request " + getResourcesURL);
			ReportResource req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			Node richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			Node EmbedNodeMin = XPathParser.findNode(EMBED_MINIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMin);	
			assertNotNull(EmbedNodeMin.getFirstChild().getNodeValue());
			assertNull(EmbedNodeMin.getFirstChild().getFirstChild());
			assertNull(EmbedNodeMin.getNextSibling());
			
			assertNotNull("Unable to get content from response",richTextNode);
			// Both lookups start from the same richTextNode; each XPath selects its own embed by
			// the full class value in its predicate.
			Node EmbedNodeMax = XPathParser.findNode(EMBED_MAXIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMax);
			assertNotNull(EmbedNodeMax.getFirstChild().getNodeValue());
			assertNull(EmbedNodeMax.getFirstChild().getFirstChild());			

			
			//Execute same request now with maximiseEmbeds enabled
			getResourcesURL = getResourcesURL + "&" + "maximiseEmbeds" + "=true";
			System.out.println("Show title Request " + getResourcesURL);
			req = getReportResources(getResourcesURL,getDefaultConfiguration(projectUrl)).get(0);
			assertNotNull(req);		

			richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			EmbedNodeMin = XPathParser.findNode(EMBED_MINIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMin);	
			assertNotNull(EmbedNodeMin.getFirstChild().getNodeValue());
			assertNotNull(EmbedNodeMin.getNextSibling());
			assertEquals("div",EmbedNodeMin.getNextSibling().getNodeName());
			
			assertNotNull("Unable to get content from response",richTextNode);
			// After the flag the maximised embed is checked with the same assertions as before it,
			// so any change to its first child fails the test.
			EmbedNodeMax = XPathParser.findNode(EMBED_MAXIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMax);
			assertNotNull(EmbedNodeMax.getFirstChild().getNodeValue());
			assertNull(EmbedNodeMax.getFirstChild().getFirstChild());	
		}	
	}	

	/**
	 * Combines the mixed case with configurations. It updates the title of the single Mixed
	 * resource in a new stream, then checks the unflagged render in that base and the
	 * maximiseEmbeds render in five configurations.
	 */
	public void testMaximiseEmbedded_MixedReqOptInConfigurations( ) throws Exception {
		ProjectConfigurationsHelper projConfHelper = new ProjectConfigurationsHelper();
		projConfHelper.initializeCMForProject(projectUrl,publishFixture.getEmbedsProjectName());		
		
		String baseConfiguration = projConfHelper.createConfiguration("Stream");
		
		String rootFolder = getRootFolder(repository,projectUrl);
		
		List<ContainedFolder> containedFolders = getFolderChildren(rootFolder,baseConfiguration);		
		String folderURI = getFolder(containedFolders,"Embeds",baseConfiguration);
		
		containedFolders = getFolderChildren(folderURI,baseConfiguration);
		folderURI = getFolder(containedFolders,"Mixed",baseConfiguration);
		
		List<ContainedResource> containedResources = getResourcesInsideAFolder(folderURI,baseConfiguration);
		assertEquals(1, containedResources.size());
		
		// Index 0 is the only resource, as asserted just above; its title gets the "_updated"
		// suffix in the base configuration only.
		projConfHelper.updateResourceTitleOptIn(containedResources.get(0).getResource(),"_updated", baseConfiguration);
		
		think();
		
		String[] configs = { projConfHelper.getInitialConfiguration(), baseConfiguration,
				projConfHelper.createConfiguration("BaseLine", 0, baseConfiguration), 
				projConfHelper.createConfiguration("Stream", 0, baseConfiguration),
				projConfHelper.createChangeSet(0, baseConfiguration)};
		
		for (ContainedResource requirement : containedResources) {			
			String getResourcesURL = publishFixture.getPublishUrl() + "/" + PublishFixture.APIContexts.text + "?resourceURI=" + requirement.getResource();

			System.out.println("Request " + getResourcesURL);
			ReportResource req = getReportResources(getResourcesURL,baseConfiguration).get(0);
			assertNotNull(req);		

			Node richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
			assertNotNull("Unable to get content from response",richTextNode);	
			Node EmbedNodeMin = XPathParser.findNode(EMBED_MINIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMin);
			assertNotNull(EmbedNodeMin.getFirstChild().getNodeValue());
			assertNull(EmbedNodeMin.getFirstChild().getFirstChild());
			assertNull(EmbedNodeMin.getNextSibling());

			assertNotNull("Unable to get content from response",richTextNode);
			Node EmbedNodeMax = XPathParser.findNode(EMBED_MAXIMISED,richTextNode);
			assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMax);
			assertNotNull(EmbedNodeMax.getFirstChild().getNodeValue());
			assertNull(EmbedNodeMax.getFirstChild().getFirstChild());
			
			// For every configuration the minimised embed must gain a div sibling while the
			// maximised embed keeps a childless first child.
			for (String config : configs) {			
				getResourcesURL = getResourcesURL + "&" + "maximiseEmbeds" + "=true";		
				System.out.println("Show title Request " + getResourcesURL + " on configuration " + config);
				req = getReportResources(getResourcesURL,config).get(0);
				assertNotNull(req);	
			
				richTextNode = ReportResource.getNode(req.artifactNode, RICH_TEXT_CONTENT);
				assertNotNull("Unable to get content from response",richTextNode);	
				EmbedNodeMin = XPathParser.findNode(EMBED_MINIMISED,richTextNode);
				assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMin);	
				assertNotNull(EmbedNodeMin.getFirstChild().getNodeValue());
				assertNotNull(EmbedNodeMin.getNextSibling());
				assertEquals("div",EmbedNodeMin.getNextSibling().getNodeName());
				
				assertNotNull("Unable to get content from response",richTextNode);
				EmbedNodeMax = XPathParser.findNode(EMBED_MAXIMISED,richTextNode);
				assertNotNull("Unable to get EmbedNode content from response",EmbedNodeMax);
				assertNotNull(EmbedNodeMax.getFirstChild().getNodeValue());
				assertNull(EmbedNodeMax.getFirstChild().getFirstChild());
			}	
		}	
		ProjectConfigurationsHelper.clean();
	}	
	
	
	/**
	 * Returns only the folder list of the parent's contents as seen in the given configuration;
	 * getResourcesInsideAFolder makes the same service call but keeps the resource list instead.
	 */
	public List<ContainedFolder> getFolderChildren(String parentFolder, String configuration){
		ContainedResources containedResources = FolderServiceClient.getContainedResources(parentFolder,
				requirementsRepository,new RestMethodObject(configuration)); 
		return containedResources.getContainedFolder();
	}
	
	/**
	 * Linear search that fetches each child folder's metadata in list order and returns the URI of
	 * the first whose title equals folderName exactly, case included. It returns null for an empty
	 * list or no match; with children A, Embeds, B it makes two fetches and stops.
	 */
	public String getFolder(List<ContainedFolder> containedFolders,String folderName,String configuration) {
		Folder folderObj = null;
		String reqFolderURI = null;
		for(ContainedFolder folder : containedFolders){
			folderObj =FolderServiceClient.getFolder(folder.getResource() , requirementsRepository,new RestMethodObject(configuration));
			// equals is called on the fetched title, so a folder whose title is null would throw
			// NullPointerException here.
			if(folderObj.getTitle().equals(folderName)){
				reqFolderURI = folder.getResource();
				break;
			}
		}
		return reqFolderURI;
	}
	
	/**
	 * Takes the contained-resource list from the response rather than the folder list; the tests
	 * publish each entry it returns.
	 */
	public List<ContainedResource> getResourcesInsideAFolder(String folderURI,String configuration){
		ContainedResources containedResources = FolderServiceClient.getContainedResources(folderURI,
				requirementsRepository,new RestMethodObject(configuration)); 
		return containedResources.getContainedResources();
	}
	
	public static final String EMPTY_STRING = "";
	/**
	 * Path from the artifact node down to the nested div of the rich text body;
	 * ReportResource.getNode resolves it, and the embed paths below are searched from that node.
	 */
	public static final String RICH_TEXT_CONTENT = "./content/text/richTextBody/div/div";	
	/**
	 * The attribute test compares the whole class string, so extra or reordered class names on the
	 * span would not match.
	 */
	public static final String SHOW_EMBED_TITLE	= "//span[@class='com-ibm-rdm-editor-EmbeddedResourceDecorator showContent']";
	/**
	 * Paragraph inside the content of a showContent embed; it shares its decorator span with
	 * SHOW_EMBED_TITLE and is the form expected when titles are not requested.
	 */
	public static final String EMBED_NORMAL	= "//span[@class='com-ibm-rdm-editor-EmbeddedResourceDecorator showContent']/span/div/div/p";
	/**
	 * Same shape as EMBED_NORMAL, but only for decorator spans whose class ends in maximised.
	 */
	public static final String EMBED_MAXIMISED = "//span[@class='com-ibm-rdm-editor-EmbeddedResourceDecorator maximised']/span/div/div/p";
	/**
	 * Ends at the a element of a minimised embed; the tests check whether a div follows it as a
	 * sibling.
	 */
	public static final String EMBED_MINIMISED = "//span[@class='com-ibm-rdm-editor-EmbeddedResourceDecorator minimised']/span/a";

}
