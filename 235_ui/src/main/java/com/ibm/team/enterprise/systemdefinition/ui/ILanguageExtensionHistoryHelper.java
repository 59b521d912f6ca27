/*
 * Lets a language extension supply its tag-to-label mappings and append its own HTML for one
 * history delta to a shared StringBuilder, given the tag, value and label.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefHistoryHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

public interface ILanguageExtensionHistoryHelper {
    
    public Map<String, String> getTagsToLabels();
    
    public void generateClientHTMLContent(SystemDefHistoryHelper historyHelper, StringBuilder result, DeltaType deltaType, String qualifiedTag, String valueAsHTMLString, String label) throws TeamRepositoryException;
}
