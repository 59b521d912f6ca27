/*
 * Records periodic repository snapshots into data warehouse fact tables: one ITEMTYPE row per
 * non-empty item footprint report, and one SCALAR, RANGE or INTEGRAL_RANGE row per counter.
 * Footprint reporters come from extensions that the inner registry tracks in a name-keyed map
 * guarded by a single lock; the registry is started in activate and stopped in deactivate.
 * updateSnapshot writes item type facts first and then counter facts, and each pass stamps its
 * rows with its own one-time record. Fact IDs are read once per pass and carried in one-element
 * arrays so that every insert helper can advance the shared value.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.repository.IItemFootprintReport;
import com.ibm.team.datawarehouse.service.repository.IRepositoryFootprintReporter;
import com.ibm.team.datawarehouse.service.repository.IRepositorySnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepositorySnapshotService extends AbstractSnapshotService implements IRepositorySnapshotService {

    /**
     * Inner class to dynamically process footprint reporters on the
     * extension points
     */
    private class FootprintReporterRegistry extends ExtensionRegistryReader<String> {
        private static final String BUNDLE_ID = "com.ibm.team.datawarehouse.service.repository"; //$NON-NLS-1$
        private static final String EXTENSION_POINT_ID = "repositoryFootprintReporter"; //$NON-NLS-1$
        private static final String REPORTER_ELEMENT_NAME = "reporter"; //$NON-NLS-1$
        private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

        /**
         * Keys are upper-cased reporter names. Every read and write of the map goes through lock,
         * because extension callbacks and snapshot runs can reach it from different threads.
         */
        private final Map<String, IExtensionServiceElementDescriptor<IRepositoryFootprintReporter>> descriptors = new HashMap<>();
        private final Object lock = new Object();

        protected FootprintReporterRegistry() {
            super(BUNDLE_ID, EXTENSION_POINT_ID);
        }

        /**
         * Copies the keys into a new array while holding the lock, so callers iterate the copy and
         * never the live key set.
         */
        public String[] getReporterNames() {
            synchronized (lock) {
                Set<String> reporterNames = descriptors.keySet();
                return reporterNames.toArray(new String[reporterNames.size()]);
            }
        }

        /**
         * Returns null when the name is no longer registered or when resolving the implementation
         * throws; the exception is logged rather than rethrown, so one broken reporter does not
         * abort a snapshot.
         */
        private IRepositoryFootprintReporter getReporter(String reporterName) {
            synchronized (lock) {
                IExtensionServiceElementDescriptor<IRepositoryFootprintReporter> descriptor = null;
                synchronized (lock) {
                    descriptor = descriptors.get(reporterName);
                }
                if (descriptor != null) {
                    try {
                        return (IRepositoryFootprintReporter) descriptor.getImplementation();
                    } catch (Exception e) {
                        RepositorySnapshotService.this.getLog().error(e.getMessage(), e);
                    }
                }
            }
            return null;
        }

        @Override
        protected String handleExtensionAdded(IConfigurationElement element) {
            if (element.getName().equals(REPORTER_ELEMENT_NAME)) {
                // Upper-casing with Locale.ENGLISH gives the same key whatever the server's
                // default locale, so "Foo" and "FOO" map to one entry.
                String reporterName = element.getAttribute(NAME_ATTRIBUTE).toUpperCase(Locale.ENGLISH);

                // Create a service descriptor to wrap the extension and register it
                IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
                // Only a reporter with exactly one extensionService child is registered; otherwise
                // the name is still returned but nothing is put in the map, and getReporter yields
                // null for it.
                if (children.length == 1) {
                    IConfigurationElement child = children[0];
                    IExtensionServiceElementDescriptor<IRepositoryFootprintReporter> extensionServiceElement = (IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(
                            child, IRepositoryFootprintReporter.class);
                    try {
                        // A failed start is only logged, and the descriptor is still registered
                        // below, so getReporter may later return null or log again for it.
                        extensionServiceElement.start();
                    } catch (Exception e) {
                        RepositorySnapshotService.this.getLog().error(e.getMessage(), e);
                    }

                    synchronized (lock) {
                        // A later extension with the same upper-cased name replaces the earlier
                        // map entry.
                        descriptors.put(reporterName, extensionServiceElement);
                    }
                }
                return reporterName;
            }
            return null;
        }

        @Override
        protected void handleExtensionRemoved(IConfigurationElement element, String reporterName) {
            if (element.getName().equals(REPORTER_ELEMENT_NAME)) {
                // Unregister and stop the reporter
                IExtensionServiceElementDescriptor<IRepositoryFootprintReporter> reporter = null;
                synchronized (lock) {
                    // The entry is removed under the lock but stopped outside it, so a slow or
                    // failing stop does not hold up lookups.
                    reporter = descriptors.remove(reporterName);
                }
                if (reporter != null) {
                    try {
                        reporter.stop();
                    } catch (Exception e) {
                        RepositorySnapshotService.this.getLog().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    private final FootprintReporterRegistry registry = new FootprintReporterRegistry();

    @Override
    protected void activate() {
        // The base service is activated before reporters are discovered and deactivated only after
        // they are stopped, so reporter callbacks never run against an inactive service.
        super.activate();
        registry.start();
    }

    @Override
    protected void deactivate() {
        registry.stop();
        super.deactivate();
    }

    protected void updateSnapshot() throws TeamRepositoryException {
        // The finally block makes counter data get written even when item type collection throws;
        // that exception still propagates afterwards unless updateCounterData throws too, in which
        // case its exception replaces the first.
        try {
            updateItemTypeData();
        } finally {
            updateCounterData();
        }
    }

    public IRepositoryFootprintReporter[] getFootprintReporters() throws TeamRepositoryException {
        // Names are taken as a snapshot; a reporter removed before its lookup yields null and is
        // skipped, so the result can be shorter than the name list. Its order follows the HashMap
        // key order.
        String[] reporterNames = registry.getReporterNames();
        List<IRepositoryFootprintReporter> reporters = new ArrayList<>(reporterNames.length);
        for (String reporterName : reporterNames) {
            IRepositoryFootprintReporter reporter = registry.getReporter(reporterName);
            if (reporter != null) {
                reporters.add(reporter);
            }
        }
        return reporters.toArray(new IRepositoryFootprintReporter[reporters.size()]);
    }

    public void updateCounterData() throws TeamRepositoryException {
        // Each ID lives in a one-element array shared by both passes below, so IDs keep rising
        // across services: if the next scalar ID is 100 and the first service has 3 scalar
        // counters, the second service starts at 103.
        long[] nextScalarFactId = { getNextFactId(getTableDescriptor("SCALAR")) }; //$NON-NLS-1$
        long[] nextRangeFactId = { getNextFactId(getTableDescriptor("RANGE")) }; //$NON-NLS-1$
        long[] nextIntegralRangeFactId = { getNextFactId(getTableDescriptor("INTEGRAL_RANGE"))}; //$NON-NLS-1$
        long time = System.currentTimeMillis();
        // This pass gets its own time record, separate from the one created in updateItemTypeData,
        // so one snapshot can carry two different TIME_IDs.
        getCommonSnapshotService().createOneTimeRecord(time);
        // The general counter service and the state cache counter service are written in that
        // order into the same three tables.
        updateCounterData((ICounterService) getService(ICounterService.class), time, nextScalarFactId, nextRangeFactId, nextIntegralRangeFactId);
        updateCounterData((ICounterService) getService(IStateCacheCounterService.class), time, nextScalarFactId, nextRangeFactId, nextIntegralRangeFactId);
    }

    private void updateItemTypeData() throws TeamRepositoryException {
        // The ID is read once before the loop and advanced by insertItemTypeStorageFact after each
        // stored row.
        long[] nextFactId = { getNextFactId(getTableDescriptor("ITEMTYPE")) }; //$NON-NLS-1$
        long time = System.currentTimeMillis();

        getCommonSnapshotService().createOneTimeRecord(time);

        for (IRepositoryFootprintReporter reporter : getFootprintReporters()) {
            for (IItemFootprintReport itemReport : reporter.getItemTypeFootprintReports()) {
                long totalStates = itemReport.getNumStates();
                long totalItems = itemReport.getNumItems();
                // Integer division converts bytes to whole kilobytes and truncates: 1500 bytes
                // becomes 1 and 1000 bytes becomes 0.
                long totalSize = itemReport.getSize() / 1024;
                long totalContentSize = itemReport.getContentSize() / 1024;
                long totalOrmSize = itemReport.getOrmSize() / 1024;
                long totalContentStoredSize = itemReport.getPersistedContentSize() / 1024;
                String namespace = itemReport.getNamespace();
                String name = itemReport.getName();
                // A report is skipped only when items, states, size and content size are all zero
                // after truncation; ORM and stored content sizes are not checked. For example, 0
                // items, 0 states, 1000 bytes of size and no content give 0 KB everywhere and
                // produce no row.
                if (totalItems != 0 || totalStates != 0 || totalSize != 0 || totalContentSize != 0) {
                    insertItemTypeStorageFact(nextFactId, time, namespace, name, totalItems, totalStates,
                            totalSize, totalContentSize, totalOrmSize, totalContentStoredSize);
                }
            }
        }
    }

    private void updateCounterData(ICounterService service, long time, long[] nextScalarFactId, long[] nextRangeFactId,
            long[] nextIntegralRangeFactId) throws TeamRepositoryException {
        // The instanceof checks run in order, so a counter matching several interfaces is written
        // only as the first match, and a counter matching none writes no row.
        for (ICounter c : service.getAllCounters()) {
            if (c instanceof IScalarCounter) {
                insertScalarCounterFact(nextScalarFactId, time, (IScalarCounter) c);
            } else if (c instanceof IRangeCounter) {
                insertRangeCounterFact(nextRangeFactId, time, (IRangeCounter) c);
            } else if (c instanceof IIntegralRangeCounter) {
                insertIntegralRangeCounterFact(nextIntegralRangeFactId, time, (IIntegralRangeCounter) c);
            }
        }
    }

    /**
     * Sizes arrive already in kilobytes. The fact ID is advanced only after storeTableRecord
     * returns, so a failed store leaves the same ID for the next row.
     */
    private void insertItemTypeStorageFact(long[] nextFactId, long time, String namespace, String name, long totalItems, long totalStates, long totalSize, long totalContentSize, long totalOrmSize, long totalContentStoredSize) throws TeamRepositoryException {
        ITableDescriptor table = getTableDescriptor("ITEMTYPE"); //$NON-NLS-1$
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString("ITEMTYPE_NAMESPACE", namespace); //$NON-NLS-1$
        record.setString("ITEMTYPE_NAME", name); //$NON-NLS-1$
        record.setLong("TOTAL_ITEMS", totalItems); //$NON-NLS-1$
        record.setLong("TOTAL_STATES", totalStates); //$NON-NLS-1$
        record.setLong("TOTAL_SIZE", totalSize); //$NON-NLS-1$
        record.setLong("TOTAL_CONTENT_SIZE", totalContentSize); //$NON-NLS-1$
        record.setLong("TOTAL_ORM_SIZE", totalOrmSize); //$NON-NLS-1$
        record.setLong("TOTAL_CONTENT_STORED_SIZE", totalContentStoredSize); //$NON-NLS-1$
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * VALUE, MIN and MAX are stored as longs, and the shared scalar ID advances by one per stored
     * row.
     */
    private void insertScalarCounterFact(long[] nextFactId, long time, IScalarCounter c) throws TeamRepositoryException {
        ITableDescriptor table = getTableDescriptor("SCALAR"); //$NON-NLS-1$
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString("GROUP", c.getGroup()); //$NON-NLS-1$
        record.setString("NAME", c.getName()); //$NON-NLS-1$
        record.setString("FACET", c.getFacet()); //$NON-NLS-1$
        record.setLong("VALUE", c.getValue()); //$NON-NLS-1$
        record.setLong("MIN", c.getMin()); //$NON-NLS-1$
        record.setLong("MAX", c.getMax()); //$NON-NLS-1$
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * COUNT is a long while TOTAL, MIN, MAX, AVERAGE and STD_DEV are written with setDouble.
     */
    private void insertRangeCounterFact(long[] nextFactId, long time, IRangeCounter c) throws TeamRepositoryException {
        ITableDescriptor table = getTableDescriptor("RANGE"); //$NON-NLS-1$
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString("GROUP", c.getGroup()); //$NON-NLS-1$
        record.setString("NAME", c.getName()); //$NON-NLS-1$
        record.setString("FACET", c.getFacet()); //$NON-NLS-1$
        record.setLong("COUNT", c.getCount()); //$NON-NLS-1$
        record.setDouble("TOTAL", c.getTotal()); //$NON-NLS-1$
        record.setDouble("MIN", c.getMin()); //$NON-NLS-1$
        record.setDouble("MAX", c.getMax()); //$NON-NLS-1$
        record.setDouble("AVERAGE", c.getAverage()); //$NON-NLS-1$
        record.setDouble("STD_DEV", c.getStdDev()); //$NON-NLS-1$
        storeTableRecord(table, record);
        nextFactId[0]++;
    }

    /**
     * Same columns as the range table, but every numeric column is written with setLong, including
     * AVERAGE and STD_DEV.
     */
    private void insertIntegralRangeCounterFact(long[] nextFactId, long time, IIntegralRangeCounter c) throws TeamRepositoryException {
        ITableDescriptor table = getTableDescriptor("INTEGRAL_RANGE"); //$NON-NLS-1$
        IWritableDataRow record = createTableRecord(table);
        record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
        record.setLong("TIME_ID", time); //$NON-NLS-1$
        record.setString("GROUP", c.getGroup()); //$NON-NLS-1$
        record.setString("NAME", c.getName()); //$NON-NLS-1$
        record.setString("FACET", c.getFacet()); //$NON-NLS-1$
        record.setLong("COUNT", c.getCount()); //$NON-NLS-1$
        record.setLong("TOTAL", c.getTotal()); //$NON-NLS-1$
        record.setLong("MIN", c.getMin()); //$NON-NLS-1$
        record.setLong("MAX", c.getMax()); //$NON-NLS-1$
        record.setLong("AVERAGE", c.getAverage()); //$NON-NLS-1$
        record.setLong("STD_DEV", c.getStdDev()); //$NON-NLS-1$
        storeTableRecord(table, record);
        nextFactId[0]++;
    }
}
