/*
 * Periodically pushes two metrics to the given IMetrics sink: a memory-usage snapshot from the
 * platform memory MXBean, then index dataset statistics read through a JMX proxy.
 * createNewRunnable supplies a new MetricReporter whose run pushes both metrics in that order,
 * dropping only the dataset metric when its MBean call fails.
 */
package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.integration.lqe.lib.dataset.DatasetMetricsMXBean;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.utils.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.jis.lqe.util.Constants;

import java.lang.management.ManagementFactory;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServer;

public class DatasetAndMemoryMetricsReporter extends FixedIntervalService {

	private final IMetrics metrics;

	public DatasetAndMemoryMetricsReporter(final IMetrics metrics,
			final int repeatInterval, final TimeUnit timeUnit) {
		super(DatasetAndMemoryMetricsReporter.class.getName(), repeatInterval,
				timeUnit);
		// The check can only follow the super call, which Java requires first; every run
		// dereferences metrics, so null is rejected here.
		if (metrics == null) {
			throw new IllegalArgumentException(
					"Argument metrics must not be null");
		}
		this.metrics = metrics;
	}

	@SuppressWarnings("synthetic-access")
	protected Runnable createNewRunnable(final TaskController taskController) {
		return new MetricReporter();
	}

	private class MetricReporter implements Runnable {

		@Override
		public void run() {
			metrics.push(new Metric("memusage", new MemUsageMetric( //$NON-NLS-1$
					ManagementFactory.getMemoryMXBean()).toString(/*
																 * no indent
																 */false)));
			final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			try {
				// Creating the proxy does not check that the MBean is registered, so an absent
				// MBean surfaces at getDatasetMetrics as an UndeclaredThrowableException, which
				// the try covers.
				final DatasetMetricsMXBean indexDsMetricsBean = JMX
						.newMXBeanProxy(mbs,
								Constants.ONAME_INDEX_DATASET_METRICS,
								DatasetMetricsMXBean.class);
				metrics.push(new Metric("datasetstats", indexDsMetricsBean //$NON-NLS-1$
						.getDatasetMetrics().toString(/* no indent */false)));
			} catch (final UndeclaredThrowableException e) {
				// MBean not created, ignore
			}

		}

	}

}
