/*
 * Copies the selected work items to the clipboard as plain text lines and as HTML anchors.
 * selectionChanged stores the selection and enables the action only when the selection is
 * non-empty and every element is a work item handle whose loaded state, if any, is not a new item.
 * run builds an anonymous job that first looks every item up in the client cache. If all are
 * cached it builds the clipboard text at once through runInUI; if not, it schedules the job, whose
 * runInBackground resolves the items from their repositories. getLabel and getHTMLLabel are
 * protected hooks that subclasses override to change what each entry shows.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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

public class CopyToClipboardAction implements IObjectActionDelegate {

    /**
     * Job whose run either schedules it or calls runInUI(null) directly on the calling thread, as
     * decided by needsRunInBackground. That method returns true here, so only a subclass that
     * overrides it can take the direct path.
     */
    private static class InternalUIUpdaterJob extends UIUpdaterJob {
        public InternalUIUpdaterJob(String name) {
            super(name);
        }
        
        public boolean needsRunInBackground() {
            return true;
        }

        public void run() {
            if (needsRunInBackground()) 
                schedule();
            else
                runInUI(null);
        }
    }
    
    /**
     * Last selection passed to selectionChanged. The job casts it to IStructuredSelection and its
     * elements to IWorkItemHandle without checks, so run expects the selection that isEnabled
     * accepted.
     */
    private ISelection fSelection;
    /**
     * May be null; it is used only to pick the Display for the clipboard.
     */
    private IWorkbenchPart fWorkbenchPart;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
        // A null action only records the selection and skips the enablement update.
        if (action != null)
            action.setEnabled(isEnabled(selection));
    }

    /**
     * Stops at the first element that is not a work item handle, or that is loaded and new.
     * Example: [saved loaded item, handle without state] gives true, and [handle, plain string]
     * gives false.
     */
    private boolean isEnabled(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Iterator iterator = structuredSelection.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                if (!(next instanceof IWorkItemHandle))
                    return false;
                
                IWorkItemHandle handle = (IWorkItemHandle) next;
                // A handle without loaded state is accepted without checking isNewItem.
                if (handle.hasFullState()) {
                    IWorkItem workitem = (IWorkItem) handle.getFullState();
                    
                    if (workitem.isNewItem())
                        return false;
                }
            }
            // The loop passes an empty selection, so this check is what makes it disabled.
            return !structuredSelection.isEmpty();
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        InternalUIUpdaterJob job = new InternalUIUpdaterJob(Messages.CopyToClipboardAction_COPY_TO_CLIPBOARD) {
            
            // Filled by needsRunInBackground and by runInBackground. runInUI builds its output
            // from the cache, not from this list.
            private List<IWorkItem> fData = new ArrayList<IWorkItem>();
            
            // Checks the local cache only, with no server call. It returns true at the first miss.
            // Example: with three items and the second not cached, the first is added to fData and
            // the method returns true.
            public boolean needsRunInBackground() {
                IStructuredSelection selection = (IStructuredSelection) fSelection;
                for (Iterator iter = selection.iterator(); iter.hasNext();) {
                    IWorkItemHandle workItemHandle = (IWorkItemHandle) iter.next();
                    // The origin of each handle is taken as its repository, so a selection that
                    // spans repositories uses the client of each one.
                    ITeamRepository teamRepository = (ITeamRepository) workItemHandle.getOrigin();
                    IAuditableClient auditableClient  = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                    IWorkItem workItem = (IWorkItem) auditableClient.findCachedAuditable(workItemHandle, IWorkItem.SMALL_PROFILE);
                    if (workItem == null)
                        return true;
                    fData.add(workItem);
                }
                return false;
            }
            
            public IStatus runInBackground(IProgressMonitor monitor) {
                try {
                IStructuredSelection selection = (IStructuredSelection) fSelection;
                for (Iterator iter = selection.iterator(); iter.hasNext();) {
                    IWorkItemHandle workItemHandle = (IWorkItemHandle) iter.next();
                    ITeamRepository teamRepository = (ITeamRepository) workItemHandle.getOrigin();
                    // A repository that fails validation ends the loop and its status is returned
                    // as is, so later items are not resolved.
                    IStatus status = FoundationUIUtils.validateRepository(teamRepository, true,monitor);
                    if (!status.isOK()) {
                        return status;
                    }
                    IAuditableClient auditableClient  = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                    IWorkItem workItem = (IWorkItem) auditableClient.resolveAuditable(workItemHandle, IWorkItem.SMALL_PROFILE, monitor);
                    // An unresolved item ends the loop with a null result instead of a status.
                    if (workItem == null)
                        return null;
                    fData.add(workItem);
                }
                } catch (TeamRepositoryException x) {
                    // Any repository error while resolving is wrapped in an ERROR status under the
                    // plugin id, with the exception attached.
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.CopyToClipboardAction_EXCEPTION_RESOLVING_WORKITEM, x); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }

            public IStatus runInUI(IProgressMonitor monitor) {
                Iterator iterator = ((IStructuredSelection) fSelection).iterator();
                StringBuffer buffer = new StringBuffer();
                StringBuffer htmlBuffer = new StringBuffer();
                while (iterator.hasNext()) {
                    IWorkItemHandle workItemHandle = (IWorkItemHandle) iterator.next();
                    ITeamRepository teamRepository = (ITeamRepository) workItemHandle.getOrigin();
                    IAuditableClient auditableClient  = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                    // Items missing from the cache here are skipped silently. Separators below
                    // depend only on whether more selection elements follow, not on whether those
                    // elements are found.
                    IWorkItem workItem = (IWorkItem) auditableClient.findCachedAuditable(workItemHandle, IWorkItem.SMALL_PROFILE);
                    if (workItem != null) {
                        try {
                            // If building the link throws, nothing has been appended yet for this
                            // item, so it is logged and left out while the loop continues.
                            String link = getLink(teamRepository, workItem);
                            buffer.append(getLabel(workItem, link));
                            if (iterator.hasNext())
                                buffer.append("\r\n");  //$NON-NLS-1$
                            // Each anchor carries the item UUID in an itemId attribute besides the
                            // href. Its text comes from getHTMLLabel, which escapes it.
                            htmlBuffer.append("<a itemId=\""); //$NON-NLS-1$
                            htmlBuffer.append(workItem.getItemId().getUuidValue());
                            htmlBuffer.append("\" href=\""); //$NON-NLS-1$
                            htmlBuffer.append(link);
                            htmlBuffer.append("\">"); //$NON-NLS-1$
                            htmlBuffer.append(getHTMLLabel(workItem));
                            htmlBuffer.append("</a>"); //$NON-NLS-1$
                            if (iterator.hasNext())
                                htmlBuffer.append("<br />"); //$NON-NLS-1$
                        } catch (IllegalStateException e) {
                            WorkItemRCPUIPlugin.getDefault().log("Error while creating URL", e); //$NON-NLS-1$
                        } catch (TeamRepositoryException e) {
                            WorkItemRCPUIPlugin.getDefault().log("Error while creating URL", e); //$NON-NLS-1$
                        }
                    }
                }
                String textContent = buffer.toString();
                String htmlContent = Utils.escapeForHTMLTransfer(htmlBuffer.toString());
                // When no item produced output, for example because every link failed, the
                // clipboard is left unchanged. SWT transfers reject empty strings, so both strings
                // must be non-empty here.
                if (textContent.length() > 0 && htmlContent.length() > 0) {
                    Display display;
                    if (fWorkbenchPart != null) {
                        display = fWorkbenchPart.getSite().getShell().getDisplay();
                    } else {
                        display = Display.getDefault();
                    }

                    // The Clipboard holds a native resource. It is disposed in finally even when
                    // setContents throws.
                    Clipboard cb = new Clipboard(display);
                    try {
                        cb.setContents(new Object[]{textContent, htmlContent}, new Transfer[]{TextTransfer.getInstance(), HTMLTransfer.getInstance()});
                    } finally {
                        cb.dispose();
                    }
                    
                }
                return Status.OK_STATUS;
            }
        };
        // The overridden needsRunInBackground decides here whether the copy happens at once or
        // after the job is scheduled.
        job.run();
    }

    
    private String getLink(ITeamRepository repository, IWorkItem workItem) throws IllegalStateException, TeamRepositoryException {
        String repositoryURI = getRepositoryUri(repository);
        // The link is a named location of the work item under the chosen repository root, made
        // absolute.
        Location location = Location.namedLocation(workItem, repositoryURI);
        String url = location.toAbsoluteUri().toString();
        return url;
    }
    
    protected String getRepositoryUri(ITeamRepository repository) {
        // The public URI root, when set, takes precedence over the repository URI.
        String publicUriRoot = repository.publicUriRoot();
        if (publicUriRoot != null) {
            return publicUriRoot;
        }

        return repository.getRepositoryURI();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.fWorkbenchPart = targetPart;
    }

    /**
     * The link is ignored here, and the label is the work item text. The URL subclass returns the
     * link instead.
     */
    protected String getLabel(IWorkItem workItem, String link) {
        return WorkItemTextUtilities.getWorkItemText(workItem);
    }
    
    protected String getHTMLLabel(IWorkItem workItem) {
        // The localized pattern gets the summary in plain text first and the work item id second.
        // The result is HTML-escaped as a whole.
        String htmlLabel = NLS.bind(Messages.CopyToClipboardAction_PATTERN_HTML_LABEL, workItem.getHTMLSummary().getPlainText(), WorkItemTextUtilities.getWorkItemId(workItem));
        return com.ibm.team.workitem.rcp.ui.internal.util.Utils.escapeToHTML(htmlLabel);
    }
}
