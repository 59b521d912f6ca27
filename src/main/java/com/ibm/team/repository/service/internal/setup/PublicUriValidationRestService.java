/*
 * Validates a submitted public URI setting and its confirmation flag, returning one status entry
 * per finding, where an empty array means nothing to report. Requests carry the updates as a JSON
 * array string of objects with "name" and "value" keys, which is parsed again by each method that
 * needs it. postValidatePublicUri first requires the confirmation flag and only then looks at the
 * URI entry. A non-blank URI goes through the shared server configuration validation with a
 * filtered update list. Only if that reports no ERROR are the scheme and host checked for
 * lowercase.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService.ParamsConfigurationValidation;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.setup.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PublicUriValidationRestService extends AbstractService implements IPublicUriValidationRestService {

	/**
	 * Used only inside the argument-error messages, to name the field that failed.
	 */
	private static final String ELEMENT_UPDATES = "updates"; //$NON-NLS-1$

	protected static final String PUBLIC_URI_PROP_NAME = "server.webapp.url"; //$NON-NLS-1$
	
	protected static final String PUBLIC_URI_CONFIRM_PROP_NAME = "server.webapp.url.confirm"; //$NON-NLS-1$

	/**
	 * The confirmation is checked before the URI; Boolean.parseBoolean ignores case, so "TRUE"
	 * passes while "yes", "1" or a missing entry (null) fail and return a single error without the
	 * URI being examined.
	 */
	public PropertyStatusDTO[] postValidatePublicUri(ParamsConfigurationValidation params) throws TeamRepositoryException {
		JSONArray updates = this.getUpdates(params);
		String publicUriConfirm = getPropertyByName(updates, PUBLIC_URI_CONFIRM_PROP_NAME);
		if (!Boolean.parseBoolean(publicUriConfirm)) {
			return new PropertyStatusDTO[] { createPublicUriPropertyStatusDTO(
					PUBLIC_URI_CONFIRM_PROP_NAME, StatusCode.ERROR_LITERAL,
					Messages.getClientString("PublicUriValidationRestService.MustConfirmPublicUri")) }; //$NON-NLS-1$
		}
		
		if (hasProperty(updates, PUBLIC_URI_PROP_NAME)) {
			return validatePublicURI(updates, params);
		} else {
			// A missing URI entry gives no findings, unlike an entry that is present but blank,
			// which validatePublicURI reports as an error.
			return new PropertyStatusDTO[0];
		}
	}
	
	private PropertyStatusDTO[] validatePublicURI(JSONArray updates, ParamsConfigurationValidation params) throws TeamRepositoryException {
		String publicUri = getPropertyByName(updates, PUBLIC_URI_PROP_NAME);

		PropertyStatusDTO[] validationResults = null;
		if (publicUri != null && publicUri.trim().length() != 0) {
			validationResults = serverConfigurationRestServiceValidation(params);
			// Lowercase checks run only when the configuration validation found no ERROR; its
			// non-error entries are kept and placed ahead of the lowercase findings.
			if (hasErrors(validationResults)) {
				return validationResults;
			}

			List<PropertyStatusDTO> allValidationResults = new ArrayList<PropertyStatusDTO>();
			allValidationResults.addAll(Arrays.asList(validationResults));
			
			allValidationResults.addAll(validatePublicUriHasLowercaseProtocolAndHost(publicUri));
			
			return allValidationResults.toArray(new PropertyStatusDTO[0]);
		} else {
			return new PropertyStatusDTO[] { createPublicUriPropertyStatusDTO(
					PUBLIC_URI_PROP_NAME, StatusCode.ERROR_LITERAL,
					Messages.getClientString("PublicUriValidationRestService.PublicUriMustBeSet")) }; //$NON-NLS-1$
		}
	}

	/**
	 * Stops at the first ERROR_LITERAL entry; an empty array gives false.
	 */
	private boolean hasErrors(PropertyStatusDTO[] propertyStatusDTOs) {
		for (PropertyStatusDTO propertyStatusDTO : propertyStatusDTOs) {
			if (propertyStatusDTO.getCode().equals(StatusCode.ERROR_LITERAL)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns zero, one or two errors: a syntax failure returns only that error, otherwise scheme
	 * and host are checked on their own, so "HTTP" with host "MyHost" yields two entries.
	 * Locale.ROOT keeps the comparison independent of the server locale, and a null scheme or
	 * host, as for a relative URI, skips that check.
	 */
	protected List<PropertyStatusDTO> validatePublicUriHasLowercaseProtocolAndHost(String publicUri) {
		List<PropertyStatusDTO> result = new ArrayList<PropertyStatusDTO>();

		URI rootUri = null;
		try {
			rootUri = new URI(publicUri);
		} catch (URISyntaxException e) {
			String message = NLS.bind(
					Messages.getClientString("PublicUriValidationRestService.UriSyntaxError"), publicUri); //$NON-NLS-1$
			result.add(createPublicUriPropertyStatusDTO(
					PUBLIC_URI_PROP_NAME, StatusCode.ERROR_LITERAL, message));
			return result;
		}

		// Check if the scheme is entirely in lowercase
		String scheme = rootUri.getScheme();
		if (scheme != null && !scheme.equals(scheme.toLowerCase(Locale.ROOT))) {
			String message = NLS
					.bind(Messages
							.getClientString("PublicUriValidationRestService.SchemeMustBeLowerCase"), //$NON-NLS-1$
							scheme);
			result.add(createPublicUriPropertyStatusDTO(
					PUBLIC_URI_PROP_NAME, StatusCode.ERROR_LITERAL, message));
		}

		// Then check if the host is entirely in lowercase
		String host = rootUri.getHost();
		if (host != null && !host.equals(host.toLowerCase(Locale.ROOT))) {
			String message = NLS.bind(
					Messages.getClientString("PublicUriValidationRestService.HostMustBeLowerCase"), host); //$NON-NLS-1$
			result.add(createPublicUriPropertyStatusDTO(
					PUBLIC_URI_PROP_NAME, StatusCode.ERROR_LITERAL, message));
		}

		return result;
	}

	protected PropertyStatusDTO[] serverConfigurationRestServiceValidation(
			ParamsConfigurationValidation params) throws TeamRepositoryException {
		// Looked up on every call, and it receives a new params object with a filtered update list
		// rather than the caller's.
		IServerConfigurationRestService serverConfigRestService = getService(IServerConfigurationRestService.class);
		return serverConfigRestService.postConfigurationValidation(getConfigurationValidationParams(params));
	}

	private ParamsConfigurationValidation getConfigurationValidationParams(ParamsConfigurationValidation params) {
		JSONArray newUpdates = new JSONArray();
		JSONArray updates = this.getUpdates(params);
		for (Object obj : updates) {
			JSONObject update = (JSONObject) obj;
			// Only pass on the properties that carry a service implementation name
			if (update.get("serviceImplementationName") != null) { //$NON-NLS-1$
				newUpdates.add(update);
			}
		}

		ParamsConfigurationValidation configValidationParams = new ParamsConfigurationValidation();
		// The field holds JSON text, so the filtered array is serialized back to a string; no
		// other field of the caller's params is copied over.
		configValidationParams.updates = newUpdates.toString();

		return configValidationParams;
	}

	/**
	 * Scans in order and returns the value of the first entry whose name matches, so with
	 * duplicate names the later ones are ignored; returns null when no entry matches.
	 */
	protected String getPropertyByName(JSONArray updates, String propertyName) {
		JSONObject update;
		for (Object obj : updates) {
			update = (JSONObject) obj;
			if (update.get("name").equals(propertyName)) { //$NON-NLS-1$
				return (String) update.get("value"); //$NON-NLS-1$
			}
		}

		return null;
	}

	/**
	 * Tests presence only, so an entry with an empty or missing value still counts as present.
	 */
	protected boolean hasProperty(JSONArray updates, String propertyName) {
		JSONObject update;
		for (Object obj : updates) {
			update = (JSONObject) obj;
			if (update.get("name").equals(propertyName)) { //$NON-NLS-1$
				return true;
			}
		}

		return false;
	}

	/**
	 * Parses the string afresh on each call; a null string, an empty array or a read failure all
	 * end in IllegalArgumentException rather than a checked exception.
	 */
	protected JSONArray getUpdates(ParamsConfigurationValidation params) {
		String updatesString = params.updates;
		if (updatesString != null) {
			try {
				JSONArray updates = JSONArray.parse(new StringReader(updatesString));
				if (updates.isEmpty()) {
					throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", ELEMENT_UPDATES)); //$NON-NLS-1$
				}
				return updates;
			} catch (IOException e) {
				throw new IllegalArgumentException(NLS.bind(
						"Error processing ''{0}''", ELEMENT_UPDATES), e); //$NON-NLS-1$
			}
		}
		throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", ELEMENT_UPDATES)); //$NON-NLS-1$
	}
	
	private PropertyStatusDTO createPublicUriPropertyStatusDTO(String name, StatusCode statusCode, String message) {
		PropertyStatusDTO propDto = DtoFactory.eINSTANCE.createPropertyStatusDTO();
		propDto.setName(name);
		propDto.setCode(statusCode);
		propDto.setMessage(message);
		// Uses the runtime class, so a subclass reports its own name in each status entry.
		propDto.setImplementationClassName(getClass().getName());
		return propDto;
	}
}
