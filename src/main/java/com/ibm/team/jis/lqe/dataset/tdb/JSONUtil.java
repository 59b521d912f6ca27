/*
 * Turns TDB transaction state and java.lang.management memory objects into JSON objects for
 * reporting. Each toObject overload maps a null input to null; otherwise it fills a new object
 * under the public key constants declared just above it. The pool and notification converters
 * reuse the MemoryUsage converter for their nested usage values.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;

public class JSONUtil {
	public static String TdbTxnState_activeReaders = "activeReaders";
	public static String TdbTxnState_activeWriters = "activeWriters";
	public static String TdbTxnState_finishedReaders = "finishedReaders";
	public static String TdbTxnState_committedWriters = "committedWriters";
	public static String TdbTxnState_abortedWriters = "abortedWriters";
	public static String TdbTxnState_pendingWritebacks = "pendingWritebacks";
	public static String TdbTxnState_suspensionPending = "suspensionPending";
	public static String TdbTxnState_suspensionCompletions = "suspensionCompletions";
	public static String TdbTxnState_suspensionTimeouts = "suspensionTimeouts";
	public static String TdbTxnState_suspensionErrors = "suspensionErrors";
	public static String TdbTxnState_heapSuspensions = "heapSuspensions";
	public static String TdbTxnState_stackSuspensions = "stackSuspensions";

	/**
	 * Copies twelve counters of the transaction state, reading each one directly from the state
	 * object's fields and writing it under the key of the same name.
	 */
	public static JSONObject toObject(TdbTxnState value) {
		if (value == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put(TdbTxnState_activeReaders, value.activeReaders);
		json.put(TdbTxnState_activeWriters, value.activeWriters);
		json.put(TdbTxnState_finishedReaders, value.finishedReaders);
		json.put(TdbTxnState_committedWriters, value.committedWriters);
		json.put(TdbTxnState_abortedWriters, value.abortedWriters);
		json.put(TdbTxnState_pendingWritebacks, value.pendingWritebacks);
		json.put(TdbTxnState_suspensionPending, value.suspensionPending);
		json.put(TdbTxnState_suspensionCompletions,
				value.suspensionCompletions);
		json.put(TdbTxnState_suspensionTimeouts, value.suspensionTimeouts);
		json.put(TdbTxnState_suspensionErrors, value.suspensionErrors);
		json.put(TdbTxnState_heapSuspensions, value.heapSuspensions);
		json.put(TdbTxnState_stackSuspensions, value.stackSuspensions);
		return json;
	}

	public static String MemoryUsage_committed = "committed";
	public static String MemoryUsage_initial = "initial";
	public static String MemoryUsage_maximum = "maximum";
	public static String MemoryUsage_used = "used";

	/**
	 * Converts heap or pool usage. Max is -1 when the JVM defines no maximum, and that value is
	 * written as is.
	 */
	public static JSONObject toObject(MemoryUsage value) {
		if (value == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put(MemoryUsage_committed, value.getCommitted());
		json.put(MemoryUsage_initial, value.getInit());
		json.put(MemoryUsage_maximum, value.getMax());
		json.put(MemoryUsage_used, value.getUsed());
		return json;
	}

	public static String MemoryPoolMXBean_collectionUsage = "collectionUsage";
	public static String MemoryPoolMXBean_collectionUsageThreshold = "collectionUsageThreshold";
	public static String MemoryPoolMXBean_collectionUsageThresholdCount = "collectionUsageThresholdCount";
	public static String MemoryPoolMXBean_isCollectionUsageThresholdExceeded = "isCollectionUsageThresholdExceeded";
	public static String MemoryPoolMXBean_isCollectionUsageThresholdSupported = "isCollectionUsageThresholdSupported";
	public static String MemoryPoolMXBean_memoryManagerNames = "memoryManagerNames";
	public static String MemoryPoolMXBean_name = "name";
	public static String MemoryPoolMXBean_peakUsage = "peakUsage";
	public static String MemoryPoolMXBean_type = "type";
	public static String MemoryPoolMXBean_usage = "usage";
	public static String MemoryPoolMXBean_usageThreshold = "usageThreshold";
	public static String MemoryPoolMXBean_usageThresholdCount = "usageThresholdCount";
	public static String MemoryPoolMXBean_isUsageThresholdExceeded = "isUsageThresholdExceeded";
	public static String MemoryPoolMXBean_isUsageThresholdSupported = "isUsageThresholdSupported";
	public static String MemoryPoolMXBean_isValid = "isValid";

	/**
	 * Always writes collection usage, collection threshold and threshold count, name and peak
	 * usage. Verbose adds the support and exceeded flags, manager names, type, current usage,
	 * usage thresholds and validity.
	 */
	public static JSONObject toObject(MemoryPoolMXBean value, boolean verbose) {
		if (value == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		// getCollectionUsage is null for pools that have no collection usage, and the MemoryUsage
		// converter turns that into a null entry.
		json.put(MemoryPoolMXBean_collectionUsage,
				toObject(value.getCollectionUsage()));
		// Threshold getters throw UnsupportedOperationException on pools that do not support them,
		// so each read is guarded by its support flag and null is written instead.
		json.put(MemoryPoolMXBean_collectionUsageThreshold,
				(value.isCollectionUsageThresholdSupported() ? value
						.getCollectionUsageThreshold() : null));
		json.put(MemoryPoolMXBean_collectionUsageThresholdCount,
				(value.isCollectionUsageThresholdSupported() ? value
						.getCollectionUsageThresholdCount() : null));
		json.put(MemoryPoolMXBean_name, value.getName());
		json.put(MemoryPoolMXBean_peakUsage, toObject(value.getPeakUsage()));
		if (verbose) {
			json.put(MemoryPoolMXBean_isCollectionUsageThresholdSupported,
					value.isCollectionUsageThresholdSupported());
			json.put(MemoryPoolMXBean_isCollectionUsageThresholdExceeded,
					(value.isCollectionUsageThresholdSupported() ? value
							.isCollectionUsageThresholdExceeded() : null));
			json.put(MemoryPoolMXBean_memoryManagerNames,
					value.getMemoryManagerNames());
			// The enum is stored as its string form so the JSON holds plain text.
			json.put(MemoryPoolMXBean_type, value.getType() == null ? null
					: value.getType().toString());
			json.put(MemoryPoolMXBean_usage, toObject(value.getUsage()));
			json.put(MemoryPoolMXBean_isUsageThresholdSupported,
					value.isUsageThresholdSupported());
			json.put(MemoryPoolMXBean_usageThreshold,
					(value.isUsageThresholdSupported() ? value
							.getUsageThreshold() : null));
			json.put(MemoryPoolMXBean_usageThresholdCount,
					(value.isUsageThresholdSupported() ? value
							.getUsageThresholdCount() : null));
			json.put(MemoryPoolMXBean_isUsageThresholdExceeded,
					(value.isUsageThresholdSupported() ? value
							.isUsageThresholdExceeded() : null));
			// isValid turns false once the pool is no longer available in the JVM.
			json.put(MemoryPoolMXBean_isValid, value.isValid());
		}
		return json;
	}

	public static String MemoryNotificationInfo_poolName = "poolName";
	public static String MemoryNotificationInfo_count = "count";
	public static String MemoryNotificationInfo_usage = "usage";

	/**
	 * Converts the payload of a memory threshold notification; count is the number of times the
	 * threshold had been crossed when the notification was built.
	 */
	public static JSONObject toObject(MemoryNotificationInfo value) {
		if (value == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put(MemoryNotificationInfo_poolName, value.getPoolName());
		json.put(MemoryNotificationInfo_count, value.getCount());
		json.put(MemoryNotificationInfo_usage, toObject(value.getUsage()));
		return json;
	}
}
