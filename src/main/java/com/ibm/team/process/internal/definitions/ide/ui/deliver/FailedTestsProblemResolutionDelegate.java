/*
 * Looks up the type named by the problem's data in the workspace and queues a JUnit workbench
 * launch of it in "run" mode on the UI thread. A true result only means the launch was scheduled,
 * not that the tests ran or passed.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.debug.ui.actions.OpenTypeAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.pde.ui.launcher.JUnitWorkbenchLaunchShortcut;
import org.eclipse.swt.widgets.Display;

public class FailedTestsProblemResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	public boolean run(IAdvisorInfo problem, IProgressMonitor monitor) {
		String className = problem.getData();
		try {
			final IType type = OpenTypeAction.findTypeInWorkspace(className, false);
			// With no matching type there is nothing to launch, so the resolution reports failure.
			if(type == null) {
				return false;
			}
			// asyncExec returns at once, so run reports success before the launch begins.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					JUnitWorkbenchLaunchShortcut shortcut = new JUnitWorkbenchLaunchShortcut();
					shortcut.launch(new StructuredSelection(type), "run"); //$NON-NLS-1$
				}
			});
			return true;
		} catch (CoreException e) {
			// A failed lookup is logged and falls through to return false.
			DefinitionsIdeUIPlugin.getDefault().log(e);
		}
		return false;
	}

	public boolean mayBeApplicable(IAdvisorInfo problem) {
		// Answers true for every problem, without inspecting its data.
		return true;
	}

}
