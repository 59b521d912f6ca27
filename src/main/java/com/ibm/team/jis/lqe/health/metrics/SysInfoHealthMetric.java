/*
 * Records operating-system and JVM facts as a JSON object: start time, OS name, version and
 * architecture, processor count, VM vendor and name, Java version, VM info and the JVM input
 * arguments. One constructor gathers these from OperatingSystemMXBean, RuntimeMXBean and system
 * properties; the other copies the same eleven fields from an existing JSON object. Typed getters
 * read each field back, and being a JSONObject lets the object serve directly as a metric payload.
 */
package com.ibm.team.jis.lqe.health.metrics;

import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SysInfoHealthMetric extends JSONObject {

	private static final long serialVersionUID = 1L;

	private static final String SYSPROP_JAVA_VERSION = "java.version"; //$NON-NLS-1$
	private static final String SYSPROP_VM_INFO = "java.vm.info";  //$NON-NLS-1$

	private static final String START_TIME  = "startTime";  //$NON-NLS-1$

	private static final String OS_NAME       = "osName";  //$NON-NLS-1$
	private static final String OS_VERSION    = "osVersion";  //$NON-NLS-1$
	private static final String OS_ARCH       = "osArch";  //$NON-NLS-1$
	private static final String OS_PROC_COUNT = "osProcCount";  //$NON-NLS-1$

	private static final String JVM_VENDOR  = "jvmVendor";  //$NON-NLS-1$
	private static final String JVM_NAME    = "jvmName";  //$NON-NLS-1$
	private static final String JVM_VERSION = "jvmVersion";  //$NON-NLS-1$
	private static final String JVM_DETAILS = "jvmDetails";  //$NON-NLS-1$
	private static final String JVM_ARGS    = "jvmArgs";  //$NON-NLS-1$

	public SysInfoHealthMetric(OperatingSystemMXBean osBean, RuntimeMXBean runtimeBean) {
		super();
		try {
			// RuntimeMXBean reports the JVM start time in milliseconds since the epoch.
			put(START_TIME, runtimeBean.getStartTime());
			
			put(OS_NAME, osBean.getName());
			put(OS_VERSION, osBean.getVersion());
			put(OS_ARCH, osBean.getArch());
			// The available processor count is read once here; the JVM can report a different
			// count later, so the stored value reflects only this moment.
			put(OS_PROC_COUNT, osBean.getAvailableProcessors());
			
			put(JVM_VENDOR, runtimeBean.getVmVendor());
			put(JVM_NAME, runtimeBean.getVmName());
			// Java version and VM details come from system properties rather than the MXBeans;
			// either property can be unset, in which case getProperty returns null.
			put(JVM_VERSION, System.getProperty(SYSPROP_JAVA_VERSION));
			put(JVM_DETAILS, System.getProperty(SYSPROP_VM_INFO));
			
			// Arguments are joined with single spaces and no leading space. Example: ["-Xmx2g",
			// "-Dfoo=bar"] becomes "-Xmx2g -Dfoo=bar", and an empty list becomes "".
			StringBuilder jvmArgs = new StringBuilder();
			for (String arg : runtimeBean.getInputArguments()) {
				if (jvmArgs.length() > 0)
					jvmArgs.append(" "); //$NON-NLS-1$
				jvmArgs.append(arg);
			}
			put(JVM_ARGS, jvmArgs.toString());			
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Copies only these eleven keys from the given object and ignores any others, keeping the same
	 * field names that the MXBean constructor writes.
	 */
	public SysInfoHealthMetric(JSONObject json) {
		super();
		try {
			put(START_TIME, json.opt(START_TIME));
			
			put(OS_NAME, json.opt(OS_NAME));
			put(OS_VERSION, json.opt(OS_VERSION));
			put(OS_ARCH, json.opt(OS_ARCH));
			put(OS_PROC_COUNT, json.opt(OS_PROC_COUNT));
			
			put(JVM_VENDOR, json.opt(JVM_VENDOR));
			put(JVM_NAME, json.opt(JVM_NAME));
			put(JVM_VERSION, json.opt(JVM_VERSION));
			put(JVM_DETAILS, json.opt(JVM_DETAILS));

			put(JVM_ARGS, json.opt(JVM_ARGS));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The only getter that wraps a JSONException in IllegalStateException; the others return
	 * optString or optInt directly.
	 */
	public long getStartTime() {
		try {
			return optLong(START_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getOSName() {
		return optString(OS_NAME);
	}

	public String getOSVersion() {
		return optString(OS_VERSION);
	}

	public String getOSArchitecture() {
		return optString(OS_ARCH);
	}

	public int getOSProcessorCount() {
		return optInt(OS_PROC_COUNT);
	}

	public String getJVMVendor() {
		return optString(JVM_VENDOR);
	}

	public String getJVMName() {
		return optString(JVM_NAME);
	}

	public String getJVMVersion() {
		return optString(JVM_VERSION);
	}
	
	public String getJVMDetails() {
		return optString(JVM_DETAILS);
	}
	
	public String getJVMArgs() {
		return optString(JVM_ARGS);
	}

}
