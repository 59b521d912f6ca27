/*
 * Contract for navigator actions: isEnabled tests a selection, and run performs the action for
 * that selection on a workbench site.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public interface ITANAction {

    boolean isEnabled(IStructuredSelection selection);

    void run(IWorkbenchSite site, IStructuredSelection selection);

}
