/*
 * Provides one shared String-valued entry tag, created with the id PrimaryLocation.
 */
package com.ibm.team.rtc.foundation.api.ui.tags;

public class PrimaryLocationTag extends EntryTag<String> {

    public static final PrimaryLocationTag INSTANCE = new PrimaryLocationTag();

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private PrimaryLocationTag() {
        super("PrimaryLocation"); //$NON-NLS-1$
    }
}
