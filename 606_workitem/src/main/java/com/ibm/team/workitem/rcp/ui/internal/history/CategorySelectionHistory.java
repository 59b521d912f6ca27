/*
 * Keeps a project's list of recently chosen categories and, on resolve, replaces stored handles
 * with fetched categories, dropping duplicates, archived or invisible categories and categories
 * that can no longer be found. If the list is then shorter than its maximum, it is padded with the
 * project area's visible categories, sorted by category id: root categories first, then depth 1,
 * then depth 2. Entries live in the inherited fHistory list, which add and addLast fill. The
 * maximum length comes from a plugin preference read through getSize.
 */
package com.ibm.team.workitem.rcp.ui.internal.history;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.CategoriesHelper;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class CategorySelectionHistory extends ItemSelectionHistory {

    /**
     * Preference key that holds the maximum history length; getSize reads it and setSize writes
     * it.
     */
    public static final String CATEGORY_SELECTION_HISTORY_SIZE = "com.ibm.team.workitem.rcp.ui.CategorySelectionHistory.size"; // $NON-NLS-1$

    public CategorySelectionHistory() {
        super();
    }

    @Override
    public void resolveHistory(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {

        IProjectAreaHandle projectArea = workItem.getProjectArea();
        if (projectArea == null) {
            return;
        }
        // The repository is taken from the project area handle's origin, so the handle must come
        // from a client repository.
        ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();

        // Marks the history as being resolved while the loop below rewrites and removes entries;
        // isResolving reports this flag.
        setResolving(true);
        /*
         * resolve handles from history
         */
        IAuditableClient auditableClient = (IAuditableClient) teamRepository
                .getClientLibrary(IAuditableClient.class);
        IContributor loggedInContributor = teamRepository.loggedInContributor();
        // Cache passed to every isVisible call in the loop, so all visibility checks in one
        // resolve share it.
        Map<IProcessAreaHandle, IProcessArea> processAreaMap = new HashMap<IProcessAreaHandle, IProcessArea>();

        // Set.add returns false for an id already seen, so a later copy keeps category null and is
        // removed. Because the loop runs backwards, the copy nearest the end of the list is the
        // one kept.
        Set<UUID> alreadyInHistory = new HashSet<UUID>();

        synchronized (fHistory) {
            // Walks from the last index to the first so that fHistory.remove(i) never shifts
            // entries not yet visited; with three entries, removing index 2 leaves indexes 0 and 1
            // in place.
            for (int i = fHistory.size() - 1; i >= 0; i--) {
                IItemHandle element = fHistory.get(i);

                /* should be either a category handle, or a resolved category */
                if (element instanceof ICategoryHandle) {
                    ICategory category = null;

                    if (alreadyInHistory.add(element.getItemId())) { // skip
                        // duplicates
                        // already
                        // seen
                        if (element instanceof ICategory) {
                            category = (ICategory) element;
                        } else {
                            try {
                                // Fetches with flags 0. ItemNotFoundException leaves category
                                // null, so the entry is dropped below; any other
                                // TeamRepositoryException leaves resolveHistory.
                                category = (ICategory) teamRepository
                                        .itemManager().fetchCompleteItem(element,
                                                0, monitor);
                            } catch (ItemNotFoundException e) {
                                // just remove history item from list if not found
                            }
                        }
                    }
                    if (category != null
                            && !category.isArchived()
                            && CategoriesHelper.isVisible(auditableClient, category,
                                    loggedInContributor, processAreaMap, monitor)) {
                        // Replaces the handle in place with the resolved category, because
                        // getHistory returns only entries that are IItem instances.
                        fHistory.set(i, category);
                    } else { // if no longer found, remove from history
                        fHistory.remove(i);
                    }
                }
            }
        }
        setResolving(false);

        // Padding runs only when resolving left fewer entries than the maximum.
        if (getCurrentSize() < getMaxSize()) {
            List<ICategory> valueSet = CategoriesHelper.findVisibleCategories(
                    auditableClient, projectArea, auditableClient.getUser(),
                    ICategory.DEFAULT_PROFILE, monitor);
            // Sorting by category id gives the same padding order on every resolve.
            Collections.sort(valueSet, new Comparator<ICategory>() {
                public int compare(ICategory o1, ICategory o2) {
                    return o1.getCategoryId().compareTo(o2.getCategoryId());
                }
            });

            /* Add root categories */
            for (ICategory cat : valueSet) {
                // Depth below 1 selects root categories. Size is checked again under the lock
                // before each add, because addLast skips duplicates and the list may not grow; the
                // loop breaks once the list is full.
                if (cat.getDepth() < 1) {
                    synchronized (fHistory) {
                        if (getCurrentSize() < getMaxSize()) {
                            addLast(cat);
                        } else {
                            break;
                        }
                    }
                }
            }
            // Second-level pass runs only if root categories left room. With a maximum of 5, 2
            // resolved entries and 2 new roots, the size is 4, so at most one depth-1 category is
            // added.
            if (getCurrentSize() < getMaxSize()) { // if we have room left
                /* Add second level categories. */
                for (ICategory cat : valueSet) {
                    if (cat.getDepth() == 1) {
                        synchronized (fHistory) {
                            if (getCurrentSize() < getMaxSize()) {
                                addLast(cat);
                            } else {
                                break;
                            }
                        }
                    }
                }
                if (getCurrentSize() < getMaxSize()) { // if we have room left
                    /* Add third level categories. */
                    for (ICategory cat : valueSet) {
                        if (cat.getDepth() == 2) {
                            synchronized (fHistory) {
                                if (getCurrentSize() < getMaxSize()) {
                                    addLast(cat);
                                } else {
                                    // Returns instead of breaking; nothing follows this loop, so
                                    // the effect is the same.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Null items are never stored: add and addLast skip null and unassigned categories. An item
     * whose CATEGORY_ID is not set counts as an unresolved entry and is kept. The cast assumes the
     * item is a category.
     */
    @Override
    protected boolean isNullItem(IItem item) {
        if (item == null) { // null item
            return true;
        }
        if (!item.isPropertySet(ICategory.CATEGORY_ID)) { // unresolved
            return false;
        }
        if (((ICategory) item).isUnassigned()) {
            return true;
        }
        return false;
    }

    /**
     * Maximum history length, read from the plugin preference store, so it follows the user's
     * setting.
     */
    @Override
    protected int getSize() {
        return WorkItemRCPUIPlugin.getDefault().getPreferenceStore().getInt(
                CATEGORY_SELECTION_HISTORY_SIZE);
    }

    /**
     * Stores a new maximum length under the same preference key.
     */
    @Override
    protected void setSize(int size) {
        WorkItemRCPUIPlugin.getDefault().getPreferenceStore().setValue(
                CATEGORY_SELECTION_HISTORY_SIZE, size);
    }

}
