/*
 * Builds viewer labels for workspace-component wrappers. The text is the component name, followed
 * in turn by optional lock, basis-baseline, pending gap-resolution, missing-subcomponent and cycle
 * decorations, and the image can switch to a dirty variant. Labelling a wrapper hooks listeners on
 * its workspace connection the first time that connection is seen. Those listeners, plus one on
 * the local synchronization manager's loaded components, work out which component or workspace IDs
 * changed. They then fire change events on the display thread for the matching known wrappers so
 * those wrappers are relabelled. dispose removes the listeners added here before delegating to the
 * superclass.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.HierarchyData;
import com.ibm.team.filesystem.ui.wrapper.IConfigurationWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.events.IChangeHistoryEvent;
import com.ibm.team.scm.client.events.ILockEvent;
import com.ibm.team.scm.client.internal.PatchUpdateEvent;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;

public class WorkspaceComponentLabelProvider extends SharedItemLabelProvider {
	
	/**
	 * Filled by getBasisText with the basis baseline ID of each wrapper it labels;
	 * fBasisItemChangeListener reacts only to baselines found among this map's values.
	 */
	private Map<WorkspaceComponentWrapper, UUID> fComponentToBasisUUID = new HashMap<WorkspaceComponentWrapper, UUID>();
	
	/**
	 * Collects the component IDs of changed baselines that serve as some labelled wrapper's basis,
	 * then relabels every known wrapper of those components.
	 */
	private ISharedItemChangeListener fBasisItemChangeListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			final Set<UUID> baselineComponents = new HashSet<UUID>();
			for (Object o : events) {
				if (o instanceof ISharedItemChangeEvent) {
					ISharedItemChangeEvent event = (ISharedItemChangeEvent)o;
					if (event.getSharedItem() instanceof IBaseline) {
						final IBaseline changedBaseline = (IBaseline)event.getSharedItem();
						// Searching values() scans the whole map, so the cost grows with the
						// number of labelled wrappers.
						if (fComponentToBasisUUID.values().contains(changedBaseline.getItemId())) {
							baselineComponents.add(changedBaseline.getComponent().getItemId());
						}
					}
				}
			}
			// If none of the changed baselines is a recorded basis, nothing is scheduled on the
			// display thread.
			if (!baselineComponents.isEmpty())
				SWTUtil.greedyExec(getDisplay(), new Runnable() {
					public void run() {
						List<WorkspaceComponentWrapper> toUpdate = new ArrayList<WorkspaceComponentWrapper>();
						for (Object element : getKnownElements()) {
							if (element instanceof WorkspaceComponentWrapper) {
								WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
								// Matching is by component ID only: if baseline B is the basis of
								// component C, wrappers for C in two different workspaces are both
								// refreshed. The contains check stops a wrapper from being added
								// twice.
								if (baselineComponents.contains(wrapper.getComponentHandle().getItemId()) && !toUpdate.contains(wrapper))
									toUpdate.add(wrapper);
							}
						}
						fireChangeEvent(toUpdate); 
					}
			});
		}
    };
	
	/**
	 * Connections that hookIfNeeded has already given listeners, so each connection is hooked
	 * once; unhookConnections walks this set and then clears it.
	 */
	private Set<IWorkspaceConnection> fHookedConnections = new HashSet<IWorkspaceConnection>();

	/**
	 * Use this listener to update all wrappers when the loaded components change.
	 */
	private IListener fSharedComponentsListener = new IListener() {		
		// Ignores what the events contain and refreshes every known element.
		public void handleEvents(List events) {
			SWTUtil.greedyExec(getDisplay(), new Runnable() {
				public void run() {
					fireChangeEvent(getKnownElements());
				}
			});
		}
	};
	
	/**
	 * For each ComponentsLocked event, this schedules its own display-thread pass that relabels
	 * the wrappers whose component ID is in that event.
	 */
	private IListener fLockListener = new IListener() {
		
		public void handleEvents(List events) {
			for (Object object : events) {
				if (object instanceof ILockEvent) {
					final ILockEvent lockEvent = (ILockEvent) object;
					if (lockEvent.getEventType().equals("com.ibm.team.scm.LockEvent.ComponentsLocked")) { //$NON-NLS-1$
						SWTUtil.greedyExec(getDisplay(), new Runnable() {
							public void run() {
								List<WorkspaceComponentWrapper> toUpdate = new ArrayList<WorkspaceComponentWrapper>();
								for (Object element : getKnownElements()) {
									if (element instanceof WorkspaceComponentWrapper) {
										WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
										if(lockEvent.getComponentIDs().contains(wrapper.getComponentHandle().getItemId())) {
											toUpdate.add((WorkspaceComponentWrapper) element);
										}
										wrapper.getComponentHandle().getItemId();
									}
								}
								fireChangeEvent(toUpdate);
							}
						});
					}
				}
			}
		}
	};
	
	/**
	 * Use this listener to update all component wrappers whose workspace is affected by the event.
	 */
	private IListener fBasesListener = new IListener() {
		// Gathers workspace IDs: the resolved workspace of each event's connection, plus the
		// deliver target for Deliver events. This way wrappers on both sides of a delivery are
		// relabelled.
		public void handleEvents(List events) {
			final Set<UUID> eventSources = new HashSet<UUID>();
			for (Object o : events) {
				if (o instanceof IEvent) {
					IEvent event = (IEvent)o;
					if (event.getEventSource() instanceof IWorkspaceConnection) {
						IWorkspaceConnection eventSource = (IWorkspaceConnection) event.getEventSource();
					    eventSources.add(eventSource.getResolvedWorkspace().getItemId());
					    if (event instanceof IChangeHistoryEvent) {
					    	IChangeHistoryEvent changeHistoryEvent = (IChangeHistoryEvent) event;
					    	// Example: a delivery from workspace W to stream S adds both W and S,
					    	// so wrappers for components in either one are refreshed.
					    	if (changeHistoryEvent.getEventType().equals("com.ibm.team.scm.ChangeHistoryEvent.Deliver")) //$NON-NLS-1$
					    		eventSources.add(changeHistoryEvent.getDeliverTarget().getItemId());
					    }
					}
				}
			}
			if (!eventSources.isEmpty()){
				SWTUtil.greedyExec(getDisplay(), new Runnable() {
					public void run() {
						List<WorkspaceComponentWrapper> toUpdate = new ArrayList<WorkspaceComponentWrapper>();
						for (Object element : getKnownElements()) {
							if (element instanceof WorkspaceComponentWrapper) {
								WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
								// Matches on the wrapper's workspace, so every component wrapper
								// of an affected workspace is refreshed, not only the components
								// named in the event.
								if (eventSources.contains(wrapper.getWorkspace().getItemId()) && !toUpdate.contains(wrapper))
									toUpdate.add(wrapper);
							}
						}
						fireChangeEvent(toUpdate); 
					}
				});
			} 
		}
	};
	
	
	
	/**
	 * Use this listener to update all component wrappers whose component has patch or accept queue changes in its workspace.
	 */
	private IListener fPortListener= new IListener() {
		// Builds a map from workspace ID to the IDs of components with current-patch or
		// accept-queue changes in that workspace.
		public void handleEvents(List events) {
			final Map<UUID, Set<UUID>> eventSources = new HashMap<UUID, Set<UUID>>();
			for (Object event : events) {
				if (event instanceof PatchUpdateEvent) {
					PatchUpdateEvent patchUpdateEvent= (PatchUpdateEvent) event;
					UUID workspaceUUID = (patchUpdateEvent.getWorkspaceConnection()).getResolvedWorkspace().getItemId();
					Set<UUID> components= (Set<UUID>) eventSources.get(workspaceUUID);
					// The first event for a workspace starts a new set, and later events for the
					// same workspace add to that set.
					if (components == null) {
						components= new HashSet<UUID> ();
					}
					components.addAll(patchUpdateEvent.getComponentsWithCurrentPatchChanges());
					components.addAll(patchUpdateEvent.getComponentsWithAcceptQueueChanges());
					eventSources.put(workspaceUUID, components);
				}
			}
			if (!eventSources.isEmpty()) {
				SWTUtil.greedyExec(getDisplay(), new Runnable() {
					public void run() {
						List<WorkspaceComponentWrapper> toUpdate = new ArrayList<WorkspaceComponentWrapper>();
						for (Object element : getKnownElements()) {
							if (element instanceof WorkspaceComponentWrapper) {
								WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
								UUID workspaceUUID = (UUID) wrapper.getWorkspace().getItemId();
								Set<UUID> components= (Set<UUID>) eventSources.get(workspaceUUID);
								// A wrapper is refreshed only if both its workspace and its
								// component match. If component C changes in workspace W1, C's
								// wrapper in W2 is not touched.
								if (components != null && components.contains(wrapper.getComponent().getItemId()) && !toUpdate.contains(wrapper))
									toUpdate.add(wrapper);
							}
						}
						fireChangeEvent(toUpdate); 
					}
				});
			};
		}
	};

	/**
	 * Delegates with no known-element set and a JobRunner constructed with false.
	 */
	public WorkspaceComponentLabelProvider() {
		this(null, new JobRunner(false));
	}
	
	public WorkspaceComponentLabelProvider(ISetWithListeners knownElements, IOperationRunner runner) {
		super(knownElements, runner);
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		// Registered on construction and removed again in dispose; it fires a refresh of all known
		// elements.
		mgr.addGenericListener("loadedComponents", fSharedComponentsListener);
	}
	
	
	/**
	 * Adds the patch, configuration and change-history listeners, the lock listener and a baseline
	 * item-change listener on the connection's repository item manager. It records the connection
	 * so later labels don't add them again.
	 */
	private void hookIfNeeded(IWorkspaceConnection connection) {
		if (!fHookedConnections.contains(connection)) {
			connection.addGenericListener("com.ibm.team.scm.PatchUpdate", fPortListener); //$NON-NLS-1$
			connection.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", fBasesListener); //$NON-NLS-1$
			connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", fBasesListener); //$NON-NLS-1$
		    connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", fBasesListener); //$NON-NLS-1$
		    connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", fBasesListener); //$NON-NLS-1$
		    connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", fBasesListener); //$NON-NLS-1$
		    connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", fBasesListener); //$NON-NLS-1$
		    connection.addGenericListener("com.ibm.team.scm.Commit", fBasesListener); //$NON-NLS-1$
		    connection.addGenericListener("bases", fBasesListener); //$NON-NLS-1$
		    connection.addGenericListener("com.ibm.team.scm.LockEvent.ComponentsLocked", fLockListener); //$NON-NLS-1$
			connection.teamRepository().itemManager().addItemChangeListener(IBaseline.ITEM_TYPE, fBasisItemChangeListener);
			
			fHookedConnections.add(connection);
		}
	}
	
	/**
	 * Removes the same listeners hookIfNeeded adds, for every recorded connection. Clearing the
	 * set afterwards lets a later label hook a connection again.
	 */
	private void unhookConnections() {
		for (IWorkspaceConnection connection : fHookedConnections) {
			connection.removeGenericListener("com.ibm.team.scm.PatchUpdate", fPortListener); //$NON-NLS-1$
			connection.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", fBasesListener); //$NON-NLS-1$
			connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", fBasesListener); //$NON-NLS-1$
		    connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", fBasesListener); //$NON-NLS-1$
		    connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", fBasesListener); //$NON-NLS-1$
		    connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", fBasesListener); //$NON-NLS-1$
		    connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", fBasesListener); //$NON-NLS-1$
		    connection.removeGenericListener("com.ibm.team.scm.Commit", fBasesListener); //$NON-NLS-1$
		    connection.removeGenericListener("bases", fBasesListener); //$NON-NLS-1$
		    connection.removeGenericListener("com.ibm.team.scm.LockEvent.ComponentsLocked", fLockListener); //$NON-NLS-1$
			connection.teamRepository().itemManager().removeItemChangeListener(IBaseline.ITEM_TYPE, fBasisItemChangeListener);
		}
		fHookedConnections.clear();
	}
	
	/**
	 * Removes the loaded-components listener and every connection listener before the superclass
	 * disposes.
	 */
	public void dispose() {
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		mgr.removeGenericListener("loadedComponents", fSharedComponentsListener);

		unhookConnections();
		super.dispose();
	}
	
	/**
	 * Assumes every element is an AbstractWrapper; any other type fails the cast with
	 * ClassCastException.
	 */
	public IItem getSharedItemFor(Object element) {
		return ((AbstractWrapper)element).getItem();
	}

	/**
	 * Elements that aren't WorkspaceComponentWrapper, or whose component name is null, leave the
	 * label untouched.
	 */
	protected void doUpdateLabel(ViewerLabel label, Object element) {
		ImageDescriptor image = null;
		String componentShortLabel = null;
		String basisText = null;
		String gapResolutionText = null;
		String subcomponentMissingText = null;
		String subcomponentCycleText = null;

		if (element instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
			// Hooking happens before the decorations are computed, so later events on this
			// connection refresh the label.
			hookIfNeeded(wrapper.getWorkspaceConnection());
			image = computeImage(wrapper);
			componentShortLabel = computeShortLabel(wrapper);
			basisText = getBasisText(wrapper);
			gapResolutionText = getPendingGapResolutionText(wrapper);
			subcomponentMissingText = getSubcomponentMissingText(wrapper);
			subcomponentCycleText = getSubcomponentCycleText(wrapper);
			String lockText = getLockDecoratorText(wrapper);
			
			if (componentShortLabel != null) {
				String finalComponentLabel = componentShortLabel;
				if (lockText != null) {
					// TextProcessor.process treats ")" and "(" as delimiters, so the bound lock
					// text shows in the right order in bidirectional locales.
					finalComponentLabel = TextProcessor.process(NLS.bind(Messages.TeamPlaceLabelProvider_lockedByMessage,
							finalComponentLabel, lockText), ")(");
				}
				// Each decoration wraps the label built so far with the same message pattern, so
				// they appear in the order lock, basis, gap resolution, missing subcomponent,
				// cycle.
				if (basisText != null) 
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel, basisText);
				if (gapResolutionText != null) 
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel, gapResolutionText);
				if (subcomponentMissingText != null) 
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel, subcomponentMissingText);
				if (subcomponentCycleText != null) 
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel, subcomponentCycleText);
				
				label.setText(finalComponentLabel);
				if (image != null) {
					// The descriptor is turned into an Image through the provider's resource
					// manager; a null image keeps the text but sets no image.
					label.setImage((Image) getResources().get(image));
				}
			}
		}
	}

	/**
	 * Extension point for subclasses; returning null adds no lock decoration.
	 */
	protected String getLockDecoratorText(WorkspaceComponentWrapper wrapper) {
		return null;
	}

	/**
	 * Extension point for subclasses to decorate the image for locks; here the image comes back
	 * unchanged.
	 */
	protected ImageDescriptor getLockImage(ImageDescriptor baseImage,
			WorkspaceComponentWrapper wrapper) {
		return baseImage;
	}

	public static String computeShortLabel(WorkspaceComponentWrapper wrapper) {
		return wrapper.getComponent().getName();
	}
	
	public static ImageDescriptor computeBasicImage(WorkspaceComponentWrapper wrapper) {
		// A shared wrapper gets the loaded-component icon; otherwise it gets the unloaded one.
		return wrapper.isShared() ? ImagePool.COMPONENT : ImagePool.COMPONENT_UNLOADED;
	}

	public ImageDescriptor computeImage(WorkspaceComponentWrapper wrapper) {
		ImageDescriptor image = computeBasicImage(wrapper);

		// Boolean.getBoolean reads a JVM system property, so the dirty-image check runs only when
		// that property is set to "true".
		if (Boolean.getBoolean("com.ibm.team.filesystem.ide.ui.showChangeSetsAfterBasisImageDecorator")) { //$NON-NLS-1$
			IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
			// The check is skipped only when there is cycle text and the hierarchical component
			// decorator is enabled.
			final boolean hasCycleDecoration = getSubcomponentCycleText(wrapper) != null && decoratorManager.getEnabled("com.ibm.team.internal.filesystem.ui.decorators.HierarchicalComponentDecorator"); //$NON-NLS-1$
			if (!hasCycleDecoration) {
				// the dirty state isn't checked if there is a cycle decoration
				try {
					IWorkspaceConnection wc = wrapper.getWorkspaceConnection();
					IComponentHandle component = wrapper.getComponent();
					if (!WorkspaceUtil.isDeleted(wc)) {
						IBaselineHandle basisHandle = wc.getComponentInfo(component).basis();
						if (basisHandle != null) {
				    		// Any result that isn't an IBaseline leaves the basic image in place.
				    		IItem item = getItemFuture(basisHandle, "basis", wrapper); //$NON-NLS-1$
				    		if (item instanceof IBaseline) {
				    			IBaseline basis = (IBaseline) item;
				    			// A component that doesn't match its basis gets the dirty icon,
				    			// and the loaded/unloaded distinction is kept.
				    			if (!wc.isComponentAtBaseline(component, basis)) {
				    				if (wrapper.isShared()) {
					    				image = ImagePool.COMPONENT_DIRTY;
				    				} else {
					    				image = ImagePool.COMPONENT_UNLOADED_DIRTY;
				    				}
				    			} 
			    			}
						}
					}
				} catch (ComponentNotInWorkspaceException e) {
				} catch (ItemNotFoundException e) {
				}
			}
    	}
		// The lock hook is applied last, whether or not the dirty check ran.
		image = getLockImage(image, wrapper);
		return image;
	}
	
	/**
	 * Returns the basis baseline label when the component is at its basis, or that label inside
	 * the not-at-basis message when it isn't. It returns null for a deleted workspace, a missing
	 * basis, a non-baseline item, or when the component or item can't be found.
	 */
	private String getBasisText(WorkspaceComponentWrapper wrapper) {
		try {
			IWorkspaceConnection wc = wrapper.getWorkspaceConnection();
			IComponentHandle component = wrapper.getComponent();
			if (WorkspaceUtil.isDeleted(wc)) {
				return null;
			}
			IBaselineHandle basisHandle = wc.getComponentInfo(component).basis();
			if (basisHandle == null) {
				return null;
			}
			IItem item = getItemFuture(basisHandle, "basis", wrapper);
			if (!(item instanceof IBaseline))
				return null;
			IBaseline basis = (IBaseline) item;
			// Recorded before the at-basis comparison so the baseline change listener can refresh
			// this wrapper even when the comparison ends in a not-at-basis label.
			fComponentToBasisUUID.put(wrapper, basis.getItemId());
			if (wc.isComponentAtBaseline(component, basis))
				return BaselineWrapper.getLabel(basis);
			return NLS.bind(Messages.WorkspaceComponentLabelProvider_NOT_AT_BASIS_DECORATOR, BaselineWrapper.getLabel(basis));
		} catch (ComponentNotInWorkspaceException e) {
		} catch (ItemNotFoundException e) {
		}
		return null;
	}
	
	private String getPendingGapResolutionText(WorkspaceComponentWrapper wrapper) {
		try {
			IWorkspaceConnection workspace = wrapper.getWorkspaceConnection();
			IComponentHandle component = wrapper.getComponent();
			// A gap resolution is pending when the component has a current patch or a non-empty
			// accept queue. A component no longer in the workspace counts as none pending.
			if (workspace.getCurrentPatch(component) != null || workspace.getAcceptQueueSize(component) > 0) {
				return Messages.WorkspaceComponentLabelProvider_PENDING_GAP_RESOLUTION_DECORATOR;
			}
		} catch (ComponentNotInWorkspaceException e) {
		} 
		return null;
	}
	
	/**
	 * Only wrappers with hierarchy data are checked. If the component is absent from the
	 * connection, the message names a stream or a repository workspace depending on the workspace
	 * kind, and a TeamRepositoryException yields null.
	 */
	private String getSubcomponentMissingText(WorkspaceComponentWrapper wrapper) {
		HierarchyData hierarchyData = wrapper.getHierarchyData();
		if (hierarchyData != null) {
			try {
				boolean existsInWorkspace = wrapper.getWorkspaceConnection().containsComponent(wrapper.getComponent());
				if (existsInWorkspace)
					return null;
				return wrapper.getWorkspace().isStream() ? Messages.WorkspaceComponentLabelProvider_NOT_IN_STREAM_DECORATOR : 
					Messages.WorkspaceComponentLabelProvider_NOT_IN_REPOSITORY_WORKSPACE_DECORATOR;
			} catch (TeamRepositoryException e) {
			}
		}
		return null;
	}

	/**
	 * Being in a cycle itself takes precedence over a branch that contains cycles. It is static so
	 * computeImage can use the same test.
	 */
	public static String getSubcomponentCycleText(IConfigurationWrapper wrapper) {
		HierarchyData hierarchyData = wrapper.getHierarchyData();
		if (hierarchyData != null) {
			if (hierarchyData.isInCycle()) {
				return Messages.WorkspaceComponentLabelProvider_SUBCOMPONENT_CYCLE_DECORATOR;
			} else if (hierarchyData.isBranchContainsCycles()) {
				return Messages.WorkspaceComponentLabelProvider_SUBCOMPONENT_CYCLE_IN_BRANCH_DECORATOR;
			}
		}
		return null;
	}
}
