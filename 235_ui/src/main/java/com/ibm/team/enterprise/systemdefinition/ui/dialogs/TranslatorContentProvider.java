package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionHandleDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Configures the shared deferred handle content provider for "translator" definitions on a
 * caller-chosen platform, passing the repository and platform straight to the superclass.
 */
public class TranslatorContentProvider extends SystemDefinitionHandleDeferredContentProvider {

    public TranslatorContentProvider(ITeamRepository repo, ISystemDefinition.Platform platform) {
        super(repo, platform, "translator");
    }
}
