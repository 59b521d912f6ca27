/*
 * Serves single attachments over GET, DELETE and HEAD by splitting the relative URI on slashes and
 * choosing between two forms. A two-segment attachments/{id} URI maps straight onto the attachment
 * storage URL. A practices/{uuid}/attachments/{path} URI is resolved through an index query on the
 * owning practice and the path. For the first form, GET rewrites storage URIs in the returned RDF
 * to front-side URIs and adds created and creator values from the index, while for the second form
 * GET streams the stored content back. DELETE gathers the attachment records together with their
 * content URLs and passes them to deleteResources in one call.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.IURIConverter;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.AttachmentView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Handles attachment resources. 2 cases to consider: <br>
 * 1 - /attachments/{uuid} - reads directly a Jazz attachment and generate a valid front end URL<br>
 * 2 - /practices/{uuid}/attachments/{path} - reads from jfs using to the attachment path and generate the result
 *
 */
public class AttachmentResource extends BaseResource {

    public AttachmentResource(IJfsClientFactory jfsClientFactory) {
        super(jfsClientFactory);
    }

    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
            throws ProcessAuthoringException {
        // For example "attachments/abc" splits into two parts and takes the first branch,
        // "practices/p1/attachments/x.png" splits into four and takes the second, and anything
        // else, such as "attachments/abc/def", ends in 400.
        String[] queryPart = relativeUri.split("/"); //$NON-NLS-1$
        if (queryPart.length == 2 && queryPart[0].equals("attachments")) { //$NON-NLS-1$
            String id = queryPart[1];
            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
            String url = jfsClient.getAttachmentStorageURL() + '/' + id;
            // Attachments owned by a library require the shared-read license to be asserted before
            // the storage fetch.
            if (QueryHelper.isLibraryOwned(url, jfsClient)) {
                jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
            }
            HttpResponse httpResponse = jfsClient.getResponse(url);
            // When isResponseOK rejects the storage response, the handler returns without writing
            // any status or body of its own.
            if (!isResponseOK(httpResponse, jfsClient, response)) {
                return;
            }

            String xml = jfsClient.getResponseString(httpResponse);
            // The body is already held as a string, so the storage response is released before the
            // XML is parsed and rewritten.
            jfsClient.finalizeResponse(httpResponse);

            Document doc = XMLHelper.constructDocument(xml);
            Element rootElt = doc.getDocumentElement();

            IURIConverter converter = jfsClient.getURIConverter();
            // The root is relabelled with the front-side URL built from the same id, so clients
            // get an address on this service rather than the storage URL.
            rootElt.setAttribute("rdf:about", jfsClient.getAttachmentsFrontSideURL() + '/' + id); //$NON-NLS-1$

            // The content and owner links are read and written back through the URI converter,
            // swapping storage URIs for front-side ones; both elements are expected in the stored
            // XML.
            Element contentElement = XmlUtil.getElement(rootElt.getChildNodes(), "content", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
            String uri = contentElement.getAttribute("rdf:resource"); //$NON-NLS-1$
            contentElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", converter.toFrontSideURI(uri)); //$NON-NLS-1$ //$NON-NLS-2$

            Element ownerElement = XmlUtil.getElement(rootElt.getChildNodes(), "owner", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
            uri = ownerElement.getAttribute("rdf:resource"); //$NON-NLS-1$
            ownerElement.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", converter.toFrontSideURI(uri)); //$NON-NLS-1$ //$NON-NLS-2$

            // Add the creation time and creator found in the index
            Map<String, Map<String, String>> properties = QueryHelper.getProperties(new String[] { "created", //$NON-NLS-1$
                    "creator" }, Collections.singletonList(url), jfsClient); //$NON-NLS-1$
            // The result map is keyed by the queried URL, so the lookup uses the same url string;
            // a null entry means the index returned nothing and the XML is sent without the extra
            // elements.
            Map<String, String> propertyMap = properties.get(url);
            if (propertyMap != null) {
                String property = propertyMap.get("created"); //$NON-NLS-1$
                if (property != null) {
                    // The element name comes from the index property mapping, and the created
                    // value is stored as text content.
                    String tagName = QueryHelper.getIndexProperty("created"); //$NON-NLS-1$
                    Element created = doc.createElement(tagName);
                    created.setTextContent(property);
                    doc.getDocumentElement().appendChild(created);
                }
                property = propertyMap.get("creator"); //$NON-NLS-1$
                if (property != null) {
                    String tagName = QueryHelper.getIndexProperty("creator"); //$NON-NLS-1$
                    Element creator = doc.createElement(tagName);
                    // Unlike created, the creator is written as an rdf:resource reference rather
                    // than as text.
                    creator.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", property); //$NON-NLS-1$ //$NON-NLS-2$
                    doc.getDocumentElement().appendChild(creator);
                }
            }

            // Serialization failures are wrapped so callers see only ProcessAuthoringException.
            try {
                xml = XmlUtil.toXML(doc);
            } catch (IOException ioe) {
                throw new ProcessAuthoringException(ioe);
            }

            response.setStatus(HttpServletResponse.SC_OK);
            writeXmlResponse(response,xml);
        } else if (queryPart.length > 2 && queryPart[0].equals("practices")) { //$NON-NLS-1$
            // Handle file access
            // Get the attachment path following the "attachments" segment
            final String path = relativeUri.substring(relativeUri.indexOf("attachments") + "attachments".length() + 1); //$NON-NLS-1$ //$NON-NLS-2$

            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

            // The client's If-Modified-Since value is forwarded to the index query rather than
            // checked here.
            String ifModifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
            String uuid = queryPart[1];
            String practiceURI = jfsClient.getPracticeStorageURL() + '/' + uuid;

            // Only the first matching view is used; no match, or a view without a content URI,
            // ends in 404.
            List<AttachmentView> attachments = QueryHelper.getAttachmentViews(practiceURI, path, jfsClient, ifModifiedSince, -1, false);
            String contentURL = null;
            if (!attachments.isEmpty())
                contentURL = attachments.get(0).getContentURI();

            if (contentURL == null) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            String accept = request.getHeader("Accept"); //$NON-NLS-1$
            // The client's Accept header is passed through so the content store can pick the
            // representation.
            HttpResponse resp = jfsClient.getResponse(contentURL, accept);
            if (!isResponseOK(resp, jfsClient, response)) {
                return;
            }

            response.setStatus(HttpServletResponse.SC_OK);
            // The finally block releases the storage response even if copying it to the servlet
            // response throws.
            try {
                writeResponse(response, resp);
            } finally {
                jfsClient.finalizeResponse(resp);
            }
        } else {
            // Any URI shape other than the two above is rejected with 400.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * Wraps the five-argument delete with a newly created client and turns a ServiceException into
     * a response through handleException; a ProcessAuthoringException passes through unchanged.
     */
    @Override
    public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        try {
            delete(relativeUri, request, response, context, jfsClient);
        } catch (ServiceException se) {
            handleException(se, response);
        }
    }

    /**
     * Collects the storage URLs belonging to the addressed attachment and removes them in one
     * deleteResources call, or answers 404 when nothing was collected; the client comes in as a
     * parameter rather than being created here.
     */
    public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
            throws ProcessAuthoringException {
        List<String> resourceURLs = new ArrayList<String>();
        String[] queryPart = relativeUri.split("/"); //$NON-NLS-1$
        if (queryPart.length == 2 && queryPart[0].equals("attachments")) { //$NON-NLS-1$
            String id = queryPart[1];
            String url = jfsClient.getAttachmentStorageURL() + '/' + id;
            // Delete permission is checked on the attachment record before it is fetched.
            jfsClient.checkDelete(url);

            HttpResponse httpResponse = jfsClient.getResponse(url);

            if (!isResponseOK(httpResponse, jfsClient, response)) {
                return;
            }
            // The record URL is added only after the fetch succeeds, and its content URL is then
            // taken from the content element's rdf:resource attribute, so both are deleted
            // together.
            resourceURLs.add(url);

            String xml = jfsClient.getResponseString(httpResponse);

            Document doc = XMLHelper.constructDocument(xml);

            Element rootElt = doc.getDocumentElement();
            Element contentElement = XmlUtil.getElement(rootElt.getChildNodes(), "content", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"); //$NON-NLS-1$ //$NON-NLS-2$
            String contentURI = contentElement.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$
            resourceURLs.add(contentURI);
        } else if (queryPart.length > 2 && queryPart[0].equals("practices")) { //$NON-NLS-1$
            // Handle file access
            int startPos = relativeUri.indexOf("attachments") + "attachments".length(); //$NON-NLS-1$ //$NON-NLS-2$
            // There is no +1 here, so for "practices/p1/attachments/img/a.png" the path is
            // "/img/a.png", keeping the leading slash.
            final String path = relativeUri.substring(startPos);

            String ifModifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
            String uuid = queryPart[1];
            String practiceURI = jfsClient.getPracticeStorageURL() + '/' + uuid;
            // Delete permission is checked once on the owning practice, not on each attachment.
            jfsClient.checkDelete(practiceURI);

            List<AttachmentView> attachments = QueryHelper.getAttachmentViews(practiceURI, path, jfsClient, ifModifiedSince, -1, false);

            // Every matching view contributes both its record URL and its content URL, so one path
            // can remove several attachments.
            for (AttachmentView v : attachments) {
                resourceURLs.add(v.getUri());
                resourceURLs.add(v.getContentURI());
            }

        }
        // An empty list, whether from an unmatched URI shape or a path with no views, gives 404.
        if (!resourceURLs.isEmpty()) {
            deleteResources(null, resourceURLs, request, response, context, jfsClient);
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Supports only the two-segment attachments/{id} form: it issues a HEAD to storage and copies
     * Last-Modified and ETag, expecting both on the storage response. Every other form gets 405.
     */
    @Override
    public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
            throws ProcessAuthoringException {
        String[] queryPart = relativeUri.split("/"); //$NON-NLS-1$
        if (queryPart.length == 2 && queryPart[0].equals("attachments")) { //$NON-NLS-1$
            String id = queryPart[1];
            AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
            String url = jfsClient.getAttachmentStorageURL() + '/' + id;
            HttpResponse httpResponse = jfsClient.headResponse(url);
            if (!isResponseOK(httpResponse, jfsClient, response)) {
                return;
            }
            response.setHeader("Last-Modified", httpResponse.getFirstHeader("Last-Modified").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
            response.setHeader("ETag", httpResponse.getFirstHeader("ETag").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
    }
}
