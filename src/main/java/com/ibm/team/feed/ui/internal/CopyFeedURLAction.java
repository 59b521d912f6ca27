/*
 * Copies the selected channel's URL to the system clipboard both as plain text and as an HTML link
 * whose text is the channel title. selectionChanged must have stored a single channel, and
 * setActivePart must have supplied the part whose display owns the clipboard, before run is
 * called.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CopyFeedURLAction implements IObjectActionDelegate {

    private IWorkbenchPart fWorkbenchPart;
    private Channel fChannel;

    public CopyFeedURLAction() {
        super();
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.fWorkbenchPart = targetPart;
    }

    public void run(IAction action) {
        // The clipboard is created on the display of the target part's shell.
        Clipboard cb = new Clipboard(fWorkbenchPart.getSite().getShell().getDisplay());
        String text = fChannel.getUrl();
        StringBuffer html = new StringBuffer();
        html.append("<a href=\""); //$NON-NLS-1$
        html.append(text);
        html.append("\">"); //$NON-NLS-1$
        html.append(fChannel.getTitle());
        html.append("</a>");  //$NON-NLS-1$
        // The two arrays line up by position: the plain URL goes with TextTransfer and the escaped
        // anchor with HTMLTransfer, so a paste target picks the form it supports.
        cb.setContents(new Object[] {text, Utils.escapeForHTMLTransfer(html.toString())},
                       new Transfer[] {TextTransfer.getInstance(), HTMLTransfer.getInstance()});        
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection strsel = (IStructuredSelection) selection;
            // Only a one-element selection enables the action and replaces the channel. Other
            // sizes leave the previous channel and enabled state unchanged, and the element is
            // cast to Channel without a check.
            if (strsel.size() == 1) {
                action.setEnabled(true);
                fChannel = (Channel) strsel.getFirstElement();
            }
        }
    }
}
