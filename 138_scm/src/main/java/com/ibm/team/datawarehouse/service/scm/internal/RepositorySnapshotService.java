/*
 * Writes a repository snapshot into data warehouse fact tables. It adds one row per item type from
 * the SCM footprint report, and one row per counter from the general and state-cache counter
 * services. updateSnapshot runs the item type pass first and then the counter pass, even if the
 * first pass fails. Each pass reads the next free fact id for its tables into a one-element array,
 * which the insert helpers write from and then advance. Each pass stamps every row it writes with
 * a single timestamp, after making sure a snapshot record exists for that time.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.scm.IRepositorySnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;
import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;
import com.ibm.team.scm.admin.common.ISCMAdminService;

import java.util.Map;

public class RepositorySnapshotService extends AbstractSnapshotService implements IRepositorySnapshotService {

    @Override
    protected String getSnapshotName() {
        return SNAPSHOT_NAME;
    }

    @Override
    protected void updateSnapshot() throws TeamRepositoryException {
        // The finally block makes the counter pass run even when the item type pass throws. The
        // first exception still propagates afterwards, unless the counter pass also throws, in
        // which case the counter pass's exception replaces it.
        try {
            updateItemTypeData();
        } finally {
            updateCounterData();
        }
    }

    @Override
    protected boolean migrateData(String tableName, IWritableDataRow dataRow, Map<String, Object> dataMap,
            String version) throws TeamRepositoryException {
        // Maps the stored version to a small ordinal: "0.8" is 1, "0.9" is 2, "1.0" is 3, and any
        // other string stays 0.
        int v = 0;
        if (version.equals("0.8")) { //$NON-NLS-1$
            v = 1;
        } else if (version.equals("0.9")) { //$NON-NLS-1$
            v = 2;
        } else if (version.equals("1.0")) { //$NON-NLS-1$
            v = 3;
        }

        // Only the three known versions return true; any other version, such as "0.7" or "1.1",
        // returns false. The row and the data map are left untouched in every case.
        if (v < 1) {
            return false;
        }

        return true;
    }

    /**
     * Reads the footprint report from the SCM admin service and inserts one ITEMTYPE row per item
     * type that has any items, states, size or content size.
     */
    private void updateItemTypeData() throws TeamRepositoryException {
        ISCMAdminService service = (ISCMAdminService) getService(ISCMAdminService.class);
        IRepoFootprintReport report = service.getRepoFootprintReport();

        // Pass the next fact id around the inserts
        long[] nextFactId = new long[] { getNextFactId(getTableDescriptor(ITEMTYPE_FACT)) };

        // One timestamp covers the whole pass, so every item type row shares the same TIME_ID. The
        // counter pass takes its own timestamp, so the two groups of rows can carry different
        // TIME_IDs.
        long time = System.currentTimeMillis();
        // make sure the snapshot record is there
        getCommonSnapshotService().createOneTimeRecord(time);

        // An empty report array writes no rows, but the snapshot record above has already been
        // created.
        IItemTypeFootprintReport[] itemReports = report.getItemTypeFootprintReports();
        for (IItemTypeFootprintReport itemReport : itemReports) {
            // Scale the size numbers into KiB
            long totalStates = itemReport.getNumStates();
            long totalItems = itemReport.getNumItems();
            // Integer division truncates, so 1500 bytes becomes 1 KiB and anything under 1024
            // bytes becomes 0.
            long totalSize = itemReport.getSize() / 1024;
            long totalContentSize = itemReport.getContentSize() / 1024;
            long totalOrmSize = itemReport.getOrmSize() / 1024;
            long totalContentStoredSize = itemReport.getPersistedContentSize() / 1024;
            String namespace = itemReport.getNamespace();
            String name = itemReport.getName();

            // An item type is skipped when all four of these values are zero. Because the sizes
            // are already scaled, a type with no items or states and only 500 bytes of size is
            // skipped too. The ORM and stored content sizes play no part in this test.
            if (totalItems == 0 && totalStates == 0 && totalSize == 0 && totalContentSize == 0) {
                continue;
            }

            insertItemTypeStorageFact(nextFactId, time, //
                namespace, name, //
                totalItems, totalStates, totalSize, totalContentSize, totalOrmSize, totalContentStoredSize);
        }
    }

    /**
     * There are three id holders, one per fact table, and both counter services share them, so ids
     * keep running across the two passes. For example, if the next scalar id is 10 and the first
     * service has 3 scalar counters, the second service's first scalar row gets 13.
     */
    public void updateCounterData() throws TeamRepositoryException {
        // Pass the next fact ids around the inserts
        long[] nextScalarFactId = new long[] { getNextFactId(getTableDescriptor(SCALAR_FACT)) };
        long[] nextRangeFactId = new long[] { getNextFactId(getTableDescriptor(RANGE_FACT)) };
        long[] nextIntegralRangeFactId = new long[] { getNextFactId(getTableDescriptor(INTEGRAL_RANGE_FACT)) };

        long time = System.currentTimeMillis();
        // make sure the snapshot record is there
        getCommonSnapshotService().createOneTimeRecord(time);

        updateCounterData((ICounterService) getService(ICounterService.class), time, //
            nextScalarFactId, nextRangeFactId, nextIntegralRangeFactId);

        // The state cache counter service is read through the same ICounterService interface and
        // writes with the same timestamp and id holders.
        updateCounterData((ICounterService) getService(IStateCacheCounterService.class), time, //
            nextScalarFactId, nextRangeFactId, nextIntegralRangeFactId);

    }

    private void updateCounterData(ICounterService service, long time, //
            long[] nextScalarFactId, long[] nextRangeFactId, long[] nextIntegralRangeFactId) //
            throws TeamRepositoryException {
        ICounter[] counters = service.getAllCounters();
        for (ICounter c : counters) {
            // The checks run in this order, so a counter that is an IScalarCounter goes only to
            // the scalar table even if it also implements another counter type. Counters of none
            // of the three types are not written.
            if (c instanceof IScalarCounter) {
                insertScalarCounterFact(nextScalarFactId, time, (IScalarCounter) c);
            } else if (c instanceof IRangeCounter) {
                insertRangeCounterFact(nextRangeFactId, time, (IRangeCounter) c);
            } else if (c instanceof IIntegralRangeCounter) {
                insertIntegralRangeCounterFact(nextIntegralRangeFactId, time, (IIntegralRangeCounter) c);
            }
        }
    }

    private void insertItemTypeStorageFact(long[] nextFactId, long time, //
            String namespace, String name, //
            long totalItems, long totalStates, //
            long totalSize, long totalContentSize, long totalOrmSize, long totalContentStoredSize//
    ) throws TeamRepositoryException {
        ITableDescriptor table = getTableDescriptor(ITEMTYPE_FACT);
        IWritableDataRow record = createTableRecord(table);
        // The row takes the current id, and the holder is advanced only after storeTableRecord
        // returns. If storeTableRecord throws, the holder is not advanced.
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString(ITEMTYPE_NAMESPACE_COLUMN, namespace);
        record.setString(ITEMTYPE_NAME_COLUMN, name);
        record.setLong(ITEMTYPE_TOTAL_ITEMS_COLUMN, totalItems);
        record.setLong(ITEMTYPE_TOTAL_STATES_COLUMN, totalStates);
        record.setLong(ITEMTYPE_TOTAL_SIZE_COLUMN, totalSize);
        record.setLong(ITEMTYPE_TOTAL_CONTENT_SIZE_COLUMN, totalContentSize);
        record.setLong(ITEMTYPE_TOTAL_ORM_SIZE_COLUMN, totalOrmSize);
        record.setLong(ITEMTYPE_TOTAL_CONTENT_STORED_SIZE_COLUMN, totalContentStoredSize);
        storeTableRecord(table, record);

        nextFactId[0]++;
    }

    private void insertScalarCounterFact(long[] nextFactId, long time, IScalarCounter c) //
            throws TeamRepositoryException {
        // The table descriptor is looked up again for every row rather than once per pass.
        ITableDescriptor table = getTableDescriptor(SCALAR_FACT);
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString(GROUP_COLUMN, c.getGroup());
        record.setString(NAME_COLUMN, c.getName());
        record.setString(FACET_COLUMN, c.getFacet());
        record.setLong(VALUE_COLUMN, c.getValue());
        record.setLong(MIN_COLUMN, c.getMin());
        record.setLong(MAX_COLUMN, c.getMax());
        storeTableRecord(table, record);

        nextFactId[0]++;
    }

    private void insertRangeCounterFact(long[] nextFactId, long time, IRangeCounter c) //
            throws TeamRepositoryException {
        ITableDescriptor table = getTableDescriptor(RANGE_FACT);
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString(GROUP_COLUMN, c.getGroup());
        record.setString(NAME_COLUMN, c.getName());
        record.setString(FACET_COLUMN, c.getFacet());
        record.setLong(COUNT_COLUMN, c.getCount());
        // Range counters store total, min, max, average and standard deviation as doubles.
        // Integral range counters write the same columns as longs.
        record.setDouble(TOTAL_COLUMN, c.getTotal());
        record.setDouble(MIN_COLUMN, c.getMin());
        record.setDouble(MAX_COLUMN, c.getMax());
        record.setDouble(AVERAGE_COLUMN, c.getAverage());
        record.setDouble(STD_DEV_COLUMN, c.getStdDev());
        storeTableRecord(table, record);

        nextFactId[0]++;
    }

    private void insertIntegralRangeCounterFact(long[] nextFactId, long time, IIntegralRangeCounter c) //
            throws TeamRepositoryException {
        // Same column layout as the range fact row, but every numeric value is written with
        // setLong.
        ITableDescriptor table = getTableDescriptor(INTEGRAL_RANGE_FACT);
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString(GROUP_COLUMN, c.getGroup());
        record.setString(NAME_COLUMN, c.getName());
        record.setString(FACET_COLUMN, c.getFacet());
        record.setLong(COUNT_COLUMN, c.getCount());
        record.setLong(TOTAL_COLUMN, c.getTotal());
        record.setLong(MIN_COLUMN, c.getMin());
        record.setLong(MAX_COLUMN, c.getMax());
        record.setLong(AVERAGE_COLUMN, c.getAverage());
        record.setLong(STD_DEV_COLUMN, c.getStdDev());
        storeTableRecord(table, record);

        nextFactId[0]++;
    }
}
