/*
 * Serves an administrator's GET request with a zip download of diagnostic results. The request
 * passes a CSRF check and a JazzAdmins permission check, then every diagnostic not marked visible
 * is run, node-scoped ones on each cluster member through the inner executor. The zip is then
 * built in a temp file: first a metadata.txt with server details and one section per result, then
 * one entry per result that has stored content. Entry data is staged in temp files and copied with
 * file channels, and the finished zip is copied to the response and deleted afterwards.
 */
package com.ibm.team.repository.service.internal.diagnostic;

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
import com.ibm.team.repository.service.internal.distributed.IClusterMemberDetailsService;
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
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Creates a zip file holding metadata from the diagnostic tests and
 * human-readable detailed information about the diagnostic execution runs. The
 * zip file is built in a temp file and then that file is piped to the http
 * response output stream.
 */
public class DiagnosticDetailedResultsService extends TeamRawService implements IDiagnosticDetailedResultsService {

    /**
     * Logged at debug level, and not localized, when building the zip fails and a 500 is sent.
     */
    private static final String ERROR_GETTING_DIAGNOSTICS_RESULTS = "Error getting diagnostics results"; //$NON-NLS-1$

    private static final String DISPOSITION_HEADER = "Content-Disposition"; //$NON-NLS-1$

    /**
     * Makes the browser save the body as diagnostics.zip instead of showing it.
     */
    private static final String DISPOSITION_ATTATCHMENT = "attachment; filename=diagnostics.zip"; //$NON-NLS-1$

    /**
     * Every line in metadata.txt ends with CRLF, whatever the server platform.
     */
    private static final String LINE_SEPARATOR = "\r\n"; //$NON-NLS-1$

    /**
     * The {0} patterns here and below are filled by NLS.bind, so "Test completed at {0}" with "x"
     * gives "Test completed at x" plus CRLF.
     */
    private static final String EXECUTED_AT_STRING = "Test completed at {0}" + LINE_SEPARATOR; //$NON-NLS-1$

    private static final String WHICH_NODE_STRING = "Test executed on node {0}" + LINE_SEPARATOR; //$NON-NLS-1$

    private static final String OVERALL_STATUS_STRING = "Overall status:  {0}" + LINE_SEPARATOR; //$NON-NLS-1$

    //  NLS keys
    private static final String NLS_ERROR_DURING_DIAGNOSTIC_EXECUTION = "DiagnosticDetailedResultsService.ErrorExecutingDiagnostic"; //$NON-NLS-1$

    /**
     * Logged when the registry cannot list the diagnostics; the request still goes on to build the
     * zip.
     */
    private static final String NLS_ERROR_FINDING_DIAGNOSTIC_DESCRIPTIONS = "DiagnosticDetailedResultsService.ErrorProcessingDiagnostic"; //$NON-NLS-1$

    /**
     * Logged when a needed service is missing while running the tests; the request still goes on.
     */
    private static final String NLS_ERROR_SERVICE_NOT_AVAILABLE = "DiagnosticRestService.ServiceNotAvailableException"; //$NON-NLS-1$

    /**
     * The S parameter must have at least this many characters before it is compared with the
     * session id.
     */
    private static final int REQUIRED_CSRF_LENGTH = 5;

    /**
     * Request parameter holding the tail of the caller's session id.
     */
    private static final String CSRF_PARAMETER_NAME = "S";

    /**
     * Runs one diagnostic on every cluster member: directly on the local node, and by redirecting
     * an HTTP request to each other node. It counts the redirects still waiting for a response and
     * blocks until that count is back to zero.
     */
    class NodeScopedTestExecutor extends ServiceRedirectToClusterNode {

        /**
         * Source of the member list and of the local node id.
         */
        private IClusterMemberService m_clusterMemberService;

        /**
         * The node being handled in the loop; getRequestedNodeAddress reads it, so it must be set
         * before each redirect.
         */
        private ClusterMemberDTO m_currentNode = null;

        /**
         * Test id used to build the redirected query string.
         */
        private String m_testId;

        /**
         * Number of redirected requests still waiting for a response; changed only through
         * updateCounter.
         */
        private int m_runningCounter = 0;

        public NodeScopedTestExecutor() throws ServiceNotAvailableException {
            // The second constructor argument is passed as null.
            super(TeamServiceContext.getCurrent(), null);

            try {
                m_clusterMemberService = getClusterMemberService();
            } catch (ServiceNotAvailableException e) {
                // A missing cluster member service is reported through
                // throwServiceNotAvailableException naming IClusterMemberDetailsService.
                throwServiceNotAvailableException(IClusterMemberDetailsService.class);
            }
        }

        /**
         * Synchronized so that increments from the calling thread and decrements from response
         * handling do not lose updates.
         */
        synchronized void updateCounter(int increment) {
            m_runningCounter = m_runningCounter + increment;
        }

        /**
         * Use clusterMemberService to get a list of all the nodes, then run the
         * test on each of them.
         * 
         * @param test
         * @throws TeamRepositoryException
         */
        public void execute(IDiagnostic test, String id, IProgressMonitor monitor) throws TeamRepositoryException {
            // Stored so getOriginalQueryString can add it to each redirected request.
            m_testId = id;
            ClusterMemberDTO[] nodes = m_clusterMemberService.getClusterMembers();
            for (int i = 0; i < nodes.length; i++) {
                m_currentNode = nodes[i];
                String nodeId = m_currentNode.getHumanReadableNodeId();
                // A node whose readable id matches the local node id runs the test in this thread;
                // all other nodes are reached by redirect.
                if (nodeId.equals(m_clusterMemberService.getNodeId())) {
                    //Execute Locally
                    try {
                        // A failure here is logged with the test id and the loop goes on to the
                        // remaining nodes.
                        test.execute(monitor);
                    } catch (TeamRepositoryException e) {
                        String pattern = Messages.getServerString(NLS_ERROR_DURING_DIAGNOSTIC_EXECUTION);
                        String message = NLS.bind(pattern, id);
                        getLog().error(message, e);
                    }
                } else {
                    // The count goes up before the redirect so that a fast response cannot bring
                    // it below zero first; when no redirect took place the increment is taken
                    // back.
                    this.updateCounter(1);
                    if (!isRedirectedToAnotherClusterNode()) {
                        this.updateCounter(-1);
                    }
                }
            }

            // Polls every 100 ms until each redirected node's response has lowered the count to
            // zero.
            while (m_runningCounter > 0) {
                try {
                    Thread.sleep(100l);
                } catch (InterruptedException e) {
                }
            }
            // Leaves the counter at zero for the next call to execute.
            m_runningCounter = 0;
        }

        @Override
        protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
            // Balances the increment made before the redirect, which lets execute stop waiting.
            this.updateCounter(-1);
            // The response body is read and dropped; only the fact that the remote run finished is
            // used.
            EntityUtils.consume(response.getEntity());
        }

        @Override
        protected String getOriginalQueryString() {
            // For test id "abc" this gives "id=abc".
            return new StringBuilder("id=").append(m_testId).toString();
        }

        @Override
        protected String getOriginalURI() {
            // The remote node is asked for a new diagnostic result through this REST path.
            return "/jazz/service/com.ibm.team.repository.service.internal.diagnostic.IDiagnosticRestService/newDiagnosticResultOnNode";
        }

        @Override
        protected String getRequestedNodeAddress() throws TeamRepositoryException {
            // The target is the node chosen in the current loop iteration of execute.
            return m_currentNode.getUrl();
        }

        @Override
        public String getMethodName() {
            return "getNewDiagnosticResultOnNode";
        }

    }

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

        // A request that fails the CSRF check gets the content warning page instead of the zip.
        if (couldBeCSRFAttack(request)) {
            SecurityHelper.showContentWarningDialog(request, response);
            return;
        }
        // The CSRF flag is turned off only while the permission is checked, and the finally block
        // puts the earlier value back on every path.
        Boolean previousCSRFValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
            this.getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
        } catch (PermissionDeniedException e) {
            // Callers who are not JazzAdmins get 403 and nothing is run.
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            return;
        } finally {
            SecurityHelper.setCouldBeSCRFAttack(previousCSRFValue);
        }
        try {
            // Test failures are only logged, so the zip is still built from whatever results
            // exist.
            runInvisibleTests();
        } catch (TeamServiceRegistryException e) {
            String message = Messages.getServerString(NLS_ERROR_FINDING_DIAGNOSTIC_DESCRIPTIONS);
            getLog().error(message, e);
        } catch (ServiceNotAvailableException snae) {
            String message = Messages.getServerString(NLS_ERROR_SERVICE_NOT_AVAILABLE);
            getLog().error(message, snae);
        }
        File responseTempFile = null;
        try {
            responseTempFile = buildResponseInTempFile();
        } catch (TeamRepositoryException e) {
            getLog().debug(ERROR_GETTING_DIAGNOSTICS_RESULTS, e);
            // Either build failure gives a 500 with the exception message; buildResponseInTempFile
            // has already deleted its temp file.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        } catch (IOException e) {
            getLog().debug(ERROR_GETTING_DIAGNOSTICS_RESULTS, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        }
        try {
            // Headers are set before the output stream is fetched and written, since they cannot
            // change once the body has started.
            response.setHeader(DISPOSITION_HEADER, DISPOSITION_ATTATCHMENT);
            response.setContentType("application/octet-stream"); //$NON-NLS-1$
            OutputStream responseStream = response.getOutputStream();
            readFileIntoStream(responseTempFile, responseStream);
            responseStream.flush();
        } finally {
            // The temp zip is deleted even if copying to the client fails.
            responseTempFile.delete();
        }
    }

    private void runInvisibleTests() throws TeamServiceRegistryException, ServiceNotAvailableException {
        // Only descriptors that are not visible are run here.
        DiagnosticDescriptor[] descriptions = DiagnosticRegistry.INSTANCE.getAllDiagnosticDescriptions();
        for (DiagnosticDescriptor description : descriptions) {
            if (!description.isVisible()) {
                String id = description.getId();
                IDiagnostic test = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
                IProgressMonitor monitor = new NullProgressMonitor();
                // A new executor is made for each such test; if its constructor throws
                // ServiceNotAvailableException, the loop stops and the remaining tests do not run.
                NodeScopedTestExecutor nste = new NodeScopedTestExecutor();
                try {
                    // Node-scoped diagnostics run on every cluster member; any other policy runs
                    // once, in this thread.
                    if (description.getClusterPolicy().equals(DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE)) {
                        nste.execute(test, id, monitor);
                    } else {
                        test.execute(monitor);
                    }
                } catch (TeamRepositoryException e) {
                    // A failing test is logged with its id and the loop goes on.
                    String pattern = Messages.getServerString(NLS_ERROR_DURING_DIAGNOSTIC_EXECUTION);
                    String message = NLS.bind(pattern, id);
                    getLog().error(message, e);
                }
			}
		}
	}

	private boolean couldBeCSRFAttack(HttpServletRequest request) {
		// When SecurityHelper reports no CSRF risk for this request, no token is needed.
		if (!SecurityHelper.couldBeCSRFAttack())
			return false;
		String csrfParameter = request.getParameter(CSRF_PARAMETER_NAME);
        // Example: with session id "ABCDE12345", S="12345" passes, S="2345" is too short, and
        // S="99999" does not match the end.
        if (csrfParameter == null || csrfParameter.length() < REQUIRED_CSRF_LENGTH) {
            return true;
        } else {
            // Fetch the JSESSIONID and compare some character stuff at the end to see if
            // we should display the page or not.
            String jsessionId = request.getSession().getId();
            if (!jsessionId.endsWith(csrfParameter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Build response zip into a temp file, on success. It is up to the caller to
     * delete the temp file (and catch any error). On failure, the temp file has
     * already been deleted.
     * 
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private File buildResponseInTempFile() throws TeamRepositoryException, IOException {
        // The file is opened and closed here; on success the caller owns and deletes it.
        File responseTempFile = createTempFile("DiagnosticRestService_buildResponseInTempFile", "zip"); //$NON-NLS-1$ //$NON-NLS-2$
        FileOutputStream st = new FileOutputStream(responseTempFile);
        try {
            try {
                createResponseZipFile(st);
            } finally {
                // The stream is closed before the file is returned, so the zip is complete on
                // disk.
                st.close();
            }
            return responseTempFile;
        } catch (TeamRepositoryException e) {
            // On either checked failure the half-written file is removed before the exception is
            // passed on.
            responseTempFile.delete();
            throw e;
        } catch (IOException e) {
            responseTempFile.delete();
            throw e;
        }
    }

    /**
     * Creates a zip file for the results asset. The file begins with with a
     * metadata text file, then contains additional zip entries for each diagnostic.
     * 
     * @throws TeamRepositoryException
     * @throws IOException
     */
    private void createResponseZipFile(FileOutputStream fileOutputStream) throws TeamRepositoryException, IOException {
        // The results are fetched once and used for both the metadata and the content entries, so
        // the two stay consistent.
        List<DiagnosticTestResultItem> results = getDiagnosticResultService().getAllResults();
        ZipOutputStream zipStream = new ZipOutputStream(fileOutputStream);
        File metadataFile = createMetadataFile(results);
        try {
            // Written first so metadata.txt is the first entry in the zip, stamped with the
            // current time.
            readFileIntoZipStream(metadataFile, zipStream, "metadata.txt", new Date().getTime()); //$NON-NLS-1$
        } finally {
            // The metadata temp file is only needed until it has been copied into the zip.
            metadataFile.delete();
        }
        try {
            for (DiagnosticTestResultItem result : results) {
                String id = result.getTestId();
                DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id);
                // Results with no registered descriptor are skipped, the same rule
                // createMetadataFile uses.
                if (desc == null) continue;

                writeDetailedOutput(result, zipStream);
            }
        } finally {
            // Closing the zip stream writes the central directory and also closes the file stream
            // passed in.
            zipStream.close();
        }
    }

    /**
     * Create a file to hold the metadata from the results, returns the file.
     * 
     * @throws IOException
     */
    private File createMetadataFile(List<DiagnosticTestResultItem> results) throws IOException {
        // The caller copies this file into the zip and then deletes it.
        File f = createTempFile("DiagnosticRestService_createMetadataFile", "txt"); //$NON-NLS-1$ //$NON-NLS-2$
        FileOutputStream st = new FileOutputStream(f);
        try {
            writeMetadataFileHeader(st);
            for (DiagnosticTestResultItem result : results) {
                String id = result.getTestId();
                DiagnosticDescriptor desc = DiagnosticRegistry.INSTANCE.getDescriptionForId(id);
                if (desc == null) continue;

                write(LINE_SEPARATOR + "-----------------------------------------" + LINE_SEPARATOR, st); //$NON-NLS-1$
                write(desc.getTitle(), st);
                write(LINE_SEPARATOR, st);
                write(desc.getDescription(), st);
                write(LINE_SEPARATOR, st);

                Timestamp executionTime = result.getExecutionTime();
                // Formatted with the server's default locale and time zone.
                String dateString = DateFormat.getDateTimeInstance().format(executionTime);
                write(NLS.bind(EXECUTED_AT_STRING, dateString), st);

                String nodeId = result.getNodeId();
                // The node line appears only for results that record a node.
                if (nodeId != null) {
                	write(NLS.bind(WHICH_NODE_STRING, nodeId), st);
                }

                String status = result.getStatus();
                write(NLS.bind(OVERALL_STATUS_STRING, status), st);

                String longStatusDescription = result.getLongStatusDescription();
                // The long description is optional; when it is absent the section ends after the
                // status line.
                if (longStatusDescription != null) {
                	write(longStatusDescription, st);    
                	write(LINE_SEPARATOR, st);                    
                }
            }
            // The finally block closes the stream before the file reaches the caller.
            return f;
        } finally {
            st.close();
        }
    }

    private void writeMetadataFileHeader(FileOutputStream st) throws IOException {
        IServerDescriptionService serverDescriptionService = getServerDescriptionService();
        write("Public URI: ", st); //$NON-NLS-1$
        String publicUriRoot = serverDescriptionService.getPublicUriRoot();
        // A missing public URI is written as the text "null".
        if (publicUriRoot == null) {
            publicUriRoot = "null"; //$NON-NLS-1$
        }
        write(publicUriRoot, st);
        write(LINE_SEPARATOR, st);

        write("Server version: ", st); //$NON-NLS-1$
        write(ProductRegistry.getProductVersion(), st);
        write(LINE_SEPARATOR, st);

        write("Build id: ", st); //$NON-NLS-1$
        write(ProductRegistry.getBuildId(), st);
        write(LINE_SEPARATOR, st);

        long startTime = RepoServiceBundleActivator.getStartTime();
        // Uptime is in milliseconds: a start time of 1000 and a current time of 61000 give 60000.
        long uptime = System.currentTimeMillis() - startTime;
        write("Uptime: ", st); //$NON-NLS-1$
        write(Long.toString(uptime), st);
        write(LINE_SEPARATOR + "=========================================" + LINE_SEPARATOR, st); //$NON-NLS-1$
    }

    private void write(String st, OutputStream outputStream) throws IOException {
        // All metadata text is encoded as UTF-8 whatever the platform default.
        outputStream.write(st.getBytes("UTF-8")); //$NON-NLS-1$
    }

    /**
     * This method adds an entry to the diagnostic zip storage device. If the
     * diagnostic result does not have stored content, this methods just returns,
     * after it doesn't have to add anything.
     * 
     * @param testResult
     * @param zip
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void writeDetailedOutput(DiagnosticTestResultItem testResult, ZipOutputStream zip) throws IOException,
            TeamRepositoryException {
        IContent serviceFileOutput = testResult.getServiceFileOutput();
        if (serviceFileOutput != null) {
            // A node id adds a prefix, so node "n1", test "t" and extension "log" give the entry
            // name "n1_t.log". This keeps results from different nodes for the same test apart.
            String nodeId = testResult.getNodeId();
            String zipEntryPrefix;
            if (nodeId == null) {
                zipEntryPrefix = ""; //$NON-NLS-1$
            } else {
                zipEntryPrefix = new StringBuilder(nodeId).append("_").toString(); //$NON-NLS-1$
            }
            String zipEntryBaseName = testResult.getTestId();
            String zipEntryExtension = getZipEntryExtension(testResult);
            String zipEntryName = zipEntryBaseName;
            if (zipEntryExtension != null) {
                zipEntryName = new StringBuilder(zipEntryPrefix).append(zipEntryName).append(".").append(zipEntryExtension).toString(); //$NON-NLS-1$
            }
            // The entry's timestamp is the test's execution time, not the time the zip was built.
            long zipEntryTime = testResult.getExecutionTime().getTime();
            appendContent(serviceFileOutput, zip, zipEntryName, zipEntryTime);
        }
    }

    /**
     * Gets the expected extension for a zip entry name.
     * 
     * @param testResult
     * @throws TeamRepositoryException
     */
    private String getZipEntryExtension(DiagnosticTestResultItem testResult) throws TeamRepositoryException {
        String id = testResult.getTestId();
        IDiagnostic diagnostic;
        try {
            // The registry's exception is wrapped so callers handle a single exception type.
            diagnostic = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }
        // An id with no registered diagnostic has no extension.
        if (diagnostic == null) {
            return null;
        }
        return diagnostic.getServiceFileExtension();
    }

    /**
     * Pipe the data from the serviceFileContent to the zip stream.
     * 
     * @param serviceFileContent
     * @param zip
     * @param zipEntryName
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void appendContent(IContent serviceFileContent, ZipOutputStream zip, String zipEntryName, long zipEntryTime)
            throws IOException, TeamRepositoryException {
        // The content UUID is added to the prefix, which makes the staged file easy to trace;
        // File.createTempFile already makes the name unique.
        File contentTempFile = createTempFile("DiagnosticRestService_appendContent" //$NON-NLS-1$
                + serviceFileContent.getContentId().getUuidValue(), null);
        try {
            OutputStream st = new BufferedOutputStream(new FileOutputStream(contentTempFile));
            // The content is written to local disk first because readFileIntoZipStream needs a
            // file whose length is known.
            getContentService().retrieveContent(serviceFileContent, st); // Retrieve the streamed content and write to a temp file
            readFileIntoZipStream(contentTempFile, zip, zipEntryName, zipEntryTime);
        } finally {
            // The staged file is removed whether or not the copy succeeded.
            contentTempFile.delete();
        }
    }

    /**
     * Create and return a temporary file.
     * 
     * @param prefix
     * @param suffix
     * @throws IOException
     */
    private File createTempFile(String prefix, String suffix) throws IOException {
        // A null suffix makes File.createTempFile use ".tmp"; the file is placed in the default
        // temp directory.
        File tempFile = File.createTempFile(prefix, suffix);
        return tempFile;
    }

    /**
     * Read the given file into the given output stream.
     * 
     * @param inFile
     *            File to read.
     * @param out
     *            OutputStream to write to.
     */
    private void readFileIntoStream(File inFile, OutputStream out) throws IOException {
        // The length is read once and bounds the copy.
        long length = inFile.length();
        WritableByteChannel outChannel = Channels.newChannel(out);
        FileInputStream in = new FileInputStream(inFile);
        try {
            FileChannel inputChannel = in.getChannel();
            try {
                long bytesCopied = 0;
                while (bytesCopied < length) {
                    // transferTo can move fewer bytes than asked, so the loop resumes from the
                    // running offset until the whole length is sent.
                    bytesCopied += inputChannel.transferTo(bytesCopied, length - bytesCopied, outChannel);
                }
            } finally {
                // Only the input side is closed; the wrapping output channel is left open, so the
                // response stream stays open for the caller's flush.
                inputChannel.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Read the given file into the given zip stream as a new entry.
     * 
     * @param inFile
     *            File to read.
     * @param zip
     *            OutputStream to write to.
     */
    private void readFileIntoZipStream(File inFile, ZipOutputStream zip, String zipEntryName, long time)
            throws IOException {
        long length = inFile.length();
        ZipEntry entry = new ZipEntry(zipEntryName);

        // DEFLATED compresses the entry; the declared size is the uncompressed length, which
        // closeEntry checks against the bytes actually written.
        entry.setTime(time);
        entry.setMethod(ZipEntry.DEFLATED);
        entry.setSize(length);

        // putNextEntry must come before any data is written, and closeEntry in the finally block
        // ends the entry so the next one can start.
        zip.putNextEntry(entry);
        try {
            WritableByteChannel zipChannel = Channels.newChannel(zip);
            FileInputStream input = new FileInputStream(inFile);
            try {
                FileChannel inputChannel = input.getChannel();
                try {
                    long bytesCopied = 0;
                    while (bytesCopied < length) {
                        // Same partial-transfer loop as readFileIntoStream. The zip channel is not
                        // closed, because that would close the whole zip stream.
                        bytesCopied += inputChannel.transferTo(bytesCopied, length - bytesCopied, zipChannel);
                    }
                } finally {
                    inputChannel.close();
                }
            } finally {
                input.close();
            }
        } finally {
            zip.closeEntry();
        }
    }

    private IContentService getContentService() {
        // The service lookups below take no arguments and are made on each call, not cached.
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

}
