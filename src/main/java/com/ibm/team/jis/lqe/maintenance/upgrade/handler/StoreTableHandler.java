/*
 * Copies the rows of one named store from a config table into a key/value store table, passing
 * every key and value through a transformer on the way. doUpgrade gets the data source from the
 * upgrade accessor and calls transpose, which reads all matching rows and transforms them into an
 * in-memory list. doUpgrade then adds each pair to the target store, leaving keys that already
 * exist untouched. Progress is reported as a single unit of work.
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

public class StoreTableHandler implements IUpgradeHandler {
    
    private static final Log logger = LogFactory.getLog(StoreTableHandler.class.getName());
    
    // source values
    private final String configTableName;
    private final String kvTableName;
    /**
     * Bound as the second parameter of the generated select, after the source store name, to
     * choose which keys are read.
     */
    private final String keyLike;

    // KeyValueTransformer to munge the keys and values
    private final IKeyValueTransformer transformer;
    
    // technically a string, but allows us to do some basic validation
    private final String fromStoreName;
    /**
     * Identifies the store inside kvTableName that receives the rows. It is passed to the
     * KeyValueStore that doUpgrade builds.
     */
    private final IKeyValueStoreId toStoreName;

    /**
     * Rejects a null or empty string, or a null id or transformer, with IllegalArgumentException,
     * so doUpgrade can rely on every field being set.
     */
    public StoreTableHandler(String configTableName, String kvTableName,
            String fromStoreName, IKeyValueStoreId toStoreName, String keyLike, IKeyValueTransformer transformer) {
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
        if (toStoreName == null) {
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
        // doUpgrade calls monitor.worked() once, after all rows are written, so progress goes
        // straight from none to done.
        return 1;
    }

    @Override
    public void doUpgrade(Properties upgradeProperties,
            IUpgradeAccessor provider, IMonitor monitor)
            throws UpgradeException {
        monitor.setTitle(Messages.getServerString("StoreTableHandler.title"));
        monitor.setMessage(MessageFormat.format(Messages.getServerString("StoreTableHandler.read"), 
                new Object[] {configTableName}));
        
        
        // Without a data source there is nothing to read or write, so the upgrade fails before any
        // store object is built.
        DataSource ds = provider.getJDBCDataSource();
        if (ds == null) {
            throw new UpgradeException(Messages.getServerString("StoreTableHandler.error.ds"));
        }
        IKeyValueStore<IKeyValueStoreId> toStore = new KeyValueStore<IKeyValueStoreId>(ds, kvTableName, toStoreName);
        
        List<KeyValuePair> kvps;
        try {
            // Every row is read and transformed before the first write. A read or transform
            // failure therefore leaves the target table unchanged, but the whole source store is
            // held in memory at once.
            kvps = transpose(ds, provider.getNodeId(), configTableName, fromStoreName, keyLike, transformer);
        } catch (IOException e) {
            // All three failure kinds are reported with the same message naming the source table,
            // with the cause attached.
            throw new UpgradeException(MessageFormat.format(
                    Messages.getServerString("StoreTableHandler.error.transpose"),  //$NON-NLS-1$
                    new Object[] {configTableName}
                    ), e);
        } catch (TransformException e) {
            throw new UpgradeException(MessageFormat.format(
                    Messages.getServerString("StoreTableHandler.error.transpose"),  //$NON-NLS-1$
                    new Object[] {configTableName}
                    ), e);
        } catch (SQLException e) {
            throw new UpgradeException(MessageFormat.format(
                    Messages.getServerString("StoreTableHandler.error.transpose"),  //$NON-NLS-1$
                    new Object[] {configTableName}
                    ), e);
        }
        monitor.setMessage(MessageFormat.format(Messages.getServerString("StoreTableHandler.write"), 
                new Object[] {kvTableName}));
        // Pairs are added one at a time. A KeyValueStoreException stops the loop at that pair, and
        // pairs written before it stay in the table. A key that already exists is skipped, so a
        // rerun keeps the existing values and only adds missing keys.
        for (KeyValuePair kvp : kvps) {
            try {
                toStore.add(kvp.key, kvp.value);
            } catch (KeyValueStoreException e) {
                throw new UpgradeException(MessageFormat.format(
                        Messages.getServerString("StoreTableHandler.error.import"), 
                    new Object[] {kvTableName}), e);
            } catch (KeyAlreadyExistsException e) {
                // existing keys are left as they are
            }
        }
        monitor.worked();
    }

    /**
     * Reads the rows of storeName whose keys match keyLike from tableName and returns them
     * transformed, in the order the query yields them. nodeId is not checked and goes unchanged to
     * the transformer.
     */
    static List<KeyValuePair> transpose(DataSource dataSource, String nodeId,
            String tableName, String storeName, String keyLike, IKeyValueTransformer transformer) throws TransformException, KeyValueStoreException, SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource must not be null"); //$NON-NLS-1$
        }
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty"); //$NON-NLS-1$
        }
        if (storeName == null || storeName.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty"); //$NON-NLS-1$
        }
        if (keyLike == null || keyLike.isEmpty()) {
            throw new IllegalArgumentException("keyLike must not be null or empty"); //$NON-NLS-1$
        }
        if (transformer == null) {
            throw new IllegalArgumentException("transformer must not be null"); //$NON-NLS-1$
        }

        // The provider builds the select for this table and data source. The statement takes the
        // store name and then the key pattern as its two parameters.
        ISqlProvider provider = SqlProviderFactory.createProvider(tableName, dataSource);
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
            // The parameter order must match the generated SQL: store name at position 1, key
            // pattern at position 2.
            int index = 1;
            pstmt.setString(index++, storeName);
            pstmt.setString(index++, keyLike);
            rs = pstmt.executeQuery();
            
            // Null until the first row is read, so an empty result never touches the metadata.
            // After that it holds the column type decision for every later row.
            Boolean isString = null;
            while (rs.next()) {
                String key = rs.getString("akey");
                // the value column (3) is either a character column or a blob; check once
                if (isString == null) {
                    ResultSetMetaData md = rs.getMetaData();
                    // Only VARCHAR counts as text. Any other type, including CHAR or CLOB, goes to
                    // the blob branch.
                    isString = md.getColumnType(3) == Types.VARCHAR;
                }
                
                ByteArrayInputStream oldValue = null;
                if (isString) {
                    String str = rs.getString("avalue");
                    // text values are read as UTF-8
                    oldValue = new ByteArrayInputStream(str.getBytes("UTF-8"));
                } else {
                    Blob b = rs.getBlob("avalue");
                    // The blob length is cast to int, and JDBC blob positions start at 1. For
                    // example, a 10-byte value is read with getBytes(1, 10).
                    int len = (int) b.length();
                    byte[] blobData = b.getBytes(1, len);
                    oldValue = new ByteArrayInputStream(blobData);
                }
                
                // transform
                KeyValuePair row = new KeyValuePair(
                        transformer.transformKey(nodeId, storeName, key),
                        1,
                        transformer.transformValue(nodeId, storeName, key, oldValue),
                        rs.getTimestamp("changetimestamp")
                        );
                // Each pair carries the transformed key, the transformed value and the source
                // row's changetimestamp. transformValue receives the original key, not the
                // transformed one.
                list.add(row);
            }
        } catch (SQLException e) {
            // Failures from connecting, querying or encoding are rethrown as TransformException,
            // so doUpgrade reports them through its TransformException branch.
            throw new TransformException(e);
        } catch (UnsupportedEncodingException e) {
            throw new TransformException(e);
        } finally {
            if (conn != null) {
                try {
                    // Runs in finally, on success and on failure alike. It ends whatever
                    // transaction the read opened. A commit error is only logged, so it neither
                    // hides the original exception nor discards the list that was read.
                    conn.commit();
                } catch (SQLException e) {
                    logger.error(e);
                }
            }
            JDBCUtilities.logEnd(start);
            // Closes the result set, statement and connection once the elapsed time since start
            // has been logged.
            JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
        }
        return list;
    }

}
