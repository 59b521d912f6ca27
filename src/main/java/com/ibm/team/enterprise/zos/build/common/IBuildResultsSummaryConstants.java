package com.ibm.team.enterprise.zos.build.common;

/**
 * Tags, attributes and states used in the build results summary XML.
 */
public interface IBuildResultsSummaryConstants {

    /**
     * Name of the summary XML file that the tags and attributes below describe.
     */
    public static final String LOG_XML = "buildresultssummary.xml"; //$NON-NLS-1$

	public static final String BUILD_TAG = "build"; //$NON-NLS-1$

	public static final String NAME_ATTR = "name"; //$NON-NLS-1$
	
	public static final String STARTED_ATTR = "started"; //$NON-NLS-1$
	
	public static final String FINISHED_ATTR = "finished"; //$NON-NLS-1$
	
	public static final String TARGET_TAG = "target"; //$NON-NLS-1$
	
	public static final String TASK_TAG = "task"; //$NON-NLS-1$

	public static final String SYSPRINT_TAG = "sysprint"; //$NON-NLS-1$
	
	public static final String ENCODING_ATTR = "encoding"; //$NON-NLS-1$

	public static final String STATE_ATTR = "state"; //$NON-NLS-1$
	
	/**
	 * Values for STATE_ATTR: an error is -1 and OK is 0, so the two must stay distinct.
	 */
	public static final int STATE_ERROR = -1;
	
	public static final int STATE_OK = 0;
			
	public static final String PATH_ATTR = "path"; //$NON-NLS-1$

}
