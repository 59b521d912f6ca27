/*
 * Snapshot grid columns, each pairing a stable identifier with a display label.
 * SnapshotGadgetFactory keys cell types by the identifier. SnapshotCell matches the column label
 * against getLabel to pick the value, so labels must stay unique among the text columns.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.util.IMappable;

public enum SnapshotColumns implements IMappable {
    /* 
     * It is important that you follow exactly the same order as what is below 
     */
    CHECKBOX  ("com.ibm.team.apt.ui.snapshots.columns.actions.checkbox",""), 
    NAME ("com.ibm.team.apt.ui.snapshots.columns.name","Name"),
    TYPE ("com.ibm.team.apt.ui.snapshots.columns.type","Type"),    
    MODIFIEDDATE ("com.ibm.team.apt.ui.snapshots.columns.modifieddate","Modified Date"), 
    CREATEDBY ("com.ibm.team.apt.ui.snapshots.columns.createdby","Created By"),
    COMMENTS ("com.ibm.team.apt.ui.snapshots.columns.comments","Comments"),
    ACTION ("com.ibm.team.apt.ui.snapshots.columns.actions","Actions"); 
    
    
    private SnapshotColumns(String id, String label) {
    	this.fLabel = label;
    	this.fId = id;
    }
    
    private final String fLabel;
    private final String fId;
    public String getLabel(){
        return this.fLabel;
    }

    @Override
    public String getIdentifier() {
        return fId;
    }    
}
