/*
 * Supplies the run-mode string and a plain JUnit shortcut for debugging. The inherited run action
 * launches the selected test class under the debugger.
 */
package com.ibm.team.build.internal.ui.junit;

import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Executes a JUnit launch in the Debug mode.
 *
 */
public class DebugJUnitLaunchActionDelegate extends
		AbstractJUnitLaunchActionDelegate implements IEditorActionDelegate {

	@Override
	public String getLaunchMode() {
		return LAUNCH_MODE_DEBUG;
	}

	@Override
	public JUnitLaunchShortcut getLaunchShortcut() {
		// A new shortcut is built on each call, and the inherited run action calls this once per
		// launch.
		return new JUnitLaunchShortcut();
	}

}
