/*
 * Configures the shared deferred handle content provider for "searchpath" definitions. It always
 * uses the ibmi platform, so callers supply only the repository.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionHandleDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

public class SearchPathContentProvider extends SystemDefinitionHandleDeferredContentProvider {

    public SearchPathContentProvider(ITeamRepository repo) {
        super(repo, ISystemDefinition.Platform.ibmi, "searchpath");
    }
}
