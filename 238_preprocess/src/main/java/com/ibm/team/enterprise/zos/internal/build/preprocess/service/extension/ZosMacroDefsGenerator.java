/*
 * Generates the XML text of an Ant project that holds one macrodef per language definition; each
 * macro body runs the definition's translators as antz:mvsexec steps with their DD allocations and
 * concatenations and, in dependency builds, ends with an antz:buildmap step listing the outputs.
 * The public createMacroDef walks the language definitions, and the private overload first gathers
 * output-name and variable attributes keyed by 1-based translator position. It then calls
 * createMvsExec for each translator, which uses generateDDConditions, generateDDs and
 * generateConcatenations, and all three funnel into generateDD. Condition strings on translators,
 * allocations and concatenations are parsed as XML and wrapped in ant-contrib if/then blocks that
 * append unique ids to tracking variables. Per-translator TASKLIB state is reset in createMvsExec
 * before DDs are generated, and generateDD also records outputs in inherited per-language maps and
 * sets capability bits in fBuildProperties.
 */
package com.ibm.team.enterprise.zos.internal.build.preprocess.service.extension;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.buildmap.common.impl.Output;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingTranslatorPropertyException;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.AbstractMacrodefGenerator;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.zos.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.zos.mapping.api.DatasetAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ZosMacroDefsGenerator extends AbstractMacrodefGenerator {

	/**
	 * Only a link-edit translator's SYSUT1 allocation triggers the extra RTCPRINT allocation in
	 * generateDDs.
	 */
	private static final String SYSUT1 = "SYSUT1"; //$NON-NLS-1$
	private static final String TAG_MACRODEF = "macrodef"; //$NON-NLS-1$
	private static final String TAG_SEQUENTIAL = "sequential"; //$NON-NLS-1$
	private static final String TAG_MVSEXEC = "antz:mvsexec"; //$NON-NLS-1$
	private static final String TAG_ALLOC = "antz:alloc"; //$NON-NLS-1$
	private static final String TAG_CONCAT = "antz:concat"; //$NON-NLS-1$
	
	/**
	 * These ac: tags rely on the ant-contrib namespace that createMacroDefHeaderInformation
	 * declares on the project element.
	 */
	private static final String TAG_IF = "ac:if"; //$NON-NLS-1$
	private static final String TAG_THEN = "ac:then"; //$NON-NLS-1$
	
	private static final String SHR = "shr"; //$NON-NLS-1$
	private static final String MOD = " ModmustBeReplacedByAnt"; //$NON-NLS-1$
	/**
	 * Format used by getTemporaryDDName; for example, counter value 7 gives TMP00007.
	 */
	private static final String TEMPORARY_DD_NAME_TEMPLATE = "TMP%05d"; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$

	private static final String TAG_BUILDMAP = "antz:buildmap"; //$NON-NLS-1$
	private static final String TAG_OUTPUT = "antz:output"; //$NON-NLS-1$
	private static final String ATTR_PGM = "pgm"; //$NON-NLS-1$
	private static final String ATTR_DSN = "dsn"; //$NON-NLS-1$
	
	private static final String ATTR_DD = "dd"; //$NON-NLS-1$
	private static final String ATTR_PARM = "parm"; //$NON-NLS-1$
	private static final String ATTR_KEEP = "keep"; //$NON-NLS-1$
	private static final String ATTR_OUTPUT = "output"; //$NON-NLS-1$
	private static final String ATTR_INSTREAM = "instream"; //$NON-NLS-1$
	
	private static final String ATTR_INPUT = "input"; //$NON-NLS-1$
	private static final String ATTR_PROJECT_NAME = "projectName"; //$NON-NLS-1$
	private static final String ATTR_COMPONENT_NAME = "componentName"; //$NON-NLS-1$
	private static final String ATTR_PUBLISH = "publish"; //$NON-NLS-1$
	private static final String ATTR_DDNAMELIST = "ddnamelist"; //$NON-NLS-1$
	private static final String ATTR_MAXRC = "maxrc"; //$NON-NLS-1$
	private static final String ATTR_ANTP_NAMESPACE = "xmlns:antz"; //$NON-NLS-1$
	private static final String ANTP_NAMESPACE = "antlib:com.ibm.team.enterprise.zos.build.ant"; //$NON-NLS-1$
	private static final String ATTR_PASSWORD_FILE = "passwordFile"; //$NON-NLS-1$
	private static final String ATTR_USER_ID = "userId"; //$NON-NLS-1$
	private static final String ATTR_BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
	private static final String ATTR_REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$
	private static final String ATTR_FILE = "file"; //$NON-NLS-1$
	private static final String ATTR_LANG_DEF = "langDef"; //$NON-NLS-1$
	private static final String ATTR_LANGUAGE_CODE = "languageCode"; //$NON-NLS-1$
	private static final String ATTR_BUILDABLE_FILE = "buildableFile"; //$NON-NLS-1$
	private static final String ATTR_PREVIEW = "preview"; //$NON-NLS-1$
	private static final String SOURCE_DATASET = "source.dataset"; //$NON-NLS-1$
	private static final String ATTR_PUBLISHOUTPUTS = "publishoutputs"; //$NON-NLS-1$
	private static final String ATTR_PUBLISHOUTPUTSFORERRORSONLY = "publishoutputsforerrorsonly"; //$NON-NLS-1$
	private static final String ATTR_PUBLISHSUCCESSFULLOGSASZIPS = "publishsuccessfullogsaszips"; //$NON-NLS-1$
	private static final String ATTR_PUBLISHOUTPUTSDDS = "publishoutputsdds"; //$NON-NLS-1$
	private static final String ATTR_LOAD_DIR = "loadDir"; //$NON-NLS-1$
	private static final String TEAMZ_BUILD_PUBLISHOUTPUTS = "team.enterprise.build.publishoutputs"; //$NON-NLS-1$
	private static final String TEAMZ_BUILD_PUBLISHOUTPUTSFORERRORSONLY = "team.enterprise.build.publishoutputs.erroronly"; //$NON-NLS-1$
	private static final String TEAMZ_BUILD_PUBLISHSUCCESSFULLOGSASZIPS = "team.enterprise.build.publishoutputs.successfulLogsAsZips"; //$NON-NLS-1$
	private static final String TEAMZ_BUILD_PUBLISHOUTPUTSDDS = "team.enterprise.build.publishoutputs.dds"; //$NON-NLS-1$
	private static final String ATTR_DATA_SET_NAME = "buildPath"; //$NON-NLS-1$
	private static final String ATTR_SEQUENTIAL = "sequential"; //$NON-NLS-1$
	private static final String ATTR_MEMBER_NAME = "buildFile"; //$NON-NLS-1$
	private static final String ATTR_DATA_SET_DEFINITION_UUID = "resourceDefinitionId"; //$NON-NLS-1$
	private static final String ATTR_DATA_SET_DEFINITION_STATE_UUID = "resourceDefinitionStateId"; //$NON-NLS-1$
	private static final String ATTR_PREFIX = "prefix"; //$NON-NLS-1$
	private static final String ATTR_CALL_METHOD = "callMethod"; //$NON-NLS-1$
	private static final String ATTR_COMMAND_MEMBER = "command"; //$NON-NLS-1$
	private static final String ATTR_IF = "if"; //$NON-NLS-1$
	private static final String ATTR_UNLESS = "unless"; //$NON-NLS-1$
	
	/**
	 * The value of this name is also the text that buildDsnString swaps for SOURCE_MEMBER_NAME
	 * inside sequential member references.
	 */
	protected static final String SOURCE_MEMBER = "source.member"; //$NON-NLS-1$
	private static final String SOURCE_MEMBER_NAME = "source.member.name"; //$NON-NLS-1$
	private static final String SOURCE_PROJECT = "source.project"; //$NON-NLS-1$
	private static final String SOURCE_COMPONENT = "source.component"; //$NON-NLS-1$
	private static final String SOURCE_MEMBER_SCM_LOCATION = "source.member.scm.location"; //$NON-NLS-1$
	private static final String SOURCE_MEMBER_FILE_EXTENSION = "source.member.file.extension"; //$NON-NLS-1$
	
	private static final String BUILDMAP = "buildmap"; //$NON-NLS-1$
	private static final String TASKLIB = "TASKLIB"; //$NON-NLS-1$
	
	private static final String TAG_PROPERTY = "property"; //$NON-NLS-1$
	/**
	 * The language definition UUID is appended to this prefix to form the name of each
	 * per-language property.
	 */
	private static final String TEAMZ_BUILD_MACRO_PREFIX = "team.enterprise.build.macro."; //$NON-NLS-1$
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	private static final String ATTR_REF_ID = "refId"; //$NON-NLS-1$
	private static final String ATTR_ANT_CONTRIB_NAMESPACE = "xmlns:ac"; //$NON-NLS-1$
	private static final String ANT_CONTRIB_NAMESPACE = "antlib:net.sf.antcontrib"; //$NON-NLS-1$
	private static final String OUTPUT_MEMBER_NAME = "output.member.name"; //$NON-NLS-1$
	private static final String ATTR_LINKEDIT = "linkedit"; //$NON-NLS-1$
	private static final String ATTR_BUILDMAP = "buildmap"; //$NON-NLS-1$
	private static final String ATTR_USAGE_TYPE = "usageType"; //$NON-NLS-1$
	
	/**
	 * Holds "id;" entries for the current translator's conditional TASKLIB DDs. createMvsExec
	 * recreates it before any DD is generated, generateDD and generateConcatenation append to it,
	 * and a non-empty value becomes the unless attribute of the default TASKLIB allocation.
	 * Because it is only created in createMvsExec, generateDD must not run for a TASKLIB DD before
	 * that.
	 */
	private StringBuilder fConditionalTasklibs;
	
	/**
	 * Method to create macro definition header information
	 * 
	 * @param languageDefinitions
	 * @param project
	 * @param doc
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 * @throws MappingException
	 */
	public void createMacroDefHeaderInformation(ILanguageDefinition[] languageDefinitions, Element project, Document doc) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		// Declare namespace
		project.setAttribute(attrAntNamespace(), antNamespace());
		// Add the antcontrib namespace
		project.setAttribute(ATTR_ANT_CONTRIB_NAMESPACE, ANT_CONTRIB_NAMESPACE);
		
		// Writes one property per language definition, named by the prefix plus the UUID. For
		// example, UUID u1 with name COBOL gives property team.enterprise.build.macro.u1 with
		// value COBOL, and the same UUID becomes the name of that definition's macrodef.
		for (int i=0; i < languageDefinitions.length; i++) {
			Element propertyElement = doc.createElement(TAG_PROPERTY);
			propertyElement.setAttribute("name", TEAMZ_BUILD_MACRO_PREFIX+languageDefinitions[i].getUuid()); //$NON-NLS-1$
			propertyElement.setAttribute(ATTR_VALUE, languageDefinitions[i].getName());
			project.appendChild(propertyElement);
		}
	}
	
	/**
	 * Builds a detached project element, adds the header once on the first pass of the loop, and
	 * appends one macrodef per definition. With an empty array, the loop never runs, so the output
	 * is a bare project without namespace declarations or properties.
	 */
	public String createMacroDef(ILanguageDefinition[] langDefs) throws Exception {
		Document doc = createEmptyDocument();    
		Element project = doc.createElement("project"); //$NON-NLS-1$
		boolean isProjectAntPropertySet = false;
		for (int i=0; i < langDefs.length; i++) {
			// Add the Ant property to the project
			if (!isProjectAntPropertySet) {
				// Add the variable values to the project
				createMacroDefHeaderInformation(langDefs, project, doc);
				isProjectAntPropertySet = true;
			}
			Element macroDef = createMacroDef(langDefs[i], project);
			if (macroDef != null) {
				project.appendChild(macroDef);
			}
		}	
		
		// The project element is never attached to doc; convertNodeToString serializes it
		// directly.
		String content = convertNodeToString(project);
		return content;
	}

	/**
	 * Create MacroDef 
	 * @param langDef
	 * @param project
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 * @throws MappingException
	 */
	private Element createMacroDef(ILanguageDefinition langDef, Element project) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		// The macro is named by the language definition UUID and described by its name. Attribute
		// declarations are appended first: source attributes, then output-name attributes, then
		// translator variables. After them comes the sequential body with return-code variables,
		// resets, scoped properties and the translator steps.
		Element macroDef = project.getOwnerDocument().createElement(TAG_MACRODEF);
		macroDef.setAttribute("description", langDef.getName()); //$NON-NLS-1$
		macroDef.setAttribute("name", langDef.getUuid()); //$NON-NLS-1$
		
		// Generate attributes
		generateAttributes(macroDef);
		// The list may hold null entries. Every loop over it counts positions before skipping
		// nulls, so the integer keys in the two maps below match the translatorCount that
		// createMvsExec receives.
		List<ITranslatorEntry> translatorList = getTranslatorsToRun(langDef);

		// Filled as translator position to allocation to JSON. Only outputs whose name kind is not
		// SAME_AS_INPUT get an entry, and createMvsExec later uses it to decide which DDs get an
		// output member name.
		Map<Integer, Map<IDDAllocation, JSONObject>> outputNameAttributeMap = new HashMap<Integer, Map<IDDAllocation, JSONObject>>();
		// Generate output name attributes
		getOutputNameAttributes(langDef, translatorList, macroDef, outputNameAttributeMap);

		Map<Integer, List<String>> variableList = new HashMap<Integer, List<String>>();
		// Fills variableList with the variable names of each translator, keyed by the same 1-based
		// position; createMvsExec turns them into antz:variable children.
		generateVariableAttributes(langDef, macroDef, variableList);

		Element sequential = project.getOwnerDocument().createElement(TAG_SEQUENTIAL);
		macroDef.appendChild(sequential);
		
		// Define standard return code variables
		generateRcVariables(langDef, sequential);	

		Element buildMapElement = null;
		// Resets the conditional-outputs tracker to empty at the start of every macro run, because
		// the later ac:var steps in conditional blocks only append "id;" entries to it.
		final Element conditionalOutputsVariable = project.getOwnerDocument().createElement("ac:var"); //$NON-NLS-1$
		conditionalOutputsVariable.setAttribute("name", "team.enterprise.conditional.outputs"); //$NON-NLS-1$ //$NON-NLS-2$
		conditionalOutputsVariable.setAttribute(ATTR_VALUE, ""); //$NON-NLS-1$
		sequential.appendChild(conditionalOutputsVariable);

		// Create scoped properties
		List<Element> scopedProperties = createScopedProperties(langDef.getScopedProperties(),project);
		for (Element e : scopedProperties){
			sequential.appendChild(e);
		}

		// In dependency builds, a buildmap element is created before the translators run, because
		// generateDD appends an antz:output to it for every output DD of every translator.
		if (fIsDependencyBasedBuild) {
			buildMapElement = project.getOwnerDocument().createElement(TAG_BUILDMAP);
			int translatorCount = 0;
			for (ITranslatorEntry process : translatorList) {
				translatorCount++;
				if (process == null) {
					continue;
				}
				List<Element> mvsexec = createMvsExec(process, project, langDef.getName(), translatorCount, variableList, outputNameAttributeMap, buildMapElement);
				// createMvsExec still runs when fIsSkipMvsExec is set, because it fills the
				// buildmap and the per-language output maps as side effects; only appending its
				// elements to the body is skipped.
				if ((mvsexec != null) && !fIsSkipMvsExec){
					for (Element e : mvsexec)	{
						sequential.appendChild(e);
					}
				}
			}
			// Set after the translator loop, so the antz:output children are already in place; the
			// element itself is appended after all mvsexec steps.
			buildMapElement.setAttribute(ATTR_FILE, attribute(BUILDMAP));
			buildMapElement.setAttribute(ATTR_REPOSITORY_ADDRESS, property(ATTR_REPOSITORY_ADDRESS));
			buildMapElement.setAttribute(ATTR_BUILD_RESULT_UUID, property(ATTR_BUILD_RESULT_UUID));
			buildMapElement.setAttribute(ATTR_USER_ID, property(ATTR_USER_ID));
			buildMapElement.setAttribute(ATTR_PASSWORD_FILE, property(ATTR_PASSWORD_FILE));
			buildMapElement.setAttribute(ATTR_BUILDABLE_FILE, attribute(SOURCE_DATASET));
			buildMapElement.setAttribute(ATTR_LANG_DEF, langDef.getName());
			String langDefCode = langDef.getLanguageCode();
			// A language code is required only here: a null or blank code such as "  " fails the
			// whole generation with a TeamBuildException naming the language definition.
			if (langDefCode == null || langDefCode.trim().equals("")) {  //$NON-NLS-1$
				throw new TeamBuildException(NLS.bind(Messages.MacroDefsGenerator_MISSING_LANGUAGE_CODE, langDef.getName()));
			}
			buildMapElement.setAttribute(ATTR_LANGUAGE_CODE, langDefCode);
			if (fIsPreviewBuild) {
				buildMapElement.setAttribute(ATTR_PREVIEW, Boolean.TRUE.toString());
			}
			sequential.appendChild(buildMapElement);
			
			// Append scoped property reset list
			List<Element> resets = createScopedPropertiesReset(langDef.getScopedProperties(),project);
			for (Element e : resets){
				sequential.appendChild(e);
			}
		}
		else if (!fIsSkipMvsExec) {
			// Outside dependency builds, buildMapElement stays null. generateDD only touches it
			// when fIsDependencyBasedBuild is set, so passing null is safe here. With
			// fIsSkipMvsExec set, no translator step is produced at all.
			int translatorCount = 0;
			for (ITranslatorEntry process : translatorList) {
				translatorCount++;
				if (process == null) {
					continue;
				}
				List<Element> mvsexec = createMvsExec(process, project, langDef.getName(), translatorCount, variableList, outputNameAttributeMap, buildMapElement);
				if (mvsexec != null) {
					for (Element e : mvsexec)	{
						sequential.appendChild(e);
					}
				}
			}
		}

		return macroDef;
	}

	@SuppressWarnings("nls")
	public List<Element> createMvsExec(ITranslatorEntry translatorEntry, Element project, String langDefName, int translatorCount, Map<Integer, List<String>> variableList, Map<Integer, Map<IDDAllocation, JSONObject>> outputNameJSONObjMap, Element buildMapElement) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		// Null means there is nothing to append; both callers check for null before adding
		// elements.
		if (translatorEntry == null) {
			return null;
		}
		String kind = translatorEntry.getKind();
		String uuidString = "";
		
		// Translator may be given directly or through a substitution variable
		if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) {
			uuidString = translatorEntry.getValue();
		} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) {
			String propertyName = getPropertyName(translatorEntry.getValue());
			String propertyValue = (String)fBuildProperties.get(propertyName);
			// Fails with the language definition, property and build definition named when the
			// substitution variable has no build property.
			if (propertyValue == null) {
				throw new MissingTranslatorPropertyException(langDefName,propertyName, fBuildDefinitionId);
			}
			uuidString = propertyValue;
		}
		
		if (fSystemDefinitionService == null) {
			throw new MissingPropertyException(fBuildDefinitionId,"ALEXSMITH_ALEXSMITH"); //$NON-NLS-1$
		}
		// The translator is taken from the inherited cache by UUID and cast to the z/OS type. Its
		// data-set definition, if any, supplies the pgm member here and the default TASKLIB data
		// set later.
		IZosTranslator translator = (IZosTranslator)translatorCache.get(UUID.valueOf(uuidString));

		UUID dsdUUID = translator.getDataDefinitionUuid();
		IDataSetDefinition dsDef = null;
		if (dsdUUID != null) {
			dsDef = (IDataSetDefinition)fSystemDefinitionService.getResourceDefinition(dsdUUID);
		}
		
		boolean isConditional = false;
		Element ifblock = null; // temp if block wrapping conditional translators
		Element thenblock = null; // temp then block for outputs
		
		// Translator conditions are ignored in preview builds, so the translator is generated as
		// unconditional. Otherwise the build is marked as needing the conditional capability and
		// the general property is recorded.
		if (!fIsPreviewBuild && translatorEntry.getCondition() != null && !translatorEntry.getCondition().isEmpty()) {
			// Set bit to identify that this build is using Conditional Translators
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 5);
			
			//Persist property for general use
			fBuildProperties.put("team.enterprise.conditional.sysdefs.used", "true"); //$NON-NLS-1$
			try {
				// The condition is an XML fragment. Its root node is adopted into the project's
				// document so it can become the first child of ac:if, followed by ac:then and an
				// ac:else that logs the skip. Any parse failure, including a rejected doctype, is
				// rethrown as TeamBuildException.
				final Document tempdoc = newConditionParserFactory().newDocumentBuilder().parse(new InputSource(new StringReader(translatorEntry.getCondition())));
				ifblock = project.getOwnerDocument().createElement(TAG_IF);
				final Node conditional = project.getOwnerDocument().adoptNode(tempdoc.getFirstChild());
				ifblock.appendChild(conditional);
				ifblock.appendChild(thenblock  = project.getOwnerDocument().createElement(TAG_THEN));
				final Element elseblock = project.getOwnerDocument().createElement("ac:else");
				final Element echoblock = project.getOwnerDocument().createElement("echo");
				echoblock.setAttribute("level", "verbose");
				// The message gets the translator name, the raw condition text and the macro's own
				// @{source.member.name} reference, which Ant expands per invocation.
				echoblock.setTextContent(NLS.bind(com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages.LOG_TRANSLATOR_SKIPPED, new String[]{translator.getName(),translatorEntry.getCondition(),"@{" + SOURCE_MEMBER_NAME + "}" } ));
				elseblock.appendChild(echoblock);
				ifblock.appendChild(elseblock);
				isConditional = true;			
			} catch (Exception e){
				throw new TeamBuildException(e);
			}
		}
		
		// Most attributes come straight from the translator or from inherited property references.
		// pgm is set only when the translator has a data-set definition, and preview is set only
		// for preview builds.
		Element mvsexec = project.getOwnerDocument().createElement(TAG_MVSEXEC);
		mvsexec.setAttribute("name", translator.getName());
		if (dsDef != null) {
			mvsexec.setAttribute(ATTR_PGM, dsDef.getDsMember());
		}
		mvsexec.setAttribute(ATTR_PARM, translator.getDefaultOptions());
		mvsexec.setAttribute(ATTR_MAXRC, Integer.toString(translator.getMaxRC()));
		mvsexec.setAttribute(ATTR_REPOSITORY_ADDRESS, property(ATTR_REPOSITORY_ADDRESS));
		mvsexec.setAttribute(ATTR_BUILD_RESULT_UUID, property(ATTR_BUILD_RESULT_UUID));
		mvsexec.setAttribute(ATTR_USER_ID, property(ATTR_USER_ID));
		mvsexec.setAttribute(ATTR_PASSWORD_FILE, property(ATTR_PASSWORD_FILE));
		mvsexec.setAttribute(ATTR_PUBLISHOUTPUTS, property(TEAMZ_BUILD_PUBLISHOUTPUTS));
		mvsexec.setAttribute(ATTR_PUBLISHOUTPUTSFORERRORSONLY, property(TEAMZ_BUILD_PUBLISHOUTPUTSFORERRORSONLY));
		mvsexec.setAttribute(ATTR_PUBLISHSUCCESSFULLOGSASZIPS, property(TEAMZ_BUILD_PUBLISHSUCCESSFULLOGSASZIPS));
		mvsexec.setAttribute(ATTR_PUBLISHOUTPUTSDDS, property(TEAMZ_BUILD_PUBLISHOUTPUTSDDS));
		mvsexec.setAttribute(ATTR_LOAD_DIR, property("team.enterprise.scm.fetchDestination"));
		mvsexec.setAttribute(ATTR_CALL_METHOD, Integer.toString(translator.getCallMethod()));
		mvsexec.setAttribute(ATTR_COMMAND_MEMBER, translator.getCommandMember());
		if (fIsPreviewBuild) {
			mvsexec.setAttribute(ATTR_PREVIEW, Boolean.TRUE.toString());
		}
		
		String ddnamelist = translator.getDdnamelist();
		// The ddnamelist attribute is left off entirely when the translator's list is null or
		// empty.
		if (ddnamelist != null && ddnamelist.length() > 0) {
			mvsexec.setAttribute(ATTR_DDNAMELIST, ddnamelist);
		}
		mvsexec.setAttribute("description", attribute(SOURCE_DATASET));
		
		// Link-edit steps also receive the macro's buildmap attribute reference and set a
		// capability bit in fBuildProperties.
		if (translator.isLinkEdit()) {
			mvsexec.setAttribute(ATTR_LINKEDIT, Boolean.TRUE.toString());
			mvsexec.setAttribute(ATTR_BUILDMAP, attribute(BUILDMAP));
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 1);
		}
		
		// Each variable of this translator becomes an antz:variable. For example, variable LIBS of
		// translator 2 gives name "&LIBS" with the value attribute reference for "var.2.LIBS".
		// replaceSpecialCharacter returns its input unchanged in this class.
		List<String> varList = variableList.get(translatorCount);
		if (varList != null && !varList.isEmpty()) {
			Iterator<String> it = varList.iterator();
			while (it.hasNext()) {
				String varName = it.next();
				generateTranslatorVariableTag(mvsexec, "&"+varName, "var."+translatorCount+"."+replaceSpecialCharacter(varName));
			}
		}
		// generate RTCReturnCodeForTranslator variable which holds the return code of a translator; var.1.1RTCReturnCodeForTranslator for 1st translator
		generateTranslatorVariableTag(mvsexec, "&RTCReturnCodeForTranslator", "var."+translatorCount+"."+translatorCount+"RTCReturnCodeForTranslator");
		
		// This map is null for a translator with no renamed outputs; generateDDs checks for that.
		Map<IDDAllocation, JSONObject> outputNameMap = outputNameJSONObjMap.get(translatorCount);

		//Reset property for tracking whether or not we need to do conditional TASKLIB handling
		taskLibDefined = false;
		fConditionalTasklibs = new StringBuilder(100);
		
		// For a conditional translator, the unique ids of its unconditional output DDs are
		// appended to the outputs tracker inside the then block. This way they count as active
		// only when the translator's condition holds. For example, outputs A and B give the value
		// "${team.enterprise.conditional.outputs}A;B;".
		if (isConditional) {
			final StringBuilder listOfProperties = new StringBuilder(100); // listOfProperties will be used to add unconditional Dds to a var
			for (IDDAllocation alloc : translator.getDDAllocations()){
				if (alloc.isOutput() && (alloc.getCondition() == null || alloc.getCondition().isEmpty())){
					listOfProperties.append(getUniqueId(alloc));
					listOfProperties.append(';');
				}
			}
			if (listOfProperties.length() > 0) {
				final Element conditionalPropElement = mvsexec.getOwnerDocument().createElement("ac:var");
				conditionalPropElement.setAttribute("name", "team.enterprise.conditional.outputs");
				conditionalPropElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.outputs}"+ listOfProperties.toString());
				thenblock.appendChild(conditionalPropElement);
			}
		}
		
		// This set is shared by generateDDs and then generateConcatenations, so in preview builds
		// a concatenation reusing an allocation's DD name is skipped too.
		Set<String> seenDDs = new HashSet<String>();
		
		// The condition blocks are built before the DDs and always placed ahead of mvsexec in
		// either return shape. This ensures the tracking variables are set before the step that
		// reads the matching if attributes runs.
		List<Element> conditionElements = generateDDConditions(project, translator, langDefName, buildMapElement, translator.isLinkEdit(), dsDef);
		generateDDs(mvsexec, translator.getDDAllocations(), langDefName, buildMapElement, translatorCount, outputNameMap, translator.isLinkEdit(), isConditional, seenDDs);
		generateConcatenations(mvsexec, translator.getConcatenations(), langDefName, buildMapElement, translator.isLinkEdit(), isConditional, seenDDs);
		// A TASKLIB for the program's data set is added only when the translator has a data-set
		// definition and no unconditional TASKLIB was defined. If conditional TASKLIBs exist, for
		// example ids X and Y, the default gets unless="X;Y;".
		if (dsDef != null && ! taskLibDefined) {
			// Default value for tasklib
			Element tasklib = generateTaskLibDD(mvsexec.getOwnerDocument(), dsDef);
			if (tasklib != null) {
				if (fConditionalTasklibs.length() > 0) {
					tasklib.setAttribute(ATTR_UNLESS, fConditionalTasklibs.toString());
				}
				mvsexec.appendChild(tasklib);
			}
		}
		// A conditional translator returns a single ac:if whose then block holds the output
		// tracker, the DD condition blocks and the mvsexec. Otherwise the condition blocks are
		// returned followed by mvsexec.
		if (ifblock != null && thenblock != null) {
			for (Element e : conditionElements) {
				thenblock.appendChild(e);
			}
			thenblock.appendChild(mvsexec);
			List<Element> tempList = new ArrayList<Element>(1);
			tempList.add(ifblock);
			return tempList;
		} else {
			conditionElements.add(mvsexec);
			return conditionElements;
		}
	}

	/*
	 * Parser factory for condition expressions; document type declarations are rejected
	 */
	private static DocumentBuilderFactory newConditionParserFactory() throws ParserConfigurationException {
		// A fresh factory is built for every condition parsed, and entity references are left
		// unexpanded in the parsed fragment.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		factory.setExpandEntityReferences(false);
		return factory;
	}

	private void generateAttributes(Element macroDef) 
	{
		// source.dataset and source.member are declared with a null default and the rest with an
		// empty default. generateDD and buildDsnString reference them through attribute().
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_DATASET, null));
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER, null));
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER_NAME, "")); //$NON-NLS-1$
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_PROJECT, "")); //$NON-NLS-1$
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_COMPONENT, "")); //$NON-NLS-1$
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER_SCM_LOCATION, "")); //$NON-NLS-1$
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER_FILE_EXTENSION, "")); //$NON-NLS-1$
		
		// The buildmap attribute exists only in dependency builds, matching the buildmap element
		// created in createMacroDef.
		if (fIsDependencyBasedBuild) {
			macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), BUILDMAP, "")); //$NON-NLS-1$
		}
	}
	

	@SuppressWarnings("nls")
	private List<Element> generateDDConditions(final Element project, final IZosTranslator translator, final String langDefName, final Element buildMapElement, final boolean isLinkEdit, final IDataSetDefinition dsDef) throws TeamBuildException {
		// No condition elements are generated for preview builds
		if (fIsPreviewBuild) {
			return new ArrayList<Element>(); 
		}
		final List<IDDAllocation> allocs = translator.getDDAllocations();
		final List<IConcatenation> concats = translator.getConcatenations();
		final List<Element> conditions = new ArrayList<Element>(concats.size() + allocs.size());
		final Document doc = project.getOwnerDocument();
		
		// For each allocation with a non-empty condition, an ac:if is built with the adopted
		// condition and a then block that appends its unique id to the DDs tracker. The same id
		// becomes the if attribute of the allocation in generateDDs.
		for (final IDDAllocation alloc : allocs) {
			final String condition = alloc.getCondition();
			if (condition != null && !condition.isEmpty()) {
				final Document tempDoc;
				try {
					tempDoc = newConditionParserFactory().newDocumentBuilder().parse(new InputSource(new StringReader(condition)));
					final Element ifBlock = doc.createElement(TAG_IF);
					final Node conditional = project.getOwnerDocument().adoptNode(tempDoc.getFirstChild());
					
					ifBlock.appendChild(conditional);
					final Element thenBlock = project.getOwnerDocument().createElement(TAG_THEN);
					
					// Add DD name to conditional allocations tracking property
					final String uniqueId = getUniqueId(alloc);
					final Element conditionalDDsElement = doc.createElement("ac:var");
					conditionalDDsElement.setAttribute("name", "team.enterprise.conditional.dds");
					conditionalDDsElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.dds}"+ uniqueId + ";");
					thenBlock.appendChild(conditionalDDsElement);
					
					// Output allocations are also appended to the outputs tracker, the same
					// variable createMacroDef resets at the start of each macro run.
					if (alloc.isOutput()) {
						// Add unique id of outputs to properties which determine whether a specific DD is active
						final Element conditionalPropElement = doc.createElement("ac:var");
						conditionalPropElement.setAttribute("name", "team.enterprise.conditional.outputs");
						conditionalPropElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.outputs}"+ uniqueId + ";");
						thenBlock.appendChild(conditionalPropElement);
					}
					
					//Add if and then to conditional wrapper
					ifBlock.appendChild(thenBlock);
	
					conditions.add(ifBlock);
				} catch (Exception e) {
					throw new TeamBuildException(e);
				}
			}
		}
		// Concatenations only feed the DDs tracker; they are never outputs here.
		for (final IConcatenation concat : concats) {
			final String condition = concat.getCondition();
			if (condition != null && !condition.isEmpty()) {
				final Document tempDoc;
				try {
					tempDoc = newConditionParserFactory().newDocumentBuilder().parse(new InputSource(new StringReader(condition)));
					final Element ifBlock = doc.createElement(TAG_IF);
					final Node conditional = project.getOwnerDocument().adoptNode(tempDoc.getFirstChild());
					
					ifBlock.appendChild(conditional);
					final Element thenBlock = project.getOwnerDocument().createElement(TAG_THEN);
					
					// Add DD name to conditional allocations tracking property
					final Element conditionalDDsElement = doc.createElement("ac:var");
					conditionalDDsElement.setAttribute("name", "team.enterprise.conditional.dds");
					conditionalDDsElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.dds}"+ getUniqueId(concat) + ";");
					thenBlock.appendChild(conditionalDDsElement);

					//Add if and then to conditional wrapper
					ifBlock.appendChild(thenBlock);
	
					conditions.add(ifBlock);
				} catch (Exception e) {
					throw new TeamBuildException(e);
				}
			}
		}
		
		// When at least one condition block exists, the build is marked as using conditions. A
		// reset of the DDs tracker to empty is inserted at index 0 so each translator starts from
		// an empty list before its ifs append.
		if (!conditions.isEmpty()) {
			// Set bit to identify that this build is using Conditional Translators
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 5);
			
			//Persist property for general use
			fBuildProperties.put("team.enterprise.conditional.sysdefs.used", "true"); //$NON-NLS-1$
			
			final Element conditionalDDsVariable = doc.createElement("ac:var");
			conditionalDDsVariable.setAttribute("name", "team.enterprise.conditional.dds");
			conditionalDDsVariable.setAttribute(ATTR_VALUE, ""); //$NON-NLS-1$
			conditions.add(0, conditionalDDsVariable); // Add this at the beginning so that this is defined before any conditions
		}
		
		return conditions;
	}
	
	private void generateDDs(Element mvsexec, List<IDDAllocation> datasetAllocations, String langDefName, Element buildMapElement, int translatorCount, Map<IDDAllocation, JSONObject> outputNameJSONMap, boolean isLinkEdit, boolean isTranslatorConditional, Set<String> seenDDs) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		for (IDDAllocation datasetAllocation : datasetAllocations) {
			// The name is upper-cased before the lookup in seenDDs. In preview builds, a repeat of
			// an earlier DD name, for example "syslin" after "SYSLIN", is skipped; in other builds
			// every allocation is kept.
			String ddName = datasetAllocation.getName().toUpperCase();
			if (fIsPreviewBuild && seenDDs.contains(ddName)) {
				continue;
			} else {
				seenDDs.add(ddName);
			}
			boolean isOutput = datasetAllocation.isOutput();
			
			// These inherited flags only ever switch on: once any output, or any DD bound to the
			// input constant, is seen, they stay true.
			if (!isOutputExists() && isOutput ) {
				setOutputExists(true);
			}
			IDataDefinitionEntry entry = datasetAllocation.getDataDefinitionEntry();
			if (!isInputExists() && ( "com.ibm.team.enterprise.systemdefinition.entry.constant".equals(entry.getKind()) && ("com.ibm.teamz.langdef.entry.constant.input".equals(entry.getValue())))) { //$NON-NLS-1$ //$NON-NLS-2$
				setInputExists(true);
			}
			// This matches generateDDConditions: conditions count only outside preview builds, and
			// a conditional DD gets an if attribute equal to its unique id.
			boolean isDDConditional = !fIsPreviewBuild && datasetAllocation.getCondition() != null && !datasetAllocation.getCondition().isEmpty();
			String outputMemberName = null;
			// An output member name is computed only for allocations that have an entry in the
			// output-name map, that is, renamed outputs of this translator.
			if (outputNameJSONMap != null) {
				JSONObject obj = outputNameJSONMap.get(datasetAllocation);
				if (obj != null) {
					outputMemberName = getOutputMemberName(datasetAllocation, translatorCount, datasetAllocations);
				}
			}
			final String uniqueID = getUniqueId(datasetAllocation);
			Element ddElement = generateDD(mvsexec, uniqueID, datasetAllocation.getName(), entry, datasetAllocation.isMember(), datasetAllocation.isKeep(), datasetAllocation.isMod(), isOutput, datasetAllocation.isPublish(), langDefName, buildMapElement, outputMemberName, isLinkEdit, false, isDDConditional, isTranslatorConditional);
			if (isDDConditional) {
				ddElement.setAttribute(ATTR_IF, uniqueID);
			}
			// A link-edit translator's SYSUT1 gets a second allocation named RTCPRINT. It has the
			// same entry, flags and unique id, but is4RTCPRINT is set, which changes how a
			// temporary data set's parameters are trimmed.
			if (isLinkEdit && SYSUT1.equals(datasetAllocation.getName())) {
				// Add another alloc for RTCPRINT
				Element rtcPrintElement = generateDD(mvsexec, uniqueID, "RTCPRINT", entry, datasetAllocation.isMember(), datasetAllocation.isKeep(), datasetAllocation.isMod(),isOutput, datasetAllocation.isPublish(), langDefName, buildMapElement, outputMemberName, isLinkEdit, true, isDDConditional, isTranslatorConditional); //$NON-NLS-1$
				if (isDDConditional) {
					rtcPrintElement.setAttribute(ATTR_IF, uniqueID);
				}
			}
		}
	}
	
	/**
	 * Gets the output name (output name and output name kind) attributes for all DD outputs of all translators
	 * associated with the language definition
	 * 
	 * @param langDef
	 * @param translatorList
	 * @param parent 
	 * @param attributesMap
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private void getOutputNameAttributes(ILanguageDefinition langDef, List<ITranslatorEntry> translatorList, Element parent, Map<Integer, Map<IDDAllocation, JSONObject>> attributesMap) 
			throws IllegalArgumentException, TeamRepositoryException 
	{
		// The position is counted before nulls are skipped, so it matches the keys used by
		// createMacroDef and createMvsExec. Translator resolution here repeats the logic in
		// createMvsExec and fails the same way on a missing substitution property.
		int translatorCount = 0;
		for (ITranslatorEntry process : translatorList) {
			translatorCount++;
			if (process == null) {
				continue;
			}
			
			String kind = process.getKind();
			String uuidString = ""; //$NON-NLS-1$
			if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
				uuidString = process.getValue();
			} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
				String propertyName = getPropertyName(process.getValue());
				String propertyValue = (String)fBuildProperties.get(propertyName);
				if (propertyValue == null) {
					throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, fBuildDefinitionId);
				}
				uuidString = propertyValue;
			}
			
			IZosTranslator translator = (IZosTranslator)translatorCache.get(UUID.valueOf(uuidString));
			Map<IDDAllocation, JSONObject> objMap = getOutputNameAttributeFromDD(translator.getDDAllocations(), translatorCount);

			// Each renamed output becomes a macro attribute named by getOutputMemberName, with the
			// output-name JSON text as its description.
			if (objMap != null && !objMap.isEmpty()) {
				attributesMap.put(translatorCount, objMap);
				for (Map.Entry<IDDAllocation, JSONObject> entry : objMap.entrySet()) {
					JSONObject obj = entry.getValue();
					if (obj.toString(false) != null) {
						parent.appendChild(generateOutputNameAttributes(parent.getOwnerDocument(), getOutputMemberName(entry.getKey(), translatorCount, translator.getDDAllocations()), obj));
					}
				}
			}
		}
	}
	
	private String getOutputMemberName(IDDAllocation alloc, int translatorCount, List<IDDAllocation> allAllocs) {
		// The name is built from the translator position, the upper-cased DD name and the
		// occurrence of that name among the translator's allocations up to this one. For example,
		// allocations [SYSLIN, SYSPRINT, SYSLIN] with the third one at position 2 give
		// output.member.name.2.SYSLIN.2.
		final String ddName = alloc.getName().toUpperCase(Locale.US);
		int ddOccurrence = 0;
		for (IDDAllocation next : allAllocs) {
			// This is an identity check, so two distinct allocations with equal content still get
			// different occurrence numbers.
			if (next == alloc) {
				ddOccurrence++;
				break;
			} else {
				if (next.getName().equalsIgnoreCase(ddName)) {
					ddOccurrence++;
				}
			}
		}
		StringBuilder buf = new StringBuilder(50);
		buf.append(OUTPUT_MEMBER_NAME);
		buf.append('.');
		buf.append(translatorCount);
		buf.append('.');
		buf.append(ddName);
		buf.append('.');
		buf.append(ddOccurrence);
		return buf.toString();
	}
	
	private Map<IDDAllocation, JSONObject> getOutputNameAttributeFromDD(List<IDDAllocation> datasetAllocations, int translatorCount) throws IllegalArgumentException, TeamRepositoryException 
	{
		// Only output allocations whose name kind is not SAME_AS_INPUT are mapped, and each one
		// sets capability bit 0. USE_VARIABLE and USE_PATTERN store outputName and the kind; any
		// other kind is stored as an empty JSON object.
		Map<IDDAllocation, JSONObject> outputNameList = new HashMap<IDDAllocation, JSONObject>(datasetAllocations.size());
		for (int i = 0; i < datasetAllocations.size(); i++) {
			if (datasetAllocations.get(i) instanceof IDDAllocation) {
				IDDAllocation datasetAllocation = datasetAllocations.get(i);
				boolean isOutput = datasetAllocation.isOutput();
				if (isOutput) {
					if (datasetAllocation.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
						//Set flag as the build is using output name kinds.
						BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 0);
						JSONObject obj = new JSONObject();
 						if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_VARIABLE) {
							obj.put("outputName", datasetAllocation.getOutputName());
							obj.put("outputNameKind", "USE_VARIABLE");
						} else if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
							obj.put("outputName", datasetAllocation.getOutputName());
							obj.put("outputNameKind", "USE_PATTERN");
						}
 						outputNameList.put(datasetAllocation, obj);
					}
				}
			}
		}
		return outputNameList;
	}
	
	private Element generateOutputNameAttributes(Document document, String name, JSONObject obj) {
		// The attribute name matches the @{...} reference that generateDD and
		// generateAllocationParameterForRegularDS use for the output's member.
		Element element = document.createElement("attribute"); //$NON-NLS-1$
		element.setAttribute("name", name); //$NON-NLS-1$
		String objString = obj.toString(false);
		element.setAttribute("description", objString); //$NON-NLS-1$
		return element;
	}

	private void generateConcatenations(Element mvsexec, List<IConcatenation> concatenations, String langDefName, Element buildMapElement, boolean isLinkEdit, boolean isTranslatorConditional, Set<String> seenDDs) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		// Concatenations share seenDDs with the preceding allocations. In preview builds a
		// repeated DD name is skipped; otherwise each concatenation becomes an antz:concat child
		// of mvsexec.
		for (IConcatenation concatenation : concatenations) {
			String ddName = concatenation.getName().toUpperCase();
			if (fIsPreviewBuild && seenDDs.contains(ddName)) {
				continue;
			} else {
				seenDDs.add(ddName);
			}
			
			Element concatElement = generateConcatenation(concatenation, mvsexec.getOwnerDocument(), langDefName, buildMapElement, isLinkEdit, isTranslatorConditional);
			mvsexec.appendChild(concatElement);
		}
	}

	private Element generateConcatenation(IConcatenation concatenation, Document doc, String langDefName, Element buildMapElement, boolean isLinkEdit, boolean isTranslatorConditional) throws MissingPropertyException, TeamRepositoryException {
		Element concat = doc.createElement(TAG_CONCAT);

		String ddname = concatenation.getName();
		
		// The condition is honoured only outside preview builds, and its unique id becomes the
		// concat's if attribute, matching the id added to the DDs tracker by generateDDConditions.
		boolean isDDConditional = !fIsPreviewBuild && concatenation.getCondition() != null && !concatenation.getCondition().isEmpty();
		final String uniqueIdentifier = getUniqueId(concatenation); // Only calculate this once
		if (isDDConditional) {
			concat.setAttribute(ATTR_IF, uniqueIdentifier);
		}

		// A missing property yields false, since Boolean.valueOf treats null as false.
		boolean fullMinimumLoad = Boolean.valueOf((String)fBuildProperties.get("team.enterprise.build.ant.fullMinimumLoad")); //$NON-NLS-1$
		concat.setAttribute(ATTR_DD, ddname);
		// A conditional TASKLIB concatenation is tracked here rather than in generateDD, because
		// generateDD receives no unique id for concatenation members and would skip tracking.
		if (TASKLIB.equalsIgnoreCase(ddname.toUpperCase())) {
			if (isDDConditional){
				fConditionalTasklibs.append(uniqueIdentifier);
				fConditionalTasklibs.append(';');
			} else {
				taskLibDefined = true;
			}
		}
		
		List<IDataDefinitionEntry> concatenationDsDefs = concatenation.getDataDefinitionEntries();
		boolean isMember = false;
		boolean isNewDataSetForBuild = false;
		
		for (int j = 0; j < concatenationDsDefs.size(); j++) {
			if (concatenationDsDefs.get(j) instanceof IDataDefinitionEntry) {
				IDataDefinitionEntry concatenationDSD = concatenationDsDefs.get(j);
				
				IDataDefinitionEntry entry = concatenationDSD;
				String uuidString = ""; //$NON-NLS-1$
				// Each entry resolves to a data-set definition UUID, either through a build
				// property or directly. A missing property throws MissingPropertyException.
				if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$
					String propertyName = getPropertyName(entry.getValue());
					String propertyValue = (String)fBuildProperties.get(propertyName);
					if (propertyValue == null) {
						throw new MissingPropertyException(fBuildDefinitionId, propertyName);
					}
					uuidString = propertyValue;
				} else {
					uuidString = entry.getValue();
				}		
				IDataSetDefinition dsDef = (IDataSetDefinition) fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuidString));
				
				int usageType = dsDef.getUsageType();
				// Recomputed for each entry, so the team-expansion check below uses the current
				// entry's usage type.
				isNewDataSetForBuild = (usageType == 1); 
				
				// Only the first entry decides isMember, and later entries reuse it. Because &&
				// binds tighter than ||, the non-blank member test applies only to usage type 3;
				// usage type 2 or a member entry makes it true regardless.
				if (j == 0) {
					isMember = concatenationDSD.isMember() || usageType == 2 || usageType == 3 &&
							dsDef.getDsMember() != null && dsDef.getDsMember().trim().length() > 0;
				}							
				
				// The first entry carries the concatenation's own DD name, and later entries get
				// fresh TMPnnnnn names. No unique id is passed, and keep, mod, output and publish
				// are all false for concatenation members.
				Element dd = generateDD(concat, null, j == 0?concatenation.getName(): getTemporaryDDName(), entry, isMember, false, false, false, false, langDefName, buildMapElement, null, isLinkEdit, false, isDDConditional, isTranslatorConditional);
				
				// Add the team prefixed counterpart of a personal data set
				if (fIsPersonalDependencyBuild
						&& dd.getAttribute(ATTR_DSN).indexOf("team.enterprise.scm.resourcePrefix") > 0 //$NON-NLS-1$
						&& (!fullMinimumLoad || isNewDataSetForBuild) && !concatenationDsDefs.get(j).isMember()) {
					generateTeamExpansion(concat, dd, getTemporaryDDName()).getAttribute(ATTR_DSN);
				}
			}
		}
		
		return concat;
	}
	
	/*
	 * Generate the team prefixed dd statement
	 */
	private Element generateTeamExpansion(Element concat, Element personalDD, String ddname) {
		// The shallow clone copies the personal allocation's attributes but no children. It then
		// gets a new temporary DD name, shr, and the team prefix property in place of the personal
		// one, and is appended right after the personal entry.
		Element dd = (Element) personalDD.cloneNode(false);
		dd.setAttribute(ATTR_DD, ddname);
		dd.setAttribute(ATTR_PARM, SHR);
		String dsn = dd.getAttribute(ATTR_DSN);
		dsn = dsn.replace("team.enterprise.scm.resourcePrefix", "team.enterprise.scm.resourceTeamPrefix"); //$NON-NLS-1$ //$NON-NLS-2$
		dd.setAttribute(ATTR_DSN, dsn);
		concat.appendChild(dd);
		return dd;
	}

	private Element generateTaskLibDD(Document doc, IDataSetDefinition dsDef) {
		// A null or blank data-set name yields null, and createMvsExec then adds no default
		// TASKLIB.
		String dsname = dsDef.getDsName();
		if (dsname != null) {
			dsname = dsname.trim();
			if (dsname.length()> 0) {
				Element dd = doc.createElement(TAG_ALLOC);
				dd.setAttribute(ATTR_DD, TASKLIB);
				dd.setAttribute(ATTR_DSN, dsname);
				dd.setAttribute(ATTR_PARM, SHR);
				return dd;
			}
		}
		return null;
	}
	
	/* Temporary DD name for concatenation */
	private String getTemporaryDDName() {
		// The counter is inherited and only grows, so each call yields a distinct name across
		// translators and macros.
		return String.format(TEMPORARY_DD_NAME_TEMPLATE, ++counter);
	}
	

	private Element generateDD(Element parent, String uniqueIdentifier, String ddname, IDataDefinitionEntry entry, boolean isMember, boolean isKeep, boolean isMod, boolean isOutput, boolean isPublish, String langDefName, Element buildMapElement, String outputMemberName, boolean isLinkEdit, boolean is4RTCPRINT, boolean isDDConditional, boolean isTranslatorConditional) throws IllegalArgumentException, TeamRepositoryException, MappingException 
	{
		// The element is always appended to parent, even when entry is null, in which case it
		// carries no parm attribute.
		Element dd = parent.getOwnerDocument().createElement(TAG_ALLOC);
		dd.setAttribute(ATTR_DD, ddname);
		// An unconditional TASKLIB suppresses the default one in createMvsExec. A conditional one
		// with a unique id is recorded so the default is used unless that condition held.
		if (TASKLIB.equalsIgnoreCase(ddname.toUpperCase())) {
			if (isDDConditional) {
				if (uniqueIdentifier != null) {
					fConditionalTasklibs.append(uniqueIdentifier);
					fConditionalTasklibs.append(';');
				}
			} else {
				taskLibDefined = true;
			}
		}

		String parm;
		if (entry != null){
			parm = ""; //$NON-NLS-1$
			
			String datasetVarName = null;
			
			// Instream entries carry their data as the instream attribute and leave parm empty.
			if ("com.ibm.teamz.langdef.entry.constant.instream".equals(entry.getKind())) { //$NON-NLS-1$
				String inStreamData = entry.getValue();
				dd.setAttribute(ATTR_INSTREAM, inStreamData);
				BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 4);
			}
			else if ("com.ibm.teamz.langdef.entry.data_definition".equals(entry.getKind()) || "com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$ //$NON-NLS-2$
				String uuidString = ""; //$NON-NLS-1$
				if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$
					String propertyName = getPropertyName(entry.getValue());
					datasetVarName = propertyName;
					String propertyValue = (String)fBuildProperties.get(propertyName);
					if (propertyValue == null) {
						throw new MissingPropertyException(fBuildDefinitionId, propertyName);
					}
					uuidString = propertyValue;
				} else {
					uuidString = entry.getValue();
				}
				// The UUID comes from the build property for substitution variables, whose name is
				// also kept for the refId attribute, or directly from the entry otherwise.
				if (fSystemDefinitionService == null) {
					throw new MissingPropertyException(fBuildDefinitionId,"ALEXSMITH_ALEXSMITH111"); //$NON-NLS-1$
				}
				IDataSetDefinition dsDef = (IDataSetDefinition)fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuidString));
				DatasetAllocation dsa = new DatasetAllocation();
				// Definitions with usage type 2 take the temporary-data-set parameter path, which
				// can also set keep. All other usage types take the regular path, which builds dsn
				// with an optional prefix and member.
				if (dsDef.getUsageType() == 2) {
					parm = generateAllocationParameterForTempDS(isKeep, isMod, dd, dsDef, dsa, is4RTCPRINT);
				} else {
					parm = generateAllocationParameterForRegularDS(isMember, isMod, dd, dsDef, dsa, outputMemberName, is4RTCPRINT, isOutput);
				}
				if (isOutput) {
					dd.setAttribute(ATTR_OUTPUT, Boolean.toString(isOutput));
					
					// In dependency builds, each output with a data-set name adds an antz:output
					// to the buildmap. Its member falls back to the source member name reference
					// when the allocation is a member and the definition has none, and is replaced
					// by the output-name attribute when one exists.
					if (fIsDependencyBasedBuild) {
						String dsName = dsDef.getDsName();
						if (dsName != null) {
							String dsMember = dsDef.getDsMember();
							if (isMember && (dsMember == null || dsMember.trim().length() == 0)) {
								dsMember = attribute(SOURCE_MEMBER_NAME);
							}
							String buildFileMemberName = dsMember;
							if(outputMemberName != null && !outputMemberName.isEmpty())
								buildFileMemberName = attribute(outputMemberName);
							
							Element fileElement = parent.getOwnerDocument().createElement(TAG_OUTPUT);
							fileElement.setAttribute(ATTR_DATA_SET_NAME, dsName);
							fileElement.setAttribute(ATTR_MEMBER_NAME,  buildFileMemberName);
							fileElement.setAttribute(ATTR_DATA_SET_DEFINITION_UUID, uuidString);
							String dsDefStateUUID = dsDef.getStateId();
							fileElement.setAttribute(ATTR_DATA_SET_DEFINITION_STATE_UUID, dsDefStateUUID);
							// dsType 1 marks a sequential data set; it flags the output as
							// sequential and sets capability bit 7.
							boolean isSequential = dsDef.getDsType() == 1;
							if (isSequential) {
								fileElement.setAttribute(ATTR_SEQUENTIAL, "true"); //$NON-NLS-1$
								BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 7);
							}
							
							// If the enclosing translator is conditional, then make this if block conditional
							if (isDDConditional || isTranslatorConditional) {
								fileElement.setAttribute(ATTR_IF, uniqueIdentifier);
							}
							
							boolean prefix = dsDef.isPrefixDSN();
							fileElement.setAttribute(ATTR_PREFIX, Boolean.toString(prefix));
							if (datasetVarName != null) {
								fileElement.setAttribute(ATTR_REF_ID, datasetVarName);
							}
							buildMapElement.appendChild(fileElement);
							// The recorded BuildFile uses dsMember, not the output-name attribute
							// reference, and its data-set name gets the prefix property when the
							// definition asks for one.
							BuildFile file = new BuildFile();
							file.setDataSetName(buildDataSetName(dsName, prefix));
							file.setMemberName(dsMember);
							file.setBuildFile(dsMember);
							file.setPromotionBuildPath(buildDataSetName(dsName, prefix));
							file.setDataSetDefinitionUUID(uuidString);
							file.setDataSetDefinitionStateUUID(dsDefStateUUID);
							
							Output o = new Output(file);
							Set<IOutput> outputs = null;
							
							Map<IOutput,String> outputMaping = new HashMap<IOutput,String>();
							// Outputs are collected per language definition name, in a set and in
							// a map from output to DD name. For example, a link-edit SYSUT1 output
							// and its RTCPRINT copy are both recorded, the second under RTCPRINT.
							if (fLangDefOutputs.containsKey(langDefName)) {
								outputs = fLangDefOutputs.get(langDefName);
							} else {
								outputs = new HashSet<IOutput>();
								fLangDefOutputs.put(langDefName, outputs);
							}
							outputs.add(o);
							
							if (fLangDefOutputsWithDDName.containsKey(langDefName)){
								outputMaping = fLangDefOutputsWithDDName.get(langDefName);
							}
							outputMaping.put(o, ddname);
							fLangDefOutputsWithDDName.put(langDefName, outputMaping);
						}					
					}
				}
				if (isPublish) {
					dd.setAttribute(ATTR_PUBLISH, Boolean.toString(isPublish));					
				}
				// Link-edit steps expose the usage type of every data-definition allocation as
				// usageType.
				if (isLinkEdit) {
					dd.setAttribute(ATTR_USAGE_TYPE, Integer.toString(dsDef.getUsageType()));
				}
			} else if ("com.ibm.team.enterprise.systemdefinition.entry.constant".equals(entry.getKind())) { //$NON-NLS-1$
				// An input-constant entry points at the macro's source data set with shr and marks
				// the DD as input with project and component references. Other constants keep an
				// empty parm.
				if ("com.ibm.teamz.langdef.entry.constant.input".equals(entry.getValue())) { //$NON-NLS-1$
					String dsn = attribute(SOURCE_DATASET);
					dd.setAttribute(ATTR_DSN, dsn);
					dd.setAttribute(ATTR_INPUT, Boolean.TRUE.toString());
					dd.setAttribute(ATTR_PROJECT_NAME, attribute(SOURCE_PROJECT));
					dd.setAttribute(ATTR_COMPONENT_NAME, attribute(SOURCE_COMPONENT));
					parm = SHR;
				}
			}
			dd.setAttribute(ATTR_PARM, parm);
		}
		parent.appendChild(dd);
		return dd;
	}

	private String buildDataSetName(String dsName, boolean prefix) {
		// For example, APP.LOAD with prefix gives ${team.enterprise.scm.resourcePrefix}.APP.LOAD,
		// and without prefix the name is returned unchanged.
		String s = dsName;
		if (prefix) {
			s = "${team.enterprise.scm.resourcePrefix}.".concat(s); //$NON-NLS-1$
		}
		return s;
	}

	private String generateAllocationParameterForRegularDS(boolean isMember, boolean isMod, Element dd, IDataSetDefinition dsDef, DatasetAllocation dsa, String outputMemberName, boolean is4RTCPRINT, boolean isOutput) {
		String parm;
		String member = dsDef.getDsMember();
		String dsname = dsDef.getDsName();
		// A member allocation whose definition names no member uses the output-name attribute for
		// renamed outputs and the source.member attribute otherwise.
		if (isMember && (member == null || member.trim().length() == 0)) {
			member = isOutput && outputMemberName != null && !outputMemberName.isEmpty() ?attribute(outputMemberName):attribute(SOURCE_MEMBER);
		}
		boolean isSequential = dsDef.getDsType() == 1;
		// The resource prefix is added for usage type 0 or when the definition asks for a prefixed
		// name.
		String dsn = buildDsnString(dsname, member, dsDef.getUsageType() == 0 || dsDef.isPrefixDSN(), isMember, isSequential);
		if (dsn != null && dsn.length() > 0) {
			dd.setAttribute(ATTR_DSN, dsn);
		}
		// Usage type 3 builds parm from the definition: the additional parameter, then shr or the
		// MOD marker, then unit and vol when set. For example, unit SYSDA gives "... shr
		// unit(SYSDA)". NULLFILE adds blksize and lrecl as well.
		if (dsDef.getUsageType() == 3) {
			parm = dsDef.getAdditionalParm();
			parm = parm + " "; //$NON-NLS-1$
			if (isMod) {
				parm = parm + MOD;
			} else {
				parm = parm + SHR;
			}
			String unit = dsDef.getGenericUnit();
			if (unit != null && unit.length() > 0) {
				parm = parm + " unit(" + unit +")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			String volume = dsDef.getVolumeSerial();
			if (volume != null && volume.length() > 0) {
				
				parm = parm + " vol(" +volume +")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			if (dsDef.getDsName().equals("NULLFILE")) { //$NON-NLS-1$
				String blksize = dsDef.getBlockSize();
				if (blksize != null && blksize.length() > 0) {
					parm = parm + " blksize("+ blksize +")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				String lrecl = dsDef.getRecordLength();
				if (lrecl != null && lrecl.length() > 0) {
					parm = parm + " lrecl("+ lrecl +")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} else {
			HashMap<String,String> attributes = dsa.getDataSetDefinition(dsDef);
			parm = dsa.generateAllocCmd(attributes, isMod);
			if (parm != null) {
				// Everything up to and including the first ')' is dropped when it is neither the
				// first nor the last character, so a returned string "a(b) c" becomes "c".
				int i = parm.indexOf(')');
				if (i>0 && i < parm.length()-1) {
					parm = parm.substring(i+1).trim();
				}
			}
		}
		return parm;
	}

	private String generateAllocationParameterForTempDS(boolean isKeep,	boolean isMod, Element dd, IDataSetDefinition dsDef, DatasetAllocation dsa, boolean is4RTCPRINT) {
		String parm;
		parm = dsa.generateAllocCmdFromDef(dsDef, isMod);
		// Everything through the ')' that closes "da(" is dropped, so "da(x) unit(SYSDA)
		// space(1,1)" becomes " unit(SYSDA) space(1,1)".
		int i = parm.indexOf("da("); //$NON-NLS-1$
		if (i >=0) {
			i = parm.indexOf(')', i);
			if (i > 0) {
				parm = parm.substring(i+1);
			}
		}
		// For the RTCPRINT copy, parm is cut after the closing parenthesis of maxvol( if present,
		// else unit(, then trimmed and ended with the MOD marker or " new". The example above
		// becomes "unit(SYSDA) new".
		if (is4RTCPRINT) {
			String lastParm = parm.indexOf("maxvol") != -1?"maxvol(":"unit("; //$NON-NLS-1$ //$NON-NLS-2$
			i = parm.indexOf(lastParm);
			if (i >=0) {
				i = parm.indexOf(')', i);
				if (i > 0) {
					parm = parm.substring(0,i+1);
				}
			}
			parm = parm.trim();
			if (isMod) {
				parm = parm + MOD;
			} else {
				parm = parm + " new"; //$NON-NLS-1$
			}
			
		}
		
		String dsn = dsDef.getDsName();
		if (dsn != null && dsn.trim().length() > 0) {
			dd.setAttribute(ATTR_DSN, dsn.trim());
		}
		// keep is written only as true; when isKeep is false, no keep attribute is set.
		if (isKeep) {
			dd.setAttribute(ATTR_KEEP, Boolean.TRUE.toString());
		}
		return parm;
	}

	private String buildDsnString(String dataset, String member, boolean hlq, boolean isMember, boolean isSequential) {
		String dsn = ""; //$NON-NLS-1$
		// When hlq is set, the resource prefix property reference and a dot lead the name. A
		// member is added only when isMember is set and a member value exists.
		if (hlq) {
			dsn = dsn + property("team.enterprise.scm.resourcePrefix") + "."; //$NON-NLS-1$ //$NON-NLS-2$
		}
		dsn = dsn + dataset;
		if (isMember && member != null) {
			// The member is joined with a dot, not parentheses, after the source.member reference
			// is rewritten to source.member.name.
			if (isSequential) { // In case of sequential data set, build uses members at its ${source.member.name} no matter what
				member = member.replace(SOURCE_MEMBER, SOURCE_MEMBER_NAME);
				dsn = dsn + "." + member; //$NON-NLS-1$
			} else {
				// A literal member, or an output-name attribute reference, is wrapped in
				// parentheses. For example, ABC gives LOAD(ABC), while any other reference
				// starting with "@{" is appended bare.
				dsn = dsn + (!member.startsWith("@{") || member.startsWith("@{"+OUTPUT_MEMBER_NAME)?"("+member+")":member); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		return dsn;
	}
	
	private void generateTranslatorVariableTag(Element parent, String name, String value) 
	{
		// The value is wrapped through attribute(), so the step reads the macro attribute named by
		// value, for example var.1.LIBS for translator 1.
		Element variableTag = parent.getOwnerDocument().createElement("antz:variable"); //$NON-NLS-1$
		variableTag.setAttribute(ATTR_VALUE, attribute(value));
		variableTag.setAttribute("name", name); //$NON-NLS-1$
		
		parent.appendChild(variableTag);
	}
	
	protected void generateSpecialVariableForIBMiLinkEdit(int translatorCount, ITranslator translator, Element parent, List<String> varList) {
		return;
	}
	
	/**
	 * Returns the name unchanged in this class; it is protected, so a subclass can change how
	 * variable attribute names are formed.
	 */
	protected String replaceSpecialCharacter(final String s) {
		return s;
	}
	
	/**
	 * This attribute name and the namespace below are set on the project by
	 * createMacroDefHeaderInformation, binding the antz: prefix used by the mvsexec, alloc,
	 * concat, output and buildmap elements.
	 */
	@Override
	public String attrAntNamespace() {
		return ATTR_ANTP_NAMESPACE;
	}

	@Override
	public String antNamespace() {
		return ANTP_NAMESPACE;
	}
}
