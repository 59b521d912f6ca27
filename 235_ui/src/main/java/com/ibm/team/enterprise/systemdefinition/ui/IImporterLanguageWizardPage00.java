package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterAllocationSize;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.Enumerator;

/**
 * Implementers must use the exact method names, including the capitalized GetDescription and
 * GetName. setProjectName takes no argument, so the name must come from state the page already
 * holds.
 */
public interface IImporterLanguageWizardPage00 {

	/**
	 * Returns the name of the defaults file. 
	 *
	 * @return the defaults file name for the ZOSCSystemLanguage
	 */
	String getDefaultsFileName();

	/**
	 * Returns the prefix for the defaults file.
	 *
	 * @return the defaults prefix for the z/OS Language
	 */
	String getDefaultsPrefix();

	/**
	 * Returns the description of the type of language.
	 *
	 * @return the description of the type of language.
	 */
	String GetDescription();

	/**
	 * Returns the folder name of the additional defaults file. 
	 *
	 * @return the defaults folder name for the ZOSCSystemLanguage additional defaults
	 */
	String getFolderAdditional();

	/**
	 * Returns the folder name of the primary defaults file. 
	 *
	 * @return the defaults folder name for the ZOSCSystemLanguage primary defaults
	 */
	String getFolderPrimary();

	/**
	 * Returns the id of the type of language.
	 *
	 * @return the id of the type of language.
	 */
	String getId();

	/**
	 * Returns the name of the type of language.
	 *
	 * @return the name of the type of language.
	 */
	String GetName();

	/**
	 * Returns the pattern of the additional defaults file. 
	 *
	 * @return the defaults pattern for the ZOSCSystemLanguage additional defaults
	 */
	String getPatternAdditional();

	/**
	 * Returns the pattern of the primary defaults file. 
	 *
	 * @return the defaults pattern for the ZOSCSystemLanguage primary defaults
	 */
	String getPatternPrimary();
	
	/**
	 * Retrieve the properties for this wizard page.
	 * @return properties
	 */
	IImporterProperties getProperties();
	
	/**
	 * Retrieve the nodes of the build options tree.
	 * @return tree nodes
	 */
	List<IImporterBuildOptionsTreeNode> getOptionsTreeNodes();
	
	/**
	 * Create the pages for this wizard.
	 * @return boolean
	 */
	boolean addPages();
	
	/**
	 * Get the selected project.
	 * @return IProject
	 */
	IProject getProjectHandle();
	
	/**
	 * Get the selected project name.
	 * @return String
	 */
	String getProjectName();

	/**
	 * Return a value indicating the type of sld to create.
	 */
	Enumerator getType();
	
	/**
	 * Return a value indicating defaults.
	 */
	boolean isSetDefaults();
	
	/**
	 * Return a value indicating defaults from file.
	 */
	boolean isSetDefaultsFromFile();
	
	
	/**
	 * Return a value indicating define new.
	 */
	boolean isSetDefineNew();

	/**
	 * Return a value indicating choice.
	 */
	boolean isSetChoice();

    /**
     * Return the allocation size.
     * @return IImporterAllocationSize.AllocationSize
     */
    IImporterAllocationSize.AllocationSize getSize();
    
	/**
	 * Set the properties for this wizard page.
	 */
	void setProperties(IImporterProperties properties);
	
	/**
	 * Set the selected project.
	 */
	void setProject(IProject project);
	
	/**
	 * Set the selected project name.
	 */
	void setProjectName();

	/**
	 * Validates the page.
	 * @return boolean value indicating pass/fail
	 */
	boolean validate();
}
