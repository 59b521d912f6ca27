/*
 * Runs one BackupTask directly, without the scheduler, against a freshly indexed TDB store. Setup
 * indexes the TrsValid1 feed with BaseIndex on a one-thread executor and waits for it, so the
 * store holds 20 graphs before the test starts. The test submits the backup to the same executor,
 * with BasicCoordinator standing in for the indexer. It then checks the status the task wrote to
 * the metric store and the layout of the single backup directory it created. The copied index is
 * reopened to confirm that it also holds 20 graphs.
 */
package com.ibm.team.jis.lqe.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jis.lqe.acp.BasicAcpChallengePolicy;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.AbstractConfigTest;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.tdb.DatasetProviderFactory;
import com.ibm.team.jis.lqe.espresso.tasks.BaseIndex;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.client.LQEHttpClientFactory;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskController;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackupTaskTests extends AbstractConfigTest {

  private final static String TrsValid1 = TestUtils.getMochaUrl("/TrsValid1");

  private IDatasetProvider tdbProvider;
  private IDatasetProvider tdbProvider2;
  private ThreadPoolExecutor executor;
  private File copyDir;
  private BasicConfigBackupRestoreAdvisor advisor;

  @Before
  public void setup() throws Exception {
    this.tdbProvider = null;
    this.tdbProvider2 = null;
    this.copyDir = null;
    this.executor = null;

    final ITRSDescription trsDescription = new BasicTRSDescription(TrsValid1);
    final ITRSState trsState = new BasicTRSState(TrsValid1);

    trsDescription.setLabel("TrsValid1");

    // The asserts below read skipped resources and errors back from this same state once BaseIndex
    // has run.
    trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

    final HttpClient httpClient = LQEHttpClientFactory.createSharedHttpClient(null);
    final IHttpContextFactory httpContextFactory = BasicHttpContextFactory.getInstance();
    final ITaskController controller = new TaskController();
    tdbProvider = WriterUtils.createTDB();

    BaseIndex task = new BaseIndex(trsDescription, trsState, tdbProvider, httpClient, httpContextFactory, controller);
    // One core thread, one maximum thread and an unbounded queue run tasks strictly one at a time;
    // the same pool runs the backup in the test and is stopped in tearDown.
    executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    // get() blocks until indexing finishes and rethrows any failure as ExecutionException, so
    // setup fails instead of the test backing up a half-built store.
    executor.submit(task).get();

    // 20 graphs is the baseline that the reopened backup must match.
    assertEquals(20, tdbProvider.getDatasetMetrics().getGraphCount());
    assertEquals(0, trsState.getSkippedResources().size());
    assertEquals(0, trsState.getMemberErrors().size());
    assertEquals(null, trsState.getBaseNonMemberError());

    final File configDir = TestUtils.getTestTempDir();
    // A UUID-named directory keeps this run's backup apart from anything else in the temp dir.
    copyDir = new File(configDir, UUID.randomUUID().toString());
    copyDir.mkdir();
    advisor = new BasicConfigBackupRestoreAdvisor();
    // The advisor is set up with dbconfig from the base class, and the test later validates the
    // exported metadata against this same advisor.
    ConfigBackupTests.setupAdvisor(dbconfig, advisor);

  }

  @After
  public void tearDown() throws Exception {
    // Deletes the source store and any reopened backup copy, then stops the executor.
    if (tdbProvider != null) {
      WriterUtils.deleteTDB(tdbProvider);
    }
    if (tdbProvider2 != null) {
      WriterUtils.deleteTDB(tdbProvider2);
    }
    if (executor != null) {
      executor.shutdownNow();
    }
  }

  @SuppressWarnings("nls")
  private String getStatusFromMetric(Object object) throws IOException {
    assertNotNull(object);
    final JSONObject metricJson = JSONObject.parse(new StringReader((String) object));
    final Object status = metricJson.get("status");
    assertNotNull(status);
    return (String) status;
  }

  @Test
  public void BackupTrsValid1() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException, ExecutionException {

    final ITaskController controller = new TaskController();
    final MetricsStoreForBackupTests store = new MetricsStoreForBackupTests();
    // BasicCoordinator only flips a flag, so the backup runs without stopping any real indexer.
    final BackupTask backupTask = new BackupTask(controller,
                                                 copyDir.getCanonicalPath(),
                                                 new BasicCoordinator(),
                                                 tdbProvider,
                                                 advisor,
                                                 store);
    final Future<?> future = executor.submit(backupTask);
    // Waiting on the future means the metric and files checked below are complete; a failure
    // inside the task surfaces here as ExecutionException.
    future.get();

    assertEquals("success", getStatusFromMetric(store.getMetric(null))); //$NON-NLS-1$
    final File[] files = copyDir.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
    // Exactly one directory is expected, the single backup this task made.
    assertEquals(1, files.length);
    final File backup = files[0];
    assertTrue(backup.exists());
    assertTrue(backup.isDirectory());

    final File metaDir = new File(backup, "metadata");
    assertTrue(metaDir.exists());
    assertTrue(metaDir.isDirectory());
    ConfigBackupTests.validateExport(metaDir, "config_manifest.json", null, advisor);

    final File tdbDir = new File(backup, "indexTdb");
    assertTrue(tdbDir.exists());
    final File textDir = new File(backup, "textIndex");
    assertTrue(textDir.exists());
    // The copy is opened from its own indexTdb and textIndex directories and must hold the same 20
    // graphs as the source; tearDown deletes it through tdbProvider2.
    tdbProvider2 = DatasetProviderFactory.createTdbProvider(tdbDir.getCanonicalPath(), textDir.getCanonicalPath(), null,
                                                            BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
    tdbProvider2.open();
    assertEquals(20, tdbProvider2.getDatasetMetrics().getGraphCount());
    // BackupUtils must be able to read a date back from the backup directory.
    final Date date = BackupUtils.getBackupDate(backup);
    assertNotNull(date);
  }

}
