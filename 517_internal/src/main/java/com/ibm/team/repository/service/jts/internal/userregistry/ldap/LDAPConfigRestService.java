/*
 * Serves the LDAP registry configuration REST calls: it reports the servlet container type, checks
 * one user's credentials against proposed LDAP properties, and saves properties through a
 * container-specific helper. Incoming JSON first passes through parseProperties, which fills in a
 * missing bind password from the active LDAP registry. Only then is it validated or saved.
 * postGenerateFiles rebuilds the JSON from the stored provider configuration and sends it down the
 * same save path as postProperties. userRegistryProviderService is set in activate and must exist
 * before parseProperties looks up a stored password.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.ContributorService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryRestService;
import com.ibm.team.repository.service.internal.IServerConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProviderService;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.eclipse.core.runtime.IStatus;

public class LDAPConfigRestService extends AbstractService
		implements ILDAPConfigRestService {

	static final String NLS_failedToUpdateLDAPConfigs = "LDAPConfigRestService.failedToUpdateLDAPConfigs"; //$NON-NLS-1$
	static final String NLS_warningNoGroupMappings = "LDAPConfigRestService.warningNoGroupMappings"; //$NON-NLS-1$

	/**
	 * Key used both in the request JSON and in the contributor service's own configuration, so one
	 * name links the two.
	 */
	private static final String TSP_caseInsensitiveUserIds = "caseInsensitiveUserIds"; //$NON-NLS-1$
	private static final String TSP_registryPassword = "ldap.registryPassword"; //$NON-NLS-1$
	private static final String TSP_registryUserName = "ldap.registryUserName"; //$NON-NLS-1$
	
	static final Messages MESSAGES = Messages.getMessages(LDAPConfigRestService.class);
	
	/**
	 * Returned by getContainerType and matched, case-insensitively, by postProperties to choose
	 * the Liberty helper.
	 */
	private static final String LIBERTY = "liberty"; //$NON-NLS-1$

	/**
	 * Set in activate; read by parseProperties to fetch the stored registry password.
	 */
	private IUserRegistryProviderService userRegistryProviderService;

	@Override
	protected void activate() {
		super.activate();
		this.userRegistryProviderService = (IUserRegistryProviderService) getService(IUserRegistryProviderService.class);
	}

	/**
	 * The Liberty install-directory system property is checked before the request, so Liberty is
	 * reported even with no current service context. Otherwise the servlet context's server info
	 * string is returned, or null when there is no current request.
	 */
	@Override
	public String getContainerType() throws TeamRepositoryException {
		if (System.getProperty("wlp.install.dir") != null) { //$NON-NLS-1$
			return LIBERTY;
		}
		ServletContext context = getServletContext();
		if (context != null) {
			return context.getServerInfo();
		}
		return null;
	}
	
	/**
	 * Validation runs only when the JSON holds a validateUser object; without one, the result is
	 * an empty array.
	 */
	@Override
	public StatusDTO[] getUserInfo(IExternalUserRegistryRestService.ParmsLDAPProperties x) throws TeamServiceException
	{
		JSONObject ldapProperties = parseProperties(x.basicProperties);
		Map<String, IStatus> statuses = new HashMap<String, IStatus>(5);
		JSONObject validateUser = (JSONObject)ldapProperties.get("validateUser"); //$NON-NLS-1$
		if (validateUser != null) {
			String userId = (String)validateUser.get("userid"); //$NON-NLS-1$
			String password = (String)validateUser.get("password"); //$NON-NLS-1$
			// An unset property comes back as null and is treated as case-sensitive (false).
			Boolean prop = getBooleanConfigProperty(TSP_caseInsensitiveUserIds);
			boolean caseInsensitive = prop != null ? prop.booleanValue() : false;
			LDAPServerValidator.validateUser(userId, password, caseInsensitive, statuses, ldapProperties);
		}
		StatusDTO[] resp = new StatusDTO[statuses.size()];
		int i = 0;
		// Results come out in HashMap iteration order, not the order the validator added them. Any
		// severity other than OK is reported as ERROR.
		for (IStatus status : statuses.values()) {
			StatusDTO dto = DtoFactory.eINSTANCE.createStatusDTO();
			dto.setCode(status.getSeverity() == IStatus.OK ? StatusCode.OK_LITERAL : StatusCode.ERROR_LITERAL);
			dto.setMessage(status.getMessage());
			resp[i++] = dto;
		}
		return resp;
	}

	/**
	 * Saves the posted properties with the helper for the detected container. Any non-OK status is
	 * reported as WARNING, unlike getUserInfo, which reports it as ERROR.
	 */
	@Override
	public StatusDTO[] postProperties(IExternalUserRegistryRestService.ParmsLDAPProperties x) throws TeamServiceException{
		// Parsing happens outside the try, so malformed JSON escapes as IllegalArgumentException
		// rather than TeamServiceException.
		JSONObject ldapProperties = parseProperties(x.basicProperties);

		try {
			// The Case Insensitive config property is part of the Contributor
			// service, and not the LDAP config service
			// Preserve the entry it has currently(a different UI allows one to
			// change this property)
			ldapProperties.put(TSP_caseInsensitiveUserIds,
					getCaseInsensitiveUsersProperty());
			List<IStatus> statuses = new Vector<IStatus>(1);
			LDAPConfigHelper ldapConfigHelper;
			String containerType = this.getContainerType();
			// Lowercasing with Locale.ROOT makes the match independent of the server's default
			// locale. Any server info string containing "liberty" also selects the Liberty helper.
			if (containerType != null && containerType.toLowerCase(Locale.ROOT).contains(LIBERTY)) {
				ldapConfigHelper = new LibertyLDAPConfigHelper();
			} else {
				// default returns an object if the container type cannot be understood 
				ldapConfigHelper = new TomcatLDAPConfigHelper();
			}
			ldapConfigHelper.setLDAPProperties(ldapProperties);
			ldapConfigHelper.save(statuses);			
			StatusDTO[] resp = new StatusDTO[statuses.size() + 1];
			int i = 0;
			for (IStatus status : statuses) {
				StatusDTO dto = DtoFactory.eINSTANCE.createStatusDTO();
				dto.setCode(status.getSeverity() == IStatus.OK ? StatusCode.OK_LITERAL : StatusCode.WARNING_LITERAL);
				dto.setMessage(status.getMessage());
				resp[i++] = dto;
			}
			return resp;
		} catch (Exception e1) {
			// Any failure in reading configuration or saving is rethrown under one localized
			// message. The underlying cause is attached when there is one, so the client sees the
			// real error.
			String msg = MESSAGES.getServerString(NLS_failedToUpdateLDAPConfigs);
			if (e1.getCause() != null)
				throw new TeamServiceException(msg, e1.getCause());
			else
				throw new TeamServiceException(msg, e1);
		}
	}

	/**
	 * Walks from the current request's session to its servlet context; returns null when no
	 * service context is bound to this thread.
	 */
	private ServletContext getServletContext() {
		ITeamServiceContext context = TeamServiceContext.getCurrent();
		if (context != null) {
			return context.getHttpServletRequest()
					.getSession().getServletContext();			
		}
		return null;
	}

	/**
	 * An IOException from the JSON reader is rethrown unchecked as IllegalArgumentException.
	 */
	private JSONObject parseProperties(String propertiesStr) {
		try {
			JSONObject ldapProperties = JSONObject.parse(new StringReader(
					propertiesStr));
			// if a username is given but no password we need to default the
			// password
			// to the value that is stored in the user registry
			if (ldapProperties.get(TSP_registryUserName) != null && ldapProperties.get(TSP_registryPassword) == null) {
				try {
					IUserRegistry reg = userRegistryProviderService.getUserRegistry();
					// Only an LDAPUserRegistry can supply the stored password. With another
					// registry type, a null stored value or a lookup failure, the JSON simply
					// stays without one.
					if (reg instanceof LDAPUserRegistry) {
						LDAPUserRegistry r = (LDAPUserRegistry) reg;
						String regPassword = r.getStringConfigProperty(TSP_registryPassword);
						if (regPassword != null) {
							ldapProperties.put(TSP_registryPassword, regPassword);
						}
					}
				} catch (TeamRepositoryException e) {
					// keep the properties without a password
				}
			}
			return ldapProperties;
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Regenerates the container files from what is already configured, by serializing the stored
	 * values and posting them as if they came from a client.
	 */
	@Override
	public StatusDTO[] postGenerateFiles() throws TeamRepositoryException {
		IExternalUserRegistryRestService.ParmsLDAPProperties ldapParms = new IExternalUserRegistryRestService.ParmsLDAPProperties();
		ldapParms.basicProperties = getLDAPPropsJSONObject().toString();
		return postProperties(ldapParms);
	}
	/**
	 * For each descriptor, a non-null override wins over the descriptor's default. For example, an
	 * entry with a null override and default "X" is written as propName → "X".
	 */
	private JSONObject getLDAPPropsJSONObject() throws TeamRepositoryException {
		JSONObject ldapPropsJSONObject = new JSONObject();
		for (Map.Entry<IConfigurationPropertyElementDescriptor, String> ldapPropEntry : getLDAPPropertyDescriptors()) {
			IConfigurationPropertyElementDescriptor ldapPropDescriptor = ldapPropEntry.getKey();
			String propName = ldapPropDescriptor.getNameAttribute();
			String overrideValue = ldapPropEntry.getValue();
			String defaultValue = ldapPropDescriptor.getDefaultAttribute();
			String valueToUse = overrideValue != null ? overrideValue : defaultValue;
			ldapPropsJSONObject.put(propName, valueToUse);
		}
		return ldapPropsJSONObject;
	}
	/**
	 * Entries are the override map of the LDAP provider's service configuration, keyed by property
	 * descriptor.
	 */
	private Set<Map.Entry<IConfigurationPropertyElementDescriptor, String>> getLDAPPropertyDescriptors() throws TeamRepositoryException {
		IServerConfigurationService configSvc = (IServerConfigurationService) getService(IServerConfigurationService.class);
		ServiceConfiguration config = configSvc.getConfiguration(LDAPUserRegistryProvider.class.getName());
		Map<IConfigurationPropertyElementDescriptor, String> values = config.getOverrides();
		return values.entrySet();
	}
	/**
	 * Reads the flag from the contributor service's configuration and returns it as text. An
	 * absent value becomes "false", and any other value is passed through toString.
	 */
	private String getCaseInsensitiveUsersProperty()
			throws TeamServiceRegistryException, TeamRepositoryException {
		IServerConfigurationService configSvc = (IServerConfigurationService) getService(IServerConfigurationService.class);
		ServiceConfiguration config = configSvc.getConfiguration(ContributorService.class.getName());
		Map<String, Object> properties = config.getPropertiesMap();
		Object value = properties.get(TSP_caseInsensitiveUserIds);
		return value == null ? Boolean.FALSE.toString() : value.toString();
	}
}
