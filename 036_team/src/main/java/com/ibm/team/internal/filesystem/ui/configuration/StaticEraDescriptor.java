/*
 * Describes one fixed, non-live era of a change history and answers questions about it:
 * deliveries, root folder, children, paths and earlier eras. History descriptors and roots are
 * computed through the shared EraCache, keyed by a HistoryDescriptorFunction or EraRootComputer
 * over the change history, so repeated lookups can skip repository round trips. Earlier eras are
 * reached by following each descriptor's previousHistory until it is null, which yields an empty
 * era. Equality and hashing go by the history's era identifier.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IChangeHistoryDescriptor;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public final class StaticEraDescriptor extends EraDescriptor {
	private IChangeHistory changeHistory;

	public StaticEraDescriptor(IChangeHistory changeHistory) {
		// Only non-live histories are accepted, since the era described must not change.
		if (changeHistory.isLive()) throw new IllegalArgumentException();
		this.changeHistory = changeHistory;
	}

	@Override
	protected IRemoteFunction<ItemId<IFolder>> getRootComputer() {
		return new EraRootComputer(changeHistory);
	}

	@Override
	public ITeamRepository getRepository() {
		return changeHistory.teamRepository();
	}

	@Override
	public IChangeHistory getChangeHistory() {
		return changeHistory;
	}

	@Override
	protected List<EraDescriptor> doGetPreviousEras(int entryCount, IProgressMonitor monitor) throws TeamRepositoryException {
		LinkedList<EraDescriptor> result = new LinkedList<EraDescriptor>();
		EraDescriptor current = this;
		int found = 0;
		//Walk back through the eras whose history descriptors are already in the EraCache, avoiding a roundtrip.
		while (!current.isEmpty() && (found < entryCount)) {
			IChangeHistoryDescriptor descriptor = EraCache.getDefault().getCachedValue(
					new HistoryDescriptorFunction(current.getChangeHistory()));
			if (descriptor == null) break;
			found += descriptor.recent().size();
			result.addFirst(current);
			current = getPreviousEraFromHistoryDescriptor(descriptor);
		}
		//We found a gap; fetch the history descriptors from the first uncached era in one call.
		if (!current.isEmpty()) {
			int remain = entryCount - found;
			// Enough entries were already found from the cache, so nothing is fetched.
			if (remain <= 0) return result;
			IChangeHistory changeHistory = current.getChangeHistory();
			List<IChangeHistoryDescriptor> descriptors = changeHistory.getHistoryDescriptors(entryCount, true, monitor);
			//Now we have to iterate over them, caching them as we go, and then constructing the EraDescriptors themselves.
			EraDescriptor currentEra = current;
			// The list is walked from its end. Its last descriptor is paired with the first
			// uncached era, and each earlier descriptor with the era named as previous by the one
			// after it. Each pair is cached before the era is prepended.
			for (ListIterator<IChangeHistoryDescriptor> iter = descriptors.listIterator(descriptors.size()); iter.hasPrevious();) {
				IChangeHistoryDescriptor previous = iter.previous();
				EraCache.getDefault().addToCache(new HistoryDescriptorFunction(currentEra.getChangeHistory()), previous);
				result.addFirst(currentEra);
				currentEra = getPreviousEraFromHistoryDescriptor(previous);
			}
		}
		return result;
	}

	@Override
	public boolean isEmpty() {
		// A static era is never empty; the empty era is a separate descriptor made by
		// createEmptyEra.
		return false;
	}

	@Override
	public List<DeliveryInfo> getDeliveries(IProgressMonitor monitor) throws TeamRepositoryException {
		OperationManager.checkCanceled(monitor);
		// Goes through the EraCache, so repeated calls for this history reuse one descriptor.
		IChangeHistoryDescriptor descriptor = EraCache.getDefault().compute(
				new HistoryDescriptorFunction(changeHistory), false, monitor);
		return DeliveryInfo.createFromChangeHistory(descriptor.recent());
	}

	@Override
	public EraDescriptor getPreviousEra(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		OperationManager.checkCanceled(monitor);
		IChangeHistoryDescriptor descriptor = EraCache.getDefault().compute(
				new HistoryDescriptorFunction(changeHistory), false, progress);
		return getPreviousEraFromHistoryDescriptor(descriptor);
	}

	private EraDescriptor getPreviousEraFromHistoryDescriptor(IChangeHistoryDescriptor descriptor) throws TeamRepositoryException {
		IChangeHistory previous = descriptor.previousHistory();
		// A null previous history marks the oldest era. The empty era returned here stops the
		// walks in doGetPreviousEras.
		if (previous == null) return createEmptyEra(getRepository(), getComponent());
		return createStaticDescriptor(previous);
	}

	@Override
	public ItemId<IComponent> getComponent() {
		return ConnectionUtil.getComponent(changeHistory);
	}

	@Override
	public int hashCode() {
		// Hashes the era identifier, matching equals, so two descriptors over different history
		// objects for the same era are equal.
		return changeHistory.getEraIdentifier().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		StaticEraDescriptor other = (StaticEraDescriptor) obj;
		return changeHistory.getEraIdentifier().equals(
				other.getChangeHistory().getEraIdentifier());
	}

	@Override
	public Map<ItemId<IChangeSet>, StateId<IChangeSet>> getActiveChangeSetStates() {
		// A static era has no active change sets.
		return Collections.emptyMap();
	}

	@Override
	protected Map<String, ItemId<IVersionable>> doFetchChildren(ItemId<IFolder> handle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			return ItemLists.mapOfHandlesToMapOfIds(changeHistory.configuration().childEntries(
					(IFolderHandle) handle.toHandle(), monitor));
		} catch (ItemNotFoundException e) {
			return Collections.emptyMap();
		}
	}

	@Override
	public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IChangeHistory changeHistory = this.changeHistory;
		return getDeliveryInfo(changeHistory, item, maxResults, monitor);
	}

	@Override
	public ItemId<IFolder> getRoot(IProgressMonitor monitor) throws TeamRepositoryException {
		// The root folder is cached per history through EraRootComputer, which is the same
		// computer getRootComputer hands out.
		return EraCache.getDefault().compute(new EraRootComputer(changeHistory), false, monitor);
	}

	@Override
	public String toString() {
		return new StringBuilder("StaticEraDescriptor(").append(changeHistory.getEraIdentifier().getUuidValue()).append(")").toString();
	}

	@Override
	protected Map<ItemId<IVersionable>, VersionablePath> doResolve(Collection<ItemId<IVersionable>> versionables,
			IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			IConfiguration config = changeHistory.configuration();
			return ConnectionUtil.resolvePaths(config, versionables, monitor);
		} catch (ItemNotFoundException e) {
			return Collections.emptyMap();
		}
	}
}
