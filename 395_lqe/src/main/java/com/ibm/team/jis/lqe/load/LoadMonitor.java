/*
 * Samples load on a fixed interval by reading heap usage from the JVM, and process CPU, system CPU
 * and native memory from a Health Center connection. Heap and process CPU are each graded against
 * a low and a high watermark, where node values override query-config defaults, and the two grades
 * are combined into one overall level. The Runnable from createNewRunnable calls the synchronized
 * run(), which stores the level for getLoad and pushes a "load" metric, plus a "loadEvt" metric on
 * a level change. The update methods share run()'s lock, and they reconnect when the effective
 * Health Center port changes.
 */
package com.ibm.team.jis.lqe.load;

import com.ibm.icu.text.MessageFormat;
import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactory;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.metrics.load.ILoadProvider;
import com.ibm.team.integration.lqe.lib.metrics.load.LoadLevel;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.utils.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.metrics.DatasetAndMemoryMetricsReporter;
import com.ibm.team.jis.lqe.nls.Messages;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LoadMonitor extends FixedIntervalService implements ILoadProvider {

	/**
	 * Read once at class load; in run() it gates the one-time Java 7 warning and decides whether
	 * an unavailable process CPU is reported as UNAVAILABLE_6.
	 */
	private static boolean IS_7 = System.getProperty("java.version").startsWith("7"); //true iff running on java 7 //$NON-NLS-1$ //$NON-NLS-2$
	private static final Log logger = LogFactory.getLog(LoadMonitor.class);

	private final IMetrics metrics;

	/**
	 * Held in an AtomicReference so the unsynchronized getLoad sees the latest level without
	 * taking run()'s lock; it stays UNKNOWN until the first run completes.
	 */
	private AtomicReference<LoadLevel> load = new AtomicReference<LoadLevel>(LoadLevel.UNKNOWN);
	// IMPORTANT : these 4 variables are used by run() method and must therefore
	// be protected
	private IAppConfig appConfig;
	private IQueryConfig queryConfig;
	private INode node;
	/**
	 * Cleared on every new connection attempt, so each warning is logged at most once per
	 * connection.
	 */
	private boolean warned = false;	// warning about a missing HC config was issued
	/**
	 * Null when the last connection attempt failed; run() then reports NO_HC for CPU and native
	 * memory.
	 */
	private HealthCenter healthCenter;

	public LoadMonitor(IMetrics metrics, int repeatInterval, TimeUnit timeUnit, IAppConfig appConfig,
			IQueryConfig queryConfig, INode node) {
		super(DatasetAndMemoryMetricsReporter.class.getName(), repeatInterval, timeUnit);
		if (metrics == null) {
			throw new IllegalArgumentException("Argument metrics must not be null"); //$NON-NLS-1$
		}
		if (appConfig == null) {
			throw new IllegalArgumentException("Argument appConfig must not be null"); //$NON-NLS-1$
		}
		if (queryConfig == null) {
			throw new IllegalArgumentException("Argument queryConfig must not be null"); //$NON-NLS-1$
		}
		if (node == null) {
			throw new IllegalArgumentException("Argument node must not be null"); //$NON-NLS-1$
		}
		this.metrics = metrics;
		this.appConfig = appConfig;
		this.queryConfig = queryConfig;
		this.node = node;
		// A failed connection here is only logged, and the monitor keeps running with NO_HC values
		// until a port change triggers a reconnect.
		healthCenter = getHealthCenterConnection();
	}

	public synchronized void updateNode(INode node) {
		// Reconnects only when the effective port differs: a node port of 0 with a config port of
		// 1972 gives 1972, so a new node with port 1972 keeps the connection but one with 1973
		// reconnects.
		int oldPort = getValue(this.node.getHealthCenterPort(), appConfig.getHealthCenterPort());
		this.node = node;
		int newPort = getValue(this.node.getHealthCenterPort(), appConfig.getHealthCenterPort());
		if (oldPort != newPort) {
			healthCenter = getHealthCenterConnection();
		}
	}

	public synchronized void updateQueryConfig(IQueryConfig config) {
		this.queryConfig = config;
	}

	public synchronized void updateAppConfig(IAppConfig appConfig) {
		int oldPort = getValue(this.node.getHealthCenterPort(), this.appConfig.getHealthCenterPort());
		this.appConfig = appConfig;
		int newPort = getValue(this.node.getHealthCenterPort(), this.appConfig.getHealthCenterPort());
		if (oldPort != newPort) {
			healthCenter = getHealthCenterConnection();
		}
	}

	public LoadLevel getLoad() {
		return load.get();
	}

	/**
	 * Returns heap used as a percentage of max, for example 512 MB of 1024 MB gives 50.0, or -1
	 * when the bean is null or max is reported as -1; committed is only logged.
	 */
	private static float getMemoryLoad(MemoryMXBean memoryBean)
	{
		if (memoryBean == null)
			return -1;

		MemoryUsage heap = memoryBean.getHeapMemoryUsage();

		// <max> is "-1" when this is unknown
		BigInteger max = BigInteger.valueOf(heap.getMax());
		if (max.intValue() == -1)
			return -1;

		BigInteger used = BigInteger.valueOf(heap.getUsed());
		BigInteger committed = BigInteger.valueOf(heap.getCommitted());

		float memory = (float) (used.doubleValue() / max.doubleValue()) * 100;
		logger.debug(MessageFormat.format("Heap Mem. Used: {0},  Committed: {1}, Max: {2}, Percent: {3}", //$NON-NLS-1$
				FileUtils.byteCountToDisplaySize(used.longValue()),
				FileUtils.byteCountToDisplaySize(committed.longValue()),
				FileUtils.byteCountToDisplaySize(max.longValue()),
				memory));
		return memory;
	}

	/**
	 * Uses the local host name, or "localhost" if it cannot be resolved, with the effective port;
	 * any Throwable during connect is logged and yields null rather than propagating.
	 */
	private HealthCenter getHealthCenterConnection() {
		warned = false;
		String host = "localhost"; //$NON-NLS-1$
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// ignore
		}
		int port = getValue(this.node.getHealthCenterPort(), appConfig.getHealthCenterPort());
		try {
			HealthCenter hc = HealthCenterFactory.connect(new ConnectionProperties(host, port), false);
			hc.resetData();
			return hc;
		} catch (Throwable e) {
			logger.error(MessageFormat.format(Messages.getServerString("LoadMonitor.errLoad"), //$NON-NLS-1$
					new Object[] { host, port, e }));
			return null;
		}
	}

	/**
	 * A node value of 0 means unset: getValue(0, 80) is 80 and getValue(90, 80) is 90, so a node
	 * cannot override a default with 0.
	 */
	private static int getValue(int nodeValue, int defaultValue) {
		if (nodeValue == 0) {
			return defaultValue;
		}
		return nodeValue;
	}

	@Override
	protected Runnable createNewRunnable(TaskController taskController) {
		return new Monitor(this);
	}

	/**
	 * Routes the scheduled call through the synchronized run(), so sampling never overlaps a
	 * config or node update.
	 */
	private static class Monitor implements Runnable {
		private final LoadMonitor lm;

		private Monitor(LoadMonitor lm) {
			this.lm = lm;
		}

		@Override
		public void run() {
			lm.run();
		}

	}

	public synchronized void run() {
		float memUsed = getMemoryLoad(ManagementFactory.getMemoryMXBean());
		float cpuUsed = HealthCenterJson.UNAVAILABLE;
		float sysUsed = HealthCenterJson.UNAVAILABLE;
		float nativeUsed = HealthCenterJson.UNAVAILABLE;
		if (healthCenter != null) {
			// The Java 7 warning is shown once, but only while a connection exists.
			if (IS_7 && !warned) {
				logger.warn(Messages.getServerString("LoadMonitor.warnJ7")); //$NON-NLS-1$
				warned = true;
			}
			try {
				HealthCenterJson hc = new HealthCenterJson(healthCenter);
				logger.trace(hc.toString(true));
				cpuUsed = hc.getProcCpu();
				sysUsed = hc.getSysCpu();
				nativeUsed = hc.getProcNativeMem();
				// If we're not on Java 7, mark the process CPU as unavailable on Java 6
				if (cpuUsed == HealthCenterJson.UNAVAILABLE && !IS_7) {
					cpuUsed = HealthCenterJson.UNAVAILABLE_6;
				}
				logger.debug(MessageFormat.format("Native Mem Usage: {0}, Native Memory Used: {1}, Total Native Memory: {2}", //$NON-NLS-1$
						nativeUsed,
						FileUtils.byteCountToDisplaySize(hc.getProcNativeSize()),
						FileUtils.byteCountToDisplaySize(hc.getTotalNativeSize())));
				logger.debug(MessageFormat.format("Process CPU {0}, System CPU {1}", //$NON-NLS-1$
						cpuUsed, sysUsed));
			} catch (Throwable e) {
				logger.error("", e); //$NON-NLS-1$
				if (cpuUsed == HealthCenterJson.UNAVAILABLE) {
					cpuUsed = HealthCenterJson.ERROR;
				}
				if (sysUsed == HealthCenterJson.UNAVAILABLE) {
					sysUsed = HealthCenterJson.ERROR;
				}
				if (nativeUsed == HealthCenterJson.UNAVAILABLE) {
					nativeUsed = HealthCenterJson.ERROR;
				}
			}
		} else {
			// With no connection, all three Health Center values are NO_HC, and the warning naming
			// the agent options is logged once.
			cpuUsed = HealthCenterJson.NO_HC;
			sysUsed = HealthCenterJson.NO_HC;
			nativeUsed = HealthCenterJson.NO_HC;
			if (!warned) {
				logger.warn(MessageFormat.format(Messages.getServerString("LoadMonitor.errMetrics"), //$NON-NLS-1$
						"-agentlib:healthcenter -Dcom.ibm.java.diagnostics.healthcenter.agent.port=1972")); //$NON-NLS-1$
				warned = true;
			}
		}

		// Watermarks are resolved on every run, so updated node or query config takes effect on
		// the next sample.
		int memLowWatermark = getValue(node.getMemoryLowWatermark(), queryConfig.getMemoryLowWatermark());
		int memHighWatermark = getValue(node.getMemoryHighWatermark(), queryConfig.getMemoryHighWatermark());
		int cpuLowWatermark = getValue(node.getCpuLowWatermark(), queryConfig.getCpuLowWatermark());
		int cpuHighWatermark = getValue(node.getCpuHighWatermark(), queryConfig.getCpuHighWatermark());

		LoadLevel loadLevel = LoadLevel.UNKNOWN;

		LoadLevel memLoad = LoadAnalyser.getUsageLoad(memUsed, memLowWatermark, memHighWatermark);
		logger.debug(MessageFormat.format("Mem Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", //$NON-NLS-1$
				memUsed, memLowWatermark, memHighWatermark, memLoad.name()));
		LoadLevel cpuLoad = LoadAnalyser.getUsageLoad(cpuUsed, cpuLowWatermark, cpuHighWatermark);
		logger.debug(MessageFormat.format("Cpu Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", //$NON-NLS-1$
				cpuUsed, cpuLowWatermark, cpuHighWatermark, cpuLoad.name()));
		loadLevel = LoadAnalyser.computeOverallLoad(memLoad, cpuLoad);
		logger.debug(MessageFormat.format("Mem Load: {0}, Cpu Load: {1}, OverallLoad: {2}", //$NON-NLS-1$
				memLoad.name(), cpuLoad.name(), loadLevel.name()));

		// getAndSet hands back the previous level for transition detection in one atomic step.
		LoadLevel oldLevel = load.getAndSet(loadLevel);

		long time = System.currentTimeMillis();

		LoadMetric metric = new LoadMetric(memUsed, cpuUsed, nativeUsed, sysUsed, loadLevel.name(), memLowWatermark,
				memHighWatermark, memLoad.name(), cpuLowWatermark, cpuHighWatermark, cpuLoad.name(), time);

		Metric m = new Metric("load", //$NON-NLS-1$
				metric.toString(false), Long.valueOf(time));

		this.metrics.push(m);

		// HIGH and MEDIUM fire an event on any change, including from UNKNOWN, but LOW fires only
		// when coming from HIGH or MEDIUM, so the first UNKNOWN to LOW sample sends no event.
		boolean newHighLevel = loadLevel.equals(LoadLevel.HIGH) && !loadLevel.equals(oldLevel);
		boolean newMedLevel = loadLevel.equals(LoadLevel.MEDIUM) && !loadLevel.equals(oldLevel);
		boolean newLowLevel = loadLevel.equals(LoadLevel.LOW) && !loadLevel.equals(oldLevel)
				&& (oldLevel.equals(LoadLevel.HIGH) || oldLevel.equals(LoadLevel.MEDIUM));

		// Send an event when the load rises to HIGH or MEDIUM, or drops back to LOW
		if (newHighLevel || newMedLevel || newLowLevel) {
			// Let's send another metric with the same data
			m = new Metric("loadEvt", //$NON-NLS-1$
					metric.toString(false), Long.valueOf(time));
			this.metrics.push(m);
		}
	}
}
