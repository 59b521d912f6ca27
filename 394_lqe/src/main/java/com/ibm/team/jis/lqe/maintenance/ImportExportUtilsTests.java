/*
 * Tests ImportExportUtils in two ways. The first is a config export/import round trip of five
 * byte-stream properties through one file each plus a manifest. The second is a metrics export
 * that splits 36 string metrics into files of at most five entries. Test data comes from classpath
 * resources in this class's package, read by getTestFile. Each test writes into its own export
 * directory, which setup creates and tearDown deletes. loadStringMetrics is static and is also
 * used by MetricsBackupTests.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.impl.AbstractConfigTest;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.UUID;

import junit.framework.Assert;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImportExportUtilsTests extends AbstractConfigTest {
    String key1 = "trs_descriptor;url=http://server/abc/trs";
    String key2 = "trs_descriptor;url=http://server/abc/trs2";
    String key3 = "trs_descriptor;url=http://server/xyz/trs";
    String value1 = "value for trs_descriptor;url=http://server/abc/trs";
    String value2 = "value for trs_descriptor;url=http://server/abc/trs2";
    String value3 = "value for trs_descriptor;url=http://server/xyz/trs";
    private File exportDir;

    /**
     * All five constants are read from the same resource when the class loads, so they hold
     * identical text.
     */
    private static final String APP_CONFIG = getTestFile("TestAppConfigEntity.rdf");
    private static final String BACKUP_CONFIG = getTestFile("TestAppConfigEntity.rdf");
    private static final String NOT_CONFIG = getTestFile("TestAppConfigEntity.rdf");
    private static final String TRSDESC_CONFIG = getTestFile("TestAppConfigEntity.rdf");
    private static final String TRSSTATE_CONFIG = getTestFile("TestAppConfigEntity.rdf");

    /**
     * Resolves leafName relative to this class's package and returns the content as one string. An
     * IOException while reading yields null instead of failing.
     */
    private static String getTestFile(String leafName) {
        try {
            BufferedReader br;
            InputStream is = ImportExportUtilsTests.class.getResourceAsStream(leafName);
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                // Lines are appended without any separator, so line breaks are dropped. Every
                // comparison in these tests uses this joined form, so the round trip stays
                // consistent.
                sb.append(line);
            }
            br.close();
            return sb.toString();
        } catch (IOException e) {
            return null;
        }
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
    public void testConfigImportExport() throws IOException {
        dbconfig.clear();
        dbconfig.addProperty("appconfig", new ByteArrayInputStream(APP_CONFIG.getBytes("UTF-8")));
        dbconfig.addProperty("backupconfig",
                new ByteArrayInputStream(BACKUP_CONFIG.getBytes("UTF-8")));
        dbconfig.addProperty("notificationconfig",
                new ByteArrayInputStream(NOT_CONFIG.getBytes("UTF-8")));
        dbconfig.addProperty("trsdescription", new ByteArrayInputStream(
                TRSDESC_CONFIG.getBytes("UTF-8")));
        dbconfig.addProperty("trsstate", new ByteArrayInputStream(TRSSTATE_CONFIG.getBytes("UTF-8")));

        // One manifest entry and one file are expected per property (5 and 5), and each exported
        // file name must appear as a value in the manifest.
        JSONObject exportManifest = ImportExportUtils.exportConfig(dbconfig, null, exportDir);
        Assert.assertEquals(5, exportManifest.size());
        String[] files = exportDir.list();
        Assert.assertEquals(5, files.length);
        for (String file : files) {
            Assert.assertTrue(exportManifest.containsValue(file));
        }

        // The store is emptied so that importConfig alone must bring back all five keys.
        dbconfig.clear();
        Assert.assertEquals(0, dbconfig.find("%%").size());

        ImportExportUtils.importConfig(exportManifest, exportDir, dbconfig);
        LinkedHashMap<String, Object> matchedKeys = dbconfig.find("%%");
        Assert.assertEquals(5, matchedKeys.size());
        // The content checks compare against the same UTF-8 text that was written, byte for byte.
        Assert.assertEquals(APP_CONFIG, StringUtil.toString((ByteArrayInputStream) dbconfig.getProperty("appconfig")));
        Assert.assertEquals(BACKUP_CONFIG,
                StringUtil.toString((ByteArrayInputStream) dbconfig.getProperty("backupconfig")));
        Assert.assertEquals(NOT_CONFIG,
                StringUtil.toString((ByteArrayInputStream) dbconfig.getProperty("notificationconfig")));
        Assert.assertEquals(TRSDESC_CONFIG,
                StringUtil.toString((ByteArrayInputStream) dbconfig.getProperty("trsdescription")));
        Assert.assertEquals(TRSSTATE_CONFIG,
                StringUtil.toString((ByteArrayInputStream) dbconfig.getProperty("trsstate")));
    }

    /**
     * The resource alternates key and value separated by "|". StringUtils.split drops empty
     * tokens, so an empty value would shift every later pair. The startsWith assertions catch that
     * kind of misalignment. An odd token count makes columns[i + 1] throw
     * ArrayIndexOutOfBoundsException. The method returns the number of pairs added.
     */
    static int loadStringMetrics(final ILQEDatabaseConfiguration stringconfig) {
        String data = getTestFile("stringmetrics.data");
        String[] columns = StringUtils.split(data, "|");
        int count = 0;
        for (int i = 0; i < columns.length; i += 2) {
            String key = columns[i];
            String value = columns[i + 1];
            Assert.assertTrue(key.startsWith("metric;"));
            Assert.assertTrue(!value.startsWith("metric;"));
            stringconfig.addProperty(key, value);
            count++;
        }
        return count;
    }

    @Test
    public void testMetricsExport() throws IOException {
        stringconfig.clear();
        int size = loadStringMetrics(stringconfig);
        Assert.assertEquals(36, size);

        // With 36 metrics and at most 5 per file there are 7 full files (35 metrics) and an eighth
        // file holding 1. The manifest has a single "files" key that lists all 8 names.
        JSONObject export = ImportExportUtils.exportMetrics(stringconfig, exportDir, 5);
        Assert.assertEquals(1, export.size());
        JSONArray fileNames = (JSONArray) export.get("files");
        Assert.assertEquals(8, fileNames.size());

        String[] files = exportDir.list();
        Assert.assertEquals(8, files.length);
        // Every file on disk must be listed in the manifest, so the export may leave no stray
        // files.
        for (String file : files) {
            Assert.assertTrue(fileNames.contains(file));
        }
        // Indexes 0 to 6 are expected to be the full files and index 7 the partial one, so the
        // test relies on the "files" array being in write order.
        for (int i = 0; i < 7; i++) {
            String file = (String) fileNames.get(i);
            String value = FileUtils.readFileToString(new File(exportDir, file), "UTF-8");
            JSONObject data = JSONObject.parse(new StringReader(value));
            Assert.assertEquals(5, data.size());
        }

        {
            String file = (String) fileNames.get(7);
            String value = FileUtils.readFileToString(new File(exportDir, file), "UTF-8");
            JSONObject data = JSONObject.parse(new StringReader(value));
            Assert.assertEquals(1, data.size());
        }
    }
}
