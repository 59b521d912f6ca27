/*
 * Subscribes the feed manager to a news channel for one iteration plan. The plan handle comes from
 * the selection, or from a direct call to run(handle). run first checks the login. It then
 * schedules a UIUpdaterJob: the background step fetches the full plan record and its iteration,
 * and the UI step builds the feed URL and adds the channel. If a channel with that URL already
 * exists, the user is told so and nothing is added.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class AddPlanToSubscriptionsAction implements IObjectActionDelegate {

    /**
     * Set by the constructor or setActivePart; provides the shell for every dialog this action
     * opens, so it must be set before run.
     */
    private IWorkbenchPartSite fSite;
    /**
     * Handle of the first selected element; non-structured selections leave it unchanged.
     */
    private IIterationPlanRecordHandle fIterationPlanHandle;

    /**
     * Used by the workbench; the site arrives later through setActivePart.
     */
    public AddPlanToSubscriptionsAction() {
    	// rcp
    }

    public AddPlanToSubscriptionsAction(IWorkbenchPartSite site) {
        this.fSite = site;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.fSite = targetPart.getSite();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            // An empty selection stores null, which run rejects. A non-handle element throws
            // ClassCastException.
            this.fIterationPlanHandle = (IIterationPlanRecordHandle) element;
        }
    }

    public void run(IAction action) {
        // Throws Eclipse's AssertionFailedException when no plan was selected.
        Assert.isNotNull(this.fIterationPlanHandle);
        run(this.fIterationPlanHandle);
    }

    public void run(final IIterationPlanRecordHandle planHandle) {
    	final ITeamRepository repository = (ITeamRepository) planHandle.getOrigin();
        // Without a logged-in repository no job is scheduled; an error dialog is shown and the
        // method returns.
        if (!repository.loggedIn()) {
            MessageDialog.openError(fSite.getShell(), Messages.AddPlanToSubscriptionsAction_FAILURE_CREATE_SUBSCRIPTION, Messages.AddPlanToSubscriptionsAction_FAILURE_NOT_LOGGED_IN);
            return;
        }
        UIUpdaterJob job= new UIUpdaterJob(Messages.AddPlanToSubscriptionsAction_JOB_RESOLVE_ITEMS) {
            // Filled by runInBackground and read by runInUI, carrying the fetched items from the
            // background step to the UI step.
            private IIterationPlanRecord fRecord;
			private IIteration fInterval;

            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                try {
					// The iteration fetch needs the iteration handle of the freshly fetched
					// record, so this order is required. A TeamRepositoryException from either
					// fetch becomes an ERROR status carrying the plugin id.
					fRecord = (IIterationPlanRecord) repository.itemManager().fetchCompleteItem(planHandle, 0, monitor);
					fInterval= (IIteration) repository.itemManager().fetchCompleteItem(this.fRecord.getIteration(), 0, monitor);
				} catch (TeamRepositoryException e) {
					 return new Status(IStatus.ERROR, PlanningUI.getPluginId(), IStatus.ERROR, e.getMessage(), e);
				}
                return Status.OK_STATUS;
            }
            @Override
            public IStatus runInUI(IProgressMonitor monitor) {
                // Encoding and URI errors from channel creation are shown in an error dialog. The
                // job still returns OK.
                try {
                    createChannel(repository, this.fRecord, this.fInterval);
                } catch (UnsupportedEncodingException e) {
                    MessageDialog.openError(fSite.getShell(), Messages.AddPlanToSubscriptionsAction_FAILURE_CREATE_CHANNEL, e.getLocalizedMessage());
                } catch (URISyntaxException e) {
                    MessageDialog.openError(fSite.getShell(), Messages.AddPlanToSubscriptionsAction_FAILURE_CREATE_CHANNEL, e.getLocalizedMessage());
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
	/**
	 * Combines the default FeedManager with the URL from buildURL and hands both to the protected
	 * overload.
	 */
	private void createChannel(ITeamRepository repository, IIterationPlanRecord plan, IIteration interval) throws UnsupportedEncodingException, URISyntaxException {
		FeedManager newsMgr= FeedManager.getDefault();
		String url= buildURL(repository, plan);
		createChannel(plan, interval, newsMgr, url);
	}
    
	/**
	 * Appends a query naming the iterationPlan provider and the plan's UUID to the repository's
	 * feed service location. For a service location L this gives
	 * "L?provider=iterationPlan&itemId=<uuid>". The same plan therefore always yields the same
	 * URL, which serves as the channel's key.
	 */
	private String buildURL(ITeamRepository repository, IIterationPlanRecord plan) {
		StringBuilder queryBuilder= new StringBuilder();
		queryBuilder.append("?provider=iterationPlan&itemId="); //$NON-NLS-1$
        queryBuilder.append(plan.getItemId().getUuidValue());
        Location location= Location.serviceLocation(repository.getRepositoryURI(), IFeedService.class);
		return location.toString() + queryBuilder.toString();
	}
	
	protected void createChannel(IIterationPlanRecord plan, IIteration interval, FeedManager newsMgr, String url) {
		// A lookup by URL finds an existing subscription to this plan; in that case only an
		// information dialog is shown and no channel is created.
		Channel channel= newsMgr.getChannel(url);
		if (channel != null) {
			MessageDialog.openInformation(this.fSite.getShell(), Messages.AddPlanToSubscriptionsAction_FAILURE_SUBSCRIPTS_EXISTS, Messages.AddPlanToSubscriptionsAction_FAILURE_SUBSCRIPTION_EXISTS_DETAIL);
		} else {
			channel= FeedFactory.eINSTANCE.createChannel();
			channel.setUrl(url);
			channel.setTitle(NLS.bind(Messages.AddPlanToSubscriptionsAction_FEED_NAME, plan.getName(), interval.getLabel())); 
			// The italic open tag is prefixed to the plan name argument and the close tag is
			// appended to the label argument, so the markup spans both values in the bound text.
			channel.setDescription(NLS.bind(Messages.AddPlanToSubscriptionsAction_FEED_DESCRIPTION, Html.ITALIC.open + plan.getName(), interval.getLabel() + Html.ITALIC.close));
			channel.setForceDownload(true);
			channel.setUpdateInterval(10);
			channel.setCategory("com.ibm.team.feed.core.SystemFeed"); // Always put these feeds in the System category;
			channel.setExplicitRefresh(true);

			// The channel is registered with the manager first, and loadNews then loads its items.
			newsMgr.addChannel(channel);
			newsMgr.loadNews(channel);
		}
	}
    

    protected IWorkbenchPartSite getSite() {
        return fSite;
    }

}
