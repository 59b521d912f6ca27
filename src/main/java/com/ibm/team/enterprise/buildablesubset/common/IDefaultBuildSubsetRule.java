package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * A Default Build Subset Rule is a Subset Rule whose match criteria is stored as a
 * file name pattern, a Component, and a Language Definition.
 * 
 */
public interface IDefaultBuildSubsetRule extends IBuildSubsetRule {

    /**
     * ID is the fully qualified interface name, so renaming or moving the interface changes it.
     */
    public final static String ID = IDefaultBuildSubsetRule.class.getName();

    public IComponentHandle getComponentHandle();

    /**
     * Get the language definition id for this DefaultBuildSubsetRule
     */
    public UUID getLanguageDefinitionId();

    /**
     * Get the name pattern for this DefaultBuildSubsetRule
     */
    public String getNamePattern();

    public void setComponentHandle(IComponentHandle componentHandle);
    public void setLanguageDefinitionId(UUID languageDefinitionId);

    public void setNamePattern(String namePattern);
    /**
     * These setters take plain names as Strings, although their parameters are named after the
     * handle and id setters above.
     */
    public void setComponentName(String componentHandle);
    public void setLanguageDefinitionName(String languageDefinitionId);
    

}
