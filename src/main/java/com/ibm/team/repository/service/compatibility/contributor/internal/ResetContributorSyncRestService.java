/*
 * Handles an HTTP GET that clears the stored contributor synchronization timestamps; the response
 * text describes this as a request for an initial user sync. The request is refused with 400 when
 * the server provides core integration services. Otherwise a SynchronizerTimestampUtil clears
 * timestamps for one category through a helper that finds and deletes change events via the change
 * event service. On failure the error is logged and a 500 is sent; on success a plain-text message
 * is written and an info line is logged.
 */
package com.ibm.team.repository.service.compatibility.contributor.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.compatibility.util.sync.SynchronizerTimestampUtil;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResetContributorSyncRestService extends TeamRawService implements IResetContributorSyncRestService {

    private final static String NOT_ON_JTS_ERROR = "This service may not be invoked on the JTS."; //$NON-NLS-1$
    private final static String INTERNAL_SERVER_ERROR = "An error occurred attempting to reset the sync timestamp.  Please see server logs for more details."; //$NON-NLS-1$
    private final static String INTERNAL_SERVER_LOGGED_ERROR = "Error attempting to reset the sync timestamp"; //$NON-NLS-1$
    private final static String TIMESTAMP_RESET_MESSAGE = "The contributor sync timestamp was reset"; //$NON-NLS-1$
    private final static String RESPONSE_MESSAGE = "Request to run an initial user sync processed.\n"  //$NON-NLS-1$
            + "Watch the server log file.  You should see messages about the initial user sync within a few minutes.\n" //$NON-NLS-1$
            + "It's possible that a concurrent user sync has invalidated this request.\n" //$NON-NLS-1$
            + "If you do not see messages in the log file, invoke this service again."; //$NON-NLS-1$

    @Override
    public void perform_GET(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        // This refusal comes before any security flag change or change event access, so a JTS
        // request touches no timestamps.
        if (getServerDescriptionService().providesCoreIntegrationServices()) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, NOT_ON_JTS_ERROR);
            return;
        }

        SynchronizerTimestampUtil.ITimestampSynchronizerHelper helper = getHelper();

        // The previous value is kept so the finally block can restore it whether clearing succeeds
        // or throws, limiting the relaxed check to the clearing call.
        Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
            SynchronizerTimestampUtil timestampUtil = new SynchronizerTimestampUtil();
            timestampUtil.clearAllTimestamps("com.ibm.team.repository.service.internal.ContributorSynchronizer.contributor_synchronization", helper); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            this.getLog().error(INTERNAL_SERVER_LOGGED_ERROR, e);
            // The return stops the success status and body from being written after the error; the
            // finally block still restores the flag first.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, INTERNAL_SERVER_ERROR);
            return;
        } finally {
            SecurityHelper.setCouldBeSCRFAttack(oldValue);
        }

        // Reached only when clearing finished without a TeamRepositoryException.
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter writer = response.getWriter();
        writer.write(RESPONSE_MESSAGE);
        // Closing the writer ends the body, so the info log below follows the reply being written.
        writer.close();

        getLog().info(TIMESTAMP_RESET_MESSAGE);
    }

    private SynchronizerTimestampUtil.ITimestampSynchronizerHelper getHelper() {
        return new SynchronizerTimestampUtil.ITimestampSynchronizerHelper() {

            // The helper supports only finding and deleting. If clearing ever calls this, the
            // exception reaches the catch in perform_GET and the client gets a 500.
            public void saveChangeEvent(IChangeEvent event)
                    throws TeamRepositoryException {
                throw new TeamRepositoryException("This method should never be called"); //$NON-NLS-1$
            }

            public List<IChangeEvent> findChangeEventsByQuery(List<String> categories, int maxResults)
                    throws TeamRepositoryException {
                // Only the categories and the result limit come from the caller; the other query
                // arguments are fixed.
                return getChangeEventService().findByQuery(categories, null, null, null, true, null, null, maxResults);
            }

            public void deleteChangeEvent(IChangeEvent event)
                    throws TeamRepositoryException {
                getChangeEventService().delete(event);
            }

        };
    }

    private IChangeEventService getChangeEventService() {
        // The service is looked up on every call rather than cached in a field.
        return (IChangeEventService) getService(IChangeEventService.class);
    }

    private IServerDescriptionService getServerDescriptionService() {
        return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }


}
