/*
 * Client-side model of one plan snapshot, filled from a SnapshotDTO. Missing creator and type
 * become the "--" placeholder. The type name is looked up in the shared snapshot-type map taken
 * from SnapshotTypes when the element is built. A flag marks snapshots that have been edited but
 * not yet stored.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.web.client.internal.dto.ProcessItemDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotDTO;
import com.ibm.team.apt.web.client.internal.items.snapshots.SnapshotTypes;

public class SnapshotElement extends DojoObject implements IMappable {

    /*
     * The SnapshotElement represents a plan snapshot
     */
    public static final String UNSET_VALUE = "--";
    /**
     * Also serves as the IMappable identifier used to key SnapshotElementsList's map.
     */
    private String fId;
    private String fName;
    private String fModifiedDate;
    private String fCreatedBy;
    private String fComment;

    private String fStateId;
    private String fTypeId;
    private ProcessItemDTO fProcessItem;

    private boolean fIsNew;

    /**
     * Taken from the SnapshotTypes singleton at construction, so types added to it later are seen
     * only if it hands back the same map object.
     */
    private JSMap<String> snapshotTypesMap;
    
    public SnapshotElement(SnapshotDTO snapshotDTO) {
        setIdentifier(snapshotDTO.itemId);
        setName(snapshotDTO.name);
        setModifiedDate(snapshotDTO.modified);
        setCreator(snapshotDTO.creator);
        setComment(snapshotDTO.comment);

        setTypeId(snapshotDTO.type);
        setStateId(snapshotDTO.stateId);
        setFProcessItem(snapshotDTO.processItem);
        
        SnapshotTypes snapshotTypes = SnapshotTypes.getInstance();
        snapshotTypesMap = snapshotTypes.getSnapshotTypesMap();
    }

    public void setIdentifier(String id) {
        fId = id;
    }

    @Override
    public String getIdentifier() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    public String getModifiedDate() {
        return fModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        fModifiedDate = modifiedDate;
    }

    public String getCreatedBy() {
        return fCreatedBy;
    }

    public void setCreator(String creator) {
        // Only undefined becomes "--"; a null creator is kept as null.
        fCreatedBy = (creator == Undefined.VALUE()) ? UNSET_VALUE : creator;
    }

    public String getComment() {
        return fComment;
    }

    public String getType() {
        // The placeholder is returned as is, because "--" is not a key in the type map. Any other
        // id is resolved to its type name, and an unknown id gives whatever the map returns for a
        // missing key.
        if (fTypeId == UNSET_VALUE) {
            return fTypeId;
        } else {
            return snapshotTypesMap.get(fTypeId);
        }
    }

    public String getTypeId() {
        return fTypeId;
    }

    public void setTypeId(String typeId) {
        // Only null becomes "--"; an undefined type id is stored unchanged.
        if (typeId != null) {
            fTypeId = typeId;
        } else {
            fTypeId = UNSET_VALUE;
        }
    }

    public void setComment(String comment) {
        fComment = comment;
    }

    public String getStateId() {
        return fStateId;
    }

    public void setStateId(String stateId) {
        fStateId = stateId;
    }

    public void setFProcessItem(ProcessItemDTO fProcessItem) {
        this.fProcessItem = fProcessItem;
    }

    public ProcessItemDTO getProcessItem() {
        return fProcessItem;
    }

    /*
     * These flags allow us to make the difference between the snapshots that already exist in the DB. As well, as
     * snapshots currently edited but not yet put in the DB.
     */
    public void setIsNew(boolean isNew) {
        fIsNew = isNew;
    }

    public boolean isNew() {
        return fIsNew;
    }

}
