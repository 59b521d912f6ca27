/*
 * Puts the URIs of the selected link references on the clipboard as plain text lines and as HTML
 * anchors. selectionChanged stores the selection and enables the action when at least one element
 * is a URI reference that is not part of an attachment link. run then walks the stored selection,
 * keeps every URI reference, including attachment ones, and writes both formats through a
 * short-lived SWT Clipboard. That clipboard is opened on the part's display, or on the default
 * display when no part is set.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Copies the URLs of the selected URI references to the clipboard
 * 
 */
public class CopyReferenceURLAction implements IObjectActionDelegate {

    private ISelection fSelection;

    /**
     * May be null, and is used only to choose the Display.
     */
    private IWorkbenchPart fWorkbenchPart;

    /**
     * Sets the active part (view) for this action
     *  
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart = targetPart;
    }

    /**
     * Notifies this action delegate that the selection in the workbench has
     * changed.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
        if (action != null) {
            action.setEnabled(isEnabled(selection));
        }
    }

    /**
     * Executes the action
     */
    public void run(IAction action) {
        // The stored selection is cast without a check, which relies on isEnabled accepting only
        // structured selections. Elements that are not URI references are skipped, but the
        // separators follow iterator.hasNext. A trailing non-URI element therefore leaves a
        // trailing CRLF or <br/>.
        Iterator iterator = ((IStructuredSelection) fSelection).iterator();
        StringBuffer buffer = new StringBuffer();
        StringBuffer htmlBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            // isURIReference is checked before the cast to IURIReference.
            if (o instanceof IReference && ((IReference)o).isURIReference()) {
                IURIReference reference = (IURIReference)o;
                String uri = reference.getURI().toString();
                buffer.append(uri);
                if (iterator.hasNext())
                    buffer.append("\r\n");  //$NON-NLS-1$
                htmlBuffer.append("<a href=\"");  //$NON-NLS-1$
                htmlBuffer.append(uri);
                htmlBuffer.append("\">");  //$NON-NLS-1$
                // The href takes the raw URI. The visible text goes through an XMLString built
                // from plain text.
                htmlBuffer.append(XMLString.createFromPlainText(uri).getPlainText());
                htmlBuffer.append("</a>");  //$NON-NLS-1$
                if (iterator.hasNext())
                    htmlBuffer.append("<br/>");  //$NON-NLS-1$
            }
        }
        String textContent = buffer.toString();
        String htmlContent = Utils.escapeForHTMLTransfer(htmlBuffer.toString());
        // When no element was a URI reference, both strings are empty and the clipboard is left as
        // it was. SWT transfers reject empty strings.
        if (textContent.length() > 0 && htmlContent.length() > 0) {
            Display display;
            if (fWorkbenchPart != null) {
                display = fWorkbenchPart.getSite().getShell().getDisplay();
            } else {
                display = Display.getDefault();
            }

            // The Clipboard is disposed in finally so its native resource is freed even if
            // setContents throws.
            Clipboard cb = new Clipboard(display);
            try {
                cb.setContents(new Object[]{textContent, htmlContent}, new Transfer[]{TextTransfer.getInstance(), HTMLTransfer.getInstance()});
            } finally {
                cb.dispose();
            }
        }
    }
    
    /*
     * Determines if the selection contains at least one URI reference that is
     * not an attachment reference
     */
    private boolean isEnabled(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // Returns at the first qualifying element. An empty selection, or one holding only
            // attachment references, gives false. Example: [attachment reference, URL reference]
            // enables the action.
            Iterator iterator = structuredSelection.toList().iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                if (element instanceof IReference && ((IReference) element).isURIReference() && !isAttachmentReference((IReference)element))
                    return true;
            }
        }
        return false;
    }
    /*
     * Returns whether the reference belongs to an attachment link
     */
    private boolean isAttachmentReference(IReference reference) {
        // A reference with no link is never treated as an attachment. Otherwise the link type id
        // is compared exactly with the attachment link type.
        if (reference.getLink() != null) {
            return reference.getLink().getLinkTypeId().equals("com.ibm.team.workitem.linktype.attachment"); //$NON-NLS-1$
        }
        return false;
    }
}
