package com.ibm.team.repository.service.jts.internal.signature;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.jts.internal.signature.nls.Messages;
import com.ibm.team.repository.service.signature.ISignatureVerifier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for signature verifier extensions.
 * @see SignatureVerifierDescriptor
 */
public class SignatureVerifierRegistry extends ExtensionRegistryReader<SignatureVerifierDescriptor>
{
    /**
     * The singleton instance.
     */
    public static SignatureVerifierRegistry INSTANCE = new SignatureVerifierRegistry();

    /**
     * The id of the repo service plugin
     */
    private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    /**
     * The id of the extension point that this reader reads
     */
    private static final String EXTENSION_POINT_ID = "signatureVerifier"; //$NON-NLS-1$

    /**
     * Map of label -> SignatureVerifierDescriptor
     */
    private final Map<String, SignatureVerifierDescriptor> verifierMap = new HashMap<String, SignatureVerifierDescriptor>(5);

    /** Private constructor */
    private SignatureVerifierRegistry() {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Get a verifier from the label.
     * @param label
     * @return a {@link ISignatureVerifier}
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("nls")
    public ISignatureVerifier getVerifier(String label) throws TeamRepositoryException
    {
        // The lock is held while the implementation is fetched. Removal takes the same lock first,
        // so a descriptor cannot leave the map during a lookup.
        synchronized (verifierMap)
        {
            SignatureVerifierDescriptor desc = verifierMap.get(label);
            // A label that is unknown or null ends here, and the exception message names the
            // label.
            if (desc == null)
                throw new TeamRepositoryException(NLS.bind(Messages.getServerString("SignatureVerifierRegistry.VerifierDoesNotExist"), label));
            try
            {
                return desc.getExtensionServiceElementDescriptor().getImplementation();
            }
            catch (TeamServiceRegistryException e)
            {
                // Registry failures are rewrapped, so callers only ever see
                // TeamRepositoryException.
                throw new TeamRepositoryException(e);
            }
        }
    }

    /**
     * @param label
     * @return true if a {@link ISignatureVerifier} has been registered with the passed label
     */
    public boolean isRegisteredVerifier(String label)
    {
        synchronized (verifierMap)
        {
            return verifierMap.containsKey(label);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SignatureVerifierDescriptor handleExtensionAdded(IConfigurationElement ce)
            throws TeamServiceRegistryException, TeamRepositoryException
    {
        SignatureVerifierDescriptor desc = new SignatureVerifierDescriptor(ce);
        // The duplicate check, the start and the insert run under one lock. This stops two
        // extensions with the same label from both passing the check.
        synchronized (verifierMap)
        {
            // we can only start if we do not already have a registered verifier with that label
            assertLabelNotDuplicate(desc);
            // The service starts only after the duplicate check, so a rejected extension is never
            // started. If start throws, nothing is added to the map.
            desc.getExtensionServiceElementDescriptor().start();
            addToVerifierMap(desc);
        }
        return desc;
    }

    /**
     * Asserts that the label is not a duplicate.  Thread-safe.
     * @param desc
     * @throws TeamRepositoryException
     */
    private void assertLabelNotDuplicate(SignatureVerifierDescriptor desc) throws TeamRepositoryException
    {
        String label = desc.getLabelAttribute();
        synchronized (verifierMap)
        {
            // Java monitors are reentrant, so taking the lock again while handleExtensionAdded
            // already holds it does not block.
            if (verifierMap.containsKey(label))
                throw new TeamRepositoryException("Duplicate signature verifier label: " + label); //$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void handleExtensionRemoved(IConfigurationElement ce, SignatureVerifierDescriptor desc)
            throws TeamServiceRegistryException
    {
        // The descriptor is removed from the map before its service is stopped. Once stop begins,
        // getVerifier can no longer hand it out.
        removeFromVerifierMap(desc);
        desc.getExtensionServiceElementDescriptor().stop();
    }

    /**
     * Adds the passed descriptor's service to the verifierMap
     * @param desc
     */
    private void addToVerifierMap(SignatureVerifierDescriptor desc)
    {
        final String label = desc.getLabelAttribute();
        synchronized (verifierMap)
        {
            // put would replace an entry with the same label. handleExtensionAdded rejects
            // duplicates before reaching this point.
            verifierMap.put(label, desc);
        }
    }

    /**
     * Removes the passed descriptor's service from the verifier map
     * @param desc
     */
    private void removeFromVerifierMap(SignatureVerifierDescriptor desc)
    {
        final String label = desc.getLabelAttribute();
        synchronized (verifierMap)
        {
            verifierMap.remove(label);
        }
    }
}
