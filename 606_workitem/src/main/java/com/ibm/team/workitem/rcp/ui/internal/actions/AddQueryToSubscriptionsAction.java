/*
 * Subscribes the user to a feed of results for the selected work item query. run needs the
 * complete query descriptor. It takes it from the handle's own state, then from the item manager's
 * cache, and only as a last resort fetches it in a UIUpdaterJob, which requires being logged in.
 * createChannel builds the feed-service URL from the repository, the logged-in user and the
 * query's UUID. It refuses a URL that already has a channel, then registers a new channel with the
 * FeedManager and starts loading it. selectionChanged stores the selection and disables the action
 * for queries with parameter variables. All errors are reported in dialogs on the part's shell.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.feed.UserFeedbackNewsManagerListener;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Create a subscription entry to the users list of subscription feeds  for a Few Work Item Queries
 *
 */
public class AddQueryToSubscriptionsAction implements IObjectActionDelegate {

    private IStructuredSelection fSelection;
    private IWorkbenchPart fWorkbenchPart;
    /**
     * Charset for URL-encoding the user id in buildURL.
     */
    private static final String DFLT_ENCODING = "UTF-8"; //$NON-NLS-1$

    public static final String ID = "addQueryToSubscriptions"; //$NON-NLS-1$

    public AddQueryToSubscriptionsAction() {
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fWorkbenchPart = targetPart;
    }

    protected IWorkbenchPart getWorkbenchPart() {
    	return fWorkbenchPart;
    }

    public void run(IAction action) {

        // Only the first selected element is used, and it must be a query descriptor handle; any
        // other element makes run do nothing.
        Object object = fSelection.getFirstElement();
        if (object instanceof IQueryDescriptorHandle) {
            final IQueryDescriptorHandle queryhandle = (IQueryDescriptorHandle) object;
            final ITeamRepository repo =  (ITeamRepository)queryhandle.getOrigin();
            IQueryDescriptor q;

            // The sources are tried from cheapest to costliest. Only a cache miss needs the server
            // round trip that is done in a job.
            if (queryhandle.hasFullState()){
                q = (IQueryDescriptor) queryhandle.getFullState();
            } else {
                q = (IQueryDescriptor)repo.itemManager().getSharedItemIfKnown(queryhandle);
                if (q == null) {

                    // Fetching from the server needs a session, so without a login an error dialog
                    // is shown and no subscription is made.
                    if (repo.loggedIn()) {
                        // Short running job to fetch the complete item.
                        new UIUpdaterJob(Messages.AddQueryToSubscriptionsAction_RESOLVING) {
                            // These carry the fetched query or the failure from the background
                            // thread to the UI half.
                            IQueryDescriptor fQuery;
                            TeamRepositoryException fException;
                            public IStatus runInBackground(IProgressMonitor monitor1) {
                                try {
                                    fQuery = (IQueryDescriptor)repo.itemManager().fetchCompleteItem(queryhandle, 0, monitor1);
                                } catch (TeamRepositoryException e) {
                                    // defer the handling in a ui job.
                                    fException = e;
                                }
                                return super.runInBackground(monitor1);
                            }

                            // Runs on the UI thread, so the dialog and createChannel, which opens
                            // dialogs itself, are called here and not in runInBackground.
                            public IStatus runInUI(IProgressMonitor monitor) {
                                if (fQuery !=null) {
                                    createChannel(fQuery, repo);
                                }
                                if (fException != null) {
                                    String details = com.ibm.team.repository.common.util.NLS.bind(Messages.AddQueryToSubscriptionsAction_ERROR_CREATING_SUBSCRIPTION_DETAILS,
                                           fException.getLocalizedMessage(), new Object[0]);

                                    MessageDialog.openError(getWorkbenchPart().getSite().getShell(),
                                           Messages.AddQueryToSubscriptionsAction_ERROR_CREATING_SUBSCRIPTION, details);
                                }
                                return super.runInUI(monitor);
                            }
                        }.schedule();
                        // Returning here matters: createChannel will be called by the job's UI
                        // half once the fetch is done, not by this method.
                        return;

                    } else {
                        // Not logged in, no way we can continue.
                        MessageDialog.openError(getWorkbenchPart().getSite().getShell(),
                                Messages.AddQueryToSubscriptionsAction_COULD_NOT_CREATE_SUBSCRIPTION,
                                Messages.AddQueryToSubscriptionsAction_REASON_NOT_LOGGED_IN);
                        return;
                    }
                }
            }
            // Reached only when the descriptor was found without a fetch.
            createChannel(q, repo);
        }
    }

    protected void createChannel(IQueryDescriptor query,  ITeamRepository repo) {

        FeedManager newsMgr = FeedManager.getDefault();
        String url = null;
        try {
            // Any exception while building the URL is shown to the user and logged, and no channel
            // is created.
            url = buildURL(repo, query);
        } catch (Exception e) {
            MessageDialog.openError(getWorkbenchPart().getSite().getShell(),
                    null, Messages.AddQueryToSubscriptionsAction_ERROR_CONSTRUCTING_URL);
            WorkItemRCPUIPlugin.getDefault().log("Error Constructing Subscription URL", e); //$NON-NLS-1$
            return;
        }

        // The URL identifies a subscription, so the same user subscribing to the same query again
        // is refused.
        if (newsMgr.getChannel(url ) != null) {
            MessageDialog.openError(fWorkbenchPart.getSite().getShell(),
                Messages.AddQueryToSubscriptionsAction_SUBSCRIPTION_EXISTS_TITLE,
                Messages.AddQueryToSubscriptionsAction_SUBSCRIPTION_EXISTS_DETAILS);
            return ;
        }

        // italicize the query name in the description
        String format = escape(Messages.AddQueryToSubscriptionsAction_PATTERN_CHANNEL_TITLE);
        String title = com.ibm.team.repository.common.util.NLS.bind(format,
                new StringBuilder("<i>").append(escape(query.getName())).append("</i>").toString(),//$NON-NLS-1$ //$NON-NLS-2$
                new String[0]);

        Channel channel = FeedFactory.eINSTANCE.createChannel();
        channel.setUrl(url);
        // The title is a loading placeholder; the formatted query name goes into the description.
        channel.setTitle(Messages.AddQueryToSubscriptionsAction_LOADING);
        channel.setDescription(title);
        channel.setForceDownload(true);
        channel.setUpdateInterval(10);
        channel.setItemLimit(1000);
        channel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$
        // The listener is built with the part and the channel before the channel is added and
        // loaded; the instance is not kept here.
        new UserFeedbackNewsManagerListener(getWorkbenchPart(), channel);
        newsMgr.addChannel(channel);
        // The refresh flag is set after the channel is added and before loadNews starts loading
        // it.
        channel.setExplicitRefresh(true);
        newsMgr.loadNews(channel);
    }


    private String escape(String string) {
        return Utils.escapeToHTML(string);
    }

    /**
     * With a null action, only the selection is stored. Each IQueryDescriptor in the selection
     * sets the enablement in turn, so the last one decides. A selection without descriptors leaves
     * the enablement as it was.
     */
    public void selectionChanged(final IAction action, ISelection selection) {

        if (selection instanceof IStructuredSelection) {
            fSelection = (IStructuredSelection)selection;
            if (action == null)
                return;
            if (!fSelection.isEmpty()) {
                for (final Iterator<?> it = fSelection.iterator(); it.hasNext();) {
                    Object cur = it.next();
                    if (cur instanceof IQueryDescriptor) {
                        // only enable if query has no parameters
                        action.setEnabled(!((IQueryDescriptor)cur).hasParameterVariables());
                    }
                }
            }
        }
    }

    /**
     * Appends the query string to the feed service's location, e.g. "<feed service
     * location>?provider=query&user=<encoded id>&query=<uuid>". The user id is URL-encoded as
     * UTF-8, so "a b" becomes "a+b"; the UUID is appended unencoded.
     */
    protected String buildURL(ITeamRepository repo, IQueryDescriptor query) throws UnsupportedEncodingException {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("?provider=query"); //$NON-NLS-1$
        queryBuilder.append("&user="); //$NON-NLS-1$
        queryBuilder.append(URLEncoder.encode(repo.loggedInContributor().getUserId(), DFLT_ENCODING));
        queryBuilder.append("&query="); //$NON-NLS-1$
        queryBuilder.append(query.getItemId().getUuidValue());

        Location  location = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
        String url = new StringBuilder(location.toString())
            .append(queryBuilder.toString()).toString();

        return url;
    }
}
