package com.ibm.rdm.web.config;

/**
 * Keys for web configuration properties. Every getter returns null when a property is neither set
 * nor defaulted, and callers must handle that.
 */
public interface IWebConfig {

	// Miscellaneous
	public static final String INDEX_POLL_TIMEOUT = "com.ibm.rdm.fronting.web.indexerPollTimeout";
	/**
	 * These three flags are read as Boolean values and passed into the Services template.
	 */
	public static final String ENABLE_OSLC2 = "com.ibm.rdm.fronting.web.enableOslcV2";
	public static final String ENABLE_TAG_COUNT = "com.ibm.rdm.fronting.web.tagCountEnabled";
	public static final String ENABLE_VOTE_COMMENTS = "com.ibm.rdm.fronting.web.votingCommentsEnabled";
	/**
	 * Read as an Integer, unlike the poll timeout above, which is read as a Long.
	 */
	public static final String MODULE_PAGESIZE = "com.ibm.rdm.fronting.web.module.pageSize";
	
	/**
	 * Retrieve the value of a property that exists in the property file or has a default value
	 * @param propStr
	 * @return the requested property in Boolean format, or null
	 */
	public Boolean getBooleanProperty(String propStr);
	
	/**
	 * Retrieve the value of a property that exists in the property file or has a default value
	 * @param propStr
	 * @return the requested property in Long format, or null
	 */
	public Long getLongProperty(String propStr);

	/**
	 * Retrieve the value of a property that exists in the property file or has a default value
	 * @param propStr
	 * @return the requested property in Integer format, or null
	 */
	public Integer getIntProperty(String propStr);

	/**
	 * Retrieve the value of a property that exists in the property file or has a default value
	 * @param propStr
	 * @return the requested property in String format, or null
	 */
	public String getStringProperty(String propStr);
}
