package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.core.runtime.IStatus;

/*
 * Validate the format of the properties that the diagnostic email service uses.
 */
public class DiagnosticEmailServicePropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {

	// NLS keys
	private static final String NLS_INVALID_EMAIL_ADDRESS = "DiagnosticEmailServicePropertyValidator.invalidEmailAddress"; //$NON-NLS-1$
	private static final String NLS_INVALID_INDIVIDUAL_EMAIL_ADDRESS = "DiagnosticEmailServicePropertyValidator.invalidIndividualEmailAddress"; //$NON-NLS-1$


	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator#validateProperties(java.util.Map, boolean)
	 */
	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {

		// Results.  Only the first invalid individual address is reported.
		Map<String, IStatus> result = new HashMap<String, IStatus>();

		// Does the map contain the email property we want?
		String adminAddresses = (String)properties.get(DiagnosticEmailService.ADMIN_EMAIL_LIST_PROPERTY);
		// A missing, empty or whitespace-only value is accepted, leaving the result empty.
		if (adminAddresses != null && adminAddresses.trim().length() > 0) {

			// Stays null when parsing fails, which skips the per-address checks below.
			InternetAddress[] addresses = (InternetAddress[]) null;
			try {
				addresses = InternetAddress.parse(adminAddresses, false);

			} catch (AddressException e) {
				String pattern = Messages.getClientString(NLS_INVALID_EMAIL_ADDRESS);
				String message = NLS.bind(pattern, e.getMessage());
				IStatus error = createError(message); // Not ok, displays error
				result.put(DiagnosticEmailService.ADMIN_EMAIL_LIST_PROPERTY, error);
			}

			// Validate each parsed email address
			if (addresses != null) {
				for (InternetAddress address : addresses) {
					try {
						// validate() applies per-address syntax checks that the non-strict parse
						// above does not.
						address.validate();
					} catch (AddressException e) {
						String pattern = Messages.getClientString(NLS_INVALID_INDIVIDUAL_EMAIL_ADDRESS);
						String addressString = address.getAddress();
						String message = NLS.bind(pattern, addressString, e.getMessage());
						IStatus error = createError(message); // Not ok, displays error
						result.put(DiagnosticEmailService.ADMIN_EMAIL_LIST_PROPERTY, error);
						// Stops at the first invalid address, because the map holds only one
						// status per property key.
						return result;
					}
				}
			}
		}

		// An empty map means every checked property is valid.
		return result;
	}

}
