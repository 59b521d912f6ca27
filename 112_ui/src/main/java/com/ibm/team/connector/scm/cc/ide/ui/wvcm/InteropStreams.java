package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.interop.InteropStreamSegment;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.actions.EditBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.views.query.ShowHistoryAction;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.IInteropStatus;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.InteropStatus;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.StreamWrapper;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.client.FB;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.operations.ConnectorOps;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wvcm.Baseline;
import javax.wvcm.ControllableResource;
import javax.wvcm.DetailedFeedback;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

/************************************************************************************
 * Class: InteropStreams
 * Description: This class is the top-level access manager to the InteropCore wvcm
 * objects. It's created to minimise the number of callbacks and errors from each
 * wvcm object by caching the attibutes that are fetched from the server.
 *
 ************************************************************************************/
public class InteropStreams {
    /**
     * Each cached field is null until its getter reads it from the server. Clearing a field to
     * null forces the next call to fetch it again.
     */
    private InteropStream                   m_interopStream;
    private IProvider                       m_jazzProvider;
    private IProvider                       m_ccProvider;
    private StreamWrapper                   m_ccStream;
    private Workspace                       m_ccSyncWorkspace;
    private IInteropStatus                  m_status;
    private StreamWrapper                   m_jazzSyncStream;
    private Workspace                       m_jazzSyncWorkspace;
    private Workspace                       m_jazzInternalWorkspace;
    private Workspace                       m_jazzCloneWorkspace;
    private BuildClientForCcSync            m_buildClient;
    private Workspace                       m_jazzMergeWorkspace;

    public static final int                 PROCESS_STILL_RUNNING = -1;
    public static final int                 PROCESS_NOT_CREATED = -2;

    /**********************************************************************************
     * Method: constructor InteropStreams
     * Purpose: To create an InteropStreams object and a new InteropStream object from
     * the given providers
     * @param jazzProvider - existing JzProvider provider for JZ
     * @param ccProvider - existing CTProvider provider for ClearCase
     *********************************************************************************/
    public InteropStreams (IProvider jazzProvider,
                           IProvider ccProvider){
        // This must run before the assignments below, because it sets the provider and stream
        // fields back to null.
        commonConstruction();
        m_jazzProvider = jazzProvider;
        m_ccProvider = ccProvider;

        // Workspace provider arguments
        final Map<String,String> ccInitArgs = m_ccProvider.getWProvider().initArgs();
        final Map<String,String> jazzInitArgs = m_jazzProvider.getWProvider().initArgs();

        // Create an InteropStream object
        m_interopStream =
            new InteropStream(
                              new InteropStreamSegment(JzProvider.class.getName(),
                                                       jazzInitArgs,
                                                       JazzProvider.getJazzProviderCallback()),
                              new InteropStreamSegment("com.ibm.rational.wvcm.ct.CTProvider",
                                                       ccInitArgs,
                                                       CCProvider.getCCProviderCallback())
            );
        // This runs last because it needs m_interopStream to build the build client and read the
        // operation.
        createNewStatus();
    }

    /**********************************************************************************
     * Method: constructor InteropStreams
     * Purpose: To create an InteropStreams object from an existing InteropStream object
     * @param jzProvider
     * @param ctProvider
     * @param interopStream
     *********************************************************************************/
    public InteropStreams (WorkspaceProvider jzProvider,
                           WorkspaceProvider ctProvider,
                           InteropStream interopStream,
                           IProgressMonitor monitor) {
        commonConstruction();
        m_jazzProvider = new JazzProvider(jzProvider);
        // A null ClearCase provider leaves m_ccProvider null. fetchCtProviderAlways later builds
        // it from the stream's that provider.
        m_ccProvider = (ctProvider != null) ? new CCProvider(ctProvider) : null;
        m_interopStream = interopStream;
        // This refreshes the stream and builds the status. If the refresh fails, m_status stays
        // null.
        getUpdatedStatus(monitor);
    }

    /***********************************************
     * Method: commonConstruction
     * Purpose: To initialize common fields
     **********************************************/
    private void commonConstruction(){
        m_status = null;
        m_jazzSyncStream = null;
        m_buildClient = null;
        m_interopStream = null;
        m_jazzProvider = null;
        m_ccProvider = null;
        m_ccStream = null;
        m_ccSyncWorkspace = null;
        m_jazzSyncWorkspace = null;
        m_jazzInternalWorkspace = null;
        m_jazzCloneWorkspace = null;
        m_jazzMergeWorkspace = null;
    }

    /**********************************************************************************
     * Method: initInteropStreams
     * Purpose: To initialize the associated InteropStream object, fetch the sync stream
     * and create the merge workspace.
     * @param ccStreamStr - name (uuid) of the existing CC stream
     * @param jazzWorkspaceName - name of the snapshot/repo workspace for jazz projects
     * @param isImportOnly - true if import only stream is desired
     * @param initialSnapshot - used to add roots upon stream creation
     * @param monitor - progress monitor
     *********************************************************************************/
    public void initInteropStreams(String ccStreamStr,
                                   String jazzWorkspaceName,
                                   boolean isImportOnly,
                                   IBaselineSet initialSnapshot,
                                   IProgressMonitor monitor) {
        // The stream is cleared first, so a failed lookup cannot leave a stream from an earlier
        // call in place.
        m_ccStream = null;
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        Stream ccStream = m_ccProvider.lookupStreamFromName(ccStreamStr, subMon.newChild(15));
        if (ccStream != null) {
            m_ccStream = new StreamWrapper (ccStream);
        }
        try {
            subMon.setTaskName(Messages.InteropStreams_INIT_CONNECTOR_ALGORITHM_TASK);
            final JzProvider p = (JzProvider) m_jazzProvider.getWProvider();
            ResourceList<Baseline> baselines =
                ConnectorOps.getBaselines(p, initialSnapshot, new FB(15,subMon));

            // Initialize the interop stream with the CC stream and initial baselines
            m_interopStream.initialize(m_ccStream.getStream(),
                                       isImportOnly,
                                       baselines,
                                       new FB(75, subMon));

        } catch (Exception exception) {
            // Every exception is rewrapped here, runtime ones included. A cancellation raised from
            // the feedback during this block therefore reaches the caller as
            // CANT_INIT_CONNECTOR_ALGORITHM, not as OperationCanceledException. If the stream
            // lookup found nothing, the m_ccStream dereference fails inside the try and surfaces
            // the same way.
            throw new InteropWrappedException(Messages.InteropStreams_ERROR_WHILE_INIT_CONNECTOR_ALGORITHM,
                                              exception,
                                              InteropWrappedException.ExceptionCode.CANT_INIT_CONNECTOR_ALGORITHM);
        } finally {
            // The status is rebuilt whether initialization succeeded or failed. This keeps
            // m_status consistent with whatever state the server now reports.
            createNewStatus();
        }
        if (subMon.isCanceled()) {
            throw new OperationCanceledException();
        }
        
        if (subMon.isCanceled()) {
            throw new OperationCanceledException();
        }
        subMon.setTaskName(Messages.InteropStreams_FETCHING_JAZZ_SYNC_STREAM_TASK);
        // This is fetched only after initialize, which is what sets up the Jazz sync stream on the
        // server, and it fills the m_jazzSyncStream cache.
        getThisSyncStream(subMon.newChild(5));
        if (subMon.isCanceled()) {
            throw new OperationCanceledException();
        }
        // The merge workspace is created last, under the caller's name.
        newThisMergeWorkspace(jazzWorkspaceName, subMon.newChild(5));
        subMon.done();
        if (subMon.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    /**********************************************************************************
     * Method: getJazzSyncWorkspace
     * Purpose: Retrieve and cache a copy of the sync workspace
     * @return Workspace
     *********************************************************************************/
    public Workspace getJazzSyncWorkspace() {
        try {
            // Unlike the cached getters, this one always re-reads from the server. It clears the
            // field first so that a failure or a missing workspace returns null.
            m_jazzSyncWorkspace = null;
            Workspace ws = m_interopStream.thisSyncWs();
            if (ws != null) {
                ws = (Workspace) ws.doReadProperties(StreamWrapper.ALL_WORKSPACE_PROPERTIES);
                m_jazzSyncWorkspace = ws;
            }
        } catch (WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_ERROR_WHILE_FETCHING_THIS_SYNC_WS,
                                        exception);
        }
        return m_jazzSyncWorkspace;
    }

    /**********************************************************************************
     * Method: getJazzInternalWorkspace
     * Purpose: Retrieve and cache a copy of the internal workspace
     * @return Workspace
     *********************************************************************************/
    public Workspace getJazzInternalWorkspace(IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        final SubMonitor subMon = SubMonitor.convert(monitor);
        subMon.setTaskName(NLS.bind(Messages.InteropStreams_FETCHING_JAZZ_INTERNAL_WORKSPACE_TASK,
                                     "INTERNAL"));
        try {
            subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
            // This is also re-read on every call, and it returns null on failure or when no
            // internal workspace exists.
            m_jazzInternalWorkspace = null;
            Workspace ws = m_interopStream.thisInternalWs();
            subMon.worked(20);
            if (ws != null) {
                ws = (Workspace) ws.doReadProperties(StreamWrapper.ALL_WORKSPACE_PROPERTIES);
                subMon.worked(80);
                m_jazzInternalWorkspace = ws;
            }
        } catch (WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_ERROR_WHILE_FETCHING_THIS_SYNC_WS,
                                        exception);
        } finally {
            subMon.done();
        }
        return m_jazzInternalWorkspace;
    }

    /**********************************************************************************
     * Method: getJazzCloneWorkspace
     * Purpose: Retrieve and cache a copy of the clone workspace
     * @return Workspace
     *********************************************************************************/
    public Workspace getJazzCloneWorkspace(IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        final SubMonitor subMon = SubMonitor.convert(monitor);
        subMon.setTaskName(NLS.bind(Messages.InteropStreams_FETCHING_JAZZ_CLONE_WORKSPACE_TASK,
                                     "CLONE"));

        // The clone workspace is read once and then served from the cache until clearProviders
        // resets it. A failed read leaves the cache null, so the next call retries.
        if (m_jazzCloneWorkspace == null) {
            try {
                subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
                Workspace ws = m_interopStream.thisCloneWs();
                subMon.worked(20);
                ws = (Workspace) ws.doReadProperties(StreamWrapper.ALL_WORKSPACE_PROPERTIES);
                subMon.worked(80);
                m_jazzCloneWorkspace = ws;
            } catch (WvcmException exception) {
                MessageController.showError(Messages.InteropStreams_ERROR_WHILE_FETCHING_THIS_SYNC_WS,
                                            exception);
            } finally {
                subMon.done();
            }
        } else {
            // On a cache hit the full 100 units are still reported, so the caller's monitor
            // completes.
            subMon.worked(100);
        }
        return m_jazzCloneWorkspace;
    }

    /**********************************************************************************
     * Method: synchronizeStreams
     * Purpose: Synchronize the stream contents
     * @param bClearNewRoots - if true, new roots in the newly added folders in the other
     * stream are cleared to keep them "visible" to CC users
     * @param monitor - progress monitor
     *********************************************************************************/
    public IInteropStatus synchronizeStreams(boolean bClearNewRoots,
                                             IProgressMonitor monitor) throws InteropWrappedException{
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        String task = InteropConstants.EMPTY_STRING;
        try {
            ITeamRepository jazzRepo = ClearCaseInteropManager.getInstance().getJazzRepository();
            // The license check runs before anything on the server is changed.
            InteropPlugin.checkLicense(jazzRepo, m_interopStream.isImportOnly(), subMon.newChild(5));
            if (subMon.isCanceled()) {
                throw new OperationCanceledException();
            }
            task = Messages.InteropStreams_REFRESH_CONNECTOR_TASK;
            subMon.setTaskName(task);
            // The refresh runs before syncing so that the sync acts on the server's current state.
            refreshInteropStreams(subMon.newChild(5));
            if (subMon.isCanceled()) {
                throw new OperationCanceledException();
            }
            task = Messages.InteropStreams_SYNCING_STREAMS_TASK;
            subMon.setTaskName(task);
            // The preliminary sync on the interop stream runs only when bClearNewRoots is set.
            if (bClearNewRoots) {
                FB feedback = new FB(5, subMon);
                m_interopStream.sync(feedback);
                checkForWarnings (task, feedback.warnings());
            }
            // This fixes the remaining budget at 85 whether or not the optional sync step consumed
            // its 5 units. The 85 covers 5 for the sync engines, 75 for synchronize and 5 for the
            // final refresh.
            subMon.setWorkRemaining(85);

            // Creates and configures sync engine processes on this and that hosts
            BuildClientForCcSync.ensureSyncEnginesExist(m_interopStream, new FB(5, subMon));

            FB feedback = new FB(75, subMon);
            // synchronize returns the build client for this run. createNewStatus below replaces it
            // with a new one built from the stream.
            m_buildClient = BuildClientForCcSync.synchronize(m_interopStream, feedback);
            checkForWarnings (task, feedback.warnings());

            // A second refresh is needed so that createNewStatus reads the operation and sync
            // dates written by the synchronize call. It also drops the cached Jazz sync stream
            // again.
            refreshInteropStreams(subMon.newChild(5));
            createNewStatus();
        } catch (WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_ERROR_WHILE_SYNCING_STREAMS_ERROR,
                                        exception);
        }
        // After a WvcmException the previous status is returned unchanged. Cancellation propagates
        // instead.
        return m_status;
    }

    /**********************************************************************************
     * Method: checkForWarnings
     * Purpose: To check incoming list for warnings and display them if they exist
     * @param task - the task name being performed when warnings are found
     * @param warnings - a set of warnings obtained from a method call to server
     *********************************************************************************/
    private void checkForWarnings (String task,
                                   List<String> warnings){
        // A null or empty list shows nothing.
        if (warnings != null && warnings.size() > 0) {
            Iterator<String> iter = warnings.iterator();
            String warningsStr = new String();
            while (iter.hasNext()){
                // Each warning ends with its own newline, so the text always ends in one.
                warningsStr += iter.next() + '\n';
            }
            String messages =
                NLS.bind(Messages.InteropStreams_WARNING_MESSAGES_FOUND_MSG,
                         task,
                         warningsStr);
            MessageController.showWarning(messages, null);
        }
    }

    /*****************************************************
     * Method: createNewStatus
     * Purpose: To update the InteropStreams status member
     ****************************************************/
    private void createNewStatus(){
        // The status is cleared first, so if anything below throws, getStatus returns null rather
        // than a stale status.
        m_status = null;
        // A new build client is built from the current m_interopStream each time. It therefore
        // always matches the most recently refreshed stream object, and it replaces any client
        // returned by synchronize.
        generateBuildClientObject();
        InteropCore.InteropStreamState interopStreamStatus;
        Feedback fb = new DetailedFeedback();
        try {
            interopStreamStatus =
                m_buildClient.get_state(fb);
        } catch (WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_ERROR_WHILE_FETCHING_BUILD_CLIENT_STATUS,
                                        exception);
            // A failed state read is recorded as OPERATION_CANCELED, so a status object is still
            // built and m_status is never left null here.
            interopStreamStatus = InteropCore.InteropStreamState.OPERATION_CANCELED;
        }

        InteropCore.InteropStreamOperation operation =
            m_interopStream.get_operation();
        // A SYNCHRONIZE on an import-only stream is reported as IMPORT. If the import-only check
        // itself fails, it counts as false and the operation is reported unchanged.
        if (operation == InteropCore.InteropStreamOperation.SYNCHRONIZE &&
            isImportOnly()) {
            operation = InteropCore.InteropStreamOperation.IMPORT;
        }

        m_status = new InteropStatus(interopStreamStatus,
                                     operation,
                                     m_interopStream.lastAttemptedSyncDate(),
                                     m_interopStream.lastSyncDate(),
                                     m_buildClient);
    }

    /****************************************************
     * Method: refreshInteropStreams
     * Purpose: To update the InteropStream member object
     * @param monitor - progress monitor
     * @throws WvcmException
     ***************************************************/
    private void refreshInteropStreams(IProgressMonitor monitor) throws WvcmException{
        // refresh returns a new InteropStream, so the field is replaced. Any holder of the old
        // reference keeps stale data. The cached Jazz sync stream is cleared because it was read
        // from the old object. The other workspace caches are left as they are.
        m_interopStream =
            m_interopStream.refresh(new FB(100, monitor));
        m_jazzSyncStream = null;
    }

    /**********************************************************************************
     * Method: refreshInteropStreamObject
     * Purpose: To update instance member, but not status
     * @return boolean
     *********************************************************************************/
    public boolean refreshInteropStreamObject(IProgressMonitor monitor) {
        try {
            refreshInteropStreams(monitor);
        } catch (WvcmException except){
            // ABORTED means the user cancelled. It is turned into a cancellation instead of an
            // error dialog.
            if (except.getReasonCode() == WvcmException.ReasonCode.ABORTED){
                // Cancellation is propagated rather than shown in a dialog
                throw new OperationCanceledException();
            }

            MessageController.showError(Messages.InteropStreams_EXCEPTION_WHILE_REFRESHING_INTEROPSTREAM_OBJECT_ERROR,
                                        except);
            return false;
        }
        return true;
    }

    /**********************************************************************************
     * Method: getStatus
     * Purpose: Retrieve the current object status
     * @return InteropStatus object
     *********************************************************************************/
    public IInteropStatus getStatus() {
        return m_status;
    }

    /**
     * These request objects list property names only. PR_PATH_WS_PATH also requests the owning
     * workspace's pathname in the same request.
     */
    public static final PropertyRequestItem.PropertyRequest PR_PATH = new PropertyRequestItem.PropertyRequest(
                                                                      new PropertyRequestItem[] { ControllableResource.PATHNAME_LOCATION });

    public static final PropertyRequestItem.PropertyRequest PR_PATH_WS_PATH =
        new PropertyRequestItem.PropertyRequest(
                            new PropertyRequestItem[] {
                                ControllableResource.PATHNAME_LOCATION,
                                ControllableResource.WORKSPACE
                                    .nest(new PropertyRequestItem[] { Workspace.PATHNAME_LOCATION }) });

    /***********************************************************************************
     * Method: getCloneRoots
     * Purpose: To retrieve the clone roots from a jz workspace or a cc view
     * @param monitor - progress monitor
     * @return list of clone roots in the workspace/view
     **********************************************************************************/
    public Map<String, String> getCloneRoots(boolean bOtherRoots,
                                             IProgressMonitor monitor) {
        // An empty map is returned when fetching the roots fails.
        Map<String, String> paths = new HashMap<String, String>();
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        try {

            String task = (bOtherRoots) ? Messages.InteropStreams_FETCHING_CC_VIEW_TASK :
                Messages.InteropStreams_FETCH_JAZZ_WORKSPACE_TASK;
            subMon.beginTask(task, 100);
            subMon.setTaskName(task);
            subMon.worked(5);
            task = (bOtherRoots) ? Messages.InteropStreams_FETCHING_CC_PATHS_TASK :
                Messages.InteropStreams_FETCHING_JAZZ_PATHS;
            subMon.setTaskName(task);
            FB feedback = new FB(90, subMon);
            // Attempt to get the roots this way only if platforms are compatible
            if (m_buildClient.isThisHostTypeCompatibleWithTheSyncHostType()) {
                ConnectorOps.getSyncRoots(!bOtherRoots, m_interopStream, feedback);
                paths =
                    ConnectorOps.getSyncRoots(bOtherRoots, m_interopStream, feedback);
            } else { // platforms incompatible
                // When the host types are incompatible, only the Jazz-side (this) roots are
                // returned, whatever bOtherRoots asks for.
                paths =
                    ConnectorOps.getSyncRoots(false, m_interopStream, feedback);
            }

            checkForWarnings(task, feedback.warnings());

            if (subMon.isCanceled()) {
                throw new OperationCanceledException();
            }
        } catch (WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_FETCHING_CLONE_ROOTS_ERROR,
                                        exception);
        } finally {
            subMon.done();
        }
        return paths;
    }

    /***********************************************************************************
     * Method: getCCStreamFromInterop
     * Purpose: To retrieve the CC stream from the InteropStream object and save member
     * @param monitor - progress monitor
     **********************************************************************************/	
    public StreamWrapper getCCStreamFromInterop(IProgressMonitor monitor){
        // This might return null if there is no associated stream
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor);
        subMon.setTaskName(Messages.InteropStreams_FETCHING_CC_STREAM_TASK);
        // The stream is read from the server only when nothing is cached yet.
        if (m_ccStream == null) {
            try {
                subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
                Stream stream = m_interopStream.thatSyncStream();
                subMon.worked(20);
                Object obj = stream.doReadProperties(StreamWrapper.ALL_CC_STREAM_PROPERTIES);
                subMon.worked(80);
                // If the property read does not return a Stream, the cache stays null and null is
                // returned.
                if (obj instanceof Stream) {
                    m_ccStream = new StreamWrapper((Stream) obj);
                }
            } catch (WvcmException exception) {
                MessageController.showError(Messages.InteropStreams_FETCHING_CC_STREAM_ERROR,
                                            exception);
            } finally {
                subMon.done();
            }
        } else {
            subMon.worked(100);
        }
        return m_ccStream;
    }

    /***********************************************************************************
     * Method: getClearCaseSyncWorkspace
     * Purpose: Retrieve and cache a copy of the clearcase sync workspace
     * @return Workspace
     *********************************************************************************/
    public Workspace getClearCaseSyncWorkspace(IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor);
        subMon.setTaskName(Messages.InteropStreams_FETCHING_CC_VIEW_INFO_TASK);
        if (m_ccSyncWorkspace == null) {
            try {
                subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
                Workspace ws = m_interopStream.thatSyncWs();
                subMon.worked(20);
                ws = (Workspace) ws.doReadProperties(StreamWrapper.ALL_WORKSPACE_PROPERTIES);
                subMon.worked(80);
                m_ccSyncWorkspace = ws;
            } catch (WvcmException exception) {
                MessageController.showError(Messages.InteropStreams_FETCHING_SYNC_WORKSPACE_ERROR,
                                            exception);
            } finally {
                subMon.done();
            }
        } else {
            subMon.worked(100);
        }
        return m_ccSyncWorkspace;
    }

    /**********************************************************************************
     * Method: readProperty
     * Purpose: Generic function to read one resource property
     * @param resource
     * @param propName
     * @return Object
     *********************************************************************************/
    protected static Object readProperty (Resource resource, 
                                          PropertyNameList.PropertyName<?> propName) throws WvcmException {
        // Create a property request
        final PropertyRequestItem.PropertyRequest pr = new PropertyRequestItem.PropertyRequest(
                                                       new PropertyRequestItem[] { propName });
        // Build a resource readproperties call
        resource = resource.doReadProperties(pr);

        return resource.getProperty(propName);
    }

    /**********************************************************************************
     * Method: setNewClearCaseStream
     * Purpose: Set or create a new clearcase stream (for use with non-interop initialize)
     * @param value - uuid or name for the stream
     * @param monitor - progress monitor
     *********************************************************************************/
    public void setNewClearCaseStream (String value, 
                                       IProgressMonitor monitor) throws InteropWrappedException {
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        String task = Messages.InteropStreams_SETTING_CC_SYNC_STREAM_TASK;
        subMon.beginTask(task, 100);
        // This ensures m_ccProvider is set, because the second constructor may have left it null.
        fetchCtProviderAlways(subMon.newChild(5));
        Stream ccStream = m_ccProvider.lookupStreamFromName(value, subMon.newChild(5));
        if (subMon.isCanceled()) {
            throw new OperationCanceledException();
        }

        // An unknown stream name changes nothing. The remaining work is reported as done.
        if (ccStream != null) {
            try {
                task = Messages.InteropStreams_CHANGING_CC_STREAM_TASK;
                subMon.setTaskName(task);

                // The refresh runs before switching, so the change applies to the server's current
                // stream object.
                refreshInteropStreams(subMon.newChild(5));
                FB feedback = new FB(55, subMon);
                m_interopStream.newThatSyncStream(ccStream, feedback);
                checkForWarnings(task, feedback.warnings());

                // The caches are moved to the new stream. The view cache is cleared and re-read
                // because the new stream has its own sync view.
                m_ccStream = new StreamWrapper(ccStream);
                m_ccSyncWorkspace = null;
                getClearCaseSyncWorkspace(subMon.newChild(5));

                // Creates and configures sync engine processes on this and that hosts
                BuildClientForCcSync.ensureSyncEnginesExist(m_interopStream, new FB(5, subMon));

                feedback = new FB(20,subMon);
                m_buildClient =
                    BuildClientForCcSync.synchronize(m_interopStream,
                                                     feedback);
                checkForWarnings(task, feedback.warnings());
                createNewStatus();

            } catch (final WvcmException except) {
                MessageController.showError(Messages.InteropStreams_SETTING_CC_STREAM_ERROR, except);
            }
        } else {
            subMon.worked(100);
        }
        subMon.done();
    }

    /**********************************************************************************
     * Method: newThatSyncWs
     * Purpose: Detach the that provider from the stream (CC workspace), placing it into
     * a disconnected condition, and then attach to it using the provided provider init
     * arguments. Update the saved init arguments in the interopstream object.
     * @param newInitArgs  - new init arguments for that provider, or null
     * @param monitor - progress monitor
     *********************************************************************************/
    public void newThatSyncWs(Map<String, String> newInitArgs,
                              IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        try {
            subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
            refreshInteropStreams(subMon.newChild(5));
            // This remembers the cached view so that a change can be detected after the init args
            // are set. setThatProviderInitArgs replaces m_ccSyncWorkspace only when the server's
            // sync workspace changed. In that case the equals test below fails and no second
            // workspace is created.
            Workspace origWorkspace = m_ccSyncWorkspace;
            if (newInitArgs != null) { // set new initArgs if they are provided
                setThatProviderInitArgs(newInitArgs, subMon.newChild(5));
            }

            // Create a new sync workspace if setting the init args did not already change it
            if (m_ccSyncWorkspace.equals(origWorkspace)){
                m_interopStream.newThatSyncWs(new FB (85, subMon));
            }
        } catch (final WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_CREATING_OTHER_SYNC_WORKSPACE_ERROR,
                                        exception);
        } finally {
            // The cache is always cleared and re-read, even after a failure. Callers then see
            // whichever view the server actually holds now.
            m_ccSyncWorkspace = null; // to clear the workspace even if an exception occurs
            getClearCaseSyncWorkspace(subMon.newChild(5));
            subMon.done();
        }
    }

    /**********************************************************************************
     * Method: getThatProviderInitArgs
     * Purpose: To obtain the init arguments for that (clearcase) provider
     *********************************************************************************/
    public Map<String, String> getThatProviderInitArgs() {
        return m_interopStream.thatSegment().get_initArgs();
    }

    /**********************************************************************************
     * Method: getThisSyncStream
     * Purpose: Retrieve and cache a copy of the sync stream
     *********************************************************************************/
    public StreamWrapper getThisSyncStream(IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor);
        subMon.setTaskName(Messages.InteropStreams_FETCHING_JAZZ_STREAM_TASK);
        // The stream is served from the cache until refreshInteropStreams or clearProviders clears
        // it.
        if (m_jazzSyncStream == null) {
            try {
                subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
                Stream stream = m_interopStream.thisSyncStream();
                subMon.worked(20);
                stream = (Stream) stream
                    .doReadProperties(StreamWrapper.ALL_JAZZ_DISPLAY_STREAM_PROPERTIES);
                subMon.worked(80);
                m_jazzSyncStream = new StreamWrapper(stream);
            } catch (WvcmException exception) {
                MessageController.showError(Messages.InteropStreams_FETCHING_JAZZ_STREAM_ERROR,
                                            exception);
            } finally {
                subMon.done();
            }
        } else {
            subMon.worked(100);
        }
        return m_jazzSyncStream;
    }

    /*****************************************************
     * Method: unreserveCCStream
     * Purpose: To clear/recind the stream lock for cc
     * @param monitor - progress monitor
     ****************************************************/
    public void unreserveCCStream(IProgressMonitor monitor){
        monitor = normalizeMonitor(monitor);
        try{
            m_interopStream.unlock(new FB(100, monitor));
        } catch (WvcmException exception){
            MessageController.showError(Messages.InteropStreams_UNRESERVING_CC_STREAM_ERROR,
                                        exception);
        }
    }

    /**********************************************************************************
     * Method: getThisProviderInitArgs
     * Purpose: To obtain the init arguments for this (jazz) provider
     *********************************************************************************/
    public Map<String, String> getThisProviderInitArgs(){
        return m_interopStream.thisSegment().get_initArgs();
    }

    /**********************************************************************************
     * Method: setThatProviderInitArgs
     * Purpose: To set the init arguments for that (clearcase) provider
     *********************************************************************************/
    public void setThatProviderInitArgs(Map<String, String> map,
                                        IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor);
        boolean bHasNewSyncWorkspace = false;
        try {
            subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
            Workspace ws = m_interopStream.thatSyncWs();
            m_interopStream.updateThatInitArgs(map, new FB (95, subMon.newChild(95)));
            // The sync workspace is compared before and after the update. The cached ClearCase
            // view is re-read only when the new init args actually produced a different workspace.
            // When the update throws, the flag stays false and the cache is kept.
            bHasNewSyncWorkspace = !ws.equals(m_interopStream.thatSyncWs());
        } catch(WvcmException except){
            MessageController.showError(Messages.InteropStreams_FETCHING_OTHER_INITARGS_ERROR,
                                        except);
        }
        if (bHasNewSyncWorkspace) {
            m_ccSyncWorkspace = null;
            getClearCaseSyncWorkspace(subMon.newChild(5));
        }
        subMon.done();
    }

    /**********************************************************************************
     * Method: setThisProviderInitArgs
     * Purpose: To set the init arguments for this (jazz) provider
     * @param map - init args
     * @param monitor - progress monitor
     *********************************************************************************/
    public void setThisProviderInitArgs (Map<String, String> map,
                                         IProgressMonitor monitor){
        try{
            // Update the this init arguments and sync up the jazz provider
            BuildClientForCcSync buildClient =
                new BuildClientForCcSync(m_interopStream);
            buildClient.updateThisInitArgs(map, new FB (100, monitor));
            // The provider is re-wrapped from the stream's updated this provider, so getJazzRepo
            // uses the new init args.
            m_jazzProvider = new JazzProvider (m_interopStream.thisProvider());
        } catch(WvcmException except){
            MessageController.showError(Messages.InteropStreams_SETTING_THIS_INITARGS_ERROR,
                                        except);
        }
    }

    /**********************************************************************************
     * Method: getUpdatedStatus
     * Purpose: To refresh the current interopstream object and the status attributes
     * @param monitor - progress monitor
     *********************************************************************************/
    public IInteropStatus getUpdatedStatus(IProgressMonitor monitor){
        IInteropStatus res = m_status;
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        // When the refresh fails, null is returned and m_status is left unchanged.
        if (refreshInteropStreamObject(subMon.newChild(50))){ 
            // If successful refresh, update the internal status
            createNewStatus();
            m_status.updateBuildStatus(subMon.newChild(50));
        } else {
            res = null;
        }
        return res;
    }

    /**********************************************************************************
     * Method: showSyncHistory
     * Purpose: To show the history of all Jazz sync operations
     * @param monitor - progress monitor
     *********************************************************************************/
    public void showSyncHistory(IProgressMonitor monitor){
        IBuildDefinition buildDef = getBuildDefn(monitor);
        if (buildDef != null){
            final ShowHistoryAction showHistory =
                new ShowHistoryAction(buildDef);
            // The history action touches the workbench, so it is queued on the SWT UI thread
            // instead of running on the caller's thread.
            Display.getDefault().asyncExec(
                                           new Runnable() {
                                               public void run() {
                                                   showHistory.run();
                                               }
                                           });
        } else {
            // This has not been run yet, so no defn exists
            MessageController.showInfo(Messages.InteropStreams_CANT_DISPLAY_HISTORY_INFO, null);
        }
    }

    /*****************************************************
     * Method: normalizeMonitor
     * Purpose: To provide a non-null monitor
     * @param monitor - progress monitor
     * @return IProgressMonitor
     ****************************************************/
    private IProgressMonitor normalizeMonitor (IProgressMonitor monitor){
        return (monitor == null) ? (IProgressMonitor) new NullProgressMonitor() : monitor;
    }

    /*************************************************************************************
     * Method: getBuildDefn
     * Purpose: Get the Build definition from the Jazz build server corresponding to
     * the interopstream object.
     * @param monitor - progress monitor
     * @return IBuildDefinition
     ***********************************************************************************/
    private IBuildDefinition getBuildDefn(IProgressMonitor monitor) { 
        // Without an interop stream there is no definition to look up. Callers treat null as "not
        // run yet".
        if (m_interopStream == null) {
            return null;
        }
        monitor = normalizeMonitor(monitor);
        IBuildDefinition buildDef = null;
        try {
            buildDef = BuildClientForCcSync.lookupSyncBuildDefinition(m_interopStream, new FB(100, monitor));
        } catch (WvcmException except) {
            MessageController.showError(NLS.bind(Messages.InteropStreams_LOOKUP_BUILD_DEFN_ERROR,
                                                 m_interopStream.toString()), except);
        }
        return buildDef;
    }

    /*************************************************************************************
     * Method: openBuildDefinition
     * Purpose: To open the sync build definition for this jazz stream
     * @param page - workbench page to open the editor in
     * @param monitor - progress monitor
     *************************************************************************************/
    public void openBuildDefinition(IWorkbenchPage page,
                                    IProgressMonitor monitor){
        final IBuildDefinition buildDef = getBuildDefn(monitor);
        if (buildDef != null) {
            // This opens the definition editor on its schedule page.
            final String page2Open = "com.ibm.team.build.schedule"; //$NON-NLS-1$
            EditBuildDefinitionActionDelegate.run(buildDef, page2Open, page);
        } else {
            // No build definition exists, the operation may not have been run
            MessageController.showInfo(Messages.InteropStreams_NO_SYNC_DEFN_FOUND_ERROR,
                                       null);
        }
    }

    /*************************************************************************************
     * Method: openLatestBuildDetails
     * Purpose: To open the details page for the build result from the Jazz build server 
     * for this stream.
     * @param page
     * @param monitor
     ************************************************************************************/
    public void openLatestBuildDetails(IWorkbenchPage page,
                                       IProgressMonitor monitor) { 
        Exception caughtException = null;
        try {
            final ITeamRepository repo = getJazzRepo();
            IBuildDefinition buildDef = getBuildDefn(monitor);
            if (buildDef != null && repo != null) {
                // Build states to consider when looking for the most recent result
                final BuildState      childStates[] =
                    { BuildState.COMPLETED, BuildState.IN_PROGRESS, BuildState.INCOMPLETE };
                final IBuildResult    buildResult;
                final ITeamBuildClient   client;

                client = (ITeamBuildClient) repo.getClientLibrary(ITeamBuildClient.class);

                buildResult =
                        client.getLastBuildResult(buildDef,
                                                  childStates,
                                                  IBuildResult.PROPERTIES_VIEW_ITEM,
                                                  null);

                // Open the result in an editor, if one is found.
                if (buildResult != null) {
                    BuildUI.getDefault().open(buildResult, repo, page);
                } else {
                    MessageController.showInfo(Messages.InteropStreams_NO_SYNC_OPS_RUN_INFO,
                                               null);
                }
            } else { // A required object is null and will terminate without opening an editor
                MessageController.showInfo(Messages.InteropStreams_CANT_OPEN_LATEST_SYNC_DETAILS_INFO,
                                           null);
            }
        } catch (final IllegalArgumentException exception) {
            caughtException = exception;
        } catch (final TeamRepositoryException exception) {
            caughtException = exception;
        } finally {
            if (caughtException != null) {
                MessageController.showError(Messages.InteropStreams_ERROR_WHILE_SHOWING_LATEST_SYNC_DETAILS,
                                            caughtException);
            }
        }
    }

    /**********************************************************************************
     * Method: getJazzMergeWorkspace
     * Purpose: Retrieve and cache a copy of the merge workspace
     * @return Workspace
     *********************************************************************************/
    public Workspace getJazzMergeWorkspace(IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor);
        subMon.setTaskName(Messages.InteropStreams_FETCHING_JAZZ_MERGE_WORKSPACE_TASK);
        // The task begins before the cache test, so both branches report into the same 100 units.
        subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
        if (m_jazzMergeWorkspace == null) {
            Workspace ws = null;
            try {
                ws = m_interopStream.thisMergeWs();
                subMon.worked(20);
                if (ws != null) {
                    ws = (Workspace) ws.doReadProperties(StreamWrapper.ALL_WORKSPACE_PROPERTIES);
                    subMon.worked(80);
                    m_jazzMergeWorkspace = ws;
                }
            } catch (WvcmException exception) {
                MessageController.showError(Messages.InteropStreams_ERROR_WHILE_FETCHING_CC_WORKSPACE,
                                            exception);
                // If reading the properties fails, ws still holds the handle obtained before the
                // failure, or null. That handle is cached without its properties, and later calls
                // return it without retrying until the cache is cleared.
                m_jazzMergeWorkspace = ws;
            } finally {
                subMon.done();
            }
        } else {
            subMon.worked(100);
        }
        return m_jazzMergeWorkspace;
    }

    /**********************************************************************************
     * Method: newThisMergeWorkspace
     * Purpose: Attempt to create a new workspace using the new name provided (which may
     * be the same as the old one)
     * @param newMergeWsName  - name of new Jazz workspace to use for merging
     * @param monitor - progress monitor
     *********************************************************************************/
    public void newThisMergeWorkspace(String newMergeWsName,
                                      IProgressMonitor monitor) {
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        try {
            String task = Messages.InteropStreams_CREATING_NEW_CC_WORKSPACE_TASK;
            subMon.beginTask(task, 100);

            FB feedback = new FB (95, subMon);
            m_interopStream.newThisMergeWs(newMergeWsName, feedback);
            checkForWarnings(task, feedback.warnings());
        } catch (final WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_CREATING_NEW_MERGE_WORKSPACE_ERROR,
                                        exception);
        } finally {
            // The cache is always cleared and re-read, even when creation failed, so it reflects
            // the workspace the stream really has.
            m_jazzMergeWorkspace = null; // to clear the workspace even if an exception occurs
            getJazzMergeWorkspace(subMon.newChild(5));
        }
    }

    /**********************************************************************************
     * Method: importRoots
     * Purpose: To perform an incremental import on the provided array of roots
     * @param rootPaths - array of paths for the roots that are to be imported
     * @param monitor - progress monitor
     *********************************************************************************/
    public void importRoots (Collection <String>rootPaths, 
                             IProgressMonitor monitor) {
        // A null or empty root list, or a missing interop stream, makes this a no-op.
        if (rootPaths == null ||
            rootPaths.size() == 0 || 
            m_interopStream == null){
            return;
        }
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        try {
            subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
            // The work splits as 10 convert, 5 refresh, 10 import, 5 engines and 70 sync, which
            // totals 100. Passing true resolves the paths in the ClearCase sync view.
            List<ControllableResource> listCF = convertPathsToCRs(rootPaths, true, subMon.newChild(10));
            // Nothing is imported when no path converted. Conversion failures other than CONFLICT
            // end up here with an empty list.
            if (listCF == null || listCF.size() == 0){
                return;
            }
            String task = Messages.InteropStreams_IMPORTING_PROJECTS_TASK;
            FB feedback;
            subMon.setTaskName(task);
            refreshInteropStreams(subMon.newChild(5));

            feedback = new FB(10,subMon);
            m_interopStream.importCloneRoots(listCF, feedback);
            checkForWarnings (task, feedback.warnings());

            // Creates and configures sync engine processes on this and that hosts
            BuildClientForCcSync.ensureSyncEnginesExist(m_interopStream, new FB(5, subMon));

            feedback = new FB(70,subMon);
            m_buildClient =
                BuildClientForCcSync.synchronize(m_interopStream, feedback);
            checkForWarnings (task, feedback.warnings());

            createNewStatus();
        } catch (final WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_ERROR_WHILE_IMPORTING_PROJECTS_ERROR,
                                        exception);
        } finally {
            subMon.done();
        }
    }

    /**********************************************************************************
     * Method: exportRoots
     * Purpose: To perform an incremental export on the provided array of roots
     * @param rootPaths - array of paths for the roots that are to be exported
     * @param monitor - progress monitor
     *********************************************************************************/
    public void exportRoots (Collection <String>rootPaths, 
                             IProgressMonitor monitor) {

        if (rootPaths == null || 
            rootPaths.size() == 0 ||
            m_interopStream == null){
            return;
        }
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        try {
            subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
            List<ControllableResource> listCF =
                convertPathsToCRs(rootPaths, false, subMon.newChild(10));
            if (listCF == null || listCF.size() == 0){
                return;
            }


            String task = Messages.InteropStreams_EXPORTING_PROJECTS_TASK;
            FB feedback;
            subMon.setTaskName(task);

            refreshInteropStreams(subMon.newChild(5));
            feedback = new FB(10,subMon);
            m_interopStream.exportCloneRoots(listCF, feedback);
            checkForWarnings (task, feedback.warnings());

            // Creates and configures sync engine processes on this and that hosts
            BuildClientForCcSync.ensureSyncEnginesExist(m_interopStream, new FB(5, subMon));

            feedback = new FB(70,subMon);
            m_buildClient =
                BuildClientForCcSync.synchronize(m_interopStream, feedback);
            checkForWarnings (task, feedback.warnings());

            createNewStatus();
        } catch (final WvcmException exception) {
            MessageController.showError(Messages.InteropStreams_EXPORTING_PROJECTS_ERROR,
                                        exception);
        } finally {
            subMon.done();
        }
    }

    /**********************************************************************************
     * Method: convertPathsToCRs
     * Purpose: Convert incoming filesystem paths to Clone roots for import and export
     * operations
     * @param rootPaths - array of paths for the roots
     * @param bImporting - true if importing roots, else exporting
     * @param monitor - progress monitor
     *********************************************************************************/
    private List<ControllableResource>  convertPathsToCRs (Collection <String>rootPaths, 
                                                           final boolean bImporting,
                                                           IProgressMonitor monitor) {
        if (rootPaths == null ||
            rootPaths.size() == 0 ||
            m_interopStream == null) {
            return null;
        }
        monitor = normalizeMonitor(monitor);
        // The default is an immutable empty list, and it is returned when conversion fails without
        // a CONFLICT.
        List<ControllableResource>        rootCRs = Collections.emptyList();
        final SubMonitor subMon = SubMonitor.convert(monitor, 100);
        String task = InteropConstants.EMPTY_STRING; // will be updated later
        subMon.beginTask(task, 100);
        try {
            Workspace currWs = null;
            WorkspaceProvider currProvider = null;
            // Imports take roots from the ClearCase (that) sync view. Exports take them from the
            // Jazz (this) sync workspace.
            if (bImporting) {
                task = Messages.InteropStreams_FETCHING_OTHER_SYNC_WORKSPACE_TASK;
                subMon.setTaskName(task);
                currWs = m_interopStream.thatSyncWs();
                task = Messages.InteropStreams_FETCHING_OTHER_PROVIDER_TASK;
                subMon.setTaskName(task);
                currProvider = m_interopStream.thatProvider();
            } else { // exporting to "this"
                task = Messages.InteropStreams_FETCHING_THIS_MERGE_WORKSPACE_TASK;
                subMon.setTaskName(task);
                currWs = m_interopStream.thisSyncWs();
                task = Messages.InteropStreams_FETCHING_THIS_PROVIDER_TASK;
                subMon.setTaskName(task);
                currProvider = m_interopStream.thisProvider();
            }
            task = Messages.InteropStreams_COMPUTING_CLONE_ROOTS_TASK;
            subMon.setTaskName(task);
            rootCRs =
                ConnectorOps.convertPathsToCRs(rootPaths,
                                               currWs,
                                               currProvider,
                                               new DetailedFeedback  () {
                                                   // Feedback reports a running percentage, but the
                                                   // SubMonitor needs increments, so only the
                                                   // difference from the previous call is passed on.
                                                   // For example, reports of 30 and then 55 become
                                                   // worked(30) and then worked(25).
                                                   private int lastComplete = 0;
                @Override
                                                   public void notifyPercentComplete (final int percentComplete) {
                                                       subMon.worked(percentComplete - lastComplete);
                                                       lastComplete = percentComplete;
                                                       // A cancellation thrown from inside the callback
                                                       // stops the conversion midway.
                                                       if (subMon.isCanceled()) {
                                                           throw new OperationCanceledException();
                                                       }
                                                   }
                @Override
                                                   public void notifyActive (final String msg) {
                                                       // Every notifyActive call during this conversion is
                                                       // treated as a missing-folder error. The provider's
                                                       // message becomes the text of the cause, followed by
                                                       // a blank line, the explanation and the user action.
                                                       // The message text depends on whether this is an
                                                       // import or an export.
                                                       final String error = bImporting ?
                                                           Messages.InteropStreams_IMPORT_FOLDER_MUST_EXIST_EXCEPTION :
                                                           Messages.InteropStreams_EXPORT_FOLDER_MUST_EXIST_EXCEPTION;
                                                           final String exp = "\n\n" + //$NON-NLS-1$
                                                               (bImporting ?
                                                                Messages.InteropStreams_IMPORT_FOLDER_MUST_EXIST_EXCEPTION$explanation + "\n" + //$NON-NLS-1$
                                                                Messages.InteropStreams_IMPORT_FOLDER_MUST_EXIST_EXCEPTION$useraction :
                                                                    Messages.InteropStreams_EXPORT_FOLDER_MUST_EXIST_EXCEPTION$explanation + "\n" + //$NON-NLS-1$
                                                                    Messages.InteropStreams_EXPORT_FOLDER_MUST_EXIST_EXCEPTION$useraction);

                                                               // The exception is thrown out of the callback and
                                                               // through ConnectorOps.convertPathsToCRs. It is not
                                                               // a WvcmException, so the catch below does not
                                                               // handle it, and it reaches the caller of
                                                               // importRoots or exportRoots.
                                                               throw new InteropWrappedException(error, new IllegalArgumentException(msg+exp), 
                                                                                                 InteropWrappedException.ExceptionCode.FOLDER_MUST_EXIST);
                } });
        } catch (WvcmException exception) {
            // Only a CONFLICT reason is rethrown, as CLONE_ROOT_ERROR. Any other failure is shown
            // in a dialog and the empty list is returned, so importRoots and exportRoots stop
            // without doing anything.
            if (exception.getReasonCode() == WvcmException.ReasonCode.CONFLICT) {
                final String format = Messages.InteropStreams_ERROR_WHILE_CONVERTING_PATHS_EXCEPTION;
                throw new InteropWrappedException(format, exception, InteropWrappedException.ExceptionCode.CLONE_ROOT_ERROR);
            }
            MessageController.showError(Messages.InteropStreams_CONVERTING_CLONE_ROOTS_ERROR,
                                        exception);
        } finally {
            subMon.done();
        }
        return rootCRs;
    }

    /**********************************************************************************
     * Method: getLastOperation
     * Purpose: To get the last operation performed on the interop stream
     **********************************************************************************/

    public InteropCore.InteropStreamOperation getLastOperation(){
        return m_interopStream.get_operation();
    }

    /**********************************************************************************
     * Method: getUnprocessedArguments
     * Purpose: To get the current unprocessed (excluded paths) arguments for the last
     * operation performed on the stream
     *********************************************************************************/

    public Collection<String> getUnprocessedArguments(IProgressMonitor monitor) {
        String[]    paths = m_interopStream.get_unprocessedArguments();

        // The method returns null rather than an empty collection when nothing was excluded.
        // Callers must test for null.
        if (paths == null || paths.length == 0) {
            return null;
        }
        
        final InteropCore.InteropStreamOperation lastOp = getLastOperation();
        monitor = normalizeMonitor(monitor);
        final SubMonitor subMon = SubMonitor.convert(monitor, 100);
        subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
        
        final WorkspaceProvider currProvider;
        
        // Arguments are resolved against the provider on the side the last operation wrote from:
        // ClearCase for IMPORT, Jazz for EXPORT. Any other operation returns null.
        if (lastOp == InteropCore.InteropStreamOperation.IMPORT){
            try {
                String task = Messages.InteropStreams_FETCHING_OTHER_PROVIDER_TASK;
                subMon.setTaskName(task);
                currProvider = m_interopStream.thatProvider();
                subMon.worked(20);
            } catch (WvcmException except) {
                MessageController.showError(Messages.InteropStreams_FETCHING_OTHER_PROVIDER_ERROR,
                                            except);
                return null;
            }
        } else if (lastOp == InteropCore.InteropStreamOperation.EXPORT){
            try {
                String task = Messages.InteropStreams_FETCHING_THIS_PROVIDER_TASK;
                subMon.setTaskName(task);
                currProvider = m_interopStream.thisProvider();
                subMon.worked(20);
            } catch (WvcmException except) {
                MessageController.showError(Messages.InteropStreams_FETCHING_THIS_PROVIDER_ERROR,
                                            except);
                return null;
            }
        } else {
            return null;
        }
        if (subMon.isCanceled()) {
            throw new OperationCanceledException();
        }
        final List<String> rootList = new ArrayList<String>();
        final String task = Messages.InteropStreams_CONVERTING_STRING_PATH_TASK;
        subMon.setTaskName(task);
        // The remaining 80 units are split evenly across the paths by integer division. For
        // example, 4 paths give 20 units each. With more than 80 paths each chunk is 0, and the
        // bar does not move during the loop.
        int nWorkChunk = 80/paths.length; // to divide up remaining work
        for (final String str: paths){
            ControllableResource	resource;
            try {
                // A path that cannot be resolved or made workspace-relative is reported and
                // skipped, and the loop continues. The returned list can therefore be shorter than
                // the stored arguments, and can even be empty.
                resource = currProvider.controllableResource(currProvider.location(str));
                try {
                    rootList.add (ConnectorOps.getWorkspaceRelativePath(resource));
                } catch (final WvcmException except) {
                    MessageController.showError(
                                               NLS.bind(Messages.InteropStreams_CANT_GET_WORKSPACE_PATH_ERROR, str),
                                               except);
                }
                subMon.worked(nWorkChunk);
                // OperationCanceledException is not a WvcmException, so the catch below does not
                // swallow this cancellation.
                if (subMon.isCanceled()) {
                    throw new OperationCanceledException();
                }
            } catch (WvcmException except) {
                MessageController.showError(
                                            Messages.InteropStreams_CONVERTING_STRING_PATH_ERROR + str,
                                            except);
            }
        }
        return rootList;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only the wrapped InteropStream, so two objects wrapping equal
        // InteropStream values hash alike whatever their caches hold.
        result = prime * result + ((m_interopStream == null) ? 0 : m_interopStream.hashCode());
        return result;
    }

    /*****************************************************
     * Method: equals
     * Purpose: To compare two InteropStreams objects
     * @param obj - other interopstreams object
     * @return boolean
     ****************************************************/
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // cast and compare InteropStream objects
        final InteropStreams other = (InteropStreams) obj;
        // equals is looser than hashCode. Two objects wrapping different InteropStream values
        // still count as equal when both have a cached Jazz sync stream with the same resource
        // identifier. If either object has not cached its sync stream, they are unequal.
        if (m_interopStream == null) {
            if (other.m_interopStream != null) {
                return false;
            }
        } else if (!m_interopStream.equals(other.m_interopStream)) {
            if ((m_jazzSyncStream == null) ||
                (other.m_jazzSyncStream == null) ||
                (!getResourceId(m_jazzSyncStream.getStream()).equals(
                                                                     getResourceId(other.m_jazzSyncStream.getStream())))) {
                return false;
            }
        }
        return true;
    }

    /*****************************************************
     * Method: getResourceId
     * Purpose: To fetch the resource identifier from the
     * incoming resource type object
     * @param resource
     * @return String
     ****************************************************/
    private String getResourceId(Resource resource){
        // null is returned after the error dialog when the identifier cannot be read.
        String retStr = null;
        try {
            retStr = resource.getResourceIdentifier();
        } catch (WvcmException except) {
            MessageController.showError(NLS.bind(Messages.InteropStreams_CANT_GET_RESOURCE_ID_ERROR,
                                                 resource.toString()), except);
        }
        return retStr;
    }

    /*****************************************************
     * Method: getInteropStreamObject
     * Purpose: To fetch the interopstream object
     * @return InteropStream object
     ****************************************************/
    public InteropStream getInteropStreamObject(){
        return m_interopStream;
    }

    /*****************************************************
     * Method: removeRoots
     * Purpose: To delete the resources at the path for the
     * specified import or export operation
     * @param list - list of paths to delete
     * @param bImporting - boolean to specify import/export
     * @param monitor - progress monitor
     ****************************************************/
    public void removeRoots (ArrayList<String> list,
                             boolean bImporting,
                             IProgressMonitor monitor) {
        if (list == null || list.isEmpty()) {
            return;
        }
        monitor = normalizeMonitor(monitor);
        final SubMonitor subMon = SubMonitor.convert(monitor, 100);
        subMon.beginTask(InteropConstants.EMPTY_STRING, 100); 
        subMon.setTaskName(Messages.InteropStreams_CONVERTING_PATHS_TO_VERSIONHISTORIES_TASK);
        Collection<VersionHistory> vhColl = new ArrayList<VersionHistory>();
        String location = new String ();
        try {
            final WorkspaceProvider p = (bImporting) ? 
                m_interopStream.thatProvider() :
                    m_interopStream.thisProvider();
                // The loop stops at the first path that fails. The version histories collected
                // before that point are still deleted by the next block. The location holds the
                // failing path for the error text.
                for (final String loc : list) {
                    location = loc;
                    vhColl.add(p.versionHistory(p.location(location)));
                }
        }
        catch (final WvcmException except) {
            MessageController.showError (
                                         Messages.InteropStreams_CANT_GET_VERSIONHISTORY_FOR_RESOURCE_ERROR +
                                         location, 
                                         except);
        }

        try {
            subMon.setTaskName(Messages.InteropStreams_REMOVING_SYNC_FILES_FROM_STREAM_TASK);
            // Importing removes roots on the ClearCase (that) side. Exporting removes them on the
            // Jazz (this) side, matching the provider chosen above.
            if (bImporting) {
                m_interopStream.deleteThatSyncRoots(vhColl, new FB (50, subMon));
            } else {
                m_interopStream.deleteThisSyncRoots(vhColl, new FB (50, subMon));
            }
        } catch (final WvcmException except) {
            MessageController.showError(Messages.InteropStreams_CANT_REMOVE_SYNC_RESOURCE_ERROR, 
                                        except);
        }
    }

    /**********************************************************************************
     * Method: fetchCtProviderAlways
     * Purpose: To fetch the cc provider from the set provider
     *********************************************************************************/

    public IProvider fetchCtProviderAlways(IProgressMonitor monitor){
        // The provider is built only when none is cached. On failure it stays null and null is
        // returned.
        if (m_ccProvider == null) {
            monitor = normalizeMonitor(monitor);
            final SubMonitor subMon = SubMonitor.convert(monitor, 100);
            try {
                subMon.beginTask(Messages.InteropStreams_FETCHING_CC_PROVIDER_TASK,
                                 100);
                m_ccProvider = new CCProvider(m_interopStream.thatProvider());
                subMon.worked(100);
            } catch (WvcmException except) {
                MessageController.showError(Messages.InteropStreams_CANT_GET_CC_PROVIDER_ERROR,
                                            except);
            } finally {
                subMon.done();
            }
        }
        return m_ccProvider;
    }

    /**********************************************************************************
     * Method: restartSyncEngine
     * Purpose: To restart the engine process on the specified platform
     *********************************************************************************/
    public void restartSyncEngine(IProgressMonitor monitor){
        monitor = normalizeMonitor(monitor);
        final SubMonitor subMon = SubMonitor.convert(monitor, 100);
        String task = Messages.InteropStreams_STARTING_SYNC_ENGINE_PROCESS_TASK;
        try {
            subMon.setTaskName(task);
            BuildClientForCcSync.startSyncEngine(m_interopStream, new FB(90, subMon));
        } catch(WvcmException except){
            MessageController.showError(Messages.InteropStreams_CANT_START_SYNC_ENGINE_ERROR,
                                        except);
        }
    }

    /**********************************************************************************
     * Method: generateBuildClientObject
     * Purpose: To generate the build client object for subsequent calls to the server
     *********************************************************************************/
    private void generateBuildClientObject(){
        m_buildClient = new BuildClientForCcSync(m_interopStream);
    }

    /**********************************************************************************
     * Method: createBuildPasswordFile
     * Purpose: To create a password file on all engines, provided it doesn't already exist
     * @param password - password needed for the password file creation
     * @param monitor - progress monitor
     *********************************************************************************/

    public void createBuildPasswordFile(String password,
                                        IProgressMonitor monitor){
        generateBuildClientObject();
        try {
            m_buildClient.createPasswordFile(password, new FB(100, monitor));
        } catch(WvcmException except){
            MessageController.showError(Messages.InteropStreams_CANT_CREATE_PASSWORD_FILE_ERROR,
                                        except);
        }
    }

    /**********************************************************************************
     * Method: deleteSyncStream
     * Purpose: To delete a stream
     * @param monitor - progress monitor
     * @return true if successful
     *********************************************************************************/
    public boolean deleteSyncStream(IProgressMonitor monitor){
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor);
        String task = Messages.InteropStreams_DELETING_SYNC_STREAM_TASK;
        try {
            subMon.beginTask(task, 100);
            FB feedback = new FB(95, subMon);
            BuildClientForCcSync.deleteSyncStream(m_interopStream,
                                                  null,
                                                  feedback);
            checkForWarnings (task, feedback.warnings());
        } catch (WvcmException except){
            // The sync stream is fetched so the error message can name it.
            getThisSyncStream(subMon.newChild(5));
            MessageController.showError(NLS.bind(Messages.InteropStreams_CANT_DELETE_SYNC_STREAM_ERROR,
                                                 m_jazzSyncStream.getDisplayName()), except);
            return false;
        } finally {
            subMon.done();
        }
        return true;
    }

    /*********************************************************************************
     * Method: getJazzRepo
     * Description: To return the JZ repository for the current connection
     * @return ITeamRepository - repository instance
     ********************************************************************************/
    public ITeamRepository getJazzRepo(){
        ITeamRepository repo = null;
        final IProvider jazzProvider = getJazzProvider();
        if (jazzProvider != null){
            final WorkspaceProvider wsProvider = jazzProvider.getWProvider();
            // Only a JzProvider yields a repository. Any other provider, or none, gives null.
            if (wsProvider instanceof JzProvider) {
                repo = ((JzProvider) wsProvider).getRepo();
            }
        }

        return repo;
    }

    /*********************************************************************************
     * Method: getJazzProvider
     * Description: To return the JZ provider for the current stream
     * @return IProvider - provider instance for jazz of type JzProvider
     ********************************************************************************/
    public IProvider getJazzProvider(){
        return m_jazzProvider;
    }

    /*********************************************************************************
     * Method: getCtProvider
     * Description: To return the cc provider for the current stream
     * @return IProvider - provider instance for clearcase of type CTProvider
     ********************************************************************************/
    public IProvider getCtProvider() {
        return m_ccProvider;
    }

    /*********************************************************************************
     * Method: isInteropStreamLocked
     * Description: To check if the interopstream is already locked
     * @return boolean signifying lock state of the interop stream
     ********************************************************************************/
    public boolean isInteropStreamLocked(IProgressMonitor monitor){
        boolean bIsLocked = false;
        monitor = normalizeMonitor(monitor);
        SubMonitor subMon = SubMonitor.convert(monitor);
        String task = Messages.InteropStreams_CHEKING_INTEROPSTREAM_LOCKED_TASK;
        try {
            subMon.beginTask(task, 100);
            bIsLocked = m_interopStream.isLocked(new FB(100, subMon));
        } catch (WvcmException except){

            MessageController.showError(Messages.InteropStreams_EXCEPTION_WHILE_CHECKING_LOCKED_ERROR, except);
            // A failed lock check is reported as unlocked.
            bIsLocked = false;
        }

        return bIsLocked;
    }

    /*********************************************************************************
     * Method: isImportOnly
     * Description: To check if interopstream is an import only stream
     * @return boolean signifying import only state of the interop stream
     ********************************************************************************/
    public boolean isImportOnly() {

        boolean bIsImportOnly = false;
        try {
            bIsImportOnly = m_interopStream.isImportOnly();
        } catch (WvcmException except) {
            MessageController.showError(Messages.InteropStreams_EXCEPTION_WHILE_CHECKING_IMPORTONLY_ERROR, except);
        }        
        // A failed check is reported as not import-only.
        return bIsImportOnly;
    }

    /*********************************************************************************
     * Method: validateBuildUserPw
     * Description: Checks for a valid userid and password pair on the Jazz server
     * @param password - password for the associated jazz provider
     *******************************************************************************/
    public void validateBuildUserPw(String password)
            throws InteropWrappedException {
        // With a null user id, the sync user from the Jazz init args is used. A null monitor is
        // normalized.
        validateBuildUserPw(null, password, null);
    }

    /*********************************************************************************
     * Method: validateBuildUserPw
     * Description: Checks for a valid userid and password pair on the Jazz server
     * @param userId - optional input for alternate user id
     * @param password - password for the associated jazz provider
     * @param monitor - progress monitor
     *******************************************************************************/
    public void validateBuildUserPw(String userId, 
                                    String password,
                                    IProgressMonitor monitor) 
    throws InteropWrappedException {
        final Map<String, String> map = getThisProviderInitArgs();
        final String repoUri = JzProvider.getRepositoryURI(map);
        // The repository URI is used only to build the error message.
        userId = (userId == null) ? JzProvider.getSyncUserId(map) : userId;
        monitor = normalizeMonitor(monitor);
        try {
            BuildClientForCcSync.validateBuildUserIdAndPw(userId,
                                                          password,  
                                                          (JzProvider) m_jazzProvider.getWProvider(), 
                                                          new FB(100, monitor));
        }
        catch (TeamRepositoryException except) {
            throw new InteropWrappedException(
                                              NLS.bind(Messages.InteropStreams_INVALID_SYNC_USER_PASSWORD_ERROR,
                                                       userId, repoUri),
                                                       except, InteropWrappedException.ExceptionCode.SYNC_USER_ID_PW_INVALID);
        }
    }

    /*******************************************************************************************
     * Method: getNumSyncRoots
     * Description: Get number of clone roots in the host specified in the provider init args
     * @return integer signifying num roots for the associated provider
     ******************************************************************************************/
    public int getNumSyncRoots() {
        return m_interopStream.thisSegment().numSyncRoots();
    }

    private String getThatStreamPath() {
        return m_interopStream.thatSegment().get_syncStreamPath();
    }

    public boolean isThatStreamUCM() {
        String streamPath = getThatStreamPath();
        // A stream path that is neither UCM nor base ClearCase is treated as UCM.
        if (CCProvider.isUcm(streamPath)) {
            return true;
        } else if (CCProvider.isBaseCC(streamPath)) {
            return false;
        } else {
            return true;
        }
    }

    public String getThatStreamLabelFast() {
        return CCProvider.getLabelFromStreamPath(getThatStreamPath());
    }

    /*******************************************************************************************
     * Method: clearProviders
     * Description: To clear current cached provider objects and thus allow connectivity changes
     * to be acted on by the stream object.
     ******************************************************************************************/
    public void clearProviders() throws WvcmException {
        // The provider caches on both segments are cleared first, so later provider lookups
        // reconnect with the current connectivity.
        if (m_interopStream != null) {
            m_interopStream.thatSegment().clearProviderCache();
            m_interopStream.thisSegment().clearProviderCache();
        }

        // Re-fetch the ClearCase sync view only if it was cached
        if (m_ccSyncWorkspace != null) {
            m_ccSyncWorkspace = null;
            getClearCaseSyncWorkspace(null);
        }

        m_ccStream = null;
        // A null provider makes fetchCtProviderAlways rebuild it from the stream's that provider.
        m_ccProvider = null;

        m_jazzCloneWorkspace = null;
        m_jazzInternalWorkspace = null;
        m_jazzMergeWorkspace = null;
        m_jazzSyncWorkspace = null;
        m_jazzSyncStream = null;

        // The Jazz provider is re-wrapped only when one existed, using the freshly cleared this
        // segment.
        if (m_jazzProvider != null) {
            m_jazzProvider = new JazzProvider(m_interopStream.thisProvider());
        }
    }
}
