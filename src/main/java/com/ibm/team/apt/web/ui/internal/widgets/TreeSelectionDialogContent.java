/*
 * Shows item hierarchies in a selection dialog whose grid is filled by a tree transformer. The
 * transformer keeps the input it receives and, on each model refresh, walks every hierarchy's
 * roots depth-first, adding each item wrapped in a MappableUIItem as a content entry under the
 * path of its ancestors' wrappers. Each entry is tagged with the column tag from the superclass
 * transformer.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.web.ui.internal.util.MappableUIItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;

public class TreeSelectionDialogContent extends AbstractSelectionDialogContent {

    public static class TreeSelectionDialogContentParameters extends AbstractSelectionDialogContentParameters {

        /**
         * The content of the dialog.
         */
        public IUIItemHierarchy<IUIItem>[] fInput;
    }

    private IUIItemHierarchy<IUIItem>[] fInput;

    /**
     * Instantiates the tree selection dialog content
     */
    public TreeSelectionDialogContent(TreeSelectionDialogContentParameters params) {
        super(params);

        this.fInput = params.fInput;
    }

    public void postCreate() {
        super.postCreate();
    }

    /**
     * @see com.ibm.team.apt.web.ui.internal.widgets.AbstractSelectionDialogContent.createGadgetFactory()
     */
    protected IGridGadgetFactory createGadgetFactory() {
        return new GagdetFactory(this, true, null);
    }

    /**
     * Creates the tree data transformer
     * 
     * @returns {TreeTransformer}
     */
    protected IViewModelTransformer createModelTransformer() {
        return new TreeTransformer<IUIItem>();
    }

    protected static class TreeTransformer<T extends IUIItem> extends AbstractSelectionDialogContent.AbstractTransformer {

        private IUIItemHierarchy<T>[] fInput;

        public void inputChanged(IViewModel viewModel, Object newInput) {

            // The input is only stored here; entries are rebuilt from it in refreshModel, and a
            // null input adds nothing beyond what the superclass refresh does.
            this.fInput = (IUIItemHierarchy<T>[]) newInput;
        }

        public void refreshModel(IViewModelUpdater updater) {
            super.refreshModel(updater);

            if (this.fInput != null) {

                for (IUIItemHierarchy<T> itemHierarchy : this.fInput) {
                    for (T rootItem : itemHierarchy.getRoots()) {
                        // Each root starts with an empty path, so it becomes a top-level entry;
                        // hierarchies and their roots are added in array order.
                        this.addRecursive(rootItem, new Object[0], itemHierarchy, updater);
                    }
                }
            }
        }

        private void addRecursive(T p_item, Object[] path, IUIItemHierarchy<T> p_itemHierarchy, IViewModelUpdater updater) {

            // Create the entry and add it to the grid
            MappableUIItem<?> mappableUIItem = new MappableUIItem<T>(p_item);
            // The path holds the wrappers of all ancestors, root first: a grandchild of root R
            // under child C is added with path [R wrapper, C wrapper].
            IViewEntry<?> entry = updater.addEntry(IViewModel.Domain.Content, path, mappableUIItem);

            // Set the grid entry tag
            updater.setTag(entry, fColumnTag);

            IUIItem[] children = p_itemHierarchy.getChildren(p_item);
            if (children != null) {

                // One path array is shared by the whole recursion, so this push and the pop in
                // finally keep it matching the current depth, even if a child call throws; without
                // the pop, later siblings would be nested under this item.
                JSArrays.push(path, mappableUIItem);
                try {
                    for (T child : (T[]) children) {

                        this.addRecursive(child, path, p_itemHierarchy, updater);
                    }
                } finally {
                    JSArrays.pop(path);
                }
            }
        }
    }
}
