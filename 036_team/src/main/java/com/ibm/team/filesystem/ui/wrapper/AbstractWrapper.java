package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.util.Util;

/**
 * Base wrapper that pairs a shared repository item with a repository and a folder-actions flag.
 * Equality depends on all three.
 */
public abstract class AbstractWrapper extends PlatformObject implements IModelAccessor {

    private IItem itemToWrap;
    /**
     * This flag is part of equals and hashCode. Changing it while the wrapper is in a hash-based
     * collection leaves it filed under the old hash.
     */
    private boolean allowFolderActions = false;

    /**
     * Constructs a wrapper for the given item.
     *
     * @param itemToWrap a non-null shared item that is to be wrapped by this
     * object
     */
    public AbstractWrapper(IItem itemToWrap) {
        // Only non-null, shared items may be wrapped, so getItem never returns null.
        Assert.isLegal(itemToWrap != null);
        Repositories.assertShared(itemToWrap);
        this.itemToWrap = itemToWrap;
    }

    /**
     * @return ITeamRepository that this wrapper is associated with.
     */
    public abstract ITeamRepository getRepository();

    /**
     * @return non-null item wrapped by this object.
     */
    public final IItem getItem() {
        return itemToWrap;
    }

    /**
     * Determines if the folders underneath wrapper handle actions such
     * as 'checkout', 'accept', or 'add to changeset' for this folder.
     *
     * @return true if actions in the folder should be visible, false otherwise.
     */
    public boolean shouldAllowFolderActions() {
        return allowFolderActions;
    }

    /**
     * Sets whether or not folder actions are shown under this folder.
     *
     * @param allow
     */
    public void setAllowFolderActions(boolean allow) {
        allowFolderActions = allow;
    }

    // -------------------------------------------------------------------------------------------
    // IModelAccessor interface
    // -------------------------------------------------------------------------------------------

    @Override
    public Object getModelInstance() {
        return getItem();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        // Classes must match exactly, so wrappers of different subclasses are never equal even
        // around the same item.
        if (getClass() != obj.getClass())
            return false;

        AbstractWrapper other = (AbstractWrapper) obj;
        IItem otherItem = other.getItem();
        IItem thisItem = getItem();

        if (allowFolderActions != other.allowFolderActions)
            return false;
        // Items are compared by reference, not by item id. Repositories are compared by URI.
        if (!other.getRepository().getRepositoryURI().equals(getRepository().getRepositoryURI()) || (thisItem != otherItem))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 31;
        result = prime * result + (allowFolderActions ? 1231 : 1237);
        IItem itm = getItem();
        if (itm != null) {
            // Hashes by item id and repository URI, so objects that equals above treats as equal
            // get equal hashes.
            result = prime * result + Util.hashCode(itm.getItemId().hashCode());
            result = prime * result + Util.hashCode(getRepository().getRepositoryURI().hashCode());
        }
        return result;
    }

    public static <T extends AbstractWrapper> Map<ITeamRepository, List<T>> groupByRepository(Collection<T> wrappers) {
        Map<ITeamRepository, List<T>> result = NewCollection.hashMap();
        // Empty input yields an empty map. Each wrapper is filed under the repository it reports.
        for (T next : wrappers) {
            ITeamRepository repo = next.getRepository();
            CollectionUtil.addToMapOfLists(result, repo, next);
        }
        return result;
    }
}
