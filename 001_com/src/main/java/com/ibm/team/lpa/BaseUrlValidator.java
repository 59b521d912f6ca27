package com.ibm.team.lpa;

import com.ibm.team.lpa.common.IConfigValidator;
import com.ibm.team.lpa.common.InvalidConfigException;

import unnamed.ExecutionContext;
import unnamed.HttpContext;
import unnamed.HttpRequest;
import unnamed.NLS;
import unnamed.RootServicesUtil;

/**
 * A simple checker for the base URL. A <code>null</code> base URL is valid;
 * otherwise it has to start with the repository root services URL, else an
 * {@link InvalidConfigException} is thrown.
 * 
 */
public class BaseUrlValidator implements IConfigValidator {

	/**
	 * A null base URL passes. Any other value must begin with the repository root services URL
	 * resolved from the request stored in the context.
	 */
	public void validate(String baseUrl, HttpContext context)
			throws InvalidConfigException {
		if (baseUrl == null) {
			return;
		}
		final HttpRequest req = (HttpRequest) context
				.getAttribute(ExecutionContext.HTTP_REQUEST);

		boolean invalidBaseUrl = false;
		// This is a plain, case-sensitive string prefix test.
		if (!baseUrl.startsWith(RootServicesUtil.getRootServicesHelper(req)
				.getRepositoryRootServicesUrl())) {
			invalidBaseUrl = true;
		}

		if (invalidBaseUrl) {
			final String errorMessage = NLS.bind(
					Messages.LPAConfigSaveHandler_invalidBaseUrlMsg, baseUrl);
			throw new InvalidConfigException(Messages.LPAConfigSaveHandler_invalidBaseUrl,
					errorMessage);
		}
	}
}
