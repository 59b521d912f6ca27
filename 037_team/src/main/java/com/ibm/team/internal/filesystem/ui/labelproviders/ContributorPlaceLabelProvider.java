/*
 * Labels repository workspaces (from ContributorPlaceWrapper elements) with the workspace image
 * and the workspace name. The name is decorated with a loading message while the workspace loads.
 * For an active workspace, it instead shows whether all or only some of its components are shared
 * locally. The constructor registers listeners on the component sync manager and the local
 * synchronization manager, and dispose removes the same three registrations. Those listeners fire
 * change events so that viewers relabel affected workspaces when loading starts or ends, or when
 * components finish loading.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class ContributorPlaceLabelProvider extends SharedItemLabelProvider {
    /**
     * Fetched once in the constructor and used for every label, whatever the workspace's loading
     * or sharing state.
     */
    private Image workspaceImage;

    /**
     * Registered for both the loading and the loaded workspace events, so a workspace is relabeled
     * when loading starts and again when it ends.
     */
    private IListener loadListener = new IListener() {
        public void handleEvents(List events) {
            List affected = new ArrayList();
            for (Iterator it = events.iterator(); it.hasNext();) {
                IPropertyChangeEvent event = (IPropertyChangeEvent) it.next();
                // For add events the connection is the event's new value; for any other event type
                // it is the old value. Either way, the elements for its resolved workspace are
                // collected.
                IWorkspaceConnection wc = (IWorkspaceConnection) ((event.getEventType() == "com.ibm.team.repository.PropertyAdd") ? event.getNewValue() : event.getOldValue()); //$NON-NLS-1$
                affected.addAll(getElements(wc.getResolvedWorkspace()));
            }
			// One change event covers every workspace in the batch rather than one event per
			// workspace.
			fireChangeEvent(affected);
        }
    };

    /**
     * A change in loaded components can alter the sharing decoration of any workspace, so every
     * known element is relabeled. The refresh is handed to the display through greedyExec.
     */
    private IListener sharedComponentsListener = new IListener() {
        public void handleEvents(List events) {
            SWTUtil.greedyExec(getDisplay(), new Runnable() {
                public void run() {
                    fireChangeEvent(getKnownElements().toCollection());
                }
            });
        }
    };

    public ContributorPlaceLabelProvider() {
        workspaceImage = getImage(ImagePool.WORKSPACE);

        IComponentSyncManager syncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
        // The same listener object is added under two event names; dispose must remove it under
        // both names.
        syncMgr.addGenericListener("loadingWorkspaces", loadListener); //$NON-NLS-1$
        syncMgr.addGenericListener("loadedWorkspaces", loadListener); //$NON-NLS-1$
        ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        mgr.addGenericListener("loadedComponents", sharedComponentsListener); //$NON-NLS-1$
    }
    
    @Override
    public void dispose() {
    	// Removes exactly the registrations made in the constructor before the base class
    	// disposes.
    	IComponentSyncManager syncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
        syncMgr.removeGenericListener("loadingWorkspaces", loadListener); //$NON-NLS-1$
        syncMgr.removeGenericListener("loadedWorkspaces", loadListener); //$NON-NLS-1$
        ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        mgr.removeGenericListener("loadedComponents", sharedComponentsListener); //$NON-NLS-1$
        super.dispose();
    }
    
    protected void doUpdateLabel(ViewerLabel label, Object element) {
        ContributorPlaceWrapper obj = (ContributorPlaceWrapper) element;
        // Text comes from the static getElementText so that other callers get the same decorated
        // name.
        String labelText = getElementText(obj);
        label.setText(labelText);
        label.setImage(workspaceImage);
    }

    public static String getElementText(ContributorPlaceWrapper wrapper) {
    	
    	IComponentSyncManager syncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        
        IWorkspace workspace = wrapper.getWorkspace();

        String name = workspace.getName();
        
        // Loading takes precedence over the sharing decoration; a workspace that is neither
        // loading nor active keeps its plain name.
        if(syncMgr.isLoading(workspace)){
        	name = NLS.bind(Messages.ContributorPlaceLabelProvider_0, name);
        } else if(manager.isActive(workspace)){
        	// Any TeamRepositoryException leaves the plain name, because both bindings happen
        	// after the calls that can throw.
        	try {
        		boolean allShared = false;
        		boolean someShared = false;
				ILocalSynchronizationManager localSyncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
				Collection<IComponentHandle> components = ContributorPlaceLabelProvider.getComponents(workspace);
				// A null collection (workspace not loaded) or an empty one leaves both flags
				// false, so the name is not decorated.
				if(components != null && !components.isEmpty()){
					allShared = true;
					// Stops as soon as both a shared and an unshared component have been seen.
					// Example: with A shared and B not, A sets someShared, then B clears allShared
					// and breaks, giving the "some shared" text.
					for(IComponentHandle handle : components){
						if(!localSyncMgr.isShared(workspace, handle)){
							allShared = false;
							if(someShared){
								break;
							}
						}else{
							someShared = true;
							if(!allShared){
								break;
							}
						}
					}
				}
				if(allShared){
					name = NLS.bind(Messages.ContributorPlaceLabelProvider_1, name);
				}else if(someShared){
					name = NLS.bind(Messages.ContributorPlaceLabelProvider_2, name);
				}
			} catch (TeamRepositoryException e) {
				// ignore
			}
        }
        return name;
    }

    /**
	 * Returns the collection of components belonging to the given workspace.  Returns
	 * null if the workspace is not loaded.
	 * 
	 * @param workspace
	 * @return The collection of components or null if we couldn't/shouldn't load the workspace connection.
	 * @throws TeamRepositoryException
	 */
	private static Collection<IComponentHandle> getComponents(IWorkspace workspace) throws TeamRepositoryException {
		IComponentSyncManager syncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
		// Returns null when the workspace has no loaded connection, and that null flows back to
		// getElementText.
		IWorkspaceConnection wc = syncMgr.getLoadedWorkspace(workspace);
		if (wc != null) {
			return wc.getComponents();
		} else {
			return null;
		}
	}

    public static ImageDescriptor getElementImage(ContributorPlaceWrapper obj) {
        // Ignores its argument; it is the same descriptor that the constructor turns into
        // workspaceImage.
        return ImagePool.WORKSPACE;
    }

    protected IItem getSharedItemFor(Object element) {
        ContributorPlaceWrapper obj = (ContributorPlaceWrapper) element;
        // The shared item handed to the base class is the wrapped workspace itself.
        return obj.getWorkspace();
    }

}
