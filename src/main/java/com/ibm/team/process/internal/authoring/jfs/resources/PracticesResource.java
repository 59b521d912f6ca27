/*
 * Answers GET on the practices collection with an XML list of practices: either all shared
 * practices, or those found by QueryHelper.searchPractices for a search string. Both paths build
 * the document by hand from the same namespace header, append one Practice entry per view with
 * escaped text values, and close the root. An empty result is therefore a root element with no
 * children. DELETE and HEAD are refused with 405.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.ServiceException;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.ElementView;
import com.ibm.team.process.internal.authoring.jfs.views.PracticeView;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PracticesResource extends BaseResource {

    /**
     * Opening of every response: the XML declaration and the Practices root start tag with RDF,
     * Dublin Core and default namespaces. Callers append the entries and the closing tag.
     */
    private static final String RESPONSE_XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
    + "<Practices xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
    "xmlns:dc=\"http://purl.org/dc/terms/\"\n" + //$NON-NLS-1$
    "xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\">\n";

    public PracticesResource(IJfsClientFactory jfsClientFactory) {
        super(jfsClientFactory);
    }
    
    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        try {
            String practices = getPractices(request, response, context);
            response.setStatus(HttpServletResponse.SC_OK);
            preventCache(request, response);
            writeXmlResponse(response, practices);
        } catch (ServiceException e) {
            handleException(e, response);
        }
    }
    
    /**
     * Checks the read-shared license before any query. The mere presence of the searchString
     * parameter, even with an empty value, selects the search path.
     */
    protected String getPractices(HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
        AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
        jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared"); //$NON-NLS-1$
        String searchString = request.getParameter("searchString"); //$NON-NLS-1$
        if(searchString == null) {
           return getPractices(request, response, context, jfsClient);
        } else {
            return searchByTitle(searchString, jfsClient);
        } 
    }
    
    /**
     * Each entry has the front-side URI as rdf:about, plus language, title and description, the
     * last three XML-escaped.
     */
    private String searchByTitle(String searchString, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        List<ElementView> list = QueryHelper.searchPractices(searchString, jfsClient);
        StringBuffer response = new StringBuffer(RESPONSE_XML_HEAD);
        if(!list.isEmpty()) {
            for(ElementView view : list) {
                response.append('<').append("Practice").append(' ').append("rdf:about").append("=\"").  //$NON-NLS-1$
                    append(jfsClient.getURIConverter().toFrontSideURI(view.getUri())).append("\">\n").  //$NON-NLS-1$
                    append('<').append("dc:language"). //$NON-NLS-1$
                    append('>').append(XMLHelper.escapeXML(view.getLanguage())).append("</").append("dc:language").append(">\n"). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    append('<').append("dc:title"). //$NON-NLS-1$
                    append('>').append(XMLHelper.escapeXML(view.getTitle())).append("</").append("dc:title").append(">\n"). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    append('<').append("dc:description"). //$NON-NLS-1$
                    append('>').append(XMLHelper.escapeXML(view.getDescription())).append("</").append("dc:description").append(">\n"). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    append("</").append("Practice").append(">\n");  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        response.append("</Practices>"); //$NON-NLS-1$
        return response.toString();
    }
    /**
     * The If-Modified-Since value is passed unchanged to the shared-practice query, or null when
     * the header is absent.
     */
    protected String getPractices(HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // use If-Modified-Since if present
        String modifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
        return retrieveAllSharedPractices(jfsClient, modifiedSince);
    }
    
    /**
     * Uses the same layout as the search result, but without a language element.
     */
    private String retrieveAllSharedPractices(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince) throws ProcessAuthoringException {
        List<PracticeView> list = QueryHelper.getSharedPracticeViews(jfsClient, modifiedSince);
        StringBuffer response = new StringBuffer(RESPONSE_XML_HEAD);
        if(!list.isEmpty()) {
            for(PracticeView view : list) {
                response.append('<').append("Practice").append(' ').append("rdf:about").append("=\"").  //$NON-NLS-1$
                    append(jfsClient.getURIConverter().toFrontSideURI(view.getUri())).append("\">\n").  //$NON-NLS-1$
                    append('<').append("dc:title"). //$NON-NLS-1$
                    append('>').append(XMLHelper.escapeXML(view.getTitle())).append("</").append("dc:title").append(">\n"). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    append('<').append("dc:description"). //$NON-NLS-1$
                    append('>').append(XMLHelper.escapeXML(view.getDescription())).append("</").append("dc:description").append(">\n"). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    append("</").append("Practice").append(">\n");  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        response.append("</Practices>"); //$NON-NLS-1$
        return response.toString();
    }
    
    /**
     * The collection cannot be deleted; only the 405 status is set, with no body.
     */
    @Override
    public void delete(String relativeUri, HttpServletRequest request,
            HttpServletResponse response, Object context) throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED); 
    }
    
    /**
     * HEAD is refused the same way, with status 405 and no body.
     */
    @Override
    public void head(String relativeUri, HttpServletRequest request,
            HttpServletResponse response, Object context) throws ProcessAuthoringException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
}
