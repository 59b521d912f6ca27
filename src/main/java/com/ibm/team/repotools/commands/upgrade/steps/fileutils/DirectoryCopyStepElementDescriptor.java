/*
 * Reads a directory copy step's source, target and optional failure property from its
 * configuration element and builds a DirectoryCopyUpgradeStep from those values.
 */
package com.ibm.team.repotools.commands.upgrade.steps.fileutils;

import com.ibm.team.repotools.commands.upgrade.IUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.steps.AbstractUpgradeStepElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class DirectoryCopyStepElementDescriptor extends AbstractUpgradeStepElementDescriptor implements IDirectoryCopyStepElementDescriptor {

    public DirectoryCopyStepElementDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    protected void checkElement() {
        // Source and target must be set, while the failure property is not checked, since the step
        // accepts a null or empty value for it.
        super.checkElement();
        checkAttributeIsSet(getSource(), "source");
        checkAttributeIsSet(getTarget(), "target");
    }

    @Override
    public String getSource() {
        return getAttribute("source");
    }

    @Override
    public String getTarget() {
        return getAttribute("target");
    }
    
    public String getPropertyToSetOnFailure() {
        return getAttribute("propertyToSetOnFailure");
    }

    @Override
    public IUpgradeStep getUpgradeStep() {
        return new DirectoryCopyUpgradeStep(getSource(), getTarget(), getPropertyToSetOnFailure());
    }

}
