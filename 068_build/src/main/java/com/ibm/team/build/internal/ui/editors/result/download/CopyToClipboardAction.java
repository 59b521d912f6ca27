/*
 * A JFace action that copies one stored file location or link to the system clipboard, showing a
 * busy cursor while it runs. The same text appears in its menu label and tooltip, and the flag
 * given at construction only picks which message template frames it.
 */
package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.internal.ui.actions.BuildUIActionMessages;
import com.ibm.team.build.internal.ui.helper.ClipboardHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class CopyToClipboardAction extends Action {

    private String fFileLocation;
    private boolean fLinkIsUrl;

    public CopyToClipboardAction(String fileLocation, boolean linkIsUrl) {
        fFileLocation = fileLocation;
        fLinkIsUrl = linkIsUrl;
    }

    public void run() {
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            public void run() {
                ClipboardHelper.getDefault().copyTextToClipboard(fFileLocation, Display.getDefault());
            }
        });
    }

    public String getText() {
        // The location is bound into the link template when fLinkIsUrl is true and into the file
        // template otherwise.
        return fLinkIsUrl ? NLS.bind(BuildUIActionMessages.CopyToClipboardAction_LinkMenuText, fFileLocation) :
            NLS.bind(BuildUIActionMessages.CopyToClipboardAction_FileMenuText, fFileLocation);
    }

    public String getToolTipText() {
        // The tooltip reuses the menu label, so both follow the same link-or-file choice.
        return getText();
    }
}
