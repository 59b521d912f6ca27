/*
 * Tests that selected database configuration properties survive a round trip through ConfigBackup:
 * they are backed up to a fresh directory, the store is cleared, and then they are restored.
 * setupAdvisor seeds three byte-stream properties and registers them with the advisor.
 * testImportExport backs them up and checks the files and manifest with validateExport, clears the
 * store, restores, and then checks the result with validateImport and validateConfig. Each test
 * gets its own export directory, which setup creates and tearDown deletes.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.impl.AbstractConfigTest;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfigBackupTests extends AbstractConfigTest {

    /**
     * key1 and key2 share the prefix ".../abc/trs" and key3 differs in its path. Each value is its
     * key with "value for " in front, so a value restored under the wrong key fails the equality
     * checks in validateConfig.
     */
    private final static String key1 = "trs_descriptor;url=http://server/abc/trs";
    private final static String key2 = "trs_descriptor;url=http://server/abc/trs2";
    private final static String key3 = "trs_descriptor;url=http://server/xyz/trs";
    private final static String value1 = "value for trs_descriptor;url=http://server/abc/trs";
    private final static String value2 = "value for trs_descriptor;url=http://server/abc/trs2";
    private final static String value3 = "value for trs_descriptor;url=http://server/xyz/trs";
    /**
     * Holds this test's export directory. It stays null until setup runs, which is why tearDown
     * checks for null before deleting.
     */
    private File exportDir;

    /**
     * The config is cleared first so that later "%%" lookups count only these three keys.
     * validateImport requires the number of keys registered with the advisor (3) to equal the
     * number of keys in the store, so adding a property here without listing it in advisor.add
     * breaks that check.
     */
    static void setupAdvisor(ILQEDatabaseConfiguration config, BasicConfigBackupRestoreAdvisor advisor) {
        config.clear();
        config.addProperty(key1, new ByteArrayInputStream(value1.getBytes()));
        config.addProperty(key2, new ByteArrayInputStream(value2.getBytes()));
        config.addProperty(key3, new ByteArrayInputStream(value3.getBytes()));
        advisor.add(config, key1, key2, key3);
    }

    @Before
    public void setup() throws Exception {
        File configDir = TestUtils.getTestTempDir();
        // A random UUID keeps each run away from directories left behind by earlier runs that
        // shared the same temp root.
        exportDir = new File(configDir, "export-" + UUID.randomUUID().toString());
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (exportDir != null) {
            if (exportDir.exists()) {
                // The directory is deleted recursively, because the backup creates per-config
                // subdirectories inside it (validateExport requires them).
                FileUtils.deleteDirectory(exportDir);
            }
        }
    }

    @Test
    public void testImportExport() throws IOException, BackupException, RestoreException {
        BasicConfigBackupRestoreAdvisor advisor = new BasicConfigBackupRestoreAdvisor();
        setupAdvisor(dbconfig, advisor);

        String fileName = "test.json";
        // The returned manifest is passed on. validateExport reparses the manifest file only when
        // it is given null.
        JSONObject manifest = ConfigBackup.backup(exportDir, fileName, advisor);
        validateExport(exportDir, fileName, manifest, advisor);

        // Clearing the store proves that restore really repopulates it. "%%" serves as a
        // match-everything pattern here, since validateConfig expects it to return all three keys.
        dbconfig.clear();
        Assert.assertEquals(0, dbconfig.find("%%").size());

        // Reads from the same directory and manifest file name that backup wrote to.
        ConfigBackup.restore(exportDir, fileName, advisor);
        validateImport(advisor);
        validateConfig(dbconfig);
    }

    /**
     * Requires exactly three keys and byte-exact values. The casts assume getProperty returns a
     * ByteArrayInputStream and throw ClassCastException on any other stream type.
     */
    static void validateConfig(ILQEDatabaseConfiguration config) throws IOException {
        LinkedHashMap<String, Object> matchedKeys = config.find("%%");
        Assert.assertEquals(3, matchedKeys.size());
        Assert.assertEquals(value1, StringUtil.toString((ByteArrayInputStream) config.getProperty(key1)));
        Assert.assertEquals(value2, StringUtil.toString((ByteArrayInputStream) config.getProperty(key2)));
        Assert.assertEquals(value3, StringUtil.toString((ByteArrayInputStream) config.getProperty(key3)));
    }

    /**
     * For each registered config, the config must have a non-null name, its total key count must
     * equal its registered key count, and each registered key used as a find pattern must match at
     * least one entry.
     */
    static void validateImport(IConfigBackupRestoreAdvisor advisor) {
        Map<ILQEDatabaseConfiguration, List<String>> configs = advisor.getConfigsToBackup();
        for (Map.Entry<ILQEDatabaseConfiguration, List<String>> entry : configs.entrySet()) {
            ILQEDatabaseConfiguration config = entry.getKey();
            String name = config.getName();
            Assert.assertNotNull(name);
            List<String> prefixes = entry.getValue();
            LinkedHashMap<String, Object> matchedKeys = config.find("%%");
            Assert.assertEquals(prefixes.size(), matchedKeys.size());
            for (String prefix : prefixes) {
                matchedKeys = config.find(prefix);
                Assert.assertTrue(matchedKeys.size() >= 1);
            }
        }
    }

    /**
     * Checks the shape of the backup on disk against the advisor: a manifest file, one manifest
     * entry per config keyed by config name, and a subdirectory named after each config.
     */
    static void validateExport(File backupDir, String manifestFileName, JSONObject exportManifest,
            IConfigBackupRestoreAdvisor advisor) throws IOException {
        Assert.assertTrue(backupDir.exists());
        Assert.assertTrue(backupDir.isDirectory());

        File manifest = new File(backupDir, manifestFileName);
        Assert.assertTrue(manifest.exists());
        Assert.assertTrue(manifest.isFile());

        Map<ILQEDatabaseConfiguration, List<String>> map = advisor.getConfigsToBackup();
        File[] files = backupDir.listFiles(FileFilterUtils.directoryFileFilter());
        // Uses <= rather than equality, so the backup directory may hold more subdirectories than
        // there are registered configs.
        Assert.assertTrue(map.size() <= files.length);

        // When no manifest object is supplied, it is read back from the file as UTF-8, which also
        // checks that the file itself parses as JSON.
        if (exportManifest == null) {
            String data = FileUtils.readFileToString(manifest, "UTF-8");
            exportManifest = JSONObject.parse(new StringReader(data));
            Assert.assertNotNull(exportManifest);
        }

        Assert.assertEquals(map.size(), exportManifest.size());
        for (ILQEDatabaseConfiguration config : map.keySet()) {
            String name = config.getName();
            JSONObject data = (JSONObject) exportManifest.get(name);
            Assert.assertNotNull(data);
            File configDir = new File(backupDir, name);
            Assert.assertTrue(configDir.exists());
            Assert.assertTrue(configDir.isDirectory());
        }
    }
}
