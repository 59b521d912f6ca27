/*
 * Supplies the Enterprise Extensions subtree of the team navigator and loads its children in the
 * background. getChildren hands tree paths to a DeferredTreeContentManager, which calls back into
 * fetchDeferredChildren to pull child nodes from EnterpriseExtensionsDomainRegistry. Calling
 * hasChildren on a subtree root also starts loading the project area's enterprise configuration.
 * The provider listens to the domain's connected project area registry and keeps three
 * per-project-area maps of build definition change listeners, which are detached from the
 * repository item manager when registry events arrive or the provider is disposed. Elements are
 * expected to be TreePaths, and plain objects report no children.
 */
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.enterprise.common.ui.util.BuildSubsetTreeItemTooltipSupport;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Serves as both the content provider and the deferred adapter for its own paths, so the deferred
 * manager's background job calls fetchDeferredChildren on this same instance.
 */
public class EnterpriseExtensionsDomainContentProvider implements ITreeContentProvider, ITreePathContentProvider, IDeferredWorkbenchAdapter,
		IConnectedProjectAreaRegistryListener {

		private static final Object[] EMPTY_ARRAY = new Object[0];
		private static final TreePath[] EMPTY_TREEPATH_ARRAY = new TreePath[0];
		private AbstractTreeViewer treeViewer;
		private final EnterpriseExtensionsDomain domain;
		private DeferredTreeContentManager fDeferredTreeManager;
		/**
		 * Set while a background fetch runs. A fetch requested during that time returns without
		 * collecting anything.
		 */
		private boolean fetchInProgress;
		/**
		 * True only while the deferred manager's getAdapter is calling hasChildren. In that state
		 * hasChildren skips dropping the cache and fetching the configuration again.
		 */
		private boolean inputChanged;
		/**
		 * Once set, registry events that were already queued on the display thread are ignored.
		 */
		private boolean isDisposed;
	    /**
	     * Each of the three maps is keyed by project area handle and holds at most one listener
	     * per handle. An entry taken out through the remove...Listeners methods is also detached
	     * from that repository's item manager.
	     */
	    protected final HashMap<IProjectAreaHandle, AbstractBuildDefinitionChangeListener> fDeploymentChangeListener = new HashMap<IProjectAreaHandle, AbstractBuildDefinitionChangeListener>();
	    protected final HashMap<IProjectAreaHandle, AbstractBuildDefinitionChangeListener> fPackagingChangeListener = new HashMap<IProjectAreaHandle, AbstractBuildDefinitionChangeListener>();
	    protected final HashMap<IProjectAreaHandle, AbstractBuildDefinitionChangeListener> fPromotionChangeListener = new HashMap<IProjectAreaHandle, AbstractBuildDefinitionChangeListener>();

		public EnterpriseExtensionsDomainContentProvider(EnterpriseExtensionsDomain domain) {
			super();
			this.domain = domain;
			isDisposed = false;
			// From this point the registry refers to this provider until disposeListeners removes
			// it.
			this.domain.getConnectedProjectAreaRegistry().addListener(this);
		}

		
		public EnterpriseExtensionsDomain getEnterpriseExtensionsDomain() {
			return domain;
		}
		
		public void addDeploymentListener(IProjectAreaHandle projectAreaHandle, AbstractBuildDefinitionChangeListener listener) {
	        fDeploymentChangeListener.put(projectAreaHandle, listener);
	    }
	    
	    public AbstractBuildDefinitionChangeListener removeDeploymentListener(IProjectAreaHandle projectAreaHandle) {
	        return fDeploymentChangeListener.remove(projectAreaHandle);
	    }

	    public void addPackagingListener(IProjectAreaHandle projectAreaHandle, AbstractBuildDefinitionChangeListener listener) {
	        fPackagingChangeListener.put(projectAreaHandle, listener);
	    }
	    
	    public AbstractBuildDefinitionChangeListener removePackagingListener(IProjectAreaHandle projectAreaHandle) {
	        return fPackagingChangeListener.remove(projectAreaHandle);
	    }
	    
	    public void addPromotionListener(IProjectAreaHandle projectAreaHandle, AbstractBuildDefinitionChangeListener listener) {
	        fPromotionChangeListener.put(projectAreaHandle, listener);
	    }
	    
	    public AbstractBuildDefinitionChangeListener removePromotionListener(IProjectAreaHandle projectAreaHandle) {
	        return fPromotionChangeListener.remove(projectAreaHandle);
	    }
		
		/**
		 * Root elements use the same path-based logic, so a viewer input that is not a TreePath
		 * yields null.
		 */
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}


		public void dispose() {
			// The flag is set first so that event handlers still queued on the display thread
			// return early.
			isDisposed = true;
			this.fDeferredTreeManager = null;
			disposeListeners();
		}
		
		public void disposeListeners() {
			domain.getConnectedProjectAreaRegistry().removeListener(this);
            List<IProjectAreaHandle> projectAreaHandles;
            // The keys are copied under the lock and then removed one at a time, so no map is
            // iterated while it is being changed.
            synchronized (this) {
            	projectAreaHandles = new ArrayList<IProjectAreaHandle>(fDeploymentChangeListener.keySet());
            }
            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            	removeDeploymentListeners(projectAreaHandle);
            }
            
            synchronized (this) {
            	projectAreaHandles = new ArrayList<IProjectAreaHandle>(fPackagingChangeListener.keySet());
            }
            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            	removePackagingListeners(projectAreaHandle);
            }
            
            synchronized (this) {
            	projectAreaHandles = new ArrayList<IProjectAreaHandle>(fPromotionChangeListener.keySet());
            }
            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            	removePromotionListeners(projectAreaHandle);
            }
		}

		protected void removeDeploymentListeners(IProjectAreaHandle projectAreaHandle) {
		    // remove the deployment change listeners from the definition item manager
            AbstractBuildDefinitionChangeListener removedListener;
            // Only the map removal holds the lock. Detaching from the item manager happens outside
            // it.
            synchronized (this) {
            	removedListener = removeDeploymentListener(projectAreaHandle);
            }
            // A handle with no registered listener is skipped, so calling this again for the same
            // handle has no further effect.
            if (removedListener != null) {
            	removeDefinitionItemListener(projectAreaHandle, removedListener);
            }
		}
		
		protected void removePackagingListeners(IProjectAreaHandle projectAreaHandle) {
		    // remove the packaging change listeners from the definition item manager
            AbstractBuildDefinitionChangeListener removedListener;
            synchronized (this) {
            	removedListener = removePackagingListener(projectAreaHandle);
            }
            if (removedListener != null) {
            	removeDefinitionItemListener(projectAreaHandle, removedListener);
            }
		}
		
		protected void removePromotionListeners(IProjectAreaHandle projectAreaHandle) {
		    // remove the promotion change listeners from the definition item manager
            AbstractBuildDefinitionChangeListener removedListener;
            synchronized (this) {
            	removedListener = removePromotionListener(projectAreaHandle);
            }
            if (removedListener != null) {
            	removeDefinitionItemListener(projectAreaHandle, removedListener);
            }
		}
		
		private void removeDefinitionItemListener(IProjectAreaHandle projectAreaHandle, AbstractBuildDefinitionChangeListener removedListener) {
			// The handle's origin is the repository whose item manager the listener was attached
			// to.
			ITeamRepository repository = (ITeamRepository)projectAreaHandle.getOrigin();
	        repository.itemManager().removeItemChangeListener(IBuildDefinition.ITEM_TYPE, removedListener);
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The viewer is kept for giving to nodes and for refreshing them. It is cast to
			// AbstractTreeViewer here and to TreeViewer below.
			treeViewer = (AbstractTreeViewer)viewer;
			// The deferred manager is created on the first input change only and reused for every
			// later input.
			if(fDeferredTreeManager==null) {
				fDeferredTreeManager = new DeferredTreeContentManager((AbstractTreeViewer)viewer,this.domain.getWorkbenchPart().getSite()) {
					@Override
					protected IDeferredWorkbenchAdapter getAdapter(Object object) {
						IDeferredWorkbenchAdapter deferredWorkbenchAdapter;
						try {
							// The flag is raised before calling hasChildren so that this call does
							// not drop the cached configuration or start a new fetch.
							setInputChanged(true); // marks hasChildren() calls made on behalf of the deferred tree manager
							// Paths that have children get this provider as their adapter, which
							// routes the background fetch to fetchDeferredChildren. Other paths
							// use the default adapter lookup.
							if(EnterpriseExtensionsDomainContentProvider.this.hasChildren(object)){
								deferredWorkbenchAdapter = EnterpriseExtensionsDomainContentProvider.this;
							}else{
								deferredWorkbenchAdapter =  super.getAdapter(object);
							}
						} finally {
						  // The flag is cleared in finally, so even if hasChildren throws, later
						  // calls made directly by the viewer take the refresh path again.
						  setInputChanged(false);
						}
						return deferredWorkbenchAdapter;
					}
				};
			}
			// A new tooltip support is attached to the viewer on every input change.
			new BuildSubsetTreeItemTooltipSupport((TreeViewer)treeViewer);
		}

		private boolean isInputChanged() {
			return inputChanged;
		}


		private void setInputChanged(boolean inputChanged) {
			this.inputChanged = inputChanged;
		}

		// ** ITreePathContentProvider methods **
		
		public boolean hasChildren(TreePath treePath) {
			boolean hasChildrenNodes = false;
			Object obj = treePath.getLastSegment();
			if (obj instanceof DomainSubtreeRoot) {
				DomainSubtreeRoot root = (DomainSubtreeRoot) obj; 
				Domain domain = root.getDomain();
				if (domain instanceof EnterpriseExtensionsDomain) {
					Job job = null;
					IProjectArea projectArea = getProjectArea(root);
					// On the first examination of any root, the domain records that root's project
					// area and starts fetching its configuration.
					if (this.domain.getProjectArea() == null) { // Initial load has not happened
						this.domain
								.setProjectArea(projectArea);
						job = this.domain
								.fetchConfiguration(projectArea);
					}
					// Later calls made directly by the viewer drop the cached configuration and
					// fetch it again. Trace: the first call sets the project area and gets a job,
					// so this branch is skipped. A second viewer call has no job and the flag is
					// false, so the cache is removed and a new job starts. A call made through the
					// deferred manager has the flag true, so nothing is fetched.
					if (job == null && !isInputChanged()) { 
						// Outside of the deferred tree manager, drop the cached configuration and fetch it again
						EnterpriseConfigurationCache.getInstance().remove(
								projectArea);
						job = this.domain
								.fetchConfiguration(projectArea);
					}
					// The answer depends only on the registry's contributions under
					// "EnterpriseExtensions" for the root's project area, whether or not the fetch
					// job has finished.
					hasChildrenNodes = EnterpriseExtensionsDomainRegistry.getInstance().hasChildrenNodes(getProjectAreaHandle(root), "EnterpriseExtensions", root); //$NON-NLS-1$
					// checkConfiguration runs only when this call started a fetch.
					if (job != null) {
						this.domain
								.checkConfiguration(job);
					}
				}
			} else if (obj instanceof IEnterpriseExtensionsNode) {
				IEnterpriseExtensionsNode node = (IEnterpriseExtensionsNode)obj;
				// Registered child contributions are checked first. The node's own hasChildren is
				// asked only when the registry reports none.
				hasChildrenNodes = EnterpriseExtensionsDomainRegistry.getInstance().hasChildrenNodes(getProjectAreaHandle(node.getDomainSubtreeRoot()), node, node.getDomainSubtreeRoot());
				if (!hasChildrenNodes) {
					hasChildrenNodes = node.hasChildren();
				}
			}
			return hasChildrenNodes;
		}

		public Object[] getChildren(TreePath treePath) {
			Object obj = treePath.getLastSegment();
			if (obj instanceof DomainSubtreeRoot) {
				// Roots and nodes both go through the deferred manager, which shows a pending
				// placeholder and fills in the real children once the background fetch ends.
				return fDeferredTreeManager.getChildren(treePath);	
			}else if(obj instanceof IEnterpriseExtensionsNode){
				return fDeferredTreeManager.getChildren(treePath);	
			} else {
				return EMPTY_ARRAY;
			}
		}

		/**
		 * No parent information is kept, and getParents likewise returns an empty array.
		 */
		public Object getParent(Object element) {
			return null;
		}

		public TreePath[] getParents(Object element) {
			return EMPTY_TREEPATH_ARRAY;
		}

		public boolean hasChildren(Object element) {
			if(element instanceof TreePath){
				return hasChildren((TreePath)element);
			}else{
				return false;
			}

		}

		public Object[] getChildren(Object parent) {
			if(parent instanceof TreePath){
				return getChildren((TreePath)parent);
			}else{
				// A non-TreePath parent yields null rather than an empty array.
				return null;
			}
			
		}

		
		public void fetchDeferredChildren(Object object,
				IElementCollector collector, IProgressMonitor monitor) {
			TreePath parent = (TreePath)object;
			Object obj = parent.getLastSegment();
			// The check and the set happen under one lock, so only one fetch runs at a time across
			// the whole provider. A concurrent request for a different path adds no children.
			synchronized (this) {
                if (fetchInProgress)
                    return;
                fetchInProgress = true;
            }
            try {
                if (obj instanceof DomainSubtreeRoot){
                	getChildrenOfEnterpriseExtensionsDomain((DomainSubtreeRoot)obj, collector, monitor);              	
                }else if(obj instanceof IEnterpriseExtensionsNode){
                	getChildrenofEnterpriseExtensionsNode((IEnterpriseExtensionsNode)obj, collector, monitor);
                }
            } finally {
                // The flag is cleared and the collector and monitor are marked done in finally,
                // even if collecting throws.
                fetchInProgress = false;
                collector.done();
                monitor.done();
            }
		}

		private void getChildrenOfEnterpriseExtensionsDomain(DomainSubtreeRoot obj, IElementCollector collector, IProgressMonitor monitor)  {
			// The total amount of work is not known in advance, so it is reported as unknown.
			monitor.beginTask("",IProgressMonitor.UNKNOWN);
	    	Domain domain = obj.getDomain();
	    	IProjectAreaHandle handle = getProjectAreaHandle(obj);
	    	if (domain instanceof EnterpriseExtensionsDomain) { 
	    		Iterator<IEnterpriseExtensionsNode> nodes = EnterpriseExtensionsDomainRegistry.getInstance().getChildrenNodes(handle, "EnterpriseExtensions", obj); //$NON-NLS-1$
				while (nodes.hasNext()) {
					IEnterpriseExtensionsNode node = nodes.next();
					// Each node gets its root and viewer before it is added, because hasChildren
					// and later fetches read the root back through the node.
					node.setDomainSubtreeRoot(obj);
					node.setViewer(getTreeViewer());
					collector.add(node, monitor);
				}
	    	}
	    }
		
		private void getChildrenofEnterpriseExtensionsNode(IEnterpriseExtensionsNode parentNode, IElementCollector collector, IProgressMonitor monitor)  {
			monitor.beginTask("",IProgressMonitor.UNKNOWN);
			IProjectAreaHandle handle = parentNode.getProjectAreaHandle();
			Iterator<IEnterpriseExtensionsNode> nodes = EnterpriseExtensionsDomainRegistry.getInstance().getChildrenNodes(handle, parentNode, parentNode.getDomainSubtreeRoot());
			while (nodes.hasNext()) {
				IEnterpriseExtensionsNode node = nodes.next();
				// Nested nodes also get their parent and inherit the parent's subtree root. One
				// unit of work is reported for each node.
				node.setParent(parentNode);
				node.setDomainSubtreeRoot(parentNode.getDomainSubtreeRoot());
				node.setViewer(getTreeViewer());
				monitor.worked(1);
				collector.add(node, monitor);
			}
			// After the registry's children are added, the parent node may add more children to
			// the same collector.
			parentNode.fetchDeferredChildren(collector, monitor);
		}
		
		private IProjectAreaHandle getProjectAreaHandle(DomainSubtreeRoot obj) {
			// The project area object is cast and used directly as its handle.
			return (IProjectAreaHandle) getProjectArea(obj);
		}
		
		private IProjectArea getProjectArea(DomainSubtreeRoot obj) {
	    	// A team area category resolves to its owning project area, the same way the action
	    	// helper does it.
	    	Object elem = obj.getCategoryElement();
			if (elem instanceof ITeamArea) {
				elem = ((ITeamArea) elem).getProjectArea();
			}		
	    	return (IProjectArea) elem; 
	    }
			
		/**
		 * Returning null places no scheduling rule on the deferred fetch jobs.
		 */
		public ISchedulingRule getRule(Object object) {
			return null;
		}

		public boolean isContainer() {
			return false;
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		/**
		 * Used as the label for a fetch. Roots get a fixed message, nodes supply their own
		 * children label, and anything else falls back to toString.
		 */
		public String getLabel(Object object) {
			if(object instanceof TreePath){
				TreePath treePath = (TreePath)object;
				Object obj = treePath.getLastSegment();
				if (obj instanceof DomainSubtreeRoot) {
					return Messages.EnterpriseExtensionsDomainContentProvider_Enterprise_Extensions_Fetching_Children_Job_Name_Suffix;
				} else if(obj instanceof IEnterpriseExtensionsNode){
					return ((IEnterpriseExtensionsNode)obj).getLabelOfChildren();
				}
			}
			return object.toString();
		}
		
		public void updateTreeViewer(AbstractEnterpriseExtensionsNode node) {
			// Refreshing the node makes the viewer ask for its children again, which goes back
			// through the deferred fetch.
			treeViewer.refresh(node);
		}

	
		public AbstractTreeViewer getTreeViewer() {
			return treeViewer;
		}

		
		@Override
		public void connectedProjectAreaRegistryChanged(
				final IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			// The event is handled later on the display thread, after this method has returned.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					handleProjectAreaRegistryChanged(changeEvent);
				}					
			});
		}

		private void flushLicenseCache(IProjectAreaHandle handle) {
			if(handle!=null){
				ITeamRepository repository = (ITeamRepository) handle.getOrigin();
				// Flushes the license client cache of the handle's repository. A null handle is
				// skipped.
				ILicenseClient client = (ILicenseClient) repository.getClientLibrary(ILicenseClient.class);
				client.flushCache();
			}
		}
		
		protected void handleProjectAreaRegistryChanged(
				IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			// Events queued before dispose but run after it are dropped.
			if (isDisposed){
				return;
			}
			// For event type 2, only the project area named in the event is handled: all three
			// listener kinds are detached, its cached children in the registry are cleared, and
			// its repository's license cache is flushed.
			if (changeEvent.getType() == 2) {
				IProjectAreaHandle projectAreaHandle = changeEvent.getProjectAreaHandle();
				removeDeploymentListeners(projectAreaHandle);
				removePackagingListeners(projectAreaHandle);
				removePromotionListeners(projectAreaHandle);
				
				EnterpriseExtensionsDomainRegistry.getInstance().clearChildrenNodes(projectAreaHandle);
				flushLicenseCache(projectAreaHandle);
			} else if (changeEvent.getType() == 0) {
				// For event type 0, every listener entry is checked against the registry, and the
				// entries whose project area is no longer connected are detached.
				IConnectedProjectAreaRegistry registry = domain.getConnectedProjectAreaRegistry();
				// remove all listeners for project areas that are no longer in the project areas set
	            List<IProjectAreaHandle> projectAreaHandles;
	            synchronized (this) {
	            	projectAreaHandles = new ArrayList<IProjectAreaHandle>(fDeploymentChangeListener.keySet());
	            }
	            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
					if (!registry.isConnectedProjectArea(projectAreaHandle)) {
						removeDeploymentListeners(projectAreaHandle);
					}
				}
	            
	            synchronized (this) {
	            	projectAreaHandles = new ArrayList<IProjectAreaHandle>(fPackagingChangeListener.keySet());
	            }
	            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
					if (!registry.isConnectedProjectArea(projectAreaHandle)) {
						removePackagingListeners(projectAreaHandle);
					}
				}
	            
	            synchronized (this) {
	            	projectAreaHandles = new ArrayList<IProjectAreaHandle>(fPromotionChangeListener.keySet());
	            }
	            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
					if (!registry.isConnectedProjectArea(projectAreaHandle)) {
						removePromotionListeners(projectAreaHandle);
					}
				}

	            // Cached children are then cleared for every project area known to the registry,
	            // whether or not it is still connected.
	            Iterator<IProjectAreaHandle> iterator = EnterpriseExtensionsDomainRegistry.getInstance().getAllProjectAreaUUIDs();
	           while(iterator.hasNext()){
	        	   IProjectAreaHandle projectAreaHandle = iterator.next();
		           EnterpriseExtensionsDomainRegistry.getInstance().clearChildrenNodes(projectAreaHandle);
	           }
			}
		}
}
