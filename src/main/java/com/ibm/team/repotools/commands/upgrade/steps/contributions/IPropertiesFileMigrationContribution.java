/*
 * Contribution that supplies property change descriptors to a properties file migration step.
 * ELEMENT is the extension element name that the registry reader recognises.
 */
package com.ibm.team.repotools.commands.upgrade.steps.contributions;

import com.ibm.team.repotools.commands.upgrade.steps.properties.IPropertyChangeElementDescriptor;

import java.util.List;

public interface IPropertiesFileMigrationContribution extends IUpgradeStepContribution {
    String ELEMENT = "propertiesFileMigrationStepContribution";
    
    List<IPropertyChangeElementDescriptor> getPropertyChangeElementDescriptors();

}
