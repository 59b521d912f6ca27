/*
 * Copies server counter readings into three warehouse fact tables and keeps a registry of
 * footprint reporters contributed through an Eclipse extension point. activate starts the registry
 * after the base activation, and deactivate stops it before the base teardown. updateCounterData
 * reads the next fact id for each table, writes one common time record, then walks the counters of
 * two counter services. Each counter is routed by its interface to an insert helper that writes
 * one row and advances that table's id. The registry's name-to-descriptor map is the only state
 * shared between the extension callbacks and reporter lookups, and it is accessed only under a
 * private lock.
 */
package com.ibm.team.datawarehouse.service.repository.internal;

import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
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
     * Turns each "reporter" extension element into an extension-service descriptor keyed by its
     * uppercased name. handleExtensionRemoved uses its second argument as the map key, so removal
     * finds a descriptor only when that argument equals the uppercased name stored when the
     * element was added.
     */
    private class FootprintReporterRegistry extends ExtensionRegistryReader<String> {
        private static final String BUNDLE_ID = "com.ibm.team.datawarehouse.service.repository"; //$NON-NLS-1$
        private static final String EXTENSION_POINT_ID = "repositoryFootprintReporter"; //$NON-NLS-1$
        private static final String REPORTER_ELEMENT_NAME = "reporter"; //$NON-NLS-1$
        private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
        /**
         * Keyed by uppercase reporter name; every read and write in this class happens inside
         * synchronized (lock).
         */
        private final Map<String, IExtensionServiceElementDescriptor<IRepositoryFootprintReporter>> descriptors;
        private final Object lock;

        protected FootprintReporterRegistry() {
            super(BUNDLE_ID, EXTENSION_POINT_ID);
            this.descriptors = new HashMap<String, IExtensionServiceElementDescriptor<IRepositoryFootprintReporter>>();
            this.lock = new Object();
        }

        /**
         * Copies the key set into a new array while holding the lock, so callers iterate a
         * snapshot that later additions or removals do not change; an empty registry gives an
         * empty array.
         */
        public String[] getReporterNames() {
            synchronized (this.lock) {
                Set<String> reporterNames = this.descriptors.keySet();
                return reporterNames.toArray(new String[reporterNames.size()]);
            }
        }

        /**
         * Returns null when the name is not registered or when getImplementation throws; the
         * exception is logged rather than passed to the caller.
         */
        private IRepositoryFootprintReporter getReporter(String reporterName) {
            synchronized (this.lock) {
                IExtensionServiceElementDescriptor<IRepositoryFootprintReporter> descriptor = null;
                synchronized (this.lock) {
                    descriptor = this.descriptors.get(reporterName);
                }
                if (descriptor != null)
                    try {
                        return (IRepositoryFootprintReporter) descriptor.getImplementation();
                    } catch (Exception e) {
                        RepositorySnapshotService.this.getLog().error(e.getMessage(), e);
                    }
                return null;
            }
        }

        /**
         * Elements other than "reporter" are ignored and yield null. The name is uppercased with
         * Locale.ENGLISH, so the key does not depend on the server's default locale; for example,
         * "diskUsage" becomes "DISKUSAGE".
         */
        protected String handleExtensionAdded(IConfigurationElement element) {
            if (element.getName().equals(REPORTER_ELEMENT_NAME)) {
                String reporterName = element.getAttribute(NAME_ATTRIBUTE).toUpperCase(Locale.ENGLISH);
                IConfigurationElement[] children = element.getChildren("extensionService"); //$NON-NLS-1$
                // A descriptor is stored only when there is exactly one extensionService child;
                // with zero or several children nothing is stored, yet the name is still returned.
                if (children.length == 1) {
                    IConfigurationElement child = children[0];
                    IExtensionServiceElementDescriptor<IRepositoryFootprintReporter> extensionServiceElement = (IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(
                            child, IRepositoryFootprintReporter.class);
                    // A failure in start is logged, and the descriptor is still put into the map
                    // below.
                    try {
                        extensionServiceElement.start();
                    } catch (Exception e) {
                        RepositorySnapshotService.this.getLog().error(e.getMessage(), e);
                    }

                    // A later element with the same uppercased name replaces the earlier
                    // descriptor; for example, "disk" and "DISK" share one key.
                    synchronized (this.lock) {
                        this.descriptors.put(reporterName, extensionServiceElement);
                    }
                }
                return reporterName;
            }
            return null;
        }

        /**
         * The descriptor is removed under the lock and stopped after the lock is released; an
         * unknown name leaves the map unchanged and stops nothing.
         */
        protected void handleExtensionRemoved(IConfigurationElement element, String reporterName) {
            if (element.getName().equals(REPORTER_ELEMENT_NAME)) {
                IExtensionServiceElementDescriptor<IRepositoryFootprintReporter> reporter = null;
                synchronized (this.lock) {
                    reporter = this.descriptors.remove(reporterName);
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

    /**
     * Created together with the service, but it reads the extension registry only after start() in
     * activate.
     */
    private final FootprintReporterRegistry registry = new FootprintReporterRegistry();

    @Override
    protected void activate() {
        // The base activation runs before the registry starts, and deactivate reverses this order.
        super.activate();
        registry.start();
    }

    @Override
    protected void deactivate() {
        registry.stop();
        super.deactivate();
    }

    /**
     * Looks up each name from a snapshot, one call at a time. A reporter whose implementation
     * cannot be obtained, or whose name was removed between the two calls, is left out, so the
     * result can be shorter than the name list.
     */
    public IRepositoryFootprintReporter[] getFootprintReporters() throws TeamRepositoryException {
        String[] reporterNames = this.registry.getReporterNames();
        List<IRepositoryFootprintReporter> reporters = new ArrayList<IRepositoryFootprintReporter>(reporterNames.length);
        for (String reporterName : reporterNames) {
            IRepositoryFootprintReporter reporter = this.registry.getReporter(reporterName);
            if (reporter != null)
                reporters.add(reporter);
        }
        return reporters.toArray(new IRepositoryFootprintReporter[reporters.size()]);
    }

    /**
     * Each next id is wrapped in a one-element array so the insert helpers can advance it in
     * place. Facts from the second service then continue the numbering from the first. For
     * example, if SCALAR starts at 10 and the first service has three scalar counters, they get
     * 10, 11 and 12, and the state-cache service's first scalar gets 13. All rows share one time
     * value, and its common record is written before any fact row.
     */
    public void updateCounterData() throws TeamRepositoryException {
        long[] nextScalarFactId = { getNextFactId(getTableDescriptor("SCALAR")) }; //$NON-NLS-1$
        long[] nextRangeFactId = { getNextFactId(getTableDescriptor("RANGE")) }; //$NON-NLS-1$
        long[] nextIntegralRangeFactId = { getNextFactId(getTableDescriptor("INTEGRAL_RANGE")) }; //$NON-NLS-1$
        long time = System.currentTimeMillis();
        getCommonSnapshotService().createOneTimeRecord(time);

        // The plain counter service is written first, then the state-cache service, using the same
        // time and the same id arrays.
        ICounterService service = (ICounterService) getService(ICounterService.class);
        updateCounterData(service, time, nextScalarFactId, nextRangeFactId, nextIntegralRangeFactId);

        service = (ICounterService) getService(IStateCacheCounterService.class);
        updateCounterData(service, time, nextScalarFactId, nextRangeFactId, nextIntegralRangeFactId);
    }

    /**
     * If a counter implements more than one of the three interfaces, the first match in the order
     * scalar, range, integral range decides. A counter matching none of them writes no row.
     */
    private void updateCounterData(ICounterService service, long time, long[] nextScalarFactId, long[] nextRangeFactId,
            long[] nextIntegralRangeFactId) throws TeamRepositoryException {
        ICounter[] allCounters = service.getAllCounters();
        for (ICounter c : allCounters)
            if ((c instanceof IScalarCounter)) {
                insertScalarCounterFact(nextScalarFactId, time, (IScalarCounter) c);
            } else if ((c instanceof IRangeCounter)) {
                insertRangeCounterFact(nextRangeFactId, time, (IRangeCounter) c);
            } else if ((c instanceof IIntegralRangeCounter))
                insertIntegralRangeCounterFact(nextIntegralRangeFactId, time, (IIntegralRangeCounter) c);
    }

    /**
     * Writes one SCALAR row. The id is advanced only after storeTableRecord returns, so if storing
     * throws, that id is not counted as used.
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
        nextFactId[0] += 1L;
    }

    /**
     * In a RANGE row, COUNT is a long and the total, min, max, average and standard deviation are
     * doubles, matching the column kinds declared for RANGE.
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
        nextFactId[0] += 1L;
    }

    /**
     * In an INTEGRAL_RANGE row, all measures, including average and standard deviation, are stored
     * as longs.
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
        nextFactId[0] += 1L;
    }
}
