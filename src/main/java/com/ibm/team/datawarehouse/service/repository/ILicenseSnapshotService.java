package com.ibm.team.datawarehouse.service.repository;

import com.ibm.team.datawarehouse.service.ISnapshotService;

/**
 * Service used to acquire the license snapshot facts
 */
public interface ILicenseSnapshotService extends ISnapshotService {

	/**
	 * Name of the license snapshot
	 */
	public static final String SNAPSHOT_NAME = "REPOSITORY_SNAPSHOT"; //$NON-NLS-1$

	/**
	 * Fact type names. The values match the fact constants in IRepositorySnapshotService, so both
	 * snapshots share the same fact keys.
	 */
	public static final String SCALAR_FACT = "SCALAR"; //$NON-NLS-1$
	public static final String RANGE_FACT = "RANGE"; //$NON-NLS-1$
	public static final String INTEGRAL_RANGE_FACT = "INTEGRAL_RANGE"; //$NON-NLS-1$

	/**
	 * Column names used in the fact rows. MIN, MAX, COUNT, TOTAL, AVERAGE and STD_DEV apply to
	 * range facts, VALUE to scalar ones.
	 */
	public static final String GROUP_COLUMN = "GROUP"; //$NON-NLS-1$
	public static final String NAME_COLUMN = "NAME"; //$NON-NLS-1$
	public static final String FACET_COLUMN = "FACET"; //$NON-NLS-1$
	public static final String VALUE_COLUMN = "VALUE"; //$NON-NLS-1$
	public static final String MIN_COLUMN = "MIN"; //$NON-NLS-1$
	public static final String MAX_COLUMN = "MAX"; //$NON-NLS-1$
	public static final String COUNT_COLUMN = "COUNT"; //$NON-NLS-1$
	public static final String TOTAL_COLUMN = "TOTAL"; //$NON-NLS-1$
	public static final String AVERAGE_COLUMN = "AVERAGE"; //$NON-NLS-1$
	public static final String STD_DEV_COLUMN = "STD_DEV"; //$NON-NLS-1$

	/**
	 * Counter group names. They act as keys, not display text, so they are marked
	 * non-externalized.
	 */
	public static final String COUNTER_GROUP_CONCURRENT_USE = "Floating license concurrent use"; //$NON-NLS-1$
	public static final String COUNTER_GROUP_LICENSE_DENIALS = "Floating license denials"; //$NON-NLS-1$
	public static final String COUNTER_GROUP_CHECKOUT_TIME = "Floating license checkout time"; //$NON-NLS-1$

}
