package com.ibm.team.integration.lqe.lib.nodeutils;

/**
 * Represents a node in a Jazz install.  This is a simple helper to be used and
 * implemented by client in any manner needed.
 * 
 */
public interface INode {
	/** Constant for usual perform client lookup but if not present use default, 0 **/
	public static final int INHERITED = 0;

	/**
	 * Constant for the default memory low watermark that is used if not present
	 */
	public static final int DEFAULT_MEM_LOW = 0;

	/**
	 * Constant for the default CPU low watermark that is used if not present
	 */
	public static final int DEFAULT_CPU_LOW = 0;

	/**
	 * Constant for the default physical memory low watermark that is used if not
	 * present
	 */
	public static final int DEFAULT_PHY_LOW = 0;

	/**
	 * Constant for the default system memory low watermark that is used if not
	 * present
	 */
	public static final int DEFAULT_SYS_LOW = 0;

	/**
	 * Constant for the default memory high watermark that is used if not present
	 */
	public static final int DEFAULT_MEM_HIGH = 0;

	/**
	 * Constant for the default CPU high watermark that is used if not present
	 */
	public static final int DEFAULT_CPU_HIGH = 0;

	/**
	 * Constant for the default physical memory high watermark that is used if not
	 * present
	 */
	public static final int DEFAULT_PHY_HIGH = 0;

	/**
	 * Constant for the default system memory high watermark that is used if not
	 * present
	 */
	public static final int DEFAULT_SYS_HIGH = 0;
	
	/**
	 * Constant for the java sdk default port
	 */
	public static final int DEFAULT_HC_PORT = 0;

	/**
	 * Constant for the default disk low watermark that is used if not present
	 */
	public static final int DEFAULT_DISK_LOW = 0;
	
	/**
	 * Constant for the default disk high watermark that is used if not present
	 */
	public static final int DEFAULT_DISK_HIGH = 0;

	/**
	 * "node" contains none of StorageKeyFactory's forbidden characters, so it is accepted as a
	 * storage key type. Every default above, including DEFAULT_HC_PORT, equals INHERITED (0), so a
	 * returned 0 cannot tell a configured zero from a default. The getters return Integer, so
	 * callers should allow for null before unboxing.
	 */
	public static final String TYPE = "node"; //$NON-NLS-1$
	
	/**
	 * Returns the name of the node.
	 * @return the name of the node.
	 */
	public String getName();

	/**
	 * This method returns the defined memory low watermark or the default if not
	 * present.
	 * 
	 * @return the defined memory low watermark or the default if not present
	 */
	public abstract Integer getMemoryLowWatermark();

	/**
	 * This method returns the defined memory high watermark or the default if not
	 * present.
	 * 
	 * @return the defined memory high watermark or the default if not present
	 */
	public abstract Integer getMemoryHighWatermark();

	/**
	 * This method returns the defined CPU low watermark or the default if not
	 * present.
	 * 
	 * @return the defined CPU low watermark or the default if not present
	 */
	public abstract Integer getCpuLowWatermark();

	/**
	 * This method returns the defined CPU high watermark or the default if not
	 * present.
	 * 
	 * @return the defined CPU high watermark or the default if not present
	 */
	public abstract Integer getCpuHighWatermark();

	/**
	 * This method returns the defined physical memory low watermark or the default
	 * if not present.
	 * 
	 * @return the defined physical memory low watermark or the default if not
	 *         present
	 */
	public abstract Integer getPhyLowWatermark();

	/**
	 * This method returns the defined physical memory high watermark or the
	 * default if not present.
	 * 
	 * @return the defined physical memory high watermark or the default if not
	 *         present
	 */
	public abstract Integer getPhyHighWatermark();

	/**
	 * This method returns the defined system memory low watermark or the default
	 * if not present.
	 * 
	 * @return the defined system memory low watermark or the default if not
	 *         present
	 */
	public abstract Integer getSysLowWatermark();

	/**
	 * This method returns the defined system memory high watermark or the default
	 * if not present.
	 * 
	 * @return the defined system memory high watermark or the default if not
	 *         present
	 */
	public abstract Integer getSysHighWatermark();
	
	/**
	 * This method returns the defined Java SDK port or the default if not
	 * present.
	 * 
	 * @return the defined Java SDK port or the default if not present
	 */
	public abstract Integer getHealthCenterPort();
	
	/**
	 * This method returns the defined disk low watermark or the default if not
	 * present.
	 * 
	 * @return the defined disk low watermark or the default if not present
	 */
	public abstract Integer getDiskLowWatermark();
	
	/**
	 * This method returns the defined disk high watermark or the default if not
	 * present.
	 * 
	 * @return the defined disk high watermark or the default if not present
	 */
	public abstract Integer getDiskHighWatermark();
	
}
