/*
 * Accumulates attribute changes per item and later dispatches them as change events.
 * fireChangeEvent merges repeated changes to one item into a single Change. processChanges is
 * called by the event bus with its listener and backlink maps and drains the changes one item at a
 * time. For each item it notifies the listeners whose filter matches, then walks backlinks so that
 * items referencing a changed item are notified with a nested profile.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;

public class EventBuilder extends DojoObject {

    private static class Change extends DojoObject {

        private final Item fItem;
        private final JSMap<Object> fOldValues;
        private final JSMap<Object> fNewValues;

        public Change(Item item) {
            fItem = item;
            fOldValues = new JSMap<Object>();
            fNewValues = new JSMap<Object>();
        }

    }

    private TypedJSMap<Item, Change> fChanges = new TypedJSMap<Item, EventBuilder.Change>();

    public void fireChangeEvent(Item item, String attrId, Object newValue, Object oldValue) {
        Change change = fChanges.get(item);
        if (change == null) {
            change = new Change(item);
            fChanges.put(item,  change);
        }
        // Keeps the first old value and the latest new value: changing x from 1 to 2 and then from
        // 2 to 3 records old 1 and new 3.
        if (!change.fOldValues.contains(attrId)) {
            change.fOldValues.put(attrId, oldValue);
        }
        change.fNewValues.put(attrId, newValue);
    }

    /* package */ void processChanges(TypedJSMap<Item, JSMap<Item[]>> backlinks,
            TypedJSMap<Item, EventBus.AttributeListener[]> attributeListeners,
            TypedJSMap<Item, EventBus.ItemListener[]> externalListeners) {
        while (true) {
            // Keys are re-read on each pass and each change is removed before dispatch, so a
            // change that a listener records during dispatch, even for the same item, starts a new
            // Change that this same loop processes.
            String[] keys = fChanges.keys();
            if (keys.length == 0) {
                break;
            }

            String key = keys[0];
            Change change = fChanges.get(key);
            fChanges.remove(key);

            EventItem oldItem = new EventItem(change.fItem, change.fOldValues);
            EventItem newItem = new EventItem(change.fItem, change.fNewValues);
            Profile changeProfile = new Profile().attrs(change.fNewValues.keys());

            triggerAndFollowBacklinks(change.fItem, changeProfile, oldItem, newItem, backlinks, attributeListeners, externalListeners);
        }
    }

    private void triggerAndFollowBacklinks(Item item, Profile changeProfile, EventItem oldItem, EventItem newItem,
            TypedJSMap<Item, JSMap<Item[]>> backlinks,
            TypedJSMap<Item, EventBus.AttributeListener[]> attributeListeners,
            TypedJSMap<Item, EventBus.ItemListener[]> externalListeners) {
        EventBus.AttributeListener[] attrListeners = attributeListeners.get(item);
        if (attrListeners != null) {
            for (EventBus.AttributeListener attrListener : attrListeners) {
                if (profilesMatch(changeProfile, attrListener.fFilterProfile)) {
                    attrListener.fAttribute.onChange(item, changeProfile, oldItem, newItem);
                }
            }
        }

        EventBus.ItemListener[] extListeners = externalListeners.get(item);
        if (extListeners != null) {
            for (EventBus.ItemListener extListener : extListeners) {
                if (profilesMatch(changeProfile, extListener.fFilterProfile)) {
                    extListener.fCallback.onChange(item, changeProfile, oldItem, newItem);
                }
            }
        }

        // Backlinks map an attribute id to the items that reference this item through it. Each
        // referencing item is notified as if its own attribute had changed: if C's name changed
        // and B refers to C through owner, B gets profile data {owner: C's change profile}, and
        // B's old and new owner values are views of C with C's old or new values.
        JSMap<Item[]> myBacklinks = backlinks.get(item);
        if (myBacklinks != null) {
            for (String attrId : myBacklinks.keys()) {
                Item[] items = myBacklinks.get(attrId);
                if (items != null) {
                    JSMap<Profile> parentData = new JSMap<Profile>();
                    parentData.put(attrId, changeProfile);
                    Profile parentProfile = new Profile();
                    parentProfile.setData(parentData);

                    JSMap<Object> parentOld = new JSMap<Object>();
                    parentOld.put(attrId,  oldItem);

                    JSMap<Object> parentNew = new JSMap<Object>();
                    parentNew.put(attrId,  newItem);

                    for (Item parentItem : items) {
                        EventItem oldParentItem = new EventItem(parentItem, parentOld);
                        EventItem newParentItem = new EventItem(parentItem, parentNew);
                        triggerAndFollowBacklinks(parentItem, parentProfile, oldParentItem, newParentItem, backlinks, attributeListeners, externalListeners);
                    }
                }
            }
        }
    }

    /**
     * Compares only top-level attribute ids: true when any changed id appears in the listener's
     * profile data, and false for an empty change profile.
     */
    private static boolean profilesMatch(Profile changeProfile, Profile listenerProfile) {
        JSMap<Profile> listenerData = listenerProfile.getData();

        for (String attrId : changeProfile.getData().keys()) {
            if (listenerData.contains(attrId)) {
                return true;
            }
        }
        return false;
    }

}
