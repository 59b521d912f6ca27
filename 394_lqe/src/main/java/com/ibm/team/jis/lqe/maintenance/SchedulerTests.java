/*
 * Runs an end-to-end check that the maintenance scheduler backs up an index built from a TRS feed.
 * The test builds a fresh TDB provider, an indexer coordinator and a scheduler that share that
 * provider, starts the scheduler, and gives it a backup config timed two minutes ahead. It polls
 * the TRS state until the initial index completes, then waits for a backup directory to appear
 * while no maintenance runs, and waits for the graph count to reach 10002. Finally it opens the
 * backup as a second TDB provider to check its layout, graph count, date and exported metadata.
 */
package com.ibm.team.jis.lqe.maintenance;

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
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SchedulerTests extends AbstractConfigTest {
    private static final String TrsValid3Base10000 = TestUtils.getMochaUrl("/TrsValid3Base10000");

    private BasicIndexerCoordinator coordinator;
    private IDatasetProvider tdbProvider;
    private IDatasetProvider tdbProvider2;
    private MaintenanceScheduler scheduler;
    private File copyDir;
    private BasicConfigBackupRestoreAdvisor advisor;
    private MetricsStoreForBackupTests metricStore;

    @Before
    public void setup() {
        this.coordinator = null;
        this.scheduler = null;
        this.tdbProvider = null;
        this.tdbProvider2 = null;
        this.copyDir = null;
        this.advisor = null;

        // A random UUID subdirectory keeps each run's backups apart; validateBackup expects
        // exactly one subdirectory in it, so it must start empty.
        File configDir = TestUtils.getTestTempDir();
        copyDir = new File(configDir, UUID.randomUUID().toString());
        copyDir.mkdir();
    }

    /**
     * Cleanup runs in this order: the indexer is stopped at once, the scheduler is shut down if
     * still running, then each TDB store is deleted; the null checks skip whatever a failed test
     * never created.
     */
    @After
    public void tearDown() throws DatasetProviderException {
        if (this.coordinator != null) {
            this.coordinator.getIndexer().shutdownNow();
        }

        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }

        if (tdbProvider != null) {
            WriterUtils.deleteTDB(tdbProvider);
        }
        if (tdbProvider2 != null) {
            WriterUtils.deleteTDB(tdbProvider2);
        }
    }

    /**
     * Start the scheduler, schedule a backup and wait for it to finish
     */
    @Test
    public void testIndexerTrsValid3Base10000() throws IOException, DatasetProviderException, InterruptedException {
        IDataSources dataSources = new BasicDataSources();
        ITRSDescription trsDescription = new BasicTRSDescription(TrsValid3Base10000);
        ITRSState trsState = new BasicTRSState(TrsValid3Base10000);
        trsDescription.setLabel("TrsValid3Base10000");
        trsDescription.setMaxThreadsBase(4);
        // The loop below waits for this operation's status to change from NOTSTARTED to COMPLETED.
        trsState.setRequestedOperation(new Operation("INITIALINDEX", "NOTSTARTED", null, null));

        tdbProvider = WriterUtils.createTDB();

        advisor = new BasicConfigBackupRestoreAdvisor();
        // Fills the advisor from the inherited dbconfig; the same advisor is used later to check
        // the exported config manifest.
        ConfigBackupTests.setupAdvisor(dbconfig, advisor);

        coordinator = new BasicIndexerCoordinator(dataSources, tdbProvider, dbconfig);
        metricStore = new MetricsStoreForBackupTests();
        // The scheduler is given the same provider the coordinator writes to.
        scheduler = new MaintenanceScheduler(coordinator, tdbProvider, advisor, metricStore);
        scheduler.start();

        IBackupConfig config = new BasicBackupConfig();
        config.setBackupDirectoryPath(copyDir.getCanonicalPath());
        // The backup is scheduled two minutes from now; for example, a test starting at 10:00 gets
        // a 10:02 backup, well inside the five-minute wait of assertTaskDone.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 2);

        ConfigTestUtils.setConfigWithCalendar(config, cal);

        scheduler.setBackupConfig(config);

        // Polls every 100 ms with no time limit; the loop ends only once the status reads
        // COMPLETED.
        while (!"COMPLETED".equals(trsState.getRequestedOperation().getOperationStatus())) {
            Thread.sleep(100);
        }

        // Right after the initial index the store should hold exactly 10000 graphs, before the
        // count reaches the 10002 awaited below.
        Assert.assertEquals(10000, tdbProvider.getDatasetMetrics().getGraphCount());

        assertTaskDone(copyDir);

        // Polls every 200 ms until the count is 10002, the same count the opened backup must show.
        while (tdbProvider.getDatasetMetrics().getGraphCount() != 10002) {
            Thread.sleep(200);
        }
        Assert.assertEquals(0, trsState.getSkippedResources().size());
        Assert.assertEquals(0, trsState.getMemberErrors().size());
        Assert.assertNull(trsState.getBaseNonMemberError());
        Assert.assertNull(trsState.getChangeLogNonMemberError());
        Assert.assertNull(trsState.getDeleteProcessingError());

        validateBackup(copyDir);
    }

    /**
     * Checks every 10 seconds, up to 30 times (30 × 10 s = 300 s, the five minutes in the failure
     * message). It returns as soon as copyDir has at least one subdirectory and the scheduler
     * reports no maintenance in progress; an interrupted sleep fails the test.
     */
    void assertTaskDone(File copyDir) {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                Assert.fail();
            }
            File[] files = copyDir.listFiles(FileFilterUtils.directoryFileFilter());

            if (files.length != 0 && !scheduler.isMaintenanceInProgress()) {
                return;
            }
        }

        Assert.fail("Backup did not complete within 5 minutes");
    }

    /**
     * Expects exactly one backup subdirectory holding indexTdb, textIndex and metadata
     * directories, plus a backup date that can be read.
     */
    private void validateBackup(File copyDir) throws IOException, DatasetProviderException {
        File[] files = copyDir.listFiles(FileFilterUtils.directoryFileFilter());
        Assert.assertEquals(1, files.length);
        File backup = files[0];
        Assert.assertTrue(backup.exists());
        Assert.assertTrue(backup.isDirectory());

        File tdbDir = new File(backup, "indexTdb");
        Assert.assertTrue(tdbDir.exists());

        File textDir = new File(backup, "textIndex");
        Assert.assertTrue(textDir.exists());

        // Opens the backup copy as its own provider; keeping it in tdbProvider2 lets tearDown
        // delete it.
        tdbProvider2 = DatasetProviderFactory.createTdbProvider(tdbDir.getCanonicalPath(),
                textDir.getCanonicalPath(),
                null, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
        tdbProvider2.open();
        Assert.assertEquals(10002, tdbProvider2.getDatasetMetrics().getGraphCount());

        Date date = BackupUtils.getBackupDate(backup);
        Assert.assertNotNull(date);

        File metaDir = new File(backup, "metadata");
        Assert.assertTrue(metaDir.exists());
        Assert.assertTrue(metaDir.isDirectory());

        // Checks config_manifest.json in the metadata directory against the advisor set up
        // earlier.
        ConfigBackupTests.validateExport(metaDir, "config_manifest.json", null, advisor);
    }

}
