/*
 * Marks a port source entry by its own class. The inherited getClass check in equals keeps it
 * unequal to a plain port source node with the same wrapper.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;

public class StructuralChangesOriginalPortSourceNode extends StructuralChangesPortSourceNode {

    public StructuralChangesOriginalPortSourceNode(FlowType type, ChangeSetWrapper changeSetWrapper) {
        super(type, changeSetWrapper);
    }

}
