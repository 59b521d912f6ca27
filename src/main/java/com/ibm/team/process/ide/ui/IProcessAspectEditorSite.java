package com.ibm.team.process.ide.ui;

import com.ibm.team.process.common.ModelElement;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Provides additional information beyond the information provided by the form editor page
 * site to a {@link ProcessAspectEditor}.
 * 
 */
public interface IProcessAspectEditorSite {
	/**
	 * Indicates that some property of the aspect related to this editor
	 * has been changed.
	 */
	void propertyChanged(ProcessAspectEditor source, final String propertyName);
	
	/**
	 * @return the preferred toolkit for this editor to use, or <code>null</code> if using a
	 * toolkit is not preferred or possible.
	 */
	FormToolkit getToolkit();
	
	/**
	 * Returns the configuration data for the given id. If no configuration data is found,
	 * <code>null</code> is returned.
	 * 
	 * @param id
	 * @return the configuration data, or <code>null</code>
	 */
	ModelElement getConfigurationData(String id);
	
	/**
	 * Reflows the content
	 */
	void reflow();
}
