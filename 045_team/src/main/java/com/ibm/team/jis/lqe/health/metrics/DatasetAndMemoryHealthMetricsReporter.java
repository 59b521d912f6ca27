/*
 * Publishes JVM memory use and per-dataset statistics as health metrics on a fixed schedule. Each
 * run pushes one memusage metric built from the platform memory MXBean. It then pushes one
 * datasetstats metric for each dataset MXBean that DataPartitionUtil finds on the platform MBean
 * server. The task controller is checked before each push, so an abort can stop a run between
 * metrics.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.dataset.DatasetMetricsMXBean;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;

import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;

public class DatasetAndMemoryHealthMetricsReporter extends FixedIntervalService {

	private final IDispatcher<HealthMetric> metrics;

	/**
	 * @param metrics health metrics destination (must not be null)
	 * @param repeatInterval
	 * @param timeUnit
	 */
	public DatasetAndMemoryHealthMetricsReporter(IDispatcher<HealthMetric> metrics, int repeatInterval,
			TimeUnit timeUnit) {
		super(DatasetAndMemoryHealthMetricsReporter.class.getSimpleName(), repeatInterval, timeUnit);

		if (metrics == null) {
			throw new IllegalArgumentException("Argument metrics must not be null");
		}

		this.metrics = metrics;
	}

	@Override
	protected Runnable createNewRunnable(ITaskController taskController) {
		// Each scheduled run gets a fresh reporter bound to that run's task controller; the
		// reporter reads the outer class's metrics dispatcher.
		return new MetricReporter(taskController);
		}

	private class MetricReporter implements Runnable {
		private final ITaskController taskController;

		public MetricReporter(ITaskController taskController) {
			this.taskController = taskController;
		}

		@Override
		public void run() {
			try {
				taskController.checkpoint();
				// The memory metric is pushed without an explicit timestamp, unlike the dataset
				// metrics below, which carry the current time.
				metrics.push(new HealthMetric(HealthMetricType.memusage,
						new MemUsageHealthMetric(ManagementFactory.getMemoryMXBean()).toString(false)));

				MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
				for (DatasetMetricsMXBean indexDsMetricsBean : DataPartitionUtil.getDatasetMetricsMXBeans(mbs).values()) {
					taskController.checkpoint();
					metrics.push(new HealthMetric(HealthMetricType.datasetstats, indexDsMetricsBean
							.getDatasetMetrics().toString(false), Long.valueOf(System.currentTimeMillis())));
				}
			} catch (TaskAbortedException | InterruptedException  e) {
				// An abort or interrupt ends the run quietly; metrics already pushed stay pushed,
				// and other exceptions are not caught here.
				return;
			}
		}
	}
}
