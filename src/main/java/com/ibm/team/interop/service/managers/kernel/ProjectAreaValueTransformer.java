package com.ibm.team.interop.service.managers.kernel;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Map;

/**
 * Returns the encoding for the project area that is the context for the current sync rule.  The external item is thus
 * said to belong to that project area.
 */
public class ProjectAreaValueTransformer extends AbstractService implements IValueTransformer {

    public static final String ID = "com.ibm.team.interop.service.managers.kernel.ProjectAreaValueTransformer";

    /**
     * The external value is ignored. The result depends only on the sync rule's project area, not
     * on the processArea argument.
     */
    public Object transformExternalToJazz(String externalPropertyName, Map externalState, String jazzPropertyName, Map currentJazzState, Map newJazzState, IExternalProxy workingProxy, ISyncRule syncRule, IProcessArea processArea) throws TeamRepositoryException {
        // The sync rule's project area may be null, in which case so will be the reference encoding
        if (syncRule.getProjectArea() != null) {
            return AbstractInteropItemManager.encodeReference(syncRule.getProjectArea());
        }
        return null;        
    }

    public Object transformJazzToExternal(String jazzPropertyName, Map jazzState, String externalPropertyname, Map currentExternalState, Map newExternalState, IExternalProxy workingProxy, ISyncRule syncRule, IProcessArea processArea) throws TeamRepositoryException {
        // Pass the Jazz value through as a string
        Object name = jazzState.get(jazzPropertyName);
        // Any non-null value is passed on as its toString form, and null stays null.
        return name != null ? name.toString() : null;
    }

}
