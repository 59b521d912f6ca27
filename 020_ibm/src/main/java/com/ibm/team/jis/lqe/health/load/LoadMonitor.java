/*
 * Samples JVM heap, Health Center process and system CPU and native memory, and disk usage of the
 * application directory on a fixed interval, rates each against low and high watermarks, and
 * publishes the results as health metrics. The service calls createNewRunnable, which stores the
 * task controller and returns a Monitor; Monitor calls the synchronized run, which therefore
 * cannot work before createNewRunnable has been called. Each run gathers JmxData, the shared
 * hcData and DiskData, then reportLoadMetrics rates them, updates the atomic load and diskLoad
 * references read by getLoad, and pushes metrics to the dispatcher. hcData is rebuilt by
 * setupHealthCenter whenever updateNode or updateAppConfig changes the effective Health Center
 * port, and stopping also stops threads with listed names.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactory;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.health.load.ILoadProvider;
import com.ibm.team.integration.lqe.lib.health.load.LoadLevel;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public final class LoadMonitor extends FixedIntervalService implements ILoadProvider {
	/**
	 * True when the java.version property starts with "6"; it is passed to every HealthCenterData
	 * this class creates.
	 */
	private static boolean IS_6 = System.getProperty("java.version").startsWith("6");
	
	static final Log logger = LogFactory.getLog(LoadMonitor.class);
	
	private final IDispatcher<HealthMetric> metrics;

	/**
	 * Latest overall level, UNKNOWN until the first report; atomic so getLoad can read it without
	 * taking the monitor lock.
	 */
	private final AtomicReference<LoadLevel> load = new AtomicReference<LoadLevel>(LoadLevel.UNKNOWN);
	/**
	 * Latest disk level, kept only so the next sample can decide whether a diskEvt must be pushed.
	 */
	private final AtomicReference<LoadLevel> diskLoad = new AtomicReference<LoadLevel>(LoadLevel.UNKNOWN);

	private IAppConfig appConfig;
	private IQueryConfig queryConfig;
	private INode node;
	/**
	 * Limits Health Center warnings to one per connection; setupHealthCenter resets it.
	 */
	private boolean warned = false;
	private HealthCenter healthCenter = null;
	private final File appDir;
	private ITaskController taskController;
		private HealthCenterData hcData;
		/**
		 * Makes the first run wait before sampling; cleared only once that wait completes.
		 */
		private boolean firstTime;

	public LoadMonitor(final IDispatcher<HealthMetric> metrics, final int repeatInterval,
			final TimeUnit timeUnit, final IAppConfig appConfig, final IQueryConfig queryConfig, final INode node, final File appDir) {

		super(LoadMonitor.class.getSimpleName(), repeatInterval, timeUnit);

		if (metrics == null) {
			throw new IllegalArgumentException("Argument metrics must not be null");
		}
		if (appConfig == null) {
			throw new IllegalArgumentException("Argument appConfig must not be null");
		}
		if (queryConfig == null) {
			throw new IllegalArgumentException("Argument queryConfig must not be null");
		}
		if (node == null) {
			throw new IllegalArgumentException("Argument node must not be null");
		}
		// appDir is the directory DiskData measures on each run.
		if ((appDir == null) || (! appDir.isDirectory())) {
			throw new IllegalArgumentException("app dir must not be null and must be a directory");
		}

		this.metrics = metrics;
		this.appConfig = appConfig;
		this.queryConfig = queryConfig;
		this.node = node;
		this.appDir = appDir;

		this.firstTime = true;
		// Connecting here means hcData is set before any run reads it.
		setupHealthCenter();

	}

	public synchronized void updateNode(final INode node) {
		// The effective port is the node's port unless it is 0, else the config value; e.g. old
		// node port 0 with config 5000 gives 5000, a new node with port 6000 gives 6000, so the
		// monitor reconnects.
		int oldPort = getValue(this.node.getHealthCenterPort(), appConfig.get(IAppConfig.LQE_HC_PORT));

		this.node = node;

		int newPort = getValue(this.node.getHealthCenterPort(), appConfig.get(IAppConfig.LQE_HC_PORT));

		if (oldPort != newPort) {
			setupHealthCenter();
		}
	}

	/**
	 * No reconnection is needed; the new thresholds take effect in the next reportLoadMetrics.
	 */
	public synchronized void updateQueryConfig(final IQueryConfig config) {

		queryConfig = config;
	}

	public synchronized void updateAppConfig(final IAppConfig appConfig) {
		int oldPort = getValue(node.getHealthCenterPort(), this.appConfig.get(IAppConfig.LQE_HC_PORT));

		this.appConfig = appConfig;

		int newPort = getValue(node.getHealthCenterPort(), this.appConfig.get(IAppConfig.LQE_HC_PORT));

		if (oldPort != newPort) {
			setupHealthCenter();
		}
	}

	@Override
	public LoadLevel getLoad() {
		// Returns UNKNOWN until the first run has reported.
		return load.get();
	}

	private void setupHealthCenter() {
		warned = false;
		String host = "localhost";
		try {
			// Falls back to "localhost" if the local host name cannot be resolved.
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}
		if (hcData != null) {
			// Removes the previous data object's listeners from the current connection before both
			// are replaced.
			hcData.removeListeners(healthCenter);
		}
		int port = getValue(node.getHealthCenterPort(), appConfig.get(IAppConfig.LQE_HC_PORT));

		try {
			// Any Throwable here is logged and leaves healthCenter null; HealthCenterData is still
			// built with that null connection.
			healthCenter = HealthCenterFactory.connect(new ConnectionProperties(host, port), false);
			healthCenter.setEventOnlyMode(true);
			healthCenter.getPreferences().useBackingStorage(false);
		} catch (Throwable e) {
			logger.error(MessageFormat.format(Messages.getServerString("LoadMonitor.errLoad"), host, port));
			healthCenter = null;
		}
		hcData = new HealthCenterData(healthCenter, IS_6);
	}

	/**
	 * Zero means the node gives no value, so getValue(0, 80) returns 80 and getValue(90, 80)
	 * returns 90.
	 */
	private static int getValue(int nodeValue, int defaultValue) {
		if (nodeValue == 0) {
			return defaultValue;
		}
		return nodeValue;
	}

	@Override
	protected Runnable createNewRunnable(ITaskController taskController) {

		// run throws IllegalStateException until this has stored the controller.
		this.taskController = taskController;
		
		return new Monitor(this);

	}
	
	/**
	 * Adapter so the service's runnable calls the monitor's synchronized run.
	 */
	private static class Monitor implements Runnable {

		private final LoadMonitor lm;
		
		private Monitor(LoadMonitor lm){
			this.lm = lm;
		}
		
		public void run() {
			lm.run();
		}
		
	}

	/**
	 * Sleeps 10 seconds once; if interrupted, the error is logged and firstTime stays true, so the
	 * next run waits again.
	 */
	private void firstTimeWait() {
		if(!firstTime) {
			return;
		}
		try {
			Thread.sleep(10000L);
			firstTime =  false;
		} catch (InterruptedException e) {
			logger.error("", e);
		}
	}

	/**
	 * Synchronized so a sample never overlaps the update methods swapping node, configs or hcData.
	 * Checkpoints between steps let the controller abort; TaskAbortedException and
	 * InterruptedException end the run quietly, while any other Throwable is logged.
	 */
	public synchronized void run() {
		if(taskController == null) {
			throw new IllegalStateException();
		}
		try {
			taskController.checkpoint();
			firstTimeWait();
			taskController.checkpoint();
			
			JmxData jmxData = new JmxData();
			logger.debug(jmxData.toString());
			taskController.checkpoint();
			
			logger.debug(hcData.toString());
			// A process CPU of -2.0f or -4.0f selects one of two warnings, each logged once per
			// connection; in both cases the run still goes on to report metrics.
			if (hcData.getProcCpu() == -2.0f) {
				if (!warned) {
					logger.warn(MessageFormat.format(Messages.getServerString("LoadMonitor.errMetrics"), "-agentlib:healthcenter"
							+ " -Dcom.ibm.java.diagnostics.healthcenter.agent.port=1972"));
					warned = true;
				}
			} else if (hcData.getProcCpu() == -4.0f) {
				if (!warned) {
					logger.warn(Messages.getServerString("LoadMonitor.warnJ7"));
					warned = true;
				}
			}
			taskController.checkpoint();
			
			DiskData diskData = new DiskData(appDir);
			logger.trace(diskData.toString());
			taskController.checkpoint();
			
			reportLoadMetrics(jmxData, hcData, diskData);
		} catch (TaskAbortedException | InterruptedException e) {
			// no need to do anything
		} catch (Throwable e) {
			logger.error("", e);
		}

	}

	/**
	 * Each reading is rated by LoadAnalyser.getUsageLoad against watermarks where a nonzero node
	 * value overrides the config; memory, CPU, native and system levels combine into the overall
	 * load, while disk uses appConfig thresholds and is tracked separately.
	 */
	private void reportLoadMetrics(final JmxData jmxData, final HealthCenterData hcData, final DiskData diskData)
			throws TaskAbortedException, InterruptedException, JSONException {

		float memUsed = jmxData.getUsedHeap();
		
		float diskUsed = diskData.getUsed(); 
		long total = diskData.getTotal(); 
		long free = diskData.getFree();

		float collected = hcData.getCollectedProcHeapMem();
		float cpuUsed = hcData.getProcCpu();
		float sysUsed = hcData.getSysCpu();
		float nativeUsed = hcData.getProcNativeMem();

		// The Health Center after-GC heap figure is used only within 0 to 100; e.g. -1 falls back
		// to the JMX collected heap.
		if ((collected < 0) || (collected > 100)) {
			collected = jmxData.getCollectedHeap();
		}

		int memLowWatermark = getValue(node.getMemoryLowWatermark(), queryConfig.get(IQueryConfig.LQE_MEMORY_LOW_THRESHOLD));
		int memHighWatermark = getValue(node.getMemoryHighWatermark(), queryConfig.get(IQueryConfig.LQE_MEMORY_HIGH_THRESHOLD));
		int cpuLowWatermark = getValue(node.getCpuLowWatermark(), queryConfig.get(IQueryConfig.LQE_CPU_LOW_THRESHOLD));
		int cpuHighWatermark = getValue(node.getCpuHighWatermark(), queryConfig.get(IQueryConfig.LQE_CPU_HIGH_THRESHOLD));
		int phyLowWatermark = getValue(node.getPhyLowWatermark(), queryConfig.get(IQueryConfig.LQE_PHY_LOW_THRESHOLD));
		int phyHighWatermark = getValue(node.getPhyHighWatermark(), queryConfig.get(IQueryConfig.LQE_PHY_HIGH_THRESHOLD));
		int sysLowWatermark = getValue(node.getSysLowWatermark(), queryConfig.get(IQueryConfig.LQE_SYS_LOW_THRESHOLD));
		int sysHighWatermark = getValue(node.getSysHighWatermark(), queryConfig.get(IQueryConfig.LQE_SYS_HIGH_THRESHOLD));

		LoadLevel loadLevel = LoadLevel.UNKNOWN;

		LoadLevel memLoad = LoadAnalyser.getUsageLoad(collected, memLowWatermark, memHighWatermark);
		logger.debug(MessageFormat.format("Mem Usage After GC: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", collected, memLowWatermark, memHighWatermark, memLoad.name()));
		
		LoadLevel cpuLoad = LoadAnalyser.getUsageLoad(cpuUsed, cpuLowWatermark, cpuHighWatermark);
		logger.trace(MessageFormat.format("Cpu Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", cpuUsed, cpuLowWatermark, cpuHighWatermark, cpuLoad.name()));
		
		
				LoadLevel phyLoad = LoadAnalyser.getUsageLoad(nativeUsed, phyLowWatermark, phyHighWatermark);
				logger.trace(MessageFormat.format("Native Mem Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", nativeUsed, phyLowWatermark, phyHighWatermark, phyLoad.name()));
				
		LoadLevel sysLoad = LoadAnalyser.getUsageLoad(sysUsed, sysLowWatermark, sysHighWatermark);
		logger.trace(MessageFormat.format("Sys Cpu Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", sysUsed, sysLowWatermark, sysHighWatermark, sysLoad.name()));
				

		loadLevel = LoadAnalyser.computeOverallLoad(memLoad, cpuLoad, phyLoad, sysLoad);


		// getAndSet returns the previous level for change detection while publishing the new one
		// to getLoad.
		LoadLevel oldLevel = load.getAndSet(loadLevel);
		logger.debug(MessageFormat.format("New App Load: {0}, Old App Load: {1}", loadLevel.name(), oldLevel.name()));

		int diskLowWatermark = getValue(node.getDiskLowWatermark(), appConfig.get(IAppConfig.LQE_DISK_LOW_THRESHOLD));
		int diskHighWatermark = getValue(node.getDiskHighWatermark(), appConfig.get(IAppConfig.LQE_DISK_HIGH_THRESHOLD));
		
		LoadLevel diskLevel = LoadAnalyser.getUsageLoad(diskUsed, diskLowWatermark, diskHighWatermark);
		logger.trace(MessageFormat.format("Disk Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", diskUsed, diskLowWatermark, diskHighWatermark, diskLevel.name()));
		
		LoadLevel oldDiskLevel = diskLoad.getAndSet(diskLevel);

		long time = System.currentTimeMillis();
		// One metric carries every reading, watermark and level plus disk total and free, and its
		// timestamp is shared by every metric pushed in this run.
		LoadHealthMetric metric = new LoadHealthMetric(loadLevel.name(), collected, memUsed,
				memLowWatermark, memHighWatermark, memLoad.name(),
				cpuUsed, cpuLowWatermark, cpuHighWatermark, cpuLoad.name(),
				nativeUsed, phyLowWatermark, phyHighWatermark, phyLoad.name(),
				sysUsed, sysLowWatermark, sysHighWatermark, sysLoad.name(),
				diskUsed, diskLowWatermark, diskHighWatermark, diskLevel.name(),
				total, free, time);

		taskController.checkpoint();
		// A load metric is pushed on every run; a loadEvt is added only when notifyOfLoadChange
		// reports a change.
		HealthMetric m = new HealthMetric(HealthMetricType.load, metric.toString(false), time);
		metrics.push(m);
		taskController.checkpoint();
		
		if (LoadAnalyser.notifyOfLoadChange(oldLevel, loadLevel)) {
			m = new HealthMetric(HealthMetricType.loadEvt, metric.toString(false), time);
			metrics.push(m);
		}
		taskController.checkpoint();
		
		if (LoadAnalyser.notifyOfLoadChange(oldDiskLevel, diskLevel)) {
			try {
				// The disk status is set on a copy built from the metric, which is then serialized
				// as a diskEvt; a JSON failure here is logged without aborting the run.
				metric = new LoadHealthMetric(metric);
				metric.setStatus(diskLevel);
				m = new HealthMetric(HealthMetricType.diskEvt, metric.toString(false), time);
				metrics.push(m);
			} catch (JSONException e) {
				logger.error("", e);
			}			
		}
	}
	
	
	@Override
	protected synchronized void stop() {
		// Once the service has stopped, threads with listed names are stopped as well.
		super.stop();
		killRogueHealthCenterThreads();
	}
	
	private static void killRogueHealthCenterThreads(){
		// Only the current thread's group is searched, including its subgroups because enumerate
		// is recursive.
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		if(tg == null){
			return;
		}
		killRogueHealthCenterThreads(tg);
	}
	
	private static void killRogueHealthCenterThreads(ThreadGroup tg){
		for(Thread t : getGroupThreads(tg)){
			for(String name : ROGUE_THREAD_NAME){
				// Names must match exactly; each match is stopped with the deprecated Thread.stop,
				// and any failure is logged at debug level.
				if(t.getName().equals(name)){
					logger.debug("Attempting to kill rogue thread: " + name);
					try {
						@SuppressWarnings("deprecation")
						Thread temp = t;
						temp.stop();
					} catch (Throwable th){
						logger.debug("Problem forcing a stop of thread: " + name, th);
					}
				}
			}
		}
	}
	
	private static Thread [] getGroupThreads(final ThreadGroup group) {
	    // activeCount is only an estimate, so the array doubles until enumerate fills fewer slots
	    // than it has; e.g. 10 active gives 20 slots, and if all 20 fill, it retries with 40.
	    int nAlloc = group.activeCount();
	    int n = 0;
	    Thread[] threads;
	    do {
	        nAlloc *= 2;
	        threads = new Thread[ nAlloc ];
	        n = group.enumerate( threads, true);
	    // Make sure we don't have an exact match, or enumerate() 
	    // could have filled the array and missed some threads 
	    // added since we last looked at nAlloc:
	    } while ( n == nAlloc );
	
	    // Trims the array to the n threads actually enumerated.
	    return java.util.Arrays.copyOf(threads, n);
	}
	
	private static final String [] ROGUE_THREAD_NAME = {
		"DataSeedingThread",
		"DataIndependentThread",
		"Marshaller Work Queue",
		"PostProcessorThread"
	};

	
}
