/*
 * Computes the text and icon for each ComponentEntry in a components table. updateLabel builds the
 * text from the entry's source (a baseline, another workspace's component, or a component of the
 * working copy's own connection), its lock state and its owner, then picks one of the preloaded
 * images by snapshot, lock, load state and owner kind. A component's basis baseline is appended
 * only once it is cached in componentBases; on a miss, startRefreshFor queues a background fetch
 * through the runner and then fires a change for that entry on the display thread. Listeners on
 * the local synchronization manager, on each hooked connection's "bases" and lock events clear the
 * cache or relabel the affected rows, and dispose unhooks them.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetails;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.events.ILockEvent;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Also registered for loaded-component and basis events; any such event empties the basis cache
 * and relabels every row.
 */
class ComponentsLabelProvider extends BaseLabelProvider implements IListener {
	
	/**
	 * Basis baseline per source component, written from background operations and read during
	 * labeling, hence the synchronized map. A missing key means not fetched yet; handleEvents and
	 * updateAll drop all entries at once.
	 */
	private Map<WorkspaceComponentWrapper, IBaseline> componentBases = Collections.synchronizedMap(new HashMap<WorkspaceComponentWrapper, IBaseline>());
		
	private Image loadedImage = getImage(ImagePool.COMPONENT);
	private Image unloadedImage = getImage(ImagePool.COMPONENT_UNLOADED);
	private Image loadedSelfImage = getImage(ImagePool.SELF_COMPONENT);
	private Image unloadedSelfImage = getImage(ImagePool.SELF_COMPONENT_UNLOADED);
	private Image loadedPrivateImage = getImage(ImagePool.PRIVATE_COMPONENT);
	private Image unloadedPrivateImage = getImage(ImagePool.PRIVATE_COMPONENT_UNLOADED);
	private Image loadedTeamImage = getImage(ImagePool.TEAM_COMPONENT);
	private Image unloadedTeamImage = getImage(ImagePool.TEAM_COMPONENT_UNLOADED);
 	private Image loadedProjectImage = getImage(ImagePool.PROJECT_COMPONENT);
	private Image unloadedProjectImage = getImage(ImagePool.PROJECT_COMPONENT_UNLOADED);
	private Image baselineImage = getImage(ImagePool.BASELINE);
	private Image loadedComponentLockByMeImage = getImage(ImagePool.LOCKED_BY_ME_WS_EDIT_OVRL);
	private Image loadedComponentLockByOthrImage = getImage(ImagePool.LOCKED_BY_OTHER_WS_EDIT_OVRL);
	private Image unloadedComponentLockByMeImage = getImage(ImagePool.LOCKED_BY_ME_WS_EDIT_OVRL_UNLOADED);
	private Image unloadedComponentLockByOthrImage = getImage(ImagePool.LOCKED_BY_OTHER_WS_EDIT_OVRL_UNLOADED);	
	/**
	 * Connections that already carry this provider's "bases" and lock listeners, so each is hooked
	 * once and unhooked in dispose.
	 */
	private Set<IWorkspaceConnection> hookedConnections = new HashSet<IWorkspaceConnection>();
	
	private SimpleTableViewer<ComponentEntry> componentsViewer;
	private IOperationRunner runner;
	protected TeamPlaceWorkingCopy workingCopy;
	
	/**
	 * Registers for loadedComponents events during construction; dispose must be called to remove
	 * that registration.
	 */
	public ComponentsLabelProvider(SimpleTableViewer<ComponentEntry> componentsViewer, IOperationRunner runner, TeamPlaceWorkingCopy workingCopy) {
		this.componentsViewer= componentsViewer;
		this.runner= runner;
		this.workingCopy = workingCopy;		
		ILocalSynchronizationManager mgr= FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		mgr.addGenericListener("loadedComponents", this); //$NON-NLS-1$
	}
	
	/**
	 * On a cache miss the label is returned unchanged and a fetch starts; the change event fired
	 * after the fetch reruns updateLabel, which then finds the baseline and appends it through the
	 * basis message.
	 */
	private String addBasisDecoration(final ComponentEntry entry, WorkspaceComponentWrapper wrapper, String label) {
		final IBaseline baseline = componentBases.get(wrapper);
		if (baseline == null) {
			startRefreshFor(entry, wrapper);
			return label;
		}
		return NLS.bind(Messages.TeamPlaceOverviewPage_basis, label, BaselineWrapper.getLabel(baseline));
	}

	public void dispose() {
		for (IWorkspaceConnection connection : hookedConnections) {
			connection.removeGenericListener("bases", this); //$NON-NLS-1$
			connection.removeGenericListener("com.ibm.team.scm.LockEvent.ComponentsLocked", fLockListenerWsEditor); //$NON-NLS-1$
		}
		ILocalSynchronizationManager mgr= FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		mgr.removeGenericListener("loadedComponents", this); //$NON-NLS-1$
		super.dispose();
	}

	public void handleEvents(List events) {
		componentBases.clear();
		updateAll();
	}

	/**
	 * Display and control are captured on the calling thread because the queued operation runs
	 * elsewhere and needs them to post the relabel back. Entries with no component start no fetch
	 * and hook no listener.
	 */
	private void startRefreshFor(final ComponentEntry entry, final WorkspaceComponentWrapper wrapper) {
		final Control control = componentsViewer.getTable();
		final Display display = Display.getCurrent();
		if (entry.getComponent() == null) {
			return;
		}
		hookListener(wrapper.getWorkspaceConnection());
		runner.enqueue(Messages.TeamPlaceOverviewPage_fetchingBasis, new Operation() {
			public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
				try {
					IBaselineHandle baselineHandle = wrapper.getWorkspaceConnection().getComponentInfo(wrapper.getComponent()).basis();
					if (baselineHandle != null) {
						Object baselineOrigin = baselineHandle.getOrigin();
						// A baseline handle whose origin is a repository is fetched from that
						// repository; otherwise the working copy's repository is used.
						ITeamRepository repo =  (baselineOrigin instanceof ITeamRepository)? (ITeamRepository)baselineOrigin : workingCopy.getRepository();
						IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(new IBaselineHandle[] { baselineHandle }), 0, reporter);
						// Only a single retrieved IBaseline is cached; any other outcome leaves
						// the key absent, so a later updateLabel queues the fetch again.
						if (fetchResult.getRetrievedItems().size() == 1) {
							Object fetched = fetchResult.getRetrievedItems().get(0);
							if (fetched instanceof IBaseline) {
								IBaseline baseline = (IBaseline) fetched;
								componentBases.put(wrapper, baseline);
								SWTUtil.greedyExec(display, control, new Runnable() {
									public void run() {
										updateLabel(entry);
									}
								});
							}
						}
					}
				} catch (ComponentNotInWorkspaceException e) {
					// Just ignore it. Get the next in the queue.
				} catch (TeamRepositoryException e) {
					// Other repository failures go to the runner's status collector instead of
					// being thrown.
					problems.reportProblem(StatusUtil.newStatus(getClass(), e));
				}
			}
		});
	}

	private void hookListener(IWorkspaceConnection connection) {
		if (!hookedConnections.contains(connection)) {
			connection.addGenericListener("bases", this); //$NON-NLS-1$
			connection.addGenericListener("com.ibm.team.scm.LockEvent.ComponentsLocked", fLockListenerWsEditor); //$NON-NLS-1$
			hookedConnections.add(connection);
		}
	}
	
	/**
	 * Clearing first means each relabel goes back through addBasisDecoration and fetches bases
	 * again.
	 */
	public void updateAll() {
		componentBases.clear();
		fireAllElementsChangedEvent();
	}
	
	private void updateLabel(ComponentEntry entry) {
		fireChangeEvent(Collections.singletonList(entry));
	}

	/**
	 * Each entry falls into one of four cases, checked in order: from a source baseline, from
	 * another workspace's component, a component of the working copy's own connection, or a
	 * component still to be added.
	 */
	public void updateLabel(ViewerLabel label, Object elementObject) {
		if (!(elementObject instanceof ComponentEntry)) {
			return;
		}
		ComponentEntry entry= (ComponentEntry) elementObject;
		boolean isLoaded = false;
		boolean componentLockedByme = false;
		boolean isLocked = false;
		ComponentDetails details = entry.getDetails();
		String text= entry.getName();
		
		// A default entry with an empty name gets the generic default label while the place name
		// is empty, and the working copy's default component name otherwise.
		if (entry.isDefault()) {
			if("".equals(text)){ //$NON-NLS-1$
				if(workingCopy.getPlaceName().equals("")){ //$NON-NLS-1$
					text = Messages.TeamPlaceOverviewPage_defaultComponent;
				}else{
					text = workingCopy.getDefaultComponentName();
				}
			}
		}
		
		// For a baseline source the text reads replace, basis (snapshot working copy) or add from
		// that baseline; isLoaded stays false, so unloaded icons apply.
		if (entry.getSourceBaseline() != null) {
			String baselineLabel = BaselineWrapper.getLabel(entry.getSourceBaseline().getBaseline());
			if (workingCopy.isReplacement(WorkspaceUtil.getComponent(entry.getSourceBaseline()))) {
				text = NLS.bind(Messages.TeamPlaceOverviewPage_toReplaceWithBaseline, text, baselineLabel);
			} else {
				if (workingCopy.isSnapshot()) {
					text = NLS.bind(Messages.TeamPlaceOverviewPage_basis, text, baselineLabel);
				} else {
					text = NLS.bind(Messages.TeamPlaceOverviewPage_toAddFromBaseline, text, baselineLabel);
				}
			}
		} else if (entry.getSourceComponent() != null) {
			// Both the basis shown and the load state come from the source component, not from the
			// target.
			WorkspaceComponentWrapper source = entry.getSourceComponent();
			text= addBasisDecoration(entry, source, text);
			String srcName = source.getWorkspaceConnection().getName();
			if (workingCopy.isReplacement(WorkspaceUtil.getComponent(entry.getSourceComponent()))) {
				text = NLS.bind(Messages.TeamPlaceOverviewPage_toReplaceFrom, text, srcName);
			} else {
				text = NLS.bind(Messages.TeamPlaceOverviewPage_toAddFrom, text, srcName);
			}
			isLoaded = source.isShared();
		} else if (workingCopy.getWorkspaceConnection() != null && entry.getComponent() != null) {
			WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.newWrapper(workingCopy.getWorkspaceConnection(), entry.getComponent().getComponent());
			isLocked = workingCopy.getWorkspaceConnection().isLocked(entry.getComponent().getComponent());
			// A locked stream component gets the locker (me or the lock owner's name), the basis
			// and the owner text, but only when owner details exist. A locked component outside a
			// stream keeps isLocked true with componentLockedByme false, so it shows the
			// locked-by-other icon.
			if (workingCopy.isStream() && isLocked) {
				componentLockedByme = workingCopy.getWorkspaceConnection().isLockedByMe(entry.getComponent().getComponent());
				if (details != null && details.getOwner() != null) {
					text = NLS.bind(Messages.TeamPlaceLabelProvider_lockedByMessage, text, componentLockedByme ? Messages.TeamPlaceWrapper_owner_me : workingCopy.getWorkspaceConnection().getLockOwnerName(entry.getComponent().getComponent()));
					text = addBasisDecoration(entry, wrapper, text);
					text = NLS.bind(Messages.TeamPlaceOverviewPage_basis, text, details.getOwnerText());
				}
			} else {
				text = addBasisDecoration(entry, wrapper, text);
			}
			isLoaded = wrapper.isShared();
		} else {
			text = NLS.bind(Messages.TeamPlaceOverviewPage_toAdd, text);
		}

		
		// Snapshots always use the baseline icon. Locked components take a lock icon chosen by
		// load state and locker, with no owner text added here. Otherwise the plain icon is
		// refined by owner kind: logged-in contributor, other contributor, team area or project
		// area; e.g. an unlocked, loaded component owned by a team area gets loadedTeamImage. Any
		// other owner kind keeps the plain icon.
		Image image = null;
		if (workingCopy.isSnapshot()) {
			image = baselineImage;
		} else {
			if (isLocked) {
				if (isLoaded) {
					image = componentLockedByme ? loadedComponentLockByMeImage: loadedComponentLockByOthrImage;
				} else {
					image = componentLockedByme ? unloadedComponentLockByMeImage: unloadedComponentLockByOthrImage;
				}
			} else { 
				image = isLoaded ? loadedImage: unloadedImage;
				if (details != null && details.getOwner() != null) {
					text = NLS.bind(Messages.TeamPlaceOverviewPage_basis, text, details.getOwnerText());
					IItem owner = details.getOwner().getItem();
					if (owner instanceof IContributorHandle) {
						ITeamRepository repo = entry.getRepository();
						if (owner.sameItemId(repo.loggedInContributor())) {
							image = isLoaded ? loadedSelfImage: unloadedSelfImage;
						} else {
							image = isLoaded ? loadedPrivateImage: unloadedPrivateImage;
						}
					} else if (owner instanceof ITeamAreaHandle) {
						image = isLoaded ? loadedTeamImage: unloadedTeamImage;
					} else if (owner instanceof IProjectAreaHandle) {
						image = isLoaded ? loadedProjectImage: unloadedProjectImage;
					}
				}
		   	 }		
	   	  } 
		// TextProcessor handles bidirectional text, treating "(", ")" and ":" as delimiters so the
		// decorations stay in order.
		label.setText(TextProcessor.process(text, "():"));  //$NON-NLS-1$
		label.setImage(image);
	}
	
	/**
	 * Initialized with the other fields before the constructor body runs. For each
	 * ComponentsLocked event it relabels, on the display thread, the working-copy components whose
	 * item ids the event lists; each event posts its own batch.
	 */
	private IListener fLockListenerWsEditor = new IListener() {
		public void handleEvents(List events) {
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (object instanceof ILockEvent) {
					final ILockEvent lockEvent= (ILockEvent) object;
					if (lockEvent.getEventType().equals("com.ibm.team.scm.LockEvent.ComponentsLocked")) { //$NON-NLS-1$
						SWTUtil.greedyExec(getDisplay(), new Runnable() {
							public void run() {
								List<ComponentEntry> toUpdate = new ArrayList<ComponentEntry>();
								for (Object element : workingCopy.getComponents()) {
									if (element instanceof ComponentEntry) {
										ComponentEntry componentEntry= (ComponentEntry) element;
										if (lockEvent.getComponentIDs().contains(componentEntry.getComponent().getItem().getItemId())) {
											toUpdate.add(componentEntry);
										}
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
		
}
