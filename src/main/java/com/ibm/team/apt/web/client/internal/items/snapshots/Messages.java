package com.ibm.team.apt.web.client.internal.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Localizable snapshot type labels. SnapshotTypes seeds its map with these so labels exist before
 * any server-supplied types arrive.
 */
@LocalizationBundle
public class Messages extends DojoObject {

    /*
     * These strings are used as default values if the appropriate value is not set.
     */
    public static final String SNAPSHOTS_TYPE_REGULAR = "Regular";
    public static final String SNAPSHOTS_TYPE_PROPOSED = "Proposed";
    public static final String SNAPSHOTS_TYPE_PLANNED = "Planned";

}
