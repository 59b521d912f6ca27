package com.ibm.team.apt.web.client.internal.items;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Storage;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.dto.UIItemDTO;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;

public class UIItemStore extends DojoObject {

    private static final String LOCAL_STORE_INDEX = "__UIITEM_STORE_INDEX_"; //$NON-NLS-1$
    private static final int LOCAL_STORE_MAX_SIZE = 1024 * 1024;

    private static class TypeStore {

        private int count;

        private JSMap<StateStore> states;
    }

    private static class StateStore {

        private TypeStore typeStore;

        private JSArray<String> stateIds;

        private JSMap<UIItemDTO> itemStore;
    }

    private static final String DEFAULT_STATE = "__DEFAULT_STATE__"; //$NON-NLS-1$

    public static final UIItemStore INSTANCE = new UIItemStore();

    private JSMap<TypeStore> fData;

    private int fLocalStorageDataSize;

    private int fLocalStorageIndexSize;

    private JSArray<Object> fLocalStorageQueue;

    private int fLocalStorageToken;

    /**
     * Builds an entity which keeps track of the current data items.
     */
    private UIItemStore() {
        fData = new JSMap<TypeStore>();
        fLocalStorageDataSize = 0;
        fLocalStorageIndexSize = 0;
        fLocalStorageQueue = new JSArray<Object>();
        fLocalStorageToken = 0;

        // reload item data previously stored in local storage
        JSSet index = getLocalStoreIndex();
        if (index != null) {
            // Each entry is removed from local storage as it is read, and the index is dropped
            // afterwards. Reloaded items live only in memory until getItem queues them again.
            for (String key : index.keys()) {
                String json = BrowserEnvironment.window.localStorage.getItem(key);
                if (json != null) {
                    BrowserEnvironment.window.localStorage.removeItem(key);
                    addItem((UIItemDTO) dojo.fromJson(json), false);
                } else {
                    Console.warn(NLS.bind("CORRUPT INDEX?!? - DIDN't FIND ITEM FOR HANDLE '${0}'", key)); //$NON-NLS-1$
                    // clear() wipes every key of the origin, not only this store's, and loading
                    // stops at the first missing entry.
                    BrowserEnvironment.window.localStorage.clear();
                    break;
                }
            }
            updateLocalStoreIndex(null);
        }
    }

    /**
     * Obtains the set of item keys (i.e. handles) stored in localStorage.
     * 
     * @return <code>null</code> if local storage is disabled or not supported
     */
    private JSSet getLocalStoreIndex() {
        // Local storage is used only when flag 8 is set and the browser supports it. Without a
        // stored index an empty set is returned, so callers can still add to it.
        if (!PlanningUtil.hasFlag(8)) {
            return null;
        }
        Storage storage = BrowserEnvironment.window.localStorage;
        if (HTML5Features.LocalStorage.isSupported()) {
            String json = storage.getItem(LOCAL_STORE_INDEX);
            if (json != null) {
                return (JSSet) dojo.fromJson(json);
            } else {
                return new JSSet();
            }
        }
        return null;
    }

    /**
     * Updates the index of items (i.e. handles) stored in localStorage.
     * 
     * @param index
     *                set of item keys (i.e. handles) to update
     */
    private void updateLocalStoreIndex(JSSet index) {
        if (index == null) {
            BrowserEnvironment.window.localStorage.removeItem(LOCAL_STORE_INDEX);
            fLocalStorageIndexSize = 0;
        } else {
            String jsonIndex = dojo.toJson(index, false);
            BrowserEnvironment.window.localStorage.setItem(LOCAL_STORE_INDEX, jsonIndex);
            // The size is the index key length plus the JSON length; the index entry counts toward
            // the same limit as the data.
            fLocalStorageIndexSize = LOCAL_STORE_INDEX.length();
            fLocalStorageIndexSize += jsonIndex.length();
        }
    }

    /**
     * Adds a set of items to the model.
     * 
     * @param dtos
     *                array of items to add
     * @param storeStates
     *                indicates whether existing states should be merged instead of added again
     */
    public void addItems(UIItemDTO[] dtos, boolean storeStates) {
        if (dtos != null && dtos.length != 0) {
            for (UIItemDTO dto : dtos) {
                addItem(dto, storeStates);
            }
        }
    }

    /**
     * Adds an item to the model.
     * 
     * @param dto
     *                item to add
     * @param storeState
     *                indicates whether an existing state should be merged instead of added again
     */
    public void addItem(UIItemDTO dto, boolean storeState) {
        assert (dto.itemType != null && dto.itemId != null);

        StateStore stateStore = getStateStore(dto.itemType, dto.itemId, true);

        String stateId = (dto.stateId != null) ? dto.stateId : DEFAULT_STATE;
        if (storeState && stateStore.itemStore.contains(stateId)) {
            UIItemDTO existing = stateStore.itemStore.get(stateId);
            String[] props = Properties.getPropertyNames(dto);
            for (String prop : props) {
                if ("stateId" == prop) { //$NON-NLS-1$
                    continue;
                }
                // Merging only fills properties the existing state leaves undefined; values
                // already present win over the incoming ones.
                if (Properties.getProperty(existing, prop) == Undefined.VALUE()) {
                    Object val = Properties.getProperty(dto, prop);
                    Properties.setProperty(existing, prop, val);
                }
            }

        } else {
            stateStore.itemStore.put(stateId, dto);
            // New states go to the front, so stateIds.get(0) is the state added most recently, and
            // getItem falls back to it when the handle has no state.
            stateStore.stateIds.unshift(stateId);

            TypeStore typeStore = stateStore.typeStore;
            // The count is per state, not per item: one item with two states counts 2.
            typeStore.count += 1;
        }
    }

    /**
     * Returns an array of items.
     * 
     * @param itemType
     *                type of the items
     * 
     * @return an array containing the obtained items.
     */
    public UIItemDTO[] getItems(ItemType itemType) {
        UIItemDTO[] items = JSArrays.create();
        TypeStore typeStore = getTypeStore(itemType.getQualifiedName(), false);
        if (typeStore != null) {
            // Every state of every item is returned, so an item with two states appears twice.
            for (StateStore stateStore : typeStore.states.values()) {
                for (UIItemDTO state : stateStore.itemStore.values()) {
                    JSArrays.push(items, state);
                }
            }
        }
        return items;
    }

    /**
     * Returns an item.
     * 
     * @param handle
     *                handle of the item
     * 
     * @return the obtained item.
     */
    public UIItemDTO getItem(IUIItemHandle<? extends IUIItem> handle) {

        // The lookup never creates stores, so unknown types or ids give null.
        StateStore stateStore = getStateStore(handle.getType().getQualifiedName(), handle.getItemId(), false);
        if (stateStore != null) {
            String stateId = handle.getStateId();
            if (stateId == null) {
                stateId = stateStore.stateIds.get(0);
                assert (stateStore.itemStore.contains(stateId));
            }
            UIItemDTO result = stateStore.itemStore.get(stateId);

            // store in local storage
            if (result != null) {
                // Reading an item also queues it for local storage as a side effect.
                putItemToLocalStorage(handle, result);
            }
            return result;
        }
        return null;
    }

    private void putItemToLocalStorage(IUIItemHandle<? extends IUIItem> handle, UIItemDTO dto) {
        boolean ignore = true;
        // Only the types listed below are cached in local storage. They all fall through to the
        // same branch, and any other type is skipped.
        switch (handle.getType()) {
        case Contributor:
        case Category:
        case PlanningAttributeDesc:

        case PlanModeDesc:
        case ViewModeDesc:
        case GroupModeDesc:
        case SortModeDesc:
        case FilterDesc:

        case WorkItemType:
        case WorkItemAttribute:

        case WorkflowInfo:
        case WorkflowState:
        case WorkflowStateGroup:

        case EnumerationElement:

        case Iteration:

        case TeamArea:
        case ProjectArea:
        case LeanPlanView:
        case Deliverable:
            ignore = false;
            break;
        }

        if (!ignore && getLocalStoreIndex() != null) {

            // The queue is flat, holding a handle followed by its item. Three queued items give a
            // length of 6, which the log reports as 3.
            fLocalStorageQueue.push(handle, dto);

            // cancel any pending flush and reschedule it
            if (fLocalStorageToken != 0) {
                BrowserEnvironment.window.clearTimeout(fLocalStorageToken);
            }

            fLocalStorageToken = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

                public void run() {
                    JSSet index = getLocalStoreIndex();
                    if (PlanningUtil.hasFlag(16)) {
                        Console.log(NLS.bind("LOCAL STORAGE - ADD - ${0} items", fLocalStorageQueue.length / 2)); //$NON-NLS-1$
                    }

                    // The limit check runs once per flush, before the batch is written, so one
                    // batch can push usage past 1,048,576. Sizes are string lengths of keys and
                    // JSON, not encoded bytes.
                    if (LOCAL_STORE_MAX_SIZE < fLocalStorageDataSize + fLocalStorageIndexSize) {
                        Console.warn(NLS.bind("LOCAL STORAGE - FULL (>${0}bytes)", LOCAL_STORE_MAX_SIZE)); //$NON-NLS-1$
                        return;
                    }

                    // the queue holds handle/item pairs
                    while (fLocalStorageQueue.length >= 2) {
                        IUIItemHandle<? extends IUIItem> handle = (IUIItemHandle<? extends IUIItem>) fLocalStorageQueue
                                .shift();
                        UIItemDTO dto = (UIItemDTO) fLocalStorageQueue.shift();

                        String key = handle.getHandleValue();
                        // A handle value is written only once. Later states or changes for a key
                        // already in the index are not written again.
                        if (!index.contains(key)) {
                            index.add(key);
                            // shallow copy without the DTO wrapper
                            Object copy = new Object();
                            Functions.callDirect(dojo.class, "mixin", new Object[] { copy, dto }); //$NON-NLS-1$
                            Properties.deleteProperty(copy, "__dto_wrapper_");
                            String jsonData = dojo.toJson(copy, false);
                            BrowserEnvironment.window.localStorage.setItem(key, jsonData);
                            fLocalStorageDataSize += key.length();
                            fLocalStorageDataSize += jsonData.length();
                        }
                    }
                    updateLocalStoreIndex(index);

                    if (PlanningUtil.hasFlag(16)) {
                        Console.log(NLS.bind("LOCAL STORAGE USE - index=${0}, data=${1}", fLocalStorageIndexSize, fLocalStorageDataSize)); //$NON-NLS-1$
                    }

                }

            }, 0);
        }
    }

    /**
     * Removes an item.
     * 
     * @param handle
     *                handle of the item
     * 
     * @return the <code>true</code> if anything has been removed
     */
    public boolean removeItem(IUIItemHandle<? extends IUIItem> handle) {
        StateStore stateStore = getStateStore(handle.getType().getQualifiedName(), handle.getItemId(), false);
        if (stateStore != null) {

            // The handle's own state is ignored: all states of the item are removed, and each
            // state's storage key is rebuilt from its state handle.
            JSArray<String> stateIds = stateStore.stateIds;
            int statesCount = stateIds.length;

            // clear local storage as well
            JSSet index = getLocalStoreIndex();
            if (index != null) {
                for (int i = 0; i < statesCount; i++) {
                    String key = UIItemHandle.stateHandleFrom(handle.getType(), handle.getItemId(), stateIds.get(i))
                            .getHandleValue();
                    BrowserEnvironment.window.localStorage.removeItem(key);
                    index.remove(key);
                    updateLocalStoreIndex(index);
                }
            }

            // The count drops by the number of states, matching how addItem counted them.
            stateStore.typeStore.count -= statesCount;
            stateStore.typeStore.states.remove(handle.getItemId());
            // True is returned whenever the item was known in memory, whether or not local storage
            // was in use.
            return true;
        }
        return false;
    }

    /**
     * Gets the number of items of a given type.
     * 
     * @param itemType
     *                type to count
     * 
     * @return Number of items of the current type.
     */
    public int getItemTypeCount(ItemType itemType) {
        TypeStore typeStore = getTypeStore(itemType.getQualifiedName(), false);
        return (typeStore != null) ? typeStore.count : 0;
    }

    /**
     * Gets the type store describing the type of items provided
     * 
     * @param type
     *                type for which a store will be obtained
     * @param createIfNotFound
     *                if <code>true</code>, a new store will be created if none was found
     * 
     * @return the store, <code>null</code> if no store was found and no new store was created.
     */
    private TypeStore getTypeStore(String type, boolean createIfNotFound) {
        // Types are keyed by qualified name, matching the qualified names used by getItems and
        // getItemTypeCount.
        TypeStore typeStore = fData.get(type);
        if (typeStore == null && createIfNotFound) {
            typeStore = new TypeStore();
            typeStore.count = 0;
            typeStore.states = new JSMap<StateStore>();
            fData.put(type, typeStore);
        }
        return typeStore;
    }

    /**
     * Gets the state store describing the type of items provided
     * 
     * @param type
     *                type of item for which a store will be obtained
     * @param itemId
     *                id of item for which a store will be obtained
     * @param createIfNotFound
     *                if <code>true</code>, a new store will be created if none was found
     * 
     * @return the store, <code>null</code> if no store was found and no new store was created.
     */
    private StateStore getStateStore(String type, String itemId, boolean createIfNotFound) {
        TypeStore typeStore = getTypeStore(type, createIfNotFound);
        assert (typeStore != null || !createIfNotFound);
        if (typeStore == null) {
            return null;
        }
        // A new state store starts empty; addItem fills it right after creating it.
        StateStore stateStore = typeStore.states.get(itemId);
        if (stateStore == null && createIfNotFound) {
            stateStore = new StateStore();
            stateStore.typeStore = typeStore;
            stateStore.itemStore = new JSMap<UIItemDTO>();
            stateStore.stateIds = new JSArray<String>();
            typeStore.states.put(itemId, stateStore);
        }
        return stateStore;
    }
}
