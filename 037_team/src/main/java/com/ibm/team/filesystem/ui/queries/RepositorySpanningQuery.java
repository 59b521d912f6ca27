/*
 * Projects a query over all known repositories as a tree handed to LeafNodesSet. The tree is
 * rooted at a static sentinel, whose children are the repositories from KnownTeamRepositoryQuery,
 * optionally preceded by an extra root node. Each repository's children come from the set that the
 * supplied conversion creates for it. CombinedStreamsAndOwnedComponentsQuery supplies the top
 * level when a root node is given, and it forwards the repository query's changes.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.tree.IObservableTree;
import com.ibm.team.repository.rcp.ui.internal.viewers.CachingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LeafNodesSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;

/**
 * Set that projects a query over all known repositories.
 */
public final class RepositorySpanningQuery<T> extends LeafNodesSet {
	
	/**
	 * Static, so it is shared by every instance; createChildSet compares it by identity.
	 */
	private static Object input = new Object();
	
	public static class CombinedStreamsAndOwnedComponentsQuery extends CachingSet<Object> implements ISetChangeListener {

		private KnownTeamRepositoryQuery query;
		private final Object rootNode;

		public CombinedStreamsAndOwnedComponentsQuery(Object rootNode) {
			this.rootNode = rootNode;
			query = new KnownTeamRepositoryQuery();
			// Contents are seeded at construction. Later changes arrive through handleSetChange
			// only while the set is allocated.
			setContents(getElements());
		}
		
		@Override
		protected void allocate() {
			super.allocate();
			// The listener is added in allocate and removed in deallocate, so changes are
			// forwarded only between those calls.
			query.addSetChangeListener(this);
		}
		
		@Override
		protected void deallocate() {
			super.deallocate();
			query.removeSetChangeListener(this);
		}
		
		@Override
		public synchronized void dispose() {
			super.dispose();
		}
		
		public List getElements() {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(rootNode);
			// For example, root node R with repositories A and B gives [R, A, B].
			list.addAll(query.getElements());
			return list;
		}

		public void handleSetChange(SetChangeEvent event) {
			// The repository query's diff is fired again unchanged.
			fireSetChange(event.diff);
		}
		
	}
	
	private static class RepositorySpanningTree<T> implements IObservableTree {

		private IConversion<ITeamRepository, ISetWithListeners<T>> conversion;
		private final Object rootNode;
		
		public RepositorySpanningTree(IConversion<ITeamRepository, ISetWithListeners<T>> conversion, Object rootNode) {
			this.conversion = conversion;
			this.rootNode = rootNode;
		}

		public IObservableSet createChildSet(Object parent) {
			if (parent == input) {
				// With a null rootNode, the top level is just the known repositories.
				if (rootNode != null) {
					return new CombinedStreamsAndOwnedComponentsQuery(rootNode);
				} else {
					return new KnownTeamRepositoryQuery();
				}
			}
			if (parent instanceof ITeamRepository) {
				// The cast requires the adapter the conversion creates to also be an
				// IObservableSet.
				return (IObservableSet) conversion.createAdapter((ITeamRepository)parent);
			}
			return null;
		}
		
	}
	
	public RepositorySpanningQuery(IConversion<ITeamRepository, ISetWithListeners<T>> conversion, Object rootNode) {
		super(input, new RepositorySpanningTree(conversion, rootNode));
		setStale(false);
	}
	
}
