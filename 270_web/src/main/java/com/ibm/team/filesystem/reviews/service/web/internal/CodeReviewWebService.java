/*
 * Serves the browser side of a code review tool over HTTP. GET requests return review metadata,
 * per-file line blame, work item setup data or change-detection flags, and any other GET path is
 * served as a static resource bundled under /resources. POST requests record viewed files, add or
 * edit issues and comments, resave review state, or open a review for a work item. Most handlers
 * parse UUID parameters into item handles, fetch items through the repository item service and
 * edit a working copy of the review. They save it with a collision check against the state id the
 * client sent, then write a JSON reply.
 */
package com.ibm.team.filesystem.reviews.service.web.internal;

import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.reviews.common.CodeReviewUtil;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.Issue;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsFactory;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedComment;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange;
import com.ibm.team.filesystem.reviews.service.internal.CodeReviewServiceUtil;
import com.ibm.team.filesystem.reviews.service.web.CodeReviewWebUtil;
import com.ibm.team.filesystem.reviews.service.web.ICodeReviewWebService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IConsolidatedChangesComponentReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.IConsolidatedItemChanges;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

/**
 * Extends TeamRawService so that raw GET and POST calls arrive at perform_GET and perform_POST
 * with a uri that the handlers compare against paths such as service/get/metadata. It also
 * implements markFileStatesViewed from ICodeReviewWebService, so other code can record viewed
 * files without going through an HTTP request.
 */
public class CodeReviewWebService extends TeamRawService implements ICodeReviewWebService {

    // Configuration properties
    public final static String CONF_BLAME_CACHE_DIR = "CodeReviewBlameCacheDirectory";
    /**
     * Name of the configuration property that holds the blame cache's size limit in bytes.
     * configurationChanged reads it with getLongConfigProperty and falls back to five million
     * bytes when the property is missing or cannot be read. The directory key above is read the
     * same way.
     */
    public final static String CONF_BLAME_CACHE_SIZE = "CodeReviewBlameCacheBytes";
    
    
    /**
     * Formats resolved dates as year-month-day with no time part. It is used for the resDate
     * fields written by generateIssueJson and generateReviewUpdateJson.
     */
    private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");    
    
    /**
     * Disk-backed cache of blame entries keyed by makeFileStateKey. It is assigned only in
     * configurationChanged and stays null until then, so fetchOrComputeLineChangeReport relies on
     * configuration having been applied before any blame request.
     */
    private BoundedDiskCache<CodeReviewBlameEntry> blameCache;
    
    /**
     * Holds one blame result: the before and after integer lists filled by
     * ICodeReviewService.getLineChangeBlame. It implements Serializable with a fixed
     * serialVersionUID so that the disk cache can write an entry and read it back later.
     */
    private static class CodeReviewBlameEntry implements Serializable {
        private static final long serialVersionUID = 1431512721352755896L;
        public List<Integer> before;
        public List<Integer> after;
    }
    
    /**
     * Maps a work item id to the thread that currently holds that work item's lock. The map is
     * also the monitor that acquireWorkItemLock waits on and releaseWorkItemLock notifies, so
     * every read or write of it happens inside synchronized(WORKITEMS_BEING_UPDATED).
     */
    private final HashMap<UUID, Thread> WORKITEMS_BEING_UPDATED = new HashMap<UUID, Thread>();
    /**
     * Total time in milliseconds that acquireWorkItemLock keeps retrying before it throws. 100000
     * ms is 100 seconds, spread over individual waits of at most 20 seconds each.
     */
    private final int MAX_WAIT_TIME_FOR_LOCK = 100000;

    /**
     * Dispatches GET paths. Each of the four service paths sets the no-cache headers before
     * delegating to its handler. checkStateChange is matched case-sensitively with equals, while
     * the other three use equalsIgnoreCase. Any other path is treated as the name of a static
     * resource.
     */
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (uri.equals("service/get/checkStateChange")) {
            setResponseCacheHeaders(response);
            checkState(request, response);
        } else if (uri.equalsIgnoreCase("service/get/changeBlame")) {
            setResponseCacheHeaders(response);
            computeLineChangeBlame(request, response);
        } else if (uri.equalsIgnoreCase("service/get/workItemSetup")) {
            setResponseCacheHeaders(response);
            setupWorkItemCodeReviewSection(request, response);
        } else if (uri.equalsIgnoreCase("service/get/metadata")) {
            setResponseCacheHeaders(response);
            fetchSingleCodeReview(request, response);
        } else {
            // try to find a corresponding static resource
            try {
                // An IOException raised while opening or copying the static resource is logged
                // with the uri and answered with a 404 carrying a localized message.
                performStaticGet(uri, response);
            } catch (IOException e) {
                getLog().warn("Exception performing a get on a static resource: " + uri, e);
                response.sendError(HttpServletResponse.SC_NOT_FOUND, Messages.getString("CodeReviewWebService_FAILED_STATIC_LOOKUP"));
            }
        }
        
    }
    
    /**
     * Dispatches POST paths to the update handlers. openReviewFromWorkItem is matched
     * case-sensitively and the others ignore case. Any unmatched path gets a 404 whose message
     * names the path.
     */
    @Override
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (uri.equalsIgnoreCase("service/post/markFileViewed")) {
            setResponseCacheHeaders(response);
            markFileStateViewed(request, response);
        } else if (uri.equalsIgnoreCase("service/post/issue")) {
            setResponseCacheHeaders(response);
            addOrUpdateIssue(request, response);
        } else if (uri.equalsIgnoreCase("service/post/metadata/updateStatus")) {
            setResponseCacheHeaders(response);
            updateReviewState(request, response);
        } else if (uri.equalsIgnoreCase("service/post/overallIssue")) {
            setResponseCacheHeaders(response);
            addOrUpdateGeneralIssue(request, response);
        } else if (uri.equals("service/post/openReviewFromWorkItem")) {
            setResponseCacheHeaders(response);
            openReviewFromWorkItem(request, response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, NLS.bind(Messages.getString("CodeReviewWebService_UNKNOWN_SERVICE_PATH"), uri)); //$NON-NLS-1$
        }
    }
    
    /**
     * Disables caching for code executed by browsers.
     * @param response
     */
    private void setResponseCacheHeaders(HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, max-age=0, proxy-revalidate, no-transform, pre-check=0, post-check=0, private"); 
        response.setHeader("Pragma", "no-cache"); // HTTP 1.0
        response.setDateHeader("Expires", 0);
    }
    
    /**
     * Lets the client poll whether the review it has loaded is stale. The reply carries three
     * values. activeFiles holds the ids of files touched by still-open change sets of the work
     * item. csChanged is true when the work item's closed change sets are no longer the set stored
     * in the review. changed is true when the review's current state id differs from the client's
     * state parameter. If the review cannot be fetched, an empty JSON object is sent.
     */
    private void checkState(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String stateParam = request.getParameter("state");
        String crIdParam = request.getParameter("itemId");
        UUID crItemId = UUID.valueOf(crIdParam);
        UUID oldStateId = UUID.valueOf(stateParam);
        
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        ICodeReviewService codeReviewService = (ICodeReviewService) getService(ICodeReviewService.class);
        // The handle carries no state id. The review's own state id, as fetched here, is what gets
        // compared with the client's value further down.
        ICodeReviewHandle crh = (ICodeReviewHandle) ICodeReview.ITEM_TYPE.createItemHandle(crItemId, null);
        
        try {
            ICodeReview codeReview = (ICodeReview) itemService.fetchItem(crh, IRepositoryItemService.COMPLETE);
            
            JSONObject responseJson = new JSONObject();
            if (codeReview != null) {
                // Get the changed active files
                List<IChangeSet> closedChangeSets = new ArrayList<IChangeSet>();
                List<IChangeSet> openChangeSets = new ArrayList<IChangeSet>();
                // The change sets are read from the work item linked to the review, not from the
                // review, so this sees change sets attached since the review was last saved.
                // fetchFullOpenClosedWorkItemChangeSets loads them in full and splits them into
                // the closed and open lists passed in.
                List<IChangeSetHandle> csHandles = codeReviewService.getChangeSetsFromWorkItem(codeReview.getWorkItem());
                CodeReviewServiceUtil.fetchFullOpenClosedWorkItemChangeSets(itemService, 
                        csHandles, closedChangeSets, openChangeSets);
                
                JSONObject openChangeSetFilesJson = new JSONObject();
                if (!openChangeSets.isEmpty()) {
                    // Each changed file id of the open change sets becomes a key mapped to true.
                    // For example, open change sets touching files F1 and F2 give {"F1": true,
                    // "F2": true}. An empty object is sent when no change set is open.
                    Collection<UUID> activeFiles = CodeReviewWebUtil.getChangeSetChangedFiles(openChangeSets);
                    for (UUID fileId : activeFiles) {
                        openChangeSetFilesJson.put(fileId.getUuidValue(), true);
                    }
                } 
                responseJson.put("activeFiles", openChangeSetFilesJson);
                
                // Check that the CS have not changed
                if (CodeReviewServiceUtil.containSameItems(
                		closedChangeSets.toArray(new IItemHandle[closedChangeSets.size()]), 
                        (IItemHandle[]) codeReview.getChangeSets().toArray(new IItemHandle[codeReview.getChangeSets().size()]))) {
                    // containSameItems compares the closed change sets just fetched with those
                    // recorded in the review. A change set that is still open on the work item
                    // therefore does not by itself make csChanged true.
                    responseJson.put("csChanged", false);
                } else {
                    responseJson.put("csChanged", true);
                }
                
                // The client's state id is compared with the review's current one. Any save since
                // the client loaded the review, by anyone, yields changed true.
                if (codeReview.getStateId().equals(oldStateId)) {
                	responseJson.put("changed", false);
                } else {
                	responseJson.put("changed", true);
                }
                
            }
            
            response.setContentType("application/json");
            responseJson.serialize(response.getWriter());
        
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Computes or fetches the blame data for the list of change sets given in the request
     * @param request
     * @param response
     * @throws IOException
     */
    private void computeLineChangeBlame(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Expects repeated changeSets ids, one fileId, and the review's itemId and state. All ids
        // are parsed before any service call, so a single malformed value rejects the whole
        // request with 400.
        String[] changeSetsParam = request.getParameterValues("changeSets");
        String fileIdParam = request.getParameter("fileId");
        String crStateParam = request.getParameter("state");
        String crIdParam = request.getParameter("itemId");
        
        IChangeSetHandle[] changeSets = new IChangeSetHandle[changeSetsParam.length];
        ICodeReviewHandle reviewHandle = null;
        UUID fileId = null;
        try {
            fileId = UUID.valueOf(fileIdParam);
            // The review handle carries both the item id and the client's state id.
            reviewHandle = (ICodeReviewHandle) ICodeReview.ITEM_TYPE.createItemHandle(UUID.valueOf(crIdParam), UUID.valueOf(crStateParam));
            for (int i = 0; i < changeSetsParam.length; i++) {
                UUID csId = UUID.valueOf(changeSetsParam[i]);
                IChangeSetHandle csh = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(csId, null);
                changeSets[i] = csh;
            }
        } catch (IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing or invalid item IDs");
            return;
        }

        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        ICodeReviewService codeReviewService = (ICodeReviewService) getService(ICodeReviewService.class);

        try {
        	
            JSONObject responseJson = new JSONObject();
            IItemHandle[] codeReviewHandle = new IItemHandle[] { reviewHandle };
            // Only whether the review comes back matters at this point. An empty result ends the
            // request with 404 naming the id, before any blame is computed or looked up.
            IFetchResult reviewFetchResult = itemService.fetchItemsPermissionAware(codeReviewHandle, IRepositoryItemService.COMPLETE);
            if(reviewFetchResult.getRetrievedItems().isEmpty()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, 
                        new StringBuilder("Could not find Code Review with ID (").append(crIdParam)
                            .append(")").toString());
                return;
            }
            ICodeReview review = (ICodeReview) reviewFetchResult.getRetrievedItems().get(0);
            
            // Obtain change report
            JSONArray before = new JSONArray();
            JSONArray after = new JSONArray();
            // Blame is copied into the two JSON arrays, giving a reply shaped {"lineBlame":
            // {"before": [...], "after": [...]}}. What the integers mean is defined by
            // ICodeReviewService.getLineChangeBlame.
            fetchOrComputeLineChangeReport(codeReviewService, fileId, changeSets, before, after);
            JSONObject lineBlameJson = new JSONObject();
            lineBlameJson.put("before", before);
            lineBlameJson.put("after", after);
            responseJson.put("lineBlame", lineBlameJson);
            
            response.setContentType("application/json");
            responseJson.serialize(response.getWriter());

        } catch (TeamRepositoryException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Generates an opaque string key for the caching service.
     * @param fileId
     * @param changeSetHandles
     * @return
     */
    private final static String makeFileStateKey(UUID fileId, IChangeSetHandle[] changeSetHandles) {
        // we sort the id's then append their UUID values
        SortedSet<UUID> sorted = new TreeSet<UUID>();
        // Sorting the ids makes the key independent of the order in which the client lists change
        // sets, and the set drops repeats. For example, change sets B, A, B for file F and change
        // sets A, B for F both give value(A)+value(B)+value(F).
        for (IChangeSetHandle handle : changeSetHandles) {
            sorted.add(handle.getItemId());
        }
        // (n + 1) * 24 characters is only an initial capacity for n change set ids plus the file
        // id; the builder grows if the text is longer. Two change sets give 72.
        StringBuilder builder = new StringBuilder((changeSetHandles.length + 1) * 24);

        // Add in all the ID's
        for (UUID uuid : sorted) {
            builder.append(uuid.getUuidValue());
        }
        
        // Lastly add the file identifier
        builder.append(fileId.getUuidValue());
        
        // Ids are concatenated with no separator and the file id always comes last. Keys for the
        // same change sets but different files therefore differ only in their tail.
        return builder.toString();
    }
    
    /**
     * Fetches or computes blame data, then adds it to the lists before/after
     * @param crSvc
     * @param fileId
     * @param csHandles
     * @param before
     * @param after
     * @throws TeamRepositoryException
     */
    private void fetchOrComputeLineChangeReport(final ICodeReviewService crSvc, final UUID fileId, final IChangeSetHandle[] csHandles, JSONArray before, JSONArray after) throws TeamRepositoryException {

        // The key covers only the file and the set of change sets, not the review. Reviews that
        // share those change sets and that file share one cache entry.
        String key = makeFileStateKey(fileId, csHandles);
        
        CodeReviewBlameEntry blame;
        
        try {
            // The anonymous generator is how the cache obtains a value for this key. It calls
            // computeLineChangeReport with the captured service, file id and handles, which is why
            // those parameters are declared final. The second argument, 120000000, is passed to
            // BoundedDiskCache.find unchanged.
            blame = blameCache.find(key, 120000000, new BoundedDiskCache.ICacheValueGenerator<CodeReviewBlameEntry>() {

                public CodeReviewBlameEntry generate() throws TeamRepositoryException {
                    
                    return computeLineChangeReport(crSvc, fileId, csHandles);
                    
                }
                
            });
        } catch (InterruptedException e) {
            // Interruption and disk I/O failures are both wrapped as TeamRepositoryException, so
            // callers handle a single exception type. computeLineChangeBlame turns it into a 500.
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
        
        // The cached lists are appended to the caller's arrays, so anything the arrays already
        // held stays in front of the blame data.
        before.addAll(blame.before);
        after.addAll(blame.after);
    }
    
    /**
     * Computes a blame entry without consulting the cache. getLineChangeBlame fills two fresh
     * lists, with its third argument passed as null, and the lists are wrapped in a serializable
     * entry the cache can store. The method is protected, so a subclass can change how entries are
     * produced while keeping the caching done in fetchOrComputeLineChangeReport.
     */
    protected CodeReviewBlameEntry computeLineChangeReport(ICodeReviewService crSvc, UUID fileId, IChangeSetHandle[] csHandles) throws TeamRepositoryException {
    
        List<Integer> before = new ArrayList<Integer>();
        List<Integer> after = new ArrayList<Integer>();
        
        crSvc.getLineChangeBlame(fileId, csHandles, null, before, after);
        
        CodeReviewBlameEntry blameEntry = new CodeReviewBlameEntry();
        blameEntry.before = before;
        blameEntry.after = after;
        
        return blameEntry;
    }
    
    /**
     * Marks a particular file (and the code review in which it is provided) as viewed.
     * @param request
     * @param response
     * @throws IOException
     */
    private void markFileStateViewed(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Expects parallel repeated fileId and fileState parameters, where index i of one list
        // belongs with index i of the other. A count mismatch, such as three ids and two states,
        // is rejected with 400 before any value is parsed.
        String crIdParam = request.getParameter("itemId");
        String crStateParam = request.getParameter("state");
        String[] fileIdParam = request.getParameterValues("fileId");
        String[] fileStateParam = request.getParameterValues("fileState");
        
        if(fileIdParam.length != fileStateParam.length) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Lengths of the id list and state list differ:" + fileIdParam.length + " != " + fileStateParam.length);
            return;
        }
        
        ICodeReviewHandle reviewHandle = null;
        

        try {
            // The handle keeps the client's state id, which markFileStatesViewed uses to tell
            // whether the client was up to date.
            reviewHandle = (ICodeReviewHandle) ICodeReview.ITEM_TYPE.createItemHandle(UUID.valueOf(crIdParam), UUID.valueOf(crStateParam));
        } catch(IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid review id");
            return;
        }
        
        UUID[] fileIds = new UUID[fileIdParam.length];
        UUID[] fileStates = new UUID[fileIdParam.length];
        for(int i = 0; i < fileIdParam.length; ++i) {
            try {
                fileIds[i] = UUID.valueOf(fileIdParam[i]);
                // An empty or absent state for a file is stored as null instead of being parsed.
                // Any other malformed id or state stops the whole request with a 400 naming the
                // offending pair.
                if(fileStateParam[i] == null || "".equals(fileStateParam[i])) {
                    // can be null
                    fileStates[i] = null;
                } else {
                    fileStates[i] = UUID.valueOf(fileStateParam[i]);
                }
            } catch(IllegalArgumentException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid item UUIDs provided: fileIdParam " + fileIdParam[i] + ", fileStateParam: " + fileStateParam[i]);
                return;
            }
        }
        
        try {
            JSONObject responseJson = new JSONObject();
            // Repository failures become a 500 with a generic message. These include a missing
            // review and a failed save, both thrown from markFileStatesViewed.
            markFileStatesViewed(reviewHandle, fileIds, fileStates, responseJson);
            response.setContentType("application/json");
            responseJson.serialize(response.getWriter());
            
        } catch(TeamRepositoryException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An error occurred while processing.");
            return;
        }
    }
    
    /**
     * Records that the authenticated contributor viewed each given file in the given state. It
     * fetches the current review and calls markVersionableStateViewed on a working copy for each
     * file. It saves only if some call reported a change, and the save checks against the state id
     * just fetched, not the client's. The viewedFiles and newState fields are written into
     * responseJson only when the client's state matched; otherwise responseJson is left empty.
     */
    @Override
    public void markFileStatesViewed(ICodeReviewHandle reviewHandle, UUID[] fileIds, UUID[] fileStates, JSONObject responseJson) throws TeamRepositoryException {

        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        ICodeReviewService codeReviewService = (ICodeReviewService) getService(ICodeReviewService.class);
        
        ICodeReview codeReview = null;
        
        IItemHandle[] codeReviewHandle = new IItemHandle[] { reviewHandle };
        IFetchResult reviewFetchResult = itemService.fetchItemsPermissionAware(codeReviewHandle, IRepositoryItemService.COMPLETE);
        if(reviewFetchResult.getRetrievedItems().isEmpty()) {
            throw new TeamRepositoryException(new StringBuilder("Could not find Code Review with ID (").append(reviewHandle.getItemId().getUuidValue())
                    .append(")").toString());
        } else {
            codeReview = (ICodeReview) reviewFetchResult.getRetrievedItems().get(0);
        }
        
        // Decided before any edit, by comparing the state id the client sent with the state just
        // fetched. A client holding state S1 while the review is at S2 gets false.
        boolean upToDate = reviewHandle.getStateId().equals(codeReview.getStateId());
        
        ICodeReview codeReviewWorkingCopy = (ICodeReview) codeReview.getWorkingCopy();
        
        boolean modified = false;
        JSONObject modifiedFiles = new JSONObject();
        // modified accumulates with |=, so it stays true once any file has changed. The reporting
        // block below is guarded by this accumulated value rather than by the current file's own
        // result.
        for(int i = 0; i < fileIds.length; ++i) {
            // mutates stateids as necessary
            modified |= codeReviewWorkingCopy.markVersionableStateViewed(getAuthenticatedContributor(), fileIds[i], 
                    fileStates[i]);
            
            // Add to response JSON
            if(modified) {
                // Each reported file maps to a one-element array holding its state id string, for
                // example {"F1": ["S1"]}.
                JSONArray modifiedFileStates = new JSONArray();
                modifiedFileStates.add(fileStates[i].getUuidValue());
                modifiedFiles.put(fileIds[i].getUuidValue(), modifiedFileStates);
            }
            
        }
        if(modified) {
            CodeReviewSaveResult result = codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, 
                    codeReview.getStateId(), null);
            // A failed save throws with the validation problems in the message, so nothing is
            // written into responseJson in that case.
            if(result.isSaveSucceeded() == false) {
                throw new TeamRepositoryException(new StringBuilder("Failed to save code review. Validation errors: ")
                        .append(result.getValidationProblems()).toString());
            }
            // newState lets the client carry on from the saved state without reloading the review.
            // It is sent only together with viewedFiles.
            if(upToDate) {
                responseJson.put("viewedFiles", modifiedFiles);
                responseJson.put("newState", result.getNewState().getStateId().getUuidValue());
            }
        }
    }
    
    /**
     * Builds the data for the code review section of a work item page. This covers open or closed
     * status for each posted change set, the strings returned by the gap check, and whether a
     * review exists. When a review exists and change sets were found, it also adds the review's
     * id, URL, target stream, general issues and per-file issues with viewers. Parameter and
     * lookup problems are answered with sendJsonErrorResponse, while repository failures still
     * produce a 500.
     */
    private void setupWorkItemCodeReviewSection(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] changeSetIdsParam = request.getParameterValues("changeSets");
        String workItemIdParam = request.getParameter("workItemId");

        // Checked first, so a request with no change set ids gets an error before the work item id
        // is even parsed.
        if (changeSetIdsParam == null || changeSetIdsParam.length == 0) {
            CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_MISSING_CS_IDS"));
            return;
        }
        
        IWorkItemHandle workItemHandle = null;
        try {
            UUID itemId = UUID.valueOf(workItemIdParam);
            workItemHandle = (IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle(itemId, null);
        } catch(IllegalArgumentException e) {
            CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_INVALID_WORKITEM_ID"));
            return;
        }
        
        List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
        // One malformed id aborts the request with the localized invalid-change-set error, and
        // none of the remaining ids are processed.
        for (String changeSetIdParam : changeSetIdsParam) {
            try {
                UUID itemId = UUID.valueOf(changeSetIdParam);
                IChangeSetHandle csHandle = (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(itemId, null);
                changeSetHandles.add(csHandle);
            } catch(IllegalArgumentException e) {
                CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_INVALID_CHANGE_SET_ID")); 
                return;
            }
        }
        
        try {
            ICodeReviewService codeReviewService = (ICodeReviewService)getService(ICodeReviewService.class);
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            
            List<IChangeSet> openChangeSets = new ArrayList<IChangeSet>();
            List<IChangeSet> closedChangeSets = new ArrayList<IChangeSet>();
            
            // Only the change sets named in the request are fetched here, not those linked to the
            // work item.
            CodeReviewServiceUtil.fetchFullOpenClosedWorkItemChangeSets(itemService, changeSetHandles, closedChangeSets, openChangeSets);
            
            boolean hasChangeSet = false;
            // The flag is true only when both lists are empty, that is, when no change set was
            // fetched. The review details further down are built only when it is false.
            hasChangeSet = closedChangeSets.isEmpty() && openChangeSets.isEmpty();
            
            JSONObject changeSetStatusJson = new JSONObject();
            // changeSetStatus maps each fetched change set id to false when closed and true when
            // open, for example {"C1": false, "C2": true}.
            for (IChangeSet changeSet : closedChangeSets) {
                changeSetStatusJson.put(changeSet.getItemId().getUuidValue(), false);
            }
            for (IChangeSet changeSet : openChangeSets) {
                changeSetStatusJson.put(changeSet.getItemId().getUuidValue(), true);
            }
            
            // The consolidated report of the closed change sets is computed once. It is reused by
            // the gap check, the sync, the file-state lookup and the path lookup below.
            IConsolidatedChangesReport closedChangesReport = codeReviewService.getConsolidatedChangesReports(closedChangeSets.toArray(new IChangeSetHandle[closedChangeSets.size()]));
            
            JSONArray filesWithGapsJson = new JSONArray();
            
            // The strings returned by checkChangeSetsForGaps are copied unchanged into the
            // filesWithGaps array of the reply.
            List<String> filesWithGaps = codeReviewService.checkChangeSetsForGaps(
            		closedChangeSets.toArray(new IChangeSetHandle[0]), closedChangesReport);
            
            filesWithGapsJson.addAll(filesWithGaps);
            
            JSONObject codeReviewJson = null;
            boolean reviewExists = false;
            
            // A null result is treated as no review. The reply then holds only changeSetStatus,
            // filesWithGaps and codeReviewExists false.
            ICodeReview codeReview = codeReviewService.findReviewByWorkItem(workItemHandle, null); 
            if(codeReview != null) {
                reviewExists = true;
                
                // False here means at least one change set was fetched, which is when the review
                // details are built.
                if (hasChangeSet == false) {

                    IWorkItem workItem = null;
                    IItemHandle[] itemHandles = new IItemHandle[] { codeReview.getWorkItem() };
                    // The work item is loaded through the review's own link. Anything other than
                    // exactly one result ends the request with a JSON error.
                    IFetchResult result = itemService.fetchItemsPermissionAware(itemHandles, IRepositoryItemService.COMPLETE);
                    if(result.getRetrievedItems().size() != 1) {
                        CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_CANNOT_FIND_WORK_ITEM")); 
                        return;
                    } else {
                        workItem = (IWorkItem) result.getRetrievedItems().get(0);
                    }
                    
                    // If necessary, resolve change set information
                    CodeReviewSaveResult saveResult = syncChangeSetsAndReviewersWithWorkItem(itemService, codeReviewService, codeReview, workItem, closedChangeSets, closedChangesReport);
                    // A null result means the review's closed change sets already matched, so
                    // nothing was saved. A successful save replaces codeReview with the new state,
                    // so the JSON below describes what was just stored. A failed save sends the
                    // validation problems as a JSON error.
                    if(saveResult != null) {
                        if(saveResult.isSaveSucceeded() == false) {
                            CodeReviewWebUtil.sendJsonErrorResponse(response, NLS.bind(Messages.getString("CodeReviewWebService_SAVE_FAILURES"), saveResult.getValidationProblems())); 
                            return;
                        } else {
                            codeReview = saveResult.getNewState();
                        }
                    }
                    
                    // Construct information about existing code review
                    codeReviewJson = new JSONObject();
                    codeReviewJson.put("crId", codeReview.getItemId().getUuidValue());
                    // crUrl is the compare page link built by generateCodeReviewUrl.
                    codeReviewJson.put("crUrl", generateCodeReviewUrl(codeReview));
                    
                    JSONObject streamJson = new JSONObject(); 
                    IWorkspace stream = null;
                    IItemHandle[] streamHandles = new IItemHandle[] { codeReview.getTargetWorkspace() };
                    // The target stream is fetched in full only to report its id and name. If it
                    // is not returned, the request ends with a JSON error.
                    IFetchResult streamResult = itemService.fetchItemsPermissionAware(streamHandles, IRepositoryItemService.COMPLETE);
                    if(streamResult.getRetrievedItems().size() != 1) {
                        CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_MISSING_TARGET_STREAM"));  
                        return; 
                    } else {
                        stream = (IWorkspace) streamResult.getRetrievedItems().get(0);
                    }
                    streamJson.put("itemId", stream.getItemId().getUuidValue());
                    streamJson.put("name", stream.getName());
                    codeReviewJson.put("stream", streamJson);
                    
                    JSONArray generalIssuesJson = new JSONArray();
                    // Each general issue is sent in a short form with summary, resolved, mustfix
                    // and issueId. Comments and author names are left out, unlike the fuller form
                    // built by generateIssueJson.
                    for (IIssue generalIssue : codeReview.getGeneralIssues()) {
                        JSONObject issueJson = new JSONObject();
                        issueJson.put("summary", generalIssue.getSummary());
                        issueJson.put("resolved", generalIssue.isResolved());
                        issueJson.put("mustfix", generalIssue.isMustFix());
                        issueJson.put("issueId", generalIssue.getIssueId().getUuidValue());
                        generalIssuesJson.add(issueJson);
                    }
                    codeReviewJson.put("generalIssues", generalIssuesJson);
                        
                    // handles and collects state info about closed change sets for this merge 
                    Map<UUID, UUID> changedFileToStateMap = new HashMap<UUID, UUID>();
                    // Maps each file changed by the closed change sets to one state id, taken from
                    // the versionable handles this call returns. If two handles share an item id,
                    // the later one wins.
                    List<IVersionableHandle> versionableStates = 
                    		codeReviewService.getFileVersionableStateHandlesFromChangeSets(
                    				closedChangeSets.toArray(new IChangeSetHandle[0]), closedChangesReport);
                    for (IVersionableHandle versionable : versionableStates) {
                        changedFileToStateMap.put(versionable.getItemId(), versionable.getStateId());
                    }
                    
                    // Convert map that contains information about which reviewers have viewed which files in which states because item id's are more convenient
                    Map<UUID, Map<UUID, List<JSONObject>>> fileToStateToReviewersMap = null;
                        
                    Map<UUID, MapOfFileIdToStateList> reviewerFileViews = codeReview.getReviewerViewedFileStates();                    
                    // convertReviewerViewedMap reshapes the review's reviewer-to-file-to-states
                    // data into file id to state id to reviewer JSON objects. The reviewers of one
                    // file in one state are then a single lookup.
                    fileToStateToReviewersMap = CodeReviewWebUtil.convertReviewerViewedMap(itemService, reviewerFileViews);
                    
                    // Gives a path string per file id relative to the target stream. A file
                    // missing from this map gets a null filePath.
                    Map<UUID, String> filePaths = codeReviewService.getParentPaths(codeReview.getTargetWorkspace(), 
                    		closedChangeSets.toArray(new IChangeSetHandle[0]), closedChangesReport);
                    
                    JSONArray csFilesJsonArray = new JSONArray();
                    // Walks the review's file groups rather than the change sets. A file appears
                    // in csFiles only if the review holds a group for it and the closed change
                    // sets changed it.
                    for (IVersionableIssueGroup csFile : codeReview.getVersionableIssues()) {
                        // skip files not changed by the closed change sets
                        UUID fileId = csFile.getVersionable().getItemId();
                        // Files the review still holds but the current closed change sets no
                        // longer touch are left out.
                        if (!changedFileToStateMap.containsKey(fileId)) {
                            continue;
                        }
                        
                        // find out which reviewers have viewed this (format: [reviewer1, reviewer2, ... ]
                        JSONArray reviewersJson = new JSONArray();
                        // Viewers are listed only for the exact state the closed change sets end
                        // in. A reviewer who viewed state S1 of file F is not listed when F now
                        // maps to S2.
                        UUID stateId = changedFileToStateMap.get(fileId);
                        
                        Map<UUID, List<JSONObject>> stateToReviewersMap = fileToStateToReviewersMap.get(fileId);
                        if(stateToReviewersMap != null) {
                            List<JSONObject> reviewersViewed = stateToReviewersMap.get(stateId);
                            if(reviewersViewed != null) {
                                reviewersJson.addAll(reviewersViewed);
                            }
                        }
                        
                        // collect issues details
                        JSONObject csFileJson = new JSONObject();
                        csFileJson.put("viewedBy", reviewersJson);
                        csFileJson.put("filePath", filePaths.get(fileId));
                        csFileJson.put("fileId", fileId.getUuidValue());
                        
                        JSONArray issuesJsonArray = new JSONArray();
                        // Per-file issues use the same short form as general issues, plus lineNum.
                        for (IIssue issue : csFile.getIssues()) {
                            JSONObject issueJson = new JSONObject();
                            issueJson.put("summary", issue.getSummary());
                            issueJson.put("lineNum", issue.getLineNumber());
                            issueJson.put("resolved", issue.isResolved());
                            issueJson.put("mustfix", issue.isMustFix());
                            issueJson.put("issueId", issue.getIssueId().getUuidValue());
                            issuesJsonArray.add(issueJson);
                        }
                        csFileJson.put("issues", issuesJsonArray);
                        
                        csFilesJsonArray.add(csFileJson);
                    }
                    codeReviewJson.put("csFiles", csFilesJsonArray);
                } // end if (hasCS) 
                    
            }
            
            JSONObject responseJson = new JSONObject();
            responseJson.put("changeSetStatus", changeSetStatusJson);
            responseJson.put("filesWithGaps", filesWithGapsJson);
            responseJson.put("codeReviewExists", reviewExists);
            // codeReviewDetails appears only when a review exists and at least one change set was
            // fetched.
            if(codeReviewJson != null) {
                responseJson.put("codeReviewDetails", codeReviewJson);
            }
            
            responseJson.serialize(response.getWriter());
            
            
        } catch (TeamRepositoryException e) {
            getLog().warn("Unexpected exception", e);//$NON-NLS-1$
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An error occured when processing data");
        }

    }
    
    /**
     * Blocks until no thread holds the lock for this work item id, then records the current thread
     * as holder. The deadline is fixed before entering the monitor. Each wait lasts at most 20
     * seconds and ends early on notifyAll from releaseWorkItemLock, and both the map and the
     * deadline are rechecked after every wake-up. With the 100000 ms limit, that is about five
     * full waits before the exception. Interrupts are ignored and waiting continues. The lock is
     * not reentrant: a second call from the holding thread waits for itself until the deadline.
     */
    private void acquireWorkItemLock(UUID workItemId) throws TeamRepositoryException {
        long timeToStopWaiting = System.currentTimeMillis() + MAX_WAIT_TIME_FOR_LOCK;
        synchronized(WORKITEMS_BEING_UPDATED) {
            while (WORKITEMS_BEING_UPDATED.containsKey(workItemId)) {
                if( System.currentTimeMillis() >= timeToStopWaiting) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getString("CodeReviewWebService_COULD_NOT_LOCK"), workItemId));
                }
                
                try {
                    WORKITEMS_BEING_UPDATED.wait(20000);  // prevent infinite wait just in case
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
            WORKITEMS_BEING_UPDATED.put(workItemId, Thread.currentThread());
        } // end synchronized
    }
    
    /**
     * Removes the holder entry only when the current thread owns it, otherwise throws. notifyAll
     * wakes every waiter, and each waiter rechecks whether its own id is free. The call has to
     * come from the thread that acquired the lock, which openReviewFromWorkItem ensures with a
     * finally block.
     */
    private void releaseWorkItemLock(UUID workItemId) throws TeamRepositoryException {
        synchronized(WORKITEMS_BEING_UPDATED) {
            Thread thread = WORKITEMS_BEING_UPDATED.get(workItemId);
            if (!thread.equals(Thread.currentThread()))
                throw new TeamRepositoryException(NLS.bind(Messages.getString("CodeReviewWebService_BEING_MODIFIED_ELSEWHERE"), workItemId));
            WORKITEMS_BEING_UPDATED.remove(workItemId);
            WORKITEMS_BEING_UPDATED.notifyAll();
        } // end synchronized
    }
    
    
    /**
     * Opens the review for a work item, creating it when none exists, and replies {"crUrl",
     * "crId"}. The steps run in order: parse ids, fetch the work item, validate its change sets,
     * then find or create the review under the per-work-item lock. The lock stops two simultaneous
     * requests for the same work item from both seeing no review and each creating one. An
     * existing review whose target stream is a different item is resaved with the requested
     * stream.
     */
    private void openReviewFromWorkItem(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String workItemIdParam = request.getParameter("workItemId");
        String streamIdParam = request.getParameter("streamId");
        
        IWorkItemHandle workItemHandle = null;
        IWorkspaceHandle streamHandle = null;
        try {
            workItemHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemIdParam), null);
            streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamIdParam), null);
        } catch (IllegalArgumentException e) {
            // Handles are assigned in order. A null workItemHandle means the work item id failed
            // to parse, and a non-null one with a null streamHandle means the stream id failed.
            if(workItemHandle == null) {
                CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_MISSING_WORKITEM_ID"));
            } else if(streamHandle == null) {
                CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_MISSING_STREAM_ID"));
            }
            return;
        }
        
        try {
            ICodeReviewService codeReviewService = (ICodeReviewService)getService(ICodeReviewService.class);
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            
            IItemHandle[] itemHandles = new IItemHandle[] { workItemHandle };
            IFetchResult result = itemService.fetchItemsPermissionAware(itemHandles, IRepositoryItemService.COMPLETE);
            IWorkItem item;
            if(result.getRetrievedItems().size() != 1) {
                CodeReviewWebUtil.sendJsonErrorResponse(response, Messages.getString("CodeReviewWebService_CANNOT_FIND_WORK_ITEM")); 
                return;
            } else {
                item = (IWorkItem) result.getRetrievedItems().get(0);
            }
            
            List<IChangeSet> closedChangeSets = new ArrayList<IChangeSet>();
            List<IChangeSet> openChangeSets = new ArrayList<IChangeSet>();
            // Unlike setupWorkItemCodeReviewSection, the change sets here come from the work item
            // itself, not from request parameters.
            List<IChangeSetHandle> csHandles = codeReviewService.getChangeSetsFromWorkItem(workItemHandle);
            CodeReviewServiceUtil.fetchFullOpenClosedWorkItemChangeSets(itemService, csHandles, closedChangeSets, openChangeSets);
            IConsolidatedChangesReport changesReport = codeReviewService.getConsolidatedChangesReports(closedChangeSets.toArray(new IChangeSetHandle[closedChangeSets.size()]));
            // A non-null message from the validation is sent as a JSON error before any lock is
            // taken or review saved.
            String changeSetError = CodeReviewWebUtil.validateWorkItemChangeSets(codeReviewService, closedChangeSets, openChangeSets, changesReport);
            if(changeSetError != null) {
                CodeReviewWebUtil.sendJsonErrorResponse(response, changeSetError);
                return;
            }
            
            String codeReviewUrl = null;
            String codeReviewId = null;
            try {
                // Acquire lock for the work item
                acquireWorkItemLock(workItemHandle.getItemId());
                
                // The lookup happens after the lock is held, so a review created by a request that
                // has just released the lock is found instead of a second one being created.
                ICodeReview codeReview = codeReviewService.findReviewByWorkItem(workItemHandle, null);
                if(codeReview == null) {
                    
                    // Create a new code review
                    ICodeReview review = (ICodeReview)ReviewsFactory.eINSTANCE.createCodeReview().getWorkingCopy();
                    review.setWorkItem(workItemHandle);
                    review.setTargetWorkspace(streamHandle);
                    review.getChangeSets().addAll(closedChangeSets);
                    
                    List<VersionableIssueGroup> csFiles = codeReviewService.createCsFilesFromChangeSets(
                    		closedChangeSets.toArray(new IChangeSetHandle[0]), changesReport);
                    review.getVersionableIssues().addAll(csFiles);
                    
                    CodeReviewSaveResult saveResult = codeReviewService.saveReview(review, null);
                    // Returning from inside the try on a failed save still runs the finally block,
                    // so the lock is released.
                    if(saveResult.isSaveSucceeded() == false) {
                        CodeReviewWebUtil.sendJsonErrorResponse(response, NLS.bind(Messages.getString("CodeReviewWebService_VALIDATION_FAILED"), saveResult.getValidationProblems()));
                        return;
                    } else {
                        // Grab the review URL
                        ICodeReview savedReview = (ICodeReview) saveResult.getNewState();
                        codeReviewUrl = generateCodeReviewUrl(savedReview);
                        codeReviewId = savedReview.getItemId().getUuidValue();
                    }
                    
                } else {

                    // Check that the target stream matches the given one
                    ICodeReview codeReviewWorkingCopy = (ICodeReview) codeReview.getWorkingCopy();
                        
                    // sameItemId compares only item ids. The review is resaved only when the
                    // requested stream is a different item, not when the handles differ merely in
                    // state.
                    if(!codeReview.getTargetWorkspace().sameItemId(streamHandle)) {
                        
                        // Change the stream to the given one
                        codeReviewWorkingCopy.setTargetWorkspace(streamHandle);
                        
                        CodeReviewSaveResult saveResult = 
                            codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, codeReview.getStateId(), null);
                        
                        if(saveResult.isSaveSucceeded() == false) {
                            CodeReviewWebUtil.sendJsonErrorResponse(response, NLS.bind(Messages.getString("CodeReviewWebService_VALIDATION_FAILED"), saveResult.getValidationProblems()));
                            return;
                        }
                        
                    }

                    // URL and id are taken from the review as fetched, even after a stream change,
                    // since a save does not change the item id.
                    codeReviewUrl = generateCodeReviewUrl(codeReview);
                    codeReviewId = codeReview.getItemId().getUuidValue();
                }
                
            } finally {
                // Release lock for this work item
                releaseWorkItemLock(workItemHandle.getItemId());
            }
            
            // Code review successfully open/created
            JSONObject responseJson = new JSONObject();
            // Every path that reaches this point has set both values; the checks only guard the
            // JSON.
            if(codeReviewUrl != null)
                responseJson.put("crUrl", codeReviewUrl);
            
            if(codeReviewId != null)
                responseJson.put("crId", codeReviewId);
            
            responseJson.serialize(response.getWriter());
        
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An error occured when processing data");
        }

    }
    
    /**
     * Builds the browser link to the compare page served by performStaticGet. It is the server's
     * public root, then /service/, the ICodeReviewWebService interface name,
     * /codeReviewCompare.html, and an itemId query parameter with the review's UUID. For root R
     * and review id X the result is
     * R/service/com.ibm.team.filesystem.reviews.service.web.ICodeReviewWebService/codeReviewCompare.html?itemId=X.
     * String.valueOf turns a null root into the text "null".
     */
    private String generateCodeReviewUrl(ICodeReview cr) {

        IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
        return new StringBuilder(String.valueOf(serverDescriptionService.getPublicUriRoot()))
                .append("/service/").append("com.ibm.team.filesystem.reviews.service.web.ICodeReviewWebService").append("/")
                .append("codeReviewCompare.html").append("?")
                .append("itemId").append("=").append(cr.getItemId().getUuidValue()).toString();
    }
    
    /**
     * Adds or edits a general issue, one attached to the review as a whole rather than to a file.
     * An absent or empty issueId means create. Otherwise the matching issue in the working copy is
     * changed, and an event is appended for each changed attribute. Both paths save against the
     * client's state id with collision checking and reply through
     * addOrUpdateIssueCreateJsonResponse with isGeneral true.
     */
    private void addOrUpdateGeneralIssue(HttpServletRequest request, HttpServletResponse response) throws IOException {
        
        String crIdParam = request.getParameter("itemId");
        String stateParam = request.getParameter("state");
        String issueIdParam = request.getParameter("issueId");
        String summaryParam = request.getParameter("summary");
        String typeParam = request.getParameter("type");
        String mustfixParam = request.getParameter("mustfix");
        String resolvedParam = request.getParameter("resolved");
        String commentParam = request.getParameter("comment");
        
        final boolean isNew = issueIdParam == null || issueIdParam.isEmpty();
        UUID oldStateId;
        UUID crId;
        UUID issueId;
        String type;
        boolean isMustfix;
        boolean isResolved;
        
        try {
            oldStateId = UUID.valueOf(stateParam);
            crId = UUID.valueOf(crIdParam);
            issueId = isNew ? null : UUID.valueOf(issueIdParam);
            // This assignment cannot throw. The type is checked as an integer below but stored as
            // the original string.
            type = typeParam;
        } catch(IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid parameter(s)");
            return;
        }
        
        try {
            // The parsed value is discarded; the call only rejects a non-numeric type with 400.
            // mustfix and resolved are presence flags: any value, even "false", counts as set, and
            // only omitting the parameter clears them.
            Integer.parseInt(typeParam);
            isMustfix = mustfixParam != null;
            isResolved = resolvedParam != null;
        } catch (NumberFormatException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid issue type");
            return;
        }
        
        try {
            
            ICodeReviewService codeReviewService = (ICodeReviewService)getService(ICodeReviewService.class);
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            
            ICodeReviewHandle oldState = (ICodeReviewHandle)ICodeReview.ITEM_TYPE.createItemHandle(crId, oldStateId);
            // fetchState loads the exact state the client was editing, so the working copy starts
            // from what the client saw. That same oldStateId is then handed to
            // updateReviewWithCollisionCheck.
            ICodeReview codeReview = (ICodeReview)itemService.fetchState(oldState, null);
            // Prepare working copy
            ICodeReview codeReviewWorkingCopy = (ICodeReview) codeReview.getWorkingCopy();
            if (isNew) {
                // The id is generated here, before the save, so the same id can be returned to the
                // client in updatedIssue.
                UUID newIssueId = UUID.generate();
                Issue issue = (Issue) ReviewsFactory.eINSTANCE.createIssue();
                issue.setAuthor(getAuthenticatedContributor());
                issue.setIssueId(newIssueId);
                issue.setMustFix(isMustfix);
                issue.setResolved(isResolved);
                // A new issue created as already resolved records the current user and time as
                // resolver, the same values an edit to resolved would set.
                if(isResolved) {
                    issue.setResolvedDate(Calendar.getInstance().getTime());
                    issue.setResolvedUser(getAuthenticatedContributor());
                }
                issue.setSummary(summaryParam);
                issue.setCategory(type);
                // The issue state, reported to clients as viewCount, starts at 0.
                issue.setState(0);
                
                // user included a comment
                if(commentParam != null && !commentParam.isEmpty()) {
                    // An initial comment is stored as event code 0, authored by the current user.
                    IssueEvent comment = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 0, commentParam);
                    issue.getIssueChanges().add(comment);
                }
                
                codeReviewWorkingCopy.getGeneralIssues().add(issue);
                
                CodeReviewSaveResult result = codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, oldStateId, null);
                addOrUpdateIssueCreateJsonResponse(request, response, true, true, result, null, newIssueId);
                
            } else {

                IIssue issueWorkingCopy = null;
                // The issue is looked up by id in the working copy so that the edits land in what
                // will be saved. Not finding it answers 500.
                for(IIssue i : codeReviewWorkingCopy.getGeneralIssues()) {
                    if(i.getIssueId().equals(issueId)) {
                        issueWorkingCopy = i;
                    }
                }
                
                if (issueWorkingCopy == null) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not find general issue to update");
                    return;
                }
                
                // True if any attribute differs from the request. A request that only adds a
                // comment has isIssueUpdated false and isCommentAdded true, so it appends only the
                // comment event.
                boolean isIssueUpdated = !issueWorkingCopy.getSummary().equals(summaryParam)
                        || !CodeReviewUtil.categoryEqual(issueWorkingCopy.getCategory(), type)
                        || issueWorkingCopy.isMustFix() != isMustfix
                        || issueWorkingCopy.isResolved() != isResolved;
                
                boolean isCommentAdded = commentParam != null && !commentParam.isEmpty();
                
                // With nothing to change, no save happens and the reply is {"dirty": false}.
                if(!isIssueUpdated && !isCommentAdded) {
                    // no change
                    addOrUpdateIssueCreateJsonResponse(request, response, true, false, null, null, null);
                    return;
                }
                
                if(isIssueUpdated) {
                    
                    // Update mustFix
                    if (issueWorkingCopy.isMustFix() != isMustfix) {
                        // Each attribute change gets its own event code. 3 or 4 means mustfix set
                        // or cleared, 7 carries the previous summary, 8 carries the previous
                        // category's label, and 1 or 2 means resolved or unresolved. Each event is
                        // built before the new value overwrites the old one.
                        int eventType = isMustfix ? 3 : 4;
                        IssueEvent resolveEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                eventType, null);
                        issueWorkingCopy.getIssueChanges().add(resolveEvent);
                    }
                    issueWorkingCopy.setMustFix(isMustfix);
                    
                    // Update summary
                    if (!issueWorkingCopy.getSummary().equals(summaryParam)) {
                        // Event 7 captures the old summary, so it has to be built before
                        // setSummary replaces it.
                        int eventType = 7;
                        IssueEvent summaryEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                eventType, issueWorkingCopy.getSummary());
                        issueWorkingCopy.getIssueChanges().add(summaryEvent);
                    }
                    issueWorkingCopy.setSummary(summaryParam);
                    
                    // Update category if necessary
                    if(!CodeReviewUtil.categoryEqual(issueWorkingCopy.getCategory(), type)) {
                        // The old category string is parsed as an index into
                        // ICodeReview.ISSUE_TYPES to label the event; an old category "2" yields
                        // ISSUE_TYPES[2]. The category is set again after the block in either
                        // case.
                        IssueEvent typeChangeEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                8, ICodeReview.ISSUE_TYPES[Integer.parseInt(issueWorkingCopy.getCategory())]);
                        issueWorkingCopy.setCategory(type);
                        issueWorkingCopy.getIssueChanges().add(typeChangeEvent);
                    }
                    issueWorkingCopy.setCategory(type);
                    
                    // Update resolved status
                    if (!issueWorkingCopy.isResolved() && isResolved) {
                        // resolved
                        issueWorkingCopy.setResolvedUser(getAuthenticatedContributor());
                        // Resolving stamps the current user and time, and unresolving clears both.
                        // Once the flags match, neither branch runs and only setResolved is
                        // applied.
                        issueWorkingCopy.setResolvedDate(Calendar.getInstance().getTime());
                        IssueEvent resolveEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                1, null);
                        issueWorkingCopy.getIssueChanges().add(resolveEvent);
                    } else if (issueWorkingCopy.isResolved() && !isResolved) {
                        // unresolved
                        issueWorkingCopy.setResolvedUser(null);
                        issueWorkingCopy.setResolvedDate(null);
                        IssueEvent resolveEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                2, null);
                        issueWorkingCopy.getIssueChanges().add(resolveEvent);
                    }
                    issueWorkingCopy.setResolved(isResolved);
                }
                
                // The comment is appended after the attribute events, so the history lists
                // attribute changes first.
                if(isCommentAdded) {
                    IssueEvent comment = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 0, commentParam);
                    issueWorkingCopy.getIssueChanges().add(comment);
                }
                
                // The reply is dirty for both updates and added comments, and carries the issue id
                // in updatedIssue.
                CodeReviewSaveResult result = codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, oldStateId, null);
                addOrUpdateIssueCreateJsonResponse(request, response, true,
                        isIssueUpdated || isCommentAdded, result, 
                        null, 
                        issueWorkingCopy.getIssueId());
            }
            
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An error occured when submitting data");
            return;
        }
        
    }
    
    
    /**
     * Writes the save reply for updateReviewState. It sends dirty true with success, and on
     * success the new state id plus whatever generateReviewUpdateJson reports. On failure it flags
     * collision and/or validationError. With isMetadataChanged false or a null result, the reply
     * is just {"dirty": false}.
     */
    private void updateMetadataCreateJsonResponse(HttpServletRequest request, 
            HttpServletResponse response, 
            boolean isMetadataChanged,
            CodeReviewSaveResult result) throws IOException, TeamRepositoryException {
        JSONObject responseJson = new JSONObject();
        if(isMetadataChanged && result != null) {
            responseJson.put("dirty", true);
            responseJson.put("success", result.isSaveSucceeded());

            if(result.isSaveSucceeded()) {
                ICodeReview updatedCodeReview = (ICodeReview) result.getNewState();
                responseJson.put("newState", updatedCodeReview.getStateId().getUuidValue());
                generateReviewUpdateJson(result, responseJson);
                
            } else {
                if(result.getCollisions().isEmpty() == false) {
                    responseJson.put("collision", true);
                }
                if(result.getValidationProblems().isEmpty() == false) {
                    responseJson.put("validationError", true);
                }
            }
        } else {
            responseJson.put("dirty", false);
        }
        response.setContentType("application/json");
        responseJson.serialize(response.getWriter());
    }
    
    /**
     * Saves the review from the given state and reports the changes merged into it
     * @param request
     * @param response
     * @throws IOException
     */
    private void updateReviewState(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Saves a working copy of the state the client holds, with no local edits, against that
        // state's id. The reply then reports, through updateMetadataCreateJsonResponse and
        // generateReviewUpdateJson, the new state and the issue and comment changes listed in the
        // save result.
        String crIdParam = request.getParameter("itemId");
        String stateParam = request.getParameter("state");
        String statusParam = request.getParameter("status");
        
        UUID oldStateId = UUID.valueOf(stateParam);
        UUID crUuid = UUID.valueOf(crIdParam);
        
        try {
            ICodeReviewService codeReviewService = (ICodeReviewService)getService(ICodeReviewService.class);
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            
            ICodeReviewHandle oldState = (ICodeReviewHandle)ICodeReview.ITEM_TYPE.createItemHandle(crUuid, oldStateId);
            ICodeReview codeReview = (ICodeReview)itemService.fetchState(oldState, null);
            
            ICodeReview codeReviewWorkingCopy = (ICodeReview) codeReview.getWorkingCopy();
            CodeReviewSaveResult result = codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, oldStateId, null);
            
            updateMetadataCreateJsonResponse(request, response, true, result);
            
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An error occured when submitting data");
        }
    }
    
    /**
     * Turns a save result into incremental JSON the client can apply without reloading. For each
     * kind of change (file issue comments, general comments, file issues, general issues, and
     * attribute updates of both issue kinds) the Since and New lists are joined. It then fetches
     * every author and resolver in one permission-aware call and writes arrays such as
     * issueUpdates, addedIssues and addedComments. Issues are located by index in the saved state.
     */
    private void generateReviewUpdateJson(CodeReviewSaveResult result, JSONObject responseJson) throws TeamRepositoryException {
        // Find out which issues/comments were synced
        List<AddedComment> addedGeneralComments = new ArrayList<AddedComment>(result.getAddedGeneralIssueCommentsSince());
        addedGeneralComments.addAll(result.getAddedGeneralIssueCommentsNew());
        List<Issue> addedGeneralIssues = new ArrayList<Issue>(result.getAddedGeneralIssuesSince());
        addedGeneralIssues.addAll(result.getAddedGeneralIssuesNew());
        List<AddedComment> addedComments = new ArrayList<AddedComment>(result.getAddedCommentsSince());
        addedComments.addAll(result.getAddedCommentsNew());
        List<AddedIssue> addedIssues = new ArrayList<AddedIssue>(result.getAddedIssuesSince());
        addedIssues.addAll(result.getAddedIssuesNew());
        List<UpdatedIssueChange> changedIssues = new ArrayList<UpdatedIssueChange>(result.getChangedIssuesSince());
        changedIssues.addAll(result.getChangedIssuesNew());
        List<UpdatedIssueChange> changedGeneralIssues = new ArrayList<UpdatedIssueChange>(result.getChangedGeneralIssuesSince());
        changedGeneralIssues.addAll(result.getChangedGeneralIssuesNew());
        
        // When all six joined lists are empty, nothing at all is written, not even merged.
        if (addedGeneralComments.isEmpty()
         && addedGeneralIssues.isEmpty()
         && addedComments.isEmpty()
         && addedIssues.isEmpty()
         && changedIssues.isEmpty()
         && changedGeneralIssues.isEmpty()) {
            return;
        }
        
        // merged looks only at the Since lists and at changed metadata, so entries that appear
        // only in the New lists leave it false.
        boolean isMerged = result.getChangedMetadataSince().isUpdated()
                || !result.getChangedGeneralIssuesSince().isEmpty()
                || !result.getChangedIssuesSince().isEmpty()
                || !result.getAddedGeneralIssuesSince().isEmpty()
                || !result.getAddedGeneralIssueCommentsSince().isEmpty()
                || !result.getAddedCommentsSince().isEmpty()
                || !result.getAddedIssuesSince().isEmpty();
        
        responseJson.put("merged", isMerged);
        
        // Construct map of item id's to author fetch results
        ICodeReview newState = result.getNewState();
        Map<UUID, IItem> itemHandleMap = new HashMap<UUID, IItem>();
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        // Keyed by contributor item id, so each person is fetched once however many comments or
        // issues they wrote.
        Map<UUID,IItemHandle> handleSet = new HashMap<UUID,IItemHandle>();
        
        for (AddedIssue i : addedIssues) {
            IIssue issue = i.getIssue();
            List<IssueEvent> comments = issue.getIssueChanges();
            handleSet.put(issue.getAuthor().getItemId(), issue.getAuthor());
            if (issue.getResolvedUser() != null) {
                handleSet.put(issue.getResolvedUser().getItemId(), issue.getResolvedUser());
            }
            for (IssueEvent c : comments) {
                handleSet.put(c.getAuthor().getItemId(), c.getAuthor());
            }
        }
        
        for (Issue i : addedGeneralIssues) {
            List<IssueEvent> comments = i.getIssueChanges();
            handleSet.put(i.getAuthor().getItemId(), i.getAuthor());
            if (i.getResolvedUser() != null) {
                handleSet.put(i.getResolvedUser().getItemId(), i.getResolvedUser());
            }
            for (IssueEvent c : comments) {
                handleSet.put(c.getAuthor().getItemId(), c.getAuthor());
            }
        }
        
        for (AddedComment c : addedComments) {
            handleSet.put(c.getComment().getAuthor().getItemId(), c.getComment().getAuthor());
        }
        
        for (AddedComment c : addedGeneralComments) {
            handleSet.put(c.getComment().getAuthor().getItemId(), c.getComment().getAuthor());
        }
        
        for (UpdatedIssueChange i : changedIssues) {
            if(i.getResolvedUserAfter() != null) {
                handleSet.put(i.getResolvedUserAfter().getItemId(), i.getResolvedUserAfter());
            }
        }
        
        for (UpdatedIssueChange i : changedGeneralIssues) {
            if(i.getResolvedUserAfter() != null) {
                handleSet.put(i.getResolvedUserAfter().getItemId(), i.getResolvedUserAfter());
            }
        }
        
        // Contributors not returned by this fetch are missing from itemHandleMap. The writers
        // below then fall back to "" or null for their names.
        IFetchResult itemFetchResult = itemService.fetchItemsPermissionAware(
                handleSet.values().toArray(new IItemHandle[handleSet.size()]), null);
        List<IItem> repoItems = itemFetchResult.getRetrievedItems();
        
        for (IItem item : repoItems) {
            itemHandleMap.put(item.getItemId(), item);
        }
        
        // Index fields refer to this saved state. getFileIndex selects the group in csFiles and
        // getIssueIndex the issue within it, so file index 1 with issue index 0 means the first
        // issue of the second group.
        List<IVersionableIssueGroup> csFiles = newState.getVersionableIssues();
        
        // Prepare json
        if(changedIssues.isEmpty() == false) {
            JSONArray updatedIssuesArray = new JSONArray();
            for (UpdatedIssueChange change : changedIssues) {
                JSONObject issueChangeJson = new JSONObject();
                IVersionableIssueGroup csFile = csFiles.get(change.getFileIndex());
                Issue issue = (Issue) csFile.getIssues().get(change.getIssueIndex());
                issueChangeJson.put("fileId", csFile.getVersionable().getItemId().getUuidValue());
                issueChangeJson.put("issueId", issue.getIssueId().getUuidValue());
                issueChangeJson.put("viewCount", issue.getState());
                // Only attributes flagged as set on the change record are written. A client
                // receiving {"issueId": ..., "resolved": true} should leave summary, line and type
                // as they were.
                if(change.isSetSummaryAfter()) {
                    issueChangeJson.put("summary", change.getSummaryAfter());
                }
                if(change.isSetLineAfter()) {
                    issueChangeJson.put("lineNum", change.getLineAfter());
                }
                if(change.isSetCategoryAfter()) {
                    issueChangeJson.put("type", change.getCategoryAfter());
                }
                if(change.isSetMustFixAfter()) {
                    issueChangeJson.put("mustfix", change.isMustFixAfter());
                }
                if(change.isSetResolvedAfter()) {
                    issueChangeJson.put("resolved", change.isResolvedAfter());
                }
                if(change.isSetResolvedDateAfter()) {
                    Date resDate = change.getResolvedDateAfter();
                    // A change that clears the date sends resDate null; otherwise the date is
                    // formatted with DATE_FORMAT.
                    issueChangeJson.put("resDate", resDate == null ? null : DATE_FORMAT.format(resDate));
                }
                if(change.isSetResolvedUserAfter()) {
                    IContributorHandle resUser = change.getResolvedUserAfter();
                    IContributor auth = null;
                    if(resUser != null) {
                        auth = (IContributor) itemHandleMap.get(change.getResolvedUserAfter().getItemId());
                    }
                    issueChangeJson.put("resAuthor", auth == null ? null : auth.getName());
                }
                updatedIssuesArray.add(issueChangeJson);
            }
            responseJson.put("issueUpdates", updatedIssuesArray);
        }
        
        if(changedGeneralIssues.isEmpty() == false) {
            JSONArray updatedIssuesArray = new JSONArray();
            for (UpdatedIssueChange change : changedGeneralIssues) {
                JSONObject issueChangeJson = new JSONObject();
                // General issue updates index straight into the saved state's general issue list
                // and carry no fileId.
                Issue issue = (Issue) newState.getGeneralIssues().get(change.getIssueIndex());
                issueChangeJson.put("issueId", issue.getIssueId().getUuidValue());
                issueChangeJson.put("viewCount", issue.getState());
                if(change.isSetSummaryAfter()) {
                    issueChangeJson.put("summary", change.getSummaryAfter());
                }
                if(change.isSetLineAfter()) {
                    issueChangeJson.put("lineNum", change.getLineAfter());
                }
                if(change.isSetCategoryAfter()) {
                    issueChangeJson.put("type", change.getCategoryAfter());
                }
                if(change.isSetMustFixAfter()) {
                    issueChangeJson.put("mustfix", change.isMustFixAfter());
                }
                if(change.isSetResolvedAfter()) {
                    issueChangeJson.put("resolved", change.isResolvedAfter());
                }
                if(change.isSetResolvedDateAfter()) {
                    Date resDate = change.getResolvedDateAfter();
                    issueChangeJson.put("resDate", resDate == null ? null : DATE_FORMAT.format(resDate));
                }
                if(change.isSetResolvedUserAfter()) {
                    IContributorHandle resUser = change.getResolvedUserAfter();
                    IContributor auth = null;
                    if(resUser != null) {
                        auth = (IContributor) itemHandleMap.get(change.getResolvedUserAfter().getItemId());
                    }
                    issueChangeJson.put("resAuthor", auth == null ? null : auth.getName());
                }
                updatedIssuesArray.add(issueChangeJson);
            }
            responseJson.put("generalIssueUpdates", updatedIssuesArray);
        }
        
        if(addedIssues.isEmpty() == false) {
            JSONArray addedIssuesJson = new JSONArray();
            for (AddedIssue i : addedIssues) {
                // Passing the prefetched map stops generateIssueJson from fetching authors again
                // for each issue.
                addedIssuesJson.add(generateIssueJson(i.getIssue(), itemHandleMap));
            }
            responseJson.put("addedIssues", addedIssuesJson);
        }
        
        if(addedGeneralIssues.isEmpty() == false) {
            JSONArray addedIssuesJson = new JSONArray();
            for (Issue issue : addedGeneralIssues) {
                addedIssuesJson.add(generateIssueJson(issue, itemHandleMap));
            }
            responseJson.put("addedGeneralIssues", addedIssuesJson);
        }
        
        if(addedComments.isEmpty() == false) {
            JSONArray addedCommentsJson = new JSONArray();
            for (AddedComment c : addedComments) {
                IssueEvent comment = c.getComment();
                JSONObject addedCommentJson = new JSONObject();
                IVersionableIssueGroup csFile = csFiles.get(c.getFileIndex());
                Issue issue = (Issue) csFile.getIssues().get(c.getIssueIndex());
                addedCommentJson.put("fileId", csFile.getVersionable().getItemId().getUuidValue());
                addedCommentJson.put("issueId", issue.getIssueId().getUuidValue());
                addedCommentJson.put("viewCount", issue.getState());
                if(comment.isSetComment()) {
                    addedCommentJson.put("comment", comment.getComment());
                }
                addedCommentJson.put("event", comment.getEventType());
                addedCommentJson.put("date", comment.getDateModified().getTime());
                // For file comments, author is written only when the event has an author set, and
                // is "" when that contributor was not fetched. General comments below always
                // include author.
                IContributor comAuth = (IContributor) itemHandleMap.get(comment.getAuthor().getItemId());
                if(comment.isSetAuthor()) {
                    addedCommentJson.put("author", comAuth == null ? "" : comAuth.getName());
                }
                addedCommentsJson.add(addedCommentJson);
            }
            responseJson.put("addedComments", addedCommentsJson);
        }
        
        if(addedGeneralComments.isEmpty() == false) {
            JSONArray addedCommentsJson = new JSONArray();
            for (AddedComment c : addedGeneralComments) {
                IssueEvent comment = c.getComment();
                JSONObject addedCommentJson = new JSONObject();
                Issue issue = (Issue) newState.getGeneralIssues().get(c.getIssueIndex());
                addedCommentJson.put("issueId", issue.getIssueId().getUuidValue());
                addedCommentJson.put("viewCount", issue.getState());
                if(comment.isSetComment()) {
                    addedCommentJson.put("comment", comment.getComment());
                }
                addedCommentJson.put("event", comment.getEventType());
                addedCommentJson.put("date", comment.getDateModified().getTime());
                IContributor comAuth = (IContributor) itemHandleMap.get(comment.getAuthor().getItemId());
                addedCommentJson.put("author", comAuth == null ? "" : comAuth.getName());
                addedCommentsJson.add(addedCommentJson);
            }
            responseJson.put("addedGeneralComments", addedCommentsJson);
        }
    }
    
    /**
     * Adds a comment or issue to the corresponding File State in the Code Review.
     * @param request
     * @param response
     * @throws IOException
     */
    private void addOrUpdateIssue(HttpServletRequest request, HttpServletResponse response) throws IOException {
        
        // Obtain parameters
        String crIdParam = request.getParameter("itemId");
        // Handles issues tied to one file of the review. Besides the fields
        // addOrUpdateGeneralIssue reads, it needs fileId and an integer line. As there, an absent
        // or empty issueId means create.
        String stateParam = request.getParameter("state");
        String fileIdParam = request.getParameter("fileId");
        String issueIdParam = request.getParameter("issueId");
        
        String summaryParam = request.getParameter("summary");
        String typeParam = request.getParameter("type");
        String mustfixParam = request.getParameter("mustfix");
        String resolvedParam = request.getParameter("resolved");
        String commentParam = request.getParameter("comment");
        String lineParam = request.getParameter("line");
        
        // variables used for logic
        final UUID oldStateId;  // review item state
        final UUID crUuid;  // review item id
        final UUID fileId; // file item id
        
        // Issue details -- type is string represented as a number
        final String typeInt;  
        final int line;
        final boolean isMustfix;
        final boolean isResolved;

        // Decode request parameters
        try {
            oldStateId = UUID.valueOf(stateParam);
            crUuid = UUID.valueOf(crIdParam);
            fileId = UUID.valueOf(fileIdParam);
            typeInt = typeParam;
        } catch(IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid ID parameter(s)");
            return;
        }
        
        try {
            // Both type and line must parse as integers. The type value is discarded after the
            // check, while line becomes the issue's line number. mustfix and resolved again count
            // as true whenever the parameter is present.
            Integer.parseInt(typeParam);
            line = Integer.parseInt(lineParam);
            isMustfix = mustfixParam != null;
            isResolved = resolvedParam != null;
        } catch(NumberFormatException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid issue type/line number parameter");
            return;
        }
        
        // Main logic
        try {
            
            ICodeReviewService codeReviewService = (ICodeReviewService)getService(ICodeReviewService.class);
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            
            ICodeReviewHandle oldState = (ICodeReviewHandle)ICodeReview.ITEM_TYPE.createItemHandle(crUuid, oldStateId);
            // The client's exact state is loaded, edited as a working copy, and saved against
            // oldStateId.
            ICodeReview codeReview = (ICodeReview)itemService.fetchState(oldState, null);
            // Prepare working copy
            ICodeReview codeReviewWorkingCopy = (ICodeReview) codeReview.getWorkingCopy();
            // Finds the issue to add/update
            final boolean isNew = issueIdParam == null || issueIdParam.isEmpty();
                    
            List<IVersionableIssueGroup> csFiles = codeReviewWorkingCopy.getVersionableIssues();
            // A review with no file groups is answered with 404 before the requested file is
            // searched for.
            if(csFiles.isEmpty()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Couldn't find changed files");
                return;
            } else {
                if (isNew) {
                    
                    // creates a new issue
                    IVersionableIssueGroup csFile = null;
                    // Groups whose versionable is null are skipped, and the first group matching
                    // fileId is used.
                    for (IVersionableIssueGroup csf : csFiles) {
                        if(csf.getVersionable() != null) {
                            if(csf.getVersionable().getItemId().equals(fileId)) {
                                csFile = csf;
                                break;
                            }
                        }
                    }
                    
                    if(csFile == null) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, "Couldn't find changed file");
                        return;
                    }
                    
                    final UUID issueId = UUID.generate();
                    
                    // The new issue keeps a reference to the file's versionable. A resolved flag
                    // here sets only the resolved field; no resolving user or date is recorded on
                    // this path.
                    Issue newIssue = (Issue)ReviewsFactory.eINSTANCE.createIssue();
                    newIssue.setIssueId(issueId);
                    newIssue.setCategory(typeInt);
                    newIssue.setSummary(summaryParam);
                    newIssue.setMustFix(isMustfix);
                    newIssue.setResolved(isResolved);
                    newIssue.setAuthor(getAuthenticatedContributor());
                    newIssue.setLineNumber(line);
                    newIssue.setState(0);
                    newIssue.setVersionable(csFile.getVersionable());
                    
                    // user included a comment
                    if(commentParam != null && !commentParam.isEmpty()) {
                        IssueEvent initialComment = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 0, commentParam);
                        newIssue.getIssueChanges().add(initialComment);
                    }
                    csFile.getIssues().add(newIssue);
                    
                    CodeReviewSaveResult result = codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, oldStateId, null);
                    addOrUpdateIssueCreateJsonResponse(request, response, false, true, result, fileId, issueId);
                    
                } else {
                    // Editing finds the file group first and then the issue inside it. Either one
                    // missing yields 404, whereas the general issue path answers a missing issue
                    // with 500.
                    final UUID issueId = UUID.valueOf(issueIdParam);
                    IVersionableIssueGroup csFile = null;
                    IIssue issueWorkingCopy = null;
                    
                    // Get the appropriate working copy of the Issue
                    for (IVersionableIssueGroup csf : csFiles) {
                        if(csf.getVersionable() != null) {
                            if(csf.getVersionable().getItemId().equals(fileId)) {
                                csFile = csf;
                                break;
                            }
                        }
                    }
                    if(csFile == null) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, "Couldn't find changed file");
                        return;
                    }
                    for(IIssue i : csFile.getIssues()) {
                        if(i.getIssueId().equals(issueId)) {
                            issueWorkingCopy = i;
                            break;
                        }
                    }
                    if(issueWorkingCopy == null) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, "Couldn't find issue to update");
                        return;
                    }
                    
                    // Compared with the general issue path, a changed line number also counts as
                    // an update.
                    boolean isIssueUpdated = !issueWorkingCopy.getSummary().equals(summaryParam)
                            || !CodeReviewUtil.categoryEqual(issueWorkingCopy.getCategory(), typeInt)
                            || issueWorkingCopy.isMustFix() != isMustfix
                            || issueWorkingCopy.isResolved() != isResolved
                            || issueWorkingCopy.getLineNumber() != line;
                    
                    boolean isCommentAdded = commentParam != null && !commentParam.isEmpty();
                    
                    if(!isIssueUpdated && !isCommentAdded) {
                        // no change
                        addOrUpdateIssueCreateJsonResponse(request, response, false, false, null, null, null);
                        return;
                    }
                    
                    if(isIssueUpdated) {

                        // Update mustFix
                        if (issueWorkingCopy.isMustFix() != isMustfix) {
                            int eventType = isMustfix ? 3 : 4;
                            IssueEvent resolveEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                    eventType, null);
                            issueWorkingCopy.getIssueChanges().add(resolveEvent);
                        }
                        issueWorkingCopy.setMustFix(isMustfix);
                        
                        // Update summary
                        if (!issueWorkingCopy.getSummary().equals(summaryParam)) {
                            int eventType = 7;
                            IssueEvent summaryEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                    eventType, issueWorkingCopy.getSummary());
                            issueWorkingCopy.getIssueChanges().add(summaryEvent);
                        }
                        issueWorkingCopy.setSummary(summaryParam);
                        
                        // Update category if necessary
                        if(!CodeReviewUtil.categoryEqual(issueWorkingCopy.getCategory(), typeInt)) {
                            IssueEvent typeChangeEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                    8, ICodeReview.ISSUE_TYPES[Integer.parseInt(issueWorkingCopy.getCategory())]);
                            issueWorkingCopy.setCategory(typeInt);
                            issueWorkingCopy.getIssueChanges().add(typeChangeEvent);
                        }
                        issueWorkingCopy.setCategory(typeInt);
                        
                        // Update line number
                        if(issueWorkingCopy.getLineNumber() != line) {
                            IssueEvent lineChangeEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                    6, String.valueOf(issueWorkingCopy.getLineNumber()));
                            issueWorkingCopy.setLineNumber(line);
                            issueWorkingCopy.getIssueChanges().add(lineChangeEvent);
                        }
                        
                        // Update resolved status
                        if (issueWorkingCopy.isResolved() != isResolved && isResolved) {
                            // resolved
                            issueWorkingCopy.setResolvedUser(getAuthenticatedContributor());
                            issueWorkingCopy.setResolvedDate(Calendar.getInstance().getTime());
                            IssueEvent resolveEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                    1, null);
                            issueWorkingCopy.getIssueChanges().add(resolveEvent);
                        } else if (issueWorkingCopy.isResolved() != isResolved && !isResolved) {
                            // unresolved
                            issueWorkingCopy.setResolvedUser(null);
                            issueWorkingCopy.setResolvedDate(null);
                            IssueEvent resolveEvent = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 
                                    2, null);
                            issueWorkingCopy.getIssueChanges().add(resolveEvent);
                        }
                        issueWorkingCopy.setResolved(isResolved);
                    }
                    
                    if(isCommentAdded) {
                        IssueEvent comment = CodeReviewWebUtil.makeComment(getAuthenticatedContributor(), 0, commentParam);
                        issueWorkingCopy.getIssueChanges().add(comment);
                    }
                    
                    // all the changed issue should be reported
                    
                    CodeReviewSaveResult result = codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, oldStateId, null);
                    // As on the general path, the reply is dirty for attribute updates and added
                    // comments alike, and carries fileId and issueId in updatedIssue.
                    addOrUpdateIssueCreateJsonResponse(request, response, false, 
                            isIssueUpdated || isCommentAdded, result, 
                            fileId, 
                            issueWorkingCopy.getIssueId());
                }
            }
            
            
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An error occured when submitting data");
            return;
        }
    }
    
    /**
     * Writes the reply for issue edits. When isIssueChanged is true, result has to be non-null.
     * The reply then holds dirty true and success, and on success also newState, updatedIssue
     * (issueId, plus fileId unless isGeneral) and the changes from generateReviewUpdateJson. On
     * failure it holds the collision and validationError flags. Otherwise the reply is {"dirty":
     * false}, which is why no-change callers pass null for the result and ids.
     */
    private void addOrUpdateIssueCreateJsonResponse(HttpServletRequest request, 
            HttpServletResponse response, 
            boolean isGeneral, 
            boolean isIssueChanged,
            CodeReviewSaveResult result,
            UUID fileId,
            UUID issueId) throws TeamRepositoryException, IOException {
        JSONObject responseJson = new JSONObject();
        if(isIssueChanged) {
            responseJson.put("dirty", true);
            responseJson.put("success", result.isSaveSucceeded());

            if(result.isSaveSucceeded()) {
                
                ICodeReview updatedCodeReview = (ICodeReview) result.getNewState();
                responseJson.put("newState", updatedCodeReview.getStateId().getUuidValue());
                JSONObject issueJson = new JSONObject();
                if (!isGeneral) {
                    issueJson.put("fileId", fileId.getUuidValue());
                }
                issueJson.put("issueId", issueId.getUuidValue());
                responseJson.put("updatedIssue", issueJson);
                generateReviewUpdateJson(result, responseJson);
                
            } else {
                if(result.getCollisions().isEmpty() == false) {
                    responseJson.put("collision", true);
                }
                if(result.getValidationProblems().isEmpty() == false) {
                    responseJson.put("validationError", true);
                }
            }
        } else {
            responseJson.put("dirty", false);
        }
        response.setContentType("application/json");
        responseJson.serialize(response.getWriter());
    }
    
    /**
     * Converts one issue, with its whole comment history, into JSON. With a null map it fetches
     * the issue's author, resolver and comment authors itself in one call. Callers that render
     * many issues pass a shared prefetched map to avoid a fetch per issue. A contributor missing
     * from the map is written as "".
     */
    private JSONObject generateIssueJson(IIssue issue, Map<UUID, IItem> itemHandleMap) throws TeamRepositoryException {
        
        if (itemHandleMap == null) {
            
            // Set up JSON for issue comments
            // Obtain and retrieve all the authors
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            itemHandleMap = new HashMap<UUID, IItem>();
            Map<UUID,IItemHandle> handleSet = new HashMap<UUID,IItemHandle>();
            
            handleSet.put(issue.getAuthor().getItemId(), issue.getAuthor());
            if (issue.getResolvedUser() != null) {
                handleSet.put(issue.getResolvedUser().getItemId(), issue.getResolvedUser());
            }
            List<IssueEvent> comments = issue.getIssueChanges();
            for (IssueEvent comment : comments) {
                handleSet.put(comment.getAuthor().getItemId(), comment.getAuthor());
            }
            List<IItem> repoItems = itemService.fetchItemsPermissionAware(
                    handleSet.values().toArray(new IItemHandle[handleSet.size()]), null).getRetrievedItems();
            for (IItem item : repoItems) {
                itemHandleMap.put(item.getItemId(), item);
            }
        }
        
        JSONObject issueJson = new JSONObject();
        issueJson.put("type", issue.getCategory());
        issueJson.put("summary", issue.getSummary());
        issueJson.put("mustfix", issue.isMustFix());
        issueJson.put("resolved", issue.isResolved());
        
        IContributor issueAuth = (IContributor) itemHandleMap.get(issue.getAuthor().getItemId());
        issueJson.put("author", issueAuth == null ? "" : issueAuth.getName());
        issueJson.put("lineNum", issue.getLineNumber());
        
        if (issue.getResolvedUser() != null) {
            IContributor resAuth = (IContributor) itemHandleMap.get(issue.getResolvedUser().getItemId());
            issueJson.put("resAuthor", resAuth == null ? "" : resAuth.getName());
        } else {
            // resAuthor and resDate are written as null rather than left out, so the client always
            // finds both keys.
            issueJson.put("resAuthor", null);
        }
        
        if(issue.getResolvedDate() != null) {
            issueJson.put("resDate", DATE_FORMAT.format(issue.getResolvedDate()));
        } else {
            issueJson.put("resDate", null);
        }
        
        // may be null for a general issue
        if(issue.getVersionable() != null) {
            // Only file issues carry fileId; general issues have no versionable.
            issueJson.put("fileId", issue.getVersionable().getItemId().getUuidValue());
        }
        
        issueJson.put("issueId", issue.getIssueId().getUuidValue());
        // issueNumber comes from the issue itself, and viewCount is the issue's state value.
        issueJson.put("issueNumber", issue.getIssueNumber());
        issueJson.put("viewCount", issue.getState());
        
        List<IssueEvent> comments = issue.getIssueChanges();
        JSONArray commentsJsonArray = new JSONArray();
        for (IssueEvent comment : comments) {
            JSONObject commentJson = new JSONObject();
            // Events such as resolve or mustfix changes may have no comment text, so comment is
            // written only when set. event carries the code the edit handlers chose.
            if (comment.isSetComment())
                commentJson.put("comment", comment.getComment());
            commentJson.put("date", comment.getDateModified().getTime());
            
            IContributor comAuth = (IContributor) itemHandleMap.get(comment.getAuthor().getItemId());
            commentJson.put("author", comAuth == null ? "" : comAuth.getName());
            commentJson.put("event", comment.getEventType());
            commentsJsonArray.add(commentJson);
        }
        issueJson.put("comments", commentsJsonArray);
        
        return issueJson;
    }
    
    /**
     * Maps each distinct target stream id of the fetched reviews to that stream's name, using one
     * permission-aware fetch. Reviews that share a stream produce one entry.
     */
    @SuppressWarnings("unused")
    private HashMap<UUID, String> collateStreams(IFetchResult fetched) throws TeamRepositoryException {
        List<ICodeReview> crs = fetched.getRetrievedItems();
        Map<UUID, IWorkspaceHandle>  wsHandles = new HashMap<UUID, IWorkspaceHandle>();
        for (ICodeReview cr : crs) {
            // Find the corresponding stream for each code review
            IWorkspaceHandle ws = cr.getTargetWorkspace();
            wsHandles.put(ws.getItemId(), ws);
        }
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IFetchResult fetchedStreams = itemService.fetchItemsPermissionAware(
                wsHandles.values().toArray(new IItemHandle[wsHandles.size()]),
                IRepositoryItemService.COMPLETE);

        HashMap<UUID, String> workspaceNames = new HashMap<UUID, String>();
        for(IWorkspace ws : (List<IWorkspace>)fetchedStreams.getRetrievedItems()) {
            workspaceNames.put(ws.getItemId(), ws.getName());
        }
        
        return workspaceNames;
    }
    
    /**
     * Synchronizes the review's change sets and changed files with the closed change sets of the provided work item.
     * @param itemService
     * @param codeReviewService
     * @param codeReview
     * @param workItem
     * @param workItemClosedChangeSets Closed change sets associated with the work item
     * @param optionalClosedChangesReport The change report of the closedChangeSets, or null 
     * @return the save result, or null if nothing changed
     * @throws TeamRepositoryException
     */
    private CodeReviewSaveResult syncChangeSetsAndReviewersWithWorkItem(IRepositoryItemService itemService, 
            ICodeReviewService codeReviewService, 
            ICodeReview codeReview,
            IWorkItem workItem, 
            List<IChangeSet> workItemClosedChangeSets,
            IConsolidatedChangesReport optionalClosedChangesReport) throws TeamRepositoryException {
            
        // Brings the review's change sets in line with the work item's closed change sets and
        // saves only if they differ, returning null when nothing changed. Issue markers are
        // relocated first, then the change set list is replaced. Issue groups are added only for
        // files that are new to the review.
        boolean updated = false;
        
        ICodeReview codeReviewWorkingCopy = (ICodeReview) codeReview.getWorkingCopy();
        
        List<IChangeSet> currentClosedChangeSets = new ArrayList<IChangeSet>();
        List<IChangeSet> currentOpenChangeSets = new ArrayList<IChangeSet>(); 
        // The review's stored change sets are refetched and split, and only those now closed are
        // compared. A review holding C1 and C2 against a work item whose closed set is C1, C2 and
        // C3 differs and triggers the update.
        CodeReviewServiceUtil.fetchFullOpenClosedWorkItemChangeSets(itemService, codeReview.getChangeSets(), currentClosedChangeSets, currentOpenChangeSets);

        IChangeSetHandle[] currentClosedChangeSetHandles = currentClosedChangeSets.toArray(new IChangeSetHandle[currentClosedChangeSets.size()]);
        IChangeSetHandle[] workItemClosedChangeSetHandles = workItemClosedChangeSets.toArray(new IChangeSetHandle[workItemClosedChangeSets.size()]);
        
        // Determine if the change sets differ
        if (!CodeReviewServiceUtil.containSameItems(currentClosedChangeSetHandles, workItemClosedChangeSetHandles)) {
            
            // Markers are moved from the old change set set to the new one while the working copy
            // still holds its existing issues and groups. The report passed in may be null.
            codeReviewService.relocateIssueMarkers(codeReviewWorkingCopy, 
                    currentClosedChangeSetHandles, 
                    workItemClosedChangeSetHandles, null, 
                    optionalClosedChangesReport);
            
            // The list is cleared and refilled, so the review ends up holding exactly the work
            // item's closed change sets.
            codeReviewWorkingCopy.getChangeSets().clear();
            codeReviewWorkingCopy.getChangeSets().addAll(workItemClosedChangeSets);
            
            List<VersionableIssueGroup> newCsFiles = codeReviewService.createCsFilesFromChangeSets(workItemClosedChangeSetHandles, optionalClosedChangesReport);
            // Find new versionables that should be added
            for (VersionableIssueGroup csFileNew : newCsFiles) {
                boolean found = false;
                // New groups are matched by file item id against the review as fetched. A file
                // that already has a group keeps it with its issues, and groups for files no
                // longer changed are left in place.
                for (IVersionableIssueGroup csFileOld : codeReview.getVersionableIssues()) {
                    if (csFileOld.getVersionable().sameItemId(csFileNew.getVersionable())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    codeReviewWorkingCopy.getVersionableIssues().add(csFileNew);
                }
            }
            updated = true;
        }
        
        if(updated) {
            // The collision check uses the state the review was fetched in, so a concurrent save
            // since then makes this save fail instead of overwriting it.
            CodeReviewSaveResult saveResult = codeReviewService.updateReviewWithCollisionCheck(codeReviewWorkingCopy, codeReview.getStateId(), null);
            return saveResult;
        } else {
            return null;
        }
    }
    
    private void fetchSingleCodeReview(HttpServletRequest request, HttpServletResponse response) throws IOException {
        
        // Assembles everything the compare page needs in one JSON reply: work item info,
        // components, target stream, closed change sets, per-file and general issues with
        // comments, issue types, files in open change sets, reviewer views, file content metadata
        // and starting states. It syncs the review with the work item before reading issues, so
        // loading the page can itself save the review.
        String itemIdParam = request.getParameter("itemId");
        UUID itemId = null;
        try {
            itemId = UUID.valueOf(itemIdParam);
        } catch(IllegalArgumentException e) {
            // An unparsable id is answered with 404 here rather than 400.
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Invalid code review item ID");
            return;
        }

        try {
            ICodeReviewService codeReviewService = (ICodeReviewService)getService(ICodeReviewService.class);
            IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            IScmService scmService = (IScmService)getService(IScmService.class);
            
            ICodeReview codeReview = null;
            
            IItemHandle[] codeReviewHandle = new IItemHandle[] { ICodeReview.ITEM_TYPE.createItemHandle(itemId, null) };
            IFetchResult reviewFetchResult = itemService.fetchItemsPermissionAware(codeReviewHandle, IRepositoryItemService.COMPLETE);
            if(reviewFetchResult.getRetrievedItems().isEmpty()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, 
                        new StringBuilder("Could not find Code Review with ID (").append(itemIdParam)
                            .append(")").toString());
                return;
            }
            
            codeReview = (ICodeReview) reviewFetchResult.getRetrievedItems().get(0);
            
            IWorkItem workItem = null;
            JSONObject workItemInfo = new JSONObject();
            IItemHandle[] itemHandles = new IItemHandle[] { codeReview.getWorkItem() };
            IFetchResult result = itemService.fetchItemsPermissionAware(itemHandles, IRepositoryItemService.COMPLETE);
            if(result.getRetrievedItems().size() != 1) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Could not find associated WorkItem");
                return;
            } else {
                workItem = (IWorkItem) result.getRetrievedItems().get(0);
            }
            // The summary is sent as plain text taken from the work item's HTML summary.
            workItemInfo.put("summary", workItem.getHTMLSummary().getPlainText());
            workItemInfo.put("number", workItem.getId());
            workItemInfo.put("itemId", workItem.getItemId().getUuidValue());
            
            List<IChangeSet> closedChangeSets = new ArrayList<IChangeSet>();
            List<IChangeSet> openChangeSets = new ArrayList<IChangeSet>();
            // Change sets come from the work item, so this sees change sets added since the review
            // was last saved.
            List<IChangeSetHandle> csHandles = codeReviewService.getChangeSetsFromWorkItem(workItem);
            CodeReviewServiceUtil.fetchFullOpenClosedWorkItemChangeSets(itemService, csHandles, closedChangeSets, openChangeSets);
            
            IConsolidatedChangesReport closedChangesReport = 
            		codeReviewService.getConsolidatedChangesReports(
            				closedChangeSets.toArray(new IChangeSetHandle[closedChangeSets.size()]));
            
            List<IVersionableHandle> fileList = new ArrayList<IVersionableHandle>();
            JSONObject fileStartingStateIds = new JSONObject();
            
            // For each file changed by the closed change sets, up to two state handles are queued:
            // the starting state from findStartingStateId and the unique ending state. Either may
            // be null and is then skipped. Versionables that are not file items are ignored.
            for (IConsolidatedChangesComponentReport componentReport : closedChangesReport.getReports()) {
                for (UUID versionableId : componentReport.getVersionableIds()) {
                    IConsolidatedItemChanges consolidatedChange = componentReport.getChangesReport(versionableId);
                    IVersionableHandle fileItemHandle = consolidatedChange.getVersionableHandle();
                    if (fileItemHandle instanceof IFileItemHandle) {
                        
                        UUID beforeState = CodeReviewUtil.findStartingStateId(consolidatedChange, componentReport);
                        UUID afterState = consolidatedChange.getUniqueEndingStateId();
                        if (beforeState != null) {
                            IVersionableHandle beforeStateHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(
                                    fileItemHandle.getItemId(), beforeState);
                            fileList.add(beforeStateHandle);                                
                            
                            // Keep track of identifiers of the before files so that we can tell what to compare against in
                            // the web ui
                            fileStartingStateIds.put(fileItemHandle.getItemId().getUuidValue(), beforeState.getUuidValue());
                        }
                        
                        // Prepare file state for viewing
                        if(afterState != null) {
                            IVersionableHandle afterStateHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(
                                    fileItemHandle.getItemId(), afterState);
                            fileList.add(afterStateHandle);
                        }
                    }
                }
            }
            
            // All queued states are loaded in one fetchStates call. Entries can come back null and
            // are skipped below.
            IVersionable[] fileItems = scmService.fetchStates(fileList.toArray(
                    new IVersionableHandle[fileList.size()]), 
                    IScmItemService.COMPLETE, null);
            
            fileList = null;
            
            JSONObject fileStates = new JSONObject();
            
            for (int i = 0; i < fileItems.length; i++) {
                IFileItem fileItem = (IFileItem) fileItems[i];

                if(fileItem != null) {
                    JSONObject fileItemContent = new JSONObject();
                    fileItemContent.put("contentType", fileItem.getContentType());
                    fileItemContent.put("name", fileItem.getName());
                    IFileContent fileContent = fileItem.getContent();
                    if (fileContent != null) {
                        // Set the encoding
                        fileItemContent.put("encoding", fileItem.getContent().getCharacterEncoding());
                        // The size is the raw content length sent as a string; contentType, name
                        // and encoding sit beside it.
                        fileItemContent.put("size", String.valueOf(fileItem.getContent().getRawLength()));
                    }
                    // Keyed by state id rather than file id, so the client looks up both the
                    // starting and ending state of a file here. fileStartingStates tells it which
                    // state to compare against.
                    fileStates.put(fileItem.getStateId().getUuidValue(), fileItemContent);
                }
            }

            
            // Check change sets for errors
            String changeSetError = CodeReviewWebUtil.validateWorkItemChangeSets(codeReviewService, closedChangeSets, openChangeSets, closedChangesReport);
            // Validation runs after the file states were loaded but before the sync. An error is
            // answered with 400 carrying the message, and the review is left unsaved.
            if(changeSetError != null) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, changeSetError);
                return;
            }
            
            // If necessary, resolve change set information
            CodeReviewSaveResult saveResult = syncChangeSetsAndReviewersWithWorkItem(itemService, codeReviewService, 
                    codeReview, workItem, closedChangeSets, closedChangesReport);
            // A failed sync save ends the request with 500 listing validation problems. A
            // successful one switches codeReview to the saved state, whose state id is what the
            // reply sends.
            if(saveResult != null) {
                if(saveResult.isSaveSucceeded() == false) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new StringBuilder("Failed to save code review. Errors: ")
                            .append(saveResult.getValidationProblems()).toString());
                    return;
                } else {
                    codeReview = saveResult.getNewState();
                }
            }
            
            // Construct one json to contain all relevant content elements
            JSONObject comps = new JSONObject();
            // Get the component details
            HashMap<UUID, IComponentHandle> compMap = new HashMap<UUID, IComponentHandle>();
            // Components are collected once per distinct id from the closed change sets and loaded
            // fully with fetchItems, then sent keyed by id with name and root folder id.
            for (IChangeSet cs : closedChangeSets)
                compMap.put(cs.getComponent().getItemId(), cs.getComponent());
            IItem[] fullComps = itemService.fetchItems(compMap.values().toArray(new IComponentHandle[compMap.size()]), IRepositoryItemService.COMPLETE);
            for (IItem item : fullComps) {
                IComponent comp = (IComponent) item;
                JSONObject asJson = new JSONObject();
                asJson.put("name", comp.getName());
                asJson.put("id", comp.getItemId().getUuidValue());
                asJson.put("root", comp.getRootFolder().getItemId().getUuidValue());
                comps.put(comp.getItemId().getUuidValue(), asJson);
            }
            
            // Obtain and retrieve authors
            IWorkspaceHandle targetStream = codeReview.getTargetWorkspace();
            List<IVersionableIssueGroup> changedFilesList = codeReview.getVersionableIssues();
            Map<UUID, IItem> itemHandleMap = new HashMap<UUID, IItem>();
            Map<UUID,IItemHandle> handleSet = new HashMap<UUID,IItemHandle>();
            // The target stream joins the contributor fetch, so its name is later read from
            // itemHandleMap.
            if (targetStream != null) {
                handleSet.put(targetStream.getItemId(), targetStream);
            }
            
            for (IVersionableIssueGroup csFile : changedFilesList) {
                for (IIssue issue : csFile.getIssues()) {
                    List<IssueEvent> comments = issue.getIssueChanges();
                    handleSet.put(issue.getAuthor().getItemId(), issue.getAuthor());
                    if (issue.getResolvedUser() != null)
                        handleSet.put(issue.getResolvedUser().getItemId(), issue.getResolvedUser());
                    for (IssueEvent comment : comments) {
                        // For file issue comments, only events with an author set contribute a
                        // handle. General issue comments below add their authors unconditionally.
                        if (comment.isSetAuthor()) {
                            handleSet.put(comment.getAuthor().getItemId(), comment.getAuthor());
                        }
                    }
                }
            }
            for (IIssue issue : codeReview.getGeneralIssues()) {
                List<IssueEvent> comments = issue.getIssueChanges();
                handleSet.put(issue.getAuthor().getItemId(), issue.getAuthor());
                if (issue.getResolvedUser() != null)
                    handleSet.put(issue.getResolvedUser().getItemId(), issue.getResolvedUser());
                for (IssueEvent comment : comments) {
                    handleSet.put(comment.getAuthor().getItemId(), comment.getAuthor());
                }
            }
            // The current user is added so that curUserName can be filled from the same fetch.
            handleSet.put(getAuthenticatedContributor().getItemId(), getAuthenticatedContributor());
            IFetchResult itemFetchResult = itemService.fetchItemsPermissionAware(
                    handleSet.values().toArray(new IItemHandle[handleSet.size()]), null);
            List<IItem> repoItems = itemFetchResult.getRetrievedItems();
            for (IItem item : repoItems) {
                itemHandleMap.put(item.getItemId(), item);
            }
            
            // Find the changed active files
            
            JSONObject openChangeSetFilesJson = new JSONObject();
            if (!openChangeSets.isEmpty()) {
                Collection<UUID> activeFiles = CodeReviewWebUtil.getChangeSetChangedFiles(openChangeSets);
                for (UUID fileId : activeFiles) {
                    openChangeSetFilesJson.put(fileId.getUuidValue(), true);
                }
            }            
            
            // Construct info about the target stream
            JSONObject streamJson = null;
            if (targetStream != null) {
                IWorkspace workspace = (IWorkspace) itemHandleMap.get(targetStream.getItemId());
                streamJson = new JSONObject();
                streamJson.put("id", targetStream.getItemId().getUuidValue());
                streamJson.put("name", workspace.getName());
            }
            
            // Construct info about closed change sets 
            JSONObject closedChangeSetsJson = new JSONObject();
            for (IChangeSet cs : closedChangeSets) {
                JSONObject csJson = new JSONObject();
                csJson.put("componentId", cs.getComponent().getItemId().getUuidValue());
                closedChangeSetsJson.put(cs.getItemId().getUuidValue(), csJson);
            }
            
            // Construct info about changed files and issues 
            JSONObject csFileIssueJson = new JSONObject();
            
            // For each changed file
            for (IVersionableIssueGroup csFile : changedFilesList) {
                // Groups whose versionable is null are left out of csFileIssues.
                if(csFile.getVersionable() == null) {
                    continue; //skip it, it's been unset
                }
                
                // Construct info about all issues within
                JSONObject issueJsonMap = new JSONObject();
                for (IIssue issue : csFile.getIssues()) {
                    JSONObject issueJson = generateIssueJson(issue, itemHandleMap);
                    issueJsonMap.put(issue.getIssueId().getUuidValue(), issueJson);
                }
                
                csFileIssueJson.put(csFile.getVersionable().getItemId().getUuidValue(), issueJsonMap);
            }
            
            JSONObject generalIssueJsonMap = new JSONObject();
            for(IIssue issue : codeReview.getGeneralIssues()) {
                JSONObject issueJson = generateIssueJson(issue, itemHandleMap);
                generalIssueJsonMap.put(issue.getIssueId().getUuidValue(), issueJson);
            }

            JSONArray issueTypesJson = new JSONArray();
            for(String type : ICodeReview.ISSUE_TYPES) {
                issueTypesJson.add(type);
            }
            
            JSONObject reviewerViewedFileStates = new JSONObject();
            Map<UUID, MapOfFileIdToStateList> viewedFileStates = codeReview.getReviewerViewedFileStates();
            // Produces reviewer id to file id to an array of state ids. Null states are kept as
            // JSON null; markFileStateViewed stores such views when the client sends an empty file
            // state.
            for(Map.Entry<UUID, MapOfFileIdToStateList> reviewerTo : viewedFileStates.entrySet()) {
                Map<UUID, StateList> fileIdToStateList = reviewerTo.getValue().getFileIdToStateList();
                JSONObject filesToStates = new JSONObject();
                for(Map.Entry<UUID, StateList> entry : fileIdToStateList.entrySet()) {
                    JSONArray states = new JSONArray();
                    for(UUID state : entry.getValue().getStates()) {
                        if(state == null) {
                            states.add(null);
                        } else {
                            states.add(state.getUuidValue());
                        }
                    }
                    filesToStates.put(entry.getKey().getUuidValue(), states);
                }
                reviewerViewedFileStates.put(reviewerTo.getKey().getUuidValue(), filesToStates);
            }
            
            String role = null;
            // The user who created the work item is the author; everyone else gets the reviewer
            // role.
            if(workItem.getCreator().sameItemId(getAuthenticatedContributor())) {
                role = "author";
            } else {
                // anyone else is assumed to be a reviewer
                role = "reviewer";
            }
            
            IContributor auth = (IContributor) itemHandleMap.get(getAuthenticatedContributor().getItemId());
        
            // Assemble it together
            JSONObject responseJson = new JSONObject();
            
            responseJson.put("role", role);
            responseJson.put("generalIssues", generalIssueJsonMap);
            responseJson.put("workItemInfo", workItemInfo);
            responseJson.put("components", comps);
            responseJson.put("curUser", getAuthenticatedContributor().getItemId().getUuidValue());
            responseJson.put("curUserName", auth == null ? "" : auth.getName());
            responseJson.put("itemId", codeReview.getItemId().getUuidValue());
            // The state id sent here is the one after any sync save, and the client passes it back
            // as state on later requests.
            responseJson.put("state", codeReview.getStateId().getUuidValue());
            responseJson.put("stream", streamJson);
            responseJson.put("closedChangeSets", closedChangeSetsJson);
            responseJson.put("csFileIssues", csFileIssueJson);
            responseJson.put("issueTypes", issueTypesJson);
            responseJson.put("activeFiles", openChangeSetFilesJson);
            responseJson.put("reviewerViewedFileStates", reviewerViewedFileStates);
            responseJson.put("fileStates", fileStates);
            responseJson.put("fileStartingStates", fileStartingStateIds);
            
            response.setContentType("application/json");
            responseJson.serialize(response.getWriter());
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An error occured when fetching data");
        }
        
    }

    /**
     * Fetches static resources from the resources directory.
     * @param uri
     * @param response
     * @throws IOException
     */
    private void performStaticGet(String uri, HttpServletResponse response) throws IOException {
        // Paths containing a ".." segment are rejected with 404 before any resource lookup.
        if (!isWithinResourcesPath(uri)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Couldn't find static resource " + uri);
            return;
        }
        // Resources are resolved through this class's getResource, under the /resources folder.
        URL resourceUri = getClass().getResource("/resources/" + uri);
        if (resourceUri == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Couldn't find static resource " + uri);
            return;
        }
        URLConnection conn = resourceUri.openConnection();
        // Status 200 is set before copying. Only .html, .js and .css get an explicit content type;
        // other files are sent without one.
        response.setStatus(HttpServletResponse.SC_OK);
        // Set the content type
        if (uri.endsWith(".html")) {
            response.setContentType(HttpUtil.MediaType.HTML.toString());
        } else if (uri.endsWith(".js")) {
            response.setContentType("application/javascript");
        } else if (uri.endsWith(".css")) {
            response.setContentType("text/css");
        }
        
        response.setContentLength(conn.getContentLength());
        InputStream in = conn.getInputStream();
        ServletOutputStream out = null;
        
        try {
            out = response.getOutputStream();
            // Copies in 8192-byte chunks until read returns -1.
            byte[] copier = new byte[8192];
            int read;
            while ((read = in.read(copier)) != -1) {
                out.write(copier, 0, read);
            }
        } finally {
            // The nested finally closes the output stream even when closing the input throws.
            try {
                in.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        
    }
    
    /**
     * Splits on forward or back slashes and rejects any segment that is exactly "..". For example,
     * "js/app.js" passes, "js/../x" and "..\x" fail, and null fails. Segments such as "..." or an
     * empty leading segment are allowed.
     */
    private static boolean isWithinResourcesPath(String uri) {
        if (uri == null) {
            return false;
        }
        for (String segment : uri.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Rebuilds the blame cache whenever configuration changes, replacing blameCache with a new
     * instance each time. Exceptions from reading either property are ignored and treated as the
     * property being unset.
     */
    @Override
    protected void configurationChanged() {
        super.configurationChanged();
        
        // Obtain Cache parameters
        String cacheDirProperty = null;
        try {
            cacheDirProperty = getStringConfigProperty(CONF_BLAME_CACHE_DIR); //$NON-NLS-1$
        } catch (Exception e) {
            // ignore
        }
        if(cacheDirProperty == null || "".equals(cacheDirProperty.trim())) {
            // A missing or blank directory falls back to a code-review-blame-cache folder under
            // the JVM's temporary directory.
            cacheDirProperty = System.getProperty("java.io.tmpdir")+File.separator+"code-review-blame-cache";
        }
        File cacheDir = new File(cacheDirProperty);
        
        Long maxSizeProperty = null;
        try {
            maxSizeProperty = getLongConfigProperty(CONF_BLAME_CACHE_SIZE); 
        } catch (Exception e) {
            // ignore
        }
        // The default limit is 5 * 1000 * 1000 = 5,000,000 bytes, counted in decimal megabytes.
        if(maxSizeProperty == null) {
            // 5 meg, in bytes
            maxSizeProperty = 5L * 1000L * 1000L;
        }
        
        long maxSize = maxSizeProperty;
        
        // The cache receives the size limit, the directory, this class's class loader and the
        // service log.
        blameCache = new BoundedDiskCache<CodeReviewBlameEntry>(maxSize, cacheDir, getClass().getClassLoader(), getLog());
        
    }
}
