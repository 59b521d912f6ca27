/*
 * Reads a propertyChange configuration element into a descriptor: each rule child becomes a rule
 * descriptor in a list, and the key, type, newValue, newKey and handler attributes are read on
 * demand. The handler object is created from the handler attribute and cached, with a default
 * handler used when that attribute is absent. Whether the change is enabled is decided by
 * evaluating each rule's enablement strategy against the upgrade context.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.IEnablementStrategy;
import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class PropertyChangeElementDescriptor extends AbstractElementDescriptor implements IPropertyChangeElementDescriptor {

    /**
     * Created on first use by getRuleDescriptors; processChild appends one descriptor per rule
     * child, in the order the children are processed.
     */
    private List<IPropertyChangeRuleElementDescriptor> rules;
    /**
     * Cache for getHandler, filled by the first successful creation.
     */
    private IPropertyChangeHandler handler;
    
    private static Log LOGGER = LogFactory.getLog(PropertyChangeRuleElementDescriptor.class);
    
    /**
     * Base constructor.
     * @param element
     */
    public PropertyChangeElementDescriptor(IConfigurationElement element) {
        super(element, "propertyChange"); //$NON-NLS-1$
    }

    /**
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
     */
    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // Only children named rule are captured here; any other child name goes to the superclass
        // handling.
        if (name.equals("rule")) { //$NON-NLS-1$
            LOGGER.debug("Adding rule to property change"); //$NON-NLS-1$
            getRuleDescriptors().add(new PropertyChangeRuleElementDescriptor(child));
        } else {
            super.processChild(child);
        }
    }
    

    /**
     * @see com.ibm.team.repotools.commands.upgrade.steps.properties.IPropertyChangeElementDescriptor#getRuleDescriptors()
     */
    @Override
    public List<IPropertyChangeRuleElementDescriptor> getRuleDescriptors() {
        // Creating the list on first use means a descriptor with no rule children still returns an
        // empty, modifiable list, which shouldEnable treats as enabled.
        if (rules == null) {
            rules = new ArrayList<IPropertyChangeRuleElementDescriptor>();
        }
        return rules;
    }
    
    /**
     * Additional validation checks for the property change descriptor.
     */
    @Override
    protected void checkElement() {
        super.checkElement();
        // The key is the only attribute this descriptor requires on top of the superclass checks.
        checkAttributeIsSet(getKey(), "key"); //$NON-NLS-1$
    }
    
    @Override
    public String getKey() {
        return this.getAttribute("key"); //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return this.getAttribute("type"); //$NON-NLS-1$
    }

    public String getHandlerClassAttribute() {
        return this.getAttribute("handler"); //$NON-NLS-1$
    }
    
    @Override
    public IPropertyChangeHandler getHandler() {
        String handlerClass = getHandlerClassAttribute();
        // A handler attribute means an extension class must be created; without one the default
        // handler is used. If creation throws or yields an object of another type, handler stays
        // null, so this call returns null and the next call tries again.
        if (handler == null && handlerClass != null) {
            Object obj = null;
            try {
                obj = this.getElement().createExecutableExtension("handler"); //$NON-NLS-1$
                if (obj instanceof IPropertyChangeHandler) {
                    handler = (IPropertyChangeHandler)obj;
                } else {
                    LOGGER.error(String.format("Property change handler class: %s, is not of type: %s", handlerClass, IPropertyChangeHandler.class.getName())); //$NON-NLS-1$
                }
            } catch (CoreException e) {
                LOGGER.error(String.format("Error creating property change handler for class: %s", handlerClass)); //$NON-NLS-1$
            }
        } else if (handler == null) {
            handler = new DefaultPropertyChangeHandler();
        }
        return handler;
    }

    @Override
    public String getNewPropertyValue() {
        return this.getAttribute("newValue"); //$NON-NLS-1$
    }
    
    @Override
    public String getNewKeyValue() {
        return this.getAttribute("newKey"); //$NON-NLS-1$
    }

    /**
     * A property change will be enabled by default unless changes are disabled by rules
     */
    @Override
    public boolean shouldEnable(IUpgradeExecutionContext context) {
        // Rules are checked in list order, and the first strategy that evaluates to false disables
        // the change. Rules without an enablement strategy are skipped, so no rules, or only
        // strategy-less ones, leave the change enabled. Example: strategies true, none, false give
        // false at the third rule.
        Iterator<IPropertyChangeRuleElementDescriptor> iterator = this.getRuleDescriptors().iterator();
        while (iterator.hasNext()) {
            IPropertyChangeRuleElementDescriptor ruleDesc = iterator.next();
            IEnablementStrategy strategy = ruleDesc.getEnablementStrategy();
            if (strategy != null) {
                if (strategy.evaluate(context) == false) {
                    LOGGER.debug(String.format("Disabling property change for property: %s", this.getKey())); //$NON-NLS-1$
                    return false;
                }
            }
        }
        return true;
    }
}
