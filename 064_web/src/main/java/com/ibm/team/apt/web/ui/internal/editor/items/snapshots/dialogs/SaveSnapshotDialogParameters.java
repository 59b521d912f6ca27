/*
 * Holds the construction parameters for a dialog that saves a plan snapshot, extending the Dojo
 * widget parameters type. Callers either assign the public fields directly or chain the native
 * methods, each of which takes a value named after a field and returns this same parameters type.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.web.client.internal.dto.CreateSnapshotDTO;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElement;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;

public class SaveSnapshotDialogParameters extends _Widget._WidgetParameters {
    public IPlanRecord planRecord;
    public String planPageTitle;
    public String comment;
    public String typeId;
    public boolean isInvokedFromJunit;
    /**
     * Prepared request body for creating the snapshot, of the same type that BuildSnapshotDTO
     * produces.
     */
    public CreateSnapshotDTO snapshotDTO;
    public boolean isNew;
    public SnapshotsList snapshotsList;
    public SnapshotElement selectedSnapshot;
    public IPlanModel planModel;

    /**
     * Declared native, so it has no Java body here; returning the parameters type lets several of
     * these calls be chained in one expression.
     */
    public native SaveSnapshotDialogParameters planRecord(IPlanRecord newValue);

    public native SaveSnapshotDialogParameters planPageTitle(String newValue);

    public native SaveSnapshotDialogParameters comment(String newValue);

    public native SaveSnapshotDialogParameters typeId(String newValue);

    public native SaveSnapshotDialogParameters isInvokedFromJunit(boolean newValue);
    
    public native SaveSnapshotDialogParameters snapshotDTO(CreateSnapshotDTO newValue);
    
    public native SaveSnapshotDialogParameters isNew(boolean newValue);
    
    public native SaveSnapshotDialogParameters snapshotsList(SnapshotsList newValue);
    
    public native SaveSnapshotDialogParameters selectedSnapshot(SnapshotElement newValue);
    
    public native SaveSnapshotDialogParameters planModel(IPlanModel newValue);
}
