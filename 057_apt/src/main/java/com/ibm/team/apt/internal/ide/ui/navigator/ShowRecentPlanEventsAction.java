/*
 * Opens a view of a plan's recent feed events, reusing the channel creation hook of the
 * subscription action instead of subscribing. The plan name and the iteration label are joined
 * into one name, so a plan "Sprint" in iteration "M1" gives "Sprint [M1]". That name is bound into
 * both the view title and the status text.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.util.NLS;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;

public class ShowRecentPlanEventsAction extends AddPlanToSubscriptionsAction {

    @Override
    protected void createChannel(IIterationPlanRecord plan, IIteration interval, FeedManager newsMgr, String urlString) {
        StringBuilder name= new StringBuilder();
        name.append(plan.getName()).append(" [").append(interval.getLabel()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        String title= NLS.bind(Messages.ShowRecentPlanEventsAction_LABEL, name.toString());
        String status= NLS.bind(Messages.ShowRecentPlanEventsAction_DESCRIPTION, name.toString());
        // A malformed feed URL is logged and shown to the user in an error dialog, and no view is
        // opened.
        try {
            URL url= new URL(urlString);
            FeedUI.openRecentItemView(getSite().getPage(), url, title, status);
        } catch (MalformedURLException e) {
            PlanningUIPlugin.log("Error while showing recent events of plan: "+plan.getName(), e); //$NON-NLS-1$
            MessageDialog.openError(getSite().getShell(), 
                    Messages.ShowRecentPlanEventsAction_FAILURE, 
                    NLS.bind(Messages.ShowRecentPlanEventsAction_FAILURE_DETAILS, plan.getName()));
        }
    }
}
