/*
 * Shows a checked tree of the stream tied to a build definition and turns what the user checks
 * into subset file descriptors. The constructor shows a pending placeholder. createDialogArea then
 * resolves the stream from the build definition's workspace UUID property on a worker thread,
 * which it waits for, and makes that stream the tree input. createContents hands the content
 * provider the OK button and viewer, and a tree listener records which folders and components the
 * user expanded. On OK, computeResult walks the checked elements, fetching children from SCM for
 * any folder or component that was never expanded, groups buildable files by component and emits
 * one descriptor per file.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.ui.util.BuildSubsetTreeItemTooltipSupport;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.progress.IElementCollector;

public class BuildSubsetFileSelectionDialog extends CheckedTreeSelectionDialog {
	
    /**
     * Used to fetch the complete build definition; the same repository is also given to the
     * content provider built in the constructor.
     */
    private ITeamRepository repository;
    //The build definition associated with the subset    
    private IBuildDefinitionHandle buildDefinitionHandle;
    //The stream associated with the build definition
    private IWorkspace streamAssociatedWithBuildDefinition;
    
    /**
     * UUID strings of folders the user expanded; these sets only grow, because treeCollapsed does
     * nothing, and they tell buildComponentVersionableInfoList which checked containers need their
     * children fetched from SCM.
     */
    private Set<String> expandedFolders;
    private Set<String> expandedComponents;
    
    /**
     * Assigned in createContents and null before that, so updateButtonsEnableState skips the
     * fetch/add comparison until the contents exist.
     */
    private BuildableSubsetContentProvider2 fContentProvider = null;
    
    public BuildSubsetFileSelectionDialog(Shell parent, ITeamRepository repository, IBuildDefinitionHandle buildDefinitionHandle) {
        // The content provider is created here, and createContents later reads it back from the
        // tree viewer by casting, so the two must stay the same type.
        super(parent, new BuildableSubsetLabelProvider2(), new BuildableSubsetContentProvider2(repository));
        setTitle(Messages.BuildableSubsetSelectionDialog_DIALOG_TITLE);
        setMessage(Messages.BuildableSubsetSelectionDialog_DIALOG_DESCRIPTION);
        
        this.expandedFolders = new HashSet<String>();
        this.expandedComponents = new HashSet<String>();
        
        // Container mode makes checking a parent check its loaded children and makes parents
        // reflect their children's state.
        setContainerMode(true);
        this.repository = repository;
        this.buildDefinitionHandle = buildDefinitionHandle;
        
        // Placeholder input shown until createDialogArea replaces it with the resolved stream.
        setInput(new String[] { Messages.BuildableSubsetSelectionDialog_PENDING });
    }
    
    /**
     * Derives the stream associated with the build definition
     * 
     * @param monitor An instance of a progress monitor
     */
	@SuppressWarnings("deprecation")
    private void getStreamFromBuildDefinition(final IProgressMonitor monitor) {

		// The worker thread is started and joined right away, so the caller blocks until the
		// lookup ends; an interrupt while waiting is swallowed and the stream field keeps whatever
		// value it had.
		try {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
                        // Passing the monitor through lets a caller cancel the fetch, but
                        // createDialogArea passes null.
                        IBuildDefinition buildDef = (IBuildDefinition) repository.itemManager().fetchCompleteItem(
                            buildDefinitionHandle, 0, monitor);

                        // The factory resolves which property id holds the workspace UUID for this
                        // particular definition; if the definition has no such property, the
                        // stream stays unset.
                        String wsPropertyId = DependencyBuildPropertyFactory.getInstance().resolvePropertyId(
                            "teamz.scm.workspaceUUID", buildDef);
                        IBuildProperty buildProperty = buildDef.getProperty(wsPropertyId);
						if (buildProperty != null) {
							IWorkspaceHandle wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                                UUID.valueOf(buildProperty.getValue()), null);
							BuildUtils utils = new BuildUtils();
                            streamAssociatedWithBuildDefinition = utils.getWorkspaceStream(wsHandle, repository);
                        }
					} catch (Exception e) {
						streamAssociatedWithBuildDefinition = null;
					}
				}
			};

			thread.start();
			thread.join();
		} catch (InterruptedException e1) {
		}
    }
    
    /**
     * Prevent the OK button to be clicked while the content provider worker
     * is still adding resources.
     */
    protected void updateButtonsEnableState(IStatus status) {
    	Button okButton = getOkButton();
    	if (okButton != null && !okButton.isDisposed()) {
    		// OK is enabled only when the status is not an error and the provider's fetch and add
    		// counters match; for example, fetch 5 with add 3 keeps OK disabled until all five
    		// fetched resources have been added.
    		boolean enable = !status.matches(IStatus.ERROR);
    		if (fContentProvider != null) {
    			AtomicInteger fetchCount = fContentProvider.getFetchTotal();
    			AtomicInteger addCount = fContentProvider.getAddTotal();
    			if (fetchCount != null && addCount != null && fetchCount.get() != addCount.get()) {
        			enable = false;
    			}
    		}
    		okButton.setEnabled(enable);
    	}
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        mainComposite.setLayout(new GridLayout());
        
        // The superclass builds its tree viewer inside this composite, so the viewer exists before
        // the input is set below.
        super.createDialogArea(mainComposite);
        
        // Runs on the UI thread and waits for the build definition lookup, so the dialog area is
        // filled only after the stream is known, or null if it could not be resolved.
        getStreamFromBuildDefinition(null);
        getTreeViewer().setInput(streamAssociatedWithBuildDefinition);
        getTreeViewer().addTreeListener(new BuildSubsetTreeListener());
        
        // Also stores the stream as the dialog's own input so it agrees with the viewer's input
        // set above.
        setInput(streamAssociatedWithBuildDefinition);
        new BuildSubsetTreeItemTooltipSupport(getTreeViewer());
       
        return mainComposite;
    }
    
    @Override
	protected Control createContents(Composite parent) {
		Control result = super.createContents(parent);
		// Kept so updateButtonsEnableState can compare the provider's fetch and add counters.
		fContentProvider = (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();
    	// The provider gets the OK button and viewer so its background work can refresh them as
    	// resources arrive.
    	fContentProvider.setOKButton(getOkButton());
    	fContentProvider.setTreeViewer(getTreeViewer());
		return result;
	}

	/* 
     * Don't create any selection buttons
     */
    @Override
    protected Composite createSelectionButtons(Composite composite)
    {
        // Returning the composite unchanged means no Select All or Deselect All buttons are added.
        return composite;
    }
    
    /**
     * The result is an array of ISubsetFileDescs
     */
    @Override
    protected void computeResult() {
    	 // Each selected file becomes its own descriptor, holding a component handle and a file
    	 // item handle rebuilt from their UUID strings.
    	 List<ISubsetFileDesc> buildableFileDescs = new ArrayList<ISubsetFileDesc>();
    	 
    	 ComponentVersionableInfoList infoList = buildComponentVersionableInfoList();
    	 
    	 List<ComponentVersionableInfo> infos = infoList.getInfos();
    	 for (ComponentVersionableInfo info : infos) {
    		 IComponent component = info.component;
    		 
    		 for (int index = 0; index < info.versionables.size(); index++) {
     			 ISubsetFileDesc desc = ModelFactory.eINSTANCE.createSubsetFileDesc();
     			 desc.setComponent(BuildableSubsetUtil.createComponentHandle(component.getItemId().getUuidValue()));
     			 desc.setFileItem(BuildableSubsetUtil.createFileItemHandle(info.versionables.get(index).getItemId().getUuidValue()));
     			 buildableFileDescs.add(desc);
    		 }
    	 }
    	 
    	 setResult(buildableFileDescs);
    }
    
    /**
     * Only expansions are recorded; an expanded element stays recorded even after it is collapsed,
     * so its children are not fetched again on OK.
     */
    class BuildSubsetTreeListener implements ITreeViewerListener {

        public BuildSubsetTreeListener() {           
            
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event)
        {
        }

        @Override
        public void treeExpanded(TreeExpansionEvent event)
        {
          Object eventElement = event.getElement();
          if (eventElement instanceof IFolder) {
        	  expandedFolders.add(((IFolder) eventElement).getItemId().getUuidValue());
          } else if (eventElement instanceof IComponent) {
        	  expandedComponents.add(((IComponent) eventElement).getItemId().getUuidValue());
          }
        }
    }
    
    /**
     * Pairs one component with the files chosen from it, in the order they were found.
     */
    class ComponentVersionableInfo {
    	protected IComponent component;
    	protected List<IVersionable> versionables;
    	
    	public ComponentVersionableInfo(IComponent component) {
    		this.component = component;
    		this.versionables = new ArrayList<IVersionable>();
    	}
    	
    	public void addVersionable(IVersionable versionable) {
    		this.versionables.add(versionable);
    	}
    }
    
    class ComponentVersionableInfoList {
    	List<ComponentVersionableInfo> infos;
    	
    	ComponentVersionableInfoList() {
    		this.infos = new ArrayList<BuildSubsetFileSelectionDialog.ComponentVersionableInfo>();
    	}
    	
    	void addInfo(ComponentVersionableInfo info) {
    		this.infos.add(info);
    	}
    	
    	/**
    	 * Linear search by item id; returning null tells the caller to create and add a new entry,
    	 * which keeps one entry per component.
    	 */
    	ComponentVersionableInfo getInfo(IComponent component) {
    		for (ComponentVersionableInfo info : infos) {
    			if (info.component.sameItemId(component)) {
    				return info;
    			}
    		}
    		
    		return null;
    	}
    	
    	List<ComponentVersionableInfo> getInfos() {
    		return infos;
    	}
    }
    
    /**
     * Construct an instance of ComponentVersionableInfoList from the current selection
     */
    private ComponentVersionableInfoList buildComponentVersionableInfoList() {
    	// With container mode on, this includes both checked containers and checked leaves that
    	// were loaded into the tree.
    	Object[] selectedElements = getTreeViewer().getCheckedElements();
    	
    	return buildComponentVersionableInfoList(new ComponentVersionableInfoList(), selectedElements);
    }
    
    /**
     * Recurses: an unexpanded folder or component is replaced by its fetched children, which are
     * fed back through this method, so subfolders are fetched in turn until only files remain.
     * Files are kept only if the buildable file map knows their component.
     */
    private ComponentVersionableInfoList buildComponentVersionableInfoList(ComponentVersionableInfoList existingList, Object[] selections) {
    	ComponentVersionableInfoList infoList = existingList;
    	
    	BuildableSubsetContentProvider2 contentProvider = (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();
    	
    	Map<UUID, IComponent> componentMap = contentProvider.getComponentMap();
    	Map<UUID, IComponent> buildableFileComponentMap = contentProvider.getBuildableFileComponentMap();
    	
    	for (Object element : selections) {
    		if (element instanceof IFolder) {
    			IFolder folder = ((IFolder) element);
    			
    			// An expanded folder is skipped here because its loaded children were checked
    			// through container mode and appear among the selections themselves.
    			if (!expandedFolders.contains(folder.getItemId().getUuidValue())) {
    				try {
    					// A fetch failure is printed and that folder contributes nothing, but the
    					// remaining selections are still processed.
    					List<IVersionable> filesToAdd = updateFolders(folder, contentProvider.getWorkspaceConnection(), componentMap, buildableFileComponentMap, null);
    					
    					if (filesToAdd != null) {
    						infoList = buildComponentVersionableInfoList(infoList, filesToAdd.toArray());
    					}
    				} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
    			}
    		} else if (element instanceof IFileItem) {
    			IFileItem file = ((IFileItem) element);
    			
    			// Keyed by file item id; the map is filled by the content provider and by
    			// fetchVersionable, so files it has never seen are dropped.
    			IComponent component = buildableFileComponentMap.get(file.getItemId());
    			
    			if (component != null) {
    				ComponentVersionableInfo info = infoList.getInfo(component);
    				if (info == null) {
    					info = new ComponentVersionableInfo(component);
    					infoList.addInfo(info);
    				}
    				
    				info.addVersionable(file);
    			}
    		} else if (element instanceof IComponent) {
    			IComponent component = ((IComponent) element);
    			
    			if (!expandedComponents.contains(component.getItemId().getUuidValue())) {
    				try {
    					List<IVersionable> filesToAdd = updateComponents(component, contentProvider.getWorkspaceConnection(), componentMap, buildableFileComponentMap, null);
    					
    					if (filesToAdd != null) {
    						infoList = buildComponentVersionableInfoList(infoList, filesToAdd.toArray());
    					}
    				} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
    			}
    		}
    	}
    	
    	return infoList;
    }
    
    /**
     * Retrieve all children of a folder
     */
    private List<IVersionable> updateFolders(IFolder folder, IWorkspaceConnection workspaceConnection,
    		Map<UUID, IComponent> componentMap, Map<UUID, IComponent> buildableFileComponentMap, IProgressMonitor monitor) throws TeamRepositoryException {
    	ArrayList<IVersionable> folderChildren = new ArrayList<IVersionable>();
    	
    	// Null means there is nothing to add; the caller checks for it.
    	if ((monitor != null && monitor.isCanceled()) || workspaceConnection == null || folder== null) {
			return null;
		}
    	
    	String folderName = folder.getName().toLowerCase();
    	// Folders whose names start with a dot, or are named zosbin in any case such as ZOSBIN,
    	// are never searched.
    	if (folderName.startsWith(".") || folderName.equals("zosbin")) {
    		return null;
    	}
    	
    	// The folder's component is known only if it was registered before, by the content
    	// provider or by an earlier fetchVersionable call for its parent.
    	IComponent component = componentMap.get(folder.getItemId());
    	
    	if (component == null) {
    		return null;
    	}
    	
    	IConfiguration configuration = workspaceConnection.configuration(component);
    	
    	fetchVersionable(configuration, folder, folderChildren, component, componentMap, buildableFileComponentMap, monitor);
    	
    	return folderChildren;
    }
    
    private void fetchVersionable(final IConfiguration configuration, final IFolder folder, final ArrayList<IVersionable> folderChildren,
    				final IComponent component, final Map<UUID, IComponent> componentMap, final Map<UUID, IComponent> buildableFileComponentMap, final IProgressMonitor monitor) {
    	// Runs on a separate thread and is joined at once, so callers wait for the child list to
    	// be filled.
    	Thread thread = new Thread() {
			@Override
			public void run() {
				try {
			    	// Gets the folder's direct children as handles, then fetches their full items
			    	// in one call.
			    	Map<String, IVersionableHandle> versionableMap = configuration.childEntries(folder, monitor);

			    	List<IVersionable> versionables = configuration.fetchCompleteItems(new ArrayList<IVersionableHandle>(versionableMap.values()), monitor);
			    	
			    	BuildableSubsetContentProvider2 contentProvider = (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();
			    	
			        for (IVersionable versionable : versionables) {
			        	String name = versionable.getName();
		    			if (!name.startsWith(".")) {
		    				if (versionable instanceof IFolder) {
		    					// Subfolders are registered under the same component so a later
		    					// updateFolders call for them can find it.
		    					folderChildren.add(versionable);
		    					componentMap.put(versionable.getItemId(), component);
		    				} else if (versionable instanceof IFileItem) {
		    					// Files are added only when the provider reports them as
		    					// buildable, and they are recorded in the buildable file map that
		    					// buildComponentVersionableInfoList reads.
		    					if (contentProvider.isBuildableFile((IFileItem) versionable, monitor)) {
			    					folderChildren.add(versionable);
			    					buildableFileComponentMap.put(versionable.getItemId(), component);
		    					}
		    				}
			    		}
			        }	
				} catch (TeamRepositoryException e) {
					// A failure is printed and the child list keeps whatever was added before it.
					e.printStackTrace();
				}
			}
		};
    	thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Retrieve all children of a component
     */
    private List<IVersionable> updateComponents(IComponent component, IWorkspaceConnection workspaceConnection,
    		Map<UUID, IComponent> componentMap, Map<UUID, IComponent> buildableFileComponentMap, IProgressMonitor monitor) throws TeamRepositoryException {
    	ArrayList<IVersionable> componentChildren = new ArrayList<IVersionable>();
    	
    	if ((monitor != null && monitor.isCanceled()) || workspaceConnection == null || component == null) {
			return null;
		}
    	
    	// The loop below sees only the folders added to this list by the time fetchProjects
    	// returns; elements that are not folders are ignored.
    	final List<IFolder> folders = new ArrayList<IFolder>();
    	IElementCollector collector = new IElementCollector() {
			@Override
			public void done() {
			}
			
			@Override
			public void add(Object[] elements, IProgressMonitor monitor) {
				for (Object element : elements) {
					if (element instanceof IFolder) {
						folders.add((IFolder) element);
					}
				}
			}
			
			@Override
			public void add(Object element, IProgressMonitor monitor) {
				if (element instanceof IFolder) {
					folders.add((IFolder) element);
				}
			}
		};
		
		BuildableSubsetContentProvider2 contentProvider = (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();
		contentProvider.fetchProjects(component, collector, monitor);
		
		
		// Each top-level folder contributes only its direct children; its subfolders are expanded
		// later by the recursion in buildComponentVersionableInfoList.
		for (IFolder folder : folders) {
			try {
				List<IVersionable> filesToAdd = updateFolders(folder, workspaceConnection, componentMap, buildableFileComponentMap, monitor);
				
				if (filesToAdd != null) {
					componentChildren.addAll(filesToAdd);
				}
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			} 
		}
    	
    	return componentChildren;
    }
    
    //calculate SCM paths for sub-files in a component
    List<IAncestorReport> ancestorReports;
	/**
	 * Computes one repository-relative path per file of the component by asking SCM for each
	 * file's ancestor chain.
	 */
	private List<String> buildScmPaths(ComponentVersionableInfo info) {
		final BuildableSubsetContentProvider2 contentProvider = (BuildableSubsetContentProvider2) getTreeViewer()
				.getContentProvider();

		final IComponent component = info.component;
		
		try {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						IConfiguration configuration = contentProvider.getWorkspaceConnection().configuration(component);
						// The reports go into the shared field so the waiting caller can read them
						// after join; any exception sets the field to null.
						ancestorReports = configuration.locateAncestors(info.versionables, null);
					} catch (Exception e) {
						ancestorReports = null;
					}
				}
			};

			thread.start();
			thread.join();
		} catch (InterruptedException e1) {
			return null;
		}
		
		List<String> paths = new ArrayList<String>();
		IPath filePath = null;
		for (IAncestorReport report : ancestorReports) {
			List<INameItemPair> itemPairs = report.getNameItemPairs();
			
			// A pair with a null name starts a new path at a separator, and each named pair after
			// it is appended; for example, a null pair then src then a.cbl gives a path such as
			// /src/a.cbl.
			if (!(itemPairs.isEmpty())) {
				for (INameItemPair pairItem : itemPairs) {
					if (pairItem.getName() == null) {
						filePath = new Path("\\");
					} else {
						if (filePath != null) {
							filePath = filePath.append(pairItem.getName());
						}
					}
				}
			}
			// The path is turned into an SCM path without a leading separator, such as src/a.cbl.
			paths.add(convert2ScmPath(filePath));
		}
		
		return paths;
	}
	
	private String convert2ScmPath(IPath path) {
		String temp = path.toString();

		// Strips any mix of leading backslashes and slashes, so \/zos/x becomes zos/x.
		while (temp.startsWith("\\") || temp.startsWith("/")) {
			temp = temp.substring(1);
		}

		return temp;
	}
}
