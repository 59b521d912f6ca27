package com.ibm.team.repository.rcp.core.preferences;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * Interface to a storage location.
 * 
 * 
 */
public abstract class StringStore
{
    /**
     * Listener for nodes that are added or removed from the store.
     */
    public interface NodeListener
    {
        /**
         * called after the child is removed.
         * @param store the store in which this happened.
         * @param childKey the key of the child that was removed.
         */
        public void childRemoved(StringStore store, String childKey);

        /**
         * called after the child is added.
         * @param store the store in which this happened.
         * @param childKey the key of the child that was added.
         */
        public void childAdded(StringStore store, String childKey);

    }

    /**
     * An event reporting a change to anything in a store.
     *
     */
    public final static class StoreChangeEvent extends EventObject
    {
        private String newValue;

        private String oldValue;

        private String key;

        /**
         * Creates a new StoreChangeEvent
         * 
         * @param source
         *            the source of the event
         * @param key
         *            the key that changed.
         * @param oldValue
         *            the old value
         * @param newValue
         *            the new value
         * 
         */
        public StoreChangeEvent(StringStore source, String key, String oldValue, String newValue)
        {
            super(source);
            this.key = key;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        /**
         * @return Returns the key.
         */
        public String getKey()
        {
            return key;
        }

        /**
         * @return Returns the newValue.
         */
        public String getNewValue()
        {
            return newValue;
        }

        /**
         * @return Returns the oldValue.
         */
        public String getOldValue()
        {
            return oldValue;
        }

        /**
         * @return Returns the source as a store.
         */
        public StringStore getStore()
        {
            // The constructor only accepts a StringStore as source, so this cast always succeeds.
            return (StringStore) source;
        }
    }

    /**
     * Interface to a type that will listen for changes in values.
     *
     */
    public interface ValueListener
    {
        /**
         * called when a value changes
         * @param event the event.
         */
        public void changed(StoreChangeEvent event);
    }

    /**
     * Listeners are kept in the order they were added. Adding one twice makes it called twice, and
     * each removal drops one occurrence.
     */
    private List valueListeners = new ArrayList();

    private List nodeListeners = new ArrayList();

    /**
     * Add a value listener.
     * @param toAdd the listener to add.
     */
    public void addValueListener(ValueListener toAdd)
    {
        valueListeners.add(toAdd);
    }

    /**
     * Remove the specified value listener.
     * @param toRemove the listener to remove.
     */
    public void removeValueListener(ValueListener toRemove)
    {
        valueListeners.remove(toRemove);
    }

    /**
     * add a node listener
     * @param toAdd the node listener to add.
     */
    public void addNodeListener(NodeListener toAdd)
    {
        nodeListeners.add(toAdd);
    }

    /**
     * remove a node listener
     * @param toRemove the node listener to remove.
     */
    public void removeNodeListener(NodeListener toRemove)
    {
        nodeListeners.remove(toRemove);
    }

    /**
     * Fire an event for adding or removing a node.
     * @param key the key of the added or removed node.
     * @param added true if a node was added, false if it was removed.
     */
    protected final void fireNodeChangeEvent(String key, boolean added)
    {
        // Listeners are notified in the order added. Adding or removing a listener from inside a
        // callback invalidates this iterator and ends in a ConcurrentModificationException.
        Iterator iter = nodeListeners.iterator();
        while (iter.hasNext())
        {
            NodeListener listener = (NodeListener) iter.next();
            if (added)
                listener.childAdded(this, key);
            else
                listener.childRemoved(this, key);
        }
    }

    /**
     * fires a value change event.
     * @param key the key of the changed value
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected final void fireValueChangeEvent(String key, String oldValue, String newValue)
    {
        // One event object is shared by all value listeners.
        final StoreChangeEvent event = new StoreChangeEvent(this, key, oldValue, newValue);
        Iterator iter = valueListeners.iterator();
        while (iter.hasNext())
        {
            final ValueListener listener = (ValueListener) iter.next();
            listener.changed(event);
        }
    }

    /**
     * Get the specified value
     * @param key the key of the value to retrieve
     * @return the value at that key.
     */
    public abstract String get(String key);

    /**
     * get a child node by the specified name
     * @param name the name of the child
     * @return the child.
     */
    public abstract StringStore getChild(String name);

    /**
     * Find the keys in this node
     * @return the names of all keys
     */
    public String[] keys()
    {
        // Optional operation. A store that overrides only get and getChild supports lookups, while
        // listing, creating, writing and removing fail with UnsupportedOperationException unless
        // overridden.
        throw new UnsupportedOperationException();
    }

    /**
     * find the children names.
     * @return the names of the children.
     */
    public String[] childrenNames()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * create a child 
     * @param key the key to use for the child
     * @return the store that was created.
     */
    public StringStore createChild(String key)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * write a string into the specified location.
     * @param key the key to use
     * @param value the value to use
     */
    public void putString(String key, String value)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * remove the specified string from the store
     * @param key the key to remove
     */
    public void removeString(String key)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * remove a child
     * @param key the node to remove.
     */
    public void removeChild(String key)
    {
        throw new UnsupportedOperationException();
    }
}
