/*
 * Represents one element in a tree content provider. It holds the element's observable child set
 * and its parents, and turns child-set change and stale events into add and remove calls on the
 * provider. While the children are empty and stale, the provider's pending node is reported in
 * their place. Listening starts lazily in getChildren, either directly or through the prefetch
 * that shouldShowPlus queues. Staleness is counted on the provider through changeStale, +1 on
 * becoming stale and -1 on recovering or on dispose. A nesting counter, ignoreEvents, suppresses
 * forwarding to the provider.
 */
package com.ibm.team.repository.rcp.ui.internal.tree;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.databinding.observable.IStaleListener;
import org.eclipse.core.databinding.observable.StaleEvent;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.core.databinding.observable.set.SetDiff;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Control;

class TreeNode implements ISetChangeListener, IStaleListener {

    private ObservableTreeContentProvider contentProvider;

    private Object element;

    /**
     * Allocated only when a second, different parent arrives, and then also holds the first
     * parent.
     */
    private HashSet<Object> parents = null;

    /**
     * The primary parent. When there are several, it is one member of parents.
     */
    Object parent;

    private IObservableSet children;

    /**
     * True while the pending node is reported instead of the real children.
     */
    private boolean hasPendingNode = false;

    private boolean isStale;

    /**
     * Also set up front for the pending node and for missing child sets, so getChildren never
     * attaches listeners to the shared empty set.
     */
    private boolean listeningToChildren = false;

    private boolean prefetchEnqueued = false;

    /**
     * A nesting counter. Any positive value suppresses add, remove and refresh calls to the
     * provider.
     */
    private int ignoreEvents = 0;

    public TreeNode(Object element, ObservableTreeContentProvider provider) {
        this.element = element;
        this.contentProvider = provider;
        if (element == contentProvider.getPendingNode()) {
            // The pending node should not have any children
            children = EmptyObservableSet.getInstance();
            listeningToChildren = true;
        } else {
            children = contentProvider.createChildSet(element);
        }
        if (children == null) {
            children = EmptyObservableSet.getInstance();
            // Make sure we don't initialize this set, as it is empty and we never want it to be initialized
            listeningToChildren = true;
        }
        // Uses staleness alone for now; getChildren recomputes it with isEmpty when listening
        // starts.
        hasPendingNode = children.isStale();
    }

    /**
     * For example, adding A sets parent to A. Adding B then creates parents {A, B}. Adding A again
     * returns early, and repeats of B collapse in the set.
     */
    public void addParent(Object parent) {
        if (this.parent == null) { // first parent
            this.parent = parent;
        } else { // 2nd parent
            if (parent.equals(this.parent))
                return;
            if (parents == null) {
                parents = new HashSet<Object>();
                parents.add(this.parent);
            }
            parents.add(parent);
        }
    }

    /**
     * Removing the primary parent promotes another member of parents, and the set is dropped once
     * at most one remains. For example, with parents {A, B} and parent A, removing A leaves parent
     * B and parents null.
     */
    public void removeParent(Object parent) {
        if (parents != null)
            parents.remove(parent);
        if (parent == this.parent) {
            if (parents != null && !parents.isEmpty())
                this.parent = parents.iterator().next();
            else
                this.parent = null;
        }
        if (parents != null && parents.size() <= 1)
            parents = null;
    }

    /**
     * The first call attaches the change and stale listeners and records the initial stale state.
     * After that, the pending node is returned while the children are empty and stale.
     */
    public Set getChildren() {
        if (!listeningToChildren) {
            listeningToChildren = true;
            children.addSetChangeListener(this);
            hasPendingNode = children.isEmpty() && children.isStale();
            children.addStaleListener(this);
            updateStale();
        }
        if (hasPendingNode) {
            Object pendingNode = contentProvider.getPendingNode();
            return Collections.singleton(pendingNode);
        } else if (children == null)
            return Collections.EMPTY_SET;
        else
            return children;
    }

    public IObservableSet getChildrenSet() {
        return children;
    }

    /**
     * Reports only transitions, so the provider's count moves by exactly one each time this node
     * changes state.
     */
    private void updateStale() {
        boolean willBeStale = children.isStale();
        if (willBeStale != isStale) {
            isStale = willBeStale;
            contentProvider.changeStale(isStale ? 1 : -1);
        }
    }

    public boolean isStale() {
        return isStale;
    }

    /**
     * Before the children are loaded, this queues at most one prefetch and answers true. Once they
     * are loaded, it answers true only for a pending node or a non-empty set.
     */
    public boolean shouldShowPlus() {
        if (children == null) {
            return true; // we have been disposed, don't deal with children
        }

        if (!listeningToChildren && !prefetchEnqueued) {
            prefetchEnqueued = true;
            contentProvider.enqueuePrefetch(this);
        }

        // If we have children registered which are empty DEFER knowledge 
        if (!listeningToChildren || hasPendingNode || !children.isEmpty())
            return true;
        else
            return false;
    }

    /**
     * Removes the children from the viewer as the last ones before detaching listeners, and takes
     * back this node's stale count if it was counted. After this, children is null and isDisposed
     * reports true.
     */
    public void dispose() {
        if (children != null) {
            if (listeningToChildren) {
                remove(element, children, true);
                children.removeSetChangeListener(this);
                children.removeStaleListener(this);
            }
            children.dispose();
            children = null;
            if (listeningToChildren && isStale)
                contentProvider.changeStale(-1);
        }
    }

    public boolean isDisposed() {
        if (children == null)
            return true;
        else
            return false;
    }

    public Object getParent() {
        return parent;
    }

    public Set getParents() {
        if (parents == null) {
            if (parent == null)
                return Collections.EMPTY_SET;
            else
                return Collections.singleton(parent);
        } else
            return parents;
    }

    @SuppressWarnings("unchecked")
    public void handleSetChange(SetChangeEvent event) {
        event.getObservableSet();
        SetDiff diff = event.diff;

        TreeViewer viewer = contentProvider.getViewer();

        if (viewer != null) {
            Control control = viewer.getControl();
            // A disposed tree control means the whole content provider is torn down and the event
            // is dropped.
            if (control != null && control.isDisposed()) {
                contentProvider.dispose();
                return;
            }
        }

        // Adds the pending node to the diff when the children just became empty and stale, and
        // removes it when that no longer holds. The viewer therefore sees one combined update.
        boolean shouldHavePendingNode = children.isEmpty() && children.isStale();

        // show the pending node while the children are stale and empty
        Set additions = diff.getAdditions();
        if (shouldHavePendingNode && (!hasPendingNode)) {
            HashSet newAdditions = new HashSet();
            newAdditions.addAll(additions);
            newAdditions.add(contentProvider.getPendingNode());
            additions = newAdditions;
            hasPendingNode = true;
        }

        // drop the pending node once it is no longer needed
        Set removals = diff.getRemovals();
        if ((!shouldHavePendingNode) && hasPendingNode) {
            HashSet newRemovals = new HashSet();
            newRemovals.addAll(removals);
            newRemovals.add(contentProvider.getPendingNode());
            removals = newRemovals;
            hasPendingNode = false;
        }

        if (!additions.isEmpty()) {
            add(element, additions);
        }

        if (!removals.isEmpty()) {
            // isLast is true only when no real children and no pending node remain.
            remove(element, removals, children.isEmpty() && !hasPendingNode);
        }

        updateStale();
    }

    public void handleStale(StaleEvent staleEvent) {
        TreeViewer viewer = contentProvider.getViewer();
        if (viewer != null) {
            Control control = viewer.getControl();
            if (control != null && control.isDisposed()) {
                contentProvider.dispose();
                return;
            }
        }
        // Applies the same pending-node rules as handleSetChange, but as separate add and remove
        // calls because a stale event carries no diff.
        boolean shouldHavePendingNode = children.isEmpty() && children.isStale();
        if (shouldHavePendingNode && (!hasPendingNode)) {
            hasPendingNode = shouldHavePendingNode;
            add(element, Collections.singleton(contentProvider.getPendingNode()));
        }
        if ((!shouldHavePendingNode) && hasPendingNode) {
            hasPendingNode = shouldHavePendingNode;
            remove(element, Collections.singleton(contentProvider.getPendingNode()), true);
        }
        updateStale();
    }

    private void remove(Object parent, Set<Object> removals, boolean isLast) {
        if (ignoreEvents == 0)
            contentProvider.remove(parent, removals, isLast);
    }

    private void add(Object parent, Set<Object> additions) {
        if (ignoreEvents == 0)
            contentProvider.add(parent, additions);
    }

    public Object getElement() {
        return element;
    }

    /**
     * Calling getChildren starts listening. A node with no children is refreshed so that the
     * viewer can drop its expand marker.
     */
    public void prefetch() {

        TreeViewer viewer = contentProvider.getViewer();
        if (viewer != null) {
            Control control = viewer.getControl();
            if (control != null && control.isDisposed()) {
                return;
            }
        }

        Set children = getChildren();
        if (!children.isEmpty())
            add(element, children);
        else {
            // no children to add, so refresh the element to make sure the viewer updates it
            if (ignoreEvents == 0)
                contentProvider.getViewer().refresh(element);
        }
    }

    /**
     * Calls must come in pairs, true then false, for forwarding to resume.
     */
    public void ignoreEvents(boolean shouldIgnore) {
        if (shouldIgnore)
            ignoreEvents++;
        else
            ignoreEvents--;
    }
}
