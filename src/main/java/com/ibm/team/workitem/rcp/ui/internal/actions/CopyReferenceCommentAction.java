/*
 * Copies the comments of selected URI references to the clipboard, as plain text and as HTML
 * anchors that link each comment to its URI. The action is enabled when the structured selection
 * holds at least one URI reference. run skips the other elements and writes to the clipboard only
 * when something was collected.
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
 * Copies the comments of the selected URI references to the clipboard, as text and as HTML links
 */
public class CopyReferenceCommentAction implements IObjectActionDelegate {

	private ISelection fSelection;
	private IWorkbenchPart fWorkbenchPart;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
    }

	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
		if (action != null) {
			action.setEnabled(isEnabled(selection));
		}
	}

    public void run(IAction action) {
    	Iterator iterator = ((IStructuredSelection)fSelection).iterator();
    	StringBuffer buffer = new StringBuffer();
    	StringBuffer htmlBuffer = new StringBuffer();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			// Elements that are not URI references are skipped.
			if (o instanceof IReference && ((IReference)o).isURIReference()) {
				IURIReference reference = (IURIReference)o;
				
				String comment = reference.getComment();
				String uri = reference.getURI().toString();

				// plain text 
				buffer.append(comment);
				// A separator is appended whenever any further element follows in the selection.
				if (iterator.hasNext()) {
	                buffer.append("\r\n"); //$NON-NLS-1$
	            }

				// html - <a href="uri">comment</a> 
				htmlBuffer.append("<a href=\""); //$NON-NLS-1$
				htmlBuffer.append(uri);
				htmlBuffer.append("\">"); //$NON-NLS-1$
				// The comment is escaped as XML text so characters such as a less-than sign cannot
				// break the anchor markup; the URI is inserted unchanged.
				htmlBuffer.append(XMLString.createFromPlainText(comment).getXMLText());
				htmlBuffer.append("</a>"); //$NON-NLS-1$
				if (iterator.hasNext()) {
	                htmlBuffer.append("<br/>"); //$NON-NLS-1$
	            }

			}
		}
		
		String textContent = buffer.toString();
		String htmlContent = Utils.escapeForHTMLTransfer(htmlBuffer.toString());
		// Both contents must be non-empty, so the clipboard is left unchanged when no URI
		// reference was found.
		if (textContent.length() > 0 && htmlContent.length() > 0) {
	        Display display;
			// Without an active part the default display is used.
			if (fWorkbenchPart != null) {
				display = fWorkbenchPart.getSite().getShell().getDisplay();
			} else {
				display = Display.getDefault();
			}
	        Clipboard cb = new Clipboard(display);
			try {
	            cb.setContents(new Object[] { textContent, htmlContent }, new Transfer[] { TextTransfer.getInstance(),
	                    HTMLTransfer.getInstance() });

			}
			finally {
	            // Disposed in finally so the native clipboard is released even if setContents
	            // fails.
	            cb.dispose();
			}
		}
    }

	/**
	 * True as soon as one element is a URI reference; e.g. a selection of a work item and a URI
	 * reference enables the action.
	 */
	private boolean isEnabled(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return false;
		}

		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		for (Iterator iterator = structuredSelection.toList().iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			if (element instanceof IReference) {
				IReference reference = (IReference)element;
				if (reference.isURIReference()) { 
					return true;
				}
			}
		}
		
		return false;
	}

}
