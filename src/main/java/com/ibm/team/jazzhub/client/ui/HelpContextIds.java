/*
 * Builds context help ids from the plugin prefix and attaches one to a control through the
 * workbench help system. Help requested on that control then shows the topic registered under the
 * id.
 */
package com.ibm.team.jazzhub.client.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class HelpContextIds
{

    private static final String PREFIX = "com.ibm.team.jazzhub.client."; //$NON-NLS-1$

    public static final String MANAGE_JAZZHUB_PROJECT = PREFIX + "csh_manage_jazzhub_project"; //$NON-NLS-1$

    public static final String CONNECT_JAZZHUB_PROJECT = PREFIX + "csh_connect_jazzhub_project"; //$NON-NLS-1$

    public static final String JAZZHUB_PREFERENCE = PREFIX + "csh_jazzhub_preference"; //$NON-NLS-1$

    public static void hookHelpListener(Control control, String id)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(control, id);
    }
}
