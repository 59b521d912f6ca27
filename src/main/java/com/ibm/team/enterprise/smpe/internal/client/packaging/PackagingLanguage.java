/*
 * Holds one language definition for packaging and renders it two ways: createDocument builds a DOM
 * tree for the language's zPackaging XML, and createTokenList builds placeholder tokens such as
 * @LANGUAGE_ID@ and @ATTRIBUTES_LANGUAGE@. Fields are filled through the setters or by copying an
 * IImportedLanguage, while the step list is filled separately through getSteps or setSteps. Both
 * output methods walk the same step list, so each step can add its own XML under the language
 * element or append to the shared attribute builders and token list. Project properties, when
 * present, contribute their own XML elements and tokens.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.nls.Messages;
import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.IPackagingStep;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Language node within the zPackaging.xml file
 * 
 * <pre>
 * {@code
 * <zPackaging xmlns="com.ibm.team.enterprise.smpe.client.packaging.language" 
 *             xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" 
 *             xsi:schemaLocation="com.ibm.team.enterprise.smpe.client.packaging.language zPackaging.language.xsd">
 *    <language
 *        description="IL language description"
 *        folderAdditional="include"
 *        folderPrimary="source"
 *        id="IL"
 *        name="IL Language"
 *        patternAdditional=".*\.h"
 *        patternPrimary=".*\.c"
 *        prefix=""
 *        size="MEDIUM"
 *        type="ILANGUAGE"
 *        zFolderName="PSI.#p.src">
 *        <project name="IL Language">
 *           <property name="password">**********</property>
 *           <property name="productId">MDL</property>
 *           <property name="productName">Model Product</property>
 *           <property name="projectArea">Model Project Area</property>
 *           <property name="repositoryAddress">https://.../ccm</property>
 *           <property name="userId">ibm</property>
 *        </project>
 *        <files>
 *           ...
 *        </files>
 *    </language>
 * </zPackaging>
 * }
 * </pre>
 *
 */
public class PackagingLanguage implements IPackagingLanguage {

	protected String languageDescription;
	protected String languageFolderAdditional;
	protected String languageFolderPrimary;
	protected String languageId;
	protected String languageName;
	protected String languagePatternAdditional;
	protected String languagePatternPrimary;
	protected String languagePrefix;
	/**
	 * Written only when non-null, through its toString value, both as the size attribute in the
	 * document and as the size resource attribute in the tokens.
	 */
	protected IPackagingVariables.LanguageSize languageSize;
	protected Itemtype languageType;
	protected String languageZFolderName;
	protected String projectName;
	/**
	 * May be null, in which case createDocument writes no property elements and createTokenList
	 * adds no property tokens.
	 */
	protected IPackagingProjectProperties projectProperties;
	/**
	 * Starts as an empty list so both output methods can iterate over it even when no steps were
	 * ever added.
	 */
	protected List<IPackagingStep> steps = new ArrayList<IPackagingStep>();

	/**
	 * Leaves every field unset except the empty step list, so the caller fills the rest through
	 * the setters before producing any output.
	 */
	public PackagingLanguage(){
	}
	
	/**
	 * Copies every scalar field from the imported language and stores the project properties
	 * object it returns. The step list stays empty, so steps must be added afterwards to appear in
	 * either output.
	 */
	public PackagingLanguage(IImportedLanguage language) {
		
		setLanguageDescription(language.getLanguageDescription());
		setLanguageFolderAdditional(language.getLanguageFolderAdditional());
		setLanguageFolderPrimary(language.getLanguageFolderPrimary());
		setLanguageId(language.getLanguageId());
		setLanguageName(language.getLanguageName());
		setLanguagePatternAdditional(language.getLanguagePatternAdditional());
		setLanguagePatternPrimary(language.getLanguagePatternPrimary());
		setLanguagePrefix(language.getLanguagePrefix());
		setLanguageSize(language.getLanguageSize());
		setLanguageType(language.getLanguageType());
		setLanguageZFolderName(language.getLanguageZFolderName());
		setProjectName(language.getProjectName());
		setProjectProperties(language.getProjectProperties());
	}

	/**
	 * Create document that represents the zPackaging.xml file
	 * 
	 * @return {@link Document}
	 * @throws TeamRepositoryException
	 */
	@Override
	public Document createDocument() throws TeamRepositoryException {
		// Declared outside the try so the finished tree can be returned after the catch;
		// languageElement is also handed to every step at the end.
		Document document = null;
		Element languageElement = null;
		Element projectElement = null;
		try {
			// Create the document
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder parser = documentFactory.newDocumentBuilder();
			document = parser.newDocument();

			// Add copyright as a comment
			Comment copyright = document.createComment(
					"\n\tLicensed Materials - Property of IBM\n" +
							"\t(c) Copyright IBM Corporation 2014, 2017. All Rights Reserved.\n\n" +
							"\tNote to U.S. Government Users Restricted Rights:\n" +
							"\tUse, duplication or disclosure restricted by GSA ADP Schedule\n" +
							"\tContract with IBM Corp.\n");
			// Appended before the root element, so the comment is the document's first node, ahead
			// of zPackaging.
			document.appendChild(copyright);

			// zPackaging element
			Element zPackagingElement = document.createElement("zPackaging");
			// The default namespace is set as a plain attribute rather than through
			// createElementNS, so the DOM elements have no namespace URI and the value is simply
			// written out with the root's other attributes.
			zPackagingElement.setAttribute("xmlns", "com.ibm.team.enterprise.smpe.client.packaging.language");

			// Add XSI namespace
			// http://www.w3.org/2001/XMLSchema-instance
			Attr xmlnsAttr = document.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi");
			xmlnsAttr.setValue("http://www.w3.org/2001/XMLSchema-instance");
			zPackagingElement.setAttributeNode(xmlnsAttr);

			// Add schema location
			Attr xsiAttr = document.createAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
					"xsi:schemaLocation");
			// The value pairs the namespace with the schema file name, separated by a space, which
			// is the form xsi:schemaLocation expects.
			xsiAttr.setValue("com.ibm.team.enterprise.smpe.client.packaging.language zPackaging.language.xsd");
			zPackagingElement.setAttributeNode(xsiAttr);

			// Add to document
			document.appendChild(zPackagingElement);

			// Language element
			languageElement = document.createElement("language");

			// Each string attribute is written only when non-blank, so an empty or null value
			// leaves the attribute out instead of writing an empty one.
			if (Verification.isNonBlank(languageDescription)) {
				languageElement.setAttribute("description", languageDescription);
			}
			if (Verification.isNonBlank(languageFolderAdditional)) {
				languageElement.setAttribute("folderAdditional", languageFolderAdditional);
			}
			if (Verification.isNonBlank(languageFolderPrimary)) {
				languageElement.setAttribute("folderPrimary", languageFolderPrimary);
			}
			if (Verification.isNonBlank(languageId)) {
				languageElement.setAttribute("id", languageId);
			}
			if (Verification.isNonBlank(languageName)) {
				languageElement.setAttribute("name", languageName);
			}
			if (Verification.isNonBlank(languagePatternAdditional)) {
				languageElement.setAttribute("patternAdditional", languagePatternAdditional);
			}
			if (Verification.isNonBlank(languagePatternPrimary)) {
				languageElement.setAttribute("patternPrimary", languagePatternPrimary);
			}
			if (Verification.isNonBlank(languagePrefix)) {
				languageElement.setAttribute("prefix", languagePrefix);
			}
			// Size and type are only null-checked and are written through their toString values.
			if (Verification.isNonNull(languageSize)) {
				languageElement.setAttribute("size", languageSize.toString());
			}
			if (Verification.isNonNull(languageType)) {
				languageElement.setAttribute("type", languageType.toString());
			}
			// Unlike the other string attributes, the folder name is only null-checked, so an
			// empty string is still written as zFolderName="".
			if (Verification.isNonNull(languageZFolderName)) {
				languageElement.setAttribute("zFolderName", languageZFolderName);
			}

			zPackagingElement.appendChild(languageElement);

			// Add project
			projectElement = document.createElement("project");
			// The project element is created whether or not projectName or projectProperties is
			// set.
			projectElement.setAttribute("name", projectName);
			languageElement.appendChild(projectElement);

			// Add project properties
			if (Verification.isNonNull(projectProperties)) {

				// Each property becomes a property element whose name attribute is its key and
				// whose text is its value. It is added only when non-blank, in this fixed order:
				// password, productDescription, productId, productName, projectArea,
				// repositoryAddress, userId.
				if (Verification.isNonBlank(projectProperties.getPassword())) {
					Element propertyElement = document.createElement("property");
					propertyElement.setAttribute("name", "password");
					propertyElement.setTextContent(projectProperties.getPassword());
					projectElement.appendChild(propertyElement);
				}

				if (Verification.isNonBlank(projectProperties.getProductDescription())) {
					Element propertyElement = document.createElement("property");
					propertyElement.setAttribute("name", "productDescription");
					propertyElement.setTextContent(projectProperties.getProductDescription());
					projectElement.appendChild(propertyElement);
				}

				if (Verification.isNonBlank(projectProperties.getProductId())) {
					Element propertyElement = document.createElement("property");
					propertyElement.setAttribute("name", "productId");
					propertyElement.setTextContent(projectProperties.getProductId());
					projectElement.appendChild(propertyElement);
				}

				if (Verification.isNonBlank(projectProperties.getProductName())) {
					Element propertyElement = document.createElement("property");
					propertyElement.setAttribute("name", "productName");
					propertyElement.setTextContent(projectProperties.getProductName());
					projectElement.appendChild(propertyElement);
				}

				if (Verification.isNonBlank(projectProperties.getProjectArea())) {
					Element propertyElement = document.createElement("property");
					propertyElement.setAttribute("name", "projectArea");
					propertyElement.setTextContent(projectProperties.getProjectArea());
					projectElement.appendChild(propertyElement);
				}

				if (Verification.isNonBlank(projectProperties.getRepositoryAddress())) {
					Element propertyElement = document.createElement("property");
					propertyElement.setAttribute("name", "repositoryAddress");
					propertyElement.setTextContent(projectProperties.getRepositoryAddress());
					projectElement.appendChild(propertyElement);
				}

				if (Verification.isNonBlank(projectProperties.getUserId())) {
					Element propertyElement = document.createElement("property");
					propertyElement.setAttribute("name", "userId");
					propertyElement.setTextContent(projectProperties.getUserId());
					projectElement.appendChild(propertyElement);
				}
			}

			// Add steps that have been cached
			for (IPackagingStep step : steps) {
				// Each step appends its own XML under the language element, after the project
				// element, in list order.
				step.createDocumentStep(document, languageElement);
			}
		} catch (ParserConfigurationException e) {
			// A parser setup failure is rethrown as a TeamRepositoryException whose message names
			// the language, with the original exception kept as the cause.
			throw new TeamRepositoryException(
					NLS.bind(Messages.PKG_LANGUAGE_PARSER_EXCEPTION, LogString.valueOf(languageName), new Object[0]),
					e);
		}
		return document;
	}
	
	/**
	 * Create token list
	 */
	@Override
	public final List<IPackagingToken> createTokenList() {
		
		// Tokens are added in this order: anything steps add during the language pass, then
		// @ATTRIBUTES_LANGUAGE@, @LANGUAGE_ID@ and @PROJECT@. Next come the resource-pass step
		// tokens and @ATTRIBUTES_RESOURCE@, then the translator-pass step tokens and
		// @ATTRIBUTES_TRANSLATOR@, and finally the project property tokens.
		List<IPackagingToken> tokens = new ArrayList<IPackagingToken>();
		
		// Language attributes, e.g. defaultpatterns="*.io" description="..." id="IO" name="IO Language"
		boolean firstAttribute = false;
		// The flag means an attribute has already been appended; appendAttribute uses it to put a
		// newline and four tabs before every attribute after the first.
		StringBuilder languageAttributes = new StringBuilder("");
		
		// Default patterns
		if (Verification.isNonBlank(languagePatternPrimary)) {
			
			String patterns = null;
			if (Verification.isNonBlank(languagePatternAdditional)) {
				// Both patterns are joined with a comma into a single defaultpatterns value; e.g.
				// primary .*\.c and additional .*\.h give defaultpatterns=".*\.c,.*\.h". An
				// additional pattern without a primary one is never emitted.
				patterns = new StringBuilder(languagePatternPrimary).append(",").append(languagePatternAdditional).toString();			
			} else {
				patterns = languagePatternPrimary;
			}
			String languageAttribute = String.format(" defaultpatterns=\"%s\"", patterns);
			firstAttribute = appendAttribute(languageAttributes, firstAttribute, languageAttribute);
		}
		
		if (Verification.isNonBlank(languageDescription)) {
			// Replace quotes properly.
			String description = languageDescription.replace("\"", "&quot;");
			// Only the description has its double quotes replaced with &quot;, so a quote inside
			// it cannot end the attribute value early; the other values are inserted as they are.
			String languageAttribute = String.format(" description=\"%s\"", description);
			firstAttribute = appendAttribute(languageAttributes, firstAttribute, languageAttribute);
		}
		
		if (Verification.isNonBlank(languageId)) {
			// With patterns, a description and id IL all set, the builder holds
			// defaultpatterns="…", a newline and four tabs, description="…", then the same
			// separator and id="IL".
			String languageAttribute = String.format(" id=\"%s\"", languageId);
			firstAttribute = appendAttribute(languageAttributes, firstAttribute, languageAttribute);
		}
		
		if (Verification.isNonBlank(languageName)) {
			String languageAttribute = String.format(" name=\"%s\"", languageName);
			firstAttribute = appendAttribute(languageAttributes, firstAttribute, languageAttribute);
		}
	
		// Add Step information
		for (IPackagingStep step : steps) {
			
			// Add language step information
			step.createTokenListStep(this, tokens, languageAttributes, firstAttribute);
		}
		
		// Tokens
		PackagingToken languageAttributesToken = new PackagingToken("@ATTRIBUTES_LANGUAGE@", languageAttributes.toString());
		// The id and project tokens are built straight from the getters with no blank check,
		// unlike the attribute builders, which skip blank values.
		PackagingToken languageIdToken = new PackagingToken("@LANGUAGE_ID@", getLanguageId());
		PackagingToken projectNameToken = new PackagingToken("@PROJECT@", getProjectName());
		tokens.add(languageAttributesToken);
		tokens.add(languageIdToken);
		tokens.add(projectNameToken);
		
		// Resource attributes, e.g. id="IO" type="PL1LANGUAGE" size="MEDIUM"
		firstAttribute = false;
		// Steps receive the builder and a copy of the flag, so their appends never change this
		// method's flag. It is reset here anyway, so the resource builder starts with no leading
		// separator.
		StringBuilder resourceAttributes = new StringBuilder("");
		
		if (Verification.isNonBlank(languageId)) {
			String resourceAttribute = String.format(" id=\"%s\"", languageId);
			firstAttribute = appendAttribute(resourceAttributes, firstAttribute, resourceAttribute);
		}
		
		// Resource attributes hold only id and size here; e.g. id IL and a size whose toString is
		// MEDIUM give id="IL", a newline and four tabs, then size="MEDIUM".
		if (Verification.isNonNull(languageSize)) {
			String resourceAttribute = String.format(" size=\"%s\"", languageSize.toString());
			firstAttribute = appendAttribute(resourceAttributes, firstAttribute, resourceAttribute);
		}

		// Add Step information
		for (IPackagingStep step : steps) {
			
			// Add language step information
			step.createTokenListStepResource(this, tokens, resourceAttributes, firstAttribute);
		}
		
		// Tokens
		PackagingToken resourceAttributesToken = new PackagingToken("@ATTRIBUTES_RESOURCE@", resourceAttributes.toString());
		tokens.add(resourceAttributesToken);
		
		// Translator attributes, e.g. id="PL1"
		firstAttribute = false;
		StringBuilder translatorAttributes = new StringBuilder("");
		
		// Translator attributes start with only the id, e.g. id="IL", and each step then receives
		// the builder to append to it.
		if (Verification.isNonBlank(languageId)) {
			String translatorAttribute = String.format(" id=\"%s\"", languageId);
			firstAttribute = appendAttribute(translatorAttributes, firstAttribute, translatorAttribute);
		}

		// Add Step information
		for (IPackagingStep step : steps) {
			
			// Add language step information
			step.createTokenListStepTranslator(this, tokens, translatorAttributes, firstAttribute);
		}
		
		// Tokens
		PackagingToken translatorAttributesToken = new PackagingToken("@ATTRIBUTES_TRANSLATOR@", translatorAttributes.toString());
		tokens.add(translatorAttributesToken);
		
		// Project properties
		if (projectProperties != null) {
			// Project property tokens go last and are appended to this same list.
			projectProperties.addTokens(tokens);
		}
		
		// Done
		return tokens;
	}

	/**
	 * Appends the trimmed attribute, preceded by a newline and four tabs unless it is the first
	 * one, and always returns true so the caller's next call adds the separator. The trim removes
	 * the leading space each formatted attribute carries, so separators come only from here.
	 */
	protected boolean appendAttribute(StringBuilder attributes, boolean firstAttribute, String attribute) {

		// Separate attributes
		if (firstAttribute) {
			attributes.append("\n\t\t\t\t");
		} else {
			firstAttribute = true;
		}

		attributes.append(attribute.trim());
		
		return firstAttribute;
	}
	
	public final String getLanguageDescription() {
		return languageDescription;
	}

	public final void setLanguageDescription(String languageDescription) {
		this.languageDescription = languageDescription;
	}

	public final String getLanguageFolderAdditional() {
		return languageFolderAdditional;
	}

	public final void setLanguageFolderAdditional(String languageFolderAdditional) {
		this.languageFolderAdditional = languageFolderAdditional;
	}

	public final String getLanguageFolderPrimary() {
		return languageFolderPrimary;
	}

	public final void setLanguageFolderPrimary(String languageFolderPrimary) {
		this.languageFolderPrimary = languageFolderPrimary;
	}

	@Override
	public final String getLanguageId() {
		return languageId;
	}

	public final void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public final String getLanguageName() {
		return languageName;
	}

	public final void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public final String getLanguagePatternAdditional() {
		return languagePatternAdditional;
	}

	public final void setLanguagePatternAdditional(String languagePatternAdditional) {
		this.languagePatternAdditional = languagePatternAdditional;
	}

	public final String getLanguagePatternPrimary() {
		return languagePatternPrimary;
	}

	public final void setLanguagePatternPrimary(String languagePatternPrimary) {
		this.languagePatternPrimary = languagePatternPrimary;
	}

	public final String getLanguagePrefix() {
		return languagePrefix;
	}

	public final void setLanguagePrefix(String languagePrefix) {
		this.languagePrefix = languagePrefix;
	}

	public final IPackagingVariables.LanguageSize getLanguageSize() {
		return languageSize;
	}

	public final void setLanguageSize(IPackagingVariables.LanguageSize languageSize) {
		this.languageSize = languageSize;
	}

	@Override
	public final Itemtype getLanguageType() {
		return languageType;
	}

	public final void setLanguageType(Itemtype languageType) {
		this.languageType = languageType;
	}

	public final String getLanguageZFolderName() {
		return languageZFolderName;
	}

	public final void setLanguageZFolderName(String languageZFolderName) {
		this.languageZFolderName = languageZFolderName;
	}

	public final String getProjectName() {
		return projectName;
	}

	public final void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@Override
	public final IPackagingProjectProperties getProjectProperties() {
		return projectProperties;
	}

	public final void setProjectProperties(IPackagingProjectProperties projectProperties) {
		this.projectProperties = projectProperties;
	}

	/**
	 * Returns the live list, so steps added through it appear in later createDocument and
	 * createTokenList calls.
	 */
	public List<IPackagingStep> getSteps() {
		return steps;
	}

	/**
	 * Replaces the list reference outright; both output methods then iterate whatever list was
	 * passed in.
	 */
	public void setSteps(List<IPackagingStep> steps) {
		this.steps = steps;
	}
}
