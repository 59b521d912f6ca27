package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugMessage;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes an FmidItem definition if it's not being referenced in any Version definition.
 */
public class DeleteFmidItemTask extends AbstractDeleteSystemDefinitionTask {

    private static final String Debug_NoHandles = "There are no Version handle definitions."; //$NON-NLS-1$
    private static final String Debug_NoSysDefs = "There are no Version system definitions."; //$NON-NLS-1$
    private static final String Debug_FullState = "The returned FmidItem is not full state."; //$NON-NLS-1$
    private static final String Debug_ItemInuse = "The FmidItem is referenced in a Version."; //$NON-NLS-1$

    /**
     * Version definitions are fetched once per task instance and reused for every item validated
     * afterward.
     */
    private boolean gotDefinitions = false;
    private List<ISystemDefinition> definitions = new ArrayList<ISystemDefinition>();
    private List<ISystemDefinitionHandle> definitionHandles = new ArrayList<ISystemDefinitionHandle>();


    /**
     * Get the ItemType associated with this Task
     */
    @Override
    protected final IItemType getItemType() {
        return IFmidItemDefinition.ITEM_TYPE;
    }

    /**
     * Validate if this SystemDefinition may be removed from the repository. SystemDefinitions are allowed to be removed
     * from the repository if there is no reference from any VersionDefinition.
     * 
     * @param sysdef
     *            {@link ISystemDefinition} A SystemDefinition that will be an instance of the type defined by this
     *            ItemType.
     * @return boolean true if it may be removed, returns false otherwise.
     * @throws TeamRepositoryException
     *             Exception thrown during processing.
     */
    @Override
    protected final boolean validate(ISystemDefinition sysdef) throws TeamRepositoryException {
        // The method name is computed only when debugging is on.
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;

        String itemName = sysdef.getName();

        // Get all of the system definition handles for the version definitions in this ProjectArea
        if (!gotDefinitions) {
            definitionHandles = client.findSystemDefinitionHandles(IVersionDefinition.ITEM_TYPE,
                    projectArea,
                    -1,
                    false,
                    monitor);
            // With no version definitions, any item may be deleted. gotDefinitions stays false, so
            // the next call searches again.
            if (definitionHandles == null || definitionHandles.size() == 0) {
                if (dbg.isDebug())
                    Debug.debug(dbg, new String[] { new DebugMessage(simpleName, mnm,
                            true, Debug_NoHandles, null).bind() });
                return true;
            }

            // Fetch the system definitions
            definitions = client.fetchSystemDefinitionsComplete(definitionHandles, true, monitor);
            // Handles exist but nothing was fetched, so deletion is refused.
            if (definitions == null || definitions.size() == 0) {
                if (dbg.isDebug())
                    Debug.debug(dbg, new String[] { new DebugMessage(simpleName, mnm,
                            true, Debug_NoSysDefs, null).bind() });
                return false;
            }
            gotDefinitions = true;
        }

        // Check the fmidItemDefinitionHandles of every version definition
        for (ISystemDefinition sysdefAll : definitions) {

            // check each version definition for fmid item
            IVersionDefinition version = (IVersionDefinition) sysdefAll;

            // Any handle without full state blocks deletion, because its name cannot be compared.
            for (IFmidItemDefinitionHandle fmidItemHandle : version.getFmidItemDefinitions()) {
                if (fmidItemHandle.hasFullState()) {
                    // References are matched by name, not by item id.
                    if (itemName.equals(((IFmidItemDefinition) fmidItemHandle).getName())) {
                        if (dbg.isDebug())
                            Debug.debug(dbg, new String[] { new DebugMessage(simpleName, mnm,
                                    true, Debug_ItemInuse, null).bind() });
                        return false;
                    }
                } else {
                    if (dbg.isDebug())
                        Debug.debug(dbg, new String[] { new DebugMessage(simpleName, mnm,
                                true, Debug_FullState, null).bind() });
                    return false;
                }
            }
        }

        return true;
    }

}
