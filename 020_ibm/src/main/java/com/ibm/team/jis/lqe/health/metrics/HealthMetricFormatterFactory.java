/*
 * Maps a stored health-metric key to a formatter for that metric's JSON. The metric type is parsed
 * from the key, and the datasource, datasource_label and nodeId parameters, the caller's locales
 * and the timezone offset go to the formatter built for that type. Two shorter overloads fill in
 * defaults and delegate to the full getFormatter. isEnabled tells whether a key's type is in a
 * fixed set of ten enabled types.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatter;
import com.ibm.team.integration.lqe.lib.health.IHealthMetricFormatterFactory;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReIndexHealthMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReplayTaskHealthMetricsFormatter;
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

public final class HealthMetricFormatterFactory implements
		IHealthMetricFormatterFactory {

	/**
	 * Consulted only by isEnabled; retrytask is not in it, although getFormatter has a branch for
	 * it.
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

	@Override
	public IHealthMetricFormatter getFormatter(String key, JSONObject metricJson,
			Enumeration<Locale> localeEnum, Integer timezoneOffset) {

		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("key can not be null or empty"); //$NON-NLS-1$
		}
		if (metricJson == null) {
			throw new IllegalArgumentException("metricJson can not be null"); //$NON-NLS-1$
		}

		// valueOf throws IllegalArgumentException when the key's type string names no
		// HealthMetricType.
		HealthMetricType type = HealthMetricType.valueOf(StorageKeyFactory.getTypeFromKey(key));

		if (type == null) {
			return null;
		}

		// A null enumeration leaves the list empty instead of failing.
		List<Locale> locales = new ArrayList<Locale>();

		if (localeEnum != null) {
			while (localeEnum.hasMoreElements()) {
				Locale locale = localeEnum.nextElement();
				locales.add(locale);
			}
		}

		String dataSource = StorageKeyFactory.getParamFromKey(key, "datasource"); //$NON-NLS-1$
		String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$

		// A missing datasource or datasource_label becomes an empty string; nodeId is passed on as
		// is, even when null.
		if (dataSource == null) {
			dataSource = ""; //$NON-NLS-1$
		}

		String dataSourceLabel = StorageKeyFactory.getParamFromKey(key, "datasource_label"); //$NON-NLS-1$

		if (dataSourceLabel == null) {
			dataSourceLabel = ""; //$NON-NLS-1$
		}

		// The five indexer types get the datasource details, nodeId and timezone offset; the other
		// types get only the JSON and locales.
		if (type.equals(HealthMetricType.changelog)) {
			return new ChangeLogTaskHealthMetricsFormatter(dataSource, dataSourceLabel,
					metricJson, null, true, locales, timezoneOffset, nodeId);
		} else if (type.equals(HealthMetricType.initialindex)) {
			return new InitialIndexHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson,
					null, locales, timezoneOffset, nodeId, null);
		} else if (type.equals(HealthMetricType.reindex)) {
			return new ReIndexHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson,
					null, locales, timezoneOffset, nodeId);
		} else if (type.equals(HealthMetricType.remove)) {
			return new DeletionTaskHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson,
					null, locales, timezoneOffset, nodeId);
		} else if (type.equals(HealthMetricType.retrytask)) {
			return new ReplayTaskHealthMetricsFormatter(dataSource, dataSourceLabel, metricJson,
					null, locales, timezoneOffset, nodeId);
		} else if (type.equals(HealthMetricType.backup)) {
			return new BackupTaskHealthMetricsFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.restore)) {
			return new RestoreTasHealthkMetricsFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.diagnostic)) {
			return new DiagnosticHealthMetricFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.loadEvt)) {
			return new LoadHealthMetricFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.diskEvt)) {
			return new DiskHealthMetricFormatter(metricJson, locales);
		} else if (type.equals(HealthMetricType.rogueEvt)) {
			return new RogueHealthMetricFormatter(metricJson, locales);
		}

		// Reached only for types without a branch here.
		return null;
	}

	@Override
	public IHealthMetricFormatter getFormatter(String key, JSONObject metricJson, Enumeration<Locale> localeEnum) {
		// Passes a null timezone offset.
		return getFormatter(key, metricJson, localeEnum, null);
	}

	@Override
	public IHealthMetricFormatter getFormatter(String key, JSONObject metricJson) {
		// Wraps the JVM default locale as a one-element enumeration.
		Locale locale = Locale.getDefault();
		return getFormatter(key, metricJson, Collections.enumeration(Collections.singletonList(locale)), null);
	}

	@Override
	public String getFormatterName(String key) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("key can not be null or empty"); //$NON-NLS-1$
		}
		// Returns the raw type string from the key, which isEnabled feeds to valueOf.
		return StorageKeyFactory.getTypeFromKey(key);
	}

	@Override
	public boolean isEnabled(String key) {
		// The empty-key check in getFormatterName and an unknown type name both raise
		// IllegalArgumentException, which this turns into false.
		try {
			return ENABLED_METRICS.contains(HealthMetricType.valueOf(this.getFormatterName(key)));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}
