package com.ibm.team.enterprise.build.ant;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILoadFilter;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.load.LoadFilter;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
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

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class SourceControlUtility {
	
	private SourceControlUtility()
	{
		
	}
	
	static {
		// Runs once on class load, starting the team platform only if nothing has started it yet.
		if (!TeamPlatform.isStarted()) {
			TeamPlatform.startup();
			new SourceControlUtility();
		}
	}
	
	/**
	 * Loads the selected components and load rules of a workspace into a sandbox,
	 * unloading shares of this workspace whose components are no longer selected.
	 * @param workspaceConnection
	 * @param fileSystemUtil - IFileSystemUtil utility that has all repository details.
	 * @param isHFS - true if loading to HFS else false for zOSUFS.
	 * @param includedComponents - Specifies whether list of components is components to be deleted(false) or components to be loaded(true)
	 * @param components - List of components to be deleted or loaded based on includedComponents option
	 * @param synchronizeLoad - true to load at the workspace's current configuration times, false to refresh and load the latest
	 * @param loadRules - Collection of load rules to be loaded
	 * @param createFoldersForComponents - when loading to HFS, load each component into a folder named after it
	 * @param monitor - progress monitor
	 * @throws TeamRepositoryException
	 */
	public static void updateFileCopyArea(IWorkspaceConnection workspaceConnection, IFileSystemUtil fileSystemUtil, boolean isHFS,  boolean includedComponents, Collection<IComponentHandle> components, boolean synchronizeLoad ,Collection<ILoadRule2> loadRules, boolean createFoldersForComponents, IProgressMonitor monitor) throws TeamRepositoryException 
	{
		Path shareDir = null;
		
		if(isHFS){
			File shareRoot = new File(fileSystemUtil.getDestinationPath());
			try{
				// The canonical path resolves symbolic links and relative segments. An IOException
				// is rethrown as a TeamRepositoryException naming the root.
				shareDir = new Path(shareRoot.getCanonicalPath());
			}catch(IOException e){
				throw new TeamRepositoryException (NLS.bind(Messages.SourceControlUtility_INVALID_ROOT_PATH, shareRoot),e);
			}
				
			// The return value of mkdirs is not checked. If the directory cannot be created, the
			// failure surfaces later when the sandbox is used.
			shareRoot.mkdirs();
		}
		
		//If synchronize Load is false that means load from latest. So refresh workspaceConnection accordingly
		if (!synchronizeLoad)
			workspaceConnection.refresh(monitor);
	
		LoadDilemmaHandler handler =  getLoadDilemmaHandler();
		//Create a temporary set to identify which components should be loaded
		
		HashSet<UUID> componentsToShare =new HashSet<UUID>();
		
		//If includedComponents is true then load component name(s) passed in component.
		if (includedComponents){
			for (IComponentHandle component : components){
				componentsToShare.add(component.getItemId());
			}
		}else{
			//If components is empty, we will load all components
			if (components.isEmpty()){
				for(IComponentHandle component : workspaceConnection.getComponents()){
					componentsToShare.add(component.getItemId());
				}	
			}else{
				//Create a hash set of components that are not to be loaded from stream.
				HashSet<UUID> blackListComponents = new HashSet<UUID>();
				//Add all black list components to this block list
				for (IComponentHandle component : components)
				{
					blackListComponents.add(component.getItemId());
				}
				
				//Finally add all components other than the black list components to 
				//the set of components that need to be loaded
				for(IComponentHandle component : workspaceConnection.getComponents()){
					if (!blackListComponents.contains(component.getItemId()))
					{
						componentsToShare.add(component.getItemId());
					}
				}	
			}
		}
		
		ISynchronizationInfo sync = null;
		// The synchronization info pins each selected component to its current configuration time
		// and the workspace to its current time. Unselected components get no entry.
		if(synchronizeLoad){		
			//Synchronize workspace and components with snapshot.
			sync = ISynchronizationInfo.FACTORY.newInstance();			
			
			//Iterates on the components in the workspace and calculates sync for each component not blacklisted.
			for(ICurrentComponentInfo info : workspaceConnection.getComponentsInfo()){
				if(componentsToShare.contains(info.getComponent().getItemId())){
					sync.addConfigurationTime(workspaceConnection.getResolvedWorkspace(), info.getComponent(), info.configurationTime());
				}
			}			
			sync.addWorkspaceTime(workspaceConnection.getResolvedWorkspace(), workspaceConnection.getVTime());						
		}
		
		//Create sandbox. Sandbox is an aggregate of local file system shares.
		ISandbox sandbox = null;
		if(isHFS){
			sandbox = FileSystemCore.getSharingManager().getSandbox(new PathLocation(shareDir), false);
		}
		else{
			// For non-HFS destinations the sandbox is rooted at the location built from the
			// utility's prefix.
			ILocation sandboxLocation = fileSystemUtil.createLocation(fileSystemUtil.getPrefix());
			sandbox = FileSystemCore.getSharingManager().getSandbox(sandboxLocation, false);			
			
		}
		//Create a collection of ILoadOperations
		List<ILoadOperation> loadOps = new ArrayList<ILoadOperation>(1+loadRules.size());
		
		//Collects the components loaded from the load rules
		HashSet<UUID> loadRuleComponents = new HashSet<UUID>();
	
		//Process each load rule
		for(ILoadRule2 rule : loadRules){
			ILoadOperation loadOp = rule.getLoadOp(sandbox, handler, monitor);
			for (ILoadRequest request : loadOp.getLoadRequests()){
				// A load rule may only name selected components. If the component name cannot be
				// fetched, the fetch error is dropped and the generic message is used instead.
				if (!componentsToShare.contains(request.getComponent().getItemId()))
				{
					Object item  = null;
					try
					{
						item = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(request.getComponent(), 0, monitor);
					}
					catch (TeamRepositoryException e)
					{}
					
					if (item instanceof IComponent){
						throw new TeamRepositoryException(NLS.bind(Messages.SourceControlUtility_LOAD_RULE_FOR_NAMED_UNLOADED_COMPONENT, ((IComponent) item).getName()));
					}
					
					throw new TeamRepositoryException(Messages.SourceControlUtility_LOAD_RULE_FOR_UNLOADED_COMPONENT);
				}
				
				loadRuleComponents.add(request.getComponent().getItemId());
				
				if(synchronizeLoad && sync != null){
					loadOp.setSychronizationInfo(sync);
				}
			}
			loadOp.setEclipseSpecificLoadOptions(0);
			
			loadOps.add(loadOp);
		}
		
		//Compute the list of components that should be removed based on components being loaded
		{
			// Only shares of this workspace connection whose component is no longer selected are
			// unshared, and their content is deleted. Shares of other workspaces in the same
			// sandbox are left alone.
			IShare[] shares = sandbox.allShares(monitor);
			List<IShare> toShareList = new ArrayList<IShare>();
			for(int i = 0; i < shares.length; ++i){
				if(
				shares[i].getSharingDescriptor().getConnectionHandle().sameItemId(workspaceConnection.getContextHandle()) 
				&& !componentsToShare.contains(shares[i].getSharingDescriptor().getComponent().getItemId())){
					toShareList.add(shares[i]);
				}
			}

			if(!toShareList.isEmpty()){
				// The resolver ignores the address and id and always answers with this workspace's
				// repository.
				IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(UnshareDilemmaHandler.getDefault(), new IRepositoryResolver(){
					public ITeamRepository getRepoFor(String address,
							UUID uuid) throws TeamRepositoryException {
						return workspaceConnection.teamRepository();
					}});
				unshareOp.requestUnshareShares(toShareList);
				unshareOp.setDeleteContent(true);
				unshareOp.run(monitor);
			}
		}
		
		IRelativeLocation relativeLocation = null;
		
		//If isHFS create a sub-folder for each component loaded.
		if(isHFS && createFoldersForComponents)
		{
			// Each request is removed and re-added below a folder named after its component, so
			// that component's load rule content lands in that folder instead of the sandbox root.
			// An existing relative load path is appended below the component folder.
			for(ILoadOperation loadOperation : loadOps)
			{
				Collection<ILoadRequest> requests = loadOperation.getLoadRequests();
				
				loadOperation.removeLoadRequests(requests);
								
				IComponentHandle prevComponentHandle = null;
				
				for(ILoadRequest request:requests)
				{
					Object component = null;
					try{
						if(!request.getComponent().sameItemId(prevComponentHandle))
							component = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(request.getComponent(), 1, monitor);
					}
					catch(TeamRepositoryException e)
					{}
					
					if(component instanceof IComponent)
					{
						relativeLocation = new RelativeLocation(((IComponent) component).getName());
						
						if (request.getRelativeLoadPath() != null){
							relativeLocation.append(request.getRelativeLoadPath());
						}
						
						if(request.getConnection() instanceof IWorkspaceConnection){
							// A non-empty alternative name loads the item under that name. An
							// empty string is treated the same as null.
							if(request.getAlternativeName() != null && !request.getAlternativeName().equals(""))
								loadOperation.requestLoadAs(sandbox, relativeLocation, request.getAlternativeName(), (IWorkspaceConnection) request.getConnection(), request.getComponent(), request.getVersionableToLoad());
							else
								loadOperation.requestLoad(sandbox, relativeLocation, (IWorkspaceConnection) request.getConnection(), request.getComponent(), Collections.singleton(request.getVersionableToLoad()));
						}
					}
				}
			}
		}
		
		//Whole components not covered by a load rule are loaded here
		ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(handler);
		if(synchronizeLoad && sync != null){
			loadOp.setSychronizationInfo(sync);
		}

		//Process each component of the workspace
		boolean entireComponentsToLoad = false;
		
		for(IComponentHandle component: workspaceConnection.getComponents()){
			//Add the component if it is supposed to be loaded. If the component has not been loaded 
			//as part of a load rule
			if (componentsToShare.contains(component.getItemId()) && !loadRuleComponents.contains(component.getItemId())){
				IConfiguration configuration = workspaceConnection.configuration(component);
				Map<String, IVersionableHandle> children = configuration.childEntriesForRoot(null);
				
				// A null relative location loads the component at the sandbox root. It is reset
				// here so a folder name from the previous component does not carry over.
				relativeLocation = null;
				if(isHFS && createFoldersForComponents)
				{
					Object completeComponent = workspaceConnection.teamRepository().itemManager().fetchCompleteItem(component, 1, monitor);
					if(completeComponent instanceof IComponent){
						relativeLocation = new RelativeLocation(((IComponent) completeComponent).getName());
					}
				}
							
				loadOp.requestLoad(sandbox, relativeLocation, workspaceConnection, component, children.values());
				
				entireComponentsToLoad = true;
			}			
		}
		
		// The whole-component operation is run only if it received at least one request.
		if(entireComponentsToLoad){
			loadOps.add(loadOp);
		}
		
		//run all the load operations collected above
		try {
			for (ILoadOperation loadOperation : loadOps) {
				if(isHFS){		
					// On HFS these three names are excluded from every load operation, including
					// those built from load rules.
					ILoadFilter filter = LoadFilter.exclude(new String[] {"zOSsrc", ".zOSbin", "zOSout"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					loadOperation.setLoadFilter(filter);
				}
				loadOperation.run(monitor);
			}
		} catch (StaleDataException e) {
			// A stale-data failure is rethrown as a TeamBuildException. Operations that already
			// ran are not rolled back.
			throw new TeamBuildException(Messages.SourceControlUtility_LOAD_STALE_DATA, e);
		}
	}
	
	/**
	 * With no task and no buildables, messages print to standard output and items are named by
	 * UUID.
	 */
	public static LoadDilemmaHandler getLoadDilemmaHandler() {

		return getLoadDilemmaHandler(null, null);
	}

	public static LoadDilemmaHandler getLoadDilemmaHandler(final Task task,
			final List<IBuildableResource> buildables) {
		LoadDilemmaHandler handler = new LoadDilemmaHandler() {
			
			public int collision(Collection<ICollision> collisions,
					Collection<IRemovedShare> removedShares,
					Collection<IShareOutOfSync> sharesOutOfSync) {

				// Returns 2 as soon as any collision has more than one candidate location. Later
				// collisions are then left unresolved and removed shares are not marked. A
				// collision with exactly one location takes it. An empty location list would make
				// next() throw NoSuchElementException.
				for (ICollision c : collisions) {
					int locationCount = c.getLocations().size();
					if (locationCount > 1) {
						return 2;
					}
					Iterator<? extends ILoadLocation> locIter = c.getLocations()
							.iterator();
					ILoadLocation loc = locIter.next();
					c.setLoadLocation(loc);
				}

				for (IRemovedShare removedShare : removedShares) {
					removedShare.isToBeDeleted(true);
				}

				return 0;
			}

			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return 	new BackupDilemmaHandler() {
					
					// The backup handler does nothing on callbacks and answers 0 to every query.
					public void sourceExists(IShareable source, boolean isDirectory) {
						
					}
					
					public void noSourceBackup(Collection<IShareable> shareables) {
						
					}
					
					public int getOverwriteMode() {
						return 0;
					}
					
					public int getExtraRevisionsEnabled() {
						return 0;
					}
					
					public int fileCollision() {
						return 0;
					}
				};
			}

			public int deletedContent(Collection<IShareable> contentDeleted) {
				return 0;
			}

			public int invalidLoadRequest(
					Collection<IInvalidLoadRequest> invalidRequests) {

				for (IInvalidLoadRequest invalidRequest : invalidRequests) {

					IInvalidLoadRequest.InvalidLoadRequestReason reason = invalidRequest
							.getReason();
					ILoadRequest invalidLoadRequest = invalidRequest
							.getInvalidRequest();
					String message = "";
					if (reason == IInvalidLoadRequest.InvalidLoadRequestReason.NonExistantItem) {
						String name = resolveName(invalidLoadRequest
								.getVersionableToLoad().getItemId()
								.getUuidValue());
						if (name == null) {
							message = "The file represented by UUID "
									+ invalidLoadRequest.getVersionableToLoad()
											.getItemId()
									+ " does not exist in the workspace";
						} else {
							message = name + " does not exist in the workspace";
						}
					} else if (reason == IInvalidLoadRequest.InvalidLoadRequestReason.InvalidProjectName) {
						String name = resolveName(invalidLoadRequest
								.getVersionableToLoad().getItemId()
								.getUuidValue());
						if (name == null) {
							message = "The name of the folder represented by UUID "
									+ invalidLoadRequest.getVersionableToLoad()
											.getItemId()
									+ " is not a valid name for a project in eclipse.";
						} else {
							message = "The name of the folder " + name
									+ " is not a valid name for a project in eclipse";
						}
					} else if (reason == IInvalidLoadRequest.InvalidLoadRequestReason.InvalidSandbox) {
						message = "The sandbox at "
								+ invalidLoadRequest.getSandbox().getRoot()
										.getName()
								+ " is not a valid sandbox, the status error message is: "
								+ invalidRequest.getStatus();
					} else if (reason == IInvalidLoadRequest.InvalidLoadRequestReason.UnsupportedRequest) {
						message = "The request is not supported for this type of storage, the status error message is: "
								+ invalidRequest.getStatus();
					} else {
						message = "The request is invalid, the status error message is: "
								+ invalidRequest.getStatus();
					}

					// Without a task, messages go to standard output. With a task, they are logged
					// at warning level.
					if (task == null) {
						System.out.println(message);
					} else {
						task.log(message, Project.MSG_WARN);
					}

				}

				// Returns 2 for every call, even when the collection is empty, after logging one
				// message per invalid request.
				return 2;
			}

			private String resolveName(String uuid) {
				// Returns null when there are no buildables, no UUID, or no matching file. The
				// first matching file wins. Its SCM location is preferred when non-empty,
				// otherwise its build file is used.
				if (buildables == null || uuid == null) {
					return null;
				}
				Iterator<IBuildableResource> buildableIter = buildables
						.iterator();
				while (buildableIter.hasNext()) {
					IBuildableResource buildable = buildableIter.next();
					Iterator<IBuildFile> fileIter = buildable.getFiles()
							.iterator();
					while (fileIter.hasNext()) {
						IBuildFile file = fileIter.next();
						if (uuid.equals(file.getFileUUID())) {
							if (file.getSCMLocation() != null
									&& !file.getSCMLocation().equals("")) {
								return file.getSCMLocation();
							}
							return file.getBuildFile();
						}
					}
				}
				return null;
			}

		};

		return handler;
	}
}
