package com.ibm.team.jis.lqe.espresso.tasks;

import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.metrics.ChangeLogTaskMetrics;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeKind;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;
import com.ibm.team.jis.lqe.espresso.trsparser.NeedsInitialIndexException;
import com.ibm.team.jis.lqe.espresso.trsparser.TruncatedChangeLogException;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;
import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskController;

import java.io.IOException;
import java.math.BigInteger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test the ChangeLogTask.
 */
@SuppressWarnings({ "synthetic-access", "static-method" })
public class ChangeLogTaskTests
{
    // Each test path selects a separately scripted TRS feed. The graph, commit and skip counts
    // asserted below depend on what that path serves.
    private static final String TrsValid1 = TestUtils.getMochaUrl("/TrsValid1"); //$NON-NLS-1$
    private static final String TrsResource404 = TestUtils.getMochaUrl("/TrsResource404"); //$NON-NLS-1$
    private static final String TrsResource401OnlyCL = TestUtils.getMochaUrl("/TrsResource401OnlyCL"); //$NON-NLS-1$
    

    // Exceptions from directory cleanup are swallowed so that a cleanup failure cannot replace the
    // test's own pass or fail result.
    @After
    public void cleanup() {
        try {
            WriterUtils.cleanupDirectory();
        } catch (Exception e) {
            // Ignore.
        }
    }
    
    
    /**
     * Test ChangeLogTask against a simple TRS.
     * Does a baseline ERS and then follows it with a ChangeLog traversal.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    @SuppressWarnings("boxing")
    public void ChangeLogTrsValid1() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
        // Create a TRS description for the test.
        ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid1);

        // Create a TRS state for the test.
        ITRSState trsStatus = new BasicTRSState(TrsValid1);
        // BaseIndex and ChangeLogTask share this one state object, so whatever the baseline
        // records here is what the change log task resumes from.
        trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Create support objects.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        ITaskController controller = new TaskController();

        // Create a temporary TDB provider to use for the test.
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        
        // Do the baseline.
        BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        // With one thread and an unbounded queue, submitted tasks run strictly one after another
        // in submission order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Blocking on get() makes the baseline finish before the change log task is submitted. A
        // baseline failure surfaces here as an ExecutionException and fails the test.
        executor.submit(task).get();

        // Validate baseline.
        Assert.assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getBaseNonMemberError());
        
        // Do the ChangeLog iteration.
        ChangeLogTask changeLogTask = new ChangeLogTask(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        Future<ChangeLogTaskMetrics> changeLogFuture = executor.submit(changeLogTask);
        ChangeLogTaskMetrics metrics = changeLogFuture.get();

        // Validate iterate.
        Assert.assertTrue(metrics.getCommitted() >= 10 - 1);
        // 20 baseline graphs plus the 10 changes gives 30. Allowing one fewer makes the floor 29.
        Assert.assertTrue(tdbProvider.getDatasetMetrics().getGraphCount() >= 30 - 1);
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, metrics.getSkippedCount());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getChangeLogNonMemberError());

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }
    
    
    /**
     * Test ChangeLogTask pause/resume against a simple TRS.
     * Does a baseline ERS and then follows it with a ChangeLog traversal with a pause/resume in the middle.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    @SuppressWarnings("boxing")
    public void ChangeLogTrsValid1PauseResume() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
        // Create a TRS description for the test.
        ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid1);

        // Create a TRS state for the test.
        ITRSState trsStatus = new BasicTRSState(TrsValid1);
        trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Create support objects.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        ITaskController controller = new TaskController();

        // Create a temporary TDB provider to use for the test.
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        
        // Do the baseline.
        BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.submit(task).get();

        // Validate baseline.
        Assert.assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertEquals(null, trsStatus.getBaseNonMemberError());
        
        // Do the ChangeLog iteration.
        ChangeLogTask changeLogTask = new ChangeLogTask(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        Future<ChangeLogTaskMetrics> changeLogFuture = executor.submit(changeLogTask);
        // The pause is requested right after submit, so the task may not have started yet. In that
        // case the snapshot below can be zero.
        controller.pause();
        long count = changeLogTask.getMetrics().getCommitted();
        Thread.sleep(5000);
        // No commits may happen during the 5 second pause. This equality is the only check that
        // pausing stops progress.
        Assert.assertTrue(changeLogTask.getMetrics().getCommitted() == count);
        // Resume must come before waiting on the future, or get() would wait on a paused task.
        controller.resume();
        ChangeLogTaskMetrics metrics = changeLogFuture.get();

        // Validate iterate.
        Assert.assertTrue(metrics.getCommitted() >= 10 - 1);
        Assert.assertTrue(tdbProvider.getDatasetMetrics().getGraphCount() >= 30 - 1);
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getChangeLogNonMemberError());

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }

    /**
     * Test ChangeLogTask when a TRS has no changelog.
     * Absence of a ChangeLog is modeled by setting last processed changelog entry to null.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    public void ChangeLogNeedsInitialIndexing() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
        // Create a TRS description for the test.
        ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid1);

        // Create a TRS state for the test.
        ITRSState trsStatus = new BasicTRSState(TrsValid1);
        trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Create support objects.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        ITaskController controller = new TaskController();

        // Create a temporary TDB provider to use for the test.
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        
        // Do the baseline.
        BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.submit(task).get();

        // Validate baseline.
        Assert.assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getBaseNonMemberError());

        // Clear the last processed change log entry.
        ChangeLogEntry lastProcessed = null;
        // A null last-processed entry leaves the task no point to continue from, so it must ask
        // for a fresh initial index instead of iterating.
        trsStatus.setLastProcessed(lastProcessed);
        
        // Do the ChangeLog iteration.
        ChangeLogTask changeLogTask = new ChangeLogTask(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        Future<ChangeLogTaskMetrics> changeLogFuture = executor.submit(changeLogTask);
        
        // Validate iterate.
        Exception ex = null;
        // A failure inside the task reaches the caller wrapped in ExecutionException, and the real
        // reason is its cause. Any other exception type propagates and fails the test.
        try {
            changeLogFuture.get();
        } catch (ExecutionException e) {
            ex = e;
        }
        // If the task returned normally, ex stays null and this assertion fails.
        Assert.assertNotNull(ex);
        Assert.assertTrue(ex.getCause() instanceof NeedsInitialIndexException);
        // The failure must also be written to the shared state, not only thrown.
        Assert.assertNotNull(trsStatus.getChangeLogNonMemberError());

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }
    
    /**
     * Test ChangeLogTask when a TRS has truncated changelog.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    public void ChangeLogTruncated() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
        // Create a TRS description for the test.
        ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid1);

        // Create a TRS state for the test.
        ITRSState trsStatus = new BasicTRSState(TrsValid1);
        trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Create support objects.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        ITaskController controller = new TaskController();

        // Create a temporary TDB provider to use for the test.
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        
        // Do the baseline.
        BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.submit(task).get();

        // Validate baseline.
        Assert.assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getBaseNonMemberError());

        // Simulate that the TRS change log has been truncated.
        ChangeLogEntry lastProcessed = ChangeLogEntry.create(ChangeKind.CREATION, TrsValid1 + "/resources/15", BigInteger.valueOf(15), TrsValid1 + "/events/15"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$  //$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$
        trsStatus.setLastProcessed(lastProcessed);
        
        // Do the ChangeLog iteration.
        ChangeLogTask changeLogTask = new ChangeLogTask(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        Future<ChangeLogTaskMetrics> changeLogFuture = executor.submit(changeLogTask);
        
        // Validate iterate.
        Exception ex = null;
        try {
            changeLogFuture.get();
        } catch (ExecutionException e) {
            ex = e;
        }
        Assert.assertNotNull(ex);
        Assert.assertTrue(ex.getCause() instanceof TruncatedChangeLogException);
        Assert.assertNotNull(trsStatus.getChangeLogNonMemberError());

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }    

    
    /**
     * Test ChangeLogTask against a simple TRS that has 404 errors on resource requests.
     * Does a baseline ERS and then follows it with a ChangeLog traversal.
     * The ChangeLog processing is expected to report 5 skipped resources and process the remaining changing resources.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    @SuppressWarnings("boxing")
    public void ChangeLogTrsResource404() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
        // Create a TRS description for the test.
        ITRSDescription trsDescriptor = new BasicTRSDescription(TrsResource404);
        // With skip-all on, resources that answer 404 are recorded as skipped and processing
        // continues instead of failing.
        trsDescriptor.setSkipAll(true);

        // Create a TRS state for the test.
        ITRSState trsStatus = new BasicTRSState(TrsResource404);
        trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // Create support objects.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        ITaskController controller = new TaskController();

        // Create a temporary TDB provider to use for the test.
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        
        // Do the baseline.
        BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.submit(task).get();

        // Do the ChangeLog iteration.
        ChangeLogTask changeLogTask = new ChangeLogTask(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        Future<ChangeLogTaskMetrics> changeLogFuture = executor.submit(changeLogTask);
        ChangeLogTaskMetrics metrics = changeLogFuture.get();

        // Validate iterate.
        Assert.assertTrue(metrics.getCommitted() >= 12 - 5);
        Assert.assertEquals(5, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getChangeLogNonMemberError());

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }
    
    /**
     * Test ChangeLogTask against a simple TRS that has 401 errors on resource requests.
     * Does a baseline ERS and then follows it with a ChangeLog traversal.
     * The ChangeLog processing is expected to fail with 401.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    @SuppressWarnings("boxing")
    public void ChangeLogTrsResource401OnlyCL() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
        // Create a TRS description for the test.
        ITRSDescription trsDescriptor = new BasicTRSDescription(TrsResource401OnlyCL);

        // Create a TRS state for the test.
        ITRSState trsStatus = new BasicTRSState(TrsResource401OnlyCL);
        trsStatus.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        trsDescriptor.setMaxThreadsBase(4);

        // Create support objects.
        HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
        IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
        ITaskController controller = new TaskController();

        // Create a temporary TDB provider to use for the test.
        IDatasetProvider tdbProvider = WriterUtils.createTDB();
        
        // Do the baseline.
        BaseIndex task = new BaseIndex(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.submit(task).get();

        // Do the ChangeLog iteration.
        ChangeLogTask changeLogTask = new ChangeLogTask(trsDescriptor, trsStatus, tdbProvider, httpClient, httpContextFactory, controller);
        // Skip-all is left unset here, unlike the 404 test, and the change log run is expected to
        // fail outright.
        Future<ChangeLogTaskMetrics> changeLogFuture = executor.submit(changeLogTask);

        // Validate iterate.
        Exception ex = null;
        try {
            changeLogFuture.get();
        } catch (ExecutionException e) {
            ex = e;
        }
        Assert.assertNotNull(ex);
        // The cause chain is checked one level at a time, and each cast runs only after instanceof
        // has confirmed its type. The expected chain is MemberException, then FetchException, then
        // HttpUnauthorizedException.
        Assert.assertTrue(ex.getCause() instanceof MemberException);
        MemberException e = (MemberException) ex.getCause();
        Assert.assertTrue(e.getCause() instanceof FetchException);
        FetchException e2 = (FetchException) e.getCause();
        Assert.assertTrue(e2.getCause() instanceof HttpUnauthorizedException);
        
        // At least one member error must be recorded. The exact number is not fixed.
        Assert.assertTrue(trsStatus.getMemberErrors().size() >= 1);

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }    
}
