/*
 * Reduces history entries to the pieces needed to compare or synchronize two states.
 * getTwoHistoryEntries turns a selection into an ordered pair of entries. compareEntries, and
 * compareWithPrevious through it, resolve a namespace for each side and build a snapshot compare
 * input from them; a side without a snapshot gets an empty namespace for the same repository and
 * component. syncEntries compares the change-set era descriptors of two entries. Each public
 * method splits its monitor into fixed SubMonitor shares.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.EraSyncReport;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.SnapshotCompareInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class HistoryEntryUtil {
	
	/**
	 * Returns a two-element array with the entry that compares greater at index 0 and the lesser
	 * at index 1. A single selected element gives the same entry twice, and exactly two elements
	 * are taken as given. Any other count scans for the least and greatest entries. In the one-
	 * and two-element cases elements are cast directly, so a non-entry throws ClassCastException.
	 */
	public static IHistoryEntry[] getTwoHistoryEntries(IStructuredSelection ss) {
		IHistoryEntry[] entries = new IHistoryEntry[2];
		IHistoryEntry entry1, entry2;
		if (ss.size() == 1) {
			entry1 = (IHistoryEntry) ss.getFirstElement();
			entry2 = entry1;
		} else if (ss.size() != 2) {
			
			IItemContext snapshotProvider = null;

			IHistoryEntry earliest = null;
			IHistoryEntry latest = null;
			for (Iterator iter = ss.iterator(); iter.hasNext();) {
				Object next = iter.next();
				if (next instanceof IHistoryEntry) {
					IHistoryEntry entry = (IHistoryEntry) next;
					// snapshotProvider is read only as a marker that the bounds are not yet
					// seeded, so the first entry found becomes both earliest and latest.
					if (snapshotProvider == null) {
						snapshotProvider = entry.getDynamicContext();
						earliest = entry;
						latest = entry;
					} else {
						if (entry.compareTo(earliest) < 0)
							earliest = entry;
						if (entry.compareTo(latest) > 0)
							latest = entry;
					}
				}
			}
			entry1 = earliest;
			entry2 = latest;
		} else {
			Object[] sel = ss.toArray(); 
			entry1 = (IHistoryEntry) sel[0];
			entry2 = (IHistoryEntry) sel[1];
		}
		// When entry1 compares greater, the order is [entry1, entry2]; otherwise it is swapped, so
		// on a tie entry2 goes first, and for a single selection both slots hold the same entry.
		if (entry1.compareTo(entry2) > 0) {
			entries[0] = entry1;
			entries[1] = entry2;
		} else {
			entries[0] = entry2;
			entries[1] = entry1;
		}
		return entries;
	}

	/**
	 * Progress is split 30 to find the previous entry and 70 to compare; the previous entry is
	 * passed as the earlier side, and getNamespace accepts a null entry.
	 */
	public static StructuralChangesViewInput compareWithPrevious(IHistoryEntry entry, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IHistoryEntry previous = entry.getPrevious(progress.newChild(30));
		return compareEntries(entry, previous, progress.newChild(70));
		
	}

	/**
	 * Each side's namespace is resolved with the other entry available as a fallback source of
	 * repository and component. If either side cannot be resolved, null is returned instead of a
	 * compare input, so callers must handle null.
	 */
	public static StructuralChangesViewInput compareEntries(IHistoryEntry later, IHistoryEntry earlier, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ItemNamespace namespace1 = getNamespace(later, earlier, progress.newChild(50));
		ItemNamespace namespace2 = getNamespace(earlier, later, progress.newChild(50));
		if (namespace1 == null || namespace2 == null) {
			return null;
		}
		return SnapshotCompareInput.create(namespace1, namespace2);
	}

	/**
	 * Uses the entry's static namespace unless the entry is null, or its dynamic namespace is a
	 * repository namespace and it has no snapshot. Note the precedence: entry == null ||
	 * (repository namespace && no snapshot). In those cases an empty namespace for the same
	 * repository and component is built instead.
	 */
	private static ItemNamespace getNamespace(IHistoryEntry entry, IHistoryEntry otherEntry, IProgressMonitor monitor) throws TeamRepositoryException {
		Object result = null;
		
		if (entry == null || (entry.getDynamicContext().getNamespace() instanceof RepositoryNamespace) && !entry.hasSnapshot()) {
			
			ITeamRepository repo = null;
			ItemId<IComponent> component = null;
			
			// Repository and component are looked for in order: the other entry's namespace when
			// it is not a repository namespace, then this entry's change set, then the other
			// entry's change set. If none of them supplies both, result stays null.
			ItemNamespace earlierNamespace = (otherEntry == null || otherEntry.getDynamicContext().getNamespace() instanceof RepositoryNamespace) ? null : (ItemNamespace) otherEntry.getDynamicContext().getNamespace();
			if (earlierNamespace != null) {
				repo = earlierNamespace.getRepository();
				component = earlierNamespace.fetchComponentId(monitor);
			} else if (entry != null && entry.getChangeSet() != null) {
				repo = entry.getChangeSet().getRepository();
				IComponentHandle componentHandle = entry.getChangeSet().getChangeSet().getComponent();
				component = ItemId.create(componentHandle);
			} else if (otherEntry != null && otherEntry.getChangeSet() != null) {
				repo = otherEntry.getChangeSet().getRepository();
				IComponentHandle componentHandle = otherEntry.getChangeSet().getChangeSet().getComponent();
				component = ItemId.create(componentHandle);
			}
			if (repo != null && component != null) {
				result = EmptyNamespace.create(repo, component);
			}
		} else {
			result = entry.getStaticNamespace();
		}
		return (ItemNamespace) result;
	}
	
	/**
	 * Either entry may be null, leaving its descriptor null for EraDescriptor.compare. Progress
	 * trace: the first entry uses 20 of 100 and the remaining work is reset to 60 whether or not
	 * that entry existed. The second entry uses 20 more, the remainder is reset to 20, and the
	 * final compare takes 10 of it.
	 */
	public static EraSyncReport syncEntries(IHistoryEntry entry1, IHistoryEntry entry2, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		EraDescriptor descriptor1 = null;
		EraDescriptor descriptor2;
		if (entry1 != null) {
			final IItemContext namespaceManager1 = entry1.getStaticNamespace().getContext(progress.newChild(10));
			descriptor1 = namespaceManager1.getChangeSets(progress.newChild(10));
		}
		progress.setWorkRemaining(60);
		descriptor2 = null;
		if (entry2 != null) {
			final IItemContext namespaceManager2 = entry2.getStaticNamespace().getContext(progress.newChild(10));
			descriptor2 = namespaceManager2.getChangeSets(progress.newChild(10));
		}
		progress.setWorkRemaining(20);
		
		return EraDescriptor.compare(descriptor1, descriptor2, progress.newChild(10));
	}
}
