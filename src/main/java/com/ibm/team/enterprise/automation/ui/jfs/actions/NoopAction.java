/*
 * An action handler whose aboutToOpen, init and open all do nothing, so a binding mapped to it has
 * no open behavior.
 */
package com.ibm.team.enterprise.automation.ui.jfs.actions;

import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IDefaultActionHandlerAction;

import org.eclipse.swt.widgets.Shell;

public class NoopAction implements IDefaultActionHandlerAction {

	@Override
	public void aboutToOpen(IBindingSelection bindingSelection) {
	}

	@Override
	public void init(Shell shell) {
	}

	@Override
	public void open() {
	}
}
