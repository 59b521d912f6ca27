/*
 * Menu action whose label and visibility follow a selection provider. update looks for the first
 * selected element that adapts to IMenuOperationTarget and accepts the operation type. It shows
 * the action with that target's label, and hides it otherwise. run repeats the lookup on the
 * current selection and performs the operation. allocate and deallocate attach and detach the
 * selection listener, so selection changes update the action only while it is allocated.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchSite;

public class TanAction extends AbstractActionExt implements Runnable {

    private String defaultText;
    /**
     * Operation key passed to the target; it also serves as the action id.
     */
    private String type;
    private ISelectionProvider provider;

    /**
     * Wraps update as a Runnable for code that needs one.
     */
    protected Runnable updateRunnable = new Runnable() {
        public void run() {
            update();
        }
    };

    private ISelectionChangedListener listener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            update();
        }
    };
    private IWorkbenchSite site;

    public TanAction(ImageDescriptor descriptor, String defaultText, String type, IWorkbenchSite site,
            ISelectionProvider selection) {
        super(descriptor, defaultText);
        this.provider = selection;
        this.defaultText = defaultText;
        this.type = type;
        this.site = site;
        setId(type);
    }

    protected void update() {
        boolean found = false;
        ISelection sel = provider.getSelection();
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) sel;
            IMenuOperationTarget op = getTarget(ss);
            if (op != null && op.canDoOperation(type, ss)) {
                String newText = op.getLabel(type);
                // A null label from the target falls back to the text given at construction.
                setText(newText != null ? newText : defaultText);
                found = true;
            }
        }
        // Visibility is reset on every update, so a selection with no capable target hides the
        // action.
        setVisible(found);
    }

    private IMenuOperationTarget getTarget(IStructuredSelection ss) {
        List selectionList = ss.toList();
        for (Iterator iterator = selectionList.iterator(); iterator.hasNext();) {
            Object next = iterator.next();
            IMenuOperationTarget nextTarget = (IMenuOperationTarget) Adapters.getAdapter(next,
                    IMenuOperationTarget.class);
            // The first element whose adapter accepts the operation for the whole selection wins,
            // and later elements are not checked.
            if (nextTarget != null && nextTarget.canDoOperation(type, ss)) {
                return nextTarget;
            }
        }
        return null;
    }

    public int getStyle() {
        return IAction.AS_PUSH_BUTTON;
    }

    protected void allocate() {
        // Updating before the listener is added makes the label and visibility match the selection
        // already present at allocation.
        update();
        provider.addSelectionChangedListener(listener);
        super.allocate();
    }

    protected void deallocate() {
        provider.removeSelectionChangedListener(listener);
        super.deallocate();
    }

    public void run() {
        // The selection is read again at run time rather than reusing what update saw.
        ISelection sel = provider.getSelection();
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) sel;
            IMenuOperationTarget mot = getTarget(ss);
            if (mot != null && mot.canDoOperation(type, ss)) {
                mot.doOperation(type, site, ss);
            }
        }
    }

}
