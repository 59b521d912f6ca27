package com.ibm.team.repository.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to specify certain configuration of interest when
 * fetching configuration(s) in which an item/state is contained.
 *
 */
public enum ConfigurationQueryType {

	STREAM,

	BASELINE,

	CHANGE_SET;

	/**
	 * Every constant set is read-only: singletons by construction, the larger ones wrapped as
	 * unmodifiable. Callers can share them but must copy before changing.
	 */
	public static final Set<ConfigurationQueryType> STREAMS_ONLY = Collections.singleton(STREAM);

	public static final Set<ConfigurationQueryType> BASELINES_ONLY = Collections.singleton(BASELINE);

	public static final Set<ConfigurationQueryType> CHANGE_SETS_ONLY = Collections.singleton(CHANGE_SET);

	/**
	 * Set containing both streams and baselines.
	 */
	public static final Set<ConfigurationQueryType> STREAMS_AND_BASELINES = Collections.unmodifiableSet(new HashSet<ConfigurationQueryType>(Arrays.asList(
		STREAM,
		BASELINE
	)));

	/**
	 * Set containing all streams, baselines, and change_sets.
	 */
	public static final Set<ConfigurationQueryType> STREAMS_BASELINES_AND_CHANGE_SETS = Collections.unmodifiableSet(new HashSet<ConfigurationQueryType>(Arrays.asList(
		STREAM,
		BASELINE,
		CHANGE_SET
	)));

}
