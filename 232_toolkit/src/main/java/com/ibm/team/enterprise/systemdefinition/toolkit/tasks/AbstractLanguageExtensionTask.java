package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtension;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;

/**
 * This is the base class for applying a language extension to a particular
 * language or language definition depending on the type of Ant task being
 * used.
 */
public abstract class AbstractLanguageExtensionTask extends AbstractSystemDefinitionTask {

    /**
     * This class never assigns these fields; the subclasses are left to set them.
     */
    protected ILanguageExtension languageExtension;
    protected ILanguageExtensionType languageExtensionType;
    
    /**
     * @param languageDef
     * @param languageExtension
     */
    protected abstract void addLanguageExtension(ILanguageDefinition languageDef, 
        ILanguageExtensionType languageExtension);
    
}
