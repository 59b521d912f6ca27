/*
 * Tests that MetricsBackup writes the 36 metrics from ImportExportUtilsTests.loadStringMetrics as
 * a manifest plus one data file. The data file sits in a subdirectory named after the advisor's
 * metric config. Only the export side is checked. Each test uses its own export directory, which
 * setup creates and tearDown deletes.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.impl.AbstractConfigTest;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.UUID;

import junit.framework.Assert;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MetricsBackupTests extends AbstractConfigTest {

    private File exportDir;

    /**
     * The store is cleared before loading, so the metric config holds exactly the 36 resource
     * metrics. It is registered through setMetrics rather than add, as the config backup tests do.
     */
    static void setupAdvisor(ILQEDatabaseConfiguration config, BasicConfigBackupRestoreAdvisor advisor) {
        config.clear();

        int size = ImportExportUtilsTests.loadStringMetrics(config);
        Assert.assertEquals(36, size);

        advisor.setMetrics(config);
    }

    @Before
    public void setup() throws Exception {
        File configDir = TestUtils.getTestTempDir();
        exportDir = new File(configDir, "export-" + UUID.randomUUID().toString());
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (exportDir != null) {
            if (exportDir.exists()) {
                FileUtils.deleteDirectory(exportDir);
            }
        }
    }

    @Test
    public void testImportExport() throws IOException, BackupException {
        BasicConfigBackupRestoreAdvisor advisor = new BasicConfigBackupRestoreAdvisor();
        setupAdvisor(stringconfig, advisor);

        String fileName = "test.json";
        JSONObject manifest = MetricsBackup.backup(exportDir, fileName, advisor);
        validateExport(exportDir, fileName, manifest, advisor);
    }

    /**
     * Expects a manifest with the single key "files" naming one file. That file must be the only
     * entry in the metric config's subdirectory, and it must parse to a JSON object with all 36
     * metrics. Unlike ImportExportUtils.exportMetrics with a limit of 5, the metrics here are not
     * split across files.
     */
    static void validateExport(File backupDir, String manifestFileName, JSONObject exportManifest,
            IConfigBackupRestoreAdvisor advisor) throws IOException {
        Assert.assertTrue(backupDir.exists());
        Assert.assertTrue(backupDir.isDirectory());

        File manifest = new File(backupDir, manifestFileName);
        Assert.assertTrue(manifest.exists());
        Assert.assertTrue(manifest.isFile());

        // A null manifest is replaced by parsing the manifest file as UTF-8.
        if (exportManifest == null) {
            String data = FileUtils.readFileToString(manifest, "UTF-8");
            exportManifest = JSONObject.parse(new StringReader(data));
            Assert.assertNotNull(exportManifest);
        }

        Assert.assertEquals(1, exportManifest.size());
        JSONArray fileNames = (JSONArray) exportManifest.get("files");
        Assert.assertEquals(1, fileNames.size());

        File exportDir = new File(backupDir, advisor.getMetricConfig().getName());
        String[] files = exportDir.list();
        Assert.assertEquals(1, files.length);
        for (String file : files) {
            Assert.assertTrue(fileNames.contains(file));
        }

        {
            String file = (String) fileNames.get(0);
            String value = FileUtils.readFileToString(new File(exportDir, file), "UTF-8");
            JSONObject data = JSONObject.parse(new StringReader(value));
            Assert.assertEquals(36, data.size());
        }
    }
}
