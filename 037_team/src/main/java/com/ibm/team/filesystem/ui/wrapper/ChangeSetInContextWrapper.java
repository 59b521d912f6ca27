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

/**
 * The context a ChangeSetWrapper comes in may be a stream or a component in a
 * stream. We need to know what its namespace is within that context,
 * so we need to wrap it here.
 */
public class ChangeSetInContextWrapper extends ChangeSetWrapper {

	/**
	 * The namespace is computed per change set from its own component. Change sets from different
	 * components in one context therefore get different namespaces.
	 */
	static public List<ChangeSetWrapper> getWrappersWithContext(
			ITeamRepository repo, Collection<? extends IChangeSet> changeSets,
			IContextHandle context) {
		List<ChangeSetWrapper> result = NewCollection.arrayList();

		for (IChangeSet next : changeSets) {
			result
					.add(new ChangeSetInContextWrapper(ItemNamespace
							.getNamespace(repo, context,
									next.getComponent()), next));
		}
		return result;
	}

	private ItemNamespace namespace;

	public ChangeSetInContextWrapper(ItemNamespace namespace, IChangeSet toWrap) {
		super(namespace.getRepository(), toWrap);
		this.namespace = namespace;
	}

	public ItemNamespace getNamespace() {
		return namespace;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = super.hashCode();
		// The namespace is part of the identity. The same change set seen in two contexts gives
		// two unequal wrappers.
		result = PRIME * result + (namespace == null ? 0 : namespace.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ChangeSetInContextWrapper other = (ChangeSetInContextWrapper) obj;
		if (namespace == null) {
			if (other.namespace != null)
				return false;
		} else if (!namespace.equals(other.namespace))
			return false;
		return true;
	}

	/**
	 * A static utility. Given a list of ChangeSetInContextWrappers, group them
	 * by namespace into a Map from namespace to a list of ChangeSetInContexts
	 * in the same namespace.
	 * 
	 * @param changeSets
	 *            change sets to group.
	 * @return the grouped list
	 */
	static public Map<ItemNamespace, List<ChangeSetInContextWrapper>> groupByNamespace(
			Collection<ChangeSetInContextWrapper> changeSets) {
		final Map<ItemNamespace, List<ChangeSetInContextWrapper>> result = NewCollection
				.hashMap();
		// Keys rely on ItemNamespace equality, so equal namespaces share one list.
		for (ChangeSetInContextWrapper next : changeSets) {
			CollectionUtil.addToMapOfLists(result, next.getNamespace(), next);
		}
		return result;
	}

	/**
	 * A static utility. Given a list of ChangeSetInContextWrappers, group them
	 * by snapshot into a Map from Snapshot to a list of ChangeSetInContexts in
	 * the same snapshot.
	 * 
	 * @param changeSets
	 *            change sets to group.
	 * @return the grouped list
	 */
	static public Map<SnapshotId, List<ChangeSetInContextWrapper>> groupBySnapshot(
			Collection<ChangeSetInContextWrapper> changeSets) {

		final Map<SnapshotId, List<ChangeSetInContextWrapper>> result = NewCollection
				.hashMap();
		// Wrappers whose namespaces lead to equal snapshot ids share one list, even if the
		// namespaces differ.
		for (ChangeSetInContextWrapper next : changeSets) {
			SnapshotId snapshot = next.getSnapshot();
			CollectionUtil.addToMapOfLists(result, snapshot, next);
		}
		return result;
	}

	/**
	 * A new id is created on each call, so callers must compare ids with equals and not by
	 * identity. Workspace namespaces map to their workspace id, so every component of one
	 * workspace yields the same snapshot. Any other namespace maps to a namespace set id.
	 */
	public SnapshotId getSnapshot() {
		SnapshotId snapshot;
		final ItemNamespace nextNamespace = getNamespace();
		if (nextNamespace instanceof WorkspaceNamespace) {
			WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) nextNamespace;
			snapshot = WorkspaceId.create(workspaceNamespace
					.getRepository(), workspaceNamespace.getWorkspaceId());
		} else {
			snapshot = NamespaceSetId.create(nextNamespace);
		}
		return snapshot;
	}
}
