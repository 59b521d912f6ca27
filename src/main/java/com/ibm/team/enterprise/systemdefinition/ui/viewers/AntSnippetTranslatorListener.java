package com.ibm.team.enterprise.systemdefinition.ui.viewers;

/**
 * Listener for all changes that affect the validity of the Ant script
 * 
 */
public interface AntSnippetTranslatorListener {
	
	/**
	 * The Ant script for the translator has changed. May be invalid now.
	 */
	public void antSnippetChanged();

}
