/*
 * Base for named handler descriptors read from a plug-in configuration element. It stores the
 * element's name attribute and validates that the name is set and that children are present. Each
 * nested extensionService child is handed to a subclass hook. Subclasses build their handler from
 * that child and supply start and stop for it.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class AbstractProjectMoveHandlerDescriptor extends AbstractElementDescriptor {

    private String nameAttribute;
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	public AbstractProjectMoveHandlerDescriptor(IConfigurationElement element,
			String childName) {
		super(element, childName);
	}

    protected void initialize() {
        super.initialize();
        setNameAttribute(getAttribute(NAME_ATTRIBUTE));
    }

    protected void checkElement() {
        super.checkElement();
        checkNameAttribute();
        // Validation needs both the name attribute and at least one nested child, and either one
        // missing fails the inherited checks.
        checkHasChildren();
    }

    private void checkNameAttribute() {
        String value = getNameAttribute();
        checkAttributeIsSet(value, NAME_ATTRIBUTE);
    }

    public String getNameAttribute() {
        return nameAttribute;
    }

    private void setNameAttribute(String idAttribute) {
        this.nameAttribute = idAttribute;
    }

    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // The match ignores case, so a child named ExtensionService also reaches the subclass
        // hook. Any other child goes to the base handling.
        if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            processProjectMoveHandler(child);
        } else {
            super.processChild(child);
        }
    }

    protected abstract void processProjectMoveHandler(IConfigurationElement child);

    public abstract void start() throws TeamServiceRegistryException;

    public abstract void stop() throws TeamServiceRegistryException;
}
