/*
 * Run-mode launcher for plain JUnit tests named by a selected node.
 */
package com.ibm.team.build.internal.java.ui.junit;

import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Runs selected JUnit deferred tree nodes.
 */
public class RunJUnitLaunchActionDelegate extends AbstractJUnitLaunchActionDelegate implements IEditorActionDelegate {

    @Override
    public String getLaunchMode() {
        return LAUNCH_MODE_RUN;
    }

    @Override
    public JUnitLaunchShortcut getLaunchShortcut() {
        // Returns a new shortcut on each call.
        return new JUnitLaunchShortcut();
    }
}
