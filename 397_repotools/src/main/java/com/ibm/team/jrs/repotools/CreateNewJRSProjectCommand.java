/*
 * Creates a named project area on the default JRS process, then stores three empty Atom
 * collections owned by it: comments, tags and private bookmark lists. execute saves the project
 * area and initializes it if needed before any collection is built, because each collection takes
 * the saved area's name and item id. Each feed template is parsed and checked to hold no entries.
 * A reduced copy of the parsed document is then made, and both documents are stored as content on
 * a new collection item. Logout always runs, and a repository error while saving a collection is
 * printed and does not change the returned code.
 */
package com.ibm.team.jrs.repotools;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.xml.XPathExpressions;
import com.ibm.team.jrs.service.internal.util.ContentTypes;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repotools.rcp.AbstractCommand;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Timestamp;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CreateNewJRSProjectCommand extends AbstractCommand {

  public final static String OPTION = "-createProject";

  /**
   * Returned whenever execute reaches its end, including after a collection failed to save; 701 is
   * returned only when the database is absent.
   */
  static final int RC_CREATED = 700;

  static final int RC_NOT_CREATED = 701;
  
 
  /**
   * Collections are stored with the feed content type; readXmlFrom only uses it to choose "Feed"
   * or "Entry" in its messages.
   */
  public static final String CONTENT_TYPE_COLLECTION        = ContentTypes.CT_APP_ATOM_FEED;
  public static final String CONTENT_TYPE_ENTRY             = ContentTypes.CT_APP_ATOM_ENTRY;
  
  
 
  
  /**
   * Comments feed template with no entry elements, which validateFeedInput requires; its naming
   * policy sets a fail clash policy and entry and media paths built from {1}.
   */
  public static String NEW_COMMENTS_FEED = 
      "<feed xmlns=\"http://www.w3.org/2005/Atom\">"+
      "<id/>"+                            
      "<updated/>"+
      "<title>comments</title>"+
      "<author>"+
      "<name>System</name>"+
      "</author>"+
      "<jrs:memberNamingPolicy xmlns:jrs=\"http://galbenia.net/xmlns/v0.6\" scheme=\"name-strict\">"+
      "<jrs:clashPolicy scheme=\"fail\"/>"+ 
      "<jrs:entryPath>{1}.entry</jrs:entryPath>"+
      "<jrs:mediaPath>{1}</jrs:mediaPath>"+
      "</jrs:memberNamingPolicy>\r\n "+
      "</feed>";
  
  /**
   * Tags feed template, with a naming policy that only declares its scheme.
   */
  public static String NEW_TAGS_FEED = 
      "<feed xmlns=\"http://www.w3.org/2005/Atom\">"+
      "<id/>"+                            
      "<updated/>"+
      "<title>tags</title>"+
      "<author>"+
      "<name>System</name>"+
      "</author>"+
      "<jrs:memberNamingPolicy xmlns:jrs=\"http://galbenia.net/xmlns/v0.6\" scheme=\"UUID-rfc4122\">"+
      "</jrs:memberNamingPolicy>\r\n "+
      "</feed>";      
  
  /**
   * Private bookmarks template; unlike the others, it declares the jrs namespace on the feed
   * element and adds a jurisdiction management element.
   */
  public static String NEW_PRIVATE_BOOKMARKS_FEED = 
      "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:jrs=\"http://galbenia.net/xmlns/v0.6\">"+
      "<id/>"+                            
      "<updated/>"+
      "<title>Private Bookmarks</title>"+
      "<author>"+
      "<name>System</name>"+
      "</author>"+
      "<jrs:memberNamingPolicy scheme=\"UUID-rfc4122\">"+
      "<jrs:clashPolicy scheme=\"unique-suffix\"/>"+ 
      "<jrs:entryPath>{1}</jrs:entryPath>"+
      "<jrs:mediaPath>rrc_prbk{1}</jrs:mediaPath>"+
      "</jrs:memberNamingPolicy>"+
      "<jrs:jurisdictionManagement scheme=\"multiple\"/>"+ 
      "</feed>";
  
  private IProcessServerService getProcessService() {
    return (IProcessServerService) getService(IProcessServerService.class);
  }

  /**
   * Gets the mutable version of the given process definition.
   * 
   * @param processId
   *          The process ID, such as "com.ibm.team.apt.process"
   * @return The mutable version.
   * @throws TeamRepositoryException
   */
  protected IProcessDefinition getMutableProcessDefinition(String processId)
      throws TeamRepositoryException {
    // Returns a working copy so the definition can be set on the new project area; returns null
    // when no definition has the given id.
    IProcessService service = getProcessService();
    IProcessDefinition processDefinition = service.findProcessDefinition(
        processId, null);
    if (processDefinition != null) {
      return (IProcessDefinition) processDefinition.getWorkingCopy();
    }
    return null;
  }

  @Override
  protected int execute() throws Exception {
    boolean databaseExists = databaseExists();
    if (!databaseExists) {
      logDatabaseDoesNotExistMessage();
      return RC_NOT_CREATED;
    }

    try {
      // required - once we do an operation on the actual database, we
      // must establish a connection to it
      login();

      // required to start up the services that we may contact
      TeamServiceRegistry.INSTANCE.start();

      // A fresh item is turned into a working copy below before the process definition is set and
      // the item is saved.
      IProjectArea projectArea = (IProjectArea) IProjectArea.ITEM_TYPE.createItem();
      
      projectArea.setName(getParameter(JRSRepotoolsConstants.PROJECTNAME_ARGUMENT));
      
      // Looked up by this fixed process id.
      IProcessDefinition processDefinition = getMutableProcessDefinition("com.ibm.team.jrs.defaultprocess");
      IProcessService processService = getProcessService();

      projectArea = (IProjectArea) projectArea.getWorkingCopy();
      projectArea.setProcessDefinition(processDefinition);

      IItemsResponse saveResponse = processService
          .saveProcessItem(projectArea);
      // The saved item from the response replaces the local copy, so later steps see the stored
      // state.
      projectArea = ((IProjectArea) saveResponse.getFirstClientItem());

      // Initialization runs only when the saved area reports that it is not yet initialized, and
      // its response again replaces the local copy.
      if (!projectArea.isInitialized()) {
        saveResponse = getProcessService().initializeProjectArea(
            projectArea, null);
        projectArea = (IProjectArea) saveResponse.getFirstClientItem();
      }
      
      IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
      
      // Only TeamRepositoryException is caught here. A collection that fails stops the collections
      // after it, but the project area stays saved.
      try {
      // For a project named Alpha this builds the collection at uri "Alpha/comments" with title
      // "AlphaComments Collection".
      AtomCollection comments = createFeed(NEW_COMMENTS_FEED, "Comments", projectArea,projectArea.getName()+"/comments");
      itemService.saveItem(comments);
      
      AtomCollection tags = createFeed(NEW_TAGS_FEED, "Tags", projectArea,projectArea.getName()+"/tags");
      itemService.saveItem(tags);
      
      AtomCollection privateBookmarks = createFeed(NEW_PRIVATE_BOOKMARKS_FEED, "Private Bookmark Lists", projectArea,projectArea.getName()+"/privateBookmarkLists");
      itemService.saveItem(privateBookmarks);
      
      } catch(TeamRepositoryException ex){
        ex.printStackTrace();
      }
    } finally {
      logout();
    }

    return RC_CREATED;
  }
  /**
   * Parses and validates the template, then wraps it in a new collection item; nothing is saved
   * here.
   */
  private AtomCollection createFeed(String feed, String title,
      IProjectArea projectArea, String uri) throws IOException,
      TeamRepositoryException {
    Document feedDoc = validateFeedInput(feed);
    AtomCollection collection = createCollection(title, projectArea, feedDoc,uri);
    return collection;
  }
  private AtomCollection createCollection(String feedTitle,
      IProjectArea projectArea, Document feedDoc,String uri) throws IOException,
      TeamRepositoryException {
    String projectName = projectArea.getName();
    // Parts are joined with no separator, so "Alpha" and "Tags" give "AlphaTags Collection".
    String title = projectName+feedTitle+" Collection";

    IContentService contentService = (IContentService) getService(IContentService.class);
    // The reduced document is built from the parsed feed, and both documents are then stored as
    // UTF-8 content with the feed content type.
    Document shreddedDoc = shredFeedDocument(feedDoc);
    IContent content = XmlResourceUtil.createContentFor(feedDoc, "UTF-8",
        CONTENT_TYPE_COLLECTION, contentService);
    IContent shreddedContent = XmlResourceUtil.createContentFor(
        shreddedDoc, "UTF-8", CONTENT_TYPE_COLLECTION, contentService);

    // Create the collection object
    AtomCollection p = (AtomCollection) JrsFactory.eINSTANCE
       .createAtomCollection();
    // All fields are set on the working copy, and the working copy is what the caller saves.
    AtomCollection workingCopy = (AtomCollection) p.getWorkingCopy();
    
    // Each call makes a new random item id, so running the command again creates new collection
    // items.
    UUID id = UUID.generate();
    workingCopy.setItemId(id);
    workingCopy.setUri(uri);
    workingCopy.setContentType(CONTENT_TYPE_COLLECTION);
    workingCopy.setTitle(title);
    workingCopy.setContent(content);
    workingCopy.setShreddedContent(shreddedContent);
    workingCopy.setUpdated(new Timestamp(System.currentTimeMillis()));
    // The owner is recorded both as a path under /jazz/projects/ built from the project name and
    // as the project area's item id.
    workingCopy.setOwningTeamArea("/jazz/projects/" + projectName);
    workingCopy.setOwningTeamAreaItemId(projectArea.getItemId());
    return workingCopy;
  }
  /**
   * Visits only the direct children of the document, not the children of the feed element.
   */
  private Document shredFeedDocument(Document originalDocument)
      throws TeamRepositoryException {
    Document newDocument = null;
    try {
      newDocument = DocumentBuilderFactory.newInstance()
          .newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new TeamRepositoryException(e);
    }
    NodeList children = originalDocument.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node node = children.item(i);
      if (node instanceof Element) {
        Element element = (Element) node;
        // An element is copied only when it is in the Atom namespace and is not id, author or
        // updated; any other element at this level is dropped.
        if ("http://www.w3.org/2005/Atom".equals(element.getNamespaceURI())) {
          String tagName = element.getTagName();
          if (tagName.equals("id") || tagName.equals("author")
              || tagName.equals("updated")) {
            continue; // skip
          }
          // A link is skipped only when its rel attribute is self or edit; a link with any other
          // rel is copied.
          if (tagName.equals("link")) {
            String rel = element.getAttribute("rel");
            if ("self".equals(rel) || "edit".equals(rel)) {
              continue;
            }
          }
          Element newElement = (Element) element.cloneNode(true);
          newDocument.appendChild(newElement);
        }
      } else {
        // A node that is not an element, such as a comment, is deep-cloned, adopted by the new
        // document and appended.
        Node newNode = node.cloneNode(true);
        newDocument.adoptNode(newNode);
        newDocument.appendChild(newNode);
      }
    }
    return newDocument;
  }
  private Document validateFeedInput(String feed)
      throws IOException, TeamRepositoryException {
    // Parse the xml into a document object
    Document feedDoc = readXmlFrom(feed, CONTENT_TYPE_ENTRY);

    // Validate that it is a feed doc and that it has no entries
    Element feedElement = feedDoc.getDocumentElement();
    // A missing root element or one not named "feed" is rejected with the error below.
    if (feedElement != null && feedElement.getTagName().equals("feed")) {
      String prefix = "atom:";
      // With no namespace on the root, the XPath uses bare names; otherwise it uses the "atom:"
      // prefix, so "/atom:feed/atom:entry" becomes "/feed/entry".
      if (feedElement.getNamespaceURI() == null
          || "".equals(feedElement.getNamespaceURI())) {
        prefix = "";
      }

      XPathExpression expr = XPathExpressions.getExpression("/"+prefix+"feed/"+prefix+"entry");
      NodeList nodes;
      try {
        nodes = (NodeList) expr.evaluate(feedElement, XPathConstants.NODESET);
      } catch (XPathExpressionException e) {
        throw new TeamRepositoryException(e);
      }
      // Any match means the feed carries at least one entry, which is refused.
      if (nodes.getLength() != 0) {
        
        throw new TeamRepositoryException("This server will not accept feeds that contain entries. All entries must be submitted via a POST to a collection.");
     
      }
    } else {
      
      throw new TeamRepositoryException("A valid Feed document must be submitted for content-type: "+CONTENT_TYPE_COLLECTION);
      
    }
    return feedDoc;

  }
  private Document readXmlFrom(String feed, String contentType) throws IOException,
      TeamRepositoryException {
    // Callers here pass the entry type, so messages name an "Entry" document.
    String type = contentType.equals(CONTENT_TYPE_COLLECTION) ? "Feed" : "Entry";
    Document doc = null;
    try {
      // The string is turned into bytes with the platform default charset before parsing.
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(feed.getBytes()));
    } catch (SAXException e) {
      // Malformed XML becomes a TeamRepositoryException with this message, and the parser's own
      // exception is not attached.
      throw new TeamRepositoryException("An well-formed Atom " + type + " document is required on PUT for "+ contentType + " content type.");  
    } catch (ParserConfigurationException e) {
      throw new TeamRepositoryException(
          e);
    }
    // A null document from the parser is also reported as an error, so callers never receive null.
    if (doc == null) {
      throw new TeamRepositoryException(  "An Atom " + type + " document is required on PUT for "
              + contentType + " content type.");  
    }
    return doc;
  }
}
