/*
 * Builds an Ant build script as a DOM document for a promotion build, writes it as indented UTF-8
 * XML to a temporary file, publishes that file as a download of the build result, and wraps it in
 * a file-transfer command block for the build agent. The constructor reads the target filesystem
 * from the build properties, and that one flag picks between two script layouts. The first runs a
 * promotion macro through an external script after checking the script and outputs. The second
 * uses a dedicated promote task, with optional pre- and post-command targets. Each task element
 * that carries repository or build-result attributes is wrapped in an ant-contrib switch on the
 * authentication-policy property, so the script picks its credentials at run time. Callers use
 * generateCmds, which runs createBuildFile first; that sets the build file field the command block
 * then reads.
 */
package com.ibm.team.enterprise.internal.promotion.service.build;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.enterprise.promotion.common.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.promotion.common.util.PromotionBuildUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.teamz.internal.build.preprocess.service.utils.DownloadPublisher;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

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
 * One instance serves one build request; fBuildFile is set only by createBuildFile, so
 * generateCmds runs that first before it reads the file path.
 */
public class PromotionBuildXmlGenerator {

	private static final String FAIL_ON_ERROR_ATTRIBUTE = "failOnError"; //$NON-NLS-1$

	private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$

	private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$

	private static final String PARENT_ACTIVITY_ID_ATTRIBUTE = "parentActivityId"; //$NON-NLS-1$

	private static final String MANIFEST_FILE_REFERENCE = "${team.enterprise.promotionInfo}"; //$NON-NLS-1$

	private static final String EXEC_LOCATION_REFERENCE = "${team.promotion.zos.script}"; //$NON-NLS-1$

	/**
	 * Argument line for the promotion script; @{manifest} is a macrodef attribute reference,
	 * filled in when promoteMacro is called with the manifest property.
	 */
	private static final String SCRIPT_LINE = "BLZPRMCP '@{manifest}'"; //$NON-NLS-1$

	private static final String TEAMZ_BUILD_ANT_BUILD_ACTIVITY_ID = "teamz.build.ant.buildActivityId"; //$NON-NLS-1$

	private static final String ACTIVITY_ID_PROPERTY_ATTRIBUTE = "activityIdProperty"; //$NON-NLS-1$

	private static final String PROMOTE = "promote"; //$NON-NLS-1$

	private static final String CHECK_FILE = "checkFile"; //$NON-NLS-1$

	private static final String FINALIZE_BUILD_MAPS_START = "startFinalizeBuildMaps"; //$NON-NLS-1$

	private static final String FINALIZE_BUILD_MAPS = "finalizeBuildMaps"; //$NON-NLS-1$

	private static final String DELETE_TEMP_BUILD_MAPS = "deleteTempBuildMaps"; //$NON-NLS-1$

	private static final String RUN_FINALIZE_BUILD_MAPS = "runFinalizeBuildMaps"; //$NON-NLS-1$

	private static final String CHECK_OUTPUTS = "checkOutputs"; //$NON-NLS-1$

	private static final String SKIP_TIMESTAMP_CHECK_ATTRIBUTE = "skipTimestampCheck"; //$NON-NLS-1$

	private static final String BUILD_RESULT_UUID_REFERENCE = "${buildResultUUID}"; //$NON-NLS-1$

	private static final String REPOSITORY_ADDRESS_REFERENCE = "${repositoryAddress}"; //$NON-NLS-1$

	private static final String ANT_CONTRIB_JAR_REFERENCE = "${ant-contrib.jar}"; //$NON-NLS-1$

	private static final String BUILD_RESULT_UUID_ATTRIBUTE = "buildResultUUID"; //$NON-NLS-1$

	private static final String AUTO_COMPLETE_ATTRIBUTE = "autoComplete"; //$NON-NLS-1$

	private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$

	private static final String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$

	private static final String PASSWORD_FILE = "passwordFile"; //$NON-NLS-1$

	private static final String USER_ID = "userId"; //$NON-NLS-1$

	private static final String REPOSITORY_ADDRESS_ATTRIBUTE = "repositoryAddress"; //$NON-NLS-1$

	private static final String START = "start"; //$NON-NLS-1$

	private static final String KINIT = "kinit"; //$NON-NLS-1$

	private static final String INIT = "init"; //$NON-NLS-1$

	/**
	 * Dependency list of the all target in the non-isIBMi layout. Ant runs the listed targets left
	 * to right, so init loads the ant-contrib tasks before kinit, and checkFile checks the script
	 * and the outputs before start and promote run.
	 */
	private static final String START_PROMOTE = "init, kinit, checkFile, start, promote, startFinalizeBuildMaps, runFinalizeBuildMaps"; //$NON-NLS-1$

	private static final String DEPENDS_ATTRIBUTE = "depends"; //$NON-NLS-1$

	private static final String TARGET_ELEMENT = "target"; //$NON-NLS-1$

	private static final String ATTRIBUTE_ELEMENT = "attribute"; //$NON-NLS-1$

	private static final String MACRO_DEF_ELEMENT = "macrodef"; //$NON-NLS-1$

	private static final String TRY_CATCH_ELEMENT = "trycatch"; //$NON-NLS-1$

	private static final String IF_ELEMENT = "if"; //$NON-NLS-1$

	private static final String ELSE_ELEMENT = "else"; //$NON-NLS-1$

	private static final String AVAILABLE_ELEMENT = "available"; //$NON-NLS-1$

	private static final String FAIL_ELEMENT = "fail"; //$NON-NLS-1$

	private static final String TRY_ELEMENT = "try"; //$NON-NLS-1$

	private static final String CATCH_ELEMENT = "catch"; //$NON-NLS-1$

	private static final String START_BUILD_ACTIVITY_TASK = "com.ibm.team.build.ant.task.StartBuildActivityTask"; //$NON-NLS-1$

	private static final String FINALIZE_BUILD_MAPS_TASK = "com.ibm.teamz.build.ant.tasks.zos.FinalizePromotedBuildMaps"; //$NON-NLS-1$

	private static final String DELETE_TEMP_BUILD_MAPS_TASK = "com.ibm.teamz.build.ant.tasks.zos.DeleteTemporaryBuildMaps"; //$NON-NLS-1$

	private static final String CHECK_OUTPUTS_TASK = "com.ibm.teamz.build.ant.tasks.zos.CheckOutputsForPromotion"; //$NON-NLS-1$

	private static final String IBMI_FINALIZE_BUILD_MAPS_TASK = "com.ibm.teamp.ibmi.promotion.toolkit.taskdefs.FinalizePromotedBuildMaps"; //$NON-NLS-1$

	private static final String IBMI_COPY_BINARIES_TASK = "com.ibm.teamp.ibmi.promotion.toolkit.taskdefs.CopyIBMiObjectsTask2"; //$NON-NLS-1$

	private static final String IBMI_DELETE_TEMP_BUILD_MAPS_TASK = "com.ibm.teamp.ibmi.promotion.toolkit.taskdefs.DeleteTemporaryBuildMaps"; //$NON-NLS-1$

	private static final String IBMI_COMMAND_TASK = "com.ibm.iant.taskdefs.build.IBMICommandTask"; //$NON-NLS-1$

	private static final String IBMI_KINIT_TASK = "com.ibm.team.enterprise.build.ant.tasks.KinitTask"; //$NON-NLS-1$

	private static final String IBMI_COMMAND = "ibmiCommand"; //$NON-NLS-1$

	private static final String IBMI_AS400_TYPE = "com.ibm.iant.types.AS400Type"; //$NON-NLS-1$

	private static final String CLASSNAME_ATTRIBUTE = "classname"; //$NON-NLS-1$

	private static final String CLASSPATH_ATTRIBUTE = "classpath"; //$NON-NLS-1$

	private static final String LOCATION_ATTRIBUTE = "location"; //$NON-NLS-1$

	private static final String RESOURCE_ATTRIBUTE = "resource"; //$NON-NLS-1$

	private static final String ANT_CONTRIB_JAR = "ant-contrib.jar"; //$NON-NLS-1$

	private static final String ANT_CONTRIB_LOCATION = "lib/ant-contrib-0.1.jar"; //$NON-NLS-1$

	private static final String ANT_CONTRIB_RESOURCE = "net/sf/antcontrib/antcontrib.properties"; //$NON-NLS-1$

	private static final String PROMOTE_MACRO_ATTRIBUTE = "promoteMacro"; //$NON-NLS-1$

	private static final String START_BUILD_ACTIVITY_ELEMENT = "startBuildActivity"; //$NON-NLS-1$

	private static final String TASKDEF_ELEMENT = "taskdef"; //$NON-NLS-1$

	private static final String ENV = "env"; //$NON-NLS-1$

	private static final String ENVIRONMENT_ATTRIBUTE = "environment"; //$NON-NLS-1$

	private static final String FILE_ATTRIBUTE = "file"; //$NON-NLS-1$

	private static final String LINE_ATTRIBUTE = "line"; //$NON-NLS-1$

	private static final String MANIFEST_ATTRIBUTE = "manifest"; //$NON-NLS-1$

	private static final String EXECUTABLE_ATTRIBUTE = "executable"; //$NON-NLS-1$

	private static final String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$

	private static final String DESCRIPTION_ELEMENT = "description"; //$NON-NLS-1$

	private static final String EXEC_ELEMENT = "exec"; //$NON-NLS-1$

	private static final String ARG_ELEMENT = "arg"; //$NON-NLS-1$

	private static final String SEQUENTIAL_ELEMENT = "sequential"; //$NON-NLS-1$

	private static final String ALL = "all"; //$NON-NLS-1$

	private static final String ANTZ_NAMESPACE = "antlib:com.ibm.teamz.build.ant"; //$NON-NLS-1$

	private static final String XMLNS_ANTZ = "xmlns:antz"; //$NON-NLS-1$

	private static final String DEFAULT_ATTRIBUTE = "default"; //$NON-NLS-1$

	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	private static final String MESSAGE_ATTRIBUTE = "message"; //$NON-NLS-1$

	private static final String PROJECT_ELEMENT = "project"; //$NON-NLS-1$

	private static final String YES = "yes"; //$NON-NLS-1$

	/**
	 * Transformer output property key for the indent width; transform pairs it with THREE, so
	 * nested elements are indented by three spaces.
	 */
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$

	private static final String THREE = "3"; //$NON-NLS-1$

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private static final String XMLNS_RSEL = "xmlns:rsel"; //$NON-NLS-1$

	private static final String ANT_SELECTORS_NAMESPACE = "antlib:org.apache.tools.ant.types.resources.selectors"; //$NON-NLS-1$

	private static final String REFID_ATTRIBUTE = "refid"; //$NON-NLS-1$

	private static final String THROW_ELEMENT = "throw"; //$NON-NLS-1$

	private static final String ECHO_ELEMENT = "echo"; //$NON-NLS-1$

	private static final String CHECKOUTPUTS_EXCEPTION_REF = "checkoutputs.exception.ref"; //$NON-NLS-1$

	private static final String REFERENCE_ATTRIBUTE = "reference"; //$NON-NLS-1$

	private static final String IBMI_SYSTEM_REF = "SystemInstance"; //$NON-NLS-1$
	
	private static final String IBMI_SYSTEM_REF_ATTRIBUTE = "systemref"; //$NON-NLS-1$
	
	private static final String PROPERTY_ATTRIBUTE = "property"; //$NON-NLS-1$

	private static final String CONDITION_TASK = "condition"; //$NON-NLS-1$

	private static final String CERTIFICATE_FILE = "certificateFile"; //$NON-NLS-1$

	private static final String USE_SMART_CARD = "smartCard"; //$NON-NLS-1$

	private static final String USE_KERBEROS = "kerberos"; //$NON-NLS-1$

	/**
	 * Property read by the kinit if and by every authentication switch. The project sets it from
	 * env.JAZZ_AUTH_METHOD, or to UNKNOWN when that is not set.
	 */
	private static final String AUTH_METHOD = "authenticationPolicy"; //$NON-NLS-1$
	private static final String AUTH_METHOD_CERTIFICATE = "CERTIFICATE_FILE_POLICY"; //$NON-NLS-1$
	private static final String AUTH_METHOD_SMARTCARD = "SMART_CARD_POLICY"; //$NON-NLS-1$
	private static final String AUTH_METHOD_REGISTRY = "REGISTRY_POLICY"; //$NON-NLS-1$
	private static final String AUTH_METHOD_USERID = "USERNAME_PASSWORD_POLICY"; //$NON-NLS-1$
	private static final String AUTH_METHOD_KERBEROS = "KERBEROS_POLICY"; //$NON-NLS-1$

	private static final String REGISTRY_AUTHENTICATION = "repositoriesFile"; //$NON-NLS-1$

	private static final String ISSET_TASK = "isset"; //$NON-NLS-1$

	private static final String ELSE_ATTRIBUTE = "else"; //$NON-NLS-1$

	/* antcontrib related variables */
	private static final String ANT_CONTRIB_SWITCH_ELEMENT = "ac:switch"; //$NON-NLS-1$
	private static final String ANT_CONTRIB_CASE_ELEMENT = "ac:case"; //$NON-NLS-1$
	private static final String ANT_CONTRIB_DEFAULT_ELEMENT = "ac:default"; //$NON-NLS-1$
	private static final String XMLNS_ANT_CONTRIB = "xmlns:ac"; //$NON-NLS-1$
	private static final String ANT_CONTRIB_NAMESPACE = "antlib:net.sf.antcontrib"; //$NON-NLS-1$

	/* antz kinit element */
	private static final String ANTZ_KINIT_ELEMENT = "antz:kinit"; //$NON-NLS-1$
	private static final String KINIT_ELEMENT = "kinit"; //$NON-NLS-1$
	private static final String KINIT_LABEL = "kinit"; //$NON-NLS-1$

	private static final String ANT_CONTRIB_IF_ELEMENT = "ac:if"; //$NON-NLS-1$

	/**
	 * Ant references built from the plain names, so ${passwordFile} and ${userId} resolve to the
	 * properties that the project-level condition elements define.
	 */
	private static final String PASSWORD_FILE_REFERENCE = "${" + PASSWORD_FILE + "}"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String USER_ID_REFERENCE = "${" + USER_ID + "}"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String KERBEROS_CC_NAME_REFERENCE = "${krb5ccname}"; //$NON-NLS-1$

	private static final String KERBEROS_CC_NAME = "krb5ccname"; //$NON-NLS-1$

	/**
	 * Initial capacity of the in-memory buffer, 4 * 1024 = 4096 bytes; ByteArrayOutputStream grows
	 * past it for a larger script.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	private static final String BUILD_XML_FILE_NAME = "generatedBuild.xml"; //$NON-NLS-1$

	private static final String BUILD_XML_FILE_PREFIX = "generatedBuild"; //$NON-NLS-1$

	private static final String XML_SUFFIX = ".xml"; //$NON-NLS-1$

	private IInternalTeamBuildService fInternalTeamBuildService;

	private IContentService fContentService;

	private Map<String, String> fBuildProperties;

	private IBuildRequest fBuildRequest;

	/**
	 * Temporary file holding the script; it stays null until createBuildFile runs, and
	 * generateCmds reads its canonical path.
	 */
	private File fBuildFile;

	/**
	 * Build label passed by generateCmds into the destination file name on the target system.
	 */
	private String fBuildLabel;

	public static final String FILE_SEPARATOR_ZOS = "/";

	/**
	 * True only when team.promotion.filesystem is exactly "ibmi"; a missing or differently cased
	 * value selects the other layout.
	 */
	private boolean isIBMi;

	public PromotionBuildXmlGenerator(IPromotionService promotionService, IInternalTeamBuildService buildService,
			IQueryService queryService, IRepositoryItemService repositoryItemService, IContentService contentService,
			IBuildRequest buildRequest, Map<String, String> buildProperties, String buildLabel) {
		super();
		fInternalTeamBuildService = buildService;
		fContentService = contentService;
		fBuildRequest = buildRequest;
		fBuildProperties = buildProperties;
		fBuildLabel = buildLabel;
		// Reads buildProperties at once, so a null map throws NullPointerException here. The map
		// is kept by reference and read again while the targets are built.
		isIBMi = "ibmi".equals(buildProperties.get("team.promotion.filesystem"));
	}

	/**
	 * Return the generated build XML as String
	 */
	private String getXmlString() throws TransformerConfigurationException, TransformerFactoryConfigurationError,
			TransformerException, UnsupportedEncodingException, ParserConfigurationException {
		// Builds a new document on each call, so the text reflects the build properties at the
		// time of the call.
		Document document = createParentBuildXml();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);

		transform(result, document);
		// Decodes the buffered bytes as UTF-8. This matches the transformer's default XML output
		// encoding, since transform sets no encoding property.
		return outputStream.toString(UTF_8);
	}

	/**
	 * Turns the whole script into a string before opening the file, so an XML error is thrown
	 * before anything is written.
	 */
	private void saveXml(File outFile) throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException, IOException {
		String xml = getXmlString();
		saveContent2File(xml, outFile);
	}
	
	private void saveContent2File(String content, File file) throws IOException {
		File parentDirectory = file.getParentFile();
		// Creates any missing parent directories first; if that fails, opening the
		// FileOutputStream throws the IOException instead.
		if (null != parentDirectory && !parentDirectory.exists()) {
			parentDirectory.mkdirs();
		}
		OutputStreamWriter osw = null;
		BufferedWriter bw =null;
		// Writes UTF-8 explicitly, so the file bytes match the text from getXmlString whatever the
		// platform default charset is.
		osw = new OutputStreamWriter(new FileOutputStream(file),"UTF-8"); //$NON-NLS-1$
		bw = new BufferedWriter(osw);
		bw.write(content);
		bw.flush();
		// Closing the BufferedWriter also closes the wrapped OutputStreamWriter and
		// FileOutputStream.
		bw.close();
	}

	/**
	 * Generate the Document for the generated build XML
	 */
	private Document createParentBuildXml() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Elements are created with createElement, so prefixes such as antz: and ac: stay part of
		// the tag names. The xmlns attributes on the project bind those prefixes in the written
		// text.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		// The whole script is one project element; getParentBuildXmlProjectElement fills it with
		// properties, taskdefs and targets.
		doc.appendChild((getParentBuildXmlProjectElement(doc, Messages.ParentBuildXmlGenerator_MAIN_BUILD,
				Messages.ParentBuildXmlGenerator_MAIN_BUILD_FILE)));
		return doc;
	}

	/**
	 * @param result
	 * @param document
	 * @throws TransformerConfigurationException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	private void transform(Result result, Document document) throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {
		Source source = new DOMSource(document);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, YES);
		// Uses an identity transformer: the DOM is copied to the result unchanged apart from
		// indentation.
		transformer.setOutputProperty(INDENT_AMOUNT, THREE);
		transformer.transform(source, result);

	}

	/**
	 * Returns the parent build XML project element
	 * 
	 * @param doc
	 * @param name
	 * @param description
	 * @return Element
	 */
	private Element getParentBuildXmlProjectElement(Document doc, String name, String description) {
		Element project = getProjectElement(doc, name, description);
		// <property environment="env"/> exposes the process environment as env.* properties, which
		// the condition elements below test with isset.
		Element property = doc.createElement(PROPERTY_ELEMENT);
		property.setAttribute(ENVIRONMENT_ATTRIBUTE, ENV);
		project.appendChild(property);
		/* properties needed for the authentication logic */
		project.appendChild((formPropertyElementWithDefault(doc, USER_ID, "env.JAZZ_USER", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		// Like the userId condition before it, each condition takes the environment variable when
		// it is set and the default otherwise. These run at project level, before any target, so
		// every switch and the kinit check see them.
		project.appendChild((formPropertyElementWithDefault(doc, PASSWORD_FILE, "env.JAZZ_PASSWORD_FILE", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		project.appendChild((formPropertyElementWithDefault(doc, CERTIFICATE_FILE, "env.JAZZ_CERTIFICATE_FILE", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		project.appendChild((formPropertyElementWithDefault(doc, USE_SMART_CARD, "env.JAZZ_USE_SMART_CARD", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		project.appendChild((formPropertyElementWithDefault(doc, USE_KERBEROS, "env.JAZZ_USE_KERBEROS", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		project.appendChild((formPropertyElementWithDefault(doc, KERBEROS_CC_NAME, "env.KRB5CCNAME", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the policy has a non-empty default. UNKNOWN matches no switch case, so wrapped
		// tasks fall to the user/password default, and kinit skips its block.
		project.appendChild((formPropertyElementWithDefault(doc, AUTH_METHOD, "env.JAZZ_AUTH_METHOD", "UNKNOWN"))); //$NON-NLS-1$ //$NON-NLS-2$
		project.appendChild((formPropertyElementWithDefault(doc, REGISTRY_AUTHENTICATION, "env.JAZZ_REGISTRY", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		// Defines an AS400Type data type with id SystemInstance; the promote task and the command
		// targets refer to it through their systemref attribute.
		if (isIBMi) {
			Element typedef = doc.createElement("typedef");
			typedef.setAttribute("name", "AS400Type");
			typedef.setAttribute("classname", IBMI_AS400_TYPE);
			project.appendChild(typedef);
			Element as400Type = doc.createElement("AS400Type");
			as400Type.setAttribute("systemname", "");
			as400Type.setAttribute("userid", "");
			as400Type.setAttribute("userpassword", "");
			as400Type.setAttribute("id", IBMI_SYSTEM_REF);
			project.appendChild(as400Type);
		}
		// startBuildActivity is declared in both layouts, because both add the start and
		// startFinalizeBuildMaps targets.
		Element taskdef = doc.createElement(TASKDEF_ELEMENT);
		taskdef.setAttribute(NAME_ATTRIBUTE, START_BUILD_ACTIVITY_ELEMENT);
		taskdef.setAttribute(CLASSNAME_ATTRIBUTE, START_BUILD_ACTIVITY_TASK);
		project.appendChild(taskdef);
		// The finalize and delete taskdefs keep one Ant name each and only change the class by
		// layout. This lets getTargetFinalizeBuildMaps and the delete elements be built the same
		// way in both layouts.
		taskdef = doc.createElement(TASKDEF_ELEMENT);
		taskdef.setAttribute(NAME_ATTRIBUTE, FINALIZE_BUILD_MAPS);
		if(isIBMi) {
			taskdef.setAttribute(CLASSNAME_ATTRIBUTE, IBMI_FINALIZE_BUILD_MAPS_TASK);
		} else {
			taskdef.setAttribute(CLASSNAME_ATTRIBUTE, FINALIZE_BUILD_MAPS_TASK);
		}
		project.appendChild(taskdef);

		taskdef = doc.createElement(TASKDEF_ELEMENT);
		taskdef.setAttribute(NAME_ATTRIBUTE, DELETE_TEMP_BUILD_MAPS);
		if(isIBMi) {
			taskdef.setAttribute(CLASSNAME_ATTRIBUTE, IBMI_DELETE_TEMP_BUILD_MAPS_TASK);
		} else {
			taskdef.setAttribute(CLASSNAME_ATTRIBUTE, DELETE_TEMP_BUILD_MAPS_TASK);
		}
		project.appendChild(taskdef);
		// This layout adds the checkOutputs task and the init, kinit, promote, start,
		// startFinalizeBuildMaps, runFinalizeBuildMaps and checkFile targets. It also adds the
		// promoteMacro definition and the fixed START_PROMOTE order. Appending order does not
		// matter for targets, since depends decides the run order.
		if (!isIBMi) {
			taskdef = doc.createElement(TASKDEF_ELEMENT);
			taskdef.setAttribute(NAME_ATTRIBUTE, CHECK_OUTPUTS);
			taskdef.setAttribute(CLASSNAME_ATTRIBUTE, CHECK_OUTPUTS_TASK);
			project.appendChild(taskdef);
			/* target: init */

			project.appendChild(getTargetInit(doc));

			// true selects the antz:kinit element, which comes from the antz namespace declared on
			// the project, so no taskdef is added for it.
			project.appendChild(getTargetKinit(doc, true));

			/* promotion macro definition */
			project.appendChild(getPromoteMacroDefElement(doc, true));

			/* target: promote */
			project.appendChild(getTargetPromote(doc));

			/* target: start -- now start only the promotion activity */
			project.appendChild(getTargetStart(doc));

			/* target: startFinalize -- now start the finalize activity */
			project.appendChild(getTargetStartFinalize(doc));

			/* target: finalize */
			project.appendChild(getTargetFinalizeBuildMaps(doc));

			/* target: checkFile */
			project.appendChild(getTargetCheckfile(doc));

			/* target:all */
			project.appendChild(getTargetAll(doc, START_PROMOTE));
		} else {
			// IBMi seperate promotion task
			taskdef = doc.createElement(TASKDEF_ELEMENT);
			// Binds the task to the Ant name promote, so the promote element inside the target
			// from getIBMiPromoteTask runs this class.
			taskdef.setAttribute(NAME_ATTRIBUTE, PROMOTE);
			taskdef.setAttribute(CLASSNAME_ATTRIBUTE, IBMI_COPY_BINARIES_TASK);
			project.appendChild(taskdef);

			String preCommand = fBuildProperties.get("team.enterprise.promotion.ibmi.preCommand");
			String postCommand = fBuildProperties.get("team.enterprise.promotion.ibmi.postCommand");
			// The command taskdef is added only when at least one of the two commands has
			// non-blank text. This matches the checks below that add runPreCommand and
			// runPostCommand.
			if ((preCommand != null && !preCommand.trim().equals("")) || (postCommand != null && !postCommand.trim().equals(""))) {
				taskdef = doc.createElement(TASKDEF_ELEMENT);
				taskdef.setAttribute(NAME_ATTRIBUTE, IBMI_COMMAND);
				taskdef.setAttribute(CLASSNAME_ATTRIBUTE, IBMI_COMMAND_TASK);
				project.appendChild(taskdef);				
			}			

			// false makes getTargetKinit declare a plain kinit task inside the then branch before
			// using it.
			project.appendChild(getTargetKinit(doc, false));

			// IBMi target: dependencies
			StringBuffer dependTasks = new StringBuffer();
			// The depends list grows in step with the targets appended. For example, with only a
			// pre-command set it becomes
			// kinit,runPreCommand,start,promote,startFinalizeBuildMaps,runFinalizeBuildMaps.
			dependTasks.append(KINIT).append(',');
			if (preCommand != null && !preCommand.trim().equals("")) {
				project.appendChild(getIBMiCommandTask(doc, "runPreCommand", preCommand));
				dependTasks.append("runPreCommand").append(',');
			}
			
			
			/* target: start -- now start only the promotion activity */
			project.appendChild(getTargetStart(doc));
			dependTasks.append(START).append(',');
			/* target: promote */
			project.appendChild(getIBMiPromoteTask(doc));
			dependTasks.append(PROMOTE).append(',');
			/* target: startFinalize -- now start the finalize activity */
			project.appendChild(getTargetStartFinalize(doc));
			dependTasks.append(FINALIZE_BUILD_MAPS_START).append(',');
			/* target: finalize */
			project.appendChild(getTargetFinalizeBuildMaps(doc));
			// runFinalizeBuildMaps is added without a trailing comma, so the optional post-command
			// entry adds its own leading comma.
			dependTasks.append(RUN_FINALIZE_BUILD_MAPS);
			if (postCommand != null && !postCommand.trim().equals("")) {
				project.appendChild(getIBMiCommandTask(doc, "runPostCommand", postCommand));
				dependTasks.append(',').append("runPostCommand");
			}

			/* target:all */
			project.appendChild(getTargetAll(doc, dependTasks.toString()));
		}

		return project;
	}

	/**
	 * Returns the parent build XML project element. Give the name and description attribute to the project element
	 * 
	 * @param doc
	 * @param name
	 * @param description
	 * @return Element
	 */
	private Element getProjectElement(Document doc, String name, String description) {
		Element temp;
		Element project = doc.createElement(PROJECT_ELEMENT);
		project.setAttribute(NAME_ATTRIBUTE, name);
		// default=all means a run of the script with no target named executes the all target and
		// its whole dependency chain.
		project.setAttribute(DEFAULT_ATTRIBUTE, ALL);
		// Binds the prefixes antz, rsel and ac. antz and ac appear in element names built by this
		// class, for kinit, switch, case, default and if.
		project.setAttribute(XMLNS_ANTZ, ANTZ_NAMESPACE);
		project.setAttribute(XMLNS_RSEL, ANT_SELECTORS_NAMESPACE);
		project.setAttribute(XMLNS_ANT_CONTRIB, ANT_CONTRIB_NAMESPACE);
		temp = doc.createElement(DESCRIPTION_ELEMENT);
		temp.setTextContent(description);
		project.appendChild(temp);

		return project;
	}

	/**
	 * Builds the kinit target. An ac:if runs a kinit element only when the policy property equals
	 * KERBEROS_POLICY, passing the user id, password file and credential cache name properties.
	 * isZos chooses the antz:kinit element or a plain kinit whose taskdef sits inside the then
	 * branch, so that definition runs only under Kerberos.
	 */
	private Element getTargetKinit(Document doc, Boolean isZos) {
		String elem = ""; //$NON-NLS-1$
		Element target = getTargetElement(doc, KINIT, Messages.ParentBuildXmlGenerator_KINIT);
		Element ifElement = doc.createElement(ANT_CONTRIB_IF_ELEMENT);
		Element condition = doc.createElement("equals");
		condition.setAttribute("arg1", "${" + AUTH_METHOD + "}");
		condition.setAttribute("arg2", AUTH_METHOD_KERBEROS);
		ifElement.appendChild(condition);

		Element thenElement = doc.createElement("then");
		ifElement.appendChild(thenElement);

		if (isZos) {
			elem = ANTZ_KINIT_ELEMENT;
		} else {
			elem = KINIT_ELEMENT;
			Element taskdef = doc.createElement(TASKDEF_ELEMENT);
			taskdef.setAttribute(NAME_ATTRIBUTE, KINIT_ELEMENT);
			taskdef.setAttribute(CLASSNAME_ATTRIBUTE, IBMI_KINIT_TASK);
			thenElement.appendChild(taskdef);
		}

		Element execElement = doc.createElement(elem);
		execElement.setAttribute(USER_ID, USER_ID_REFERENCE);
		execElement.setAttribute(PASSWORD_FILE, PASSWORD_FILE_REFERENCE);
		execElement.setAttribute(KERBEROS_CC_NAME, KERBEROS_CC_NAME_REFERENCE);
		thenElement.appendChild(execElement);
		target.appendChild(ifElement);

		return target;
	}

	/**
	 * The start target opens a build activity labelled with the promote message. Its activity id
	 * is stored in the property named by TEAMZ_BUILD_ANT_BUILD_ACTIVITY_ID.
	 */
	private Element getTargetStart(Document doc) {
		Element target = getTargetElement(doc, START, Messages.ParentBuildXmlGenerator_START);
		target.appendChild(getStartBuildActivityElement(doc, Messages.ParentBuildXmlGenerator_PROMOTE,
				TEAMZ_BUILD_ANT_BUILD_ACTIVITY_ID));
		return target;
	}

	/**
	 * Same shape as getTargetStart but for the finalize phase, and it reuses the same activity id
	 * property name.
	 */
	private Element getTargetStartFinalize(Document doc) {
		Element target = getTargetElement(doc, FINALIZE_BUILD_MAPS_START,
				Messages.ParentBuildXmlGenerator_START_FINALIZE);
		target.appendChild(getStartBuildActivityElement(doc, Messages.ParentBuildXmlGenerator_FINALIZE,
				TEAMZ_BUILD_ANT_BUILD_ACTIVITY_ID));
		return target;
	}

	/**
	 * Generate the "all" target, which depends on the given targets
	 * 
	 * @param doc
	 *            a document
	 * @param dependTasks
	 *            comma separated list of target names
	 * @return Element
	 */
	private Element getTargetAll(Document doc, String dependTasks) {
		Element target = getTargetElement(doc, ALL, Messages.ParentBuildXmlGenerator_PROMOTION_BUILD);
		// The depends list is the target's only content; running all just runs the listed targets.
		target.setAttribute(DEPENDS_ATTRIBUTE, dependTasks);
		return target;
	}

	/**
	 * Return a target element
	 * 
	 * @param doc
	 *            a document
	 * @param name
	 * @param description
	 * @return Element
	 */
	private Element getTargetElement(Document doc, String name, String description) {
		Element target = doc.createElement(TARGET_ELEMENT);
		target.setAttribute(NAME_ATTRIBUTE, name);
		// The attribute key reuses DESCRIPTION_ELEMENT, whose text "description" is also the
		// target attribute name.
		target.setAttribute(DESCRIPTION_ELEMENT, description);
		return target;
	}

	/**
	 * Return a startBuildActivity element
	 * 
	 * @param doc
	 * @param label
	 *            a StartBuildActivity's label attribute
	 * @param activityIdProperty
	 *            StartBuildActivity's activityIdProperty attribute
	 * @return Element
	 */
	private Element getStartBuildActivityElement(Document doc, String label, String activityIdProperty) {
		// Passes null as the parent id, so no parentActivityId attribute is written.
		return getStartBuildActivityElement(doc, label, activityIdProperty, null);
	}

	/**
	 * Return a startBuildActivity element
	 * 
	 * @param doc
	 * @param label
	 * @param activityIdProperty
	 * @param parentActivityId
	 * @return Element
	 */
	private Element getStartBuildActivityElement(Document doc, String label, String activityIdProperty,
			String parentActivityId) {
		Element element = doc.createElement(START_BUILD_ACTIVITY_ELEMENT);
		element.setAttribute(LABEL_ATTRIBUTE, label);
		// autoComplete is always set to "true" on generated activities.
		element.setAttribute(AUTO_COMPLETE_ATTRIBUTE, Boolean.TRUE.toString());
		element.setAttribute(BUILD_RESULT_UUID_ATTRIBUTE, BUILD_RESULT_UUID_REFERENCE);
		element.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE, REPOSITORY_ADDRESS_REFERENCE);

		// A null or blank property name leaves the attribute out; a non-blank one is trimmed, e.g.
		// " x " becomes activityIdProperty="x".
		if (activityIdProperty != null && activityIdProperty.trim().length() > 0) {
			element.setAttribute(ACTIVITY_ID_PROPERTY_ATTRIBUTE, activityIdProperty.trim());
		}

		// The parent id names a property and is written as a reference, e.g. "p" becomes
		// parentActivityId="${p}".
		if (parentActivityId != null && parentActivityId.trim().length() > 0) {
			element.setAttribute(PARENT_ACTIVITY_ID_ATTRIBUTE, BUILD_PROPERTY_PREFIX + parentActivityId.trim()
					+ BUILD_PROPERTY_SUFFIX);
		}

		// The result is the switch wrapper, not the element built above; that element only serves
		// as the template for the clones.
		element = formElementWithAuthenticationConditionalLogic(doc, element);

		return element;
	}

	/**
	 * Defines macro promoteMacro with one attribute, manifest. Its body runs the executable at
	 * ${team.promotion.zos.script} with SCRIPT_LINE as its argument line, and failOnError is
	 * written as "true" or "false".
	 */
	private Element getPromoteMacroDefElement(Document doc, boolean failOnError) {
		Element element = doc.createElement(MACRO_DEF_ELEMENT);
		element.setAttribute(NAME_ATTRIBUTE, PROMOTE_MACRO_ATTRIBUTE);
		Element attribute = doc.createElement(ATTRIBUTE_ELEMENT);
		attribute.setAttribute(NAME_ATTRIBUTE, MANIFEST_ATTRIBUTE);
		element.appendChild(attribute);
		Element sequential = doc.createElement(SEQUENTIAL_ELEMENT);
		element.appendChild(sequential);
		Element exec = doc.createElement(EXEC_ELEMENT);
		exec.setAttribute(EXECUTABLE_ATTRIBUTE, EXEC_LOCATION_REFERENCE);
		exec.setAttribute(FAIL_ON_ERROR_ATTRIBUTE, Boolean.toString(failOnError));
		sequential.appendChild(exec);
		Element arg = doc.createElement(ARG_ELEMENT);
		arg.setAttribute(LINE_ATTRIBUTE, SCRIPT_LINE);
		exec.appendChild(arg);

		return element;
	}

	/**
	 * The promote target calls promoteMacro with the manifest property inside a trycatch. On
	 * failure it deletes the temporary build maps through the authentication switch, then fails
	 * with the copy-failed message, so the build still stops after cleanup.
	 */
	private Element getTargetPromote(Document doc) {
		Element element = doc.createElement(TARGET_ELEMENT);
		element.setAttribute(NAME_ATTRIBUTE, PROMOTE);
		Element trycatch = doc.createElement(TRY_CATCH_ELEMENT);
		element.appendChild(trycatch);
		Element tryElement = doc.createElement(TRY_ELEMENT);
		trycatch.appendChild(tryElement);
		Element macro = doc.createElement(PROMOTE_MACRO_ATTRIBUTE);
		macro.setAttribute(MANIFEST_ATTRIBUTE, MANIFEST_FILE_REFERENCE);
		tryElement.appendChild(macro);
		Element catchElement = doc.createElement(CATCH_ELEMENT);
		trycatch.appendChild(catchElement);
		Element deleteMaps = doc.createElement(DELETE_TEMP_BUILD_MAPS);
		deleteMaps.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE, REPOSITORY_ADDRESS_REFERENCE);
		deleteMaps = formElementWithAuthenticationConditionalLogic(doc, deleteMaps);
		catchElement.appendChild(deleteMaps);
		Element failElement = doc.createElement(FAIL_ELEMENT);
		failElement.setAttribute(MESSAGE_ATTRIBUTE, Messages.ParentBuildXmlGenerator_COPY_FAILED);
		catchElement.appendChild(failElement);
		return element;
	}

	/**
	 * The checkFile target first tests that the script file exists; if not, it deletes the
	 * temporary build maps and fails with the invalid-location message.
	 */
	private Element getTargetCheckfile(Document doc) {
		Element element = doc.createElement(TARGET_ELEMENT);
		element.setAttribute(NAME_ATTRIBUTE, CHECK_FILE);
		Element ifElement = doc.createElement(IF_ELEMENT);
		element.appendChild(ifElement);
		Element availableElement = doc.createElement(AVAILABLE_ELEMENT);
		availableElement.setAttribute(FILE_ATTRIBUTE, EXEC_LOCATION_REFERENCE);
		ifElement.appendChild(availableElement);
		Element elseElement = doc.createElement(ELSE_ELEMENT);
		ifElement.appendChild(elseElement);
		Element deleteMaps = doc.createElement(DELETE_TEMP_BUILD_MAPS);
		deleteMaps.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE, REPOSITORY_ADDRESS_REFERENCE);
		deleteMaps = formElementWithAuthenticationConditionalLogic(doc, deleteMaps);
		elseElement.appendChild(deleteMaps);
		Element failElement = doc.createElement(FAIL_ELEMENT);
		failElement.setTextContent(Messages.ParentBuildXmlGenerator_INVALID_SCRIPT_LOCATION);
		elseElement.appendChild(failElement);
		// The trycatch stores the caught exception under checkoutputs.exception.ref. The catch
		// block can then echo a message, delete the temporary build maps and rethrow that same
		// exception through throw refid.
		Element trycatch = doc.createElement(TRY_CATCH_ELEMENT);
		trycatch.setAttribute(REFERENCE_ATTRIBUTE, CHECKOUTPUTS_EXCEPTION_REF);
		element.appendChild(trycatch);
		Element tryElement = doc.createElement(TRY_ELEMENT);
		trycatch.appendChild(tryElement);
		Element checkOutputsElement = doc.createElement(CHECK_OUTPUTS);
		checkOutputsElement.setAttribute(MANIFEST_ATTRIBUTE, MANIFEST_FILE_REFERENCE);
		// parseBoolean is true only for "true" in any case; a missing key gives null and so false,
		// and then the attribute is left out rather than written as false.
		boolean skipTimeStampCheck = Boolean.parseBoolean(fBuildProperties.get(
						"com.ibm.team.enterprise.promotion.skipTimestampCheck")); //$NON-NLS-1$
		if(skipTimeStampCheck) {
			checkOutputsElement.setAttribute(SKIP_TIMESTAMP_CHECK_ATTRIBUTE, Boolean.toString(skipTimeStampCheck));
		}
		tryElement.appendChild(checkOutputsElement);
		Element catchElement = doc.createElement(CATCH_ELEMENT);
		trycatch.appendChild(catchElement);
		Element echoElement = doc.createElement(ECHO_ELEMENT);
		echoElement.setTextContent(Messages.ParentBuildXmlGenerator_CHECK_OUTPUTS_FAILED);
		catchElement.appendChild(echoElement);
		Element deleteMaps2 = doc.createElement(DELETE_TEMP_BUILD_MAPS);
		deleteMaps2.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE, REPOSITORY_ADDRESS_REFERENCE);
		deleteMaps2 = formElementWithAuthenticationConditionalLogic(doc, deleteMaps2);
		catchElement.appendChild(deleteMaps2);
		Element throwElement = doc.createElement(THROW_ELEMENT);
		throwElement.setAttribute(REFID_ATTRIBUTE, CHECKOUTPUTS_EXCEPTION_REF);
		catchElement.appendChild(throwElement);
		return element;
	}

	/**
	 * The runFinalizeBuildMaps target runs the finalizeBuildMaps task for ${buildResultUUID} at
	 * ${repositoryAddress}, wrapped in the authentication switch. The class behind that name was
	 * chosen by the taskdef for the layout.
	 */
	private Element getTargetFinalizeBuildMaps(Document doc) {
		Element target = doc.createElement(TARGET_ELEMENT);
		target.setAttribute(NAME_ATTRIBUTE, RUN_FINALIZE_BUILD_MAPS);
		Element element = doc.createElement(FINALIZE_BUILD_MAPS);
		element.setAttribute(BUILD_RESULT_UUID_ATTRIBUTE, BUILD_RESULT_UUID_REFERENCE);
		element.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE, REPOSITORY_ADDRESS_REFERENCE);
		element = formElementWithAuthenticationConditionalLogic(doc, element);
		target.appendChild(element);
		return target;
	}

	/**
	 * return the init target of buildFile
	 * 
	 * @param doc
	 * @return Element
	 */
	private Element getTargetInit(Document doc) {
		// The init target sets ant-contrib.jar to a location that Ant resolves against the project
		// base directory. It then loads the ant-contrib task definitions from that jar's
		// properties resource.
		Element target = doc.createElement(TARGET_ELEMENT);
		target.setAttribute(NAME_ATTRIBUTE, INIT);
		Element element = doc.createElement(PROPERTY_ELEMENT);
		element.setAttribute(NAME_ATTRIBUTE, ANT_CONTRIB_JAR);
		element.setAttribute(LOCATION_ATTRIBUTE, ANT_CONTRIB_LOCATION);
		target.appendChild(element);
		Element taskdef = doc.createElement(TASKDEF_ELEMENT);
		taskdef.setAttribute(RESOURCE_ATTRIBUTE, ANT_CONTRIB_RESOURCE);
		taskdef.setAttribute(CLASSPATH_ATTRIBUTE, ANT_CONTRIB_JAR_REFERENCE);
		target.appendChild(taskdef);
		return target;
	}
	
	/**
	 * Returns a target named taskName that runs one ibmiCommand with the given command text
	 * against SystemInstance, with failonerror="true". It is used for runPreCommand and
	 * runPostCommand.
	 */
	private Element getIBMiCommandTask(Document doc, String taskName, String command) {
		Element target = doc.createElement(TARGET_ELEMENT);
		target.setAttribute(NAME_ATTRIBUTE, taskName);
		Element preCommand = doc.createElement(IBMI_COMMAND);
		preCommand.setAttribute("commandString", command);
		preCommand.setAttribute(IBMI_SYSTEM_REF_ATTRIBUTE, IBMI_SYSTEM_REF);
		preCommand.setAttribute("failonerror", "true");
		target.appendChild(preCommand);		
		return target;
	}
	
	/**
	 * The promote target runs the promote task with the manifest property as promotionInfoFile,
	 * the repository address and SystemInstance. skipTimestampCheck is added only when the build
	 * property parses as true, and the task is then wrapped in the authentication switch.
	 */
	private Element getIBMiPromoteTask(Document doc) {
		Element target = doc.createElement(TARGET_ELEMENT);
		target.setAttribute(NAME_ATTRIBUTE, PROMOTE);
		Element promoteElement = doc.createElement(PROMOTE);
		promoteElement.setAttribute("promotionInfoFile", MANIFEST_FILE_REFERENCE);
		promoteElement.setAttribute(REPOSITORY_ADDRESS_ATTRIBUTE, REPOSITORY_ADDRESS_REFERENCE);		
		promoteElement.setAttribute(IBMI_SYSTEM_REF_ATTRIBUTE, IBMI_SYSTEM_REF);
		boolean skipTimeStampCheck = Boolean.parseBoolean(fBuildProperties.get(
				"com.ibm.team.enterprise.promotion.skipTimestampCheck")); //$NON-NLS-1$
		if (skipTimeStampCheck) {
			promoteElement.setAttribute(SKIP_TIMESTAMP_CHECK_ATTRIBUTE, Boolean.toString(skipTimeStampCheck));
		}
		promoteElement = formElementWithAuthenticationConditionalLogic(doc, promoteElement);
		target.appendChild(promoteElement);
		return target;
	}	
	
	/**
	 * Create the generated build file in a temporary location and publish it as a download of the build result.
	 * 
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @throws TransformerFactoryConfigurationError
	 * @throws ParserConfigurationException
	 */
	public void createBuildFile() throws TransformerConfigurationException, TransformerException,
			IllegalArgumentException, IOException, TeamRepositoryException, TransformerFactoryConfigurationError,
			ParserConfigurationException {
		// create the parent build file on build agent machine
		fBuildFile = File.createTempFile(BUILD_XML_FILE_PREFIX, XML_SUFFIX);
		// fBuildFile now names a new empty file in the default temporary directory, with a unique
		// name that starts with generatedBuild and ends in .xml; saveXml fills it.
		saveXml(fBuildFile);
		// upload the parent build file to repository and make it downloadable
		DownloadPublisher dp = new DownloadPublisher();
		// The download is always published under the fixed name generatedBuild.xml, whatever name
		// the temporary file has.
		dp.publishDownload(fBuildRequest.getBuildResult(), fInternalTeamBuildService, fContentService, fBuildFile,
				BUILD_XML_FILE_NAME, Messages.PromotionBuildParticipant_GENERATED_BUILD_FILE_LABEL);
	}

	/**
	 * Returns a FILE command block that copies the temporary script to the target system and asks
	 * for the local copy to be deleted. Any exception from createBuildFile propagates, and then no
	 * block is built.
	 */
	public BuildAgentCmdBlock generateCmds() throws Exception {
		// create the parent build file, upload it to the repository, save it on the build agent's local system
		this.createBuildFile();
		// create a cmd block to transfer the parent build file to the target system
		BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
		// The working directory is the root "/", the same separator later passed to
		// getConcurrentFilePath.
		cmdBlock.setWorkingDir(PromotionBuildXmlGenerator.FILE_SEPARATOR_ZOS);
		cmdBlock.setFilePath(fBuildFile.getCanonicalPath());
		cmdBlock.setNeedDeleteFile(true); // delete the temp file
		// This first value is always replaced below by the result of getConcurrentFilePath.
		String destinationPath = BUILD_XML_FILE_NAME;

		// Resolves the id of the promotion configuration element for this build definition, then
		// reads the destination path property from that element.
		String elementId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId(
				"com.ibm.team.enterprise.promotion.build", //$NON-NLS-1$
				fBuildRequest.getBuildDefinitionInstance());
		IBuildConfigurationElement promotionElement = fBuildRequest.getBuildDefinitionInstance().getConfigurationElement(elementId);
		IConfigurationProperty path = promotionElement.getConfigurationProperty("team.enterprise.promotion.destinationPath"); //$NON-NLS-1$

		// A missing destination path property passes null; the label, the generatedBuild prefix,
		// the .xml suffix and "/" go to getConcurrentFilePath to form the destination.
		destinationPath = PromotionBuildUtil.getConcurrentFilePath(
				path != null ? path.getValue() : null,
				fBuildLabel, BUILD_XML_FILE_PREFIX, XML_SUFFIX, FILE_SEPARATOR_ZOS);
		cmdBlock.setDestinationPath(destinationPath);
		cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferGeneratedBuildFile);
		return cmdBlock;
	}

	/**
	 * form a generic property and default value uses task as follows: <condition property="userId" value="${env.userId}"
	 * else="defaultUserID"> <isset property="env.userId"/> </condition>
	 * 
	 * @param doc
	 * @param propertyName
	 * @param envPropertyName
	 * @param defaultValue
	 * @return
	 */
	private static Element formPropertyElementWithDefault(Document doc, String propertyName, String envPropertyName,
			String defaultValue) {
		// Example: (doc, "userId", "env.JAZZ_USER", "") yields a condition with property="userId",
		// value="${env.JAZZ_USER}" and else="", holding isset property="env.JAZZ_USER". userId
		// thus gets the variable's value when it is set and is empty otherwise.
		Element conditionElement = doc.createElement(CONDITION_TASK);
		Element issetElement = doc.createElement(ISSET_TASK);
		conditionElement.setAttribute(PROPERTY_ATTRIBUTE, propertyName);
		conditionElement.setAttribute(VALUE_ATTRIBUTE, "${" + envPropertyName + "}"); //$NON-NLS-1$ //$NON-NLS-2$ 
		conditionElement.setAttribute(ELSE_ATTRIBUTE, defaultValue);
		issetElement.setAttribute(PROPERTY_ATTRIBUTE, envPropertyName);
		conditionElement.appendChild(issetElement);
		return conditionElement;
	}

	/* format a multi tag of element based on selected authentication logic */
	private static Element formElementWithAuthenticationConditionalLogic(Document doc, Element element) {
		// Returns an ac:switch on ${authenticationPolicy} with four cases and a default, each
		// holding a deep copy of element plus the attributes its policy needs. The passed element
		// is never appended itself, so callers keep only the returned node.
		Element ca_switch = doc.createElement(ANT_CONTRIB_SWITCH_ELEMENT);
		Element ca_case = doc.createElement(ANT_CONTRIB_CASE_ELEMENT);
		Element ca_default = doc.createElement(ANT_CONTRIB_DEFAULT_ELEMENT);
		Element temp = null;
		/* set switch value */
		ca_switch.setAttribute(VALUE_ATTRIBUTE, "${" + AUTH_METHOD + "}"); //$NON-NLS-1$//$NON-NLS-2$
		/* set certificate attributes */
		ca_case.setAttribute(VALUE_ATTRIBUTE, AUTH_METHOD_CERTIFICATE);
		// cloneNode(true) copies attributes and child nodes, giving each branch its own copy,
		// since a DOM node can have only one parent.
		temp = (Element) element.cloneNode(true);
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_CERTIFICATE);
		temp.setAttribute(CERTIFICATE_FILE, "${" + CERTIFICATE_FILE + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.setAttribute(PASSWORD_FILE, "${" + PASSWORD_FILE + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		ca_case.appendChild(temp);
		ca_switch.appendChild(ca_case);
		/* set smartcard attributes */
		ca_case = doc.createElement(ANT_CONTRIB_CASE_ELEMENT);
		ca_case.setAttribute(VALUE_ATTRIBUTE, AUTH_METHOD_SMARTCARD);
		temp = (Element) element.cloneNode(true);
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_SMARTCARD);
		temp.setAttribute(USE_SMART_CARD, "${" + USE_SMART_CARD + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.setAttribute(USER_ID, "${" + USER_ID + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		ca_case.appendChild(temp);
		ca_switch.appendChild(ca_case);
		/* set kerberos attributes */
		ca_case = doc.createElement(ANT_CONTRIB_CASE_ELEMENT);
		ca_case.setAttribute(VALUE_ATTRIBUTE, AUTH_METHOD_KERBEROS);
		temp = (Element) element.cloneNode(true);
		// The Kerberos branch sets kerberos to the literal "true" and adds no user id or password
		// file; the credentials come from the kinit target.
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_KERBEROS);
		temp.setAttribute(USE_KERBEROS, "true"); //$NON-NLS-1$
		ca_case.appendChild(temp);
		ca_switch.appendChild(ca_case);
		/* set registry attributes */
		ca_case = doc.createElement(ANT_CONTRIB_CASE_ELEMENT);
		ca_case.setAttribute(VALUE_ATTRIBUTE, AUTH_METHOD_REGISTRY);
		temp = (Element) element.cloneNode(true);
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_REGISTRY);
		temp.setAttribute(REGISTRY_AUTHENTICATION, "${" + REGISTRY_AUTHENTICATION + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		ca_case.appendChild(temp);
		ca_switch.appendChild(ca_case);
		/* set default options (user/password) */
		temp = (Element) element.cloneNode(true);
		// Any other policy value, including the UNKNOWN default, takes this branch and passes the
		// user id and password file.
		temp.setAttribute(AUTH_METHOD, AUTH_METHOD_USERID);
		temp.setAttribute(USER_ID, "${" + USER_ID + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		temp.setAttribute(PASSWORD_FILE, "${" + PASSWORD_FILE + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		ca_default.appendChild(temp);
		ca_switch.appendChild(ca_default);

		return ca_switch;
	}
}
