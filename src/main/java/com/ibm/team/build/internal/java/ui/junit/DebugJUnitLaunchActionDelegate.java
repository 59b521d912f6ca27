/*
 * Debug-mode launcher for plain JUnit tests named by a selected node.
 */
package com.ibm.team.build.internal.java.ui.junit;

import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Debugs selected JUnit deferred tree nodes.
 */
public class DebugJUnitLaunchActionDelegate extends AbstractJUnitLaunchActionDelegate implements IEditorActionDelegate {

    @Override
    public String getLaunchMode() {
        return LAUNCH_MODE_DEBUG;
    }

    /**
     * Returns a new shortcut on each call.
     */
    @Override
    public JUnitLaunchShortcut getLaunchShortcut() {
        return new JUnitLaunchShortcut();
    }
}
