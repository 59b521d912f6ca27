/*
 * Shared JUnit base for the config tests: once per test class it opens an embedded Derby database,
 * creates the LQE tables, and builds two database-backed configuration stores plus two caches.
 * These are held in static fields that subclasses pass to the objects under test. Before every
 * test all four are emptied, so no data leaks between tests of one class. After the class the pool
 * is closed, Derby is shut down and the database directory is deleted.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.cache.MapCache;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.config.utils.LQEDBConfigurationBuilder;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.JDBCUtilities;

import java.io.File;
import java.sql.DriverManager;

import junit.framework.Assert;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

public abstract class AbstractConfigTest {

    private static File derbyDir = new File(TestUtils.getTestConfigDir(), "configDerbyDb");

    /**
     * The database lives under the test config directory; create=true makes Derby create it on
     * first connect, so a deleted directory is rebuilt on the next run.
     */
    private static final String derbyConnection = "jdbc:derby:" + derbyDir.toString() + ";create=true";
    private static final String derbyShutdown = "jdbc:derby:;shutdown=true";

    protected static ILQEDatabaseConfiguration dbconfig;
    protected static ILQEDatabaseConfiguration stringconfig;
    protected static ICache<String, String> hashCache;
    protected static ICache<String, byte[]> blobCache;

    //must explicitly close at end or we will have problems deleting the file
    private static BasicDataSource bds;

    @BeforeClass
    public static void initializeClass() throws Exception {
        TestUtils.enableTestLogging();
        // The data source must exist before the tables and both stores, which all share it; the
        // two stores differ only by the name given to the builder.
        bds = JDBCUtilities.initDataSource("org.apache.derby.jdbc.EmbeddedDriver", derbyConnection, null);
        JDBCUtilities.createLQETablesIfMissing(bds);
        dbconfig = LQEDBConfigurationBuilder.initBlobConfig(bds, "ConfigTest");
        stringconfig = LQEDBConfigurationBuilder.initStringConfig(bds, "lqe.config.metrics");
        hashCache = new MapCache<String,String>("hashCache");
        blobCache = new MapCache<String,byte[]>("blobCache");
    }

    @Before
    public void initializeTest() throws Exception {
        // Static state survives between tests, so it is cleared here; subclasses that override
        // this method call super to keep the clearing.
        dbconfig.clear();
        stringconfig.clear();
        hashCache.removeAll();
        blobCache.removeAll();
    }

    @AfterClass
    public static void tearDownClass() {
        try {
            bds.close();
            // Derby signals a successful system shutdown by throwing an SQLException, so this
            // catch is also reached on the normal path; the shutdown releases the database files
            // so the directory below can be deleted.
            DriverManager.getConnection(derbyShutdown);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (derbyDir.exists()) {
            TestUtils.deleteFileOrDir(derbyDir);
        }
    }



    //utilities

    protected static void assertResourceErrorsEqual(IResourceError err1, IResourceError err2) {
        // The six fields are compared only when both errors are present; if either is null both
        // must be null, so a null paired with a non-null error fails.
        if (err1 != null && err2 != null) {
            Assert.assertEquals(err1.getUrl(), err2.getUrl());
            Assert.assertEquals(err1.getStatusCode(), err2.getStatusCode());
            Assert.assertEquals(err1.getDescription(), err2.getDescription());
            Assert.assertEquals(err1.getErrorId(), err2.getErrorId());
            Assert.assertEquals(err1.getTimestamp(), err2.getTimestamp());
            Assert.assertEquals(err1.getAfterRetries(), err2.getAfterRetries());
        } else {
            Assert.assertNull(err1);
            Assert.assertNull(err2);
        }
    }

}
