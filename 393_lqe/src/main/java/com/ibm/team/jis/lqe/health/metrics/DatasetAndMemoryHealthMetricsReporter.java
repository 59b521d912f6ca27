/*
 * Samples JVM memory usage and per-dataset statistics on a fixed interval and pushes each sample
 * as a health metric into the given dispatcher. The FixedIntervalService base gets this class's
 * simple name, the interval and its unit, and asks createNewRunnable for the work of each run.
 * That work is a MetricReporter bound to the run's task controller. It pushes one memusage metric,
 * then one datasetstats metric for each dataset metrics MXBean found on the platform MBean server.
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

    public DatasetAndMemoryHealthMetricsReporter(IDispatcher<HealthMetric> metrics, int repeatInterval,
            TimeUnit timeUnit) {
        super(DatasetAndMemoryHealthMetricsReporter.class.getSimpleName(), repeatInterval, timeUnit);

        // The super call has already run, but the check still ensures no instance is built whose
        // runs would push into a null dispatcher.
        if (metrics == null) {
            throw new IllegalArgumentException("Argument metrics must not be null");
        }
        this.metrics = metrics;
    }

    @Override
    protected Runnable createNewRunnable(ITaskController taskController) {
        return new MetricReporter(taskController);
    }

    private class MetricReporter implements Runnable {

        private final ITaskController taskController;

        public MetricReporter(ITaskController taskController) {
            this.taskController = taskController;
        }

        public void run() {
            try {
                // Lets an abort request end the run before anything is pushed; an abort or
                // interrupt is caught below and the run simply returns without rethrowing.
                taskController.checkpoint();

                // Memory usage
                metrics.push(new HealthMetric(HealthMetricType.memusage, new MemUsageHealthMetric(
                        ManagementFactory.getMemoryMXBean()).toString(false)));

                // Dataset stats
                final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                for (DatasetMetricsMXBean indexDsMetricsBean : DataPartitionUtil.getDatasetMetricsMXBeans(mbs).values()) {
                    // Checked before every dataset push, so an abort can stop the loop partway;
                    // metrics pushed earlier in the same run stay pushed.
                    taskController.checkpoint();
                    // Each dataset metric carries the wall-clock time of its own push, while the
                    // memory metric above is built without an explicit time.
                    metrics.push(new HealthMetric(HealthMetricType.datasetstats, indexDsMetricsBean
                            .getDatasetMetrics().toString(false), System.currentTimeMillis()));
                }

            } catch (TaskAbortedException ta) {
            } catch (InterruptedException ie) {

            }

        }

    }

}
