/*
 * Keeps progress figures current after plan changes. Each process method takes a delta for a
 * PlanItem and asks the transformer for the element path. It then finds the item's entry tagged
 * with PrimaryLocationTag and walks up its parent entries, collecting top-level plan items and
 * entries whose type is the folder class T. Those entries get a "progress" update through the
 * supplied IViewModelUpdater. Moves merge the old and new ancestor sets, and changes trigger
 * refreshes only for attributes that influence progress.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProgressUpdater<T> {

    private AbstractJavaPlanModelTransformer fTransformer;

    /**
     * Entry type treated as a folder; each ancestor entry of this type is refreshed by
     * updateFolderProgress.
     */
    private Class<T> fClass;

    public ProgressUpdater(AbstractJavaPlanModelTransformer transformer, Class<T> clazz) {
        fClass = clazz;
        fTransformer = transformer;
    }

    protected AbstractJavaPlanModelTransformer getTransformer() {
        return fTransformer;
    }

    /**
     * Deltas for elements other than plan items are ignored here and in the other process methods.
     */
    public void processElementAdded(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        if (!(delta.getPlanElement() instanceof PlanItem)) {
            return;
        }
        updateTopLevelProgress(getTopLevelParents(delta, updateAccessor, true), updateAccessor);
        updateFolderProgress(getParentFolders(delta, updateAccessor, true), updateAccessor);
    }

    public void processElementRemoved(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        if (!(delta.getPlanElement() instanceof PlanItem)) {
            return;
        }
        updateTopLevelProgress(getTopLevelParents(delta, updateAccessor, false), updateAccessor);
        updateFolderProgress(getParentFolders(delta, updateAccessor, true), updateAccessor);
    }

    public void processElementMoved(IPlanElementDelta removeDelta, IPlanElementDelta addDelta, IViewModelUpdater updateAccessor) {
        if (!(removeDelta.getPlanElement() instanceof PlanItem) || !(addDelta.getPlanElement() instanceof PlanItem)) {
            return;
        }

        // Update top-level parents
        List<PlanItem> removedParents = getTopLevelParents(removeDelta, updateAccessor, false);
        // Parents found on both sides cancel out, so only parents on one side are refreshed:
        // removed parents {A, B} and added parents {B, C} give A, then C.
        Set<PlanItem> addParents = new HashSet<PlanItem>(getTopLevelParents(addDelta, updateAccessor, true));
        List<PlanItem> parentsToUpdate = new ArrayList<PlanItem>();
        for (PlanItem planItem : removedParents) {
            if (!addParents.remove(planItem)) {
                parentsToUpdate.add(planItem);
            }
        }
        parentsToUpdate.addAll(addParents);
        updateTopLevelProgress(parentsToUpdate, updateAccessor);

        // Update folders
        List<IViewEntry<T>> removedFolders = getParentFolders(removeDelta, updateAccessor, false);
        // Folders are merged the same way: an entry on both paths is dropped from the refresh
        // list.
        Set<IViewEntry<T>> addFolders = new HashSet<IViewEntry<T>>(getParentFolders(addDelta, updateAccessor, true));
        List<IViewEntry<T>> foldersToUpdate = new ArrayList<IViewEntry<T>>();
        for (IViewEntry<T> entry : removedFolders) {
            if (!addFolders.remove(entry)) {
                foldersToUpdate.add(entry);
            }
        }
        foldersToUpdate.addAll(addFolders);
        updateFolderProgress(foldersToUpdate, updateAccessor);

    }

    public void processElementChanged(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        if (!(delta.getPlanElement() instanceof PlanItem)) {
            return;
        }
        // Folders and top-level items use different triggers: folders refresh on any attribute in
        // AFFECTS_FOLDER_PROGRESS, top-level items only on STATE.
        if (affectsFolderProgress(delta)) {
            updateFolderProgress(getParentFolders(delta, updateAccessor, true), updateAccessor);
        }
        if (affectsTopLevelItem(delta)) {
            updateTopLevelProgress(getTopLevelParents(delta, updateAccessor, true), updateAccessor);
        }
    }

    private boolean affectsTopLevelItem(IPlanElementDelta delta) {
        if (delta.getAttributeDelta(PlanItem.STATE) != null) {
            return true;
        }
        return false;
    }

    /**
     * Collects top-level plan items among the primary-location entry of the delta's first path
     * element and its ancestors, nearest first. Returns an empty list when the path is empty, when
     * its first element is not a PlanItem, or when no entry of that item carries
     * PrimaryLocationTag.
     */
    private List<PlanItem> getTopLevelParents(IPlanElementDelta delta, IViewModelUpdater updateAccessor, boolean newValue) {
        List<PlanItem> result = new ArrayList<PlanItem>();

        List<AbstractJavaPlanModelTransformer.ElementInfo> elementInfoPath = fTransformer.getElementInfoPath(delta, newValue);
        if (elementInfoPath.isEmpty()) {
            return result;
        }

        PlanElement element = elementInfoPath.get(0).getPlanElement();
        if (!(element instanceof PlanItem)) {
            return result;
        }

        Collection<IViewEntry<PlanItem>> entries = updateAccessor.getElementEntries((PlanItem)element);
        IViewEntry<?> current = null;
        for (IViewEntry<PlanItem> entry : entries) {
            // Only the first entry tagged as the primary location is used; other entries showing
            // the same item are not walked.
            if (entry.hasTag(PrimaryLocationTag.INSTANCE)) {
                current = entry;
                break;
            }
        }
        while (current != null) {
            // Ancestors without the primary-location tag are passed over, but the walk continues
            // through their parents until getParent yields null.
            if (current.hasTag(PrimaryLocationTag.INSTANCE)) {
                if (EntryUtils.isType(current, PlanItem.class)) {
                    PlanItem currentElement = (PlanItem)current.getElement();
                    if (currentElement.isTopLevelPlanItem()) {
                        result.add(currentElement);
                    }
                }
            }
            current = updateAccessor.getParent(current);
        }
        return result;
    }

    private void updateTopLevelProgress(List<PlanItem> items, IViewModelUpdater updateAccessor) {
        for (PlanItem item : items) {
            // Every entry of a top-level item is refreshed, not just its primary one.
            for (IViewEntry<?> entry : updateAccessor.getElementEntries(item)) {
                updateAccessor.update(entry, "progress");
            }
        }
    }

    /**
     * Attributes whose change alters folder progress: state, estimate, corrected estimate, time
     * spent and the auxiliary flag.
     */
    private static final Set<IPlanningAttributeIdentifier> AFFECTS_FOLDER_PROGRESS = new HashSet<IPlanningAttributeIdentifier>();
    {
        AFFECTS_FOLDER_PROGRESS.add(PlanItem.STATE);
        AFFECTS_FOLDER_PROGRESS.add(PlanItem.ESTIMATE);
        AFFECTS_FOLDER_PROGRESS.add(PlanItem.CORRECTED_ESTIMATE);
        AFFECTS_FOLDER_PROGRESS.add(PlanItem.TIMESPENT);
        AFFECTS_FOLDER_PROGRESS.add(PlanItem.AUXILIARY_ITEM);
    }

    protected boolean affectsFolderProgress(IPlanElementDelta delta) {
        for (IPlanAttributeDelta attributeDelta : delta.getAttributeDeltas()) {
            if (AFFECTS_FOLDER_PROGRESS.contains(attributeDelta.getAttribute())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts and walks the same way as getTopLevelParents, but collects each entry of type T on
     * the way, the starting entry included, whatever its tags.
     */
    private List<IViewEntry<T>> getParentFolders(IPlanElementDelta delta, IViewModelUpdater updateAccessor, boolean newValue) {
        List<IViewEntry<T>> result = new ArrayList<IViewEntry<T>>();

        List<AbstractJavaPlanModelTransformer.ElementInfo> elementInfoPath = fTransformer.getElementInfoPath(delta, newValue);
        if (elementInfoPath.isEmpty()) {
            return result;
        }

        PlanElement element = elementInfoPath.get(0).getPlanElement();
        if (!(element instanceof PlanItem)) {
            return result;
        }

        Collection<IViewEntry<PlanItem>> entries = updateAccessor.getElementEntries((PlanItem)element);
        IViewEntry<?> current = null;
        for (IViewEntry<PlanItem> entry : entries) {
            if (entry.hasTag(PrimaryLocationTag.INSTANCE)) {
                current = entry;
                break;
            }
        }
        while (current != null) {
            if (EntryUtils.isType(current, fClass)) {
                result.add(current);
            }
            current = updateAccessor.getParent(current);
        }
        return result;
    }

    private void updateFolderProgress(List<IViewEntry<T>> folders, IViewModelUpdater updateAccessor) {
        for (IViewEntry<T> folder : folders) {
            updateAccessor.update(folder, "progress");
        }
    }
}
