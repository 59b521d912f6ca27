/*
 * Provides the tree content for the process specification outline by handing the base provider the
 * element types it should show, and makes role definitions, process configurations and
 * configuration data into leaves. Everything else about children is left to the base provider.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.internal.common.model.customization.IterationTypeConfiguration;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfiguration;
import com.ibm.team.process.internal.common.model.settings.RoleDefinition;
import com.ibm.team.process.internal.common.model.settings.RoleDefinitions;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

public class ProcessSpecificationModelContentProvider extends AbstractProcessModelContentProvider {

    /**
     * Element types the base provider accepts into the tree, sixteen in all, spanning
     * specification, settings and customization model classes. A model class missing from this
     * array is not shown by the outline.
     */
    final static Class[] SUPPORTED_TYPES = {ProcessSpecificationElement.class, RoleDefinitions.class, RoleDefinition.class, ProjectConfigurationElement.class,
            InitializationElement.class, DataElement.class, ConfigurationDataElement.class, PermissionsElement.class, PermissionsRoleElement.class,
            ProcessConfiguration.class, TeamConfigurationElement.class, IterationTypeConfiguration.class, DevelopmentLineConfiguration.class,
            IterationConfiguration.class, BehaviorElement.class, BehaviorRoleElement.class};

    @Override
    protected Class[] getElementTypes() {
        // Returns the shared array itself rather than a copy.
        return SUPPORTED_TYPES;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Value nodes are shown as leaves in the outline
        if (element instanceof RoleDefinition || element instanceof ProcessConfiguration || element instanceof ConfigurationDataElement) {
            // These three types never report children, whatever the base provider would say, so
            // the viewer shows no expand arrow for them.
            return false;
        }
        return super.hasChildren(element);
    }
}
