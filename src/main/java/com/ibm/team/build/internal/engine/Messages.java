/*
 * Supplies the build engine's user-visible text as localized strings, loaded once from a
 * properties bundle. When the class is first initialized, its static block calls
 * NLS.initializeMessages with the bundle base name. NLS then copies each property value into the
 * public static String field whose name equals the property key. Callers read the fields directly
 * and never create an instance. Every field is filled in during that single class initialization
 * and is not reloaded afterwards, so a changed bundle is only seen after a restart.
 */
package com.ibm.team.build.internal.engine;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what gives access to NLS.initializeMessages, which finds the message slots by
 * reflection over this class's public static String fields. Any field added below is filled only
 * if it keeps that exact shape.
 */
public class Messages extends NLS {
    /**
     * NLS resolves this base name through the class loader as a path inside the same package,
     * messages.properties. It prefers a locale-specific sibling such as messages_de.properties
     * when one exists for the current locale. The trailing marker tells Eclipse's externalization
     * tooling to leave this literal alone, since it names the bundle rather than being text shown
     * to users.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.engine.messages"; //$NON-NLS-1$
    
    /**
     * Each field must be public, static and not final so NLS can assign it reflectively; a final
     * field could not receive the loaded value. The field name has to match its property key
     * exactly, case included. If a field has no matching key, NLS fills in its own placeholder
     * text noting the missing message rather than leaving it null. So renaming a field means
     * renaming the key in every locale's properties file at the same time.
     */
    public static String AntBuildParticipant_ANT_DEFAULT_NOT_FOUND;
    public static String AntBuildParticipant_ANT_HOME_NOT_FOUND;
    public static String AntBuildParticipant_EXCEPTION_GETTING_TOOLKIT;
    public static String AntBuildParticipant_TOOLKIT_NOT_FOUND;
    /**
     * The $ sign is legal both in a Java identifier and in a properties key, so a key such as
     * TOOLKIT_NOT_FOUND$explanation maps straight onto this field with no escaping. Many messages
     * below come in such triples: a base text plus $explanation and $useraction companions, each
     * loaded as an independent key.
     */
    public static String AntBuildParticipant_TOOLKIT_NOT_FOUND$explanation;
    public static String AntBuildParticipant_TOOLKIT_NOT_FOUND$useraction;
    public static String AntRequestHandler_LOCATION_MISSING_CONTENTS;
    public static String AntRequestHandler_LOCATION_MISSING_CONTENTS$explanation;
    public static String AntRequestHandler_LOCATION_MISSING_CONTENTS$useraction;
    public static String AntRequestHandler_LOCATION_MISSING$explanation;
    public static String AntRequestHandler_LOCATION_MISSING$useraction;
    public static String AntRequestHandler_LOCATION_MISSING;
    /**
     * Field prefixes group keys by the class name before the underscore. This grouping is purely a
     * naming convention: NLS does not check the prefix, and two fields with different prefixes are
     * simply two unrelated keys.
     */
    public static String BuildEngineArgs_INVALID_AUTHENTICATION_PARAMETERS;
    public static String BuildEngineApplication_ENCRYPTION_WARNING;
    public static String BuildEngineApplication_EXCEPTION_CREATING_EXTENSION;
    public static String BuildEngineApplication_EXCEPTION_CREATING_EXTENSION$explanation;
    public static String BuildEngineApplication_EXCEPTION_CREATING_EXTENSION$useraction;
    public static String BuildEngineApplication_PASSWORD_FILE_NOT_FOUND;
    public static String BuildEngineApplication_PASSWORD_PROMPT;
    public static String BuildEngineApplication_PASSWORD_SHOWN_WARNING;
    public static String BuildEngineApplication_PASSWORD_STORED;
    public static String BuildEngineApplication_REPOSITORIES_FILE_DOES_NOT_EXIST;
    public static String BuildEngineApplication_JAVA_VERSION_PREFIX;
    public static String BuildEngineApplication_JAVA_VERSION_SUN;
    public static String BuildEngineApplication_JAZZ_BUILD_ENGINE_VERSION;
    public static String BuildEngineApplication_SUPPLIED_ARGUMENTS_PREFIX;
    public static String BuildEngineParticipantExtension_ILLEGAL_BUILD_PHASE;
    public static String BuildEngineParticipantExtension_ILLEGAL_BUILD_PHASE$explanation;
    public static String BuildEngineParticipantExtension_ILLEGAL_BUILD_PHASE$useraction;
    public static String BuildEngineParticipantExtensionManager_DUPLICATE_EXTENSION;
    public static String BuildEngineParticipantExtensionManager_DUPLICATE_EXTENSION$explanation;
    public static String BuildEngineParticipantExtensionManager_DUPLICATE_EXTENSION$useraction;
    public static String BuildEngineParticipantExtensionManager_ILLEGAL_OR_MISSING_ATTRIBUTE;
    public static String BuildEngineParticipantExtensionManager_ILLEGAL_OR_MISSING_ATTRIBUTE$explanation;
    public static String BuildEngineParticipantExtensionManager_ILLEGAL_OR_MISSING_ATTRIBUTE$useraction;
    public static String BuildLoop_ABANDONED_ORPHAN;
    public static String BuildLoop_ALWAYS_BUILD_USER_REQUEST;
    public static String BuildLoop_AUTHENTICATION_FAILED;
    public static String BuildLoop_AUTHENTICATION_FAILED$explanation;
    public static String BuildLoop_AUTHENTICATION_FAILED$useraction;
    public static String BuildLoop_SERVER_VERSION_CHECK_FAILED;
    public static String BuildLoop_SERVER_VERSION_CHECK_FAILED$explanation;
    public static String BuildLoop_SERVER_VERSION_CHECK_FAILED$useraction;
    public static String BuildLoop_SERVER_STATE_CHECK_FAILED;
    public static String BuildLoop_SERVER_STATE_CHECK_FAILED$explanation;
    public static String BuildLoop_SERVER_STATE_CHECK_FAILED$useraction;
    public static String BuildLoop_BUILD_COMPLETE;
    public static String BuildLoop_BUILD_ERROR_LOG_FILE_NAME;
    public static String BuildLoop_ABANDONED_LOG_FILE_LABEL;
    public static String BuildLoop_ABANDONED_LOG_FILE_CONTENTS;
    public static String BuildLoop_BUILD_ERROR_LOG_LABEL;
    public static String BuildLoop_BUILD_LABEL;
    public static String BuildLoop_BUILD_NOT_NECESSARY;
    public static String BuildLoop_BUILD_WAS_ABANDONED;
    public static String BuildLoop_CANCELED_PARTICIPANT_MONITOR;
    public static String BuildLoop_CONNECTION_FAILED;
    public static String BuildLoop_CONNECTION_FAILED$explanation;
    public static String BuildLoop_CONNECTION_FAILED$useraction;
    public static String BuildLoop_DISCOVERED_BUILD_ABANDONED;
    public static String BuildLoop_ENGINE_NOT_ACTIVE;
    public static String BuildLoop_ERROR_WRITING_LOG_FILE;
    public static String BuildLoop_EXCEPTION_IN_BUILD_LOOP;
    public static String BuildLoop_IGNORING_INTERRUPT_EXCEPTION;
    public static String BuildLoop_IGNORING_INTERRUPT_REQUEST_FOR_A_DIFFERENT_BUILDREQUEST;
    public static String BuildLoop_INFO_CANNOT_GET_HOSTNAME;
    public static String BuildLoop_INFO_LOG_HOSTNAME;
    public static String BuildLoop_INTERRUPT_PROCESS_COMPLETE;
    public static String BuildLoop_INTERRUPT_PROCESS_INTERRUPTED;
    public static String BuildLoop_LOGIN_FAILED;
    public static String BuildLoop_LOGIN_FAILED$explanation;
    public static String BuildLoop_LOGIN_FAILED$useraction;
    public static String BuildLoop_PARTICIPANT_COMPLETED;
    public static String BuildLoop_SUBSTITUTED_BUILD_VARIABLES;
    public static String BuildLoop_SUBSTITUTED_CONFIG_VARIABLES;
    public static String BuildLoop_INTERRUPT_PARTICIPANT;
    public static String BuildLoop_BUILDING_SPECIFIC_REQUEST;
    public static String BuildLoop_PARTICIPANT_SKIPPED;
    public static String BuildLoop_BUILDING_SPECIFIED_PARTICIPANTS;
    public static String BuildLoop_NOT_COMPLETING_BUILD_RESULT;
    public static String BuildLoop_COMPLETED_SPECIFIC_REQUEST;
    public static String BuildLoop_EXIT_JBE_AFTER_SPECIFIC_REQUEST;
    public static String BuildLoop_INVOKING_BUILD;
    public static String BuildLoop_INVOKING_POSTBUILD;
    public static String BuildLoop_INVOKING_PREBUILD;
    public static String BuildLoop_LOG_PREFIX;
    public static String BuildLoop_MISSING_CONFIG_ELEMENT;
    public static String BuildLoop_NO_ENGINE_PARTICIPANT;
    public static String BuildLoop_NO_ENGINE_PARTICIPANT$explanation;
    public static String BuildLoop_NO_ENGINE_PARTICIPANT$useraction;
    public static String BuildLoop_NO_REQUESTS_FOUND;
    /**
     * Each of these keys is looked up with the spelling used in the field name as it stands. A
     * field and its properties key must be changed together, or the field falls back to the NLS
     * missing-message placeholder.
     */
    public static String BuildLoop_NON_EXISTANT_BUILD_ENGINE;
    public static String BuildLoop_NON_EXISTANT_BUILD_ENGINE$explanation;
    public static String BuildLoop_NON_EXISTANT_BUILD_ENGINE$useraction;
    public static String BuildLoop_NON_EXISTANT_BUILD_ENGINE_WITH_UUID;
    public static String BuildLoop_NON_EXISTANT_BUILD_ENGINE_WITH_UUID$explanation;
    public static String BuildLoop_NON_EXISTANT_BUILD_ENGINE_WITH_UUID$useraction;
    public static String BuildLoop_NON_EXISTANT_BUILD_RESULT_WITH_UUID;
    public static String BuildLoop_NON_EXISTANT_BUILD_RESULT_WITH_UUID$explanation;
    public static String BuildLoop_NON_EXISTANT_BUILD_RESULT_WITH_UUID$useraction;
    public static String BuildLoop_PARTICIPANT_SAYS_YES;
    public static String BuildLoop_PARTICIPANTS_SAY_NO;
    public static String BuildLoop_PROCESS_OPERATION_CANCELED;
    public static String BuildLoop_PROCESS_OPERATION_CANCELED$explanation;
    public static String BuildLoop_PROCESS_OPERATION_CANCELED$useraction;
    public static String BuildLoop_PUBLISH_FAILED_WITH_STATUS;
    public static String BuildLoop_PUBLISH_FAILED_WITH_STATUS$explanation;
    public static String BuildLoop_PUBLISH_FAILED_WITH_STATUS$useraction;
    public static String BuildLoop_REQUEST_FOUND;
    public static String BuildLoop_RETRY_ENABLED;
    public static String BuildLoop_RUNNING_BUILD_LOOP;
    public static String BuildLoop_SCHEDULED_BUILD;
    public static String BuildLoop_SEARCH_FOR_REQUEST;
    public static String BuildLoop_SHOULD_BUILD_OCCUR;
    public static String BuildLoop_SLEEP_MILLISECONDS;
    public static String BuildLoop_SLEEP_SECONDS;
    public static String BuildLoop_SLEEP_TIME_INVALID;
    public static String BuildLoop_SLEEP_TIME_INVALID$explanation;
    public static String BuildLoop_SLEEP_TIME_INVALID$useraction;
    public static String BuildLoop_STATS_DATA_LABEL;
    public static String BuildLoop_STATS_PUBLISH_FAILURE;
    public static String BuildLoop_STATS_REPORT_LABEL;
    public static String BuildLoop_TIMED_OUT_WAITING_FOR_PARTICIPANT;
    public static String BuildLoop_TIMED_OUT_WAITING_FOR_PARTICIPANT$explanation;
    public static String BuildLoop_TIMED_OUT_WAITING_FOR_PARTICIPANT$useraction;
    public static String BuildLoop_USER_INITIATED_BUILD;
    public static String BuildLoop_WAITING_FOR_PARTICIPANT;
    public static String BuildLoop_WAITING_FOR_REQUEST;
    public static String BuildLoop_YES_NO_PRE_BUILD_PARTICIPANTS;
    /**
     * These three triples differ only in their middle word. Each of the nine is a separate key
     * that must exist in the bundle. Adding a similar triple means declaring all three fields here
     * and adding all three keys to each properties file.
     */
    public static String BuildLoop_BUILD_FORGE_ENGINE_USED_WITH_JBE_DAEMON;
    public static String BuildLoop_BUILD_FORGE_ENGINE_USED_WITH_JBE_DAEMON$explanation;
    public static String BuildLoop_BUILD_FORGE_ENGINE_USED_WITH_JBE_DAEMON$useraction;
    public static String BuildLoop_BUILD_AGENT_ENGINE_USED_WITH_JBE_DAEMON;
    public static String BuildLoop_BUILD_AGENT_ENGINE_USED_WITH_JBE_DAEMON$explanation;
    public static String BuildLoop_BUILD_AGENT_ENGINE_USED_WITH_JBE_DAEMON$useraction;
    public static String BuildLoop_HUDSON_ENGINE_USED_WITH_JBE_DAEMON;
    public static String BuildLoop_HUDSON_ENGINE_USED_WITH_JBE_DAEMON$explanation;
    public static String BuildLoop_HUDSON_ENGINE_USED_WITH_JBE_DAEMON$useraction;
    public static String BuildLoop_TIMEOUT_WAITING_FOR_ABANDON_THREAD;
    public static String BuildLoop_INTERRUPTED_WAITING_FOR_ABANDON_THREAD;
    public static String BuildLoop_REQUESTING_RESTART;
    public static String BuildLoop_WAITING_FOR_ABANDON_THREAD_FINISH;
    public static String CommandLineBuildParticipant_COMMAND_LINE_FAILED;
    public static String CommandLineParser_USAGE_CREATE_ONLY;
    public static String CommandLineParser_USAGE_EXAMPLE;
    public static String CommandLineParser_USAGE_EXAMPLE_1;
    public static String CommandLineParser_USAGE_EXAMPLE_2;
    public static String CommandLineParser_INVALID_AUTHENTICATION_ARGUMENTS;
    public static String CommandLineParser_INVALID_AUTHENTICATION_ARGUMENTS$explanation;
    public static String CommandLineParser_INVALID_AUTHENTICATION_ARGUMENTS$useraction;
    public static String CommandLineParser_INVALID_ARGUMENT;
    public static String CommandLineParser_INVALID_ARGUMENT$explanation;
    public static String CommandLineParser_INVALID_ARGUMENT$useraction;
    public static String CommandLineParser_MISSING_ARGUMENT;
    public static String CommandLineParser_MISSING_ARGUMENT$explanation;
    public static String CommandLineParser_MISSING_ARGUMENT$useraction;
    public static String CommandLineParser_MISSING_ARGUMENT_VALUE;
    public static String CommandLineParser_MISSING_ARGUMENT_VALUE$explanation;
    public static String CommandLineParser_MISSING_ARGUMENT_VALUE$useraction;
    public static String CommandLineParser_MISSING_ARGUMENT_ONE_OF_TWO;
    public static String CommandLineParser_MISSING_ARGUMENT_ONE_OF_TWO$explanation;
    public static String CommandLineParser_MISSING_ARGUMENT_ONE_OF_TWO$useraction;
    public static String CommandLineParser_INVALID_ARGUMENT_DIRECTORY_NOT_ALLOWED;
    public static String CommandLineParser_INVALID_ARGUMENT_DIRECTORY_NOT_ALLOWED$explanation;
    public static String CommandLineParser_INVALID_ARGUMENT_DIRECTORY_NOT_ALLOWED$useraction;
    public static String CommandLineBuildParticipant_BUILD_INTERRUPTED;
    public static String CommandLineBuildParticipant_BUILD_LOG_FILE_LABEL;
    public static String CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT;
    public static String CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT$explanation;
    public static String CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT$useraction;
    public static String CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST;
    public static String CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST$explanation;
    public static String CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST$useraction;
    public static String CommandLineParser_USAGE_OPTIONAL;
    public static String CommandLineParser_USAGE_OPTIONAL_INCLUDE_ENVIRONMENT;
    public static String CommandLineParser_USAGE_OPTIONAL_PASSWORD_FILE;
    public static String CommandLineParser_USAGE_OPTIONAL_PROPERTY_FILE;
    public static String CommandLineParser_USAGE_OPTIONAL_REPOSITORIES_FILE;
    public static String CommandLineParser_USAGE_OPTIONAL_SLEEPTIME;
    public static String CommandLineParser_USAGE_OPTIONAL_VERBOSE;
    public static String CommandLineParser_USAGE_NO_COMPLETE_NEEDS_BUILD_RESULT_UUID;
    public static String CommandLineParser_USAGE_PASSWORD_ONE_OF;
    public static String CommandLineParser_USAGE_PASSWORD_ONE_OF$explanation;
    public static String CommandLineParser_USAGE_PASSWORD_ONE_OF$useraction;
    public static String CommandLineParser_USAGE_REQUIRED;
    public static String CommandLineParser_USAGE_OPTIONAL_ENGINE;
    public static String CommandLineParser_USAGE_REQUIRED_REPOSITORY;
    public static String CommandLineParser_USAGE_REQUIRED_AUTHENTICATION_OPTIONS;
    public static String CommandLineParser_USAGE_REQUIRED_USER;
    public static String CommandLineParser_USAGE_REQUIRED_CERTIFICATE_FILE;
    public static String CommandLineParser_USAGE_REQUIRED_SMART_CARD;
    public static String CommandLineParser_USAGE_REQUIRED_KERBEROS;
    public static String CommandLineParser_USAGE_REQUIRED_INTEGRATED_WINDOWS;
    /**
     * NLS stores message text verbatim and only copies it into the field. Any argument
     * placeholders in the stored text stay as they are until a caller formats the string, so
     * changing a key's text here does not change how many arguments callers pass.
     */
    public static String CommandLineParser_X_AND_Y_ARE_MUTUALLY_EXCLUSIVE;
    public static String CommandLineParser_PLEASE_SEE_THE_README;
    public static String CommandLineParser_OTHER_COMMANDS;
    public static String CommandLineParser_VERSION_COMMAND_WITH_HELP;
    public static String InvalidPropertyValueException_INVALID_PROPERTY_VALUE;
    public static String InvalidPropertyValueException_INVALID_PROPERTY_VALUE$explanation;
    public static String InvalidPropertyValueException_INVALID_PROPERTY_VALUE$useraction;
    public static String JazzScmPreBuildParticipant_PRE_BUILD_ACTIVITY;
    public static String JazzScmPreBuildParticipant_ACTIVITY_ACCEPTING_CHANGES;
    public static String JazzScmPreBuildParticipant_ACTIVITY_FETCHING;
    public static String JazzScmPreBuildParticipant_COULD_NOT_RENAME;
    public static String JazzScmPreBuildParticipant_COULD_NOT_RENAME$explanation;
    public static String JazzScmPreBuildParticipant_COULD_NOT_RENAME$useraction;
    public static String JazzScmPreBuildParticipant_LIST_FILES_ERROR;
    public static String JazzScmPreBuildParticipant_LIST_FILES_ERROR$explanation;
    public static String JazzScmPreBuildParticipant_LIST_FILES_ERROR$useraction;
    public static String JazzScmPreBuildParticipant_ACCEPTING;
    public static String JazzScmPreBuildParticipant_SNAPSHOT_LABEL;
    public static String JazzScmPreBuildParticipant_CORRUPT_SANDBOX_DURING_LOAD;
    public static String JazzScmPreBuildParticipant_CORRUPT_SANDBOX_DURING_LOAD$explanation;
    public static String JazzScmPreBuildParticipant_CORRUPT_SANDBOX_DURING_LOAD$useraction;
    public static String JazzScmPreBuildParticipant_CHECKING_FOR_CHANGES;
    public static String JazzScmPreBuildParticipant_UNABLE_TO_DELETE;
    public static String JazzScmPreBuildParticipant_UNABLE_TO_DELETE$explanation;
    public static String JazzScmPreBuildParticipant_UNABLE_TO_DELETE$useraction;
    public static String JazzScmPreBuildParticipant_DELETING_DESTINATION;
    public static String JazzScmPreBuildParticipant_FETCHING;
    public static String JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_INVALID;
    public static String JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_INVALID$explanation;
    public static String JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_INVALID$useraction;
    public static String JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_NEGATIVE;
    public static String JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_NEGATIVE$explanation;
    public static String JazzScmPreBuildParticipant_MAX_SCM_CONTENT_THREADS_NEGATIVE$useraction;
    public static String JazzScmPreBuildParticipant_FOUND_CHANGES;
    public static String JazzScmPreBuildParticipant_INITIALLY_CORRUPT_SANDBOX;
    public static String JazzScmPreBuildParticipant_INITIALLY_CORRUPT_SANDBOX$explanation;
    public static String JazzScmPreBuildParticipant_INITIALLY_CORRUPT_SANDBOX$useraction;
    public static String JazzScmPreBuildParticipant_NO_CHANGES;
    public static String JazzScmPreBuildParticipant_DELETE_WHEN_FETCH_DIR_EQUALS_WORKING_DIR;
    public static String JazzScmPreBuildParticipant_DELETE_WHEN_FETCH_DIR_EQUALS_WORKING_DIR$explanation;
    public static String JazzScmPreBuildParticipant_DELETE_WHEN_FETCH_DIR_EQUALS_WORKING_DIR$useraction;
    public static String JazzScmPreBuildParticipant_HIDDEN_COMPONENTS;
    public static String JazzScmPreBuildParticipant_HIDDEN_COMPONENTS$explanation;
    public static String JazzScmPreBuildParticipant_HIDDEN_COMPONENTS$useraction;
    public static String JazzScmPreBuildParticipant_INVALID_LOAD_POLICY_VALUE;
    public static String JazzScmPreBuildParticipant_INVALID_COMPONENT_CONFIGURATION_VALUE;
    public static String JazzScmPreBuildParticipant_MORE_THAN_ONE_LOAD_RULE_FILE_SPECIFIED;
    public static String JazzScmPreBuildParticipant_XML_LOAD_RULES_REQUIRED;
    public static String JazzScmPreBuildParticipant_LOAD_RULE_FILE_NOT_SPECIFIED;
    /**
     * The AutoDeliverPostBuildParticipant_ fields, unlike many earlier groups, have no
     * $explanation or $useraction companions. Each is a single key, so only one property per field
     * is needed in the bundle.
     */
    public static String AutoDeliverPostBuildParticipant_ABORT_AUTO_DELIVER_DISABLED;
    public static String AutoDeliverPostBuildParticipant_ABORT_NO_BUILD_WORKSPACE;
    public static String AutoDeliverPostBuildParticipant_ABORT_NO_SNAPSHOT_CREATED;
    public static String AutoDeliverPostBuildParticipant_ABORT_NO_DELIVER_TARGET;
    public static String AutoDeliverPostBuildParticipant_ABORT_PERSONAL_BUILD;
    public static String AutoDeliverPostBuildParticipant_ABORT_TRIGGER_POLICY_FAIL;
    public static String AutoDeliverPostBuildParticipant_BUILD_NOT_AVAILABLE;
    public static String AutoDeliverPostBuildParticipant_BUILD_PROPERTY_INVALID_INT;
    public static String AutoDeliverPostBuildParticipant_BUILD_PROPERTY_NEGATIVE_INT;
    public static String AutoDeliverPostBuildParticipant_STARTING_AUTO_DELIVER;
    public static String AutoDeliverPostBuildParticipant_ACTIVITY_DELIVERING_COMPONENTS;
    public static String AutoDeliverPostBuildParticipant_STALEDATAEXCEPTION_DURING_AUTO_DELIVER;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_COMPLETE;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_SUMMARY_HEADER;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_BUILD_WORKSPACE;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_DELIVER_TARGET;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_AUTO_DELIVER_SNAPSHOT;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ADDED_COMPONENTS;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_REPLACED_COMPONENTS;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_REMOVED_COMPONENTS;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_UNCHANGED_COMPONENTS;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM_COMPONENT;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM_COMPONENT_AND_BASELINE;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_ITEM_UNCHANGED_COMPONENT_AND_BASELINE;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_REPORT_NONE_ITEM;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_SNAPSHOT_OWNER_STREAM;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_SNAPSHOT_OWNER_WORKSPACE;
    public static String AutoDeliverPostBuildParticipant_AUTO_DELIVER_SNAPSHOT_OWNER_CHANGED_MESSAGE;
    public static String AutoDeliverPostBuildParticipant_ABORT_DELIVER_INCOMPLETE_ACTIVITY;
    public static String AutoDeliverPostBuildParticipant_INCOMPLETE_ACTIVITY;
    public static String AutoDeliverPostBuildParticipant_NEWER_BASELINE_DELIVERED;
    public static String JdtPublishingPostBuildParticipant_NOT_FOUND;
    public static String JdtPublishingPostBuildParticipant_NOT_FOUND$explanation;
    public static String JdtPublishingPostBuildParticipant_NOT_FOUND$useraction;
    public static String JdtPublishingPostBuildParticipant_PUBLISHED_DIRECTORY;
    public static String JdtPublishingPostBuildParticipant_PUBLISHED_FILE;
    public static String JUnitPostBuildParticipant_NOT_FOUND;
    public static String JUnitPostBuildParticipant_NOT_FOUND$explanation;
    public static String JUnitPostBuildParticipant_NOT_FOUND$useraction;
    public static String JUnitPostBuildParticipant_PUBLISHED_DIRECTORY;
    public static String JUnitPostBuildParticipant_PUBLISHED_LOG;
    public static String JUnitPostBuildParticipant_WARNINGS;
    public static String MavenBuildParticipant_MISSING_LOCATION;
    public static String MavenBuildParticipant_MISSING_LOCATION_CONTENTS;
    public static String MavenBuildParticipant_MISSING_PROPERTY;
    /**
     * The MetronomeReporter_ fields are plain single keys like the rest. A key present in the
     * bundle but with no field here is simply not copied anywhere, so removing a field does not
     * require removing its key.
     */
    public static String MetronomeReporter_CALLS;
    public static String MetronomeReporter_METHOD;
    public static String MetronomeReporter_RETRIES;
    public static String MetronomeReporter_STATISTICS;
    public static String MetronomeReporter_TIME;
    public static String MetronomeReporter_TIME_AVG;
    public static String MetronomeReporter_TIME_ELAPSED;
    public static String MetronomeReporter_TIME_PERCENT;
    public static String MetronomeReporter_TIME_WORST;
    public static String MetronomeReporter_TOTAL_TIME;
    public static String MissingPropertyException_MISSING_PROPERTY;
    public static String MissingPropertyException_MISSING_PROPERTY$explanation;
    public static String MissingPropertyException_MISSING_PROPERTY$useraction;
    public static String PropertyVariableHelper_CYCLE;
    public static String PropertyVariableHelper_CYCLE_DESCRIPTION;
    public static String PropertyVariableHelper_SUBSTITUTION;
    public static String PropertyVariableHelper_SUBSTITUTION_FOR_ELEMENT;
    public static String PropertyVariableHelper_HIDDEN_VALUE_REDACTED;
    public static String QuotedStringTokenizer_BACK_SLASH_CHARACTER;
    public static String QuotedStringTokenizer_DOUBLE_QUOTE_CHARACTER;
    public static String MsBuild_Compilation_Activity_Message;
    public static String MSBuildParticipant_ERROR_BUILD_ITEMS;
    public static String MsTest_Activity_Message;
    public static String MsTest_Activity_WithoutFile_Message;
    public static String NUnit_Activity_Message;
    public static String NUnit_Result_Log_File_Message;
    public static String MSTest_Result_Log_File_Message;
    public static String MSBuild_Compilation_Log_Message;
    public static String MSBuildParticipant_COMPILATION_SUCCESS;
    /**
     * Whitespace after the semicolon does not affect the field name that NLS matches against the
     * key.
     */
    public static String MSBuildParticipant_COMPILATION_FAILED;    
    public static String MSBuildParticipant_PUBLISHED_FILE;
    public static String UnitTestPostBuildParticipant_TESTS_SUCCESS;
    public static String UnitTestPostBuildParticipant_TESTS_FAILED;
    public static String BuildLoop_EXIT_JBE_WITH_NON_ZERO_RETURN_CODE;
    public static String BuildLoop_EXIT_JBE_WITH_NON_ZERO_RETURN_CODE$explanation;
    public static String BuildLoop_EXIT_JBE_WITH_NON_ZERO_RETURN_CODE$useraction;

    public static String BuildLoop_EXCEPTION_OPENING_LOG;
    public static String BuildLoop_EXCEPTION_OPENING_LOG$explanation;
    public static String BuildLoop_EXCEPTION_OPENING_LOG$useraction;
    public static String BuildEngineApplication_PASSWORD_FILE_CORRUPT;
    public static String BuildEngineApplication_ENGINE_BUNDLE_VERSION_PREFIX;
    public static String BuildEngineApplication_ENGINE_BUNDLE_VERSION_PREFIX2;
    
    // UDeployPostBuildParticipant
    public static String UDeployPostBuildParticipant_PERSONAL_BUILDS_DISABLED;
    /**
     * The UDeployPostBuildParticipant_ group uses single keys throughout, mostly in SUCCESS and
     * FAILURE pairs. Each member of a pair is its own key, and each must be present for both texts
     * to load.
     */
    public static String UDeployPostBuildParticipant_VALIDATE_SUCCESS;
    public static String UDeployPostBuildParticipant_VALIDATE_FAILURE;
    public static String UDeployPostBuildParticipant_DISABLED;
    public static String UDeployPostBuildParticipant_TRIGGER_POLICY_ABORTED_DUE_TO_ERROR;
    public static String UDeployPostBuildParticipant_TRIGGER_POLICY_ABORTED_DUE_TO_WARNING;
    public static String UDeployPostBuildParticipant_ABORTED_DUE_TO_INCOMPLETE_ACTIVITIES;
    public static String UDeployPostBuildParticipant_INCOMPLETE_ACTIVITY;
    public static String UDeployPostBuildParticipant_PUBLISH_SUCCESS;
    public static String UDeployPostBuildParticipant_PUBLISH_FAILURE;
    public static String UDeployPostBuildParticipant_SERVER_URI_INVALID_URI_SYNTAX;
    public static String UDeployPostBuildParticipant_READ_PASSWORD_FILE_SUCCESS;
    public static String UDeployPostBuildParticipant_READ_PASSWORD_FILE_FAILURE;
    public static String UDeployPostBuildParticipant_READ_PASSWORD_FILE_NOT_FOUND;
    public static String UDeployPostBuildParticipant_READ_PASSWORD_FILE_INVALID;
    public static String UDeployPostBuildParticipant_READ_PASSWORD_FILE_ERROR;
    public static String UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS;
    public static String UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_FAILURE;
    public static String UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS;
    public static String UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_FAILURE;
    public static String UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_LABEL;
    public static String UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS;
    public static String UDeployPostBuildParticipant_ADD_VERSION_FILES_FAILURE;
    public static String UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS;
    public static String UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_FAILURE;
    /**
     * Keys that sound alike, such as SET_VERSION_PROPERTY_INVALID_SYNTAX here and
     * ADD_VERSION_LINK_INVALID_SYNTAX below, are distinct fields with distinct keys. Neither falls
     * back to the other's text when one is missing.
     */
    public static String UDeployPostBuildParticipant_SET_VERSION_PROPERTY_INVALID_SYNTAX;
    public static String UDeployPostBuildParticipant_CREATE_PROPERTY_DEFINITIONS_SUCCESS;
    public static String UDeployPostBuildParticipant_CREATE_PROPERTY_DEFINITION_FAILURE;
    public static String UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS;
    public static String UDeployPostBuildParticipant_ADD_VERSION_LINK_FAILURE;
    public static String UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR;
    public static String UDeployPostBuildParticipant_ADD_VERSION_LINK_INVALID_SYNTAX;
    public static String UDeployPostBuildParticipant_ADD_VERSION_LINK_INVALID_URI_SYNTAX;
    public static String UDeployPostBuildParticipant_REQUEST_APPLICATION_PROCESS_SUCCESS;
    public static String UDeployPostBuildParticipant_REQUEST_APPLICATION_PROCESS_FAILURE;
    public static String UDeployPostBuildParticipant_PROCESS_SUCCESS;
    /**
     * This is the last field NLS fills. All of these assignments happen during class
     * initialization, which the JVM finishes before any thread can read one of these static
     * fields, so no reader sees a field before its text is loaded.
     */
    public static String UDeployPostBuildParticipant_PROCESS_FAILURE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    /**
     * The private constructor stops code outside this class from creating instances, so the
     * messages are reached only through the static fields.
     */
    private Messages() {
    }
}
