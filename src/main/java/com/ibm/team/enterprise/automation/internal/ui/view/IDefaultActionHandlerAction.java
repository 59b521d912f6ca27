/*
 * Extension action built from the defaultHandlerAction attribute; receives a shell and a binding
 * selection.
 */
package com.ibm.team.enterprise.automation.internal.ui.view;

import org.eclipse.swt.widgets.Shell;

public interface IDefaultActionHandlerAction {

    public void init(Shell shell);

    public void aboutToOpen(IBindingSelection selection);

    public void open();

}
