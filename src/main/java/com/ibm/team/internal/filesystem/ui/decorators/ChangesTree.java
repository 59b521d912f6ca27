/*
 * Stores values of type T in a separate tree for each root location and compares two such stores.
 * Each tree's nodes are keyed by path segment name. A relative path is walked one segment at a
 * time from the root node, so the empty path addresses the root node itself. addEntry creates any
 * missing nodes along the way, removeEntry clears a value and prunes branches left empty, and
 * getEntry and getEntryPath only read. diff walks two trees side by side and reports, for each
 * root location, every path whose value was added, removed or changed, comparing values with
 * equals.
 */
package com.ibm.team.internal.filesystem.ui.decorators;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.RelativeLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChangesTree<T> {
    /**
     * One tree node: child nodes by segment name plus an optional value; a null entry means no
     * value is stored here, which is the case for intermediate nodes made by addEntry.
     */
    private static class Node<T> {
        private Map<String, Node<T>> children = new HashMap<String, Node<T>>();
        private T entry;
        
        public Node() {
        }

        public Node<T> getChild(String name) {
            return children.get(name);
        }
        public void addChild(String name, Node<T> child) {
            children.put(name, child);
        }
        public void removeChild(String name) {
            children.remove(name);
        }

        public void setEntry(T entry) {
            this.entry = entry;
        }

        public T getEntry() {
            return entry;            
        }

        /**
         * Returns the live child map, not a copy; removing from it changes the tree, which is why
         * the private diff copies the other side's map before removing from it.
         */
        public Map<String, Node<T>> getEntries() {
            return children;
        }

        /**
         * False only for a node with no children and no value; removeEntry uses this to decide
         * which nodes to prune.
         */
        public boolean hasEntries() {
            if (children.isEmpty() && entry == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * One tree per root location, looked up with the locations' own equals and hashCode.
     */
    private HashMap<ILocation, Node<T>> roots = new HashMap<ILocation, Node<T>>();

    /**
     * Walks the path segment by segment and returns the value at the last node, or null when the
     * root or any segment is missing; an empty path returns the root node's own value.
     */
    public T getEntry(ILocation sb, IRelativeLocation path) {
        Node<T> currentNode = roots.get(sb);
        if (currentNode == null) {
            return null;
        } else {
            int max = path.segmentCount();
            for (int i = 0; i < max; ++i) {
                Node<T> child = currentNode.getChild(path.segment(i));
                if (child == null) {
                    return null;
                } else {
                    currentNode = child;
                }
            }
            return currentNode.getEntry();
        }
    }

    /**
     * Returns the values from the root node to the path's end, root first, so a three-segment path
     * gives four elements, with null for nodes holding no value. An unknown root yields an empty
     * list, while a known root with a missing segment yields null, so callers must handle both.
     */
    public List<T> getEntryPath(ILocation sb, IRelativeLocation path) {
        int max = path.segmentCount();
        List<T> entries = new ArrayList<T>(max + 1);
        Node<T> currentNode = roots.get(sb);
        if (currentNode == null) {
            return entries;
        } else {
            entries.add(currentNode.getEntry());
            for (int i = 0; i < max; ++i) {
                Node<T> child = currentNode.getChild(path.segment(i));
                if (child == null) {
                    return null;
                } else {
                    entries.add(child.getEntry());
                    currentNode = child;
                }
            }
            return entries;
        }
    }
    
    /**
     * Creates the root node and any missing nodes along the path, then sets the value at the last
     * node, replacing any previous value; intermediate nodes keep a null value.
     */
    public void addEntry(ILocation sb, IRelativeLocation path, T entry) {
        int max = path.segmentCount();
        Node<T> currentNode = roots.get(sb);
        if (currentNode == null) {
            currentNode = new Node<T>();
            roots.put(sb, currentNode);
        }
        for (int i = 0; i < max; ++i) {
            Node<T> child = currentNode.getChild(path.segment(i));
            if (child == null) {
                child = new Node<T>();
                currentNode.addChild(path.segment(i), child);
            }
            currentNode = child;
        }

        currentNode.setEntry(entry);
    }

    /**
     * Clears the value at the path and prunes nodes that become empty; an unknown root or a
     * missing segment leaves the tree untouched.
     */
    public void removeEntry(ISandbox sb, IRelativeLocation path) {
        Node<T> currentNode = roots.get(sb);
        if (currentNode == null) {
            return;
        }
        Node<T> root = currentNode;
        int max = path.segmentCount();
        // Holds every node visited, root at index 0, so nodes.get(i) is the parent of the node
        // reached through path.segment(i).
        List<Node<T>> nodes = new ArrayList<Node<T>>(max + 1);
        nodes.add(currentNode);
        for (int i = 0; i < max; ++i) {
            Node<T> child = currentNode.getChild(path.segment(i));
            if (child == null) {
                return;
            } else {
                nodes.add(child);
                currentNode = child;
            }
        }
        currentNode.setEntry(null);
        
        // Nothing is pruned when the path was empty or the cleared node still has children.
        if (currentNode == root || currentNode.hasEntries()) {
            return;
        }
        
        // Prune now-empty nodes upward until a parent still holds something
        for (int i = max - 1; i >= 0; --i) {
            // Example: removing a/b/c where a and b hold nothing else removes c from b, then b
            // from a, then a from the root, stopping at the first parent that still has a value or
            // other children. The root node stays in roots even when it ends up empty.
            Node<T> parent = nodes.get(i);
            parent.removeChild(path.segment(i));
            if (parent.hasEntries()) {
                break;
            }
        }
    }

    /**
     * Returns a map with a key for every root location in either tree, each mapped to the list of
     * differing paths under it, which may be empty. A location missing from one side is compared
     * against a fresh empty node, so every path holding a value on the other side is reported.
     */
    public Map<ILocation, List<IRelativeLocation>> diff(ChangesTree<T> other) {
        int initialSize = roots.size() + other.roots.size();
        HashMap<ILocation, List<IRelativeLocation>> allSandboxDiff = new HashMap<ILocation, List<IRelativeLocation>>(initialSize);
        for (ILocation l : roots.keySet()) {
            allSandboxDiff.put(l, null);
        }
        for (ILocation l : other.roots.keySet()) {
            allSandboxDiff.put(l, null);
        }
        
        Node<T> empty = new Node<T>();
        for (ILocation sandboxRoot : allSandboxDiff.keySet()) {
            Node<T> myNode = roots.get(sandboxRoot);
            if (myNode == null) {
                myNode = empty;
            }
            Node<T> otherNode =  other.roots.get(sandboxRoot);
            if (otherNode == null) {
                otherNode = empty;
            }
            List<IRelativeLocation> diff = diff(myNode, otherNode);

            allSandboxDiff.put(sandboxRoot, diff);
        }

        return allSandboxDiff;
    }
    
    /**
     * Iterative depth-first comparison using three parallel stacks of equal length: the nodes from
     * each tree and the path that leads to them. A path is reported when only one side holds a
     * value, or when both hold values that are not equal. A child present on only one side adds
     * every valued path in its subtree through getAllPaths. Results come in stack and HashMap
     * iteration order, not sorted by path.
     */
    private static <T> List<IRelativeLocation> diff(Node<T> mine, Node<T> other) {
        
        List<IRelativeLocation> result = new ArrayList<IRelativeLocation>();
        // The same node cannot differ from itself, as when a tree is compared with itself.
        if (mine == other) {
            return result;
        }

        List<Node<T>> myDiffNodes = new ArrayList<Node<T>>();
        List<Node<T>> otherDiffNodes = new ArrayList<Node<T>>();
        List<IRelativeLocation> paths = new ArrayList<IRelativeLocation>();
        
        myDiffNodes.add(mine);
        otherDiffNodes.add(other);
        paths.add(RelativeLocation.EMPTY_LOCATION);
        
        while (!myDiffNodes.isEmpty()) {
            Node<T> myNode = myDiffNodes.remove(myDiffNodes.size() - 1);
            // After the removal above, size() is the index of the last element in the other two
            // stacks: with three pairs queued, myDiffNodes drops to size 2 and index 2 is taken
            // from the others.
            Node<T> otherNode = otherDiffNodes.remove(myDiffNodes.size());
            IRelativeLocation path = paths.remove(myDiffNodes.size());
            
            if (myNode.getEntry() != null) {
                if (otherNode.getEntry() == null) {
                    result.add(path);
                } else if (!otherNode.getEntry().equals(myNode.getEntry())) {
                    result.add(path);
                }
            } else if (otherNode.getEntry() != null) {
                result.add(path);
            }

            Map<String, Node<T>> myChildren = myNode.getEntries();
            // Copied so that matched children can be removed, leaving only those unique to the
            // other side, without changing the other tree.
            Map<String, Node<T>> otherChildren = new HashMap<String, Node<T>>(otherNode.getEntries());
            
            for (Map.Entry<String, Node<T>> e : myChildren.entrySet()) {
                Node<T> opposite = otherChildren.remove(e.getKey());
                if (opposite != null) {
                    paths.add(path.append(e.getKey()));
                    myDiffNodes.add(e.getValue());
                    otherDiffNodes.add(opposite);
                } else {
                    result.addAll(getAllPaths(path.append(e.getKey()), e.getValue()));
                }
            }
            
            for (Map.Entry<String, Node<T>> e : otherChildren.entrySet()) {
                result.addAll(getAllPaths(path.append(e.getKey()), e.getValue()));
            }
        }
        
        return result;
    }
    
    /**
     * Lists every path under the given root location that holds a value, in traversal order.
     */
    public List<IRelativeLocation> debug_getAllPaths(ISandbox sb) {
        return getAllPaths(RelativeLocation.EMPTY_LOCATION, roots.get(sb));
    }
    
    /**
     * Joins the paths from debug_getAllPaths, each followed by a newline.
     */
    public String debug_getAllPathsAsString(ISandbox sandbox) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = debug_getAllPaths(sandbox).iterator(); i.hasNext();) {
            IRelativeLocation path = (IRelativeLocation) i.next();
            sb.append(path.toString()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Depth-first walk that collects rootPath extended to every node holding a value, using the
     * same parallel-stack indexing as the private diff; rootPath itself is included when root
     * holds a value.
     */
    protected static <T> List<IRelativeLocation> getAllPaths(IRelativeLocation rootPath, Node<T> root) {
        List<Node<T>> toVisit = new ArrayList<Node<T>>();
        List<IRelativeLocation> pathsToVisit = new ArrayList<IRelativeLocation>();
        List<IRelativeLocation> paths = new ArrayList<IRelativeLocation>();
        toVisit.add(root);
        pathsToVisit.add(rootPath);
        
        while (!toVisit.isEmpty()) {
            Node<T> node = toVisit.remove(toVisit.size() - 1);
            IRelativeLocation path = pathsToVisit.remove(toVisit.size());
            if (node.getEntry() != null) {
                paths.add(path);
            }
            for (Map.Entry<String, Node<T>> e : node.getEntries().entrySet()) {
                toVisit.add(e.getValue());
                pathsToVisit.add(path.append(e.getKey()));
            }
        }
        
        return paths;
    }
}
