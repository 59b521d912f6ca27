/*
 * Copies the key-value pairs of one named store, read from a source table, into a target key-value
 * store, transforming each key and value on the way. doUpgrade first calls transpose, which reads
 * every matching row into memory. It then adds the transformed pairs to the target store one at a
 * time and skips keys that already exist. transpose picks rows by store name and a SQL LIKE
 * pattern. It reads each value as UTF-8 text or as Blob bytes, depending on the value column's
 * type. It resets the version to 1 and keeps the row's change timestamp.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.IKeyValueTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.TransformException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class copies a range of keys from a key value store in one table to another
 * performing transformations on the key and the value.
 * 
 */
public class StoreTableHandler implements IUpgradeHandler {
    /**
     * Used only to log a failed commit at the end of transpose.
     */
    private static final Log logger = LogFactory.getLog(StoreTableHandler.class.getName());

    /**
     * Source table that transpose reads; the target table is kvTableName.
     */
    private final String configTableName;
    private final String kvTableName;
    /**
     * SQL LIKE pattern bound as the second query parameter; for example "abc%" selects every key
     * that starts with abc.
     */
    private final String keyLike;

    private final IKeyValueTransformer transformer;
    /**
     * Plain string bound as the first query parameter, so only rows of this store are read; the
     * target is identified by the store id in toStoreName.
     */
    private final String fromStoreName;
    private final IKeyValueStoreId toStoreName;

    /**
     * Rejects each null argument and each empty string up front, so doUpgrade can rely on all
     * fields; toStoreName is only checked for null.
     */
    public StoreTableHandler(String configTableName, String kvTableName, String fromStoreName,
            IKeyValueStoreId toStoreName, String keyLike, IKeyValueTransformer transformer) {
        if (configTableName == null || configTableName.isEmpty()) {
            throw new IllegalArgumentException("configTableName can not be null or empty");
        }
        this.configTableName = configTableName;

        if (kvTableName == null || kvTableName.isEmpty()) {
            throw new IllegalArgumentException("kvTableName can not be null or empty");
        }
        this.kvTableName = kvTableName;

        if (fromStoreName == null || fromStoreName.isEmpty()) {
            throw new IllegalArgumentException("fromStoreName can not be null or empty");
        }
        this.fromStoreName = fromStoreName;

        if (toStoreName == null ) {
            throw new IllegalArgumentException("toStoreName can not be null or empty");
        }
        this.toStoreName = toStoreName;

        if (keyLike == null || keyLike.isEmpty()) {
            throw new IllegalArgumentException("keyLike must not be null or empty");
        }
        this.keyLike = keyLike;

        if (transformer == null) {
            throw new IllegalArgumentException("transformer must not be null");
        }
        this.transformer = transformer;
    }

    @Override
    public int getTotalWorkUnits() {
        // The whole copy counts as one unit, matched by the single monitor.worked() call at the
        // end of doUpgrade.
        return 1;
    }

    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor)
            throws UpgradeException {
        monitor.setTitle(Messages.getServerString("StoreTableHandler.title")); //$NON-NLS-1$
        monitor.setMessage(MessageFormat.format(Messages.getServerString("StoreTableHandler.read"), //$NON-NLS-1$
                new Object[] { configTableName }));

        // The same data source serves both the read in transpose and the writes to the target
        // store.
        DataSource ds = provider.getJDBCDataSource();
        if (ds == null) {
            throw new UpgradeException(Messages.getServerString("StoreTableHandler.error.ds")); //$NON-NLS-1$
        }

        List<KeyValuePair> kvps;
        // The target store is built before any row is read; the cast to the generic interface is
        // unchecked.
        IKeyValueStore<IKeyValueStoreId> toStore =(IKeyValueStore<IKeyValueStoreId>) new KeyValueStore(ds, kvTableName, toStoreName);

        // All three failure kinds from the read are reported with the same message, which names
        // the source table, and keep the original exception as the cause.
        try {
            kvps = transpose(ds, provider.getNodeId(), configTableName, fromStoreName, keyLike, transformer);
        } catch (IOException e) {
            throw new UpgradeException(MessageFormat.format(Messages.getServerString("StoreTableHandler.error.transpose"), //$NON-NLS-1$
                    new Object[] { configTableName }), e);
        } catch (TransformException e) {
            throw new UpgradeException(MessageFormat.format(Messages.getServerString("StoreTableHandler.error.transpose"), //$NON-NLS-1$
                    new Object[] { configTableName }), e);
        } catch (SQLException e) {
            throw new UpgradeException(MessageFormat.format(Messages.getServerString("StoreTableHandler.error.transpose"), //$NON-NLS-1$
                    new Object[] { configTableName }), e);
        }

        monitor.setMessage(MessageFormat.format(Messages.getServerString("StoreTableHandler.write"), //$NON-NLS-1$
                new Object[] { kvTableName }));
        
        // Writing starts only after the whole source has been read, and pairs are added in the
        // order the query returned them.
        for (KeyValuePair kvp : kvps) {
            try {
                toStore.add(kvp.key, kvp.value);
            } catch (KeyValueStoreException e) {
                throw new UpgradeException(MessageFormat.format(Messages.getServerString("StoreTableHandler.error.import"), //$NON-NLS-1$
                        new Object[] { kvTableName }), e);
            } catch (KeyAlreadyExistsException e) {
                // A key already present in the target is skipped rather than treated as an error,
                // so a rerun of this step does not stop on pairs that were copied before.
                continue;
            }
        }
        // Reached only when every pair was added or skipped.
        monitor.worked();
    }

    /**
     * This static method iterates over each pair in the table whose key matches the given
     * like clause and applies transformations provided by transformer.
     * @param dataSource
     * @param nodeId
     * @param tableName
     * @param storeName
     * @param keyLike
     * @param transformer
     * @return a list of transformed key-value pairs that are imported into a target table
     * @throws TransformException
     * @throws KeyValueStoreException 
     * @throws SQLException 
     */
    static List<KeyValuePair> transpose(DataSource dataSource, String nodeId, String tableName, String storeName,
            String keyLike, IKeyValueTransformer transformer) throws TransformException, KeyValueStoreException, SQLException {
        // Each argument is checked again here because transpose is static and can be called
        // without a constructed handler.
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource must not be null");
        }
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        if (storeName == null || storeName.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        if (keyLike == null || keyLike.isEmpty()) {
            throw new IllegalArgumentException("keyLike must not be null or empty");
        }
        if (transformer == null) {
            throw new IllegalArgumentException("transformer must not be null");
        }

        // The SQL text is built for the source table and the database vendor of the data source,
        // using the select that does not filter on version.
        ISqlProvider provider = SqlProviderFactory
                .createProvider(tableName, JDBCUtilities.getVendor(dataSource));
        String sql = provider.generateNoVersionSelectAllPairsSql();

        JDBCUtilities.logStart(sql, storeName, keyLike);

        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();
        try {
            conn = JDBCUtilities.getConnection(dataSource);

            pstmt = conn.prepareStatement(sql);
            // The order store name, then key pattern, must match the placeholder order in the
            // generated SQL.
            int index = 1; // initialize a counter for JDBC placeholders
            pstmt.setString(index++, storeName);
            pstmt.setString(index++, keyLike);

            rs = pstmt.executeQuery();
            // Stays null until the first row, so the column metadata is read only once; with no
            // rows it is never set and an empty list is returned.
            Boolean isString = null;
            while (rs.next()) {
                String key = rs.getString("akey"); //$NON-NLS-1$
                
                if(isString == null){
                    ResultSetMetaData md = rs.getMetaData();
                    
                    // Column 3 is treated as the value column: a VARCHAR column is read as text,
                    // and any other type is read as a Blob.
                    isString =  md.getColumnType(3) == Types.VARCHAR;
                }
                
                ByteArrayInputStream oldValue = null;
                if (isString) {
                    String str = rs.getString("avalue"); //$NON-NLS-1$
                    // Text values are encoded as UTF-8 so the transformer always gets a byte
                    // stream.
                    oldValue = new ByteArrayInputStream(str.getBytes("UTF-8"));
                } else {
                    Blob b = rs.getBlob("avalue"); //$NON-NLS-1$
                    // Blob positions start at 1, so getBytes(1, len) reads the whole value; the
                    // length is narrowed to int.
                    int len = (int) b.length();
                    byte[] blobData = b.getBytes(1, len);
                    oldValue = new ByteArrayInputStream(blobData);
                }
                
                // Both transformer calls get the original key. The new pair starts at version 1
                // and keeps the source row's change timestamp.
                KeyValuePair row = new KeyValuePair(
                        transformer.transformKey(nodeId, storeName, key),
                        1L, // Initial version
                        transformer.transformValue(nodeId, storeName, key, oldValue), // Transformed value
                        rs.getTimestamp("changetimestamp")); //$NON-NLS-1$
                list.add(row);
            }
            return list;
        } catch (SQLException e) {
            // Query and encoding failures are rethrown as TransformException, so doUpgrade reports
            // them with its transpose message.
            throw new TransformException(e);
        } catch (UnsupportedEncodingException e) {
            throw new TransformException(e);
        } finally {
            // The commit ends the read transaction even after a failure; a commit error is only
            // logged, so it neither replaces the result nor hides the earlier exception.
            if (conn != null) {
                try {
                    conn.commit();
                } catch (SQLException e) {
                    logger.error(e);
                }
            }
            JDBCUtilities.logEnd(start);
            // Closes the result set, the statement and the connection after the elapsed time is
            // logged.
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }
    }
}
