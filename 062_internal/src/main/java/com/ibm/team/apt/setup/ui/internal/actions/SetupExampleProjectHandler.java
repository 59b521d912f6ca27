/*
 * Handles the command by initializing the action delegate with the active workbench window and
 * running it, which opens the setup wizard; the result is always null.
 */
package com.ibm.team.apt.setup.ui.internal.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler that opens the sample project setup wizard.
 * 
 */
public class SetupExampleProjectHandler extends AbstractHandler {
	
	public SetupExampleProjectHandler() {
	
	}
	
	public Object execute(ExecutionEvent e) throws ExecutionException {
		SetupExampleProjectActionDelegate action = new SetupExampleProjectActionDelegate();
		action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// run ignores its action argument, so an empty Action is enough.
		action.run(new Action() {});
		return null;
	}

}
