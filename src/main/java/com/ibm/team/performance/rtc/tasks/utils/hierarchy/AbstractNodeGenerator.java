package com.ibm.team.performance.rtc.tasks.utils.hierarchy;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a common base implementation of a node generator.
 * 
 * @param <NodeType> The base type of the nodes in this hierarchy.
 * @param <RootType> The base type of the root in this hierarchy.
 */
public abstract class AbstractNodeGenerator<NodeType, RootType> implements INodeGenerator<NodeType, RootType> {

    /**
     * The root of this hierarchy.
     */
    private final RootType fRoot;

    /**
     * The path to the current node.
     */
    private final List<NodeType> fPath = new LinkedList<NodeType>();

    /**
     * The current node of the hierarchy generation.
     */
    private NodeType fCurrent;

    /**
     * Public constructor for subclasses.
     * 
     * @param root The root of the hierarchy.
     */
    public AbstractNodeGenerator(RootType root) {
        // The root is only passed to addChildToRoot and returned by root(); it never becomes the
        // current node or enters the path.
        fRoot = root;
    }

    /**
     * Add the child node to the root.
     * 
     * @param child The new child node to add to the root.
     */
    protected abstract void addChildToRoot(NodeType child);

    /**
     * Add the new child node to its parent.
     * 
     * @param child The new child node to add to its parent node.
     * @param parent The parent of the child node.
     */
    protected abstract void addChildToNode(NodeType child, NodeType parent);

    /**
     * Create a new node in the hierarchy.
     * 
     * @return A new node in the hierarchy.
     */
    protected abstract NodeType doCreateNode();

    /**
     * {@inheritDoc}
     */
    @Override
    public void child() {
        // current() is null only until the first node is made, so the first child() attaches to
        // the root rather than to a node.
        if (current() == null) {
            createFromRoot();
        } else {
            createFromCurrent();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeType current() {
        return fCurrent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeType parent() {
        // The last path entry is the node the current node was attached to. An empty path means
        // the current node sits directly under the root, or nothing exists yet.
        if (fPath.isEmpty()) {
            return null;
        }
        return fPath.get(fPath.size() - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RootType root() {
        return fRoot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sibling() {
        // With no parent, the new node goes under the root, so sibling() also works as the very
        // first call.
        if (parent() == null) {
            createFromRoot();
        } else {
            createFromParent();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void up() {
        // Going up from a node directly under the root is rejected, because there is no node to
        // return to.
        if (fPath.isEmpty()) {
            throw new IllegalStateException();
        }
        fCurrent = fPath.remove(fPath.size() - 1);
    }

    /**
     * Create a new item as a child of the root and then set it as the current item.
     */
    private void createFromRoot() {
        NodeType child = doCreateNode();
        addChildToRoot(child);
        fCurrent = child;
    }

    /**
     * Create a new item as a child of the current item, save the current item as the current parent and set this child as the
     * current item.
     */
    private void createFromCurrent() {
        NodeType child = doCreateNode();
        addChildToNode(child, fCurrent);
        // The current node is pushed before it is replaced, so parent() returns the node the child
        // was just attached to.
        fPath.add(fCurrent);
        fCurrent = child;
    }

    /**
     * Create a new item as a sibling of the current item and set it as the current item. This operation assumes there is already
     * another item that it can be a sibling of; the existing {@link #parent()} item should have a {@link #child()} function
     * called on it or the current item should have a {@link #sibling()} function called on it in order to set up the parent for
     * this operation.
     */
    private void createFromParent() {
        NodeType child = doCreateNode();
        // The path is left unchanged, so the new node shares the current node's parent and stays
        // at the same depth.
        addChildToNode(child, parent());
        fCurrent = child;
    }

}
