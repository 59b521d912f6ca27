package com.ibm.team.reports.common;

/**
 * Element and attribute names for report entries in process configuration. Values must match the
 * configuration text exactly; the resource attribute and the resource element share one name.
 */
public class ProcessConstants {

	/** The reports tag. */
	public static final String TAG_REPORTS = "reports";
	/** The report tag. */
	public static final String TAG_REPORT = "report";

	/** The name. */
	public static final String ATTR_NAME = "name";
	/** The id. */
	public static final String ATTR_ID = "id";
	/** The description. */
	public static final String ATTR_DESCRIPTION = "description";

	/** The plugin. */
	public static final String ATTR_PLUGIN = "plugin";
	/** The contents of a single report. */
	public static final String ATTR_FILE = "file";
	/** The resource. */
	public static final String ATTR_RESOURCE = "resource";
	/** The folder ID. */
	public static final String ATTR_FOLDER = "folder";
	/** The default folder indicator. */
	public static final String ATTR_IS_DEFAULT = "isDefault";
	/** The no caching indicator. */
	public static final String ATTR_NO_CACHING = "noCaching";
	/** The aptChart. */
	public static final String ATTR_APT_CHART = "aptChart";

	/** The tag resources. */
	public static final String TAG_RESOURCES = "resources";
	/** The tag resource. */
	public static final String TAG_RESOURCE = "resource";

}
