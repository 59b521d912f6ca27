package com.ibm.team.enterprise.build.ant;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILoadFilter;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.load.LoadFilter;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UnshareDilemmaHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Utilities for loading source control content.
 */
public class SourceControlUtility {

    /*
     * Static initializer to start the Team Platform.
     */
    static {
        // Runs once when the class loads, so the Team Platform is up before any method here uses
        // the repository client; a platform that is already started is left alone.
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
            new SourceControlUtility();
        }
    }

    /*
     * Prevent instantiation.
     */
    private SourceControlUtility() {
        // utility class
    }

    /**
     * Loads (or re-loads) the Local File System repository.
     * 
     * @param workspaceConnection the connection to the workspace to load
     * @param fileSystemUtil helper for computing the destination folder information
     * @param isHFS <code>true</code> if loading to HFS, <code>false</code> otherwise
     * @param includedComponents <code>true</code> if the components collection represents the set
     *            of components to load, <code>false</code> if the components collection represents
     *            the set of components to exclude from the load
     * @param components which components to load/exclude from the load. If this parameter is an
     *            empty list and components are excluded, all of the components will be loaded.
     * @param synchronizeLoad if true the content should be loaded according to the configuration
     *            times of the components in the workspace
     * @param loadRules load rules, applied only when loading to HFS
     * @param createFoldersForComponents if true in HFS loading, create folders for loaded components
     * @param monitor progress monitor
     * @throws TeamRepositoryException failed to load content from the repository
     */
    public static void updateFileCopyArea(IWorkspaceConnection workspaceConnection,
            IFileSystemUtil fileSystemUtil, boolean isHFS, boolean includedComponents,
            Collection<IComponentHandle> components, boolean synchronizeLoad,
            Collection<ILoadRule2> loadRules, boolean createFoldersForComponents,
            IProgressMonitor monitor) throws TeamRepositoryException {

        PathLocation hfsRoot = null;
        if (isHFS) {
            File rootDir = new File(fileSystemUtil.getDestinationPath());
            try {
                // The canonical path is taken before the directory is created, so a destination
                // that cannot be resolved fails here and no folder is made.
                hfsRoot = new PathLocation((IPath) new Path(rootDir.getCanonicalPath()));
            } catch (IOException e1) {
                throw new TeamRepositoryException(NLS.bind(Messages.SourceControlUtility_INVALID_ROOT_PATH, rootDir), e1);
            }
            rootDir.mkdirs();
        }
        
        // Only unsynchronized loads refresh the connection. A synchronized load is pinned instead
        // to the configuration times read from getComponentsInfo below.
        if (!synchronizeLoad) {
            workspaceConnection.refresh(monitor);
        }

        LoadDilemmaHandler handler = getLoadDilemmaHandler();

        // Determine which components to load
        Set<UUID> componentsToLoad = new HashSet<UUID>();
        // Three modes. Included: exactly the given components. Excluded with an empty collection:
        // every workspace component. Excluded otherwise: workspace components minus the given
        // ones. Included ids that are not in the workspace are never loaded by the default
        // operation, which walks workspace components only.
        if (includedComponents) {
            // use the components collection to include in the load
            for (IComponentHandle component : components) {
                componentsToLoad.add(component.getItemId());
            }
        } else if (components.isEmpty()) {
            // use all of the components in the workspace connection
            for (IComponentHandle component : workspaceConnection.getComponents()) {
                componentsToLoad.add(component.getItemId());
            }
        } else {
            // use the components collection to exclude from the load
            Set<UUID> componentIds = new HashSet<UUID>();
            for (IComponentHandle component : components) {
                componentIds.add(component.getItemId());
            }

            for (IComponentHandle component : workspaceConnection.getComponents()) {
                if (!componentIds.contains(component.getItemId())) {
                    // only load the components that are not excluded
                    componentsToLoad.add(component.getItemId());
                }
            }
        }

        ISynchronizationInfo synchronizationInfo = null;
        // Configuration times are recorded only for components being loaded. The same info object
        // is shared by the load-rule operations and the default one.
        if (synchronizeLoad) {
            synchronizationInfo = ISynchronizationInfo.FACTORY.newInstance();
            for (ICurrentComponentInfo componentInfo : workspaceConnection.getComponentsInfo()) {
                if (componentsToLoad.contains(componentInfo.getComponent().getItemId())) {
                    synchronizationInfo.addConfigurationTime(workspaceConnection.getResolvedWorkspace(), componentInfo.getComponent(), componentInfo.configurationTime());
                }
            }
        }

        // HFS loads use the canonical destination path as the sandbox root. Other loads use a
        // location built from the utility's prefix. All shares, unshares and load requests below
        // go through this one sandbox.
        ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(hfsRoot != null ? hfsRoot : fileSystemUtil.createLocation(fileSystemUtil.getPrefix()), false);

        // load rules hold their own load op's, but we still need a default load op to
        // load the rest of the components. if all components are loaded, we will throw away the
        // default load operation.
        List<ILoadOperation> loadOperations = new ArrayList<ILoadOperation>(1 + loadRules.size());
        
        // a set to hold the component ids found in the ILoadOp's return by the load rules.
        Set<UUID> componentIdsFromLoadRules = new HashSet<UUID>();
        
        if (isHFS) {
            for (ILoadRule2 loadRule : loadRules) {
                ILoadOperation loadOp = loadRule.getLoadOp(sandbox, handler, monitor);

                for (ILoadRequest request : loadOp.getLoadRequests()) {
                    // A load rule that names a component outside the load set aborts the whole
                    // update. Nothing has been unshared or loaded at this point.
                    if (!componentsToLoad.contains(request.getComponent().getItemId())) {
                        // bail, a load rule refers to a component that is not being loaded
                        Object component = null;
                        try {
                            // The fetch only supplies a name for the error message. If it fails,
                            // the unnamed message is thrown instead.
                            component = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(request.getComponent(), 0, monitor);
                        } catch (TeamRepositoryException e) {
                            // swallow the exception, if we cant get the name of the component
                            // then we can't include it in the error message
                        }
                        if (component instanceof IComponent) {
                            throw new TeamRepositoryException(NLS.bind(Messages.SourceControlUtility_LOAD_RULE_FOR_NAMED_UNLOADED_COMPONENT, ((IComponent) component).getName()));
                        }
                        throw new TeamRepositoryException(Messages.SourceControlUtility_LOAD_RULE_FOR_UNLOADED_COMPONENT);
                    } 
                    
                    // Components claimed by a load rule are left out of the default operation
                    // further down, so each is loaded only once.
                    componentIdsFromLoadRules.add(request.getComponent().getItemId());
                    // Use the synchronization info set for the load rule's load operation - unless it has not been set
                    if (synchronizeLoad && synchronizationInfo != null) {
                        loadOp.setSychronizationInfo(synchronizationInfo);
                    }
                }
                loadOp.setEclipseSpecificLoadOptions(0);
                loadOperations.add(loadOp);
            }

        }

        // if in HFS mode, or if components are excluded, unshare the shares of
        // this connection whose components are not being loaded.
        // otherwise UNSHARE zero shares.
        List<IShare> toUnshareList = new ArrayList<IShare>();
        // Shares are removed only in HFS mode or exclude mode. In include mode outside HFS, other
        // shares in the sandbox stay as they are.
        if (isHFS || !includedComponents) {
            IShare[] shares = sandbox.allShares(monitor);
            for (int i = 0; i < shares.length; ++i) {
                // Only shares of this workspace connection whose component is not in the load set
                // qualify. Shares of other connections are never touched.
                if (shares[i].getSharingDescriptor().getConnectionHandle().sameItemId(workspaceConnection.getContextHandle())
                        && !componentsToLoad.contains(shares[i].getSharingDescriptor().getComponent().getItemId())) {
                    toUnshareList.add(shares[i]);
                }
            }
        }

        if (!toUnshareList.isEmpty()) {
            // The resolver ignores its arguments and always answers with this connection's
            // repository.
            IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(UnshareDilemmaHandler.getDefault(), new IRepositoryResolver() {

                public ITeamRepository getRepoFor(String schemeSpecificPart, UUID repoId) throws TeamRepositoryException {
                    return workspaceConnection.teamRepository();
                }
            });

            unshareOp.requestUnshareShares(toUnshareList);
            // The unshared content is also deleted from disk, not just disconnected.
            unshareOp.setDeleteContent(true);

            // run the unshare (delete) operation
            unshareOp.run(monitor);
        }

        IRelativeLocation relativeLocation = null;

        /**********************************************************************
         * If in HFS mode with component folders, re-issue the load requests of
         * the load rule operations under a folder named after their component.
         */
        if (isHFS && createFoldersForComponents) {

            // Each request is removed and then re-added under a folder named after its component.
            // A request is not re-added, and so drops out of its operation, when the component
            // fetch fails or its connection is not an IWorkspaceConnection.
            for (ILoadOperation loadOperation : loadOperations) {
                Collection<ILoadRequest> requests =loadOperation.getLoadRequests();
                
                // Remove all the load requests from the load operation
                loadOperation.removeLoadRequests(requests);

                // Add the load requests individually back to the load operation.
                IComponentHandle prevComponentHandle = null;
                for (ILoadRequest request : requests) {
                    Object component = null;
                    try {
                        if (!request.getComponent().sameItemId(prevComponentHandle)){
                            component = workspaceConnection.teamRepository().itemManager()
                                    .fetchCompleteItem(request.getComponent(), 1, monitor);
                        }
                    } catch (TeamRepositoryException e) {
                        // swallow the exception, if we cant get the name of the component
                        // then we can't create relativeLocation as the component name
                    }
                    
                    if (component instanceof IComponent) {
                        relativeLocation = new RelativeLocation(((IComponent) component).getName());
                        if (request.getRelativeLoadPath() != null) {
                            relativeLocation.append(request.getRelativeLoadPath());
                        }

                        if (request.getConnection() instanceof IWorkspaceConnection) {
                            // An empty alternative name counts as absent, and the request keeps
                            // its own name.
                            if (request.getAlternativeName() != null && !request.getAlternativeName().equals("")) {
                                loadOperation.requestLoadAs( //
                                        sandbox, //
                                        relativeLocation, //
                                        request.getAlternativeName(), //
                                        (IWorkspaceConnection) request.getConnection(), //
                                        request.getComponent(), //
                                        request.getVersionableToLoad());
                            } else {
                                loadOperation.requestLoad( //
                                        sandbox, //
                                        relativeLocation, //
                                        (IWorkspaceConnection) request.getConnection(), //
                                        request.getComponent(), //
                                        Collections.singleton(request.getVersionableToLoad()));
                            }
                        }
                    }
                }
            }
        }

        /**********************************************************************
         * Any component to load that is not covered by a load rule needs to
         * get added to the default load operation.
         */
        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(handler);
        // Use the synchronization info for the default load operation - unless it has not been set
        if  (synchronizeLoad && synchronizationInfo != null) {
            loadOp.setSychronizationInfo(synchronizationInfo);
        }
        boolean entireComponentsToLoad = false;
        // The default operation takes every loaded workspace component that no load rule covers.
        // It requests all root children, so the whole component is loaded.
        for (IComponentHandle component : workspaceConnection.getComponents()) {
            if (componentsToLoad.contains(component.getItemId()) && !componentIdsFromLoadRules.contains(component.getItemId())) {
                IConfiguration configuration = workspaceConnection.configuration(component);
                Map<String, IVersionableHandle> children = configuration.childEntriesForRoot(null);
                // Reset for each component. Without component folders, or when the fetch yields no
                // IComponent, the component loads at the sandbox root.
                relativeLocation = null;
                if (isHFS && createFoldersForComponents) {
                    // Unlike the load-rule branch, a failure to fetch the component here
                    // propagates and ends the update.
                    Object componentObject = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(component, 1, monitor);
                    if (componentObject instanceof IComponent) { 
                        relativeLocation = new RelativeLocation(((IComponent) componentObject).getName());
                    }
                }
                
                loadOp.requestLoad(sandbox, relativeLocation, workspaceConnection, component, children.values());
                entireComponentsToLoad = true;
            }
        }
        
        /**********************************************************************
         * After all the components have been added to the load operation,
         * run the load operation.
         */
        try {
            // If load rules cover every component, the default operation is never run.
            if (entireComponentsToLoad) {
                loadOperations.add(loadOp);
            }
            // run the load operation
            for (ILoadOperation loadOperation : loadOperations) {
                if (isHFS) {
                    // HFS loads skip these three directory names. A new filter is set on every
                    // operation, including the load-rule ones.
                    ILoadFilter filter = LoadFilter.exclude( // filter out directories
                            new String[] {
                                    "zOSsrc", //$NON-NLS-1$
                                    ".zOSbin", //$NON-NLS-1$
                                    "zOSout"}); //$NON-NLS-1$
                    loadOperation.setLoadFilter(filter);
                }
                loadOperation.run(monitor);
            }
        } catch (StaleDataException e) {
            throw new TeamBuildException(Messages.SourceControlUtility_LOAD_STALE_DATA, e);
        }
    }

    /**
     * Get the default LoadDilemmaHandler.
     * 
     * @return the LoadDilemmaHandler
     */
    public static LoadDilemmaHandler getLoadDilemmaHandler() {
        // No task and no buildables: messages go to standard output and invalid requests are
        // reported by UUID.
        return getLoadDilemmaHandler(null, null);
    }

    /**
     * Get an instance of a LoadDilemmaHandler that knows how to handle Load problems.
     * 
     * @param task task used for logging, or <code>null</code> to print to standard output
     * @param buildables buildable resources used to resolve names of invalid load requests, may be <code>null</code>
     * @return instance of a DilemmaHandler that can be used to govern the action when there is a problem
     */
    public static LoadDilemmaHandler getLoadDilemmaHandler(final Task task, final List<IBuildableResource> buildables) {

        LoadDilemmaHandler handler = new LoadDilemmaHandler() {

            @Override
            public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
                // Any collision with more than one candidate location returns 2 at once, and later
                // collisions and removed shares are not handled. Each collision needs at least one
                // location, because the first one is taken without a check.
                for (ICollision collision : collisions) {
                    if (collision.getLocations().size() > 1) {
                        return 2;
                    }
                    collision.setLoadLocation(collision.getLocations().iterator().next());
                }
                for (IRemovedShare removedShare : removedShares) {
                    // Removed shares are marked for deletion, so their content does not linger in
                    // the sandbox.
                    removedShare.isToBeDeleted(true);
                }
                return 0;
            }

            @Override
            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return new BackupDilemmaHandler() {

                    @Override
                    public boolean backupEnabled() {
                        // Overwritten content is not backed up.
                        return false;
                    }

                };
            }

            @Override
            public int deletedContent(Collection<IShareable> contentDeleted) {
                return 0;
            }

            @Override
            public int invalidLoadRequest(Collection<IInvalidLoadRequest> requests) {

                // Every invalid request is logged before returning, so the output lists all of
                // them, not just the first.
                for (Iterator<IInvalidLoadRequest> iter = requests.iterator(); iter.hasNext();) {
                    IInvalidLoadRequest invalidRequest = iter.next();
                    ILoadRequest loadRequest = invalidRequest.getInvalidRequest();

                    // Falls back to the raw item UUID when no buildable input file matches it.
                    String name = resolveName(loadRequest.getVersionableToLoad().getItemId().getUuidValue());
                    if (null == name) {
                        name = loadRequest.getVersionableToLoad().getItemId().getUuidValue();
                    }

                    String message = NLS.bind(Messages.SourceControlUtility_INVALID_LOAD_REQUEST, name);
                    if (task == null) {
                        System.out.println(message);
                    } else {
                        // Logged at warning level through the Ant task when one is given.
                        task.log(message, Project.MSG_WARN);
                    }
                }
                return 2;

            }

            // The first matching input file wins. Its scmLocation is preferred, and the build file
            // is used when scmLocation is null or empty. Returns null when buildables or the UUID
            // is null, or when nothing matches.
            private String resolveName(final String uuid) {
                // resolve uuid to "scmLocation" or build file
                if (null != buildables && null != uuid) {
                    for (IBuildableResource buildable : buildables) {
                        for (BuildFileXMLModel buildFileXMLModel : buildable.getInputFiles()) {
                            if (uuid.equals(buildFileXMLModel.getFileUUID())) {
                                if (null != buildFileXMLModel.getScmLocation() && !"".equals(buildFileXMLModel.getScmLocation())) {
                                    return buildFileXMLModel.getScmLocation();
                                }
                                return buildFileXMLModel.getBuildFile();
                            }
                        }
                    }
                }
                return null;
            }
        };

        return handler;
    }
}
