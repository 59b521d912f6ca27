/*
 * Batches client-side attribute initialization for items: initialize records, per requested
 * attribute, which items still need it, and a timer-driven worker later initializes the pending
 * attributes in rounds. Pending work is shared state in fAttrInitMap, keyed by attribute id, so
 * calls made before the worker takes an attribute join one batch and share its future. Each round
 * processes only the attributes the registry's fringeFor returns, removes them from the map, and
 * starts the next round once all of them succeed. Attributes that implement
 * IDependentAttributeListener are then connected to the event bus for their items.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojo.util.TypedJSSet;

public class ClientItemModel extends DojoObject {

    private final EventBus fEventBus;
    private final AttributeRegistry fAttributeRegistry;

    /* package */ ClientItemModel(EventBus eventBus, AttributeRegistry attributeRegistry) {
        fEventBus = eventBus;
        fAttributeRegistry = attributeRegistry;
    }

    /**
     * Pending work for one attribute: every item requested since the worker last took it, which of
     * those need a refresh, and the future that initialize callers wait on.
     */
    private static class AttributeData extends DojoObject {

        private final ClientSideAttribute fAttribute;
        private final TypedJSMap<Item, Item> fItems;
        private final TypedJSSet<Item> fRefreshingItems;
        private final Future<Void> fAttributeInitialized;

        public AttributeData(ClientSideAttribute attribute) {
            fAttribute = attribute;
            fItems = new TypedJSMap<Item, Item>();
            fRefreshingItems = new TypedJSSet<Item>();
            fAttributeInitialized = Future.namedFuture("attributeInitialzed");
        }

        /**
         * An item merged once with isRefresh true stays in the refresh group even if it is
         * requested again without refresh; every merge returns the same future, so all callers of
         * one batch complete together.
         */
        public Future<Void> merge(Item[] items, boolean isRefresh) {
            for (final Item item : items) {
                fItems.put(item, item);
            }
            if (isRefresh) {
                for (final Item item : items) {
                    fRefreshingItems.add(item);
                }
            }
            return fAttributeInitialized;
        }

        /**
         * Example: merge([A,B], false) then merge([B,C], true) gives [B,C] for true and [A] for
         * false, with B counted once because fItems is keyed by item.
         */
        public Item[] getItems(boolean isRefresh) {
            Item[] result = new Item[]{};
            for (Item item : fItems.values()) {
                if (fRefreshingItems.contains(item) == isRefresh) {
                    JSArrays.push(result, item);
                }
            }
            return result;
        }

    }

    private final JSMap<AttributeData> fAttrInitMap = new JSMap<AttributeData>();

    /**
     * Loads client-side data needed to handle requested <tt>{@link Item}</tt>s.
     *
     * @param items array of {@link Item}s (non-empty)
     * @param profile describes data for which the client-side loading is performed; only attributes relating to
     *            client-side loading are considered
     *
     * @return a <tt>{@link Future}<Item[]></tt) that completes once the client-side data is loaded for all requested
     *         data
     */
    public Future<Item[]> initialize(final Item[] items, Profile profile, boolean forceRefresh) {
        assert items.length > 0;

        CountDownFutureBuilder futureBuilder = new CountDownFutureBuilder();

        JSMap<Profile> data = profile.getData();
        for (String attrId : data.keys()) {
            Profile subProfile = data.get(attrId);
            assert subProfile == null : "Cannot handle subprofiles for client-side attributes";
            Attribute attr = fAttributeRegistry.getAttribute(attrId);
            assert attr instanceof ClientSideAttribute;
            ClientSideAttribute attribute = (ClientSideAttribute)attr;
            // Joins the pending batch if the worker has not taken this attribute yet; otherwise a
            // new batch with a fresh future is started.
            AttributeData attrData = fAttrInitMap.get(attribute.getAttrId());
            if (attrData == null) {
                attrData = new AttributeData(attribute);
                fAttrInitMap.put(attribute.getAttrId(),  attrData);
            }
            futureBuilder.add(attrData.merge(items, forceRefresh));
        }

        scheduleWorkerIfNotScheduled();

        final Future<Item[]> result = Future.namedFuture("ClientItemModel.initialize");
        // The combined future carries only Void, so the callback completes the returned future
        // with the original items; with no attributes in the profile, the combined future is
        // already successful.
        futureBuilder.build().adaptTo(result, new Future.ICallback<Void>() {

            public void call(Void x) {
                result.success(items);
            }

        });
        return result;
    }

    /**
     * Allows only one pending timeout at a time; it is cleared just before work runs, so
     * initialize calls arriving after that schedule a new pass.
     */
    private boolean fWorkerScheduled = false;

    private void scheduleWorkerIfNotScheduled() {
        if (!fWorkerScheduled) {
            fWorkerScheduled = true;
            BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

                public void run() {
                    fWorkerScheduled = false;
                    work();
                }

            }, 25);
        }
    }

    /**
     * Ends when no batches are pending; otherwise the registry is given all pending attributes,
     * and only those it returns are processed this round.
     */
    private void work() {
        Attribute[] candidateAttributes = new Attribute[]{};
        for (AttributeData attrData : fAttrInitMap.values()) {
            JSArrays.push(candidateAttributes, attrData.fAttribute);
        }
        if (candidateAttributes.length == 0) {
            return;
        }

        Attribute[] fringe = fAttributeRegistry.fringeFor(candidateAttributes);

        AttributeData[] currentAttributes = new AttributeData[]{};
        for (Attribute attr : fringe) {
            JSArrays.push(currentAttributes, fAttrInitMap.get(attr.getAttrId()));
            // Removing the entry means later initialize calls for this attribute start a new batch
            // instead of joining one already being initialized.
            fAttrInitMap.remove(attr.getAttrId());
        }

        initializeAttributes(currentAttributes).onSuccess(new Future.ICallback<Void>() {

            public void call(Void x) {
                work();
            }

        });
    }

    private Future<Void> initializeAttributes(AttributeData[] attrs) {
        CountDownFutureBuilder futureBuilder = new CountDownFutureBuilder();
        for (final AttributeData attr : attrs) {
            futureBuilder.add(initializeAttribute(attr));
        }

        return futureBuilder.build();
    }

    private Future<Void> initializeAttribute(final AttributeData attr) {
        CountDownFutureBuilder futureBuilder = new CountDownFutureBuilder();

        // Refresh items and regular items reach the attribute in separate calls, and an empty
        // group is skipped.
        Item[] refreshItems = attr.getItems(true);
        if (refreshItems.length > 0) {
            futureBuilder.add(doInitializeAttribute(attr.fAttribute, refreshItems, true));
        }

        Item[] otherItems = attr.getItems(false);
        if (otherItems.length > 0) {
            futureBuilder.add(doInitializeAttribute(attr.fAttribute, otherItems, false));
        }

        Future<Void> attrInitialized = futureBuilder.build();
        // Completes the future that merge handed to initialize callers once both calls have
        // succeeded.
        attrInitialized.chain(attr.fAttributeInitialized);
        return attrInitialized;
    }

    private Future<Void> doInitializeAttribute(final ClientSideAttribute attribute, final Item[] items, boolean isRefresh) {
        Future<Void> result = attribute.initialize(items,  isRefresh);
        result.onSuccess(new Future.ICallback<Void>() {

            public void call(Void x) {
                // connect reads the items' attribute values to build backlinks, so it runs only
                // after initialization succeeded.
                if (attribute instanceof IDependentAttributeListener) {
                    fEventBus.connect((IDependentAttributeListener)attribute, items);
                }
            }

        });
        return result;
    }

}
