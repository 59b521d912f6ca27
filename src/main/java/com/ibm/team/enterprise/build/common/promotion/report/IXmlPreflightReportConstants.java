package com.ibm.team.enterprise.build.common.promotion.report;

/**
 * IXmlPreflightReportConstants
 *
 * Xml Preflight Report tags and element constants
 */
public interface IXmlPreflightReportConstants {
    /**
     * Preflight Preview Report namespace to handle extensions
     */
    static final String NS = "http://www.vendor.example/enterprise/promotion/preview"; //$NON-NLS-1$
    /**
     * Preflight Preview Report namespace prefix to handle extensions
     */
    static final String PREFIX = "pp:"; //$NON-NLS-1$
    
    /*
     * Tags 
     */
    /** The root report element tag for accessing the xml data. This element is always displayed. */
    static final String TAG_REPORT = "report"; //$NON-NLS-1$
    /** The input element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_INPUTS = "inputs"; //$NON-NLS-1$
    /** The build definition element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_BUILD_DEFINITION = "buildDefinition"; //$NON-NLS-1$
    /** The work items element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_WORK_ITEMS = "workItems"; //$NON-NLS-1$
    /** The work item element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_WORK_ITEM = "workItem"; //$NON-NLS-1$
    /** The options element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_OPTIONS = "options"; //$NON-NLS-1$
    /** The option element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_OPTION = "option"; //$NON-NLS-1$
    /** The changeset element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_CHANGESET = "changeset"; //$NON-NLS-1$
    /** The preconditions element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_PRECONDITIONS = "preconditions"; //$NON-NLS-1$
    /** The precondition element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_PRECONDITION = "precondition"; //$NON-NLS-1$
    /** The params element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_PARAM = "param"; //$NON-NLS-1$
    /** The validation element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_VALIDATION = "validation"; //$NON-NLS-1$
    /** The error element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_ERROR = "error"; //$NON-NLS-1$
    /** The message element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_MESSAGE = "message"; //$NON-NLS-1$
    /** The promoted changeset element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_PROMOTE_CHANGESET = "promoteChangeset"; //$NON-NLS-1$
    /** The promoted output element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_PROMOTE_OUTPUT = "promoteOutput"; //$NON-NLS-1$
    /** The generalErrors element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_GENERAL_ERRORS = "generalErrors"; //$NON-NLS-1$
    /** The generalMessages element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_GENERAL_MESSAGES = "generalMessages"; //$NON-NLS-1$
    
    /** The datasets element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_DATASETS = "datasets"; //$NON-NLS-1$
    /** The dataset element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_DATASET = "dataset"; //$NON-NLS-1$
    /** The members element tag for accessing repeat data. This element is always displayed. */
    static final String TAG_MEMBERS = "members"; //$NON-NLS-1$
    /** The member element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_MEMBER = "member"; //$NON-NLS-1$
    /** The source pds element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_SOURCE_PDS = "sourcePDS"; //$NON-NLS-1$
    /** The target pds element tag for accessing its child attributes. This element is always displayed. */
    static final String TAG_TARGET_PDS = "targetPDS"; //$NON-NLS-1$
    
    /*
     * Attributes 
     */
    /** The name attribute. This is a root level attribute unlike the other attributes which are under option. */
    static final String ATTR_NAME = "name"; //$NON-NLS-1$
    /** The timestamp attribute. */
    static final String ATTR_TIMESTAMP = "timestamp"; //$NON-NLS-1$
    /** The version id attribute. */
    static final String ATTR_VERSION_ID = "versionId"; //$NON-NLS-1$
    /** The value attribute for the option. */
    static final String ATTR_VALUE = "value"; //$NON-NLS-1$
    /** The preflight attribute. */
    static final String ATTR_PREFLIGHT = "preflight"; //$NON-NLS-1$
    /** The id attribute. */
    static final String ATTR_ID = "id"; //$NON-NLS-1$
    /** The uuid attribute. */
    static final String ATTR_UUID = "uuid"; //$NON-NLS-1$
    /** The summary attribute. */
    static final String ATTR_SUMMARY = "summary"; //$NON-NLS-1$
    /** The description attribute. */
    static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
    /** The error attribute. */
    static final String ATTR_ERROR = "error"; //$NON-NLS-1$
    /** The type attribute. */
    static final String ATTR_TYPE = "type"; //$NON-NLS-1$
    /** The already promoted attribute to indicate it has already promoted. */
    static final String ATTR_ALREADY_PROMOTED = "alreadyPromoted"; //$NON-NLS-1$
    /** The target attribute to indicate where it has been promoted. */
    static final String ATTR_TARGET = "target"; //$NON-NLS-1$
    /** The buildable file attribute. */
    static final String ATTR_BUILDABLE_FILE = "buildableFile"; //$NON-NLS-1$
    /** The work item id attribute. */
    static final String ATTR_WORKITEM_ID = "workItemId"; //$NON-NLS-1$
    /** The message attribute. */
    static final String ATTR_MESSAGE = "message"; //$NON-NLS-1$
    /** The reason attribute. */
    static final String ATTR_REASON = "reason"; //$NON-NLS-1$
    /** The deploy type attribute. */
    static final String ATTR_DEPLOY_TYPE = "deployType"; //$NON-NLS-1$
    /*
     * Values
     */
    /** The changeset validation type. */
    static final String VALIDATION_TYPE_CHANGESET = "changeset"; //$NON-NLS-1$
    /** The buildable validation type. */
    static final String VALIDATION_TYPE_BUILDMAP = "buildmap"; //$NON-NLS-1$
    /** The gap changeset validation type. */
    static final String VALIDATION_TYPE_GAP = "gap"; //$NON-NLS-1$
    /** The work item param type. */
    static final String PARAM_TYPE_WORKITEM = "workitem"; //$NON-NLS-1$
    /** The build definition param type. */
    static final String PARAM_TYPE_BUILDDEFINITION = "builddefinition"; //$NON-NLS-1$
}
