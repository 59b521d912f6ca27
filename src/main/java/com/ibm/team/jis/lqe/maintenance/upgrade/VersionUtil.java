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
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;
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

public final class VersionUtil {

    // keys to use from lqe.version property file
    private static final String RELEASE_PN = "release"; //$NON-NLS-1$
    private static final String MILESTONE_PN = "milestone"; //$NON-NLS-1$
    private static final String BUILD_PN = "buildid"; //$NON-NLS-1$
    private static final Log logger = LogFactory.getLog(VersionUtil.class.getName());

    /**
     * Get the version information from the lqe.version property file located on the classpath
     * @return {@link IVersion} that represents the version information
     * @throws {@link IllegalStateException} if the version information can not be loaded from the file
     */
    public static IVersion getVersionFromFile() {
        // read lqe.version file and get the version
        InputStream is = VersionUtil.class.getClassLoader().getResourceAsStream("META-INF/lqe.version"); //$NON-NLS-1$
        if (is == null) {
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
                is.close();
            } catch (IOException e) {
                // Could not close
            }
        }
        if (!(p.containsKey(RELEASE_PN) && p.containsKey(MILESTONE_PN) && p.containsKey(BUILD_PN))) {
            throw new IllegalStateException("Version information could not be determined. Please ensure the lqe.version file is valid."); //$NON-NLS-1$
        }
        return new Version(p.getProperty(RELEASE_PN), p.getProperty(MILESTONE_PN), p.getProperty(BUILD_PN));
    }

    /**
     * Returns a display-friendly string for the version.
     * This is formatted as:
     * major.minor.(patch) milestone
     * Only major.minor is required. milestone can be zero-length, and the version is stripped of trailing ".0" series
     * @param version {@link IVersion} that contains the version to format
     * @return String representation of the version
     */
    public static String toDisplayString(IVersion version) {
        if (version == null) {
            throw new IllegalArgumentException("currentVersion can not be null"); //$NON-NLS-1$
        }
        String ver = version.getRelease();
        while (ver.endsWith(".0") && (ver.indexOf(".") != ver.length() - 2)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            // remove the trailing .0, but don't make this just "major"
            ver = ver.substring(0, ver.length() - 2);
        }
        StringBuffer sb = new StringBuffer(ver);
        String m = version.getMilestone();
        if (!m.isEmpty()) {
            sb.append(" "); //$NON-NLS-1$
            sb.append(m);
        }
        return sb.toString();
    }

    /**
     * Get the version from the {@link IKVStoreReader} merely from the upgrade key.
     * This differs from {@link #getVersionDuringStartup(IKVStoreReader, IVersion)} in that
     * if the upgrade key does not exist, it will not attempt to prime the key store.
     * Therefore, it should only be used after the deployment has been setup, not during startup.
     * The caller is responsible for handling null when the version has not been stored.
     * @param lqeConfigReader - not null
     * @return {@link IVersion} if it could be determined
     * @throws {@link KeyValueStoreException} if the key could not be retrieved
     * @throws {@link JSONException} if the key could not be parsed as json
     */
    public static IVersion getVersionFromReader(IKVStoreReader<ConfigStoreId> lqeConfigReader)
            throws KeyValueStoreException, JSONException {
        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null"); //$NON-NLS-1$
        }
        KeyValuePair kvp = lqeConfigReader.get(IVersion.KEY);
        if (kvp == null) {
            return null;
        }
        return new Version(kvp.value);
    }

    /**
     * Get the version from {@link IKVStoreReader} store. If the upgrade key can not be found,
     * it will attempt to prime the key store by setting the key to the supplied value.
     * This is only meant to be called during upgrading server startup.
     * @param lqeConfigReader - not null
     * @param defaultVersion - only used when the upgrade key doesn't currently exist
     * @return {@link IVersion} if it could be determined
     * @throws {@link KeyValueStoreException} if the version could not be stored or retrieved
     * @throws {@link KeyNotFoundException} if the key was stored and then it couldn't be found (should never happen)
     * @throws {@link JSONException}
     */
    public static IVersion getVersionDuringStartup(IKVStoreReader<ConfigStoreId> lqeConfigReader, IVersion defaultVersion) throws KeyValueStoreException, JSONException, KeyNotFoundException {
        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null"); //$NON-NLS-1$
        }
        if (defaultVersion == null) {
            throw new IllegalArgumentException("defaultVersion can not be null"); //$NON-NLS-1$
        }
        logger.debug("Attempting to get version from lqe reader."); //$NON-NLS-1$
        IKeyValueStore<ConfigStoreId> configKVStore = lqeConfigReader.getKeyValueStore();
        KeyValuePair kvp = lqeConfigReader.get(IVersion.KEY);
        if (kvp == null) {
            logger.debug("New install, attempting to store version: " + defaultVersion); //$NON-NLS-1$
            try {
                configKVStore.add(IVersion.KEY, defaultVersion.toBytes());
                lqeConfigReader.refreshCache();
                return defaultVersion;
            } catch (KeyAlreadyExistsException e) {
                logger.debug("Another thread already created the version, attempting to fetch the version directly from storage."); //$NON-NLS-1$
                try {
                    return new Version(configKVStore.get(IVersion.KEY).value);
                } catch (KeyNotFoundException e1) {
                    // This should never happen, since we just found it above, but punt
                    logger.debug("The version is not in storage after trying to adding it failed because key already exists."); //$NON-NLS-1$
                    throw e1;
                }
            }

        }
        return new Version(kvp.value);
    }

    /**
     * Looks in the given {@link DataSource} for a legacy table with the supplied name and tries to retrieve
     * the version stored there. The caller is responsible for handling null returned if the table does not exist,
     * but if the table does exist and the version is not stored in it, then {@link Version#V10} will be returned.
     * This is meant to only be used in upgrades to check for legacy versions and places them in the new storage format.
     * It should not be called during normal operation.
     * @param dataSource - not null
     * @param tableName - not null
     * @return {@link IVersion} if the value could be retrieved from the table or returns {@link Version#V10} if it is not there
     * or null if the table does not exist
     * @throws {@link KeyValueStoreException} if the table could not be read
     * @throws {@link UnsupportedEncodingException} if the version key was stored in an unsupported encoding
     * @throws {@link TransformException} if the key/value could not be transformed
     * @throws {@link JSONException} if the value could not be parsed as a version
     * @throws {@link SQLException} if there was trouble reading the table
     */
    @SuppressWarnings("nls")
    public static IVersion getVersionFromLegacyStorage(final DataSource dataSource, final String tableName)
            throws KeyValueStoreException, UnsupportedEncodingException, TransformException, JSONException, SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource must not be null");
        } else if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty");
        } else if (!KeyValueStoreTable.exists(dataSource, tableName)) {
            return null;
        }

        // select only the version pair, matching on the original key name
        final ISqlProvider provider = SqlProviderFactory.createProvider(tableName, dataSource);
        final String sql = provider.generateNoVersionSelectAllPairsSql();
        final String keyLike = "releaseversion%"; //$NON-NLS-1$
        JDBCUtilities.logStart(sql, StoreIdFactory.Config.getName(), keyLike);
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        final long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(dataSource);
            pstmt = conn.prepareStatement(sql);

            int index = 1;
            pstmt.setString(index++, StoreIdFactory.Config.getName());
            pstmt.setString(index++, keyLike);

            rs = pstmt.executeQuery();
            if (!rs.next()) {
                // legacy table exists without a version, so assume that this is v1
                logger.debug(MessageFormat.format("The legacy table, {0}, existed but the version was not found in it. The metadata storage must be in V1 format.", tableName));
                return Version.V10;
            } else {
                // get the old key
                String key = rs.getString("akey"); //$NON-NLS-1$
                // get the old value back off, which will be stored in version 1 style as either a string or a blob
                ByteArrayInputStream oldValue = null;
                final ResultSetMetaData md = rs.getMetaData();
                final Boolean isString = md.getColumnType(3) == Types.VARCHAR;
                if (isString) {
                    final String str = rs.getString("avalue"); //$NON-NLS-1$
                    oldValue = new ByteArrayInputStream(str.getBytes("UTF-8"));
                } else {
                    final Blob b = rs.getBlob("avalue"); //$NON-NLS-1$
                    final int len = (int) b.length();
                    // only want the first len, since b.length() returns the size of the blob, not the data in the blob
                    final byte[] blobData = b.getBytes(1, len);
                    oldValue = new ByteArrayInputStream(blobData);
                }
                // create the transformer and set the new key and value appropriately
                final IKeyValueTransformer transformer = new VersionTransformer();
                final KeyValuePair data = new KeyValuePair(
                        transformer.transformKey("", StoreIdFactory.Config.getName(), key), 1, //$NON-NLS-1$
                        transformer.transformValue("", StoreIdFactory.Config.getName(), key, oldValue), //$NON-NLS-1$
                        rs.getTimestamp("changetimestamp")); //$NON-NLS-1$
                return new Version(data.value);
            }
        } finally {
            if (conn != null) {
                try {
                    conn.commit();
                } catch (final SQLException e) {
                    logger.error("", e);
                }
            }
            JDBCUtilities.logEnd(start);
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }
    }

}
