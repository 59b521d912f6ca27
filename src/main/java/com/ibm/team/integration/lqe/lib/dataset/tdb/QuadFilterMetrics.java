package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.ibm.team.integration.lqe.lib.utils.RunningStat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counters of one quad filter of a query, filtering by access control policies or by resource
 * groups, written by the filter's accept calls through public fields with no synchronization and
 * read into the query's metrics when the query ends.
 */
public class QuadFilterMetrics {

	/** Timing of the filter's accept calls. */
	public final RunningStat filterStats = new RunningStat();

	public long quadsTotal = 0;
	public long quadsIgnored = 0;
	public long quadsHidden = 0;
	public long quadsPublic = 0;
	public long quadsAccepted = 0;
	public long quadsRejected = 0;

	/** Set when the quads are filtered by access control policies. */
	public boolean acpFilterEnabled;

	public long acpCount = 0;
	public long acpL1CacheHits = 0;
	public long acpL1CacheMisses = 0;
	public long acpL2CacheHits = 0;
	public long acpL2CacheMisses = 0;

	/** Timing of the fetches of access control policies. */
	public final RunningStat acpFetchStats = new RunningStat();
	public long acpFetchErrors = 0;

	/** ACPs with invalid content types */
	public final Set<String> invalidContentTypeACPs = new HashSet<String>();

	/**
	 * Keyed by ACP URL. A later fetch of the same URL replaces the entry.
	 */
	public final Map<String, AcpFetchMetrics> acpFetchMetrics = new HashMap<String, AcpFetchMetrics>();

	/** Set when the quads are filtered by resource groups. */
	public boolean rgFilterEnabled;

	/** The resource groups the user may read. */
	public final Set<String> permittedRGIds = new HashSet<String>();
	/** The permitted groups that quads were accepted for. */
	public final Set<String> utilizedRGIds = new HashSet<String>();
	/** The groups that quads were checked against. */
	public final Set<String> attemptedRGIds = new HashSet<String>();
	/** The groups that quads were rejected for. */
	public final Set<String> rejectedRGIds = new HashSet<String>();
}
