package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates the content for build.xml for the ant argument -f. It also contains
 * the code that generates the build.xml that contains the compile elements.
 * 
 */
public class ParentBuildXmlGenerator {

	/**
	 * tag: import
	 */
	private static final String IMPORT_ELEMENT = "import"; //$NON-NLS-1$

	/**
	 * tag: artifactFilePublisher
	 */
	private static final String ARTIFACT_FILE_PUBLISHER_ELEMENT = "artifactFilePublisher"; //$NON-NLS-1$

	/**
	 * value: com.ibm.team.build.ant.task.ArtifactFilePublisherTask
	 */
	private static final String ARTIFACT_FILE_PUBLISHER_TASK = "com.ibm.team.build.ant.task.ArtifactFilePublisherTask"; //$NON-NLS-1$

	/**
	 * name: team.enterprise.build.publishoutputs.dds
	 */
	private static final String TEAM_BUILD_PUBLISHOUTPUTS_DDS = "team.enterprise.build.publishoutputs.dds"; //$NON-NLS-1$

	/**
	 * value: deleteBuildMaps
	 */
	private static final String DELETE_BUILD_MAPS = "deleteBuildMaps"; //$NON-NLS-1$

	/**
	 * value: compile
	 */
	private static final String COMPILE = "compile"; //$NON-NLS-1$

	/**
	 * value: ${team.enterprise.scm.fetchDestination}/macrodefs.xml
	 */
	private static final String TEAMP_SCM_FETCH_DESTINATION_MACRODEFS_XML = "${team.enterprise.scm.fetchDestination}/macrodefs.xml"; //$NON-NLS-1$

	/**
	 * tag: restrict
	 */
	private static final String RESTRICT_ELEMENT = "restrict"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:buildableset
	 */
	private static final String ANTP_BUILDABLESET_ELEMENT = "antp:buildableset"; //$NON-NLS-1$
	private static final String ANTZ_BUILDABLESET_ELEMENT = "antz:buildableset"; //$NON-NLS-1$
	
	/**
	 * id: buildableFileSet
	 */
	private static final String BUILDABE_FILESET_ID = "buildableFileSet"; //$NON-NLS-1$

	/**
	 * value: ${team.enterprise.scm.fetchDestination}/buildableFiles.xml
	 */
	private static final String TEAMP_SCM_FETCH_DESTINATION_BUILDABLE_FILES_XML = "${team.enterprise.scm.fetchDestination}/buildableFiles.xml"; //$NON-NLS-1$

	/**
	 * buildableList
	 */
	private static final String BUILDABLE_LIST_ATTRIBUTE = "buildableList"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:langdefselector
	 */
	private static final String ANTZ_LANGDEFSELECTOR_ELEMENT = "antz:langdefselector"; //$NON-NLS-1$
	private static final String ANTP_LANGDEFSELECTOR_ELEMENT = "antp:langdefselector"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:compile
	 */
	private static final String ANTZ_COMPILE_ELEMENT = "antz:compile"; //$NON-NLS-1$
	private static final String ANTP_COMPILE_ELEMENT = "antp:compile"; //$NON-NLS-1$

	/**
	 * value: ${
	 */
	private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$

	/**
	 * value: }
	 */
	private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$

	/**
	 * value: ""
	 */
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

	/**
	 * attribute: failOnError
	 */
	private static final String FAIL_ON_ERROR_ATTRIBUTE = "failOnError"; //$NON-NLS-1$

	/**
	 * value: ${team.enterprise.build.dependency.previewBuild}
	 */
	private static final String TEAM_BUILD_DEPENDENCY_PREVIEW_BUILD_PROPERTY = "${team.enterprise.build.dependency.previewBuild}"; //$NON-NLS-1$

	private static final String START_BUILD_ACTIVITY_ELEMENT = "startBuildActivity"; //$NON-NLS-1$
	private static final String CLASSNAME_ATTRIBUTE = "classname"; //$NON-NLS-1$
	private static final String START_BUILD_ACTIVITY_TASK = "com.ibm.team.build.ant.task.StartBuildActivityTask"; //$NON-NLS-1$
	private static final String ANTP_NAMESPACE = "antlib:com.ibm.teamp.build.ant"; //$NON-NLS-1$
	private static final String ANTZ_NAMESPACE = "antlib:com.ibm.team.enterprise.zos.build.ant"; //$NON-NLS-1$
	
		
	/**
	 * Stored in a static field, so the value applies to every generated build file created
	 * afterwards until it is set again. A null or blank value emits no pre-build command.
	 */
	public static void setPRE_BUILD_COMMAND(String preBuildCommand) {
		PRE_BUILD_COMMAND = preBuildCommand;
 	}

	/**
	 * Static like the pre-build command; a null or blank value emits no post-build command.
	 */
	public static void setPOST_BUILD_COMMAND(String postBuildCommand) {
		POST_BUILD_COMMAND = postBuildCommand;
	}

	/**
	 * The empty default means no remote command is emitted until a setter provides one.
	 */
	private static String PRE_BUILD_COMMAND="";
	
	private static String POST_BUILD_COMMAND="";
 
	private static final String TEAM_BUILD_ANT_BUILD_ACTIVITY_ID = "team.enterprise.build.ant.buildActivityId"; //$NON-NLS-1$

	private static final String ACTIVITY_ID_PROPERTY_ATTRIBUTE = "activityIdProperty"; //$NON-NLS-1$

	private static final String FILE_ATTRIBUTE = "file"; //$NON-NLS-1$

	private static final String ENV_JAZZ_USER_PROPERTY = "${env.JAZZ_USER}"; //$NON-NLS-1$
	private static final String ENV_JAZZ_PASSWORD_FILE_PROPERTY = "${env.JAZZ_PASSWORD_FILE}"; //$NON-NLS-1$
 
	private static final String PARENT_ACTIVITY_ID_ATTRIBUTE = "parentActivityId"; //$NON-NLS-1$

	private static final String ANTP_SYSTEM_REF_VALUE = "SystemInstance"; //$NON-NLS-1$

	private static final String ANTP_SYSTEM_REF_ATTRIBUTE = "systemref"; //$NON-NLS-1$
	
	
	private static final String ANTP_COMMAND_ATTRIBUTE = "commandString"; //$NON-NLS-1$
	
	private static final String ANTP_REMOTE_COMMAND_ELEMENT = "antp:command"; //$NON-NLS-1$

	private static final int DEFAULT_BUFFER_SIZE = 4096;
	
	
	private static final String CERTIFICATE_FILE = "certificateFile"; //$NON-NLS-1$
	
	private static final String ELSE_ATTRIBUTE = "else"; //$NON-NLS-1$

	private static final String USE_SMART_CARD = "smartCard"; //$NON-NLS-1$

	private static final String AUTH_METHOD = "authenticationPolicy"; //$NON-NLS-1$

	private static final String AUTH_METHOD_CERTIFICATE ="CERTIFICATE_FILE_POLICY"; //$NON-NLS-1$
	private static final String AUTH_METHOD_SMARTCARD ="SMART_CARD_POLICY"; //$NON-NLS-1$
	private static final String AUTH_METHOD_REGISTRY ="REGISTRY_POLICY"; //$NON-NLS-1$
	private static final String AUTH_METHOD_USERID ="USERNAME_PASSWORD_POLICY"; //$NON-NLS-1$

	private static final String REGISTRY_AUTHENTICATION = "repositoriesFile"; //$NON-NLS-1$

	private static final String ISSET_TASK = "isset"; //$NON-NLS-1$

	private static final String CONDITION_TASK = "condition"; //$NON-NLS-1$

	private static final String AVAILABLE_TASK = "available"; //$NON-NLS-1$

	private static final String TRY_ELEMENT = "ac:try"; //$NON-NLS-1$
	private static final String TRYCATCH_ELEMENT = "ac:trycatch"; //$NON-NLS-1$
	private static final String CATCH_ELEMENT = "ac:catch"; //$NON-NLS-1$
	private static final String FINALLY_ELEMENT = "ac:finally"; //$NON-NLS-1$
	private static final String SWITCH_ELEMENT = "ac:switch"; //$NON-NLS-1$
	private static final String CASE_ELEMENT = "ac:case"; //$NON-NLS-1$
	private static final String DEFAULT_ELEMENT = "ac:default"; //$NON-NLS-1$
	private static final String ANTFETCH_ELEMENT = "ac:antfetch"; //$NON-NLS-1$


	private static final String PROPERTY_ATTRIBUTE = "property"; //$NON-NLS-1$
	private static final String REFERENCE_ATTRIBUTE = "reference"; //$NON-NLS-1$

	private static final String FAIL_TASK = "fail"; //$NON-NLS-1$

	private static final String MESSAGE_ATTRIBUTE = "message"; //$NON-NLS-1$

	private static final String TEAM_ENTERPRISE_BUILD_TOOLKIT_CAPABILITIES_AVAILABLE = "team.enterprise.build.toolkit.capabilitiesAvailable"; //$NON-NLS-1$

	private static final String UNLESS_ATTRIBUTE = "unless"; //$NON-NLS-1$
	
	private static final String EXCEPTION_PROPERTY ="team.enterprise.build.ant.exception"; //$NON-NLS-1$
	private static final String EXCEPTION_REFID = "team.enterprise.build.ant.exceptionRefid"; //$NON-NLS-1$
	
	private static final String FILE_EXCEPTION_PROPERTY = "com.ibm.team.filesystem.client.FileSystemStatusException"; //$NON-NLS-1$
	private static final String FILE_EXCEPTION_REFID = "com.ibm.team.filesystem.client.FileSystemStatusExceptionRefid"; //$NON-NLS-1$
	private static final String ANT_CONTRIB_THROW_ELEMENT = "ac:throw"; //$NON-NLS-1$
	private static final String REFID_ATTRIBUTE = "refid"; //$NON-NLS-1$

	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	private static final String COMPILE_ERROR_OCCURRED = ".compileErrorOccurred"; //$NON-NLS-1$

	private static final String SLASH = "/"; //$NON-NLS-1$	
	
	private static final String ANT_ELEMENT = "ant"; //$NON-NLS-1$
			
	private static final String ANTFILE_ATTRIBUTE = "antfile"; //$NON-NLS-1$

	private static final String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$

	private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$

	private static final String AUTO_COMPLETE_ATTRIBUTE = "autoComplete"; //$NON-NLS-1$

	private static final String BUILD_RESULT_UUID_ATTRIBUTE = "buildResultUUID"; //$NON-NLS-1$

	private static final String USER_ID_PROPERTY = "${userId}"; //$NON-NLS-1$

	private static final String PASSWORD_FILE_PROPERTY = "${passwordFile}"; //$NON-NLS-1$

	private static final String REPOSITORY_ADDRESS_PROPERTY = "${repositoryAddress}"; //$NON-NLS-1$

	private static final String BUILD_RESULT_UUID_PROPERTY = "${buildResultUUID}"; //$NON-NLS-1$

	private static final String FAOPERATION_LIST_XML = "${team.enterprise.scm.fetchDestination}/FAOperationList.xml"; //$NON-NLS-1$

	private static final String DELETE_DESTINATION_BEFORE_FETCH_PROPERTY = "${team.enterprise.scm.deleteDestinationBeforeFetch}"; //$NON-NLS-1$

	private static final String FETCH_DESTINATION_PROPERTY = "${team.enterprise.scm.fetchDestination}"; //$NON-NLS-1$

	private static final String DATASET_PREFIX_PROPERTY = "${team.enterprise.scm.resourcePrefix}"; //$NON-NLS-1$

	private static final String WORKSPACE_UUID_PROPERTY = "${team.enterprise.scm.workspaceUUID}"; //$NON-NLS-1$

	private static final String WORKSPACE_UUID_ATTRIBUTE = "workspaceUUID"; //$NON-NLS-1$
	private static final String REPOSITORY_ADDRESS_ATTRIBUTE = "repositoryAddress"; //$NON-NLS-1$
	private static final String USER_ID = "userId"; //$NON-NLS-1$
	private static final String PASSWORD_FILE = "passwordFile"; //$NON-NLS-1$	

	/**
	 * attribute: preview
	 */
	private static final String PREVIEW_ATTRIBUTE = "preview"; //$NON-NLS-1$

	/**
	 * attribute: prefix
	 */
	private static final String PREFIX_ATTRIBUTE = "prefix"; //$NON-NLS-1$

	/**
	 * attribute: operationList
	 */
	private static final String OPERATION_LIST_ATTRIBUTE = "operationList"; //$NON-NLS-1$

	/**
	 * attribute: loadDir
	 */
	private static final String LOAD_DIR_ATTRIBUTE = "loadDir"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:loadfiles
	 */
	private static final String ANTP_LOADFILES_ELEMENT = "antp:loadfiles"; //$NON-NLS-1$
	private static final String ANTZ_LOADFILES_ELEMENT = "antz:loadfiles"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:simulationregistry
	 */
	private static final String ANTP_SIMULATION_REGISTRY_ELEMENT = "antp:simulationregistry"; //$NON-NLS-1$
	private static final String ANTZ_SIMULATION_REGISTRY_ELEMENT = "antz:simulationregistry"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:loadreport
	 */
	private static final String ANTP_LOAD_REPORT_ELEMENT = "antp:loadreport"; //$NON-NLS-1$
	private static final String ANTZ_LOAD_REPORT_ELEMENT = "antz:loadreport"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:buildreport
	 */
	private static final String ANTP_BUILD_REPORT_ELEMENT = "antp:buildreport"; //$NON-NLS-1$
	private static final String ANTZ_BUILD_REPORT_ELEMENT = "antz:buildreport"; //$NON-NLS-1$

	/**
	 * value: build
	 */
	private static final String BUILD = "build"; //$NON-NLS-1$

	/**
	 * value: fetch
	 */
	private static final String FETCH = "fetch"; //$NON-NLS-1$

	/**
	 * value: fetch,build
	 */
	private static final String FETCH_BUILD = "fetch,build"; //$NON-NLS-1$

	/**
	 * tag: target
	 */
	private static final String TARGET_ELEMENT = "target"; //$NON-NLS-1$

	/**
	 * tag: antz/antp:init
	 */
	private static final String ANTZ_INIT_ELEMENT = "antz:init"; //$NON-NLS-1$
	private static final String ANTP_INIT_ELEMENT = "antp:init"; //$NON-NLS-1$
	
	
	
	/**
	 * attribute: depends
	 */
	private static final String DEPENDS_ATTRIBUTE = "depends"; //$NON-NLS-1$

	/**
	 * value: all
	 */
	private static final String ALL = "all"; //$NON-NLS-1$

	/**
	 * tag: project
	 */
	private static final String PROJECT_ELEMENT = "project"; //$NON-NLS-1$

	/**
	 * tag: description
	 */
	private static final String DESCRIPTION_ELEMENT = "description"; //$NON-NLS-1$

	/**
	 * attribute: description
	 */
	private static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$

	/**
	 * tag: property
	 */
	private static final String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$

	/**
	 * attribute: environment
	 */
	private static final String ENVIRONMENT_ATTRIBUTE = "environment"; //$NON-NLS-1$

	/**
	 * value: env
	 */
	private static final String ENV = "env"; //$NON-NLS-1$

	/**
	 * tag: taskdef
	 */
	private static final String TASKDEF_ELEMENT = "taskdef"; //$NON-NLS-1$

	/**
	 * attribute: name
	 */
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	/**
	 * value: xmlns:rsel
	 */
	private static final String XMLNS_RSEL = "xmlns:rsel"; //$NON-NLS-1$

	/**
	 * value: antlib:org.apache.tools.ant.types.resources.selectors
	 */
	private static final String ANT_SELECTORS_NAMESPACE = "antlib:org.apache.tools.ant.types.resources.selectors"; //$NON-NLS-1$

	/**
	 * value: xmlns:ac
	 */
	private static final String XMLNS_ANT_CONTRIB = "xmlns:ac"; //$NON-NLS-1$

	/**
	 * value: antlib:net.sf.antcontrib
	 */
	private static final String ANT_CONTRIB_NAMESPACE = "antlib:net.sf.antcontrib"; //$NON-NLS-1$

	/**
	 * value: xmlns:antp
	 */
	private static final String XMLNS_ANTP = "xmlns:antp"; //$NON-NLS-1$
	private static final String XMLNS_ANTZ = "xmlns:antz"; //$NON-NLS-1$
	
	/**
	 * attribute: default
	 */
	private static final String DEFAULT_ATTRIBUTE = "default"; //$NON-NLS-1$

	/**
	 * value: UTF-8
	 */
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * value: {http://xml.apache.org/xalan}indent-amount
	 */
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$

	/**
	 * value: yes
	 */
	private static final String YES = "yes"; //$NON-NLS-1$

	/**
	 * value: 3
	 */
	private static final String THREE = "3"; //$NON-NLS-1$

	private static final String DELETE_METADATA_ATTRIBUTE = "deleteMetadata"; //$NON-NLS-1$
	
	private static final String ANTP_DELETE_BUILD_MAP_ELEMENT = "antp:deleteBuildMaps"; //$NON-NLS-1$
	private static final String ANTZ_DELETE_BUILD_MAP_ELEMENT = "antz:deleteBuildMaps"; //$NON-NLS-1$

	/**
	 * returns a string that contains the parent xml content
	 * 
	 * @param buildFile
	 * @param buildTarget
	 * @param isPreviewBuild
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @return the parent xml content
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerConfigurationException
	 * @throws ParserConfigurationException
	 * @throws UnsupportedEncodingException
	 */
	public static String getXmlString(String buildFile, String buildTarget,
			boolean isPreviewBuild, IProcessAreaHandle areaHandle,
			IRepositoryItemService itemService,
			Platform platform, String preBuildFile, String postBuildFile,
			boolean alwaysRunPostBuildFile,
			String preBuildPropReturns, 
			String postBuildPropReturns, 
			boolean addOldToolkitChecking,
			boolean isSimulationBuild, boolean isLogLoading, boolean isLoadUpFront) 
				throws TransformerConfigurationException,
					TransformerFactoryConfigurationError, TransformerException,
					UnsupportedEncodingException, ParserConfigurationException {
		Document document = createParentBuildXml(buildFile, buildTarget, isPreviewBuild, areaHandle, itemService, 
				platform, preBuildFile, postBuildFile, alwaysRunPostBuildFile, preBuildPropReturns, postBuildPropReturns, addOldToolkitChecking, isSimulationBuild, isLogLoading, isLoadUpFront);

		// This is only the initial capacity; the stream grows for larger documents.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
				DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);
		transform(result, document);
		// The transformer writes UTF-8 by default, so decoding with the same charset keeps
		// non-ASCII localized messages intact.
		return outputStream.toString(UTF_8);
	}

	public static String getXmlString(String buildFile, String buildTarget, boolean isPreviewBuild, IProcessAreaHandle areaHandle, 
			IRepositoryItemService itemService,
			Platform platform, String preBuildFile, String postBuildFile, boolean alwaysRunPostBuildFile, String preBuildPropReturns, String postBuildPropReturns, boolean addOldToolkitChecking, boolean isSimulationBuild) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// isLogLoading and isLoadUpFront default to false. Fetch then emits a plain activity and
		// loadfiles, and no load report is written.
		return getXmlString(buildFile, buildTarget, isPreviewBuild, areaHandle, itemService, 
				platform, preBuildFile, postBuildFile, alwaysRunPostBuildFile, preBuildPropReturns, postBuildPropReturns, addOldToolkitChecking, isSimulationBuild, false, false);
	}
 
	/**
	 * Saves the Parent Build Xml to the given outfile
	 * @param outFile
	 * @param buildFile
	 * @param buildTarget
	 * @param isPreviewBuild
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerConfigurationException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static void saveXml(File outFile, String buildFile, String buildTarget,
			boolean isPreviewBuild, IProcessAreaHandle areaHandle, 
			IRepositoryItemService itemService,
			Platform platform, 
			String preBuildFile, 
			String postBuildFile, 
			boolean alwaysRunPostBuildFile, 
			String preBuildPropReturns, 
			String postBuildPropReturns, 
			boolean addOldToolkitChecking,
			boolean isSimulationBuild, boolean isLogLoading, boolean isLoadUpFront) throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException, IOException {

		String content = getXmlString(buildFile, buildTarget, isPreviewBuild,
				areaHandle, itemService, platform, preBuildFile, postBuildFile,
				alwaysRunPostBuildFile, preBuildPropReturns, postBuildPropReturns, addOldToolkitChecking, isSimulationBuild, isLogLoading, isLoadUpFront);
		
		saveContent2File(content, outFile);
	}
	
	/**
	 * Saves the Parent Build Xml to the given outfile
	 * @param outFile
	 * @param buildFile
	 * @param buildTarget
	 * @param isPreviewBuild
	 * @param areaHandle
	 * @param itemService
	 * @param platform
	 * @param preBuildFile
	 * @param postBuildFile
	 * @param alwaysRunPostBuildFile
	 * @param preBuildPropReturns
	 * @param postBuildPropReturns
	 * @param addOldToolkitChecking
	 * @param isSimulationBuild
	 * @throws TransformerConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static void saveXml(File outFile, String buildFile,
			String buildTarget, boolean isPreviewBuild,
			IProcessAreaHandle areaHandle, IRepositoryItemService itemService,
			Platform platform, String preBuildFile, String postBuildFile,
			boolean alwaysRunPostBuildFile, String preBuildPropReturns,
			String postBuildPropReturns, boolean addOldToolkitChecking,
			boolean isSimulationBuild) throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException,
			ParserConfigurationException, IOException {
		// Uses the same false defaults for isLogLoading and isLoadUpFront as the shorter
		// getXmlString overload.
		saveXml(outFile, buildFile, buildTarget, isPreviewBuild, areaHandle, 
				itemService, platform, preBuildFile, postBuildFile, 
				alwaysRunPostBuildFile, preBuildPropReturns, postBuildPropReturns, addOldToolkitChecking, isSimulationBuild, false, false);
	}
	
	/**
	 * returns a string that contains the xml content
	 * 
	 * @param langDefs
	 * @param failOnError
	 * @param isPreviewBuild
	 * @param isPersonalBuild
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @return xml
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerConfigurationException
	 * @throws ParserConfigurationException
	 * @throws UnsupportedEncodingException
	 */
	public static String getGeneratedXmlString(List<String> langDefs,
			boolean failOnError, boolean isPreviewBuild,
			boolean isPersonalBuild, IProcessAreaHandle areaHandle, IRepositoryItemService itemService,
			Platform platform)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException,
			UnsupportedEncodingException, ParserConfigurationException {
		Document document = createGeneratedBuildXml(langDefs, failOnError,
				isPreviewBuild, isPersonalBuild, areaHandle, itemService, platform);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
				DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);
		transform(result, document);
		return outputStream.toString(UTF_8);
	}

	/**
	 * Saves the Xml to the given outfile
	 * @param outFile file to save the generated Xml into
	 * @param langDefs a list of fully qualified langdefset definition names
	 * @param failOnError build toolkit build domain property value for failOnError
	 * @param isPreviewBuild true to perform a preview build
	 * @param isPersonalBuild true to perform a personal build
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @param platform
	 * @throws TransformerConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static void saveGeneratedXml(File outFile, List<String> langDefs,
			boolean failOnError, boolean isPreviewBuild,
			boolean isPersonalBuild, IProcessAreaHandle areaHandle, IRepositoryItemService itemService,
			Platform platform) 
			throws TransformerConfigurationException, 
			TransformerFactoryConfigurationError, TransformerException, 
			ParserConfigurationException, IOException {

		String content = getGeneratedXmlString(langDefs, failOnError, 
				isPreviewBuild, isPersonalBuild, areaHandle, itemService, platform);
		
		saveContent2File(content, outFile);
	}
	
	private static void saveContent2File(String content, File file)
		throws IOException {
		
		File parentDirectory = file.getParentFile();
		// The parent is null for a bare file name. If the directory cannot be created, the
		// FileOutputStream below throws FileNotFoundException.
		if (parentDirectory != null && ! parentDirectory.exists()) {
			parentDirectory.mkdirs();
		}
		
		// Overwrites any existing file. The content is written as UTF-8 to match the encoding of
		// the transformed string.
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), UTF_8);
		BufferedWriter bw = new BufferedWriter(osw);
		bw.write(content);
		bw.flush();
		bw.close();		
	}

	/**
	 * creates a root document for the parent build.xml file to be created
	 * 
	 * @param buildFile
	 * @param buildTarget
	 * @param isPreviewBuild
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @return document
	 * @throws ParserConfigurationException
	 */
	protected static Document createParentBuildXml(String buildFile,
			String buildTarget, boolean isPreviewBuild, 
			IProcessAreaHandle areaHandle, IRepositoryItemService itemService,
			Platform platform, String preBuildFile, String postBuildFile,
			boolean alwaysRunPostBuildFile, String preBuildPropReturns,
			String postBuildPropReturns, boolean addOldToolkitChecking, boolean isSimulationBuild, boolean isLogLoading, boolean isLoadUpFront)
			throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed for the createElementNS calls that build the namespaced antp/antz and ac
		// elements.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		// The project name and description come from message keys localized for the given process
		// area.
		doc.appendChild(getParentBuildXmlProjectElement(doc, buildFile,
				buildTarget, Messages.getProcessAreaString("ParentBuildXmlGenerator_MAIN_BUILD", areaHandle, itemService), //$NON-NLS-1$
				Messages.getProcessAreaString("ParentBuildXmlGenerator_MAIN_BUILD_FILE", areaHandle, itemService), //$NON-NLS-1$
				isPreviewBuild,
				areaHandle, itemService, platform, preBuildFile, postBuildFile,
				alwaysRunPostBuildFile, preBuildPropReturns, postBuildPropReturns, addOldToolkitChecking, isSimulationBuild, isLogLoading, isLoadUpFront));
		return doc;
	}

	/**
	 * creates a root document for the generated build.xml file to be created
	 * 
	 * @param langDefs
	 * @param failOnError
	 * @param isPreviewBuild
	 * @param areaHandle the process area handle
	 * @param isPersonalBuild
	 * @param itemService the repository item service, used to get correct locale
	 * @return document
	 * @throws ParserConfigurationException
	 */
	private static Document createGeneratedBuildXml(List<String> langDefs,
			boolean failOnError, boolean isPreviewBuild,
			boolean isPersonalBuild, IProcessAreaHandle areaHandle, IRepositoryItemService itemService, Platform platform)
			throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		doc.appendChild(getGeneratedBuildXmlProjectElement(doc,
				Messages.getProcessAreaString("ParentBuildXmlGenerator_RTCZ_BUILD", areaHandle, itemService), //$NON-NLS-1$
				Messages.getProcessAreaString("ParentBuildXmlGenerator_RTCZ_BUILD_FILE", areaHandle, itemService), //$NON-NLS-1$
				langDefs, failOnError, isPreviewBuild, isPersonalBuild, areaHandle, itemService, platform));
		return doc;
	}

	private static void transform(Result result, Document document)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {
		Source source = new DOMSource(document);
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, YES);
		// This output key is namespaced. A transformer that does not recognise it may ignore it,
		// which changes only the indent width.
		transformer.setOutputProperty(INDENT_AMOUNT, THREE);
		transformer.transform(source, result);
	}

	/**
	 * creates a project element for the parent build.xml file with specified
	 * attributes
	 * 
	 * @param doc
	 * @param buildFile
	 * @param buildTarget
	 * @param name
	 * @param description
	 * @param isPreviewBuild
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @return element
	 */
	private static Element getParentBuildXmlProjectElement(Document doc,
			String buildFile, String buildTarget, String name,
			String description, boolean isPreviewBuild,
			IProcessAreaHandle areaHandle, 
			IRepositoryItemService itemService,
			Platform platform, String preBuildFile, String postBuildFile,
			boolean alwaysRunPostBuildFile, String preBuildPropReturns,
			String postBuildPropReturns, boolean addOldToolkitChecking, boolean isSimulationBuild, boolean isLogLoading, boolean isLoadUpFront) {
		
		// The project's default target is "all", so running the file without a target runs fetch
		// and then build.
		Element project = getProjectElement(doc, name, description, platform);

		// Must stay ahead of the conditions below. They test env.* properties, which exist only
		// after this task imports the environment, and Ant runs top-level tasks in document order.
		Element property = doc.createElement(PROPERTY_ELEMENT);
		property.setAttribute(ENVIRONMENT_ATTRIBUTE, ENV);
		project.appendChild(property);

		Element propertyElement;
		

		propertyElement = doc.createElement(PROPERTY_ELEMENT);
		project.appendChild(formPropertyElementWithDefault(doc,
				USER_ID, "env.JAZZ_USER", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.appendChild(formPropertyElementWithDefault(doc, PASSWORD_FILE,
				"env.JAZZ_PASSWORD_FILE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.appendChild(formPropertyElementWithDefault(doc,
				CERTIFICATE_FILE, "env.JAZZ_CERTIFICATE_FILE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.appendChild(formPropertyElementWithDefault(doc, USE_SMART_CARD, "env.JAZZ_USE_SMART_CARD", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The default "UNKNOWN" matches none of the ac:case values. Without JAZZ_AUTH_METHOD,
		// every startBuildActivity therefore falls through to the username and password form.
		project.appendChild(formPropertyElementWithDefault(doc, AUTH_METHOD, "env.JAZZ_AUTH_METHOD", "UNKNOWN")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.appendChild(formPropertyElementWithDefault(doc,
				REGISTRY_AUTHENTICATION, "env.JAZZ_REGISTRY", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Element taskdef = doc.createElement(TASKDEF_ELEMENT);
		taskdef.setAttribute(NAME_ATTRIBUTE, START_BUILD_ACTIVITY_ELEMENT);
		taskdef.setAttribute(CLASSNAME_ATTRIBUTE, START_BUILD_ACTIVITY_TASK);
		project.appendChild(taskdef);

		project.appendChild(getTargetFetch(doc, areaHandle, itemService, platform, 
				isLogLoading, isLoadUpFront));
		project.appendChild(getTargetBuild(doc, buildFile, buildTarget,
				isPreviewBuild, areaHandle, itemService, platform, preBuildFile, postBuildFile,
				alwaysRunPostBuildFile, preBuildPropReturns,
				postBuildPropReturns, isSimulationBuild, isLogLoading, isLoadUpFront));
		project.appendChild(getTargetAll(doc, areaHandle, itemService));
		// This is a top-level task, so Ant runs it while reading the file, before the fetch, build
		// or all target runs. It also runs after the environment and credential properties above
		// are set.
		project.appendChild(doc.createElement(get_ANT_INIT_ELEMENT(platform)));

		// add toolkit check
		if (addOldToolkitChecking) {
			// Also top-level, so it fails the whole build at load time unless
			// team.enterprise.build.toolkit.capabilitiesAvailable is already set when this point
			// is reached.
			Element failElement = doc.createElement(FAIL_TASK);
			failElement.setAttribute(MESSAGE_ATTRIBUTE, Messages.getProcessAreaString("ParentBuildXmlGenerator_OLD_BUILD_TOOLKIT", areaHandle, itemService)); //$NON-NLS-1$
			failElement.setAttribute(UNLESS_ATTRIBUTE, TEAM_ENTERPRISE_BUILD_TOOLKIT_CAPABILITIES_AVAILABLE);
			project.appendChild(failElement);
		}

		
		// Add the AS400System element referenced as SystemInstance
		if (platform.name().equals(Platform.ibmi.name())) {
			Element as400 = doc.createElement("antp:AS400System");
			as400.setAttribute("systemname", "${hostname}");
			as400.setAttribute("userid", "${userid}");
			as400.setAttribute("userpassword", "${userpw}");
			as400.setAttribute("id", "SystemInstance");
			project.appendChild(as400);
 		}
		
 		
 		
 		return project;
	}

	 
	 
	/**
	 * returns a project element for the generated build.xml file with specified
	 * attributes
	 * 
	 * @param doc
	 * @param name
	 * @param description
	 * @param isPreviewBuild
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @param isPersonalBuild
	 * @return element
	 */
	private static Element getGeneratedBuildXmlProjectElement(Document doc,
			String name, String description, List<String> langDefs,
			boolean failOnError, boolean isPreviewBuild,
			boolean isPersonalBuild, IProcessAreaHandle areaHandle,
			IRepositoryItemService itemService, Platform platform) {
		Element project = getProjectElement(doc, name, description, platform);
		
		Element taskdef = doc.createElement(TASKDEF_ELEMENT);
		taskdef.setAttribute(NAME_ATTRIBUTE, ARTIFACT_FILE_PUBLISHER_ELEMENT);
		taskdef.setAttribute(CLASSNAME_ATTRIBUTE,
				ARTIFACT_FILE_PUBLISHER_TASK);
		project.appendChild(taskdef);

		Element propertyElement = doc.createElement(PROPERTY_ELEMENT);
		propertyElement.setAttribute(NAME_ATTRIBUTE,
				TEAM_BUILD_PUBLISHOUTPUTS_DDS);
		// Sets team.enterprise.build.publishoutputs.dds to "" unless it is already defined.
		propertyElement.setAttribute(VALUE_ATTRIBUTE, ZERO_LENGTH_STRING);
		project.appendChild(propertyElement);
		
		Element personalBuildPropertyElement = doc.createElement(PROPERTY_ELEMENT);
		personalBuildPropertyElement.setAttribute(NAME_ATTRIBUTE,
				"personalBuild"); //$NON-NLS-1$
		// This is only a default. Ant properties are immutable, so a personalBuild value already
		// set by the caller or on the command line wins over "false".
		personalBuildPropertyElement.setAttribute(VALUE_ATTRIBUTE, "false"); //$NON-NLS-1$
		project.appendChild(personalBuildPropertyElement);		

		Element importElement = doc.createElement(IMPORT_ELEMENT);
		// An Ant import without optional fails when the file is missing, so macrodefs.xml must
		// already be in the fetch destination when this file runs.
		importElement.setAttribute(FILE_ATTRIBUTE,
				TEAMP_SCM_FETCH_DESTINATION_MACRODEFS_XML);
		project.appendChild(importElement);

		Element compileTarget = doc.createElement(TARGET_ELEMENT);
		compileTarget.setAttribute(NAME_ATTRIBUTE, COMPILE);
		compileTarget.setAttribute(DESCRIPTION_ATTRIBUTE, Messages
				.getProcessAreaString("ParentBuildXmlGenerator_COMPILE", areaHandle, itemService)); //$NON-NLS-1$
		// Records the activity id in team.enterprise.build.ant.buildActivityId. Preview builds get
		// the "checking output files" label instead of "compile".
		compileTarget
				.appendChild(getStartBuildActivityElement(
						doc,
						isPreviewBuild ? Messages.getProcessAreaString("ParentBuildXmlGenerator_CHECKING_OUTPUT_FILES", areaHandle, itemService) //$NON-NLS-1$
								: Messages.getProcessAreaString("ParentBuildXmlGenerator_COMPILE", areaHandle, itemService), //$NON-NLS-1$
						null,
						TEAM_BUILD_ANT_BUILD_ACTIVITY_ID));
				
		// Only for ibmi; a null, empty or whitespace-only command emits nothing. It is placed
		// before the buildableset, so it runs before any compile.
		if (platform.name().equals(Platform.ibmi.name())) {
			// run the configured pre-build command on the remote system
			if (PRE_BUILD_COMMAND != null && PRE_BUILD_COMMAND.trim().length() > 0) {
				Element element = doc.createElementNS(get_ANT_NAMESPACE(platform), ANTP_REMOTE_COMMAND_ELEMENT);
				element.setAttribute(ANTP_COMMAND_ATTRIBUTE, PRE_BUILD_COMMAND);
				element.setAttribute(ANTP_SYSTEM_REF_ATTRIBUTE, ANTP_SYSTEM_REF_VALUE);
				element.setAttribute(FAIL_ON_ERROR_ATTRIBUTE, Boolean.toString(failOnError));		 
				compileTarget.appendChild(element);
			}
 		}

		// add the buildable fileset to the compile target
		compileTarget.appendChild(getBuildableFilesetElement(doc, platform));

		// A null list yields one compile element with no langdefselector, covering all buildable
		// files. An empty list yields no compile element at all.
		if (langDefs != null) {
			for (String langDef : langDefs) {
				compileTarget.appendChild(getAntzCompileElement(doc,
						langDef, failOnError, platform));
			}
		} else {
			compileTarget.appendChild(getAntzCompileElement(doc, null,
					failOnError, platform));
		}
		// The target is attached here, but the post-build command below still lands at its end
		// because the DOM holds the node by reference.
		project.appendChild(compileTarget);

		

		// The ibmi post-build command is appended after all compile elements, with the same
		// blank-command rule as the pre-build command.
		if (platform.name().equals(Platform.ibmi.name())) {
			// run the configured post-build command on the remote system
			if (POST_BUILD_COMMAND != null && POST_BUILD_COMMAND.trim().length() > 0) {
				Element element = doc.createElementNS(get_ANT_NAMESPACE(platform), ANTP_REMOTE_COMMAND_ELEMENT);
				element.setAttribute(ANTP_COMMAND_ATTRIBUTE, POST_BUILD_COMMAND);
				element.setAttribute(ANTP_SYSTEM_REF_ATTRIBUTE, ANTP_SYSTEM_REF_VALUE);
				element.setAttribute(FAIL_ON_ERROR_ATTRIBUTE, Boolean.toString(failOnError));		 
				compileTarget.appendChild(element);
			}
 		}

		// collect dependent tasks
		String dependedTasks = COMPILE;
		
		if (!isPersonalBuild && !isPreviewBuild) {
			Element deleteBuildMapsTarget = doc.createElement(TARGET_ELEMENT);
			deleteBuildMapsTarget.setAttribute(NAME_ATTRIBUTE, DELETE_BUILD_MAPS);
			String deleteBuildMapsMessage = 
					Messages.getProcessAreaString("ParentBuildXmlGenerator_DELETE_BUILD_MAPS", areaHandle, itemService); //$NON-NLS-1$
			deleteBuildMapsTarget.setAttribute(DESCRIPTION_ATTRIBUTE, 
					deleteBuildMapsMessage);			
			deleteBuildMapsTarget.appendChild(
					getStartBuildActivityElement(
							doc,
							deleteBuildMapsMessage,
							null,
							TEAM_BUILD_ANT_BUILD_ACTIVITY_ID));		
			deleteBuildMapsTarget.appendChild(getDeleteBuildMapElement(doc,
					platform, areaHandle, itemService));		 
			project.appendChild(deleteBuildMapsTarget);
			// Gives depends="compile,deleteBuildMaps", so build maps are deleted only after
			// compile has run. Personal and preview builds keep depends="compile" and get no
			// deleteBuildMaps target.
			dependedTasks = dependedTasks + "," + DELETE_BUILD_MAPS; //$NON-NLS-1$
		}		
		
		Element allTarget = doc.createElement(TARGET_ELEMENT);
		allTarget.setAttribute(NAME_ATTRIBUTE, ALL);
		allTarget.setAttribute(DEPENDS_ATTRIBUTE, dependedTasks);
		allTarget.setAttribute(DESCRIPTION_ATTRIBUTE, Messages.getProcessAreaString(
				"ParentBuildXmlGenerator_FULL_BUILD", areaHandle, itemService)); //$NON-NLS-1$
		project.appendChild(allTarget);
		return project;
	}

	/**
	 * creates a project element
	 * 
	 * @param doc
	 * @param name
	 * @param description
	 * @return element
	 */
	private static Element getProjectElement(Document doc,
			String name, String description, Platform platform) {
		Element project = doc.createElement(PROJECT_ELEMENT);
		project.setAttribute(NAME_ATTRIBUTE, name);
		project.setAttribute(DEFAULT_ATTRIBUTE, ALL);
		// Declares the antp or antz prefix, plus rsel and ac. Elements made with plain
		// createElement keep their prefixed names only as text, so these declarations bind the
		// prefixes when Ant reads the file. Every ac:* element depends on the ac declaration.
		project.setAttribute(get_XMLNS_ANT(platform), get_ANT_NAMESPACE(platform));
		project.setAttribute(XMLNS_RSEL, ANT_SELECTORS_NAMESPACE);
		project.setAttribute(XMLNS_ANT_CONTRIB, ANT_CONTRIB_NAMESPACE);
		Element descriptionElement = doc.createElement(DESCRIPTION_ELEMENT);
		descriptionElement.setTextContent(description);
		project.appendChild(descriptionElement);
		return project;
	}

	/**
	 * creates a target element for the fetch target
	 * 
	 * @param doc
	 * @param areaHandle the process area handle
	 * @param isLogLoading 
	 * @param isLoadUpFront 
	 * @param itemService 
	 * @return target
	 */
	private static Element getTargetFetch(Document doc, 
			IProcessAreaHandle areaHandle, IRepositoryItemService itemService,
			Platform platform, boolean isLogLoading, boolean isLoadUpFront) {
		Element target = getTargetElement(doc, FETCH, Messages.getProcessAreaString(
				"ParentBuildXmlGenerator_FETCH_FILES", areaHandle, itemService)); //$NON-NLS-1$

		Element loadFiles = doc.createElement(get_ANT_LOADFILES_ELEMENT(platform));
		loadFiles.setAttribute(LOAD_DIR_ATTRIBUTE,
				FETCH_DESTINATION_PROPERTY);
		loadFiles.setAttribute(OPERATION_LIST_ATTRIBUTE,
				FAOPERATION_LIST_XML);
		loadFiles.setAttribute(PREFIX_ATTRIBUTE, DATASET_PREFIX_PROPERTY);
		loadFiles.setAttribute(WORKSPACE_UUID_ATTRIBUTE,
				WORKSPACE_UUID_PROPERTY);
		loadFiles.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE,
				REPOSITORY_ADDRESS_PROPERTY);
		loadFiles.setAttribute(USER_ID, USER_ID_PROPERTY);
		loadFiles.setAttribute(PASSWORD_FILE, PASSWORD_FILE_PROPERTY);
		loadFiles.setAttribute(DELETE_METADATA_ATTRIBUTE, DELETE_DESTINATION_BEFORE_FETCH_PROPERTY);
		 
		// For logged up-front loading, the load report runs in ac:finally, so it is written even
		// when loadfiles fails. The ac:catch rethrows the FileSystemStatusException reference, so
		// that failure still stops the build. All other combinations emit a plain activity plus
		// loadfiles, and the build target decides about the load report.
		if (isLogLoading && isLoadUpFront) {
			Element trycatchElement = doc.createElement(TRYCATCH_ELEMENT);
			trycatchElement.setAttribute(PROPERTY_ATTRIBUTE, FILE_EXCEPTION_PROPERTY);
			trycatchElement.setAttribute(REFERENCE_ATTRIBUTE, FILE_EXCEPTION_REFID);
			Element tryElement = doc.createElement(TRY_ELEMENT);			
			tryElement.appendChild(
					getStartBuildActivityElement(doc, 
							Messages.getProcessAreaString("ParentBuildXmlGenerator_FETCH", areaHandle, itemService)));
			
			tryElement.appendChild(loadFiles);
			trycatchElement.appendChild(tryElement);
					
			Element catchElement = doc.createElement(CATCH_ELEMENT);
			Element throwElement = doc.createElement(ANT_CONTRIB_THROW_ELEMENT);
			throwElement.setAttribute(REFID_ATTRIBUTE, FILE_EXCEPTION_REFID);
			catchElement.appendChild(throwElement);
			trycatchElement.appendChild(catchElement);
			
			Element finallyElement = doc.createElement(FINALLY_ELEMENT);
			Element loadReport = getLoadReportTask(doc, platform);
			finallyElement.appendChild(loadReport);			
			trycatchElement.appendChild(finallyElement);
			target.appendChild(trycatchElement);
			
		} else {
			target.appendChild(getStartBuildActivityElement(doc, Messages.getProcessAreaString(
					"ParentBuildXmlGenerator_FETCH", areaHandle, itemService))); //$NON-NLS-1$

			target.appendChild(loadFiles);
			 
		}
 
		return target;
	}

	/**
	 * Builds try { pre-build file if non-empty, main file } catch { rethrow } finally { post-build
	 * file }. The caller only uses this when postBuildFile is non-empty. The same buildTarget is
	 * passed to all three files, so each must define it when it is non-blank.
	 */
	private static Element getPrePostCommandElement(Document doc,
			String buildFile, String buildTarget, String preBuildFile,
			String postBuildFile, String preBuildPropReturns,
			String postBuildPropReturns) {
		Element trycatchElement = doc.createElement(TRYCATCH_ELEMENT);
		trycatchElement.setAttribute(PROPERTY_ATTRIBUTE, EXCEPTION_PROPERTY);
		trycatchElement.setAttribute(REFERENCE_ATTRIBUTE, EXCEPTION_REFID);
		Element tryElement = doc.createElement(TRY_ELEMENT);
		
		// run pre command
		if (preBuildFile != null && preBuildFile.length() > 0) {
			tryElement.appendChild(getAntElement(doc, preBuildFile,
					buildTarget, preBuildPropReturns));		
		}
		
		// build
		tryElement.appendChild(getAntElement(doc, buildFile,
				buildTarget, null));		
		 
		trycatchElement.appendChild(tryElement);
				
		Element catchElement = doc.createElement(CATCH_ELEMENT);
		// Rethrows the exception stored under the reference, so running the finally block cannot
		// hide a failure from the try block.
		Element throwElement = doc.createElement(ANT_CONTRIB_THROW_ELEMENT);
		throwElement.setAttribute(REFID_ATTRIBUTE, EXCEPTION_REFID);
		catchElement.appendChild(throwElement);
		trycatchElement.appendChild(catchElement);
		
		Element finallyElement = doc.createElement(FINALLY_ELEMENT);		
		finallyElement.appendChild(getAntElement(doc, postBuildFile,
				buildTarget, postBuildPropReturns));		
		
		trycatchElement.appendChild(finallyElement);
		
		return trycatchElement;		
	}
	
	private static Element getBuildReportTask(Document doc,
			Platform platform) {
		
		// The report tasks take credentials from ${env.JAZZ_USER} and ${env.JAZZ_PASSWORD_FILE}
		// directly, not from the userId and passwordFile properties. These resolve against the
		// environment imported at the top of the parent project.
		Element buildReport = doc.createElement(get_ANT_BUILD_REPORT_ELEMENT(platform));
		buildReport.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE, REPOSITORY_ADDRESS_PROPERTY);		
		buildReport.setAttribute(BUILD_RESULT_UUID_ATTRIBUTE,BUILD_RESULT_UUID_PROPERTY);
		buildReport.setAttribute("userId", ENV_JAZZ_USER_PROPERTY); //$NON-NLS-1$		
		buildReport.setAttribute("passwordFile", ENV_JAZZ_PASSWORD_FILE_PROPERTY); //$NON-NLS-1$
		buildReport.setAttribute(BUILDABLE_LIST_ATTRIBUTE,
				TEAMP_SCM_FETCH_DESTINATION_BUILDABLE_FILES_XML);
		buildReport.setAttribute(LOAD_DIR_ATTRIBUTE,
				FETCH_DESTINATION_PROPERTY);
		buildReport.setAttribute(PREVIEW_ATTRIBUTE, TEAM_BUILD_DEPENDENCY_PREVIEW_BUILD_PROPERTY);
		return buildReport;
	}
	
	private static Element getLoadReportTask(Document doc,
			Platform platform) {
		Element loadReport = doc.createElement(get_ANT_LOAD_REPORT_ELEMENT(platform));
		loadReport.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE,REPOSITORY_ADDRESS_PROPERTY);
		loadReport.setAttribute(BUILD_RESULT_UUID_ATTRIBUTE,BUILD_RESULT_UUID_PROPERTY);
		loadReport.setAttribute("userId", ENV_JAZZ_USER_PROPERTY); //$NON-NLS-1$
		loadReport.setAttribute("passwordFile", ENV_JAZZ_PASSWORD_FILE_PROPERTY); //$NON-NLS-1$
		loadReport.setAttribute(LOAD_DIR_ATTRIBUTE,
				FETCH_DESTINATION_PROPERTY);
		
		return loadReport;
	}

	/**
	 * The simulation registry needs only the build result UUID.
	 */
	private static Element getSimulationRegistryTask(Document doc,
			Platform platform) {
		Element registry = doc.createElement(get_ANT_SIMULATION_REGISTRY_ELEMENT(platform));
		registry.setAttribute(BUILD_RESULT_UUID_ATTRIBUTE, BUILD_RESULT_UUID_PROPERTY);
		
		return registry;

	}
	
	/**
	 * creates a target element for the build target
	 * 
	 * @param doc
	 * @param buildFile
	 * @param buildTarget
	 * @param isPreviewBuild
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @param isLogLoading 
	 * @param isLoadUpFront 
	 * @return target
	 */
	private static Element getTargetBuild(Document doc, String buildFile,
			String buildTarget, boolean isPreviewBuild, IProcessAreaHandle areaHandle, 
			IRepositoryItemService itemService,
			Platform platform, String preBuildFile, String postBuildFile,
			boolean alwaysRunPostBuildFile, String preBuildPropReturns,
			String postBuildPropReturns, boolean isSimulationBuild,
			boolean isLogLoading, boolean isLoadUpFront) {
		
		// Layout: the authentication switch around startBuildActivity, then the ant calls, all
		// inside ac:trycatch. Its catch rethrows and its finally writes the reports, and a fail on
		// the compile-error marker follows after it.
		Element target = getTargetElement(doc, BUILD, Messages.getProcessAreaString(
				"ParentBuildXmlGenerator_INVOKE_ANT_BUILD", areaHandle, itemService)); //$NON-NLS-1$
		
		Element trycatchElement = doc.createElement(TRYCATCH_ELEMENT);
		trycatchElement.setAttribute(PROPERTY_ATTRIBUTE, EXCEPTION_PROPERTY);
		trycatchElement.setAttribute(REFERENCE_ATTRIBUTE, EXCEPTION_REFID);
		Element tryElement = doc.createElement(TRY_ELEMENT);		
		// create try target		
		tryElement.appendChild(getStartBuildActivityElement(doc, 
				isPreviewBuild ? Messages.getProcessAreaString("ParentBuildXmlGenerator_GENERATING_REPORT", areaHandle, itemService) //$NON-NLS-1$
						: Messages.getProcessAreaString("ParentBuildXmlGenerator_BUILD", areaHandle, itemService), //$NON-NLS-1$
				TEAM_BUILD_ANT_BUILD_ACTIVITY_ID));
		
		// The post-build file moves into an inner ac:finally only when it must always run and is
		// non-empty; it then runs even when the pre-build or main file fails. Otherwise it runs
		// after the main file, and only if that file succeeded.
		boolean useTryCatch = alwaysRunPostBuildFile && postBuildFile != null && postBuildFile.length() > 0;
		
		if (useTryCatch) {
			tryElement.appendChild(getPrePostCommandElement(doc, buildFile, buildTarget, preBuildFile, postBuildFile,
					preBuildPropReturns, postBuildPropReturns));
			
		} else {
			// insert pre-processing task if configured and add -f element
			if (preBuildFile != null && preBuildFile.length() > 0) {
				tryElement.appendChild(getAntElement(doc, preBuildFile,
						buildTarget, preBuildPropReturns));
			}
			// add -f element
			tryElement.appendChild(getAntElement(doc, buildFile,
					buildTarget, null));
			
			// Reached only when alwaysRunPostBuildFile is false. A failure in the pre-build or
			// main file skips this call.
			if (postBuildFile != null && postBuildFile.length() > 0) {
				tryElement.appendChild(getAntElement(doc, postBuildFile,
						buildTarget, postBuildPropReturns));		
			}
		}

		
		trycatchElement.appendChild(tryElement);
		
		// Create a catch target, to avoid that the finally target is hiding any previously thrown exception within the try block.
		Element catchElement = doc.createElement(CATCH_ELEMENT);
		Element throwElement = doc.createElement(ANT_CONTRIB_THROW_ELEMENT);
		throwElement.setAttribute(REFID_ATTRIBUTE, EXCEPTION_REFID);
		catchElement.appendChild(throwElement);
		trycatchElement.appendChild(catchElement);		
				
		// create finally target
		Element finallyElement = doc.createElement(FINALLY_ELEMENT);

		// create buildReport task			
		Element buildReport = getBuildReportTask(doc, platform);
		Element loadReport = getLoadReportTask(doc, platform);
		
		// In a simulation build the simulation registry runs in an inner ac:finally, so it runs
		// even if the build report fails. There is no ac:catch, so that failure still propagates
		// afterwards. No load report is written in this branch.
		if (isSimulationBuild) {
			Element simTrycatchElement = doc.createElement(TRYCATCH_ELEMENT);
 			Element simTryElement = doc.createElement(TRY_ELEMENT);
			simTryElement.appendChild(buildReport);
			simTrycatchElement.appendChild(simTryElement);
			
			Element simFinallyElement = doc.createElement(FINALLY_ELEMENT);
			simFinallyElement.appendChild(getSimulationRegistryTask(doc, platform));
			simTrycatchElement.appendChild(simFinallyElement);		
			
			finallyElement.appendChild(simTrycatchElement);
		} else {
			finallyElement.appendChild(buildReport);
			
			// With load-up-front, the fetch target already writes the load report in its own
			// finally block. Adding it here as well would write it twice, so it goes here only
			// when loading is logged but not done up front.
			if (isLogLoading) {
				if (!isLoadUpFront)
					finallyElement.appendChild(loadReport);	
			}
		}
		
		
		trycatchElement.appendChild(finallyElement);
		
		target.appendChild(trycatchElement);

		// create fail task
		Element fail = doc.createElement(FAIL_TASK);
		// create condition task
		Element condition = doc.createElement(CONDITION_TASK);
		// create available task
		Element available = doc.createElement(AVAILABLE_TASK);
		// Resolves to "${team.enterprise.scm.fetchDestination}/.compileErrorOccurred". It sits
		// after the try/catch, so it is reached only when the build did not throw. It then fails
		// the target whenever that marker file exists.
		available.setAttribute(FILE_ATTRIBUTE,
				FETCH_DESTINATION_PROPERTY + SLASH
						+ COMPILE_ERROR_OCCURRED);
		condition.appendChild(available);
		fail.appendChild(condition);
		// Ant's fail with a nested condition fails only when the condition is true.
		target.appendChild(fail);

		return target;
	}
	
	/**
	 * Creates an ant or antfetch element that runs the given build file
	 * @param doc
	 * @param buildFile
	 * @param buildTarget
	 * @param propertyReturns properties to return; if set, an antfetch element is created
	 * @return the ant or antfetch element
	 */
	private static Element getAntElement(Document doc, String buildFile,
			String buildTarget, String propertyReturns) {
		
		Element ant = null;
		boolean hasPropReturns = propertyReturns != null && propertyReturns.trim().length() > 0;
		
		// A non-blank return list needs ac:antfetch, because plain ant cannot copy properties back
		// into the calling project. A whitespace-only list counts as none.
		if (hasPropReturns) {
			ant = doc.createElement(ANTFETCH_ELEMENT);
		} else {
			ant = doc.createElement(ANT_ELEMENT);
		}
		 
		ant.setAttribute(ANTFILE_ATTRIBUTE, buildFile);
		// Passes this project's properties and references into the called file, including the
		// credential properties and, for ibmi, the SystemInstance reference.
		ant.setAttribute("inheritRefs", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		ant.setAttribute("inheritAll", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// A blank target leaves the attribute out, so the called file runs its default target. The
		// attribute name is the same text as TARGET_ELEMENT.
		if (buildTarget != null && buildTarget.trim().length() > 0){
			ant.setAttribute(TARGET_ELEMENT, buildTarget);
		}
		
		if (hasPropReturns) {
			ant.setAttribute("return", propertyReturns);
		}
		
		return ant;
	}

	/**
	 * creates a target element for the all target
	 * 
	 * @param doc
	 * @param areaHandle the process area handle
	 * @param itemService the repository item service, used to get correct locale
	 * @return target
	 */
	private static Element getTargetAll(Document doc, IProcessAreaHandle areaHandle, IRepositoryItemService itemService) {
		Element target = getTargetElement(doc, ALL, Messages.getProcessAreaString(
				"ParentBuildXmlGenerator_FULL_BUILD", areaHandle, itemService)); //$NON-NLS-1$
		// Ant runs dependencies in the listed order, so fetch always completes before build.
		target.setAttribute(DEPENDS_ATTRIBUTE, FETCH_BUILD);
		return target;
	}

	/**
	 * creates a target element with specified attributes
	 * 
	 * @param doc
	 * @param name
	 * @param description
	 * @return target
	 */
	private static Element getTargetElement(Document doc,
			String name, String description) {
		Element target = doc.createElement(TARGET_ELEMENT);
		target.setAttribute(NAME_ATTRIBUTE, name);
		target.setAttribute(DESCRIPTION_ATTRIBUTE, description);
		return target;
	}

	/**
	 * returns startBuildActivityElement with a label attribute
	 * 
	 * @param doc
	 * @param label
	 * @return element
	 */
	private static Element getStartBuildActivityElement(Document doc,
			String label) {
		return getStartBuildActivityElement(doc, label, null, null);
	}

	/**
	 * returns startBuildActivityElement with a label attribute and activityIdProperty attribute
	 * 
	 * @param doc
	 * @param label
	 * @param activityIdProperty
	 * @return element
	 */
	private static Element getStartBuildActivityElement(Document doc,
			String label, String activityIdProperty) {
		return getStartBuildActivityElement(doc, label, activityIdProperty, null);
	}
	
	/**
	 * returns startBuildActivityElement with a label atribute and/or activityIdProperty
	 * attribute and a parentActivityId attribute
	 * 
	 * @param doc
	 * @param label
	 * @param activityIdProperty
	 * @param parentActivityId
	 * @return element
	 */
	private static Element getStartBuildActivityElement(Document doc,
			String label, String activityIdProperty, String parentActivityId) {
		// autoComplete is always true. The build result UUID and repository address are property
		// references resolved when the build runs.
		Element element = doc.createElement(START_BUILD_ACTIVITY_ELEMENT);
		element.setAttribute(LABEL_ATTRIBUTE, label);
		element.setAttribute(AUTO_COMPLETE_ATTRIBUTE,
				Boolean.TRUE.toString());
		element.setAttribute(BUILD_RESULT_UUID_ATTRIBUTE,
				BUILD_RESULT_UUID_PROPERTY);
		element.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE,
				REPOSITORY_ADDRESS_PROPERTY);
		// A null or blank value leaves the attribute out. Otherwise the trimmed name is the
		// property that will hold the new activity's id.
		if (activityIdProperty != null
				&& activityIdProperty.trim().length() > 0) {
			element.setAttribute(ACTIVITY_ID_PROPERTY_ATTRIBUTE,
					activityIdProperty.trim());
		}

		if (parentActivityId != null
				&& parentActivityId.trim().length() > 0) {
			// The parent id arrives as a property name and is wrapped into a reference; for
			// example, " myActivity " becomes "${myActivity}".
			element.setAttribute(PARENT_ACTIVITY_ID_ATTRIBUTE,
					BUILD_PROPERTY_PREFIX + parentActivityId.trim()
							+ BUILD_PROPERTY_SUFFIX);
		}
				
		// Returns the ac:switch, not the startBuildActivity element itself. The element built
		// above is only a template that is deep-cloned once per authentication policy, so any
		// attribute meant for every variant must be set before this call.
		element = formElementWithAuthenticationConditionalLogic(doc, element);
		return element;					
	}

	/**
	 * returns get_ANT_BUILDABLESET_ELEMENT(platform) tag with refid atribute
	 * 
	 * @param doc
	 * @return element
	 */
	private static Element getBuildableFilesetElementReference(Document doc, Platform platform) {
		Element buildableset = doc.createElementNS(get_ANT_NAMESPACE(platform),
				get_ANT_BUILDABLESET_ELEMENT(platform));
		buildableset.setAttribute(REFID_ATTRIBUTE, BUILDABE_FILESET_ID);
		return buildableset;
	}

	/**
	 * returns get_ANT_BUILDABLESET_ELEMENT(platform) tag with buildableList, and id atributes
	 * 
	 * @param doc
	 * @return element
	 */
	private static Element getBuildableFilesetElement(Document doc, Platform platform) {
		Element buildableset = doc.createElementNS(get_ANT_NAMESPACE(platform),
				get_ANT_BUILDABLESET_ELEMENT(platform));
		buildableset.setAttribute(BUILDABLE_LIST_ATTRIBUTE,
				TEAMP_SCM_FETCH_DESTINATION_BUILDABLE_FILES_XML);
		// Every compile element's restrict points to this id through its refid.
		buildableset.setAttribute(ID_ATTRIBUTE, BUILDABE_FILESET_ID);
		return buildableset;
	}

	/**
	 * returns a get_ANT_COMPILE_ELEMENT(platform) element that contains a get_ANT_LANGDEFSELECTOR_ELEMENT(platform) element with
	 * a name attribute

	 * @param doc
	 * @param langDef langDef value
	 * @param failOnError build toolkit build domain property value for
	 *            failOnError
	 * @return element
	 */
	private static Element getAntzCompileElement(Document doc, String langDef,
			boolean failOnError, Platform platform) {
		// Credentials here use the ${userId} and ${passwordFile} properties set by the parent
		// project's conditions. failOnError is written as "true" or "false".
		Element element = doc.createElementNS(get_ANT_NAMESPACE(platform), get_ANT_COMPILE_ELEMENT(platform));
		element.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE,
				REPOSITORY_ADDRESS_PROPERTY);
		element.setAttribute("userId", USER_ID_PROPERTY); //$NON-NLS-1$
		element.setAttribute("passwordFile", PASSWORD_FILE_PROPERTY); //$NON-NLS-1$
		element.setAttribute(BUILD_RESULT_UUID_ATTRIBUTE,
				BUILD_RESULT_UUID_PROPERTY);
		element.setAttribute(FAIL_ON_ERROR_ATTRIBUTE,
				Boolean.toString(failOnError));

		Element restrictElement = doc.createElement(RESTRICT_ELEMENT);		
		// Refers by id to the buildableset defined at the start of the compile target. That
		// definition must stay ahead of every compile element so the reference resolves.
		Element buildableset = getBuildableFilesetElementReference(doc, platform); 
		restrictElement.appendChild(buildableset);

		// create languagedefset selector element
		if (langDef != null) {
			Element langDefSelector = doc.createElementNS(get_ANT_NAMESPACE(platform),
					get_ANT_LANGDEFSELECTOR_ELEMENT(platform));
			langDefSelector.setAttribute(NAME_ATTRIBUTE, langDef);
			restrictElement.appendChild(langDefSelector);
		}
		
		// add buildableset and optionally langdefselector  elements to parent element
		element.appendChild(restrictElement);
		
		return element;
	}

	
	private static String get_ANT_NAMESPACE(Platform platform) {
		// Compares enum names, and every platform other than ibmi gets the antz namespace. The
		// get_ANT_* helpers below follow the same rule and must stay in step with it, so element
		// prefixes match the declared namespace.
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_NAMESPACE;
 		} 
		return ANTZ_NAMESPACE;
	}

	private static String get_ANT_COMPILE_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_COMPILE_ELEMENT;
 		} 
		return ANTZ_COMPILE_ELEMENT;
	}

	private static String get_ANT_LANGDEFSELECTOR_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_LANGDEFSELECTOR_ELEMENT;
 		} 
		return ANTZ_LANGDEFSELECTOR_ELEMENT;
	}

	private static String get_ANT_BUILDABLESET_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_BUILDABLESET_ELEMENT;
 		} 
		return ANTZ_BUILDABLESET_ELEMENT;
	}

	private static String get_ANT_BUILD_REPORT_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_BUILD_REPORT_ELEMENT;
 		} 
		return ANTZ_BUILD_REPORT_ELEMENT;
	}

	private static String get_ANT_LOAD_REPORT_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_LOAD_REPORT_ELEMENT;
 		} 
		return ANTZ_LOAD_REPORT_ELEMENT;
	}

	private static String get_ANT_SIMULATION_REGISTRY_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_SIMULATION_REGISTRY_ELEMENT;
 		} 
		return ANTZ_SIMULATION_REGISTRY_ELEMENT;
	}

	private static String get_ANT_LOADFILES_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_LOADFILES_ELEMENT;
 		} 
		return ANTZ_LOADFILES_ELEMENT;
	}

	private static String get_ANT_INIT_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_INIT_ELEMENT;
 		} 
		return ANTZ_INIT_ELEMENT;
	}

	private static String get_XMLNS_ANT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return XMLNS_ANTP;
 		} 
		return XMLNS_ANTZ;
	}
	
	/**
	 * creates a condition that sets the property to the value of another
	 * property if that one is set, or else to a default value
	 * 
	 * @param name the property to set
	 * @param value the property whose value is used if set
	 * @param else_value the default value
	 * @return the condition element
	 */
	private static Element formPropertyElementWithDefault(Document doc,
			String name, String value, String else_value) {
		// Example: ("userId", "env.JAZZ_USER", "") gives <condition property="userId"
		// value="${env.JAZZ_USER}" else=""><isset property="env.JAZZ_USER"/></condition>, so
		// userId holds the variable's value when it is set and "" otherwise.
		Element conditionElement = doc.createElement(CONDITION_TASK);
		Element isSetElement = doc.createElement(ISSET_TASK);
		conditionElement.setAttribute(PROPERTY_ATTRIBUTE, name);
		conditionElement.setAttribute(VALUE_ATTRIBUTE, BUILD_PROPERTY_PREFIX
				+ value + BUILD_PROPERTY_SUFFIX);
		conditionElement.setAttribute(ELSE_ATTRIBUTE, else_value);
		isSetElement.setAttribute(PROPERTY_ATTRIBUTE, value);
		conditionElement.appendChild(isSetElement);
		return conditionElement;
	}
	

	/**
	 * Wraps a task in an ac:switch on ${authenticationPolicy}. There is one ac:case each for the
	 * certificate, smart card and registry policies, and an ac:default that uses user id and
	 * password file. The passed element is never attached; only its clones appear in the output.
	 * Any value that matches no case, including the "UNKNOWN" default set in the parent project,
	 * runs the username/password variant.
	 */
	private static Element formElementWithAuthenticationConditionalLogic(Document doc, Element element) {
		Element switchElement = doc.createElement(SWITCH_ELEMENT);
		Element caseElement = doc.createElement(CASE_ELEMENT);
		Element defaultElement = doc.createElement(DEFAULT_ELEMENT);
		Element temp = null;
		
		switchElement.setAttribute(VALUE_ATTRIBUTE, BUILD_PROPERTY_PREFIX
				+ AUTH_METHOD + BUILD_PROPERTY_SUFFIX);
		caseElement.setAttribute(VALUE_ATTRIBUTE, AUTH_METHOD_CERTIFICATE);
		// Deep clone, so each case gets its own copy of the template and its children. The
		// credential attributes added next differ per case and must not leak into the other cases.
		temp = (Element)element.cloneNode(true);	
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_CERTIFICATE);
		// These values are Ant property references resolved when the build runs. For example,
		// "${certificateFile}" is set by the parent project from JAZZ_CERTIFICATE_FILE, or to ""
		// when that variable is unset.
		temp.setAttribute(CERTIFICATE_FILE, BUILD_PROPERTY_PREFIX
				+ CERTIFICATE_FILE + BUILD_PROPERTY_SUFFIX);
		temp.setAttribute(PASSWORD_FILE, BUILD_PROPERTY_PREFIX
				+ PASSWORD_FILE + BUILD_PROPERTY_SUFFIX);
		caseElement.appendChild(temp);
		switchElement.appendChild(caseElement);

		caseElement = doc.createElement(CASE_ELEMENT);
		caseElement.setAttribute(VALUE_ATTRIBUTE, AUTH_METHOD_SMARTCARD);
		temp = (Element)element.cloneNode(true);	
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_SMARTCARD);
		temp.setAttribute(USE_SMART_CARD, BUILD_PROPERTY_PREFIX
				+ USE_SMART_CARD + BUILD_PROPERTY_SUFFIX);		
		temp.setAttribute(USER_ID, BUILD_PROPERTY_PREFIX
				+ USER_ID + BUILD_PROPERTY_SUFFIX);
		caseElement.appendChild(temp);
		switchElement.appendChild(caseElement);

		caseElement = doc.createElement(CASE_ELEMENT);
		caseElement.setAttribute(VALUE_ATTRIBUTE, AUTH_METHOD_REGISTRY);		
		temp = (Element)element.cloneNode(true);	
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_REGISTRY);
		temp.setAttribute(REGISTRY_AUTHENTICATION, BUILD_PROPERTY_PREFIX
				+ REGISTRY_AUTHENTICATION + BUILD_PROPERTY_SUFFIX);		
		caseElement.appendChild(temp);
		switchElement.appendChild(caseElement);

		temp = (Element)element.cloneNode(true);
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_USERID);
		temp.setAttribute(USER_ID, BUILD_PROPERTY_PREFIX
				+ USER_ID + BUILD_PROPERTY_SUFFIX);
		temp.setAttribute(PASSWORD_FILE, BUILD_PROPERTY_PREFIX
				+ PASSWORD_FILE + BUILD_PROPERTY_SUFFIX);
		defaultElement.appendChild(temp);		
		switchElement.appendChild(defaultElement);
		
		return switchElement;
	}
	
	private static String get_ANT_DELETE_BUILD_MAP_ELEMENT(Platform platform) {
		if (platform.name().equals(Platform.ibmi.name())) {
			return ANTP_DELETE_BUILD_MAP_ELEMENT;
 		} 
		return ANTZ_DELETE_BUILD_MAP_ELEMENT;
	}

	private static Element getDeleteBuildMapElement(Document doc, Platform platform,
			IProcessAreaHandle areaHandle,
			IRepositoryItemService itemService) {
		// try/catch attributes
		Element trycatchElement = doc.createElementNS(ANT_CONTRIB_NAMESPACE, TRYCATCH_ELEMENT);
		// try block
		Element tryElement = doc.createElementNS(ANT_CONTRIB_NAMESPACE, TRY_ELEMENT);
		trycatchElement.appendChild(tryElement);
		// delete buildable mapping info task
		Element deleteBuildMapsElement = doc.createElementNS(
				get_ANT_NAMESPACE(platform), 
				get_ANT_DELETE_BUILD_MAP_ELEMENT(platform));		
		deleteBuildMapsElement.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE,
				REPOSITORY_ADDRESS_PROPERTY);		
		deleteBuildMapsElement.setAttribute("userId", USER_ID_PROPERTY); //$NON-NLS-1$		
		deleteBuildMapsElement.setAttribute("passwordFile", PASSWORD_FILE_PROPERTY); //$NON-NLS-1$
		// Resolves to "${team.enterprise.scm.fetchDestination}/deletedBuildableFiles.xml".
		deleteBuildMapsElement.setAttribute("deletedBuildableFilesFile",
				FETCH_DESTINATION_PROPERTY + SLASH + "deletedBuildableFiles.xml"); //$NON-NLS-1$
		deleteBuildMapsElement.setAttribute("buildDefinitionUuid", "${team.enterprise.buildDefinitionUUID}"); //$NON-NLS-1$ //$NON-NLS-2$
		tryElement.appendChild(deleteBuildMapsElement);
		// catch block
		Element catchElement = doc.createElementNS(ANT_CONTRIB_NAMESPACE,
				CATCH_ELEMENT);
		trycatchElement.appendChild(catchElement);
		// echo informational message
		Element echoElement = doc.createElement("echo"); //$NON-NLS-1$
		echoElement
				.setAttribute(
						MESSAGE_ATTRIBUTE,	
						Messages.getProcessAreaString("ParentBuildXmlGenerator_NO_DELETE_BUILD_MAPS_TASK_DEFINED", 
								areaHandle, itemService));
		catchElement.appendChild(echoElement);
		
		return trycatchElement;
	}
	
}
