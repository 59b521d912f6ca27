/*
 * Handles the HTTP side of project subscriptions, stored as Atom entry resources under a
 * per-project subscriptions collection. Listing runs a parent query, or fetches a later page of an
 * earlier query by token, and streams an Atom feed made from each stored entry's content. Create
 * and update read the request body, check that it parses as an entry with user and resource links,
 * then store the raw text as content and save the resource. Save and delete call the indexing
 * service's pre and post hooks around the resource service calls.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.xml.AtomDocument;
import com.ibm.team.jrs.service.IJRSIndexingService;
import com.ibm.team.jrs.service.IJRSSubscriptionService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JRSSubscriptionService extends AbstractService implements IJRSSubscriptionService {

    public JRSSubscriptionService() {
    }

    /**
     * With no token the children of the request path are queried fresh; with a token and page a
     * later page of that earlier query is fetched. For HEAD requests (isGET false) only the
     * content type is set and no feed body is written.
     */
    public void getListOfSubscriptionsForProject(HttpServletRequest request, HttpServletResponse response, String projectName, boolean isGET) throws IOException, TeamRepositoryException {
        String tokenStr = request.getParameter("token");
        String pageStr = request.getParameter("page");

        String selfUrl = request.getRequestURI();
        String url = request.getRequestURI();

        IQueryService queryService = (IQueryService) getService(IQueryService.class);

        IItemQueryPage queryPage = null;

        // Pages hold 100 items. For example, page=2 gives start 200 and fetches items 200 to 299
        // of the earlier result.
        if(tokenStr != null) {
            UUID token = UUID.valueOf(tokenStr);

            int page = Integer.parseInt(pageStr);
            int start = page * 100;

            queryPage = (IItemQueryPage) queryService.fetchPage(token, start, 100);

            // Only paged requests carry their query string in the self link; a fresh listing links
            // to the bare path.
            selfUrl = selfUrl+"?"+request.getQueryString();
        }
        else {
            // A trailing slash is added so the parent query matches collection paths, which end in
            // a slash.
            if(!url.endsWith("/")) {
                url+="/";
            }

            queryPage = Queries.queryForResourcesByParent(queryService, getLog(), url);
        }

        response.setContentType(ContentTypes.CT_APP_ATOM_FEED);

        ServletOutputStream printStream = response.getOutputStream();

        if(isGET) {
            // Ampersands in the URL are escaped as &amp; before being handed to the header
            // builder.
            Atom.buildFeedHeader(printStream,projectName+" Subscriptions",(new Timestamp(System.currentTimeMillis())).toString(),
                                 url.replace("&", "&amp;"));

            Atom.buildLink(printStream, "self", selfUrl, ContentTypes.CT_APP_ATOM_FEED);

            // Paging links appear only when the full result is larger than this page. For example,
            // 250 results starting at 100 give page 1 and lastPage (250-1)/100 = 2, so previous
            // points to page 0, next to page 2 and last to page 2.
            if(queryPage.getResultSize() > queryPage.getSize()) {
                String path = request.getRequestURI();

                Atom.buildCollectionSize(printStream, queryPage.getResultSize());

                int page = queryPage.getStartPosition() / 100;
                int lastPage = (queryPage.getResultSize()-1) / 100;

                // The query token from this page goes into every paging link, so later pages
                // continue the same query.
                String token = queryPage.getToken().getUuidValue();

                    Atom.buildLink(printStream, "first", buildPagedUrl(path, token, 0), ContentTypes.CT_APP_ATOM_FEED);

                if(page > 0) {
                    Atom.buildLink(printStream, "previous",buildPagedUrl(path, token, page-1), ContentTypes.CT_APP_ATOM_FEED);
                }

                if(page < lastPage) {
                    Atom.buildLink(printStream, "next", buildPagedUrl(path, token, page+1), ContentTypes.CT_APP_ATOM_FEED);
                }

                Atom.buildLink(printStream, "last", buildPagedUrl(path, token, lastPage), ContentTypes.CT_APP_ATOM_FEED);
            }

            IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);

            List<IItemHandle> handles = queryPage.getItemHandles();

            for(Iterator<IItemHandle> iterator = handles.iterator(); iterator.hasNext(); ) {
                IItemHandle itemHandle = (IItemHandle)iterator.next();

                Resource subscription = null;

                // A handle whose resource can no longer be found is left out of the feed without
                // an error.
                try {
                    subscription = (Resource) resourceService.getResourceByHandle(itemHandle);
                } catch (HttpNotFoundException e) {
                    //do nothing, skip to the next guy
                    continue;
                }

                ByteArrayOutputStream entryStream = new ByteArrayOutputStream();

                // The stored entry bytes are buffered in memory so they can be parsed and amended
                // before output.
                resourceService.retrieveContent(subscription.getContent(), entryStream);

                AtomDocument entry = null;

                try {
                    InputStream is = new ByteArrayInputStream(entryStream.toByteArray());
                    entry = parseEntry(is);

                    // Entries saved without self or alternate links get both pointed at the
                    // resource's stored URI, so feed readers can reach each entry.
                    if(entry.getLink("self") == null) {
                        entry.setLink("self", subscription.getUri(), null);
                    }

                    if(entry.getLink("alternate") == null) {
                        entry.setLink("alternate", subscription.getUri(), null);
                    }

                    // Each entry's whole document is written into the open feed stream between the
                    // header and the footer.
                    XmlWriter writer = new XmlWriter(printStream,true);
                    writer.insertNode(entry.getRootNode().getOwnerDocument());
                } catch (Exception e) {
                    getLog().error("Exception modifying subscription entry, exception:"+e);
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }

            Atom.buildFeedFooter(printStream);
        }

        response.getOutputStream().flush();
        response.setStatus(HttpServletResponse.SC_OK);
    }

    public void addSubscriptionToProject(HttpServletRequest request, HttpServletResponse response, String projectName) throws TeamRepositoryException, IOException {
        // A null result means the body failed to parse or lacked the user or resource link, and an
        // error response was already sent there.
        Resource subscription = internalUpdateSubscriptionInProject(true, null, request, response, projectName);

        if(subscription!=null) {
            // The Location header carries the generated URI of the new resource, and the stored
            // entry is echoed back as the body.
            Http.setLocation(response, subscription.getUri());

            response.setStatus(HttpServletResponse.SC_CREATED);

            renderSubscription(subscription,request,response, true);
        }
        else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }

        response.getOutputStream().flush();
    }

    public void updateSubscriptionInProject(String uri, HttpServletRequest request, HttpServletResponse response, String projectName) throws TeamRepositoryException, IOException {
        // The saved resource is not returned to the client here; only the status is set.
        internalUpdateSubscriptionInProject(false, uri, request, response, projectName);

        response.setStatus(HttpServletResponse.SC_OK);
        response.getOutputStream().flush();
    }

    private Resource internalUpdateSubscriptionInProject(boolean create, String uri, HttpServletRequest request, HttpServletResponse response, String projectName) throws TeamRepositoryException, IOException {
        StringWriter writer = new StringWriter();

        byte [] bytes = new byte[1024];

        // The body is read in 1024-byte chunks and appended as text until read returns -1.
        for(int read = request.getInputStream().read(bytes); read != -1; read = request.getInputStream().read(bytes)) {
            if(read>0) {
                writer.write(new String(bytes, 0, read));
            }
        }

        String content = writer.toString();

        AtomDocument entry = null;

        // Parsing here only checks that the body is well-formed XML with a root element; a failure
        // gives 400 and stops before anything is stored.
        try {
            InputStream is = new ByteArrayInputStream(content.getBytes());
            entry = parseEntry(is);
        } catch (Exception e) {
            getLog().error("Exception validating subscription entry, exception:"+e);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);

            return null;
        }

        // Both links are looked up by relation name in the project namespace, and either one
        // missing rejects the entry with 400.
        String userId = entry.getLink("http://galbenia.net/xmlns/project/v0.6#user");
        String resource = entry.getLink("http://galbenia.net/xmlns/project/v0.6#resource");

        if(userId==null || resource==null) {
            getLog().error("Exception validating subscription entry, no user id or resource specified.");
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);

            return null;
        }

        // The raw body text is stored as sent, not the parsed document, along with the request's
        // character encoding and content type.
        return saveSubscription(projectName, uri, request.getCharacterEncoding(), request.getContentType(), content);
    }

    public void deleteSubscriptionFromProject(String uri, HttpServletRequest request, HttpServletResponse response, String projectName) throws TeamRepositoryException, IOException {
        deleteSubscription(uri,request,response);

        response.setStatus(HttpServletResponse.SC_OK);
        response.getOutputStream().flush();
    }

    public void getSpecificSubscriptionFromProject(String uri, HttpServletRequest request, HttpServletResponse response, String projectName, boolean isGET) throws TeamRepositoryException, IOException {
        Resource subscription = getSubscription(uri);

        if(subscription!=null) {
            renderSubscription(subscription, request, response, isGET);
            response.getOutputStream().flush();
            response.setStatus(HttpServletResponse.SC_OK);
        }
        else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * The parser comes from the shared XmlDocument builder, and its entity resolver answers every
     * external entity with empty input, so no external DTD or entity is read during parsing.
     */
    private AtomDocument parseEntry(InputStream is) throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilder loader = XmlDocument.createNewBuilder();
        loader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = loader.parse(is);

        AtomDocument entry = new AtomDocument(doc.getDocumentElement(), this);

        return entry;
    }

    /**
     * The page number is zero-based, matching the page parameter that the listing reads back and
     * multiplies by 100.
     */
    protected String buildPagedUrl(String baseUrl,String token, int page) {
        // Example: path /p, token T and page 1 give /p?token=T&amp;page=1, with the separator
        // already escaped as &amp;.
        return baseUrl + "?" + "token" + "=" + token + "&amp;" + "page" + "=" + page;
    }

    /**
     * The uri is relative to /jazz/projects/, which is prefixed here. Returns null when no
     * resource exists at that path, so callers test for null rather than catching.
     */
    public Resource getSubscription(String uri) throws TeamRepositoryException  {
        IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);

        Resource resource = null;

        try {
            resource = (Resource) resourceService.getResourceByUri("/jazz/projects/"+uri);
        } catch (HttpNotFoundException e) {
            //ignore, we will handle it later
        }

        return resource;
    }

    /**
     * Creates a new resource when uri is null or names no existing resource; otherwise updates the
     * one found. The post-create or post-update hook is chosen by which of these happened.
     */
    private Resource saveSubscription(String projectName, String uri, String characterEncoding, String contentType, String body) throws TeamRepositoryException {
        String collection = "/jazz/projects/"+projectName+"/subscriptions/";

        Resource subscription = null;

        if(uri != null) {
            subscription = getSubscription(uri);
        }

        IJRSIndexingService indexingService = (IJRSIndexingService) getService(IJRSIndexingService.class);

        boolean created = false;

        if(subscription == null) {
            // A new subscription gets a freshly generated UUID as its last path segment under the
            // project's collection, so the uri passed in is not used for it.
            subscription = JrsFactory.eINSTANCE.createResource();

            uri = collection + UUID.generate().getUuidValue();

            created = true;
        }
        else {
            // An existing subscription keeps its path, rebuilt with the same prefix that
            // getSubscription added for the lookup.
            uri = "/jazz/projects/" + uri;

            indexingService.onPreUpdate(subscription);
        }

        IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);

        // The length and the stream both come from body.getBytes(), so the declared length matches
        // the bytes stored.
        int contentLength = body.getBytes().length;
        ByteArrayInputStream stream = new ByteArrayInputStream(body.getBytes());

        // A missing request encoding is stored as an empty string, which renderSubscription treats
        // as no encoding to set on the response.
        if(characterEncoding == null) {
            characterEncoding = "";
        }

        IContent content = resourceService.saveContent(contentType,characterEncoding, stream, contentLength);

        // Changes are made on a working copy and only take effect when saveResource stores it.
        Resource workingCopy = (Resource) subscription.getWorkingCopy();

        workingCopy.setContextId(IContext.PUBLIC);
        workingCopy.setUri(uri);
        workingCopy.setContent(content);
        workingCopy.setContentType(contentType);
        // Every subscription, new or updated, gets the project collection as its parent, which is
        // what the listing's parent query looks for.
        workingCopy.setParent(collection);

        // On a conflict the variable keeps the resource it held before the save, and the post hook
        // below still runs with it.
        try {
            subscription = (Resource) resourceService.saveResource(workingCopy);
        } catch (HttpConflictException e) {
            //ignore
        }

        if(created) {
            indexingService.onPostCreate(subscription);
        }
        else {
            indexingService.onPostUpdate(subscription);
        }

        return subscription;
    }

    /**
     * The pre-delete hook runs before the resource is removed, while it still exists. A missing
     * subscription only sets 404 and deletes nothing.
     */
    public void deleteSubscription(String uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException {
        Resource subscription = getSubscription(uri);

        if(subscription != null) {
            IJRSIndexingService indexingService = (IJRSIndexingService) getService(IJRSIndexingService.class);
            indexingService.onPreDelete(subscription);

            IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);

            resourceService.deleteResource(subscription);
        }
        else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Headers come from the stored content and resource: length, entry content type, encoding when
     * one was stored, ETag, Content-Location and Last-Modified. A HEAD request (isGET false) gets
     * the same headers with no body.
     */
    public void renderSubscription(Resource subscription, HttpServletRequest request, HttpServletResponse response, boolean isGET) throws TeamRepositoryException, IOException {
        /*
         * Render headers
         */
        IContent content = subscription.getContent();

        // The stored raw length is cast to int for the servlet API, so it is only exact for
        // content below 2 GB.
        response.setContentLength((int)content.getRawLength());
        response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);

        if(!"".equals(content.getCharacterEncoding())) {
            response.setCharacterEncoding(content.getCharacterEncoding());
        }

        HttpResourceUtil.setETag(response, subscription);

        String contentLocation = subscription.getUri();

        Http.setContentLocation(response, contentLocation);

        HttpResourceUtil.setLastModified(response, subscription);

        if(isGET) {
            IContentService contentService = (IContentService) getService(IContentService.class);

            contentService.retrieveContent(content, response.getOutputStream());
        }
    }
}
