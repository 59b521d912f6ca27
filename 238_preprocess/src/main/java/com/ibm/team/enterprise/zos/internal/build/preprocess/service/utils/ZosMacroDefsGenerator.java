/*
 * Builds an Ant project DOM holding one macrodef per language definition, where each macrodef runs
 * that definition's translators as antz:mvsexec tasks fed by antz:alloc and antz:concat DD
 * allocations. createMacroDef(ILanguageDefinition[]) writes the namespace and UUID-to-name header
 * once, then builds each macrodef: output-name and variable attributes first, then a sequential
 * body into which createMvsExec places, per translator, the DD condition blocks from
 * generateDDConditions and the mvsexec filled by generateDDs and generateConcatenations. Condition
 * text stored in the system definitions is parsed as XML and wrapped in ac:if/ac:then blocks.
 * createMvsExec resets the instance state taskLibDefined and fConditionalTasklibs, which
 * generateDD and generateConcatenation then update. In dependency-based builds, output DDs also
 * add antz:output entries to a shared buildmap element.
 */
package com.ibm.team.enterprise.zos.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.TeamBuildException;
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

/**
 * Relies on inherited state, such as fBuildProperties, fSysDefsForBuild, fSystemDefinitionService
 * and the build-kind flags, which are read throughout. Several steps also write capability flags
 * and marker properties back into fBuildProperties, so generating a document changes that map as a
 * side effect.
 */
public class ZosMacroDefsGenerator extends AbstractMacrodefGenerator {

	
	/**
	 * DD name that, in a link-edit translator, causes generateDDs to emit an extra RTCPRINT
	 * allocation built from the same data definition entry.
	 */
	private static final String SYSUT1 = "SYSUT1"; //$NON-NLS-1$
	
	// Ant tags and identifiers 
	private static final String TAG_MACRODEF = "macrodef"; //$NON-NLS-1$
	private static final String TAG_SEQUENTIAL = "sequential"; //$NON-NLS-1$
	private static final String TAG_MVSEXEC = "antz:mvsexec"; //$NON-NLS-1$
	private static final String TAG_ALLOC = "antz:alloc"; //$NON-NLS-1$
	private static final String TAG_CONCAT = "antz:concat"; //$NON-NLS-1$
	private static final String TAG_IF = "ac:if"; //$NON-NLS-1$
	private static final String TAG_THEN = "ac:then"; //$NON-NLS-1$
	private static final String SHR = "shr"; //$NON-NLS-1$
	/**
	 * Appended to the parm string in place of SHR or " new" when an allocation is marked mod; it
	 * begins with a space so it can follow other parm text directly.
	 */
	private static final String MOD = " ModmustBeReplacedByAnt"; //$NON-NLS-1$
	/**
	 * Used with the inherited counter, e.g. counter 7 gives TMP00007; the width is a minimum, so
	 * values above 99999 simply get more digits.
	 */
	private static final String TEMPORARY_DD_NAME_TEMPLATE = "TMP%05d"; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String TAG_BUILDMAP = "antz:buildmap";
	private static final String TAG_OUTPUT = "antz:output";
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
	
	// Common element attributes

	private static final String ATTR_ANTP_NAMESPACE = "xmlns:antz"; //$NON-NLS-1$
	private static final String ANTP_NAMESPACE = "antlib:com.ibm.team.enterprise.zos.build.ant"; //$NON-NLS-1$
	private static final String ATTR_PASSWORD_FILE = "passwordFile";
	private static final String ATTR_USER_ID = "userId";
	private static final String ATTR_BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
	private static final String ATTR_REPOSITORY_ADDRESS = "repositoryAddress";
	private static final String ATTR_FILE = "file";
	private static final String ATTR_LANG_DEF = "langDef";
	private static final String ATTR_LANGUAGE_CODE = "languageCode";
	private static final String ATTR_BUILDABLE_FILE = "buildableFile";
	private static final String ATTR_PREVIEW = "preview";
	private static final String SOURCE_DATASET = "source.dataset";
	private static final String ATTR_PUBLISHOUTPUTS="publishoutputs";
	private static final String ATTR_PUBLISHOUTPUTSFORERRORSONLY="publishoutputsforerrorsonly";
	private static final String ATTR_PUBLISHSUCCESSFULLOGSASZIPS="publishsuccessfullogsaszips";
	private static final String ATTR_PUBLISHOUTPUTSDDS="publishoutputsdds";
	private static final String ATTR_LOAD_DIR="loadDir";
	private static final String TEAMZ_BUILD_PUBLISHOUTPUTS="team.enterprise.build.publishoutputs"; //$NON-NLS-1$
	private static final String TEAMZ_BUILD_PUBLISHOUTPUTSFORERRORSONLY="team.enterprise.build.publishoutputs.erroronly"; //$NON-NLS-1$
	private static final String TEAMZ_BUILD_PUBLISHSUCCESSFULLOGSASZIPS="team.enterprise.build.publishoutputs.successfulLogsAsZips"; //$NON-NLS-1$
	private static final String TEAMZ_BUILD_PUBLISHOUTPUTSDDS="team.enterprise.build.publishoutputs.dds"; //$NON-NLS-1$
	private static final String ATTR_DATA_SET_NAME = "buildPath"; //$NON-NLS-1$
	private static final String ATTR_SEQUENTIAL = "sequential"; //$NON-NLS-1$
	private static final String ATTR_DEPLOYTYPE = "deployType";
	private static final String ATTR_MEMBER_NAME = "buildFile"; //$NON-NLS-1$
	private static final String ATTR_DATA_SET_DEFINITION_UUID = "resourceDefinitionId"; //$NON-NLS-1$
	private static final String ATTR_DATA_SET_DEFINITION_STATE_UUID = "resourceDefinitionStateId"; //$NON-NLS-1$
	private static final String ATTR_PREFIX = "prefix"; //$NON-NLS-1$
	private static final String ATTR_CALL_METHOD = "callMethod";
	private static final String ATTR_COMMAND_MEMBER = "command";
	private static final String ATTR_IF = "if"; //$NON-NLS-1$
	private static final String ATTR_USED_AS_INPUT = "usedAsInput"; //$NON-NLS-1$
	private static final String ATTR_UNLESS = "unless"; //$NON-NLS-1$
	protected static final String SOURCE_MEMBER = "source.member";
	private static final String SOURCE_MEMBER_NAME = "source.member.name";
	private static final String SOURCE_PROJECT = "source.project";
	private static final String SOURCE_COMPONENT = "source.component";
	private static final String SOURCE_MEMBER_SCM_LOCATION = "source.member.scm.location";
	private static final String SOURCE_MEMBER_FILE_EXTENSION = "source.member.file.extension";
	private static final String BUILDMAP = "buildmap";
	private static final String TASKLIB = "TASKLIB"; //$NON-NLS-1$
	private static final String TAG_PROPERTY = "property";
	/**
	 * Followed by a language definition UUID to form the property name that
	 * createMacroDefHeaderInformation maps to that definition's name.
	 */
	private static final String TEAMZ_BUILD_MACRO_PREFIX = "team.enterprise.build.macro.";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_REF_ID = "refId";
	private static final String ATTR_ANT_CONTRIB_NAMESPACE = "xmlns:ac"; //$NON-NLS-1$
	private static final String ANT_CONTRIB_NAMESPACE = "antlib:net.sf.antcontrib"; //$NON-NLS-1$
	private static final String OUTPUT_MEMBER_NAME = "output.member.name";
	private static final String ATTR_LINKEDIT="linkedit";
	private static final String ATTR_BUILDMAP="buildmap";
	

	// usageType attribute value in build.xml
	private static final String ATTR_USAGE_TYPE = "usageType"; //$NON-NLS-1$
	/**
	 * Semicolon-separated unique IDs of TASKLIB DDs that carry their own condition; createMvsExec
	 * rebuilds it for each translator and puts it on the default TASKLIB allocation as an unless
	 * attribute.
	 */
	private StringBuilder fConditionalTasklibs;

	


	/**
	 * Declares the antz and ac namespaces on the project element and adds one property per
	 * language definition, e.g. UUID abc with name COBOL gives property
	 * team.enterprise.build.macro.abc = COBOL. The antz prefix and URI come from attrAntNamespace
	 * and antNamespace, which are public and can be overridden.
	 */
	public void createMacroDefHeaderInformation(ILanguageDefinition[] languageDefinitions, Element project, Document doc) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		project.setAttribute(attrAntNamespace(), antNamespace());
		project.setAttribute(ATTR_ANT_CONTRIB_NAMESPACE, ANT_CONTRIB_NAMESPACE);
		
		//adding a property that maps each language definition UUID to its name
		for(int i=0; i<languageDefinitions.length; i++) {
			Element propertyElement = doc.createElement(TAG_PROPERTY);
			propertyElement.setAttribute("name", TEAMZ_BUILD_MACRO_PREFIX+languageDefinitions[i].getUuid());//$NON-NLS-1$
			propertyElement.setAttribute(ATTR_VALUE, languageDefinitions[i].getName());//$NON-NLS-1$
			project.appendChild(propertyElement);
		}
	}


	/**
	 * Create an Ant file that contains all macrodefs for the given language definitions. If the langDefs array is empty,
	 * then the Ant file will contain no generated macrodef elements.
	 * @param langDefs
	 * @return
	 * @throws Exception
	 */
	public Document createMacroDef(ILanguageDefinition[] langDefs) throws Exception{
		// The project element is attached to the document only at the end, after all macrodefs are
		// built under it.
		Document doc = createEmptyDocument();
		Element project = doc.createElement("project"); //$NON-NLS-1$
		
		boolean isProjectAntPropertySet = false;
		
		
		// With an empty array the loop body never runs, so the header is skipped and the result is
		// a bare project element with no namespaces and no properties.
		for (int i = 0; i < langDefs.length; i++) {
		    	
			// The header covers the whole array, so it is written on the first pass only; the flag
			// stops later passes from adding duplicate properties.
			if ((isProjectAntPropertySet == false)) {
				createMacroDefHeaderInformation(langDefs, project, doc);
				isProjectAntPropertySet = true;
			}
			Element macroDef = createMacroDef(langDefs[i], project);
			// The single-definition builder can return null; such definitions are skipped instead
			// of adding an empty child.
			if(macroDef != null) {
				project.appendChild(macroDef);
			}
		}
		doc.appendChild(project);
		return doc;
	}

	/**
	 * Create a single macrodef
	 * @param langDef
	 * @return
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 * @throws MappingException 
	 */
	private Element createMacroDef(ILanguageDefinition langDef, Element project) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		// The macrodef name is the definition UUID, which matches the property names written by
		// the header, while the description holds the readable name.
		Element macroDef = project.getOwnerDocument().createElement(TAG_MACRODEF);
		macroDef.setAttribute("description", langDef.getName()); //$NON-NLS-1$
		macroDef.setAttribute("name", langDef.getUuid()); //$NON-NLS-1$

		generateAttributes(macroDef);
		

		//key : index of the translator, value : output name settings of its DD allocations
		Map<Integer, Map<IDDAllocation, JSONObject>> outputNameAttributeMap= new HashMap<Integer, Map<IDDAllocation, JSONObject>>();
		
		// collect the output name settings of each translator and add them as macrodef attributes
		getOutputNameAttributes(langDef, macroDef,outputNameAttributeMap);	
		
		// createMvsExec reads this map by the 1-based translatorCount, unlike the 0-based
		// outputNameAttributeMap above; keep both conventions in step when changing either
		// producer.
		Map<Integer, List<String>> variableList= new HashMap<Integer, List<String>>();
		generateVariableAttributes(langDef, macroDef,variableList);

		Element sequential = project.getOwnerDocument().createElement(TAG_SEQUENTIAL);
		macroDef.appendChild(sequential);

		generateRcVariables(langDef, sequential);

		Element buildMapElement=null;

		// initialize the list of conditional outputs
		Element conditionalOutputsVariable = project.getOwnerDocument().createElement("ac:var"); //$NON-NLS-1$
		conditionalOutputsVariable.setAttribute("name", "team.enterprise.conditional.outputs"); //$NON-NLS-1$ //$NON-NLS-2$
		conditionalOutputsVariable.setAttribute(ATTR_VALUE, ""); //$NON-NLS-1$
		sequential.appendChild(conditionalOutputsVariable);
		
		// Scoped properties go in before any translator task, so every mvsexec sees them; in
		// dependency builds matching reset elements are appended after the buildmap.
		List<Element> scopedProperties = createScopedProperties(langDef.getScopedProperties(), project);
		for (Element e : scopedProperties)
		    sequential.appendChild(e);

		// createMvsExec still runs here when fIsSkipMvsExec is set, because generateDD fills
		// buildMapElement as a side effect; only the resulting mvsexec elements are left out of
		// the body.
		if(fIsDependencyBasedBuild){
			buildMapElement = project.getOwnerDocument().createElement(TAG_BUILDMAP);
			String translatorCountOrName="";	
			// Positions in fSysDefsForBuild and langDef.getTranslators() must line up: index
			// translatorCount-1 selects both the resolved translator and its entry. A null
			// resolved translator skips that position but still uses up its number.
			for(int translatorCount = 1; translatorCount <= fSysDefsForBuild.get(langDef).size(); translatorCount++) {
				ITranslator genTranslator = fSysDefsForBuild.get(langDef).get(translatorCount-1);
				if(genTranslator != null) {
					ITranslatorEntry process =langDef.getTranslators().get(translatorCount-1);
					// A non-empty step name wins over the position, e.g. step COMPILE gives
					// COMPILE, while an unnamed third translator gives 3; this value keys the
					// variable and output-member names.
					if(process.getStepName()!=null&&process.getStepName().length()>0){
						translatorCountOrName=process.getStepName();
					}else{
					translatorCountOrName=Integer.toString(translatorCount);
					}
					List<Element> mvsexec = createMvsExec(process, project, langDef, translatorCount, translatorCountOrName, variableList, outputNameAttributeMap, buildMapElement);
					if(mvsexec != null && !fIsSkipMvsExec) {
						for (Element e : mvsexec)
						    sequential.appendChild(e);
					}
				}
			}
			String langDefCode;
			// The buildmap task is appended after every translator task, so at run time it sees
			// all antz:output children added while the DDs were generated.
			buildMapElement.setAttribute(ATTR_FILE, attribute(BUILDMAP));
			buildMapElement.setAttribute(ATTR_REPOSITORY_ADDRESS, property(ATTR_REPOSITORY_ADDRESS));
			buildMapElement.setAttribute(ATTR_BUILD_RESULT_UUID, property(ATTR_BUILD_RESULT_UUID));
			buildMapElement.setAttribute(ATTR_USER_ID, property(ATTR_USER_ID));
			buildMapElement.setAttribute(ATTR_PASSWORD_FILE, property(ATTR_PASSWORD_FILE));
			buildMapElement.setAttribute(ATTR_BUILDABLE_FILE, attribute(SOURCE_DATASET));
			buildMapElement.setAttribute(ATTR_LANG_DEF, langDef.getName());
			// A blank or missing language code stops generation with a TeamBuildException that
			// names the definition; this check runs only after its translators have been
			// processed.
			langDefCode = langDef.getLanguageCode();
			if (langDefCode == null || langDefCode.trim().equals("")) { //$NON-NLS-1$
				throw new TeamBuildException(NLS.bind(Messages.MacroDefsGenerator_MISSING_LANGUAGE_CODE, langDef.getName()));
			}
			buildMapElement.setAttribute(ATTR_LANGUAGE_CODE, langDefCode);
			if (fIsPreviewBuild)
				buildMapElement.setAttribute(ATTR_PREVIEW, Boolean.TRUE.toString());
			sequential.appendChild(buildMapElement);

			List<Element> resets = createScopedPropertiesReset(langDef.getScopedProperties(), project);
			for (Element e : resets)
			    sequential.appendChild(e);
		}else if(!fIsSkipMvsExec){
			String translatorCountOrName= ""; //$NON-NLS-1$
			for(int translatorCount = 1; translatorCount <= fSysDefsForBuild.get(langDef).size(); translatorCount++) {
				ITranslator genTranslator = fSysDefsForBuild.get(langDef).get(translatorCount-1);
				if(genTranslator != null) {
					ITranslatorEntry process =langDef.getTranslators().get(translatorCount-1);
					if(process.getStepName()!=null&&process.getStepName().length()>0){
						translatorCountOrName=process.getStepName();
					}else{
					translatorCountOrName=Integer.toString(translatorCount);
					}
					List<Element> mvsexec = createMvsExec(process, project, langDef, translatorCount, translatorCountOrName, variableList, outputNameAttributeMap, buildMapElement);
					if(mvsexec != null) {
						for (Element e : mvsexec)
						    sequential.appendChild(e);
					}
				}
			}
		}
		return macroDef;
	}


	/**
	 * Create the mvsexec and alloc elements for a single translator.
	 * @param translatorEntry The translator entry in the build properties.
	 * @param project The project elemnt that will collect all the macros. It's needed to generate properties for the substitution variable
	 * @param langDef
	 * @param translatorCount
	 * @param variableList 
	 * @param outputNameJSONObjMap 
	 * @return
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 * @throws MappingException 
	 */
	public List<Element> createMvsExec(ITranslatorEntry translatorEntry, Element project, ILanguageDefinition langDef, int translatorCount, String translatorCountOrName, Map<Integer,List<String>> variableList, Map<Integer, Map<IDDAllocation, JSONObject>> outputNameJSONObjMap, Element buildMapElement) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		// Callers treat a null result as no elements to add.
		if(translatorEntry == null)
			return null;
		String kind = translatorEntry.getKind();
		// A substitution-variable entry must resolve to a build property or generation fails here;
		// the resolved value itself is not used further in this method.
		if("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
			String propertyName = getPropertyName(translatorEntry.getValue());
			String propertyValue = (String)fBuildProperties.get(propertyName);
			if(propertyValue == null) {
				throw new MissingTranslatorPropertyException(langDef.getName(),propertyName, fBuildDefinitionId);
			}
		}
		
		if(fSystemDefinitionService == null) {
			throw new MissingPropertyException(fBuildDefinitionId, "BUILDER_BUILDER"); //$NON-NLS-1$
		}

		// Cast to IZosTranslator; the translator is chosen by the same 1-based position the caller
		// used, so translatorCount must not be 0.
		IZosTranslator translator = (IZosTranslator) fSysDefsForBuild.get(langDef).get(translatorCount-1);	
		
		UUID dsdUUID = translator.getDataDefinitionUuid();
		// When the translator has no data definition UUID, dsDef stays null, which later
		// suppresses both the pgm attribute and the default TASKLIB allocation.
		IDataSetDefinition dsDef = null;
		if (dsdUUID != null)
		    dsDef = (IDataSetDefinition)fSystemDefinitionService.getResourceDefinition(dsdUUID);
		
		boolean isConditional=false;
		Element ifblock=null;
		Element thenblock=null;
		// Preview builds ignore translator conditions entirely, so a conditional translator is
		// emitted as if unconditional.
		if(!fIsPreviewBuild && translatorEntry.getCondition()!=null && !translatorEntry.getCondition().isEmpty()){
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 5);
			fBuildProperties.put("team.enterprise.conditional.sysdefs.used", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				// Any failure here, such as condition text that is not well-formed XML, surfaces
				// as a TeamBuildException wrapping the cause.
				Document tempdoc = createSecureDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource( new StringReader( translatorEntry.getCondition() ) ));
				ifblock = project.getOwnerDocument().createElement(TAG_IF);
				// The parsed root belongs to a separate temporary Document, so it must be adopted
				// into the project's document before it can be appended; its first child becomes
				// the ac:if test.
				Node conditional=project.getOwnerDocument().adoptNode(tempdoc.getFirstChild()); 
				ifblock.appendChild(conditional);
				thenblock = project.getOwnerDocument().createElement(TAG_THEN);
				ifblock.appendChild(thenblock);
				// The else branch only logs, at verbose level, that the translator was skipped,
				// naming the translator, its condition text and the member placeholder.
				Element elseblock = project.getOwnerDocument().createElement("ac:else"); //$NON-NLS-1$
				Element echoblock = project.getOwnerDocument().createElement("echo"); //$NON-NLS-1$
				echoblock.setAttribute("level", "verbose"); //$NON-NLS-1$ //$NON-NLS-2$
				echoblock.setTextContent(NLS.bind(com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages.LOG_TRANSLATOR_SKIPPED, new String[]{translator.getName(),translatorEntry.getCondition(),"@{source.member.name}"})); //$NON-NLS-1$
				elseblock.appendChild(echoblock);
				ifblock.appendChild(elseblock);
				isConditional=true;
			}catch (Exception e) {
			    throw new TeamBuildException(e);
			}
		}
		Element mvsexec = project.getOwnerDocument().createElement(TAG_MVSEXEC);
		mvsexec.setAttribute("name", translator.getName()); //$NON-NLS-1$
		
		if (dsDef != null)
			mvsexec.setAttribute(ATTR_PGM, dsDef.getDsMember());
		// maxrc and callMethod are ints converted to decimal text; parm is the translator's
		// default options as given.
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
		mvsexec.setAttribute(ATTR_LOAD_DIR, property("team.enterprise.scm.fetchDestination")); //$NON-NLS-1$
		mvsexec.setAttribute(ATTR_CALL_METHOD, Integer.toString(translator.getCallMethod()));
		mvsexec.setAttribute(ATTR_COMMAND_MEMBER, translator.getCommandMember());	
		if (fIsPreviewBuild)
			mvsexec.setAttribute(ATTR_PREVIEW, Boolean.TRUE.toString());

		// ddnamelist is added only when non-empty, so an absent or blank value leaves the
		// attribute off.
		String ddnamelist = translator.getDdnamelist();
		if(ddnamelist!=null&&ddnamelist.length()>0){
			mvsexec.setAttribute(ATTR_DDNAMELIST, ddnamelist);
		}
		mvsexec.setAttribute("description", attribute(SOURCE_DATASET)); //$NON-NLS-1$  // set the description of the ant task to the source dataset
		// Link-edit translators also get the buildmap attribute reference and raise build
		// capability 1.
		if(translator.isLinkEdit()) {
			mvsexec.setAttribute(ATTR_LINKEDIT,Boolean.TRUE.toString());
			mvsexec.setAttribute(ATTR_BUILDMAP,attribute(BUILDMAP));
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 1);
		}
		
		// Each variable name becomes an antz:variable whose name is & plus the variable and whose
		// value comes from attribute("var.<step>.<name>"), e.g. step COMPILE and variable LIB give
		// name &LIB and key var.COMPILE.LIB.
		List<String> varList = variableList.get(translatorCount);
		if( (varList!=null) && (!varList.isEmpty()) ) {
			Iterator<String> it= varList.iterator();
			while(it.hasNext()){
				String varName=it.next();
				generateTranslatorVariableTag(mvsexec, "&"+varName, "var."+translatorCountOrName+"."+replaceSpecialCharacter(varName)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		// Added for every translator; the key repeats the number, e.g. translatorCount 2 gives
		// var.2.2RTCReturnCodeForTranslator regardless of any step name.
		generateTranslatorVariableTag(mvsexec, "&RTCReturnCodeForTranslator", "var."+translatorCount+"."+translatorCount+"RTCReturnCodeForTranslator"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The output-name map is keyed 0-based, hence translatorCount-1; a null result means no DD
		// of this translator has an output name setting.
		Map<IDDAllocation, JSONObject> outputNameMap = outputNameJSONObjMap.get(translatorCount-1);
		// Both TASKLIB trackers must be reset before any DD or concatenation of this translator is
		// generated, otherwise the previous translator's TASKLIB state would decide whether a
		// default TASKLIB is added.
		taskLibDefined = false;
		fConditionalTasklibs = new StringBuilder(100);
		// For a conditional translator, each unconditional output DD is listed inside the then
		// block, so it counts as an output only when the translator runs; conditional output DDs
		// are listed by generateDDConditions instead. Two such DDs with IDs A and B give
		// ${team.enterprise.conditional.outputs}A;B;.
		if (isConditional) {
		    StringBuilder listOfProperties = new StringBuilder(100);
		    for (IDDAllocation alloc : translator.getDDAllocations()) {
			if (alloc.isOutput() && (alloc.getCondition() == null || alloc.getCondition().isEmpty())) {
			    listOfProperties.append(getUniqueId(alloc));
			    listOfProperties.append(';');
			}
		    }
		    if (listOfProperties.length() > 0) {
			// Add a property to indicate the dds that need to be loaded
			Element conditionalPropElement = mvsexec.getOwnerDocument().createElement("ac:var"); //$NON-NLS-1$
			conditionalPropElement.setAttribute("name", "team.enterprise.conditional.outputs"); //$NON-NLS-1$ //$NON-NLS-2$
			conditionalPropElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.outputs}"+listOfProperties.toString()); //$NON-NLS-1$
			thenblock.appendChild(conditionalPropElement);
		    }
		}
		// Shared by generateDDs and generateConcatenations so that, in preview builds, a DD name
		// repeated across allocations and concatenations is emitted once, compared in upper case,
		// with the first one kept.
		Set<String> seenDDs = new HashSet<String>();
		// Condition blocks are generated before the DDs so they can precede the mvsexec in the
		// returned list and set the DD properties before the task runs.
		List<Element> conditionElements = generateDDConditions(project, translator, langDef.getName(), buildMapElement, translator.isLinkEdit(), dsDef);
		generateDDs(mvsexec, translator.getDDAllocations(), langDef.getName(), buildMapElement, translatorCountOrName, outputNameMap, translator.isLinkEdit(), isConditional, seenDDs);
		generateConcatenations(mvsexec, translator.getConcatenations(), langDef.getName(), buildMapElement, translator.isLinkEdit(), isConditional, seenDDs);	

		// A default TASKLIB from the data set definition is added only if no unconditional TASKLIB
		// DD was produced; when conditional TASKLIBs exist, it carries their IDs in an unless
		// attribute.
		if(dsDef != null && !taskLibDefined) {
		    Element tasklib = generateTaskLibDD(mvsexec.getOwnerDocument(), dsDef);
		    if (tasklib != null) {
			if (fConditionalTasklibs.length() > 0)
			    tasklib.setAttribute(ATTR_UNLESS, fConditionalTasklibs.toString());
			mvsexec.appendChild(tasklib);
		    }
		}
		// Unconditional translator: returns the DD condition blocks followed by the mvsexec.
		// Conditional translator: moves them all into the then block and returns just the ac:if
		// element.
		if (ifblock==null || thenblock==null) {
			conditionElements.add(mvsexec);
			return conditionElements;
		}
		else {
			for (Element e : conditionElements)
			    thenblock.appendChild(e);
			thenblock.appendChild(mvsexec);
			List<Element> tempList=new ArrayList<Element>(1);
			tempList.add(ifblock);
			return tempList;
		}
	}

	// Parser factory for condition snippets that refuses DOCTYPE declarations and external entities
	private static DocumentBuilderFactory createSecureDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}


	/**
	 * Declares the attribute elements every generated macrodef accepts; the two source
	 * dataset/member attributes get no default, while the rest default to empty text.
	 */
	private void generateAttributes(Element macroDef) {
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_DATASET, null));
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER, null));
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER_NAME, "")); //$NON-NLS-1$  // This attribute needs to be set so that missing attribute error is not thrown by Ant
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_PROJECT, "")); //$NON-NLS-1$  // This attribute needs to be set so that missing attribute error is not thrown by Ant
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_COMPONENT, "")); //$NON-NLS-1$ // This attribute needs to be set so that missing attribute error is not thrown by Ant
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER_SCM_LOCATION, "")); //$NON-NLS-1$ // This attribute needs to be set so that missing attribute error is not thrown by Ant
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER_FILE_EXTENSION, "")); //$NON-NLS-1$ // This attribute needs to be set so that missing attribute error is not thrown by Ant
		// The buildmap attribute is declared only for dependency builds, matching the
		// attribute(BUILDMAP) references that this generator adds only in that case.
		if (fIsDependencyBasedBuild)
		    	macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), BUILDMAP, ""));
	}
	/**
	 * Returns, for each conditional DD and then each conditional concatenation, an ac:if whose
	 * then block appends that item's unique ID plus ; to team.enterprise.conditional.dds, and for
	 * output DDs also to team.enterprise.conditional.outputs. In preview builds it returns an
	 * empty list without reading any condition.
	 */
	private List<Element> generateDDConditions(Element project, IZosTranslator translator, String langDefName,
		Element buildMapElement, boolean isLinkEdit, IDataSetDefinition dsDef) throws TeamBuildException {
	    	if (fIsPreviewBuild) return new ArrayList<Element>();
		List<IDDAllocation> allocs = translator.getDDAllocations();
		List<IConcatenation> concats = translator.getConcatenations();
		// Sized for the worst case of one block per allocation and concatenation; the reset
		// element inserted later may grow it by one.
		List<Element> conditions = new ArrayList<Element>(concats.size() + allocs.size());
		Document doc = project.getOwnerDocument();
		for (IDDAllocation alloc : allocs) {
		    String condition = alloc.getCondition();
		    if (condition != null && !condition.isEmpty()) {
			try {
			    Document tempDoc = createSecureDocumentBuilderFactory().newDocumentBuilder().parse( new InputSource( new StringReader( condition )));
			    Element ifBlock = doc.createElement(TAG_IF);
			    // Adopted into the project's document for the same reason as in createMvsExec,
			    // since the parsed node belongs to the temporary document.
			    Node conditional=project.getOwnerDocument().adoptNode(tempDoc.getFirstChild()); 
			    ifBlock.appendChild(conditional);
			    Element thenBlock = project.getOwnerDocument().createElement(TAG_THEN);
			    String uniqueId = getUniqueId(alloc);
			    // Add a property to indicate the dds that need to be loaded
			    Element conditionalDDsElement = doc.createElement("ac:var"); //$NON-NLS-1$
			    conditionalDDsElement.setAttribute("name", "team.enterprise.conditional.dds"); //$NON-NLS-1$ //$NON-NLS-2$
			    // The ID appended here matches the if attribute that generateDDs or
			    // generateConcatenation puts on the same DD, which ties each allocation to its
			    // condition.
			    conditionalDDsElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.dds}"+uniqueId+";"); //$NON-NLS-1$ //$NON-NLS-2$
			    thenBlock.appendChild(conditionalDDsElement);
			    if (alloc.isOutput()) {
				// Add a property to indicate the dds that need to be loaded
				Element conditionalPropElement = doc.createElement("ac:var"); //$NON-NLS-1$
				conditionalPropElement.setAttribute("name", "team.enterprise.conditional.outputs"); //$NON-NLS-1$ //$NON-NLS-2$
				conditionalPropElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.outputs}"+uniqueId+";"); //$NON-NLS-1$ //$NON-NLS-2$
				thenBlock.appendChild(conditionalPropElement);
			    }
			    ifBlock.appendChild(thenBlock);
			    conditions.add(ifBlock);
			}catch (Exception e) {
				throw new TeamBuildException(e);
			}
		    }
		}
		for (IConcatenation concat : concats) {
		    String condition = concat.getCondition();
		    if (condition != null && !condition.isEmpty()) {
			try {
			    Document tempDoc = createSecureDocumentBuilderFactory().newDocumentBuilder().parse( new InputSource( new StringReader( condition )));
			    Element ifBlock = doc.createElement(TAG_IF);
			    Node conditional=project.getOwnerDocument().adoptNode(tempDoc.getFirstChild()); 
			    ifBlock.appendChild(conditional);
			    Element thenBlock = project.getOwnerDocument().createElement(TAG_THEN);
			    // Add a property to indicate the dds that need to be loaded
			    Element conditionalDDsElement = doc.createElement("ac:var"); //$NON-NLS-1$
			    conditionalDDsElement.setAttribute("name", "team.enterprise.conditional.dds"); //$NON-NLS-1$ //$NON-NLS-2$
			    conditionalDDsElement.setAttribute(ATTR_VALUE, "${team.enterprise.conditional.dds}"+getUniqueId(concat)+";"); //$NON-NLS-1$ //$NON-NLS-2$
			    thenBlock.appendChild(conditionalDDsElement);
			    ifBlock.appendChild(thenBlock);
			    conditions.add(ifBlock);
			}catch (Exception e) {
				throw new TeamBuildException(e);
			}
		    }
		}
		// Only when at least one condition exists: raise capability 5, mark conditional system
		// definitions as used, and insert at index 0 an ac:var that clears the DD list, so each
		// translator starts from an empty list.
		if (!conditions.isEmpty()) {
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 5);
			fBuildProperties.put("team.enterprise.conditional.sysdefs.used", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		    	Element conditionalDDsVariable = doc.createElement("ac:var"); //$NON-NLS-1$
		    	conditionalDDsVariable.setAttribute("name", "team.enterprise.conditional.dds"); //$NON-NLS-1$ //$NON-NLS-2$
		    	conditionalDDsVariable.setAttribute(ATTR_VALUE, ""); //$NON-NLS-1$
			conditions.add(0, conditionalDDsVariable);
		}
		return conditions;
	}
	
	/**
	 * Generates one antz:alloc per DD allocation, in list order, under the mvsexec. As side
	 * effects it records whether any output or source input DD exists and, for link edit, adds the
	 * RTCPRINT companion of SYSUT1.
	 */
	private void generateDDs(Element mvsexec, List<IDDAllocation> datasetAllocations, String langDefName, Element buildMapElement, String translatorCountOrName, Map<IDDAllocation, JSONObject> outputNameJSONMap, boolean isLinkEdit, boolean isTranslatorConditional, Set<String> seenDDs) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		for(IDDAllocation datasetAllocation : datasetAllocations) {
			String ddName = datasetAllocation.getName().toUpperCase();
			// In preview builds a later DD whose upper-cased name was already seen is dropped;
			// otherwise duplicates are still emitted, but every name is recorded.
			if (fIsPreviewBuild && seenDDs.contains(ddName)) continue;
			seenDDs.add(ddName);
			boolean isOutput = datasetAllocation.isOutput();
			
			if(!isOutputExists() && isOutput){
				setOutputExists(true);
			}
			
			IDataDefinitionEntry entry = datasetAllocation.getDataDefinitionEntry();
			
			// Record that the source input is allocated by this translator
			if(!isInputExists()){
				// The source input counts as allocated when the entry is the constant input kind;
				// this flag is set at most once per run of the inherited state.
				if("com.ibm.team.enterprise.systemdefinition.entry.constant".equals(entry.getKind()) && "com.ibm.teamz.langdef.entry.constant.input".equals(entry.getValue())){ //$NON-NLS-1$ //$NON-NLS-2$
					setInputExists(true);
				}
			}
			
			// Matches the rule used by generateDDConditions: a DD is conditional only outside
			// preview builds and only when its condition text is non-empty.
			boolean isDDConditional = !fIsPreviewBuild && datasetAllocation.getCondition()!=null && !datasetAllocation.getCondition().isEmpty();
			
			// output.member.name.<step>.<dd name>.<occurrence>
			String outputMemberName=null;
			if(outputNameJSONMap!=null){
				JSONObject obj=outputNameJSONMap.get(datasetAllocation);
				// An output member name is derived only for allocations that
				// getOutputNameAttributeFromDD kept, i.e. output DDs whose name kind is not
				// SAME_AS_INPUT.
				if(obj!=null){
					outputMemberName = getOutputMemberName(datasetAllocation, translatorCountOrName, datasetAllocations);
				}
			}
			String uniqueID = getUniqueId(datasetAllocation);
			Element ddElement = generateDD(mvsexec, uniqueID, datasetAllocation.getName(), entry, datasetAllocation.isMember(), datasetAllocation.isKeep(), datasetAllocation.isMod(), isOutput, datasetAllocation.isPublish(), langDefName, buildMapElement, outputMemberName, isLinkEdit, false, isDDConditional, isTranslatorConditional, getRealDeployType(datasetAllocation.getDeployType(), translatorCountOrName), datasetAllocation.isUsedAsInput());
			if (isDDConditional)
				ddElement.setAttribute(ATTR_IF, uniqueID);
			// The name check here is case-sensitive on the allocation's own name, unlike the
			// upper-cased DD names used above. The RTCPRINT copy shares the same unique ID and
			// condition and passes the raw deploy type, not the one from getRealDeployType.
			if(isLinkEdit&&SYSUT1.equals(datasetAllocation.getName())) {
				Element rtcPrintElement = generateDD(mvsexec, uniqueID, "RTCPRINT", entry, datasetAllocation.isMember(), datasetAllocation.isKeep(), datasetAllocation.isMod(), isOutput, datasetAllocation.isPublish(), langDefName, buildMapElement, outputMemberName ,isLinkEdit, true, isDDConditional, isTranslatorConditional, datasetAllocation.getDeployType(), datasetAllocation.isUsedAsInput()); //$NON-NLS-1$
				if (isDDConditional){
					rtcPrintElement.setAttribute(ATTR_IF, uniqueID);
				}
			}
		}
	}
	

	/**
	 * Collect the output name settings of the DD allocations of each translator and add a macrodef attribute
	 * for each of them.
	 */
	private void getOutputNameAttributes(ILanguageDefinition langDef, Element parent, Map<Integer, Map<IDDAllocation, JSONObject>> attributesMap)
			throws IllegalArgumentException, TeamRepositoryException {
		// Iterates translators 0-based and stores results under index i; a substitution-variable
		// entry that cannot be resolved throws here, before createMvsExec would check it again.
		for (int i=0; i<fSysDefsForBuild.get(langDef).size(); i++) {
			ITranslator genTranslator = fSysDefsForBuild.get(langDef).get(i);
			if(genTranslator != null) {
				ITranslatorEntry process =langDef.getTranslators().get(i);
				String kind = process.getKind();
				if("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
					String propertyName = getPropertyName(process.getValue());
					String propertyValue = (String)fBuildProperties.get(propertyName);
					if(propertyValue == null) {
						throw new MissingTranslatorPropertyException(langDef.getName(),propertyName, fBuildDefinitionId);
					}
				}
				IZosTranslator translator = (IZosTranslator)genTranslator;			
				Map<IDDAllocation, JSONObject> objMap = getOutputNameAttributeFromDD(translator.getDDAllocations(),i);
				if(objMap!=null && !objMap.isEmpty()) {
					attributesMap.put(i, objMap);
					// Entries come from a HashMap, so the attribute elements appear in hash order,
					// not in DD allocation order.
					for (Map.Entry<IDDAllocation, JSONObject> entry : objMap.entrySet()) {
						JSONObject obj=entry.getValue();
						String translatorCountOrName=""; //$NON-NLS-1$
						if(obj.toString(false)!=null) {
							//  Map key for each output property
							if(process.getStepName()!=null&&process.getStepName().length()>0){
							    translatorCountOrName=process.getStepName();
							}else{
							    translatorCountOrName=Integer.toString(i+1);
							}
							// Each attribute is named like
							// output.member.name.<step>.<DD>.<occurrence> and carries the JSON
							// settings as its description, so the same key can later be passed to
							// attribute() in generateDD.
							parent.appendChild(generateOutputNameAttributes(parent.getOwnerDocument(), getOutputMemberName(entry.getKey(), translatorCountOrName, translator.getDDAllocations()), obj));
						}	
					}
				}
			}
		}	
	}

	/**
	 * Counts allocations with the same name (ignoring case) up to and including alloc, matched by
	 * identity. E.g. in SYSLIN, SYSPRINT, SYSLIN with step 2, the second SYSLIN gives
	 * output.member.name.2.SYSLIN.2. If alloc is not in the list, the count is just the number of
	 * same-name entries.
	 */
	private String getOutputMemberName(IDDAllocation alloc, String translatorCountOrName, List<IDDAllocation> preceeding)
	{
		String ddName = alloc.getName().toUpperCase(Locale.US);
		int ddOccurrence = 0;
		for (IDDAllocation next : preceeding) {
			if (next == alloc) {
				ddOccurrence++; // include current alloc in occurrence count
				break;
			}
			if (next.getName().equalsIgnoreCase(ddName))
					ddOccurrence++;
		}
		StringBuilder buf = new StringBuilder(50);
		buf.append(OUTPUT_MEMBER_NAME);
		buf.append('.');
		buf.append(translatorCountOrName);
		buf.append('.');
		buf.append(ddName);
		buf.append('.');
		buf.append(ddOccurrence);
		return buf.toString();
	}
	
	private Map<IDDAllocation, JSONObject> getOutputNameAttributeFromDD(List<IDDAllocation> datasetAllocations, int translatorCount) throws IllegalArgumentException, TeamRepositoryException {
		
		Map<IDDAllocation, JSONObject> outputNameList= new HashMap<IDDAllocation, JSONObject>(datasetAllocations.size());
		
		for(int i=0 ; i<datasetAllocations.size(); i++){
			if(datasetAllocations.get(i) instanceof IDDAllocation) {
				IDDAllocation datasetAllocation = ((IDDAllocation)datasetAllocations.get(i));
				boolean isOutput = datasetAllocation.isOutput();
				
				// Only output DDs whose name kind is not SAME_AS_INPUT are kept, and each one
				// raises capability 0; a kind other than USE_VARIABLE or USE_PATTERN yields an
				// empty JSON object that is still stored.
				if (isOutput && datasetAllocation.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT){
					BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 0);
					JSONObject obj = new JSONObject();
					if(datasetAllocation.getOutputNameKind()==ITranslator.OutputNameKind.USE_VARIABLE) {
						obj.put("outputName", datasetAllocation.getOutputName()); //$NON-NLS-1$
						obj.put("outputNameKind", "USE_VARIABLE"); //$NON-NLS-1$ //$NON-NLS-2$
					} else if(datasetAllocation.getOutputNameKind()==ITranslator.OutputNameKind.USE_PATTERN) {
						obj.put("outputName", datasetAllocation.getOutputName()); //$NON-NLS-1$
						obj.put("outputNameKind", "USE_PATTERN"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					outputNameList.put(datasetAllocation, obj);
				}
				
			}
		}
		
		return outputNameList;
	}
	
	private Element generateOutputNameAttributes(Document document, String name, JSONObject obj) {
		Element element = document.createElement("attribute"); //$NON-NLS-1$
		element.setAttribute("name", name); //$NON-NLS-1$
		// The compact JSON text becomes the attribute description, e.g. {"outputName":...,
		// "outputNameKind":"USE_PATTERN"}.
		String objString=obj.toString(false);
		element.setAttribute("description", objString); //$NON-NLS-1$
		return element;
	}

	private void generateConcatenations(Element mvsexec, List<IConcatenation> concatenations, String langDefName, Element buildMapElement, boolean isLinkEdit, boolean isTranslatorConditional, Set<String> seenDDs) throws IllegalArgumentException, TeamRepositoryException, MappingException{
		for(IConcatenation concatenation : concatenations) {
			// Same preview de-duplication as generateDDs, using the shared seenDDs set, so a name
			// taken by an allocation blocks a concatenation of that name.
			String ddName = concatenation.getName().toUpperCase();
			if (fIsPreviewBuild && seenDDs.contains(ddName)) continue;
			seenDDs.add(ddName);
			Element concatElement = generateConcatenation(concatenation, mvsexec.getOwnerDocument(), langDefName, buildMapElement, isLinkEdit, isTranslatorConditional);
			mvsexec.appendChild(concatElement);
		}
	}
	
	/**
	 * Builds one antz:concat whose children are antz:alloc elements, one per data definition
	 * entry, the first named after the concatenation and the rest given temporary names. A
	 * conditional concatenation gets its unique ID as an if attribute and, if it is a TASKLIB,
	 * adds that ID to fConditionalTasklibs.
	 */
	private Element generateConcatenation(IConcatenation concatenation, Document doc, String langDefName, Element buildMapElement, boolean isLinkEdit, boolean isTranslatorConditional) throws MissingPropertyException, TeamRepositoryException {

		Element concat = doc.createElement(TAG_CONCAT);
		String ddname = concatenation.getName();
		boolean isDDConditional = !fIsPreviewBuild && concatenation.getCondition()!=null && !concatenation.getCondition().isEmpty();
		String uniqueIdentifier = getUniqueId(concatenation);
		if (isDDConditional)
			concat.setAttribute(ATTR_IF, uniqueIdentifier);
		// Boolean.valueOf treats a missing property or any text other than true (ignoring case) as
		// false.
		boolean fullMinimumLoad=Boolean.valueOf((String)fBuildProperties.get("team.enterprise.build.ant.fullMinimumLoad")); //$NON-NLS-1$
		
		concat.setAttribute(ATTR_DD, ddname);
		if (TASKLIB.equalsIgnoreCase(ddname.toUpperCase())) {
		    if (isDDConditional) {
			fConditionalTasklibs.append(uniqueIdentifier);
			fConditionalTasklibs.append(';');
		    }
		    else
			taskLibDefined = true;
		}
		List<IDataDefinitionEntry> concatenationDsDefs = concatenation.getDataDefinitionEntries();
		boolean isMember=false;
		boolean isNewDataSetForBuild=false;
		for(int j=0; j < concatenationDsDefs.size(); j++){
			if (concatenationDsDefs.get(j) instanceof IDataDefinitionEntry) {
				IDataDefinitionEntry concatenationDSD = concatenationDsDefs.get(j);
				IDataDefinitionEntry entry = (IDataDefinitionEntry)concatenationDSD;
				String uuidString = ""; //$NON-NLS-1$
				// A substitution-variable entry holds a property name whose value is the data set
				// definition UUID; an unset property throws MissingPropertyException, while other
				// entry kinds hold the UUID directly.
				if("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$
					String propertyName = getPropertyName(entry.getValue());
					String propertyValue = (String)fBuildProperties.get(propertyName);
					if(propertyValue == null) {
						throw new MissingPropertyException(fBuildDefinitionId, propertyName);
					}
					uuidString = propertyValue;
					
				} else {
					uuidString = entry.getValue();
				}
				
				IDataSetDefinition dsDef = (IDataSetDefinition)fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuidString));

				// Usage type 1 marks the data set as new for the build; an entry counts as a
				// member when flagged as one, when usage type is 2, or when usage type is 3 with a
				// non-blank member.
				int usageType=dsDef.getUsageType();
				isNewDataSetForBuild=(usageType == 1);
				isMember = concatenationDSD.isMember() || usageType == 2 || (usageType == 3 
						&& dsDef.getDsMember() != null && dsDef.getDsMember().trim().length()>0);
				// Children are never outputs, never kept and never mod, and pass no unique ID, so
				// generateDD does not record a conditional TASKLIB for them; the concatenation
				// itself records that above.
				Element dd = generateDD(concat, null, (j== 0 ? concatenation.getName(): getTemporaryDDName()) , entry, isMember, false, false, false, false, langDefName, buildMapElement, null, isLinkEdit, false, isDDConditional, isTranslatorConditional, null, true);
				// In personal dependency builds, a non-member entry whose dsn contains the
				// resourcePrefix reference after its first character also gets a team copy, unless
				// fullMinimumLoad is on and the data set is not new.
				if(fIsPersonalDependencyBuild&&dd.getAttribute(ATTR_DSN).indexOf("team.enterprise.scm.resourcePrefix")>0&&(!fullMinimumLoad||isNewDataSetForBuild)&&!concatenationDsDefs.get(j).isMember()){ //$NON-NLS-1$
					//also allocate the team dataset, shared, in case the personal dataset does not exist
					generateTeamExpansion(concat, dd, getTemporaryDDName()).getAttribute(ATTR_DSN);
				}
			}	
		}
		return concat;
	}
	
	/**
	 * Clones only the personal allocation's attributes (a shallow clone), renames its DD, forces
	 * shr and swaps the resourcePrefix reference for resourceTeamPrefix, then appends it right
	 * after the personal one in the concatenation.
	 */
	private Element generateTeamExpansion(Element concat, Element personalDD, String ddname){
		Element dd=(Element) personalDD.cloneNode(false);
		dd.setAttribute(ATTR_DD, ddname);
		dd.setAttribute(ATTR_PARM, SHR);
		String dsn=dd.getAttribute(ATTR_DSN);
		dsn = dsn.replace("team.enterprise.scm.resourcePrefix", "team.enterprise.scm.resourceTeamPrefix"); //$NON-NLS-1$ //$NON-NLS-2$
		dd.setAttribute(ATTR_DSN, dsn);
		concat.appendChild(dd);
		return dd;
	}
	
	/**
	 * Returns null when the data set name is null or blank, so no TASKLIB is added; otherwise the
	 * allocation uses the trimmed name with shr.
	 */
	private Element generateTaskLibDD(Document doc, IDataSetDefinition dsDef) {
	    String dsname = dsDef.getDsName();
	    if (dsname != null) {
		dsname = dsname.trim();
		if (dsname.length() > 0) {
		    Element dd = doc.createElement(TAG_ALLOC);
		    dd.setAttribute(ATTR_DD, TASKLIB);
		    dd.setAttribute(ATTR_DSN, dsname);
		    dd.setAttribute(ATTR_PARM, SHR);
		    return dd;
		}
	    }
	    return null;
	}
	
	private String getTemporaryDDName(){
		// The inherited counter is incremented before formatting, so each call yields a new name,
		// and the names keep increasing across translators and macrodefs generated by this
		// instance.
		return String.format(TEMPORARY_DD_NAME_TEMPLATE, ++counter);
	}

	/**
	 * Creates one antz:alloc under parent and always appends it, even when entry is null, in which
	 * case no parm attribute is set. For output data set entries in dependency builds it also adds
	 * an antz:output child to buildMapElement.
	 */
	private Element generateDD(Element parent, String uniqueIdentifier, String ddname, IDataDefinitionEntry entry, boolean isMember, boolean isKeep, boolean isMod, boolean isOutput, boolean isPublish, String langDefName, Element buildMapElement, String outputMemberName, boolean isLinkEdit, boolean is4RTCPRINT, boolean isDDConditional, boolean isTranslatorConditional, String deployType, boolean isUsedAsInput) throws IllegalArgumentException, TeamRepositoryException, MappingException {
		Element dd = parent.getOwnerDocument().createElement(TAG_ALLOC);
		dd.setAttribute(ATTR_DD, ddname);
		// An unconditional TASKLIB suppresses the default TASKLIB; a conditional one is recorded
		// only when it has an ID, which concatenation children never pass.
		if (TASKLIB.equalsIgnoreCase(ddname.toUpperCase())) {
		    if (isDDConditional) {
			if (uniqueIdentifier != null) {
			    fConditionalTasklibs.append(uniqueIdentifier);
			    fConditionalTasklibs.append(';');
			}
		    }
		    else
			taskLibDefined = true;
		}
		if (entry != null) {
		String parm="";
		String datasetVarName=null;
		// In-stream data for the DD
		if("com.ibm.teamz.langdef.entry.constant.instream".equals(entry.getKind())){ //$NON-NLS-1$
			String inStreamData=entry.getValue();
			dd.setAttribute(ATTR_INSTREAM, inStreamData);
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 4);
			
		}
			
		// case 1: Regular ds
		if("com.ibm.teamz.langdef.entry.data_definition".equals(entry.getKind()) || "com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$ //$NON-NLS-2$
			String uuidString = ""; //$NON-NLS-1$
			if("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$
				String propertyName = getPropertyName(entry.getValue());
				datasetVarName=propertyName;
				String propertyValue = (String)fBuildProperties.get(propertyName);
				if(propertyValue == null) {
					throw new MissingPropertyException(fBuildDefinitionId, propertyName);
				}
				uuidString = propertyValue;
				
			} else {
				uuidString = entry.getValue();
			}
			
			// Checked only for data set entries, so instream and constant entries can be generated
			// without the service.
			if(fSystemDefinitionService == null) {
				throw new MissingPropertyException(fBuildDefinitionId, "BUILDER_BUILDER111"); //$NON-NLS-1$
			}
			
			IDataSetDefinition dsDef = (IDataSetDefinition)fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuidString));

			DatasetAllocation dsa = new DatasetAllocation();
			
			// Usage type 2 data sets take the temporary-data-set parm path; every other usage type
			// takes the regular path, which also sets the dsn.
			if (dsDef.getUsageType() == 2) {
			    	parm = generateAllocationParameterForTempDS(isKeep, isMod, dd, dsDef, dsa, is4RTCPRINT);
			}else{
			    	parm = generateAllocationParameterForRegularDS(isMember, isMod, dd, dsDef, dsa, outputMemberName, is4RTCPRINT, isOutput);
		    }	
					
		    if (isOutput) {
				// add element for BUILDMAP
				dd.setAttribute(ATTR_OUTPUT,Boolean.toString(isOutput));					
				if(fIsDependencyBasedBuild){
					String dsName = dsDef.getDsName();
				    if (dsName != null) {
						String dsMember = dsDef.getDsMember();
						// Check if we must use the member name of the source file or translator output
						if ((isMember) && ((dsMember == null) || (dsMember.trim().length() == 0)))
							dsMember = attribute(SOURCE_MEMBER_NAME);
						String buildFileMemberName = dsMember;
						// Overwrite with the output member name, if provided
						if(outputMemberName!=null && !outputMemberName.isEmpty()){
							buildFileMemberName = attribute(outputMemberName);
						}
						Element fileElement = parent.getOwnerDocument().createElement(TAG_OUTPUT);
						fileElement.setAttribute(ATTR_DATA_SET_NAME, dsName);
						fileElement.setAttribute(ATTR_MEMBER_NAME, buildFileMemberName);
						fileElement.setAttribute(ATTR_DATA_SET_DEFINITION_UUID, uuidString);
						String dsDefStateUUID = dsDef.getStateId();
						fileElement.setAttribute(ATTR_DATA_SET_DEFINITION_STATE_UUID, dsDefStateUUID);
						// A data set type of 1 is flagged sequential with capability 7; a
						// non-empty deploy type adds capability 8.
						boolean isSequential = dsDef.getDsType()==1;
						if(isSequential){
							fileElement.setAttribute(ATTR_SEQUENTIAL, "true"); //$NON-NLS-1$ 
							BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 7);
						}
						if (deployType != null && !deployType.isEmpty()) {
							fileElement.setAttribute(ATTR_DEPLOYTYPE, deployType);
							BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 8);
						}
						
						// The if attribute ties the buildmap entry to the same unique ID used in
						// the conditional lists, so it applies only when the DD or the whole
						// translator was selected.
						if (isDDConditional || isTranslatorConditional)
							fileElement.setAttribute(ATTR_IF, uniqueIdentifier);
						// usedAsInput is written only when false; leaving it off means the
						// default.
						if (!isUsedAsInput)
							fileElement.setAttribute(ATTR_USED_AS_INPUT, "false"); //$NON-NLS-1$
						boolean prefix = dsDef.isPrefixDSN();
						fileElement.setAttribute(ATTR_PREFIX, Boolean.toString(prefix));
						// Set only for substitution-variable entries, carrying the property name
						// the UUID was resolved from.
						if(datasetVarName!=null){
							fileElement.setAttribute(ATTR_REF_ID, datasetVarName);	
						}
						buildMapElement.appendChild(fileElement);
				    }
				}
		    }
			if(isPublish){
				dd.setAttribute(ATTR_PUBLISH, Boolean.toString(isPublish));
			}
			if(isLinkEdit){
				dd.setAttribute(ATTR_USAGE_TYPE, Integer.toString(dsDef.getUsageType()));
			}
		}
		
		// case 2: input
		else if ("com.ibm.team.enterprise.systemdefinition.entry.constant".equals(entry.getKind())){ //$NON-NLS-1$
			if("com.ibm.teamz.langdef.entry.constant.input".equals(entry.getValue())) { //$NON-NLS-1$
				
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

	/**
	 * Resolves the member, builds the dsn with an optional high-level prefix, and derives the
	 * parm. A member DD with no member of its own uses the output member attribute when it is an
	 * output with one, otherwise the source member attribute.
	 */
	private String generateAllocationParameterForRegularDS(boolean isMember,
			boolean isMod, Element dd, IDataSetDefinition dsDef, DatasetAllocation dsa, String outputMemberName, boolean is4RTCPRINT, boolean isOutput) {
		String parm;
		String member = dsDef.getDsMember();
		String dsname = dsDef.getDsName();
		if ((isMember) && ((member == null) || (member.trim().length() == 0)))
			member = isOutput && outputMemberName != null && !outputMemberName.isEmpty() ? attribute(outputMemberName) : attribute(SOURCE_MEMBER);
		boolean isSequential = dsDef.getDsType()==1;
		// The resourcePrefix is added when usage type is 0 or the definition asks for a prefixed
		// name; an empty dsn leaves the attribute off.
		String dsn = buildDsnString(dsname, member, dsDef.getUsageType() == 0 || dsDef.isPrefixDSN(), isMember, isSequential);
		if (dsn != null && dsn.length() > 0)
			dd.setAttribute(ATTR_DSN, dsn);
		
		// For usage type 3 the parm is assembled by hand: additional parm, a space, then MOD or
		// shr, then unit(...) and vol(...) when present. For NULLFILE, blksize(...) and lrecl(...)
		// are added too. E.g. unit SYSDA, not mod, gives additionalParm shr unit(SYSDA).
		if (dsDef.getUsageType() == 3) {
			//build.xml generator code. Make sure, after just conversing dsd and calling the generator, all the parameters are persisted
			
			parm = dsDef.getAdditionalParm() + " ";
			if (isMod)
				parm += MOD; 
			else 
				parm += SHR;
			String unit = dsDef.getGenericUnit();
			if(unit != null && unit.length() > 0) {
				parm +=" unit("+unit+")";
			}
			
			String volume = dsDef.getVolumeSerial();
			if(volume != null && volume.length() > 0) {
				parm +=" vol("+volume+")";
			}
			
			if (dsDef.getDsName().equals("NULLFILE")){ //$NON-NLS-1$
				String blksize = dsDef.getBlockSize();
				if(blksize != null && blksize.length() > 0) {
					parm +=" blksize("+blksize+")";
				}
				String lrecl = dsDef.getRecordLength();
				if(lrecl != null && lrecl.length() > 0) {
					parm +=" lrecl("+lrecl+")";
				}
			}
		}else{
			HashMap<String, String> attributes = dsa.getDataSetDefinition(dsDef);
			parm = dsa.generateAllocCmd(attributes, isMod);
			// Keeps only the text after the first ')' and trims it, and only when that ')' is
			// neither the first nor the last character; e.g. da(A.B) new catalog becomes new
			// catalog, while a command ending in its first ')' is kept whole.
			if (parm != null) {
				int i = parm.indexOf(')');
				if (i > 0 && i < parm.length()-1)
					parm = parm.substring(i+1).trim();
			}
		}
		return parm;
	}

	/**
	 * Drops the da(...) part of the generated command and sets the trimmed data set name as dsn
	 * plus keep=true when requested. For RTCPRINT it also cuts everything after maxvol(...), or
	 * unit(...) when maxvol is absent, and appends MOD or " new". E.g. " unit(VIO) space(1,1)"
	 * becomes "unit(VIO) new".
	 */
	private String generateAllocationParameterForTempDS(boolean isKeep,
			boolean isMod, Element dd, IDataSetDefinition dsDef, DatasetAllocation dsa, boolean is4RTCPRINT) {
		String parm;
		parm = dsa.generateAllocCmdFromDef(dsDef, isMod);
		// Remove the 'da(...)' portion of the parm
		int i = parm.indexOf("da("); //$NON-NLS-1$
		// The search for ')' starts at the da( position so that an earlier parenthesis cannot cut
		// the string at the wrong place; with no da( the parm is left as generated.
		if (i >= 0) {
			i = parm.indexOf(')', i);
			if (i > 0)
				parm = parm.substring(i+1);
		}
		// For RTCPRINT, keep the parm only up to maxvol or unit and append the disposition
		if(is4RTCPRINT){
			String lastParm;
			if (parm.indexOf("maxvol")!=-1){//$NON-NLS-1$
				lastParm="maxvol("; //$NON-NLS-1$
			}else{
				lastParm="unit("; //$NON-NLS-1$
			}
			i = parm.indexOf(lastParm);
			if (i >= 0) {
				i = parm.indexOf(')', i);
				if (i > 0)
					parm = parm.substring(0, i+1);
			}
			parm = parm.trim();
			
			if (isMod)
				parm += MOD; 
			else 
				parm += " new"; //$NON-NLS-1$ 
			
		} 
		String dsn = dsDef.getDsName();
		if (dsn != null && dsn.trim().length() > 0) {
			dd.setAttribute(ATTR_DSN, dsn.trim());
		}
		if (isKeep)
			dd.setAttribute(ATTR_KEEP, Boolean.TRUE.toString());
		return parm;
	}

	/**
	 * Joins an optional resourcePrefix property, a dot and the data set name, then the member.
	 * Sequential data sets get .member with source.member references rewritten to
	 * source.member.name; partitioned ones get (member) unless the member starts with @{ and is
	 * not an output member attribute. E.g. LOAD and ABC give LOAD(ABC).
	 */
	private String buildDsnString(String dataset, String member,	boolean hlq, boolean isMember, boolean isSequential) {
		String dsn = ""; //$NON-NLS-1$
		if (hlq)
			dsn += property("team.enterprise.scm.resourcePrefix") + DOT; //$NON-NLS-1$
		dsn += dataset;
		if (isMember && member != null) {
			if (isSequential) {
				member = member.replace(SOURCE_MEMBER,SOURCE_MEMBER_NAME); //For sequential data set replace source.member by source.member.name
				dsn += DOT + member; //$NON-NLS-1$
			} else {
				dsn += member.startsWith("@{")&&!member.startsWith("@{"+OUTPUT_MEMBER_NAME)?member:"("+member+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		return dsn;
	}
	
	/**
	 * The value goes through attribute(), so the variable resolves when the macro runs, not when
	 * it is generated.
	 */
	private void generateTranslatorVariableTag(Element parent, String name, String value) {
		Element variableTag = parent.getOwnerDocument().createElement("antz:variable"); //$NON-NLS-1$
		variableTag.setAttribute(ATTR_VALUE, attribute(value));
		variableTag.setAttribute("name", name); //$NON-NLS-1$
		parent.appendChild(variableTag);
	}
	
    /**
     * Does nothing in this class; being protected and non-final, it can be given a body by a
     * subclass.
     */
    protected void generateSpecialVariableForIBMiLinkEdit(int translatorCount, ITranslator translator, Element parent, List<String> varList) {
    }
    
    /**
     * Returns its argument unchanged; createMvsExec applies it to variable names when building the
     * var.<step>.<name> keys.
     */
    protected String replaceSpecialCharacter (String s) {
		return s;
    }
    
    /**
     * Supplies the namespace attribute name and URI that createMacroDefHeaderInformation writes on
     * the project element; overriding both changes the prefix declared there.
     */
    public String attrAntNamespace() {
    	return ATTR_ANTP_NAMESPACE;
    }
    
    public String antNamespace() {
    	return ANTP_NAMESPACE;
    }
}
