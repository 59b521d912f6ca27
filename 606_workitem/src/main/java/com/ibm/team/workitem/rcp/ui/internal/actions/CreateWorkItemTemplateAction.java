/*
 * A JFace action with fixed text, tooltip and icon that forwards running and selection updates to
 * its own CreateWorkItemTemplateActionDelegate. It passes itself as the IAction, so the delegate
 * can enable or disable it.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;

/**
 * Action for creating work item templates
 * 
 */
public class CreateWorkItemTemplateAction extends Action {

    private CreateWorkItemTemplateActionDelegate fDelegate = new CreateWorkItemTemplateActionDelegate();

    public CreateWorkItemTemplateAction() {
        super();
        setText(Messages.CreateWorkItemTemplateAction_NAME);
        setToolTipText(Messages.CreateWorkItemTemplateAction_TOOLTIP);
        setImageDescriptor(ImagePool.CREATE_WORKITEM_TEMPLATE_ACTION_ICON);
    }

    @Override
    public void run() {
        fDelegate.run(this);
    }
    
    public void setSelection(ISelection selection) {
        fDelegate.selectionChanged(this, selection);
    }

}
