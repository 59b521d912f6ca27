/*
 * Turns a repository change event into a dashboard feed entry by adding a link to the dashboard
 * the event came from. renderFeedEntry loads the event's process area and, when that area is a
 * team area, fetches its owning project area as well. It then reads the scope and scopeItemId
 * string extensions, and only when both are present does it call getDashboardURL and set the link.
 * getDashboardURL builds the address from the public repository URL and the project name, and for
 * scope value 1 appends a slash-joined team path. The entry passed in is returned in every handled
 * case, with or without a link.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.dashboard.service.internal.util.URLUtil;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders dashboard feed entries.
 */
public class FeedRenderer extends AbstractService implements IChangeEventRenderer {

    private static final Log LOG = LogFactory.getLog(FeedRenderer.class);

    @Override
    public IFeedEntry renderFeedEntry(IFeedFactory feedFactory, IFeedEntry initialEntry, IChangeEvent event) {
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);

        try {
            IProcessArea processArea = (IProcessArea)itemService.fetchItem(event.getProcessArea(), IRepositoryItemService.COMPLETE);
            IProjectArea projectArea;
            if (processArea instanceof IProjectArea) {
                projectArea = (IProjectArea)processArea;
            } else {
                // A team area is not itself a project area, so its owning project area is fetched
                // separately, because the project name is needed for the URL.
                projectArea = (IProjectArea)itemService.fetchItem(((ITeamArea)processArea).getProjectArea(),
                    IRepositoryItemService.COMPLETE);
            }

            String scope = event.getStringExtension("scope"); //$NON-NLS-1$
            String scopeItemId = event.getStringExtension("scopeItemId"); //$NON-NLS-1$
            // Events that lack either extension get no link, and the entry is returned as it came
            // in.
            if ((scope != null) && (scopeItemId != null)) {
                // The scope string must be a decimal integer, because a NumberFormatException from
                // parseInt is not caught by either handler below and leaves this method.
                String url = getDashboardURL(Scope.get(Integer.parseInt(scope)), scopeItemId, projectArea);

                // Link to dashboard view
                initialEntry.setLink(feedFactory.createLink(url));
            }
        } catch (ItemNotFoundException e) {
            // Ignore errors for deleted events
        } catch (TeamRepositoryException e) {
            // Any other repository failure is logged, and the entry is returned without a link.
            LOG.error("Error rendering dashboard feed entry", e);  //$NON-NLS-1$
        }

        return initialEntry;
    }

    /**
     * Returns the URL to the dashboard view.
     */
    private String getDashboardURL(Scope scope, String scopeItemId, IProjectArea projectArea)
        throws TeamRepositoryException {

        String root = getPublicRepositoryURL();
        StringBuilder buf = new StringBuilder(root);

        // Example: for project P and a scope other than 1, the result is root + "web/projects/" +
        // escaped P + "#action=com.ibm.team.dashboard.viewDashboard".
        buf.append("web/projects/"); //$NON-NLS-1$
        buf.append(URLUtil.escapeURLSegment(projectArea.getName()));
        buf.append("#action="); //$NON-NLS-1$
        buf.append("com.ibm.team.dashboard.viewDashboard"); //$NON-NLS-1$

        switch (scope.getValue()) {
            case 1: {
                // Only this branch reads scopeItemId, which it parses as a UUID and fetches in
                // full as a team area.
                ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(scopeItemId), null);

                ITeamArea teamArea = (ITeamArea)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(
                    teamAreaHandle, IRepositoryItemService.COMPLETE);

                // Encode team path
                buf.append("&team="); //$NON-NLS-1$

                // ProcessUtil derives the path from the project's team hierarchy, and its segments
                // are appended as they are, not escaped like the project name.
                List<String> teamPath = ProcessUtil.getTeamAreaPath(teamArea,
                    projectArea.getTeamAreaHierarchy(), this);
                Iterator<String> iter = teamPath.iterator();
                boolean isFirst = true;
                // Joins the segments with '/', so [Dev, UI] gives "&team=Dev/UI", while an empty
                // path leaves just "&team=".
                while (iter.hasNext()) {
                    if (!isFirst) {
                        buf.append('/');
                    }
                    isFirst = false;
                    buf.append(iter.next());
                }
                break;
            }
            // Other scope values add no team parameter, so the URL ends after the action id.
            default:
                break;
        }

        return buf.toString();
    }

}
