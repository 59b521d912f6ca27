/*
 * Exposes JVM-level operations as a managed item: forcing a heap dump and sampling process CPU
 * usage. Both hand a RemoteRunnable to SmarterServerJMX.aspectOf().run. The runnable receives an
 * MBeanServer in runWithRemoteServer, queries platform MBeans and stores its results in its own
 * fields, which the caller reads after run returns. A successful dump is wrapped in a JVMCoreDump
 * and registered so it can be fetched. CPU usage comes from the difference between the current
 * sample and the previous one, which is kept in instance fields.
 */
package com.ibm.team.server.monitoring.jvm;

import com.ibm.team.server.monitoring.jmx.RemoteRunnable;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.jmx.beans.JVMMonitorMBean;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.InvocationTargetException;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class JVMMonitor extends AbstractManagedItem implements JVMMonitorMBean {

	private static final long serialVersionUID = 1L;

	public JVMMonitor() {
	}

	public String getType() {
		return "JVM";
	}

	/**
	 * The HotSpot dumpHeap operation returns nothing, so a null result means success, and the
	 * registered dump's UUID is returned as its handle. An InvocationTargetException is unwrapped
	 * to rethrow its cause, and any non-null result falls through to the RuntimeException.
	 */
	public String forceDump() throws Throwable {
		JVMCoreDump dump = null;
		try {
			DumpRunnable runnable = new DumpRunnable();
			Object result = SmarterServerJMX.aspectOf().run(runnable);
			if (result == null) {
				dump = new JVMCoreDump(getType(), runnable.getFilename());
				SmarterServerJMX.aspectOf().registerBean(dump);
				return dump.getId();
			}
		} catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			throw cause;
		}
		throw new RuntimeException("A heap dump could not be taken");
	}

	class DumpRunnable implements RemoteRunnable<Object> {

		private String dumpFilename = null;

		public String getFilename() {
			return dumpFilename;
		}

		public Object runWithRemoteServer(MBeanServer server) throws Exception {
			ObjectName name = new ObjectName("com.sun.management:type=HotSpotDiagnostic");
			String operationName = "dumpHeap";
			// createTempFile gives a unique path but also creates the file, so it is deleted
			// first, because dumpHeap refuses to write to an existing file.
			File tempFile = File.createTempFile("heapdump", ".hprof");
			tempFile.delete();
			dumpFilename = tempFile.getAbsolutePath();
			// TRUE asks dumpHeap to dump only live objects.
			Object[] params = new Object[] { dumpFilename, Boolean.TRUE };
			String[] signature = new String[] { String.class.getName(), boolean.class.getName() };
			return server.invoke(name, operationName, params, signature);
		}
	}

	class OperatingSystemStatsRunnable implements RemoteRunnable<Object> {
		private Long cpuTime = null;
		private Integer numProcessors = null;

		public OperatingSystemStatsRunnable() {
		}

		public Object runWithRemoteServer(MBeanServer server) throws Exception {
			try {
				ObjectName name = new ObjectName("java.lang:type=OperatingSystem");
				// The values are stored for the caller to read after run returns; a malformed name
				// leaves them null.
				cpuTime = (Long) server.getAttribute(name, "ProcessCpuTime");
				numProcessors = (Integer) server.getAttribute(name, "AvailableProcessors");
			} catch (MalformedObjectNameException mone) {

			}
			return null;
		}

		public Long getCpuTime() {
			return cpuTime;
		}

		public Integer getNumProcessors() {
			return numProcessors;
		}
	}

	/**
	 * Previous sample, where -1 means no sample has been taken yet, so the first call returns the
	 * initial usage of 0.
	 */
	private long prevUpTime = -1;
	private long prevProcessCpuTime = -1;
	private float prevUsage = 0;

	/**
	 * Returns 0 when the remote call fails with an InvocationTargetException.
	 */
	public Float getPercentOfCpu() {

		OperatingSystemStatsRunnable runnable = new OperatingSystemStatsRunnable();
		try {
			SmarterServerJMX.aspectOf().run(runnable);
		} catch (InvocationTargetException e) {
			return new Float(0);
		}

		RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
		long upTime = runtimeBean.getUptime();
		long processCpuTime = runnable.getCpuTime();
		int nCPUs = runnable.getNumProcessors();

		// Recomputes only when there is a prior sample and uptime has advanced; otherwise the last
		// value is returned again, which also avoids dividing by zero.
		if (prevUpTime > 0L && upTime > prevUpTime) {
			long elapsedCpu = processCpuTime - prevProcessCpuTime;
			long elapsedTime = upTime - prevUpTime;

			// ProcessCpuTime is in nanoseconds and uptime in milliseconds, so dividing by
			// elapsedTime*10000*nCPUs gives a percentage of total capacity. For example,
			// 500,000,000 ns over 1000 ms on 2 CPUs gives 5e8/(1000*10000*2) = 25. The result is
			// capped at 99.
			prevUsage = Math.min(99F, elapsedCpu / (elapsedTime * 10000F * nCPUs));
		}

		prevUpTime = upTime;
		prevProcessCpuTime = processCpuTime;

		return new Float(prevUsage);
	}

}
