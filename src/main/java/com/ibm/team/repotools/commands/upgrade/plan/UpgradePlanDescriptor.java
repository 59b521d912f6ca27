/*
 * Describes one upgrade plan read from a configuration element: its id, display name, description,
 * old and new context roots, optional inherit id, context properties, steps and an optional
 * execution context. A steps child becomes an UpgradePlanStepsDescriptor, and each contextProperty
 * child that has both a name and a value adds one map entry; other children go to the base class.
 * getSteps and getContextProperties expose these results, and CompositeUpgradePlanDescriptor
 * overrides both to put a parent plan's entries first. getExecutionContext creates a new instance
 * of the class named by the context attribute on each call.
 */
package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContextFactory;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

class UpgradePlanDescriptor extends AbstractElementDescriptor implements IUpgradePlanDescriptor {

    /**
     * Holds the last steps child seen; when it is null, getSteps returns an empty list.
     */
    private UpgradePlanStepsDescriptor steps;

    /**
     * Filled from contextProperty children and created on first use.
     */
    private Map<String, String> contextProperties;

    private static Log LOGGER = LogFactory.getLog(UpgradePlanDescriptor.class);


    protected UpgradePlanDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);

    }


    @Override
    public String getInheritId() {
        return getAttribute("inherit");
    }


    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        if (name.equals("steps")) { //$NON-NLS-1$
            // A second steps element replaces the first rather than adding to it.
            steps = new UpgradePlanStepsDescriptor(child);
        } else if (name.equals("contextProperty")) {
            String propName = child.getAttribute("name");
            String value = child.getAttribute("value");
            // Entries missing a name or a value are dropped, and a later entry with the same name
            // overwrites an earlier one.
            if (propName != null && value != null) {
                getInternalContextProperties().put(propName, value);
            }
        } else {
            super.processChild(child);
        }
    }


    private Map<String, String> getInternalContextProperties() {
        if (contextProperties == null) {
            contextProperties = new HashMap<String, String>();
        }
        return contextProperties;
    }


    @Override
    public Map<String, String> getContextProperties() throws UpgradeException {
        // Returns the internal map itself, not a copy.
        return getInternalContextProperties();
    }


    @Override
    public IUpgradeExecutionContext getExecutionContext() {
        String contextClass = getAttribute("context");
        // Without a context attribute, no custom context is built and null is returned.
        if (contextClass != null) {

            Object obj = null;

            try {
                // If creation throws, the error is logged and obj stays null, so neither type test
                // below matches and the type error is logged as well.
                obj = getElement().createExecutableExtension("context");
            } catch (CoreException e) {
                LOGGER.error(String.format("Error creating custom execution context for class: %s", contextClass), e); //$NON-NLS-1$
            }

            if (obj instanceof IUpgradeExecutionContext) {
                return (IUpgradeExecutionContext) obj;
            }

            if (obj instanceof IUpgradeExecutionContextFactory) {
                // A factory is asked for a context instead of being used directly.
                return ((IUpgradeExecutionContextFactory) obj).create();
            } else {
                LOGGER.error(String.format("Context class: %s, is not of type: %s", contextClass, IUpgradeExecutionContext.class.getName()));
            }
        }
        return null;
    }


    @Override
    public String getDisplayName() {
        return getAttribute("displayName"); //$NON-NLS-1$
    }


    @Override
    public String getDescription() {
        return getAttribute("description"); //$NON-NLS-1$
    }


    @Override
    public String getId() {
        return getAttribute("id"); //$NON-NLS-1$
    }


    @Override
    public String getNewContextRoot() {
        return getAttribute("newContextRoot");
    }


    @Override
    public String getOldContextRoot() {
        return getAttribute("oldContextRoot");
    }


    @Override
    protected void checkElement() {
        super.checkElement();
        // displayName is the only attribute this level requires.
        checkAttributeIsSet(getDisplayName(), "displayName"); //$NON-NLS-1$
    }


    @Override
    public List<IUpgradePlanStepDescriptor> getSteps() throws UpgradeException {
        // The empty list from Collections cannot be modified; otherwise the steps descriptor's own
        // list is returned.
        return steps != null ? steps.getStepDescriptors() : Collections.<IUpgradePlanStepDescriptor> emptyList();
    }
}
