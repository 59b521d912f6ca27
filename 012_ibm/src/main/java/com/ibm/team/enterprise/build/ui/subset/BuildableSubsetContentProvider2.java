/*
 * Feeds a checkbox tree with a workspace's contents, fetched lazily on background jobs: a
 * workspace handle expands to its components, a component to its root folders, and a folder to its
 * subfolders and buildable files. The DeferredTreeContentManager created in inputChanged calls
 * fetchDeferredChildren off the UI thread, which dispatches by element type and passes results to
 * the collector; the overridden addChildren then adds them to fTreeViewer in a UI job. fFetchTotal
 * counts items handed to the collector and fAddTotal counts items added to the viewer; the OK
 * button is enabled only when the two are equal. inputChanged must run before any fetch, and
 * fetchComponents before fetchProjects or fetchFolders, because they create the caches, the
 * connection and the component maps.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.progress.ProgressMessages;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * 
 * Deferred tree content of a workspace: its components, folders and
 * buildable files
 * 
 * 
 */
public class BuildableSubsetContentProvider2 implements ITreeContentProvider, IDeferredWorkbenchAdapter {

	private ITeamRepository repository;

	private IWorkspaceConnection workspaceConnection;
	
	/**
	 * Maps folder item ids to their component; fetchFolders expands only folders recorded here by
	 * fetchProjects or an earlier fetchFolders.
	 */
	private Map<UUID, IComponent> componentMap;
	/**
	 * Maps the item id of each listed buildable file to its component; callers read it through
	 * getBuildableFileComponentMap.
	 */
	private Map<UUID, IComponent> buildableFileComponentMap;
	
	/**
	 * Language definitions cached by the UUID from a file's language definition property.
	 */
	private Map<UUID, ILanguageDefinition> languageDefinitionMap;
	/**
	 * Default language definitions cached by lowercased file extension; files without an extension
	 * share the "" key.
	 */
	private Map<String, ILanguageDefinition> defaultLanguageDefinitionMap;
	private ISystemDefinitionClient systemDefinitionClient;
	
	private Button fOKButton = null;
	private CheckboxTreeViewer fTreeViewer = null;
	
	/**
	 * One flag per tree element, true while that element's fetch runs; entries are never removed.
	 */
	private ConcurrentMap<Object, AtomicBoolean> fObjectFetchMap = new ConcurrentHashMap<Object, AtomicBoolean>();

	private AtomicInteger fFetchTotal = new AtomicInteger(0);
	private AtomicInteger fAddTotal = new AtomicInteger(0);

	private DeferredTreeContentManager fDeferredTreeManager;
	
	
		/**
	 * Constructor for BuildableSubsetContentProvider2.
	 */
	public BuildableSubsetContentProvider2(ITeamRepository repository) {
		super();
		this.repository = repository;
		this.systemDefinitionClient = (ISystemDefinitionClient) repository.getClientLibrary(ISystemDefinitionClient.class);
		
	}
	
	/**
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// The pending placeholder node is a leaf.
		if(parentElement instanceof PendingUpdateAdapter)
			return new Object[] {};
		
		// For elements routed to this provider, the manager returns a pending placeholder and
		// schedules a job that calls fetchDeferredChildren.
		if (fDeferredTreeManager != null)
			return fDeferredTreeManager.getChildren(parentElement);
		
		// Before inputChanged has created the manager, a single pending label stands in for the
		// children.
		return new String[]{Messages.BuildableSubsetSelectionDialog_PENDING};
	}

	/**
	 * @see ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object element) {
		// Only files are leaves, so workspaces, components and folders are all treated as
		// expandable and deferred.
		if (element instanceof IFileItem)
			return false;
		
		return true;
	}

	/**
	 * @see ITreeContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 * @see IContentProvider#dispose()
	 */
	public void dispose() {
		// The caches are created in inputChanged, so this relies on inputChanged having run.
		fDeferredTreeManager = null;
		languageDefinitionMap.clear();
		defaultLanguageDefinitionMap.clear();
	}

	/**
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Each new input resets the connection and both language caches, but the manager is
		// created only once and kept.
		workspaceConnection = null;
		languageDefinitionMap = new HashMap<UUID, ILanguageDefinition>();
		defaultLanguageDefinitionMap = new HashMap<String, ILanguageDefinition>();
		
		if (fDeferredTreeManager != null)
			return;
		
		fDeferredTreeManager = new DeferredTreeContentManager((AbstractTreeViewer)viewer) {
			// Every non-file element is served by this provider, so its children are always
			// fetched through fetchDeferredChildren.
			protected IDeferredWorkbenchAdapter getAdapter(Object element) {
				if (hasChildren(element))
					return BuildableSubsetContentProvider2.this;
				return super.getAdapter(element);
			}
			
			// Replaces the default update so children are added to fTreeViewer, which must be set
			// through setTreeViewer, and so check state and the OK button are updated.
			protected void addChildren(final Object parent, final Object[] children, IProgressMonitor monitor) {
		        WorkbenchJob updateJob = new WorkbenchJob( ProgressMessages.DeferredTreeContentManager_AddingChildren) {
		            /* (non-Javadoc)
		             * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
		             */
		            public IStatus runInUIThread(IProgressMonitor monitor) {
		                // If the viewer is unset, disposed or the job is canceled, nothing is
		                // added and CANCEL_STATUS is returned.
		                if (fTreeViewer != null 
		                        && fTreeViewer.getTree() != null
		                        && !fTreeViewer.getControl().isDisposed() 
		                        && !monitor.isCanceled()) {
		                	if (children != null && children.length > 0) {
								fTreeViewer.add(parent, children);             	
								// Children inherit a fully checked parent's check; a grayed,
								// partly checked parent passes nothing on.
								for (Object child : children) {
									if (fTreeViewer.getChecked(parent) && !fTreeViewer.getGrayed(parent))
										fTreeViewer.setChecked(child, true);
								}		
								
								fAddTotal.addAndGet(children.length);
									
								// Example: a component fetch collects 3 folders, so fFetchTotal is
								// 3; after this job adds them fAddTotal is 3 and OK is enabled,
								// but if another fetch has meanwhile collected 5 more, 8 against 3
								// keeps it disabled.
								if ((fOKButton != null && !fOKButton.isDisposed())) {
									if (fFetchTotal.get() == fAddTotal.get())
										fOKButton.setEnabled(true);
									else
										fOKButton.setEnabled(false);
								}
	                        }
		                	
		                	return Status.OK_STATUS;
		                } 
						return Status.CANCEL_STATUS;                        
		            }
		        };
		        // A system job does not show in the progress view.
		        updateJob.setSystem(true);
		        updateJob.schedule();				
			}
		};
	}

	/**
	 * fetches items from TE server as required
	*/
	public void fetchDeferredChildren(final Object object, IElementCollector collector, IProgressMonitor monitor) {
		AtomicBoolean fFetchInProgress = getObjectFetched(object);
		// Only the caller that flips the flag from false to true fetches; a second request for the
		// same element during a fetch does nothing.
		if (fFetchInProgress.compareAndSet(false, true)) {
			// syncExec blocks this worker thread until the UI thread has disabled OK, so it is off
			// before any new items are counted.
			Display.getDefault().syncExec( new Runnable() {
				public void run() {
					if (fOKButton != null && !fOKButton.isDisposed())
						fOKButton.setEnabled(false);					
				}
			});
			
			try {
				// Other element types get no children, yet the finally block still completes the
				// collector.
				if (object instanceof IWorkspaceHandle)
					fetchComponents((IWorkspaceHandle)object, collector, monitor);
				else if (object instanceof IComponent)
					fetchProjects((IComponent)object, collector, monitor);
				else if (object instanceof IFolder)
					fetchFolders((IFolder)object, collector, monitor);
			} catch (TeamRepositoryException e) {
				// A repository error is logged and the node keeps whatever was collected before
				// it.
				Activator.getDefault().logError(e);
			} finally {
				// Resetting the flag lets a later expansion of the same element fetch again.
				fFetchInProgress.set(false);
				collector.done();				
				monitor.done();
			}
		}
	}

	/**
	 * If another thread stored a flag first, putIfAbsent returns it and the new one is discarded,
	 * so all callers share one flag per element.
	 */
	private AtomicBoolean getObjectFetched(Object obj) {
		AtomicBoolean result = new AtomicBoolean(false);
		AtomicBoolean tempResult = fObjectFetchMap.putIfAbsent(obj, result);
		if (tempResult != null)
			result = tempResult;
		return result;
	}

	/**
	 * fetches the list of components from the workspace
	*/	
	public void fetchComponents(IWorkspaceHandle workspace, IElementCollector collector,
		IProgressMonitor monitor) throws TeamRepositoryException {
		if (monitor != null && monitor.isCanceled()) return;
		
		// The connection is kept for the later component and folder fetches, which return nothing
		// while it is null.
		workspaceConnection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(workspace, monitor);
		List<IComponentHandle> componentHandles = workspaceConnection.getComponents();
		List<IComponent> components = repository.itemManager().fetchCompleteItems(componentHandles, 0, monitor);
		addCollectorByArray(collector, components.toArray(), monitor);
		
		// The maps are recreated after each workspace fetch, dropping ids from any earlier one.
		componentMap = new HashMap<UUID, IComponent>();	
		buildableFileComponentMap = new HashMap<UUID, IComponent>();
	} 

	/**
	 * fetches the list of projects from the components
	*/	
	public void fetchProjects(IComponent component, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		if   (monitor != null && monitor.isCanceled()) return;
		if   (workspaceConnection == null) return;
		
		IConfiguration configuration = workspaceConnection.configuration(component); 
			
		// Root entries are keyed by name; only folders are kept, so files at a component's root
		// are never shown.
		Map<String, IVersionableHandle> projectHandleMap =  configuration.childEntriesForRoot(monitor);
		List<IVersionable> versionables = configuration.fetchCompleteItems(new ArrayList<IVersionableHandle>(projectHandleMap.values()), monitor);
		for (IVersionable versionable : versionables) {
			if (versionable instanceof IFolder) {
				addCollectorByItem(collector, versionable, monitor);
				// Registering the folder lets fetchFolders find its component when it is expanded.
				componentMap.put(versionable.getItemId(), component);
			}
		}
	}

		
	/**
	 * fetches folders
	*/	
	public void fetchFolders(IFolder folder, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		if   (monitor != null && monitor.isCanceled()) return;
		if   (workspaceConnection == null) return;
		if   (folder == null) return;
		
		// Case-insensitive, so "ZOSBIN" and ".settings" alike are left unexpanded.
		String folderName = folder.getName().toLowerCase();
		if (folderName.startsWith(".") || folderName.equals("zosbin"))
			return;
		
		// Folders that were not registered through fetchProjects or fetchFolders are not expanded.
		IComponent component = componentMap.get(folder.getItemId());
		if (component == null)
			return;
		
		IConfiguration configuration = workspaceConnection.configuration(component); 
			
		Map<String, IVersionableHandle> versionableMap =  configuration.childEntries(folder, monitor);
		List<IVersionable> versionables = configuration.fetchCompleteItems(new ArrayList<IVersionableHandle>(versionableMap.values()), monitor);
		for (IVersionable versionable : versionables) {
			String versionableName = versionable.getName();
			if  (versionableName.startsWith(".")) continue;
			
			if (versionable instanceof IFolder) {
				addCollectorByItem(collector, versionable, monitor);
				componentMap.put(versionable.getItemId(), component);
			} else if (versionable instanceof IFileItem) {
				// Files appear only when isBuildableFile accepts them; subfolders always appear.
				if (isBuildableFile((IFileItem)versionable, monitor)) {
					addCollectorByItem(collector, versionable, monitor);
					buildableFileComponentMap.put(versionable.getItemId(), component);					
				}
			}
		}

	}

	/**
	 * Each item handed to the collector is counted toward fFetchTotal so the UI job can compare
	 * totals.
	 */
	private void addCollectorByArray(IElementCollector collector, Object[] objArray, IProgressMonitor monitor) {
		if (objArray != null) {
			collector.add(objArray, monitor);
			fFetchTotal.addAndGet(objArray.length);
		}
	}
		
	private void addCollectorByItem(IElementCollector collector, Object obj, IProgressMonitor monitor) {
		collector.add(obj, monitor);
		fFetchTotal.incrementAndGet();
	}
		
	/**
	 * check if fileItem is buildable
	*/	
	public boolean isBuildableFile(IFileItem fileItem, IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) return false;
		
		try {
			ILanguageDefinition ld = getLanguageDefinition(fileItem, monitor);
			
			// Buildable means a language definition with at least one translator; a missing
			// definition or a repository error counts as not buildable.
			if (ld == null) return false;
			if (ld.getTranslators().size() > 0) return true;
			return false;
		} catch (TeamRepositoryException e) {
			return false;
		}
	}
	
	private ILanguageDefinition getLanguageDefinition(IFileItem fileItem, IProgressMonitor monitor) throws TeamRepositoryException {
		ILanguageDefinition ld = null;
		// A non-empty language definition property takes priority; otherwise a default definition
		// is looked up by file name.
		String langdefValue = (String)fileItem.getUserProperties().get("team.enterprise.language.definition");
		if (langdefValue != null && !langdefValue.equals("")) {
			UUID uuid = convert2UUID(langdefValue);
			ld = languageDefinitionMap.get(uuid);
			
			// A cache miss asks the system definition client, and a found definition is cached
			// under its UUID.
			if (ld == null)
				ld = systemDefinitionClient.getLanguageDefinition(uuid, monitor);

			if (ld != null)
				languageDefinitionMap.put(uuid, ld);
		} else {
			String fileName = fileItem.getName();
			// Example: "prog.CBL" gives "cbl", while "README" and "name." give "", so all such
			// files share one cached default.
			int extensionIndex = (fileName != null) ? fileName.lastIndexOf('.') : -1;
			String fileExtension = ((extensionIndex != -1) && (fileName.length() > (extensionIndex + 1))) ? fileName.substring(extensionIndex + 1).toLowerCase() : "";	
			
			ld = defaultLanguageDefinitionMap.get(fileExtension);
			// The cache key is the extension, but the server is asked with the full file name.
			if (ld == null)
				ld = systemDefinitionClient.getDefaultLanguageDefinition(fileItem.getName(), monitor);
			
			if (ld != null)
				defaultLanguageDefinitionMap.put(fileExtension, ld);
		}

		return ld;
	}
	
	/**
	 * Any string UUID.valueOf rejects yields null instead of an exception.
	 */
	private UUID convert2UUID(String uuidValue) {
		try {
			return UUID.valueOf(uuidValue);
		} catch (Exception e) {}
		
		return null;
	}

	/**
	 * No scheduling rule, so fetch jobs for different elements may run at the same time.
	 */
	public ISchedulingRule getRule(Object object) {
		return null;
	}

	public boolean isContainer() {
		return true;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object element) {
		return element.toString();
	}
	
	/**
	 * Returns the map itself; fetchComponents replaces it, so an earlier reference misses later
	 * entries.
	 */
	public Map<UUID, IComponent> getComponentMap() {
		return componentMap;
	}
	
	public Map<UUID, IComponent> getBuildableFileComponentMap() {
		return buildableFileComponentMap;
	}
	
	public IWorkspaceConnection getWorkspaceConnection() {
		return workspaceConnection;
	}

	public void setOKButton(Button okButton) {
		fOKButton = okButton;
	}
		
	/**
	 * addChildren adds children only to this viewer; until it is set, fetched items are never
	 * shown.
	 */
	public void setTreeViewer(CheckboxTreeViewer fTreeViewer) {
		this.fTreeViewer = fTreeViewer;
	}
	
	/**
	 * The live counter is returned, so callers see later updates.
	 */
	public AtomicInteger getFetchTotal() {
		return fFetchTotal;
	}
	
	public AtomicInteger getAddTotal() {
		return fAddTotal;
	}
}
