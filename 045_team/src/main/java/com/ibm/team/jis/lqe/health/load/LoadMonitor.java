/*
 * Samples JVM heap, process and system CPU, native memory and disk usage on a fixed interval,
 * grades each against low and high watermarks, and publishes the results as health metrics. The
 * base service gets a Runnable from createNewRunnable, which also stores the task controller that
 * run() needs. Each run builds JmxData, reads the shared HealthCenterData, builds DiskData for the
 * app directory, then calls reportLoadMetrics. Watermarks and the Health Center port come from the
 * node when nonzero, otherwise from the query or app config. A change of the effective port
 * through updateNode or updateAppConfig reconnects Health Center. The overall level is held in an
 * atomic reference, so getLoad reads it without the monitor lock.
 */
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

public final class LoadMonitor extends FixedIntervalService implements ILoadProvider {

  /**
   * True when the java.version property starts with "6". It is passed to every HealthCenterData
   * this monitor creates.
   */
  private static boolean IS_6 = System.getProperty("java.version").startsWith("6"); //$NON-NLS-1$ //$NON-NLS-2$

  static final Log logger = LogFactory.getLog(LoadMonitor.class);
  private final IDispatcher<HealthMetric> metrics;
  /**
   * Overall application load, UNKNOWN until the first report. Written with getAndSet so the
   * previous level is available to detect a change.
   */
  private AtomicReference<LoadLevel> load = new AtomicReference<LoadLevel>(LoadLevel.UNKNOWN);
  /**
   * Held apart from the overall load so that disk change events compare against the previous disk
   * level only.
   */
  private AtomicReference<LoadLevel> diskLoad = new AtomicReference<LoadLevel>(LoadLevel.UNKNOWN);
  private IAppConfig appConfig;
  private IQueryConfig queryConfig;
  private INode node;
  /**
   * Limits the missing-metrics warnings to one per Health Center connection; setupHealthCenter
   * resets it.
   */
  private boolean warned = false;
  /**
   * Stays null when connecting fails, and HealthCenterData is then built with null.
   */
  private HealthCenter healthCenter = null;
  private final File appDir;
  private ITaskController taskController;
  /**
   * Replaced on each reconnect. The old instance's listeners are removed from the old connection
   * first.
   */
  private HealthCenterData hcData;
  /**
   * Makes the first run sleep before sampling, which staggers the first data fetch; cleared only
   * after a full sleep.
   */
  private boolean firstTime;

  /**
   * Every argument is validated before Health Center is connected, so hcData is set before any run
   * can start.
   */
  public LoadMonitor(IDispatcher<HealthMetric> metrics, int repeatInterval, TimeUnit timeUnit,
      IAppConfig appConfig, IQueryConfig queryConfig, INode node, File appDir) {
    super(LoadMonitor.class.getSimpleName(), repeatInterval, timeUnit);
    if (metrics == null)
      throw new IllegalArgumentException("Argument metrics must not be null"); //$NON-NLS-1$
    if (appConfig == null)
      throw new IllegalArgumentException("Argument appConfig must not be null"); //$NON-NLS-1$
    if (queryConfig == null)
      throw new IllegalArgumentException("Argument queryConfig must not be null"); //$NON-NLS-1$
    if (node == null)
      throw new IllegalArgumentException("Argument node must not be null"); //$NON-NLS-1$
    if ((appDir == null) || !appDir.isDirectory())
      throw new IllegalArgumentException("app dir must not be null and must be a directory"); //$NON-NLS-1$
    this.metrics = metrics;
    this.appConfig = appConfig;
    this.queryConfig = queryConfig;
    this.node = node;
    this.appDir = appDir;
    this.firstTime = true;
    setupHealthCenter();
  }

  public synchronized void updateNode(INode node) {
    // The effective port is computed before and after the swap, so only a real change reconnects.
    // Example: node port 0 with config 1972 gives 1972; a new node reporting 1972 gives the same
    // port, so no reconnect.
    int oldPort = getValue(this.node.getHealthCenterPort(), appConfig.get(IAppConfig.LQE_HC_PORT)
        .intValue());
    this.node = node;
    int newPort = getValue(this.node.getHealthCenterPort(), appConfig.get(IAppConfig.LQE_HC_PORT)
        .intValue());
    if (oldPort != newPort)
      setupHealthCenter();
  }

  public synchronized void updateQueryConfig(IQueryConfig config) {
    // No reconnect is needed, because each run reads the thresholds from this field afresh.
    this.queryConfig = config;
  }

  public synchronized void updateAppConfig(IAppConfig appConfig) {
    int oldPort = getValue(this.node.getHealthCenterPort(), this.appConfig.get(IAppConfig.LQE_HC_PORT)
        .intValue());
    this.appConfig = appConfig;
    int newPort = getValue(this.node.getHealthCenterPort(), this.appConfig.get(IAppConfig.LQE_HC_PORT)
        .intValue());
    if (oldPort != newPort)
      setupHealthCenter();
  }

  @Override
  public LoadLevel getLoad() {
    return this.load.get();
  }

  private void setupHealthCenter() {
    // Cleared so the next run may warn again for the new connection.
    warned = false;

    String host = "localhost"; //$NON-NLS-1$
    try {
      // Falls back to "localhost" when the local host name cannot be resolved.
      host = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // ignore, use localhost
    }
    if (hcData != null)
      hcData.removeListeners(healthCenter);

    int port = getValue(this.node.getHealthCenterPort(), appConfig.get(IAppConfig.LQE_HC_PORT)
        .intValue());
    try {
      healthCenter = HealthCenterFactory
          .connect(new ConnectionProperties(host, port), false);
      healthCenter.setEventOnlyMode(true);
      healthCenter.getPreferences().useBackingStorage(false);
    } catch (Throwable e) {
      logger.error(MessageFormat.format(Messages.getServerString("LoadMonitor.errLoad"), new Object[] { host, port })); //$NON-NLS-1$
      healthCenter = null;
    }
    hcData = new HealthCenterData(healthCenter, IS_6);
  }

  /**
   * Zero means the node sets no value, so the config default applies. Example: getValue(0, 80)
   * gives 80, and getValue(70, 80) gives 70. Negative node values are returned unchanged.
   */
  private static int getValue(int nodeValue, int defaultValue) {
    if (nodeValue == 0)
      return defaultValue;
    return nodeValue;
  }

  @Override
  protected Runnable createNewRunnable(ITaskController taskController) {
    // Must run before the returned Runnable executes; otherwise run() throws
    // IllegalStateException.
    this.taskController = taskController;
    return new Monitor(this);
  }
  
  /**
   * Delegates to LoadMonitor.run, so each sample is taken under the monitor's lock.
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
  
  /**
   * If the sleep is interrupted, the error is logged and firstTime stays true, so the next run
   * sleeps again.
   */
  private void firstTimeWait() {
    if (!firstTime)
      return;
    
    try {
      Thread.sleep(10000);
      firstTime = false;
    } catch (InterruptedException e) {
      logger.error("", e); //$NON-NLS-1$
    }
  }
  
  /**
   * Synchronized with the update methods, so the node or config cannot change in the middle of a
   * sample. Checkpoints between steps let the controller abort. An abort or an interrupt ends the
   * run quietly; any other throwable is logged rather than propagated.
   */
  public synchronized void run() {
    if (this.taskController == null)
      throw new IllegalStateException();
    try {
      //Stagger the first getData
      this.taskController.checkpoint();
      firstTimeWait();
      this.taskController.checkpoint();
      
      JmxData jmxData = new JmxData();
      logger.debug(jmxData.toString());
      
      this.taskController.checkpoint();
      
      logger.debug(hcData.toString());
      
      // A process CPU value of -2 logs a warning that carries the agent command-line options; -4
      // logs a different message. Both use one warned flag, so only the first is logged per
      // connection.
      if (hcData.getProcCpu() == -2) {
        if (!warned) {
          logger.warn(MessageFormat.format(Messages.getServerString("LoadMonitor.errMetrics"), new Object[] { "-agentlib:healthcenter -Dcom.ibm.java.diagnostics.healthcenter.agent.port=1972" })); //$NON-NLS-1$ //$NON-NLS-2$
          warned = true;
        }
      } else if (hcData.getProcCpu() == -4) {
        if (!warned) { 
          logger.warn(Messages.getServerString("LoadMonitor.warnJ7")); //$NON-NLS-1$
          warned = true;
        }
      }
      this.taskController.checkpoint();
      
      DiskData diskData = new DiskData(this.appDir);
      logger.trace(diskData.toString());
      this.taskController.checkpoint();

      reportLoadMetrics(jmxData, hcData, diskData);
    } catch (TaskAbortedException t) {
      return;
    } catch (InterruptedException t) {
      return;
    } catch (Throwable t) {
      logger.error("", t); //$NON-NLS-1$
    }
  }

  /**
   * Each resource is graded by LoadAnalyser.getUsageLoad against its own pair of watermarks.
   * Memory, CPU, native memory and system CPU combine into the overall level. Disk uses app-config
   * defaults and is graded separately.
   */
  private void reportLoadMetrics(JmxData jmxData, HealthCenterData hcData, DiskData diskData)
    throws TaskAbortedException, InterruptedException, JSONException {
    float memUsed = jmxData.getUsedHeap(); // Not used alone
    // Memory is graded on heap collected after GC, not on the JMX used-heap figure.
    float collected = hcData.getCollectedProcHeapMem(); // capture mem usage
    // after GC
    float cpuUsed = hcData.getProcCpu();
    float sysUsed = hcData.getSysCpu();
    float nativeUsed = hcData.getProcNativeMem();
    float diskUsed = diskData.getUsed();
    long total = diskData.getTotal();
    long free = diskData.getFree();


    int memLowWatermark = getValue(this.node.getMemoryLowWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_MEMORY_LOW_THRESHOLD).intValue());
    int memHighWatermark = getValue(this.node.getMemoryHighWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_MEMORY_HIGH_THRESHOLD).intValue());
    int cpuLowWatermark = getValue(this.node.getCpuLowWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_CPU_LOW_THRESHOLD).intValue());
    int cpuHighWatermark = getValue(this.node.getCpuHighWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_CPU_HIGH_THRESHOLD).intValue());
    int phyLowWatermark = getValue(this.node.getPhyLowWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_PHY_LOW_THRESHOLD).intValue());
    int phyHighWatermark = getValue(this.node.getPhyHighWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_PHY_HIGH_THRESHOLD).intValue());
    int sysLowWatermark = getValue(this.node.getSysLowWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_SYS_LOW_THRESHOLD).intValue());
    int sysHighWatermark = getValue(this.node.getSysHighWatermark(), this.queryConfig
        .get(IQueryConfig.LQE_SYS_HIGH_THRESHOLD).intValue());
    LoadLevel loadLevel = LoadLevel.UNKNOWN;

    LoadLevel memLoad = LoadAnalyser.getUsageLoad(collected, memLowWatermark, memHighWatermark);
    logger
      .debug(MessageFormat
        .format(
          "Mem Usage After GC: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", new Object[] { collected, memLowWatermark, memHighWatermark, memLoad.name() })); //$NON-NLS-1$

    LoadLevel cpuLoad = LoadAnalyser.getUsageLoad(cpuUsed, cpuLowWatermark, cpuHighWatermark);
    logger
      .trace(MessageFormat.format("Cpu Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", //$NON-NLS-1$
        new Object[] { cpuUsed, cpuLowWatermark, cpuHighWatermark, cpuLoad.name() }));

    LoadLevel phyLoad = LoadAnalyser.getUsageLoad(nativeUsed, phyLowWatermark, phyHighWatermark);
    logger
      .trace(MessageFormat
        .format(
          "Native Mem Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", new Object[] { nativeUsed, phyLowWatermark, phyHighWatermark, phyLoad.name() })); //$NON-NLS-1$

    LoadLevel sysLoad = LoadAnalyser.getUsageLoad(sysUsed, sysLowWatermark, sysHighWatermark);
    logger
      .trace(MessageFormat
        .format(
          "Sys Cpu Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", new Object[] { sysUsed, sysLowWatermark, sysHighWatermark, sysLoad.name() })); //$NON-NLS-1$

    // The overall level comes only from the four graded levels, never from disk.
    loadLevel = LoadAnalyser.computeOverallLoad(memLoad, cpuLoad, phyLoad, sysLoad);

    // The previous level is returned here so the change check further down can compare old and
    // new.
    LoadLevel oldLevel = this.load.getAndSet(loadLevel);

    logger
      .debug(MessageFormat
        .format("New App Load: {0}, Old App Load: {1}", new Object[] { loadLevel.name(), oldLevel.name() })); //$NON-NLS-1$

    int diskLowWatermark = getValue(this.node.getDiskLowWatermark(), this.appConfig
      .get(IAppConfig.LQE_DISK_LOW_THRESHOLD).intValue());
    int diskHighWatermark = getValue(this.node.getDiskHighWatermark(), this.appConfig
      .get(IAppConfig.LQE_DISK_HIGH_THRESHOLD).intValue());
    LoadLevel diskLevel = LoadAnalyser.getUsageLoad(diskUsed, diskLowWatermark, diskHighWatermark);
    logger
      .trace(MessageFormat
        .format(
          "Disk Usage: {0}, LowMark: {1}, HighMark: {2}, Load: {3}", new Object[] { diskUsed, diskLowWatermark, diskHighWatermark, diskLevel.name() })); //$NON-NLS-1$

    LoadLevel oldDiskLevel = this.diskLoad.getAndSet(diskLevel);

    // One timestamp is shared by the regular metric and any events from this run.
    final long time = System.currentTimeMillis();
    LoadHealthMetric metric = new LoadHealthMetric(loadLevel.name(), collected, memUsed,
      memLowWatermark, memHighWatermark, memLoad.name(), cpuUsed, cpuLowWatermark,
      cpuHighWatermark, cpuLoad.name(), nativeUsed, phyLowWatermark, phyHighWatermark,
      phyLoad.name(), sysUsed, sysLowWatermark, sysHighWatermark, sysLoad.name(), diskUsed,
      diskLowWatermark, diskHighWatermark, diskLevel.name(), total, free, time);
    this.taskController.checkpoint();
    // A load metric is pushed on every run; event metrics follow only when LoadAnalyser reports a
    // change.
    HealthMetric m = new HealthMetric(HealthMetricType.load, metric.toString(false), time);
    this.metrics.push(m);

    // notify of a real load change
    this.taskController.checkpoint();
    if (LoadAnalyser.notifyOfLoadChange(oldLevel, loadLevel)) {
      m = new HealthMetric(HealthMetricType.loadEvt, metric.toString(false), time);
      this.metrics.push(m);
    }

    // notify of real disk change
    this.taskController.checkpoint();
    if (LoadAnalyser.notifyOfLoadChange(oldDiskLevel, diskLevel)) {
      // convert the load metric to disk
      try {
        // A copy of the load metric, with its status set to the disk level, becomes the disk
        // event. A JSON failure here is only logged, so the metrics already pushed remain.
        metric = new LoadHealthMetric(metric);
        metric.setStatus(diskLevel);
        m = new HealthMetric(HealthMetricType.diskEvt, metric.toString(false), time);
        this.metrics.push(m);
      } catch (JSONException e) {
        logger.error("", e); //$NON-NLS-1$
      }
    }
  }

  @Override
  protected synchronized void stop() {
    super.stop();
    killRogueHealthCenterThreads();
  }

  @SuppressWarnings("deprecation")
  private static void killRogueHealthCenterThreads() {
    ThreadGroup group = Thread.currentThread().getThreadGroup();
    if (group == null) 
      return;
    
    killRogueHealthCenterThreads(group);
  }

  @SuppressWarnings("deprecation")
  private static void killRogueHealthCenterThreads(ThreadGroup group) {
    // Thread names are compared exactly with each entry of ROGUE_THREAD_NAME, across the group and
    // all its subgroups. A failure to stop one thread is logged at debug level and the loop goes
    // on.
    Thread[] groupThreads = getGroupThreads(group);
    for (Thread t : groupThreads)
      for (String name : ROGUE_THREAD_NAME)
        if (t.getName().equals(name)) {
          logger.debug("Attempting to kill rogue thread: " + name); //$NON-NLS-1$
          try {
            t.stop();
          } catch (Throwable th) {
            logger.debug("Problem forcing a stop of thread: " + name, th); //$NON-NLS-1$
          }
        }
  }

  /**
   * enumerate fills at most the array's length and drops the rest, so a full array means it may
   * have been cut short. The size doubles until the count falls below it. Example: activeCount 5
   * gives 10 slots; a result of 10 retries with 20.
   */
  private static Thread[] getGroupThreads(final ThreadGroup group) {
    int allocated = group.activeCount();
    int count = 0;
    Thread[] threads;
    do {
      allocated *= 2;
      threads = new Thread[allocated];
      count = group.enumerate(threads, true);
    } while (count == allocated);
    return Arrays.copyOf(threads, count);
  }

  // Names of threads that are forcibly stopped when the monitor stops
  private final static String[] ROGUE_THREAD_NAME = new String[] { "DataSeedingThread", //$NON-NLS-1$
      "DataIndependentThread", //$NON-NLS-1$
      "Marshaller Work Queue", //$NON-NLS-1$
      "PostProcessorThread" //$NON-NLS-1$
  };

}
