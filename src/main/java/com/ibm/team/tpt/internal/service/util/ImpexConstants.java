/*
 * Holds the string and integer constants shared by the import and export code: HTTP header names
 * and values, delimiter characters, map and property keys, XPath locations in an imported project
 * XML document, XML element and attribute names, and server operation identifiers. Every field in
 * an interface is implicitly public, static and final, and nested interfaces are implicitly
 * static, so callers read a value as ImpexConstants.X or through a nested path such as
 * ImpexConstants.IMPEX_OBJECT_PROPERTIES.WORK_ITEM.STATE without creating anything. There is no
 * state and no call order. The values are compile-time constants, so Java copies them into each
 * class that uses them, and a changed value only takes effect in classes recompiled afterwards.
 */
package com.ibm.team.tpt.internal.service.util;

/**
 * Class for all the constant values used in Impex feature 
 */
@SuppressWarnings("nls")
public interface ImpexConstants {


	/**
	 * SEQUENCE further down holds the same "/" value, so the two compare equal and can be used
	 * interchangeably in concatenation.
	 */
	public static final String SLASH  					     = "/";
	public static final String UNDERSCORE                    = "_";
	/**
	 * EMPTY_STRING below holds the same empty value, so length() gives zero and isEmpty() gives
	 * true for either.
	 */
	public static final String BLANK_STRING                  = "";
	/**
	 * As a regular expression the pipe means alternation, so String.split needs Pattern.quote or
	 * an escaped pipe to split on it. In indexOf or replace it is matched as a plain character.
	 */
	public static final String PIPE                          = "|";
	public static final String DASH                          = "-";
	/**
	 * The Java literal "\\" is a single backslash character, so this string has length 1. In a
	 * regular expression that lone backslash escapes the next character instead of matching
	 * itself.
	 */
	public static final String ESCAPE_CHARACTER              = "\\";
	public static final String SEMICOLON                     = ";";
	public static final String EQUAL                         = "=";
	public static final String AMPERSAND                     = "&";
	public static final String CONTENT                       = "CONTENT";
	/**
	 * Standard HTTP header names. HTTP treats header names as case-insensitive, but lookups in an
	 * ordinary Java map keyed by these strings are case-sensitive.
	 */
	public static final String CONTENT_TYPE                  = "Content-Type";
	public static final String CONTENT_DISPOSITION           = "Content-Disposition";
	/**
	 * Upper- and lower-case forms are kept apart because String.equals is case-sensitive, while
	 * equalsIgnoreCase would match either one.
	 */
	public static final String INLINE_CAPS                   = "INLINE" ;
	public static final String INLINE_SMALL                  = "inline";
	public static final String FILENAME                      = "filename";
	/**
	 * Prefix for a Content-Disposition value: appending a name gives, for example,
	 * inline;filename=plan.xml. The prefix is the same text as INLINE_SMALL, SEMICOLON, FILENAME
	 * and EQUAL joined in that order.
	 */
	public static final String INLINE_FILENAME               = "inline;filename=";
	public static final String FILE_EXTENSION_XML            = ".xml";
	/**
	 * application/xml here and text/xml below are different media types, so an exact Content-Type
	 * comparison against one will not match the other.
	 */
	public static final String APPLICATION_XML				 = "application/xml";
	/**
	 * A bare file name with no directory part. Passed alone to java.io.File, it resolves against
	 * the working directory.
	 */
	public static final String TEMP_FILE					 = "output.zip";
	public static final String TEXT_XML                      = "text/xml";
	public static final String TYPE_MSP                      = "msp";
	public static final String LOCATION                      = "Location";
	public static final String INTERNAL                      = "INTERNAL";
	
	// Component ID of the common impex bundle
	public static final String impexCommonComponentId = "com.ibm.team.tpt.common";
	
	// Template used for XML export
	public static final String exportXMLTemplateLocation= "schema/exportXMLTemplate.xml";
		
	// XSL used to transform imported XML data
	public static final String importXMLXslLocation= "schema/importXMLMapping.xsl";
	
	// XSL used to extract XML data for the import wizard
	public static final String dataExtractXslLocation= "schema/extractXMLDataForImportWizard.xsl";
	
	// XSL used to extract XML data for the import wizard after validation
	public static final String dataExtractForValidationXslLocation= "schema/extractXMLDataForImportWizardValidation.xsl";
	
	// interface to hold attribute types
	public interface ATTRIBUTE_TYPES	{
		
		/**
		 * Attribute type names are matched as exact, case-sensitive strings. Six are all lower
		 * case, while SMALLSTRING alone is mixed case as smallString.
		 */
		public static final String STRING       = "string";
		public static final String INTEGER      = "integer";
		public static final String LONG         = "long";
		public static final String BOOLEAN      = "boolean";
		public static final String TIMESTAMP    = "timestamp";
		public static final String HTML         = "html";
		public static final String SMALLSTRING  = "smallString";
		
		
	}
	
	// Constants for creating tasks
	public static final String EMPTY_STRING                = "";
	public static final String SPACE                       = " ";
	/**
	 * Same value as SLASH, so the two are interchangeable in comparisons and concatenation.
	 */
	public static final String SEQUENCE                    = "/";
	public static final String ASTERISK                    = "*";
	public static final String BRACES_SQUARE_CLOSE         = "]";
	/**
	 * In a regular expression a bare dot matches any character, so "a.b".split(DOT) yields an
	 * empty array. Pattern.quote(DOT), or an escaped dot, splits on the literal dot instead.
	 */
	public static final String DOT                         = ".";
	public static final String COMMA                       = ",";
	public static final String COLON                       = ":";
	/**
	 * These digits are held as text for building or comparing strings. Integer.parseInt turns one
	 * into its int value when arithmetic is needed.
	 */
	public static final String ZERO                        = "0";
	public static final String ONE                         = "1";
	public static final String THREE                       = "3";
	public static final String FOUR                        = "4";
	public static final String SEVEN                       = "7";
	/**
	 * Separator between the date and time parts of an ISO 8601 date-time string.
	 */
	public static final String T						   = "T";
	/**
	 * Concatenated after a number string such as ONE, it yields 1.1.
	 */
	public static final String DOTPLUSONE                  = ".1";
	/**
	 * Placed around an hour count, PRE_DURATION and POST_DURATION form an ISO 8601 duration: "PT"
	 * + "8" + "H0M0S" gives PT8H0M0S, eight hours with zero minutes and zero seconds.
	 */
	public static final String PRE_DURATION                = "PT";
	public static final String POST_DURATION               = "H0M0S";
	/**
	 * Time-of-day suffixes that begin with T. Appending one to an ISO date string gives a
	 * date-time at 08:00:00 or 17:00:00 with no zone offset.
	 */
	public static final String TIME_08                     = "T08:00:00";	
	public static final String TIME_17			           = "T17:00:00";
	public static final String VALIDATE                   = "VALIDATE";
	/**
	 * TRUE and FALSE are upper case, while TRUE_LOWERCASE and YES are lower case, and
	 * String.equals tells them apart. Boolean.parseBoolean accepts true in any case and returns
	 * false for yes.
	 */
	public static final String TRUE                        = "TRUE";	
	public static final String TRUE_LOWERCASE              = "true";
	public static final String FALSE                       = "FALSE";
	public static final String YES						   = "yes";
	
	// Constants for creating resources
	public static final String USER_MAP                    = "userMap" ;
	
	// Constants for error handling/messages
	public static final String ERRORCODE                   = "ERRORCODE";
	public static final String WARNING                     = "WARNING";
	
	// Constants for Cost 
	public static final String RATE_CAPS                   = "Rate";
	/**
	 * Differs from RATE_CAPS only by the trailing s, so an equals comparison against one never
	 * matches the other.
	 */
	public static final String RATES_CAPS                  =  "Rates";
	
	// Constants for Extended attributes
	public static final String EXTENDED_ATTRIBUTE		   = "ExtendedAttribute";
	
	// Constants for Tasks Creation
	public static final String UID                         = "UID";
	/**
	 * resUID and assUID are lower camel case, while UID and TaskUID are capitalised. Keys are
	 * case-sensitive, so each must be used exactly as written.
	 */
	public static final String RES_UID_SMALL               = "resUID";
	public static final String ASS_UID_SMALL               = "assUID";
	public static final String TASK_UID                    = "TaskUID";
	public static final String PROJECT_ID                  = "PROJECT_ID";
	public static final String CLIENT                      = "CLIENT";
	/**
	 * FP here equals IMPEX_TYPES.FP_XML_TYPE, so the two compare equal even though they sit under
	 * different names.
	 */
	public static final String CLIENT_FP                   = "FP";
	public static final String BASE_URI					   = "resources";
	public static final String PROJECT_SMALL                = "project";
	public static final String WORKITEM                    = "workitem";
	public static final String PREDECESSORLINK 			    = "PredecessorLink";
	public static final String TOP_LEVEL_WORK_ITEMS		   = "topLevelWorkItems";
	public static final String ALL_WORK_ITEMS			   = "allWorkItems";
    public static final String RELATIVE_HREF_FOR_PLAN      = "planHref";
    public static final String RELATIVE_HREF_FOR_WORKITEM  = "workItemHref";
    public static final String HREF_FOR_FOCALPOINT_BUSINESSNEED = "fpHref";
    public static final String RELATIVE_HREF_FOR_PLAN_EXPORT = "exportPlanHref";    
    public static final String PROJECT_CAPS 			   = "Project"; 	
	public static final String NAME_CAPS                   = "Name";
	public static final String PLAN_ID_CAPS                = "Plan_ID";		
	public static final String PLAN_ID                     = "planId";
	/**
	 * Plan_ID, planId, PlanIDinXML and the nested TASK.PLAN_ID_IN_XML value PlanIdInXML differ
	 * only in case or underscores, so each must be matched exactly.
	 */
	public static final String PLAN_ID_IN_XML              = "PlanIDinXML"; 	
	public static final String PROJECT_AREA_NAME           = "projectAreaName";
	public static final String CONTENT_ITEM_ID             = "contentItemId";
	public static final String PROCESS_LOCALE              = "FP_LOCALE";
	public static final String MAPPED_SUMMARY_TASK         = "MappedMSPSummaryTask";
	public static final String MAPPED_TASK                 = "MappedMSPTask";
	public static final String MSP_CREATE_NEW_TASKS_ONLY   = "MSPCreateNewTasksOnly";
	public static final String MSP_RESOLVE_COMPLETED_TASKS = "MSPResolveCompletedTasks";
	public static final String SUMMARY_TASK_MAPPED_DONE_STATE_ID = "MSPSummaryTaskMappedDoneStateId";
	public static final String TASK_MAPPED_DONE_STATE_ID = "MSPTaskMappedDoneStateId";
	public static final String TASKS                       = "Tasks";
	public static final String TASK_CAPS                   = "Task";
	public static final String ASSIGNMENTS                 = "Assignments";
	public static final String ASSIGNMENT                  = "Assignment";	
	public static final String RESOURCE                    = "Resource";
	public static final String RESOURCES                   = "Resources";
	public static final String START 					   =  "Start";
	public static final String FINISH                      = "Finish";
	public static final String PROJECT_REPORT              = "ProjectReport";
	public static final String MESSAGES                    = "Messages";
	public static final String MESSAGE                     = "Message";
	public static final String START_DATE                  = "StartDate";
	public static final String FINISH_DATE                 = "FinishDate";
	public static final String FILE_NAME 				   = "FileName";
	public static final String IMPORT_REQUEST_ITEM_ID      = "importRequestItemId";
	/**
	 * If passed to File.createTempFile, this prefix meets the minimum of three characters that
	 * method requires.
	 */
	public static final String TEMP_FILE_NAME_PREFIX       = "mspFile";
	public static final String TEMP_FILE_DIRECTORY  	   = "com.ibm.team.tpt.impex.temp";
	/**
	 * Key of a standard Java system property: System.getProperty with this key returns the path of
	 * the default temporary-file directory.
	 */
	public static final String TEMP_JAVA_DIRECTORY		   = "java.io.tmpdir";
	
    	
	//Paths
	public static final String PATH_PROJECT_NAME = "/Project/Name";
	/**
	 * These are absolute XPath expressions rooted at a Project element, so they match only when
	 * Project is the document's root element. Without a predicate, a Task path selects that child
	 * in every Task, and when evaluated as a string, XPath 1.0 returns the value of the first
	 * match only.
	 */
	public static final String PATH_PROJECT_TYPES = "/Project/Types";
	public static final String PATH_PROJECT_TEMP_FILE_NAME = "/Project/FileName";
	public static final String PATH_PROJECT_START_DATE = "/Project/StartDate";
	public static final String PATH_PROJECT_FINISH_DATE = "/Project/FinishDate";
	public static final String PATH_PROJECT_TASKS = "/Project/Tasks";
	public static final String PATH_PROJECT_ASSIGNMENTS = "/Project/Assignments";
	public static final String PATH_PROJECT_RESOURCES = "/Project/Resources";
	public static final String PATH_PROJECT_RESOURCE = "/Project/Resources/Resource";
	/**
	 * Task-level paths select a named child of /Project/Tasks/Task. XML element names are
	 * case-sensitive, so names such as PercentComplete and OutlineNumber must keep the capitals
	 * shown.
	 */
	public static final String PATH_TASK_NAME = "/Project/Tasks/Task/Name";
	public static final String PATH_TASK_NOTES = "/Project/Tasks/Task/Notes";
	public static final String PATH_TASK_DEADLINE = "/Project/Tasks/Task/Deadline";
	public static final String PATH_TASK_ACTUAL_FINISH = "/Project/Tasks/Task/ActualFinish";
	public static final String PATH_TASK_ACTUAL_START = "/Project/Tasks/Task/ActualStart";
	public static final String PATH_TASK_ACTUAL_DURATION = "/Project/Tasks/Task/ActualDuration";
	public static final String PATH_TASK_ACTUAL_WORK = "/Project/Tasks/Task/ActualWork";
	public static final String PATH_TASK_PERCENTAGE_COMPLETE = "/Project/Tasks/Task/PercentComplete";
	public static final String PATH_TASK_UID = "/Project/Tasks/Task/UID";
	public static final String PATH_TASK_ID = "/Project/Tasks/Task/ID";
	public static final String PATH_TASK_WBS = "/Project/Tasks/Task/WBS";
	public static final String PATH_TASK_OUTLINENUMBER = "/Project/Tasks/Task/OutlineNumber";
	public static final String PATH_TASK_OUTLINELEVEL = "/Project/Tasks/Task/OutlineLevel";
	public static final String PATH_TASK_START = "/Project/Tasks/Task/Start";
	public static final String PATH_TASK_FINISH = "/Project/Tasks/Task/Finish";
	public static final String PATH_TASK_DURATION = "/Project/Tasks/Task/Duration";
	public static final String PATH_TASK_WORK = "/Project/Tasks/Task/Work";
	public static final String PATH_TASK_REMAINING_DURATION = "/Project/Tasks/Task/RemainingDuration";
	public static final String PATH_TASK_SUMMARY = "/Project/Tasks/Task/Summary";
	public static final String PATH_TASK_CONSTRAINT_TYPE = "/Project/Tasks/Task/ConstraintType";
	public static final String PATH_TASK_CONSTRAINT_DATE = "/Project/Tasks/Task/ConstraintDate";
	/**
	 * The bracketed predicate keeps only the ExtendedAttribute whose FieldID child equals the
	 * given number, then steps to its Value. XPath ignores the space after the equals sign, and
	 * comparing a node with a number first converts the node's text to a number. The five paths
	 * differ only in that number.
	 */
	public static final String PATH_TASK_FP_HYPER_CUSTOM_ATTRIBUTE = "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743737]/Value";
	public static final String PATH_TASK_FP_STATE_CUSTOM_ATTRIBUTE = "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743734]/Value";
	public static final String PATH_TASK_FP_SNAPSHOT_DATE_CUSTOM_ATTRIBUTE = "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743945]/Value";
	public static final String PATH_TASK_RTC_WORK_ITEM_ID_CUSTOM_ATTRIBUTE = "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743767]/Value";
	public static final String PATH_TASK_RTC_PLAN_ID_CUSTOM_ATTRIBUTE = "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743740]/Value";
	/**
	 * An open fragment, not a complete expression. Concatenating it, a task UID and
	 * PATH_TASK_PREDECESSOR_UID_2 gives, for UID 12, /Project/Tasks/Task[UID=
	 * 12]/PredecessorLink/PredecessorUID. Used alone, the unclosed bracket is not valid XPath.
	 */
	public static final String PATH_TASK_PREDECESSOR_UID_1 = "/Project/Tasks/Task[UID= ";
	public static final String PATH_TASK_PREDECESSOR_UID_2 = "]/PredecessorLink/PredecessorUID";
	/**
	 * An alternative closing fragment that stops at the link elements themselves. For the same UID
	 * 12 it gives /Project/Tasks/Task[UID= 12]/PredecessorLink, which selects every
	 * PredecessorLink under that task.
	 */
	public static final String PATH_TASK_PREDECESSOR_LINK  = "]/PredecessorLink";
	public static final String PATH_RESOURCE_UID = "/Project/Resources/Resource/UID";
	public static final String PATH_RESOURCE_ID = "/Project/Resources/Resource/ID";
	public static final String PATH_RESOURCE_NAME = "/Project/Resources/Resource/Name";
	public static final String PATH_ASSIGNMENT_UID = "/Project/Assignments/Assignment/UID";
	/**
	 * Both paths select UID-named elements, TaskUID and ResourceUID, rather than the ID elements
	 * selected by PATH_TASK_ID and PATH_RESOURCE_ID.
	 */
	public static final String PATH_ASSIGNMENT_TASK_ID= "/Project/Assignments/Assignment/TaskUID";
	public static final String PATH_ASSIGNMENT_RESOURCE_ID= "/Project/Assignments/Assignment/ResourceUID";
	public static final String PATH_ASSIGNMENT_WORK= "/Project/Assignments/Assignment/Work";
	public static final String PATH_ASSIGNMENT_START = "/Project/Assignments/Assignment/Start";
	public static final String PATH_ASSIGNMENT_FINISH = "/Project/Assignments/Assignment/Finish";
	public static final String PATH_ASSIGNMENT_ACTUAL_DURATION = "/Project/Assignments/Assignment/ActualDuration";
	public static final String PATH_ASSIGNMENT_ACTUAL_WORK = "/Project/Assignments/Assignment/ActualWork";
	public static final String PATH_ASSIGNMENT_ACTUAL_START = "/Project/Assignments/Assignment/ActualStart";
	public static final String PATH_ASSIGNMENT_ACTUAL_FINISH = "/Project/Assignments/Assignment/ActualFinish";
	public static final String PATH_ASSIGNMENT_REMAINING_WORK = "/Project/Assignments/Assignment/RemainingWork";
	
	public static final String NOTES = "Notes";
	public static final String HYPERLINKADDRESS = "HyperlinkAddress";
	public static final String Manager = "Manager";
	
	//encoding
	public static final String UTF_ENCODING = "UTF-8";
	// Error Handling
	public static final String IMPORT_SUCESSFULLY_WITH_ERRORS = " import not successful please check the messages for more details";
	
	// Constants for plan Items Export
	
	public static final String FOCAL_POINT_LINK			   = "FocalPointLink";
	
	public static final String FOCAL_POINT_URI_SEQUENCE    = "Login?go";
	
	public static final String TARGET_NEW				   = "cpf";
	
	public static final String PLAN_SMALL				   = "plan";
	
	/**
	 * TARGET_NEW holds cpf, the same text as IDENTIFIERS.WORK_ITEM_ID. TAG_PLAN and TAG_WORKITEM
	 * equal that value joined by COLON to PLAN_SMALL or WORKITEM, so cpf + : + plan gives
	 * cpf:plan.
	 */
	public static final String TAG_PLAN					   = "cpf:plan";
	
	public static final String TAG_WORKITEM				   = "cpf:workitem";

	// Date range options for import
	public static final String DATE_RANGE_OPTION = "DateRangeOption";
	/**
	 * Three choices stored under the DATE_RANGE_OPTION key and matched as exact strings. A value
	 * that is spelled or cased differently equals none of them.
	 */
	public static final String DATE_RANGE_OPTION_1 = "Retain_dates";
	public static final String DATE_RANGE_OPTION_2 = "Import_dates";
	public static final String DATE_RANGE_OPTION_3 = "Extend_dates";

	// Work item properties for creating the work item
	public  interface IMPEX_OBJECT_PROPERTIES	{
		
		
		//Object Types information
		public interface OBJECT_TYPES	{
			/**
			 * UPDATE_WORK_ITEM contains the text of WORK_ITEM, so startsWith or contains tests on
			 * WorkItem would also match UpdateWorkItem. Only equals keeps the two apart.
			 */
			public static final String UPDATE_WORK_ITEM = "UpdateWorkItem";
			public static final String WORK_ITEM = "WorkItem";
			public static final String RELEASE_PLAN = "ReleasePlan";
			public static final String PROJECT_AREA = "ProjectArea";
		}
		
		//Fields used for identifying work items
		public interface IDENTIFIERS {
			/**
			 * WORK_ITEM_ID and MSP_XML_ID hold short text prefixes, cpf and xml, rather than
			 * numbers.
			 */
			public static final String WORK_ITEM_ID = "cpf";
			public static final String MSP_XML_ID = "xml";
			public static final String UNASSIGNED_OWNER = "Unassigned";
		}
		
		//creating custom attributes
		public interface CUSTOM_ATTRIBUTES {
			/**
			 * The first three are fully qualified dotted identifiers, while the rest are short
			 * camel-case keys, so each lookup must use the exact form shown.
			 */
			public static final String CONSTRAINT_TYPE = "com.ibm.team.apt.attribute.constrainttype";
			public static final String CONSTRAINT_DATE = "com.ibm.team.apt.attribute.constraintdate";
			public static final String START_DATE = "com.ibm.team.apt.attribute.startdate";
			public static final String TIME_SPENT = "timeSpent";
			public static final String CORRECTED_ESTIMATE = "correctedEstimate";
			public static final String SEQUENCE_VALUE = "internalSequenceValue";
			public static final String MSP_TASK_INFO = "mspTaskInfo";			
		}
		
		// Work Item Fields
		public interface WORK_ITEM	{
			/**
			 * Work-item field keys are lower camel case except ID. DUE_DATE holds deadline and PC
			 * holds percentageComplete, so a lookup matches the value, not the field name.
			 */
			public static final String ID 					= "ID";
			public static final String SUMMARY              = "summary";
			public static final String OWNER                = "owner";
			public static final String COMMENTS             = "comments";
			public static final String DUE_DATE 			= "deadline";
			public static final String ESTIMATE             = "estimate";
			public static final String REMAINING_ESTIMATE   = "remainingEstimate";
			public static final String START_DATE           = "startDate";
			public static final String FINISH_DATE          = "finishDate";
			public static final String ACTUAL_EFFORT 		= "actualEffort";
			public static final String ACTUAL_START_DATE 	= "actualStartDate";
			public static final String ACTUAL_FINISH_DATE 	= "actualFinishDate";
			public static final String PC	        		= "percentageComplete";
			public static final String STATE        		= "state";
			public static final String PARENT       		= "parent";
			public static final String CHILDREN    		    = "children";
			public static final String PREDECESSOR  		= "predecessor";
			public static final String FP_LINK      		= "fpLink";
			public static final String CONSTRAINT_TYPE      = "constraintType";
			public static final String CONSTRAINT_DATE      = "constraintDate";
			public static final String SNAP_SHOT_DATE       = "snapShotDate";
			
		}
		
		// Release Plan Fields
		public interface PLAN	{
			/**
			 * Plan fields are capitalised, StartDate and FinishDate. These match the top-level
			 * START_DATE and FINISH_DATE values, but not the lower-camel startDate held by
			 * WORK_ITEM.START_DATE and SCHEDULE.START_DATE.
			 */
			public static final String START_DATE			= "StartDate";
			public static final String FINISH_DATE          = "FinishDate";
			public static final String ID		        	= "ID";
			public static final String NAME 				= "Name";
		}
		
		public interface CONSTRAINTS_ENUM {
			/**
			 * Enumeration literal ids that share the constraintEnum.literal. prefix. There are
			 * three here, while XML_ATTRIBUTES.CONSTRAINTS has only SNET and FNLT, so ASAP has no
			 * counterpart there.
			 */
			public static final String SNET = "constraintEnum.literal.snet";
			public static final String FNLT =  "constraintEnum.literal.fnlt";
			public static final String ASAP =  "constraintEnum.literal.asap";
		}
	}
	
	public interface EXPORT_PLAN_ATTRIBUTES_FIELDS{
		
		/**
		 * ID here is lower-case id, unlike the upper-case ID in WORK_ITEM and PLAN, so keys from
		 * these sets are not interchangeable.
		 */
		public static final String WORKITEMS     = "workItems";
		public static final String ID            = "id";
		public static final String ACCUMULATED_START  = "accumulatedStart";
		public static final String ACCUMULATED_END = "accumulatedEnd";
		
	}
	
		public interface PROXY_SERVICE_CONSTANTS {
	
			/**
			 * The four INVALID values are readable message texts, while the entries further down
			 * are dotted identifiers or short keys. DEFAULT_ROLE at the end holds default, the
			 * same text as PROCESS_SPEC.DEFAULT_ROLE.
			 */
			public static final String INVALID_WORKITEM_ATTRIBUTE = "Invalid work item attribute";
			public static final String INVALID_PROJECT_AREA       = "Invalid project area";
			public static final String INVALID_TEAM_AREA          = "Invalid team area";
			public static final String INVALID_ITERATION_ID       = "Invalid iteration Id";
			public static final String INVALID_ROLE               = "Invalid role";
			public static final String CONFIGURATION_DATA         = "configuration-data";
			public static final String CONFIG_ELEMENT_TOP_LEVEL_ITEMS_ID = "com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding" ;
			public static final String ID_SMALL                    = "id";
			public static final String CONFIG_ELEMENT_WORKITEM_TYPE_ID = "com.ibm.team.workitem.configuration.workItemTypes";
			public static final String WORK_ITEM_TYPE              = "workitemType";
			public static final String NAME_SMALL                  = "name";
			public static final String SERVER_BUSY_ERROR_RETRYABLE = "Server busy retryable";
			/**
			 * Dotted operation identifiers compared as exact strings. Any change in spelling or
			 * case produces an identifier that equals none of these.
			 */
			public static final String SAVE_PROJECT_AREA_OPERATION = "com.ibm.team.process.server.saveProjectArea";
			public static final String SAVE_ATTACHMENT_OPERATION   = "com.ibm.team.workitem.server.saveAttachment";
			public static final String SAVE_CATEGORY_OPERATION     = "com.ibm.team.workitem.server.saveCategory";
			public static final String SAVE_DELIVERABLE_OPERATION  = "com.ibm.team.workitem.server.saveDeliverable";
			public static final String SAVE_WORKITEM_OPERATION     = "com.ibm.team.workitem.operation.workItemSave";
			public static final String SAVE_ITERATION_PLAN_OPERATION = "com.ibm.team.apt.server.saveIterationPlan";
			public static final String SAVE_PLAN_SNAPSHOT_OPERATION  = "com.ibm.team.apt.server.saveSnapshot";
			public static final String PLANNED_SNAPSHOT_ID 		   = "com.ibm.team.apt.plansnapshot.planned";
			public static final String DEFAULT_ROLE                  = "default";
		}
	
		public interface PROJECT_AREA_ACESS_LEVELS {
			/**
			 * Five int values from 0 to 4 with no gaps, so any other int equals none of them.
			 * Being compile-time constants, they can serve as case labels in a switch.
			 */
			public static final int PUBLIC                              = 0;
			public static final int NO_ONE                              = 1;
			public static final int MEMBERS_ONLY                        = 2;
			public static final int MEMBERS_AND_CONFIGURED_USERS        = 3;
			public static final int CONFIGURED_USERS                    = 4;
		}
	
		public interface PROCESS_SPEC {
			public static final String DEFAULT_ROLE = "default";
		}
	
		public interface PROCESS_DEFINITION_CONSTANTS 		{	
			public static final String PROCESS_DEFINITION                = "ProcessDefinition";
			public static final String PROJECT_CREATOR_ROLE            = "projectCreator";
		}
	
		public interface IMPEX_TYPES {
	
			/**
			 * These fields are declared without modifiers, yet interface fields are implicitly
			 * public static final, so they behave like every other constant here. FP_XML_TYPE
			 * equals CLIENT_FP.
			 */
			String MSP_XML_TYPE                                = "MSPXML";
			String FP_XML_TYPE	                              = "FP";
		}
	
		public interface XML_NODENAMES {
	
			/**
			 * Element names in the project XML. Several repeat values held elsewhere: START and
			 * FINISH equal the top-level START and FINISH, ID equals WORK_ITEM.ID, and
			 * EXTENDED_ATTRIBUTE equals the top-level EXTENDED_ATTRIBUTE.
			 */
			public static final String HONOR_CONSTRAINTS  = "HonorConstraints";
			public static final String PROJECT_EXTERNALLY_EDITED = "ProjectExternallyEdited";
			public static final String ID = "ID";
			public static final String EXTENDED_ATTRIBUTES = "ExtendedAttributes" ;
			public static final String EXTENDED_ATTRIBUTE =  "ExtendedAttribute";
			public static final String FIELD_ID  = "FieldID";
			public static final String FIELD_NAME = "FieldName";
			public static final String ALIAS = "Alias";
			public static final String VALUE = "Value";
			public static final String RESOURCE_UID = "ResourceUID";
			public static final String WBS = "WBS" ;
			public static final String OUTLINE_NUMBER  = "OutlineNumber";
			public static final String OUTLINE_LEVEL = "OutlineLevel";
			public static final String START = "Start";
			public static final String FINISH = "Finish";
			public static final String WORK = "Work";
			public static final String DURATION = "Duration";
			public static final String REMAINING_DURATION = "RemainingDuration";
			public static final String REMAINING_WORK = "RemainingWork" ;
			public static final String SUMMARY = "Summary" ;
			public static final String CONSTRAINT_TYPE = "ConstraintType";
			public static final String CONSTRAINT_DATE = "ConstraintDate" ;
			public static final String DEADLINE = "Deadline" ;
			public static final String ACTUAL_WORK = "ActualWork";
			public static final String ACTUAL_DURATION = "ActualDuration";
			public static final String ACTUAL_START = "ActualStart";
			public static final String ACTUAL_FINISH = "ActualFinish";
			public static final String PERCENT_COMPLETE = "PercentComplete";
			public static final String TYPE = "Type" ;
			public static final String ISNULL  = "IsNull";
			public static final String WORK_CONTOUR = "WorkContour";
			public static final String UNITS = "Units";
			public static final String MILESTONE = "Milestone";
			public static final String FIXED_COST_ACCURAL = "FixedCostAccrual" ;
			/**
			 * PredecessorUID is also the final step of PATH_TASK_PREDECESSOR_UID_2 and the value
			 * of TASK.PREDECESSOR_UID.
			 */
			public static final String PREDECESOR_UID = "PredecessorUID";
			public static final String CROSS_PROJECT = "CrossProject";
			public static final String LINK_LAG = "LinkLag";
			public static final String LAG_FORMAT = "LagFormat";
	
		}
	
		// XML attribute names
		public interface XML_ATTRIBUTES {
	
			public interface CONSTRAINTS	{
				/**
				 * Spelled-out constraint names, StartNoEarlierThan and FinishNoLaterThan. They
				 * differ in text from the CONSTRAINTS_ENUM literal ids that use the same field
				 * names.
				 */
				public static final String SNET = "StartNoEarlierThan";
				public static final String FNLT = "FinishNoLaterThan";
			}
	
			// Project attributes
			public interface PROJECT	{
	
				/**
				 * MSP_ID holds ID, matching XML_NODENAMES.ID, while the other keys are camel case.
				 * DESCRIPTION holds comments, the same text as TASK.COMMENTS.
				 */
				public static final String MSP_ID 				= "ID";
				public static final String NAME                 = "ProjectName";
				public static final String SUMMARY              = "summary";
				public static final String OWNER                = "owner";
				public static final String DESCRIPTION          = "comments";
	
			}
	
			// Task attributes
			public interface TASK	{
	
				/**
				 * Task attribute keys mix capitalised forms such as ProjectID and PlanId with
				 * lower camel forms such as summary and doneState. PROJECT_NAME holds ProjectName,
				 * the same text as PROJECT.NAME.
				 */
				public static final String PROJECT_ID                = "ProjectID";
				public static final String PROJECT_NAME 		     = "ProjectName";
				public static final String PLAN_ID 				     = "PlanId";
				public static final String PLAN_ID_IN_XML            = "PlanIdInXML";
				public static final String PARENT                    = "Parent";	
				public static final String MSP_ID                    = "ID";
				public static final String PREDECESSOR_UID 		     = "PredecessorUID";
				public static final String SUMMARY                   = "summary";
				public static final String STATE                     = "state";
				public static final String WORKITEM_TYPE             = "workItemType";
				public static final String CREATE_NEW_TASKS_ONLY     = "createNewTasksOnly";
				public static final String RESOLVED_COMPLETED_TASKS  = "resolveCompletedTasks";
				public static final String DONE_STATE                = "doneState";
				public static final String SET_ESTIMATE              = "setEstimate";
				public static final String HYPERLINK                 = "hyperlinkAddress";
				/**
				 * DUE_DATE holds the all-lower duedate, unlike WORK_ITEM.DUE_DATE, which holds
				 * deadline.
				 */
				public static final String DUE_DATE 			     = "duedate";
				public static final String OWNER                     = "owner";
				public static final String COMMENTS                  = "comments";
				public static final String CONSTRAINT_TYPE           = "constraintType";
				public static final String CONSTRAINT_DATE           = "constraintDate";
				/**
				 * DependsOn and WorkItemDependsOn, like Parent and WorkItemParent, are distinct
				 * strings, so both forms can be stored side by side as separate keys.
				 */
				public static final String DEPENDS_ON                = "DependsOn";
				public static final String SEQUENCE_VALUE            = "SequenceValue";	
				public static final String PERCENT_COMPLETE          = "PercentComplete";	
				public static final String WORKITEM_ID               = "WorkItemID";
				public static final String WORKITEM_PARENT           = "WorkItemParent";	
				public static final String WORKITEM_DEPENDS_ON       = "WorkItemDependsOn";	
				public static final String ISDUP                     = "isDup";
			}
	
			// Schedule Constants
			public interface SCHEDULE	{
				/**
				 * START_DATE and FINISH_DATE hold the same startDate and finishDate text as
				 * WORK_ITEM, and ACTUAL_EFFORT equals WORK_ITEM.ACTUAL_EFFORT. EFFORT, which holds
				 * effort, has no counterpart in WORK_ITEM, which uses estimate instead.
				 */
				public static final String START_DATE 			= "startDate";
				public static final String FINISH_DATE 			= "finishDate";
				public static final String EFFORT					= "effort";
				public static final String ACTUAL_EFFORT			= "actualEffort";
			}
		}
	}
