/*
 * Shared string constants for document generation. They cover the home folder name, request and
 * form parameter names, output and template format identifiers with their file extensions, URL and
 * path fragments, progress-data keys, cookie name prefixes, and message keys whose values equal
 * their names. RPE_ServletContextListener passes identical literals straight to
 * SGSMessages.getString and does not reference these constants.
 */
package com.ibm.team.integration.reporting.ui.rrdg.docgen;

public class RRDGConstants {

    /**
     * Folder name RPE_ServletContextListener appends to the web root or extracts from the war to
     * form the RPE home.
     */
    public static final String RPE_HOME_FOLDER = "rpe";

    /**
     * Form parameter names for the image size limits applied during generation.
     */
    public static final String RPE_DOCGEN_FORM_MAX_IMAGE_WIDTH = "maxImageWidth";

    public static final String RPE_DOCGEN_FORM_MAX_IMAGE_HEIGHT = "maxImageHeight";

    /**
     * Each output format identifier sits next to its file extension. For example, "word" pairs
     * with ".doc" and "pdf" with ".pdf".
     */
    public static final String RPE_OUTPUT_FORMAT_WORD = "word";

    public static final String RPE_OUTPUT_FORMAT_WORD_EXTENSION = ".doc";

    public static final String RPE_OUTPUT_FORMAT_PDF = "pdf";

    public static final String RPE_OUTPUT_FORMAT_PDF_EXTENSION = ".pdf";

    public static final String RPE_OUTPUT_FORMAT_HTML = "html";

    public static final String RPE_OUTPUT_FORMAT_HTML_EXTENSION = ".html";

    public static final String RPE_OUTPUT_FORMAT_XSLFO = "xslfo";

    public static final String RPE_OUTPUT_FORMAT_XSLFO_EXTENSION = ".xslfo";

    /**
     * The singular key names one template format, and the plural key names a collection of them.
     */
    public static final String RPE_TEMPLATE_FORMAT = "templateFormat";

    public static final String RPE_TEMPLATE_FORMATS = "templateFormats";

    /**
     * One of three template format values, along with "book" and "graph".
     */
    public static final String RPE_TEMPLATE_FORMAT_TABLE = "table";

    public static final String RPE_TEMPLATE_FORMAT_BOOK = "book";

    public static final String RPE_TEMPLATE_FORMAT_GRAPH = "graph";
    
    /**
     * Parameter naming the chosen output format, whose values are the RPE_OUTPUT_FORMAT_*
     * identifiers above.
     */
    public static final String RPE_DOCGEN_OUTPUT_FORMAT = "outputFormat";

    public static final String RPE_TEMPLATE_VARIABLES = "templateVariables";

    public static final String RPE_TEMPLATE_PATH = "templatePath";

    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";

    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Java escaping makes this value "file:" followed by a single backslash character.
     */
    public static final String RPE_URL_FILE_PREFIX_DOUBLE_BACKSLASH = "file:\\";

    public static final String RPE_URL_FILE_PREFIX_FORWARD_SLASH = "file:/";

    /**
     * A single backslash character once the Java escape is resolved.
     */
    public static final String RPE_URL_DOUBLE_BACKSLASH = "\\";

    public static final String RPE_URL_FORWARD_SLASH = "/";

    /**
     * Extensions for template, specification and schema definition files.
     */
    public static final String RPE_TEMPLATE_EXTENSION = ".dta";

    public static final String RPE_SPECIFICATION_EXTENSION = ".dsx";

    public static final String RPE_SCHEMA_DEFINITION_EXTENSION = ".xsd";

    /**
     * Names of temporary folders for templates and for generation output.
     */
    public static final String RPE_TEMPORARY_FOLDER_RPE_TEMPLATE = "rpe_template";

    public static final String RPE_TEMPORARY_FOLDER_RPE_DOCGEN = "rpe_docgen";

    /**
     * Keys for progress data and status. The status value "Completed" marks a finished run.
     */
    public static final String RPE_DOCGEN_PROGRESS_DATA = "docgenProgressData";

    public static final String RPE_DOCGEN_PROGRESS_STATUS = "docgenProgressStatus";

    public static final String RPE_DOCGEN_PROGRESS_COMPLETED = "Completed";

    /**
     * Literal marker text "<<tableRows>>".
     */
    public static final String RPE_DOCGEN_PROGRESS_TABLE_PLACEHOLDER = "<<tableRows>>";

    /**
     * Prefix for variable parameters. For example, a parameter named "var_title" carries a
     * variable called "title".
     */
    public static final String RPE_PARAM_VARIABLE_PREFIX = "var_";

    public static final String EMPTY_STRING = "";

    public static final String COLON = ":";

    public static final String UNDERSCORE = "_";

    /**
     * A system property key, not a separator. System.getProperty with this key returns the
     * platform line separator.
     */
    public static final String SYSTEM_LINE_SEPARATOR = "line.separator";

    /**
     * Cookie name prefixes for an access token and its secret. The secret prefix also begins with
     * the token prefix, so a plain prefix match on "access_token_" matches both.
     */
    public static final String JRS_COOKIE_ACCESS_TOKEN_STRING = "access_token_";

    public static final String JRS_COOKIE_ACCESS_TOKEN_SECRET_STRING = "access_token_secret_";

    /**
     * Message keys for SGSMessages lookups. Each value equals its constant name.
     */
    public static final String RPE_RRDG_LOG_TEMPLATE_FILE_PATH = "RPE_RRDG_LOG_TEMPLATE_FILE_PATH";

    public static final String RPE_RRDG_LOG_EXTRACT_TEMPLATE_TO_TEMP_LOCATION = "RPE_RRDG_LOG_EXTRACT_TEMPLATE_TO_TEMP_LOCATION";

    public static final String RPE_RRDG_LOG_TEMPLATE_FORMAT = "RPE_RRDG_LOG_TEMPLATE_FORMAT";

    public static final String RPE_RRDG_LOG_CREATING_TEMPLATE = "RPE_RRDG_LOG_CREATING_TEMPLATE";

    public static final String RPE_RRDG_LOG_TEMPLATE_CREATED_AT_PATH = "RPE_RRDG_LOG_TEMPLATE_CREATED_AT_PATH";

    public static final String RPE_RRDG_LOG_INITIATING_RPE_SPEC_EXPORT = "RPE_RRDG_LOG_INITIATING_RPE_SPEC_EXPORT";

    public static final String RPE_RRDG_LOG_CREAT_RPE_SPEC = "RPE_RRDG_LOG_CREAT_RPE_SPEC";

    public static final String RPE_RRDG_LOG_SPEC_BEING_CREATED = "RPE_RRDG_LOG_SPEC_BEING_CREATED";

    public static final String RPE_RRDG_LOG_SPEC_IS_CREATED = "RPE_RRDG_LOG_SPEC_IS_CREATED";

    public static final String RPE_RRDG_LOG_INIT_SPEC_DOWNLOAD_PROCESS = "RPE_RRDG_LOG_INIT_SPEC_DOWNLOAD_PROCESS";

    public static final String RPE_RRDG_LOG_DOCGEN_PROCESS_INIT = "RPE_RRDG_LOG_DOCGEN_PROCESS_INIT";

    public static final String RPE_RRDG_LOG_DOWNLOAD_DOCGEN_TEMP_FOLDER = "RPE_RRDG_LOG_DOWNLOAD_DOCGEN_TEMP_FOLDER";

    public static final String RPE_RRDG_LOG_DOWNLOAD_DOCGEN_TEMP_FILE_NAME = "RPE_RRDG_LOG_DOWNLOAD_DOCGEN_TEMP_FILE_NAME";
    
    public static final String RPE_RRDG_LOG_REMOVE_UNWANTED_FORMATS = "RPE_RRDG_LOG_REMOVE_UNWANTED_FORMATS";

    public static final String RPE_RRDG_LOG_SETTING_OUTPUT_PATH_FOR_FORMATS = "RPE_RRDG_LOG_SETTING_OUTPUT_PATH_FOR_FORMATS";
    
    public static final String RPE_RRDG_LOG_CONF_DATA_SOURCE = "RPE_RRDG_LOG_CONF_DATA_SOURCE";

    public static final String RPE_RRDG_LOG_CONF_VARIABLES = "RPE_RRDG_LOG_CONF_VARIABLES";
    
    public static final String RPE_RRDG_LOG_ACTUAL_DOCGEN_INITIATED = "RPE_RRDG_LOG_ACTUAL_DOCGEN_INITIATED";

    public static final String RPE_RRDG_LOG_DOCGEN_FINISHED = "RPE_RRDG_LOG_DOCGEN_FINISHED";

    /**
     * These keys match the ones RPE_ServletContextListener logs while resolving the home.
     */
    public static final String RPE_RRDG_LOG_INIT_RPE_HOME = "RPE_RRDG_LOG_INIT_RPE_HOME";

    public static final String RPE_RRDG_LOG_RPE_HOME_IS_NULL = "RPE_RRDG_LOG_RPE_HOME_IS_NULL";
    
    public static final String RPE_RRDG_LOG_EXTRACT_RPE_HOME = "RPE_RRDG_LOG_EXTRACT_RPE_HOME";
    
    public static final String RPE_RRDG_LOG_RPE_HOME_AFTER_EXTRACT_FROM_WAR = "RPE_RRDG_LOG_RPE_HOME_AFTER_EXTRACT_FROM_WAR";
    
    public static final String RPE_RRDG_LOG_FAILED_EXTRACT_RPE_HOME = "RPE_RRDG_LOG_FAILED_EXTRACT_RPE_HOME";
    
    public static final String RPE_RRDG_LOG_SETTING_RPE_HOME = "RPE_RRDG_LOG_SETTING_RPE_HOME";
    
    public static final String RPE_RRDG_LOG_INVALID_EXPRESSION_TYPE = "RPE_RRDG_LOG_INVALID_EXPRESSION_TYPE";
    
    public static final String RPE_RRDG_LOG_FILE_SEPERATOR = "RPE_RRDG_LOG_FILE_SEPERATOR";

    /**
     * Keys logged when the context listener starts up and shuts down.
     */
    public static final String RPE_RRDG_CONTEXT_LISTENER_INIT = "RPE_RRDG_CONTEXT_LISTENER_INIT";

    public static final String RPE_RRDG_CONTEXT_LISTENER_DESTROY = "RPE_RRDG_CONTEXT_LISTENER_DESTROY";
    
    /**
     * Parameter key for the identifier of one generation run.
     */
    public static final String RPE_DOCGEN_UNIQUE_ID = "docgenUniqueId";
    
    /**
     * A single-row HTML table with a fixed message about generation not having started. The "\t"
     * escapes become literal tabs, and the fragment contains no line breaks.
     */
    public static final String RPE_DOCGEN_NO_PROGRESS_DATA_HTML = "<table class=\"table table-striped1\" style=\"width:300px !important\">" + 
			"\t\t<tbody>" + 
			"\t\t\t<tr style=\"height:200px\">" + 
			"\t\t\t\t<td>No Document generation started yet!</td>" + 
			"\t\t\t</tr>" + 
			"\t\t</tbody>" + 
			"\t\t</table>"; 

}
