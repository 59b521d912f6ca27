package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStep;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetCache;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.NewBuilderLanguageWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A page of NewBuilderLanguageWizard that holds one IImporterStep of defaults and its own
 * DatasetCache.
 */
public interface ILanguageWizardPage extends IWizardPage {
    
    	IImporterStep getOurDefaults();
    	
		/**
		 * @return Wizard containing the page
		 */
		NewBuilderLanguageWizard getOurWizard();

		/**
		 * @return Project handle of this wizard.
		 */
		IProject getProjectHandle();

		/**
		 * Reset the tables in the page
		 */
		void reset();

		/**
		 * Clear the options tables if necessary
		 * @param usingSourceDefaults 
		 */
		void resetOptions(boolean usingSourceDefaults);
		
		/**
		 * get the default data for the wizard for the step
		 * @return
		 */
		IImporterStep getDefaults();
		
		/**
		 * Set the defaults for the page
		 * @param defaults
		 */
		void setDefaults(IImporterStep defaults);
		
		/**
		 * Set the error indicator for a section
		 * @param deco			ControlDecoration
		 * @param message		Message for the error indicator
		 */
		void setItemMessage(ControlDecoration deco, String message);
		
		/**
		 * Set the error indicator for a section
		 * @param deco			ControlDecoration
		 * @param message		Message for the error indicator
		 * @param showDecoration
		 */
		void setItemMessage(ControlDecoration deco, String message, boolean showDecoration);
		
		/**
		 * Validate the page
		 */
		boolean validate();
		
		void setCache(DatasetCache cache);
		
		DatasetCache getCache();
		
		/**
		 * Indicates whether the defaults built into the plugin were used
		 * @param used
		 */
		void setUsedBuiltinDefaults(boolean used);
		
		/**
		 * Reports the flag last passed to setUsedBuiltinDefaults.
		 */
		boolean usedBuiltinDefaults();
}
