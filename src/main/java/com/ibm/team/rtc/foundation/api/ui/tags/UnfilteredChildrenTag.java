/*
 * Provides one shared String-valued entry tag, created with the id UnfilteredChildrenTag.
 */
package com.ibm.team.rtc.foundation.api.ui.tags;

public class UnfilteredChildrenTag extends EntryTag<String> {

    public static final UnfilteredChildrenTag INSTANCE = new UnfilteredChildrenTag("UnfilteredChildrenTag"); //$NON-NLS-1$

    /**
     * Private, so INSTANCE is the only instance, and it supplies the id.
     */
    private UnfilteredChildrenTag(String id) {
        super(id);
    }
}
