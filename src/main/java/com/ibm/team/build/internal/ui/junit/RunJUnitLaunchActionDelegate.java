/*
 * Supplies the run mode and a plain JUnit shortcut. The inherited run action then executes the
 * selected test class without the debugger.
 */
package com.ibm.team.build.internal.ui.junit;

import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Executes a JUnit launch in the Run mode.
 *
 */
public class RunJUnitLaunchActionDelegate extends
		AbstractJUnitLaunchActionDelegate implements IEditorActionDelegate {

	@Override
	public String getLaunchMode() {
		return LAUNCH_MODE_RUN;
	}

	@Override
	public JUnitLaunchShortcut getLaunchShortcut() {
		// A new shortcut is built on each call, once per launch.
		return new JUnitLaunchShortcut();
	}

}
