/*
 * Computes a folder for each plan element and keeps the folder table and per-element folder
 * overrides as JSON in one slot of the plan model's store attribute. initializeFromStoreIndetifier
 * reads that slot into fFolders and fMapping and builds the value set. getValue resolves a folder
 * by walking single-parent links. setValue records an override, writes the slot back and marks the
 * element dirty, all inside one compound change. onChange reloads the slot when STORE changes,
 * emitting a delta for each element whose folder id differs, and clears folder dirty flags once
 * the model's dirty set no longer contains STORE.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IStore;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;

/**
 * Planning attribute whose value is a Folder. fFolders and fMapping start null, so
 * initializeFromStoreIndetifier has to run before getValue, setValue or onChange use them.
 */
public class FolderAttribute extends SharedPlanningAttribute<FolderAttribute.Folder> implements IPlanningAttributeDependent, IPlanningAttributeListener {

    /**
     * Shape of the object serialized into the store slot; getStore casts the parsed JSON to it, so
     * its field name must match the stored key.
     */
    private static class StoreStructure {
        GroupProvider groupProvider;
    }

    /**
     * Pairs the folder table, keyed by folder id, with the mapping from plan element identifier to
     * folder id.
     */
    private static class GroupProvider {

        JSMap<Folder> folders;
        JSMap<String> mapping;

        GroupProvider(JSMap<Folder> folders, JSMap<String> mapping) {
            this.folders = folders;
            this.mapping = mapping;
        }
    }

    /**
     * Folder entry; freshly created defaults get index 1 and 2, later-added defaults get the key
     * count at insertion, and parentId names another folder in the same table or is null for a
     * root.
     */
    public static class Folder {

        public String id;
        public int index;
        public String label;
        public String parentId;

        Folder(String id, int index, String label, String parentId) {
            this.id = id;
            this.index = index;
            this.label = label;
            this.parentId = parentId;
        }

    }

    public static class FolderNavigator extends DojoObject {

        /**
         * Replaced by every FolderAttribute constructor, so it points at the most recently built
         * attribute.
         */
        public static FolderNavigator INSTANCE;
        private FolderAttribute attr;

        FolderNavigator(FolderAttribute attr) {
            this.attr = attr;
        }

        /**
         * Looks the parent up in the attribute's current fFolders, so it sees tables swapped in by
         * onChange.
         */
        public Folder getParent(Folder item) {
            return item.parentId == null ? null : attr.fFolders.get(item.parentId);
        }
    }

    public FolderAttribute(IPlanningAttributeDescription attributeDescription, IPlanningClient planningClient, IPlanContext context) {
        super(attributeDescription, planningClient, context);
        FolderNavigator.INSTANCE = new FolderNavigator(this);
    }

    /**
     * PARENT and ITEM_TYPE feed getFolderId, STORE holds the persisted mapping, and DIRTY is
     * written by setValue and inspected in onChange.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] {
                IPlanItem.PARENT,
                IPlanItem.ITEM_TYPE,
                IPlanItem.STORE,
                IPlanItem.DIRTY
        };
    }

    /**
     * Every element shares one value set, rebuilt by updateValueSet each time the folder table is
     * replaced.
     */
    public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
        return fValueSet;
    }

    /**
     * Registers with the model and completes the future at once; folder data is loaded separately
     * from the store slot.
     */
    public void initialize(final IPlanModel planModel, IPlanElement[] initialElements, IFuture<Void, Object> future, Flag... flags) {
        planModel.define(this, null);
        future.callback(null);
    }

    public Folder getValue(IPlanElement receiver) {
        // A resolved plan itself never has a folder.
        if (receiver.getAdapter(IResolvedPlan.class) != null)
            return null;
        return getFolder(receiver, fFolders, fMapping);
    }

    public void setValue(final IPlanElement receiver, final Folder value) {
        final IPlanningAttributeIdentifier attributeId = this;
        // Running as a compound change delivers the store write, the dirty mark and the change
        // delta together.
        IPlanModificationRunnable<Void, RuntimeException> runnable = new IPlanModificationRunnable<Void, RuntimeException>() {
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                Folder oldValue = getValue(receiver);
                // Same id means nothing to record and no delta.
                if (oldValue.id == value.id)
                    return null;
                // The mapping is changed in place, then the whole GroupProvider is written back,
                // so the stored JSON always carries the full folder table alongside the mapping.
                fMapping.put(receiver.getIdentifier(), value.id);
                setStore(receiver.getPlanModel(), new GroupProvider(fFolders, fMapping));
                // Marks FOLDER dirty on this element; onChange clears it when the model's dirty
                // set no longer contains STORE.
                DirtyAttribute.DirtyAttributes dirtyAttrs = (DirtyAttribute.DirtyAttributes) receiver.getAttributeValue(IPlanItem.DIRTY);
                receiver.setAttributeValue(IPlanItem.DIRTY, dirtyAttrs.dirty(attributeId, true));
                deltaBuilder.changed(receiver, attributeId, oldValue, value);
                return null;
            }
        };
        receiver.getPlanModel().compoundChange(runnable);
    }

    public void initializeFromStoreIndetifier(String storeIdentifier, IPlanModel planModel) {
        // getStore and setStore key the slot by this value, so it must be set before either is
        // called.
        fStoreIdentifier = storeIdentifier;
        GroupProvider groupProvider = getStore(planModel).groupProvider;
        fMapping = groupProvider == null ? null : groupProvider.mapping;
        if (fMapping == null)
            fMapping = new JSMap<String>();
        fFolders = groupProvider == null ? null : groupProvider.folders;
        // No stored table means both defaults are created with indexes 1 and 2; with a stored
        // table, a default is added only if some element resolves to it.
        if (fFolders == null) {
            fFolders = new JSMap<Folder>();
            fFolders.put(TOPITEMS_FOLDER_ID, new Folder(TOPITEMS_FOLDER_ID, 1, "Top Items", null));
            fFolders.put(DEFECTS_FOLDER_ID, new Folder(DEFECTS_FOLDER_ID, 2, "Defects & Enhancements", null));
        } else
            addDefaultFoldersIfNeeded(planModel, fFolders, fMapping);
        updateValueSet();
    }

    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        IPlanModel planModel = delta.getPlanElement().getPlanModel();
        // Both new maps are built before the fields are replaced because the old fMapping and
        // fFolders are still needed to compute each element's old value.
        if (delta.getAttributeDelta(IPlanItem.STORE) != null) {
            GroupProvider groupProvider = getStore(planModel).groupProvider;
            JSMap<String> storeMapping = groupProvider == null ? null : groupProvider.mapping;
            if (storeMapping == null)
                storeMapping = new JSMap<String>();
            JSMap<Folder> storeFolders = groupProvider == null ? null : groupProvider.folders;
            if (storeFolders == null) {
                storeFolders = new JSMap<Folder>();
                storeFolders.put(TOPITEMS_FOLDER_ID, new Folder(TOPITEMS_FOLDER_ID, 1, "Top Items", null));
                storeFolders.put(DEFECTS_FOLDER_ID, new Folder(DEFECTS_FOLDER_ID, 2, "Defects & Enhancements", null));
            } else
                addDefaultFoldersIfNeeded(planModel, storeFolders, storeMapping);
            for (IPlanElement element : planModel.getAllPlanElements()) {
                String oldFolderId = getFolderId(element, fMapping);
                String newFolderId = getFolderId(element, storeMapping);
                // Only elements whose resolved id differs get a delta, carrying the old Folder
                // from the previous table and the new one from the stored table.
                if (oldFolderId != newFolderId) {
                    Folder oldValue = fFolders.get(oldFolderId);
                    Folder newValue = storeFolders.get(newFolderId);
                    deltaBuilder.changed(element, this, oldValue, newValue);
                }
            }
            fMapping = storeMapping;
            fFolders = storeFolders;
            updateValueSet();
        }
        // Reacts only to dirty changes on the plan model itself, not on individual elements.
        if (delta.getPlanElement() == planModel && delta.getAttributeDelta(IPlanItem.DIRTY) != null) {
            IPlanElement element = planModel;
            DirtyAttribute.DirtyAttributes attrs = (DirtyAttribute.DirtyAttributes) element.getAttributeValue(IPlanItem.DIRTY);
            boolean storeIsDirty = false;
            for (IPlanningAttributeIdentifier attrId : attrs.getAttributes()) {
                if (attrId.getId() == IPlanItem.STORE.getId()) {
                    storeIsDirty = true;
                    break;
                }
            }
            // When STORE is not among the model's dirty attributes, every element still flagged
            // FOLDER-dirty has that flag cleared.
            if (!storeIsDirty)
                for (IPlanElement elem : planModel.getAllPlanElements()) {
                    element = elem;
                    attrs = (DirtyAttribute.DirtyAttributes) element.getAttributeValue(IPlanItem.DIRTY);
                    boolean folderIsDirty = false;
                    for (IPlanningAttributeIdentifier attrId : attrs.getAttributes()) {
                        if (attrId.getId() == IPlanItem.FOLDER.getId()) {
                            folderIsDirty = true;
                            break;
                        }
                    }
                    if (folderIsDirty) {
                        attrs = attrs.dirty(IPlanItem.FOLDER, false);
                        element.setAttributeValue(IPlanItem.DIRTY, attrs);
                    }
                }
        }
    }

    // Walks up the single-parent chain until a mapping or a top-level item decides the folder.
    private String getFolderId(IPlanElement planElement, JSMap<String> mapping) {
        // Fallback when nothing in the chain decides: no mapping, no top-level type, no change
        // request adapter and zero or several parents leads to the defects folder.
        String folderId = DEFECTS_FOLDER_ID;
        do {
            // A mapping on any element in the chain wins, including an ancestor's; for example
            // child C with no mapping under parent P mapped to folder X resolves to X.
            if (mapping.get(planElement.getIdentifier()) != null) {
                folderId = mapping.get(planElement.getIdentifier());
                break;
            }
            IWorkItemType workItemType = (IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE);
            if (workItemType != null && workItemType.isTopLevel()) {
                folderId = TOPITEMS_FOLDER_ID;
                break;
            }
            // Elements adaptable to a change request land in top items just like top-level types.
            ICmChangeRequest cr = (ICmChangeRequest) planElement.getAdapter(ICmChangeRequest.class);
            if (cr != null) {
                folderId = TOPITEMS_FOLDER_ID;
                break;
            }
            IReferences parentRefs = (IReferences) planElement.getAttributeValue(IPlanItem.PARENT);
            IReference[] refs = parentRefs.getReferences();
            // Only a single parent is followed; several parents, or a parent not loaded in the
            // model, end the walk with the current fallback.
            if (refs.length == 1) {
                planElement = planElement.getPlanModel().getPlanElement(refs[0].getItemHandle().getItemId());
                if (planElement != null)
                    continue;
            }
            break;
        } while (true);
        return folderId;
    }

    private Folder getFolder(IPlanElement planItem, JSMap<Folder> folders, JSMap<String> mapping) {
        String folderId = getFolderId(planItem, mapping);
        return folderId != null ? folders.get(folderId) : null;
    }

    /**
     * Always returns a StoreStructure; with no store or no slot text it is empty, and callers
     * treat a null groupProvider by creating the defaults.
     */
    private StoreStructure getStore(IPlanModel planModel) {
        IStore store = (IStore) planModel.getAttributeValue(IPlanItem.STORE);
        if (store == null)
            return new StoreStructure();
        String value = store.getStore(fStoreIdentifier);
        StoreStructure sc = value == null ? null : (StoreStructure) dojo.fromJson(value);
        if (sc == null)
            sc = new StoreStructure();
        return sc;
    }

    private void setStore(IPlanModel planModel, GroupProvider newGroupProvider) {
        StoreStructure sc = getStore(planModel);
        sc.groupProvider = newGroupProvider;
        // The JSON is stored wrapped in parentheses; getStore hands the stored text unchanged to
        // dojo.fromJson.
        String newStore = "(" + dojo.toJson(sc, false) + ")";
        IStore storeAttr = (IStore) planModel.getAttributeValue(IPlanItem.STORE);
        // setStore returns a store value, and that result is what gets assigned back as the
        // model's STORE attribute.
        storeAttr = storeAttr.setStore(fStoreIdentifier, newStore);
        planModel.setAttributeValue(IPlanItem.STORE, storeAttr);
    }

    private void updateValueSet() {
        // Collects the folders in the table's key order and pushes them onto a fresh array.
        Object[] values = new Object[0];
        for (String key : fFolders.keys()) {
            Object folder = fFolders.get(key);
            JSArrays.push(values, folder);
        }
        fValueSet = new PlanningAttributeValueSet(values, null);
    }

    /**
     * Adds a missing default only when at least one element resolves to it; its index is the key
     * count at insertion, so with three folders present it gets index 3.
     */
    private void addDefaultFoldersIfNeeded(IPlanModel planModel, JSMap<Folder> folders, JSMap<String> mapping) {
        boolean bTopItemsExists = folders.contains(TOPITEMS_FOLDER_ID), bDefectsExists = folders.contains(DEFECTS_FOLDER_ID);
        // The loop stops early once both defaults exist.
        if (!bTopItemsExists || !bDefectsExists)
            for (IPlanElement element : planModel.getAllPlanElements()) {
                String folderId = getFolderId(element, mapping);
                if (!bTopItemsExists && folderId == TOPITEMS_FOLDER_ID) {
                    folders.put(TOPITEMS_FOLDER_ID, new Folder(TOPITEMS_FOLDER_ID, folders.keys().length, "Top Items", null));
                    bTopItemsExists = true;
                    if (bDefectsExists)
                        break;
                }
                if (!bDefectsExists && folderId == DEFECTS_FOLDER_ID) {
                    folders.put(DEFECTS_FOLDER_ID, new Folder(DEFECTS_FOLDER_ID, folders.keys().length, "Defects & Enhancements", null));
                    bDefectsExists = true;
                    if (bTopItemsExists)
                        break;
                }
            }
    }

    /**
     * Current folder table keyed by folder id; replaced as a whole by
     * initializeFromStoreIndetifier and onChange.
     */
    private JSMap<Folder> fFolders;
    /**
     * Overrides from element identifier to folder id; only elements given a folder through
     * setValue, or loaded that way from the store, have entries.
     */
    private JSMap<String> fMapping;
    /**
     * Ids of the two default folders, which are also the values getFolderId falls back to.
     */
    private static final String TOPITEMS_FOLDER_ID = "_4zeBgNZHEdyw0aNSmwtbxQ";
    private static final String DEFECTS_FOLDER_ID = "_82-6QNZHEdyw0aNSmwtbxQ";
    private PlanningAttributeValueSet fValueSet;
    /**
     * Key of this attribute's slot within the model's IStore.
     */
    private String fStoreIdentifier;
}
