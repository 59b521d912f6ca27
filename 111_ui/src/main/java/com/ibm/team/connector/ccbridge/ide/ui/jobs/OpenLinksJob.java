/*
 * Opens the targets of a set of links, given directly or filled in by a find job, after dropping
 * links whose target item no longer exists in its repository. More than ten remaining links go
 * through a selection dialog. The target URIs are then opened together through Hyperlinks, with a
 * context URI taken from the first link. If any links were found broken, the user is asked on the
 * UI thread whether to remove them; a yes schedules a RemoveLinksJob.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class OpenLinksJob extends Job {

    /**
     * With the first constructor, this is the caller's collection, which removeAll modifies later,
     * so it must support removal. With the find-job constructor, it is a new HashSet that
     * getFindResult fills.
     */
    private Collection<ILink> m_links;
    private FindJobBase m_input; 

    public OpenLinksJob(String name, Collection<ILink> links) {
        super(name);
        m_links = links;
        m_input = null;
    }

    public OpenLinksJob(String name, FindJobBase inputJob) {
        super(name);
        m_input = inputJob;
        m_links = new HashSet<ILink>();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // getFindResult fills m_links. A null or non-OK status cancels the job without showing a
        // message.
        if (m_input != null) {
            // wait for find to output a list
            IStatus inputStatus = m_input.getFindResult(m_links);
            if (inputStatus == null || !inputStatus.isOK()) {
                return Status.CANCEL_STATUS;
            }
        }

        // An empty set of links shows the "no work items" message and cancels.
        if (m_links == null || m_links.isEmpty()) {
            JFaceUtils.showMessage(Messages.OpenWorkItemsAction_TITLE_NO_WORK_ITEMS, Messages.OpenWorkItemsAction_WARNING_NO_WORK_ITEMS, 0);
            return Status.CANCEL_STATUS;
        } else {
            List<ILink> brokenLinks = new ArrayList<ILink>();
            for (ILink link : m_links) {
                IReference targetRef = link.getTargetRef();
                // Every link's origin is cast to ITeamRepository, so links of any other origin
                // fail here.
                ITeamRepository repo = (ITeamRepository)link.getOrigin();

                // Only item references are checked. Fetching a partial item serves as an existence
                // probe: ItemNotFoundException marks the link as broken, while other repository
                // errors keep it.
                if (targetRef.isItemReference()) {
                    try {
                        repo.itemManager().fetchPartialItem(((IItemReference)targetRef).getReferencedItem(),
                            1, Collections.EMPTY_LIST, monitor);
                    } catch (ItemNotFoundException e) {
                        brokenLinks.add(link);
                    } catch (TeamRepositoryException e) {
                        // don't care
                    }
                }
            }
            // Broken links are dropped before counting and opening, but they stay in brokenLinks
            // for the removal prompt.
            m_links.removeAll(brokenLinks);
            try {
                int numLinks = m_links.size();
                // For example, 11 remaining links open the selection dialog, and an empty
                // selection cancels the job. numLinks keeps the count from before the selection
                // and only sizes the URI list.
                if (numLinks > 10) {
                    Collection<ILink> selectedLinks = WorkItemActionUtils.selectWorkItemsDialog(
                            m_links,
                            Messages.OpenLinksJob_TITLE_SELECT_WORK_ITEMS,
                            Messages.OpenLinksJob_MESSAGE_SELECT_WORK_ITEMS);
                    if (selectedLinks.isEmpty()) {
                        return Status.CANCEL_STATUS;
                    }
                    m_links = selectedLinks;
                }
                List<URI> uris = new ArrayList<URI>(numLinks);
                for (ILink link : m_links) {
                    // Targets whose createURI returns null are skipped, so uris can be shorter
                    // than m_links.
                    URI uri = link.getTargetRef().createURI();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
                if (m_links.size() > 0) {
                    // The context comes from the first link in iteration order, which for a
                    // HashSet is not predictable.
                    URI context = ClearCaseWorkItemOps.getRepoContext(m_links.iterator().next());
                    Hyperlinks.open(uris, new StandardContextProvider(null, new URIReference("context", "", context)), monitor);
                }
            } catch (Exception e) {
                // A failure while opening returns an error status, and the broken-link prompt is
                // skipped.
                return StatusUtil.newStatus(Messages.OpenWorkItemsAction_ERROR_OPENING_LINKS, e);
            }
            // check to see if we should remove broken links
            if (!brokenLinks.isEmpty()) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        boolean removeBroken = MessageDialog.openQuestion(
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                Messages.OpenLinksJob_TITLE_SELECT_WORK_ITEMS, 
                                Messages.OpenLinksJob_PROMPT_REMOVE_BROKEN_LINK);
                        if (removeBroken) {
                            Set<String> sources = new HashSet<String>();
                            // Only URI source references contribute a selector, and the set
                            // removes duplicates. RemoveLinksJob still receives every broken link.
                            for (ILink link : brokenLinks) {
                                if (link.getSourceRef().isURIReference()) {
                                    sources.add(WorkItemActionUtils.getCcrcSelector((IURIReference)link.getSourceRef()));
                                }
                            }
                            new RemoveLinksJob(
                                    Messages.RemoveWorkItemsAction_ACTION_REMOVING_LINKS,
                                    sources.toArray(new String[sources.size()]),
                                    brokenLinks).schedule();
                        }
                        
                    }
                });
            }
        }
        
        return Status.OK_STATUS;
    }
    
}
