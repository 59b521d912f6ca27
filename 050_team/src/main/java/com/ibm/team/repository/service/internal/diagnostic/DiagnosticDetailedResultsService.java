/*
 * Serves an admin-only GET download of diagnostic results, after rejecting requests that fail the
 * CSRF token check and auditing the caller as a Jazz admin. Before responding it runs every
 * non-visible diagnostic: in a cluster, node-scoped ones run locally and are redirected to the
 * other cluster members. It then streams either a plain-text metadata summary or a zip holding
 * that summary, jazz.css and the stored service-file output of each registered result. Each
 * payload is first built in temp files, copied into the response through NIO channels, then
 * deleted.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.juno.core.utils.IOPipe;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DiagnosticDetailedResultsService extends TeamRawService implements IDiagnosticDetailedResultsService {

    /**
     * Log text stays in English and is not localized; the NLS_ keys below are resolved through
     * Messages for the user-facing and error text.
     */
    private static final String ERROR_GETTING_DIAGNOSTICS_RESULTS = "Error getting diagnostics results"; //$NON-NLS-1$
    private static final String DIAGNOSTIC_RESULTS_REQUESTED = "Received request for diagnostic detailed results"; //$NON-NLS-1$
    private static final String DIAGNOSTIC_RESULTS_PROCESSED = "Completed request for diagnostic detailed results"; //$NON-NLS-1$

    /**
     * Header values that make the browser save the response as a download, not display it.
     */
    private static final String DISPOSITION_HEADER = "Content-Disposition"; //$NON-NLS-1$
    private static final String DISPOSITION_ATTATCHMENT = "attachment; filename=diagnostics.zip"; //$NON-NLS-1$
    private static final String METADATA_DISPOSITION_ATTATCHMENT = "attachment; filename=metadata.txt"; //$NON-NLS-1$
    /**
     * A request URI ending with this segment selects the metadata-only text response instead of
     * the full zip.
     */
    private static final String METADATA_ONLY_URI_SEGMENT = "metadata"; //$NON-NLS-1$
    /**
     * CRLF is written between lines of the metadata file whatever the server platform is.
     */
    private static final String LINE_SEPARATOR = "\r\n"; //$NON-NLS-1$

    /**
     * Message key whose pattern takes the diagnostic ID as its argument; it is used both locally
     * and in the node executor.
     */
    private static final String NLS_ERROR_DURING_DIAGNOSTIC_EXECUTION = "DiagnosticDetailedResultsService.ErrorExecutingDiagnostic"; //$NON-NLS-1$
    private static final String NLS_ERROR_FINDING_DIAGNOSTIC_DESCRIPTIONS = "DiagnosticDetailedResultsService.ErrorProcessingDiagnostic"; //$NON-NLS-1$

    private static final String NLS_METADATA_BUILD_ID = "DiagnosticDetailedResultsService.MetadataBuildId"; //$NON-NLS-1$
    private static final String NLS_METADATA_EXECUTED_AT = "DiagnosticDetailedResultsService.MetadataExecutedAt"; //$NON-NLS-1$
    private static final String NLS_METADATA_PUBLIC_URI = "DiagnosticDetailedResultsService.MetadataPublicURI"; //$NON-NLS-1$
    private static final String NLS_METADATA_SERVER_STATUS = "DiagnosticDetailedResultsService.MetadataServerStatus"; //$NON-NLS-1$
    private static final String NLS_METADATA_SERVER_VERSION = "DiagnosticDetailedResultsService.MetadataServerVersion"; //$NON-NLS-1$
    private static final String NLS_METADATA_TEST_STATUS = "DiagnosticDetailedResultsService.MetadataTestStatus"; //$NON-NLS-1$
    private static final String NLS_METADATA_UNKNOWN_NODE = "DiagnosticDetailedResultsService.MetadataUnknownNode"; //$NON-NLS-1$
    private static final String NLS_METADATA_UPTIME = "DiagnosticDetailedResultsService.MetadataUptime"; //$NON-NLS-1$
    private static final String NLS_METADATA_WHICH_NODE = "DiagnosticDetailedResultsService.MetadataWhichNode"; //$NON-NLS-1$

    private static final String NLS_ERROR_SERVICE_NOT_AVAILABLE = "DiagnosticRestService.ServiceNotAvailableException"; //$NON-NLS-1$

    /**
     * Audit text recorded when an admin requests the download.
     */
    private static final String AUDIT_DIAGNOSTICS = "DiagnosticDetailedResultsService.AuditDiagnosticsRequest"; //$NON-NLS-1$

    private static final Log LOGGER = LogFactory.getLog(DiagnosticDetailedResultsService.class);

    /**
     * Minimum length of the CSRF token parameter; shorter or missing tokens are treated as a
     * possible attack.
     */
    private static final int REQUIRED_CSRF_LENGTH = 5;
    /**
     * Request parameter carrying the CSRF token, which must be a suffix of the caller's session
     * ID.
     */
    private static final String CSRF_PARAMETER_NAME = "S"; //$NON-NLS-1$

    /**
     * executes a diagnostic on each node of the cluster
     */
    static class NodeScopedTestExecutor extends ServiceRedirectToClusterNode
    {
        /**
         * execute sets these fields, and the overridden getters read them while a redirect is
         * built, so an instance handles one execute call at a time.
         */
        private IClusterMemberService m_clusterMemberService;
        /**
         * Points at the node currently being visited in execute's loop; getRequestedNodeAddress
         * reads it for the redirect target.
         */
        private ClusterMemberDTO m_currentNode = null;
        private String m_testId;
        /**
         * Number of redirected nodes whose response has not yet been processed; execute waits
         * until it drops back to zero.
         */
        private int m_runningCounter = 0;

        /**
         * Binds to the current team service context and resolves the cluster member service right
         * away, so a missing service fails at construction, not at execute.
         */
        public NodeScopedTestExecutor() throws ServiceNotAvailableException {
            super(TeamServiceContext.getCurrent(), null);
            try {
                m_clusterMemberService = getClusterMemberService();
            } catch (ServiceNotAvailableException e) {
                // Reports the missing cluster member service through the base-class helper rather
                // than returning a half-built executor.
                throwServiceNotAvailableException(IClusterMemberService.class);
            }
        }

        /**
         * Synchronized because the counter is changed both from execute and from
         * onProcessResponse.
         */
        synchronized void updateCounter(int inc)
        {
            m_runningCounter += inc;
        }

        /**
         * Runs the diagnostic once for each cluster member: directly when the member is this node,
         * otherwise by redirecting the request to that node's REST endpoint. It then blocks until
         * all counted redirects have been answered.
         */
        public void execute(IDiagnostic test, String id, IProgressMonitor monitor) throws TeamRepositoryException
        {
            m_testId = id;
            // The member list includes this node, which is recognised by comparing human-readable
            // node IDs with getNodeId().
            ClusterMemberDTO[] nodes = m_clusterMemberService.getClusterMembers();
            for (int i = 0; i < nodes.length; i++)
            {
                m_currentNode = nodes[i];
                String nodeId = m_currentNode.getHumanReadableNodeId();
                try
                {
                    // Only the matching member runs the test in-process; every other member gets a
                    // redirected request.
                    if (nodeId.equals(m_clusterMemberService.getNodeId()))
                    {
                        // execute on this node
                        test.execute(monitor);
                    }
                    else
                    {
                        // The counter is raised before the redirect so a response processed during
                        // the call cannot drive it below zero for this node.
                        updateCounter(1);
                        // When the redirect call returns false the increment is undone, so the
                        // wait below only counts nodes reported as redirected.
                        if (!isRedirectedToAnotherClusterNode())
                        {
                            updateCounter(-1);
                        }
                    }
                }
                catch (TeamRepositoryException e)
                {
                    // A failure on one node is logged with the diagnostic ID and the loop carries
                    // on with the remaining nodes.
                    String pattern = Messages.getServerString(NLS_ERROR_DURING_DIAGNOSTIC_EXECUTION);
                    String message = NLS.bind(pattern, id);
                    LOGGER.error(message, e);
                }
            }
            // Polls every 100 ms until onProcessResponse has decremented the counter for each
            // redirected node; an interrupt is swallowed and the wait continues.
            while (m_runningCounter > 0)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                }
            }
            // Resets the counter so the next execute on this instance starts from zero.
            m_runningCounter = 0;
        }

        @Override
        protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException
        {
            // Decrements first, so the waiting loop in execute is released even when the remote
            // node returned an error status.
            updateCounter(-1);
            int retcode = response.getStatusLine().getStatusCode();
            // Any status outside 200 to 299, for example 500 or 302, is logged with its code,
            // reason phrase and the test ID; no exception is raised.
            if (retcode < 200 || retcode > 299)
            {
                String msg = Messages.getServerString("DiagnosticDetailedResultsService.ErrorExecutingDiagnosticOnOtherNode");
                msg = NLS.bind(msg, retcode, response.getStatusLine().getReasonPhrase(),
                        m_testId);
                LOGGER.error(msg);
            }
            // Consumes the entity so the underlying HTTP connection can be released.
            EntityUtils.consume(response.getEntity());
        }

        @Override
        protected String getOriginalQueryString()
        {
            // Query string sent to the other node, e.g. "id=" followed by the test ID.
            return new StringBuilder("id=").append(m_testId).toString();
        }

        @Override
        protected String getOriginalURI()
        {
            // REST endpoint on the target node that runs one diagnostic there.
            return "/jazz/service/com.ibm.team.repository.common.internal.diagnostic.IDiagnosticRestService/newDiagnosticResultOnNode";
        }

        @Override
        protected String getRequestedNodeAddress() throws TeamRepositoryException
        {
            // Must be read while execute is still on the same loop iteration, because
            // m_currentNode moves on to the next member afterwards.
            return m_currentNode.getUrl();
        }

        @Override
        public String getMethodName()
        {
            return "getNewDiagnosticResultOnNode";
        }
    }

    /**
     * Handles the download: CSRF check, admin audit, running invisible diagnostics, then either
     * the metadata text or the full zip. Each step that fails ends the request with an error page
     * or status, except the diagnostic run, which only logs.
     */
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // A suspect request gets the security warning page instead of data, and nothing else runs.
        if (couldBeCSRFAttack(request)) {
            SecurityHelper.showContentWarningDialog(request, response);
            return;
        }
        // The CSRF flag is cleared only for the audit call, and the previous value is put back in
        // the finally block whether the audit passes or throws.
        Boolean previousCSRFValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
            // audit jazz admin's request
            getPermissionService().auditJazzAdmins(this.getClass().getSimpleName(),
                    Messages.getServerString(AUDIT_DIAGNOSTICS));
        }
        catch (PermissionDeniedException e) {
            // Callers who are not Jazz admins receive 403 with the denial message, and no
            // diagnostics are run.
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            return;
        }
        finally
        {
            SecurityHelper.setCouldBeSCRFAttack(previousCSRFValue);
        }
        LOGGER.debug(DIAGNOSTIC_RESULTS_REQUESTED);
        try {
            // A registry lookup failure is only logged, so the response still holds whatever
            // results are already stored.
            runInvisibleTests();
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_ERROR_FINDING_DIAGNOSTIC_DESCRIPTIONS);
            LOGGER.error(message, e);
        }

        // Both branches read results after runInvisibleTests, so the download includes the results
        // of the diagnostics just run.
        if (shouldRespondWithMetadataOnly(uri)) {
            // Only build and respond with metadata text file
            respondWithMetadataOnly(response);
        } else {
            // Build and respond with zip of all diagnostic result entities and content
            respondWithFullZip(response);
        }

        LOGGER.debug(DIAGNOSTIC_RESULTS_PROCESSED);
    }

    /**
     * For example, a URI ending in "/metadata" gives true; any other ending selects the zip.
     */
    private boolean shouldRespondWithMetadataOnly(String uri) {
        return uri.endsWith(METADATA_ONLY_URI_SEGMENT);
    }

    /**
     * Builds the metadata text from all stored results into a temp file and copies it to the
     * response as metadata.txt; a failure while building sends 500 before any header or byte is
     * written.
     */
    private void respondWithMetadataOnly(HttpServletResponse response) throws IOException {
        File metadataFile;
        try {
            // Build metadata file
            List<DiagnosticTestResultItem> results = getDiagnosticResultService().getAllResults();
            // createMetadataFile needs the full result list, because its header reports the worst
            // status across all results.
            metadataFile = createMetadataFile(results);
        } catch (TeamRepositoryException e) {
            LOGGER.debug(ERROR_GETTING_DIAGNOSTICS_RESULTS, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        } catch (IOException e) {
            LOGGER.debug(ERROR_GETTING_DIAGNOSTICS_RESULTS, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        }

        try {
            // Set response headers
            response.setHeader(DISPOSITION_HEADER, METADATA_DISPOSITION_ATTATCHMENT);
            response.setContentType("text/plain");

            // Read our temp file into the response stream
            OutputStream responseStream = response.getOutputStream();
            readFileIntoStream(metadataFile, responseStream);
            responseStream.flush();
        } finally {
            // The temp file is removed even when copying to the client fails part way.
            metadataFile.delete();
        }
    }

    /**
     * Same pattern as the metadata response, but the payload is the zip built by
     * buildResponseInTempFile, sent as an octet stream named diagnostics.zip.
     */
    private void respondWithFullZip(HttpServletResponse response) throws IOException {
        File responseTempFile = null;
        try {
            // Building the whole zip before touching the response means a failure can still be
            // reported as a 500 status.
            responseTempFile = buildResponseInTempFile();
        } catch (TeamRepositoryException e) {
            LOGGER.debug(ERROR_GETTING_DIAGNOSTICS_RESULTS, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        } catch (IOException e) {
            LOGGER.debug(ERROR_GETTING_DIAGNOSTICS_RESULTS, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        }

        try {
            // Set response headers
            response.setHeader(DISPOSITION_HEADER, DISPOSITION_ATTATCHMENT);
            response.setContentType("application/octet-stream"); // Force content type to blob $NON-NLS-1$

            // Read our temp file into the response stream
            OutputStream responseStream = response.getOutputStream();
            readFileIntoStream(responseTempFile, responseStream);
            responseStream.flush();
        } finally {
            // Deletes the zip once it has been streamed or the copy has failed.
            responseTempFile.delete();
        }
    }

    /**
     * Runs only the descriptors marked not visible; a failure in one diagnostic is logged with its
     * ID and the remaining ones still run.
     */
    private void runInvisibleTests() throws TeamServiceRegistryException
    {
        DiagnosticDescriptor[] descriptions = DiagnosticRegistry.INSTANCE.getAllDiagnosticDescriptions();
        for (DiagnosticDescriptor description : descriptions) {
            if (!description.isVisible()) {
                String id = description.getId();
                IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
                IProgressMonitor monitor = new NullProgressMonitor();
                try {
                    // Node-scoped diagnostics fan out to all members only when a cluster is
                    // detected; otherwise they, like the rest, run once in this process.
                    if (isInCluster() && description.getClusterPolicy().equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE)) {
                        NodeScopedTestExecutor nste = new NodeScopedTestExecutor();
                        nste.execute(test, id, monitor);
                    }
                    else {
                        // Non-clustered or cluster-wide diagnostics run once here with a progress
                        // monitor that ignores progress.
                        test.execute(monitor);
                    }
                }
                catch (TeamRepositoryException e) {
                    String pattern = Messages.getServerString(NLS_ERROR_DURING_DIAGNOSTIC_EXECUTION);
                    String message = NLS.bind(pattern, id);
                    LOGGER.error(message, e);
                }
            }
        }
    }

    /**
     * Returns true when SecurityHelper flags the request and the token parameter is missing, too
     * short, or not the tail of the session ID.
     */
    private boolean couldBeCSRFAttack(HttpServletRequest request) {
        // When SecurityHelper raises no suspicion, no token is required at all.
        if (!SecurityHelper.couldBeCSRFAttack()) {
            // Not a CSRF with insufficient info
            return false;
        }

        // Check for an invalid CSRF token
        String csrfParameter = request.getParameter(CSRF_PARAMETER_NAME);
        // For a session ID "ABCDEF12345", a token "2345" fails the length test, while "F12345"
        // passes it and is then checked as a suffix.
        if (csrfParameter == null || csrfParameter.length() < REQUIRED_CSRF_LENGTH) {
            return true;
        }

        // Check that the CSRF token matches the end of the session id
        String jsessionId = request.getSession().getId();
        // Continuing the example, "F12345" is accepted because the session ID ends with it, while
        // "X12345" is rejected.
        if (!jsessionId.endsWith(csrfParameter)) {
            return true;
        }

        return false;
    }

    /**
     * Builds the diagnostic zip entity as a temp file and returns it.
     * Builds the zip file using streams and channels instead of in-memory
     * data so that we don't run out of memory if results are very large.
     * 
     */
    private File buildResponseInTempFile() throws TeamRepositoryException, IOException {
        // Writing to disk keeps memory use flat even for large result sets.
        File responseTempFile = createTempFile("DiagnosticRestService_buildResponseInTempFile", "zip"); //$NON-NLS-1$ //$NON-NLS-2$

        // Open file output stream
        FileOutputStream fileStream = new FileOutputStream(responseTempFile);
        // The inner finally closes the file before it is returned; on failure the partial file is
        // deleted and the original exception rethrown, so callers get either a complete file or an
        // exception.
        try {
            try {
                // Fill temp file with data
                createResponseZipFile(fileStream);
            } finally {
                fileStream.close();
            }
            return responseTempFile;
        } catch(TeamRepositoryException e) {
            responseTempFile.delete();
            throw e;
        } catch(IOException e) {
            responseTempFile.delete();
            throw e;
        }
    }

    /**
     * Fills the specified file with the contents of the zip entity.
     * This is for use in creating the temp file and should not be used for any other purpose.
     */
    private void createResponseZipFile(FileOutputStream fileOutputStream) throws TeamRepositoryException, IOException {
        // Results are read once and reused for the metadata entry and the per-result entries, so
        // both describe the same snapshot.
        List<DiagnosticTestResultItem> results = getDiagnosticResultService().getAllResults();

        // Closing this stream at the end also closes the file stream passed in.
        ZipOutputStream zipStream = new ZipOutputStream(fileOutputStream);

        // Write metadata entry
        File metadataFile = createMetadataFile(results);
        try {
            // metadata.txt is always the first entry and is stamped with the current time; its
            // temp file is deleted right after being copied.
            readFileIntoZipStream(metadataFile, zipStream, "metadata.txt", new Date().getTime());
        } finally {
            metadataFile.delete();
        }

        // Copy jazz.css into the zip file
        ZipEntry cssEntry = new ZipEntry("jazz.css");
        // The stylesheet entry gets the current time, while result entries use their execution
        // time.
        cssEntry.setTime(new Date().getTime());
        zipStream.putNextEntry(cssEntry);
        // Pipes the jazz.css classpath resource into the open entry; the next putNextEntry closes
        // this entry.
        IOPipe.create(DiagnosticResultService.class.getResourceAsStream("jazz.css"), zipStream).run();

        try {
            // Sorts newest first, so when several results map to one entry name, the most recent
            // is the one written.
            Collections.sort(results, new Comparator<DiagnosticTestResultItem>() {
                @Override
                public int compare(DiagnosticTestResultItem o1, DiagnosticTestResultItem o2) {
                    // For two results of one test executed at 100 and 200 ms, the one at 200 comes
                    // first and is written, and the one at 100 is logged as a duplicate.
                    if (o1.getExecutionTime().getTime() > o2.getExecutionTime().getTime()) {
                        return -1;
                    }
                    else
                    {
                        return 1;
                    }
                }
            });

            // Table of zip entry names and when they were created so we can
            // determine if items are duplicates or not.
            final Hashtable<String,Long> usedNames = new Hashtable<String,Long>();
            // usedNames is shared across the loop so that writeDetailedOutput can skip names
            // already present in the zip.
            for(DiagnosticTestResultItem result : results) {
                String id = result.getTestId();
                DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id);
                // Results whose test ID has no registered descriptor are left out here and in the
                // metadata file.
                if(desc == null)
                    continue;
                writeDetailedOutput(result, zipStream, usedNames);
            }
        } finally {
            zipStream.close();
        }
    }

    /**
     * Writes the header, then one block per registered result: separator, title, description,
     * execution time, node if any, status, long status and an unknown-node warning where it
     * applies. The caller must delete the returned temp file.
     */
    private File createMetadataFile(List<DiagnosticTestResultItem> results) throws IOException, TeamRepositoryException {
        File metadataFile = createTempFile("DiagnosticRestService_createMetadataFile", "txt"); //$NON-NLS-1$ //$NON-NLS-2$
        FileOutputStream stream = new FileOutputStream(metadataFile);

        try {
            // Write metadata file header; includes stuff like URI, version, build, status, uptime
            writeMetadataFileHeader(stream, results);

            for(DiagnosticTestResultItem result : results) {
                String id = result.getTestId();
                DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id);
                if(desc == null)
                    continue;
                write(LINE_SEPARATOR+"-----------------------------------------"+LINE_SEPARATOR, stream);
                write(desc.getTitle(), stream);
                write(LINE_SEPARATOR, stream);
                write(desc.getDescription(), stream);
                write(LINE_SEPARATOR, stream);

                // Add additional messages for return status and node location

                // Execution date
                Timestamp executionTime = result.getExecutionTime();
                // Formatted with the server's default locale and time zone.
                String dateString = DateFormat.getDateTimeInstance().format(executionTime);
                String pattern = Messages.getClientString(NLS_METADATA_EXECUTED_AT);
                String message = NLS.bind(pattern, dateString);
                write(message, stream);
                write(LINE_SEPARATOR, stream);

                String nodeId = result.getNodeId();
                // Node lines appear only for results that carry a node ID.
                if (nodeId != null) {
                    // Node ID if in cluster
                    pattern = Messages.getClientString(NLS_METADATA_WHICH_NODE);
                    message = NLS.bind(pattern, nodeId);
                    write(message, stream);
                    write(LINE_SEPARATOR, stream);
                }

                // Test status on this node
                String status = result.getStatus();
                pattern = Messages.getClientString(NLS_METADATA_TEST_STATUS);
                message = NLS.bind(pattern, status);
                write(message, stream);
                write(LINE_SEPARATOR, stream);

                // Long description of status, if it's not empty
                String longStatusDescription = result.getLongStatusDescription();
                // The long description is written only when non-null.
                if(longStatusDescription != null)
                {
                    write(longStatusDescription, stream);
                    write(LINE_SEPARATOR, stream);
                }

                // Warn user if we have results for a node with a different cluster
                // node id than any we are aware of
                if (!isKnownNodeId(nodeId)) {
                    // isKnownNodeId treats a null node ID as known, so this warning appears only
                    // for node IDs not among the current cluster members.
                    pattern = Messages.getClientString(NLS_METADATA_UNKNOWN_NODE);
                    message = NLS.bind(pattern, status);
                    write(message, stream);
                    write(LINE_SEPARATOR, stream);
                }
            }

            return metadataFile;
        } finally {
            stream.close();
        }
    }

    /**
     * Writes public URI root, product version, build ID, overall status and uptime, one per
     * CRLF-terminated line, then a line of '=' that ends the header.
     */
    private void writeMetadataFileHeader(FileOutputStream stream, List<DiagnosticTestResultItem> results) throws IOException {
        IServerDescriptionService serverDescriptionService = getServerDescriptionService();

        String publicUriRoot = serverDescriptionService.getPublicUriRoot();
        // A missing public URI is written as the literal text "null" so the header line is always
        // present.
        if (publicUriRoot == null) {
            publicUriRoot = "null";
        }
        String pattern = Messages.getClientString(NLS_METADATA_PUBLIC_URI);
        String message = NLS.bind(pattern, publicUriRoot);
        write(message, stream);
        write(LINE_SEPARATOR, stream);

        pattern = Messages.getClientString(NLS_METADATA_SERVER_VERSION);
        message = NLS.bind(pattern, ProductRegistry.getProductVersion());
        write(message, stream);
        write(LINE_SEPARATOR, stream);

        pattern = Messages.getClientString(NLS_METADATA_BUILD_ID);
        message = NLS.bind(pattern, ProductRegistry.getBuildId());
        write(message, stream);
        write(LINE_SEPARATOR, stream);

        pattern = Messages.getClientString(NLS_METADATA_SERVER_STATUS);
        // The overall status is the worst single result status, as computed by worstStatus.
        message = NLS.bind(pattern, worstStatus(results));
        write(message, stream);
        write(LINE_SEPARATOR, stream);

        long startTime = RepoServiceBundleActivator.getStartTime();
        // Uptime in milliseconds since the bundle start time; a start at 1000 and a current time
        // of 61000 gives 60000.
        long uptime = System.currentTimeMillis() - startTime;
        pattern = Messages.getClientString(NLS_METADATA_UPTIME);
        message = NLS.bind(pattern, uptime);
        write(message, stream);
        write(LINE_SEPARATOR+"=========================================" +
                LINE_SEPARATOR, stream);
    }

    /**
     * Reduces statuses by severity ERROR > WARN > OK and skips null ones; the first ERROR returns
     * at once, and statuses OK, WARN, null give "WARN".
     */
    private String worstStatus(List<DiagnosticTestResultItem> results) {
        String worst = "OK";
        for(DiagnosticTestResultItem result : results) {
            if (result.getStatus() == null) {
                continue;
            }

            // Any other status string, including lower-case variants, leaves the current value
            // unchanged.
            if (result.getStatus().equals("ERROR"))
            {
                return "ERROR";
            }
            if (result.getStatus().equals("WARN"))
            {
                worst = "WARN";
            }
        }
        return worst;
    }

    /**
     * Every metadata fragment is encoded as UTF-8 with no byte-order mark.
     */
    private void write(String text, OutputStream outputStream) throws IOException {
        outputStream.write(text.getBytes("UTF-8"));
    }

    /**
     * Adds one zip entry for a result's service file output, named from node ID, test ID and
     * extension; results without output add nothing, and names already in usedNames are skipped.
     */
    private void writeDetailedOutput(DiagnosticTestResultItem testResult, ZipOutputStream zip,
            Hashtable<String,Long> usedNames) throws IOException, TeamRepositoryException {
        IContent serviceFileOutput = testResult.getServiceFileOutput();
        // A result with no service file output adds no entry.
        if(serviceFileOutput != null) {
            String nodeId = testResult.getNodeId();
            // Only in a cluster are results from node IDs outside the current member list dropped;
            // outside a cluster any node ID is accepted.
            if(isInCluster() && !isKnownNodeId(nodeId)) {
                // Must be unknown node id due to client/cluster misconfiguration
                return;
            }

            String zipEntryPrefix;
            // Node "n1", test "t" and extension "log" give "n1_t.log"; without a node ID the name
            // is "t.log".
            if(nodeId == null) {
                zipEntryPrefix = ""; //$NON-NLS-1$
            }
            else {
                zipEntryPrefix = nodeId + "_";
            }

            String zipEntryBaseName = testResult.getTestId();
            String zipEntryExtension = getZipEntryExtension(testResult);
            String zipEntryName = zipEntryBaseName;
            // When no extension is available the entry name is the bare test ID, with no node
            // prefix.
            if(zipEntryExtension != null)
                zipEntryName = zipEntryPrefix + zipEntryName + "." + zipEntryExtension; //$NON-NLS-1$
            
            // If we don't already have a zip entry with this name, add it to
            // the zip. This can happen if there are multiple entries for a
            // particular diagnostic id.
            if(!usedNames.containsKey(zipEntryName))
            {
                // use test results timestamp as time for content of zip entry
                long zipEntryTime = testResult.getExecutionTime().getTime();

                // Get content and add to zip
                appendContent(serviceFileOutput, zip, zipEntryName, zipEntryTime);
                // Records the name with its execution time so later, older results with the same
                // name are skipped.
                usedNames.put(zipEntryName, zipEntryTime);
            }
            else
            {
                // Duplicates are expected when one diagnostic has several stored results for the
                // same node.
                LOGGER.debug("Duplicate diagnostic test result item found during export: " + zipEntryName);
            }
        }
    }

    /**
     * Gets the file extension declared by the registered diagnostic, or null if none is
     * registered; registry errors are wrapped in TeamRepositoryException.
     */
    private String getZipEntryExtension(DiagnosticTestResultItem testResult) throws TeamRepositoryException {
        String id = testResult.getTestId();
        IDiagnostic diagnostic;
        try {
            diagnostic = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }

        // An unregistered diagnostic has no extension, which makes writeDetailedOutput use the
        // bare test ID as the name.
        if(diagnostic == null)
            return null;
        return diagnostic.getServiceFileExtension();
    }

    /**
     * Stages the content in a temp file first, because readFileIntoZipStream needs the full length
     * up front to set the entry size.
     */
    private void appendContent(IContent serviceFileContent, ZipOutputStream zip,
            String zipEntryName, long zipEntryTime) throws IOException, TeamRepositoryException {
        // The content UUID in the prefix keeps temp files for different contents apart; a null
        // suffix gives the default ".tmp".
        File contentTempFile = createTempFile("DiagnosticRestService_appendContent" //$NON-NLS-1$
                + serviceFileContent.getContentId().getUuidValue(), null);
        try {
            // write content to the temp file
            OutputStream bufferedStream = new BufferedOutputStream(new FileOutputStream(contentTempFile));
            // The content service streams the stored bytes into the buffered temp-file stream.
            getContentService().retrieveContent(serviceFileContent, bufferedStream);

            // read temp file into zip entry
            readFileIntoZipStream(contentTempFile, zip, zipEntryName, zipEntryTime);
        } finally {
            contentTempFile.delete();
        }
    }

    /**
     * The file is created in the JVM's default temp directory, and each caller deletes its own
     * file.
     */
    private File createTempFile(String prefix, String suffix) throws IOException {
        File tempFile = File.createTempFile(prefix, suffix);
        return tempFile;
    }

    /**
     * Copies the whole file to the output stream through channels, looping because transferTo may
     * move fewer bytes than requested; an empty file copies nothing.
     */
    private void readFileIntoStream(File inFile, OutputStream out) throws IOException {
        // Prepare for transfer
        final long length = inFile.length();
        // Wraps the servlet stream as a channel so FileChannel.transferTo can write to it.
        final WritableByteChannel outChannel = Channels.newChannel(out);

        // Open input stream
        long position = 0;
        final FileInputStream in = new FileInputStream(inFile);

        try {
            // Open input channel
            final FileChannel inputChannel = in.getChannel();
            try {
                // Transfer temp file's contents to out
                while (position < length) {                 
                    // transferTo may not copy entire contents (see FileChannel API), so keep going until we're done
                    position += inputChannel.transferTo(position, length - position, outChannel);
                }
            } finally {
                inputChannel.close();                        
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes the file as one DEFLATED entry with the given name and timestamp, declaring its
     * uncompressed size before copying the bytes.
     */
    private void readFileIntoZipStream(File inFile, ZipOutputStream zip,
            String zipEntryName, long time) throws IOException {
        // Prepare for transfer
        final long length = inFile.length();

        // Open zip entry
        final ZipEntry entry = new ZipEntry(zipEntryName);
        entry.setTime(time);
        entry.setMethod(ZipEntry.DEFLATED);
        // ZipOutputStream checks on closeEntry that the bytes written match this size, so the loop
        // must copy exactly length bytes.
        entry.setSize(length);

        // Starting a new entry also closes any entry still open, such as the jazz.css one.
        zip.putNextEntry(entry);

        try {
            final WritableByteChannel zipChannel = Channels.newChannel(zip);
            final FileInputStream input = new FileInputStream(inFile);
            try {
                // Open input channel
                final FileChannel inputChannel = input.getChannel();
                try {
                    // Transfer temp file's contents to zip
                    long position = 0;
                    // With a 10 MB file and a first transfer of 4 MB, position becomes 4 MB and
                    // the next call asks for the remaining 6 MB.
                    while (position < length) {                 
                        // transferTo may not copy entire contents (see FileChannel API), so keep going until we're done
                        position += inputChannel.transferTo(position, length - position, zipChannel);
                    }
                } finally {
                    inputChannel.close();                        
                }
            } finally {
                input.close();
            }
        } finally {
            // Closing the entry in finally leaves the zip able to take the next entry even after a
            // copy error.
            zip.closeEntry();
        }

    }

    /**
     * A null node ID counts as known; otherwise it must equal the human-readable ID of a current
     * cluster member.
     */
    private boolean isKnownNodeId(String nodeId) throws TeamRepositoryException {
        if(nodeId == null)
            return true;

        // The member list is fetched again on each call, so the answer reflects the cluster at
        // call time.
        for (ClusterMemberDTO node : getClusterMemberService().getClusterMembers())
        {
            if(nodeId.equals(node.getHumanReadableNodeId()))
                return true;
        }
        return false;
    }
 
    private IClusterMemberService getClusterMemberService() {
        return getService(IClusterMemberService.class);
    }

    private IContentService getContentService() {
        return getService(IContentService.class);
    }

    private IDiagnosticResultService getDiagnosticResultService() {
        return getService(IDiagnosticResultService.class);
    }

    private IPermissionService getPermissionService() {
        return getService(IPermissionService.class);
    }

    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }

    /**
     * Cluster membership is judged by whether the MQTT broker reports itself available.
     */
    private boolean isInCluster() {
        IMqttService mqtt = getService(IMqttService.class);
        return mqtt.isBrokerAvailable();
    }
}
