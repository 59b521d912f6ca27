/*
 * Gives the inherited language-definition task its IBMi variant. New definitions come from the
 * IBMi factory. The hooks that would add a default scanner, default dependency types or a language
 * extension do nothing, so the parent's defaults never apply to IBMi.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IBMiSystemDefinitionFactory;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractLangDefTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * See {@link AbstractLangDefTask}.
 */
public class LangDefTask extends AbstractLangDefTask {

    /**
     * Returns an IBMi language definition.
     */
    protected ILanguageDefinition createLanguageDefinition() {
        return IBMiSystemDefinitionFactory.createIBMiLanguageDefinition();
    }

    @Override
    protected void addDefaultScanner(ILanguageDefinition langDef) {
        // no defaults for IBMi
    }

    @Override
    protected void addDefaultDependencyTypes(ILanguageDefinition langDef, ITeamRepository repository) {
        // no defaults for IBMi
    }

    @Override
    public boolean isDefaultScanner() {
        // Reports false, which matches addDefaultScanner adding no scanner.
        return false;
    }

    @Override
    protected void addLanguageExtension(ILanguageDefinition langDef, ILanguageExtensionType languageExtensionType) throws TeamRepositoryException {
        // no defaults for IBMi
    }
}
