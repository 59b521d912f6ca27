package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.ModeledTree;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.jazz.ui.tree.IconItem;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.web.client.internal.items.UIItemHierarchy;
import com.ibm.team.rtc.foundation.web.util.Wildcard;

import java.util.ArrayList;
import java.util.List;

public class TreeViewer extends _Widget {
    public static class TreeViewerParameters extends _WidgetParameters {
         /**
          * Item hierarchies to show in the tree.
          */
		public IUIItemHierarchy<IUIItem>[] fInput;

        /**
         * Parameters used to configure the tree nodes.
         */
        public TreeParser.TreeNodeParams fTreeNodeParams;
    }

    private HTMLElement fTreeViewerDiv;

    /************
     * Widget scope private variables
     ************/

    /**
     * Item hierarchies shown in the tree viewer
     */
    private IUIItemHierarchy<IUIItem>[] fInput;

    /**
     * dojo tree data structure
     */
    private ModeledTree fTree;

    /**
     * Item set to receive the focus in the tree component.
     */
    private IconItem fFocusableNode;
    
    /**
     * Parameters used to configure the tree nodes.
     */
    private TreeParser.TreeNodeParams fTreeNodeParams;

    /*********** Methods ********/

    /**
     * Build the tree viewer widget, every tree node is filled using the input
     * of the widget.
     */
    public TreeViewer(TreeViewerParameters p_params) {

        super(p_params);

        // Initialize private variables
        this.fInput = p_params.fInput;
        this.fTreeNodeParams = p_params.fTreeNodeParams;

    }

    public void postCreate() {
        super.postCreate();

        // Create the div container for the tree
        this.fTreeViewerDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());

        // Load the tree widget to be shown.
        this.setTreeInput();

        // Add the tree div to be shown in the tree
        dojo.place(this.fTreeViewerDiv, this.domNode);
    }

    /*********
     * public related functions.
     *********/

    /**
     * Set the focus on the tree widget. If there are selected nodes, the first
     * one in the selection is selected again and receives the focus.
     */
    public void focus() {

        // If there are elements selected on the tree
        if (this.fTree.getSelection().length > 0) {

            IconItem[] treeNodes = (IconItem[]) this.fTree.getSelection();

            IconItem.IconItemParameters params = new IconItem.IconItemParameters();
            this.fFocusableNode = new IconItem(params);
            // Reversing and then popping yields the first selected node. For example, [a, b, c]
            // reversed is [c, b, a], and pop returns a.
            this.fFocusableNode = (IconItem) JSArrays.pop((IconItem[]) JSArrays.reverse(treeNodes));

            // The selection is reduced to that single node before it gets the focus.
            this.fTree.setSelection(this.fFocusableNode);

            this.fFocusableNode.domNode.focus();// Sets the focus on the
                                                // selected item in the tree
                                                // widget
        }
    }

    @Override
    public void destroy(boolean preserveDom) {

        // The tree and the focused node are destroyed before the widget itself.
        if (this.fTree != null) {
            this.fTree.destroy(preserveDom);
        }

        if (this.fFocusableNode != null) {
            this.fFocusableNode.destroyRecursive(preserveDom);
        }

        super.destroy(preserveDom);
    }

    /**
     * Clear the tree dom container and destroy every object in the dojo tree
     * structure.
     */
    public void clearContent() {

        // Destroy all the dom container elements
        while (this.fTreeViewerDiv.firstChild != null) {
            // This also removes the tree's DOM node, since the tree is placed inside this div. The
            // tree object is then destroyed, but fTree still references it.
            this.fTreeViewerDiv.removeChild(this.fTreeViewerDiv.firstChild);
        }

        // destroy all the objects related with the dijit tree structure.
        this.fTree.destroy(false);
    }

    /* -------- Getters and Setters for class variables -------------- */
    public ModeledTree getModeledTree() {
        return this.fTree;
    }

    /**
     * Expands the first child node of the tree structure.
     */
    public void setFirstNodeExpanded() {
        IconItem entries[];
        entries = (IconItem[]) this.fTree.getChildren();
        // An empty tree leaves nothing to expand.
        if (entries.length > 0) {
            // expand the first tree node.
            IconItem firstChild = entries[0];
            firstChild.setExpanded(true);
        }
    }

    /**
     * Expands the tree to the given item and selects its node.
     */
    public void setSelection(IUIItemHandle<?> uiItem) {
        // uiItem must be non-null. Its item id must equal a node id, which TreeParser sets from
        // getItemId.
        String selectedItemId = uiItem.getItemId();

        // Nodes are identified by their id, the same value as the item id.
        this.fTree.expandTo(selectedItemId, new ModeledTree.IIdentifierProvider() {
            public String getId(AbstractItem node) {
                return node.id;
            }
        });

        this.fTree.setSelection(this.fTree.getItem(selectedItemId));
    }

    /**
     * Returns the items selected in the tree.
     */
    public List<?> getSelectedElements() {

        IUIItem entry;
        List<IUIItem> result = new ArrayList<IUIItem>();
        IconItem selectedEntry;
        IconItem[] entries = (IconItem[]) this.fTree.getSelection();
        for (IconItem entry2 : entries) {
            selectedEntry = entry2;
            // A node id with no matching item adds null to the result.
            entry = this.getItem(selectedEntry.id);
            result.add(entry);
        }

        return result;
    }

    /**
     * Filter function for the tree nodes. Sets the disableNode class on the
     * nodes that don't match the pattern.
     * 
     * @param pattern
     *            Pattern used to filter the nodes in the tree widget.
     */
    public void filterTree(String pattern) {
        // The pattern is lowercased to match the lowercased labels it is tested against.
        Wildcard filter = new Wildcard(pattern.toLowerCase());

        // An empty pattern skips expansion, but the disableNode classes are still updated below.
        if (pattern.length() > 0) {

            // If there are children in the tree nodes then expande the tree
            // until the item to be appear is reached.
            this.expandTree(filter);
        }

        // Check if there are children in the tree widget.
        if (this.fTree.getChildren().length > 0) {

            // filter every child branch to determine which nodes should appear
            for (IconItem treeNode : (IconItem[]) this.fTree.getChildren()) {

                // for every children call the filterChildren function.
                this.filterChildren(filter, treeNode);

                // A root is judged by its own label only. A root whose descendants match is still
                // given disableNode.
                if (filter.test(treeNode.label.toLowerCase())) {

                    // visible class
                    dojo.removeClass(treeNode.domNode, "disableNode");
                } else {

                    // disable class
                    dojo.addClass(treeNode.domNode, "disableNode");
                }
            }
        }
    }

    /**
     * Create ths tree node in the tree dom element in the widget.
     * 
     * @param filterValue
     *            Pattern used to filter the items in the tree nodes.
     * @param treeNodeParams
     *            Parameters used to configure the tree nodes.
     */
    public void createTree(String filterValue, TreeParser.TreeNodeParams treeNodeParams) {

        // filterValue must be non-null; an empty string yields a wildcard built from "".
        Wildcard wildcard = new Wildcard(filterValue.toLowerCase());

        this.setTreeInput(wildcard, treeNodeParams);
    }

    /********** auxiliar functions ************/
    /**
     * Fill the tree structure on the widget dom with the input nodes, using
     * no filter and the default tree node parameters.
     */
    @Overload
    private void setTreeInput() {
        // Passing VOID for the params makes setTreeInput fall back to fTreeNodeParams.
        this.setTreeInput((Wildcard) JSConstants.VOID, (TreeParser.TreeNodeParams) JSConstants.VOID);
    }

    private void setTreeInput(Wildcard pattern, TreeParser.TreeNodeParams p_treeNodeParams) {

        // use the default parameters when none are given.
        if (p_treeNodeParams == JSConstants.VOID) {
            p_treeNodeParams = this.fTreeNodeParams;
        }

        // Each call builds a new tree and replaces fTree with it.
        TreeParser treeStruct = new TreeParser(this.fInput, pattern, p_treeNodeParams);

        // TreeParser returns no tree when fInput is null, so fInput must be set before this runs.
        this.fTree = treeStruct.getModeledTree();

        // add the create tree nodes.
        if (this.fTree.domNode != null) {
            dojo.place(this.fTree.domNode, this.fTreeViewerDiv);
        }
    }

    /**
     * Get the item instance that matches with the node id reference.
     * 
     * @param treeNodeId
     *            id of the tree node to check.
     * @return IUIItem entry instance associated with the reference node in
     *         the tree component.
     */
    private IUIItem getItem(String treeNodeId) {

        IUIItem selectedEntry = null;

        if (this.fInput != null) {

            for (UIItemHierarchy<IUIItem> itemHierarchy : (UIItemHierarchy<IUIItem>[]) this.fInput) {

                // The search stops once an earlier hierarchy produced a match.
                if (selectedEntry != null) {
                    break;
                }

                // Loop every uiItem on the root items
                for (IUIItem root : itemHierarchy.getRoots()) {
                    if (root.getItemId() == treeNodeId) {

                        selectedEntry = root;
                        break;
                    }
                    // Search the children for the selected uiItemId
                    selectedEntry = this.searchTreeChildren(itemHierarchy, root, treeNodeId);

                    if (selectedEntry != null) {

                        break;
                    }
                }
            }
        }

        return selectedEntry;
    }

    /**
     * Recursive function used to return the item that matches with the
     * selected nodeId
     * 
     * @param parent
     *            parent component to search for the children that matches with
     *            the nodeId.
     * @param nodeId
     *            string indicating the nodeId that we are trying to match on
     *            the children.
     * @returns Item that matches with the nodeId to find.
     */
    private IUIItem searchTreeChildren(UIItemHierarchy<IUIItem> itemHierarchy, IUIItem parent, String nodeId) {
        IUIItem selectedEntry = null;

        // loop all over the children and subchildren in the parent node
        for (IUIItem child : itemHierarchy.getChildren(parent)) {

            if (child.getItemId() == nodeId) {

                selectedEntry = child;
                break;
            }

            // search children in the current item
            selectedEntry = this.searchTreeChildren(itemHierarchy, child, nodeId);

            if (selectedEntry != null) {
                break;
            }
        }

        return selectedEntry;
    }

    /**
     * Expand the tree widget to display the active filtered nodes in the tree.
     * 
     * @param filter
     *            Wildcard used to know the filter value configured.
     */
    private void expandTree(final Wildcard filter) {

        if (this.fInput != null) {
            UIItemHierarchy<IUIItem>[] input = (UIItemHierarchy<IUIItem>[]) this.fInput;

            for (UIItemHierarchy<IUIItem> itemHierarchy : input) {

                for (IUIItem root : itemHierarchy.getRoots()) {

                    this.expandChildren(itemHierarchy, root, filter);
                }
            }
        }
    }

    /**
     * Recursive function used to expand the children of the current folder node
     * in order to display the active items.
     * 
     * @param parentNode
     *            parent items to expand the active children.
     * @param filter
     *            Wideclard - Object used to filter the items to expand the
     *            tree.
     */
    private void expandChildren(UIItemHierarchy<IUIItem> itemHierarchy, IUIItem parentNode, final Wildcard filter) {
        // expand the tree
        for (IUIItem element : itemHierarchy.getChildren(parentNode)) {

            // Descendants are handled before the element itself. Roots are never tested, only the
            // items below them.
            this.expandChildren(itemHierarchy, element, filter);

            if (filter.test(element.getLabel().toLowerCase())) {
                // expandTo opens every ancestor of the matching node so that it becomes visible.
                this.fTree.expandTo(element.getItemId(), new ModeledTree.IIdentifierProvider() {
                    public String getId(AbstractItem node) {
                        return node.id;
                    }
                });
            }
        }
    }

    /**
     * recursive function used to filter the children for the current tree
     * node. This function knows which children of the current node should
     * appear.
     * 
     * @param filter
     *            Wideclard - Object used to filter the items to show on the
     *            tree.
     * @param treeNode
     *            Current node used to filter each children in the node
     *            object.
     */
    private void filterChildren(Wildcard filter, IconItem treeNode) {
        // loop all over the children nodes to check if they should be shown
        // or not.
        if (!treeNode.isLeaf()) {

            for (IconItem childNode : (IconItem[]) treeNode.getChildren()) {

                this.filterChildren(filter, childNode);

                // Each child is judged by its own label only. A parent with matching children
                // still gets disableNode when its own label does not match.
                if (filter.test(childNode.label.toLowerCase())) {

                    dojo.removeClass(childNode.domNode, "disableNode");
                } else {

                    dojo.addClass(childNode.domNode, "disableNode");
                }
            }
        }
    }

}
