/*
 * Keeps one shared table of snapshot type ids mapped to display labels, plus a list of those ids
 * in insertion order. The constructor seeds two defaults whose labels come from Messages.
 * initialize then merges types supplied by the caller and marks the table loaded, so callers can
 * check isLoaded before relying on the merged labels.
 */
package com.ibm.team.apt.web.client.internal.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.ISnapshotType;
import com.ibm.team.apt.api.common.planning.ISnapshotTypes;

public class SnapshotTypes extends DojoObject implements ISnapshotTypes{

    private static final SnapshotTypes INSTANCE = new SnapshotTypes();

    public static SnapshotTypes getInstance() {
        return INSTANCE;
    }

    private JSMap<String> fSnapshotTypesMap;
    private JSArray<String> fSnapshotTypeIds ;
    private boolean fIsLoaded = false;

    private SnapshotTypes() {
        fSnapshotTypesMap = new JSMap<String>();
        fSnapshotTypeIds = JSArray.create();

        fSnapshotTypesMap.put("com.ibm.team.apt.plansnapshot.regular", Messages.SNAPSHOTS_TYPE_REGULAR);
        fSnapshotTypesMap.put("com.ibm.team.apt.plansnapshot.planned", Messages.SNAPSHOTS_TYPE_PLANNED);

        fSnapshotTypeIds.push("com.ibm.team.apt.plansnapshot.regular", "com.ibm.team.apt.plansnapshot.planned");
    }

    public JSMap<String> getSnapshotTypesMap() {
        return fSnapshotTypesMap;
    }

    public JSArray<String> getSnapshotTypeIds() {
        return fSnapshotTypeIds;
    }

    public boolean isLoaded() {
        return fIsLoaded;
    }

    /**
     * Each id not yet in the map is appended to the id list, and its label is then stored,
     * overwriting any default. Example: seeded ids [regular, planned] plus input regular labelled
     * "Baseline" and a new id X give ids [regular, planned, X], with regular now labelled
     * "Baseline". Entries that fail the empty-label check change nothing.
     */
    public void initialize(ISnapshotType[] snapshotTypes) {
        for(ISnapshotType snapshotType : snapshotTypes) {
            if(snapshotType.getLabel() != "") {
                if(!fSnapshotTypesMap.contains(snapshotType.getId())) {
                    fSnapshotTypeIds.push(snapshotType.getId());
                }
                fSnapshotTypesMap.put(snapshotType.getId(), snapshotType.getLabel());
            }
        }
        fIsLoaded = true;
    }

}
