package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableFileDesc;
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

/**
 * Dialog to select buildable files from the components of the stream.
 */
public class BuildSubsetFileSelectionDialog2 extends CheckedTreeSelectionDialog {
  /**
   * Connection to the team repository
   */
  private ITeamRepository repository;
  /**
   * Reference to the build definition
   */
  private IBuildDefinitionHandle buildDefinitionHandle;
  
  /**
   * Content Provider for the dialog
   */
  private BuildableSubsetContentProvider2 fContentProvider = null;


  /**
   * Stream associated with the build definition
   */
  private IWorkspace streamAssociatedWithBuildDefinition;

  /**
   * Hashset of expanded folder UUIDs
   */
  private Set<String> expandedFolders;
  
  /**
   * Hashset of expanded component UUIDs
   */
  private Set<String> expandedComponents;
  
  /**
   * List of versionables.
   */
  private List<IVersionable> versionables;
  
  /**
   * Get the list of versionables.
   * @return The list of versionables.
   */
  private List<IVersionable> getVersionables() {
    return versionables;
  }
  
  /**
   * Set the list of versionables.
   * @param _versionables The list of versionables.
   */
  private void setVersionables(List<IVersionable> _versionables) {
    versionables = _versionables;
  }
  
  /**
   * Constructor
   */
  public BuildSubsetFileSelectionDialog2(Shell parent, ITeamRepository repository,
      IBuildDefinitionHandle buildDefinitionHandle) {
    super(parent, new BuildableSubsetLabelProvider2(), 
        new BuildableSubsetContentProvider2(repository));
    setTitle(Messages.BuildableSubsetSelectionDialog_DIALOG_TITLE); 
    setMessage(Messages.BuildableSubsetSelectionDialog_DIALOG_DESCRIPTION); 
    expandedFolders = new HashSet<String>();
    expandedComponents = new HashSet<String>();

    // Container mode, so checking a folder or component also checks its loaded children.
    setContainerMode(true);
    
    // save the repo & build definition
    this.repository = repository;
    this.buildDefinitionHandle = buildDefinitionHandle;
    // A placeholder input shown until createDialogArea replaces it with the stream.
    setInput(new String[] {Messages.BuildableSubsetSelectionDialog_PENDING});
  }
  
  /**
   * Retrieve the Team Stream associated with this build definition.
   * 
   * @param monitor
   */
  private void getStreamFromBuildDefinition(final IProgressMonitor monitor) {

    try{
      // The fetch runs on a separate thread, but join() blocks the caller until it ends. The field
      // written inside is read only after join(), which guarantees the write is visible. If the
      // wait is interrupted, the field keeps its previous value.
      Thread t = new Thread(){
        @Override
        public void run() {
          try {
            IBuildDefinition buildDef =
                (IBuildDefinition)repository.itemManager().fetchCompleteItem(buildDefinitionHandle, 0, monitor);
            String wsPropertyId =
                DependencyBuildPropertyFactory.getInstance().resolvePropertyId("teamz.scm.workspaceUUID", buildDef); //$NON-NLS-1$
            IBuildProperty buildProperty = buildDef.getProperty(wsPropertyId);
            if (buildProperty != null) {
              // The property value must parse as a UUID. Any failure here, as well as a missing
              // property, leaves no stream assigned.
              IWorkspaceHandle wsHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(buildProperty.getValue()), null);
              streamAssociatedWithBuildDefinition = new BuildUtils().getWorkspaceStream(wsHandle, repository);
            }
          }catch (Exception e) {
            // In case the workspace/stream association has been cut, just set to null.
            streamAssociatedWithBuildDefinition = null;
          }
        }
      };
      t.start();
      t.join();
    }catch (InterruptedException e) {
      
    }
  }


  @Override
  protected void updateButtonsEnableState(IStatus status) {
    Button okButton = getOkButton();
    if (okButton != null && !okButton.isDisposed()) { 
      // OK stays disabled while the fetch and add counters differ, meaning fetched content has not
      // all been added yet.
      boolean enable = !status.matches(IStatus.ERROR);
      // Disable ok button if we are in the middle of a fetch request.
      if (fContentProvider != null) {
        AtomicInteger fetchTotal = fContentProvider.getFetchTotal();
        AtomicInteger addTotal = fContentProvider.getAddTotal();
        if (fetchTotal != null && addTotal != null && fetchTotal.get() != addTotal.get()) {
          enable = false;
        }
      }
      
      okButton.setEnabled(enable);
    }
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    
    Composite mainComposite = new Composite(parent, SWT.NONE);
    mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    mainComposite.setLayout(new GridLayout());
    
    super.createDialogArea(mainComposite);

    // retrieve the stream associated with the build definition
    getStreamFromBuildDefinition(null);

    getTreeViewer().setInput(streamAssociatedWithBuildDefinition);
    getTreeViewer().addTreeListener(new BuildSubsetTreeListener());
    setInput(streamAssociatedWithBuildDefinition);

    return mainComposite;
  }

  @Override
  protected Control createContents(Composite parent) {
    Control result = super.createContents(parent);
    // Assigned after super.createContents, so the OK button and tree viewer already exist.
    fContentProvider = (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();
    fContentProvider.setOKButton(getOkButton());
    fContentProvider.setTreeViewer(getTreeViewer());
    return result;
  }
  
  /**
   * Don't use the select all/deselect all buttons.
   * 
   * @param composite
   * @return
   */
  protected Composite createSelectionButtons(Composite composite) {
    // Returns the composite unchanged, so no select-all or deselect-all buttons are created.
    return composite;
  }


  /**
   * Set the result to the list of buildable file descriptions (component UUID, file UUID and scm path)
   * for the checked elements.
   */
  protected void computeResult() {
    List<IBuildableFileDesc> buildableFileDescs = new ArrayList<IBuildableFileDesc>();
    
    ComponentVersionableInfoList infoList = buildComponentVersionableInfoList();
    
    for (ComponentVersionableInfo info : infoList.getInfos()) {
      IComponent component = info.component;
      List<String> scmPaths = buildScmPaths(info);
      // When the paths cannot be built, that component's files are left out of the result
      // entirely. The other components are still returned.
      if (scmPaths == null) {
        // Failed to obtain scm paths
        continue;
      }
      for (int i=0; i<info.versionables.size(); i++) {
        IBuildableFileDesc buildableFileDesc = new BuildableFileDesc(component.getItemId().getUuidValue(),
            info.versionables.get(i).getItemId().getUuidValue());
        // Index i of scmPaths must match index i of info.versionables (see buildScmPaths).
        buildableFileDesc.setScmPath(scmPaths.get(i));
        buildableFileDescs.add(buildableFileDesc);
      }
    }
    
    setResult(buildableFileDescs);
  }
  
  /**
   * Recursively build a list of components and buildable files.
   * 
   * @return the list of components and buildable files.
   */
  private ComponentVersionableInfoList buildComponentVersionableInfoList(){
    Object[] selectedElements = getTreeViewer().getCheckedElements();
    return buildComponentVersionableInfoList(new ComponentVersionableInfoList(), selectedElements);
  }

  /**
   * Recursively build a list of components and buildable files.
   * 
   * @param infoList Already built list of components/files. 
   * @param selections All new selections to be added to the list.
   * @return the list of components and buildable files.
   */
  private ComponentVersionableInfoList buildComponentVersionableInfoList(ComponentVersionableInfoList infoList,
                                        Object[] selections) {
    BuildableSubsetContentProvider2 cp = 
        (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();
    
    Map<UUID, IComponent> componentMap = cp.getComponentMap();
    Map<UUID, IComponent> buildableFileComponentMap = cp.getBuildableFileComponentMap();

    // figure out what was checked and determine a mapping of components -> file UUIDs for result
    for (Object obj : selections) {

      if (obj instanceof IFolder) {
        IFolder folder = (IFolder)obj;
        
        // The folder contents may not have been fetched yet!
        if (!expandedFolders.contains(folder.getItemId().getUuidValue())) {
          try {
            List<IVersionable> filesToAdd = updateFolders(folder, cp.getWorkspaceConnection(), componentMap, 
                buildableFileComponentMap, null);
            
            if (filesToAdd != null) {
              // The returned children include subfolders, so this recursion reaches files at any
              // depth below the unexpanded folder.
              infoList = buildComponentVersionableInfoList(infoList, filesToAdd.toArray());
            }
          }catch (TeamRepositoryException e) {
            e.printStackTrace();
          }
        }
      } else if (obj instanceof IFileItem) {
        IFileItem selectedFile = (IFileItem)obj;

        // A file counts only if it was recorded as buildable in fetchVersionable. Otherwise it has
        // no component entry and is ignored.
        IComponent component = buildableFileComponentMap.get(selectedFile.getItemId());

        if (component != null) {
          // Keeps a single info per component, so all files of one component share one
          // locateAncestors call.
          ComponentVersionableInfo info = infoList.getInfo(component);
          if (info == null) {
            info = new ComponentVersionableInfo(component);
            infoList.addInfo(info);
          }
          info.addVersionable(selectedFile);
        }
      } else if (obj instanceof IComponent) {
        IComponent selectedComponent = (IComponent)obj;

        // The component contents may not have been fetched yet!
        if (!expandedComponents.contains(selectedComponent.getItemId().getUuidValue())) {
          try {
            List<IVersionable> filesToAdd = updateComponents(selectedComponent, cp.getWorkspaceConnection(), 
                componentMap, buildableFileComponentMap, null);
            
            if (filesToAdd != null) {
              // updateComponents returns the top-level folders' children, including subfolders,
              // and the recursion descends from there.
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
   * Gets the contents of the folder. Also adds the sub folders to the componentMap and the
   * buildable file items to the buildableFileComponentMap.
   * 
   * @param folder
   * @param workspaceConnection
   * @param componentMap
   * @param buildableFileComponentMap
   * @param monitor
   * @return the folder contents, or null if the folder is skipped or cannot be processed
   * @throws TeamRepositoryException
   */
  private List<IVersionable> updateFolders(IFolder folder, IWorkspaceConnection workspaceConnection,
      Map<UUID, IComponent> componentMap, Map<UUID, IComponent> buildableFileComponentMap, IProgressMonitor monitor)
      throws TeamRepositoryException {
    
    ArrayList<IVersionable> folderChildren = new ArrayList<IVersionable>();
    
    // Returns null, not an empty list, on cancel or missing input. Callers treat both null and
    // empty as nothing to add.
    if ((monitor != null && monitor.isCanceled()) || workspaceConnection == null || folder == null) {
      return null;
    }

    // bypass hidden folders and zOSbin
    String folderName = folder.getName().toLowerCase();
    // Names are lowercased first, so hidden folders (leading ".") and any case of "zosbin" are
    // skipped and yield null.
    if (! (folderName.startsWith(".") || folderName.equals("zosbin"))) {
      
      IComponent component = componentMap.get(folder.getItemId());
      // The folder's component must already be known from an earlier fetch. Otherwise the folder
      // is skipped with null.
      if (component == null) {
        return null;
      }
      
      // get the child entries for the folder path
      IConfiguration configuration = workspaceConnection.configuration(component);
      fetchVersionable(configuration, folder, folderChildren, component, componentMap, buildableFileComponentMap,
          monitor);
      return folderChildren;
    }

    return null;
  }
  
  private void fetchVersionable(
      final IConfiguration configuration, final IFolder folder,
      final ArrayList<IVersionable> folderChildren, final IComponent component,
      final Map<UUID, IComponent> componentMap,
      final Map<UUID, IComponent> buildableFileComponentMap,
      final IProgressMonitor monitor) {
    // The caller blocks on join(), so folderChildren and both maps are filled before updateFolders
    // returns. After a TeamRepositoryException they may be partial or empty.
    Thread t = new Thread(){
      public void run() {
        try {
          // get the child entries for the folder path
          Map<String, IVersionableHandle> childEntries =
              configuration.childEntries(folder, monitor);
          List<IVersionable> folderContents = configuration.fetchCompleteItems(new ArrayList<IVersionableHandle>(
              childEntries.values()), monitor);

          BuildableSubsetContentProvider2 contentProvider = 
              (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();

          // cache all of the versionables underneath of folder;
          for (IVersionable versionable : folderContents) {
            // skip hidden entries
            if (!versionable.getName().startsWith(".")) {
              if (versionable instanceof IFolder) {
                folderChildren.add(versionable);
                // Subfolders are mapped to the same component so that a later updateFolders on
                // them finds it.
                componentMap.put(versionable.getItemId(), component);
              } else if (versionable instanceof IFileItem) {                
                // Only buildable files are returned and mapped, and hidden entries were already
                // dropped above.
                if (contentProvider.isBuildableFile((IFileItem)versionable, monitor)) {
                  folderChildren.add(versionable);
                  buildableFileComponentMap.put(versionable.getItemId(), component);
                }
              }
            }
          }
        }catch (TeamRepositoryException e) {
          e.printStackTrace();
        }
      }
    };
    t.start();
    try {
      t.join();
    }catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  
  private List<IVersionable> updateComponents(IComponent selectedComponent, 
      IWorkspaceConnection workspaceConnection, Map<UUID, IComponent> componentMap, 
      Map<UUID, IComponent> buildableFileComponentMap, IProgressMonitor monitor) 
          throws TeamRepositoryException {
    ArrayList<IVersionable> componentChildren = new ArrayList<IVersionable>();
    
    if ((monitor != null && monitor.isCanceled()) || workspaceConnection == null || selectedComponent == null) {
      return null;
    }

    final List<IFolder> folders = new ArrayList<IFolder>();
    IElementCollector collector = new IElementCollector() {
      public void done() {
      }

      public void add(Object[] elements, IProgressMonitor monitor) {
        for (Object obj : elements) {
          if (obj instanceof IFolder) {
            folders.add((IFolder) obj);
          }
        }
      }

      public void add(Object element, IProgressMonitor monitor) {
        if (element instanceof IFolder) {
          folders.add((IFolder) element);
        }
      }
    };
    BuildableSubsetContentProvider2 contentProvider = 
        (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();
    
    // The loop below reads the folders only after fetchProjects returns. Only folders added by the
    // collector by then are processed, and non-folder elements are dropped.
    contentProvider.fetchProjects(selectedComponent, collector, monitor);

    for (IFolder folder : folders) {
      try {
        List<IVersionable> filesToAdd = updateFolders(folder, workspaceConnection, componentMap,
            buildableFileComponentMap, monitor);
        if (filesToAdd != null) {
          componentChildren.addAll(filesToAdd);
        }
      } catch (TeamRepositoryException e) {
        e.printStackTrace();
      }
    }
    
    return componentChildren;
  }
  
  List<IAncestorReport> ancestorReports;
  
  /**
   * Build the scm paths for this info.
   * 
   * @param info
   * @return The scm paths for this info.
   */
  private List<String> buildScmPaths(final ComponentVersionableInfo info) {
    final BuildableSubsetContentProvider2 contentProvider = 
        (BuildableSubsetContentProvider2) getTreeViewer().getContentProvider();

    final IComponent component = info.component;
    
    try{
      Thread t = new Thread(){
        public void run() {
          try {
            IConfiguration importConfiguration =
                contentProvider.getWorkspaceConnection().configuration(component);
            // The field is shared with the thread and read after join(). Any exception sets it to
            // null, which makes the caller skip this component.
            ancestorReports = importConfiguration.locateAncestors(info.versionables, null);
          }catch (Exception e) {
            ancestorReports = null;
          }
        }
      };
      t.start();
      t.join();
    }catch (InterruptedException e) {
      return null;
    }

    if (ancestorReports == null) {
      return null;
    }

    List<String> paths = new ArrayList<String>();
    
    IPath path = null;
    // Each report adds exactly one path, so the paths come back in the order of info.versionables.
    // computeResult pairs them by index, and that pairing depends on one report per versionable,
    // in the same order.
    for (IAncestorReport report : ancestorReports) {
      List<INameItemPair> items = report.getNameItemPairs();
      
      if (!items.isEmpty()) {
        for (INameItemPair pairItem : items) {
          // A pair with a null name starts the path over at the root, and each later name is
          // appended to it. Note that path is not reset between reports.
          if (pairItem.getName() == null) {
            path = new Path("\\");
          } else if (path != null) {
            path = path.append(pairItem.getName());
          }
        }
      }
      
      paths.add(convert2ScmPath(path));
    }
    
    return paths;
  }

  /**
   * 
   * @param path RTC path to convert
   * @return the scm path for path, without leading "\" or "/" characters.
   */
  private String convert2ScmPath(IPath path) {

    String temp = path.toString();
    // Strips every leading separator, so "\\/proj/src/a.cbl" becomes "proj/src/a.cbl".
    while (temp.startsWith("\\") || temp.startsWith("/")) {
      temp = temp.substring(1);
    }
    
    return temp;
  }
  
  
  /**
   * Tree listener.  Used to record folders and components we've expanded and used to
   * determine whether we need to build the buildable map for a folder or component.
   *
   */
  class BuildSubsetTreeListener implements ITreeViewerListener {
    /**
     * Collapsing is not recorded, so an element expanded once stays in the expanded sets.
     */
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    public void treeExpanded(TreeExpansionEvent event) {
      Object eventElement = event.getElement();
      if (eventElement instanceof IFolder) {
        expandedFolders.add(((IFolder)eventElement).getItemId().getUuidValue());
      } else if (eventElement instanceof IComponent) {
        expandedComponents.add(((IComponent)eventElement).getItemId().getUuidValue());
      }
    }
  }
  
  /**
   * Used to store components and buildable files.  Used when recursively building a 
   * data structure to build the scm from ancestors.  
   *
   */
  class ComponentVersionableInfo {
    protected IComponent component;
    protected List<IVersionable> versionables;
    
    public ComponentVersionableInfo(IComponent component) {
      this.component = component;
      versionables = new ArrayList<IVersionable>();
    }
    
    public void addVersionable(IVersionable versionable) {
      versionables.add(versionable);
    }
  }

  class ComponentVersionableInfoList {
    List<ComponentVersionableInfo> infos = new ArrayList<ComponentVersionableInfo>();
    
    void addInfo(ComponentVersionableInfo info) {
      infos.add(info);
    }
    
    ComponentVersionableInfo getInfo(IComponent component) {
      for (ComponentVersionableInfo info : infos) {
        // Linear search by item id, returning null when the component has no entry yet.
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
}
