/*
 * Reads a supportedNamespaceURIs configuration element and checks that it has children. Each
 * namespaceURI child is collected as a NamespaceURIElementDescriptor in a delegate, and any other
 * child goes to the superclass. Callers read the collected descriptors back as a set.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class SupportedNamespaceURIsDescriptor extends AbstractElementDescriptor {

    /**
     * Created only in initialize; processChild and the getter both dereference it, so they rely on
     * initialize having run first.
     */
    private SimpleSupportedNamespaceURIsElementDescriptor delegate;

    public static final String ELEMENT = "supportedNamespaceURIs";

    public SupportedNamespaceURIsDescriptor(IConfigurationElement element)
    {
        super(element, ELEMENT);
    }

    protected void initialize()
    {
        super.initialize();
        delegate = new SimpleSupportedNamespaceURIsElementDescriptor();
    }

    protected void checkElement()
    {
        super.checkElement();
        checkHasChildren();
    }

    protected void processChild(IConfigurationElement child)
    {
        String name = child.getName();
        // Child names are matched exactly, with case counting. Each match adds a new descriptor,
        // so two namespaceURI children give two entries unless the delegate's set treats them as
        // equal.
        if (name.equals("namespaceURI")) {
            NamespaceURIElementDescriptor namespaceURIDescriptor = new NamespaceURIElementDescriptor(child);
            setNamespaceURIDescriptor(namespaceURIDescriptor);
        } else {
            super.processChild(child);
        }
    }

    public Set<NamespaceURIElementDescriptor> getNamespaceURIDescriptors()
    {
        SimpleSupportedNamespaceURIsElementDescriptor dlg = getDelegate();
        return dlg.getNamespaceURIElementDescriptors();
    }

    private void setNamespaceURIDescriptor(
            NamespaceURIElementDescriptor namespaceURIDescriptor)
    {
        SimpleSupportedNamespaceURIsElementDescriptor dlg = getDelegate();
        dlg.addNamespaceURIElementDescriptor(namespaceURIDescriptor);
    }

    private SimpleSupportedNamespaceURIsElementDescriptor getDelegate()
    {
        return delegate;
    }

}
