/*
 * Builds a graph of items linked to their predecessors, keyed by item in insertion order or, when
 * a comparator is given, in sorted order. addLinkage creates nodes on demand and records each link
 * in both directions, flagging merge parents. Roots are nodes without predecessors; print and
 * visitTreeRoots traverse from each root in turn, starting at depth 0.
 */
package com.ibm.team.connector.scm.client;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.wvcm.WvcmException;

public class Forest<T> {
    
    /**
     * One node per distinct item; a predecessor seen before its own linkage gets a node made
     * without a label.
     */
    private final Map<T,TreeNode<T>> nodes;
    
    public Forest(int capacity) {
        this(capacity, null);
    }
    
    public Forest(int capacity, Comparator<T> c) {
        nodes = (c == null)
            ? (new LinkedHashMap<T,TreeNode<T>>())
            : (new TreeMap<T,TreeNode<T>>(c))
            ;         
    }
    
    /**
     * With a null predecessor only the item's node is made or relabelled. Otherwise the
     * predecessor's node is created if absent, the item node gains it as parent and it gains the
     * item as child. The latest call's label always wins, and the item is put into the map again.
     */
    public void addLinkage(T predecessor, T item, String label, boolean isMergeParent) {
        TreeNode<T> node = nodes.get(item);
        TreeNode<T> parentNode = null;
        if (predecessor == null) {
            if (node == null) {
                node = new TreeNode<T>(item, label);
            }
        } else {
            parentNode = nodes.get(predecessor);
            if (parentNode == null) {
                parentNode = new TreeNode<T>(predecessor);
                nodes.put(predecessor, parentNode);
            }
            if (node == null) {
                node = new TreeNode<T>(item, label);
                node.addParent(parentNode, isMergeParent);
            } else {
                node.addParent(parentNode, isMergeParent);
                node.label = label;
            }
            parentNode.addChild(node);
        }
        // fix up labels at the end in case of node and parentNode are same
        node.label = label;
        nodes.put(item, node);
    }
    
    public TreeNode<T> get(T item) {
        return nodes.get(item);
    }
    
    public List<T> items() {
        ArrayList<T> results = new ArrayList<T>(nodes.size());
        Collection<TreeNode<T>> values = nodes.values();
        for (TreeNode<T> node : values) {
            results.add(node.item);
        }
        return results;
    }
    
    /**
     * Recomputed on each call by scanning every node; rootCount does the same scan without
     * building a list.
     */
    public List<TreeNode<T>> roots() {
        List<TreeNode<T>> results = new ArrayList<TreeNode<T>>();
        Collection<TreeNode<T>> values = nodes.values();
        for (TreeNode<T> node : values) {
            if (node.predecessors.isEmpty()) {
                results.add(node);
            }
        }
        return results;
    }
    
    public int rootCount() {
        Collection<TreeNode<T>> values = nodes.values();
        int result = 0;
        for (TreeNode<T> node : values) {
            if (node.predecessors.isEmpty()) {
                result++;
            }
        }
        return result;
    }
    
    public static interface IItemPrinter<T> {

        void printItem(PrintStream ps, T item) throws WvcmException;
    }
    
    public static class PrintNodeVisitor<T> implements TreeNode.ITreeNodeVisitor<T> {

        public static final String SPACE = String.valueOf(' ');
        public static final String VERTICAL_BAR = String.valueOf('|');
        
        private final PrintStream printStream;

        private PrintNodeVisitor(PrintStream printStream) {
            this.printStream = printStream;
        }

        public void visit(TreeNode<T> node, int depth) throws WvcmException {
            if (depth > 0) {
                printStream.append(VERTICAL_BAR);

                // Example: depth 2 prints a bar, eight spaces, then '+----' and the label; depth 0
                // prints no bar or padding.
                int width = depth * 4;
                for (int i = 0 ; i < width; i++) {
                    printStream.append(SPACE);
                }
            }
            printStream.print("+----");
            printStream.print(node.label);
            printStream.println();
        }
    }
    
    public void print(PrintStream stream) throws WvcmException {
        List<TreeNode<T>> roots = roots();
        for (TreeNode<T> node : roots) {
            node.traverse(new PrintNodeVisitor<T>(stream), 0);
            // A blank line separates the printout of one root's tree from the next.
            stream.println();
        }
    }
    
    /**
     * Stops at the first node whose own linkage check fails, and returns true for an empty forest.
     */
    public boolean parentAndChildLinkagesAreValid() {
        Collection<TreeNode<T>> values = nodes.values();
        Iterator i = values.iterator();
        while (i.hasNext()) {
            TreeNode<T> n = (TreeNode<T>)i.next();
            if (!n.parentAndChildLinkagesAreValid())
                return false;
        }
        return true;
    }

    public void visitTreeRoots(TreeNode.ITreeNodeVisitor<T> visitor) throws WvcmException {
        List<TreeNode<T>> roots = roots();
        for (TreeNode<T> node : roots) {
            node.traverse(visitor, 0);
        }
    }

    public int nodeCount() {
        return nodes.size();
    }
}
