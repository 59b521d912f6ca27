/*
 * Edits the folders of an iteration plan outline: it adds a folder after a sibling, deletes a
 * folder subtree and moves its items to a given folder, renames a folder, and adopts items into a
 * folder. Folder data and the folder attribute come from a FolderGroupProvider proxy set in
 * setGroupProvider, which must run before any other method here. Item attributes are changed
 * between connectDeltaBuilder and disconnectDeltaBuilder, the outline is then changed inside
 * updateModel, and reveal and selection are deferred with executeAfterUpdate. Add, delete and
 * adopt mark the plan's auxiliary data as changed; rename only refreshes the entry label.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.FolderElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.JavaScriptItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.GroupProviderProxy;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

public class MyFolderItemMovePolicy extends JavaScriptItemMovePolicy
{

    /**
     * Typed view of the group provider used for every folder operation; null until
     * setGroupProvider is called.
     */
    private FolderGroupProvider fFolderGroupProvider;
    
    public MyFolderItemMovePolicy(IScriptEnvironment scriptEnvironment) {
        super(scriptEnvironment);
    }

    @Override
    public void setGroupProvider(GroupProviderProxy groupProvider) {
        super.setGroupProvider(groupProvider);
        // The base class keeps the generic proxy; this typed proxy is created from the same
        // provider so the folder methods can be called directly.
        fFolderGroupProvider = groupProvider.createSpecificProxy(FolderGroupProvider.class);
    }

    /**
     * Creates the folder with a freshly generated UUID, the given name and index -1, and then
     * places it explicitly; the parent id comes from the folder entry found by parentEntryOfType
     * starting at the sibling's parent entry, or is null when there is none.
     */
    public void addFolderBelow(final IViewEntry<FolderElement> siblingEntry, final String name) {
        final IViewModel model = siblingEntry.getModel();
        model.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                IViewModelNavigator n = updateAccessor.getEntryNavigator(false);
                FolderElement parent = EntryUtils.element(n.parentEntryOfType(n.parentEntry(siblingEntry), FolderElement.class));
                
                final IViewEntry<FolderElement> newFolderEntry = fFolderGroupProvider.__createFolderEntry(UUID.generate().getUuidValue(), name, -1, parent != null ? parent.getId() : null,
                                updateAccessor);
                List<IViewEntry<?>> siblingEntries = n.siblingEntries(siblingEntry);
                // Puts the new folder right after the sibling: if the sibling is at index 2 of its
                // sibling list, the folder is moved to index 3.
                updateAccessor.move(newFolderEntry, siblingEntries.indexOf(siblingEntry) + 1);
                // Reveal and selection wait until the update has finished, so they act on the new
                // entry once it is in the model.
                updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                    @Override
                    public void run() {
                        model.revealEntry(newFolderEntry);
                        model.setSelected(newFolderEntry, true);
                    }
                });
                ((ResolvedIterationPlan) getPlan(siblingEntry)).setAuxiliaryDataChanged();
                return null;
            }
        });
    }

    /**
     * Runs in four steps: collect the folder entries in the subtree and their ids, pick the entry
     * to select afterwards, move items from the collected folders to bugsFolder, and finally
     * remove the entries from the outline.
     */
    public void deleteFolder(final IViewEntry<FolderElement> entry, final FolderElement bugsFolder) {
        final Set<String> removed = new HashSet<String>();
        final Set<IViewEntry<FolderElement>> entriesToRemove = new HashSet<IViewEntry<FolderElement>>();
        
        final IViewModel model = entry.getModel();
        
        final IViewEntry<?> toSelect = model.readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {
            public IViewEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
                // Returning true for folder entries descends into nested folders, while false for
                // any other entry stops there; so deleting folder A that contains folder B
                // collects both A and B.
                readAccessor.accept(new IViewEntryVisitor() {
                    public boolean visit(IViewEntry<?> entry) {
                        if (entry.getElement() instanceof FolderElement) {
                            entriesToRemove.add(EntryUtils.cast(entry, FolderElement.class));
                            removed.add(((FolderElement) entry.getElement()).getId());
                            return true;
                        }
                        return false;
                    }
                }, entry);
                IViewModelNavigator n = readAccessor.getEntryNavigator(true);
                // Selection falls back from the next entry to the previous one and then to the
                // parent, so the selection stays near the deleted folder.
                IViewEntry<?> result = n.successorEntry(entry);
                if (result == null) {
                    result = n.predecessorEntry(entry);
                }
                if (result == null) {
                    result = n.parentEntry(entry);
                    // A parent is kept only if it is itself a folder; any other parent leaves
                    // nothing to select.
                    if (result != null && !EntryUtils.isType(result, FolderElement.class)) {    
                        result = null;
                    }
                }
                
                return result;
            }
         
        });

        // Reassign items of the removed folders through the provider's folder attribute.
        final IPlanningAttribute folderAttribute = fFolderGroupProvider.__getFolderAttribute();
        ResolvedIterationPlan plan = (ResolvedIterationPlan) getPlan(entry);
        final String bugFolderId = bugsFolder.getId();
        // The finally block disconnects the delta builder even if the visitor throws.
        try {
            plan.connectDeltaBuilder();
            plan.accept(new IPlanElementVisitor() {
                public boolean visit(PlanElement element) {
                    if (element instanceof IterationPlanItem) {
                        IterationPlanItem item = (IterationPlanItem) element;
                        // Items whose folder id is among the removed ones get bugsFolder's id; for
                        // example, with A and B removed, items in either of them move to
                        // bugsFolder, while items in other folders stay where they are.
                        if (removed.contains((Object) folderAttribute.getValue(item))) {
                            // move item to bug folder instead
                            folderAttribute.setValue(item, bugFolderId);
                        }
                    }
                    return true;
                }
            });
            plan.setAuxiliaryDataChanged();
        }
        finally {
            plan.disconnectDeltaBuilder();
        }
        // Entries are removed only after the items have been reassigned, so no item is left
        // pointing at a folder that was deleted.
        model.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                
                for (IViewEntry<FolderElement> toRemove : entriesToRemove) {
                    updateAccessor.removeEntry(toRemove);
                }
                // When the deleted folder had no successor, predecessor or folder parent, no
                // selection is set.
                if (toSelect != null) {
                    updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                        
                        @Override
                        public void run() {
                            model.revealEntry(toSelect);
                            model.setSelected(toSelect, true);
                        }
                    });
                }
                return null;
            }
        });
    }

    public void renameFolder(final IViewEntry<FolderElement> toRename, final String newName) {
        // The provider renames the folder by id first, and then only the "label" property of the
        // entry is refreshed in the outline.
        fFolderGroupProvider.__renameFolder(((FolderElement) toRename.getElement()).getId(), newName);
        toRename.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                updateAccessor.update(toRename, new String[] { "label" }); //$NON-NLS-1$
                return null;

            }
        });

    }
        
    /**
     * For each given entry, records its current folder value and then visits the item and what it
     * contains, adopting each IterationPlanItem whose folder equals that value; contained items in
     * other folders are left alone. The recorded value must not be null, since equals is called on
     * it.
     */
    public void adopt(final IViewEntry<FolderElement> folder, Collection<IViewEntry<IterationPlanItem>> entries) {
        // Adopt items through the provider's folder attribute.
        final IPlanningAttribute folderAttribute = fFolderGroupProvider.__getFolderAttribute();
        final FolderElement gfe = (FolderElement) folder.getElement();
        ResolvedPlan plan = getPlan(folder);

        try {
            // Adoption runs between connectDeltaBuilder and disconnectDeltaBuilder; finally makes
            // sure the disconnect happens even if adopt throws.
            plan.connectDeltaBuilder();
            for (final IViewEntry<IterationPlanItem> outlineEntry : entries) {
                final IterationPlanItem toChange = (IterationPlanItem) outlineEntry.getElement();
                final String currentFolder = (String) folderAttribute.getValue(toChange);
                toChange.accept(new IPlanElementVisitor() {
                    public boolean visit(PlanElement element) {
                        if (element instanceof IterationPlanItem) {
                            if (currentFolder.equals(folderAttribute.getValue(element))) {
                                gfe.adopt(element, folder, new NullProgressMonitor());
                            }
                        }
                        return true;
                    }
                });
            }
        }
        finally {
            plan.disconnectDeltaBuilder();
        }
        
        final IViewModel model = folder.getModel();
        model.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                IViewModelNavigator n = updateAccessor.getEntryNavigator(true);
                // After adoption, children of the folder are matched to the given entries by
                // element identity, and matches are collected in the order of entries; the first
                // match is revealed and all of them are selected. If nothing matches, the
                // selection is left as it is.
                List<IViewEntry<?>> children = n.childEntries(folder);
                final List<IViewEntry<?>> toSelect = new ArrayList<IViewEntry<?>>();
                for (IViewEntry<IterationPlanItem> adpoted : entries) {
                    for (IViewEntry<?> child : children) {
                        if (adpoted.getElement() == child.getElement()) {
                            toSelect.add(child);
                        }
                    }
                }
                if (!toSelect.isEmpty()) {
                    updateAccessor.executeAfterUpdate(new IViewModelFunction() {

                        @Override
                        public void run() {
                            model.revealEntry(toSelect.get(0));
                            model.setSelectedEntries(toSelect);
                        }
                    });
                }
                return null;
             }
        });
        
        ((ResolvedIterationPlan) plan).setAuxiliaryDataChanged();
    }
    
    
    /**
     * Folder operations implemented by the group provider and reached through the proxy created in
     * setGroupProvider.
     */
    public interface FolderGroupProvider {

        public IPlanningAttribute __getFolderAttribute();
        /**
         * addFolderBelow passes -1 as the index and positions the returned entry with a separate
         * move.
         */
        public IViewEntry<FolderElement> __createFolderEntry(String id, String name, int index, String parentId, IViewModelUpdater updateAccessor);
        public FolderElement __getBugsFolder();
        public void __renameFolder(String folderId, String newName);
        public void __deleteFolder(String folderId);
        
    }
}
