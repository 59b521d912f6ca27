/*
 * Describes one slice of a component's history: the window [startRange, startRange +
 * numChangeSets) of a shared delivery list, stacked on a previous era. Queries for folder
 * children, path resolution and change sets touching an item first get the previous era's answer,
 * then apply this era's change sets, fetched through EraCache, on top of it. The chain of eras
 * ends in an EmptyEraDescriptor, which createDescriptor supplies when no previous era is given.
 * The window is a subList view, so several descriptors can share one list without copying it.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;

import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRemoteFunction;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ClientEraDescriptor extends EraDescriptor {
	
	/**
	 * The whole delivery list, possibly shared with other descriptors; only the window set by
	 * startRange and numChangeSets belongs to this era.
	 */
	private List<DeliveryInfo> changeSets;
	private int startRange;
	private int numChangeSets;
	private EraDescriptor previousEra;
	/**
	 * Zero means the hash has not been computed yet.
	 */
	private int cachedHashCode;
	
	private Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeSets;
	
	private ITeamRepository repository;

	private ItemId<IComponent> component;

	private IRemoteFunction<ItemId<IFolder>> rootComputer;

	/**
	 * Rejects a null previous era, delivery list, active map or component, and an empty delivery
	 * list; the repository and root computer may be null. The list and map are kept as references,
	 * so later changes to them by the caller are seen here.
	 */
	public ClientEraDescriptor(ITeamRepository repository, EraDescriptor previousEra, List<DeliveryInfo> changeSets, Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeSets, int startRange, int numChangeSets, ItemId<IComponent> component, IRemoteFunction<ItemId<IFolder>> rootComputer) {
		if (previousEra == null || changeSets == null || activeChangeSets == null || component == null) {
			throw new IllegalArgumentException(""); //$NON-NLS-1$
		}
		if (changeSets.isEmpty()) {
			throw new IllegalArgumentException("CachedEraDescriptor must contain at least one change set");
		}
		if (!changeSets.isEmpty() && !(changeSets.iterator().next() instanceof DeliveryInfo)) {
			throw new IllegalArgumentException("expecting a list of DeliveryInfo");
		}
		
		this.previousEra = previousEra;
		this.changeSets = changeSets;
		this.activeChangeSets = activeChangeSets;
		this.repository = repository;
		this.startRange = startRange;
		this.numChangeSets = numChangeSets;
		this.component = component;
		this.rootComputer = rootComputer;
	}
	
	@Override
    protected IRemoteFunction<ItemId<IFolder>> getRootComputer() {
    	return rootComputer;
    }
	
	@Override
	public ITeamRepository getRepository() {
		return repository;
	}

	@Override
	public boolean isEmpty() {
		// Empty only if this delivery list is empty and every earlier era down the chain is empty
		// too.
		if (!changeSets.isEmpty()) {
			return false;
		}
		if (previousEra == null) {
			return true;
		}
		return previousEra.isEmpty();
	}
	
	@Override
	public IChangeHistory getChangeHistory() {
		return null;
	}

	/**
	 * Sums element hashes, so order does not matter: hashes 3 and 5 give 8 either way. Overflow
	 * wraps as int arithmetic does.
	 */
	private static int computeCollectionHashcode(Collection<?> toCompute) {
		int hash = 0;
		Iterator<?> iter = toCompute.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			hash += next.hashCode();
		}
		return hash;
	}
	
	/**
	 * With equal sizes, finding every key of the first map in the second with an equal value means
	 * both hold the same entries.
	 */
	private static <K,V> boolean mapsEqual(Map<K, V> list1, Map<K, V> list2) {
		if (list1.size() != list2.size()) {
			return false;
		}
		for (Iterator iterator = list1.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<K, V> next = (Map.Entry<K, V>)iterator.next();
			V list2Value = list2.get(next.getKey());
			if (list2Value == null) {
				return false;
			}
			if (!list2Value.equals(next.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares position by position, so the same deliveries in another order are unequal.
	 */
	private static boolean listsEqual(List<?> list1, List<?> list2) {
		if (list1.size() != list2.size()) {
			return false;
		}
		Iterator<?> iter2 = list2.iterator();
		Iterator<?> iter = list1.iterator();
		while (iter.hasNext()) {
			Object next1 = iter.next();
			Object next2 = iter2.next();
			if (!next1.equals(next2)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Mixes the window bounds, the windowed deliveries, the active states and the previous
		// era's hash (which recurses down the chain) with the multiplier 31, then caches the
		// result. For startRange 2 and numChangeSets 3 the first steps give 31*1+2 = 33, then
		// 31*33+3 = 1026.
		if (cachedHashCode == 0) {
			int result = 1;
			result = 31 * result + startRange;
			result = 31 * result + numChangeSets;
			result = 31 * result + ClientEraDescriptor.computeCollectionHashcode(privateGetDeliveries());
			result = 31 * result + ClientEraDescriptor.computeCollectionHashcode(activeChangeSets.values());
			result = 31 * result + ((previousEra == null) ? 0 : previousEra.hashCode());
			cachedHashCode = result;
		}
		return cachedHashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClientEraDescriptor other = (ClientEraDescriptor) obj;
		// Only the windowed deliveries are compared, not the whole shared list; the component,
		// repository and root computer take no part in equality.
		if (!ClientEraDescriptor.listsEqual(privateGetDeliveries(), other.privateGetDeliveries())) {
			return false;
		}
		if (numChangeSets != other.numChangeSets) {
			return false;
		}
		if (startRange != other.startRange) {
			return false;
		}
		if (!ClientEraDescriptor.mapsEqual(activeChangeSets,other.activeChangeSets)) {
			return false;
		}
		if (previousEra == null) {
			if (other.previousEra != null) {
				return false;
			}
		} else if (!previousEra.equals(other.previousEra)) {
			return false;
		}
		return true;
	}

	@Override
	public EraDescriptor getPreviousEra(IProgressMonitor monitor) throws TeamRepositoryException {
		return previousEra;
	}

	@Override
	public Map<ItemId<IChangeSet>, StateId<IChangeSet>> getActiveChangeSetStates() {
		return activeChangeSets;
	}

	@Override
	public EraDescriptor discardLast(int changeSetsToDiscard, IProgressMonitor monitor) throws TeamRepositoryException {
		// Dropping fewer change sets than this era holds shrinks the window from its end; dropping
		// as many or more is left to the superclass. With startRange 2, numChangeSets 5 and 2 to
		// drop, subList(5, 7) is removed and the new descriptor covers indices 2 to 4 with length
		// 3.
		if (changeSetsToDiscard == 0) {
			return this;
		}
		if (changeSetsToDiscard < numChangeSets) {
			Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeSets = getActiveChangeSetStates();
			List<DeliveryInfo> toRemoveList = changeSets.subList(startRange + numChangeSets - changeSetsToDiscard, startRange + numChangeSets);
			if (!activeChangeSets.isEmpty()) {
				// Works on a copy so this descriptor's own active map stays as it is.
				Map<ItemId<IChangeSet>, StateId<IChangeSet>> newActiveChangeSets = NewCollection.hashMap();
				newActiveChangeSets.putAll(activeChangeSets);
				for (DeliveryInfo toRemove : toRemoveList) {
					newActiveChangeSets.remove(toRemove.getChangeSet());
				}
				activeChangeSets = newActiveChangeSets;
			}
			if (activeChangeSets.isEmpty()) {
				// An emptied map is replaced by the shared immutable empty map.
				activeChangeSets = Collections.emptyMap();
			}
			return createDescriptor(getRepository(), previousEra, changeSets, activeChangeSets, startRange, numChangeSets - changeSetsToDiscard, getComponent(), rootComputer);
		}
		return super.discardLast(changeSetsToDiscard, monitor);
	}

	@Override
	protected List<EraDescriptor> doGetPreviousEras(int entryCount, IProgressMonitor monitor) throws TeamRepositoryException {
		// Only the entries this era cannot cover are requested from the previous era, and this era
		// is appended last, so the list runs oldest first. With entryCount 10 and 4 change sets
		// the previous era is asked for 6; with entryCount 3 it is not asked.
		int remain = entryCount - numChangeSets;
		ArrayList<EraDescriptor> result = new ArrayList<EraDescriptor>();
		if (remain > 0) {
			result.addAll(previousEra.getPreviousEras(remain, monitor));
		}
		result.add(this);
		return result;
	}
	
	/**
	 * Window view used by equals and hashCode.
	 */
	private List<DeliveryInfo> privateGetDeliveries() {
		return changeSets.subList(startRange, startRange + numChangeSets);
	}
	
	@Override
	public List<DeliveryInfo> getDeliveries(IProgressMonitor monitor) throws TeamRepositoryException {
		return changeSets.subList(startRange, startRange + numChangeSets);
	}
	
	@Override
	public ItemId<IComponent> getComponent() {
		return component;
	}

	@Override
	protected Map<String, ItemId<IVersionable>> doFetchChildren(ItemId<IFolder> handle, IProgressMonitor monitor) throws TeamRepositoryException {

		// Progress is split evenly between the previous era's children and this era's parent
		// computer.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		Map<String, ItemId<IVersionable>> previousResult = previousEra.fetchChildren(handle, progress.newChild(50));
		ParentComputer parentComputer = EraCache.getDefault().fetchParentComputer(this, progress.newChild(50));
		
		// for each item in the list, see if it has a new parent in the current era
		Map<ItemId<IVersionable>, String> childNames = NewCollection.hashMap();
		for (Map.Entry<String, ItemId<IVersionable>> next : previousResult.entrySet()) {
			ItemId<IVersionable> nextVersionable = next.getValue();
			// A child whose parent changed in this era is kept only if its new parent is still
			// this folder, under its new name; children moved elsewhere drop out.
			if (parentComputer.hasChanged(nextVersionable)) {
				ItemId<IFolder> newParent = parentComputer.getParent(nextVersionable);
				if (newParent.equals(handle)) {
					// This is a move into the current directory
					String newName = parentComputer.getName(nextVersionable);
					childNames.put(next.getValue(), newName);
				}

				
			} else {
				childNames.put(next.getValue(), next.getKey());
			}
		}
		
		// Items that got this folder as parent during this era are added; keying by id means a
		// child already listed is updated, not duplicated.
		List<ItemId<IVersionable>> newChildren = parentComputer.getChildren(handle);
		for (ItemId<IVersionable> nextChild : newChildren) {
			// this is a new child which does not appear in the list
			String newName = parentComputer.getName(nextChild);
			childNames.put(nextChild, newName);
		}
		
		// childNames maps itemid to childname.
		
		Map<String, ItemId<IVersionable>> result = NewCollection.hashMap();
		// Turns id to name into name to id; if two ids carry the same name, whichever comes later
		// in map iteration wins.
		for (Map.Entry<ItemId<IVersionable>, String> next : childNames.entrySet()) {
			result.put(next.getValue(), next.getKey());
		}
		
		return result;
	}
	
	public static EraDescriptor createDescriptor(ITeamRepository repository, EraDescriptor previous, List<DeliveryInfo> changeSets, Map<ItemId<IChangeSet>, StateId<IChangeSet>> activeChangeSets, int rangeStart, int rangeLength, ItemId<IComponent> component, IRemoteFunction<ItemId<IFolder>> rootComputer) {
		// A null previous era becomes an empty era for the component, ending the chain. An empty
		// delivery list returns the previous era itself, since the constructor rejects empty
		// lists.
		if (previous == null) {
			previous = new EmptyEraDescriptor(repository, component);
		}
		
		if (changeSets.isEmpty()) {
			return previous;
		}
		
		return new ClientEraDescriptor(repository, previous, changeSets, activeChangeSets, rangeStart, rangeLength, component, rootComputer);
	}

	@Override
	public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// A zero quota stops the recursion; it happens when a later era already filled maxResults.
		if (maxResults == 0) {
			return Collections.emptyList();
		}
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<DeliveryInfo> deliveries = getDeliveries(progress.newChild(30));
		List<IChangeSet> changeSets = EraCache.getDefault().fetchChangeSets(this, progress.newChild(30));
		
		// Change sets that could not be fetched arrive as null and are left out, so their
		// deliveries find no entry below and are skipped.
		Map<ItemId<IChangeSet>, IChangeSet> changeSetMap = NewCollection.hashMap();
		for (IChangeSet next : changeSets) {
			if (next != null) {
				changeSetMap.put(new ItemId<IChangeSet>(next), next);
			}
		}

		ArrayList<DeliveryInfo> reversedResult = NewCollection.arrayList();
		ArrayList<DeliveryInfo> reversedDeliveries = NewCollection.arrayList(deliveries.size());
		reversedDeliveries.addAll(deliveries);
		Collections.reverse(reversedDeliveries);

		// Walks newest first so that, when maxResults cuts the search short, the most recent
		// matches are the ones kept.
		for (DeliveryInfo next : reversedDeliveries) {
			if (reversedResult.size() >= maxResults) {
				break;
			}
			IChangeSet changeSet = changeSetMap.get(next.getChangeSet());
			if (changeSet != null) {
				IChange change = ChangeSetUtil.getChangeFor(changeSet, item);
				if (change != null) {
					reversedResult.add(next);
				}						
			}			
		}
		
		// The previous era gets the remaining quota: with maxResults 3 and 2 matches here it is
		// asked for 1. Its results come first and this era's matches are reversed back, so the
		// list runs oldest first.
		List<DeliveryInfo> previousResults = previousEra.findChangeSetsAffecting(item, maxResults - reversedResult.size(), progress.newChild(40));
		ArrayList<DeliveryInfo> result = NewCollection.arrayList();
		result.addAll(previousResults);
		Collections.reverse(reversedResult);
		result.addAll(reversedResult);
		return result;
	}
	
	@Override
    public ItemId<IFolder> getRoot(IProgressMonitor monitor) throws TeamRepositoryException {
	    // The root is computed through the shared EraCache rather than by calling the root
	    // computer directly.
	    return EraCache.getDefault().compute(rootComputer, false, monitor);
    }
	
	
	@Override
	protected Map<ItemId<IVersionable>, VersionablePath> doResolve(Collection<ItemId<IVersionable>> versionables, IProgressMonitor monitor) throws TeamRepositoryException {
		// Merges this era's change sets into one net configuration change and resolves the
		// requested items through it; whatever the change does not place is resolved by the
		// previous era. The work runs in four progress quarters.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Path resolution works on ids tied to a component, so ids are siloed with this era's
		// component here and unsiloed again below.
		List<SiloedItemId<IVersionable>> siloed = ItemLists.makeSiloed(versionables, component);
		// Adapter from the siloed resolver interface to previousEra.resolve, which takes plain ids
		// and returns plain keys that are siloed again.
		IPathResolver previousResolver = new IPathResolver() {			
			@Override
			public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
				List<ItemId<IVersionable>> unsiloed = ItemLists.unSilo(unresolved, component);
				Map<ItemId<IVersionable>, VersionablePath> resolved = previousEra.resolve(unsiloed, monitor);
				Map<SiloedItemId<IVersionable>, VersionablePath> result = createSiloedMap(resolved);
				return result;
			}
		};
		List<IChangeSet> changeSetList = EraCache.getDefault().fetchChangeSets(this, progress.newChild(25));
		ConfigurationChange netChange = ConfigurationChangeFactory.createChange(getRepository(), changeSetList, progress.newChild(25));
		ResolvedConfigurationChangePaths paths = ResolvedConfigurationChangePaths.resolve(previousResolver, netChange, progress.newChild(25));
		Map<SiloedItemId<IVersionable>, VersionablePath> resolved = paths.getPathResolver(false).resolve(siloed, progress.newChild(25));
		Map<ItemId<IVersionable>, VersionablePath> result = new HashMap<ItemId<IVersionable>, VersionablePath>();
		for (SiloedItemId<IVersionable> next : resolved.keySet()) {
			result.put(next.getItemId(), resolved.get(next));
		}
		return result;
	}
	
	/**
	 * Re-keys each resolved path under this era's component; the paths themselves are unchanged.
	 */
	private Map<SiloedItemId<IVersionable>, VersionablePath> createSiloedMap(Map<ItemId<IVersionable>, VersionablePath> resolved) {
		Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		for (ItemId<IVersionable> next : resolved.keySet()) {
			VersionablePath nextPath = resolved.get(next);
			result.put(SiloedItemId.create(next, component), nextPath);
		}
		return result;
	}
}
