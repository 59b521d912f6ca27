/*
 * Batches repository shared-item change events and applies them as changes to a viewer of build
 * definition nodes. itemsChanged queues events under a lock and schedules a hidden job. The job
 * drains the queue and sorts each item into added, removed or changed sets by its before and after
 * states. It lets the subclass filter the added definitions, then hands the three sets to the
 * display thread, where they update the viewer. Nodes are kept in a map keyed by item UUID, which
 * both the job thread and the display thread read and write.
 */
package com.ibm.team.build.internal.ui.listeners;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.impl.BuildDefinitionStatusRecordImpl;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract listener for incoming items changed events from the repository.
 */
public abstract class AbstractBuildDefinitionChangeListener implements ISharedItemChangeListener {

	/**
	 * Maps a build definition's UUID string to its BuildDefinitionQueryNode, typed as Object so
	 * callers must cast. It is concurrent because the job thread and the display thread both use
	 * it.
	 */
	private final Map<String, Object> fItemIdToNodesMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Queue of pending items changed events, processed by the items changed job.
	 */
	private final List<ISharedItemChangeEvent> fEventQueue = new ArrayList<ISharedItemChangeEvent>();
	
	/**
	 * Runs on the display thread through asyncExec. Adds go first, so a definition added and
	 * changed in one batch already has a node when updates are applied.
	 */
	protected void updateControl(HashSet<IItem> itemsToAdd, HashSet<IItem> itemsToRemove, HashSet<IItem> itemsToUpdate) {
		// add new items, remove deleted ones, then update the rest
		addBuildDefinitions(itemsToAdd);
		// Removal only looks up nodes in the map and takes them out of the viewer; the map entries
		// are left as they are.
		removeBuildDefinitions(itemsToRemove);
		updateBuildDefinitions(itemsToUpdate);
	}

	/**
	 * Definitions without a node in the map are skipped. For the rest, the new definition replaces
	 * the node's copy and only the node's labels are refreshed, and only while the viewer's
	 * control is still live.
	 */
	protected void updateBuildDefinitions(HashSet<IItem> itemsToUpdate) {
		List<IBuildDefinition> buildDefinitions = getItemsOfType(itemsToUpdate, IBuildDefinition.class);
		if (!buildDefinitions.isEmpty()) {
			List<BuildDefinitionQueryNode> nodes = new ArrayList<BuildDefinitionQueryNode>();
			for (IBuildDefinition buildDefinition : buildDefinitions) {
				BuildDefinitionQueryNode node = (BuildDefinitionQueryNode) getItemIdToNodesMap().get(buildDefinition.getItemId().getUuidValue());
				if (node != null) {
					node.setBuildDefinition(buildDefinition);
					nodes.add(node);
				}
			}
			if (!nodes.isEmpty()) {
				final StructuredViewer viewer = getViewer();
				if (viewer != null && !viewer.getControl().isDisposed()) {
					viewer.update(nodes.toArray(), null);
				}
			}
		}
	}

	/**
	 * Add the build definitions to the UI
	 * 
	 * @param itemsToAdd
	 */
	protected void addBuildDefinitions(HashSet<IItem> itemsToAdd) {
		List<IBuildDefinition> buildDefinitions = getItemsOfType(itemsToAdd, IBuildDefinition.class);
		if (!buildDefinitions.isEmpty()) {
			List<BuildDefinitionQueryNode> nodes = new ArrayList<BuildDefinitionQueryNode>();
			for (IBuildDefinition buildDefinition : buildDefinitions) {
				// Definitions for which EnterpriseHelper.isEnterpriseDefinition returns true never
				// get a node.
				if (!EnterpriseHelper.isEnterpriseDefinition(buildDefinition)) {
					BuildDefinitionQueryNode definitionQueryNode = addBuildDefinitionToMap(buildDefinition);
					if (definitionQueryNode != null) {
						nodes.add(definitionQueryNode);
					}
				}
			}
			if (!nodes.isEmpty()) {
				// New nodes go under the subclass's getParent object in a single viewer call.
				addNodesToViewer(getParent(), nodes.toArray());
			}
		}
	}

	/**
	 * Returns null when a node for this UUID already exists, so callers add only nodes that are
	 * new. For example, a definition with no entry gets a new node that is stored and returned,
	 * and a second call for it returns null.
	 */
	private BuildDefinitionQueryNode addBuildDefinitionToMap(IBuildDefinition buildDefinition) {
		BuildDefinitionQueryNode definitionQueryNode = null;
		if (getItemIdToNodesMap().get(buildDefinition.getItemId().getUuidValue())  == null) {
			IBuildDefinitionStatusRecord buildDefinitionStatusRecord = getBuildDefinitionStatusRecord(buildDefinition);
			// The definition's origin is cast to ITeamRepository, so it must come from a team
			// repository.
			definitionQueryNode = new BuildDefinitionQueryNode((ITeamRepository) buildDefinition.getOrigin(), 
					buildDefinitionStatusRecord);

			getItemIdToNodesMap().put(buildDefinition.getItemId().getUuidValue(), definitionQueryNode);
		}
		return definitionQueryNode;
	}

	/**
	 * Remove the items from the UI
	 * 
	 * @param itemsToRemove
	 */
	protected void removeBuildDefinitions(HashSet<IItem> itemsToRemove) {
		// The viewer is cast to TreeViewer here, so subclasses using this path must supply a tree
		// viewer.
		List<IBuildDefinition> buildDefinitions = getItemsOfType(itemsToRemove, IBuildDefinition.class);
		if (!buildDefinitions.isEmpty()) {
			List<BuildDefinitionQueryNode> nodes = new ArrayList<BuildDefinitionQueryNode>();
			for (IBuildDefinition buildDefinition : buildDefinitions) {
				Object node = getItemIdToNodesMap().get(buildDefinition.getItemId().getUuidValue());
				if (node != null) {
					nodes.add((BuildDefinitionQueryNode) node);
				}
			}
			if (!nodes.isEmpty()) {
				((TreeViewer) getViewer()).remove(nodes.toArray());
			}
		}
	}

	protected Map<String, Object> getItemIdToNodesMap() {
		return fItemIdToNodesMap;
	}

	protected IBuildDefinitionStatusRecord getBuildDefinitionStatusRecord(IBuildDefinition buildDefinition) {
		// The record holds only the definition; no status is set, so the node starts without
		// status data.
		BuildDefinitionStatusRecordImpl statusRecord = (BuildDefinitionStatusRecordImpl)  DtoFactory.eINSTANCE.createBuildDefinitionStatusRecord();
		statusRecord.setBuildDefinition(buildDefinition);
		return statusRecord;
	}

	protected void filterItemsToAdd(HashSet<IItem> itemsToAdd, IProgressMonitor monitor) {
		List<IBuildDefinition> buildDefinitions = getItemsOfType(itemsToAdd, IBuildDefinition.class);
		if (!buildDefinitions.isEmpty()) {
			for (IBuildDefinition buildDefinition : buildDefinitions) {
				// Only definitions can be rejected here; other item types stay in the set.
				if (!shouldShowDefinition(buildDefinition, monitor)) {
					itemsToAdd.remove(buildDefinition);
				}
			}
		}
	}
	
	protected abstract boolean shouldShowDefinition(IBuildDefinition buildDefinition, IProgressMonitor progressMonitor);

	/**
	 * Only ISharedItemChangeEvent objects are queued; anything else in the list is dropped.
	 */
	public void itemsChanged(List events) {
		synchronized (fEventQueue) {
			for (Object object : events) {
				if (object instanceof ISharedItemChangeEvent) {
					fEventQueue.add((ISharedItemChangeEvent) object);
				}
			}
		}
		// A 100 ms delay lets a burst of events be handled by one job run. Rescheduling a waiting
		// job resets its delay, and a running job runs again once it is done.
		fItemsChangedJob.schedule(100);
	}

	/**
	 * Runs on the job thread. An event with a null before state counts as an add. Otherwise a null
	 * after state counts as a remove, and anything else as an update. An event with both states
	 * null is treated as an add.
	 */
	protected void handleItemsChanged(List events, IProgressMonitor monitor) {
		final HashSet<IItem> itemsToAdd = new LinkedHashSet<IItem>();
		final HashSet<IItem> itemsToRemove = new LinkedHashSet<IItem>();
		final HashSet<IItem> itemsToUpdate = new LinkedHashSet<IItem>();
		
		for (Object object : events) {
			ISharedItemChangeEvent event = (ISharedItemChangeEvent) object;
			IItem sharedItem = event.getSharedItem();

			// UI changing of the states
			if (event.getBeforeState() == null) {
				// adding item
				itemsToAdd.add(sharedItem);
			}
			else
				if (event.getAfterState() == null) {
					// removing item
					itemsToRemove.add(sharedItem);
				}
				else {
					// notify item changed
					itemsToUpdate.add(sharedItem);
				}
		}
		// Filtering happens before the map checks so that definitions the subclass rejects are
		// never put in the map.
		filterItemsToAdd(itemsToAdd, monitor);

		if (itemsToAdd.size() > 0) {
			List<IBuildDefinition> buildDefinitions = getItemsOfType(itemsToAdd, IBuildDefinition.class);
			for (IBuildDefinition buildDefinition : buildDefinitions) {
				// A definition that already has a node is dropped from the add set so it is not
				// shown twice.
				Object node = getItemIdToNodesMap().get(buildDefinition.getItemId().getUuidValue());
				if (node == null) {
					// a new definition with ancestor folders is only placed in the map, not shown;
					// on failure it is handled the same way
					try {
						ITeamBuildClient client = (ITeamBuildClient) ((ITeamRepository) buildDefinition.getOrigin()).getClientLibrary(ITeamBuildClient.class);
						// This repository call may block, which is why it runs here on the job
						// thread and not inside the UI runnable.
						IBuildItemNamePair[] ancestorFolders = client.getAncestorFolders(buildDefinition, null);
						// Definitions inside folders get a map entry so later updates can find
						// them, but they are not added under the parent.
						if (ancestorFolders.length > 0) {
							addBuildDefinitionToMap(buildDefinition);
							itemsToAdd.remove(buildDefinition);
						}
					} catch (Exception e) {
						// If the ancestor lookup fails, the definition is logged and handled as if
						// it were inside a folder.
						BuildUIPlugin.log(e);
						addBuildDefinitionToMap(buildDefinition);
						itemsToAdd.remove(buildDefinition);
					}
				} else {
					itemsToAdd.remove(buildDefinition);	
				}
			}
		}

		// Don't execute any runnable unless there is something to change!
		int size = itemsToAdd.size() + itemsToRemove.size() + itemsToUpdate.size();
		// The sets are not touched on this thread after the runnable is posted, so the display
		// thread can use them directly.
		if (size > 0) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					updateControl(itemsToAdd, itemsToRemove, itemsToUpdate);
				}
			});
		}
	}
	
	/**
	 * Return the items of a particular type from the set of items.
	 * 
	 * @param <T>
	 * @param items
	 * @param itemType
	 * @return List<T> of items of the specified item type T.
	 */
	protected <T extends IItem> List<T> getItemsOfType(Set<IItem> items, Class<T> itemType) {
		List<T> typedItems = new ArrayList<T>();
		for (IItem item : items) {
			// isInstance is false for null and for other types, so those items are skipped.
			if (itemType.isInstance(item)) {
				typedItems.add(itemType.cast(item));
			}
		}
		return typedItems;
	}

	protected abstract void removeNodesFromViewer(Object parent, Object[] elements);
	protected abstract void addNodesToViewer(Object parent, Object[] elements);
	
	public abstract StructuredViewer getViewer();
	
	/**
	 * The object that addBuildDefinitions passes as the parent of newly added nodes.
	 */
	protected abstract Object getParent();
	
	protected abstract IProjectAreaHandle getProjectAreaHandle();
	
	/**
	 * setSystem(true) hides the job from the progress UI.
	 */
	private final Job fItemsChangedJob = new Job(Messages.BuildDomainItemChangeListener_JOB_LABEL) {

		{ setSystem(true); }

		protected IStatus run(IProgressMonitor monitor) {
			// we copy the event queue to prevent concurrent modifications
			// while we process the events
			List<ISharedItemChangeEvent> events;

			// The queue is copied and cleared under the same lock itemsChanged uses, so events
			// that arrive during processing wait for the next run.
			synchronized (fEventQueue) {
				events = new ArrayList<ISharedItemChangeEvent>(fEventQueue);
				fEventQueue.clear();
			}
			// Events are processed outside the lock, so itemsChanged is not blocked while the
			// repository and subclass calls run.
			handleItemsChanged(events, monitor);
			return Status.OK_STATUS;
		}

	};
}
