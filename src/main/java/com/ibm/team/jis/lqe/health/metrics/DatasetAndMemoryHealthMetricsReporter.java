/*
 * On each interval, pushes one memusage metric built from the JVM memory bean, then one
 * datasetstats metric per dataset metrics bean found on the platform MBean server. Each bean's
 * values come from atomicGetAndResetMetrics. A checkpoint before each push lets an abort end the
 * pass between pushes.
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

	public DatasetAndMemoryHealthMetricsReporter(IDispatcher<HealthMetric> metrics, int repeatInterval, TimeUnit timeUnit) {
		super(DatasetAndMemoryHealthMetricsReporter.class.getSimpleName(), repeatInterval, timeUnit);
		if (metrics == null) {
			throw new IllegalArgumentException("Argument metrics must not be null"); //$NON-NLS-1$
		}
		this.metrics = metrics;
	}

	@Override
	protected Runnable createNewRunnable(ITaskController taskController) {
		return new MetricReporter(taskController);
	}

	/**
	 * Non-static so it can push through the outer metrics dispatcher; each runnable holds its own
	 * task controller.
	 */
	private class MetricReporter implements Runnable {

		private final ITaskController taskController;

		public MetricReporter(ITaskController taskController) {
			this.taskController = taskController;

		}

		@Override
		public void run() {
			try {

				this.taskController.checkpoint();

				// This metric is built without an explicit timestamp, unlike the datasetstats
				// metrics below, which pass the current time.
				DatasetAndMemoryHealthMetricsReporter.this.metrics.push(new HealthMetric(
						HealthMetricType.memusage,
						new MemUsageHealthMetric(ManagementFactory.getMemoryMXBean()).toString(false)));

				MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

				// The checkpoint inside the loop lets an abort stop the pass between beans, after
				// some beans have already been read.
				for (DatasetMetricsMXBean indexDsMetricsBean : DataPartitionUtil.getDatasetMetricsMXBeans(mbs).values()) {
					this.taskController.checkpoint();

					DatasetAndMemoryHealthMetricsReporter.this.metrics.push(
							new HealthMetric(
									HealthMetricType.datasetstats,
									indexDsMetricsBean.atomicGetAndResetMetrics().toString(false),
									System.currentTimeMillis()));
				}

			} catch (TaskAbortedException e) {
				// task being terminated
			} catch (InterruptedException e) {
				// task being terminated
			}
		}

	}

}
