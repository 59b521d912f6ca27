/*
 * Tests MaintenanceScheduler end to end against a running indexer. Setup builds a TDB store,
 * starts a BasicIndexerCoordinator over it, waits until the store holds 40 graphs, and only then
 * wraps coordinator, store, advisor and a metric store in a scheduler. Each test sets a backup
 * time relative to now, starts the scheduler and hands it a config. It then either waits for the
 * backup to run or checks that nothing was written. Results are read from the JSON status a backup
 * posts to the metric store and from the backup directory, which is reopened as a TDB store and
 * must hold the same 40 graphs. Tests that wait sleep two real minutes, so the class is slow.
 */
package com.ibm.team.jis.lqe.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jis.lqe.acp.BasicAcpChallengePolicy;
import com.ibm.team.jis.lqe.config.IBackupConfig;
import com.ibm.team.jis.lqe.config.IDataSources;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.impl.AbstractConfigTest;
import com.ibm.team.jis.lqe.config.impl.BasicBackupConfig;
import com.ibm.team.jis.lqe.config.impl.BasicDataSources;
import com.ibm.team.jis.lqe.config.impl.BasicTRSDescription;
import com.ibm.team.jis.lqe.config.impl.BasicTRSState;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.tdb.DatasetProviderFactory;
import com.ibm.team.jis.lqe.espresso.metrics.IIndexingAgentMetricsMXBean;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.ObjectNameFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.http.client.ClientProtocolException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackupSchedulerTests extends AbstractConfigTest {

  /**
   * URL built by TestUtils.getMochaUrl; it names the TRS description and state and is also the key
   * for the indexing-agent MXBean lookup.
   */
  private final static String TrsValid1 = TestUtils.getMochaUrl("/TrsValid1");

  protected IBackupConfig newConfig() {
    return new BasicBackupConfig();
  }

  /**
   * Per-test state built in setup: tdbProvider2 holds a reopened backup copy and copyDir2 is a
   * second backup target, and tearDown stops or deletes whatever is non-null.
   */
  private MaintenanceScheduler scheduler;
  private IDatasetProvider tdbProvider;
  private IDatasetProvider tdbProvider2;
  private File copyDir;
  private File copyDir2;
  private BasicIndexerCoordinator coordinator;
  private BasicConfigBackupRestoreAdvisor advisor;
  private MetricsStoreForBackupTests metricStore;

  @Before
  public void setup() throws Exception {
    // Clearing the fields first means tearDown's null checks skip anything a failed setup never
    // created.
    this.scheduler = null;
    this.tdbProvider = null;
    this.tdbProvider2 = null;
    this.copyDir = null;
    this.copyDir2 = null;
    this.coordinator = null;
    this.metricStore = null;

    final IDataSources dataSources = new BasicDataSources();
    final ITRSDescription trsDescription = new BasicTRSDescription(TrsValid1);
    final ITRSState trsState = new BasicTRSState(TrsValid1);

    trsDescription.setLabel("TrsValid1");

    // The state starts with an INITIALINDEX request marked NOTSTARTED, and the loop below polls
    // every 100 ms with no time limit until its status reads COMPLETED.
    trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

    tdbProvider = WriterUtils.createTDB();

    advisor = new BasicConfigBackupRestoreAdvisor();
    ConfigBackupTests.setupAdvisor(dbconfig, advisor);

    coordinator = new BasicIndexerCoordinator(dataSources, tdbProvider, dbconfig);
    while (!"COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
      Thread.sleep(100);
    }

    // Indexing metrics are read through a JMX proxy for the MXBean registered on the platform
    // MBean server under this feed's object name, and 20 committed base members are required.
    final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    final ObjectName oname = ObjectNameFactory.objectNameForIndexingAgentMetrics(TrsValid1);
    final IIndexingAgentMetricsMXBean bean = JMX.newMXBeanProxy(mbs, oname, IIndexingAgentMetricsMXBean.class);
    assertEquals(20, bean.getInitialIndexMetrics().getBaseMetrics().getCommitted());
    // The graph count is polled every 200 ms until it is exactly 40, the figure validateBackup
    // later expects in every backup copy.
    while (tdbProvider.getDatasetMetrics().getGraphCount() != 40) {
      Thread.sleep(200);
    }

    assertEquals(40, tdbProvider.getDatasetMetrics().getGraphCount());
    assertEquals(0, trsState.getSkippedResources().size());
    assertEquals(0, trsState.getMemberErrors().size());
    assertEquals(null, trsState.getBaseNonMemberError());

    metricStore = new MetricsStoreForBackupTests();
    // The scheduler is created only after indexing has settled, so every backup it makes copies a
    // 40-graph store.
    scheduler = new MaintenanceScheduler(coordinator, tdbProvider, advisor, metricStore);

    final File configDir = TestUtils.getTestTempDir();
    // Each test gets two fresh UUID-named directories under the temp dir, so validateBackup and
    // validateNoBackup count only this test's output.
    this.copyDir = new File(configDir, UUID.randomUUID().toString());
    copyDir.mkdir();
    copyDir2 = new File(configDir, UUID.randomUUID().toString());
    copyDir2.mkdir();
  }

  @After
  public void tearDown() throws Exception {
    // The indexer and then the scheduler are stopped before the TDB stores are deleted, so neither
    // is still using them.
    if (coordinator != null) {
      coordinator.getIndexer().shutdownNow();
    }
    if (null != scheduler) {
      if (!scheduler.isShutdown()) {
        scheduler.shutdown();
      }
    }
    if (tdbProvider != null) {
      WriterUtils.deleteTDB(tdbProvider);
    }
    if (tdbProvider2 != null) {
      WriterUtils.deleteTDB(tdbProvider2);
    }
  }

  private String getStatusFromMetric() throws IOException {

    Object object = null;
    // Up to 30 polls with 10 s sleeps, 30 × 10 s = 300 s, which is the five minutes named in the
    // failure message; a non-null metric ends the loop early.
    for (int i = 0; i < 30; ++i) {
      object = metricStore.getMetric(null);
      if (object != null) {
        break;
      }

      try {
        Thread.sleep(10000);
      } catch (InterruptedException e) {
        // An interrupt fails the test outright rather than continuing to poll.
        assertTrue(false);
      }
    }
    assertNotNull("Backup did not produce a metric within 5 minutes", object);

    // The metric must be a JSON String with a status field; any other object type fails the cast
    // with ClassCastException.
    final JSONObject metricJson = JSONObject.parse(new StringReader((String) object));
    final Object status = metricJson.get("status");
    assertNotNull(status);

    // Metrics are removed after reading, so a second call, as in BackupNowAndRunConfig, waits for
    // the next backup's metric instead of returning this one again.
    metricStore.removeMetrics(null);

    return (String) status;
  }

  private void validateBackup(final File copyDir) throws IOException, DatasetProviderException {
    // Exactly one subdirectory is allowed in the target, so a second backup into the same
    // directory fails this check.
    final File[] files = copyDir.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
    assertEquals(1, files.length);
    final File backup = files[0];
    assertTrue(backup.exists());
    assertTrue(backup.isDirectory());
    final File tdbDir = new File(backup, "indexTdb");
    assertTrue(tdbDir.exists());
    final File textDir = new File(backup, "textIndex");
    assertTrue(textDir.exists());
    // The copy is reopened from its own indexTdb and textIndex directories; keeping it in
    // tdbProvider2 lets tearDown delete it.
    tdbProvider2 = DatasetProviderFactory.createTdbProvider(tdbDir.getCanonicalPath(), textDir.getCanonicalPath(), null,
        BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
    tdbProvider2.open();
    assertEquals(40, tdbProvider2.getDatasetMetrics().getGraphCount());
    tdbProvider2.close();
    // BackupUtils must be able to read a date back from the backup directory.
    final Date date = BackupUtils.getBackupDate(backup);
    assertNotNull(date);

    final File metaDir = new File(backup, "metadata");
    assertTrue(metaDir.exists());
    assertTrue(metaDir.isDirectory());
    // The exported configuration under metadata is checked against config_manifest.json using the
    // same advisor the scheduler was given.
    ConfigBackupTests.validateExport(metaDir, "config_manifest.json", null, advisor);
  }

  private void validateNoBackup(final File copyDir) {
    final File[] files = copyDir.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
    // Only directories are counted, so stray plain files in the target do not fail this check.
    assertEquals(0, files.length);
  }

  @Test
  public void ScheduleConfig() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException {

    IBackupConfig config = newConfig();
    config.setBackupDirectoryPath(copyDir.getCanonicalPath());
    final Calendar cal = Calendar.getInstance();
    // The backup is set two minutes ahead; the test then sleeps 120000 ms (two minutes), and
    // getStatusFromMetric allows up to five minutes more.
    cal.add(Calendar.MINUTE, 2);
    ConfigTestUtils.setConfigWithCalendar(config, cal);

    scheduler.start();
    assertTrue(scheduler.setBackupConfig(config));

    Thread.sleep(120000L);

    assertEquals("success", getStatusFromMetric());
    validateBackup(copyDir);
  }

  @Test
  public void ScheduleConfigAndAbort() throws ClientProtocolException, IOException {

    IBackupConfig config = newConfig();
    config.setBackupDirectoryPath(copyDir.getCanonicalPath());
    final Calendar cal = Calendar.getInstance();
    // make the task far enough in the future we can abort it.
    cal.add(Calendar.MINUTE, 20);
    ConfigTestUtils.setConfigWithCalendar(config, cal);

    scheduler.start();
    assertTrue(scheduler.setBackupConfig(config));
    // Aborting right after scheduling must leave the target without any backup directory.
    scheduler.abortBackupTask();

    validateNoBackup(copyDir);
  }

  @Test
  public void ReplaceConfig() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException {

    IBackupConfig config = newConfig();
    config.setBackupDirectoryPath(copyDir.getCanonicalPath());
    final Calendar cal = Calendar.getInstance();
    // The first config runs 20 minutes out into copyDir, far enough that the replacement below
    // takes its place before it can run.
    cal.add(Calendar.MINUTE, 20);
    ConfigTestUtils.setConfigWithCalendar(config, cal);

    scheduler.start();
    assertTrue(scheduler.setBackupConfig(config));

    IBackupConfig newConfig = newConfig();
    final Calendar newCal = Calendar.getInstance();
    newCal.add(Calendar.MINUTE, 2);
    ConfigTestUtils.setConfigWithCalendar(newConfig, newCal);
    newConfig.setBackupDirectoryPath(copyDir2.getCanonicalPath());
    // The second config targets copyDir2 two minutes out; a success status with copyDir empty and
    // one backup in copyDir2 shows the replacement took effect.
    assertTrue(scheduler.setBackupConfig(newConfig));

    Thread.sleep(120000L);

    assertEquals("success", getStatusFromMetric());
    validateNoBackup(copyDir);
    validateBackup(copyDir2);
  }

  @Test
  public void SchedulePassedConfig() throws IOException {

    IBackupConfig config = newConfig();
    config.setBackupDirectoryPath(copyDir.getCanonicalPath());
    final Calendar cal = Calendar.getInstance();
    // A time two minutes in the past is still accepted by setBackupConfig, yet no backup may
    // appear in the target.
    cal.add(Calendar.MINUTE, -2);
    ConfigTestUtils.setConfigWithCalendar(config, cal);

    scheduler.start();
    assertTrue(scheduler.setBackupConfig(config));

    validateNoBackup(copyDir);
  }

  @Test
  public void BackupNowAndRunConfig() throws ClientProtocolException, IOException, InterruptedException, DatasetProviderException {

    IBackupConfig config = newConfig();
    // The scheduled backup goes to copyDir2 while backupNow writes copyDir, so each run is checked
    // in its own directory.
    config.setBackupDirectoryPath(copyDir2.getCanonicalPath());
    final Calendar cal = Calendar.getInstance();
    cal.add(Calendar.MINUTE, 2);
    ConfigTestUtils.setConfigWithCalendar(config, cal);

    scheduler.start();
    assertTrue(scheduler.setBackupConfig(config));

    assertTrue(scheduler.backupNow(copyDir.getCanonicalPath()));

    // The first status read belongs to the immediate backup, and the read after the sleep belongs
    // to the scheduled one.
    assertEquals("success", getStatusFromMetric());
    validateBackup(copyDir);

    Thread.sleep(120000L);

    assertEquals("success", getStatusFromMetric());
    validateBackup(copyDir2);
  }

}
