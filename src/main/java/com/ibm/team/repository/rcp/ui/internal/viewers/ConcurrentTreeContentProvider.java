package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.tree.IParentProvider;
import com.ibm.team.repository.rcp.ui.internal.tree.ObservableSetToSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.tree.ObservableTreeContentProvider;
import com.ibm.team.repository.rcp.ui.internal.tree.SetWithListenersToObservableSet;
import com.ibm.team.repository.rcp.ui.internal.tree.TreeProviderToObservableTree;

import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * An ITreeContentProvider that delegates to an ObservableTreeContentProvider built from an
 * ITreeProvider. Its observable sets are exposed as ISetWithListeners.
 */
public class ConcurrentTreeContentProvider implements ITreeContentProvider, ITreePathContentProvider {

    /**
     * Markers with no state of their own, so they can only be compared by reference.
     */
    public static final Object PROP_DIRTY = new Object(); 
    public static final Object PROP_CLEAN = new Object(); 
    
    private ChangeListenerList dirtyListener = new ChangeListenerList();

    private int dirtyCount;
    
    private ObservableTreeContentProvider nested;

    private ISetWithListeners knownElements;
    
    /**
     * Creates a new concurrent content provider using the default pending label and
     * refreshing enabled.
     */
    public ConcurrentTreeContentProvider(ITreeProvider provider) {
        this(provider, Messages.ConcurrentTreeContentProvider_0, true);
    }
    
    public void setMaxPrefetches(int max){
        nested.setMaxPrefetches(max);
    }
    
    /**
     * Creates a new concurrent content provider with a custom pending label and refresh mode.
     * 
     * @param provider the tree content provider
     * @param pendingNode the node to return when the children have not yet been fetched.
     * @param useRefresh whether the nested provider uses refresh to update the viewer
     */
    public ConcurrentTreeContentProvider(ITreeProvider provider, Object pendingNode, boolean useRefresh) {
        nested = new ObservableTreeContentProvider(new TreeProviderToObservableTree(provider), pendingNode, useRefresh);
        // The adapter is created once, so getKnownElements() always returns this same instance.
        knownElements = new ObservableSetToSetWithListeners(nested.getKnownElements());
    }

    /**
     * Sets whether tree paths are used to identify tree nodes.
     * @param usePaths true to use tree paths
     */
    public void useTreePaths(boolean usePaths) {
        nested.useTreePaths(usePaths);
    }
    
    public void setRootPath(IParentProvider path) {
        nested.setRootPath(path);
    }
    
    /**
     * Returns the current number of dirty nodes.
     * 
     * @return how many nodes in the tree are currently dirty 
     */
    public int getDirtyCount() {
        return dirtyCount;
    }
    
    /**
     * Adds a new dirty listener.
     * 
     * @param toAdd the listener to add
     */
    public void addDirtyListener(IChangeListener toAdd) {
        dirtyListener.add(toAdd);
    }

    /**
     * Removes a listener that was previously added to this collection.
     * 
     * @param toRemove the listener to remove.
     */
    public void removeDirtyListener(IChangeListener toRemove) {
        dirtyListener.remove(toRemove);
    }

    public Object[] getChildren(Object parentElement) {
        return nested.getChildren(parentElement);
    }

    public Object getParent(Object element) {
        return nested.getParent(element);
    }

    public boolean hasChildren(Object element) {
        return nested.hasChildren(element);
    }

    public Object[] getElements(Object inputElement) {
        return nested.getElements(inputElement);
    }

    /**
     * Returns the children of the parent as an ISetWithListeners.
     */
    public ISetWithListeners getChildrenSet(Object parent) {
        IObservableSet children = nested.getChildrenSet(parent);
        // If the nested set already adapts an ISetWithListeners, the wrapped set is returned
        // rather than adding a second adapter layer. Otherwise a new adapter is created on each
        // call.
        if(children instanceof SetWithListenersToObservableSet){
            SetWithListenersToObservableSet adapter = (SetWithListenersToObservableSet) children;
            return adapter.getWrapped();
        }
        return new ObservableSetToSetWithListeners(children);    
        
    }

    public void dispose() {
        // Dirty listeners are cleared before the nested provider is disposed, so they cannot
        // receive anything triggered by that disposal.
        dirtyListener.removeAll();
        nested.dispose();
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        nested.inputChanged(viewer, oldInput, newInput);
    }

    public ISetWithListeners getKnownElements() {
        return knownElements;
    }
    
    public boolean isDirty(Object element){
        return nested.isDirty(element);
    }

    public TreeViewer getViewer() {
        return nested.getViewer();
    }

    /**
     * The path-based variants delegate to the nested provider in the same way as the element-based
     * ones.
     */
    public Object[] getChildren(TreePath parentPath) {
        return nested.getChildren(parentPath);
    }

    public TreePath[] getParents(Object element) {
        return nested.getParents(element);
    }

    public boolean hasChildren(TreePath path) {
        return nested.hasChildren(path);
    }
    
    public Object getPendingNode(){
        return nested.getPendingNode();
    }
    
    public int getMaxPrefetches(){
        return nested.getMaxPrefetches();
    }
}
