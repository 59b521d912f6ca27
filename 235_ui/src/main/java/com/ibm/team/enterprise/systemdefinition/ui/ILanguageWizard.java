package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterBuildOptions;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsTreeNode;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

public interface ILanguageWizard {
    
    	ILanguageWizard newInstance();
    	
    	/**
    	 * Add the default pages.
    	 * @param hasProjectPage 
    	 * @throws Exception 
    	 */
    	void addDefaultPages(boolean hasProjectPage) throws Exception;

    	/**
    	 * Add the language pages.
    	 * 
    	 * @param builderWizard
    	 * @param projectPage
    	 * @param wizardPageNeeded
    	 * @param path
    	 * @param name
    	 * @throws Exception 
    	 */
    	void addPages(Wizard builderWizard, WizardPage projectPage, boolean wizardPageNeeded, String path, String name) throws Exception;
    	
    	public IImporterBuildOptionsTreeNode getBuildOptionsTreeNode(IImporterBuildOptions bo);
    	
    	public IImporterBuildOptionsTreeNode getBuildOptionsTreeNode();

		public BuilderBuildOptionsTreeNode getBuildOptionsTreeNode(boolean buildNodeLabel);
		
		/**
		 * In the shown code this is read only for LanguageWizardItems trace output.
		 */
		String getId();
		
		/**
		 * Key under which LanguageWizardItems registers this wizard. A later service with an equal
		 * key replaces the earlier one in that map.
		 */
		Enumerator getKey();
		
		IImporterLanguage getLangugage();
		
		/**
		 * Get ZFolder Pattern
		 * @return the ZFolder pattern for the language. 
		 */
		String getZFolderPattern();
		
		/**
		 * Takes the same path and name pair that addPages receives.
		 */
		void readDefaults(String path, String name) throws Exception;
		
		void setCache(DatasetCache cache);
		
		DatasetCache getCache();

}
