/*
 * Checks change-set link creation, lookup and deletion against a live repository, for both work
 * item links and OSLC change-request links whose targets are URIs. setUp builds a shared fixture
 * (a project with work items, a workspace, and one component added to it). Most tests use it to
 * create a fresh change set, attach links through the workspace manager or the file-system work
 * item manager, and then confirm the result through link summaries or ChangeSetLinks.findLinks.
 * The backlink tests build their own fixture and write a backlink onto a work item with
 * OslcLinkUtil. They then follow it over HTTP: first the work item's change-request XML, then its
 * collection reference, then the change set's JSON. Two static helpers build the older change-set
 * web URL and turn a DOM node into text.
 */
package com.ibm.team.filesystem.client.tests.internal.oslc.https;

import com.ibm.team.calm.foundation.client.internal.RESTClient;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.tests.internal.utils.BasicProjectHierarchyWithWorkItems;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.internal.dto.CreateLinksResult;
import com.ibm.team.scm.common.internal.rest.ResourceProperties;
import com.ibm.team.scm.common.internal.util.XMLUtil;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;
import com.ibm.team.scm.common.location.SCMLocationUtil;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every test method works through repo, which is inherited from the superclass rather than
 * declared here.
 */
public class SingleRepo_OSLC_CM_Test  extends AbstractAutoLoginClientTest {
  
  /**
   * These fixture fields stay null until setUp fills them, and setUp skips its building step once
   * basicProject is non-null.
   */
  BasicProjectHierarchyWithWorkItems basicProject = null;
  IWorkspaceManager wm = null;
  IWorkspaceConnection wc = null;
  IComponentHandle c1 = null;

  /*-----------------------------------------------------------------
   * Test setup processing
   *
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
      // The superclass setup runs first because every fixture step below is built from repo.
      super.setUp();
      
      // The early return means an instance whose fixture already exists does not create a second
      // project, workspace and component.
      if(basicProject != null)
          return;
      
      // The project gets a name from Helper.uniqueName based on the given prefix, and it supplies
      // the work items the tests link to.
      basicProject = new BasicProjectHierarchyWithWorkItems(repo, Helper.uniqueName("changesetReasons"));
      
      wm = SCMPlatform.getWorkspaceManager(repo);
      
      // The workspace is owned by the logged-in contributor, and every test that uses the shared
      // fixture creates its change sets in it.
      wc = wm.createWorkspace(repo.loggedInContributor(), "WorkItemTesting", "", null);
      
      // Component C1 is created and then added to the workspace, because the tests call
      // wc.createChangeSet(c1, ...) against this workspace.
      c1 = wm.createComponent("C1", repo.loggedInContributor(), null);
      wc.addComponent(c1, false, null);
      
  }

 
  /*-----------------------------------------------------------------
   * Standard constructors.
   */
  public SingleRepo_OSLC_CM_Test(String name) {
      super(name);
  }
  

  // Simple test case to verify the workitem api add link
  public void testWorkItems() throws Exception {
    // The new change set has no links yet, but a summary is still requested for it.
    IChangeSetHandle cs = wc.createChangeSet(c1, null);
    
    List<IChangeSetLinkSummary> summaries = wm.getChangeSetLinkSummary(Collections.singletonList(cs), null);
    // The summary holds one entry per requested change set, even before any link exists.
    assertTrue(summaries.size() == 1);
    
    IWorkItem wi = basicProject.createWorkItem();
    IWorkItem wi2 = basicProject.createWorkItem();

    
    IFileSystemWorkItemManager wiManager = (IFileSystemWorkItemManager)repo.getClientLibrary(IFileSystemWorkItemManager.class);
    // One call links the change set to both work items, so the summary below should report two
    // links.
    wiManager.createLink(wc.getResolvedWorkspace(), cs, new IWorkItemHandle[] { wi, wi2 }, null);
    
    summaries = wm.getChangeSetLinkSummary(Collections.singletonList(cs), null);
    assertTrue(summaries.size() == 1);
    
    IChangeSetLinkSummary summary = summaries.get(0);
    assertTrue(summary.getLinks().size() == 2);
    
    // The first link handle is fetched as a complete item, which shows the handle in the summary
    // can be resolved to a stored link.
    ILinkHandle linkHandle = summary.getLinks().get(0);
    ILink link = (ILink) repo.itemManager().fetchCompleteItem(linkHandle, 0, null);
    
  }
  
  // Simple test case to verify the set work item api add link via the oslc_cm namespace
  public void testChangeRequests() throws Exception {
    IChangeSetHandle cs = wc.createChangeSet(c1, null);
    
    List<IChangeSetLinkSummary> summaries = wm.getChangeSetLinkSummary(Collections.singletonList(cs), null);
    assertTrue(summaries.size() == 1);
    
    URI uri1 = new URI("http://tracker.example?testLink=1023");
    List<URI> uris = new ArrayList<URI>();
    uris.add(uri1);
       
    // The comment, extra-info and content-type lists line up one entry per URI. The two boolean
    // flags and the null progress monitor are passed as shown.
    CreateLinksResult createLinksResult = wm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", wc.getResolvedWorkspace(), cs, uris, 
        Collections.singletonList("comment1"), Collections.singletonList("extraInfo1"), Collections.singletonList("contentType1"), 
        false, false, null); 
    List<ILink> newLinks = createLinksResult.getLinksAdded();
    
    // getLinksAdded reports only the links this call created, which is exactly one for the single
    // URI.
    assertTrue(newLinks != null && newLinks.size() == 1);
    assertTrue(newLinks.get(0).getLinkTypeId().equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set"));
    
    // The link's source is an item reference back to the change set.
    assertTrue(newLinks.get(0).getSourceRef().isItemReference());
    assertTrue(((IItemReference)newLinks.get(0).getSourceRef()).getReferencedItem().sameItemId(cs));
    
    // The target is a URI reference that carries the URI, comment, extra info and content type
    // exactly as they were passed in.
    assertTrue(newLinks.get(0).getTargetRef().isURIReference());
    IURIReference uriReference = (IURIReference)newLinks.get(0).getTargetRef();
    assertTrue(uriReference.getURI().equals(uri1));
    assertTrue(uriReference.getComment().equals("comment1"));
    assertTrue(uriReference.getExtraInfo().equals("extraInfo1"));
    assertTrue(uriReference.getContentType().equals("contentType1"));
    
    // now get the link summary again
    List<IChangeSetLinkSummary> linkSummaries = wm.getChangeSetLinkSummary(Collections.singletonList(cs), null);
    assertTrue(linkSummaries.size() == 1);
    assertTrue(linkSummaries.get(0).getChangeSet().sameItemId(cs));
    assertTrue(linkSummaries.get(0).getLinks().size() == 1);
    
    // The stored link is fetched from its handle so that the persisted link type and source can be
    // checked, not just the returned object.
    ILinkHandle newLinkHandle = linkSummaries.get(0).getLinks().get(0);
    ILink newLink = (ILink) repo.itemManager().fetchCompleteItem(newLinkHandle, 0, null);
    
    assertTrue(newLink.getLinkTypeId().equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set"));

    assertTrue(newLink.getSourceRef().isItemReference());
    assertTrue(((IItemReference)newLink.getSourceRef()).getReferencedItem().sameItemId(cs));
    
    assertTrue(newLink.getTargetRef().isURIReference());
    uriReference = (IURIReference)newLinks.get(0).getTargetRef();
    assertTrue(uriReference.getURI().equals(uri1));
    assertTrue(uriReference.getComment().equals("comment1"));
    assertTrue(uriReference.getExtraInfo().equals("extraInfo1"));
    assertTrue(uriReference.getContentType().equals("contentType1"));
    
    // now delete it
    wm.deleteLinks(Collections.singletonList(newLink), null);
    // After the delete, the change set still gets a summary entry, but its link list is empty.
    linkSummaries = wm.getChangeSetLinkSummary(Collections.singletonList(cs), null);
    assertTrue(linkSummaries.size() == 1);
    assertTrue(linkSummaries.get(0).getLinks().isEmpty());
    
  }
  
  
  // verify we check for already existing links
  public void testDuplicateChangeRequestLinks() throws Exception {
    IChangeSetHandle cs = wc.createChangeSet(c1, null);
    
    ProviderFactory providerFactory = (ProviderFactory)repo.getClientLibrary(ProviderFactory.class);
    // Filtering by the change-request link type finds nothing before any link is created, which
    // gives the baseline for the counts below.
    List<ILink> foundLinks = ChangeSetLinks.findLinks(providerFactory, cs, new String[] {"com.ibm.team.filesystem.oslc_cm.change_request.change_set"}, null);
    
    assertTrue(foundLinks.isEmpty());
    
    List<IChangeSetLinkSummary> summaries = wm.getChangeSetLinkSummary(Collections.singletonList(cs), null);
    assertTrue(summaries.size() == 1);
    
    URI uri1 = new URI("http://tracker.example?testLink=1023");
    List<URI> uris = new ArrayList<URI>();
    uris.add(uri1);
       
    CreateLinksResult createLinksResult = wm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", wc.getResolvedWorkspace(), cs, uris, 
        Collections.singletonList("comment1"), Collections.singletonList("extraInfo1"), Collections.singletonList("contentType1"), 
        false, false, null); 
    List<ILink> newLinks = createLinksResult.getLinksAdded();
    
    assertTrue(newLinks != null && newLinks.size() == 1);
    assertTrue(newLinks.get(0).getLinkTypeId().equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set"));
    
    assertTrue(newLinks.get(0).getSourceRef().isItemReference());
    assertTrue(((IItemReference)newLinks.get(0).getSourceRef()).getReferencedItem().sameItemId(cs));
    
    assertTrue(newLinks.get(0).getTargetRef().isURIReference());
    IURIReference uriReference = (IURIReference)newLinks.get(0).getTargetRef();
    assertTrue(uriReference.getURI().equals(uri1));
    assertTrue(uriReference.getComment().equals("comment1"));
    assertTrue(uriReference.getExtraInfo().equals("extraInfo1"));
    assertTrue(uriReference.getContentType().equals("contentType1"));
    
    // findLinks confirms that the first createLinks call stored exactly one link of this type.
    foundLinks = ChangeSetLinks.findLinks(providerFactory, cs, new String[] {"com.ibm.team.filesystem.oslc_cm.change_request.change_set"}, null);
    assertTrue(foundLinks.size() == 1);
    
    // This URI has the same text as uri1, so the second createLinks call counts as a duplicate of
    // the existing link.
    URI uri2 = new URI("http://tracker.example?testLink=1023");
    List<URI> uris2 = new ArrayList<URI>();
    uris2.add(uri2);
       
    CreateLinksResult createLinksResult2 = wm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", wc.getResolvedWorkspace(), cs, uris2, 
        Collections.singletonList("comment1"), Collections.singletonList("extraInfo1"), Collections.singletonList("contentType1"), 
        false, false, null); 
    List<ILink> newLinks2 = createLinksResult2.getLinksAdded();
    
    // The duplicate request adds nothing: the call returns a non-null empty list instead of
    // creating a second link.
    assertTrue(newLinks2 != null && newLinks2.size() == 0);
    
    foundLinks = ChangeSetLinks.findLinks(providerFactory, cs, new String[] {"com.ibm.team.filesystem.oslc_cm.change_request.change_set"}, null);
    // The stored count stays at 1, which shows the duplicate was neither added nor replaced with a
    // second copy.
    assertTrue(foundLinks.size() == 1);
    
    // This URI differs only in its query value (1024 instead of 1023), which is enough to count as
    // a new target.
    URI uri3 = new URI("http://tracker.example?testLink=1024");
    List<URI> uris3 = new ArrayList<URI>();
    uris3.add(uri3);
       
    CreateLinksResult createLinksResult3 = wm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", wc.getResolvedWorkspace(), cs, uris3, 
        Collections.singletonList("comment1"), Collections.singletonList("extraInfo1"), Collections.singletonList("contentType1"), 
        false, false, null); 
    List<ILink> newLinks3 = createLinksResult3.getLinksAdded();
    
    assertTrue(newLinks3.size() == 1);
    
    foundLinks = ChangeSetLinks.findLinks(providerFactory, cs, new String[] {"com.ibm.team.filesystem.oslc_cm.change_request.change_set"}, null);
    // Trace of the counts: 1023 is added (1 link), 1023 again is rejected (still 1), and 1024 is
    // added (2 links).
    assertTrue(foundLinks.size() == 2);
    
  }
  
  
  public void test_OslcLinkUtil_GetChangeSetLinkSummary() throws Exception {
    IChangeSetHandle cs = wc.createChangeSet(c1, null);
    // The OslcLinkUtil variant takes the repository and a resolver mode, and it still returns one
    // summary for one change set that has no links.
    List<IChangeSetLinkSummary> summaries = OslcLinkUtil.getChangeSetLinkSummary(repo, Collections.singletonList(cs), IRepositoryResolver.EXISTING_SHARED, null);
    assertTrue(summaries.size() == 1);
  }

  
  
  public void testChangeSetLinks_findLinks()  throws Exception {
    IChangeSetHandle cs = wc.createChangeSet(c1, null);
    IWorkItem wi = basicProject.createWorkItem();
    
    
    IFileSystemWorkItemManager wiManager = (IFileSystemWorkItemManager)repo.getClientLibrary(IFileSystemWorkItemManager.class);
    // A work item link is created first, so the change set carries two links of different types.
    List<ILink> links = wiManager.createLink(wc.getResolvedWorkspace(), cs, new IWorkItemHandle[] { wi }, null);
    
    assertTrue(links.size() == 1);
    
    // A change-request link to a URI is added next to the work item link. The single-element lists
    // give its comment, extra info and content type.
    CreateLinksResult createLinksResult = wm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", wc.getResolvedWorkspace(), cs, 
        Collections.singletonList(new URI("http://www.tracker.example")), Collections.singletonList("hi"), Collections.singletonList("hi"), 
        Collections.singletonList("hi"), 
        false, false, null); 
    List<ILink> links2 = createLinksResult.getLinksAdded();
  
    assertTrue(links2.size() == 1);
    
    ProviderFactory providerFactory = (ProviderFactory)repo.getClientLibrary(ProviderFactory.class);
    // With both type ids, findLinks returns both links. Their order is not fixed, so the assertion
    // below accepts either order.
    List<ILink> links3 = ChangeSetLinks.findLinks(providerFactory, cs, new String[] {"com.ibm.team.filesystem.oslc_cm.change_request.change_set", "com.ibm.team.filesystem.workitems.change_set"}, null);
    
    assertTrue(links3.size() == 2);
    assertTrue((links3.get(0).sameItemId(links.get(0)) && links3.get(1).sameItemId(links2.get(0)) ) ||
        (links3.get(1).sameItemId(links.get(0)) && links3.get(0).sameItemId(links2.get(0))));
    
    // Filtering by one type id at a time returns only the link of that type, which shows the
    // filter really separates the two.
    List<ILink> links4 = ChangeSetLinks.findLinks(providerFactory, cs, new String[] {"com.ibm.team.filesystem.workitems.change_set"}, null);
    assertTrue(links4.size() == 1);
    assertTrue(links4.get(0).sameItemId(links.get(0)));
    
    List<ILink> links5 = ChangeSetLinks.findLinks(providerFactory, cs, new String[] {"com.ibm.team.filesystem.oslc_cm.change_request.change_set"}, null);
    assertTrue(links5.size() == 1);
    assertTrue(links5.get(0).sameItemId(links2.get(0)));
  }
  
  public void test_OslcLinkUtil_serializeExtraInfo()  throws Exception {

    // The repository URI and id are serialized into an extra-info string and parsed back through
    // the UNSHARED resolver. The repository that comes back must match on both id and URI.
    String extraInfo = ChangeSetLinks.serializeExtraInfo(repo.getRepositoryURI(), repo.getId());
    ITeamRepository newRepo = OslcLinkUtil.deserializeExtraInfo(extraInfo, IRepositoryResolver.UNSHARED);
    
    assertTrue(newRepo !=null);
    assertEquals(newRepo.getId(), repo.getId());
    assertEquals(newRepo.getRepositoryURI(), repo.getRepositoryURI());
    
  }
  
  public void test_workItemAddBackLink()  throws Exception {
    
    // The factory is namespace-aware, and the element and attribute lookups below use prefixed
    // qualified names such as calm:tracksChanges.
    DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
    factory.setValidating(false);
    factory.setNamespaceAware(true);
    
    DocumentBuilder builder;
    try {
      // A parser configuration failure is wrapped as a TeamRepositoryException, so the test fails
      // with the repository exception type.
      builder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new TeamRepositoryException(e);
    }
    
    // These locals shadow the shared fields, so this test builds a project, workspace, component
    // and change set that belong to it alone.
    BasicProjectHierarchyWithWorkItems basicProject = new BasicProjectHierarchyWithWorkItems(repo, Helper.uniqueName("changesetReasons"));
    
    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
    IWorkspaceConnection wc = wm.createWorkspace(repo.loggedInContributor(), "WorkItemTesting", "", null);
    
    IComponentHandle c1 = wm.createComponent("C1", repo.loggedInContributor(), null);
    wc.addComponent(c1, false, null);
    
    IChangeSetHandle csHandle = wc.createChangeSet(c1, null);
    // The complete change set is fetched because its item id string is the expected value when
    // OSLC SCM URIs are off.
    IChangeSet cs = (IChangeSet) repo.itemManager().fetchCompleteItem(csHandle, 0, null);
    
    // The timestamp makes the comment unique to this run, so the label read back from the server
    // can only match this run's change set.
    String comment = "Some comment " + System.currentTimeMillis();
    
    SCMPlatform.getWorkspaceManager(repo).setComment(csHandle, comment, null);
    
    // This web URL is what the backlink's rdf:resource attribute must equal later.
    URI csResourceUri = OslcLinkUtil.getWebURL(repo, csHandle, wc.getResolvedWorkspace());
    System.out.println(csResourceUri);
    
    // legacy url
    URI legacyCsResourceUri = getLegacyWebURL(repo, csHandle, wc.getResolvedWorkspace());
    System.out.println(legacyCsResourceUri);
    
    IWorkItem workItem = basicProject.createWorkItem();
    
    // The work item's named location, made absolute against the repository URI, is the OSLC
    // resource the backlink is written to.
    Location wiLocation = Location.namedLocation(workItem, repo.getRepositoryURI());
    URI wiResourceUri = wiLocation.toAbsoluteUri();

    // The same repository is passed for both the change set side and the work item side.
    OslcLinkUtil.createOslcCMBacklink(repo, csHandle, wc.getResolvedWorkspace(), repo, wiResourceUri, null);

    // The REST client is built from repo cast to IClientLibraryContext, and it reuses the login
    // for the HTTP GETs below.
    RESTClient client = new RESTClient((IClientLibraryContext)repo);
    Map<String, String> headers = new HashMap<String, String>();
    // The ACCEPT header asks for the OSLC change-request XML form of the work item.
    headers.put("ACCEPT", "application/x-oslc-cm-change-request+xml");
    IHttpAccess.Response response = client.performGET(wiResourceUri, headers, "error message", null);
    response.getResponseHeader("ETag");
    
    Document document;
    try {
      document = builder.parse(response.getResponseStream());
    } catch (SAXException e) {
      throw new TeamRepositoryException(e);
    } catch (IOException e) {
      throw new TeamRepositoryException(e);
    }
    
    // Exactly one tracksChanges element is required. Any other count throws before its collref
    // attribute is read.
    NodeList nodeList = document.getElementsByTagName("calm:tracksChanges");
    
    if (nodeList.getLength() != 1) {
      throw new TeamRepositoryException("Expected 1");
    }
    Element relatedChangeManagementElement = (Element) nodeList.item(0);
    // The collref attribute holds the URI of the collection of change references. It is parsed
    // into a URI, and a malformed value is wrapped and rethrown.
    String collref = relatedChangeManagementElement.getAttribute("oslc_cm:collref");
    URI collrefURI;
    try {
      collrefURI = new URI(collref);
    } catch (URISyntaxException e) {
      throw new TeamRepositoryException(e);
    }
    
    headers = new HashMap<String, String>();
    headers.put("ACCEPT", "application/x-oslc-cm-change-request+xml");
    response = client.performGET(collrefURI, headers, "error message", null);
    
    document = builder.parse(response.getResponseStream());
    
    // Only one backlink was created, so the collection must contain exactly one Reference element.
    NodeList references = document.getElementsByTagName("rtc_cm:Reference");
    assertTrue(references.getLength() == 1);
    
    Element rtc_cmReference = (Element)references.item(0);
    String label = rtc_cmReference.getAttribute("oslc_cm:label");
    String rfd_resource = rtc_cmReference.getAttribute("rdf:resource");
    
    // The reference's label must equal the comment set on the change set, and its rdf:resource
    // must equal the web URL computed earlier.
    assertTrue(comment.equals(label));
    assertTrue(csResourceUri.toString().equals(rfd_resource));
    

    URI rfdResourceUri = new URI(rfd_resource);

    System.err.println("rfdResourceUri: " + rfdResourceUri.toString());
    
    headers = new HashMap<String, String>();
    // The change set resource is fetched again, this time asking for JSON so that its identifying
    // property can be read by key.
    headers.put("ACCEPT", "text/json");
    response = client.performGET(rfdResourceUri, headers, "errorMessage", null);

    JSONObject resultObject = JSONObject.parse(new InputStreamReader(response.getResponseStream()));
    
    System.err.println("resultObject: " + resultObject.toString(true));
    
    String expected, key;
    // The expected id depends on the URI scheme in use. With OSLC SCM URIs, the DC_ID property
    // must equal the change set's relative location segments. Otherwise the itemId property must
    // equal the change set's item id string.
    if (ChangeSetLocationFactory.useOslcScmUris()) {
      expected = SCMLocationUtil.getRelativeItemLocationSegments((IChangeSetHandle)csHandle);
      key = ResourceProperties.PropertyName.DC_ID.getName();
    }
    else {
      expected = SCMLocationUtil.getItemIdString((IChangeSet)cs);
      key = "itemId";
    }
    
    String actual = (String)resultObject.get(key);
    
    assertEquals(expected, actual);
  }
  
  /**
   * Builds a change-set URL from the public URI root, falling back to the repository URI when that
   * root is null. When a workspace is given, the query is "workspace=" followed by the workspace's
   * item location. With a null workspace, the query stays null and the URL carries no workspace.
   */
  public static URI getLegacyWebURL(ITeamRepository repo, IChangeSetHandle changeSet, IWorkspaceHandle workspace) {
    String repoURI = repo.publicUriRoot();
    if (repoURI == null) {
        repoURI = repo.getRepositoryURI();
    }
    String query = null;
    if (workspace != null) {
        Location workspaceLoc = Location.itemLocation(workspace, null);
        query = "workspace=" + workspaceLoc;    //$NON-NLS-1$
    }
    Location changeSetLoc = Location.itemLocation(changeSet, repoURI, query, null);
    return changeSetLoc.toAbsoluteUri();
  }
  
  
  public void test_workItemAddAndRemoveBackLink()  throws Exception {
    BasicProjectHierarchyWithWorkItems basicProject = new BasicProjectHierarchyWithWorkItems(repo, Helper.uniqueName("changesetReasons"));
    
    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
    IWorkspaceConnection wc = wm.createWorkspace(repo.loggedInContributor(), "WorkItemTesting", "", null);
    
    IComponentHandle c1 = wm.createComponent("C1", repo.loggedInContributor(), null);
    wc.addComponent(c1, false, null);
    
    IChangeSetHandle csHandle = wc.createChangeSet(c1, null);
    
    String comment = "Some comment " + System.currentTimeMillis();
    SCMPlatform.getWorkspaceManager(repo).setComment(csHandle, comment, null);
    
    IWorkItem workItem = basicProject.createWorkItem();
    
    Location wiLocation = Location.namedLocation(workItem, repo.getRepositoryURI());
    URI wiResourceUri = wiLocation.toAbsoluteUri();
    
    // The backlink is written first, so that hasOslcCMBacklink has something to find on the first
    // check.
    OslcLinkUtil.createOslcCMBacklink(repo, csHandle, wc.getResolvedWorkspace(), repo, wiResourceUri, null);

    // now check that the backlink exists
    assertTrue(OslcLinkUtil.hasOslcCMBacklink(repo, wiResourceUri, repo, csHandle, wc.getResolvedWorkspace(), null));
    
    // now remove it
    OslcLinkUtil.removeOslcCMBacklink(repo, csHandle, repo, wiResourceUri, null);
    
    // and check that it got removed
    assertTrue(!OslcLinkUtil.hasOslcCMBacklink(repo, wiResourceUri, repo, csHandle, wc.getResolvedWorkspace(), null));
  }
  
  /**
   * Serializes a DOM node to text with a Transformer made without a stylesheet, which copies the
   * tree to the StringWriter unchanged.
   */
  public static String xmlNodeToString(Node node) throws Exception {
    Source source = new DOMSource(node);
    StringWriter sw = new StringWriter();
    Result result = new StreamResult(sw);
    TransformerFactory factory = TransformerFactory.newInstance();

    Transformer transformer = factory.newTransformer();
    transformer.transform(source, result);
    return sw.getBuffer().toString();
  }
}
