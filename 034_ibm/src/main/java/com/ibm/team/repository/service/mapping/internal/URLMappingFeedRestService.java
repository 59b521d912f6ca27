/*
 * Serves the URL mapping event history as an Atom feed on the "prefixes" path. An optional
 * If-Match header names a mapping event ID. Quotes are stripped from it and it is parsed as a
 * UUID, then passed to the internal mapping event service to read events uncommitted. The list is
 * reversed and written with ETag and Last-Modified headers, which are also read uncommitted from
 * that service. An unknown ID gives 412, a malformed ETag or a service failure gives 500, and any
 * other path gives 405.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AppRenameStatus;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.mapping.IURLMappingFeedRestService;
import com.ibm.team.repository.service.mapping.NonexistentMappingEventId;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

public class URLMappingFeedRestService extends TeamRawService implements IURLMappingFeedRestService {

    private final static Logger LOGGER = Logger.getLogger(URLMappingFeedRestService.class);

    @Override
    protected void activate() {
        super.activate();
    }

    @Override
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doHeadOrGet(false, uri, request, response);
    }

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doHeadOrGet(true, uri, request, response);
    }

    private void doHeadOrGet(boolean doGet, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Only the exact path "prefixes" is served; any other value gets 405 with no body.
        if(!uri.equals("prefixes")){ //$NON-NLS-1$
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        try {
            String requestIfMatch = request.getHeader("If-Match"); //$NON-NLS-1$

            List<MappingEvent> mappingEvents;
            try {
                mappingEvents = getMappingEvents(requestIfMatch);
            } catch(NonexistentMappingEventId e) {
                LOGGER.error(NLS.bind ("Non-existent mapping event [{0}] requested.  " +
                                       "This could be caused by undoing a server rename " +
                                       "by rolling back the database but not restoring the original configuration files.",
                                            requestIfMatch));
                response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
                return;
            }
            // The feed lists events in the reverse of the service's order, and the completion
            // check in getMappingEvents runs before this reversal.
            Collections.reverse(mappingEvents);
                response.setContentType("application/atom+xml;type=feed"); //$NON-NLS-1$
                response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
                // Both header values come from the mapping event service, not from the feed that
                // is generated.
                response.setHeader("ETag", getReponseEtagHeader());
                response.setHeader("Last-Modified", getResponseLastModifiedHeader());
                MappingEventFeedGenerator feedGenerator = new MappingEventFeedGenerator(mappingEvents);
                feedGenerator.generateFeed(response.getOutputStream(), "http://hello", new Timestamp(System.currentTimeMillis()));
        } catch (TeamRepositoryException e) {
            // Covers an invalid ETag, service failures and header lookups, all reported as 500
            // with the exception message.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }


    /*
     * The ifMatchEtag needs to be parsed into a UUID
     */
    private List<MappingEvent> getMappingEvents(String ifMatchEtag) throws TeamRepositoryException {
        // With no If-Match header the ID stays null and is passed to the service as null.
        UUID mappingEventId = null;
        if (ifMatchEtag != null) {
            try {
                // Removes every double quote, so a quoted entity tag such as "X" becomes X before
                // UUID parsing.
                ifMatchEtag = ifMatchEtag.replace("\"", ""); //$NON-NLS-1$//$NON-NLS-2$
                mappingEventId = UUID.valueOf(ifMatchEtag);
            } catch(IllegalArgumentException e) {
                // A value that is not a UUID is reported as a TeamRepositoryException, which the
                // caller turns into 500, not 412.
                throw new TeamRepositoryException("Invalid etag"); //$NON-NLS-1$
            }

        }
        List<MappingEvent> mappingEvents = getMappingEventService().getMappingEventsReadUncommitted(mappingEventId);

        if (mappingEvents.size() > 0) {
            // Only the first event in the service's order is checked for completion.
            MappingEvent mappingEvent = mappingEvents.get(0);
            AppRenameStatus appRenameStatus = mappingEvent.getAppRenameStatus();
            // When that event is COMPLETED, the committed read is retried every 50 ms until it
            // returns without an exception. Its result is discarded, and the uncommitted list is
            // what gets returned.
            if (appRenameStatus == AppRenameStatus.COMPLETED_LITERAL) {
                // Confirm completeness of the last event
                boolean gotCommittedEvents = false;
                while (!gotCommittedEvents) {
                    try {
                        getMappingEventService().getMappingEvents(mappingEventId);
                        gotCommittedEvents = true;
                    } catch (Exception e) {
                        // We can't get the committed events, try again later
                        Thread.currentThread();
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        return mappingEvents;
    }

    private String getReponseEtagHeader() throws TeamRepositoryException {
        // Read uncommitted, like the event list, so the ETag matches the data that was just read.
        return getMappingEventService().getMappingsEtagReadUncommitted();
    }

    private String getResponseLastModifiedHeader() throws TeamRepositoryException {
        return getMappingEventService().getMappingsLastModifiedReadUncommitted();
    }

    private IInternalMappingEventService getMappingEventService() {
        return getService(IInternalMappingEventService.class);
    }


}
