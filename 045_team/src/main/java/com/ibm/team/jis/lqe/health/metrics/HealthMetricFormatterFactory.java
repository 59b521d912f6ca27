/*
 * Maps health-metric storage keys to the formatters that turn a metric's JSON into notification
 * text. The metric type is the type part of the key, read through StorageKeyFactory. isEnabled
 * lets only the types listed in ENABLED_METRICS through. getFormatter picks a formatter class for
 * each type and passes it the locales. The four indexer types also receive the data source, data
 * source label and nodeId taken from the key's parameters.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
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
	 * Ten types, each with its own branch in getFormatter; a type added here without a branch
	 * there gets a null formatter.
	 */
	protected final static Set<HealthMetricType> ENABLED_METRICS;
	static {
		ENABLED_METRICS = new HashSet<HealthMetricType>();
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

	/**
	 * @see com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory#getFormatter(java.lang.String, org.apache.wink.json4j.JSONObject)
	 */
	@Override
	public IHealthMetricFormatter getFormatter(String key, JSONObject metricJson) {
		// Uses only the JVM default locale, wrapped as a one-element enumeration for the full
		// overload.
		Locale locale = Locale.getDefault();
		return getFormatter(key, metricJson, Collections.enumeration(Collections.singletonList(locale)));
	}

	/**
	 * @see com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory#getFormatterName(java.lang.String)
	 */
	@Override
	public String getFormatterName(String key) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("key can not be null or empty");
		}

		// The formatter name is just the type part of the storage key; a key with no type part
		// returns whatever StorageKeyFactory returns for that.
		return StorageKeyFactory.getTypeFromKey(key);
	}

	/**
	 * @see com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory#isEnabled(java.lang.String)
	 */
	@Override
	public boolean isEnabled(String key) {
		try {
			// Enum valueOf throws IllegalArgumentException for a name that matches no
			// HealthMetricType, and that is turned into false here.
			return ENABLED_METRICS.contains(HealthMetricType.valueOf(getFormatterName(key)));
		} catch (IllegalArgumentException e) {
			// means we couldn't map the key to a metric type
			return false;
		}
	}

	/**
	 * @see com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory#getFormatter(java.lang.String, org.apache.wink.json4j.JSONObject, java.util.Enumeration)
	 */
	@Override
	public IHealthMetricFormatter getFormatter(String key, JSONObject metricJson,
			Enumeration<Locale> localeEnum)
			 {

		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("key can not be null or empty");
		}

		if (metricJson == null) {
			throw new IllegalArgumentException("metricJson can not be null");
		}

		// The key's type part must match a HealthMetricType constant by exact name, or valueOf
		// throws.
		HealthMetricType type = HealthMetricType.valueOf(
				StorageKeyFactory.getTypeFromKey(key));
		if (type == null) {
			return null;
		}

		List<Locale> locales = new ArrayList<Locale>();
		// A null enumeration gives an empty locale list rather than an error.
		if (localeEnum != null) {
			while (localeEnum.hasMoreElements()) {
				Locale locale = localeEnum.nextElement();
				locales.add(locale);
			}
		}

		IHealthMetricFormatter formatter;
		String dataSource = StorageKeyFactory.getParamFromKey(key, "datasource");
		String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");

		// Missing datasource and datasource_label parameters become empty strings; nodeId is
		// passed on as found, which may be null.
		if (dataSource == null) {
			dataSource = "";
		}

		String dataSourceLabel = StorageKeyFactory.getParamFromKey(key, "datasource_label");
		if (dataSourceLabel == null) {
			dataSourceLabel = "";
		}

		// The changelog, initialindex, reindex and remove formatters get the data source details
		// and nodeId; the other types are formatted from the JSON and locales alone.
		if (type.equals(HealthMetricType.changelog)) {
			formatter = new ChangeLogTaskHealthMetricsFormatter(dataSource, dataSourceLabel,
					metricJson, null, true, locales, null, nodeId);
		} else if (type.equals(HealthMetricType.initialindex)) {
			formatter = new InitialIndexHealthMetricsFormatter(dataSource, dataSourceLabel,
					metricJson, null,	locales, null, nodeId, null);
		} else if (type.equals(HealthMetricType.reindex)) {
			formatter = new ReIndexHealthMetricsFormatter(dataSource, dataSourceLabel,
					metricJson, null,	locales, null, nodeId);
		} else if (type.equals(HealthMetricType.remove)) {
			formatter = new DeletionTaskHealthMetricsFormatter(dataSource, dataSourceLabel,
					metricJson, null,	locales, null, nodeId);
		} else if (type.equals(HealthMetricType.backup)) {
			formatter = new BackupTaskHealthMetricsFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.restore)) {
			formatter = new RestoreTasHealthkMetricsFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.diagnostic)) {
			formatter = new DiagnosticHealthMetricFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.loadEvt)) {
			formatter = new LoadHealthMetricFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.diskEvt)) {
			formatter = new DiskHealthMetricFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.rogueEvt)) {
			formatter = new RogueHealthMetricFormatter(metricJson, locales);
		} else {
			// unfamiliar format
			formatter = null;
		}

		// Null for any type without a branch above.
		return formatter;
	}
}
