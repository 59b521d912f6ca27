/*
 * JUnit suite that runs the seven maintenance test classes listed below together, in the listed
 * order.
 */
package com.ibm.team.jis.lqe.maintenance;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ BackupTaskTests.class, BackupSchedulerTests.class, SchedulerTests.class, HistoryScrubberTests.class, ImportExportUtilsTests.class,
    ConfigBackupTests.class, MetricsBackupTests.class })
public class AllMaintainenceTests {
}
