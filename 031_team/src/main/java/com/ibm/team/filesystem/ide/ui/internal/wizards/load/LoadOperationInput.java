package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadLocation;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.filesystem.rcp.ui.internal.util.PropertyChangeNotifier;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PreparedLoadHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Manages the state necessary to do a load operation (such as reevaluating
 * load requests).
 * <p>
 * An instance of the load operation input knows the current set of load requests
 * as well as handling of dilemmas related to invalid load requests.
 * </p>
 */
public abstract class LoadOperationInput  extends PropertyChangeNotifier {
    
    /**
     * Interface to indicate that someone might like to be known when some load event happens
     */
    public interface PostLoadCallback {
        public void loadSucceeded(IProgressMonitor monitor) throws FileSystemException;
        
        public void loadFailed(IProgressMonitor monitor) throws FileSystemException;
    }
    
    /**
     * The property change event fired when the sandbox location
     * changes.
     */
    public static final String SANDBOX_PATH_PROPERTY = "com.ibm.team.filesystem.ide.ui.SandboxPathProperty"; //$NON-NLS-1$
    
    /**
     * The property change event fired when the eclipse-specific load options
     * change.
     */
    public static final String ECLIPSE_SPECIFIC_OPTIONS_PROPERTY = "com.ibm.team.filesystem.ide.ui.EclipseSpecificOptionsProperty"; //$NON-NLS-1$
    private static final String SETTINGS_SECTION = "com.ibm.team.filesystem.ide.ui.LoadOperationInput";  //$NON-NLS-1$
    
	private static final String SANDBOX_PATH_PREFERENCE = "com.ibm.team.filesystem.ide.ui.SandboxPath"; //$NON-NLS-1$
    private static final String ECLIPSE_LOAD_PREFERENCE = "com.ibm.team.filesystem.ide.ui.EclipseLoadPreference"; //$NON-NLS-1$
    
    /**
     * The property change event fired when the optional path within the sandbox changes. 
     */
    protected static final String PATH_WITHIN_SANDBOX_PROPERTY = "com.ibm.team.filesystem.ide.ui.PathWithinSandboxProperty"; //$NON-NLS-1$

	protected static final String PRESERVE_FILE_TIMESTAMPS_PROPERTY = "com.ibm.team.filesystem.ide.ui.PreserveFileTimestampsProperty"; //$NON-NLS-1$

	private final PreparedLoadHandler loadHandler;

    private ILocation sandboxPath;

    private WritableValue validationStatus;

    private Runnable validationRunnable;

    protected String pathWithinSandbox;

    private ILoadOperation loadOp;

    private PostLoadCallback postLoadCallback;
    
    /**
     * The stored preferences are applied straight to the new load operation, so later changes go
     * through the setters, which fire events.
     */
    protected LoadOperationInput() {
        super();
        loadHandler = new PreparedLoadHandler(this);
        loadOp = IOperationFactory.instance.getLoadOperation(loadHandler);
        String sandboxPathString = getSettings().get(SANDBOX_PATH_PREFERENCE);
       if ((sandboxPathString == null) || (sandboxPathString.length() == 0)) {
            // if no value saved for sandbox preference, use workspace location
           sandboxPath = new PathLocation(getWorkspaceRootPath()).getCanonicalForm();
        } else {
            // Parses the form that finished() writes for non-file-system storage,
            // "storageId:<id>/<location>". The id ends at the first '/', so an id cannot contain
            // one, and everything after that slash is the location. For example
            // "storageId:abc/x/y" gives id "abc" and location "x/y". finished() always writes the
            // '/' that this relies on.
            if(sandboxPathString.startsWith("storageId:")) {
            	int storageBegin = sandboxPathString.indexOf("storageId:") + "storageId:".length();
            	int storageEnd = sandboxPathString.indexOf('/');
            	String storageId = sandboxPathString.substring(storageBegin, storageEnd);
            	String restOfLocation = sandboxPathString.substring(storageEnd + 1);
            	sandboxPath = SharingManager.getInstance().getStorageManager(storageId).createLocation(restOfLocation);
            } else {
                IPath path = Path.fromPortableString(sandboxPathString);
                sandboxPath = new PathLocation(path);
            }
        }
       // Used when nothing has been saved yet, since getInt on a missing key throws
       // NumberFormatException instead of returning a default.
       int eclipseLoadPreference = 1;
       try {
           eclipseLoadPreference = getSettings().getInt(ECLIPSE_LOAD_PREFERENCE);
       } catch(NumberFormatException e) {
           // no value stored in dialog setting, leave it as default
       }
       loadOp.setEclipseSpecificLoadOptions(eclipseLoadPreference);
       
       // Registered before initialize() runs, but validate() does nothing until validationRunnable
       // exists, so property changes made during construction do not trigger validation.
       addPropertyChangeListener(new IPropertyChangeListener() {
	        public void propertyChange(PropertyChangeEvent event) {
				handlePropertyChange(event);
	        }
       });
       
       // A missing key reads as false, so timestamps are not preserved until the user has turned
       // the option on and finished once.
       boolean preserveFileTimestamps = getSettings().getBoolean(PRESERVE_FILE_TIMESTAMPS_PROPERTY);
       loadOp.setPreserveFileTimestamps(preserveFileTimestamps);
    }
    
    /**
     * Should be called by the subclass's constructor to 
     * complete the initialization of this object
     */
    public void initialize() {
        // Starts as OK so bindings see a valid status before the first real validation runs.
        validationStatus = new WritableValue();
        validationStatus.setValue(Status.OK_STATUS);
        validationRunnable = new Runnable() {
            public void run() {
                validationStatus.setValue(doValidate());
            }};
    }
    
    /**
     * Override to change the result. By default, returns true.
     * @param property The name of the property that is changing.
     */
    protected boolean requiresValidationOnChange(String property) {
    	return true;
    }
    
    /**
     * Return the settings section used to store values of this object.
     */
    protected IDialogSettings getSettings() {
        // The section is created on first use, so this never returns null as long as the plug-in
        // is available.
        IDialogSettings parentSettings = UiPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = parentSettings.getSection(SETTINGS_SECTION);
        if (settings == null)
            settings = parentSettings.addNewSection(SETTINGS_SECTION);
        return settings;
    }
    
    /**
	 * @return Returns the loadOp.
	 */
	public ILoadOperation getLoadOperation() {
		return loadOp;
	}
	
	/**
     * Replace the ILoadOperation used by this wizard instance.
     * @param op  (non-null)
     */
    public void setLoadOperation(ILoadOperation op) {
        loadOp = op;
    }
	
	/**
	 * @return Returns the loadHandler.
	 */
	public PreparedLoadHandler getLoadDilemmaHandler() {
		return loadHandler;
	}

	/**
     * Logs in to the repository and evaluates the load requests,
     * then notifies {@link #loadRequestEvaluated(IProgressMonitor)}.
	 * @param monitor 
	 * @throws TeamRepositoryException 
	 */
	public void evaluateLoadRequests(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Splits the work into three equal ticks: login, evaluation, then the post-evaluation
		// hook.
		SubMonitor sub = SubMonitor.convert(monitor, null, 3);
		login(sub.newChild(1));
		getLoadOperation().evaluateLoadRequests(sub.newChild(1));
		loadRequestEvaluated(sub.newChild(1));
	}
	
	/**
	 * Called after load requests have been evaluated. Default implementation validates
	 * the inputs, but this method can be overridden to do additional work 
	 * @param monitor not null
	 */
	protected void loadRequestEvaluated(IProgressMonitor monitor) {
        // validate and let the user know any info about the currently configured load
        // this has to be done after evaluation to include any errors or warnings derived
        // from that investigation
        validate();
	}
	
	/**
     * Perform the load. The data in this model should be used to construct a Load
     * Operation.
	 * @param operationRunner
	 */
    public void doLoad(IOperationRunner operationRunner) {
        // With no requests nothing is queued, and the post-load callback does not run.
        if(loadOp.getLoadRequests().size() > 0) { 
            operationRunner.enqueue(Messages.CheckoutSelectedWizard_8, new RepositoryOperation() {

                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException {
                	// 90 ticks go to the load itself and 10 to whichever callback runs afterwards.
                	SubMonitor progress = SubMonitor.convert(monitor, 100);
                    IComponentSyncManager syncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
                    IWorkspaceConnection workspaceConnection = getWorkspaceConnection();
                    // loading() and loadingDone() are paired through the finally block, so the
                    // sync manager is released even when the load throws.
                    syncMgr.loading(workspaceConnection);
                    try {
                        // Answers are trimmed to the current operation before it runs.
                        loadHandler.trimAnswersFor(loadOp);
                        loadOp.run(progress.newChild(90));
                    } catch(TeamRepositoryException e) {
                    	// Only TeamRepositoryException triggers loadFailed. Other exceptions
                    	// propagate after loadingDone without any callback.
                    	if(postLoadCallback != null) {
                    		postLoadCallback.loadFailed(progress.newChild(10));
                    	}
                    	throw e;
                    } finally {
                        syncMgr.loadingDone(workspaceConnection);
                    }
                    // Reached only when run() returned normally.
                    if (postLoadCallback != null) {
                        postLoadCallback.loadSucceeded(progress.newChild(10));
                    }
                }});
        }
    }
	/**
	 * Set a callback to be notified if a load happens using this object. 
	 * @param runnable (possibly null)
	 */
	public void setPostLoadCallback(PostLoadCallback runnable) {
	    postLoadCallback = runnable;
	}
	
	
	/**
	 * Returns a collection of invalid load requests.
	 */
	public Collection<IInvalidLoadRequest> getInvalidLoadRequests() {
		return getLoadOperation().getInvalidLoadRequests();
	}

	/**
	 * Returns the set of conflicts as discovered by the load operation.
	 */
	public Collection<ICollision> getCollisions() {
		return getLoadOperation().getCollisions();
	}

	/**
	 * Returns the set of load overlaps as discovered by the load operation
	 */
	public Collection<ILoadOverlap> getLoadOverlaps() {
		return getLoadOperation().getLoadOverlaps();
	}

	/**
	 * Returns the set of new shares to load.
	 */
	public Collection<IShareableToLoad> getNewSharesToLoad() {
		return getLoadOperation().getNewSharesToLoad();
	}
	
	/**
     * Returns the set of shares that are out of sync with respect to
     * the workspace they belong to, which is not necessarily the workspace we
     * are loading into.
	 */
	public Collection<IShareOutOfSync> getSharesOutOfSync() {
		return getLoadOperation().getSharesOutOfSync();
	}
	
	/**
	 * Returns the set of shares to be removed by the load operation.
	 */
	public Collection<IRemovedShare> getSharesToBeRemoved() {
		return getLoadOperation().getSharesToBeRemoved();
	}
	
	protected void removeAllRequests() {
        getLoadOperation().removeLoadRequests(getLoadOperation().getLoadRequests());
	}
	
	/**
     * @param component
     * @param versionables
     */
    protected void requestLoad(IComponentHandle component, Collection<IVersionableHandle> versionables) {
        // only add a request if sandbox is set for now
        ILocation sandboxPath = getSandboxPath();
        // Without a sandbox no request can be placed, so all existing requests are dropped rather
        // than left pointing at a stale location.
        if (sandboxPath != null) {
        	ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(getSandboxPath(), false);
        	IRelativeLocation relativeLocation = null;
        	// Stays null unless a subclass opts in, which means the load lands at the configured
        	// location itself.
        	if(useParentFolder()) { 
        		relativeLocation = new RelativeLocation(getPathWithinSandbox());
        	}
            getLoadOperation().requestLoad(sandbox, 
                    relativeLocation,
                    getWorkspaceConnection(), 
                    component, versionables, true);
        } else {
            removeAllRequests();
        }
    }

    protected IPath getWorkspaceRootPath() {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation();
    }

    /**
     * Return the sandboxes we know of. 
     * <p>
     * The primary workspace root is added to the results.
     * </p>
     * @return never null
     */
    public Collection<ISandbox> getKnownSandboxes() {
        ISharingManager mgr = FileSystemCore.getSharingManager();
        Collection<ISandbox> sandboxes = mgr.getRegisteredSandboxes();
        // If this lookup returns null, the workspace root is fetched again with false and added to
        // a copy. The collection returned by the manager is never modified.
        ISandbox workspaceSandbox = mgr.getSandbox(new PathLocation(getWorkspaceRootPath()), true);
        if(workspaceSandbox == null) {
            workspaceSandbox = mgr.getSandbox(new PathLocation(getWorkspaceRootPath()), false);
            sandboxes = new HashSet<ISandbox>(sandboxes);
            sandboxes.add(workspaceSandbox);
        }
        return sandboxes;
    }
    
    public ILocation getSandboxPath() {
        return sandboxPath;
    }
    
    /**
     * Set the destination of the load operation to be the given root location. This must be an existing
     * sandbox, although this is not enforced in the method.
     * @param sandboxPath
     */
    public void setSandboxPath(ILocation sandboxPath) {
        // Canonical form is used so that equivalent locations compare equal and fire no change
        // event. A null argument is ignored, so the path can never be cleared through this setter.
        sandboxPath = sandboxPath != null ? sandboxPath.getCanonicalForm() : null;
        if(sandboxPath == null) // ignore 
            return;
        if(!sandboxPath.equals(this.sandboxPath)) {
            ILocation oldValue = this.sandboxPath;
            this.sandboxPath = sandboxPath;
            // The subclass hook runs before listeners are notified, so they see state after any
            // request cleanup.
            handleSandboxPathChange();
            firePropertyChange(SANDBOX_PATH_PROPERTY, oldValue, this.sandboxPath);
        }
    }

    /**
     * called when the sandbox location has changed, e.g. to clear out load requests
     * that were specific to a particular sandbox.
     */
    protected void handleSandboxPathChange() {
    }
    
    /**
     * This should be handled by UI instances to know it's time to save information.
     */
    public void finished() {
		// Requires a sandbox path. A local file system location is saved as a portable path. The
		// workspace root is saved as null, so the constructor falls back to the current workspace
		// root next time.
		if ("com.ibm.team.filesystem.hfs".equals(getSandboxPath().getStorageId())) {
	        IPath path = (IPath) getSandboxPath().getAdapter(IPath.class);
	        if (path == null || path.equals(getWorkspaceRootPath()))
	            getSettings().put(SANDBOX_PATH_PREFERENCE, (String) null);
	        else
	            getSettings().put(SANDBOX_PATH_PREFERENCE, path.toPortableString());
		} else {
			String storageId = getSandboxPath().getStorageId();
			// Must stay in step with the "storageId:" parsing in the constructor.
			getSettings().put(SANDBOX_PATH_PREFERENCE, "storageId:" + storageId + '/' + getSandboxPath().toString());
		}
		rememberEclipseLoadPreference();
        getSettings().put(PRESERVE_FILE_TIMESTAMPS_PROPERTY, getLoadOperation().isPreserveFileTimestamps());
    }
    
    /**
     * Store the preference for Eclipse-specific load information
     * so we can remember it the next time the wizard is brought up. 
     */
    protected void rememberEclipseLoadPreference() {
        getSettings().put(ECLIPSE_LOAD_PREFERENCE, loadOp.getEclipseSpecificLoadOptions());
    }

    /**
     * Return the options for the Eclipse-specific load information
     */
    public int getEclipseSpecificOptions() {
        return getLoadOperation().getEclipseSpecificLoadOptions();
    }

    /**
     * Remember what the user has chosen.
     * @param options the Eclipse-specific load options
     */
    public void setEclipseSpecificOptions(int options) {
        // Fires only on a real change, so setting the same options again does not cause a
        // validation pass.
        int oldOptions = getEclipseSpecificOptions();
        if(options != oldOptions) {
            getLoadOperation().setEclipseSpecificLoadOptions(options);
            firePropertyChange(ECLIPSE_SPECIFIC_OPTIONS_PROPERTY, oldOptions, options);
        }
    }
    
    protected void validate() {
        // Null until initialize() has been called, so earlier requests are dropped.
        if(validationRunnable != null) {
            // Runs the validation on the UI display thread through SWTUtil.runOnce.
            SWTUtil.runOnce(Display.getDefault(), validationRunnable);
        }
    }
    
    /**
     * Subclasses should override to perform their own validation. The result
     * is published through {@link #getValidationStatus()}.
     * <p>
     * The default implementation will always return OK
     */
    protected IStatus doValidate() {
        return Status.OK_STATUS;
    }

    public IObservableValue getValidationStatus() {
        return validationStatus;
    }

    /**
     * @param monitor
     * @throws TeamRepositoryException 
     */
    public void login(IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repo = getRepository();
        // Needs getConnection() to be non-null, because getRepository() returns null without a
        // connection.
        if(!repo.loggedIn())
            repo.login(monitor);
    }
    
    public ITeamRepository getRepository() {
        IConnection connection = getConnection();
        return connection != null ? connection.teamRepository() : null;
    }

    /**
     * Looks at the list of invalid load requests and display a dialog
     * to the user for each.
     * @param shell
     */
    public void promptInvalidLoadRequests(Shell shell) {
        // Always updates the dilemma handler, even when no dialog is shown.
        final List<IStatus> status = processInvalidLoadRequests();
        if (!status.isEmpty()) {
            SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                public void run() {
                    ErrorDialog.openError(shell, Messages.SelectFromRepoPart_6, null, StatusUtil
                            .newStatus(this, Messages.SelectFromRepoPart_7, status));
                }
            });
        }
    }
    

    /**
     * This method removes the LoadRequest that has a error from the input dilemma handler
     * and returns a list of IStatus to describe each problem.
     */
    protected List<IStatus> processInvalidLoadRequests() {
        Collection<ILoadRequest> requests = new ArrayList<ILoadRequest>();
        List<IStatus> status = new ArrayList<IStatus>();

        Collection<IInvalidLoadRequest> invalids = loadOp.getInvalidLoadRequests();
        for (IInvalidLoadRequest invalidLoadRequest : invalids) {
            accumulateStatus(invalidLoadRequest, status);
            requests.add(invalidLoadRequest.getInvalidRequest());
        }
        Collection<IInvalidLoadLocation> invalidLoadLocations = loadOp
                .getInvalidLoadLocations();
        for (IInvalidLoadLocation invalidLoadLocation : invalidLoadLocations) {
            accumulateStatus(invalidLoadLocation, status);
            requests.add(invalidLoadLocation.getLoadRequest());
        }

        // Replaces the handler's invalid requests with this call's result instead of adding to
        // them.
        getLoadDilemmaHandler().setInvalidLoadRequests(requests);
        return status;
    }

    /**
     * Find the full path of the folder specified by passed folderToLoad.
     * The default implementation returns null.
     */
    protected String findFolder(IComponentHandle component, IFolderHandle folderToLoad) {
    	return null;
    }

    private void accumulateStatus(IInvalidLoadRequest invalidLoadRequest, List<IStatus> status) {
        ILoadRequest request = invalidLoadRequest.getInvalidRequest();
        String path = null;

        // Only folders can be resolved to a path. For other versionables, and whenever findFolder
        // returns null (its default), the request's own status is used.
        if (request.getVersionableToLoad() instanceof IFolderHandle) {
            path = findFolder(request.getComponent(), 
                                    (IFolderHandle) request.getVersionableToLoad());
        } 
        
        if (path == null) {
            status.add(invalidLoadRequest.getStatus());
        } else {
            String message = null;
            switch (invalidLoadRequest.getReason()) {
            case InvalidProjectName:
                message = NLS.bind(Messages.SelectFromRepoPart_8, path);
                status.add(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, message));
                break;
            case NonExistantItem:
                message = NLS.bind(Messages.SelectFromRepoPart_9, path);
                status.add(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, message));
                break;
            // Uses the request's own status even when a path is known.
            case InvalidSandbox:
                // The sandbox validation is covered in IInvalidLoadRequest#getStatus()
                status.add(invalidLoadRequest.getStatus());
                break;
            default:
                message = NLS.bind(Messages.SelectFromRepoPart_10, path, invalidLoadRequest.getReason().toString());
                status.add(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, message));
            }
        }
    }
    
    /**
     * Accumulate status describing the dilemmas
     * in the particular invalid load location.
     * @return the given statusList
     */
    public Collection<IStatus> accumulateStatus(IInvalidLoadLocation invalidLoadLocation, List<IStatus> statusList) {
    	ILoadRequest loadRequest = invalidLoadLocation.getLoadRequest();
    	// Adds one status for each overlapped sandbox, each overlapped request and each overlapped
    	// share, plus one more when something is already loaded at the location. Empty collections
    	// add nothing.
    	for (ISandbox sandbox : invalidLoadLocation.getSandboxesOverlapped()) {
    		statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.PreparedLoadHandler_SandboxOverlap, loadRequest.getSandbox().getRoot().toOSString(),
    				sandbox.getRoot().toOSString())));
    	}
    	for (ILoadRequest request : invalidLoadLocation.getLoadRequestsOverlapped()) {
    		statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.PreparedLoadHandler_LoadLocationRequestOverlap, toString(loadRequest),
    				toString(request))));
    	}
    	for (IShare share : invalidLoadLocation.getSharesOverlapped()) {
    		// Built from the relative path and the load name. For example, relative path "a/b"
    		// with name "proj" gives "a/b/proj".
    		String sandboxRelativeLoadPath =loadRequest.getRelativeLoadPath().append(getVersionableName(loadRequest)).toString();
    		statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.PreparedLoadHandler_LoadLocationShareOverlap, new Object[] { sandboxRelativeLoadPath,
    				 loadRequest.getSandbox().getRoot().toOSString(), share.getPath().toString() })));
    	}
    	IShareable share = invalidLoadLocation.getPresentLoadLocation();
    	if (share != null) {
    		String sandboxRelativeLoadPath =loadRequest.getRelativeLoadPath().append(getVersionableName(loadRequest)).toString();
    		statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.PreparedLoadHandler_LoadLocationShareOverlap, new Object[] { sandboxRelativeLoadPath,
    			 loadRequest.getSandbox().getRoot().toOSString(), share.getLocalPath().toString() })));
    	}
    	return statusList;
    }
    

	/**
     * Remember the conflict description of an invalid load overlap in statusList.
     * @return the given statusList
     */
    public Collection<IStatus> accumulateStatus(ILoadOverlap loadOverlap, List<IStatus> statusList) {
        Collection<IShare> overlappingShares = loadOverlap.getOverlappingShares();
        String componentName = getComponentName(loadOverlap.getComponent().getItemId());

            // One warning for each overlapping share. With no overlapping shares, statusList is
            // returned unchanged.
            for (IShare share : overlappingShares) {
                statusList.add(StatusUtil.newStatus(this, NLS.bind(
                		Messages.PreparedLoadHandler_LoadLocationShareOverlap,
						new Object[] {
							PathUtils.appendPath(componentName, PathUtils.getString(loadOverlap.getPath()).toString()),
							loadOverlap.getSandbox().getRoot().toOSString(),
							share.getPath().toString()
						})));
            }
        return statusList;
    }

    /**
     * @param item
     * @return the name of the component with the given id
     */
    public abstract String getComponentName(UUID item);

    private String toString(ILoadRequest loadRequest) {
        // Full OS path of the load target: sandbox root, then relative path, then name.
        return loadRequest.getSandbox().getRoot().append(loadRequest.getRelativeLoadPath()).append(getVersionableName(loadRequest)).toOSString();
    }
    
    private String getVersionableName(ILoadRequest loadRequest) {
        // A non-empty alternative name takes precedence over the versionable's own name.
        if (loadRequest.getAlternativeName() != null &&  loadRequest.getAlternativeName().length() > 0) {
            return loadRequest.getAlternativeName();
        } else {
            return getName(loadRequest.getVersionableToLoad());
        }
    }

    /**
     * Return a name of the versionable or an "unknown" placeholder name if not known.
     * @param handle Must be an IVersionable or the unknown name will be returned.
     */
    protected String getName(IVersionableHandle handle) {
        String name;
        // Only a full IVersionable carries a name. A bare handle gets the placeholder.
        if (handle instanceof IVersionable) {
            IVersionable v = (IVersionable) handle;
            name = v.getName();
        } else {
            name = Messages.PreparedLoadHandler_UnknownVersionableName;
        }
        return name;
    }
    
    /**
     * Add status elements to info that describe the conflicts in detail.
     * If the load conflict is due to detecting a remote load, a single
     * status describing the remote load is added.
     * @param location 
     * @param info
     */
    public void accumulateStatus(IMultipleSandboxLoad location, List<IStatus> info) {
        // A remote load conflict produces exactly one status and skips the per-location warnings.
        if (location.isRemoteLoadConflict()) {
            IWorkspaceConnection workspaceConnection = location.getRemoteLoadConflictWorkspace();
            
            info.add(StatusUtil.newStatus(this, IStatus.WARNING, 
                    NLS.bind(Messages.LoadOperationInput_MultipleSandboxRemoteLoadEncountered, new String[] {
                            workspaceConnection.getName(),
                            workspaceConnection.getLastLoadPath(),
                            workspaceConnection.getLastLoadHost()
                    }), 
                    null));
        } else { // this has nothing to do with remote loads
            Collection<ISandbox> sandboxes = location.getSandboxes();
            Collection<ILoadLocation> loadLocations = location.getLoadLocations();
            for (ILoadLocation loadLocation : loadLocations) {
                String workspaceName = loadLocation.getConnection().getName();
                String componentName = loadLocation.getComponent().getName();
                String versionableName = getName(loadLocation.getRootToLoad());
                // Each location is warned against every other sandbox, but not its own. For
                // example, two locations and three sandboxes, each containing one location's
                // sandbox, give 2 × 2 = 4 warnings.
                for (ISandbox sandbox : sandboxes) {
                    if(!sandbox.equals(loadLocation.getSandbox())) {
                        info.add(StatusUtil.newStatus(this, IStatus.WARNING, 
                                NLS.bind(Messages.LoadOperationInput_MultipleSandboxLoadEncountered, 
                                        new String [] {
                                            versionableName,
                                            workspaceName, 
                                            componentName, 
                                            sandbox.getRoot().toOSString()}),
                                null));
                    }
                }
            }
        }
    }
	/**
	 * A property value is changing. By default the base class implementation calls {@link #requiresValidationOnChange(String)}
	 * and performs {@link #validate()} if necessary.
	 * @param event
	 */
	protected void handlePropertyChange(final PropertyChangeEvent event) {
	    // The default requiresValidationOnChange accepts every property, so every change validates
	    // unless a subclass filters it.
	    if(requiresValidationOnChange(event.getProperty())) {
	        validate();
	    }
	}

    /**
     * Since this is not being represented as a location, we have to convert from a string
     * of some sort. All it does is parse a string of "/" or "\"-separated segments
     * @throws IllegalArgumentException
     */
    public IRelativeLocation getRelativeLocationWithinSandbox() throws IllegalArgumentException {
        // pathWithinSandbox starts as null and must be set first.
        char [] chars = pathWithinSandbox.toCharArray();
        StringBuffer current = new StringBuffer();
        List<String> segments = new ArrayList<String>();
        for(int i = 0; i < chars.length; ++i) {
            // Both '/' and '\' count as separators, and empty segments are dropped. For example
            // "\a//b/" gives ["a", "b"], and "" or "/" gives no segments.
            if(chars[i] == '/' || chars[i] == '\\') {
                if(current.length() > 0) {
                    segments.add(current.toString());
                    current = new StringBuffer();
                }
            } else {
                current.append(chars[i]);
            }
        }
        if(current.length() > 0)
            segments.add(current.toString());
        return new RelativeLocation(segments);
    }
    
    public void setPathWithinSandbox(String newLocation) {
        // newLocation must not be null. An event fires only when the text actually changes.
        if(!newLocation.equals(pathWithinSandbox)) {
            Object old = pathWithinSandbox;
            pathWithinSandbox = newLocation;
            firePropertyChange(PATH_WITHIN_SANDBOX_PROPERTY, old, newLocation);
        }
    }

    public String getPathWithinSandbox() {
        return pathWithinSandbox;
    }
    
    public ILocation getLocalLocation() {
        // Needs both the sandbox path and the path within the sandbox to be set.
        return getSandboxPath().append(getRelativeLocationWithinSandbox());
    }

	/**
	 * Override to return true if the relativeLoadPath should point
	 * to a new folder created beneath the selected relative path. By default,
	 * this returns false which means the load root will point to the contents of the
	 * configured relative path.
	 */
	public boolean useParentFolder() {
		return false;
	}

	public boolean isPreserveFileTimestamps() {
		return getLoadOperation().isPreserveFileTimestamps();
	}

	public void setPreserveFileTimestamps(boolean preserveFileTimestamps) {
		if (isPreserveFileTimestamps() != preserveFileTimestamps) {
			getLoadOperation().setPreserveFileTimestamps(preserveFileTimestamps);
			// The old value is always the opposite of the new one, because this runs only on a
			// change.
			firePropertyChange(PRESERVE_FILE_TIMESTAMPS_PROPERTY, !preserveFileTimestamps, preserveFileTimestamps);
		}
	}

	public IWorkspaceConnection getWorkspaceConnection() {
		IConnection connection = getConnection();
		// Any other kind of connection yields null. doLoad passes this value to the sync manager
		// as it is.
		if(connection instanceof IWorkspaceConnection)
			return (IWorkspaceConnection) connection;
		else
			return null;
	}
	
	public abstract IConnection getConnection();
}
