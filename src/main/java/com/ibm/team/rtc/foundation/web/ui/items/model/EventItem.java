/*
 * Read-only view of an item in which attributes present in the override map take precedence over
 * the item's own values; used to present old and new states in change events.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class EventItem extends DojoObject implements IReadOnlyItem {

    private final IReadOnlyItem fItem;
    private final JSMap<Object> fOverrideData;

    public EventItem(IReadOnlyItem item, JSMap<Object> overrideData) {
        fItem = item;
        fOverrideData = overrideData;
    }

    public <V> V getAttributeValue(String attrId) {
        if (fOverrideData.contains(attrId)) {
            return (V)fOverrideData.get(attrId);
        } else {
            return fItem.<V>getAttributeValue(attrId);
        }
    }

}
