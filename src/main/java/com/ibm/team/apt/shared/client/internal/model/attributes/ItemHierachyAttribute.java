/*
 * Supplies a plan-wide item hierarchy value whose root comes from another attribute and whose
 * leaves are of a configured item type. `handlesForPlanElements` builds one hierarchy handle from
 * the leaf type and the root item, keyed by the plan model. The success callback receives the
 * fetched hierarchies and, for each one, `defineValues2` loads every item in it from the item
 * store. Only after those items arrive is the hierarchy given its resolved items and defined on
 * the element, and the shared counting future is notified.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * Attribute of type {@link IUIItemHierarchy}, identified by the item type of
 * its leaf items and its root node, which is defined by a
 * {@link IUIItemHandle}.
 * 
 * @param <T>
 *            item type of leaf items
 */
public class ItemHierachyAttribute<T extends IUIItem> extends AbstractItemResolverAttribute<IUIItemHierarchy<T>> implements IPlanningAttributeDependent {

    /**
     * Identifier of the attribute whose value is the hierarchy's root item, read from the "root"
     * parameter; the constructor also returns it as the single dependency.
     */
    private PlanningAttributeIdentifierImpl fRootAttribute;
    /**
     * Leaf item type from the "itemType" parameter; it is left unset when that parameter is
     * missing.
     */
    private ItemType fLeafItemType;

    public ItemHierachyAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
            IPlanContext context) {
        super(description, planningClient, context);
        fRootAttribute = new PlanningAttributeIdentifierImpl(description.getParameter("root")); //$NON-NLS-1$

        String itemTypeId = description.getParameter("itemType"); //$NON-NLS-1$
        if (itemTypeId != null) {
            fLeafItemType = ItemType.fromString(itemTypeId);
        }
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] {
                fRootAttribute
        };
    }

    @Override
    protected TypedJSMap<IPlanElement, IUIItemHandle<IUIItemHierarchy<T>>> handlesForPlanElements(IPlanModel planModel,
            IPlanElement[] planElements) {
        TypedJSMap<IPlanElement, IUIItemHandle<IUIItemHierarchy<T>>> result = new TypedJSMap<IPlanElement, IUIItemHandle<IUIItemHierarchy<T>>>();
        
        // The root is read from the plan model, not from the individual elements, so the given
        // elements do not affect the handle.
        IUIItem root = (IUIItem) planModel.getAttributeValue(fRootAttribute);
        
        // The identifier joins the leaf type's ordinal, the root's type ordinal and the root's id,
        // so the same root with a different leaf type gives a different hierarchy handle.
        String itemId = CombinedIdentifier.of(fLeafItemType.ordinal(), root.getItemType().ordinal(), root.getItemId());
        IUIItemHandle<IUIItemHierarchy<T>> handle = UIItemHandle.<IUIItemHierarchy<T>>itemHandleFrom(ItemType.ItemHierarchy, itemId);
         
        // Only one entry is produced, keyed by the plan model itself.
        result.put(planModel, handle);
        
        return result;
    }

    @Override
    protected IFuture.IResultCallback<IUIItemHierarchy<T>[]> successCallback(final IPlanElement[] planElements,
            final IFuture<Void, Object> future) {
        return new IFuture.IResultCallback<IUIItemHierarchy<T>[]>() {
            public void call(IUIItemHierarchy<T>[] result) {
                // Results are matched to elements by position, so both arrays must have the same
                // length.
                assert planElements.length == result.length;
                // One counting future is shared by all elements and is created with the number of
                // results; each `defineValues2` call reports to it once its items are loaded.
                CountingFuture<Void, Object> future2 = new CountingFuture<Void, Object>(result.length, future);
                for (int i = 0; i < result.length; i += 1) {
                    defineValues2(planElements[i], result[i], future2);
                }
            }
        };
    }

    /**
     * Element, hierarchy and target future are final because the item-store callback uses them
     * after this method returns.
     */
    protected void defineValues2(final IPlanElement planElement, final IUIItemHierarchy<T> hierarchy, final IFuture<Void, Object> future) {
        final IPlanningAttributeIdentifier attribute = this;
        IPlanningItemStore store = fPlanningClient.getItemStore();
        Future<T[], Object> onItems = new Future<T[], Object>();
        // Failures while loading items go straight to the caller's error callback, so the element
        // is then never defined.
        onItems.setErrCallback(future.getErrCallback());
        onItems.setCallback(new IFuture.IResultCallback<T[]>() {
            @Override
            public void call(T[] result) {
                hierarchy.setResolvedItems(result);
                // The value is defined only after `setResolvedItems`, so a defined hierarchy
                // always carries its loaded items.
                planElement.define(attribute, hierarchy);
                future.callback(null);
            }
        });
        store.withItems(hierarchy.allItems(), onItems);
    }
}
