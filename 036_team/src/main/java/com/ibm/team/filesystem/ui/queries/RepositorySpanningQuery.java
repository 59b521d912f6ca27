/*
 * Builds an observable tree spanning the known team repositories as a LeafNodesSet over a fixed
 * private input object. Children of that input are the known repositories, preceded by a root node
 * when one is given, and each repository's children come from the supplied conversion.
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
 * A query that provides access across multiple repositories.
 */
public final class RepositorySpanningQuery<T> extends LeafNodesSet {
  /**
   * Shared sentinel input; createChildSet recognises the top of the tree by identity with it.
   */
  private static Object input = new Object();// a Fixed input

  /**
   * Caching set listing rootNode first, then the known repositories; it listens to the repository
   * query only while allocated and forwards that query's diffs unchanged.
   */
  public static class CombinedStreamsAndOwnedComponentsQuery extends CachingSet<Object> implements ISetChangeListener {

    private KnownTeamRepositoryQuery query;
    private final Object rootNode;

    /**
     * @param rootNode
     *        The node to include as the top node.
     */
    public CombinedStreamsAndOwnedComponentsQuery(Object rootNode) {
      this.rootNode = rootNode;
      this.query = new KnownTeamRepositoryQuery();
      super.setContents(getElements());
    }

    @Override
    protected void allocate() {
      super.allocate();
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

    /**
     * rootNode always comes first, followed by the repository query's current elements.
     */
    public List getElements() {
      ArrayList<Object> list = new ArrayList<Object>();
      list.add(rootNode);
      list.addAll(query.getElements());
      return list;
    }

    @Override
    public void handleSetChange(SetChangeEvent event) {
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

    /**
     * Returns null for any parent that is neither the sentinel input nor a repository.
     */
    public IObservableSet createChildSet(Object parent) {
      if (parent == input) {
        if (rootNode != null)
          return new CombinedStreamsAndOwnedComponentsQuery(rootNode);
        else
          return new KnownTeamRepositoryQuery();
      }
      if (parent instanceof ITeamRepository) {
        return (IObservableSet)conversion.createAdapter((ITeamRepository)parent);
      }
      return null;
    }
  }

  /**
   * Creates a new repository spanning query
   * 
   * @param conversion
   *        A conversion to convert from repository to a child list of objects.
   * @param rootNode
   *        The node to add as the root of the result, or null for none.
   */
  public RepositorySpanningQuery(IConversion<ITeamRepository, ISetWithListeners<T>> conversion, Object rootNode) {
    // setStale(false) clears the stale flag right after the tree is built.
    super(input, new RepositorySpanningTree(conversion, rootNode));
    setStale(false);
  }
}
