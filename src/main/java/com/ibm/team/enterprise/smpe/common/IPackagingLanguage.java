package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Language system definition shared by imported languages. It holds identifiers, folder and
 * pattern pairs, type and size, project settings and a list of packaging steps. Folders and
 * patterns each come as a primary and an additional value with separate accessors, so code that
 * reads one must decide whether to read the other. createDocument renders the object as an XML DOM
 * document and can throw TeamRepositoryException, so callers must handle repository failures.
 * createTokenList gives the same data as name and value tokens. The size is an
 * IPackagingVariables.LanguageSize value and the type an Itemtype, both taken from the system
 * definition model, not plain strings. Project name and project properties are held on each
 * language as well as on the metadata root.
 */
public interface IPackagingLanguage {

	/**
	 * Create XML document from object.
	 * 
	 * @return {@code Document} value.
	 */
	public Document createDocument() throws TeamRepositoryException;

	/**
	 * Get token list.
	 * 
	 * @return List of {@code IPackagingToken} values.
	 */
	public List<IPackagingToken> createTokenList();

	/**
	 * Get languageDescription field.
	 * 
	 * @return Language description.
	 */
	public String getLanguageDescription();
	
	/**
	 * Set languageDescription field.
	 * 
	 * @param languageDescription Language description.
	 */
	public void setLanguageDescription(String languageDescription);

	/**
	 * Get languageFolderAdditional field.
	 * 
	 * @return Additional language folder.
	 */
	public String getLanguageFolderAdditional();
	
	/**
	 * Set languageFolderAdditional field.
	 * 
	 * @param languageFolderAdditional Additional language folder.
	 */
	public void setLanguageFolderAdditional(String languageFolderAdditional);
	
	/**
	 * Get languageFolderPrimary field.
	 * 
	 * @return Primary language folder.
	 */
	public String getLanguageFolderPrimary();
	
	/**
	 * Set languageFolderPrimary field.
	 * 
	 * @param languageFolderPrimary Primary language folder.
	 */
	public void setLanguageFolderPrimary(String languageFolderPrimary);
	
	/**
	 * Get languageId field.
	 * 
	 * @return Language identifier.
	 */
	public String getLanguageId();
	
	/**
	 * Set languageId field.
	 * 
	 * @param languageId Language identifier.
	 */
	public void setLanguageId(String languageId);
	
	/**
	 * Get languageName field.
	 * 
	 * @return Language name.
	 */
	public String getLanguageName();
	
	/**
	 * Set languageName field.
	 * 
	 * @param languageName Language name.
	 */
	public void setLanguageName(String languageName);

	/**
	 * Get languagePatternAdditional field.
	 * 
	 * @return Additional language pattern.
	 */
	public String getLanguagePatternAdditional();
	
	/**
	 * Set languagePatternAdditional field.
	 * 
	 * @param languagePatternAdditional Additional language pattern.
	 */
	public void setLanguagePatternAdditional(String languagePatternAdditional);

	/**
	 * Get languagePatternPrimary field.
	 * 
	 * @return Primary language pattern.
	 */
	public String getLanguagePatternPrimary();
	
	/**
	 * Set languagePatternPrimary field.
	 * 
	 * @param languagePatternPrimary Primary language pattern.
	 */
	public void setLanguagePatternPrimary(String languagePatternPrimary);

	/**
	 * Get languagePrefix field.
	 * 
	 * @return Language prefix.
	 */
	public String getLanguagePrefix();
	
	/**
	 * Set languagePrefix field.
	 * 
	 * @param languagePrefix Language prefix.
	 */
	public void setLanguagePrefix(String languagePrefix);
	
	/**
	 * Get languageSize field.
	 * 
	 * @return Language size.
	 */
	public IPackagingVariables.LanguageSize getLanguageSize();
	
	/**
	 * Set languageSize field.
	 * 
	 * @param languageSize Language size.
	 */
	public void setLanguageSize(IPackagingVariables.LanguageSize languageSize);
	
	/**
	 * Get languageType field.
	 * 
	 * @return Language type.
	 */
	public Itemtype getLanguageType();
	
	/**
	 * Set languageType field.
	 * 
	 * @param languageType Language type.
	 */
	public void setLanguageType(Itemtype languageType);

	/**
	 * Get languageZFolderName field.
	 * 
	 * @return Z-folder name.
	 */
	public String getLanguageZFolderName();

	/**
	 * Set languageZFolderName field.
	 * 
	 * @param languageZFolderName Z-folder name.
	 */
	public void setLanguageZFolderName(String languageZFolderName);

	/**
	 * Get project name field.
	 * 
	 * @return Project name.
	 */
	public String getProjectName();
	
	/**
	 * Set project name field.
	 * 
	 * @param projectName Project name.
	 */
	public void setProjectName(String projectName);
	
	/**
	 * Get project properties.
	 * 
	 * @return {@code IPackagingProjectProperties} value.
	 */
	public IPackagingProjectProperties getProjectProperties();
	
	/**
	 * Set project properties.
	 * 
	 * @param projectProperties {@code IPackagingProjectProperties} value.
	 */
	public void setProjectProperties(IPackagingProjectProperties projectProperties);

	/**
	 * Get step list.
	 * 
	 * @return List of {@code IPackagingStep} values.
	 */
	public List<IPackagingStep> getSteps();
	
	/**
	 * Set step list.
	 * 
	 * @param steps List of {@code IPackagingStep} values.
	 */
	public void setSteps(List<IPackagingStep> steps);

}
