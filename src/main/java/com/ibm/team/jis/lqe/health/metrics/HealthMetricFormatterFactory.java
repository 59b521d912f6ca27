/*
 * Chooses and builds a formatter object for one health metric, based on a storage key and the
 * metric's JSON. Both getFormatter methods and isEnabled read a type name from the key through
 * StorageKeyFactory and turn it into a HealthMetricType. The two-argument getFormatter wraps the
 * JVM default locale in an enumeration and hands off to the three-argument form. That form also
 * reads datasource, datasource_label and nodeId parameters from the key, which only the four
 * indexing formatters receive.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.backup.BackupTaskHealthMetricsFormatter;
import com.ibm.team.jis.lqe.backup.RestoreTasHealthkMetricsFormatter;
import com.ibm.team.jis.lqe.dataset.tdb.DiagnosticHealthMetricFormatter;
import com.ibm.team.jis.lqe.health.load.DiskHealthMetricFormatter;
import com.ibm.team.jis.lqe.health.load.LoadHealthMetricFormatter;
import com.ibm.team.jis.lqe.health.load.RogueHealthMetricFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.wink.json4j.JSONObject;

public final class HealthMetricFormatterFactory implements IHealthMetricFormatterFactory {

    /**
     * Lists exactly the ten types the three-argument getFormatter has a branch for, so isEnabled
     * returns true only for keys that method can build a formatter for.
     */
    protected static final Set<HealthMetricType> ENABLED_METRICS = new HashSet<HealthMetricType>();
    static {
        ENABLED_METRICS.add(HealthMetricType.changelog);
        ENABLED_METRICS.add(HealthMetricType.initialindex);
        ENABLED_METRICS.add(HealthMetricType.reindex);
        ENABLED_METRICS.add(HealthMetricType.remove);
        ENABLED_METRICS.add(HealthMetricType.backup);
        ENABLED_METRICS.add(HealthMetricType.restore);
        ENABLED_METRICS.add(HealthMetricType.diagnostic);
        ENABLED_METRICS.add(HealthMetricType.loadEvt);
        ENABLED_METRICS.add(HealthMetricType.diskEvt);
        ENABLED_METRICS.add(HealthMetricType.rogueEvt);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory#getFormatter(java.lang.String,
     * org.apache.wink.json4j.JSONObject)
     */
    @Override
    public IHealthMetricFormatter getFormatter(final String key, final JSONObject metricJson) {
        // The default locale is read on every call, so a change to it affects later formatters.
        final Locale locale = Locale.getDefault();
        return getFormatter(key, metricJson, Collections.enumeration(Collections.singletonList(locale)));
    }

    /**
     * The key check runs here, so isEnabled also relies on this method to reject a null or empty
     * key.
     */
    public String getFormatterName(final String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key can not be null or empty");
        }
        return StorageKeyFactory.getTypeFromKey(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory#isEnabled(java.lang.String)
     */
    public boolean isEnabled(final String key) {
        // Both failures become false: the IllegalArgumentException for a null or empty key, and
        // the one valueOf throws when the type name matches no HealthMetricType constant.
        try {
            return ENABLED_METRICS.contains(HealthMetricType.valueOf(getFormatterName(key)));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Throws IllegalArgumentException for a null or empty key or a null metricJson, before the key
     * is parsed.
     */
    public IHealthMetricFormatter getFormatter(final String key, final JSONObject metricJson, final Enumeration<Locale> localeEnum) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key can not be null or empty");
        }
        if (metricJson == null) {
            throw new IllegalArgumentException("metricJson can not be null");
        }
        // The IllegalArgumentException from valueOf for an unknown type name is not caught here,
        // unlike in isEnabled, so it reaches the caller.
        final HealthMetricType type = HealthMetricType.valueOf(StorageKeyFactory.getTypeFromKey(key));
        if (type == null) {
            return null;
        }

        // Locales are copied in enumeration order, which uses up the caller's enumeration. A null
        // enumeration gives an empty list rather than an error.
        final List<Locale> locales = new ArrayList<Locale>();
        if (localeEnum != null) {
            while (localeEnum.hasMoreElements()) {
                final Locale locale = localeEnum.nextElement();
                locales.add(locale);
            }
        }
        // A missing datasource or datasource_label becomes the empty string, but a missing nodeId
        // stays null and is passed on unchanged.
        String dataSource = StorageKeyFactory.getParamFromKey(key, "datasource");
        final String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
        if (dataSource == null) {
            dataSource = "";
        }
        String dataSourceLabel = StorageKeyFactory.getParamFromKey(key, "datasource_label");
        if (dataSourceLabel == null) {
            dataSourceLabel = "";
        }

        // The four indexing-task formatters (changelog, initialindex, reindex, remove) get the
        // data source, label and nodeId taken from the key. The null arguments are passed as they
        // stand.
        if (type.equals(HealthMetricType.changelog)) {
            return new ChangeLogTaskHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, true, locales, null, nodeId);
        }
        if (type.equals(HealthMetricType.initialindex)) {
            return new InitialIndexHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, locales, null, nodeId, null);
        }
        if (type.equals(HealthMetricType.reindex)) {
            return new ReIndexHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, locales, null, nodeId);
        }
        if (type.equals(HealthMetricType.remove)) {
            return new DeletionTaskHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, locales, null, nodeId);
        }
        // The remaining six formatters, starting with backup, receive only the metric JSON and the
        // locale list. Any key parameters are ignored.
        if (type.equals(HealthMetricType.backup)) {
            return new BackupTaskHealthMetricsFormatter(metricJson, locales);
        }
        if (type.equals(HealthMetricType.restore)) {
            return new RestoreTasHealthkMetricsFormatter(metricJson, locales);
        }
        if (type.equals(HealthMetricType.diagnostic)) {
            return new DiagnosticHealthMetricFormatter(metricJson, locales);
        }
        if (type.equals(HealthMetricType.loadEvt)) {
            return new LoadHealthMetricFormatter(metricJson, locales);
        }
        if (type.equals(HealthMetricType.diskEvt)) {
            return new DiskHealthMetricFormatter(metricJson, locales);
        }
        if (type.equals(HealthMetricType.rogueEvt)) {
            return new RogueHealthMetricFormatter(metricJson, locales);
        }
        // Reached only for a HealthMetricType that has no branch above, which is any type not in
        // ENABLED_METRICS.
        return null;
    }

}
