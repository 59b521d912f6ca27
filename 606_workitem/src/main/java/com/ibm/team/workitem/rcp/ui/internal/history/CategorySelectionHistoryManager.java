/*
 * Holds every category history in a static two-level map, keyed by repository URI and then by
 * project area id, and copies it to and from the plugin's category-history model. The first call
 * to getHistory or writeHistories loads the model's entries into the map once, under the map's
 * lock. getHistory then finds or creates the history for a project area and gives its origin-less
 * handles that repository. writeHistories clears the model's entry list and writes one entry for
 * each category handle of each history.
 */
package com.ibm.team.workitem.rcp.ui.internal.history;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsFactory;
import com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategorySelectionHistoryManager {

    /*
     * Maps repository/projectarea to CategorySelectionHistory
     */
    private static HashMap<String, Map<UUID, CategorySelectionHistory>> fgRepositoryToHashMap = new HashMap<String, Map<UUID, CategorySelectionHistory>>();
    
    /**
     * Set to true after readCompleteHistory has run. It is read and written only inside the map's
     * lock, so the model is loaded once.
     */
    private static boolean initialized = false;

    /**
     * Returns the category history for the specified project area.  Will create a new history if one does not exist.
     * It is safe to create a history with a null project area.
     *  
     * @param projectArea
     * @return
     */
    public static CategorySelectionHistory getHistory(IProjectAreaHandle projectArea) {
        // The map's monitor guards both the map and the initialized flag.
        synchronized (fgRepositoryToHashMap) {
            if (!initialized) {
                readCompleteHistory();
                initialized = true;
            }
            
            // A null project area gets a new history that is not put in the map, so nothing added
            // to it is kept or written out.
            if (projectArea == null) {
                return new CategorySelectionHistory();
            }
            // Repository URI is the outer key, the same string readCompleteHistory reads from
            // entries and writeHistories writes back.
            String repository = ((ITeamRepository) projectArea
                    .getOrigin()).getRepositoryURI();

            Map<UUID, CategorySelectionHistory> projectToHistory = fgRepositoryToHashMap
                    .get(repository);
            CategorySelectionHistory history;
            // First history for this repository: creates its inner map and registers both.
            if (projectToHistory == null) {
                projectToHistory = new HashMap<UUID, CategorySelectionHistory>();
                history = new CategorySelectionHistory();
                projectToHistory.put(projectArea.getItemId(), history);
                fgRepositoryToHashMap.put(repository, projectToHistory);
            } else {
                history = projectToHistory.get(projectArea.getItemId());
                if (history == null) {
                    history = new CategorySelectionHistory();
                    projectToHistory.put(projectArea.getItemId(), history);
                }
            }
            // Runs on each request, so handles added since the last call also get an origin.
            patchHistory(history, (ITeamRepository) projectArea.getOrigin());
            return history;
        }
    }

    /**
     * Handles rebuilt from the model have a null origin (see readCompleteHistory); this sets them
     * to the project area's repository. Handles that already have an origin are left unchanged.
     * The cast assumes the ItemHandle implementation class.
     */
    private static void patchHistory(CategorySelectionHistory history, ITeamRepository repository) {
        for (IItemHandle handle : history.fHistory) {
            if (handle.getOrigin() == null) {
                ((ItemHandle) handle).setOrigin(repository);
            }
        }
    }

    /**
     * Loads the model first if needed, so histories never requested in this session are written
     * back instead of being lost when the entry list is cleared.
     */
    public static void writeHistories() throws IOException {
        synchronized (fgRepositoryToHashMap) {
            if (!initialized) {
                readCompleteHistory();
                initialized = true;
            }
            
            WorkItemRCPUIModel wim = WorkItemRCPUIPlugin.getDefault().getModel();
            CategoryHistory hist = wim.getCategoryHistory();
            // With no category history in the model yet, a new empty one is created and attached
            // before entries are written.
            if (hist == null) {
                ModelsFactory factory = ModelsFactory.eINSTANCE;
                hist = factory.createCategoryHistory();
                wim.setCategoryHistory(hist);
            }

            List internalContents = hist.getInternalContents();
            // The whole list is rewritten from the in-memory map on each call.
            internalContents.clear();

            /*
             * write all category histories to a model
             */
            for (Map.Entry<String, Map<UUID, CategorySelectionHistory>> repo : fgRepositoryToHashMap.entrySet()) {
                for (Map.Entry<UUID, CategorySelectionHistory> history : repo.getValue().entrySet()) {
                    List<IItemHandle> handles;
                    // A fully resolved history writes the handles of its categories. Otherwise the
                    // raw entries are written so unresolved handles survive. Both paths stop at
                    // getMaxSize entries.
                    if (!history.getValue().hasUnresolvedEntries()) {
                        IItem[] categories = history.getValue().getHistory();
                        handles = new ArrayList<IItemHandle>();
                        for (IItem cat : categories) {
                            handles.add((ICategoryHandle) cat.getItemHandle());
                        }
                    } else {
                        handles = history.getValue().getRawValues(); 
                    }
                    
                    for (IItemHandle handle : handles) {
                        // Only category handles can be stored in an entry; anything else is
                        // skipped.
                        if (!(handle instanceof ICategoryHandle)) { //shouldn't happen
                            continue;
                        }
                        ModelsFactory factory = ModelsFactory.eINSTANCE;
                        CategoryHistoryEntry entry = null;
                        entry  = factory.createCategoryHistoryEntry();
                        entry.setRepository(repo.getKey());
                        // Rebuilds a project area handle from the map's UUID key, with no state.
                        entry.setProjectArea((IProjectAreaHandle) IProjectArea.ITEM_TYPE
                                .createItemHandle(history.getKey(), null));
                        entry.setCategory((ICategoryHandle) handle);
                        internalContents.add(entry);
                    }
                }
            }
        }
    }

    /**
     * Fills the map from the model. If the model has no category history, an empty one is attached
     * and nothing is read. Entries missing a repository, project area or category are skipped.
     * Entries are appended in stored order, so each history keeps its saved order.
     */
    private static void readCompleteHistory() {
        WorkItemRCPUIModel wim = WorkItemRCPUIPlugin.getDefault().getModel();
        CategoryHistory hist = wim.getCategoryHistory();
        if (hist == null) {
            ModelsFactory factory = ModelsFactory.eINSTANCE;
            hist = factory.createCategoryHistory();
            wim.setCategoryHistory(hist);
            return;
        }

        Iterator iter = hist.getInternalContents().iterator();
        while (iter.hasNext()) {
            CategoryHistoryEntry entry = (CategoryHistoryEntry) iter.next();
            String repo = entry.getRepository();
            IProjectAreaHandle project = entry.getProjectArea();
            ICategoryHandle category = entry.getCategory();

            if (repo != null && project != null && category != null) {
                Map<UUID, CategorySelectionHistory> projectMap = fgRepositoryToHashMap
                        .get(repo);
                if (projectMap == null) {
                    projectMap = new HashMap<UUID, CategorySelectionHistory>();
                    fgRepositoryToHashMap.put(repo, projectMap);
                }
                CategorySelectionHistory history = projectMap.get(project
                        .getItemId());
                if (history == null) {
                    history = new CategorySelectionHistory();
                    projectMap.put(project.getItemId(), history);
                }

                // Stores a new handle holding only the category's type and id, with null state and
                // no origin. addLast drops repeated ids and does not enforce the maximum size.
                history.addLast((ICategoryHandle) category.getItemType()
                        .createItemHandle(category.getItemId(), null));
            }
        }
    }

}
