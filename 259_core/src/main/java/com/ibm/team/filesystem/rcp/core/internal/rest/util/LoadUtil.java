/*
 * Evaluates, performs and undoes loads of SCM components into the Eclipse workspace, with
 * parameters given as REST parameter objects and JSON strings. evaluateLoad and load both validate
 * a ParmsLoad and then build one ILoadOperation through prepareLoadRequest from up to three
 * optional request groups. evaluateLoad only evaluates and converts each kind of finding into DTOs
 * on a single LoadEvaluationDTO, while load runs the operation with a handler that answers its
 * dilemmas itself. unload unshares named projects, whole components, or both, through
 * UnshareProjectsOperation. Validation must run first in each public method because it also fills
 * in default Booleans that later code unboxes; file system client failures are rethrown as
 * TeamRepositoryException, and the local validators throw IllegalArgumentException.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILoadRule;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsLoad;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsLoadComponents;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsUnload;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.CollisionDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.FilesystemRestClientDTOloadFactory;
import com.ibm.team.filesystem.common.internal.rest.client.load.InvalidLoadRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadLocationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.LoadOverlapDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.RemovedShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.ShareToLoadDTO;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.rest.ParmValidation;
import com.ibm.team.filesystem.rcp.core.operations.UnshareProjectsOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.RestUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Stateless holder of static helpers; the only shared values are the two request names below.
 */
public class LoadUtil {

    /**
     * Request name passed to ParmValidation by load and also by unload, so both report errors
     * under the same request.
     */
    private static final String LOAD_REQUEST = "putLoadCFA";
    /**
     * Request name passed to ParmValidation when a load is only being evaluated.
     */
    private static final String EVALUATE_LOAD_REQUEST = "getLoadCFA";


    /**
     * Get load information for a set of workspaces.
     *
     * @param parms
     * @param progress
     * @return
     * @throws TeamRepositoryException 
     */
    public static LoadEvaluationDTO evaluateLoad(ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
        // Progress budget of 100: 10 for building the operation and 90 for evaluating it.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        // Must precede preparation because it also replaces a null deleteRemovedShares with FALSE.
        validateLoadParms(EVALUATE_LOAD_REQUEST, parms);
        
        // Uses LoadDilemmaHandler.getDefault() rather than the handler load builds; here the
        // findings are read back below and reported, not answered by custom code.
        ILoadOperation loadOperation = prepareLoadRequest(EVALUATE_LOAD_REQUEST, parms, LoadDilemmaHandler.getDefault(), monitor.newChild(10));
        
        try {
            // Only evaluates the requests; nothing is run here. Client failures are wrapped so
            // callers deal with one checked exception type.
            loadOperation.evaluateLoadRequests(monitor.newChild(90));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(e);
        }

        // Each translate call appends to its own list on this one result DTO; an empty collection
        // leaves that list as the factory created it.
        LoadEvaluationDTO result = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadEvaluationDTO();
        translateCollisions(result, loadOperation.getCollisions());
        translateInvalidLoadRequests(result, loadOperation.getInvalidLoadRequests());
        translateOverlaps(result, loadOperation.getLoadOverlaps());
        translateNewShares(result, loadOperation.getNewSharesToLoad());
        translateSharesOutOfSync(result, loadOperation.getSharesOutOfSync());
        translateSharesToBeRemoved(result, loadOperation.getSharesToBeRemoved());

        return result;
    }

    /**
     * One CollisionDTO per collision, holding the local path, the status message and one
     * LoadLocationDTO per candidate location. Each location is cast to LoadLocation to reach its
     * descriptor, so any other ILoadLocation implementation would throw ClassCastException.
     */
    private static void translateCollisions(LoadEvaluationDTO translation, Collection<ICollision> collisions) {
        for (ICollision collision : collisions) {
       	CollisionDTO loadCollision = FilesystemRestClientDTOloadFactory.eINSTANCE.createCollisionDTO();
            loadCollision.setPath(CoreUtil.translatePath(collision.getShareable().getLocalFullPath()));
            loadCollision.setDetail(collision.getStatus().getMessage());
            for (ILoadLocation location : collision.getLocations()) {
                LoadLocationDTO loadLocation = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
                // Repository URL and context id come from the descriptor; isWorkspaceContext is
                // true only when the connection handle is an IWorkspaceHandle and false for any
                // other kind of context handle.
                loadLocation.setRepositoryURL(((LoadLocation)location).getDescriptor().uri);
                loadLocation.setContextItemId(((LoadLocation)location).getDescriptor().connectionHandle.getItemId().getUuidValue());
                loadLocation.setIsWorkspaceContext(((LoadLocation)location).getDescriptor().connectionHandle instanceof IWorkspaceHandle);
                // Component and folder are sent as UUID strings of their item ids.
                loadLocation.setComponentItemId(location.getComponent().getItemId().getUuidValue());
                loadLocation.setFolderItemId(location.getFolder().getItemId().getUuidValue());

                loadCollision.getLoadLocations().add(loadLocation);
            }
            translation.getCollisions().add(loadCollision);
        }
    }

    /**
     * Unlike collisions, the location is read from the invalid request's own connection, so no
     * cast is needed; the status message becomes the reason.
     */
    private static void translateInvalidLoadRequests(LoadEvaluationDTO translation, Collection<IInvalidLoadRequest> invalidLoadRequests) {
        for (IInvalidLoadRequest invalid : invalidLoadRequests) {
       	InvalidLoadRequestDTO invalidRequest = FilesystemRestClientDTOloadFactory.eINSTANCE.createInvalidLoadRequestDTO();
        LoadLocationDTO location = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
            location.setRepositoryURL(invalid.getInvalidRequest().getConnection().teamRepository().getRepositoryURI());
            location.setContextItemId(invalid.getInvalidRequest().getConnection().getContextHandle().getItemId().getUuidValue());
            location.setIsWorkspaceContext(invalid.getInvalidRequest().getConnection().getContextHandle() instanceof IWorkspaceHandle);
            location.setComponentItemId(invalid.getInvalidRequest().getComponent().getItemId().getUuidValue());
            location.setFolderItemId(invalid.getInvalidRequest().getFolderToLoad().getItemId().getUuidValue());
            invalidRequest.setFolder(location);
            invalidRequest.setReason(invalid.getStatus().getMessage());
            
            translation.getInvalidLoadRequests().add(invalidRequest);
        }
    }

    /**
     * Each overlap records the requested folder as a location plus its path, then three lists
     * copied in iteration order: overlapping shares as ShareDTOs, overlapping folder item ids, and
     * overlapping folder paths.
     */
    private static void translateOverlaps(LoadEvaluationDTO translation, Collection<ILoadOverlap> overlaps) {
        for (ILoadOverlap overlap : overlaps) {
       	LoadOverlapDTO loadOverlap = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadOverlapDTO();
        LoadLocationDTO loadLocation = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
            loadLocation.setContextItemId(overlap.getConnection().getContextHandle().getItemId().getUuidValue());
            loadLocation.setIsWorkspaceContext(overlap.getConnection().getContextHandle() instanceof IWorkspaceHandle);
            loadLocation.setRepositoryURL(overlap.getConnection().teamRepository().getRepositoryURI());
            loadLocation.setComponentItemId(overlap.getComponent().getItemId().getUuidValue());
            loadLocation.setFolderItemId(overlap.getFolder().getItemId().getUuidValue());

            loadOverlap.setFolder(loadLocation);
            loadOverlap.setFolderPath(CoreUtil.translatePath(overlap.getFolderPath()));
            
            for (IShare share : overlap.getOverlappingShares()) {
                ShareDTO overlappedShare = CoreUtil.translateShare(share);
                loadOverlap.getOverlappingShares().add(overlappedShare);
            }
            
            for (IFolderHandle folder : overlap.getOverlappingFolders()) {
                loadOverlap.getOverlappingFolderItemIds().add(folder.getItemId().getUuidValue());
            }

            for (String[] folderPath : overlap.getOverlappingFolderPaths()) {
                loadOverlap.getOverlappingFolderPaths().add(CoreUtil.translatePath(folderPath));
            }
            
            translation.getOverlappingLoadRequests().add(loadOverlap);
        }
    }

    /**
     * One ShareToLoadDTO per new share: its local path plus its load location, read through the
     * same LoadLocation cast as in translateCollisions.
     */
    private static void translateNewShares(LoadEvaluationDTO translation, Collection<IShareableToLoad> newSharesToLoad) {
        for (IShareableToLoad newShare : newSharesToLoad) {
       	ShareToLoadDTO newShareToLoad = FilesystemRestClientDTOloadFactory.eINSTANCE.createShareToLoadDTO();
            newShareToLoad.setPath(CoreUtil.translatePath(newShare.getShareable().getLocalFullPath()));
            
            LoadLocationDTO loadLocation = FilesystemRestClientDTOloadFactory.eINSTANCE.createLoadLocationDTO();
            loadLocation.setRepositoryURL(((LoadLocation)newShare.getLoadLocation()).getDescriptor().uri);
            loadLocation.setContextItemId(((LoadLocation)newShare.getLoadLocation()).getDescriptor().connectionHandle.getItemId().getUuidValue());
            loadLocation.setIsWorkspaceContext(((LoadLocation)newShare.getLoadLocation()).getDescriptor().connectionHandle instanceof IWorkspaceHandle);
            loadLocation.setComponentItemId(newShare.getLoadLocation().getComponent().getItemId().getUuidValue());
            loadLocation.setFolderItemId(newShare.getLoadLocation().getFolder().getItemId().getUuidValue());
            
            newShareToLoad.setLoadLocation(loadLocation);
            
            translation.getNewSharesToLoad().add(newShareToLoad);
        }
    }

    /**
     * Only the share itself is reported; nothing else from the out-of-sync entry is copied.
     */
    private static void translateSharesOutOfSync(LoadEvaluationDTO translation, Collection<IShareOutOfSync> sharesOutOfSync) {
        for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
            ShareDTO share = CoreUtil.translateShare(shareOutOfSync.getShare());
            translation.getSharesOutOfSync().add(share);
        }
    }

    /**
     * Each removed share is wrapped together with its uncommitted change count.
     */
    private static void translateSharesToBeRemoved(LoadEvaluationDTO translation, Collection<IRemovedShare> sharesToBeRemoved) {
        for (IRemovedShare shareToBeRemoved : sharesToBeRemoved) {
            ShareDTO share = CoreUtil.translateShare(shareToBeRemoved.getShareable().getShare());
            RemovedShareDTO shareRemoved = FilesystemRestClientDTOloadFactory.eINSTANCE.createRemovedShareDTO();
            shareRemoved.setShare(share);
            shareRemoved.setUncommittedChangeCount(shareToBeRemoved.getUncommittedChangeCount());
            
            translation.getSharesToBeRemoved().add(shareRemoved);
        }
    }


    /**
     * Unload projects or components from the file system
     *
     * @param parms
     * @param progress
     * @throws TeamRepositoryException 
     */
    public static void unload(ParmsUnload parms, IProgressMonitor progress) throws TeamRepositoryException {
        // Budget of 100: 50 for unsharing projects, 10 for the workspace lookups and 50 for
        // unsharing components.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        // Throws IllegalArgumentException when neither projectNames nor unloadRequests has
        // entries, and replaces a null deleteContent with FALSE, which the booleanValue calls
        // below rely on.
        validateUnLoadParms(LOAD_REQUEST, parms);

        try {
            // Both groups may be given in one call; projects are unshared first, then components,
            // in two separate operations.
            if (parms.projectNames != null) {
                List<IProject> projects = new ArrayList<IProject>();
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                for (String projectName : parms.projectNames) {
                    IProject project = root.getProject(projectName);
                    // Names with no existing project are skipped without error; if none exist, the
                    // operation still runs, with an empty array.
                    if (project.exists()) {
                        projects.add(project);
                    }
                }
                UnshareProjectsOperation operation = new UnshareProjectsOperation(projects.toArray(new IProject[0]), parms.deleteContent.booleanValue());
                operation.run(monitor.newChild(50));
            }
            
            if (parms.unloadRequests != null) {
                List<ConfigurationDescriptor> descriptors = new ArrayList<>();
                // The 10-unit slice is divided by the number of requests, one unit each; for
                // example 5 requests give each lookup 2 of the 10 units.
                SubMonitor loopProgress = monitor.newChild(10).setWorkRemaining(parms.unloadRequests.length);
                for (ParmsLoadComponents component : parms.unloadRequests) {
                    // Each entry resolves its repository and workspace connection; the component
                    // handle is built from its item id string.
                    ITeamRepository repo = CommonUtil.getTeamRepository(component.repositoryUrl);
                    IWorkspaceConnection workspaceConnection = CommonUtil.getWorkspace(repo, component.workspaceItemId, loopProgress.newChild(1));
                    IComponentHandle componentHandle = (IComponentHandle)RestUtils.createItemHandle(IComponent.ITEM_TYPE, component.componentItemId);
            
                    // Each descriptor pairs a workspace connection with a component; all of them
                    // are unshared together in one operation.
                    ConfigurationDescriptor descriptor = new ConfigurationDescriptor(workspaceConnection, componentHandle);
                    descriptors.add(descriptor);
                }
            
                UnshareProjectsOperation operation = new UnshareProjectsOperation(descriptors, parms.deleteContent.booleanValue());
                operation.run(monitor.newChild(50));

            }
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Load Components into the file system
     *
     * @param parms
     * @param progress
     * @throws TeamRepositoryException 
     */
    public static void load(ParmsLoad parms, IProgressMonitor progress) throws TeamRepositoryException {
        // Budget of 100: 5 for preparing the operation and 95 for running it.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        validateLoadParms(LOAD_REQUEST, parms);
        
        // Answers the operation's dilemmas without user input, reading the enclosing method's
        // parms.
        LoadDilemmaHandler loadDilemmaHandler = new LoadDilemmaHandler() {
            
            @Override
            public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
                // A collision with exactly one candidate location is given that location; the
                // first collision with several candidates ends the handler with 2, leaving earlier
                // collisions already assigned and the removed shares untouched.
                for (ICollision collision : collisions) {
                    if (collision.getLocations().size() > 1)
                        return 2;
                    else
                        collision.setLoadLocation(collision.getLocations().iterator().next());
                }

                for (IRemovedShare removedShare : removedShares) {
                    // Each removed share is marked for deletion or kept according to
                    // deleteRemovedShares; null counts as false here, although validateLoadParms
                    // has already replaced null with FALSE.
                    removedShare.isToBeDeleted(parms.deleteRemovedShares == null ? false : parms.deleteRemovedShares.booleanValue());
                }

                // Reached only when every collision had a single location.
                return 0;
            }
            
            @Override
            public int invalidLoadRequest(Collection<IInvalidLoadRequest> requests) {
                // Any invalid request yields 2, the same value as an ambiguous collision.
                return 2;
            }
            
            @Override
            public int newItemsToLoad(Collection<IShareableToLoad> sharesToLoad) {
                // New items to load are left to the base class answer.
                return super.newItemsToLoad(sharesToLoad);
            }
            
            @Override
            public int overlappingLoadRequests(Collection<ILoadOverlap> foldersOverlapping) {
                // Any overlapping request also yields 2.
                return 2;
            }
        };
        
        // Same preparation as evaluateLoad, but with this handler given to the operation when it
        // is created.
        ILoadOperation loadOperation = prepareLoadRequest(LOAD_REQUEST, parms, loadDilemmaHandler, monitor.newChild(5));

        try {
            // Runs the full load with the handler given at creation; client failures are wrapped
            // as in evaluateLoad.
            loadOperation.run(monitor.newChild(95));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(e);
        }
    }



    /**
     * Creates one load operation with the given handler and adds requests from up to three
     * optional groups, which may be combined in one call. Progress is 300 units, 100 per group; a
     * group that is null takes no slice.
     */
    private static ILoadOperation prepareLoadRequest(String request, ParmsLoad parms, LoadDilemmaHandler loadDilemmaHandler,
        IProgressMonitor progress) throws TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, 300);

        
        ILoadOperation loadOperation = IEclipseFileSystemManager.instance.getLoadOperation(loadDilemmaHandler);
        
        if (parms.componentsToTrack != null) {
            // 10 units per component, all spent on its workspace lookup; for example 3 components
            // give 30 units.
            SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.componentsToTrack.length*10);
            for (ParmsLoadComponents plc : parms.componentsToTrack) {
                // Calls the ParmsLoadComponents overload, which requires repositoryUrl,
                // workspaceItemId and componentItemId before they are used.
                validateComponentToTrack(request, plc);
                
                ITeamRepository repo = CommonUtil.getTeamRepository(plc.repositoryUrl);
                IWorkspaceConnection workspaceConnection = CommonUtil.getWorkspace(repo, plc.workspaceItemId, subMonitor.newChild(10));
                IComponentHandle componentHandle = (IComponentHandle)RestUtils.createItemHandle(IComponent.ITEM_TYPE, plc.componentItemId);
                // Requests the component with an empty folder list, whereas componentFolders below
                // passes the chosen folders.
                loadOperation.requestLoad(workspaceConnection, componentHandle, Collections.EMPTY_LIST);
            }
        }
        // Each entry is a JSON string with repositoryUrl, workspaceItemId, componentItemId and a
        // folderItemIds array that validation requires to be non-empty.
        if (parms.componentFolders != null) {
            SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.componentFolders.length*10);
            for (String componentFoldersParm : parms.componentFolders) {
                JSONObject componentFolderJson = validateComponentFolders(request, componentFoldersParm);
                
                ITeamRepository repo = CommonUtil.getTeamRepository(RestUtils.getString(componentFolderJson, "repositoryUrl"));
                IWorkspaceConnection workspaceConnection = CommonUtil.getWorkspace(repo, RestUtils.getString(componentFolderJson, "workspaceItemId"), subMonitor.newChild(10));
                IComponentHandle component = (IComponentHandle)RestUtils.createItemHandle(IComponent.ITEM_TYPE, RestUtils.getString(componentFolderJson, "componentItemId"));

                JSONArray folderItemIds = RestUtils.getJSONArray(componentFolderJson, "folderItemIds");
                List<IFolderHandle> foldersToLoad = new ArrayList<>(folderItemIds.size());
                // Each folder id string becomes a folder handle, kept in the array's order.
                for (String folder : folderItemIds) {
                    foldersToLoad.add((IFolderHandle)RestUtils.createItemHandle(IFolder.ITEM_TYPE, folder));
                }
                
                loadOperation.requestLoad(workspaceConnection, component, foldersToLoad);
                
            }
        }
        
        // Unlike the other groups, an empty loadRules array skips this block entirely. Each rule
        // costs 20 units (10 for lookup, 10 for reading its rules) plus 10 for the final request;
        // 2 rules give 10 + 2*20 = 50.
        if (parms.loadRules != null && parms.loadRules.length>0) {
            SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(10+(parms.loadRules.length*20));

            List<ILoadRule> rules = new ArrayList<ILoadRule>(parms.loadRules.length);
            for (String loadRulesParm : parms.loadRules) {
                JSONObject loadRuleJson = validateLoadRule(request, loadRulesParm);
             
                ITeamRepository repo = CommonUtil.getTeamRepository(RestUtils.getString(loadRuleJson, "repositoryUrl"));
                IWorkspaceConnection workspaceConnection = CommonUtil.getWorkspace(repo, RestUtils.getString(loadRuleJson, "workspaceItemId"), subMonitor.newChild(10));
                IComponentHandle component = (IComponentHandle)RestUtils.createItemHandle(IComponent.ITEM_TYPE, RestUtils.getString(loadRuleJson, "componentItemId"));
                // One load rule is created per JSON entry, bound to its workspace connection and
                // component.
                ILoadRule loadRule = ILoadRule.loadRuleFactory.createLoadRule(workspaceConnection, component);
                
                String loadRuleFileItemId = RestUtils.getString(loadRuleJson, "loadRuleFileItemId");
                
                // A non-empty loadRuleFileItemId takes precedence; inline loadRuleFileContents is
                // used only otherwise, and validateLoadRule guarantees that at least one of the
                // two is present.
                if (loadRuleFileItemId != null && loadRuleFileItemId.length()>0) {
                    loadRule.addLoadRules((IFileItemHandle)RestUtils.createItemHandle(IFileItem.ITEM_TYPE, loadRuleFileItemId), subMonitor.newChild(10));
                } else {
                    // The inline contents are encoded as UTF-8 bytes and the same charset name is
                    // passed with the stream.
                    loadRule.addLoadRules(new ByteArrayInputStream(RestUtils.getString(loadRuleJson, "loadRuleFileContents").getBytes(StandardCharsets.UTF_8)), "UTF-8", subMonitor.newChild(10));
                }
                
                rules.add(loadRule);
            }
            
            // All rules are handed over in one call after every entry is parsed, so an invalid
            // entry throws before any rule is requested.
            loadOperation.requestLoad(rules, subMonitor.newChild(10));
            
            return loadOperation;
        }
        
        return loadOperation;
    }

    /**
     * Runs ParmValidation.required on each entry of the three groups; the fields inside each entry
     * are checked later, in prepareLoadRequest. componentFolders entries are checked without their
     * index.
     */
    private static void validateLoadParms(String request, ParmsLoad parms) {
        if (parms.componentsToTrack != null) {
            for (int i=0; i<parms.componentsToTrack.length; i++) {
                ParmValidation.required(parms.componentsToTrack[i], "componentsToTrack", i, request);
            }
        }
        if (parms.componentFolders != null) {
            for (int i=0; i<parms.componentFolders.length; i++) {
                ParmValidation.required(parms.componentFolders[i], "componentFolders", request);
            }
        }
        if (parms.loadRules != null) {
            for (int i=0; i<parms.loadRules.length; i++) {
                ParmValidation.required(parms.loadRules[i], "loadRules", i, request);
            }
        }
        
        // Defaulting here lets the load handler and later code treat the flag as false when the
        // caller omitted it.
        if (parms.deleteRemovedShares == null) {
            parms.deleteRemovedShares = Boolean.FALSE;
        }
    }

    /**
     * Requires the three identifiers of one tracked component, all under the given request name.
     */
    private static void validateComponentToTrack(String request, ParmsLoadComponents plc) {
        ParmValidation.required(plc.repositoryUrl, "repositoryUrl", request);
        ParmValidation.required(plc.workspaceItemId, "workspaceItemId", request);
        ParmValidation.required(plc.componentItemId, "componentItemId", request);                
    }


    /**
     * At least one of the two arrays must have an entry; null and empty are treated alike.
     */
    private static void validateUnLoadParms(String request, ParmsUnload parms) {
        if ((parms.projectNames == null ||  parms.projectNames.length == 0) && 
            (parms.unloadRequests == null || parms.unloadRequests.length == 0)){
            throw new IllegalArgumentException("One of projectNames or unloadRequests has to be specified.");
        }
        if (parms.projectNames != null) {
            for (int i=0; i<parms.projectNames.length; i++) {
                ParmValidation.required(parms.projectNames[i], "projectName", request);
            }
        }
        if (parms.unloadRequests != null) {
            for (int i=0; i<parms.unloadRequests.length; i++) {
                ParmValidation.required(parms.unloadRequests[i], "unloadRequests", i, request);
            }
        }
        // Defaulting here keeps the booleanValue calls in unload from failing on null.
        if (parms.deleteContent == null) {
            parms.deleteContent = Boolean.FALSE;
        }
    }

 
    /**
     * JSON-string form of the tracked component check; an IOException from parsing is rethrown as
     * IllegalArgumentException, then the three identifiers are required.
     */
    private static JSONObject validateComponentToTrack(String request, String componentToTrackParm) {
        JSONObject componentToTrack;
        try {
           componentToTrack = JSONObject.parse(new StringReader(componentToTrackParm));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        ParmValidation.required(RestUtils.getString(componentToTrack, "repositoryUrl"), "repositoryUrl", request);
        ParmValidation.required(RestUtils.getString(componentToTrack, "workspaceItemId"), "workspaceItemId", request);
        ParmValidation.required(RestUtils.getString(componentToTrack, "componentItemId"), "componentItemId", request);
        return componentToTrack;
    }

    /**
     * Parses one componentFolders entry; an IOException from parsing is rethrown as
     * IllegalArgumentException.
     */
    private static JSONObject validateComponentFolders(String request, String componentFolderParm) {
        JSONObject componentFolder;
        try {
            componentFolder = JSONObject.parse(new StringReader(componentFolderParm));
         } catch (IOException e) {
             throw new IllegalArgumentException(e);
         }
        ParmValidation.required(RestUtils.getString(componentFolder, "repositoryUrl"), "repositoryUrl", request);
        ParmValidation.required(RestUtils.getString(componentFolder, "workspaceItemId"), "workspaceItemId", request);
        ParmValidation.required(RestUtils.getString(componentFolder, "componentItemId"), "componentItemId", request);
        JSONArray folderItemIds = RestUtils.getJSONArray(componentFolder, "folderItemIds");
        // A missing array and an empty array fail separately: ParmValidation handles null, and
        // Messages.LoadUtil_1 reports an empty array.
        ParmValidation.required(folderItemIds, "folderItemIds", request);
        if (folderItemIds.isEmpty()) {
            throw new IllegalArgumentException(NLS.bind(Messages.LoadUtil_1, "folderItemIds"));
        }
        int i = 0;
        // Each folder id is checked together with its position; for example the third id is
        // reported as index 2.
        for (String folderItemId : folderItemIds) {
            ParmValidation.required(folderItemId, "folderItemIds", i, request);
            i++;
        }
        return componentFolder;
    }
    
    /**
     * Parses one loadRules entry and requires the three identifiers, as for component folders.
     */
    private static JSONObject validateLoadRule(String request, String loadRuleParm) {
        JSONObject loadRule;
        try {
            loadRule = JSONObject.parse(new StringReader(loadRuleParm));
         } catch (IOException e) {
             throw new IllegalArgumentException(e);
         }
        ParmValidation.required(RestUtils.getString(loadRule, "repositoryUrl"), "repositoryUrl", request);
        ParmValidation.required(RestUtils.getString(loadRule, "workspaceItemId"), "workspaceItemId", request);
        ParmValidation.required(RestUtils.getString(loadRule, "componentItemId"), "componentItemId", request);
        String loadRuleFileContents = RestUtils.getString(loadRule, "loadRuleFileContents");
        String loadRuleFileItemId = RestUtils.getString(loadRule, "loadRuleFileItemId");
        // Fails only when both sources are missing or empty; giving both is accepted, and
        // prepareLoadRequest then uses the file item id.
        if ((loadRuleFileContents == null || loadRuleFileContents.length()==0) && (loadRuleFileItemId == null || loadRuleFileItemId.length() == 0)) {
            throw new IllegalArgumentException(NLS.bind(Messages.FilesystemRestClient_1, "loadRuleFileContents", "loadRuleFileItemId")); //$NON-NLS-1$
        }
        return loadRule;
    }
}
