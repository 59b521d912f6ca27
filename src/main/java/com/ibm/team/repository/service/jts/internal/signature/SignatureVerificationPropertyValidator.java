package com.ibm.team.repository.service.jts.internal.signature;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.jts.internal.signature.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * A validator for the configuration properties of the signature verification service.  This ensures that the
 * {@link SignatureVerificationService#CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL} property specifies an active
 * {@link ISignatureVerifier}.
 *
 */
public class SignatureVerificationPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator
{

    /**
     * {@inheritDoc}
     *
     * Ensures that the {@link SignatureVerificationService#CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL} property is correctly
     * set.  If services are not running at this point, this property cannot be validated and no validation happens.
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> props, boolean checkOnly, Map<String, Object> svcMap)
    {
        // An empty map means no problems. It is also what is returned when validation is skipped
        // because services are not available.
        Map<String, IStatus> statuses = new HashMap<String, IStatus>();
        // services are up and running, so we can best determine which verifier id's are valid
        if (shouldValidate(props, checkOnly, svcMap))
            validateActiveVerifierLabel(props, statuses);

        return statuses;
    }


    /**
     * {@inheritDoc}
     *
     * This is not implemented, since it is needed to know which services are running before we can
     * validate the {@link SignatureVerificationService#CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL} property.
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> props, boolean checkOnly)
    {
        // This overload always throws. Callers must use the overload that takes the service map.
        throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for "  //$NON-NLS-1$
                + this.getClass().getName());
    }

    /**
     * @param props the props map
     * @param statuses the statuses map
     */
    @SuppressWarnings("nls")
    private void validateActiveVerifierLabel(Map<String, Object> props, Map<String, IStatus> statuses)
    {
        final String CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL =  SignatureVerificationService.CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL;

        // The cast throws ClassCastException if the property holds a value that is not a String.
        String label = (String) props.get(CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL);
        // A missing or empty label is reported as an error. A label with no registered verifier is
        // only a warning. Both are keyed by the property name.
        if (label == null || label.length() == 0)
        {
            final String key = "_NoId.SignatureVerificationPropertyValidator.MissingActiveVerifierProperty";
            statuses.put(CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL, //
                    createError(Messages.getClientString(key)));
        }
        else if (!SignatureVerifierRegistry.INSTANCE.isRegisteredVerifier(label))
        {
            final String key = "_NoId.SignatureVerificationPropertyValidator.UnknownSignatureValidatorLabel";
            String msg = Messages.getClientString(key);
            // The unknown label fills the first placeholder of the localized message.
            msg = NLS.bind(msg, label);
            statuses.put(CONFIG_PROPERTY_ACTIVE_VERIFIER_LABEL, createWarning(msg));
        }
    }
}
