/*
 * Reads and writes three show-attributes flags in a dialog settings store. The custom flag is
 * false when unset, because getBoolean of a missing key returns false. The built-in and scanner
 * flags check hasSettings first, so they are true until a value has been saved.
 */
package com.ibm.team.enterprise.metadata.ui.query;

import org.eclipse.jface.dialogs.IDialogSettings;

public class QueryUISettings {
    private static final String SHOW_CUSTOM_ATTRIBUTES = "showCustomAttributes"; //$NON-NLS-1$

    private static final String SHOW_BUILT_IN_ATTRIBUTES = "showBuiltInAttributes"; //$NON-NLS-1$

    private static final String SHOW_SCANNER_ATTRIBUTES = "showScannerAttributes"; //$NON-NLS-1$

    private final IDialogSettings dialogSettings;

    public QueryUISettings(IDialogSettings dialogSettings) {
        this.dialogSettings = dialogSettings;
    }

    public boolean isShowCustom() {
        return dialogSettings.getBoolean(SHOW_CUSTOM_ATTRIBUTES);
    }

    public boolean isShowBuiltInt() {
        if (!hasSettings(SHOW_BUILT_IN_ATTRIBUTES)) //Pickup the default, which is true.
        {
            return true;
        }
        return dialogSettings.getBoolean(SHOW_BUILT_IN_ATTRIBUTES);
    }

    public boolean isShowScanner() {
        if (!hasSettings(SHOW_SCANNER_ATTRIBUTES)) //Pickup the default, which is true.
        {
            return true;
        }
        return dialogSettings.getBoolean(SHOW_SCANNER_ATTRIBUTES);
    }

    public void saveShowCustom(boolean isShowCustom) {
        dialogSettings.put(SHOW_CUSTOM_ATTRIBUTES, isShowCustom);
    }

    public void saveShowBuiltInt(boolean isShowBuiltIn) {
        dialogSettings.put(SHOW_BUILT_IN_ATTRIBUTES, isShowBuiltIn);
    }

    public void saveShowScanner(boolean isShowScanner) {
        dialogSettings.put(SHOW_SCANNER_ATTRIBUTES, isShowScanner);
    }
    
    /**
     * A key counts as set once any value is stored, false included. After saveShowScanner(false),
     * isShowScanner returns false rather than the default true.
     */
    public boolean hasSettings(String id) {
        if (dialogSettings.get(id) != null)
            return true;
        return false;
    }
}
