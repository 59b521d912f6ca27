/*
 * Describes one rule child of a property change: an enablement child becomes an expression-based
 * strategy, and any other child goes to the superclass.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.ExpressionBasedEnablementStrategy;
import com.ibm.team.repotools.commands.upgrade.IEnablementStrategy;

import org.eclipse.core.runtime.IConfigurationElement;

class PropertyChangeRuleElementDescriptor extends AbstractElementDescriptor implements IPropertyChangeRuleElementDescriptor {
    
    /**
     * Null until an enablement child is processed, and a later enablement child replaces an
     * earlier one; a rule left without one is skipped by the property change's enablement check.
     */
    private IEnablementStrategy enablement;
    
    protected PropertyChangeRuleElementDescriptor(IConfigurationElement element) {
        super(element, "rule"); //$NON-NLS-1$
    }
    
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        if (name.equals("enablement")) { //$NON-NLS-1$
            enablement = new ExpressionBasedEnablementStrategy(child);
        } else {
            super.processChild(child);
        }
    }

    @Override
    public IEnablementStrategy getEnablementStrategy() {
        return enablement;
    }
}
