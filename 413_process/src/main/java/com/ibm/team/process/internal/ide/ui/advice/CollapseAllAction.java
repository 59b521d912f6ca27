/*
 * Toolbar action that collapses every expanded node in the TeamAdvisorView's viewer, asking the
 * view for its current viewer on each run; when that viewer is not a TreeViewer, run does nothing,
 * since only tree viewers can collapse.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

public class CollapseAllAction extends Action {

    private TeamAdvisorView fView;

    public CollapseAllAction(TeamAdvisorView view) {
        fView = view;
        setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/collapseall.gif")); //$NON-NLS-1$
        setText(Messages.CollapseAllAction_0);
    }
    
    public void run() {
        StructuredViewer viewer = fView.getViewer();
        if (viewer instanceof TreeViewer) {
            ((TreeViewer)viewer).collapseAll();
        }
    }
}
