/*
 * Checks that a backup schedule set on the BackupConfig returned by instance reads back unchanged.
 * It reads both from that same object and from a new instance after the held instance is purged,
 * and in two tests after one of the two caches is also emptied. createTestBackupConfig sets every
 * field and validateBackupConfig compares each one to the constants.
 */
package com.ibm.team.jis.lqe.config.impl;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BackupConfigTests extends AbstractConfigTest {

    public static final boolean         IS_CONFIGURED   = true;
    public static final String          BACKUP_PATH     = "/data/lqe/backups";

    /**
     * Monday through Saturday alternate true and false, so a getter or setter wired to a
     * neighbouring day among these would fail validation.
     */
    public static final boolean         MON             = true;
    public static final boolean         TUE             = false;
    public static final boolean         WED             = true;
    public static final boolean         THU             = false;
    public static final boolean         FRI             = true;
    public static final boolean         SAT             = false;
    public static final boolean         SUN             = true;

    /**
     * Hour and minute differ (22 and 2), so reading one through the other's getter fails.
     */
    public static final int             HOUR            = 22;
    public static final int             MINUTE          = 2;


    @Before
    @Override
    public void initializeTest() throws Exception {
        super.initializeTest();
        // Clears the held BackupConfig after the stores are emptied, so no test starts with an
        // object left by an earlier one.
        BackupConfig.purgeInstance();
    }

    @Test
    public void testCreateBackupConfig() throws Exception {
        validateBackupConfig(createTestBackupConfig());
    }

    @Test
    public void testBackupConfigInstanceInMemory() throws Exception {
        // Without a purge, instance may hand back the object just configured, so this test covers
        // the in-memory path.
        createTestBackupConfig();
        validateBackupConfig(BackupConfig.instance(dbconfig, hashCache, blobCache));
    }

    @Test
    public void testBackupConfigInstanceInCache() throws Exception {
        createTestBackupConfig();
        // After purging, the values must come from the caches or the database rather than from a
        // held object.
        BackupConfig.purgeInstance();
        validateBackupConfig(BackupConfig.instance(dbconfig, hashCache, blobCache));
    }

    @Test
    public void testBackupConfigInstanceNotInHashCache() throws Exception {
        createTestBackupConfig();
        BackupConfig.purgeInstance();
        // Emptying the hash cache as well leaves only the blob cache and the database as sources.
        hashCache.removeAll();
        validateBackupConfig(BackupConfig.instance(dbconfig, hashCache, blobCache));
    }

    @Test
    public void testBackupConfigInstanceNotInBlobCache() throws Exception {
        createTestBackupConfig();
        BackupConfig.purgeInstance();
        blobCache.removeAll();
        validateBackupConfig(BackupConfig.instance(dbconfig, hashCache, blobCache));
    }


    //utilities

    private BackupConfig createTestBackupConfig() throws IOException {
        // Obtained through instance, the same entry point the tests later read from.
        BackupConfig backupConfig = BackupConfig.instance(dbconfig, hashCache, blobCache);
        backupConfig.setEnabled(IS_CONFIGURED);
        backupConfig.setSunday(SUN);
        backupConfig.setMonday(MON);
        backupConfig.setTuesday(TUE);
        backupConfig.setWednesday(WED);
        backupConfig.setThursday(THU);
        backupConfig.setFriday(FRI);
        backupConfig.setSaturday(SAT);
        backupConfig.setHour(HOUR);
        backupConfig.setMinute(MINUTE);
        backupConfig.setBackupDirectoryPath(BACKUP_PATH);
        return backupConfig;
    }


    private void validateBackupConfig(BackupConfig backupConfig) {
        Assert.assertEquals(Boolean.valueOf(IS_CONFIGURED), Boolean.valueOf(backupConfig.isEnabled()));
        Assert.assertEquals(Boolean.valueOf(MON), Boolean.valueOf(backupConfig.isMonday()));
        Assert.assertEquals(Boolean.valueOf(TUE), Boolean.valueOf(backupConfig.isTuesday()));
        Assert.assertEquals(Boolean.valueOf(WED), Boolean.valueOf(backupConfig.isWednesday()));
        Assert.assertEquals(Boolean.valueOf(THU), Boolean.valueOf(backupConfig.isThursday()));
        Assert.assertEquals(Boolean.valueOf(FRI), Boolean.valueOf(backupConfig.isFriday()));
        Assert.assertEquals(Boolean.valueOf(SAT), Boolean.valueOf(backupConfig.isSaturday()));
        Assert.assertEquals(Boolean.valueOf(SUN), Boolean.valueOf(backupConfig.isSunday()));
        // getHour returns an int that is widened to long to match this assertEquals overload, so
        // 22 compares as 22L.
        Assert.assertEquals(Long.valueOf(HOUR).longValue(), backupConfig.getHour());
        Assert.assertEquals(Long.valueOf(MINUTE).longValue(), backupConfig.getMinute());
        Assert.assertEquals(BACKUP_PATH, backupConfig.getBackupDirectoryPath());

    }

}
