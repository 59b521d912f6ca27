/*
 * Recomputes the LDAP user-registry queries from the provider's current settings and saves them
 * back to the server configuration. postComputeLDAPQueries drives the sequence: it reads the LDAP
 * provider's service configuration into a flat JSON object of effective values, sends that to the
 * external user registry service to compute four queries, and posts those queries as configuration
 * updates. The class keeps no instance state, and both helper services are looked up again on
 * every call.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryRestService;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

public class ComputeLDAPQueriesRestService extends AbstractService
		implements
			IComputeLDAPQueriesRestService
{

	/**
	 * Identifies the LDAP provider both when its configuration is read and as the target of every
	 * update, so the read and the write always address the same service.
	 */
	private static final String LDAP_USER_REGISTRY_PROVIDER = "com.ibm.team.repository.service.jts.internal.userregistry.ldap.LDAPUserRegistryProvider";
	/**
	 * These four property names are the keys written back, each paired with the matching getter of
	 * the computed result in createParamsConfigurationUpdates.
	 */
	private static final String PROP_FIND_GROUP_BY_USER = "ldap.findGroupsForUserQuery";
	private static final String PROP_FIND_USERS_BY_ANY_NAME = "ldap.findUsersByAnyNameQuery";
	private static final String PROP_FIND_USERS_BY_NAME = "ldap.findUsersByNameQuery";
	private static final String PROP_FIND_USERS_BY_USER_ID = "ldap.findUsersByUserIdQuery";

	public void postComputeLDAPQueries() throws TeamRepositoryException
	{
		JSONObject ldapProps = getCurrentLDAPProperties();

		// The steps must run in this order: current values are read first, the queries are
		// computed from them, and only then is anything written.
		IServerConfigurationRestService.ParamsConfigurationUpdates paramsUpdates = createParamsConfigurationUpdates(getComputedLDAPQueries(ldapProps));
		getServerConfigRestService().postConfigurationUpdates(paramsUpdates);
	}

	private IServerConfigurationRestService.ParamsConfigurationUpdates createParamsConfigurationUpdates(LDAPPropertyValuesDTO computedLdapProps)
	{
		// Builds exactly four update objects, one per computed query, whatever values the
		// computation returned.
		JSONArray updates = new JSONArray();

		updates.add(createUpdate(PROP_FIND_GROUP_BY_USER,
				computedLdapProps.getFindGroupsForUserQuery()));
		updates.add(createUpdate(PROP_FIND_USERS_BY_ANY_NAME,
				computedLdapProps.getFindUsersByAnyNameQuery()));
		updates.add(createUpdate(PROP_FIND_USERS_BY_NAME,
				computedLdapProps.getFindUsersByNameQuery()));
		updates.add(createUpdate(PROP_FIND_USERS_BY_USER_ID,
				computedLdapProps.getFindUsersByUserIdQuery()));

		IServerConfigurationRestService.ParamsConfigurationUpdates paramUpdates = new IServerConfigurationRestService.ParamsConfigurationUpdates();

		// The updates field takes a string, so the array is serialized to JSON text, for example
		// [{"name":"ldap.findUsersByNameQuery",...},...].
		paramUpdates.updates = updates.toString();
		return paramUpdates;
	}

	private LDAPPropertyValuesDTO getComputedLDAPQueries(JSONObject ldapProps)
	{
		IExternalUserRegistryRestService.ParmsLDAPProperties ldapPropsParms = new IExternalUserRegistryRestService.ParmsLDAPProperties();
		// The effective properties travel to the registry service as one JSON string of name to
		// value pairs.
		ldapPropsParms.basicProperties = ldapProps.toString();

		IExternalUserRegistryRestService externalUserRegService = getExternalUserRegRestService();
		LDAPPropertyValuesDTO computedLdapProps = externalUserRegService
				.postComputeLDAPQueries(ldapPropsParms);
		return computedLdapProps;
	}

	private JSONObject getCurrentLDAPProperties() throws TeamRepositoryException
	{
		ServiceConfigurationDTO serviceConfigDTO = getLDAPServiceConfiguration();
		JSONObject ldapProps = new JSONObject();
		// Each property's value is its override when that is non-null, otherwise its default; for
		// example, an override of null and a default of "ou=people" yields "ou=people". If two
		// properties share a name, the later one replaces the earlier.
		for (Object o : serviceConfigDTO.getProperties())
		{
			ConfigurationPropertyDTO propertyDTO = (ConfigurationPropertyDTO) o;
			ldapProps
					.put(propertyDTO.getName(),
							propertyDTO.getOverrideValue() != null
									? propertyDTO.getOverrideValue()
									: propertyDTO.getDefaultValue());
		}
		return ldapProps;
	}

	private ServiceConfigurationDTO getLDAPServiceConfiguration()
			throws TeamRepositoryException
	{
		IServerConfigurationRestService.ParamsGetServiceConfiguration param = new IServerConfigurationRestService.ParamsGetServiceConfiguration();
		param.implementationClassName = LDAP_USER_REGISTRY_PROVIDER;
		ServiceConfigurationDTO serviceConfigDTO = getServerConfigRestService()
				.getServiceConfiguration(param);
		return serviceConfigDTO;
	}

	/**
	 * Shapes one entry as name, owning service and new value, the three fields each configuration
	 * update carries.
	 */
	private JSONObject createUpdate(String name, String value)
	{
		JSONObject update = new JSONObject();
		update.put("name", name);
		update.put("serviceImplementationName", LDAP_USER_REGISTRY_PROVIDER);
		update.put("value", value);
		return update;
	}

	private IExternalUserRegistryRestService getExternalUserRegRestService()
	{
		return getService(IExternalUserRegistryRestService.class);
	}

	private IServerConfigurationRestService getServerConfigRestService()
	{
		return getService(IServerConfigurationRestService.class);
	}
}
