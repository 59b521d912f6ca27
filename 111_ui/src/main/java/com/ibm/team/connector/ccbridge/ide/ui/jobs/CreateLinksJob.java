package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.common.ClearCaseWorkItemLink;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.TaskProviderCallbackProxy;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that creates Jazz links to make a series of ClearCase (typically) objects be linked
 * to some passed selected set of Jazz work items.
 */
public class CreateLinksJob extends Job
{
    /**
     * Replaced in run by the input job's handles when an input job was given.
     */
    private IWorkItemHandle[] m_tgts;
    private String[]               m_srcs;
    /** The find job which should be run right before this one, and whose work item handles we should use as targets instead of the passed ones if not null */
    private AbstractFindWorkItemJob  m_input;

    /**
     * Create links from the sources to the targets.  The sources are URIs as strings.
     * 
     * @param name the name to show up on the displayed job
     * @param srcs an array of ClearCase objects serving as the source end of the links
     * @param tgts the work items to be linked to
     */
    public CreateLinksJob(String name, String[] srcs, IWorkItemHandle[] tgts)
    {
        super(name);
        m_srcs = srcs;
        m_tgts = tgts;
    }

    /**
     * Create links from the sources to the targets.  The sources are URIs as strings.
     * 
     * @param name the name to show up on the displayed job
     * @param srcs an array of ClearCase objects serving as the source end of the links
     * @param input the input job which must be run before this one, whose contents are the targets of the links.
     */
    public CreateLinksJob(String name, String[] srcs, AbstractFindWorkItemJob input)
    {
        super(name);
        m_srcs = srcs;
        m_input = input;
    }


    
    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected IStatus run(IProgressMonitor pm)
    {
        // A missing or non-OK status from the input job cancels before any link is built.
        if (m_input != null) {
            List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
            IStatus inputStatus = m_input.getFindResult(handles);
            if (inputStatus == null || !inputStatus.isOK()) {
                return Status.CANCEL_STATUS;
            }
            m_tgts = handles.toArray(new IWorkItemHandle[0]);
        }
        // If either array is null, nothing is linked and OK is returned.
        if(m_srcs!=null && m_tgts!=null)
        {
            // Sized for one link per source-target pair, for example 3 sources and 2 targets give
            // 6.
            List<ILink> linksToCreate = new ArrayList<ILink>(m_srcs.length * m_tgts.length);
            // One unit per source, plus one for saving and one for the task associations. For
            // example, 3 sources give 5 units.
            pm.beginTask(getName(), m_srcs.length+2);

            try
            {
                for(String src : m_srcs)
                {
                    String universalSel = WorkItemActionUtils.matchUriSelector(src);
                    // A source without a universal selector ends the job with an error. Links
                    // collected for earlier sources are dropped unsaved.
                    if(universalSel == null)
                       return StatusUtil.newStatus(this, Messages.AssociateWorkItemsAction_ERROR_SAVING_LINKS,
                                                   new IllegalArgumentException());
                    String friendlyName = WorkItemActionUtils.matchFriendlySelector(src);
                    ClearCaseWorkItemLink linkType = WorkItemActionUtils.matchResourceType(src);
                    String extraInfo = WorkItemActionUtils.matchPredecessorSelector(src);
                    // Predecessor info is dropped when it contains the source's own selector.
                    if (extraInfo != null && extraInfo.indexOf(universalSel) != -1) {
                        extraInfo = null;
                    }
                    try {
                        linksToCreate.addAll(ClearCaseWorkItemOps.createLinks(universalSel, friendlyName, linkType, extraInfo, m_tgts, new SubProgressMonitor(pm, 1)));
                    }
                    catch(Exception e)
                    {
                        return StatusUtil.newStatus(this, Messages.AssociateWorkItemsAction_ERROR_SAVING_LINKS, e);
                    }
                }
                // Links are saved once, after every source has been processed, so a failure on any
                // source saves nothing.
                ClearCaseWorkItemOps.saveLinks(linksToCreate, new SubProgressMonitor(pm, 1));
                // Associations are recorded only after the links have been saved.
                TaskProviderCallbackProxy.addTaskAssociations(Arrays.asList(m_srcs), Arrays.asList(m_tgts), new SubProgressMonitor(pm, 1));
            }
            catch(Exception e)
            {
                return StatusUtil.newStatus(this, Messages.AssociateWorkItemsAction_ERROR_SAVING_LINKS, e);
            }
            finally
            {
                pm.done();
            }
        }
        
        return(Status.OK_STATUS);
    }
}
