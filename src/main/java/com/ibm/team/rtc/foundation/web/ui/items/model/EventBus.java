/*
 * Keeps the listener and backlink registries used to dispatch item changes, and batches changes
 * through one shared EventBuilder. connect and connectExternal register a listener for items under
 * a filter profile and record backlinks from each referenced item to the items that reference it,
 * for every nested attribute in that profile. removeBacklinkIfPresent moves such a backlink when a
 * reference changes. withEventBuilder lets code record changes and defers dispatch until the
 * outermost call returns.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;

public class EventBus extends DojoObject {

    public static interface IEventBuilderRunnable extends IJSFunction {
        void run(EventBuilder builder);
    }

    public static class AttributeListener {
        public IDependentAttributeListener fAttribute;
        public Profile fFilterProfile;

        AttributeListener(IDependentAttributeListener attribute, Profile filterProfile) {
            fAttribute = attribute;
            fFilterProfile = filterProfile;
        }
    }

    public static class ItemListener {
        public IItemListener fCallback;
        public Profile fFilterProfile;
        ItemListener(IItemListener callback, Profile filterProfile) {
            fCallback = callback;
            fFilterProfile = filterProfile;
        }
    }

    /**
     * Maps a referenced item to attribute ids, and each id to the items that point to it through
     * that attribute; EventBuilder reads it to notify referencing items.
     */
    private final TypedJSMap<Item, JSMap<Item[]>> fBacklinks;

    private final TypedJSMap<Item, AttributeListener[]> fAttributeListeners;

    private final TypedJSMap<Item, ItemListener[]> fExternalListeners;

    private final EventBuilder fEventBuilder;

    public EventBus() {
        fBacklinks = new TypedJSMap<Item, JSMap<Item[]>>();
        fAttributeListeners = new TypedJSMap<Item, AttributeListener[]>();
        fExternalListeners = new TypedJSMap<Item, ItemListener[]>();
        fEventBuilder = new EventBuilder();
    }

    /**
     * One listener object is shared by all the given items, and its filter is the attribute's
     * dependent-attribute profile.
     */
    public void connect(IDependentAttributeListener attribute, Item[] items) {
        Profile profile = attribute.getDependentAttributes();
        createBacklinks(items, profile);

        AttributeListener attrListener = new AttributeListener(attribute, profile);

        for (Item item : items) {
            AttributeListener[] list = fAttributeListeners.get(item);
            if (list == null) {
                fAttributeListeners.put(item, new AttributeListener[]{attrListener});
            } else {
                JSArrays.push(list, attrListener);
            }
        }
    }

    /**
     * Works like connect for a single item, with an external callback in place of an attribute.
     */
    public void connectExternal(Item item, Profile profile, IItemListener listener) {
        createBacklinks(new Item[]{item}, profile);

        ItemListener externalListener = new ItemListener(listener, profile);
        ItemListener[] list = fExternalListeners.get(item);
        if (list == null) {
            fExternalListeners.put(item,  new ItemListener[]{externalListener});
        } else {
            JSArrays.push(list, externalListener);
        }
    }

    /**
     * Only the first matching entry under the old referenced item is removed, and the new
     * referenced item gains a backlink only if one was removed, so references that were never
     * registered stay untracked.
     */
    public void removeBacklinkIfPresent(Item item, String attrId, Item oldReferencedItem, Item newReferencedItem) {
        boolean hadBacklink = false;
        JSMap<Item[]> myBacklinks = fBacklinks.get(oldReferencedItem);
        if (myBacklinks != null) {
            Item[] myBacklinkedItems = myBacklinks.get(attrId);
            if (myBacklinkedItems != null) {
                for (int i = 0; i < myBacklinkedItems.length; i++) {
                    if (myBacklinkedItems[i] == item) {
                        JSArrays.splice(myBacklinkedItems, i, 1);
                        hadBacklink = true;
                        break;
                    }
                }
            }
        }

        if (hadBacklink) {
            JSMap<Item[]> newMyBacklinks = fBacklinks.get(newReferencedItem);
            if (newMyBacklinks == null) {
                newMyBacklinks = new JSMap<Item[]>();
                fBacklinks.put(newReferencedItem, newMyBacklinks);
            }
            Item[] myNewBacklinkedItems = newMyBacklinks.get(attrId);
            if (myNewBacklinkedItems == null) {
                myNewBacklinkedItems = new Item[]{item};
                newMyBacklinks.put(attrId, myNewBacklinkedItems);
            } else {
                JSArrays.push(myNewBacklinkedItems, item);
            }
        }
    }

    /**
     * Only attributes with a subprofile create backlinks, and a value may be a single item or an
     * array. The recursion applies the subprofile to all referenced items together: if owner has a
     * subprofile in which team has its own subprofile, each owner links back to its item and each
     * team links back to its owner.
     */
    private void createBacklinks(Item[] items, Profile profile) {
        JSMap<Profile> data = profile.getData();
        for (String attrId : data.keys()) {
            Profile subProfile = data.get(attrId);
            if (subProfile != null) {
                Item[] allSubItems = new Item[]{};
                for (Item item : items) {
                    Object value = item.getAttributeValue(attrId);

                    final Item[] subItems;
                    if (dojo.isArray(value)) {
                        subItems = (Item[])value;
                    } else {
                        subItems = new Item[]{(Item)value};
                    }

                    for (Item subItem : subItems) {
                        JSMap<Item[]> map = fBacklinks.get(subItem);
                        if (map == null) {
                            map = new JSMap<Item[]>();
                            fBacklinks.put(subItem, map);
                        }
                        Item[] list = map.get(attrId);
                        if (list == null) {
                            list = new Item[]{item};
                            map.put(attrId, list);
                        } else {
                            JSArrays.push(list, item);
                        }
                    }
                    JSArrays.pushArray(allSubItems, subItems);
                }
                createBacklinks(allSubItems, subProfile);
            }
        }
    }

    private int fEventBuildCount = 0;

    /**
     * Nesting counter: a nested call moves the count from 1 to 2 and back to 1 without
     * dispatching, and only the outer call, on returning the count to 0, dispatches the recorded
     * changes.
     */
    public void withEventBuilder(IEventBuilderRunnable runnable) {
        fEventBuildCount++;
        runnable.run(fEventBuilder);
        fEventBuildCount--;
        if (fEventBuildCount == 0) {
            fEventBuilder.processChanges(fBacklinks, fAttributeListeners, fExternalListeners);
        }
    }

}
