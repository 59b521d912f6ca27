/*
 * Supplies text and icons for work items in JFace viewers and keeps them current as items load,
 * change and get activated. updateLabel shows a resolving placeholder and starts a background
 * resolve when the ID or summary is not loaded yet; otherwise it builds the text and an icon
 * chosen from the cached work item type, the workflow state group and whether the item is the
 * active one. Every labeled item ID is recorded, and one shared listener is attached per work item
 * client, so attribute changes to those items that touch REQUIRED_PROPERTIES fire a label-changed
 * event on the UI thread. An activation participant added in the constructor tracks the active
 * item, and dispose must be called to detach it and the listener.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.DimmedIconDescriptor;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.common.internal.util.ImageURLPool;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class WorkItemLabelProvider extends TypeLabelProvider {
    
    /**
     * Properties checked by affectsLabel; a change event touching any of them makes this provider
     * refresh that work item's label.
     */
    public static final String[] REQUIRED_PROPERTIES = new String[] {
        IWorkItem.ID_PROPERTY,
        IWorkItem.SUMMARY_PROPERTY,
        IWorkItem.TYPE_PROPERTY,
        IWorkItem.STATE_PROPERTY,
        IWorkItem.TYPE_PROPERTY
    };
    
    /**
     * Every work item client that has fWorkItemListener attached; guarded by its own monitor and
     * emptied in dispose after the listener is removed from each entry.
     */
    private Set<IWorkItemClient> fListenerTargets = new HashSet<IWorkItemClient>();
    /**
     * IDs of work items that have passed through updateLabel; only change events for these IDs
     * refresh labels, and no entry is removed in this class.
     */
    private Set<UUID> fLabeledWorkItems = new HashSet<UUID>();
    /**
     * IDs with a resolve job in flight, so repeated updateLabel calls for the same unresolved item
     * schedule only one job at a time.
     */
    private Set<UUID> fWorkItemsBeingRefreshed = new HashSet<UUID>();
    
    /**
     * Handle of the active work item, or null; written by the activation participant and read by
     * getImage to choose the current-item overlay.
     */
    private IWorkItemHandle fActiveWorkItemHandle = null;
    
    public WorkItemLabelProvider() {
        // The participant is registered per instance, so each provider must be disposed to remove
        // it again.
        ClientModel.getWorkItemActivationManager().addActivationParticipant(fActivationListener);
    }
    
    private String getText(IWorkItem workItem) {
        return WorkItemTextUtilities.getWorkItemText(workItem);
    }

    /**
     * Falls back to the generic title image when the project area or type is unloaded or null, or
     * the type is not cached; otherwise starts from the type icon and adds an overlay for the
     * active item, a completed state or an in-progress state.
     */
    private Image getImage(final IWorkItem workitem) {
        if (!workitem.isPropertySet(IWorkItem.PROJECT_AREA_PROPERTY) ||
            !workitem.isPropertySet(IWorkItem.TYPE_PROPERTY)) 
        {
            return getImage(ImagePool.WORKITEM_TITLE);
        }
        if (workitem.getProjectArea() != null && workitem.getWorkItemType() != null) {
            final ITeamRepository teamRepository = (ITeamRepository) workitem.getOrigin();
            IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
            // Only the cached type is consulted, so painting never waits on the server; a null
            // result falls through to the title image.
            IWorkItemType workItemType = workItemClient.findCachedWorkItemType(workitem.getProjectArea(), workitem.getWorkItemType());
            
            ImageDescriptor desc = null;
            if (workItemType != null) {
                URL url = null;
                
                /*
                 * If this item is the active work item, overlay the current-item marker.
                 */
                if (workitem.sameItemId(fActiveWorkItemHandle)) {
                    // The active check comes first, so the active item never shows the completion
                    // or in-progress overlay even when its state would call for one.
                    url = workItemType.getIconURL();
                    ImageDescriptor original = WorkItemUI.getImageDescriptor(url);
                    final ImageDescriptor currentOvr = ImagePool.WORKITEM_CURRENT_OVR;
                    desc = new OverlayIcon(original, new ImageDescriptor[] { null, currentOvr }, 17408);
                } else if (workitem.isPropertySet(IWorkItem.WORKFLOW_SURROGATE_PROPERTY) &&
                           workitem.isPropertySet(IWorkItem.STATE_PROPERTY) )
                {
                    // Workflow info also comes only from the cache; when it is missing, the plain
                    // type icon is used.
                    IWorkflowInfo wfi = WorkflowUtilities.findCachedWorkflowInfo(workitem);
                    if (wfi != null) {
                        int stateGroup = wfi.getStateGroup(workitem.getState2());
                        switch (stateGroup) {
                            case 2: // completed states: dimmed icon with completion overlay
                            	ImageDescriptor original = null;
                            	// Prefers the type's own dimmed icon and only builds a
                            	// DimmedIconDescriptor from the normal icon when none is defined.
                            	URL dimmedUrl = workItemType.getDimmedIconURL();
                            	if(dimmedUrl != null) {
                            		original = WorkItemUI.getImageDescriptor(dimmedUrl);
                            	} else {
                        	        url = workItemType.getIconURL();
                        	        ImageDescriptor undimmed = WorkItemUI.getImageDescriptor(url);
                            		original = new DimmedIconDescriptor(undimmed);
                            	}
                                ImageDescriptor overlay = WorkItemUI.getImageDescriptor(ImageURLPool.WORKITEM_COMPLETE_OVR);
                                desc = new OverlayIcon(original, new ImageDescriptor[] { null, overlay }, new Point(16, 16), 17408);
                                break;
                            case 4: // in-progress states
                                url = workItemType.getIconURL();
                                original = WorkItemUI.getImageDescriptor(url);
                                overlay = WorkItemUI.getImageDescriptor(ImageURLPool.WORKITEM_IN_PROGRESS_OVR);
                                desc = new OverlayIcon(original, new ImageDescriptor[] { null, overlay }, 17408);
                                break;
                            default:
                        }
                    }
                }
                
                // Reached when no overlay case applied, for example a state group other than 2 or
                // 4, unset workflow or state properties, or no cached workflow info.
                if (desc == null) {        
                    url = workItemType.getIconURL();
                    desc = WorkItemUI.getImageDescriptor(url);
                }
            } else {
                desc = ImagePool.WORKITEM_TITLE;
            }
            return getImage(desc);
        } else {
            return getImage(ImagePool.WORKITEM_TITLE);
        }        
    }
    
    /**
     * Only IWorkItem elements are handled; any other element leaves the label untouched. When ID
     * or summary is unloaded, the placeholder is shown and a resolve is started, which on success
     * fires a label-changed event so viewers ask for this label again.
     */
    public void updateLabel(ViewerLabel label, Object element) {
        if (element instanceof IWorkItem) {
            final IWorkItem workItem = (IWorkItem) element;
            // Called on every update, but registerListenerFor returns at once for IDs it has
            // already seen.
            registerListenerFor(workItem);
            if (!workItem.isPropertySet(IWorkItem.ID_PROPERTY) || 
                !workItem.isPropertySet(IWorkItem.SUMMARY_PROPERTY)) {
                label.setText(Messages.WorkItemLabelProvider_RESOLVING);
                label.setImage(getImage(ImagePool.WORKITEM_TITLE));
                refresh(workItem);
            } else {
                label.setText(getText(workItem));
                label.setImage(getImage(workItem));
            }
        }
    }

    /**
     * Resolves the item with the small profile in a background job, then fires a label-changed
     * event on the UI thread if the resolve succeeded.
     */
    private void refresh(final IWorkItem workItem) {
        if (fWorkItemsBeingRefreshed.contains(workItem.getItemId())) {
            return;
        }
        fWorkItemsBeingRefreshed.add(workItem.getItemId());
        new UIUpdaterJob(Messages.WorkItemLabelProvider_RESOLVING_WORK_ITEM) {

            // Set by the background part and read by the UI part; after a failure no event is
            // fired, so the placeholder stays until something else relabels the item.
            TeamRepositoryException fEx;

            public IStatus runInBackground(IProgressMonitor monitor) {
                IWorkItemClient workItemClient = getTeamServicesForWorkItem(workItem);
                try {
                    workItemClient.resolveWorkItem((IWorkItemHandle)workItem.getItemHandle(), IWorkItem.SMALL_PROFILE, null);
                } catch (TeamRepositoryException e) {
                    fEx = e;
                }
                // Cleared in both the success and failure cases, so a later updateLabel can
                // schedule a new attempt.
                fWorkItemsBeingRefreshed.remove(workItem.getItemId());
                return super.runInBackground(monitor);
            }
            public IStatus runInUI(IProgressMonitor monitor) {
                if (fEx == null) {
                    fireLabelProviderChanged(new LabelProviderChangedEvent(WorkItemLabelProvider.this, workItem));
                }
                return super.runInUI(monitor);
            }
        }.schedule();
    }

    /**
     * Detaches the activation participant and removes the listener from every client it was added
     * to before the inherited cleanup runs.
     */
    public void dispose() {
        ClientModel.getWorkItemActivationManager().removeActivationParticipant(fActivationListener);
            
        synchronized (fListenerTargets) {
            for (IWorkItemClient workItemClient : fListenerTargets) {
                workItemClient.removeWorkItemListener(fWorkItemListener);
            }
            fListenerTargets.clear();
        }
        super.dispose();
    }

    private void registerListenerFor(final IWorkItem workitem) {
        // Lets the client lookup happen once per item ID rather than on every repaint.
        if (fLabeledWorkItems.contains(workitem.getItemId())) {
            return;
        }
        
        IWorkItemClient workItemClient = getTeamServicesForWorkItem(workitem);
        if (workItemClient != null) {
            synchronized (fListenerTargets) {
                // Set.add returns false for a client already present, so each client gets the
                // listener at most once however many of its items are labeled.
                if (fListenerTargets.add(workItemClient)) {
                    workItemClient.addWorkItemListener(fWorkItemListener);
                }
            }
        }
        synchronized (fLabeledWorkItems) {
            fLabeledWorkItems.add(workitem.getItemId());
        }
    }

    /**
     * Returns the work item client library of the repository the item was fetched from; both
     * branches cast the origin to ITeamRepository.
     */
    private IWorkItemClient getTeamServicesForWorkItem(final IWorkItem workitem) {
        Object origin = workitem.getOrigin();
        ITeamRepository teamRepository;
        if (origin instanceof ITeamRepository) {
            teamRepository = (ITeamRepository) origin;
        } else {
            teamRepository = (ITeamRepository) workitem.getOrigin();
        }
        return (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
    }
    
    private IWorkItemListener fWorkItemListener = new IWorkItemListener() {

        public void workItemAttributeChanged(final WorkItemChangeEvent event) {
            
            if (affectsLabel(event)) {
                // The event is fired from a UI job; setSystem(true) keeps the job out of the
                // progress views.
                FoundationUIJob job = new FoundationUIJob(Messages.WorkItemLabelProvider_HANDLING_WORK_ITEM_CHANGE) {
                    public IStatus runProtectedInUI(IProgressMonitor monitor) {
                        fireLabelProviderChanged(new LabelProviderChangedEvent(WorkItemLabelProvider.this, event.getWorkItem()));
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(true);
                job.schedule();
            }
        }

        // Dependency changes never refresh labels.
        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
        }
        
        // True only for an item this provider has labeled and a change to one of
        // REQUIRED_PROPERTIES; for example a summary change to a labeled item returns true, the
        // same change to an unlabeled item returns false.
        private boolean affectsLabel(WorkItemChangeEvent event) {
            if (!affectsCachedWis(event)) {
                return false;
            }
            for (int i = 0; i < REQUIRED_PROPERTIES.length; i++) {
                if (event.affects(REQUIRED_PROPERTIES[i])) {
                    return true;
                }
            }
            return false;
        }     
        
        private boolean affectsCachedWis(WorkItemChangeEvent event) {
            synchronized (fLabeledWorkItems) {
                return fLabeledWorkItems.contains(event.getWorkItem().getItemId());
            }
        }
        
    };
    
    private WorkItemActivationParticipant fActivationListener = new WorkItemActivationParticipant() {
        
        // On activation the new handle is stored before its label is refreshed, so getImage sees
        // it as active; on deactivation the field is cleared first so the old item loses its
        // overlay. Other event types change nothing.
        public IStatus handleActivationEvent(WorkItemActivationEvent event, IProgressMonitor monitor) {
            int type = event.getType();
            IWorkItemHandle handle = event.getWorkItem();
            if (type == 0) { // activated
                fActiveWorkItemHandle = handle;
                updateLabel(fActiveWorkItemHandle);
            } else if (type == 1) { // deactivated
                fActiveWorkItemHandle = null;
                updateLabel(handle);
            }
            return Status.OK_STATUS;
        }
        
        // Refreshes both the new and the previous active item; for example with A active and B
        // reported, both B and A are relabeled and B becomes active, while reporting null relabels
        // only A and clears the field.
        public void notifyOfCurrentItem(IWorkItemHandle workItem, IProgressMonitor monitor) {
        	List<IWorkItemHandle> workItemsToRefresh = new ArrayList<IWorkItemHandle>();
        	if (workItem != null) {
        		workItemsToRefresh.add(workItem);
        	}
        	if (fActiveWorkItemHandle != null && (!fActiveWorkItemHandle.sameItemId(workItem))) {
        		workItemsToRefresh.add(fActiveWorkItemHandle);
        	}
        	fActiveWorkItemHandle = workItem;
        	for (final IWorkItemHandle wi : workItemsToRefresh) {
        	    updateLabel(wi);
        	}
        }
        
        // Posts the event through Display.asyncExec so viewer listeners run on the UI thread
        // whatever thread the activation call came on.
        private void updateLabel(final IWorkItemHandle workItem) {
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    fireLabelProviderChanged(new LabelProviderChangedEvent(WorkItemLabelProvider.this, workItem));
                }
            });
        }
        
    };
    
}
