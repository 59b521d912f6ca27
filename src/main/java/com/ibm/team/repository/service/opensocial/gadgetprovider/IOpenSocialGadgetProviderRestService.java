package com.ibm.team.repository.service.opensocial.gadgetprovider;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for the OpenSocial gadget provider
 *
 */
@AllowAnonymousAccess
public interface IOpenSocialGadgetProviderRestService extends ITeamRestService {

	/**
	 * Service type of OpenSocial
	 */
	public static final String SERVICE_TYPE_OPENSOCIAL = "http://galbenia.net/xmlns/foundation/1.0/OpenSocial"; //$NON-NLS-1$
	
	/**
	 * Repository service property of the relative URI to the OpenSocial gadget provider
	 */
	public static final String SERVICE_PROPERTY_OPENSOCIAL_GADGET_PROVIDERS =
	                             "http://galbenia.net/xmlns/foundation/1.0/openSocialGadgetProviders"; //$NON-NLS-1$

	/**
	 * Content type of result returned by the service call
	 */
	public static final String RESULT_CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

	/**
	 * Content character encoding of result returned by the service call
	 */
	public static final String RESULT_CHARSET_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Result parameter name for the gadget provider whitelist
	 */
	public static final String RESULT_PARAM_WHITELIST = "gadget_provider_whitelist"; //$NON-NLS-1$

	/**
	 * Result parameter for enable SSO flag
	 */
	public static final String RESULT_PARAM_ENABLE_SSO = "gadget_enable_sso";
	
	
}
