/*
 * Pairs the debug mode with a PDE workbench shortcut. The inherited run action then debugs the
 * selected test class as a JUnit plug-in test.
 */
package com.ibm.team.build.internal.ui.junit;

import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.pde.ui.launcher.JUnitWorkbenchLaunchShortcut;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Executes a Plugin JUnit launch in the Debug mode.
 *
 */
public class DebugJUnitPluginLaunchActionDelegate extends
		AbstractJUnitLaunchActionDelegate implements IEditorActionDelegate {

	@Override
	public String getLaunchMode() {
		return LAUNCH_MODE_DEBUG;
	}

	@Override
	public JUnitLaunchShortcut getLaunchShortcut() {
		// The PDE shortcut is a subtype of JUnitLaunchShortcut, so it fits the inherited return
		// type unchanged.
		return new JUnitWorkbenchLaunchShortcut();
	}

}
