/*
 * Shows a tree whose check boxes are computed from the label provider rather than set by callers.
 * When the label provider implements ICheckStateProvider, each item's checked and grayed flags are
 * read from it whenever the item is refreshed. The usual JFace setters for check and gray state
 * throw, so the provider is the only source of that state. After a user toggles a box,
 * fireCheckStateChanged lets listeners run and then re-reads the clicked element with its
 * ancestors and descendants. Public update methods refresh check state alone, or labels and check
 * state together, for one element's hierarchy or the whole tree.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * CheckboxTreeViewer that listens to the check state of the tree.
 * 
 */
public class ListeningCheckboxTreeViewer extends CheckboxTreeViewer {
    /**
     * Values returned by getCheckState are mapped in updateCheckState: anything other than
     * UNCHECKED ticks the box, and only GRAY_CHECKED also grays it, so 3 gives checked and grayed
     * while 1 gives checked only.
     */
    public interface ICheckStateProvider {
        public static final int UNCHECKED= 0;
        public static final int CHECKED= 1;
        public static final int GRAY_CHECKED= 3;

        int getCheckState(Object element);
    }

    public ListeningCheckboxTreeViewer(Tree tree) {
        super(tree);
        // Lets findItems locate an element's items through a hash table, which
        // updateCheckState(Object, boolean) and updateHierarchy rely on for each lookup.
        setUseHashlookup(true);
    }

    public ListeningCheckboxTreeViewer(Composite parent, int style) {
        super(parent, style);
        setUseHashlookup(true);
    }

    /**
     * Direct check changes are refused so the display cannot drift from what the provider reports;
     * change the model and call one of the update methods instead.
     */
    public boolean setChecked(Object element, boolean state) {
        throw new UnsupportedOperationException();
    }

    public void setAllChecked(boolean state) {
        throw new UnsupportedOperationException();
    }

    public void setCheckedElements(Object[] elements) {
        throw new UnsupportedOperationException();
    }

    public boolean setGrayChecked(Object element, boolean state) {
        throw new UnsupportedOperationException();
    }

    public boolean setGrayed(Object element, boolean state) {
        throw new UnsupportedOperationException();
    }

    public void setGrayedElements(Object[] elements) {
        throw new UnsupportedOperationException();
    }

    private ICheckStateProvider getCheckStateProvider() {
        IBaseLabelProvider labelProvider = getLabelProvider();
        if (labelProvider instanceof ICheckStateProvider)
            return (ICheckStateProvider) labelProvider;

        return null;
    }

    /**
     * Runs after the label refresh so every update or refresh also resynchronizes the check box; a
     * disposed item is skipped.
     */
    protected void doUpdateItem(Item item, Object element) {
        super.doUpdateItem(item, element);
        if (!item.isDisposed())
            updateCheckState(item, element);
    }

    private void updateCheckState(Item item, Object element) {
        // One-element array so the anonymous runnable can write the result. It stays 0 (unchecked,
        // not grayed) when there is no provider or when the provider throws, since SafeRunnable
        // handles the exception.
        final int checkState[]= new int[1];
        final ICheckStateProvider checkStateProvider= getCheckStateProvider();

        if (checkStateProvider != null) {
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    checkState[0]= checkStateProvider.getCheckState(element);
                }
            });
        }

        TreeItem treeItem= (TreeItem) item;
        if (!treeItem.isDisposed()) {
            treeItem.setChecked(checkState[0] != ICheckStateProvider.UNCHECKED);
            treeItem.setGrayed(checkState[0] == ICheckStateProvider.GRAY_CHECKED);
        }
    }

    protected void handleDispose(DisposeEvent event) {
        super.handleDispose(event);
    }

    protected void fireCheckStateChanged(CheckStateChangedEvent event) {
        super.fireCheckStateChanged(event);
        // Runs after listeners are notified, so the box and its whole branch show what the
        // provider reports once listeners have reacted, not just the value the click produced.
        updateCheckState(event.getElement(), true);
    }

    /**
     * Update the checkbox state of an element.
     * 
     * @param element
     */
    public void updateCheckState(Object element, boolean updateHierarchy) {
        // An element can map to several items; each one that is not disposed is updated, and with
        // updateHierarchy its ancestors and every descendant are re-read too. Labels are not
        // touched.
        Widget[] widgets= findItems(element);
        for (int i= 0; i < widgets.length; i++) {
            Widget widget= widgets[i];
            if (widget instanceof TreeItem) {
                TreeItem treeItem= (TreeItem) widget;
                if (!treeItem.isDisposed()) {
                    updateCheckState(treeItem, element);
                    if (updateHierarchy) {
                        updateAllParents(treeItem);
                        updateAllChildren(treeItem);
                    }
                }
            }
        }
    }

    /**
     * Update the checkbox state of an element and all its parents and children
     * 
     * @param element
     */
    public void updateHierarchy(Object element) {
        // Unlike updateCheckState, this goes through update, which refreshes labels and, via
        // doUpdateItem, check state for the element, its ancestors and the data of its
        // descendants. The list may hold an element more than once when it appears in several
        // items.
        List toUpdate= new ArrayList();
        toUpdate.add(element);
        Widget[] widgets= findItems(element);
        for (int i= 0; i < widgets.length; i++) {
            Widget widget= widgets[i];
            if (widget instanceof TreeItem) {
                TreeItem treeItem= (TreeItem) widget;
                if (!treeItem.isDisposed()) {
                    collectAllParents(treeItem, toUpdate);
                    collectAllElements(treeItem.getItems(), toUpdate); 
                }
            }
        }
        update(toUpdate.toArray(), null);
    }

    private void collectAllParents(TreeItem treeItem, List elements) {
        // Walks up from the item's parent, so the starting item itself is not added; items with
        // null data are skipped, but the walk continues above them.
        while ((treeItem= treeItem.getParentItem()) != null) {
            Object element= treeItem.getData();
            if (element != null)
                elements.add(element);
        }
    }

    private void updateAllChildren(TreeItem treeItem) {
        TreeItem[] children= treeItem.getItems();
        for (int i= 0; i < children.length; i++) {
            TreeItem child= children[i];
            Object element= child.getData();
            if (element != null)
                updateCheckState(child, element);
            // Recursion continues below children with null data, whereas collectAllElements stops
            // at them.
            updateAllChildren(child);
        }
    }

    private void updateAllParents(TreeItem treeItem) {
        while ((treeItem= treeItem.getParentItem()) != null)
            updateCheckState(treeItem, treeItem.getData());
    }

    /**
     * Update all check states in the tree.
     */
    public void updateAllCheckStates() {
        // Refreshes check state only, starting from every root; labels stay as they are.
        TreeItem[] roots= getTree().getItems();
        for (int i= 0; i < roots.length; i++) {
            TreeItem root= roots[i];
            updateCheckState(root, root.getData());
            updateAllChildren(root);
        }
    }

    /**
     * Update all check states in the tree.
     */
    public void updateAll() {
        // Collects every element reachable through items with data and refreshes labels and check
        // state for all of them in one update call.
        List allElements= new ArrayList();
        collectAllElements(getTree().getItems(), allElements);
        update(allElements.toArray(), null);
    }

    private void collectAllElements(TreeItem[] items, List allElements) {
        for (int i= 0; i < items.length; i++) {
            TreeItem treeItem= items[i];
            Object element= treeItem.getData();
            // An item with null data is skipped together with its whole subtree.
            if (element != null) {
                allElements.add(element);
                collectAllElements(treeItem.getItems(), allElements);
            }
        }
    }
}
