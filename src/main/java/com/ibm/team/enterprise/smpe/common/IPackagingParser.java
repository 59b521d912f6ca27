package com.ibm.team.enterprise.smpe.common;

import java.util.List;

/**
 * Parser functions to validate strict section compliance
 * and expand all scripts from the resource metadata.
 * 
 */
public interface IPackagingParser {

	/**
	 * Determine if resource name exists.
	 * 
	 * @param resourceName Resource name.
	 * @return Boolean value specifying if the resource name exists or not.
	 */
	public boolean contains(String resourceName);
	
	/**
	 * Retrieve parser steps.
	 * 
	 * @return List of {@code IPackagingParserStep} objects.
	 */
	public List<IPackagingParserStep> get();

	/**
	 * Parse the resource buffer.
	 * 
	 * @param buffer Resource buffer.
	 */
	public void parse(String buffer);
	
	/**
	 * Parse the resource buffer.
	 * 
	 * @param prefix Script name prefix.
	 * @param buffer Resource buffer.
	 */
	public void parse(String prefix, String buffer);

}
