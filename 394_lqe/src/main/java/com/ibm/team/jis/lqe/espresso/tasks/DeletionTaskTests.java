package com.ibm.team.jis.lqe.espresso.tasks;

import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.metrics.DeletionTaskMetrics;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskController;

import java.io.IOException;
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
 * Test the DeletionTask.
 */
@SuppressWarnings({ "synthetic-access", "static-method" })
public class DeletionTaskTests
{
    // TrsValid2 serves a larger member set (170 graphs after baseline), so deletion has to span
    // several batches and queries.
    private static final String TrsValid1 = TestUtils.getMochaUrl("/TrsValid1"); //$NON-NLS-1$
    private static final String TrsValid2 = TestUtils.getMochaUrl("/TrsValid2"); //$NON-NLS-1$
    

    // Cleanup errors are ignored so they cannot mask the outcome of the test.
    @After
    public void cleanup() {
        try {
            WriterUtils.cleanupDirectory();
        } catch (Exception e) {
            // Ignore.
        }
    }
    
    
    /**
     * Test DeletionTask against a simple TRS.
     * Does a baseline ERS and then follows it with a Deletion.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    @SuppressWarnings("boxing")
    public void DeletionTaskTestTrsValid1() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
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
        // A single worker thread runs the baseline and the deletion in submission order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.submit(task).get();

        // Validate baseline.
        Assert.assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertEquals(null, trsStatus.getBaseNonMemberError());
        
        // Do the Deletion.
        DeletionTask delete = new DeletionTask(trsDescriptor, trsStatus, tdbProvider, controller);
        Future<DeletionTaskMetrics> deleteFuture = executor.submit(delete);
        DeletionTaskMetrics metrics = deleteFuture.get();

        // Validate deletion.
        Assert.assertEquals(20, metrics.getDeletedCount());
        Assert.assertEquals(0, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getDeleteProcessingError());

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }
    
    /**
     * Test DeletionTask against TRS with a large number of members.
     * Does a baseline ERS and then follows it with a Deletion.
     * Forces a small batch size and query limit.
     * 
     * @throws ClientProtocolException
     * @throws IOException
     * @throws InterruptedException
     * @throws DatasetProviderException
     * @throws ExecutionException 
     */
    @Test
    @SuppressWarnings("boxing")
    public void DeletionTaskTestQueryLimit() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {
        // Create a TRS description for the test.
        ITRSDescription trsDescriptor = new BasicTRSDescription(TrsValid2);

        // Create a TRS state for the test.
        ITRSState trsStatus = new BasicTRSState(TrsValid2);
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
        Assert.assertEquals(170, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getBaseNonMemberError());
        
        // Use a small batch size and query limit.
        DeletionTask delete = new DeletionTask(trsDescriptor, trsStatus, tdbProvider, controller);
        // With 170 graphs, a query limit of 25 needs at least 7 query rounds (170 / 25 = 6.8), and
        // batches of 10 split each round further. This exercises repeating the query until nothing
        // is left.
        delete.setBatchSize(10);
        delete.setQueryLimit(25);
        
        // Do the Deletion.
        Future<DeletionTaskMetrics> deleteFuture = executor.submit(delete);
        // Only the end state is asserted: an empty dataset and no skipped resources or member
        // errors.
        deleteFuture.get();  // don't care about metrics

        // Validate deletion.
        Assert.assertEquals(0, tdbProvider.getDatasetMetrics().getGraphCount());
        Assert.assertEquals(0, trsStatus.getSkippedResources().size());
        Assert.assertEquals(0, trsStatus.getMemberErrors().size());
        Assert.assertNull(trsStatus.getBaseNonMemberError());

        // Cleanup.
        WriterUtils.deleteTDB(tdbProvider);
    }

}
