/*
 * Records create, update and delete changes to resources as Atom entry resources under a
 * per-project change-events collection, indexes each one, and serves them over HTTP as a paged
 * Atom feed or as a single entry. Each recordChangeFor method returns at once when the enabled
 * flag is false; otherwise it builds an Atom body with ChangeEventUtil, saves it through
 * saveChangeEvent (createContent, then createNewResource, then the resource service), then builds
 * index entries and stores them through indexChangeEvent. The enabled flag is read from
 * configuration in activate, deactivate and configurationChanged. accept wraps an IJRSChangeEvent
 * in ChangeEventRecorder, whose perform step lets the event call back into the same recording
 * methods. getChangeEventsPrefixFor fixes the URI prefix that saving, listing and the purge task's
 * query all match on.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.jrs.service.IJRSChangeEventService;
import com.ibm.team.jrs.service.IJRSIndexingService;
import com.ibm.team.jrs.service.internal.operations.ItemOperation;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.ChangeEventUtil;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.internal.util.Stylesheet;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JRSChangeEventService extends AbstractService implements IJRSChangeEventService {
    
    /**
     * Configuration key behind the enabled flag; when it reads false, all four recordChangeFor
     * methods, including calls made through ChangeEventRecorder, return without saving anything.
     */
    private static final String CHANGE_EVENTS_ENABLED = "change.events.enabled";
    /**
     * Starts as true, so recording is on until activate first reads the configured value.
     */
    private boolean enabled = true;
        
    @Override
    protected void activate() {
        enabled = getBooleanConfigProperty(CHANGE_EVENTS_ENABLED);
    }
    
    @Override
    protected void deactivate() {
    	// Reads the same property as activate rather than forcing the flag off.
    	enabled = getBooleanConfigProperty(CHANGE_EVENTS_ENABLED);
    }
    
    protected void configurationChanged() {
    	// Re-reading on configuration change lets recording be switched on or off without
    	// reactivating the service.
    	enabled = getBooleanConfigProperty(CHANGE_EVENTS_ENABLED);
    }

    
    /**
     * <p>Returns a UUID for the Change Event</p>
     */
    private String getNextCounter(){
        // The random UUID string serves both as the event id inside the Atom body and as the last
        // URI segment, so each event gets its own URI under the project's change-events prefix.
        return UUID.generate().getUuidValue();
    }
    
    /**
     * <p>Save the change event.</p>
     * @param id
     * @param projectId
     * @param changeEventBody
     * @throws TeamRepositoryException
     */
    private Resource saveChangeEvent(String id, String projectId, String changeEventBody) throws TeamRepositoryException{
        // Content is stored before the resource is built; if the body cannot be encoded,
        // createContent returns null and that null is passed on to the new resource.
        IContent content = createContent(changeEventBody, ContentTypes.CT_APP_ATOM_ENTRY);
        Resource resource = createNewResource(id, projectId, content, ContentTypes.CT_APP_ATOM_ENTRY);
        
        IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
        try{
            // The returned saved resource replaces the working copy, so the caller indexes the
            // persisted item.
            resource = (Resource)resourceService.saveResource(resource);
        }catch(HttpConflictException e){
            //A conflict is ignored; the unsaved resource is returned.
        }
        
        // After an HttpConflictException this is still the unsaved working copy from
        // createNewResource, and the caller goes on to index it.
        return resource;
    }
    
    /**
     * <p>Store the indexes in the repository</p>
     * @param changeEvent
     * @param indexEntries
     * @throws TeamRepositoryException
     */
    private void indexChangeEvent(Resource changeEvent, List<IndexEntry> indexEntries) throws TeamRepositoryException{
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        // Handles are collected in the same order as the entries they were saved from.
        List<IIndexEntryHandle> entryHandles = new ArrayList<IIndexEntryHandle>(indexEntries.size());
        
        for(IndexEntry entry : indexEntries){
            // Each entry is saved on its own; if one save throws, entries saved before it stay
            // saved and the indexing service is not notified.
            entryHandles.add((IIndexEntryHandle) itemService.saveItem(entry));
        }

        IJRSIndexingService indexingService = (IJRSIndexingService) getService(IJRSIndexingService.class);
        // Called only after every entry is saved, so the indexing service receives the full handle
        // list for this change event.
        indexingService.onPostCreateChangeEvent(changeEvent, entryHandles);
    }
    
    /**
     * <p>Look up the indexer registered for the Atom namespace.</p>
     */
    private IIndexerHandle getIndexer(){
        IQueryService queryService = (IQueryService)getService(IQueryService.class);
        // The indexer is found by the name JRSSchemaIndexerService derives from the Atom namespace
        // URI; each recordChangeFor method looks it up once and passes it into the index entry
        // builder.
        return Queries.queryForIndexer(queryService, getLog(), JRSSchemaIndexerService.getIndexerName("http://www.w3.org/2005/Atom"));
    }
    
    /**
     * <p>Record a change to a JRS Resource. This is in response to a DELETE HTTP Tag</p>
     * @param beforeResource
     * @param userId
     * @param changeTime
     * @throws TeamRepositoryException
     */
    public void recordChangeForDELETE(IResource beforeResource, String userId, String projectId, Timestamp changeTime) throws TeamRepositoryException {
        // Disabled recording skips id generation, content storage and indexing alike.
        if(!enabled){
            return;
        }
        
        //General Information
        String id = getNextCounter();
        
        //DELETE Information
        String changedResourceUri = beforeResource.getUri();
        // The deleted resource supplies only previous-state values; the change time comes from the
        // caller because there is no after-state resource to read a modified time from.
        String previousMimeType = beforeResource.getContentType();
        String previousRevision = beforeResource.getStateId().getUuidValue();
        
        //Generate Change Event
        String formattedChangeTime = Formatter.toXmlString(changeTime);
        // The formatted string goes into the Atom body, while the raw Timestamp is passed
        // separately to the index entries.
        String changeEvent = ChangeEventUtil.createChangeEventForDELETE(id, projectId, userId, formattedChangeTime, changedResourceUri, previousMimeType, previousRevision);
        
        //Save Change Event
        Resource changeEventResource = saveChangeEvent(id, projectId, changeEvent);
                
        //Generate Index
        List<IndexEntry> indexEntries = ChangeEventUtil.createIndexEntriesForDELETE(changeEventResource, id, projectId, userId, changeTime, 
                changedResourceUri, previousMimeType, previousRevision, getIndexer());
        
        //Save Index
        indexChangeEvent(changeEventResource, indexEntries);
    }

    /**
     * <p>Record a change to a JRS Resource. This is in response to a POST HTTP Tag</p>
     * @param afterResource
     * @param userId
     * @throws TeamRepositoryException
     */
    public void recordChangeForPOST(IResource afterResource, String userId, String projectId) throws TeamRepositoryException {
        if(!enabled){
            return;
        }
        
        //General Information
        String id = getNextCounter();
        
        //POST Information
        String changedResourceUri = afterResource.getUri();
        try{
            // Only the POST path encodes the URI; on URISyntaxException the error is logged and
            // the unencoded URI is kept, so the event is still recorded.
            changedResourceUri = Http.encodeSafeUri(changedResourceUri);
        }catch(URISyntaxException e){
            getLog().error("An error occurred encoding a safe URI for a changed resource", e);
        }
        String revision = afterResource.getStateId().getUuidValue();
        String mimeType = afterResource.getContentType();
        // The owning collection is recorded only for POST and PUTU events.
        String owningCollection = afterResource.getParent();
        
        //Generate Change Event
        String formattedChangeTime = Formatter.toXmlString((Date) afterResource.modified());
        // The change time is the resource's own modified time; the index entries below receive the
        // same instant converted to a Timestamp.
        String changeEvent = ChangeEventUtil.createChangeEventForPOST(id, projectId, userId, formattedChangeTime, changedResourceUri, mimeType, 
                revision, owningCollection);
        
        //Save Change Event
        Resource changeEventResource = saveChangeEvent(id, projectId, changeEvent);
                
        //Generate Index
        List<IndexEntry> indexEntries = ChangeEventUtil.createIndexEntriesForPOST(changeEventResource, id, projectId, userId, new Timestamp(afterResource.modified().getTime()), 
                changedResourceUri, mimeType, revision, owningCollection, getIndexer());
        
        //Save Index
        indexChangeEvent(changeEventResource, indexEntries);
    }

    /**
     * <p>Record a change to a JRS Resource. This is in response to a PUT HTTP Tag. This is when a PUTC takes place.</p>
     * @param afterResource
     * @param userId
     * @throws TeamRepositoryException
     */
    public void recordChangeForPUTC(IResource afterResource, String userId, String projectId) throws TeamRepositoryException {
        // Same guard as the other recording methods.
        if(!enabled){
            return;
        }
        
        //General Information
        String id = getNextCounter();
        
        //PUT/C Information
        String changedResourceUri = afterResource.getUri();
        // PUTC records only the new revision and content type, with no previous-state values.
        String revision = afterResource.getStateId().getUuidValue();
        String mimeType = afterResource.getContentType();
        
        //Generate Change Event
        String formattedChangeTime = Formatter.toXmlString((Date) afterResource.modified());
        String changeEvent = ChangeEventUtil.createChangeEventForPUTC(id, projectId, userId, formattedChangeTime, changedResourceUri, mimeType, 
                revision);
        
        //Save Change Event
        Resource changeEventResource = saveChangeEvent(id, projectId, changeEvent);
                
        //Generate Index
        List<IndexEntry> indexEntries = ChangeEventUtil.createIndexEntriesForPUTC(changeEventResource, id, projectId, userId, new Timestamp(afterResource.modified().getTime()), 
                changedResourceUri, mimeType, revision, getIndexer());
        
        //Save Index
        indexChangeEvent(changeEventResource, indexEntries);
    }

    /**
     * <p>Record a change to a JRS Resource. This is in response to a PUT HTTP Tag. This is when a PUTU takes place.</p>
     * @param beforeResource
     * @param afterResource
     * @param userId
     * @throws TeamRepositoryException
     */
    public void recordChangeForPUTU(IResource beforeResource, IResource afterResource, String userId, String projectId) throws TeamRepositoryException {
        if(!enabled){
            return;
        }
        
        //General Information
        String id = getNextCounter();
        
        //PUT/U Information
        String changedResourceUri = beforeResource.getUri();
        // PUTU takes the URI and the previous type and revision from the before-state and the new
        // type, revision and parent from the after-state, so one event carries both states.
        String previousMimeType = beforeResource.getContentType();
        String previousRevision = beforeResource.getStateId().getUuidValue();
        String revision = afterResource.getStateId().getUuidValue();
        String mimeType = afterResource.getContentType();
        String owningCollection = afterResource.getParent();
        
        //Generate Change Event
        String formattedChangeTime = Formatter.toXmlString((Date) afterResource.modified());
        String changeEvent = ChangeEventUtil.createChangeEventForPUTU(id, projectId, userId, formattedChangeTime, changedResourceUri, mimeType, 
                revision, previousMimeType, previousRevision, owningCollection);
        
        //Save Change Event
        Resource changeEventResource = saveChangeEvent(id, projectId, changeEvent);
                
        //Generate Index
        List<IndexEntry> indexEntries = ChangeEventUtil.createIndexEntriesForPUTU(changeEventResource, id, projectId, userId, new Timestamp(afterResource.modified().getTime()), 
                changedResourceUri, mimeType, revision, previousMimeType, previousRevision, getIndexer());
        
        //Save Index
        indexChangeEvent(changeEventResource, indexEntries);
    }
    
    /**
     * <p>Generate a JRS Resource to represent the Change Event.</p>
     * @param id
     * @param projectId
     * @param content
     * @param contentType
     */
    protected Resource createNewResource(String id, String projectId, IContent content, String contentType){
        // For project "P" and id "abc" this gives the collection "/jazz/projects/P/change-events/"
        // and the URI "/jazz/projects/P/change-events/abc".
        String changeEventsCollection = getChangeEventsPrefixFor(projectId);
        String uri = changeEventsCollection + id;

        Resource resource = JrsFactory.eINSTANCE.createResource();
        // The setters below are applied to a working copy, which is what the resource service is
        // later given to save.
        resource = (Resource)resource.getWorkingCopy();
        resource.setContextId(IContext.PUBLIC);
        resource.setUri(uri);
        resource.setContent(content);
        resource.setContentType(contentType);
        // The parent is the change-events collection itself, so every event of a project shares
        // one parent.
        resource.setParent(changeEventsCollection);
        
        return resource;
    }
    
    /**
     * <p>Create a content object, encoded with the default encoding, that will be saved in a JRS Resource.</p>
     * @param body
     * @param contentType
     * @return the stored content, or null if the body could not be encoded
     * @throws TeamRepositoryException
     */
    private IContent createContent(String body, String contentType) throws TeamRepositoryException {
        IContentService contentService = (IContentService)getService(IContentService.class);
        // The same encoding is used to turn the body into bytes and is stored with the content, so
        // readers decode it the way it was encoded.
        String characterEncoding = JRSConstants.DEFAULT_ENCODING;
        byte[] bytes = (byte[])null;
        
        try {
            bytes = body.getBytes(characterEncoding);
        } catch (UnsupportedEncodingException e) {
           getLog().error("An error occurred while saving a change events contents.", e);
           // Returning null lets saveChangeEvent continue and build the resource with no content.
           return null;
        }
        
        // The length is the encoded byte count, not the string length, so multibyte characters are
        // counted correctly.
        int contentLength = bytes.length;
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        
        return contentService.storeContent2(contentType, characterEncoding, stream, contentLength, null);
    }
    
    /**
     * <p>Retrieve a list of all the change events for a project.</p>
     * @param request
     * @param response
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void getListOfChangeEventsForProject(HttpServletRequest request, HttpServletResponse response, IProjectArea project) throws TeamRepositoryException, IOException {
        IQueryService queryService = (IQueryService)getService(IQueryService.class);
        IItemQuery query = Queries.getChangeEventsInAProjectQuery();
        String projectAreaName = project.getName();
        // The trailing % makes this a prefix pattern that matches every URI under the project's
        // change-events collection.
        String queryArg = getChangeEventsPrefixFor(projectAreaName) + "%";
        String tokenStr = request.getParameter("token");
        String pageStr = request.getParameter("page");
        IItemQueryPage queryPage = null;
        String url = request.getRequestURI();
        
        // A token means a later page of an earlier query; page numbers are scaled by the page size
        // of 100, so page=2 starts at result 200. If token is given but page is missing or not a
        // number, Integer.parseInt throws NumberFormatException.
        if (tokenStr != null) {
            UUID token = UUID.valueOf(tokenStr);
            int page = Integer.parseInt(pageStr);
            int start = page * 100;
            
            queryPage = (IItemQueryPage) queryService.fetchPage(token, start, 100);
            
            // The self URL keeps the query string so the feed link points at the page being
            // served.
            url =  request.getRequestURI() + "?" + request.getQueryString();
        }else{
            // The first request runs the query with a page size of 100, which matches the
            // fetchPage size and the page arithmetic below.
            queryPage = queryService.queryItems(query, new Object[]{ queryArg }, 100);
        }
        
        ServletOutputStream os = response.getOutputStream();
        response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
        // The feed's updated time is the current time, and '&' in the URL is escaped because the
        // link is written into XML.
        Atom.buildFeedHeader(os, projectAreaName + " Change Events", new Timestamp(System.currentTimeMillis()).toString(), url.replace("&", "&amp;"));
        
        // Paging links appear only when the total result count exceeds what this page holds.
        if (queryPage.getResultSize() > queryPage.getSize()) {
            String path = request.getRequestURI();
            Atom.buildCollectionSize(os, queryPage.getResultSize());
            // With 250 results and this page starting at 200: page is 200/100 = 2 and lastPage is
            // 249/100 = 2, so a previous link to page 1 is written and no next link.
            int page = queryPage.getStartPosition()/100;
            int lastPage = (queryPage.getResultSize()-1) / 100;
            String token = queryPage.getToken().getUuidValue();            

            // The first and last links are always written once paging applies; previous and next
            // depend on the page's position.
            Atom.buildLink(os, "first",
                    buildPagedUrl(path, token, 0), 
                    ContentTypes.CT_APP_ATOM_FEED);
            if (page > 0)
                Atom.buildLink(os, "previous", 
                        buildPagedUrl(path, token, page-1), 
                        ContentTypes.CT_APP_ATOM_FEED);

            if (page < lastPage)
                Atom.buildLink(os, "next", 
                        buildPagedUrl(path, token, page+1), 
                        ContentTypes.CT_APP_ATOM_FEED);
            Atom.buildLink(os, "last", 
                    buildPagedUrl(path, token, lastPage), 
                    ContentTypes.CT_APP_ATOM_FEED);
        }
        
        IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        for(Object handle : queryPage.getItemHandles()){
            IItemHandle itemHandle = (IItemHandle)handle;
            
            Resource resource = null;
            try{
                // A not-found exception is swallowed so the resource stays null and the entry is
                // skipped below.
                resource = (Resource)resourceService.getResourceByHandle(itemHandle);
            }catch(HttpNotFoundException e){
            }
            
            //Skip change events that no longer exist
            if(resource == null){
                continue;
            }
            
            String resourceUri = resource.getUri();
            // Each entry is written with the change event's own URI.
            Atom.buildUnprefixedEntry(os, itemService, resource, null, resourceUri);
        }
        
        Atom.buildFeedFooter(os);
    }
    
    /**
     * For path "/x", token "t" and page 3 this returns "/x?token=t&amp;page=3";
     * getListOfChangeEventsForProject reads the token and page parameters back in its paging
     * branch.
     */
    protected String buildPagedUrl(String baseUrl,String token,int page){
        // The separator is written already escaped as &amp; because this URL goes straight into
        // the XML feed.
        return baseUrl + "?" +
        "token" + "=" + token +"&amp;" +
        "page" + "=" + page;
    }
    
    /**
     * <p>Returns a specific change event's Atom Document.</p>
     * @param uri
     * @param request
     * @param response
     * @param style
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void getSpecificChangeEventFromProject(String uri, HttpServletRequest request, HttpServletResponse response, Stylesheet style, IProjectArea project)
     throws TeamRepositoryException, IOException {
        // The stylesheet, request and project are not used; the URI alone selects the resource.
        Resource resource = getResource(uri);
        internalGet(resource, response);
    }
    
    /**
     * <p>Return the Change Event's Atom Document back to the user.</p>
     * @param resource
     * @param response
     * @throws IOException
     * @throws TeamRepositoryException
     */
    protected void internalGet(Resource resource, HttpServletResponse response) throws IOException, TeamRepositoryException {
        IContent content = resource.getContent();
        
        // The declared length adds the preamble's byte length to the stored content's raw length,
        // because the preamble is written ahead of the content.
        response.setContentLength((int)content.getRawLength() + Atom.bytes(JRSConstants.XML_PREAMBLE).length);
        response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);
        // The character encoding header is set only when the stored content records a non-empty
        // encoding.
        if (!"".equals(content.getCharacterEncoding())){
            response.setCharacterEncoding(content.getCharacterEncoding());
        }
        HttpResourceUtil.setETag(response, resource);
        
        // The Content-Location names the exact revision served, using the resource's current state
        // id.
        String contentLocation = resource.getUri() + "?revision=" + resource.getStateId().getUuidValue();
        Http.setAbsContentLocation(response, contentLocation);
        HttpResourceUtil.setLastModified(response, resource);
        
        //The XML preamble precedes the stored content
        response.getOutputStream().write(Atom.bytes(JRSConstants.XML_PREAMBLE));
        IContentService contentService = (IContentService)getService(IContentService.class);
        
        // The stored content is streamed straight to the response after the preamble.
        contentService.retrieveContent(content, response.getOutputStream());
        response.setStatus(HttpServletResponse.SC_OK);
    }
    
    /**
     * <p>Looks up the change event that the uri maps to, but the uri is slightly modified to ask for the project URI.</p>
     * @param uri
     * @throws TeamRepositoryException
     */
    protected Resource getResource(String uri) throws TeamRepositoryException{
        IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
        Resource resource = null;
        try{
            // The caller's URI is relative; for "P/change-events/abc" the lookup URI becomes
            // "/jazz/projects/P/change-events/abc", the form createNewResource builds.
            resource = (Resource)resourceService.getResourceByUri("/jazz/projects/" + uri);
        }catch(HttpNotFoundException e){
            // A missing event is reported as a TeamRepositoryException carrying the full looked-up
            // URI.
            throw new TeamRepositoryException(String.format("Change event %s not found.", "/jazz/projects/" + uri));
        }
        
        return resource;
    }
    
    /**
     * Adapts the service to ItemOperation: perform hands this recorder to the event, and each of
     * its recording methods forwards to the outer service, so the event's changes are recorded
     * through the operation run by accept.
     */
    private class ChangeEventRecorder extends ItemOperation implements IJRSChangeEventRecorder{
        IJRSChangeEvent event;
        
        public ChangeEventRecorder(IJRSChangeEvent event){
            this.event = event;
        }
        
        @Override
        protected ITransactionService getTransactionService() throws TeamRepositoryException {
            // The transaction service comes from the enclosing service's lookup.
            return (ITransactionService)JRSChangeEventService.this.getService(ITransactionService.class);
        }

        @Override
        protected void prepare() throws TeamRepositoryException {
            //Nothing to prepare.
        }

        @Override
        protected void perform() throws TeamRepositoryException {
            // The event decides which of the recording methods below it calls.
            event.recordChanges(this);
        }

        public void recordChangeForDELETE(IResource beforeResource, String userId, String projectId, Timestamp changeTime) throws TeamRepositoryException {
            // Forwarding to the outer method means the enabled check and the save-then-index order
            // apply here too.
            JRSChangeEventService.this.recordChangeForDELETE(beforeResource, userId, projectId, changeTime);
        }

        public void recordChangeForPOST(IResource afterResource, String userId, String projectId) throws TeamRepositoryException {
            JRSChangeEventService.this.recordChangeForPOST(afterResource, userId, projectId);
        }

        public void recordChangeForPUTC(IResource afterResource, String userId, String projectId) throws TeamRepositoryException {
            JRSChangeEventService.this.recordChangeForPUTC(afterResource, userId, projectId);
        }

        public void recordChangeForPUTU(IResource beforeResource, IResource afterResource, String userId, String projectId) throws TeamRepositoryException {
            JRSChangeEventService.this.recordChangeForPUTU(beforeResource, afterResource, userId, projectId);
        }
        
    }
    
    /**
     * <p>Allows a change event to be recorded within a transaction.</p>
     * @param event
     */
    public void accept(IJRSChangeEvent event) throws IOException, TeamRepositoryException {
        // A new recorder is made for each event, so its event field is never shared between calls.
        ChangeEventRecorder recorder = new ChangeEventRecorder(event);
        // run is inherited from ItemOperation; only prepare, perform and getTransactionService are
        // overridden in the recorder.
        recorder.run();
    }

    public static String getChangeEventsPrefixFor(String projectAreaName){
        // For "P" this returns "/jazz/projects/P/change-events/"; createNewResource appends the
        // event id to it, and the listing and purge queries append % to match every event in the
        // project.
        return ("/jazz/projects/" + projectAreaName + "/change-events/");
    }
}
