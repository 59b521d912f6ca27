/*
 * Acceptance tests that drive the folder REST service and check its answers: creating, reading,
 * updating, moving into, querying and deleting folders, and how a folder's process area passes to
 * its subfolders and contained requirements. Most tests build data with inherited helpers such as
 * createFolder, createTestRequirement and getRootFolder. They write through FolderServiceClient or
 * a folders fixture, pause with think() so indexed reads catch up, and then assert on response
 * codes, headers or returned Folder fields. A RestMethodObject carries the current configuration
 * into a call and its response code and headers back out, so most checked calls get a fresh one.
 * Created URIs are recorded in the inherited trackAndDelete list; tests that delete data
 * themselves take those URIs back out of it.
 */
package com.ibm.rdm.client.api.tests.folders;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.MultiFetchServiceClient;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCase;
import com.ibm.rdm.client.api.tests.AcceptanceTestQueryPathFilterIn;
import com.ibm.rdm.client.api.tests.AcceptanceTestRequestHeaders;
import com.ibm.rdm.client.api.tests.AcceptanceTestResponseHeaders;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.fixture.IOperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.OperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.RdfAssert;
import com.ibm.rdm.client.api.tests.fixture.folders.FoldersFixture;
import com.ibm.rdm.client.api.tests.fixture.folders.IFoldersFixture;
import com.ibm.rdm.client.api.tests.modules.LockFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.types.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedFolder;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.multifetch.MultiFetchUtil;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletResponse;

import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * The three annotations hold comma-separated strings of query paths, request header names and
 * response header names. The owning-context header and Content-Type are among the request headers
 * used below, and Location and X-Last-Modified-XSD are among the response headers read below.
 */
@AcceptanceTestQueryPathFilterIn("folders,indexing,resources")
@AcceptanceTestRequestHeaders("net.galbenia.jfs.owning-context,Content-Type,If-Match")
@AcceptanceTestResponseHeaders("Location,X-Last-Modified-XSD,ETag")
public class FolderServiceTest extends AcceptanceTestCase {

	/**
	 * Only forwards the test name to the base case. No instance state is set up here, so each test
	 * builds its own fixtures and data.
	 */
	public FolderServiceTest(String testName)
	{
		super(testName);
	}

	/**
	 * Delegates to the base setUp. Any preparation added here belongs after super.setUp(), because
	 * the tests depend on inherited members such as repository, requirementsRepository and
	 * trackAndDelete.
	 */
	protected void setUp() throws Exception {
		super.setUp();	
	}

	
    /**
     * Creates a folder under the project's root folder, then sends a GET on it with an unknown
     * query parameter whose value contains a slash. The only check on that GET is whatever doGet
     * does itself.
     */
    @AcceptanceTest
    public void testFolderGETWithBogusQueryParameters() throws Exception {
        IFoldersFixture fix = new FoldersFixture(this);
        
        String parent = fix.getRootFolder(repository,getProject(),getCurrentConfiguration());
        // The millisecond time stamp makes the title differ between runs, so repeated runs do not
        // reuse a title or description.
        String title = "Name " + System.currentTimeMillis();
        String description = "Description " + System.currentTimeMillis();
        String location = fix.doPostFolder(repository,getProject(),getCurrentConfiguration(), parent, title, description);
        think();
        // This runs after think(), so the new folder has had time to appear in the parent's
        // listing before the containment check.
        fix.assertFolderContains(parent, location);
        
        // The value is appended without URL encoding, so the slash reaches the server as part of
        // the raw query string, giving location?param=foo/bar.
        String foldURI = location + "?param=" + "foo/bar";
        
        fix.doGet(foldURI);
        
    }
    
    /**
     * Runs a full create, read, update and delete cycle through one FoldersFixture, which keeps
     * the folder it last fetched: doGet loads it, the setters change title, description and
     * process area on that loaded copy, doPut writes it back, and doDelete removes it.
     */
    @AcceptanceTest
    public void testFolderCRUD() throws Exception {
        IFoldersFixture fix = new FoldersFixture(this);
        
        String parent = fix.getRootFolder(repository,getProject(),getCurrentConfiguration());
        String title = "Name " + System.currentTimeMillis();
        String description = "Description " + System.currentTimeMillis();
        String location = fix.doPostFolder(repository,getProject(),getCurrentConfiguration(), parent, title, description);
        think();
        fix.assertFolderContains(parent, location);
        
        fix.doGet(location);
        // A new folder's process area is expected to be the project itself until a team area is
        // assigned.
        fix.assertGetFolder(parent, new RdfAssert.Value(title), new RdfAssert.Value(description), getProject());
        
        
        // A fresh team area, named with the current time so it is unique, becomes the new process
        // area, so the PUT can be seen changing it.
        String teamAreaLocation = createTeamArea("someTeamArea" + System.currentTimeMillis(), getProjectPojo());
        
        // Prefixing the fetched values guarantees they differ from the originals. For example, a
        // title "Name 123" becomes "New Name 123".
        String newTitle = "New " + fix.getTitle();
        String newDescription = "New " + fix.getDescription();
    
        fix.setTitle(newTitle);
        fix.setDescription(newDescription);
        fix.setProcessArea(teamAreaLocation);
        
        // doPut takes no arguments and sends the fixture's current folder, so the setters above
        // must run after the doGet that loaded it.
        fix.doPut();
        
        fix.doGet(location);
        fix.assertGetFolder(parent, new RdfAssert.Value(newTitle), new RdfAssert.Value(newDescription), teamAreaLocation);

        // Deletes the folder the fixture holds, which is the one created at the start.
        fix.doDelete();
    }
    
    /**
     * Checks that a folder created without an explicit process area reads back with the project as
     * its process area. createFolder with a null parent puts the folder under the root folder, as
     * the parent assertions in testUpdateRootChildFolder show.
     */
    public void testDefaultProcessArea() throws Exception { 

        String title = String.valueOf(System.currentTimeMillis());
        String rootFolderUrl = createFolder(null, title);
        trackAndDelete.add(rootFolderUrl);

        think();
        
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Folder rootFolder = FolderServiceClient.getFolder(rootFolderUrl, requirementsRepository, rmo);
        // The expected value is the project URI from getProject(), not a team area.
        assertEquals(getProject(), rootFolder.getProcessArea());
    }    
	
	/**
	 * Reads a fresh folder, sets a new team area on the returned object, PUTs it back and reloads
	 * it. The first read and the update go through requirementsRepository, and the reload goes
	 * through repository.
	 */
	public void testFolderUpdateProcessArea() throws Exception { 

        String title = String.valueOf(System.currentTimeMillis());
        String rootFolderUrl = createFolder(null, title);
        trackAndDelete.add(rootFolderUrl);

        think();
        

        // Get the folder, this is doable from the requirements server
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Folder rootFolder = FolderServiceClient.getFolder(rootFolderUrl, requirementsRepository, rmo);

        // Create a team area
        String projectURI = getProject();
        IOperationsFixture opFixture = new OperationsFixture(this);
        String teamURI = opFixture.createTeamArea(projectURI, "Team1");
        // Set that to be the rootFolder process area
        rootFolder.setProcessArea(teamURI);

        // Update the folder process area
        rmo = new RestMethodObject(getCurrentConfiguration());
        // Update and move calls in this class are made with the project context on the request,
        // set either by this helper or through setResourceContext.
        setResourceContextHeader(rmo);
        FolderServiceClient.updateFolder(rootFolder, requirementsRepository, rmo);
        assertEquals(200, rmo.getResponseCode());

        // Wait for the indexer to catch the change
        think();
        
        // Reload the folder
        rmo = new RestMethodObject(getCurrentConfiguration());
        // A new RestMethodObject for the reload means the 200 checked next belongs to this GET,
        // not to the update.
        rootFolder = FolderServiceClient.getFolder(rootFolderUrl, repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        
        System.out.println(SAMPLE_FOLDER_URL);
        assertEquals(teamURI, rootFolder.getProcessArea());
    }
    
	/**
	 * Builds a three-level chain of folders titled 1, 2 and 3 and assigns a team area to the top
	 * one with doProcessAreaUpdate. It expects every folder in the chain to report that team area,
	 * with titles, parents and URIs unchanged.
	 */
	public void testFolderUpdateRecursive() throws Exception {
	    IFoldersFixture fixture = new FoldersFixture(this);
	    String p1 = createFolder(null,"1");
	    String p2 = createFolder(p1,"2");
	    String p3 = createFolder(p2,"3");
	    trackAndDelete.add(p1);
	    trackAndDelete.add(p2);
	    trackAndDelete.add(p3);
        String projectURI = getProject();
        // Create a team area
        IOperationsFixture opFixture = new OperationsFixture(this);
        String teamURI = opFixture.createTeamArea(projectURI, "Team1");
        
        think();
        
        
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Map<String, String> headers = new HashMap<String, String>();
        // Here the owning-context header goes into a new map that replaces the request headers
        // wholesale, instead of going through setResourceContextHeader.
        headers.put("net.galbenia.jfs.owning-context", getProject());
        rmo.setRequestHeaderAttributes(headers);
        // Only the top folder is named in the update. The two folders below must pick up the team
        // area through the recursive update.
        fixture.doProcessAreaUpdate(p1, teamURI, rmo);

        think();
    
        Folder folder1 = FolderServiceClient.getFolder(p1,repository,new RestMethodObject(getCurrentConfiguration()));
        assertEquals(folder1.getTitle(),"1");        
        assertEquals(folder1.getProcessArea(),teamURI);
        assertEquals(folder1.getAbout(),p1);        

        Folder folder2 = FolderServiceClient.getFolder(p2,repository,new RestMethodObject(getCurrentConfiguration()));
        assertEquals(folder2.getTitle(),"2");        
        assertEquals(folder2.getProcessArea(),teamURI);
        // Parent links are compared as exact URI strings, so the recursive update must leave each
        // parent as the same absolute URI it was created with.
        assertEquals(folder2.getParent().getResource(),p1);
        assertEquals(folder2.getAbout(),p2);

        Folder folder3 = FolderServiceClient.getFolder(p3,repository,new RestMethodObject(getCurrentConfiguration()));
        assertEquals(folder3.getTitle(),"3");        
        assertEquals(folder3.getProcessArea(),teamURI);
        assertEquals(folder3.getParent().getResource(),p2);
        assertEquals(folder3.getAbout(),p3);
	    
	}

    /**
     * Assigns a new team area to a fresh folder and expects the PUT to return 200. Unlike
     * testFolderUpdateProcessArea, it does not read the folder back.
     */
    public void testUpdateProcessAreaWithoutAdmin() throws Exception {

        String folderUrl = createFolder(null);
        trackAndDelete.add(folderUrl);

        think();

        // Create a team area
        String projectURI = getProject();
        IOperationsFixture opFixture = new OperationsFixture(this);
        String teamURI = opFixture.createTeamArea(projectURI, "Team1");

        // Get the folder, this is doable from the requirements server
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Folder folder = FolderServiceClient.getFolder(folderUrl, requirementsRepository, rmo);

        // Set that to be the folder process area
        folder.setProcessArea(teamURI);

        // Update the folder process area
        rmo = new RestMethodObject(getCurrentConfiguration());
        setResourceContextHeader(rmo);
        FolderServiceClient.updateFolder(folder, requirementsRepository, rmo);
        assertEquals(200, rmo.getResponseCode());
    }
    
	/**
	 * Sets a team area on a folder, then creates a child under it and expects the child to start
	 * with the parent's team area. The order matters: the child is created only after the parent's
	 * update returned 200, so the value it takes at creation is the team area and not the project.
	 */
	public void testInheritedProcessArea() throws Exception {
	    String p1 = createFolder(null);

	    System.out.println(p1);
	    trackAndDelete.add(p1);
	    think();

        // Create a team area
        String projectURI = getProject();
        IOperationsFixture opFixture = new OperationsFixture(this);
        String teamURI = opFixture.createTeamArea(projectURI, "Team1");

        // Get the folder, this is doable from the requirements server
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Folder folder = FolderServiceClient.getFolder(p1, requirementsRepository, rmo);

        // Set that to be the folder1 process area
        folder.setProcessArea(teamURI);

        // Update the folder process area
        rmo = new RestMethodObject(getCurrentConfiguration());
        setResourceContextHeader(rmo);
        FolderServiceClient.updateFolder(folder, requirementsRepository, rmo);
        assertEquals(200, rmo.getResponseCode());
        
        // create child folder
	    String p2 = createFolder(p1);
        // The child is tracked right after creation, like its parent above.
        trackAndDelete.add(p2);
        
        think();
        
        // retrieve folder
        rmo = new RestMethodObject(getCurrentConfiguration());
        Folder returnFolder = FolderServiceClient.getFolder(p2,requirementsRepository,rmo);
        // The child's process area is read without setting any on it, so a match can only come
        // from the parent.
        assertEquals(returnFolder.getProcessArea(),teamURI);
	}
	
	/**
	 * Clears the process area of a nested folder twice, first with null and then with an empty
	 * string. Each time the PUT must return 200, and the folder must then report the project as
	 * its process area. Its parent is also a fresh folder that keeps the project as its area.
	 */
	public void testNullAndBlankProcessArea() throws Exception {
        String folder1Url = createFolder(null);
        String folder2Url = createFolder(folder1Url);
        trackAndDelete.add(folder1Url);
        trackAndDelete.add(folder2Url);
        think();

        // Get the folder
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Folder folder = FolderServiceClient.getFolder(folder2Url, requirementsRepository, rmo);

        // Set it to null
        folder.setProcessArea(null);

        // Update the folder
        rmo = new RestMethodObject(getCurrentConfiguration());
        setResourceContextHeader(rmo);
        // Sending null must be accepted with 200 rather than rejected as a missing value.
        FolderServiceClient.updateFolder(folder, requirementsRepository, rmo);
        assertEquals(200, rmo.getResponseCode());
        
        // Get the folder
        rmo = new RestMethodObject(getCurrentConfiguration());
        folder = FolderServiceClient.getFolder(folder2Url, requirementsRepository, rmo);
        // After the null update the stored process area reads back as the project, the same value
        // a fresh folder starts with.
        assertEquals(getProject(), folder.getProcessArea());
        
        think();

        // Set it to blank
        folder.setProcessArea("");

        // Update the folder
        rmo = new RestMethodObject(getCurrentConfiguration());
        // The blank case starts from the folder just read back, which already holds the project,
        // and replaces that value with "".
        setResourceContextHeader(rmo);
        FolderServiceClient.updateFolder(folder, requirementsRepository, rmo);
        assertEquals(200, rmo.getResponseCode());
        
        // Get the folder
        rmo = new RestMethodObject(getCurrentConfiguration());
        folder = FolderServiceClient.getFolder(folder2Url, requirementsRepository, rmo);
        // An empty string is treated the same way as null, and the project comes back as the
        // process area.
        assertEquals(getProject(), folder.getProcessArea());
	}
    
    /**
     * A folder whose parent is the project URI, instead of another folder, would be a new root
     * folder, and posting one must be rejected with 400.
     */
    public void testRootFolderCreationNotSupported() throws Exception {

    	//Build test root folder
    	Folder rootFolder = new Folder();
    	rootFolder.setTitle("root");
    	rootFolder.setDescription("root");
        Parent parent = new Parent();
        // The project URI from getProject() is used directly as the parent resource, which is what
        // makes this a root-folder request.
        parent.setResource(getProject());
        rootFolder.setParent(parent);
        
        //Post the root folder
    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
        setResourceContextHeader(restMethodObject);
        FolderServiceClient.createFolder(rootFolder, requirementsRepository, restMethodObject);
        
        // The creation result is not used. Only the status code recorded in the RestMethodObject
        // is checked.
        assertEquals(400,restMethodObject.getResponseCode()); //Bad Request

    }
    
    /**
     * Builds a folder object that points at the existing root folder, with a new title, a new
     * description and the project as its parent. The PUT must be rejected with 400.
     */
    public void testRootFolderUpdateNotSupported() throws Exception {

    	String title = String.valueOf(System.currentTimeMillis());
    	//Build test folder
    	Folder folder = new Folder();
    	folder.setTitle(title);
    	folder.setDescription(title);
        Parent parent = new Parent();
        parent.setResource(getProject());
        folder.setParent(parent);
        // The about URI is the real root folder, so the server sees an update to the root, not a
        // create.
        String rootFolderUrl = getRootFolder(repository);
        folder.setAbout(rootFolderUrl);
        
        //Update the root folder
        RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
        setResourceContextHeader(restMethodObject);
        FolderServiceClient.updateFolder(folder, requirementsRepository, restMethodObject);
        
        // A 400 here means title and description changes to the root are refused outright.
        assertEquals(400,restMethodObject.getResponseCode()); //Bad Request

    }
    
    /**
     * A process-area change on the root folder is accepted, unlike the title or parent changes
     * tested nearby. The test sets a team area, checks that it reads back, and then restores the
     * project as the root's process area.
     */
    public void testRootFolderUpdateProcessArea() throws Exception { 

        // Create a team area
        String projectURI = getProject();
        IOperationsFixture opFixture = new OperationsFixture(this);
        String teamURI = opFixture.createTeamArea(projectURI, "Team1");

        // Get the root folder
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Folder rootFolder = FolderServiceClient.getFolder(getRootFolder(repository), requirementsRepository, rmo);

        // Set that to be the rootFolder process area
        rootFolder.setProcessArea(teamURI);

        // Update the folder process area
        rmo = new RestMethodObject(getCurrentConfiguration());
        setResourceContextHeader(rmo);
        FolderServiceClient.updateFolder(rootFolder, requirementsRepository, rmo);
        // The root accepts this change with 200, even though its other fields cannot be updated.
        assertEquals(200, rmo.getResponseCode());

        // Reload the folder
        rootFolder = FolderServiceClient.getFolder(getRootFolder(repository), requirementsRepository, rmo);
        assertEquals(teamURI, rootFolder.getProcessArea());
        
        // Reset process area on root folder
        rootFolder.setProcessArea(getProject());
        FolderServiceClient.updateFolder(rootFolder, requirementsRepository, rmo);
        assertEquals(200, rmo.getResponseCode());
    }

    
    /**
     * Fetches an ordinary folder and reparents it directly to the project URI, which would turn it
     * into a second root. The server must answer 400.
     */
    public void testUpdateAsRootNotSupported() throws Exception {

    	String title = String.valueOf(System.currentTimeMillis());
    	String location = createFolder(null,title);
    	trackAndDelete.add(location);
    	 
        //Get folder
        RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
    	Folder folder = FolderServiceClient.getFolder(location, requirementsRepository, restMethodObject);
    	
    	assertEquals(200,restMethodObject.getResponseCode()); //OK

    	//Set folder as root
        Parent rootParent = new Parent();
        rootParent.setResource(getProject());
        // The same Parent shape as in testRootFolderCreationNotSupported, now applied to an
        // existing folder through a PUT.
        folder.setParent(rootParent);

        //Put the root folder
        restMethodObject = new RestMethodObject(getCurrentConfiguration());
        setResourceContextHeader(restMethodObject);
        FolderServiceClient.updateFolder(folder, requirementsRepository, restMethodObject);
        
        // 400 rather than 404 or 409: the folder exists, but this parent value is not allowed.
        assertEquals(400,restMethodObject.getResponseCode()); //Bad Request

    }
    
    /**
     * A plain DELETE on the root folder must be refused with 400. No owning-context header is set
     * on this request.
     */
    public void testDeleteRootFolderNotSupported() throws Exception {

        // Get the root folder
        String rootFolderUri = getRootFolder(repository);

        //Delete the root folder
        RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
        FolderServiceClient.deleteFolder(rootFolderUri, requirementsRepository, restMethodObject);
        
        // The root folder is not removed, so later tests can keep using getRootFolder.
        assertEquals(400,restMethodObject.getResponseCode());
    }

    /**
     * Creates a child under a fresh folder and checks it three ways: a nav:parent query, the
     * parent's contained-resources document, and the child's own parent link. It then deletes the
     * parent with a plain delete and expects a HEAD on the child to still return 200.
     */
    public void testCreateChildFolder()throws Exception{
    	
    	String locationRoot = createFolder(null);
    	String title = String.valueOf(System.currentTimeMillis());
    	String child1Location = createFolder(locationRoot,title);
    	
    	think();
    	
    	//check relation where parent = newly added child
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        // The folder URI goes inside angle brackets in the query text, the same form the other
        // nav:parent queries in this class use.
        QueryResults results = QueryServiceClient.query("nav:parent=<" + locationRoot + ">", null, null, repository, rmo); 
        assertTrue(containsResource(results, child1Location));
    	
    	//check that child is present within rsf document
        RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
        // containsResource checks both the resource and folder entries, so the child is found even
        // though the server lists it as a contained folder.
        ContainedResources containedResources = FolderServiceClient.getContainedResources(locationRoot, requirementsRepository, restMethodObject);
    	assertTrue(containsResource(containedResources, child1Location));
    	
    	//check that parent of child is root
    	restMethodObject = new RestMethodObject(getCurrentConfiguration());
    	Folder child = FolderServiceClient.getFolder(child1Location, requirementsRepository, restMethodObject);
    	// The parent link must be the absolute URI that createFolder returned for the first
    	// folder.
    	assertEquals(locationRoot,child.getParent().getResource());
    	
        //get description response on newly added child
        restMethodObject = new RestMethodObject(getCurrentConfiguration());
        DescribeResult describe = QueryServiceClient.describeResource(child1Location, repository, restMethodObject);
        // The return value is not used; this step passes as long as describeResource and the
        // getter complete without an exception.
        describe.getAboutResourceURL();
        
        //delete parent folder
        FolderServiceClient.deleteFolder(locationRoot, requirementsRepository, restMethodObject);
        // Both URIs are taken off trackAndDelete after the parent delete, so the list no longer
        // covers them.
        trackAndDelete.remove(locationRoot);

        // A plain folder delete is expected to leave the child folder reachable with 200.
        headResource(child1Location, 200);
        trackAndDelete.remove(child1Location);
    }
	
	/**
	 * Creates two folders under the root, renames the first one and moves it under the second,
	 * then renames the second one and checks that it stayed under the root. The new parent is sent
	 * as a relative URI, and the read-back compares it with the absolute location, so the server
	 * must resolve the relative form.
	 */
	public void testUpdateRootChildFolder()throws Exception{
		String locationRoot = getRootFolder(repository);
		String title1 = String.valueOf(System.currentTimeMillis());
		String locationFolder1 = createFolder(null, title1);
		trackAndDelete.add(locationFolder1);
		
		String locationFolder2 = createFolder(null);
		trackAndDelete.add(locationFolder2);
		 
		think();
		
    	RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		//getting folder to change
		Folder clientFolder = FolderServiceClient.getFolder(locationFolder1, requirementsRepository, rmo);
		
        // now validate that the data which we create is correct
		assertEquals(title1,clientFolder.getTitle());
		// A folder created with a null parent sits directly under the root folder, and its
		// description equals its title, as the next assertion shows.
		assertEquals(getRootFolder(repository), clientFolder.getParent().getResource());
		assertEquals(title1,clientFolder.getDescription());
		//verify content type header
        String contentType = rmo.getResponseHeaderAttributes().get("Content-Type");
        // Removes the space after the semicolon, so a header ending in "; charset=UTF-8" and one
        // ending in ";charset=UTF-8" both match. If the header were missing, get would return null
        // and replace would throw a NullPointerException before the assertion.
        contentType = contentType.replace("; charset=UTF-8", ";charset=UTF-8");
		assertEquals(HttpContentTypes.RdfXml.getMimeType() + ";charset=UTF-8", contentType);
		
		// will now update the values in the client
		
		// change title
		clientFolder.setTitle("nameChanged");
		clientFolder.setDescription("summaryChanged");
		// change parent
		clientFolder.getParent().setResource(RelativeUriUtil.getRelativeUri(locationFolder2, SAMPLE_FOLDER_URL));
		rmo = new RestMethodObject(getCurrentConfiguration());
		setResourceContextHeader(rmo);
		FolderServiceClient.updateFolder(clientFolder, requirementsRepository, rmo);
        assertEquals(200,rmo.getResponseCode());
        think();
		// This read and the ones after it reuse rmo from the update, so the response code left in
		// rmo belongs to the latest GET.
		clientFolder = FolderServiceClient.getFolder(locationFolder1, requirementsRepository, rmo);
		assertEquals("nameChanged",clientFolder.getTitle());
		// The stored parent comes back absolute, even though it was sent in relative form.
		assertEquals(locationFolder2, clientFolder.getParent().getResource());
		assertEquals("summaryChanged",clientFolder.getDescription());
		Folder clientFolder2 = FolderServiceClient.getFolder(locationFolder2, requirementsRepository, rmo);
		clientFolder2.setTitle("nameChanged2");
		clientFolder2.setDescription("summaryChanged2");
		rmo = new RestMethodObject(getCurrentConfiguration());
		setResourceContextHeader(rmo);
		FolderServiceClient.updateFolder(clientFolder2, requirementsRepository, rmo);
        assertEquals(200,rmo.getResponseCode());
		clientFolder2 = FolderServiceClient.getFolder(locationFolder2, requirementsRepository, rmo);
		assertEquals("nameChanged2",clientFolder2.getTitle());
		// The second folder's own parent is unchanged, so moving the first folder under it did not
		// touch the second folder's parent.
		assertEquals(locationRoot, clientFolder2.getParent().getResource());
		assertEquals("summaryChanged2",clientFolder2.getDescription());
	}

	/**
	 * Builds a folder whose about URI names a made-up folder under the requirements repository and
	 * expects the PUT to return 404 instead of creating it. The URI is the repository URL string
	 * with "folders/dummyFolder" appended, so it depends on that string ending in a slash.
	 */
	public void testUpdateNonExistentFolder() throws Exception {
		//crating client folder
		Folder clientFolder = new Folder();
		clientFolder.setTitle("nameChanged");
		clientFolder.setDescription("summaryChanged");
	
		Parent parent = new Parent();
		// set parent as root
		String parentURI = getRootFolder(repository);
		// The parent is valid and given in relative form, so the only problem the server can find
		// is the unknown about URI.
		parent.setResource(RelativeUriUtil.getRelativeUri(parentURI, SAMPLE_FOLDER_URL));
		clientFolder.setParent(parent);
			
		// using non existent const folder
		clientFolder.setAbout(requirementsRepository.getUrlString() + "folders" + "/dummyFolder");
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		setResourceContextHeader(rmo);
		FolderServiceClient.updateFolder(clientFolder, requirementsRepository, rmo);
        // 404 shows that a PUT does not create a folder at an unknown URI.
        assertEquals(404,rmo.getResponseCode());

	}

    /**
     * Deletes a fresh folder under the root and then expects getFolder on that URI to return null.
     * The performance counters are started and stopped around the DELETE call only.
     */
    public void testDeleteRootChildFolder()throws Exception{
    	
    	String title = String.valueOf(System.currentTimeMillis());
    	String locationFolder = createFolder(null, title);
    	
    	think();
    	
    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
    	// Everything before this call, including the folder creation and the wait, stays outside
    	// the counted interval.
    	startPerformanceCounters();
    	
    	//delete folder
    	FolderServiceClient.deleteFolder(locationFolder, requirementsRepository, restMethodObject);
    	
    	stopPerformanceCounters();
    	
    	think();
    	
    	//check that folder was deleted
    	Folder folder = FolderServiceClient.getFolder(locationFolder, requirementsRepository, restMethodObject);
    	// The delete's own response code is not asserted; the check is that a later read finds
    	// nothing.
    	assertNull(folder);
    	
    }
    
    /**
     * Same as testDeleteRootChildFolder, except that the folder is first fetched through the
     * multi-fetch service, so the delete follows a read on that path. The later getFolder must
     * still return null.
     */
    public void testDeleteRootChildFolderWithCache()throws Exception{
    	
    	// create folder
    	String title = String.valueOf(System.currentTimeMillis());
    	String locationFolder = createFolder(null, title);
    	
    	think();
    	 
    	// fetch folder
    	RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration());
		// The settings pick one resource through the filter text resource=<folder URI>; the first
		// and third arguments are left null.
		MultiFetchUtil.MultiFetchSettings settings = MultiFetchUtil.newMultiFetchSettings(null, "resource=<" + locationFolder + ">", null); //$NON-NLS-1$
		MultiFetchServiceClient.fetch(settings, repository, restMethodObject);
    	assertEquals(200,restMethodObject.getResponseCode());
    	
    	// delete folder step
    	restMethodObject = new RestMethodObject(getCurrentConfiguration());
    	startPerformanceCounters();
    	
    	//delete folder
    	FolderServiceClient.deleteFolder(locationFolder, requirementsRepository, restMethodObject);
    	
    	stopPerformanceCounters();
    	
    	think();
    	
    	//check the folder has been deleted
    	Folder folder = FolderServiceClient.getFolder(locationFolder, requirementsRepository, restMethodObject);
    	// null from getFolder means the deleted folder is no longer served after the multi-fetch
    	// read.
    	assertNull(folder);
    	
    }
    
    /**
     * Deletes a folder that holds five requirements. The first requirement must still answer HEAD
     * with 200, delete with 200, and answer HEAD with 410 afterwards. The other four must also
     * delete with 200.
     */
    public void testDeleteFolderThenChildResource() throws Exception { 

        String title = String.valueOf(System.currentTimeMillis());
        String rootFolderUrl = createFolder(null, title);

        // give the indexer time
        think();

        String artifactUrl = createTestRequirement(rootFolderUrl);
        String req2 = createTestRequirement(rootFolderUrl);
        String req3 = createTestRequirement(rootFolderUrl);
        String req4 = createTestRequirement(rootFolderUrl);
        String req5 = createTestRequirement(rootFolderUrl);
        
        // give the indexer time
        think();

        // folder delete step
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        // This is a plain, non-recursive delete, so the requirements in the folder are expected to
        // survive it.
        FolderServiceClient.deleteFolder(rootFolderUrl, requirementsRepository, rmo);
        
        // the requirement still exists
        rmo = new RestMethodObject(getCurrentConfiguration());
		// The requirement still answers HEAD with 200 after its folder is gone.
		headResource(artifactUrl, 200);
		
        // delete the first requirement, should pass
        ResourceServiceClient.deleteResource(artifactUrl, repository, rmo);
        assertEquals(200,rmo.getResponseCode());
        
        // 410 Gone, rather than 404, is the expected answer for a resource that existed and was
        // deleted.
        headResource(artifactUrl, 410);

        // delete the others
        rmo = new RestMethodObject(getCurrentConfiguration());
        ResourceServiceClient.deleteResource(req2, repository, rmo);
        assertEquals(200,rmo.getResponseCode());

        rmo = new RestMethodObject(getCurrentConfiguration());
        ResourceServiceClient.deleteResource(req3, repository, rmo);
        assertEquals(200,rmo.getResponseCode());

        rmo = new RestMethodObject(getCurrentConfiguration());
        ResourceServiceClient.deleteResource(req4, repository, rmo);
        assertEquals(200,rmo.getResponseCode());

        rmo = new RestMethodObject(getCurrentConfiguration());
        ResourceServiceClient.deleteResource(req5, repository, rmo);
        assertEquals(200,rmo.getResponseCode());
    }

    /**
     * Deletes a child folder and then its now-empty parent, each with a plain deleteFolder, and
     * expects 200 both times.
     */
    public void testDeleteFolderThenParentFolder() throws Exception { 

        String title = String.valueOf(System.currentTimeMillis());
        String rootFolderUrl = createFolder(null, title);

        // give the indexer time
        think();

        String childFolder1Url = createFolder(rootFolderUrl, title);

        // give the indexer time
        think();

        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        FolderServiceClient.deleteFolder(childFolder1Url, requirementsRepository, rmo);
        // The child goes first, so the parent has no contents when it is deleted.
        assertEquals(200,rmo.getResponseCode());

        // give the indexer time
        think();
        
        // delete the parent folder, should pass
        rmo = new RestMethodObject(getCurrentConfiguration());
        // Succeeds once the child's removal has settled during the think() above.
        FolderServiceClient.deleteFolder(rootFolderUrl, requirementsRepository, rmo);
        assertEquals(200,rmo.getResponseCode());
    }
	 
    /**
     * A DELETE on a made-up folder under the requirements repository must return 404.
     */
    public void testDeleteNonExistentFolder() throws Exception {
    	// Delete a non-existent folder under a real project
    	RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        // The header is added to the request's existing header map instead of replacing the whole
        // map.
        rmo.getRequestHeaderAttributes().put("net.galbenia.jfs.owning-context", getProject());
        
        FolderServiceClient.deleteFolder(requirementsRepository.getUrlString() + "folders" + "/abcd", requirementsRepository, rmo);
        assertEquals(404,rmo.getResponseCode());
    }

    /**
     * Deletes the same folder twice through the fixture. The second doDelete must leave 410 Gone
     * as the fixture's last response code.
     */
    @AcceptanceTest
    public void testAlreadyDeletedFolder() throws Exception {
        
        IFoldersFixture fix = new FoldersFixture(this);
        
		String parent = fix.getRootFolder(repository,getProject(),getCurrentConfiguration());
		String title = "Name " + System.currentTimeMillis();
		String description = "Description " + System.currentTimeMillis();
		String location = fix.doPostFolder(repository,getProject(),getCurrentConfiguration(), parent, title, description);
		think();

		fix.assertFolderContains(parent, location);
        
        fix.doDelete();
        // The second delete's outcome is read through fix.getRmo(), so the check depends on
        // doDelete recording its response there.
        fix.doDelete();
        
        // 410 rather than 404 shows that the server remembers the folder once existed.
        assertEquals("Server Returned 410 Gone", 410, fix.getRmo().getResponseCode());
        
    }

	/**
	 * Sends a HEAD with an empty header map to a fresh folder and expects 200 with an RDF/XML
	 * content type, after the same space normalization as in testUpdateRootChildFolder.
	 */
	public void testHeadRootChildFolder()throws Exception{
    	
    	String title = String.valueOf(System.currentTimeMillis());
    	String locationFolder = createFolder(null, title);
    	trackAndDelete.add(locationFolder);
    	
    	think();
    	
        Map<String, String> requestHeaders = new HashMap<String, String>();
    	
        RRCRestClient client = new RRCRestClient();
        
        startPerformanceCounters();
        
        // RRCRestClient sends the raw HEAD without a RestMethodObject, so the status and headers
        // come from the RestResponse.
        RestResponse response = client.performHead(requirementsRepository, locationFolder, requestHeaders);

        stopPerformanceCounters();
        
        assertEquals(200, response.getResponseCode());
        //verify content type header
        String contentType = response.getResponseHeaders().get("Content-Type");
        // The replace works the same way as the one in testUpdateRootChildFolder: ";
        // charset=UTF-8" becomes ";charset=UTF-8".
        contentType = contentType.replace("; charset=UTF-8", ";charset=UTF-8");
		assertEquals(HttpContentTypes.RdfXml.getMimeType() + ";charset=UTF-8", contentType);

    }
	
	/**
	 * A HEAD on a made-up path under the folders URL must return 404.
	 */
	public void testHeadNonExistentFolder() throws Exception {
		//creating folders path
		Map<String,String[]> params = new HashMap<String,String[]>();
		params.put("scope", new String[] {"private"});
		String foldersPath = repository.getFoldersUrl() + "/abdc";
 	    
	    // using non-existing folder, check HTTP HEAD
		Map<String, String> requestHeaders = new HashMap<String, String>();
    	
        RRCRestClient client = new RRCRestClient();
        
        // The path is built from repository.getFoldersUrl() but sent with requirementsRepository.
        RestResponse response = client.performHead(requirementsRepository, foldersPath, requestHeaders);

        assertEquals(404, response.getResponseCode());
	}
	
	/**
	 * Moves a requirement into a folder with addContainedResources, whose body lists the resource
	 * URIs to place in the folder. It then checks the requirement's parent through a nav:parent
	 * query and through describeResource. createTestRequirement has already placed the requirement
	 * in this folder, so this repeats a move into the same folder and still expects 200.
	 */
	public void testMoveResourceToFolder() throws Exception{
    	    	
    	//create folder
		String folderLocation = createFolder(null);
    	trackAndDelete.add(folderLocation);
    	
    	//create requirement
		String resourceUrl = createTestRequirement(folderLocation);
		trackAndDelete.add(resourceUrl);
		
		//move the requirement
		ContainedResources containedResources = new ContainedResources();
        ContainedResource containedResource = new ContainedResource();
        // One ContainedResource per URI; the list could hold several resources to move in one
        // request.
        containedResource.setResource(resourceUrl);
        containedResources.getContainedResource().add(containedResource);
        
        // move to folder
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		setResourceContextHeader(rmo);

		startPerformanceCounters();
		
        // Only this call sits inside the performance counters.
        FolderServiceClient.addContainedResources(folderLocation, containedResources, requirementsRepository, rmo);
        
        stopPerformanceCounters();
        
        assertEquals(200,rmo.getResponseCode());
        
        think();
       
		RestMethodObject rmo2 = new RestMethodObject(getCurrentConfiguration());
        //check parent field for newly added requirement
    	QueryResults results = QueryServiceClient.query("nav:parent=<" + folderLocation + ">", null, null, repository, rmo2);
        assertTrue(containsResource(results, resourceUrl));
        
        //get description of requirement
        rmo2 = new RestMethodObject(getCurrentConfiguration());
        DescribeResult describe = QueryServiceClient.describeResource(resourceUrl, repository, rmo2);
        assertNotNull(describe);
        // getFirstDescribeEntry("parent") returns the first parent entry, and its value must equal
        // the folder URI exactly.
        assertEquals(folderLocation, describe.getFirstDescribeEntry("parent").getValue()); //$NON-NLS-1$
    }
	
	/**
	 * A requirement placed in a real folder, here titled "root", is moved to a made-up folder URI.
	 * The server must answer 404.
	 */
	public void testMoveResourceToNonExistentFolder() throws Exception{
		 
		String title = "root";
    	String folder = createFolder(null, title);
    	trackAndDelete.add(folder);
    	
		String resourceUrl = createTestRequirement(folder);
		trackAndDelete.add(resourceUrl);
        
		ContainedResources containedResources = new ContainedResources();
        ContainedResource containedResource = new ContainedResource();
        containedResource.setResource(resourceUrl);
        containedResources.getContainedResource().add(containedResource);
        
        // Same construction as in testUpdateNonExistentFolder: the repository URL string followed
        // directly by "folders/dummyFolder".
        String folderLocation = requirementsRepository.getUrlString() + "folders" + "/dummyFolder";
        
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		setResourceContextHeader(rmo);
        FolderServiceClient.addContainedResources(folderLocation, containedResources, requirementsRepository, rmo);
        
        // 404 means the target folder was looked up and not found; the requirement itself exists.
        assertEquals(404,rmo.getResponseCode());
    }

	/**
	 * The root folder has no parent folder, so getParentFolder must return null together with a
	 * 404.
	 */
	public void testGetParentFolderForRootFolder() throws Exception{
		
		String parentURI = getRootFolder(repository);
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		
		startPerformanceCounters();
		
		Folder parentFolder = FolderServiceClient.getParentFolder(parentURI, requirementsRepository, rmo);
		
		stopPerformanceCounters();
		
		// null and 404 are checked together: the client returns null when the server reports no
		// parent.
		assertNull(parentFolder);
		assertEquals(404, rmo.getResponseCode());		
	}
	
	/**
	 * For a URI that names no folder, the expectation is the same as for the root: null and 404.
	 */
	public void testGetParentFolderForNonExistentFolder() throws Exception{
		
		String parentURI = requirementsRepository.getUrlString() + "folders" + "/dummyFolder";
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		Folder parentFolder = FolderServiceClient.getParentFolder(parentURI, requirementsRepository, rmo);
		assertNull(parentFolder);
		assertEquals(404, rmo.getResponseCode());		
	}
	
	/**
	 * Same check as the test above, but the made-up URI here is built from repository instead of
	 * requirementsRepository.
	 */
	public void testGetParentFolderForNonExistentResource() throws Exception{
		//non existent resource
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		String parentURI = repository.getUrlString() + "folders" + "/fake";
		Folder gottenFolder = FolderServiceClient.getParentFolder(parentURI, requirementsRepository, rmo);
		assertNull(gottenFolder);
		assertEquals(404, rmo.getResponseCode());
	}

	/**
	 * For a requirement placed in a fresh folder, getParentFolder must return that folder, and the
	 * response must carry an RDF/XML content type.
	 */
	public void testGetParentFolderForResource() throws Exception{
    	String folderURI = createFolder(null);
    	trackAndDelete.add(folderURI);
    	String resourceUri = createTestRequirement(folderURI);
    	trackAndDelete.add(resourceUri);
    	
    	think();
        
		//check folder for resource
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		
		startPerformanceCounters();
		
		Folder gottenFolder = FolderServiceClient.getParentFolder(resourceUri, requirementsRepository, rmo);
		
		stopPerformanceCounters();
		
		assertNotNull(gottenFolder);
		assertEquals(folderURI, gottenFolder.getAbout());
		// assertRdfXmlContentType is inherited and checks the raw Content-Type value taken from
		// rmo.
		assertRdfXmlContentType(rmo.getResponseHeaderAttributes().get("Content-Type"));
	}

	/**
	 * A requirement placed directly in the root folder must report the root as its parent folder.
	 */
	public void testGetRootParentFolderForResource() throws Exception{
		String rootFolder = getRootFolder(repository);
		String resourceUri = createTestRequirement(rootFolder);
		trackAndDelete.add(resourceUri);
		
		think();
		
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		Folder gottenFolder = FolderServiceClient.getParentFolder(resourceUri, requirementsRepository, rmo);
		assertNotNull(gottenFolder);
		assertEquals(rootFolder,gottenFolder.getAbout());
	}
	
	/**
	 * A folder created with a null parent must report the root folder as its parent folder.
	 */
	public void testGetRootParentFolderForFolder() throws Exception{
		String folderLocation = createFolder(null);
    	trackAndDelete.add(folderLocation);
    	
		String rootFolder = getRootFolder(repository);
		
		think();
		
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		Folder gottenFolder = FolderServiceClient.getParentFolder(folderLocation, requirementsRepository, rmo);
		assertNotNull(gottenFolder);
		assertEquals(rootFolder,gottenFolder.getAbout());
	}
	
	/**
	 * A nested folder must report its direct parent, not the root, as its parent folder.
	 */
	public void testGetParentFolderForFolder() throws Exception{
		String folderLocation = createFolder(null);
    	trackAndDelete.add(folderLocation);
    	String folderLocation2 = createFolder(folderLocation);
    	trackAndDelete.add(folderLocation2);
    	
    	think();
		
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		Folder gottenFolder = FolderServiceClient.getParentFolder(folderLocation2, requirementsRepository, rmo);
		assertNotNull(gottenFolder);
		assertEquals(folderLocation, gottenFolder.getAbout());
	}
    
	/**
	 * Finds the child folder with one query that combines title, description and parentFolder.
	 * createFolder sets the description equal to the title, as testUpdateRootChildFolder shows, so
	 * both clauses use the same value.
	 */
	public void testQueryForFolder() throws Exception {
    	String folderURI = createFolder(null);
    	trackAndDelete.add(folderURI);
    	String title = String.valueOf(System.currentTimeMillis());
    	
    	// The time-stamp title makes the title clause match only this run's child.
    	String childURI = createFolder(folderURI, title);
    	trackAndDelete.add(childURI);
    	
    	think();
        
        //query string
        String query = "dc:title=\"" + title + "\" and dc:description=\"" + title + "\"" + " and parentFolder=<" + folderURI + ">";

        // query resources
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        // With title "12345", the query reads dc:title="12345" and dc:description="12345" and
        // parentFolder=<folder URI>, so all three conditions must hold for the child to be found.
        QueryResults results = QueryServiceClient.query(query, null, null, repository, rmo);
        
        assertTrue(containsResource(results, childURI));
	}
    
    /**
     * describe returns the folder's properties as a map keyed by short names, and a fresh folder
     * must have title, description and parent entries.
     */
    public void testFolderFetchMethod() throws Exception {
        String folderURI = createFolder(null);
        trackAndDelete.add(folderURI);
        
        think();
        
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        // A null map would already fail the next assertion, before any key is looked up.
        Map<String,String> resource = QueryServiceClient.describe(folderURI, repository, rmo);
        assertNotNull(resource);
        assertNotNull(resource.get("title")); 
        assertNotNull(resource.get("description"));
        assertNotNull(resource.get("parent"));
    }

	/**
	 * The folder ends up with exactly one requirement, moved in twice: once by
	 * createTestRequirement and once here. The contained-resources feed must list it exactly once,
	 * with an XML content type.
	 */
	public void testGetChildResourcesFeed() throws Exception{
		
		String folderLocation = createFolder(null);
    	trackAndDelete.add(folderLocation);
    	
		String resourceUrl = createTestRequirement(folderLocation);
		trackAndDelete.add(resourceUrl);
		
		ContainedResources containedResources = new ContainedResources();
        ContainedResource containedResource = new ContainedResource();
        containedResource.setResource(resourceUrl);
        containedResources.getContainedResource().add(containedResource);
        
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		setResourceContextHeader(rmo);
		
        FolderServiceClient.addContainedResources(folderLocation, containedResources, requirementsRepository, rmo);
        assertEquals(200,rmo.getResponseCode());
        
        think();
        
        //get feed
        rmo = new RestMethodObject(getCurrentConfiguration());
        
        startPerformanceCounters();
        
        // Only the feed GET sits inside the performance counters.
        ContainedResources containedResources2 = FolderServiceClient.getContainedResources(folderLocation, requirementsRepository, rmo);
        
        stopPerformanceCounters();
        
        assertNotNull(containedResources2);
        // A size of 1 after two moves of the same URI shows that the feed does not list a repeated
        // move twice.
        assertEquals(1, containedResources2.getContainedResource().size());
        assertTrue(containsResource(containedResources2, resourceUrl));
        
        // Unlike the RDF/XML checks above, this content type is compared without removing a space
        // after the semicolon.
        assertEquals(HttpContentTypes.ApplicationXml.getMimeType() + ";charset=UTF-8",rmo.getResponseHeaderAttributes().get("Content-Type"));
    }

    /**
     * Moves a requirement of a predefined type into a new folder and checks that the folder lists
     * it. After the requirement is deleted, the folder's contained resources must be empty. An
     * object type is created in the project first.
     */
    @AcceptanceTest
    public void testGetChildResourcesFeedAfterResourceDelete() throws Exception {

        String projectUrl = getProject();

        // create an object type
        TypeServiceTest typeTest = new TypeServiceTest();
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        rmo.setResourceContext(getProject());
        // The RestMethodObject carries the project as resource context, set directly with
        // setResourceContext.
        typeTest.createObjectType(rmo, new String[0]);

        // create folder location in which the requirement will be placed
        String folderLocation = createFolder(null);

        // give the indexer time
        think();
        // The two-second sleep adds to think() before the requirement is created and moved into
        // the new folder.
        Thread.sleep(2000);

        // get the requirement type
        String type = RequirementServiceTest.getPredefinedRequirementTypeUrl(projectUrl, getCurrentConfiguration());
        // create the requirement
        RequirementFixture fix = new RequirementFixture(this);
        fix.setRepository(repository);
        // The requirement is created outside any folder choice here and then moved in by the next
        // call.
        String requirementUrl = fix.createExampleRequirement(type, "queryTestFirst", "requirement description", TestDataHelper.examplePrimaryText, projectUrl, getCurrentConfiguration());
        // moveResourceToFolder is inherited and returns the HTTP status of the move, which must be
        // 200.
        int responseCode = moveResourceToFolder(requirementUrl, folderLocation, projectUrl);
        assertEquals(200, responseCode);

        // give the indexer time
        think();

        // get the folder
        
        rmo = new RestMethodObject(getCurrentConfiguration());
        ContainedResources containedResources2 = FolderServiceClient.getContainedResources(folderLocation, requirementsRepository, rmo);

        // verify the contents
        assertNotNull(containedResources2);
        // Exactly one entry, the requirement just moved in.
        assertEquals(1, containedResources2.getContainedResource().size());
        assertTrue(containsResource(containedResources2, requirementUrl));

        // delete the req
        deleteResource(requirementUrl);
        
        // give time for indexer to process the delete
        think();
        
        // get the folder again
        
        rmo = new RestMethodObject(getCurrentConfiguration());
        ContainedResources containedResourcesAfterDelete = FolderServiceClient.getContainedResources(folderLocation, requirementsRepository, rmo);
        
        // correct test will have no results
        assertNotNull(containedResourcesAfterDelete);
        // Size 0 means the deleted requirement no longer appears in the folder's listing once the
        // indexer has processed the delete.
        assertEquals(0, containedResourcesAfterDelete.getContainedResource().size());
        
    }

    /**
     * Scans the contained resources first and then the contained folders, returning true on the
     * first exact URI match. An empty document gives false. location must not be null, because
     * equals is called on it; entries with a null resource simply fail to match.
     */
    private boolean containsResource(ContainedResources containedResources, String location) {
        for(ContainedResource contained: containedResources.getContainedResource()){
            if(location.equals(contained.getResource())){
                return true;
            }
        }
        // Subfolders are listed separately from other resources, so a child folder is found only
        // by this second loop.
        for(ContainedFolder contained: containedResources.getContainedFolder()){
            if(location.equals(contained.getResource())){
                return true;
            }
        }
        // No entry matched in either list.
        return false;
    }

    /**
     * A POST with an empty XML body to the folder URI with a bare "?foo" query must be rejected
     * with 400.
     */
    public void testFolderPostInvalidAction() throws Exception {
        String location = createFolder(null);
        trackAndDelete.add(location);
        
        // postResource takes the expected status as its last argument; null is passed in place of
        // extra headers.
        postResource(location + "?foo", "", HttpContentTypes.ApplicationXml.getMimeType(), null, 400);
    }
    
    /**
     * Adds a location to the given list and hands it back, so a creation call can be wrapped
     * inline: add(list, createFolder(...)) both stores and returns the new URI. Duplicates are
     * kept.
     */
    private String add(List<String> list, String location) {
        list.add(location);
        return location;
    }

    /**
     * Builds the tree Root1 > Child1 > Child2, with three requirements inside Root1's subtree,
     * plus a separate Root2 holding one requirement, and then deletes Root1 recursively. Every URI
     * in deleteMeLocations must answer HEAD with 410, and every URI in dontDeleteMeLocations must
     * answer with 200.
     */
    public void testDeleteRecursive() throws Exception {
        IFoldersFixture delFix = new FoldersFixture(this);
        
        List<String> deleteMeLocations = new ArrayList<String>();
        List<String> dontDeleteMeLocations = new ArrayList<String>();
        
        // Create a root folder to be deleted recursively
        String title = String.valueOf(System.currentTimeMillis());
        String locationFolder1 = add(deleteMeLocations, createFolder(null, "Root1_" + title));
        // Folders this test deletes itself are taken off trackAndDelete right after creation,
        // while Root2, which must survive, is added.
        trackAndDelete.remove(locationFolder1);

        // Create another root folder to not be deleted recursively
        String locationFolder2 = add(dontDeleteMeLocations, createFolder(null, "Root2_" + title));
        trackAndDelete.add(locationFolder2);

        think();

        // Create a child folder to be deleted recursively
        title = String.valueOf(System.currentTimeMillis());
        String locationFolder3 = add(deleteMeLocations, createFolder(locationFolder1,"Child1_" + title));
        trackAndDelete.remove(locationFolder3);
        
        think();

        // Create another child folder to be deleted recursively
        title = String.valueOf(System.currentTimeMillis());
        String locationFolder4 = add(deleteMeLocations, createFolder(locationFolder3,"Child2_" + title));
        trackAndDelete.remove(locationFolder4);

        think();

        // Create three requirements to be deleted recursively and one to be kept
        String locationReq1 = add(deleteMeLocations, createTestRequirement(locationFolder1));
        String locationReq2 = add(deleteMeLocations, createTestRequirement(locationFolder1));
        String locationReq3 = add(deleteMeLocations, createTestRequirement(locationFolder3));
        // req4 sits in Root2, outside the deleted subtree, and must survive.
        String locationReq4 = add(dontDeleteMeLocations, createTestRequirement(locationFolder2));

        think();
        
        // Delete recursively root1
        delFix.doRecursiveDelete(locationFolder1);

        // make sure everything is deleted
        for(String location : deleteMeLocations) {
            // 410 for each of the six URIs: three folders and three requirements.
            headResource(location, 410);
        }
        
        // make sure dontDeleteMeLocations were not deleted
        for(String location : dontDeleteMeLocations) {
            headResource(location, 200);
        }

        // These explicit checks repeat what the two loops already asserted, naming each URI one by
        // one.
        headResource(locationFolder1, 410);
        headResource(locationFolder3, 410);
        headResource(locationFolder4, 410);
        headResource(locationReq1, 410);
        headResource(locationReq2, 410);
        headResource(locationReq3, 410);
        headResource(locationFolder2, 200);
        headResource(locationReq4, 200);
    }

    /**
     * A recursive delete of the root folder is expected to make doRecursiveDelete throw an
     * AssertionError whose message contains the code CRRRS5602E.
     */
    public void testDeleteRecursiveRootFolderNotSupported() throws Exception {
        IFoldersFixture delFix = new FoldersFixture(this);
        
        // Delete the root of all roots
        String locationFolder = getRootFolder(repository);
        try {
            // doRecursiveDelete reports server errors as an AssertionError, which is why the catch
            // below looks for that type.
            delFix.doRecursiveDelete(locationFolder);
            fail("Should not be able to delete the root folder");
        } catch(AssertionError e) {
            // The code is matched as a substring of the message, so the surrounding text can
            // change without breaking the test.
            assertTrue("delete tracker should report 'CRRRS5602E':" + e.getMessage(), e.getMessage().contains("CRRRS5602E"));
        }
    }
    
    /**
     * Recursively deletes one of two child folders, then recursively deletes the parent, which
     * still holds the other child. All three URIs are removed from trackAndDelete because this
     * test deletes them itself.
     */
    public void testDeleteRecursiveFolderThenParentFolder() throws Exception {
    	String title = String.valueOf(System.currentTimeMillis());
    	String parentFolderLocation = createFolder(null, title);
    	trackAndDelete.remove(parentFolderLocation);

    	think();
    	
        // create 2 children 
    	String childFolder1Url = createFolder(parentFolderLocation, title);
    	trackAndDelete.remove(childFolder1Url);
    	String childFolder2Url = createFolder(parentFolderLocation, title);
    	trackAndDelete.remove(childFolder2Url);

    	think();
    	
        // delete the first child
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        // Only the first child goes here; the second child is still inside the parent when the
        // parent is deleted.
        FolderServiceClient.deleteFolderRecursive(childFolder1Url, requirementsRepository, rmo);

        think();

        // delete the parent
        rmo = new RestMethodObject(getCurrentConfiguration());
        // This delete must also remove the remaining second child.
        FolderServiceClient.deleteFolderRecursive(parentFolderLocation, requirementsRepository, rmo);
    	
    }
    
    /**
     * Same sequence with a single child, so the parent is empty by the time it is deleted
     * recursively.
     */
    public void testDeleteRecursiveFolderThenParentFolderSingleChild() throws Exception {
        String title = String.valueOf(System.currentTimeMillis());
        String parentFolderLocation = createFolder(null, title);
        trackAndDelete.remove(parentFolderLocation);

        think();
        
        // create 1 child 
        String childFolderUrl = createFolder(parentFolderLocation, title);
        trackAndDelete.remove(childFolderUrl);

        think();
        
        // delete the child
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        FolderServiceClient.deleteFolderRecursive(childFolderUrl, requirementsRepository, rmo);

        think();

        // delete the parent
        rmo = new RestMethodObject(getCurrentConfiguration());
        FolderServiceClient.deleteFolderRecursive(parentFolderLocation, requirementsRepository, rmo);
        
    }
    
    /**
     * Deletes the only artifact in a folder with a plain delete, which must return 200, and then
     * deletes the now-empty folder recursively.
     */
    public void testDeleteArtifactThenParentFolderRecursive() throws Exception { 

        String title = String.valueOf(System.currentTimeMillis());
        String rootFolderUrl = createFolder(null, title);
        trackAndDelete.remove(rootFolderUrl);

        // give the indexer time
        think();

        String artifactUrl = createTestRequirement(rootFolderUrl);

        // give the indexer time
        think();

        // delete the artifact
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        ResourceServiceClient.deleteResource(artifactUrl, repository, rmo);
        assertEquals(200,rmo.getResponseCode());
        
        // give the indexer time
        think();
        
        // delete the folder recursively
        rmo = new RestMethodObject(getCurrentConfiguration());
        // The folder holds only the already-deleted artifact at this point.
        FolderServiceClient.deleteFolderRecursive(rootFolderUrl, requirementsRepository, rmo);
    }
	
	/**
	 * A recursive delete must also reach wrapped binary resources. The tree is a root folder and
	 * one child folder, each holding one requirement and one wrapped image, and all six URIs must
	 * answer HEAD with 410 afterwards.
	 */
	public void testDeleteRecursiveWithBinaryResources() throws Exception {
		// Create a root folder to be deleted recursively
		IFoldersFixture delFix = new FoldersFixture(this);
		
        String title = String.valueOf(System.currentTimeMillis());
        String rootFolderUrl = createFolder(null, title);
        trackAndDelete.remove(rootFolderUrl);

        think();

        title = String.valueOf(System.currentTimeMillis());
        String childFolderUrl = createFolder(rootFolderUrl, title);
        trackAndDelete.remove(childFolderUrl);

        think();

        String reqUrl = createTestRequirement(rootFolderUrl);
        String reqUrl2 = createTestRequirement(childFolderUrl);

        // createWrapperResource uploads an image into each folder, so both levels hold a binary
        // resource.
        String wrapperUrl = createWrapperResource(rootFolderUrl);
        String wrapperUrl2 = createWrapperResource(childFolderUrl);

        think();

        // Deleting only the top folder must remove everything below it.
        delFix.doRecursiveDelete(rootFolderUrl);

		// Two folders, two requirements and two wrapped resources, all expected to be gone with
		// 410.
		headResource(rootFolderUrl, 410);
        headResource(childFolderUrl, 410);
        headResource(reqUrl, 410);
        headResource(reqUrl2, 410);
        headResource(wrapperUrl, 410);
        headResource(wrapperUrl2, 410);
	}

	/**
	 * Assigns a team area to the middle folder of three nested folders. The middle folder, its
	 * child folder and the requirements inside both must then carry the team area; the top folder
	 * is not checked.
	 */
	public void testUpdateRecursiveRequirements() throws Exception {
	    // create 3 folders, update the process area of the middle folder and check
	    // that it reaches the folders and requirements below
	    IOperationsFixture opFix = new OperationsFixture(this);
	    // Two fixtures: one creates the team area and the other runs the recursive folder update.
	    IFoldersFixture foldFix = new FoldersFixture(this);
	    
	    // Create a team area
        String teamAreaLocation = opFix.createTeamArea(getProject(), "Team1");

        // top folder
	    String parent = createFolder(null);
	    
	    // 2nd folder
	    String folder = createFolder(parent);

	    // 3rd folder
	    String child = createFolder(folder);
	    
	    String multiResource1 = createTestRequirement(folder);
        String multiResource3 = createTestRequirement(child);
	    
	    // Waits once for all folders and requirements before the update.
	    think();

	    // assign "process area" to the middle folder
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("net.galbenia.jfs.owning-context", getProject());
        rmo.setRequestHeaderAttributes(headers);
        // Only the middle folder is named; the child folder and both requirements must be reached
        // through the recursive update.
        foldFix.doProcessAreaUpdate(folder, teamAreaLocation, rmo);

        // Verify that the folders were updated
        Folder gottenFolder = FolderServiceClient.getFolder(folder, repository, rmo);
        assertEquals(teamAreaLocation,gottenFolder.getProcessArea());
        
        Folder gottenFolder2 = FolderServiceClient.getFolder(child, repository, rmo);
        assertEquals(teamAreaLocation,gottenFolder2.getProcessArea());
        
        // Verify all the requirements were updated
        Model model1 = BaseJenaServiceClient.getModel(multiResource1, repository, rmo);
        Resource newResource1 = model1.getResource(multiResource1);
        String newProcessArea1 = newResource1.getProperty(RRMOperation.processArea).getResource().getURI();
        assertEquals(teamAreaLocation, newProcessArea1);

        Model model3 = BaseJenaServiceClient.getModel(multiResource3, repository, rmo);
        Resource newResource3 = model3.getResource(multiResource3);
        String newProcessArea3 = newResource3.getProperty(RRMOperation.processArea).getResource().getURI();
        assertEquals(teamAreaLocation, newProcessArea3);
	}
	
	/**
	 * Test covers recursive folder update and various locked states of the folder's artifacts
	 */
	public void testUpdateRecursiveLockedBySelfRequirements()throws Exception{
		//This test is assuming you are locked by self

        IOperationsFixture opFix = new OperationsFixture(this);
        // Both requirements are locked by the test's own user before the recursive update, and the
        // update is expected to go through anyway, giving the folders and both locked requirements
        // the team area.
        IFoldersFixture foldFix = new FoldersFixture(this);
        
        // Create a team area
        String teamAreaLocation = opFix.createTeamArea(getProject(), "Team1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("net.galbenia.jfs.owning-context", getProject());

        // top folder
        String parent = createFolder(null);
        
        // 2nd folder
        String folder = createFolder(parent);

        // 3rd folder
        String child = createFolder(folder);
        
        String multiResource1 = createTestRequirement(folder);
        String multiResource3 = createTestRequirement(child);

        think();
        
        //acquire locks on both requirements
        LockFixture lockFixture = new LockFixture(this);
        // The lock URI returned by acquire is kept so that the finally block can release exactly
        // these locks.
        String req1Lock =  lockFixture.acquire(new LockFixture.LockParams(this.getRepository(), this.getProject(), this.getCurrentConfiguration()).setResourceURI(multiResource1)).getLock().getLockURI();
        String req3Lock =  lockFixture.acquire(new LockFixture.LockParams(this.getRepository(), this.getProject(), this.getCurrentConfiguration()).setResourceURI(multiResource3)).getLock().getLockURI();
 
        // The locks are released in finally, so a failing assertion does not leave the
        // requirements locked for later tests.
        try{
        //assign "process area" to the middle folder and check the results again
	        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
	        rmo.setRequestHeaderAttributes(headers);
	        foldFix.doProcessAreaUpdate(folder, teamAreaLocation, rmo);
	
	        // Verify that the folders were updated
	        Folder gottenFolder = FolderServiceClient.getFolder(folder, repository, rmo);
	        assertEquals(teamAreaLocation,gottenFolder.getProcessArea());
	        
	        Folder gottenFolder2 = FolderServiceClient.getFolder(child, repository, rmo);
	        assertEquals(teamAreaLocation,gottenFolder2.getProcessArea());
	        
	        // Verify all the requirements were updated
	        Model model1 = BaseJenaServiceClient.getModel(multiResource1, repository, rmo);
	        Resource newResource1 = model1.getResource(multiResource1);
	        String newProcessArea1 = newResource1.getProperty(RRMOperation.processArea).getResource().getURI();
	        assertEquals(teamAreaLocation, newProcessArea1);
	
	        Model model3 = BaseJenaServiceClient.getModel(multiResource3, repository, rmo);
	        Resource newResource3 = model3.getResource(multiResource3);
	        String newProcessArea3 = newResource3.getProperty(RRMOperation.processArea).getResource().getURI();
	        assertEquals(teamAreaLocation, newProcessArea3);
        } finally{
            // Release goes through the same repository and project as the acquire, using the saved
            // lock URIs.
            lockFixture.release(new LockFixture.LockParams(this.getRepository(), this.getProject(), this.getCurrentConfiguration()).setLockURI(req1Lock));
            lockFixture.release(new LockFixture.LockParams(this.getRepository(), this.getProject(), this.getCurrentConfiguration()).setLockURI(req3Lock));
        }
	}
    /**
     * Locks both requirements as a second user and then expects the recursive update to fail with
     * an assertion that mentions CRSSS0819W. Even so, the folders must be updated, while the
     * locked requirements keep the project as their process area.
     */
    public void testUpdateRecursiveLockedByOtherRequirements()throws Exception{
        //This test is assuming the requirements are locked by another user
        IOperationsFixture opFix = new OperationsFixture(this);
        IFoldersFixture foldFix = new FoldersFixture(this);
        
        // Create a team area
        String teamAreaLocation = opFix.createTeamArea(getProject(), "Team1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("net.galbenia.jfs.owning-context", getProject());

        // top folder
        String parent = createFolder(null);
        
        // 2nd folder
        String folder = createFolder(parent);

        // 3rd folder
        String child = createFolder(folder);
        
        String multiResource1 = createTestRequirement(folder);
        String multiResource3 = createTestRequirement(child);

        think();
        
        LockFixture lockFixture = new LockFixture(this);
        String author = ServerSetupTestCase.User.AUTHOR1.getUserId();
        // authorRepo sends requests as the second user, so locks acquired through it belong to
        // that user rather than to the test's own user.
        Repository authorRepo = ClientFactory.INSTANCE.createRepository(author, testProperties.getServer(),  author,  author);

        //add author1
        OperationsFixture operFixture = new OperationsFixture(this);
        // The user must be a project member with the Author role before the lock privilege can be
        // granted to that role on the next line.
        operFixture.addUserToProject(repository, getProject(), author, "Author");
        //grant acquiring locks to user
        opFix.grantTeamPrivileges(getProject(), "Author", IOperationsFixture.OperationIds.ModifyLock.getId(), new String[] { "acquirePersistent"});
 
        //acquire locks as a different user
        
        String req1Lock =  lockFixture.acquire(new LockFixture.LockParams(authorRepo, getProject(), getCurrentConfiguration()).setResourceURI(multiResource1)).getLock().getLockURI();
        String req3Lock =  lockFixture.acquire(new LockFixture.LockParams(authorRepo, getProject(), getCurrentConfiguration()).setResourceURI(multiResource3)).getLock().getLockURI();
 
        try{
        //assign "process area" to the middle folder and check the results again
            RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
            rmo.setRequestHeaderAttributes(headers);
            // The Exception thrown on success is not caught by catch(AssertionError), so a
            // successful update makes the test fail with that exception. Only an assertion failure
            // from the update reaches the checks below.
            try{
                foldFix.doProcessAreaUpdate(folder, teamAreaLocation, rmo);
                throw new Exception("Should have failed with locked artifacts in the folder");
            }catch(AssertionError e){
                // The code is matched as a substring of the failure message.
                assertTrue("Error should have contained 'CRSSS0819W': "+e.getMessage(),  e.getMessage().contains("CRSSS0819W"));
    
                // Verify that the folders were updated
                Folder gottenFolder = FolderServiceClient.getFolder(folder, repository, rmo);
                assertEquals(teamAreaLocation,gottenFolder.getProcessArea());
                
                Folder gottenFolder2 = FolderServiceClient.getFolder(child, repository, rmo);
                assertEquals(teamAreaLocation,gottenFolder2.getProcessArea());
                
                // Verify the locked requirements kept the project as process area
                Model model1 = BaseJenaServiceClient.getModel(multiResource1, repository, rmo);
                Resource newResource1 = model1.getResource(multiResource1);
                String newProcessArea1 = newResource1.getProperty(RRMOperation.processArea).getResource().getURI();
                // A locked requirement keeps the project, so the update skipped it while still
                // changing the folders above it.
                assertEquals(newProcessArea1, getProject());
                
    
                Model model3 = BaseJenaServiceClient.getModel(multiResource3, repository, rmo);
                Resource newResource3 = model3.getResource(multiResource3);
                String newProcessArea3 = newResource3.getProperty(RRMOperation.processArea).getResource().getURI();
                assertEquals(newProcessArea3, getProject());
            }
        }
        finally{
            // The locks belong to the second user, so they are released through authorRepo.
            lockFixture.release(new LockFixture.LockParams(authorRepo, getProject(), getCurrentConfiguration()).setLockURI(req1Lock));
            lockFixture.release(new LockFixture.LockParams(authorRepo, getProject(), getCurrentConfiguration()).setLockURI(req3Lock));
        }
        
    }

    /**
     * Creates a requirement in a folder and compares X-Last-Modified-XSD headers. The value from
     * the creating POST must differ from the one a GET on the new requirement returns, and must
     * equal the one returned when the folder's contents are listed.
     */
    @AcceptanceTest
    public void testPostResourceToFolderAndCheckXsdModified() throws Exception {
        // Create folder1
        IOperationsFixture opFix = new OperationsFixture(this);
        String project = getProject();
        String parent = getRootFolder(repository, project);
        // The folder is created with a null description and must come back with 201.
        String folder = opFix.createFolder(repository, project, parent, "New Folder", null, HttpServletResponse.SC_CREATED);

        // Create artifact1 in folder1
        RequirementServiceTest reqTest = new RequirementServiceTest();

        String type = reqTest.createExampleRequirementType(project, getCurrentConfiguration());

        String da1 = opFix.createRequirementInFolder(repository, project, "req1", type, folder, HttpServletResponse.SC_CREATED);
        // Artifact1 POST to folder responses with modified XSD
        Map<String, String> postToFolderResponseHeaders = Collections.unmodifiableMap(opFix.getRmo().getResponseHeaderAttributes());
        String postToFolderLastModifiedXsd = postToFolderResponseHeaders.get("X-Last-Modified-XSD");

        trackAndDelete.add(da1);
        // Do GET on artifact1
        RRCRestClient client = new RRCRestClient();
        Map<String, String> requestHeaders = new HashMap<String, String>();
        // The raw client call takes only a header map, so the current configuration goes in as the
        // vvc.configuration header.
        requestHeaders.put("vvc.configuration", this.getCurrentConfiguration());
        RestResponse response = client.performGet(repository, da1, requestHeaders);
        assertEquals(HttpServletResponse.SC_OK, response.getResponseCode());
        String getRequirementLastModifiedXsd = response.getResponseHeaders().get("X-Last-Modified-XSD");
        assertNotNull(getRequirementLastModifiedXsd);

        /* Get the folder contents without think() before this */
        FolderServiceClient.getContainedResources(folder, requirementsRepository, opFix.getRmo());

        // The listing reuses the fixture's RestMethodObject, so these headers now belong to that
        // GET.
        Map<String, String> getContainedResourcesHeaders = Collections.unmodifiableMap(opFix.getRmo().getResponseHeaderAttributes());
        String getContainedResourcesModifiedXsd = getContainedResourcesHeaders.get("X-Last-Modified-XSD");
        // If the POST response had no such header, equals would return false and this check would
        // pass; the assertEquals below would then also need the listing to lack the header.
        assertFalse("X-Last-Modified-XSD for the POST to folder was that of the new requirement",
                getRequirementLastModifiedXsd.equals(postToFolderLastModifiedXsd));
        assertEquals("X-Last-Modified-XSD for the POST to folder must be that of the modified folder",
                getContainedResourcesModifiedXsd, postToFolderLastModifiedXsd);
    }

	/**
	 * Requirements created in a folder take the folder's process area at the time they are
	 * created. The first requirement, made before any change, must get the folder's current value.
	 * After doProcessAreaUpdate sets a team area, a second requirement must get the team area.
	 * Each wait uses the modification time from the creating POST instead of a fixed pause.
	 */
	@AcceptanceTest
	public void testPostResourceToFolder() throws Exception {
		IOperationsFixture opFix = new OperationsFixture(this);
		IFoldersFixture foldFix = new FoldersFixture(this);

		// Creating project & root folder
		String project = getProject();
		String parent = getRootFolder(repository, project);

		// 2nd folder
		String folder = opFix.createFolder(repository, project, parent, "New Folder", null, HttpServletResponse.SC_CREATED);

		// Creating teamarea for it
		String teamAreaLocation = opFix.createTeamArea(project, "Team1");

		// Creating requirement in the folder
		RequirementServiceTest reqTest = new RequirementServiceTest();
		String type = reqTest.createExampleRequirementType(project, getCurrentConfiguration());
		String da1 = opFix.createRequirementInFolder(repository, project, "req1", type, folder, HttpServletResponse.SC_CREATED);
		trackAndDelete.add(da1);

		// Modification time of the POST
		String timeXSD = opFix.getRmo().getResponseHeaderAttributes().get("X-Last-Modified-XSD");

		// Wait until the index has caught up with that time
		think(timeXSD, false, repository);

		// Assuring post is correct --> req1 gets folder's process area value
		RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
		Model model = BaseJenaServiceClient.getModel(folder, repository, rmo);
		// The expected value is read from the folder instead of assumed to be the project, so the
		// first check holds whatever area the folder started with.
		String expectedProcessArea = model.getResource(folder).getProperty(RRMOperation.processArea).getResource().getURI();

		model = BaseJenaServiceClient.getModel(da1, repository, rmo);
		String processArea1 = model.getResource(da1).getProperty(RRMOperation.processArea).getResource().getURI();

		assertEquals(expectedProcessArea, processArea1);

		// Updating folder's process area value via doProcessAreaUpdate

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("net.galbenia.jfs.owning-context", project);
		rmo.setRequestHeaderAttributes(headers);
		// rmo still has the project context header here, and doProcessAreaUpdate uses it for the
		// recursive update of the folder.
		foldFix.doProcessAreaUpdate(folder, teamAreaLocation, rmo);

		// Creating another requirement/artifact
		String da2 = opFix.createRequirementInFolder(repository, project, "req2", type, folder, HttpServletResponse.SC_CREATED);
		trackAndDelete.add(da2);

		// Modification time of the POST
		timeXSD = opFix.getRmo().getResponseHeaderAttributes().get("X-Last-Modified-XSD");

		// Wait until the index has caught up with that time
		think(timeXSD, false, repository);

		// Assure post was correct --> req2 gets updated folder's process area
		// value
		model = BaseJenaServiceClient.getModel(da2, repository, rmo);
		String processArea2 = model.getResource(da2).getProperty(RRMOperation.processArea).getResource().getURI();

		// Created after the update, so the new requirement gets the team area and not the folder's
		// old value.
		assertEquals(teamAreaLocation, processArea2);
	}

    /**
     * Reads an image from the test data, creates a wrapped resource from it in the given folder
     * with the project's predefined requirement type, and returns the new resource's URI from the
     * Location response header. If that header is absent, the map lookup yields null.
     */
    private String createWrapperResource(String parentFolder) throws Exception {
        byte[] img = getByteArrayFromFile("data/image1.jpg");
        
        RestMethodObject rmo = createProjectContextRMO();
        
        String binarycontentType = "image/jpeg"; 
        String type = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject(), getCurrentConfiguration());
		WrappedResourceServiceClient.createWrappedResourceInFolder(img, binarycontentType, repository, parentFolder,getProject(), type, rmo);
		// The URI of the new wrapped resource comes from the Location header of the create
		// response.
		String wrappedUri = rmo.getResponseHeaderAttributes().get("Location");
        return wrappedUri;
    }


    /**
     * Creates a requirement type and a requirement in the project, moves the requirement into
     * folderLocation with addContainedResources, and waits on the move's modification time before
     * returning the requirement URI. Each call creates a new requirement type. The requirement URI
     * itself is not tracked here; callers add it where they need to.
     */
    private String createTestRequirement(String folderLocation) throws Exception {
        String projectAreaUri = getProject();
        
        RequirementServiceTest reqTest = new RequirementServiceTest();
        
        // A helper RequirementServiceTest instance creates the type and posts the requirement.
        String type = reqTest.createExampleRequirementType(projectAreaUri, getCurrentConfiguration());
        // Copies the helper instance's tracked URIs into this test's list.
        trackAndDelete.addAll(reqTest.trackAndDelete);
        
        ContainedResources containedResources = new ContainedResources();

        //creating requirement
        Model requirement = reqTest.createExampleRequirementModel(type, "someTitle", "someDescription", TestDataHelper.examplePrimaryText, projectAreaUri, getCurrentConfiguration());
        // postRequirement is told to expect 201 Created.
        String requeremnentURI = reqTest.postRequirement(requirement, projectAreaUri, getCurrentConfiguration(), HttpServletResponse.SC_CREATED);
        
        ContainedResource containedResource = new ContainedResource();
        containedResource.setResource(requeremnentURI);
        containedResources.getContainedResource().add(containedResource);
        
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        rmo.setResourceContext(projectAreaUri);
        
        // This move goes through repository, while most folder calls in this class use
        // requirementsRepository.
        FolderServiceClient.addContainedResources(folderLocation, containedResources, repository, rmo);
        String timeXSD = rmo.getResponseHeaderAttributes().get("X-Last-Modified-XSD");

        // think is passed the X-Last-Modified-XSD value from the move, so the return waits on this
        // change instead of on a fixed pause.
        think(timeXSD, false, repository);
        
        return requeremnentURI;
    }
    
    /**
     * Creates a parent folder and a child whose parent is given as the last segment of the
     * parent's URI. The path from the child up to the root must then match the two parsed URIs,
     * parent first and then child.
     */
    public void testGetPathToRoot() throws Exception {

    	String title = String.valueOf(System.currentTimeMillis());
        String p1 = createFolder(null, title);
        URIUtil.ParsedURI p1_uri = URIUtil.parse(p1);
        trackAndDelete.add(p1);
        // toLastSegment gives createFolder a short form of the parent instead of the full URI, so
        // parent references in that form are covered too.
        String p2 = createFolder(p1_uri.toLastSegment());
        URIUtil.ParsedURI p2_uri = URIUtil.parse(p2);
        trackAndDelete.add(p2);

        think();
        
        IFoldersFixture fixture = new FoldersFixture(this);
        // The expected path lists the parent before the child.
        fixture.assertPathToRoot(p2, new URIUtil.ParsedURI[] {p1_uri, p2_uri});

    }

    /**
     * Builds the chain child > grandchild > great-grandchild and then tries to make the
     * great-grandchild the child's parent, which would form a loop. The PUT must fail with 400.
     */
    @AcceptanceTest
    public void testForceCircularReference() throws Exception {
        
    	// child -> grandchild -> great grandchild, then the child gets
    	// the great grandchild as its parent
        
        IFoldersFixture fix = new FoldersFixture(this);
        
        String rootFolder = fix.getRootFolder(repository,getProject(),getCurrentConfiguration());
        
        // One time stamp is shared by all three titles, so the folders from one run share the same
        // suffix.
        long timeInMillis = System.currentTimeMillis();
        
        String title = "child " + timeInMillis;
        String description = "child desc";
        String childFolder = fix.doPostFolder(repository,getProject(),getCurrentConfiguration(), rootFolder, title, description);
        think();
        fix.assertFolderContains(rootFolder, childFolder);
       
        title = "grandchild " + timeInMillis;
        description = "grandchild desc";
        String grandChildFolder = fix.doPostFolder(repository,getProject(),getCurrentConfiguration(), childFolder, title, description);
        think();
        fix.assertFolderContains(childFolder, grandChildFolder);
 
        title = "great grandchild " + timeInMillis;
        description = "great grandchild desc";
        String greatGrandChildFolder = fix.doPostFolder(repository,getProject(),getCurrentConfiguration(), grandChildFolder, title, description);
        think();
        fix.assertFolderContains(grandChildFolder, greatGrandChildFolder);
        
        fix.doGet(childFolder);
        
        // Gets a new parent
        fix.setParentFolder(greatGrandChildFolder);
		
        try {
            fix.doPut();
            // fail throws when the PUT succeeds, and catching Throwable catches that too, so the
            // real check is the response code below.
            fail("Expected PUT to fail due to causing circular reference");
        } catch (Throwable e) {
            // If the PUT had succeeded, the fixture's code would not be 400 and this assertion
            // fails.
            assertEquals("Expected PUT to fail with HTTP status code SC_BAD_REQUEST", HttpServletResponse.SC_BAD_REQUEST , fix.getRmo().getResponseCode());
        }
    }
    
    /**
     * Two worker threads each create five requirements in the same folder at the same time, ten in
     * all, each thread through its own OperationsFixture. A thread returns false if any of its
     * creations threw. Afterwards each created URI is passed to headResource.
     */
    public void testConcurrentFolderUpdates() throws Exception {
        RequirementServiceTest reqTest = new RequirementServiceTest();
        final String type = reqTest.createExampleRequirementType(this.getProject(), getCurrentConfiguration());
        // Threads add to this list concurrently, so it is synchronized
        final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
        final String folder1 = createFolder(null, "folder 1");
        
        // Create a fixture for the main thread
        final OperationsFixture fixture = new OperationsFixture(this);

        // Submit the various threads
        final List<Future<Boolean>> futureResults = new ArrayList<Future<Boolean>>();
        // The pool has two threads, matching the two tasks submitted, so both tasks run at the
        // same time.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        for (int a = 0; a < 2; a++) {
            final Future<Boolean> fb = executor.submit(new Callable<Boolean>(){
                public Boolean call() {
                    // Each thread builds its own fixture from the shared fixture's test, so the
                    // fixture state of each request is not shared between threads.
                    OperationsFixture localFixture = new OperationsFixture(fixture.getTest());
                    Boolean result = true;
                    for (int b = 0; b < 5; b++) {
                        try {
                            // b runs from 0 to 4, so each thread uses the names req0 through req4
                            // and the two threads reuse the same names; the URIs still differ.
                            String url = localFixture.createRequirementInFolder(repository, getProject(), "req" + b, type, folder1, HttpServletResponse.SC_CREATED);
                            trackAndDelete.add(url);
                            urls.add(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    }
                    return result;
                }
            });
            futureResults.add(fb);
        }

        // Ensure that they all succeed
        for (Future<Boolean> fb: futureResults) {
            // fb.get() blocks until that thread is done and rethrows anything the callable threw,
            // wrapped in an ExecutionException.
            assertTrue("Each thread should return TRUE when it completes", fb.get());
        }

        // Wait a reasonable amount of time for all of the artifacts to index
        think();
        
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());

        // Verify the result
        ContainedResources cr = FolderServiceClient.getContainedResources(folder1, repository, new RestMethodObject(getCurrentConfiguration()));
        QueryResults results = QueryServiceClient.query("nav:parent=<" + folder1 + ">", null, null, repository, rmo);
        
        
        // Each URI collected from both threads is checked after the indexing wait.
        for (String s: urls) {
            headResource(s);
            cr.containsResource(s);
            containsResource(results, s);
        }
    }
	
	
    /**
     * Creates a folder by POSTing raw RDF/XML in abbreviated form, where nav:folder is the element
     * name, with OSLC 2.0 headers. The POST must return 201, and an OSLC GET on the returned
     * Location must return 200.
     */
    public void testFolderCreationRdfXmlAbbrev() throws Exception{
    	
    	String mimeType = HttpContentTypes.RdfXml.getMimeType(); 
    	Map<String, String> requestHeaders = new HashMap<String, String>();
        // The same header map is reused for the OSLC GET after creation.
        requestHeaders.put("OSLC-Core-Version", "2.0");
        requestHeaders.put("Accept", mimeType);

        RRCRestClient client = new RRCRestClient(false);

        String projectURL = "?projectURL=" + getProject();
        
        String url = repository.getFoldersUrl() + projectURL;
		
	    // split keeps the text after the first "project-areas" in projectURL. For a project URI
	    // ending in project-areas/_p1, index 1 is "/_p1", and the parent becomes the folders URL
	    // followed by "/_p1". A project URI without that word leaves only index 0, and this access
	    // throws ArrayIndexOutOfBoundsException.
	    String projectArea = projectURL.split("project-areas")[1];
	    String title = "Folder" + System.currentTimeMillis();
				
		// The title is typed as an XML Schema string, and the parent is the only link; no
		// description is sent.
		String fileSource = "<rdf:RDF" +
				 " xmlns:nav=\"http://galbenia.net/ns/rm/navigation#\"" +
				 " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"" +
				 " xmlns:oslc_rm=\"http://open-services.net/ns/rm#\"" +
				 " xmlns:oslc=\"http://open-services.net/ns/core#\"" +
				 " xmlns:rmTypes=\"http://www.ibm.com/xmlns/rdm/types/\"" +
				 " xmlns:dcterms=\"http://purl.org/dc/terms/\"" +
				 " xmlns:rm=\"http://galbenia.net/ns/rm#\"" +
			" >"+
				"<nav:folder>" + 
				" <dcterms:title rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\" >" + title + "</dcterms:title>" +
				"<nav:parent rdf:resource=\"" + repository.getFoldersUrl() + projectArea + "\"/> " +
				"</nav:folder>" +
			 "</rdf:RDF>";

		
		// The body is encoded as UTF-8 bytes before posting, and the content type is the RDF/XML
		// MIME type.
		RestResponse authenResponse = client.performPost(repository, url, new ByteArrayInputStream(fileSource.getBytes("UTF-8")), mimeType , requestHeaders );
		
		int response = authenResponse.getResponseCode();

        // Will assert that the entry was successfully created 
        assertEquals(HttpServletResponse.SC_CREATED, response);
        
        IFoldersFixture fix = new FoldersFixture(this);

        String location =  authenResponse.getLocation().toString();
        
		// doOsclGetFolder reads the new folder back with the OSLC headers.
		authenResponse =  fix.doOsclGetFolder(repository,location, requestHeaders);
		
		response = authenResponse.getResponseCode();
        
        assertEquals(HttpServletResponse.SC_OK, response);
    }
    
    /**
     * Same creation and checks as testFolderCreationRdfXmlAbbrev, but the body uses the plain
     * rdf:Description form, with a blank node and an explicit rdf:type naming the folder class.
     */
    public void testFolderCreationRdfXml() throws Exception{
    	
    	String mimeType = HttpContentTypes.RdfXml.getMimeType(); 
    	Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("OSLC-Core-Version", "2.0");
        requestHeaders.put("Accept", mimeType);

        RRCRestClient client = new RRCRestClient(false);

        String projectURL = "?projectURL=" + getProject();
        
        String url = repository.getFoldersUrl() + projectURL;
		
	    String projectArea = projectURL.split("project-areas")[1];
	    String title = "Folder" + System.currentTimeMillis();
				
		// The blank node ID A0 stands for the new folder; the server assigns the real URI and
		// returns it in Location.
		String fileSource = "<rdf:RDF" +
				 " xmlns:nav=\"http://galbenia.net/ns/rm/navigation#\"" +
				 " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"" +
				 " xmlns:oslc_rm=\"http://open-services.net/ns/rm#\"" +
				 " xmlns:oslc=\"http://open-services.net/ns/core#\"" +
				 " xmlns:rmTypes=\"http://www.ibm.com/xmlns/rdm/types/\"" +
				 " xmlns:dcterms=\"http://purl.org/dc/terms/\"" +
				 " xmlns:rm=\"http://galbenia.net/ns/rm#\"" +
					" > <rdf:Description rdf:nodeID=\"A0\">" + 
					"<rdf:type rdf:resource=\"http://galbenia.net/ns/rm/navigation#folder\"/> " +
				"<dcterms:title rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">" + title + "</dcterms:title> " +
				"<nav:parent rdf:resource=\"" + repository.getFoldersUrl() + projectArea + "\"/> " +
				"</rdf:Description> " +
				 "</rdf:RDF>";

		
		RestResponse authenResponse = client.performPost(repository, url, new ByteArrayInputStream(fileSource.getBytes("UTF-8")), mimeType , requestHeaders );
		
		int response = authenResponse.getResponseCode();

        // Will assert that the entry was successfully created 
        assertEquals(HttpServletResponse.SC_CREATED, response);
        
        IFoldersFixture fix = new FoldersFixture(this);

        String location =  authenResponse.getLocation().toString();
        
		authenResponse =  fix.doOsclGetFolder(repository,location, requestHeaders);
		
		response = authenResponse.getResponseCode();
        
        assertEquals(HttpServletResponse.SC_OK, response);
    }
    
   /**
    * Runs an OSLC query on the folders URL with oslc.where, oslc.prefix and oslc.searchTerms
    * parameters, and checks only that the response body parses as XML.
    */
   public void testFoldersQuery() throws Exception{
    	
    	String mimeType = HttpContentTypes.RdfXml.getMimeType(); 
    	Map<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("OSLC-Core-Version", "2.0");
        requestHeaders.put("Accept", mimeType);
        
        IFoldersFixture fix = new FoldersFixture(this);
        
        String parent = fix.getRootFolder(repository,getProject(),getCurrentConfiguration());
        
        // Keeps the text after the first "folders" in the root folder URI; for a URI ending in
        // folders/_r1 that is "/_r1", which is appended to the folders URL again to build the
        // where clause.
        String folderId = parent.split("folders")[1];

        RRCRestClient client = new RRCRestClient(false);

        // oslc.prefix and oslc.searchTerms are already percent-encoded, while the where value is
        // appended raw.
        String params = "?oslc.where=public_rm:parent=" + repository.getFoldersUrl() + folderId + "&oslc.prefix=dcterms%3D%3Chttp%3A%2F%2Fpurl.org%2Fdc%2Fterms%2F%3E&oslc.searchTerms=%22templatedDefect%22";
        
        String url = repository.getFoldersUrl() + params;
        
        RestResponse authenResponse = client.performGet(repository, url, requestHeaders);
        
		Document parsedXML = null;
		
		// A null parse result fails through assertNotNull, and runtime exceptions from parsing are
		// turned into test failures below.
		try {
			parsedXML = XMLUtil.parse (authenResponse.getStream());
			Assert.assertNotNull(parsedXML);
		} catch (RuntimeException e){
			// A message that mentions "Parse error" becomes a plain XML parse failure, and any
			// other runtime exception fails with its own message. A null message would make
			// contains throw a NullPointerException.
			if (e.getMessage().contains("Parse error")) //$NON-NLS-1$
			{
				Assert.fail("XML Parse fail"); //$NON-NLS-1$
			}
			else
				Assert.fail(e.getMessage());
		}
    }
	
    /**
     * Performs the same update as testFolderCRUD, then reads the folder back in OSLC RDF/XML,
     * parses it into a Jena model, and checks that title and description are XSD string literals
     * holding the new values. The OSLC GET follows the PUT with no think() in between.
     */
    @AcceptanceTest
    public void testFolderOnModifying() throws Exception {
        
        IFoldersFixture fix = new FoldersFixture(this);
        
		String parent = fix.getRootFolder(repository,getProject(),getCurrentConfiguration());
		String title = "Folder " + System.currentTimeMillis();
		String description = "Description " + System.currentTimeMillis();
		String location = fix.doPostFolder(repository,getProject(),getCurrentConfiguration(), parent, title, description);
		think();

		fix.assertFolderContains(parent, location);
		
		fix.doGet(location);
		fix.assertGetFolder(parent, new RdfAssert.Value(title), new RdfAssert.Value(description), getProject());

        String teamAreaLocation = createTeamArea("TeamArea" + System.currentTimeMillis(), getProjectPojo());
        
       
        String newTitle = "NewFolder " + fix.getTitle();
        String newDescription = "NewDescription " + fix.getDescription();
    
        fix.setTitle(newTitle);
        fix.setDescription(newDescription);
        fix.setProcessArea(teamAreaLocation);
        
        // The fixture sends the folder it loaded with doGet, together with the three changed
        // fields.
        fix.doPut();
		 
		String mimeType = HttpContentTypes.RdfXml.getMimeType(); 
		Map<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("OSLC-Core-Version", "2.0");
		requestHeaders.put("Accept", mimeType);        

		RestResponse response =  fix.doOsclGetFolder(repository,location, requestHeaders);
		
		InputStream responseBodyAsStream =  response.getStream();
		// A null base URI is passed, so the assertions match the subject by the absolute location
		// string.
		Model model = ModelFactory.createDefaultModel(); 
	    model.read(responseBodyAsStream, null, "RDF/XML"); 
		RdfAssert assertFixture = new RdfAssert(model);
		// Both the value and the XSD string datatype must match, so a plain untyped literal would
		// fail.
		assertFixture.assertLiteralProperty(location, RRMType.title, XSDDatatype.XSDstring, new RdfAssert.Value(newTitle));
		assertFixture.assertLiteralProperty(location, RRMType.description, XSDDatatype.XSDstring, new RdfAssert.Value(newDescription));
    }
	
    /**
     * A title built from one fragment repeated many times, plus a time stamp, must be rejected
     * with 400 when the folder is created.
     */
    @AcceptanceTest
    public void testCreateFolderWithNotAllowedLongName() throws Exception {
        
        IFoldersFixture fix = new FoldersFixture(this);
        
		String parent = fix.getRootFolder(repository,getProject(),getCurrentConfiguration());
		// The time stamp is appended after the repeated fragments, so the title is still unique
		// per run.
		String title = "folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]folder_name-[folder_name]" + System.currentTimeMillis();
		String description = "Description " + System.currentTimeMillis();
		
		// The only RestMethodObject in this class built with the project as its second constructor
		// argument, instead of through a separate context call.
		RestMethodObject restMethodObject = new RestMethodObject(getCurrentConfiguration(), getProject());

		Folder postedFolder = new Folder();
        postedFolder.setTitle(title);
		postedFolder.setDescription(description);
		Parent p = new Parent();
		p.setResource(parent);
		postedFolder.setParent(p);
		
		FolderServiceClient.createFolder(postedFolder, repository, restMethodObject);
		
		// 400 Bad Request means the server refuses the title before creating anything.
		Assert.assertEquals(HttpServletResponse.SC_BAD_REQUEST, restMethodObject.getResponseCode());
    }

}
