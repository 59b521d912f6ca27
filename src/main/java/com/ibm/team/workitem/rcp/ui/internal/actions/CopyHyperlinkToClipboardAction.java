/*
 * Copies links to the selected repository items to the clipboard, both as plain URIs and as HTML
 * anchors. selectionChanged stores the selection and enables the action for any structured
 * selection, and setActivePart keeps the part whose display the clipboard uses. run schedules a
 * job with two steps. Its background step turns each selected item into a hyperlink reference and
 * builds both texts. Its UI step then writes them to the clipboard.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Copy hyperlink to clipboard action
 */
public class CopyHyperlinkToClipboardAction implements IObjectActionDelegate {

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

	private boolean isEnabled(ISelection selection) {
	    return selection instanceof IStructuredSelection;
	}

    public void run(IAction action) {
		UIUpdaterJob job = new UIUpdaterJob(Messages.CopyHyperlinkToClipboardAction_COPY_HYPERLINKS_TO_CLIPBOARD) { 
			
			private StringBuffer fTextBuffer = new StringBuffer();
            private StringBuffer fHTMLBuffer = new StringBuffer();

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				
                	List<URIReference> references = new ArrayList<URIReference>();
                	IStructuredSelection selection = (IStructuredSelection) fSelection;
                    // create reference of selection
                	SubMonitor subMonitor = SubMonitor.convert(monitor, selection.size());
					for (Iterator iter = selection.iterator(); iter.hasNext();) {
						// Each element is cast to an item handle and its origin to a team
						// repository.
						IItemHandle handle = (IItemHandle) iter.next();
						ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
	                    IStatus status = FoundationUIUtils.validateRepository(teamRepository, true, monitor);
						// The first repository that fails validation ends the background step with
						// that status, before any text is written to the buffers.
						if (!status.isOK()) {
	                        return status;
	                    }
	                    references.add(Hyperlinks.create(handle, subMonitor.newChild(1)));
	                }
	                for (Iterator<URIReference> iterator = references.iterator(); iterator.hasNext();) {
	                    URIReference reference = iterator.next();
	                    fTextBuffer.append(createTextReference(reference));
						// Line breaks and br tags go only between entries, e.g. references u1 and
						// u2 give u1, CRLF, u2 as text.
						if (iterator.hasNext()) {
							fTextBuffer.append("\r\n"); //$NON-NLS-1$
	                    }
	                    fHTMLBuffer.append(createHTMLReference(reference));
	                    if (iterator.hasNext()) {
	                        fHTMLBuffer.append("<br>"); //$NON-NLS-1$
	                    }
	                }
                    return Status.OK_STATUS;
                }

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
                // The clipboard is created on the display of the active part's shell, so
                // setActivePart must have supplied a part before run.
                Clipboard cb = new Clipboard(fWorkbenchPart.getSite().getShell().getDisplay());
                try {
                    // Both flavors are set in one call, with the HTML escaped for HTML transfer
                    // first; the finally block disposes the clipboard even if setting fails.
                    cb.setContents(new Object []{ fTextBuffer.toString(), Utils.escapeForHTMLTransfer(fHTMLBuffer.toString())},
                        new Transfer[]{ TextTransfer.getInstance(), HTMLTransfer.getInstance()});
                } finally {
                    cb.dispose();
                }
                return Status.OK_STATUS;
            }
		};
		job.schedule();
    }

    /**
     * Uses the reference details as link text when they are non-empty and its name otherwise, and
     * escapes that text as XML; the href is the public repository form of the URI.
     */
    protected String createHTMLReference(URIReference reference) {
        String linkText = reference.getName();
        if (reference.getDetails().length() > 0) {
            linkText = reference.getDetails();
        }
        return String.format("<a href=\"%s\">%s</a>", ClientURIUtils.toPublicRepositoryURI(reference.getURI()).toString(), XMLString.createFromPlainText(linkText).getXMLText()); //$NON-NLS-1$
    }

    /**
     * The plain text form is only the public repository URI.
     */
    protected String createTextReference(URIReference reference) {
        return ClientURIUtils.toPublicRepositoryURI(reference.getURI()).toString();
    }
}
