/*
 * Configures the shared deferred handle content provider for system definitions of type
 * "languagedefinition" on a given repository and platform. The second constructor also forwards a
 * full-resolution flag to the superclass, and the first leaves it unset.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionHandleDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

public class LanguageDefinitionContentProvider extends SystemDefinitionHandleDeferredContentProvider {

    public LanguageDefinitionContentProvider(ITeamRepository repo, ISystemDefinition.Platform platform) {
        super(repo, platform, "languagedefinition");
    }
    
    /**
     * The doFullResolution flag is passed through unchanged, and the superclass decides what it
     * affects.
     */
    public LanguageDefinitionContentProvider(ITeamRepository repo, ISystemDefinition.Platform platform, boolean doFullResolution) {
        super(repo, platform, "languagedefinition", doFullResolution);
    }

}
