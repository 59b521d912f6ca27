/*
 * Tree node pairing a component's item context with the wrapper shown for it. Equality and hash
 * code depend on the context only, so two nodes for the same context are equal even when their
 * wrappers differ.
 */
package com.ibm.team.internal.filesystem.ui.views.repositoryfiles;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;

public class RepositoryFilesComponentNode {
    private IItemContext context;
    private Object wrapper;


    public RepositoryFilesComponentNode(IItemContext context, Object wrapper) {
        this.context= context;
        this.wrapper= wrapper;
    }

    public Object getWrapper() {
        return wrapper;
    }

    public ItemNamespace getNamespace() {
        return context.getNamespace();
    }

    public IItemContext getContext() {
        return context;
    }

    /**
     * Standard 31-based formula over the context alone; a null context gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime= 31;
        int result= 1;
        result= prime * result + ((context == null) ? 0 : context.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison rather than instanceof, so a subclass instance never equals a
        // plain node.
        if (getClass() != obj.getClass())
            return false;
        RepositoryFilesComponentNode other= (RepositoryFilesComponentNode) obj;
        if (context == null) {
            if (other.context != null)
                return false;
        } else if (!context.equals(other.context))
            return false;
        return true;
    }

}
