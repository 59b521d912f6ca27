/*
 * Shows one workspace of a synchronized stream as a lazily loaded checkbox tree and returns the
 * full paths the user checked. createDialogArea schedules a job that resolves the workspace and
 * sets it as tree input on the UI thread. The content provider then returns empty arrays at once
 * and fetches children in background jobs through runIt, handing them to addChildren, which
 * updates the tree in a UI job. Each node caches its children after the first fetch, so later
 * expansions read the cache. close raises a shared cancel flag that every fetch loop checks
 * between remote reads.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview.ImagePool;
import com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview.OverlayImage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Dialog showing the workspace of a synchronized stream as a checkbox tree
 * so that the user can pick one or more paths within it.
 */
public class RootPathBrowserDialog extends Dialog {

    /**
     * Package-visible so RootPathBrowserCheckStateListener can look up tree items through it.
     */
    CheckboxTreeViewer m_tree;
    private ISynchronizedStream m_stream;
    private static final int NUM_COLUMNS = 1;
    /**
     * Bounds of the parent shell taken in the constructor; configureShell gives the dialog exactly
     * these bounds.
     */
    private Rectangle m_rect;
    /**
     * Stays null until okPressed fills it, so getUserSelectedPaths is only meaningful after OK.
     */
    private ArrayList<String> m_pathList;
    private ProgressMonitorPart m_progressMonitor;
    /**
     * Holds only the most recently scheduled job; runIt and addChildren each overwrite it, so
     * close can cancel only that one.
     */
    private Job m_job;
    private boolean m_bImporting;
    /**
     * Full paths already synchronized; the label provider compares each node's constructFullPath
     * against these strings to add the synced overlay.
     */
    private ArrayList <String> m_syncedPathList;
    private Composite m_parentComposite;
    private Composite m_treeComposite;
    private StackLayout m_stackLayout;
    private Composite m_linkComposite;
    /**
     * When false, getElements fetches the synced paths from the stream and appends them to
     * m_syncedPathList.
     */
    private boolean m_bExistingPathsFetched;
    /**
     * Written by close and read from worker threads, hence the synchronized accessors.
     */
    private boolean m_bJobCanceled;
    
    /**
     * Picks which page of the stack layout is shown: the tree or the no-objects help link.
     */
    private enum composites {
    	TREE_COMPOSITE,
    	LINK_COMPOSITE,
    };

    /**
     * dialogs need a shell to put themselves inside that will be the parent shell
     * for this dialog
     */
    public RootPathBrowserDialog(Shell parentShell, ISynchronizedStream stream, boolean bImporting, Collection<SyncPathsTableRow> syncedPathSet,
    		boolean bExistingPathsFetched) {
        super(parentShell);
        m_stream = stream;
        m_rect = parentShell.getBounds();
        m_pathList = null;
        m_job = null;
        m_bImporting = bImporting;
        m_bJobCanceled = false;
        m_bExistingPathsFetched = bExistingPathsFetched;
        m_syncedPathList = new ArrayList <String>();
        
        // Only rows whose status is STATUS_SYNCED are kept; rows in any other state get no
        // overlay.
        for (SyncPathsTableRow row : syncedPathSet) {
        	if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED)) {
        		m_syncedPathList.add(row.getPath());
        	}
        }
    }

    /**
     * Asks for the child map with each child's display name nested, so one doReadProperties call
     * returns the children together with their names.
     */
    protected static final PropertyRequestItem.PropertyRequest PR_CHILDMAP_PROP = 
        new PropertyRequestItem.PropertyRequest(
            new javax.wvcm.PropertyRequestItem[] {
                Folder.CHILD_MAP.nest(new PropertyRequestItem[] {
                        javax.wvcm.Resource.DISPLAY_NAME 
                    }) 
            }
        );
    
    
    /**
     * Object representing a node of the ClearCase hierarchy
     *
     */
    class PathBrowserInfo {
    	
    	/**
    	 * Key of this node in its parent's child map; the display name falls back to it, and
    	 * equals and hashCode compare by it.
    	 */
    	private String m_bindingName;
    	private Resource m_resource;
        private PathBrowserInfo m_parent;
        /**
         * Null means the children have not been fetched yet; an empty array means they were
         * fetched and there are none, or the node is not a folder.
         */
        private PathBrowserInfo[] m_children;
        
    	PathBrowserInfo(String bindingName, Resource resource, PathBrowserInfo parent){
    		
    		m_bindingName = bindingName;
    		m_resource = resource;
    		m_parent = parent;
    		m_children = null;
   	    }
    	
    	public PathBrowserInfo getParent() {
    		return m_parent;
    	}
    	
    	/**
    	 * Uses the resource's display name, but falls back to the binding name when the read
    	 * fails, when the result is the very same object as InteropConstants.EMPTY_STRING, or when
    	 * it is longer than the binding name; for example binding "src" with display name
    	 * "vob/src" yields "src".
    	 */
    	public String getDisplayName(){
    		String name = InteropConstants.EMPTY_STRING;
    		try {
				name = m_resource.getDisplayName();
			} catch (WvcmException e) {
				name = m_bindingName;
			}
    		if (name == InteropConstants.EMPTY_STRING || name.length() > m_bindingName.length()) {
    			name = m_bindingName;
    		}
    		return name;
    	}
    	
    	public String getBindingName() {
    		return m_bindingName;
    	}
    	
    	/**
    	 * Prepends each ancestor's display name with File.separator; roots have a null parent, so
    	 * a grandchild "c" under "b" under root "a" gives "a/b/c" where the separator is "/", with
    	 * no leading separator.
    	 */
    	public String constructFullPath(){
    		String path = getDisplayName();
    		
    		PathBrowserInfo node = m_parent;
    		while (node != null) {
    			path = node.getDisplayName() + File.separator + path;
    			node = node.m_parent;
    		}
    		return path;
    	}
    	
    	/**
    	 * Only ControllableFolder resources count as folders; every other resource becomes a leaf.
    	 */
    	public boolean isFolder(){
    		if (m_resource instanceof ControllableFolder) {
    			return true;
    		}	
    		return false;
    	}
    	
    	public boolean childrenFetched() {
    		if (m_children != null) {
    			return true;
    		}
    		
    		return false;
    	}
    	
    	/**
    	 * The monitor is not used; after a fetch this is true only when at least one child was
    	 * found.
    	 */
    	public boolean hasChildren(IProgressMonitor monitor) {
    		if (isFolder() == false) {
    			return false;
    		}
    		
    		else if (childrenFetched() == false) {
    			
    			// Don't fetch the children here - that will cause the tree
    			// to perform badly.  If this returns true, then there will be a plus
    			// near the name in the tree, and the viewer will then require
    			// getChildren to get called when the tree is expanded
    			return true; 
    		}
    		else if (m_children.length > 0) {
    			return true; 
    		}
    		
    		return false;
    	}
    	
		  public boolean canBeChecked(IProgressMonitor monitor) {
			  // Anything can be checked
			  return true;
		  }
    	
    	/**
    	 * Fetches once per node and then serves the cache; a null monitor is replaced by a
    	 * NullProgressMonitor. Cancellation, by the dialog flag or the monitor, is checked before
    	 * and after the remote read and surfaces as OperationCanceledException, which callers must
    	 * let propagate.
    	 */
    	public PathBrowserInfo[] getChildren(IProgressMonitor monitor){
    		if (monitor == null){
    			monitor = new NullProgressMonitor();
    		}
    			
    		if (isFolder() && (childrenFetched() == false)) {

    			if( isJobCanceled() || monitor.isCanceled() ) {
    				throw new OperationCanceledException();
    			}

    			ControllableFolder folder = null;
    			String task = InteropConstants.EMPTY_STRING;
    			try {
    				task = NLS.bind(Messages.RootPathBrowserDialog_FETCHING_CHILDREN_TASK, new Object[] { getDisplayName() });
    				monitor.setTaskName(task);
    				// The cast is backed by the isFolder check above.
    				folder = (ControllableFolder)m_resource.doReadProperties(PR_CHILDMAP_PROP); 
    			}
    			catch (WvcmException except) {
    				// m_children stays null here, so a later call tries the read again.
    				folder = null;
    				MessageController.showError(NLS.bind(Messages.RootPathBrowserDialog_FETCHING_CHILDREN_TASK_ERROR, new Object[] { getDisplayName() }), except);
    			}

    			if( isJobCanceled() || monitor.isCanceled() ) {
    				throw new OperationCanceledException();
    			}

    			if (folder != null) {
    				Map<String, Resource> childMap = null;

    				try{
    					// This task text only feeds the error message below; it is not sent to the
    					// monitor.
    					task = NLS.bind(Messages.RootPathBrowserDialog_FETCHING_CHILDMAP_TASK, new Object[] { getDisplayName() });
    					childMap = folder.getChildMap();
    				}
    				catch (WvcmException except){
    					childMap = null;
    					MessageController.showError(NLS.bind(Messages.RootPathBrowserDialog_FETCHING_CHILDMAP_TASK_ERROR, new Object[] { task }), except);
    				}

    				ArrayList<PathBrowserInfo> list = new ArrayList<PathBrowserInfo>();
    				String bindingName = null;
    				ControllableResource resource = null;
    				PathBrowserInfo info = null;

    				if (childMap != null) {
    					Iterator<String> bindingNameIter = childMap.keySet().iterator();

    					while (bindingNameIter.hasNext()){

    						bindingName = bindingNameIter.next();
    						resource = (ControllableResource)childMap.get(bindingName);
    						// Each child records this node as its parent, which constructFullPath
    						// and equals depend on.
    						info = new PathBrowserInfo(bindingName, resource, this);
    						list.add(info);
    					}
    				}

    				// If the child map could not be read, this stores an empty array, so the node
    				// counts as fetched and is not retried.
    				m_children = list.toArray(new PathBrowserInfo[list.size()]);
    			}
    		}
    		else {
    			// Caching an empty array makes childrenFetched true for leaves after the first
    			// call.
    			if (isFolder() == false) {
    				m_children = new PathBrowserInfo[0];
    			}
    		}
    		
    		return m_children;
    	}
    	
        /**
         * Hashes only the binding name; equal nodes share it, so this agrees with equals, while
         * same-named nodes under different parents share a bucket and are told apart by equals.
         */
        @Override
    	public int hashCode() {
    		final int prime = 31;
    		int result = 1;
    		result = prime * result + ((m_bindingName == null) ? 0 : m_bindingName.hashCode());
    		return result;
    	}

    	/**
    	 * Two nodes are equal when they have the same class, the identical parent object and equal
    	 * binding names; since parents are compared by reference, nodes from separately built
    	 * trees are never equal unless both are roots.
    	 */
    	@Override
    	public boolean equals(Object obj) {
    		if (this == obj) {
    			return true;
            }

    		if (obj == null) {
    			return false;
            }

    		if (getClass() != obj.getClass()) {
    			return false;
            }

    		PathBrowserInfo other = (PathBrowserInfo) obj;

            if (m_parent == null && other.m_parent != null) {
            	return false;
            }

            if (m_parent != other.m_parent) {
            	return false;
            }

            if (m_bindingName == null && other.m_bindingName != null) {
    			return false;
            }

    		if (!m_bindingName.equals(other.m_bindingName)) {
    			return false;
            }

    		return true;
    	}
    }
        
       
     /**
      * Both element and child requests return an empty array at once and fill the tree later
      * through addChildren from background jobs, so the viewer never blocks on a remote read.
      */
     private class PathBrowserContentProvider implements ITreeContentProvider {

        private Workspace m_ccWorkspace = null;

        public PathBrowserContentProvider() {    	
        }

        /**
         * On the first expansion this returns nothing and starts a fetch; addChildren then
         * refreshes the parent, the viewer asks again, and the cached branch at the top returns
         * the children.
         */
        public Object[] getChildren(final Object parentElement) {
        	if (parentElement instanceof PathBrowserInfo) {
        		final PathBrowserInfo parentInfo = (PathBrowserInfo)parentElement;
	           	IRunnableWithProgress runnable = new IRunnableWithProgress() {
				
	           		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {		
	           			monitor.beginTask(NLS.bind(Messages.RootPathBrowserDialog_FETCHING_CHILDREN_TASK, new Object[] { parentInfo.getDisplayName() }), IProgressMonitor.UNKNOWN);
	           			// getChildren fills the node's cache before addChildren schedules the
	           			// refresh that reads it.
	           			addChildren(parentInfo, parentInfo.getChildren(monitor), monitor);
	           		
	           			if( isJobCanceled() || monitor.isCanceled() ) {
	           				throw new OperationCanceledException();
	           			}

	           			setMonitorDone(monitor);
	           		}
	           	};
	           		
           		if( parentInfo.childrenFetched() ) {
           			return parentInfo.getChildren(null);
           		}
           		else {
           			runIt(runnable, NLS.bind(Messages.RootPathBrowserDialog_FETCHING_CHILDREN_TASK, new Object[] { parentInfo.getDisplayName() }));
		           }
        	}
           	
           	return new Object[0];
        }

        public Object getParent(Object element) {
        	if(element instanceof PathBrowserInfo){
        		PathBrowserInfo info = (PathBrowserInfo)element;
        		return info.getParent();
        	}
        	return null;
        }

        /**
         * Anything that is not a PathBrowserInfo, such as the workspace input, is reported as
         * having children.
         */
        public boolean hasChildren(Object element) {
           	if (element instanceof PathBrowserInfo) {
        		PathBrowserInfo info = (PathBrowserInfo)element;
        		return info.hasChildren(null);
        	}
        	
           	return true;
        }

        /**
         * Only a Workspace input starts work: it is stored, the synced paths are fetched if they
         * were not passed in, and the top-level children are read and handed to addChildren with
         * the tree input as parent.
         */
        public Object[] getElements(Object inputElement) {
        	
            if (inputElement instanceof Workspace) {
            	
            	m_ccWorkspace = (Workspace)inputElement;

            	IRunnableWithProgress runnable = new IRunnableWithProgress() {

            		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            			ArrayList <PathBrowserInfo> list = new ArrayList<PathBrowserInfo>();
            			ControllableFolder folder = null;
            			PathBrowserInfo info = null;
            			String task = InteropConstants.EMPTY_STRING;

            			try {
            				task = Messages.RootPathBrowserDialog_FETCHING_WORKSPACE_CHILDREN_TASK;
            				monitor.beginTask(task, IProgressMonitor.UNKNOWN);
            				if (m_bExistingPathsFetched == false) {
            					// The already synchronized paths were not passed in, so fetch
            					// them here so that they can be decorated in the tree
            					Collection<String> coll = m_stream.getPaths(m_bImporting, null);
            					m_syncedPathList.addAll(coll);
            				}

            				// The same child-map request used for folders, made on the workspace
            				// itself.
            				folder = (ControllableFolder)m_ccWorkspace.doReadProperties(PR_CHILDMAP_PROP);
            			}
            			catch (WvcmException except) {
            				// With folder null the block below is skipped, so addChildren is not
            				// called and neither the tree nor the no-objects page changes.
            				folder = null;
            				MessageController.showError(NLS.bind(Messages.RootPathBrowserDialog_ERROR_WHILE_FETCHING_WORKSPACE_CHILDREN_ERROR, new Object[] { task }), except);
            			}

            			if( isJobCanceled() || monitor.isCanceled() ) {
            				throw new OperationCanceledException();
            			}

            			Map<String, Resource> childMap = null;

            			if (folder != null) {

            				try{
            					childMap = folder.getChildMap();					
            				}
            				catch (WvcmException except){
            					childMap = null;
            					MessageController.showError(Messages.RootPathBrowserDialog_ERROR_WHILE_FETCHING_WORKSPACE_CHILDMAP_TASK_ERROR, except);
            				}

            				String bindingName = null;
            				ControllableResource resource = null;

            				if (childMap != null) {
            					Iterator<String> bindingNameIter = childMap.keySet().iterator();

            					while (bindingNameIter.hasNext()){
            						bindingName = bindingNameIter.next();
            						resource = (ControllableResource)childMap.get(bindingName);
            						// A null parent marks top-level nodes, which ends the walk in
            						// constructFullPath.
            						info = new PathBrowserInfo(bindingName, resource, null);
            						list.add(info);
            					}
            				}

            				if( isJobCanceled() || monitor.isCanceled() ) {
            					throw new OperationCanceledException();
            				}

            				setMonitorDone(monitor);
            				// The parent here is the tree input, not a PathBrowserInfo, so
            				// addChildren takes the branch that adds items or shows the no-objects
            				// page when the list is empty.
            				addChildren(m_tree.getInput(), list.toArray(new PathBrowserInfo[list.size()]), monitor);
            			}
            		}
            	};

            	runIt(runnable, Messages.RootPathBrowserDialog_FETCHING_WORKSPACE_CHILDREN_TASK);
            }

            return new Object[0];
        }

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {		
		}
    }
        
    /**
        * This class defines how the ClearCase entries in the tree will look
        *
        */
    private class PathBrowserLabelProvider extends LabelProvider {
    
		/**
		 * Non-node elements get the EMPTY_STRING constant as their label.
		 */
		public String getText(Object element) {
			if (element instanceof PathBrowserInfo) {
				PathBrowserInfo info = (PathBrowserInfo)element;
				
				return info.getDisplayName();
			}
			return InteropConstants.EMPTY_STRING;
		}
		
	    /**
	     * Starts with the shared folder icon, switches to the file icon for non-folders, and
	     * overlays the synced decoration when the node's full path is in m_syncedPathList;
	     * elements that are not nodes keep the folder icon.
	     */
	    @Override
		public Image getImage(Object element) {		
	    	ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
			Image image = sharedImages.getImage(ISharedImages.IMG_OBJ_FOLDER);

			if (element instanceof PathBrowserInfo) {
				PathBrowserInfo info = (PathBrowserInfo)element;
				if (info.isFolder() == false) {
					image = sharedImages.getImage(ISharedImages.IMG_OBJ_FILE);
				}
				
				if (m_syncedPathList.contains(info.constructFullPath()) == true) {

					Image decoImage = ImagePool.SYNCED_OVRL.createImage();
					OverlayImage ovrImage = new OverlayImage(image.getImageData(), decoImage.getImageData());

					image = ovrImage.createImage();
				}
			}
			
			return image;
	    }
	}
        
    /**
     * This filter only lets PathBrowserInfo elements show in the tree.
     *
     */
    private class PathBrowserFilter extends ViewerFilter {
    	
		/**
		 * Only PathBrowserInfo nodes pass, so the workspace input and any other object never
		 * appear as tree items.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof PathBrowserInfo) {
				return true;
			}
			return false;
		}
	}
        
    /**
     * Create contents of the dialog
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // Create the main container to be returned to the superclass
        Composite container = (Composite) super.createDialogArea(parent);

        GridLayout layout = new GridLayout();
        layout.numColumns = NUM_COLUMNS;
        layout.makeColumnsEqualWidth = false;

        container.setLayout(layout);
        
        // Parent of two stacked pages; setTopComposite picks which one is visible.
        m_parentComposite = new Composite(container, SWT.NONE);
        m_stackLayout = new StackLayout();
        m_parentComposite.setLayout(m_stackLayout);
        m_parentComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
        
        m_treeComposite = new Composite(m_parentComposite, SWT.NONE);
        m_treeComposite.setLayout(new GridLayout());
        m_treeComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
        
        m_linkComposite = new Composite(m_parentComposite, SWT.NONE);
        m_linkComposite.setLayout(new GridLayout());
        m_linkComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
        m_linkComposite.setBackground (m_linkComposite.getDisplay().getSystemColor (SWT.COLOR_LIST_BACKGROUND));

        // The no-objects page is built up front and shown only when the workspace has no top-level
        // children.
        createNoObjFoundLinks(m_linkComposite);

        Label label = new Label(m_treeComposite, SWT.WRAP);
        // The label wording depends on whether the dialog browses for importing.
        label.setText(m_bImporting ? Messages.RootPathBrowserDialog_BROWSE_CC_TREE_LABEL : Messages.RootPathBrowserDialog_BROWSE_JAZZ_TREE_LABEL);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 1;

        label.setLayoutData(data);

        // SWT.SINGLE limits selection to one row; any number of rows can still be checked.
        m_tree = new CheckboxTreeViewer(m_treeComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);

        m_tree.setContentProvider(new PathBrowserContentProvider());

        m_tree.setLabelProvider(new PathBrowserLabelProvider());

        m_tree.setFilters(new ViewerFilter[] {new PathBrowserFilter() });
        // sort the tree elements
        m_tree.setComparator(new ViewerComparator());
        // make sure the tree gets focus
        m_tree.getTree().setFocus();

        m_tree.addCheckStateListener(new RootPathBrowserCheckStateListener(this));
        
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.verticalSpan = 4;

        m_tree.getControl().setLayoutData(data);
        // ModalContext in runIt reports progress to this part.
        m_progressMonitor = new ProgressMonitorPart(m_treeComposite, null);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        m_progressMonitor.setLayoutData(gridData);

        GridLayoutFactory.swtDefaults().numColumns(1).extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(m_treeComposite);
            
        // Runs in a worker thread: it resolves the other sync workspace when importing and this
        // one otherwise, then sets the tree input on the UI thread through asyncExec, which in
        // turn triggers getElements.
        IRunnableWithProgress runner = new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                if(monitor==null){
                    monitor = new NullProgressMonitor();
                }
                monitor.beginTask(Messages.RootPathBrowserDialog_FETCHING_WORKSPACE_TASK, IProgressMonitor.UNKNOWN);
                
                final Workspace workspace = m_bImporting ? m_stream.getOtherSyncWorkspace() : m_stream.getThisSyncWorkspace();
                monitor.done();
                Display.getDefault().asyncExec(new Runnable(){

                    public void run() {
                        m_tree.setInput(workspace);
                    }
                    
                });
            }
            
        };
        
        runIt(runner, InteropConstants.EMPTY_STRING);

		applyDialogFont(m_treeComposite);
		  
		  // The same help id is opened by launchHelp from the no-objects link.
		  String helpContextId = "com.ibm.team.connector.scm.cc.ide.ui." + (m_bImporting ? "cc_paths_tree_browser" : "jazz_paths_tree_browser");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		  InteropPlugin.getDefault().getHelpSystem().setHelp(m_parentComposite, helpContextId);

		  // The tree page is shown first; addChildren switches to the link page if the workspace
		  // turns out empty.
		  setTopComposite(composites.TREE_COMPOSITE);
		  
        return container;
    }
        
    /**
     * Calling layout after changing topControl is what makes the stack layout show the new page.
     */
    private void setTopComposite(composites topComposite) {
    	
    	Control topControl = null;
    	if (topComposite == composites.TREE_COMPOSITE) {
    		topControl = m_treeComposite;
    	}
    	else {
    		topControl = m_linkComposite;
    	}
    	
    	m_stackLayout.topControl = topControl;
    	m_parentComposite.layout();  
    }
         
    private void createNoObjFoundLinks(final Composite parent) {
    	
    	Label description = new Label(parent, SWT.WRAP);
    	GridData gridData = new GridData();
    	description.setLayoutData(gridData);
    	
    	description.setBackground (parent.getBackground());
    	
    	description.setText(Messages.RootPathBrowserDialog_NO_OBJECTS_FOUND_LABEL);
    			
    	// On every resize the label's width hint is reset to the parent's width so the wrapping
    	// text reflows.
    	parent.addListener(SWT.Resize, new Listener () {			
    		public void handleEvent(Event event) {
    			GridData data = new GridData();
    			data.widthHint = parent.getSize().x;
    			description.setLayoutData(data);
    		}
    	});
    	
    	Link link = new Link(parent, SWT.NONE);
    	
    	link.setBackground (parent.getBackground());
    	
    	gridData = new GridData(GridData.FILL_HORIZONTAL);
    	gridData.horizontalAlignment = SWT.BEGINNING;
    	gridData.verticalAlignment = SWT.BEGINNING;
    	gridData.widthHint = 500;
    	link.setLayoutData(gridData);
    	link.setText(Messages.RootPathBrowserDialog_LAUNCH_HELP_HYPERLINK);
        link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				launchHelp();
			}
        });
    }
             
    private void launchHelp() {
    	// Launch the integrated help system
    	InteropPlugin.getDefault().getHelpSystem().displayHelp("com.ibm.team.connector.scm.cc.ide.ui." + (m_bImporting ? "cc_paths_tree_browser" : "jazz_paths_tree_browser"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * Get the paths the user checked in the tree when the OK button was pressed
     * @return the full paths of the checked items
     */
    public String[] getUserSelectedPaths() {
    	// Throws NullPointerException if called before OK, because m_pathList is still null then.
    	return m_pathList.toArray(new String[m_pathList.size()]);
    }

    /**
     * Configure the shell
     * @param newShell
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.RootPathBrowserDialog_BROWSE_TREE_DIALOG_TITLE);
        newShell.setBounds(m_rect.x, m_rect.y, m_rect.width, m_rect.height);
    }

    /**
     * Creates the buttons that this dialog needs: ok and cancel 
     * The ok button starts disabled until an item gets checked.
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        
        
        super.createButtonsForButtonBar(parent);
        
        Button okButton = getButton(IDialogConstants.OK_ID);
        // OK starts disabled; setButtonsEnablement turns it on once at least one item is checked.
        okButton.setEnabled(false);
    }
    
    /**
     * We are called here when the user presses the OK button.  We need
     * to then get the list of checked items in the tree and save them for
     * later use when the info here is queried via getUserSelectedPaths
     */
    @Override
    protected void okPressed() {
        // get the checked elements
      Object[] objects = m_tree.getCheckedElements();

      // fill our array with them
      m_pathList = new ArrayList<String>();
      m_pathList.clear();

      if (objects != null && objects.length > 0) {
    	  for(Object element : objects) {
    		  if (element instanceof PathBrowserInfo) {
    			  PathBrowserInfo info = (PathBrowserInfo)element;
    			  
    			  // Only checked PathBrowserInfo nodes are kept, each as the path
    			  // constructFullPath builds.
    			  m_pathList.add(info.constructFullPath());
    		  }
    	  }
      }
        super.okPressed();
    }
        
        
    /**
     * Uses syncExec so it can be called from background jobs as well as the UI thread; disabling
     * is unconditional, while enabling succeeds only when at least one item is checked.
     */
    final void setButtonsEnablement(final boolean bEnable) {
    	Display.getDefault().syncExec (new Runnable () {
    		public void run () {
    			Button okButton = getButton(IDialogConstants.OK_ID);
    			if (bEnable == false) {
    				okButton.setEnabled(false);
    			}
    			else {
    				// Enabling the button
    				Object[] objects = m_tree.getCheckedElements();
    				okButton.setEnabled(objects != null && objects.length != 0);
    			}
    		}
    	});	   
    }
    
    /**
     * Wraps the runnable in a Job that first disables OK and then runs it through ModalContext
     * with fork set to true, so it executes in its own thread and reports to m_progressMonitor.
     * Failures and interruptions are shown as errors naming the task, and the job returns OK
     * status in every case.
     */
    protected void runIt(IRunnableWithProgress toRun, final String task) {

    	m_job = new Job(InteropConstants.EMPTY_STRING) {

    		@Override
    		protected IStatus run(IProgressMonitor monitor) {

    			setButtonsEnablement(false);

    			try{
    				// cancellable - run the job in a thread
    				ModalContext.run(toRun, true, m_progressMonitor, getShell().getDisplay() );
    			} 
    			catch (InvocationTargetException except) {
    				MessageController.showError(NLS.bind(Messages.RootPathBrowserDialog_ERROR_WHILE_TASK_ERROR, new Object[] { task }), except, getShell());
    			}
    			catch (InterruptedException except){
    				MessageController.showError(NLS.bind(Messages.RootPathBrowserDialog_OP_CANCELED_WHILE_TASK_ERROR, new Object[] { task }), except, getShell());
    			}
    			return Status.OK_STATUS;				
    		}
    	};

    	// A system job is kept out of the workbench progress views; progress shows only in the
    	// dialog's own monitor part.
    	m_job.setSystem(true);
    	m_job.schedule();
    }

    /**
     * Runs on the UI thread as a UIJob. For a node parent it expands the node and refreshes it
     * without label updates, so the viewer reads the cached children; for the root it adds the
     * children or, when there are none, shows the no-objects page. It then re-evaluates OK.
     */
    protected void addChildren(final Object parent, final Object[] children, IProgressMonitor monitor) {
    	m_job = new UIJob (InteropConstants.EMPTY_STRING) {
    		public IStatus runInUIThread (IProgressMonitor	uiMonitor) {
    			if(parent instanceof PathBrowserInfo){
    				m_tree.setExpandedState(parent, true);
    				m_tree.refresh(parent, false);
    			}
    			else {
    				if (children.length > 0) {
    					m_tree.add(parent, children);
    				}
    				else {
    					setTopComposite(composites.LINK_COMPOSITE);
    				}
    			}

    			setButtonsEnablement(true);
    			return Status.OK_STATUS;
    		}
    	};
        
    	// SHORT priority lets the tree update promptly after a fetch completes.
    	m_job.setPriority (Job.SHORT);
    	m_job.setSystem(true);
    	m_job.schedule();
    }
    
    /**
     * Returns the live list, including any paths that getElements appended.
     */
    public Collection<String> getSyncedPaths() {
    	return m_syncedPathList;
    }
    
    @Override
	public boolean close() {
    	// Cancel before closing so running fetches stop at their next cancellation check.
    	setJobCanceled();
		return super.close();
	}

    /**
     * Cancels the latest job only if it is scheduled or running; the flag is set regardless, so
     * older jobs no longer held in m_job still stop at their next check.
     */
    private synchronized void setJobCanceled() {
    	if( m_job != null ) {
    		if( m_job.getState() != Job.NONE ) {
    			m_job.cancel();
    		}
    	}
    	m_bJobCanceled = true;
    }

    private synchronized boolean isJobCanceled() {
    	return m_bJobCanceled;
    }
    
    /**
     * Ends the monitor only when the progress part still exists and nothing was canceled.
     */
    private void setMonitorDone(IProgressMonitor monitor) {
    	if( monitor != null && 
    		m_progressMonitor != null &&
    		m_progressMonitor.isDisposed() == false &&
    		monitor.isCanceled() == false &&
    		isJobCanceled() == false ) {
    		
    		monitor.done();
    	}
    }
}
