package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.IVariable;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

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

/**
 * AbstractExportTask
 *
 * Enterprise Build Toolkit Ant task that exports existing-in-repository
 * translators and language definitions into an ant build file
 *
 */

public abstract class AbstractExportTask extends Task {

    private static final String VARIABLE = "variable"; //$NON-NLS-1$

    private static final String TYPE_ATTR = "type"; //$NON-NLS-1$

    private static final String VALUE_ATTR = "value"; //$NON-NLS-1$

    // description of the all target
    private static final String FULL_BUILD = "full build"; //$NON-NLS-1$

    private static final String SCANNER = "scanner"; //$NON-NLS-1$

    // TODO There has to be a better way to do this in a block of xml
    private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$

    // TODO There has to be a better way to do this in a block of xml
    private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$

    private static final String LANGUAGE_CODE_ATTR = "languageCode"; //$NON-NLS-1$

    private static final String DEFAULT_PATTERNS_ATTR = "defaultpatterns"; //$NON-NLS-1$

    // Elements/Attributes in the ld namespace
    private static final String LANGDEF = "langdef"; //$NON-NLS-1$

    private static final String DEPENDS_ATTR = "depends"; //$NON-NLS-1$

    // the langdefs target
    private static final String LANGDEFS = "langdefs"; //$NON-NLS-1$

    private static final String TRANSLATORS = "translators"; //$NON-NLS-1$

    // the projectArea property name
    private static final String PROJECT_AREA_PROPERTY = "${projectArea}"; //$NON-NLS-1$

    private static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$

    // the password property name
    private static final String PASSWORD_PROPERTY = "${password}"; //$NON-NLS-1$

    private static final String PASSWORD = "password"; //$NON-NLS-1$

    // the userId property name
    private static final String USER_ID_PROPERTY = "${userId}"; //$NON-NLS-1$

    private static final String USER_ID = "userId"; //$NON-NLS-1$

    // the repositoryAddress property name
    private static final String REPOSITORY_ADDRESS_PROPERTY = "${repositoryAddress}"; //$NON-NLS-1$

    private static final String REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$

    // the init target name
    private static final String INIT = "init"; //$NON-NLS-1$

    private static final String EXPORTED_DESCRIPTION = "Exported"; //$NON-NLS-1$

    private static final String XMLNS_LD = "xmlns:ld"; //$NON-NLS-1$

    private static final String XML_NS = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$

    private static final String ALL = "all"; //$NON-NLS-1$

    private static final String DEFAULT = "default"; //$NON-NLS-1$

    private static final String EXPORTED = "exported"; //$NON-NLS-1$

    private static final String TARGET_TAG = "target"; //$NON-NLS-1$

    private static final String DESCRIPTION_ATTR = "description"; //$NON-NLS-1$

    private static final String NAME_ATTR = "name"; //$NON-NLS-1$

    private static final String PROJECT_TAG = "project"; //$NON-NLS-1$

    private static final String LD_PREFIX = "ld"; //$NON-NLS-1$

    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    private static final String YES = "yes"; //$NON-NLS-1$

    // TODO I don't think this belongs here - move to common jar?
    private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$

    private static final String INDENT_AMOUNT_VALUE = "3"; //$NON-NLS-1$

    private static final String DEPENDENCY_TYPE = "dependencytype"; //$NON-NLS-1$

    protected static final String NON_IMPACTING_ATTR = "nonImpacting"; //$NON-NLS-1$

    private static final String COMMA = ","; //$NON-NLS-1$

    private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

    /**
     * This is the initial capacity of the in-memory output buffer, 8192 / 2 = 4096 bytes, and the
     * stream grows past it when needed.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192 / 2;

    private Element translatorsTarget;

    private Element langdefsTarget;

    private Element allTarget;

    private Document document;

    /**
     * This is the output path from the Ant attribute, and when it is null printDocument writes to
     * System.out.
     */
    private String file;

    /**
     * When true all language definitions are exported, otherwise only those in the current project
     * area.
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

    public abstract void execute();

    /**
     * This must run before the other builder methods, because the target fields and the document
     * stay null until it completes. Children are appended in output order: description, ld:init,
     * platform targets, translators, langdefs, all.
     */
    protected void createDocument() throws ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the ld-prefixed elements created with createElementNS.
        documentBuilderFactory.setNamespaceAware(true);

        document = documentBuilderFactory.newDocumentBuilder().newDocument();

        Element projectElement = document.createElement(PROJECT_TAG);

        projectElement.setAttribute(NAME_ATTR, EXPORTED);
        // The "all" target created below becomes the project default.
        projectElement.setAttribute(DEFAULT, ALL);

        // The xmlns:ld declaration has to be created in the XML namespace URI, because DOM rejects
        // an xmlns-prefixed name in any other namespace.
        Attr attr = document.createAttributeNS(XML_NS, XMLNS_LD);
        attr.setValue(getNamespace());
        projectElement.setAttributeNode(attr);

        document.appendChild(projectElement);

        // add <description>Exported</description>

        Element descriptionElement = document.createElement(DESCRIPTION_ATTR);
        descriptionElement.setTextContent(EXPORTED_DESCRIPTION);
        projectElement.appendChild(descriptionElement);

        // add init target
        Element initTask = document.createElementNS(getNamespace(), INIT);
        // not sure ld prefix is needed...
        initTask.setPrefix(LD_PREFIX);
        // Each value is an Ant property reference such as ${userId}, so connection details are
        // resolved when the exported script runs and are not written into it.
        initTask.setAttribute(REPOSITORY_ADDRESS, REPOSITORY_ADDRESS_PROPERTY);
        initTask.setAttribute(USER_ID, USER_ID_PROPERTY);
        initTask.setAttribute(PASSWORD, PASSWORD_PROPERTY);
        initTask.setAttribute(PROJECT_AREA, PROJECT_AREA_PROPERTY);
        projectElement.appendChild(initTask);

        // create any additional platform dependent targets
        addPlatformDependentTargets(projectElement);

        // add translators target
        translatorsTarget = getTargetElement();
        // This target stays empty here and is filled later by addTranslators through
        // getTranslatorsTarget.
        translatorsTarget.setAttribute(NAME_ATTR, TRANSLATORS);
        translatorsTarget.setAttribute(DESCRIPTION_ATTR, Messages.CREATE_TRANSLATORS_DESCRIPTION);
        projectElement.appendChild(translatorsTarget);

        // add lang defs target
        langdefsTarget = getTargetElement();
        langdefsTarget.setAttribute(NAME_ATTR, LANGDEFS);
        langdefsTarget.setAttribute(DESCRIPTION_ATTR, Messages.CREATE_LANG_DEFS_DESCRIPTION);
        projectElement.appendChild(langdefsTarget);

        // add target for all - depends on the default targets
        allTarget = getTargetElement();
        allTarget.setAttribute(NAME_ATTR, ALL);
        // The depends list is the subclass's default targets, so running "all" runs those first.
        allTarget.setAttribute(DEPENDS_ATTR, getDefaultTargets());
        allTarget.setAttribute(DESCRIPTION_ATTR, FULL_BUILD);
        projectElement.appendChild(allTarget);
    }

    protected Element getTranslatorsTarget() {
        return translatorsTarget;
    }

    /**
     * Adds the platform dependent targets to the given project element.
     * Each target node is added as a child of the project element.
     * 
     * @param projectElement the project element.
     */
    protected abstract void addPlatformDependentTargets(Element projectElement);

    /**
     * Returns the target names used in the "depends" attribute of the
     * exported Ant script's "all" target.
     * 
     * @return the default targets
     */
    protected abstract String getDefaultTargets();

    /**
     * Returns the common namespace for language definitions, translators,
     * repositories and projects.
     * 
     * @return a namespace.
     */
    protected abstract String getNamespace();

    /**
     * Allocates a target element.
     * 
     * @return an empty target element.
     */
    protected Element getTargetElement() {
        // This uses the document built by createDocument and throws NullPointerException if called
        // before it.
        return document.createElement(TARGET_TAG);
    }

    /**
     * Locates and exports translators in the repository, exporting them as
     * nodes to the exported ant script's translators target element.
     * 
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected abstract void addTranslators() throws IllegalArgumentException,
            TeamRepositoryException;

    /**
     * Locates language definitions (global or local to the current project
     * area) and delegates creation of a define (langdef) task for each of
     * these. Defines are added as nodes in the exported script's language
     * definition target.
     * 
     * @see {@link #getLangDefTask(ILanguageDefinition)}
     * 
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected void addLanguageDefinitions() throws IllegalArgumentException,
            TeamRepositoryException {

        // Global mode takes every language definition, otherwise only those in this project area.
        Set<ILanguageDefinition> languageDefinitionSet = isGlobal() ? AbstractInitTask.getInstance()
                .getLanguageDefinitions()
                : AbstractInitTask.getInstance().getLanguageDefinitionsInThisProjectArea();
        // A null or empty set leaves the langdefs target with no children.
        if (languageDefinitionSet == null || languageDefinitionSet.size() <= 0) {
            return;
        }

        // size
        ILanguageDefinition[] languageDefinitions = new ILanguageDefinition[languageDefinitionSet
                .size()];

        // populate then sort
        languageDefinitionSet.toArray(languageDefinitions);
        // Sorting by name makes the output order independent of the set's iteration order, so
        // repeated exports of the same data give the same file.
        Arrays.sort(languageDefinitions, 0, languageDefinitions.length,
                new Comparator<ILanguageDefinition>() {
                    public int compare(final ILanguageDefinition ld0, final ILanguageDefinition ld1) {
                        return ld0.getName().compareTo(
                                ld1.getName());
                    }
                });

        // create and add the langDefs to the requisite target
        for (ILanguageDefinition langdef : languageDefinitions) {
            log(NLS.bind(Messages.LANG_DEF_FOUND, langdef.getName()), Project.MSG_INFO);
            // langdefsTarget is set by createDocument, which has to run first.
            langdefsTarget.appendChild(getLangDefTask(langdef));
        }

    }

    /**
     * Creates and returns a translator node given a valid {@link ITranslator}.
     * 
     * @param translator the translator to export.
     * 
     * @return a node for the ant task to define the translator to export
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected abstract Element getTranslatorTask(ITranslator translator)
            throws IllegalArgumentException, TeamRepositoryException;

    /**
     * Creates and returns a "define" node (ld/langdef)
     * the ld namespace is added at this point.
     * 
     * @param langdef the language definition to use with the define
     * @return a define node for the given language definition
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private Element getLangDefTask(ILanguageDefinition langdef) throws IllegalArgumentException,
            TeamRepositoryException {
        // The optional attributes below are omitted when null or empty, while the name is always
        // written.
        Element element = document.createElementNS(getNamespace(), LANGDEF);
        element.setPrefix(LD_PREFIX);
        String s = langdef.getDefaultPatterns();

        if (s != null && s.length() > 0) {
            element.setAttribute(DEFAULT_PATTERNS_ATTR, s);
        }

        s = langdef.getDescription();
        if (s != null && s.length() > 0) {
            element.setAttribute(DESCRIPTION_ATTR, s);
        }

        s = langdef.getLanguageCode();
        if (s != null && s.length() > 0) {
            element.setAttribute(LANGUAGE_CODE_ATTR, s);
        }

        element.setAttribute(NAME_ATTR, langdef.getName());

        // This is null when the list is empty or no entry resolves to a name, and then the
        // attribute is omitted.
        String translators = getTranslatorsString(langdef.getTranslators());
        if (translators != null) {
            element.setAttribute(TRANSLATORS, translators);
        }

        boolean nonImpacting = langdef.isNonImpacting();
        // The attribute is written only when true, so an absent attribute reads as false.
        if (nonImpacting) {
            // attribute is written as a string
            element.setAttribute(NON_IMPACTING_ATTR, Boolean.TRUE.toString());
        }

        List<String> scanners = langdef.getSourceCodeDataScanners();
        // With no scanners the element is returned here, so no dependencytype children are written
        // for this language definition either.
        if (scanners == null || scanners.size() == 0) {
            return element;
        }

        // add scanners
        for (String scanner : scanners) {
            Element scannerElement = document.createElementNS(getNamespace(), SCANNER);
            scannerElement.setPrefix(LD_PREFIX);
            scannerElement.setAttribute(NAME_ATTR, scanner);
            element.appendChild(scannerElement);
        }

        // dependencytype
        List<IDependencyType> dependencyTypes = langdef.getDependencyTypes(); // initialized from
                                                                              // languagedata
        List<String> defaultDependencyTypes = null; // in the ant file as attribute
        boolean useDefaultDependencyTypes = true; // initialized to true

        // if either one of the dependency types lists are null, set the flag use defaults. to false
        if (dependencyTypes == null || defaultDependencyTypes == null) {
            useDefaultDependencyTypes = false;
        } else if (dependencyTypes.size() != defaultDependencyTypes.size()) {
            // if the size of the lists of dependency types are different, set the flag use
            // defaults.
            // to false
            useDefaultDependencyTypes = false;
        } else { // we only get here if both lists are non-null and same size
            // iterate through the dependency types to determine if list has anything other
            // than what is in the
            // default list, if true, set the flag use defaults. to false
            for (IDependencyType type : dependencyTypes) {
                if (!(defaultDependencyTypes.contains(type.getName()) && type.getLevel() == 0)) {
                    useDefaultDependencyTypes = false;
                    break;
                }
            }
        }
        // only add the defined dependency types, if the list of dependency
        // types currently associated with the language definition does not match the
        // defaults
        if (!useDefaultDependencyTypes) {
            // add dependencytype's
            for (IDependencyType type : dependencyTypes) {
                Element depTypeElement = document.createElementNS(getNamespace(), DEPENDENCY_TYPE);
                // it isn't clear if the ld prefix has to be used here
                depTypeElement.setPrefix(LD_PREFIX);

                depTypeElement.setAttribute(NAME_ATTR, type.getName());

                String depTypeTranslators = null;

                // Level 1 writes an empty translators attribute and level 2 writes the comma list
                // of its translators. Any other level writes no translators attribute.
                switch (type.getLevel()) {
                case 1:
                    depTypeTranslators = ZERO_LENGTH_STRING;
                    break;
                case 2:
                    depTypeTranslators = getTranslatorsString(type.getTranslators());
                    break;
                default:
                    // leave as null if no translators
                    break;
                }

                // A level-2 type whose entries resolve to nothing also gets no translators
                // attribute.
                if (depTypeTranslators != null) {
                    depTypeElement.setAttribute(TRANSLATORS, depTypeTranslators);
                }

                element.appendChild(depTypeElement);
            }
        }
        return element;
    }

    /**
     * Given a list of ITranslatorEntry's form a comma delimited string of 
     * translator names as recorded in the repository.
     * 
     * @param entries - a list of translator entries, either translator IDs
     * 		(com.ibm.team.enterprise.systemdefinition.entry.translator)
     * 		or build properties naming a translator
     * @return the comma delimited string of names (see com.ibm.team.enterprise.systemdefinition.common.ITranslator.getName())
     * @throws TeamRepositoryException
     */
    private String getTranslatorsString(List<ITranslatorEntry> entries)
            throws TeamRepositoryException {
        // This stays null for an empty list or when no entry yields a name, and the callers then
        // omit the attribute. Order and duplicates follow the entries as given.
        String translators = null;
        //iterate through translator entries
        for (ITranslatorEntry entry : entries) {
            String value = entry.getValue();
            // if translator, locate and add name to comma delimited list
            if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(entry.getKind())) { //$NON-NLS-1$
                // find the translator name given the id (value)
                ITranslator translator = null;
                // This is a linear scan of every known translator for each entry. An ID with no
                // match is skipped silently and the export does not fail.
                Set<ITranslator> trs = AbstractInitTask.getInstance().getTranslators();
                for (ITranslator tr : trs) {
                    if (value.equals(tr.getUuid())) {
                        translator = tr;
                        break;
                    }
                }
                if (translator != null) {
                    String name = translator.getName();
                    if (translators != null) {
                        // Names are joined with a comma and no spaces, for example "A,B".
                        translators += COMMA + name;
                    } else {
                        translators = name;
                    }
                }
            } else {
                // Unwraps an Ant property reference to its bare name. For example,
                // "${cobolTranslator}" has length 18 and becomes substring(2, 17), which is
                // "cobolTranslator". Other values are copied unchanged.
                if (value.startsWith(AbstractExportTask.BUILD_PROPERTY_PREFIX)
                        && value.endsWith(AbstractExportTask.BUILD_PROPERTY_SUFFIX)) {
                    int len = value.length();
                    value = value.substring(AbstractExportTask.BUILD_PROPERTY_PREFIX.length(), len
                            - AbstractExportTask.BUILD_PROPERTY_SUFFIX.length());
                }
                if (translators != null) {
                    translators += COMMA + value;
                } else {
                    translators = value;
                }
            }
        }
        return translators;
    }

    /**
     * An existing output file fails the build instead of being overwritten. A missing file name is
     * only a warning, since output then goes to System.out.
     */
    protected void checkOutputFile() {
        if (getFile() == null) {
            log(Messages.OUTPUT_FILE_NOT_SPECIFIED, Project.MSG_WARN);
        } else {
            // if the file specified already exists
            File f = new File(getFile());
            if (f.exists()) {
                throw new BuildException(NLS.bind(Messages.OUTPUT_FILE_EXISTS, getFile()));
            }
        }
    }

    // the DOM document is transformed to a String. The String is then either written
    // to a file or simply to System.out depending on the user's selection.
    protected void printDocument() {
        // The whole document is serialized in memory first, so a transform error fails before the
        // output file is created.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
        Result result = new StreamResult(outputStream);
        try {
            transform(result, document);
            String s = outputStream.toString(UTF_8);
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
            // Any failure, including I/O, reaches Ant as a BuildException wrapping the cause.
            throw new BuildException(e);
        }
    }

    /**
     * Transforms the given document into the given result, with indented
     * output.
     * 
     * @param result
     *            the result of a transform from Xml DOM
     * @param document
     *            the start of the XML hierarchy
     * @throws TransformerConfigurationException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     */
    private static void transform(Result result, Document document)
            throws TransformerConfigurationException, TransformerFactoryConfigurationError,
            TransformerException {
        Source source = new DOMSource(document);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();

        // TODO I don't think this belongs here - move to common jar?
        transformer.setOutputProperty(OutputKeys.INDENT, YES);
        // This is a Xalan-specific, namespace-qualified key. With INDENT set to yes, nested
        // elements are indented by 3 spaces.
        transformer.setOutputProperty(INDENT_AMOUNT, INDENT_AMOUNT_VALUE);

        transformer.transform(source, result);
    }

    /**
     * This is null until createDocument has run.
     */
    protected Document getDocument() {
        return document;
    }

    /**
     * Add variables for the given translator.
     * 
     * @param translator the translator for which to add variables.
     * @param document 
     * @param element
     * @param namespace
     */
    protected void addVariables(ITranslator translator, Document document, Element element,
            String namespace) {
        // add variables
        List<IVariable> variableSet = translator.getVariables();
        // A null or empty list adds no variable elements.
        if (variableSet == null || variableSet.size() <= 0) {
            return;
        }

        // size
        IVariable[] variables = new IVariable[variableSet.size()];
        // populate then sort
        variableSet.toArray(variables);
        // Variables are sorted by name for a stable output order, as language definitions are.
        Arrays.sort(variables, 0, variables.length,
                new Comparator<IVariable>() {
                    public int compare(final IVariable v0, final IVariable v1) {
                        return v0.getName().compareTo(
                                v1.getName());
                    }
                });
        for (IVariable variable : variables) {
            // Elements come from the document and namespace passed in, not from this task's
            // fields.
            Element e = document.createElementNS(namespace, VARIABLE);
            e.setPrefix(LD_PREFIX);
            e.setAttribute(NAME_ATTR, variable.getName());
            // The type is written as its decimal integer, so 2 becomes "2".
            e.setAttribute(TYPE_ATTR, Integer.toString(variable.getType()));
            e.setAttribute(VALUE_ATTR, variable.getValue());
            element.appendChild(e);
        }
    }
}
