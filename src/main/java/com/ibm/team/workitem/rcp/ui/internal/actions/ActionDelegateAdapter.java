/*
 * Wraps a plug-in action delegate as a JFace Action that also listens for selection changes, so
 * the delegate can be driven from code or from a viewer. Every call passes the adapter itself to
 * the delegate as its IAction, so the delegate can update this action's enablement and text.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adapter to wrap a plug-in-defined action delegate as an action and a ISelectionChangedListener.
 *
 */
public class ActionDelegateAdapter extends Action implements ISelectionChangedListener {
    private IActionDelegate fActionDelegate;
    public ActionDelegateAdapter(IActionDelegate actionDelegate) {
        fActionDelegate = actionDelegate;
    }
    /**
     * Hands the part to the object delegate at construction, so setActivePart needs no separate
     * call.
     */
    public ActionDelegateAdapter(IObjectActionDelegate actionDelegate, IWorkbenchPart part) {
        this(actionDelegate);
        ((IObjectActionDelegate)fActionDelegate).setActivePart(this, part);
    }
    public void setSelection(ISelection e) {
        fActionDelegate.selectionChanged(this, e);
    }

    public void selectionChanged(SelectionChangedEvent event) {
        fActionDelegate.selectionChanged(this, event.getSelection());
    }

    public void run() {
        fActionDelegate.run(this);
    }

    /**
     * Delegates that implement IActionDelegate2 receive the SWT event; the others go through
     * run().
     */
    public void runWithEvent(Event event) {
        if (fActionDelegate instanceof IActionDelegate2) {
            ((IActionDelegate2)fActionDelegate).runWithEvent(this, event);
        } else {
            run();
        }
    }
}
