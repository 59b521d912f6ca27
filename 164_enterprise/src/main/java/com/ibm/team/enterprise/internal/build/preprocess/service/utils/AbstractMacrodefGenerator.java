/*
 * Builds Ant macrodef XML from language definitions. Callers first supply build settings, services
 * and the translator cache through the setters; subclasses then assemble a DOM document with the
 * element helpers here and serialize it with convertNodeToString. Each translator entry resolves
 * to a translator UUID, either directly or through a build property, and is looked up in
 * translatorCache. The result becomes attribute and ac:var elements whose names carry the entry's
 * position number. Scoped properties come as two element lists: one saves and overrides each
 * property, the other restores it. counter and uniqueIdMap persist across calls, so one instance
 * keeps issuing new IDs for its whole life.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.build.preprocess.service.ServerSideSystemDefinitionCache;
import com.ibm.team.enterprise.internal.build.preprocess.service.exceptions.MissingTranslatorPropertyException;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.IVariable;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.teamz.dsdef.common.IDataSetDefinitionService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class AbstractMacrodefGenerator implements IMacrodefGenerator{
	
	/**
	 * Last number handed out by getUniqueId; it is incremented before use, so the first ID is ID1.
	 */
	protected int counter;
	protected boolean taskLibDefined;
	protected boolean inputExists;
	protected boolean outputExists;
	protected boolean fIsPreviewBuild;
	protected Map<String, Set<IOutput>> fLangDefOutputs;
	protected Map<String, Map<IOutput, String>> fLangDefOutputsWithDDName;
	/**
	 * Build properties read to resolve substitution-variable translator entries and user overrides
	 * of translator variables; it is dereferenced without a null check, so it must be set before
	 * generateVariableAttributes runs or getTranslatorsToRun handles a preview build.
	 */
	protected Map<String, String> fBuildProperties;
	/**
	 * Used here only to identify the build definition in MissingTranslatorPropertyException.
	 */
	protected String fBuildDefinitionId;
	protected IServerSideSystemDefinitionService fSystemDefinitionService;
	protected IDataSetDefinitionService fDataSetDefinitionService;
	protected BuildComponents fOriginalBuildComponents;
	protected boolean fIsFullRebuild;
	protected boolean fIsBinaryRebuild;
	protected boolean fIsDependencyBasedBuild;
	protected boolean fIsPersonalDependencyBuild;
	protected boolean fIsSkipMvsExec;



	protected static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	protected static final String SYMBOL_DOT = "."; //$NON-NLS-1$
	protected static final String SYMBOL_AMPERSAND = "&"; //$NON-NLS-1$
	protected static final String TAG_ATTRIBUTE = "attribute"; //$NON-NLS-1$
	protected static final String TAG_ELSE = "ac:else"; //$NON-NLS-1$
	protected static final String TAG_ECHO = "echo"; //$NON-NLS-1$
	protected static final String ATTR_LEVEL = "level"; //$NON-NLS-1$
	protected static final String VALUE_VERBOSE = "verbose"; //$NON-NLS-1$
	protected static final String ATTR_NAME = "name"; //$NON-NLS-1$
	protected static final String ATTR_DEFAULT = "default"; //$NON-NLS-1$
	protected static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	protected static final String ATTR_FORMAT = "format"; //$NON-NLS-1$
	protected static final String ATTR_TYPE = "type"; //$NON-NLS-1$
	protected static final String ATTR_VARIABLE = "variable"; //$NON-NLS-1$
	protected static final String ATTR_ANTZ = "antz"; //$NON-NLS-1$
	protected static final String ATTR_VARIABLE_PREFIX = "var"; //$NON-NLS-1$ //prefix for script command variable attribute
	protected static final String ATTR_PROPERTY = "property"; //$NON-NLS-1$
	protected static final String ATTR_FROM = "from"; //$NON-NLS-1$
	protected static final String ATTR_SILENT = "silent"; //$NON-NLS-1$
	/**
	 * A build property named with this prefix plus a translator variable name overrides that
	 * variable's value, e.g. team.enterprise.build.var.SYSLIB.
	 */
	protected static final String USER_VARIABLE_PREFIX = "team.enterprise.build.var."; //$NON-NLS-1$  //prefix for user-defined variable as defined in the runtime build property
	// Element tag names.
	protected static final String TAG_PROJECT = "project"; //$NON-NLS-1$

	protected static final String UTF_8 = "UTF-8"; //$NON-NLS-1$ 
	protected static final int INDENT_AMOUNT = 3;
	/**
	 * Output property key for indent width, in the {namespace}name form read by the Xalan
	 * transformer.
	 */
	protected static final String XALAN_INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
	protected static final String YES = "yes"; //$NON-NLS-1$
	protected static final String XML_EXTENSION = "xml"; //$NON-NLS-1$

	protected static final String USE_VARIABLE = "USE_VARIABLE"; //$NON-NLS-1$
	protected static final String USE_PATTERN = "USE_PATTERN"; //$NON-NLS-1$

	protected static final String OUTPUTNAME = "outputName"; //$NON-NLS-1$
	protected static final String OUTPUTNAMEKIND = "outputNameKind"; //$NON-NLS-1$

	protected static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
	protected static final String TAG_VAR = "ac:var"; //$NON-NLS-1$
	
	protected static final String TAG_CONDITION = "condition"; //$NON-NLS-1$
	
	protected static final String TAG_PROPERTYCOPY = "ac:propertycopy"; //$NON-NLS-1$
	
	protected static final String ATTR_UNSET = "unset"; //$NON-NLS-1$
	
	protected static final String RC_SUFFIX = "_RC"; //$NON-NLS-1$
	
	/**
	 * Return-code property names are RC_PREFIX + position + RC_SUFFIX, e.g. STEP2_RC for the
	 * second translator.
	 */
	protected static final String RC_PREFIX = "STEP"; //$NON-NLS-1$
	
	/**
	 * Appended to a scoped property name to form the property that holds its original value while
	 * the scoped value is in effect.
	 */
	protected static final String TEMP_PROP_SUFFIX = "-temporarily-store-orig"; //$NON-NLS-1$
	
	/**
	 * Maps translator UUIDs to system definition objects, which are cast to ITranslator on lookup;
	 * set through setTranslatorCache before any method that resolves translators.
	 */
	protected ServerSideSystemDefinitionCache translatorCache;
	
	/**
	 * IDs issued by getUniqueId; as HashMap keys, objects that are equal share one ID.
	 */
	protected Map<Object, String> uniqueIdMap = new HashMap<Object, String>();
	
	@Override
	public abstract String attrAntNamespace() ;
	
	@Override
	public abstract String antNamespace() ;

	public boolean isInputExists() {
		return inputExists;
	}
	public void setInputExists(boolean inputExists) {
		this.inputExists = inputExists;
	}
	public boolean isOutputExists() {
		return outputExists;
	}
	public void setOutputExists(boolean outputExists) {
		this.outputExists = outputExists;
	}
	public void setIsPreviewBuild(boolean isPreviewBuild) {
		this.fIsPreviewBuild = isPreviewBuild;
	}
	public void setLangDefOutputs(Map<String, Set<IOutput>> langDefOutputs) {
		this.fLangDefOutputs = langDefOutputs;
	}
	public void setLangDefOutputsWithDDName(Map<String, Map<IOutput, String>> langDefOutputsWithDDName) {
		this.fLangDefOutputsWithDDName = langDefOutputsWithDDName;
	}
	public void setBuildProperties(Map<String, String> buildProperties) {
		this.fBuildProperties = buildProperties;
	}
	public void setBuildDefinitionId(String buildDefinitionId) {
		this.fBuildDefinitionId = buildDefinitionId;
	}
	public void setSystemDefinitionService(IServerSideSystemDefinitionService systemDefinitionService) {
		this.fSystemDefinitionService = systemDefinitionService;
	}
	public void setOriginalBuildComponents(BuildComponents originalBuildComponents) {
		this.fOriginalBuildComponents = originalBuildComponents;
	}
	public void setIsFullRebuild(boolean isFullRebuild) {
		this.fIsFullRebuild = isFullRebuild;
	}
	public void setIsBinaryRebuild(boolean isBinaryRebuild) {
		this.fIsBinaryRebuild = isBinaryRebuild;
	}
	public void setIsSkipMvsExec(boolean isSkipMvsExec) {
		this.fIsSkipMvsExec = isSkipMvsExec;
	}
	public void setIsDependencyBasedBuild(boolean isDependencyBasedBuild){
		fIsDependencyBasedBuild = isDependencyBasedBuild;
	}
	public void setIsPersonalDependencyBuild(boolean isPersonalDependencyBuild) {
		fIsPersonalDependencyBuild = isPersonalDependencyBuild;
	}
	
	public void setDataSetDefinitionService(IDataSetDefinitionService dataSetDefinitionService){
		fDataSetDefinitionService = dataSetDefinitionService;
	}

	/**
	 * A fresh document from the default JAXP factory with no root element; callers append the
	 * project element themselves.
	 */
	protected Document createEmptyDocument() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		return doc;
	}
	
	protected String convertNodeToString(Node theNode) throws Exception{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
           String ret = ZERO_LENGTH_STRING; 
           try {  
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
            DOMSource source = new DOMSource(theNode);
			StreamResult result = new StreamResult(baos);
			
			// Indentation on with INDENT_AMOUNT spaces and UTF-8 encoding; the bytes are then
			// decoded with the same charset so non-ASCII text comes back intact.
			transformer.setOutputProperties(createTransformerProperties(true, INDENT_AMOUNT));
			transformer.transform(source, result);
			ret = baos.toString(UTF_8);
           }finally{
           	// Closing a ByteArrayOutputStream has no effect by its contract; an IOException here
           	// is ignored so that an exception from the transform is the one that propagates.
           	try{
           		if(baos != null)
           		  baos.close(); 
           	}catch(IOException e){/*do nth*/}
           } 
		return ret  ;
	}
	
	/**
	 * Output properties for a Transformer: UTF-8 XML, plus indentation of indentAmount spaces
	 * through the Xalan key when outputIndent is true; with false the transformer's own indent
	 * default applies.
	 */
	protected Properties createTransformerProperties(boolean outputIndent, int indentAmount) {
		Properties props = new Properties();
		props.setProperty(OutputKeys.ENCODING, UTF_8);
		props.setProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		if (outputIndent) {
			props.setProperty(OutputKeys.INDENT, YES); 
			props.setProperty(XALAN_INDENT_AMOUNT, Integer.toString(indentAmount));
		}
		return props;
	}
	/**
	 * Returns the text before the first space, or the whole string if it has none; e.g. "IEBCOPY
	 * PARM=X" gives "IEBCOPY", and a leading space gives the empty string. A null argument throws
	 * NullPointerException.
	 */
	protected String firstWordOfString(String s) {
		String firstWord;
		int indexOfSpace = s.indexOf(' ');
		if (indexOfSpace == -1) {
			firstWord = s;
		} else {
			firstWord = s.substring(0, indexOfSpace);
		}
		return firstWord;
	}
	
	/**
	 * Wraps a name as an Ant property reference, e.g. property("a") is "${a}".
	 */
	protected static String property(String s) {
		return "${" + s + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Wraps a name as a macrodef attribute reference, e.g. attribute("var.1.SYSLIB") is
	 * "@{var.1.SYSLIB}".
	 */
	protected static String attribute(String s) {
		return "@{" + s + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Rewrites each &name reference to the macrodef attribute for that variable of translator
	 * number translatorCount, e.g. "LIB=&SYSLIB" with varList [SYSLIB] and count 1 becomes
	 * "LIB=@{var.1.SYSLIB}"; a null or empty list returns the command unchanged.
	 */
	protected String replaceVariableInCommand(String command, int translatorCount, List<String> varList){
		String newCommand = command;
		if(varList != null && !varList.isEmpty()){
			Iterator<String> it = varList.iterator();
			while(it.hasNext()){
				String s = it.next();
				// replaceAll reads "&"+name as a regular expression, and names are applied in list
				// order.
				newCommand = 
					newCommand.replaceAll(SYMBOL_AMPERSAND+s, 
						attribute(ATTR_VARIABLE_PREFIX+SYMBOL_DOT+translatorCount+SYMBOL_DOT+s));
			}
		} else {
			return command;
		}
		return newCommand;
	}
	
	/**
	 * Walks the language definition's translator entries in order. For each it appends to parent a
	 * return-code attribute plus one attribute per translator variable. It then records the raw
	 * variable names under the entry's 1-based position in variableList, so
	 * replaceVariableInCommand can later rewrite that translator's commands.
	 */
	protected void generateVariableAttributes(ILanguageDefinition langDef, Element parent,
	Map<Integer, List<String>> variableList) throws IllegalArgumentException, TeamRepositoryException{
		List<ITranslatorEntry> list = langDef.getTranslators();
		ITranslator translator;
		int translatorCount = 0;
		for(ITranslatorEntry process : list) {
			// Counts every entry whatever its kind, so the number matches the entry's position in
			// the language definition.
			translatorCount++;
			List<String> varList = new ArrayList<String>();
			String kind = process.getKind();
			String uuidString = ZERO_LENGTH_STRING;
			// A translator entry holds its translator UUID directly; a substitution-variable entry
			// holds a ${property} reference whose build property value is the UUID.
			if("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)){ //$NON-NLS-1$
				uuidString = process.getValue();
			}else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)){ //$NON-NLS-1$
				String propertyName = getPropertyName(process.getValue());
				String propertyValue = fBuildProperties.get(propertyName);//lookup 
				// An unresolved property stops generation with an exception naming the language
				// definition, the property and the build definition ID.
				if(propertyValue == null){
					throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, fBuildDefinitionId);
				}//if cannot resolve, cannot prepare for build script at all!
				uuidString = propertyValue;
			}
			// The cache is expected to return a translator for this UUID, since the result is
			// dereferenced on the next line.
			translator = (ITranslator) translatorCache.get(UUID.valueOf(uuidString));
			List<IVariable> variables = translator.getVariables();
			
			// For entry 2 this adds attribute var.2.2RTCReturnCodeForTranslator with default
			// STEP2_RC, the same STEP<n>_RC name form generateRcVariables declares.
			parent.appendChild(//generate RTC variable for return code
					createAttributeElement(parent.getOwnerDocument(),
							ATTR_VARIABLE_PREFIX+SYMBOL_DOT+translatorCount+
								SYMBOL_DOT+translatorCount+"RTCReturnCodeForTranslator", //$NON-NLS-1$
							RC_PREFIX+translatorCount+RC_SUFFIX));
			if(variables != null){
				for(IVariable variable : variables){
					String varName = variable.getName();
					String varValue = null;
					String valueInBuildDefinition = fBuildProperties.get(USER_VARIABLE_PREFIX+variable.getName());
					String valueInTranslator = variable.getValue();
					// A non-empty team.enterprise.build.var.<name> property wins over the
					// translator's value; an empty string falls back to the translator's value.
					// E.g. SYSLIB=A.LOAD in the translator and
					// team.enterprise.build.var.SYSLIB=B.LOAD give default B.LOAD.
					if(valueInBuildDefinition != null && valueInBuildDefinition.length() > 0)
						varValue = valueInBuildDefinition;
					else
						varValue = valueInTranslator;
					// The attribute name passes through replaceSpecialCharacter, while varList
					// keeps the raw name.
					parent.appendChild(createAttributeElement(parent.getOwnerDocument(),
						ATTR_VARIABLE_PREFIX+SYMBOL_DOT+translatorCount+
							SYMBOL_DOT+replaceSpecialCharacter(varName), varValue));
					varList.add(varName);
				}
			}
			//put name of attributes into varList, if no variable attributes, noop
			if(!varList.isEmpty()) 
				variableList.put(translatorCount, varList);
		}
	}
	
	/**
	 * Appends an ac:var with unset="true" and no value for each translator-kind entry, clearing
	 * STEP<n>_RC. Here n counts only translator-kind entries, so substitution-variable entries get
	 * no var and do not advance the number.
	 */
	protected void generateRcVariables(ILanguageDefinition langDef, Element parent) throws TeamRepositoryException {
		List<ITranslatorEntry> list = langDef.getTranslators();
		ITranslator translator;
		int translatorCount = 0;
		for(ITranslatorEntry process : list) {
			String kind = process.getKind();
			String uuidString = ZERO_LENGTH_STRING;
			if("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)){ //$NON-NLS-1$
				translatorCount++;
				uuidString = process.getValue();
				translator = (ITranslator) translatorCache.get(UUID.valueOf(uuidString));
				String name = RC_PREFIX+translatorCount+RC_SUFFIX;
				parent.appendChild(//generate RTC variable for return code
						createVariableElement(parent.getOwnerDocument(),
								name,
							null, true));
			}
		}
	}
	
	/**
	 * Maps a variable name to the form used in attribute names; here it is applied only to the
	 * variable attribute names in generateVariableAttributes.
	 */
	protected abstract String replaceSpecialCharacter(String s) ;
	
	/**
	 * Builds <attribute name=...>; default is left out when defaultValue is null, which makes the
	 * attribute required in an Ant macrodef.
	 */
	protected Element createAttributeElement(Document document, String name,
			String defaultValue) {
		Element element = document.createElement(TAG_ATTRIBUTE);
		element.setAttribute(ATTR_NAME, name);
		if (defaultValue != null) {
			element.setAttribute(ATTR_DEFAULT, defaultValue);
		}
		return element;
	}
	
	/**
	 * Builds <ac:var name=...>; value is left out when null and unset="true" is added on request,
	 * so (name, null, true) gives an element that clears the property.
	 */
	protected Element createVariableElement(Document document, String name,
			String value, boolean unset) {
		Element element = document.createElement(TAG_VAR);
		element.setAttribute(ATTR_NAME, name);
		if (value != null) {
			element.setAttribute(ATTR_VALUE, value);
		}
		if(unset)
			element.setAttribute(ATTR_UNSET, "true"); //$NON-NLS-1$
		return element;
	}
	
	/**
	 * Trims whitespace, then strips a leading ${ and a trailing } independently: " ${a.b} " gives
	 * "a.b", "a.b}" gives "a.b", and null is returned as null.
	 */
	protected String getPropertyName(String s) {
		if(s == null) return s;
		s = s.trim();
		if(s.startsWith("${")){ //$NON-NLS-1$
			s = s.substring(2);
		}
		
		if(s.endsWith("}")){ //$NON-NLS-1$
			s = s.substring(0, s.length()-1);
		}
		return s;
	}
	

	//create two parts, firstpart to save original property, second part return the new value to the property depending on the scope
	public List<Element> createScopedProperties(List<IScopedProperty> props, Element project){
		// For each distinct name, in first-seen order, the save pair is an unset of
		// name-temporarily-store-orig followed by a silent ac:propertycopy from the property into
		// it. Every entry, duplicates included, then adds its override: an ac:var setting the
		// value, or a condition element when a condition is given. Null props gives an empty list.
		List<Element> tempList = new ArrayList<Element>();
		if(props != null){
			Set<String> uniqueNames = new HashSet<String>();
			for(IScopedProperty p: props)
			{
				// Set.add returns false for a repeated name, so a second scoped value for the same
				// property does not overwrite the saved original.
				if(uniqueNames.add(p.getName())){
				tempList.add(this.createVariableElement(project.getOwnerDocument(), p.getName() + TEMP_PROP_SUFFIX, null, true));
				Element propCopy = project.getOwnerDocument().createElement(TAG_PROPERTYCOPY);
				propCopy.setAttribute(ATTR_PROPERTY, p.getName() + TEMP_PROP_SUFFIX);
				propCopy.setAttribute(ATTR_FROM, p.getName());
				propCopy.setAttribute(ATTR_SILENT, "true"); //$NON-NLS-1$
				tempList.add(propCopy);
				}
				// The condition text must be one XML fragment; its first child node is wrapped in
				// <condition property=name value=value>, which sets the property only when the
				// fragment evaluates true.
				if(p.getCondition() != null && !p.getCondition().trim().isEmpty()){
					try{
						DocumentBuilderFactory conditionFactory = DocumentBuilderFactory.newInstance();
						// no DOCTYPE, so no external entities are resolved
						conditionFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
						Document tempdoc = conditionFactory.newDocumentBuilder().parse(new InputSource(new StringReader(p.getCondition())));
						// adoptNode moves the node out of the temporary document so it can be
						// appended within the project's document.
						Node conditional = project.getOwnerDocument().adoptNode(tempdoc.getFirstChild());
						Element condition = project.getOwnerDocument().createElement(TAG_CONDITION);
						condition.setAttribute(ATTR_PROPERTY, p.getName());
						condition.setAttribute(ATTR_VALUE, p.getValue());
						condition.appendChild(conditional);
						tempList.add(condition);
					}catch(Exception e){//eat, otherwise preprocessor fails
						new TeamBuildException(e);
					}
				} else {
					tempList.add(this.createVariableElement(project.getOwnerDocument(), p.getName(), p.getValue(), false));
				}	
				
			}
		}
			
		return tempList;
	}
	
	//restore the original value of each scoped property from its temporary copy
	public List<Element> createScopedPropertiesReset(List<IScopedProperty> props, Element project){
		// Emits, per distinct name, an unset of the property and a silent ac:propertycopy back
		// from its temporary copy, the reverse of the save pair in createScopedProperties; the
		// names line up only when both methods receive the same props.
		List<Element> tempList = new ArrayList<Element>();
		
		if(props != null){
			Set<String> uniqueNames = new HashSet<String>();
			for(IScopedProperty p: props)
			{
				if(uniqueNames.add(p.getName())){
					tempList.add(this.createVariableElement(project.getOwnerDocument(), p.getName(), null, true));
					Element propCopy = project.getOwnerDocument().createElement(TAG_PROPERTYCOPY);
					propCopy.setAttribute(ATTR_PROPERTY, p.getName());
					propCopy.setAttribute(ATTR_FROM, p.getName() + TEMP_PROP_SUFFIX);
					propCopy.setAttribute(ATTR_SILENT, "true"); //$NON-NLS-1$
					tempList.add(propCopy);
				}
			}
		}
		
		return tempList;
	}
	
	/*programming specific method signature*/
	protected abstract void generateSpecialVariableForIBMiLinkEdit(int translatorCount, ITranslator translator, Element parent,List<String> varList) ;

	/**
	 * Returns null in this class, so a generator that does not override it produces no macrodef
	 * text.
	 */
	public String createMacroDef(ILanguageDefinition[] langDefs) throws Exception  {
		//will be override
		return null;
	}
	public void createMacroDefHeaderInformation(ILanguageDefinition[] langDefs, Element project, Document doc) throws IllegalArgumentException, TeamRepositoryException, MappingException{
		//will be override
	}

	public void setTranslatorCache(ServerSideSystemDefinitionCache translatorCache) {
		this.translatorCache = translatorCache;
	}
	
	/**
	 * Returns a stable ID per object, issuing ID1, ID2 and so on in order of first request; a
	 * repeated request for an equal object returns the stored ID without advancing counter.
	 */
	protected String getUniqueId(Object o){
		String id = uniqueIdMap.get(o);
		if(id == null){
			id = "ID"+ (++counter);//$NON-NLS-1$
			uniqueIdMap.put(o, id);
		}
		return id;
	}
	
	/**
	 * Outside preview builds, returns the language definition's list unchanged. In preview,
	 * returns a list of the same length and order. Unconditional entries are kept. A conditional
	 * entry is kept only if its resolved UUID is not used by an unconditional entry or an earlier
	 * kept conditional one; otherwise its slot holds null, so callers must skip nulls and
	 * positions still line up.
	 */
	protected List<ITranslatorEntry> getTranslatorsToRun(ILanguageDefinition langDef) throws TeamRepositoryException{
		List<ITranslatorEntry> translators = langDef.getTranslators();
		if(!fIsPreviewBuild){
			return translators;
		}
		// get rid of entries with a condition and duplicate
		List<ITranslatorEntry> newList = new ArrayList<ITranslatorEntry>(translators.size());
		// step 1:  get list of non-condition translator ids
		List<String> nonConditionalUUIDs = new ArrayList<String>(translators.size());
		// First pass collects the UUIDs of all unconditional entries, so a conditional duplicate
		// is recognised even when it comes before its unconditional twin.
		for(ITranslatorEntry entry : translators){
			if(entry.getCondition() == null || entry.getCondition().isEmpty()){
				String kind = entry.getKind();
				String uuidString = ZERO_LENGTH_STRING;
				if("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)){ //$NON-NLS-1$
					uuidString = entry.getValue();
				}else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)){ //$NON-NLS-1$
					String propertyName = getPropertyName(entry.getValue());
					String propertyValue = fBuildProperties.get(propertyName);//lookup 
					if(propertyValue == null){
						throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, fBuildDefinitionId);
					}//if cannot resolve, cannot prepare for build script at all!
					uuidString = propertyValue;
				}
				if(uuidString != null && !uuidString.isEmpty()){
					nonConditionalUUIDs.add(uuidString);
				}
			}
		}
		List<String> conditionalUUIDs = new ArrayList<String>(translators.size());
		// add all condition ids - only if they are not already in unconditioned list
		for(ITranslatorEntry entry : translators){
			if(entry.getCondition() != null && !entry.getCondition().isEmpty()){
				String kind = entry.getKind();
				String uuidString = ZERO_LENGTH_STRING;
				if("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)){ //$NON-NLS-1$
					uuidString = entry.getValue();
				}else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)){ //$NON-NLS-1$
					String propertyName = getPropertyName(entry.getValue());
					String propertyValue = fBuildProperties.get(propertyName);//lookup 
					if(propertyValue == null){
						throw new MissingTranslatorPropertyException(langDef.getName(), propertyName, fBuildDefinitionId);
					}//if cannot resolve, cannot prepare for build script at all!
					uuidString = propertyValue;
				}
				// E.g. entries [A, A if c, B if c, B if d] give [A, null, B if c, null]; a
				// conditional entry of neither kind keeps the empty UUID and also becomes null.
				if(uuidString != null && !uuidString.isEmpty() 
						&& !conditionalUUIDs.contains(uuidString) 
						&& !nonConditionalUUIDs.contains(uuidString)){
					conditionalUUIDs.add(uuidString);
					newList.add(entry);
				} else {
					// duplicate entry
					newList.add(null);
				}
			} else {
				newList.add(entry);
			}
			
		}
		return newList;
	}
}
