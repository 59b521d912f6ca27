/*
 * Builds the viewer text and image for workspace components. The text is the component name
 * followed by optional suffixes for a lock, the basis baseline (marked dirty when the component
 * has moved off it), a pending gap resolution, a missing subcomponent and a subcomponent cycle.
 * doUpdateLabel computes each label on demand and, the first time a workspace connection is seen
 * there, registers listeners on it. Those listeners, plus a load listener added in the
 * constructor, turn repository events into fireChangeEvent calls for the affected known elements
 * so their labels are recomputed. getBasisText records each component's basis id so that later
 * baseline changes can be traced back to components, and dispose removes every listener.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.HierarchyData;
import com.ibm.team.filesystem.ui.wrapper.IConfigurationWrapper;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalComponentWrapper;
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
import com.ibm.team.scm.common.IComponentHierarchyResult;

import java.util.ArrayList;
import java.util.Collections;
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
	 * When true, a component that sits exactly at its basis is still reported dirty if any
	 * subcomponent in its hierarchy has left its own basis. It is false by default, which skips an
	 * extra hierarchy query for every label.
	 */
	boolean traverseSubcomponentsForDirtyBasisDecorator = false;

	/**
	 * Holds, for each labelled wrapper, the id of the basis baseline last resolved in
	 * getBasisText, overwritten on each recompute. fBasisItemChangeListener only reacts to
	 * baselines whose ids appear among these values.
	 */
	private Map<WorkspaceComponentWrapper, UUID> fComponentToBasisUUID = new HashMap<WorkspaceComponentWrapper, UUID>();
	/**
	 * Reacts to baseline item changes by collecting the component ids of changed baselines that
	 * are a recorded basis, then refreshing the known wrappers of those components.
	 */
	private ISharedItemChangeListener fBasisItemChangeListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			Set<UUID> baselineComponents = new HashSet();
			for (Object o : events) {
				if (o instanceof ISharedItemChangeEvent) {
					ISharedItemChangeEvent event = (ISharedItemChangeEvent) o;
					if (event.getSharedItem() instanceof IBaseline) {
						IBaseline changedBaseline = (IBaseline) event.getSharedItem();
						if (fComponentToBasisUUID.values().contains(changedBaseline.getItemId())) {
							// The component id is kept rather than the baseline id, so every known
							// wrapper of that component is refreshed, whatever workspace it
							// belongs to.
							baselineComponents.add(changedBaseline.getComponent().getItemId());
						}
					}
				}
			}
			if (!baselineComponents.isEmpty()) {
				// The scan of known elements and fireChangeEvent are handed to SWTUtil.greedyExec
				// with the viewer's display instead of running directly in the listener callback.
				SWTUtil.greedyExec(getDisplay(), new Runnable() {
					public void run() {
						List<WorkspaceComponentWrapper> toUpdate = new ArrayList<WorkspaceComponentWrapper>();
						for (Object element : getKnownElements()) {
							if (element instanceof WorkspaceComponentWrapper) {
								WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
								// The contains check keeps each wrapper only once in the list
								// passed to fireChangeEvent.
								if (baselineComponents.contains(wrapper.getComponentHandle().getItemId())
										&& !toUpdate.contains(wrapper)) {
									toUpdate.add(wrapper);
								}
							}
						}
						fireChangeEvent(toUpdate);
					}
				});
			}
		}
	};

	/**
	 * Records the connections hookIfNeeded has already wired, so each listener set is added once
	 * per connection and unhookConnections knows what to remove.
	 */
	private Set<IWorkspaceConnection> fHookedConnections = new HashSet<IWorkspaceConnection>();

	/**
	 * The event contents are not inspected, so every known element is refreshed. Load state feeds
	 * the image through isShared.
	 */
	private IListener fSharedComponentsListener = new IListener() {
		public void handleEvents(List events) {
			SWTUtil.greedyExec(getDisplay(), new Runnable() {
				public void run() {
					fireChangeEvent(getKnownElements());
				}
			});
		}
	};

	/**
	 * Only ComponentsLocked events cause a refresh, limited to wrappers whose component id is
	 * listed in that event. Each matching event schedules its own runnable.
	 */
	private IListener fLockListener = new IListener() {
		public void handleEvents(List events) {
			for (Object object : events) {
				if (object instanceof ILockEvent) {
					// Declared final so the runnable can still read it after handleEvents has
					// returned.
					final ILockEvent lockEvent = (ILockEvent) object;
					if (lockEvent.getEventType().equals("com.ibm.team.scm.LockEvent.ComponentsLocked")) {
						SWTUtil.greedyExec(getDisplay(), new Runnable() {
							public void run() {
								List<WorkspaceComponentWrapper> toUpdate = new ArrayList<WorkspaceComponentWrapper>();
								for (Object element : getKnownElements()) {
									if (element instanceof WorkspaceComponentWrapper) {
										WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
										if (lockEvent.getComponentIDs().contains(wrapper.getComponentHandle().getItemId())) {
											toUpdate.add(wrapper);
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
	 * Maps configuration and change-history events to workspace ids and then refreshes every known
	 * wrapper in those workspaces, because any component there may have a new basis or dirty
	 * state. A Deliver also adds its target. For example, delivering from workspace A to stream S
	 * refreshes the components shown under both A and S.
	 */
	private IListener fBasesListener = new IListener() {
		public void handleEvents(List events) {
			final Set<UUID> eventSources = new HashSet<UUID>();
			for (Object o : events) {
				if (o instanceof IEvent) {
					IEvent event = (IEvent) o;
					if (event.getEventSource() instanceof IWorkspaceConnection) {
						IWorkspaceConnection eventSource = (IWorkspaceConnection) event.getEventSource();
						// This id is compared against wrapper.getWorkspace().getItemId() when the
						// refresh runs.
						eventSources.add(eventSource.getResolvedWorkspace().getItemId());
						if (event instanceof IChangeHistoryEvent) {
							IChangeHistoryEvent changeHistoryEvent = (IChangeHistoryEvent) event;
							if (changeHistoryEvent.getEventType().equals("com.ibm.team.scm.ChangeHistoryEvent.Deliver")) {
								eventSources.add(changeHistoryEvent.getDeliverTarget().getItemId());
							}
						}
					}
				}
			}
			if (!eventSources.isEmpty()) {
				SWTUtil.greedyExec(getDisplay(), new Runnable() {
					public void run() {
						List<WorkspaceComponentWrapper> toUpdate = new ArrayList<WorkspaceComponentWrapper>();
						for (Object element : getKnownElements()) {
							if (element instanceof WorkspaceComponentWrapper) {
								WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
								if (eventSources.contains(wrapper.getWorkspace().getItemId())) {
									if (!toUpdate.contains(wrapper)) {
										toUpdate.add(wrapper);
									}
								}
							}
						}
						fireChangeEvent(toUpdate);
					}
				});
			}
		}
	};
	/**
	 * Builds, per workspace id, the set of component ids that have current-patch or accept-queue
	 * changes. These are the same facts getPendingGapResolutionText reads. Only a wrapper whose
	 * workspace and component both match is refreshed. For example, an event for workspace W that
	 * lists C1 refreshes C1 in W but not C1 shown in another workspace.
	 */
	private IListener fPortListener = new IListener() {
		public void handleEvents(List events) {
			final Map<UUID, Set<UUID>> eventSources = new HashMap<UUID, Set<UUID>>();
			for (Object event : events) {
				if (event instanceof PatchUpdateEvent) {
					PatchUpdateEvent patchUpdateEvent = (PatchUpdateEvent) event;
					UUID workspaceUUID = patchUpdateEvent.getWorkspaceConnection().getResolvedWorkspace().getItemId();
					Set<UUID> components = eventSources.get(workspaceUUID);
					// The set is created the first time a workspace is seen and is put back
					// afterwards, so several events for one workspace merge into a single set.
					if (components == null) {
						components = new HashSet<UUID>();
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
								// A null set means no event named this wrapper's workspace.
								Set<UUID> components = eventSources.get(wrapper.getWorkspace().getItemId());
								if (components != null && components.contains(wrapper.getComponent().getItemId())) {
									if (!toUpdate.contains(wrapper)) {
										toUpdate.add(wrapper);
									}
								}
							}
						}
						fireChangeEvent(toUpdate);
					}
				});
			}
		}
	};

	public WorkspaceComponentLabelProvider() {
		// Passes no known-elements set and a new JobRunner(false) to the main constructor.
		this(null, new JobRunner(false));
	}

	public WorkspaceComponentLabelProvider(ISetWithListeners knownElements, IOperationRunner runner) {
		super(knownElements, runner);

		// Add a listener for when components have loaded to force a refresh of
		// those components in the viewer
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel()
				.getLocalSynchronizationManager();
		// Registered once per provider instance; dispose removes it under the same event name.
		mgr.addGenericListener("loadedComponents", fSharedComponentsListener);
	}

	/**
	 * Called from doUpdateLabel, so a connection is wired lazily the first time one of its
	 * components is drawn. The event names and listeners here must match unhookConnections one for
	 * one, or listeners stay registered after dispose. The baseline listener goes on the item
	 * manager of the connection's repository.
	 */
	private void hookIfNeeded(IWorkspaceConnection connection) {
		if (!fHookedConnections.contains(connection)) {
			connection.addGenericListener("com.ibm.team.scm.PatchUpdate", fPortListener);
			connection.addGenericListener("com.ibm.team.scm.ConfigurationUpdate", fBasesListener);
			connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", fBasesListener);
			connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", fBasesListener);
			connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", fBasesListener);
			connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", fBasesListener);
			connection.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", fBasesListener);
			connection.addGenericListener("com.ibm.team.scm.Commit", fBasesListener);
			connection.addGenericListener("bases", fBasesListener);
			connection.addGenericListener("com.ibm.team.scm.LockEvent.ComponentsLocked", fLockListener);
			connection.teamRepository().itemManager()
					.addItemChangeListener(IBaseline.ITEM_TYPE, fBasisItemChangeListener);
			// The connection is only marked as hooked once every listener has been added.
			fHookedConnections.add(connection);
		}
	}

	/**
	 * Removes exactly what hookIfNeeded added for every recorded connection, then clears the set
	 * so a later hookIfNeeded would wire them again.
	 */
	private void unhookConnections() {
		for (IWorkspaceConnection connection : fHookedConnections) {
			connection.removeGenericListener("com.ibm.team.scm.PatchUpdate", fPortListener);
			connection.removeGenericListener("com.ibm.team.scm.ConfigurationUpdate", fBasesListener);
			connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", fBasesListener);
			connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", fBasesListener);
			connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", fBasesListener);
			connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.Deliver", fBasesListener);
			connection.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", fBasesListener);
			connection.removeGenericListener("com.ibm.team.scm.Commit", fBasesListener);
			connection.removeGenericListener("bases", fBasesListener);
			connection.removeGenericListener("com.ibm.team.scm.LockEvent.ComponentsLocked", fLockListener);
			connection.teamRepository().itemManager()
					.removeItemChangeListener(IBaseline.ITEM_TYPE, fBasisItemChangeListener);
		}
		fHookedConnections.clear();
	}

	/**
	 * Listeners are removed before super.dispose so no refresh is queued from them during
	 * teardown.
	 */
	@Override
	public void dispose() {
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel()
				.getLocalSynchronizationManager();
		mgr.removeGenericListener("loadedComponents", fSharedComponentsListener);
		unhookConnections();
		super.dispose();
	}

	public IItem getSharedItemFor(Object element) {
		// The cast assumes every element is an AbstractWrapper; anything else throws
		// ClassCastException.
		return ((AbstractWrapper) element).getItem();
	}

	/**
	 * Only WorkspaceComponentWrapper elements get text and an image; any other element leaves the
	 * label untouched. Suffixes are applied in the order lock, basis, gap, missing, cycle, each
	 * wrapping the previous text with the same pattern. For example, a component named Core with
	 * basis BL1 gives bind(pattern, "Core", "BL1"), and that result is then bound with the gap
	 * text if there is one.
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
			// Hooking happens before the texts are computed, so any event after this first draw
			// can refresh this wrapper.
			hookIfNeeded(wrapper.getWorkspaceConnection());
			image = computeImage(wrapper);
			componentShortLabel = computeShortLabel(wrapper);
			basisText = getBasisText(wrapper);
			gapResolutionText = getPendingGapResolutionText(wrapper);
			subcomponentMissingText = getSubcomponentMissingText(wrapper);
			subcomponentCycleText = getSubcomponentCycleText(wrapper);
			String lockText = getLockDecoratorText(wrapper);

			// A null component name leaves both the text and the image unset.
			if (componentShortLabel != null) {
				String finalComponentLabel = componentShortLabel;
				if (lockText != null) {
					// TextProcessor.process treats the ")(" characters as delimiters when
					// preparing the text for bidirectional display.
					finalComponentLabel = TextProcessor.process(NLS.bind(
							Messages.TeamPlaceLabelProvider_lockedByMessage, finalComponentLabel, lockText), ")("); //$NON-NLS-1$
				}
				if (basisText != null) {
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel,
							basisText);
				}
				if (gapResolutionText != null) {
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel,
							gapResolutionText);
				}
				if (subcomponentMissingText != null) {
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel,
							subcomponentMissingText);
				}
				if (subcomponentCycleText != null) {
					finalComponentLabel = NLS.bind(Messages.WorkspaceComponentLabelProvider_0, finalComponentLabel,
							subcomponentCycleText);
				}
				label.setText(finalComponentLabel);
				if (image != null) {
					label.setImage((Image) getResources().get(image));
				}
			}
		}
	}

	/**
	 * Hook for subclasses; returning null adds no lock suffix.
	 */
	protected String getLockDecoratorText(WorkspaceComponentWrapper wrapper) {
		return null;
	}

	/**
	 * Hook for subclasses; it runs last in computeImage, so its result replaces any dirty image.
	 */
	protected ImageDescriptor getLockImage(ImageDescriptor baseImage, WorkspaceComponentWrapper wrapper) {
		return baseImage;
	}

	public static String computeShortLabel(WorkspaceComponentWrapper wrapper) {
		return wrapper.getComponent().getName();
	}

	public static ImageDescriptor computeBasicImage(WorkspaceComponentWrapper wrapper) {
		// Shared wrappers get the loaded component icon and all others get the unloaded one.
		return wrapper.isShared() ? ImagePool.COMPONENT : ImagePool.COMPONENT_UNLOADED;
	}

	/**
	 * The dirty icons are only used when the JVM system property read by Boolean.getBoolean is
	 * "true". Even then they are skipped when the wrapper has a cycle decoration and the
	 * hierarchical decorator is enabled. Dirtiness follows the same rule as getBasisText, and a
	 * missing component or basis item leaves the basic image.
	 */
	public ImageDescriptor computeImage(WorkspaceComponentWrapper wrapper) {
		ImageDescriptor image = computeBasicImage(wrapper);
		if (Boolean.getBoolean("com.ibm.team.filesystem.ide.ui.showChangeSetsAfterBasisImageDecorator")) {
			IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
			boolean hasCycleDecoration = getSubcomponentCycleText(wrapper) != null
					&& decoratorManager.getEnabled("com.ibm.team.internal.filesystem.ui.decorators.HierarchicalComponentDecorator");
			if (!hasCycleDecoration) {
				try {
					IWorkspaceConnection wc = wrapper.getWorkspaceConnection();
					IComponentHandle component = wrapper.getComponent();
					if (!WorkspaceUtil.isDeleted(wc)) {
						IBaselineHandle basisHandle = wc.getComponentInfo(component).basis();
						if (basisHandle != null) {
							// Any result that is not an IBaseline leaves the basic image in place.
							IItem item = getItemFuture(basisHandle, "basis", wrapper);
							if (item instanceof IBaseline) {
								IBaseline basis = (IBaseline) item;
								boolean isDirty = false;
								// A component off its basis is always dirty; one at its basis is
								// dirty only through the subcomponent check, when that is enabled.
								if (wc.isComponentAtBaseline(component, basis)) {
									if (traverseSubcomponentsForDirtyBasisDecorator) {
										isDirty = areSubcomponentsDirty(wc, wrapper);
									}
								} else {
									isDirty = true;
								}
								if (isDirty) {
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
					// do nothing
				} catch (ItemNotFoundException e) {
					// do nothing
				}
			}
		}
		image = getLockImage(image, wrapper);
		return image;
	}

	/**
	 * Returns the basis baseline label, in the dirty form when the component has moved off it. It
	 * returns null for a deleted workspace, no basis, a non-baseline item, or a component or item
	 * that cannot be found.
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
			if (!(item instanceof IBaseline)) {
				return null;
			}
			boolean isDirty = false;
			IBaseline basis = (IBaseline) item;
			// Recorded before the dirty check and only when the basis resolves to an IBaseline, so
			// fBasisItemChangeListener can map a later change to that baseline back to this
			// wrapper.
			fComponentToBasisUUID.put(wrapper, basis.getItemId());
			if (wc.isComponentAtBaseline(component, basis)) {
				if (traverseSubcomponentsForDirtyBasisDecorator) {
					isDirty = areSubcomponentsDirty(wc, wrapper);
				}
			} else {
				isDirty = true;
			}
			if (isDirty)
				return NLS.bind(Messages.WorkspaceComponentLabelProvider_IS_DIRTY_DECORATOR,
						BaselineWrapper.getLabel(basis));
			return BaselineWrapper.getLabel(basis);
		} catch (ComponentNotInWorkspaceException e) {
			return null;
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * Only hierarchical wrappers are examined. It walks the flattened hierarchy and returns true
	 * at the first subcomponent present in the workspace whose state differs from its own basis.
	 * Subcomponents not in the workspace, without a basis, or whose items cannot be found are
	 * skipped, and an empty or null hierarchy gives false.
	 */
	private boolean areSubcomponentsDirty(IWorkspaceConnection workspaceConnection, WorkspaceComponentWrapper wrapper) {
		boolean isDirty = false;
		if (wrapper instanceof IHierarchicalComponentWrapper) {
			IComponentHierarchyResult componentHierarchyResult = workspaceConnection
					.getComponentHierarchy(Collections.singletonList(wrapper.getComponentHandle()));
			if (componentHierarchyResult == null || componentHierarchyResult.getFlattenedElementsMap().isEmpty())
				return isDirty;
			for (IComponentHandle subcomponentHandle : componentHierarchyResult.getFlattenedElementsMap().values()) {
				try {
					if (workspaceConnection.containsComponent(subcomponentHandle)) {
						IBaselineHandle subcomponentBasisHandle = workspaceConnection
								.getComponentInfo(subcomponentHandle).basis();
						if (subcomponentBasisHandle != null) {
							// Each subcomponent basis is requested under its own key built from
							// its baseline id, so different subcomponents never share one entry.
							IItem subcomponentBasisItem = getItemFuture(subcomponentBasisHandle, new StringBuilder(
									"subcomponentBasis").append(subcomponentBasisHandle.getItemId().getUuidValue())
									.toString(), wrapper);
							if (subcomponentBasisItem instanceof IBaseline) {
								if (!workspaceConnection.isComponentAtBaseline(subcomponentHandle,
										(IBaseline) subcomponentBasisItem)) {
									isDirty = true;
									return isDirty;
								}
							}
						}
					}
				} catch (ItemNotFoundException e) {
					// ignore
				} catch (ComponentNotInWorkspaceException e) {
					// ignore
				}
			}
		}
		return isDirty;
	}

	/**
	 * Reports a pending gap resolution when the component has a current patch or a non-empty
	 * accept queue. These are the states fPortListener refreshes on.
	 */
	private String getPendingGapResolutionText(WorkspaceComponentWrapper wrapper) {
		try {
			IWorkspaceConnection workspace = wrapper.getWorkspaceConnection();
			IComponentHandle component = wrapper.getComponent();
			if (workspace.getCurrentPatch(component) != null || workspace.getAcceptQueueSize(component) > 0) {
				return Messages.WorkspaceComponentLabelProvider_PENDING_GAP_RESOLUTION_DECORATOR;
			}
			return null;
		} catch (ComponentNotInWorkspaceException e) {
			return null;
		}

	}

	/**
	 * Applies only to wrappers that carry hierarchy data. If the component is absent from the
	 * workspace, the text says stream or repository workspace according to isStream. Any
	 * TeamRepositoryException gives no suffix.
	 */
	private String getSubcomponentMissingText(WorkspaceComponentWrapper wrapper) {
		if (wrapper.getHierarchyData() != null) {
			try {
				boolean existsInWorkspace = wrapper.getWorkspaceConnection().containsComponent(wrapper.getComponent());
				if (existsInWorkspace) {
					return null;
				}
				return wrapper.getWorkspace().isStream() ? Messages.WorkspaceComponentLabelProvider_NOT_IN_STREAM_DECORATOR
						: Messages.WorkspaceComponentLabelProvider_NOT_IN_REPOSITORY_WORKSPACE_DECORATOR;
			} catch (TeamRepositoryException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Being in a cycle takes precedence over a branch that contains cycles; without hierarchy data
	 * the result is null. The method is static and computeImage also uses it.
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
