package com.ibm.team.repository.rcp.core.preferences;

import com.ibm.team.repository.rcp.core.internal.RepositoryRcpCorePlugin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferenceNodeVisitor;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Simple utility class to assist in recursively monitoring a {@link IEclipsePreferences} tree for
 * changes
 * 
 */
public final class RecursivePreferenceListener
{
    private IEclipsePreferences.IPreferenceChangeListener toDelegateTo;

    /**
     * Follows changes to the shape of the tree. A child added under a watched node is attached
     * along with all its descendants, and a removed child is detached. Failures are logged rather
     * than thrown, because these callbacks cannot throw BackingStoreException.
     */
    private IEclipsePreferences.INodeChangeListener nodeListener = new IEclipsePreferences.INodeChangeListener()
    {
        public void added(IEclipsePreferences.NodeChangeEvent event)
        {
            if (event.getChild() instanceof IEclipsePreferences)
            {
                IEclipsePreferences prefs = (IEclipsePreferences) event.getChild();
                try
                {
                    attachTo(prefs);
                }
                catch (BackingStoreException e)
                {
                    RepositoryRcpCorePlugin.log(e);
                }
            }
        }

        public void removed(IEclipsePreferences.NodeChangeEvent event)
        {
            if (event.getChild() instanceof IEclipsePreferences)
            {
                IEclipsePreferences prefs = (IEclipsePreferences) event.getChild();
                try
                {
                    detachFrom(prefs);
                }
                catch (BackingStoreException e)
                {
                    RepositoryRcpCorePlugin.log(e);
                }
            }
        }

    };

    /**
     * This creates a listener that implements IPreferenceChangeListener. It will be hooked onto
     * nodes it is attached to by calling {@link #attachTo(IEclipsePreferences)}. Only the prefs
     * added will automatically be hooked.
     * @param toDelegateTo the listener to delegate to.
     */
    public RecursivePreferenceListener(IEclipsePreferences.IPreferenceChangeListener toDelegateTo)
    {
        // Constructing attaches nothing; call attachTo on the root node to start listening.
        super();
        this.toDelegateTo = toDelegateTo;
    }

    /**
     * remove the listener and listeners for all children.
     * @param toDetachFrom the preferences to detach from.
     * @throws BackingStoreException
     *             when the preferences become invalid.
     */
    public void detachFrom(IEclipsePreferences toDetachFrom) throws BackingStoreException
    {
        // A removed node reports false for its own path and can no longer be visited, so in that
        // case nothing is done.
        if (!toDetachFrom.nodeExists(""))
            return;
        toDetachFrom.accept(new IPreferenceNodeVisitor()
        {
            public boolean visit(IEclipsePreferences node) throws BackingStoreException
            {
                doDetach(node);
                return true;
            }
        });
    }

    /**
     * Attach to all the descendants of the passed in preferences
     * @param toAttachTo the preferences to attach to
     * @throws BackingStoreException
     *             when the preferences become invalid.
     */
    public void attachTo(IEclipsePreferences toAttachTo) throws BackingStoreException
    {
        toAttachTo.accept(new IPreferenceNodeVisitor()
        {
            public boolean visit(IEclipsePreferences node) throws BackingStoreException
            {
                doAttach(node);
                return true;
            }
        });
    }

    /**
     * remove the listener from the node.
     * @param node the node to detach from.
     */
    protected void doDetach(IEclipsePreferences node)
    {
        node.removeNodeChangeListener(nodeListener);
        node.removePreferenceChangeListener(toDelegateTo);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        return toDelegateTo.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj)
    {
        // Equality and hash code follow the delegate, so two instances wrapping the same listener
        // are equal.
        if (obj instanceof RecursivePreferenceListener)
        {
            RecursivePreferenceListener listener = (RecursivePreferenceListener) obj;
            return listener.toDelegateTo.equals(toDelegateTo);
        }
        return super.equals(obj);
    }

    /**
     * Attach the listener to the node.
     * @param node the node to attach to.
     */
    private void doAttach(IEclipsePreferences node)
    {
        // The node listener goes on every node, so children added later anywhere in the tree are
        // picked up too.
        node.addNodeChangeListener(nodeListener);
        node.addPreferenceChangeListener(toDelegateTo);
    }

}
