/*
 * Supplies tree content for the process customization outline. It reports SUPPORTED_TYPES as its
 * element types, treats role definitions and process configurations as leaves, and leaves every
 * other element to the inherited child lookup.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfiguration;
import com.ibm.team.process.internal.common.model.settings.RoleDefinition;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;

public class ProcessCustomizationModelContentProvider extends
        AbstractProcessModelContentProvider {
    
    /**
     * Element types returned by getElementTypes. The same static array is returned each time, not
     * a copy, so changing an entry affects every caller.
     */
    static final Class[] SUPPORTED_TYPES = new Class[]
    {
        TeamCustomizationElement.class,
        PermissionsElement.class,        
        PermissionsRoleElement.class,
        BehaviorElement.class,
        BehaviorRoleElement.class,
        RoleDefinitions.class,
        RoleDefinition.class,
        IterationConfiguration.class,
        IDevelopmentLineConfiguration.class,
        ProcessConfiguration.class,
    };
    
    protected Class[] getElementTypes() {
        return SUPPORTED_TYPES;
    }    
    
    /**
     * RoleDefinition and ProcessConfiguration elements are always reported as leaves, whatever
     * they contain. Every other element defers to the inherited rule.
     */
    public boolean hasChildren(Object element) {
        if ((element instanceof RoleDefinition)
                || (element instanceof ProcessConfiguration)) {
            return false;
        }
        return super.hasChildren(element);
    }    
}
