package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.IPlanRecord;

/**
 * Keeps a plan's snapshot elements in an ordered array for display and in a map by identifier for
 * lookup. addSnapshotElement and removeSnapshotElement update both, so changes should go through
 * them to keep the two in step. getSnapshots hands out the live array itself.
 */
public class SnapshotElementsList extends DojoObject implements IMappable {
    /*
     * The SnapshotElementsList holds the snapshot elements of a plan, both as a list and as a map by identifier.
     */
    private final String ID = "snapshotsList";

    /*
     * List of Snapshots that are displayed in the Snapshot wired grid
     */
    private JSArray<SnapshotElement> fSnapshotElementsList;

    /*
     * Map of snapshot elements
     */
    private JSMap<SnapshotElement> fSnapshotElementsMap = new JSMap<SnapshotElement>();

    private final IPlanRecord fPlanRecord;

    public SnapshotElementsList(IPlanRecord planRecord) {
        fPlanRecord = planRecord;
        fSnapshotElementsList = JSArray.create();
    }
    
    /**
     * Collects, in list order, the names of elements flagged with setIsNew(true).
     */
    public JSArray<String> getNewUnsavedSnapshotNames(){
        JSArray<String> newUnsavedSnapshotNames = JSArray.create();
        for(int i = 0; i < fSnapshotElementsList.length; i++) {
            if(fSnapshotElementsList.get(i).isNew()) {
                newUnsavedSnapshotNames.push(fSnapshotElementsList.get(i).getName());
            }
        }
        return newUnsavedSnapshotNames;
    }

    public void addSnapshotElement(SnapshotElement snapshot) {
        // Adding a second element with the same identifier pushes both into the list, while the
        // map keeps only the last.
        fSnapshotElementsList.push(snapshot);
        fSnapshotElementsMap.put(snapshot.getIdentifier(), snapshot);
    }

    public void removeSnapshotElement(SnapshotElement snapshot) {
        // Finds the element by object identity in the list but removes it from the map by
        // identifier.
        int index = fSnapshotElementsList.indexOf(snapshot);
        if (index != -1)
            fSnapshotElementsList.splice(index, 1);

        fSnapshotElementsMap.remove(snapshot.getIdentifier());
    }

    public JSArray<SnapshotElement> getSnapshots() {
        return fSnapshotElementsList;
    }

    @Override
    public String getIdentifier() {
        return ID;
    }

    public SnapshotElement getSnapshotByName(String name) {
        // Linear scan that returns the first element with an equal name, or null if none matches.
        SnapshotElement[] snapshotElements = fSnapshotElementsList.toArray();
        for (SnapshotElement snapshotElement : snapshotElements) {
            if (snapshotElement.getName().equals(name)) {
                return snapshotElement;
            }
        }
        return null;
    }

    public SnapshotElement getSnapshotById(String id) {
        return fSnapshotElementsMap.get(id);
    }

    public IPlanRecord getPlanRecord() {
        return fPlanRecord;
    }
}
