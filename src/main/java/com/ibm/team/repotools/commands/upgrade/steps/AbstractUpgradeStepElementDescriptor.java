/*
 * Base for upgrade step descriptors read from extension elements. It supplies the step id from the
 * "id" attribute and adds that attribute to the parent's element validation, so subclasses extend
 * checkElement by calling super.
 */
package com.ibm.team.repotools.commands.upgrade.steps;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class AbstractUpgradeStepElementDescriptor extends AbstractElementDescriptor implements IUpgradeStepElementDescriptor {
    
    public AbstractUpgradeStepElementDescriptor(IConfigurationElement element, String name) {
        super(element, name);
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        checkAttributeIsSet(getId(), "id");
    }

    @Override
    public String getId() {
        return getAttribute("id");
    }

}
