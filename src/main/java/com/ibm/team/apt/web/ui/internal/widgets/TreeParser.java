package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.jazz.ui.ModeledTree;
import com.ibm.jdojo.jazz.ui.tree.IconItem;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.web.client.internal.items.UIItemHierarchy;
import com.ibm.team.rtc.foundation.web.util.Wildcard;

/**
 * Parser used to parse data to the format needed for the generation of a tree
 * widget.
 * 
 */
public class TreeParser extends DojoObject {

    private ModeledTree fTree;

    /********
     * dojo data store interface
     *********/
    /**
     * Attributes used to set the configuration for every node. This properties
     * are included in the data store objects list.
     * 
     */
    private static class TreeNode {
        private String id; // id of the node

        private String label; // label saved as text content will be displayed
                              // in the tree

        private TreeNode[] children; // list of children for each tree node

        /**
         * iconClass is only written in this class. Like the other field names, it is one of the
         * node attributes the tree reads from the data store, so renaming a field changes what the
         * tree shows.
         */
        @SuppressWarnings("unused")
        private String iconClass; // images classes

        private boolean selectable = true; // whether the node can be selected

    }

    public static class TreeNodeParams {
        /**
         * Flag used to determine if non delivrable iterations are excluded.
         */
        boolean excludeNonDeliverable;

        /**
         * flag used to determine if the nodes in the tree are going to be
         * sorted.
         */
        boolean sort;
    }

    /**
     * Set of nodes that shows in the modeled tree, includes all the tree items.
     * such as labels, id's and icon classes for every node.
     */
    private IconItem fDataStore[];

    /**
     * Entry configured to be shown in the tree widget.
     */
    private UIItemHierarchy<IUIItem>[] fInput;

    /**
     * Parameters used to configure the tree structure. Flags used to exlude non
     * delivrables or to sort the projects and teams in the tree.
     */
    private TreeNodeParams fTreeNodeParams;

    /**
     * Case insensitive string used to filter the input items.
     */
    private Wildcard fFilterValue;

    /**
     * Creates an instance of the TreeParse.
     * 
     * @param input
     *            Entry set of items that will be shown in the tree widget.
     * @param pattern
     *            String pattern used to filter the items by name.
     * @param treeNodeParams
     *            Set of parameters used to sort the tree nodes or to exclude
     *            some items from the tree.
     */
    public TreeParser(IUIItemHierarchy<IUIItem>[] input, Wildcard pattern, TreeNodeParams treeNodeParams) {
        // A null pattern becomes "*", which matches every label, so without a pattern no node is
        // dropped by the filter.
        if (pattern != null) {
            this.fFilterValue = pattern;
        } else {
            this.fFilterValue = new Wildcard("*");
        }
        this.fTreeNodeParams = treeNodeParams;
        // The tree is built here in the constructor, so getModeledTree can be called straight
        // after construction; it returns null when input is null.
        this.parseContent(input);
    }

    /**
     * Get the instance of the parsed tree widget.
     * 
     * @return ModeledTree - Instance of the parsed dojo tree
     */
    public ModeledTree getModeledTree() {
        return this.fTree;
    }

    /**
     * Function used to filter the entry input and create the dataStore
     * structure needed to generate the available nodes in the tree widget.
     * 
     * @param input
     *            Entry set of items used to generate the nodes in the tree.
     */
    private void parseContent(IUIItemHierarchy<IUIItem>[] input) {
        // Each element of input must be a UIItemHierarchy, since the loop below iterates with that
        // type.
        this.fInput = (UIItemHierarchy<IUIItem>[]) input;

        // refresh the data store items
        this.fDataStore = this.createDataStore();
        // A null input leaves an empty data store and never builds the tree.
        if (this.fInput != null) {

            // parse the content for every root element
            for (UIItemHierarchy<IUIItem> itemHierarchy : this.fInput) {

                this.parseTreeRoots(itemHierarchy);
            }
            // refresh the tree structure
            this.fTree = this.createTree();
        }
    }

    /* --------- Recursive functions to refresh the tree data store --------- */
    /**
     * Function used to get the first elements of the tree. This
     * function loops all over the available root elements in order to refresh
     * all the root elements to show in the tree. If some of the root elements
     * matches the filter value or has children avaliable to be shown, then the
     * root node is added to the dataStore items collection.
     * 
     * @param itemHierarchy
     *            Structure of the root items
     */
    private void parseTreeRoots(UIItemHierarchy<IUIItem> itemHierarchy) {
        if (itemHierarchy != null) {
            // get the root elements to add
            IUIItem[] loopItems = itemHierarchy.getRoots();

            // If the sort flag is true, sort the root elements by name
            if (this.fTreeNodeParams.sort == true) {
                loopItems = this.sort(loopItems);
            }
            for (IUIItem item : loopItems) {

                if (item == null) {
                    continue;
                }

                // Hide the timelines that don't have any children.
                if (item.getItemType() == ItemType.Timeline && itemHierarchy.getChildren(item).length == 0) {
                    continue;
                }

                TreeNode rootNode = new TreeNode();
                // The children array must exist before the recursive call, because
                // parseTreeChildren pushes surviving children into it.
                rootNode.children = this.createTreeNode();

                // recursive call to parese the children for the current root
                // node.
                this.parseTreeChildren(itemHierarchy, item, rootNode);

                // update node configuration including id, labels and icon
                // classes
                rootNode.id = item.getItemId();
                // The label is escaped before any span markup is added. The filter test below runs
                // on this escaped text, and for timelines it runs on the text including the span
                // wrapper.
                rootNode.label = Html.escape(item.getLabel());

                if (item.getItemType() == ItemType.ProjectArea) {
                    rootNode.iconClass = (item.isArchived() ? "projectArchivedImage" : "projectImage");
                }
                else if (item.getItemType() == ItemType.Timeline){
                    rootNode.iconClass = (item.isArchived() ? "timelineArchivedImage" : "timelineImage");
                    // Timelines stay in the tree as parents but cannot be selected.
                    rootNode.selectable = false;
                    rootNode.label = "<span class=\"nonselectable\">" + rootNode.label + "</span>";
                }

                // add new node to the root node items if there are children in
                // this node that matches the filter value
                if (this.fFilterValue.test(rootNode.label.toLowerCase()) || rootNode.children.length > 0) {
                    JSArrays.push(this.fDataStore, rootNode);
                }
            }
        }
    }

    /**
     * Recursive function used to get the set of children and subchildren for
     * every level in the tree struture. If some of the children in the current
     * root matches the filter value or has children still available to be
     * shown, then the child is added to the DataStore collection.
     * 
     * @param parent
     *            Parent item used to get the set of children to calculate
     * @param parentNode
     *            TreeNode - Instance of the current node used to add
     *            availabe children into this parent.
     */
    private void parseTreeChildren(UIItemHierarchy<IUIItem> itemHierarchy, IUIItem parent, TreeNode parentNode) {
        // get the children set of items for this parent
        IUIItem[] loopItems = itemHierarchy.getChildren(parent);

        // If the sort flag is true, sort the root elements by name
        if (this.fTreeNodeParams.sort == true) {
            loopItems = this.sort(loopItems);
        }
        for (IUIItem item : loopItems) {

            if (item == null) {
                continue;
            }

            // An archived child is dropped together with its whole subtree, even when a descendant
            // would match the filter.
            if (item.isArchived()) {
                continue;
            }

            // Create a new tree node
            TreeNode childNode = new TreeNode();
            childNode.children = this.createTreeNode();

            // recursive call to add the children for the current child item
            // (subchild)
            this.parseTreeChildren(itemHierarchy, item, childNode);

            //
            // Update the child node
            //
            childNode.id = item.getItemId();
            childNode.label = Html.escape(item.getLabel());

            if (item.getItemType() == ItemType.TeamArea) {
                childNode.iconClass = (item.isArchived() ? "teamAreaArchivedImage" : "teamAreaImage");
            }
            else if (item.getItemType() == ItemType.Iteration) {
                //
                // Exclude non-deliverable items
                //
                if (this.excludeNonDeliverable(item) == true) {
                    childNode.selectable = false;
                    childNode.label = "<span class=\"nonselectable\">" + childNode.label + "</span>";
                }
                childNode.iconClass = (item.isArchived() ? "iterationArchivedImage" : "iterationImage");
            }

            // Add the child (subchild) to the parent children array
            if (this.fFilterValue.test(childNode.label.toLowerCase()) || childNode.children.length > 0) {
                JSArrays.push(parentNode.children, childNode);
            }
        }
    }

    /* --------- Functions used to handle dojo objects instances --------- */
    /**
     * Create the modeled tree widget configured with the list of items to return
     * as the model property and including a label for every node.
     * 
     * @return ModeledTree - instance of the modeled tree widget.
     */
    private ModeledTree createTree() {

        ModeledTree.ModeledTreeParameters params = new ModeledTree.ModeledTreeParameters();

        // set tree model initial configuration
        params.model = this.fDataStore;

        // create the modeled tree widget
        return new ModeledTree(params);
    }

    /**
     * Create an empty instance of the dojo tree data store in order to be
     * modified on this module.
     * 
     * @return IconItem[] - List of tree nodes
     */
    private IconItem[] createDataStore() {
        // The data store starts empty on every parse, so nodes from an earlier parse are not
        // carried over.
        IconItem dataStore[] = new IconItem[0];
        return dataStore;
    }

    /**
     * create an empty tree node instance to be set as a value of the children
     * property on the data store objects.
     * 
     * @return TreeNode[] - List of tree children nodes.
     */
    private TreeNode[] createTreeNode() {
        TreeNode newNode[] = new TreeNode[0];
        return newNode;
    }

    /*----------------------- auxiliar functions ----------------------*/
    /**
     * Check if the item is a non-deliverable iteration that is configured to
     * be excluded.
     * 
     * @param item
     *            Item to verify.
     * @return true if the item is a non-deliverable iteration and the exclude
     *         flag is set, false otherwise.
     */
    private boolean excludeNonDeliverable(IUIItem item) {
        // When params are null, nothing counts as excluded.
        if (this.fTreeNodeParams != null) {
            /*
             * Check if the item is a non-deliverable iteration configured to be
             * excluded
             */
            if (item.getItemType() == ItemType.Iteration) {
                // The cast to IIteration is only reached after the type check for Iteration.
                if ((this.fTreeNodeParams.excludeNonDeliverable == true)
                        && (((IIteration) item).hasDeliverable() == false)) {
                    return true;
                }
                else {
                    return false;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Sort uiItems by name
     * 
     * @param items
     *            UIItems to be sorted
     * @return UIItems items sorted by name
     */
    private IUIItem[] sort(IUIItem[] items) {
        // A null or empty array is returned unchanged.
        if (items == null || items.length < 1) {
            return items;
        }

        items = (IUIItem[]) JSArrays.sort(items, new JSArrays.IComparator<IUIItem>() {

            public int compare(IUIItem u1, IUIItem u2) {
                // Ordering is by raw label, ignoring case and before HTML escaping. Every item
                // must have a non-null label.
                return u1.getLabel().compareToIgnoreCase(u2.getLabel());
            }

        });

        return items;
    }
}
