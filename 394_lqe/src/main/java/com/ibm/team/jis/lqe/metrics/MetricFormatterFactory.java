/*
 * Maps a metric storage key to a formatter for that metric's JSON. The key's "type" parameter,
 * read through StorageKeyFactory, selects one of seven formatter classes. The "datasource" and
 * "datasource_label" parameters, which default to empty strings, are passed only to the four
 * indexing-task formatters; the backup, restore and diagnostic formatters receive just the JSON
 * and the locales. A null result means the key has no type or one that is not recognized.
 */
package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.jis.lqe.dataset.tdb.DiagnosticMetricFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.ChangeLogTaskMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.DeletionTaskMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.InitialIndexMetricsFormatter;
import com.ibm.team.jis.lqe.espresso.metrics.ReIndexMetricsFormatter;
import com.ibm.team.jis.lqe.maintenance.BackupTaskMetricsFormatter;
import com.ibm.team.jis.lqe.maintenance.RestoreTaskMetricsFormatter;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * A factory class to create formatters based on a key string.
 * 
 *
 */
public final class MetricFormatterFactory {

    /**
     * Wraps the JVM default locale in a one-element enumeration so this overload follows the same
     * path as the locale-aware one.
     */
    public static IMetricFormatter getFormatter(String key, JSONObject metricJson) {
        Locale locale = Locale.getDefault();
        return getFormatter(key, metricJson, Collections.enumeration(Collections.singletonList(locale)));
    }

    /**
     * The key and the JSON are validated before anything is parsed, so bad arguments fail with
     * IllegalArgumentException even when the key has no type. A null localeEnum gives an empty
     * locale list rather than an error.
     */
    public static IMetricFormatter getFormatter(String key, JSONObject metricJson, Enumeration<Locale> localeEnum) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("key can not be null or empty");
        }
        if (metricJson == null) {
            throw new IllegalArgumentException("metricJson can not be null");
        }

        String type = StorageKeyFactory.getParamFromKey(key, "type");

        // A key without a type parameter is not an error, so callers must handle a null formatter.
        if (type == null) {
            return null;
        }
        // The enumeration is drained once into a list because the formatters take List<Locale>.
        // Its order is kept, so a preference order such as fr then en reaches the formatter
        // unchanged.
        List<Locale> locales = new ArrayList<Locale>();
        if (localeEnum != null) {
            while (localeEnum.hasMoreElements()) {
                Locale locale = localeEnum.nextElement();
                locales.add(locale);
            }
        }

        String dataSource = StorageKeyFactory.getParamFromKey(key, "datasource");
        if (dataSource == null) {
            dataSource = "";
        }

        String dataSourceLabel = StorageKeyFactory.getParamFromKey(key, "datasource_label");
        if (dataSourceLabel == null) {
            dataSourceLabel = "";
        }

        // Matching uses exact, case-sensitive equals, so a type of "Backup" falls through to null.
        // Only the changelog formatter receives the extra true flag.
        if (type.equals("changelog")) {
            return new ChangeLogTaskMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, true, locales, null);
        } else if (type.equals("initialindex")) {
            return new InitialIndexMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, locales, null);
        } else if (type.equals("reindex")) {
            return new ReIndexMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, locales, null);
        } else if (type.equals("remove")) {
            return new DeletionTaskMetricsFormatter(dataSource, dataSourceLabel, metricJson, null, locales, null);
        } else if (type.equals("backup")) {
            return new BackupTaskMetricsFormatter(metricJson, locales);
        } else if (type.equals("restore")) {
            return new RestoreTaskMetricsFormatter(metricJson, locales);
        } else if (type.equals("diagnostic")) {
            return new DiagnosticMetricFormatter(metricJson, locales);
        }
        // Reached for any type not listed above, which gives the same null as a key without a
        // type.
        return null;
    }
}
