/*
 * Debug-mode launcher that starts the named test inside a workbench through the plug-in JUnit
 * shortcut.
 */
package com.ibm.team.build.internal.java.ui.junit;

import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.pde.ui.launcher.JUnitWorkbenchLaunchShortcut;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Debugs selected JUnit Plugin deferred tree nodes.
 */
public class DebugJUnitPluginLaunchActionDelegate extends AbstractJUnitLaunchActionDelegate implements IEditorActionDelegate {

    @Override
    public String getLaunchMode() {
        return LAUNCH_MODE_DEBUG;
    }

    @Override
    public JUnitLaunchShortcut getLaunchShortcut() {
        // A workbench shortcut, so the test runs with plug-ins available.
        return new JUnitWorkbenchLaunchShortcut();
    }
}
