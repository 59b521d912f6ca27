/*
 * Stores one load measurement as a JSON object whose keys are the public constants below.
 * LoadMetricFormatter later reads the same key strings back. The main constructor writes memory,
 * cpu, phy, sys and disk readings, each with its low and high thresholds and per-resource level.
 * It also writes disk totals, the overall level, an end timestamp and a status derived from that
 * level. setStatus can replace the status later, and the typed getters read fields back, wrapping
 * JSONException in unchecked exceptions.
 */
package com.ibm.team.jis.lqe.load;

import com.ibm.team.integration.lqe.lib.metrics.load.LoadLevel;

import java.beans.ConstructorProperties;
import java.util.Arrays;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LoadMetric extends JSONObject {

	private static final long serialVersionUID = 1L;
	/**
	 * JSON key names; they double as the contract with the formatter, which reads them as string
	 * literals.
	 */
	public static final String LOAD = "load";
	public static final String END_TIME = "endTime";
	public static final String STATUS = "status";
	public static final String MEMORY = "memory";
	public static final String MEMLO = "memLo";
	public static final String MEMHI = "memHi";
	public static final String MEMLOAD = "memLoad";
	public static final String CPU = "cpu";
	public static final String CPULO = "cpuLo";
	public static final String CPUHI = "cpuHi";
	public static final String CPULOAD = "cpuLoad";
	public static final String PHY = "phy";
	public static final String PHYLO = "phyLo";
	public static final String PHYHI = "phyHi";
	public static final String PHYLOAD = "phyLoad";
	public static final String SYS = "sys";
	public static final String SYSLO = "sysLo";
	public static final String SYSHI = "sysHi";
	public static final String SYSLOAD = "sysLoad";
	public static final String DISK = "disk";
	public static final String DISKLO = "diskLo";
	public static final String DISKHI = "diskHi";
	public static final String DISKLOAD = "diskLoad";
	public static final String DISKTOTAL = "diskTotal";
	public static final String DISKFREE = "diskFree";
	/**
	 * The min, max and standard-deviation keys are not written by either constructor in this
	 * class.
	 */
	public static final String SYS_MIN = "sysMin";
	public static final String SYS_MAX = "sysMax";
	public static final String SYS_SD = "sysSd";
	public static final String PHY_MIN = "phyMin";
	public static final String PHY_MAX = "phyMax";
	public static final String PHY_SD = "phySd";
	public static final String CPU_MIN = "cpuMin";
	public static final String CPU_MAX = "cpuMax";
	public static final String CPU_SD = "cpuSd";
	public static final String MEMORY_MIN = "memoryMin";
	public static final String MEMORY_MAX = "memoryMax";
	public static final String MEMORY_SD = "memorySd";
	public static final String DISK_MIN = "diskMin";
	public static final String DISK_MAX = "diskMax";
	public static final String DISK_SD = "diskSd";

	/**
	 * The type argument is the overall load level and is stored under LOAD. Float readings and int
	 * thresholds are stored as given, and timestamp is stored under END_TIME.
	 */
	@ConstructorProperties( { LOAD, MEMORY, MEMLO, MEMHI, MEMLOAD, CPU, CPULO, CPUHI, CPULOAD, PHY, PHYLO, PHYHI, PHYLOAD, SYS, SYSLO, SYSHI, SYSLOAD, DISK,
			DISKLO, DISKHI, DISKLOAD, DISKTOTAL, DISKFREE, END_TIME, STATUS })
	public LoadMetric(String type, float memory, int memLo, int memHi, String memLoad, float cpu, int cpuLo, int cpuHi, String cpuLoad, float phy,
			int phyLo, int phyHi, String phyLoad, float sys, int sysLo, int sysHi, String sysLoad, float disk, int diskLo, int diskHi, String diskLoad,
			long diskTotal, long diskFree, long timestamp) {

		try {

			put(MEMORY, memory);
			put(MEMLO, memLo);
			put(MEMHI, memHi);
			put(MEMLOAD, memLoad);
			put(CPU, cpu);
			put(CPULO, cpuLo);
			put(CPUHI, cpuHi);
			put(CPULOAD, cpuLoad);
			put(PHY, phy);
			put(PHYLO, phyLo);
			put(PHYHI, phyHi);
			put(PHYLOAD, phyLoad);
			put(SYS, sys);
			put(SYSLO, sysLo);
			put(SYSHI, sysHi);
			put(SYSLOAD, sysLoad);
			put(DISK, disk);
			put(DISKLO, diskLo);
			put(DISKHI, diskHi);
			put(DISKLOAD, diskLoad);
			put(DISKTOTAL, diskTotal);
			put(DISKFREE, diskFree);
			put(LOAD, type);
			put(END_TIME, timestamp);
			// status is derived from the overall load level
			if (type.equals(LoadLevel.HIGH.name())) {
				put(STATUS, "failed");
			} else if (type.equals(LoadLevel.MEDIUM.name())) {
				put(STATUS, "warnings");
			} else if (type.equals(LoadLevel.LOW.name())) {
				put(STATUS, "success");
			} else {
				put(STATUS, "unknown");
			}

		} catch (JSONException e) {
			// Converts the checked JSON failure into an unchecked one, so callers of this
			// constructor need no throws clause.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Builds a new object from the source's current key set, passed as a String array, so every
	 * key present in metric at the time of the call is carried over.
	 */
	public LoadMetric(LoadMetric metric) throws JSONException {
		super(metric, Arrays.asList(metric.keySet().toArray()).toArray(new String[metric.size()]));
	}
	
	/**
	 * Uses the same level-to-status mapping as the constructor but takes the enum directly. A null
	 * level throws a NullPointerException from the first equals call.
	 */
	public void setStatus(LoadLevel load) {

		try {
			if (load.equals(LoadLevel.HIGH)) {
				put(STATUS, "failed");
			} else if (load.equals(LoadLevel.MEDIUM)) {
				put(STATUS, "warnings");
			} else if (load.equals(LoadLevel.LOW)) {
				put(STATUS, "success");
			} else {
				put(STATUS, "unknown");
			}

		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Numeric getters read the stored value as a double and rethrow a missing or non-numeric entry
	 * as IllegalStateException.
	 */
	public double getMemory() {
		try {
			return getDouble(MEMORY);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public double getCpu() {
		try {
			return getDouble(CPU);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public double getPhy() {
		try {
			return getDouble(PHY);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public double getSys() {
		try {
			return getDouble(SYS);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public double getDisk() {
		try {
			return getDouble(DISK);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getMemLo() {
		try {
			return getInt(MEMLO);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getMemHi() {
		try {
			return getInt(MEMHI);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getCpuLo() {
		try {
			return getInt(CPULO);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getCpuHi() {
		try {
			return getInt(CPUHI);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPhyLo() {
		try {
			return getInt(PHYLO);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPhyHi() {
		try {
			return getInt(PHYHI);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getSysLo() {
		try {
			return getInt(SYSLO);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getSysHi() {
		try {
			return getInt(SYSHI);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getDiskLo() {
		try {
			return getInt(DISKLO);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getDiskHi() {
		try {
			return getInt(DISKHI);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The timestamp is read as a long and widened to double on return.
	 */
	public double getEndTime() {
		try {
			return getLong(END_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getDiskTotal() {
		try {
			return getLong(DISKTOTAL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getDiskFree() {
		try {
			return getLong(DISKFREE);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * String getters use optString, so they do not go through the exception wrapping used by the
	 * numeric getters.
	 */
	public String getLoad() {
		return this.optString(LOAD);
	}

	public String getMemLoad() {
		return this.optString(MEMLOAD);
	}

	public String getCpuLoad() {
		return this.optString(CPULOAD);
	}

	public String getPhyLoad() {
		return this.optString(PHYLOAD);
	}

	public String getSysLoad() {
		return this.optString(SYSLOAD);
	}

	public String getDiskLoad() {
		return this.optString(DISKLOAD);
	}

	/**
	 * Returns the value last written by the constructor or setStatus: "failed", "warnings",
	 * "success" or "unknown".
	 */
	public String getStatus() {
		return this.optString(STATUS);
	}

}
