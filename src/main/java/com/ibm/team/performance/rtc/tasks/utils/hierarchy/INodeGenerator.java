package com.ibm.team.performance.rtc.tasks.utils.hierarchy;

/**
 * Represents a generator that manages the creation of nodes in a hierarchy.
 * <P>
 * This presents a stack-like interface to generating hierarchies. Mostly, it operates on the present, top item of the stack-like
 * structure. But there is an inspection mechanism as well so it will be possible to find the parent of the current item.
 */
public interface INodeGenerator<NodeType, RootType> {

    /**
     * Create a child of the current element. Do not use this to create a child of another item. Each call to child() creates another child of the current
     * item.
     */
    void child();

    /**
     * Get the current item.
     * 
     * @return The current item or <code>null</code> if the current item is the root of the hierarchy.
     */
    NodeType current();

    /**
     * Get the parent of the current item.
     * 
     * @return The parent or <code>null</code> if the current item is the root of the hierarchy.
     */
    NodeType parent();

    /**
     * Get the root of this hierarchy.
     * 
     * @return The root of this hierarchy.
     */
    RootType root();

    /**
     * Create a new item whose parent is the same as the current item. In most cases, when a new item is created as a sibling,
     * the new item becomes the new current item. This operation assumes that there is already another item that it can be a
     * sibling of; the existing {@link #current()} item should have a {@link #child()} function called on it or the current item
     * should have a {@link #sibling()} function called on it in order to set up the parent for this operation.
     */
    void sibling();

    /**
     * Reset the current item that will be used as the parent for the next item to be created. When this operation is called, it
     * sets the current item to the same as the current item's parent. The next operation to create a new item will use this new
     * current item as the parent. In most cases, when a new item is created as a sibling, the new item becomes the new current
     * item. If this operation is not called before calling the {@link #sibling()} operation then the next item created will have
     * the same parent as the current item.
     */
    void up();

}
