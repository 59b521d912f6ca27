/*
 * Builds an Ant build file as XML from the language definitions and translators held by the
 * AbstractInitTask singleton, then writes it to a file or to standard output. A subclass calls
 * createDocument first. That call creates the DOM with a project root, an init task holding ${...}
 * placeholders for connection settings, the platform targets, and empty translators, langdefs and
 * all targets kept in fields. addTranslators and addLanguageDefinitions then fill those targets
 * with task elements, and printDocument serializes the whole tree. checkOutputFile stops the build
 * when the chosen output file already exists.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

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

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base task for exporting a systemdefinition from the repository.
 *  
 */
public abstract class AbstractExportTask extends Task {

    private static final String VARIABLE = "variable";

    private static final String HFSOUTPUT = "hfsOutput";

    private static final String VALUE_ATTR = "value";

    private static final String CONDITION_ATTR = "condition";
    private static final String PATH_ATTR = "path";
    private static final String DEPLOYTYPE_ATTR = "deployType";

    private static final String FULL_BUILD = "full build";
    private static final String SCANNER = "scanner";

    private static final String BUILD_PROPERTY_SUFFIX = "}";
    private static final String BUILD_PROPERTY_PREFIX = "${";
    private static final String LANGUAGE_CODE_ATTR = "languageCode";
    private static final String DEFAULT_PATTERNS_ATTR = "defaultpatterns";
    private static final String LANGDEF = "langdef";
    private static final String DEPENDS_ATTR = "depends";
    private static final String LANGDEFS = "langdefs";
    private static final String TRANSLATORS = "translators";
    private static final String CONDITIONS = "conditions";
    private static final String STEPNAMES = "stepNames";

    /**
     * These placeholder values are written literally, so the exported build file takes its
     * repository address, user id, password and project area from Ant properties when it is run.
     */
    private static final String PROJECT_AREA_PROPERTY = "${projectArea}";
    private static final String PROJECT_AREA = "projectArea";
    private static final String PASSWORD_PROPERTY = "${password}";
    private static final String PASSWORD = "password";
    private static final String USER_ID_PROPERTY = "${userId}";
    private static final String USER_ID = "userId";
    private static final String REPOSITORY_ADDRESS_PROPERTY = "${repositoryAddress}";
    private static final String REPOSITORY_ADDRESS = "repositoryAddress";
    private static final String INIT_TASK = "init";
    private static final String DESCRIPTION_VALUE = "Exported";

    private static final String XMLNS_ATTR = "xmlns:";
    private static final String XMLNS_LD = "xmlns:ld";
    private static final String XML_NS = "http://www.w3.org/2000/xmlns/";
    private static final String ALL = "all";
    private static final String DEFAULT = "default";
    private static final String EXPORTED = "exported";
    private static final String TARGET_TAG = "target";
    private static final String DESCRIPTION_ATTR = "description";
    private static final String NAME_ATTR = "name";
    private static final String PROJECT_TAG = "project";
    private static final String LD_PREFIX = "ld";
    private static final String UTF_8 = "UTF-8";
    private static final String YES = "yes";
    /**
     * This indentation output property is set in transform together with INDENT_AMOUNT_VALUE, so
     * nested elements are indented three spaces per level.
     */
    private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount";

    private static final String INDENT_AMOUNT_VALUE = "3";

    private static final String DEFAULT_SCANNER_ATTR = "defaultScanner";
    private static final String DEPENDENCY_TYPE = "dependencytype";
    private static final String SCOPED_PROPERTY = "scopedProperty";
    /**
     * These attribute names are not private, so subclasses and other classes can use the same
     * spelling when reading or writing these language definition flags.
     */
    public static final String NON_IMPACTING_ATTR = "nonImpacting";
    protected static final String CALCULATE_IMPACTS_ATTR = "calculateImpacts";
    protected static final String CONSOLIDATE_LOGS_ATTR = "consolidateLogs";
    private static final String COMMA = ",";
	private static final String ZERO_LENGTH_STRING = "";
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * The three target elements and the document are set only by createDocument. Until it runs
     * they are null, so addLanguageDefinitions, getTranslatorsTarget callers and printDocument all
     * depend on createDocument having been called first.
     */
    private Element translatorsTarget; 
    private Element langdefsTarget; 
    private Element allTarget;
    private Document document;
    
    /**
     * Path of the output file. When it is null, printDocument writes to standard output and
     * checkOutputFile only logs a warning.
     */
    private String file;
    /**
     * When true, addLanguageDefinitions exports every language definition known to the init task;
     * when false, it exports only those in the current project area.
     */
    private boolean global;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    @Override
    public abstract void execute(); 

    /**
     * Namespace awareness is needed because the ld-prefixed tasks are created with createElementNS
     * and setPrefix. Elements are appended in order, so the output reads: description, init,
     * platform targets, translators, langdefs, all.
     */
    protected void createDocument() throws ParserConfigurationException {
        // setup the document 
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        document = documentBuilder.newDocument();
        // Create the root element <project name="exported" default="all">
        Element projectElement = document.createElement(PROJECT_TAG);
        projectElement.setAttribute(NAME_ATTR, EXPORTED);
        projectElement.setAttribute(DEFAULT, ALL);
        // add the namespace attribute <attribute name="xmlns:ld" value="<namespace>"/>
        Attr attr = document.createAttributeNS(XML_NS, XMLNS_LD);
        attr.setValue(getNamespace()); 
        projectElement.setAttributeNode(attr);
        document.appendChild(projectElement);
        // <description>
        Element descriptionElement = document.createElement(DESCRIPTION_ATTR);
        descriptionElement.setTextContent(DESCRIPTION_VALUE);
        projectElement.appendChild(descriptionElement);
        // <init>
        Element initTask = document.createElementNS(getNamespace(), INIT_TASK);
        initTask.setPrefix(LD_PREFIX);
        // set the repositoryAddress, userId, password and projectArea
        initTask.setAttribute(REPOSITORY_ADDRESS, REPOSITORY_ADDRESS_PROPERTY);
        initTask.setAttribute(USER_ID, USER_ID_PROPERTY);
        initTask.setAttribute(PASSWORD, PASSWORD_PROPERTY);
        initTask.setAttribute(PROJECT_AREA, PROJECT_AREA_PROPERTY);
        projectElement.appendChild(initTask);
        // add the platform dependent targets

        addPlatformDependentTargets(projectElement);
        // <target name="translators" description="...">
        translatorsTarget = getTargetElement();
        translatorsTarget.setAttribute(NAME_ATTR, TRANSLATORS);
        translatorsTarget.setAttribute(DESCRIPTION_ATTR, 
                Messages.CREATE_TRANSLATORS_DESCRIPTION);
        projectElement.appendChild(translatorsTarget);
        // <target name="langdefs" description="...">
        langdefsTarget = getTargetElement();
        langdefsTarget.setAttribute(NAME_ATTR, 
                LANGDEFS);
        langdefsTarget.setAttribute(DESCRIPTION_ATTR, 
                Messages.CREATE_LANG_DEFS_DESCRIPTION);
        projectElement.appendChild(langdefsTarget);
        // <target name="all" depends="<default targets>">
        allTarget = getTargetElement();
        allTarget.setAttribute(NAME_ATTR, ALL);
        // The all target has no tasks of its own; it only depends on the comma-separated target
        // list that the subclass supplies.
        allTarget.setAttribute(DEPENDS_ATTR, getDefaultTargets()); 
        allTarget.setAttribute(DESCRIPTION_ATTR, FULL_BUILD);
        projectElement.appendChild(allTarget);
    }

    protected Element getTranslatorsTarget() {
        return translatorsTarget;
    }

    /**
     * Adds the platform dependent targets to the project element.
     */
    protected abstract void addPlatformDependentTargets(Element projectElement);
    
    protected abstract String getDefaultTargets();
    
    protected abstract String getNamespace();

    /**
     * Returns a new, unattached target element; the caller names it and appends it where needed.
     */
    protected Element getTargetElement() {
        return document.createElement(TARGET_TAG);
    }

    /**
     * add all available translators from the repository
     * @throws TeamRepositoryException 
     */
    protected abstract void addTranslators() throws IllegalArgumentException, TeamRepositoryException;

    /**
     * The set is copied into an array and sorted by name with String.compareTo, so the output
     * order does not depend on set iteration order. The comparison is case sensitive: ASM, COBOL
     * and cobol sort as ASM, COBOL, cobol, because upper case comes before lower case. A null or
     * empty set leaves the langdefs target empty.
     */
    protected void addLanguageDefinitions() throws IllegalArgumentException, TeamRepositoryException {
        Set<ILanguageDefinition> languageDefinitionSet;
        if (isGlobal()) {
            languageDefinitionSet = AbstractInitTask.getInstance().getLanguageDefinitions();
        }
        else {
            languageDefinitionSet = AbstractInitTask.getInstance().getLanguageDefinitionsInThisProjectArea();
        }
        if (languageDefinitionSet == null || languageDefinitionSet.size() <= 0) {
            return;
        }
        ILanguageDefinition [] languageDefinitions = new ILanguageDefinition [languageDefinitionSet.size()];
        languageDefinitionSet.toArray(languageDefinitions);
        
        Arrays.sort(languageDefinitions, 0, languageDefinitions.length, 
                new Comparator<ILanguageDefinition>() {
                    public int compare(ILanguageDefinition ld0, ILanguageDefinition ld1) {
                        return ld0.getName().compareTo(ld1.getName());
                    }
                });
        
        for (ILanguageDefinition langdef : languageDefinitions) {
            log(NLS.bind(Messages.LANG_DEF_FOUND,  
                            langdef.getName()), Project.MSG_INFO);
            langdefsTarget.appendChild(getLangDefTask(langdef)); 
        }
    }
    
    protected abstract Element getTranslatorTask(ITranslator translator) 
                                throws IllegalArgumentException, TeamRepositoryException;
    
    /**
     * Builds one ld:langdef element. Default patterns, description and language code are written
     * only when non-empty, while name and defaultScanner are always written. Nested elements
     * follow in a fixed order: scoped properties, scanners, dependency types, then any language
     * extension.
     */
    private Element getLangDefTask(ILanguageDefinition langdef) 
                                throws IllegalArgumentException, TeamRepositoryException {
        // <ld:langdef>
        Element element = document.createElementNS(getNamespace(), LANGDEF); 
        element.setPrefix(LD_PREFIX); 
        // <ld:langdef defaultpatterns="
        List<IStringHelper> patterns = langdef.getDefaultPatterns();
        if (patterns != null && !patterns.isEmpty()) {
            element.setAttribute(DEFAULT_PATTERNS_ATTR, 
                    SystemDefinitionUtil.joinStringHelper(patterns, COMMA));
        }
        // <ld:langdef description="
        String s = langdef.getDescription(); 
        if (s != null && s.length() > 0) {
            element.setAttribute(DESCRIPTION_ATTR, s);
        }
        // <ld:langdef languageCode="
        s = langdef.getLanguageCode(); 
        if (s != null && s.length() > 0) {
            element.setAttribute(LANGUAGE_CODE_ATTR, s);
        }
        // <ld:langdef name="Java"
        element.setAttribute(NAME_ATTR, langdef.getName()); 
        
        // translators="
        String translators = getTranslatorsString(langdef.getTranslators());
        if (translators != null) {
            element.setAttribute(TRANSLATORS, translators);
        }
        
       // conditions="
        String conditions = getTranslatorsConditionString(langdef.getTranslators());
        if (conditions != null) {
            element.setAttribute(CONDITIONS, conditions);
        } 
        
        // stepNames=""
        String stepName = getTranslatorsStepNamesString(langdef.getTranslators());
        if (stepName != null) {
            element.setAttribute(STEPNAMES, stepName);
        }        
        
        // add scoped properties
        addScopedProperties(langdef, document, element);
        
        // nonImpacting
        if (langdef.isNonImpacting()) {
        	element.setAttribute(NON_IMPACTING_ATTR, Boolean.TRUE.toString()); 
        }
        
        // calculateImpacts
        if (!langdef.isCalculateImpacts()) {
        	element.setAttribute(CALCULATE_IMPACTS_ATTR, Boolean.FALSE.toString()); 
        }
        
        // consolidateLogs
        if (langdef.isConsolidateLogs()) {
        	element.setAttribute(CONSOLIDATE_LOGS_ATTR, Boolean.TRUE.toString());
        }
        
        //default scanner
        element.setAttribute(DEFAULT_SCANNER_ATTR, Boolean.FALSE.toString());
        
        //scanners (ld:scanner)
        List<IStringHelper> scanners = langdef.getSourceCodeDataScanners();
        if (scanners != null) {
        	for (IStringHelper scanner : scanners) {
        		Element scannerElement = document.createElementNS(getNamespace(), SCANNER);
        		scannerElement.setPrefix(LD_PREFIX);
            	scannerElement.setAttribute(NAME_ATTR, scanner.getValue());
        		element.appendChild(scannerElement);
        	}
        }
        
        /*
         * Dependency types
         */
        String depTypeTranslators;
        List<IDependencyType> dependencyTypes = langdef.getDependencyTypes();
        // Each dependency type becomes a nested element whose translators attribute depends on its
        // level. Level 1 writes an empty attribute, and level 2 writes the joined translator list.
        // Any other level, or a level 2 type whose list joins to null, such as an empty list,
        // omits the attribute.
        for (IDependencyType type : dependencyTypes) {
            Element depTypeElement = document.createElementNS(getNamespace(), DEPENDENCY_TYPE);
            depTypeElement.setPrefix(LD_PREFIX);
            depTypeElement.setAttribute(NAME_ATTR, type.getName());
            depTypeTranslators = null;
            switch (type.getLevel()) {
                case 1:
                    // empty attribute
                    depTypeTranslators = ""; 
                    break;
                case 2:
                    // normal list of translators
                    depTypeTranslators = getTranslatorsString(type.getTranslators());
                    break;
            }
            if (depTypeTranslators != null) {
                depTypeElement.setAttribute(TRANSLATORS, depTypeTranslators);
            }
            // <ld:dependencytype
            element.appendChild(depTypeElement);
        }

        // if it's a z/OS LangDef with SMP/E packaging then add the language extension
        if (langdef instanceof IZosLanguageDefinition) {
            if ( ((IZosLanguageDefinition) langdef).getSmpePackaging() != null) {
                Element languageExtensionElement =  addLanguageExtension(document, langdef);
                if (languageExtensionElement != null) {
                    element.appendChild(languageExtensionElement); 
                }
            }
        }
        
        return element;
    }

    /**
     * Add the scoped properties of the language definition. 
     * 
     * @param langDef
     * @param document
     * @param element
     */
    protected void addScopedProperties (ILanguageDefinition langDef, Document document, Element element) {
        // Each scoped property becomes an ld:scopedProperty child with a name and a value. A
        // condition attribute is added only when the condition is non-empty.
        List<IScopedProperty> propertySet = langDef.getScopedProperties();
        if (propertySet == null || propertySet.isEmpty()) {
            return;
        }         
        for (IScopedProperty property : propertySet) {
            Element e = document.createElementNS(getNamespace(), SCOPED_PROPERTY);
            e.setPrefix(LD_PREFIX);
            e.setAttribute(NAME_ATTR, property.getName()); 
            e.setAttribute(VALUE_ATTR, property.getValue()); 
            if (property.getCondition() != null && !property.getCondition().isEmpty()) {
                e.setAttribute(CONDITION_ATTR, property.getCondition());
            } 
            element.appendChild(e);
        }
    }
    
    /**
     * Joins each entry's condition with commas, using an empty slot for entries without one. For
     * example, entries with conditions A, none and B give "A,,B". If no entry has a condition,
     * including when the list is empty, it returns null and the attribute is omitted.
     */
    private String getTranslatorsConditionString(List<ITranslatorEntry> entries) 
                                                    throws TeamRepositoryException {
    	String conditions = null;
        boolean conditionFound = false;
        for (ITranslatorEntry entry : entries) {
        	// if the entry has a condition
        	String condition = ZERO_LENGTH_STRING;
            if (entry.getCondition() != null && !entry.getCondition().isEmpty()) {
            	conditionFound = true;
            	condition = entry.getCondition(); 
            } 
    	    if (conditions != null) {
    	        // add comma separator
    	        conditions = conditions + COMMA + condition;
    	    } else {
    	    	conditions = condition;
    	    }
        }
        if ( conditionFound ) {
        	return conditions;
        }

        return null;
    }
    
    /**
     * Works the same way as the conditions builder, but on step names. For example, step names S1,
     * none and none give "S1,,". Null is returned when no entry has a step name, even though the
     * flag is called conditionFound.
     */
    private String getTranslatorsStepNamesString(List<ITranslatorEntry> entries) 
                                                    throws TeamRepositoryException {
    	String stepNames = null;
        boolean conditionFound = false;
        for (ITranslatorEntry entry : entries) {
        	// if the entry has a step name
        	String stepName = ZERO_LENGTH_STRING;
            if (entry.getStepName() != null && !entry.getStepName().isEmpty()) {
            	conditionFound = true;
            	stepName = entry.getStepName(); 
            } 
    	    if (stepNames != null) {
    	        // add comma separator
    	        stepNames = stepNames + COMMA + stepName;
    	    } else {
    	    	stepNames = stepName;
    	    }
        }
        if ( conditionFound ) {
        	return stepNames;
        }

        return null;
    }
    
    /**
     * Joins translator entries with commas. Entries of the translator kind hold an item id, which
     * is matched against the UUIDs of all translators from the init task and replaced by that
     * translator's name; an id with no match is dropped with no empty slot. Other entries are
     * copied, with ${...} stripped: "${MYVAR}" becomes "MYVAR", but "${MYVAR" stays as it is. An
     * empty list returns null.
     */
    private String getTranslatorsString(List<ITranslatorEntry> entries) 
                                                    throws TeamRepositoryException {
        String translators = null;
        for (ITranslatorEntry entry : entries) {
            String value = entry.getValue();
            if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(entry.getKind())) {
                ITranslator translator = null;
                // This must be an item id, so get the translator's name
                Set<ITranslator> trs = AbstractInitTask.getInstance().getTranslators();
                for (ITranslator tr : trs) {
                    if (value.equals(tr.getItemId().getUuidValue())) {
                        translator = tr;
                        break;
                    }
                }
                if (translator != null) {
                    String name = translator.getName(); 
                    if (translators != null) {
                        translators = translators + COMMA + name;
                    } else {
                    	translators = name;
                    }
                }
                continue;
            } else {
                // check to see if the value is a variable
                if (value.startsWith(BUILD_PROPERTY_PREFIX) && value.endsWith(BUILD_PROPERTY_SUFFIX)) {
                    int len = value.length();
                    value = value.substring(BUILD_PROPERTY_PREFIX.length(), len - BUILD_PROPERTY_SUFFIX.length());
                }
            }
            if (translators != null) {
                translators = translators + COMMA + value;
            } else {
                translators = value;
            }
        }
        return translators;
    }

    /**
     * A null file only warns, because output then goes to standard output. An existing file aborts
     * the build, so an earlier export is never overwritten.
     */
    protected void checkOutputFile() {
        if (getFile() == null) {
            log(Messages.OUTPUT_FILE_NOT_SPECIFIED, Project.MSG_WARN);
        } else {
            File f = new File(getFile());
            if (f.exists()) {
                throw new BuildException(NLS.bind(Messages.OUTPUT_FILE_EXISTS, getFile()));
            }
        }
    }

    /**
     * The document is serialized into memory, turned into a UTF-8 string and patched before being
     * written to the file or to System.out. Any failure, whether in the transform, the encoding or
     * file I/O, is rethrown as a BuildException.
     */
    protected void printDocument() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
                DEFAULT_BUFFER_SIZE);
        Result result = new StreamResult(outputStream);
        try {
            transform(result, this.document);
            String s = outputStream.toString(UTF_8);
            // add a newline after the XML declaration
            s = s.replaceFirst("\\?\\>", "?>\n");
            if (getFile() != null) {
                File f = new File(getFile());
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(s.getBytes(UTF_8));
                fos.flush();
                fos.close();
            } else {
                System.out.write(s.getBytes(UTF_8));
            }
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * A new transformer is created on every call. Indenting is switched on so the exported build
     * file is readable.
     */
    private static  void transform(Result result, Document document)
            throws TransformerConfigurationException,
            TransformerFactoryConfigurationError, TransformerException {
        Source source = new DOMSource(document);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, YES);
        transformer.setOutputProperty(INDENT_AMOUNT, INDENT_AMOUNT_VALUE);
        transformer.transform(source, result);
    }

    protected Document getDocument() {
        return this.document;
    }
    
    /**
     * Adds one ld:variable child with a name and a value for each translator variable. The
     * namespace is passed in, so subclasses can place it in whatever namespace their translator
     * task uses; a null or empty list adds nothing.
     */
    protected void addVariables(ITranslator translator, Document document, Element element, String namespace) {
        List<IVariable> variableSet = translator.getVariables();
        if (variableSet == null || variableSet.size() <= 0) {
            return;
        }         
        for (IVariable variable : variableSet) {
            Element e = document.createElementNS(namespace, VARIABLE); 
            e.setPrefix(LD_PREFIX);
            e.setAttribute(NAME_ATTR,variable.getName()); 
            e.setAttribute(VALUE_ATTR, variable.getValue()); 
            element.appendChild(e);
        }
    }
    
    /**
     * Only z/OS translators have HFS outputs. Any other translator, or a null or empty output
     * list, adds nothing. Each output becomes an ld:hfsOutput child with path, condition and
     * deploy type attributes.
     */
    protected void addHFSOutputs(ITranslator translator, Document document, Element element, String namespace) {
        if (translator instanceof IZosTranslator) {
            List<IHFSOutput> outputSet = ((IZosTranslator) translator).getHFSOutputs();
            if (outputSet == null || outputSet.size() <= 0) {
                return;
            }         
            for (IHFSOutput output : outputSet) {
                Element e = document.createElementNS(namespace, HFSOUTPUT); 
                e.setPrefix(LD_PREFIX);
                e.setAttribute(PATH_ATTR, output.getPath()); 
                e.setAttribute(CONDITION_ATTR, output.getCondition()); 
                e.setAttribute(DEPLOYTYPE_ATTR, output.getDeployType()); 
                element.appendChild(e);
            }
        }
    }
    
    /**
     * Here extension point code adds extension details to the export
     * @param document the XML document
     * @param langdef the language definition 
     * @return a task associated with the language definition
     */
    protected abstract Element addLanguageExtension(Document document, ILanguageDefinition langdef) throws TeamRepositoryException;
    
    /**
     * Looks up the first element named project, the root built by createDocument, and declares an
     * extra namespace prefix on it. This lets extension elements use that prefix throughout the
     * document.
     */
    protected void addXmlNsToProject (Document document, String prefix, String nameSpace) {
        NodeList projectList = document.getElementsByTagName("project");
        Element projectElement = (Element) projectList.item(0);
        Attr attr = document.createAttributeNS(XML_NS, XMLNS_ATTR+prefix);
        attr.setValue(nameSpace); 
        projectElement.setAttributeNode(attr);
    }   
    
    /**
     * Loads the named class by reflection, creates it with its no-argument constructor, and calls
     * the named public method with the given parameter types and arguments; the result is cast to
     * Element and may be null. A missing class, a failure thrown inside the method (reported by
     * the cause's message), and any other reflection failure each become a TeamRepositoryException
     * with its own message.
     */
    protected Element invokeExportTask(String className, String methodName, 
    						Class<?>[] paramTypes, Object[] args) throws TeamRepositoryException {
    	Element languageExtensionElement = null;
    	try {
    		Class<?> cls = Class.forName(className);
    		Object thisClass = cls.newInstance();
    		Method method = thisClass.getClass().getMethod(methodName, paramTypes);
    		languageExtensionElement = (Element) method.invoke(thisClass, args);
    	} catch (ClassNotFoundException e) {
    		// the extension point must be installed
    		throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_CLASS_NOT_FOUND, className));
    	} catch (InvocationTargetException ex) { 
    		// the cause is the root cause of all the wrapped exceptions
            Throwable cause = ex.getCause();
            // the task exceptions are TeamRepositoryExceptions, so throw that instead of the 
    		// InvocationTargetException
            throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_TASK_FAILED, cause.getMessage()));
    	} catch (Exception ex) { 
    		throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_TASK_FAILED, ex));
    	}
    	return languageExtensionElement;
    }
}
