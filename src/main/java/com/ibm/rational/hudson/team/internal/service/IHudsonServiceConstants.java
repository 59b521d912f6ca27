/*
 * String constants a Hudson or Jenkins connector uses to build REST URLs and to read the XML those
 * servers return or accept. HTTP holds path parts and query suffixes, XML holds element and
 * attribute names, and Hudson holds keys and header names. The tree query arguments use the
 * servers' remote API syntax, where name[...] picks which fields of nested objects come back,
 * keeping responses small. BuildEngineType tells the two server kinds apart.
 */
package com.ibm.rational.hudson.team.internal.service;

@SuppressWarnings("nls")
public interface IHudsonServiceConstants {

	//HTTP
	public static final String HTTP_API_XML_SUFFIX = "/api/xml";

	/**
	 * Suffix for a job's configuration document, as opposed to /api/xml for its remote API view.
	 */
	public static final String HTTP_CONFIG_XML_SUFFIX = "/config.xml";

	public static final String HTTP_BUILD_PART = "/build";

	/**
	 * Endpoint for triggering a job that takes parameters; HTTP_BUILD_PART triggers one without.
	 */
	public static final String HTTP_BUILD_WITH_PARAM_PART = "/buildWithParameters";

	/**
	 * Ends with a slash, unlike the other suffixes, so nothing further is appended after it
	 * without a separator.
	 */
	public static final String HTTP_CONSOLE_TEXT_PART = "/consoleText/";

	/**
	 * Has slashes on both sides, so base + "/job/" + name gives a job path; for jobs inside
	 * folders it repeats, as in "/job/a/job/b".
	 */
	public static final String HTTP_JOB_PART = "/job/";

	public static final String HTTP_METHOD_HEAD = "HEAD";

	public static final String HTTP_METHOD_GET = "GET";

	public static final String HTTP_METHOD_POST = "POST";

	public static final String HTTP_LAST_BUILD = "lastBuild";

	public static final String HTTP_DELIMITER = "/";

	/**
	 * Requests only nodeDescription, which keeps a reachability check cheap.
	 */
	public static final String HTTP_PING_QUERY_ARGS = "?tree=nodeDescription";

	/**
	 * Fetches just the building flag and result of a build, enough to tell whether it is still
	 * running and how it ended.
	 */
	public static final String HTTP_BUILD_RUNNING_QUERY_ARGS = "?tree=building,result";

	/**
	 * The jobs[...] block nests 11 times, so jobs in folders are listed down to 11 levels and
	 * deeper ones are not returned. Each level asks for name, displayName, url and buildable, plus
	 * the scm type, buildType and buildDefinition. When editing, the final run of 12 closing
	 * brackets (1 for the last scm, 11 for jobs) must stay balanced.
	 */
	public static final String HTTP_JOB_QUERY_ARGS = "?tree=jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition],"
			+ "jobs[name,displayName,url,buildable,"
			+ "scm[type,buildType,buildDefinition]]]]]]]]]]]]";

	/**
	 * Asks only for the names and types of a job's parameter definitions.
	 */
	public static final String HTTP_JOB_PARAMS_QUERY_ARGS = "?tree=property[parameterDefinitions[name,type]]";

	/**
	 * Returns build numbers with their parameter name/value pairs together with the queued item,
	 * so a triggered build can be found whether it has started or is still waiting.
	 */
	public static final String HTTP_BUILDS_AND_QUEUED_ITEMS_QUERY_ARGS = "?tree=builds[number,actions[parameters[name,value]]],queueItem[id,params]";

	public static final String HTTP_BUILDS_QUERY_ARGS = "?tree=builds[number,actions[name,value]]";

	/**
	 * delay=0 asks the server to queue the build without waiting out its quiet period.
	 */
	public static final String HTTP_NO_WAIT_BUILD_QUERY_ARGS = "?delay=0";

	/**
	 * Path of the CSRF crumb issuer; HTTP_CRUMB_QUERY_ARGS asks it for the crumb and the request
	 * field name to send it under.
	 */
	public static final String HTTP_CRUMB_ISSUER = "/crumbIssuer";
	
	public static final String HTTP_CRUMB_QUERY_ARGS = "?tree=crumb,crumbRequestField";

	/**
	 * Header names that identify which engine answered; BuildEngineType has one value for each.
	 */
	public static final String HEADER_X_HUDSON = "X-Hudson";

	public static final String HEADER_X_JENKINS = "X-Jenkins";

	public static final String HTML_PRE_TAG_BEGIN = "<pre>";

	public static final String HTML_PRE_TAG_END = "</pre>";

	// XML
	public static final String XML_BUILD = "build";

	public static final String XML_NUMBER = "number";

	public static final String XML_ACTION = "action";

	public static final String XML_BUILDING = "building";

	public static final String XML_JOB = "job";

	public static final String XML_NAME = "name";

	public static final String XML_DISPLAY_NAME = "displayName";

	public static final String XML_BUILDABLE = "buildable";

	public static final String XML_URL = "url";

	public static final String XML_SCM = "scm";

	/**
	 * Has the same value, "type", as XML_TYPE below; they are separate names for the scm and
	 * parameter contexts.
	 */
	public static final String XML_SCM_TYPE = "type";

	public static final String XML_SCM_TYPE_VALUE = "com.ibm.team.build.internal.hjplugin.RTCScm";

	public static final String XML_SCM_BUILD_TYPE = "buildType";

	public static final String XML_SCM_BUILD_TYPE_DEFINITION_VALUE = "buildDefinition";

	public static final String XML_SCM_BUILD_DEFINITION = "buildDefinition";

	public static final String XML_NEXT_BUILD_NUMBER = "nextBuildNumber";

	public static final String XML_PARAMETER_DEFINITION = "parameterDefinition";

	public static final String XML_TYPE = "type";
	
	public static final String XML_RESULT = "result";
	
	/**
	 * Build result names as the build API reports them, read from the result field.
	 */
	public static final String XML_RESULT_SUCCESS = "SUCCESS";
	
	public static final String XML_RESULT_UNSTABLE = "UNSTABLE";
	
	public static final String XML_RESULT_ABORTED = "ABORTED";

	/**
	 * Fully qualified form of the parameter type whose short form is
	 * XML_TYPE_STRING_PARAMETER_DEFINITION; the two must name the same type.
	 */
	public static final String XML_STRING_PARAMETER_DEFINITION = "hudson.model.StringParameterDefinition";

	public static final String XML_TYPE_STRING_PARAMETER_DEFINITION = "StringParameterDefinition";

	public static final String XML_RTC_BUILD_UUID = "buildResultUUID";

	public static final String XML_PARAMETER_DEFINITIONS = "parameterDefinitions";

	public static final String XML_DESCRIPTION = "description";

	public static final String XML_DEFAULT_VALUE = "defaultValue";

	public static final String XML_LAST_COMPLETED_BUILD_NUMBER = "lastCompletedBuild";

	public static final String XML_QUEUED = "queueItem";

	public static final String XML_PARAMETER = "parameter";

	public static final String XML_PARAMS = "params";

	public static final String XML_VALUE = "value";

	public static final String XML_ORIGINAL_VALUE = "originalValue";

	public static final String XML_CLASS = "class";

	public static final String XML_PROJECT_PROPERTIES = "project-properties";

	public static final String XML_ENTRY = "entry";

	public static final String XML_STRING = "string";

	public static final String XML_PARAMETERS_DEFINITION_PROPERTIES = "parametersDefinitionProperties";

	public static final String XML_COPY_WRITE_LIST_PROPERTY = "copy-write-list-property";

	/**
	 * Class attribute values as they appear in a job's config.xml.
	 */
	public static final String XML_HUDSON_UTIL_COPYONWRITELIST = "hudson.util.CopyOnWriteList";

	public static final String XML_PROPERTY_OVERRIDDEN = "propertyOverridden";
	
	public static final String XML_FALSE = "false";

	public static final String XML_HUDSON_MODEL_PARAMETERSDEFINITIONPROPERTY = "hudson.model.ParametersDefinitionProperty";

	public static final String XML_PROPERTIES = "properties";
	
	public static final String XML_CRUMB = "crumb";
	
	public static final String XML_CRUMB_REQUEST_FIELD = "crumbRequestField";
	
	public static final String XML_EXECUTABLE = "executable";

	// Hudson
	public static final String HUDSON_CONTRIBUTION_TYPE = "com.ibm.rational.connector.hudson";

	public static final String HUDSON_JOB_NAME = "jobName";

	public static final String HUDSON_BUILD_NUMBER = "buildNumber";

	public static final String HUDSON_QUEUE_XML = "queueXML";

	/**
	 * Name of the Location response header; Jenkins answers a build request with the URL of the
	 * queued item there.
	 */
	public static final String HUDSON_LOCATION = "Location";

	public static final String HUDSON_QUEUED = "queued";

	/**
	 * Distinguishes the two server kinds that share the constants above.
	 */
	public enum BuildEngineType {
		HUDSON, JENKINS
	}
}
