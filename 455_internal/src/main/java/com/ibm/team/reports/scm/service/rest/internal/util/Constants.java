/*
 * Holds the property and type names used by the SCM reporting REST resources. Resource sets such
 * as StatisticsResourceSet match a field's simple name against these strings to decide which
 * column to read, and the qualified type names join the SCM model namespace URI to a short type
 * name.
 */
package com.ibm.team.reports.scm.service.rest.internal.util;

import com.ibm.team.scm.common.internal.ScmPackage;

public class Constants {

	/**
	 * Shared model instance; the workspace property name and both qualified type names are read
	 * from it during class initialisation.
	 */
	public static final ScmPackage SCM_MODEL = ScmPackage.eINSTANCE;

	// Property names
	public static final String WORKSPACE_PROPERTIES_PROP = Constants.SCM_MODEL.getWorkspace_Properties().getName();
	public static final String PROJECT_AREA_PROP = "projectArea";
	public static final String TEAM_AREA_PROP = "teamArea";
	public static final String CONTRIBUTOR_PROP = "contributor";
	public static final String COLLECT_DATA_PROP = "collectData";
	
	public static final String STATISTICS_TYPE = "Statistics";
	/**
	 * A dot joins the namespace URI and the short name, giving "<nsURI>.Statistics".
	 */
	public static final String STATISTICS_QTYPE = Constants.SCM_MODEL.getNsURI() + '.' + STATISTICS_TYPE;
	
	/**
	 * StatisticsResourceSet returns nested stream and component resources for these two names.
	 */
	public static final String STREAM_PROP = "stream";
	public static final String COMPONENT_PROP = "component";
	public static final String ITEM_COUNT_PROP = "itemCount";
	public static final String COMPRESSED_CONTENT_SIZE_PROP = "compressedContentSize";
	public static final String UNCOMPRESSED_CONTENT_SIZE_PROP = "uncompressedContentSize";
	
	public static final String CHANGES_TYPE = "Changes";
	public static final String CHANGES_QTYPE = Constants.SCM_MODEL.getNsURI() + '.' + CHANGES_TYPE;
	
	/**
	 * StatisticsResourceSet serves these two names from the FACT_ID and TIME_ID columns.
	 */
	public static final String RECORD_ID_PROP = "recordId";
	public static final String RECORD_TIME_PROP = "recordTime";
	public static final String CHANGE_SET_ADDITIONS_PROP = "changeSetAdditions";
	public static final String CHANGE_SET_DELETIONS_PROP = "changeSetDeletions";
	public static final String FILE_ADDITIONS_PROP = "fileAdditions";
	public static final String FILE_DELETIONS_PROP = "fileDeletions";
	public static final String FILE_MODIFICATIONS_PROP = "fileModifications";
	public static final String FOLDER_ADDITIONS_PROP = "folderAdditions";
	public static final String FOLDER_DELETIONS_PROP = "folderDeletions";
	public static final String FOLDER_MODIFICATIONS_PROP = "folderModifications";
	public static final String SIZE_INCREASE_PROP = "sizeIncrease";
	public static final String SIZE_DECREASE_PROP = "sizeDecrease";
}
