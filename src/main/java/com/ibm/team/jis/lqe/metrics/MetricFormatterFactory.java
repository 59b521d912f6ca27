package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.integration.lqe.lib.indexer.metrics.ChangeLogTaskMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DeletionTaskMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.InitialIndexMetricsFormatter;
import com.ibm.team.integration.lqe.lib.indexer.metrics.ReIndexMetricsFormatter;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.metrics.IMetricFormatter;
import com.ibm.team.integration.lqe.lib.metrics.IMetricFormatterFactory;
import com.ibm.team.jis.lqe.backup.BackupTaskMetricsFormatter;
import com.ibm.team.jis.lqe.backup.RestoreTaskMetricsFormatter;
import com.ibm.team.jis.lqe.dataset.tdb.DiagnosticMetricFormatter;
import com.ibm.team.jis.lqe.load.LoadMetricFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.wink.json4j.JSONObject;

/**
 * An implementation of IMetricFormatterFactory which cares about all metrics raised in this repo.
 * If you have additional metrics in your repo you might prefer a custom formatter factory, which adds its own formatter
 * implementation and then delegates to this implementation in a decorator pattern.
 *
 */
public final class MetricFormatterFactory implements IMetricFormatterFactory {

	/**
	 * Must match the type strings compared in getFormatter. A type listed here without a matching
	 * branch gets a null formatter.
	 */
	protected static final Set<String> ENABLED_METRICS = new HashSet<String>();

	static {
		ENABLED_METRICS.add("changelog"); //$NON-NLS-1$
		ENABLED_METRICS.add("initialindex"); //$NON-NLS-1$
		ENABLED_METRICS.add("reindex"); //$NON-NLS-1$
		ENABLED_METRICS.add("remove"); //$NON-NLS-1$
		ENABLED_METRICS.add("backup"); //$NON-NLS-1$
		ENABLED_METRICS.add("restore"); //$NON-NLS-1$
		ENABLED_METRICS.add("diagnostic"); //$NON-NLS-1$
		ENABLED_METRICS.add("loadEvt"); //$NON-NLS-1$
	}

	@Override
	public IMetricFormatter getFormatter(final String key, final JSONObject metricJson) {
		// Uses the JVM default locale as the only locale.
		final Locale locale = Locale.getDefault();
		return getFormatter(key, metricJson, Collections.enumeration(Collections.singletonList(locale)));
	}

	/**
	 * Get the formatter name from key
	 * 
	 * @param key
	 * @return String
	 */
	public String getFormatterName(final String key) {
		// isEnabled goes through this check, so a null or empty key throws instead of returning
		// false.
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("key can not be null or empty"); //$NON-NLS-1$
		}

		// The type is the leading part of a storage key, e.g. "reindex" for a key starting
		// "reindex&datasource=…".
		return StorageKeyFactory.getTypeFromKey(key);
	}

	/**
	 * @see com.ibm.team.integration.lqe.lib.metrics.IMetricFormatterFactory#isEnabled(java.lang.String)
	 */
	@Override
	public boolean isEnabled(final String key) {
		final String name = getFormatterName(key);
		return ENABLED_METRICS.contains(name);
	}

	public IMetricFormatter getFormatter(final String key, final JSONObject metricJson, final Enumeration<Locale> localeEnum) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("key can not be null or empty"); //$NON-NLS-1$
		}
		if (metricJson == null) {
			throw new IllegalArgumentException("metricJson can not be null"); //$NON-NLS-1$
		}

		final String type = StorageKeyFactory.getTypeFromKey(key);
		if (type == null) {
			// Null means there is no formatter to create, not a failure. Callers must check for
			// it.
			return null; // can not create a formatter any further if we have no type
		}

		// convert locale to list
		final List<Locale> locales = new ArrayList<Locale>();
		// A null enumeration gives formatters an empty locale list.
		if (localeEnum != null) {
			while (localeEnum.hasMoreElements()) {
				final Locale locale = localeEnum.nextElement();
				locales.add(locale);
			}
		}

		String datasource = StorageKeyFactory.getParamFromKey(key, "datasource"); //$NON-NLS-1$
		// nodeId may stay null, while datasource and its label fall back to "".
		final String nodeId = StorageKeyFactory.getParamFromKey(key, MetricsKV.NODEID);
		if (datasource == null) {
			datasource = ""; //$NON-NLS-1$
		}

		String datasourceLabel = StorageKeyFactory.getParamFromKey(key, "datasource_label"); //$NON-NLS-1$
		if (datasourceLabel == null) {
			datasourceLabel = ""; //$NON-NLS-1$
		}

		// Comparisons are case sensitive. "loadEvt" must match exactly.
		if (type.equals("changelog")) { //$NON-NLS-1$
			return new ChangeLogTaskMetricsFormatter(datasource, datasourceLabel, metricJson, null, true, locales, null, nodeId);
		} else if (type.equals("initialindex")) { //$NON-NLS-1$
			return new InitialIndexMetricsFormatter(datasource, datasourceLabel, metricJson, null, locales, null, nodeId);
		} else if (type.equals("reindex")) { //$NON-NLS-1$
			return new ReIndexMetricsFormatter(datasource, datasourceLabel, metricJson, null, locales, null, nodeId);
		} else if (type.equals("remove")) { //$NON-NLS-1$
			return new DeletionTaskMetricsFormatter(datasource, datasourceLabel, metricJson, null, locales, null, nodeId);
		} else if (type.equals("backup")) { //$NON-NLS-1$
			return new BackupTaskMetricsFormatter(metricJson, locales);
		} else if (type.equals("restore")) { //$NON-NLS-1$
			return new RestoreTaskMetricsFormatter(metricJson, locales);
		} else if (type.equals("diagnostic")) { //$NON-NLS-1$
			return new DiagnosticMetricFormatter(metricJson, locales);
		} else if (type.equals("loadEvt")) { //$NON-NLS-1$
			return new LoadMetricFormatter(metricJson, locales);
		}
		// Unknown types also yield null.
		return null; // could not find a valid type 
	}
}
