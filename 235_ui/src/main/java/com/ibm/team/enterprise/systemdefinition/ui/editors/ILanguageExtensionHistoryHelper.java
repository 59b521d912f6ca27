/*
 * Defines helpers that append HTML for one history change to a shared StringBuilder, using the
 * delta type, a tag and its new and old values, and that map tags to display labels.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

public interface ILanguageExtensionHistoryHelper {

	public  void generateClientHTMLContent(SystemDefHistoryHelper historyHelper, 
			StringBuilder sb,
			DeltaType deltaType, 
			String tag,
			String value,
			String oldValue) throws TeamRepositoryException;	
	

	/**
	 * Keys are tags; values are their labels.
	 */
	public Map<String,String> getTagsToLabels();	

}
