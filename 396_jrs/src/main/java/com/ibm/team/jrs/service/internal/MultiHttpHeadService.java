/*
 * Handles a POST whose XML body lists resource elements with href attributes, runs a HEAD against
 * each named resource and answers with one Atom feed holding every result. perform_POST parses the
 * body with a pooled DocumentBuilder, then buildFeed normalizes each href, finds the matching
 * resources in one repository query and fetches them. Each found resource goes to the JRS
 * service's perform_HEAD with a MockRequest, whose headers come from the resource element, and a
 * MockResponse, which keeps status, headers and body in memory. buildResponseEntry writes each
 * kept response as a feed entry, and URIs with no resource get a 404 entry. activate must run
 * before any POST, since it builds the parser pool; GET, PUT, DELETE and HEAD on this service are
 * refused with 405.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.xml.DocumentBuilderPool;
import com.ibm.team.jfs.app.xml.EmptyEntityResolver;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.query.BaseResourceQueryModel;
import com.ibm.team.jrs.service.IJRSService;
import com.ibm.team.jrs.service.IMultiHttpHeadService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MultiHttpHeadService extends AbstractAuthenticatedService implements IMultiHttpHeadService {

    /**
     * Wraps the real request, so everything not overridden still comes from the caller's request,
     * while getHeader reads child elements of the posted resource element; for example <resource
     * href="x"><If-None-Match>abc</If-None-Match></resource> makes getHeader("If-None-Match")
     * return "abc".
     */
    private class MockRequest extends HttpServletRequestWrapper {
        private Element element;
        private String uri;
        
        public MockRequest(HttpServletRequest request, Element element, String uri) {
            super(request);
            this.element = element;
            this.uri = uri;
        }
        
        @Override
        public String getHeader(String name) {
            // getElementsByTagName searches all descendants, so a nested element of that name also
            // matches; the first in document order wins, and no match gives null.
            NodeList list = element.getElementsByTagName(name);
            if (list.getLength() > 0) {
                return ((Element) list.item(0)).getTextContent();
            }
            return null;
        }
        
        @Override
        public String getMethod() {
            // The delegated service always sees a HEAD, although the outer request is a POST.
            return Http.Method.HEAD.toString();
        }
        
        /**
         * Holds the normalized URI the resource was matched by; this is not part of the servlet
         * interface.
         */
        public String getUri() {
            return uri;
        }
        
        @Override
        public int getContentLength() {
            // A HEAD carries no body, so the posted XML is never reported as this request's body.
            return 0;
        }
        
    }
    
    
    
    /**
     * Keeps one HEAD result in memory; buildResponseEntry reads the fields status, message,
     * contentType, headers, uri and os directly. A response nobody touches reads as 200 with an
     * empty message and text/plain.
     */
    private class MockResponse implements HttpServletResponse {

        int status = HttpServletResponse.SC_OK;
        String message = "";
        String contentType = "text/plain";
        String uri;
        
        /**
         * One value per header name: every add and set method ends in setHeader, so a repeated
         * header keeps only its last value, and HashMap gives the headers no fixed order when they
         * are written out.
         */
        HashMap<String, String> headers = new HashMap<String, String>();
        
        /**
         * Stays null until getOutputStream is called; buildResponseEntry takes null to mean no
         * body was written.
         */
        MockServletOutputStream os = null;
        
        public MockResponse(String uri) {
            this.uri = uri;
        }
        
        @Override
        public void setStatus(int sc) {
            status = sc;
        }
        
        @Override
        public void sendError(int sc) throws IOException {
            // Leaves message as it was, which is the empty string unless an earlier call set one.
            status = sc;
        }
        
        @Override
        public void sendError(int sc, String msg) throws IOException {
            status = sc;
            message = msg;
        }
        
        @Override
        public void setStatus(int sc, String sm) {
            setStatus(sc);
            message = sm;
        }
        
        @Override
        public void setHeader(String name, String value) {
            headers.put(name, value);
        }
        
        @Override
        public void setContentType(String type) {
            contentType = type;
        }
        
        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            if (os == null) {
                os = new MockServletOutputStream();
            }
            return os;
        }
        
        @Override
        public void addCookie(Cookie cookie) {
        }

        @Override
        public void addDateHeader(String name, long date) {
            // Dates are kept as formatted internet-date strings, the same form setDateHeader uses.
            setHeader(name, Formatter.toInternetString(new Date(date)));
        }

        @Override
        public void addHeader(String name, String value) {
            setHeader(name, value);
        }

        @Override
        public void addIntHeader(String name, int value) {
            addHeader(name, Integer.toString(value));
        }

        @Override
        public boolean containsHeader(String name) {
            return headers.containsKey(name);
        }

        /**
         * All four URL-encoding methods return null, so delegated code that encodes a URL gets
         * null back.
         */
        @Override
        public String encodeRedirectURL(String url) {
            return null;
        }

        @Override
        public String encodeRedirectUrl(String url) {
            return null;
        }

        @Override
        public String encodeURL(String url) {
            return null;
        }

        @Override
        public String encodeUrl(String url) {
            return null;
        }

        @Override
        public void sendRedirect(String location) throws IOException {
        }

        @Override
        public void setDateHeader(String name, long date) {
            setHeader(name, Formatter.toInternetString(new Date(date)));
        }

        @Override
        public void setIntHeader(String name, int value) {
            setHeader(name, Integer.toString(value));
        }

        @Override
        public void flushBuffer() throws IOException {
            os.flush();
        }

        @Override
        public int getBufferSize() {
            // Reports the captured text's length in bytes under the platform default charset.
            return os.toString().getBytes().length;
        }

        @Override
        public String getCharacterEncoding() {
            return null;
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public Locale getLocale() {
            return null;
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            // Only getOutputStream captures a body; a body written through a writer is not kept.
            return null;
        }

        @Override
        public boolean isCommitted() {
            // Always false, so delegated code never sees this response as committed.
            return false;
        }

        @Override
        public void reset() {            
        }

        @Override
        public void resetBuffer() {
            // Drops the captured body by starting a fresh stream, but only if one exists, so null
            // keeps meaning no body was written.
            if (os != null) {
                os = new MockServletOutputStream();
            }
        }

        @Override
        public void setBufferSize(int size) {            
        }

        @Override
        public void setCharacterEncoding(String charset) {
        }

        @Override
        public void setContentLength(int len) {
        }

        @Override
        public void setLocale(Locale loc) {
        }
        
        
    }
    
    /**
     * Appends each written byte as one char, so bytes 0 to 255 map straight to the code points of
     * the same value; a multibyte UTF-8 sequence therefore becomes several chars.
     */
    private class MockServletOutputStream extends ServletOutputStream {

        StringBuffer buf = new StringBuffer();
        
        @Override
        public void write(int b) throws IOException {
            buf.append((char) b);
        }
        
        @Override
        public String toString() {
            return buf.toString();
        }
        
    }
    
    /**
     * Cached local host names used to make hrefs absolute; activate fills it, getSystemLocalNames
     * fills it lazily if it is still null, and deactivate clears it.
     */
    private List<String> SYSTEM_LOCAL_NAMES;
    
    /**
     * Fixed byte fragments that buildFeedHeader and buildResponseEntry put together around escaped
     * values to write the feed straight to the stream.
     */
    private static final byte[] ENTRY_BYTES = Atom.bytes("  <entry>");
    private static final byte[] END_ENTRY_BYTES = Atom.bytes("  </entry>");
    private static final byte[] AUTHOR_BYTES = Atom.bytes("    <author><name>SYSTEM</name></author>");
    private static final byte[] SUMMARY_BYTES = Atom.bytes("    <summary></summary>");
    private static final byte[] ID_BYTES = Atom.bytes("    <id></id>");
    
    private static final byte[] STATUS_CODE_START = Atom.bytes("    <jrs:StatusCode>");
    private static final byte[] STATUS_CODE_END = Atom.bytes("    </jrs:StatusCode>");
    private static final byte[] STATUS_MESSAGE_END = Atom.bytes("    </jrs:StatusMessage>");
    private static final byte[] STATUS_MESSAGE_START = Atom.bytes("    <jrs:StatusMessage type=\"");
    private static final byte[] END_ELEMENT = Atom.bytes("\">");
    private static final byte[] END_BRACKET = Atom.bytes(">");
    private static final byte[] START_JRS_TAG = Atom.bytes("<jrs:");
    private static final byte[] END_JRS_TAG = Atom.bytes("</jrs:");
    private static final byte[] TAG_TITLE_BYTES_START = Atom.bytes("  <title>");
    private static final byte[] TAG_TITLE_BYTES_END = Atom.bytes("</title>\n");
    /**
     * The feed header is split in four so that the escaped title, the update time and the self
     * link can be written between the parts.
     */
    private static final byte[] FEED_HEADER_PART_ONE = Atom.bytes(JRSConstants.XML_PREAMBLE + 
        "<feed xmlns=\"http://www.w3.org/2005/Atom\"" +
        " xmlns:jrs=\"" +
        "http://galbenia.net/xmlns/v0.6" + 
        "\">\n" +
        "  <title>");
    private static final byte[] FEED_HEADER_PART_TWO = Atom.bytes("</title>\n" + "  <updated>");
    private static final byte[] FEED_HEADER_PART_THREE = Atom.bytes("</updated>\n" + "  <link rel=\"self\" href=\"");
    private static final byte[] FEED_HEADER_PART_FOUR = Atom.bytes("\"/>\n" + 
        "  <generator>Jazz Resource Services</generator>\n");
    
    private static final byte[] CONTENT_TAG_END = Atom.bytes("/>\n");
    private static final byte[] CONTENT_TAG_START = Atom.bytes("    <content src=\"");
    private static final byte[] QUOTE_BYTES = Atom.bytes("\"");
    private static final byte[] TYPE_BYTES = Atom.bytes(" type=\"");
            
    protected DocumentBuilderPool documentBuilderPool = null;
    
    /**
     * buildFeed writes the whole feed before the content type and status are set here. A
     * TeamRepositoryException is logged and turned into a 500, while a JfsHttpException such as a
     * bad request keeps its own status.
     */
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            Document doc = readXmlFrom(request.getInputStream());          
            buildFeed(request.getRequestURI(), doc, request, response);
            response.setContentType(AtomCollectionService.CONTENT_TYPE_COLLECTION);
            response.getOutputStream().flush();
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (TeamRepositoryException e) {
            getLog().error("An error occurred in the multi-HEAD service.", e);
            HttpResourceUtil.setError(response, new HttpInternalServerErrorException(e.getMessage()));
        } catch (JfsHttpException e) {
            HttpResourceUtil.setError(response, e);
        }        
    }

    /**
     * Answers with a bare 405 status through setStatus, while GET, PUT and DELETE go through
     * HttpResourceUtil.setError.
     */
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpResourceUtil.setError(response, new HttpMethodNotAllowedException());
    }

    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpResourceUtil.setError(response, new HttpMethodNotAllowedException());
    }

    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpResourceUtil.setError(response, new HttpMethodNotAllowedException());
    }

    /**
     * Caches the host names and builds a pool of five parsers; every parser the pool creates gets
     * an EmptyEntityResolver, so entity resolution while parsing a posted body goes through that
     * resolver.
     */
    protected void activate() {
        super.activate();
        SYSTEM_LOCAL_NAMES = getSystemLocalNames();
        documentBuilderPool = new DocumentBuilderPool(5, DocumentBuilderFactory.newInstance()) {
            protected DocumentBuilder createNewDocumentBuilder() throws ParserConfigurationException {
                DocumentBuilder ret = super.createNewDocumentBuilder();
                ret.setEntityResolver(new EmptyEntityResolver());
                return ret;
            }
        };
    }
    
    /**
     * Drops the cache and the pool before the parent deactivates; activate must run again before
     * the next POST.
     */
    protected void deactivate() {
        SYSTEM_LOCAL_NAMES = null;
        documentBuilderPool = null;
        super.deactivate();
    }
    
    /**
     * Found resources are written as entries first, in the order the fetch returns them, then a
     * 404 entry for each unmatched URI, then the footer.
     */
    private void buildFeed(String originalUri, Document doc, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException, JfsHttpException {
        IJRSService jrsService = (IJRSService) getService(IJRSService.class);
            
        // The content type and encoding are set before the first byte is written to the stream.
        response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
        response.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
        ServletOutputStream os = response.getOutputStream();
        buildFeedHeader(os, "Multi-HEAD Response", originalUri);
             
        // Matches resource elements at any depth of the posted document, in document order.
        NodeList uriNodes = doc.getElementsByTagName("resource");
        
        if (uriNodes.getLength() == 0) {
            throw new HttpBadRequestException("No resource URIs to perform HEAD against were specified.");
        }
        
        // Get the list of URIs and elements from the document
        HashMap<String, Element> urisToElements = new HashMap<String, Element>(uriNodes.getLength() * 4 / 3 + 1);
        // A base URL with an empty path, against which relative hrefs are resolved.
        URL absoluteBaseUri = Http.makeBaseURL("");
        
        // Capacity n*4/3+1 fits n entries under HashMap's default 0.75 load factor, e.g. 3
        // elements give 5. Two elements that normalize to the same URI share one key, the later
        // element wins, and only one entry is written for that URI.
        for (int i = 0; i < uriNodes.getLength(); i++) {
            Element element = (Element) uriNodes.item(i);
            String uri = element.getAttribute("href");
            // DOM returns an empty string for a missing attribute, so an element without href
            // rejects the whole request with 400.
            if (uri != null && !"".equals(uri)) {
                uri = validateAndNormalizeUri(absoluteBaseUri, uri);
                urisToElements.put(uri, element);
            } else {
                throw new HttpBadRequestException("A resource element must specify an href for the resource URI.");
            }
        }
        
        // Query the database for the uris
        BaseResourceQueryModel.ResourceQueryModel queryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        // One string argument per distinct URI makes a uri IN (...) filter; queryItems binds the
        // map's keys to those arguments and asks for a page as large as the number of URIs.
        IString[] args = new IString[urisToElements.size()];
        for (int i = 0; i < urisToElements.size(); i++) {
            args[i] = itemQuery.newStringArg();
        }
        IPredicate p = queryModel.uri()._in(args);
        itemQuery.filter(p);
        
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IItemQueryPage queryPage = queryService.queryItems(itemQuery, 
            urisToElements.keySet().toArray(new String[urisToElements.size()]), 
            urisToElements.size());
                        
        // Fetch items from the database
        HashSet<String> urisSet = new HashSet<String>(urisToElements.keySet());
        // Stays null when the query matched nothing, so the loop below is skipped and every URI
        // ends up as not found.
        IItem[] items = (IItem[]) null;
        if (queryPage.getItemHandles().size() > 0) {
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            IItemHandle[] handles = (IItemHandle[]) queryPage.getItemHandles().toArray(new IItemHandle[queryPage.getItemHandles().size()]);
            items = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
        }
        
        if (items != null) {            
            for (IItem item : items) {
                Resource resource = (Resource) item;
                // Removing each found URI leaves urisSet holding only the URIs with no resource.
                urisSet.remove(resource.getUri());
                
                // The query filtered on the map's own keys, so each fetched resource's URI finds
                // the element it came from.
                MockRequest mockRequest = new MockRequest(request, urisToElements.get(resource.getUri()), resource.getUri());
                MockResponse mockResponse = new MockResponse(resource.getUri());
                
                try {
                    // An IOException is only logged, and the entry is still written from what the
                    // mock captured, which is 200 if nothing was set.
                    jrsService.perform_HEAD(resource, mockRequest, mockResponse);
                } catch (IOException e) {
                    getLog().error("An error occurred trying to retrieve HEAD information.", e);
                }
                
                buildResponseEntry(os, mockResponse);
            }
        }
        
        // Generate a 404 for each item remaining in the uriSet that does not exist
        for (String notFound : urisSet) {
            MockResponse notFoundResponse = new MockResponse(notFound);
            try {
                if (!validateAccess(PERMISSION.READ_RESOURCE, notFound, request, response)) {
                    notFoundResponse.sendError(HttpServletResponse.SC_FORBIDDEN);   
                }
            } catch (TeamRepositoryException e) {
                notFoundResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            
            // Each URI left in urisSet is reported in the feed as 404.
            notFoundResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            buildResponseEntry(os, notFoundResponse);
        }
        
        // Closes the feed that buildFeedHeader opened.
        Atom.buildFeedFooter(os);
    }
    
    /**
     * Writes the XML preamble and the feed's title, current time as the updated value, self link
     * and generator; all three values are XML-escaped.
     */
    private void buildFeedHeader(ServletOutputStream os, String title, String url) throws IOException {
        String time = Formatter.toXmlString(new Date(System.currentTimeMillis()));
        
        os.write(FEED_HEADER_PART_ONE);
        os.write(Atom.bytes(XmlUtil.xmlSafe(title)));
        os.write(FEED_HEADER_PART_TWO);
        os.write(Atom.bytes(XmlUtil.xmlSafe(time)));
        os.write(FEED_HEADER_PART_THREE);
        os.write(Atom.bytes(XmlUtil.xmlSafe(url)));
        os.write(FEED_HEADER_PART_FOUR);
    }
    
    /**
     * Writes an entry whose title is the URI, with a fixed SYSTEM author, an empty summary and id,
     * the status code, one jrs element per header, an optional StatusMessage and a content element
     * pointing at the URI.
     */
    private void buildResponseEntry(ServletOutputStream os, MockResponse response) throws IOException {
        os.write(ENTRY_BYTES);
        os.write(TAG_TITLE_BYTES_START);
        os.write(Atom.bytes(XmlUtil.xmlSafe(response.uri)));
        os.write(TAG_TITLE_BYTES_END);
        os.write(AUTHOR_BYTES);
        os.write(SUMMARY_BYTES);
        os.write(ID_BYTES);
        
        os.write(STATUS_CODE_START);
        os.write(Atom.bytes(new Integer(response.status).toString()));
        os.write(STATUS_CODE_END);
            
        for (String header : response.headers.keySet()) {
            // Each header is written as an element in the jrs namespace
            byte[] headerBytes = Atom.bytes(header);
            // The header name becomes the element's local name, e.g. ETag: abc is written as
            // <jrs:ETag>abc</jrs:ETag>.
            os.write(START_JRS_TAG);
            os.write(headerBytes);
            os.write(END_BRACKET);
            os.write(Atom.bytes(XmlUtil.xmlSafe(response.headers.get(header))));
            os.write(END_JRS_TAG);
            os.write(headerBytes);
            os.write(END_BRACKET);
        }
        
        // Message defaults to the empty string, so a status of 400 or more always gets a
        // StatusMessage; e.g. a not-found entry writes <jrs:StatusMessage
        // type="text/plain"></jrs:StatusMessage>. Below 400 the captured body is written only if
        // getOutputStream was called.
        if (response.message != null && response.status >= 400) {            
            os.write(STATUS_MESSAGE_START);
            os.write(Atom.bytes(XmlUtil.xmlSafe(response.contentType)));
            os.write(END_ELEMENT);
            os.write(Atom.bytes(XmlUtil.xmlSafe(response.message)));
            os.write(STATUS_MESSAGE_END);
        } else if (response.os != null) {
            // The mock stream collects the body as text, so convert it to a string and then to bytes
            os.write(STATUS_MESSAGE_START);
            os.write(Atom.bytes(XmlUtil.xmlSafe(response.contentType)));
            os.write(END_ELEMENT);           
            os.write(Atom.bytes(XmlUtil.xmlSafe(response.os.toString())));
            os.write(STATUS_MESSAGE_END);           
        }
        
        os.write(CONTENT_TAG_START);
        os.write(Atom.bytes(XmlUtil.xmlSafe(response.uri)));
        os.write(QUOTE_BYTES);
        // The type attribute is written only for a status of 400 or less with a content type set;
        // e.g. 200 gets type="text/plain" by default, 404 gets none.
        if (response.status <= 400 && response.contentType != null) {
            os.write(TYPE_BYTES);
            os.write(Atom.bytes(XmlUtil.xmlSafe(response.contentType)));
            os.write(QUOTE_BYTES);
        }
        os.write(CONTENT_TAG_END);
        os.write(END_ENTRY_BYTES);
    }
    
    private String validateAndNormalizeUri(URL absoluteBaseUri, String uri) throws JfsHttpException {
        try {
            String fixedUri = Http.constructAbsoluteUrlPath(getSystemLocalNames(), absoluteBaseUri, uri);
            int index = fixedUri.indexOf("/jazz/resources/");
            if (index >= 0) {
                fixedUri = fixedUri.substring(index + "/jazz/resources/".length());
            }
            return fixedUri;
        } catch (MalformedURLException e) {
            throw new HttpBadRequestException("Request contained a malformed URI for a resource.");
        }
    }
    
    /**
     * Fills the cache on first use, so normalizing still works if the field was cleared.
     */
    private List<String> getSystemLocalNames() {
        if (SYSTEM_LOCAL_NAMES == null) {
            SYSTEM_LOCAL_NAMES = Http.getSystemLocalNames();
        }
        return SYSTEM_LOCAL_NAMES;
    }
    
    /**
     * Borrows a parser from the pool, parses the body and returns the parser. A SAX failure or a
     * null document becomes 400; a parser configuration failure is logged and becomes 500.
     */
    private Document readXmlFrom(InputStream inputStream) throws IOException, JfsHttpException {
        Document doc = null;
        try {
            DocumentBuilder builder = documentBuilderPool.getBuilder();
            doc = builder.parse(inputStream);
            documentBuilderPool.returnBuilder(builder);
        } catch (SAXException e) {            
            throw new HttpBadRequestException("A well-formed multi-HEAD xml request document is required.");
        } catch (ParserConfigurationException e) {
            getLog().error("An error occurred trying to parse a multi-HEAD xml request.", e);
            throw new HttpInternalServerErrorException(e.getMessage());
        }
        if (doc == null) {
            throw new HttpBadRequestException("A well-formed multi-HEAD xml request document is required.");
        }
        return doc;
    }
}
