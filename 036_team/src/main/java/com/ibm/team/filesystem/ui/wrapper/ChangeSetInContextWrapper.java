/*
 * Wraps a change set together with the namespace it is viewed in, so the same change set shown
 * under different workspaces or snapshots yields distinct wrappers. Wrappers are built one at a
 * time or through getWrappersWithContext, which derives each namespace from a shared context and
 * the change set's own component. The namespace then feeds equality, hashing and both grouping
 * helpers, and groupBySnapshot relies on getSnapshot to turn each namespace into a snapshot-level
 * key.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ChangeSetInContextWrapper extends ChangeSetWrapper {

	private ItemNamespace namespace;
	
	/**
	 * Each change set gets its own namespace because the namespace depends on its component, so
	 * two change sets from different components in one context yield wrappers with different
	 * namespaces.
	 */
	public static List<ChangeSetWrapper> getWrappersWithContext(ITeamRepository repo, Collection<? extends IChangeSet> changeSets, IContextHandle context) {
		List<ChangeSetWrapper> result = NewCollection.arrayList();
		for (IChangeSet next : changeSets) {
			result.add(new ChangeSetInContextWrapper(ItemNamespace.getNamespace(repo, context, next.getComponent()), next));
		}
		return result;
	}
	
	public ChangeSetInContextWrapper(ItemNamespace namespace, IChangeSet changeSet) {
		this(namespace, changeSet, false);
	}
	
	/**
	 * The repository is read from the namespace, so a namespace must be passed here even though
	 * equals and hashCode handle a null one.
	 */
	public ChangeSetInContextWrapper(ItemNamespace namespace, IChangeSet changeSet, boolean isSourceChangeSet) {
		super(namespace.getRepository(), changeSet, isSourceChangeSet);
		this.namespace = namespace;
	}
	
	public ItemNamespace getNamespace() {
		return namespace;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((namespace == null) ? 0 : namespace.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// All of the parent's checks must pass first; the namespace is then compared, so one
		// change set under two namespaces gives unequal wrappers.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChangeSetInContextWrapper other = (ChangeSetInContextWrapper) obj;
		if (namespace == null) {
			if (other.namespace != null)
				return false;
		} else if (!namespace.equals(other.namespace))
			return false;
		return true;
	}
	
	public static Map<ItemNamespace, List<ChangeSetInContextWrapper>> groupByNamespace(Collection<ChangeSetInContextWrapper> changeSets) {
		Map<ItemNamespace, List<ChangeSetInContextWrapper>> result = NewCollection.hashMap();
		for (ChangeSetInContextWrapper next : changeSets) {
			CollectionUtil.addToMapOfLists(result, next.getNamespace(), next);
		}
		return result;
	}
	
	public static Map<SnapshotId, List<ChangeSetInContextWrapper>> groupBySnapshot(Collection<ChangeSetInContextWrapper> changeSets) {
		Map<SnapshotId, List<ChangeSetInContextWrapper>> result = NewCollection.hashMap();
		for (ChangeSetInContextWrapper next : changeSets) {
			SnapshotId snapshot = next.getSnapshot();
			CollectionUtil.addToMapOfLists(result, snapshot, next);
		}
		return result;
		
	}
	
	public SnapshotId getSnapshot() {
		ItemNamespace nextNamespace = getNamespace();
		SnapshotId snapshot;
		// For a workspace namespace the key is built only from the repository and the workspace
		// id, so namespaces of one workspace that differ in other ways land in the same group; any
		// other namespace is turned into a set id of its own.
		if (nextNamespace instanceof WorkspaceNamespace) {
			WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) nextNamespace;
			snapshot = WorkspaceId.create(workspaceNamespace.getRepository(), workspaceNamespace.getWorkspaceId());
		} else {
			snapshot = NamespaceSetId.create(nextNamespace);
		}
		return snapshot;
	}
}
