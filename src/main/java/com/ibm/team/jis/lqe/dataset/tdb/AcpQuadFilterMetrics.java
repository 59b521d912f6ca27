/*
 * Counters and timers that one ACP quad filter updates as it classifies quads, hits or misses its
 * two caches and fetches ACPs; the fields are public and are changed directly.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.util.RunningStat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AcpQuadFilterMetrics {

	public boolean acpFilterEnabled;

	public final RunningStat acpFilterStats = new RunningStat();
	public long acpCount = 0;
	public long acpL1CacheHits = 0;
	public long acpL1CacheMisses = 0;
	public long acpL2CacheHits = 0;
	public long acpL2CacheMisses = 0;

	public final RunningStat fetchStats = new RunningStat();
	public long fetchErrors = 0;

	public long quadsTotal = 0;
	public long quadsIgnored = 0;
	public long quadsHidden = 0;
	public long quadsPublic = 0;
	public long quadsAccepted = 0;
	public long quadsRejected = 0;

	/** ACPs with invalid content types */
	public final Set<String> invalidContentTypeACPs = new HashSet<String>();

	/**
	 * Holds the latest fetch record per ACP URL; a repeated URL replaces the earlier record.
	 */
	public final Map<String, AcpFetchMetrics> acpFetchMetrics = new HashMap<String, AcpFetchMetrics>();

}
