/*
 * Supplies a plan-wide mapping value between key and value item types for one item taken from
 * another attribute. `handlesForPlanElements` reads that item from the plan model and builds a
 * single mapping handle from the key type, value type and the item's own handle, keyed by the plan
 * model. The success callback receives the fetched mappings, and `defineValues2` loads every item
 * referenced by each mapping from the item store. Only then is the mapping given its resolved
 * items and defined on the element, with completion counted on a shared future. The mapping value
 * is defined only after this chain has run, so callers see a fully resolved mapping.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * Attribute of type {@link IUIItemMapping} identified by the type of a map's keys and values and a key items handle.
 * 
 * @param <K>
 *            type of the mapping's key items
 * @param <V>
 *            type of the mapping's value items
 */
public class ItemMappingAttribute<K extends IUIItem, V extends IUIItem> extends AbstractItemResolverAttribute<IUIItemMapping<K, V>>
        implements IPlanningAttributeDependent {

    /**
     * Identifier of the attribute that holds the mapping's key item, read from the "item"
     * parameter and returned as the only dependency.
     */
    private PlanningAttributeIdentifierImpl fItemAttribute;
    /**
     * Key and value item types come from the "keyType" and "valueType" parameters and are left
     * unset when a parameter is absent.
     */
    private ItemType fKeyItemType;
    private ItemType fValueItemType;

    public ItemMappingAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
            IPlanContext context) {
        super(description, planningClient, context);

        fItemAttribute = new PlanningAttributeIdentifierImpl(description.getParameter("item")); //$NON-NLS-1$

        String itemTypeId = description.getParameter("keyType"); //$NON-NLS-1$
        if (itemTypeId != null) {
            fKeyItemType = ItemType.fromString(itemTypeId);
        }

        itemTypeId = description.getParameter("valueType"); //$NON-NLS-1$
        if (itemTypeId != null) {
            fValueItemType = ItemType.fromString(itemTypeId);
        }
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { fItemAttribute };
    }

    @Override
    protected TypedJSMap<IPlanElement, IUIItemHandle<IUIItemMapping<K, V>>> handlesForPlanElements(IPlanModel planModel, IPlanElement[] planElements) {
        TypedJSMap<IPlanElement, IUIItemHandle<IUIItemMapping<K, V>>> result = new TypedJSMap<IPlanElement, IUIItemHandle<IUIItemMapping<K, V>>>();
        
        // The item comes from the plan model rather than from any element, so the given elements
        // do not change the handle.
        IUIItem item = (IUIItem) planModel.getAttributeValue(fItemAttribute);
        IUIItemHandle<IUIItem> itemHandle = UIItemHandle.itemHandleFor(item);
        // The identifier joins four parts: the key type ordinal, the value type ordinal, and the
        // item handle's type ordinal and id. A mapping for the same item with a different key or
        // value type therefore gets its own handle.
        String itemId = CombinedIdentifier.of(fKeyItemType.ordinal(), fValueItemType.ordinal(), itemHandle.getType().ordinal(), itemHandle
                .getItemId());
        // A state handle with a null state is built, unlike the plain item handle the hierarchy
        // attribute uses.
        IUIItemHandle<IUIItemMapping<K, V>> handle = UIItemHandle.<IUIItemMapping<K, V>>stateHandleFrom(ItemType.ItemMapping,
                itemId, null);

        // Only one entry is returned, keyed by the plan model.
        result.put(planModel, handle);

        return result;
    }

    @Override
    protected IFuture.IResultCallback<IUIItemMapping<K, V>[]> successCallback(final IPlanElement[] planElements,
            final IFuture<Void, Object> future) {
        return new IFuture.IResultCallback<IUIItemMapping<K, V>[]>() {
            public void call(IUIItemMapping<K, V>[] result) {
                // Mappings are paired with elements by index, so the two arrays must line up one
                // to one.
                assert planElements.length == result.length;
                // The counting future is sized to the number of mappings and shared by every
                // `defineValues2` call, each of which reports to it once.
                CountingFuture<Void, Object> future2 = new CountingFuture<Void, Object>(result.length, future);
                for (int i = 0; i < result.length; i += 1) {
                    defineValues2(planElements[i], result[i], future2);
                }
            }
        };
    }

    /**
     * Parameters are final because the item-store callback captures them and runs after this
     * method returns.
     */
    protected void defineValues2(final IPlanElement planElement, final IUIItemMapping<K,V> mapping, final IFuture<Void, Object> future) {
        final IPlanningAttributeIdentifier attribute = this;
        final IPlanningItemStore store = fPlanningClient.getItemStore();
        Future<IUIItem[], Object> onItems = new Future<IUIItem[], Object>();
        // Item-loading failures are passed to the caller's error callback, and the element then
        // stays undefined.
        onItems.setErrCallback(future.getErrCallback());
        onItems.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
            @Override
            public void call(IUIItem[] result) {
                mapping.setResolvedItems(result);
                // Defining happens after `setResolvedItems`, so the stored mapping already holds
                // its loaded key and value items.
                planElement.define(attribute, mapping);
                future.callback(null);
            }
        });
        store.withItems(mapping.allItems(), onItems);
    }

    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
    }
}
