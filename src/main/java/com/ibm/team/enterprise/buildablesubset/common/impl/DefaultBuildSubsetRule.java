/*
 * Describes a default build subset rule in terms of an optional component, language definition and
 * file name pattern, plus display names for the first two. isValid accepts a rule only when at
 * least one of the three identifiers is set. The display names are read only by
 * getCriteriaSummary. toString joins the identifiers into a compact string, while
 * getCriteriaSummary builds three localized lines for display.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IDefaultBuildSubsetRule;
import com.ibm.team.enterprise.internal.buildablesubset.common.helper.Messages;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;

public class DefaultBuildSubsetRule implements IDefaultBuildSubsetRule {

    private IComponentHandle componentHandle;
    private String componentName;
    private UUID languageDefinitionId;
    private String languageDefinitionName;
    private String namePattern;

    /**
     * Does this rule have at least one of component, language definition or pattern defined
     */
    public boolean isValid() {
        // Display names are not considered here, so a rule with only componentName set is still
        // invalid.
        if(componentHandle == null && languageDefinitionId == null && namePattern == null){
            return false;
        }
        return true;
    }

    public IComponentHandle getComponentHandle() {
        return componentHandle;
    }

    public void setComponentHandle(IComponentHandle componentHandle) {
        this.componentHandle = componentHandle;
    }

    public UUID getLanguageDefinitionId() {
        return languageDefinitionId;
    }

    public void setLanguageDefinitionId(UUID languageDefinitionId) {
        this.languageDefinitionId = languageDefinitionId;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String namePattern) {
        this.namePattern = namePattern;
    }

    public void setComponentName(String name){
        this.componentName = name;
    }

    public void setLanguageDefinitionName(String languageDefinitionName) {
        this.languageDefinitionName = languageDefinitionName;
    }

    public String toString(){
        StringBuffer buffer = new StringBuffer();
        // Each set field adds a segment that starts with an underscore, so a rule with only the
        // pattern "*.cbl" gives "_namePattern=*.cbl". A rule with nothing set gives an empty
        // string.
        if(componentHandle != null)
            buffer.append("_component=" + componentHandle.getItemId());
        if(languageDefinitionId != null)
            buffer.append("_languagedefinition=" + languageDefinitionId);
        if(namePattern != null)
            buffer.append("_namePattern=" + namePattern);
        return buffer.toString();
    }

    public String getCriteriaSummary(){
        // Each value falls back in order: display name, then the UUID value of the handle or ID,
        // then the localized no-value text. The pattern has no UUID step, so it goes straight to
        // the no-value text.
        String compName = (componentName == null)? (componentHandle == null ? Messages.getCommonString("DefaultBuildSubsetRule_No_Value_Specified"):componentHandle.getItemId().getUuidValue()) : componentName;
                String langdefName = (languageDefinitionName == null)? (languageDefinitionId == null ? Messages.getCommonString("DefaultBuildSubsetRule_No_Value_Specified"):languageDefinitionId.getUuidValue()) : languageDefinitionName;
                        String namePatternText = (namePattern == null)? Messages.getCommonString("DefaultBuildSubsetRule_No_Value_Specified"):namePattern;

                        StringBuffer buffer = new StringBuffer();
                        // Each line is a localized label, a space, the value and a newline, so the
                        // summary always ends with a newline.
                        buffer.append(Messages.getCommonString("DefaultBuildSubsetRule_COMPONENT_NAME")).append(" ").append(compName).append("\n");
                        buffer.append(Messages.getCommonString("DefaultBuildSubsetRule_LANGUAGE_DEFINITION_ID")).append(" ").append(langdefName).append("\n");
                        buffer.append(Messages.getCommonString("DefaultBuildSubsetRule_NAME_PATTERN")).append(" ").append(namePatternText).append("\n");
                        return buffer.toString();
    }
}
