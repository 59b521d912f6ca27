/*
 * Builds an Ant build-script DOM that recreates system definition objects read through
 * AbstractInitTask, then serializes it. createDocument must run first: it makes the project root,
 * an ld:init call and the translators, langdefs and all targets, and keeps those targets in fields
 * that the later add methods append to. Subclasses supply the namespace, platform targets, default
 * target list, translator tasks and language extension elements. addLanguageDefinitions turns each
 * language definition into an ld:langdef element carrying translator names, conditions, step
 * names, scoped properties, scanners and dependency types. printDocument writes the indented XML
 * to the file or to standard output, and checkOutputFile refuses a file that already exists.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionDetailsEnumeration;
import com.ibm.team.enterprise.systemdefinition.common.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.LanguageExtensionDetails;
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
import java.util.Map;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractExportTask extends Task {

	/** Constants for sysdef XML */
	private static final String VARIABLE = "variable";
	private static final String HFSOUTPUT = "hfsOutput";
	private static final String TYPE_ATTR = "type";
	private static final String VALUE_ATTR = "value";
	private static final String CONDITION_ATTR = "condition";
	private static final String PATH_ATTR = "path";
	private static final String DEPLOYTYPE_ATTR = "deployType";
	private static final String FULL_BUILD = "full build";
	private static final String SCANNER = "scanner";
	/**
	 * Together with BUILD_PROPERTY_PREFIX, marks a translator entry value written as a build
	 * property reference, which getTranslatorsString unwraps to the bare property name.
	 */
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
	 * Ant property references written verbatim into the ld:init element, so connection details are
	 * resolved when the exported script runs rather than stored in the output.
	 */
	private static final String PROJECT_AREA_PROPERTY = "${projectArea}";
	private static final String PROJECT_AREA = "projectArea"; 
	private static final String PASSWORD_PROPERTY = "${password}";
	private static final String PASSWORD = "password";  
	private static final String USER_ID_PROPERTY = "${userId}";
	private static final String USER_ID = "userId";  
	private static final String REPOSITORY_ADDRESS_PROPERTY = "${repositoryAddress}";
	private static final String REPOSITORY_ADDRESS = "repositoryAddress";
	private static final String INIT = "init";
	private static final String EXPORTED_DESCRIPTION = "Exported";
	private static final String XMLNS_ATTR = "xmlns:";
	private static final String XMLNS_LD = "xmlns:ld";
	private static final String XML_NS = "http://www.w3.org/2000/xmlns/";
	private static final String ALL = "all";
	private static final String DEFAULT = "default";
	private static final String EXPORTED = "exported";
	private static final String TARGET_TAG = "target";
	private static final String DESCRIPTION_ATTR = "description";
	private static final String NAME_ATTR =  "name";
	private static final String PROJECT_TAG = "project";
	private static final String LD_PREFIX =  "ld";
	private static final String UTF_8 =  "UTF-8";
	private static final String YES =  "yes";
	/**
	 * Xalan-specific output property key; transform sets it so nested elements are indented by
	 * three spaces.
	 */
	private static final String INDENT_AMOUNT =  "{http://xml.apache.org/xalan}indent-amount";
	private static final String THREE =  "3";
	private static final String DEFAULT_SCANNER_ATTR =  "defaultScanner";
	private static final String DEPENDENCY_TYPE =  "dependencytype";
	private static final String SCOPED_PROPERTY = "scopedProperty";
    protected static final String NON_IMPACTING_ATTR = "nonImpacting";
    protected static final String CALCULATE_IMPACTS_ATTR = "calculateImpacts";
    protected static final String CONSOLIDATE_LOGS_ATTR = "consolidateLogs";

	private static final String COMMA = ","; 
	private static final String ZERO_LENGTH_STRING = ""; 

	/**
	 * Initial capacity of the in-memory buffer that printDocument serializes into before writing;
	 * the buffer grows past it if needed.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	
	/** map of supported language extension tasks */
	final protected Map<String, ILanguageExtensionDetailsEnumeration.LanguageExtensionTask> languageExtensionDetailsMap = LanguageExtensionDetails.getTaskMap();

	/** Attributes */
	private Element translatorsTarget;
	/**
	 * Target elements created by createDocument; they stay null until it runs, so the add methods
	 * depend on that call coming first.
	 */
	private Element langdefsTarget;
	private Element allTarget;
	private Document document;
	/**
	 * Output path; when null, printDocument writes to standard output and checkOutputFile only
	 * logs a warning.
	 */
	private String file;
	/**
	 * Chooses the source of language definitions: all of them when true, otherwise only those in
	 * the current project area.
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
	 * Builds the skeleton script and stores it in the document field, replacing any earlier one,
	 * so it must be called before any method that creates elements or appends to the targets.
	 */
	protected void createDocument() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// Namespace awareness is needed because the ld-prefixed elements are made with
		// createElementNS and the xmlns:ld declaration is added as a namespace attribute.
		documentBuilderFactory.setNamespaceAware(true);
		document = documentBuilderFactory.newDocumentBuilder().newDocument();

		Element projectElement = document.createElement(PROJECT_TAG);
		projectElement.setAttribute(NAME_ATTR, EXPORTED);
		projectElement.setAttribute(DEFAULT, ALL);

		// Declares the ld prefix on the root, bound to the subclass namespace, so ld:init,
		// ld:langdef and similar elements serialize with that prefix.
		Attr attr = document.createAttributeNS(XML_NS, XMLNS_LD);
		attr.setValue(getNamespace());
		projectElement.setAttributeNode(attr);

		document.appendChild(projectElement);

		Element descriptionElement = document
				.createElement(DESCRIPTION_ATTR);
		descriptionElement.setTextContent(EXPORTED_DESCRIPTION);
		projectElement.appendChild(descriptionElement);

		Element initTask = document.createElementNS(getNamespace(), INIT);
		initTask.setPrefix("ld");
		
		initTask.setAttribute(REPOSITORY_ADDRESS, REPOSITORY_ADDRESS_PROPERTY);
		initTask.setAttribute(USER_ID, USER_ID_PROPERTY);
		initTask.setAttribute(PASSWORD, PASSWORD_PROPERTY);
		initTask.setAttribute(PROJECT_AREA, PROJECT_AREA_PROPERTY);

		projectElement.appendChild(initTask);
		
		// Subclass targets go after ld:init and before the translators, langdefs and all targets,
		// which fixes their order in the output.
		addPlatformDependentTargets(projectElement);

		translatorsTarget = getTargetElement();
		translatorsTarget.setAttribute(NAME_ATTR, TRANSLATORS);
		translatorsTarget.setAttribute(DESCRIPTION_ATTR, Messages.CREATE_TRANSLATORS_DESCRIPTION);
		projectElement.appendChild(translatorsTarget);

		langdefsTarget = getTargetElement();
		langdefsTarget.setAttribute(NAME_ATTR, LANGDEFS);
		langdefsTarget.setAttribute(DESCRIPTION_ATTR, Messages.CREATE_LANG_DEFS_DESCRIPTION);
		projectElement.appendChild(langdefsTarget);

		allTarget = getTargetElement();
		allTarget.setAttribute(NAME_ATTR, ALL);  
		// The all target depends on whatever comma list the subclass returns, making it the entry
		// point named by the root's default attribute.
		allTarget.setAttribute(DEPENDS_ATTR, getDefaultTargets());
		allTarget.setAttribute(DESCRIPTION_ATTR, FULL_BUILD);
		projectElement.appendChild(allTarget);
	}
	
	protected Element getTranslatorsTarget() {
		return translatorsTarget;
	}
	
	protected abstract void addPlatformDependentTargets(Element allTarget);
	
	protected abstract String getDefaultTargets();
	
	protected abstract String getNamespace();
	
	/**
	 * Creates an unattached target element in the current document; the caller names it and
	 * appends it.
	 */
	protected Element getTargetElement() {
		return document.createElement(TARGET_TAG);
	}
	
	protected abstract void addTranslators() throws IllegalArgumentException, TeamRepositoryException;

	/**
	 * Appends one ld:langdef element per language definition to the langdefs target; a null or
	 * empty set leaves the target empty.
	 */
	protected void addLanguageDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		Set<ILanguageDefinition> languageDefinitionSet;
		
		if (isGlobal()) {
			languageDefinitionSet = AbstractInitTask.getInstance().getLanguageDefinitions();
		} else {
			languageDefinitionSet = AbstractInitTask.getInstance().getLanguageDefinitionsInThisProjectArea();
		}
		
		if (languageDefinitionSet != null && languageDefinitionSet.size() > 0) {
			ILanguageDefinition [] languageDefinitions = new ILanguageDefinition [languageDefinitionSet.size()];
			languageDefinitionSet.toArray(languageDefinitions);
			
			// Sorting by name makes the output order stable no matter how the set iterates.
			Arrays.sort(languageDefinitions, 0, languageDefinitions.length, new Comparator<ILanguageDefinition> () {
				public int compare(ILanguageDefinition ld0, ILanguageDefinition ld1) { return ld0.getName().compareTo(ld1.getName()); }
			});

			for (ILanguageDefinition langdef : languageDefinitions) {
				log(NLS.bind(Messages.LANG_DEF_FOUND, langdef.getName()), Project.MSG_INFO);

				langdefsTarget.appendChild(getLangDefTask(langdef));
			}
		}
	}
	
	protected abstract Element getTranslatorTask(ITranslator translator) throws IllegalArgumentException, TeamRepositoryException;

	/**
	 * Maps a language definition onto an ld:langdef element; optional text attributes are written
	 * only when non-empty, and name is always written.
	 */
	private Element getLangDefTask(ILanguageDefinition langdef) throws IllegalArgumentException, TeamRepositoryException {
		/**
		 * <ld:langdef description="" languageCode="" name=""
		 * translators="">
		 */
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

		// translators
		String translators = getTranslatorsString(langdef.getTranslators());
		// A null result means there were no translator entries, so the attribute is left off
		// rather than written empty.
		if (translators != null) {
			element.setAttribute(TRANSLATORS, translators);
		}

		// conditions
		String conditions = getTranslatorsConditionString(langdef
				.getTranslators());
		if (conditions != null) {
			element.setAttribute(CONDITIONS, conditions);
		}
		
		// Step names for the translators
		String stepName = getTranslatorsStepNamesString(langdef
				.getTranslators());
		if (stepName != null) {
			element.setAttribute(STEPNAMES, stepName);
		}

		// Scoped properties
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

		 // defaultScanner is always written as false, and the scanners that do apply are listed
		 // below as child elements.
		 element.setAttribute(DEFAULT_SCANNER_ATTR, Boolean.FALSE.toString());

		// scanners
		List<String> scanners = langdef.getSourceCodeDataScanners();

		if (scanners != null) {
			// Each scanner name becomes its own ld:scanner child, in list order.
			for (String scanner : scanners) {
				Element scannerElement = document.createElementNS(
						getNamespace(), SCANNER);
				scannerElement.setPrefix(LD_PREFIX);
				scannerElement.setAttribute(NAME_ATTR, scanner);
				element.appendChild(scannerElement);
			}
		}

		// dependency types
		List<IDependencyType> dependencyTypes = langdef.getDependencyTypes();
		// With defaultDependencyTypes null, the check below takes the else branch, so
		// useDefaultDependencyTypes ends false and every dependency type is written out.
		List<String> defaultDependencyTypes = null;

		boolean useDefaultDependencyTypes = true;
		if (dependencyTypes != null && defaultDependencyTypes != null
				&& dependencyTypes.size() == defaultDependencyTypes.size()) {
			for (IDependencyType type : dependencyTypes) {
				if (!defaultDependencyTypes.contains(type.getName())
						|| type.getLevel() != 0) {
					useDefaultDependencyTypes = false;
					break;
				}
			}
		} else {
			useDefaultDependencyTypes = false;
		}

		if (!useDefaultDependencyTypes) {
			for (IDependencyType type : dependencyTypes) {
				Element depTypeElement = document.createElementNS(
						getNamespace(), DEPENDENCY_TYPE);
				depTypeElement.setPrefix(LD_PREFIX);
				depTypeElement.setAttribute(NAME_ATTR, type.getName());

				String depTypeTranslators = null;

				// The level decides the translators attribute: level 1 writes an empty value,
				// level 2 writes the comma list of that type's translator names, and any other
				// level writes no attribute.
				switch (type.getLevel()) {
				case 1:
					depTypeTranslators = "";
					break;
				case 2:
					depTypeTranslators = getTranslatorsString(type
							.getTranslators());
					break;
				default:
					break;
				}

				if (depTypeTranslators != null) {
					depTypeElement.setAttribute(TRANSLATORS,
							depTypeTranslators);
				}

				element.appendChild(depTypeElement);
			}
		}

		/** add language extension */
		for (int i = 0; i < langdef.getLanguageExtensionMap().size(); i++) {
			Element languageExtensionElement = addLanguageExtension(document, langdef);
			if (languageExtensionElement != null) {
				element.appendChild(languageExtensionElement);
			}
		}

		return element;
	}

	/**
	 * Appends one ld:scopedProperty child per property, sorted by name, with name and value always
	 * set and condition only when non-empty.
	 */
	protected void addScopedProperties(ILanguageDefinition langDef,
			Document document, Element element) {
		// Add any scoped properties to the XML
		List<IScopedProperty> props = langDef.getScopedProperties();
		if (props != null && !props.isEmpty()) {
			IScopedProperty[] properties = new IScopedProperty[props.size()];
			props.toArray(properties);

			Arrays.sort(properties, 0, properties.length,
					new Comparator<IScopedProperty>() {
						public int compare(IScopedProperty v0, IScopedProperty v1) {
							return (v0.getName().compareTo(v1.getName()));
						}
					});

			for (IScopedProperty property : properties) {
				Element e = document.createElementNS(getNamespace(),
						SCOPED_PROPERTY);
				e.setPrefix(LD_PREFIX);

				e.setAttribute(NAME_ATTR, property.getName());
				e.setAttribute(VALUE_ATTR, property.getValue());

				if (property.getCondition() != null
						&& !property.getCondition().isEmpty()) {
					e.setAttribute(CONDITION_ATTR, property.getCondition());
				}

				element.appendChild(e);
			}
		}
	}

	/**
	 * Returns a comma list with one slot per entry, using an empty slot where an entry has no
	 * condition. For example, conditions null, "c1", "" give "", then ",c1", then ",c1,". The
	 * result is null when no entry has a condition.
	 */
	private String getTranslatorsConditionString(List<ITranslatorEntry> entries)
			throws TeamRepositoryException {
		String translators = null;
		boolean conditionFound = false;

		for (ITranslatorEntry entry : entries) {
			String value = ZERO_LENGTH_STRING;

			// Equivalent to !isEmpty(); a null or empty condition leaves the slot as an empty
			// string.
			if (entry.getCondition() != null && entry.getCondition().isEmpty() == false) {
				conditionFound = true;
				value = entry.getCondition();
			}

			if (translators != null) {
				translators += COMMA + value;
			} else {
				translators = value;
			}
		}

		if (conditionFound) {
			return translators;
		} else {
			return null;
		}
	}
	
	/**
	 * Works like getTranslatorsConditionString but on step names: empty slots keep positions
	 * aligned, and the result is null when no entry has a step name. The conditionFound flag here
	 * tracks step names.
	 */
	private String getTranslatorsStepNamesString(List<ITranslatorEntry> entries)
			throws TeamRepositoryException {
		String translators = null;
		boolean conditionFound = false;

		for (ITranslatorEntry entry : entries) {
			String value = ZERO_LENGTH_STRING;

			if (entry.getStepName() != null && entry.getStepName().isEmpty() == false) {
				conditionFound = true;
				value = entry.getStepName();
			}

			if (translators != null) {
				translators += COMMA + value;
			} else {
				translators = value;
			}
		}

		if (conditionFound) {
			return translators;
		} else {
			return null;
		}
	}


	/**
	 * Builds the comma list of translator names for a list of entries; an empty list returns null.
	 */
	private String getTranslatorsString(List<ITranslatorEntry> entries)
			throws TeamRepositoryException {
		String translators = null;

		for (ITranslatorEntry entry : entries) {
			String value = entry.getValue();
			// Entries of the translator kind hold a UUID, which is resolved to a name by scanning
			// all translators known to AbstractInitTask.
			if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(entry.getKind())) {
				// this is a translator

				ITranslator translator = null;
				Set<ITranslator> trs = AbstractInitTask.getInstance().getTranslators();

				for (ITranslator tr : trs) {
					if (value.equals(tr.getUuid())) {
						translator = tr;
						break;
					}
				}

				// An unmatched UUID adds nothing, so that entry drops out of the list.
				if (translator != null) {
					String name = translator.getName();

					// found translator by id
					if (translators != null) {
						translators += COMMA + name;
					} else {
						translators = name;
					}
				}
			} else {
				// value may be property reference ${...}

				if (value.startsWith(BUILD_PROPERTY_PREFIX) && value.endsWith(BUILD_PROPERTY_SUFFIX)) {
					int len = value.length();
					value = value.substring(BUILD_PROPERTY_PREFIX.length(), len - BUILD_PROPERTY_SUFFIX.length());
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
	 * Call before writing: a missing path only warns, because output then goes to standard output,
	 * while an existing file stops the build with a BuildException.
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
	 * Serializes the current document; any failure, including I/O, is rethrown as a
	 * BuildException.
	 */
	protected void printDocument() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
				DEFAULT_BUFFER_SIZE);
		Result result = new StreamResult(outputStream);

		try {
			transform(result, this.document);
			// The buffer is decoded as UTF-8 here and encoded back to UTF-8 below, on both the
			// file path and the standard output path.
			String s = outputStream.toString(UTF_8);
			// Puts a line break after the XML declaration, which the transformer does not separate
			// from the root element here.
			s = s.replaceFirst("\\?\\>", "?>\n"); //$NON-NLS-1$ //$NON-NLS-2$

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
	 * Uses a default JAXP identity transformer with indentation switched on; the indent amount key
	 * only takes effect on a Xalan-based transformer.
	 */
	private static void transform(Result result, Document document)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException {
		Source source = new DOMSource(document);
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, YES);
		transformer.setOutputProperty(INDENT_AMOUNT, THREE);
		transformer.transform(source, result);
	}

	protected Document getDocument() {
		return document;
	}

	/**
	 * Appends one ld:variable child per translator variable, sorted by name; the numeric type is
	 * written as its decimal string.
	 */
	protected void addVariables(ITranslator translator, Document document, Element element, String namespace) {
		List<IVariable> variableSet = translator.getVariables();
		if (variableSet != null && variableSet.size() > 0) {
			IVariable [] variables = new IVariable [variableSet.size()];
			variableSet.toArray(variables);
			
			Arrays.sort(variables, 0, variables.length, new Comparator<IVariable> () {
				public int compare(IVariable v0, IVariable v1) { return v0.getName().compareTo(v1.getName()); }
			});
			for(IVariable variable : variables) {
				Element e = document.createElementNS(namespace, VARIABLE);
				e.setPrefix(LD_PREFIX); 
				e.setAttribute(NAME_ATTR, variable.getName());
				e.setAttribute(TYPE_ATTR, Integer.toString(variable.getType())); 
				e.setAttribute(VALUE_ATTR, variable.getValue());

				element.appendChild(e);
			}
		}
	}

	/**
	 * Appends one ld:hfsOutput child per output in list order, not sorted, with path, condition
	 * and deployType each set from the output.
	 */
	protected void addHFSOutputs(ITranslator translator, Document document, Element element, String namespace) {
		List<IHFSOutput> outputSet = translator.getHFSOutputs();
		if (outputSet != null && outputSet.size() > 0) {


			for(IHFSOutput output : outputSet) {
				Element e = document.createElementNS(namespace, HFSOUTPUT);
				e.setPrefix(LD_PREFIX);

				e.setAttribute(PATH_ATTR, output.getPath());
				e.setAttribute(CONDITION_ATTR, output.getCondition());
				e.setAttribute(DEPLOYTYPE_ATTR, output.getDeployType());

				element.appendChild(e);
			}
		}
	}
	protected abstract Element addLanguageExtension(Document document, ILanguageDefinition langdef) throws TeamRepositoryException;

	/**
	 * Declares another namespace prefix on the first project element, so createDocument must have
	 * run for that element to exist.
	 */
	protected void addXmlNsToProject(Document doc, String prefix, String nameSpace) {
		NodeList nList = doc.getElementsByTagName(PROJECT_TAG);
		Node nNode = nList.item(0);
		Element projectElement = (Element) nNode;
		Attr attr = doc.createAttributeNS(XML_NS, XMLNS_ATTR + prefix);
		attr.setValue(nameSpace);
		projectElement.setAttributeNode(attr);
	}
	
	/**
	 * Loads the named class by reflection, creates it with its no-argument constructor, and calls
	 * the named public method with the given parameter types and arguments, casting the result to
	 * Element. A null return passes through unchanged.
	 */
	protected Element invokeExportTask(String exportTaskClassName, String getTaskDefinitionMethod, Class<?>[] parameterType, Object[] parameterList) throws TeamRepositoryException {
		Element languageExtensionElement = null;
		
		/**
		 * invoke the export task that will build the XML for the language extension
		 * task in the build template
		 */
		try {
			Class<?> clsExportTask = Class.forName(exportTaskClassName);
			Object excuteExportTask = clsExportTask.newInstance();
			Method method = excuteExportTask.getClass().getMethod(getTaskDefinitionMethod, parameterType);
			languageExtensionElement = (Element) method.invoke(excuteExportTask, parameterList);
		} catch (ClassNotFoundException cnfe) {
			// A missing class is reported with its name, while other reflection failures become
			// TeamRepositoryException with the bound message.
			throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_CLASS_NOT_FOUND, exportTaskClassName));
		} catch (InvocationTargetException ex) {
			// The wrapped cause holds the real error thrown by the extension method, so its
			// message is reported instead of the wrapper's.
			Throwable cause = ex.getCause(); 
			throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_TASK_FAILED, cause.getMessage()));
		} catch (Exception ex) {
			throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_TASK_FAILED, ex));
		} 
		return languageExtensionElement;
	}
}
