package com.ibm.team.repository.service.jts.internal.signature;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.signature.ISignatureVerifier;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A descriptor -- read in from plug-in manifest -- for an {@link ISignatureVerifier}.
 * @see SignatureVerifierRegistry
 */
public class SignatureVerifierDescriptor extends AbstractElementDescriptor
{

    /**
     * The name of the signature verifier descriptor element
     */
    private static final String NAME = "signatureVerifier"; //$NON-NLS-1$

    /**
     * The name of the label attribute
     */
    private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$

    /**
     * A service descriptor for the declared service
     */
    private IExtensionServiceElementDescriptor<ISignatureVerifier> serviceDescriptor;

    /**
     * Constructor
     * @param element
     */
    public SignatureVerifierDescriptor(IConfigurationElement element) {
        super(element, NAME);
    }

    /**
     * @return the {@link IExtensionServiceElementDescriptor} that describes the service.
     */
    public IExtensionServiceElementDescriptor<ISignatureVerifier> getExtensionServiceElementDescriptor()
    {
        // This holds whatever processChild set for an extensionService child, or null if no such
        // child was processed.
        return serviceDescriptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkElement()
    {
        // The label is checked before the children. checkChildren throws IllegalArgumentException
        // unless the child count is exactly one.
        super.checkElement();
        checkLabelAttribute();
        checkChildren();
    }

    /**
     * Ensures that the label attribute is present and non-null.
     */
    private void checkLabelAttribute()
    {
        String label = getLabelAttribute();
        checkAttributeIsSet(label, LABEL_ATTRIBUTE);
    }

    /**
     * Ensures that there is exactly one nested extensionService element
     */
    private void checkChildren()
    {
        int children = getNumberOfChildren();
        // Zero children and several children are both rejected. The registry dereferences the
        // service descriptor without a null check, so it relies on this rule.
        if (children == 1)
        {
            // all ok
            return;
        }

        final String msg = "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element"; //$NON-NLS-1$
        String symName = getBundleSymbolicName();
        String elem = getElementName();
        // The bundle symbolic name fills {0}, the element name fills {1}, and "extensionService"
        // fills {2} in the message.
        String formatted = NLS.bind(msg, symName, elem, "extensionService"); //$NON-NLS-1$
        throw new IllegalArgumentException(formatted);
    }

    /**
     * @return the symbolic name of this descriptor, which is the label.
     */
    public String getLabelAttribute()
    {
        return getAttribute(LABEL_ATTRIBUTE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processChild(IConfigurationElement ce)
    {
        String ceName = ce.getName();
        // The match ignores case, so "ExtensionService" is also accepted. Any other child goes to
        // the superclass.
        if (ceName.equalsIgnoreCase("extensionService")) //$NON-NLS-1$
        {
            processExtensionServiceElementDescriptor(ce);
        }
        else
        {
            super.processChild(ce);
        }
    }

    /**
     * @param ce
     */
    private void processExtensionServiceElementDescriptor(IConfigurationElement ce)
    {
        // This replaces any earlier value, so the last extensionService child processed wins.
        serviceDescriptor =
                new ExtensionServiceElementDescriptor<ISignatureVerifier>(ce, ISignatureVerifier.class);
    }
}
