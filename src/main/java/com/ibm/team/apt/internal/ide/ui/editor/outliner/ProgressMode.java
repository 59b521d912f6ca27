/*
 * Two progress display modes for the outline, each carrying its localized label.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

public enum ProgressMode {
    
    PROGRESS(Messages.ProgressMode_PROGRESS),
    LOAD(Messages.ProgressMode_LOAD);
    
    private String fLabel;

    ProgressMode(String label) {
        fLabel= label; 
    }
    
    public String getLabel() {
        return fLabel;
    }
}
