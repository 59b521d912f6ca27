package com.ibm.team.integration.lqe.lib.nodeutils;

/**
 * Describes one node: its unique name, the free-heap and idle-CPU watermarks in percent, and the
 * Health Center port.
 */
public interface INode {
	
	final static int INHERITED = 0;
	/**
	 * Every default is 0, the same value as INHERITED, so a node holding defaults cannot be told
	 * apart by value from one whose settings are inherited.
	 */
	final static int DEFAULT_MEM_LOW = 0;
	final static int DEFAULT_CPU_LOW = 0;
	final static int DEFAULT_MEM_HIGH = 0;
	final static int DEFAULT_CPU_HIGH = 0;
	final static int DEFAULT_HC_PORT = 0;
	static final String TYPE = "node";
	/** 
	 * A node is uniquely identified by its name.
	 * 
	 * @return the node name. This method never returns null..
	 */
	public String getName();
	
	/**
	 * Returns the absolute lower limit of free JVM heap memory in % (0-100).
	 * If free heap memory falls below this level, the index service must recover. 
	 * 
	 * @return the lower limit of free JVM heap memory in % (0-100)
	 */
	public Integer getMemoryLowWatermark();
	
	/**
	 * Returns the absolute upper limit of free JVM heap memory in % (0-100). 
	 * The JVM may perform a GC at anytime when free heap memory exceeds this level.
	 * 
	 * @return the upper limit of free JVM heap memory in % (0-100)
	 */
	public Integer getMemoryHighWatermark();
	
	/**
	 * Returns the absolute lower limit of idle CPU percentage (0-100).
	 * If idle CPU falls below this level, the index service should try to wait.
	 * 
	 * @return the lower limit of idle CPU percentage (0-100)
	 */
	public Integer getCpuLowWatermark();
	
	/**
	 * Returns the absolute upper limit of idle CPU percentage (0-100).
	 * If idle CPU exceeds this level, the index service can give up waiting.
	 * 
	 * @return the upper limit of idle CPU percentage (0-100)
	 */
	public Integer getCpuHighWatermark();
	
	/**
	 * Returns the TCP port the IBM Monitoring Agent/Health Center is listening on.
	 * If all JVMs on the same node are configured to actively start and use the Agent,
	 * they need to configure a different port.
	 * 
	 * @return the TCP port the IBM Monitoring Agent/Health Center is listening on.
	 */
	public Integer getHealthCenterPort();
	
}
