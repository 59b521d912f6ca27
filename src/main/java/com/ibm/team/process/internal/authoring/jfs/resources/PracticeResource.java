/*
 * Serves a single practice over HTTP on top of the shared base resource handler: POST adds a new
 * practice element, while PUT and DELETE go through the base flow with practice-specific hooks. A
 * POST reads the practice document and its ETag, picks the grouping or structure presentation to
 * attach to, and lets the base class store the posted element. It then writes a reference to that
 * element back into the practice and waits until the index reflects the update. The overridden
 * hooks supply storage and front-side URLs, load practices, render previews and compute an edit
 * location. They also prune dropped element references on partial update and detach a deleted
 * practice from its process description.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.StringUtils;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.HttpHelper;
import com.ibm.team.process.internal.authoring.jfs.util.Practice;
import com.ibm.team.process.internal.authoring.jfs.util.PracticeElement;
import com.ibm.team.process.internal.authoring.jfs.util.PreviewBuilder;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.util.ResourceUtil;
import com.ibm.team.process.internal.authoring.jfs.util.URIString;
import com.ibm.team.process.internal.authoring.jfs.views.HierarchyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PracticeResource extends BaseResource {
    
    private static final String PRACTICE_GIF_PATH = "/web/com.ibm.team.process.authoring.web/graphics/icons/practice_obj.gif"; //$NON-NLS-1$
    
    public PracticeResource(IJfsClientFactory jfsClientFactory) {
        super(jfsClientFactory);
    }

    /**
     * Builds a client for this request and delegates to the overload that takes one, so callers
     * that already hold a client can reuse it.
     */
    @Override
    public void post(String relativeUri, HttpServletRequest request,
            HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        post(relativeUri, request, response, context, jfsClient);

    }
  
    
    /**
     * Requires an ETag header and answers 400 when it is absent or empty, before anything is read
     * or stored. The order of steps matters: the target element and the practice ETag are fetched
     * first, then the body is parsed and stored, and only afterwards is the practice document
     * rewritten with a reference to the new element.
     */
    public void post(String relativeUri, HttpServletRequest request,
            HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {  
        String eTagStr = request.getHeader("ETag"); 
        if(eTagStr == null || StringUtils.isEmpty(eTagStr)) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            writePlainTextResponse(response, Messages.getClientString("BaseResource.1")); //$NON-NLS-1$
            return;
        }
        // Only the first space-separated token is used; for example "e1 e2" yields "e1", which is
        // later compared with the practice's current ETag.
        String[] eTags = eTagStr.split(" ");
        String providedETag = eTags[0];
        // Optional grouping ID; when it is absent, the element goes into the practice's structure
        // presentation. The practice ID that follows is the text after the last '/', so
        // "practices/p1" gives "p1", and a URI without '/' is used whole.
        String groupingID = request.getParameter("g");         
        // Practice ID
        String practiceId = relativeUri.substring(relativeUri.lastIndexOf('/') + 1);
        // Receives the practice's ETag header from getTargetElement, which is how that value gets
        // back to this method.
        List<Header> headers = new ArrayList<Header>();
        Element targetElement = getTargetElement(practiceId, groupingID, jfsClient, headers);
        // Null results only from a grouping ID that is missing from the practice or contains a
        // quote, and is answered as 404.
        if (targetElement == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            writePlainTextResponse(response, Messages.getClientString("PracticeResource.0")); //$NON-NLS-1$
            return;
        }
        
        Document doc = null;
        try {
            // parse the posted document
            doc = XmlUtil.getXmlDocument(request.getInputStream());
        } catch (Exception exception) {
            // Any exception from parsing the body, not only XML errors, is reported as 400
            // together with the exception message.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            writePlainTextResponse(response, NLS.bind(Messages.getClientString("PracticeResource.1"), exception.getMessage()));  //$NON-NLS-1$
            return;
        }

        // get security context from belonging Practice Library
        String securityContext = QueryHelper.getSecurityContext(jfsClient.getPracticeStorageURL() + '/' + practiceId, jfsClient);

        // make sure that the posted element is owned by the Practice given in the URL 
        PracticeElement.setOwnerURL(doc, jfsClient.getPracticeStorageURL() + '/' + practiceId);
        
        // The base post stores the parsed document under the practice's security context. The
        // first returned entry is taken as the created practice element, and all entries
        // contribute their ETags to the response header later.
        List<ResourceInfo> createdResourceInfos = doPost(relativeUri, request, response, context, jfsClient, doc, securityContext);
        if (createdResourceInfos == null) return;//pre processing failed or in error case
        
        // get the created practice element
        ResourceInfo modelResourceInfo = createdResourceInfos.get(0);
        String practiceElementURL = modelResourceInfo.getUrl();
        String eTag = null;
        // Picks out the practice ETag that was captured while loading the target element.
        for(Header header : headers) {
            if("ETag".equals(header.getName())) {
                eTag = header.getValue();
                break;
            }
        }
        // Compares the client's first ETag with the practice's current one and sets 417 when they
        // differ.
        if(!providedETag.equals(eTag)) {
            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        }
        // add the created practice element to the parent practice
        String lastModified = addToPracticePresentation(practiceId, targetElement, practiceElementURL, request, response, eTag, jfsClient, createdResourceInfos);
        
        // wait/block until the newly created practice element has been indexed,
        // so that subsequent operations (e.g. retrieving the created practice element) return the right result
        QueryHelper.waitForIndexUpdate(jfsClient.getPracticeStorageURL() + '/' + practiceId, jfsClient, lastModified);
        
        // The Location header carries the front-side form of the storage URL; the new-UUID map is
        // written to the response and then cleared.
        response.setStatus(HttpServletResponse.SC_CREATED);
        response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(practiceElementURL));
        writeNewUUIDsToResponse(modelResourceInfo.getNewUuidMap(), response);
        modelResourceInfo.getNewUuidMap().clear();
    }
    
    /**
     * Returns the DOM element to which the new created practice element will be added.
     * 
     * @param practiceId ID of the Practice where a new practice element will be added
     * @param groupingID ID of the grouping used to group the new practice element if specified in request URL
     * @param jfsClient JFS Client used to access the Practice
     * @param headers a header {@link List} to which the ETag header of the Practice is added
     * @return the grouping element of the specified practice with the given grouping ID (or null if not found),
     *         or, if no grouping ID is given, the structure presentation element of the practice,
     *         which is created if missing.
     * @throws ProcessAuthoringException
     */
    public Element getTargetElement(String practiceId, String groupingID, AbstractProcessAuthoringJfsClient jfsClient, List<Header> headers)
        throws ProcessAuthoringException {
        String practiceUrl = jfsClient.getPracticeStorageURL() + '/' + practiceId;
        // Loads the practice XML. The ETag header is read before finalizeResponse releases the
        // response, and it is added to the list even when absent, as null.
        HttpResponse getResponse = jfsClient.getResponse(practiceUrl);
        checkResponse(getResponse, jfsClient);
        String xml = jfsClient.getResponseString(getResponse);  
        Header header = getResponse.getFirstHeader("ETag");
        jfsClient.finalizeResponse(getResponse);
        headers.add(header);
        // The returned element belongs to this parsed document, so later edits in
        // addToPracticePresentation reach it through its owner document.
        Document doc = XMLHelper.constructDocument(xml);
        
        if (groupingID != null) {
            // a quote cannot be part of a valid ID and would alter the query
            if (groupingID.indexOf('\'') >= 0) {
                return null;
            }
            // Searches every depth under each presentation for a grouping with that rdf:ID; zero
            // matches give null, one gives the element, and more than one is an error.
            IterableNodeList list = XMLHelper.query(doc, "/jtp:Practice/jtp:presentations/jtp:presentation//jtp:grouping[@rdf:ID='" + groupingID + "']", PracticeElement.namespaceContext);    //$NON-NLS-1$ //$NON-NLS-2$
            if(list == null || list.getLength() <= 0) {
                return null; // groupingID not found in the practice
            } else if(list.getLength() == 1) {
                return (Element) list.item(0);
            } else {
                throw new ProcessAuthoringException(Messages.getClientString("PracticeResource.2")); // more than one groupingID found in the practice
            }
        } else {
            // Returns the first presentation, in document order, whose type attribute is
            // "structure".
            IterableNodeList list = XMLHelper.query(doc, "/jtp:Practice/jtp:presentations//jtp:presentation", PracticeElement.namespaceContext);
            for(Node node : list) {
                Element element = (Element) node;
                String type = element.getAttribute("type");
                if ("structure".equals(type)) {
                    return element;
                }
            }
            
            // No presentation element is found, create one
            list = XMLHelper.query(doc, "/jtp:Practice/jtp:presentations", PracticeElement.namespaceContext);
            Node presentations = list.item(0);
            // The new presentation exists only in memory and is created without a namespace; it is
            // persisted when addToPracticePresentation serializes the whole document.
            Element presentation = doc.createElement("presentation");
            presentation.setAttribute("type", "structure");
            presentations.appendChild(presentation);
            return presentation;
        }
    }
    
    /**
     * Adds a reference to the new practice element in two places: as a direct child of the
     * practice root and, as a deep copy, inside the target grouping or presentation. The whole
     * document is then written back to the practice with the ETag read earlier, the response ETag
     * header is set, and the Last-Modified value of the update is returned for the index wait.
     */
    public String addToPracticePresentation(String practiceId, Element targetElement, String practiceElementURL, HttpServletRequest request, HttpServletResponse response, String eTag,
            AbstractProcessAuthoringJfsClient jfsClient, List<ResourceInfo> createdResourceInfos) throws ProcessAuthoringException  {
        Document doc = targetElement.getOwnerDocument();
        Element element = doc.createElement("element");
        // The reference is an rdf:resource attribute in the RDF namespace holding the storage URL
        // of the created element.
        element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", practiceElementURL);
        doc.getDocumentElement().appendChild(element);
        
        // A clone is needed because a DOM node has only one parent; appending the same node again
        // would move it away from the root.
        targetElement.appendChild(element.cloneNode(true));
        
        // update the Practice resource
        String content;
        // Failures in serialization and in the update call are both rethrown wrapped in
        // ProcessAuthoringException.
        HttpResponse updateResponse = null;
        try
        {
            // Get the XML
            content = XmlUtil.toXML(doc);
        }
        catch (IOException e)
        {
            throw new ProcessAuthoringException(e);
        }
        try 
        {
            String securityContext = null;// Practice don't need security context
            updateResponse = jfsClient.updateResponse(jfsClient.getPracticeStorageURL() + '/' + practiceId, "application/rdf+xml", securityContext, content, null, eTag);
        } catch (Exception e1) {
            throw new ProcessAuthoringException(e1);
        }
        checkResponse(updateResponse, jfsClient);
        // The practice's new ETag replaces the one passed in and is placed last in the header.
        eTag = updateResponse.getFirstHeader("ETag").getValue();
        // Created resources' ETags come first, in list order and each followed by a space, then
        // the practice's new ETag. For two created resources with ETags "a" and "b" and practice
        // ETag "p", the header is "a b p".
        StringBuilder eTags = new StringBuilder();
        for(ResourceInfo resourceInfo : createdResourceInfos) {
            eTags.append(resourceInfo.getETag()).append(' ');
        }
        eTags.append(eTag);
        response.setHeader("ETag", eTags.toString());
        // This Last-Modified value is what the caller waits for in the index.
        Header header = updateResponse.getFirstHeader("Last-Modified");
        return header.getValue();
    }
    
    @Override
    protected String getStorageURL(AbstractProcessAuthoringJfsClient jfsClient) {
        return jfsClient.getPracticeStorageURL();
    }
    
    @Override
    public void put(String relativeUri, HttpServletRequest request,
            HttpServletResponse response, Object context) throws ProcessAuthoringException {
        doPut(relativeUri, request, response, context);
    }
    
    /**
     * Besides the base entries, reports the IDs registered under the "grouping" key as a
     * "newGroupings" JSON array; nothing is added when that key is absent.
     */
    @Override
    protected void writeNewUUIDs(Map<String, List<String>> newUuidMap, JSONObject json) {
        super.writeNewUUIDs(newUuidMap, json);
        List<String> uuidList = newUuidMap.get("grouping");
        if (uuidList != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(uuidList);
            json.put("newGroupings", jsonArray);
        }
    }

    /**
     * Builds a Practice from the posted document; an HTTP error keeps its status code by being
     * rethrown as ServiceException.
     */
    @Override
    protected PracticeElement createPracticeElementForPUT(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        try {
            return new Practice(doc, jfsClient);
        } catch (HttpResponseException e) {
            throw new ServiceException(e.getMessage(), e, e.getStatusCode());
        }
    }
    
    /**
     * Loads a practice by ID in the requested language, mapping HTTP errors to ServiceException
     * with their status code.
     */
    @Override
    protected PracticeElement loadPracticeElement(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException {
        try {
            return new Practice(resourceId, jfsClient, lang);
        } catch (HttpResponseException e) {
            throw new ServiceException(e.getMessage(), e, e.getStatusCode());
        }
    }
        
    /**
     * Lists all storage resource URLs that belong to the practice; HTTP errors keep their status
     * code.
     */
    @Override
    protected List<String> getStorageResourceURLs(String resourceId, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException
    {
        try {
            return QueryHelper.getAllStorageResourceURLsOfPractice(resourceId, jfsClient);
         } catch (HttpResponseException e) {
             throw new ServiceException(e.getMessage(), e, e.getStatusCode());
         }
    }

    @Override
    protected String getIconURL(HttpServletRequest request, Object context) {
        // Joins the server domain, the servlet context path and the fixed icon path.
        return getServerDomain(request) + request.getContextPath() + PRACTICE_GIF_PATH;
    }
    
    @Override
    protected String getFrontSideURL(AbstractProcessAuthoringJfsClient jfsClient) {
        return jfsClient.getPracticeFrontSideURL();
    }
    
    @Override
    protected void renderPreview(HttpServletResponse response, PracticeElement element, String type) throws ProcessAuthoringException {
        // Renders the element's XML as an HTML preview of the given type and returns it with
        // status 200 as UTF-8 HTML.
        String renderedHTML = PreviewBuilder.renderPracticePreview(element.toXML(), type);
        response.setStatus(HttpServletResponse.SC_OK);
        writeXmlResponse(response, renderedHTML, "text/html;charset=UTF-8");
    }   
    /**
     * Works out the authoring-client location for editing the practice. It returns null when the
     * practice has no hierarchy, when it belongs to a process description whose ID is unknown, or
     * when the owner does not answer with 307. Any failure, including a missing fronting base URL,
     * reaches the caller wrapped in a new ProcessAuthoringException.
     */
    @Override
    protected String getResourcePresentation(String resourceId, AbstractProcessAuthoringJfsClient jfsClient)
            throws ProcessAuthoringException {
        try {
            HierarchyView hierarchy = QueryHelper.getPracticeHierarchy(resourceId, jfsClient);
            String location = null;
            if (hierarchy == null) {
                return location;
            }
            // Shared practices and practices owned by a practice library are edited in this
            // application, so a fronting base URL is required.
            if(hierarchy.isShared() || jfsClient.isPracticeLibrary(hierarchy.getDescriptionOwner())) {
                String frontingApplicationBaseURL = jfsClient.getFrontingApplicationBaseURL();
                if (frontingApplicationBaseURL == null) {
                    throw new ProcessAuthoringException(Messages.getClientString("PracticeElementResource.0")); //$NON-NLS-1$
                } 
                // For fronting base "B" and resource "p1" the location is
                // B/authoring#action=com.ibm.team.process.authoring.editPractice&resource=B/process-authoring/practices/p1.
                if (hierarchy.isPracticeShared()) {
                    String practiceURL = frontingApplicationBaseURL + "/" + "process-authoring" + "/" + "practices";    //$NON-NLS-1$ //$NON-NLS-2$
                    location = frontingApplicationBaseURL
                            + "/authoring#action=com.ibm.team.process.authoring.editPractice&resource=" //$NON-NLS-1$
                            + practiceURL + "/" + resourceId; //$NON-NLS-1$
                    return location;
                } else {
                    // Otherwise the practice is opened inside its process description editor,
                    // using the last path segment of the description URL as the description ID.
                    String processDescriptionURL = jfsClient.getURIConverter().getFrontSideBaseURL() + "descriptions";            //$NON-NLS-1$
                    if(hierarchy.getProcessDescription() != null) {
                        String processDescriptionId = hierarchy.getProcessDescription().substring(
                                hierarchy.getProcessDescription().lastIndexOf('/') + 1);
                        location = frontingApplicationBaseURL
                                + "/authoring#action=com.ibm.team.process.authoring.editProcessDescription&resource=" //$NON-NLS-1$
                                + processDescriptionURL + '/' + processDescriptionId + "&practiceId=" + resourceId; //$NON-NLS-1$
                    }
                    return location;
                }
            } else {
                // Any other owner is asked with GET. The Location of a 307 redirect is extended
                // with the editor tab and the practice ID, and any other status falls through to
                // null.
                HttpResponse response = jfsClient.getOrHeadResource(hierarchy.getDescriptionOwner(), "*/*", null, HttpConstants.HttpMethod.GET);
                if (response.getStatusLine().getStatusCode() == HttpServletResponse.SC_TEMPORARY_REDIRECT) {
                    Header header = response.getFirstHeader("Location");
                    location = header.getValue() + "&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor&practiceId=" + resourceId; //$NON-NLS-1$
                    return location;
                }
            }
        } catch (Exception e) {
            throw new ProcessAuthoringException(e);
        } 
        return null;
    }

    @Override
    protected void mergeModelsOnPartialUpdate(Document doc, PracticeElement element,
            String elementURI, AbstractProcessAuthoringJfsClient jfsClient, Collection<String> deletePracticeElementUrls,
            Collection<String> textPropertiesToRemove) throws ProcessAuthoringException {
        // After the base merge, works out which element references the update drops, but only when
        // the updated practice carries a structure presentation. The old references are the
        // element URLs the query currently returns for the practice; if there are none, nothing
        // more is done.
        super.mergeModelsOnPartialUpdate(doc, element, elementURI, jfsClient, deletePracticeElementUrls, textPropertiesToRemove);
        
        // Delete the practice element references from the old presentation structure 
        Element root = doc.getDocumentElement();
        Element newPresentation = (Element) element.getPresentationElementMap().get("structure");
        if (newPresentation != null) {
            List<String> practiceElementList = null;
            try {
                String practiceId = HttpHelper.getResourceId(elementURI);
                practiceElementList = QueryHelper.getPracticeElementURLs(practiceId, jfsClient);
            } catch (HttpResponseException e) {
                throw new ProcessAuthoringException(e);
            }
            if (practiceElementList == null || practiceElementList.size() == 0)
                return;
            // With model properties present, every old URL not listed under the "element"
            // property, whether that is one URIString or a list of them, is queued for deletion.
            if (!element.getModelPropertyMap().isEmpty()) {
                for (String oldUrl : practiceElementList) {
                    boolean isExist = false;
                    // element references of the updated practice
                    Object obj = element.getModelPropertyMap().get("element");
                    if(!(obj instanceof URIString)) {
                        List<URIString> lst = (List<URIString>)obj;
                        for (URIString urlString : lst) {
                        if (oldUrl.equals(urlString.getUri())) {
                            isExist = true;
                            break;
                            }
                        }
                    }else                    
                    {
                    URIString urlString = (URIString)obj;                                          
                    if (oldUrl.equals(urlString.getUri())) {
                    isExist = true;                               
                    }           
                  }
                    if (!isExist)
                        deletePracticeElementUrls.add(oldUrl);
                }
            } else {
                // Without model properties, all element children of the root are removed from the
                // document and every old URL is queued for deletion.
                String xpath = "/jtp:" + element.getDocumentRootTag() + '/'
                        + "jtp:element";
                IterableNodeList nodeListToBeDeleted = XMLHelper.query(doc, xpath, PracticeElement.namespaceContext);
                if(nodeListToBeDeleted != null && nodeListToBeDeleted.getLength() != 0) {
                    int length = nodeListToBeDeleted.getLength();
                    for (int j = 0; j < length; j++) {
                        root.removeChild(nodeListToBeDeleted.item(j));
                    }
                }
                
                deletePracticeElementUrls.addAll(practiceElementList);
            }
        }
    }
    
    /**
     * Delete practice and its resolved resources and remove practice reference 
     * from process description if its referenced
     */
    @Override
    protected int deleteResources(String resourceId, List<String> storageResourceURLs,
            HttpServletRequest request, HttpServletResponse response, Object context,
            AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // When the practice sits under a process description, an ETag header is required, and
        // without it the call answers 400 before anything is deleted.
        HierarchyView hierarchyView = QueryHelper.getPracticeHierarchy(resourceId, jfsClient);
        if (hierarchyView != null && hierarchyView.getProcessDescription() != null) {
            String eTag = request.getHeader("ETag"); 
            if (eTag == null || StringUtils.isEmpty(eTag)) {          
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                writePlainTextResponse(response, Messages.getClientString("BaseResource.1")); //$NON-NLS-1$
                return HttpServletResponse.SC_BAD_REQUEST;
            }
        }
        int ret = super.deleteResources(resourceId, storageResourceURLs, request, response, context, jfsClient);
        // The description reference is removed only after the base delete returned 200, and the
        // headers that removal returns are copied onto the response.
        if(ret == HttpServletResponse.SC_OK && hierarchyView != null && hierarchyView.getProcessDescription() != null) {
            String practiceUrl = getStorageURL(jfsClient) + '/' + resourceId;
            Map<String, String> headers = ResourceUtil.deletePracticeReference(
                    hierarchyView.getProcessDescription(), practiceUrl, jfsClient);
                for(Map.Entry<String, String> entry : headers.entrySet()) {
                    response.setHeader(entry.getKey(), entry.getValue());
                }
        }
        return ret;
    }
}
