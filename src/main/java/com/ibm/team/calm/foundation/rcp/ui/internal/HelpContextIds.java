package com.ibm.team.calm.foundation.rcp.ui.internal;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Help ids for the UI commonly needed for the OSLC Integration Protocol
 * 
 * 
 */
public class HelpContextIds {

    /**
     * Ids are the prefix plus a suffix, so ADD_CLM_ARTIFACT_LINK is
     * "com.ibm.team.calm.foundation.rcp.ui.link_remote_clm_artifact".
     */
    private static final String PREFIX = "com.ibm.team.calm.foundation.rcp.ui.";  //$NON-NLS-1$

    public static final String ADD_CLM_ARTIFACT_LINK = PREFIX + "link_remote_clm_artifact"; //$NON-NLS-1$

    /**
     * Sets up the help listener for a framework control
     * 
     * @param control
     *            to listen to key events
     * @param contextId
     *            id to set for a given control
     */
    public static void hookHelpListener(Control control, String contextId) {
        // PlatformUI.getWorkbench throws IllegalStateException when no workbench is running, so
        // call this only from workbench UI code.
        IWorkbench iw = PlatformUI.getWorkbench();
        IWorkbenchHelpSystem ws = iw.getHelpSystem();
        ws.setHelp(control, contextId);
    }
}
