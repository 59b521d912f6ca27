package com.ibm.team.enterprise.buildablesubset.common.util;

/**
 * The slug markers below are stored inside persisted slugs. Changing any of them stops existing
 * slugs from being parsed.
 */
public interface Constants {
	public static final String BUILDABLESUBSET_COMPONENT_ID = "com.ibm.teamz.buildablesubset"; //$NON-NLS-1$
	public static final String BUILDABLESUBSET_NAMESPACE = "team_enterprise_buildablesubset"; //$NON-NLS-1$
	public static final String TRANSITORY_FILELIST_NAMESPACE = "team_enterprise_transitory_filelist"; //$NON-NLS-1$
	public static final String BUILDABLESUBSET_NAMESPACE_OLD = "teamz_buildablesubset"; //$NON-NLS-1$
	public static final String BUILDABLESUBSET_MAPPING_NAMESPACE = "enterprise_buildablesubset_mapping"; //$NON-NLS-1$
	public static final String JFS_STORAGE = "storage"; //$NON-NLS-1$
	/**
	 * Both XML namespaces are null.
	 */
	public static final String BUILDABLESUBSET_XML_NAMESPACE = null;
	public static final String DC_XML_NAMESPACE = null;
	/**
	 * Marks the workspace-based slug form. isOldSlug only tests whether it is present.
	 */
	public static final String SLUG_WORKSPACE_UUID = "_workspaceUUID="; //$NON-NLS-1$
	public static final String SLUG_BUILDDEFINITION_UUID = "_buildDefinitionUUID="; //$NON-NLS-1$
	/**
	 * Must differ from, and not be contained in, the other markers, because parsing takes the
	 * first occurrence.
	 */
	public static final String SLUG_BUILDABLE_SUBSET_LABEL = "_buildableSubsetLabel="; //$NON-NLS-1$
	public static final String SLUG_TRANSITORY_FILE_LIST_ID = "_transitoryFileListId="; //$NON-NLS-1$
	
	// Buildable Subset Start Markup
	public static final String BUIDABLESUBSET_CONTENT_START = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ns1=\"http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/\">\n"  //$NON-NLS-1$
		+ "  <rdf:Description rdf:about="; //$NON-NLS-1$

	// Buildable Subset Elements 
	public static final String LABEL_TAG = "label"; //$NON-NLS-1$
	public static final String DESCRIPTION_TAG = "description"; //$NON-NLS-1$
	public static final String WORKSPACE_TAG = "workspaceUUID"; //$NON-NLS-1$
	public static final String BUILDDEFINITION_TAG = "buildDefinitionUUID"; //$NON-NLS-1$
	public static final String FILE_DESC_TAG = "fileDesc"; //$NON-NLS-1$
	public static final String FILE_DESC_REF_TAG = "fileDescRef"; //$NON-NLS-1$
	public static final String OWNER_ID_TAG = "ownerId"; //$NON-NLS-1$
	public static final String VISIBILITY_TAG = "visibility"; //$NON-NLS-1$
	public static final String PROPERTY_TAG = "property"; //$NON-NLS-1$
	public static final String NAME_TAG = "name"; //$NON-NLS-1$
	public static final String VALUE_TAG = "value"; //$NON-NLS-1$

	// Buildable Subsets container
	public static final String BUILDABLE_SUBSETS_TAG = "buildableSubsets"; //$NON-NLS-1$
	// Buildable Subset Elements within buildableSubsets
	public static final String BUILDABLE_SUBSET_TAG = "buildableSubset"; //$NON-NLS-1$
	// Num of Buildable Subset Elements within buildableSubsets
	public static final String NUM_SUBSETS_TAG = "NumSubsets"; //$NON-NLS-1$
	
	// Buildable Subset Criteria
	public static final String CRITERIA_TAG = "criteria"; //$NON-NLS-1$
	public static final String TYPE_ATTR = "type"; //$NON-NLS-1$
	public static final String WORK_ITEM_CRITERIA_TYPE = "workItem"; //$NON-NLS-1$
	public static final String SUBSET_CRITERIA_TYPE = "subset"; //$NON-NLS-1$
	public static final String WORK_ITEMS_TAG = "workItems"; //$NON-NLS-1$
	public static final String ADDITIONAL_WORK_ITEMS_TAG = "extraWorkItems"; //$NON-NLS-1$

	// Buildable Criteria Attributes
	public static final String IS_DYNAMIC_ATTR = "dynamic"; //$NON-NLS-1$
	public static final String INCLUDE_CHILDREN_ATTR = "includeChildren"; //$NON-NLS-1$
	public static final String INCLUDE_IMPACTED_ATTR = "includeImpacted"; //$NON-NLS-1$

	// Standard Attributes
	public static final String UUID_ATTR = "uuid"; //$NON-NLS-1$
	public static final String LABEL_ATTR = "label"; //$NON-NLS-1$
	public static final String SLUG_ATTR = "slug"; //$NON-NLS-1$
	
	// Buildable Subset End Markup
	public static final String BUIDABLESUBSET_CONTENT_END =	"  </rdf:Description>\n </rdf:RDF>"; //$NON-NLS-1$

	/**
	 * Like the slug markers, these start with '_' and end with '=' so that a value can follow
	 * directly.
	 */
	public static final String COMPONENT_ID = "_componentId="; //$NON-NLS-1$
	public static final String FILE_ITEM_ID = "_fileItemId="; //$NON-NLS-1$
	public static final String SCM_PATH = "_scmPath="; //$NON-NLS-1$
	
   /**
	* Property name to store optional/additional summary text 
	*/
	public static final String SUMMARY_TEXT_PROPERTY = "additionalSummaryText"; //$NON-NLS-1$
}
