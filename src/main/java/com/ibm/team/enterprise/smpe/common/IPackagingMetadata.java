package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * The is the packaging project root metadata object.
 * 
 */
public interface IPackagingMetadata {

	/**
	 * Get token list.
	 * 
	 * @return List of {@code IPackagingToken} values.
	 */
	public List<IPackagingToken> createTokenList();
	
	/**
	 * Get language list.
	 * 
	 * @return List of {@code IImportedLanguage} values.
	 */
	public List<IImportedLanguage> getLanguages();
	
	/**
	 * Set language list.
	 * 
	 * @param languages List of {@code IImportedLanguage} values.
	 */
	public void setLanguages(List<IImportedLanguage> languages);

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

}
