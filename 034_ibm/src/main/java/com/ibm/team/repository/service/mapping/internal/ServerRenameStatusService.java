/*
 * Tracks the progress of each mapping event in a server rename in a distributed value holder, and
 * serves that progress as RDF/XML over HEAD and GET. renameStarted replaces the whole map with
 * fresh IN_PROGRESS entries at 0%. Each update copies the map, replaces one entry and swaps the
 * copy in with compareAndSet against the snapshot it read. renameFinished marks every entry
 * COMPLETED and turns any entry below 100% into an error status. The holder is created in activate
 * and destroyed in deactivate, so every other call needs to happen between the two.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.util.urlmapping.ServerRenameApplicationStatus;
import com.ibm.team.jfs.app.util.urlmapping.ServerRenameApplicationStatus.MappingEventStatus;
import com.ibm.team.jfs.app.util.urlmapping.ServerRenameStatusUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.mapping.IGlobalServerRenameProgressService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class ServerRenameStatusService extends TeamRawService implements IInternalServerRenameStatusService {

    private static final Logger   LOGGER                                      = Logger.getLogger(ServerRenameService.class);

    /**
     * Message templates in which NLS.bind fills {0} with the mapping event ID.
     */
    private static final String NLS_ERROR_UNRECOGNIZED_MAPPING_EVENT_ID = "The mapping event ID {0} is not recognized as part of this server rename"; //$NON-NLS-1$
    private static final String NLS_ERROR_RENAME_ALREADY_IN_PROGRESS = "A server rename is already in progress.  Only one rename can occur at a given time"; //$NON-NLS-1$
    private static final String NLS_ERROR_RENAME_NOT_IN_PROGRESS = "A server rename is not in progress so the rename status cannot be set to complete."; //$NON-NLS-1$
    private static final String NLS_ERROR_RENAME_DID_NOT_COMPLETE =  "The mapping event ID {0} did not complete"; //$NON-NLS-1$

    /**
     * A message key, not text: it is looked up through Messages.getServerString for the log and
     * through Messages.getClientString for the HTTP error, so the two can differ.
     */
    private static final String NLS_ERROR_NO_MAPPING_EVENT_FILE = "ServerRenameStatusService.NoMappingEventExists"; //$NON-NLS-1$


    /**
     * A flag local to this node: renameStarted sets it and renameFinished clears it. A call in the
     * wrong state only logs a warning and then carries on with the map update.
     */
    private AtomicBoolean isRenameInProgress = new AtomicBoolean(false);

    static {
        // Sets INFO only when no level is configured for this logger, so an explicit log
        // configuration still takes precedence.
        if (LOGGER.getLevel() == null) {
            LOGGER.setLevel(Level.INFO);
        }
    }


    /*
     * A HashMap of MappingEventStatus objects where the key is the mapping event ID (String)
     */
    private static final String EVENT_STATUS_MAP_NAME = "eventStatusMap"; //$NON-NLS-1$
    /**
     * Maps mapping event ID to its status. Every writer builds a new HashMap rather than changing
     * the one returned by get(), so a snapshot a reader holds is never modified under it.
     */
    private IDistributedOperationService.IDistributedValue<HashMap<String,MappingEventStatus>> eventStatusMap;

    @Override
    protected void activate() {
        super.activate();
        IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
        try {
            // The name is this class's fully qualified name plus "." plus the simple name, ending
            // in ".eventStatusMap".
            String mapName = getDistributedMapName(EVENT_STATUS_MAP_NAME);
            ClassLoader classloader = getClass().getClassLoader();
            eventStatusMap = distributedOperationService.getValueHolder(mapName, new SerializeableSerializer(classloader));
        } catch (TeamRepositoryException e) {
            LOGGER.error(e);
            // Rethrown unchecked so activation fails, instead of leaving eventStatusMap null for
            // later calls that dereference it without a check.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void deactivate() {
        super.deactivate();
        if(eventStatusMap != null) {
            try {
                // A failure to destroy is only logged, and the field is cleared anyway, so the
                // service still deactivates.
                eventStatusMap.destroy();
            } catch (TeamRepositoryException e) {
                LOGGER.error(NLS.bind("Could not destroy distributed value holder {0}", EVENT_STATUS_MAP_NAME, e));
            }
            eventStatusMap = null;
        }
    }

    @Override
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // HEAD and GET go through the same handler.
        doHeadOrGet(false, uri, request, response);
    }
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doHeadOrGet(true, uri, request, response);
    }

    private void doHeadOrGet(boolean doGet, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

        List<MappingEventStatus> eventStatuses = new ArrayList<MappingEventStatus>();
        try {
            // This check comes first: if the global service reports no application rename in
            // progress, the reply is a 500 with the localized client message, and the event map is
            // not read.
            if(!getGlobalServerRenameStatus().isApplicationRenameInProgress()) {
                // Return an error if the app hasn't processed a mapping event file
                String serverMessage = Messages.getServerString(NLS_ERROR_NO_MAPPING_EVENT_FILE);
                LOGGER.error(serverMessage);
                String clientMessage = Messages.getClientString(NLS_ERROR_NO_MAPPING_EVENT_FILE);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, clientMessage);
                return;
            }
            // get a snapshot of the current event status map
            HashMap<String,MappingEventStatus> currentStatusMap = eventStatusMap.get();
            // The holder can be empty before any rename has started on this node.
            if(currentStatusMap != null) {
                eventStatuses.addAll(currentStatusMap.values());
            }

            // add a status for a random mapping event ID if this jts is driving a rename but the rename hasn't started
            if(getServerRenameProgressService().isServerRenameInProgress() && (eventStatuses.size() == 0)) {
                UUID randomMappingEventId = UUID.generate();
                MappingEventStatus eventStatus = createInitialStatusEvent(randomMappingEventId.getUuidValue());
                eventStatuses.add(eventStatus);
            }
        } catch (TeamRepositoryException e) {
            // Failures from the services or the holder become a 500 carrying the exception
            // message, and no model is written.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        }

        ServerRenameApplicationStatus appStatus = new ServerRenameApplicationStatus(eventStatuses);
        // The collected statuses, possibly none, are turned into an RDF model for the response
        // body.
        Model model = ServerRenameStatusUtil.generateStatusUpdateModel(appStatus);

        OutputStream os = response.getOutputStream();
        // Any failure while serializing becomes a 500, and the output stream is closed whether
        // writing succeeded or not.
        try {
            model.write(os, "RDF/XML"); //$NON-NLS-1$
            response.setContentType("application/rdf+xml"); //$NON-NLS-1$
            response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } finally {
            os.close();
        }
    }


    /**
     * This method resets the <code>eventStatusMap</code> to reflect the events about to be processed for the new server rename
     */
    @Override
    public void renameStarted(List<String> mappingEventIds) throws TeamRepositoryException {
        // compareAndSet(false, true) succeeds only when no rename is marked on this node. If one
        // is, the warning is logged and the map is still reset below.
        if(! isRenameInProgress.compareAndSet(false, true)) {
            LOGGER.warn(NLS_ERROR_RENAME_ALREADY_IN_PROGRESS);
        }

        // create a initial status objects for all the new mapping event IDs to be processed and reset the distributed-map
        HashMap<String, MappingEventStatus> newStatusMap = new HashMap<String, MappingEventStatus>(mappingEventIds.size());
        for (String mappingEventId : mappingEventIds) {
            MappingEventStatus eventStatus = createInitialStatusEvent(mappingEventId);
            newStatusMap.put(mappingEventId, eventStatus);
        }
        // this clears out any statuses left over from a previous mapping event IDs that were processed by the jts server
        HashMap<String, MappingEventStatus> currentStatusMap = eventStatusMap.get();
        // The map is replaced wholesale, dropping statuses left from any earlier rename.
        eventStatusMap.compareAndSet(currentStatusMap, newStatusMap);
    }

    /**
     * When all events of the current ServerRename are complete, we consider al jobs to be complete.  We mark any status objects
     * which did not report 100% completion as an error.
     */
    @Override
    public void renameFinished() throws TeamRepositoryException {
        // compareAndSet(true, false) succeeds only when a rename was marked; if not, the warning
        // is logged and the statuses are still finalized.
        if(! isRenameInProgress.compareAndSet(true, false)) {
            LOGGER.warn(NLS_ERROR_RENAME_NOT_IN_PROGRESS);
        }
        // access the current map of statuses
        HashMap<String, MappingEventStatus> currentStatusMap = eventStatusMap.get();
        // With no map stored, there is nothing to finalize.
        if (currentStatusMap != null) {
            // Starts as a copy of the current entries, and every entry is overwritten by the loop
            // below.
            HashMap<String, MappingEventStatus> newStatusMap = new HashMap<String, MappingEventStatus>(currentStatusMap);
            for (Map.Entry<String, MappingEventStatus> entry : currentStatusMap.entrySet()) {
                String mappingEventId = entry.getKey();
                MappingEventStatus currentEventStatus = entry.getValue();
                int percentComplete = currentEventStatus.getPercentComplete();
                // Example: an entry at 60% whose status is an error with message M becomes
                // COMPLETED at 60% with an error status carrying M and the original exception. The
                // same entry with an OK status instead gets the text "The mapping event ID <id>
                // did not complete".
                if(100 != percentComplete) {

                    String errorMessage = NLS.bind(NLS_ERROR_RENAME_DID_NOT_COMPLETE, mappingEventId);
                    // use the current status message, if it contains one
                    if (!currentEventStatus.getStatus().isOK()) {
                        String message = currentEventStatus.getStatus().getMessage();
                        if(message != null && message.length() != 0) {
                            errorMessage = message;
                        }
                    }
                    IStatus errorStatus = ServerRenameStatusUtil.createErrorStatus(errorMessage, currentEventStatus.getStatus().getException());
                    MappingEventStatus.STATE  state = MappingEventStatus.STATE.COMPLETED;
                    MappingEventStatus newEventStatus = new MappingEventStatus(mappingEventId, errorStatus, percentComplete, state);
                    newStatusMap.put(mappingEventId, newEventStatus);
                } else {
                    // create a copy of the current status set to COMPLETED
                    IStatus status = ServerRenameStatusUtil.createStatus(IStatus.OK, "");
                    MappingEventStatus.STATE  state = MappingEventStatus.STATE.COMPLETED;
                    MappingEventStatus eventStatus = new MappingEventStatus(mappingEventId, status, percentComplete, state);
                    newStatusMap.put(mappingEventId, eventStatus);
                }
            }
            // The finalized map replaces the snapshot read above through compareAndSet.
            eventStatusMap.compareAndSet(currentStatusMap, newStatusMap);
        }

    }

    @Override
    public void updateRenameStatus(String mappingEventId, IStatus status, int percentComplete, MappingEventStatus.STATE state) throws TeamRepositoryException {
        doUpdateRenameStatus(mappingEventId, status, percentComplete, state);
    }

    @Override
    public void updateRenameStatusWithoutPercentComplete(String mappingEventId, IStatus status, MappingEventStatus.STATE state) throws TeamRepositoryException {
        // -1 tells doUpdateRenameStatus to keep the stored percentage.
        doUpdateRenameStatus(mappingEventId, status, -1, state);
    }

    /**
     * Does nothing when no map is stored, and throws TeamRepositoryException when the ID is not a
     * key in the current map. Otherwise it swaps in a copy with that entry replaced.
     */
    private void doUpdateRenameStatus(String mappingEventId, IStatus status, int percentComplete, MappingEventStatus.STATE state) throws TeamRepositoryException {
        // get a snapshot of the current event status map
        HashMap<String,MappingEventStatus> currentStatusMap = eventStatusMap.get();
        if(currentStatusMap != null) {
            // update the event status for the mapping event ID
            MappingEventStatus currentEventStatus  = currentStatusMap.get(mappingEventId);
            if(currentEventStatus == null) {
                String msg = NLS.bind(NLS_ERROR_UNRECOGNIZED_MAPPING_EVENT_ID, mappingEventId);
                throw new TeamRepositoryException (msg);
            }
            // Example: with 40% stored, a call with -1 keeps 40 and a call with 75 stores 75. Any
            // other value, including other negatives, is stored exactly as given.
            int newPercentComplete = (percentComplete == -1) ? currentEventStatus.getPercentComplete() : percentComplete ;
            MappingEventStatus newEventStatus = createEventStatus(mappingEventId, status, newPercentComplete, state);

            // Make a copy so we can put into the map
            HashMap<String, MappingEventStatus> newStatusMap = new HashMap<String, MappingEventStatus>(currentStatusMap);
            newStatusMap.put(mappingEventId, newEventStatus);

            eventStatusMap.compareAndSet(currentStatusMap, newStatusMap);
        }
    }

    @Override
    public boolean isTestHandler() throws TeamRepositoryException {
        // Always returns false.
        return false;
    }

    private IServerRenameProgressService getServerRenameProgressService() {
        return getService(IServerRenameProgressService.class);
    }

    /**
     * Prefixing the class name keeps this holder's name apart from other names in the distributed
     * operation service.
     */
    private String getDistributedMapName(String simpleName) {
        StringBuffer sb = new StringBuffer();
        sb.append(ServerRenameStatusService.class.getName());
        sb.append('.');
        sb.append(simpleName);
        return sb.toString();
    }

    /**
     * The starting status for every newly tracked event: OK with an empty message, 0%,
     * IN_PROGRESS.
     */
    private MappingEventStatus createInitialStatusEvent(String mappingEventId) {
        IStatus status = ServerRenameStatusUtil.createStatus(IStatus.OK, "");
        int percentComplete = 0;
        MappingEventStatus.STATE  state = MappingEventStatus.STATE.IN_PROGRESS;
        MappingEventStatus eventStatus = createEventStatus(mappingEventId, status, percentComplete, state);
        return eventStatus;
    }

    private MappingEventStatus createEventStatus(String mappingEventId, IStatus status, int percentComplete, MappingEventStatus.STATE state) {
        MappingEventStatus eventStatus = new MappingEventStatus(mappingEventId, status, percentComplete, state);
        return eventStatus;
    }
    private IGlobalServerRenameProgressService getGlobalServerRenameStatus() {
        return getService(IGlobalServerRenameProgressService.class);
    }



}
