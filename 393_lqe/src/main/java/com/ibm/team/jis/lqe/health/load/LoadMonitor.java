package com.ibm.team.jis.lqe.health.load;

import com.ibm.icu.text.MessageFormat;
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
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Monitors the load on the system.  For consumers of this class, it provides a synchronised update mechanism for
 * node and application configuration changes, a non-blocking mechanism for load querying
 */
public final class LoadMonitor extends FixedIntervalService implements ILoadProvider  {

	private static boolean IS_7 =  System.getProperty("java.version").startsWith("7");
	static final Log logger = LogFactory.getLog(LoadMonitor.class);
	
	private final IDispatcher<HealthMetric> metrics;
	/**
	 * Atomic references let getLoad read the level without waiting for the monitor lock that run()
	 * holds for a whole sampling pass.
	 */
	private AtomicReference<LoadLevel> load = new AtomicReference<LoadLevel>(LoadLevel.UNKNOWN);
	private AtomicReference<LoadLevel> diskLoad = new AtomicReference<LoadLevel>(LoadLevel.UNKNOWN);
	
	//These can be accessed by external classes, so they need to be synchronised to keep them consistent
	private IAppConfig appConfig;
	private IQueryConfig queryConfig;
	private INode node;
	/**
	 * Limits the Health Center warning to once per connection. It is reset whenever a new
	 * connection is made.
	 */
	private boolean warned=false;
	/**
	 * Stays null when the connection could not be made; it is passed on to HealthCenterData as is.
	 */
	private HealthCenter healthCenter = null;
	private final File appDir;
	
	/**
	 * Set by createNewRunnable; run() refuses to start until it is set.
	 */
	private ITaskController taskController;

	public LoadMonitor(IDispatcher<HealthMetric> metrics, int repeatInterval, TimeUnit timeUnit,
			IAppConfig appConfig, IQueryConfig queryConfig, INode node, File appDir) {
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
		if(appDir == null || !appDir.isDirectory()){
			throw new IllegalArgumentException("app dir must not be null and must be a directory");
		}

		this.metrics = metrics;
		this.appConfig = appConfig;
		this.queryConfig = queryConfig;
		this.node = node;
		this.appDir = appDir;
		// Connection failure does not fail construction; it leaves healthCenter null.
		this.healthCenter = getHealthCenterConnection();
	}
	
	/**
	 * Synchronised method to update the node member variable. If this has changed the port number
	 * for the health centre it will reset the port value and create a new connection 
	 * @param node The new node state
	 */
	public synchronized void updateNode(INode node){
		// The old port must be read before the node is replaced. Ports are compared as effective
		// values (node override, else config), so a node that explicitly sets the same port as the
		// config default does not trigger a reconnect.
		int oldPort = getValue(this.node.getHealthCenterPort(), (Integer) appConfig.get(IAppConfig.LQE_HC_PORT));
		this.node = node;
		int newPort = getValue(this.node.getHealthCenterPort(), (Integer) appConfig.get(IAppConfig.LQE_HC_PORT));
		if(oldPort != newPort){
			this.healthCenter = getHealthCenterConnection();
		}
	}
	
	/**
	 * Syncronised method to update the query configuration that this class keeps
	 * @param config The updated query config
	 */
	public synchronized void updateQueryConfig(IQueryConfig config){
		this.queryConfig = config;
	}
	
	/**
	 * Synchronised method to update the routine's application configuration. If the value of the
	 * health centre port has changed it will reset the connection to this port. 
	 * @param appConfig The updated application configuration
	 */
	public synchronized void updateAppConfig(IAppConfig appConfig){
		// The old port must be read before the config is replaced, for the same reason as in
		// updateNode.
		int oldPort = getValue(this.node.getHealthCenterPort(), (Integer) this.appConfig.get(IAppConfig.LQE_HC_PORT));
		this.appConfig = appConfig;
		int newPort = getValue(this.node.getHealthCenterPort(), (Integer) this.appConfig.get(IAppConfig.LQE_HC_PORT));
		if(oldPort != newPort){
			this.healthCenter = getHealthCenterConnection();
		}
	}

	public LoadLevel getLoad() {
		return this.load.get();
	}
	
	/**
	 * Get a connection to the health centre. This must be synchronised to prevent different threads
	 * from updating HC connection at the same time. Should only be called from a synchronised method
	 * i.e. a method used to update this class' variables 
	 * @return The Health Centre connection, or null if it could not be established
	 */
	private HealthCenter getHealthCenterConnection(){
		warned=false;
		String host = "localhost";
		try {
			// Falls back to "localhost" if the local host name cannot be resolved.
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// use "localhost"
		}
		int port = getValue(this.node.getHealthCenterPort(), (Integer) appConfig.get(IAppConfig.LQE_HC_PORT));
		try{
			ConnectionProperties connectionProperties = new ConnectionProperties(host, port);
			HealthCenter hc = HealthCenterFactory.connect(connectionProperties, false);
			hc.resetData();
			return hc;
		}catch(Throwable t){
			logger.error(MessageFormat.format(Messages.getServerString("LoadMonitor.errLoad"), host, port));
		}
		return null;
	}

	/**
	 * Helper method to return a given value. If the value is zero, use the default value
	 * @param nodeValue Override value set in the node for the watermarks
	 * @param defaultValue The default value from the configuration
	 * @return Integer value of the override or default value
	 */
	private static int getValue(int nodeValue, int defaultValue){
		// Zero means "not set on the node", so a node can never force a value of 0. getValue(0,
		// 80) is 80; getValue(90, 80) is 90.
		if(nodeValue == 0){
			return defaultValue;
		}
		return nodeValue;
	}
	
	/**
	 * Monitor only delegates, so every scheduled execution goes through the synchronized run().
	 */
	protected Runnable createNewRunnable(ITaskController tc) {
		this.taskController = tc;
		return new Monitor(this);
	}
	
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
	
	/**
	 * Synchronized so one pass sees a consistent node and config. The update methods block until
	 * the pass ends.
	 */
	public synchronized void run() {
		if (taskController == null) {
			throw new IllegalStateException();
		}
		
		try {
			// Checkpoints between the collection steps let an abort take effect between them. The
			// abort exceptions are swallowed below.
			taskController.checkpoint();
			JmxData jmxData = new JmxData();
			logger.debug(jmxData.toString());
			
			taskController.checkpoint();
			HealthCenterData hcData = new HealthCenterData(this.healthCenter, IS_7);
			logger.trace(hcData.toString());
			// -2 and -4 each select a different one-time warning. Sampling continues either way.
			if(hcData.getProcCpu() == -2){
				if(!warned){
					logger.warn(MessageFormat.format(Messages.getServerString("LoadMonitor.errMetrics"), "-agentlib:healthcenter -Dcom.ibm.java.diagnostics.healthcenter.agent.port=1972"));
					warned=true;
				}
			}else if(hcData.getProcCpu() == -4){
				if(!warned){
					logger.warn(Messages.getServerString("LoadMonitor.warnJ7"));
					warned = true;
				}
			}
			
			taskController.checkpoint();
			DiskData diskData = new DiskData(appDir);
			logger.trace(diskData.toString());

			taskController.checkpoint();
			reportLoadMetrics(jmxData, hcData, diskData);

		} catch (TaskAbortedException ex) {
			// ignore - we are quitting
		} catch (InterruptedException ex) {
			// ignore - we are quitting
		} catch (Throwable tx) {
			// Note: This will catch runtime exceptions as well (meaning the job will
			// continue to trigger). We don't throw this properly or we would miss
			// job executions.
			logger.error("", tx);
		}
	}

	private void reportLoadMetrics(JmxData jmxData, HealthCenterData hcData, DiskData diskData)
	throws TaskAbortedException, InterruptedException, JSONException {
		// The memory level is based on collected heap, not used heap. memUsed is only recorded in
		// the metric.
		final float memUsed = jmxData.getUsedHeap();
		final float collected = jmxData.getCollectedHeap();
		final float cpuUsed = hcData.getProcCpu();
		final float sysUsed = hcData.getSysCpu();
		final float nativeUsed = hcData.getProcNativeMem();
		final float diskUsed = diskData.getUsed();
		final long total = diskData.getTotal();
		final long free = diskData.getFree();
		int memLowWatermark = getValue(node.getMemoryLowWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_MEMORY_LOW_THRESHOLD));
		int memHighWatermark = getValue(node.getMemoryHighWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_MEMORY_HIGH_THRESHOLD));
		int cpuLowWatermark = getValue(node.getCpuLowWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_CPU_LOW_THRESHOLD));
		int cpuHighWatermark = getValue(node.getCpuHighWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_CPU_HIGH_THRESHOLD));
		int phyLowWatermark = getValue(node.getPhyLowWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_PHY_LOW_THRESHOLD));
		int phyHighWatermark = getValue(node.getPhyHighWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_PHY_HIGH_THRESHOLD));
		int sysLowWatermark = getValue(node.getSysLowWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_SYS_LOW_THRESHOLD));
		int sysHighWatermark = getValue(node.getSysHighWatermark(), (Integer) queryConfig.get(IQueryConfig.LQE_SYS_HIGH_THRESHOLD));

		// Memory load
		LoadLevel loadLevel = LoadLevel.UNKNOWN;
		final LoadLevel memLoad = LoadAnalyser.getUsageLoad(collected, memLowWatermark, memHighWatermark);
		logger.debug(MessageFormat.format("Mem Usage After GC: {0}, LowMark: {1}, HighMark: {2}, Load: {3}",
				collected, memLowWatermark, memHighWatermark, memLoad.name()));

		// CPU load
		final LoadLevel cpuLoad = LoadAnalyser.getUsageLoad(cpuUsed, cpuLowWatermark, cpuHighWatermark);
		logger.trace(MessageFormat.format("Cpu Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}",
				cpuUsed, cpuLowWatermark, cpuHighWatermark, cpuLoad.name()));

		// Native load
		final LoadLevel phyLoad = LoadAnalyser.getUsageLoad(nativeUsed, phyLowWatermark, phyHighWatermark);
		logger.trace(MessageFormat.format("Native Mem Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}",
				nativeUsed, phyLowWatermark, phyHighWatermark, phyLoad.name()));

		// System Cpu load
		final LoadLevel sysLoad = LoadAnalyser.getUsageLoad(sysUsed, sysLowWatermark, sysHighWatermark);
		logger.trace(MessageFormat.format("Sys Cpu Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}",
				sysUsed, sysLowWatermark, sysHighWatermark, sysLoad.name()));
				
		// Disk is left out of the overall level. It has its own level, with watermarks taken from
		// appConfig rather than queryConfig.
		loadLevel = LoadAnalyser.computeOverallLoad(memLoad, cpuLoad, phyLoad, sysLoad);
		// getAndSet returns the previous level for change detection. The first pass compares
		// against UNKNOWN.
		final LoadLevel oldLevel = load.getAndSet(loadLevel);

		logger.debug(MessageFormat.format("New App Load: {0}, Old App Load: {1}",
			loadLevel.name(), oldLevel.name()));
		
		int diskLowWatermark = getValue(node.getDiskLowWatermark(), (Integer) appConfig.get(IAppConfig.LQE_DISK_LOW_THRESHOLD));
		int diskHighWatermark = getValue(node.getDiskHighWatermark(), (Integer) appConfig.get(IAppConfig.LQE_DISK_HIGH_THRESHOLD));
		final LoadLevel diskLevel = LoadAnalyser.getUsageLoad(diskUsed, diskLowWatermark, diskHighWatermark);
		logger.trace(MessageFormat.format("Disk Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}",
			diskUsed, diskLowWatermark, diskHighWatermark, diskLevel.name()));
		final LoadLevel oldDiskLevel = diskLoad.getAndSet(diskLevel);

		final long time = System.currentTimeMillis();
		LoadHealthMetric metric = new LoadHealthMetric(
				loadLevel.name(), collected, memUsed, memLowWatermark, memHighWatermark, memLoad.name(),
				cpuUsed, cpuLowWatermark, cpuHighWatermark, cpuLoad.name(),
				nativeUsed, phyLowWatermark, phyHighWatermark, phyLoad.name(),
				sysUsed, sysLowWatermark, sysHighWatermark, sysLoad.name(),
				diskUsed, diskLowWatermark, diskHighWatermark, diskLevel.name(),
				total, free, time);
		taskController.checkpoint();
		// A load metric is pushed on every pass; the event metrics are pushed only when
		// notifyOfLoadChange reports a change.
		HealthMetric m = new HealthMetric(HealthMetricType.load, metric.toString(false), time);
		this.metrics.push(m);

		taskController.checkpoint();
		if (LoadAnalyser.notifyOfLoadChange(oldLevel, loadLevel)) {
			m = new HealthMetric(HealthMetricType.loadEvt, metric.toString(false), time);
			this.metrics.push(m);
		}

		taskController.checkpoint();
		if (LoadAnalyser.notifyOfLoadChange(oldDiskLevel, diskLevel)) {
			try{
				// A failure here is logged and only the disk event is dropped. The load metrics
				// were already pushed.
				metric = new LoadHealthMetric(metric);
				metric.setStatus(diskLevel);
				m = new HealthMetric(HealthMetricType.diskEvt, metric.toString(false), time);
				this.metrics.push(m);
			}catch(JSONException e){
				logger.error("", e);
			}
		}
	}
	
	@Override
	protected synchronized void stop() {
		super.stop();
		// Threads are stopped only after the service itself has stopped.
		killRogueHealthCenterThreads();
	}

	/**
	 * Stops threads left running by the Health Center API in the current thread group.
	 */
	private static void killRogueHealthCenterThreads() {

		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		if (tg == null) {
			// the current thread has died, nothing to do
			return;
		}

		killRogueHealthCenterThreads(tg);

	}

	private static void killRogueHealthCenterThreads(ThreadGroup tg) {
		// Only threads in the current thread group whose names exactly match ROGUE_THREAD_NAME are
		// stopped.
		for (Thread t : getGroupThreads(tg)) {
			for (String name : ROGUE_THREAD_NAME) {
				if (t.getName().equals(name)) {
					logger.debug("Attempting to kill rogue thread: " + name);
					try {
						t.stop();
					} catch (Throwable th) {
						logger.debug("Problem forcing a stop of thread: "
								+ name, th);
					}
				}
			}
		}

	}

	private static Thread[] getGroupThreads(ThreadGroup group) {
		// grow the array until all threads of the group fit into it
		for (int nAlloc = group.activeCount();;) {
			int n = 0;

			Thread groupThreads[] = new Thread[nAlloc *= 2];
			n = group.enumerate(groupThreads, true);

			if (n < nAlloc) {
				return Arrays.copyOf(groupThreads, n);
			}
		}
	}

	private static final String[] ROGUE_THREAD_NAME = new String[] {
		"DataSeedingThread",
		"DataIndependentThread",
		"Marshaller Work Queue",
		"PostProcessorThread" };
}
