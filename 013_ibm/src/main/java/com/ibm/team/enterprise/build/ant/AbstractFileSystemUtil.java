/*
 * Holds the shared state for the file system utilities used by the Ant build tasks and implements
 * loading buildable files from a source control workspace. That state is a path prefix, workspace
 * UUIDs and a destination path, while existence, deletion, timestamps and location creation are
 * left to subclasses. loadFiles groups the resources' files by component name through
 * getBuildableMap and addResourceToMap, then matches those names against the workspace
 * connection's components. It queues one load request per matching component into a single load
 * operation targeting the sandbox at createLocation(prefix), and runs it directly or through the
 * nested LoadOperationTask. The prefix and workspace UUID, set by the constructor or the setters,
 * are read by loadFiles.
 */
package com.ibm.team.enterprise.build.ant;

import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * This class encapsulates the commonality of all FileSystemUtil implementations.
 */
public abstract class AbstractFileSystemUtil implements IFileSystemUtil {

    /** The slash character ('/') */
    private static final char SLASH = '/';
    
    /** The initial size of the component map */
    private static final int INITIAL_SIZE = 5;
    
    /** A prefix to prepend to paths */ 
    private String prefix;
    
    /** A team prefix to prepend to paths */
    private String teamPrefix;

	/** UUID of workspace connection */
	private String workspaceUuid;
	
	/**
	 * UUID of the team workspace; in the shown code it is only logged by loadFiles, and only when
	 * a team prefix is set.
	 */
	private String teamWorkspaceUuid;
	
	/** The destination path to which the files will be loaded */
	private String destinationPath;

    /**
     * Default constructor
     */
    public AbstractFileSystemUtil() {
    }

    /**
     * @param prefix
     * @param workspaceUuid
     */
    public AbstractFileSystemUtil(String prefix, String workspaceUuid) {
        this.prefix = prefix;
        this.workspaceUuid = workspaceUuid;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ant.IFileSystemUtil#getPrefix()
     */
    @Override
    public String getPrefix() {
        return prefix;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ant.IFileSystemUtil#setPrefix(java.lang.String)
     */
    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getTeamPrefix() {
        return teamPrefix;
    }

    public void setTeamPrefix(String teamPrefix) {
        this.teamPrefix = teamPrefix;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ant.IFileSystemUtil#setWorkspaceUuid(java.lang.String)
     */
    @Override
    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }
    
    
    public String getTeamWorkspaceUuid() {
		return teamWorkspaceUuid;
	}

	public void setTeamWorkspaceUuid(String teamWorkspaceUuid) {
		this.teamWorkspaceUuid = teamWorkspaceUuid;
	}

	/* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ant.IFileSystemUtil#getDestinationPath()
     */
    @Override
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * @param destinationPath the destinationPath to set
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }
    
    public abstract void delete(Task task, IBuildFile buildFile);
    
    public abstract boolean exists(Task task, IBuildFile buildFile);

    /**
     * Determine whether or not the file exists within the IFileSystemUtil.
     *
     * @param task reference to the {@link Task}
     * @param file reference to the {@link ISimulationRegistryFile}
     *
     * @return <code>true</code> if the file exists, otherwise <code>false</code>
     */
    public abstract boolean fileExists(Task task, ISimulationRegistryFile file);

    public abstract long lastModified(Task task, IBuildFile buildFile);
    
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.ant.IFileSystemUtil#lastModified(org.apache.tools.ant.Task, com.ibm.team.enterprise.buildmap.common.IBuildFile, boolean)
	 */
	@Override
	public abstract long lastModified(Task task, IBuildFile buildFile, boolean useCache);
	
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ant.IFileSystemUtil#createLocation(java.lang.String)
     */
    @Override
    public abstract ILocation createLocation(String path);

	public abstract boolean isNativePlatform();
    
    /**
     * load Files
     * @param task
     * @param unitWork
     */
    public void loadFiles(Task task, List<IBuildableResource> unitWork) {
    	// Passes startup false, so this call neither starts nor shuts down the FileSystemCore and
    	// registers no corrupt-sandbox listener.
    	loadFiles(task, unitWork, false);
    }
    
    /**
     * With startup true this call owns the FileSystemCore lifecycle: it starts the core and
     * registers the listener before loading, and the finally block removes the listener and shuts
     * the core down even when the load fails.
     */
    public void loadFiles(final Task task, List<IBuildableResource> unitWork, boolean startup) {
    	// Do nothing if running in simulation mode
    	if (SimulationUtil.isSimulationMode()) {
    		task.log("Simulation build enabled;  skipping the loading of buildable files", Project.MSG_DEBUG);
    		return;
    	}
    	
        // Do nothing if unit work is empty
        if ((unitWork == null) || (unitWork.size() == 0)) {
            // Returning here also skips the core start-up, so startup true has no effect for a
            // null or empty list.
            return;
        }

        long start = System.currentTimeMillis();
        task.log("loadFiles: entry - # of buildable files: " + unitWork.size(), Project.MSG_DEBUG);
        task.log("loadFiles:" + "  prefix: " + getPrefix() + "  workspaceUuid: " + getWorkspaceUuid(), Project.MSG_DEBUG);
        if (getTeamPrefix() != null) {
        	task.log("loadFiles:" + "  teamPrefix: " + getTeamPrefix() + "  teamWorkspaceUuid: " + getTeamWorkspaceUuid(), Project.MSG_DEBUG);
        }
        
        // Declared outside the try so the finally block can reach them; they stay null if startUp
        // throws.
        ICorruptCopyFileAreaListener corruptSandboxListener = null;
        SharingManager sharingManager = null;
        try {
        	if(startup){
	            // start the FileSystemCore
	            FileSystemCore.startUp();
	
	            // add corrupt sandbox listener
		    	corruptSandboxListener = new ICorruptCopyFileAreaListener(){
					public void corrupt(ICorruptCopyFileAreaEvent event) {
				    	// Only events flagged corrupt are acted on: the sandbox root is logged and
				    	// an unchecked exception is thrown from whichever call fires the event.
				    	if(event.isCorrupt()){
				    		task.log(NLS.bind(Messages.CORRUPT_SANDBOX_DURING_LOAD, event.getRoot().toOSString()));
				    		throw new RuntimeException(NLS.bind(Messages.CORRUPT_SANDBOX_DURING_LOAD_2, event.getRoot().toOSString()));
				    	}
					}
		        };
		        // The cast to the internal SharingManager is needed because addListener and
		        // removeListener are called on that class.
		        sharingManager = (SharingManager) FileSystemCore.getSharingManager();
		        sharingManager.addListener(corruptSandboxListener);
        	}
	        // map component names to list of buildable uuids
	        Map<String, Map<String, IVersionableHandle>> componentMap = getBuildableMap(task, unitWork);
	    	    
		    ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
		    // Builds a workspace handle from the stored UUID string and opens a connection to it;
		    // everything loaded below comes from this workspace's components.
		    IWorkspaceConnection wc = SCMPlatform.getWorkspaceManager(teamRepository).getWorkspaceConnection((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(getWorkspaceUuid()), null), null);

		    // get location
		    ILocation libraryLocation = createLocation(getPrefix());
		    
		    // get list of component handles
		   	List<IComponentHandle> compHandles  = wc.getComponents();
		   	int compHandlesSize = compHandles.size();
		   	Set<String> compNames = new HashSet<String>(compHandlesSize);

		   	// A single load operation collects the requests for every component and is run once
		   	// after the loop; its dilemma handler is built from the task and the same unit of
		   	// work.
		   	ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(
		   			SourceControlUtility.getLoadDilemmaHandler(task, unitWork));
		    for (IComponentHandle compHandle : compHandles) {
		    	// Fetches a partial component item for each handle, so there is one repository
		    	// fetch per workspace component.
		    	IComponent comp = (IComponent)teamRepository.itemManager().fetchPartialItem(compHandle, 1, Collections.singletonList(IComponent.ROOT_FOLDER_PROPERTY), null);
		    	
		    	String compName = comp.getName();
		    	// Every workspace component name is recorded so the check after the loop can find
		    	// requested components that this workspace lacks.
		    	compNames.add(compName);
		    	Map<String, IVersionableHandle> map = componentMap.get(compName);
		    	if (map != null) {
		    		Collection<IVersionableHandle> versionableHandles = map.values();
			    	if (versionableHandles != null) {			    		
			    		// Every component is loaded into the sandbox at the same prefix location.
			    		ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(libraryLocation, false);
			    		loadOp.requestLoad(sandbox, null, wc, comp, versionableHandles);
			    	}
		    	}
		    }

		    // tag any components with no matching component as errors and throw a build exception
		    Set<String> keyCompNames = componentMap.keySet();
		    // For example, if files were grouped under components A and B but the workspace holds
		    // only A, this throws COMPONENT_NOT_FOUND for B before the queued load runs, so
		    // nothing is loaded.
		    for(String keyCompName : keyCompNames) {
		    	if(!compNames.contains(keyCompName)) {
					throw new BuildException(NLS.bind(Messages.COMPONENT_NOT_FOUND, keyCompName));		    		
		    	}
		    }

			task.log("call load operation.", Project.MSG_DEBUG);		
	    	// With performance analysis enabled the load runs inside an Ant task bound to the
	    	// calling task, so Ant reports it as a task of its own; otherwise it runs directly
	    	// with no progress monitor.
	    	if(InitTask.getInstance() != null && InitTask.getInstance().isPerformanceAnalysisEnabled()){
	    	    Task loadOperationTask = new LoadOperationTask(loadOp);
				loadOperationTask.bindToOwner(task); // bind to the owning task
				loadOperationTask.setTaskName("(internal) loadoperationtask");
				loadOperationTask.perform();
	    	} else {
				loadOp.run(null);
	        }
			task.log("returned from load operation.", Project.MSG_DEBUG);		

        } catch (TeamRepositoryException e) {
            // Repository failures from the lookups or the load are rethrown as an Ant
            // BuildException.
            throw new BuildException(e);
        } finally {
	    	if(startup){
	    		// Both references are set only after startUp succeeded, so the listener is removed
	    		// only when it was actually added.
	    		if(sharingManager != null & corruptSandboxListener != null){
					// remove corrupt sandbox listener
	    			sharingManager.removeListener(corruptSandboxListener);
	    		}
	        	// shutdown the FileSystemCore
	            try {
					FileSystemCore.shutDown();
				} catch (FileSystemException e) {
		            // An exception thrown here replaces any exception already propagating from the
		            // try block.
		            throw new BuildException(e);
				}
	    	}
        }

        // The elapsed time is logged only when the load completes without an exception.
        task.log("loadFiles: exit - Elapsed time " + (System.currentTimeMillis() - start) + " ms.", Project.MSG_DEBUG);
    }
 
	
    /**
     * getBuildableMap
     * @param task
     * @param unitWork
     * @return
     */
    private Map<String, Map<String, IVersionableHandle>> getBuildableMap(Task task, List<IBuildableResource> unitWork) {
    	// Returns null for a null or empty list; loadFiles returns before calling this in that
    	// case, so it always receives a map.
    	Map<String, Map<String, IVersionableHandle>> map = null;
    	if (unitWork != null && !unitWork.isEmpty()) {
    		map = new HashMap<String, Map<String, IVersionableHandle>>(INITIAL_SIZE);
    		
    		// Files missing a component name, UUID or build file name are dropped silently, with
    		// no log entry.
    		for (IBuildableResource res : unitWork) {  
    			Set<IBuildFile> files = res.getFiles();
    			if (files != null && !files.isEmpty()) {
    				for (IBuildFile f : files) {
    			    	// Skip files without component name, UUID or build file
    			    	String compName = f.getComponentName();
    			    	if (compName == null || compName.length() <= 0) continue;
    			    	
    			    	String uuidString = f.getFileUUID();
    			    	if (uuidString == null || uuidString.length() <= 0) continue;
    			    	
    			    	String buildFile = f.getBuildFile();
    			    	if (buildFile == null || buildFile.length() <= 0) continue;
    			    	
    			    	String SCMLocation = f.getSCMLocation();
    			    	if (SCMLocation == null || SCMLocation.length() <= 0) {
    			    		addResourceToMap(task, map, compName, uuidString, buildFile);
    			    	} else {
    			    		// Only add files whose SCM location contains at least two slashes
	    			    	int i = SCMLocation.indexOf(SLASH);
	    			    	int j = SCMLocation.lastIndexOf(SLASH);
	    			    	if(i < j) {
	    			    		addResourceToMap(task, map, compName, uuidString, buildFile);	    			    		
	    			    	}
    			    	}
    				}
    			} else if (res.getBuildMacro() != null) {
    				// A resource with no files but with a build macro is added under its own
    				// component, UUID and build file, without the emptiness checks applied to
    				// files; a null component name is handled by addResourceToMap.
    				addResourceToMap(task, map, res.getComponentName(), res.getUuid(), res.getBuildFile());
    			}
    		}
    	}
    	return map;
    }
    
    /**
     * Groups file item handles by component name, keyed by UUID string, so a UUID repeated within
     * one component yields a single handle and only its first build file name is logged.
     */
    private static void addResourceToMap(Task task, Map<String, Map<String, IVersionableHandle>> map, String compName, 
    		String uuidString, String buildFile) {
		if (compName != null) {
			Map<String, IVersionableHandle> set = map.get(compName);
			if (set == null) {
				set = new HashMap<String, IVersionableHandle>(INITIAL_SIZE);
				map.put(compName, set);
			}
			if (set.get(uuidString) == null) {
				// UUID.valueOf parses the string from the build file, and the handle is created
				// for the file item type.
				IVersionableHandle v = (IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(uuidString), null);
				task.log(String.format("Add %s to the load file list for the component %s",buildFile , compName), Project.MSG_DEBUG);
				set.put(uuidString, v);
			}
		} else {
			// Resources with a null component name are only logged at debug level and are never
			// loaded.
			task.log("component name is null. res=" + buildFile, Project.MSG_DEBUG);
		}
    }
     
	/**
	 * An Ant task wrapper that runs the load operation in execute and rethrows the checked
	 * FileSystemException and TeamRepositoryException as a BuildException; its package-private
	 * constructor restricts creation to code within this package.
	 */
	public class LoadOperationTask extends Task {
		ILoadOperation loadOp;
		LoadOperationTask(ILoadOperation loadOp){
			this.loadOp = loadOp;
		}
		public void execute() {
	    	try {
	    		loadOp.run(null);
			} catch (FileSystemException e) {
	            throw new BuildException(e);
			} catch (TeamRepositoryException e) {
	            throw new BuildException(e);
			}
		}
	};
}
