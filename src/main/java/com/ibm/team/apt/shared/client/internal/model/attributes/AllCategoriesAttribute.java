/*
 * Builds the set of categories that belong to the plan owner's process areas and offers it as the
 * value set for every plan element. initialize makes two requests to the item store, one after the
 * other. The first fetches mapping items from process area to category. The second fetches every
 * item those mappings reference, gives each mapping its slice of the results and collects all
 * mapped categories into one set. The static onDemand flag, read from the page's query string,
 * decides whether one mapping for the owner is requested or one for each process area in the
 * owner's hierarchy. Until initialize completes, getValueSet returns an empty set.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.EmptyPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * Provides the categories of the process areas of the plan owner as value set.
 * 
 */
public class AllCategoriesAttribute extends SharedPlanningAttribute<ICategory[]> implements IPlanningAttributeDependent {

    /**
     * Returns false outside a browser. In a browser, the onDemand query parameter decides the
     * result. When the parameter is absent, as in "?x=1", or repeated and so parsed as an array,
     * the result is true. A single value is compared with the string "false".
     */
    private static boolean computeOnDemand() {
        if (!dojo.isBrowser) {
            return false;
        }
        
        Object value = null;
        String qs = BrowserEnvironment.window.location.search;
        if (qs != null && qs.length() > 0) {
            // Removes a leading '?' so queryToObject receives only the name=value pairs.
            qs = qs.charAt(0) == '?' ? qs.substring(1) : qs;
            JSMap<Object> options = (JSMap<Object>) dojo.queryToObject(qs);
            value = options.get("onDemand"); //$NON-NLS-1$
        }

        return value != null && !dojo.isArray(value) ? value != "false" : true;
    }

    /**
     * Computed once, when the class is initialized. The field is not final, so assigning it
     * elsewhere changes the path that later initialize calls take.
     */
    public static boolean onDemand = computeOnDemand();

    /**
     * Starts empty so getValueSet has something to return before initialize finishes.
     */
    private IPlanningAttributeValueSet fValueSet = new EmptyPlanningAttributeValueSet();

    public AllCategoriesAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        super(description, planningClient, planContext);
    }

    /**
     * @see IPlanningAttributeDependent#getDependentAttributes()
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // The value set depends on the hierarchy and the owner, so it must be computed again when
        // either changes.
        return new IPlanningAttributeIdentifier[] { IPlanModel.PROCESS_AREA_HIERARCHY, //
            IResolvedPlan.PLAN_OWNER //
        };
    }

    /**
     * Initializes the attribute.
     * 
     * @param planModel The {@link IPlanModel} to initalize the planning attribute
     * @param planElements The {@link IPlanElement}s to initialize the planning attribute for
     * 
     * @see SharedPlanningAttribute#initialize(IPlanModel, IPlanElement[], IFuture, Flag...)
     */
    @Override
    public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        // The cast below assumes the plan owner is a process area.
        final IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);

        final JSArray<IUIItemHandle<IUIItemMapping<IProcessArea /* key */, ICategory /* value */>>> handles = new JSArray<IUIItemHandle<IUIItemMapping<IProcessArea /* key */, ICategory /* value */>>>();
        final IProcessArea focus = (IProcessArea) resolvedPlan.getOwner();
        
        if (onDemand) {
            // The combined ID has four parts: the mapping's source type, its target type, and the
            // focus area's item type and ID. It names the mapping item from this process area to
            // its categories. In on-demand mode only the owner's mapping is requested.
            String itemId = CombinedIdentifier.of(new Object[] { ItemType.ProcessArea.ordinal(), ItemType.Category.ordinal(), focus.getItemType().ordinal(), focus.getItemId() });
            final IUIItemHandle<IUIItemMapping<IProcessArea /* key */, ICategory /* value */>> handle = UIItemHandle.itemHandleFrom(ItemType.ItemMapping, itemId);
            handles.push(handle);            
        } else {
            final IUIItemHierarchy<IProcessArea> hierachy = resolvedPlan.getProcessAreaHierachy();
            // Without on-demand, forEach visits the hierarchy starting at the owner and adds one
            // mapping handle for each process area it visits.
            hierachy.forEach(focus, new IUIItemHierarchy.ICallback<IProcessArea>() {
                public void call(IProcessArea item) {
                    String itemId = CombinedIdentifier.of(new Object[] { ItemType.ProcessArea.ordinal(), ItemType.Category.ordinal(), item.getItemType().ordinal(), item.getItemId() });
                    final IUIItemHandle<IUIItemMapping<IProcessArea /* key */, ICategory /* value */>> handle = UIItemHandle.itemHandleFrom(ItemType.ItemMapping, itemId);
                    handles.push(handle);
                }
            });
        }
        final Future<IUIItemMapping<IProcessArea /* key */, ICategory /* value */>[], Object> onItemMappings = new Future<IUIItemMapping<IProcessArea /* key */, ICategory /* value */>[], Object>();
        onItemMappings.setErrCallback(future.getErrCallback());
        onItemMappings.setCallback(new IFuture.IResultCallback<IUIItemMapping<IProcessArea /* key */, ICategory /* value */>[]>() {
            public void call(final IUIItemMapping<IProcessArea /* key */, ICategory /* value */>[] mappings) {
                // offsets records how many handles each mapping added, in mapping order, so the
                // flat result can be split back up. For example, mappings adding 2 and 3 handles
                // give offsets [2, 3] and 5 handles in total.
                final JSArray<Integer> offsets = new JSArray<Integer>();
                final JSArray<IUIItemHandle<IUIItem>> handles = new JSArray<IUIItemHandle<IUIItem>>();
                for (IUIItemMapping<IProcessArea /* key */, ICategory /* value */> mapping : mappings) {
                    @SuppressWarnings("unchecked")
                    IUIItemHandle<IUIItem>[] items = (IUIItemHandle<IUIItem>[]) mapping.allItems();
                    handles.pushArray(items);
                    offsets.push(items.length);
                }

                Future<IUIItem[], Object> onItems = new Future<IUIItem[], Object>();
                onItems.setErrCallback(future.getErrCallback());
                onItems.setCallback(new IFuture.IResultCallback<IUIItem[]>() {

                    // Each splice takes the first offsets.shift() items off allItems. In the
                    // example, the first mapping gets items 0 to 1 and the second gets items 2 to
                    // 4. This only works if the store returns items in the order they were
                    // requested.
                    public void call(IUIItem[] allItems) {
                        // each mapping takes as many resolved items as it contributed handles
                        for (IUIItemMapping<IProcessArea /* key */, ICategory /* value */> mapping : mappings) {
                            ((IUIItemMapping) mapping).setResolvedItems((IUIItem[]) JSArrays.splice(allItems, 0, offsets.shift()));
                        }

                        // Categories are not deduplicated, so a category listed under two process
                        // areas appears twice in the set.
                        final JSArray<ICategory> allValues = new JSArray<ICategory>();

                        for (IUIItemMapping<IProcessArea /* key */, ICategory /* value */> mapping : mappings) {

                            for (IProcessArea processArea : (IProcessArea[]) mapping.keys()) {
                                ICategory[] categories = (ICategory[]) mapping.getValues(processArea);

                                // Skips process areas that have no categories.
                                if (categories != null) {
                                    for (ICategory category : categories) {
                                        allValues.push(category);
                                    }
                                }
                            }
                        }

                        // Replaces the shared value set, then completes the caller's future.
                        fValueSet = new PlanningAttributeValueSet(allValues.toArray(), null);
                        future.callback(null);
                    }
                });
                // The second request passes no flags, so a Refresh given to initialize does not
                // reach the store here.
                fPlanningClient.getItemStore().withItems((IUIItemHandle[]) handles.toArray(), onItems, new Flag[0]);
            }
        });
        // Starts the chain. The mapping items have to be resolved before their referenced handles
        // are known, which is why the item request is nested inside this callback.
        this.fPlanningClient.getItemStore().withItems((IUIItemHandle[]) handles.toArray(), onItemMappings, new Flag[0]);
    }

    @Override
    public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
        // Every element gets the same set, whatever element is passed in.
        return this.fValueSet;
    }

    @Override
    public void setValue(IPlanElement receiver, ICategory[] value) {
        assert false : "not implemented"; //$NON-NLS-1$
    }

}
