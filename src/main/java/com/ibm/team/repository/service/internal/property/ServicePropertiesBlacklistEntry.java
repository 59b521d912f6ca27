/*
 * Represents one blacklist contribution: a service element carrying an implementation class, a
 * mode, and optional property children. The class name and mode are read from the element on every
 * call. Property names are collected into propertyList as each property child is handled in
 * processChild. Until a named property arrives, getProperties returns an empty list, which the
 * reader treats as blacklisting the whole service.
 */
package com.ibm.team.repository.service.internal.property;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A blacklist entry for service entities or properties.
 */
public class ServicePropertiesBlacklistEntry extends AbstractElementDescriptor implements
        IServicePropertiesBlacklistEntry
{
    private static final String ELEMENT = "service"; //$NON-NLS-1$
    private static final String IMPL_CLASS_ATTRIBUTE = "implClass"; //$NON-NLS-1$
    private static final String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$
    private static final String MODE_ATTRIBUTE = "mode"; //$NON-NLS-1$
    private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    
    /**
     * Stays null until the first non-empty property name, so entries without property children
     * never allocate a list.
     */
    private List<String> propertyList;

    public ServicePropertiesBlacklistEntry(IConfigurationElement config)
    {
        super(config, ELEMENT);
    }

    @Override
    public Mode getMode()
    {
        String mode = getAttribute(MODE_ATTRIBUTE);

        // The comparison ignores case, so "jts" gives JTS, while any other value, such as "app",
        // falls through to APPLICATION.
        if (mode.equalsIgnoreCase("JTS")) { //$NON-NLS-1$
            return Mode.JTS;
        }

        return Mode.APPLICATION;
    }

    @Override
    public List<String> getProperties()
    {
        return propertyList != null ? propertyList : Collections.<String> emptyList();
    }

    @Override
    public String getServiceImplementationName()
    {
        return getElement().getAttribute(IMPL_CLASS_ATTRIBUTE);
    }

    @Override
    protected void processChild(IConfigurationElement child)
    {
        // Only property children are collected here. Any other child keeps the base descriptor's
        // handling.
        if (child.getName().equals(PROPERTY_ELEMENT)) {
            processProperty(child);
        } else {
            super.processChild(child);
        }
    }

    private void processProperty(IConfigurationElement child)
    {
        String propertyName = child.getAttribute(NAME_ATTRIBUTE);

        // Null or empty names are skipped, while duplicate names are kept, so the list can hold
        // the same name twice.
        if (propertyName != null && !"".equals(propertyName)) { //$NON-NLS-1$
            if (propertyList == null) {
                propertyList = new ArrayList<String>();
            }

            propertyList.add(propertyName);
        }
    }
}
