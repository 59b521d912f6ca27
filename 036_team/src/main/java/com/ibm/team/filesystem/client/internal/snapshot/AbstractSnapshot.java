/*
 * Provides the comparison, path resolution and per-component lookup shared by snapshots, all built
 * on the subclass's getContexts map from component id to item context. compareTo pairs the two
 * snapshots' maps by component: a component present on only one side is recorded whole, and a
 * component present on both has its change-set eras compared. resolve groups the requested
 * versionables by component so that each context resolves its whole batch in one call. The
 * listener and refresh methods do nothing at this level.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.EraSyncReport;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetDiff;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Abstract super class for the snapshot interface to cross-era operations.
 * Contains behavior that is shared by all or many snapshot implementations.
 * 
 */
public abstract class AbstractSnapshot implements ISnapshot {

	public SnapshotSyncReport compareTo(ISnapshot other, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Progress is split as 20 units for each side's contexts and 40 for the per-component
		// loop.
		Map<ItemId<IComponent>, IItemContext> otherContexts = other.getContexts(progress.newChild(20));
		Map<ItemId<IComponent>, IItemContext> localContexts = getContexts(progress.newChild(20));
		// The union of both key sets means each component is visited exactly once, whichever side
		// it comes from.
		Set<ItemId<IComponent>> allComponents = NewCollection.hashSet();
		allComponents.addAll(otherContexts.keySet());
		allComponents.addAll(localContexts.keySet());
		Set<ItemId<IComponent>> incomingComponents = NewCollection.hashSet();
		Set<ItemId<IComponent>> outgoingComponents = NewCollection.hashSet();
		Map<ItemId<IComponent>, ComponentSyncReportFragment> incomingFragments = NewCollection.hashMap();
		Map<ItemId<IComponent>, ComponentSyncReportFragment> outgoingFragments = NewCollection.hashMap();
		// Each component gets one unit of the loop, and that unit is split 25/25/50 between
		// fetching the two eras and comparing them.
		SubMonitor loopProgress = progress.newChild(40).setWorkRemaining(allComponents.size());
		for (ItemId<IComponent> next : allComponents) {
			SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
			IItemContext localContext = localContexts.get(next);
			// A component known only to the other snapshot is incoming as a whole and needs no era
			// comparison. For example, with other = {A, B} and local = {B}, A lands here and only
			// B is compared.
			if (localContext == null) {
				incomingComponents.add(next);
				continue;
			}
			IItemContext otherContext = otherContexts.get(next);
			// A component known only locally is outgoing as a whole.
			if (otherContext == null) {
				outgoingComponents.add(next);
				continue;
			}
			EraDescriptor localChangeSets = localContext.getChangeSets(iterationProgress.newChild(25));
			EraDescriptor remoteChangeSets = otherContext.getChangeSets(iterationProgress.newChild(25));
			// The local era is compared against the remote one, and the incoming and outgoing
			// halves of the result are stored under the same component key.
			EraSyncReport syncReport = localChangeSets.compare(remoteChangeSets, iterationProgress.newChild(50));
			incomingFragments.put(next, ComponentSyncReportFragment.createFrom(syncReport.getIncoming()));
			outgoingFragments.put(next, ComponentSyncReportFragment.createFrom(syncReport.getOutgoing()));
		}
		// incomingComponents is passed as the first set and an empty set as the second, so the
		// component-level diff only ever lists components present on just the other side.
		SnapshotSyncReportFragment incoming = new SnapshotSyncReportFragment(
				SetDiff.create(incomingComponents, Collections.<ItemId<IComponent>> emptySet()),
				incomingFragments, Collections.emptyMap());
		SnapshotSyncReportFragment outgoing = new SnapshotSyncReportFragment(
				SetDiff.create(outgoingComponents, Collections.<ItemId<IComponent>> emptySet()),
				outgoingFragments, Collections.emptyMap());
		return new SnapshotSyncReport(incoming, outgoing);
	}

	public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Contexts take 20 units, and the rest is reset below to one unit per requested item.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		Map<ItemId<IComponent>, IItemContext> contexts = getContexts(progress.newChild(20));
		
		Map<ItemId<IComponent>, List<ItemId<IVersionable>>> itemsByComponent = new HashMap<ItemId<IComponent>, List<ItemId<IVersionable>>>();
		
		progress.setWorkRemaining(unresolved.size());
		for (SiloedItemId<IVersionable> next : unresolved) {
			ItemId<IComponent> component = next.getComponent();
			// Items are bucketed per component so that each context receives a single batched
			// resolve call.
			if (contexts.containsKey(component)) {
				CollectionUtil.addToMapOfLists(itemsByComponent, component, next.getItemId());
			} else {
				progress.worked(1);
				// If the component has no context in this snapshot, the item gets a path built
				// from an empty segment list with the flag false, and nothing is queried.
				result.put(next, VersionablePath.create(Collections.emptyList(), next, false));
			}
		}
		// Only components that have both a context and at least one requested item reach
		// nextContext.resolve.
		for (ItemId<IComponent> nextComponent : contexts.keySet()) {
			IItemContext nextContext = contexts.get(nextComponent);
			List<ItemId<IVersionable>> versionables = itemsByComponent.get(nextComponent);
			if (versionables == null) {
				continue;
			}
			// The child monitor is sized by the batch length, which matches the one unit per item
			// reserved by setWorkRemaining.
			Map<ItemId<IVersionable>, VersionablePath> paths = nextContext.resolve(versionables, progress.newChild(versionables.size()));
			for (Map.Entry<ItemId<IVersionable>, VersionablePath> nextEntry : paths.entrySet()) {
				// The context answers with plain item ids, so each one is re-wrapped with its
				// component to match the input keys. Items the context leaves out of its answer
				// are absent from the result.
				result.put(SiloedItemId.create(nextEntry.getKey(), nextComponent), nextEntry.getValue());
			}
		}
		return result;
	}


	public IItemContext getContextFor(ItemId<IComponent> componentId,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The whole contexts map is built on every call, even though only one entry is needed.
		Map<ItemId<IComponent>, IItemContext> contexts = getContexts(monitor);
		if (contexts.containsKey(componentId)) {
			return contexts.get(componentId);
		}
		// A component missing from the snapshot gets the context of an empty namespace rather than
		// null from the map. That context is obtained with a null monitor.
		return EmptyNamespace.create(getRepository(), componentId).getContext(null);
	}

	/**
	 * These are no-ops here, so a snapshot that relies on them never notifies listeners and never
	 * reloads its contents.
	 */
	public void addChangeListener(IChangeListener changeListener) {}

	public void removeChangeListener(IChangeListener changeListener) {}

	public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {}

}
