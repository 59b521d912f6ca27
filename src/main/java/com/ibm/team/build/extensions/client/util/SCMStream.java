package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.extensions.client.debug.DebuggerClient;
import com.ibm.team.build.extensions.client.nls.Messages;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * These are static helpers for stream lookup, creation, deletion and connection on a Jazz
 * repository. Each operation has overloads that fill in a null progress monitor and a new
 * DebuggerClient and then call the full variant, so behaviour changes belong only in the full
 * variant. The find methods return null for a missing or ambiguous name; the getStreamHandleByName
 * family throws instead.
 */
public class SCMStream {
    /**
     * The simple class name is the tag passed to every Debug call in this class.
     */
    private static final String className = SCMStream.class.getSimpleName();

    /**
     * Create a new stream
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @param streamName
     *        the name for the new stream
     * @param streamDescription
     *        the description for the new stream
     * @return
     *        the workspace connection for the new stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection createStream(ITeamRepository repository, IProcessAreaHandle processArea,
            String streamName, String streamDescription) throws TeamRepositoryException {
        // Like every short overload here, this passes a null monitor and a fresh DebuggerClient to
        // the full variant.
        return createStream(repository, processArea, streamName, streamDescription, null, new DebuggerClient());
    }

    /**
     * Create a new stream
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @param streamName
     *        the name for the new stream
     * @param streamDescription
     *        the description for the new stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the workspace connection for the new stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection createStream(ITeamRepository repository, IProcessAreaHandle processArea,
            String streamName, String streamDescription, IProgressMonitor monitor) throws TeamRepositoryException {
        return createStream(repository, processArea, streamName, streamDescription, monitor, new DebuggerClient());
    }

    /**
     * Create a new stream
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @param streamName
     *        the name for the new stream
     * @param streamDescription
     *        the description for the new stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace connection for the new stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection createStream(ITeamRepository repository, IProcessAreaHandle processArea,
            String streamName, String streamDescription, IDebugger dbg) throws TeamRepositoryException {
        return createStream(repository, processArea, streamName, streamDescription, null, dbg);
    }

    /**
     * Create a new stream
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @param streamName
     *        the name for the new stream
     * @param streamDescription
     *        the description for the new stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace connection for the new stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection createStream(ITeamRepository repository, IProcessAreaHandle processArea,
            String streamName, String streamDescription, IProgressMonitor monitor, IDebugger dbg)
                    throws TeamRepositoryException {
        // The anonymous MethodName subclass is created only inside the isDebug check, so no extra
        // object is made when debugging is off. The same guard is repeated throughout this class.
        if(dbg.isDebug()){
            // dbg is dereferenced before any work is done. Every full-parameter method in this
            // class requires a non-null debugger, and the shorter overloads always supply a new
            // DebuggerClient.
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // A null monitor is passed through unchanged, as the parameter description allows.
        IWorkspaceConnection result = workspaceManager.createStream(processArea, streamName, streamDescription, monitor);
        // The leave entry is written only after a successful create. If createStream throws, the
        // log shows an enter with no matching leave.
        if(dbg.isDebug()){
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
        }

        return result;
    }

    /**
     * Delete the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param itemHandle
     *        the stream to delete
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static void deleteStream(ITeamRepository repository, IWorkspaceHandle itemHandle) throws TeamRepositoryException {
        deleteStream(repository, itemHandle, null, new DebuggerClient());
    }

    /**
     * Delete the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param itemHandle
     *        the stream to delete
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static void deleteStream(ITeamRepository repository, IWorkspaceHandle itemHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        deleteStream(repository, itemHandle, monitor, new DebuggerClient());
    }

    /**
     * Delete the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param itemHandle
     *        the stream to delete
     * @param dbg
     *        the debugger to record activity
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static void deleteStream(ITeamRepository repository, IWorkspaceHandle itemHandle, IDebugger dbg)
            throws TeamRepositoryException {
        deleteStream(repository, itemHandle, null, dbg);
    }

    /**
     * Delete the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param itemHandle
     *        the stream to delete
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static void deleteStream(ITeamRepository repository, IWorkspaceHandle itemHandle, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        // The handle is logged on entry and on leave. A missing leave entry therefore marks a
        // delete that threw.
        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName(), LogString.valueOf(itemHandle));
        }

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // Deletion goes through deleteWorkspace; this class offers no separate stream-only delete
        // call.
        workspaceManager.deleteWorkspace(itemHandle, monitor);

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(itemHandle));
        }
    }

    /**
     * Find the workspace handle for the stream specified by the stream name
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByName(ITeamRepository repository, String streamName)
            throws TeamRepositoryException {
        return findStreamHandleByName(repository, streamName, null, new DebuggerClient());
    }

    /**
     * Find the workspace handle for the stream specified by the stream name
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByName(ITeamRepository repository, String streamName,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return findStreamHandleByName(repository, streamName, monitor, new DebuggerClient());
    }

    /**
     * Find the workspace handle for the stream specified by the stream name
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByName(ITeamRepository repository, String streamName,
            IDebugger dbg) throws TeamRepositoryException {
        return findStreamHandleByName(repository, streamName, null, dbg);
    }

    /**
     * Find the workspace handle for the stream specified by the stream name
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream, or <code>null</code> if it
     *        isn't found or isn't unique
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByName(ITeamRepository repository, String streamName,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        // As elsewhere in this class, a failed search means the leave entry is not written.
        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // This stays null when the search finds no stream and also when it finds two. A null
        // return therefore does not say which of the two happened. Use getStreamHandleByName when
        // the difference matters, because it throws a distinct message for each case.
        IWorkspaceHandle result = null;

        // Kind 1 selects streams; at most two results are fetched to detect duplicates
        IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        // The search uses an exact-name filter, not a partial match on the name.
        searchCriteria.setExactName(streamName);

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // With a limit of 2, a size of 0, 1 or 2 is enough to tell missing, unique and ambiguous
        // apart. Any stream beyond the second is never transferred.
        List<IWorkspaceHandle> findWorkspaces = workspaceManager.findWorkspaces(searchCriteria, 2, monitor);

        // Only an exact single match is returned. Two or more matches are treated the same as
        // none.
        if (findWorkspaces.size() == 1) {
            result = findWorkspaces.get(0);
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
        }

        return result;
    }

    /**
     * Find the workspace handle for the stream specified by the stream name and owner
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @param streamOwner
     *        the owner for the stream to find
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByNameAndOwner(ITeamRepository repository, String streamName,
            String streamOwner) throws TeamRepositoryException {
        return findStreamHandleByNameAndOwner(repository, streamName, streamOwner, null, new DebuggerClient());
    }

    /**
     * Find the workspace handle for the stream specified by the stream name and owner
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @param streamOwner
     *        the owner for the stream to find
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByNameAndOwner(ITeamRepository repository, String streamName,
            String streamOwner, IProgressMonitor monitor) throws TeamRepositoryException {
        return findStreamHandleByNameAndOwner(repository, streamName, streamOwner, monitor, new DebuggerClient());
    }

    /**
     * Find the workspace handle for the stream specified by the stream name and owner
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @param streamOwner
     *        the owner for the stream to find
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByNameAndOwner(ITeamRepository repository, String streamName,
            String streamOwner, IDebugger dbg) throws TeamRepositoryException {
        return findStreamHandleByNameAndOwner(repository, streamName, streamOwner, null, dbg);
    }

    /**
     * Find the workspace handle for the stream specified by the stream name and owner
     * 
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream to find
     * @param streamOwner
     *        the owner for the stream to find
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream, or <code>null</code> if it
     *        isn't found or isn't unique
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle findStreamHandleByNameAndOwner(ITeamRepository repository, String streamName,
            String streamOwner, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // As in findStreamHandleByName, null covers both "not found" and "more than one match".
        IWorkspaceHandle result = null;

        // The same kind is set as in findStreamHandleByName.
        IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        searchCriteria.setExactName(streamName);
        // The owner is matched by its name as a string, not by a contributor handle. The logged-in
        // variants below add a handle to the owner filter instead.
        searchCriteria.setExactOwnerName(streamOwner);

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // Asking for two results is the smallest limit that still reveals a duplicate: one means
        // unique, two means ambiguous.
        List<IWorkspaceHandle> findWorkspaces = workspaceManager.findWorkspaces(searchCriteria, 2, monitor);

        // Several streams sharing both name and owner also produce null here rather than an error.
        if (findWorkspaces.size() == 1) {
            result = findWorkspaces.get(0);
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
        }

        return result;
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUuid
     *        the UUID for the stream
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, String streamUuid) throws TeamRepositoryException {
        return getStream(repository, streamUuid, null, new DebuggerClient());
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUuid
     *        the UUID for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, String streamUuid,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return getStream(repository, streamUuid, monitor, new DebuggerClient());
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUuid
     *        the UUID for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, String streamUuid,
            IDebugger dbg) throws TeamRepositoryException {
        return getStream(repository, streamUuid, null, dbg);
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUuid
     *        the UUID for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, String streamUuid,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // The string is turned into a handle locally and then fetched as a complete item. Logging
        // happens only after a successful fetch.
        IWorkspace workspace = (IWorkspace) repository.itemManager().fetchCompleteItem(
                (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUuid), null),
                0, monitor);

        // Debug.inout records the call once, after the fetch. A fetch that throws leaves no trace
        // in the debug log.
        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspace));
        }

        return workspace;
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, UUID streamUUID) throws TeamRepositoryException {
        return getStream(repository, streamUUID, null, new DebuggerClient());
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, UUID streamUUID, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return getStream(repository, streamUUID, monitor, new DebuggerClient());
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, UUID streamUUID, IDebugger dbg)
            throws TeamRepositoryException {
        return getStream(repository, streamUUID, null, dbg);
    }

    /**
     * Get the stream details for the specified UUID
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, UUID streamUUID,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // This is the same fetch as the string variant, but it starts from a UUID that is already
        // parsed.
        IWorkspace workspace = (IWorkspace) repository.itemManager().fetchCompleteItem(
                (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(streamUUID, null),
                0, monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspace));
        }

        return workspace;
    }

    /**
     * Get the stream details for the specified workspace handle
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, IWorkspaceHandle workspaceHandle)
            throws TeamRepositoryException {
        return getStream(repository, workspaceHandle, null, new DebuggerClient());
    }

    /**
     * Get the stream details for the specified workspace handle
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, IWorkspaceHandle workspaceHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return getStream(repository, workspaceHandle, monitor, new DebuggerClient());
    }

    /**
     * Get the stream details for the specified workspace handle
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, IWorkspaceHandle workspaceHandle, IDebugger dbg)
            throws TeamRepositoryException {
        return getStream(repository, workspaceHandle, null, dbg);
    }

    /**
     * Get the stream details for the specified workspace handle
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the stream details
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspace getStream(ITeamRepository repository, IWorkspaceHandle workspaceHandle,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // The caller's handle is fetched directly, with no conversion step.
        IWorkspace workspace = (IWorkspace) repository.itemManager().fetchCompleteItem(
                workspaceHandle, 0, monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspace));
        }

        return workspace;
    }

    /**
     * Get the complete list of stream details for the specified process area
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @return
     *        the list of streams in the process area
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, IProcessAreaHandle processArea)
            throws TeamRepositoryException {
        return getStreams(repository, processArea, null, new DebuggerClient());
    }

    /**
     * Get the complete list of stream details for the specified process area
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the list of streams in the process area
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, IProcessAreaHandle processArea,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreams(repository, processArea, monitor, new DebuggerClient());
    }

    /**
     * Get the complete list of stream details for the specified process area
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of streams in the process area
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, IProcessAreaHandle processArea, IDebugger dbg)
            throws TeamRepositoryException {
        return getStreams(repository, processArea, null, dbg);
    }

    /**
     * Get the complete list of stream details for the specified process area
     * 
     * @param repository
     *        the repositiory details
     * @param processArea
     *        the process area details
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of streams in the process area
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, IProcessAreaHandle processArea,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // This logs on entry and on leave around the whole search-and-fetch sequence.
        if(dbg.isDebug()){
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // This variant sets the kind on its own line, while the other searches chain setKind on
        // the factory call. Both forms set the same kind.
        IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
        searchCriteria.setKind(1);
        // The process area is added to the owner filter, so the search is limited by that filter.
        searchCriteria.getFilterByOwnerOptional().add(processArea);

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // Integer.MAX_VALUE removes any practical cap, so every stream matching the filter is
        // returned. A large process area means a large handle list and an equally large item fetch
        // on the next line.
        List<IWorkspaceHandle> handles = workspaceManager.findWorkspaces(searchCriteria, Integer.MAX_VALUE, monitor);
        // All handles are fetched as full items in one call instead of one call per stream.
        List<IWorkspace> result = repository.itemManager().fetchCompleteItems(handles, 0, monitor);

        if(dbg.isDebug()){
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
        }

        return result;
    }

    /**
     * Get the list of streams for the given stream identities
     * 
     * @param repository
     *        the repositiory details
     * @param streamList
     *        the list of stream identities
     * @return
     *        the list of streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, List<?> streamList) throws TeamRepositoryException {
        return getStreams(repository, streamList, null, new DebuggerClient());
    }

    /**
     * Get the list of streams for the given stream identities
     * 
     * @param repository
     *        the repositiory details
     * @param streamList
     *        the list of stream identities
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the list of streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, List<?> streamList, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return getStreams(repository, streamList, monitor, new DebuggerClient());
    }

    /**
     * Get the list of streams for the given stream identities
     * 
     * @param repository
     *        the repositiory details
     * @param streamList
     *        the list of stream identities
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, List<?> streamList, IDebugger dbg)
            throws TeamRepositoryException {
        return getStreams(repository, streamList, null, dbg);
    }

    /**
     * Get the list of streams for the given stream identities
     * 
     * @param repository
     *        the repositiory details
     * @param streamList
     *        the list of stream identities
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspace> getStreams(ITeamRepository repository, List<?> streamList,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // This list is returned as it stands when no branch below matches.
        List<IWorkspace> streams = new ArrayList<IWorkspace>();
        // A null or empty input list never reaches the server; it yields a new, empty, modifiable
        // list.
        if(streamList != null && streamList.size() > 0) {
            // The branch is chosen from the first element only, and every later element is cast to
            // that same type. A list such as [String, UUID] passes this test and then fails with a
            // ClassCastException while the String loop runs.
            if (streamList.get(0) instanceof String) {
                // The private helpers do not log by themselves, so the size logged below is the
                // only trace of this call.
                streams = getStreamsFromUuids(repository, (List<String>) streamList, monitor, dbg);
            } else if (streamList.get(0) instanceof UUID) {
                streams = getStreamsFromUUIDs(repository, (List<UUID>) streamList, monitor, dbg);
            } else if(streamList.get(0) instanceof IWorkspaceHandle) {
                // Raw handles are accepted here, but IWorkspace items are not. The sibling
                // getStreamHandles takes IWorkspace items but not handles, so the two dispatchers
                // accept different sets of types.
                streams = getStreamsFromHandles(repository, (List<IWorkspaceHandle>) streamList, monitor, dbg);
            }
        }
        // Only the count is logged, not the items, which keeps the debug output short for long
        // lists.
        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(streams.size()));
        }

        return streams;
    }

    /**
     * Get the list of streams for the given stream id (UUID)
     * 
     * @param repository
     *        the repositiory details
     * @param streamList
     *        the list of stream identities
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    private static List<IWorkspace> getStreamsFromUuids(ITeamRepository repository, List<String> streamList,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        List<IWorkspaceHandle> workspaceHandleList = new ArrayList<IWorkspaceHandle>();
        for (String streamUuid : streamList) {
            // Handles are created locally, one per string and in input order, and then resolved in
            // a single fetch below.
            workspaceHandleList.add((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(streamUuid), null));
        }
        // One fetch call resolves the whole handle list instead of one call per stream.
        List<IWorkspace> workspaces = (List<IWorkspace>) repository.itemManager().fetchCompleteItems(
                workspaceHandleList, 0, monitor);

        return workspaces;
    }

    /**
     * Get the list of streams for the given stream id (UUID)
     * 
     * @param repository
     *        the repositiory details
     * @param streamList
     *        the list of stream identities
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    private static List<IWorkspace> getStreamsFromUUIDs(ITeamRepository repository, List<UUID> streamList,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // Handles are built in input order, so the fetched list follows that same order.
        List<IWorkspaceHandle> workspaceHandleList = new ArrayList<IWorkspaceHandle>();
        for (UUID streamUUID : streamList) {
            workspaceHandleList.add((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(streamUUID, null));
        }
        // A single fetch resolves all the handles.
        List<IWorkspace> workspaces = (List<IWorkspace>) repository.itemManager().fetchCompleteItems(
                workspaceHandleList, 0, monitor);

        return workspaces;
    }

    /**
     * Get the list of streams for the given stream handles
     * 
     * @param repository
     *        the repositiory details
     * @param streamList
     *        the list of stream handles
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    private static List<IWorkspace> getStreamsFromHandles(ITeamRepository repository, List<IWorkspaceHandle> streamList,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // The given handles are passed through unchanged to a single fetch.
        List<IWorkspace> workspaces = repository.itemManager().fetchCompleteItems(
                streamList, 0, monitor);

        return workspaces;
    }

    /**
     * Get the workspace handle for the stream specified by the given UUID
     *
     * @param streamUuid
     *        the UUID for the stream
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandle(String streamUuid) throws TeamRepositoryException {
        return getStreamHandle(streamUuid, new DebuggerClient());
    }

    /**
     * Get the workspace handle for the stream specified by the given UUID
     *
     * @param streamUuid
     *        the UUID for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandle(String streamUuid, IDebugger dbg)
            throws TeamRepositoryException {
        // The handle is built locally from the UUID. No server is contacted and the stream's
        // existence is not checked, so a handle for a missing stream is only detected when it is
        // later used.
        IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                UUID.valueOf(streamUuid), null);

        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandle));
        }

        return workspaceHandle;
    }

    /**
     * Get the workspace handle for the stream specified by the given UUID
     *
     * @param streamUUID
     *        the UUID for the stream
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandle(UUID streamUUID) throws TeamRepositoryException {
        return getStreamHandle(streamUUID, new DebuggerClient());
    }

    /**
     * Get the workspace handle for the stream specified by the given UUID
     *
     * @param streamUUID
     *        the UUID for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandle(UUID streamUUID, IDebugger dbg)
            throws TeamRepositoryException {
        // The handle is built locally without a repository, so no existence check takes place
        // here.
        IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(streamUUID, null);

        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandle));
        }

        return workspaceHandle;
    }

    /**
     * Get the list of stream handles for the given stream identities
     * 
     * @param streamList
     *        the list of stream identities
     * @return
     *        the list of stream handles
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspaceHandle> getStreamHandles(List<?> streamList) throws TeamRepositoryException {
        return getStreamHandles(streamList, new DebuggerClient());
    }

    /**
     * Get the list of stream handles for the given stream identities
     * 
     * @param streamList
     *        the list of stream identities
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of stream handles
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspaceHandle> getStreamHandles(List<?> streamList, IDebugger dbg)
            throws TeamRepositoryException {
        // A null or empty input, or an unsupported element type, returns this empty list.
        List<IWorkspaceHandle> workspaceHandleList = new ArrayList<IWorkspaceHandle>();

        // Like getStreams, this picks its conversion from the type of the first element alone.
        // Every element must match that type, and an unmatched type or a null first element gives
        // an empty list.
        if(streamList != null && streamList.size() > 0) {
            if (streamList.get(0) instanceof String) {
                workspaceHandleList = getStreamHandlesFromUuids((List<String>) streamList, dbg);
            } else if (streamList.get(0) instanceof UUID) {
                workspaceHandleList = getStreamHandlesFromUUIDs((List<UUID>) streamList, dbg);
            } else if(streamList.get(0) instanceof IWorkspace) {
                // Item lists are turned into handles without any server call. Null entries are
                // kept, so the output lines up with the input by index.
                workspaceHandleList = getStreamHandlesFromItems((List<IWorkspace>) streamList, dbg);
            }
        }

        // Only the count is logged, not the handles.
        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandleList.size()));
        }

        return workspaceHandleList;
    }

    /**
     * Get the list of workspace handles for the streams specified by the given UUIDs
     *
     * @param streamList
     *        the UUIDs for the streams
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handles for the streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    private static List<IWorkspaceHandle> getStreamHandlesFromUuids(List<String> streamList, IDebugger dbg)
            throws TeamRepositoryException {
        // The strings become handles locally with no server access, one handle per string and in
        // the same order.
        List<IWorkspaceHandle> workspaceHandleList = new ArrayList<IWorkspaceHandle>();
        for (String streamUUID : streamList) {
            workspaceHandleList.add((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(streamUUID), null));
        }

        return workspaceHandleList;
    }

    /**
     * Get the list of workspace handles for the streams specified by the given UUIDs
     *
     * @param streamList
     *        the UUIDs for the streams
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handles for the streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    private static List<IWorkspaceHandle> getStreamHandlesFromUUIDs(List<UUID> streamList, IDebugger dbg)
            throws TeamRepositoryException {
        // UUIDs become handles locally with no server access, keeping the input order.
        List<IWorkspaceHandle> workspaceHandleList = new ArrayList<IWorkspaceHandle>();
        for (UUID streamUUID : streamList) {
            workspaceHandleList.add((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(streamUUID, null));
        }

        return workspaceHandleList;
    }

    /**
     * Get the list of workspace handles for the given stream items
     *
     * @param streamList
     *        the stream items
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handles for the streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    private static List<IWorkspaceHandle> getStreamHandlesFromItems(List<IWorkspace> streamList, IDebugger dbg)
            throws TeamRepositoryException {
        // Each non-null item contributes its own item handle, and nothing is fetched from the
        // server.
        List<IWorkspaceHandle> workspaceHandleList = new ArrayList<IWorkspaceHandle>();
        for (IWorkspace stream : streamList) {
            // A null item cannot supply a handle, so a null placeholder is added below to keep the
            // positions aligned.
            if(stream != null) {
                workspaceHandleList.add((IWorkspaceHandle)stream.getItemHandle());
            } else {
                // The null is added rather than skipped so that position i of the result always
                // belongs to position i of the input. Callers that pair the two lists depend on
                // this.
                workspaceHandleList.add(null);
            }
        }

        // This logs the count separately from the dispatcher in getStreamHandles. With debugging
        // on, the item path therefore produces two entries.
        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandleList.size()));
        }

        return workspaceHandleList;
    }

    /**
     * Get the workspace handle for the stream specified by the given name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByName(ITeamRepository repository, String streamName)
            throws TeamRepositoryException {
        return getStreamHandleByName(repository, streamName, null, new DebuggerClient());
    }

    /**
     * Get the workspace handle for the stream specified by the given name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByName(ITeamRepository repository, String streamName,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamHandleByName(repository, streamName, monitor, new DebuggerClient());
    }

    /**
     * Get the workspace handle for the stream specified by the given name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByName(ITeamRepository repository, String streamName,
            IDebugger dbg) throws TeamRepositoryException {
        return getStreamHandleByName(repository, streamName, null, dbg);
    }

    /**
     * Get the workspace handle for the stream specified by the given name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByName(ITeamRepository repository, String streamName,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        // Nothing is logged on the not-found or duplicate paths, because those throw before the
        // leave entry.
        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // The same stream kind and exact-name search are used as in findStreamHandleByName. Only
        // the handling of zero or many results differs.
        IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        searchCriteria.setExactName(streamName);

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // At most two handles are fetched. Two is already enough to prove the name is not unique,
        // so more are never needed.
        List<IWorkspaceHandle> findWorkspaces = workspaceManager.findWorkspaces(searchCriteria, 2, monitor);

        // Unlike findStreamHandleByName, this method never returns null. A missing stream raises
        // an exception with the not-found message for the given name.
        if (findWorkspaces.size() == 0) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_FOUND, streamName));
        }

        // A name held by more than one stream is rejected with its own message, instead of picking
        // one of them arbitrarily.
        if (findWorkspaces.size() > 1) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_UNIQUE, streamName));
        }

        // This is reached only when exactly one handle came back, so index 0 is always present.
        IWorkspaceHandle workspaceHandle = findWorkspaces.get(0);

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandle));
        }

        return workspaceHandle;
    }

    /**
     * Get the workspace handle for the stream specified by the given name and the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByNameOwnedByLogin(ITeamRepository repository, String streamName)
            throws TeamRepositoryException {
        return getStreamHandleByNameOwnedByLogin(repository, streamName, null, new DebuggerClient());
    }

    /**
     * Get the workspace handle for the stream specified by the given name and the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByNameOwnedByLogin(ITeamRepository repository,
            String streamName, IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamHandleByNameOwnedByLogin(repository, streamName, monitor, new DebuggerClient());
    }

    /**
     * Get the workspace handle for the stream specified by the given name and the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByNameOwnedByLogin(ITeamRepository repository,
            String streamName, IDebugger dbg) throws TeamRepositoryException {
        return getStreamHandleByNameOwnedByLogin(repository, streamName, null, dbg);
    }

    /**
     * Get the workspace handle for the stream specified by the given name and the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handle for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceHandle getStreamHandleByNameOwnedByLogin(ITeamRepository repository,
            String streamName, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // The same stream kind is used as in the other name searches.
        IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        // The logged-in contributor is added to the owner filter. Streams found here are limited
        // by that filter as well as by the exact name.
        searchCriteria.getFilterByOwnerOptional().add(repository.loggedInContributor());
        searchCriteria.setExactName(streamName);

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // Two results are enough to tell a unique match from an ambiguous one.
        List<IWorkspaceHandle> findWorkspaces = workspaceManager.findWorkspaces(searchCriteria, 2, monitor);

        // A missing or non-unique stream is reported by exception, so a returned handle is never
        // null.
        if (findWorkspaces.size() == 0) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_FOUND, streamName));
        }

        if (findWorkspaces.size() > 1) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_UNIQUE, streamName));
        }

        IWorkspaceHandle workspaceHandle = findWorkspaces.get(0);

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandle));
        }

        return workspaceHandle;
    }

    /**
     * Get the list of workspace handles for the streams specified by the given names
     *
     * @param repository
     *        the repositiory details
     * @param streamNames
     *        the list of stream names
     * @return
     *        the workspace handles for the streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspaceHandle> getStreamHandlesByNames(ITeamRepository repository,
            List<String> streamNames) throws TeamRepositoryException {
        return getStreamHandlesByNames(repository, streamNames, null, new DebuggerClient());
    }

    /**
     * Get the list of workspace handles for the streams specified by the given names
     *
     * @param repository
     *        the repositiory details
     * @param streamNames
     *        the list of stream names
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the workspace handles for the streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspaceHandle> getStreamHandlesByNames(ITeamRepository repository,
            List<String> streamNames, IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamHandlesByNames(repository, streamNames, monitor, new DebuggerClient());
    }

    /**
     * Get the list of workspace handles for the streams specified by the given names
     *
     * @param repository
     *        the repositiory details
     * @param streamNames
     *        the list of stream names
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handles for the streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspaceHandle> getStreamHandlesByNames(ITeamRepository repository,
            List<String> streamNames, IDebugger dbg) throws TeamRepositoryException {
        return getStreamHandlesByNames(repository, streamNames, null, dbg);
    }

    /**
     * Get the list of workspace handles for the streams specified by the given names
     *
     * @param repository
     *        the repositiory details
     * @param streamNames
     *        the list of stream names
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the workspace handles for the streams
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<IWorkspaceHandle> getStreamHandlesByNames(ITeamRepository repository,
            List<String> streamNames, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        // A name that fails the lookup throws before the leave entry, so the debug log shows only
        // the enter.
        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // Handles are appended in the order of the given names. A name listed twice yields the
        // same handle twice, and an empty name list yields an empty result with no search.
        List<IWorkspaceHandle> workspaceHandleList = new ArrayList<IWorkspaceHandle>();

        // The manager is looked up once and reused for every name in the loop.
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // Each name costs one server search, so n names mean n round trips. The loop stops at the
        // first missing or duplicated name; no partial list is returned, and the names already
        // resolved are discarded.
        for (String streamName : streamNames) {
            // A fresh criteria object is built for every name, so the exact-name filter of one
            // pass cannot carry over into the next.
            IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
            searchCriteria.setExactName(streamName);

            // Fetching two matches per name is enough to tell unique from duplicated names.
            List<IWorkspaceHandle> findWorkspaces = workspaceManager.findWorkspaces(searchCriteria, 2, monitor);

            if (findWorkspaces.size() == 0) {
                throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_FOUND, streamName));
            }

            if (findWorkspaces.size() > 1) {
                throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_UNIQUE, streamName));
            }

            // This is reached only after the zero and duplicate checks, so exactly one handle is
            // added per name.
            workspaceHandleList.add(findWorkspaces.get(0));
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceHandleList.size()));
        }

        return workspaceHandleList;
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnection(ITeamRepository repository, IWorkspaceHandle workspaceHandle)
            throws TeamRepositoryException {
        return getStreamConnection(repository, workspaceHandle, null, new DebuggerClient());
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnection(ITeamRepository repository,
            IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamConnection(repository, workspaceHandle, monitor, new DebuggerClient());
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnection(ITeamRepository repository,
            IWorkspaceHandle workspaceHandle, IDebugger dbg) throws TeamRepositoryException {
        return getStreamConnection(repository, workspaceHandle, null, dbg);
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnection(ITeamRepository repository,
            IWorkspaceHandle workspaceHandle, IProgressMonitor monitor, IDebugger dbg)
                    throws TeamRepositoryException {
        // No lookup is made here; the caller's handle is used as given.
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // The connection comes straight from the caller's handle, so an invalid handle surfaces as
        // an exception from the workspace manager.
        IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(workspaceHandle, monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceConnection));
        }

        return workspaceConnection;
    }

    /**
     * Get the stream connection for the specified stream owned by the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByName(ITeamRepository repository, String streamName)
            throws TeamRepositoryException {
        return getStreamConnectionByName(repository, streamName, null, new DebuggerClient());
    }

    /**
     * Get the stream connection for the specified stream owned by the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByName(ITeamRepository repository,
            String streamName, IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamConnectionByName(repository, streamName, monitor, new DebuggerClient());
    }

    /**
     * Get the stream connection for the specified stream owned by the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByName(ITeamRepository repository,
            String streamName, IDebugger dbg) throws TeamRepositoryException {
        return getStreamConnectionByName(repository, streamName, null, dbg);
    }

    /**
     * Get the stream connection for the specified stream owned by the user currently logged in
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByName(ITeamRepository repository,
            String streamName, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // The same stream kind is used as in the other name searches.
        IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        // The lookup is narrowed to the logged-in contributor as owner, as the method description
        // says.
        searchCriteria.getFilterByOwnerOptional().add(repository.loggedInContributor());
        searchCriteria.setExactName(streamName);

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // Two results are enough to decide between a unique match and a duplicate.
        List<IWorkspaceHandle> findWorkspaces = workspaceManager.findWorkspaces(searchCriteria, 2, monitor);

        // Both failure cases throw before any connection is opened, so no connection is made for
        // an ambiguous name.
        if (findWorkspaces.size() == 0) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_FOUND, streamName));
        }

        if (findWorkspaces.size() > 1) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_UNIQUE, streamName));
        }

        // Exactly one handle is present at this point, and the connection is opened for that
        // handle only.
        IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(findWorkspaces.get(0), monitor);

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceConnection));
        }

        return workspaceConnection;
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByUUID(ITeamRepository repository, String streamUUID)
            throws TeamRepositoryException {
        return getStreamConnectionByUUID(repository, streamUUID, null, new DebuggerClient());
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByUUID(ITeamRepository repository,
            String streamUUID, IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamConnectionByUUID(repository, streamUUID, monitor, new DebuggerClient());
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByUUID(ITeamRepository repository,
            String streamUUID, IDebugger dbg) throws TeamRepositoryException {
        return getStreamConnectionByUUID(repository, streamUUID, null, dbg);
    }

    /**
     * Get the stream connection for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param streamUUID
     *        the UUID for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the connection for the stream
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static IWorkspaceConnection getStreamConnectionByUUID(ITeamRepository repository,
            String streamUUID, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        // The connection is opened for a handle built from the UUID string without first checking
        // that the stream exists. Any such failure surfaces from getWorkspaceConnection.
        IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(
                (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null), monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName(){}.getName(), LogString.valueOf(workspaceConnection));
        }

        return workspaceConnection;
    }

    /**
     * Get the the name for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @return
     *        the name for the the stream
     * @throws  TeamRepositoryException
     *         An error occurred accessing the Jazz server
     */
    public static String getStreamName(ITeamRepository repository, IWorkspaceHandle workspaceHandle)
            throws TeamRepositoryException {
        return getStreamName(repository, workspaceHandle, null, new DebuggerClient());
    }

    /**
     * Get the the name for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the name for the the stream
     * @throws  TeamRepositoryException
     *         An error occurred accessing the Jazz server
     */
    public static String getStreamName(ITeamRepository repository, IWorkspaceHandle workspaceHandle,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamName(repository, workspaceHandle, monitor, new DebuggerClient());
    }

    /**
     * Get the the name for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the name for the the stream
     * @throws  TeamRepositoryException
     *         An error occurred accessing the Jazz server
     */
    public static String getStreamName(ITeamRepository repository, IWorkspaceHandle workspaceHandle,
            IDebugger dbg) throws TeamRepositoryException {
        return getStreamName(repository, workspaceHandle, null, dbg);
    }

    /**
     * Get the the name for the specified stream
     *
     * @param repository
     *        the repositiory details
     * @param workspaceHandle
     *        the workspace handle for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the name for the the stream
     * @throws  TeamRepositoryException
     *         An error occurred accessing the Jazz server
     */
    public static String getStreamName(ITeamRepository repository, IWorkspaceHandle workspaceHandle,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // This stays null when the partial fetch yields no item.
        String result = null;

        // Only the name property is requested, which is less than the full-item fetch the
        // getStream variants perform. Other attributes of this partial item are not covered by the
        // fetch.
        IWorkspace workspace = (IWorkspace)repository.itemManager().fetchPartialItem(
                workspaceHandle,
                0,
                Arrays.asList(new String[]{IWorkspace.NAME_PROPERTY}),
                monitor);

        // A null item leaves the result null instead of throwing, so callers must expect a null
        // name.
        if(workspace != null) {
            result = workspace.getName();
        }

        if(dbg.isDebug()){
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result));
        }

        return result;
    }

    /**
     * Get the list of stream names for the given stream handles
     * 
     * @param repository
     *        the repositiory details
     * @param streamHandles
     *        the list of stream handles
     * @return
     *        the list of stream names
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<String> getStreamNames(ITeamRepository repository, List<IWorkspaceHandle> streamHandles)
            throws TeamRepositoryException {
        return getStreamNames(repository, streamHandles, null, new DebuggerClient());
    }

    /**
     * Get the list of stream names for the given stream handles
     * 
     * @param repository
     *        the repositiory details
     * @param streamHandles
     *        the list of stream handles
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the list of stream names
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static List<String> getStreamNames(ITeamRepository repository, List<IWorkspaceHandle> streamHandles,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return getStreamNames(repository, streamHandles, monitor, new DebuggerClient());
    }

    /**
     * Get the list of stream names for the given stream handles
     * 
     * @param repository
     *        the repositiory details
     * @param streamHandles
     *        the list of stream handles
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of stream names
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static List<String> getStreamNames(ITeamRepository repository, List<IWorkspaceHandle> streamHandles,
            IDebugger dbg) throws TeamRepositoryException {
        return getStreamNames(repository, streamHandles, null, dbg);
    }

    /**
     * Get the list of stream names for the given stream handles
     * 
     * @param repository
     *        the repositiory details
     * @param streamHandles
     *        the list of stream handles
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the list of stream names
     * @throws TeamRepositoryException
     *        an error occurred accessing the Jazz server
     */
    public static List<String> getStreamNames(ITeamRepository repository, List<IWorkspaceHandle> streamHandles,
            IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // This is filled with one entry per fetched item, including null entries.
        List<String> result = new ArrayList<String>();

        // Only the name property is requested. Reading any other attribute from these partial
        // items is not covered by this fetch.
        List<IWorkspace> workspaces = repository.itemManager().fetchPartialItems(
                streamHandles,
                0,
                Arrays.asList(new String[]{IWorkspace.NAME_PROPERTY}),
                monitor);

        // Null entries are kept as null names rather than dropped. The result then has exactly one
        // entry per input handle, in the same order, and callers can zip the names with the
        // handles.
        for (IWorkspace workspace : workspaces) {
            // A null partial item gives a null name rather than an exception.
            if(workspace != null) {
                result.add(workspace.getName());
            } else {
                result.add(null);
            }
        }

        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(result.size()));
        }

        return result;
    }

    /**
     * Get the the UUID for the given stream name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @return
     *        the UUID for the the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static UUID getStreamUUID(ITeamRepository repository, String streamName)
            throws TeamRepositoryException {
        return getStreamUUID(repository, streamName, null, new DebuggerClient());
    }

    /**
     * Get the the UUID for the given stream name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @return
     *        the UUID for the the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static UUID getStreamUUID(ITeamRepository repository, String streamName, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return getStreamUUID(repository, streamName, monitor, new DebuggerClient());
    }

    /**
     * Get the the UUID for the given stream name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the UUID for the the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static UUID getStreamUUID(ITeamRepository repository, String streamName, IDebugger dbg)
            throws TeamRepositoryException {
        return getStreamUUID(repository, streamName, null, dbg);
    }

    /**
     * Get the the UUID for the given stream name
     *
     * @param repository
     *        the repositiory details
     * @param streamName
     *        the name for the stream
     * @param monitor
     *        the progress monitor to use (set this to <code>null</code> if one
     *        isn't available
     * @param dbg
     *        the debugger to record activity
     * @return
     *        the UUID for the the stream
     * @throws TeamRepositoryException
     *         an error occurred accessing the Jazz server
     */
    public static UUID getStreamUUID(ITeamRepository repository, String streamName, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName(){}.getName());
        }

        // The same stream kind and exact-name search are used as in getStreamHandleByName.
        IWorkspaceSearchCriteria searchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        searchCriteria.setExactName(streamName);

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        // Two results are enough to detect a duplicate name.
        List<IWorkspaceHandle> findWorkspaces = workspaceManager.findWorkspaces(searchCriteria, 2, monitor);

        // Zero or several matches throw, so the returned UUID always belongs to exactly one
        // stream.
        if (findWorkspaces.size() == 0) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_FOUND, streamName));
        }

        if (findWorkspaces.size() > 1) {
            throw new TeamRepositoryException(NLS.bind(Messages.UTIL_SCM_STREAM_NOT_UNIQUE, streamName));
        }

        // The UUID is read from the search handle itself, so no second server fetch is needed.
        UUID streamUUID = findWorkspaces.get(0).getItemId();

        // Only the UUID is logged on leave, not the handle it came from.
        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName(){}.getName(), LogString.valueOf(streamUUID));
        }

        return streamUUID;
    }
}
