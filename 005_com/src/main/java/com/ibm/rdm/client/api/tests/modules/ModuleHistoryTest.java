/*
 * Acceptance tests that create modules and module artifacts on a requirements server, change them
 * or their neighbours (links, comments, tags, folders, structure), and then read the history
 * service back to check the number of change logs, their change types, their events and the
 * artifacts they name. Two private helpers fetch history. One parses the RDF response into a
 * History object for a single artifact. The other does a raw GET with details=summary and parses
 * the JSON. The tests use the inherited fixture state (m, modules, repository, rmo,
 * trackAndDelete), call think() between a change and the history read, and expect the newest
 * change log at index 0.
 */
package com.ibm.rdm.client.api.tests.modules;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.TagServiceClient;
import com.ibm.rdm.client.api.comments.ClientComments;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestTopHeadline;
import com.ibm.rdm.client.api.tests.AcceptanceTestTopInclude;
import com.ibm.rdm.client.api.tests.CommentsServiceTest;
import com.ibm.rdm.client.api.tests.TagServiceTest;
import com.ibm.rdm.client.api.tests.fixture.LinkFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.history.ChangeEntry;
import com.ibm.rdm.fronting.server.common.history.ChangeEntry.ChangeType;
import com.ibm.rdm.fronting.server.common.history.ChangeLog;
import com.ibm.rdm.fronting.server.common.history.History;
import com.ibm.rdm.fronting.server.common.jena.core.RRMHistory.CHANGE_EVENT;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tests for the Module Service ... the part dealing with the history services
 * 
 */
@AcceptanceTest
@AcceptanceTestTopHeadline("Module Service History Tests")
@AcceptanceTestTopInclude("docsrc/view/viewTestModel.html")

public class ModuleHistoryTest extends ModuleServiceTestCase {

	public ModuleHistoryTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		// The superclass setup runs first, so isAcceptanceTest and the shared fixtures are ready
		// before the trace filter is set.
		super.setUp();
		if (isAcceptanceTest) {
			// Only in acceptance runs are the two path segments passed as the trace query path
			// filter.
			setTraceQueryPathFilter(new String [] { "resources", "rmHistory" });
		}
	}

	/**
	 * Test that the module history properly stores and retrieves the changes
	 * made by updating the module itself.
	 */
	public void testUpdateHistoryForModule() throws Exception {

		// Builds a new module with the layout 1 structure in project 1, using the next free module
		// id from the test model.
		Module mX = modules
				.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());

		// Collects the bound artifact URLs of the root's children and grandchildren, and no deeper
		// levels; these are later matched against the "CA_" concepts in the history summary.
		List<Binding> moduleChildren = mX.getRoot().getChildren();
		List<String> moduleArtifacts = new ArrayList<String>();
		for (int i = 0; i < moduleChildren.size(); i++) {
			moduleArtifacts.add(moduleChildren.get(i).getBoundArtifact());
			if (moduleChildren.get(i).getChildren() != null) {
				for (int j = 0; j < moduleChildren.get(i).getChildren().size(); j++) {
					// The cast is needed because getChildren() yields untyped elements here.
					moduleArtifacts.add(((Binding) moduleChildren.get(i).getChildren().get(j)).getBoundArtifact());
				}
			}
		}

		// edit the description, save it and validate the new description
		String newValue = "Updated Description";
		mX.setAttrVal(new Attribute(m
				.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Description), newValue));
		// Strips the system attributes from mX for project 1 before the module is sent back with
		// putModule.
		this.modules.removeSystemAttributes(m.getProject(1), mX);
		this.modules.putModule(mX, null);
		// Re-reads the module from the server so the assertion checks the stored description, not
		// the local object.
		mX = this.modules.getModule(mX.getUrl(), mX.getId());
		Attribute desc = mX.getAttribute(m
				.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Description));
		String retVal = (String) desc.getAttrValue();
		assertEquals("Updated Description", retVal);
		think();

		JSONObject jObject = getModuleHistory(mX.getUrl());
		JSONArray changelogObject = new JSONArray();
		// Finds the JSON key that contains "changeLog"; if several keys match, the last one
		// iterated wins, and if none match the empty array stays and the size assertion fails.
		Iterator i = jObject.keySet().iterator();

		while (i.hasNext()) {
			String jkey = i.next().toString();
			if (jkey.contains("changeLog")) {
				changelogObject = (JSONArray) jObject.get(jkey);
			}
		}
		// After creating the layout 1 module and updating its description, the summary holds
		// exactly 7 change logs.
		assertEquals(7, changelogObject.size());

		List<String> CAconcepts = new ArrayList<String>();
		List<String> modConcept = new ArrayList<String>();
		// Splits every "concept" value: values containing "CA_" are counted as artifact concepts,
		// and all others as module-level concepts.
		for (int j = 0; j < changelogObject.size(); j++) {
			JSONObject tempConcept = (JSONObject) changelogObject.get(j);
			Iterator c1 = tempConcept.keySet().iterator();

			while (c1.hasNext()) {
				String key = c1.next().toString();

				if (key.contains("concept")) {
					String value = tempConcept.get(key).toString();

					if (value.contains("CA_")) {
						CAconcepts.add(value);
					} else {
						modConcept.add(value);
					}
				}
			}
		}
		// Each artifact collected from the two structure levels must appear as exactly one "CA_"
		// concept, and exactly 2 concepts must be module-level.
		assertEquals(moduleArtifacts.size(), CAconcepts.size());
		assertEquals(2, modConcept.size());

		for (int j = 0; j < CAconcepts.size(); j++) {
			// The match is a substring test against the list's string form, so each concept only
			// needs to occur inside one of the collected URLs.
			assertTrue(moduleArtifacts.toString().contains(CAconcepts.get(j)));
		}
	}

	public void testUpdateHistoryForModuleArtifact() throws Exception {

		Module mX = modules.createModuleLayout1InTestModel(m.getProject(1),m.getNextModuleId());
		String moduleArtifacts = ((Binding) mX.getRoot().getChildren().get(0)).getUrl();
		// The first child binding of the root is fetched by its URL, using the id formed from the
		// module id plus "_r1".
		Binding mX_r1 = this.modules.getModuleArtifact(moduleArtifacts,mX.getId()+"_r1");
		this.modules.removeSystemAttributes(m.getProject(1), mX_r1);
		String newValue = "Updated Description";
		mX_r1.setAttrVal(new Attribute(m
				.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Description), newValue));
		// Like the module itself, the artifact has its system attributes removed before the PUT
		// carries the new description.
		this.modules.putModuleArtifact(mX_r1, null);

		mX_r1 = this.modules.getModuleArtifact(mX_r1.getUrl(),mX.getId()+"_r1");
		Attribute desc = mX_r1.getAttribute(m
				.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Description));
		String retVal = (String) desc.getAttrValue();
		assertEquals("Updated Description", retVal);
		think();

		History history = getModuleHistoryForArtifact(mX_r1.getUrl());
		// Expects two change logs for this artifact, with the description change as the newest at
		// index 0.
		assertEquals(2, history.getChangeLogs().size());					

		ChangeLog changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		ChangeEntry changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(ChangeType.MODIFIED, changeEntry.getChangeType());
		assertEquals(CHANGE_EVENT.ATTRIBUTE, changeEntry.getChangeEvent());
		// The change log's artifact list must include the artifact the binding points to, not just
		// the binding.
		assertTrue(changelog.getArtifactList().contains(mX_r1.getBoundArtifact())); 
		assertEquals(newValue, changeEntry.getValue());
		assertNotNull(changeEntry.getDiff());

	}

	/**
	 * Checks the history of a module artifact as its neighbours change:
	 * links, comments and tags added to, changed on and removed from it.
	 * 
	 * @throws Exception
	 */
	public void testUpdateNeighborHistoryForModuleArtifact() throws Exception {

		// Uses a minimal module so the new artifact's history starts only with the changes made
		// below.
		String projectUrl = m.getProject(1);
		Module mX = modules.createModuleMinimalInTestModel(projectUrl,
														   m.getNextModuleId());
		String moduleUrl = mX.getUrl();

		String rootFolder = getRootFolder(repository);
		modules.addToFolder(moduleUrl, rootFolder, projectUrl);

		RequirementFixture rf = new RequirementFixture(this);
		rf.setRepository(repository);
		// The timestamp in the title makes the requirement name unique per run; trackAndDelete has
		// it removed on teardown.
		String targetUrl = rf.createExampleRequirement("Link target artifact " + 
													   System.currentTimeMillis(), projectUrl, getCurrentConfiguration());
		modules.addToFolder(targetUrl, rootFolder, projectUrl);
		this.trackAndDelete.add(targetUrl);

		think();

		String coreUrl_1 = rf.createExampleRequirement("Core artifact " + 
													   System.currentTimeMillis(), projectUrl, getCurrentConfiguration());
		modules.addToFolder(coreUrl_1, rootFolder, projectUrl);
		this.trackAndDelete.add(coreUrl_1);

		// A binding is created for the core requirement and POSTed under the module structure,
		// expecting 201; its URL is read back from mX_r1 right after the post.
		Binding  mX_r1 = new Binding();
		mX_r1.setBoundArtifact(coreUrl_1);
		this.modules.postModuleArtifact(mX.getStructure().getUrl(), mX_r1,
				new StatusCodeExpectation(201));

		String mX_r1Url = mX_r1.getUrl();

		LinkFixture linkFixture = new LinkFixture(this);
		// Creates a universal outgoing link from the module artifact to the target requirement and
		// keeps the returned link URL as expected.
		String expected = linkFixture.createLink(
									   this.m.getLinkType(IRRMTestProjectTypeModel.ArtifactProperty.UniversalLinkOut),
									   mX_r1Url, targetUrl, "Test", projectUrl, getCurrentConfiguration(),
									   201);

		History history =  getModuleHistoryForArtifact(mX_r1Url);
		
		// there should be 3 changelogs
		// 1. link added
		// 2. Core artifact associated with folder
		// 3. Module artifact created

		assertEquals(3, history.getChangeLogs().size());

		// The newest log is the link addition: one ADDED entry with the LINK event.
		ChangeLog changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		ChangeEntry changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(ChangeType.ADDED, changeEntry.getChangeType());
		assertEquals(CHANGE_EVENT.LINK, changeEntry.getChangeEvent());
		List<String> affectedArtifacts = changelog.getArtifactList();
		// A link change names three artifacts: the link itself, its source (the module artifact)
		// and its target.
		assertEquals(3, affectedArtifacts.size());

		// reduce the artifact URIs to their base URIs before comparing
		for (int i = 0; i < affectedArtifacts.size(); i++) {
			// The entries are reduced to base URIs because the listed URIs may carry extra parts,
			// which would make the contains checks below fail.
			affectedArtifacts.set(i, RequestUtils.getBaseUri(affectedArtifacts.get(i), false));
		}
		assertTrue(affectedArtifacts.contains(expected));
		assertTrue(affectedArtifacts.contains(mX_r1Url));
		assertTrue(affectedArtifacts.contains(targetUrl));
		// startsWith is used because the source URI may extend the link URL.
		assertTrue(changeEntry.getSourceUri().startsWith(expected)); 
		assertEquals(mX_r1Url, changeEntry.getRdfSubject()); 
		assertEquals(targetUrl, changeEntry.getRdfObject()); 

		// The second log records the core requirement being filed in the root folder, naming both
		// and titled "root".
		changelog = (ChangeLog) history.getChangeLogs().get(1);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(ChangeType.ADDED, changeEntry.getChangeType());

		assertEquals(CHANGE_EVENT.FOLDER, changeEntry.getChangeEvent());
		affectedArtifacts = changelog.getArtifactList();
		assertEquals(2, affectedArtifacts.size());
		assertTrue(affectedArtifacts.contains(coreUrl_1));
		assertTrue(affectedArtifacts.contains(rootFolder));
		assertEquals("root", changeEntry.getValueTitle());

		changelog = (ChangeLog) history.getChangeLogs().get(2);
		// The creation log holds 6 ADDED entries: 4 attribute entries, and the rest must be
		// TEAM_OWNERSHIP or OBJECT_TYPE.
		assertEquals(6, changelog.getChangeEntries().size());
		int attrCount = 0; 
		for (int i = 0; i <  changelog.getChangeEntries().size(); i += 1) {
			changeEntry = (ChangeEntry) changelog.getChangeEntries().get(i);
			assertEquals(ChangeType.ADDED, changeEntry.getChangeType());
			if (changeEntry.getChangeEvent().equals(CHANGE_EVENT.ATTRIBUTE)) {
				attrCount += 1;
			} else {
				assertTrue(changeEntry.getChangeEvent().equals(CHANGE_EVENT.TEAM_OWNERSHIP) ||
						changeEntry.getChangeEvent().equals(CHANGE_EVENT.OBJECT_TYPE));
			}
		}
		assertEquals(4, attrCount);
	
		// Deleting the link adds one more log, so the count goes from 3 to 4 with a REMOVED LINK
		// entry on top.
		deleteResource(expected);

		history = getModuleHistoryForArtifact(mX_r1Url);
		assertEquals(4, history.getChangeLogs().size());
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(ChangeType.REMOVED, changeEntry.getChangeType());

		assertEquals(CHANGE_EVENT.LINK, changeEntry.getChangeEvent());
		{
			// Unlike the addition check, these URIs are compared as returned, without reduction to
			// base URIs.
			List<String> artifactList = changelog.getArtifactList();
			assertEquals(3, artifactList.size());
			assertTrue(artifactList.contains(expected));
			assertTrue(artifactList.contains(mX_r1Url));
			assertTrue(artifactList.contains(targetUrl));
			assertTrue(changeEntry.getSourceUri().startsWith(expected)); 
			assertEquals(mX_r1Url, changeEntry.getRdfSubject()); 
			assertEquals(targetUrl, changeEntry.getRdfObject()); 
		}
		
		
		{
		List<String> directedTo = new ArrayList<String> ();
		// The comment is directed at the current user, whose URL is the users URL plus "/" plus
		// the user name.
		String str = repository.getUsersUrl() + "/" + repository.getUserName();
		directedTo.add(str);
		String scope = "_gRTG4efxEd2rGbkiqBFy3Q";
		String priority = "Low";
		String isResolved = "false";
		String title = "Comment created at " + String.valueOf(System.currentTimeMillis());
		// The comments client must be initialised with repository, project and configuration
		// before createComment is called.
		ClientComments.init(repository, getProject(), getCurrentConfiguration());

		List<String> resourceUrls = new ArrayList<String>();
		resourceUrls.add(mX_r1Url);
		CommentEntry entry = CommentsServiceTest.buildComment(title,
				resourceUrls, directedTo,
				"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title></head><body><div>" +
						"We Go Deeper DivingCo.<br></br><a href=\"https://localhost:9444/rdm/requirements/rrc475\">A link</a>" +
						"</div></body></html>", scope, priority, isResolved, null, null,
				null);

		int retCode = ClientComments.createComment(entry);
		assertEquals(201, retCode);
		// As the first comment on this artifact, it gets comment number 1.
		assertEquals(1,  entry.getContent().getComment().getCommentNumber());
	
		// make sure we get rid of the comment on tear down
		String commentHref = entry.getLink().getHref();	
		trackAndDelete.add(commentHref);
		
		think();
		
		history = getModuleHistoryForArtifact(mX_r1Url);
		// Each comment action below adds exactly one log: creation makes it 5, priority change 6,
		// resolution 7 and deletion 8.
		assertEquals(5, history.getChangeLogs().size());		
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(CHANGE_EVENT.COMMENT, changeEntry.getChangeEvent());
		assertEquals(ChangeType.ADDED, changeEntry.getChangeType());
		
		// Changing only the priority is recorded as MODIFIED.
		entry.getContent().getComment().setPriority("Medium");
		ClientComments.updateComment(entry.getLink().getHref(), entry, null, null );
		think();

		history = getModuleHistoryForArtifact(mX_r1Url);
		assertEquals(6, history.getChangeLogs().size());		
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(CHANGE_EVENT.COMMENT, changeEntry.getChangeEvent());
		assertEquals(ChangeType.MODIFIED, changeEntry.getChangeType());
		
		// Setting isResolved to "true" is recorded as RESOLVED, not as MODIFIED.
		entry.getContent().getComment().setIsResolved("true");
		ClientComments.updateComment(entry.getLink().getHref(), entry, null, null );
		think();
		
		history = getModuleHistoryForArtifact(mX_r1Url);
		assertEquals(7, history.getChangeLogs().size());		
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(CHANGE_EVENT.COMMENT, changeEntry.getChangeEvent());
		assertEquals(ChangeType.RESOLVED, changeEntry.getChangeType());
		
		// now delete the comment
		deleteResource(commentHref);
		
		history = getModuleHistoryForArtifact(mX_r1Url);
		assertEquals(8, history.getChangeLogs().size());		
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(CHANGE_EVENT.COMMENT, changeEntry.getChangeEvent());
		assertEquals(ChangeType.REMOVED, changeEntry.getChangeType());
		}
		
		{
		String tagName = "tomTag";
		// Creates a tag whose title and description are both tagName; it is tracked for deletion
		// after tagging.
		String tagUrl = createTag(tagName, tagName);
		think();
		
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		tagResources( tagUrl ,new String[] { mX_r1Url }, rmo ) ;
		this.trackAndDelete.add(tagUrl);
		think();
		
		history = getModuleHistoryForArtifact(mX_r1Url);
		// Tagging adds the ninth log, an ADDED TAG entry whose title and resource are the tag's
		// name and URL.
		assertEquals(9, history.getChangeLogs().size());		
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(CHANGE_EVENT.TAG, changeEntry.getChangeEvent());
		assertEquals(ChangeType.ADDED, changeEntry.getChangeType());
		assertEquals(tagName, changeEntry.getValueTitle());
		assertEquals(tagUrl, changeEntry.getValueResource());
	
		rmo = new RestMethodObject(getCurrentConfiguration());
		// A TagServiceTest instance with an empty name is created only to call untagResources.
		TagServiceTest tst = new TagServiceTest( "");
		tst.untagResources( tagUrl, new String[] { mX_r1Url }, rmo ) ;
		think();
		
		history = getModuleHistoryForArtifact(mX_r1Url);
		// Untagging adds the tenth log, REMOVED, which still carries the tag's old title and URL.
		assertEquals(10, history.getChangeLogs().size());		
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(CHANGE_EVENT.TAG, changeEntry.getChangeEvent());
		assertEquals(ChangeType.REMOVED, changeEntry.getChangeType());

		assertEquals(tagName, changeEntry.getValueTitle());		
		
		assertEquals(tagUrl, changeEntry.getValueResource());
		 
		rmo = new RestMethodObject(getCurrentConfiguration());

		// The tag is fetched and renamed with a timestamped title; updateTag needs a request
		// object carrying the resource context header.
		Tag resultTagArtifact = TagServiceClient.getTag(tagUrl, requirementsRepository, rmo);
		String newVal = tagName + String.valueOf(System.currentTimeMillis());
		resultTagArtifact.setTitle(newVal);
		resultTagArtifact.setDescription(newVal);

		RestMethodObject rmoWithHeader = new RestMethodObject(getCurrentConfiguration());
		setResourceContextHeader(rmoWithHeader);
		TagServiceClient.updateTag(resultTagArtifact, requirementsRepository, rmoWithHeader);
		think();

		rmo = new RestMethodObject(getCurrentConfiguration());
		tagResources( tagUrl ,new String[] { mX_r1Url }, rmo ) ;

		history = getModuleHistoryForArtifact(mX_r1Url);
		// Renaming the tag adds no log to this artifact's history: the count only reaches 11
		// through the re-tagging, whose entry shows the new title.
		assertEquals(11, history.getChangeLogs().size());		
		changelog = (ChangeLog) history.getChangeLogs().get(0);
		assertEquals(1, changelog.getChangeEntries().size());
		changeEntry = (ChangeEntry) changelog.getChangeEntries().get(0);
		assertEquals(CHANGE_EVENT.TAG, changeEntry.getChangeEvent());
		assertEquals(ChangeType.ADDED, changeEntry.getChangeType());

		assertEquals(newVal, changeEntry.getValueTitle());		
		assertEquals(tagUrl, changeEntry.getValueResource());
		}

}
	/**
	 * Replaces the inherited rmo with a project-context request object, then fetches the history
	 * service's RDF for the given URI (appended unencoded after "?uri=") and turns the model into
	 * a History object.
	 */
	private History getModuleHistoryForArtifact(String mX_r1Url) throws IOException {
		
		// explicitly create a new rmo using the project context for the history request

		rmo = createProjectContextRMO();		
		Model model = BaseJenaServiceClient.getModel(repository.getUrlString() + 
				RRCConstants.Service.History.getName() + "?uri="+mX_r1Url, repository, getRmo());
		History history = History.deserializeHistoryFromModel(model);
		return history;
	}
	/**
	 * GETs the history summary for a module as JSON, passing on any request headers from the
	 * project-context rmo; it returns null unless the response status is 200.
	 */
	private JSONObject getModuleHistory(String moduleUrl) throws IOException {
		
		rmo = createProjectContextRMO();		
		InputStream reviewStream = null;
		
		// details=summary asks for the summary form whose changeLog entries carry the "concept"
		// keys read by the tests.
		String urlToGet = repository.getUrlString() + 
					RRCConstants.Service.History.getName() + "?uri="+moduleUrl + "&details=summary";

		if (repository == null) {
            throw new IllegalArgumentException("repository cannot be null"); //$NON-NLS-1$
        }
		
		 if (rmo == null) {
	            throw new IllegalArgumentException("rmo cannot be null"); //$NON-NLS-1$
	        }
        
        // Make sure we have a resourceUrl!
        if (moduleUrl == null) {
            throw new IllegalArgumentException("parameter resourceUrl cannot be null"); //$NON-NLS-1$
        }
        
        // The header map is copied from the rmo so that adding to it does not touch the rmo's own
        // attributes.
        Map<String, String> headerMap = new HashMap<String, String>();

        if (rmo != null && rmo.getRequestHeaderAttributes() != null) {
            headerMap.putAll(rmo.getRequestHeaderAttributes());
        }
        
		RestResponse restResponse = BaseJenaServiceClient.RRCRestClientDelegate.DEFAULT.performGet(
				repository, urlToGet,headerMap);
		
		JSONObject jObject = null;

			if (200 == restResponse.getResponseCode()) {
				reviewStream = restResponse.getStream();
				// The whole response body is read into a string first, then parsed as a single
				// JSON object.
				String jsonString = RRCRestClient.readStream(reviewStream);
				 jObject = (JSONObject) JSONObject.parse(new StringReader(jsonString));
			}
			return jObject;
	}

    /**
     * Adds a child under the module structure and checks that the history summary names the
     * structure resource.
     */
    public void testModuleStructureHistory() throws Exception {

          Module mX = modules.createModuleLayout1InTestModel(m.getProject(1),m.getNextModuleId());
          Binding mX_root = mX.getStructure();
          mX_root.getChildren();

          // The new binding gets the id formed from the module id plus "_r789" and has no bound
          // artifact set before it is posted under the structure root.
          Binding cerulean = new Binding();
          cerulean.setId(mX.getId() + "_r789");

          String cUrl = modules.postModuleArtifact(mX_root.getUrl(), cerulean);
          cerulean = modules.getModuleArtifact(cUrl, cerulean.getId());
          mX = modules.getModule(mX.getUrl(), mX.getId(), new StatusCodeExpectation(200));

          // Re-reading the module must leave the structure URL unchanged by the post.
          assertEquals("Structure property is present", mX_root.getUrl(), mX.getStructure().getUrl());

          think();
          JSONObject jObject = getModuleHistory(mX.getUrl());
          // Derives the structure URL by inserting "S_" after "resources/", e.g.
          // ".../resources/M1" becomes ".../resources/S_M1"; replace changes every occurrence.
          String structureUrl = mX.getUrl().replace("resources/","resources/S_");

          JSONArray changelogObject = new JSONArray();
          JSONObject structureObject = null;
          String structureKey = null;
          Iterator i = jObject.keySet().iterator();

          while (i.hasNext()) {
                String jkey = i.next().toString();
                if (jkey.contains("changeLog")) {
                      changelogObject = (JSONArray) jObject.get(jkey);
                }
          }
          // The break only leaves the inner key loop, so the outer loop keeps scanning and the
          // last change log with a "/resources/S_" concept is the one kept.
          for (int j = 0; j < changelogObject.size(); j++) {

                JSONObject tempConcept = (JSONObject) changelogObject.get(j);
                Iterator c1 = tempConcept.keySet().iterator();

                while (c1.hasNext()) {

                      String key = c1.next().toString();

                      if (key.contains("concept")) {
                             String value = tempConcept.get(key).toString();

                             if (value.contains("/resources/S_")) {
                                   structureObject = tempConcept;
                                   structureKey = key;
                                   break;
                            } 
                      }
                }
          }
          // The structure concept must both exist and equal the derived structure URL exactly.
          assertNotNull(structureObject);
          assertEquals(structureUrl, structureObject.get(structureKey));
    }
	
}
