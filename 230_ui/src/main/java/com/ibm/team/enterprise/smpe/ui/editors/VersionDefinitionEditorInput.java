/*
 * Editor input for the version definition editor that holds the source node and three definitions:
 * the one passed at initialization, an editable one and an original one built from the editable
 * one for comparison. Lookups of debugger, functions and existing version ids and names pass
 * through to the node. The editable and original definitions are set only by
 * initializeEditorInput.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.smpe.ui.domain.VersionDefinitionsNodeEE;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Set;

public class VersionDefinitionEditorInput extends AbstractEditorInput {

    private final VersionDefinitionsNodeEE versionDefinitionsNodeEE;
    private IVersionDefinition versionDefinition;
    private IVersionDefinition originalDefinition;
    private ISystemDefinition initialDefinition;

    public VersionDefinitionEditorInput(ISystemDefinition systemDefinition,
            IProjectAreaHandle projectArea, AbstractEnterpriseExtensionsNode node)
            throws TeamRepositoryException {
        super(systemDefinition, projectArea, node);
        // The node must be a VersionDefinitionsNodeEE, because every lookup below delegates to it.
        this.versionDefinitionsNodeEE = (VersionDefinitionsNodeEE) node;
    }

    public final IDebugger getDebugger() {
        return versionDefinitionsNodeEE.getDebugger();
    }

    @Override
    public final String getEditorId() {
        return "com.ibm.team.enterprise.smpe.ui.editors.versionDefinitionEditor";
    }

    public final ISystemDefinition getInitialDefinition() {
        return initialDefinition;
    }

    public final IVersionDefinition getOriginalDefinition() {
        return originalDefinition;
    }

    public final String[] getPackagingFunctionItems() {
        return versionDefinitionsNodeEE.getPackagingFunctionItems();
    }

    public final List<IFunctionDefinition> getPackagingFunctions() {
        return versionDefinitionsNodeEE.getPackagingFunctions();
    }

    public final Set<String> getPackagingVersionIds() {
        return versionDefinitionsNodeEE.getPackagingVersionIds();
    }

    public final Set<String> getPackagingVersionNames() {
        return versionDefinitionsNodeEE.getPackagingVersionNames();
    }

    /**
     * This method and getVersionDefinition return the same editable definition.
     */
    public final ISystemDefinition getSystemDefinition() {
        return versionDefinition;
    }

    public final IVersionDefinition getVersionDefinition() {
        return versionDefinition;
    }

    /**
     * A null argument starts a new definition in this input's project area. Otherwise the editable
     * definition is built from the given definition's working copy. In both cases the original is
     * then built from the editable one, and the argument itself is kept as the initial definition.
     */
    public final void initializeEditorInput(ISystemDefinition systemDefinition) {
        initialDefinition = systemDefinition;
        if (systemDefinition == null) {
            // new version definition
            fIsNewSystemDefinition = true;
            versionDefinition = PackagingFactory.createVersionDefinition();
            versionDefinition.setProjectArea(getProjectArea());
        }
        else {
            // existing version definition
            fIsNewSystemDefinition = false;
            versionDefinition =
                    PackagingFactory
                            .createVersionDefinition((IVersionDefinition) systemDefinition
                                    .getWorkingCopy());
        }
        originalDefinition =
                PackagingFactory.createVersionDefinition(versionDefinition);
    }

}
