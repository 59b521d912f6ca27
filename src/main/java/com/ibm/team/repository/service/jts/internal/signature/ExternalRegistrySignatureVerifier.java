package com.ibm.team.repository.service.jts.internal.signature;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.service.signature.AbstractSignatureVerifier;

/**
 * A {@link ISignatureVerifier} that uses an {@link IExternalUserRegistryService} to verify signatures.
 */
public class ExternalRegistrySignatureVerifier extends AbstractSignatureVerifier
{
    /**
     * The {@link IExternalUserRegistryService} for this verifier
     */
    private IExternalUserRegistryService userRegistryService;

    /**
     * The message of the {@link TeamRepositoryException} if userRegistryService is null.
     */
    private static final String INACTIVE_SERVICE_MESSAGE = "Attempted to use the ExternalRegistrySignatureVerifier when it was not active"; //$NON-NLS-1$

    /** Activates the service.  Grabs the {@link IExternalUserRegistryService}. */
    @Override
    protected void activate()
    {
        super.activate();
        // The service is looked up only after super.activate(). Until then, verifySignature throws
        // TeamRepositoryException instead of calling the registry.
        this.userRegistryService = (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
    }

    /** Deactivates the service.  Releases the {@link IExternalUserRegistryService}. */
    @Override
    protected void deactivate()
    {
        // The reference is cleared before super.deactivate(), so later calls fail with the
        // inactive-service exception rather than reaching a released service.
        this.userRegistryService = null;
        super.deactivate();
    }

    /**
     * {@inheritDoc}
     * Uses the {@link IExternalUserRegistryService} to validate the signature.
     * @throws TeamRepositoryException if the IExternalUserRegistryService is null.
     */
    public boolean verifySignature(String userId, String signature) throws TeamRepositoryException
    {
        // Null arguments are rejected before the active check, so they raise
        // IllegalArgumentException even when the verifier is inactive.
        if (userId == null)
            throw new IllegalArgumentException("userId must not be null"); //$NON-NLS-1$
        if (signature == null)
            throw new IllegalArgumentException("signature must not be null"); //$NON-NLS-1$
        if (userRegistryService != null)
            return userRegistryService.validateUserCredentials(userId, signature);

        // The verifier is not active, so no registry service is available.
        throw new TeamRepositoryException(INACTIVE_SERVICE_MESSAGE);
    }
}
