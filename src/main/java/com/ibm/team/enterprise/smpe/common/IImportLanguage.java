package com.ibm.team.enterprise.smpe.common;

import java.io.File;
import java.util.List;

/**
 * Parses a single language import XML file and creates a list of one or more
 * system language descriptions.
 * 
 */
public interface IImportLanguage {

	/**
	 * Initialize the class and parse the input file.
	 * 
	 * @param path Input path.
	 * @throws PackagingException 
	 */
	public void parseFile(File path) throws PackagingException;

	/**
	 * Returns a list of imported languages.
	 */
	public List<IImportedLanguage> getImports();

}
