/*
 * Adapts a snapshot type transfer object to the ISnapshotType interface, answering its item id,
 * label and id straight from the wrapped source; it is the kind of input SnapshotTypes.initialize
 * merges into its label table.
 */
package com.ibm.team.apt.web.client.internal.items.snapshots;

import com.ibm.team.apt.api.common.planning.ISnapshotType;
import com.ibm.team.apt.web.client.internal.dto.SnapshotTypeDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class SnapshotType extends UIItem<SnapshotTypeDTO> implements ISnapshotType {

    public SnapshotType(SnapshotTypeDTO source) {
        super(source);
    }

    @Override
    public String getItemId() {
        return fSource.itemId;
    }

    @Override
    public String getLabel() {
        return fSource.label;
    }

    @Override
    public String getId() {
        return fSource.id;
    }

}
