/*
 * Holds the localized message texts for the toolkit as public static String fields, which the
 * Eclipse NLS loader fills in from a properties bundle. The static initializer runs when the class
 * is first initialized, which the first read of any field triggers, so every field has been
 * assigned before code sees it. NLS matches each field to the bundle key with exactly the same
 * name and stores that key's text in it. Nothing else writes these fields, so they act as
 * read-only constants shared by all callers after class initialization.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the bundle. NLS resolves it to a messages.properties resource in this package,
     * and to locale-suffixed variants of it where present for the current locale. Renaming the
     * package or the resource without changing this string leaves every field unloaded.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.systemdefinition.toolkit.nls.messages"; //$NON-NLS-1$

    /**
     * Each field name is also a lookup key, so renaming a field without renaming its key in the
     * bundle breaks that message. The fields must stay public, static and non-final because NLS
     * assigns them reflectively; a final field could not be filled in. For example,
     * CREATE_LANG_DEF receives the text stored under the key CREATE_LANG_DEF.
     */
    public static String CREATE_LANG_DEF;
    public static String CREATE_LANG_DEFS_DESCRIPTION;
    public static String CREATE_TRANSLATORS_DESCRIPTION;
    public static String DELETE_LANG_DEF;
    public static String DELETE_RES_DEF;
    public static String DELETE_TRANSLATOR;
    public static String DELETING_ALL_LANG_DEFS;
    public static String DELETING_ALL_TRANSLATORS;
    public static String LANG_DEF_FOUND;
    public static String LANG_DEF_FOUND_FOR;
    public static String LANG_DEF_NOT_FOUND;
    public static String MORE_THAN_ONE_PROJECT_AREAS_DEFINED;
    public static String OUTPUT_FILE_EXISTS;
    public static String OUTPUT_FILE_NOT_SPECIFIED;
    public static String PROJECT_NOT_SHARED;
    public static String RESOLVE_METADATA;
    public static String SAME_LANG_DEF_FOUND;
    public static String SAME_LANG_DEF_FOUND_IN_THIS_PROJECT_AREA;
    public static String SET_FILE_METADATA;
    public static String SET_FILE_METADATA_TO;
    public static String SET_LINE_DELIMITER_TO;
    public static String TRYING_TO_MATCH_REGEXP;
    public static String UPDATING_EXISTING_LANG_DEF;
    public static String UPDATING_EXISTING_RES_DEF;
    public static String UPDATING_EXISTING_TRANSLATOR;
    /**
     * Keys from here on follow the same rule as above: the field name is the bundle key, and the
     * order of declaration has no effect on loading.
     */
    public static String ADD_DEPENDENCY_DATA;
    public static String ADD_DEPENDENCY_DATA_TO;
    public static String SAVE_DEPENDENCY_DATA_UPDATED;
    public static String REMOVE_DEPENDENCY_DATA;
    public static String ENABLING_SOURCE_CODE_DATA_SCANNING;
    public static String DISABLING_SOURCE_CODE_DATA_SCANNING;
    public static String NO_CURRENT_FLOW_TARGET;
    public static String INIT_TASK_NOT_RUN;
    public static String CREATE_FUNCTION_DEFINITION;
    public static String DELETING_ALL_FUNCTION_DEFINITIONS;
    public static String DELETE_FUNCTION_DEFINITION;
    public static String SAME_FUNCTION_DEFINITION_FOUND;
    public static String UPDATING_EXISTING_FUNCTION_DEFINITION;
    public static String EXTENSION_CLASS_NOT_FOUND;
    public static String EXTENSION_TASK_FAILED;
    public static String CREATE_VERSION_DEFINITION;
    public static String DELETING_ALL_VERSION_DEFINITIONS;
    public static String DELETE_VERSION_DEFINITION;
    public static String SAME_VERSION_DEFINITION_FOUND;
    public static String UPDATING_EXISTING_VERSION_DEFINITION;
    
    /**
     * Messages with the UTIL_ prefix. As with every field here, a key missing from the bundle does
     * not stop loading; NLS puts a placeholder text naming the missing key in the field instead.
     */
    public static String UTIL_PROJECT_FILE_NOT_FOUND;
    public static String UTIL_PROJECT_FILE_NOT_READABLE;
    
	/**
	 * From here the fields are grouped by prefix (AGM_, ARM_, FILEMETADATA_, FMT_, GMT_, RMT_) and
	 * then by file or folder. Within each group the suffixes repeat, so a new variant usually
	 * needs a matching set of keys added to the bundle.
	 */
	public static String AGM_FILE_INVALID_NAME;
	public static String AGM_FILE_INVALID_NAMEWS;
	public static String AGM_FILE_INVALID_NOMATCH;
	public static String AGM_FILE_INVALID_NONAME;
	public static String AGM_FILE_INVALID_NORENAME;
	public static String AGM_FILE_INVALID_RENAME;
	public static String AGM_FILE_INVALID_RENAMEWS;
	public static String AGM_FILE_INVALID_TOTAL;
	public static String AGM_FILE_NOTALLOWED_RENAME;
	public static String AGM_FILE_REQUIRED_FILEMETADATA;
	public static String AGM_FILE_REQUIRED_WORKSPACEUUID;
	public static String AGM_FOLDER_INVALID_NAME;
	public static String AGM_FOLDER_INVALID_NAMEWS;
	public static String AGM_FOLDER_INVALID_NOMATCH;
	public static String AGM_FOLDER_INVALID_NONAME;
	public static String AGM_FOLDER_INVALID_NORENAME;
	public static String AGM_FOLDER_INVALID_RENAME;
	public static String AGM_FOLDER_INVALID_RENAMEWS;
	public static String AGM_FOLDER_INVALID_TOTAL;
	public static String AGM_FOLDER_NOTALLOWED_RENAME;
	public static String AGM_FOLDER_REQUIRED_FOLDERMETADATA;
	public static String AGM_FOLDER_REQUIRED_WORKSPACEUUID;
	public static String ARM_FILE_INVALID_NAME;
	public static String ARM_FILE_INVALID_NAMEWS;
	public static String ARM_FILE_INVALID_NOMATCH;
	public static String ARM_FILE_INVALID_NONAME;
	public static String ARM_FILE_INVALID_NORENAME;
	public static String ARM_FILE_INVALID_RENAME;
	public static String ARM_FILE_INVALID_RENAMEWS;
	public static String ARM_FILE_INVALID_TOTAL;
	public static String ARM_FILE_NOTALLOWED_RENAME;
	public static String ARM_FILE_REQUIRED_FILEMETADATA;
	public static String ARM_FILE_REQUIRED_WORKSPACEUUID;
	public static String ARM_FOLDER_INVALID_NAME;
	public static String ARM_FOLDER_INVALID_NAMEWS;
	public static String ARM_FOLDER_INVALID_NOMATCH;
	public static String ARM_FOLDER_INVALID_NONAME;
	public static String ARM_FOLDER_INVALID_NORENAME;
	public static String ARM_FOLDER_INVALID_RENAME;
	public static String ARM_FOLDER_INVALID_RENAMEWS;
	public static String ARM_FOLDER_INVALID_TOTAL;
	public static String ARM_FOLDER_NOTALLOWED_RENAME;
	public static String ARM_FOLDER_REQUIRED_FOLDERMETADATA;
	public static String ARM_FOLDER_REQUIRED_WORKSPACEUUID;
	/**
	 * FILEMETADATA_ messages have no _FILE_ or _FOLDER_ split and no rename variants, unlike the
	 * AGM_ and ARM_ groups above them.
	 */
	public static String FILEMETADATA_RULE_INVALID_NAME;
	public static String FILEMETADATA_RULE_INVALID_NAMEWS;
	public static String FILEMETADATA_RULE_INVALID_NOMATCH;
	public static String FILEMETADATA_RULE_INVALID_NONAME;
	public static String FILEMETADATA_RULE_INVALID_TOTAL;
	public static String FILEMETADATA_RULE_MATCHED;
	public static String FILEMETADATA_TASK_ENTER;
	public static String FILEMETADATA_TASK_LEAVE;
	/**
	 * FMT_ messages cover folder and folder-delete rules. Apart from the CLEARED and PRESENT keys,
	 * they use the same INVALID_ and TASK_ suffix set as the FILEMETADATA_ group.
	 */
	public static String FMT_FOLDERDELETE_RULE_CLEARED;
	public static String FMT_FOLDERDELETE_RULE_INVALID_NAME;
	public static String FMT_FOLDERDELETE_RULE_INVALID_NAMEWS;
	public static String FMT_FOLDERDELETE_RULE_INVALID_NOMATCH;
	public static String FMT_FOLDERDELETE_RULE_INVALID_NONAME;
	public static String FMT_FOLDERDELETE_RULE_INVALID_TOTAL;
	public static String FMT_FOLDERDELETE_RULE_MATCHED;
	public static String FMT_FOLDERDELETE_TASK_ENTER;
	public static String FMT_FOLDERDELETE_TASK_LEAVE;
	public static String FMT_FOLDER_RULE_INVALID_NAME;
	public static String FMT_FOLDER_RULE_INVALID_NAMEWS;
	public static String FMT_FOLDER_RULE_INVALID_NOMATCH;
	public static String FMT_FOLDER_RULE_INVALID_NONAME;
	public static String FMT_FOLDER_RULE_INVALID_TOTAL;
	public static String FMT_FOLDER_RULE_MATCHED;
	public static String FMT_FOLDER_RULE_PRESENT;
	public static String FMT_FOLDER_TASK_ENTER;
	public static String FMT_FOLDER_TASK_LEAVE;
	/**
	 * GMT_ messages add delete, rename and report variants for both files and folders. The report
	 * variants also carry IOERROR_ and REQUIRED_ keys.
	 */
	public static String GMT_FILEDELETE_RULE_CLEARED;
	public static String GMT_FILEDELETE_RULE_MATCHED;
	public static String GMT_FILEDELETE_TASK_ENTER;
	public static String GMT_FILEDELETE_TASK_LEAVE;
	public static String GMT_FILERENAME_RULE_MATCHED;
	public static String GMT_FILERENAME_RULE_PRESENT;
	public static String GMT_FILERENAME_TASK_ENTER;
	public static String GMT_FILERENAME_TASK_LEAVE;
	public static String GMT_FILEREPORT_IOERROR_CREATE;
	public static String GMT_FILEREPORT_IOERROR_MKDIRS;
	public static String GMT_FILEREPORT_IOERROR_WRITE;
	public static String GMT_FILEREPORT_REQUIRED_REPORTFILE;
	public static String GMT_FILEREPORT_REQUIRED_REPORTFOLDER;
	public static String GMT_FILEREPORT_RULE_MATCHED;
	public static String GMT_FILEREPORT_TASK_ENTER;
	public static String GMT_FILEREPORT_TASK_LEAVE;
	public static String GMT_FILE_RULE_MATCHED;
	public static String GMT_FILE_RULE_PRESENT;
	public static String GMT_FILE_TASK_ENTER;
	public static String GMT_FILE_TASK_LEAVE;
	public static String GMT_FOLDERDELETE_RULE_CLEARED;
	public static String GMT_FOLDERDELETE_RULE_MATCHED;
	public static String GMT_FOLDERDELETE_TASK_ENTER;
	public static String GMT_FOLDERDELETE_TASK_LEAVE;
	public static String GMT_FOLDERRENAME_RULE_MATCHED;
	public static String GMT_FOLDERRENAME_RULE_PRESENT;
	public static String GMT_FOLDERRENAME_TASK_ENTER;
	public static String GMT_FOLDERRENAME_TASK_LEAVE;
	public static String GMT_FOLDERREPORT_IOERROR_CREATE;
	public static String GMT_FOLDERREPORT_IOERROR_MKDIRS;
	public static String GMT_FOLDERREPORT_IOERROR_WRITE;
	public static String GMT_FOLDERREPORT_REQUIRED_REPORTFILE;
	public static String GMT_FOLDERREPORT_REQUIRED_REPORTFOLDER;
	public static String GMT_FOLDERREPORT_RULE_MATCHED;
	public static String GMT_FOLDERREPORT_TASK_ENTER;
	public static String GMT_FOLDERREPORT_TASK_LEAVE;
	public static String GMT_FOLDER_RULE_MATCHED;
	public static String GMT_FOLDER_RULE_PRESENT;
	public static String GMT_FOLDER_TASK_ENTER;
	public static String GMT_FOLDER_TASK_LEAVE;
	/**
	 * RMT_ messages mirror the GMT_ layout and add a TASK_COMMENT key to each variant. They have
	 * no RULE_CLEARED keys for the delete variants.
	 */
	public static String RMT_FILEDELETE_RULE_MATCHED;
	public static String RMT_FILEDELETE_TASK_COMMENT;
	public static String RMT_FILEDELETE_TASK_ENTER;
	public static String RMT_FILEDELETE_TASK_LEAVE;
	public static String RMT_FILERENAME_RULE_MATCHED;
	public static String RMT_FILERENAME_RULE_PRESENT;
	public static String RMT_FILERENAME_TASK_COMMENT;
	public static String RMT_FILERENAME_TASK_ENTER;
	public static String RMT_FILERENAME_TASK_LEAVE;
	public static String RMT_FILEREPORT_IOERROR_CREATE;
	public static String RMT_FILEREPORT_IOERROR_MKDIRS;
	public static String RMT_FILEREPORT_IOERROR_WRITE;
	public static String RMT_FILEREPORT_REQUIRED_REPORTFILE;
	public static String RMT_FILEREPORT_REQUIRED_REPORTFOLDER;
	public static String RMT_FILEREPORT_RULE_MATCHED;
	public static String RMT_FILEREPORT_TASK_COMMENT;
	public static String RMT_FILEREPORT_TASK_ENTER;
	public static String RMT_FILEREPORT_TASK_LEAVE;
	public static String RMT_FILE_RULE_MATCHED;
	public static String RMT_FILE_RULE_PRESENT;
	public static String RMT_FILE_TASK_COMMENT;
	public static String RMT_FILE_TASK_ENTER;
	public static String RMT_FILE_TASK_LEAVE;
	public static String RMT_FOLDERDELETE_RULE_MATCHED;
	public static String RMT_FOLDERDELETE_TASK_COMMENT;
	public static String RMT_FOLDERDELETE_TASK_ENTER;
	public static String RMT_FOLDERDELETE_TASK_LEAVE;
	public static String RMT_FOLDERRENAME_RULE_MATCHED;
	public static String RMT_FOLDERRENAME_RULE_PRESENT;
	public static String RMT_FOLDERRENAME_TASK_COMMENT;
	public static String RMT_FOLDERRENAME_TASK_ENTER;
	public static String RMT_FOLDERRENAME_TASK_LEAVE;
	public static String RMT_FOLDERREPORT_IOERROR_CREATE;
	public static String RMT_FOLDERREPORT_IOERROR_MKDIRS;
	public static String RMT_FOLDERREPORT_IOERROR_WRITE;
	public static String RMT_FOLDERREPORT_REQUIRED_REPORTFILE;
	public static String RMT_FOLDERREPORT_REQUIRED_REPORTFOLDER;
	public static String RMT_FOLDERREPORT_RULE_MATCHED;
	public static String RMT_FOLDERREPORT_TASK_COMMENT;
	public static String RMT_FOLDERREPORT_TASK_ENTER;
	public static String RMT_FOLDERREPORT_TASK_LEAVE;
	public static String RMT_FOLDER_RULE_MATCHED;
	public static String RMT_FOLDER_RULE_PRESENT;
	public static String RMT_FOLDER_TASK_COMMENT;
	public static String RMT_FOLDER_TASK_ENTER;
	/**
	 * Last message field. Any field added after it must still appear above the static initializer,
	 * so that it is declared before the loader runs.
	 */
	public static String RMT_FOLDER_TASK_LEAVE;
	
    
	static {
	
	    // Loads the bundle and assigns each matching field. Static initializers run in textual
	    // order, so this step comes after all field declarations. None of the fields has an
	    // initializer, and any initializer would run first and then be overwritten here.
	    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	    // Creates one instance through the private constructor and discards it. Constructing the
	    // instance has no effect on the loaded field values.
	    new Messages();
	
	}

    /**
     * The private constructor stops code outside this class from creating instances. All access
     * goes through the static fields.
     */
    private Messages() {
    }
}
