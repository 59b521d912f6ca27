/*
 * Holds localized message text: loading the class makes the static block call
 * NLS.initializeMessages, which fills the public static String fields from a resource bundle by
 * matching keys to field names. Two static helpers look up further keys in the same bundle through
 * SELF. getCommonString goes via CommonMessages and turns a missing key into a marked placeholder,
 * while getProcessAreaString goes via ProcessAreaMessages with a process area and item service.
 * Callers only read fields or call the helpers, and nothing needs calling first beyond the class
 * having loaded.
 */
package com.ibm.team.enterprise.zos.internal.build.preprocess.service.nls;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.ProcessAreaMessages;
import com.ibm.team.repository.common.util.CommonMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.MissingResourceException;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so initializeMessages can assign, by reflection, the public static String fields
 * declared in this class.
 */
public class Messages extends NLS {
	/**
	 * Base name passed both to NLS.initializeMessages and to each helper lookup, so fields and
	 * helper keys all resolve against one bundle; changing it moves every message at once.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.build.preprocess.service.nls.messages"; //$NON-NLS-1$
	/**
	 * Single instance handed to CommonMessages and ProcessAreaMessages as the owner of the bundle;
	 * it exists before the static block runs, because static initializers execute in textual
	 * order.
	 */
	private static final Messages SELF= new Messages();
	
	/**
	 * Private, so outside code can't create instances; the only ones come from this class's own
	 * static initialization.
	 */
	private Messages() {
	}
    
    /**
     * Looks up key in the bundle through CommonMessages and returns the text found. A lookup
     * failing with MissingResourceException yields the key framed by exclamation marks instead of
     * an exception, so a missing entry shows up visibly in output rather than stopping the caller.
     */
    public static String getCommonString(String key) {
        try {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        }
        catch (MissingResourceException e) {
            // Capacity is the key length plus the two markers. For example, key "NO_COMMENT" (10
            // characters) gives a builder of 12 that holds "!NO_COMMENT!" without growing.
            StringBuilder b = new StringBuilder(key.length() + 2);
            b.append('!');
            b.append(key);
            b.append('!');
            return b.toString();
        }
    }

    /**
     * Resolves key in the same bundle via ProcessAreaMessages, passing the process area handle and
     * item service along. There is no catch here, so whatever ProcessAreaMessages does for an
     * absent key reaches the caller unchanged.
     */
    public static String getProcessAreaString(String key, IProcessAreaHandle area, IRepositoryItemService itemService) {
        return ProcessAreaMessages.getString(SELF, BUNDLE_NAME, key, area, itemService);
    }

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Each field below is filled by NLS.initializeMessages from the bundle entry whose key equals
	 * the field name exactly, so renaming a field means renaming its key too. These fields must
	 * keep no initializer: they are declared after the static block, and an initializer such as "=
	 * null" would run after initializeMessages and overwrite the loaded text.
	 */
	public static String AntBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT;
	public static String AntBuildParticipant_BUILD_PROPERTIES_FILE_LABEL;
	public static String AntBuildParticipant_MAIN_BUILD_FILE_LABEL;
	public static String AntBuildParticipant_GENERATED_BUILD_FILE_LABEL;

	public static String BuildableFilesGenerator_BUILDABLE_FILES_FILE_LABEL;
	public static String BuildableFilesGenerator_BUILD_COMPONENTS_FILE_LABEL;
	
	public static String FileAgentOperationsGenerator_FA_OPS_LIST_FILE_LABEL;

	public static String MacroDefsGenerator_MACRO_DEFS_FILE_LABEL;
	public static String MacroDefsGenerator_MISSING_LANGUAGE_CODE;
	public static String MacroDefsGenerator_LANGDEF_DOES_NOT_HAVE_OUTPUTS;
	public static String MacroDefsGenerator_LANGDEF_DOES_NOT_HAVE_INPUT;

	public static String MissingPropertyException_MISSING_PROPERTY;

	public static String InvalidPropertyValueException_INVALID_PROPERTY_VALUE;

	/**
	 * The ACTIVITY_LABEL_ fields follow the same exact-match rule, so their bundle keys must keep
	 * the mixed-case suffixes as written here.
	 */
	public static String ACTIVITY_LABEL_PreprocessParticipant;
	public static String ACTIVITY_LABEL_UpdatingDependencyData;
	public static String ACTIVITY_LABEL_CollectingBuildableFiles;
	public static String ACTIVITY_LABEL_GeneratingFileAgentOperations;
	public static String ACTIVITY_LABEL_GeneratingMacroDefs;
	public static String ACTIVITY_LABEL_CreatingBuildableFilesList;
	public static String ACTIVITY_LABEL_CreatingSourceDataBaseline;
	public static String ACTIVITY_LABEL_AcquiringStreamLock;
	public static String ACTIVITY_LABEL_AntzParticipant;
	public static String ACTIVITY_LABEL_FileAgentParticipant;
	public static String ACTIVITY_LABEL_TransferBuildProperties;
	public static String ACTIVITY_LABEL_StartAntzBuild;
	public static String ACTIVITY_LABEL_StartFileAgent;
	public static String ACTIVITY_LABEL_StartSCMCLI;
	public static String ACTIVITY_LABEL_CheckLoadDirectory;
	public static String ACTIVITY_LABEL_TransferBuildableFileList;
	public static String ACTIVITY_LABEL_TransferFAOperationList;
	public static String ACTIVITY_LABEL_TransferMacroDefs;
	public static String ACTIVITY_LABEL_AcceptingChanges;
	public static String ACTIVITY_LABEL_TransferMainBuildFile;
	public static String ACTIVITY_LABEL_TransferGeneratedBuildFile;
	public static String ACTIVITY_LABEL_BaselineBlock;

	public static String FileAgentJazzScmPreBuildAgentParticipant_ACCEPTING;
	public static String FileAgentJazzScmPreBuildAgentParticipant_CHECKING_FOR_CHANGES;
	public static String FileAgentJazzScmPreBuildAgentParticipant_FOUND_CHANGES;
	public static String FileAgentJazzScmPreBuildAgentParticipant_NO_CHANGES;
	public static String FileAgentJazzScmPreBuildAgentParticipant_SNAPSHOT_LABEL;

	public static String SourceControlUtility_MULTIPLE_COMPONENT_ACCEPT_FLOWS;
	public static String SourceControlUtility_SNAPSHOT_CREATED_BY_BUILD;
	
	public static String WorkItemPublisher_BAD_WORKITEM_ID;
	
	public static String ParentBuildXmlGenerator_MAIN_BUILD;
	public static String ParentBuildXmlGenerator_MAIN_BUILD_FILE;
	public static String ParentBuildXmlGenerator_FETCH_FILES;
	public static String ParentBuildXmlGenerator_FETCH;
	public static String ParentBuildXmlGenerator_INVOKE_ANT_BUILD;
	public static String ParentBuildXmlGenerator_BUILD;
	public static String ParentBuildXmlGenerator_PUBLISH_BUILD_MAPS;
	public static String ParentBuildXmlGenerator_BUILD_MAP;
	public static String ParentBuildXmlGenerator_FULL_BUILD;
	public static String ParentBuildXmlGenerator_RTCZ_BUILD;
	public static String ParentBuildXmlGenerator_RTCZ_BUILD_FILE;
	public static String ParentBuildXmlGenerator_PUBLISH;
	public static String ParentBuildXmlGenerator_COMPILE;
	public static String ParentBuildXmlGenerator_FETCHED_FILE_LIST;
	public static String ParentBuildXmlGenerator_CHECKING_OUTPUT_FILES;
	public static String ParentBuildXmlGenerator_GENERATING_REPORT;
	
	public static String BuildableFilesGenerator_NO_BUILDABLE_SUBSET;
	public static String BuildableFilesGenerator_USING_BUILDABLE_SUBSET;
	public static String BuildableFilesGenerator_NO_PROGRAMS_IN_SUBSET;
	public static String BuildableFilesGenerator_DSD_DOES_NOT_EXIST;
	public static String BuildableFilesGenerator_LD_DOES_NOT_EXIST;
	public static String BuildableFilesGenerator_NO_CURRENT_SNAPSHOT;
	public static String BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT1;
	public static String BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT2;
	public static String BuildableFilesGenerator_ERROR_GATHERING_CHANGE_SETS;
	public static String BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL;
	public static String BuildableFilesGenerator_ERROR_CALCULATING_DELTA;
	public static String BuildableFilesGenerator_CHANGE_IGNORED;
	public static String BuildableFilesGenerator_CHANGES_IGNORED;
	public static String BuildableFilesGenerator_DIFFERENT_STREAM;
	public static String BuildableFilesGenerator_BUILD_PROPERTIES_EXCEPTION;
	public static String BuildableFilesGenerator_NO_BUILD_COMPONENTS_XML;
	public static String BuildableFilesGenerator_BUILD_COMPONENTS_CHANGED;
	public static String BuildableFilesGenerator_PROPERTY_MISSING;
	public static String BuildableFilesGenerator_FILE_CHANGED;
	public static String BuildableFilesGenerator_NO_BUILD_MAP;
	public static String BuildableFilesGenerator_DEPENDENCIES_CHANGED;
	public static String BuildableFilesGenerator_DEPENDENCY_SET_CHANGED;
	public static String BuildableFilesGenerator_WORKSPACE_DOES_NOT_FLOW_TO_STREAM;
	public static String BuildableFilesGenerator_NO_DSD_SPECIFIED_FOR_FILE_IN_SUBSET;
	public static String BuildableFilesGenerator_NO_LD_FOR_BUILDABLE_SUBSET_FILE;
	public static String BuildableFilesGenerator_ERROR_QUERYING_IMPACTED_FILES;
	public static String BuildableFilesGenerator_ERROR_QUERYING_PARSER_OUTPUTS;
	public static String BuildableFilesGenerator_BUILD_MAP_INFO;
	public static String BuildableFilesGenerator_NOTHING_TO_BUILD;
	public static String BuildableFilesGenerator_FAILED_TO_DELETE;
	public static String BuildableFilesGenerator_NO_BUILDABLE_FILES_FOR_SUBSET;
	public static String BuildableFilesGenerator_NO_BUILDABLE_FILES_FOR_WORKSPACE;

	/**
	 * Numbered suffixes are part of the keys as they stand. The bundle entries must carry the same
	 * numbers, for example TeamzPreprocessPreBuildAgentParticipant_10, or the field is not bound.
	 */
	public static String TeamzPreprocessPreBuildAgentParticipant_10;
	public static String TeamzPreprocessPreBuildAgentParticipant_11;
	public static String TeamzPreprocessPreBuildAgentParticipant_12;
	public static String TeamzPreprocessPreBuildAgentParticipant_3;
	public static String TeamzPreprocessPreBuildAgentParticipant_4;
	public static String TeamzPreprocessPreBuildAgentParticipant_BUILD_REPORT;
	
	public static String AbstractBuildFileGenerator_1;
	public static String AbstractBuildFileGenerator_2;
	public static String AbstractBuildFileGenerator_3;
	public static String AbstractBuildFileGenerator_4;
	public static String AntzBuildAgentParticipant_NO_LANG_DEFS_FOR_GENERATED_BUILD_FILE;
	
	/**
	 * Mixed-case names are bound by exact key match as well. The bundle key must be spelled
	 * BuildableFilesGenerator_ErrorQueryingChangedUserData, not an upper-case form like the
	 * neighbouring constants.
	 */
	public static String BuildableFilesGenerator_ErrorQueryingChangedUserData;
	public static String BuildableFilesGenerator_ErrorQueryingNewFileImpact;
	public static String BuildableFilesGenerator_NO_DSD_FOR_FOLDER;
	public static String BuildableFilesGenerator_OVERRIDE_TRUST_FROM_REBUILD;
	public static String BuildableFilesGenerator_NO_COMMENT;
	public static String BuildableFilesGenerator_WORKSPACE_IN_PREVIOUS_RESULT_DELETED;
}
