/*
 * Disconnects the project areas selected in a view from the connected project area registry after
 * the user confirms. It works as a plain JFace action built with its view, or as a view action
 * delegate whose view arrives through init. The selection is read from the view's workbench page
 * when the action runs.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class DisconnectProjectAreaAction extends Action implements IViewActionDelegate {
    /**
     * Set by the one-argument constructor or by init; run and getSelection use it, so one of these
     * must come first.
     */
    private IViewPart fViewPart;
    
    public DisconnectProjectAreaAction(IViewPart viewPart) {
        super(Messages.DisconnectProjectAreaAction_0);
        fViewPart = viewPart;
    }

    public DisconnectProjectAreaAction() {
    }

    public void run() {
        run(null);
    }

    public void init(IViewPart view) {
        fViewPart = view;
    }

    public void run(IAction action) {
        IStructuredSelection selection = getSelection();
        if (selection == null) {
            return;
        }
        // In automated mode the confirmation dialog is skipped and the disconnect goes ahead.
        if (!ErrorDialog.AUTOMATED_MODE) {
            if (!MessageDialog.openConfirm(fViewPart.getSite().getShell(), Messages.DisconnectProjectAreaAction_1, Messages.DisconnectProjectAreaAction_2)) {
                return;
            }
        }
        
        List projectAreas = new ArrayList();
        
        Iterator iter = selection.iterator();
        // Elements that are not project area handles are dropped, so a selection with two project
        // areas and one other element yields a list of two.
        while (iter.hasNext()) {
            Object selected = iter.next();
            if (selected instanceof IProjectAreaHandle) {
                projectAreas.add(selected);
            }
        }
        ConnectedProjectAreaRegistry.getDefault().removeConnectedProjectAreas(projectAreas);
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    private IStructuredSelection getSelection() {
        final IWorkbenchPage page = fViewPart.getViewSite().getPage();
        final IStructuredSelection selection = (IStructuredSelection) page.getSelection();
        return selection;
    }
}
