package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreTable;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.pojo.Version;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.IKeyValueTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.TransformException;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.VersionTransformer;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * The version utility class.  This class knows how to get the version
 * from the different metadata storage formats.
 */
public final class VersionUtil {

    private static final String RELEASE_PN = "release"; //$NON-NLS-1$
    private static final String MILESTONE_PN = "milestone"; //$NON-NLS-1$
    private static final String BUILD_PN = "buildid"; //$NON-NLS-1$

    private static final Log logger = LogFactory.getLog(VersionUtil.class.getName());

    /**
     * Gets the version information from the values embedded in the lqe.version file.
     *
     * @return The version read from the file.
     * @throws IllegalStateException Thrown when the version can not be loaded from the file.
     */
    public static IVersion getVersionFromFile() {

        // The version is read from a classpath resource. If the resource is absent, startup cannot
        // proceed.
        InputStream is = VersionUtil.class.getClassLoader().getResourceAsStream("META-INF/lqe.version"); //$NON-NLS-1$
        if (null == is) {
            throw new IllegalStateException("Version information could not be determined. Please check the lqe.version file is installed."); //$NON-NLS-1$
        }

        Properties p = new Properties();
        try {
            p.load(is);
        } catch (IOException e) {

            logger.warn(Messages.getServerString("VersionUtil.file"), e); //$NON-NLS-1$
            throw new IllegalStateException("Version information could not be determined. Please ensure the lqe.version file is valid."); //$NON-NLS-1$
        } finally {
            try {
                // A failure to close is ignored, because the properties have already been loaded
                // or an exception is already under way.
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }

        // All three keys must be present, but empty values are accepted. An empty milestone ranks
        // as a final release in VersionComparator.
        if (!p.containsKey(RELEASE_PN) || !p.containsKey(MILESTONE_PN) || !p.containsKey(BUILD_PN)) {
            throw new IllegalStateException("Version information could not be determined. Please ensure the lqe.version file is valid."); //$NON-NLS-1$
        }

        return new Version(p.getProperty(RELEASE_PN), p.getProperty(MILESTONE_PN), p.getProperty(BUILD_PN));
    }

    /**
     * Returns the string to use when displaying this version to a user.
     *
     * @param version The version.
     * @return The string used by the user interface.
     */
    public static String toDisplayString(IVersion version) {
        if (null == version) {
            throw new IllegalArgumentException("currentVersion can not be null");
        }

        String ver = version.getRelease();
        if (ver.endsWith(".0")) { //$NON-NLS-1$

            ver = ver.substring(0, ver.length() - 2);
        }

        if (ver.endsWith(".0")) { //$NON-NLS-1$

            ver = ver.substring(0, ver.length() - 2);
        }

        StringBuffer sb = new StringBuffer(ver);

        // The milestone is appended after a space, for example "6.0.1 RC2". The build id is never
        // shown.
        String m = version.getMilestone();
        if (!m.isEmpty()) {
            sb.append(" "); //$NON-NLS-1$
            sb.append(m);
        }

        return sb.toString();
    }

    /**
     * Get the version from the new properties metadata style.
     *
     * @param lqeConfigReader The metadata reader.
     * @return The version or <code>null</code> if not found.
     * @throws JSONException When an error occurs loading the version from the properties storage.
     * @throws KeyValueStoreException When a read error occurs when getting the version from the properties storage.
     */
    public static IVersion getVersionFromReader(IKVStoreReader<ConfigStoreId> lqeConfigReader) throws KeyValueStoreException, JSONException {

        if (null == lqeConfigReader) {
            throw new IllegalArgumentException("lqeConfigReader can not be null");
        }

        // A missing entry returns null. Unlike getVersionDuringStartup, nothing is stored here.
        KeyValuePair kvp = lqeConfigReader.get(IVersion.KEY);
        if (null != kvp) {
            return new Version(kvp.value);
        }

        return null;
    }

    /**
     * Get the version from the new properties metadata style during the startup process.  If the metadata storage has no version yet this
     * code will add the default version to it.
     *
     * @param lqeConfigReader The metadata reader.
     * @param defaultVersion The default version.
     * @return The stored version, or the default version when it was just stored.
     * @throws JSONException When an error occurs loading the version from the properties storage.
     * @throws KeyValueStoreException When a read error occurs when getting the version from the properties storage.
     * @throws KeyNotFoundException When the version key can not be found in the metadata store.
     */
    public static IVersion getVersionDuringStartup(IKVStoreReader<ConfigStoreId> lqeConfigReader, IVersion defaultVersion)
            throws KeyValueStoreException, JSONException, KeyNotFoundException {

        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null");
        }

        if (defaultVersion == null) {
            throw new IllegalArgumentException("defaultVersion can not be null");
        }

        // First load the version from the new KV storage
        logger.debug("Attempting to get version from lqe reader.");
        IKeyValueStore<ConfigStoreId> configKVStore = lqeConfigReader.getKeyValueStore();
        // The read goes through the reader, while writes go straight to the underlying store.
        KeyValuePair kvp = lqeConfigReader.get(IVersion.KEY);
        if (null == kvp) {

            // When the add fails we know its already been created as its possbile one of
            // the other LQE nodes has already stored the version.
            logger.debug("New install, attempting to store version: " + defaultVersion);

            // add, not an overwrite, is used so that only the first node stores the version. Nodes
            // that lose the race get KeyAlreadyExistsException.
            try {

                // Store the default version.
                configKVStore.add(IVersion.KEY, defaultVersion.toBytes());

                // We have to force a refresh of the cache because its possible
                // it was put into the cache previous to this point.
                lqeConfigReader.refreshCache();

                // The argument itself is returned, so the caller receives the same object it
                // passed in.
                return defaultVersion;
            } catch (KeyAlreadyExistsException e) {

                logger.debug("Another thread already created the version, attempting to fetch the version directly from storage.");

                try {
                    // After losing the race, the value is read from the store directly, because
                    // the reader's cache may not hold it yet.
                    return new Version(configKVStore.get(IVersion.KEY).value);
                } catch (KeyNotFoundException e1) {

                    logger.debug("The version is not in storage after trying to adding it failed because key already exists.");
                    // The store reported the key as existing but could not read it, so the failure
                    // is passed to the caller.
                    throw e1;
                }
            }
        } else {

            return new Version(kvp.value);
        }

    }

    /**
     * Get the version from the legacy tables
     *
     * @param dataSource The data source associated with the database server.
     * @param tableName The name of the table that holds the version information.
     * @return The version, or <code>null</code> if the table does not exist.
     * @throws KeyValueStoreException When an error occurs reading the configuration table.
     * @throws UnsupportedEncodingException Thrown when an error occurs reading the table values.
     * @throws TransformException Thrown when there is an error transforming the old table to the new one.
     * @throws JSONException When an error occurs reading the JSON from storage.
     * @throws SQLException When a JDBC statement exception occurs.
     */
    public static IVersion getVersionFromLegacyStorage(DataSource dataSource, String tableName)
            throws KeyValueStoreException, UnsupportedEncodingException, TransformException, JSONException, SQLException {

        if (null == dataSource) {
            throw new IllegalArgumentException("dataSource must not be null");
        }

        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty");
        }

        // This is a check to avoid the wasted select statment when we know the table is gone
        if (!KeyValueStoreTable.exists(dataSource, tableName)) {

            // A missing table returns null. This differs from Version.V10, which is returned when
            // the table exists but has no version row.
            return null;
        }

        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, JDBCUtilities.getVendor(dataSource));
        String sql = provider.generateNoVersionSelectAllPairsSql();
        // This is a LIKE prefix: any key that starts with "releaseversion" matches. Only the first
        // returned row is used.
        String keyLike = "releaseversion%"; //$NON-NLS-1$

        JDBCUtilities.logStart(sql, new Object[] { StoreIdFactory.Config.getName(), keyLike });
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();

        try {
            conn = JDBCUtilities.getConnection(dataSource);
            pstmt = conn.prepareStatement(sql);
            int index = 1;
            // The parameter order is store name, then key pattern, as in the logged call above.
            pstmt.setString(index++, StoreIdFactory.Config.getName());
            pstmt.setString(index++, keyLike);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                String key = rs.getString("akey"); //$NON-NLS-1$

                // This seems to be the only way to work with versions that use a varchar versus blob column
                ResultSetMetaData md = rs.getMetaData();
                // Column 3 is taken as the value column. A VARCHAR value is encoded as UTF-8 so
                // that both column types reach the transformer as bytes.
                Boolean isString = md.getColumnType(3) == Types.VARCHAR;

                ByteArrayInputStream oldValue = null;
                if (isString) {
                    String str = rs.getString("avalue"); //$NON-NLS-1$
                    oldValue = new ByteArrayInputStream(str.getBytes("UTF-8")); //$NON-NLS-1$
                } else {

                    Blob b = rs.getBlob("avalue"); //$NON-NLS-1$
                    int len = (int) b.length();
                    // Blob positions start at 1, so this reads the whole value.
                    byte[] blobData = b.getBytes(1, len);
                    oldValue = new ByteArrayInputStream(blobData);
                }

                // The number 1L and the timestamp only complete the pair. Only the transformed
                // value is used.
                IKeyValueTransformer transformer = new VersionTransformer();
                KeyValuePair data = new KeyValuePair(
                        transformer.transformKey("", StoreIdFactory.Config.getName(), key), 1L, //$NON-NLS-1$
                        transformer.transformValue("", StoreIdFactory.Config.getName(), key, oldValue), //$NON-NLS-1$
                        rs.getTimestamp("changetimestamp")); //$NON-NLS-1$

                return new Version(data.value);
            } else {
                logger.debug(MessageFormat.format(
                        "The legacy table, {0}, existed but the version was not found in it. The metadata storage must be in V1 format.", tableName)); //$NON-NLS-1$
                // A legacy table with no version row is taken to be V1 data.
                return Version.V10;
            }
        } finally {

            if (null != conn) {
                try {
                    // The commit runs on both success and failure to end the read transaction. Its
                    // errors are logged rather than thrown, so the close below still runs.
                    conn.commit();
                } catch (SQLException e) {
                    logger.error("", e); //$NON-NLS-1$
                }
            }

            JDBCUtilities.logEnd(start);
            // Resources are closed only after the commit attempt.
            JDBCUtilities.close(conn, Arrays.asList(new ResultSet[] { rs }), Arrays.asList(new PreparedStatement[] { pstmt }));
        }
    }


}
