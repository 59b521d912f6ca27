/*
 * Base for extension elements that add to an existing upgrade step. The target step is named by
 * the required "stepId" attribute, which the reader uses to match contributions to steps.
 */
package com.ibm.team.repotools.commands.upgrade.steps.contributions;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class AbstractUpgradeStepContribution extends AbstractElementDescriptor implements IUpgradeStepContribution {
    public AbstractUpgradeStepContribution(IConfigurationElement element, String name) {
        super(element, name);
    }
    
    protected void checkElement() {
        super.checkElement();
        checkAttributeIsSet(getStepId(), "stepId");
    }

    @Override
    public String getStepId() {
        return getAttribute("stepId");
    }
}
