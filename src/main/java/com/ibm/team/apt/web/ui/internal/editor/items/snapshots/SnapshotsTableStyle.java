/*
 * Jazz table style with the snapshotItems CSS class added for the snapshots table.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;

public class SnapshotsTableStyle extends JazzTableStyle {

    public SnapshotsTableStyle(){
        addStyles(new String[] { "snapshotItems" });
    }
    
}
