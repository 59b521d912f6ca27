/*
 * Holds a display label, color and integer priority as public mutable fields on an entry tag keyed
 * by the given uniqueness marker.
 */
package com.ibm.team.apt.api.ui.essentials.tags;

import com.ibm.team.rtc.foundation.api.ui.tags.EntryTag;

public class ColorizeTag extends EntryTag<Object> {

    public String  label;
    public String  color;
    public int     priority;

    public ColorizeTag(Object tagUniqenessMarker, String label, String color, int priority) {
        // The marker is passed to EntryTag unchanged; the other values are stored without checks.
        super(tagUniqenessMarker);
        this.label = label;
        this.color = color;
        this.priority = priority;
    }
    
}
