/*
 * Turns z/OS language definitions into an Ant project fragment of macrodef elements, which
 * createMacroDef(ILanguageDefinition[]) returns as a string. Each language definition becomes one
 * macrodef named by its UUID. Its attributes come from generateAttributes and
 * getOutputNameAttributes, and its sequential body holds one antz:mvsexec per translator, built by
 * createMvsExec. createMvsExec hands DD allocations to generateDDs and generateConcatenations, and
 * both funnel into generateDD, which also records outputs on the build map element and in
 * fLangDefOutputs. Shared mutable fields carry state between these calls: syslibString gathers
 * SYSLIB data set names, taskLibDefined tracks whether a TASKLIB DD was written for the current
 * translator, and counter numbers the temporary DD names.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates the Ant macro definitions for z/OS language definitions.
 *
 */
public class ZosMacroDefsGenerator extends AbstractMacrodefGenerator {

    /**
     * DD name that, in link-edit translators, makes generateDDs write a second allocation named
     * RTCPRINT; the match is exact and case-sensitive.
     */
    private static final String SYSUT1 = "SYSUT1"; //$NON-NLS-1$
    
    // XML tags
    private static final String TAG_MACRODEF       = "macrodef"; //$NON-NLS-1$
    private static final String TAG_SEQUENTIAL     = "sequential";//$NON-NLS-1$
    /**
     * The antz: tags resolve through the namespace that createMacroDefHeaderInformation declares
     * on the project element.
     */
    private static final String TAG_MVSEXEC        = "antz:mvsexec"; //$NON-NLS-1$
    private static final String TAG_ALLOC          = "antz:alloc"; //$NON-NLS-1$
    private static final String TAG_CONCAT         = "antz:concat"; //$NON-NLS-1$

    // Attribute values
 
    private static final String SHR = "shr";             //$NON-NLS-1$

    // force MOD for temporary dd allocation
    private static final String MOD = " ModmustBeReplacedByAnt";         //$NON-NLS-1$

    // Template for creating temporary dd names
    private static final String TEMPORARY_DD_NAME_TEMPLATE = "TMP%05d"; //$NON-NLS-1$

    // Constants for processing DSN with a MEMBER
    private static final String DOT = ".";               //$NON-NLS-1$

    /**
     * Element appended last to a dependency-based macrodef body; generateDD adds one antz:output
     * child to it for each recorded output.
     */
    private static final String TAG_BUILDMAP = "antz:buildmap"; //$NON-NLS-1$

    private static final String TAG_OUTPUT = "antz:output"; //$NON-NLS-1$
 
    /**
     * Attribute names written on antz:mvsexec and antz:alloc elements.
     */
    private static final String ATTR_PGM = "pgm"; //$NON-NLS-1$
    private static final String ATTR_DSN = "dsn"; //$NON-NLS-1$
    private static final String ATTR_DD = "dd"; //$NON-NLS-1$
    private static final String ATTR_PARM = "parm"; //$NON-NLS-1$
    private static final String ATTR_KEEP = "keep"; //$NON-NLS-1$
    private static final String ATTR_OUTPUT = "output"; //$NON-NLS-1$
    private static final String ATTR_INPUT = "input"; //$NON-NLS-1$
    private static final String ATTR_PROJECT_NAME = "projectName"; //$NON-NLS-1$
	private static final String ATTR_COMPONENT_NAME = "componentName"; //$NON-NLS-1$
    private static final String ATTR_PUBLISH = "publish"; //$NON-NLS-1$
    private static final String ATTR_DDNAMELIST = "ddnamelist"; //$NON-NLS-1$
    private static final String ATTR_MAXRC = "maxrc"; //$NON-NLS-1$
    /**
     * The attribute name and URI pair returned by attrAntNamespace and antNamespace.
     */
    private static final String ATTR_ANTP_NAMESPACE = "xmlns:antz"; //$NON-NLS-1$
    private static final String ANTP_NAMESPACE = "antlib:com.ibm.team.enterprise.zos.build.ant"; //$NON-NLS-1$

    /**
     * Connection attributes copied from same-named build properties onto both the mvsexec and
     * buildmap tasks.
     */
    private static final String ATTR_PASSWORD_FILE = "passwordFile"; //$NON-NLS-1$
    private static final String ATTR_USER_ID = "userId"; //$NON-NLS-1$
    private static final String ATTR_BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    private static final String ATTR_REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$

    /**
     * Attributes of the antz:buildmap task, filled in the dependency-based branch of
     * createMacroDef.
     */
    private static final String ATTR_FILE = "file"; //$NON-NLS-1$
    private static final String ATTR_LANG_DEF = "langDef"; //$NON-NLS-1$
    private static final String ATTR_LANGUAGE_CODE = "languageCode"; //$NON-NLS-1$
    private static final String ATTR_BUILDABLE_FILE = "buildableFile"; //$NON-NLS-1$
    private static final String ATTR_PREVIEW = "preview"; //$NON-NLS-1$
    /**
     * Macro attribute holding the source data set; input allocations and descriptions reference it
     * through attribute(...).
     */
    private static final String SOURCE_DATASET = "source.dataset"; //$NON-NLS-1$
	
    // variables for capabilities-based allocation
    private static final String ATTR_PUBLISHOUTPUTS = "publishoutputs"; //$NON-NLS-1$
    private static final String ATTR_PUBLISHOUTPUTSFORERRORSONLY = "publishoutputsforerrorsonly"; //$NON-NLS-1$
    private static final String ATTR_PUBLISHSUCCESSFULLOGSASZIPS = "publishsuccessfullogsaszips"; //$NON-NLS-1$
    private static final String ATTR_PUBLISHOUTPUTSDDS = "publishoutputsdds"; //$NON-NLS-1$
    private static final String ATTR_LOAD_DIR = "loadDir"; //$NON-NLS-1$
    /**
     * Build property names whose values createMvsExec copies into the matching publish attributes
     * above.
     */
    private static final String TEAMZ_BUILD_PUBLISHOUTPUTS = "team.enterprise.build.publishoutputs"; //$NON-NLS-1$
    private static final String TEAMZ_BUILD_PUBLISHOUTPUTSFORERRORSONLY = "team.enterprise.build.publishoutputs.erroronly"; //$NON-NLS-1$
    private static final String TEAMZ_BUILD_PUBLISHSUCCESSFULLOGSASZIPS = "team.enterprise.build.publishoutputs.successfulLogsAsZips"; //$NON-NLS-1$
    private static final String TEAMZ_BUILD_PUBLISHOUTPUTSDDS = "team.enterprise.build.publishoutputs.dds"; //$NON-NLS-1$

    /**
     * Attribute names on the antz:output elements that generateDD adds to the build map.
     */
    private static final String ATTR_DATA_SET_NAME = "buildPath"; //$NON-NLS-1$
    private static final String ATTR_MEMBER_NAME = "buildFile"; //$NON-NLS-1$
    private static final String ATTR_DATA_SET_DEFINITION_UUID = "resourceDefinitionId"; //$NON-NLS-1$
    private static final String ATTR_DATA_SET_DEFINITION_STATE_UUID = "resourceDefinitionStateId"; //$NON-NLS-1$
    private static final String ATTR_PREFIX = "prefix"; //$NON-NLS-1$

    /**
     * Translator call method and command member, both written on the mvsexec task.
     */
    private static final String ATTR_CALL_METHOD = "callMethod"; //$NON-NLS-1$
    private static final String ATTR_COMMAND_MEMBER = "command"; //$NON-NLS-1$

    /**
     * Macro attribute names declared in generateAttributes and referenced through attribute(...)
     * in the generated tasks.
     */
    protected static final String SOURCE_MEMBER = "source.member";            //$NON-NLS-1$
    private static final String SOURCE_MEMBER_NAME = "source.member.name";            //$NON-NLS-1$
    private static final String SOURCE_PROJECT = "source.project";            //$NON-NLS-1$
	private static final String SOURCE_COMPONENT = "source.component";            //$NON-NLS-1$
    private static final String BUILDMAP = "buildmap"; //$NON-NLS-1$
    
    /**
     * DD names with special handling: a TASKLIB allocation suppresses the default one built from
     * the translator's data set definition, and SYSLIB data set names are collected into
     * syslibString.
     */
    private static final String TASKLIB = "TASKLIB"; //$NON-NLS-1$
    private static final String SYSLIB = "SYSLIB"; //$NON-NLS-1$
 
    private static final String TAG_PROPERTY = "property"; //$NON-NLS-1$
    
    /**
     * Header property names are this prefix followed by a language definition UUID.
     */
    private static final String TEAMZ_BUILD_MACRO_PREFIX = "team.enterprise.build.macro."; //$NON-NLS-1$
    
    private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
 
    private static final String ATTR_REF_ID = "refId"; //$NON-NLS-1$
    
    private static final String ATTR_ANT_CONTRIB_NAMESPACE = "xmlns:ac"; //$NON-NLS-1$
    private static final String ANT_CONTRIB_NAMESPACE = "antlib:net.sf.antcontrib"; //$NON-NLS-1$
    /**
     * Base of the per-translator macro attribute names; translator 2 gets output.member.name.2.
     */
    private static final String OUTPUT_MEMBER_NAME = "output.member.name"; //$NON-NLS-1$

    /**
     * Attributes added to mvsexec and alloc elements only for link-edit translators.
     */
    private static final String ATTR_LINKEDIT = "linkedit"; //$NON-NLS-1$
    private static final String ATTR_BUILDMAP = "buildmap"; //$NON-NLS-1$
    private static final String ATTR_USAGE_TYPE = "usageType"; //$NON-NLS-1$
	
    /**
     * Declares the antz namespace on the project element and adds one property element per
     * language definition. The property name is the prefix plus the definition UUID and its value
     * is the definition name, which pairs each macrodef name (the UUID) with a readable name.
     */
    public void createMacroDefHeaderInformation (ILanguageDefinition[] languageDefinitions, 
                Element project,
    			Document doc) 
    			throws IllegalArgumentException, TeamRepositoryException, MappingException {
    	
    	String macroDefition = TEAMZ_BUILD_MACRO_PREFIX; 
        // attrAntNamespace and antNamespace are public and non-final, so a subclass can return
        // another pair.
        project.setAttribute(attrAntNamespace(), antNamespace());
        
        // One property per language definition, in array order.
        for (int i = 0; i < languageDefinitions.length; i++) {
            Element propertyElement = doc.createElement(TAG_PROPERTY);
            // set the property name
            propertyElement.setAttribute("name", macroDefition + languageDefinitions[i].getUuid()); //$NON-NLS-1$
            // set the value of the language definition
            propertyElement.setAttribute(ATTR_VALUE, languageDefinitions[i].getName());
            project.appendChild(propertyElement);

        }
    }    	
    /**
     * Takes the language definitions and generates the macro definitions
     * for them.
     *
     * @return - A  String representing the macro definitions for the language definitions
     * @exception Exception   the macro definitions could not be generated
     */
    public String createMacroDef(ILanguageDefinition[] langDefs) throws Exception {

        // Create an empty DOM document and root element
        Document doc = createEmptyDocument();
        // The project element is never attached to doc; convertNodeToString serializes it directly
        // at the end.
        Element project = doc.createElement("project"); //$NON-NLS-1$
        boolean isProjectAntPropertySet = false;

        for (int i=0; i<langDefs.length; i++) {

          // The header pass already walks every language definition, so the flag limits it to a
          // single run. With an empty array no header, namespace or macrodef is written, and only
          // an empty project element is returned.
          if (isProjectAntPropertySet == false)
        	  {
        	      createMacroDefHeaderInformation (langDefs, project,  doc);
        	      isProjectAntPropertySet = true;
        	  }
          
            // The single-definition overload builds the macrodef; a null result is skipped.
            Element macroDef = createMacroDef(langDefs[i], project);
            if (macroDef != null) {
             project.appendChild(macroDef);
            }
   
        }

        // create and return the xml content for the build file
        String content = convertNodeToString(project);
        return content;

    }
    /**
    *
    * Takes langDef and emits the macro definition. Note, the output is an XML
    * document fragment
    *
    * @param 	langDef   	  - The language definition for the macro definitions to generate
    * @param   project         - The project element whose document owns the macro definition
    * 
    * @return  Element the macro definitions  
    * @exception IllegalArgumentException 
    * @exception TeamRepositoryException 
    * @exception MappingException 
    */
    private Element createMacroDef(ILanguageDefinition langDef, Element project) 
    					throws IllegalArgumentException, TeamRepositoryException,MappingException { 

	    // the Xml tag for the macro definition
	    Element macroDef = project.getOwnerDocument().createElement(TAG_MACRODEF);

	    // The macrodef name is the definition UUID, matching the property name suffix written by
	    // createMacroDefHeaderInformation; the readable name goes into description.
	    macroDef.setAttribute("description", langDef.getName()); //$NON-NLS-1$
	    macroDef.setAttribute("name", langDef.getUuid()); //$NON-NLS-1$
		
	    // Generate the attributes for the macro definitions
	    generateAttributes(macroDef);
	    
	    // Keyed by the 1-based position of a translator in langDef.getTranslators().
	    // getOutputNameAttributes fills it only for translators with output-name entries and also
	    // appends the matching attribute elements to macroDef.
	    Map<Integer, List<JSONObject>> outputNameAttributeList = new HashMap<Integer, List<JSONObject>>();
	    getOutputNameAttributes(langDef, macroDef, outputNameAttributeList);
	    
	    // Also keyed by 1-based translator position; createMvsExec reads it with the same
	    // translatorCount to emit antz:variable tags.
	    Map<Integer, List<String>> variableList = new HashMap<Integer, List<String>>();
	    generateVariableAttributes(langDef, macroDef, variableList);
	    
	    // The sequential body is appended after all attribute elements, so the declarations come
	    // before the task body in the macrodef.
	    Element sequential = project.getOwnerDocument().createElement(TAG_SEQUENTIAL);
	    macroDef.appendChild(sequential);
	    
	    Element buildMapElement = null;
	    // In a dependency-based build, the antz:buildmap element is created before the translators
	    // are processed, because generateDD appends an antz:output child to it for each output
	    // allocation.
	    if (fIsDependencyBasedBuild) {	     
	    	buildMapElement = project.getOwnerDocument().createElement(TAG_BUILDMAP); // create an element with the default buildmap name
	    	List<ITranslatorEntry> list = langDef.getTranslators();
	    	// Cleared for each language definition, so SYSLIB names gathered by generateDDs and
	    	// generateConcatenations for one definition are not joined to those of the previous
	    	// one.
	    	syslibString = null;
	    	 
	    	int translatorCount = 0;
	    	for (ITranslatorEntry process : list) {
	    	    ++translatorCount;
	    	    // When mvsexec generation is skipped, the call is still made for its side effects:
	    	    // the antz:output entries on buildMapElement and the outputs recorded in
	    	    // fLangDefOutputs. The returned element is dropped.
	    	    if (!fIsSkipMvsExec) {
	    	    	sequential.appendChild(createMvsExec(process, project,langDef.getName(),translatorCount, variableList, outputNameAttributeList ,buildMapElement));
	    	    	}
	    	    else {
	    	    	// need to run through this method to add outputs to build definition
	    	    	createMvsExec(process, project,langDef.getName(),translatorCount, variableList, outputNameAttributeList ,buildMapElement);
	    	    }
	    	}
	    	// set the name of the buildmap.file
	    	buildMapElement.setAttribute(ATTR_FILE, attribute(BUILDMAP));	    	

	    	// The buildmap task gets the same connection properties as each mvsexec, plus the
	    	// buildmap file attribute and the source data set as the buildable file.
	    	buildMapElement.setAttribute(ATTR_REPOSITORY_ADDRESS, property(ATTR_REPOSITORY_ADDRESS));	    	
	    	buildMapElement.setAttribute(ATTR_BUILD_RESULT_UUID, property(ATTR_BUILD_RESULT_UUID));	    	
	    	buildMapElement.setAttribute(ATTR_USER_ID, property(ATTR_USER_ID));	    	
	    	buildMapElement.setAttribute(ATTR_PASSWORD_FILE, property(ATTR_PASSWORD_FILE));	
	    	
	    	buildMapElement.setAttribute(ATTR_BUILDABLE_FILE , attribute(SOURCE_DATASET));
	    	
	    	buildMapElement.setAttribute(ATTR_LANG_DEF, langDef.getName());
	    	// A missing or blank language code stops generation with a TeamBuildException whose
	    	// message names the definition; by then the translators have already been processed.
	    	String langDefCode = langDef.getLanguageCode();
	    	if (langDefCode == null || langDefCode.trim().equals(""))		 //$NON-NLS-1$
	    	          throw new TeamBuildException(NLS.bind(Messages.MacroDefsGenerator_MISSING_LANGUAGE_CODE, langDef.getName()));
	    	buildMapElement.setAttribute(ATTR_LANGUAGE_CODE, langDefCode);
	    	
    		if (fIsPreviewBuild) {
                buildMapElement.setAttribute(ATTR_PREVIEW, Boolean.TRUE.toString());            
    		}
	    	// The buildmap task goes in last, after every mvsexec in the sequential body.
	    	sequential.appendChild(buildMapElement);	    	
	  	}
	    else {
	    	// Outside dependency-based builds, buildMapElement stays null, and generateDD touches
	    	// it only inside its fIsDependencyBasedBuild branch. When fIsSkipMvsExec is set here,
	    	// the body stays empty.
	    	int translatorCount = 0;
	    	if (!fIsSkipMvsExec) {
	    		List<ITranslatorEntry> list = langDef.getTranslators();
	    		for (ITranslatorEntry process : list) {
	    			++translatorCount;
	    			// set the number of the translator
	    			sequential.appendChild(createMvsExec(process, project,langDef.getName(),translatorCount, variableList, outputNameAttributeList ,buildMapElement));
	    	    }
	        }
	  	}

	  return macroDef;
	}
    
    /**
     * Builds one antz:mvsexec for a translator entry, or returns null for a null entry.
     * translatorCount is the entry's 1-based position; it selects the entry's variables from
     * variableList and its output-name marker from outputNameJSONObjList. Children go in this
     * order: antz:variable tags, DD allocations, concatenations, then a default TASKLIB allocation
     * when none of the earlier ones wrote one.
     */
    public Element createMvsExec(ITranslatorEntry translatorEntry, Element project, 
    		String langDefName,
    		int translatorCount, 
    		Map<Integer,List<String>> variableList,
    		Map<Integer, List<JSONObject>> outputNameJSONObjList,
    		Element buildMapElement) 
    throws IllegalArgumentException, TeamRepositoryException, MappingException {

	
	if (translatorEntry == null) {
	    // nothing to generate without a translator entry
	    return null;
	}
	
	String kind = translatorEntry.getKind();

	// Get the translator UUID, and verify translator exists.
	String uuidString = ""; //$NON-NLS-1$
	// A translator entry carries the UUID directly. A substitution-variable entry names a build
	// property whose value is the UUID, and a missing property raises
	// MissingTranslatorPropertyException.
	if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
	    uuidString = translatorEntry.getValue();
	}
	else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
	    String propertyName = getPropertyName(translatorEntry.getValue()); 
	    String propertyValue = (String)fBuildProperties.get(propertyName);
	    if (propertyValue == null)  
	    	throw new MissingTranslatorPropertyException(langDefName, propertyName, fBuildDefinitionId);  	   
	    uuidString = propertyValue;
	}
	
	// Ensure the system definition service is not null
	if (fSystemDefinitionService == null) {
            // The system definition service is needed below for data set definition lookups, so
            // without it generation stops before any element is built.
            throw new MissingPropertyException(fBuildDefinitionId, "JDOE_JDOE");  //$NON-NLS-1$
        }
	
	// Get the translator using the translator id uuid	
	IZosTranslator translator = (IZosTranslator)translatorCache.get(UUID.valueOf(uuidString));		

	// The translator's own data set definition, when present, supplies the program member for pgm
	// and, later, the default TASKLIB data set.
	UUID dsdUUID = translator.getDataDefinitionUuid();
	IDataSetDefinition dsDef = null;
	if (dsdUUID != null) {
		dsDef = (IDataSetDefinition)fSystemDefinitionService.getResourceDefinition(dsdUUID);
       }
	
	Element mvsexec = project.getOwnerDocument().createElement(TAG_MVSEXEC);
	mvsexec.setAttribute("name", translator.getName()); //$NON-NLS-1$
	
	if (dsDef != null) {
			mvsexec.setAttribute(ATTR_PGM, dsDef.getDsMember());	
	}
	
	// Translator options and limits go straight onto the task; maxRC and callMethod are written as
	// decimal strings.
	mvsexec.setAttribute(ATTR_PARM, translator.getDefaultOptions());
	mvsexec.setAttribute(ATTR_MAXRC, Integer.toString(translator.getMaxRC()));
	mvsexec.setAttribute(ATTR_REPOSITORY_ADDRESS, property(ATTR_REPOSITORY_ADDRESS));	    	
	mvsexec.setAttribute(ATTR_BUILD_RESULT_UUID, property(ATTR_BUILD_RESULT_UUID));	    	
	mvsexec.setAttribute(ATTR_USER_ID, property(ATTR_USER_ID));	    	
	mvsexec.setAttribute(ATTR_PASSWORD_FILE, property(ATTR_PASSWORD_FILE));

	// Each publish attribute comes from its team.enterprise.build.publishoutputs* build property.
	mvsexec.setAttribute(ATTR_PUBLISHOUTPUTS, property(TEAMZ_BUILD_PUBLISHOUTPUTS));
	mvsexec.setAttribute(ATTR_PUBLISHOUTPUTSFORERRORSONLY, property(TEAMZ_BUILD_PUBLISHOUTPUTSFORERRORSONLY));
	mvsexec.setAttribute(ATTR_PUBLISHSUCCESSFULLOGSASZIPS, property(TEAMZ_BUILD_PUBLISHSUCCESSFULLOGSASZIPS));
    mvsexec.setAttribute(ATTR_PUBLISHOUTPUTSDDS, property(TEAMZ_BUILD_PUBLISHOUTPUTSDDS));
	
	// The load directory is the SCM fetch destination property.
	mvsexec.setAttribute(ATTR_LOAD_DIR, property("team.enterprise.scm.fetchDestination")); //$NON-NLS-1$
	mvsexec.setAttribute(ATTR_CALL_METHOD, Integer.toString(translator.getCallMethod()));
	mvsexec.setAttribute(ATTR_COMMAND_MEMBER, translator.getCommandMember());
	
	if (fIsPreviewBuild) {
            mvsexec.setAttribute(ATTR_PREVIEW, Boolean.TRUE.toString());	    		
	}
	
	// ddnamelist is written only when non-empty, so a blank value leaves the attribute off rather
	// than empty.
	String ddnamelist = translator.getDdnamelist(); 
	if ((ddnamelist != null) && (ddnamelist.length() > 0)) {
	    mvsexec.setAttribute(ATTR_DDNAMELIST, ddnamelist);
	}

	// description references the source.dataset macro attribute, the same value that input
	// allocations use.
	mvsexec.setAttribute("description", attribute(SOURCE_DATASET)); //$NON-NLS-1$

	boolean isLinkEdit = translator.isLinkEdit();
	// For link-edit translators, the task also gets the buildmap macro attribute and a build
	// capability is flagged in fBuildProperties. isLinkEdit is passed on, so generateDDs adds
	// RTCPRINT and each allocation records its usageType.
	if(isLinkEdit) {
	    mvsexec.setAttribute(ATTR_LINKEDIT, Boolean.TRUE.toString());
	    mvsexec.setAttribute(ATTR_BUILDMAP, attribute(BUILDMAP));
	    BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 1);
	}

	 // Each variable becomes an antz:variable named with a leading ampersand, whose value is the
	 // macro attribute var.<n>.<name>. For translator 2 and variable HLQ, that gives the name &HLQ
	 // and the value attribute(var.2.HLQ).
	 List<String> varList = variableList.get(translatorCount);
		if (varList != null && !varList.isEmpty()) {
			for (Iterator<String> it = varList.iterator(); it.hasNext();) {
				String varName = (String) it.next();
				generateTranslatorVariableTag(mvsexec, "&" + varName, "var."+translatorCount+"."+replaceSpecialCharacter(varName));
			}
		}

	 // numberForOutputName stays 0 unless this translator has output-name entries, in which case
	 // it equals translatorCount. generateDD then names output members through
	 // output.member.name.<n> instead of the data set member.
	 List<JSONObject> outputNameList = outputNameJSONObjList.get(translatorCount);
	 int numberForOutputName = 0;			
		if (outputNameList != null && !outputNameList.isEmpty()) {
			numberForOutputName = translatorCount;
		}
		
	 // Reset for each translator, so a TASKLIB allocation seen for an earlier translator does not
	 // suppress the default one here; generateDD and generateConcatenations set it again when they
	 // meet a TASKLIB dd.
	 taskLibDefined = false; // reset to false
	 generateDDs(mvsexec, translator.getDDAllocations(), langDefName, buildMapElement, numberForOutputName, isLinkEdit);
	 
        // if the TASKLIB has not been defined as an attribute of the translator
        // then create it from the dsd
        
	 generateConcatenations (mvsexec, translator.getConcatenations(), langDefName, buildMapElement, isLinkEdit);
	    
	 // The default TASKLIB comes last, and only when the translator has a data set definition and
	 // no DD or concatenation named TASKLIB.
	 if (dsDef != null) {
		  
		   if (!taskLibDefined) {
		       generateTaskLibDD (mvsexec, dsDef);
		   }
	     
	 }
	 	 
	    return mvsexec;
	}


	/**
	 * Declares the macro attributes that the generated tasks reference. source.dataset and
	 * source.member get a null default, and the others default to empty strings. buildmap is
	 * declared only in dependency-based builds.
	 */
	private void generateAttributes(Element macroDef) {
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_DATASET, null));
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER, null));
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_MEMBER_NAME, "")); //$NON-NLS-1$
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_PROJECT, ""));		 //$NON-NLS-1$
		macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), SOURCE_COMPONENT, "")); //$NON-NLS-1$
		if(fIsDependencyBasedBuild) {
		    macroDef.appendChild(createAttributeElement(macroDef.getOwnerDocument(), BUILDMAP, ""));		 //$NON-NLS-1$
		}
	}
	
    /**
        *
        * Generate the Dataset Definition Allocations (DD's)
        * 
        * @param mvsexec      - the Xml fragment for MVSExec task 
        * @param datasetAllocations - the dd allocations
        * @param langDefName  - the name of the language definition
        * @param buildMapElement - the Xml fragment for build map file 
        * @throws IllegalArgumentException 
        * @throws TeamRepositoryException 
        * @throws MappingException 
        */
    private void generateDDs(Element mvsexec, List datasetAllocations, 
    		String langDefName, 
    		Element buildMapElement,
    		int outputNameCount,
    		boolean isLinkEdit) 
    		throws IllegalArgumentException, TeamRepositoryException,MappingException {
        
	
	// Entries that are not IDDAllocation are skipped. Each allocation goes to generateDD, and
	// along the way the shared output and input flags are raised once an output allocation or the
	// source-input constant entry is seen.
	for (int i = 0; i < datasetAllocations.size(); i++) {
	    if (datasetAllocations.get(i) instanceof IDDAllocation) {
	        IDDAllocation datasetAllocation = (IDDAllocation) datasetAllocations.get(i);
            // SYSLIB detection ignores case. The dsn written for a SYSLIB DD replaces
            // syslibString, and generateConcatenations may extend it later.
            boolean isSyslib = SYSLIB.equalsIgnoreCase(datasetAllocation.getName().toUpperCase());
	        boolean isOutput = datasetAllocation.isOutput();
            if(!isOutputExists() && isOutput) {
                setOutputExists(true);
            }
	        IDataDefinitionEntry entry = datasetAllocation.getDataDefinitionEntry();
	        if(!isInputExists() && "com.ibm.team.enterprise.systemdefinition.entry.constant".equals(entry.getKind()) //$NON-NLS-1$
	        		&& "com.ibm.teamz.langdef.entry.constant.input".equals(entry.getValue())) { //$NON-NLS-1$
		            setInputExists(true);
	        		
	        }
	        // generateDD appends the alloc to mvsexec and returns it; only its dsn is kept here.
	        String s = generateDD(mvsexec, datasetAllocation.getName(), entry, datasetAllocation.isMember(),
	                datasetAllocation.isKeep(), datasetAllocation.isMod(), isOutput, datasetAllocation.isPublish(),
	                langDefName, buildMapElement, outputNameCount, isLinkEdit, false).getAttribute(ATTR_DSN);
	        
            if(isSyslib && s != null) {
                syslibString = s;
            }
            
            // In a link-edit translator, a SYSUT1 allocation is written a second time under the
            // name RTCPRINT with is4RTCPRINT set. This changes the parm for usage type 2 data sets
            // in generateAllocationParameterForTempDS.
            if(isLinkEdit && SYSUT1.equals(datasetAllocation.getName())) 
                generateDD(mvsexec, "RTCPRINT", entry, datasetAllocation.isMember(),  //$NON-NLS-1$
                        datasetAllocation.isKeep(), datasetAllocation.isMod(), isOutput, datasetAllocation.isPublish(), 
                        langDefName, buildMapElement, outputNameCount, isLinkEdit, true);
	    }
	}
    }
    
    /**
     * Walks the translators in the same order as createMacroDef, so its translatorCount values
     * match those createMvsExec uses. For each translator with output-name entries, it stores the
     * list under the translator's position and appends one attribute element per entry, named
     * output.member.name.<n> and carrying the entry's JSON as its description.
     */
    private void getOutputNameAttributes(ILanguageDefinition langDef, 
    		Element parent, 
    		Map<Integer, List<JSONObject>> attributesList) throws IllegalArgumentException, TeamRepositoryException {	 
		List<ITranslatorEntry> list = langDef.getTranslators();
		int translatorCount = 0;
		for (ITranslatorEntry process : list) {
		    ++translatorCount;
			String kind = process.getKind();

			// Get the translator UUID, and verify translator exists.
			String uuidString = ""; //$NON-NLS-1$
			// Translator resolution mirrors createMvsExec: either a direct UUID or a build
			// property named by a substitution variable.
			if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
				uuidString = process.getValue();
			} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
				String propertyName = getPropertyName(process.getValue());
				String propertyValue = (String) fBuildProperties
						.get(propertyName);
				if (propertyValue == null) {
					throw new MissingTranslatorPropertyException(langDef
							.getName(), propertyName,fBuildDefinitionId);
				}
				uuidString = propertyValue;
			}
			// check the dataset allocations for input and output ddnames
			IZosTranslator translator = (IZosTranslator) translatorCache
					.get(UUID.valueOf(uuidString));
			List<JSONObject> objList = getOutputNameAttributeFromDD(
					translator.getDDAllocations(), translatorCount);
			// Only non-empty lists are stored, so createMvsExec gets null for translators without
			// output-name entries and falls back to 0.
			if ( !objList.isEmpty()) {
				attributesList.put (Integer.valueOf(translatorCount), objList);
			}
			if (objList != null && !objList.isEmpty()) {
				for (Iterator<JSONObject> it = objList.iterator(); it.hasNext();) {
					JSONObject obj = it.next();
					if (obj.toString(false) != null) {
						parent.appendChild(generateOutputNameAttributes(
								parent.getOwnerDocument(),
								new StringBuilder(OUTPUT_MEMBER_NAME).append(".")
										.append(translatorCount).toString(), obj));
					}
				}
			}
   
		}
    	
    }
    
    /**
     * Collects one JSON object for each output allocation whose output name kind is not
     * SAME_AS_INPUT, and flags a build capability in fBuildProperties for each one. It never
     * returns null; an empty list means no such allocation was found.
     */
    private List<JSONObject> getOutputNameAttributeFromDD(List<IDDAllocation> datasetAllocations, int translatorCount)  throws IllegalArgumentException, TeamRepositoryException {
    	
    	ArrayList<JSONObject> outputNameList = new ArrayList<JSONObject>();
    	
    	for (int i = 0; i < datasetAllocations.size(); i++) {
    	    if (datasetAllocations.get(i) instanceof IDDAllocation) {
    	        IDDAllocation datasetAllocation = (IDDAllocation) datasetAllocations.get(i);
    	        boolean isOutput = datasetAllocation.isOutput();
    	        
    	        // USE_VARIABLE and USE_PATTERN store outputName plus the kind name; any other kind
    	        // except SAME_AS_INPUT adds an object with neither key.
    	        if (isOutput && !(datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.SAME_AS_INPUT)) {
    	        	BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 0);
    	        	
        			JSONObject obj = new JSONObject();
        			// add the output name, outputkind
        			if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_VARIABLE) {
        				obj.put ("outputName", datasetAllocation.getOutputName());
        				obj.put ("outputNameKind", "USE_VARIABLE");
        			}
        			else if (datasetAllocation.getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
        				obj.put ("outputName", datasetAllocation.getOutputName());
        				obj.put ("outputNameKind", "USE_PATTERN");
        			}    	        	
        			outputNameList.add(obj);
        		}
		
    	    }
    	}
    	return outputNameList;
    }
    
	/**
	 * The JSON text from toString(false) becomes the attribute description, so a pattern entry
	 * yields a description holding outputName and outputNameKind USE_PATTERN.
	 */
	private Element generateOutputNameAttributes(Document document, String name, JSONObject obj)  
	{
		Element element = document.createElement("attribute"); //$NON-NLS-1$
		element.setAttribute("name", name);   //$NON-NLS-1$
		String objString = obj.toString(false);
		element.setAttribute("description", objString);   //$NON-NLS-1$
		return element;
	}


        /**
         * Writes each IConcatenation as an antz:concat holding one antz:alloc per data definition
         * entry. The first alloc takes the concatenation's DD name, and later ones get generated
         * TMPnnnnn names. SYSLIB data set names are joined into syslibString with colons, and in
         * personal dependency builds a team-prefixed copy may follow a personal data set.
         */
        private void generateConcatenations(Element mvsexec, List concatenations, 
        		String langDefName, 
        		Element buildMapElement,
        		boolean isLinkEdit) throws IllegalArgumentException, TeamRepositoryException,MappingException {
            
            // Boolean.valueOf yields false for a missing property, so full minimum load is off
            // unless the property reads true.
            boolean fullMinimumLoad = Boolean.valueOf(
                    (String)fBuildProperties.get("team.enterprise.build.ant.fullMinimumLoad")); //$NON-NLS-1$

		for(int i =0; i < concatenations.size(); i++) {
		    if (concatenations.get(i) instanceof IConcatenation) {
			IConcatenation concatenation = (IConcatenation)concatenations.get(i);	
			
	        	Element concat = mvsexec.getOwnerDocument().createElement(TAG_CONCAT);
	        	String ddname = concatenation.getName();
	        	concat.setAttribute(ATTR_DD, ddname);
	        	
	        	// A TASKLIB concatenation suppresses the default TASKLIB allocation in
	        	// createMvsExec.
	        	if(TASKLIB.equalsIgnoreCase(ddname.toUpperCase())) {
	        	    taskLibDefined = true;
	        	}
	        	boolean isSyslib = SYSLIB.equalsIgnoreCase(ddname.toUpperCase());
	        	List<IDataDefinitionEntry> concatenationDsDefs = concatenation.getDataDefinitionEntries();
	        	// isMember is decided from the first entry only and reused for every later entry
	        	// of the same concatenation.
	        	boolean isMember = false;
	        	boolean isNewDataSetForBuild = false;
	        
	        	for(int j=0; j < concatenationDsDefs.size(); j++) {
				if (concatenationDsDefs.get(j) instanceof IDataDefinitionEntry) {
				    IDataDefinitionEntry concatenationDSD = concatenationDsDefs.get(j);
				    IDataDefinitionEntry entry = concatenationDSD;
					
					String uuidString = ""; //$NON-NLS-1$
					// A substitution variable resolves through a build property and raises
					// MissingPropertyException if it is absent; any other kind uses its value as
					// the data set definition UUID.
					if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$
					    String propertyName = getPropertyName(entry.getValue());
					    String propertyValue = (String)fBuildProperties.get(propertyName);					
						if (propertyValue == null) 					
							throw new MissingPropertyException(fBuildDefinitionId, propertyName);
						uuidString = propertyValue;
					}
					else {
					    uuidString = entry.getValue();
					}

					IDataSetDefinition dsDef  = (IDataSetDefinition) fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuidString));
					int usageType = dsDef.getUsageType();
					// Recomputed for every entry, unlike isMember; it feeds the full-minimum-load
					// test below.
					isNewDataSetForBuild = (usageType == 1);
					
	                                if(j == 0) { 
	                                    // The first entry counts as a member when it is marked so,
	                                    // when its definition has usage type 2, or when it has
	                                    // usage type 3 and a non-blank member name.
	                                    isMember = concatenationDSD.isMember()
	                                    	|| usageType == 2
	                                    	|| (usageType == 3
							&& dsDef.getDsMember() != null
							&& dsDef.getDsMember().trim().length() > 0);
	                                }
	
	                                // Concatenation allocs never keep, mod, output or publish, and
	                                // they pass 0 as the output name number, so they never add
	                                // build map outputs.
	                                Element dd = this.generateDD(concat, j == 0 ? concatenation.getName() : this.getTemporaryDDName(), entry,
	                                		  isMember,
	                                		  false,
	                                		  false,
	                                		  false,
	                                		  false, langDefName, buildMapElement, 0, isLinkEdit, false);
	                                String s = dd.getAttribute(ATTR_DSN);

	                                // Names are joined with colons: an existing syslibString A and
	                                // a new dsn B give A:B. When either is null, the new dsn
	                                // replaces the old value.
	                                if(isSyslib) {
	                                    if(this.syslibString != null && s != null) {
	                                        this.syslibString += (":" + s); //$NON-NLS-1$
	                                    }
	                                    else {
	                                        this.syslibString = s;
	                                    }
	                                }

				    	// In a personal dependency build, a dsn that contains the resourcePrefix
				    	// property reference after its first character gets a team counterpart.
				    	// This is skipped when full minimum load is on and the data set is not new
				    	// for the build, and member entries are always excluded.
				    	if(fIsPersonalDependencyBuild && dd.getAttribute(ATTR_DSN).indexOf("team.enterprise.scm.resourcePrefix") > 0 &&  //$NON-NLS-1$
				    			!(fullMinimumLoad && !isNewDataSetForBuild)) {
				    		if (!concatenationDsDefs.get(j).isMember()) {
				    		//we will run this generation only in the case the resource is not a PDS Member
				    			s = this.generateTeamExpansion(concat, dd, this.getTemporaryDDName()).getAttribute(ATTR_DSN);
				    			if (isSyslib)
				    			{
				    			    if(this.syslibString != null && s != null) {
				    			        this.syslibString += (":" + s); //$NON-NLS-1$
				    			    }
				    			    else {
				    			        this.syslibString = s;
				    			    }				    				
				    			}
				    		}
				    	}
				}
	        	}
	        	// The concat is appended only after all its allocs are built, so it follows the DD
	        	// allocations already on mvsexec.
	        	mvsexec.appendChild(concat);
	        }
	     }
	}

        /**
         * Copies the personal alloc's attributes without its children (cloneNode(false)), gives
         * the copy a new DD name and shr, and swaps the resourcePrefix property reference in its
         * dsn for resourceTeamPrefix. The copy is appended to the same concat right after the
         * personal alloc, so the team data set is placed after the personal one.
         */
        private Element generateTeamExpansion(Element concat, Element personalDD, String ddname) {        
            Element dd = (Element)personalDD.cloneNode(false);
            dd.setAttribute(ATTR_DD, ddname);
            dd.setAttribute(ATTR_PARM, SHR);
            String dsn = dd.getAttribute(ATTR_DSN);
            // String.replace swaps every occurrence, not only the first.
            dsn = dsn.replace("team.enterprise.scm.resourcePrefix", "team.enterprise.scm.resourceTeamPrefix"); //$NON-NLS-1$ //$NON-NLS-2$
            dd.setAttribute(ATTR_DSN, dsn);
            concat.appendChild(dd);

            return dd;
        }
        
        /**
         * Allocates TASKLIB shr from the translator's data set definition name, trimmed; a null or
         * blank name adds nothing.
         */
        private void generateTaskLibDD(Element parent, IDataSetDefinition dsDef) {
            String dsname = dsDef.getDsName();
            if (dsname != null) {
                dsname = dsname.trim();
                if (dsname.length() > 0) {
                    Element dd = parent.getOwnerDocument().createElement(TAG_ALLOC);
                    dd.setAttribute(ATTR_DD, TASKLIB);
                    dd.setAttribute(ATTR_DSN, dsname);
                    dd.setAttribute(ATTR_PARM, SHR);
                    parent.appendChild(dd);
                }
            }
	}
        
        /**
         * Pre-increments the shared counter and pads it to five digits, so a counter at 0 gives
         * TMP00001 and the next call gives TMP00002.
         */
        private String getTemporaryDDName() {
            return String.format(TEMPORARY_DD_NAME_TEMPLATE, ++counter);
        }
    
        /**
        *
        * Generate the Dataset Definition Allocation (DD) 
        * 
        * @param parent       - the Xml fragment the allocation is added to
        * @param ddname       - the ddname  
        * @param entry        - the data definition entry
        * @param isMember	  - true if this a member
        * @param isKeep		  - true if keep 
        * @param isMod        - true if Mod
        * @param isOutput     - true if output data set
        * @param isPublish    - true if Output data set published to the build result 
        * @param langDefName  - the name of the language definition
        * @param buildMapElement - the Xml Fragment for build map file  
        * 
        * 
        * @throws IllegalArgumentException 
        * @throws TeamRepositoryException 
        * @throws MappingException 
        */
    	private Element generateDD(Element parent, String ddname, IDataDefinitionEntry entry,      
    			boolean isMember, 
    			boolean isKeep, 
    			boolean isMod,   		    	
    			boolean isOutput,   
    			boolean isPublish, 
    			String langDefName,
    			Element buildMapElement,
    			int outputNameCount,
    			boolean isLinkEdit,
    			boolean is4RTCPRINT) throws IllegalArgumentException, TeamRepositoryException,MappingException {
    
        	// Every call appends a new antz:alloc to parent and returns it. When entry is null,
        	// only the dd attribute is set.
        	Element dd = parent.getOwnerDocument().createElement(TAG_ALLOC);
        	dd.setAttribute(ATTR_DD, ddname);    
        	
            // TASKLIB, in any letter case, sets the shared flag so createMvsExec skips its default
            // TASKLIB allocation.
            if(TASKLIB.equalsIgnoreCase(ddname.toUpperCase())) {
                taskLibDefined = true;
            }

	    	// parm stays empty for entry kinds that match neither branch below; it is written
	    	// whenever entry is non-null.
	    	if (entry != null) {
				String parm=""; //$NON-NLS-1$
				String datasetVarName = null;
	    	 // check for data definition and substitution variable
				if ("com.ibm.teamz.langdef.entry.data_definition".equals(entry.getKind()) //$NON-NLS-1$
						|| "com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$
				    String uuidString = ""; //$NON-NLS-1$
				    // For a substitution variable, the property name is also kept as
				    // datasetVarName and later written as refId on the build map output.
				    if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(entry.getKind())) { //$NON-NLS-1$
					   String propertyName = getPropertyName(entry.getValue());
                       datasetVarName = propertyName;
					   String propertyValue = (String) fBuildProperties.get(propertyName);					   
						if (propertyValue == null) 
							throw new MissingPropertyException(fBuildDefinitionId, propertyName);
						uuidString = propertyValue;
					}
				   else {
					    uuidString = entry.getValue();
					}
				    if (fSystemDefinitionService == null) {
		                throw new MissingPropertyException(fBuildDefinitionId, "JDOE_JDOE111"); //$NON-NLS-1$
		            }
				    
				    IDataSetDefinition dsDef = (IDataSetDefinition)fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuidString));
					DatasetAllocation dsa = new DatasetAllocation();
					// Usage type 2 takes the temporary-data-set path, which honours isKeep and
					// is4RTCPRINT; every other type goes through the regular path, which uses
					// isMember and the output member number.
					if (dsDef.getUsageType() == 2) {
					    parm = generateAllocationParameterForTempDS(isKeep, isMod, dd, dsDef, dsa, is4RTCPRINT);
					}
					else {
					    parm = generateAllocationParameterForRegularDS(isMember, isMod, dd, dsDef, dsa, outputNameCount, is4RTCPRINT, isOutput);
	                }
					// Output allocations are marked output=true. In dependency-based builds, those
					// whose definition has a data set name are also recorded as build map outputs
					// and in fLangDefOutputs.
					if (isOutput) {
					    dd.setAttribute(ATTR_OUTPUT, Boolean.toString(isOutput));
						if(fIsDependencyBasedBuild) {
						        // use the output details to set the buildmap.file with outputs
						        String dsName = dsDef.getDsName();
						        if (dsName != null) {
						            String dsMember = dsDef.getDsMember();
						            // A member allocation without a fixed member falls back to the
						            // source.member.name attribute.
						            if (isMember && (dsMember == null || dsMember.trim().length() == 0)) {
						                dsMember = attribute(SOURCE_MEMBER_NAME);
							   }
						            
						            String outputMemberName = dsMember;
							    // The build map entry uses output.member.name.<n> when the
							    // translator has output-name entries, but the BuildFile below
							    // keeps dsMember.
							    if (outputNameCount > 0) {
							    	outputMemberName = attribute(OUTPUT_MEMBER_NAME+ "." + outputNameCount);
							   }
						            
						            Element fileElement = parent.getOwnerDocument().createElement(TAG_OUTPUT);
						            fileElement.setAttribute(ATTR_DATA_SET_NAME, dsName);
						            fileElement.setAttribute(ATTR_MEMBER_NAME, outputMemberName);
						            fileElement.setAttribute(ATTR_DATA_SET_DEFINITION_UUID, uuidString);
						            String dsDefStateUUID = dsDef.getStateId();
						            fileElement.setAttribute(ATTR_DATA_SET_DEFINITION_STATE_UUID, dsDefStateUUID);
						            // The prefix flag is true except for usage type 3 without
						            // isPrefixDSN. It drives both the build map prefix attribute
						            // and buildDataSetName.
						            boolean prefix = dsDef.getUsageType() != 3 || dsDef.isPrefixDSN();
								    fileElement.setAttribute(ATTR_PREFIX, Boolean.toString(prefix));
						            if (datasetVarName != null) {
						                fileElement.setAttribute(ATTR_REF_ID, datasetVarName);
						            }
						            buildMapElement.appendChild(fileElement);

						            //Create the Output 
						            BuildFile file = new BuildFile();
						            file.setDataSetName(buildDataSetName(dsName, prefix));
						            file.setMemberName(dsMember);
						            file.setBuildFile(dsMember);
						            file.setPromotionBuildPath(buildDataSetName(dsName, prefix));
						            file.setDataSetDefinitionUUID(uuidString);
							    file.setDataSetDefinitionStateUUID(dsDefStateUUID);
							    Output o = new Output(file);
							    Set<IOutput> outputs = null;
							    Map<IOutput, String> outputMaping = new HashMap<IOutput, String>();
							    // Outputs are grouped by language definition name; the set is
							    // created on first use and shared by later calls for the same
							    // definition.
							    if (fLangDefOutputs.containsKey(langDefName))
							    	outputs = fLangDefOutputs.get(langDefName);								
							    else {
								outputs  = new HashSet<IOutput>();
								fLangDefOutputs.put(langDefName, outputs);
							    }
							    outputs.add(o);
							    
							    //keep the ddname mapping to be used on load phase
							    if (fLangDefOutputsWithDDName.containsKey(langDefName)){
								    outputMaping = fLangDefOutputsWithDDName.get(langDefName);
							    }
							    outputMaping.put(o, ddname);
							    fLangDefOutputsWithDDName.put(langDefName, outputMaping);								
					       }
					   }						
				   }
				    // publish and usageType are set only in this data-definition branch, and
				    // usageType only for link-edit translators.
				    if (isPublish) {
				        dd.setAttribute(ATTR_PUBLISH, Boolean.toString(isPublish));
					}
					if (isLinkEdit) {
					    dd.setAttribute(ATTR_USAGE_TYPE, Integer.toString(dsDef.getUsageType()));
				       }
	        }
				else if ("com.ibm.team.enterprise.systemdefinition.entry.constant".equals(entry.getKind()) //$NON-NLS-1$
						&& "com.ibm.teamz.langdef.entry.constant.input".equals(entry.getValue())) { //$NON-NLS-1$
				    // The source-input constant allocates the macro's source.dataset shr and
				    // carries the project and component attributes.
				    String dsn = attribute(SOURCE_DATASET);
					dd.setAttribute(ATTR_DSN, dsn);	
					dd.setAttribute(ATTR_INPUT, Boolean.TRUE.toString());
					dd.setAttribute(ATTR_PROJECT_NAME, attribute(SOURCE_PROJECT));
					dd.setAttribute(ATTR_COMPONENT_NAME, attribute(SOURCE_COMPONENT));
	        	parm = SHR;
			}
	       dd.setAttribute(ATTR_PARM, parm);	
	    }
	  	parent.appendChild(dd);	
	  	return dd;
      }

    /**
     * Prepends the literal Ant property reference: A.B with prefix becomes
     * ${team.enterprise.scm.resourcePrefix}.A.B, and without prefix it stays A.B.
     */
    private String buildDataSetName(String dsName, boolean prefix) {
	String s = dsName;
	if (prefix) {
	    s = "${team.enterprise.scm.resourcePrefix}." + s; //$NON-NLS-1$
	}
	return s;
    }


    /**
     * Writes the dsn attribute and returns the allocation parameter text for a definition other
     * than usage type 2. A member allocation without a fixed member uses output.member.name.<n>
     * for outputs of translators with output-name entries, and source.member otherwise.
     */
    private String generateAllocationParameterForRegularDS(boolean isMember,
            boolean isMod, Element dd, IDataSetDefinition dsDef, DatasetAllocation dsa, int outputMemberName,
            boolean is4RTCPRINT, boolean isOutput) {
        String member = dsDef.getDsMember();
	String dsname = dsDef.getDsName();
	String parm = null;
	
	if (isMember && (member == null || member.trim().length() == 0)) {
	    if (isOutput && outputMemberName != 0) { // if the DD is in outputs, then use the output member name
	    	member =  attribute(OUTPUT_MEMBER_NAME+ "." + outputMemberName);
	    }
	    else
	    	member = attribute(SOURCE_MEMBER);
	}

	int usageType = dsDef.getUsageType();
	// The prefix applies to usage type 0, or to any definition that asks for it.
	boolean prefix = (usageType == 0) ||
			dsDef.isPrefixDSN();

	// build the DSN with the prefix
	String dsn = buildDsnString(dsname, member, prefix, isMember);

	// dsn is written only when it is non-empty.
	if (dsn != null && dsn.length() > 0) {
		dd.setAttribute(ATTR_DSN, dsn);
	}

	// Usage type 3 builds parm by hand, with MOD or shr first and then the optional unit and
	// volume; for example, isMod false with unit U1 and volume V1 gives shr unit(U1) vol(V1).
	if (usageType == 3) {
		
		// need to set MOD before SHR as unit and volume comes after
		if (isMod) {
			parm = MOD;
		} else {
			parm = SHR;
		}
		
		String unit = dsDef.getGenericUnit();
		if (unit != null && unit.length() > 0) {
			parm = parm + " unit("+unit+")";
		}

		String volume = dsDef.getVolumeSerial();
		if (volume != null && volume.length() > 0) {
			parm = parm + " vol("+volume+")";
		}

	} else  {
			// call the generateAllocCmd to create the DD allocation parameters
			HashMap<String, String> attributes = dsa.getDataSetDefinition(dsDef);
			// Other types use DatasetAllocation's command text, then drop everything up to the
			// first closing parenthesis unless it is the last character. For example, da(A.B) shr
			// becomes shr, while a text whose only ) is at the end is kept whole.
			parm = dsa.generateAllocCmd(attributes, isMod);
			    	
			// remove the alloc or ds description that comes before SHR|OLD|MOD
			if (parm != null) {
			    int i = parm.indexOf(')');
			    if ((i > 0) && (i < parm.length()-1)) {
					parm = parm.substring(i+1).trim();
			    }
			}
	}
		
	return parm;
    }

    /**
     * Returns the allocation parameters for a usage type 2 definition and writes dsn and keep onto
     * dd. Any text up to the closing parenthesis of da(...) is dropped first.
     */
    private String generateAllocationParameterForTempDS(boolean isKeep,
            boolean isMod, Element dd, IDataSetDefinition dsDef, DatasetAllocation dsa, boolean is4RTCPRINT) {

		String parm = dsa.generateAllocCmdFromDef(dsDef, isMod);
		// Skip past the DA(x) parameter, if present
		int i = parm.indexOf("da("); //$NON-NLS-1$
		if ( i >= 0 ) {
		    i = parm.indexOf(')', i);
		    if (i>0) {
		    	  parm = parm.substring(i+1);
		    }
		}

		
        if(is4RTCPRINT) {

            // For the RTCPRINT copy, the text is cut after maxvol(...) if present, otherwise after
            // unit(...), then trimmed, and MOD or new is appended. For example, unit(U1)
            // space(1,1) new becomes unit(U1) new; if neither keyword is found, the text is only
            // trimmed.
            String lastParm = parm.indexOf("maxvol")!=-1 ? "maxvol(" : "unit(";  //$NON-NLS-1$//$NON-NLS-2$
            i = parm.indexOf(lastParm);
            if ( i >= 0 ) {
                i = parm.indexOf(')', i);
                if (i>0) {
                    parm = parm.substring(0, i+1);
                }
            }

            parm = parm.trim();

            // always replace TEMP with MOD or NEW for temporary dd allocation
            if(isMod) {
                parm = parm + MOD;
            }
            else {
                parm = parm + " new";   //$NON-NLS-1$
            }
        }
        
		// Now get dsn
		String dsn = dsDef.getDsName();
		// The temporary dsn is the definition's name trimmed, with no prefix or member.
		if ( dsn != null && dsn.trim().length() > 0) {
			    dd.setAttribute(ATTR_DSN, dsn.trim());
		}

		// set the keep indicator for the temporary data set
		if (isKeep) {
		    dd.setAttribute(ATTR_KEEP, Boolean.TRUE.toString());
		}
		return parm;
	}


    /**
     * Joins the optional prefix, the data set and the member; with hlq, the resourcePrefix
     * property value and a dot come first. A member that already starts with @{ is appended as it
     * is, unless it is an output.member.name reference, which is wrapped in parentheses like a
     * plain name. For example, A.B with member M gives A.B(M).
     */
    private String buildDsnString(String dataset, String member, boolean hlq, boolean isMember) {
		String dsn = ""; //$NON-NLS-1$

		// Check if we need to add the hlq + '.' 
		if (hlq) {
	            dsn = dsn + property("team.enterprise.scm.resourcePrefix") + DOT; //$NON-NLS-1$
		}
		
		// buildPath, and generate it.
		dsn = dsn + dataset; 
		if (isMember && member != null) {
		     dsn += (member.startsWith("@{")&&!member.startsWith("@{"+OUTPUT_MEMBER_NAME))?member:("(" + member + ")");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return dsn;
	}



	/**
	 * Adds an antz:variable whose value is the macro attribute named by value.
	 */
	private void generateTranslatorVariableTag(Element parent, String name, String value){
		Element variableTag = parent.getOwnerDocument().createElement("antz:variable"); //$NON-NLS-1$
		variableTag.setAttribute(ATTR_VALUE, attribute(value));
		variableTag.setAttribute("name", name); //$NON-NLS-1$
		parent.appendChild(variableTag);
	}

/**
 * Does nothing in this class; it is protected and can be overridden.
 */
protected void generateSpecialVariableForIBMiLinkEdit(int translatorCount, ITranslator translator, Element parent, List<String> varList) {
}

/**
 * Returns its input unchanged. createMvsExec uses it to build variable attribute names, so an
 * override changes the var.<n>.<name> suffix.
 */
protected String replaceSpecialCharacter(String s) {
    return s;
}

/**
 * Namespace attribute name that createMacroDefHeaderInformation sets on the project element.
 */
public String attrAntNamespace() {
	return ATTR_ANTP_NAMESPACE;
}

/**
 * Namespace URI paired with attrAntNamespace on the project element.
 */
public String antNamespace() {
	return ANTP_NAMESPACE;
}

}
