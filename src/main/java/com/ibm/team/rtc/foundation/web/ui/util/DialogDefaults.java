/*
 * Gives dialogs the shared gray trim and a black, half-opaque underlay, either on a parameter
 * object before the dialog is built or on an existing dialog.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.ui.Underlay;
import com.ibm.jdojo.lang.DojoObject;

public class DialogDefaults extends DojoObject {

    public static int BASE_ZINDEX = 999;

    public static Dialog.DialogParameters createDefaultDialogParameters() {
        return setDefaultDialogParameters(new Dialog.DialogParameters());
    }

    public static <T extends Dialog> T applyDefaultDialogStyles(T dialog) {
        // The underlay is shown right away, at BASE_ZINDEX. The parameter path sets no zIndex.
        Underlay.show(new Underlay.UnderlayParameters().zIndex(BASE_ZINDEX).color("black").opacity(0.5));
        dialog.setTrim(StyledBox.TrimStyles.GRAY);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog.DialogParameters> T setDefaultDialogParameters(T dialogParameters) {
        // The chained result is cast back to the caller's parameter type T.
        return (T) dialogParameters.trim(StyledBox.TrimStyles.GRAY).underlayArgs(new Underlay.UnderlayParameters().color("black").opacity(0.5));
    }
}
