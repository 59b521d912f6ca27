package com.ibm.rational.datacollection.etl.utils;

import com.ibm.rational.datacollection.common.exception.GeneralException;
import com.ibm.rational.datacollection.etl.ETLConstants;
import com.ibm.rational.datacollection.etl.exception.ETLException;
import com.ibm.rational.datacollection.etl.jdbc.ConnectionPool;
import com.ibm.rational.datacollection.etl.nls.ETLMessages;
import com.ibm.rational.datacollection.model.ColumnMapping;
import com.ibm.rational.datacollection.model.DBType;
import com.ibm.rational.datacollection.model.DeliveryType;
import com.ibm.rational.datacollection.model.FactTableMapping;
import com.ibm.rational.datacollection.model.InColumn;
import com.ibm.rational.datacollection.model.LookupColumnMapping;
import com.ibm.rational.datacollection.model.LookupKey;
import com.ibm.rational.datacollection.model.NotMatchType;
import com.ibm.rational.datacollection.model.OutRow;
import com.ibm.rational.datacollection.model.Parameter;
import com.ibm.rational.datacollection.model.Predicate;
import com.ibm.rational.datacollection.model.RGType;
import com.ibm.rational.datacollection.model.ResourceGroup;
import com.ibm.rational.datacollection.model.ResourceInfo;
import com.ibm.rational.datacollection.model.SQLMapGroup;
import com.ibm.rational.datacollection.model.TableMapping;
import com.ibm.rational.datacollection.model.TransformType;
import com.ibm.rational.datacollection.model.Transformation;
import com.ibm.rational.datacollection.model.storage.MapGroupStorage;
import com.ibm.rational.datacollection.model.utils.DateUtil;
import com.ibm.rational.datacollection.model.utils.ModelUtil;
import com.ibm.rational.datacollection.model.utils.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.regex.Matcher;

import org.apache.commons.collections.map.ReferenceMap;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Stateless static helpers except for queryCache, the shared lookup cache that every thread reads
 * and writes under a synchronized block on the map itself.
 */
public class ETLExecutionUtil {
    /**
     * Once the lookup cache holds more than this many entries, the next insert of a new key clears
     * the whole map before adding, so the cache never grows much past this bound.
     */
    private static final int QUERY_CACHE_SIZE = 1000000;

    /**
     * Processes one input row for one table. generateOutRow builds the output row and the
     * delivery-key data, then a partition row is built when one applies. Under the table's write
     * lock when needed, the method checks whether a row with the delivery key exists, and then
     * inserts or updates the main row and any partition row. The per-table timing and counter maps
     * and indexMap are read with get() and used at once, so they must already hold entries for
     * this table's mapping URI and qualified name, or a NullPointerException follows.
     */
    public static void executePreparedStatement(
            Connection con,
            DBType type,
            ResourceInfo resource,
            TableMapping table,
            Map<String, InColumn> inColumnMap,
            ConcurrentMap<String, AtomicInteger> indexMap,
            Map<String, PreparedStatement[]> tablePStmtMap,
            Map<String, Boolean[]> tableInsertOrUpdateMap,
            Map<String, PreparedStatement> phStmtMap,
            Map<String, Map<String, PreparedStatement>> tableDeliveryPStmtMap,
            ResourceGroup rg,
            AtomicLong insertedRows,
            AtomicLong updatedRows,
            Logger logger,
            Map<String, AtomicLong> tableTransformTimeMap,
            Map<String, AtomicLong> tableTransformLookUpQueryTimeMap,
            Map<String, AtomicLong> tableTransformLookUpLockTimeMap,
            Map<String, AtomicLong> tableTransformPHTimeMap,
            Map<String, AtomicLong> tableTransformLockTimeMap,
            Map<String, AtomicLong> tableTransformCheckDKTimeMap,
            Map<String, AtomicLong> tableSQLTimeMap,
            Map<String, AtomicInteger> tableInRowsMap,
            Map<String, AtomicInteger> tableUpRowsMap,
            Map<String, AtomicInteger> tableQueryCacheHitMap,
            Map<String, AtomicInteger> tableQueryCacheMissMap,
            Map<String, String[]> tablePSStrMap,
            Map<String, Map<String, String>> tableDeliveryPSStrMap,
            Map<String, String> phPSStrMap,
            boolean isBatch,
            String startTime,
            String collectionStartTime) throws ParseException, ETLException, SQLException {

        // Each required argument is checked in turn, and the first null one raises
        // IllegalArgumentException with a localized message. logger, the statistics maps and
        // tableInsertOrUpdateMap are not checked here.
        if (con == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "con", "executeSQLAndInsertToMap" }));
        }

        if (rg == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "rg", "executeSQLAndInsertToMap" }));
        }

        if (resource == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "resource", "executeSQLAndInsertToMap" }));
        }

        if (table == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "table", "executeSQLAndInsertToMap" }));
        }

        if (inColumnMap == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "inColumnMap", "executeSQLAndInsertToMap" }));
        }

        if (tablePStmtMap == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "tablePStmtMap", "executeSQLAndInsertToMap" }));
        }

        if (tableDeliveryPStmtMap == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "tableDeliveryPStmtMap", "executeSQLAndInsertToMap" }));
        }

        // A table that needs locking is never batched, so its statement runs at once and can be
        // committed before the write lock is released below; otherwise another thread could take
        // the lock while this row is still only in a pending batch.
        if (table.needLock()) {
            isBatch = false;
        }

        long transStartT = System.nanoTime();
        logger.trace("Begins to process the resource \"" + resource + "\":" + "\n\t" + inColumnMap);

        String tableMap = table.getMapURI();
        // Statistics are keyed by the mapping URI, while delivery statements, locks and surrogate
        // counters are keyed by the qualified table name below.
        AtomicLong transTimeTemp = tableTransformTimeMap.get(tableMap);
        AtomicLong lockTimeTemp = tableTransformLockTimeMap.get(tableMap);
        AtomicLong checkDKTimeTemp = tableTransformCheckDKTimeMap.get(tableMap);
        AtomicLong sqlTimeTemp = tableSQLTimeMap.get(tableMap);
        AtomicInteger inCountTemp = tableInRowsMap.get(tableMap);
        AtomicInteger upCountTemp = tableUpRowsMap.get(tableMap);
        String tableName = table.getQualifiedName();

        // Perform the Transformation.
        List<ColumnMapping> columns = table.getColumnMappings();

        // generateOutRow fills these with the names and values of the delivery-key columns; the
        // names select the existence-check statement, and the values become its parameters.
        StringBuilder deliveryKeyBuilder = new StringBuilder();
        List<Object> deliveryList = new ArrayList<Object>();

        // A null row means a lookup column with REJECT not-match handling found no parent value,
        // so the input row is dropped without writing or counting anything.
        OutRow outRow =
                generateOutRow(
                        columns,
                        deliveryKeyBuilder,
                        deliveryList,
                        tableMap,
                        tableName,
                        transStartT,
                        transTimeTemp,
                        con,
                        type,
                        resource,
                        table,
                        inColumnMap,
                        indexMap,
                        phStmtMap,
                        tableDeliveryPStmtMap,
                        rg,
                        insertedRows,
                        logger,
                        tableTransformTimeMap,
                        tableTransformLookUpQueryTimeMap,
                        tableTransformLookUpLockTimeMap,
                        tableTransformPHTimeMap,
                        tableSQLTimeMap,
                        tableInRowsMap,
                        tableQueryCacheHitMap,
                        tableQueryCacheMissMap,
                        tableDeliveryPSStrMap,
                        phPSStrMap,
                        startTime,
                        collectionStartTime);

        if (outRow == null) {
            return;
        }

        // The key is built as column names each followed by "_", then the surrogate key name, then
        // the trailing "_" is removed. For example, delivery columns ID and NAME with surrogate SK
        // give "ID_NAME_SK_", which becomes "ID_NAME_SK", or "NULL_ID_NAME_SK" when generateOutRow
        // found a null delivery value.
        String surrogateKey = table.getSurrogateKey();
        if (surrogateKey != null) {
            deliveryKeyBuilder.append(surrogateKey).append("_");
        }

        if (deliveryKeyBuilder.length() > 1) {
            deliveryKeyBuilder.deleteCharAt(deliveryKeyBuilder.length() - 1);
        }

        // Execute the SQL
        String deliveryKey = deliveryKeyBuilder.toString();
        // Index 0 of the statement array is the insert statement and index 1, when present, is the
        // update statement. This matches the true and false insert flags passed to
        // executeInsertOrUpdateOutRow and the SQL strings used for logging.
        PreparedStatement[] psArray = tablePStmtMap.get(tableMap);
        Boolean[] tableInsertOrUpdate = null;
        // The flags are read only in batch mode: index 0 stands for inserts and index 1 for
        // updates. Setting one to false below marks that a batched statement has pending rows, and
        // executePreparedStatementBatch runs it and sets the flag back to true.
        if (isBatch && tableInsertOrUpdateMap != null) {
            tableInsertOrUpdate = tableInsertOrUpdateMap.get(tableMap);
        }
        Map<String, PreparedStatement> deliveryPSMap = tableDeliveryPStmtMap.get(tableName);
        PreparedStatement deliveryPS = null;
        if (deliveryPSMap != null) {
            deliveryPS = deliveryPSMap.get(deliveryKey);
        }

        boolean rowExisted = false;
        String deliveryPSStr = null;
        Map<String, String> deliveryPSStrMap = tableDeliveryPSStrMap.get(tableName);
        if (deliveryPSStrMap != null) {
            deliveryPSStr = deliveryPSStrMap.get(deliveryKey);
        }

        // Partition-table state stays null unless the table is a FactTableMapping with a partition
        // mapping and the partition row is not rejected. Later code tests pOutRow before it uses
        // any of these values.
        TableMapping partitionTable = null;
        OutRow pOutRow = null;
        List<ColumnMapping> pColumns = null;
        StringBuilder pDeliveryKeyBuilder = null;
        List<Object> pDeliveryList = null;
        String pTableMap = null;
        String pTableName = null;
        boolean pRowExisted = false;
        PreparedStatement pDeliveryPS = null;
        String pDeliveryPSStr = null;
        String pDeliveryKey = null;
        Boolean[] pTableInsertOrUpdate = null;
        PreparedStatement[] pPSArray = null;
        String[] pPSStrs = null;
        DeliveryType pTableDeliveryType = null;
        AtomicInteger pInCountTemp = null;
        AtomicInteger pUpCountTemp = null;
        if (table instanceof FactTableMapping) {
            partitionTable =
                    ((FactTableMapping) table).getPartitionTableMapping();

            if (partitionTable != null) {
                pColumns = partitionTable.getColumnMappings();
                pDeliveryKeyBuilder = new StringBuilder();
                pDeliveryList = new ArrayList<Object>();
                pTableMap = partitionTable.getMapURI();
                pTableName = partitionTable.getQualifiedName();
                // The partition row is built from the same input columns but with the partition
                // table's own columns and name. Passing pTableName means lookups into the
                // partition table itself skip the table lock, and transformation time is still
                // charged to the main table's counter.
                pOutRow =
                        generateOutRow(
                                pColumns,
                                pDeliveryKeyBuilder,
                                pDeliveryList,
                                pTableMap,
                                pTableName,
                                transStartT,
                                transTimeTemp,
                                con,
                                type,
                                resource,
                                partitionTable,
                                inColumnMap,
                                indexMap,
                                phStmtMap,
                                tableDeliveryPStmtMap,
                                rg,
                                insertedRows,
                                logger,
                                tableTransformTimeMap,
                                tableTransformLookUpQueryTimeMap,
                                tableTransformLookUpLockTimeMap,
                                tableTransformPHTimeMap,
                                tableSQLTimeMap,
                                tableInRowsMap,
                                tableQueryCacheHitMap,
                                tableQueryCacheMissMap,
                                tableDeliveryPSStrMap,
                                phPSStrMap,
                                startTime,
                                collectionStartTime);
                if (pOutRow != null) {
                    pDeliveryKeyBuilder.append(partitionTable.getSurrogateKey()).append("_").append(
                            partitionTable.getSurrogateKey());
                    pDeliveryKey = pDeliveryKeyBuilder.toString();
                    // Partition statements, SQL strings, insert/update flags and counters are
                    // resolved with the same key scheme as the main table: the mapping URI for
                    // statement arrays and statistics, and the qualified name for delivery
                    // statements.
                    pPSArray = tablePStmtMap.get(pTableMap);
                    pPSStrs = tablePSStrMap.get(pTableMap);
                    Map<String, PreparedStatement> pDeliveryPSMap =
                            tableDeliveryPStmtMap.get(pTableName);
                    if (pDeliveryPSMap != null) {
                        pDeliveryPS = pDeliveryPSMap.get(pDeliveryKey);
                    }
                    Map<String, String> pDeliveryPSStrMap = tableDeliveryPSStrMap.get(pTableName);
                    if (pDeliveryPSStrMap != null) {
                        pDeliveryPSStr = pDeliveryPSStrMap.get(pDeliveryKey);
                    }
                    if (isBatch && tableInsertOrUpdateMap != null) {
                        pTableInsertOrUpdate = tableInsertOrUpdateMap.get(pTableMap);
                    }
                    pTableDeliveryType = partitionTable.getDeliveryType();
                    pInCountTemp = tableInRowsMap.get(pTableMap);
                    pUpCountTemp = tableUpRowsMap.get(pTableMap);
                }
            }
        }

        // writeLock records that the lock was taken, and writeUnLock records that one of the write
        // branches already committed and released it. Together they let the finally block release
        // the lock only when it is still held.
        ReadWriteLock tableLock = null;
        boolean needLock = table.needLock();
        boolean writeLock = false;
        boolean writeUnLock = false;
        DeliveryType tableDeliveryType = table.getDeliveryType();

        // Transformation time stops before waiting for the lock, so time spent blocked on another
        // writer goes into lockTimeTemp instead.
        transTimeTemp.addAndGet(DateUtil.getDurationNano(transStartT));
        // The write lock on the qualified table name is held across the existence check and the
        // insert or update that depends on its answer. Without it, two threads could both find the
        // key missing and both insert.
        if (needLock) {
            long lockTimeStart = System.nanoTime();
            tableLock = MapGroupStorage.getTableLock(tableName);
            tableLock.writeLock().lock();
            writeLock = true;
            lockTimeTemp.addAndGet(DateUtil.getDurationNano(lockTimeStart));
        }

        // This stays 0 unless a write branch completes; the finally block adds the time after that
        // point to the delivery-key check timer only when it was set.
        long checkDKTStart1 = 0;

        try {
            long checkDKTStart = System.nanoTime();

            try {
                // APPEND tables skip the existence check, so rowExisted stays false and every row
                // takes the insert branch. The check is also skipped when no check SQL exists for
                // this delivery key.
                if (DeliveryType.APPEND != tableDeliveryType && deliveryPSStr != null) {
                    rowExisted = JDBCUtil.isDeliveryKeyExisted(deliveryPS, deliveryList, deliveryKey, deliveryPSStr);
                }
            } catch (Exception e) {
                throw new ETLException(null, e);
            }
            logger.trace("Checked the row existed (" + rowExisted + ") for the table " + tableName
                    + " through the SQL:\n" + deliveryPSStr + "\n\tAnd the parameters for it is :"
                    + deliveryList);
            // psStrs holds the SQL texts that match psArray, index 0 for insert and index 1 for
            // update. They are used only in log and error messages.
            String[] psStrs = tablePSStrMap.get(tableMap);
            // Insert branch: no row with this delivery key exists and the table is not
            // UPDATE-only. When neither this branch nor the update branch applies, as with an
            // UPDATE table whose row is missing or an INSERT table whose row exists, the row is
            // neither written nor counted.
            if (!rowExisted && DeliveryType.UPDATE != tableDeliveryType) {
                Integer id = null;
                // Surrogate ids come from the shared per-table counter; getAndIncrement gives
                // concurrent threads distinct values. For example, a counter at 100 gives this row
                // id 100 and leaves 101 for the next row. The id stays null when the table has no
                // surrogate key.
                if (surrogateKey != null) {
                    AtomicInteger index = indexMap.get(tableName);
                    id = index.getAndIncrement();
                }
                // Delivery-key check time runs up to the point where the insert begins.
                checkDKTimeTemp.addAndGet(DateUtil.getDurationNano(checkDKTStart));

                long sqlStartT = System.nanoTime();
                String psStr = null;
                if (psStrs != null && psStrs.length > 0) {
                    psStr = psStrs[0];
                }

                try {
                    JDBCUtil.executeInsertOrUpdateOutRow(
                            psArray,
                            outRow,
                            true,
                            id,
                            psStrs,
                            isBatch);
                } catch (Exception e) {
                    // The failing SQL, the id, the output row and the input columns are logged
                    // before wrapping. SQL time is still recorded for the failed attempt, and the
                    // finally block releases the lock.
                    if (logger != null) {
                        logger.error(ETLMessages.getServerString("CONSUMER_ERROR_INSERT_STATEMENT", new Object[] {
                                psStr, id, outRow.toString(), inColumnMap.toString(), tableMap, tableName,
                                resource.toString() }));
                    }

                    sqlTimeTemp.addAndGet(DateUtil.getDurationNano(sqlStartT));
                    throw new ETLException(null, e);
                }

                // The partition row is handled only after the main insert succeeds, because it
                // reuses the main row's id.
                String pPSStr = null;
                if (pOutRow != null) {
                    // The main row's new surrogate id is added as the last parameter of the
                    // partition existence check, and the same id is passed when the partition row
                    // is inserted.
                    pDeliveryList.add(id);

                    // Unlike the main check, this check is not wrapped in a try, so its exceptions
                    // propagate as thrown; the finally block still releases the lock.
                    if (pTableDeliveryType != null && DeliveryType.APPEND != pTableDeliveryType) {
                        pRowExisted = JDBCUtil.isDeliveryKeyExisted(pDeliveryPS, pDeliveryList, pDeliveryKey, pDeliveryPSStr);
                    }

                    // The partition row follows the same rules as the main row: insert when it is
                    // missing, and update only when it exists, the type is not INSERT and an
                    // update statement is present.
                    if (!pRowExisted) {

                        if (pPSStrs != null && pPSStrs.length > 0) {
                            pPSStr = pPSStrs[0];
                        }

                        try {
                            JDBCUtil.executeInsertOrUpdateOutRow(
                                    pPSArray,
                                    pOutRow,
                                    true,
                                    id,
                                    pPSStrs,
                                    isBatch);
                        } catch (Exception e) {
                            if (logger != null) {
                                logger.error(ETLMessages
                                        .getServerString("CONSUMER_ERROR_INSERT_STATEMENT", new Object[] {
                                                pPSStr, id, pOutRow.toString(), inColumnMap.toString(), pTableMap, pTableName,
                                                resource.toString() }));
                            }

                            sqlTimeTemp.addAndGet(DateUtil.getDurationNano(sqlStartT));
                            throw new ETLException(null, e);
                        }
                        logger.trace("Inserted the row to the mapping table " + pTableMap
                                + " from the resource \"" + resource + "\" and the database table " + pTableName
                                + " through the SQL:\n\t" + pPSStr
                                + "\n\tAnd the values for the parameters are:\n\t" + pOutRow
                                + "And the incoming rows is the following:" + inColumnMap.toString());

                        insertedRows.incrementAndGet();
                        pInCountTemp.incrementAndGet();
                        // In immediate mode a progress message is logged at every thousandth row
                        // of the table, for example at 1000 and 2000. In batch mode the count is
                        // logged when the batch runs instead.
                        if (!isBatch && pInCountTemp.get() % 1000 == 0) {
                            logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_INSERTED_1000", new Object[] {
                                    pInCountTemp.get(), pTableName }));
                        }
                        // Clearing the insert flag marks a pending partition insert batch for
                        // executePreparedStatementBatch; once the flag is false it stays false
                        // until that method runs the batch.
                        if (isBatch && pTableInsertOrUpdate != null && pTableInsertOrUpdate.length > 0
                                && pTableInsertOrUpdate[0]) {
                            pTableInsertOrUpdate[0] = false;
                        }
                    } else if (DeliveryType.INSERT != pTableDeliveryType && pRowExisted
                            && pPSArray != null && pPSArray.length == 2) {
                        // The update SQL text at index 1 is used only for logging, and only when
                        // both SQL texts are present.
                        if (pPSStrs != null && pPSStrs.length == 2) {
                            pPSStr = pPSStrs[1];
                        }

                        try {
                            JDBCUtil.executeInsertOrUpdateOutRow(
                                    pPSArray,
                                    pOutRow,
                                    false,
                                    null,
                                    pPSStrs,
                                    isBatch);
                        } catch (ETLException e) {
                            if (logger != null) {
                                logger.error(ETLMessages.getServerString("CONSUMER_ERROR_UPDATE_STATEMENT", new Object[] {
                                        pPSStr, outRow.toString(), inColumnMap.toString(), pTableMap, pTableName,
                                        resource.toString() }));
                            }
                            throw e;
                        }

                        logger.trace("Update the mapping table " + pTableMap
                                + " from the resource \"" + resource + "\" and the database table " + pTableName
                                + " through the SQL:\n\t" + pPSStr
                                + "\n\tAnd the values for the parameters are:\n\t" + pOutRow
                                + "And the incoming rows is the following:" + inColumnMap.toString());

                        // Updates of the partition row count toward the shared updatedRows total
                        // and toward the partition table's own update counter, which the batch
                        // flush threshold reads.
                        updatedRows.incrementAndGet();
                        pUpCountTemp.incrementAndGet();
                        if (!isBatch && pUpCountTemp.get() % 1000 == 0) {
                            logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_UPDATED_1000",
                                    new Object[] {pUpCountTemp.get(), pTableName }));
                        }
                        if (isBatch && pTableInsertOrUpdate != null && pTableInsertOrUpdate.length > 1
                                && pTableInsertOrUpdate[1]) {
                            pTableInsertOrUpdate[1] = false;
                        }
                    }
                }

                // SQL time covers the main insert and any partition write together.
                sqlTimeTemp.addAndGet(DateUtil.getDurationNano(sqlStartT));

                // The connection is committed while the lock is still held, so the next thread
                // that takes this table's lock can see the new row in its existence check. The
                // commit is skipped on a closed or auto-commit connection.
                if (needLock && tableLock != null) {
                    long lockTimeStart = System.nanoTime();
                    if (!con.isClosed() && !con.getAutoCommit()) {
                        con.commit();
                    }
                    tableLock.writeLock().unlock();
                    writeUnLock = true;
                    lockTimeTemp.addAndGet(DateUtil.getDurationNano(lockTimeStart));
                }

                // From here on, logging and counter updates are timed from checkDKTStart1 and
                // added in the finally block.
                checkDKTStart1 = System.nanoTime();
                if (surrogateKey != null) {
                    logger.trace("Inserted the row to the mapping table " + tableMap
                            + " from the resource \"" + resource + "\" and the database table " + tableName
                            + " with the surrogate key " + id
                            + " through the SQL:\n\t" + psStr
                            + "\n\tAnd the values for the parameters are:\n\t" + outRow
                            + "And the incoming rows is the following:" + inColumnMap.toString());
                } else {
                    logger.trace("Inserted the row to the mapping table " + tableMap
                            + " from the resource \"" + resource + "\" and the database table " + tableName
                            + " through the SQL:\n\t" + psStr
                            + "\n\tAnd the values for the parameters are:\n\t" + outRow
                            + "And the incoming rows is the following:" + inColumnMap.toString());
                }

                // insertedRows is the total across all tables and placeholders, while inCountTemp
                // counts only this table. executePreparedStatementBatch compares the per-table
                // count with the batch size to decide when to flush.
                insertedRows.incrementAndGet();
                inCountTemp.incrementAndGet();
                if (!isBatch && inCountTemp.get() % 1000 == 0) {
                    logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_INSERTED_1000",
                            new Object[] {inCountTemp.get(), tableName }));
                }
                // A pending batched insert is marked by clearing flag 0; this happens only when it
                // is still true, so repeated rows leave it false.
                if (isBatch && tableInsertOrUpdate != null && tableInsertOrUpdate.length > 0
                        && tableInsertOrUpdate[0]) {
                    tableInsertOrUpdate[0] = false;
                }
            } else if (DeliveryType.INSERT != tableDeliveryType && rowExisted
                    && psArray != null && psArray.length == 2) {

                // Update branch: the row exists, the table is not INSERT-only, and an update
                // statement sits at index 1. The new surrogate id is not taken, because
                // executeInsertOrUpdateOutRow receives null for the id.
                String psStr = null;
                if (psStrs != null && psStrs.length == 2) {
                    psStr = psStrs[1];
                }
                // The delivery-key check time for updates stops here, matching the insert branch.
                checkDKTimeTemp.addAndGet(DateUtil.getDurationNano(checkDKTStart));

                // Only ETLException is caught and logged here; other exceptions propagate without
                // the error message, and the lock is still released in the finally block.
                long sqlStartT = System.nanoTime();
                try {
                    JDBCUtil.executeInsertOrUpdateOutRow(
                            psArray,
                            outRow,
                            false,
                            null,
                            psStrs,
                            isBatch);
                } catch (ETLException e) {
                    if (logger != null) {
                        logger.error(ETLMessages.getServerString("CONSUMER_ERROR_UPDATE_STATEMENT", new Object[] {
                                psStr, outRow.toString(),
                                inColumnMap.toString(), tableMap, tableName,
                                resource.toString() }));
                    }

                    throw e;
                }

                if (pOutRow != null && DeliveryType.INSERT != pTableDeliveryType && pRowExisted
                        && pPSArray != null && pPSArray.length == 2) {

                    String pPSStr = null;
                    if (pPSStrs != null && pPSStrs.length == 2) {
                        pPSStr = pPSStrs[1];
                    }

                    try {
                        JDBCUtil.executeInsertOrUpdateOutRow(
                                pPSArray,
                                pOutRow,
                                false,
                                null,
                                pPSStrs,
                                isBatch);
                    } catch (ETLException e) {
                        if (logger != null) {
                            logger.error(ETLMessages
                                    .getServerString("CONSUMER_ERROR_UPDATE_STATEMENT", new Object[] {
                                            pPSStr, outRow.toString(), inColumnMap.toString(), pTableMap,
                                            pTableName, resource.toString() }));
                        }
                        throw e;
                    }

                    logger.trace("Update the mapping table " + pTableMap
                            + " from the resource \"" + resource + "\" and the database table " + pTableName
                            + " through the SQL:\n\t" + pPSStr
                            + "\n\tAnd the values for the parameters are:\n\t" + pOutRow
                            + "And the incoming rows is the following:" + inColumnMap.toString());

                    updatedRows.incrementAndGet();
                    pUpCountTemp.incrementAndGet();
                    if (!isBatch && pUpCountTemp.get() % 1000 == 0) {
                        logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_UPDATED_1000",
                                new Object[] {pUpCountTemp.get(), pTableName }));
                    }
                    if (isBatch && pTableInsertOrUpdate != null && pTableInsertOrUpdate.length > 1
                            && pTableInsertOrUpdate[1]) {
                        pTableInsertOrUpdate[1] = false;
                    }
                }

                sqlTimeTemp.addAndGet(DateUtil.getDurationNano(sqlStartT));
                // The same commit-then-unlock step as the insert branch, done before logging so
                // other writers wait no longer than the write itself.
                if (needLock && tableLock != null) {
                    long lockTimeStart = System.nanoTime();
                    if(!con.isClosed() && !con.getAutoCommit()){
                        con.commit();
                    }
                    tableLock.writeLock().unlock();
                    writeUnLock = true;
                    lockTimeTemp.addAndGet(DateUtil.getDurationNano(lockTimeStart));
                }

                checkDKTStart1 = System.nanoTime();
                logger.trace("Update the mapping table " + tableMap
                        + " from the resource \"" + resource + "\" and the database table " + tableName
                        + " through the SQL:\n\t" + psStr
                        + "\n\tAnd the values for the parameters are:\n\t" + outRow
                        + "And the incoming rows is the following:" + inColumnMap.toString());

                // The update counters mirror the insert ones: the shared total, the per-table
                // count used for the batch threshold, and a progress message every thousand
                // updates in immediate mode.
                updatedRows.incrementAndGet();
                upCountTemp.incrementAndGet();
                if (!isBatch && upCountTemp.get() % 1000 == 0) {
                    logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_UPDATED_1000",
                            new Object[] {upCountTemp.get(), tableName }));
                }
                if (isBatch && tableInsertOrUpdate != null && tableInsertOrUpdate.length > 1
                        && tableInsertOrUpdate[1]) {
                    tableInsertOrUpdate[1] = false;
                }
            }
            // This trace line runs only when neither branch threw, including the case where
            // neither branch wrote anything.
            logger.trace("Finishes to process the resource \"" + resource + "\":" + "\n\t" + inColumnMap);
        } finally {
            // The finally block runs on success and on every exception after the lock was taken,
            // so timing is recorded and a lock still held is released on all paths.
            if (checkDKTStart1 > 0) {
                checkDKTimeTemp.addAndGet(DateUtil.getDurationNano(checkDKTStart1));
            }
            // Always release the lock, committing the pending work first.
            if (needLock && tableLock != null && writeLock && !writeUnLock) {
                long lockTimeStart = System.nanoTime();
                if(!con.isClosed() && !con.getAutoCommit()){
                    con.commit();
                }
                tableLock.writeLock().unlock();
                lockTimeTemp.addAndGet(DateUtil.getDurationNano(lockTimeStart));
            }
        }
    }

    /**
     * Evaluates a named local transformation. The statement is matched case-insensitively against
     * a fixed set of names, and an unknown name, like a null statement, yields null. The DB type
     * falls back to the resource group's type when none is given, and only case, getdateid and
     * getenddateid receive that resolved type. Many helpers return null when their argument list
     * has the wrong size.
     */
    public static String getLocalTransformValue(String statement, Map<String, InColumn> inColumnMap,
            List<Predicate> predicates, List<Object> referObjs, ResourceGroup rg,
            DBType dbType, ColumnMapping columnMapping, Connection con, String startTime,
            String collectionStartTime, Logger logger) throws ETLException {
        String result = null;

        if (statement == null) {
            return result;
        }

        // A null resource group leaves type null, which is passed on to
        // ModelUtil.getValueFromInColumnMap when predicates are read.
        RGType type = null;
        if (rg != null) {
            type = rg.getType();
        }

        DBType tempDBType = dbType;
        if (tempDBType == null && rg != null) {
            tempDBType = rg.getDBType();
        }

        // MD5 needs at least one predicate. Without one, none of the other names match, so the
        // result is null.
        if ("MD5".equalsIgnoreCase(statement) && predicates != null && predicates.size() > 0) {
            result = getValueFromLocalTranfomMD5(inColumnMap, referObjs, predicates, type);
        } else if ("currentTimestamp".equalsIgnoreCase(statement)) {
            result = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss.SSS");
        } else if ("getsourceid".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomGetSourceID(columnMapping, rg);
        } else if ("truncate".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomTruncate(inColumnMap, referObjs, type);
        } else if ("concat".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomConcat(
                    inColumnMap, predicates, referObjs, rg, columnMapping, con, startTime, collectionStartTime, logger);
        } else if ("subfromlastchar".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomSubFromLastChar(inColumnMap, referObjs, type);
        } else if ("case".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomCase(
                    inColumnMap, predicates, referObjs, rg, tempDBType, columnMapping, con, startTime, collectionStartTime, logger);
        } else if ("extractfromcqkeys".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomExtractFromCQKeys(inColumnMap, referObjs, type);
        } else if ("getparameter".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomGetParameter(referObjs, rg);
        } else if ("getdcclastmodifiedtime".equalsIgnoreCase(statement)) {
            result = getDCCLastModifiedTime(con, referObjs);
        } else if ("subtochar".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomSubToChar(inColumnMap, referObjs, type);
        } else if ("currentResourceGroupStartTime".equalsIgnoreCase(statement)) {
            // Falls back to the current time when no start time was passed, in the same format
            // used by currentTimestamp.
            if (startTime == null) {
                result = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss.SSS");
            } else {
                result = startTime;
            }
        } else if ("getdbschemaprefix".equalsIgnoreCase(statement)) {
            result = StringUtil.getDBSchemaPrefix();
        } else if ("getdateid".equalsIgnoreCase(statement)) {
            // getdateid receives collectionStartTime as its start time, not startTime, and returns
            // directly; the result is the same as falling through to the common return.
            result = getValueFromLocalTransformGetDateID(inColumnMap, referObjs, type,
                    tempDBType, collectionStartTime, con, logger);
            return result;
        } else if ("gettruncatedate".equalsIgnoreCase(statement)) {
            result = JDBCUtil.getTruncateDate(con);
        } else if ("getenddateid".equalsIgnoreCase(statement)) {
            result = JDBCUtil.getEndDateID(con, tempDBType);
        } else if ("countstr".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomCountStr(inColumnMap, referObjs, type);
        } else if ("timesheetstartday".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomtTimesheetStartDay(inColumnMap, predicates, type);
        } else if ("getdatefromtimestamp".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomtDateFromTimestamp(inColumnMap, predicates, type);
        } else if ("getdayofweek".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomtDayOfWeek(inColumnMap, predicates, type);
        } else if ("artifactdeletedifnull".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomArtifactDeletedIfNull(inColumnMap, referObjs, type);
        } else if ("unassignedifnull".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomUnassignedIfNull(inColumnMap, referObjs, type);
        } else if ("parseboolean".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomParseBoolean(inColumnMap, referObjs, type);
        } else if ("stategroupid".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomStateGroupID(inColumnMap, referObjs, type);
        } else if ("stategroupname".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomStateGroupName(inColumnMap, referObjs, type);
        } else if ("oslctypeid".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomOslcTypeId(inColumnMap, referObjs, type);
        } else if ("artifactdeletedifpurged".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomArtifactDeletedIfPurged(inColumnMap, referObjs, type);
        } else if ("enumorvalue".equalsIgnoreCase(statement)) {
            result = getValueFromLocalTranfomEnumOrValue(inColumnMap, referObjs, type);
        }

        return result;
    }

    /**
     * Runs the statement as JavaScript in a new context on this thread, with optimization level -1
     * selecting interpreted mode. Each Predicate in referObjs becomes a top-level variable named
     * after the predicate and holding its string value from the input columns. Other entries are
     * ignored. A non-null script result is converted with Context.toString. For example, predicate
     * status with input "open" and statement "status == 'open' ? 1 : 0" give "1".
     */
    public static String getJavascriptTransformValue(String statement, Map<String, InColumn> inColumnMap,
            List<Predicate> predicates, List<Object> referObjs, ResourceGroup rg,
            DBType dbType, ColumnMapping columnMapping, Connection con, String startTime) throws ETLException {
        String result = null;

        if (statement == null) {
            return result;
        }

        RGType type = null;
        if (rg != null) {
            type = rg.getType();
        }

        // enterContext binds the context to the current thread, and the Context.exit in the
        // finally block releases it even when the script throws.
        Context cx = new ContextFactory().enterContext();
        try {
            cx.setOptimizationLevel(-1);
            // A fresh standard scope is built per call, so variables from one evaluation never
            // leak into the next.
            ScriptableObject object = cx.initStandardObjects();
            if (referObjs != null) {
                for (Object referObj : referObjs) {
                    if (referObj != null && referObj instanceof Predicate) {
                        Predicate predicate = (Predicate) referObj;
                        String value = ModelUtil.getValueFromInColumnMap(predicate, inColumnMap, type);
                        Object wrappedOut = Context.javaToJS(value, object);
                        ScriptableObject.putProperty(object, predicate.getName(), wrappedOut);
                    }
                }
            }

            Object obj = cx.evaluateString(object, statement, null, 1, null);
            if (obj != null) {
                result = Context.toString(obj);
            }
        } finally {
            Context.exit();
        }

        return result;
    }

    /**
     * Resolves a lookup column's value from its parent table. With AND logic, every lookup key
     * must pass its data filters and yield a non-empty value; the values are then queried together
     * with one combined key. With OR logic, keys are tried in order, each queried alone, and the
     * first non-null result wins. The method returns null when a required argument is missing,
     * when an AND key is filtered out or empty, or when no OR key matches.
     */
    public static Object getLookupValue(
            Connection con,
            DBType type,
            ConcurrentMap<String, AtomicInteger> indexMap,
            LookupColumnMapping lookupColumn,
            String tableName,
            Map<String, InColumn> inColumnMap,
            Map<String, PreparedStatement> phStmtMap,
            Map<String, Map<String, PreparedStatement>> tableDeliveryPStmtMap,
            ResourceGroup rg,
            AtomicLong insertedRows,
            Map<String, AtomicLong> tableTransformTimeMap,
            Map<String, AtomicLong> tableTransformLookUpQueryTimeMap,
            Map<String, AtomicLong> tableTransformLookUpLockTimeMap,
            Map<String, AtomicLong> tableTransformPHTimeMap,
            Map<String, AtomicLong> tableSQLTimeMap,
            Map<String, AtomicInteger> tableInRowsMap,
            Map<String, AtomicInteger> tableQueryCacheHitMap,
            Map<String, AtomicInteger> tableQueryCacheMissMap,
            Logger logger,
            Map<String, Map<String, String>> tableDeliveryPSStrMap,
            Map<String, String> phPSStrMap,
            String startTime,
            String collectionStartTime) throws GeneralException {

        Object result = null;

        if (lookupColumn == null || indexMap == null || inColumnMap == null
                || rg == null || tableDeliveryPStmtMap == null) {
            return result;
        }

        TableMapping parentTable = lookupColumn.getParentTableMapping();
        String parentColumn = lookupColumn.getParentColumn();
        boolean lookupAndCondition = lookupColumn.isLookupAndCondition();
        List<LookupKey> lookupKeys = lookupColumn.getLookupKeys();

        // No table lock is taken for a lookup into the same table that is being loaded, since
        // tableName is compared with the parent's qualified name.
        String parentTableName = parentTable.getQualifiedName();
        boolean needLock = true;
        if (tableName.equals(parentTableName)) {
            needLock = false;
        }

        // values feed the existence query and phValues feed any placeholder insert; both receive
        // the same values in the same order.
        StringBuilder lookupKeyBuilder = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        List<Object> phValues = new ArrayList<Object>();

        if (lookupAndCondition) {
            NotMatchType notMatchType = lookupColumn.getNotMatchType();
            for (LookupKey lookupKey : lookupKeys) {
                if (ModelUtil.isInRowFilted(rg, lookupKey.getDataFilters(), inColumnMap)) {
                    return result;
                }

                String name = lookupKey.getName();
                ColumnMapping lookupKeyColumn = ModelUtil.getColumnMappingByName(parentTable.getColumnMappings(), name);
                Predicate predicate = lookupKey.getPredicate();

                Object value = null;
                try {
                    value =
                            JDBCUtil.getRealValue(
                                    type,
                                    lookupColumn,
                                    lookupKey.getTransformation(),
                                    inColumnMap,
                                    rg,
                                    predicate,
                                    lookupKeyColumn,
                                    startTime,
                                    collectionStartTime,
                                    con,
                                    logger);
                } catch (Exception e) {
                    throw new ETLException(null, e);
                }

                // A null value or an empty string counts as missing; non-string values such as
                // numbers are never treated as empty.
                if (value == null
                        || (value != null && (value instanceof String) && ((String) value).length() == 0)) {
                    // If the lookupKey is "and" logic, but one of the lookupKey is null, then return null
                    return result;
                }

                lookupKeyBuilder.append(name).append("_");
                values.add(value);
                phValues.add(value);
            }

            // The combined key is the key names, then the parent column, joined by "_". For
            // example, keys PROJECT and NAME with parent column ID give "PROJECT_NAME_ID", which
            // selects the parent table's delivery statement and placeholder statement.
            if (parentColumn != null) {
                lookupKeyBuilder.append(parentColumn).append("_");
            }
            if (lookupKeyBuilder.length() > 1) {
                lookupKeyBuilder.deleteCharAt(lookupKeyBuilder.length() - 1);
            }

            result =
                    getLookupValueForOneColumn(
                            indexMap,
                            parentTable,
                            parentTableName,
                            parentColumn,
                            lookupKeyBuilder.toString(),
                            values,
                            phValues,
                            phStmtMap,
                            tableDeliveryPStmtMap,
                            needLock,
                            notMatchType,
                            lookupColumn.getSQLType(),
                            lookupColumn.getScale(),
                            insertedRows,
                            tableTransformTimeMap,
                            tableTransformLookUpQueryTimeMap,
                            tableTransformLookUpLockTimeMap,
                            tableTransformPHTimeMap,
                            tableSQLTimeMap,
                            tableInRowsMap,
                            tableQueryCacheHitMap,
                            tableQueryCacheMissMap,
                            logger,
                            tableDeliveryPSStrMap,
                            phPSStrMap);
            return result;
        }

        // OR mode: each key is queried on its own, and the loop stops at the first non-null
        // result, so key order decides precedence.
        for (LookupKey lookupKey : lookupKeys) {
            if (ModelUtil.isInRowFilted(rg, lookupKey.getDataFilters(), inColumnMap)) {
                continue;
            }

            String name = lookupKey.getName();
            ColumnMapping lookupKeyColumn = ModelUtil.getColumnMappingByName(parentTable.getColumnMappings(), name);
            Predicate predicate = lookupKey.getPredicate();

            Object value = null;
            try {
                value =
                        JDBCUtil.getRealValue(
                                type,
                                lookupColumn,
                                lookupKey.getTransformation(),
                                inColumnMap,
                                rg,
                                predicate,
                                lookupKeyColumn,
                                startTime,
                                collectionStartTime,
                                con,
                                logger);
            } catch (Exception e) {
                throw new ETLException(e);
            }

            // Empty or null values skip this key rather than ending the lookup.
            if (value == null
                    || (value != null && (value instanceof String) && ((String) value).length() == 0)) {
                continue;
            }

            // The key string and both value lists are rebuilt for each key, so only this key's
            // name and value reach the query. For example, key NAME with parent column ID gives
            // "NAME_ID".
            lookupKeyBuilder.delete(0, lookupKeyBuilder.length());
            lookupKeyBuilder.append(name).append("_");
            if (parentColumn != null) {
                lookupKeyBuilder.append(parentColumn).append("_");
            }
            if (lookupKeyBuilder.length() > 1) {
                lookupKeyBuilder.deleteCharAt(lookupKeyBuilder.length() - 1);
            }

            values.clear();
            phValues.clear();
            values.add(value);
            phValues.add(value);
            result =
                    getLookupValueForOneColumn(
                            indexMap,
                            parentTable,
                            parentTableName,
                            parentColumn,
                            lookupKeyBuilder.toString(),
                            values,
                            phValues,
                            phStmtMap,
                            tableDeliveryPStmtMap,
                            needLock,
                            lookupKey.getNotMatchType(),
                            lookupColumn.getSQLType(),
                            lookupColumn.getScale(),
                            insertedRows,
                            tableTransformTimeMap,
                            tableTransformLookUpQueryTimeMap,
                            tableTransformLookUpLockTimeMap,
                            tableTransformPHTimeMap,
                            tableSQLTimeMap,
                            tableInRowsMap,
                            tableQueryCacheHitMap,
                            tableQueryCacheMissMap,
                            logger,
                            tableDeliveryPSStrMap,
                            phPSStrMap);
            // A null result, including one where a placeholder could not be created, moves on to
            // the next key.
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns a last-modified-since value from JDBCUtil for the given refer objects. It returns
     * null when the connection or refer list is missing, and the fixed early date "1899-12-31"
     * when JDBCUtil finds nothing.
     */
    public static String getDCCLastModifiedTime(Connection con, List<Object> referObjs)
            throws ETLException {
        String result = null;

        if (con == null || referObjs == null || referObjs.size() == 0) {
            return result;
        }

        result = JDBCUtil.getDCCLastModifiedSince(con, referObjs);

        if (result == null) {
            result = "1899-12-31";
        }
        return result;
    }

    /**
     * Fills the resource group's parameters from their local transformations. A database
     * connection is opened only for DB-type groups and is closed in the finally block even when a
     * transform fails. Other group types evaluate with a null connection. startTime is passed as
     * null, so currentResourceGroupStartTime yields the current time here.
     */
    public static void initializeRGParams(ResourceGroup rg, String collectionStartTime, Logger logger)
            throws ETLException {
        if (rg == null) {
            return;
        }

        List<Parameter> params = rg.getParameters();
        if (params == null || params.size() == 0) {
            return;
        }

        Connection con = null;
        try {
            // The connection is built from the group's own type, URL and credentials and exists
            // only for the length of this call.
            if (RGType.DB == rg.getType()) {
                con =
                        ConnectionPool.createConnection(
                                rg.getDBType(),
                                rg.getURL(),
                                rg.getUser(),
                                rg.getPassword(),
                                false,
                                true,
                                logger);
            }

            initializeParams(params, con, rg, rg.getDBType(), null, collectionStartTime, logger);
        } finally {
            if (con != null) {
                ConnectionPool.closeConection(con);
            }
        }
    }

    /**
     * Fills a map group's parameters using a connection owned by the caller, which is not closed
     * here. No resource group is passed, so getsourceid, getparameter and case evaluate to null
     * for these parameters.
     */
    public static void initializeMGParams(SQLMapGroup mg, Connection con, DBType type,
            String startTime, String collectionStartTime, Logger logger) throws ETLException {
        if (mg == null) {
            return;
        }

        List<Parameter> params = mg.getParameters();
        if (params == null || params.size() == 0) {
            return;
        }

        initializeParams(params, con, null, type, startTime, collectionStartTime, logger);
    }

    /**
     * Evaluates each parameter whose transformation is LOCAL and stores the result in it,
     * overwriting any earlier value even when the result is null. Parameters without a
     * transformation, or with a non-local one, keep their current value.
     */
    public static void initializeParams(List<Parameter> params, Connection con, ResourceGroup rg,
            DBType dbType, String startTime, String collectionStartTime, Logger logger) throws ETLException {
        if (params == null || params.size() == 0) {
            return;
        }
        String result = null;
        for (Parameter param : params) {
            Transformation transform = param.getTransformation();

            if (transform == null || TransformType.LOCAL != transform.getType()) {
                continue;
            }

            // Evaluation goes through the seven-argument overload, so the transform sees no input
            // columns, predicates, resource group or column mapping; only refer objects, the DB
            // type, the connection and the times reach it.
            result =
                    ETLExecutionUtil.getLocalTransformValue(
                            transform.getStatement(),
                            transform.getReferObjs(),
                            dbType,
                            con,
                            startTime,
                            collectionStartTime,
                            logger);

            param.setValue(result);
        }
    }

    /**
     * A convenience form for evaluating a local transform outside any row, passing null for the
     * input columns, predicates, resource group and column mapping.
     */
    public static String getLocalTransformValue(String statement, List<Object> referObjs, DBType dbType,
            Connection con, String startTime, String collectionStartTime, Logger logger) throws ETLException {
        return getLocalTransformValue(statement, null, null, referObjs, null, dbType, null, con, startTime, collectionStartTime, logger);
    }

    /**
     * The JavaScript counterpart of the overload above; only Predicate entries in referObjs become
     * script variables, and with no input columns they get whatever value ModelUtil returns for a
     * null map.
     */
    public static String getJavascriptTransformValue(String statement, List<Object> referObjs,
            DBType dbType, Connection con, String startTime) throws ETLException {
        return getJavascriptTransformValue(statement, null, null, referObjs, null, dbType, null, con, startTime);
    }

    /**
     * Replaces every {$NAME} token in the statement with the value of the named parameter and
     * returns the new text. A null or empty parameter list or statement yields null, not the
     * original statement. Unknown names become the empty string. For example, with parameter PROJ
     * set to 42, "p = {$PROJ} and q = {$NOPE}" becomes "p = 42 and q = ".
     */
    public static String setParamsValuesForStatement(
            List<Parameter> params, String statement, String modifiedSince) throws ETLException {
        String result = null;
        if (params == null || params.size() == 0 || statement == null || statement.length() == 0) {
            return result;
        }

        StringBuffer sb = new StringBuffer();
        // Names may not contain parentheses, $, braces, commas, semicolons, whitespace, quotes, =
        // or /, so a token such as {$A B} is not matched and stays in the text unchanged.
        Matcher paramMatch = StringUtil.getMatcher(statement, "\\{\\$([^()${},;\\s'=/\\\"]+)\\}");
        while (paramMatch.find()) {
            String name = paramMatch.group(1);
            String value = null;
            if (name != null) {
                name = name.trim();
                Object obj = null;
                // MODIFIED_SINCE is not a parameter lookup: the caller's value is used, or, when
                // it is null, the fixed early date is reformatted to the timestamp pattern. If
                // that parse fails, the raw date string is used instead.
                if (name.equals("MODIFIED_SINCE")) {
                    if (modifiedSince == null) {
                        try {
                            obj =
                                    DateUtil.formatDateValue("1899-12-31", "yyyy-MM-dd",
                                            "yyyy-MM-dd HH:mm:ss.SSS");
                        } catch (ParseException e) {
                            obj = "1899-12-31";
                        }
                    } else {
                        obj = modifiedSince;
                    }
                } else {
                    obj = ModelUtil.getParamValueByName(params, name);
                }

                // Values are inserted through toString, so non-string parameter values appear in
                // their string form.
                value = (obj == null) ? "" : obj.toString();
            }

            if (value == null) {
                value = "";
            }

            // quoteReplacement makes $ and \ in values literal; without it a value containing $1
            // would be read as a group reference.
            paramMatch.appendReplacement(sb, Matcher.quoteReplacement(value));
        }

        // Text after the last token is copied unchanged; a statement with no tokens comes back as
        // a copy of itself.
        paramMatch.appendTail(sb);
        result = sb.toString();

        return result;
    }

    /**
     * Executes pending batched inserts and updates for the given tables and their partition
     * tables. When isFinal is false, nothing runs unless at least one table's insert or update
     * count is a positive multiple of the batch size. For example, with batch size B, counts of B
     * or 2B trigger a flush, but B+1 does not. When a flush happens it covers every table in the
     * list, not only the one that reached the threshold. tablePSStrMap and the counter and timing
     * maps must hold entries for every table mapping URI.
     */
    public static void executePreparedStatementBatch(
            Connection con,
            List<TableMapping> tables,
            Map<String, PreparedStatement[]> tablePStmtMap,
            Map<String, Boolean[]> tableInsertOrUpdateMap,
            Map<String, String[]> tablePSStrMap,
            Map<String, AtomicInteger> tableInRowsMap,
            Map<String, AtomicInteger> tableUpRowsMap,
            Map<String, AtomicLong> tableSQLTimeMap,
            Map<String, AtomicLong> tableTransformTimeMap,
            Logger logger,
            boolean isFinal) throws Exception {
        // Only the connection, the table list, the statement map and the flag map are checked; any
        // other null argument fails later with a NullPointerException.
        if (con == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "con", "executePreparedStatementBatch" }));
        }

        if (tables == null || tables.size() == 0) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "tables", "executePreparedStatementBatch" }));
        }

        if (tablePStmtMap == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "tablePStmtMap", "executePreparedStatementBatch" }));
        }

        if (tableInsertOrUpdateMap == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "tableInsertOrUpdateMap", "executePreparedStatementBatch" }));
        }

        long transStartT = System.nanoTime();
        boolean isBatchMax = false;
        if (!isFinal) {
            for (TableMapping table : tables) {
                String tableMap = table.getMapURI();
                AtomicLong transTime = tableTransformTimeMap.get(tableMap);
                AtomicInteger inCountTemp = tableInRowsMap.get(tableMap);
                // Counts are cumulative for the run, so only a call made exactly when a count sits
                // on a multiple of the batch size triggers the flush; a count that passes a
                // multiple between calls waits for the next one.
                if (inCountTemp.get() > 0
                        && inCountTemp.get() % ETLConstants.DEFAULT_ETL_DB2DB_SQL_BATCH_SIZE == 0) {
                    isBatchMax = true;
                    transTime.addAndGet(DateUtil.getDurationNano(transStartT));
                    break;
                }
                AtomicInteger upCountTemp = tableUpRowsMap.get(tableMap);
                if (upCountTemp.get() > 0
                        && upCountTemp.get() % ETLConstants.DEFAULT_ETL_DB2DB_SQL_BATCH_SIZE == 0) {
                    isBatchMax = true;
                    transTime.addAndGet(DateUtil.getDurationNano(transStartT));
                    break;
                }
                transTime.addAndGet(DateUtil.getDurationNano(transStartT));
            }
        } else {
            // A final call always flushes, which picks up the rows left after the last full batch.
            isBatchMax = true;
        }

        // Without a trigger, the batches keep collecting rows for a later call.
        if (!isBatchMax) {
            return;
        }
        for (TableMapping table : tables) {
            transStartT = System.nanoTime();
            String tableMap = table.getMapURI();
            AtomicLong transTime = tableTransformTimeMap.get(tableMap);
            AtomicLong sqlTime = tableSQLTimeMap.get(tableMap);

            PreparedStatement[] psArray = tablePStmtMap.get(tableMap);
            String[] psStrArray = tablePSStrMap.get(tableMap);
            Boolean[] tableInsertOrUpdate = tableInsertOrUpdateMap.get(tableMap);

            // Partition-table batches are flushed together with their fact table, since those rows
            // were added in the same executePreparedStatement calls.
            PreparedStatement[] pPSArray = null;
            String[] pPSStrArray = null;
            Boolean[] pTableInsertOrUpdate = null;
            String pTableMap = null;
            FactTableMapping pTable = null;

            if (table instanceof FactTableMapping) {
                pTable = ((FactTableMapping) table).getPartitionTableMapping();
                if (pTable != null) {
                    pTableMap = pTable.getMapURI();
                    pPSArray = tablePStmtMap.get(pTableMap);
                    pPSStrArray = tablePSStrMap.get(pTableMap);
                    pTableInsertOrUpdate = tableInsertOrUpdateMap.get(pTableMap);
                }
            }

            long sqlTstart = 0;

            try {
                // A false flag means executePreparedStatement added rows to this batch since the
                // last flush. Running the batch and setting the flag to true prevents an empty
                // re-run on the next flush.
                if (psArray != null && psArray.length > 0 && !tableInsertOrUpdate[0]) {
                    AtomicInteger inCountTemp = tableInRowsMap.get(tableMap);

                    transTime.addAndGet(DateUtil.getDurationNano(transStartT));
                    sqlTstart = System.nanoTime();

                    // The SQL string array must line up with the statement array, because index 0
                    // text is passed with the index 0 statement and used by executePreparedBatch.
                    JDBCUtil.executePreparedBatch(psArray[0], psStrArray[0]);
                    logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_INSERT_EXECUTEDBATCH",
                            new Object[] {inCountTemp.get(), table.getQualifiedName() }));
                    tableInsertOrUpdate[0] = true;
                }

                if (psArray != null && psArray.length > 1 && !tableInsertOrUpdate[1]) {
                    AtomicInteger upCountTemp = tableUpRowsMap.get(tableMap);

                    transTime.addAndGet(DateUtil.getDurationNano(transStartT));
                    sqlTstart = System.nanoTime();

                    JDBCUtil.executePreparedBatch(psArray[1], psStrArray[1]);
                    logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_UPDATE_EXECUTEDBATCH",
                            new Object[] {upCountTemp.get(), table.getQualifiedName() }));
                    tableInsertOrUpdate[1] = true;
                }

                // Partition flags are read only when the partition statement array exists, so a
                // partition table must have a flag array in tableInsertOrUpdateMap whenever it has
                // statements.
                if (pTable != null && pPSArray != null && pPSArray.length > 0
                        && !pTableInsertOrUpdate[0]) {
                    AtomicInteger inCountTemp = tableInRowsMap.get(pTableMap);

                    transTime.addAndGet(DateUtil.getDurationNano(transStartT));
                    sqlTstart = System.nanoTime();

                    JDBCUtil.executePreparedBatch(pPSArray[0], pPSStrArray[0]);
                    logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_INSERT_EXECUTEDBATCH",
                            new Object[] {inCountTemp.get(), pTable.getQualifiedName() }));
                    pTableInsertOrUpdate[0] = true;
                }

                if (pTable != null && pPSArray != null && pPSArray.length > 1
                        && !pTableInsertOrUpdate[1]) {
                    AtomicInteger upCountTemp = tableUpRowsMap.get(pTableMap);

                    transTime.addAndGet(DateUtil.getDurationNano(transStartT));
                    sqlTstart = System.nanoTime();

                    JDBCUtil.executePreparedBatch(pPSArray[1], pPSStrArray[1]);
                    logger.info(ETLMessages.getServerString("ETLEXECUTIONUTIL_INFO_UPDATE_EXECUTEDBATCH",
                            new Object[] {upCountTemp.get(), pTable.getQualifiedName() }));
                    pTableInsertOrUpdate[1] = true;
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // sqlTstart is reset before each batch runs, so this adds only the time since the
                // most recent batch began; it stays 0 when nothing ran.
                if (sqlTstart > 0) {
                    sqlTime.addAndGet(DateUtil.getDurationNano(sqlTstart));
                }
            }
        }
    }

    /**
     * Runs the replace process once for each table whose shared replace flag is set.
     * compareAndSet(true, false) lets exactly one caller claim a given flag. For example, if two
     * threads reach the same table, the first flips the flag and runs the replace while the second
     * sees false and skips. The replace runs under the table's write lock, so it does not overlap
     * row writes that use the same lock. A failure is wrapped in ETLException after the lock is
     * released, and the flag remains false.
     */
    public static void executeReplaceAction(Connection con, DBType type, List<String> replaceTables)
            throws ETLException {
        if (con == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "con", "executeReplaceAction" }));
        }

        if (type == null) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "type", "executeReplaceAction" }));
        }

        if (replaceTables == null || replaceTables.size() == 0) {
            throw new IllegalArgumentException(ETLMessages.getServerString("METHODS_ILLEGAL_PARAMETERS", new Object[] {
                    "replaceTables", "executeReplaceAction" }));
        }

        for (String replaceTable : replaceTables) {
            AtomicBoolean replaceStatus = MapGroupStorage.getReplaceMap(replaceTable);
            if (replaceStatus.compareAndSet(true, false)) {
                ReadWriteLock tableLock = MapGroupStorage.getTableLock(replaceTable);
                tableLock.writeLock().lock();
                try {
                    JDBCUtil.executeReplaceProcess(con, type, replaceTable);
                } catch (Exception e) {
                    throw new ETLException(null, e);
                } finally {
                    tableLock.writeLock().unlock();
                }
            }
        }
    }

    /**
     * Drops every cached lookup result while holding the same monitor that readers and writers of
     * the cache use.
     */
    public static void clearCache() {
        synchronized (queryCache) {
            queryCache.clear();
        }
    }

    /**
     * Builds one output row from the table's column mappings. DB transformations are copied into
     * the row through ModelUtil.putDBTransformOutColumn and never take part in the delivery key.
     * Lookup columns go through getLookupValue, where a missing value either rejects the row
     * (REJECT, which returns null) or falls back to the column default. All other columns go
     * through JDBCUtil.getRealValue. The delivery-key builder and list belong to the caller and
     * are appended to here.
     */
    private static OutRow
    generateOutRow(
            List<ColumnMapping> columns,
            StringBuilder deliveryKeyBuilder,
            List<Object> deliveryList,
            String tableMap,
            String tableName,
            long transStartT,
            AtomicLong transTimeTemp,
            Connection con,
            DBType type,
            ResourceInfo resource,
            TableMapping table,
            Map<String, InColumn> inColumnMap,
            ConcurrentMap<String, AtomicInteger> indexMap,
            Map<String, PreparedStatement> phStmtMap,
            Map<String, Map<String, PreparedStatement>> tableDeliveryPStmtMap,
            ResourceGroup rg,
            AtomicLong insertedRows,
            Logger logger,
            Map<String, AtomicLong> tableTransformTimeMap,
            Map<String, AtomicLong> tableTransformLookUpQueryTimeMap,
            Map<String, AtomicLong> tableTransformLookUpLockTimeMap,
            Map<String, AtomicLong> tableTransformPHTimeMap,
            Map<String, AtomicLong> tableSQLTimeMap,
            Map<String, AtomicInteger> tableInRowsMap,
            Map<String, AtomicInteger> tableQueryCacheHitMap,
            Map<String, AtomicInteger> tableQueryCacheMissMap,
            Map<String, Map<String, String>> tableDeliveryPSStrMap,
            Map<String, String> phPSStrMap,
            String startTime,
            String collectionStartTime) throws ETLException {
        // deliveryList2 mirrors deliveryList but repeats the value of each nullable column; it
        // replaces deliveryList only when some delivery value is null.
        OutRow result = ModelUtil.createOutRow();
        List<Object> deliveryList2 = new ArrayList<Object>();
        boolean hasNull = false;

        for (ColumnMapping column : columns) {
            Transformation transform = column.getTransformation();
            // The DB-transform branch continues before the delivery-key step, so such a column
            // marked as a delivery key adds neither a name nor a value.
            if (transform != null && TransformType.DB == transform.getType()) {
                ModelUtil.putDBTransformOutColumn(
                        result,
                        transform.getReferObjs(),
                        inColumnMap,
                        column,
                        rg.getType());
                continue;
            }

            Object value = null;
            // A lookup failure is charged to transformation time and wrapped; the partly built row
            // is discarded.
            if (column instanceof LookupColumnMapping) {
                LookupColumnMapping lookupColumn = (LookupColumnMapping) column;
                Object lookupValue = null;
                try {
                    lookupValue =
                            getLookupValue(
                                    con,
                                    type,
                                    indexMap,
                                    lookupColumn,
                                    tableName,
                                    inColumnMap,
                                    phStmtMap,
                                    tableDeliveryPStmtMap,
                                    rg,
                                    insertedRows,
                                    tableTransformTimeMap,
                                    tableTransformLookUpQueryTimeMap,
                                    tableTransformLookUpLockTimeMap,
                                    tableTransformPHTimeMap,
                                    tableSQLTimeMap,
                                    tableInRowsMap,
                                    tableQueryCacheHitMap,
                                    tableQueryCacheMissMap,
                                    logger,
                                    tableDeliveryPSStrMap,
                                    phPSStrMap,
                                    startTime,
                                    collectionStartTime);
                } catch (Exception e) {
                    transTimeTemp.addAndGet(DateUtil.getDurationNano(transStartT));
                    throw new ETLException(null, e);
                }

                // A REJECT column ends the whole row, and columns after it are never evaluated.
                if (lookupValue == null) {
                    if (NotMatchType.REJECT == lookupColumn.getNotMatchType()) {
                        result = null;
                        if (logger != null) {
                            logger.trace("The data is rejected when retrieving the lookup column mapping: " + "\n\t"
                                    + lookupColumn + "\n\tFrom the mapping table " + tableMap
                                    + " and the database table " + tableName
                                    + ". And the rejected incoming data:\n\t " + inColumnMap.toString());
                        }
                        transTimeTemp.addAndGet(DateUtil.getDurationNano(transStartT));
                        return result;
                    }
                    // Any other not-match type falls back to the column's default value, which
                    // then goes through the delivery-key rules like any other value.
                    value = JDBCUtil.getDefaultValue(lookupColumn);
                } else {
                    value = lookupValue;
                }
            } else {
                // No predicate or key column is passed, so the column's own transformation, or its
                // plain input mapping, supplies the value.
                try {
                    value =
                            JDBCUtil.getRealValue(
                                    type,
                                    column,
                                    column.getTransformation(),
                                    inColumnMap,
                                    rg,
                                    null,
                                    null,
                                    startTime,
                                    collectionStartTime,
                                    con,
                                    logger);
                } catch (Exception e) {
                    if (logger != null) {
                        logger.error(ETLMessages.getServerString("CONSUMER_ERROR_GET_REAL_VALUE", new Object[] {
                                column.getName(), tableMap, tableName, inColumnMap.toString() }));
                    }

                    transTimeTemp.addAndGet(DateUtil.getDurationNano(transStartT));
                    throw new ETLException(null, e);
                }
            }

            // The raw value is stored in the row, while the numeric form from getDataInstanceOf is
            // used only in the test below.
            ModelUtil.putOutColumn(result, column, value);
            Object deliveryValue = getDataInstanceOf(value);
            // Every delivery-key column adds its name to the key, even when its value is left out
            // of the parameters below.
            if (column.isDeliveryKey()) {
                deliveryKeyBuilder.append(column.getName()).append("_");
                // Non-lookup values always become parameters; a lookup value does so only when its
                // numeric form is an Integer, Double or Float greater than -1. For example, "17"
                // is added, but "-1", null or a non-numeric string is not, so the key names the
                // column without binding a value for it.
                if (!(column instanceof LookupColumnMapping)
                        || (column instanceof LookupColumnMapping
                        && (((deliveryValue instanceof Integer) && (((Integer) deliveryValue).intValue() > -1))
                        || ((deliveryValue instanceof Double) && ((Double) deliveryValue > -1))
                        || ((deliveryValue instanceof Float) && ((Float) deliveryValue > -1))))) {
                    deliveryList.add(value);
                    deliveryList2.add(value);
                    // Nullable columns appear twice in deliveryList2, so the NULL_ variant of the
                    // statement receives each nullable value twice in column order.
                    if (column.isNullable()) {
                        deliveryList2.add(value);
                    }

                    if (value == null) {
                        hasNull = true;
                    }
                }
            }
        }
        // For example, nullable A with value null and B with "x" give deliveryList [null, null,
        // "x"] and a key that starts with "NULL_A_B_", which selects a different prepared
        // statement from the non-null case.
        if (hasNull) {
            deliveryList.clear();
            deliveryList.addAll(deliveryList2);
            deliveryKeyBuilder.insert(0, "NULL_");
        }
        return result;
    }

    //Convert value to Integer/Double/Float/String instance.
    private static Object getDataInstanceOf(Object valueInput) {
        // null maps to null, and any value that is not a String is returned as it is.
        Object valueInstance = null;
        if (valueInput == null) {
            return valueInstance;
        }

        // Strings are tried as int first, then as double. For example, "12" gives Integer 12,
        // "1.5" gives Double 1.5, and "abc" is returned unchanged.
        if (valueInput instanceof String) {
            try {
                valueInstance = new Integer(Integer.parseInt((String) valueInput));
            } catch (NumberFormatException e) {
                try {
                    valueInstance = new Double(Double.parseDouble((String) valueInput));
                } catch (NumberFormatException e1) {
                    try {
                        valueInstance = new Float(Float.valueOf((String) valueInput));
                    } catch (NumberFormatException e2) {
                        return valueInput;
                    }
                }
            }
        } else {
            return valueInput;
        }

        return valueInstance;
    }

    // Soft keys and soft values.
    @SuppressWarnings("unchecked")
    private static Map<String, Object> queryCache =
            new ReferenceMap(1, 1);

    /**
     * Finds the parent column's value for one set of lookup values. It first checks the shared
     * query cache, then, under the parent table's write lock when needLock is set, queries the
     * parent delivery statement. When nothing is found, the parent column is the surrogate key and
     * the not-match type is INSERT, it inserts a placeholder parent row and returns the new id.
     * Other misses return null, and the caller decides between reject and default.
     */
    private static Object
    getLookupValueForOneColumn(
            ConcurrentMap<String, AtomicInteger> indexMap,
            TableMapping parentTable,
            String parentTableName,
            String parentColumn,
            String lookupKeys,
            List<Object> lookupValues,
            List<Object> phValues,
            Map<String, PreparedStatement> phStmtMap,
            Map<String, Map<String, PreparedStatement>> tableDeliveryPStmtMap,
            boolean needLock,
            NotMatchType notMatchType,
            int sqlType,
            int scale,
            AtomicLong insertedRows,
            Map<String, AtomicLong> tableTransformTimeMap,
            Map<String, AtomicLong> tableTransformLookUpQueryTimeMap,
            Map<String, AtomicLong> tableTransformLookUpLockTimeMap,
            Map<String, AtomicLong> tableTransformPHTimeMap,
            Map<String, AtomicLong> tableSQLTimeMap,
            Map<String, AtomicInteger> tableInRowsMap,
            Map<String, AtomicInteger> tableQueryCacheHitMap,
            Map<String, AtomicInteger> tableQueryCacheMissMap,
            Logger logger,
            Map<String, Map<String, String>> tableDeliveryPSStrMap,
            Map<String, String> phPSStrMap) throws ETLException {
        Object result = null;
        // A null parent column makes every lookup return null, whatever the keys hold.
        if (parentTable == null || parentTableName == null || parentColumn == null
                || lookupKeys == null || lookupKeys.length() == 0 || lookupValues == null
                || lookupValues.size() == 0 || indexMap == null) {
            return result;
        }

        // Statistics are charged to the parent table's counters, not to the table being loaded.
        String parentTableMap = parentTable.getMapURI();
        String parentSurrogateKey = parentTable.getSurrogateKey();

        AtomicLong transTimeTemp = tableTransformTimeMap.get(parentTableMap);
        AtomicLong transLookUpQueryTimeTemp =
                tableTransformLookUpQueryTimeMap.get(parentTableMap);
        AtomicLong transLookupLockTimeTemp = tableTransformLookUpLockTimeMap.get(parentTableMap);
        AtomicLong transPHTimeTemp = tableTransformPHTimeMap.get(parentTableMap);

        AtomicInteger queryCacheHitTemp = tableQueryCacheHitMap.get(parentTableMap);
        AtomicInteger queryCacheMissTemp = tableQueryCacheMissMap.get(parentTableMap);

        long transStartT = System.nanoTime();
        AtomicLong sqlTimeTemp = tableSQLTimeMap.get(parentTableMap);
        AtomicInteger inCountTemp = tableInRowsMap.get(parentTableMap);

        // Statement and SQL text are chosen by the combined lookup-key string, for example
        // "NAME_ID", within the parent table's maps.
        Map<String, PreparedStatement> deliveryPSMap = tableDeliveryPStmtMap.get(parentTableName);
        PreparedStatement deliveryPS = null;
        if (deliveryPSMap != null) {
            deliveryPS = deliveryPSMap.get(lookupKeys);
        }
        String deliveryPSStr = null;
        Map<String, String> deliveryPSStrMap = tableDeliveryPSStrMap.get(parentTableName);
        if (deliveryPSStrMap != null) {
            deliveryPSStr = deliveryPSStrMap.get(lookupKeys);
        }

        // writeLock tracks whether the lock is held at this moment; it is set false after the
        // early unlock so the finally block does not unlock twice.
        ReadWriteLock tableLock = null;
        boolean writeLock = false;
        long transStartT1 = 0;

        try {
            long transLookUpQueryStartT1 = System.nanoTime();

            Object selectedValue = null;
            // The cache key depends only on the SQL text and the values, so identical lookups from
            // different columns or threads share one entry.
            String key = generateQueryKey(deliveryPSStr, lookupValues);
            synchronized (queryCache) {
                selectedValue = queryCache.get(key);
            }

            // A cache hit needs no lock or query and counts as a hit; only non-null results are
            // ever cached, so misses always reach the database.
            if (selectedValue != null) {
                transLookUpQueryTimeTemp.addAndGet(DateUtil.getDurationNano(transLookUpQueryStartT1));
                queryCacheHitTemp.incrementAndGet();
            } else {
                queryCacheMissTemp.incrementAndGet();
                // The lock is taken only on a miss, so the query and any placeholder insert cannot
                // interleave with another writer of the parent table.
                if (needLock) {
                    long transLookUpLockStartT1 = System.nanoTime();
                    tableLock = MapGroupStorage.getTableLock(parentTableName);
                    tableLock.writeLock().lock();
                    writeLock = true;
                    transLookupLockTimeTemp.addAndGet(DateUtil.getDurationNano(transLookUpLockStartT1));
                }

                selectedValue =
                        JDBCUtil.getSelectedColumnValueFromDeliveryKeys(
                                deliveryPS,
                                lookupValues,
                                sqlType,
                                scale,
                                deliveryPSStr,
                                lookupKeys);

                // Another thread may have cached the same key while this query ran. In that case
                // its value is kept and returned, so all callers see one value per key.
                if (selectedValue != null) {
                    synchronized (queryCache) {
                        Object o = queryCache.get(key);
                        if (o == null) {
                            if (queryCache.size() > QUERY_CACHE_SIZE) {
                                queryCache.clear();
                            }
                            queryCache.put(key, selectedValue);
                        } else {
                            selectedValue = o;
                        }
                    }
                }

                transLookUpQueryTimeTemp.addAndGet(DateUtil.getDurationNano(transLookUpQueryStartT1));

                // A placeholder is inserted only when the parent column is the parent's surrogate
                // key and the not-match type is INSERT; the returned id then links the child row
                // to it.
                if (selectedValue == null && parentColumn.equals(parentSurrogateKey)
                        && NotMatchType.INSERT == notMatchType) {
                    // The id comes from the same per-table counter that executePreparedStatement
                    // uses, so placeholders and real rows never share an id.
                    AtomicInteger index = indexMap.get(parentTableName);
                    Integer id = index.getAndIncrement();

                    StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(parentTableName).append("_").append(lookupKeys);
                    // The placeholder statement is keyed by the parent table name plus the
                    // lookup-key string, for example "SCHEMA.T_NAME_ID".
                    PreparedStatement ps = phStmtMap.get(keyBuilder.toString());
                    String psStr = phPSStrMap.get(keyBuilder.toString());

                    transTimeTemp.addAndGet(DateUtil.getDurationNano(transStartT));
                    long sqlStartT = System.nanoTime();

                    try {
                        long phStartT = System.nanoTime();
                        JDBCUtil.executeInsertPlaceholder(
                                ps,
                                phValues,
                                id,
                                parentTable.containSoftDeleted());
                        transPHTimeTemp.addAndGet(DateUtil.getDurationNano(phStartT));
                    } catch (ETLException e) {
                        // On failure the counter is decremented to give back the reserved id
                        // before the error is logged and rethrown.
                        index.decrementAndGet();
                        if (logger != null) {
                            logger.error(ETLMessages
                                    .getServerString("CONSUMER_ERROR_INSERT_PLACEHOLDER_STATEMENT", new Object[] {
                                            psStr, id, phValues
                                    }));
                        }
                        throw new ETLException(null, e);
                    }

                    sqlTimeTemp.addAndGet(DateUtil.getDurationNano(sqlStartT));

                    // Time after the placeholder insert is charged to the parent's transformation
                    // time in the finally block.
                    transStartT1 = System.nanoTime();
                    // The lock is released early, right after the placeholder insert, and not at
                    // the end of the method.
                    if (needLock && tableLock != null) {
                        long transLookUpLockStartT1 = System.nanoTime();
                        tableLock.writeLock().unlock();
                        writeLock = false;
                        transLookupLockTimeTemp.addAndGet(DateUtil.getDurationNano(transLookUpLockStartT1));
                    }

                    // The placeholder id is returned but not cached, so the next lookup with the
                    // same values queries the database and finds the placeholder row.
                    selectedValue = id;
                    logger.trace("Inserted the place holder to the database table "
                            + parentTableName + " with the surrogate key " + id
                            + " through the SQL:\n\t" + psStr
                            + "\n\tAnd the values for the parameters are:" + phValues);
                    insertedRows.incrementAndGet();
                    inCountTemp.incrementAndGet();
                }
            }

            result = selectedValue;
        } finally {
            //We have to handle the exception case,
            //if we add lock in get method, we need to unlock it in final.
            if (needLock && tableLock != null) {
                long transLookUpLockStartT1 = System.nanoTime();
                // Reached on success or failure; unlocking only while writeLock is true prevents a
                // second unlock after the early release.
                if (writeLock) {
                    tableLock.writeLock().unlock();
                }
                transLookupLockTimeTemp.addAndGet(DateUtil.getDurationNano(transLookUpLockStartT1));
            }
            if (transStartT1 > 0) {
                transTimeTemp.addAndGet(DateUtil.getDurationNano(transStartT1));
            }
        }
        return result;
    }

    /**
     * Builds the cache key as the MD5 of the SQL text followed by each value's string form, with
     * null values appearing as "null".
     */
    private static String generateQueryKey(String queryTemplate, List<Object> queryValues) {
        StringBuffer sb = new StringBuffer(queryTemplate);
        for (Object o : queryValues) {
            sb.append(o);
        }

        return StringUtil.getMD5(sb.toString());
    }

    /**
     * Only the first predicate is hashed, and referObjs is ignored; a missing input value gives
     * null, not the hash of an empty string.
     */
    private static String getValueFromLocalTranfomMD5(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, List<Predicate> predicates, RGType type) {
        String result = null;
        if (predicates == null || predicates.size() == 0) {
            return result;
        }

        String inValue = null;
        Predicate preObj = predicates.get(0);
        inValue = ModelUtil.getValueFromInColumnMap(preObj, inColumnMap, type);
        if (inValue != null) {
            result = StringUtil.getMD5(inValue);
        }
        return result;
    }

    /**
     * Joins the group's repository item id with the column's default value, where a null default,
     * -1 or '-1' becomes empty. For example, item id R7 with default 5 gives "R75". A missing or
     * blank item id gives null.
     */
    private static String getValueFromLocalTranfomGetSourceID(ColumnMapping columnMapping,
            ResourceGroup rg) {
        if (rg == null) {
            return null;
        }

        String repoItemId = rg.getRepoItemID();
        if (repoItemId == null || repoItemId.trim().length() == 0) {
            return null;
        }

        StringBuilder valueBuilder = new StringBuilder();

        valueBuilder.append(repoItemId);

        String inValue = null;
        if (columnMapping != null) {
            inValue = columnMapping.getDefaultValue();
        }

        if (inValue == null
                || inValue.trim().equals("-1")
                || inValue.trim().equals("'-1'")) {
            inValue = "";
        }
        valueBuilder.append(inValue);

        return valueBuilder.toString();
    }

    /**
     * Needs exactly one refer object, cast to String as the parameter name, and reads it from the
     * group's thread-local parameter list, so each thread can see its own values.
     */
    private static String getValueFromLocalTranfomGetParameter(List<Object> referObjs, ResourceGroup rg) {
        String result = null;

        if (rg == null || referObjs == null || referObjs.size() != 1) {
            return result;
        }

        String paraName = null;
        paraName = (String) referObjs.get(0);
        Object value =
                ModelUtil.getParamValueByName(rg.getThreadLocalParameters(), paraName);
        if (value != null) {
            result = value.toString();
        }

        return result;
    }

    /**
     * Expects a predicate and a length. A positive length n calls truncateString(n, source, true),
     * a negative one calls it with -n and false, and zero or a null length gives "". A non-numeric
     * length throws NumberFormatException, and a non-predicate source gives null.
     */
    private static String getValueFromLocalTranfomTruncate(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;

        if (referObjs == null || referObjs.size() != 2) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String truncateSource = null;
        if (referObj != null && referObj instanceof Predicate) {
            truncateSource =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (truncateSource != null) {
            Object truncateObj = referObjs.get(1);
            int truncateValue = 0;
            if (truncateObj != null) {
                truncateValue = Integer.valueOf(truncateObj.toString());
            }

            if (truncateValue == 0) {
                result = "";
            } else if (truncateValue > 0) {
                result = StringUtil.truncateString(truncateValue, truncateSource, true);
            } else if (truncateValue < 0) {
                result = StringUtil.truncateString(-truncateValue, truncateSource, false);
            }
        }

        return result;
    }

    /**
     * Concatenates the refer objects in order. Predicates contribute their input values, nested
     * Transformations are evaluated as local transforms with no DB type, and any other object
     * contributes its string form; null pieces add nothing. For example, predicate FIRST="Ann",
     * literal " ", and predicate LAST missing give "Ann ". Reading a predicate uses rg.getType(),
     * so rg must be non-null when predicates are present.
     */
    private static String getValueFromLocalTranfomConcat(Map<String, InColumn> inColumnMap,
            List<Predicate> predicates, List<Object> referObjs, ResourceGroup rg,
            ColumnMapping columnMapping, Connection con, String startTime,
            String collectionStartTime, Logger logger) throws ETLException {
        String result = null;

        if (referObjs == null) {
            return result;
        }

        StringBuilder valueBuilder = new StringBuilder();
        for (Object referObj : referObjs) {
            if (referObj != null && referObj instanceof Predicate) {
                String inValue =
                        ModelUtil.getValueFromInColumnMap(
                                (Predicate) referObj, inColumnMap, rg.getType());
                if (inValue == null) {
                    inValue = "";
                }
                valueBuilder.append(inValue);
            } else if (referObj != null && referObj instanceof Transformation) {
                Transformation transform = (Transformation) referObj;
                String inValue =
                        getLocalTransformValue(
                                transform.getStatement(),
                                inColumnMap,
                                predicates,
                                transform.getReferObjs(),
                                rg,
                                null,
                                columnMapping,
                                con,
                                startTime,
                                collectionStartTime,
                                logger);
                if (inValue == null) {
                    inValue = "";
                }
                valueBuilder.append(inValue);
            } else {
                if (referObj == null) {
                    referObj = "";
                }
                valueBuilder.append(referObj);
            }
        }
        result = valueBuilder.toString();
        return result;
    }

    /**
     * Expects the source, a delimiter and a case mode. The method keeps the text after the last
     * occurrence of the delimiter; for example, "a/b/c" with "/" gives "c". When the delimiter is
     * absent, lastIndexOf returns -1 and the whole source is kept. An empty delimiter also keeps
     * the whole source, while a null delimiter returns the source with no case change. An empty
     * kept text gives null.
     */
    private static String getValueFromLocalTranfomSubFromLastChar(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 3) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String subSource = null;
        if (referObj != null) {
            if (referObj instanceof Predicate) {
                subSource =
                        ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
            } else {
                subSource = referObj.toString();
            }
        }

        if (subSource != null) {
            Object charObj = referObjs.get(1);
            if (charObj != null) {
                String charStr = null;
                charStr = charObj.toString();
                String tempResult = null;
                if (charStr.length() > 0) {
                    int index = subSource.lastIndexOf(charStr);
                    tempResult = subSource.substring(index + 1);
                } else {
                    tempResult = subSource;
                }

                if (tempResult != null && tempResult.length() > 0) {
                    // Integer modes 1 to 4 select initCap, upper case, lower case or camel case;
                    // anything else, including a non-Integer, leaves the text as it is.
                    Object subType = referObjs.get(2);
                    int subTypeInt = 0;
                    if (subType != null && subType instanceof Integer) {
                        subTypeInt = ((Integer) subType).intValue();
                    }
                    switch (subTypeInt) {
                    case 1:
                        result = StringUtil.initCap(tempResult);
                        break;
                    case 2:
                        result = tempResult.toUpperCase();
                        break;
                    case 3:
                        result = tempResult.toLowerCase();
                        break;
                    case 4:
                        result = StringUtil.camel(tempResult);
                        break;
                    default:
                        result = tempResult;
                    }
                }
            } else {
                result = subSource;
            }
        }

        return result;
    }

    /**
     * With no refer objects, returns the date id for the given start time or, when that is null,
     * for the current time. With one predicate, the input value is parsed and reformatted to
     * yyyy-MM-dd before the lookup. Other argument counts, or a single non-predicate, give null.
     */
    private static String getValueFromLocalTransformGetDateID(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type, DBType dbType, String startTime, Connection con,
            Logger logger) throws ETLException {
        String result = null;
        if (referObjs == null || referObjs.size() == 0) {
            String etlStartTime = startTime;
            if (etlStartTime == null) {
                etlStartTime = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss.SSS");
            }
            result = JDBCUtil.getETLDateID(con, dbType, etlStartTime);
        } else if (referObjs.size() == 1) {
            Object referObj = referObjs.get(0);
            if (referObj instanceof Predicate) {
                String time =
                        ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
                String formattedTime = time;
                // When the value cannot be parsed, it is passed to getETLDateID unchanged, and the
                // failure appears only at trace level.
                try {
                    Date date = DateUtil.parseDate(new StringBuilder(time));
                    formattedTime = DateUtil.formatDateValue(date, "yyyy-MM-dd");
                } catch (ParseException e) {
                    logger.trace("Failed to convert time value of " + time + " to format yyyy-MM-dd.");
                }
                result = JDBCUtil.getETLDateID(con, dbType, formattedTime);
            }
        }
        return result;
    }

    /**
     * Returns the Sunday that starts the week of a yyyy-MM-dd date. DAY_OF_WEEK runs from Sunday=1
     * to Saturday=7 in every locale, so adding 1 - day days steps back to Sunday. For example, a
     * Wednesday (4) moves back 3 days, and a Sunday stays as it is. Unparseable or missing input
     * gives null.
     */
    private static String getValueFromLocalTranfomtTimesheetStartDay(Map<String, InColumn> inColumnMap,
            List<Predicate> predicates, RGType type) {
        if (predicates == null || predicates.size() != 1) {
            return null;
        }
        Predicate preObj = predicates.get(0);
        String inValue = ModelUtil.getValueFromInColumnMap(preObj, inColumnMap, type);
        if (inValue == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal.setTime(dtFmt.parse(inValue));
            return DateUtil.addDays(inValue, "+", 1 - cal.get(Calendar.DAY_OF_WEEK));
        } catch (ParseException e) {
        }

        return null;
    }

    /**
     * Needs exactly one predicate; parse failures are swallowed and give null, like a missing
     * input value.
     */
    private static String getValueFromLocalTranfomtDateFromTimestamp(Map<String, InColumn> inColumnMap,
            List<Predicate> predicates, RGType type) {

        if (predicates == null || predicates.size() != 1) {
            return null;
        }
        Predicate preObj = predicates.get(0);
        String inValue = ModelUtil.getValueFromInColumnMap(preObj, inColumnMap, type);
        if (inValue == null) {
            return null;
        }

        try {
            return DateUtil.getDate(inValue);
        } catch (ParseException e) {

        }

        return null;
    }

    /**
     * Same contract as the timestamp conversion above: one predicate, and null on missing or
     * unparseable input.
     */
    private static String getValueFromLocalTranfomtDayOfWeek(Map<String, InColumn> inColumnMap,
            List<Predicate> predicates, RGType type) {

        if (predicates == null || predicates.size() != 1) {
            return null;
        }
        Predicate preObj = predicates.get(0);
        String inValue = ModelUtil.getValueFromInColumnMap(preObj, inColumnMap, type);
        if (inValue == null) {
            return null;
        }

        try {
            return DateUtil.getDayOfWeek(inValue);
        } catch (ParseException e) {

        }

        return null;
    }

    /**
     * Expects the source, a start index and an end marker. The result runs from the start index
     * through the end of the first occurrence of the marker, or to the end of the string when the
     * marker is absent. For example, "PRJ-12/x" with start 0 and marker "/" gives "PRJ-12/". A
     * start index past that end throws StringIndexOutOfBoundsException.
     */
    private static String getValueFromLocalTranfomSubToChar(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 3) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String subSource = null;
        if (referObj != null) {
            if (referObj instanceof Predicate) {
                subSource =
                        ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
            } else {
                subSource = referObj.toString();
            }
        }
        if (subSource != null) {
            Object start = referObjs.get(1);
            int startInt = 0;
            // A non-Integer start index counts as 0.
            if (start != null && start instanceof Integer) {
                startInt = ((Integer) start).intValue();
            }

            Object strObj = referObjs.get(2);
            int end = subSource.length();
            if (strObj != null) {
                String str = (String) strObj;
                int index = subSource.indexOf(str);
                if (index > -1) {
                    end = index + str.length();
                }
            }
            result = subSource.substring(startInt, end);
        }
        return result;
    }

    /**
     * Counts the non-blank pieces of the trimmed source split at each separator in refer objects 1
     * onward, and adds up the counts across separators. Each separator is preceded by a backslash
     * so a single punctuation character is matched literally. For example, "a,b,,c" with "," gives
     * "3". A missing source gives "0".
     */
    private static String getValueFromLocalTranfomCountStr(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() == 0) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String subSource = null;
        if (referObj != null) {
            if (referObj instanceof Predicate) {
                subSource =
                        ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
            } else {
                subSource = referObj.toString();
            }
        }

        Integer count = 0;
        if (subSource != null) {
            StringBuilder splitBuilder = new StringBuilder();
            for (int i = 1; i < referObjs.size(); i++) {
                Object charObj = referObjs.get(i);
                if (charObj != null) {
                    splitBuilder.delete(0, splitBuilder.length());
                    splitBuilder.append("\\").append(charObj);
                    String[] strItems = subSource.trim().split(splitBuilder.toString());
                    for (String strItem : strItems) {
                        if (strItem != null && strItem.trim().length() > 0) {
                            ++count;
                        }
                    }
                }
            }
        }
        result = count.toString();
        return result;
    }

    /**
     * Maps a key to a value through the Map in refer object 1. The key comes from a predicate or
     * from a nested local transformation. The value found may be a Predicate (input value), a
     * Transformation (evaluated with no DB type) or a literal String. For example, key value
     * "open" with map {"open": "Active"} gives "Active". A missing key, a missing map or a key
     * with no entry gives null.
     */
    private static String getValueFromLocalTranfomCase(Map<String, InColumn> inColumnMap,
            List<Predicate> predicates, List<Object> referObjs, ResourceGroup rg, DBType dbType,
            ColumnMapping columnMapping, Connection con, String startTime,
            String collectionStartTime, Logger logger) throws ETLException {
        String result = null;
        if (referObjs == null || referObjs.size() < 2 || rg == null) {
            return result;
        }

        RGType type = rg.getType();
        Object key = referObjs.get(0);
        String keyValue = null;
        if (key != null && key instanceof Predicate) {
            keyValue =
                    ModelUtil.getValueFromInColumnMap((Predicate) key, inColumnMap, type);
        } else if (key != null && key instanceof Transformation) {
            Transformation keyTransform = (Transformation) key;
            keyValue =
                    getLocalTransformValue(keyTransform.getStatement(), inColumnMap, predicates,
                            keyTransform.getReferObjs(), rg, dbType, columnMapping, con, startTime,
                            collectionStartTime, logger);
        }

        if (keyValue != null) {
            Object values = referObjs.get(1);
            if (values == null || !(values instanceof Map)) {
                return result;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> valuesMap = (Map<String, Object>) values;
            Object value = valuesMap.get(keyValue);

            if (value != null) {
                if (value instanceof Predicate) {
                    result =
                            ModelUtil.getValueFromInColumnMap((Predicate) value, inColumnMap, type);
                } else if (value instanceof Transformation) {
                    Transformation transform = (Transformation) value;
                    result =
                            getLocalTransformValue(
                                    transform.getStatement(),
                                    inColumnMap,
                                    predicates,
                                    transform.getReferObjs(),
                                    rg,
                                    null,
                                    columnMapping,
                                    con,
                                    startTime,
                                    collectionStartTime,
                                    logger);
                } else if (value instanceof String) {
                    result = (String) value;
                }
            }
        }

        return result;
    }

    /**
     * Builds an upper-case record key from a resource reference. It finds "cqrest/" first and then
     * "cqweb/", and skips the marker as though it were followed by "repo/" or "oslc/repo/". It
     * then turns "/db/" and "/record/" into "/" and "-" into "/". For example,
     * ".../cqrest/repo/x/db/y/record/1-2" gives "X/Y/1/2". When neither marker is present, the MD5
     * of the whole value is returned.
     */
    private static String getValueFromLocalTranfomExtractFromCQKeys(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 1) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String hrefValue = null;
        if (referObj != null) {
            if (referObj instanceof Predicate) {
                hrefValue =
                        ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
            } else {
                hrefValue = referObj.toString();
            }
        }

        if (hrefValue == null || hrefValue.length() == 0) {
            return result;
        }

        int start = hrefValue.indexOf("cqrest/");
        int length = 0;
        if (-1 == start) {
            start = hrefValue.indexOf("cqweb/");
            if (start > -1) {
                length = "cqweb/oslc/repo/".length();
            }
        } else {
            length = "cqrest/repo/".length();
        }

        if (-1 == start) {
            result = StringUtil.getMD5(hrefValue);
        } else {
            String subSource = hrefValue.substring(start + length);
            if (subSource != null && subSource.length() > 0) {
                subSource =
                        subSource.replaceAll("/db/", "/").replaceAll("/record/", "/").replaceAll("-", "/");
            }

            if (subSource != null) {
                result = subSource.toUpperCase();
            }
        }
        return result;
    }

    /**
     * Returns the predicate's value, or "Artifact Deleted" when it is missing or empty; a wrong
     * refer count gives null.
     */
    private static String getValueFromLocalTranfomArtifactDeletedIfNull(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 1) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String source = null;
        if (referObj != null && referObj instanceof Predicate) {
            source =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (referObj != null && referObj instanceof Predicate) {
            source =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (source != null && source.length() != 0) {
            result = source;
        } else {
            result = "Artifact Deleted";
        }

        return result;
    }

    /**
     * Returns the predicate's value, or "Unassigned" when it is missing or empty; a wrong refer
     * count gives null.
     */
    private static String getValueFromLocalTranfomUnassignedIfNull(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 1) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String source = null;
        if (referObj != null && referObj instanceof Predicate) {
            source =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (source != null && source.length() != 0) {
            result = source;
        } else {
            result = "Unassigned";
        }

        return result;
    }

    /**
     * Boolean.parseBoolean accepts only "true" in any letter case, so "TRUE" gives "1" while
     * "yes", "1", an empty value or a missing value give "0".
     */
    private static String getValueFromLocalTranfomParseBoolean(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 1) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String source = null;
        if (referObj != null && referObj instanceof Predicate) {
            source =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (source != null && source.length() != 0) {
            result = Boolean.parseBoolean(source) ? "1" : "0";
        } else {
            result = "0";
        }

        return result;
    }

    /**
     * Matches are exact and case-sensitive: "open", "inprogress" and "closed" map to their state
     * groups, and any other or missing value maps to OPEN_STATES.
     */
    private static String getValueFromLocalTranfomStateGroupID(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 1) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String source = null;
        if (referObj != null && referObj instanceof Predicate) {
            source =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (source != null && source.length() != 0) {
            if (source.equals("open")) {
                result = "OPEN_STATES";
            } else if (source.equals("inprogress")) {
                result = "IN_PROGRESS_STATES";
            } else if (source.equals("closed")) {
                result = "CLOSED_STATES";
            } else {
                result = "OPEN_STATES";
            }
        } else {
            result = "OPEN_STATES";
        }

        return result;
    }

    /**
     * Mirrors the state-group id mapping with display names, falling back to "Open" for unknown or
     * missing values.
     */
    private static String getValueFromLocalTranfomStateGroupName(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 1) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String source = null;
        if (referObj != null && referObj instanceof Predicate) {
            source =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (source != null && source.length() != 0) {
            if (source.equals("open")) {
                result = "Open";
            } else if (source.equals("inprogress")) {
                result = "InProgress";
            } else if (source.equals("closed")) {
                result = "Closed";
            } else {
                result = "Open";
            }
        } else {
            result = "Open";
        }

        return result;
    }

    /**
     * Four exact type names map to display names; any other value, including a missing one, gives
     * "".
     */
    private static String getValueFromLocalTranfomOslcTypeId(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 1) {
            return result;
        }

        Object referObj = referObjs.get(0);
        String source = null;
        if (referObj != null && referObj instanceof Predicate) {
            source =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj, inColumnMap, type);
        }

        if (source != null && source.length() != 0) {
            if (source.equals("defect")) {
                result = "Defect";
            } else if (source.equals("task")) {
                result = "Quality Task";
            } else if (source.equals("planItem")) {
                result = "Implementation Request";
            } else if (source.equals("requirementChangeRequest")) {
                result = "Requirement Change Request";
            } else {
                result = "";
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Expects two predicates: a deleted flag and a value. A flag that parses as true gives
     * "Artifact Deleted"; otherwise the second value is returned, which may be null.
     */
    private static String getValueFromLocalTranfomArtifactDeletedIfPurged(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        String result = null;
        if (referObjs == null || referObjs.size() != 2) {
            return result;
        }

        Object referObj1 = referObjs.get(0);
        String source1 = null;
        if (referObj1 != null && referObj1 instanceof Predicate) {
            source1 =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj1, inColumnMap, type);
        }

        Object referObj2 = referObjs.get(1);
        String source2 = null;
        if (referObj2 != null && referObj2 instanceof Predicate) {
            source2 =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj2, inColumnMap, type);
        }

        if (source1 != null && source1.length() != 0) {
            result =
                    Boolean.parseBoolean(source1) ? "Artifact Deleted" : source2;
        } else {
            result = source2;
        }
        return result;
    }

    private static String getValueFromLocalTranfomEnumOrValue(Map<String, InColumn> inColumnMap,
            List<Object> referObjs, RGType type) {
        // Expects three refer objects; the first is read as a boolean flag and picks between the
        // second and third predicate values, and when the flag value is null the second value is
        // returned.
        String result = null;
        if (referObjs == null || referObjs.size() != 3) {
            return result;
        }

        Object referObj1 = referObjs.get(0);
        String source1 = null;
        if (referObj1 != null && referObj1 instanceof Predicate) {
            source1 =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj1, inColumnMap, type);
        }
        Object referObj2 = referObjs.get(1);
        String source2 = null;
        if (referObj2 != null && referObj2 instanceof Predicate) {
            source2 =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj2, inColumnMap, type);
        }

        Object referObj3 = referObjs.get(2);
        String source3 = null;
        if (referObj3 != null && referObj3 instanceof Predicate) {
            source3 =
                    ModelUtil.getValueFromInColumnMap((Predicate) referObj3, inColumnMap, type);
        }

        if (source1 != null && source2.length() != 0) {
            result = Boolean.parseBoolean(source1) ? source2 : source3;
        } else {
            result = source2;
        }

        return result;
    }
}
