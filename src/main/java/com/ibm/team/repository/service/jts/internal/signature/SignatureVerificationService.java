package com.ibm.team.repository.service.jts.internal.signature;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.signature.ISignatureVerificationService;
import com.ibm.team.repository.service.signature.ISignatureVerifier;

/**
 * The signature verification service.
 */
public class SignatureVerificationService extends AbstractService implements ISignatureVerificationService
{
    /**
     * The configuration property of the active verifier's label
     */
    public static final String CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL = "active.verifier.label"; //$NON-NLS-1$

    private static final String COULD_NOT_INSTANTIATE_VERIFIER_MSG =
            "There was a problem instantiating a signature verifier.  See server log for details"; //$NON-NLS-1$

    /**
     * Activates this service by starting the {@link SignatureVerifierRegistry}
     */
    @Override
    protected void activate()
    {
        super.activate();
        // The registry starts after super.activate() and stops before super.deactivate(), so its
        // lifetime always sits inside the service's.
        SignatureVerifierRegistry.INSTANCE.start();
    }

    /**
     * De-activates this service by stopping the {@link SignatureVerifierRegistry}
     */
    @Override
    protected void deactivate()
    {
        SignatureVerifierRegistry.INSTANCE.stop();
        super.deactivate();
    }

    /**
     * {@inheritDoc}
     */
    public boolean verifySignature(String userId, String signature) throws TeamRepositoryException
    {
        if (userId == null)
            throw new IllegalArgumentException("userId must not be null"); //$NON-NLS-1$
        if (signature == null)
            throw new IllegalArgumentException("signature must not be null"); //$NON-NLS-1$

        // get a verifier from the registry
        ISignatureVerifier verifier = SignatureVerifierRegistry.INSTANCE.getVerifier(getLabelConfigProperty());
        // An unknown label already makes getVerifier throw. This branch covers the registry
        // returning null without an exception.
        if (verifier == null)
            throw new TeamRepositoryException(COULD_NOT_INSTANTIATE_VERIFIER_MSG);

        // have the verifier verify the signature
        return verifier.verifySignature(userId, signature);
    }

    /**
     * @return the active verifier label property.
     */
    private String getLabelConfigProperty()
    {
        // The label is read from configuration on each verification, not cached, so the active
        // verifier follows the current property value.
        return getStringConfigProperty(CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL);
    }
}
